package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The connection as the start uses it, against a peer played by the test: frames both ways, the
 * reply picked out by its opcode, a reply's status, and the wait that runs out.
 */
public class NetworkTest {
    private ServerSocket peer;
    private Socket link;

    @BeforeClass
    public static void device() throws Exception {
        // A headless device, for the fonts of the message panels.
        System.setProperty("java.awt.headless", "true");
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        ((Common) field.get(new Headless())).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("360x640", null, "device/360x640.xml", true, false), J2SEDevice.class);
    }

    @After
    public void close() throws Exception {
        Network.reset();
        peer.close();
    }

    /** Connects the game to the peer and returns the peer's end. */
    private DataInputStream connect() throws Exception {
        peer = new ServerSocket(0);
        Network.connect("127.0.0.1", peer.getLocalPort());
        link = peer.accept();
        return new DataInputStream(link.getInputStream());
    }

    private void send(int opcode, byte[] payload) throws Exception {
        DataOutputStream out = new DataOutputStream(link.getOutputStream());
        out.writeShort(payload.length + 4);
        out.writeShort(opcode);
        out.write(payload);
        out.flush();
    }

    /** What the request wrote, without the 4 header bytes. */
    private static byte[] payload(DataBuffer buffer) {
        byte[] packet = buffer.toPacket();
        return Arrays.copyOfRange(packet, 4, packet.length);
    }

    /** The peer reads one frame, then sends the frames given. */
    private byte[] answer(final DataInputStream in, final int[] opcodes, final byte[][] payloads) {
        final byte[] request = new byte[64];
        new Thread() {
            public void run() {
                try {
                    in.readFully(request, 0, 2);
                    in.readFully(request, 2, ((request[0] & 255) << 8 | request[1] & 255) - 2);
                    for (int i = 0; i < opcodes.length; i++) {
                        send(opcodes[i], payloads[i]);
                    }
                } catch (Exception e) {
                    // the test fails on its own wait
                }
            }
        }.start();
        return request;
    }

    @Test(timeout = 20000)
    public void framesGoBothWaysAndTheReplyIsPickedByItsOpcode() throws Exception {
        DataBuffer reply = new DataBuffer(Network.OP_CHANGE_MAP);
        reply.writeShort((short) -2);
        reply.writeString("新手村");
        reply.writeLong(1L << 40);
        // A push comes first; then a reply longer than a signed 16-bit length holds.
        byte[] request = answer(connect(), new int[] {999, Network.OP_CHANGE_MAP},
                new byte[][] {{1}, Arrays.copyOf(payload(reply), 40000)});
        DataBuffer sent = new DataBuffer(Network.OP_CHANGE_MAP);
        sent.writeInt(7);
        assertTrue(Network.isSuccess(sent));
        assertArrayEquals(sent.toPacket(), Arrays.copyOf(request, 8));
        DataBuffer got = Network.getResponse();
        assertEquals(Network.OP_CHANGE_MAP, got.getCode());
        assertEquals(-2, got.readShort());
        assertEquals("新手村", got.readString());
        assertEquals(1L << 40, got.readLong());
    }

    @Test(timeout = 20000)
    public void anErrorReplyShowsItsTextAndTheRoleListWaits() throws Exception {
        DataBuffer reply = new DataBuffer(Network.OP_LOGIN);
        reply.writeByte((byte) -1);
        reply.writeString("密码错误，请重新输入");
        answer(connect(), new int[] {Network.OP_LOGIN}, new byte[][] {payload(reply)});
        GameController.resetAll();
        UiScreen.clearPanels();
        assertTrue(Network.isSuccess(Network.buildLoginRequest("a", "b", "", (short) 0)));
        assertEquals("密码错误，请重新输入", warning());
        assertFalse(GameController.hasQueuedType(7));
    }

    /** The text of the message dialog (panel 2). */
    private static Object warning() throws Exception {
        Field text = Button.class.getDeclaredField("text");
        text.setAccessible(true);
        return text.get(UiScreen.findPanel(2).getElementByKey(203));
    }

    @Test(timeout = 20000)
    public void aRefusalOfAnyRequestIsNoSuccessAndShowsTheReason() throws Exception {
        // The request's opcode negated, with the reason (the stand-in's Session.refuse).
        DataBuffer refusal = new DataBuffer(0);
        refusal.writeString("税率必须在0到100之间！");
        answer(connect(), new int[] {-Network.OP_CHANGE_MAP}, new byte[][] {payload(refusal)});
        GameController.resetAll();
        UiScreen.clearPanels();
        assertFalse(Network.isSuccess(new DataBuffer(Network.OP_CHANGE_MAP)));
        assertNull(Network.getResponse());
        assertEquals("税率必须在0到100之间！", warning());
    }

    @Test(timeout = 20000)
    public void theWaitRunsOutAndASilentLinkIsLost() throws Exception {
        connect();
        GameController.resetAll();
        long start = System.currentTimeMillis();
        assertFalse(Network.isSuccessWithTimeout(new DataBuffer(Network.OP_HEARTBEAT), 1, 180));
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertNull(Network.getResponse());
        assertTrue(Network.isConnected());
        assertFalse(GameController.hasQueuedType(127));
        // Nothing came for the dead time either: the link counts as lost (state 127).
        assertFalse(Network.isSuccessWithTimeout(new DataBuffer(Network.OP_HEARTBEAT), 1, 0));
        assertFalse(Network.isConnected());
        assertTrue(GameController.hasQueuedType(127));
    }

    /** One battle step push: int battle id, short step, boolean ended, one attack command (then, ended, the result block). */
    private static byte[] step(int battleId, boolean ended, int damage) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(battleId);
        out.writeShort(1);
        out.writeBoolean(ended);
        out.writeByte(1);
        out.writeShort(1);
        // ScriptCommand 31: slot 0 hits slot 20, its child 33 carries the damage.
        byte[] move = {31, 0, 1, 20, 0, 4, 0, 0, 0, 2, 1, 33, 20, 0x20, 2, (byte) (-damage >> 24),
            (byte) (-damage >> 16), (byte) (-damage >> 8), (byte) -damage};
        out.write(new byte[] {0, 0, (byte) move.length});
        out.write(move);
        if (ended) {
            // The ended step's result block: no effects, no items.
            out.write(new byte[] {0, 0});
        }
        return bytes.toByteArray();
    }

    @Test(timeout = 20000)
    public void battleStepsReachTheBattleOutsideTheMapState() throws Exception {
        connect();
        GameController.resetAll();
        Formation battle = Formation.create("野狼", 1, 0);
        battle.battleId = 7;
        MainCanvas.battleScene = battle;
        // Another battle's step is left alone; this one's brings its move and ends the battle.
        send(Network.OP_PUSH_BATTLE_STEP, step(8, true, 5));
        send(Network.OP_PUSH_BATTLE_STEP, step(7, true, 12));
        long end = System.currentTimeMillis() + 5000;
        while (battle.entries.isEmpty() && System.currentTimeMillis() < end) {
            Network.pump();
            Thread.sleep(20);
        }
        assertEquals(1, battle.entries.size());
        ScriptCommand move = (ScriptCommand) battle.entries.elementAt(0);
        assertEquals(31, move.type);
        assertEquals(33, move.children[0].type);
        assertEquals(20, move.children[0].tileX);
        assertEquals(-12, move.children[0].param);
        assertEquals(1, battle.reserved);
        assertTrue(battle.locked);
        assertTrue(GameController.hasMFlag(2));
        MainCanvas.battleScene = null;
    }
}
