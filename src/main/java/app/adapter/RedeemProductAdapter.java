/*
 * Lists redeemable products; each row shows the name, a redeem label with the point cost, and a
 * center-cropped image. addItems appends and clear empties the list, and both redraw everything.
 * The listener given to the constructor receives the product when its submit button is tapped.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;

import app.model.ParcelableItem;
import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class RedeemProductAdapter extends RecyclerView.Adapter<RedeemProductAdapter.RedeemProductViewHolder> {
    public ArrayList<ParcelableItem> items = new ArrayList<>();
    public RedeemStoreFragment.OnProductClickListener listener;

    /**
     * The listener is fixed when the adapter is built and has no setter, so the submit button of
     * every row reports to it.
     */
    public RedeemProductAdapter(RedeemStoreFragment.OnProductClickListener listener) {
        this.listener = listener;
    }

    public void addItems(ArrayList<ParcelableItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RedeemProductViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public RedeemProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redeem_product, parent, false);
        return new RedeemProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RedeemProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView points;
        public TextView submitButton;
        public View root;

        public RedeemProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.tv_name);
            points = itemView.findViewById(R.id.tv_point);
            submitButton = itemView.findViewById(R.id.tv_submit);
            root = itemView;
        }

        public void bind(ParcelableItem item) {
            name.setText(item.getName());

            // The label is the redeem string, a space, the formatted point value with every ".00"
            // removed, a space, and the point string; if formatMoney gives "1,500.00", the number
            // part becomes "1,500".
            String redeemLabel = root.getContext().getString(R.string.label_redeem) + " " + AppUtils.formatMoney(item.getPoint()).replace(".00", "");
            String pointsLabel = redeemLabel + " " + root.getContext().getString(R.string.point);
            name.setText(item.getName());

            points.setText(pointsLabel);

            // centerCrop fills the image view and cuts off the overflow, and ALL caches both the
            // downloaded and the cropped image on disk.
            Glide.with(root)
                    .load(item.getImageUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item captured at bind time is reported, so a tap gives the product the
                    // row showed when it was last bound.
                    listener.onProductClick(item);
                }
            });
        }
    }
}
