package game;

final class Debug
{
    /** Reports a broken assumption without stopping the game. */
    static void check(boolean condition, String message)
    {
        if (!condition)
        {
            System.out.println("check failed: " + message);
        }
    }
}
