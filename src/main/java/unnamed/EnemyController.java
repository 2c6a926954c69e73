/*
 * Runs a patrolling enemy with a multi-phase attack as a state machine on movementMode, one step
 * per update call. The setup call loads parameters and returns. Later calls move the actor, check
 * for death (mode 9), and count player hits in slotValues[5]; 20 or more forces mode 8. Modes 0, 1
 * and 6 call tryStartAttack after their own checks, so a player within slotValues[1] overrides
 * their choice and starts mode 4. Mode 4 runs an opening action, a timed phase and a closing
 * action, then hands over to modes 5 and 6.
 */
package unnamed;

import game.Actor;
import game.GameWorld;
import game.Mover;

public final class EnemyController extends Mover
{
    @Override
    public final void update()
    {
        EnemyController self = this;

        if (self.hasFlag(1074266112))
        {
            self.clearFlag(1074266112);
            self.stats[0] = self.getParam(16406);
            self.stats[15] = self.getParam(16407);
            self.slotValues[0] = self.getParam(16399);
            self.slotValues[1] = self.getParam(16400);
            self.slotValues[2] = self.getParam(16403);
            self.slotValues[3] = self.getParam(16404);
            self.slotValues[4] = self.getParam(16405);
            self.slotValues[6] = self.getParam(16408);
            // The hit counter starts at zero; the threshold check after the death test reads it.
            self.slotValues[5] = 0;
            self.fallFast();
            self.setMovementMode(1);
            return;
        }

        Actor player = GameWorld.player;
        self.animTimer += self.getMoveSpeed();
        self.applyMovement();
        final Actor target = player;
        Actor me = self;

        if (self.movementMode != 9 && me.stats[0] <= 0)
        {
            me.setFlag(1075838976);
            me.setMovementMode(9);
            me.startAction(10);
        }

        if (me.hasFlag(1074790400))
        {
            me.slotValues[5] += target.stats[14];
            me.clearFlag(1074790400);
        }

        // Example: stats[14] of 8 reaches 24 on the third counted hit, which resets the counter
        // and starts mode 8.
        if (me.slotValues[5] >= 20)
        {
            me.slotValues[5] = 0;
            me.setFlag(1074003968);
            me.setMovementMode(8);
            me.startAction(9);
        }

        switch (self.movementMode)
        {
            case 0:
                // slotValues[4] sets how many speed units the actor idles before turning through
                // mode 3.
                if (self.animTimer >= self.slotValues[4] * self.getMoveSpeed())
                {
                    self.setMovementMode(3);
                    self.startAction(4);
                }

                self.tryStartAttack();
                break;
            case 1:
                if (!self.isPastLimit(self.slotValues[0]) || !Actor.groundAtCenter || Actor.blockedFront)
                {
                    self.setMovementMode(0);
                    self.startAction(2);
                }

                self.tryStartAttack();
                break;
            case 6:
                self.tryStartAttack();

                // Mode 6 moves to mode 1 as soon as isPastLimit(slotValues[0]) holds. Otherwise it
                // flips facing past x plus or minus slotValues[0] units (8-bit fixed point), but
                // only while velocityX still points outward.
                if (self.isPastLimit(self.slotValues[0]))
                {
                    self.setMovementMode(1);
                    self.startAction(3);
                }

                if (self.posX >= self.x + (self.slotValues[0] << 8))
                {
                    if (self.velocityX > 0)
                    {
                        self.flipFacing();
                    }
                }
                else if (self.posX <= self.x - (self.slotValues[0] << 8) && self.velocityX < 0)
                {
                    self.flipFacing();
                }

                break;
            case 3:
                if (self.hasFlag(1140850688))
                {
                    self.setMovementMode(1);
                    self.startAction(3);
                    self.flipFacing();
                }

                break;
            case 4:
                // touchPlayer runs on every call of the attack.
                self.touchPlayer(GameWorld.player);

                // Action 6 plays twice. With flag 1207959552 it is the opening: its end clears the
                // flag, starts action 5 and zeroes animTimer. Without the flag, its end moves on
                // to mode 5.
                if (self.hasFlag(1207959552) && self.actionId == 6)
                {
                    if (self.hasFlag(1140850688))
                    {
                        self.clearFlag(1207959552);
                        self.startAction(5);
                        self.animTimer = 0;
                    }
                }
                else if (self.actionId == 5)
                {
                    // During action 5 the actor turns at walls and ledges. After slotValues[2]
                    // speed units it starts the closing action 6.
                    if (Actor.blockedFront || !Actor.groundAtCenter)
                    {
                        self.flipFacing();
                    }

                    if (self.animTimer >= self.slotValues[2] * self.getMoveSpeed())
                    {
                        self.startAction(6);
                    }
                }
                else if (self.actionId == 6 && self.hasFlag(1140850688))
                {
                    self.setMovementMode(5);
                    self.startAction(7);
                }

                break;
            case 5:
                // Recovery lasts slotValues[3] speed units, then the actor goes to patrol mode 6.
                if (self.animTimer >= self.slotValues[3] * self.getMoveSpeed())
                {
                    self.setMovementMode(6);
                    self.startAction(3);
                }

                break;
            case 7:
                // After slotValues[6] speed units, clears the flag set when mode 8 began and
                // restarts the attack at its opening action.
                if (self.animTimer > self.slotValues[6] * self.getMoveSpeed())
                {
                    self.clearFlag(1074003968);
                    self.setMovementMode(4);
                    self.setFlag(1207959552);
                    self.startAction(6);
                }

                break;
            case 8:
                // Mode 8 leads into mode 7 once its action ends.
                if (self.hasFlag(1140850688))
                {
                    self.setMovementMode(7);
                    self.startAction(8);
                }

                break;
            case 9:
                if (self.hasFlag(1140850688))
                {
                    self.deactivate(false);
                }

                break;
        }
    }

    /**
     * Starts the opening of the mode 4 attack when the player is within slotValues[1]. It returns
     * nothing, so callers cannot tell whether the mode changed.
     */
    private void tryStartAttack()
    {
        if (this.inRangeOfPlayer(this.slotValues[1], true))
        {
            this.setMovementMode(4);
            this.setFlag(1207959552);
            this.startAction(6);
        }
    }
}
