/*
 * Stand-in for the device camera control of JSR-135 (javax.microedition.media.control
 * .VideoControl), which MicroEmulator does not serve and no registry ships. It declares only the
 * members the game calls (PhotoScreen). On this host the stand-in camera (stubs.camera.Camera,
 * opened by the stand-in javax.microedition.media.Manager for "capture://image") implements it;
 * on a handset the device's own VideoControl is used.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
