/*
 * Loads a sprite table from /name.bin and sheets from /name0.png, /name1.png and so on, then draws
 * a sprite by clipping to its screen rectangle and drawing the whole sheet shifted so the sprite's
 * cell falls inside the clip. A record is six bytes (sheet x, sheet y, width, height, x offset, y
 * offset), or seven when there are more than four sheets. Width and height use the low seven bits;
 * the offsets are signed seven-bit values whose top bits, plus the seventh byte, form the sheet
 * index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteBank
{
    private byte data[];
    private Image images[];
    private int spriteCount;
    private byte imageCount;
    private int recordSize;

    private void loadData(String name)
    {
        try
        {
            InputStream inputstream;
            if((inputstream = getClass().getResourceAsStream("/" + name + ".bin")) == null)
            {
                System.err.println("Leveldata in: '" + name + ".bin' could not be opened");
                return;
            }
            // A non-zero first byte is the low byte of a little-endian 16-bit sprite count
            // followed by the sheet count. A zero byte starts a longer header that also sets
            // GameData.baseValue and reads a list of 16-bit values, the first of which becomes
            // TextRenderer.charBase.
            spriteCount = inputstream.read() & 0xff;
            if(spriteCount != 0)
            {
                spriteCount |= inputstream.read() << 8;
                imageCount = (byte)inputstream.read();
            } else
            {
                GameData.baseValue = (short)(inputstream.read() & 0xff);
                spriteCount = inputstream.read() & 0xff;
                spriteCount |= inputstream.read() << 8;
                imageCount = (byte)inputstream.read();
                byte valueCount = (byte)inputstream.read();
                if(valueCount != 0)
                {
                    TextRenderer.charBase = -1;
                    for(int i = 0; i < valueCount; i++)
                    {
                        short value = (short)(inputstream.read() & 0xff | inputstream.read() << 8);
                        if(TextRenderer.charBase == -1)
                            TextRenderer.charBase = value;
                    }

                }
            }
            // The two offset top bits address four sheets; a fifth or more needs the extra byte.
            if(imageCount <= 4)
                recordSize = 6;
            else
                recordSize = 7;
            data = new byte[spriteCount * recordSize];
            new DataInputStream(inputstream).readFully(data);
            inputstream.close();
        }
        catch(Exception exception)
        {
            System.err.println("Leveldata in: '" + name + ".bin' could not be opened");
        }
    }

    public SpriteBank(String name)
    {
        loadData(name);
        // If loading failed, imageCount stays 0 and no sheets are read. The first sheet that fails
        // to load ends the loop, leaving later entries null.
        images = new Image[imageCount];
        for(int i = 0; i < imageCount; i++)
        {
            String path = "/" + name + i + ".png";
            try
            {
                images[i] = Image.createImage(path);
            }
            catch(Exception exception)
            {
                if(images[i] == null)
                {
                    System.err.println("LoadPic failed");
                    return;
                }
            }
        }

    }

    public byte getOffsetX(int sprite)
    {
        // The shift pair sign-extends the low seven bits and the result is negated, giving the
        // sprite's left edge relative to the anchor: 0x85 keeps 5, so this returns -5, matching
        // left = x - 5 in draw.
        return (byte)-((byte)(data[sprite * recordSize + 4] << 1) >> 1);
    }

    public byte getOffsetY(int sprite)
    {
        return (byte)-((byte)(data[sprite * recordSize + 5] << 1) >> 1);
    }

    public byte getWidth(int sprite)
    {
        // Bit 7 is masked off; it is not part of the width.
        return (byte)(data[sprite * recordSize + 2] & 0x7f);
    }

    public byte getHeight(int sprite)
    {
        return (byte)(data[sprite * recordSize + 3] & 0x7f);
    }

    /**
     * Draws with the Graphics that GameCanvas is painting with.
     */
    public void drawSprite(int sprite, int x, int y)
    {
        draw(GameCanvas.graphics, sprite, x, y);
    }

    public void draw(Graphics g, int index, int x, int y)
    {
        if(index >= spriteCount)
        {
            System.err.println("Spritenumber too large.");
            return;
        }
        int screenWidth = TileMapBase.screenWidth;
        int screenHeight = TileMapBase.screenHeight;
        index *= recordSize;
        byte widthByte = data[index + 2];
        byte heightByte = data[index + 3];
        int width = widthByte & 0x7f;
        int height = heightByte & 0x7f;
        if(width <= 0)
            return;
        byte offsetXByte = data[index + 4];
        byte offsetYByte = data[index + 5];
        // Example sheet index: an x byte of 0x85 gives bit 0, a y byte with bit 7 set gives bit 1,
        // and a seventh byte of 1 adds 4, giving sheet 7.
        int image = offsetXByte >>> 7 & 1 | offsetYByte >>> 6 & 2;
        if(recordSize == 7)
            image |= data[index + 6] << 2;
        int left = x - ((byte)(offsetXByte << 1) >> 1);
        int top = y - ((byte)(offsetYByte << 1) >> 1);
        int clipX = left;
        int clipY = top;
        // Clipping trims the rectangle to the screen: left -3 with width 10 leaves width 7 from x
        // 0, and on a 128-wide screen clipX 120 with width 16 leaves 8.
        if(left < 0)
        {
            width += left;
            clipX = 0;
        }
        if(top < 0)
        {
            height += top;
            clipY = 0;
        }
        if(clipY + height > screenHeight)
            height = screenHeight - clipY;
        if(clipX + width > screenWidth)
            width = screenWidth - clipX;
        g.setClip(clipX, clipY, width, height);
        int sheetX = data[index] & 0xff;
        int sheetY = data[index + 1] & 0xff;
        g.drawImage(images[image], left - sheetX, top - sheetY, 0);
    }
}
