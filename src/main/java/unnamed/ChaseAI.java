/*
 * Runs one ChaseAI instance per tick. The flag 0x40080000 pass loads health and slot values from
 * params; later ticks apply contact damage, then step a movementMode state machine. In mode 0 the
 * enemy moves to random spots near the player (modes 1 and 7) a number of times set by
 * randomInt(2, 3), then either shoots (mode 4) or charges (modes 2 and 3). Mode 4 spawns another
 * ChaseAI and writes its dashDx and dashDy, which its mode 5 adds to its position each tick until
 * it leaves the trigger zone. Positions are in 1/256 pixel units, hence the << 8 on pixel values.
 */
package unnamed;

import game.Actor;
import game.Fighter;
import game.GameWorld;
import game.Mover;

/**
 * 追击AI。接近玩家后数次移动到玩家周围的随机位置，之后发起冲刺或远程攻击。
 * 动作5时作为直线飞行的弹体。
 */
public final class ChaseAI extends Mover {
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Pixel offsets from the player's X for the reposition target, used when this enemy is left of
     * the player; all are negative, so the target stays on that side. rightOffsets mirrors it for
     * the right side.
     */
    private int[] leftOffsets = new int[]{-0x5A, -0x50, -0x3C, -0x32, -0x46};
    private int[] rightOffsets = new int[]{0x5A, 0x50, 0x3C, 0x32, 0x46};
    /**
     * Vertical pixel offsets for the reposition target; all are negative, so the target Y value is
     * always smaller than the player's.
     */
    private int[] downOffsets = new int[]{-0x50, -0x3C, -0x46, -0x37, -0x32, -0x28, -0x3C};
    /**
     * Repositions done since the last shot or charge; reset to 0 when mode 0 picks an attack.
     */
    private int attackCount = 0;
    /**
     * Ticks of continuous overlap with the player; contact damage lands only when it is 0.
     */
    private int idleTicks = 0;

