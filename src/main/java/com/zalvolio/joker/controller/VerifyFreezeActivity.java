/*
 * Lets a member whose account is frozen verify themselves. It reads a beneficiary name and bank
 * account number from the screen, checks that both are filled in, and posts an encrypted JSON
 * payload to the member freeze-status endpoint. memberId, teamId and memberSaltKey come from the
 * launching Intent in onCreate, and checkFreezeStatus needs them, so onCreate must run before any
 * submit. The server's ResponseCode picks the outcome: log in and open MainActivity2, show a
 * mismatch alert, go back to LoginActivity, handle an expired session, or show an error. After a
 * mismatch or error the screen stays open so the user can try again.
 */
package com.zalvolio.joker.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import app.BaseActivity;

import app.session.UserPrefs;

import app.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Member;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VerifyFreezeActivity extends BaseActivity {

    /**
     * Input fields for the name and account number; both are read again on each submit.
     */
    public EditText nameInput, bankAccountInput;

    /**
     * Both default to 0 when the Intent has no such extra, and that 0 is still sent in the
     * payload.
     */
    public int memberId, teamId;
    /**
     * Null when the Intent has no "memberSaltKey" extra; it is passed as the second argument to
     * AppUtils.sha256Concat when building the hash.
     */
    public String memberSaltKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_freeze);

        nameInput = findViewById(R.id.et_name);
        bankAccountInput = findViewById(R.id.et_bank);

        memberSaltKey = getIntent().getStringExtra("memberSaltKey");
        memberId = getIntent().getIntExtra("memberId", 0);
        teamId = getIntent().getIntExtra("teamId", 0);


        // The freeze notice is shown each time onCreate runs, before the user has entered
        // anything.
        AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.freeze_mention));

        findViewById(R.id.tv_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVerification();
            }
        });

        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks both fields before returning, so an empty name and an empty account number each show
     * their own error in the same attempt.
     */
    public void submitVerification() {
        String s_name = nameInput.getText().toString();
        String s_bankAccountNumber = bankAccountInput.getText().toString();

        boolean valid = true;

        // isEmpty does not trim, so input made only of spaces passes this check and is sent.
        if (s_name == "" || s_name.isEmpty()) {
            nameInput.setError(getString(R.string.error_pls_fill_up_beneficial_name));
            valid = false;
        }

        if (s_bankAccountNumber == "" || s_bankAccountNumber.isEmpty()) {
            bankAccountInput.setError(getString(R.string.error_pls_fill_up_bank_acc_number));
            valid = false;
        }


        // A failed check stops here, so no request is built and no dialog is shown.
        if (!valid) {
            return;
        }

        checkFreezeStatus(s_name, s_bankAccountNumber);
    }

    /**
     * Builds the request body, encrypts it and sends it. All response handling runs in the
     * callback below, and success is the only path that stores the profile.
     */
    public final void checkFreezeStatus(String name, String bankAccountNumber) {
        String parameter;
        try {
            JSONObject parameterJson = new JSONObject();
            parameterJson.put("memberId", memberId);
            parameterJson.put("teamId", teamId);
            parameterJson.put("name", name);
            parameterJson.put("bankAcc", bankAccountNumber);
            // The first argument joins the three values with no separator: memberId 42, name "Ann"
            // and account "123" give "42Ann123", which is combined with memberSaltKey.
            parameterJson.put("hash", AppUtils.sha256Concat(String.valueOf(memberId) + name + bankAccountNumber, memberSaltKey));

            parameter = String.valueOf(parameterJson);
            // The encrypted string replaces the plain JSON, so only the AesCrypto output is sent
            // as the request body.
            parameter = AesCrypto.encryptToBase64(parameter, ApiConfig.encryptionKey);

            HttpClient.post(ApiConfig.baseUrl + "/Member/CheckAccFreezeStatus", parameter, ApiConfig.apiToken, new HttpClient.ApiCallback() {

                // The dialog is created when this callback object is constructed, which happens
                // before HttpClient.post is called; it is not created in onStart.
                ProgressDialog progressDialog = AppUtils.createLoadingDialog(VerifyFreezeActivity.this);

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    // Checks before dismissing so that a dialog that is not showing is never
                    // dismissed. The field is then cleared to drop its reference.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }

                @Override
                public void onTimeout() {
                    AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                }

                @Override
                public void onHttpError(int errorCode, String errorMessage) {
                    // 408 is the HTTP Request Timeout status, so it gets the same message as
                    // onTimeout.
                    if (errorCode == 408) {
                        AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), "ErrorCode:" + errorCode + "," + getString(R.string.network_problem_msg));
                    }
                }

                @Override
                public void onFailure(String responseMessage) {
                    AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                }

                @Override
                public void onSuccess(String responseMessage) {
                    try {
                        JSONObject responseJson = new JSONObject(responseMessage);

                        // A missing ResponseCode becomes 0, which falls through to the final else
                        // branch.
                        int responseCode = responseJson.optInt("ResponseCode", 0);
                        String responseMsg = responseJson.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            // 使用 User Info 更新 Member
                            JSONObject userProfile = responseJson.optJSONObject("ResponseData");
                            UserPrefs session = new UserPrefs(VerifyFreezeActivity.this);
                            session.saveProfile(new Member(userProfile));

                            Toast toast = Toast.makeText(VerifyFreezeActivity.this, R.string.login_success, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Intent intent = new Intent(VerifyFreezeActivity.this, MainActivity2.class);
                            // Sends an empty string when QuitPageFlag is missing from the profile.
                            intent.putExtra("quitGameFlag", userProfile.optString("QuitPageFlag",""));
                            startActivity(intent);

                        } else if(responseCode==2001){
                            // Here ResponseData is read as an integer and replaces the "[time]"
                            // placeholder, so a value of 2 puts "2" into the mismatch message. The
                            // return keeps this screen open so the user can correct the name.
                            int data = responseJson.optInt("ResponseData", 0);
                            AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.name_not_match).replace("[time]", String.valueOf(data)));
                            return;

                        } else if(responseCode==2002){
                            int data = responseJson.optInt("ResponseData", 0);
                            AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.bank_account_not_match).replace("[time]", String.valueOf(data)));
                            return;

                        } else if(responseCode==2003) {
                            // NEW_TASK together with CLEAR_TASK clears the existing task, so the
                            // login screen starts fresh and receives freeze=true.
                            Intent intent = new Intent(VerifyFreezeActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("freeze", true);
                            startActivity(intent);

                        } else if (responseCode == 1017) {
                            handleSessionExpired();
                            return;
                        } else {
                            // The literal text "null" is treated as no message, since org.json's
                            // optString returns "null" for a JSON null value.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), responseMsg);
                            } else {
                                // With responseCode 0 this shows the error string, then "0: ",
                                // then the generic alert text.
                                AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                            return;
                        }

                        // Only the 200 and 2003 branches reach this line; every other branch
                        // returns first.
                        finish();
                    } catch (JSONException e) {
                        AppUtils.showAlert(VerifyFreezeActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }


    }
}
