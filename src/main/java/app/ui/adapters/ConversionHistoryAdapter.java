/*
 * Lists ConversionModel entries as rows inflated from row_conversion_history. Each holder keeps
 * its date, steps and coin TextViews. onBindViewHolder fills them from the entry at the bound
 * position. The context from the constructor is used only to read the steps string resource while
 * binding.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.ConversionModel;

import java.util.List;

public final class ConversionHistoryAdapter extends RecyclerView.Adapter<ConversionHistoryAdapter.ConversionHistoryHolder>
{

    private final List<ConversionModel> items;
    /**
     * Needed at bind time for getResources, and held for the whole life of the adapter.
     */
    private final Context context;

    public ConversionHistoryAdapter( List<ConversionModel> values,  Context context)
    {
        super();
        this.items = values;
        this.context = context;
    }

    @Override
    public void onBindViewHolder( ConversionHistoryAdapter.ConversionHistoryHolder holder, int position)
    {
        TextView date_tv = holder.getDateTv();
        date_tv.setText(this.items.get(position).getDate());
        TextView steps_tv = holder.getStepsTv();
        // The step value is followed directly by the steps string resource; the code adds no
        // space, so any separator must come from the resource.
        steps_tv.setText(this.items.get(position).getStep() + this.context.getResources().getString(R.string.steps));
        TextView coin_tv = holder.getCoinTv();
        // The coin amount gets a fixed " WC" suffix, so 20 becomes "20 WC".
        coin_tv.setText(this.items.get(position).getCoin() + " WC");
    }
    @Override
    public ConversionHistoryAdapter.ConversionHistoryHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversion_history, parent, false);
        return new ConversionHistoryAdapter.ConversionHistoryHolder(view);
    }
    @Override
    public int getItemCount()
    {
        // The row count follows the list passed in, and an empty list shows no rows.
        return this.items.size();
    }

    public final static class ConversionHistoryHolder extends RecyclerView.ViewHolder
    {
        private final TextView dateTv;
        private final TextView stepsTv;
        private final TextView coinTv;
        public ConversionHistoryHolder( View view)
        {
            super(view);
            // Found once per holder, so recycled rows reuse these references.
            this.dateTv = view.findViewById(R.id.conversion_date_tv);
            this.stepsTv = view.findViewById(R.id.steps_tv);
            this.coinTv = view.findViewById(R.id.coin_tv);
        }
        public final TextView getCoinTv()
        {
            return this.coinTv;
        }
        public final TextView getDateTv()
        {
            return this.dateTv;
        }
        public final TextView getStepsTv()
        {
            return this.stepsTv;
        }
    }
}
