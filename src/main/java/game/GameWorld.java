/*
 * Runs the game on two threads: a loader thread and a loop thread that calls tick, repaints and
 * sleeps off the rest of each 60 ms step. Loading goes through five loadStep calls, each adding 20
 * to loadProgress, and tick leaves the loading state once that reaches 100. In play and script
 * states, tick activates level actors whose packed rect overlaps triggerRect around the camera,
 * then walks the active list (firstActive and nextActive) to update them. Actors live in a fixed
 * 64-slot array, and actorSlots maps each level actor id to its slot, or -1. Progress is the
 * actorParams array, kept in the "progress" record store as big-endian shorts.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.BossController;
import unnamed.ChaseAI;
import unnamed.CountdownState;
import unnamed.EnemyController;
import unnamed.IdleState;
import unnamed.KeyState;
import unnamed.PlayerController;
import unnamed.PursueAI;
import unnamed.TriggerController;
import unnamed.WanderState;
import unnamed.WaveController;

/**
 * The canvas CMIDlet shows and the engine: loading, the game states, the actors,
 * the camera, the scripted scenes and the HUD.
 */
public final class GameWorld extends Canvas implements Runnable
{
    /**
     * Target length of one loop pass; run sleeps whatever the pass leaves of it.
     */
    private static final int TICK_MS = 60;
    /**
     * Bounds actors and nextActive; allocateActor returns null once all 64 slots are taken.
     */
    private static final int MAX_ACTORS = 64;
    /**
     * startLevel allocates this level actor first and casts it to Fighter, so its class must be
     * one that createFor turns into a Fighter.
     */
    private static final int PLAYER_ID = 0;
    /**
     * Pixels by which the activation region reaches past each edge of the 240x320 view.
     */
    private static final int MARGIN = 32;

    /**
     * The values tick dispatches on; any other value makes tick return right after reading keys.
     */
    static final int STATE_EXIT = -2;
    static final int STATE_LOADING = -1;
    static final int STATE_MENU = 0;
    static final int STATE_PLAY = 4;
    static final int STATE_PANEL = 5;
    static final int STATE_OVER = 8;
    static final int STATE_SCRIPT = 13;

    /**
     * Written by the loading steps and read by the loop thread and paint; it goes 0, 20, 40, 60,
     * 80, 100.
     */
    private static volatile int loadProgress;
    static volatile boolean running = true;
    static Thread loop;
    /**
     * Zeroed by setState and resetRound; counts ticks in play and script states and in STATE_OVER.
     */
    private static int stateTimer;
    /**
     * Counts the ticks a popup has been shown; at 31 the popup is hidden.
     */
    private static int popupTimer;
    /**
     * Amount added to scene each tick while a wipe runs; 0 when none runs.
     */
    private static int transitionStep;
    private static boolean paused;
    /**
     * While set, the player is not updated from keys and paint draws the bars.
     */
    private static boolean scriptMode;
    private static int viewMode;
    private static int shake;
    /**
     * Bit set read from data.bin; isFeatureEnabled tests one bit of it.
     */
    private static byte features;
    /**
     * Untouched params of every level actor laid end to end; startLevel copies them into
     * actorParams before the saved record overwrites them.
     */
    private static short[] levelParams;
    /**
     * scriptOwners[s] is the actor id whose arrival starts script s; scriptTracks[s][t] is the
     * actor id that plays track t.
     */
    private static short[] scriptOwners;
    private static short[][] scriptTracks;

    public static int state = STATE_LOADING;
    public static int scene;
    public static boolean exitReached;
    public static int[] counters = new int[4];
    /**
     * Incremented every play tick; the HUD shows the combo only while it is below 30.
     */
    public static int hitPause;
    /** -1 runs every actor at full speed; 0, 1 and 2 slow the player, everyone or the others (Actor.getMoveSpeed). */
    public static int speedMode = -1;
    public static boolean slowMotion;
    public static boolean soundEnabled = true;
    public static int animFrame;
    public static boolean mapLoaded;

