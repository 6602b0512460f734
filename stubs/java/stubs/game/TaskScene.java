/*
 * STAND-IN GAME SERVER (not the real game server): the task scene (寻宝) a role plays: a board of
 * blocks, some hiding treasure. Opening a block (OP_TASKBOARD_ACTION) digs it; the client's poll
 * (OP_TASKBOARD) reports what was found and, once every treasure is found or the time is up, the
 * end of the task.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class TaskScene {
    static final int BLOCKS = 9;
    static final int TREASURES = 3;
    static final long DURATION_MS = 180000L;

    final int taskId;
    final int[] kinds = new int[BLOCKS];
    final int[] x = new int[BLOCKS];
    final int[] y = new int[BLOCKS];
    final boolean[] treasure = new boolean[BLOCKS];
    final boolean[] opened = new boolean[BLOCKS];
    int selected = -1;
    final long deadline = System.currentTimeMillis() + DURATION_MS;
    /** Finds not yet reported: {block index, copper found}. */
    final List<int[]> finds = new ArrayList<int[]>();
    int found;

    TaskScene(int taskId, long seed) {
        this.taskId = taskId;
        Random rnd = new Random(seed);
        for (int i = 0; i < BLOCKS; i++) {
            kinds[i] = i;
            x[i] = 40 + (i % 3) * 80;
            y[i] = 80 + (i / 3) * 80;
        }
        int placed = 0;
        while (placed < TREASURES) {
            int i = rnd.nextInt(BLOCKS);
            if (!treasure[i]) {
                treasure[i] = true;
                placed++;
            }
        }
    }

    int index(int kind) {
        for (int i = 0; i < BLOCKS; i++) {
            if (kinds[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    boolean finished() {
        return found >= TREASURES || System.currentTimeMillis() > deadline;
    }

    int remainingMs() {
        return (int) Math.max(0, deadline - System.currentTimeMillis());
    }

    /** OP_PUSH_TASK_SCENE (TaskBoard.fromStream). */
    Out startPacket(Role r) {
        Out o = new Out().writeInt(r.attr(Role.HP)).writeInt(r.maxHp()).writeByte(selected).writeShort(taskId);
        o.writeInt(remainingMs()).writeShort(0).writeByte(BLOCKS);
        for (int i = 0; i < BLOCKS; i++) {
            o.writeByte(kinds[i]).writeShort(x[i]).writeShort(y[i]).writeByte(0).writeByte(0).writeByte(0);
        }
        o.writeByte(0);
        return o;
    }
}
