/*
 * Shows one offer's details from fragment arguments and lets the user buy a voucher for it.
 * onViewCreated first copies the arguments into fields and fills the text views, the image pager
 * and the optional web preview, then wires the buttons. The buy button reveals the purchase panel,
 * and the panel's promo-code action calls purchase, which sends the request through Retrofit and
 * answers with a toast or with a snackbar holding the code. The buyEnabled flag is shared between
 * the click handler and the callbacks so that one request is pending at a time, and a successful
 * purchase sets the activity-scoped LoadingViewModel to loading.
 */
package app.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.LoadingViewModel
import com.quarolin.walkercoin.model.VoucherResponse
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import app.ui.adapters.SlidingImagesAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Most fields are lateinit and are filled by loadArguments, so any member that reads them must run
 * after it.
 */
class OfferDetailsFragment : Fragment() {
    lateinit var productId: String
    lateinit var titleStr: String
    lateinit var descStr: String
    lateinit var detailStr: String
    lateinit var claimStepStr: String
    lateinit var webUrl: String
    lateinit var price: String
    /**
     * Guards against duplicate purchase requests: it is false from the tap that starts a request
     * until either callback runs, so another tap while waiting does nothing.
     */
    var buyEnabled: Boolean = true
    /**
     * Assigned only on a successful purchase; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: LoadingViewModel
    lateinit var imageList: ArrayList<String>
    lateinit var adapter: SlidingImagesAdapter
    lateinit var pager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_offer_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // loadArguments must run first because it sets imageList, which initPager reads, and the
        // fields the click handlers use later.
        loadArguments()
        initPager()
        requireView().findViewById<Button>(R.id.buy_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reveals the purchase panel, then scrolls the scroll view down to the bottom edge
                // of the claim title.
                requireView().findViewById<Group>(R.id.purchase_group).setVisibility(View.VISIBLE)
                requireView().findViewById<ScrollView>(R.id.scrollView).scrollTo(0, requireView().findViewById<TextView>(R.id.calim_title).getBottom())

            }
        })
        requireView().findViewById<Button>(R.id.websiteBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hands the offer's web address to whichever app handles ACTION_VIEW;
                // startActivity throws ActivityNotFoundException if none does.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(webUrl))
                startActivity(intent)

            }
        })


        requireView().findViewById<TextView>(R.id.buy_promCode).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // For two quick taps, the first sets the flag to false and sends the request,
                    // and the second finds it false and is ignored until a callback sets it back.
                    if (buyEnabled) {
                        buyEnabled = false
                        val userId = FirebaseUserHelper().getCurrentUserId()
                        purchase(productId, userId, AppUtils().getAndroidId(requireContext()), AppUtils().getLanguage())
                    }
                }
            })


        requireView().findViewById<TextView>(R.id.close_promCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hiding the group only closes the panel; a request already sent still completes
                // and its callback still runs.
                requireView().findViewById<Group>(R.id.purchase_group).setVisibility(View.GONE)

            }
        })

        requireView().findViewById<Button>(R.id.exchangeBtn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                showFragment(ExchangeFragment())
            }
        })
    }

    /**
     * Missing string keys fall back to an empty string, while missing arguments or a missing
     * images list throw on the !! checks.
     */
    fun loadArguments() {
        arguments!!.apply {
            productId = getString("id", "")
            titleStr = getString("title", "")
            descStr = getString("description", "")
            detailStr = getString("detail", "")
            claimStepStr = getString("claimstep", "")
            webUrl = getString("webURL", "")
            price = getString("price", "")
            imageList = getStringArrayList("images")!!
            // Called here as soon as imageList is set.
            initPager()

            requireView().findViewById<TextView>(R.id.title_tv).setText(titleStr)

            // Inside apply the receiver is the Bundle, which has no Int overload of getString, so
            // this resolves to the fragment's resource lookup; a price of "50" yields the buy
            // label, a space, then 50.
            requireView().findViewById<Button>(R.id.buy_btn).setText(getString(R.string.buy)+" "+price )

            requireView().findViewById<TextView>(R.id.description_tv).setText(descStr)
            requireView().findViewById<TextView>(R.id.details_tv).setText(detailStr)
            requireView().findViewById<TextView>(R.id.claimSteps_tv).setText(claimStepStr)


            // An empty webUrl, including a missing webURL key, hides the website group; otherwise
            // the page is loaded into the embedded WebView.
            if (webUrl.isEmpty()) {
                requireView().findViewById<Group>(R.id.website_group).setVisibility(View.GONE)
            } else {
                setupWebView(webUrl)
            }
        }
    }

