/*
 * Checks that standing on the checkpoint column writes one record to the "progress" record store.
 * A later death in the pit then restarts play at that checkpoint. Reaching the exit column returns
 * to the menu.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The checkpoint saves and play resumes there; the exit ends the level. */
@RunWith(Phone.class)
public class CheckpointTest
{
    private GameWorld game;

    @Before
    public void play() throws InterruptedException
    {
        game = newGame();
    }

    @Test
    public void theCheckpointSavesAndTheNextLifeStartsThere() throws Exception
    {
        placePlayer(20, FLOOR);
        assertEquals(1, RecordStore.openRecordStore("progress", false).getNumRecords());
        placePlayer(31, FLOOR);
        // Column 31 lies over the pit, so 80 ticks cover the fall, the death, the game-over wait
        // and the restart.
        ticks(80);
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
        // Positions are fixed point with 8 fraction bits, and column 20's centre is 20*16+8 = 328
        // pixels.
        assertEquals(20 * 16 + 8, GameWorld.player.posX >> 8);
    }

    @Test
    public void theExitEndsTheLevel()
    {
        placePlayer(117, FLOOR);
        assertEquals(GameWorld.STATE_MENU, GameWorld.state);
        assertEquals(Ui.STATE_MENU, Ui.currentState);
    }
}
