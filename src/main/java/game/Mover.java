/*
 * Runs the per-frame behaviour of level objects, chosen by GameWorld.classTypes for the actor's
 * class: camera-lock zones, an actor that releases linked actors one by one or moves the player to
 * another spot, a key-driven actor that drives a linked one, pickups that show a popup or restore
 * the player's health, exit and save points, moving objects and a zone that damages the player.
 * Most branches first check the setup flag 0x40080000, read their parameters into slotValues (or
 * only clear the flag) and return, so setup runs exactly once before the regular logic starts on a
 * later frame. All branches work against GameWorld.player: overlap tests use the shared
 * rectA/rectB buffers filled by readActorRect and fillBounds, and results go back into player
 * fields such as anchorFlags, health, return position and target slots. The class also registers
 * itself as the player's nearest target on one side and draws its current animation frame through
 * SpriteSheet.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionData;
import unnamed.GameUtil;
import unnamed.KeyState;

public class Mover extends Actor {
    /**
     * Frames spent overlapping the player since the last hit of class 58; zero means the next
     * overlap deals damage at once.
     */
    private int waitCounter = 0;

    /** The victim's action for the hit actions 10..14 of an attack frame (Actor.applyPendingAction). */
    public static final byte[][] specialActions = new byte[][]{{9}, {9}, {9}, {9}, {9}};
    /**
     * Empty, so getFrameTable reports no render types for this class.
     */
    private static final byte[] renderTypes = new byte[0];

    public static final byte[][] NO_TARGETS = new byte[][]{{     -1,      -1}, {     -1,      -1}, {     -1,      -1}, {     -1,      -1}};

    /**
     * Only actors with class flag 2 get a fresh collision rectangle and bit 0x1000000 in
     * collisionMask; the rest keep what the base reset left.
     */
    public final void reset() {
        super.reset();
        if (hasClassFlag(2)) {
            resetCollisionRect();
            this.collisionMask |= 0x1000000;
        }
    }

    /**
     * Per-frame update; the behaviour is chosen by the actor's class type.
     */
    public void update() {
        // Outside STATE_SCRIPT and state 14, pickUp() runs first and a true result ends this
        // frame's update before any class behaviour; in those two states pickUp is not called at
        // all.
        if (GameWorld.state != GameWorld.STATE_SCRIPT && GameWorld.state != 14 && this.pickUp()) {
            return;
        }
        // While hasFlag(0x80000020) holds the actor does nothing this frame.
        if (hasFlag(0x80000020)) {
            return;
        }
        switch (GameWorld.classTypes[this.classId]) {
            case 9: {
                // camera lock zone
                readActorRect(this.actorId, rectA);
                GameWorld.player.fillBounds(1, rectB);
                // An inactive zone stays dormant until the player's bounds first overlap its
                // rectangle; after that it keeps running even when the player leaves.
                if (!this.active && !GameUtil.rectsOverlap(rectA, rectB)) {
                    break;
                }
                if (!this.active) {
                    this.active = !this.active;
                }
                // Setup, run once because the flag is cleared at the end: slots 0 and 1 choose the
                // locked axes, 2 and 3 are packed into anchorFlags, 5 switches the boss lock
                // (mirrored into Fighter.cameraLocked), and 6 to 9 hold up to four actor ids whose
                // flag 0x80000002 is cleared; a negative id marks an empty slot.
                if (hasFlag(0x40080000)) {
                    this.slotValues[0] = getParam(16399);
                    this.slotValues[1] = getParam(16400);
                    this.slotValues[2] = getParam(16401);
                    this.slotValues[3] = getParam(16402);
                    this.slotValues[5] = getParam(16403);
                    if (this.slotValues[5] == 1) {
                        Fighter.cameraLocked = true;
                    } else {
                        Fighter.cameraLocked = false;
                    }
                    this.slotValues[6] = getParam(16404);
                    this.slotValues[7] = getParam(16405);
                    this.slotValues[8] = getParam(16406);
                    this.slotValues[9] = getParam(16407);
                    for (int k = 0; k < 4; k++) {
                        if (this.slotValues[6 + k] < 0) {
                            continue;
                        }
                        ensureActor(this.slotValues[6 + k]).clearFlag(0x80000002);
                    }
                    this.clearFlag(0x40080000);
                } else if (this.slotValues[5] != 0) {
                    // the lock is released once every boss in slots 6-9 is gone or dead
                    boolean bossAllDead = true;
                    for (int k = 0; k < 4; k++) {
                        Actor obj;
                        // A slot counts as cleared when its id is negative, the id has no actor
                        // slot, the actor is null, or its stats[0] is 0 or less; a single living
                        // actor keeps the lock.
                        if (this.slotValues[k + 6] < 0 || GameWorld.actorSlots[this.slotValues[k + 6]] < 0 || (obj = GameWorld.actors[GameWorld.actorSlots[this.slotValues[k + 6]]]) == null || obj.stats[0] <= 0) {
                            continue;
                        }
                        bossAllDead = false;
                        break;
                    }
                    if (bossAllDead) {
                        // On release the zone deactivates, wipes every player anchor bit and
                        // zeroes slots 0 and 1, then stops for this frame.
                        this.deactivate(false);
                        GameWorld.player.anchorFlags = 0;
                        this.slotValues[0] = 0;
                        this.slotValues[1] = 0;
                        return;
                    }
                }
                readActorRect(this.actorId, rectA);
                GameWorld.player.fillBounds(1, rectB);
                if (!GameUtil.rectsOverlap(rectA, rectB)) {
                    // When the player is outside, a non-boss zone (slot 5 is 0) that locks an axis
                    // turns inactive and clears the player's anchorFlags, so it re-arms only after
                    // another overlap; a boss zone keeps its state while the player is away.
                    if (this.slotValues[5] == 0 && (this.slotValues[0] != 0 || this.slotValues[1] != 0)) {
                        this.active = false;
                        GameWorld.player.anchorFlags = 0;
                    }
                    return;
                }
                readActorRect(this.actorId, rectA);
                // Slots 0 and 1 pick the lock: both set fixes both camera coordinates plus the X
                // bounds from the zone rectangle (bit 0x2000000), only slot 0 fixes X and its
                // bounds (0x1000000), only slot 1 fixes Y (0x8000000). posX carries 8 fractional
                // bits, so posX 0x6400 gives lockedCameraX 100.
                if (this.slotValues[0] != 0 || this.slotValues[1] != 0) {
                    if (this.slotValues[0] != 0 && this.slotValues[1] != 0) {
                        lockedCameraX = this.posX >> 8;
                        boundsMinX = rectA[0];
                        boundsMaxX = rectA[2];
                        lockedCameraY = this.posY >> 8;
                        GameWorld.player.anchorFlags |= 0x2000000;
                    } else if (this.slotValues[0] != 0) { // keep X
                        GameWorld.player.anchorFlags |= 0x1000000;
                        lockedCameraX = this.posX >> 8;
                        boundsMinX = rectA[0];
                        boundsMaxX = rectA[2];
                    } else if (this.slotValues[1] != 0) { // keep Y
                        GameWorld.player.anchorFlags |= 0x8000000;
                        lockedCameraY = this.posY >> 8;
                    }
                } else {
                    // With no axis lock, slot 2's low nibble goes to bits 8-11 and slot 3's to
                    // bits 0-3; for example slot 2 = 3 and slot 3 = 5 add 0x305.
                    GameWorld.player.anchorFlags |= (this.slotValues[2] & 0x0f) << 8;
                    GameWorld.player.anchorFlags |= this.slotValues[3] & 0x0f;
                }
                // Every write here uses |=, so bits from earlier frames stay until anchorFlags is
                // set back to 0 on release or exit.
                GameWorld.player.anchorFlags |= (this.actionId << 24);
                break;
            }
            case 15:
                // Removes itself once hasFlag(0x44000000) holds; otherwise it does nothing.
                if (hasFlag(0x44000000)) {
                    this.deactivate(false);
                    return;
                }
                break;
            case 50: {
                // Setup: stats[0] becomes 1, stats[1] is read from parameter 16400, and slot 9 is
                // increased once for each non-negative id among slots 3-5, giving the count of
                // linked actors to release.
                if (hasFlag(0x40080000)) {
                    this.stats[0] = 1;
                    this.stats[1] = getParam(16400);
                    for (int k = 0; k < 3; k++) {
                        if (this.slotValues[k + 3] < 0) {
                            continue;
                        }
                        this.slotValues[9]++;
                    }
                    this.clearFlag(0x40080000);
                    return;
                }
                Fighter player = GameWorld.player;
                // animTimer grows by getMoveSpeed() every frame and serves as the delay between
                // releases below.
                this.animTimer += this.getMoveSpeed();
                // With stats[1] equal to 1 the actor turns to the player each frame and picks
                // action 2 when both face the same way, otherwise action 0.
                if (this.stats[1] == 1) {
                    this.faceToward(player);
                    if (this.getDirection() == player.getDirection()) {
                        this.startAction(2);
                    } else {
                        this.startAction(0);
                    }
                }
                switch (this.actionId) {
                    case 0:
                        if (this.slotValues[0] != 0 && this.overlapsOther(player)) {
                            this.startAction(1);
                        }
                        return;
                    case 2:
                        if (this.slotValues[0] != 0) {
                            // Pressing key bit 1 while overlapping the player's box sets hasTarget
                            // from slot 7 and stores this X in spareInt; slot 6 may name a linked
                            // actor whose position becomes the player's return point.
                            if (this.overlapsBox(player) && KeyState.isJustPressed(1)) {
                                if (this.slotValues[7] > 0) {
                                    player.hasTarget = true;
                                } else {
                                    player.hasTarget = false;
                                }
                                player.spareInt = this.posX;
                                if (this.slotValues[6] >= 0) {
                                    Actor linked;
                                    if ((linked = getActor(this.slotValues[6], true)) != null) {
                                        player.returnX = linked.posX;
                                        player.returnY = linked.posY;
                                        // A player already in movement mode 45 has had the move
                                        // started, so it returns early instead of restarting it.
                                        if (player.movementMode == 45) {
                                            return;
                                        }
                                        // The player is placed at this actor's X, switched to mode
                                        // 45 with that mode's first action and flag 0x42000000,
                                        // then transition 2 starts, the camera is refreshed and
                                        // the game is unpaused.
                                        player.posX = player.spareInt;
                                        player.setMovementMode(45);
                                        player.startAction(ActionData.actions[45][0]);
                                        player.setFlag(0x42000000);
                                        GameWorld.startTransition(2);
                                        player.updateCamera();
                                        GameWorld.setPaused(false);
                                        return;
                                    }
                                    // If the linked actor is missing, the return point falls back
                                    // to this actor's own position and no transition starts.
                                    player.returnX = this.posX;
                                    player.returnY = this.posY;
                                }
                            }
                        } else if (this.slotValues[1] != 0 && this.slotValues[8] < this.slotValues[9]) {
                            // The delay is three times slot 2: with slot 2 = 10 the next release
                            // waits until animTimer reaches 30.
                            if (this.animTimer < this.slotValues[2] * 3) {
                                return;
                            }
                            // release the next spawned actor
                            for (int k = this.slotValues[8]; k < this.slotValues[9]; k++) {
                                Actor spawned;
                                // The id for step k sits in slot k + 3; negative or missing ids
                                // are skipped without counting, so the loop tries the next one in
                                // the same frame. At most one actor is released per frame: it
                                // faces the player, gets flag 0x80000008, restarts its action, and
                                // the timer resets.
                                if (this.slotValues[k + 3] < 0 || (spawned = getActor(this.slotValues[k + 3], true)) == null) {
                                    continue;
                                }
                                spawned.faceToward(player);
                                spawned.setFlag(0x80000008);
                                spawned.startAction(spawned.actionId);
                                this.animTimer = 0;
                                this.slotValues[8]++;
                                return;
                            }
                        }
                        return;
                }
                return;
            }
            case 51: {
                if (hasFlag(0x40080000)) {
                    this.clearFlag(0x40080000);
                    // Slot 0 holds the id of the linked actor driven below.
                    this.slotValues[0] = getParam(16399);
                    return;
                }
                Fighter player = GameWorld.player;
                Actor linked = getActor(this.slotValues[0], true);
                if (this.actionId == 0) {
                    // Key bit 0x4000 pressed while overlapping puts the player back in mode 0 with
                    // its first action, sets the linked actor to action 0 and this actor to action
                    // 1; without the key the linked actor is held at action 0.
                    if (this.overlapsOther(player) && KeyState.isJustPressed(0x4000)) {
                        player.setMovementMode(0);
                        player.startAction(ActionData.actions[0][0]);
                        if (linked != null) linked.startAction(0);
                        this.startAction(1);
                    } else if (linked != null) {
                        linked.startAction(0);
                    }
                }
                // Action 1 starts action 1 on the linked actor and moves straight on to action 2,
                // during which the linked actor is kept at its action 2 every frame.
                if (this.actionId == 1) {
                    if (linked != null) linked.startAction(1);
                    this.startAction(2);
                }
                if (this.actionId == 2 && linked != null) {
                    linked.startAction(2);
                }
                return;
            }
            case 53: {
                if (hasFlag(0x40080000)) {
                    this.slotValues[0] = getParam(16399);
                    this.clearFlag(0x40080000);
                    return;
                }
                Actor fighter = GameWorld.player;
                this.fillBounds(1, rectA);
                fighter.fillBounds(1, rectB);
                // (actionId + 1) % 2 is nonzero for even actions: action 0 gives 1 and takes this
                // branch, action 1 gives 0 and takes the else branch.
                if ((this.actionId + 1) % 2 != 0) {
                    if (GameUtil.rectsOverlap(rectA, rectB)) {
                        // On overlap a popup of type 16 shows the amount from slot 0, and the
                        // action moves to the next, odd, one so the popup is not raised again.
                        GameWorld.popupType = 16;
                        GameWorld.popupVisible = true;
                        GameWorld.itemDescrip = "金钱";
                        GameWorld.popupValue = this.slotValues[0];
                        this.startAction(this.actionId + 1);
                        return;
                    }
                } else {
                    // In the odd action the object removes itself once hasFlag(0x44000000) holds.
                    if (this.hasFlag(0x44000000)) {
                        this.deactivate(false);
                        return;
                    }
                    return;
                }
                return;
            }
            case 54: {
                if (hasFlag(0x40080000)) {
                    this.slotValues[0] = getParam(16399);
                    this.clearFlag(0x40080000);
                    return;
                }
                Actor fighter = GameWorld.player;
                this.fillBounds(1, rectA);
                fighter.fillBounds(1, rectB);
                if (GameUtil.rectsOverlap(rectA, rectB)) {
                    // Health rises by slot 0 but is capped at Fighter.fullHealth: with 80 health,
                    // amount 30 and full health 100 the result is 100.
                    fighter.stats[0] = ((fighter.stats[0] + this.slotValues[0]) > Fighter.fullHealth) ? (short) Fighter.fullHealth : (short) (fighter.stats[0] + this.slotValues[0]);

                    this.deactivate(false);
                    GameWorld.popupType = 16;
                    GameWorld.popupVisible = true;
                    GameWorld.itemDescrip = "生命";
                    GameWorld.popupValue = this.slotValues[0];
                }
                return;
            }
            case 55: {
                boolean touchesPlayer = this.overlapsOther(GameWorld.player);
                // Action 6 ends the level: touching it deactivates the object and sets
                // GameWorld.exitReached.
                if (this.actionId == 6) {
                    if (touchesPlayer) {
                        this.deactivate(false);
                        GameWorld.exitReached = true;
                    }
                    return;
                }
                if (touchesPlayer && this.actionId == 7) {
                    if (touchesPlayer) {
                        // This pixel position goes into player parameters 8 and 9 and the player's
                        // flag bits 0x300000ff into parameter 2, all written before
                        // GameWorld.saveProgress runs.
                        GameWorld.player.writeParam((short) 8, this.posX >> 8);
                        GameWorld.player.writeParam((short) 9, this.posY >> 8);
                        GameWorld.player.writeParam((short) 2, (GameWorld.player.flags & 0x300000ff));
                        this.deactivate(false);
                        GameWorld.saveProgress();
                    }
                    return;
                }
                // For other actions, when both flags hold the timer advances once and 0x44000000
                // is cleared; 0x80000008 then mirrors whether the player is touching it this
                // frame.
                if (this.hasFlag(0x44000000) && this.hasFlag(0x80000008)) {
                    this.animTimer = this.animTimer + this.getMoveSpeed();
                    this.clearFlag(0x44000000);
                }
                if (touchesPlayer) {
                    this.setFlag(0x80000008);
                    return;
                }
                this.clearFlag(0x80000008);
                return;
            }
            case 57:
                if (this.hasFlag(0x40080000)) {
                    this.clearFlag(0x40080000);
                    return;
                }
                switch (this.actionId) {
                    case 0:
                        // Action 0 waits until inRangeOfPlayer(40, false) holds, then starts
                        // action 1.
                        if (inRangeOfPlayer(40, false)) {
                            this.startAction(1);
                            return;
                        }
                        break;
                    case 1:
                        // Action 1 moves by the velocity each frame and deactivates once it leaves
                        // its trigger zone.
                        this.posX += this.velocityX;
                        this.posY += this.velocityY;
                        if (!this.inTriggerZone()) {
                            this.deactivate(false);
                            return;
                        }
                        break;
                    case 2: {
                        // Action 2 jitters: a draw above 50 moves right, otherwise left, by
                        // randomInt(2, 4) pixels, and it always moves down by randomInt(2, 5)
                        // pixels; << 8 converts pixels to the fixed-point position.
                        if (GameUtil.randomInt(0, 100) > 50) {
                            this.posX += GameUtil.randomInt(2, 4) << 8;
                        } else {
                            this.posX -= GameUtil.randomInt(2, 4) << 8;
                        }
                        this.posY += GameUtil.randomInt(2, 5) << 8;
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 58: {
                if (hasFlag(0x40080000)) {
                    // Slot 1 holds the damage passed to fighter.attack.
                    this.slotValues[1] = getParam(16399);
                    this.clearFlag(0x40080000);
                    return;
                }
                Fighter fighter = GameWorld.player;
                this.fillBounds(2, rectA);
                fighter.fillBounds(1, rectB);
                if (GameUtil.rectsOverlap(rectA, rectB)) {
                    // hits once, then waits before it can hit again
                    if (this.waitCounter == 0) {
                        fighter.attack(this.slotValues[1]);
                        fighter.setMovementMode(10);
                        fighter.startAction(ActionData.actions[10][0]);
                    }
                    // The post-increment paces the hits: the hit lands when the counter is 0,
                    // frames with counts 0 to 20 return early, and the frame after that falls
                    // through to the reset, so constant overlap hits every 22 frames; leaving the
                    // zone resets the counter so the next overlap hits at once.
                    if (this.waitCounter++ <= 20) {
                        return;
                    }
                }
                this.waitCounter = 0;
                return;
            }
            default:
                break;
        }
    }

    public final void touchPlayer(Fighter player) {
        // Only at the start of an animation frame and while overlapping the player: the player
        // gets flag 0x40800000 and a copy of this animation state, and only then is this actor's
        // own state reset.
        if (isAtFrameStart() && overlaps(player)) {
            player.setFlag(0x40800000);
            copyAnimState(player);
            resetAnimState();
        }
    }

    /** The player attacks this target: he turns to face it. */
    public final void grab(Fighter player) {
        player.faceToward(this);
    }

    /**
     * Registers this actor as the player's nearest target on its side:
     * primary when left of the player, secondary otherwise.
     */
    public final void registerAsTarget() {
        Fighter player = GameWorld.player;
        // Compares horizontal centres: (offset0 + offset2) << 7 is half their sum in fixed point,
        // so offsets 4 and 20 give 12 << 8, a centre 12 pixels right of posX.
        boolean leftOfPlayer = this.posX + ((this.boundsOffsets[2] + this.boundsOffsets[0]) << 7) < player.posX + ((player.boundsOffsets[2] + player.boundsOffsets[0]) << 7);
        Actor current;
        if (leftOfPlayer) {
            current = player.primaryTarget;
        } else {
            current = player.secondaryTarget;
        }
        // The slot on this side is replaced only when it is empty or its target is farther by
        // approxDistance than this actor; equal distances keep the current target.
        if (current == null || GameUtil.approxDistance(player.posX - current.posX, player.posY - current.posY) > GameUtil.approxDistance(player.posX - this.posX, player.posY - this.posY)) {
            if (leftOfPlayer) {
                player.primaryTarget = this;
            } else {
                player.secondaryTarget = this;
            }
        }
    }

    /**
     * Calculates screen position and renders the current animation frame, flipped when flag 0x80000001 is set.
     */
    public final void render(Graphics graphics) {
        // A negative animationId means there is nothing to draw.
        if (this.animationId < 0) {
            return;
        }
        SpriteSheet sheet;
        (sheet = SpriteSheet.animations[this.animationId]).drawFrame(graphics, this.actionId, this.frameIndex, (this.posX >> 8) - GameWorld.cameraX, (this.posY >> 8) - GameWorld.cameraY, this.hasFlag(0x80000001));
    }

    /**
     * Returns the render type table and an empty table.
     */
    public final byte[][] getFrameTable() {
        return new byte[][]{renderTypes, new byte[0]};
    }
}
