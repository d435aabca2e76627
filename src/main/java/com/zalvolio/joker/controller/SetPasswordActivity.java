/*
 * Collects and checks the PIN form, then posts it, encrypted, to the server. onCreate reads
 * ACTION, member, key and quitGameFlag from the extras and shows the phone section only for action
 * 1. sendVerifyCode() requests the SMS code and, on success, starts a 100-second countdown that
 * blocks resends. submit() validates the input and hands it to submitPassword(). A 200 reply goes
 * to onPasswordSet(), which saves the profile and opens the next screen; other replies go through
 * showError() or showFailure(). The timerRunning and requesting flags stop a second send or submit
 * from starting while one is still pending.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.KeyboardUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the member's 6-digit PIN (the one LoginPasswordActivity asks for).
 * ACTION 0 (new PIN): started by LoginActivity on /Member/Login code 1000 with the member, its
 * secret key and the quit-game flag; the PIN is set for that member id and the main screen opens.
 * ACTION 1 (forgot PIN): started by the "forgot password" links; the member proves the phone with
 * an SMS code, the PIN is set, the returned member is stored and the PIN login screen opens.
 */
public class SetPasswordActivity extends BaseActivity {

    public int action = 0; // 0 = new PIN, 1 = forgot PIN
    /**
     * Given only for action 0, where submitPassword and onPasswordSet both dereference it, so
     * action 0 needs the member extra.
     */
    public Member member;
    /**
     * The member's secret key for action 0. It keys the request hash and is copied into the saved
     * profile.
     */
    public String key;
    /**
     * Passed through unchanged to the saved profile and to MainActivity2.
     */
    public String quitGameFlag;

    /**
     * True from the start of the countdown until its onFinish; sendVerifyCode returns early while
     * it is set.
     */
    public boolean timerRunning = false;
    /**
     * True from just before the SetPassword post until that post's onFinish, so a double tap sends
     * only one request.
     */
    public boolean requesting = false;

    public TextView tvTitle;
    public LinearLayout llSectionPhone;
    public EditText etPhone;
    public EditText etVerifyCode;
    public TextView tvSendTac;
    public TextView tvTime;
    public EditText etPassword;
    public EditText etPassword2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        tvTitle = findViewById(R.id.tv_title);
        llSectionPhone = findViewById(R.id.ll_section_phone);
        etPhone = findViewById(R.id.et_phone);
        etVerifyCode = findViewById(R.id.et_tac_number);
        tvSendTac = findViewById(R.id.tv_send_tac);
        tvTime = findViewById(R.id.tv_time);
        etPassword = findViewById(R.id.et_password);
        etPassword2 = findViewById(R.id.et_password2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If extras are missing, action stays 0 and member stays null. When extras exist, a
            // missing key or flag becomes an empty string.
            action = extras.getInt("ACTION", 0);
            member = extras.getParcelable("member");
            key = extras.getString("key", "");
            quitGameFlag = extras.getString("quitGameFlag", "");
        }

        if (action == 1) {
            tvTitle.setText(R.string.forgot_password);
            llSectionPhone.setVisibility(View.VISIBLE);
            // Any +60 in the last login number is removed because the field holds only local
            // digits; for example, +60123456789 shows as 123456789.
            String savedPhone = new AppPrefs(this).getLastLoginPhoneNumber().replace("+60", "");
            etPhone.setText(savedPhone);
        } else {
            tvTitle.setText(R.string.set_password);
            llSectionPhone.setVisibility(View.GONE);
        }

