package game;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.KeyState;

/**
 * Runs each test on a phone of its own: MicroEmulator (org.microemu.app.Headless) starts
 * game.CMIDlet as a 240x320 device, and the test class is loaded by that MIDlet's class
 * loader, so the test shares the game's classes and reads /bin/ as the game does.
 */
public class Phone extends BlockJUnit4ClassRunner
{
    public Phone(Class<?> test) throws InitializationError
    {
        super(test);
    }

    @Override
    protected Statement methodBlock(final FrameworkMethod method)
    {
        return new Statement()
        {
            @Override
            public void evaluate() throws Throwable
            {
                // The test classes' own folder is handed to the emulator as the MIDlet's class
                // path.
                String tests = new File(Phone.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "delegating",
                        "--appclasspath", tests, "game.CMIDlet"});
                // The test class is loaded again through the MIDlet's loader so that GameWorld and
                // its statics are the game's own, not a second copy under JUnit's loader.
                Class<?> test = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(getTestClass().getName());
                // JUnit's instance is unused; this copy of the test is the one that runs.
                Object target = test.getConstructor().newInstance();
                try
                {
                    // @Before methods are found on JUnit's copy and called by name on this one, so
                    // they must be public and take no argument.
                    for (FrameworkMethod before : getTestClass().getAnnotatedMethods(Before.class))
                    {
                        test.getMethod(before.getName()).invoke(target);
                    }
                    test.getMethod(method.getName()).invoke(target);
                }
                catch (InvocationTargetException e)
                {
                    // Unwraps the reflection wrapper so a failed assertion is reported as itself.
                    throw e.getCause();
                }
            }
        };
    }

    /** Waits until the started game shows its menu, then stops its loop so that the test ticks it. */
    static GameWorld takeOver() throws InterruptedException
    {
        // Waits at most 200 × 50 ms = 10 s; if the menu never comes, the test goes on anyway.
        for (int i = 0; i < 200 && GameWorld.state != GameWorld.STATE_MENU; i++)
        {
            Thread.sleep(50);
        }
        // The game's loop ends once running is false; join waits for its thread so that no tick
        // runs alongside the test's.
        GameWorld.running = false;
        GameWorld.loop.join();
        // Drops any key state left from the start.
        KeyState.clearState();
        return (GameWorld) Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    static void ticks(int n)
    {
        for (int i = 0; i < n; i++)
        {
            GameWorld.tick();
        }
    }

    /** A key pressed and let go between two ticks, as the phone's keypad sends it; the next tick sees it up. */
    static void tap(GameWorld game, int keyCode)
    {
        // Pressing and releasing before any tick still registers, because each press queues a
        // snapshot of the keys.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        ticks(2);
    }

    /** Starts a new game from the menu; the player stands at his start. */
    static GameWorld newGame() throws InterruptedException
    {
        GameWorld game = takeOver();
        tap(game, FIRE);
        return game;
    }

    /** Holds a key down for n ticks, then lets it go. */
    static void hold(GameWorld game, int keyCode, int n)
    {
        game.keyPressed(keyCode);
        ticks(n);
        game.keyReleased(keyCode);
    }

    /** Puts the player down at a tile column, his feet on top of a tile row, and lets him settle. */
    static Fighter placePlayer(int col, int row)
    {
        // + binds before <<, so this is (col * 16 + 8) << 8: column 20 gives 328 px, 83968 in
        // 8-bit fixed point.
        GameWorld.player.posX = col * 16 + 8 << 8;
        // One pixel above the row's top: row 17 gives 271 px.
        GameWorld.player.posY = row * 16 - 1 << 8;
        // Three ticks let him land and let the tile under him take effect.
        ticks(3);
        return GameWorld.player;
    }

    /** The first active actor of a class, or null. */
    static Actor active(int classId)
    {
        // The active actors form a list through nextActive that ends at a negative index.
        for (int i = GameWorld.firstActive; i >= 0; i = GameWorld.nextActive[i])
        {
            if (GameWorld.actors[i].classId == classId)
            {
                return GameWorld.actors[i];
            }
        }
        return null;
    }

    /** Ticks until the condition's actor is active, at most n ticks. */
    static Actor tickUntilActive(int classId, int n)
    {
        for (int i = 0; i < n && active(classId) == null; i++)
        {
            GameWorld.tick();
        }
        return active(classId);
    }

    /** What the canvas shows now. */
    static int[] screen(GameWorld game)
    {
        Image image = Image.createImage(240, 320);
        // Each paint may advance animation and panel state, so calling this is not free of effect.
        game.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * The negative codes are the phone's arrow, fire and soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_1 = '1', KEY_3 = '3', KEY_POUND = '#';
    /** The floor's top row in the level. */
    static final int FLOOR = 17;
}
