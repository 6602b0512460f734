/*
 * STAND-IN CAMERA (a device, not part of the game): the capture player and its VideoControl that
 * Manager.createPlayer("capture://...") gives on this host, where MicroEmulator has no camera. Its
 * sensor is 480x640; what it sees is a drawn scene (sky, ground, a sun that moves with each shot).
 * getSnapshot encodes that scene as the game asks ("encoding=jpeg|png&width=W&height=H", null for
 * the default PNG at the sensor size); the viewfinder is an ImageItem of the same scene.
 */
package stubs.camera;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Answers capture locators with a player that is also its own VideoControl: its state moves
 * through the JSR-135 player constants, getSnapshot reads the encoding, width and height pairs of
 * its argument and encodes a drawn scene with ImageIO, and the static shot counter moves the sun
 * across every later scene, the viewfinder's included.
 */
public final class Camera implements Player, VideoControl {
    static final int SENSOR_WIDTH = 480;
    static final int SENSOR_HEIGHT = 640;
    private static int shots;
    private int state = UNREALIZED;
    private ImageItem view;

    public void realize() {
        state = Math.max(state, REALIZED);
    }

    public void prefetch() {
        state = Math.max(state, PREFETCHED);
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "image/png";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped here, so no player events such as STARTED or CLOSED ever arrive,
     * unlike JSR-135 players, which deliver them to every added listener.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
    }

    /** Mode 0 (USE_GUI_PRIMITIVE): the viewfinder, an Item for a Form. */
    public Object initDisplayMode(int mode, Object arg) {
        if (mode != 0) {
            throw new IllegalArgumentException("only USE_GUI_PRIMITIVE");
        }
        view = new ImageItem(null, viewfinder(SENSOR_WIDTH / 4, SENSOR_HEIGHT / 4), ImageItem.LAYOUT_CENTER, "");
        return view;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
        if (view != null && width > 0 && height > 0) {
            view.setImage(viewfinder(width, height));
        }
    }

    public int getSourceWidth() {
        return SENSOR_WIDTH;
    }

    public int getSourceHeight() {
        return SENSOR_HEIGHT;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == CLOSED || state == UNREALIZED) {
            throw new IllegalStateException("camera not open");
        }
        String encoding = "png";
        int width = SENSOR_WIDTH;
        int height = SENSOR_HEIGHT;
        if (imageType != null) {
            for (String part : imageType.split("&")) {
                String[] kv = part.split("=", 2);
                if (kv.length == 2 && kv[0].equals("encoding")) {
                    encoding = kv[1];
                } else if (kv.length == 2 && kv[0].equals("width")) {
                    width = Integer.parseInt(kv[1]);
                } else if (kv.length == 2 && kv[0].equals("height")) {
                    height = Integer.parseInt(kv[1]);
                }
            }
        }
        if (!encoding.equals("png") && !encoding.equals("jpeg") || width <= 0 || height <= 0) {
            throw new MediaException("unsupported snapshot " + imageType);
        }
        shots++;
        return encode(scene(width, height), encoding);
    }

    private static Image viewfinder(int width, int height) {
        byte[] png = encode(scene(width, height), "png");
        return Image.createImage(png, 0, png.length);
    }

    /** The scene in front of the lens, at the size asked; the sun moves on with every shot. */
    private static BufferedImage scene(int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x3070C0), 0, height * 2 / 3, new Color(0xC0E0FF)));
        g.fillRect(0, 0, width, height * 2 / 3);
        g.setColor(new Color(0x4A8030));
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        int r = Math.max(2, width / 8);
        g.setColor(new Color(0xFFD040));
        g.fillOval((shots * width / 5) % Math.max(1, width - 2 * r), height / 8, 2 * r, 2 * r);
        g.dispose();
        return img;
    }

    private static byte[] encode(BufferedImage img, String encoding) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, encoding, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
