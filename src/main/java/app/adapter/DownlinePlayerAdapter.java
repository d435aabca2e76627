/*
 * Lists downline players from ContactInfo2 items, showing name, count, turnover and commission. A
 * tapped row is reported to an optional OnPlayerClickListener. Players are appended with
 * addPlayers and removed with clear, and each is followed by a full redraw.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ContactInfo2;
import app.util.AppUtils;

import com.zalvolio.joker.R;

import java.util.ArrayList;

public class DownlinePlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPlayerClickListener {
        void onPlayerClick(ContactInfo2 player);
    }

    /**
     * Optional; it must be set before rows are bound for their taps to be handled.
     */
    public OnPlayerClickListener listener;
    public ArrayList<ContactInfo2> players = new ArrayList<>();

    public void setListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downline_player, parent, false);
        return new PlayerViewHolder(view);
    }

    public void clear() {
        players.size();
        players.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing players, so call clear first to replace them.
     */
    public void addPlayers(ArrayList<ContactInfo2> players) {
        this.players.addAll(players);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PlayerViewHolder) holder).bind(players.get(position));
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView memberCodeText;
        public TextView numberCountText;
        public TextView turnoverText;
        public TextView commissionText;

        public PlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            memberCodeText = itemView.findViewById(R.id.tvMemberCode);
            numberCountText = itemView.findViewById(R.id.tvNumberCount);
            turnoverText = itemView.findViewById(R.id.tvTurnover);
            commissionText = itemView.findViewById(R.id.tvCommission);
            this.itemView = itemView;
        }

        /**
         * getName is shown as the member code and getAddress as the number count.
         */
        public void bind(ContactInfo2 player) {
            memberCodeText.setText(player.getName());
            numberCountText.setText(player.getAddress());
            // getPhone and getEmail hold the turnover and commission as numeric strings;
            // Float.parseFloat throws on null or non-numeric text, while 1250.5 parses and is
            // passed to formatMoney.
            turnoverText.setText(AppUtils.formatMoney(Float.parseFloat(player.getPhone())));
            commissionText.setText(AppUtils.formatMoney(Float.parseFloat(player.getEmail())));
            // The click handler closes over this bind's player, so each bind refreshes it.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPlayerClick(player);
                    }
                });
            }
        }
    }
}
