// Stand-in for the OneSignal 3.x SDK's OSNotification: a received notification; its content is in
// payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
