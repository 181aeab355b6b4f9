// Stand-in for the OneSignal SDK's opened push: the notification and its payload's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public static class OSNotification {
        public OSNotificationPayload payload = new OSNotificationPayload();
    }

    public static class OSNotificationPayload {
        public JSONObject additionalData;
    }

    public OSNotification notification = new OSNotification();

    OSNotificationOpenResult(JSONObject additionalData) {
        notification.payload.additionalData = additionalData;
    }
}
