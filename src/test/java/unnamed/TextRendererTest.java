package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The font bank's glyphs are white blocks 8 high, centred on the row's middle: 5 wide with an
 * advance of 6, narrow ones 2 wide with an advance of 3. lines.txt holds "AB", "AB|A", "A^B",
 * "A¬BA" and "A||A".
 */
public class TextRendererTest
{
    private static final int WHITE = 0xffffff;
    private static final int NONE = -999999;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start();
    }

    @After
    public void restoreTheGamesText()
    {
        new TextRenderer().loadText("text.txt");
    }

    @Test
    public void theTitleIsDrawnCentredAtTheTop()
    {
        int left = (TileMapBase.screenWidth >> 1) - (TextRenderer.lineWidths[0] >> 1);
        int right = left + TextRenderer.lineWidths[0] - 1;
        assertEquals(WHITE, Emulator.screen(left, 3));
        assertEquals(WHITE, Emulator.screen(right, 10));
        assertTrue(Emulator.screen(left - 1, 3) != WHITE);
        assertTrue(Emulator.screen(right + 1, 10) != WHITE);
        assertTrue(Emulator.screen(left, 2) != WHITE);
        assertTrue(Emulator.screen(left, 11) != WHITE);
    }

    @Test
    public void widthsAndLineSpacingAreMeasuredFromTheBank()
    {
        assertEquals(33, TextRenderer.mapChar((short)'A'));
        assertEquals(6, TextRenderer.charWidth);
        assertEquals(0, TextRenderer.mapChar((short)10));
        assertEquals(136, TextRenderer.mapChar((short)200));
        assertEquals(3, TextRenderer.charWidths['i' - 32]);
        // A space is two thirds of 'A' less one; the overlay of e-acute starts left of it.
        assertEquals(3, TextRenderer.charWidths[0]);
        assertEquals(7, TextRenderer.charWidths[0xe9 - 64]);
        assertEquals(10, TextRenderer.lineSpacing);
    }

    private static Image blank()
    {
        Image screen = Image.createImage(TileMapBase.screenWidth, TileMapBase.screenHeight);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        return screen;
    }

    /** Left, top, right and bottom of the white pixels. */
    private static int[] extent(Image screen)
    {
        int box[] = { 999, 999, -1, -1 };
        for(int y = 0; y < screen.getHeight(); y++)
            for(int x = 0; x < screen.getWidth(); x++)
                if(Emulator.rgb(screen, x, y) == WHITE)
                {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
        return box;
    }

    private static int[] line(int align, int valign, int entry, int number)
    {
        Image screen = blank();
        TextRenderer.drawLine(screen.getGraphics(), 0, 50, 50, align, valign, -entry, number);
        return extent(screen);
    }

    @Test
    public void drawLineAlignsRowsAndReplacesOrSkipsCharacters()
    {
        new TextRenderer().loadText("lines.txt");
        // One row, "AB", 11 wide and 10 high.
        assertArrayEquals(new int[] { 50, 51, 60, 58 }, line(0, 0, 0, NONE));
        assertArrayEquals(new int[] { 45, 46, 55, 53 }, line(1, 1, 0, NONE));
        assertArrayEquals(new int[] { 39, 41, 49, 48 }, line(2, 2, 0, NONE));
        // Two rows, "AB" and "A", each aligned on its own.
        assertArrayEquals(new int[] { 39, 31, 49, 48 }, line(2, 2, 1, NONE));
        Image screen = blank();
        TextRenderer.drawLine(screen.getGraphics(), 0, 50, 50, 1, 0, -1, NONE);
        assertArrayEquals(new int[] { 45, 51, 55, 68 }, extent(screen));
        assertEquals(WHITE, Emulator.rgb(screen, 48, 61));
        assertTrue(Emulator.rgb(screen, 47, 61) != WHITE);
        // '^' becomes the number, "A42B"; without a number it is drawn as it is.
        assertArrayEquals(new int[] { 50, 51, 72, 58 }, line(0, 0, 2, 42));
        assertArrayEquals(new int[] { 39, 51, 61, 58 }, line(1, 0, 2, 42));
        assertArrayEquals(new int[] { 50, 51, 66, 58 }, line(0, 0, 2, NONE));
        // '¬' and the character after it are skipped, "AA", on both paths.
        assertArrayEquals(new int[] { 50, 51, 60, 58 }, line(0, 0, 3, NONE));
        assertArrayEquals(new int[] { 50, 51, 60, 58 }, line(0, 0, 3, 0));
        // An empty middle row keeps its height and the row after it is drawn.
        assertArrayEquals(new int[] { 50, 51, 54, 78 }, line(0, 0, 4, NONE));
    }

    @Test
    public void drawNumberPadsToItsCells()
    {
        Image screen = blank();
        TextRenderer.drawNumber(screen.getGraphics(), (byte)0, 50, 50, 0, 0, 7, 3, 1);
        assertArrayEquals(new int[] { 50, 51, 66, 58 }, extent(screen));
        assertEquals(WHITE, Emulator.rgb(screen, 56, 54));
        screen = blank();
        TextRenderer.drawNumber(screen.getGraphics(), (byte)0, 50, 50, 0, 0, 7, 3, 0);
        assertArrayEquals(new int[] { 62, 51, 66, 58 }, extent(screen));
        // Aligned right and centred, "007" spans 3*6-1 = 17.
        screen = blank();
        TextRenderer.drawNumber(screen.getGraphics(), (byte)0, 50, 50, 2, 1, 7, 3, 1);
        assertArrayEquals(new int[] { 33, 46, 49, 53 }, extent(screen));
        // A narrow '1' is centred in its cell.
        screen = blank();
        TextRenderer.drawNumber(screen.getGraphics(), (byte)0, 50, 50, 0, 0, 1, 1, 1);
        assertArrayEquals(new int[] { 51, 51, 52, 58 }, extent(screen));
    }

    @Test
    public void loadTextReplacesTheEntriesAndAMissingEntryPrintsItsMessage()
    {
        assertEquals("TITLE|", TextRenderer.lines[0]);
        new TextRenderer().loadText("lines.txt");
        assertEquals(5, TextRenderer.lines.length);
        assertEquals("AB|", TextRenderer.lines[0]);
        assertEquals("A\u00acBA|", TextRenderer.lines[3]);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            assertArrayEquals(new int[] { 999, 999, -1, -1 }, line(0, 0, 5, NONE));
        }
        finally
        {
            System.setOut(stdout);
        }
        assertEquals("print: Line does not exist.\n", out.toString());
    }
}
