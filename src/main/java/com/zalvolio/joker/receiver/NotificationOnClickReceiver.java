/*
 * Turns a tap on a notification into an activity launch, passing the incoming "action" extra on
 * with isClickedFromNotification set to true. It inspects the top activity of the most recent
 * task. Web-view screens swallow the tap, the password login screen is brought forward, and any
 * other screen leads to MainActivity2. With no task at all, the landing screen starts.
 */
package com.zalvolio.joker.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvolio.joker.LandingActivity;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.controller.LoginPasswordActivity;

public class NotificationOnClickReceiver extends BroadcastReceiver {

    /***
     * onReceive
     * onClick Notification
     * @param context : context
     * @param intent: intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // May be null when the extra is absent; it is forwarded unchanged to whichever screen is
        // started.
        String action = intent.getStringExtra("action");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A running task of the app (the only tasks listed since Lollipop, the lowest version
        // the app runs on) is taken to mean the app is already open; otherwise the app starts
        // from the landing screen.
        if (!am.getRunningTasks(1).isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
            // These are substring matches, so any top activity whose class name contains one of
            // these words counts, and the tap is ignored while it is showing.
            if (runningTaskInfo.topActivity.getClassName().indexOf("Wv4DJokerWeb") > -1 ||
                    runningTaskInfo.topActivity.getClassName().indexOf("WvGrandTiger") > -1 ||
                    runningTaskInfo.topActivity.getClassName().indexOf("WebView") > -1 ||
                    runningTaskInfo.topActivity.getClassName().indexOf("WvTesla") > -1)
                return;
            if (runningTaskInfo.topActivity.getClassName().indexOf("LoginPassword") > -1) {
                //login
                Intent intent1 = new Intent(context, LoginPasswordActivity.class);
                // NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP
                // with CLEAR_TOP reuses an existing instance and removes the activities above it.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Every branch sets the same two extras, so each target screen can tell it was
                // opened from a notification and which action was tapped.
                intent1.putExtra("isClickedFromNotification", true);
                intent1.putExtra("action", action);
                context.startActivity(intent1);
            } else {
                // main activity
                Intent intent1 = new Intent(context, MainActivity2.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("isClickedFromNotification", true);
                intent1.putExtra("action", action);
                context.startActivity(intent1);
            }
        } else {
            Intent intent1 = new Intent(context, LandingActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("isClickedFromNotification", true);
            intent1.putExtra("action", action);
            context.startActivity(intent1);
        }
    }


}
