/*
 * Shows the member's wallet balance on a screen with four action tiles, and refreshes that balance
 * from the server. loadMember posts an encrypted request and stores the returned profile through
 * UserPrefs. updateCredit reads the stored profile back and draws the balance label. The two meet
 * only through that stored profile: the server response, onResume and the wallet broadcast each
 * redraw from it. The loading flag stops a second request from starting while one is in flight.
 * Tile clicks record a label and ask the host activity to swap in the matching fragment.
 */
package com.zalvolio.joker.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.receiver.WalletBroadcastReceiver;
import com.zalvolio.joker.ui.topupMethod.TopUpMethodFragment;
import com.zalvolio.joker.ui.transactionHistory.TransactionHistoryFragment;
import com.zalvolio.joker.ui.transfer.TransferFragment;
import com.zalvolio.joker.ui.withdraw.WithdrawFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Member;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {


    public LinearLayout llTopUp;
    public LinearLayout llWithdraw;
    public LinearLayout llTransfer;
    public LinearLayout llTransactionHistory;
    public TextView tvWalletCredit;
    public RelativeLayout llWallet;
    public Unbinder unbinder;

    /**
     * This receiver does not fetch anything; it only redraws the label from the profile already
     * stored.
     */
    public WalletBroadcastReceiver walletReceiver = new WalletBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            updateCredit();
        }
    };
    /**
     * Set just before a request is sent and cleared in onFinish, so taps and lifecycle calls
     * during a request start no second request.
     */
    public boolean loading = false;

    public WalletFragment() {
        // Required empty public constructor
    }

    public static WalletFragment newInstance() {
        WalletFragment fragment = new WalletFragment();
        // Arguments are an empty Bundle; the fragment reads nothing from them.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        // The binding handle is kept so onDestroy can release the view fields and click listeners.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver's lifetime matches the view's, since onDestroyView unregisters it, so
        // broadcasts are handled only while the view exists.
        getContext().registerReceiver(walletReceiver, new IntentFilter("receiver.wallet.update"));

        new UserPrefs(getContext()).loadProfile();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(walletReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before any view exists, so the response may land while tvWalletCredit
        // is still null.
        loadMember();



    }

    @Override
    public void onResume() {
        super.onResume();

        // This shows the stored balance at once, which may be old until a loadMember response
        // replaces it.
        updateCredit();
    }

    public void clickWallet() {
        // Tapping the wallet card refetches, but the tap is ignored while an earlier request is
        // still running.
        loadMember();
    }


    /**
     * The four tiles share this handler and are told apart by view id; any other id does nothing.
     * The cast needs the host to be MainActivity2.
     */
    public void nextPage(View v) {

        switch (v.getId()) {
            case R.id.ll_top_up:
                AppUtils.saveUserCache(getContext(), "TopUp");
                ((MainActivity2) getActivity()).replaceFragment(TopUpMethodFragment.newInstance());
                break;
            case R.id.ll_withdraw:
                AppUtils.saveUserCache(getContext(), "Withdraw");
                ((MainActivity2) getActivity()).replaceFragment(WithdrawFragment.newInstance());
                break;
            case R.id.ll_transfer:
                AppUtils.saveUserCache(getContext(), "Transfer");
                ((MainActivity2) getActivity()).replaceFragment(TransferFragment.newInstance());
                break;
            case R.id.ll_transaction_history:
                AppUtils.saveUserCache(getContext(), "Wallet History");
                ((MainActivity2) getActivity()).replaceFragment(TransactionHistoryFragment.newInstance());
                break;
        }
    }


    public void loadMember() {

        try {

            if (loading)
                return;

            loading = true;

            Member member = new UserPrefs(getContext()).loadProfile();
            int memberId = new UserPrefs(getContext()).loadProfile().getId();

            String url = ApiConfig.baseUrl + "/Member/Get";

            JSONObject data = new JSONObject();
            data.put("memberId", memberId);
            // The digest of the id and the member's secret key goes into the payload in place of
            // the key.
            data.put("hash", AppUtils.sha256Concat(String.valueOf(memberId), member.getSecretKey()));

            // The whole JSON is serialized, encrypted to Base64 with this fixed key string, and
            // sent as the plain-text body.
            String dataEnc = AesCrypto.encryptToBase64(String.valueOf(data), "CHANGE_ME_ENCRYPTION_KEY");
            AbstractHttpEntity entity = new StringEntity(dataEnc);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 90000 ms, which is 90 seconds.
            client.setTimeout(90000);

            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {
                        String result = new String(response, "UTF-8");

                        JSONObject obj = new JSONObject(result);

                        // Success is judged by ResponseCode in the JSON body, not the HTTP status;
                        // when the field is absent it counts as 0 and nothing is saved.
                        int responseCode = obj.optInt("ResponseCode", 0);
                        obj.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject data = obj.optJSONObject("ResponseData");

                            // The fragment can be detached before the reply arrives; getContext()
                            // is then null and the result is dropped.
                            if (getContext() != null) {
                                // ResponseData replaces the whole stored profile, and the label is
                                // then redrawn from it.
                                new UserPrefs(getContext()).saveProfile(new Member(data));
                                updateCredit();
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // This runs after onSuccess or onFailure, so the guard reopens once the
                    // request completes either way.
                    loading = false;
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {

            e.printStackTrace();
            // A crypto or JSON error while building the request means nothing is sent; the user
            // sees a security alert instead.
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public void updateCredit() {

        float amount = new UserPrefs(getContext()).loadProfile().getWalletCash();

        String amountStr = "RM " + AppUtils.formatMoney(amount);
        // Every ".00" is removed. If formatMoney gives "1,250.00", the label reads "RM 1,250",
        // while "12.50" stays "RM 12.50".
        amountStr = amountStr.replace(".00", "");

        // The field is null before binding and after unbind, which is when a broadcast or response
        // may arrive.
        if (tvWalletCredit != null)
            tvWalletCredit.setText(amountStr);
    }


}
