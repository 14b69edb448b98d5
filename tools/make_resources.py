#!/usr/bin/env python3
"""Makes the game's placeholder resources under src/main/resources.

The recovered source came without its art, sound and data; this writes, in their plainest
working form (shared/notes/formats.md): one-colour PNGs at the sizes the code needs, `.x`
animations of one module on a placeholder image, silent MIDI tunes, and the scene and table data.
Run from the project root: python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def write(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def png(path, w, h, rgb=0x808080, tiles=None):
    """One-colour RGB PNG; with `tiles`, a row of 24x24 tiles, one colour each."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    colour = lambda c: bytes([c >> 16 & 255, c >> 8 & 255, c & 255])
    row = b"\0" + (b"".join(colour(c) * 24 for c in tiles) if tiles else colour(rgb) * w)
    write(path, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))


def anim(name, sequences=1, frames=1, image="ph"):
    """`.x` animation: one module (the whole 24x32 placeholder image above the anchor),
    one part, one frame, `sequences` sequences of `frames` frames each."""
    s = lambda *v: struct.pack(">" + "h" * len(v), *v)
    data = bytes([1]) + struct.pack(">H", len(image)) + image.encode()
    data += s(1) + bytes([0]) + s(0, 0, 24, 32)      # module: image 0, x, y, w, h
    data += s(1) + s(0, -12, -32, 0)                 # part: module 0 at (-12, -32), no transform
    data += s(1) + s(1, 0)                           # frame 0 = part 0
    data += s(sequences) + (s(frames) + s(*[0] * frames)) * sequences
    write("/animationFile/%s.x" % name, data)


def utf(text):
    """DataInputStream.readUTF"""
    data = text.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def u16(text):
    return text.encode("utf-16-be")


def say(actor, name, text):
    """Script line: dialogue (no portrait) over `actor` (n >= 0 scene object, -1 lead hero)."""
    return bytes([0, 0, actor & 255, 0, 0]) + u16(name) + b"\xff\x1a" + u16(text)


def op(code, *operands):
    """Script command -code with byte operands."""
    return bytes([-code & 255] + [v & 255 for v in operands])


def choice(*options):
    """Op 39: a choice between options; the pick goes to selectedIndex."""
    data = op(39, len(options), sum(len(o) for o in options))
    for o in options:
        data += bytes([len(o)]) + u16(o)
    return data


def links(*triples):
    """(flag, value, script key) triples, first match wins."""
    return bytes([len(triples)] + [v & 255 for t in triples for v in t])


def scripts(table):
    """{key: [line, ...]} as the scene file stores them."""
    data = bytes([len(table)])
    for key, lines in table.items():
        data += bytes([key]) + struct.pack(">h", len(lines))
        for line in lines:
            data += struct.pack(">h", len(line)) + line
    return data


def scene(sid, name, music, entrances, areas, objects=(), chests=(), monsters=(), encounter=None, table=None):
    """/scene/<sid>.sbin as ScriptSystem.loadSceneFull reads it (shared/notes/formats.md section 2).
    entrances: (tileX, tileY, sequence, links); areas: (x1, y1, x2, y2, scene, entry);
    objects: (anim, sequence, tileX, tileY, state, links); chests: (tileX, tileY, type);
    monsters: (cellX, cellY, kind); encounter: (level, [(monster, x), ...])."""
    data = utf(name) + bytes([0, music, 0])
    if encounter:
        level, pairs = encounter
        data += bytes([1, 4, 0, level, len(pairs)] + [v for p in pairs for v in p])   # while flag 4 (no script sets it) is 0
    else:
        data += bytes([0])
    data += bytes([len(entrances)])
    for x, y, seq, link in entrances:
        data += bytes([x, y, x, y, seq]) + link
    data += bytes([len(areas)]) + b"".join(bytes(a) + bytes([0]) for a in areas)
    data += bytes([len(objects)])
    for anim_name, seq, x, y, state, link in objects:
        data += utf(anim_name) + bytes([seq, x, y, state]) + link
    data += bytes([len(chests)]) + b"".join(bytes([x, y, t, 0]) for x, y, t in chests)
    data += bytes([0, len(monsters)]) + b"".join(bytes(m) for m in monsters)
    write("/scene/%d.sbin" % sid, data + scripts(table or {}))


def tilemap(name, tileset, rows, cols, wall):
    """/scene/<name>.mbin: lower layer tile 1 (ground) or 2 (wall) where wall(row, col)."""
    lower = b"".join(bytes([2 if wall(r, c) else 1, 0]) for r in range(rows) for c in range(cols))
    write("/scene/%s.mbin" % name, bytes([tileset, 0, rows, cols]) + lower + bytes(rows * cols * 2))


