/*
 * Static wrapper around one SharedPreferences file that stores the game user name, ids, rank,
 * score and win counters. The file and a single shared Editor are created lazily from the
 * application instance when init has not been called. Setters write with apply, which is
 * asynchronous, while clearAll writes with commit, which is synchronous. The counter updates read
 * the current value, add one and write it back, so the first call stores 1 over the default of 0.
 */
package com.elnodor.greenglishgame.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnodor.greenglishgame.GREEnglishGame;

public class Prefs {
    private static final String PREFS_NAME = "prefs";
    private static final String GAME_USER_NAME = "game_user_name";
    private static final String GAME_FINISH_COUNT = "game_finish_count";
    private static final String GAME_IS_FIRST_USER = "game_is_first_user";
    private static final String USER_ID = "user_id";
    private static final String PLAYER_RANK = "player_rank";
    private static final String PLAYER_SCORE = "player_score";
    private static final String LAST_ACHIEVEMENT = "last_achievement";
    private static final String DAILY_WIN_COUNT = "daily_win_count";
    private static final String LAST_RESET_TIME = "last_reset_time";
    private static final String WINNING_STREAK = "winning_streak";
    private static final String IS_RATED = "is_rated";
    private static final String CURRENT_GAME_CODE = "current_game_code";

    private static SharedPreferences sp;
    /**
     * One editor is shared by every setter, so any edits still pending on it are written by
     * whichever apply or commit runs next.
     */
    private static SharedPreferences.Editor editor;

    private static SharedPreferences.Editor getEditor() {
        if (editor == null)
            editor = getSP().edit();
        return editor;
    }

    public static void init(Context context) {
        // With a null context nothing is set, and getSP then returns null.
        if (context != null) {
            sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    private static SharedPreferences getSP() {
        if (sp == null) {
            // Falls back to the application instance, so reads and writes work before anyone calls
            // init.
            init(GREEnglishGame.getInstance());
        }
        return sp;
    }

    public static void clearAll() {
        // Removes every key in the file, including the user id and game user name, and commit
        // writes the change before returning.
        getEditor().clear();
        getEditor().commit();
    }

    public static void setPlayerOne(boolean value) {
        getEditor().putBoolean(GAME_IS_FIRST_USER, value).apply();
    }

    public static boolean isPlayerOne() {
        return getSP().getBoolean(GAME_IS_FIRST_USER, false);
    }

    public static void setGameUserName(String value) {
        getEditor().putString(GAME_USER_NAME, value).apply();
    }

    public static String getGameUserName() {
        // The null default means no user; both notification handlers branch on this.
        return getSP().getString(GAME_USER_NAME, null);
    }

    public static int getGameFinishCount() {
        return getSP().getInt(GAME_FINISH_COUNT, 0);
    }

    public static String getPlayerRank() {
        // "999999" is returned as the rank when none is stored.
        return getSP().getString(PLAYER_RANK, "999999");
    }

    public static long getPlayerScore() {
        // -1 means no score has been stored.
        return getSP().getLong(PLAYER_SCORE, -1);
    }

    public static String getUserId() {
        // The empty default makes GameSocket send the query "userId=" with no value.
        return getSP().getString(USER_ID, "");
    }

    public static int getLastAchievement() {
        // The -1 default is sent by GameSocket as achievementLevel=-1.
        return getSP().getInt(LAST_ACHIEVEMENT, -1);
    }

    public static int getDailyWinCount() {
        return getSP().getInt(DAILY_WIN_COUNT, 0);
    }

    public static long getLastResetTime() {
        return getSP().getLong(LAST_RESET_TIME, 0);
    }

    public static int getWinningStreak() {
        return getSP().getInt(WINNING_STREAK, 0);
    }

    public static void updateGameFinishCount() {
        int count = getGameFinishCount();
        count++;
        getEditor().putInt(GAME_FINISH_COUNT, count).apply();
    }

    public static boolean isRated() {
        return getSP().getBoolean(IS_RATED, false);
    }

    public static void setRated(boolean value) {
        getEditor().putBoolean(IS_RATED, value).apply();
    }

    public static void setCurrentGameCode(String value) {
        getEditor().putString(CURRENT_GAME_CODE, value).apply();
    }

    public static void setUserId(String value) {
        getEditor().putString(USER_ID, value).apply();
    }

    public static void setLastAchievement(int value) {
        getEditor().putInt(LAST_ACHIEVEMENT, value).apply();
    }

    public static void setPlayerRank(String value) {
        getEditor().putString(PLAYER_RANK, value).apply();
    }

    public static void setPlayerScore(long value) {
        getEditor().putLong(PLAYER_SCORE, value).apply();
    }

    public static void increaseDailyWinCount() {
        int count = getDailyWinCount();
        count++;
        getEditor().putInt(DAILY_WIN_COUNT, count).apply();
    }

    // Advances the reset time by one day, or jumps to now if two or more days have passed
    public static void setLastResetTime() {
        // Example with a day of 86400000 ms: with the default of 0, now is past 0 + 172800000, so
        // now is stored. With T stored and now at T + 1.5 days, T + 86400000 is stored, which
        // keeps the daily boundary fixed. With now before T + 1 day, nothing is written.
        if (System.currentTimeMillis() >= (getLastResetTime() + 86400000L)) {
            long time = (System.currentTimeMillis() >= (getLastResetTime() + 172800000L)) ? System.currentTimeMillis() : (getLastResetTime() + 86400000L);
            getEditor().putLong(LAST_RESET_TIME, time).apply();
        }
    }

    public static void updateWinningStreak(boolean hasWon) {
        // A win adds one to the stored streak; a loss resets it to 0.
        if (hasWon) {
            int streak = getWinningStreak();
            streak++;
            getEditor().putInt(WINNING_STREAK, streak).apply();
        } else {
            getEditor().putInt(WINNING_STREAK, 0).apply();
        }
    }
}
