/*
 * Pages through RewardItem levels, building one card per page with the level's name, price,
 * description and image. The card's button opens a confirmation dialog. Confirming gathers the
 * user, device and language identifiers and sends a subscription request. A successful reply
 * passes the chosen level's name to the LevelSelectListener. Building the page for the user's
 * current level also stores that level's name in preferences, so preferences change as pages are
 * created rather than on a tap.
 */
package app.ui.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.RewardItem
import com.quarolin.walkercoin.model.StatusViewModel
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import com.quarolin.walkercoin.utilities.PrefsManager
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listener given here is copied into both interactionListener and madapterInteractionListener.
 * Server replies call the second one, which callers can replace.
 */
class LevelsAdapter(private val context: Context, private val LevelsList: List<RewardItem>,adapterInteractionListener: LevelSelectListener) : PagerAdapter() {
    private val interactionListener: LevelSelectListener

    interface LevelSelectListener {
        fun onLevelSelected(level: String)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    lateinit var madapterInteractionListener: LevelSelectListener

    init {
        this.madapterInteractionListener = adapterInteractionListener
        this.interactionListener = adapterInteractionListener
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)

    }
    override fun getCount(): Int {
        return LevelsList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.row_sliding_level, container, false)!!
        val imageLevel = imageLayout.findViewById(R.id.image_level) as ImageView
        val levelName = imageLayout.findViewById(R.id.level_name) as TextView
        val levelPrice = imageLayout.findViewById(R.id.levelPrice) as TextView
        val description = imageLayout.findViewById(R.id.description) as TextView
        val btn = imageLayout.findViewById(R.id.subscribe_btn) as Button

        levelName.text = LevelsList[position].name
        // Joins the price label, the raw price, "WC/" and the month label with no spaces, so a
        // price of 50 reads as the label, then 50WC/, then the month word.
        levelPrice.text = context.resources.getString(R.string.price) + LevelsList[position].price + "WC/" + context.resources.getString(R.string.month)
        description.text = LevelsList[position].description
        // A null image throws here, and an empty one leaves the ImageView as inflated.
        val image = LevelsList[position].image!!
        if (image.isNotEmpty())
            Picasso
                .get()
                .load(image)
                .into(imageLevel);

        // The user's own level relabels the button and saves its name under keyLevel each time
        // this page is built, and its button stays clickable. The coming-soon flag hides the
        // button only for levels that are not the user's.
        if (LevelsList[position].userLevel) {
            val mPrefs = PrefsManager(context)
            btn.text = context.resources.getString(R.string.your_level) + " ${LevelsList[position].name}!"
            mPrefs.saveString(mPrefs.keyLevel, LevelsList[position].name)
        } else if (LevelsList[position].commingSoon)
            btn.visibility = View.GONE

        btn.setOnClickListener {
            val builder = AlertDialog.Builder(container.context, R.style.AlertDialogStyle)
            builder.setTitle(context.resources.getString(R.string.change_level))
            builder.setMessage(context.resources.getString(R.string.confirm_subscribe) + LevelsList[position].name)
            // Only the positive button sends a request; the negative one just closes the dialog.
            builder.setPositiveButton(context.resources.getString(R.string.confirm)) { dialog, which ->
                val fauthId = FirebaseUserHelper().getCurrentUserId()
                val deviceId = AppUtils().getAndroidId(context)
                val lang = AppUtils().getLanguage()
                subscribe(LevelsList[position].id, fauthId, deviceId, lang, LevelsList[position].name)
            }
            builder.setNegativeButton(context.resources.getString(R.string.Cancel), CancelClickListener)
            builder.show()

        }
        // The inflated card itself is the page's key object: isViewFromObject matches it and
        // destroyItem removes it.
        container.addView(imageLayout, 0)
        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * Returning null means the pager keeps no adapter state, and restoreState has nothing to read.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    private fun subscribe(level: String, fauthId: String, deviceId: String, lang: String, levelName: String) {
        val call = RetrofitClient().createApi().subscribeLevel(level, fauthId, deviceId, lang)
        // The reply arrives asynchronously through Retrofit's callback, and a failure only shows
        // the throwable's message.
        call.enqueue(object : Callback<StatusViewModel> {
            override fun onFailure(call: Call<StatusViewModel>, t: Throwable) {
                setLoading(true)
                Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
            }
            override fun onResponse(call: Call<StatusViewModel>, response: Response<StatusViewModel>?) {
                setLoading(true)
                if (response != null) {
                    // An error status has no body: its status text is shown and nothing changes.
                    if (response.body() == null) return Toast.makeText(context, "failed " + response.message(), Toast.LENGTH_LONG).show()
                    val message = response.body()!!.message
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    // Only a body flagged success notifies the listener, using the name captured
                    // when the dialog was confirmed; the body's message is shown either way.
                    if (response.body()!!.success)
                        madapterInteractionListener.onLevelSelected(levelName)
                }
            }
        })
    }

    fun setLoading(status: Boolean) {
    }

    /**
     * One shared listener serves every dialog's negative button and simply cancels the dialog.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }
}
