#!/usr/bin/env python3
"""Writes the game's data files (src/main/resources/bin) in their plainest working form.

map.bin      TileMap.loadMap's layout: the map, its tile sets, then the MapObjects.
sprites.bin  the sprite sheets in SpriteSheet.readFrom's layout.
data.bin     GameWorld.readLevelData: the classes, the actors' params and the scripts.
uidata_n73.bin, uires.bin  Ui's frames (none) and images (images[9], the menu background).
menu.mid     MusicPlayer's track 0.
The art is a placeholder: every module is a plain rectangle of one colour.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'bin')


def b(v): return struct.pack('>b', v)
def ub(v): return struct.pack('>B', v)
def s(v): return struct.pack('>h', v)
def i32(v): return struct.pack('>i', v)


# ---------------------------------------------------------------- MapObjects
# MapObject.read: short module count, (short w, short h) a module, byte palette count, int RGB a palette
OBJECTS = []


def obj(color, *modules):
    OBJECTS.append((color, modules))
    return len(OBJECTS) - 1


def obj_bytes(color, modules):
    out = s(len(modules)) + b''.join(s(w) + s(h) for w, h in modules)
    return out + b(1) + i32(color)


# the tiles: one object a tile kind
T_BACK = obj(0x102040, (16, 16))
T_WALL = obj(0x707070, (16, 16))
T_LEDGE = obj(0xB0B0B0, (16, 16))
T_ONEWAY = obj(0x8B5A2B, (16, 16))
T_LADDER = obj(0xC8B400, (16, 16))
T_DEATH = obj(0xC00000, (16, 16))
TILE_OBJECTS = [T_BACK, T_WALL, T_LEDGE, T_ONEWAY, T_LADDER, T_DEATH]

# ---------------------------------------------------------------- the map
COLS, ROWS = 120, 20
FLOOR = 17                       # the floor's top row
# stored tile type codes (TileMap.loadMap maps them): 12 -> 10 solid, 11 ledge, 14 -> 17 one-way,
# 2 -> 14 deadly, 0x82 -> 2 ladder (0x80 is the flip bit the code masks off)
EMPTY, SOLID, LEDGE, ONEWAY, DEATH, LADDER = 0, 12, 11, 14, 2, -126
types = [[EMPTY] * COLS for _ in range(ROWS)]


def fill(c0, c1, r0, r1, t):
    for r in range(r0, r1 + 1):
        for c in range(c0, c1 + 1):
            types[r][c] = t


fill(0, COLS - 1, FLOOR, ROWS - 1, SOLID)          # the ground
fill(0, 0, 0, ROWS - 1, SOLID)                     # the walls at both ends
fill(COLS - 1, COLS - 1, 0, ROWS - 1, SOLID)
fill(8, 10, 14, 14, ONEWAY)                        # a one-way platform to drop through
fill(13, 13, 10, 16, LADDER)                       # a ladder up to a high platform
fill(13, 13, 9, 9, ONEWAY)
fill(14, 17, 9, 9, SOLID)
fill(22, 24, 12, 16, SOLID)                        # a block with ledges on its top corners
fill(22, 24, 12, 12, LEDGE)
fill(30, 32, FLOOR, ROWS - 1, EMPTY)               # a pit
fill(30, 32, ROWS - 1, ROWS - 1, DEATH)

tile_kind = {EMPTY: 0, SOLID: 1, LEDGE: 2, ONEWAY: 3, LADDER: 4, DEATH: 5}
base = bytes(tile_kind[types[r][c]] for r in range(ROWS) for c in range(COLS))
overlay = bytes([0xFF]) * (ROWS * COLS)
tt = bytes(types[r][c] & 0xFF for r in range(ROWS) for c in range(COLS))
map0 = ub(COLS) + ub(ROWS) + b(16) + b(16) + b(0) + b(0) + base + overlay + tt

# base tile set: the objects it draws, then sprites (object, module) and tiles (sprite, transform)
base_set = b(len(TILE_OBJECTS)) + b''.join(s(o) for o in TILE_OBJECTS) + b''.join(s(0) for _ in TILE_OBJECTS)
base_set += ub(len(TILE_OBJECTS)) + b''.join(b(o) + b(0) for o in TILE_OBJECTS)
base_set += ub(len(TILE_OBJECTS)) + b''.join(b(k) + b(0) for k in range(len(TILE_OBJECTS)))
overlay_set = b(0) + ub(0) + ub(0)


def section(parts):
    offs, n = [0], 0
    for p in parts:
        n += len(p)
        offs.append(n)
    return ub(len(parts)) + b''.join(i32(o) for o in offs) + b''.join(parts)


# ---------------------------------------------------------------- sprite sheets
def box(l, t, r, bt): return (l, t, r, bt)


NOBOX = (0, 0, 0, 0)
BODY = box(-6, -28, 6, 0)


def frame(cells, body=BODY, attack=NOBOX, dur=2, flags=0):
    return (cells, body, attack, dur, flags)


def hit(damage, knock, stop=1, action=15):
    return damage | action << 4 | knock << 8 | stop << 12


def action(frames, motion=(0, 0, 0, 0)):
    return (frames, motion)


def sheet(obj_id, actions):
    tab_a, tab_b, frames, cells, motions = [NOBOX], [NOBOX], [], [], []
    seq = []
    for frs, motion in actions:
        if motion not in motions:
            motions.append(motion)
        seq.append((motions.index(motion), len(frs), len(frames)))
        for cs, body, atk, dur, flags in frs:
            for t, v in ((tab_a, body), (tab_b, atk)):
                if v not in t:
                    t.append(v)
            frames.append((tab_a.index(body), tab_b.index(atk), len(cells), len(cs), dur, flags))
            cells.extend(cs)
    out = s(1) + s(obj_id) + s(0) + b(0)
    modules = len(OBJECTS[obj_id][1])
    out += s(modules) + b''.join(i32(obj_id << 16 | m) for m in range(modules))
    out += s(len(frames)) + b''.join(b(fa) + b(fb) for fa, fb, _, _, _, _ in frames)
    out += b''.join(b(n) for _, _, _, n, _, _ in frames)
    out += b''.join(s(start) for _, _, start, _, _, _ in frames) + s(len(cells))
    out += s(len(cells)) + b''.join(i32(m << 18 | (x & 0x1FF) << 9 | (y & 0x1FF)) for m, x, y in cells)
    out += s(len(seq)) + b''.join(b(m) for m, _, _ in seq) + b''.join(b(n) for _, n, _ in seq)
    out += b''.join(s(first * 2) for _, _, first in seq) + s(len(frames) * 2)
    out += s(len(frames))
    for k, (_, _, _, _, dur, flags) in enumerate(frames):
        out += s(dur << 10 | k) + s(flags)
    out += s(len(tab_a)) + s(len(tab_b)) + b''.join(s(v) for t in tab_a for v in t) + b''.join(s(v) for t in tab_b for v in t)
    out += s(len(motions)) + b''.join(b(vx) + b(vy) + b(ax) + b(ay) + b(0) for vx, vy, ax, ay in motions)
    return out


def rect_cell(w, h, dx=0, dy=0):
    """The module of a w x h rectangle standing on the actor's feet (offset by dx, dy)."""
    return [(0, -(w // 2) + dx, -h + dy)]


# the player: modules 0 body, 1 crouching body, 2 blade, 3 hanging body
P = obj(0x30C030, (12, 28), (12, 18), (20, 6), (12, 28))
STAND = [(0, -6, -28)]
CROUCH = [(1, -6, -18)]
SLASH = STAND + [(2, 6, -20)]
HANG = [(3, -12, 0)]
HANG_BODY = box(-12, 0, 0, 28)         # against the wall, behind the ledge point
ATTACK_BOX = box(4, -26, 28, -8)
ON_TOP = box(6, -28, 18, 0)


def still(cells=STAND, body=BODY, n=1, dur=2, motion=(0, 0, 0, 0)):
    return action([frame(cells, body, dur=dur) for _ in range(n)], motion)


def attack(motion=(0, 0, 0, 0), cells=SLASH):
    return action([frame(STAND, dur=1), frame(cells, attack=ATTACK_BOX, dur=2, flags=hit(3, 2)),
                   frame(STAND, dur=2)], motion)


GRAVITY = 1
player = [
    still(n=1, dur=4),                                       # 0 stand
    still(n=2),                                              # 1 turn
    still(n=4, motion=(3, 0, 0, 0)),                         # 2 walk
    still(n=4, motion=(5, 0, 0, 0)),                         # 3 run
    still(n=2, motion=(1, 0, 0, 0)),                         # 4 skid
    still(CROUCH, box(-6, -18, 6, 0), dur=4),                # 5 crouch
    attack(),                                                # 6 attack
    still(n=2, motion=(3, -8, 0, GRAVITY)),                  # 7 jump forward, rising
    still(n=1, motion=(3, 0, 0, GRAVITY)),                   # 8 jump forward, falling
    still(n=2, motion=(0, -8, 0, GRAVITY)),                  # 9 jump up, rising
    still(n=1, motion=(0, 0, 0, GRAVITY)),                   # 10 jump, falling
    still(n=1, motion=(0, 1, 0, GRAVITY)),                   # 11 fall
    still(CROUCH, box(-6, -18, 6, 0), n=2),                  # 12 land
    still(CROUCH, box(-6, -18, 6, 0), n=2),                  # 13 land hard
    attack((0, 0, 0, GRAVITY)),                              # 14 air attack
    attack(),                                                # 15 attack a target
    still(n=3, motion=(-2, 0, 0, 0)),                        # 16 hurt
    still(CROUCH, box(-6, -18, 6, 0), n=4, dur=3),           # 17 die
    still(CROUCH, box(-6, -18, 6, 0), n=1, dur=8),           # 18 dead
    action([frame(HANG, HANG_BODY, dur=2), frame([(0, -6, -14)], box(0, -14, 12, 14), dur=2),
            frame([(0, 6, -28)], ON_TOP, dur=2)]),           # 19 climb up
    still(n=1),                                              # 20 climb up, end
    still(HANG, HANG_BODY, n=1, dur=4),                      # 21 hang
    still(HANG, HANG_BODY, n=2),                             # 22 hang, tired
    still(HANG, HANG_BODY, n=2),                             # 23 hang, swing
    still(HANG, HANG_BODY, n=2),                             # 24 grab the ledge
    still(n=2),                                              # 25 wall jump
    action([frame(HANG, HANG_BODY), frame([(0, 6, -28)], ON_TOP)]),  # 26 climb onto a box
    still(n=2, dur=3),                                       # 27 ladder
    still(n=1),                                              # 28 ladder, bottom
    still(n=2),                                              # 29 ladder, top
    attack(),                                                # 30 ladder attack
    still(n=2, motion=(0, 4, 0, 0)),                         # 31 ladder slide
    still(n=2, motion=(2, -4, 0, GRAVITY)),                  # 32 jump off the ladder
    still(n=2),                                              # 33 ladder
    action([frame(SLASH, dur=2), frame(STAND + [(2, -26, -20)], dur=2), frame(SLASH, dur=2),
            frame(STAND, dur=2)]),                           # 34 key 1
    still(n=2, dur=3),                                       # 35 teeter
    still(n=2),                                              # 36 teeter, start
    still(n=1),                                              # 37 teeter, back
    still(n=3),                                              # 38 door, in
    still(n=3),                                              # 39 door, inside
    still(n=3),                                              # 40 door, out
]

ENEMY_HIT = hit(5, 3)


def walker(color, w=16, h=24, strike=ENEMY_HIT, speed=1):
    o = obj(color, (w, h), (w + 16, 8))
    body = box(-w // 2, -h, w // 2, 0)
    cells = [(0, -w // 2, -h)]
    arm = cells + [(1, w // 2 - 4, -h + 6)]
    atk = box(w // 2 - 4, -h + 4, w // 2 + 16, -h + 16)
    acts = [still(cells, body, n=2)] * 3 + [
        still(cells, body, n=2, motion=(speed, 0, 0, 0)),               # 3 walk
        still(cells, body, n=2),                                        # 4 turn
        still(cells, body, n=2, motion=(speed * 2, 0, 0, 0)),           # 5 charge
        action([frame(cells, body), frame(arm, body, atk, 2, strike), frame(cells, body)]),  # 6 strike
        still(cells, body, n=2),                                        # 7 recover
        still(cells, body, n=2),                                        # 8 stagger, end
        still(cells, body, n=2, motion=(-2, 0, 0, 0)),                  # 9 stagger
        still([(0, -w // 2, -h // 2)], box(-w // 2, -h // 2, w // 2, 0), n=4),  # 10 die
    ]
    return o, acts


ENEMY, enemy = walker(0xD03030)
SOLDIER, soldier = walker(0xA06030, speed=2)
PURSUER, pursuer = walker(0xE070B0)
pursuer[1] = still([(0, -8, -24)], box(-8, -24, 8, 0), n=2, motion=(2, 1, 0, 0))        # approach
pursuer[4] = still([(0, -8, -24)], box(-8, -24, 8, 0), n=2, motion=(3, -6, 0, GRAVITY))  # leap
pursuer[2] = action([frame([(0, -8, -24)], box(-8, -24, 8, 0)), frame([(0, -8, -24)], box(-8, -24, 8, 0), box(-12, -24, 12, 0), 2, ENEMY_HIT)])

BOSS_O = obj(0x8030C0, (32, 40), (40, 10))
BB = box(-16, -40, 16, 0)
BC = [(0, -16, -40)]
BARM = BC + [(1, 12, -30)]
BATK = box(12, -34, 52, -20)
boss = [action([frame(BC, BB, BATK, 2, 0)] * 3)] + [still(BC, BB, n=2)] * 16
boss[2] = still(BC, BB, n=2, dur=3)                                         # idle
boss[3] = still(BC, BB, n=2, motion=(1, 0, 0, 0))                           # walk
boss[4] = still(BC, BB, n=2)                                                # turn
boss[8] = action([frame(BC, BB), frame(BARM, BB, BATK, 2, hit(8, 4))])     # strike
boss[11] = action([frame(BC, BB, dur=3), frame(BARM, BB, BATK, 2, hit(6, 2)), frame(BC, BB, dur=3)])  # shoot
boss[15] = still([(0, -16, -20)], box(-16, -20, 16, 0), n=4, dur=3)         # die

INVIS = obj(0x000000, (1, 1))
invisible = [action([frame([], NOBOX, dur=4)])] * 16

FLY = obj(0xFF9020, (16, 16), (6, 6))
FB = box(-8, -16, 8, 0)
FC = [(0, -8, -16)]
flyer = [still(FC, FB, n=2, dur=3),                                        # 0 hover
         still(FC, FB, n=2),                                                # 1 move
         still(FC, FB, n=3),                                                # 2 get ready
         still(FC, FB, n=3, motion=(6, 2, 0, 0)),                           # 3 dash
         action([frame(FC, FB, dur=3), frame(FC, FB, box(-8, -16, 8, 0), 2, hit(4, 2)), frame(FC, FB)]),  # 4 shoot
         action([frame([(1, -3, -6)], box(-3, -6, 3, 0), box(-3, -6, 3, 0), 4, 0)] * 2),  # 5 projectile
         still([(0, -8, -8)], box(-8, -8, 8, 0), n=4, dur=3)]                # 6 die

FX = obj(0xFFFFFF, (10, 10), (8, 8))
effects = [action([frame([(0, -5, -5)], NOBOX, dur=1)] * 3)] + [still([(1, -4, -8)], box(-4, -8, 4, 0))] * 16
effects[16] = action([frame([(1, -4, -8)], box(-4, -8, 4, 0), box(-4, -8, 4, 0), 4, 0)] * 2)  # boss projectile


def prop(color, w, h, n_actions, moving=None, harmful=False):
    o = obj(color, (w, h))
    body = box(-w // 2, -h, w // 2, 0)
    atk = body if harmful else NOBOX
    acts = [action([frame(rect_cell(w, h), body, atk, 3), frame(rect_cell(w, h - 2), body, atk, 3)])
            for _ in range(n_actions)]
    for k, motion in (moving or {}).items():
        acts[k] = action(acts[k][0], motion)
    return o, acts


PROPS = [prop(0xFFD700, 10, 10, 2, {1: (0, -2, 0, 0)}),     # money
         prop(0xF0F0F0, 10, 10, 1),                        # health
         prop(0x20C0C0, 8, 32, 8),                         # checkpoint and exit
         prop(0x405080, 20, 32, 3),                        # door
         prop(0x909090, 6, 16, 3),                         # lever
         prop(0x606060, 12, 48, 3),                        # gate
         prop(0x8B5A2B, 14, 14, 3, {2: (4, -3, 0, GRAVITY)}),  # barrel
         prop(0x80FF00, 24, 8, 2),                         # spring
         prop(0x3060FF, 32, 12, 4, harmful=True),          # wave
         prop(0x800000, 32, 8, 1, harmful=True),           # harmful zone
         prop(0x808080, 10, 10, 3, {1: (0, 3, 0, 0)}),     # rock
         prop(0xE0E0C0, 12, 28, 2)]                        # the scene's actor

SHEETS = [(P, player), (ENEMY, enemy), (BOSS_O, boss), (INVIS, invisible), (FLY, flyer), (FX, effects),
          (PURSUER, pursuer), (SOLDIER, soldier)] + PROPS
(S_PLAYER, S_ENEMY, S_BOSS, S_INVIS, S_FLY, S_FX, S_PURSUER, S_SOLDIER, S_MONEY, S_HEALTH, S_FLAG, S_DOOR,
 S_LEVER, S_GATE, S_BARREL, S_SPRING, S_WAVE, S_HARM, S_ROCK, S_NPC) = range(len(SHEETS))

# ---------------------------------------------------------------- classes
# class id -> (sheet, class flags, class type); flags: 1 hit by the player, 2 tile collision,
# 4 blocks the player, 32 can be stomped. Types: GameWorld.createFor and Mover.update.
CLASSES = {
    0: (S_PLAYER, 2, 0),
    1: (S_ENEMY, 1 | 2 | 32, 1),
    2: (S_BOSS, 1 | 2, 2),
    3: (S_PURSUER, 1, 4),
    4: (S_SOLDIER, 1 | 2, 5),
    5: (S_WAVE, 0, 6),
    6: (S_BARREL, 1 | 2, 8),
    7: (S_INVIS, 0, 12),
    8: (S_INVIS, 0, 9),
    9: (S_INVIS, 0, 10),
    10: (S_DOOR, 0, 50),
    14: (S_SPRING, 0, 7),
    15: (S_FX, 0, 15),
    16: (S_LEVER, 0, 51),
    17: (S_MONEY, 0, 53),
    18: (S_HEALTH, 0, 54),
    19: (S_FLAG, 0, 55),
    20: (S_ROCK, 0, 57),
    21: (S_HARM, 0, 58),
    22: (S_GATE, 0, 20),
    23: (S_NPC, 0, 20),
    60: (S_FLY, 1, 3),
    84: (S_FX, 0, 11),
}
CLASS_COUNT = 85

# ---------------------------------------------------------------- actors
ACTORS = []


def actor(cls, col, row=FLOOR, flags=8, action=0, mode=0, spawn=0, zone=None, **params):
    x, y = col * 16 + 8, row * 16 - 1
    zone = zone or (x - 16, y - 40, x + 16, y + 8)
    p = [cls, 0, flags, mode, 0, spawn, 0, action, x, y] + list(zone) + [0]
    for k, v in params.items():
        k = int(k[1:])
        p += [0] * (k + 1 - len(p))
        p[k] = v
    ACTORS.append(p)
    return len(ACTORS) - 1


def zone(c0, c1, r0=0, r1=FLOOR):
    return (c0 * 16, r0 * 16, c1 * 16 + 15, r1 * 16)


PLAYER = actor(0, 3, spawn=-1, p15=100, p16=10)
actor(17, 5, p15=50)                                            # money
actor(18, 19, p15=30)                                           # health
actor(19, 20, action=7, zone=zone(20, 20, 14, 16))             # checkpoint
actor(6, 27)                                                    # barrel (IdleState)
actor(14, 35, p15=14, zone=(35 * 16 - 12, 17 * 16 - 24, 35 * 16 + 28, 17 * 16))  # spring
actor(1, 40, p15=48, p16=28, p19=8, p20=10, p21=12, p22=30, p23=10, p24=10)   # enemy
actor(21, 45, p15=5)                                            # harmful zone
actor(20, 48, row=15)                                           # falling rock
actor(10, 50, action=2, p15=1, p21=len(ACTORS) + 1)            # door to the right
actor(10, 56, action=2, p15=1, p21=len(ACTORS) - 1)            # door to the left
GATE = len(ACTORS) + 1
actor(16, 59, p15=GATE, zone=zone(59, 59, 15, 16))              # lever
actor(22, 61)                                                   # gate
actor(5, 64, p15=20, p16=4, p17=2)                              # wave
actor(3, 67, row=14, p15=20, p16=4, p17=20, p18=20)             # pursuer
actor(4, 70, p15=20, p16=6, p17=0, p18=40, p19=20, p20=96, p21=0)  # soldier
actor(60, 73, row=12, p15=20, p16=4, p17=100, p18=100)          # flyer (ChaseAI)
actor(7, 76, p15=1, p16=5, zone=zone(76, 76, 14, 16))           # countdown on
actor(7, 98, p15=0, zone=zone(98, 98, 14, 16))                  # countdown off
NPC = actor(23, 90, flags=8)                                     # the scene's actor
DIRECTOR = actor(9, 88, flags=0, zone=zone(88, 88, 12, 16))     # the scene
BOSS = len(ACTORS) + 1
actor(8, 104, zone=zone(96, 112), p15=1, p16=1, p17=8, p18=12, p19=1, p20=BOSS, p21=-1, p22=-1, p23=-1)  # camera lock
actor(2, 108, flags=2 | 8, p15=60, p16=10, p17=120, p18=48, p20=40, p21=0)  # boss
actor(19, 117, action=6, zone=zone(117, 117, 14, 16))          # exit


def key(frame_no, act, x, y, flags=0):
    return s(frame_no) + b(act) + b(0) + s(x) + s(y) + b(flags)


# the scene: the director (class type 10) turns script mode on, hides the HUD and takes the view,
# walks it to the actor while the actor walks away, then gives all back
dx, dy = 88 * 16 + 8, FLOOR * 16 - 1
nx = 90 * 16 + 8
SCRIPT = [(DIRECTOR, [key(0, 1, dx, dy), key(1, 12, dx, dy), key(2, 9, dx, dy), key(20, 0, nx + 48, dy),
                      key(24, 11, nx + 48, dy), key(25, 13, nx + 48, dy), key(26, 2, nx + 48, dy),
                      key(27, 0, nx + 48, dy, 8)]),
          (NPC, [key(0, 0, nx, dy), key(4, 1, nx, dy), key(20, 1, nx + 96, dy), key(24, 0, nx + 96, dy, 4)])]


def main():
    os.makedirs(OUT, exist_ok=True)
    sprites = s(len(SHEETS)) + b''.join(sheet(o, acts) for o, acts in SHEETS)
    data = s(len(OBJECTS)) + b(1 << 1) + s(CLASS_COUNT)
    for c in range(CLASS_COUNT):
        sh, fl, ty = CLASSES.get(c, (0, 0, 99))
        data += s(sh) + s(fl) + b(ty) + s(0)
    data += s(len(ACTORS)) + b''.join(b(len(p)) + b''.join(s(v) for v in p) for p in ACTORS)
    data += b(1) + s(DIRECTOR) + b(len(SCRIPT))
    for who, keys in SCRIPT:
        data += s(who) + s(len(keys)) + b''.join(keys)
    objs = [obj_bytes(c, m) for c, m in OBJECTS]
    offs = [0]
    for o in objs:
        offs.append(offs[-1] + len(o))
    mapbin = ub(0) + i32(0) + section([map0]) + section([base_set]) + section([overlay_set])
    mapbin += b''.join(i32(o) for o in offs) + b''.join(objs)
    files = {'map.bin': mapbin, 'sprites.bin': sprites, 'data.bin': data,
             'uidata_n73.bin': s(0) + s(0), 'uires.bin': s(15) + s(1) + s(9) + i32(len(PNG)) + PNG,
             'menu.mid': MIDI}
    for name, content in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(content)


def png(w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    raw = zlib.compress(row * h)

    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', raw) + chunk(b'IEND', b''))


PNG = png(240, 320, (24, 40, 72))

# a format 0 MIDI file: tempo, then a short phrase of quarter notes on channel 0
notes = b''.join(b'\x00\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0]) for n in (60, 64, 67, 72, 67, 64))
track = b'\x00\xFF\x51\x03\x07\xA1\x20' + b'\x00\xC0\x00' + notes + b'\x00\xFF\x2F\x00'
MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track

if __name__ == '__main__':
    main()
