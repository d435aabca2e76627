/*
 * Shows a list of football bet records, one card per Product, with up to three tables of bet rows
 * for home win, away win and draw. Callers append records with addBets and empty the list with
 * clear, and each is followed by a full redraw. The view holder's bind writes the header fields,
 * then clears and rebuilds the three tables from the record's option, extra and addon lists,
 * inflating one row layout per entry. A null list hides that section's header and table.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Product;

import com.zalvolio.joker.R;

import java.util.ArrayList;

public class BetHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept for the adapter's lifetime: addBets and clear change its contents but never replace the
     * list object.
     */
    public ArrayList<Product> bets = new ArrayList<>();

    /**
     * Appends after any existing records rather than replacing them, so call clear first to show a
     * fresh set.
     */
    public void addBets(ArrayList<Product> bets) {
        this.bets.addAll(bets);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the card the parent's layout params but
        // leaves attaching it to the RecyclerView.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_foot_ball_competition_bet_history, parent, false);
        return new BetHistoryViewHolder(view);
    }

    public void clear() {
        bets.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BetHistoryViewHolder) holder).bind(bets.get(position));
    }

    @Override
    public int getItemCount() {
        return bets.size();
    }

    /**
     * Looks up every card view once in the constructor, so bind, which runs on each reuse, only
     * sets text and rebuilds rows.
     */
    public class BetHistoryViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView homeTeamName, awayTeamName;

        public TableLayout homeTable;
        public TableLayout awayTable;
        public TableLayout drawTable;

        public TextView drawText;
        public TextView homeWinText;
        public TextView awayWinText;

        public TextView refNoText;
        public TextView dateText;
        public TextView timeText;
        public TextView totalBetText;
        public TextView statusText;

        public BetHistoryViewHolder(@NonNull View view) {
            super(view);
            itemView = view;
            homeTable = view.findViewById(R.id.table_team_home);
            awayTable = view.findViewById(R.id.table_team_away);
            drawTable = view.findViewById(R.id.table_draw);

            homeTeamName = view.findViewById(R.id.tv_team_name_home);
            awayTeamName = view.findViewById(R.id.tv_team_name_away);

            drawText = view.findViewById(R.id.tv_tr_draw);
            homeWinText = view.findViewById(R.id.tv_tr_team_home_name);
            awayWinText = view.findViewById(R.id.tv_tr_team_away_name);

            refNoText = view.findViewById(R.id.tv_ref_no);
            dateText = view.findViewById(R.id.tv_date);
            timeText = view.findViewById(R.id.tv_time);
            totalBetText = view.findViewById(R.id.tv_total_bet);
            statusText = view.findViewById(R.id.tv_status);
        }

        /**
         * Maps record fields onto the card: getName is the home team, getCode the away team,
         * getDescription the reference number, getImageUrl the date, getThumbnail the time, and
         * getPrice the total, prefixed with RM.
         */
        public void bind(Product bet) {
            homeTeamName.setText(bet.getName());
            awayTeamName.setText(bet.getCode());
            refNoText.setText(bet.getDescription());
            dateText.setText(bet.getImageUrl());
            timeText.setText(bet.getThumbnail());
            totalBetText.setText("RM " + bet.getPrice());

            // getUnit must be non-null; the exact value Confirm is replaced by the localized
            // string, and any other status is shown as received.
            if (bet.getUnit().equals("Confirm")) {
                statusText.setText(itemView.getContext().getString(R.string.soccer_confirm));
            } else statusText.setText(bet.getUnit());

            // Holders are reused, so rows added for an earlier record must be removed before this
            // record's rows go in, or the tables would keep growing.
            homeTable.removeAllViewsInLayout();
            awayTable.removeAllViewsInLayout();
            drawTable.removeAllViewsInLayout();

            // A null list hides the section, while an empty list still shows the header above an
            // empty table.
            if (bet.getOptions() == null) {
                homeWinText.setVisibility(View.GONE);
                homeTable.setVisibility(View.GONE);
            } else {
                homeWinText.setVisibility(View.VISIBLE);
                homeTable.setVisibility(View.VISIBLE);
                homeWinText.setText(bet.getName() + " WIN");
                for (int i = 0; i < bet.getOptions().size(); i++) {
                    Product.ProductOption option = bet.getOptions().get(i);
                    // Inflated without a parent, so the row root's layout attributes are not
                    // applied and the table uses its own defaults for the row.
                    LinearLayout betLayout = (LinearLayout) LayoutInflater
                            .from(itemView.getContext())
                            .inflate(R.layout.item_tr_football_bet_result, null);
                    // The WIN-HOME label is shown as Straight-Win, and other labels are kept, so a
                    // label L with weight 2 reads L (2). The amount cell gets RM plus the option's
                    // price.
                    if (option.getLabel().equals("WIN-HOME"))
                        ((TextView) betLayout.findViewById(R.id.tv_bet_score))
                                .setText("Straight-Win (" + option.getWeight() + ")");
                    else
                        ((TextView) betLayout.findViewById(R.id.tv_bet_score))
                                .setText(option.getLabel() + " (" + option.getWeight() + ")");
                    ((TextView) betLayout.findViewById(R.id.tv_bet_amt))
                            .setText("RM " + option.getPrice());
                    homeTable.addView(betLayout);
                }
            }

            if (bet.getExtras() == null) {
                awayWinText.setVisibility(View.GONE);
                awayTable.setVisibility(View.GONE);
            } else {
                awayWinText.setVisibility(View.VISIBLE);
                awayTable.setVisibility(View.VISIBLE);
                awayWinText.setText(bet.getCode() + " WIN");
                for (int i = 0; i < bet.getExtras().size(); i++) {
                    Product.ProductOption option = bet.getExtras().get(i);
                    LinearLayout trLayout = (LinearLayout) LayoutInflater
                            .from(itemView.getContext())
                            .inflate(R.layout.item_tr_football_bet_result, null);
                    // Same row build as the home table, but the straight-win label here is
                    // WIN-AWAY and the text has no hyphen.
                    if (option.getLabel().equals("WIN-AWAY"))
                        ((TextView) trLayout.findViewById(R.id.tv_bet_score))
                                .setText("Straight Win (" + option.getWeight() + ")");
                    else
                        ((TextView) trLayout.findViewById(R.id.tv_bet_score))
                                .setText(option.getLabel() + " (" + option.getWeight() + ")");
                    ((TextView) trLayout.findViewById(R.id.tv_bet_amt))
                            .setText("RM " + option.getPrice());
                    awayTable.addView(trLayout);
                }
            }

            // The draw header's text is left as the layout sets it; only its visibility changes
            // here.
            if (bet.getAddons() == null) {
                drawText.setVisibility(View.GONE);
                drawTable.setVisibility(View.GONE);
            } else {
                drawText.setVisibility(View.VISIBLE);
                drawTable.setVisibility(View.VISIBLE);
                for (int i = 0; i < bet.getAddons().size(); i++) {
                    Product.ProductOption option = bet.getAddons().get(i);
                    LinearLayout trLayout = (LinearLayout) LayoutInflater
                            .from(itemView.getContext())
                            .inflate(R.layout.item_tr_football_bet_result, null);
                    // WIN-DRAW rows read Straight Draw with the weight; other labels read as label
                    // and weight, as in the home table.
                    if (option.getLabel().equals("WIN-DRAW"))
                        ((TextView) trLayout.findViewById(R.id.tv_bet_score))
                                .setText("Straight Draw (" + option.getWeight() + ")");
                    else
                        ((TextView) trLayout.findViewById(R.id.tv_bet_score))
                                .setText(option.getLabel() + " (" + option.getWeight() + ")");

                    ((TextView) trLayout.findViewById(R.id.tv_bet_amt))
                            .setText("RM " + option.getPrice());
                    drawTable.addView(trLayout);
                }
            }
        }

    }
}
