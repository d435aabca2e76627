/*
 * Lists history entries as rows, each showing a key and its value; addItems appends to the list
 * and clear empties it, and both redraw every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.ConfigEntry;

import java.util.ArrayList;

public class LuckySpinHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<ConfigEntry> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lucky_spin_history, parent, false);
        return new LuckySpinHistoryViewHolder(view);
    }

    /**
     * Appends after the existing rows instead of replacing them, so a reload from scratch needs
     * clear first.
     */
    public void addItems(ArrayList<ConfigEntry> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position ) {
        ((LuckySpinHistoryViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LuckySpinHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView count;

        public LuckySpinHistoryViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.tv_name);
            this.count = itemView.findViewById(R.id.tv_count);
        }

        /**
         * The key goes to the name view, and the value, turned into text with String.valueOf, goes
         * to the count view.
         */
        public void bind(ConfigEntry item){
            this.name.setText(item.getKey());
            this.count.setText(String.valueOf(item.getValue()));
        }
    }
}
