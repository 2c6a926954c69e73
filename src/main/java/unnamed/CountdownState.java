/*
 * Runs a countdown shared through GameWorld. Touching the player starts it when slotValues[0] is
 * non-zero and stops it when it is 0. On expiry the player is deactivated and state 8 is set.
 */
package unnamed;

import game.GameWorld;
import game.Mover;

/**
 * 计时器倒计时。与玩家重叠时按参数开启或关闭计时；超时后使玩家失效并切换到阶段8。
 */
public final class CountdownState extends Mover {
    private static int remaining = 0;

    public final void update() {
        if (this.hasFlag(0x40080000)) {
            this.clearFlag(0x40080000);
            this.slotValues[0] = this.getParam(0x400F);
            this.slotValues[1] = this.getParam(0x4010);
            return;
        }
        if (this.overlapsOther(GameWorld.player)) {
            if (this.slotValues[0] != 0 && !GameWorld.countdownActive) {
                // Ticks are seconds times 100. For example, 30 gives 3000, shown as 30, and the
                // expiry branch runs on the 3002nd tick, when remaining is -1.
                remaining = this.slotValues[1] * 7000 / 70;
                GameWorld.countdownActive = true;
            } else if (this.slotValues[0] == 0 && GameWorld.countdownActive) {
                GameWorld.countdownActive = false;
            }
        }
        if (GameWorld.countdownActive) {
            GameWorld.countdownSeconds = remaining * 70 / 7000;
            if (remaining-- < 0) {
                GameWorld.player.deactivate(false);
                GameWorld.countdownActive = false;
                GameWorld.setState(8);
            }
        }
    }
}
