/*
 * Shows the payout layout, and through its view binding lets the title back image pop the
 * activity's fragment back stack.
 */
package com.zalvolio.joker.ui.payout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.zalvolio.joker.R;

import app.ui.lobby.LobbyViewModel;

public class PayoutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payout, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LobbyViewModel lobbyViewModel = new ViewModelProvider(this).get(LobbyViewModel.class);
    }

    public void back(){
        // Pops the top entry of the host activity's back stack; the fragment must be attached,
        // because getActivity is dereferenced.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
