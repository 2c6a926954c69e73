/*
 * Tests the scripted scene started by standing at column 79. Within 10 ticks the state is
 * STATE_SCRIPT, the HUD is hidden and the camera has moved over 200 pixels ahead. Actor 23 then
 * walks while the player stays put. After 100 ticks the actor is gone and play, HUD and camera
 * return.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The scripted scene moves its actors key by key, takes the view and the HUD, and gives them back. */
@RunWith(Phone.class)
public class SceneTest
{
    private static final int ACTOR = 23;

    @Test
    public void theSceneRunsItsKeysThenGivesPlayBack() throws InterruptedException
    {
        newGame();
        Fighter player = placePlayer(79, FLOOR);
        int camera = GameWorld.cameraX;
        ticks(10);
        assertEquals(GameWorld.STATE_SCRIPT, GameWorld.state);
        assertFalse(GameWorld.hudVisible);
        assertTrue(GameWorld.cameraX > camera + 200);
        Actor walker = active(ACTOR);
        int x = walker.posX;
        ticks(30);
        assertTrue(walker.posX > x);
        assertEquals(79 * 16 + 8, player.posX >> 8);
        ticks(60);
        assertNull(active(ACTOR));
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
        assertTrue(GameWorld.hudVisible);
        assertEquals(-1, GameWorld.scriptId);
        // The camera may still be settling, so a 2-pixel tolerance is allowed around the player's
        // x minus 120.
        assertEquals((player.posX >> 8) - 120, GameWorld.cameraX, 2);
    }
}
