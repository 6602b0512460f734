/*
 * STAND-IN GAME SERVER (not the real game server): one client connection. It reads frames
 * (u16 length including the 4-byte header, s16 opcode, payload), runs the opcode's handler under
 * the world's lock and sends exactly one reply with the same opcode, or, where the handler refused
 * the request (Out.writeError, refuse), the opcode negated with the String reason: the one way the
 * client (unnamed.Network) reads a refusal of any request. Pushes made while a request is handled
 * go out right after its reply; pushes to other sessions go out at once.
 */
package stubs.game;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

final class Session implements Runnable {
    final GameStandIn server;
    final World world;
    private final Socket socket;
    private final DataOutputStream out;
    /** The account logged in on this connection (null before OP_LOGIN). */
    Account account;
    /** The role playing on this connection (null before OP_ENTER_GAME). */
    Role role;
    private boolean handling;
    /** The reply of the request being handled. */
    private Out reply;
    private final List<Object[]> deferred = new ArrayList<Object[]>();

    Session(GameStandIn server, Socket socket) throws IOException {
        this.server = server;
        this.world = server.world;
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                int length = in.readUnsignedShort();
                short op = in.readShort();
                byte[] payload = new byte[length - 4];
                in.readFully(payload);
                serve(op, payload);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            server.log("connection closed: " + e.getMessage());
        } finally {
            synchronized (world) {
                if (role != null && role.session == this) {
                    role.session = null;
                    SessionArea.mapEntered(world, role, role.mapId);
                }
            }
            close();
        }
    }

    private void serve(short op, byte[] payload) throws IOException {
        Out reply = this.reply = new Out();
        Handler h = server.handler(op);
        synchronized (world) {
            handling = true;
            try {
                if (h == null) {
                    server.log("no handler for opcode " + op + " (empty reply)");
                } else {
                    h.handle(this, new In(payload), reply);
                }
            } catch (Exception e) {
                server.log("opcode " + op + " failed: " + e);
                reply = new Out().writeError("服务器处理失败");
            } finally {
                handling = false;
            }
        }
        if (reply.refusal != null) {
            server.log("opcode " + op + " refused: " + reply.refusal);
            send((short) -op, new Out().writeString(reply.refusal));
        } else {
            send(op, reply);
        }
        List<Object[]> pushes;
        synchronized (world) {
            pushes = new ArrayList<Object[]>(deferred);
            deferred.clear();
        }
        for (Object[] p : pushes) {
            send((Short) p[0], (Out) p[1]);
        }
    }

    /** Refuses the request being handled with the reason (what the handler writes besides is dropped). */
    void refuse(String text) {
        reply.writeError(text);
    }

    /** Sends a push to this client: after the current reply when called from a handler of this session. */
    void push(short op, Out payload) {
        if (handling) {
            deferred.add(new Object[] { op, payload });
            return;
        }
        try {
            send(op, payload);
        } catch (IOException e) {
            close();
        }
    }

    synchronized void send(short op, Out payload) throws IOException {
        byte[] body = payload.toByteArray();
        if (body.length + 4 >= 0xFFFF) {
            throw new IOException("packet too long for the client: " + body.length);
        }
        out.writeShort(body.length + 4);
        out.writeShort(op);
        out.write(body);
        out.flush();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
