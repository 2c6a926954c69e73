/*
 * Tests the countdown zone at column 76. The actors of classes 3, 4 and 60 are deactivated, so the
 * timer alone ends the life. It starts at 5 seconds and counts down, and at zero the player's slot
 * turns negative and the state becomes STATE_OVER. Standing at column 98 turns the countdown off.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A countdown zone starts the seconds; at zero the player is removed. */
@RunWith(Phone.class)
public class CountdownTest
{
    private GameWorld game;
    private Fighter player;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
        player = placePlayer(76, FLOOR);
        for (int enemy = 3; enemy <= 4; enemy++)
        {
            active(enemy).deactivate(false);
        }
        active(60).deactivate(false);
    }

    @Test
    public void atZeroThePlayerIsRemovedAndTheLifeEnds()
    {
        assertTrue(GameWorld.countdownActive);
        assertEquals(5, GameWorld.countdownSeconds);
        // After 250 ticks the count has dropped by 3, and the following 255 ticks take it past
        // zero.
        ticks(250);
        assertEquals(2, GameWorld.countdownSeconds);
        ticks(255);
        assertTrue(player.slot < 0);
        assertEquals(GameWorld.STATE_OVER, GameWorld.state);
    }

    @Test
    public void theNextZoneStopsIt()
    {
        placePlayer(98, FLOOR);
        assertFalse(GameWorld.countdownActive);
    }
}
