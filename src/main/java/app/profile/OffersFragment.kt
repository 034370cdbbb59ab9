/*
 * Loads the user's offers from the server into two lists and links to the bonus screen and the
 * make-offer activity. onCreateView finds the views and stores them in fields, and onViewCreated
 * then starts loadOffers and wires the two buttons. When a reply succeeds with data, loadOffers
 * splits it by the permanent flag and hands each part to showOffers or showMarathonOffers, and
 * each of those builds a fresh OfferAdapter for its RecyclerView. Failures and unsuccessful
 * replies show a toast.
 */
package app.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.activities.MakeOffer
import com.quarolin.walkercoin.model.OfferModel
import com.quarolin.walkercoin.model.OfferResponse
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import app.ui.adapters.OfferAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The view fields are set in onCreateView and read in onViewCreated and the callbacks, so they
 * must not be used before the view exists.
 */
class OffersFragment : Fragment() {
    lateinit var claimBonusButton: LottieAnimationView
    lateinit var makeOfferButton: Button
    lateinit var recyclerView: RecyclerView
    lateinit var marathonRecyclerView: RecyclerView
    /**
     * Both adapters are assigned only when a successful, non-empty reply arrives.
     */
    private lateinit var adapter: OfferAdapter
    private lateinit var marathonAdapter: OfferAdapter


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_offers, container, false)

        // Views are looked up on the freshly inflated view because requireView is not available
        // until onCreateView returns.
        claimBonusButton = view.findViewById<LottieAnimationView>(R.id.claimBonus_btn)
        makeOfferButton = view.findViewById<Button>(R.id.makeOffer_btn)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        marathonRecyclerView = view.findViewById<RecyclerView>(R.id.marathonRecyclerView)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Loading starts each time the view is created, so a recreated view fetches the offers
        // again.
        val userId = FirebaseUserHelper().getCurrentUserId()
        loadOffers(userId, AppUtils().getAndroidId(requireContext()), AppUtils().getLanguage())

        claimBonusButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                showFragment(BonusFragment())


            }
        })

        makeOfferButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val intent = Intent(activity, MakeOffer::class.java)

                // activity?.also skips the launch if the fragment is no longer attached when the
                // click arrives.
                activity?.also {
                    it.startActivity(intent)

                }


            }
        })

    }

    /**
     * Fetches offers asynchronously; nothing is shown until a callback runs.
     */
    fun loadOffers(
        fauthId: String,

        deviceId: String,
        language: String
    ) {

        RetrofitClient()
            .createApi()
            .getOffers(fauthId, deviceId, language)
            .enqueue(object : Callback<OfferResponse> {


                // A network or conversion failure shows the exception's message.
                override fun onFailure(call: Call<OfferResponse>, t: Throwable) {
                    if (!isAdded) return

                    Toast.makeText(requireContext(), t.message, Toast.LENGTH_LONG).show()

                }


                override fun onResponse(
                    call: Call<OfferResponse>,
                    response: Response<OfferResponse>?
                ) {

                    // A reply after the fragment has left is dropped; an error status shows its
                    // status text.
                    if (!isAdded) return
                    response?.apply {
                        if (body() == null) {
                            Toast.makeText(requireContext(), "failed " + message(), Toast.LENGTH_LONG).show()
                        } else if (body()!!.success) {
                            // An empty data list leaves both lists unset and shows no message.
                            if (body()!!.data!!.size > 0) {

                                // permanent offers go to the marathon list
                                val (marathonOffers, otherOffers) = response.body()!!.data!!.partition { it.permanent == 1 }
                                // For permanent values 1, 0 and 1, the first and third offers go
                                // to the marathon grid and the second goes to the main list, each
                                // keeping its order.
                                showOffers(otherOffers)
                                showMarathonOffers(marathonOffers)

                            }
                        } else {
                            Toast.makeText(requireContext(), response.body()!!.message, Toast.LENGTH_LONG)
                                .show()
                        }

                    }
                }


            })


    }

    /**
     * A two-column vertical staggered grid, so tiles of different heights pack into columns.
     */
    fun showMarathonOffers(productList: List<OfferModel>) {

        // The cast assumes the fragment's context is its AppCompatActivity host; any other context
        // makes it throw ClassCastException.
        marathonAdapter = OfferAdapter(productList, requireContext() as AppCompatActivity)
        marathonRecyclerView.setHasFixedSize(true)
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        marathonRecyclerView.setLayoutManager(manager)
        marathonRecyclerView.setAdapter(marathonAdapter)

    }

    fun showOffers(productList: List<OfferModel>) {

        adapter = OfferAdapter(productList, requireContext() as AppCompatActivity)
        recyclerView.setHasFixedSize(true)
        // The non-permanent offers are shown as a single vertical list.
        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.setAdapter(adapter)

    }

    /**
     * Shows the fragment on top of this one in R.id.content and keeps it on the back stack so Back
     * returns here.
     */
    fun showFragment(fragment: Fragment) {

        requireActivity().supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(R.id.content, fragment)
            .addToBackStack(null)
            .commit()

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
