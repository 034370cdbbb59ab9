/*
 * Shows a user profile screen: once the view exists, it sends two requests to the server at the
 * same time, one for reward levels and one for conversion entries, and fills name, username, join
 * date and avatar from stored preferences. The levels go into a swipeable pager with a dot
 * indicator, and the conversions into a horizontal list. Each network callback first checks that
 * the fragment is still attached, and a widget is rebuilt only when the server reports success
 * with a non-empty list. While resumed, the fragment listens for preference changes, so writes to
 * the name or username keys update the text views at once.
 */
package app.profile

import android.content.SharedPreferences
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.BarAdapter
import app.ui.adapters.LevelsAdapter
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.ConversionModel
import com.quarolin.walkercoin.model.ConversionResponse
import com.quarolin.walkercoin.model.RewardItem
import com.quarolin.walkercoin.model.RewardListResponse
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import com.quarolin.walkercoin.utilities.PrefsManager
import com.quarolin.walkercoin.utilities.WrapContentHeightViewPager
import com.squareup.picasso.Picasso
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : Fragment(),SharedPreferences.OnSharedPreferenceChangeListener,LevelsAdapter.LevelSelectListener {
    /**
     * Both lists are assigned only inside the success branches of the network callbacks, and are
     * read only by the setup methods those branches call.
     */
    lateinit var levelsList:List<RewardItem>
    lateinit var barList:List<ConversionModel>
    lateinit var prefManager: PrefsManager
    /**
     * Assigned in setupLevelsPager, so it is only initialised after the first successful non-empty
     * levels reply.
     */
    private lateinit var  viewPager: WrapContentHeightViewPager
    private var levelsAdapter:LevelsAdapter? = null
    private var barAdapter:BarAdapter? = null


    /**
     * Invoked by LevelsAdapter through the listener passed in setupLevelsPager; the key is written
     * on every call, whether or not the reload is sent.
     */
    override fun onLevelSelected(newLevel: String) {
        Log.wtf("onSubscribe", "onSubscribe")

        // Once the fragment has left, only the new level is kept: there is no pager to reload.
        if (isAdded) {
            // Requires a signed-in user; a null id throws here.
            val authId = FirebaseUserHelper().getCurrentUserId()!!
            val androidId =  AppUtils().getAndroidId(requireContext())
            val lang =  AppUtils().getLanguage()
            loadLevels(authId,androidId,lang)
        }
       prefManager.saveString(prefManager.keyLevel,newLevel)

    }

    fun loadLevels(fauthId:String,deviceId:String,language:String){

        // The request runs asynchronously; nothing here waits for it, and the pager is rebuilt
        // later from the callback.
        val call = RetrofitClient().createApi().getRewards(fauthId,deviceId,language)
        call.enqueue(object : Callback<RewardListResponse> {
            override fun onResponse(call: Call<RewardListResponse>, response: Response<RewardListResponse>?) {
                // A null response and an empty list both leave the pager untouched. A failed
                // success flag shows the server message, an error status its status text. A reply
                // after the fragment has left is dropped.
                if (!isAdded) return
                if (response != null) {
                    val res = response.body()
                        ?: return Toast.makeText(requireContext(), "failed " + response.message(), Toast.LENGTH_LONG).show()
                    if( res.success ){
                        levelsList = res.data
                        if (levelsList.isNotEmpty()){
                            setupLevelsPager()

                        }

                    }else{
                        // display error
                        Toast.makeText(requireContext(),res.message,Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<RewardListResponse>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(requireContext(),t.message,Toast.LENGTH_LONG).show()
            }



        })

    }

    /**
     * Mirrors loadLevels for the conversion list: same attached check, same null-body and
     * failed-flag handling, but it feeds the horizontal recycler instead of the pager.
     */
    fun loadBars(fauthId:String,deviceId:String,language:String) {

        val call = RetrofitClient().createApi().getConversions(fauthId,deviceId,language)
        call.enqueue(object : Callback<ConversionResponse> {
            override fun onResponse(
                call: Call<ConversionResponse>,
                response: Response<ConversionResponse>?
            ) {
                if (!isAdded) return
                if (response != null) {
                    val res = response.body()
                        ?: return Toast.makeText(requireContext(), "failed " + response.message(), Toast.LENGTH_LONG).show()
                    if (res.success) {
                        barList = res.data
                        if (barList.isNotEmpty()){
                            setupBarRecycler()

                        }

                    } else {
                        // display error
                        Toast.makeText(requireContext(), res.message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<ConversionResponse>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(requireContext(), t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Builds a fresh adapter on every successful non-empty reply; the cast needs the host activity
     * to be an AppCompatActivity, otherwise it throws.
     */
    fun setupBarRecycler(){

        barAdapter = BarAdapter(barList,requireContext() as AppCompatActivity)
        // The recycler is looked up three times; each lookup returns the same view from the
        // inflated fragment_profile layout.
        requireView().findViewById<RecyclerView>(R.id.bar_recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.bar_recyclerView).layoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.HORIZONTAL,false)
        requireView().findViewById<RecyclerView>(R.id.bar_recyclerView).adapter = barAdapter
    }



   /**
    * Recreates the adapter and re-attaches the indicator on each call, so a reload after a level
    * change replaces the whole pager contents. activity!! throws if detached, which the isAdded
    * checks in the callers guard against.
    */
   fun setupLevelsPager(){
       levelsAdapter = LevelsAdapter(activity!!.applicationContext,levelsList,this)
       viewPager = requireView().findViewById(R.id.pager_levels)
       viewPager.adapter =  levelsAdapter
       val dotsIndicator = requireView().findViewById<WormDotsIndicator>(R.id.indicator)
       dotsIndicator.setViewPager(viewPager)

    }
    /**
     * Adds the given fragment on top of this one in the activity's content container instead of
     * replacing it, so this fragment is not paused and its preference listener stays registered.
     * The back stack entry lets Back remove the added fragment.
     */
    fun showFragment(fragment: Fragment){



        requireActivity().supportFragmentManager
            .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(R.id.content, fragment)
            .addToBackStack(null)
            .commit()
        // The container is made visible after commit; commit itself is asynchronous, so the new
        // fragment may attach slightly later.
        activity!!.findViewById<View>(R.id.content).visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so it exists before onViewCreated and onResume use it.
        prefManager = PrefsManager(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * Unregistering here pairs with the registration in onResume, so change callbacks arrive only
     * while the fragment is resumed and its view exists.
     */
    override fun onPause() {
        prefManager.mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        prefManager.mSharedPreferences.registerOnSharedPreferenceChangeListener(this)

    }


    /**
     * requireView holds here because the method is reached only while the listener is registered
     * or when called from onViewCreated. Keys other than name and username are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Log.wtf("change done","change done ")
        if ( sharedPreferences == null) return
        if( key == prefManager.keyName  ){
            val name = prefManager.getString(prefManager.keyName)
            // The text is the hi string resource, a space, then the stored name.
            requireView().findViewById<TextView>(R.id.name_tv).text = "${getString(R.string.hi)} $name"
        }else   if( key == prefManager.keyUsername  ){
            val userName = prefManager.getString(prefManager.keyUsername)
            requireView().findViewById<TextView>(R.id.userName_tv).text = userName
        }
    }

    /**
     * The two requests are independent and may complete in either order; each one writes only its
     * own widget.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val authId = FirebaseUserHelper().getCurrentUserId()!!
        val androidId =  AppUtils().getAndroidId(requireContext())
        loadLevels(authId,androidId,AppUtils().getLanguage())

        loadBars(authId,androidId,AppUtils().getLanguage())

        // Stored values are shown immediately, without waiting for either request.
        bindUserInfo()
        refreshUserNames()


        requireView().findViewById<Button>(R.id.edit_button).setOnClickListener {
            showFragment(EditProfileFragment())
        }

    }

    /**
     * Feeds both keys through the change handler, so the text views are written exactly as on a
     * live preference change.
     */
    fun refreshUserNames(){
        onSharedPreferenceChanged(prefManager.mSharedPreferences,prefManager.keyName)
        onSharedPreferenceChanged(prefManager.mSharedPreferences,prefManager.keyUsername)
    }

    /**
     * Reads four stored values and writes them into the header views. The avatar is loaded only
     * for a non-empty URL, and imgUrl!! throws if getString returns null.
     */
    fun bindUserInfo(){
        val name = prefManager.getString(prefManager.keyName)
        val userName = prefManager.getString(prefManager.keyUsername)
        val imgUrl = prefManager.getString(prefManager.keyImgUrl)
        val joinedFrom = prefManager.getString(prefManager.keyJoinedFrom)

        // setup views
        requireView().findViewById<TextView>(R.id.name_tv).text = "${getString(R.string.hi)} $name"
        requireView().findViewById<TextView>(R.id.userName_tv).text = userName
        requireView().findViewById<TextView>(R.id.regestration_tv).text = joinedFrom
        if (imgUrl!!.isNotEmpty()){
            // fit() makes Picasso wait until the image view is measured and then scales the image
            // to its size.
            Picasso.get().load(imgUrl).fit().into(requireView().findViewById<CircleImageView>(R.id.profile_image))
        }

    }
}
