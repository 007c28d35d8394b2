/*
 * Tests tile map scrolling and rendering in the running game. Its level is 32 by 24 tiles of 16
 * pixels. Arrow keys must scroll within those bounds. Each incremental TileRenderer.scrollView
 * must leave the same pixels as a full rebuild. Cells must be drawn from both tile sheets, and a
 * compact view-mode-2 level must be centred on a white screen. Rendering goes through
 * TileRenderer.paint into a screen-sized image, or is read from the emulator display.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import TelvoNia.CGame;

public class TileMapTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start();
    }

    /**
     * Only TileRenderer.paint runs here, with no sprites or title, so every pixel can be compared
     * directly with a tile sheet colour.
     */
    private static Image render()
    {
        Image screen = Image.createImage(TileMapBase.screenWidth, TileMapBase.screenHeight);
        TileRenderer.paint(screen.getGraphics());
        return screen;
    }

    private static int[] pixels(Image image)
    {
        int pixels[] = new int[image.getWidth() * image.getHeight()];
        // Row-major, with the scan length equal to the width, so two renders can be compared as
        // flat arrays.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    @Test
    public void arrowKeysScrollTheViewInsideTheMap() throws Exception
    {
        // Starting at 0,0, the clamp in GameCanvas.run keeps both scroll values at 0.
        Emulator.hold(300, Canvas.LEFT, Canvas.UP);
        assertEquals(0, TileMapBase.scrollX);
        assertEquals(0, TileMapBase.scrollY);
        Emulator.hold(300, Canvas.RIGHT);
        assertTrue(TileMapBase.scrollX > 0);
        Emulator.assertMapShown();

        // At 32 pixels a 40 ms frame, two seconds is about 50 frames, or roughly 1600 pixels. That
        // is far past both limits, so the view must end clamped at the map's far corner.
        CGame.gameSpeed = 32;
        Emulator.hold(2000, Canvas.RIGHT, Canvas.DOWN);
        assertEquals(32 * 16 - TileMapBase.screenWidth, TileMapBase.scrollX);
        assertEquals(24 * 16 - TileMapBase.screenHeight, TileMapBase.scrollY);
        Emulator.assertMapShown();
        // Moving back from the corner checks the tiles exposed on the left and top edges.
        Emulator.hold(300, Canvas.LEFT, Canvas.UP);
        Emulator.assertMapShown();
    }

    @Test
    public void scrollViewLeavesTheSameScreenAsAFullRedraw()
    {
        // Each move stays within a screen; the last ones cross the right and bottom edges diagonally.
        int moves[][] = { { 5, 0 }, { 40, 0 }, { 0, 37 }, { -23, 0 }, { 0, -20 }, { 70, 50 }, { -60, 30 },
            { 33, -41 }, { -50, -50 }, { 170, 170 }, { 170, 0 }, { -17, -150 }, { 17, 16 }, { -160, 100 },
            { 20, 16 }, { 10, -20 } };
        TileMapBase.scrollX = 0;
        TileMapBase.scrollY = 0;
        // Each comparison starts from a buffer freshly filled at 0,0.
        TileRenderer.createBuffer();
        TileRenderer.updateView();
        for(int i = 0; i < moves.length; i++)
        {
            // This is the same clamp GameCanvas.run applies, with the map 32 * 16 pixels wide and
            // 24 * 16 high.
            TileMapBase.scrollX = Math.max(0, Math.min(TileMapBase.scrollX + moves[i][0], 32 * 16 - TileMapBase.screenWidth));
            TileMapBase.scrollY = Math.max(0, Math.min(TileMapBase.scrollY + moves[i][1], 24 * 16 - TileMapBase.screenHeight));
            TileRenderer.scrollView();
            int scrolled[] = pixels(render());
            // The rebuild also replaces the buffer, so each move's scrollView starts from a
            // freshly filled buffer, not from the previous move's result.
            TileRenderer.createBuffer();
            TileRenderer.updateView();
            assertArrayEquals("move " + i, pixels(render()), scrolled);
        }
    }

    @Test
    public void cellsComeFromBothSheetsAndACompactModeTwoMapIsCentred()
    {
        // The game's level has full 16-bit cells.
        assertFalse(TileMapBase.compactTiles);
        // 21,9 are not multiples of 16, so partial tiles show at every edge.
        TileMapBase.scrollX = 21;
        TileMapBase.scrollY = 9;
        TileRenderer.createBuffer();
        TileRenderer.updateView();
        Image screen = render();
        boolean secondary = false;
        for(int y = 0; y < TileMapBase.screenHeight; y++)
            for(int x = 0; x < TileMapBase.screenWidth; x++)
            {
                // The cell index is column plus row times the map width of 32.
                int tile = TileMapBase.data[(x + 21) / 16 + (y + 9) / 16 * 32];
                secondary |= tile >= TileMapBase.secondaryStart;
                assertEquals(Emulator.tileColour(tile), Emulator.rgb(screen, x, y));
            }
        // Proves that at least one visible cell came from the secondary sheet.
        assertTrue(secondary);

        // 6x4 compact cells of 8x8 with flag bits, tiles 4 and up from the secondary sheet.
        try
        {
            // View mode 2 makes loadLevel size the cache to the whole map and place the wrapped
            // copies past the screen.
            TileMapBase.loadLevel("centred");
            assertEquals(2, TileRenderer.viewMode);
            assertTrue(TileMapBase.compactTiles);
            TileRenderer.createBuffer();
            TileRenderer.updateView();
            screen = render();
            // Subtraction binds tighter than the shift, so the 48-pixel-wide map is centred: with
            // a 176-pixel screen, left is 64.
            int left = TileMapBase.screenWidth - 48 >> 1;
            int top = TileMapBase.screenHeight - 32 >> 1;
            for(int y = 0; y < TileMapBase.screenHeight; y++)
                for(int x = 0; x < TileMapBase.screenWidth; x++)
                {
                    // Pixels outside the map are expected to be white.
                    int colour = 0xffffff;
                    if(x >= left && x < left + 48 && y >= top && y < top + 32)
                        colour = Emulator.tileColour(TileMapBase.compactData[(x - left) / 8 + (y - top) / 8 * 6] & 63);
                    assertEquals(x + "," + y, colour, Emulator.rgb(screen, x, y));
                }
        }
        finally
        {
            // Restores the game's level and buffer so that later tests, which share this JVM's
            // static state, see the normal map.
            TileMapBase.loadLevel("level");
            TileRenderer.createBuffer();
            TileRenderer.updateView();
        }
    }
}
