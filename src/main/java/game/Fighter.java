/*
 * Drives a player-controlled fighter: each frame update() reads KeyState, runs a state machine
 * keyed on movementMode, and changes state by pairing setMovementMode with startAction on entries
 * of ActionData.actions. setMovementMode adjusts the collision and camera-anchor flags for the new
 * mode, and updateCamera turns those anchor flags into a camera position for GameWorld. Attacks go
 * from handleAttackInput into the static combo tables through pickComboIndex and applyComboStep,
 * and strikeTargets applies hits to other actors. primaryTarget and secondaryTarget are cleared at
 * the end of every update that pickUp does not cut short, so they must be set again before the
 * next frame. handleContact attaches and detaches the platform that pushBox, followBox and
 * canClimbBox read.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionData;
import unnamed.GameUtil;
import unnamed.KeyState;

public final class Fighter extends Actor
{
    /**
     * Cleared at the end of each update pass that runs the state machine, like moved and
     * jumpedThisFrame, so it only describes one frame.
     */
    private boolean wasHit;
    private boolean moved;
    /**
     * Radius of the swing arc in pixels; mode 24 shifts it left by 8 into the 1/256 units of posX
     * and posY before scaling it by cos and sin of arcPhase.
     */
    private int swingRadius;
    /**
     * Swing speed in arcPhase units per frame; its sign gives the direction of travel along the
     * arc, and the swing code clamps it to plus or minus maxVelocity.
     */
    private int velocity;
    /**
     * Added to velocity on each swing frame; its sign flips each time the arc crosses the middle
     * after a reversal, and it is reset to plus or minus baseAccel when a swing starts.
     */
    private int acceleration = 2;
    /**
     * Position on the arc, clamped to 0..128; 64, the value mode 24 starts from, is the middle
     * where the swing code checks whether the motion has died down.
     */
    private int arcPhase;
    private boolean jumpedThisFrame;
    /**
     * True while the swing is at rest: arc integration is skipped, and the first push on key 4 or
     * 8 sets velocity to a fixed 8 or -8 instead of scaling the current value.
     */
    private boolean firstFrame = true;
    /**
     * Allows one push on key 4 per half swing: cleared when used, and set again when velocity
     * reverses or the swing comes to rest.
     */
    private boolean pressedLeft;
    /**
     * Allows one push on key 8 per half swing, with the same reset points as pressedLeft.
     */
    private boolean pressedRight;
    /**
     * Expected direction of travel, compared with the sign of velocity: once velocity stops
     * agreeing with it (non-negative while false, non-positive while true), the swing has reached
     * an end and reverses.
     */
    private boolean goingUp;
    /**
     * Set when the swing reverses and cleared the next time the arc crosses 64, so the
     * middle-crossing logic runs once per half swing.
     */
    private boolean turned;
    /**
     * Upper bound on the magnitude of velocity; with acceleration 2 and no pushes, velocity goes
     * 0, 2, 4 ... 14, and the 16 reached on the eighth step is clamped to 15.
     */
    private int maxVelocity = 15;
    /**
     * Magnitude of acceleration when a swing starts; its sign comes from the facing when mode 24
     * is entered, and from the key on the first push from rest.
     */
    private int baseAccel = 2;
    /**
     * Hit counter: each stomp in the jump mode adds one, a strike from strikeTargets sets it to 1,
     * and entering mode 7 resets it to 0.
     */
    public int comboCount = 0;
    /**
     * Frames left to accept the next combo key; pickComboIndex counts it down and sets it to -1
     * once a key is chosen, and applyComboStep and handleAttackInput set it to 10.
     */
    private int comboWindow;
    /**
     * Row i is one combo and column stepIndex is the key pickComboIndex waits for at that step, so
     * the three-column row allows three steps.
     */
    private static int[][] comboTable = {{16384}, {16384, 16384, 16384}}; // key expected at each combo step
    /**
     * Same shape as comboTable; applyComboStep passes the entry at [selectedIndex][stepIndex]
     * straight to startAction.
     */
    private static int[][] comboSteps = {{6}, {-1, 6, -1}}; // action started at each combo step
    /**
     * Cached row count, 2 here, used as the loop bound in pickComboIndex.
     */
    private static int comboTableLength = comboTable.length;
    /**
     * Bit i set means combo row i can still continue; rows are dropped when finished or when
     * another row wins a step. Like the other static combo fields, it is shared by every Fighter
     * instance.
     */
    private static int activeMask;
    /**
     * Column of the combo tables for the next step; applyComboStep increments it, and
     * handleAttackInput resets it to 0 when it starts a combo.
     */
    private static byte stepIndex;
    /**
     * Row chosen by pickComboIndex for the pending step, or -1 when none is chosen; applyComboStep
     * consumes it and sets it back to -1.
     */
    private static int selectedIndex;
    /**
     * Starting health, copied from the same parameter as stats[0] in reset; because it is static,
     * the last Fighter to be reset sets it for all.
     */
    static int fullHealth = 0;
    /**
     * Read by handleAttackInput and by the single-target branch of strikeTargets; update sets it
     * to null at the end of each frame, so it holds only what was assigned since the last update.
     */
    public Mover primaryTarget;
    /**
     * Fallback for primaryTarget in handleAttackInput; strikeTargets uses it in place of
     * primaryTarget when flag -2147483647 is clear.
     */
    public Mover secondaryTarget;
    /**
     * When true, the camera branches for anchor bits 0x1000000 and 0x2000000 also call
     * clampToBounds.
     */
    public static boolean cameraLocked = false;
    /**
     * Nonzero selects the sweep in strikeTargets that hits every overlapping actor; zero hits only
     * one of the two targets.
     */
    private static int multiTarget = 1;
    /**
     * Read in mode 45 while GameWorld.scene is 18: true ends the game, and false sends the fighter
     * back to returnX, returnY and restarts the level.
     */
    boolean hasTarget;
    int spareInt;
    /**
     * Position in 1/256-pixel units, like posX, restored in mode 45 before GameWorld.restartLevel.
     */
    int returnX;
    int returnY;


    /**
     * stats[0] and fullHealth come from parameter 16399, and stats[14], the damage that stomps
     * deal in mode 5, comes from 16400. Mode 0 and its idle action are set before fallFast, and
     * collisionMask gains bits 0 and 24; mode 24 clears bit 24 and sets 0x20 while swinging, and
     * its attack exit restores both.
     */
    final void reset()
    {
        super.reset();
        fullHealth = stats[0] = getParam(16399);
        stats[14] = getParam(16400);
        setMovementMode(0);
        startAction(ActionData.actions[0][0]);
        collisionMask |= 0x1000001;
        fallFast();
    }

    /**
     * Returns false and leaves every flag untouched when Actor's setMovementMode rejects the mode,
     * so callers such as tryTeeter and the crouch checks use the result to decide whether to start
     * the new action. Otherwise it resets collision bit 0, the camera anchor defaults and two flag
     * groups, then applies per-mode changes.
     */
    public final boolean setMovementMode(int mode)
    {
        if (!super.setMovementMode(mode))
            return false;
        // Collision bit 0 stays on only for modes 0, 1, 2, 3, 4 and 7 with no platform attached;
        // any other mode, or standing on a platform, turns it off.
        if (mode != 1 && mode != 0 && mode != 2 && mode != 3 && mode != 4 && mode != 7 || platform != null)
        {
            collisionMask &= ~1;
        } else
        {
            collisionMask |= 1;
        }
        // Every mode starts from the same baseline: flag group 1509949440 cleared,
        // defaultAnchorFlags 2060 and flag group 1073745920 set. The cases that follow only record
        // differences from it.
        clearFlag(1509949440);
        defaultAnchorFlags = 2060;
        setFlag(1073745920);
        switch (mode)
        {
            // These modes keep the baseline and, unlike the default case, leave bit 28 of
            // anchorFlags as it was.
            case 2:
            case 6:
            case 8:
            case 14:
            case 49:
                break;
            // Bit 28 of anchorFlags is set for the jump; every mode that reaches the default case
            // clears it again.
            case 5:
                anchorFlags |= 0x10000000;
                break;
            case 7:
                // Landing resets the hit counter that stomps build up in mode 5.
                comboCount = 0;
                break;
            case 13:
            case 26:
                clearFlag(1073745920);
                break;
            case 19:
                // Default 1545 (0x609) for mode 19: updateCamera subtracts 20 from the camera y
                // instead of 80 and offsets the camera x by 30 pixels, with the sign following the
                // facing.
                defaultAnchorFlags = 1545;
                break;
            case 24:
                // start swinging around the pivot
                posX = 0;
                // Entry places the fighter at x 0 and y swingRadius (in 1/256 units) with arcPhase
                // at the middle value 64; later swing frames overwrite posX and posY from the arc.
                posY = (swingRadius << 8);
                goingUp = getDirection() == -1;
                arcPhase = 64;
                turned = true;
                firstFrame = false;
                pressedLeft = true;
                pressedRight = true;
                // Initial swing: velocity 8 and acceleration +baseAccel when the direction is -1,
                // otherwise -8 and -baseAccel. Both press flags are set so the first key can push
                // at once.
                velocity = (getDirection() == -1 ? 8 : -8);
                acceleration = (getDirection() == -1 ? baseAccel : -baseAccel);
                // Bit 24 is off and 0x20 on while swinging; the attack-key exit in the swing case
                // reverses both.
                collisionMask &= 0xfeffffff;
                collisionMask |= 0x20;
                break;
            case 28:
                // Mode 28 uses 2056 (0x808), which gives no vertical offset and no sideways shift
                // in updateCamera, and it clears the 1073745920 group as modes 13 and 26 do.
                defaultAnchorFlags = 2056;
                clearFlag(1073745920);
                break;
            default:
                anchorFlags &= 0xefffffff;
                break;
        }
        return true;
    }

    /**
     * Computes the camera centre in pixels from the fighter position and the anchor bytes, then
     * passes it to GameWorld.setCamera. Each of the two low bytes comes from anchorFlags when
     * nonzero and from defaultAnchorFlags otherwise, while the top byte is always taken from
     * anchorFlags.
     */
    public final void updateCamera()
    {
        // Merged anchor: with anchorFlags 0 and default 2060 (0x80C), surface is 0x80C; with
        // anchorFlags 0x03000000 it becomes 0x0300080C, keeping the lock bits.
        int surface = anchorFlags & ~0xffffff
                | ((anchorFlags & 0xff) != 0 ? anchorFlags : defaultAnchorFlags) & 0xff
                | ((anchorFlags & 0xff00) != 0 ? anchorFlags : defaultAnchorFlags) & 0xff00;
        // The low byte sets the vertical offset in 20-pixel steps above a base of 8: byte 12
        // subtracts 80 from the pixel y, and byte 8 subtracts nothing.
        int y = (posY >> 8) - ((surface & 0xff) - 8) * 20;
        // The second byte sets the horizontal offset in 15-pixel steps around 0x08: 0x08 gives 0,
        // 0x06 gives -30 and 0x0A gives 30.
        int j = ((surface & 0xff00) - 2048 >> 8) * 15;
        // With facing -1 the offset is mirrored, but only when it came from the defaults; a second
        // byte set explicitly in anchorFlags keeps its sign.
        if (getDirection() == -1 && (anchorFlags & 0xff00) == 0)
        {
            j = -j;
        }
        // k keeps the signed offset so the bounded branch can compare the fighter's x against the
        // edge margins shifted by the same amount.
        int k = j;
        int x = (posX >> 8) - j;
        // Bit 24 pins the camera x to lockedCameraX, bit 27 pins the camera y to lockedCameraY,
        // and bit 25 keeps x inside boundsMinX..boundsMaxX with y pinned; the first of these found
        // in that order wins.
        if ((surface & 0x1000000) != 0)
        {
            x = lockedCameraX;
            if (cameraLocked)
                clampToBounds();
        } else if ((surface & 0x8000000) != 0)
        {
            y = lockedCameraY;
        } else if ((surface & 0x2000000) != 0)
        {
            // An area narrower than 240 pixels cannot hold a 120-pixel margin on each side, so the
            // camera stays at lockedCameraX and the bounds are rebuilt as lockedCameraX minus and
            // plus 120.
            if (boundsMaxX - boundsMinX < 240)
            {
                x = lockedCameraX;
                boundsMinX = lockedCameraX - 120;
                boundsMaxX = lockedCameraX + 120;
            } else if (posX >> 8 < boundsMinX + 120 + k)
            {
                // Example: with boundsMinX 0 and k 0, a pixel x of 50 gives a camera x of 120,
                // while at pixel x 200 the computed x is kept unless it passes the far margin.
                x = boundsMinX + 120;
            } else if (posX >> 8 > boundsMaxX - 120 + k)
            {
                x = boundsMaxX - 120;
            }
            y = lockedCameraY;
            if (cameraLocked)
                clampToBounds();
        }
        GameWorld.setCamera(x, y);
        // Anchor overrides last one frame unless a lock bit is set; a locked anchor keeps its
        // bytes for the following frames.
        if ((surface & 0x1000000) == 0 && (surface & 0x8000000) == 0 && (surface & 0x2000000) == 0)
        {
            anchorFlags = 0;
        }
    }

    /**
     * Runs one frame of the fighter. The frame is skipped entirely when pickUp() succeeds outside
     * the script state and state 14, and the state machine runs only when GameWorld.activeSlot is
     * negative or the player's parameter 16399 is neither 0 nor 1. Inside it, movement and blocker
     * pushes come first, then hit and death handling, the combo poll, and finally the per-mode
     * switch.
     */
    public final void update()
    {
        if (GameWorld.state != GameWorld.STATE_SCRIPT && GameWorld.state != 14 && pickUp())
        {
            return;
        }
        if (GameWorld.activeSlot < 0 || GameWorld.player.getParam(16399) != 0 && GameWorld.player.getParam(16399) != 1)
        {
            // animTimer advances by the move speed each frame; modes compare it with multiples of
            // getMoveSpeed to time windows such as the rising boost in mode 5.
            animTimer += getMoveSpeed();
            applyMovement();
            // The probe direction follows horizontal speed in whole pixels; when velocityX >> 8 is
            // 0 (velocityX from 0 to 255) the facing is used, while small negative speeds still
            // give -1.
            int direction = velocityX >> 8;
            if (direction == 0)
                direction = getDirection();
            Actor b = findBlocker(direction, -1);
            // Against a living blocker, the fighter takes the knockback itself when it is free on
            // both sides and not in mode 28, 12, 8 or 9; otherwise the blocker is pushed back
            // instead.
            if (b != null && b.stats[0] > 0)
            {
                if (!blockedBack && !blockedFront && movementMode != 28 && movementMode != 12 && movementMode != 8 && movementMode != 9)
                {
                    knockbackX = distanceTo(b) - posX;
                    // The extra 256 moves one more pixel past the contact in the direction of
                    // velocityX, or toward negative x when velocityX is 0.
                    knockbackX += velocityX > 0 ? 256 : -256;
                } else
                {
                    b.knockbackX = b.distanceTo(this) - b.posX;
                }
            }
            applyPendingAction();

            // Flag 1074790400 is the one strikeTargets sets on the actors it hits, so here it
            // means this fighter was hit. Zero health leads to death mode 11, modes 19 and 24 only
            // play their hit action, and any other mode except 10 switches to recoil mode 10, with
            // a downward velocityY of 1024 in the air. Clearing the flag afterwards handles each
            // hit once.
            if (hasFlag(1074790400))
            {
                if (stats[0] <= 0)
                {
                    setMovementMode(11);
                    animateWithOffsets(ActionData.actions[11][0], -1, 3);
                    setFlag(1107296256);
                } else if (movementMode == 19)
                {
                    startAction(ActionData.actions[19][3]);
                } else if (movementMode == 24)
                {
                    startAction(ActionData.actions[24][0]);
                } else if (movementMode != 10)
                {
                    setMovementMode(10);
                    startAction(ActionData.actions[10][0]);
                    if (!onGround)
                    {
                        velocityY = 1024;
                    }
                }
                clearFlag(1074790400);
            }
            // Polled every frame so that a combo key pressed during the 10-frame window is
            // recorded before mode 8 or 9 asks applyComboStep for the next step.
            pickComboIndex();
            // The mode 11 check keeps the death from restarting on every frame; clearing KeyState
            // drops input that was already pending.
            if (inDeathZone && movementMode != 11)
            {
                setMovementMode(11);
                setFlag(1107296256);
                startAction(ActionData.actions[11][0]);
                KeyState.clearState();
            }
            // Cases follow one pattern: test the input or state that ends the current action, call
            // setMovementMode and startAction together, and break so that no later check in the
            // case sees the new mode.
            switch (movementMode)
            {
                // Standing. The result of startFalling is not used, so the attack key and key 32
                // are still read on the frame the fighter leaves the ground.
                case 0:
                    startFalling();
                    handleAttackInput();
                    if (KeyState.isJustPressed(32))
                    {
                        setMovementMode(48);
                        startAction(ActionData.actions[48][0]);
                    }
                    // New moves start only from the idle action 0[0]; during the turn action 0[2]
                    // input is ignored until it ends.
                    if (actionId == ActionData.actions[0][0])
                    {
                        // setMovementMode(4) is part of the condition, so the crouch action starts
                        // only when the mode change is accepted.
                        if ((KeyState.isJustPressed(2) || KeyState.isHeld(2)) && setMovementMode(4))
                        {
                            startAction(ActionData.actions[4][0]);
                            break;
                        }
                        // The key pointing against the facing starts the turn action; the facing
                        // itself flips only when that action ends.
                        if (KeyState.isJustPressed(facingBit(false))
                                || KeyState.isHeld(facingBit(false)))
                        {
                            startAction(ActionData.actions[0][2]);
                        }
                        if (KeyState.isHeld(facingBit(true))
                                || KeyState.isJustPressed(facingBit(true)))
                        {
                            setMovementMode(1);
                            startAction(ActionData.actions[1][0]);
                            clearFlag(1107296256);
                            break;
                        }
                        if (KeyState.isJustPressed(1) || KeyState.isHeld(1))
                        {
                            setMovementMode(5);
                            startAction(ActionData.actions[5][3]);
                            setFlag(1107296256);
                            clearFlag(1073743872);
                        }
                        break;
                    }
                    // Once flag 1140850688 is set during the turn action, idle is restored and
                    // only then is the facing flipped.
                    if (actionId == ActionData.actions[0][2] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[0][0]);
                        flipFacing();
                    }
                    break;
                // Walking. Releasing the forward key returns to standing, and flag 1140850688
                // moves on to mode 2 if that mode is accepted.
                case 1:
                    startFalling();
                    handleAttackInput();
                    tryTeeter();
                    tryJump();
                    if (!KeyState.isHeld(facingBit(true)))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                        break;
                    }
                    if (hasFlag(1140850688) && setMovementMode(2))
                    {
                        startAction(ActionData.actions[2][0]);
                        clearFlag(1107296256);
                    }
                    break;
                // Mode 2 can go straight into a crouch; when flag 1140850688 is set and the
                // forward key is up, returnToStand turns it into mode 3.
                case 2:
                    startFalling();
                    handleAttackInput();
                    if ((KeyState.isJustPressed(2) || KeyState.isHeld(2)) && setMovementMode(4))
                    {
                        startAction(ActionData.actions[4][0]);
                        break;
                    }
                    tryTeeter();
                    tryJump();
                    if (hasFlag(1140850688)
                            && !KeyState.isHeld(facingBit(true)))
                    {
                        returnToStand();
                    }
                    break;
                // Mode 3, reached from mode 2 through returnToStand, falls if the ground
                // disappears and stands once flag 1140850688 is set.
                case 3:
                    if (!onGround)
                    {
                        setMovementMode(6);
                        startAction(ActionData.actions[6][0]);
                        break;
                    }
                    if (hasFlag(1140850688))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                    }
                    break;
                // Crouch. Only the plain crouch action 4[0] reacts to input: the reverse key flips
                // the facing, and releasing key 2 stands up through returnToStand.
                case 4:
                    startFalling();
                    if (actionId == ActionData.actions[4][0])
                    {
                        if (KeyState.isJustPressed(facingBit(false)))
                        {
                            flipFacing();
                            break;
                        }
                        if (!KeyState.isHeld(2))
                        {
                            returnToStand();
                        }
                        // drop through a tile of type 17 below
                        if (TileMap.tileAtPixel(posX, posY + 256) == 17
                                && KeyState.isJustPressed(64))
                        {
                            // One pixel (256 units) lower is the row that tileAtPixel just tested,
                            // so the fighter starts falling in mode 6 inside the tile it drops
                            // through, with onHazard set.
                            posY += 256;
                            onHazard = true;
                            setMovementMode(6);
                            setFlag(1107296256);
                            startAction(ActionData.actions[6][0]);
                        }
                    }
                    break;
                // Jump. Keys 4 and 8 set a fixed horizontal speed of -2048 or 2048 (8 pixels per
                // frame) rather than adding to the current one.
                case 5:
                {
                    if (KeyState.isJustPressed(4))
                    {
                        velocityX = -2048;
                    }
                    if (KeyState.isJustPressed(8))
                    {
                        velocityX = 2048;
                    }
                    // Holding key 2 while falling adds three times accelY per frame, (accelY << 1)
                    // + accelY; an accelY of 100 would add 300.
                    if (velocityY > 0 && KeyState.isHeld(2))
                    {
                        velocityY += (accelY << 1) + accelY;
                    }
                    // Early in the rise (animTimer below four move-speed steps), key 1 adds 256
                    // upward units per frame and otherwise half of accelY is added, so releasing
                    // key 1 early gives a lower jump.
                    if (velocityY <= 0 && animTimer < 4 * getMoveSpeed())
                    {
                        if (KeyState.isHeld(1))
                        {
                            velocityY -= 256;
                        } else
                        {
                            velocityY += accelY >> 1;
                        }
                    }
                    // The attack key in any of the four jump actions switches to air-attack mode
                    // 8; action 8[5] is the one left running, because it is started last.
                    if ((actionId == ActionData.actions[5][1]
                            || actionId == ActionData.actions[5][3]
                            || actionId == ActionData.actions[5][4]
                            || actionId == ActionData.actions[5][2])
                            && (KeyState.isJustPressed(16384) || KeyState.isHeld(16384)))
                    {
                        clearFlag(1090519040);
                        setFlag(1107296256);
                        startAction(ActionData.actions[8][2]);
                        setMovementMode(8);
                        startAction(ActionData.actions[8][5]);
                    }
                    // Actions 5[1] and 5[3] run while velocityY is negative; once it reaches zero
                    // or more they turn into 5[2] and 5[4].
                    if (actionId == ActionData.actions[5][1])
                    {
                        if (velocityY >= 0)
                        {
                            clearFlag(1090519040);
                            startAction(ActionData.actions[5][2]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[5][3])
                    {
                        if (velocityY >= 0)
                        {
                            clearFlag(1090519040);
                            startAction(ActionData.actions[5][4]);
                        }
                        break;
                    }
                    // Only 5[2], 5[4] and 5[11] go on to the landing and stomp checks. The
                    // air-attack action 8[2] lands into mode 7, or falls in mode 6 once flag
                    // 1140850688 is set.
                    if (actionId != ActionData.actions[5][4] && actionId != ActionData.actions[5][11] && actionId != ActionData.actions[5][2])
                    {
                        if (actionId == ActionData.actions[8][2])
                        {
                            if (onGround)
                            {
                                setMovementMode(7);
                                startAction(ActionData.actions[7][1]);
                                break;
                            }
                            if (hasFlag(1140850688))
                            {
                                setMovementMode(6);
                                clearFlag(1090519040);
                                setFlag(1107296256);
                                startAction(ActionData.actions[6][0]);
                            }
                        }
                        break;
                    }
                    // checkInterrupts may switch to a ledge, wall or climbing mode; stopping here
                    // keeps the stomp loop from running in the new mode.
                    if (checkInterrupts())
                    {
                        break;
                    }
                    // bounce off actors landed on from above
                    for (int k = GameWorld.firstActive; k != -1; k = GameWorld.nextActive[k])
                    {
                        Actor a = GameWorld.actors[k];
                        boolean flag1 = false;
                        // Only actors with class flag 32 and without flag 1074003968 can be landed
                        // on; bit 2 from checkCollisionSides is the same top contact that
                        // handleContact uses for platforms.
                        if (a.hasClassFlag(32) && !a.hasFlag(1074003968))
                        {
                            int j = checkCollisionSides(a, 2);
                            if ((j & 2) != 0)
                            {
                                comboCount++;
                                GameWorld.hitPause = 0;
                                System.out.println("combCount = " + comboCount);
                                // The feet snap onto the target's top edge (its boundsOffsets[1]
                                // in pixels) before the bounce.
                                posY = a.posY + (a.boundsOffsets[1] << 8);
                                spawn(15, 0, posX, posY, false);
                                // Both speeds are read before startAction and written after it, so
                                // the bounce uses the speeds from before the new action began.
                                int oldY = velocityY;
                                int oldX = velocityX;
                                startAction(ActionData.actions[5][3]);
                                setFlag(1107296256);
                                // Bounce: the speed is reversed and grows by a quarter, capped at
                                // -5120. Falling at 2048 gives -2560; falling at 4608 would give
                                // -5760 and is clamped to -5120.
                                velocityY = -(oldY + oldY / 4);
                                if (velocityY <= -5120)
                                {
                                    velocityY = -5120;
                                }
                                velocityX = oldX;
                                flag1 = true;
                            }
                        }
                        if (flag1)
                        {
                            // Damage comes from stats[14], loaded in reset; every stomped actor in
                            // the list is hit, so several can be hit on the same frame.
                            a.attack(stats[14]);
                        }
                    }
                    // Landing after the stomp checks goes to mode 7 with action 7[0].
                    if (onGround)
                    {
                        setMovementMode(7);
                        startAction(ActionData.actions[7][0]);
                    }
                    break;
                }
                // Falling: the reverse key flips the facing, keys 4 and 8 set the same fixed
                // horizontal speeds as the jump, and touching ground lands in mode 7.
                case 6:
                    if (KeyState.isJustPressed(facingBit(false)))
                    {
                        flipFacing();
                    }
                    if (KeyState.isJustPressed(4))
                    {
                        velocityX = -2048;
                    }
                    if (KeyState.isJustPressed(8))
                    {
                        velocityX = 2048;
                    }
                    if (onGround)
                    {
                        setMovementMode(7);
                        startAction(ActionData.actions[7][0]);
                    }
                    break;
                // Landing: leaving the ground again falls, the forward key walks, and flag
                // 1140850688 hands over to returnToStand, which checks for headroom.
                case 7:
                    if (!onGround)
                    {
                        setMovementMode(6);
                        startAction(ActionData.actions[6][0]);
                        break;
                    }
                    if (KeyState.isHeld(facingBit(true))
                            || KeyState.isJustPressed(facingBit(true)))
                    {
                        setMovementMode(1);
                        startAction(ActionData.actions[1][0]);
                        clearFlag(1107296256);
                        break;
                    }
                    if (hasFlag(1140850688))
                    {
                        returnToStand();
                    }
                    break;
                // Attack modes. Losing the ground after flag 1140850688 falls; otherwise
                // strikeTargets runs each frame and, on the flag, applyComboStep either starts the
                // next combo action or, when none is pending, the fighter stands. Flag 1073807360,
                // set by a single-target hit, is cleared after each step.
                case 8:
                case 9:
                    if (!onGround && hasFlag(1140850688))
                    {
                        setMovementMode(6);
                        clearFlag(1090519040);
                        startAction(ActionData.actions[6][0]);
                        break;
                    }
                    strikeTargets();
                    if (hasFlag(1140850688))
                    {
                        if (!applyComboStep())
                        {
                            setMovementMode(0);
                            startAction(ActionData.actions[0][0]);
                        }
                        clearFlag(1073807360);
                    }
                    break;
                // Recoil after a hit. On flag 1140850688 the fighter goes back to standing or
                // crouching if that was previousMode, falls when airborne, and otherwise goes
                // through returnToStand.
                case 10:
                    if (hasFlag(1140850688))
                    {
                        clearFlag(1509949440);
                        if (previousMode == 0)
                        {
                            setMovementMode(previousMode);
                            startAction(ActionData.actions[0][0]);
                            break;
                        }
                        if (previousMode == 4)
                        {
                            setMovementMode(previousMode);
                            startAction(ActionData.actions[4][0]);
                            break;
                        }
                        if (!onGround)
                        {
                            setMovementMode(6);
                            animateWithOffsets(ActionData.actions[6][0], 8, 1);
                            startAction(ActionData.actions[6][0]);
                            break;
                        }
                        returnToStand();
                    }
                    break;
                // Death: action 11[0] is followed by 11[1], while any other action ends directly;
                // in both paths flag 1140850688 deactivates the fighter and switches GameWorld to
                // STATE_OVER.
                case 11:
                    if (actionId == ActionData.actions[11][0])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[11][1]);
                            setActive(false);
                            GameWorld.setState(GameWorld.STATE_OVER);
                        }
                        break;
                    }
                    if (hasFlag(1140850688))
                    {
                        setActive(false);
                        GameWorld.setState(GameWorld.STATE_OVER);
                    }
                    break;
                // Action 12[1] ends in the hang mode 13 with setFacing(getDirection()), and 12[0]
                // ends through returnToStand.
                case 12:
                    if (actionId == ActionData.actions[12][1])
                    {
                        if (hasFlag(1140850688))
                        {
                            setMovementMode(13);
                            setFacing(getDirection());
                            startAction(ActionData.actions[13][0]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[12][0] && hasFlag(1140850688))
                    {
                        returnToStand();
                    }
                    break;
                // Hanging: key 1 starts mode 12, key 2 lets go into a fall, and action 13[1] drops
                // on its own once animTimer reaches 30.
                case 13:
                    if (KeyState.isJustPressed(1))
                    {
                        setMovementMode(12);
                        startAction(ActionData.actions[12][0]);
                        setFlag(1107296256);
                        break;
                    }
                    if (KeyState.isJustPressed(2))
                    {
                        setMovementMode(6);
                        animateWithOffsets(ActionData.actions[6][0], 8, 1);
                        break;
                    }
                    if (actionId == ActionData.actions[13][3])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[13][0]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[13][1])
                    {
                        if (animTimer >= 30)
                        {
                            setMovementMode(6);
                            animateWithOffsets(ActionData.actions[6][0], 8, 1);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[13][2] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[13][0]);
                    }
                    break;
                // From 14[0], key 1 starts mode 16, a found ledge snaps to ledgeX, ledgeY and
                // hangs, and holding the forward key keeps 14[0] until flag 1140850688 is set;
                // otherwise 14[1] begins.
                case 14:
                    if (actionId == ActionData.actions[14][0])
                    {
                        if (KeyState.isJustPressed(1))
                        {
                            setMovementMode(16);
                            animateWithOffsets(ActionData.actions[16][0], 8, -1);
                            break;
                        }
                        if (ledgeFound)
                        {
                            posX = ledgeX;
                            posY = ledgeY;
                            setMovementMode(13);
                            startAction(ActionData.actions[13][0]);
                            break;
                        }
                        if (KeyState.isHeld(facingBit(true)) && !hasFlag(1140850688))
                        {
                            break;
                        }
                        setFlag(1107296256);
                        startAction(ActionData.actions[14][1]);
                        break;
                    }
                    // 14[1] lands in mode 7 when on ground and still accepts key 1 for mode 16.
                    if (actionId == ActionData.actions[14][1])
                    {
                        if (KeyState.isJustPressed(1))
                        {
                            setMovementMode(16);
                            animateWithOffsets(ActionData.actions[16][0], 8, -1);
                            break;
                        }
                        if (onGround)
                        {
                            setMovementMode(7);
                            animateWithOffsets(ActionData.actions[7][0], 8, -1);
                        }
                        break;
                    }
                    // 14[2] ends by jumping away: mode 5 with 5[1] and the facing flipped.
                    if (actionId == ActionData.actions[14][2] && hasFlag(1140850688))
                    {
                        setMovementMode(5);
                        animateWithOffsets(ActionData.actions[5][1], 8, -1);
                        flipFacing();
                    }
                    break;
                // Mode 15 lasts one frame and turns straight into a fall.
                case 15:
                    setMovementMode(6);
                    startAction(ActionData.actions[6][0]);
                    break;
                // After flipFacing the direction is the new one, so the horizontal speed of 3072
                // (12 pixels per frame) points the way the fighter now faces.
                case 16:
                    if (hasFlag(1140850688))
                    {
                        flipFacing();
                        setMovementMode(5);
                        animateWithOffsets(ActionData.actions[5][1], 8, -1);
                        if (getDirection() == 1)
                        {
                            velocityX = 3072;
                            break;
                        }
                        velocityX = -3072;
                    }
                    break;
                // Mode 19 keeps posY at 0 and stops the box from crossing x 0: if the left offset
                // would go below 0 after this frame's velocityX, posX is set so that edge sits at
                // 0, and the right offset is treated the same way above 0. rectA holds pixel
                // offsets from copyOffsets, hence the shift by 8.
                case 19:
                    copyOffsets(1, rectA);
                    if (posX + velocityX + (rectA[0] << 8) < 0)
                    {
                        posX = -(rectA[0] << 8);
                        velocityX = 0;
                    } else if (posX + velocityX + (rectA[2] << 8) > 0)
                    {
                        posX = -(rectA[2] << 8);
                        velocityX = 0;
                    }
                    posY = 0;
                    // 19[0] leads to 19[2], which waits for input: the forward key moves with
                    // 19[1], the reverse key flips first, the attack key strikes with 19[4], and
                    // no input leaves the mode by falling.
                    if (actionId == ActionData.actions[19][0])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[19][2]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[19][2])
                    {
                        if (KeyState.isJustPressed(facingBit(true))
                                || KeyState.isHeld(facingBit(true)))
                        {
                            startAction(ActionData.actions[19][1]);
                            break;
                        }
                        if (KeyState.isJustPressed(facingBit(false))
                                || KeyState.isHeld(facingBit(false)))
                        {
                            flipFacing();
                            startAction(ActionData.actions[19][1]);
                            break;
                        }
                        if (KeyState.isJustPressed(16384))
                        {
                            startAction(ActionData.actions[19][4]);
                            break;
                        }
                        setMovementMode(6);
                        animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        break;
                    }
                    // 19[1] keeps moving while either direction key is held, and the attack key
                    // can interrupt it with 19[4].
                    if (actionId == ActionData.actions[19][1])
                    {
                        if (!KeyState.isHeld(facingBit(true))
                                && !KeyState.isHeld(facingBit(false)))
                        {
                            startAction(ActionData.actions[19][2]);
                            break;
                        }
                        if (KeyState.isJustPressed(16384))
                        {
                            startAction(ActionData.actions[19][4]);
                        }
                        break;
                    }
                    // 19[4] strikes on frame starts and returns to 19[2] on flag 1140850688;
                    // 19[3], started when this fighter is hit in this mode, also returns to 19[2].
                    if (actionId == ActionData.actions[19][4])
                    {
                        strikeTargets();
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[19][2]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[19][3] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[19][2]);
                    }
                    break;
                // Mode 20 strikes every frame; key 1 jumps out, and a wall ahead drops into a
                // fall.
                case 20:
                    strikeTargets();
                    if (KeyState.isJustPressed(1))
                    {
                        setMovementMode(5);
                        animateWithOffsets(ActionData.actions[5][1], 0, 1);
                        setFlag(1107296256);
                        break;
                    }
                    if (blockedFront)
                    {
                        setMovementMode(6);
                        animateWithOffsets(ActionData.actions[6][0], 8, 3);
                    }
                    break;
                // A found ledge with key 1 goes to mode 12 from any action here. 23[0] leads to
                // 23[1], which waits: key 1 starts 23[2] and key 2 starts 23[3].
                case 23:
                    if (ledgeFound && (KeyState.isJustPressed(1) || KeyState.isHeld(1)))
                    {
                        posX = ledgeX;
                        posY = ledgeY;
                        setMovementMode(12);
                        startAction(ActionData.actions[12][0]);
                        setFlag(1107296256);
                    }
                    if (actionId == ActionData.actions[23][0] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[23][1]);
                    }
                    if (actionId == ActionData.actions[23][1])
                    {
                        if (KeyState.isJustPressed(1))
                        {
                            startAction(ActionData.actions[23][2]);
                        }
                        if (KeyState.isJustPressed(2))
                        {
                            startAction(ActionData.actions[23][3]);
                        }
                        break;
                    }
                    // 23[2] lasts while key 1 is down; when the bottom of box 1 (rectA[3] after
                    // fillBounds) is negative, velocityY is set to zero.
                    if (actionId == ActionData.actions[23][2])
                    {
                        if (!KeyState.isHeld(1))
                        {
                            startAction(ActionData.actions[23][1]);
                            break;
                        }
                        fillBounds(1, rectA);
                        if (rectA[3] < 0)
                        {
                            velocityY = 0;
                        }
                        break;
                    }
                    // 23[3] lasts while key 2 is down, and leaves by falling once the bottom of
                    // box 1 is positive.
                    if (actionId == ActionData.actions[23][3])
                    {
                        if (!KeyState.isHeld(2))
                        {
                            startAction(ActionData.actions[23][1]);
                        }
                        fillBounds(1, rectA);
                        if (rectA[3] > 0)
                        {
                            setMovementMode(6);
                            animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        }
                    }
                    break;
                // Swing. Actions 24[1] to 24[4] fall back to 24[0] when flag 1140850688 is set and
                // their key (4, 8, 2 or 1 in that order) is no longer held.
                case 24:
                {
                    if (hasFlag(1140850688) && (actionId == ActionData.actions[24][1] && !KeyState.isHeld(4)
                            || actionId == ActionData.actions[24][2] && !KeyState.isHeld(8)
                            || actionId == ActionData.actions[24][4] && !KeyState.isHeld(2)
                            || actionId == ActionData.actions[24][3] && !KeyState.isHeld(1)))
                    {
                        startAction(ActionData.actions[24][0]);
                    }
                    // The attack key lets go into jump mode 5 with action 5[1], restoring
                    // collision bit 24 and clearing 0x20 as set on entry.
                    if (KeyState.isJustPressed(16384))
                    {
                        setMovementMode(5);
                        animateWithOffsets(ActionData.actions[5][1], 0, 1);
                        setFlag(1107296256);
                        collisionMask |= 0x1000000;
                        collisionMask &= ~0x20;
                        break;
                    }
                    // A push on key 4: from rest it starts at velocity 8 with acceleration
                    // -baseAccel; while velocity is not positive its magnitude grows by half (-6
                    // becomes -9), otherwise 4 is added. Clearing pressedLeft blocks further
                    // pushes until the swing reverses.
                    if (KeyState.isHeld(4) && pressedLeft)
                    {
                        if (actionId != ActionData.actions[24][1])
                        {
                            startAction(ActionData.actions[24][1]);
                            setFlag(1107296256);
                        }
                        if (firstFrame)
                        {
                            velocity = 8;
                            firstFrame = false;
                            goingUp = true;
                            turned = false;
                            acceleration = -baseAccel;
                        } else if (velocity <= 0)
                        {
                            velocity -= Math.abs(velocity / 2);
                        } else
                        {
                            velocity += 4;
                        }
                        pressedLeft = false;
                    }
                    // Mirror of the key 4 push: from rest it starts at -8 with +baseAccel; while
                    // velocity is not negative it grows by half (6 becomes 9), otherwise 4 is
                    // subtracted.
                    if (KeyState.isHeld(8) && pressedRight)
                    {
                        if (actionId != ActionData.actions[24][2])
                        {
                            startAction(ActionData.actions[24][2]);
                            setFlag(1107296256);
                        }
                        if (firstFrame)
                        {
                            velocity = -8;
                            firstFrame = false;
                            goingUp = false;
                            turned = false;
                            acceleration = baseAccel;
                        } else if (velocity >= 0)
                        {
                            velocity += Math.abs(velocity / 2);
                        } else
                        {
                            velocity -= 4;
                        }
                        pressedRight = false;
                    }
                    // Labelled block so that the at-rest case can skip the integration and go
                    // straight to the position update.
                    swing:
                    {
                        if (!firstFrame)
                        {
                            // End of travel: velocity no longer matches goingUp, so the direction
                            // flips, the speed restarts at 0, turned is set and both keys may push
                            // again.
                            if (!goingUp && velocity >= 0 || goingUp && velocity <= 0)
                            {
                                goingUp = !goingUp;
                                velocity = 0;
                                turned = true;
                                pressedRight = true;
                                pressedLeft = true;
                            } else if ((goingUp && arcPhase >= 64 || !goingUp && arcPhase <= 64) && turned)
                            {
                                // the swing has died down at the bottom
                                if (Math.abs(velocity) <= 2)
                                {
                                    // A speed of at most 2 in the middle counts as rest:
                                    // firstFrame is set, so later frames skip integration until a
                                    // key push restarts the swing.
                                    firstFrame = true;
                                    velocity = 0;
                                    if (movementMode == 24)
                                    {
                                        posX = 0;
                                    }
                                    pressedRight = true;
                                    pressedLeft = true;
                                    break swing;
                                }
                                // Otherwise the acceleration reverses and arcPhase is placed
                                // exactly at 64 for this crossing.
                                acceleration = -acceleration;
                                turned = false;
                                arcPhase = 64;
                            }
                            // Integration: add acceleration, clamp to plus or minus maxVelocity,
                            // add the result to arcPhase and clamp that into 0..128. Example:
                            // velocity 14 with acceleration 2 becomes 16 and is clamped to 15;
                            // arcPhase 120 + 15 = 135 is clamped to 128.
                            velocity += acceleration;
                            if (Math.abs(velocity) >= maxVelocity)
                            {
                                velocity = velocity > 0 ? maxVelocity : -maxVelocity;
                            }
                            arcPhase += velocity;
                            if (arcPhase < 0)
                            {
                                arcPhase = 0;
                            } else if (arcPhase > 128)
                            {
                                arcPhase = 128;
                            }
                        }
                    }
                    // Every swing frame that gets here rebuilds the position from swingRadius and
                    // arcPhase, including the frame on which the swing comes to rest.
                    int swingX = GameUtil.scaledCos(swingRadius << 8, arcPhase);
                    int swingY = GameUtil.scaledSin(swingRadius << 8, arcPhase);
                    posX = swingX;
                    posY = swingY;
                    break;
                }
                // Pushing or pulling a box; see pushBox.
                case 26:
                    pushBox();
                    break;
                // Climbing onto a box: at the end of 27[0] the reached point is committed and the
                // fighter stands.
                case 27:
                    if (actionId == ActionData.actions[27][0] && hasFlag(1140850688))
                    {
                        clearFlag(1107296256);
                        commitPosition();
                        setMovementMode(0);
                        animateWithOffsets(ActionData.actions[0][0], 8, 3);
                        clearFlag(1107296256);
                    }
                    break;
                // Mode 28 climbing. up, down, left and right merge the held and just-pressed state
                // of keys 1, 2, 4 and 8 with the non-short-circuit |, so both calls are always
                // made.
                case 28:
                    if (actionId == ActionData.actions[28][0])
                    {
                        boolean up = KeyState.isHeld(1) | KeyState.isJustPressed(1);
                        boolean down = KeyState.isHeld(2) | KeyState.isJustPressed(2);
                        boolean left = KeyState.isHeld(4) | KeyState.isJustPressed(4);
                        boolean right = KeyState.isHeld(8) | KeyState.isJustPressed(8);
                        // Rising past the last climbable tile: posY snaps to the last pixel row of
                        // the 16-pixel tile row holding the box top, so a top of 37 gives (37 / 16
                        // << 4) + 15 = 47, stored as 47 << 8, and action 28[2] begins.
                        if (velocityY < 0 && !tileAboveFound && !blockedAbove)
                        {
                            fillBounds(1, rectA);
                            posY = (rectA[1] / 16 << 4) + 16 - 1 << 8;
                            clearFlag(1241513984);
                            startAction(ActionData.actions[28][2]);
                            break;
                        }
                        // Moving down onto ground forces the down branch and sets flag 1140850688
                        // so the step logic runs on this frame; moving down with no climbable tile
                        // left starts a fall.
                        if (velocityY > 0 && onGround)
                        {
                            down = true;
                            setFlag(1140850688);
                        } else if (velocityY > 0 && !tileAboveFound)
                        {
                            setMovementMode(6);
                            animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        }
                        clearFlag(1342177280);
                        // A double press of key 2 starts the drop attack 28[4].
                        if (KeyState.isDoublePressed(2))
                        {
                            clearFlag(1509949440);
                            startAction(ActionData.actions[28][4]);
                            break;
                        }
                        // The attack key strikes only when findNearestActor returns a living
                        // actor; otherwise nothing starts.
                        if (KeyState.isJustPressed(16384))
                        {
                            copyOffsets(1, rectA);
                            Actor a = findNearestActor(-1, 1, 20, 0, -1);
                            if (a != null && a.stats[0] > 0)
                            {
                                startAction(ActionData.actions[28][3]);
                            }
                        }
                        // slotValues[0] = 1 is a one-frame request, set wherever the climb
                        // resumes, that runs the step logic on the next frame as if flag
                        // 1140850688 were set.
                        if (slotValues[0] == 1)
                        {
                            setFlag(1140850688);
                            slotValues[0] = 0;
                        }
                        if (hasFlag(1140850688))
                        {
                            // A vertical step happens only when the key agrees with the current
                            // vertical motion or the fighter is still. Each step restarts 28[0]
                            // with flag 1207959552 cleared on frame 0 and set otherwise, and 28[1]
                            // and 28[2] later read that flag to decide whether to keep climbing.
                            if (up && velocityY <= 0 || down && velocityY >= 0)
                            {
                                if (!up || !blockedAbove)
                                {
                                    if (frameIndex == 0)
                                    {
                                        setFlag(1107296256);
                                        clearFlag(1207959552);
                                        startAction(ActionData.actions[28][0]);
                                    } else
                                    {
                                        setFlag(1107296256);
                                        setFlag(1207959552);
                                        startAction(ActionData.actions[28][0]);
                                    }
                                    // Climbing speed is a fixed 1024 units (4 pixels) per frame,
                                    // negative for up.
                                    velocityY = up ? -1024 : 1024;
                                }
                                // Reaching ground while going down snaps to the last pixel row of
                                // the tile row holding the box bottom and starts 28[1].
                                if (down)
                                {
                                    if (onGround)
                                    {
                                        fillBounds(1, rectA);
                                        posY = (rectA[3] / 16 << 4) + 16 - 1 << 8;
                                        clearFlag(1241513984);
                                        setFlag(1107296256);
                                        startAction(ActionData.actions[28][1]);
                                    }
                                    break;
                                }
                                if (up && !tileAboveFound && !blockedAbove)
                                {
                                    fillBounds(1, rectA);
                                    posY = (rectA[1] / 16 << 4) + 16 - 1 << 8;
                                    clearFlag(1241513984);
                                    startAction(ActionData.actions[28][2]);
                                }
                                break;
                            }
                            // With no key at all, frameTick -1 and velocityY 0 hold the fighter in
                            // place.
                            if (!left && !right)
                            {
                                frameTick = -1;
                                velocityY = 0;
                                break;
                            }
                            // A side key turns the fighter that way and starts 28[5], the sideways
                            // exit.
                            if (left)
                            {
                                setFacing(-1);
                                clearFlag(1509949440);
                                startAction(ActionData.actions[28][5]);
                                break;
                            }
                            clearFlag(1509949440);
                            setFacing(1);
                            startAction(ActionData.actions[28][5]);
                        }
                        break;
                    }
                    // End of 28[1]: without flag 1207959552 the fighter stands; with it, climbing
                    // resumes with posY reduced by (boundsOffsets[3] + 1) << 8, and slotValues[0]
                    // makes the next frame step again.
                    if (actionId == ActionData.actions[28][1])
                    {
                        if (hasFlag(1140850688))
                        {
                            clearFlag(1107296256);
                            if (!hasFlag(1207959552))
                            {
                                setMovementMode(0);
                                startAction(ActionData.actions[0][0]);
                                break;
                            }
                            clearFlag(1207959552);
                            setFlag(1342177280);
                            startAction(ActionData.actions[28][0]);
                            posY -= boundsOffsets[3] + 1 << 8;
                            slotValues[0] = 1;
                        }
                        break;
                    }
                    // 28[2] resumes climbing when it ends if flag 1207959552 is set, and stands
                    // otherwise.
                    if (actionId == ActionData.actions[28][2])
                    {
                        if (hasFlag(1207959552))
                        {
                            if (hasFlag(1140850688))
                            {
                                setFlag(1342177280);
                                slotValues[0] = 1;
                                startAction(ActionData.actions[28][0]);
                            }
                            break;
                        }
                        if (hasFlag(1140850688))
                        {
                            setMovementMode(0);
                            startAction(ActionData.actions[0][0]);
                        }
                        break;
                    }
                    // 28[4] strikes while dropping; it becomes a fall when no climbable tile
                    // remains, and on ground it stands at the snapped tile row.
                    if (actionId == ActionData.actions[28][4])
                    {
                        strikeTargets();
                        if (velocityY > 0 && !tileAboveFound)
                        {
                            setMovementMode(6);
                            animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        }
                        if (onGround)
                        {
                            fillBounds(1, rectA);
                            posY = (rectA[3] / 16 << 4) + 16 - 1 << 8;
                            setMovementMode(0);
                            startAction(ActionData.actions[0][0]);
                        }
                        break;
                    }
                    // 28[5] lets go sideways: when it ends, posY moves down by boundsOffsets[3]
                    // pixels and the fall action 5[4] runs while the mode stays 28.
                    if (actionId == ActionData.actions[28][5])
                    {
                        checkInterrupts();
                        if (hasFlag(1140850688))
                        {
                            posY += boundsOffsets[3] << 8;
                            setFlag(1107296256);
                            startAction(ActionData.actions[5][4]);
                        }
                        break;
                    }
                    // 5[4] inside mode 28 is the sideways drop: it falls in mode 6 on flag
                    // 1140850688, lands in mode 7 on ground, or catches a climbable tile again and
                    // re-enters mode 28 at the ledge point.
                    if (actionId == ActionData.actions[5][4])
                    {
                        checkInterrupts();
                        if (hasFlag(1140850688))
                        {
                            setMovementMode(6);
                            clearFlag(1090519040);
                            animateWithOffsets(ActionData.actions[6][0], -1, 1);
                            break;
                        }
                        if (onGround)
                        {
                            clearFlag(1107296256);
                            setMovementMode(7);
                            startAction(ActionData.actions[7][0]);
                        }
                        if (tileAboveFound)
                        {
                            setMovementMode(28);
                            setFlag(1342177280);
                            slotValues[0] = 1;
                            startAction(ActionData.actions[28][0]);
                            posX = ledgeX;
                            // ledgeY minus the box height (boundsOffsets[3] - boundsOffsets[1]) in
                            // pixels, shifted into position units; checkInterrupts uses the same
                            // offset.
                            posY = ledgeY - (boundsOffsets[3] - boundsOffsets[1] << 8);
                        }
                        break;
                    }
                    // 28[6] and 28[3] return to 28[0] when flag 1140850688 is set; 28[3] runs
                    // strikeTargets first.
                    if (actionId == ActionData.actions[28][6])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[28][0]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[28][3])
                    {
                        strikeTargets();
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[28][0]);
                        }
                    }
                    break;
                // Mode 29 is a one-shot strike that stands on flag 1140850688 and clears
                // 1073807360.
                case 29:
                    strikeTargets();
                    if (hasFlag(1140850688))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                        clearFlag(1073807360);
                    }
                    break;
                // animTimer gets a second increment per frame in mode 30, so timings based on it
                // run at twice the rate here.
                case 30:
                    animTimer += getMoveSpeed();
                    if (actionId == ActionData.actions[30][4])
                    {
                        // A double press of key 1 with no ceiling starts 30[5], resets the round
                        // through GameWorld and puts posY at 0; otherwise the mode falls once the
                        // round is over.
                        if (KeyState.isDoublePressed(1) && !blockedAbove)
                        {
                            startAction(ActionData.actions[30][5]);
                            GameWorld.resetRound();
                            posY = 0;
                            break;
                        }
                        if (GameWorld.isRoundOver())
                        {
                            setMovementMode(6);
                            animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[30][5])
                    {
                        if (hasFlag(1140850688))
                            startAction(ActionData.actions[30][7]);
                        break;
                    }
                    // 30[0] waits on the direction keys: forward moves with 30[1], reverse flips,
                    // and no key falls out of the mode; 30[1] itself falls at once.
                    if (actionId == ActionData.actions[30][0])
                    {
                        if (KeyState.isJustPressed(facingBit(true)) || KeyState.isHeld(facingBit(true)))
                        {
                            startAction(ActionData.actions[30][1]);
                            break;
                        }
                        if (KeyState.isJustPressed(facingBit(false)))
                        {
                            flipFacing();
                            break;
                        }
                        setMovementMode(6);
                        animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        break;
                    }
                    if (actionId == ActionData.actions[30][1])
                    {
                        setMovementMode(6);
                        animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        break;
                    }
                    if (actionId == ActionData.actions[30][6])
                    {
                        if (hasFlag(1140850688))
                            startAction(ActionData.actions[30][7]);
                        break;
                    }
                    // 30[5], 30[6], 30[2] and 30[10] all return to 30[7]. From there the forward
                    // key starts 30[8], the reverse key flips, key 2 starts 30[9] with posY 256,
                    // and key 1 jumps with 5[0].
                    if (actionId == ActionData.actions[30][7])
                    {
                        if (KeyState.isJustPressed(facingBit(true)) || KeyState.isHeld(facingBit(true)))
                        {
                            startAction(ActionData.actions[30][8]);
                            break;
                        }
                        if (KeyState.isJustPressed(facingBit(false)))
                        {
                            flipFacing();
                            break;
                        }
                        if (KeyState.isJustPressed(2) || KeyState.isHeld(2))
                        {
                            startAction(ActionData.actions[30][9]);
                            posY = 256;
                            break;
                        }
                        if (KeyState.isJustPressed(1))
                        {
                            setMovementMode(5);
                            startAction(ActionData.actions[5][0]);
                            setFlag(1107296256);
                        }
                        break;
                    }
                    // 30[8] walks out in mode 1 when groundAtCenter is set and falls otherwise.
                    if (actionId == ActionData.actions[30][8])
                    {
                        if (groundAtCenter)
                        {
                            setMovementMode(1);
                            startAction(ActionData.actions[1][0]);
                            clearFlag(1107296256);
                            break;
                        }
                        setMovementMode(6);
                        animateWithOffsets(ActionData.actions[6][0], -1, 1);
                        break;
                    }
                    if (actionId == ActionData.actions[30][2])
                    {
                        if (hasFlag(1140850688))
                            startAction(ActionData.actions[30][7]);
                        break;
                    }
                    if (actionId == ActionData.actions[30][9])
                    {
                        if (hasFlag(1140850688))
                            startAction(ActionData.actions[30][0]);
                        break;
                    }
                    if (actionId == ActionData.actions[30][10])
                    {
                        if (hasFlag(1140850688))
                            startAction(ActionData.actions[30][7]);
                        break;
                    }
                    if (actionId == ActionData.actions[30][3] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[30][0]);
                    }
                    break;
                // 34[0] runs into 34[1]. On ground the reverse key flips, key 1 stands, and the
                // forward key walks only when nothing blocks the front.
                case 34:
                    if (actionId == ActionData.actions[34][0] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[34][1]);
                    }
                    if (!onGround)
                    {
                        setMovementMode(6);
                        startAction(ActionData.actions[6][0]);
                        break;
                    }
                    if (KeyState.isJustPressed(facingBit(false)) || KeyState.isHeld(facingBit(false)))
                    {
                        flipFacing();
                        break;
                    }
                    if (KeyState.isJustPressed(1))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                        break;
                    }
                    if ((KeyState.isHeld(facingBit(true)) || KeyState.isJustPressed(facingBit(true))) && !blockedFront)
                    {
                        setMovementMode(1);
                        startAction(ActionData.actions[1][0]);
                        clearFlag(1107296256);
                    }
                    break;
                // 36[0] leads to 36[1], where key 2 starts 36[3], which ends standing; 36[2] goes
                // back to 36[1].
                case 36:
                    if (actionId == ActionData.actions[36][0])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[36][1]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[36][1])
                    {
                        if (KeyState.isJustPressed(2) || KeyState.isHeld(2))
                        {
                            startAction(ActionData.actions[36][3]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[36][2])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[36][1]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[36][3] && hasFlag(1140850688))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                    }
                    break;
                // While GameWorld.scene is 18 this runs on every frame of mode 45: with hasTarget
                // the game state ends; otherwise the fighter is put back at returnX, returnY, the
                // camera follows at once and the level restarts.
                case 45:
                    if (actionId == ActionData.actions[45][0] && hasFlag(1140850688))
                    {
                        startAction(ActionData.actions[45][1]);
                    }
                    if (GameWorld.scene == 18)
                    {
                        if (hasTarget)
                        {
                            GameWorld.setState(GameWorld.STATE_OVER);
                        } else
                        {
                            startAction(ActionData.actions[45][2]);
                            posX = returnX;
                            posY = returnY;
                            fallFast();
                            updateCamera();
                            GameWorld.restartLevel(false);
                        }
                    }
                    if (actionId == ActionData.actions[45][2] && hasFlag(1140850688))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                    }
                    break;
                // 46[0] ends standing.
                case 46:
                    if (actionId == ActionData.actions[46][0] && hasFlag(1140850688))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                    }
                    break;
                // Mode 48, started by key 32 from standing, falls if the ground goes and stands on
                // flag 1140850688.
                case 48:
                    if (!onGround)
                    {
                        setMovementMode(6);
                        startAction(ActionData.actions[6][0]);
                        break;
                    }
                    if (hasFlag(1140850688))
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                    }
                    break;
                // Entered through tryTeeter when there is ground under the centre but not the
                // front: 49[1] settles into 49[0], the reverse key backs off through 49[2] into
                // standing, and the forward key steps off, moving posX by direction << 12 (16
                // pixels) and starting a fall.
                case 49:
                    if (actionId == ActionData.actions[49][1])
                    {
                        if (hasFlag(1140850688))
                        {
                            startAction(ActionData.actions[49][0]);
                        }
                        break;
                    }
                    if (actionId == ActionData.actions[49][0])
                    {
                        if (KeyState.isJustPressed(facingBit(false)))
                        {
                            startAction(ActionData.actions[49][2]);
                            break;
                        }
                        if (!KeyState.isJustPressed(facingBit(true)) && !KeyState.isHeld(facingBit(true)))
                        {
                            break;
                        }
                        setMovementMode(6);
                        setFlag(1107296256);
                        startAction(ActionData.actions[6][0]);
                        posX += getDirection() << 12;
                        break;
                    }
                    if (actionId == ActionData.actions[49][2])
                    {
                        setMovementMode(0);
                        startAction(ActionData.actions[0][0]);
                    }
                    break;
                default:
                    break;
            }
            // The per-frame flags are cleared only when the state machine ran.
            moved = false;
            jumpedThisFrame = false;
            wasHit = false;
        }
        // The targets are cleared even when the state machine was skipped, so a target assignment
        // lasts one frame.
        primaryTarget = null;
        secondaryTarget = null;
    }

    /**
     * Applies the attack box (fillBounds slot 2) only on frames where isAtFrameStart holds; a box
     * of zero width or height does nothing. With multiTarget nonzero, every overlapping live actor
     * with class flag 1 and flag -2147483640 is hit; otherwise one target is chosen from the
     * facing flag.
     */
    private void strikeTargets()
    {
        fillBounds(2, rectA);
        if (rectA[0] != rectA[2]
                && rectA[1] != rectA[3])
        {
            if (!isAtFrameStart())
            {
                return;
            }
            if (multiTarget != 0)
            {
                for (int i = GameWorld.firstActive; i != -1; i = GameWorld.nextActive[i])
                {
                    Actor b = GameWorld.actors[i];
                    if ((GameWorld.classFlags[b.classId] & 1) != 0 && b.stats[0] > 0 && b.hasFlag(-2147483640) && overlaps(b))
                    {
                        // Each hit sets comboCount to 1 and hitPause to 0, marks the target with
                        // 1074790400 (the flag a Fighter's update checks at the start of its
                        // frame) and damages the target by its own stats[15].
                        comboCount = 1;
                        GameWorld.hitPause = 0;
                        b.setFlag(1082130432);
                        b.setFlag(1074790400);
                        b.attack(b.stats[15]);
                        // rectA is refilled with box 1 to place the effect: (top + bottom) << 7 is
                        // the middle of the box in position units, so a top of 10 and a bottom of
                        // 50 give 60 << 7 = 7680 = 30 << 8.
                        fillBounds(1, rectA);
                        spawn(15, 0, b.posX,
                                rectA[1]
                                + rectA[3] << 7, false);
                        copyAnimState(b);
                        // Each kill adds one to GameWorld.counters[3].
                        if (b.stats[0] <= 0)
                        {
                            GameWorld.counters[3]++;
                        }
                        resetAnimState();
                    }
                }
                return;
            }
            // Single-target path: primaryTarget when flag -2147483647 is set, secondaryTarget
            // otherwise. A hit sets 1073807360 on this fighter, which applyComboStep needs for
            // steps after the first.
            Actor a = hasFlag(-2147483647) ? primaryTarget : secondaryTarget;
            if (overlaps(a))
            {
                comboCount = 1;
                GameWorld.hitPause = 0;
                setFlag(1073807360);
                a.setFlag(1082130432);
                copyAnimState(a);
                if (a.stats[0] <= 0)
                {
                    GameWorld.counters[3]++;
                }
                resetAnimState();
                return;
            }
            return;
        }
    }

    /**
     * Checks, in order, for a ledge, a wall, a climbable tile above and a ceiling while rising,
     * and returns true when it changed the mode so the caller can stop. While previousMode is 13,
     * a ledge counts only after animTimer passes five move-speed steps.
     */
    private boolean checkInterrupts()
    {
        if (ledgeFound && (previousMode != 13 || animTimer > 5 * getMoveSpeed()))
        {
            posX = ledgeX;
            posY = ledgeY;
            // Arriving from standing uses 13[3]; any other previous mode uses 13[0].
            if (previousMode == 0)
            {
                setMovementMode(13);
                startAction(ActionData.actions[13][3]);
            } else
            {
                setMovementMode(13);
                startAction(ActionData.actions[13][0]);
            }
            return true;
        }
        if (blockedFront)
        {
            // Against a wall, the combined mask 1 | facingMask(false) (33 or 65) starts mode 16
            // only when the wall also reaches the feet; otherwise the horizontal speed is cut to
            // zero.
            if ((KeyState.isJustPressed(1 | facingMask(false)) || KeyState.isHeld(1 | facingMask(false))) && blockedFrontAtFeet)
            {
                setMovementMode(16);
                animateWithOffsets(ActionData.actions[16][0], 8, -1);
                return true;
            }
            velocityX = 0;
        }
        if (tileAboveFound)
        {
            setMovementMode(28);
            setFlag(1342177280);
            slotValues[0] = 1;
            startAction(ActionData.actions[28][0]);
            posX = ledgeX;
            posY = ledgeY - (boundsOffsets[3] - boundsOffsets[1] << 8);
            return true;
        }
        // Hitting a ceiling stops only upward speed; falling is left alone.
        if (blockedAbove && velocityY < 0)
        {
            velocityY = 0;
        }
        return false;
    }

    /**
     * Mode 26, relying on platform having been set by handleContact. From 26[0] or 26[1], a held
     * key 4 with posX above the box's, or key 8 with posX below it, chooses 26[2]; the other
     * pairings choose 26[3], and only when isClear holds. Both then call followBox.
     */
    private void pushBox()
    {
        if (!onGround)
        {
            setMovementMode(6);
            startAction(ActionData.actions[6][0]);
            return;
        }
        if (actionId == ActionData.actions[26][1])
        {
            if (KeyState.isHeld(4) || KeyState.isHeld(8))
            {
                boolean left = KeyState.isHeld(4);
                if (left && posX > platform.posX || !left && posX < platform.posX)
                {
                    startAction(ActionData.actions[26][2]);
                } else
                {
                    if (!isClear())
                    {
                        return;
                    }
                    startAction(ActionData.actions[26][3]);
                }
                followBox();
                return;
            }
            // In 26[1] the attack key or key 2 lets go: the box stops and the fighter stands.
            if (KeyState.isJustPressed(16384) || KeyState.isJustPressed(2))
            {
                platform.velocityX = 0;
                setMovementMode(0);
                startAction(ActionData.actions[0][0]);
                return;
            }
            // Key 1 climbs on top when canClimbBox finds room, moving to the auxPoint it computed.
            if (KeyState.isHeld(1) && canClimbBox())
            {
                posX = auxPointX;
                posY = auxPointY;
                setMovementMode(27);
                setFlag(1107296256);
                startAction(ActionData.actions[27][0]);
                return;
            }
        } else if (actionId == ActionData.actions[26][0])
        {
            if (KeyState.isHeld(4) || KeyState.isHeld(8))
            {
                boolean left = KeyState.isHeld(4);
                if (left && posX > platform.posX || !left && posX < platform.posX)
                {
                    startAction(ActionData.actions[26][2]);
                } else
                {
                    if (!isClear())
                    {
                        return;
                    }
                    startAction(ActionData.actions[26][3]);
                }
                followBox();
                return;
            }
            if (KeyState.isHeld(1) && canClimbBox())
            {
                posX = auxPointX;
                posY = auxPointY;
                setMovementMode(27);
                setFlag(1107296256);
                startAction(ActionData.actions[27][0]);
                return;
            }
        } else if (actionId == ActionData.actions[26][2])
        {
            // 26[2] ends when the fighter has stopped or its key no longer matches its direction
            // (key 4 for direction -1, key 8 for 1); the box is stopped too.
            followBox();
            if (platform != null && (velocityX == 0
                    || actionId == ActionData.actions[26][2]
                    && (getDirection() == -1 && !KeyState.isHeld(4)
                    || getDirection() == 1 && !KeyState.isHeld(8))))
            {
                setMovementMode(0);
                startAction(ActionData.actions[0][0]);
                platform.velocityX = 0;
                return;
            }
        } else if (actionId == ActionData.actions[26][3] && actionId == ActionData.actions[26][3]
                && (getDirection() == 1 && !KeyState.isHeld(4)
                || getDirection() == -1 && !KeyState.isHeld(8) || !isClear()))
        {
            // 26[3] falls back to 26[1] and stops the box when the direction is 1 without key 4,
            // the direction is -1 without key 8, or isClear fails.
            startAction(ActionData.actions[26][1]);
            platform.velocityX = 0;
        }
    }

    /**
     * Draws at the position converted from 1/256 units to pixels relative to the camera; nothing
     * is drawn while animationId is negative. The last flag passed, -2147483647, is the same one
     * facingBit reads.
     */
    public final void render(Graphics g)
    {
        if (animationId < 0)
        {
            return;
        }
        SpriteSheet ss = SpriteSheet.animations[animationId];
        int x = (posX >> 8) - GameWorld.cameraX;
        int y = (posY >> 8) - GameWorld.cameraY;
        ss.drawFrameWithIds(g, actionId, frameIndex, x, y, hasFlag(-2147483647), null);
    }

    /**
     * Key bit chosen from the facing flag: with flag -2147483647 clear, facingBit(true) is 4 and
     * facingBit(false) is 8, and with it set they swap. In update, facingBit(true) is the key that
     * walks (mode 1) and facingBit(false) the one that turns.
     */
    private int facingBit(boolean reverse)
    {
        if (reverse ^ hasFlag(-2147483647))
        {
            return 8;
        }
        return 4;
    }

    /**
     * Same choice for the mask passed with key 1 in checkInterrupts: 64 when reverse differs from
     * the flag and 32 otherwise; != on booleans is the same test as ^ in facingBit.
     */
    private int facingMask(boolean reverse)
    {
        if (reverse != hasFlag(-2147483647))
        {
            return 64;
        }
        return 32;
    }

    /**
     * Carries the box along: the box gets the fighter's velocityX, and while the fighter faces it
     * (and is not blocked ahead, unless in 26[0] or 26[1]) posX is snapped so the two box edges
     * touch. With the flag set, the fighter's left offset meets the box's right offset, so a box
     * right of 12 and a fighter left of -8 give posX = platform.posX + (20 << 8).
     */
    private void followBox()
    {
        if (platform == null)
        {
            // A missing platform is reported through Debug.check, and the method returns without
            // moving anything.
            Debug.check(false, "m_relativeMisc is null(in followBox())");
            return;
        }
        platform.velocityX = velocityX;
        platform.copyOffsets(1, rectA);
        copyOffsets(1, rectB);
        if (isFacing(platform))
        {
            if (hasFlag(-2147483647))
            {
                if (!blockedFront || actionId == ActionData.actions[26][1]
                        || actionId == ActionData.actions[26][0])
                {
                    posX = platform.posX + (rectA[2]
                            - rectB[0] << 8);
                    return;
                }
            } else if (!blockedFront || actionId == ActionData.actions[26][1]
                    || actionId == ActionData.actions[26][0])
            {
                posX = platform.posX + (rectA[0]
                        - rectB[2] << 8);
                return;
            }
        }
    }

    /**
     * True when nothing blocks the fighter from behind; pushBox uses it to gate the 26[3] action.
     */
    private static boolean isClear()
    {
        if (!blockedBack)
        {
            return true;
        }
        return false;
    }

    /**
     * Takes the tile column 15 pixels beyond the front edge, stepped one column back toward the
     * fighter, and refuses the climb if tile type 10 appears over the fighter's height plus as
     * much again above. It then needs a platform with class flag 16 at the same posY, with the
     * fighter on the side matching the facing flag, and stores in auxPointX, auxPointY the point
     * one pixel above the box top at the box edge nearest the fighter.
     */
    private boolean canClimbBox()
    {
        int x = ((posX >> 8) + (getDirection() == -1 ? boundsOffsets[0] - 15 : boundsOffsets[2] + 15)) / 16;
        int x1 = x + (getDirection() == -1 ? 1 : -1);
        int i = ((posY >> 8) + boundsOffsets[3]) / 16;
        int y = ((posY >> 8) + boundsOffsets[1]) / 16;
        // Rows y - (i - y) to i: for a top row of 4 and a bottom row of 6 that is rows 2 to 6.
        for (int j = y - (i - y); j <= i; j++)
        {
            if (TileMap.tileAt(x1, j) == 10)
            {
                return false;
            }
        }
        if (platform != null && platform.hasClassFlag(16))
        {
            platform.copyOffsets(1, rectA);
            short[] boundsA = rectA;
            if (posY == platform.posY)
            {
                if (hasFlag(-2147483647) && posX > platform.posX)
                {
                    auxPointX = platform.posX + (boundsA[2] << 8);
                    auxPointY = platform.posY + (boundsA[1] << 8) - 256;
                    return true;
                }
                if (!hasFlag(-2147483647) && posX < platform.posX)
                {
                    auxPointX = platform.posX + (boundsA[0] << 8);
                    auxPointY = platform.posY + (boundsA[1] << 8) - 256;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs while comboWindow is positive, using one frame of it per call. The first row still in
     * activeMask whose key for stepIndex was just pressed becomes selectedIndex; other rows are
     * dropped unless they were pressed too and have more steps, and comboWindow becomes -1 so that
     * no further key is taken until applyComboStep opens a new window.
     */
    private void pickComboIndex()
    {
        if (comboWindow <= 0)
            return;
        comboWindow--;
        for (int i = 0; i < comboTableLength; i++)
        {
            // The mask test comes first, so the table entry is read only for rows that are still
            // live.
            if ((activeMask & 1 << i) != 0 && KeyState.isJustPressed(comboTable[i][stepIndex]))
            {
                selectedIndex = i;
                System.out.println("index = " + i);
                for (int j = 0; j < comboTableLength; j++)
                {
                    if (i != j && (activeMask & 1 << j) != 0 && (!KeyState.isJustPressed(comboTable[j][stepIndex]) || stepIndex >= comboTable[j].length - 1))
                        activeMask &= ~(1 << j);
                }
                comboWindow = -1;
                return;
            }
        }
    }

    /**
     * Starts comboSteps[selectedIndex][stepIndex] and opens a new 10-frame window. Returns false
     * when nothing is picked, or when a later step (stepIndex above 0) is asked for without flag
     * 1073807360 from a single-target hit. Example from handleAttackInput: row 0, step 0 starts
     * action 6, and stepIndex becomes 1, equal to row 0's length, so activeMask goes from 1 to 0.
     */
    private boolean applyComboStep()
    {
        if (selectedIndex < 0)
            return false;
        if (!hasFlag(1073807360) && stepIndex != 0)
            return false;
        startAction(comboSteps[selectedIndex][stepIndex]);
        comboWindow = 10;
        if (++stepIndex >= comboSteps[selectedIndex].length)
            activeMask &= ~(1 << selectedIndex);
        selectedIndex = -1;
        return true;
    }

    /**
     * On a fresh press of the attack key, choice is 2 when primaryTarget or secondaryTarget faces
     * away from this fighter, passes isInRect with box 1 and 16, and is faced by it; that starts
     * mode 9 with 9[0]. Otherwise choice 1 starts mode 8 with a new combo limited to row 0, picks
     * and applies its first step at once, and grabs the primary target or else the secondary one.
     * A key that is only held gives -1 and starts nothing.
     */
    private void handleAttackInput()
    {
        if (KeyState.isJustPressed(16384) || KeyState.isHeld(16384))
        {
            copyOffsets(1, rectA);
            short[] boundsa = rectA;
            // 2 when a target can be engaged, 1 for a plain attack, -1 while only held
            int choice = KeyState.isJustPressed(16384)
                    ? primaryTarget != null
                    && !primaryTarget.isFacing(this)
                    && primaryTarget.isInRect(posX, posY, boundsa, 16)
                    && isFacing(primaryTarget)
                    || secondaryTarget != null
                    && !secondaryTarget.isFacing(this)
                    && secondaryTarget.isInRect(posX, posY, boundsa, 16)
                    && isFacing(secondaryTarget) ? 2 : 1
                    : -1;
            if (choice == 1)
            {
                setMovementMode(8);
                comboWindow = 10;
                selectedIndex = -1;
                // Only row 0 is enabled, and its first key is the attack key that was just
                // pressed, so the combo always opens with comboSteps[0][0].
                activeMask = 0;
                activeMask |= 1;
                stepIndex = 0;
                pickComboIndex();
                applyComboStep();
                if (primaryTarget != null)
                {
                    primaryTarget.grab(this);
                } else if (secondaryTarget != null)
                {
                    secondaryTarget.grab(this);
                }
            } else if (choice == 2)
            {
                setMovementMode(9);
                startAction(ActionData.actions[9][0]);
            }
        }
        if (KeyState.isJustPressed(16384) && movementMode == 2)
        {
            setMovementMode(8);
            startAction(ActionData.actions[8][5]);
            return;
        }
    }

    /**
     * Chooses what follows an action that ends on the ground: it starts 0[0] and runs the tile
     * check on box 1. With a ceiling overhead the fighter crouches in mode 4 with animTimer 5,
     * mode 2 goes to mode 3, and any other mode stands in mode 0. From mode 12 the standing action
     * is first applied with offsets.
     */
    final void returnToStand()
    {
        if (movementMode == 12)
        {
            animateWithOffsets(ActionData.actions[0][0],
                    8, -1);
        }
        startAction(ActionData.actions[0][0]);
        fillBounds(1, rectA);
        checkTileCollision(rectA, getDirection());
        if (blockedAbove)
        {
            setMovementMode(4);
            startAction(ActionData.actions[4][0]);
            animTimer = 5;
            return;
        }
        if (movementMode == 2)
        {
            setMovementMode(3);
            startAction(ActionData.actions[3][0]);
            return;
        }
        setMovementMode(0);
        startAction(ActionData.actions[0][0]);
    }

    public final byte[][] getFrameTable()
    {
        return null;
    }

    /** Takes the point reached by climbing onto a box as the new reference position. */
    final void commitPosition()
    {
        x = posX;
        y = posY;
    }

    /** The dead player stops being updated and drawn. */
    final void setActive(boolean on)
    {
        active = on;
    }

    /**
     * Switches to fall mode 6 when off the ground and returns true; the callers in update ignore
     * the result and go on with their own checks.
     */
    private boolean startFalling()
    {
        if (!onGround)
        {
            setMovementMode(6);
            setFlag(1107296256);
            startAction(ActionData.actions[6][0]);
            return true;
        }
        return false;
    }

    /**
     * With ground under the centre but not the front and no platform, asks for mode 49 and, if
     * that is accepted, snaps to landingX, landingY and starts 49[1].
     */
    private boolean tryTeeter()
    {
        if (!groundAtFront && groundAtCenter && platform == null && setMovementMode(49))
        {
            posX = landingX;
            posY = landingY;
            startAction(ActionData.actions[49][1]);
            return true;
        }
        return false;
    }

    /**
     * Key 1 with the forward key held or pressed jumps with 5[1] and clears 1073743872; key 1
     * alone uses 5[3], the same action that standing jumps use.
     */
    private void tryJump()
    {
        if ((KeyState.isHeld(facingBit(true)) || KeyState.isJustPressed(facingBit(true))) && (KeyState.isJustPressed(1) || KeyState.isHeld(1)))
        {
            setMovementMode(5);
            startAction(ActionData.actions[5][1]);
            setFlag(1107296256);
            clearFlag(1073743872);
            return;
        }
        if (KeyState.isJustPressed(1) || KeyState.isHeld(1))
        {
            setMovementMode(5);
            startAction(ActionData.actions[5][3]);
            setFlag(1107296256);
        }
    }

    /**
     * Keeps platform in step with contacts from classes 12, 13, 14 and 56. With no platform, a
     * contact on bit 2 of checkCollisionSides attaches the other actor and stores the sides in
     * collisionFlags. With one attached, only that same actor can detach it, and only once box 1
     * of the two no longer overlaps, so another platform-class actor touched in the meantime is
     * ignored.
     */
    public final void handleContact(Mover other)
    {
        switch (other.classId)
        {
            case 12:
            case 13:
            case 14:
            case 56:
                if (this.platform == null)
                {
                    int sides = checkCollisionSides(other, 2);
                    if ((sides & 2) != 0)
                    {
                        collisionFlags = sides;
                        this.platform = other;
                        return;
                    }
                    break;
                }
                this.platform.fillBounds(1, rectA);
                fillBounds(1, rectB);
                // let go of the platform once the boxes no longer overlap
                if (this.platform == other && !GameUtil.rectsOverlap(rectA, rectB))
                {
                    collisionFlags = 0;
                    this.platform = null;
                }
                break;
            default:
                break;
        }
    }

}