    public final void update() {
        // A tick with flag 0x40080000 set only loads params and picks the starting mode; nothing
        // else runs that tick.
        if (this.hasFlag(0x40080000)) {
            this.clearFlag(0x40080000);
            this.stats[0] = this.getParam(0x400F);
            this.slotValues[1] = this.getParam(0x4010);
            this.slotValues[2] = this.getParam(0x4011);
            this.slotValues[3] = this.getParam(0x4012);
            if (this.actionId != 5) {
                this.setMovementMode(0);
                this.startAction(0);
                return;
            }
            // An actionId of 5 selects the shot setup: contact damage 10, health 1 and mode 5.
            this.slotValues[1] = 10;
            this.stats[0] = 1;
            this.setMovementMode(5);
            this.startAction(5);
            return;
        }
        Fighter player = GameWorld.player;
        this.registerAsTarget();
        if (this.actionId != 5) {
            // Health is checked before this tick's damage below, so a hit that takes it to 0
            // switches to mode 6 on the next tick. Instances with actionId 5 skip health entirely.
            if (this.movementMode != 6 && this.stats[0] <= 0) {
                this.setFlag(0x40200000);
                this.setMovementMode(6);
                this.startAction(6);
            }
            if (this.hasFlag(0x40100000)) {
                this.stats[0] -= player.stats[14];
                this.clearFlag(0x40100000);
            }
        }
        this.fillBounds(2, Actor.rectA);
        player.fillBounds(1, Actor.rectB);
        if (GameUtil.rectsOverlap(Actor.rectA, Actor.rectB)) {
            // Damage lands only while idleTicks is 0 and the player is in neither mode 10 nor 11,
            // and the hit puts the player into mode 10. With continuous overlap idleTicks runs 0
            // to 11 and wraps, so the hit repeats every 12 ticks.
            if (this.idleTicks == 0 && GameWorld.player.movementMode != 11 && GameWorld.player.movementMode != 10) {
                player.attack(this.slotValues[1]);
                player.setMovementMode(10);
                player.startAction(ActionData.actions[10][0]);
            }
            if (this.idleTicks++ > 10) this.idleTicks = 0;
        } else {
            this.idleTicks = 0;
        }
        // Mode 6 is the only mode that uses applyMovement; its switch case only waits for flag
        // 0x44000000 to deactivate.
        if (this.movementMode == 6) this.applyMovement();

        switch (this.movementMode) {
            case 0:
                // In range means within slotValues[3] pixels horizontally and slotValues[2]
                // vertically; a previousMode of 3 also counts as in range.
                if (Math.abs(player.posX - this.posX) <= this.slotValues[3] << 8
                    && Math.abs(player.posY - this.posY) <= this.slotValues[2] << 8
                    || this.previousMode == 3) {
                    // The threshold is redrawn on every check, so the number of repositions before
                    // an attack varies.
                    if (this.attackCount < GameUtil.randomInt(2, 3)) {
                        this.attackCount++;
                        this.setMovementMode(1);
                        this.startAction(1);
                        // When both X values are equal neither branch runs and targetX keeps its
                        // previous value.
                        if (this.posX < player.posX) this.targetX = player.posX + (this.leftOffsets[GameUtil.randomInt(0, 4)] << 8);
                        if (this.posX > player.posX) this.targetX = player.posX + (this.rightOffsets[GameUtil.randomInt(0, 4)] << 8);
                        this.targetY = player.posY + (this.downOffsets[GameUtil.randomInt(0, 6)] << 8);
                        this.targetY = player.posY + (this.downOffsets[GameUtil.randomInt(0, 6)] << 8);
                        // Speeds are fixed for the whole move and chosen by sign: posY above
                        // targetY gives -0x500 per tick, otherwise 0x700.
                        if (this.posY > this.targetY) this.velocityY = -0x500; else this.velocityY = 0x700;
                        if (this.posX > this.targetX) this.velocityX = -0x600; else this.velocityX = 0x500;
                        break;
                    }
                    this.faceToward(player);
                    // Draws above 10 pick the shot (mode 4); the rest pick the charge (mode 2).
                    if (GameUtil.randomInt(0, 100) > 10) {
                        this.setMovementMode(4);
                        this.startAction(4);
                    } else {
                        this.setMovementMode(2);
                        this.startAction(2);
                    }
                    this.attackCount = 0;
                }
                break;
            case 1:
                // Each axis steps only while more than 0x500 from its target. The window is 0xA00
                // wide, wider than the largest step 0x700, so a step cannot jump past it.
                if (Math.abs(this.targetX - this.posX) > 0x500) this.posX += this.velocityX;
                if (Math.abs(this.targetY - this.posY) > 0x500) this.posY += this.velocityY;
                if (Math.abs(this.targetX - this.posX) <= 0x500 && Math.abs(this.targetY - this.posY) <= 0x500) {
                    this.setMovementMode(7);
                    this.startAction(0);
                }
                break;
            case 2:
                this.faceToward(player);
                this.posX += this.velocityX;
                // The charge accelerates by accelX every tick until flag 0x44000000 moves it to
                // mode 3.
                this.velocityX += this.accelX;
                if (this.hasFlag(0x44000000)) {
                    this.setMovementMode(3);
                    this.startAction(3);
                    this.faceToward(player);
                }
                break;
            case 3:
                // Each axis keeps moving and accelerating until it exactly matches the player's
                // coordinate.
                if (Math.abs(player.posX - this.posX) > 0) {
                    this.posX += this.velocityX;
                    this.velocityX += this.accelX;
                }
                if (Math.abs(player.posY - this.posY) > 0) {
                    this.posY += this.velocityY;
                    this.velocityY += this.accelY;
                }
                if (!this.inTriggerZone() && this.animTimer > 10) {
                    this.faceToward(player);
                    this.setMovementMode(0);
                    this.startAction(0);
                }
                break;
            case 4:
                this.faceToward(player);
                // Fires at frame start, aiming from the centre of this enemy's bounds to the
                // centre of the player's, in 1/256 pixel units.
                if (this.isAtFrameStart()) {
                    this.fillBounds(2, Actor.rectA);
                    int fromX = (Actor.rectA[0] + Actor.rectA[2]) / 2 << 8;
                    int fromY = (Actor.rectA[1] + Actor.rectA[3]) / 2 << 8;
                    GameWorld.player.fillBounds(1, Actor.rectB);
                    int dx = (Actor.rectB[0] + Actor.rectB[2]) / 2 << 8;
                    int dy = (Actor.rectB[1] + Actor.rectB[3]) / 2 << 8;
                    dx -= fromX;
                    dy -= fromY;
                    int dist = GameUtil.approxDistance(dx, dy);
                    ChaseAI shot = (ChaseAI) this.spawnEffect(0x3C, 5, this.hasFlag(0x80000001), this.posX >> 8, this.posY >> 8);
                    // The direction is scaled to 256, then times 0x800 >> 8. For example, dx
                    // 0x3000, dy 0x4000 and a distance of 0x5000 give ndx 153 and ndy 204, so
                    // dashDx is ±1224 and dashDy is 1632. A distance of 0 fires horizontally at
                    // 0x800.
                    int ndx = dist == 0 ? 0x100 : (Math.abs(dx) << 8) / dist;
                    int ndy = dist == 0 ? 0 : (Math.abs(dy) << 8) / dist;
                    // The X sign comes from getDirection, not from dx, and dashDy is never
                    // negative, so the shot's Y never decreases.
                    if (this.getDirection() == 1) shot.dashDx = ndx * 0x800 >> 8; else shot.dashDx = ndx * -0x800 >> 8;
                    shot.dashDy = ndy * 0x800 >> 8;
                }
                if (this.hasFlag(0x44000000)) {
                    this.setMovementMode(0);
                    this.startAction(0);
                }
                break;
            case 5:
                this.posX += dashDx;
                this.posY += dashDy;
                if (!this.inTriggerZone()) this.deactivate(false);
                break;
            case 6:
                if (this.hasFlag(0x44000000)) this.deactivate(false);
                break;
            case 7:
                // Pause after a reposition: returns to mode 0 once animTimer exceeds 6.
                if (this.animTimer > 6) {
                    this.setMovementMode(0);
                    this.startAction(0);
                }
                break;
            case 8:
                // Moves by velocityX only and is removed outside the trigger zone.
                this.posX += this.velocityX;
                if (!this.inTriggerZone()) this.deactivate(false);
                break;
        }
        this.animTimer++;
    }

    /**
     * Per-tick displacement for mode 5, written by the spawning instance in its mode 4.
     */
    private int dashDx = 0;
    private int dashDy = 0;
}
