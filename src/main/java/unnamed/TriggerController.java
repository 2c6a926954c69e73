/*
 * Launches the player when the player stands on this actor as its platform. The actor plays action
 * 1, puts the player in mode 5 and sets the player's velocityY to -slotValues[1] in 8-bit fixed
 * point. It rearms once its action ends.
 */
package unnamed;

import game.Actor;
import game.GameWorld;
import game.Mover;

public final class TriggerController extends Mover
{
    public final void update()
    {
        TriggerController self = this;

        if (self.hasFlag(1074266112))
        {
            // Only class ids 14 and 56 read the strength; other ids leave slotValues[1] unchanged.
            if (self.classId == 14)
            {
                self.slotValues[1] = self.getParam(16399);
            }

            if (self.classId == 56)
            {
                self.slotValues[1] = self.getParam(16399);
            }

            self.clearFlag(1074266112);
            return;
        }

        Actor player = GameWorld.player;
        GameWorld.player.overlaps(self);

        switch (self.movementMode)
        {
            case 0:
                // Fires only when the boxes overlap and the player's platform is this actor. Unary
                // minus binds before the shift, so slotValues[1] = 6 gives -(6 << 8) = -1536.
                if (self.overlapsOther(player) && player.platform == self)
                {
                    self.setMovementMode(1);
                    self.startAction(1);
                    player.setMovementMode(5);
                    player.startAction(ActionData.actions[5][3]);
                    player.setFlag(1107296256);
                    player.velocityY = -self.slotValues[1] << 8;
                }

                break;
            case 1:
                // Goes back to mode 0 only when the action ends, so each action gives one launch.
                if (self.hasFlag(1140850688))
                {
                    self.setMovementMode(0);
                    self.startAction(0);
                }

                break;
        }
    }
}
