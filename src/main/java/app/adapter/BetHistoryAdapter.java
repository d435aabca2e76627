/*
 * Shows a scrolling list of transaction records as HTML text rows, each row with rebuy, delete and
 * share buttons. Callers fill the list through addItems or empty it with clear, and both redraw
 * every row. RecyclerView asks onCreateViewHolder for row views and onBindViewHolder to fill a
 * row, which hands the record to the holder's bind. bind picks which buttons show from the
 * record's reject, output, timestamp and amount, then sends taps to the listener given through
 * setListener.
 */
package app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.R;

import app.model.TransactionRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BetHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by getItemCount and onBindViewHolder; it is public, so code that changes
     * it directly has to call a notify method itself before the rows redraw.
     */
    public ArrayList<TransactionRecord> items = new ArrayList<>();
    public OnBetHistoryActionListener listener;

    public void setListener(OnBetHistoryActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_bet_history, viewGroup, false);
        return new BetHistoryViewHolder(view);
    }

    public void clear() {
        items.size();
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the rows already held, so passing the same records twice shows them twice.
     */
    public void addItems(ArrayList<TransactionRecord> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BetHistoryViewHolder) viewHolder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BetHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView betHistoryText;
        public TextView rebuyButton;
        public TextView deleteButton;
        public TextView shareButton;

        public BetHistoryViewHolder(View itemView) {
            super(itemView);
            betHistoryText = (TextView) itemView.findViewById(R.id.tvBetHistory);
            rebuyButton = (TextView) itemView.findViewById(R.id.tv_rebuy);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
            shareButton = (TextView) itemView.findViewById(R.id.tv_share);
        }

        /**
         * Every branch below sets both the rebuy and the delete visibility, because a recycled
         * holder keeps whatever the previous row left on it.
         */
        public void bind(final TransactionRecord record) {
            betHistoryText.setText(Html.fromHtml(record.getShowHtml()));

            // A non-empty reject value wins over every other check, and only delete is offered.
            if (!record.getReject().isEmpty()) { //Reject ON
                deleteButton.setVisibility(View.VISIBLE); //Delete
                rebuyButton.setVisibility(View.GONE); //Rebuy
            } else {
                // Output containing "DELETE" anywhere hides delete and offers rebuy only for an
                // amount above 0, so an amount of 0 shows neither button.
                if (record.getOutput().indexOf("DELETE") > -1) {
                    deleteButton.setVisibility(View.GONE); //Delete
                    if (record.getAmount() > 0) {
                        rebuyButton.setVisibility(View.VISIBLE); //Rebuy
                    } else {
                        rebuyButton.setVisibility(View.GONE); //Rebuy
                    }
                } else {
                    // Today's date in the device's default time zone is compared as text with the
                    // first ten characters of the timestamp, which has to be at least that long
                    // and start in the same yyyy-MM-dd form. For a record stamped today rebuy
                    // stays hidden whatever the amount; on any other day it shows only when the
                    // amount is above 0, and delete shows either way.
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    String resultDate = record.getTimestamp().substring(0, 10);
                    if (today.equals(resultDate)) {
                        rebuyButton.setVisibility(View.GONE); //Rebuy
                    } else {
                        if (record.getAmount() > 0) {
                            rebuyButton.setVisibility(View.VISIBLE); //Rebuy
                        } else {
                            rebuyButton.setVisibility(View.GONE); //Rebuy
                        }
                    }
                    deleteButton.setVisibility(View.VISIBLE); //Delete
                }
            }
            // Listeners are set again on each bind so a tap reports the record shown now, not one
            // from an earlier use of this holder; the adapter's listener is called directly, so it
            // has to be set before rows can be tapped.
            rebuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRebuy(record);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { listener.onDelete(record);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { listener.onShare(record); }
            });
        }
    }

    /**
     * Implemented by the screen that owns the list; each method gets the record of the row whose
     * button was tapped.
     */
    public interface OnBetHistoryActionListener {
        void onRebuy(TransactionRecord record);
        void onDelete(TransactionRecord record);
        void onShare(TransactionRecord record);
    }
}
