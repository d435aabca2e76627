/*
 * Drives a six-digit PIN login for a member whose profile is already stored locally. Digit taps
 * build up pinInput and mark one slot view per digit. When the sixth digit arrives, submitLogin
 * sends an AES-encrypted, hash-signed JSON request, and on success it saves the returned profile
 * and opens the main screen. logout first sends an update with member id 0 to the token endpoint,
 * and once that request finishes, whatever the result, performLogout wipes the chat store and
 * preferences and returns to LoginActivity. The contact icons open the stored contact URLs in a
 * viewer when those URLs are set.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.chat.store.ChatServiceDb;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;

import app.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordActivity extends BaseActivity {

    /**
     * Loaded from UserPrefs in onCreate; submitLogin and updateFirebaseToken both read it, so it
     * must be present before either runs.
     */
    public Member memberData;
    public String whatsappUrl, telegramUrl;
    /**
     * Holds the digits typed so far; its length chooses which slot view is updated next.
     */
    public String pinInput = "";
    public TextView tvPassword1, tvPassword2, tvPassword3, tvPassword4, tvPassword5, tvPassword6;
    /**
     * Slot views in display order: index i shows whether digit i+1 has been entered.
     */
    public TextView[]pinDigitViews;
    public TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
    public TextView tvVersion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        ButterKnife.bind(this);
        AppPrefs appPrefs = new AppPrefs(this);
        telegramUrl = appPrefs.getTelegramContact();
        whatsappUrl = appPrefs.getWhatsAppContact();

        // The listener is attached only when a contact URL is stored; otherwise tapping the icon
        // does nothing.
        if (telegramUrl != null && !telegramUrl.isEmpty()) {
            ImageView img_telegram = findViewById(R.id.img_telegram);
            img_telegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the field when the icon is tapped, not when the
                    // listener is set up.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
                    startActivity(intent);
                }
            });
        }

        if (whatsappUrl != null && !whatsappUrl.isEmpty()) {
            ImageView img_whatsapp = findViewById(R.id.img_whatsapp);
            img_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl));
                    startActivity(intent);
                }
            });
        }

        UserPrefs prefs = new UserPrefs(this);
        memberData = prefs.loadProfile();

        // The order of this array matters, because numberClick and backspace index into it by PIN
        // length.
        pinDigitViews = new TextView[]{
                tvPassword1,
                tvPassword2,
                tvPassword3,
                tvPassword4,
                tvPassword5,
                tvPassword6
        };
        // The label resource is followed by a fixed version text, for example a label of "Version
        // " gives "Version 1.2.3".
        String version = getString(R.string.label_version) + "1.2.3";
        tvVersion.setText(version);
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVersionClicked();
            }
        });
    }
    public void clear() {
        clearPinInput();
    }    public void backspace() {
        // The guard makes backspace on an empty PIN a no-op.
        if (pinInput.length() >= 1) {
            // The length is taken before trimming, so index-1 is the slot of the digit being
            // removed; for example "123" becomes "12" and slot 2 is blanked.
            int index = pinInput.length();
            pinInput = pinInput.substring(0, pinInput.length() - 1);
            pinDigitViews[index - 1].setText(" ");
        }
    }
    public void NextForgotPasswordPage() {
        Intent intent = new Intent(LoginPasswordActivity.this, SetPasswordActivity.class);
        Bundle bundle = new Bundle();
        // ACTION 1 is passed through the extras for SetPasswordActivity to read.
        bundle.putInt("ACTION", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }    public void logout() {
        AppPrefs appPrefs = new AppPrefs(this);
        String firebaseTokenUpdate = appPrefs.getFirebaseToken();
        // Member id 0 is sent with the stored token, and updateFirebaseToken goes on to call
        // performLogout when its request finishes.
        updateFirebaseToken(0, firebaseTokenUpdate);
    }    public void numberClick(View view) {
        // Each digit view id appends its digit; any other id leaves pinInput unchanged.
        switch (view.getId()) {
            case R.id.tv_0:
                pinInput += "0";
                break;
            case R.id.tv_1:
                pinInput += "1";
                break;
            case R.id.tv_2:
                pinInput += "2";
                break;
            case R.id.tv_3:
                pinInput += "3";
                break;
            case R.id.tv_4:
                pinInput += "4";
                break;
            case R.id.tv_5:
                pinInput += "5";
                break;
            case R.id.tv_6:
                pinInput += "6";
                break;
            case R.id.tv_7:
                pinInput += "7";
                break;
            case R.id.tv_8:
                pinInput += "8";
                break;
            case R.id.tv_9:
                pinInput += "9";
                break;
        }
        // Once more than six digits have been typed, for example while a request is running,
        // further taps change no slot view.
        if (pinInput.length() > pinDigitViews.length) {
            return;
        }
        // The slot for the newest digit is masked; after "12" is typed, slot 1 shows "*".
        pinDigitViews[pinInput.length() - 1].setText("*");
        // Reaching exactly six digits sends the login; the PIN is reset in onFinish when the
        // request ends.
        if (pinInput.length() == 6) {
            submitLogin();
        }
    }
    public final void submitLogin() {
        try {
            String appVersionName = AppUtils.getAppVersion(this);
            int TIME_OUT = 90000;
            AppPrefs appPrefs = new AppPrefs(LoginPasswordActivity.this);
            String firebaseTokenUpdate = appPrefs.getFirebaseToken();

            String url = ApiConfig.baseUrl + "/Member/LoginPassword";
            ProgressDialog progressDialog = AppUtils.createLoadingDialog(this);
            progressDialog.show();


            JSONObject json = new JSONObject();
            // memberId and password identify the login, the token goes with it so the server has
            // the device's current push token, and appVersionName and applicationId describe the
            // client.
            json.put("memberId", memberData.getId());
            json.put("password", pinInput);
            json.put("token", firebaseTokenUpdate);
            json.put("appVersionName", appVersionName);
            json.put("applicationId", "com.zalvolio.joker");

            // The hash input is memberId + PIN + application id joined as text; member 42 with PIN
            // 123456 gives "42123456com.zalvolio.joker", which sha256Concat combines with the
            // fixed second argument.
            String tmp = String.valueOf(memberData.getId()) + pinInput + "com.zalvolio.joker";
            String hash = AppUtils.sha256Concat(tmp, "HASH_KEY_PLACEHOLDER");
            json.put("hash", hash);

            // The whole JSON, hash included, is AES-encrypted to Base64 and sent as a text/plain
            // body rather than as JSON.
            String postTmp = AesCrypto.encryptToBase64(String.valueOf(json), "ENCRYPTION_KEY_PLACEHOLDER");
            AbstractHttpEntity postParams = new StringEntity(postTmp);
            postParams.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
            client.setTimeout(TIME_OUT);

            postTmp.toString();
            client.post(LoginPasswordActivity.this, url, postParams, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String tmpResult = new String(responseBody, "UTF-8");
                        JSONObject jsonResult = new JSONObject(tmpResult);// 把返回的结果生成json对象
                        // A missing ResponseCode reads as 0, so it falls through to the generic
                        // error branch below.
                        int ResponseCode = jsonResult.optInt("ResponseCode", 0);
                        String ResponseMsg = jsonResult.optString("ResponseMsg", "");
                        if (ResponseCode == 200) {// 登录成功
                            JSONObject jsonData = jsonResult.optJSONObject("ResponseData");
                            String quitPageFlag = jsonData.optString("QuitPageFlag", "");
                            // Save member data
                            UserPrefs prefs = new UserPrefs(LoginPasswordActivity.this);
                            // The profile returned by the server replaces the stored one, so later
                            // calls read the fresh member data.
                            prefs.saveProfile(new Member(jsonData));
                            Toast toast = Toast.makeText(LoginPasswordActivity.this, R.string.login_success, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Intent intent = new Intent(LoginPasswordActivity.this, MainActivity2.class);
                            // The notification extras this screen was opened with are forwarded to
                            // MainActivity2, together with QuitPageFlag renamed to quitGameFlag.
                            if (getIntent() != null){
                                boolean isClickedFromNotification = getIntent().getBooleanExtra("isClickedFromNotification", false);
                                String action = getIntent().getStringExtra("action");
                                intent.putExtra("isClickedFromNotification", isClickedFromNotification);
                                intent.putExtra("action", action);
                                intent.putExtra("quitGameFlag", quitPageFlag);
                            }
                            startActivity(intent);
                            // finish() removes the PIN screen, so Back from the main screen does
                            // not return to it.
                            finish();
                        } else {
                            // Known codes map to localized messages; 400, 404, 401 and 1001 each
                            // have their own text.
                            if (ResponseCode == 400) {
                                AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.login_deny));
                            } else if (ResponseCode == 404) {
                                AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.api_error_invalid_account));
                            } else if (ResponseCode == 401) {
                                AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.api_error_wrong_password));
                            } else if (ResponseCode == 1001) {
                                AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.api_error_member_in_active));
                            } else if (ResponseMsg != null && !ResponseMsg.isEmpty() && !ResponseMsg.equals("null")) {
                                AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), ResponseMsg);
                            } else {
                                // The last fallback shows the numeric code, e.g. code 500 gives
                                // the error label, then "500: ", then the generic alert text.
                                AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.error) + String.valueOf(ResponseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // A body that is not valid JSON ends up here, and the user sees the
                        // generic alert.
                        e.printStackTrace();
                        AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 408 gets a timeout message; any other failure status is shown with its code.
                    if (statusCode == 408) {
                        AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(LoginPasswordActivity.this, getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFinish() {
                    // onFinish runs after either onSuccess or onFailure, so the dialog always
                    // closes and the PIN is reset for another try.
                    super.onFinish();
                    progressDialog.dismiss();
                    clearPinInput();
                }
            });
        }catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the request are only logged, so no request is
            // sent and no alert is shown.
            e.printStackTrace();
        }
    }


    public final void clearPinInput() {
        pinInput = "";
        // Every slot is blanked with a space, which keeps the slots the same width instead of
        // collapsing them.
        for (int i = 0; i < pinDigitViews.length; i++) {
            pinDigitViews[i].setText(" ");
        }
    }

    public final void performLogout() {
        UserPrefs prefs = new UserPrefs(LoginPasswordActivity.this);
        AppPrefs appPrefs = new AppPrefs(LoginPasswordActivity.this);
        ChatServiceDb chatDb = new ChatServiceDb(this);
        // The chat store, user profile, app preferences and kick state are all cleared, so the
        // next login starts with no local data.
        chatDb.clearAll();
        prefs.clear();
        appPrefs.resetDefaults();
        appPrefs.clearKickState();
        Toast toast = Toast.makeText(LoginPasswordActivity.this, R.string.logout_success, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Intent intent = new Intent(LoginPasswordActivity.this, LoginActivity.class);
        startActivity(intent);
        // The activity finishes after LoginActivity is started, so Back cannot return to the PIN
        // screen.
        finish();
    }

    public void updateFirebaseToken(final int memberId, final String firebaseToken) {
        try {
            String url = ApiConfig.baseUrl + "/Member/FirebaseToken/Update";
            ProgressDialog progressDialog = AppUtils.createLoadingDialog(LoginPasswordActivity.this);
            progressDialog.show();
            // Platform 1 is sent both in the JSON and inside the hash input.
            int platform = 1;

            JSONObject json = new JSONObject();

            json.put("memberId", memberId);
            json.put("platform", platform);
            json.put("firebaseToken", firebaseToken);
            json.put("applicationId", "com.zalvolio.joker");

            // For logout, memberId is 0, so the hash input is "0" + "1" + application id, keyed
            // with the stored member's secret key.
            String tmp = String.valueOf(memberId) + platform + "com.zalvolio.joker";
            String hash = AppUtils.sha256Concat(tmp, memberData.getSecretKey());
            json.put("hash", hash);

            String postTmp = AesCrypto.encryptToBase64(String.valueOf(json), "ENCRYPTION_KEY_PLACEHOLDER");
            AbstractHttpEntity postParams = new StringEntity(postTmp);
            postParams.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
            client.setTimeout(90000);

            client.post(LoginPasswordActivity.this, url, postParams, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String tmpResult = new String(responseBody, "UTF-8");
                        // The response is only parsed, which confirms it is valid JSON; its
                        // contents are not used.
                        new JSONObject(tmpResult);// 把返回的结果生成json对象

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                    // Logout finishes locally here, so the local data is cleared even when the
                    // token update fails.
                    performLogout(); // 保证无论成功失败都能清理本地数据
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }
}
