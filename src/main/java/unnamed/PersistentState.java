/*
 * Saves and restores the app's login and settings data as a single record in the device record
 * store "ucdf". Login values, sound, server flags, the turn count, a saved name and a flag word
 * are packed into one byte array by saveState and read back by loadState. Both methods must keep
 * the same field order. hasFlag, setFlag and getVisibleFlags work on bit masks held in memory, and
 * refreshTurnCount copies the player's status in and saves it at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class PersistentState {

    /**
     * Bit set handled by hasFlag and setFlag, and saved as the last int of the record.
     */
    private static int flags = 0;
    public static String savedName = "";
    private static int turnCount;

    /**
     * True when any bit of the mask is set, so a mask of several bits matches on just one of them.
     */
    public static final boolean hasFlag(final int flag) {
        return (flags & flag) != 0 ?  true : false;
    }

    public static final void setFlag(final boolean value, final int flag) {
        // Utils.setBits receives the boolean first, then the mask, then the current word, and its
        // result replaces the whole word.
        flags = Utils.setBits(value, flag, flags);
    }

    public static final int getTurnCount() {
        return turnCount;
    }

    /**
     * Does nothing when no player exists; otherwise the new value is written to storage straight
     * away, not only at the next save.
     */
    public static final void refreshTurnCount() {
        final MapNode player;

        if ((player = GameController.player) == null) {
            return;
        }
        turnCount = player.getStatus();
        saveState();
    }

    public static final int getVisibleFlags() {
        boolean visible;
        int flag;
        int combined;

        // Keeps only bits 20 to 30, eleven in all, and drops the rest. For example, a turnCount of
        // (1<<20)|(1<<31)|5 yields 1<<20.
        combined = 0;
        // collect the bits 20..30 that are set in turnCount
        for (int bit = 20; bit <= 30; bit++) {
            flag = 1 << bit;
            visible = Utils.hasBits(flag, turnCount);
            if (visible) {
                combined |= flag;
            }
        }
        return combined;
    }

    public static final void loadState() {
        ByteArrayInputStream buffer;
        DataInputStream input;
        byte[] record;

        buffer = null;
        input = null;
        try {
            // A missing or empty store gives null, which leaves every field unchanged.
            record = readRecord("ucdf", 0);
            if (record != null) {
                buffer = new ByteArrayInputStream(record);
                input = new DataInputStream(buffer);
                GameController.loginAccount = input.readUTF();
                GameController.autoConnect = input.readBoolean();
                GameController.loginPassword = input.readUTF();
                // The host and hash copies are set from the values just read, before the rest of
                // the stream is parsed.
                GameController.hostAddress = GameController.loginAccount;
                GameController.passwordHash = GameController.loginPassword;
                // ServerZone reads its own section from the middle of the stream, so its layout
                // must match what ServerZone.save writes.
                ServerZone.load(input);
                Audio.soundEnabled = input.readBoolean();
                GameController.serverFlags = input.readInt();
                turnCount = input.readInt();
                savedName = input.readUTF();
                flags = input.readInt();
            }
        } catch (Exception ignored) {
        }
        Utils.closeQuietly(input);
        Utils.closeQuietly(buffer);
    }

    public static final void saveState() {
        ByteArrayOutputStream buffer;
        DataOutputStream output;

        buffer = null;
        output = null;
        try {
            buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
            final String account;
            account = GameController.loginAccount;
            // Any exception here or later, including from trim, drops the whole save without a
            // record being written.
            output.writeUTF(account.trim());
            output.writeBoolean(GameController.autoConnect);
            if (GameController.autoConnect) {
                final String password;
                password = GameController.loginPassword;
                output.writeUTF(password.trim());
            } else {
                // An empty string keeps the record layout fixed when the password is not stored,
                // so loadState can read the same fields in both cases.
                output.writeUTF("");
            }
            ServerZone.save(output);
            output.writeBoolean(Audio.soundEnabled);
            output.writeInt(GameController.serverFlags);
            output.writeInt(turnCount);
            output.writeUTF(savedName);
            output.writeInt(flags);
            writeRecord("ucdf", 0, buffer.toByteArray());
        } catch (Exception ignored) {
        }
        Utils.closeQuietly(output);
        Utils.closeQuietly(buffer);
    }

    private static final byte[] readRecord(final String title, final int offset) {
        RecordStore store;
        byte[] data;

        store = null;
        data = null;
        try {
            store = RecordStore.openRecordStore(title, true);
            final int total;
            total = store.getNumRecords();
            // Record ids in a record store start at 1, so the first and only record used is id 1.
            if (total != 0 && 0 < total) {
                data = store.getRecord(1);
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            // The store is closed on both the success path and the exception path.
            closeStore(store);
        }
        return data;
    }

    private static final void writeRecord(final String title, final int offset, final byte[] data) {
        RecordStore store;
        int total;
        int i;

        store = null;
        try {
            // The store is opened with create set to false, so this relies on it already existing;
            // readRecord, called from loadState, creates it.
            store = RecordStore.openRecordStore(title, false);
            total = store.getNumRecords();
            if (total <= 0) {
                for (i = total; i < 0; i++) {
                    store.addRecord(null, 0, 0);
                }
                // On an empty store the first addRecord gets id 1, which later saves overwrite
                // through setRecord.
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ignored) {
        }
        closeStore(store);
    }

    private static final void closeStore(final RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }
}
