/* Stand-in for the game's Socket.IO server, which is not here: it plays the protocol the app speaks, on netty-socketio (see README). */
package gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Seats two players in a game by code (or a stand-in opponent for a random game) and runs five
 * rounds: both pick a card, each is asked the meaning of the other's card, both answer, a right
 * answer is a point. Every message is event "message" with {code, state, cards?}.
 */
public class GameServer {
    /** The word list the cards come from: each word with its meaning. */
    public static final String[][] WORDS = {
            {"abate", "to become less intense"},
            {"candid", "truthful and straightforward"},
            {"diligent", "showing care in one's work"},
            {"ephemeral", "lasting a very short time"},
            {"frugal", "sparing with money or food"},
            {"garrulous", "excessively talkative"},
            {"hackneyed", "overused and unoriginal"},
            {"impetuous", "acting quickly without thought"},
            {"laconic", "using very few words"},
            {"meticulous", "showing great attention to detail"},
            {"nefarious", "wicked or criminal"},
            {"obdurate", "stubbornly refusing to change"},
            {"placate", "to make less angry"},
            {"quixotic", "unrealistically idealistic"},
            {"reticent", "not revealing one's thoughts readily"},
            {"sanguine", "optimistic in a bad situation"},
            {"taciturn", "reserved in speech"},
            {"ubiquitous", "found everywhere"},
            {"venerate", "to regard with great respect"},
            {"wary", "cautious about possible dangers"},
    };
    public static final String RANDOM_CODE = "HERMIONE";
    public static final String OPPONENT_NAME = "Robin";
    static final int ROUNDS = 5;

    static class Player {
        SocketIOClient client; // null for the stand-in opponent
        String name;
        int points;
        List<String[]> cards;
        String[] picked, asked, validCard;
        List<String> options;
        boolean answered, isValid;
    }

    /** Player 2's place while the host waits: a name-less player with no cards. */
    private static final Player NOBODY = new Player();

    static {
        NOBODY.name = "";
        NOBODY.cards = Collections.emptyList();
    }

    static class Game {
        String code;
        Player player1, player2;
        int rounds;

        Player of(SocketIOClient client) {
            return player1.client == client ? player1 : player2;
        }

        Player other(Player player) {
            return player == player1 ? player2 : player1;
        }
    }

    private final SocketIOServer server;
    private final Map<String, Game> games = new HashMap<>();
    private final Map<UUID, Game> gameOf = new HashMap<>();
    private final Random random = new Random();

    public GameServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Long polling only: netty-socketio answers the websocket probe with a single no-op on the
        // poll, and a poll the 1.0.x client starts just before the probe's answer then hangs until
        // its read timeout, losing what was sent meanwhile. A ping every 5 s answers each poll
        // within OkHttp's 10 s read timeout.
        config.setTransports(Transport.POLLING);
        config.setPingInterval(5000);
        server = new SocketIOServer(config);
        server.addEventListener("start_game", Map.class, (client, data, ack) -> startGame(client, data));
        server.addEventListener("join_game", Map.class, (client, data, ack) -> joinGame(client, data));
        server.addEventListener("find_player", Map.class, (client, data, ack) -> findPlayer(client, data));
        server.addEventListener("select_question_card", Map.class, (client, data, ack) -> selectCard(client, data));
        server.addEventListener("submit_answer", Map.class, (client, data, ack) -> submitAnswer(client, data));
        server.addDisconnectListener(this::disconnected);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        new GameServer(port).start();
        System.out.println("Game server on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    private synchronized void startGame(SocketIOClient client, Map<?, ?> data) {
        Game game = newGame(client, (String) data.get("name"));
        send(game.player1, "start_game_success", game, false);
    }

    private synchronized void joinGame(SocketIOClient client, Map<?, ?> data) {
        Game game = games.get(data.get("gameCode"));
        if (game == null || game.player2 != null) {
            client.sendEvent("message", Collections.singletonMap("code", "invalid_game_code"));
            return;
        }
        game.player2 = player(client, (String) data.get("name"));
        gameOf.put(client.getSessionId(), game);
        send(game.player2, "join_game_success", game, true);
        send(game.player1, "player_2_joined", game, true);
    }

    /** Seats the stand-in opponent in the caller's game, or in a new one for the random code. */
    private synchronized void findPlayer(SocketIOClient client, Map<?, ?> data) {
        Game game = games.get(data.get("gameCode"));
        if (RANDOM_CODE.equals(data.get("gameCode")) || game == null || game.player1.client != client)
            game = newGame(client, (String) data.get("name"));
        if (game.player2 != null)
            return;
        game.player2 = player(null, OPPONENT_NAME);
        send(game.player1, "player_2_joined", game, true);
    }

