/*
 * STAND-IN GAME SERVER (not the real game server): a battle being played by a role. The fight is
 * worked out round by round when it starts (the role's attack and hp against the monster's);
 * the client then asks for each step (OP_BATTLE_MOVE / OP_BATTLE_ACTION) and is answered with
 * OP_PUSH_BATTLE_STEP until the last round, which carries the end flag. A finished battle leaves a
 * Record that can be played again (OP_RECORD).
 */
package stubs.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Battle {
    private static int nextId = 1;
    private static long nextRecordId = 1;

    final int id = nextId++;
    final Record record;
    /** The step the client reached. */
    int step;
    boolean ended;
    /** A replay changes nothing in the world when it ends. */
    final boolean replay;
    /** The formation's flags (Formation.hasFlag): 1 a fight, 16 the playing of a saved battle. */
    int flags = 1;
    /** Told to the role when the battle has ended (a duel's outcome), or null. */
    String endMessage;
    /** The rounds whose moves the client has been sent. */
    private int sent;
    /**
     * A fight's loot (a replay or a duel has none): the item and how many the bag took (0: the bag
     * was full), told by the last step's command 37; the pieces, sent in the last step's result block.
     */
    int lootItem;
    int lootCount;
    List<Item> loot = new ArrayList<Item>();

    Battle(Record record, boolean replay) {
        this.record = record;
        this.replay = replay;
    }

    /** One side of a battle: formation slot (0-19 own side, 20-33 the enemy), unit and hp. */
    static final class Fighter {
        final int slot;
        final int id;
        final String name;
        final int kind;
        final int hp;
        final int maxHp;

        Fighter(int slot, int id, String name, int kind, int hp, int maxHp) {
            this.slot = slot;
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.hp = hp;
            this.maxHp = maxHp;
        }
    }

    /** What a battle was: its fighters, its rounds and its outcome. */
    static final class Record {
        final long id = nextRecordId++;
        final String name;
        final List<Fighter> fighters = new ArrayList<Fighter>();
        /** Damage dealt per round: {by the role, to the role}. */
        final List<int[]> rounds = new ArrayList<int[]>();
        boolean won;
        String summary = "";
        final long time = System.currentTimeMillis();

        Record(String name) {
            this.name = name;
        }
    }

    static final int MONSTER_LOOK = 2;

    /** OP_PUSH_BATTLE_START: name, flags, level, battle id, capacity (steps), the fighters. */
    Out startPacket() {
        Out o = new Out().writeString(record.name).writeInt(flags).writeInt(0).writeInt(id).writeShort(record.rounds.size());
        o.writeByte(record.fighters.size());
        for (Fighter f : record.fighters) {
            // The look: a monster's figure (R1's GameSprite 2), none for a role (the player's own).
            o.writeByte(f.slot).writeInt(f.id).writeString(f.name).writeByte(f.kind).writeInt(f.hp).writeInt(f.maxHp)
                .writeInt(f.kind == 1 ? MONSTER_LOOK : 0);
        }
        return o;
    }

    /**
     * OP_PUSH_BATTLE_STEP: battle id, the step reached, whether the battle has ended, then the
     * moves of the rounds up to that step not sent yet: u8 count of (short key, byte[] command);
     * the last step adds the loot's command and ends with the result block of the loot.
     */
    Out stepPacket() {
        List<byte[]> moves = new ArrayList<byte[]>();
        int upto = Math.min(step, record.rounds.size());
        Fighter own = record.fighters.get(0);
        Fighter enemy = record.fighters.get(1);
        for (; sent < upto; sent++) {
            int[] round = record.rounds.get(sent);
            moves.add(attack(own.slot, enemy.slot, round[0]));
            if (round[1] > 0) {
                moves.add(attack(enemy.slot, own.slot, round[1]));
            }
        }
        if (ended && lootItem > 0) {
            moves.add(loot(lootItem, lootCount));
        }
        Out o = new Out().writeInt(id).writeShort(step).writeBoolean(ended).writeByte(moves.size());
        for (byte[] move : moves) {
            o.writeShort(step).writeBytes(move);
        }
        if (ended) {
            Records.result(o, null, new int[0], loot);
        }
        return o;
    }

    /**
     * Items gained in the fight as the client's ScriptCommand reads it: type 37, int item id, byte
     * count, byte 1 (into the bag; with count 0 the bag was full).
     */
    static byte[] loot(int itemId, int count) {
        return new byte[] { 37, (byte) (itemId >> 24), (byte) (itemId >> 16), (byte) (itemId >> 8), (byte) itemId,
            (byte) count, 1 };
    }

    /**
     * One attack as the client's ScriptCommand reads it: type 31 (the attacker's slot, the target
     * slots, data = byte flags, byte effect kind, short the attacker's action), one child of type 33
     * (the target's slot, short 2 hit | 8192 int amount, int -damage).
     */
    static byte[] attack(int from, int to, int damage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(31);
            out.writeByte(from);
            out.writeByte(1);
            out.writeByte(to);
            out.writeShort(4);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(2);
            out.writeByte(1);
            out.writeByte(33);
            out.writeByte(to);
            out.writeShort(2 | 8192);
            out.writeInt(-damage);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
