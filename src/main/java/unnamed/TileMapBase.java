package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The state of the level shared by TileRenderer and the sprite objects, and the loading of a
 * level from "/NAME.bin" with its tile sheets "/NAME0.png" and "/NAME1.png".
 */
public class TileMapBase
{
    public static int screenWidth;
    public static int screenHeight;
    public static int scrollX;
    public static int scrollY;
    public static int lastScrollX;
    public static int lastScrollY;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;                // in tiles
    public static int mapHeight;
    public static boolean compactTiles;        // 8-bit cells in compactData, else 16-bit in data
    public static byte compactData[];
    public static short data[];
    public static short cache[];               // tile drawn in each cell of the buffer
    public static int cacheWidth;              // in cells
    public static int cacheHeight;
    public static int contentWidth;            // in pixels; the buffer is one tile larger
    public static int contentHeight;
    public static int wrapWidth;               // distance between the copies paint draws
    public static int wrapHeight;
    public static Image primaryImage;
    public static Image secondaryImage;
    public static int primaryColumns;
    public static int secondaryColumns;
    public static int secondaryStart;          // first tile number of the secondary sheet
    public static boolean spritesEnabled;
    public static SpriteObject objects[];

    /**
     * The level file holds, big-endian: view mode, compact flag and tile width and height (bytes),
     * map width, map height and secondaryStart (shorts), the map cells (bytes when compact, else
     * shorts), then the count of sprite objects (short) and for each its sprite, x and y (shorts)
     * and layer (byte). The sprite banks must be in GameData.layers before the level is loaded.
     */
    public static void loadLevel(String name)
    {
        try
        {
            DataInputStream in = new DataInputStream(TileMapBase.class.getResourceAsStream("/" + name + ".bin"));
            TileRenderer.viewMode = in.readByte();
            compactTiles = in.readByte() != 0;
            tileWidth = in.readByte();
            tileHeight = in.readByte();
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            secondaryStart = in.readShort();
            if(compactTiles)
            {
                compactData = new byte[mapWidth * mapHeight];
                in.readFully(compactData);
            } else
            {
                data = new short[mapWidth * mapHeight];
                for(int i = 0; i < data.length; i++)
                    data[i] = in.readShort();
            }
            objects = new SpriteObject[in.readShort()];
            for(int i = 0; i < objects.length; i++)
            {
                short id = in.readShort();
                short x = in.readShort();
                short y = in.readShort();
                short layer = in.readByte();
                SpriteBank bank = GameData.layers[layer];
                short left = (short)(x + bank.getOffsetX(id));
                short top = (short)(y + bank.getOffsetY(id));
                objects[i] = new SpriteObject(left, (short)(left + bank.getWidth(id)), top,
                    (short)(top + bank.getHeight(id)), x, y, id, layer);
            }
            in.close();
        }
        catch(Exception exception)
        {
            System.err.println("Level: '" + name + ".bin' could not be loaded");
            return;
        }
        primaryImage = loadSheet("/" + name + "0.png");
        secondaryImage = loadSheet("/" + name + "1.png");
        if(primaryImage != null)
            primaryColumns = primaryImage.getWidth() / tileWidth;
        if(secondaryImage != null)
            secondaryColumns = secondaryImage.getWidth() / tileWidth;
        if(TileRenderer.viewMode < 2)
        {
            // A ring of cells covering the screen plus one tile.
            cacheWidth = (screenWidth + tileWidth - 1) / tileWidth + 1;
            cacheHeight = (screenHeight + tileHeight - 1) / tileHeight + 1;
            wrapWidth = cacheWidth * tileWidth;
            wrapHeight = cacheHeight * tileHeight;
            contentWidth = wrapWidth - tileWidth;
            contentHeight = wrapHeight - tileHeight;
        } else
        {
            // The whole map; the copies paint draws one wrap away lie past the screen.
            cacheWidth = mapWidth;
            cacheHeight = mapHeight;
            contentWidth = mapWidth * tileWidth;
            contentHeight = mapHeight * tileHeight;
            wrapWidth = screenWidth + contentWidth;
            wrapHeight = screenHeight + contentHeight;
        }
        scrollX = 0;
        scrollY = 0;
    }

    private static Image loadSheet(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch(Exception exception)
        {
            return null;
        }
    }
}
