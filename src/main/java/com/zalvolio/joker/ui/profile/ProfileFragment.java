/*
 * Shows the signed-in member's profile and lets the user change the phone number, the email and
 * the profile picture. onViewCreated loads a Member from UserPrefs into the fields, and each edit
 * path reads that shared member for its id, current values and secret key. Each server call builds
 * a JSON payload holding a hash from AppUtils.sha256Concat over chosen fields and the secret key,
 * encrypts it with AesCrypto.encryptToBase64 and posts it with AsyncHttpClient. It then reads
 * ResponseCode and ResponseMsg from the JSON reply. A phone change takes two steps: a code is
 * requested, then submitted from a dialog that a retrieved SMS can fill.
 */
package com.zalvolio.joker.ui.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.model.Member;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.util.KeyboardUtil;
import app.session.UserPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two pieces of state that the view setup, the network callbacks and the activity-result
 * handlers share: the loaded member and the code field of the phone dialog. Views are bound by
 * ButterKnife in onCreateView and released in onDestroyView.
 */
public class ProfileFragment extends Fragment {


    /**
     * Circular profile picture. onViewCreated fills it first, and loadProfileImage fills it again
     * after a successful upload.
     */
    @BindView(R.id.img)
    ImageView img;

    @BindView(R.id.rl_image)
    RelativeLayout rlImage;

    /**
     * Shows the member's name. The name is displayed here but is not sent in any request.
     */
    @BindView(R.id.et_name)
    TextView etName;

