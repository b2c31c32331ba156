/*
 * Runs the joining player's side of a five-question word duel over a shared socket.io connection.
 * The player enters an eight-character code, picks one of four word cards to send to the opponent,
 * answers the opponent's question from four options against a shrinking timer, sees a score screen
 * after each round and gets a report after the last. The "message" listener turns each server code
 * into a screen change on the UI thread, and clicks answer through attemptSend; the server's state
 * object holds player1 and player2 entries, read by role from Prefs.isPlayerOne(). Each shown
 * answer is appended as a word and meaning pair to a right or wrong list, which showReport lays
 * out. At the end the stored score in Prefs is updated and, for a signed-in Play Games player,
 * added to a leaderboard score, while a silent sign-in is tried on every resume.
 */
package com.elnodor.greenglishgame.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.network.GameSocket;
import com.elnodor.greenglishgame.util.AppConstants;
import com.elnodor.greenglishgame.util.Prefs;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher only so the eight join-code boxes can share one watcher that moves focus
 * along them, and OnClickListener so the cards, answers and home links share one id switch.
 */
public class GameJoinedActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "GAME_JOINED";
    /**
     * Static, so every instance of this activity shares one connection. initSocket fills it from
     * GameSocket, and goToHome closes it.
     */
    private static Socket socket;

    TextView tvWord1, tvWord2, tvWord3, tvWord4,
            tvMeaning1, tvMeaning2, tvMeaning3, tvMeaning4,
            tvInfoMessage, tvHome, tvResponsePlayer, tvResponseOpponent,
            tvWord, tvMeaning, tvPlayerName, tvPlayerScore, tvPlayerPoints, tvPlayerFinal,
            tvOpponentName, tvOpponentScore, tvOpponentPoints, tvOpponentFinal,
            tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvMeanings, tvOpponentChallenged,
            tvQuestionCount, tvTimer;

    /**
     * Filled by setupAnswerViews from the question's options array, element i into slot i; its
     * four slots match the four answer cards.
     */
    TextView[] optionViews;

    /**
     * Taken from the server's questionsCount in displayScores. It picks the timer length, the
     * "Question n of 5" label and which branch the next-round click follows.
     */
    int mQuestionCounter;

    /**
     * Flat list of pairs: the word at an even index and its meaning right after it. showReport
     * reads it two entries at a time, so adding only one entry would shift every row after it.
     */
    ArrayList<String> answerCorrectList;
    ArrayList<String> answerWrongList;

    TextView tvOpponent;

    CardView cvWord1, cvWord2, cvWord3, cvWord4, cvNextRound,
            cvAnswer1, cvAnswer2, cvAnswer3, cvAnswer4;

    LinearLayout llAttack, llMeaningToWord;

    RelativeLayout rlScore, llMessage;

    LinkedHashMap<String, ArrayList<String>> answerMap;

    /**
     * True while the word cards are shown, false while an answer is awaited. The timer's onFinish
     * checks it, so an expired timer sends an empty answer only from the answer screen.
     */
    boolean isQuestionView;
    /**
     * Set by goToHome so that home, back, a disconnect and the delayed exits, which can all call
     * it, leave the game only once.
     */
    boolean isBackToHome;

    Context mContext;

    LinearLayout rLlW1, rLlW2, rLlW3, rLlW4, rLlW5, rLlReport;

    TextView rTvW1, rTvW2, rTvW3, rTvW4, rTvW5,
            rTvM1, rTvM2, rTvM3, rTvM4, rTvM5,
            rTvResultMessage, rTvBack;

    /**
     * mOpponentName is overwritten by most server messages, so the latest message decides the name
     * shown in "challenged you" and "left the game" texts.
     */
    String mOpponentName, mPlayerName;

    private boolean isKnownOpponent = false;
    /**
     * Milliseconds for the first question's timer; startCountDown takes 10 000 ms off it for each
     * question already counted.
     */
    private final int START_TIMER = 80000;
    /**
     * Used as the number of questions in a game: the next-round click shows new cards below it and
     * the final report when the counter equals it. It is also the base of the score formula.
     */
    private static final int MAX_POINTS = 5;
    /**
     * Added to the stored score only when the stored value is zero or below, in
     * updateProfileScore.
     */
    private static final int GAME_OVER_REWARD = 1;

    private static CountDownTimer mCountDownTimer;
    private static final long COUNTER_TIME = 10;

    ImageView ivTimer;
    FrameLayout progressLhsFrameLayout, progressRhsFrameLayout;

    Button chooseWordExitBtn, answerExitBtn;
    CardView reportExitBtn;

    /**
     * Counts connect errors so the toast shows on the 1st, 11th, 21st and later errors, one in
     * ten, rather than on each retry.
     */
    int disconnectCounter;

    /**
     * Created with the activity on the main thread, so posted runnables run there. Every delayed
     * step goes through it, which lets the exit dialog drop them all with one
     * removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();

    TextView[] wordViews;
    TextView[] meaningViews;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Request code for the interactive sign-in screen; onActivityResult only handles results
     * carrying it.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Points after the last shown round. setScoreScreenValues shows it as the previous score
     * before replacing it, and the final report compares it with mOpponentLastScore to pick the
     * winner.
     */
    private int mPlayerLastScore;
    private int mOpponentLastScore;

    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * The local player's next cards, from the last score message; the next-round click draws them.
     * It stays null until such a message arrives, and setupQuestionViews skips a null array.
     */
    JSONArray mNextCards;

    /**
     * Null until onConnected builds it from a signed-in account; submitScore builds it itself if
     * it is still null.
     */
    private LeaderboardsClient mLeaderboardsClient = null;

    /**
     * Set once the player cancels or fails the interactive sign-in; from then on onDisconnected
     * stops reopening that screen for this instance.
     */
    private boolean isSignInDeclined;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.game_choose_word);
        // setupViews also registers the socket listeners and connects, so they are in place before
        // any code-share question is drawn below.
        setupViews();
        isKnownOpponent = getIntent().getBooleanExtra(AppConstants.FIND_RANDOM, false);

        //sign in to play games service
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        //first question passed in from code sharing
        if (getIntent().getBooleanExtra(AppConstants.IS_FROM_CODE_SHARE, false)) {
            // The extra is parsed as a JSON object with a cards array. If parsing fails, only the
            // trace is printed and the layout stays as inflated.
            String firstCard = getIntent().getStringExtra(AppConstants.GAME_FIRST_QUESTION);
            try {
                setupQuestionViews(new JSONObject(firstCard));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Used in the "challenged you" title until a server message replaces it.
        if(getIntent().hasExtra(AppConstants.OPPONENT_NAME))
            mOpponentName= getIntent().getStringExtra(AppConstants.OPPONENT_NAME);
        // Toasts in the socket handlers and button listeners use this context.
        mContext = this;
    }

    /**
     * Looks up every view of the single layout, which holds the code entry, card choice, answer,
     * waiting, score and report sections. It then builds the index arrays and lists, connects the
     * socket and sets the listeners; the show* methods later switch the sections by visibility.
     */
    private void setupViews() {
        tvWord1 = findViewById(R.id.tv_word1);
        tvWord2 = findViewById(R.id.tv_word2);
        tvWord3 = findViewById(R.id.tv_word3);
        tvWord4 = findViewById(R.id.tv_word4);
        tvMeaning1 = findViewById(R.id.tv_meaning1);
        tvMeaning2 = findViewById(R.id.tv_meaning2);
        tvMeaning3 = findViewById(R.id.tv_meaning3);
        tvMeaning4 = findViewById(R.id.tv_meaning4);
        cvWord1 = findViewById(R.id.cv_word1);
        cvWord2 = findViewById(R.id.cv_word2);
        cvWord3 = findViewById(R.id.cv_word3);
        cvWord4 = findViewById(R.id.cv_word4);
        llAttack = findViewById(R.id.ll_attack);
        tvInfoMessage = findViewById(R.id.tv_info_message);
        tvHome = findViewById(R.id.tv_home);
        tvOpponent = findViewById(R.id.tv_opponent);
        tvResponsePlayer = findViewById(R.id.tv_response_player);
        tvResponseOpponent = findViewById(R.id.tv_response_opponent);
        tvWord = findViewById(R.id.tv_word);
        tvMeaning = findViewById(R.id.tv_meaning);
        tvPlayerName = findViewById(R.id.tv_player_name);
        tvPlayerScore = findViewById(R.id.tv_player_score);
        tvPlayerPoints = findViewById(R.id.tv_player_points);
        tvPlayerFinal = findViewById(R.id.tv_player_final);
        tvOpponentName = findViewById(R.id.tv_opponent_name);
        tvOpponentScore = findViewById(R.id.tv_opponent_score);
        tvOpponentPoints = findViewById(R.id.tv_opponent_points);
        tvOpponentFinal = findViewById(R.id.tv_opponent_final);
        cvNextRound = findViewById(R.id.cv_next_round);
        rlScore = findViewById(R.id.rl_score);
        llMessage = findViewById(R.id.ll_message);
        llMeaningToWord = findViewById(R.id.ll_meaning_to_word);
        cvAnswer1 = findViewById(R.id.cv_answer1);
        cvAnswer2 = findViewById(R.id.cv_answer2);
        cvAnswer3 = findViewById(R.id.cv_answer3);
        cvAnswer4 = findViewById(R.id.cv_answer4);
        tvAnswer1 = findViewById(R.id.tv_answer1);
        tvAnswer2 = findViewById(R.id.tv_answer2);
        tvAnswer3 = findViewById(R.id.tv_answer3);
        tvAnswer4 = findViewById(R.id.tv_answer4);
        tvMeanings = findViewById(R.id.tv_meanings);
        tvOpponentChallenged = findViewById(R.id.tv_category);
        tvQuestionCount = findViewById(R.id.tv_question_count);

        svEnterCode = findViewById(R.id.sv_enter_code);
        etEcC1 = findViewById(R.id.et_ec_c1);
        etEcC2 = findViewById(R.id.et_ec_c2);
        etEcC3 = findViewById(R.id.et_ec_c3);
        etEcC4 = findViewById(R.id.et_ec_c4);
        etEcC5 = findViewById(R.id.et_ec_c5);
        etEcC6 = findViewById(R.id.et_ec_c6);
        etEcC7 = findViewById(R.id.et_ec_c7);
        etEcC8 = findViewById(R.id.et_ec_c8);
        btnEcJoinGame = findViewById(R.id.btn_ec_join_game);

        rLlW1 = findViewById(R.id.ll_w1);
        rLlW2 = findViewById(R.id.ll_w2);
        rLlW3 = findViewById(R.id.ll_w3);
        rLlW4 = findViewById(R.id.ll_w4);
        rLlW5 = findViewById(R.id.ll_w5);
        rLlReport = findViewById(R.id.ll_report);

        rTvW1 = findViewById(R.id.tv_w1);
        rTvW2 = findViewById(R.id.tv_w2);
        rTvW3 = findViewById(R.id.tv_w3);
        rTvW4 = findViewById(R.id.tv_w4);
        rTvW5 = findViewById(R.id.tv_w5);
        rTvM1 = findViewById(R.id.tv_m1);
        rTvM2 = findViewById(R.id.tv_m2);
        rTvM3 = findViewById(R.id.tv_m3);
        rTvM4 = findViewById(R.id.tv_m4);
        rTvM5 = findViewById(R.id.tv_m5);
        rTvResultMessage = findViewById(R.id.tv_result_message);
        rTvBack = findViewById(R.id.tv_back_home);

        answerMap = new LinkedHashMap<>();

        tvTimer = findViewById(R.id.tv_timer);
        ivTimer = findViewById(R.id.iv_timer);

        progressLhsFrameLayout = findViewById(R.id.progressLhsFrameLayout);
        progressRhsFrameLayout = findViewById(R.id.progressRhsFrameLayout);

        chooseWordExitBtn = findViewById(R.id.chooseWordExitBtn);
        answerExitBtn = findViewById(R.id.answerExitBtn);
        reportExitBtn = findViewById(R.id.reportExitBtn);

        // Card i on screen maps to element i of a cards array: title into wordViews[i] and
        // description into meaningViews[i]. There are four slots.
        wordViews = new TextView[]{tvWord1, tvWord2, tvWord3, tvWord4};
        meaningViews = new TextView[]{tvMeaning1, tvMeaning2, tvMeaning3, tvMeaning4};
        optionViews = new TextView[]{tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4};

        // Created empty once per activity, so the report covers every round answered in this
        // instance.
        answerCorrectList = new ArrayList<>();
        answerWrongList = new ArrayList<>();

        // Runs after every view lookup, so views the message handlers touch are already set when
        // messages arrive.
        initSocket();

        setClickListeners();
    }

    /**
     * The word cards, answer cards, next round and both home links go through onClick's id switch;
     * the three exit buttons share one listener that opens the back dialog.
     */
    private void setClickListeners() {
        cvNextRound.setOnClickListener(this);
        cvWord1.setOnClickListener(this);
        cvWord2.setOnClickListener(this);
        cvWord3.setOnClickListener(this);
        cvWord4.setOnClickListener(this);
        cvAnswer1.setOnClickListener(this);
        cvAnswer2.setOnClickListener(this);
        cvAnswer3.setOnClickListener(this);
        cvAnswer4.setOnClickListener(this);
        tvHome.setOnClickListener(this);
        rTvBack.setOnClickListener(this);
        // The exit buttons do what back does.
        View.OnClickListener exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        chooseWordExitBtn.setOnClickListener(exitListener);
        answerExitBtn.setOnClickListener(exitListener);
        reportExitBtn.setOnClickListener(exitListener);
        etEcC1.addTextChangedListener(this);
        etEcC2.addTextChangedListener(this);
        etEcC3.addTextChangedListener(this);
        etEcC4.addTextChangedListener(this);
        etEcC5.addTextChangedListener(this);
        etEcC6.addTextChangedListener(this);
        etEcC7.addTextChangedListener(this);
        etEcC8.addTextChangedListener(this);
        btnEcJoinGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the non-blank boxes, so an empty box shortens the code. With one character
                // in each of the eight boxes the length is 8 and join_game is sent with mJoinCode;
                // with seven filled it is 7 and only the toast shows.
                mJoinCode = prepareCode();
                if (mJoinCode.length() > 7) {
                    attemptSend("join_game", "", "");
                } else {
                    Toast.makeText(mContext, "Code should be 4 letters and 4 digits!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    String mJoinCode;

    /**
     * Appends each box's trimmed text in box order, skipping blank ones. Boxes one, two and four
     * holding "A", "B" and "C" give "ABC".
     */
    private String prepareCode() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!etEcC1.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC1.getText().toString().trim());
        if (!etEcC2.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC2.getText().toString().trim());
        if (!etEcC3.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC3.getText().toString().trim());
        if (!etEcC4.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC4.getText().toString().trim());
        if (!etEcC5.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC5.getText().toString().trim());
        if (!etEcC6.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC6.getText().toString().trim());
        if (!etEcC7.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC7.getText().toString().trim());
        if (!etEcC8.getText().toString().trim().isEmpty())
            stringBuilder.append(etEcC8.getText().toString().trim());

        return stringBuilder.toString();
    }

    /**
     * Used for the first question from a shared code and for join messages, whose cards are
     * wrapped in an object under "cards". Unlike the array overload it leaves isQuestionView as it
     * is, and a JSON error stops filling at the failing card.
     */
    private void setupQuestionViews(JSONObject response) {
        showQuestionViews();
        try {
            JSONArray jsonArray = response.getJSONArray("cards");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject wordObject = jsonArray.getJSONObject(i);
                wordViews[i].setText(wordObject.getString("title"));
                meaningViews[i].setText(wordObject.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the next round with mNextCards. A null array leaves the screen unchanged, so
     * tapping next round before any score message does nothing visible.
     */
    private void setupQuestionViews(JSONArray jsonArray) {
        if (jsonArray != null) {
            showQuestionViews();
            isQuestionView = true;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject wordObject = jsonArray.getJSONObject(i);
                    wordViews[i].setText(wordObject.getString("title"));
                    meaningViews[i].setText(wordObject.getString("description"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Switches to the answer screen and starts the timer before filling the texts, so the
     * countdown runs even if the question JSON lacks a field. The title becomes the prompt, and
     * option i goes into answer card i.
     */
    private void setupAnswerViews(JSONObject response) {
        showAnswerView();
        isQuestionView = false;
        startCountDown();
        try {
            // Reads mOpponentName as set by the ask_question handler just before this call.
            String category = mOpponentName + " challenged you!";
            tvOpponentChallenged.setText(category);
            String meaning = response.getString("title");
            tvMeanings.setText(meaning);
            JSONArray jsonArray = response.getJSONArray("options");
            for (int i = 0; i < jsonArray.length(); i++) {
                optionViews[i].setText(jsonArray.getString(i));
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Each show* method sets every section's visibility, so one section is visible at a time; this
     * one shows the word cards.
     */
    private void showQuestionViews() {
        rlScore.setVisibility(View.GONE);
        llMessage.setVisibility(View.GONE);
        llAttack.setVisibility(View.VISIBLE);
        llMeaningToWord.setVisibility(View.GONE);
        svEnterCode.setVisibility(View.GONE);
        rLlReport.setVisibility(View.GONE);
    }

    /**
     * Shows the message section used while the other player acts and before leaving after a
     * disconnect.
     */
    private void showWaitingViews() {
        rlScore.setVisibility(View.GONE);
        llMessage.setVisibility(View.VISIBLE);
        llAttack.setVisibility(View.GONE);
        llMeaningToWord.setVisibility(View.GONE);
        svEnterCode.setVisibility(View.GONE);
        rLlReport.setVisibility(View.GONE);
    }

    /**
     * Shows the waiting section with a fixed text and an empty opponent name while the report is
     * delayed.
     */
    private void showAdMessage() {
        showWaitingViews();
        setWaitingViews("Please wait while we generate game report", "");
    }

    /**
     * Shows the per-round score section. It leaves the report section as it was.
     */
    private void showScoreViews() {
        rlScore.setVisibility(View.VISIBLE);
        llMessage.setVisibility(View.GONE);
        llAttack.setVisibility(View.GONE);
        llMeaningToWord.setVisibility(View.GONE);
        svEnterCode.setVisibility(View.GONE);
    }

    /**
     * Called on each tick, so the timer icon alternates between visible and invisible once per
     * second.
     */
    private void toggleTimer() {
        if (ivTimer.getVisibility() == View.VISIBLE) {
            ivTimer.setVisibility(View.INVISIBLE);
        } else {
            ivTimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels and times the current question from mQuestionCounter. With the counter at 0 the label
     * reads "Question 1 of 5" and the bar gets weights 16 and 66.
     */
    private void startCountDown() {
        tvQuestionCount.setText(String.format("Question %d of 5", mQuestionCounter + 1));
        populateProgressBar(progressLhsFrameLayout, progressRhsFrameLayout, mQuestionCounter + 1, 5);
        // mCountDownTimer is static, so a new timer replaces the one from a previous instance.
        // Only the latest timer can be cancelled, in attemptSend or goToHome.
        mCountDownTimer = new CountDownTimer(START_TIMER - mQuestionCounter * 10000, 1000) {
            // Length is START_TIMER minus 10 s per counted question: 80 s at counter 0, 40 s at
            // counter 4. Ticks come once per second.
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 79 999 ms left shows as 79.
                long sec = millisUntilFinished / 1000;
                tvTimer.setText(String.valueOf(sec));
                toggleTimer();
            }

            @Override
            public void onFinish() {
                // When time runs out on the answer screen, an empty answer is submitted so the
                // server can close the round; attemptSend then cancels this timer.
                if (!isQuestionView)
                    attemptSend("submit_answer", "", "words");
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Splits 100 weight units between the filled and empty halves of the progress bar in
     * proportion to completed over completed plus maximum. It reassigns the layout params so the
     * new weights take effect.
     */
    private void populateProgressBar(FrameLayout progressLhsFrameLayout,
                                     FrameLayout progressRhsFrameLayout,
                                     int eventsCompleted,
                                     int eventsMaxCount) {
        LinearLayout.LayoutParams paramsLhs = (LinearLayout.LayoutParams) progressLhsFrameLayout.getLayoutParams();
        LinearLayout.LayoutParams paramsRhs = (LinearLayout.LayoutParams) progressRhsFrameLayout.getLayoutParams();
        int eventSum = eventsCompleted + eventsMaxCount;
        if (eventSum != 0) {
            // Integer division truncates: completed 2 of 5 gives sum 7, left 200/7 = 28 and right
            // 300/7 = 42. With completed equal to the maximum the right side gets 0.
            paramsLhs.weight = (eventsCompleted * 100) / eventSum;
            progressLhsFrameLayout.setLayoutParams(paramsLhs);
            paramsRhs.weight = ((eventsMaxCount - eventsCompleted) * 100) / eventSum;
            progressRhsFrameLayout.setLayoutParams(paramsRhs);
        } else {
            paramsLhs.weight = 0;
            progressLhsFrameLayout.setLayoutParams(paramsLhs);
            paramsRhs.weight = 100;
            progressRhsFrameLayout.setLayoutParams(paramsRhs);
        }
    }

    /**
     * Shows the meaning-to-word answer section, hiding the card choice and the code entry.
     */
    private void showAnswerView() {
        rlScore.setVisibility(View.GONE);
        llMessage.setVisibility(View.GONE);
        llAttack.setVisibility(View.GONE);
        llMeaningToWord.setVisibility(View.VISIBLE);
        svEnterCode.setVisibility(View.GONE);
        rLlReport.setVisibility(View.GONE);
    }

    /**
     * Fills the round result from displayScores. toShow is true for the game-over message: then
     * the pair is not recorded and the number fields keep their old values. The names and right or
     * wrong texts are set either way.
     */
    private void setScoreScreenValues(boolean toShow, String player, String opponent, String word, String meaning, boolean isPlayerCorrect, boolean isOpponentCorrect, int playerPoints, int opponentPoints) {
        showScoreViews();
        if (isPlayerCorrect) {
            tvResponsePlayer.setText(getResources().getString(R.string.player_right));
            // Records the answered word and meaning as a pair in the right or wrong list. The
            // counter has already been updated from the server, and only counters below 6 are
            // recorded.
            if (!toShow)
                if ((mQuestionCounter < 6)) {
                    answerCorrectList.add(word);
                    answerCorrectList.add(meaning);
                }
        } else {
            tvResponsePlayer.setText(getResources().getString(R.string.player_wrong));
            if (!toShow)
                if ((mQuestionCounter < 6)) {
                    answerWrongList.add(word);
                    answerWrongList.add(meaning);
                }
        }

        if (isOpponentCorrect) {
            // The format strings take the opponent's name as their argument.
            tvResponseOpponent.setText(String.format(getResources().getString(R.string.opponent_right), opponent));
        } else
            tvResponseOpponent.setText(String.format(getResources().getString(R.string.opponent_wrong), opponent));

        tvWord.setText(word);
        tvMeaning.setText(meaning);
        tvPlayerName.setText(player);
        tvOpponentName.setText(opponent);

        // Previous score, points won this round (1 or 0) and new total. The previous score reads
        // the fields before the assignment below replaces them.
        if (!toShow) {
            tvPlayerScore.setText(String.valueOf(mPlayerLastScore));
            tvOpponentScore.setText(String.valueOf(mOpponentLastScore));
            tvPlayerPoints.setText(String.valueOf(isPlayerCorrect ? 1 : 0));
            tvOpponentPoints.setText(String.valueOf(isOpponentCorrect ? 1 : 0));
            tvPlayerFinal.setText(String.valueOf(playerPoints));
            tvOpponentFinal.setText(String.valueOf(opponentPoints));
        }

        // Kept for the next round and for the winner check in the final report, including on game
        // over, when nothing is shown.
        mPlayerLastScore = playerPoints;
        mOpponentLastScore = opponentPoints;
        mOpponentName = opponent;
    }

    /**
     * The message goes on the first line and the opponent name under it, so "Waiting for" shows
     * with the name below.
     */
    private void setWaitingViews(String message, String opponentName) {
        tvInfoMessage.setText(message);
        tvOpponent.setText(opponentName);
    }

    /**
     * Shows the report section: the wrong pairs first, each row painted red, then the right pairs
     * in green, in the order they were recorded.
     */
    private void showReport(String message) {
        rlScore.setVisibility(View.GONE);
        llMessage.setVisibility(View.GONE);
        llAttack.setVisibility(View.GONE);
        llMeaningToWord.setVisibility(View.GONE);
        svEnterCode.setVisibility(View.GONE);
        rLlReport.setVisibility(View.VISIBLE);

        // Word and meaning views interleaved, so row r uses indexes 2r and 2r+1, matching the pair
        // layout of the answer lists.
        TextView[] textViews = new TextView[]{
                rTvW1, rTvM1,
                rTvW2, rTvM2,
                rTvW3, rTvM3,
                rTvW4, rTvM4,
                rTvW5, rTvM5};

        LinearLayout[] linearLayouts = new LinearLayout[]{
                rLlW1,
                rLlW2,
                rLlW3,
                rLlW4,
                rLlW5,
        };

        rTvResultMessage.setText(message);

        // i walks both the wrong list and textViews, j counts rows, and k walks the right list; i
        // keeps running into the second loop so the right pairs start on the next free row.
        int i, j, k;
        i = 0;
        j = 0;
        k = 0;

        Log.d("DISPSCORE", "R " + answerCorrectList.toString());

        for (String a : answerWrongList) {
            Log.d("DISPSCORE", "W " + a);
        }
        for (String b : answerCorrectList) {
            Log.d("DISPSCORE", "R " + b);
        }

        //populating wrong answers
        while ((i < answerWrongList.size())) {
            // With two wrong pairs (4 entries), rows 0 and 1 turn red and views 0 to 3 get w1, m1,
            // w2, m2; i ends at 4 and j at 2.
            linearLayouts[j].setBackground(getResources().getDrawable(R.drawable.background_red));
            int temp = 2 * i;
            Log.d("DISPSCORE", "2i " + temp);
            Log.d("DISPSCORE", "2i+1 " + (temp + 1));
            textViews[i].setText(answerWrongList.get(i));
            textViews[i + 1].setText(answerWrongList.get(i + 1));
            i += 2;
            j++;
        }
        Log.d("DISPSCORE", "i " + i);

        //populating correct answers after the wrong ones
        while ((k < answerCorrectList.size())) {
            // Continuing that case with one right pair, row 2 turns green and views 4 and 5 get
            // its word and meaning.
            int temp = 2 * j;
            Log.d("DISPSCORE", "2j " + temp);
            Log.d("DISPSCORE", "2j+1 " + (temp + 1));
            linearLayouts[j].setBackground(getResources().getDrawable(R.drawable.background_green));
            textViews[i].setText(answerCorrectList.get(k));
            textViews[i + 1].setText(answerCorrectList.get(k + 1));
            k += 2;
            i += 2;
            j++;
        }
    }

    /**
     * Every tap is ignored with a toast while the socket is not connected, including the home
     * links.
     */
    @Override
    public void onClick(View v) {
        if (socket.connected()) {
            switch (v.getId()) {
                case R.id.tv_home:
                    goToHome();
                    break;
                case R.id.tv_back_home:
                    goToHome();
                    break;
                // A word card sends its title as the question for the opponent, with "words" as
                // the category.
                case R.id.cv_word1:
                    attemptSend("select_question_card", tvWord1.getText().toString(), "words");
                    break;
                case R.id.cv_word2:
                    attemptSend("select_question_card", tvWord2.getText().toString(), "words");
                    break;
                case R.id.cv_word3:
                    attemptSend("select_question_card", tvWord3.getText().toString(), "words");
                    break;
                case R.id.cv_word4:
                    attemptSend("select_question_card", tvWord4.getText().toString(), "words");
                    break;
                // An answer card sends its shown option text as the answer.
                case R.id.cv_answer1:
                    attemptSend("submit_answer", tvAnswer1.getText().toString(), "words");
                    break;
                case R.id.cv_answer2:
                    attemptSend("submit_answer", tvAnswer2.getText().toString(), "words");
                    break;
                case R.id.cv_answer3:
                    attemptSend("submit_answer", tvAnswer3.getText().toString(), "words");
                    break;
                case R.id.cv_answer4:
                    attemptSend("submit_answer", tvAnswer4.getText().toString(), "words");
                    break;
                case R.id.cv_next_round:
                    // Below five counted questions the next cards are shown and the count is
                    // logged to analytics.
                    if (mQuestionCounter < MAX_POINTS) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("question_count", mQuestionCounter);
                        logAnalyticsCount(mFirebaseAnalytics, "questions_answered", bundle);
                        setupQuestionViews(mNextCards);
                    } else if (mQuestionCounter == MAX_POINTS) {
                        // After the fifth question the report is delayed by 1.5 s and then 2 s
                        // more, 3.5 s in all, behind the waiting message. The exit dialog can
                        // cancel both steps.
                        showWaitingViews();
                        showAdMessage();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean isVictory;

                                        // A tie counts as a loss for the score update, since
                                        // isVictory is false in both non-winning branches.
                                        if (mPlayerLastScore > mOpponentLastScore) {
                                            isVictory = true;
                                            showReport("You won!");
                                        } else if (mPlayerLastScore < mOpponentLastScore) {
                                            isVictory = false;
                                            showReport(mOpponentName + " won!");
                                        } else {
                                            isVictory = false;
                                            showReport("It's a tie!");
                                        }
                                        // Runs before the home link appears, so the stored score
                                        // is updated once the report shows.
                                        updateProfileScore(mPlayerLastScore, mOpponentLastScore, isVictory);
                                        tvHome.setVisibility(View.VISIBLE);
                                        Prefs.updateGameFinishCount();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("game_finished", true);
                                        // The tag value is the finish count just incremented, as a
                                        // string.
                                        OneSignal.sendTag("game_finished", String.valueOf(Prefs.getGameFinishCount()));
                                    }
                                }, 2000);
                            }
                        }, 1500);
                    }
                    break;
            }
        } else {
            Toast.makeText(this, "Waiting for network connection", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Disables the word cards while a question is sent. This only happens when an active network
     * is reported; otherwise the cards stay clickable.
     */
    private void disableWordCardClick() {
        if (isNetworkConnected()) {
            cvWord1.setClickable(false);
            cvWord2.setClickable(false);
            cvWord3.setClickable(false);
            cvWord4.setClickable(false);
        }
    }

    /**
     * Re-enabled when an answer is submitted, so the next round's cards can be picked.
     */
    private void enableWordClick() {
        cvWord1.setClickable(true);
        cvWord2.setClickable(true);
        cvWord3.setClickable(true);
        cvWord4.setClickable(true);
    }

    private void disableAnswerClick() {
        if (isNetworkConnected()) {
            cvAnswer1.setClickable(false);
            cvAnswer2.setClickable(false);
            cvAnswer3.setClickable(false);
            cvAnswer4.setClickable(false);
        }
    }

    private void enableAnswerClick() {
        cvAnswer1.setClickable(true);
        cvAnswer2.setClickable(true);
        cvAnswer3.setClickable(true);
        cvAnswer4.setClickable(true);
    }

    /**
     * Registers the connect, message, error and reconnect listeners on the shared socket before
     * calling connectSocket, so the first connect event is seen.
     */
    private void initSocket() {
        socket = GameSocket.getGameSocketInstance();
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SOCKET_Con", "connected");
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SocketTest", args[0].toString());
                // Each message carries a code string and, for most codes, a state object with
                // player1 and player2.
                final JSONObject returnObj = (JSONObject) args[0];
                try {
                    String response = returnObj.getString("code");
                    // The code is first mapped to a number; an unknown code keeps -1 and matches
                    // no case, so it is ignored.
                    int numResponse = -1;
                    switch (response) {
                        case "invalid_game_code":
                            numResponse = 7;
                            break;
                        case "join_game_success":
                            numResponse = 5;
                            break;
                        case "player_2_joined":
                            numResponse = 6;
                            break;
                        case "select_question_card_success":
                            numResponse = 0;
                            break;
                        case "submit_answer_success":
                            numResponse = 1;
                            break;
                        case "show_answer_response":
                            numResponse = 2;
                            break;
                        case "game_over":
                            numResponse = 3;
                            break;
                        case "ask_question":
                            numResponse = 4;
                            break;
                        case "player_disconnected":
                            numResponse = 8;
                            break;
                    }
                    switch (numResponse) {
                        case 0:
                        case 1:
                            // Listeners run off the main thread, so each handler posts its view
                            // changes with runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWaitingViews();
                                    try {
                                        JSONObject state = returnObj.getJSONObject("state");
                                        JSONObject player1 = state.getJSONObject("player1");
                                        JSONObject player2 = state.getJSONObject("player2");
                                        String name2 = player2.getString("name");
                                        String name1 = player1.getString("name");
                                        String gameCode = state.getString("gameCode");
                                        Log.d("Game State", state.toString());
                                        // An empty game code in the state means the other player
                                        // has gone: the "left the game" text shows at once and
                                        // goToHome runs 2 s later.
                                        if (gameCode.equals("")) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("SocketTest", "Code blank");
                                                    goToHome();
                                                }
                                            }, 2000);
                                            showWaitingViews();
                                            setWaitingViews(mOpponentName + " left the game", "");
                                        } else {
                                            // The opponent is the other role: player 2 for player
                                            // one and player 1 otherwise.
                                            if (Prefs.isPlayerOne()) {
                                                mOpponentName = name2;
                                                setWaitingViews("Waiting for", name2);
                                            } else {
                                                mOpponentName = name1;
                                                setWaitingViews("Waiting for", name1);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("DISPSCORE", "Answer Response");
                                    // A round result: the score screen is shown with the pair
                                    // recorded.
                                    displayScores(returnObj, false);
                                }
                            });
                            break;
                        case 3:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("DISPSCORE", "GAME OVEr");
                                    // Game over: only the names and the right or wrong texts are
                                    // refreshed, and no pair is recorded.
                                    displayScores(returnObj, true);
                                }
                            });
                            break;
                        case 4:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject state = returnObj.getJSONObject("state");
                                        // The question to answer is stored under the local
                                        // player's own key, so the key follows the role. Both
                                        // names are refreshed first, because setupAnswerViews
                                        // reads mOpponentName.
                                        String key = "player2";
                                        if (Prefs.isPlayerOne()) {
                                            key = "player1";
                                            mPlayerName = state.getJSONObject("player1").getString("name");
                                            mOpponentName = state.getJSONObject("player2").getString("name");
                                        } else {
                                            mPlayerName = state.getJSONObject("player2").getString("name");
                                            mOpponentName = state.getJSONObject("player1").getString("name");
                                        }
                                        JSONObject currentState = state.getJSONObject(key).getJSONObject("currentState");
                                        JSONObject question = currentState.getJSONObject("question");
                                        setupAnswerViews(question);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case 5:
                        case 6:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A join or a second player's arrival ends the code entry, so
                                    // the keyboard opened for the code boxes is hidden.
                                    hideSoftKeyboard();
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        JSONObject state = returnObj.getJSONObject("state");
                                        JSONObject player1 = state.getJSONObject("player1");
                                        JSONObject player2 = state.getJSONObject("player2");
                                        String name2 = player2.getString("name");
                                        String name1 = player1.getString("name");

                                        if (Prefs.isPlayerOne()) {
                                            mOpponentName = name2;
                                        } else {
                                            mOpponentName = name1;
                                        }

                                        // Wrapping the cards under "cards" lets the object
                                        // overload of setupQuestionViews draw them.
                                        jsonObject.put("cards", returnObj.get("cards"));
                                        setupQuestionViews(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case 7:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sent for a wrong or expired code; the code screen stays so
                                    // the player can edit it.
                                    Toast.makeText(mContext, "Please check the code that you entered! It is either invalid or expired.", Toast.LENGTH_LONG).show();
                                }
                            });
                            break;
                        case 8:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The "left the game" text shows at once, and goToHome runs 2
                                    // s later unless the exit dialog has cleared the handler.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            goToHome();
                                        }
                                    }, 2000);
                                    showWaitingViews();
                                    setWaitingViews(mOpponentName + " left the game", "");
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);

                    }
                });

            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                // args[0] holds the error, which is logged on each attempt; the toast is
                // rate-limited below.
                Log.d("SocketTest", args[0].toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (disconnectCounter % 10 == 0)
                            Toast.makeText(mContext, "CONNECTION ERROR", Toast.LENGTH_SHORT).show();
                        disconnectCounter++;
                    }
                });
            }
        }).on("reconnect_error", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.d("SocketTest", "Reconnection Error");
            }
        }).on("reconnect_failed", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.d("SocketTest", "Reconnection failed");
            }
        }).on("reconnect_attempt", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            }
        });
        // Connects only after every listener above is set.
        GameSocket.connectSocket();
    }

    /**
     * Reads a round result from the state and passes it on to setScoreScreenValues. Any JSON error
     * leaves the screen unchanged.
     */
    private void displayScores(JSONObject jsonObject, boolean isGameOver) {
        try {
            String player, opponent;
            JSONObject state = jsonObject.getJSONObject("state");
            JSONObject player1 = state.getJSONObject("player1");
            JSONObject player2 = state.getJSONObject("player2");
            String name2 = player2.getString("name");
            String name1 = player1.getString("name");


            if (Prefs.isPlayerOne()) {
                player = name1;
                opponent = name2;
            } else {
                player = name2;
                opponent = name1;
                // For player two the two entries are swapped, so from here on player1 always means
                // the local player and player2 the opponent.
                JSONObject temp;
                temp = player1;
                player1 = player2;
                player2 = temp;

            }
            JSONObject currentState1 = player1.getJSONObject("currentState");
            JSONObject currentState2 = player2.getJSONObject("currentState");
            // The card of the question the local player just answered, with its title and
            // description, shown as the round's word and meaning.
            JSONObject validCard = currentState1.getJSONObject("validCard");

            boolean isPlayerCorrect = currentState1.getBoolean("isValid");
            boolean isOpponentCorrect = currentState2.getBoolean("isValid");

            // Stored for the next-round click instead of being drawn now.
            mNextCards = currentState1.getJSONArray("cards");

            // Set before setScoreScreenValues, which uses it in its below-6 check.
            mQuestionCounter = state.getInt("questionsCount");

            // The points given are the new totals; setScoreScreenValues turns them into the last
            // scores.
            setScoreScreenValues(isGameOver, player, opponent, validCard.getString("title"), validCard.getString("description"), isPlayerCorrect, isOpponentCorrect, player1.getInt("points"), player2.getInt("points"));
        } catch (JSONException e) {

        }
    }

    /**
     * Builds the payload for each outgoing event and emits it, switching card and answer
     * clickability on the way. Any other event name sends nothing.
     */
    private void attemptSend(String eventName, String param1, String param2) {
        JSONObject jsonObject;
        try {
            switch (eventName) {
                // Sending a question locks the word cards and unlocks the answer cards for when
                // the opponent's question arrives.
                case "select_question_card":
                    disableWordCardClick();
                    enableAnswerClick();
                    jsonObject = new JSONObject();
                    jsonObject.put("isPlayer1", Prefs.isPlayerOne());
                    jsonObject.put("title", param1);
                    jsonObject.put("category", param2);
                    socket.emit(eventName, jsonObject);
                    break;
                // Submitting an answer locks the answer cards, unlocks the word cards and stops
                // the timer, so onFinish cannot send a second, empty answer.
                case "submit_answer":
                    disableAnswerClick();
                    enableWordClick();
                    if (mCountDownTimer != null)
                        mCountDownTimer.cancel();

                    jsonObject = new JSONObject();
                    jsonObject.put("answer", param1);
                    jsonObject.put("isPlayer1", Prefs.isPlayerOne());
                    socket.emit(eventName, jsonObject);
                    break;
                case "join_game":
                    jsonObject = new JSONObject();
                    try {
                        // Sends the stored player name and the code built by prepareCode.
                        jsonObject.put("name", Prefs.getGameUserName());
                        jsonObject.put("gameCode", mJoinCode);
                        socket.emit(eventName, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // move to the next code box once the current one has a character
        EditText currentFocus = (EditText) getCurrentFocus();
        // The cast assumes the focused view is an EditText. Focus moves on when the box gains its
        // first character, and stays put in the last box when no view lies to the right.
        if (currentFocus != null && currentFocus.getText().length() > 0) {
            View view = currentFocus.focusSearch(View.FOCUS_RIGHT);
            if (view != null)
                view.requestFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Shows the exit dialog. "Keep on playing" only closes it; the game goes on.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Pressing back will end the game! Do you want to exit?").setTitle("End game?");
        builder.setPositiveButton("Keep on playing", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton("Exit game", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Drops pending delayed steps, such as the report or a disconnect exit, so none of
                // them runs after leaving.
                handler.removeCallbacksAndMessages(null);
                // Resets the role flag so the next game starts as player two unless it is set
                // again.
                Prefs.setPlayerOne(false);
                goToHome();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Leaves for the start screen once: it stops the answer timer, finishes, clears the task and
     * closes the shared socket. Later calls do nothing.
     */
    private void goToHome() {
        if (!isBackToHome) {
            // The answer timer stops with the game, so it sends no answer after it.
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            finish();
            Intent intent = new Intent(this, GameStartActivity.class);
            // NEW_TASK with CLEAR_TASK leaves the start screen as the only activity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Closed after the start screen is launched. Since the socket field is static, any
            // instance still holding it sees a closed connection.
            GameSocket.closeSocket();
            isBackToHome = true;
        }
    }

    /**
     * Hides the keyboard for the focused view; with no focus there is no window token to pass, so
     * nothing happens.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    ScrollView svEnterCode;
    EditText etEcC1, etEcC2, etEcC3, etEcC4;
    EditText etEcC5, etEcC6, etEcC7, etEcC8;

    Button btnEcJoinGame;

    /**
     * Returns true whenever the system reports an active network at all. It does not check whether
     * that network is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Try to sign in silently every time the activity resumes.
        signInSilently();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a configuration change the socket lives on, and the new instance registers its own
        // listeners.
        if (isChangingConfigurations())
            socket.off();
    }

    /**
     * Static helper that logs a named analytics event with the given bundle.
     */
    public static void logAnalyticsCount(FirebaseAnalytics firebaseAnalytics, String firebaseAnalyticsName, Bundle data) {
        firebaseAnalytics.logEvent(firebaseAnalyticsName, data);
    }

    /**
     * Turns the final points into a signed amount and merges it into the stored score. Win: player
     * 4, opponent 1 gives ceil(4*0.65 + (5-3)*0.35) = ceil(3.3) = 4. A loss negates the same
     * formula in the winner's favour: opponent 4, player 1 gives -4. A tie at 3 gives -ceil(1.95 +
     * 1.75) = -4.
     */
    public void updateProfileScore(int playerScore, int opponentScore, boolean isVictorious) {
        long presentScore = Prefs.getPlayerScore();
        int rawScore;
        if (isVictorious) {
            rawScore = (int) Math.ceil((playerScore * 0.65) + ((MAX_POINTS - (playerScore - opponentScore)) * 0.35));
            Prefs.updateWinningStreak(true);
            // The streak achievement fires only when the streak equals exactly 5, so it is not
            // re-triggered on later wins, and only for a signed-in player, whose account it needs.
            if (Prefs.getWinningStreak() == 5 && ifAlreadyLoggedIn()) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(getString(R.string.achievement_winning_streak));
            }
        } else {
            rawScore = -(int) Math.ceil((opponentScore * 0.65) + ((MAX_POINTS - (opponentScore - playerScore)) * 0.35));
            Prefs.updateWinningStreak(false);
        }
        long updatedScore = 0L;
        // If the sum tops 10 it is taken; otherwise the larger of the stored and raw values is
        // kept. Stored 8 with a win of 4 gives 12. Stored 12 with a loss of -4 gives 8, not over
        // 10, so 12 is kept. Stored -1 with a win of 4 gives 4.
        if (presentScore + rawScore > 10L)
            updatedScore = presentScore + rawScore;
        else if (presentScore > rawScore)
            updatedScore = presentScore;
        else
            updatedScore = rawScore;

        // updatedScore already holds a positive stored value, so it is stored in place of it. When
        // the stored value is zero or negative, the game-over reward is added on top.
        if (Prefs.getPlayerScore() > 0L)
            Prefs.setPlayerScore(updatedScore);
        else
            Prefs.setPlayerScore(Prefs.getPlayerScore() + updatedScore + GAME_OVER_REWARD);

        // Only a signed-in player's score goes to the leaderboard; otherwise it stays in Prefs and
        // a toast shows.
        if (ifAlreadyLoggedIn()) {
            submitScore();
        } else {
            Toast.makeText(mContext, "Problem connecting with your Google Play Services account", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when an account from an earlier sign-in is cached on the device.
     */
    private boolean ifAlreadyLoggedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Reads the player's current leaderboard score, adds the stored local score and submits the
     * sum. The submit starts only inside the read's success callback, so a failed read submits
     * nothing. Without a network only a toast shows.
     */
    private void submitScore() {
        if (isNetworkConnected()) {
            // mLeaderboardsClient is set once a sign-in succeeds in onConnected; until then the last
            // signed-in account makes it.
            if (mLeaderboardsClient == null)
                onConnected(GoogleSignIn.getLastSignedInAccount(this));
            mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_top_scorers), 2, 0)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                            long currentScore = 0;
                            try {
                                // Any exception while reading the raw score leaves currentScore at
                                // 0, so only the stored score is submitted.
                                currentScore = leaderboardScoreAnnotatedData.get().getRawScore();
                            } catch (Exception e) {
                                Log.d(TAG, e.getMessage());
                            }
                            // A board score of 120 plus a stored 4 submits 124.
                            mLeaderboardsClient.submitScoreImmediate(getString(R.string.leaderboard_top_scorers),
                                    currentScore + Prefs.getPlayerScore())
                                    .addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
                                        @Override
                                        public void onComplete(@NonNull Task<ScoreSubmissionData> task) {

                                            Toast.makeText(mContext, "HeyThere", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                                        @Override
                                        public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                                            Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
                                            // After a successful submit the stored score becomes
                                            // -1. The next game then takes the zero-or-below
                                            // branch: a win of 4 stores -1 + 4 + 1 = 4.
                                            Prefs.setPlayerScore(-1L);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(mContext, "Failed to submit score", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(mContext, "Could not fetch your current scores", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showErrorMessage("Please check internet connection");
        }
    }


    /**
     * Runs on every resume. On failure it falls back to the interactive sign-in when a network is
     * present and the player has not turned it down.
     */
    private void signInSilently() {
        Log.d(TAG, "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Opens the interactive sign-in; its result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void startSignInIntent() {
        Intent intent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * A success sets up the leaderboard client. A failure marks sign-in as declined before
     * onDisconnected, so that call does not reopen the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                onConnected(signedInAccount);
            } else {
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                }
                // The player turned the sign-in screen down: it is not opened again by itself.
                isSignInDeclined = true;
                onDisconnected();
            }
        }
    }

    /**
     * Only builds the leaderboard client from the account; achievements are built from the last
     * signed-in account when needed.
     */
    private void onConnected(GoogleSignInAccount signedInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        mLeaderboardsClient = Games.getLeaderboardsClient(this, signedInAccount);
    }

    /**
     * With a network, the interactive sign-in screen is opened, unless the player has turned it
     * down. Without one, only a toast is shown.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
        if (isNetworkConnected()) {
            if (!isSignInDeclined)
                startSignInIntent();
        } else {
            showErrorMessage("Please check Internet connection");
        }

    }

    /**
     * Short toast on this activity, used for network problems during sign-in and score submission.
     */
    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
