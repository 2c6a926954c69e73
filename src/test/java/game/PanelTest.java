/*
 * Tests the panel opened by the pound key. The first tap enters STATE_PANEL and paints the
 * minimap. Enough further paints bring up the medicine list, Ui state 103, which reads its keys
 * during paint. Right soft or a second pound returns to play. Stage.addCount stocks the medicines
 * that Stage.list shows as name and count string pairs, rebuilt each time the panel opens.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtil;

/** # opens the minimap, then the shortcut panel of medicines; right soft goes back to play. */
@RunWith(Phone.class)
public class PanelTest
{
    private GameWorld game;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
    }

    /** A tap the panel sees: the panel runs in the paint that follows the tick. */
    private void tapOnPanel(int keyCode)
    {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        // The paint between the two ticks is where the panel reads the tap; a tap sent with tap()
        // alone would be gone before any paint.
        ticks(1);
        screen(game);
        ticks(1);
    }

    private void waitForThePanel()
    {
        // The panel follows the map after a number of paints rather than ticks, and 41 paints are
        // enough.
        for (int i = 0; i < 41; i++)
        {
            screen(game);
        }
    }

    @Test
    public void poundShowsTheMapThenThePanelWithNoMedicines()
    {
        tap(game, KEY_POUND);
        assertEquals(GameWorld.STATE_PANEL, GameWorld.state);
        int[] map = screen(game);
        // On the minimap, (100,180) is red and (100,140) is blue.
        assertEquals(0xFF0000, map[180 * 240 + 100] & 0xFFFFFF);
        assertEquals(0x0000FF, map[140 * 240 + 100] & 0xFFFFFF);
        waitForThePanel();
        assertEquals(103, Ui.currentState);
        assertEquals(0, Stage.list.size());
        tapOnPanel(RIGHT_SOFT);
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
        assertEquals(-1, Ui.currentState);
    }

    @Test
    public void poundAgainClosesTheMap()
    {
        tap(game, KEY_POUND);
        tap(game, KEY_POUND);
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
    }

    @Test
    public void fireUsesTheMedicineListed()
    {
        // Two of item 5 are stocked, and health is lowered to 40 so the item's effect shows.
        Stage.addCount(5, 2);
        GameWorld.player.stats[0] = 40;
        tap(game, KEY_POUND);
        waitForThePanel();
        assertEquals("红药水", ((String[]) Stage.list.elementAt(0))[0]);
        tapOnPanel(FIRE);
        // Health reaches the 100 maximum.
        assertEquals(100, GameWorld.player.stats[0]);
        // Closing and reopening the panel rebuilds the list, which now shows 1 left.
        tap(game, KEY_POUND);
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
        tap(game, KEY_POUND);
        assertEquals("1", ((String[]) Stage.list.elementAt(0))[1]);
    }

    @Test
    public void downMovesTheChoiceToTheNextMedicine()
    {
        Stage.addCount(5, 2);
        Stage.addCount(6, 1);
        tap(game, KEY_POUND);
        waitForThePanel();
        // Down selects item 6, and its single unit is used. After the rebuild only item 5 remains,
        // still with 2.
        tapOnPanel(DOWN);
        tapOnPanel(FIRE);
        tap(game, KEY_POUND);
        tap(game, KEY_POUND);
        assertEquals(1, Stage.list.size());
        assertEquals("2", ((String[]) Stage.list.elementAt(0))[1]);
    }

    @Test
    public void theMinimapsRingAroundThePlayerIsRound()
    {
        // The origin is moved to the image centre, so a radius of 5 should colour (5,10) and
        // (10,5). It should also colour (7,14) and (14,7), which are 3 and 4 from the centre and
        // so also at distance 5, where a square would leave gaps.
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.translate(10, 10);
        GameUtil.drawCircle(g, 5, 0xFFFF00);
        int[] rgb = new int[20 * 20];
        image.getRGB(rgb, 0, 20, 0, 0, 20, 20);
        assertEquals(0xFFFF00, rgb[10 * 20 + 5] & 0xFFFFFF);
        assertEquals(0xFFFF00, rgb[5 * 20 + 10] & 0xFFFFFF);
        assertEquals(0xFFFF00, rgb[14 * 20 + 7] & 0xFFFFFF);
        assertEquals(0xFFFF00, rgb[7 * 20 + 14] & 0xFFFFFF);
    }
}
