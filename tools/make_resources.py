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


def png(path, w, h, rgb=0x808080):
    """One-colour RGB PNG."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    row = b"\0" + bytes([rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255]) * w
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
