/*
 * Shows the member's wallet balance and a swipeable pager of deposit bank cards, then checks an
 * entered amount and opens a payment web screen for the chosen bank. onViewCreated loads the saved
 * profile, keeps only the usable banks, and routes each card's pay click to submitPayment.
 * submitPayment validates the amount and the bank before startSurePay launches the payment screen
 * with request code 2, and onActivityResult reads the returned status under that same code. The vp
 * and tvCredit fields are filled by the generated binding in onCreateView, so they can only be
 * used after that call.
 */
package com.zalvolio.joker.ui.fastPayment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.WvSurePayActivity;
import com.zalvolio.joker.view.WrapContentViewPager;

import app.adapter.BankCardPagerAdapter;
import app.model.BankInfo;
import app.model.ConfigPair;
import app.model.Member;
import app.session.UserPrefs;
import app.util.AppUtils;
import app.util.BankList;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class FastPaymentFragment extends Fragment {

    public WrapContentViewPager vp;
    public TextView tvCredit;
    /**
     * Loaded in onViewCreated before the adapter is attached, so it is set by the time a pay click
     * reaches submitPayment and its id is read.
     */
    public Member userInfo;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fast_payment, container, false);
        // Assigns vp, tvCredit and the back-button handler; onViewCreated depends on these fields
        // being set here.
        ButterKnife.bind(this, v);
        return v;
    }

    public void back() {
        ((MainActivity2) getActivity()).popBackStack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfo = new UserPrefs(getContext()).loadProfile();
        // Every ".00" in the formatted balance is removed, so whole amounts show without decimals
        // while fractional amounts keep their digits.
        String formatMoney = AppUtils.formatMoney(userInfo.getWalletCash()).replace(".00", "");
        tvCredit.setText(formatMoney);

        List<BankInfo> bankInfos = userInfo.getDepositSurePayBanks();
        List<ConfigPair> pairs = new ArrayList<>();
        BankList bankList = new BankList();
        for (int i = 0; i < bankInfos.size(); i++) {
            ConfigPair pair = new ConfigPair();
            pair.info = bankInfos.get(i);
            pair.config = bankList.findBankById(bankInfos.get(i).getImageResId());
            // A bank is kept if its image id matches a known bank config or it has a non-empty
            // URL; a bank with neither is left out of the pager.
            if (pair.config != null || !pair.info.bankUrl.equals("")) {
                pairs.add(pair);
            }
        }
        if (pairs.size() <= 0) { // If no SurePay banks
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_bank_integration));
            ((MainActivity2) getActivity()).popBackStack();
        }

        BankCardPagerAdapter adapter = new BankCardPagerAdapter(getContext(), pairs);
        adapter.setListener(new BankCardPagerAdapter.OnPayClickListener() {
            @Override
            public void onPayClick(EditText etAmount, ConfigPair pair) {
                submitPayment(etAmount, pair.info);
            }
        });

        //Get the size of the screen in dp
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenHeight = Math.round(dm.heightPixels / dm.density);
        int screenWidth = Math.round(dm.widthPixels / dm.density);

        // 320 dp is taken as the card width; the remaining screen width becomes side padding so
        // that one card sits centred. For example, a 360 dp wide screen at density 2 gives 40 dp,
        // which is 80 px, so each side gets 40 px.
        int px = 320;

        //Actual space to be handled in pixels
        final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                screenWidth - px, getResources().getDisplayMetrics());

        vp.setAdapter(adapter);
        vp.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        vp.setPadding(space / 2, 0, space / 2, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 is the request code that startSurePay uses; results for any other code are ignored.
        if (requestCode == 2) {
            if (data != null) {
                String status = data.getStringExtra("status");

                // Success shows a toast and closes this screen by popping the back stack. Failure
                // only shows a toast and keeps the form open. Any other status does nothing.
                if (status.equals("success")) {
                    Toast toast = Toast.makeText(getActivity(), R.string.surepay_deposit_success, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (status.equals("fail")) {
                    Toast toast = Toast.makeText(getActivity(),  R.string.surepay_deposit_fail, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        }
    }

    public void submitPayment(EditText etAmount, BankInfo info) {
        KeyboardUtil.hideKeyboard(getActivity());

        boolean cancel = false;
        float amount = 0;

        if (etAmount.getText().toString() == null ||
                etAmount.getText().toString().isEmpty()) {
            etAmount.setError(getString(R.string.error_pls_fill_up_amout));
            etAmount.setFocusable(true);
            cancel = true;
        } else {
            // Input that is not a number is rejected like an empty amount.
            try {
                amount = Float.parseFloat(etAmount.getText().toString());
            } catch (NumberFormatException e) {
                etAmount.setError(getString(R.string.error_pls_fill_up_amout));
                etAmount.setFocusable(true);
                cancel = true;
            }
            // Amounts below 50 are refused, so 49.5 fails and 50 passes. The cancel check stops
            // this alert from appearing after a parse error has already set a field error.
            if (!cancel && amount < 50) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.min_fast_payment));
                etAmount.setFocusable(true);
                cancel = true;
            }
        }

        // This check runs even after an amount error, so both messages can be shown together.
        if (info == null) {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_pls_select_bank));
            cancel = true;
        }


        if (cancel) {
            // Invalid input; stay on the form.

        } else {
            // Reached only when every check has passed, using the amount parsed above.
            startSurePay(userInfo.getId(), amount, info);

        }
    }

    /**
     * Sends the member id, the amount as a float, and the bank's name resource id and code.
     * Request code 2 routes the result back to onActivityResult.
     */
    public final void startSurePay(int memberId, float amount, BankInfo bankInfo) {
        Intent intent = new Intent(getActivity(), WvSurePayActivity.class);
        intent.putExtra("memberId", memberId);
        intent.putExtra("amount", amount);
        intent.putExtra("bankId", bankInfo.getNameResId());
        intent.putExtra("bankCode", bankInfo.getBankCode());
        startActivityForResult(intent, 2);
    }
}