        ImageView imgBack = findViewById(R.id.img_title_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSendTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void sendVerifyCode() {
        try {
            // Resends are refused until the countdown started by a previous successful send has
            // finished.
            if (timerRunning)
                return;

            KeyboardUtil.hideKeyboard(this);

            String phone = etPhone.getText().toString();
            // The input must be nine to eleven digits and nothing else: 123456789 passes, 0123-456
            // fails.
            if (!Pattern.compile("^\\d{9,11}$").matcher(phone).find()) {
                etPhone.setError(getString(R.string.error_invalid_phone_format));
                return;
            }
            // The country code is added after validation, so 123456789 is sent as +60123456789,
            // both in the phone field and in the hash.
            phone = "+60" + phone;

            String url = ApiConfig.baseUrl + "/Member/SendVerifyCode";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(this);
            progressDialog.show();

            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("first", "n");
            json.put("hash", AppUtils.sha256Concat(phone, "YOUR_HASH_SECRET"));

            // The JSON is encrypted to Base64 text and posted as text/plain rather than as JSON.
            String postTmp = AesCrypto.encryptToBase64(String.valueOf(json), "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity postParams = new StringEntity(postTmp);
            postParams.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(this, url, postParams, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonResult = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonResult.optInt("ResponseCode", 0);
                        String responseMsg = jsonResult.optString("ResponseMsg", "");
                        // Only a 200 reply starts the countdown, so after a failed send the link
                        // can be used again at once.
                        if (responseCode == 200) {
                            Toast toast = Toast.makeText(SetPasswordActivity.this, R.string.verify_code, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            startCountdownTimer();
                        } else if (responseCode == 13000) {
                            AppUtils.showAlert(SetPasswordActivity.this, getString(R.string.alert), jsonResult.optString("ResponseData", getString(R.string.alert_error)));
                        } else {
                            showError(responseCode, responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(SetPasswordActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showFailure(statusCode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the loading dialog closes
                    // either way.
                    progressDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the body end up here, and the request is not
            // sent.
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public void submit() {
        KeyboardUtil.hideKeyboard(this);
        boolean isValid = true;
        String phone = etPhone.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        String password1 = etPassword.getText().toString();
        String password2 = etPassword2.getText().toString();

        // Phone and code are checked only for forgot PIN, because action 0 hides those fields.
        if (action == 1) {
            if (!Pattern.compile("^\\d{9,11}$").matcher(phone).find()) {
                etPhone.setError(getString(R.string.error_invalid_phone_format));
                isValid = false;
            }
            if (verifyCode.isEmpty()) {
                etVerifyCode.setError(getString(R.string.error_pls_fill_up_verify_code));
                isValid = false;
            }
        }
        // Only the length is checked here: 654321 passes, 12345 fails.
        if (password1.length() != 6) {
            etPassword.setError(getString(R.string.error_pls_fill_six_digit_password));
            isValid = false;
        }
        if (password2.length() != 6) {
            etPassword2.setError(getString(R.string.error_pls_fill_six_digit_password));
            isValid = false;
        }
        // The two entries are compared only when every earlier check passed, so a mismatch error
        // never hides a length error.
        if (isValid && !password1.equals(password2)) {
            etPassword2.setError(getString(R.string.error_password_not_same));
            isValid = false;
        }
        // Every check runs before this return, so all faulty fields show their errors together.
        if (!isValid) return;

        // +60 is added even for action 0, where submitPassword does not use the phone.
        submitPassword("+60" + phone, verifyCode, password1);
    }

    /**
     * POST /Member/SetPassword. New PIN: memberId and password, hashed with the member's secret
     * key. Forgot PIN: phone, verifyCode and password, hashed with the pre-login secret.
     */
    public final void submitPassword(String phone, String verifyCode, String password) {
        // Ignores a second submit while a post is still pending.
        if (requesting) return;
        try {
            String url = ApiConfig.baseUrl + "/Member/SetPassword";

            JSONObject json = new JSONObject();
            // action is sent so the payload states which of the two shapes it uses.
            json.put("action", action);
            json.put("password", password);
            json.put("applicationId", "com.zalvolio.joker");
            String hash;
            if (action == 1) {
                json.put("phone", phone);
                json.put("verifyCode", verifyCode);
                // For forgot PIN the hash input joins phone, code and PIN, for example
                // +60123456789 then 4321 then 654321, so changing any of them changes the hash.
                hash = AppUtils.sha256Concat(phone + verifyCode + password, "HASH_KEY_PLACEHOLDER");
            } else {
                json.put("memberId", member.getId());
                // For a new PIN the hash input is the member id followed by the PIN; for example,
                // id 57 and PIN 654321 give 57654321, keyed with the key extra.
                hash = AppUtils.sha256Concat(String.valueOf(member.getId()) + password, key);
            }
            json.put("hash", hash);

            String postTmp = AesCrypto.encryptToBase64(String.valueOf(json), "ENCRYPTION_KEY_PLACEHOLDER");
            AbstractHttpEntity postParams = new StringEntity(postTmp);
            postParams.setContentType("UTF-8");

            // Set only after the body has been built, so a build failure does not leave the flag
            // stuck.
            requesting = true;
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(this);
            progressDialog.show();

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(this, url, postParams, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonResult = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonResult.optInt("ResponseCode", 0);
                        String responseMsg = jsonResult.optString("ResponseMsg", "");
                        if (responseCode == 200) {
                            onPasswordSet(jsonResult.optJSONObject("ResponseData"));
                        } else if (responseCode == 404) {
                            AppUtils.showAlert(SetPasswordActivity.this, getString(R.string.alert), getString(R.string.api_error_invalid_account));
                        } else if (responseCode == 1002) {
                            AppUtils.showAlert(SetPasswordActivity.this, getString(R.string.alert), getString(R.string.invalid_sms_verify_code));
                        } else {
                            showError(responseCode, responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(SetPasswordActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showFailure(statusCode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                    // Cleared in onFinish so that submitting works again after either outcome.
                    requesting = false;
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Shows a success toast, saves the profile and opens the screen that matches action, then
     * closes this screen.
     */
    public final void onPasswordSet(JSONObject responseData) {
        Toast toast = Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        UserPrefs userPrefs = new UserPrefs(this);
        if (action == 1) {
            // The server returns the member whose PIN was reset; the PIN screen logs in as it.
            userPrefs.saveProfile(new Member(responseData));
            Intent intent = new Intent(this, LoginPasswordActivity.class);
            // CLEAR_TOP returns to a PIN login screen already in the task instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // The parcelled member has no secret key; it came separately as "key".
            member.setSecretKey(key);
            member.setQuitPageFlag(quitGameFlag);
            userPrefs.saveProfile(member);
            Intent intent = new Intent(this, MainActivity2.class);
            intent.putExtra("quitGameFlag", quitGameFlag);
            // NEW_TASK together with CLEAR_TASK removes the login screens, so back from the main
            // screen leaves the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shows the server's message when it has one. An empty, missing or literal "null" message is
     * replaced by the error label, the code, a colon and the generic text; for example, code 500
     * shows the label, 500, a colon and the alert text.
     */
    public final void showError(int responseCode, String responseMsg) {
        if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
        } else {
            AppUtils.showAlert(this, getString(R.string.alert), responseMsg);
        }
    }

    /**
     * 408 gets the timeout text; any other status is shown with its number.
     */
    public final void showFailure(int statusCode) {
        if (statusCode == 408) {
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.error_timeout));
        } else {
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
        }
    }

    public final void startCountdownTimer() {
        // Ticks once a second for 100 seconds. current replaces [TIME] in the waiting text,
        // showing 100 on the first tick, then 99, and so on.
        new CountDownTimer(100000, 1000) {
            public int current = 100;

            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText(getString(R.string.waiting_time).replace("[TIME]", current + ""));
                current--;
            }

            @Override
            public void onFinish() {
                tvTime.setVisibility(View.INVISIBLE);
                tvSendTac.setEnabled(true);
                timerRunning = false;
            }
        }.start();

        // The link is disabled, the time shown and the flag set right after the timer starts;
        // onFinish reverses all three.
        tvSendTac.setEnabled(false);
        tvTime.setVisibility(View.VISIBLE);
        timerRunning = true;
    }
}
