package game;

final class Inventory
{
    /** Uses one of the medicines held (the shortcut panel): it restores the player's health. */
    static void useItem(int item, int count)
    {
        // Nothing is used when none is held.
        if (count <= 0)
        {
            return;
        }
        Stage.addCount(item, -1);
        GameWorld.player.stats[0] = (short) Fighter.fullHealth;
    }
}