def midi(name):
    """Silent MIDI tune: one track, one quiet beat."""
    track = b"\x00\x90\x3c\x01\x60\x80\x3c\x00\x00\xff\x2f\x00"
    write("/sound/%s" % name, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
          + b"MTrk" + struct.pack(">I", len(track)) + track)


# ---- start: logos, music prompt, opening, title, promo, payment, loading --------------------
png("/logo/logo0.png", 240, 320, 0xFF8800)
png("/logo/logo1.png", 160, 60, 0x202020)
for i in range(1, 6):
    png("/animation/animation%d.png" % i, 240, 320, 0x304060 + i * 0x101010)
for i in range(3):
    png("/animation/font%d.png" % i, 200, 20, 0xE0E0E0)
for i in (1, 2, 6, 8):
    png("/animationFile/ap%d.png" % i, 100, 160, 0x806040)
png("/animationFile/ph.png", 24, 32, 0xC0A060)
png("/mainmenu/bgUp.png", 240, 320, 0x203050)
png("/mainmenu/text.png", 78, 126, 0xD0C090)
png("/mainmenu/presskey.png", 100, 20, 0xD0C090)
png("/gamemenu/block.png", 16, 16, 0x443311)
png("/gamemenu/19.png", 40, 20, 0xCC3333)
png("/gamemenu/6.png", 50, 7, 0xFFFFFF)
png("/CG/lizi1.png", 4, 4, 0xFFFFAA)
png("/systemmenu/0.png", 60, 20, 0x665533)
png("/systemmenu/4.png", 60, 20, 0x665533)
for i in range(3):
    png("/more/%d.png" % i, 200, 240, 0x405080)
png("/power/1.png", 20, 20, 0xAA8844)
png("/dialogbox.png", 240, 80, 0x332211)
png("/heronamebox.png", 80, 20, 0x443311)
for name in ("xiaobai", "arrow", "hikari", "paopao2", "UIanniu", "anniu"):
    anim(name)
for name in ("1.mid", "2.mid", "3.mid", "5.mid", "100.mid"):
    midi(name)

# ---- exploration: tables, scene 1, the world map (scene 0) and scene 3 ----------------------
# story flags: 0 paid story unlock, 1 the NPC's choice (1 took the medicine, 2 the gold),
# 2 the opening played, 10..16 the world map's seven points
write("/scene/XMission.sys", bytes([120]) + bytes(120))
write("/scene/XMissionList.sys", struct.pack(">h", 10) + utf("寻人：铁心兰托你打听花无缺的下落")
      + b"".join(utf("任务%d：江湖传闻%d" % (i, i)) for i in range(1, 10)))
