/*
 * Runs when a push notification arrives. It logs any customkey value from the extra data, then
 * cancels the notification with the fixed id OS_NOTIFICATION_ID whenever no game user name is
 * saved.
 */
package com.elnodor.greenglishgame.network;

import android.util.Log;

import com.elnodor.greenglishgame.util.AppConstants;
import com.elnodor.greenglishgame.util.Prefs;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalReceiver implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;

        if (data != null) {
            // With a null fallback, a missing key gives null and the log is skipped.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);

        }
        if (Prefs.getGameUserName() == null) {
            OneSignal.cancelNotification(AppConstants.OS_NOTIFICATION_ID);
        }
    }
}
