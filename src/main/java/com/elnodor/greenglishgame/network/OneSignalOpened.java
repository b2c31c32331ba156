/*
 * Handles taps on push notifications. A launch URL opens in a viewer. Otherwise the tapped action
 * or the notification's extra data chooses between setting a do-not-disturb tag, starting a game
 * and opening the store listing. Every screen is started from the application context taken from
 * FacebookSdk, so each intent carries FLAG_ACTIVITY_NEW_TASK. Starting a game depends on the saved
 * game user name: with a name and a network, the user is marked as player one and sent to
 * GameCodeShareActivity; with no name, the user is sent to GameStartActivity.
 */
package com.elnodor.greenglishgame.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.elnodor.greenglishgame.game.GameCodeShareActivity;
import com.elnodor.greenglishgame.game.GameStartActivity;
import com.elnodor.greenglishgame.util.AppConstants;
import com.elnodor.greenglishgame.util.Prefs;
import com.facebook.FacebookSdk;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalOpened implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // A launch URL takes priority: when it is present, action ids and extra data are not
        // looked at.
        String launchUrl = result.notification.payload.launchURL;
        if (launchUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FacebookSdk.getApplicationContext().startActivity(intent);
        } else if (result.action != null) {
            OSNotificationAction.ActionType actionType = result.action.type;

            // This check stands apart from the if/else chain below, so after the tag is sent the
            // chain is still evaluated for the same tap.
            if (result.action.actionID != null && result.action.actionID.equals(AppConstants.OS_DND)) {
                try {
                    JSONObject data = new JSONObject();
                    // The username is added only when one is saved; the do-not-disturb flag is
                    // sent either way.
                    if (Prefs.getGameUserName() != null) {
                        data.put("username", Prefs.getGameUserName());
                    }
                    data.put(AppConstants.OS_DND, true);
                    OneSignal.sendTags(data);
                } catch (JSONException e) {
                    // On a JSON failure the error is only logged and no tags are sent.
                    Log.d("OSig", "JSON Error");
                }
            }

            // The chain is tested in order: play-now button first, then rating data, then a plain
            // open of the notification.
            if (result.action.actionID != null && result.action.actionID.equals(AppConstants.OS_PLAY_NOW)) {
                if (Prefs.getGameUserName() != null) {
                    if (isNetworkConnected()) {
                        // Player one is stored with apply before the code-share screen starts.
                        Prefs.setPlayerOne(true);
                        Intent i = new Intent(FacebookSdk.getApplicationContext(), GameCodeShareActivity.class);
                        i.putExtra(AppConstants.IS_ONE_SIGNAL, true);
                        // REORDER_TO_FRONT brings an existing instance of the screen forward
                        // instead of stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        FacebookSdk.getApplicationContext().startActivity(i);
                    } else {
                        // With no network, only a toast is shown and no screen opens.
                        showErrorMessage("Check Internet connection!");
                    }
                } else {
                    // With no saved user name, the start screen opens without any network check.
                    Intent i = new Intent(FacebookSdk.getApplicationContext(), GameStartActivity.class);
                    i.putExtra(AppConstants.IS_ONE_SIGNAL, true);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    FacebookSdk.getApplicationContext().startActivity(i);
                }
            } else if (result.notification.payload.additionalData != null
                    && result.notification.payload.additionalData.has("is_rating")) {
                JSONObject extraData = result.notification.payload.additionalData;

                // Only the key's presence matters here; its value is never compared with anything.
                if (extraData != null && extraData.optString("is_rating", null) != null) {
                    if (isNetworkConnected()) {
                        // The store URL is built from the app's own package name. When offline,
                        // nothing happens and no toast is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + FacebookSdk.getApplicationContext().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FacebookSdk.getApplicationContext().startActivity(intent);
                    }
                }
            } else if (actionType == OSNotificationAction.ActionType.Opened) {
                if (Prefs.getGameUserName() != null) {
                    if (isNetworkConnected()) {
                        Prefs.setPlayerOne(true);
                        Intent i = new Intent(FacebookSdk.getApplicationContext(), GameCodeShareActivity.class);
                        i.putExtra(AppConstants.IS_ONE_SIGNAL, true);
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        FacebookSdk.getApplicationContext().startActivity(i);
                    } else {
                        showErrorMessage("Check Internet connection!");
                    }
                } else {
                    Intent i = new Intent(FacebookSdk.getApplicationContext(), GameStartActivity.class);
                    i.putExtra(AppConstants.IS_ONE_SIGNAL, true);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    FacebookSdk.getApplicationContext().startActivity(i);
                }
            }
        }
    }

    /**
     * Returns true whenever the system reports any active network info object.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Uses the application context, so a short toast can be shown from this handler even though it
     * is not an activity.
     */
    public void showErrorMessage(String message) {
        Toast.makeText(FacebookSdk.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
