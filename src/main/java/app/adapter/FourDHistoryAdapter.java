/*
 * Shows a list of 4D history entries, one line of text per Announcement body. addHistories appends
 * and redraws everything, while clear removes all rows with a range-removal notice.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Announcement;

import com.zalvolio.joker.R;

import java.util.ArrayList;

public class FourDHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Announcement> histories = new ArrayList<>();

    /**
     * Appends to any existing entries rather than replacing them.
     */
    public void addHistories(ArrayList<Announcement> histories) {
        this.histories.addAll(histories);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_today_4dfuture_histroy,parent,false);
        return new FourDHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FourDHistoryViewHolder) holder ).bind(histories.get(position));
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    public void clear() {
        // The count is read before clearing because the size is zero afterwards and the notice
        // would cover no rows.
        int count = histories.size();
        histories.clear();
        notifyItemRangeRemoved(0, count);
    }

    public class FourDHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView historyText;

        public FourDHistoryViewHolder(@NonNull View view) {
            super(view);
            historyText = view.findViewById(R.id.todayHistory);
        }

        /**
         * Only getBody is shown; other Announcement fields are not used.
         */
        public void bind(Announcement history) {
            historyText.setText(history.getBody());
        }
    }

}
