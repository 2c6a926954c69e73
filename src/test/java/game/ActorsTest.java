/*
 * JUnit tests run under the Phone runner and use its static helpers. Before each test a new game
 * is made and the player's first stat is set to 1000. Each test places the player, finds an actor
 * by class index, and drives the game with taps, holds and ticks. It then asserts on movement
 * mode, action, position, or the Java class that createFor chose for the actor.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ChaseAI;
import unnamed.IdleState;
import unnamed.PlayerController;
import unnamed.PursueAI;
import unnamed.WanderState;
import unnamed.WaveController;

/** Every actor class acts, each created by the program for its class type. */
@RunWith(Phone.class)
public class ActorsTest
{
    /**
     * Class indexes, compared with Actor.classId and passed to active and tickUntilActive.
     */
    private static final int ENEMY = 1, BOSS = 2, PURSUER = 3, SOLDIER = 4, WAVE = 5, BARREL = 6, LOCK = 8, DOOR = 10, LEVER = 16,
            ROCK = 20, GATE = 22, FLYER = 60, BOSS_SHOT = 84;
    private GameWorld game;
    private Fighter player;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
        player = GameWorld.player;
        // A large stat so that damage taken during a test does not end the game.
        player.stats[0] = 1000;
    }

    /** Ticks until the actor is in the movement mode, at most n ticks. */
    private static boolean reachesMode(Actor actor, int mode, int n)
    {
        // The mode is checked before each tick, so an actor already in it returns true at once.
        for (int i = 0; i < n && actor.movementMode != mode; i++)
        {
            ticks(1);
        }
        return actor.movementMode == mode;
    }

    @Test
    public void theSpringLaunchesThePlayerWhoLandsOnIt()
    {
        placePlayer(35, 15);
        assertTrue(reachesMode(player, 5, 10));
        // velocityY is in 8-bit fixed point, so this asks for more than 12 pixels upward.
        assertTrue(player.velocityY < -12 << 8);
    }

    @Test
    public void theLeverSwitchesTheGate()
    {
        placePlayer(59, FLOOR);
        tap(game, FIRE);
        ticks(2);
        // After the tap, lever and gate both show action 2.
        assertEquals(2, active(LEVER).actionId);
        assertEquals(2, active(GATE).actionId);
    }

    @Test
    public void theDoorTakesThePlayerToItsLinkedDoor()
    {
        placePlayer(50, FLOOR);
        takeTheDoorToColumn56();
    }

    /** Up at the door: the player goes in (mode 45) and comes out at the door of column 56. */
    private void takeTheDoorToColumn56()
    {
        tap(game, UP);
        assertEquals(45, player.movementMode);
        assertTrue(reachesMode(player, 0, 40));
        // 56 * 16 + 8 is 904, the middle of column 56 in 16-pixel columns; shifting by 8 drops the
        // fraction.
        assertEquals(56 * 16 + 8, player.posX >> 8);
    }

    @Test
    public void theDoorLoadsItsLinkedDoorWhenThatIsNotActive()
    {
        placePlayer(50, FLOOR);
        // Deactivates the door at x 904, so the entered door has to bring its partner back.
        for (int k = GameWorld.firstActive; k >= 0; k = GameWorld.nextActive[k])
        {
            if (GameWorld.actors[k].classId == DOOR && GameWorld.actors[k].posX >> 8 == 56 * 16 + 8)
            {
                GameWorld.actors[k].deactivate(false);
                break;
            }
        }
        takeTheDoorToColumn56();
    }

    @Test
    public void theEnemyPatrolsTheLeftHalfOfItsRange()
    {
        placePlayer(37, FLOOR);
        Actor enemy = active(ENEMY);
        // Turns the enemy left before starting its patrol.
        if (enemy.getDirection() == 1)
        {
            enemy.flipFacing();
        }
        enemy.setMovementMode(6);
        enemy.startAction(3);
        int x = enemy.posX;
        ticks(4);
        assertEquals(-1, enemy.getDirection());
        assertTrue(enemy.posX < x);
    }

    @Test
    public void theCameraLockHoldsTheViewUntilItsBossIsDead()
    {
        placePlayer(100, FLOOR);
        Actor boss = tickUntilActive(BOSS, 5);
        assertTrue(boss instanceof unnamed.BossController);
        hold(game, RIGHT, 80);
        // 1807 minus 1567 is 240, so the player is held at the right edge of a view that does not
        // scroll.
        assertEquals(1807, player.posX >> 8);
        assertEquals(1567, GameWorld.cameraX);
        // Zeroing the boss's first stat kills it; within 30 ticks the lock must be gone.
        boss.stats[0] = 0;
        ticks(30);
        assertNull(active(LOCK));
        hold(game, RIGHT, 30);
        // Both the player and the view move on once the lock is gone.
        assertTrue(player.posX >> 8 > 1807);
        assertTrue(GameWorld.cameraX > 1567);
    }

    @Test
    public void theBossShootsFallingShots()
    {
        placePlayer(112, FLOOR);
        Actor shot = tickUntilActive(BOSS_SHOT, 100);
        assertTrue(shot instanceof WanderState);
        int y = shot.posY;
        ticks(4);
        assertTrue(shot.posY > y);
    }

    @Test
    public void theFlyerComesCloseAndShoots()
    {
        placePlayer(72, FLOOR);
        // With the soldier and pursuer gone, the test waits up to 300 ticks for a shot.
        active(SOLDIER).deactivate(false);
        active(PURSUER).deactivate(false);
        Actor flyer = active(FLYER);
        assertTrue(flyer instanceof ChaseAI);
        assertNotNull(nextShot(new Vector(), 300));
    }

    /** The flyer's next shot: a class-60 actor in action 5 that is not in the list; ticks until there is one, at most n ticks. */
    private static Actor nextShot(Vector shots, int n)
    {
        for (int i = 0; i < n; i++)
        {
            ticks(1);
            for (int k = GameWorld.firstActive; k >= 0; k = GameWorld.nextActive[k])
            {
                Actor a = GameWorld.actors[k];
                // A shot has the flyer's class, action 5 and mode 5, and is not yet in the list.
                if (a.classId == FLYER && a.actionId == 5 && a.movementMode == 5 && !shots.contains(a))
                {
                    shots.addElement(a);
                    return a;
                }
            }
        }
        return null;
    }

    @Test
    public void eachShotOfTheFlyerKeepsItsOwnCourse()
    {
        placePlayer(72, FLOOR);
        Actor flyer = active(FLYER);
        Vector shots = new Vector();
        flyer.setMovementMode(4);
        flyer.startAction(4);
        Actor first = nextShot(shots, 20);
        int x = first.posX;
        ticks(1);
        assertTrue(first.posX < x);
        // Places the flyer 40 pixels left of the player for a second shot while the first is in
        // flight; the first must keep moving left.
        flyer.posX = player.posX - (40 << 8);
        flyer.setMovementMode(4);
        flyer.startAction(4);
        assertNotNull(nextShot(shots, 20));
        x = first.posX;
        ticks(1);
        assertTrue(first.posX < x);
    }

    @Test
    public void theFlyerShootsStraightAheadFromThePlayersCentre()
    {
        placePlayer(72, FLOOR);
        Actor flyer = active(FLYER);
        flyer.setMovementMode(4);
        flyer.startAction(4);
        Vector shots = new Vector();
        Actor shot = null;
        for (int i = 0; i < 20 && shot == null; i++)
        {
            // Before each tick the flyer is re-centred on the player's bounds, 8 pixels low, until
            // a shot appears.
            player.fillBounds(1, Actor.rectB);
            flyer.posX = (Actor.rectB[0] + Actor.rectB[2]) / 2 << 8;
            flyer.posY = (Actor.rectB[1] + Actor.rectB[3]) / 2 + 8 << 8;
            shot = nextShot(shots, 1);
        }
        int x = shot.posX;
        ticks(1);
        assertTrue(shot.posX != x);
    }

    @Test
    public void theHarmfulZoneHurtsWhoStandsInIt()
    {
        placePlayer(45, FLOOR);
        // Within 5 ticks in the zone, the player is in mode 10 and has lost health.
        assertTrue(reachesMode(player, 10, 5));
        assertTrue(player.stats[0] < 1000);
    }

    @Test
    public void theBarrelFliesOffWhenHit()
    {
        placePlayer(26, FLOOR);
        Actor barrel = active(BARREL);
        assertTrue(barrel instanceof IdleState);
        tap(game, FIRE);
        assertTrue(reachesMode(barrel, 1, 5));
        int x = barrel.posX;
        ticks(2);
        assertTrue(barrel.posX > x);
    }

    @Test
    public void theRockFallsWhenThePlayerComesNear()
    {
        placePlayer(47, FLOOR);
        // The rock must be in action 1 and lower after 4 ticks.
        Actor rock = active(ROCK);
        int y = rock.posY;
        ticks(4);
        assertEquals(1, rock.actionId);
        assertTrue(rock.posY > y);
    }

    @Test
    public void theWaveRisesAndHurts()
    {
        placePlayer(64, FLOOR);
        Actor wave = active(WAVE);
        assertTrue(wave instanceof WaveController);
        // The wave reaches mode 2 within 40 ticks; then the player must reach mode 10 within 20.
        assertTrue(reachesMode(wave, 2, 40));
        assertTrue(reachesMode(player, 10, 20));
    }

    @Test
    public void thePursuerLeapsAtThePlayer()
    {
        placePlayer(66, FLOOR);
        Actor pursuer = active(PURSUER);
        assertTrue(pursuer instanceof PursueAI);
        assertTrue(reachesMode(pursuer, 4, 100));
    }

    @Test
    public void thePursuerRisesToAPlayerWhoJumpsAboveIt()
    {
        placePlayer(66, FLOOR);
        Actor pursuer = active(PURSUER);
        // The pursuer is placed 60 pixels right at the player's height; holding UP for 10 ticks
        // must lower its posY.
        pursuer.posX = player.posX + (60 << 8);
        pursuer.posY = player.posY;
        pursuer.setMovementMode(1);
        pursuer.startAction(1);
        int y = pursuer.posY;
        hold(game, UP, 10);
        assertTrue(pursuer.posY < y);
    }

    @Test
    public void theSoldierPatrolsThenAttacks()
    {
        placePlayer(68, FLOOR);
        Actor soldier = active(SOLDIER);
        assertTrue(soldier instanceof PlayerController);
        assertTrue(reachesMode(soldier, 2, 100));
    }
}
