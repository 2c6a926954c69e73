/*
 * Turns raw key bitmasks into per-tick held, just-pressed and double-pressed states, all kept in
 * static fields. Input arrives as currentKeys or as queued snapshots. Each updateKeys call
 * consumes one queued snapshot, or reads currentKeys when the queue is empty, so a short press
 * queued between ticks is still seen for one tick. maskForKey maps device key codes to the bits
 * these tests use.
 */
package unnamed;

public final class KeyState
{
    private static int prevKeys = 0;
    private static int newlyPressed = 0;
    private static int doublePressed = 0;
    private static int lastPressed = 0;
    private static int pressTicks = 0;
    public static int currentKeys = 0;
    /**
     * Ring buffer of six slots. One slot stays empty so full can be told from empty, so at most
     * five snapshots wait.
     */
    private static int[] keyQueue = new int[6];
    private static int queueTail = 0;
    private static int queueHead = 0;

    public static void clearState()
    {
        prevKeys = 0;
        newlyPressed = 0;
        doublePressed = 0;
        lastPressed = 0;
        pressTicks = 0;
        currentKeys = 0;

        for (int i = 0; i < 6; i++)
        {
            keyQueue[i] = 0;
        }

        queueTail = 0;
        queueHead = 0;
    }

    /**
     * Returns false and drops the snapshot when five are already queued.
     */
    public static boolean enqueue(int keyCode)
    {
        if ((queueHead + 1) % 6 == queueTail)
        {
            return false;
        }

        keyQueue[queueHead] = keyCode;
        queueHead = (queueHead + 1) % 6;
        return true;
    }

    public static void updateKeys()
    {
        int keys;

        if (queueHead == queueTail)
        {
            keys = currentKeys;
        }
        else
        {
            keys = keyQueue[queueTail];
            queueTail = (queueTail + 1) % 6;
        }

        // newlyPressed holds bits set now that were clear on the previous tick. prevKeys then
        // holds this tick's keys, which isHeld reads.
        newlyPressed = keys & ~prevKeys;
        prevKeys = keys;
        pressTicks++;

        if (newlyPressed != 0)
        {
            // A second fresh press of exactly the same mask fewer than 4 ticks after the last
            // counts as a double press for this tick. Example: a press at tick 0 resets
            // pressTicks; after a release and a press two ticks later, pressTicks is 2.
            // lastPressed is cleared so a third quick press starts a new pair.
            if (lastPressed != 0 && pressTicks < 4 && lastPressed == newlyPressed)
            {
                doublePressed = newlyPressed;
                lastPressed = 0;
                return;
            }

            pressTicks = 0;
            doublePressed = 0;
            lastPressed = newlyPressed;
            return;
        }

        // A double press lasts only until the next tick without a new press.
        if (doublePressed != 0)
        {
            doublePressed = 0;
        }
    }

    public static boolean isHeld(int keyBit)
    {
        if ((prevKeys & keyBit) != 0)
        {
            return true;
        }

        return false;
    }

    public static boolean anyNewlyPressed()
    {
        if (newlyPressed != 0)
        {
            return true;
        }

        return false;
    }

    public static boolean isDoublePressed(int keyBit)
    {
        if ((doublePressed & keyBit) != 0)
        {
            return true;
        }

        return false;
    }

    public static boolean isJustPressed(int keyBit)
    {
        if ((newlyPressed & keyBit) != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * The sign is dropped first, so codes 1 to 7 also cover their negative forms. Codes 1 to 5
     * share bits with character codes 50, 56, 52, 54 and 53 (digits 2, 8, 4, 6 and 5). Unknown
     * codes give 0.
     */
    public static int maskForKey(int keyCode)
    {
        if (keyCode < 0)
        {
            keyCode = -keyCode;
        }

        switch (keyCode)
        {
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case 55:
                return 256;
            case 57:
                return 512;
            case -1:
                return 32768;
        }

        return 0;
    }
}
