package com.cylevik.ninostore.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Notification entry kept as a JSON array under the "notifications" key in the default
 * SharedPreferences.
 */
public class NotificationObject {

    public String notificationContent;
    public String productId;
    public String isGame;

    public NotificationObject(String notificationContent, String productId,String isGame) {
        this.notificationContent = notificationContent;
        this.productId = productId;
        this.isGame = isGame;
    }

    /**
     * Inserts at index 0 so the newest comes first, and rewrites the whole list on every call.
     * apply() writes asynchronously, so the data may not be on disk when save returns.
     */
    public void save(Context mContext) {
        // retrieve the default preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // get an editor for preferences
        SharedPreferences.Editor editor =  pref.edit();

        // create a gson
        Gson gson = new Gson();

        // retrieve the json from the preferences
        String notificationJSON = pref.getString("notifications", "");

        // create a new array list of notifications
        ArrayList<NotificationObject> notifications = new ArrayList<>();

        // if stored json is not empty
        if (!notificationJSON.equalsIgnoreCase("")) {
            // get the notifications array from the gson
            notifications = gson.fromJson(notificationJSON,
                    new TypeToken<ArrayList<NotificationObject>>() {
                    }.getType());
        }

        // add current notification to notification list
        notifications.add(0, this);

        // update the preferences
        editor.putString("notifications", gson.toJson(notifications));

        // apply the editor
        editor.apply();
    }


    /**
     * Returns the stored list newest first, or null if nothing was ever saved, so callers must
     * check for null.
     */
    public static ArrayList<NotificationObject> notificationsList(Context mContext){
        // retrieve the default preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // create a gson
        Gson gson = new Gson();

        // retrieve the json from the preferences
        String notificationJSON = pref.getString("notifications", "");

        // stays null when nothing is stored
        ArrayList<NotificationObject> notifications = null;

        // if stored json is not empty
        if (!notificationJSON.equalsIgnoreCase("")) {
            // get the notifications array from the gson
            notifications = gson.fromJson(notificationJSON,
                    new TypeToken<ArrayList<NotificationObject>>() {
                    }.getType());
        }
        return notifications;
    }


}
