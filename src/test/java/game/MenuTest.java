/*
 * Drives the main menu with taps after takeOver has stopped the game's own loop. Fire on the start
 * entry begins play. Two rights reach help and two lefts reach about, while one left reaches exit,
 * which first asks to confirm. Right soft backs out of each of these screens.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start, the main menu, help, about and exit. */
@RunWith(Phone.class)
public class MenuTest
{
    private GameWorld game;

    @Before
    public void start() throws InterruptedException
    {
        game = takeOver();
    }

    @Test
    public void startShowsTheLoadingProgressThenTheMenu()
    {
        assertEquals(100, GameWorld.getLoadProgress());
        assertEquals(Ui.STATE_MENU, Ui.currentState);
        // The pixel at (10,10) is read at index row*240+column, with the alpha byte masked off.
        assertEquals(0x182848, screen(game)[10 * 240 + 10] & 0xFFFFFF);
        // Forcing the loading state makes paint draw the loading screen, where the pixel at
        // (190,204) is white.
        GameWorld.state = GameWorld.STATE_LOADING;
        assertEquals(0xFFFFFF, screen(game)[204 * 240 + 190] & 0xFFFFFF);
    }

    @Test
    public void leftAndRightMoveThroughTheFiveEntriesAndWrap()
    {
        tap(game, LEFT);
        tap(game, LEFT);
        tap(game, FIRE);
        assertEquals(3, Ui.currentState);
        tap(game, RIGHT_SOFT);
        // The cursor stays on about, two left of play, so two rights wrap round the five entries
        // back to play.
        tap(game, RIGHT);
        tap(game, RIGHT);
        tap(game, FIRE);
        assertEquals(GameWorld.STATE_PLAY, GameWorld.state);
    }

    @Test
    public void helpScrollsUntilRightSoftReturnsToTheMenu()
    {
        tap(game, RIGHT);
        tap(game, RIGHT);
        tap(game, FIRE);
        assertEquals(1, Ui.currentState);
        // Two paints in a row differ without any tick between them, so the text scrolls as it is
        // painted.
        assertFalse(Arrays.equals(screen(game), screen(game)));
        tap(game, RIGHT_SOFT);
        assertEquals(Ui.STATE_MENU, Ui.currentState);
    }

    @Test
    public void aboutScrollsUntilRightSoftReturnsToTheMenu()
    {
        tap(game, LEFT);
        tap(game, LEFT);
        tap(game, FIRE);
        assertEquals(3, Ui.currentState);
        assertFalse(Arrays.equals(screen(game), screen(game)));
        tap(game, RIGHT_SOFT);
        assertEquals(Ui.STATE_MENU, Ui.currentState);
    }

    @Test
    public void exitAsksFirstThenEndsTheMidlet()
    {
        tap(game, LEFT);
        int[] menu = screen(game);
        tap(game, FIRE);
        // Fire on exit paints a question over the menu; right soft restores exactly the menu
        // picture, and left soft ends the game loop.
        assertFalse(Arrays.equals(menu, screen(game)));
        tap(game, RIGHT_SOFT);
        assertArrayEquals(menu, screen(game));
        tap(game, FIRE);
        tap(game, LEFT_SOFT);
        assertEquals(GameWorld.STATE_EXIT, GameWorld.state);
        assertFalse(GameWorld.running);
    }
}
