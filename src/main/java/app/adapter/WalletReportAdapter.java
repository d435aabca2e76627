/*
 * Lists wallet report rows, one for each Dimensions item, with a date and three money columns;
 * addItems appends, clear empties, and each redraws the whole list.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.Dimensions;
import app.util.AppUtils;

import java.util.ArrayList;

public class WalletReportAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public ArrayList<Dimensions> items = new ArrayList<>();

    /**
     * Appends after the current rows; addAll copies the new item references into the adapter's own
     * list.
     */
    public void addItems(ArrayList<Dimensions> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_report_item, parent, false);
        return new WalletReportViewHolder(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WalletReportViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WalletReportViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView bet4d;
        public TextView gameSlot;
        public TextView commission;

        public WalletReportViewHolder(View itemView) {
            super(itemView);
            this.date = itemView.findViewById(R.id.tv_date);
            this.bet4d = itemView.findViewById(R.id.tv_4d_bet);
            this.gameSlot = itemView.findViewById(R.id.tv_game_slot);
            this.commission = itemView.findViewById(R.id.tv_commission);
        }

        public void bind(Dimensions item) {
            // Fields map by position, not by name: label fills the date, height the 4D bet, depth
            // the game slot and width the commission.
            this.date.setText(item.getLabel());
            // Each amount goes through AppUtils.formatMoney and gets the prefix "RM ", so a
            // formatted value of "12.50" shows as "RM 12.50".
            bet4d.setText("RM " + AppUtils.formatMoney(item.getHeight()));
            gameSlot.setText("RM " + AppUtils.formatMoney(item.getDepth()));
            commission.setText("RM " + AppUtils.formatMoney(item.getWidth()));

        }
    }
}
