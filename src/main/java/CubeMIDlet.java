import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that the phone starts: shows the game's canvas. */
public final class CubeMIDlet extends MIDlet {
    BoardCanvas canvas;

    protected void startApp() {
        // startApp runs again after each pause, so the canvas is built only once and the game in
        // progress is kept.
        if (canvas == null) {
            canvas = new BoardCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
