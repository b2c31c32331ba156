package com.elnodor.greenglishgame.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnodor.greenglishgame.R;
import com.elnodor.greenglishgame.network.GameSocket;
import com.elnodor.greenglishgame.util.Prefs;

import gameserver.GameServer;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.ServerSocket;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the stand-in game server on 127.0.0.1 and points the app at it; plays a second person. */
public abstract class GameServerTestSupport {
    /** The question's four word options, and the cards that pick them. */
    static final int[] OPTIONS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};
    /**
     * ANSWERS[i] is the card for OPTIONS[i]; both keep the order 1 to 4.
     */
    static final int[] ANSWERS = {R.id.cv_answer1, R.id.cv_answer2, R.id.cv_answer3, R.id.cv_answer4};
    static GameServer server;
    static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 gets a free port from the system; the socket is closed again so the game server
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new GameServer(port);
        server.start();
        address = "http://127.0.0.1:" + port;
        // Points the app at this server; closeSocket sets it back after a test that calls
        // serverDown.
        System.setProperty("game.server", address);
        // The clients of this one JVM share OkHttp's default client, whose five requests a host
        // (long polls of sockets closed but not yet answered among them) would stall the others.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(100);
        OkHttpClient http = new OkHttpClient.Builder().dispatcher(dispatcher).build();
        io.socket.engineio.client.Socket.setDefaultOkHttpCallFactory(http);
        io.socket.engineio.client.Socket.setDefaultOkHttpWebSocketFactory(http);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void player() {
        // Each Robolectric test has a new Application, so Prefs is bound to it before the name is
        // stored.
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.setGameUserName("Ann");
    }

    @After
    public void closeSocket() {
        // The next test connects anew, and the address serverDown may have changed is set back.
        GameSocket.closeSocket();
        System.setProperty("game.server", address);
    }

    /** Points the app at a port where nothing listens, until the test ends. */
    static void serverDown() throws Exception {
        // Nothing from this test listens on the port once this socket closes.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("game.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs what the socket threads posted to the main looper, so the
            // condition sees it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // Checked after the condition, so a last check that passes still counts; the toast
            // hints at why the screen never changed.
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        // Moves the looper's clock forward, running posts due within millis without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second player on a plain Socket.IO client; the messages it gets queue up. */
    static class Opponent {
        final Socket socket;
        final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();

        Opponent() throws Exception {
            socket = IO.socket(address);
            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    messages.add((JSONObject) args[0]);
                }
            });
            socket.connect();
        }

        void emit(String event, Object... keyValues) throws Exception {
            JSONObject data = new JSONObject();
            // Arguments come in key, value pairs: emit("join_game", "gameCode", code, "name",
            // "Bob") sends {"gameCode": code, "name": "Bob"}. An odd count throws.
            for (int i = 0; i < keyValues.length; i += 2)
                data.put((String) keyValues[i], keyValues[i + 1]);
            socket.emit(event, data);
        }

        /** The next message with this code, skipping others. */
        JSONObject next(String code) throws Exception {
            while (true) {
                // Each message gets its own 10 s wait; messages skipped here are gone for later
                // calls.
                JSONObject message = messages.poll(10, TimeUnit.SECONDS);
                assertTrue("no " + code, message != null);
                if (message.getString("code").equals(code))
                    return message;
            }
        }

        /** Hosts a game and gives its code. */
        String host(String name) throws Exception {
            emit("start_game", "name", name, "deckCode", "1");
            return next("start_game_success").getJSONObject("state").getString("gameCode");
        }
    }
}
