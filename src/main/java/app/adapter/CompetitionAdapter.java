/*
 * Lists football matches as cards built from Notification items and passes a tapped card's item to
 * the MatchCallback given at construction. Each card shows the two sides joined by VS, a date line
 * and a logo. A pinned item is drawn in red with a Delay suffix.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Notification;
import app.football.ui.FootballFragment;

import com.zalvolio.joker.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class CompetitionAdapter extends RecyclerView.Adapter<CompetitionAdapter.CompetitionViewHolder> {

    public ArrayList<Notification> competitions = new ArrayList<>();
    public FootballFragment.MatchCallback listener;

    public CompetitionAdapter(FootballFragment.MatchCallback listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list itself, so a later clear empties that same list.
     */
    public void setCompetitions(ArrayList<Notification> competitions) {
        this.competitions = competitions;
        notifyDataSetChanged();
    }

    public void clear() {
        this.competitions.clear();
        notifyDataSetChanged();
    }

    @Override
    public CompetitionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_foot_ball_competition, parent, false);
        return new CompetitionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompetitionViewHolder holder, int position) {
        Notification item = competitions.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return competitions.size();
    }

    public class CompetitionViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView titleText, dateText;
        public ImageView logoImage;
        /**
         * Captured from the freshly inflated layout so bind can restore the normal colours after a
         * pinned item has turned a reused holder red.
         */
        private final ColorStateList defaultTitleColors, defaultDateColors;

        public CompetitionViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = itemView.findViewById(R.id.tv);
            logoImage = itemView.findViewById(R.id.img);
            dateText = itemView.findViewById(R.id.tvDate);
            defaultTitleColors = titleText.getTextColors();
            defaultDateColors = dateText.getTextColors();
        }

        public void bind(Notification item) {
            // getSubtitle and getBody are the two sides, so A and B give A VS B.
            titleText.setText(item.getSubtitle() + " VS " + item.getBody());
            // Both branches set both colours, so no colour carries over between reused holders.
            if (item.isPinned()) {
                dateText.setText(item.getTitle() +" (Delay)");
                dateText.setTextColor(Color.RED);
                titleText.setTextColor(Color.RED);
            }else {
                dateText.setText(item.getTitle());
                dateText.setTextColor(defaultDateColors);
                titleText.setTextColor(defaultTitleColors);
            }
            // Glide loads the logo from getUrl and caches both the original and the transformed
            // data on disk.
            Glide.with(itemView.getContext())
                    .load(item.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(logoImage);
            // A new listener is set on each bind, replacing the previous one, so taps report the
            // item shown now; listener must be non-null by the time a card is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMatchClick(item);
                }
            });
        }
    }

}
