package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music. A scene picks one of the tracks 1..5 when it opens (play) and the track is
 * stopped when the scene is left or the game ends (stop). A track is the MIDI file
 * /music/<track>.mid, looped. soundEnabled is the player's sound setting, saved by
 * PersistentState.
 */
public final class Audio {
    public static boolean soundEnabled = true;
    private static byte track;
    // true once the current track has been started, or found missing, so it is tried only once
    private static boolean tried;
    private static Player player;

    public static void play(byte newTrack) {
        stop();
        track = newTrack;
        if (soundEnabled) {
            start();
        }
    }

    public static void stop() {
        track = 0;
        release();
    }

    /**
     * Called on every frame of the scenes that have music. It paints nothing: it keeps the chosen
     * track in step with soundEnabled, starting it once the setting is on and stopping it as soon
     * as it is off.
     */
    public static void draw(Graphics g) {
        if (!soundEnabled) {
            if (player != null) {
                release();
            }
        } else if (track > 0 && !tried) {
            start();
        }
    }

    private static void start() {
        tried = true;
        if (track <= 0) {
            return;
        }
        try {
            InputStream in = Audio.class.getResourceAsStream("/music/" + track + ".mid");
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, "audio/midi");
            if (player == null) {
                return;
            }
            player.realize();
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            release();
            tried = true;
        }
    }

    private static void release() {
        tried = false;
        if (player != null) {
            try { player.stop(); } catch (Exception e) { }
            try { player.close(); } catch (Exception e) { }
            player = null;
        }
    }
}
