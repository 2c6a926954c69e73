/*
 * Application entry point: each start creates the single GameWorld canvas once (it is static) and
 * gets the Display once, then makes the canvas current; the constructor stores itself in instance.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static CMIDlet instance = null;
    private static GameWorld canvas = null;
    private Display display;

    public CMIDlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameWorld();
        }
        if (display == null) {
            display = Display.getDisplay(this);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.showNotify();
    }
}
