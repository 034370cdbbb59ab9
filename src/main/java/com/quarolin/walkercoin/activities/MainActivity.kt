/*
 * Runs the app's main screen: a ViewPager filled by OfferPagerAdapter, a curved bottom navigation
 * bar, a floating button, and a FrameLayout that holds fragments shown over the pager. onCreate
 * starts SensorService, connects the bar and the pager so each follows the other, opens on page 2,
 * and then uploads any step records stored in PrefsManager. The upload sends a ListStep through
 * RetrofitClient and overwrites the stored entry only when the reply reports success. Before
 * switching pages, both the bottom bar and the floating button empty the fragment back stack.
 */
package com.quarolin.walkercoin.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.ListStep
import com.quarolin.walkercoin.model.StatusViewModel
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.services.SensorService
import com.quarolin.walkercoin.utilities.AdsManager
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.CurvedBottomNavigationView
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import com.quarolin.walkercoin.utilities.PrefsManager
import app.ui.adapters.OfferPagerAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {


    /**
     * Provides the pager pages; the navigation listener uses index 0 for offers, 1 for wallet, 3
     * for profile and 4 for settings, and the floating button returns to index 2.
     */
    lateinit var mAdapter: OfferPagerAdapter
    lateinit var contentFrame: FrameLayout
    lateinit var bottomNavigationView: CurvedBottomNavigationView
    lateinit var viewPager: ViewPager
    /**
     * Assigned in onCreate before sendPendingSteps runs; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSharedPrefManager: PrefsManager

    /**
     * The system handles Back only while a fragment sits in the content frame; when none is there,
     * the press does nothing and the activity stays open.
     */
    override fun onBackPressed() {
        val topFragment = supportFragmentManager.findFragmentById(R.id.content)
        if(topFragment!==null)
            super.onBackPressed()
    }
    /**
     * Turns each menu item into a pager index after popping every stacked fragment, so no fragment
     * stays over the new page. It returns true so the bar marks the item selected, and false for
     * any unknown item, which leaves the selection unchanged.
     */
    private val navigationListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return when (item.itemId) {
                R.id.navigation_setting -> {
                    viewPager.currentItem = 4
                    return true}
                R.id.navigation_offer -> {
                    viewPager.currentItem = 0
                    return true
                }
                R.id.navigation_wallet -> {
                    viewPager.currentItem = 1
                    return true
                }
                R.id.navigation_profile -> {
                    viewPager.currentItem = 3
                    return true
                }
                else -> return false
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Pan mode moves the window content to keep the focused field visible instead of resizing
        // the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        
        val adsManager = AdsManager()
        adsManager.initAppodeal(this)
        
        startSensorService()
        mSharedPrefManager = PrefsManager(this)


        viewPager = findViewById(R.id.vpContent)
        bottomNavigationView= findViewById(R.id.navigation)
        mAdapter =OfferPagerAdapter(supportFragmentManager)
        viewPager.adapter=mAdapter
        contentFrame = findViewById(R.id.content)
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)
        // A limit of 5 keeps every page from index 0 to 4 alive, so switching pages never
        // recreates their fragments.
        viewPager.offscreenPageLimit=5
        // The change listener is added only below, so setting the start page here fires no
        // onPageSelected, and the matching menu item is checked by hand.
        viewPager.currentItem=2
        bottomNavigationView.menu.getItem(2).isChecked = true
        viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the bar in step with swipes. This relies on menu item i matching page i;
                // for example, swiping to page 4 checks the fifth item.
                bottomNavigationView.menu.getItem(position).isChecked = true
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            // Returns to page 2 and drops any fragments stacked over the pager.
            viewPager.currentItem=2
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        // Runs last because it reads mSharedPrefManager, which is set above.
        sendPendingSteps()

    }

    fun startSensorService() {
        SensorService.start(this, "Foreground Service is running...")
    }


     /**
      * Does nothing when no steps are stored. Otherwise it wraps them with the Firebase user id,
      * the Android id and the language "en", then hands them to uploadSteps.
      */
     fun sendPendingSteps(){
        val list = mSharedPrefManager.getSteps()
        if(list.isNotEmpty()){
            val listStep= ListStep()
            listStep.list=list
            val fauthId = FirebaseUserHelper().currentUserId
            listStep.device_id = AppUtils().getAndroidId(this)
            listStep.fauth_id = fauthId
            listStep.language = "en"

            uploadSteps(listStep)

        }

    }

    fun uploadSteps(listStep: ListStep){

        // The call runs asynchronously, and Retrofit on Android delivers both callbacks on the
        // main thread, which is what lets onFailure show a Toast.
        RetrofitClient().createApi().sendSteps(listStep).enqueue(object : Callback<StatusViewModel> {
            override fun onResponse(call: Call<StatusViewModel>, response: Response<StatusViewModel>?) {
                if (response != null) {
                    // An error status has no body; the steps then stay stored for the next start.
                    if(response.body()?.success == true){
                        // A reply with success false also keeps the entry, so the same records are
                        // sent again on the next start.
                        mSharedPrefManager.saveString(mSharedPrefManager.keyDates, "")
                    }

                }

            }

            override fun onFailure(call: Call<StatusViewModel>, t: Throwable) {
                // Network or parsing errors only show their message; the stored steps are kept.
                Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_LONG).show()
            }

        })
    }
}
