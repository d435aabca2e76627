/*
 * Shows a list of SessionConfig entries as selectable withdraw-account rows in a RecyclerView.
 * onCreateViewHolder inflates one row layout and wraps it in AccountViewHolder. Its bind method
 * fills the bank area, account name and account number, and shows the selection mark for entries
 * whose enabled flag is set. A click clears the flag on every entry, sets it on the clicked one,
 * reports that entry to the listener and redraws the whole list, so exactly one entry is marked
 * after a click. The listener is read at bind time, so it must be set before rows are bound for
 * them to respond to clicks.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.joker.R;

import app.model.SessionConfig;

import java.util.ArrayList;

public class WithdrawAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItems runs.
     */
    public ArrayList<SessionConfig> items = new ArrayList<>();

    /**
     * Keeps the given list itself rather than a copy and redraws every row; passing null makes
     * getItemCount throw on the next layout pass.
     */
    public void setItems(ArrayList<SessionConfig> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * While this is null, bind attaches no click handler to the rows.
     */
    public OnItemClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_withdraw_acc_display, parent, false);
        return new AccountViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder creates no other holder type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AccountViewHolder) holder).bind(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(SessionConfig item);
    }

    /**
     * Inner, non-static class, so bind and its click handler can read the adapter's items and
     * listener.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        public TextView bankNameText;
        public TextView accountNameText;
        public TextView accountNumberText;
        public ImageView bankImage;
        public RelativeLayout selectedMark;
        public LinearLayout layoutContainer;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutContainer = itemView.findViewById(R.id.ll);
            bankImage = itemView.findViewById(R.id.img);
            bankNameText = itemView.findViewById(R.id.tv_bank_name);
            accountNameText = itemView.findViewById(R.id.tv_acc_name);
            accountNumberText = itemView.findViewById(R.id.tv_acc_number);
            selectedMark = itemView.findViewById(R.id.rl_selected);
        }

        /**
         * position is final so the click handler can capture it; each click and each setItems call
         * rebind every row, which refreshes the captured positions.
         */
        public void bind(final int position) {
            SessionConfig item = items.get(position);
            // The mark is set from the entry's flag on every bind, so a recycled row never keeps
            // the previous entry's mark.
            if(item.isEnabled()) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the clicked account stays selected
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setEnabled(false);
                        }
                        items.get(position).setEnabled(true);
                        // item is the entry bound at this position, the one just enabled.
                        listener.onItemClick(item);
                        // Rebinding every row is what hides the mark on the previously selected
                        // entry.
                        notifyDataSetChanged();
                    }
                });
            }
            // Without an image resource the name is shown on a white background
            if(item.getConfig().getMinAmount() == 0) {
                bankNameText.setText(item.getConfig().getMethodName());
                layoutContainer.setBackgroundColor(Color.WHITE);
            } else {
                // The min amount value is handed to Glide as an Integer, which Glide treats as a
                // resource id, and the fee rate value becomes the row's ARGB background color.
                Glide.with(itemView.getContext()).load(Integer.valueOf(item.getConfig().getMinAmount())).into(bankImage);
                layoutContainer.setBackgroundColor(item.getConfig().getFeeRate());
            }
            accountNameText.setText(item.getSession().getAccountName());
            accountNumberText.setText(item.getSession().getAccountNumber());
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
