/*
 * STAND-IN GAME SERVER, not the real game server: a plain local replacement so that the game
 * client can log in, choose a role and play on this machine.
 *
 * TCP on 127.0.0.1 (system property stubs.game.host: another loopback address), port 7070 (or the
 * first argument); the game reaches it through the game.jad property "gameServers: Local,127.0.0.1,7070". It speaks the client's framing (u16 length
 * including the 4-byte header, s16 opcode, payload in DataBuffer's encoding) with the opcode table
 * of unnamed.Network (copied in Op), answers each request with one reply of the same opcode and
 * the layout the client's reader expects, and pushes map changes, battles and chat. It keeps a
 * small world in memory (World) that changes as requests arrive; nothing is saved.
 *
 * The handlers are grouped in areas (classes implementing Area, listed in AREAS); an area that is
 * not present in the build is skipped, so areas can be added as new files.
 *
 * Start (after mvn compile): java -cp target/classes stubs.game.GameStandIn [port]
 */
package stubs.game;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public final class GameStandIn {

    /** The areas, in registration order; a later area may replace an earlier area's handler. */
    static final String[] AREAS = {
        "stubs.game.SessionArea", "stubs.game.QuestArea", "stubs.game.ItemArea", "stubs.game.TradeArea",
        "stubs.game.MailArea", "stubs.game.UnitArea", "stubs.game.BattleArea", "stubs.game.TeamArea",
        // areas of the country, war/siege/world map, titles/blessing/rewards/rankings and photos
        "stubs.game.CountryArea", "stubs.game.WarArea", "stubs.game.RewardArea", "stubs.game.PhotoArea",
        "stubs.game.NoticeArea",
    };

    final World world = new World();
    private final Map<Short, Handler> handlers = new HashMap<Short, Handler>();
    private final int port;
    private ServerSocket listener;
    public boolean verbose = true;

    public GameStandIn(int port) {
        this.port = port;
        for (String name : AREAS) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Area) c.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start area " + name, e);
            }
        }
    }

    /** Adds (or replaces) the handler of a request opcode. */
    void on(short opcode, Handler handler) {
        handlers.put(opcode, handler);
    }

    Handler handler(short opcode) {
        return handlers.get(opcode);
    }

    void log(String text) {
        if (verbose) {
            System.out.println("[game stand-in] " + text);
        }
    }

    /** The address the socket and the photo channel listen on (stubs.game.host, 127.0.0.1 if unset). */
    static String host() {
        return System.getProperty("stubs.game.host", "127.0.0.1");
    }

    /** Opens the listening socket on host() and accepts clients on a background thread. */
    public synchronized void start() throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName(host()));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "game-stand-in");
        t.setDaemon(true);
        t.start();
        log("listening on " + host() + ":" + listener.getLocalPort() + " (" + handlers.size() + " request opcodes handled)");
    }

    /** The port actually bound (useful with port 0). */
    public int getPort() {
        return listener == null ? port : listener.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (true) {
            Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                return;
            }
            try {
                socket.setTcpNoDelay(true);
                Thread t = new Thread(new Session(this, socket), "game-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                log("cannot serve a client: " + e.getMessage());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
        GameStandIn server = new GameStandIn(port);
        server.start();
        Thread.currentThread().join();
    }
}
