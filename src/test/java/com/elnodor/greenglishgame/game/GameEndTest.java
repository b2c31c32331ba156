package com.elnodor.greenglishgame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.util.Prefs;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.onesignal.OneSignal;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameEndTest extends GameServerTestSupport {
    private static final int[] ROWS = {R.id.ll_w1, R.id.ll_w2, R.id.ll_w3, R.id.ll_w4, R.id.ll_w5};
    private static final String LEADERBOARD = "leaderboard_top_scorers";

    /**
     * Each test starts with no Google account signed in.
     */
    @Before
    public void signedOut() {
        new GoogleSignInClient().signOut();
    }

    /** Answers the sign-in screen the game screen opened: with an account, or cancelled. */
    private static void answerSignIn(Activity activity, boolean withAccount) {
        // Request code 9001 and the sign-in action identify the prompt the game screen starts for
        // a result.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        Intent answer = new Intent();
        if (withAccount)
            answer.putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, new GoogleSignInAccount("ann@example.com"));
        // A cancelled answer carries no account extra.
        shadowOf(activity).receiveResult(signIn.intent, withAccount ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    private static long leaderboardScore(Activity activity) {
        // A player with no score yet reads as 0, so "before plus points" also holds for a first
        // submission.
        LeaderboardScore score = Games.getLeaderboardsClient(activity, new GoogleSignInAccount("ann@example.com"))
                .loadCurrentPlayerLeaderboardScore(LEADERBOARD, 2, 0).getResult().get();
        return score == null ? 0 : score.getRawScore();
    }

    /** Plays a random game against the stand-in opponent, answering each round right or wrong. */
    private GameJoinedActivity play(boolean signIn, Boolean... right) throws Exception {
        Prefs.setPlayerOne(true);
        final GameCodeShareActivity share = Robolectric.buildActivity(GameCodeShareActivity.class,
                new Intent().putExtra("find_random", true)).setup().get();
        waitFor(() -> text(share, R.id.tv_opponent).equals(GameServer.OPPONENT_NAME));
        idleFor(4000);
        final GameJoinedActivity activity = Robolectric.buildActivity(GameJoinedActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        // Sign-in is answered before the first round, so every submission in the game sees its
        // outcome.
        answerSignIn(activity, signIn);
        // Each round picks the first word card, waits for the meaning question, and then finds an
        // option. It scans the four options against the server's WORDS pairs of word and meaning.
        // For a right answer it picks an option whose word's meaning matches the shown meaning;
        // for a wrong one, an option whose meaning differs. A later match overwrites an earlier
        // one, so the last matching option is the one clicked.
        for (boolean answer : right) {
            assertTrue(shown(activity, R.id.ll_attack));
            click(activity, R.id.cv_word1);
            waitFor(() -> shown(activity, R.id.ll_meaning_to_word));
            int chosen = -1;
            for (int option = 0; option < 4; option++)
                for (String[] card : GameServer.WORDS)
                    if (card[0].equals(text(activity, OPTIONS[option]))
                            && card[1].equals(text(activity, R.id.tv_meanings)) == answer)
                        chosen = option;
            click(activity, ANSWERS[chosen]);
            waitFor(() -> shown(activity, R.id.rl_score));
            click(activity, R.id.cv_next_round);
        }
        // After the last round, the screen waits before the report, with Home hidden. 3500 ms
        // later the report is shown.
        assertEquals("Please wait while we generate game report", text(activity, R.id.tv_info_message));
        assertFalse(shown(activity, R.id.tv_home));
        idleFor(3500);
        assertTrue(shown(activity, R.id.ll_report));
        // The report rows put the wrong answers first. For example, play(false, false, false,
        // true, true, true) has two wrong answers out of five, so rows 0 and 1 are red and rows 2
        // to 4 are green.
        for (int row = 0; row < 5; row++)
            assertEquals(Collections.frequency(Arrays.asList(right), false) > row ? R.drawable.background_red
                    : R.drawable.background_green, shadowOf(activity.findViewById(ROWS[row]).getBackground()).getCreatedFromResId());
        assertTrue(shown(activity, R.id.tv_home));
        click(activity, R.id.tv_home);
        return activity;
    }

    /**
     * This relies on getTags calling back before it returns; otherwise tags[0] would still be
     * null.
     */
    private static String tag(String key) {
        final JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(sent -> tags[0] = sent);
        return tags[0].optString(key);
    }

    @Test
    public void aWonGameEndsInTheReportAndGoesToTheLeaderboard() throws Exception {
        // The log is cleared so that the count of analytics lines below covers this game only.
        ShadowLog.clear();
        long before = leaderboardScore(new Activity());
        GameJoinedActivity activity = play(true, true, true, true, true, true);
        assertEquals("You won!", text(activity, R.id.tv_result_message));
        assertFalse(text(activity, R.id.tv_w5).isEmpty());
        // 5-3: ceil(5 * 0.65 + (5 - 2) * 0.35) = 5 goes to the leaderboard, then the profile score is -1.
        assertEquals(before + 5, leaderboardScore(activity));
        assertEquals(-1, Prefs.getPlayerScore());
        assertEquals(1, Prefs.getWinningStreak());
        assertEquals(1, Prefs.getGameFinishCount());
        assertEquals("1", tag("game_finished"));
        assertEquals(4, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertEquals(GameStartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTieAndALossEndInTheirVerdicts() throws Exception {
        // A tie with no account signed in brings the Play Services toast.
        GameJoinedActivity tie = play(false, false, false, true, true, true);
        assertEquals("It's a tie!", text(tie, R.id.tv_result_message));
        assertEquals("Problem connecting with your Google Play Services account", ShadowToast.getTextOfLatestToast());
        // Prefs carry over from the tie within this test. The finish count reaches 2 because the
        // tie counted too. The loss resets the streak, and the score stays -1.
        GameJoinedActivity loss = play(false, true, false, false, false, false);
        assertEquals(GameServer.OPPONENT_NAME + " won!", text(loss, R.id.tv_result_message));
        assertEquals(0, Prefs.getWinningStreak());
        assertEquals(-1, Prefs.getPlayerScore());
        assertEquals(2, Prefs.getGameFinishCount());
    }

    @Test
    public void theProfileScoreRuleAndTheStreakAchievement() {
        GameJoinedActivity activity = Robolectric.setupActivity(GameJoinedActivity.class);
        // A 4-2 win from no score: raw ceil(2.6 + 1.05) = 4 is larger than -1, stored -1 + 4 + 1.
        activity.updateProfileScore(4, 2, true);
        assertEquals(4, Prefs.getPlayerScore());
        assertEquals(1, Prefs.getWinningStreak());
        assertEquals("Problem connecting with your Google Play Services account", ShadowToast.getTextOfLatestToast());
        // A 2-4 loss: raw -4, the present 4 is larger and stays.
        activity.updateProfileScore(2, 4, false);
        assertEquals(4, Prefs.getPlayerScore());
        assertEquals(0, Prefs.getWinningStreak());
        // A stored 8 and a 5-0 win: raw ceil(3.25) = 4, and 8 + 4 is past 10.
        Prefs.setPlayerScore(8);
        activity.updateProfileScore(5, 0, true);
        assertEquals(12, Prefs.getPlayerScore());

        // Five wins in a row unlock the achievement once, for a signed-in player only.
        String achievement = activity.getString(R.string.achievement_winning_streak);
        // Unlocks are counted relative to this starting number, since the recorded unlocks are
        // kept statically and may already hold entries from earlier tests.
        int unlocked = Collections.frequency(AchievementsClient.unlocked, achievement);
        // Each pass starts with a loss, so the streak is back at 0. Six straight wins then follow.
        // Signed out, nothing unlocks. Signed in, the fifth win unlocks once and the sixth adds
        // nothing.
        for (boolean signedIn : new boolean[]{false, true}) {
            if (signedIn)
                answerSignIn(activity, true);
            activity.updateProfileScore(2, 4, false);
            for (int streak = 1; streak <= 6; streak++) {
                activity.updateProfileScore(5, 0, true);
                assertEquals(streak, Prefs.getWinningStreak());
                assertEquals(signedIn && streak >= 5 ? 1 : 0, Collections.frequency(AchievementsClient.unlocked, achievement) - unlocked);
            }
        }
    }

    @Test
    public void signInOnResumeMakesTheLeaderboardsClient() {
        // A controller is kept so that pause and resume can be driven on the same instance.
        ActivityController<GameJoinedActivity> controller = Robolectric.buildActivity(GameJoinedActivity.class).setup();
        GameJoinedActivity activity = controller.get();
        // Turned down, the sign-in screen is not opened again, not even on the next resume.
        answerSignIn(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The next game asks again.
        GameJoinedActivity next = Robolectric.setupActivity(GameJoinedActivity.class);
        answerSignIn(next, true);
        // The account signed in on the second screen is also what the first screen's context sees
        // as the last signed-in account.
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));

        long before = leaderboardScore(activity);
        // A 5-0 win's raw score of 4 goes to the leaderboard. The profile score is left at -1
        // afterwards.
        next.updateProfileScore(5, 0, true);
        assertEquals(before + 4, leaderboardScore(activity));
        assertEquals(-1, Prefs.getPlayerScore());
        // A game whose silent sign-in has not run yet submits through the last signed-in account.
        Robolectric.buildActivity(GameJoinedActivity.class).create().get().updateProfileScore(5, 0, true);
        assertEquals(before + 8, leaderboardScore(activity));

        // While an account is signed in, a resume does not open the prompt.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Signed out with no active network, a resume toasts about the connection instead of
        // opening the prompt.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Please check Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
