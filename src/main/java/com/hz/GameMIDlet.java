package com.hz;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet that starts the game: it creates the canvas, makes it current and runs its loop on a
 * thread of its own.
 */
public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static Display display;
    private boolean started;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if(started) {
            return;
        }

        started = true;
        display = Display.getDisplay(this);
        MainCanvas canvas = new MainCanvas();
        MainCanvas.instance = canvas;
        display.setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
