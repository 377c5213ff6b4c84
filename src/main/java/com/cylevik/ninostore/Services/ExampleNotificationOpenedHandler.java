package com.cylevik.ninostore.Services;

import android.content.Context;
import android.content.Intent;

import com.cylevik.ninostore.activities.MenuActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Called by OneSignal when the user opens a notification; brings MenuActivity to the front. The
 * product itself is opened by MenuActivity.onResume from what ExampleNotificationReceivedHandler
 * stored in default preferences ("bg" 1, "pId", "isGame").
 */
public class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    Context context;

    public ExampleNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The kept context is the Application, so a new task is needed; an existing MenuActivity
        // is reordered to the front rather than created again.
        Intent intent = new Intent(context, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
