/*
 * Handles each push notification the OneSignal SDK delivers. If the screen is off, it first wakes
 * the device. Then, when the payload carries extra data, it records the product id, body text and
 * game flag twice: in the default shared preferences and through a NotificationObject. Whether
 * this app's task is on top decides the "bg" value written (2 in front, 1 behind). It also decides
 * whether a broadcast goes out so that a running screen can react at once.
 */
package com.cylevik.ninostore.Services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.cylevik.ninostore.objects.NotificationObject;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    /**
     * Application context passed in by the SDK setup; it is used for system services, preferences
     * and broadcasts.
     */
    Context context;
    public ExampleNotificationReceivedHandler(Context context) {
        this.context = context;
    }
    @Override
    public void notificationReceived(OSNotification notification) {
        // The screen is woken only when it is off; with the screen on, processing goes straight to
        // the payload.
        PowerManager pm= (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(!pm.isScreenOn())
        {
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
            // keeps it lit briefly after the lock ends.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"MyLock");
            // The 10000 ms timeout makes each lock release itself after ten seconds without an
            // explicit release call.
            wl.acquire(10000);
            // The partial lock keeps the CPU running for the same ten seconds while the payload is
            // handled.
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyCpuLock");
            wl_cpu.acquire(10000);
        }
        JSONObject  additionalData = notification.payload.additionalData;
        // Notifications without additional data stop here, after the optional wake-up.
        if(additionalData != null) {
            String pId = null;
            try {
                // getString throws JSONException when a key is absent, so a payload missing either
                // productId or isGame writes nothing at all.
                pId = additionalData.getString("productId");
                String isGame = additionalData.getString("isGame");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("pId", pId);
                editor.putString("content", notification.payload.body);
                editor.putString("isGame", isGame);
                NotificationObject notifObj = new NotificationObject(notification.payload.body, pId, isGame);
                notifObj.save(context);
                // The "bg" value tells the rest of the app whether the notification arrived while
                // this app's task was on top.
                if (isAppInForeground(context)) {
                    editor.putInt("bg", 2);
                    Intent intent = new Intent();
                    // A custom broadcast action lets a screen that is already showing pick up the
                    // stored notification without waiting for a restart.
                    intent.setAction("com.tutorialspoint.CUSTOM_INTENT");
                    context.sendBroadcast(intent);
                } else {
                    editor.putInt("bg", 1);
                }
                // The four edits are committed together only here, asynchronously; an exception
                // earlier discards all of them.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the single top task, so an empty list means no task
        // is known and the answer is false.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

        if (task.isEmpty()) {
            return false;
        }
        return task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
    }
}
