package com.elnodor.greenglishgame;

import android.app.Application;

import com.elnodor.greenglishgame.network.OneSignalOpened;
import com.elnodor.greenglishgame.network.OneSignalReceiver;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;

/**
 * The app's Application: holds the instance Prefs falls back to, initialises the Facebook SDK
 * (the notification handlers read its application context) and registers them with OneSignal.
 */
public class GREEnglishGame extends Application {
    private static GREEnglishGame instance;

    public static GREEnglishGame getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this Application, not null, to anything the SDK
        // setup below reaches into.
        instance = this;
        // Runs before OneSignal is set up, because the handlers registered next read the Facebook
        // SDK's context.
        FacebookSdk.sdkInitialize(this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalOpened())
                .setNotificationReceivedHandler(new OneSignalReceiver())
                .init();
    }
}
