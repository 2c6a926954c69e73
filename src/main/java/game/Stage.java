/*
 * Keeps the shortcut item panel as static state: per-item counts, names and a mask of items that
 * cannot be used. openPanel builds the list of usable items held and resets a two-step driver that
 * drawState advances each frame, waiting 40 frames before pushing the shortcut UI state and then
 * updating and rendering the UI. The Stage actor methods themselves do nothing.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Stage extends Actor
{
	private static short[] itemCounts = new short[10];
	private static String[] itemNames = {
		"重生勋章", "双倍经验卡片", "三倍经验卡片", "金币", "命运之刃", "红药水",
		"兰药水", "力量之书"
	};
	private static boolean[] notUsable = new boolean[] {
		true, true, true, true, false, false, false, true
	};

	static Vector list;
	private static String text;
	private static Stage instance;
	private static int timer;
	private static byte state = -1;

	/** Opens the shortcut panel: lists the medicines held (name, count, item) and restarts the driver. */
	public static void openPanel()
	{
		list = new Vector();
		for ( int i = 0; i < itemNames.length; i++ )
		{
			// Only usable items with a positive count are listed, each as {name, count, item
			// index} strings.
			if ( !notUsable[i] && itemCounts[i] > 0 )
			{
				list.addElement(new String[] { itemNames[i], String.valueOf(itemCounts[i]), String.valueOf(i) });
			}
		}
		state = 0;
		timer = 0;
		// Needs setInstance to have been called first; text is cleared unless the instance's
		// stats[1] is -1.
		if ( instance.stats[1] != -1 )
		{
			text = null;
		}
	}

	public static void drawState(Graphics g)
	{
		switch ( state )
		{
		case 0:
			if ( ++timer >= 40 )
			{
				state = 1;
				Ui.pushState(Ui.STATE_SHORTCUT);
			}
			if ( state == 0 )
			{
				return;
			}
			break;
		case 1:
	        Ui.update();
	        if ( state == 1 )
	        {
	        	Ui.render(g);
	        }
	        break;
		}
	}

	final void reset()
	{
	}

	public final void update()
	{
	}

	public final void render(Graphics g)
	{
	}

	public final byte[][] getFrameTable()
	{
		return null;
	}

	public static final void setInstance(Stage target)
	{
		instance = target;
	}

	public static void addCount(int index, int value)
	{
		// Additions to unusable items are ignored; index must be below the eight entries of
		// notUsable even though itemCounts holds ten.
		if ( notUsable[index] )
		{
			return;
		}
		itemCounts[index] += value;
	}
}
