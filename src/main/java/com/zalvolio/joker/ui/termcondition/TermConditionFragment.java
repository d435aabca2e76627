/*
 * Shows a static terms and conditions layout with no data of its own. The binding class wires the
 * title back image to back, which pops the host activity's fragment back stack to return to the
 * previous screen.
 */
package com.zalvolio.joker.ui.termcondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.zalvolio.joker.R;

public class TermConditionFragment extends Fragment {

    public static TermConditionFragment newInstance() {
        return new TermConditionFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_term_condition, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
