/*
 * Robolectric tests of the host's code-share screen, run against the test game server. The screen
 * shows an eight-character code, can share it, and opens the game screen once an opponent is
 * seated. The gameOpened helper checks that handoff for every path: Bob joining by code, a random
 * opponent, and Find random pressed on a hosted game. Other tests cover recreation and back, which
 * must leave one message listener and a closed socket. The last covers a failed connection, which
 * toasts and returns to the start screen.
 */
package com.elnodor.greenglishgame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.network.GameSocket;
import com.elnodor.greenglishgame.util.Prefs;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCodeShareActivityTest extends GameServerTestSupport {
    private static final int[] BOXES = {R.id.tv_c1, R.id.tv_c2, R.id.tv_c3, R.id.tv_c4,
            R.id.tv_c5, R.id.tv_c6, R.id.tv_c7, R.id.tv_c8};

    /** Waits for the opponent's name, then for the game screen that opens 4 s later. */
    private Intent gameOpened(final GameCodeShareActivity activity, final String opponent) throws Exception {
        // The opponent's name appears first, together with the "Playing against" message.
        waitFor(() -> text(activity, R.id.tv_opponent).equals(opponent));
        assertEquals("Playing against", text(activity, R.id.tv_info_message));
        // Idling 3900 ms and then 100 more pins the handoff to the 4-second mark. Nothing has
        // started before it, and the game screen has started right after it.
        idleFor(3900);
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        idleFor(100);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameJoinedActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(opponent, game.getStringExtra("opponent_name"));
        assertTrue(game.getBooleanExtra("is_from_code_share", false));
        // The first question travels in the intent as a JSON string, with four cards.
        assertEquals(4, new JSONObject(game.getStringExtra("game_first_question")).getJSONArray("cards").length());
        // The connect-error listener is gone before the game screen takes over the shared socket.
        assertFalse(GameSocket.getGameSocketInstance().hasListeners(Socket.EVENT_CONNECT_ERROR));
        return game;
    }

    @Test
    public void theHostSharesTheCodeAndTheGameStartsWhenPlayerTwoJoins() throws Exception {
        Prefs.setPlayerOne(true);
        final GameCodeShareActivity activity = Robolectric.setupActivity(GameCodeShareActivity.class);
        // The last box filling means the whole code is shown. It is read box by box and must look
        // like "ABCD1234": four capitals, then four digits.
        waitFor(() -> !text(activity, R.id.tv_c8).isEmpty());
        StringBuilder code = new StringBuilder();
        for (int box : BOXES)
            code.append(text(activity, box));
        assertTrue(code.toString(), code.toString().matches("[A-Z]{4}[0-9]{4}"));

        click(activity, R.id.btn_share_code);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent's text is the bare code, nothing around it.
        assertEquals(code.toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.waiting_for_player), text(activity, R.id.tv_message));

        Opponent bob = new Opponent();
        // Bob joins as a raw socket client, sending his name and the code read off the boxes.
        bob.emit("join_game", "name", "Bob", "gameCode", code.toString());
        Intent game = gameOpened(activity, "Bob");

        // The handoff intent alone is enough to build the game screen. It opens on the attack
        // panel with its fourth word filled.
        GameJoinedActivity joined = Robolectric.buildActivity(GameJoinedActivity.class, game).setup().get();
        assertTrue(shown(joined, R.id.ll_attack));
        assertFalse(text(joined, R.id.tv_word4).isEmpty());
        bob.socket.close();
    }

    @Test
    public void aRandomOpponentIsSeated() throws Exception {
        Prefs.setPlayerOne(true);
        Intent intent = new Intent().putExtra("find_random", true);
        GameCodeShareActivity activity = Robolectric.buildActivity(GameCodeShareActivity.class, intent).setup().get();
        // With find_random set, the server seats its own opponent without anyone joining.
        Intent game = gameOpened(activity, gameserver.GameServer.OPPONENT_NAME);
        assertTrue(game.getBooleanExtra("find_random", false));
        // The shared socket is closed before the second screen opens its own connection.
        GameSocket.closeSocket();

        // The host's own code: Find random seats the opponent in the hosted game.
        final GameCodeShareActivity host = Robolectric.setupActivity(GameCodeShareActivity.class);
        waitFor(() -> !text(host, R.id.tv_c8).isEmpty());
        click(host, R.id.btn_find_random);
        // Pressed on a hosted screen, Find random still seats the opponent. The handoff, however,
        // carries find_random as false.
        assertFalse(gameOpened(host, gameserver.GameServer.OPPONENT_NAME).getBooleanExtra("find_random", false));
    }

    @Test
    public void aRecreatedScreenListensOnceAndBackClosesTheSocket() throws Exception {
        ActivityController<GameCodeShareActivity> controller = Robolectric.buildActivity(GameCodeShareActivity.class).setup();
        final Socket socket = GameSocket.getGameSocketInstance();
        // The socket must be connected before recreating, so that both instances register on the
        // same live socket.
        waitFor(socket::connected);
        // A configuration change: the new instance's listener replaces the old one's.
        controller.recreate();
        assertEquals(1, socket.listeners("message").size());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Back disconnects the socket. GameSocket then hands out a different instance.
        waitFor(() -> !socket.connected());
        assertNotSame(socket, GameSocket.getGameSocketInstance());
    }

    @Test
    public void aConnectionErrorWarnsAndLeadsHome() throws Exception {
        // The server is down before the screen opens, so its first connection attempt fails.
        serverDown();
        GameCodeShareActivity activity = Robolectric.setupActivity(GameCodeShareActivity.class);
        waitFor(() -> "Please check your Internet connection and try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(GameStartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
