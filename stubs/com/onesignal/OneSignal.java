/* Stand-in for the OneSignal 3.x push SDK, whose aar needs Firebase and Play services that no registry here serves: see README. */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the handlers the app registers and hands them each notification that arrives or is opened
 * (the push service calls notificationReceived and notificationOpened); keeps the tags sent.
 */
public class OneSignal {
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static Context appContext;
    private static NotificationReceivedHandler receivedHandler;
    private static NotificationOpenedHandler openedHandler;
    private static final JSONObject tags = new JSONObject();

    public static class Builder {
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public void init() {
            receivedHandler = received;
            openedHandler = opened;
        }
    }

    public static Builder startInit(Context context) {
        appContext = context.getApplicationContext();
        return new Builder();
    }

    public static void notificationReceived(OSNotification notification) {
        if (receivedHandler != null)
            receivedHandler.notificationReceived(notification);
    }

    public static void notificationOpened(OSNotificationOpenResult result) {
        if (openedHandler != null)
            openedHandler.notificationOpened(result);
    }

    public static void cancelNotification(int id) {
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void sendTag(String key, String value) {
        try {
            tags.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendTags(JSONObject keyValues) {
        for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sendTag(key, keyValues.optString(key));
        }
    }

    /**
     * This stub hands back the tags sent in this JVM at once, on the caller's thread, from one
     * static object that is never cleared between tests. OneSignal itself fetches the tags from
     * its server and answers asynchronously.
     */
    public static void getTags(GetTagsHandler handler) {
        handler.tagsAvailable(tags);
    }
}
