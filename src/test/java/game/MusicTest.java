package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** With sound on, the menu plays menu.mid in a loop, and it stops when play starts. */
@RunWith(Phone.class)
public class MusicTest
{
    @Test
    public void theMenuPlaysItsTrackUntilTheGameStarts() throws Exception
    {
        GameWorld game = takeOver();
        // The field is private, so it is read by reflection.
        Field field = MusicPlayer.class.getDeclaredField("currentPlayer");
        field.setAccessible(true);
        Player music = (Player) field.get(null);
        assertTrue(GameWorld.soundEnabled);
        assertEquals(0, MusicPlayer.playState);
        assertEquals(Player.STARTED, music.getState());
        tap(game, FIRE);
        // A stopped Player goes back to PREFETCHED, so this shows the track was stopped, not
        // closed.
        assertEquals(Player.PREFETCHED, music.getState());
    }
}
