/*
 * Plays the game through the canvas's key handler and checks screens, cell states, cursor moves
 * and painted pixels. All tests share the one canvas that Phone starts per JVM, so each begins by
 * selecting a menu item rather than assuming a fresh screen. Helpers mark cells directly so a
 * position is built before the single key press under test. Screen 3 is the menu, 6 a game against
 * the computer, 1 a two-player game, 2 a win, 4 a draw, 5 about and 7 help.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Each job of the game, driven by keys on the canvas that CubeMIDlet shows. */
public class GameTest {
    BoardCanvas canvas;
    Cube cube;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
    }

    /** Starts a new game from the menu: 0 against the computer, 1 two players. */
    private void newGame(int item) {
        Phone.select(item);
        // Taken after the selection, so the helpers below act on the cube of the game just
        // started.
        cube = canvas.game.cube;
    }

    private void mark(int x, int y, int plane, int player) {
        cube.setCellState(cube.cells[x][y][plane], (byte) player);
    }

    /** Marks three cells in a line for the player: the given cell and two more, one step apart. */
    private void markThree(int player, int x, int y, int plane, int dx, int dy) {
        for (int i = 0; i < 3; i++) {
            mark(x + i * dx, y + i * dy, plane, player);
        }
    }

    private int state(int x, int y, int plane) {
        return cube.cells[x][y][plane].state;
    }

    private int marks(int player) {
        int n = 0;
        for (int i = 0; i < 64; i++) {
            // Index i walks all 64 cells as x = i/16, y = i/4 mod 4, plane = i mod 4; for example
            // i = 37 gives cell (2, 1, 1).
            if (state(i / 16, i / 4 % 4, i % 4) == player) {
                n++;
            }
        }
        return n;
    }

    private void assertCursor(int x, int y, int plane) {
        assertEquals(x + "," + y + "," + plane, canvas.cursor[0] + "," + canvas.cursor[1] + "," + canvas.cursor[2]);
    }

    /** Asserts that the painted board shows the given image where the win and draw marks go. */
    private void assertTip(Image tip) {
        int[] shot = Phone.paint();
        int[] expected = new int[1];
        tip.getRGB(expected, 0, 1, 0, 0, 1, 1);
        // Subtraction binds before the shift, so this centres a 128-pixel square and steps 48
        // across and 64 down; a 240-pixel-wide screen gives x = 56 + 48 = 104.
        int x = (canvas.getWidth() - 128 >> 1) + 48;
        int y = (canvas.getHeight() - 128 >> 1) + 64;
        assertEquals(Integer.toHexString(expected[0]), Integer.toHexString(shot[y * canvas.getWidth() + x]));
    }

    @Test
    public void menuWrapsBothWaysAndFireSelects() {
        // Opening about and leaving it returns to the menu with item 3 still chosen, so four UPs
        // go 3, 2, 1, 0 and then wrap to 4.
        Phone.select(3);
        Phone.other();
        assertEquals(3, canvas.screen);
        for (int i = 0; i < 4; i++) {
            Phone.press(Canvas.UP);
        }
        assertEquals(4, canvas.menuIndex);
        Phone.press(Canvas.DOWN);
        assertEquals(0, canvas.menuIndex);
        Phone.press(Canvas.DOWN);
        assertEquals(1, canvas.menuIndex);
        Phone.paint();
        Phone.press(Canvas.FIRE);
        assertEquals(1, canvas.screen);
    }

    @Test
    public void computerAnswersEachMoveWithOneRedMark() {
        newGame(0);
        assertEquals(6, canvas.screen);
        // A new game's cursor sits at (0, 0, 0), so fire puts green's mark there and the computer
        // answers at once.
        Phone.press(Canvas.FIRE);
        assertEquals(1, state(0, 0, 0));
        assertEquals(1, marks(2));
        assertEquals("the cursor shows the computer's move", 2, state(canvas.cursor[0], canvas.cursor[1], canvas.cursor[2]));
        // The cursor now rests on the computer's red cell, so this press hits a taken cell and
        // changes nothing.
        Phone.press(Canvas.FIRE);
        assertEquals("fire on a taken cell", 1, marks(1));
        assertEquals(1, marks(2));
        assertEquals(6, canvas.screen);
        Phone.paint();
    }

    @Test
    public void computerWinsRatherThanBlocks() {
        newGame(0);
        // Red holds (1, 1..3, 1) and green holds (2, 0..2, 2); each lacks one cell, and the
        // computer must take red's (1, 0, 1) rather than block green at (2, 3, 2).
        markThree(2, 1, 1, 1, 0, 1);
        markThree(1, 2, 0, 2, 0, 1);
        Phone.press(Canvas.FIRE);
        assertEquals(2, canvas.screen);
        assertCursor(1, 0, 1);
        for (int y = 0; y < 4; y++) {
            assertEquals(3, state(1, y, 1));
        }
        assertEquals(0, state(2, 3, 2));
        assertTip(canvas.redWinImage);
    }

    @Test
    public void computerBlocksGreensThree() {
        newGame(0);
        // Green's three leave (2, 3, 2) open, and the computer's red answer must go there.
        markThree(1, 2, 0, 2, 0, 1);
        Phone.press(Canvas.FIRE);
        assertEquals(2, state(2, 3, 2));
        assertEquals(6, canvas.screen);
    }

    @Test
    public void greensWinningMoveGetsNoAnswer() {
        newGame(0);
        // Green holds (1..3, 0, 0), so fire at (0, 0, 0) completes the row and the game ends
        // before the computer moves.
        markThree(1, 1, 0, 0, 1, 0);
        Phone.press(Canvas.FIRE);
        assertEquals(2, canvas.screen);
        assertEquals(0, marks(2));
        assertEquals(4, marks(3));
    }

    @Test
    public void twoPlayersTakeTurnsAndATakenCellKeepsTheTurn() {
        newGame(1);
        assertEquals(1, canvas.screen);
        Phone.press(Canvas.FIRE);
        assertEquals(1, state(0, 0, 0));
        assertEquals(2, canvas.player);
        // Fire on the taken (0, 0, 0) again leaves red to move; only a mark that lands passes the
        // turn.
        Phone.press(Canvas.FIRE);
        assertEquals(2, canvas.player);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        assertEquals(2, state(1, 0, 0));
        assertEquals(1, canvas.player);
        Phone.paint();
    }

    @Test
    public void fourInALineWinsAndTheWinScreenIgnoresFire() {
        newGame(1);
        markThree(1, 1, 0, 0, 1, 0);
        Phone.press(Canvas.FIRE);
        assertEquals(2, canvas.screen);
        assertEquals(4, marks(3));
        assertTip(canvas.greenWinImage);
        // Moving the cursor to an empty cell shows that fire is ignored on the win screen even
        // where a mark would fit.
        canvas.cursor[1] = 1;
        Phone.press(Canvas.FIRE);
        assertEquals(2, canvas.screen);
        assertEquals("no mark on the win screen", 0, state(0, 1, 0));
        assertEquals(4, marks(3));
    }

    @Test
    public void aFullBoardWithNoLineIsADraw() {
        newGame(1);
        // Index 0 stays empty for the fire press at the starting cursor, which fills the last
        // cell; characters 1 to 63 give each cell's player, indexed as in marks.
        String board = "1222221112122122112112221121211211222111212112222211221111222111";
        for (int i = 1; i < 64; i++) {
            mark(i / 16, i / 4 % 4, i % 4, board.charAt(i) - '0');
        }
        Phone.press(Canvas.FIRE);
        assertEquals(4, canvas.screen);
        assertTip(canvas.drawTipImage);
        Phone.press(Canvas.FIRE);
        assertEquals(4, canvas.screen);
    }

    @Test
    public void cursorWrapsBetweenPlanes() {
        newGame(1);
        // A wrap past an edge moves to another plane and the opposite key undoes it; the presses
        // show vertical wraps pairing planes 0 with 1 and 3 with 2, horizontal wraps pairing 0
        // with 3 and 1 with 2.
        Phone.press(Canvas.DOWN);
        assertCursor(0, 1, 0);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertCursor(0, 3, 1);
        Phone.press(Canvas.DOWN);
        assertCursor(0, 0, 0);
        Phone.press(Canvas.LEFT);
        assertCursor(3, 0, 3);
        Phone.press(Canvas.UP);
        assertCursor(3, 3, 2);
        Phone.press(Canvas.DOWN);
        assertCursor(3, 0, 3);
        Phone.press(Canvas.RIGHT);
        assertCursor(0, 0, 0);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.LEFT);
        assertCursor(3, 3, 2);
        Phone.press(Canvas.RIGHT);
        assertCursor(0, 3, 1);
    }

    @Test
    public void helpOpensAtTheTopAndScrollsBetweenItsEnds() {
        Phone.select(2);
        assertEquals(7, canvas.screen);
        // Kept to check that UP on the first line, and reopening from the menu, repaint the same
        // pixels.
        int[] top = Phone.paint();
        Phone.press(Canvas.UP);
        assertTrue(Arrays.equals(top, Phone.paint()));
        Phone.press(Canvas.DOWN);
        assertFalse(Arrays.equals(top, Phone.paint()));
        // A hundred presses reach the end; there one more DOWN must leave the picture unchanged.
        for (int i = 0; i < 100; i++) {
            Phone.press(Canvas.DOWN);
        }
        int[] bottom = Phone.paint();
        Phone.press(Canvas.DOWN);
        assertTrue(Arrays.equals(bottom, Phone.paint()));
        // Help still sits at menu item 2, so fire reopens it.
        Phone.other();
        assertEquals(3, canvas.screen);
        Phone.press(Canvas.FIRE);
        assertTrue("help reopens at the top", Arrays.equals(top, Phone.paint()));
    }

    @Test
    public void anyKeyLeavesAbout() {
        Phone.select(3);
        assertEquals(5, canvas.screen);
        Phone.paint();
        Phone.press(Canvas.FIRE);
        assertEquals(3, canvas.screen);
    }

    @Test
    public void theMenuReturnsToTheGameAndOnlyTheMoversClockRuns() throws Exception {
        newGame(1);
        // Only the side to move counts up: green's counter runs until its mark, then red's runs,
        // and both stop on the menu.
        Thread.sleep(1500);
        assertTrue(canvas.greenCount > 0);
        assertEquals(0, canvas.redCount);
        Phone.press(Canvas.FIRE);
        int green = canvas.greenCount;
        Thread.sleep(1500);
        assertTrue(canvas.redCount > 0);
        assertEquals(green, canvas.greenCount);
        Phone.other();
        assertEquals(3, canvas.screen);
        int red = canvas.redCount;
        Thread.sleep(1500);
        assertEquals(red, canvas.redCount);
        // Returning from the menu resumes the same game, with green's mark kept and red still to
        // move.
        Phone.other();
        assertEquals(1, canvas.screen);
        assertEquals(1, state(0, 0, 0));
        assertEquals(2, canvas.player);
    }
}
