/*
 * Runs a phone-number login screen with three modes held in mode: 0 and 1 ask for an SMS
 * verification code, and 2 asks for a password. onCreate restores the last phone number, language
 * and contact links from AppPrefs, picks the starting mode, then wires the phone watcher, the
 * language spinner and the SMS consent receiver. sendVerifyCode and submitLogin each build a JSON
 * body, add a SHA-256 hash, AES-encrypt it to Base64 and POST it as text/plain.
 * handleLoginResponse then routes by response code and mode to the main screen, registration or
 * SetPasswordActivity. Every mode change is followed by updateLayout so the visible sections match
 * mode.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Read by updateLayout, btnSubmit, submitLogin and handleLoginResponse; modes 0 and 1 share
     * the same request and reply handling and differ only in updateLayout, where mode 1 also shows
     * rlBottomSection3.
     */
    public int mode = 0; // 0 = login, 1 = login with tac, 2 = login with password

    /**
     * Loaded from AppPrefs in onCreate and parsed as a URI when openTelegram runs.
     */
    public String telegramUrl;

    public String whatsappUrl;

    // Section tac
    public LinearLayout llSectionTac;

    public EditText etPhone;
    public EditText etVerifyCode;
    public ImageView imgTitle;
    /**
     * Bottom bars toggled by updateLayout: section 1 shows only in mode 2, section 3 shows in mode
     * 1, and section 2 is hidden in all three modes.
     */
    public RelativeLayout rlBottomSection1;
    public RelativeLayout rlBottomSection2;
    public RelativeLayout rlBottomSection3;

    // Section password
    public LinearLayout llSectionPassword;

    public EditText etPassword;
    /**
     * Hidden in mode 2 and disabled while the countdown runs.
     */
    public TextView tvSendTac;
    /**
     * Shows the remaining countdown; startCountdownTimer makes it visible and the timer's onFinish
     * hides it again.
     */
    public TextView tvTime;

    /**
     * Last login number with its +60 prefix stripped. It is empty when none is stored, and then
     * the watcher's switch to mode 1 and the refill on back in switchLayout both do nothing.
     */
    public String savedPhone = "";
    /**
     * True from startCountdownTimer until the countdown's onFinish; while it is true
     * sendVerifyCode returns at once, so one code request is sent per countdown.
     */
    public boolean timerRunning = false;



    public ImageView imgWhatsapp;
    public ImageView imgTtelegram;


    public Spinner spnLang;
    public TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this); // Bind views using ButterKnife

        AppPrefs appPrefs = new AppPrefs(this);
        // Stripping +60 makes the stored number match what the user types, since every request
        // adds the prefix back before sending.
        savedPhone = appPrefs.getLastLoginPhoneNumber().replace("+60", "");
        String language = appPrefs.getLanguage();

        telegramUrl = appPrefs.getTelegramContact();
        whatsappUrl = appPrefs.getWhatsAppContact();

        // An intent with extras decides the mode itself, defaulting to 0. Without extras, a stored
        // phone number starts in password mode 2 with the number prefilled, otherwise mode 0.
        if(getIntent() != null && getIntent().getExtras() != null) {
            mode = getIntent().getIntExtra("ACTION", 0);
        }
        else
        {
            if (!appPrefs.getLastLoginPhoneNumber().isEmpty())
            {
                mode = getIntent().getIntExtra("ACTION", 2);
                etPhone.setText(savedPhone);
            }
            else
            {
                mode = getIntent().getIntExtra("ACTION", 0);
            }
        }

        // Called before the listeners are wired so the first screen already shows the sections for
        // the chosen mode.
        updateLayout();

        // Attached after the prefill above, so filling in savedPhone does not itself fire these
        // callbacks.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Prevent leading zero in phone number
                if (count > 0) {
                    String phoneNumber = s.toString();
                    // Only the first character is checked; setText re-enters this watcher with the
                    // new text, so leading zeros are removed one per pass, e.g. 00123 becomes 0123
                    // and then 123.
                    if (phoneNumber.substring(0, 1).equals("0")) {
                        etPhone.setText(s.toString().substring(1, phoneNumber.length()));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Force to login with verify code is phone is changed
                if (!savedPhone.isEmpty() && mode == 2 && !etPhone.getText().toString().equals(savedPhone))
                {
                    mode = 1;
                    updateLayout();
                }
            }
        });

        // Spinner positions are 0 English, 1 Malay and 2 Chinese, the same order as the language
        // codes in onItemSelected and the logos in updateLayout.
        switch (language)
        {
            case "zh":
                spnLang.setSelection(2);
                break;

            case "ms":
                spnLang.setSelection(1);
                break;

            default:
                spnLang.setSelection(0);
        }

        spnLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Retrieve current saved language first
                String savedLanguage = appPrefs.getLanguage();

                // Comparing with the saved language first keeps the screen from restarting when
                // the spinner reports the selection set above; only a real change stores the new
                // code and recreates the activity with finish and startActivity(getIntent()).
                switch (position) {
                    // Any position other than 1 or 2 lands here and is treated as English.
                    default: // English
                        if (!savedLanguage.equals("en"))
                        {
                            appPrefs.setLanguage("en");
                            finish();
                            startActivity(getIntent());
                        }
                        break;

                    case 1: // Malay
                        if (!savedLanguage.equals("ms"))
                        {
                            appPrefs.setLanguage("ms");
                            finish();
                            startActivity(getIntent());
                        }
                        break;

                    case 2: // Chinese
                        if (!savedLanguage.equals("zh"))
                        {
                            appPrefs.setLanguage("zh");
                            finish();
                            startActivity(getIntent());
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
                // Do nothing
            }
        });

        // Ask for consent to read the verification SMS from this sender
        SmsRetriever.getClient(this).startSmsUserConsent("68886");

        // smsReceiver handles this broadcast, either reading the message text directly or
        // launching the consent screen whose result comes back to onActivityResult with request
        // code 1.
        IntentFilter filter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        registerReceiver(smsReceiver, filter);

        // The version suffix is fixed text appended to the localized label, not the value
        // AppUtils.getAppVersion returns in submitLogin.
        tvVersion.setText(getString(R.string.label_version) + "1.2.3");
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVersionClicked();
            }
        });
    }

    // Open the Telegram contact link
    public void openTelegram()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
        startActivity(intent);
    }

    // Open the WhatsApp contact link
    public void openWhatsapp()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl));
        startActivity(intent);
    }

    /**
     * Requests an SMS code for the typed number: it validates the number, POSTs an encrypted body
     * to /Member/SendVerifyCode and, on response code 200, starts the countdown that blocks repeat
     * requests.
     */
    public void sendVerifyCode()
    {
        try {
            // Ignore the request while the timer is running
            if (timerRunning)
                return;

            // Close keyboard
            KeyboardUtil.hideKeyboard(this);

            String phone = etPhone.getText().toString();

            // Validate phone number
            Pattern pattern = Pattern.compile("^\\d{9,11}$");
            // Accepts only 9 to 11 digits with no prefix or spaces; e.g. 123456789 passes, while
            // 12345678 and +60123456789 fail and set the format error on the field.
            Matcher matcher = pattern.matcher(phone);
            if (!matcher.find()) {
                etPhone.setError(getString(R.string.error_invalid_phone_format));
                return;
            }

            // Add prefix to phone
            phone = "+60" + phone;
            String apiUrl = ApiConfig.baseUrl + "/Member/SendVerifyCode";

            // Show loading dialog
            final ProgressDialog loadingDialog = AppUtils.createLoadingDialog(this);
            loadingDialog.show();

            // Prepare the JSON object
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("phone", phone);
            jsonParams.put("first", "y");

            // The hash covers only the prefixed phone and is put into the JSON before encryption,
            // so it is sent inside the encrypted body.
            String hash = AppUtils.sha256Concat("" + phone, "YOUR_HASH_SECRET");
            jsonParams.put("hash", hash);

            // The whole JSON string is AES-encrypted and Base64-encoded, then sent as a plain-text
            // body; the crypto exceptions it can raise are caught below and shown as a security
            // error.
            String encrypted = AesCrypto.encryptToBase64(jsonParams.toString(), "YOUR_ENCRYPTION_KEY");
            StringEntity stringEntity = new StringEntity(encrypted);
            stringEntity.setContentType("UTF-8");

            // Make the POST request to the API endpoint with JSON body
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // Set timeout to 90 seconds
            // post returns at once; the reply is handled later in the callbacks below.
            client.post(this, apiUrl, stringEntity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Handle API success response
                    try {
                        String responseBody = new String(response, "UTF-8");
                        JSONObject jsonResponse = new JSONObject(responseBody);

                        // A body without ResponseCode yields 0 and falls into the default branch.
                        int responseCode = jsonResponse.optInt("ResponseCode", 0);
                        String responseMsg = jsonResponse.optString("ResponseMsg", "");

                        switch (responseCode) {
                            case 200: // Success
                                Toast toast = Toast.makeText(LoginActivity.this, R.string.verify_code, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                // The countdown starts only on 200, so after any other reply the
                                // user can ask again straight away.
                                startCountdownTimer();
                                break;

                            // Shows the server's ResponseData text for this code, falling back to
                            // the generic error string when that key is absent.
                            case 13000:
                                String dataMessage = jsonResponse.optString("ResponseData", getString(R.string.alert_error));
                                AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), dataMessage);
                                break;

                            default: // General Error
                                // The text "null" is treated like an empty message, because
                                // optString returns it for a JSON null. Example: code 500 with no
                                // message shows the error label, then "500: " and the generic
                                // alert text.
                                if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
                                    String errorMessage = getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error);
                                    AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), errorMessage);
                                } else {
                                    AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), responseMsg);
                                }
                                break;
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    // Handle API request failure
                    if (statusCode == 408) { // Timeout
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {// Handle API request failure
                        String errorMsg = getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error);
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), errorMsg);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // Runs after onSuccess or onFailure, so the dialog closes once the request
                    // completes either way.
                    loadingDialog.dismiss();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Click handler for the three mode links, told apart by view id; every path ends in
     * updateLayout so the sections follow the new mode.
     */
    public void switchLayout(View v)
    {
        // Determine which action to take
        switch (v.getId())
        {
            // Switching to verify-code login clears the phone so the number is typed afresh.
            case R.id.tv_login_via_tac: // Switch to login via verify code
                etPhone.setText("");
                mode = 1;
                break;

            case R.id.tv_login_via_password: // Switch to login via phone password
                mode = 2;
                break;

            // Back acts only from mode 1, returning to password mode; from modes 0 and 2 the mode
            // is left as it is.
            case R.id.tv_back:
                if (mode == 1) {
                    mode = 2;

                    if (!savedPhone.isEmpty())
                    {
                        // This setText fires the watcher, but the text then equals savedPhone, so
                        // the mode stays 2.
                        etPhone.setText(savedPhone);
                    }
                }
                break;
        }

        updateLayout();
    }

    /**
     * Goes through goToNextPage with action 1, which passes only ACTION and no member data to
     * SetPasswordActivity.
     */
    public void NextForgotPasswordPage()
    {
        goToNextPage(1, null);
    }

    /**
     * Checks every field before submitLogin and records failures instead of stopping at the first,
     * so each bad field shows its own error; submitLogin runs only when no check failed.
     */
    public void btnSubmit()
    {
        // Assume all fields are valid until checked
        boolean fieldInvalid = false;

        KeyboardUtil.hideKeyboard(this);

        String phone = etPhone.getText().toString();

        // Check if phone field is empty
        if (phone.isEmpty())
        {
            etPhone.setError(getString(R.string.error_pls_fill_up_phone_number));
            fieldInvalid = true;
        }
        else if (phone.length() < 7)
        {
            etPhone.setError(getString(R.string.error_invalid_phone_format));
            fieldInvalid = true;
        }

        // Validate phone number
        Pattern pattern = Pattern.compile("^\\d{9,11}$");
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.find())
        {
            etPhone.setError(getString(R.string.error_invalid_phone_format));
            fieldInvalid = true;
        }

        // Modes 0 and 1 need a verify code; mode 2 needs a password of at least six characters,
        // e.g. 12345 fails and 123456 passes.
        switch (mode)
        {
            case 1:
            case 0:
                // Check if tac field is empty
                if (etVerifyCode.getText().toString().isEmpty())
                {
                    etVerifyCode.setError(getString(R.string.error_pls_fill_up_verify_code));
                    fieldInvalid = true;
                }
                break;

            case 2:
                // Check if password field is empty
                if (etPassword.getText().toString().isEmpty())
                {
                    etPassword.setError(getString(R.string.error_pls_fill_password));
                    fieldInvalid = true;
                }
                else if (etPassword.getText().toString().length() < 6)
                {
                    etPassword.setError(getString(R.string.error_pls_fill_six_digit_password));
                    fieldInvalid = true;
                }
                break;
        }

        if (!fieldInvalid)
        {
            submitLogin();
        }
    }

    /**
     * Builds the login request for the current mode: modes 0 and 1 POST phone and code to
     * /Member/Login, and mode 2 POSTs phone and password to /Member/LoginPhonePassword. Both
     * bodies carry the Firebase token from AppPrefs, the app version and a hash, are encrypted as
     * in sendVerifyCode, and the parsed reply goes to handleLoginResponse.
     */
    public void submitLogin()
    {
        try {
            String appVersion = AppUtils.getAppVersion(this);
            AppPrefs appPrefs = new AppPrefs(this);
            String firebaseToken = appPrefs.getFirebaseToken();

            String phoneNo = etPhone.getText().toString();
            String verifyCode = etVerifyCode.getText().toString();
            String password = etPassword.getText().toString();

            String phone = "+60" + phoneNo;
            // The URL and body are filled only for modes 0, 1 and 2.
            String apiUrl = "";

            // Show loading dialog
            final ProgressDialog loadingDialog = AppUtils.createLoadingDialog(this);
            loadingDialog.show();

            // Prepare the JSON object
            JSONObject jsonParams = new JSONObject();
            switch (mode)
            {
                case 1:
                case 0:
                    apiUrl = ApiConfig.baseUrl + "/Member/Login";

                    jsonParams.put("platform", 1);
                    jsonParams.put("phone", phone);
                    jsonParams.put("token", firebaseToken);
                    jsonParams.put("verifyCode", verifyCode);
                    jsonParams.put("appVersionName", appVersion);
                    jsonParams.put("applicationId", "com.zalvolio.joker");

                    // Fixed secret key
                    String secretKey1 = "YOUR_HASH_SECRET";
                    // The hash input joins the prefixed phone, the code and the application id
                    // with no separator; e.g. +60123456789 and 1234 give +601234567891234 followed
                    // by the id.
                    String hash = AppUtils.sha256Concat(phone + verifyCode + "com.zalvolio.joker", secretKey1);

                    jsonParams.put("hash", hash);
                    break;

                case 2:
                    apiUrl = ApiConfig.baseUrl + "/Member/LoginPhonePassword";

                    jsonParams.put("phone", phone);
                    jsonParams.put("platform", 1);
                    jsonParams.put("token", firebaseToken);
                    jsonParams.put("password", password);
                    jsonParams.put("appVersionName", appVersion);
                    jsonParams.put("applicationId", "com.zalvolio.joker");

                    // Fixed secret key
                    String secretKey2 = "YOUR_HASH_SECRET";
                    // Same layout as the code hash, with the password in place of the code.
                    String hash2 = AppUtils.sha256Concat("" + phone + password + "com.zalvolio.joker", secretKey2);

                    jsonParams.put("hash", hash2);
                    break;
            }

            // If encryption throws, no request is sent and the catch below shows the security
            // error.
            String encrypted = AesCrypto.encryptToBase64(jsonParams.toString(), "YOUR_ENCRYPTION_KEY");
            StringEntity stringEntity = new StringEntity(encrypted);

            // Make the POST request to the API endpoint with JSON body
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // Set timeout to 90 seconds
            client.post(this, apiUrl, stringEntity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Handle API success response
                    try {
                        String responseBody = new String(response, "UTF-8");
                        JSONObject jsonResponse = new JSONObject(responseBody);

                        // Only a reply that decodes as UTF-8 and parses as JSON reaches
                        // handleLoginResponse; otherwise the generic alert is shown.
                        handleLoginResponse(jsonResponse);

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    // Handle API request failure
                    if (statusCode == 408) { // Timeout
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {// Handle API request failure
                        String errorMsg = getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error);
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), errorMsg);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // Closes the dialog shown at the start of submitLogin once the request
                    // completes.
                    loadingDialog.dismiss();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.security_error));
        }

    }

    /**
     * Acts on a login reply using mode and etPhone as they are when the reply arrives. Both
     * branches share 200 (save the Member, open MainActivity2, finish), 400, 404 (open
     * RegisterActivity with the prefixed number) and 1001; only modes 0 and 1 handle 1000 and
     * 1002, and only mode 2 handles 401.
     */
    public void handleLoginResponse(JSONObject jsonResponse)
    {
        String phoneNo = etPhone.getText().toString();
        String phone = "+60" + phoneNo;
        int responseCode = jsonResponse.optInt("ResponseCode", 0);
        // ResponseData holds the member profile that the 200 and 1000 branches build a Member
        // from.
        JSONObject responseData = jsonResponse.optJSONObject("ResponseData");
        String responseMsg = jsonResponse.optString("ResponseMsg", "");

        switch (mode) {
            case 0: // Login using phone and verify code
            case 1:
                switch (responseCode) {
                    case 200: // Success
                        // Save user profile
                        Member member = new Member(responseData);
                        UserPrefs userPrefs = new UserPrefs(this);
                        userPrefs.saveProfile(member);

                        // Prompt toast
                        Toast toast = Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Go to main page
                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity2.class);
                        // QuitPageFlag from the reply is forwarded as quitGameFlag, empty when the
                        // key is missing.
                        mainIntent.putExtra("quitGameFlag", responseData.optString("QuitPageFlag", ""));
                        startActivity(mainIntent);
                        // Finishing removes this screen from the back stack, so going back from
                        // the main screen does not return to login.
                        finish();
                        break;

                    case 400:
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.login_deny));
                        break;

                    case 404: // Member not registered
                        Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                        registerIntent.putExtra("phoneNumber", phone);
                        startActivity(registerIntent);
                        // The register screen opens without finishing this one, so backing out
                        // returns here.
                        break;

                    case 1000:
                        // This code sends the user to SetPasswordActivity with action 0, carrying
                        // the Member built from ResponseData.
                        goToNextPage(0, new Member(responseData));
                        break;

                    case 1001:
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.api_error_member_in_active));
                        break;

                    case 1002:
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.invalid_sms_verify_code));
                        break;

                    default:
                        if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
                            String errorMessage = getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error);
                            AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), errorMessage);
                        } else {
                            AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), responseMsg);
                        }
                        break;
                }
                break;

            case 2: // Login using phone and password
                switch (responseCode) {
                    case 200: // Success
                        // Save user profile
                        Member member = new Member(responseData);
                        UserPrefs userPrefs = new UserPrefs(this);
                        userPrefs.saveProfile(member);

                        // Prompt toast
                        Toast toast = Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Go to main page
                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity2.class);
                        mainIntent.putExtra("quitGameFlag", responseData.optString("QuitPageFlag", ""));
                        startActivity(mainIntent);
                        finish();
                        break;

                    case 400:
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.login_deny));
                        break;

                    case 404: // Member not registered
                        Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                        registerIntent.putExtra("phoneNumber", phone);
                        startActivity(registerIntent);
                        break;

                    // Handled only in password mode, where it shows the wrong-password alert.
                    case 401:
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.api_error_wrong_password));
                        break;

                    case 1001:
                        AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), getString(R.string.api_error_member_in_active));
                        break;

                    default:
                        if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
                            String errorMessage = getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error);
                            AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), errorMessage);
                        } else {
                            AppUtils.showAlert(LoginActivity.this, getString(R.string.alert), responseMsg);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Both actions open SetPasswordActivity. Action 0 needs a non-null member because it reads
     * getSecretKey and getQuitPageFlag, while action 1 passes only ACTION; any other action builds
     * the intent but starts nothing.
     */
    public final void goToNextPage(int action, Member member)
    {
        // Navigate user to the set password page

        Intent intent = new Intent(LoginActivity.this, SetPasswordActivity.class);
        Bundle bundle = new Bundle();
        switch (action)
        {
            case 0: // Pass member data to the next page
                bundle.putParcelable("member", member);
                bundle.putInt("ACTION", action);
                bundle.putString("key", member.getSecretKey());
                bundle.putString("quitGameFlag", member.getQuitPageFlag());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case 1: // Pass only the action to the next page
                bundle.putInt("ACTION", action);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Request code 1 is the SMS consent screen launched by smsReceiver; code 2 reads a picked
     * phone credential. Results other than RESULT_OK are ignored for both.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
            { // Retrieving SMS verification code
                if (resultCode == RESULT_OK) {
                    String sms = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    extractVerifyCode(sms);
                }
                break;
            }
            case 2: // Opening credential window
                if (resultCode == RESULT_OK) {
                    Credential cred = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    // Removing +60 keeps the field in the same form as savedPhone; the setText
                    // also runs the leading-zero and mode-switch watcher.
                    String phoneNumber = cred.getId().replace("+60", "");
                    etPhone.setText(phoneNumber);
                }
                break;
        }
    }

    /**
     * Starts a 100-second countdown that ticks once a second and keeps tvSendTac disabled until it
     * ends; together with timerRunning this allows one code request per countdown.
     */
    public final void startCountdownTimer()
    {
        new CountDownTimer(100000, 1000) {
            // Counted down by onTick on its own rather than derived from millisUntilFinished, so
            // the first tick shows 100 and each later tick one less.
            public int current = 100;

            @Override
            public void onTick(long millisUntilFinished) {
                String message = getString(R.string.waiting_time);
                // The [TIME] placeholder in waiting_time is replaced with the current count.
                message = message.replace("[TIME]", current + "");
                tvTime.setText(message);
                current--;
            }

            @Override
            public void onFinish() {
                // Code to execute when the timer finishes
                tvTime.setVisibility(View.INVISIBLE);
                tvSendTac.setEnabled(true);
                timerRunning = false;
            }
        }.start();

        // The disabled button, visible label and timerRunning flag are set right after start(),
        // and the timer's onFinish reverses all three.
        tvSendTac.setEnabled(false);
        tvTime.setVisibility(View.VISIBLE);
        timerRunning = true;
    }

    /**
     * Shows or hides the code and password sections and the bottom bars for mode, then loads the
     * title logo for the saved language.
     */
    public final void updateLayout()
    {
        AppPrefs appPrefs = new AppPrefs(this);
        String language = appPrefs.getLanguage();

        // English, Malay, Chinese
        int [] logos = {R.drawable.login_en, R.drawable.login_ms, R.drawable.login_zh};

        switch (mode)
        {
            case 0: // Login
                tvSendTac.setVisibility(View.VISIBLE);
                llSectionTac.setVisibility(View.VISIBLE);
                llSectionPassword.setVisibility(View.GONE);
                rlBottomSection1.setVisibility(View.GONE);
                rlBottomSection2.setVisibility(View.GONE);
                break;

            case 1:
                tvSendTac.setVisibility(View.VISIBLE);
                llSectionTac.setVisibility(View.VISIBLE);
                llSectionPassword.setVisibility(View.GONE);
                rlBottomSection1.setVisibility(View.GONE);
                rlBottomSection2.setVisibility(View.GONE);
                rlBottomSection3.setVisibility(View.VISIBLE);
                break;

            case 2: // Login via password
                tvSendTac.setVisibility(View.GONE);
                llSectionTac.setVisibility(View.GONE);
                llSectionPassword.setVisibility(View.VISIBLE);
                rlBottomSection1.setVisibility(View.VISIBLE);
                rlBottomSection2.setVisibility(View.GONE);
                rlBottomSection3.setVisibility(View.GONE);
                break;
        }

        // Any code other than zh or ms, en included, gets the English logo.
        switch (language)
        {
            case "zh":
                Glide.with(this)
                        .load(ContextCompat.getDrawable(this, logos[2]))
                        .into(imgTitle);
                break;

            case "ms":
                Glide.with(this)
                        .load(ContextCompat.getDrawable(this, logos[1]))
                        .into(imgTitle);
                break;

            default:
                Glide.with(this)
                        .load(ContextCompat.getDrawable(this, logos[0]))
                        .into(imgTitle);
                break;
        }
    }

    /**
     * Reads the four characters that follow the first "Code " in the message; e.g. "Your Code 4821
     * is valid" puts 4821 in etVerifyCode. A message too short for those four characters throws
     * and shows the invalid-code toast instead.
     */
    public final void extractVerifyCode(String sms)
    {
        try
        {
            // Assuming the verification code is always a 4-digit number
            int startIndex = sms.indexOf("Code ") + "Code ".length();
            String verifyCode = sms.substring(startIndex, startIndex + 4); // Extract the verification code

            // Enter your verification code to the edit text
            etVerifyCode.setText(verifyCode);
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(LoginActivity.this, R.string.invalid_sms_verify_code, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Registered in onCreate for the retrieved-SMS broadcast. On a success status it fills the
     * code from the message text when present, or else launches the consent intent with request
     * code 1 so the result reaches onActivityResult; exceptions inside the try are ignored.
     */
    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) { // Ensuring that intent is receiving the correct broadcast
                Bundle extras = intent.getExtras();
                com.google.android.gms.common.api.Status status = (com.google.android.gms.common.api.Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    try {
                        String sms = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");

                        if (sms != null && !sms.isEmpty()) {
                            extractVerifyCode(sms);
                        } else {
                            // The consent intent asks the user to share the message; its result
                            // arrives in onActivityResult with request code 1.
                            Intent messageIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                            startActivityForResult(messageIntent, 1);
                        }
                    } catch (Exception e) {
                        // Ignore broadcasts that cannot be handled
                    }
                }
            }
        }
    };

}
