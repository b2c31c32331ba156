package com.elnodor.greenglishgame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (see README): starts the stand-in game server on 127.0.0.1 and points the app at
 * it, then opens the manifest's launcher activity under Robolectric, the app's host here, and
 * prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the game.port property, 3000 when unset. The server and the URL
        // given to the app both use it, so they always agree.
        int port = Integer.parseInt(System.getProperty("game.port", "3000"));
        new GameServer(port).start();
        // Set after the server starts and before the activity is built, so the app connects to the
        // local server.
        System.setProperty("game.server", "http://127.0.0.1:" + port);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so a change of launcher needs no edit
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