    public static int popupType;
    public static boolean popupVisible;
    public static String itemDescrip;
    public static int popupValue;
    public static boolean countdownActive;
    public static int countdownSeconds;
    public static boolean hudVisible = true;

    public static Fighter player;
    public static Actor[] actors = new Actor[MAX_ACTORS];
    /**
     * Slot of each level actor, or -1 while it is inactive.
     */
    public static int[] actorSlots;
    /**
     * Head of the active list, -1 when empty; allocateActor pushes new slots at the front.
     */
    public static int firstActive = -1;
    public static int[] nextActive = new int[MAX_ACTORS];
    /**
     * Next slot updateActors will visit; collect moves it on when it releases that slot, so the
     * walk never follows a cleared link.
     */
    public static int activeCursor = -1;
    public static int activeSlot = -1;
    public static int spawnClass;
    /**
     * Left, top, right and bottom of the activation region, set by setCamera.
     */
    public static short[] triggerRect = new short[4];
    public static long[] actorBounds;

    /**
     * Working copy of levelParams; the first entry of each actor's run is its class index, which
     * allocateActor reads.
     */
    public static short[] actorParams;
    /**
     * actorCount + 1 running totals; actor i's params are the entries from paramOffsets[i] up to
     * paramOffsets[i + 1].
     */
    public static int[] paramOffsets;
    public static short[] classAnimations;
    public static short[] classFlags;
    public static byte[] classTypes;
    public static short[] classProperties;
    public static int objectCount;

    public static int cameraX;
    public static int cameraY;

    /**
     * scripts[s][t] is one track of script s, nine bytes per record.
     */
    public static byte[][][] scripts;
    public static int scriptId = -1;
    public static Actor scriptActor;
    public static int scriptActorId = -1;
    public static int scriptFrame;
    public static int scriptTick;
    public static int scriptCounter;
    public static Actor focusActor;

    /**
     * Both threads share only the static fields, so the loop can paint the progress bar while
     * loading still runs.
     */
    GameWorld()
    {
        setFullScreenMode(true);
        new LoaderThread().start();
        (loop = new Thread(this)).start();
    }

    /*-----------------------------------------------------------------
    the canvas
    -----------------------------------------------------------------*/

    protected void showNotify()
    {
        // Clears the key state whenever the canvas is shown again, so a key released while hidden
        // does not stay down.
        KeyState.clearState();
    }

