/*
 * STAND-IN for MicroEmulator's javax.microedition.media.Manager (JSR-135), which it replaces on the
 * class path: MicroEmulator 2.0.4's Manager.createPlayer(locator) serves no locator at all, so no
 * camera could be opened. Only the members the game calls: a capture locator ("capture://image",
 * "capture://video") opens the stand-in camera (stubs.camera.Camera, a device); a MIDI stream is
 * handed on to MicroEmulator's own MIDI player, as its Manager does. Anything else gets no player,
 * as before.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import stubs.camera.Camera;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new Camera();
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"audio/midi".equals(type)) {
            return null;
        }
        MidiAudioPlayer player = new MidiAudioPlayer();
        player.open(stream, type);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
