/*
 * Lets a signed-in member replace the phone number on their profile in two server calls. The first
 * call asks the server to send a verification code to the new number, and the second submits that
 * code together with the number. Both calls build a JSON body with a SHA-256 hash keyed by the
 * profile's secret key, AES-encrypt it to Base64 and post it as plain text, with a loading dialog
 * shown until the request ends. A successful code request starts a 100-second countdown, and the
 * shared isCountingDown flag blocks new requests until it ends. An SMS receiver, registered in
 * onViewCreated and removed in onDestroyView, fills the code field from an incoming message,
 * either directly or after a consent screen whose result comes back through onActivityResult.
 */
package com.zalvolio.joker.ui.changePhoneNumber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.util.AesCrypto;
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

public class ChangePhoneNumberFragment extends Fragment {

    /**
     * The bound view fields are valid only between onCreateView and onDestroyView, because
     * unbinding sets them back to null.
     */
    @BindView(R.id.et_phone)
    public EditText etPhone;
    @BindView(R.id.tv_send_tac)
    public TextView tvSendTac;
    @BindView(R.id.tv_time)
    public TextView tvTime;
    @BindView(R.id.et_tac_number)
    public EditText etTacNumber;
    @BindView(R.id.tv_submit)
    public TextView tvSubmit;

    /**
     * The session helper and cached profile are loaded in onViewCreated; both API methods read the
     * id, phone and secret key from userProfile, so they depend on that having run.
     */
    public UserPrefs sessionHelper;
    public Member userProfile;
    public CountDownTimer countDownTimer;
    public String waitingText;
    /**
     * This flag is true from the moment a countdown starts until it finishes or the view is
     * destroyed; sendVerifyCode and startCountDown return early while it is true.
     */
    public boolean isCountingDown = false;
    public Unbinder unbinder;

    public ChangePhoneNumberFragment() {
    }

    /**
     * An empty Bundle is attached so that getArguments is non-null even though no arguments are
     * passed.
     */
    public static ChangePhoneNumberFragment newInstance() {
        ChangePhoneNumberFragment fragment = new ChangePhoneNumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_phone_number, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views and click
        // listeners.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The template is read once and must contain the "[TIME]" placeholder, which every timer
        // tick replaces.
        waitingText = getString(R.string.waiting_time);

        sessionHelper = new UserPrefs(getContext());
        userProfile = sessionHelper.loadProfile();

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only insertions (count > 0) are checked, and a single leading zero is dropped.
                // setText fires this watcher again, so repeated zeros are stripped one at a time:
                // "00123" becomes "0123" and then "123". This keeps the zero out of the number
                // once it is joined to "+60".
                if (count > 0) {
                    int len = charSequence.toString().length();
                    String firstChar = charSequence.toString().substring(0, 1);
                    if (firstChar.equals("0")) {
                        String refined = charSequence.toString().substring(1, len);
                        etPhone.setText(refined);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Starts the SMS User Consent listener with the sender filter as given; matching messages
        // arrive as SMS_RETRIEVED_ACTION broadcasts.
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        client.startSmsUserConsent("68886");
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registering with SEND_PERMISSION means only broadcasters that hold that permission reach
        // smsReceiver.
        getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled before unbinding so that a later tick never writes to a tvTime
        // that has been nulled. Clearing the flag lets a rebuilt view request a code again.
        if (countDownTimer != null) countDownTimer.cancel();
        isCountingDown = false;
        // This unregister pairs with the registerReceiver call in onViewCreated.
        getActivity().unregisterReceiver(smsReceiver);
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the consent activity launched from smsReceiver, and RESULT_OK
        // arrives only when the user allowed the message to be read.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Get SMS message contents
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Extract one-time code from the message and put it into the verification field
                fillTacFromSms(message);
            }
        }
    }

