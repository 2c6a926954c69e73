/*
 * Cycles an actor through three consecutive action ids: a countdown wait (mode 0), a lead-in
 * action (mode 1) and an active action (mode 2) that hurts the player on overlap. actionId is
 * stepped with ++ and -= 2, so the three actions need consecutive ids. slotValues[0] is the wait
 * in calls, slotValues[1] the damage, and slotValues[2] how many times the active action ends
 * before the cycle restarts.
 */
package unnamed;

import game.Actor;
import game.Fighter;
import game.GameWorld;
import game.Mover;

public final class WaveController extends Mover
{
    /**
     * Number of calls spent overlapping the player since the last hit; zero means the next
     * overlapping call hits.
     */
    private int pauseCounter = 0;

    public final void update()
    {
        WaveController self = this;

        if (self.hasFlag(1074266112))
        {
            self.clearFlag(1074266112);
            self.setMovementMode(0);
            self.slotValues[0] = self.getParam(16399);
            self.slotValues[1] = self.getParam(16400);
            self.slotValues[2] = self.getParam(16401);
            return;
        }

        Fighter player = GameWorld.player;

        switch (self.movementMode)
        {
            case 0:
                // Counts down one per call and reloads from the same parameter before moving on.
                --self.slotValues[0];

                if (self.slotValues[0] <= 0)
                {
                    self.slotValues[0] = self.getParam(16399);
                    self.setMovementMode(1);
                    self.startAction(++self.actionId);
                }

                break;
            case 1:
                if (self.hasFlag(1140850688))
                {
                    self.setFlag(1107296256);
                    self.setMovementMode(2);
                    self.startAction(++self.actionId);
                    // posY is reset to anchor y when the active phase starts.
                    self.posY = self.y;
                }

                break;
            case 2:
                if (self.overlaps((Actor)GameWorld.player))
                {
                    // Example: a hit at counter 0, then the counter runs 1 to 21. At 21 the test
                    // passes and it resets to 0, so an overlapping player is hit every 22 calls.
                    // Leaving the overlap resets the counter, so re-entering hits at once.
                    if (this.pauseCounter == 0)
                    {
                        self.touchPlayer(GameWorld.player);
                        player.attack(self.slotValues[1]);
                        player.setMovementMode(10);
                        player.startAction(ActionData.actions[10][0]);
                    }

                    if (this.pauseCounter++ > 20)
                    {
                        this.pauseCounter = 0;
                    }
                }
                else
                {
                    this.pauseCounter = 0;
                }

                // Each end of the active action uses up one of slotValues[2]. At zero the count
                // reloads, actionId steps back two to the wait action, and the flag set when the
                // active phase began is cleared.
                if (self.hasFlag(1140850688))
                {
                    --self.slotValues[2];

                    if (self.slotValues[2] <= 0)
                    {
                        self.slotValues[2] = self.getParam(16401);
                        self.setMovementMode(0);
                        self.startAction(self.actionId -= 2);
                        self.clearFlag(1107296256);
                    }
                }

                break;
            default:
                break;
        }
    }
}
