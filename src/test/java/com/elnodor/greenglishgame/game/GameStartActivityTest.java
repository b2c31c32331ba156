/*
 * Checks the start screen under Robolectric: each case builds the activity, types a name, clicks
 * one of its buttons, and then checks the screen that click started and the name and player-one
 * flag left in Prefs.
 */
package com.elnodor.greenglishgame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartActivityTest {

    /**
     * Robolectric gives each test a new application, so Prefs is bound to it again before the
     * activity or the asserts touch it.
     */
    @Before
    public void freshPrefs() {
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    private Intent press(String name, int button) {
        GameStartActivity activity = Robolectric.setupActivity(GameStartActivity.class);
        // Creating the activity starts a permission request. Taking it off the queue first means
        // the intent returned below is the one the click caused, or null if the click started
        // nothing.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        ((EditText) activity.findViewById(R.id.et_game_user_name)).setText(name);
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachButtonStoresTheNameAndOpensItsScreen() {
        Intent host = press("Ann", R.id.btn_host_game);
        assertEquals(GameCodeShareActivity.class.getName(), host.getComponent().getClassName());
        assertFalse(host.getBooleanExtra("find_random", false));
        assertTrue(Prefs.isPlayerOne());
        assertEquals("Ann", Prefs.getGameUserName());

        // The spaces around the name are trimmed before it is stored, and joining clears the
        // player-one flag that the host click set.
        Intent join = press(" Bob ", R.id.btn_join_game);
        assertEquals(GameJoinedActivity.class.getName(), join.getComponent().getClassName());
        assertFalse(Prefs.isPlayerOne());
        assertEquals("Bob", Prefs.getGameUserName());

        // A new screen fills the field from the stored name and asks for the INTERNET permission
        // again.
        GameStartActivity again = Robolectric.setupActivity(GameStartActivity.class);
        assertEquals("Bob", ((EditText) again.findViewById(R.id.et_game_user_name)).getText().toString());
        assertEquals(Manifest.permission.INTERNET, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);

        // The random-opponent button opens the same share screen as hosting; only the find_random
        // extra tells the two apart.
        Intent random = press("Bob", R.id.btn_random_opponent);
        assertEquals(GameCodeShareActivity.class.getName(), random.getComponent().getClassName());
        assertTrue(random.getBooleanExtra("find_random", false));
        assertTrue(Prefs.isPlayerOne());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // A name of only spaces counts as empty: nothing is started and nothing is stored.
        assertNull(press("  ", R.id.btn_host_game));
        assertEquals("Please enter your game name", ShadowToast.getTextOfLatestToast());
        assertNull(Prefs.getGameUserName());
    }
}
