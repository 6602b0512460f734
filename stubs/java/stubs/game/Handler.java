/*
 * STAND-IN GAME SERVER (not the real game server): one request handler. It reads the request's
 * payload from req and writes the reply's payload to reply; the server sends the reply with the
 * request's opcode (an empty reply when nothing is written).
 */
package stubs.game;

interface Handler {
    void handle(Session s, In req, Out reply) throws Exception;
}
