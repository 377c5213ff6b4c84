// Stand-in for the Facebook SDK's LoginManager. A login succeeds for the account in the JSON file
// of Graph "me" fields (id, name, email, gender, picture.data.url) named by the system property
// "facebook.account": it makes a current AccessToken and calls onSuccess. With no such property or
// readable file with an "id", it leaves no current AccessToken and calls onError. The answer is
// posted on the main thread, to the callback registered last (the app has one CallbackManager).
// Nothing reaches Facebook.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONException;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /** Replaces the callback registered earlier, as registering again on a CallbackManager does. */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(null);
                String userId;
                try {
                    userId = GraphRequest.readAccount().getString("id");
                } catch (IOException | JSONException e) {
                    if (target != null) {
                        target.onError(new FacebookException("Facebook login failed: " + e.getMessage()));
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId));
                if (target != null) {
                    target.onSuccess(new LoginResult());
                }
            }
        });
    }
}