    /**
     * Builds the image adapter from imageList and links the dot indicator to the pager, so
     * imageList must already hold the images list.
     */
    fun initPager(){
        adapter = SlidingImagesAdapter(activity!!.applicationContext, imageList)
        pager = requireView().findViewById<ViewPager>(R.id.pager)
        pager.setAdapter(adapter)
        val indicator =  requireView().findViewById<WormDotsIndicator>(R.id.indicator)
        indicator.setViewPager(pager)

    }

    fun setupWebView(url: String) {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.visibility = View.VISIBLE
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Asks the server for a voucher for this product. The result arrives asynchronously, and the
     * buy guard is reset whether the call succeeds or fails. A reply after the fragment has left
     * is dropped, and an error status shows its status text.
     */
    fun purchase(
        productId: String,
        fauthId: String,
        deviceId: String,
        language: String
    ) {

        RetrofitClient()
            .createApi()
            .buyVoucher(productId, fauthId, deviceId, language)
            .enqueue(object : Callback<VoucherResponse> {


                override fun onFailure(
                    call: Call<VoucherResponse>,
                    t: Throwable
                ) {
                    // Reset before the isAdded check so the guard is released even when the reply
                    // arrives after the fragment has gone.
                    buyEnabled = true
                    if (!isAdded) return
                    Toast.makeText(requireContext(), t.message, Toast.LENGTH_LONG)
                        .show()

                }


                override fun onResponse(
                    call: Call<VoucherResponse>,
                    response: Response<VoucherResponse>?
                ) {
                    buyEnabled = true
                    if (!isAdded) return
                    response?.apply {
                        if (body() == null) {
                            Toast.makeText(requireContext(), "failed " + message(), Toast.LENGTH_LONG).show()
                        } else if (body()!!.success) {
                            requireView().findViewById<Group>(R.id.purchase_group).setVisibility(View.GONE)
                            // Only the first voucher in the reply's data list is shown.
                            showSnackbar(
                                requireView().findViewById<ScrollView>(R.id.scrollView),
                                "promo code is  " + response.body()!!.data[0].voucherCode,
                                requireContext()
                            )
                            // ViewModelProviders.of with the activity returns the activity-scoped
                            // instance, so other fragments that ask this activity for
                            // LoadingViewModel see setLoading(true).
                            model = activity?.run {
                                ViewModelProviders.of(this).get(LoadingViewModel::class.java)

                            }!!
                            model.setLoading(true)

                        } else {
                            // When success is false, the server's own message is shown.
                            Toast.makeText(requireContext(), response.body()!!.message, Toast.LENGTH_LONG)
                                .show()
                        }

                    }
                }


            })


    }

    /**
     * LENGTH_INDEFINITE keeps the code on screen, and the empty action listener still gives a
     * dismiss button because Snackbar closes itself when its action is tapped.
     */
    fun showSnackbar(view: View, message: String, context: Context) {
        val snackbar: Snackbar =
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction(context.getString(R.string.got_it), View.OnClickListener { })

        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));

        val snackbarView = snackbar.getView()
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
        snackbar.show()
    }
    /**
     * Adds the fragment over R.id.content instead of replacing, so this one stays beneath it, and
     * the back-stack entry lets Back remove the new fragment.
     */
    fun showFragment(fragment: Fragment) {

        requireActivity().supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(R.id.content, fragment)
            .addToBackStack(null)
            .commit()

    }


}
