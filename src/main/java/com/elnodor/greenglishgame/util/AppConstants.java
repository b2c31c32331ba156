/*
 * Holds shared intent-extra keys, notification action ids, notification and alarm ids, and small
 * enums that pair each constant with a display or wire string.
 */
package com.elnodor.greenglishgame.util;

public class AppConstants {
    /**
     * Prefs stores its values in its own file named "prefs", not under this name.
     */
    public static final String PREF_NAME = "bmv_pref";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
    public static final String ACTION_CARD_DOWNLOADED = "action_card_downloaded";
    public static final String IS_FROM_CODE_SHARE = "is_from_code_share";
    /**
     * OneSignalOpened puts this extra, set to true, on every game screen it starts from a
     * notification.
     */
    public static final String IS_ONE_SIGNAL = "is_one_signal";
    public static final String QUESTION_WORDS = "question_words";
    public static final String ANSWER_WORDS = "answer_words";
    public static final String DISPLAY_WORD_LIST = "display_word_list";
    public static final String FIND_RANDOM = "find_random";
    public static final String GAME_FIRST_QUESTION = "game_first_question";
    public static final String CORRECT_WORD_LIST = "correct_word_list";
    public static final String WRONG_WORD_LIST = "wrong_word_list";
    public static final String STORY_NAME = "story_name";
    public static final String REPORT_TYPE = "report_type";
    public static final String QUIZ_TYPE = "quiz_type";
    public static final String OPPONENT_NAME = "opponent_name";
    /**
     * OneSignalOpened compares this with a tapped button's action id and also uses it as the tag
     * key sent with the value true.
     */
    public static final String OS_DND = "os_dnd";
    /**
     * OneSignalOpened compares this with a tapped button's action id to start a game.
     */
    public static final String OS_PLAY_NOW = "os_play_now";
    /**
     * OneSignalReceiver passes this id to cancelNotification when no game user name is saved.
     */
    public static final int OS_NOTIFICATION_ID = 8874482;
    public static final int DAILY_WORD_NOTIFICATION_ID = 123456;
    public static final int ALARM_CODE = 666;

    /**
     * Each constant carries, in value, the label text for its word list.
     */
    public enum ViewAllType {
        READ("Read Words"),
        DIFFICULT("Difficult Words"),
        BOOKMARKED("Bookmarked Words"),
        MASTERED("Mastered Words"),
        ALL("All Words"),
        STORY("Story Words");

        public String value;

        ViewAllType(String value) {
            this.value = value;
        }
    }

    public enum Feedback {
        /**
         * Feedback values are signed number strings: 1 like, -1 dislike, 0 neutral.
         */
        LIKE("1"),
        DISLIKE("-1"),
        NEUTRAL("0");

        public String value;

        Feedback(String value) {
            this.value = value;
        }
    }

    public enum SnackbarType {
        FEEDBACK,
        FAMILIARITY,
        TAKE_QUIZ
    }

    public enum UserRoles {
        /**
         * Each role carries its lowercase string in value.
         */
        DEFAULT("default"), AUTHOR("author"), REVIEWER("reviewer"), ADMIN("admin");
        public String value;

        UserRoles(String value) {
            this.value = value;
        }
    }
}
