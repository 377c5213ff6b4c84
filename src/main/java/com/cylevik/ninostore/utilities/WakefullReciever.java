/*
 * Shows a long toast for each broadcast delivered; it never calls startWakefulService, so no wake
 * lock is taken.
 */
package com.cylevik.ninostore.utilities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

public class WakefullReciever extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Intent Detected.", Toast.LENGTH_LONG).show();
    }
}
