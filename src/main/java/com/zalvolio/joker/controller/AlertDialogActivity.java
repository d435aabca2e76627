package com.zalvolio.joker.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.joker.R;

import app.BaseActivity;
import app.session.AppPrefs;

/**
 * Shown when the member's session was ended by the server (push "kickLogin", or the kick flag that
 * PushHandler left in AppPrefs and LandingActivity finds on start). PushHandler has already wiped
 * the member's data; this screen tells the member why, clears the kick state and opens the login
 * screen.
 */
public class AlertDialogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPrefs appPrefs = new AppPrefs(this);

        // Same reason types and messages as PushHandler.handleKickLogin
        String message = appPrefs.getKickReason() == 1
                ? getString(R.string.api_error_member_in_active)
                : getString(R.string.alert_acc_login_other_device);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(message);
        // Not cancelable, so the member must tap OK. Back or an outside tap cannot skip clearing
        // the kick state.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToLogin();
            }
        });
        builder.show();
    }

    public final void goToLogin() {
        // Cleared before login opens, so LandingActivity will not bring this screen back on the
        // next start.
        new AppPrefs(this).clearKickState();

        Intent intent = new Intent(AlertDialogActivity.this, LoginActivity.class);
        // Clears the task so no screen from the ended session stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
