/*
 * Checks the rules beneath the key handler: every winning line through the cube, the pair of
 * scores a line gives, the link between a cube and its analyzer, and how the text panel splits
 * resource text into tokens, wrapped chunks and line starts. The line tests need only a cube; the
 * panel tests start the phone first so lcdui calls run in the emulator.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on: the cube's lines, their scores, and the help text's layout. */
public class RulesTest {
    @Test
    public void eachOfTheSeventySixLinesWinsOnItsFourthMark() {
        Set<String> lines = new HashSet<String>();
        for (int line = 0; line < 76; line++) {
            // A fresh cube per line keeps one line's marks from touching the next.
            Cube cube = new CubeHolder().cube;
            int[][] cells = cube.game.lines[line];
            for (int i = 0; i < 4; i++) {
                // Before each mark the cell reads -1; only after the fourth does that cell return
                // player 2, with all four cells in state 3.
                assertEquals(-1, cube.evaluateCell((byte) cells[i][0], (byte) cells[i][1], (byte) cells[i][2]));
                cube.setCellState(cube.cells[cells[i][0]][cells[i][1]][cells[i][2]], (byte) 2);
            }
            assertEquals("line " + line, 2, cube.evaluateCell((byte) cells[3][0], (byte) cells[3][1], (byte) cells[3][2]));
            Set<String> marked = new HashSet<String>();
            for (int i = 0; i < 4; i++) {
                assertEquals(3, cube.cells[cells[i][0]][cells[i][1]][cells[i][2]].state);
                marked.add(Arrays.toString(cells[i]));
            }
            // Four distinct cells per line, and 76 distinct sets over all lines, rule out repeated
            // cells and repeated lines.
            assertEquals(4, marked.size());
            lines.add(marked.toString());
        }
        assertEquals("the lines are all different", 76, lines.size());
    }

    @Test
    public void aLineScoresByItsCountOfOneColourAndMixedScoresNothing() {
        Cube cube = new CubeHolder().cube;
        LineAnalyzer analyzer = cube.game;
        int[][] green = {{0, 0}, {1, 0}, {57, 8}, {2801, 400}};
        for (int k = 0; k < 4; k++) {
            if (k > 0) {
                cube.setCellState(cube.cells[0][0][k - 1], (byte) 1);
                cube.setCellState(cube.cells[0][1][k - 1], (byte) 2);
            }
            assertArrayEquals(green[k], analyzer.evaluateLine(0));
            assertArrayEquals(new int[] {green[k][1], green[k][0]}, analyzer.evaluateLine(1));
        }
        // Red in the green line's last cell mixes it, which scores {0, 0}.
        cube.setCellState(cube.cells[0][0][3], (byte) 2);
        assertArrayEquals(new int[] {0, 0}, analyzer.evaluateLine(0));
    }

    @Test
    public void aCubeFillsAndEvaluatesThroughTheAnalyzerItIsGiven() {
        // Even with null given to the analyzer, the cube's cells point back to it and a mark
        // reaches its line score.
        LineAnalyzer analyzer = new LineAnalyzer(null);
        Cube cube = new Cube(analyzer);
        assertSame(analyzer, cube.cells[1][2][3].game);
        cube.setCellState(cube.cells[0][0][2], (byte) 1);
        assertArrayEquals(new int[] {1, 0}, analyzer.evaluateLine(0));
    }

    @Test
    public void aColourTagThatEndsAJustifiedLineColoursTheNextLine() throws Exception {
        Phone.start();
        TextPanel panel = new TextPanel("/c", 40, 40);
        // A 40-pixel-wide panel from /c breaks into two lines, starting at tokens 0 and 2.
        assertEquals(Arrays.asList(new Object[] {new Integer(0), new Integer(2)}), panel.lineStarts);
        Image image = Image.createImage(40, 40);
        panel.render(image.getGraphics());
        int[] pixels = new int[40 * 40];
        image.getRGB(pixels, 0, 40, 0, 0, 40, 40);
        int red = 0;
        for (int i = 0; i < pixels.length; i++) {
            // A pixel counts as red when its red channel exceeds its blue one.
            if ((pixels[i] >> 16 & 0xff) > (pixels[i] & 0xff)) {
                red++;
            }
        }
        assertTrue("the second line is drawn in red", red > 0);
    }

    @Test
    public void helpTextSplitsTagsAndBreaksAndWrapsAWideWord() throws Exception {
        Phone.start();
        TextPanel panel = new TextPanel("/t", 40, 100);
        String word = "Abcdefghijklmnopqrstuvwxyz";
        assertEquals(Arrays.asList(new String[] {"<b>", "Tic", "</b>", "tac", "<br>", word}), panel.tokens);
        String joined = "";
        // From index 5 on are chunks of the word wider than the panel; each fits 38 pixels and
        // together they spell it.
        for (int i = 5; i < panel.wrappedTokens.size(); i++) {
            String chunk = (String) panel.wrappedTokens.elementAt(i);
            assertTrue(chunk, panel.font.stringWidth(chunk) <= 38);
            joined += chunk;
        }
        assertEquals(word, joined);
        assertTrue(panel.wrappedTokens.size() > 6);
        assertEquals(new Integer(0), panel.lineStarts.elementAt(0));
        // The break ends the first line at token 5, and each chunk then takes a line of its own.
        assertEquals(new Integer(5), panel.lineStarts.elementAt(1));
        assertEquals("one line for each chunk", panel.wrappedTokens.size() - 5 + 1, panel.lineStarts.size());
    }
}
