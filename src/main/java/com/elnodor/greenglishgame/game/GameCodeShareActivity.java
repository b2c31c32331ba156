/*
 * Runs the pairing step of an online game over a shared Socket.IO connection. onCreate wires the
 * views, registers socket listeners in initSocket, connects, then asks the server either for a new
 * game code (start_game) or for a match (find_player). Listener callbacks arrive off the UI thread
 * and post their view changes with runOnUiThread. A start_game_success reply fills the eight code
 * boxes and enables sharing; player_2_joined shows the opponent and, after four seconds, opens
 * GameJoinedActivity with the opponent name and first cards. The delayed launch sits in handler,
 * which back, destroy and goToHome all clear.
 */
package com.elnodor.greenglishgame.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.network.GameSocket;
import com.elnodor.greenglishgame.util.AppConstants;
import com.elnodor.greenglishgame.util.Prefs;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCodeShareActivity extends AppCompatActivity {
    /**
     * Game code from the server, shown one character per box and sent by share and by find_player;
     * null until start_game_success arrives.
     */
    String mCode;
    Context mContext;
    /**
     * Static and taken from GameSocket, so every instance of this screen works on the same
     * connection and its listeners.
     */
    private static Socket socket;
    /**
     * Counts connection errors for the warning rule in the connect-error listener.
     */
    int disconnectCounter;
    /**
     * Set by the first goToHome so later calls do nothing.
     */
    boolean isBackToHome;

    /**
     * tvC1 to tvC8 each show one character of mCode.
     */
    TextView tvC1, tvC2, tvC3, tvC4, tvC5, tvC6, tvC7, tvC8, tvMessage, tvInfoMessage;
    Button btnShareCode, btnFindRandom;
    LinearLayout llShare;
    RelativeLayout llMessage;
    TextView tvOpponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_share_code);

        tvC1 = findViewById(R.id.tv_c1);
        tvC2 = findViewById(R.id.tv_c2);
        tvC3 = findViewById(R.id.tv_c3);
        tvC4 = findViewById(R.id.tv_c4);
        tvC5 = findViewById(R.id.tv_c5);
        tvC6 = findViewById(R.id.tv_c6);
        tvC7 = findViewById(R.id.tv_c7);
        tvC8 = findViewById(R.id.tv_c8);

        tvMessage = findViewById(R.id.tv_message);
        btnShareCode = findViewById(R.id.btn_share_code);
        btnFindRandom = findViewById(R.id.btn_find_random);

        llMessage = findViewById(R.id.ll_message);
        tvInfoMessage = findViewById(R.id.tv_info_message);

        llShare = findViewById(R.id.ll_share);
        llMessage.setVisibility(View.GONE);

        tvOpponent = findViewById(R.id.tv_opponent);

        mContext = this;

        // Both buttons stay disabled until populateCode runs after the server sends a code, so
        // neither action runs before mCode is set.
        btnShareCode.setEnabled(false);
        btnFindRandom.setEnabled(false);

        btnShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchShareIntent();
                // The status text changes right after the share sheet opens; the wait ends when
                // the server reports player_2_joined.
                tvMessage.setText(getResources().getString(R.string.waiting_for_player));
            }
        });

        btnFindRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSend("find_player");
            }
        });

        // Hides the share panel behind a status message until the first server reply.
        showInfoMessage(getResources().getString(R.string.fetching_code), null);
        try {
            // initSocket must come first: it sets socket and registers the reply listeners before
            // any emit. If it throws URISyntaxException, nothing is sent and the screen stays on
            // the fetching message.
            initSocket();
            // Either extra skips code creation and goes straight to matchmaking; otherwise the
            // server is asked for a fresh code.
            if (getIntent().getBooleanExtra(AppConstants.FIND_RANDOM, false) || getIntent().getBooleanExtra(AppConstants.IS_ONE_SIGNAL, false)) {
                attemptSend("find_player");
            } else {
                attemptSend("start_game");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void launchShareIntent() {
        // A plain-text ACTION_SEND lets any app that receives text carry the code to another
        // player.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mCode);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public String fetchCode() {
        mCode = "xyz";
        return mCode;
    }

    /**
     * A null opponent name leaves the opponent label empty.
     */
    private void showInfoMessage(String message, String opponentName) {
        llShare.setVisibility(View.GONE);
        llMessage.setVisibility(View.VISIBLE);
        tvInfoMessage.setText(message);
        tvOpponent.setText(opponentName);
    }

    /**
     * Code 1 means a connection failure: after restoring the panels it warns the user and leaves
     * for the start screen; any other value only swaps the panels back.
     */
    private void hideInfoMessage(int code) {
        llShare.setVisibility(View.VISIBLE);
        llMessage.setVisibility(View.GONE);
        if (code == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GameCodeShareActivity.this,
                            "Please check your Internet connection and try again",
                            Toast.LENGTH_LONG).show();
                    goToHome();
                }
            });
        }
    }

    private void attemptSend(String type) {
        try {
            // Types other than the two below send nothing.
            switch (type) {
                case "start_game":
                    JSONObject jso = new JSONObject();
                    jso.put("name", Prefs.getGameUserName());
                    // The current time in milliseconds, as a string, is sent as the deck code, so
                    // each start_game carries a new value.
                    jso.put("deckCode", String.valueOf(System.currentTimeMillis()));
                    socket.emit(type, jso);
                    break;

                case "find_player":
                    jso = new JSONObject();
                    // Same test as in onCreate: with either extra set a fixed code is sent,
                    // otherwise the code this screen received from the server.
                    if (getIntent().getBooleanExtra(AppConstants.FIND_RANDOM, false) || getIntent().getBooleanExtra(AppConstants.IS_ONE_SIGNAL, false)) {
                        jso.put("gameCode", "HERMIONE");
                    }else {
                        jso.put("gameCode", mCode);
                    }
                    jso.put("name", Prefs.getGameUserName());
                    socket.emit(type, jso);
                    showInfoMessage("Finding an opponent for you!", null);
                    break;
            }
        } catch (JSONException e) {
            // A failed JSON build is only logged, and no event is emitted.
            e.printStackTrace();
        }
    }

    private void initSocket() throws URISyntaxException {
        socket = GameSocket.getGameSocketInstance();
        // on() returns the socket, so the listeners are registered as one chain.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SocketTest", args[0].toString());
                String responseCode;
                final String gameCode, player2Name;
                // Every reply must be a JSONObject carrying code and a state with player1, player2
                // (with a name) and gameCode; if any is missing, the JSONException below drops the
                // whole message, whatever its code.
                final JSONObject returnObj = (JSONObject) args[0];
                final JSONObject state;
                final JSONObject player1, player2;
                try {
                    responseCode = returnObj.getString("code");
                    state = returnObj.getJSONObject("state");
                    player1 = state.getJSONObject("player1");
                    player2 = state.getJSONObject("player2");
                    player2Name = player2.getString("name");
                    gameCode = state.getString("gameCode");

                    switch (responseCode) {
                        case "start_game_success":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideInfoMessage(0);
                                    tvMessage.setText(getResources().getString(R.string.share_with_opponent));
                                    // mCode is set before populateCode, which reads its first
                                    // eight characters.
                                    mCode = gameCode;
                                    populateCode();
                                }
                            });
                            break;

                        case "player_2_joined":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("Joined", returnObj.toString());
                                    llShare.setVisibility(View.GONE);
                                    llMessage.setVisibility(View.VISIBLE);
                                    if (player2Name != null) {
                                        showInfoMessage("Playing against", player2Name);
                                    } else {
                                        tvOpponent.setText("Opponent");
                                    }
                                    // The four-second delay keeps the opponent name on screen
                                    // before the game opens; posting through handler lets back,
                                    // destroy and goToHome cancel it.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(mContext, GameJoinedActivity.class);
                                                JSONObject jso1 = new JSONObject();
                                                // The reply's top-level cards value is wrapped as
                                                // {"cards": ...} and passed on as a string; if the
                                                // reply has no cards, get throws and the game screen
                                                // is not opened.
                                                jso1.put("cards", returnObj.get("cards"));
                                                intent.putExtra(AppConstants.OPPONENT_NAME, player2Name);
                                                intent.putExtra(AppConstants.IS_FROM_CODE_SHARE, true);
                                                intent.putExtra(AppConstants.FIND_RANDOM, getIntent().getBooleanExtra(AppConstants.FIND_RANDOM, false));
                                                intent.putExtra(AppConstants.GAME_FIRST_QUESTION, jso1.toString());
                                                // The game screen takes the socket over with its
                                                // own listeners; this screen's leave it.
                                                socket.off();
                                                mContext.startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, 4000);
                                }
                            });
                            break;

                        // No screen change for this reply.
                        case "invalid_game_code":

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
                    }
                });
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SocketTest", args[0].toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every tenth error, from the first, warns the user and leaves for the
                        // start screen; goToHome acts only once.
                        if (disconnectCounter % 10 == 0) {
                            hideInfoMessage(1);
                        }
                        disconnectCounter++;
                    }
                });
            }
        }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SocketTest", "Reconnection Error");
            }
        }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SocketTest", "Reconnection failed");
            }
        });
        // Connecting only after all listeners are registered means no early event arrives without
        // a handler.
        GameSocket.connectSocket();
    }

    /**
     * Needs mCode to have at least eight characters, or charAt throws; characters past the eighth
     * are not shown. For example, the code ABCD1234 puts A in tvC1 and 4 in tvC8.
     */
    private void populateCode() {
        btnShareCode.setEnabled(true);
        btnFindRandom.setEnabled(true);

        tvC1.setText(String.valueOf(mCode.charAt(0)));
        tvC2.setText(String.valueOf(mCode.charAt(1)));
        tvC3.setText(String.valueOf(mCode.charAt(2)));
        tvC4.setText(String.valueOf(mCode.charAt(3)));
        tvC5.setText(String.valueOf(mCode.charAt(4)));
        tvC6.setText(String.valueOf(mCode.charAt(5)));
        tvC7.setText(String.valueOf(mCode.charAt(6)));
        tvC8.setText(String.valueOf(mCode.charAt(7)));
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending game launch before the socket is closed, so the delayed runnable
        // cannot open the game screen afterward.
        handler.removeCallbacksAndMessages(null);
        Prefs.setPlayerOne(false);
        GameSocket.closeSocket();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending move to the game screen goes with this instance; on a configuration change
        // the socket lives on, and the new instance registers its own listeners.
        handler.removeCallbacksAndMessages(null);
        if (isChangingConfigurations())
            socket.off();
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main looper and posted runnables run on the UI thread.
     */
    Handler handler = new Handler();

    private void goToHome() {
        if (!isBackToHome) {
            // Same teardown as onBackPressed; then the back stack is replaced by a fresh
            // GameStartActivity task through NEW_TASK with CLEAR_TASK.
            handler.removeCallbacksAndMessages(null);
            Prefs.setPlayerOne(false);
            GameSocket.closeSocket();
            finish();
            Intent intent = new Intent(GameCodeShareActivity.this, GameStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            GameSocket.closeSocket();
            isBackToHome = true;
        }
    }
}
