/*
 * Lists slot games in a RecyclerView; each row shows the item's name and an image chosen by bind.
 * For one hard-coded code the image is a bundled drawable, while maintenance is on it is the
 * maintenance image path, and otherwise it is the normal image path. In every case the image gets
 * the same margin and square size from dimension resources. Tapping the image reports the item to
 * the OnSlotClickListener if one is set.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.SlotItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class GameSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<SlotItem> items = new ArrayList<>();
    public OnSlotClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_slot, parent, false);
        return new GameSlotViewHolder(view);
    }

    public void setListener(OnSlotClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes show up in
     * getItemCount and bind; the full redraw is used because no changed range is known.
     */
    public void setItems(ArrayList<SlotItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GameSlotViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnSlotClickListener{
        void onSlotClick(SlotItem item);
    }

    public class GameSlotViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public View root;

        public GameSlotViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.img);
            this.name = itemView.findViewById(R.id.tv_name);
            this.root = itemView;
        }

        public void bind(SlotItem item){
            name.setText(item.getName());
            // The code match is checked first, so a matching item shows the bundled drawable
            // whatever its maintenance flag.
            if (item.getCode().equals("Tesla")) {
                Glide.with(root)
                        .load(R.drawable.tesla_app_logo_new)
                        .into(image);
                // All three branches apply this same margin and square size and differ only in
                // where the image is loaded from.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = root.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                param.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(param);
                int imageSize = root.getResources().getDimensionPixelSize(R.dimen.slotImageSize);
                // Height and width are written into the params object already installed, and
                // requestLayout makes the view measure again with them.
                image.getLayoutParams().height = imageSize;
                image.getLayoutParams().width = imageSize;
                image.requestLayout();
            } else if (item.getMaintenance().equals("true")) {
                // The image path is appended straight after a fixed base address with no separator
                // added, and ALL caches both the fetched and the decoded image on disk.
                Glide.with(root)
                        .load("https://cdn.example/cdnimg/slot" + item.getImgUrlMaintenance())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = root.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                param.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(param);
                int imageSize = root.getResources().getDimensionPixelSize(R.dimen.slotImageSize);
                image.getLayoutParams().height = imageSize;
                image.getLayoutParams().width = imageSize;
                image.requestLayout();
            } else {
                Glide.with(root)
                        .load("https://cdn.example/cdnimg/slot" + item.getImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) image.getLayoutParams();
                int margin = root.getResources().getDimensionPixelSize(R.dimen.slotImageMargin);
                param.setMargins(margin, margin, margin, margin);
                image.setLayoutParams(param);
                int imageSize = root.getResources().getDimensionPixelSize(R.dimen.slotImageSize);
                image.getLayoutParams().height = imageSize;
                image.getLayoutParams().width = imageSize;
                image.requestLayout();
            }
            // The listener field is read at tap time, so a listener set after binding still gets
            // taps; with none set, a tap does nothing.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onSlotClick(item);
                }
            });
        }
    }
}
