/*
 * Lets the signed-in member register a new withdrawal bank account. initData reads the stored
 * profile and the bank catalog, then fills the spinner with the banks the member has not yet
 * registered. The spinner listener keeps selectedBankId in step with the choice. submit validates
 * the form and hands off to submitAddAccount, which signs the fields, encrypts the JSON and posts
 * it. On response code 200 the new account is appended to the saved profile and the fragment pops
 * itself off the back stack.
 */
package com.zalvolio.joker.ui.withdrawAddAccount;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.AccountInfo;
import app.model.Member;
import app.model.PaymentMethod;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.BankList;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAddAccountFragment extends Fragment {
    /**
     * Set by onCreateView and released by onDestroyView; the view fields below are only usable
     * between those two calls.
     */
    public Unbinder unbinder;
    public Spinner spnBank;
    public EditText etAccNumber;
    public EditText etBeneficialName;
    public TextView tvSubmit;

    public List<PaymentMethod> bankList;
    public BankList bankCatalog;
    public Member userInfo;
    /**
     * True from the start of submitAddAccount until the response handler's onFinish; while it is
     * set, further submissions return immediately.
     */
    public boolean submitting = false;
    /**
     * Method id of the current spinner row; 0 is the placeholder row, which submit rejects as "no
     * bank selected".
     */
    public int selectedBankId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_withdraw_add_account, container, false);
        // Binding fills spnBank, the edit texts and the click listeners, which initData in
        // onViewCreated depends on.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references and click listeners held for the destroyed view; a second
        // unbind on the same binding throws.
        unbinder.unbind();
    }

    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void clickBankLL() {
        // Lets a tap on the surrounding row open the spinner's dropdown.
        spnBank.performClick();
    }

    public void submit() {
        String accNumber = etAccNumber.getText().toString();
        String beneficialName = etBeneficialName.getText().toString();

        // Every check runs before returning, so all invalid fields show their errors at once
        // instead of only the first one.
        boolean isError = false;
        if (selectedBankId == 0) {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_pls_select_bank));
            isError = true;
        }

        if (accNumber.trim().isEmpty()) {
            etAccNumber.setError(getString(R.string.error_pls_fill_up_bank_acc_number));
            isError = true;
        }

        // An empty field fails both this and the previous check, and this later setError replaces
        // the earlier message. Length counts the untrimmed text, so "1234567" (7 characters) fails
        // while "12345678" passes.
        if (accNumber.length() < 8) {
            etAccNumber.setError(getString(R.string.min_withdraw_acc_length));
            isError = true;
        }

        if (beneficialName.trim().isEmpty()) {
            etBeneficialName.setError(getString(R.string.error_pls_fill_up_beneficial_name));
            isError = true;
        }

        if (isError) return;

        submitAddAccount(userInfo.getId(), selectedBankId, accNumber, beneficialName);
    }

    public final void initData() {
        // The loaded profile is kept in userInfo and reused by the spinner filter, the request
        // body and the response handler.
        userInfo = new UserPrefs(getContext()).loadProfile();
        bankCatalog = new BankList();
        bankList = bankCatalog.getBanks();

        populateBankSpinner();
        etBeneficialName.setText(userInfo.getName());
    }

    public final void populateBankSpinner() {
        //banklist
        ArrayList<PaymentMethod> items = new ArrayList<>();
        // Placeholder at index 0 with id 0, so until the user picks a real bank, submit reports
        // that no bank is selected.
        PaymentMethod bank = new PaymentMethod();
        bank.setMethodId(0);
        bank.setMethodName("--------");
        items.add(bank);

        ArrayList<String> sources = new ArrayList<>();
        List<AccountInfo> withdrawBanks = userInfo.getWithdrawBanks();
        List<Integer> ids = new ArrayList<>();
        // Account types of already saved withdraw accounts are matched against catalog method ids
        // to hide registered banks. Example: saved types [3] and catalog ids [1, 3, 5] give items
        // placeholder, 1, 5.
        for (AccountInfo bankInfo : withdrawBanks)
            ids.add(bankInfo.getAccountType());
        for (PaymentMethod data : bankList) {
            if (ids.contains(data.getMethodId())) continue;
            items.add(data);
        }
        // Names are added in the same order as items, so a spinner position indexes items directly
        // in the listener below.
        for (PaymentMethod item : items)
            sources.add(item.getMethodName());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spn_layout_dropdown_bar_item, sources);
        adapter.setDropDownViewResource(R.layout.spn_layout_dropdown_bar);
        spnBank.setAdapter(adapter);
        spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBankId = items.get(position).getMethodId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    public final void submitAddAccount(int memberId, final int bankId, String accNumber, final String accName) {
        try {
            if (submitting) return;
            submitting = true;

            final ProgressDialog pDialog = AppUtils.createLoadingDialog(getActivity());
            pDialog.show();
            String url = ApiConfig.baseUrl + "/Wallet/AddWithdrawAccount";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bankId", bankId);
            jsonObject.put("memberId", userInfo.getId());
            jsonObject.put("bankAccName", accName);
            jsonObject.put("bankAccNumber", accNumber);
            String memberIdText = String.valueOf(memberId);
            String bankIdText = String.valueOf(bankId);
            // The hash covers memberId, bankId, name and number concatenated in that order and
            // keyed with the member's secret key. For example, member 12, bank 5, "Ann",
            // "12345678" gives "125Ann12345678". When called from submit, memberId equals
            // userInfo.getId(), which is the value placed in the JSON.
            String token = AppUtils.sha256Concat(memberIdText + bankIdText + accName + accNumber, userInfo.getSecretKey());
            jsonObject.put("hash", token);

            // The whole JSON, hash included, is serialized and encrypted to Base64, and that text
            // is sent as a text/plain body.
            String encryptParams = AesCrypto.encryptToBase64(String.valueOf(jsonObject), "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity param = new StringEntity(encryptParams);
            param.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 90 seconds, given in milliseconds.
            client.setTimeout(1000 * 90);
            client.post(getContext(), url, param, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response may arrive after the fragment has been detached, when getString
                    // and getContext no longer work; the handler then does nothing beyond
                    // onFinish.
                    if (!isAdded()) return;
                    try {
                        String content = new String(responseBody, "UTF-8");
                        JSONObject jsonObj = new JSONObject(content);
                        String responseMsg = jsonObj.optString("ResponseMsg", "");
                        // A missing ResponseCode defaults to 0 and so takes the error branch.
                        int responseCode = jsonObj.optInt("ResponseCode", 0);
                        if (responseCode == 200) {
                            JSONObject resData = jsonObj.optJSONObject("ResponseData");
                            AccountInfo account = new AccountInfo();
                            account.setAccountId(resData.optInt("Id"));
                            account.setAccountType(resData.optInt("BankId"));
                            account.setAccountName(resData.optString("AccountName"));
                            account.setAccountNumber(resData.optString("AccountNumber"));
                            UserPrefs userPrefs = new UserPrefs(getContext());
                            // The latest list is reread from preferences and the new account
                            // appended. It is then stored in the in-memory userInfo and saved, so
                            // the two agree.
                            List<AccountInfo> banks = userPrefs.loadProfile().getWithdrawBanks();
                            banks.add(account);
                            userInfo.setWithdrawBanks(banks);
                            userPrefs.saveProfile(userInfo);

                            Toast toast = Toast.makeText(getContext(), R.string.success_add_account, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            back();
                        } else {
                            // An empty message or the text "null" falls back to a generic alert
                            // with the code. For example, code 500 shows the error string, "500:
                            // ", then the alert_error text.
                            if (responseMsg.isEmpty() || responseMsg.equals("null")) {
                                String alertMsg = getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error);
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), alertMsg);
                            } else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // HTTP 408 gets the dedicated timeout message; any other status shows the code
                    // followed by the generic error text.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        String alertMsg = getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error);
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), alertMsg);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the dialog closes and the
                    // submitting flag resets whichever way the request ends.
                    pDialog.dismiss();
                    submitting = false;
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }
}
