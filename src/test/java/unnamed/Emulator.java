package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import TelvoNia.CGame;

/**
 * Starts TelvoNia.CGame in MicroEmulator's in-process host, as the emulator does, and reads what
 * it shows. Each test class runs in a JVM of its own and starts the game once.
 */
class Emulator
{
    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void start() throws Exception
    {
        Headless.main(new String[] { "--appclassloader", "system", "TelvoNia.CGame" });
        waitFor(() -> display().getCurrent() == CGame.gameScreen);
        CGame.gameScreen.repaint();
        CGame.gameScreen.serviceRepaints();
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(Condition condition) throws Exception
    {
        for(int i = 0; i < 200 && !condition.holds(); i++)
            Thread.sleep(50);
        if(!condition.holds())
            throw new AssertionError("timed out");
    }

    /** Holds the keys of the game actions for the given time. */
    static void hold(int millis, int... actions) throws Exception
    {
        for(int action : actions)
            display().keyPressed(CGame.gameScreen.getKeyCode(action));
        Thread.sleep(millis);
        for(int action : actions)
            display().keyReleased(CGame.gameScreen.getKeyCode(action));
        Thread.sleep(200);
    }

    /** The RGB colour at x,y of the canvas on the emulator's screen. */
    static int screen(int x, int y)
    {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle canvas = device.getDisplayPaintable();
        return rgb(device.getDisplayImage(), canvas.x + x, canvas.y + y);
    }

    static int rgb(Image image, int x, int y)
    {
        int pixel[] = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** The colour of tile n in the level's sheets. */
    static int tileColour(int n)
    {
        if(n >= TileMapBase.secondaryStart)
        {
            n -= TileMapBase.secondaryStart;
            return rgb(TileMapBase.secondaryImage, n % TileMapBase.secondaryColumns * TileMapBase.tileWidth,
                n / TileMapBase.secondaryColumns * TileMapBase.tileHeight);
        }
        return rgb(TileMapBase.primaryImage, n % TileMapBase.primaryColumns * TileMapBase.tileWidth,
            n / TileMapBase.primaryColumns * TileMapBase.tileHeight);
    }

    /**
     * Every pixel of the screen below the title shows the tile of the map under it, except where a
     * sprite object's box lies.
     */
    static void assertMapShown()
    {
        for(int y = 16; y < TileMapBase.screenHeight; y++)
            for(int x = 0; x < TileMapBase.screenWidth; x++)
            {
                int wx = TileMapBase.scrollX + x;
                int wy = TileMapBase.scrollY + y;
                boolean covered = false;
                for(int i = 0; i < TileMapBase.objects.length; i++)
                {
                    SpriteObject o = TileMapBase.objects[i];
                    covered |= wx >= o.left && wx < o.right && wy >= o.top && wy < o.bottom;
                }
                int cell = wx / TileMapBase.tileWidth + wy / TileMapBase.tileHeight * TileMapBase.mapWidth;
                if(!covered && screen(x, y) != tileColour(TileMapBase.data[cell] & 16383))
                    throw new AssertionError("stale or misplaced tile at " + x + "," + y);
            }
    }
}
