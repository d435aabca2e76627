/*
 * Shows picked images after a fixed take-photo tile. Adapter position 0 is always that tile and
 * position n shows items[n-1], so getItemCount is one more than the image count. Taps on the tile
 * or on an image go to the ImageSelectorListener. Tapping an image also makes it the only selected
 * one and rebinds every row, so only its border shows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.ImageAttachment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ImageSelectorListener listener;
    public ArrayList<ImageAttachment> items = new ArrayList<>();
    /**
     * View types returned by getItemViewType and read back in onCreateViewHolder to pick the
     * layout.
     */
    public static int TYPE_TAKE_PHOTO = 1, TYPE_IMAGE = 2;

    /**
     * Counts only the images, without the take-photo tile that getItemCount adds.
     */
    public int getImageCount() {
        return items.size();
    }

    public void appendItems(ArrayList<ImageAttachment> items) {
        int oldCount = this.items.size();
        this.items.addAll(items);
        // adapter positions are shifted by one for the take-photo tile
        notifyItemRangeInserted(oldCount + 1, items.size());
    }

    public void setListener(ImageSelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TAKE_PHOTO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_take_photo, parent, false);
            return new TakePhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_image_selector, parent, false);
            return new ImageViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 gets the tile's holder because getItemViewType reports TYPE_TAKE_PHOTO there;
        // every other position is shifted down by one to index the list.
        if (position == 0) {
            ((TakePhotoViewHolder) holder).bind();
        } else {
            ((ImageViewHolder) holder).bind(position - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_TAKE_PHOTO;
        else return TYPE_IMAGE;
    }

    public class TakePhotoViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public TakePhotoViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
        }

        public void bind() {
            // The click handler is attached only if a listener exists when the tile is bound, so
            // setListener has to come before that bind.
            if (listener != null) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTakePhotoClick();
                    }
                });
            }
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView image;
        public View border;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.image = itemView.findViewById(R.id.img);
            this.border = itemView.findViewById(R.id.v_border_selected);
        }

        /**
         * Takes the list index, already shifted down by one, not the adapter position.
         */
        public void bind(int position) {
            ImageAttachment attachment = items.get(position);
            // thumbnail(0.5f) shows a half-size version first while the full image loads.
            Glide.with(root.getContext())
                    .load(attachment.getUri())
                    .thumbnail(0.5f)
                    .into(image);
            if (attachment.isSelected()) {
                border.setVisibility(View.VISIBLE);
            } else {
                border.setVisibility(View.GONE);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the tapped attachment before the flags change; then every
                    // flag is cleared, the tapped one is set, and the whole list is rebound, so at
                    // most one border is visible.
                    if (listener != null) listener.onImageSelected(attachment);
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                    }
                    items.get(position).setSelected(true);
                    notifyDataSetChanged();
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, as if no long-click
                    // handler were set.
                    return false;
                }
            });
        }
    }

    public interface ImageSelectorListener {
        void onTakePhotoClick();

        void onImageSelected(ImageAttachment attachment);
    }
}
