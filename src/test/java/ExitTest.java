import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so this runs in a JVM of its own (reuseForks is off). */
public class ExitTest {
    @Test
    public void exitDestroysTheMIDlet() throws Exception {
        BoardCanvas canvas = Phone.start();
        Phone.press(Canvas.UP);
        assertEquals("Up from the first item wraps to exit", 4, canvas.menuIndex);
        Phone.press(Canvas.FIRE);
        // Once the MIDlet is destroyed, the emulator holds no context for it and no CubeMIDlet is
        // current.
        assertNull(MIDletBridge.getMIDletContext(canvas.midlet));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof CubeMIDlet);
    }
}