items = b""
# what 掌柜's 装备升级 shows for items 0-29, 30-39, ... 70-79: the labels of stats [2] and [3]; 运 is kept in hundredths
labels = (("攻", "术"), ("御", "界"), ("攻", "御"), ("术", "界"), ("术", "运"), ("血", "御"))
for i in range(100):
    text = "说明"
    if i < 80:       # equipment: price grows with the upgrade step (id % 10)
        step = i % 10
        name, stats = "装备%d" % i, [i % 6, 100 * (step + 1), 2 + 3 * step, 2 + 2 * step, 2 + step, step, 0]
        # the character page's popup shows the text up to "，" as two lines split at " "
        first, second = labels[max(0, i // 10 - 2)]
        text = "%s+%d %s+%d，江湖装备" % (first, stats[2], second, stats[3] // 100 if second == "运" else stats[3])
    elif i < 93:     # medicine: bits 8-9 HP/MP/both, bit 14 the whole party; [2] %, [3] points
        k = i - 80
        name, stats = "药品%d" % i, [100 | (k % 3) << 8 | (k >= 6) << 14, 50 + 10 * k, 30, 50, 0, 0, 0]
    else:            # 魂引
        name, stats = "魂引%d" % i, [10, 500, 0, 0, 0, 0, 0]
    items += utf(name) + utf(text) + utf("效果") + struct.pack(">7h", *stats)
write("/scene/XExpre.sys", struct.pack(">h", 100) + items)
bugbears = b""
for i, name in enumerate(("山贼", "野狼", "毒蛇", "恶人")):
    #          hp           atk      def    3  4  matk     mdef  7  8  height exp  gold
    bugbears += struct.pack(">i11h", 100 + 40 * i, 12 + 4 * i, 4 + i, 0, 0, 10 + 3 * i, 3 + i, 0, 0, 40, 35 + 10 * i, 20 + 10 * i)
    # no skills; one item it carries (what 顺手牵羊 can steal): {item, count}
    bugbears += struct.pack(">3h", 0, 0, 0) + utf(name) + struct.pack(">3h", 1, 84 + i, 1)
write("/scene/XBugbear.sys", struct.pack(">h", 4) + bugbears)
write("/scene/box.bin", struct.pack(">ii", 2, 40) + struct.pack(">40i", *([0, 0] + [1] * 38)))

png("/scene/1.png", 48, 24, tiles=(0x5A8A3A, 0x6B5B4B))      # tile 1 ground, tile 2 wall
write("/scene/1.ibin", bytes([0, 1]))                          # tile 2 blocks
tilemap("m1", 1, 20, 15, lambda r, c: (r in (0, 19) or c in (0, 14)) and not (r == 19 and 6 <= c <= 8)
        or r == 8 and 2 <= c <= 5)
tilemap("m3", 1, 12, 12, lambda r, c: (r in (0, 11) or c in (0, 11)) and not (r == 11 and 5 <= c <= 6))
scene(1, "m1", 2,
      entrances=[(7, 5, 0, links((2, 0, 1)))],                  # the opening, once
      areas=[(6, 18, 8, 19, 0, 0)],                             # south gate: world map, point 0
      objects=[("npc1", 0, 7, 2, 3, links((1, 0, 2))),          # talks until flag 1 is set
               ("npc1", 0, 11, 12, 3, links((3, 0, 3))),        # fights until beaten (flag 3)
               ("npc1", 0, 3, 2, 3, links((5, 0, 4))),          # the shopkeeper
               ("npc1", 0, 13, 16, 3, links((6, 0, 5))),        # the gate of the paid story
               ("npc1", 0, 5, 11, 3, links((7, 0, 6))),         # the mini-games
               ("npc1", 0, 10, 2, 3, links((8, 0, 7))),         # heroes 1 and 2 join (flag 8)
               ("npc1", 0, 12, 9, 3, links((9, 0, 8), (9, 1, 9)))],  # quest 0: given, then done (flag 9)
      chests=[(11, 5, 0)],
      monsters=[(2, 15, 0)],
      encounter=(1, [(0, 1)]),
      table={1: [say(-1, "江小鱼", "这里就是恶人谷。"), op(21, 2, 1)],
             2: [say(0, "燕南天", "你要我帮忙吗？"),
                 choice("要", "不要"),
                 op(34, 2, 0),
                 say(0, "燕南天", "这些药拿去。"),
                 op(2, 80, 2) + op(21, 1, 1),
                 op(36),
                 say(0, "燕南天", "那这些钱给你。"),
                 op(2, 255, 0, 0, 100) + op(21, 1, 2),
                 op(37)],
             3: [say(1, "李大嘴", "来打一场！"),
                 op(23, 1, 3, 1, 0, 1),                        # one 恶人 of level 1, revive offered
                 op(25, 0, 0, 0),                              # a battle the script lets you lose
                 op(34, 3, 0),                                 # won
                 say(1, "李大嘴", "你赢了。"),
                 op(21, 3, 1),
                 op(36),
                 say(1, "李大嘴", "再来吧。"),
                 op(71, -1),                                   # the beaten party gets up again
                 op(37)],
             4: [say(2, "掌柜", "客官要做什么？"),
                 choice("装备升级", "技能修士", "晶魂", "药品商店", "买药"),
                 op(34, 2, 0), op(26, 0),                      # the upgrade menu's four kinds
                 op(35, 2, 1), op(26, 1),
                 op(35, 2, 2), op(26, 2),
                 op(35, 2, 3), op(26, 3),
                 op(36),
                 op(52, 80, 1, 4) + u16("购买药品"),            # buy one item 80
                 op(37)],
             5: [say(3, "门卫", "前方需要开启剧情。"),
                 op(50, 7),                                    # the paid story gate
                 op(34, 4, 1, 0, 1),
                 say(3, "门卫", "请进。"),
                 op(36),
                 say(3, "门卫", "此路不通。"),
                 op(37)],
             6: [say(4, "赌坊老板", "来玩一把？"),
                 choice("快手", "赌坊", "辨色", "三才", "挑战"),
                 op(34, 2, 0), op(40, 0),
                 op(35, 2, 1), op(40, 1),
                 op(35, 2, 2), op(40, 2),
                 op(35, 2, 3), op(40, 3),
                 op(36), op(40, 4),                            # challenge mode (screen 12)
                 op(37)],
             7: [say(5, "张菁", "我们和你一起走。"), op(27, 1), op(27, 2), op(21, 8, 1)],
             8: [say(6, "铁心兰", "帮我打听花无缺的下落。"), op(31, 0), op(21, 9, 1)],
             9: [say(6, "铁心兰", "多谢，这个魂引送你。"), op(56, 0), op(2, 93, 1), op(21, 9, 2)]})
# challenge mode (ChallengeScene): scene 40 + k starts mini-game k at its entrance
for k in range(4):
    scene(40 + k, "m3", 3, entrances=[(5, 5, 0, links((30, 0, 1)))], areas=[], table={1: [op(40, k)]})
scene(3, "m3", 3,
      entrances=[(5, 5, 0, links()), (5, 9, 0, links())],
      areas=[(5, 11, 6, 11, 0, 0)],                             # back to the world map, point 0
      monsters=[(2, 3, 0)],
      encounter=(30, [(3, 1)]))                                 # a 恶人 of level 30: beats a new party
# world-map points 1-6: a small map, the entrance the point names, a gate back to that point
for point, sid in enumerate((4, 8, 10, 26, 27, 35), 1):
    scene(sid, "m3", 3, entrances=[(5, 5, 0, links()), (5, 9, 0, links())], areas=[(5, 11, 6, 11, 0, point)])
write("/scene/0.sbin", utf("world") + bytes([0, 3, 0, 0, 7])
      + b"".join(bytes([0, 0, 0, 0, 0]) + links((10 + k, 99, 0)) for k in range(7))
      + bytes([0, 0, 0, 0, 0, 0]))
png("/worldmap.png", 420, 320, 0x8FA86A)
png("/yingzi.png", 24, 8, 0x303030)
png("/power/5.png", 56, 28, 0x886644)
png("/power/6.png", 28, 28, 0x886644)
for i in (0, 1, 2, 4, 5):
    png("/box/box%d.png" % i, 20, 20, 0xAA7733)
png("/game/boxshuzi.png", 70, 10, 0xFFFFFF)
png("/animationFile/fight/bloodLine2.png", 40, 4, 0xCC2222)
for name in ("hero01", "hero02", "hero03", "n_yujian"):
    anim(name, sequences=8, frames=4)
for name in ("guai1", "guai2", "guai3", "fire3"):
    anim(name, sequences=6, frames=2)
anim("npc1")
anim("box0", sequences=3)
for name in ("newmission", "newstep", "chuansongjiantou", "yun"):
    anim(name, sequences=2)

# ---- battle: actors, skill effects, pictures ------------------------------------------------
for i in range(3):
    anim("hero10%d" % i, sequences=8, frames=8)     # 0/1 idle, 2 hit, 3/4 skill, 5 strike, 6 down, 7 steal
for i in range(4):
    anim("bugbear%d" % i, sequences=6, frames=4)    # 0 idle, 1 attack, 2 hit, 3 dead
for i in range(15):
    anim("skill%d" % i, sequences=18, frames=24)    # the skill's effect; 12-17 status effects
anim("flash", frames=3)
png("/animationFile/fight/bg0.png", 240, 320, 0x203040)
png("/animationFile/fight/buffer0.png", 90, 15, 0x8080FF)
png("/fightmenu/23.png", 50, 7, 0xFFFFFF)

# ---- menus: the pause menu, the upgrade menu, the mall --------------------------------------
for i in range(28):
    if i not in (0, 4):                                        # made above for the title
        png("/systemmenu/%d.png" % i, 50 if i == 6 else 40, 7 if i == 6 else 24, 0x665533)
png("/systemmenu/memory.png", 240, 320, 0x404040)
for name in ("-1", "-6", "0", "13"):
    png("/fightmenu/%s.png" % name, 24, 24, 0x886644)
for name in ("34", "38", "24", "66"):
    png("/gamemenu/%s.png" % name, 24, 24, 0xAA8855)
png("/game/box3.png", 24, 24, 0xAA7733)
png("/add/0.png", 24, 24, 0x88AA44)

# ---- mini-games: the slot machine's pictures ------------------------------------------------
png("/game/tiger.png", 38, 144, 0xCC9933)       # 8 symbols of 18 px
png("/game/tigersh.png", 122, 36, 0x000000)
anim("bao", frames=4)
