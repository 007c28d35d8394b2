/*
 * The buffer acts as a ring of cacheWidth by cacheHeight tile cells. While viewMode is below 2,
 * map tile (i, j) lives in cell (i % cacheWidth, j % cacheHeight), and cache records the tile
 * value each cell holds so unchanged tiles are not redrawn. createBuffer must run first, since it
 * allocates buffer and cache and marks the view dirty. updateView walks the whole window after a
 * dirty flag or scroll change, scrollView draws only the columns and rows exposed since the last
 * tile position, and paint draws the buffer four times across the wrap so the ring reads as one
 * picture.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Renders the tiled background into an off-screen buffer and draws that buffer to the screen.

public class TileRenderer extends TileMapBase
{

    public static Image buffer = null;
    public static Graphics bufferGraphics;
    public static boolean dirty;
    private static int tileX;                // coordinates of the left uppermost tile
    private static int tileY;                // that we are drawing
    private static int lastTileX;            // the last drawn tile's coordinates
    private static int lastTileY;
    public static int viewMode;

    public static void createBuffer()
    {
        int cw = cacheWidth;
        int ch = cacheHeight;
        cache = null;
        dirty = true;
        try
        {                        // try to allocate at least maxsize+one tile,
            buffer = Image.createImage(contentWidth + tileWidth,
                contentHeight + tileHeight);     // can fail if no free memory found!
        }
        catch(NullPointerException err) {}
        bufferGraphics = buffer.getGraphics();
        // Every cell starts at -1, a value no masked tile ever has, so the first pass draws all of
        // them.
        cache = new short[cw * ch];
        for(int i = 0; i < cw * ch; i++)
            cache[i] = -1;
    }

    public static void updateView()
    {
        int cw = cacheWidth;
        int ch = cacheHeight;
        if(!dirty && scrollX == lastScrollX && scrollY == lastScrollY)
            return;
        lastScrollX = scrollX;
        lastScrollY = scrollY;
        dirty = false;
        // Tile coordinates round down: scrollX 37 with 16-pixel tiles is column 2. The window
        // covers cacheWidth columns from there, cut at the map edge.
        tileX = scrollX / tileWidth;
        tileY = scrollY / tileHeight;
        int max_tx = tileX + cw;                   // set boundaries to draw the specified
        if(max_tx > mapWidth)                      // range, ie. assure is that we don't draw
            max_tx = mapWidth;                     // outside the map
        int max_ty =  tileY + ch;
        if(max_ty > mapHeight)
            max_ty = mapHeight;
        int cacheX, cacheY;
        // Below mode 2, the window's top-left tile goes to its ring cell; otherwise the cache is
        // filled from cell 0,0.
        if(viewMode < 2)
        {
            cacheX = tileX % cw;
            cacheY = tileY % ch;
        } else
        {
            cacheX = 0;
            cacheY = 0;
        }
        for(int i = tileX; i < max_tx; i++)
        {
            int cy = cacheY;
            for(int j = tileY; j < max_ty; j++)
            {
                drawTile(i, j, cacheX, cy);
                if(++cy == ch)
                    cy = 0;
            }

            if(++cacheX == cw)
                cacheX = 0;
        }

        // scrollView compares against these to find what became visible.
        lastTileX = tileX;
        lastTileY = tileY;
    }

    public static void scrollView()
    {
        int max_tx = 0;
        int min_tx = -1;
        int max_ty = -1;
        boolean draw_right = false;
        boolean draw_left = false;
        boolean draw_down = false;
        boolean draw_up = false;
        tileX = scrollX / tileWidth;
        tileY = scrollY / tileHeight;
        // Negative tile positions skip the update and keep the previous last position.
        if(tileX >= 0 && tileY >= 0)
        {
            int cw = cacheWidth;
            int ch = cacheHeight;
            int cacheX = tileX % cw;
            int cacheY = tileY % ch;
            if(lastTileX != tileX)
            {
                int hdiff;
                // Moving right, the old window already holds columns up to lastTileX + cacheWidth
                // - 1, so only hdiff columns from lastTileX + cacheWidth are new. Moving left, the
                // new ones run from tileX to lastTileX - 1.
                if(lastTileX < tileX)
                {
                    min_tx = lastTileX + cw;
                    hdiff = tileX - lastTileX;
                    draw_right = true;
                } else
                {
                    hdiff = lastTileX - tileX;
                    min_tx = tileX;
                    draw_left = true;
                }
                max_tx = min_tx + hdiff;
                int rowEnd = tileY + ch;
                if(max_tx > mapWidth)
                    max_tx = mapWidth;
                if(rowEnd > mapHeight)
                    rowEnd = mapHeight;
                // The loop walks from tileX so cacheX stays in step with the ring; when moving
                // right it only advances cacheX for the columns it skips. With 9 cells, last 4 and
                // new 6, columns 13 and 14 are drawn into cells 4 and 5.
                for(int i = tileX; i < max_tx; i++)
                {
                    if((!draw_right || i < min_tx) && !draw_left)
                    {
                        cacheX++;
                        if(cacheX == cw)
                            cacheX = 0;
                        continue;
                    }
                    int cy = cacheY;
                    for(int j = tileY; j < rowEnd; j++)
                    {
                        drawTile(i, j, cacheX, cy);
                        if(++cy == ch)
                            cy = 0;
                    }

                    if(++cacheX == cw)
                        cacheX = 0;
                }
            }
            if(lastTileY != tileY)
            {
                int min_ty;
                int vdiff;
                if(lastTileY < tileY)
                {
                    // Rows work the same way: moving down draws from lastTileY + cacheHeight to
                    // tileY + cacheHeight - 1, and moving up draws from tileY to lastTileY - 1.
                    min_ty = lastTileY + ch;
                    vdiff = tileY - lastTileY;
                    draw_down = true;
                } else
                {
                    vdiff = lastTileY - tileY;
                    min_ty = tileY;
                    draw_up = true;
                }
                // Skips the columns the horizontal pass already drew. That pass stops early at the
                // map's right edge, so cacheX is set again to the cell of column min_j.
                int min_j = tileX;
                if(lastTileX > tileX)
                    min_j = max_tx;
                cacheX = min_j % cw;
                int max_j = tileX + cw;
                if(lastTileX < tileX)
                    max_j = min_tx;
                max_ty = min_ty + vdiff;
                if(max_j > mapWidth)
                    max_j = mapWidth;
                if(max_ty > mapHeight)
                    max_ty = mapHeight;
                for(int j = min_j; j < max_j; j++)
                {
                    int cy = cacheY;
                    for(int i = tileY; i < max_ty; i++)
                    {
                        // When scrolling down, rows before min_ty are only stepped over, so cy
                        // keeps its ring position.
                        if(draw_down && i >= min_ty || draw_up)
                            drawTile(j, i, cacheX, cy);
                        cy++;
                        if(cy == ch)
                            cy = 0;
                    }

                    cacheX++;
                    if(cacheX == cw)
                        cacheX = 0;
                }
            }
            lastTileX = tileX;
            lastTileY = tileY;
        }
    }

    private static void drawTile(int mapX, int mapY, int cacheX, int cacheY)        // Draw a tile at specified position
    {
        int mapPos = mapX + mapY * mapWidth;
        int cachePos = cacheX + cacheY * cacheWidth;
        int tileData;
        int flags;
        int tileNum;
        // Compact maps store a byte per tile, with two flag bits above a 6-bit tile number (0–63).
        // Full maps store 16 bits, with two flag bits above a 14-bit number. The cache keeps the
        // whole value, flags included, so a flag change also forces a redraw.
        if(compactTiles)
        {
            tileData = compactData[mapPos] & 255;
            flags = tileData >>> 6;
            tileNum = tileData & 63;
        } else
        {
            tileData = data[mapPos] & 65535;
            flags = tileData >>> 14;
            tileNum = tileData & 16383;
        }
        if(cache[cachePos] == tileData)        // If it is the same as the cached tile, we don't draw it.
            return;
        cache[cachePos] = (short)tileData;
        int t_x = cacheX * tileWidth;
        int t_y = cacheY * tileHeight;
        drawTilePart(t_x, t_y, tileNum, flags, 0);
    }

    public static void drawTilePart(int x, int y, int tileNum, int mode, int dontCare)
    {
        int sx = 0;
        int sy = 0;
        Image bgImg = primaryImage;
        if(primaryImage == null)
            bgImg = secondaryImage;
        // Numbers from secondaryStart on index the secondary sheet. With 16-pixel tiles and 8
        // primary columns, tile 19 is column 3, row 2, so the source is 48, 32.
        if(tileNum >= secondaryStart)                // Append alternative tilemap to the end of the first?
        {
            tileNum -= secondaryStart;
            bgImg = secondaryImage;
            sx = tileNum % secondaryColumns;
            sy = tileNum / secondaryColumns;
            sx *= tileWidth;
            sy *= tileHeight;
        } else
        {
            sx = tileNum % primaryColumns;
            sy = tileNum / primaryColumns;
            sx *= tileWidth;
            sy *= tileHeight;
        }
        bufferGraphics.setClip(x, y, tileWidth, tileHeight);
        // The sheet is shifted so the chosen tile lands at x,y inside the one-tile clip.
        bufferGraphics.drawImage(bgImg, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    public static void paint(Graphics g)
    {
        int scrx, scry;
        if(viewMode < 2)
        {
            // Java's remainder keeps the dividend's sign, so for non-negative scroll the offset
            // lies between -wrapWidth and 0. scrollX 70 with wrap 64 draws copies at -6 and 58,
            // covering the seam.
            scrx = -scrollX % wrapWidth;
            scry = -scrollY % wrapHeight;
        } else
        {
            // From mode 2 on, the content is centred on the screen instead.
            scrx = screenWidth - contentWidth >> 1;
            scry = screenHeight - contentHeight >> 1;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(buffer, scrx, scry, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buffer, scrx + wrapWidth, scry, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buffer, scrx, scry + wrapHeight, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buffer, scrx + wrapWidth, scry + wrapHeight, Graphics.TOP | Graphics.LEFT);
    }
}
