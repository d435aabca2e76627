/*
 * Lists 4D report rows, each with a game name, a win amount rendered from HTML, a details text and
 * a logo. The logo comes from the item's image URL when it has one; otherwise a bundled drawable
 * is chosen by game id. addItems appends and clear empties the list, and both are followed by a
 * full redraw.
 */
package app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.GameItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class Report4dAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<GameItem> items = new ArrayList<>();

    /**
     * Appends instead of replacing, so a reload from scratch calls clear first.
     */
    public void addItems(ArrayList<GameItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_report_4d, parent, false);
        return new Report4dViewHolder(view);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Report4dViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Report4dViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView image;
        public TextView gameName;
        public TextView winAmount;
        public TextView details;

        /**
         * Looks up the row's views once when the holder is created, so bind only sets their
         * contents.
         */
        public Report4dViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.image = itemView.findViewById(R.id.img);
            this.gameName = itemView.findViewById(R.id.tv_game_name);
            this.winAmount = itemView.findViewById(R.id.tv_win_amount);
            this.details = itemView.findViewById(R.id.tv_details);
        }

        public void bind(GameItem item) {
            gameName.setText(item.getGameName());
            // The win amount is parsed as HTML so its markup shows as styled text, while the
            // details string is set as given.
            winAmount.setText(Html.fromHtml(item.getWinAmountShow()));

            details.setText(item.getDetailsHtml());

            // Both a null and an empty URL count as missing, and either one falls back to the
            // bundled logos.
            if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
                Glide.with(root.getContext())
                        .load(item.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            } else {
                // without an image url, the game id picks a bundled logo
                switch (item.getGameId()) {
                    // Ids 1, 3, 4, 6, 7 and 8 each map to their own drawable, and the order of the
                    // cases does not matter; any other id, including 0 or a negative one, gets the
                    // generic 4D logo.
                    case 1:
                        // Bundled drawables use Glide's default caching, while the URL image is
                        // cached on disk in both forms.
                        Glide.with(root.getContext())
                                .load(R.drawable.magnum)
                                .into(image);
                        break;
                    case 4:
                        Glide.with(root.getContext())
                                .load(R.drawable.sgp)
                                .into(image);
                        break;
                    case 6:
                        Glide.with(root.getContext())
                                .load(R.drawable.payout_eight)
                                .into(image);
                        break;
                    case 3:
                        Glide.with(root.getContext())
                                .load(R.drawable.toto)
                                .into(image);
                        break;
                    case 7:
                        Glide.with(root.getContext())
                                .load(R.drawable.dawan)
                                .into(image);
                        break;
                    case 8:
                        Glide.with(root.getContext())
                                .load(R.drawable.dragon)
                                .into(image);
                        break;
                    // The default branch needs no break because it is the last one.
                    default:
                        Glide.with(root.getContext())
                                .load(R.drawable.ic_lotto_4d)
                                .into(image);
                }
            }
        }
    }
}
