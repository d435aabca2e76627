/*
 * Lets a member request a cash withdrawal to one of their saved bank accounts. When the view
 * exists, loadBankAccounts builds the account list from the stored profile and preselects a
 * default account, which a tap can change and save to preferences. submit checks the amount and
 * the selection, then opens a password dialog that leads to withdraw. withdraw signs the request,
 * AES-encrypts it as JSON and posts it, and on success stores the returned wallet balance and pops
 * back. selectedBankId and submitting are the state these steps share.
 */
package com.zalvolio.joker.ui.withdraw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.withdrawAddAccount.WithdrawAddAccountFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.WithdrawAccountAdapter;
import app.model.AccountInfo;
import app.model.Member;
import app.model.SessionConfig;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.util.BankList;
import app.util.KeyboardUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFragment extends Fragment {

    public EditText etAmount;
    public TextView tvAddAccount;
    public TextView tvSubmit;
    public RecyclerView rcv;

    /**
     * Zero means no account is chosen, and submit refuses to continue while it is zero. It is set
     * by the default choice in loadBankAccounts or by tapping a list item.
     */
    public int selectedBankId = 0;
    public WithdrawAccountAdapter bankAdapter;
    /**
     * Blocks a second request while one is in flight. withdraw sets it before posting, and it is
     * cleared in onFinish, or in the catch block when the request is never sent.
     */
    public boolean submitting = false;

    public WithdrawFragment() {
        // Required empty public constructor
    }

    public static WithdrawFragment newInstance() {
        WithdrawFragment fragment = new WithdrawFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public Unbinder unbinder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a screen rebuilt under another one (the phone turned) can go without ever having a view
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);

        // The Unbinder is kept so onDestroy can release the bindings. It stays null when
        // onCreateView never ran, which is why onDestroy checks it.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Casts the host to MainActivity2, so this only works while the fragment lives in that
     * activity.
     */
    public void AddAccount() {
        ((MainActivity2) getActivity()).replaceFragment(new WithdrawAddAccountFragment());
    }


    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * loadBankAccounts runs here, after onCreateView, because it uses etAmount and rcv, which need
     * the inflated view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // BankAdapter
        loadBankAccounts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every check runs before returning, so an amount error and the missing-account alert can show
     * together. For example, "5" passes the empty check but fails the minimum of 10, while "" gets
     * the fill-up error instead.
     */
    public void submit() {

        KeyboardUtil.hideKeyboard(getActivity());

        // check input
        boolean isValid = true;

        if (etAmount.getText().toString() == null ||
                etAmount.getText().toString().isEmpty()) {
            isValid = false;
            etAmount.setError(getString(R.string.error_pls_fill_up_amout));
            etAmount.setFocusable(true);
        } else if (AppUtils.parseAmount(etAmount.getText().toString()) < 10) {

            isValid = false;
            etAmount.setError(getString(R.string.min_withdraw_amount));
            etAmount.setFocusable(true);
        }

        // If the saved account id matched none of the member's accounts, this is still zero and
        // the user must tap an account first.
        if (selectedBankId == 0) {
            isValid = false;
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_pls_select_withdraw_acc_bank));
        }

        if (!isValid)
            return;

        showPasswordDialog();
    }

    public final void showPasswordDialog() {

        final AlertDialog dialog;
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_alert_dialog_password, null);
        final EditText etPassword = layout.findViewById(R.id.et_password);

        // Both buttons get null listeners here and real ones after show(), because getButton only
        // returns buttons once the dialog is shown. A listener set this way also keeps a bad
        // password from closing the dialog.
        dialog = new AlertDialog.Builder(getContext())
                .setView(layout)
                .setTitle(getString(R.string.label_password2))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.submit, null)
                .show();

        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String password = etPassword.getText().toString();

                // "" gets the fill-in error and "12345" gets the six-character error. "123456"
                // closes the dialog and passes the text to withdraw.
                if (password.length() == 0) {
                    etPassword.setError(getString(R.string.error_pls_fill_password));

                } else if (password.length() < 6) {
                    etPassword.setError(getString(R.string.error_pls_fill_six_digit_password));

                } else {
                    dialog.dismiss();
                    withdraw(password);
                }
            }
        });
    }

    public final void loadBankAccounts() {
        AppUtils.limitDecimalInput(etAmount);

        // member
        final Member member = new UserPrefs(getContext()).loadProfile();

        String amountStr = AppUtils.formatMoney(member.getWalletCash());
        amountStr = amountStr.replace(".00", "");
        amountStr = amountStr.replaceAll(",", "");

        final AppPrefs prefs = new AppPrefs(getContext());

        bankAdapter = new WithdrawAccountAdapter();
        bankAdapter.setOnItemClickListener(new WithdrawAccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SessionConfig bank) {
                // Saving the tapped account's id lets the next loadBankAccounts preselect the same
                // account.
                selectedBankId = bank.getSession().getAccountId();

                // save last selected bank id to app preference
                prefs.setLastSelectedWithdrawAccountId(selectedBankId);
            }
        });

        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(llm);
        rcv.setAdapter(bankAdapter);

        BankList bankList = new BankList();

        // generate bank list items
        ArrayList<SessionConfig> items = new ArrayList<>();
        // Only the first match becomes the default, because selectedBankId is no longer zero
        // afterwards. With no saved id, the first account is enabled. With saved id 42, only the
        // account whose id is 42 is enabled, wherever it sits in the list.
        for (AccountInfo bank : member.getWithdrawBanks()) {

            SessionConfig item = new SessionConfig();
            item.setSession(bank);
            // The bank details shown for an account come from its account type, looked up in
            // BankList.
            item.setConfig(bankList.findBankById(bank.getAccountType()));

            if (selectedBankId == 0) {

                if (prefs.getLastSelectedWithdrawAccountId() == 0) {
                    item.setEnabled(true);
                    selectedBankId = item.getSession().getAccountId();
                } else if (prefs.getLastSelectedWithdrawAccountId() == item.getSession().getAccountId()) {
                    item.setEnabled(true);
                    selectedBankId = item.getSession().getAccountId();
                }
            }

            items.add(item);
        }
        bankAdapter.setItems(items);

        // At five or more saved accounts, the add-account link is hidden, so no more can be added
        // from here.
        if (member.getWithdrawBanks().size() >= 5)
            tvAddAccount.setVisibility(View.GONE);
    }

    public final void withdraw(String password) {
        final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());

        try {

            // A repeat tap while a request is pending does nothing and never shows the loading
            // dialog.
            if (submitting)
                return;

            submitting = true;

            // BigDecimal.valueOf goes through Double.toString, and toPlainString keeps the result
            // out of exponent form. For example, "10" becomes "10.0" and "12.5" stays "12.5". The
            // same string goes into both the amount field and the hash, so the two always match.
            String amount = BigDecimal.valueOf(Double.parseDouble(etAmount.getText().toString())).toPlainString();

            UserPrefs userPrefs = new UserPrefs(getContext());
            final Member member = userPrefs.loadProfile();

            String url = ApiConfig.baseUrl + "/Wallet/RequestWithdrawByBankAccount";

            loading.show();

            JSONObject data = new JSONObject();
            data.put("bankId", selectedBankId);
            data.put("memberId", member.getId());
            data.put("amount", String.valueOf(amount));
            data.put("password", password);
            // The signed text is memberId, bankId, amount and password joined with no separators,
            // keyed with the member's secret key. For example, member 7, bank 3, amount "10.0" and
            // password "123456" give "7310.0123456".
            data.put("hash", AppUtils.sha256Concat(member.getId() + String.valueOf(selectedBankId) + String.valueOf(amount) + password, member.getSecretKey()));

            // The whole JSON object is encrypted and sent as a Base64 string in a text/plain body,
            // so none of its fields go out in readable form.
            String dataEnc = AesCrypto.encryptToBase64(String.valueOf(data), "CHANGE_ME_ENCRYPTION_KEY");
            AbstractHttpEntity entity = new StringEntity(dataEnc);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds, so this is 90 seconds.
            client.setTimeout(90000);

            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The response can arrive after the fragment is gone, and getString and
                    // getActivity need it attached, so late callbacks are dropped.
                    if (!isAdded()) return;

                    try {
                        String result = new String(response, "UTF-8");
                        JSONObject obj = new JSONObject(result);

                        String responseMsg = obj.optString("ResponseMsg", "");
                        int responseCode = obj.optInt("ResponseCode", 0);

                        // ResponseCode comes from the body and is separate from the HTTP status;
                        // it defaults to 0 when absent. On 200, ResponseData holds the new wallet
                        // balance, which is stored under walletCash before returning to the
                        // previous screen.
                        if (responseCode == 200) {

                            String data1 = obj.optString("ResponseData", "");
                            float amount = Float.parseFloat(data1);

                            userPrefs.putFloat("walletCash", amount);

                            Toast toast = Toast.makeText(getContext(), R.string.request_withdraw_success, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            back();
                        } else {

                            // An empty message, or the literal text "null", falls back to a
                            // generic alert that includes the code, such as code 0 when
                            // ResponseCode is missing.
                            if (!responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {

                        // Bad encoding or malformed JSON in the response ends in the generic error
                        // alert, not a crash.
                        e.printStackTrace();

                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    if (!isAdded()) return;

                    // A 408 status gets the timeout message. Any other failure status is shown in
                    // the alert with its number.
                    if (statusCode == 408)
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    else
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // onFinish follows both onSuccess and onFailure, so the loading dialog and the
                    // submitting flag are reset here just once.
                    loading.dismiss();

                    submitting = false;
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {

            // These errors happen before the post is sent, so onFinish never runs and the dialog
            // and flag must be reset here.
            e.printStackTrace();
            loading.dismiss();
            submitting = false;
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }
}
