package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.ContactInfo;
import d.a.a.b_2;
import d.a.a.p.p.j;

import java.util.ArrayList;

/**
 * Grid of live game images; the list passed to setGames is kept by reference, not copied.
 */
public class CasinoLiveAdapter extends RecyclerView.g_2<RecyclerView.d0> {

    public ArrayList<ContactInfo> games = new ArrayList<>();
    public OnLiveGameClickListener listener;

    @Override
    public RecyclerView.d0 b(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_casino_live, parent, false);
        return new CasinoLiveViewHolder(view);
    }

    public void setListener(OnLiveGameClickListener listener) {
        this.listener = listener;
    }

    public void setGames(ArrayList<ContactInfo> games) {
        // Later changes to the caller's list show up only after another notify call.
        this.games = games;
        c();
    }

    @Override
    public void b(RecyclerView.d0 holder, int position) {
        ContactInfo game = games.get(position);
        ((CasinoLiveViewHolder) holder).bind(game);
    }

    @Override
    public int a() {
        return games.size();
    }

    public class CasinoLiveViewHolder extends RecyclerView.d0 {
        public ImageView image;
        public View view;

        public CasinoLiveViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.img);
            this.view = view;
        }

        public void bind(final ContactInfo contact) {
            // Only the exact lower case "true" picks the city path; anything else uses the
            // address.
            if (contact.getPostcode().equals("true")) {
                b_2
                        .a(view)
                        .a("https://media.example/cdnimg/assets" + contact.getCity())
                        .a(j.a)
                        .a(image);

                // The cast assumes the image sits in a LinearLayout; any other parent throws.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = view.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                params.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(params);
                image.requestLayout();

            } else {
                b_2
                        .a(view)
                        .a("https://media.example/cdnimg/assets" + contact.getAddress())
                        .a(j.a)
                        .a(image);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = view.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                params.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(params);
                image.requestLayout();
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setListener are ignored rather than failing.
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
