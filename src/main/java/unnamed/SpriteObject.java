/*
 * A sprite placed in the world with a bounding box. drawIfVisible skips it when sprites are off or
 * the box lies wholly outside the scroll window, though touching edges still draw. Otherwise it
 * draws spriteIndex from the current GameData layer at its scroll-relative position.
 */
package unnamed;

public class SpriteObject extends TileMapBase

{
    public short left;
    public short right;
    public short top;
    public short bottom;
    public short worldX;
    public short worldY;
    public short spriteIndex;
    public short layer;

    public SpriteObject(short l, short r, short t, short b, short x, short y, short id, short sl)
    {
        left = l;
        right = r;
        top = t;
        bottom = b;
        worldX = x;
        worldY = y;
        spriteIndex = id;
        layer = sl;
    }

    public void drawIfVisible()
    {
        if(!spritesEnabled)
            return;
        if(left > scrollX + screenWidth)
            return;
        if(top > scrollY + screenHeight)
            return;
        if(right < scrollX)
            return;
        if(bottom < scrollY)
            return;
        GameData.layers[GameData.currentLayer].drawSprite(spriteIndex, (short)(worldX - scrollX), (short)(worldY - scrollY));
    }
}
