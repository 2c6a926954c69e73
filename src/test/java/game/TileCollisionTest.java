/*
 * Tests the tile collisions that the moves rely on, placing the player at set columns: the wall at
 * column 22, the one-way platform on row 14 above column 9, and the pit at column 31 that kills.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The tile rules the moves rest on: walls, one-way platforms, the deadly pit. */
@RunWith(Phone.class)
public class TileCollisionTest
{
    private GameWorld game;
    private Fighter player;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
        player = GameWorld.player;
    }

    @Test
    public void aWallStopsTheRunner()
    {
        placePlayer(19, FLOOR);
        hold(game, RIGHT, 30);
        // The run stops at x = 22*16-1-6 = 345, 6 pixels left of the last free pixel before the
        // wall, with Actor.blockedFront set.
        assertEquals(22 * 16 - 1 - 6, player.posX >> 8);
        assertTrue(Actor.blockedFront);
    }

    @Test
    public void aOneWayPlatformIsJumpedThroughFromBelowAndStoodOn()
    {
        placePlayer(9, FLOOR);
        hold(game, UP, 4);
        ticks(30);
        assertEquals(0, player.movementMode);
        assertEquals(14 * 16 - 1, player.posY >> 8);
    }

    @Test
    public void fallingIntoThePitKills()
    {
        placePlayer(31, FLOOR);
        ticks(10);
        assertEquals(11, player.movementMode);
        ticks(20);
        assertEquals(GameWorld.STATE_OVER, GameWorld.state);
    }
}
