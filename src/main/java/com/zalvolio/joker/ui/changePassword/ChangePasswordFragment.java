/*
 * Lets a signed-in member change their password. changePassword checks the three input fields,
 * then builds a JSON request with a SHA-256 hash keyed by the member's secret key. It encrypts
 * that request to Base64 and posts it asynchronously, and the response handler shows the result.
 * The member profile loaded in onViewCreated supplies that secret key, so a change can only be
 * sent once the view has been created. The ButterKnife binding made in onCreateView is released in
 * onDestroy.
 */
package com.zalvolio.joker.ui.changePassword;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.UserPrefs;
import app.model.Member;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.util.KeyboardUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {
    /**
     * Member profile loaded in onViewCreated; changePassword reads its secret key through this
     * field to sign the request hash.
     */
    public Member session;

    public EditText etOldPassword;
    public EditText etNewPassword;
    public EditText etNewPassword2;

    /**
     * The argument bundle is empty; nothing in this fragment reads arguments.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assigned in onCreateView and released in onDestroy.
     */
    public Unbinder unbinder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle b) {
        View view = lf.inflate(R.layout.fragment_change_password, vg, false);

        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Pops this fragment off the back stack, returning to the previous screen; called after a
     * successful change.
     */
    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void changePassword() {
        try {
            KeyboardUtil.hideKeyboard(getActivity());
            // This local UserPrefs hides the Member field of the same name, so the field must be
            // reached as this.session below.
            UserPrefs session = new UserPrefs(getContext());
            Member member = session.loadProfile();
            int memberId = member.getId();
            String oldPassword = etOldPassword.getText().toString();
            String newPassword = etNewPassword.getText().toString();
            String newPassword2 = etNewPassword2.getText().toString();
            Boolean isValid = true;
            // Each field is checked separately, without returning early, so every short field
            // shows its error at once; "12345" (5 characters) fails and "123456" passes.
            if (oldPassword == null || oldPassword.isEmpty() || oldPassword.length() < 6) {
                etOldPassword.setError(getString(R.string.error_pls_fill_six_digit_password));
                isValid = false;
            }
            if (newPassword == null || newPassword.isEmpty() || newPassword.length() < 6) {
                etNewPassword.setError(getString(R.string.error_pls_fill_six_digit_password));
                isValid = false;
            }
            if (newPassword2 == null || newPassword2.isEmpty() || newPassword2.length() < 6) {
                etNewPassword2.setError(getString(R.string.error_pls_fill_six_digit_password));
                isValid = false;
            }
            if (!isValid) return;

            // Matching is checked only after all lengths pass, and the mismatch error goes on the
            // first new-password field.
            if (!newPassword.equals(newPassword2)) {
                etNewPassword.setError(getString(R.string.error_password_not_same));
                return;
            }

            String url = ApiConfig.baseUrl + "/Member/ChangePassword";
            // The loading dialog stays up until the response handler's onFinish dismisses it.
            final ProgressDialog pDialog = AppUtils.createLoadingDialog(getActivity());
            pDialog.show();


            JSONObject obj = new JSONObject();
            obj.put("memberId", memberId);
            obj.put("oldPassword", oldPassword);
            obj.put("newPassword", newPassword);
            // The hash input is the plain concatenation of id, old and new password, e.g. id 42,
            // "abcdef", "ghijkl" gives "42abcdefghijkl", which sha256Concat then combines with the
            // member's secret key.
            String hash = memberId + oldPassword + newPassword;
            obj.put("hash", AppUtils.sha256Concat(hash, this.session.getSecretKey()));

            // The request body is the encrypted JSON payload
            String enc = AesCrypto.encryptToBase64(String.valueOf(obj), "YOUR_ENCRYPTION_KEY");
            // The whole JSON object travels as an encrypted Base64 string, posted with content
            // type text/plain rather than as JSON.
            StringEntity params = new StringEntity(enc);
            params.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms, i.e. a 90-second timeout.
            client.setTimeout(90000);
            client.post(getContext(),
                    url,
                    params,
                    "text/plain",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // the screen was left (or rebuilt) while the change was on its way
                            if (!isAdded()) return;
                            try {
                                String response = new String(responseBody, "UTF-8");
                                JSONObject json = new JSONObject(response);
                                // A missing ResponseCode defaults to 0, and a missing ResponseMsg
                                // to "", so such replies fall through to the generic error branch.
                                int responseCode = json.optInt("ResponseCode", 0);
                                String responseMessage = json.optString("ResponseMsg", "");

                                // 200 means success and 400 means a wrong old password; any other
                                // code shows the server message, or a generic error when there is
                                // none.
                                if (responseCode == 200) {
                                    json.optJSONObject("ResponseData");

                                    Toast toast = Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    back();
                                } else if (responseCode == 400) {
                                    AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.api_error_wrong_old_password));
                                } else if (responseMessage == null || responseMessage.isEmpty() || responseMessage.equals("null")) {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                                } else {
                                    AppUtils.showAlert(getContext(), getString(R.string.alert), responseMessage);
                                }
                            } catch (UnsupportedEncodingException | JSONException e) {
                                e.printStackTrace();
                                AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.alert_error));
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The dialog is dismissed before the isAdded check, so it closes even
                            // if the screen was left while the request ran.
                            pDialog.dismiss();
                            if (!isAdded()) return;
                            // All three fields are cleared on success and on failure alike, so the
                            // user retypes them after any attempt.
                            etOldPassword.setText("");
                            etNewPassword.setText("");
                            etNewPassword2.setText("");

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (!isAdded()) return;
                            // A 408 gets the dedicated timeout message; every other failure status
                            // is shown as the error string, the code and the generic alert text.
                            if (statusCode == 408) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    }
            );
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Only errors raised while building or encrypting the request land here; errors in the
            // callbacks are handled inside the handler.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caches the profile for the hash key used by changePassword.
        session = new UserPrefs(getContext()).loadProfile();
    }
}
