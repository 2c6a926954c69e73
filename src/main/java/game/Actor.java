/*
 * Base class for game objects. It keeps a fixed-point position and velocity, where posX >> 8 is a
 * pixel and a further >> 4 is a 16-pixel tile, along with a flag word, a row in
 * GameWorld.actorParams and the current SpriteSheet action. startAction loads an action,
 * applyFrameBounds turns the frame's boxes into boundsOffsets, and animate or advanceFrame step
 * through the frames. applyMovement sweeps the body box through the tile grid and follows slopes,
 * then checkTileCollision and updatePlatform publish their results in static fields such as
 * onGround and blockedFront. Those static results and the scratch rectangles rectA and rectB are
 * shared by all actors and overwritten by the next call, so they must be read straight after.
 * Actors live in GameWorld slots linked through nextActive; activate, tryRelease and deactivate
 * manage the slot, and takeControl with runScript plays scripted key frames.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionData;
import unnamed.GameUtil;

public abstract class Actor
{

    /**
     * The actor this one rides or touches; updatePlatform resolves contact against it using
     * collisionFlags, and unregister clears the player's reference to this actor when it leaves
     * its slot.
     */
    public Actor platform;
    /**
     * Contact bits read by updatePlatform: 2 means landing on the platform while falling, 1 means
     * hitting it while rising, and 4 and 8 are side contacts; bits 2, 4 and 8 are cleared once
     * handled.
     */
    public int collisionFlags;
    /**
     * Index into GameWorld.actors, negative while the actor holds no slot; activate refuses an
     * actor whose slot is already set, and tryRelease and deactivate give the slot up.
     */
    public int slot;
    /**
     * Row selector for GameWorld.paramOffsets; it is negative for actors made by spawn or
     * spawnCopy, which then read parameters through templateId and never write them back.
     */
    public int actorId;
    public int classId;
    /**
     * Placement index loaded from parameter 5; spawn and spawnCopy set it to -1, and pickUp acts
     * only when it is above -1.
     */
    public int spawnIndex;
    /**
     * Row used by getParam when actorId is negative; while it is -1 every parameter read returns
     * 0.
     */
    private int templateId = -1;
    public boolean active;
    /**
     * Position in fixed point with 8 fraction bits, so 25600 is pixel 100; parameters 8 and 9 and
     * script keys hold pixels and are shifted left 8 on load.
     */
    public int posX;
    public int posY;
    /**
     * Copied from posX and posY by reset; isPastLimit measures travel from x.
     */
    public int x;
    public int y;
    /**
     * Per-tick change of posX and posY in the same fixed point as the position; accelX and accelY
     * are added to them each tick, and all of these pass through scaleByMode.
     */
    public int velocityX;
    public int velocityY;
    public int accelX;
    public int accelY;
    public int classProperty;
    /**
     * One-shot horizontal push added to the move in applyMovement and zeroed after the sweep.
     */
    public int extraVelocityX;
    public int animTimer;
    public int movementMode;
    public int animationId;
    public int actionId;
    public int frameIndex;
    /**
     * Ticks spent on the current frame; it grows by getMoveSpeed per step, and the frame ends at
     * (duration + frameDelay) * 3.
     */
    public int frameTick;
    /**
     * Pixel offsets from the position: 0 to 3 are the body box left, top, right and bottom; 4 to 7
     * are the frame's second box; 8 is the front x edge and 9 the back x edge; 10 and 11 are the
     * box centre. applyFrameBounds rewrites them whenever the frame changes.
     */
    public short[] boundsOffsets = new short[12];
    /**
     * Scratch rectangles shared by every actor; fillBounds, overlaps and the other box tests
     * overwrite them, so a result built in them must be used before the next such call.
     */
    public static short[] rectA = new short[4];
    public static short[] rectB = new short[4];
    /**
     * Cleared to zero by reset.
     */
    public int[] slotValues = new int[23];
    /**
     * stats[0] is what attack subtracts damage from, and clampStats keeps it within 0..stats[1];
     * stats[2] is kept within 0..stats[3]; stats[28] and stats[29] mirror movementMode and
     * previousMode.
     */
    public short[] stats = new short[30];
    /**
     * While this is above zero, attack does nothing; tickCooldown counts it down to a floor of 0,
     * and reset and applyPendingAction zero it.
     */
    private int cooldown;
    /**
     * Counts triggerEffect calls across all actors; as a byte it wraps from 127 to -128.
     */
    public static byte effectCount;
    public int previousMode;
    /**
     * Extra duration units added to the current frame; copyAnimState puts a hit-stop value here on
     * the struck actor, and advancing a frame clears it.
     */
    private byte frameDelay;
    /**
     * Flag word. setFlag, clearFlag and hasFlag strip the top two bits of every mask, so
     * 0x80000001 and 0x41000000 address bits 0x1 and 0x1000000. activate loads it from parameter
     * 2, and deactivate stores its low byte and bits 28 and 29 back there.
     */
    public int flags;
    /**
     * Track index into GameWorld.scripts[GameWorld.scriptId] that runScript plays, or -1 when the
     * actor follows no track; tryRelease keeps the slot while a script runs and a track is set.
     */
    int scriptTrack;
    /**
     * Key position within the track; runScript walks it up or down until it brackets
     * GameWorld.scriptFrame, and it is kept between calls.
     */
    int scriptKey = 0;
    /**
     * Movement for this tick in fixed point, set by applyMovement, adjusted by updatePlatform and
     * zeroed once applied.
     */
    private int moveDeltaX;
    private int moveDeltaY;
    /**
     * Body box in pixels before the move, refilled by applyMovement on each call.
     */
    private short[] currentRect = new short[4];
    /**
     * Limits for the leading edges while clipEnabled is set; resetCollisionRect opens them to plus
     * or minus 32767.
     */
    private short[] clipRect = new short[4];
    private boolean clipEnabled;
    /**
     * Input bits for applyMovement: 0x1000000 enables the tile sweep, 1 probes for ground 20
     * pixels below when not moving vertically, 8 cancels a probe that found nothing, 0x10 shortens
     * both axes when one is blocked, and 0x20 freezes position and velocity.
     */
    public int collisionMask;
    /**
     * One-shot horizontal push in fixed point; setKnockback loads it from animData[2], and
     * applyMovement adds it to one move and then clears it.
     */
    public int knockbackX;
    private int extraPush;
    /**
     * Output bits of applyMovement: 1 means the ground probe ran and kept its drop, 2 means the
     * probe found nothing and was cancelled, 4 is a horizontal block, and 8 is a vertical block or
     * slope snap. 0x40 or 0x80 is chosen by TileMap.lastTileType bit 0x80, and 0x100 marks the
     * second slope family.
     */
    private int collisionResult;
    /**
     * Int copies of the box after and before the move, used to compute the leading-edge deltas.
     */
    private int[] targetRect = new int[4];
    private int[] sourceRect = new int[4];
    /**
     * Box after the tentative move; its leading edges are moved first and then snapped back by the
     * sweep.
     */
    private short[] nextRect = new short[4];
    /**
     * Indexed by box edge (0 left, 1 top, 2 right, 3 bottom) to snap a blocked leading edge
     * against cell c at (c + cell offset) * 16 + pixel offset. Moving right or down gives c * 16 -
     * 1, the last pixel before the cell; moving left or up gives (c + 1) * 16, the first pixel
     * after it. For c = 5 that is 79 or 96.
     */
    private static final short[] SNAP_CELL_OFFSETS;
    private static final short[] SNAP_PIXEL_OFFSETS;
    /**
     * Sets of tile indexes, with bit n standing for tile n, that tileFlagsAt turns into wall 4,
     * floor 8 and hazard 0x200 bits; tileFlagsAt also edits wallTileMask for each actor class.
     */
    private static int floorTileMask;
    private static int wallTileMask;
    private static int hazardTileMask;
    /**
     * Set when the sweep meets a 0x200 cell. While it is set, the feet pull-up in applyMovement is
     * skipped when falling, checkTileCollision reports no ground, and applyMovement moves
     * vertically by raw velocity.
     */
    public boolean onHazard = false;
    /**
     * Results of the latest checkTileCollision, shared by all actors; updatePlatform may then add
     * onGround or blockedAbove for the same actor.
     */
    public static boolean inDeathZone;
    public static boolean blockedFront;
    public static boolean blockedBack;
    public static boolean blockedAbove;
    public static boolean onGround;
    public static boolean groundAtCenter;
    public static boolean groundAtFront;
    public static boolean groundAtBack;
    public static boolean onSpecialTile;
    static boolean blockedFrontAtFeet;
    static boolean ledgeFound;
    /**
     * Fixed-point point set by checkTileCollision for a ledge, a type 2 tile or a ceiling edge;
     * the last match in scan order wins.
     */
    static int ledgeX;
    static int ledgeY;
    static int auxPointX;
    static int auxPointY;
    public static boolean tileAboveFound;
    /**
     * Set by the ground scan on a type 11 tile: -direction when the tile beyond it reads below 10,
     * otherwise direction.
     */
    private static int ledgeDirection;
    private static int specialTileDirection;
    /**
     * Fixed-point landing point set by the ground scan or by a type 16 tile.
     */
    static int landingX;
    static int landingY;
    static boolean climbing;
    public static boolean sliding;
    private byte platformOnLeft;
    private byte hitPlatformBottom;
    private byte platformOnRight;
    private byte standingOnPlatform;
    public byte[][] dataTable;
    public byte[][] extraDataTable;
    public short dataId;
    public short dataCount = 0;
    public byte[] dataBytes;
    public boolean dead;
    private static byte directionForward;
    private static byte directionBackward;
    public static final byte[] PARAM_KEYS;
    /**
     * Camera anchor: the low byte is vertical, the next byte horizontal, and bits 24, 25 and 27
     * request clampToBounds; a zero byte falls back to the same byte of defaultAnchorFlags.
     */
    public int anchorFlags;
    public int defaultAnchorFlags;
    /**
     * Pixel limits that clampToBounds keeps posX within.
     */
    public static int boundsMinY;
    public static int boundsMaxY;
    public static int boundsMinX;
    public static int boundsMaxX;
    /** The camera centre a camera lock holds (Mover type 9, read by Fighter.updateCamera). */
    static int lockedCameraX;
    static int lockedCameraY;
    /**
     * Hit data for the current frame, filled by copyAnimState: damage, reaction action, knockback
     * signed by facing, and hit stop.
     */
    private byte[] animData;
    /**
     * Queue of three-string arrays built by addMessage.
     */
    private Vector pendingMessages;
    /**
     * Stays -1 until setSequence stores a value.
     */
    private int currentSequence;

    static
    {
        SNAP_CELL_OFFSETS = new short[] {
            1, 1, 0, 0
        };
        SNAP_PIXEL_OFFSETS = new short[] {
            0, 0, -1, -1
        };
        floorTileMask = 232576;
        wallTileMask = 101376;
        hazardTileMask = 131072;
        directionForward = 1;
        directionBackward = -1;
        PARAM_KEYS = new byte[] {
            2, 3, 8, 9, 7
        };
    }

    public Actor()
    {
        animData = new byte[4];
        pendingMessages = new Vector();
        currentSequence = -1;
    }

    /** Queues a text message; without text the negated damage value is shown. */
    public final void addMessage(int damage, String text, byte type)
    {
        if(text == null)
            text = String.valueOf(-damage);
        // Each entry holds the text, a second field starting at "0", and the type in decimal;
        // attack queues type 0 for a plain hit and 1 for a doubled one, so damage 7 doubled shows
        // "-14".
        pendingMessages.addElement(new String[] {
            text, String.valueOf(0), String.valueOf(type)
        });
    }

    public final void setSequence(int seqId)
    {
        if(currentSequence != seqId)
            currentSequence = seqId;
    }

    /**
     * Returns the first active actor that has class flag 4 and flag 8 set, lies on the dir side of
     * this actor, and whose body box overlaps this body box stretched by dir pixels on that side;
     * returns null when none does.
     */
    final Actor findBlocker(int dir, int offset)
    {
        for(int i = GameWorld.firstActive; i >= 0; i = GameWorld.nextActive[i])
        {
            Actor other = GameWorld.actors[i];
            if(!other.hasClassFlag(4))
                continue;
            if(other == this)
                continue;
            // The xor is negative only when dir and the x difference differ in sign, so actors on
            // the other side are skipped; an equal x counts as the positive side.
            if((dir ^ other.posX - posX) < 0)
                continue;
            if(!other.hasFlag(0x80000008))
                continue;

            fillBounds(1, rectA);
            other.fillBounds(1, rectB);
            // A positive dir stretches the right edge and any other value the left, so a dir of 0
            // stretches nothing.
            if(dir > 0)
                rectA[2] += dir;
            else
                rectA[0] += dir;
            if(GameUtil.rectsOverlap(rectA, rectB))
                return other;
        }

        return null;
    }

    public abstract void update();
    public abstract void render(Graphics g);
    public abstract byte[][] getFrameTable();

    /**
     * Puts the actor in its start state. Bit 0x1000000 is set before startAction so that it loads
     * the action's motion record. x and y remember the start for isPastLimit, and
     * GameWorld.initActor runs only after the action and bounds exist.
     */
    void reset()
    {
        velocityX = 0;
        velocityY = 0;
        accelX = 0;
        accelY = 0;
        cooldown = 0;
        classProperty = GameWorld.classProperties[classId];
        animTimer = 0;
        setFlag(0x41000000);
        x = posX;
        y = posY;
        extraVelocityX = 0;
        for(int i = 0; i < slotValues.length; i++)
            slotValues[i] = 0;

        // After a reset there is no script track and no platform.
        scriptTrack = -1;
        platform = null;
        pendingMessages.removeAllElements();
        startAction(actionId);
        GameWorld.initActor(this);
        setFlag(0x40080000);
    }

    /**
     * Binds the actor to a slot and loads its placement from its parameter row. It returns false
     * and leaves the slot unset if the actor already holds a slot or, unless force is set, if
     * stored flag bit 2 is set; deactivate stores that bit, so a deactivated actor comes back only
     * when forced.
     */
    final boolean activate(int slot, int actorId, boolean force)
    {
        if(this.slot >= 0)
            return false;
        this.actorId = actorId;
        if(this.actorId >= 0)
        {
            flags = getParam(2);
            if(!force && hasFlag(0x80000002))
                return false;
            classId = getParam(0);
            // Parameters 8 and 9 are pixels; the shift turns them into fixed point.
            posX = getParam(8) << 8;
            posY = getParam(9) << 8;
            spawnIndex = getParam(5);
            animationId = GameWorld.classAnimations[classId];
            actionId = getParam(7);
            movementMode = getParam(3);
        } else
        {
            // Actors without a row start with bits 4 and 8; this assignment bypasses setFlag, so
            // the top bit stays in the word.
            flags = 0x8000000c;
        }
        this.slot = slot;
        return true;
    }

    /**
     * Clears the player's two target fields and platform when they point at this actor, and drops
     * this actor's own platform.
     */
    final void unregister()
    {
        if(GameWorld.player.primaryTarget == this)
            GameWorld.player.primaryTarget = null;
        if(GameWorld.player.secondaryTarget == this)
            GameWorld.player.secondaryTarget = null;
        if(platform != null)
            platform = null;
        if(GameWorld.player.platform == this)
            GameWorld.player.platform = null;
    }

    /**
     * Mirrors the actor in place: posX moves by the sum of the left and right body offsets, and
     * both offsets are negated and swapped, so the body covers the same pixels. For example, left
     * -4 and right 10 at p become left -10 and right 4 at p + 6, which still spans p - 4 to p +
     * 10. The second box mirrors about the new position, edges 8 and 9 are negated, and horizontal
     * velocity and acceleration reverse.
     */
    public final void flipFacing()
    {
        short first = boundsOffsets[0];
        short second = boundsOffsets[2];
        posX += first + second << 8;
        setOffset(0, -second);
        setOffset(2, -first);
        first = boundsOffsets[8];
        second = boundsOffsets[9];
        setOffset(8, -first);
        setOffset(9, -second);
        first = boundsOffsets[4];
        second = boundsOffsets[6];
        setOffset(4, -second);
        setOffset(6, -first);
        setFacing(-getDirection());
        velocityX = -velocityX;
        accelX = -accelX;
    }

    public final void tickCooldown()
    {
        cooldown--;
        if(cooldown <= 0)
            cooldown = 0;
    }

    /**
     * Applies a hit unless the cooldown is running or stats[0] is already at or below zero. When
     * GameUtil.randomInt(0, 100) is below 50 the damage is taken as is with message type 0;
     * otherwise it is doubled with type 1. stats[0] may go negative until clampStats runs. Bit
     * 0x100000 is then set and true returned.
     */
    public final boolean attack(int damage)
    {
        if(cooldown > 0 || stats[0] <= 0)
            return false;
        if(GameUtil.randomInt(0, 100) < 50)
        {
            addMessage(damage, null, (byte)0);
            stats[0] -= damage;
        } else
        {
            addMessage(damage * 2, null, (byte)1);
            stats[0] -= damage * 2;
        }
        setFlag(0x40100000);
        return true;
    }

    /**
     * Tests this actor's second box (offsets 4 to 7) against the other's body box; a null other
     * gives false.
     */
    public final boolean overlaps(Actor other)
    {
        if(other != null)
        {
            fillBounds(2, rectA);
            other.fillBounds(1, rectB);
            return GameUtil.rectsOverlap(rectA, rectB);
        } else
        {
            return false;
        }
    }

    /**
     * Ignores -1. Otherwise it stores the mode in parameter 3 so activate restores it, keeps the
     * old mode in previousMode, mirrors both into stats 28 and 29, and restarts animTimer.
     */
    public boolean setMovementMode(int mode)
    {
        if(mode == -1)
            return false;
        writeParam((short)3, mode);
        previousMode = movementMode;
        movementMode = mode;
        stats[28] = (short)movementMode;
        stats[29] = (short)previousMode;
        animTimer = 0;
        return true;
    }

    /**
     * Flags are set first so that startAction reads them, for example the reverse bit that starts
     * at the last frame; a frame of -1 keeps startAction's choice.
     */
    public final void playAction(int actionId, int frame, int flagMask)
    {
        setFlag(flagMask);
        startAction(actionId);
        if(frame != -1)
            frameIndex = frame;
    }

    /**
     * Starts the given action on the current sprite sheet, returning false only when animationId
     * or actionId is negative. Bit 0x8000000 starts at the last frame, bit 0x10000000 starts
     * frameTick at -1, and the end bit 0x4000000 is cleared. When bit 0x1000000 is set, velocity
     * and acceleration are reloaded from the motion record and mirrored for negative facing; the
     * bit is set again on exit.
     */
    public final boolean startAction(int actionId)
    {
        if(animationId < 0 || actionId < 0)
            return false;
        SpriteSheet spritesheet = SpriteSheet.animations[animationId];
        this.actionId = actionId;
        if(hasFlag(0x48000000))
            frameIndex = spritesheet.sequenceLengths[this.actionId] - 1;
        else
            frameIndex = 0;
        if(hasFlag(0x50000000))
            frameTick = -1;
        else
            frameTick = 0;
        clearFlag(0x44000000);
        applyFrameBounds();
        if(hasFlag(0x41000000))
        {
            moveDeltaY = 0;
            moveDeltaX = 0;
            byte motion[] = spritesheet.extraData;
            // Motion records are 5 bytes long, selected by sequenceSpeeds; the first four are
            // signed pixel amounts, so a byte of 3 gives velocityX 768, three pixels per tick.
            int record = spritesheet.sequenceSpeeds[this.actionId] * 5;
            velocityX = motion[record] << 8;
            velocityY = motion[record + 1] << 8;
            accelX = motion[record + 2] << 8;
            accelY = motion[record + 3] << 8;
            if(hasFlag(0x80000001))
            {
                velocityX = -velocityX;
                accelX = -accelX;
            }
        }
        setFlag(0x41000000);
        return true;
    }

    /**
     * Frame count of the current action, or 0 if its sheet slot is empty.
     */
    final int getActionLength()
    {
        SpriteSheet spritesheet = SpriteSheet.animations[animationId];
        if(spritesheet != null)
            return spritesheet.sequenceLengths[actionId];
        else
            return 0;
    }

    /**
     * Advance this actor to the next frame in its current animation.
     * Returns true only when the animation wraps around (loops back to frame 0).
     */
    final boolean advanceFrame()
    {
        if(animationId < 0 || actionId < 0)
            return false;
        SpriteSheet spritesheet = SpriteSheet.animations[animationId];
        // Each frame entry is two shorts, and bits 10 to 14 of the first hold the duration. A
        // duration of 4 with no delay needs 12 ticks: four calls at speed 3 or twelve at speed 1.
        frameTick += getMoveSpeed();
        int offset = spritesheet.sequenceOffsets[actionId];
        try
        {
            if(frameTick < ((spritesheet.sequenceEntries[offset + (frameIndex << 1)] >> 10 & 0x1f) + frameDelay) * 3)
                return false;
        }
        catch(Exception exception)
        {
            // A bad index is logged, and the frame is then treated as finished.
            exception.printStackTrace();
            System.out.println("classID===" + classId + "&&&m_animationID=" + animationId + "***m_actionID=" + actionId + "$$$m_actorID==" + actorId);
            System.out.println("m_actionSequenceID =" + frameIndex);
            System.out.println("offset =" + offset);
            System.out.println("count=" + spritesheet.sequenceLengths[actionId]);
        }
        frameDelay = 0;
        frameTick = 0;
        frameIndex++;
        if(frameIndex < spritesheet.sequenceLengths[actionId])
        {
            applyFrameBounds();
            return false;
        }
        // At the wrap, frameIndex and frameTick are both 0, so the check below returns true.
        frameIndex = 0;
        applyFrameBounds();
        if(frameIndex != 0 || frameTick != 0)
            return false;
        else
            return true;
    }

    /**
     * Steps the current animation by one tick. Frames run forward, or backward
     * while flag 0x48000000 is set; at the end the animation either holds
     * (flag 0x42000000) or wraps around.
     */
    public final void animate()
    {
        if(animationId < 0 || actionId < 0)
            return;
        SpriteSheet spritesheet = SpriteSheet.animations[animationId];
        // Forward branch; the backward branch below mirrors it.
        if(!hasFlag(0x48000000))
        {
            // With bit 0x10000000 the tick count does not grow and the end bit is set at once, so
            // the frame moves only if frameTick had already reached its duration.
            if(!hasFlag(0x50000000))
                frameTick += getMoveSpeed();
            else
                setFlag(0x44000000);
            int offset = spritesheet.sequenceOffsets[actionId];
            try
            {
                if(frameTick < ((spritesheet.sequenceEntries[offset + (frameIndex << 1)] >> 10 & 0x1f) + frameDelay) * 3)
                    return;
                else
                    frameDelay = 0;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                System.out.println("classID===" + classId + "&&&m_animationID=" + animationId + "***m_actionID=" + actionId + "$$$m_actorID==" + actorId);
                System.out.println("m_actionSequenceID =" + frameIndex);
                System.out.println("offset =" + offset);
                System.out.println("count=" + spritesheet.sequenceLengths[actionId]);
            }
            frameTick = 0;
            frameIndex++;
            if(frameIndex < spritesheet.sequenceLengths[actionId])
            {
                applyFrameBounds();
                return;
            }
            // Bit 0x4000000 marks that the action ran past its last frame; startAction clears it.
            setFlag(0x44000000);
            // Holding steps back to the last frame, whose bounds are still in place, so no
            // applyFrameBounds call is needed.
            if(hasFlag(0x42000000))
                frameIndex--;
            else
            {
                frameIndex = 0;
                applyFrameBounds();
            }
            return;
        }
        if(!hasFlag(0x50000000))
            frameTick += getMoveSpeed();
        else
            setFlag(0x44000000);
        int offset = spritesheet.sequenceOffsets[actionId];
        try
        {
            if(frameTick < ((spritesheet.sequenceEntries[offset + (frameIndex << 1)] >> 10 & 0x1f) + frameDelay) * 3)
                return;
            else
                frameDelay = 0;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.out.println("classID===" + classId + "&&&m_animationID=" + animationId + "***m_actionID=" + actionId + "$$$m_actorID==" + actorId);
            System.out.println("m_actionSequenceID =" + frameIndex);
            System.out.println("offset =" + offset);
            System.out.println("count=" + spritesheet.sequenceLengths[actionId]);
        }
        frameTick = 0;
        // Backward play ends below frame 0 and either holds frame 0 or wraps to the last frame.
        frameIndex--;
        if(frameIndex >= 0)
        {
            applyFrameBounds();
            return;
        }
        setFlag(0x44000000);
        if(hasFlag(0x42000000))
            frameIndex++;
        else
        {
            frameIndex = spritesheet.sequenceLengths[actionId] - 1;
            applyFrameBounds();
        }
        return;
    }

    /**
     * Gives up the slot and returns true, unless the actor holds no slot, a script is running
     * while the actor has a track, or flag 0x100 is set.
     */
    final boolean tryRelease()
    {
        if(slot < 0)
            return false;
        if(GameWorld.scriptId >= 0 && scriptTrack >= 0)
            return false;
        if(hasFlag(0x80000100))
            return false;
        slot = -1;
        return true;
    }

    /**
     * A negative direction sets bit 1, a positive one clears it, and zero leaves the facing
     * unchanged.
     */
    public final void setFacing(int direction)
    {
        if(direction < 0)
        {
            setFlag(0x80000001);
            return;
        }
        if(direction > 0)
            clearFlag(0x80000001);
    }

    public final void faceToward(Actor other)
    {
        setFacing(other.posX - posX);
    }

    public final int getDirection()
    {
        if(hasFlag(0x80000001))
            return -1;
        else
            return 1;
    }

    /**
     * Index 0 maps to 1 and every other index to -1.
     */
    static int directionFromIndex(int index)
    {
        if(index == 0)
            return 1;
        else
            return -1;
    }

    /**
     * Shifts both values left 8 bits into the fixed point of posX and posY.
     */
    public final void setTilePosition(int col, int row)
    {
        posX = col << 8;
        posY = row << 8;
    }

    /**
     * True when the other actor lies on the side this actor faces. With equal x, the xor is 0 ^ 1
     * = 1 when facing positive, giving false, and 0 ^ -1 = -1 when facing negative, giving true.
     */
    public final boolean isFacing(Actor other)
    {
        if((posX - other.posX ^ getDirection()) < 0)
            return true;
        else
            return false;
    }

    /**
     * True only when every bit of the stripped mask is set; a mask with no bits below bit 30
     * always gives true.
     */
    public final boolean hasFlag(int mask)
    {
        mask &= 0x3fffffff;
        if((flags & mask) == mask)
            return true;
        else
            return false;
    }

    public final void setFlag(int mask)
    {
        flags |= mask &= 0x3fffffff;
    }

    public final void clearFlag(int mask)
    {
        flags &= ~(mask &= 0x3fffffff);
    }

    /**
     * Unlike hasFlag, this needs only one of the mask's bits, and it reads the class table rather
     * than the actor.
     */
    public final boolean hasClassFlag(int mask)
    {
        if((GameWorld.classFlags[classId] & mask) != 0)
            return true;
        else
            return false;
    }

    /**
     * Reads entry paramIndex of the actor's row in GameWorld.actorParams; only the low 8 bits of
     * the index count. Entries read here are 0 class, 2 flags, 3 movement mode, 5 placement, 7
     * action, 8 and 9 position, and 10 to 13 a rectangle. Actors without their own row read their
     * template's row, or 0.
     */
    public final short getParam(int paramIndex)
    {
        if(actorId < 0)
        {
            if(templateId < 0)
                return 0;
            return GameWorld.actorParams[(paramIndex & 0xff) + GameWorld.paramOffsets[templateId]];
        } else
        {
            return GameWorld.actorParams[(paramIndex & 0xff) + GameWorld.paramOffsets[actorId]];
        }
    }

    /**
     * Makes this actor the script actor and selects its script; it does nothing while the player's
     * stats[0] is at or below zero. A different previous script actor first loses its track and is
     * deactivated. Bit 2, the bit activate checks, is set, and scriptFrame restarts at -1.
     */
    final void takeControl()
    {
        if(GameWorld.player.stats[0] <= 0)
            return;
        if(GameWorld.scriptActor != null && GameWorld.scriptActor != this)
        {
            GameWorld.scriptActor.scriptTrack = -1;
            GameWorld.scriptActor.deactivate(false);
        }
        setFlag(0x80000002);
        GameWorld.scriptId = GameWorld.findScript(actorId);
        GameWorld.scriptActorId = actorId;
        GameWorld.scriptActor = this;
        GameWorld.scriptFrame = -1;
    }

    /**
     * Plays this actor's track at GameWorld.scriptFrame and needs a selected script and a valid
     * scriptTrack. The loop moves scriptKey until its key matches the frame or the frame lies
     * between that key and the next. A matching key is applied only when scriptTick is a multiple
     * of 3; the actor then moves by interpolation or by its own velocity.
     */
    final void runScript()
    {
        // each key is 9 bytes: frame (2), action, unused, x (2), y (2), flags
        byte keys[] = GameWorld.scripts[GameWorld.scriptId][scriptTrack];
        int keyCount = keys.length / 9;
        int key;
        while(true)
        {
            key = scriptKey * 9;
            byte keyFlags = keys[key + 8];
            if(GameWorld.scriptFrame == GameWorld.readShort(keys[key], keys[key + 1]))
            {
                if(GameWorld.scriptTick % 3 == 0)
                {
                    // Key bit 2 clears flag 8 and otherwise it is set; key bit 1 sets negative
                    // facing.
                    if((keyFlags & 2) == 2)
                        clearFlag(0x80000008);
                    else
                        setFlag(0x80000008);
                    if((keyFlags & 1) == 1)
                        setFlag(0x80000001);
                    else
                        clearFlag(0x80000001);
                    // Key bit 8 ends the track here; bit 4 ends it and deactivates any actor other
                    // than the script actor.
                    if((keyFlags & 8) == 8)
                    {
                        scriptTrack = -1;
                        return;
                    }
                    if((keyFlags & 4) == 4 && actorId != GameWorld.scriptActorId)
                    {
                        scriptTrack = -1;
                        deactivate(false);
                        return;
                    }
                    int action = keys[key + 2] & 0xff;
                    posX = GameWorld.readShort(keys[key + 4], keys[key + 4 + 1]) << 8;
                    posY = GameWorld.readShort(keys[key + 6], keys[key + 6 + 1]) << 8;
                    // Actors of class type 10 read the key's action as a world command before it
                    // is also started as an action.
                    if(GameWorld.classTypes[classId] == 10)
                    {
                        if(action == 1)
                            GameWorld.setScriptMode(true);
                        else
                        if(action == 2)
                            GameWorld.setScriptMode(false);
                        else
                        if(action == 3)
                            GameWorld.scriptCounter = 0;
                        else
                        if(action != 6 && action == 7)
                            GameWorld.focusActor = null;
                        if(action == 9)
                            GameWorld.setViewMode(1);
                        else
                        if(action == 10)
                            GameWorld.setViewMode(2);
                        else
                        if(action == 11)
                            GameWorld.setViewMode(0);
                        else
                        if(action == 12)
                            GameWorld.hudVisible = false;
                        else
                        if(action == 13)
                            GameWorld.hudVisible = true;
                        else
                        if(animationId == 3)
                            GameWorld.onScriptEvent();
                    }
                    startAction(action);
                }
                break;
            }
            // The search stops when the frame is past the last key, read unsigned, or lies
            // strictly between this key and the next.
            if(GameWorld.scriptFrame > (GameWorld.readShort(keys[keys.length - 9], keys[(keys.length - 9) + 1]) & 0xffff) || GameWorld.scriptFrame > GameWorld.readShort(keys[key], keys[key + 1]) && GameWorld.scriptFrame < GameWorld.readShort(keys[key + 9], keys[key + 1 + 9]))
                break;
            if(GameWorld.scriptFrame < GameWorld.readShort(keys[key], keys[key + 1]))
            {
                // When the frame is before the current key, step back; before the first key, clear
                // flag 8 and stop.
                scriptKey--;
                if(scriptKey < 0)
                {
                    clearFlag(0x80000008);
                    scriptKey = 0;
                    return;
                }
                continue;
            }
            // When the frame is at or past the next key, step forward and test again.
            if(GameWorld.scriptFrame >= GameWorld.readShort(keys[key + 9], keys[key + 1 + 9]))
                scriptKey++;
        }
        // Without any velocity or acceleration, the position is interpolated between the key found
        // and the next one; otherwise the actor integrates its own motion.
        if(!(velocityX != 0 || velocityY != 0 || accelX != 0 || accelY != 0))
        {
            // interpolate between this key and the next one
            if(scriptKey < keyCount - 1)
            {
                short fromX = GameWorld.readShort(keys[key + 4], keys[key + 4 + 1]);
                short fromY = GameWorld.readShort(keys[key + 6], keys[key + 6 + 1]);
                short toX = GameWorld.readShort(keys[key + 4 + 9], keys[key + 4 + 9 + 1]);
                short toY = GameWorld.readShort(keys[key + 6 + 9], keys[key + 6 + 9 + 1]);
                // span is in ticks, three per frame. Keys at frames 10 (x 100) and 20 (x 160) with
                // scriptTick 45 give a span of 30, elapsed 15 and x 130.
                int span = (GameWorld.readShort(keys[key + 9], keys[key + 1 + 9]) - GameWorld.readShort(keys[key], keys[key + 1])) * 3;
                int elapsed = GameWorld.scriptTick - GameWorld.readShort(keys[key], keys[key + 1]) * 3;
                posX = (fromX + (toX - fromX) * elapsed / span) << 8;
                posY = (fromY + (toY - fromY) * elapsed / span) << 8;
            }
        } else
        {
            velocityX += scaleByMode(accelX);
            velocityY += scaleByMode(accelY);
            posX += scaleByMode(velocityX);
            posY += scaleByMode(velocityY);
        }
    }

    public final boolean overlapsBox(Actor other)
    {
        fillBounds(1, rectA);
        other.fillBounds(1, rectB);
        return GameUtil.rectsOverlap(rectA, rectB);
    }

    /**
     * Tests the other's body against this actor's stored rectangle in parameters 10 to 13, which
     * is already in world pixels and is not moved by position.
     */
    public final boolean overlapsOther(Actor other)
    {
        other.fillBounds(1, rectA);
        readActorRect(actorId, rectB);
        return GameUtil.rectsOverlap(rectA, rectB);
    }

    /**
     * Loads the current frame's boxes from table 1 (body) and table 2 (second box), each as left,
     * top, right and bottom. Vertical values are copied; horizontal ones are negated and swapped
     * when facing negative, so index 0 stays the left edge. For example, body -6, -30, 10, 0
     * facing negative gives left -10, right 6, front -10, back 6, centre x -2 and centre y -15.
     */
    private void applyFrameBounds()
    {
        SpriteSheet spritesheet = SpriteSheet.animations[animationId];
        short body[] = spritesheet.selectTable((byte)1, actionId, frameIndex);
        short attackBox[] = spritesheet.selectTable((byte)2, actionId, frameIndex);
        setOffset(1, body[1]);
        setOffset(3, body[3]);
        setOffset(5, attackBox[1]);
        setOffset(7, attackBox[3]);
        setOffset(11, body[1] + body[3] >> 1);
        if(getDirection() == -1)
        {
            setOffset(0, -body[2]);
            setOffset(2, -body[0]);
            setOffset(4, -attackBox[2]);
            setOffset(6, -attackBox[0]);
            setOffset(8, -body[2]);
            setOffset(9, -body[0]);
            setOffset(10, -(body[2] + body[0] >> 1));
        } else
        {
            setOffset(0, body[0]);
            setOffset(2, body[2]);
            setOffset(4, attackBox[0]);
            setOffset(6, attackBox[2]);
            setOffset(8, body[2]);
            setOffset(9, body[0]);
            setOffset(10, body[2] + body[0] >> 1);
        }
    }

    private void setOffset(int index, int value)
    {
        boundsOffsets[index] = (short)value;
    }

    /**
     * Mode 1 copies the body box and any other mode the second box, then moves it to the pixel
     * position; posX 25600 with left -6 gives 94.
     */
    public final void fillBounds(int mode, short out[])
    {
        int i = mode == 1 ? 0 : 4;
        System.arraycopy(boundsOffsets, i, out, 0, 4);
        GameUtil.offsetRect(out, posX >> 8, posY >> 8);
    }

    /**
     * Copies the body offsets relative to the position, without translation.
     */
    public final void copyOffsets(int mode, short out[])
    {
        System.arraycopy(boundsOffsets, 0, out, 0, 4);
    }

    /**
     * Copies parameters 10 to 13 of that row.
     */
    public static short[] readActorRect(int classId, short out[])
    {
        System.arraycopy(GameWorld.actorParams, GameWorld.paramOffsets[classId] + 10, out, 0, 4);
        return out;
    }

    /**
     * Negative ids are ignored, and the value is cut to a short.
     */
    static void writeClassParam(int classId, short paramIndex, int value)
    {
        if(classId < 0)
        {
            return;
        } else
        {
            GameWorld.actorParams[(paramIndex & 0xff) + GameWorld.paramOffsets[classId]] = (short)value;
            return;
        }
    }

    /**
     * Actors without their own row never write parameters.
     */
    public final void writeParam(short paramIndex, int value)
    {
        if(actorId < 0)
        {
            return;
        } else
        {
            if(actorId >= 0)
                GameWorld.actorParams[(paramIndex & 0xff) + GameWorld.paramOffsets[actorId]] = (short)value;
            return;
        }
    }

    /**
     * Removes the actor from its slot, and does nothing if it has none. It sets bits 0x80 and 2,
     * clears 0x100 and stores the flags in parameter 2, so activate later refuses the actor unless
     * forced. The next index is read before releaseSlot so that GameWorld.activeCursor, if it was
     * on this slot, moves on to the successor.
     */
    public final void deactivate(boolean flag)
    {
        if(slot < 0)
            return;
        setFlag(0x80000080);
        clearFlag(0x80000100);
        setFlag(0x80000002);
        velocityX = 0;
        if(actorId >= 0)
            writeParam((short)2, flags & 0x300000ff);
        int i = slot;
        int j = GameWorld.nextActive[i];
        if(GameWorld.releaseSlot(slot) != null)
        {
            unregister();
            if(GameWorld.activeCursor == i)
                GameWorld.activeCursor = j;
        }
        writeParam((short)2, flags & 0x300000ff);
    }

    /**
     * Clears the one-shot pushes and collision results, opens the clip box and turns clipEnabled
     * off.
     */
    public final void resetCollisionRect()
    {
        collisionMask = 0;
        knockbackX = 0;
        extraPush = 0;
        collisionResult = 0;
        clipRect[0] = clipRect[1] = -32767;
        clipRect[2] = clipRect[3] = 32767;
        clipEnabled = false;
    }

    /**
     * Moves the actor one tick. With collision bit 0x1000000, the body box is swept through the
     * 16-pixel tile grid along its leading edges, the move is shortened at walls and floors and
     * snapped onto slopes, and checkTileCollision runs on the resulting box; without it, plain
     * velocity is used. Platforms are then resolved, position and velocity update unless bit 0x20
     * is set, and the tick's deltas are zeroed.
     */
    public final void applyMovement()
    {
        if((collisionMask & 0x1000000) != 0)
        {
            fillBounds(1, currentRect);
            collisionResult = 0;
            // A box with no width or height skips the sweep, so moveDeltaX and moveDeltaY stay
            // zero and the actor holds still while its velocity still grows.
            if(currentRect[0] != currentRect[2] && currentRect[1] != currentRect[3])
            {
                int moveX = velocityX + knockbackX + extraVelocityX;
                int moveY = velocityY;
                // Probe: with mask bit 1 and no vertical speed, a 20-pixel drop (5120) is swept to
                // find floor below.
                if(velocityY == 0 && (collisionMask & 1) != 0)
                {
                    collisionResult |= 1;
                    moveY = 5120;
                }
                // Index of the leading edge: 2 (right) when moveX is zero or more, else 0; 3
                // (bottom) when moveY is zero or more, else 1.
                int edgeX = moveX >= 0 ? 2 : 0;
                int edgeY = moveY >= 0 ? 3 : 1;
                System.arraycopy(currentRect, 0, nextRect, 0, 4);
                nextRect[edgeX] += moveX >> 8;
                nextRect[edgeY] += moveY >> 8;
                int hitFlags = 0;
                // If the tile under the bottom centre is floor, the bottom and posY are pulled up
                // to the last pixel of the row above, so a bottom at 165 (row 10) becomes 159.
                // This is skipped when falling while onHazard is set.
                int feetRow = currentRect[3] >> 4;
                if(!(onHazard && velocityY > 0) && (tileFlagsAt(currentRect[0] + currentRect[2] >> 5, feetRow) & 8) != 0)
                {
                    currentRect[3] = (short)((feetRow << 4) - 1);
                    posY = currentRect[3] << 8;
                }
                int sweepResult;
                // There is nothing to sweep when neither leading edge changes pixel.
                if(nextRect[edgeX] != currentRect[edgeX] || nextRect[edgeY] != currentRect[edgeY])
                {
                    if(clipEnabled)
                    {
                        if(nextRect[edgeX] < clipRect[0] || nextRect[edgeX] > clipRect[2])
                        {
                            nextRect[edgeX] = clipRect[edgeX];
                            hitFlags = 4;
                        }
                        if(nextRect[edgeY] < clipRect[1] || nextRect[edgeY] > clipRect[3])
                        {
                            nextRect[edgeY] = clipRect[edgeY];
                            hitFlags |= 8;
                        }
                    }
                    // Tile indices of the leading, trailing and target edges; stepX and stepY are
                    // +1 or -1 in the direction of travel.
                    int leadCol = currentRect[edgeX] >> 4;
                    int trailCol = currentRect[2 - edgeX] >> 4;
                    int destCol = nextRect[edgeX] >> 4;
                    int leadRow = currentRect[edgeY] >> 4;
                    int trailRow = currentRect[4 - edgeY] >> 4;
                    int destRow = nextRect[edgeY] >> 4;
                    int stepX = edgeX - 1;
                    int stepY = edgeY - 2;
                    // When the move stays within the leading row, columns start one past the
                    // leading column, since only new columns can block; otherwise they start at
                    // the trailing column so the whole width is checked for floor.
                    boolean pastLeadX = leadRow == destRow;
                    int col = pastLeadX ? leadCol + stepX : trailCol;
                    int endCol = destCol + stepX;
                    int endRow = destRow + stepY;
                    // sweep the tiles between the current and the target box
sweep:
                    while(true)
                    {
                        // Columns run until one past the destination column, and rows run up to
                        // endRow, which shrinks when a floor is hit so later columns stop at it.
                        if(col == endCol)
                        {
                            sweepResult = hitFlags;
                            break;
                        }
                        if(!pastLeadX)
                            pastLeadX = col == leadCol + stepX;
                        boolean pastLeadY = !pastLeadX;
                        int row = pastLeadX ? trailRow : leadRow + stepY;
                        while(row != endRow)
                        {
                            if(!pastLeadY)
                                pastLeadY = row == leadRow + stepY;
                            int cell = tileFlagsAt(col, row);
                            // Hazard scan along the trailing row when moving up, or the leading
                            // row when moving down, across every column from trailCol to endCol.
                            for(int k = 0; k < Math.abs(trailCol - endCol) + 1; k++)
                            {
                                int edgeCell;
                                if(stepY == -1)
                                {
                                    if(stepX == 1)
                                        edgeCell = tileFlagsAt(trailCol + k, trailRow);
                                    else
                                        edgeCell = tileFlagsAt(trailCol - k, trailRow);
                                } else
                                if(stepX == 1)
                                    edgeCell = tileFlagsAt(trailCol + k, leadRow);
                                else
                                    edgeCell = tileFlagsAt(trailCol - k, leadRow);
                                if((edgeCell & 0x200) != 0)
                                {
                                    onHazard = true;
                                    break;
                                }
                            }
                            // Before passing the leading row, or on a cell without floor, only
                            // walls stop the move: a wall past the leading column snaps the
                            // horizontal edge and ends the sweep with bit 4.
                            if(!pastLeadY || (cell & 8) == 0)
                            {
                                if(pastLeadX && (cell & 4) != 0)
                                {
                                    int result = hitFlags | 4;
                                    nextRect[edgeX] = (short)((col + SNAP_CELL_OFFSETS[edgeX] << 4) + SNAP_PIXEL_OFFSETS[edgeX]);
                                    sweepResult = result;
                                    break sweep;
                                }
                                row += stepY;
                                continue;
                            }
                            // A floor cell stops vertical motion: bit 8 is set and the vertical
                            // edge snaps to that row, except that moving up into a hazard cell
                            // leaves the edge unsnapped.
                            hitFlags |= 8;
                            if(stepY == -1 && (cell & 0x200) != 0)
                            {
                                onHazard = true;
                                break;
                            }
                            onHazard = false;
                            nextRect[edgeY] = (short)((row + SNAP_CELL_OFFSETS[edgeY] << 4) + SNAP_PIXEL_OFFSETS[edgeY]);
                            endRow = row + stepY;
                            break;
                        }
                        col += stepX;
                    }
                } else
                {
                    sweepResult = 0;
                }
                collisionResult |= sweepResult;
                targetRect[0] = nextRect[0];
                targetRect[1] = nextRect[1];
                targetRect[2] = nextRect[2];
                targetRect[3] = nextRect[3];
                sourceRect[0] = currentRect[0];
                sourceRect[1] = currentRect[1];
                sourceRect[2] = currentRect[2];
                sourceRect[3] = currentRect[3];
                targetRect[0] = nextRect[0];
                targetRect[1] = nextRect[1];
                targetRect[2] = nextRect[2];
                targetRect[3] = nextRect[3];
                // Whole-pixel moves of the leading edges after the sweep.
                int deltaX = targetRect[edgeX] - sourceRect[edgeX];
                int deltaY = targetRect[edgeY] - sourceRect[edgeY];
                // With mask bit 0x10 and a block, both axes are cut to keep the direction. The
                // ratios are fixed-point move per pixel: moveX 2048 over deltaX 2 gives 1024 and
                // moveY 1536 over deltaY 3 gives 512, so deltaY becomes 1536 / 1024 = 1. If either
                // ratio is 256 or less, or one delta is 0, the move is cancelled.
                if((collisionMask & 0x10) != 0 && (collisionResult & 0xc) != 0)
                {
                    if(deltaX == 0)
                        deltaY = 0;
                    else
                    if(deltaY == 0)
                    {
                        deltaX = 0;
                    } else
                    {
                        int ratioX = moveX / deltaX;
                        int ratioY = moveY / deltaY;
                        if(ratioX > 256 && ratioY > 256)
                        {
                            if(ratioX < ratioY)
                                deltaX = moveX / ratioY;
                            else
                            if(ratioX > ratioY)
                                deltaY = moveY / ratioX;
                        } else
                        {
                            deltaX = 0;
                            deltaY = 0;
                        }
                    }
                }
                // A probe that fell the full 20 pixels found no floor: with mask bit 8 it is
                // cancelled and reported as bit 2, otherwise the drop stands. A probe that stopped
                // early clears bit 1 and keeps the shorter move onto the floor.
                if((collisionResult & 1) != 0)
                    if(deltaY == moveY >> 8)
                    {
                        if((collisionMask & 8) != 0)
                        {
                            deltaX = 0;
                            deltaY = 0;
                            collisionResult &= ~1;
                            collisionResult |= 2;
                        }
                    } else
                    {
                        collisionResult &= ~1;
                    }
                // Slope snapping runs only when not rising, and it works on the position point
                // rather than the box.
                if(velocityY >= 0)
                {
                    // follow slopes: find the ground height under the target point
                    int targetX = (posX >> 8) + deltaX;
                    int targetY = (posY >> 8) + deltaY;
                    int tileCol = targetX >> 4;
                    int tileRow = targetY >> 4;
                    int tile = TileMap.tileAt(tileCol, tileRow);
                    int groundY;
slope:
                    {
                        int tileBit;
                        // Tiles outside the 0x13f0 set give no surface, and the pixel below is
                        // tried next. A tile in the 0x80 set defers to the tile above it when that
                        // one is also in the set.
                        if(((tileBit = 1 << tile) & 0x13f0) == 0)
                        {
                            tileRow = targetY + 1 >> 4;
                            tile = TileMap.tileAt(tileCol, tileRow);
                            if(((tileBit = 1 << tile) & 0x13f0) == 0)
                            {
                                groundY = -1;
                                break slope;
                            }
                        } else
                        if((tileBit & 0x80) != 0)
                        {
                            tileRow--;
                            tile = TileMap.tileAt(tileCol, tileRow);
                            if(((tileBit = 1 << tile) & 0x13f0) == 0)
                            {
                                tileRow++;
                                tile = TileMap.tileAt(tileCol, tileRow);
                                tileBit = 1 << tile;
                            }
                        }
                        int surfaceY;
                        if((tileBit & 0x1370) != 0)
                        {
                            // x within the tile. When TileMap.lastTileType lacks bit 0x80 it is
                            // mirrored to 16 minus x and result bit 0x40 is set; otherwise bit
                            // 0x80 is set.
                            int offsetInTile = targetX & 0xf;
                            if((TileMap.lastTileType & 0x80) == 0)
                            {
                                offsetInTile = 16 - offsetInTile;
                                collisionResult |= 0x40;
                            } else
                            {
                                collisionResult |= 0x80;
                            }
                            // Surface heights are the tile bottom minus a rise. Tiles in 0x70 rise
                            // a third of a pixel per pixel from (6 - tile) * 16, tiles in 0x300
                            // half a pixel from (9 - tile) * 16, and other slopes one pixel per
                            // pixel; tiles in 0x80 give only the tile's top. For tile 5 in row 10
                            // at x offset 6: 176 - 22 / 3 = 169.
                            if((tileBit & 0x70) != 0)
                                surfaceY = (tileRow + 1 << 4) - ((6 - tile << 4) + offsetInTile) / 3;
                            else
                            if((tileBit & 0x300) != 0)
                            {
                                surfaceY = (tileRow + 1 << 4) - ((9 - tile << 4) + offsetInTile) / 2;
                                collisionResult |= 0x100;
                            } else
                            {
                                surfaceY = (tileRow + 1 << 4) - offsetInTile;
                            }
                        } else
                        {
                            surfaceY = tileRow << 4;
                        }
                        groundY = surfaceY;
                    }
                    // The target point is put one pixel above the surface: target y 172 with
                    // surface 169 adds -4, leaving y at 168, and bit 8 is set.
                    if(groundY >= 0)
                    {
                        deltaY += groundY - targetY - 1;
                        collisionResult |= 8;
                    }
                }
                // A move that was not shortened keeps its fractional part; a shortened one becomes
                // whole pixels.
                if(moveX >> 8 == deltaX)
                    moveDeltaX = moveX;
                else
                    moveDeltaX = deltaX << 8;
                if(moveY >> 8 == deltaY)
                    moveDeltaY = moveY;
                else
                    moveDeltaY = deltaY << 8;
                knockbackX = 0;
                extraPush = 0;
                extraVelocityX = 0;
            }
            // checkTileCollision gets the box at the position after this tick's move.
            fillBounds(1, rectA);
            if(moveDeltaX != 0)
            {
                rectA[0] += scaleByMode(moveDeltaX) >> 8;
                rectA[2] += scaleByMode(moveDeltaX) >> 8;
            }
            if(moveDeltaY != 0)
            {
                rectA[1] += scaleByMode(moveDeltaY) >> 8;
                rectA[3] += scaleByMode(moveDeltaY) >> 8;
            }
            checkTileCollision(rectA, getDirection());
        } else
        {
            collisionResult = 0;
            moveDeltaX = scaleByMode(velocityX);
            moveDeltaY = scaleByMode(velocityY);
        }
        // On a hazard, the vertical move is the raw velocity and ignores any snap.
        if(onHazard)
            moveDeltaY = scaleByMode(velocityY);
        // updatePlatform runs after checkTileCollision, so its onGround and blockedAbove add to
        // the tile results.
        if(GameWorld.isFeatureEnabled((byte)1))
            updatePlatform();
        if((collisionMask & 0x20) == 0)
        {
            posX += scaleByMode(moveDeltaX);
            posY += scaleByMode(moveDeltaY);
            velocityX += scaleByMode(accelX);
            velocityY += scaleByMode(accelY);
        }
        // updatePlatform has already used the deltas; clearing them lets the next call start from
        // zero.
        moveDeltaY = 0;
        moveDeltaX = 0;
    }

    /**
     * Moves by velocity and then grows velocity, with no collision.
     */
    public final void applyVelocity()
    {
        posX += scaleByMode(velocityX);
        posY += scaleByMode(velocityY);
        velocityX += scaleByMode(accelX);
        velocityY += scaleByMode(accelY);
    }

    /**
     * Turns a tile index into bits: 4 wall, 8 floor, 0x200 hazard. Tile 1 counts as a wall only
     * for class 11, which is done by editing the static wallTileMask on each call.
     */
    private int tileFlagsAt(int col, int row)
    {
        int i = 1 << TileMap.tileAt(col, row);
        int j = 0;
        if(classId == 11)
            wallTileMask |= 2;
        else
            wallTileMask &= ~2;
        if((i & wallTileMask) != 0)
            j = 4;
        if((i & floorTileMask) != 0)
            j |= 8;
        if((i & hazardTileMask) != 0)
            j |= 0x200;
        return j;
    }

    /**
     * Runs one applyMovement with a 100-pixel (25600) downward speed so the sweep drops the actor
     * onto the floor below, then zeroes vertical speed; without collision bit 0x1000000 the actor
     * moves the full 100 pixels.
     */
    public final void fallFast()
    {
        velocityY = 25600;
        applyMovement();
        velocityY = 0;
    }

    /**
     * Reads the tile grid around a pixel rectangle and fills the shared static results, all of
     * which are cleared first; direction decides which side is the front. A box whose bottom is
     * outside the map's rows, or whose bottom centre sits on tile type 14, sets only inDeathZone.
     * Tile values are compared by their low 6 or 7 bits, and values of 10 and above count as
     * blocking.
     */
    public final void checkTileCollision(short rect[], int direction)
    {
        inDeathZone = false;
        blockedFront = false;
        blockedBack = false;
        blockedAbove = false;
        onGround = false;
        groundAtCenter = false;
        groundAtFront = false;
        groundAtBack = false;
        blockedFrontAtFeet = false;
        ledgeFound = false;
        climbing = false;
        tileAboveFound = false;
        sliding = false;
        onSpecialTile = false;
        if(rect[3] < TileMap.mapPixelHeight - 1 && rect[3] >= 1)
        {
            if(rect[1] < 1)
                rect[1] = 1;
            // Being within one pixel of the map's side edges counts as a wall on that side.
            if(rect[0] <= 1)
                if(direction > 0)
                    blockedBack = true;
                else
                    blockedFront = true;
            if(rect[2] >= TileMap.mapPixelWidth - 1)
                if(direction < 0)
                    blockedBack = true;
                else
                    blockedFront = true;
            int leftCol = rect[0] / 16;
            int rightCol = rect[2] / 16;
            int topRow = rect[1] / 16;
            int bottomRow = rect[3] / 16;
            int centerCol = (rect[0] + rect[2]) / 32;
            int centerRow = (rect[1] + rect[3]) / 32;
            // Columns and rows one pixel outside the box; they differ from the box's own only when
            // an edge sits on a tile boundary.
            int outerLeftCol = (rect[0] - 1) / 16;
            int outerRightCol = (rect[2] + 1) / 16;
            int outerTopRow = (rect[1] - 1) / 16;
            int outerBottomRow = (rect[3] + 1) / 16;
            int frontCol;
            int backCol;
            int frontOuterCol;
            int backOuterCol;
            int edgePixel;
            if(direction > 0)
            {
                frontCol = rightCol;
                backCol = leftCol;
                frontOuterCol = outerRightCol;
                backOuterCol = outerLeftCol;
                // edgePixel picks the front pixel of the front column: 15 when facing positive, 0
                // otherwise.
                edgePixel = 15;
            } else
            {
                frontCol = leftCol;
                backCol = rightCol;
                frontOuterCol = outerLeftCol;
                backOuterCol = outerRightCol;
                edgePixel = 0;
            }
            int topRowStart = topRow * TileMap.mapCols;
            int bottomRowStart = bottomRow * TileMap.mapCols;
            if((TileMap.tileTypes[bottomRowStart + centerCol] & 0x3f) == 14)
            {
                inDeathZone = true;
                return;
            }
            // walls in front
            int wallIndex = topRowStart + frontOuterCol;
            int wallRow = topRow - 1;
            // Scans rows from top to bottom in the column just beyond the front edge; a hit in the
            // bottom row also sets blockedFrontAtFeet.
            while(wallRow != bottomRow)
            {
                wallRow++;
                if((TileMap.tileTypes[wallIndex] & 0x7f) >= 10)
                {
                    blockedFront = true;
                    if(wallRow == bottomRow)
                        blockedFrontAtFeet = true;
                }
                wallIndex += TileMap.mapCols;
            }
            // ledges in front, down to the middle of the box
            int ledgeIndex = topRowStart + frontOuterCol;
            int ledgeRow = topRow - 1;
            while(ledgeRow != centerRow)
            {
                ledgeRow++;
                // A type 11 tile with a non-blocking tile above it is a ledge; its point is the
                // front pixel of the front column, one pixel above the tile row. Facing positive
                // with frontCol 7 puts ledgeX at pixel 127.
                if((TileMap.tileTypes[ledgeIndex] & 0x3f) == 11 && (TileMap.tileTypes[ledgeIndex - TileMap.mapCols] & 0x7f) < 10)
                {
                    ledgeFound = true;
                    ledgeX = (frontCol << 4) + edgePixel << 8;
                    ledgeY = (ledgeRow << 4) - 1 << 8;
                }
                ledgeIndex += TileMap.mapCols;
            }
            // ground from the front edge to the back edge
            int groundIndex = bottomRowStart + frontCol;
            // The row below is used when the bottom edge sits on its tile's last pixel, so a box
            // resting on a floor reads that floor.
            if(outerBottomRow > bottomRow)
                groundIndex += TileMap.mapCols;
            int groundCol = frontCol + direction;
            // Columns run from front to back inclusive; groundCol is stepped before use.
            while(groundCol != backCol)
            {
                groundCol -= direction;
                byte tile = TileMap.tileTypes[groundIndex];
                if((tile & 0x3f) == 11)
                    ledgeDirection = (TileMap.tileTypes[groundIndex + direction] & 0x3f) < 10 ? -direction : direction;
                if((tile & 0x3f) == 2)
                {
                    ledgeX = (groundCol << 4) + 8 << 8;
                    ledgeY = (bottomRow << 4) + 16 - 1 << 8;
                }
                if((tile & 0x3f) == 16 && groundCol == centerCol)
                {
                    onSpecialTile = true;
                    specialTileDirection = (TileMap.tileTypes[groundIndex + direction] & 0x3f) < 10 ? -direction : direction;
                    landingY = (outerBottomRow << 4) - 1 << 8;
                    landingX = (groundCol << 4) + (specialTileDirection > 0 ? -1 : 16) << 8;
                }
                // Blocking tiles and types 4 to 9 count as ground unless onHazard is set. Until
                // ground is found at the front, landingX and landingY follow each ground column
                // and end at the last one scanned.
                if(((tile & 0x7f) >= 10 || (tile & 0x3f) >= 4 && (tile & 0x3f) <= 9) && !onHazard)
                {
                    onGround = true;
                    if(groundCol == frontCol)
                        groundAtFront = true;
                    if(groundCol == backCol)
                        groundAtBack = true;
                    if(groundCol == centerCol)
                        groundAtCenter = true;
                    if((tile & 0x3f) == 14)
                        inDeathZone = true;
                    if(!groundAtFront)
                    {
                        landingY = (outerBottomRow << 4) - 1 << 8;
                        landingX = (groundCol << 4) + (direction == 1 ? 16 : 0) << 8;
                    }
                }
                groundIndex -= direction;
            }
            // walls behind
            int backIndex = topRowStart + backOuterCol;
            int backRow = topRow - 1;
            while(backRow != bottomRow)
            {
                backRow++;
                if((TileMap.tileTypes[backIndex] & 0x7f) >= 10)
                    blockedBack = true;
                backIndex += TileMap.mapCols;
            }
            int lastRow;
            // lastRow ends equal to bottomRow and is used for the type 2 point below.
            for(lastRow = topRow - 1; lastRow != bottomRow; lastRow++) { }
            // ceiling above the box
            int ceilingIndex = topRowStart + frontCol;
            int headIndex = topRowStart + frontCol;
            // The row above is used when the top edge sits on its tile's first pixel.
            if(outerTopRow < topRow)
                ceilingIndex -= TileMap.mapCols;
            int ceilingCol = frontCol + direction;
            while(ceilingCol != backCol)
            {
                ceilingCol -= direction;
                byte ceilingTile = TileMap.tileTypes[ceilingIndex];
                byte headTile = TileMap.tileTypes[headIndex];
                if((ceilingTile & 0x3f) == 11 && (TileMap.tileTypes[ceilingIndex + direction] & 0x3f) >= 10 && ceilingCol != backCol)
                {
                    ledgeFound = true;
                    ledgeY = (outerTopRow << 4) - 1 << 8;
                    ledgeX = (ceilingCol << 4) + (direction > 0 ? -1 : 16) << 8;
                }
                if((headTile & 0x3f) == 2)
                {
                    tileAboveFound = true;
                    ledgeX = (ceilingCol << 4) + 8 << 8;
                    ledgeY = (lastRow + 1 << 4) - 1 << 8;
                }
                // Blocking ceiling tiles count as blocked above, except value 17.
                if((ceilingTile & 0x7f) >= 10 && (ceilingTile & 0x7f) != 17)
                    blockedAbove = true;
                ceilingIndex -= direction;
                headIndex -= direction;
            }
            // After the loop, ceilingIndex + direction is the back column's ceiling tile; if the
            // ceiling is blocked and that tile also blocks, the ledge is cancelled.
            if(blockedAbove && ledgeFound && (TileMap.tileTypes[ceilingIndex + direction] & 0x7f) >= 10)
                ledgeFound = false;
            return;
        }
        inDeathZone = true;
    }

    /**
     * Returns the posX at which this actor's attackKey edge would line up with the other's
     * defenseKey edge.
     */
    private int edgeDistance(short attackKey, Actor other, short defenseKey)
    {
        return other.posX + (other.boundsOffsets[defenseKey] - boundsOffsets[attackKey] << 8);
    }

    /**
     * Each actor uses its front edge (8) if it faces the other and its back edge (9) otherwise;
     * the result is a fixed-point x, not a difference.
     */
    public final int distanceTo(Actor other)
    {
        return edgeDistance(isFacing(other) ? (short)8 : (short)9, other, other.isFacing(this) ? (short)8 : (short)9);
    }

    /**
     * rect is relative to the point (x, y) in fixed point. The result is true when rect overlaps
     * this actor's body grown by 16 pixels on every side, and a zero-width rect gives false. For
     * example, a point 50 pixels ahead with rect left -10 against body right 20 fails, as 40
     * exceeds 36.
     */
    public final boolean isInRect(int x, int y, short rect[], int rectType)
    {
        if(rect[0] == rect[2])
            return false;
        copyOffsets(1, rectA);
        int dx = x - posX >> 8;
        int dy = y - posY >> 8;
        if(dx + rect[0] <= rectA[2] + 16 && dy + rect[1] <= rectA[3] + 16)
        {
            if(dx + rect[2] >= rectA[0] - 16 && dy + rect[3] >= rectA[1] - 16)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Spawns class 60 with action 5 at this position plus the offset, with x mirrored and facing
     * negative when flip is set.
     */
    public final Actor spawnEffect(int type, int action, boolean flip, int offsetX, int offsetY)
    {
        return spawn(60, 5, posX + (flip ? -offsetX : offsetX), posY + offsetY, flip);
    }

    /**
     * Creates a new actor from template row templateId, or from the live actor of that row when
     * one holds a slot. spawnClass is set before GameWorld.allocateActor is called with id -1. The
     * action comes from the live actor, else parameter 7, else -1. Facing is positive, reset runs
     * before templateId is stored, the action restarts afterwards, and flags 8 and 4 are set.
     */
    public static Actor spawnCopy(int templateId, int px, int py, boolean flip)
    {
        GameWorld.spawnClass = templateId < 0 ? 0 : GameWorld.actorParams[GameWorld.paramOffsets[templateId]];
        Actor actor = GameWorld.allocateActor(-1, true);
        Actor template = null;
        if(templateId >= 0 && GameWorld.actorSlots[templateId] != -1)
            template = GameWorld.actors[GameWorld.actorSlots[templateId]];
        actor.posX = px;
        actor.posY = py;
        actor.classId = template == null ? GameWorld.spawnClass : template.classId;
        actor.actionId = template != null ? template.actionId : templateId < 0 ? -1 : GameWorld.actorParams[7 + GameWorld.paramOffsets[templateId]];
        actor.spawnIndex = -1;
        actor.animationId = actor.classId < 0 ? -1 : GameWorld.classAnimations[actor.classId];
        actor.setFacing(1);
        actor.reset();
        actor.templateId = templateId;
        if(actor.actionId != -1)
            actor.startAction(actor.actionId);
        actor.setFlag(0x80000008);
        actor.setFlag(0x80000004);
        return actor;
    }

    /**
     * Like spawnCopy but with an explicit class and action; flip sets negative facing, and only
     * flag 8 is added.
     */
    public static Actor spawn(int classId, int actionId, int px, int py, boolean flip)
    {
        GameWorld.spawnClass = classId;
        Actor actor = GameWorld.allocateActor(-1, true);
        actor.posX = px;
        actor.posY = py;
        actor.classId = classId;
        actor.actionId = actionId;
        actor.spawnIndex = -1;
        actor.animationId = classId < 0 ? -1 : GameWorld.classAnimations[actor.classId];
        actor.setFacing(flip ? -1 : 1);
        actor.reset();
        if(actionId != -1)
            actor.startAction(actionId);
        actor.setFlag(0x80000008);
        return actor;
    }

    /**
     * Returns the closest active actor with class -1 or class flag 1 that lies above this one (dy
     * below 0) at an approximate distance under 20 pixels, or null if there is none. The x limits
     * accept every value above Integer.MIN_VALUE.
     */
    public final Actor findNearestActor(int arg0, int arg1, int arg2, int arg3, int arg4)
    {
        Actor nearest = null;
        int nearestDistance = 20;
        int maxDx = Integer.MAX_VALUE;
        int minDx = Integer.MIN_VALUE;
        int minDy = Integer.MIN_VALUE;
        for(int i = GameWorld.firstActive; i >= 0; i = GameWorld.nextActive[i])
        {
            Actor other = GameWorld.actors[i];
            if(other.classId == -1 || (1 & GameWorld.classFlags[other.classId]) != 0)
            {
                int dx = other.posX - posX;
                int dy = other.posY - posY;
                int distance;
                if(dx > minDx && dx < maxDx && dy > minDy && dy < 0 && (distance = GameUtil.approxDistance(dx >> 8, dy >> 8)) < nearestDistance)
                {
                    nearest = other;
                    nearestDistance = distance;
                }
            }
        }

        return nearest;
    }

    /**
     * Makes sure row id has an actor. A new one gets parameters 10 to 13 and GameWorld.actorBounds
     * set to the union of its rectangle and this actor's. Returns the actor in the slot.
     */
    public final Actor ensureActor(int id)
    {
        if(GameWorld.actorSlots[id] < 0)
        {
            Actor actor = GameWorld.createActor(id);
            readActorRect(id, rectA);
            readActorRect(actorId, rectB);
            GameUtil.unionRect(rectA, rectB);
            actor.writeParam((short)10, rectA[0]);
            actor.writeParam((short)11, rectA[1]);
            actor.writeParam((short)12, rectA[2]);
            actor.writeParam((short)13, rectA[3]);
            GameWorld.actorBounds[actor.actorId] = GameWorld.packRect(rectA);
        }
        return GameWorld.actors[GameWorld.actorSlots[id]];
    }

    /**
     * Allocates and resets the actor for row id when it has no slot, returning null if allocation
     * fails.
     */
    public static Actor getActor(int id, boolean flag)
    {
        if(GameWorld.actorSlots[id] < 0)
        {
            Actor actor = GameWorld.allocateActor(id, true);
            if(actor == null)
                return null;
            actor.reset();
        }
        return GameWorld.actors[GameWorld.actorSlots[id]];
    }

    /**
     * Ticks added to frameTick per step: 1 is slow and 3 is normal. speedMode 1 slows all actors,
     * 2 slows every class but 0, and 0 slows class 0; any actor not slowed by these is slowed when
     * slowMotion is on. At speed 3, a frame of duration d lasts d steps.
     */
    public final int getMoveSpeed()
    {
        if(GameWorld.speedMode == 1)
            return 1;
        if(GameWorld.speedMode == 2)
        {
            if(classId != 0)
                return 1;
        } else
        if(GameWorld.speedMode == 0 && classId == 0)
            return 1;
        if(GameWorld.slowMotion)
            return 1;
        else
            return 3;
    }

    /**
     * Resolves contact with platform from collisionFlags while moveDeltaX and moveDeltaY from
     * applyMovement are still live. Vertical contact is handled first and skips side contact, and
     * the results go to the shared onGround and blockedAbove.
     */
    final void updatePlatform()
    {
        if(platform != null)
        {
            boolean checked;
            if(platform == null)
            {
                checked = false;
            } else
            {
                platformOnLeft = -1;
                platformOnRight = -1;
                hitPlatformBottom = -1;
                standingOnPlatform = -1;
                int dy = posY - platform.posY >> 8;
                platform.copyOffsets(1, rectA);
                do
                {
                    // Falling with bit 2: stand on the platform's top offset and stop all motion.
                    if(velocityY > 0)
                    {
                        if((collisionFlags & 2) != 0)
                        {
                            collisionFlags &= ~2;
                            posY = platform.posY + (rectA[1] << 8);
                            standingOnPlatform = 10;
                            moveDeltaX = 0;
                            velocityX = 0;
                            moveDeltaY = 0;
                            velocityY = 0;
                            accelY = 0;
                            break;
                        }
                    } else
                    if(velocityY < 0)
                    {
                        if((collisionFlags & 1) != 0)
                        {
                            posY = platform.posY + (rectA[3] << 8);
                            standingOnPlatform = 10;
                            velocityY = moveDeltaY = -velocityY;
                            hitPlatformBottom = 10;
                            break;
                        }
                    } else
                    {
                        // At rest, contact means exact pixel equality of this box's bottom with
                        // the platform's top, or of this box's top with the platform's bottom.
                        if(dy + boundsOffsets[3] == rectA[1])
                        {
                            standingOnPlatform = 10;
                            break;
                        }
                        if(dy + boundsOffsets[1] == rectA[3])
                        {
                            hitPlatformBottom = 10;
                            break;
                        }
                    }
                    // Side bit 4 puts the platform on the facing side and bit 8 on the other side;
                    // the actor is pushed one pixel clear of that edge and horizontal motion
                    // stops. A platform at 200 with right offset 16 and own left offset -6 gives
                    // 223.
                    if((collisionFlags & 4) != 0)
                    {
                        collisionFlags &= ~4;
                        if(hasFlag(0x80000001))
                            platformOnLeft = 10;
                        else
                            platformOnRight = 10;
                        if(platformOnLeft == 10)
                        {
                            posX = platform.posX + (platform.boundsOffsets[2] - boundsOffsets[0] << 8);
                            posX += 256;
                            moveDeltaX = 0;
                            velocityX = 0;
                        } else
                        if(platformOnRight == 10)
                        {
                            posX = platform.posX + (platform.boundsOffsets[0] - boundsOffsets[2] << 8);
                            posX -= 256;
                            moveDeltaX = 0;
                            velocityX = 0;
                        }
                    } else
                    if((collisionFlags & 8) != 0)
                    {
                        collisionFlags &= ~8;
                        if(!hasFlag(0x80000001))
                            platformOnLeft = 10;
                        else
                            platformOnRight = 10;
                        if(platformOnLeft == 10)
                        {
                            posX = platform.posX + (platform.boundsOffsets[2] - boundsOffsets[0] << 8);
                            posX += 256;
                            moveDeltaX = 0;
                            velocityX = 0;
                        } else
                        if(platformOnRight == 10)
                        {
                            posX = platform.posX + (platform.boundsOffsets[0] - boundsOffsets[2] << 8);
                            posX -= 256;
                            moveDeltaX = 0;
                            velocityX = 0;
                        }
                    }
                } while(false);
                checked = true;
            }
            if(checked)
            {
                if(hitPlatformBottom == 10)
                    blockedAbove = true;
                if(standingOnPlatform == 10)
                    onGround = true;
            }
        }
    }

    /**
     * Slow motion divides by 3, truncating toward zero, so 256 becomes 85 and three slowed ticks
     * move 255.
     */
    private static int scaleByMode(int value)
    {
        if(GameWorld.slowMotion)
            return value / 3;
        else
            return value;
    }

    /**
     * Samples the pixel line twice per 16-pixel tile along the longer axis, at least once, from
     * just after the start up to the end point, and fails at the first tile index of 10 or more.
     * dx 64 and dy 10 give 8 steps of 8 pixels in x.
     */
    private static boolean hasClearLine(int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = Math.max(Math.abs(dx / 16), Math.abs(dy / 16)) << 1;
        steps = steps >= 1 ? steps : 1;
        int stepX = (dx << 8) / steps;
        int stepY = (dy << 8) / steps;
        int px = x1 << 8;
        int py = y1 << 8;
        for(int step = 0; step < steps; step++)
        {
            px += stepX;
            py += stepY;
            int col = px >> 8;
            int row = py >> 8;
            col /= 16;
            row /= 16;
            if(TileMap.tileAt(col, row) >= 10)
                return false;
        }

        return true;
    }

    /**
     * Keeps the point at bounds offsets xKey and yKey fixed across the action change, so posX ends
     * shifted by the old offset minus the new one. Offset 8 going from 10 to 14 moves posX back 4
     * pixels.
     */
    public final void animateWithOffsets(int actionId, int xKey, int yKey)
    {
        if(xKey != -1)
            posX += boundsOffsets[xKey] << 8;
        if(yKey != -1)
            posY += boundsOffsets[yKey] << 8;
        startAction(actionId);
        if(xKey != -1)
            posX -= boundsOffsets[xKey] << 8;
        if(yKey != -1)
            posY -= boundsOffsets[yKey] << 8;
    }

    /**
     * Only placed actors that are not yet dead can be collected; GameWorld.collect decides, and
     * true is returned only if it left the actor dead. stats 28 and 29 become -1 whenever collect
     * ran.
     */
    public final boolean pickUp()
    {
        if(spawnIndex > -1 && !dead)
        {
            GameWorld.collect(this);
            stats[28] = stats[29] = -1;
            if(dead)
                return true;
        }
        return false;
    }

    /**
     * Switches to movement mode 101, stored in parameter 3, and counts the call in effectCount.
     */
    public final void triggerEffect(int arg0, int arg1, int arg2, boolean arg3)
    {
        setMovementMode(101);
        effectCount++;
    }

    /** Moves the camera relative to this actor using its anchor flags, then clamps to the level bounds. */
    public void updateCamera()
    {
        // Fighter actors return at once.
        if(this instanceof Fighter)
            return;
        // Bits above 23 come from anchorFlags only; each of the two low bytes comes from
        // anchorFlags when nonzero, otherwise from defaultAnchorFlags.
        int anchor = anchorFlags & ~0xffffff;
        anchor |= ((anchorFlags & 0xff) != 0 ? anchorFlags : defaultAnchorFlags) & 0xff;
        anchor |= ((anchorFlags & 0xff00) != 0 ? anchorFlags : defaultAnchorFlags) & 0xff00;
        // Camera y is the actor's pixel y minus (vertical byte - 8) * 20, so byte 10 gives 40
        // less. Camera x is the actor's x minus (horizontal byte - 8) * 15, and this offset is
        // mirrored for negative facing when anchorFlags has no horizontal byte of its own.
        int cameraY = (posY >> 8) - ((anchor & 0xff) - 8) * 20;
        int offsetX = ((anchor & 0xff00) - 2048 >> 8) * 15;
        if(getDirection() == -1 && (anchorFlags & 0xff00) == 0)
            offsetX = -offsetX;
        GameWorld.setCamera((posX >> 8) - offsetX, cameraY);
        // Without a clamp bit the anchor is one-shot and is cleared; any of bits 24, 25 or 27
        // keeps it and clamps the actor to the level bounds.
        if((anchor & 0x1000000) == 0 && (anchor & 0x8000000) == 0 && (anchor & 0x2000000) == 0)
            anchorFlags = 0;
        if((anchor & 0x1000000) != 0)
        {
            clampToBounds();
            return;
        }
        if((anchor & 0x8000000) != 0)
        {
            clampToBounds();
            return;
        }
        if((anchor & 0x2000000) != 0)
            clampToBounds();
    }

    /**
     * halfWidth is half the absolute sum of the left and right body offsets, so -6 and 10 give 2.
     * posX stops at a bound only when it is at or past it and not moving away, and velocity and
     * acceleration are then zeroed.
     */
    public final void clampToBounds()
    {
        int halfWidth = Math.abs(boundsOffsets[0] + boundsOffsets[2]) / 2;
        if(posX <= (boundsMinX + halfWidth << 8) && velocityX <= 0)
        {
            posX = boundsMinX + halfWidth << 8;
            accelX = 0;
            velocityX = 0;
            return;
        }
        if(posX >= (boundsMaxX - halfWidth << 8) && velocityX >= 0)
        {
            posX = boundsMaxX - halfWidth << 8;
            accelX = 0;
            velocityX = 0;
        }
    }

    /**
     * Reads the hit data of this actor's current frame into both actors' animData, with knockback
     * signed by this actor's facing, and gives the other actor the hit stop as frameDelay so its
     * frame holds longer.
     */
    final void copyAnimState(Actor other)
    {
        SpriteSheet spritesheet = SpriteSheet.animations[animationId];
        animData[0] = other.animData[0] = (byte)spritesheet.getDamage(actionId, frameIndex);
        animData[1] = other.animData[1] = (byte)spritesheet.getHitAction(actionId, frameIndex);
        animData[2] = other.animData[2] = (byte)(spritesheet.getKnockback(actionId, frameIndex) * getDirection());
        animData[3] = other.animData[3] = (byte)spritesheet.getHitStop(actionId, frameIndex);
        other.frameDelay = animData[3];
    }

    /**
     * True on the first tick of a hit frame, since frameTick is 0 right after a frame change.
     */
    public final boolean isAtFrameStart()
    {
        if(SpriteSheet.animations[animationId].isHitFrame(actionId, frameIndex) && frameTick == 0)
            return true;
        else
            return false;
    }

    /**
     * Handles a pending hit marked by bit 0x800000. The cooldown is cleared and the reaction is
     * chosen from animData[1]: 10 to 14 index Mover.specialActions, 15 keeps the current action,
     * and other values are started directly. Damage from animData[0] is then applied and the
     * knockback loaded.
     */
    public final void applyPendingAction()
    {
        if(hasFlag(0x40800000))
        {
            clearFlag(0x40800000);
            cooldown = 0;
            if(animData[1] >= 10 && animData[1] < 15)
            {
                int i = animData[1] - 10;
                startAction(Mover.specialActions[i][0]);
            } else
            if(animData[1] != 15)
            {
                actionId = animData[1];
                if(equals(GameWorld.player))
                    startAction(ActionData.actions[animData[1]][0]);
                startAction(actionId);
            }
            attack(animData[0]);
            setKnockback();
        }
    }

    /**
     * Applies this actor's own stored hit stop and knockback.
     */
    final void resetAnimState()
    {
        frameDelay = animData[3];
        setKnockback();
    }

    private void setKnockback()
    {
        knockbackX = animData[2] << 8;
    }

    /**
     * Returns the sides, as bits 1, 2, 4 and 8 of dirFlags, on which the other's body touches this
     * body; nothing is tested when none of bits 1, 2 and 4 is set. A side is tested when bit 0x10
     * is set or the two actors close in on it. When closing, the leading edges are first stretched
     * by each velocity in pixels and restored afterwards, so later sides see the original boxes.
     */
    public final int checkCollisionSides(Actor other, int dirFlags)
    {
        int i = 0;
        if((dirFlags & 7) == 0)
            return 0;
        other.fillBounds(1, rectA);
        fillBounds(1, rectB);
        boolean always = (dirFlags & 0x10) != 0;
        boolean moving;
        int j;
        int k;
        // Bit 4 is the side this actor faces, and bit 8 the other side.
        if((dirFlags & 4) == 4)
        {
            if(!hasFlag(0x80000001))
            {
                moving = !(other.velocityX >= 0 && velocityX <= 0 || other.posX < posX);
                j = 0;
                k = 2;
            } else
            {
                moving = !(other.velocityX <= 0 && velocityX >= 0 || other.posX > posX);
                j = 2;
                k = 0;
            }
            if(always || moving)
            {
                if(moving)
                {
                    rectA[j] += other.velocityX >> 8;
                    rectB[k] += velocityX >> 8;
                }
                if(GameUtil.rectsOverlap(rectA, rectB))
                    i = 4;
                if(moving)
                {
                    rectA[j] -= other.velocityX >> 8;
                    rectB[k] -= velocityX >> 8;
                }
            }
        }
        if((dirFlags & 8) == 8)
        {
            if(!hasFlag(0x80000001))
            {
                moving = !(other.velocityX <= 0 && velocityX >= 0 || other.posX > posX);
                j = 2;
                k = 0;
            } else
            {
                moving = !(other.velocityX >= 0 && velocityX <= 0 || other.posX < posX);
                j = 0;
                k = 2;
            }
            if(always || moving)
            {
                if(moving)
                {
                    rectA[j] += other.velocityX >> 8;
                    rectB[k] += velocityX >> 8;
                }
                if(GameUtil.rectsOverlap(rectA, rectB))
                    i |= 8;
                if(moving)
                {
                    rectA[j] -= other.velocityX >> 8;
                    rectB[k] -= velocityX >> 8;
                }
            }
        }
        // Bit 1 tests the other's bottom against this actor's top, and bit 2 tests the other's top
        // against this actor's bottom.
        if((dirFlags & 1) == 1)
        {
            moving = !(other.velocityY <= 0 && velocityY >= 0 || (posY >> 8) + (boundsOffsets[1] + boundsOffsets[3]) / 2 < (other.posY >> 8) + other.boundsOffsets[3]);
            if(always || moving)
            {
                if(moving)
                {
                    rectA[3] += other.velocityY >> 8;
                    rectB[1] += velocityY >> 8;
                }
                if(GameUtil.rectsOverlap(rectA, rectB))
                    i |= 1;
                if(moving)
                {
                    rectA[3] -= other.velocityY >> 8;
                    rectB[1] -= velocityY >> 8;
                }
            }
        }
        if((dirFlags & 2) == 2)
        {
            moving = !(other.velocityY >= 0 && velocityY <= 0 || (posY >> 8) + (boundsOffsets[3] + boundsOffsets[1]) / 2 > (other.posY >> 8) + other.boundsOffsets[1]);
            if(always || moving)
            {
                if(moving)
                {
                    rectA[1] += other.velocityY >> 8;
                    rectB[3] += velocityY >> 8;
                }
                if(GameUtil.rectsOverlap(rectA, rectB))
                    i |= 2;
                if(moving)
                {
                    rectA[1] -= other.velocityY >> 8;
                    rectB[3] -= velocityY >> 8;
                }
            }
        }
        return i;
    }

    /**
     * True when limit is -1, or while moving and not yet limit pixels beyond x in the direction of
     * travel; false at rest. With x at 100, limit 30 and positive motion, 120 gives true and 130
     * gives false.
     */
    public final boolean isPastLimit(int limit)
    {
        if(limit == -1)
            return true;
        if((velocityX > 0 && posX < x + (limit << 8)) || (velocityX < 0 && posX > x - (limit << 8)))
            return true;
        else
            return false;
    }

    /**
     * True when the player is within range pixels horizontally and under 63 pixels vertically of
     * this actor's top, with a clear tile line to one of two points offset by player parameters 3
     * and 1. With requireSameFacing the player must also lie on the faced side, and an equal x
     * needs positive facing.
     */
    public final boolean inRangeOfPlayer(int range, boolean requireSameFacing)
    {
        Actor player = GameWorld.player;
        int ownX = posX >> 8;
        int ownY = posY >> 8;
        int playerX = player.posX >> 8;
        int playerY = player.posY >> 8;
        ownY += boundsOffsets[1];
        if(requireSameFacing && ownX > playerX != hasFlag(0x80000001))
            return false;
        if(Math.abs(playerY - ownY) >= 63)
            return false;
        if(!hasClearLine(ownX, ownY, playerX, playerY + player.getParam(3)) && !hasClearLine(ownX, ownY, playerX, playerY + player.getParam(1)))
            return false;
        if(Math.abs(ownX - playerX) <= range)
            return true;
        else
            return false;
    }

    /**
     * Tests the body box against GameWorld.triggerRect.
     */
    public final boolean inTriggerZone()
    {
        fillBounds(1, rectA);
        if(GameUtil.rectsOverlap(rectA, GameWorld.triggerRect))
            return true;
        else
            return false;
    }

    /**
     * Keeps stats[2] within 0..stats[3] and stats[0] within 0..stats[1]; a negative stats[0]
     * returns right after being floored.
     */
    public final void clampStats()
    {
        if(stats[2] < 0)
            stats[2] = 0;
        else
        if(stats[2] > stats[3])
            stats[2] = stats[3];
        if(stats[0] < 0)
        {
            stats[0] = 0;
            return;
        }
        if(stats[0] > stats[1])
            stats[0] = stats[1];
    }

}
