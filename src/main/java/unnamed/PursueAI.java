/*
 * Drives a pursuer through a loop of movementMode states. It waits facing the player, approaches
 * until within slotValues[2] pixels on both axes, then chains actions 2, 3 and 4 on flag
 * 0x44000000. It then flies with acceleration until it leaves the trigger zone, heads to a random
 * spot near the player and waits again. Each tick also deals contact damage and subtracts player
 * damage from stats[0]; mode 6 ends the object. Positions use 1/256 pixel units.
 */
package unnamed;

import game.Actor;
import game.Fighter;
import game.GameWorld;
import game.Mover;

/**
 * 追击玩家。待机→接近玩家→两段预备→跳跃移动→移到玩家周围的随机位置后重新待机。
 */
public final class PursueAI extends Mover {
    private int targetX = 0;
    private int targetY = 0;
    private int[] leftOffsets = new int[]{-0x5A, -0x50, -0x3C, -0x32, -0x46};
    private int[] rightOffsets = new int[]{0x5A, 0x50, 0x3C, 0x32, 0x46};
    private int[] downOffsets = new int[]{-0x50, -0x3C, -0x46, -0x37, -0x32, -0x28, -0x3C};
    /**
     * Overlap ticks since the last contact hit; damage lands only at 0, so continuous overlap hits
     * every 12 ticks.
     */
    private int idleTicks = 0;

    public final void update() {
        if (this.hasFlag(0x40080000)) {
            this.clearFlag(0x40080000);
            this.stats[0] = this.getParam(0x400F);
            this.slotValues[1] = this.getParam(0x4010);
            this.slotValues[2] = this.getParam(0x4011);
            this.slotValues[3] = this.getParam(0x4012);
            this.setMovementMode(0);
            this.startAction(0);
            return;
        }
        Fighter player = GameWorld.player;
        this.registerAsTarget();
        // Catches health that was already 0 before this tick's damage. The same check after the
        // contact block catches damage from this tick and also sets flag 0x40200000.
        if (this.movementMode != 6 && this.stats[0] <= 0) {
            this.setMovementMode(6);
            this.startAction(5);
        }
        if (this.hasFlag(0x40100000)) {
            this.stats[0] -= player.stats[14];
            this.clearFlag(0x40100000);
        }
        this.fillBounds(2, Actor.rectA);
        player.fillBounds(1, Actor.rectB);
        if (GameUtil.rectsOverlap(Actor.rectA, Actor.rectB)) {
            // Only player mode 11 blocks the hit, and the hit sets the player to mode 10.
            if (this.idleTicks == 0 && player.movementMode != 11) {
                player.attack(this.slotValues[1]);
                player.setMovementMode(10);
                player.startAction(ActionData.actions[10][0]);
            }
            if (this.idleTicks++ > 10) this.idleTicks = 0;
        } else {
            this.idleTicks = 0;
        }
        if (this.movementMode != 6 && this.stats[0] <= 0) {
            this.setFlag(0x40200000);
            this.setMovementMode(6);
            this.startAction(5);
        }
        switch (this.movementMode) {
            case 0:
                this.faceToward(player);
                // slotValues[3] is the wait length, counted in animTimer ticks.
                if (this.animTimer > this.slotValues[3]) {
                    this.setMovementMode(1);
                    this.startAction(1);
                }
                break;
            case 1:
                // velocityX is added unchanged, while the Y step takes its sign from the player's
                // side on every tick.
                if (Math.abs(player.posX - this.posX) > this.slotValues[2] << 8) this.posX += this.velocityX;
                if (Math.abs(player.posY - this.posY) > this.slotValues[2] << 8) this.posY += player.posY > this.posY ? this.velocityY : -this.velocityY;
                this.faceToward(player);
                if (Math.abs(player.posX - this.posX) <= this.slotValues[2] << 8
                    && Math.abs(player.posY - this.posY) <= this.slotValues[2] << 8) {
                    this.setMovementMode(2);
                    this.startAction(2);
                }
                break;
            case 2:
                if (this.hasFlag(0x44000000)) {
                    this.setMovementMode(3);
                    this.startAction(3);
                }
                break;
            case 3:
                if (this.hasFlag(0x44000000)) {
                    this.setMovementMode(4);
                    this.startAction(4);
                }
                break;
            case 4:
                this.posX += this.velocityX;
                this.posY += this.velocityY;
                this.velocityY += this.accelY;
                this.velocityX += this.accelX;
                // Leaving the trigger zone ends the jump. The new target is 50 to 90 pixels from
                // the player on this enemy's side, with a Y value 40 to 80 pixels smaller.
                if (!this.inTriggerZone()) {
                    this.setMovementMode(5);
                    this.startAction(6);
                    this.faceToward(player);
                    if (this.posX < player.posX) this.targetX = player.posX + (this.leftOffsets[GameUtil.randomInt(0, 4)] << 8);
                    if (this.posX > player.posX) this.targetX = player.posX + (this.rightOffsets[GameUtil.randomInt(0, 4)] << 8);
                    this.targetY = player.posY + (this.downOffsets[GameUtil.randomInt(0, 6)] << 8);
                    if (this.posY > this.targetY) this.velocityY = -0x500; else this.velocityY = 0x700;
                    // Return speeds stay fixed for the move: 0x200 across, and -0x500 or 0x700
                    // vertically.
                    if (this.posX > this.targetX) this.velocityX = -0x200; else this.velocityX = 0x200;
                }
                break;
            case 5:
                // The arrival window is 0xA00 wide, wider than the largest step 0x700, so a step
                // cannot jump past it.
                if (Math.abs(this.targetX - this.posX) > 0x500) this.posX += this.velocityX;
                if (Math.abs(this.targetY - this.posY) > 0x500) this.posY += this.velocityY;
                if (Math.abs(this.targetX - this.posX) <= 0x500 && Math.abs(this.targetY - this.posY) <= 0x500) {
                    this.setMovementMode(0);
                    this.startAction(0);
                }
                break;
            case 6:
                // Waits for flag 0x44000000, then deactivates the object and sets flag 0x80000080.
                if (this.hasFlag(0x44000000)) {
                    this.deactivate(false);
                    this.setFlag(0x80000080);
                }
                break;
        }
        this.animTimer++;
    }
}
