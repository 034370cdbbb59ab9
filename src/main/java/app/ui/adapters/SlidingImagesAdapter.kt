/*
 * Pages through a list of image URLs, building one card per page with an ImageView and a loading
 * spinner. Picasso loads each URL scaled to fit the view. SpinnerHidingCallback hides the spinner
 * once the image arrives, and on a load error the spinner stays shown.
 */
package app.ui.adapters

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.github.ybq.android.spinkit.SpinKitView
import com.quarolin.walkercoin.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SlidingImagesAdapter(private val context: Context, private val imageUrls: ArrayList<String>)
    : PagerAdapter() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.row_slidingimages, container, false)!!
        val imageView = imageLayout.findViewById(R.id.image) as ImageView
        val spinner = imageLayout.findViewById(R.id.spin_kit) as SpinKitView
        Picasso
            .get()
            .load(imageUrls[position])
            .fit()
            .into(imageView, SpinnerHidingCallback(spinner))
        // The inflated card is the key object that isViewFromObject compares and destroyItem
        // removes.
        container.addView(imageLayout, 0)
        return imageLayout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    /**
     * No state is saved, so restoreState has nothing to read and ignores its arguments.
     */
    override fun saveState(): Parcelable? {
        return null
    }

}
/**
 * Holds only one page's spinner. INVISIBLE keeps the spinner's space in the layout, so the card
 * does not shift when it hides.
 */
private class SpinnerHidingCallback(private val spinner: SpinKitView) : Callback {

    override fun onSuccess() {
        spinner.visibility = View.INVISIBLE
    }

    override fun onError(e: Exception) {
    }
}
