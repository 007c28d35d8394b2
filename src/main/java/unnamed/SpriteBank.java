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

    /**
     * The first byte picks the header. Nonzero means it is the low byte of a 16-bit little-endian
     * sprite count. Zero means a longer header that also sets GameData.baseValue and lists 16-bit
     * values, of which only the first becomes TextRenderer.charBase.
     */
    private void loadData(String s)
    {
        try
        {
            InputStream inputstream;
            if((inputstream = getClass().getResourceAsStream("/" + s + ".bin")) == null)
            {
                System.err.println("Leveldata in: '" + s + ".bin' could not be opened");
                return;
            }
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
                byte byte2 = (byte)inputstream.read();
                if(byte2 != 0)
                {
                    TextRenderer.charBase = -1;
                    for(int i = 0; i < byte2; i++)
                    {
                        short word0 = (short)(inputstream.read() & 0xff | inputstream.read() << 8);
                        if(TextRenderer.charBase == -1)
                            TextRenderer.charBase = word0;
                    }

                }
            }
            // The image index uses the top bit of record bytes 4 and 5, which is 2 bits and enough
            // for 4 images. More images need a seventh byte for bits 2 and up.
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
            System.err.println("Leveldata in: '" + s + ".bin' could not be opened");
        }
    }

    public SpriteBank(String s)
    {
        loadData(s);
        // If loading failed before imageCount was read, it stays 0 and no images are loaded.
        images = new Image[imageCount];
        for(int i = 0; i < imageCount; i++)
        {
            String s1 = "/" + s + i + ".png";
            try
            {
                images[i] = Image.createImage(s1);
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

    public byte getOffsetX(int i)
    {
        // Bit 7 belongs to the image index. The low 7 bits are sign-extended and negated, so 0x7E
        // (-2) gives 2.
        return (byte)-((byte)(data[i * recordSize + 4] << 1) >> 1);
    }

    public byte getOffsetY(int i)
    {
        return (byte)-((byte)(data[i * recordSize + 5] << 1) >> 1);
    }

    public byte getWidth(int i)
    {
        // Bit 7 is masked off; it is not part of the width.
        return (byte)(data[i * recordSize + 2] & 0x7f);
    }

    public byte getHeight(int i)
    {
        return (byte)(data[i * recordSize + 3] & 0x7f);
    }

    /**
     * Draws with the Graphics that GameCanvas is painting with.
     */
    public void drawSprite(int i, int j, int k)
    {
        draw(GameCanvas.graphics, i, j, k);
    }

    public void draw(Graphics g, int i, int j, int k)
    {
        if(i >= spriteCount)
        {
            System.err.println("Spritenumber too large.");
            return;
        }
        int l = TileMapBase.screenWidth;
        int i1 = TileMapBase.screenHeight;
        i *= recordSize;
        byte byte0 = data[i + 2];
        byte byte1 = data[i + 3];
        int l1 = byte0 & 0x7f;
        int i2 = byte1 & 0x7f;
        // Zero-width entries draw nothing.
        if(l1 <= 0)
            return;
        byte byte2 = data[i + 4];
        byte byte3 = data[i + 5];
        int j1 = byte2 >>> 7 & 1 | byte3 >>> 6 & 2;
        if(recordSize == 7)
            j1 |= data[i + 6] << 2;
        // Screen position of the sprite box: the given point minus its signed 7-bit offset.
        int l2 = j - ((byte)(byte2 << 1) >> 1);
        int i3 = k - ((byte)(byte3 << 1) >> 1);
        int j3 = l2;
        int k3 = i3;
        // Shrinks the clip box to the screen. The clip is left set on g, so later drawing must set
        // its own.
        if(l2 < 0)
        {
            l1 += l2;
            j3 = 0;
        }
        if(i3 < 0)
        {
            i2 += i3;
            k3 = 0;
        }
        if(k3 + i2 > i1)
            i2 = i1 - k3;
        if(j3 + l1 > l)
            l1 = l - j3;
        g.setClip(j3, k3, l1, i2);
        // Bytes 0 and 1 give the sprite's unsigned x,y in its sheet. Drawing the sheet shifted
        // back by them puts that region inside the clip.
        int l3 = data[i] & 0xff;
        int i4 = data[i + 1] & 0xff;
        g.drawImage(images[j1], l2 - l3, i3 - i4, 0);
    }
}
