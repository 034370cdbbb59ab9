/*
 * Shows the user's wallet (total coins, coins earned today and a coin history list) and opens
 * three other screens from its buttons. The wallet is fetched over Retrofit at three points: when
 * the view is created, whenever the activity-scoped LoadingViewModel's loadingState emits, and on
 * resume if the stored coin-changed preference reads "true". A successful fetch writes "false"
 * back to that preference. Views are bound in onCreateView and the prefs manager in onViewCreated,
 * so both must exist before a reply is handled. Screens opened from the buttons are added on top
 * of this one in R.id.content and kept on the back stack.
 */
package app.profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.CoinHistoryAdapter
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.LoadingViewModel
import com.quarolin.walkercoin.model.WalletModel
import com.quarolin.walkercoin.model.WalletResponse
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import com.quarolin.walkercoin.utilities.PrefsManager
import retrofit2.Call
import retrofit2.Response

class WalletFragment : Fragment() {
    lateinit var conversion_btn: Button
    lateinit var transfer_btn: Button
    lateinit var get_more_btn: Button
    lateinit var coin_recyclerView: RecyclerView
    lateinit var tatalcoin_txt: TextView
    lateinit var earnToday_txt: TextView
    /**
     * Starts empty and is replaced as a whole by each successful reply; setupRecyclerView builds
     * the adapter from whatever list it holds at that moment.
     */
    var coinList: List<WalletModel> = mutableListOf()
    private lateinit var mAdapter: CoinHistoryAdapter
    lateinit var mSharedPrefManager: PrefsManager
    private lateinit var model: LoadingViewModel


    /**
     * Requests the wallet asynchronously. On success it fills both totals, replaces coinList and
     * resets the coin-changed flag. Otherwise it shows the server message, the status text of an
     * error status or the failure message as a toast. A reply after the fragment has left is
     * dropped.
     */
    fun fetchWallet(fauthId: String, deviceId: String, language: String) {
        val api = RetrofitClient().createApi()
        val call = api.getWallet(fauthId, deviceId, language)
        call.enqueue(object : retrofit2.Callback<WalletResponse> {
            override fun onResponse(call: Call<WalletResponse>, response: Response<WalletResponse>?) {
                // requireContext throws once the fragment is detached, so this check must come
                // before any toast or view access.
                if (!isAdded) return
                // A null response falls through with no toast and no change to the views.
                if (response != null) {
                    // A missing body, as with an HTTP error status, ends here with
                    // response.message(), the status text.
                    val walletResponse = response.body()
                        ?: return Toast.makeText(requireContext(), "failed " + response.message(), Toast.LENGTH_LONG).show()
                    if (walletResponse.success) {
                        Log.wtf("api_wallet", "api wallet")

                        tatalcoin_txt.text = "${walletResponse.totalCoin} WC"
                        earnToday_txt.text = "${getString(R.string.earned_today)} ${walletResponse.todayCoin} WC"
                        // Add received data to coinList
                        coinList = walletResponse.data

                        // The adapter is rebuilt only when the reply holds at least one entry.
                        if (coinList.size > 0) {
                            setupRecyclerView()
                        }
                        // Storing "false" stops onResume from fetching again until something
                        // stores "true" under the same key.
                        mSharedPrefManager.saveString(mSharedPrefManager.getKeyCoinChanged(), "false")

                    } else {
                        Toast.makeText(requireContext(), walletResponse.message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<WalletResponse>, t: Throwable) {
                if (!isAdded) return

                Toast.makeText(requireContext(), t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    fun setupRecyclerView() {
        // A new adapter is made on every call, so the list shows the current coinList; the cast
        // requires the host activity to be an AppCompatActivity.
        mAdapter = CoinHistoryAdapter(coinList, requireContext() as AppCompatActivity)

        coin_recyclerView.setHasFixedSize(true)
        coin_recyclerView.layoutManager = LinearLayoutManager(requireContext())
        coin_recyclerView.adapter = mAdapter

    }

    fun navigateTo(fragment: Fragment) {
        // add rather than replace keeps this fragment underneath the new one, and addToBackStack
        // lets Back remove the new one again.
        requireActivity().supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(
                R.id.content,
                fragment
            )
            .addToBackStack(null)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so any fragment in it that sets loadingState reaches this
        // observer.
        model = ViewModelProviders.of(activity!!).get(LoadingViewModel::class.java)

        // The emitted Boolean is never read: every emission, true or false, triggers a refetch
        // while this fragment is at least started.
        model.loadingState.observe(this, Observer<Boolean> { loading ->
            Log.wtf("listnerhere", "listnerHere")
            fetchWallet(
                FirebaseUserHelper().getCurrentUserId(),
                AppUtils().getAndroidId(requireContext()),
                AppUtils().getLanguage()
            )
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)
        conversion_btn = view.findViewById(R.id.conversion_btn)
        transfer_btn = view.findViewById(R.id.transfer_btn)
        get_more_btn = view.findViewById(R.id.get_more_btn)
        coin_recyclerView = view.findViewById(R.id.coin_recyclerView)
        tatalcoin_txt = view.findViewById(R.id.tatalcoin_txt)
        earnToday_txt = view.findViewById(R.id.earn_today_txt)

        return view
    }

    override fun onResume() {
        super.onResume()
        Log.wtf("Wallet", "onresume")
        // Only a stored "true" refetches; after its first success, fetchWallet keeps this false.
        if (mSharedPrefManager.getString(mSharedPrefManager.getKeyCoinChanged()).equals("true")) {
            fetchWallet(
                FirebaseUserHelper().getCurrentUserId(),
                AppUtils().getAndroidId(requireContext()),
                AppUtils().getLanguage()
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before any fetch reply arrives, since fetchWallet's success path writes
        // through it.
        mSharedPrefManager = PrefsManager(requireContext())
        // First load for each new view, whatever the coin-changed flag says.
        fetchWallet(
            FirebaseUserHelper().getCurrentUserId(),
            AppUtils().getAndroidId(requireContext()),
            AppUtils().getLanguage()
        )

        conversion_btn.setOnClickListener {
            navigateTo(ConversionHistoryFragment())

        }

        transfer_btn.setOnClickListener {
            navigateTo(TransferFragment())
        }


        get_more_btn.setOnClickListener {
            navigateTo(BonusFragment())
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
