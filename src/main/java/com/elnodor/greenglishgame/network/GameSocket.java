/*
 * Lazily builds and keeps one process-wide Socket.IO client whose connection query carries the
 * stored user id and last achievement level, and offers static calls to connect and close it.
 * getGameSocketInstance must run before connectSocket, because connectSocket does nothing while
 * the socket is null. closeSocket drops the client, so the next get builds a fresh one with the
 * current preferences.
 */
package com.elnodor.greenglishgame.network;

import com.elnodor.greenglishgame.util.Prefs;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URI;
import java.net.URISyntaxException;

public class GameSocket {

    private static Socket socket;
    private static GameSocket socketInstance;

    public static GameSocket getInstance() {
        if (socketInstance == null) {
            socketInstance = new GameSocket();
        }
        return socketInstance;
    }

    private GameSocket() {
    }

    public static Socket getGameSocketInstance() {
        if (socket == null) {
            try {
                IO.Options options = new IO.Options();
                // The query is built only when the client is created, so later changes to the user
                // id or achievement in Prefs reach the server only after closeSocket and a new
                // get.
                options.query = "userId=" + Prefs.getUserId() + "&achievementLevel=" + Prefs.getLastAchievement();
                // The "game.server" system property points the app at another game server.
                socket = IO.socket(new URI(System.getProperty("game.server", "https://game.quizserver.example")), options);
            } catch (URISyntaxException e) {
                // A malformed URI leaves socket null, so this call returns null and the next call
                // tries to build it again.
                e.printStackTrace();
            }
        }
        return socket;
    }

    public static void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static void connectSocket() {
        if (socket != null && !socket.connected()) {
            socket.connect();
        }
    }
}
