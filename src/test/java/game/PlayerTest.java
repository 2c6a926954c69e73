/*
 * Tests the player's movement modes from key input over the level's tiles. Each test places the
 * player at known columns and rows with placePlayer, then reads movementMode, direction and
 * position after set numbers of ticks. The modes named by the tests are 0 standing, 1 walk, 2 run,
 * 4 crouch, 5 wall jump, 8 attack, 13 hanging, 28 ladder, 48 for key 1 and 49 teetering.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The player's moves, from the keys and the tiles. */
@RunWith(Phone.class)
public class PlayerTest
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
    public void walksThenRunsStopsAndTurns()
    {
        // Held right walks at first and becomes a run within about ten ticks; once released, the
        // player stops still facing right.
        game.keyPressed(RIGHT);
        ticks(2);
        assertEquals(1, player.movementMode);
        ticks(10);
        assertEquals(2, player.movementMode);
        game.keyReleased(RIGHT);
        ticks(10);
        assertEquals(0, player.movementMode);
        assertEquals(1, player.getDirection());
        // One tick of left is enough to turn, and six more ticks let the turn finish.
        hold(game, LEFT, 1);
        ticks(6);
        assertEquals(-1, player.getDirection());
    }

    @Test
    public void jumpsHigherWhileUpIsHeldAndLands()
    {
        // A tap gives a low jump; for the second jump up stays held throughout, so its peak must
        // be higher, which is a smaller y.
        game.keyPressed(UP);
        game.keyReleased(UP);
        int low = highestPoint();
        game.keyPressed(UP);
        int high = highestPoint();
        game.keyReleased(UP);
        assertTrue(high < low);
        // Feet rest on the floor's top pixel row, 17*16-1 = 271.
        assertEquals(FLOOR * 16 - 1, player.posY >> 8);
    }

    /** The top of a jump, in pixels, once the player stands again. */
    private int highestPoint()
    {
        int top = player.posY;
        // The first two ticks always run, since mode 0 before take-off would otherwise end the
        // loop at once; 40 ticks bound the jump.
        for (int i = 0; i < 40 && (i < 2 || player.movementMode != 0); i++)
        {
            ticks(1);
            top = Math.min(top, player.posY);
        }
        assertEquals(0, player.movementMode);
        return top >> 8;
    }

    @Test
    public void crouchesAndDropsThroughAPlatformWithThree()
    {
        // Row 14 holds the one-way platform above the floor, with feet at 14*16-1 = 223.
        placePlayer(9, 14);
        assertEquals(14 * 16 - 1, player.posY >> 8);
        game.keyPressed(DOWN);
        ticks(2);
        assertEquals(4, player.movementMode);
        // Key 3 while crouching drops the player through onto the floor.
        tap(game, KEY_3);
        game.keyReleased(DOWN);
        ticks(20);
        assertEquals(FLOOR * 16 - 1, player.posY >> 8);
    }

    /** Walks into the block's left side and holds up until the player hangs on its ledge. */
    private void hangOnTheBlock()
    {
        // Column 21 is just left of the block that starts at column 22, whose top is row 12.
        placePlayer(21, FLOOR);
        hold(game, RIGHT, 4);
        hold(game, UP, 14);
        assertEquals(13, player.movementMode);
        ticks(1);
    }

    @Test
    public void hangsOnALedgeAndClimbsOntoIt()
    {
        hangOnTheBlock();
        // Up climbs on, leaving the player standing at y = 12*16-1 = 191, at or past the block's
        // left edge x = 352.
        tap(game, UP);
        ticks(6);
        assertEquals(0, player.movementMode);
        assertEquals(12 * 16 - 1, player.posY >> 8);
        assertTrue(player.posX >> 8 >= 22 * 16);
    }

    @Test
    public void letsGoOfALedgeAndWalksAway()
    {
        hangOnTheBlock();
        // Down lets go, the player falls to the floor, and walking works again.
        tap(game, DOWN);
        ticks(20);
        assertEquals(FLOOR * 16 - 1, player.posY >> 8);
        int x = player.posX;
        hold(game, LEFT, 10);
        assertTrue(player.posX < x);
    }

    @Test
    public void climbsTheLadderOntoThePlatformAbove()
    {
        // At column 13 held up reaches ladder mode 28, and the climb ends standing on row 9, y =
        // 143.
        placePlayer(13, FLOOR);
        game.keyPressed(UP);
        ticks(14);
        assertEquals(28, player.movementMode);
        ticks(6);
        game.keyReleased(UP);
        ticks(4);
        assertEquals(0, player.movementMode);
        assertEquals(9 * 16 - 1, player.posY >> 8);
    }

    @Test
    public void jumpsOffAWall()
    {
        // Column 1 is against the left wall; holding left and pressing up twice kicks off it, so
        // velocityX turns positive.
        placePlayer(1, FLOOR);
        hold(game, LEFT, 8);
        game.keyPressed(LEFT);
        hold(game, UP, 12);
        ticks(2);
        hold(game, UP, 6);
        game.keyReleased(LEFT);
        assertEquals(5, player.movementMode);
        assertTrue(player.velocityX > 0);
    }

    @Test
    public void teetersAtTheEdgeOfThePit()
    {
        // Walking right from column 27 stops at x = 30*16 = 480, the pit's edge, in mode 49.
        placePlayer(27, FLOOR);
        hold(game, RIGHT, 14);
        assertEquals(49, player.movementMode);
        assertEquals(30 * 16, player.posX >> 8);
    }

    @Test
    public void attacksInTheAirThenLands()
    {
        // Fire three ticks into a jump gives the air attack, mode 8, after which the player lands
        // on the floor.
        game.keyPressed(UP);
        ticks(3);
        tap(game, FIRE);
        game.keyReleased(UP);
        assertEquals(8, player.movementMode);
        ticks(30);
        assertEquals(0, player.movementMode);
        assertEquals(FLOOR * 16 - 1, player.posY >> 8);
    }

    @Test
    public void keyOneAndFireStartTheirMoves()
    {
        // Key 1 starts mode 48; fire then starts the attack, mode 8 with action 6, which is over
        // within 6 ticks.
        tap(game, KEY_1);
        assertEquals(48, player.movementMode);
        ticks(8);
        tap(game, FIRE);
        assertEquals(8, player.movementMode);
        assertEquals(6, player.actionId);
        ticks(6);
        assertEquals(0, player.movementMode);
    }
}
