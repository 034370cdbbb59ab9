/*
 * Shows each ConversionModel as a row with a progress bar against a fixed maximum and a shortened
 * title. Tapping a row reveals its value label. The adapter remembers the one holder whose label
 * is showing, so the next tap hides that label before showing another. Recycling clears that
 * memory.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.ConversionModel

class BarAdapter(val values: List<ConversionModel>, activity: AppCompatActivity) :
        RecyclerView.Adapter<BarAdapter.BarViewHolder>() {

    /**
     * The only holder whose value label is visible, or null when none is.
     */
    private var shownValueHolder: BarViewHolder? = null
    fun hideLastValue() {
        shownValueHolder?.let {
            val selectedPosition = it.adapterPosition
            it.valueBar.visibility = View.INVISIBLE
            notifyItemChanged(selectedPosition)
        }
    }

    override fun onBindViewHolder(holder: BarViewHolder, position: Int) {
        // The step text is parsed as an integer against a cap of 2000, so "1500" fills three
        // quarters of the bar and anything above 2000 fills it completely.
        holder.progressBar.max = 2000
        holder.progressBar.progress = values[position].step.toInt()
        // Drops the first five characters of the date text and shows the rest.
        holder.titleBar.text = values[position].date.removeRange(0, 5)
        holder.itemView.setOnClickListener {
            // Hiding the previous label first keeps at most one label visible at a time.
            hideLastValue()
            shownValueHolder = holder
            holder.valueBar.visibility = View.VISIBLE
            holder.valueBar.text = values[position].step
        }

    }

    /**
     * A holder that leaves the screen may come back for another bar, so it loses its label here.
     */
    override fun onViewRecycled(holder: BarViewHolder) {
        holder.valueBar.visibility = View.INVISIBLE
        if (holder == shownValueHolder) shownValueHolder = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_bar, parent, false)
        return BarViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    class BarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleBar: TextView = view.findViewById(R.id.title_row_bar)
        val valueBar: TextView = view.findViewById(R.id.value_row_bar)
        val progressBar: ProgressBar = view.findViewById(R.id.pb_bar)
    }
}
