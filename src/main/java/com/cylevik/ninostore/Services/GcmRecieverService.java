/*
 * Receives Firebase Cloud Messaging messages and shows each notification body in an alert dialog
 * over the activity held in Application.appActivity. Messages with only a data part are ignored.
 * Messages arrive off the main thread, so the dialog is posted to the main looper. The class also
 * offers a foreground check and a builder for a system notification that opens MenuActivity.
 */
package com.cylevik.ninostore.Services;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cylevik.ninostore.R;
import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.activities.MenuActivity;

import java.util.List;

public class GcmRecieverService extends FirebaseMessagingService {
    private static final String TAG = "GcmRecieverService";
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stores itself as its context once created, before any message is delivered.
        context = this;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        final RemoteMessage.Notification notification = message.getNotification();
        // getNotification is null for data-only messages, and those are dropped without any
        // display.
        if (notification == null) return;

        // Dialogs must be built on the UI thread, so the body is handed to a main-looper Handler
        // instead of being shown directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(notification.getBody());
            }
        });
    }

    public void showDialog(String body) {
        // A dialog needs an activity window; when no MenuActivity is registered, the message body
        // is discarded silently.
        if (Application.appActivity != null) {
            new AlertDialog.Builder(Application.appActivity)
                    .setTitle("NinoStore")
                    .setMessage(body)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // OK only dismisses the dialog; no other action follows.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(true)
                    .show();
        }
    }

    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the top task; an empty list means the app is treated
        // as not in front.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

        if (task.isEmpty()) {
            return false;
        }
        return task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
    }

    public void sendNotification(Context context, String title, String body) {

        final Intent intent = new Intent(context, MenuActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MenuActivity back to the top instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(title)
                                .bigText(body)
                )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);
        // The large icon is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            noBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        final Notification notification = noBuilder.build();
        // Hide the small icon drawn over the large icon on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Looks up the framework's "right_icon" view id by name in the android package; a
            // result of 0 means it was not found, and nothing is hidden.
            int rightIconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (rightIconId != 0) {
                // Each of the three remote views may be null depending on platform and style, so
                // each is checked on its own.
                if (notification.contentView != null)
                    notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);

                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);

                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
            }
        }

        final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Casting the current millisecond time to int keeps its low 32 bits, so notifications
        // posted at different milliseconds get different ids and stack rather than replace one
        // another.
        mgr.notify((int) System.currentTimeMillis(), notification);
    }
}