    /**
     * Holds the phone including its three-character prefix. Both phone methods strip the first
     * three characters before validating the digits.
     */
    @BindView(R.id.et_phone)
    EditText etPhone;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.et_email)
    EditText etEmail;

    /**
     * onTextChangePhone swaps this with tvVerifyPhoneDefault, so it shows only while the phone
     * field differs from the saved phone. Clicking it runs dialogVerifyPhone.
     */
    @BindView(R.id.tv_verify_phone)
    TextView tvVerifyPhone;

    /**
     * onTextChangeEmail swaps this with tvVerifyEmailDefault. Clicking it sends the typed email
     * through dialogEditEmail.
     */
    @BindView(R.id.tv_verify_email)
    TextView tvVerifyEmail;


    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to release the bound
     * view fields once the view is destroyed.
     */
    private Unbinder unbinder;

    /**
     * Profile loaded from UserPrefs in onViewCreated. Each of the four requests reads its id and
     * secret key, so onViewCreated must run before any click handler does. uploadProfilePicture
     * replaces it with the server's copy after a successful upload.
     */
    private Member member;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding comes after the superclass call, so the bound views stay reachable while the
        // view is being torn down.
        unbinder.unbind();
    }

    /**
     * Leaves the profile screen by popping the activity's back stack. The success branches of
     * changePhoneNumber and updateEmail call this too.
     */
    @OnClick(R.id.iv_back)
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    boolean sendingVerifyCode = false;

    /**
     * Asks the server to send a verification code to the number in etPhone. Failed checks end with
     * a field error or an alert, and no request is sent. The loading dialog shown before the
     * request is closed in onFinish.
     */
    void sendPhoneVerifyCode() {
        try {
            if (sendingVerifyCode)
                return;

            KeyboardUtil.hideKeyboard(getActivity());

            // The phone field is expected to start with a three-character country prefix such as
            // "+60", which is dropped here. For example, "+60123456789" leaves "123456789". A
            // field shorter than three characters leaves an empty string, which fails validation.
            final String rawPhone = etPhone.getText().toString();
            final String phone = rawPhone.length() >= 3 ? rawPhone.substring(3) : "";
            // Accepts 9 to 11 digits and nothing else, because ^ and $ make find() match the whole
            // string. For example "123456789" passes, while "12345678" and "12345678a" fail.
            Pattern pattern = Pattern.compile("^\\d{9,11}$");
            Matcher matcher = pattern.matcher(phone);
            if (!matcher.find()) {
                etPhone.setError(getString(R.string.error_invalid_phone_format));
                return;
            }

            // Puts the fixed "+60" prefix back in front of the digits, whatever three characters
            // were typed, so the result can be compared with the stored phone. For example
            // "+60123456789" stays "+60123456789".
            final String fullPhone = "+60" + phone;
            // Stops with an alert when the number equals the saved one. member.getPhone() must not
            // be null here, because equals is called on it.
            if (member.getPhone().equals(fullPhone)) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_same_phone_number));
                return;
            }

            final String url = ApiConfig.baseUrl + "/Member/SendVerifyCode2";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            JSONObject payloadJson = new JSONObject();
            payloadJson.put("memberId", member.getId());
            payloadJson.put("phone", fullPhone);
            payloadJson.put("first", "n");
            // The hash input is only the full phone, combined with the member's secret key.
            // String.valueOf on a String returns the same text.
            String hash = AppUtils.sha256Concat(String.valueOf(fullPhone), member.getSecretKey());
            payloadJson.put("hash", hash);
            // The whole JSON, hash included, is encrypted into Base64 text, and that text is the
            // request body.
            String encryptedJson = AesCrypto.encryptToBase64(payloadJson.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            AbstractHttpEntity entity = new StringEntity(encryptedJson);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // timeout 90 seconds
            // Passing the Context to post ties the request to it. The handler delivers its
            // callbacks on the thread that created it, here the main thread, so the callbacks can
            // touch views directly.
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonString = new String(responseBody, "UTF-8");
                        JSONObject responseBodyJson = new JSONObject(jsonString);
                        // A reply with no ResponseCode reads as 0, and one with no ResponseMsg
                        // reads as empty. A reply with neither key therefore lands in the else
                        // branch and shows R.string.error, then "0", then R.string.alert_error.
                        int responseCode = responseBodyJson.optInt("ResponseCode", 0);
                        String responseMsg = responseBodyJson.optString("ResponseMsg", "");

                        if (responseCode == 200) {

                            Toast tost = Toast.makeText(getActivity(), R.string.verify_code, Toast.LENGTH_SHORT);
                            tost.setGravity(Gravity.CENTER, 0, 0);
                            tost.show();

                        } else {
                            // Shows the server's own message when there is one. The "null" check
                            // covers a JSON null, which optString turns into the text "null".
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        // A reply body that is not valid JSON lands here and shows the generic
                        // error alert.
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // An HTTP 408 gets the timeout text. Any other failure status gets the generic
                    // error with the status number appended, for example "500".
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The library calls onFinish after either onSuccess or onFailure, so the
                    // loading dialog closes whichever way the request ends.
                    progressDialog.dismiss();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Encryption and JSON-building errors are thrown before client.post is reached, so no
            // request goes out, and the user sees R.string.security_error.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Opens the code dialog right after sendPhoneVerifyCode returns, whatever its outcome, because
     * that call only starts an asynchronous request.
     */
    @OnClick(R.id.tv_verify_phone)
    void dialogVerifyPhone() {
        sendPhoneVerifyCode();

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") final View view = layoutInflaterAndroid.inflate(R.layout.layout_alert_dialog_tac_code, null);
        final EditText text = view.findViewById(R.id.tac_Code);
        // Kept in a field so that fillTacCodeFromSms can write a code from an SMS into the open
        // dialog.
        tacCodeText = text;
        // Both buttons get null listeners here and real ones after show(), because getButton
        // returns the buttons only once the dialog is showing. A listener set directly on the
        // button also stops the dialog from closing by itself, so the Submit check can keep it
        // open.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setTitle(getString(R.string.label_edit_tac))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.submit, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // An empty code keeps the dialog open and shows an error. Any other text closes the dialog
        // and passes the code to changePhoneNumber.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = text.getText().toString();
                if (verifyCode.length() == 0) {
                    etName.setError(ProfileFragment.this.getString(R.string.error_pls_fill_up_tac));
                } else {
                    dialog.dismiss();
                    changePhoneNumber(verifyCode);
                }
            }
        });
    }

    /**
     * Submits the typed phone together with the dialog's code. It repeats the format check and the
     * same-number check of sendPhoneVerifyCode on the field's current text.
     */
    void changePhoneNumber(final String verifyCode) {
        try {
            KeyboardUtil.hideKeyboard(getActivity());

            final int memberId = member.getId();
            // Strips the three-character prefix in the same way as sendPhoneVerifyCode, so
            // "+60123456789" becomes "123456789".
            final String phone = etPhone.getText().toString().substring(3);

            // Validate
            Pattern pattern = Pattern.compile("^\\d{9,11}$");
            Matcher matcher = pattern.matcher(phone);
            if (!matcher.find()) {
                etPhone.setError(getString(R.string.error_invalid_phone_format));
                return;
            }
            // An empty code stops the request here and puts the error on etPhone.
            if (verifyCode.isEmpty()) {
                etPhone.setError(getString(R.string.error_invalid_verify_code));
                return;
            }

            final String newPhone = "+60" + phone;
            if (member.getPhone().equals(newPhone)) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_same_phone_number));
                return;
            }

            final String url = ApiConfig.baseUrl + "/Member/ChangePhoneNumber";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            JSONObject payloadJson = new JSONObject();
            payloadJson.put("memberId", memberId);
            payloadJson.put("newPhone", newPhone);
            payloadJson.put("verifyCode", verifyCode);
            // The hash input joins the id, the new phone and the code with no separators. For
            // example id 42, "+60123456789" and "123456" give "42+60123456789123456".
            String hash = AppUtils.sha256Concat(String.valueOf(memberId) + newPhone + verifyCode, member.getSecretKey());
            payloadJson.put("hash", hash);
            String encryptedJson = AesCrypto.encryptToBase64(payloadJson.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            AbstractHttpEntity entity = new StringEntity(encryptedJson);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // timeout 90 seconds
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonString = new String(responseBody, "UTF-8");
                        JSONObject responseBodyJson = new JSONObject(jsonString);
                        int responseCode = responseBodyJson.optInt("ResponseCode", 0);
                        String responseMsg = responseBodyJson.optString("ResponseMsg", "");

                        // On success the saved profile is written first. Then "phone" is set to
                        // the new number, so if saveProfile also writes that key, the new number
                        // is the value kept. After the toast, back() closes the screen.
                        if (responseCode == 200) {
                            UserPrefs sp = new UserPrefs(getContext());
                            sp.saveProfile(member);
                            sp.putString("phone", newPhone);

                            etPhone.setText(member.getPhone());
                            Toast tost = Toast.makeText(getActivity(), "Update success!", Toast.LENGTH_SHORT);
                            tost.setGravity(Gravity.CENTER, 0, 0);
                            tost.show();
                            back();
                        } else if (responseCode == 400) {
                            // Server code 400 gets the invalid verification code message instead
                            // of ResponseMsg.
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_invalid_verify_code));
                        } else if (responseCode == 1002) {
                            // Server code 1002 gets the phone-already-taken message.
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.api_error_phone_number_already_taken));
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * An empty email shows a field error. Any other text goes straight to updateEmail without a
     * format check, so a badly formed address is left to the server, whose 500 reply shows a
     * format alert.
     */
    @OnClick(R.id.tv_verify_email)
    void dialogEditEmail() {
        final String email = etEmail.getText().toString();
        if (email.length() == 0)
            etEmail.setError(getString(R.string.error_pls_fill_up_email));
        else
            updateEmail(email);
    }

    /**
     * Sends a new email and, on success, stores the profile the server returns. It uses the same
     * encrypt-and-post flow as the phone requests, with its own codes for the error replies.
     */
    void updateEmail(final String email) {
        try {
            KeyboardUtil.hideKeyboard(getActivity());

            final String url = ApiConfig.baseUrl + "/Member/UpdateEmail";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            JSONObject payloadJson = new JSONObject();
            payloadJson.put("memberId", member.getId());
            payloadJson.put("email", email);
            String hash = AppUtils.sha256Concat(String.valueOf(member.getId()) + email, member.getSecretKey());
            payloadJson.put("hash", hash);
            String encryptedJson = AesCrypto.encryptToBase64(payloadJson.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            AbstractHttpEntity entity = new StringEntity(encryptedJson);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // timeout 90 seconds
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonString = new String(responseBody, "UTF-8");
                        JSONObject responseBodyJson = new JSONObject(jsonString);
                        String responseMsg = responseBodyJson.optString("ResponseMsg");
                        int responseCode = responseBodyJson.optInt("ResponseCode", 0);
                        if (responseCode == 200) {
                            // ResponseData becomes the Member saved to UserPrefs. Unlike in
                            // uploadProfilePicture, the member field is not replaced here.
                            JSONObject ResponseData = responseBodyJson.optJSONObject("ResponseData");
                            UserPrefs sp = new UserPrefs(getContext());
                            Member updatedMember = new Member(ResponseData);
                            sp.saveProfile(updatedMember);
                            etEmail.setText(updatedMember.getEmail());

                            Toast tost = Toast.makeText(getActivity(), "Update success!", Toast.LENGTH_SHORT);
                            tost.setGravity(Gravity.CENTER, 0, 0);
                            tost.show();
                            back();
                        } else if (responseCode == 500) {
                            // Code 500 is shown as a format error and 1003 as an email already in
                            // use. These alerts use the literal title "Alert" instead of
                            // R.string.alert.
                            AppUtils.showAlert(getActivity(), "Alert", "Please Insert Correct Format");
                        } else if (responseCode == 1003) {
                            AppUtils.showAlert(getActivity(), "Alert", getString(R.string.api_error_email_already_taken));
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }

                        // Runs after any reply that parsed, whether it succeeded or failed, and
                        // puts the default label back in place of the verify button.
                        tvVerifyEmail.setVisibility(View.GONE);
                        tvVerifyEmailDefault.setVisibility(View.VISIBLE);

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Uploads a compressed copy of the image at filePath and, on success, swaps in the returned
     * member and its picture. A null or empty path returns before any dialog appears, for example
     * when the gallery cursor found no row.
     */
    void uploadProfilePicture(String filePath) {
        KeyboardUtil.hideKeyboard(getActivity());

        if (filePath == null || filePath.isEmpty())
            return;

        try {
            final String url = ApiConfig.baseUrl + "/Member/UpdateProfilePicture";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            RequestParams requestParams = new RequestParams();

            // image file
            File originalFile = new File(filePath);
            // The file sent is the one returned by AppUtils.compressImage, not originalFile.
            File imageFile = AppUtils.compressImage(getContext(), originalFile);
            requestParams.put("imageFile", imageFile);

            // hash
            JSONObject payloadJson = new JSONObject();
            payloadJson.put("memberId", member.getId());
            // Only the member id is hashed here. The encrypted JSON travels as the "hash" form
            // field next to the image, not as the request body.
            String hash = AppUtils.sha256Concat(String.valueOf(member.getId()), member.getSecretKey());
            payloadJson.put("hash", hash);
            String hashHeader = AesCrypto.encryptToBase64(payloadJson.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            requestParams.put("hash", hashHeader);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // timeout 90 seconds
            // There is no Context argument here, unlike in the JSON posts. RequestParams holding a
            // File is sent as a multipart form.
            client.post(url, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonString = new String(responseBody, "UTF-8");
                        JSONObject responseBodyJson = new JSONObject(jsonString);
                        String responseMsg = responseBodyJson.optString("ResponseMsg");
                        int responseCode = responseBodyJson.optInt("ResponseCode", 0);
                        if (responseCode == 200) {
                            JSONObject ResponseData = responseBodyJson.optJSONObject("ResponseData");
                            UserPrefs sp = new UserPrefs(getContext());
                            Member updatedMember = new Member(ResponseData);
                            sp.saveProfile(updatedMember);
                            // Replacing member means later hashes and the text-change comparisons
                            // use the server's copy.
                            member = updatedMember;
                            loadProfileImage(updatedMember.getImageUrl());
                            Toast tost = Toast.makeText(getActivity(), "Update success!", Toast.LENGTH_SHORT);
                            tost.setGravity(Gravity.CENTER, 0, 0);
                            tost.show();
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException | FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Offers camera, gallery or cancel, and sends the first two on to takePhoto or
     * openGalleyChooseImage.
     */
    void clickProfilePicture() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_from_galley), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.pls_select));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its text, not its index, so the three strings must
                // differ from one another for each item to reach its branch.
                if (items[which].equals(getString(R.string.take_photo))) {
                    dialog.dismiss();

                    takePhoto();
                } else if (items[which].equals(getString(R.string.choose_from_galley))) {
                    dialog.dismiss();
                    openGalleyChooseImage();
                } else if (items[which].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Launches the camera to write a new photo into external storage. If any of the three
     * permissions is denied, it asks for them with code 2000 instead, and
     * onRequestPermissionsResult calls this again once all are granted.
     */
    void takePhoto() {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so "not
        // denied" here means the same as granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {

            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The pattern yyyyMMddHHmmss gives 14 digits, so the name is "MyReceipt_", then 14
            // digits, then ".jpg". onActivityResult rebuilds the same path from this field.
            photoFileName = "MyReceipt_" + timestampFormat.format(now) + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = new File(Environment.getExternalStorageDirectory(), photoFileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider",
                    photoFile));
            // Request code 1001 identifies the camera result in onActivityResult.
            startActivityForResult(intent, 1001);

        } else {

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
        }
    }

    /**
     * Opens a chooser for picking an image from MediaStore. If either storage permission is
     * denied, it asks for both with code 2001, so that onRequestPermissionsResult can open the
     * picker again.
     */
    void openGalleyChooseImage() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Request code 1000 identifies the gallery result in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1000);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2001);
        }
    }

    /**
     * Set by takePhoto and read in onActivityResult. Keeping it in a field lets the name outlive
     * the camera activity.
     */
    private String photoFileName = "";

    /**
     * The code field of the latest dialog from dialogVerifyPhone. It is null until that dialog
     * opens, so an earlier SMS makes fillTacCodeFromSms fail inside its try and show the
     * invalid-code toast.
     */
    private EditText tacCodeText;

    /**
     * The arguments bundle stays empty. This fragment takes its data from UserPrefs rather than
     * from arguments.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binds every @BindView field to the inflated layout and keeps the Unbinder for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserPrefs sp = new UserPrefs(getContext());
        // The member loaded here is the one the handlers below use. loadProfile must return a
        // non-null profile, because the next line calls methods on it.
        member = sp.loadProfile();

        // With no image URL the bundled logo is shown; with one, the logo appears while loading
        // and on error. Both branches apply CenterCrop, RoundedCorners(1) and CircleCrop in that
        // order, so the picture ends up round.
        if (member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
            Glide.with(getContext())
                    .load(member.getImageUrl())
                    .error(R.drawable.viplogo)
                    .placeholder(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
        }


        // Filling the fields from member makes each one start equal to the saved value.
        etName.setText(member.getName());
        etEmail.setText(member.getEmail());
        etPhone.setText(member.getPhone());
    }

    /**
     * Dispatches results by request code. Code 1000 is the gallery and 1001 the camera, and both
     * go to uploadProfilePicture. Code 1 is SMS consent, whose text goes to fillTacCodeFromSms.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {

                // The gallery returns a content URI. The file path is read from the MediaStore
                // DATA column, because uploadProfilePicture takes a path.
                Uri uri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
                String picturePath = null;
                // An empty cursor leaves picturePath null, and uploadProfilePicture returns early
                // on a null path.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();

                // upload
                uploadProfilePicture(picturePath);

            } else if (requestCode == 1001) {

                // Rebuilds the path from photoFileName, the same name takePhoto gave the camera.
                // The intent data is not read, since with EXTRA_OUTPUT the camera writes into that
                // file.
                File imageFile = new File(Environment.getExternalStorageDirectory(), photoFileName);
                String picturePath = imageFile.getPath();


                // upload
                uploadProfilePicture(picturePath);
            }
        }

        // sms verification
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request code 1 is the consent activity that the receiver starts. Its result intent
            // carries the SMS text.
            String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            fillTacCodeFromSms(message);
        }
    }

    /**
     * Takes the text between "Code " and ". TQ", so "Your Code 123456. TQ" gives "123456". If ".
     * TQ" is missing, indexOf returns -1 and substring throws; a null message or a null
     * tacCodeText also throws. In each of these cases the catch shows the invalid-code toast.
     */
    private void fillTacCodeFromSms(final String message) {
        try {
            int codeStartIndex = message.indexOf("Code ") + "Code ".length();
            int codeEndIndex = message.indexOf(". TQ");
            String code = message.substring(codeStartIndex, codeEndIndex);

            tacCodeText.setText(code);
        } catch (Exception e) {
            Toast tost = Toast.makeText(getActivity(), R.string.invalid_sms_verify_code, Toast.LENGTH_SHORT);
            tost.setGravity(Gravity.CENTER, 0, 0);
            tost.show();
        }
    }

    /**
     * Handles SmsRetriever broadcasts. On SUCCESS it fills the code at once if the message text is
     * present; otherwise it starts the consent intent with request code 1, and onActivityResult
     * gets the text. Other statuses fall through the switch and do nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        try {
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                            if (message == null || message.isEmpty()) {
                                Intent messageIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                                int SMS_CONSENT_REQUEST = 1;
                                startActivityForResult(messageIntent, SMS_CONSENT_REQUEST);
                            } else
                                fillTacCodeFromSms(message);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    };

    /**
     * For codes 2000 and 2001 it calls takePhoto or openGalleyChooseImage again once every
     * permission is granted. A denial for which shouldShowRequestPermissionRationale is false
     * opens the settings dialog and stops the loop. Any other denial just ends the call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2000 || requestCode == 2001) {
            Boolean allRequestSuccess = true;

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allRequestSuccess = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        // The camera message is used for both request codes, the gallery one
                        // included.
                        showPermissionDialog(getString(R.string.permission_need_camera));
                        return;
                    }
                }
            }

            if (allRequestSuccess) {
                if (requestCode == 2000) {
                    takePhoto();
                } else if (requestCode == 2001) {
                    openGalleyChooseImage();
                }
            }
        }
    }

    /**
     * The positive button opens this app's system settings page through a "package:" URI, so the
     * user can grant permissions there.
     */
    private void showPermissionDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.permission_required);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.app_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Applies the same circular transform as onViewCreated, but sets no placeholder or error
     * image. Glide.with(this) ties the load to this fragment's lifecycle.
     */
    void loadProfileImage(String imageUrl) {
        Glide.with(this)
                .load(imageUrl)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
    }

    /**
     * Shows the verify button only while the text differs from the member's email. Unchanged text,
     * for example after the field is refilled, shows the default label.
     */
    void onTextChangeEmail(CharSequence s) {
        if (s.toString().equals(member.getEmail())) {
            tvVerifyEmail.setVisibility(View.GONE);
            tvVerifyEmailDefault.setVisibility(View.VISIBLE);
        } else {
            tvVerifyEmailDefault.setVisibility(View.GONE);
            tvVerifyEmail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the full field text, prefix included, with the saved phone. For example
     * "+60123456789" against a saved "+60123456789" shows the default label.
     */
    void onTextChangePhone(CharSequence s) {
        if (s.toString().equals(member.getPhone())) {
            tvVerifyPhone.setVisibility(View.GONE);
            tvVerifyPhoneDefault.setVisibility(View.VISIBLE);
        } else {
            tvVerifyPhoneDefault.setVisibility(View.GONE);
            tvVerifyPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown in place of tvVerifyPhone while the phone field still matches the saved phone.
     */
    @BindView(R.id.tv_verify_phone_default)
    TextView tvVerifyPhoneDefault;

    /**
     * Shown in place of tvVerifyEmail while the email is unchanged, and after any parsed reply
     * from updateEmail.
     */
    @BindView(R.id.tv_verify_email_default)
    TextView tvVerifyEmailDefault;
}
