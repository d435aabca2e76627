/*
 * Shows the signed-in member's rank name and lets the user leave the screen. onCreateView loads
 * the stored profile, inflates the layout, binds the back click and looks up the rank TextView
 * before filling it. updateRankText reads both profile and rankText, so both fields must be set
 * before it runs.
 */
package com.zalvolio.joker.ui.startable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.model.Member;
import app.session.UserPrefs;

import com.zalvolio.joker.R;

public class StartTableFragment extends Fragment {
    public Member profile;
    public TextView rankText;

    public static StartTableFragment newInstance() {
        return new StartTableFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from stored preferences each time the view is created, so the rank shown is the
        // last saved one.
        profile = new UserPrefs(getActivity()).loadProfile();
        View view = inflater.inflate(R.layout.fragment_star_table, container, false);
        // Looks up the generated binding class, which wires the title back image to back().
        ButterKnife.bind(this, view);

        rankText = view.findViewById(R.id.tv_rank);
        updateRankText();

        return view;
    }

    /**
     * Removes the top entry of the host activity's fragment back stack; nothing happens if the
     * stack is empty.
     */
    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    // Shows the display name of the member's rank level
    public void updateRankText() {
        String rankTypeText = "";

        // Rank codes 0 to 9 map to display names in order; for example, 4 gives rank_silver. Any
        // other code matches no case and leaves the text empty.
        switch (profile.getRankType()) {
            case 0:
                rankTypeText = getString(R.string.rank_bronze);
                break;
            case 1:
                rankTypeText = getString(R.string.rank_star);
                break;
            case 2:
                rankTypeText = getString(R.string.rank_senior_star);
                break;
            case 3:
                rankTypeText = getString(R.string.rank_premier);
                break;
            case 4:
                rankTypeText = getString(R.string.rank_silver);
                break;
            case 5:
                rankTypeText = getString(R.string.rank_gold);
                break;
            case 6:
                rankTypeText = getString(R.string.rank_platinum);
                break;
            case 7:
                rankTypeText = getString(R.string.rank_diamond);
                break;
            case 8:
                rankTypeText = getString(R.string.rank_crown_diamond);
                break;
            case 9:
                rankTypeText = getString(R.string.rank_royal_vip_diamond);
                break;
        }

        rankText.setText(rankTypeText);
    }
}
