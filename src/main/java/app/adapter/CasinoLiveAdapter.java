/*
 * Shows live game tiles, each an image loaded with Glide from a fixed base address plus a path
 * taken from a ContactInfo record. setGames swaps in the whole list and redraws it. bind picks the
 * path from the record's postcode flag, sets equal margins around the image and forwards taps to
 * the listener when one is set.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.ContactInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class CasinoLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setGames keeps the caller's list object itself, so later changes the caller makes to that
     * list show here after the next redraw.
     */
    public ArrayList<ContactInfo> games = new ArrayList<>();
    public OnLiveGameClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_casino_live, parent, false);
        return new CasinoLiveViewHolder(view);
    }

    public void setListener(OnLiveGameClickListener listener) {
        this.listener = listener;
    }

    public void setGames(ArrayList<ContactInfo> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactInfo game = games.get(position);
        ((CasinoLiveViewHolder) holder).bind(game);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public class CasinoLiveViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View view;

        public CasinoLiveViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.img);
            this.view = view;
        }

        public void bind(final ContactInfo contact) {
            // Only the exact text "true" selects the city path; any other value, "True" included,
            // uses the address path.
            if (contact.getPostcode().equals("true")) {
                // Caching both the source image and its resized result on disk lets a tile
                // scrolled back into view load from the cache rather than the network.
                Glide
                        .with(view)
                        .load("https://media.example/cdnimg/assets" + contact.getCity())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);

                // The cast needs the image to sit inside a LinearLayout in the row layout; the
                // same slotImageMargin size is set on all four sides in either branch.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = view.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                params.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(params);
                image.requestLayout();

            } else {
                Glide
                        .with(view)
                        .load("https://media.example/cdnimg/assets" + contact.getAddress())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = view.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                params.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(params);
                image.requestLayout();
            }

            // A tap while no listener is set does nothing.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGameClick(contact);
                    }
                }
            });
        }
    }

    public interface OnLiveGameClickListener {
        void onGameClick(ContactInfo game);
    }
}
