package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An image with its modules, the art of the tiles and the sprites. The art is a
 * placeholder: each module is a plain rectangle in the colour of the palette in use.
 */
public final class MapObject
{
    private short[] moduleSizes;
    private int[] palettes;
    private int color;

    /** Layout: short module count, (short width, short height) a module, byte palette count, int RGB a palette. */
    static MapObject read(DataInputStream in) throws IOException
    {
        MapObject mo = new MapObject();
        mo.moduleSizes = new short[in.readShort() << 1];
        for (int i = 0; i < mo.moduleSizes.length; i++)
        {
            mo.moduleSizes[i] = in.readShort();
        }
        mo.palettes = new int[in.readByte()];
        for (int i = 0; i < mo.palettes.length; i++)
        {
            mo.palettes[i] = in.readInt();
        }
        mo.color = mo.palettes[0];
        return mo;
    }

    void unload()
    {
        moduleSizes = null;
        palettes = null;
    }

    /** Draws a module at (x, y), its top left corner; transforms 1, 3, 6 and 7 turn it by 90 degrees. */
    void drawModule(Graphics g, int module, int x, int y, int anchor, int transform)
    {
        boolean turned = transform == 1 || transform == 3 || transform == 6 || transform == 7;
        g.setColor(color);
        g.fillRect(x, y, turned ? getModuleHeight(module) : getModuleWidth(module),
                turned ? getModuleWidth(module) : getModuleHeight(module));
    }

    int getModuleWidth(int module)
    {
        return moduleSizes[module << 1];
    }

    int getModuleHeight(int module)
    {
        return moduleSizes[(module << 1) + 1];
    }

    /** Takes the colours of palette colorIdx of the source (a sprite's suit and colour). */
    void applyPalette(MapObject source, int colorIdx)
    {
        color = source.palettes[colorIdx];
    }
}
