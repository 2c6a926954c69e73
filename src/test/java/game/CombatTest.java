/*
 * Tests fights around the enemy near column 38. The player's attacks spawn sparks and raise
 * counters[3] to 1, after which the enemy leaves the active list. Fire from behind a soldier puts
 * the player in movement mode 9. The enemy's hits take health and push the player left. A death
 * leads to the game-over state and then a new Fighter at the level start.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The player's attack and the enemies' attacks, and the end of a life. */
@RunWith(Phone.class)
public class CombatTest
{
    /**
     * Class ids looked up with active().
     */
    private static final int ENEMY = 1, SPARK = 15;
    private GameWorld game;
    private Fighter player;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
        player = placePlayer(38, FLOOR);
        // High health keeps the player alive through the enemy's attacks; the last test lowers it
        // again.
        player.stats[0] = 1000;
    }

    @Test
    public void theAttackHurtsThenKillsTheEnemy()
    {
        Actor enemy = active(ENEMY);
        boolean spark = false;
        // Bounded at 400 ticks, so a missing hit fails the asserts instead of hanging the test.
        for (int i = 0; i < 400 && GameWorld.counters[3] == 0; i++)
        {
            // An attack starts only from movement mode 0, so fire is pressed only then, with the
            // facing refreshed as the enemy moves.
            if (player.movementMode == 0)
            {
                player.faceToward(enemy);
                tap(game, FIRE);
            }
            ticks(1);
            // A spark may live for only a few ticks, so its presence is recorded on every tick
            // rather than checked at the end.
            spark |= active(SPARK) != null;
        }
        assertTrue(spark);
        assertEquals(1, GameWorld.counters[3]);
        // 20 more ticks give the beaten enemy time to leave the active list.
        ticks(20);
        assertNull(active(ENEMY));
    }

    @Test
    public void fireBehindATargetEngagesIt()
    {
        placePlayer(66, FLOOR);
        Actor soldier = active(4);
        for (int i = 0; i < 200 && player.movementMode != 9; i++)
        {
            // Each tick the player is moved 10 pixels (10 << 8 in fixed point) onto the side
            // opposite the soldier's direction, so the soldier's own turns cannot bring him in
            // front.
            player.posX = soldier.posX - soldier.getDirection() * (10 << 8);
            player.posY = soldier.posY;
            player.faceToward(soldier);
            if (player.movementMode == 0)
            {
                tap(game, FIRE);
            }
            ticks(1);
        }
        assertEquals(9, player.movementMode);
    }

    @Test
    public void theEnemyHurtsAndKnocksBackThePlayer()
    {
        int x = player.posX;
        // The enemy comes on its own, and the loop waits up to 100 ticks for mode 10, the hurt
        // state.
        for (int i = 0; i < 100 && player.movementMode != 10; i++)
        {
            ticks(1);
        }
        assertEquals(10, player.movementMode);
        assertTrue(player.stats[0] < 1000);
        // After 3 more ticks the knockback has moved the player to a lower x.
        ticks(3);
        assertTrue(player.posX < x);
    }

    @Test
    public void theEnemysBackwardStrikeWrapsToItsLastFrame()
    {
        Actor enemy = active(ENEMY);
        boolean backward = false;
        for (int i = 0; i < 200 && !(backward && enemy.actionId == 5); i++)
        {
            ticks(1);
            backward |= enemy.actionId == 6 && enemy.hasFlag(0x48000000);
            // On every tick, including while action 6 runs with flags 0x48000000, the frame index
            // must stay below the length of the current action's sequence.
            assertTrue(enemy.frameIndex < SpriteSheet.animations[enemy.animationId].sequenceLengths[enemy.actionId]);
        }
        assertEquals(5, enemy.actionId);
    }

    @Test
    public void atNoHealthThePlayerDiesAndTheLevelStartsAgain()
    {
        // With one health point, the first enemy hit is fatal.
        player.stats[0] = 1;
        for (int i = 0; i < 200 && GameWorld.state != GameWorld.STATE_OVER; i++)
        {
            ticks(1);
        }
        assertEquals(11, player.movementMode);
        assertEquals(GameWorld.STATE_OVER, GameWorld.state);
        // 41 ticks are enough for the game-over state to end and the level to restart with a new
        // Fighter at column 3, x = 3*16+8 = 56.
        ticks(41);
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
        assertNotSame(player, GameWorld.player);
        assertEquals(3 * 16 + 8, GameWorld.player.posX >> 8);
    }
}
