// Stand-in for the Facebook SDK's GraphRequest, only the "me" request: it answers on the main
// thread with the Graph fields of the account in the JSON file named by the system property
// "facebook.account" (only the fields asked for in the "fields" parameter, when one is given).
// Nothing reaches Facebook.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        final String fields = parameters.getString("fields");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String error = null;
                if (accessToken == null) {
                    error = "An active access token must be used to query the current user";
                } else {
                    try {
                        object = pick(readAccount(), fields);
                    } catch (IOException | JSONException e) {
                        error = "Could not read the Facebook account: " + e.getMessage();
                    }
                }
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object, error));
                }
            }
        });
    }

    /** Keeps the asked fields ("id , name , picture.type(large)" asks for id, name and picture). */
    private static JSONObject pick(JSONObject account, String fields) throws JSONException {
        if (fields == null || fields.trim().isEmpty()) {
            return account;
        }
        JSONObject picked = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim().split("[.{]")[0].trim();
            if (account.has(name)) {
                picked.put(name, account.get(name));
            }
        }
        return picked;
    }

    /** The account file that the system property facebook.account names; the login reads it too. */
    public static JSONObject readAccount() throws IOException, JSONException {
        String path = System.getProperty("facebook.account");
        if (path == null || path.isEmpty()) {
            throw new IOException("the system property facebook.account is not set");
        }
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
    }
}
