/*
 * Runs a boss as a state machine on movementMode, one step per update call. The first call that
 * sees flag 1074266112 copies level parameters into stats and slotValues and returns. Later calls
 * advance animTimer, move the actor, check for death, add player hits into slotValues[9], hurt
 * GameWorld.player on box contact, and then run the branch for the current mode. When
 * slotValues[11] is zero, mode 3 fires projectiles; otherwise it runs a chain of actions 2, 6, 7,
 * 8, 9 and 10 that moves the actor near the player and then back.
 */
package unnamed;

import game.Actor;
import game.GameWorld;
import game.Mover;

public final class BossController extends Mover
{
    @Override
    public final void update()
    {
        Actor self = this;

        // Setup runs once because the flag is cleared here. The return means nothing else runs on
        // the setup call.
        if (self.hasFlag(1074266112))
        {
            self.clearFlag(1074266112);
            self.stats[0] = self.getParam(16399);
            self.stats[15] = self.getParam(16400);
            self.slotValues[0] = self.getParam(16403);
            self.slotValues[1] = self.getParam(16401);
            self.slotValues[2] = self.getParam(16402);
            self.slotValues[3] = self.getParam(16404);
            self.slotValues[11] = self.getParam(16405);
            // Threshold for the hit counter in slotValues[9]; the check that sends the actor to
            // mode 5 uses it.
            self.slotValues[10] = 20;
            self.fallFast();
            self.setMovementMode(1);
            return;
        }

        // animTimer grows by getMoveSpeed each call, so waits written as N * getMoveSpeed()
        // compare against N calls' worth of growth.
        self.animTimer += self.getMoveSpeed();
        self.applyMovement();
        Actor player = GameWorld.player;
        Actor me = self;

        // The mode test stops this from firing twice; mode 6 later calls deactivate once its
        // action raises flag 1140850688.
        if (self.movementMode != 6 && me.stats[0] <= 0)
        {
            me.setFlag(1075838976);
            me.setMovementMode(6);
            me.startAction(15);
        }

        // Each time flag 1074790400 is seen, the player's stats[14] is added and the flag is
        // cleared, so one raise counts once.
        if (me.hasFlag(1074790400))
        {
            me.slotValues[9] += player.stats[14];
            me.clearFlag(1074790400);
        }

        // Example: with threshold 20 and stats[14] of 7, the third counted hit makes 21, sends the
        // actor to mode 5 and restarts the counter at 0. With slotValues[11] zero this never
        // fires.
        if (me.slotValues[9] >= me.slotValues[10] && me.slotValues[11] != 0)
        {
            me.slotValues[9] = 0;
            me.setMovementMode(5);
            me.startAction(0);
        }

        // Box 2 of this actor and box 1 of the player go into the shared Actor.rectA and
        // Actor.rectB.
        self.fillBounds(2, Actor.rectA);
        GameWorld.player.fillBounds(1, Actor.rectB);

        // Player modes 10 and 11 skip the hit, and the hit itself puts the player in mode 10. So
        // one contact costs stats[15] once until the player leaves mode 10.
        if (GameUtil.rectsOverlap(Actor.rectA, Actor.rectB) && GameWorld.player.movementMode != 11 && GameWorld.player.movementMode != 10)
        {
            GameWorld.player.attack(self.stats[15]);
            GameWorld.player.setMovementMode(10);
            GameWorld.player.startAction(ActionData.actions[10][0]);
        }

        switch (self.movementMode)
        {
            case 0:
                // slotValues[11] picks the variant. Nonzero waits five speed units, then turns
                // through mode 4. Zero waits past ten units and, if the player is within
                // slotValues[1], starts mode 3 with action 11.
                if (self.slotValues[11] != 0)
                {
                    if (self.animTimer >= 5 * self.getMoveSpeed())
                    {
                        self.setMovementMode(4);
                        self.startAction(4);
                    }
                }
                else if (self.animTimer > 10 * self.getMoveSpeed() && self.inRangeOfPlayer(self.slotValues[1], true))
                {
                    self.setMovementMode(3);
                    self.startAction(11);
                }

                break;
            case 1:
                // Walking stops at the patrol check, at missing ground or at a wall. The range
                // checks below still run in the same call and can overwrite that choice with mode
                // 3 or 4.
                if (!self.isPastLimit(self.slotValues[3]) || !Actor.groundAtCenter || Actor.blockedFront)
                {
                    self.setMovementMode(0);
                    self.startAction(2);
                }

                me = self;

                if (self.inRangeOfPlayer(me.slotValues[1], false))
                {
                    if (me.inRangeOfPlayer(me.slotValues[2], true))
                    {
                        me.setMovementMode(3);

                        // A player within 40 gets action 8. Farther away but still within
                        // slotValues[2], the actor gets action 2, the entry point of the chained
                        // sequence in mode 3.
                        if (me.inRangeOfPlayer(40, true))
                        {
                            me.startAction(8);
                        }
                        else
                        {
                            me.startAction(2);
                        }
                    }
                    else if (!me.isFacing(GameWorld.player))
                    {
                        me.setMovementMode(4);
                        me.startAction(4);
                    }
                }

                break;
            default:
                break;
            case 3:
                me = self;

                if (self.slotValues[11] == 0)
                {
                    if (me.isAtFrameStart())
                    {
                        me.fillBounds(2, Actor.rectA);

                        // An empty attack box, with both corners equal, makes the whole update
                        // return early for this call. The spawn point is the box midpoint in 8-bit
                        // fixed point: (left + right) << 7 equals ((left + right) / 2) << 8, so a
                        // box from 100 to 120 gives 220 << 7 = 28160 = 110 << 8.
                        if (Actor.rectA[0] == Actor.rectA[2] && Actor.rectA[1] == Actor.rectA[3])
                        {
                            return;
                        }

                        // Spawn the projectile at the centre of the attack box
                        Actor.spawn(84, 16, Actor.rectA[0] + Actor.rectA[2] << 7, Actor.rectA[1] + Actor.rectA[3] << 7, me.getDirection() == -1);
                    }

                    // The ranged variant goes back to idle only after action 11 finishes.
                    if (me.actionId == 11 && me.hasFlag(1140850688))
                    {
                        me.setMovementMode(0);
                        me.startAction(2);
                    }
                }
                else if (me.actionId == 2)
                {
                    // The chain starts after more than five speed units of action 2.
                    if (me.animTimer > 5 * me.getMoveSpeed())
                    {
                        me.setFlag(1074003968);
                        me.startAction(6);
                        // The destination is the player's x moved 35 along getDirection(): a
                        // player at 200 with direction -1 gives 165. slotValues[6] keeps the start
                        // so the chain can come back to it.
                        me.slotValues[4] = (GameWorld.player.posX >> 8) + me.getDirection() * 35;
                        me.slotValues[6] = me.posX >> 8;
                    }
                }
                else if (me.actionId == 6)
                {
                    me.faceToward(GameWorld.player);

                    if (me.hasFlag(1140850688))
                    {
                        // slotValues[8] marks the second pass. Zero moves to the stored
                        // destination; nonzero returns to the stored start.
                        if (me.slotValues[8] != 0)
                        {
                            me.startAction(7);
                            me.setTilePosition(me.slotValues[6], me.posY >> 8);
                        }
                        else
                        {
                            me.startAction(7);
                            me.setTilePosition(me.slotValues[4], me.posY >> 8);
                            // The destination is clamped to slotValues[3] units either side of
                            // anchor x, in 8-bit fixed point. Example: x = 51200 (200 << 8) and
                            // slotValues[3] = 30 give limits 58880 and 43520, so a destination of
                            // 240 snaps to 230.
                            int rightLimit = me.x + (me.slotValues[3] << 8);
                            int leftLimit = me.x - (me.slotValues[3] << 8);

                            if (me.slotValues[4] << 8 >= rightLimit)
                            {
                                me.setTilePosition(rightLimit >> 8, me.posY >> 8);
                            }
                            else if (me.slotValues[4] << 8 <= leftLimit)
                            {
                                me.setTilePosition(leftLimit >> 8, me.posY >> 8);
                            }

                            me.fillBounds(1, Actor.rectA);
                            me.checkTileCollision(Actor.rectA, GameWorld.player.getDirection());

                            // If the moved body is not on ground after the tile check, the actor
                            // goes back to its anchor x.
                            if (!Actor.onGround)
                            {
                                me.setTilePosition(me.x >> 8, me.posY >> 8);
                            }
                        }
                    }
                }
                else if (me.actionId == 7)
                {
                    me.faceToward(GameWorld.player);

                    if (me.hasFlag(1140850688))
                    {
                        // After the second pass the chain ends and the actor walks again; after
                        // the first pass it goes on to action 8.
                        if (me.slotValues[8] == 1)
                        {
                            me.slotValues[8] = 0;
                            me.setMovementMode(1);
                            me.startAction(3);
                            me.clearFlag(1074003968);
                        }
                        else
                        {
                            me.startAction(8);
                            me.clearFlag(1074003968);
                        }
                    }
                }
                else if (me.actionId == 8)
                {
                    me.faceToward(GameWorld.player);

                    if (me.hasFlag(1140850688))
                    {
                        me.startAction(9);
                    }
                }
                else if (me.actionId == 9)
                {
                    if (me.hasFlag(1140850688))
                    {
                        me.startAction(10);
                    }
                }
                else if (me.actionId == 10 && me.hasFlag(1140850688))
                {
                    // Marks the second pass and replays action 6, which then sends the actor back
                    // to slotValues[6].
                    me.slotValues[8] = 1;
                    me.setFlag(1074003968);
                    me.startAction(6);
                }

                break;
            case 4:
                // When the turn action ends, the actor walks again facing the other way.
                if (self.hasFlag(1140850688))
                {
                    self.setMovementMode(1);
                    self.startAction(3);
                    self.flipFacing();
                }

                break;
            case 5:
                if (self.hasFlag(1140850688))
                {
                    self.setMovementMode(1);
                    self.startAction(3);
                }

                break;
            case 6:
                // Death ends by removing the actor with deactivate(false).
                if (self.hasFlag(1140850688))
                {
                    self.deactivate(false);
                }

                break;
        }
    }
}