    protected void keyPressed(int keyCode)
    {
        // Sets the key's bit in currentKeys and queues the whole new mask, so combinations reach
        // the queue.
        KeyState.enqueue(KeyState.currentKeys |= KeyState.maskForKey(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        // Clears only this key's bit; other held keys stay set.
        KeyState.currentKeys &= ~KeyState.maskForKey(keyCode);
    }

    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // A pass that took 45 ms sleeps 15; one that took 70 gives -10, and the sleep of at
            // least 1 ms still lets other threads run.
            long rest = TICK_MS - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(rest > 1 ? rest : 1);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the loop thread for good.
                return;
            }
        }
    }

    static void exitGame()
    {
        // running is cleared first so the loop stops before the MIDlet is destroyed.
        running = false;
        setState(STATE_EXIT);
        MusicPlayer.stop();
        CMIDlet.instance.notifyDestroyed();
    }

    /*-----------------------------------------------------------------
    loading
    -----------------------------------------------------------------*/

    static int getLoadProgress()
    {
        return loadProgress;
    }

    static void loadStep() throws IOException
    {
        // loadProgress / 20 picks the step: 0 level data, 1 view buffer, 2 sprites, 3 map objects,
        // 4 music and stage. Step 3 needs objectCount from step 0 and the sheets from step 2.
        switch (loadProgress / 20)
        {
        case 0:
            readLevelData();
            break;
        case 1:
            TileMap.createBuffer();
            break;
        case 2:
            DataInputStream in = open("sprites.bin");
            SpriteSheet.animations = new SpriteSheet[in.readShort()];
            for (int i = 0; i < SpriteSheet.animations.length; i++)
            {
                SpriteSheet.animations[i] = SpriteSheet.readFrom(in);
            }
            in.close();
            break;
        case 3:
            // One bit per map object, e.g. 130 objects give 3 longs; the sheets mark the objects
            // they use, and readObjects loads only those.
            long[] bits = new long[objectCount / 64 + 1];
            for (int i = 0; i < SpriteSheet.animations.length; i++)
            {
                SpriteSheet.animations[i].markBits(bits);
            }
            readObjects(bits);
            break;
        case 4:
            new MusicPlayer();
            Stage.setInstance(new Stage());
            Ui.pushState(Ui.STATE_MENU);
            break;
        }
        loadProgress += 20;
    }

    private static DataInputStream open(String name)
    {
        // Opens /bin/name from the classpath root through Class.getResourceAsStream.
        return new DataInputStream("".getClass().getResourceAsStream("/bin/" + name));
    }

    /** data.bin: object count, features, the classes, the actors' params and the scripts. */
    private static void readLevelData() throws IOException
    {
        DataInputStream in = open("data.bin");
        objectCount = in.readShort();
        TileMap.objects = new MapObject[objectCount];
        features = in.readByte();
        int classCount = in.readShort();
        classAnimations = new short[classCount];
        classFlags = new short[classCount];
        classTypes = new byte[classCount];
        classProperties = new short[classCount];
        for (int i = 0; i < classCount; i++)
        {
            classAnimations[i] = in.readShort();
            classFlags[i] = in.readShort();
            classTypes[i] = in.readByte();
            classProperties[i] = in.readShort();
        }
        int actorCount = in.readShort();
        // paramOffsets[0] stays 0, so actor 0 starts at the front of levelParams.
        paramOffsets = new int[actorCount + 1];
        short[][] params = new short[actorCount][];
        for (int i = 0; i < actorCount; i++)
        {
            params[i] = new short[in.readByte()];
            for (int k = 0; k < params[i].length; k++)
            {
                params[i][k] = in.readShort();
            }
            // e.g. actor 0 with 17 params and actor 1 with 20 give offsets 0, 17 and 37.
            paramOffsets[i + 1] = paramOffsets[i] + params[i].length;
        }
        levelParams = new short[paramOffsets[actorCount]];
        for (int i = 0; i < actorCount; i++)
        {
            System.arraycopy(params[i], 0, levelParams, paramOffsets[i], params[i].length);
        }
        actorSlots = new int[actorCount];
        actorBounds = new long[actorCount];
        int scriptCount = in.readByte();
        scripts = new byte[scriptCount][][];
        scriptOwners = new short[scriptCount];
        scriptTracks = new short[scriptCount][];
        for (int s = 0; s < scriptCount; s++)
        {
            scriptOwners[s] = in.readShort();
            scripts[s] = new byte[in.readByte()][];
            scriptTracks[s] = new short[scripts[s].length];
            for (int t = 0; t < scripts[s].length; t++)
            {
                scriptTracks[s][t] = in.readShort();
                // The stored length is a record count; each record is nine bytes.
                scripts[s][t] = new byte[in.readShort() * 9];
                in.readFully(scripts[s][t]);
            }
        }
        in.close();
    }

    /** Reads the MapObjects whose bits are set from map.bin, past its maps and tile sets. */
    private static void readObjects(long[] bits) throws IOException
    {
        DataInputStream in = open("map.bin");
        // map.bin opens with four offset tables, each with an unsigned count byte and count + 1
        // ints. For sections 1 to 3, the data sized by the table's last entry is skipped; for
        // section 0, only the table is read.
        for (int section = 0; section < 4; section++)
        {
            int[] offsets = new int[(in.readByte() & 0xFF) + 1];
            for (int i = 0; i < offsets.length; i++)
            {
                offsets[i] = in.readInt();
            }
            if (section > 0)
            {
                in.skipBytes(offsets[offsets.length - 1]);
            }
        }
        // Object offset table: object i takes offsets[i + 1] - offsets[i] bytes.
        int[] offsets = new int[objectCount + 1];
        for (int i = 0; i < offsets.length; i++)
        {
            offsets[i] = in.readInt();
        }
        for (int i = 0; i < objectCount; i++)
        {
            // Object 70, for instance, is bit 6 of bits[1].
            if ((bits[i / 64] & 1L << (i % 64)) != 0)
            {
                TileMap.objects[i] = MapObject.read(in);
            }
            else
            {
                in.skipBytes(offsets[i + 1] - offsets[i]);
            }
        }
        in.close();
    }

    /*-----------------------------------------------------------------
    the game states
    -----------------------------------------------------------------*/

    public static void setState(int newState)
    {
        state = newState;
        // Restarting stateTimer makes each state's timing count from entry.
        stateTimer = 0;
    }

    /** Starts the wipe of a scene change; scene counts up to 18 while the game waits. */
    static void startTransition(int step)
    {
        // With step 3, scene reaches 18 after 6 ticks, and paint darkens 320 * scene / 18 rows
        // meanwhile.
        scene = 0;
        transitionStep = step;
        paused = true;
    }

    static void setPaused(boolean on)
    {
        paused = on;
    }

    /** true: the level starts again from the saved progress; false: the view is rebuilt where the player is. */
    static void restartLevel(boolean reload)
    {
        if (reload)
        {
            startLevel();
            return;
        }
        scene = 0;
        transitionStep = 0;
        // Rebuilds the camera and the whole view around where the player stands, keeping every
        // actor as it is.
        updateCamera();
        TileMap.updateView(cameraX, cameraY, true);
    }

    private static void startLevel()
    {
        TileMap.loadMap(0);
        mapLoaded = true;
        // The fresh copy is what stays if no matching record is saved.
        System.arraycopy(levelParams, 0, actorParams = new short[levelParams.length], 0, levelParams.length);
        loadProgressRecord();
        for (int i = 0; i < actorBounds.length; i++)
        {
            // Rects come from the params, so they are packed only after the saved record has been
            // applied.
            actorBounds[i] = packRect(Actor.readActorRect(i, Actor.rectA));
            actorSlots[i] = -1;
        }
        for (int i = 0; i < MAX_ACTORS; i++)
        {
            actors[i] = null;
            nextActive[i] = -1;
        }
        firstActive = activeCursor = activeSlot = -1;
        scriptId = scriptActorId = -1;
        scriptActor = focusActor = null;
        scriptMode = false;
        viewMode = 0;
        exitReached = countdownActive = popupVisible = false;
        hudVisible = true;
        scene = transitionStep = 0;
        paused = false;
        // Every slot was just cleared, so the player takes slot 0 and ends up last in the active
        // list.
        player = (Fighter) allocateActor(PLAYER_ID, true);
        player.reset();
        player.setActive(true);
        updateCamera();
        TileMap.updateView(cameraX, cameraY, true);
        setState(STATE_PLAY);
    }

    static void tick()
    {
        // Keys are read every tick, even while loading, so just-pressed tests stay current.
        KeyState.updateKeys();
        animFrame++;
        switch (state)
        {
        case STATE_LOADING:
            if (loadProgress >= 100)
            {
                setState(STATE_MENU);
                MusicPlayer.play(0, -1);
            }
            return;
        case STATE_MENU:
            Ui.update();
            // The level starts once Ui has no state left, and only if Ui.update did not switch the
            // state itself.
            if (Ui.currentState < 0 && state == STATE_MENU)
            {
                MusicPlayer.stop();
                startLevel();
            }
            return;
        case STATE_PANEL:
            // The key with mask 2048 closes the panel, but only once Ui has no state left.
            if (KeyState.isJustPressed(2048) && Ui.currentState < 0)
            {
                setState(STATE_PLAY);
            }
            return;
        case STATE_OVER:
            // setState zeroed the timer, so the level reloads from saved progress on the 41st
            // tick.
            if (++stateTimer > 40)
            {
                restartLevel(true);
            }
            return;
        case STATE_PLAY:
        case STATE_SCRIPT:
            break;
        default:
            return;
        }
        // The same key opens the panel during play but not in a scripted scene.
        if (state == STATE_PLAY && KeyState.isJustPressed(2048))
        {
            Stage.openPanel();
            setState(STATE_PANEL);
            return;
        }
        // The wipe stops at 18, and only then is the game unpaused.
        if (transitionStep > 0 && (scene += transitionStep) >= 18)
        {
            scene = 18;
            transitionStep = 0;
            paused = false;
        }
        if (!paused)
        {
            updateActors();
        }
        // updateActors may have switched to STATE_OVER; the camera then stays where it was.
        if (state != STATE_OVER)
        {
            updateCamera();
        }
        // false asks for an incremental view update, unlike the full rebuild on restart.
        TileMap.updateView(cameraX, cameraY, false);
        stateTimer++;
        hitPause++;
        if (popupVisible && ++popupTimer > 30)
        {
            popupVisible = false;
            popupTimer = 0;
        }
        if (exitReached)
        {
            // Reaching the exit returns to the menu, and the map is marked as unloaded.
            mapLoaded = false;
            setState(STATE_MENU);
            Ui.pushState(Ui.STATE_MENU);
            MusicPlayer.play(0, -1);
        }
    }

    private static void updateActors()
    {
        activateInRegion();
        if (scriptId >= 0)
        {
            // While scriptFrame is negative, the tick count restarts at 0. Each script frame then
            // lasts 3 ticks, e.g. tick 7 is frame 2.
            scriptTick = scriptFrame < 0 ? 0 : scriptTick + 1;
            scriptFrame = scriptTick / 3;
            scriptCounter++;
        }
        // The next link is read only after the update, through activeCursor, because updates can
        // release slots.
        for (activeCursor = firstActive; activeCursor >= 0;)
        {
            int i = activeSlot = activeCursor;
            Actor a = actors[i];
            // Actors with a track in the running script play it instead of their own update.
            if (scriptId >= 0 && a.scriptTrack >= 0)
            {
                a.runScript();
                a.advanceFrame();
            }
            else if (a != player || player.active && !scriptMode)
            {
                a.update();
                a.animate();
            }
            // actors[i] == a guards against a slot released or reused during the update; only then
            // is contact checked and an out-of-region spawn collected.
            if (a != player && a instanceof Mover && actors[i] == a)
            {
                player.handleContact((Mover) a);
                if (a.spawnIndex > -1)
                {
                    collect(a);
                }
            }
            // If collect already moved the cursor, it is not advanced again.
            if (activeCursor == i)
            {
                activeCursor = nextActive[i];
            }
        }
        activeSlot = -1;
        // The scene ends once its actor has no track left; endScript then clears every active
        // actor's track.
        if (scriptActor != null && scriptActor.scriptTrack < 0)
        {
            endScript();
        }
    }

    /** Actors whose rect reaches the region around the view become active. */
    private static void activateInRegion()
    {
        // Each inactive level actor in the region is allocated without force; activation may
        // refuse it, and a full array returns null.
        for (int i = 0; i < actorSlots.length; i++)
        {
            if (actorSlots[i] < 0 && inRegion(i))
            {
                Actor a = allocateActor(i, false);
                if (a != null)
                {
                    a.reset();
                }
            }
        }
    }

    private static boolean inRegion(int actorId)
    {
        long r = actorBounds[actorId];
        // Packed order is left, top, right, bottom, and overlap is strict. With the camera at 0,0
        // the region is -32,-32,272,352, so a rect 100,50,130,80 is in.
        return (short) (r >> 48) < triggerRect[2] && (short) (r >> 16) > triggerRect[0]
                && (short) (r >> 32) < triggerRect[3] && (short) r > triggerRect[1];
    }

    private static void updateCamera()
    {
        // Mode 2, or mode 1 with no focus actor, leaves the camera where it is.
        if (viewMode == 1 && focusActor != null)
        {
            focusActor.updateCamera();
        }
        else if (viewMode == 0)
        {
            player.updateCamera();
        }
    }

    static void setCamera(int x, int y)
    {
        // Centres the target in the 240x320 view. While shake runs, bit 1 of the counter picks the
        // offset: 12 gives -2 and 11 gives +2. With a 2000-pixel-wide map, x 1990 gives 1870,
        // clamped to 1760.
        cameraX = clamp(x - 120 + (shake > 0 ? (shake-- & 2) * 2 - 2 : 0), TileMap.mapPixelWidth - 240);
        cameraY = clamp(y - 160, TileMap.mapPixelHeight - 320);
        triggerRect[0] = (short) (cameraX - MARGIN);
        triggerRect[1] = (short) (cameraY - MARGIN);
        triggerRect[2] = (short) (cameraX + 240 + MARGIN);
        triggerRect[3] = (short) (cameraY + 320 + MARGIN);
    }

    private static int clamp(int v, int max)
    {
        // A map smaller than the view gives max <= 0, so the camera stays at 0.
        return v > max ? (max > 0 ? max : 0) : (v < 0 ? 0 : v);
    }

    static boolean isFeatureEnabled(byte feature)
    {
        return (features & 1 << feature) != 0;
    }

    static void resetRound()
    {
        stateTimer = 0;
    }

    /** A round (Fighter mode 30) lasts 40 ticks from resetRound. */
    static boolean isRoundOver()
    {
        // True from the 41st tick after the last reset.
        return stateTimer > 40;
    }

    /*-----------------------------------------------------------------
    the actors
    -----------------------------------------------------------------*/

    /** The class that drives each class type. */
    private static Actor createFor(int classType)
    {
        // Class types with no case, such as 9, 10 or 13 on, get a plain Mover.
        switch (classType)
        {
        case 0:
            return new Fighter();
        case 1:
            return new EnemyController();
        case 2:
            return new BossController();
        case 3:
            return new ChaseAI();
        case 4:
            return new PursueAI();
        case 5:
            return new PlayerController();
        case 6:
            return new WaveController();
        case 7:
            return new TriggerController();
        case 8:
            return new IdleState();
        case 11:
            return new WanderState();
        case 12:
            return new CountdownState();
        default:
            return new Mover();
        }
    }

    /** Places the actor actorId (or, for -1, one of spawnClass) in a free slot. */
    static Actor allocateActor(int actorId, boolean force)
    {
        // Takes the lowest free slot and builds the class of the first param in the actor's run,
        // or spawnClass for id -1. A refused activate leaves nothing recorded.
        int slot = 0;
        while (actors[slot] != null)
        {
            if (++slot == MAX_ACTORS)
            {
                return null;
            }
        }
        Actor a = createFor(classTypes[actorId >= 0 ? actorParams[paramOffsets[actorId]] : spawnClass]);
        a.slot = -1;
        if (!a.activate(slot, actorId, force))
        {
            return null;
        }
        actors[slot] = a;
        nextActive[slot] = firstActive;
        firstActive = slot;
        if (actorId >= 0)
        {
            actorSlots[actorId] = slot;
        }
        return a;
    }

    static Actor releaseSlot(int slot)
    {
        Actor a = actors[slot];
        // tryRelease may refuse; the unlink walk starts at firstActive and relies on the slot
        // being in the list.
        if (a == null || !a.tryRelease())
        {
            return null;
        }
        if (firstActive == slot)
        {
            firstActive = nextActive[slot];
        }
        else
        {
            int prev = firstActive;
            while (nextActive[prev] != slot)
            {
                prev = nextActive[prev];
            }
            nextActive[prev] = nextActive[slot];
        }
        nextActive[slot] = -1;
        actors[slot] = null;
        // Spawned actors, with id -1, have no actorSlots entry to clear.
        if (a.actorId >= 0)
        {
            actorSlots[a.actorId] = -1;
        }
        return a;
    }

    static Actor createActor(int actorId)
    {
        // Forced allocation followed by reset, for actors that must appear outside the region
        // logic.
        Actor a = allocateActor(actorId, true);
        a.reset();
        return a;
    }

    /** Gives a new actor its class params (15 on) and, in a scripted scene, its track. */
    static void initActor(Actor a)
    {
        if (a.actorId < 0)
        {
            return;
        }
        // Params beyond the first 15 fill slotValues, capped at its length; a run of 18 copies
        // params 15 to 17. With 15 or fewer, none are copied.
        int count = paramOffsets[a.actorId + 1] - paramOffsets[a.actorId] - 15;
        for (int k = 0; k < count && k < a.slotValues.length; k++)
        {
            a.slotValues[k] = a.getParam(15 + k);
        }
        // When no script runs and this actor owns one, takeControl is called. The listed actors
        // that are already active are then given their tracks in scriptTracks[scriptId].
        if (scriptId < 0 && findScript(a.actorId) >= 0)
        {
            a.takeControl();
            for (int t = 0; t < scriptTracks[scriptId].length; t++)
            {
                int slot = actorSlots[scriptTracks[scriptId][t]];
                if (slot >= 0 && actors[slot] != a)
                {
                    actors[slot].scriptTrack = t;
                    actors[slot].scriptKey = 0;
                }
            }
        }
        // Any actor arriving during a script, the owner included, picks up its own track here.
        if (scriptId >= 0)
        {
            for (int t = 0; t < scriptTracks[scriptId].length; t++)
            {
                if (scriptTracks[scriptId][t] == a.actorId)
                {
                    a.scriptTrack = t;
                    a.scriptKey = 0;
                }
            }
        }
    }

    /** An actor whose rect has left the region around the view is let go (Actor.pickUp, and the loop). */
    static void collect(Actor a)
    {
        // Dead actors, and those still in the region, stay.
        if (a.dead || inRegion(a.actorId))
        {
            return;
        }
        int slot = a.slot;
        // Read before release, because releaseSlot sets nextActive[slot] to -1.
        int next = nextActive[slot];
        if (releaseSlot(slot) != null)
        {
            a.unregister();
            a.dead = true;
            if (activeCursor == slot)
            {
                activeCursor = next;
            }
        }
    }

    static long packRect(short[] r)
    {
        // Every field but the top one is masked, because a negative short would otherwise
        // sign-extend over the fields above it. The top field's extra sign bits shift out.
        return (long) r[0] << 48 | (long) (r[1] & 0xFFFF) << 32 | (long) (r[2] & 0xFFFF) << 16 | r[3] & 0xFFFF;
    }

    static short readShort(byte hi, byte lo)
    {
        // The low byte is masked so a negative byte cannot set high bits: 0x01 and 0xFF give 511.
        return (short) (hi << 8 | lo & 0xFF);
    }

    /*-----------------------------------------------------------------
    progress (RMS)
    -----------------------------------------------------------------*/

    /** The checkpoint: the actors' params, the player's place among them, go to the record store. */
    static void saveProgress()
    {
        try
        {
            byte[] data = new byte[actorParams.length * 2];
            for (int i = 0; i < actorParams.length; i++)
            {
                data[i * 2] = (byte) (actorParams[i] >> 8);
                data[i * 2 + 1] = (byte) actorParams[i];
            }
            RecordStore rs = RecordStore.openRecordStore("progress", true);
            try
            {
                // A new store gets its first record, which takes id 1 under RMS, and later saves
                // overwrite record 1.
                if (rs.getNumRecords() == 0)
                {
                    rs.addRecord(data, 0, data.length);
                }
                else
                {
                    rs.setRecord(1, data, 0, data.length);
                }
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            // A failure is printed and the game goes on without a checkpoint.
            e.printStackTrace();
        }
    }

    private static void loadProgressRecord()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("progress", true);
            if (rs.getNumRecords() > 0)
            {
                byte[] data = rs.getRecord(1);
                // A record whose size does not match the current params is ignored, and the fresh
                // copy stays.
                if (data.length == actorParams.length * 2)
                {
                    for (int i = 0; i < actorParams.length; i++)
                    {
                        actorParams[i] = readShort(data[i * 2], data[i * 2 + 1]);
                    }
                }
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*-----------------------------------------------------------------
    scripted scenes
    -----------------------------------------------------------------*/

    static int findScript(int actorId)
    {
        // Returns the first script owned by the actor, or -1.
        for (int s = 0; s < scriptOwners.length; s++)
        {
            if (scriptOwners[s] == actorId)
            {
                return s;
            }
        }
        return -1;
    }

    private static void endScript()
    {
        for (int i = firstActive; i >= 0; i = nextActive[i])
        {
            actors[i].scriptTrack = -1;
        }
        scriptId = scriptActorId = -1;
        scriptActor = null;
    }

    /** In script mode the player takes no keys and the scene shows between bars. */
    static void setScriptMode(boolean on)
    {
        scriptMode = on;
        scriptCounter = 0;
        setState(on ? STATE_SCRIPT : STATE_PLAY);
    }

    /** 0: the camera follows the player; 1: it follows the script's actor; 2: it stays. */
    static void setViewMode(int mode)
    {
        viewMode = mode;
        if (mode == 1)
        {
            // The focus is captured now, so a later scriptActor does not move the camera.
            focusActor = scriptActor;
        }
    }

    /** A script's event shakes the view. */
    static void onScriptEvent()
    {
        // Twelve camera updates of shake follow.
        shake = 12;
    }

    /*-----------------------------------------------------------------
    drawing
    -----------------------------------------------------------------*/

    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform)
    {
        // Takes anchor before transform and passes them in Graphics.drawRegion's order.
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    protected void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (state == STATE_LOADING)
        {
            g.setColor(0xFFFFFF);
            g.drawRect(40, 200, 160, 8);
            // At 60 percent, the bar is 96 pixels wide.
            g.fillRect(40, 200, 160 * getLoadProgress() / 100, 8);
            return;
        }
        if (state == STATE_MENU || player == null)
        {
            Ui.render(g);
            return;
        }
        TileMap.renderView(g, cameraX, cameraY);
        g.setClip(0, 0, 240, 320);
        // Drawn in list order, newest first, so the player, allocated first, is drawn over the
        // others.
        for (int i = firstActive; i >= 0; i = nextActive[i])
        {
            if (actors[i] != player || player.active)
            {
                actors[i].render(g);
            }
        }
        if (scriptMode)
        {
            // The bars grow with scriptCounter up to 30 pixels each.
            int bar = scriptCounter < 30 ? scriptCounter : 30;
            g.setColor(0);
            g.fillRect(0, 0, 240, bar);
            g.fillRect(0, 320 - bar, 240, bar);
        }
        if (hudVisible)
        {
            drawHud(g);
        }
        if (transitionStep > 0)
        {
            g.setColor(0);
            // At scene 9 the wipe covers the top 160 rows.
            g.fillRect(0, 0, 240, 320 * scene / 18);
        }
        if (state == STATE_PANEL)
        {
            TileMap.renderMinimap(g);
            g.setClip(0, 0, 240, 320);
            Stage.drawState(g);
        }
    }

    private static void drawHud(Graphics g)
    {
        g.setFont(Font.getDefaultFont());
        g.setColor(0x400000);
        g.fillRect(4, 4, 100, 8);
        g.setColor(0xFF2020);
        // 450 of 900 health gives a 50-pixel bar; the check avoids dividing by zero.
        g.fillRect(4, 4, Fighter.fullHealth > 0 ? 100 * player.stats[0] / Fighter.fullHealth : 0, 8);
        g.setColor(0xFFFFFF);
        g.drawString("HP " + player.stats[0], 108, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("KO " + counters[3], 236, 0, Graphics.TOP | Graphics.RIGHT);
        if (player.comboCount > 1 && hitPause < 30)
        {
            g.drawString(player.comboCount + " COMBO", 236, 20, Graphics.TOP | Graphics.RIGHT);
        }
        if (countdownActive)
        {
            g.drawString(String.valueOf(countdownSeconds), 120, 20, Graphics.TOP | Graphics.HCENTER);
        }
        if (popupVisible)
        {
            // popupType is passed as the font size.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, popupType));
            g.drawString(itemDescrip + " +" + popupValue, 120, 60, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