    @OnClick(R.id.tv_send_tac)
    public void sendVerifyCode() {
        try {
            // While a countdown runs, taps are ignored, so a second code cannot be requested
            // within the 100 seconds.
            if (isCountingDown) return;

            KeyboardUtil.hideKeyboard(getActivity());

            final String phoneNumber = etPhone.getText().toString();

            // The phone must be 9 to 11 digits with nothing else. For example, "123456789" passes,
            // while "12345678" or "+60123" sets an error on the field and sends nothing.
            Pattern patternEmail = Pattern.compile("^\\d{9,11}$");
            Matcher matcherEmail = patternEmail.matcher(phoneNumber);

            if (!matcherEmail.find()) {
                etPhone.setError(getString(R.string.error_invalid_phone_format));

            } else {
                // The country code is prepended, and the result is compared with the stored
                // profile phone so that an unchanged number is refused before any request.
                final String fullPhoneNumber = "+60" + phoneNumber;
                if (userProfile.getPhone().equals(fullPhoneNumber)) {
                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_same_phone_number));
                } else {
                    String url = ApiConfig.baseUrl + "/Member/SendVerifyCode2";
                    ProgressDialog progress = AppUtils.createLoadingDialog(getActivity());
                    progress.show();

                    JSONObject json = new JSONObject();
                    json.put("memberId", userProfile.getId());
                    json.put("phone", fullPhoneNumber);
                    json.put("first", "n");
                    // Here the hash covers only the full phone number, combined with the profile's
                    // secret key by sha256Concat.
                    json.put("hash", AppUtils.sha256Concat(String.valueOf(fullPhoneNumber), userProfile.getSecretKey()));

                    // The whole JSON text is encrypted and its Base64 form becomes the request
                    // body. Any crypto or JSON exception falls to the outer catch, which shows
                    // security_error.
                    String encryptedData = AesCrypto.encryptToBase64(String.valueOf(json), "ENCRYPTION_KEY_PLACEHOLDER");

                    StringEntity entity = new StringEntity(encryptedData);
                    entity.setContentType("UTF-8");

                    AsyncHttpClient client = new AsyncHttpClient();
                    // The request waits up to 90 seconds (90 × 1000 ms) before timing out.
                    client.setTimeout(90 * 1000);
                    client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            String result;
                            try {
                                result = new String(bytes, "UTF-8");

                                final JSONObject response = new JSONObject(result);
                                // A missing ResponseCode reads as 0, so it takes the error branch.
                                int responseCode = response.optInt("ResponseCode", 0);
                                String responseMsg = response.optString("ResponseMsg", "");

                                if (responseCode == 200) {
                                    Toast toast = Toast.makeText(getActivity(), R.string.verify_code, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // The countdown starts only after a 200 reply, so a failed
                                    // request leaves the send button usable.
                                    startCountDown();
                                } else {
                                    // The literal text "null" counts as empty, so a null message
                                    // still gets the generic text. For example, code 500 shows the
                                    // error string, then "500: ", then alert_error.
                                    if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
                                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                                    } else {
                                        AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                                    }
                                }
                            } catch (UnsupportedEncodingException | JSONException e) {
                                e.printStackTrace();
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error){
                            // called when the request fails
                            if (statusCode == 408) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                            }
                        }

                        @Override
                        public void onFinish(){
                            super.onFinish();

                            // onFinish runs after both success and failure, so the dialog is
                            // always dismissed.
                            progress.dismiss();
                        }
                    });
                }
            }
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Starts a 100 000 ms timer that ticks every 1000 ms, disables the send button and shows the
     * remaining time until it ends. It returns early if a countdown is already running.
     */
    public final void startCountDown() {
        if (isCountingDown) return;

        if (countDownTimer != null) countDownTimer.cancel();

        countDownTimer = new CountDownTimer(100000, 1000) {
            // The timer counts its own seconds rather than using millisUntilFinished, so the first
            // tick shows 100s and each later tick shows one less.
            public int secondsLeft = 100;

            @Override
            public void onTick(long milliSeconds) {
                // For example, a template of "Resend in [TIME]" becomes "Resend in 100s" on the
                // first tick.
                String text = waitingText.replace("[TIME]", secondsLeft + "s");
                tvTime.setText(text);
                secondsLeft--;
            }

            @Override
            public void onFinish() {
                // When the timer ends, it hides the time, re-enables the send button and clears
                // the flag, so a new code can be requested.
                tvTime.setVisibility(View.INVISIBLE);
                tvSendTac.setEnabled(true);
                isCountingDown = false;
            }
        }.start();

        tvSendTac.setEnabled(false);
        tvTime.setVisibility(View.VISIBLE);
        isCountingDown = true;
    }

    @OnClick(R.id.img_title_back)
    public void back() {
        // Leaves this screen by popping the fragment back stack of the hosting activity.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.tv_submit)
    public void apiChangePhoneNumber() {
        KeyboardUtil.hideKeyboard(getActivity());

        int userId = userProfile.getId();
        String phoneNumber = etPhone.getText().toString();
        String verifCode = etTacNumber.getText().toString();

        Pattern patternPhone = Pattern.compile("^\\d{9,11}$");
        Matcher matcherPhone = patternPhone.matcher(phoneNumber);
        if (!matcherPhone.find()) {
            etPhone.setError(getString(R.string.error_invalid_phone_format));
        } else if (verifCode.isEmpty()) {
            etTacNumber.setError(getString(R.string.error_invalid_verify_code));
        } else {
            final String fullPhoneNumber = "+60" + phoneNumber;
            if (userProfile.getPhone().equals(fullPhoneNumber)) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_same_phone_number));
            } else {
                try {
                    String url = ApiConfig.baseUrl + "/Member/ChangePhoneNumber";

                    ProgressDialog progress = AppUtils.createLoadingDialog(getActivity());
                    progress.show();

                    JSONObject json = new JSONObject();
                    json.put("memberId", userId);
                    json.put("newPhone", fullPhoneNumber);
                    json.put("verifyCode", verifCode);
                    // The hash input joins id, full phone and code with no separator. For example,
                    // id 42, "+60123456789" and "1234" give "42+601234567891234".
                    json.put("hash", AppUtils.sha256Concat(String.valueOf(userId) + fullPhoneNumber + verifCode, userProfile.getSecretKey()));

                    String encryptedData = AesCrypto.encryptToBase64(String.valueOf(json), "ENCRYPTION_KEY_PLACEHOLDER");

                    StringEntity entity = new StringEntity(encryptedData);
                    entity.setContentType("UTF-8");

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(90 * 1000);
                    client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            String result;
                            try {
                                result = new String(bytes, "UTF-8");

                                final JSONObject response = new JSONObject(result);
                                int responseCode = response.optInt("ResponseCode", 0);
                                String responseMsg = response.optString("ResponseMsg", "");

                                if (responseCode == 200) {
                                    // The new number is written to the session profile and stored
                                    // as the last login phone before the screen closes, so later
                                    // screens see it.
                                    sessionHelper.putString("phone", fullPhoneNumber);
                                    AppPrefs prefs = new AppPrefs(getContext());
                                    prefs.setLastLoginPhoneNumber(fullPhoneNumber);

                                    Toast toast = Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else if (responseCode == 400) {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_invalid_verify_code));
                                } else if (responseCode == 1002) {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_phone_number_already_taken));
                                } else {
                                    if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
                                        AppUtils.showAlert(getActivity(), getString(R.string.alert), "(" + responseCode + ")" + getString(R.string.alert_error));
                                    } else {
                                        AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                                    }
                                }
                            } catch (UnsupportedEncodingException | JSONException e) {
                                e.printStackTrace();
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error_Exception));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                            // called when the request fails
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), "Error " + String.valueOf(statusCode)
                                    + ": " + error.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            progress.dismiss();
                        }
                    });
                } catch (JSONException | NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
                }
            }
        }
    }

    /**
     * Handles only SUCCESS statuses; any other status is ignored. If the broadcast already carries
     * the message, it fills the code field directly. Otherwise it launches the consent intent with
     * request code 1, and the result comes back through onActivityResult. Exceptions are
     * swallowed.
     */
    public BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        try {
                            // the message may already be readable without a consent intent
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                            if (message != null && !message.isEmpty()) {
                                fillTacFromSms(message);
                            } else {
                                // if cannot read / fetch sms from background, means it comes with consent intent
                                // start activity (prompt dialog) for user to allow read/fetch sms
                                Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                                startActivityForResult(consentIntent, 1);
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                }
            }
        }
    };

    /**
     * Takes the text between the first "Code " and the first ".": "Your Code 123456. Thanks"
     * yields "123456". If "." is missing, the end index is -1; if "." comes before the code, the
     * start is past the end. In both cases substring throws, so a toast appears instead.
     */
    public final void fillTacFromSms(String message) {
        try {
            String substr = message.substring(message.indexOf("Code ") + 5, message.indexOf("."));
            etTacNumber.setText(substr);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), R.string.invalid_sms_verify_code, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
