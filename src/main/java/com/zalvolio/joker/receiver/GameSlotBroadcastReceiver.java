/*
 * Receives broadcasts without acting on them: onReceive returns at once for every intent.
 */
package com.zalvolio.joker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameSlotBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
