/*
 * Tests pickups that the player reaches by walking right. Money near the start shows a popup named
 * 金钱 with value 50, which disappears together with the item. Health near column 17 shows a popup
 * of 30 but stops at the maximum.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Money and health show their popup; health stops at the maximum. */
@RunWith(Phone.class)
public class PickupTest
{
    private static final int MONEY = 17, HEALTH = 18;
    private GameWorld game;
    private Fighter player;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
        player = GameWorld.player;
    }

    @Test
    public void moneyShowsItsPopupAndIsGone()
    {
        hold(game, RIGHT, 10);
        assertTrue(GameWorld.popupVisible);
        assertEquals("金钱", GameWorld.itemDescrip);
        assertEquals(50, GameWorld.popupValue);
        ticks(30);
        assertNull(active(MONEY));
        assertFalse(GameWorld.popupVisible);
    }

    @Test
    public void healthHealsButNotPastTheMaximum()
    {
        placePlayer(17, FLOOR);
        // From 90, a pickup worth 30 would give 120, but health is capped at 100.
        player.stats[0] = 90;
        hold(game, RIGHT, 12);
        assertEquals("生命", GameWorld.itemDescrip);
        assertEquals(30, GameWorld.popupValue);
        assertEquals(100, player.stats[0]);
        assertNull(active(HEALTH));
    }
}
