/*
 * STAND-IN GAME SERVER (not the real game server): a battle being played by a role. The fight is
 * worked out round by round when it starts (the role's attack and hp against the monster's);
 * the client then asks for each step (OP_BATTLE_MOVE / OP_BATTLE_ACTION) and is answered with
 * OP_PUSH_BATTLE_STEP until the last round, which carries the end flag. A finished battle leaves a
 * Record that can be played again (OP_RECORD).
 */
package stubs.game;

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

    /** OP_PUSH_BATTLE_START: name, flags, level, battle id, capacity (steps), the fighters. */
    Out startPacket() {
        Out o = new Out().writeString(record.name).writeInt(1).writeInt(0).writeInt(id).writeShort(record.rounds.size());
        o.writeByte(record.fighters.size());
        for (Fighter f : record.fighters) {
            o.writeByte(f.slot).writeInt(f.id).writeString(f.name).writeByte(f.kind).writeInt(f.hp).writeInt(f.maxHp);
        }
        return o;
    }

    /** OP_PUSH_BATTLE_STEP: battle id, the step reached, whether the battle has ended. */
    Out stepPacket() {
        return new Out().writeInt(id).writeShort(step).writeBoolean(ended);
    }
}
