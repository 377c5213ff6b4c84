/*
 * Runs each time Firebase refreshes the instance ID token, and logs only whether a token came
 * back, never the token value itself.
 */
package com.cylevik.ninostore.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class RefreshTokenService extends FirebaseInstanceIdService {
    private static final String TAG = "MyInstanceIDLS";
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TOKEN:", refreshedToken != null ? "refreshed" : "missing");
    }
}
