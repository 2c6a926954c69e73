/*
 * Holds one animation set, which readFrom fills from a stream in the exact order of its fields. To
 * draw a frame, the action's sequence entry gives a frame index, that frame's span in cells lists
 * its modules, and each module is drawn from the TileMap object named by its packed reference,
 * using the per-draw choice in activeIds. The second short of each sequence entry packs hit data
 * that isHitFrame and the four nibble getters decode, while advance steps an external [frame,
 * tick] pair using duration bits of the first short. release drops the bulk arrays, after which
 * drawing, hit queries and advance, which read them, can no longer be used.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet
{
    /**
     * Shared buffers returned by selectTable; each call overwrites the last result of the same
     * type, so a returned array is only valid until the next call.
     */
    private static short[] tableBBuffer = new short[4];
    private static short[] tableABuffer = new short[4];

	public static MapObject[] mapObjects;
	public static SpriteSheet[] animations;

	private short count;
	/**
	 * TileMap object ids, one per image used by this sheet; activeIds holds the id actually drawn
	 * for each, either ids[i] or one of altIds[i].
	 */
	private short[] ids;
	private short[] activeIds;
	private short[][] extraIds;
	private short[][] altIds;
	private short refCount;
	private int[] packedRefs;
	private short frameCount;
	private byte[] indexBytes;
	private byte[] frameSizes;
	private short[] frameOffsets;
	private short cellCount;
	private int[] cells;
	public short sequenceCount;
	public byte[] sequenceSpeeds;
	public byte[] sequenceLengths;
	public short[] sequenceOffsets;
	private short entryCount;
	public short[] sequenceEntries;
	private short tableACount;
	private short tableBCount;
	private short[] tableA;
	private short[] tableB;
	private short extraCount;
	public byte[] extraData;
	/**
	 * Allocated zero-filled by readFrom, so default draws keep every base id with colour index 0.
	 */
	private short[] defaultIds;

	private static boolean loaded = false;

	public final void drawFrameWithIds(Graphics graphics, int action, int frame, int screenX, int screenY, boolean flipped, short[] paletteOverride)
	{
		if ( paletteOverride == null )
		{
			paletteOverride = this.defaultIds;
		}
		for ( int i = 0; i < this.count; i++ )
		{
			// Each override short packs the alternate choice in its high byte and the colour index
			// in its low byte: 0x0203 draws altIds[i][1] with colour 3, and a high byte of 0 keeps
			// ids[i].
			int suitId = (paletteOverride[i] >> 8) & 0xFF;
			int colorIdx = paletteOverride[i] & 0xFF;
			this.activeIds[i] = (short) (suitId == 0 ? this.ids[i] : this.altIds[i][suitId - 1]);
			TileMap.objects[this.activeIds[i]].applyPalette(TileMap.objects[this.ids[i]], colorIdx);
		}
		this.drawModules(graphics, action, frame, screenX, screenY, flipped);
	}

	public final void drawFrame(Graphics graphics, int action, int frame, int screenX, int screenY, boolean flipped)
	{
		this.drawFrameWithIds(graphics, action, frame, screenX, screenY, flipped, this.defaultIds);
	}

	public final void drawModules(Graphics graphics, int action, int frame, int screenX, int screenY, boolean flipped)
	{
		// The entries for an action start at sequenceOffsets[action] in pairs; frame << 1 picks
		// the frame's first short, whose low 10 bits index the frame data.
		int si = this.sequenceEntries[this.sequenceOffsets[action] + (frame << 1)] & 0x3FF;
		for ( int i = 0; i < this.frameSizes[si]; i++ )
		{
			int moduleIdx = this.frameOffsets[si] + i;
			// A cell packs the module id in bits 18-27, the X offset in bits 9-17, the Y offset in
			// bits 0-8 and the transform in bits 28-30.
			int moduleId = (this.cells[moduleIdx] >> 18) & 0x3FF;
			int offX = (this.cells[moduleIdx] >> 9) & 0x1FF;
			int offY = this.cells[moduleIdx] & 0x1FF;
			int transf = (this.cells[moduleIdx] >> 28) & 0x07;
			// sign-extend the 9-bit offsets
			if ( (offX & 0x100) != 0 )
			{
				// Sign-extends the 9-bit offset: 0x1FE becomes -2.
				offX |= 0xFFFFFE00;
			}
			if ( (offY & 0x100) != 0 )
			{
				offY |= 0xFFFFFE00;
			}
			// A packed reference holds the TileMap object id in the high 16 bits and the region in
			// the low 16; the loop finds that id's position in ids so the chosen activeIds entry
			// is drawn instead.
			int mlgId = (this.packedRefs[moduleId] >> 16) & 0xFFFF;
			int regionId = this.packedRefs[moduleId] & 0xFFFF;
			MapObject mlg;
			int j = 0;
			while ( j < this.count )
			{
				if ( this.ids[j] == mlgId )
				{
					break;
				}
				j++;
			}
			if ( (mlg = TileMap.objects[this.activeIds[j]]) == null )
			{
				System.out.println(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = " + mlgId + ", moudleID = " + moduleId);
				continue;
			}
			// Flipping swaps transform codes in pairs and mirrors the offset as -offX minus the
			// drawn width; codes 6 and 7 use the module height as that width. With offX 5 and
			// width 16 the new offset is -21.
			if ( flipped )
			{
				if ( transf == 0 )
				{
					transf = 4;
				}
				else if ( transf == 4 )
				{
					transf = 0;
				}
				else if ( transf == 2 )
				{
					transf = 5;
				}
				else if ( transf == 5 )
				{
					transf = 2;
				}
				else if ( transf == 1 )
				{
					transf = 6;
				}
				else if ( transf == 3 )
				{
					transf = 7;
				}
				if ( transf == 6 || transf == 7 )
				{
					offX = -offX - mlg.getModuleHeight(regionId);
				}
				else
				{
					offX = -offX - mlg.getModuleWidth(regionId);
				}
			}
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			mlg.drawModule(graphics, regionId, screenX + offX, screenY + offY, 20, transf);
		}
	}

	public final short[] selectTable(byte tableType, int action, int frame)
	{
		// indexBytes holds two bytes per frame, the first for tableA and the second for tableB;
		// each table entry is four shorts, so byte 3 starts at offset 12. Any other tableType
		// returns null.
		int si = this.sequenceEntries[this.sequenceOffsets[action] + (frame << 1)] & 0x3FF;
		int ti;
		switch ( tableType )
		{
		case 1:
	        ti = (this.indexBytes[si << 1] & 0xFF) << 2;
	        System.arraycopy(this.tableA, ti, tableABuffer, 0, 4);
			return tableABuffer;
		case 2:
        	ti = (this.indexBytes[(si << 1) + 1] & 0xFF) << 2;
        	System.arraycopy(this.tableB, ti, tableBBuffer, 0, 4);
			return tableBBuffer;
		}
		return null;
	}

	public final boolean isHitFrame(int action, int frame)
	{
		// A negative second short (bit 15 set) is not a hit frame, even though the getters below
		// still decode its nibbles.
		if ( this.sequenceEntries[this.sequenceOffsets[action] + ((frame << 1) + 1)] > 0 )
		{
			return true;
		}
		return false;
	}

	public final int getDamage(int action, int frame)
	{
		// The second short holds four nibbles: damage in bits 0-3, hit action in 4-7, knockback in
		// 8-11 and hit stop in 12-15; 0x3215 gives damage 5, hit action 1, knockback 2, hit stop
		// 3.
		return this.sequenceEntries[this.sequenceOffsets[action] + ((frame << 1) + 1)] & 0xF;
	}

	public final int getHitAction(int action, int frame)
	{
		return (this.sequenceEntries[this.sequenceOffsets[action] + ((frame << 1) + 1)] & 0xF0) >> 4;
	}

	public final int getKnockback(int action, int frame)
	{
		return (this.sequenceEntries[this.sequenceOffsets[action] + ((frame << 1) + 1)] & 0xF00) >> 8;
	}

	public final int getHitStop(int action, int frame)
	{
		return (this.sequenceEntries[this.sequenceOffsets[action] + ((frame << 1) + 1)] & 0xF000) >> 12;
	}

	public final void advance(short action, short[] animState)
	{
		// animState[1] counts ticks and animState[0] is the frame; a duration of 3 in bits 10-14
		// keeps the frame for three calls before moving on, a duration of 0 moves on every call,
		// and the frame wraps to 0 after sequenceLengths[action].
		animState[1]++;
		if ( animState[1] < ((this.sequenceEntries[this.sequenceOffsets[action] + (animState[0] << 1)] >> 10) & 0x1F) )
		{
			return;
		}
		animState[1] = 0;
		animState[0]++;
		if ( animState[0] < this.sequenceLengths[action] )
		{
			return;
		}
		animState[0] = 0;
	}

	public static SpriteSheet readFrom(DataInputStream stream) throws IOException
	{
		// Reads must match the data layout exactly: alternate counts are single bytes while other
		// counts are shorts, offset tables have one more entry than their count, sequence entries
		// are pairs, table entries are four shorts, and extra records are five bytes each.
		SpriteSheet sp = new SpriteSheet();
		sp.count = stream.readShort();
		sp.ids = new short[sp.count];
		sp.activeIds = new short[sp.count];
		sp.extraIds = new short[sp.count][];
		sp.altIds = new short[sp.count][];
		for ( int i = 0; i < sp.count; i++ )
		{
			sp.ids[i] = stream.readShort();
			sp.activeIds[i] = sp.ids[i];
		}
		for ( int row = 0; row < sp.count; row++ )
		{
			short extra = stream.readShort();
			sp.extraIds[row] = new short[extra];
			for ( int j = 0; j < extra; j++ )
			{
				sp.extraIds[row][j] = stream.readShort();
			}
		}
		for ( int row = 0; row < sp.count; row++ )
		{
			byte alts = stream.readByte();
			sp.altIds[row] = new short[alts];
			for ( int j = 0; j < alts; j++ )
			{
				sp.altIds[row][j] = stream.readShort();
			}
		}
		sp.refCount = stream.readShort();
		sp.packedRefs = new int[sp.refCount];
		for ( int i = 0; i < sp.refCount; i++ )
		{
			sp.packedRefs[i] = stream.readInt();
		}
		sp.frameCount = stream.readShort();
		sp.indexBytes = new byte[sp.frameCount << 1];
		stream.readFully(sp.indexBytes);
		sp.frameSizes = new byte[sp.frameCount];
		stream.readFully(sp.frameSizes);
		sp.frameOffsets = new short[sp.frameCount + 1];
		for ( int i = 0; i < sp.frameOffsets.length; i++ )
		{
			sp.frameOffsets[i] = stream.readShort();
		}
		sp.cellCount = stream.readShort();
		sp.cells = new int[sp.cellCount];
		for ( int i = 0; i < sp.cellCount; i++ )
		{
			sp.cells[i] = stream.readInt();
		}
		sp.sequenceCount = stream.readShort();
		sp.sequenceSpeeds = new byte[sp.sequenceCount];
		stream.readFully(sp.sequenceSpeeds);
		sp.sequenceLengths = new byte[sp.sequenceCount];
		stream.readFully(sp.sequenceLengths);
		sp.sequenceOffsets = new short[sp.sequenceCount + 1];
		for ( int i = 0; i < sp.sequenceOffsets.length; i++ )
		{
			sp.sequenceOffsets[i] = stream.readShort();
		}
		sp.entryCount = stream.readShort();
		sp.sequenceEntries = new short[sp.entryCount << 1];
		for ( int i = 0; i < sp.sequenceEntries.length; i++ )
		{
			sp.sequenceEntries[i] = stream.readShort();
		}
		sp.tableACount = stream.readShort();
		sp.tableBCount = stream.readShort();
		sp.tableA = new short[sp.tableACount << 2];
		sp.tableB = new short[sp.tableBCount << 2];
		for ( int i = 0; i < sp.tableA.length; i++ )
		{
			sp.tableA[i] = stream.readShort();
		}
		for ( int i = 0; i < sp.tableB.length; i++ )
		{
			sp.tableB[i] = stream.readShort();
		}
		sp.extraCount = stream.readShort();
		sp.extraData = new byte[sp.extraCount * 5];
		stream.readFully(sp.extraData);
		// A new sheet never has defaultIds, so this always allocates it.
		if ( sp.defaultIds == null )
		{
			sp.defaultIds = new short[sp.count];
		}
		return sp;
	}

	public final void markBits(long[] bits)
	{
		for ( int i = 0; i < this.ids.length; i++ )
		{
			// Sets one bit per id in 64-bit words, base and alternate alike: id 70 sets bit 6 of
			// word 1; ids must be non-negative and bits long enough.
			bits[this.ids[i] / 64] |= 1L << (this.ids[i] % 64);
			for ( int j = 0; j < this.altIds[i].length; j++ )
			{
				bits[this.altIds[i][j] / 64] |= 1L << (this.altIds[i][j] % 64);
			}
		}
	}

	public final void release()
	{
		// ids, activeIds, altIds, defaultIds, frameOffsets and sequenceOffsets are kept, so
		// markBits still works after release.
		this.packedRefs = null;
		this.indexBytes = null;
		this.frameSizes = null;
		this.cells = null;
		this.sequenceSpeeds = null;
		this.sequenceLengths = null;
		this.sequenceEntries = null;
		this.tableA = null;
		this.tableB = null;
		this.extraData = null;
	}
}
