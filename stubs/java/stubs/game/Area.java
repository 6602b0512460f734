/*
 * STAND-IN GAME SERVER (not the real game server): one area of the server (session, quests,
 * items, ...). GameStandIn creates each class listed in GameStandIn.AREAS that is present and
 * calls register, where the area adds its handlers with server.on(opcode, handler).
 */
package stubs.game;

interface Area {
    void register(GameStandIn server);
}
