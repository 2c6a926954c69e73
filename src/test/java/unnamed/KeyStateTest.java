/*
 * Tests KeyState directly, without the emulator. press ORs a key's mask into currentKeys and
 * queues that state, and release clears the bit. Each updateKeys call stands for one game tick
 * reading the next state. Up is bit 1, down bit 2 and fire 0x4000.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.KeyState.*;

import org.junit.Before;
import org.junit.Test;

/** The key states the game reads once a tick. */
public class KeyStateTest
{
    private static final int FIRE = 0x4000;

    @Before
    public void clear()
    {
        clearState();
    }

    private static void press(int keyCode)
    {
        // Queueing the state at press time lets a tap be seen even when the key is released before
        // the tick.
        enqueue(currentKeys |= maskForKey(keyCode));
    }

    private static void release(int keyCode)
    {
        currentKeys &= ~maskForKey(keyCode);
    }

    @Test
    public void aTapBetweenTwoTicksIsSeenForOneTick()
    {
        press(-5);
        release(-5);
        // The first tick reads the queued state with fire down; the second finds the current state
        // with fire up.
        updateKeys();
        assertTrue(isJustPressed(FIRE));
        assertTrue(anyNewlyPressed());
        updateKeys();
        assertFalse(isHeld(FIRE));
        assertFalse(isJustPressed(FIRE));
    }

    @Test
    public void aHeldKeyIsNewOnlyOnItsFirstTick()
    {
        press(-1);
        updateKeys();
        assertTrue(isJustPressed(1));
        updateKeys();
        assertFalse(isJustPressed(1));
        assertTrue(isHeld(1));
    }

    @Test
    public void aSecondPressWithinFourTicksIsADoublePress()
    {
        press(-2);
        release(-2);
        updateKeys();
        // The second press lands on the third tick after the first, inside the four-tick window,
        // and counts as a double press for that tick only.
        updateKeys();
        press(-2);
        updateKeys();
        assertTrue(isDoublePressed(2));
        updateKeys();
        assertFalse(isDoublePressed(2));
    }

    @Test
    public void theQueueTakesFiveStatesAndRefusesMore()
    {
        // clear() has emptied the queue, so all five slots are free and the sixth enqueue returns
        // false.
        for (int i = 0; i < 5; i++)
        {
            assertTrue(enqueue(i));
        }
        assertFalse(enqueue(5));
    }

    @Test
    public void phoneKeyCodesMapToTheGameBits()
    {
        assertEquals(0x1000, maskForKey(-6));
        assertEquals(0x2000, maskForKey(-7));
        assertEquals(FIRE, maskForKey('5'));
        assertEquals(64, maskForKey('3'));
        assertEquals(2048, maskForKey('#'));
        assertEquals(1024, maskForKey('*'));
        assertEquals(16, maskForKey('0'));
        // A code with no mapping gives 0.
        assertEquals(0, maskForKey(100));
    }
}
