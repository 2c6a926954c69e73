/*
 * Drives an actor that hurts GameWorld.player on contact and reacts to hits, as a state machine on
 * movementMode. The setup call loads parameters and, when slotValues[0] is zero, starts walking
 * (mode 1, action 3). Only that variant runs the mode switch and advances animTimer. Every later
 * call registers the actor as a target, applies contact damage of slotValues[2], handles hits and
 * death, and moves the actor. Falling into a death zone also ends in mode 4.
 */
package unnamed;

import game.Actor;
import game.GameWorld;
import game.Mover;

public final class PlayerController extends Mover
{
    @Override
    public final void update()
    {
        PlayerController self = this;

        if (self.hasFlag(1074266112))
        {
            self.clearFlag(1074266112);
            self.stats[0] = self.getParam(16399);
            self.slotValues[2] = self.getParam(16400);
            self.slotValues[1] = self.getParam(16404);
            self.slotValues[3] = self.getParam(16402);
            self.slotValues[0] = self.getParam(16405);
            self.slotValues[5] = self.getParam(16403);

            if (self.slotValues[0] == 0)
            {
                self.setMovementMode(1);
                self.startAction(3);
            }

            self.fallFast();
            return;
        }

        self.registerAsTarget();
        self.fillBounds(2, Actor.rectA);
        GameWorld.player.fillBounds(1, Actor.rectB);

        // Player modes 10 and 11 block the hit, and the hit puts the player in mode 10. So one
        // contact hurts once until the player leaves that mode.
        if (GameUtil.rectsOverlap(Actor.rectA, Actor.rectB) && GameWorld.player.movementMode != 11 && GameWorld.player.movementMode != 10)
        {
            GameWorld.player.attack(self.slotValues[2]);
            GameWorld.player.setMovementMode(10);
            GameWorld.player.startAction(ActionData.actions[10][0]);
        }

        self.applyPendingAction();

        // Mode 4 is death and ignores further hits. A hit with stats[0] at or below zero starts
        // death. Otherwise mode 3 begins without a new action, and flag 1074790400 stays set until
        // mode 3 ends.
        if (self.hasFlag(1074790400) && self.movementMode != 4)
        {
            if (self.stats[0] <= 0)
            {
                self.setFlag(1075838976);
                self.setMovementMode(4);
                self.startAction(7);
            }
            else if (self.movementMode != 3)
            {
                self.setMovementMode(3);
            }
        }

        self.applyMovement();

        // Unlike a lethal hit, this path does not set flag 1075838976.
        if (Actor.inDeathZone && self.movementMode != 4)
        {
            self.setMovementMode(4);
            self.startAction(7);
        }

        Actor player = GameWorld.player;

        if (self.slotValues[0] == 0)
        {
            switch (self.movementMode)
            {
                case 0:
                    // With the player within slotValues[3], the actor turns toward them if needed
                    // and starts mode 2 with action 6.
                    if (self.inRangeOfPlayer(self.slotValues[3], false))
                    {
                        if (!self.isFacing(player))
                        {
                            self.faceToward(player);
                        }

                        self.setMovementMode(2);
                        self.startAction(6);
                    }

                    break;
                case 1:
                    // While isPastLimit(slotValues[1]) holds, the actor keeps walking and turns at
                    // walls and ledges. When it fails, the actor turns and restarts action 3.
                    if (self.isPastLimit(self.slotValues[1]))
                    {
                        if (self.inRangeOfPlayer(self.slotValues[3], false))
                        {
                            if (!self.isFacing(player))
                            {
                                self.faceToward(player);
                            }

                            self.setMovementMode(2);
                            self.startAction(6);
                        }

                        if (Actor.blockedFront || !Actor.groundAtCenter)
                        {
                            self.startAction(3);
                            self.flipFacing();
                        }
                    }
                    else
                    {
                        self.flipFacing();
                        self.startAction(3);
                    }

                    break;
                case 2:
                    // Mode 2 also ends when the player carries flag 1074790400, not only when this
                    // actor's action finishes.
                    if (player.hasFlag(1074790400) || self.hasFlag(1140850688))
                    {
                        self.setMovementMode(6);
                        self.startAction(4);
                    }

                    break;
                case 3:
                    if (self.hasFlag(1140850688))
                    {
                        self.clearFlag(1074790400);
                        self.setMovementMode(1);
                        self.startAction(3);
                    }

                    break;
                case 4:
                    if (self.hasFlag(1140850688))
                    {
                        self.deactivate(false);
                        self.setFlag(-2147483520);
                    }

                    break;
                case 6:
                    // slotValues[5] is measured in raw animTimer units. A wall behind also ends
                    // mode 6.
                    if (self.animTimer > self.slotValues[5])
                    {
                        self.setMovementMode(1);
                        self.startAction(3);
                    }

                    if (Actor.blockedBack)
                    {
                        self.setMovementMode(1);
                        self.startAction(3);
                    }

                    break;
                case 9:
                    if (self.hasFlag(1140850688))
                    {
                        self.setMovementMode(1);
                        self.startAction(3);
                    }

                    break;
                default:
                    break;
            }

            // The increment comes after the switch, so each state sees the value from before this
            // call.
            self.animTimer += self.getMoveSpeed();
        }
    }
}
