/*
 * Shows the details of one football bet, which arrives as a Product. newInstance stores the
 * Product in the fragment arguments, and onCreate reads it back into footballBet. onViewCreated
 * then looks up the views, wires the two navigation buttons and calls populateBetDetails last.
 * Product fields are reused for bet data: description is the reference number, name the home team,
 * code the away team, imageUrl the date, thumbnail the time and unit the status. The options,
 * extras and addons lists fill the home, away and draw tables.
 */
package app.ui.football.betresult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.model.Product;
import app.model.Product.ProductOption;
import app.football.ui.FootballFragment;

import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.footBallCompetitionBetHistory.FootBallCompetitionBetHistoryFragment;

public class FootballBetResultFragment extends Fragment {

    /**
     * Stores the Product under FOOT_BALL_COMPETITION_BET so the bet is restored with the
     * fragment's arguments; this is the only path in this class that supplies footballBet.
     */
    public static FootballBetResultFragment newInstance(Product code) {
        FootballBetResultFragment fragment = new FootballBetResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(FOOT_BALL_COMPETITION_BET, code);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageView titleBackImage;

    public TextView betHistoryButton;

    public TextView confirmTitle;

    public TextView homeTeamName;

    public TextView awayTeamName;

    public TextView referenceNo;

    public TextView homeResultTitle;

    public TextView awayResultTitle;

    public TextView drawResultTitle;

    public TextView betDate;

    public TextView betTime;

    public TextView betStatus;

    public TextView totalBet;

    public TableLayout drawTable;

    public TableLayout homeTable;

    public TableLayout awayTable;

    /**
     * Shared key between newInstance and onCreate; both must use the same string or the bet is
     * never read back.
     */
    static final String FOOT_BALL_COMPETITION_BET = "footBallCompetitionBet";

    /**
     * Stays null when the fragment is created without arguments; populateBetDetails reads it
     * without a null check, so it must be set before onViewCreated runs.
     */
    public Product footballBet;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            footballBet = getArguments().getParcelable(FOOT_BALL_COMPETITION_BET);
        }
    }

    public void populateBetDetails() {
        referenceNo.setText(footballBet.getDescription());
        homeTeamName.setText(footballBet.getName());
        awayTeamName.setText(footballBet.getCode());
        betDate.setText(footballBet.getImageUrl());
        betTime.setText(footballBet.getThumbnail());
        // Plain string concatenation, so a price of 50 shows as "RM 50".
        totalBet.setText("RM " + footballBet.getPrice());

        // Exact, case-sensitive match: only "Confirm" is replaced by the localized string, and any
        // other unit text is shown as it is.
        if (footballBet.getUnit().equals("Confirm")) {
            betStatus.setText(getString(R.string.soccer_confirm));
        } else {
            betStatus.setText(footballBet.getUnit());
        }

        // A null list hides the title and the table, while an empty list leaves both visible with
        // no rows.
        if (footballBet.getOptions() == null) {
            homeResultTitle.setVisibility(View.GONE);
            homeTable.setVisibility(View.GONE);
        } else {
            homeResultTitle.setText(footballBet.getName() + " WIN");
            for (int i = 0; i < footballBet.getOptions().size(); i++) {
                ProductOption pdo = footballBet.getOptions().get(i);
                // Inflating with a null parent means the root layout_* attributes of the row XML
                // are not applied before addView.
                LinearLayout trView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_tr_football_bet_result, null);
                // The label "WIN-HOME" is shown as "Straight-Win (w)"; any other label is shown as
                // "label (w)", so label "2-1" with weight 3.5 gives "2-1 (3.5)".
                if (pdo.getLabel().equals("WIN-HOME")) {
                    ((TextView) trView.findViewById(R.id.tv_bet_score)).setText("Straight-Win (" + pdo.getWeight() + ")");
                }  else {
                    ((TextView) trView.findViewById(R.id.tv_bet_score)).setText(pdo.getLabel() +" (" + pdo.getWeight() + ")");
                }
                ((TextView) trView.findViewById(R.id.tv_bet_amt)).setText("RM " + pdo.getPrice());
                // Rows are only appended, and nothing clears the table before the loop.
                homeTable.addView(trView);
            }
        }

        if (footballBet.getExtras() == null) {
            awayResultTitle.setVisibility(View.GONE);
            awayTable.setVisibility(View.GONE);
        } else {
            // The away title is built from the Product code, which holds the away team name.
            awayResultTitle.setText(footballBet.getCode() + " WIN");
            for (int i = 0; i < footballBet.getExtras().size(); i++) {
                // Each element is cast to ProductOption, so an element of any other type throws
                // ClassCastException here.
                ProductOption pdo = (ProductOption) footballBet.getExtras().get(i);
                LinearLayout trView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_tr_football_bet_result, null);
                // The label "WIN-AWAY" becomes "Straight Win (w)", written without the hyphen that
                // the home table uses.
                if (pdo.getLabel().equals("WIN-AWAY")) {
                    ((TextView) trView.findViewById(R.id.tv_bet_score)).setText("Straight Win (" + pdo.getWeight() + ")");
                } else {
                    ((TextView) trView.findViewById(R.id.tv_bet_score)).setText(pdo.getLabel() + " (" + pdo.getWeight() + ")");
                }
                ((TextView) trView.findViewById(R.id.tv_bet_amt)).setText("RM " + pdo.getPrice());
                awayTable.addView(trView);
            }
        }

        // Unlike the home and away sections, the draw title's text is never set here; it keeps
        // whatever the layout gives it.
        if (footballBet.getAddons() == null) {
            drawResultTitle.setVisibility(View.GONE);
            drawTable.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < footballBet.getAddons().size(); i++) {
                ProductOption pdo = footballBet.getAddons().get(i);
                LinearLayout trView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_tr_football_bet_result, null);
                // The label "WIN-DRAW" becomes "Straight Draw (w)"; other labels follow the "label
                // (w)" pattern.
                if (pdo.getLabel().equals("WIN-DRAW")) {
                    ((TextView) trView.findViewById(R.id.tv_bet_score)).setText("Straight Draw (" + pdo.getWeight() + ")");
                } else {
                    ((TextView) trView.findViewById(R.id.tv_bet_score)).setText(pdo.getLabel() + " (" + pdo.getWeight() + ")");
                }
                ((TextView) trView.findViewById(R.id.tv_bet_amt)).setText("RM " + pdo.getPrice());
                drawTable.addView(trView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_foot_ball_competition_bet_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup must finish before populateBetDetails, which writes to these fields.
        titleBackImage = view.findViewById(R.id.img_title_back);
        betHistoryButton = view.findViewById(R.id.tv_btn_bet_history);
        confirmTitle = view.findViewById(R.id.tv_confirm_title);
        // Forces the confirm title visible, whatever visibility the layout gives it.
        confirmTitle.setVisibility(View.VISIBLE);
        homeTeamName = view.findViewById(R.id.tv_team_name_home);
        awayTeamName = view.findViewById(R.id.tv_team_name_away);
        referenceNo = view.findViewById(R.id.tv_ref_no);
        betDate = view.findViewById(R.id.tv_date);
        betTime = view.findViewById(R.id.tv_time);
        betStatus = view.findViewById(R.id.tv_status);
        totalBet = view.findViewById(R.id.tv_total_bet);
        homeResultTitle = view.findViewById(R.id.tv_tr_team_home_name);
        awayResultTitle = view.findViewById(R.id.tv_tr_team_away_name);
        drawResultTitle = view.findViewById(R.id.tv_tr_draw);
        homeTable = view.findViewById(R.id.table_team_home);
        awayTable = view.findViewById(R.id.table_team_away);
        drawTable = view.findViewById(R.id.table_draw);

        // Replaces whatever is in nav_host_fragment with a new history fragment; commit is called
        // without addToBackStack.
        betHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.nav_host_fragment, new FootBallCompetitionBetHistoryFragment());
                fragmentTransaction.commit();
            }
        });
        // The back image does not pop the stack; it replaces this fragment with a new
        // FootballFragment.
        titleBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.nav_host_fragment, new FootballFragment());
                fragmentTransaction.commit();
            }
        });
        // Called last so that every view field is bound and footballBet has been set by onCreate.
        populateBetDetails();
    }
}
