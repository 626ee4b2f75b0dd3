import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts CubeMIDlet once per JVM in the headless emulator and drives its canvas. */
final class Phone {
    static BoardCanvas canvas;

    static synchronized BoardCanvas start() throws InterruptedException {
        if (canvas == null) {
            // A daemon thread, so the emulator does not keep the test JVM alive after the tests
            // end.
            Thread phone = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--appclassloader", "system", "CubeMIDlet"});
                }
            });
            phone.setDaemon(true);
            phone.start();
            // Polls every 100 ms for up to 20 seconds; if no BoardCanvas is shown by then, canvas
            // stays null.
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(100);
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet instanceof CubeMIDlet && Display.getDisplay(midlet).getCurrent() instanceof BoardCanvas) {
                    canvas = (BoardCanvas) Display.getDisplay(midlet).getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Presses the key of a game action, such as Canvas.FIRE. */
    static void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Presses a key that has no game action: it opens and leaves the menu. */
    static void other() {
        // KEY_NUM0 carries no game action here, so it reaches the canvas as a plain key.
        canvas.keyPressed(Canvas.KEY_NUM0);
    }

    /** Paints the current screen offscreen, after the phone's own repaints, and returns its pixels. */
    static int[] paint() {
        // Pending repaints go first, so the offscreen paint sees the state the phone settled on.
        canvas.serviceRepaints();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return pixels;
    }

    /** Opens the menu from wherever the canvas is, then selects the given item. */
    static void select(int item) {
        // Screen 3 is the menu; pressing other() there would leave it instead.
        if (canvas.screen != 3) {
            other();
        }
        // The menu wraps, so pressing Down always comes round to the item.
        while (canvas.menuIndex != item) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }
}
