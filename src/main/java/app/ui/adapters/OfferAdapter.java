/*
 * Shows OfferModel entries as rows inflated from row_offer, each with an image, a title and a
 * price. Tapping a row calls openOffer, which copies the offer's fields into a Bundle. That Bundle
 * becomes the arguments of a new OfferDetailsFragment, which is added over R.id.content with a
 * back stack entry. The activity from the constructor supplies the fragment manager for that
 * transaction.
 */
package app.ui.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.OfferDetailsFragment;

import com.quarolin.walkercoin.R;
import com.quarolin.walkercoin.model.OfferModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferHolder>
{

    private final List<OfferModel> items;

    /**
     * openOffer takes getSupportFragmentManager from this activity to push the details screen.
     */
    private final AppCompatActivity activity;

    public OfferAdapter( List<OfferModel> values,  AppCompatActivity activity)
    {
        super();
        this.items = values;
        this.activity = activity;
    }
    @Override
    public void onBindViewHolder( OfferAdapter.OfferHolder holder, final int position)
    {
        // Only the first image is shown, so each offer's image list needs at least one entry or
        // get(0) throws.
        String url = this.items.get(position).getImages().get(0);
        boolean isEmpty = url.length() == 0;
        if(!isEmpty)
        {
            // Picasso fits the loaded image to the ImageView's size; with an empty URL the view is
            // left as it is.
            Picasso.get().load(url).fit().into(holder.getImageView());
        }
        TextView name_tv = holder.getNameTv();
        name_tv.setText(this.items.get(position).getTitle());
        TextView price_tv = holder.getPriceTv();
        price_tv.setText(this.items.get(position).getPrice().toString() + " WC");
        // The listener captures the position from this bind and is replaced each time the holder
        // is bound again.
        holder.itemView.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it)
            {
                openOffer(new OfferDetailsFragment(), position);
            }
        }));
    }

    @Override
    public OfferAdapter.OfferHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false);
        return new OfferAdapter.OfferHolder(view);
    }

    public final void openOffer( Fragment fragment, int position)
    {
        // Keys are fixed strings; the price is stored as a string and the images as a string list.
        Bundle bundle = new Bundle();
        bundle.putString("id", this.items.get(position).getId());
        bundle.putString("title", this.items.get(position).getTitle());
        bundle.putString("description", this.items.get(position).getDescription());
        bundle.putString("detail", this.items.get(position).getDetail());
        bundle.putString("claimstep", this.items.get(position).getClaimStep());
        bundle.putString("webURL", this.items.get(position).getUrl());
        bundle.putString("price", this.items.get(position).getPrice());
        bundle.putStringArrayList("images", this.items.get(position).getImages());
        fragment.setArguments(bundle);
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        int container = R.id.content;
        // add keeps the list screen under the details fragment, and addToBackStack lets Back
        // return to the list.
        transaction.add(container, fragment).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    public final static class OfferHolder extends RecyclerView.ViewHolder
    {
        private TextView nameTv;
        private TextView priceTv;
        private ImageView imageView;

        public OfferHolder( View view)
        {
            super(view);
            this.nameTv = view.findViewById(R.id.name_tv);
            this.priceTv = view.findViewById(R.id.price_tv);
            this.imageView = view.findViewById(R.id.offer_img);
        }
        public final ImageView getImageView()
        {
            return this.imageView;
        }
        public final TextView getNameTv()
        {
            return this.nameTv;
        }
        public final TextView getPriceTv()
        {
            return this.priceTv;
        }
    }
}
