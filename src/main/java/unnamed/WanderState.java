/*
 * Applies movement each tick. With actionId 0x10 it also sets its velocity and is deactivated
 * outside the trigger zone, or on touching the player, whom it deals 5 damage.
 */
package unnamed;

import game.Actor;
import game.GameWorld;
import game.Mover;

/**
 * 移动物体。通常向下移动，sliding开启时按朝向水平移动；碰到玩家时对玩家造成5点伤害并消失。
 */
public final class WanderState extends Mover {
    public final void update() {
        if (this.hasFlag(0x40080000)) {
            this.clearFlag(0x40080000);
            return;
        }
        this.applyMovement();
        if (this.actionId == 0x10) {
            if (!this.inTriggerZone()) this.deactivate(false);
            // When not sliding it moves straight down at 0x500; when sliding velocityY is 0, so X
            // gets 0x500 signed by getDirection.
            this.velocityY = Actor.sliding ? 0 : 0x500;
            this.velocityX = this.velocityY > 0 ? 0 : (this.getDirection() == 1 ? 0x500 : -0x500);
            if (this.overlaps(GameWorld.player)) {
                GameWorld.player.attack(5);
                this.deactivate(false);
            }
        }
    }
}
