/*
 * Loads one map from the /bin/map.bin resource: three per-tile grids (base graphics, overlay
 * graphics and type codes), lookup tables that turn graphic tile ids into object modules, and the
 * shared map objects the map refers to. Tiles are painted into an off-screen cache image that
 * wraps around at its edges, so createBuffer must run before updateView. updateView repaints only
 * the strips that scroll into view, and renderView copies the cache to the screen. tileAt and
 * tileAtPixel answer queries from the type grid, and fillTiles and setLayerTileIfChanged edit the
 * grids. All state is static, so one map is active at a time.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtil;

public final class TileMap
{
  /**
   * Map width in tiles, read unsigned, so 0..255; all three grids are row-major with index
   * y*mapCols+x.
   */
  static int mapCols;
  private static int mapRows;
  /**
   * drawTiles visits layer indices 0 to layerCount-1 and matches each against the LAYER_
   * constants.
   */
  private    static int layerCount = 3;
  private static byte[] baseTiles,
          overlayTiles;
  /**
   * Type codes after the remapping in loadMap; tileAt exposes only the low seven bits.
   */
  static byte[] tileTypes;
  /**
   * Tile-coordinate bounds of the window currently painted into the cache; updateView compares new
   * bounds against them to find the strips to repaint.
   */
  private static int viewLeft,
          viewRight,
          viewTop,
          viewBottom;
  public static MapObject[] objects;
  /**
   * One bit per object id, 64 ids per long, set while that object is loaded; it survives unload so
   * the next map reuses loaded objects.
   */
  private static long[] visibleBits;
  private static byte blockerCount;
  private static short[] blockerIds, blockerLists[];
  /**
   * Entries are byte pairs: frames hold (sprite entry, transform) per tile id, sprites hold
   * (object index, module) per entry.
   */
  private static byte[] baseTileSprites,
          baseTileFrames;
  private static byte triggerCount;
  private static short[]  triggerIds, triggerLists[];
  private static byte[] overlaySprites, overlayFrames;
  private static byte tileWidth, tileHeight;
  private static Image cacheImage;
  private static Graphics cacheGraphics;
  private static int cacheWidth,
          cacheHeight;
  private static  Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static byte LAYER_BASE=0x00,LAYER_OVERLAY=0x01,LAYER_TYPE=0x02;
  static  int mapPixelHeight,mapPixelWidth,minimapHeight,
          offsetY,    offsetX;
  private static boolean wrapEnabled = true;
  static int lastTileType;
  /**
   * Records of four ints each: layer id, x, y and the value before the change.
   */
  private static int[] changeLog = new int[1000];
  private static int changeCount;
  /**
   * Errors are printed and swallowed, which can leave fields from both the old and new map in
   * place. Every table in the resource stores its entry count in a byte and carries one extra
   * offset marking the end, so sizes are differences of neighbouring offsets.
   */
  static void loadMap(int index)
  {
    try
    {
      // 8<<3 is 64, so for example 130 objects need 130/64+1 = 3 longs.
      if (visibleBits == null)
        visibleBits = new long[GameWorld.objectCount / (8 << 3) + 1];
      long[] loadBits = new long[visibleBits.length],
              unloadBits = new long[visibleBits.length],
              changeBits = new long[visibleBits.length];
      InputStream in = "".getClass().getResourceAsStream("/bin/map.bin");
      DataInputStream din = new DataInputStream(in);
      // Table A is read only to move the stream past it.
      int[] offsetsA = new int[din.readByte()+1];
      for (int i=0; i<offsetsA.length; i++)
        offsetsA[i]=din.readInt();
      int[] offsetsB = new int[din.readByte()+1];
      for (int i=0; i<offsetsB.length; i++)
        offsetsB[i]=din.readInt();

      // Offsets are relative to the end of table B, so skipping offsetsB[index] lands on the start
      // of the requested map.
      din.skipBytes(offsetsB[index]);
      mapCols =    (short) (din.readByte()&0xFF);
      mapRows =    (short) (din.readByte()&0xFF);
      tileWidth = din.readByte();
      tileHeight = din.readByte();
      mapPixelWidth = (short) (mapCols*tileWidth);
      mapPixelHeight = (short) (mapRows*tileHeight);
      // These select which entries of tables C and D supply this map's base and overlay data.
      byte baseLayer = din.readByte(),
              overlayLayer = din.readByte();
      baseTiles = new byte[mapCols*mapRows];
      din.readFully(baseTiles);
      overlayTiles = new byte[mapCols*mapRows];
      din.readFully(overlayTiles);
      tileTypes = new byte[mapCols*mapRows];
      din.readFully(tileTypes);

      // map the stored tile type codes to their runtime values
      for (int i = 0; i < tileTypes.length; i++)
      {
        // Codes not listed keep their value; for example a stored 10 becomes 12 while a stored 12
        // becomes 10.
        if (tileTypes[i] == 6)
          tileTypes[i] = 6;
        else
        if (tileTypes[i] == 5)
          tileTypes[i] = 5;
        else
        if (tileTypes[i] == 4)
          tileTypes[i] = 4;
        else
        if (tileTypes[i] == 20)
          tileTypes[i] = -122;
        else
        if (tileTypes[i] == 21)
          tileTypes[i] = -123;
        else
        if (tileTypes[i] == 22)
          tileTypes[i] = -124;
        if (tileTypes[i] == 9)
          tileTypes[i] = 9;
        else
        if (tileTypes[i] == 8)
          tileTypes[i] = 8;
        else
        if (tileTypes[i] == 17)
          tileTypes[i] = -119;
        else
        if (tileTypes[i] == 18)
          tileTypes[i] = -120;
        else
        if (tileTypes[i] == 10)
          tileTypes[i] = 12;
        else
        if (tileTypes[i] == 19)
          tileTypes[i] = -116;
        else
        if (tileTypes[i] == 2)
          tileTypes[i] = 14;
        else
        if (tileTypes[i] == 0)
          tileTypes[i] = 0;
        else
        if (tileTypes[i] == 12)
          tileTypes[i] = 10;
        else
        if (tileTypes[i] == 15)
          tileTypes[i] = 1;
        else
        if (tileTypes[i] == 7)
          tileTypes[i] = 7;
        else
        if (tileTypes[i] == 14)
          tileTypes[i] = 17;
        else
        if (tileTypes[i] == 1)
          tileTypes[i] = 16;
      }

      // Skips from the end of this map to the end of the last map, where table C begins.
      din.skipBytes(offsetsB[offsetsB.length-1] - offsetsB[index + 1]);
      int[] offsetsC = new int[(din.readByte()&0xFF)+1];
      for (int i=0; i<offsetsC.length; i++)
        offsetsC[i]=din.readInt();

      din.skipBytes(offsetsC[baseLayer]);
      blockerCount = din.readByte();
      blockerIds = new short[blockerCount];
      blockerLists = new short[blockerCount][];
      for (int i=0; i<blockerCount; i++)
      {
        blockerIds[i]=din.readShort();
        // Marks each referenced object for loading; id 70 sets bit 6 of word 1.
        loadBits[blockerIds[i]/64]|=(1L<<blockerIds[i]%(8L<<3));
      }
      for (int i=0; i<blockerCount; i++)
      {
        blockerLists[i] = new short[din.readShort()];
        for (int u=0; u<blockerLists[i].length; u++)
        {
          blockerLists[i][u] = din.readShort();
        }
      }
      // The count byte is unsigned and doubled because each entry is a byte pair.
      baseTileSprites = new byte[(din.readByte()&0xff)*2];
      din.readFully(baseTileSprites);
      baseTileFrames = new byte[(din.readByte()&0xff)*2];
      din.readFully(baseTileFrames);

      din.skipBytes(offsetsC[offsetsC.length-1] - offsetsC[baseLayer + 1]);
      int[] offsetsD = new int[(din.readByte()&0xFF)+1];
      for (int i=0; i<offsetsD.length; i++)
        offsetsD[i]=din.readInt();

      din.skipBytes(offsetsD[overlayLayer]);
      triggerCount = din.readByte();

      triggerIds = new short[triggerCount];
      triggerLists = new short[triggerCount][];
      for (int i=0; i<triggerCount; i++)
      {
        triggerIds[i]=din.readShort();
        loadBits[triggerIds[i]/64]|=(1L<<(triggerIds[i]%(8L<<3)));
      }
      for (int i=0; i<triggerCount; i++)
      {
        triggerLists[i] = new short[din.readShort()];
        for (int u=0; u<triggerLists[i].length; u++)
        {
          triggerLists[i][u] = din.readShort();
        }
      }
      overlaySprites = new byte[(din.readByte()&0xff)*2];
      din.readFully(overlaySprites);
      overlayFrames = new byte[(din.readByte()&0xff)*2];
      din.readFully(overlayFrames);
      din.skipBytes(offsetsD[offsetsD.length-1] - offsetsD[overlayLayer + 1]);

      // Object records follow in id order; offsets[i+1]-offsets[i] is the size of record i.
      int[] offsets = new int[GameWorld.objectCount + 1];

      for (int i = 0; i < offsets.length; i++)
      {
          offsets[i]=din.readInt();
      }
      // objects no longer referenced are unloaded, newly referenced ones are read
      for (int i = 0; i < visibleBits.length; i++)
      {
          // unloadBits keeps ids loaded but no longer referenced, changeBits ids referenced but
          // not yet loaded. With visible 0110 and load 0011, unload is 0100 and change 0001, and
          // visibleBits ends as 0011, equal to loadBits.
          unloadBits[i] = (visibleBits[i] ^ loadBits[i])&visibleBits[i];
          changeBits[i] = (visibleBits[i] ^ loadBits[i])&loadBits[i];
          visibleBits[i] |= changeBits[i];
          visibleBits[i] &= ~unloadBits[i];
      }
      for (int i = 0; i < GameWorld.objectCount; i++)
      {
        if ((unloadBits[i/64] & 1L<<(i%64)) != 0)
        {
          objects[i].unload();
        }
      }
      // The stream is read once in id order, so records not needed are skipped by size rather than
      // sought.
      for (int i = 0; i < GameWorld.objectCount; i++)
      {
          if ((changeBits[i/64] & 1L<<(i%64)) != 0)
          {
              objects[i] = MapObject.read(din);
          }
          else
          {
            din.skipBytes(offsets[i+1] - offsets[i]);
          }
      }
      din.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  /**
   * Only the per-map data is dropped; objects and visibleBits stay for reuse by the next loadMap.
   */
  static void unload()
  {
    mapCols =
    mapRows = 0;
    baseTiles =
    overlayTiles =
    tileTypes = null;
    blockerIds = null;
    baseTileSprites =
    baseTileFrames = null;
    blockerCount = 0;
    triggerIds = null;
    overlaySprites =
    overlayFrames = null;
    triggerCount = 0;
    System.gc();
  }
  static void createBuffer()
  {
    // 256 by 352 pixels holds exactly 16 by 22 tiles of 16 pixels, the window updateView keeps, so
    // each painted tile has its own slot modulo the cache size.
    cacheWidth  = 16*(8<<1);
    cacheHeight = 22*16;
    cacheImage = Image.createImage(cacheWidth, cacheHeight);
    cacheGraphics = cacheImage.getGraphics();
  }
  /**
   * Coordinates are view pixels with a fixed 16-pixel tile. For example, moving from columns 3..18
   * to 4..19 repaints only column 19, whose slot 304%256 = 48 overwrites column 3.
   */
  public static void updateView( int viewPixelLeft,  int viewPixelTop, boolean initialize)
  {
    int newViewLeft = viewPixelLeft/16,
            newViewRight = newViewLeft+15,
            newViewTop = viewPixelTop/16,
            newViewBottom = newViewTop+20+1;

    if (initialize)
    {
      drawTiles(newViewLeft,
                newViewTop,
                newViewRight,
                newViewBottom);

      viewLeft =  newViewLeft;
      viewTop =  newViewTop;
      viewRight = newViewRight;
      viewBottom =newViewBottom;
    }
    // The column strip uses the new vertical range and the row strip the new horizontal range, so
    // a diagonal move paints both new edges, including the corner.
    if ( (viewLeft != newViewLeft) || (viewRight != newViewRight) )
    {
      int leftBound, rightBound;
      if (viewLeft < newViewLeft)
      {
        leftBound = viewRight+1;
        rightBound = newViewRight;
      }
      else
      {
        leftBound = newViewLeft;
        rightBound = viewLeft-1;
      }
      drawTiles(leftBound,
                newViewTop,
                rightBound,
                newViewBottom);
      viewLeft =  newViewLeft;
      viewRight = newViewRight;
    }
    if ( (viewTop != newViewTop) || (viewBottom != newViewBottom) )
    {
      int topBound, bottomBound;
      if (viewTop < newViewTop)
      {
        topBound = viewBottom+1;
        bottomBound = newViewBottom;
      }
      else
      {
        topBound = newViewTop;
        bottomBound = viewTop-1;
      }
      drawTiles(newViewLeft,
                topBound,
                newViewRight,
                bottomBound);
      viewTop = newViewTop;
      viewBottom = newViewBottom;
    }
  }
  private static boolean isValid(int c, int r)
  {
    return (r>=0&&r<TileMap.mapRows&&c<TileMap.mapCols&&c>=0);
  }
  /**
   * Bounds are clamped to the map, then each tile is drawn at its slot in the cache, wrapping at
   * the cache edges.
   */
  private static void drawTiles
  (int left, int top, int right, int bottom)
  {
    int baseTileIndex = 0;

    if (left < 0)
      left = 0;
    if (top < 0)
      top = 0;
    if (right >= mapCols)
      right = mapCols - 1;
    if (bottom >= mapRows)
      bottom = mapRows-1;

    int startX;
    int startY = top*16;
    // For example, row 25 starts at 400%352 = 48 in the cache.
    startY %= cacheHeight;

    for (int y = top; y <= bottom; y++)
    {
      startX = left*16;
      startX %= cacheWidth;
      for (int x = left; x <= right; x++)
      {
        for (int i = 0; i < layerCount; i++)
        {
          int index = y*mapCols + x;
          {
            if (i == LAYER_BASE)
            {
              baseTileIndex = baseTiles[index];
              // Values below -1 are read as unsigned 0..255; -1 stays negative, and the check
              // below then draws nothing for that layer.
              if (baseTileIndex < -1)
              {
                baseTileIndex &= 0xff;
              }
            }
            else
            if (i == LAYER_OVERLAY)
            {
              baseTileIndex = overlayTiles[index];
              if (baseTileIndex < -1)
              {
                baseTileIndex &= 0xff;
              }
            }
            else
            if (i == LAYER_TYPE)
            {
              baseTileIndex = TileMap.tileAt(x, y);
            }
          }


          if ( baseTileIndex >= 0)
          {
            if (i == LAYER_BASE)
            {
              // A failure on a base tile is printed and drawing goes on; the overlay branch has no
              // catch, so its exceptions reach the caller.
              try
              {
                // Tile id t gives frame f from baseTileFrames[2t] and a transform from [2t+1];
                // then baseTileSprites[2f] names the object and [2f+1] its module.
                int frame = baseTileFrames[(baseTileIndex<<1)]&0xFF;
                byte transform = baseTileFrames[1+(baseTileIndex<<1)];
                baseTileIndex = frame << 1;
                int object = baseTileSprites[baseTileIndex++];
                frame = baseTileSprites[baseTileIndex]&0xFF;
                objects[object].drawModule
                (cacheGraphics,
                 frame,
                 startX,
                 startY,
                 Graphics.LEFT | Graphics.TOP,
                 transform);
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
              }
            }
            else
            if (i == LAYER_OVERLAY)
            {
              int frame = overlayFrames[(baseTileIndex<<1)]&0xFF;
              byte transform = overlayFrames[1+(baseTileIndex<<1)];
              baseTileIndex = frame << 1;
              int object = overlaySprites[baseTileIndex++];
              frame = overlaySprites[baseTileIndex]&0xFF;

              objects[object].drawModule
              (cacheGraphics,
               frame,
               startX,
               startY,
               Graphics.LEFT | Graphics.TOP,
               transform);
            }
          }
        }
        startX += 16;
        if (startX >= cacheWidth)
          startX -= cacheWidth;

      }
      startY += 16;
      if (startY >= cacheHeight)
        startY -= cacheHeight;
    }
  }
  public static void renderMinimap(Graphics g)
  {
    GameUtil.fillRectDirect(g, 0, 0, 320, 320, 0x80000000);

    // The map's aspect ratio in 8.8 fixed point, scaled to 320. A 640 by 480 map gives
    // (480<<8)/640 = 192, then 192*320>>8 = 240, and offsetY = (320-240)>>1 = 40 centres it.
    TileMap.minimapHeight = ((TileMap.mapPixelHeight << 8) / TileMap.mapPixelWidth ) * 320 >> 8;
    TileMap.offsetY = 320 - minimapHeight >> 1;

    for (int y = 0; y < TileMap.mapRows; y++)
    {
      for (int x = 0; x < TileMap.mapCols; x++)
      {
        int tileId = TileMap.tileAt(x, y);
        // On a 640-pixel-wide map column 5 starts at 80*320/640 = 40 and is 8 wide; the +1 on the
        // size covers rounding gaps.
        int tileX1 = (x << 4) * 320 / TileMap.mapPixelWidth;
        int tileY1 = (y << 4) * TileMap.minimapHeight / TileMap.mapPixelHeight;
        int tileX2 = 16 * 320 / TileMap.mapPixelWidth;
        int tileY2 = (16) * TileMap.minimapHeight / TileMap.mapPixelHeight;;
        if (tileId > 0)
        {
          g.setColor(0xff0000);
          g.fillRect(tileX1-TileMap.offsetX, tileY1+ TileMap.offsetY, tileX2+1, tileY2+1);
        }
        else
        {
          g.setColor(0x0000ff);
          g.fillRect(tileX1-TileMap.offsetX, tileY1+ TileMap.offsetY, tileX2+1, tileY2+1);
        }
      }
    }

    // The player position carries eight fraction bits, as tileAtPixel also assumes, so the scaled
    // value is shifted right by 8.
    int x = (((GameWorld.player.posX)*320 / TileMap.mapPixelWidth)>>8);
    int y = (((GameWorld.player.posY)*320 / TileMap.mapPixelWidth)>>8);
    int px = ( x - TileMap.offsetX);
    int py = ( y + TileMap.offsetY - 4);
    g.setColor(0x0ff0f0);
    g.fillRect((x - TileMap.offsetX), (y + TileMap.offsetY - 8), 2, 4);
    // drawCircle draws relative to the origin, so the origin moves to the marker and is then
    // restored.
    g.translate(px, py);
    GameUtil.drawCircle(g, GameWorld.animFrame%8, 0xffff00);
    g.translate(-px, -py);
  }

  static void renderView(Graphics g, int viewX, int viewY)
  {
    if (!GameWorld.mapLoaded)
    {
        g.setColor(0);
        g.setClip(0,0,240,320);
        g.fillRect(0,0,240,320);
        return;
    }
    
    int startX = viewX % cacheWidth;
    int startY = viewY % cacheHeight;
    int endX = (viewX + 240) % cacheWidth;
    int endY = (viewY + 320) % cacheHeight;

    // the cache image wraps around, so the view may be split into up to four parts
    if (wrapEnabled)
    {
      // endX > startX means the 240-pixel span does not cross the cache edge. For viewX 300,
      // startX is 44 and endX 28, so 212 pixels come from x 44 and 28 from x 0, placed at screen x
      // 212.
      if (endX > startX)
      {
        if (endY > startY)
          blitRegion(g, startX, startY, 240, 320, 0, 0);
        else
        {
          blitRegion(g, startX, startY, 240, 320 - endY, 0, 0);
          blitRegion(g, startX, 0, 240, endY, 0, 320 - endY);
        }
      }
      else
      {
        if (endY > startY)
        {
          blitRegion(g, startX, startY, 240 - endX, 320, 0, 0);
          blitRegion(g, 0, startY, endX, 320, 240 - endX, 0);
        }
        else
        {
          blitRegion(g, startX, startY, 240 - endX, 320 - endY, 0, 0);
          blitRegion(g, startX, 0, 240 - endX, endY, 0, 320 - endY);
          blitRegion(g, 0, startY, endX, 320 - endY, 240 - endX, 0);
          blitRegion(g, 0, 0, endX, endY, 240 - endX, 320 - endY);
        }
      }
    }
  }
  /**
   * The whole cache image is drawn offset so that cache point (startX, startY) lands at (screenX,
   * screenY); the clip limits it to the piece, and the clip is left set afterwards.
   */
  private static void blitRegion
  (Graphics g, int startX, int startY, int width, int height, int screenX, int screenY)
  {
    g.setClip(screenX, screenY, width, height);
    g.drawImage(cacheImage, screenX - startX, screenY - startY, Graphics.LEFT | Graphics.TOP);
  }
  /**
   * For a stored byte 0x86 (-122) this returns 6 and sets lastTileType to 0x80. Outside the map it
   * returns 15 once a map is loaded and 0 otherwise, and it leaves lastTileType unchanged.
   */
  static int tileAt(int x, int y)
  {
    if (TileMap.isValid(x,y))
    {
      int tileId = tileTypes[y*mapCols+x];
      lastTileType = tileId & 0xF0;
      return (tileId & 0x7F);
    }
    else
      return (tileTypes != null ? 15 : 0);
  }
  public static int tileAtPixel(int x, int y)
  {
    // Pixel coordinates carry eight fraction bits; for example x = 5120 is pixel 20, which is
    // column 1.
    return TileMap.tileAt((x>>8)/16, (y>>8)/16);
  }

  /**
   * r holds left, top, right and bottom in pixels and is changed in place to tiles. Columns run up
   * to but not including r[2], rows through r[3], and indices are not bounds-checked. For example
   * {32,48,80,64} fills columns 2..4 of rows 3..4.
   */
  public static void fillTiles(short[] r, int solidity, boolean action)
  {
    r[0] /= 16;
    r[2] /= 16;
    r[1] /= 16;
    r[3] /= 16;
    int index = r[1]*mapCols+r[0];
    for (int y = r[1]; y <= r[3]; y++)
    {
      int i = index;
      for (int x = r[0]; x < r[2]; x++)
      {
        if (action)
          tileTypes[i] = (byte) solidity;
        else
          tileTypes[i] = 0x00;
        i++;
      }
      index += mapCols;
    }
  }

  /**
   * Returns false without logging when the stored byte already equals value; otherwise it logs the
   * old value and writes the new one.
   */
  static boolean setLayerTileIfChanged(int layerId, int x, int y, int value)
  {
    int index = (y*TileMap.mapCols+x);
    int original = 0;
    if (layerId == LAYER_TYPE)
    {
      original = TileMap.tileTypes[index];
    }
    else
    if (layerId == LAYER_BASE)
    {
      original = TileMap.baseTiles[index];
    }
    else
    if (layerId == LAYER_OVERLAY)
    {
      original = TileMap.overlayTiles[index];
    }
    if (original == value)
      return false;

    // Grows by doubling before a record would overflow; the initial 1000 ints hold 250 records.
    if (changeCount + 4 > changeLog.length)
    {
      int[] grown = new int[changeLog.length * 2];
      System.arraycopy(changeLog, 0, grown, 0, changeCount);
      changeLog = grown;
    }
    TileMap.changeLog[changeCount] = layerId;
    TileMap.changeLog[changeCount+1] = x;
    TileMap.changeLog[changeCount+2] = y;
    TileMap.changeLog[changeCount+3] = original;
    TileMap.changeCount+=4;
    
    if (layerId == LAYER_TYPE)
      TileMap.tileTypes[index] = (byte)value;
    else
    if (layerId == LAYER_BASE)
    {
      TileMap.baseTiles[index] = (byte)value;
    }
    else
    if (layerId == LAYER_OVERLAY)
      TileMap.overlayTiles[index] = (byte)value;
    return true;
  }

}
