/*
 * Shows a list of bet detail rows, each filled from a WithdrawRequest record. Records arrive
 * through addItems, which appends and redraws all rows, and clear empties the list. On bind, each
 * holder writes the record's fields into its labels, hides three detail sections when the remark
 * is exactly "Cancel Bet", and colors the win or loss amount by its sign.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.WithdrawRequest;

import java.util.ArrayList;

public class CasinoBetDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public backing list; changes made to it directly show only after a notify call.
     */
    public ArrayList<WithdrawRequest> items = new ArrayList<>();

    public void addItems(ArrayList<WithdrawRequest> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.size();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public CasinoBetDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_casino_bet_detail, viewGroup, false);
        return new CasinoBetDetailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((CasinoBetDetailViewHolder) viewHolder).bind(items.get(i));
    }

    public class CasinoBetDetailViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the row is inflated and reused on every bind, so scrolling does not
         * repeat the view lookups.
         */
        public TextView betNumText, gameRoundText, dateText, betAmountText, winLossText, idText, gameTypeText, betTypeText;
        public LinearLayout gameRoundLayout, betAmountLayout, betTypeLayout;

        public CasinoBetDetailViewHolder(View view)
        {
            super(view);

            betNumText = (TextView) view.findViewById(R.id.tv_bet_num);
            gameRoundText = (TextView) view.findViewById(R.id.tv_game_round);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            betAmountText = (TextView) view.findViewById(R.id.tv_bet_amt);
            winLossText = (TextView) view.findViewById(R.id.tv_win_loss_amount);
            idText = (TextView) view.findViewById(R.id.tv_id);
            gameTypeText = (TextView) view.findViewById(R.id.tv_game_type);
            betTypeText = (TextView) view.findViewById(R.id.tv_bet_type);

            gameRoundLayout = (LinearLayout) view.findViewById(R.id.ll_game_round);
            betAmountLayout = (LinearLayout) view.findViewById(R.id.ll_bet_amount);
            betTypeLayout = (LinearLayout) view.findViewById(R.id.ll_bet_type);
        }

        public void bind(final WithdrawRequest record) {
            // A view holder reused after a "Cancel Bet" row has these layouts shown again for
            // other rows.
            if (record.getRemark().equals("Cancel Bet")) {
                gameRoundLayout.setVisibility(View.GONE);
                betAmountLayout.setVisibility(View.GONE);
                betTypeLayout.setVisibility(View.GONE);
            } else {
                gameRoundLayout.setVisibility(View.VISIBLE);
                betAmountLayout.setVisibility(View.VISIBLE);
                betTypeLayout.setVisibility(View.VISIBLE);
            }
            // Remark and status are joined with one space, so remark "Bet" with status "Win" shows
            // "Bet Win".
            gameTypeText.setText(record.getRemark() + " " + record.getStatus());
            betTypeText.setText(record.getReference());
            betNumText.setText(record.getAccountHolder());
            gameRoundText.setText(record.getAccountNumber());
            dateText.setText(record.getBankName());
            betAmountText.setText(String.valueOf(record.getBankCode()));
            idText.setText(String.valueOf(record.getNote()));
            winLossText.setText(String.valueOf(record.getAmount()));

            // Only amounts below zero turn red; 0 and positive amounts are green. Setting the
            // color in both branches keeps a reused holder from keeping the previous row's red.
            if (record.getAmount() < 0) {
                winLossText.setTextColor(Color.RED);
            } else {
                winLossText.setTextColor(Color.GREEN);
            }
        }
    }

}
