/*
 * Checks sprite drawing against the running game's level and sprite banks. The level's red sprite
 * must sit at its world position and move with the scroll. SpriteObject.drawIfVisible must skip
 * only boxes wholly off screen and honour spritesEnabled. SpriteBank.draw must clip to the screen
 * size and take each sprite from the image its record names. The long bank header must reset
 * baseValue and charBase, and a missing bank or sprite must print its message to System.err.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest
{
    private static final int RED = 0xff0000;
    private static final int YELLOW = 0xffff00;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void theLevelsSpritesStandOnTheMapAndScrollWithIt() throws Exception
    {
        // The level's first object is the red 16x16 sprite centred on 88,100.
        SpriteObject red = TileMapBase.objects[0];
        assertEquals(88, red.worldX);
        // Screen y is used as world y, so these checks rely on scrollY still being 0.
        assertEquals(RED, Emulator.screen(88 - TileMapBase.scrollX, 100));
        // A 16x16 box centred on 88,100 spans x 80 to 95 and y 92 to 107, so 80,92 is its top-left
        // pixel.
        assertEquals(RED, Emulator.screen(80 - TileMapBase.scrollX, 92));
        Emulator.hold(300, Canvas.RIGHT);
        assertTrue(TileMapBase.scrollX > 0);
        assertEquals(RED, Emulator.screen(80 - TileMapBase.scrollX, 92));
        assertEquals(RED, Emulator.screen(95 - TileMapBase.scrollX, 107));
        // Column 96 lies one past the right edge, so the box's right bound is exclusive.
        assertTrue(Emulator.screen(96 - TileMapBase.scrollX, 107) != RED);
    }

    /**
     * drawIfVisible is called with GameCanvas.graphics pointed at a fresh image and
     * GameData.currentLayer set to bank 0, so only the visibility test depends on the box.
     */
    private static Image drawObject(int left, int right, int top, int bottom)
    {
        // Sprite 0 at 60,60 on screen, whatever box the object is given.
        Image screen = Image.createImage(TileMapBase.screenWidth, TileMapBase.screenHeight);
        GameCanvas.graphics = screen.getGraphics();
        GameData.currentLayer = 0;
        new SpriteObject((short)left, (short)right, (short)top, (short)bottom, (short)60, (short)60, (short)0,
            (short)0).drawIfVisible();
        return screen;
    }

    @Test
    public void drawIfVisibleSkipsOnlyABoxWhollyOffScreen()
    {
        TileMapBase.scrollX = 0;
        TileMapBase.scrollY = 0;
        int w = TileMapBase.screenWidth;
        int h = TileMapBase.screenHeight;
        // A box whose left equals screenWidth, or whose right is 0, still counts as visible. For
        // example, with left w and right w + 4 the sprite is drawn at 60,60, so the edge
        // comparisons are inclusive.
        assertEquals(RED, Emulator.rgb(drawObject(w, w + 4, 0, 4), 60, 60));
        assertEquals(RED, Emulator.rgb(drawObject(-4, 0, h, h + 4), 60, 60));
        // One pixel further out on any side, as in left w + 1 or right -1, the sprite is not
        // drawn.
        assertTrue(Emulator.rgb(drawObject(w + 1, w + 4, 0, 4), 60, 60) != RED);
        assertTrue(Emulator.rgb(drawObject(0, 4, h + 1, h + 4), 60, 60) != RED);
        assertTrue(Emulator.rgb(drawObject(-4, -1, 0, 4), 60, 60) != RED);
        assertTrue(Emulator.rgb(drawObject(0, 4, -4, -1), 60, 60) != RED);
        // With spritesEnabled off, even a box wholly on screen is skipped. The flag is set back on
        // afterwards because the running game reads it too.
        TileMapBase.spritesEnabled = false;
        assertTrue(Emulator.rgb(drawObject(0, 4, 0, 4), 60, 60) != RED);
        TileMapBase.spritesEnabled = true;
    }

    @Test
    public void drawClipsToTheScreenAndPicksTheImageFromTheRecord()
    {
        SpriteBank bank = GameData.layers[0];
        int w = TileMapBase.screenWidth;
        int h = TileMapBase.screenHeight;
        Image screen = Image.createImage(w + 20, h + 20);
        // Red 16x16 centred: at 2,2 its box starts at -6,-6; the yellow sprite beside it on the
        // sheet stays out.
        bank.draw(screen.getGraphics(), 0, 2, 2);
        // Drawn at 2,2, the centred 16x16 sprite covers -6 to 9, so pixels 0 to 9 are red and 10
        // is neither red nor the neighbouring yellow.
        assertEquals(RED, Emulator.rgb(screen, 0, 0));
        assertEquals(RED, Emulator.rgb(screen, 9, 9));
        assertTrue(Emulator.rgb(screen, 10, 9) != RED && Emulator.rgb(screen, 10, 9) != YELLOW);
        // Past the right and bottom edges of the screen nothing is drawn.
        bank.draw(screen.getGraphics(), 0, w, h);
        // The image is 20 pixels larger than the screen, yet drawing stops at w - 1 and h - 1, so
        // the clip comes from the screen size and not from the image.
        assertEquals(RED, Emulator.rgb(screen, w - 1, h - 1));
        assertTrue(Emulator.rgb(screen, w, h - 1) != RED);
        assertTrue(Emulator.rgb(screen, w - 1, h) != RED);

        // Five images need 7-byte records; sprite k is a box from image k.
        SpriteBank many = new SpriteBank("many");
        // One colour for each of the five images of the "many" bank, expected at 1,1 inside sprite
        // k's box drawn at 10k,30.
        int colours[] = { 0xfa0000, 0x00fa00, 0x0000fa, 0xfafa00, 0x00fafa };
        for(int k = 0; k < 5; k++)
        {
            many.draw(screen.getGraphics(), k, 10 * k, 30);
            assertEquals(colours[k], Emulator.rgb(screen, 10 * k + 1, 31));
        }
    }

    @Test
    public void theLongHeaderSetsBaseValueAndCharBase()
    {
        // Both are preset to 99 so that the font bank's long header is seen to write them; it sets
        // both to 0.
        GameData.baseValue = 99;
        TextRenderer.charBase = 99;
        new SpriteBank("font");
        assertEquals(0, GameData.baseValue);
        assertEquals(0, TextRenderer.charBase);
    }

    @Test
    public void aMissingBankOrSpritePrintsItsMessage()
    {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try
        {
            new SpriteBank("missing");
            // Sprite 4 is past the end of bank 0 and gives the second message. stderr is restored
            // in finally so that a failure does not leave it redirected.
            GameData.layers[0].draw(Image.createImage(8, 8).getGraphics(), 4, 0, 0);
        }
        finally
        {
            System.setErr(stderr);
        }
        assertEquals("Leveldata in: 'missing.bin' could not be opened\nSpritenumber too large.\n", err.toString());
    }
}
