/*
 * Collects the withdrawal bank details for a new member, checks them, and sends them with the
 * earlier registration data in one signed, encoded request to /Member/Register. onCreate reads the
 * earlier data from the intent and builds the bank spinner; the submit button runs submit, which
 * validates and then calls submitRegister. The submitting flag blocks a second request until
 * loopj's onFinish clears it, and a successful reply saves the member through UserPrefs and opens
 * MainActivity2 as a fresh task.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.BaseActivity;
import app.model.Member;
import app.model.PaymentMethod;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.BankList;
import app.util.KeyboardUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last registration step: the new member picks the bank for withdrawals and enters the account
 * name and number; with the phone, password, email and referral code from RegisterActivity it is
 * sent to /Member/Register. The returned member is stored and the main screen opens.
 */
public class AddWithdrawBankAccountActivity extends BaseActivity {

    /**
     * Taken from the registration screen's intent extras; any extra that was not sent is null.
     */
    public String phone, password, email, referralCode;

    public Spinner spnBank;
    public EditText etAccNumber;
    public EditText etBeneficialName;

    /**
     * Spinner backing list: index 0 is the placeholder with id 0, followed by BankList's banks, so
     * a spinner position indexes straight into this list.
     */
    public ArrayList<PaymentMethod> items = new ArrayList<>();
    /**
     * Method id of the chosen bank; 0 means the placeholder is still chosen, which submit rejects.
     */
    public int selectedBankId;
    /**
     * Set just before the request is sent and cleared in onFinish, so taps while a request is
     * running are ignored.
     */
    public boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_withdraw_bank_account);

        spnBank = findViewById(R.id.spn_bank);
        etAccNumber = findViewById(R.id.et_acc_number);
        etBeneficialName = findViewById(R.id.et_beneficial_name);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        email = intent.getStringExtra("email");
        referralCode = intent.getStringExtra("referralCode");

        populateBankSpinner();

        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Appends to items instead of replacing it; onCreate calls it once, and the label list is
     * built from items in the same order, so adapter positions and items indexes match.
     */
    public final void populateBankSpinner() {
        PaymentMethod placeholder = new PaymentMethod();
        placeholder.setMethodId(0);
        placeholder.setMethodName("--------");
        items.add(placeholder);
        items.addAll(new BankList().getBanks());

        ArrayList<String> sources = new ArrayList<>();
        for (PaymentMethod item : items)
            sources.add(item.getMethodName());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sources);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBank.setAdapter(adapter);
        spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBankId = items.get(position).getMethodId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Runs every check before returning, so all problems show at once: a missing bank as an alert,
     * field problems as inline errors.
     */
    public void submit() {
        KeyboardUtil.hideKeyboard(this);
        String accNumber = etAccNumber.getText().toString();
        String beneficialName = etBeneficialName.getText().toString();

        boolean isError = false;
        if (selectedBankId == 0) {
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.error_pls_select_bank));
            isError = true;
        }
        if (accNumber.trim().isEmpty()) {
            etAccNumber.setError(getString(R.string.error_pls_fill_up_bank_acc_number));
            isError = true;
        } else if (accNumber.length() < 8) {
            etAccNumber.setError(getString(R.string.min_withdraw_acc_length));
            isError = true;
        }
        if (beneficialName.trim().isEmpty()) {
            etBeneficialName.setError(getString(R.string.error_pls_fill_up_beneficial_name));
            isError = true;
        }
        if (isError) return;

        submitRegister(selectedBankId, accNumber, beneficialName);
    }

    /**
     * Builds the JSON request, signs it, encodes it and posts it. Each checked exception from
     * building or encrypting is caught at the end and reported as a security error.
     */
    public final void submitRegister(int bankId, String accNumber, String accName) {
        try {
            if (submitting) return;

            String url = ApiConfig.baseUrl + "/Member/Register";

            JSONObject json = new JSONObject();
            json.put("platform", 1);
            // org.json drops a key whose value is null, so a missing email or referral code leaves
            // that key out of the request.
            json.put("phone", phone);
            json.put("password", password);
            json.put("email", email);
            json.put("referralCode", referralCode);
            json.put("bankId", bankId);
            json.put("bankAccName", accName);
            json.put("bankAccNumber", accNumber);
            json.put("token", new AppPrefs(this).getFirebaseToken());
            json.put("appVersionName", AppUtils.getAppVersion(this));
            json.put("applicationId", "com.zalvolio.joker");
            // The hash input is a plain concatenation with no separators: phone "0123", password
            // "pw", bank 5, name "Ali" and number "12345678" give "0123pw5Ali12345678". A null
            // phone or password enters as the text "null".
            String hash = AppUtils.sha256Concat(phone + password + bankId + accName + accNumber, "YOUR_HASH_SECRET");
            json.put("hash", hash);

            // The whole JSON text goes through AesCrypto.encryptToBase64, and the result is sent
            // as a text/plain body.
            String encrypted = AesCrypto.encryptToBase64(String.valueOf(json), "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            // Set only after every step that can throw has passed, so a failure above leaves the
            // flag false and the member can try again.
            submitting = true;
            final ProgressDialog pDialog = AppUtils.createLoadingDialog(this);
            pDialog.show();

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(this, url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObj = new JSONObject(new String(responseBody, "UTF-8"));
                        String responseMsg = jsonObj.optString("ResponseMsg", "");
                        int responseCode = jsonObj.optInt("ResponseCode", 0);
                        if (responseCode == 200) {
                            JSONObject resData = jsonObj.optJSONObject("ResponseData");
                            // The saved profile comes from ResponseData, and QuitPageFlag from the
                            // same object is passed to the main screen as quitGameFlag.
                            new UserPrefs(AddWithdrawBankAccountActivity.this).saveProfile(new Member(resData));

                            Toast toast = Toast.makeText(AddWithdrawBankAccountActivity.this, R.string.register_success, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Intent mainIntent = new Intent(AddWithdrawBankAccountActivity.this, MainActivity2.class);
                            mainIntent.putExtra("quitGameFlag", resData.optString("QuitPageFlag", ""));
                            // Starting a new task and clearing the old one removes the
                            // registration screens from the back stack.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                            finish();
                        } else if (responseMsg.isEmpty() || responseMsg.equals("null")) {
                            // optString yields the text "null" for a JSON null, so both that and
                            // an empty message fall back to a generic alert built from the code:
                            // for 500, the error label, then "500: ", then the generic error text.
                            String alertMsg = getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error);
                            AppUtils.showAlert(AddWithdrawBankAccountActivity.this, getString(R.string.alert), alertMsg);
                        } else {
                            AppUtils.showAlert(AddWithdrawBankAccountActivity.this, getString(R.string.alert), responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(AddWithdrawBankAccountActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only 408 gets the timeout message; any other status, such as 500, is shown
                    // with its code in front of the generic error text.
                    if (statusCode == 408) {
                        AppUtils.showAlert(AddWithdrawBankAccountActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        String alertMsg = getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error);
                        AppUtils.showAlert(AddWithdrawBankAccountActivity.this, getString(R.string.alert), alertMsg);
                    }
                }

                @Override
                public void onFinish() {
                    // loopj calls onFinish after onSuccess or onFailure, so the dialog closes and
                    // the flag resets on either outcome.
                    super.onFinish();
                    pDialog.dismiss();
                    submitting = false;
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Errors here come from building the request, before the dialog is shown or submitting
            // is set.
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }
    }
}
