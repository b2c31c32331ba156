/*
 * Robolectric tests of the game screen seen from the joiner's side, run against the test server. A
 * raw socket client, Bob, hosts and plays player one. The typeCode helper opens the screen as
 * player two, types a code one box at a time and presses Join. The tests cover rejected codes, a
 * full round with its timer and scoring, and the exit dialogs and back. They also cover Bob
 * leaving and the rule of which connection errors show a toast.
 */
package com.elnodor.greenglishgame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.network.GameSocket;
import com.elnodor.greenglishgame.util.Prefs;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameJoinedActivityTest extends GameServerTestSupport {
    private static final int[] WORDS = {R.id.tv_word1, R.id.tv_word2, R.id.tv_word3, R.id.tv_word4};

    /** Opens the game screen as a joiner and types the code into its boxes, one character each. */
    private GameJoinedActivity typeCode(String code) {
        // Player two is what makes the screen open on the code entry view.
        Prefs.setPlayerOne(false);
        GameJoinedActivity activity = Robolectric.setupActivity(GameJoinedActivity.class);
        assertTrue(shown(activity, R.id.sv_enter_code));
        idleFor(100); // the first layout's frame, which places the boxes for the focus search
        // Types into whichever box has focus: each character moves it to the next box.
        activity.findViewById(R.id.et_ec_c1).requestFocus();
        for (char c : code.toCharArray()) {
            // The box is looked up afresh for each character, because the screen moves focus after
            // each one. setCurrentFocus keeps the activity's current focus on that same box.
            EditText box = (EditText) activity.getWindow().getDecorView().findFocus();
            shadowOf(activity).setCurrentFocus(box);
            box.setText(String.valueOf(c));
        }
        // Join is pressed whatever the code's length, so validation happens on the screen.
        click(activity, R.id.btn_ec_join_game);
        return activity;
    }

    private static List<String> titles(JSONArray cards) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++)
            titles.add(cards.getJSONObject(i).getString("title"));
        return titles;
    }

    private static List<String> texts(GameJoinedActivity activity, int[] ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids)
            texts.add(text(activity, id));
        return texts;
    }

    @Test
    public void joiningByCodeShowsTheCards() throws Exception {
        Opponent bob = new Opponent();
        String code = bob.host("Bob");

        // Seven characters leave focus on the eighth box and bring the format toast.
        GameJoinedActivity tooShort = typeCode(code.substring(0, 7));
        assertTrue(tooShort.findViewById(R.id.et_ec_c8).isFocused());
        assertEquals("Code should be 4 letters and 4 digits!", ShadowToast.getTextOfLatestToast());
        // The shared socket is closed between attempts, so each typeCode starts its own
        // connection.
        GameSocket.closeSocket();

        // A well-formed code that the server does not know is refused by the server, so the test
        // waits for that toast.
        typeCode("ZZZZ0000");
        waitFor(() -> "Please check the code that you entered! It is either invalid or expired.".equals(ShadowToast.getTextOfLatestToast()));
        GameSocket.closeSocket();

        final GameJoinedActivity activity = typeCode(code);
        waitFor(() -> shown(activity, R.id.ll_attack));
        assertFalse(shown(activity, R.id.sv_enter_code));
        JSONObject joined = bob.next("player_2_joined");
        // The four word views show player two's cards in the same order as the state sent to Bob.
        assertEquals(titles(joined.getJSONObject("state").getJSONObject("player2")
                .getJSONObject("currentState").getJSONArray("cards")), texts(activity, WORDS));
        assertFalse(text(activity, R.id.tv_meaning1).isEmpty());
        bob.socket.close();
    }

    /** Bob picks his first card and waits for the question; gives the card. */
    private static JSONObject bobPicks(Opponent bob, JSONArray cards) throws Exception {
        // Bob plays player one and always picks his first card, in the words category. He waits
        // until the server asks the question.
        JSONObject card = cards.getJSONObject(0);
        bob.emit("select_question_card", "isPlayer1", true, "title", card.getString("title"), "category", "words");
        bob.next("ask_question");
        return card;
    }

    @Test
    public void aRoundIsPickedAskedAnsweredAndScored() throws Exception {
        Opponent bob = new Opponent();
        String code = bob.host("Bob");
        final GameJoinedActivity activity = typeCode(code);
        waitFor(() -> shown(activity, R.id.ll_attack));
        JSONArray bobCards = bob.next("player_2_joined").getJSONArray("cards");

        // The joiner picks before Bob, so the screen waits, naming him.
        click(activity, R.id.cv_word2);
        waitFor(() -> shown(activity, R.id.ll_message));
        assertEquals("Waiting for", text(activity, R.id.tv_info_message));
        assertEquals("Bob", text(activity, R.id.tv_opponent));

        JSONObject card = bobPicks(bob, bobCards);
        waitFor(() -> shown(activity, R.id.ll_meaning_to_word));
        assertEquals(card.getString("description"), text(activity, R.id.tv_meanings));
        assertEquals("Bob challenged you!", text(activity, R.id.tv_category));
        assertEquals("Question 1 of 5", text(activity, R.id.tv_question_count));
        assertEquals(16, ((LinearLayout.LayoutParams) activity.findViewById(R.id.progressLhsFrameLayout).getLayoutParams()).weight, 0);
        // The first question's timer starts at 80 and drops by one each second.
        assertEquals("80", text(activity, R.id.tv_timer));
        idleFor(1000);
        assertEquals("79", text(activity, R.id.tv_timer));
        // The right option is the one whose text is the title of Bob's card.
        int right = texts(activity, OPTIONS).indexOf(card.getString("title"));
        click(activity, ANSWERS[right]);
        // Bob's blank answer counts as wrong, so the score below is 1 to 0.
        bob.emit("submit_answer", "answer", "", "isPlayer1", true);

        JSONObject response = bob.next("show_answer_response");
        waitFor(() -> shown(activity, R.id.rl_score));
        assertEquals(activity.getString(R.string.player_right), text(activity, R.id.tv_response_player));
        assertEquals("Bob got it wrong!", text(activity, R.id.tv_response_opponent));
        assertEquals(card.getString("title"), text(activity, R.id.tv_word));
        assertEquals("1", text(activity, R.id.tv_player_final));
        assertEquals("0", text(activity, R.id.tv_opponent_final));

        click(activity, R.id.cv_next_round);
        assertTrue(shown(activity, R.id.ll_attack));
        // The next round's cards come from player two's state in Bob's show_answer_response.
        assertEquals(titles(response.getJSONObject("state").getJSONObject("player2")
                .getJSONObject("currentState").getJSONArray("cards")), texts(activity, WORDS));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("questions_answered"));

        // Round 2: the timer is 10 s shorter, and running out submits a blank answer.
        click(activity, R.id.cv_word1);
        // This round Bob picks from player one's cards in that same response.
        bobPicks(bob, response.getJSONObject("state").getJSONObject("player1")
                .getJSONObject("currentState").getJSONArray("cards"));
        waitFor(() -> shown(activity, R.id.ll_meaning_to_word));
        assertEquals("Question 2 of 5", text(activity, R.id.tv_question_count));
        assertEquals("70", text(activity, R.id.tv_timer));
        // Idling the full 70 s runs the timer out. The joiner's answer is then wrong and the score
        // stays 1.
        idleFor(70000);
        bob.emit("submit_answer", "answer", "", "isPlayer1", true);
        waitFor(() -> shown(activity, R.id.rl_score));
        assertEquals(activity.getString(R.string.player_wrong), text(activity, R.id.tv_response_player));
        assertEquals("1", text(activity, R.id.tv_player_final));
        bob.socket.close();
    }

    @Test
    public void backAndTheExitButtonsAskThenLeaveForHome() throws Exception {
        final GameJoinedActivity activity = Robolectric.setupActivity(GameJoinedActivity.class);
        final Socket socket = GameSocket.getGameSocketInstance();
        waitFor(socket::connected);
        // Each of the three exit buttons raises the same "End game?" dialog. Each dialog is
        // answered with the positive button, and the loop moves on to the next button.
        for (int exit : new int[]{R.id.chooseWordExitBtn, R.id.answerExitBtn, R.id.reportExitBtn}) {
            click(activity, exit);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("End game?", shadowOf(dialog).getTitle());
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        // The flag is set to true here so that the final assertion shows leaving resets it.
        Prefs.setPlayerOne(true);
        activity.onBackPressed();
        // The back dialog's negative button is what the assertions below follow to the home
        // screen.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameStartActivity.class.getName(), home.getComponent().getClassName());
        // Home opens with CLEAR_TASK, and the socket disconnects.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        waitFor(() -> !socket.connected());
        assertFalse(Prefs.isPlayerOne());
    }

    @Test
    public void theOpponentLeavingLeadsHome() throws Exception {
        Opponent bob = new Opponent();
        final GameJoinedActivity activity = typeCode(bob.host("Bob"));
        waitFor(() -> shown(activity, R.id.ll_attack));
        // Closing Bob's socket makes the screen name him as gone. Two seconds later it goes home.
        bob.socket.close();
        waitFor(() -> shown(activity, R.id.ll_message));
        assertEquals("Bob left the game", text(activity, R.id.tv_info_message));
        idleFor(2000);
        assertEquals(GameStartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionErrorsToastOnTheFirstAndEleventh() throws Exception {
        // With the server down, the first error shows the "CONNECTION ERROR" toast.
        serverDown();
        final GameJoinedActivity activity = Robolectric.setupActivity(GameJoinedActivity.class);
        waitFor(() -> "CONNECTION ERROR".equals(ShadowToast.getTextOfLatestToast()));
        // Closing the real socket stops further server attempts, so each error from here is
        // emitted by the test itself.
        Socket socket = GameSocket.getGameSocketInstance();
        socket.close();
        // Local errors from here on, one at a time (the socket's events come on its own thread).
        while (activity.disconnectCounter < 11) {
            assertEquals(1, ShadowToast.shownToastCount());
            final int errors = activity.disconnectCounter;
            socket.emit(Socket.EVENT_CONNECT_ERROR, "refused");
            waitFor(() -> activity.disconnectCounter > errors);
        }
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
