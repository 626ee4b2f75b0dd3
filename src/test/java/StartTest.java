/*
 * Checks that the first start opens the menu with its images and digits loaded, and that it
 * paints.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnTheMenuWithItsImagesAndHelp() throws Exception {
        BoardCanvas canvas = Phone.start();
        assertNotNull("CubeMIDlet shows no BoardCanvas", canvas);
        assertEquals(3, canvas.screen);
        assertNotNull(canvas.menuImage);
        assertNotNull(canvas.drawTipImage);
        assertNotNull(canvas.redDigits[9]);
        Phone.paint();
    }
}
