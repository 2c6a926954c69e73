/*
 * Keeps the object still in mode 0 until flag 0x40100000 is seen. It then switches to mode 1 with
 * action 2 and moves by applyMovement until it leaves the trigger zone and is deactivated.
 */
package unnamed;

import game.Mover;

/**
 * 待机物体。初始化时stats[0]=1并进入模式0静止不动；
 * 被击中后进入模式1移动并播放动作2，离开触发区后消失。
 */
public final class IdleState extends Mover {
    public final void update() {
        if (this.hasFlag(0x40080000)) {
            this.clearFlag(0x40080000);
            this.stats[0] = 1;
            this.setMovementMode(0);
            return;
        }
        if (this.hasFlag(0x40100000)) {
            this.clearFlag(0x40100000);
            this.setMovementMode(1);
            this.startAction(2);
        }
        switch (this.movementMode) {
            case 0:
                break;
            case 1:
                this.applyMovement();
                if (!this.inTriggerZone()) this.deactivate(false);
                break;
        }
    }
}
