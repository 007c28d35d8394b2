/*
 * MIDlet entry point that keeps its Display, itself and the single GameCanvas in static fields, so
 * other classes reach them without a reference. The constructor fills them, startApp shows the
 * canvas, pauseApp forwards to GameCanvas.pauseGame and quit ends the MIDlet through the stored
 * reference.
 */
package TelvoNia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MusicPlayer;
import unnamed.GameCanvas;

public class CGame extends MIDlet
{
    public static Display display;
    public static boolean soundEnabled = true;

    public static GameCanvas gameScreen;
    public static boolean active = true;
    public static boolean initialized = false;
    public static int gameSpeed = 2;

    private static MIDlet midlet;
    public static MusicPlayer soundManager = null;
    public static boolean musicEnabled = true;
    /**
     * Sixteen slots indexed by track number; MusicPlayer creates no Player for a null slot.
     */
    public static String musicPaths[] =
    {
        "/title.mid",null,null,null,
        null,null,null,null,
        null,null,null,null,
        null,null,null,null
    };

    public CGame()
    {
        display = Display.getDisplay(this);
        midlet = this;
        gameScreen = new GameCanvas();
        initialized = true;
    }

    public static void quit()
    {
        midlet.notifyDestroyed();
    }


    public void startApp()
    {
        display.setCurrent(gameScreen);
    }

    public void pauseApp()
    {
        GameCanvas.pauseGame();
    }

    public void destroyApp(boolean unconditional)
    {
    }

}