    private synchronized void selectCard(SocketIOClient client, Map<?, ?> data) {
        Game game = gameOf.get(client.getSessionId());
        if (game == null || game.player2 == null)
            return;
        Player me = game.of(client), other = game.other(me);
        me.picked = me.cards.get(0);
        for (String[] card : me.cards)
            if (card[0].equals(data.get("title")))
                me.picked = card;
        send(me, "select_question_card_success", game, false);
        // The stand-in opponent picks its first card at once.
        if (other.client == null)
            other.picked = other.cards.get(0);
        if (other.picked != null) {
            ask(me, other.picked);
            ask(other, me.picked);
            for (Player player : Arrays.asList(game.player1, game.player2)) {
                if (player.client != null)
                    send(player, "ask_question", game, false);
                else // The stand-in opponent answers right in odd rounds and leaves even ones blank.
                    answer(game, player, game.rounds % 2 == 0 ? player.asked[0] : "");
            }
        }
    }

    private synchronized void submitAnswer(SocketIOClient client, Map<?, ?> data) {
        Game game = gameOf.get(client.getSessionId());
        if (game != null && game.player2 != null && game.of(client).asked != null)
            answer(game, game.of(client), String.valueOf(data.get("answer")));
    }

    private void answer(Game game, Player player, String answer) {
        player.answered = true;
        player.isValid = player.asked[0].equals(answer);
        player.validCard = player.asked;
        if (player.isValid)
            player.points++;
        if (player.client != null)
            send(player, "submit_answer_success", game, false);
        Player other = game.other(player);
        if (!other.answered)
            return;
        game.rounds++;
        for (Player each : Arrays.asList(player, other)) {
            each.answered = false;
            each.picked = null;
            each.asked = null;
            each.cards = deal();
        }
        for (String code : game.rounds < ROUNDS ? new String[]{"show_answer_response"}
                : new String[]{"show_answer_response", "game_over"})
            for (Player each : Arrays.asList(game.player1, game.player2))
                if (each.client != null)
                    send(each, code, game, false);
    }

    /** Tells the one left that the opponent went, when the game was still being played. */
    private synchronized void disconnected(SocketIOClient client) {
        Game game = gameOf.remove(client.getSessionId());
        if (game == null)
            return;
        games.remove(game.code);
        if (game.player2 == null)
            return;
        Player other = game.other(game.of(client));
        if (other.client != null) {
            gameOf.remove(other.client.getSessionId());
            if (game.rounds < ROUNDS)
                send(other, "player_disconnected", game, false);
        }
    }

    private Game newGame(SocketIOClient client, String name) {
        Game game = new Game();
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++)
                code.append(i < 4 ? (char) ('A' + random.nextInt(26)) : (char) ('0' + random.nextInt(10)));
            game.code = code.toString();
        } while (games.containsKey(game.code));
        game.player1 = player(client, name);
        games.put(game.code, game);
        gameOf.put(client.getSessionId(), game);
        return game;
    }

    private Player player(SocketIOClient client, String name) {
        Player player = new Player();
        player.client = client;
        player.name = name;
        player.cards = deal();
        return player;
    }

    private List<String[]> deal() {
        List<String[]> words = new ArrayList<>(Arrays.asList(WORDS));
        Collections.shuffle(words, random);
        return new ArrayList<>(words.subList(0, 4));
    }

    /** The question is the card's meaning; the options are its word and three others. */
    private void ask(Player player, String[] card) {
        player.asked = card;
        player.options = new ArrayList<>();
        player.options.add(card[0]);
        for (String[] other : deal())
            if (player.options.size() < 4 && !other[0].equals(card[0]))
                player.options.add(other[0]);
        Collections.shuffle(player.options, random);
    }

    private void send(Player to, String code, Game game, boolean withCards) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("gameCode", game.code);
        state.put("questionsCount", game.rounds);
        state.put("player1", json(game.player1));
        state.put("player2", json(game.player2 == null ? NOBODY : game.player2));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("code", code);
        message.put("state", state);
        if (withCards)
            message.put("cards", cards(to.cards));
        to.client.sendEvent("message", message);
    }

    private static Map<String, Object> json(Player player) {
        Map<String, Object> current = new LinkedHashMap<>();
        if (player.asked != null) {
            Map<String, Object> question = new LinkedHashMap<>();
            question.put("title", player.asked[1]);
            question.put("options", player.options);
            current.put("question", question);
        }
        current.put("isValid", player.isValid);
        if (player.validCard != null)
            current.put("validCard", card(player.validCard));
        current.put("cards", cards(player.cards));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("name", player.name);
        json.put("points", player.points);
        json.put("currentState", current);
        return json;
    }

    private static List<Map<String, String>> cards(List<String[]> cards) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] card : cards)
            list.add(card(card));
        return list;
    }

    private static Map<String, String> card(String[] card) {
        Map<String, String> json = new LinkedHashMap<>();
        json.put("title", card[0]);
        json.put("description", card[1]);
        return json;
    }
}
