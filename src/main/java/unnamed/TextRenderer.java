/*
 * Draws text from a resource file using glyphs from a SpriteBank. setGlyphs measures each glyph,
 * derives the line spacing and loads text.txt. readFile stores each entry ending in '|', and
 * measureLine records its widest row and total height. drawLine lays out entry -textId row by row,
 * and drawNumber draws padded numbers in fixed cells. charBase must be set before setGlyphs, and
 * setGlyphs must run before any text is loaded, because measuring reads charWidths and
 * lineSpacing. lineIndex and charIndex are shared static counters, so these calls must not
 * interleave.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TextRenderer
{
    public static String lines[];
    public static short lineWidths[];
    public static short blockHeights[];
    private static int lineCount;
    public static byte charWidths[];
    public static short charBase;
    public static byte charWidth;
    public static SpriteBank glyphs;
    private static int lineIndex;                // line variable counter
    private static int charIndex;                // character variable counter
    public static int lineSpacing;

    /**
     * Only the low byte counts. Codes 32–159 map to 0–127 and 160–255 to 96–191, so 128–159 and
     * 160–191 share indices, and control codes fall back to index 0, the space. For example, 'A'
     * (65) is index 33 and '0' (48) is index 16. The width is left in charWidth for the caller to
     * read right after the call.
     */
    public static short mapChar(short c)
    {
        short offset = (short)(c & 255);
        int index = offset - 32;
        if(offset < 32)
            index = 0;
        if(offset >= 160)
            index = offset - 64;
        charWidth = charWidths[index];
        return (short)(charBase + index);
    }

    public void setGlyphs(SpriteBank shapes)
    {
        glyphs = shapes;
        charWidths = new byte[192];
        // Each width spans the base glyph and, when its overlay 192 further on has width, the
        // overlay too, minus one. Left 0 and width 6 give 5; adding an overlay at left -1 with
        // width 8 gives max(6,7) - min(0,-1) - 1 = 7.
        for(int code = 1; code < 192; code++)                // Measure char widths
        {
            int glyphIndex1 = code + charBase;
            int glyphIndex2 = code + charBase + 192;
            byte left1 = glyphs.getOffsetX(glyphIndex1);
            byte left2 = glyphs.getOffsetX(glyphIndex2);
            int right1 = glyphs.getOffsetX(glyphIndex1) + glyphs.getWidth(glyphIndex1);
            int right2 = glyphs.getOffsetX(glyphIndex2) + glyphs.getWidth(glyphIndex2);
            if(left2 != right2)
            {
                int width = Math.max(right1, right2) - Math.min(left1, left2) - 1;
                charWidths[code] = (byte)width;
            } else
            {
                int width = right1 - left1 - 1;
                charWidths[code] = (byte)width;
            }
        }

        // With an 'A' width of 7 this gives 14/3 - 1 = 3.
        charWidths[0] = (byte)((charWidths[33] * 2) / 3 - 1);        // Width of a Space character
        // The height of 'A' is scaled by 10/8 through the shift: 8 gives 80 >> 3 = 10.
        lineSpacing = glyphs.getHeight(mapChar((short)'A'));
        lineSpacing = (lineSpacing * 10) >> 3;
        readFile("text.txt");
    }

    public void loadText(String name)
    {
        // Dropping the old arrays and collecting first lets their memory be reclaimed before
        // readFile allocates replacements.
        lineWidths = null;
        blockHeights = null;
        lines = null;
        System.gc();
        readFile(name);
    }

    private boolean readFile(String name)
    {
        String countLine = "0";
        InputStream inputstream = getClass().getResourceAsStream("/" + name);
        try
        {
            // The first line holds the entry count; if reading throws, countLine stays "0" and no
            // entries are made.
            countLine = readLine(inputstream);
        }
        catch(Exception exception) { }
        lineCount = Integer.parseInt(countLine);
        lines = new String[lineCount];
        lineWidths = null;
        lineWidths = new short[lineCount];
        blockHeights = null;
        blockHeights = new short[lineCount];
        try
        {
            for(lineIndex = 0; lineIndex < lineCount; lineIndex++)
            {
                lines[lineIndex] = readLine(inputstream);
                // Lines missing at the end of the file become empty entries. Every entry gets a
                // closing '|' so its last row is terminated: "Hi|there" becomes "Hi|there|", two
                // rows.
                if(lines[lineIndex] == null)
                    lines[lineIndex] = "";
                if(!lines[lineIndex].endsWith("|"))
                    lines[lineIndex] += "|";
                measureLine(lineIndex);
            }

            inputstream.close();
            return true;
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
            System.err.println("Failed loading text file.");
        }
        return false;
    }


    /**
     * Reads single bytes as chars, drops '\r', and ends the line at '\n' or a zero byte without
     * keeping that byte. At end of stream it returns the collected text, or null when nothing was
     * collected.
     */
    public static String readLine(InputStream inputstream) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        if(inputstream != null)
        {
            do
            {
                int c;
                if((c = inputstream.read()) != -1)
                {
                    if(c != '\r')
                        if(c == '\n' || c <= 0)
                            return buffer.toString();
                        else
                            buffer.append((char)c);
                } else
                {
                    if(buffer.length() == 0)
                        return null;
                    else
                        return buffer.toString();
                }
            } while(true);
        }
        System.err.println("read string: InputStream==null!");
        return null;
    }

    public static void drawLine(Graphics g, int i, int x, int y, int alignX, int alignY, int textId, int number)
    {
        short glyphList[] = new short[256];
        byte widths[] = new byte[256];
        int listPos = 0;
        int lineWidth = 0;
        boolean done = false;
        int drawX = x;
        int linePos = y;
        // The entry index is -textId. alignX is horizontal and alignY vertical alignment: 1
        // centres, 2 aligns right or bottom. number replaces '^' unless it is -999999.
        if(-textId < lineCount)
            linePos += lineSpacing >> 1;
        else
        {
            System.out.println("print: Line does not exist.");
            return;
        }
        // Rows start half a line below y; alignY 1 then lifts them by half the block height and 2
        // by all of it. A two-row block with spacing 10 at y 50 starts at 55, 45 or 35.
        switch(alignY)
        {
        case 1:
            linePos -= blockHeights[-textId] >> 1;
            break;

        case 2:
            linePos -= blockHeights[-textId];
            break;
        }
        // The fast path needs exactly one row, since blockHeights is lineSpacing times the count
        // of '|', and no number to insert; it reuses the width stored by measureLine.
        int length = lines[-textId].length();
        if(blockHeights[-textId] == lineSpacing && number == -999999)        // Simple method for precalculated texts.
        {
            drawX = x;
            // Subtracting the first glyph's left offset puts its left edge exactly at x before
            // alignment.
            drawX -= glyphs.getOffsetX(mapChar((short)lines[-textId].charAt(0)));
            switch(alignX)
            {
            case 1:
                drawX -= lineWidths[-textId] >> 1;
                break;

            case 2:
                drawX -= lineWidths[-textId];
                break;
            }
            // Stopping at length - 1 leaves out the closing '|'. '¬' hides itself and the next
            // character, as in measureLine.
            for(charIndex = 0; charIndex < length - 1; charIndex++)
            {
                char c = lines[-textId].charAt(charIndex);
                if(c == '¬')
                {
                    charIndex++;
                } else
                {
                    short sc = mapChar((short)c);
                    glyphs.draw(g, sc, drawX, linePos);
                    if(glyphs.getWidth(sc) != 0)
                        glyphs.draw(g, sc + 192, drawX, linePos);
                    drawX += charWidth;
                }
            }

            return;
        }                        // The more complicated way.....
        // On the slow path, a row's glyphs collect in glyphList with their advances until a '|' or
        // the last character. The row is then aligned and drawn, and linePos moves down one line.
        String digits = "";
        if(number != -999999)
            digits = Integer.toString(number);
        for(lineIndex = 0; lineIndex < length; lineIndex++)
        {
            char c = lines[-textId].charAt(lineIndex);
            if(c == '¬')
            {
                lineIndex++;
            } else
            {
                if(c == '|')
                    done = true;
                else
                if(c == '^' && number != -999999)
                {
                    // '^' becomes the decimal digits of number. glyphList limits a row to 256
                    // glyphs.
                    for(charIndex = 0; charIndex < digits.length(); charIndex++)
                    {
                        glyphList[listPos] = mapChar((short)digits.charAt(charIndex));
                        widths[listPos] = charWidth;
                        lineWidth += charWidth;
                        listPos++;
                    }

                } else
                {
                    glyphList[listPos] = mapChar((short)c);
                    widths[listPos] = charWidth;
                    lineWidth += charWidth;
                    listPos++;
                }
                if(lineIndex == length - 1)
                    done = true;
                if(done)
                {
                    // An empty row draws nothing but keeps its height.
                    if(listPos <= 0)
                    {
                        linePos += lineSpacing;
                        done = false;
                        continue;
                    }
                    // One is taken off the summed advances to match the width measureLine stores;
                    // centring then shifts by half, so 41 moves left 20.
                    lineWidth--;
                    drawX = x;
                    drawX -= glyphs.getOffsetX(glyphList[0]);
                    switch(alignX)
                    {
                    case 1:
                        drawX -= lineWidth >> 1;
                        break;

                    case 2:
                        drawX -= lineWidth;
                        break;
                    }
                    for(charIndex = 0; charIndex < listPos; charIndex++)
                    {
                        short glyph = glyphList[charIndex];
                        glyphs.draw(g, glyph, drawX, linePos);
                        if(glyphs.getWidth(glyph) != 0)
                            glyphs.draw(g, glyph + 192, drawX, linePos);
                        drawX += widths[charIndex];
                    }

                    linePos += lineSpacing;
                    lineWidth = 0;
                    listPos = 0;
                    done = false;
                }
            }
        }

    }

    /**
     * Pads value to digitCount characters, with zeros when padMode is 1 and spaces otherwise. Each
     * character sits in a cell as wide as '0' (index 16). Three cells of 6 span 3*6-1 = 17.
     */
    public static void drawNumber(Graphics g, byte byte0, int x, int y, int alignX, int alignY, int value, int digitCount, int padMode)
    {
        short numWidth = charWidths[16];
        int totalWidth = 0;
        int drawX = x;
        int drawY = y;
        StringBuffer text = new StringBuffer(Integer.toString(value));
        // A value longer than digitCount is neither padded nor cut, but alignment still uses
        // digitCount cells.
        int padCount = digitCount - text.length();
        for(lineIndex = 0; lineIndex < padCount; lineIndex++)
            if(padMode == 1)
                text.insert(0, "0");
            else
                text.insert(0, " ");

        int length = text.length();
        totalWidth = digitCount * numWidth - 1;
        drawX = x;
        drawX -= glyphs.getOffsetX(mapChar((short)'0'));
        switch(alignX)
        {
        case 1:
            drawX -= totalWidth >> 1;
            break;

        case 2:
            drawX -= totalWidth;
            break;
        }
        drawY = y;
        drawY += lineSpacing >> 1;
        // Vertically, align 0 puts the glyph row half a line below y, 1 at y and 2 half a line
        // above: with spacing 10 that is y+5, y and y-5.
        switch(alignY)
        {
        case 1:
            drawY -= lineSpacing >> 1;
            break;

        case 2:
            drawY -= lineSpacing;
            break;
        }
        for(lineIndex = 0; lineIndex < length; lineIndex++)
        {
            char c = text.charAt(lineIndex);
            short glyph = mapChar((short)c);
            int shift = 0;
            // Glyphs narrower than the cell are centred in it: width 3 in a cell of 6 shifts by
            // (6-3)>>1 = 1.
            if(charWidth < numWidth)
                shift = numWidth - charWidth >> 1;
            glyphs.draw(g, glyph, drawX + shift, drawY);
            if(glyphs.getWidth(glyph) != 0)
                glyphs.draw(g, glyph + 192, drawX + shift, drawY);
            drawX += numWidth;
        }

    }

    public static void measureLine(int entry)
    {
        int rowWidth = 0;
        int rows = 0;
        lineWidths[entry] = 0;
        int length = lines[entry].length();
        int pos = 0;
        // mapChar runs for every character only to set charWidth. '^' counts as three '0' widths
        // whatever number is drawn later, and each '|' closes a row.
        for(pos = 0; pos < length; pos++)
        {
            char c = lines[entry].charAt(pos);
            mapChar((short)c);
            switch(c)
            {
            case '^':
                rowWidth += 3 * charWidths[16];
                break;

            case '|':
                rows++;
                if(lineWidths[entry] < rowWidth)
                    lineWidths[entry] = (short)rowWidth;
                rowWidth = 0;
                break;

            case '¬':
                pos++;
                break;

            default:
                rowWidth += charWidth;
                break;
            }
        }

        if(lineWidths[entry] < rowWidth)
            lineWidths[entry] = (short)rowWidth;
        // The final decrement matches drawLine's lineWidth--. "Hi|" with widths 5 and 2 stores 6
        // and a height of one lineSpacing.
        if(lineWidths[entry] > 0)
            lineWidths[entry]--;
        blockHeights[entry] = (short)(lineSpacing * rows);
    }
}
