// Stand-in for the OneSignal 3.x SDK's OSNotificationPayload: a notification's text and the extra
// data sent with it.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
