/*
 * Drives the app's OneSignal handlers through the stub's notificationReceived and
 * notificationOpened entry points under Robolectric. A received notification is cancelled when no
 * game name is stored. An opened one leads to one of four places, chosen by its launch URL, its
 * additional data, the action button pressed and whether a name is stored and a network is up: the
 * browser, the store page, the start screen or the share screen. It can also set a do-not-disturb
 * tag or show a toast instead.
 */
package com.elnodor.greenglishgame.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnodor.greenglishgame.game.GameCodeShareActivity;
import com.elnodor.greenglishgame.game.GameStartActivity;
import com.elnodor.greenglishgame.util.AppConstants;
import com.elnodor.greenglishgame.util.Prefs;
import com.facebook.FacebookSdk;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notifications reach the handlers GREEnglishGame registers with OneSignal. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
        // FacebookSdk keeps the first Application of the JVM, and each Robolectric test has its own.
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        // Clearing the private flag through reflection makes the next sdkInitialize run again for
        // this test's application. If the field is renamed, getDeclaredField throws and every test
        // fails in setup.
        initialized.set(null, false);
        FacebookSdk.sdkInitialize(app);
    }

    /**
     * Only the additional data and the launch URL are filled in, and either may be null, so each
     * case states exactly what its payload carries.
     */
    private static OSNotification notification(JSONObject data, String launchUrl) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = data;
        notification.payload.launchURL = launchUrl;
        return notification;
    }

    /**
     * A null action id stands for a tap on the notification body (Opened), and any other id for
     * that button (ActionTaken). The result is the next activity started through the application,
     * or null if the handler started none.
     */
    private Intent open(JSONObject data, String launchUrl, String actionId) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification(data, launchUrl);
        result.action = new OSNotificationAction();
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened
                : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = actionId;
        OneSignal.notificationOpened(result);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aNotificationWithNoNameStoredIsCancelled() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder with a channel id needs that channel to exist on the notification
        // manager.
        manager.createNotificationChannel(new NotificationChannel("game", "Game", NotificationManager.IMPORTANCE_DEFAULT));
        Notification shown = new Notification.Builder(app, "game").setSmallIcon(android.R.drawable.star_on).build();

        // The notification is posted under the id the app cancels, so the handler's cancel shows
        // up as the count going from 1 to 0.
        manager.notify(AppConstants.OS_NOTIFICATION_ID, shown);
        Prefs.setGameUserName("Ann");
        OneSignal.notificationReceived(notification(null, null));
        assertEquals(1, shadowOf(manager).size());

        Prefs.clearAll();
        OneSignal.notificationReceived(notification(null, null));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void anOpenedNotificationLeadsWhereItsPayloadSays() throws Exception {
        // A launch URL alone is enough to open it in a view intent, with no additional data.
        Intent browser = open(null, "https://example.com/words", null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/words", browser.getDataString());

        // An is_rating flag leads to the store page built from this app's package name.
        Intent rating = open(new JSONObject().put("is_rating", true), null, null);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), rating.getDataString());

        // No name is stored yet, so Play Now goes to the start screen, marked as coming from a
        // notification.
        Intent start = open(null, null, AppConstants.OS_PLAY_NOW);
        assertEquals(GameStartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra(AppConstants.IS_ONE_SIGNAL, false));

        Prefs.setGameUserName("Ann");
        for (String action : new String[]{AppConstants.OS_PLAY_NOW, null}) {
            // The flag is cleared before each open, so the later assertTrue shows that the handler
            // itself set player one, both for the Play Now button and for a plain tap whose data
            // is an empty object.
            Prefs.setPlayerOne(false);
            Intent play = open(new JSONObject(), null, action);
            assertEquals(GameCodeShareActivity.class.getName(), play.getComponent().getClassName());
            assertTrue(play.getBooleanExtra(AppConstants.IS_ONE_SIGNAL, false));
            assertTrue(Prefs.isPlayerOne());
        }

        // Do-not-disturb starts no screen. The stub's getTags calls the handler at once, so
        // tags[0] is already set when it is read. The tags also carry the stored name.
        assertNull(open(null, null, AppConstants.OS_DND));
        // The one-element array lets the anonymous handler hand back its result, since a local
        // variable it uses must be effectively final.
        final JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject sent) {
                tags[0] = sent;
            }
        });
        assertEquals("true", tags[0].getString("os_dnd"));
        assertEquals("Ann", tags[0].getString("username"));

        // Without an active network, a plain tap starts nothing and shows a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(open(null, null, null));
        assertEquals("Check Internet connection!", ShadowToast.getTextOfLatestToast());
        // No other activity is queued either, so the handler did not start something later in the
        // same call.
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }
}
