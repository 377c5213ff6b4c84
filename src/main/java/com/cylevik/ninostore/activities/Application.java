/*
 * Sets up app-wide state when the process starts. It initializes the Facebook SDK and a shared
 * CallbackManager, then starts OneSignal with this app's opened and received handlers. It also
 * holds static fields that other screens read and write, such as the current MenuActivity and the
 * platforms.
 */
package com.cylevik.ninostore.activities;

import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.cylevik.ninostore.Services.ExampleNotificationOpenedHandler;
import com.cylevik.ninostore.Services.ExampleNotificationReceivedHandler;
import com.cylevik.ninostore.objects.Platform;
import com.cylevik.ninostore.utilities.Api;
import com.onesignal.OneSignal;

public class Application extends android.app.Application {


    /**
     * GcmRecieverService shows its dialogs over this activity; while it is null, incoming message
     * dialogs are skipped.
     */
    public static MenuActivity appActivity;
    public static Platform SELECTED_PLATFORM;
    public static Platform DEFAULT_PLATFORM;
    public static String SELECTED_BROWSER= "MICROSOFT";
    @Override
    public void onCreate() {
        super.onCreate();
        // Facebook setup runs before OneSignal, so Api.callbackManager exists before any other
        // component starts.
        setupFb();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler(this))
                .setNotificationReceivedHandler(new ExampleNotificationReceivedHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                // Only the presence of the registration id is logged, not its value.
                if (registrationId != null)
                    Log.d("debug", "registrationId received");
            }
        });
    }
    private void setupFb()
    {
        FacebookSdk.sdkInitialize(getApplicationContext());
        Api.callbackManager = CallbackManager.Factory.create();
    }
}
