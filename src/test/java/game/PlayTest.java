/*
 * Starts a new game and checks that the level is loaded and that the player is not first in the
 * active list. It then walks right for 40 ticks and checks that the camera keeps the player 120
 * pixels from its left edge, half the 240-pixel width, and that the picture has changed.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A new game loads the level and the map scrolls with the camera. */
@RunWith(Phone.class)
public class PlayTest
{
    @Test
    public void newGameLoadsTheLevelAndTheCameraFollowsThePlayer() throws InterruptedException
    {
        GameWorld game = newGame();
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
        assertTrue(GameWorld.mapLoaded);
        assertNotSame(GameWorld.player, GameWorld.actors[GameWorld.firstActive]);
        int[] start = screen(game);
        hold(game, RIGHT, 40);
        assertTrue(GameWorld.player.posX >> 8 > 200);
        assertEquals((GameWorld.player.posX >> 8) - 120, GameWorld.cameraX);
        assertFalse(Arrays.equals(start, screen(game)));
    }
}
