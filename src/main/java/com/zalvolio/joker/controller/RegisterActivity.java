/*
 * Collects a password, its confirmation, an optional email and a referral code for sign-up. It
 * checks them and then starts AddWithdrawBankAccountActivity with those values and the phone
 * number as intent extras. onCreate binds the views, reads the phone number from the launching
 * intent and the stored referral code from AppPrefs, and shows the referral row only when a code
 * is stored. Clicks on the submit and back views reach next and back through the view binding.
 */
package com.zalvolio.joker.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvolio.joker.R;

import app.BaseActivity;
import app.session.AppPrefs;
import app.util.AppUtils;
import app.util.KeyboardUtil;

public class RegisterActivity extends BaseActivity {
    public EditText etPassword;
    public EditText etPassword2;
    public EditText etMail;
    public EditText etRef;
    public TextView tvSubmit;
    public LinearLayout llRef;

    /**
     * Read from the "phoneNumber" extra in onCreate and forwarded under the different key "phone".
     */
    public String phoneNumber;
    /**
     * The stored referral; next does not use this field but reads the etRef text into a local of
     * the same name.
     */
    public String referralCode;

    public void back() {
        onBackPressed();
    }

    /**
     * Every check runs before the single return, so all faulty fields show their errors at once.
     * It moves on only when none failed.
     */
    public void next() {
        //hide keyboard
        KeyboardUtil.hideKeyboard(this);
        boolean isValid = true;
        String password1 = etPassword.getText().toString();
        String password2 = etPassword2.getText().toString();
        String email = etMail.getText().toString();


        // Any entry shorter than 6 fails: "12345" gets the error, while "123456" passes this
        // check.
        if (password1 == "" || password1.isEmpty() || password1.length() < 6) {
            etPassword.setError(getString(R.string.error_pls_fill_six_digit_password));
            isValid = false;

        }

        if (password2 == "" || password2.isEmpty() || password2.length() < 6) {
            etPassword2.setError(getString(R.string.error_pls_fill_six_digit_password));
            isValid = false;

        }
        // The match check runs when both entries are exactly 6 characters, all that the fields
        // take.
        if (password1.length() == 6 && password2.length() == 6) {
            // A mismatch is flagged on the first field only.
            if (!password1.equals(password2)) {
                etPassword.setError(getString(R.string.error_password_not_same));
                isValid = false;
            }
        }

        // Email is optional: an empty entry skips validation and is still forwarded as "".
        if (!email.isEmpty()) {

            if (!AppUtils.isValidEmail(email)) {
                etMail.setError(getString(R.string.error_invalid_email));
                isValid = false;
            }
        }


        if (!isValid) {
            return;
        }
        String referralCode=etRef.getText().toString();
        // The no_referral resource text counts as no code and is sent as an empty string.
        if (referralCode.equals(getString(R.string.no_referral))){
            referralCode="";
        }


        Intent intent = new Intent(RegisterActivity.this, AddWithdrawBankAccountActivity.class);
        intent.putExtra("phone",phoneNumber);
        intent.putExtra("password", password1);
        intent.putExtra("email", email);
        intent.putExtra("referralCode", referralCode);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        AppPrefs appPrefs = new AppPrefs(RegisterActivity.this);
        referralCode = appPrefs.getReferralBy();
        appPrefs.getFirebaseToken();


        // The referral row is shown and prefilled only when a non-empty code is stored.
        if (referralCode!=null&&!referralCode.isEmpty()){
            llRef.setVisibility(View.VISIBLE);
            etRef.setText(referralCode);
        }else{
            llRef.setVisibility(View.GONE);
        }

    }
}
