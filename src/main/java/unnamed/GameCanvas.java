package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import TelvoNia.CGame;

/**
 * The game's screen: the level's tile map, its sprite objects and the title. While CGame.active, a
 * thread scrolls the view by CGame.gameSpeed pixels a frame in the direction of the arrow keys
 * held.
 */
public class GameCanvas extends Canvas implements CommandListener, Runnable
{
    public static Graphics graphics;           // the Graphics being painted with, for drawSprite
    Command exitCommand;
    private Thread loop;
    private int keys;                          // bit (1 << game action) for each arrow key held

    public GameCanvas()
    {
        TileMapBase.screenWidth = getWidth();
        TileMapBase.screenHeight = getHeight();
        GameData.layers = new SpriteBank[] { new SpriteBank("sprites") };
        new TextRenderer().setGlyphs(new SpriteBank("font"));
        TileMapBase.loadLevel("level");
        TileMapBase.spritesEnabled = true;
        TileRenderer.createBuffer();
        TileRenderer.updateView();
        CGame.soundManager = new MusicPlayer(CGame.musicPaths);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /**
     * Stops the music and the game until the canvas is shown again.
     */
    public static void pauseGame()
    {
        CGame.active = false;
        CGame.soundManager.stopAll();
    }

    protected void showNotify()
    {
        if(CGame.musicEnabled)
            CGame.soundManager.playTrack(0);
        CGame.active = true;
        if(loop == null || !loop.isAlive())
        {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run()
    {
        while(CGame.active)
        {
            int dx = 0;
            int dy = 0;
            if((keys & 1 << LEFT) != 0)
                dx -= CGame.gameSpeed;
            if((keys & 1 << RIGHT) != 0)
                dx += CGame.gameSpeed;
            if((keys & 1 << UP) != 0)
                dy -= CGame.gameSpeed;
            if((keys & 1 << DOWN) != 0)
                dy += CGame.gameSpeed;
            if(TileRenderer.viewMode < 2 && (dx != 0 || dy != 0))
            {
                // Kept inside the map.
                int maxX = TileMapBase.mapWidth * TileMapBase.tileWidth - TileMapBase.screenWidth;
                int maxY = TileMapBase.mapHeight * TileMapBase.tileHeight - TileMapBase.screenHeight;
                TileMapBase.scrollX = Math.max(0, Math.min(TileMapBase.scrollX + dx, maxX));
                TileMapBase.scrollY = Math.max(0, Math.min(TileMapBase.scrollY + dy, maxY));
                TileRenderer.scrollView();
                repaint();
                serviceRepaints();
            }
            try
            {
                Thread.sleep(40);
            }
            catch(InterruptedException exception) { }
        }
    }

    protected void keyPressed(int keyCode)
    {
        keys |= 1 << getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        keys &= ~(1 << getGameAction(keyCode));
    }

    protected void paint(Graphics g)
    {
        graphics = g;
        TileRenderer.paint(g);
        for(int i = 0; i < TileMapBase.objects.length; i++)
        {
            GameData.currentLayer = TileMapBase.objects[i].layer;
            TileMapBase.objects[i].drawIfVisible();
        }
        // Entry 0 of text.txt, centred at the top.
        TextRenderer.drawLine(g, 0, TileMapBase.screenWidth >> 1, 2, 1, 0, 0, -999999);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == exitCommand)
            CGame.quit();
    }
}
