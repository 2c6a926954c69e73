/*
 * Static helpers for random numbers, fixed-point angles and trigonometry, distance, rectangle
 * tests, byte decoding and drawing, plus shared state for scrolling text. Angles use 256 units per
 * turn, and trigonometry scales by 4096 (12 fractional bits) using lookup tables in Resources.
 * Rectangles are short arrays ordered left, top, right, bottom.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    private static Random random = new Random();
    private static int textOffset = 0;
    private static String lastText = "";

    static
    {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(48);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(65);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(97);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();
    }

    /**
     * Loads /bin/<name>.png from the class path. Any failure, a missing file included, yields
     * null, so callers must check the result.
     */
    public static final Image loadImage(final String fileName)
    {
        Image image = null;

        try
        {
            image = Image.createImage(new StringBuffer().append("/bin/").append(fileName).append(".png").toString());
        }
        catch (Exception e)
        {
            image = null;
        }

        return image;
    }

    /**
     * Returns a value from offset to range inclusive, since the modulus gives range - offset + 1
     * outcomes. Example: randomInt(3, 5) computes abs(n) % 3 + 3, which is 3, 4 or 5.
     */
    public static int randomInt(int offset, int range)
    {
        return Math.abs(random.nextInt()) % (range - offset + 1) + offset;
    }

    /**
     * Returns the angle of the vector, 256 units per turn: 0 along +x, 64 along +y, 128 along -x,
     * 192 along -y. The smaller component divided by the larger, scaled by 4096, is looked up in
     * the first octant (0 to 32) and then mirrored into its quadrant. A zero vector returns 0.
     */
    public static int angleOf(int deltaX, int deltaY)
    {
        if (deltaX == 0 && deltaY == 0)
        {
            return 0;
        }

        int absX = deltaX >= 0 ? deltaX : -deltaX;
        int absY = deltaY >= 0 ? deltaY : -deltaY;

        int angle;

        // When |y| exceeds |x|, the ratio is inverted and the result is mirrored about the
        // 45-degree line (32 units) by 64 - index.
        if (absX >= absY)
        {
            int ratio = (absY << 12) / absX;
            angle = findAngleIndex(ratio);
        }
        else
        {
            int ratio = (absX << 12) / absY;
            angle = 64 - findAngleIndex(ratio);
        }

        if (deltaX >= 0)
        {
            if (deltaY >= 0)
            {
                return angle;
            }

            // Quadrant mirroring: for deltaX negative and deltaY non-negative, an octant result a
            // becomes 128 - a; for both negative it becomes 128 + a.
            return 256 - angle;
        }
        else if (deltaY >= 0)
        {
            return 128 - angle;
        }

        return 128 + angle;
    }

    /**
     * Binary search over tanTable indexes 0 to 32, treating the table as increasing. Probes start
     * at 16 with steps of 8, 4, 2 and 1, while nLo and nHi hold the bracket. The last line picks
     * whichever bracket end lies closer to ratio.
     */
    private static int findAngleIndex(int ratio)
    {
        int nHi = 32;
        final int step = 16;
        int n = 16;
        int nLo = 0;
        int selected = n;

        int shift;
        for (shift = step; shift > 0; n = selected)
        {
            shift >>= 1;

            if (Resources.tanTable[n] > ratio)
            {
                nHi = n;
                selected = n - shift;
            }
            else
            {
                nLo = n;
                selected = n + shift;
            }
        }

        return Resources.tanTable[nHi] - ratio < ratio - Resources.tanTable[nLo] ? nHi : nLo;
    }

    /**
     * Folds the angle into a table index from 0 to 64 by symmetry and negates the result in the
     * second and third quarters. Example: angle 160 gives index 96, then 32; since 160 lies
     * between 64 and 192, the result is -(scale * cosTable[32] >> 12).
     */
    public static int scaledCos(int scale, int angle)
    {
        int index = angle;

        if (angle >= 128)
        {
            index = 256 - angle;
        }

        if (index > 64)
        {
            index = 128 - index;
        }

        int value = scale * Resources.cosTable[index] >> 12;

        if (angle > 64 && angle < 192)
        {
            return -value;
        }

        return value;
    }

    public static int scaledSin(int scale, int angle)
    {
        int index = angle;

        if (angle >= 128)
        {
            index = 256 - angle;
        }

        if (index > 64)
        {
            index = 128 - index;
        }

        // Sine is negative only past 128. For angle 200 the index becomes 56 and the scaled value
        // is negated.
        int value = scale * Resources.sinTable[index] >> 12;

        if (angle <= 128)
        {
            return value;
        }

        return -value;
    }

    /**
     * Octagonal estimate of length: max + min - min/2 - min/4 + min/8, about max + 0.375 min, with
     * each shift truncating. Example: (40, 30) gives 70 - 15 - 7 + 3 = 51, against a true length
     * of 50.
     */
    public static int approxDistance(int deltaX, int deltaY)
    {
        int absX = deltaX >= 0 ? deltaX : -deltaX;
        int absY = deltaY >= 0 ? deltaY : -deltaY;
        int approx = 0;

        if (absX > absY)
        {
            approx = absY;
        }
        else
        {
            approx = absX;
        }

        return absX + absY - (approx >> 1) - (approx >> 2) + (approx >> 3);
    }

    public static boolean rectsOverlap(short[] a, short[] b)
    {
        // Edges are inclusive, so boxes that only touch count as overlapping. A box whose left
        // equals its right never overlaps anything.
        if (a[0] != a[2] && b[0] != b[2] && a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1])
        {
            return true;
        }

        return false;
    }

    public static final void offsetRect(short[] rect, int deltaX, int deltaY)
    {
        rect[0] += deltaX;
        rect[2] += deltaX;
        rect[1] += deltaY;
        rect[3] += deltaY;
    }

    /**
     * Draws through the Nokia DirectGraphics polygon call, which takes an ARGB colour, so the
     * alpha byte of color takes effect.
     */
    public static final void fillRectDirect(final Graphics g, final int x, final int y, final int w, final int h, final int color)
    {
        int[] xArr = {x, x + w, x + w, x};
        int[] yArr = {y, y, y + h, y + h};
        DirectUtils.getDirectGraphics(g).fillPolygon(xArr, 0, yArr, 0, 4, color);
    }

    /**
     * Reads numBytes bytes big-endian, with the byte at offset most significant. Each byte is
     * masked after shifting so its sign bit does not spread. Afterwards, 1- and 2-byte values are
     * sign-extended and 3-byte values stay unsigned. Example: bytes FF FE with numBytes 2 give
     * 0xFFFE, then -2.
     */
    public static final int readPacked(byte[] buffer, int offset, int numBytes)
    {
        int result = 0;

        for (int i = numBytes - 1; i >= 0; i--)
        {
            int shift = numBytes - i - 1 << 3;
            int mask = 255 << shift;

            result |= buffer[offset + i] << shift & mask;
        }

        switch (numBytes)
        {
            case 1:
                result = result << 24 >> 24;
                break;
            case 2:
                result = result << 16 >> 16;
                break;
            case 3:
            default:
                break;
        }

        return result;
    }

    /**
     * Scrolls text left 6 pixels per call inside a clip 3 pixels narrower than width. The offset
     * is shared across calls and restarts when a different string arrives. Once it passes the text
     * width measured with Resources.boldFont, it jumps to -width, so the text re-enters from the
     * right edge. The clip is then reset to 240 by 320.
     */
    public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height)
    {
        if (text == null || text == "")
        {
            return;
        }

        if (!lastText.equals(text))
        {
            textOffset = 0;
            lastText = text;
        }

        g.setClip(x, y, width - 3, height);
        g.drawString(text, x - (textOffset), y, Graphics.LEFT | Graphics.TOP);
        textOffset += 6;

        if (textOffset > Resources.boldFont.stringWidth(text))
        {
            textOffset = -width;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws height one-pixel rows starting at barData[1], barData[2], each barData[3] wide. Each
     * row keeps progress/1024 of the previous row's distance from 24, 66 and 98 for red, green and
     * blue. progress drops by a sixth of 1024 / height per row, at least 1. height must be
     * non-zero because of the division.
     */
    public static final void drawGradientBar(Graphics g, int[] barData, int pass, int phase, boolean animating)
    {
        int alpha = 0;
        int red = 0;
        int green = 9;
        int blue = 34;

        int x = barData[1];
        int top = barData[2];
        final int width = barData[3];
        final int height = barData[4];

        int progress = 1024;
        int rowCount = height;

        int step = 1024 / rowCount;
        int stepOffset = step / 6;

        if (stepOffset <= 0)
        {
            stepOffset = 1;
        }

        for (int row = 0; row < rowCount; row++)
        {
            alpha = alpha * progress >> 10;
            red = (red - 24) * progress + 24576 >> 10;
            green = (green - 66) * progress + 67584 >> 10;
            blue = (blue - 98) * progress + 100352 >> 10;

            int color = alpha << 24 & 0xFF000000 | red << 16 & 0xFF0000 | green << 8 & 0xFF00 | blue & 0xFF;

            g.setColor(color);
            g.fillRect(x, top, width, 1);

            if (progress > 0)
            {
                progress -= stepOffset;
            }

            top++;
        }
    }

    /**
     * Grows dest in place to the bounding box of both rectangles.
     */
    public static void unionRect(short[] dest, short[] src)
    {
        dest[0] = dest[0] < src[0] ? dest[0] : src[0];
        dest[1] = dest[1] < src[1] ? dest[1] : src[1];
        dest[2] = dest[2] > src[2] ? dest[2] : src[2];
        dest[3] = dest[3] > src[3] ? dest[3] : src[3];
    }

    /**
     * Midpoint circle centred on the origin of g's current translation, so callers translate
     * first. The four axis points are drawn before the loop; each step then plots eight mirrored
     * points, and d decides whether y steps inward.
     */
    public static void drawCircle(Graphics g, int radius, int color)
    {
        int d = 1 - radius;
        int x = 0;
        int y = radius;
        g.setColor(color);
        g.drawLine(0, radius, 0, radius);
        g.drawLine(radius, 0, radius, 0);
        g.drawLine(0, -radius, 0, -radius);
        g.drawLine(-radius, 0, -radius, 0);

        while (x < y)
        {
            if (d < 0)
            {
                d += 2 * x + 3;
                x++;
            }
            else
            {
                d += 2 * (x - y) + 5;
                x++;
                y--;
            }

            g.setColor(color);
            g.drawLine(x, y, x, y);
            g.drawLine(y, x, y, x);
            g.drawLine(-x, y, -x, y);
            g.drawLine(-y, x, -y, x);
            g.drawLine(x, -y, x, -y);
            g.drawLine(y, -x, y, -x);
            g.drawLine(-x, -y, -x, -y);
            g.drawLine(-y, -x, -y, -x);
        }
    }
}
