/*
 * Shows WalletModel entries as rows inflated from row_coin. Each CoinHistoryHolder finds its three
 * TextViews once, when it is created. onBindViewHolder then writes the coin amount with a " WC"
 * suffix, the date and the message for the row's position. The row count is the size of the list
 * given to the constructor.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.WalletModel;

import java.util.List;

public final class CoinHistoryAdapter extends RecyclerView.Adapter<CoinHistoryAdapter.CoinHistoryHolder>
{

    /**
     * This is the caller's list itself, not a copy, and changes to it show only after the adapter
     * is notified.
     */
    private final List<WalletModel> items;

    public CoinHistoryAdapter( List<WalletModel> values,  AppCompatActivity activity)
    {
        super();
        this.items = values;
    }

    @Override
    public void onBindViewHolder( CoinHistoryAdapter.CoinHistoryHolder holder, int position)
    {
        TextView coin_tv = holder.getCoinTv();
        // For example, a coin value of 50 shows as "50 WC".
        coin_tv.setText(this.items.get(position).getCoin() + " WC");
        TextView date_tv = holder.getDateTv();
        date_tv.setText(this.items.get(position).getDate());
        TextView message_tv = holder.getMessageTv();
        message_tv.setText(this.items.get(position).getMessage());
    }

    @Override
    public CoinHistoryAdapter.CoinHistoryHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_coin, parent, false);
        return new CoinHistoryAdapter.CoinHistoryHolder(view);
    }

    @Override
    public int getItemCount()
    {
        // An empty list yields zero rows, and onBindViewHolder is never called.
        return this.items.size();
    }

    public final static class CoinHistoryHolder extends RecyclerView.ViewHolder
    {
        private final TextView coinTv;
        private final TextView dateTv;
        private final TextView messageTv;
        public CoinHistoryHolder( View view)
        {
            super(view);
            // These lookups run once per holder, so binding a recycled row needs no findViewById
            // calls.
            this.coinTv = view.findViewById(R.id.coin_tv);
            this.dateTv = view.findViewById(R.id.coin_date_tv);
            this.messageTv = view.findViewById(R.id.message_tv);
        }
        public final TextView getCoinTv()
        {
            return this.coinTv;
        }
        public final TextView getDateTv()
        {
            return this.dateTv;
        }
        public final TextView getMessageTv()
        {
            return this.messageTv;
        }
    }
}
