#!/usr/bin/env python3
"""Makes the placeholder art and data files the game loads from the jar.

Run by hand from anywhere: python3 src/main/resources/make_art.py. It writes next to itself
(logo/, common/, ani/, map/) and its output is committed; the build does not run it.
Standard library only. Every picture is a plain placeholder of the size the drawing code needs;
sprite, font and animation tables hold only the entries the drawing code reads. Formats (all
numbers big-endian, as DataInputStream reads them):
  /common/<id>.fr   BitmapFont2.load: u8 count; per frame i8 partId, u8 x, u8 y, u8 w, u8 h
                    (a region of /common/<id>.png)
  /ani/3.pn, 3.pd   AnimationLoader.loadTables: i16 n; n x i16 frame-set id (ascending) | i16 n;
                    n x (i32 length, bytes); an entry is u8 count; per part i8 partId, i16 x,
                    i16 y, u8 w, u8 h (a region of the frame set's image)
  /ani/<g>.pd,      AnimationLoader.loadPacked: i16 n; n x i16 id (ascending); i16 n+1;
  /map/<g>.pd       (n+1) x i32 offset from the start of the data; data
                    /ani/100..107: GameSprite entries (images, parts, actions; see gsprite);
                    /ani/204: frame-set images (PNG); /map/1000+c: map cell c's image (PNG)
"""
import os
import struct
import zlib

OUT = os.path.dirname(os.path.abspath(__file__))

# 5x7 glyphs, one byte per column, bit 0 at the top.
FONT = {
    '0': '3e5149453e', '1': '00427f4000', '2': '4261514946', '3': '2141454b31',
    '4': '1814127f10', '5': '2745454539', '6': '3c4a494930', '7': '0171090503',
    '8': '3649494936', '9': '064949291e', 'A': '7e1111117e', 'B': '7f49494936',
    'C': '3e41414122', 'D': '7f4141221c', 'E': '7f49494941', 'F': '7f09090901',
    'G': '3e4149497a', 'H': '7f0808087f', 'I': '00417f4100', 'K': '7f08142241',
    'L': '7f40404040', 'M': '7f020c027f', 'N': '7f0408107f', 'O': '3e4141413e',
    'P': '7f09090906', 'R': '7f09192946', 'S': '4649494931', 'T': '01017f0101',
    'U': '3f4040403f', 'V': '1f2040201f', 'W': '3f4038403f', 'X': '6314081463',
    'Y': '0708700807', '/': '2010080402', '+': '08083e0808', '-': '0808080808',
    '%': '2313086462', ':': '0036360000', '!': '00005f0000', '?': '0201510906',
    '*': '142a1c2a14', ' ': '0000000000',
}

BLACK = (0, 0, 0, 255)
WHITE = (255, 255, 255, 255)
CLEAR = (0, 0, 0, 0)
SKIN = (250, 210, 170, 255)
DARK = (40, 40, 40, 255)


class Canvas(object):
    def __init__(self, w, h, fill=CLEAR):
        self.w, self.h = w, h
        self.px = [fill] * (w * h)

    def rect(self, x, y, w, h, c):
        for j in range(max(0, y), min(self.h, y + h)):
            for i in range(max(0, x), min(self.w, x + w)):
                self.px[j * self.w + i] = c

    def box(self, x, y, w, h, fill, border):
        self.rect(x, y, w, h, border)
        self.rect(x + 1, y + 1, w - 2, h - 2, fill)

    def ellipse(self, x, y, w, h, c, ring=None):
        for j in range(h):
            for i in range(w):
                dx = (i + 0.5 - w / 2.0) / (w / 2.0)
                dy = (j + 0.5 - h / 2.0) / (h / 2.0)
                d = dx * dx + dy * dy
                if d <= 1.0:
                    inner = ring is not None and d > 0.55
                    self.rect(x + i, y + j, 1, 1, ring if inner else c)

    def text(self, x, y, s, c, scale=1):
        for ch in s:
            cols = FONT.get(ch, FONT['?'])
            for i in range(5):
                bits = int(cols[2 * i:2 * i + 2], 16)
                for j in range(7):
                    if bits >> j & 1:
                        self.rect(x + i * scale, y + j * scale, scale, scale, c)
            x += 6 * scale

    def center_text(self, y, s, c, scale=1):
        self.text((self.w - text_width(s, scale)) // 2, y, s, c, scale)

    def blit(self, src, x, y):
        for j in range(src.h):
            for i in range(src.w):
                p = src.px[j * src.w + i]
                if p[3] and 0 <= x + i < self.w and 0 <= y + j < self.h:
                    self.px[(y + j) * self.w + x + i] = p

    def png(self):
        raw = bytearray()
        for j in range(self.h):
            raw.append(0)
            for p in self.px[j * self.w:(j + 1) * self.w]:
                raw.extend(p)

        def chunk(kind, data):
            body = kind + data
            return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))

    def jpeg(self):
        """Baseline JPEG, 4:4:4, each 8x8 block one colour (the block's mean): DC terms only."""
        bw, bh = self.w // 8, self.h // 8
        out = bytearray(b'\xff\xd8')
        out += b'\xff\xe0' + struct.pack('>H5sBBBHHBB', 16, b'JFIF\0', 1, 1, 0, 1, 1, 0, 0)
        out += b'\xff\xdb' + struct.pack('>HB', 67, 0) + bytes([8] * 64)
        out += b'\xff\xc0' + struct.pack('>HBHHB', 17, 8, self.h, self.w, 3)
        for cid in (1, 2, 3):
            out += bytes([cid, 0x11, 0])
        dc_bits = [0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0]
        out += b'\xff\xc4' + struct.pack('>HB', 3 + 16 + 12, 0x00) + bytes(dc_bits) + bytes(range(12))
        out += b'\xff\xc4' + struct.pack('>HB', 3 + 16 + 1, 0x10) + bytes([1] + [0] * 15) + b'\x00'
        out += b'\xff\xda' + struct.pack('>HB', 12, 3) + bytes([1, 0, 2, 0, 3, 0]) + bytes([0, 63, 0])
        codes, code, k = {}, 0, 0
        for length in range(1, 17):
            for _ in range(dc_bits[length - 1]):
                codes[k] = (code, length)
                code, k = code + 1, k + 1
            code <<= 1
        bits = []

        def put(value, length):
            for b in range(length - 1, -1, -1):
                bits.append(value >> b & 1)
        previous = [0, 0, 0]
        for by in range(bh):
            for bx in range(bw):
                total = [0, 0, 0]
                for j in range(8):
                    for i in range(8):
                        p = self.px[(by * 8 + j) * self.w + bx * 8 + i]
                        for n in range(3):
                            total[n] += p[n]
                r, g, b = [t / 64.0 for t in total]
                ycc = (0.299 * r + 0.587 * g + 0.114 * b,
                       128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
                       128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
                for n in range(3):
                    dc = int(round(ycc[n])) - 128
                    diff, previous[n] = dc - previous[n], dc
                    size = abs(diff).bit_length()
                    put(*codes[size])
                    put(diff if diff >= 0 else diff + (1 << size) - 1, size)
                    put(0, 1)  # end of block
        while len(bits) % 8:
            bits.append(1)
        for n in range(0, len(bits), 8):
            byte = int(''.join(map(str, bits[n:n + 8])), 2)
            out.append(byte)
            if byte == 0xff:
                out.append(0)
        return bytes(out + b'\xff\xd9')


def text_width(s, scale=1):
    return (6 * len(s) - 1) * scale


def write(path, data):
    path = os.path.join(OUT, path)
    if not os.path.isdir(os.path.dirname(path)):
        os.makedirs(os.path.dirname(path))
    with open(path, 'wb') as f:
        f.write(data)


def label_image(w, h, fill, border, lines, colour=WHITE, scale=1):
    """A framed placeholder with centred lines of text."""
    c = Canvas(w, h)
    c.box(0, 0, w, h, fill, border)
    y = (h - len(lines) * 8 * scale) // 2 + scale
    for s in lines:
        c.center_text(y, s, colour, scale)
        y += 8 * scale
    return c


def screen_image(w, h, top, bottom, lines):
    """A full-screen placeholder: a vertical blend from top to bottom colour, big text."""
    c = Canvas(w, h)
    for j in range(h):
        t = j / float(h - 1)
        c.rect(0, j, w, 1, tuple(int(top[n] + (bottom[n] - top[n]) * t) for n in range(3)) + (255,))
    y = h // 4
    for s, scale in lines:
        c.center_text(y, s, WHITE, scale)
        y += 10 * scale
    return c


# ---- sprite sheets (/common/<id>.fr + .png)

def sheet(sid, frames):
    """Packs the frame canvases into rows of one image; frame i gets part id i."""
    x = y = row_h = width = 0
    places = []
    for f in frames:
        if x + f.w > 255:
            x, y, row_h = 0, y + row_h, 0
        assert y <= 255, 'a .fr keeps x and y in one byte each'
        places.append((x, y))
        x += f.w
        width = max(width, x)
        row_h = max(row_h, f.h)
    atlas = Canvas(width, y + row_h)
    fr = bytearray([len(frames)])
    for i, (f, (fx, fy)) in enumerate(zip(frames, places)):
        atlas.blit(f, fx, fy)
        fr += struct.pack('>bBBBB', i, fx, fy, f.w, f.h)
    write('common/%d.fr' % sid, bytes(fr))
    write('common/%d.png' % sid, atlas.png())


def glyph(ch, w, h, colour, outline=None, scale=1):
    """One character centred in a w x h frame; a char outside the 5x7 set is a placeholder box."""
    c = Canvas(w, h)
    if ch == '#':
        return c
    if ch not in FONT:
        c.box(1, 1, w - 2, h - 2, CLEAR, colour)
        return c
    x, y = (w - 5 * scale) // 2, (h - 7 * scale) // 2
    if outline:
        for dx, dy in ((-1, 0), (1, 0), (0, -1), (0, 1)):
            c.text(x + dx, y + dy, ch, outline, scale)
    c.text(x, y, ch, colour, scale)
    return c


def icons(n, w, h, fill, border, numbered=True):
    frames = []
    for i in range(n):
        c = Canvas(w, h)
        c.box(0, 0, w, h, fill, border)
        if numbered:
            c.text((w - 5) // 2, (h - 7) // 2, str(i % 10), WHITE)
        frames.append(c)
    return frames


HUES = [(200, 60, 60, 255), (60, 160, 60, 255), (60, 90, 200, 255), (200, 170, 40, 255),
        (150, 70, 180, 255), (40, 160, 170, 255), (200, 110, 40, 255), (120, 120, 120, 255)]

DIGITS = '0123456789/+-'  # UiRenderer.drawSpriteText's frame order
CHARSETS = {  # BitmapFont2.selectCharset
    274: u'\u597d\u53cb\u5c4f###\u853d\u4e34\u65f6',
    272: u'\u7efc\u5408\u4e16\u754c\u533a\u57df\u56fd\u5bb6\u961f\u4f0d\u79c1\u804a\u7cfb\u7edf',
    224: u'\u6218:12345#########\u6597',
    237: u'########\u4e0d\u663e\u793a\u5f62\u8c61',
    247: u'\u56de\u590d\u6536\u90ae\u4ef6\u62d2\u63d0\u53d6\u9644\u5220\u9664##',
    151: u'0123456789',
    150: u'0123456789/%\u7ea7',
}


def make_sheets():
    for sid in (1, 21):
        sheet(sid, icons(10, 12, 12, HUES[sid % 8], DARK))
    corner = Canvas(6, 6)
    corner.rect(0, 0, 6, 6, (200, 170, 90, 255))
    corner.rect(2, 2, 4, 4, (90, 60, 30, 255))
    vertical = Canvas(6, 6)
    vertical.rect(0, 0, 2, 6, (200, 170, 90, 255))
    horizontal = Canvas(6, 6)
    horizontal.rect(0, 0, 6, 2, (200, 170, 90, 255))
    sheet(2, [corner, vertical, horizontal] + icons(7, 12, 12, HUES[3], DARK))
    sheet(3, icons(10, 12, 12, HUES[5], DARK))
    sheet(4, icons(10, 12, 12, HUES[6], DARK))
    sheet(5, [label_image(16, 16, HUES[i], DARK, []) for i in range(8)])
    sheet(6, icons(4, 12, 12, HUES[3], BLACK))
    for sid in (10, 1002):
        sheet(sid, [glyph(ch, 5, 7, WHITE) for ch in DIGITS])
    for sid, fill in ((11, (240, 200, 0, 255)), (12, (0, 200, 240, 255))):
        sheet(sid, [glyph(ch, 12, 16, fill, BLACK, 2) for ch in '!?!?'])
    sheet(20, icons(4, 12, 12, (90, 90, 140, 255), WHITE, False))
    dialog = []
    for w in (6, 8, 6, 8):
        c = Canvas(w, 18, (0, 0, 0, 160))
        c.rect(0, 0, w, 1, (200, 170, 90, 255))
        c.rect(0, 17, w, 1, (200, 170, 90, 255))
        if w == 6:
            c.rect(0, 0, 1, 18, (200, 170, 90, 255))
        dialog.append(c)
    sheet(50, dialog)
    faces = []
    for i in range(16):
        c = Canvas(12, 12)
        c.ellipse(0, 0, 12, 12, (250, 220, 60, 255), DARK)
        c.rect(4, 4, 1, 2, BLACK)
        c.rect(7, 4, 1, 2, BLACK)
        c.rect(4, 8, 4, 1 + i % 2, BLACK)
        faces.append(c)
    sheet(99, faces)
    sheet(103, icons(4, 6, 12, (150, 150, 150, 255), DARK, False))
    for sid, chars in CHARSETS.items():
        if sid in (150, 151):
            sheet(sid, [glyph(ch, 7, 9, WHITE, BLACK) for ch in chars])
        else:
            sheet(sid, [glyph(ch, 12, 12, WHITE, BLACK) for ch in chars])
    sheet(307, icons(10, 16, 16, (180, 140, 40, 255), DARK))
    sheet(600, [label_image(20, 20, HUES[i], WHITE, [str(i)]) for i in range(8)])
    sheet(725, icons(6, 24, 24, (110, 80, 40, 255), (230, 190, 90, 255)))
    for sid, colour in ((870, (60, 90, 200, 255)), (871, (170, 60, 170, 255))):
        c = Canvas(32, 32)
        c.box(0, 0, 32, 32, colour, WHITE)
        c.ellipse(9, 4, 14, 14, SKIN, DARK)
        c.rect(6, 19, 20, 12, DARK)
        sheet(sid, [c])
    for sid, colour in ((2000, (255, 60, 60, 255)), (2001, (60, 255, 60, 255)), (2003, (255, 230, 40, 255))):
        sheet(sid, [glyph(ch, 12, 16, colour, BLACK, 2) for ch in DIGITS])
    war = icons(6, 12, 12, HUES[7], DARK)
    head = Canvas(12, 12)
    head.ellipse(2, 1, 8, 8, SKIN, DARK)
    head.rect(2, 9, 8, 3, (60, 90, 200, 255))
    full = Canvas(12, 12)
    full.ellipse(1, 1, 10, 10, (230, 40, 40, 255))
    empty = Canvas(12, 12)
    empty.ellipse(1, 1, 10, 10, CLEAR, (230, 40, 40, 255))
    sheet(-1, war + [head, full, empty])


# ---- animations (/ani/) and map cells (/map/)

def packed(entries):
    """AnimationLoader.loadPacked's layout for {id: bytes}."""
    ids = sorted(entries)
    head = struct.pack('>h', len(ids)) + b''.join(struct.pack('>h', i) for i in ids)
    offsets, data = [], b''
    for i in ids:
        offsets.append(len(data))
        data += entries[i]
    offsets.append(len(data))
    return head + struct.pack('>h', len(offsets)) + b''.join(struct.pack('>i', o) for o in offsets) + data


FRAME_SET = 11001  # one frame set holds every sprite part; 11001 is no colour variant and loads from /ani/204.pd


def person(colour):
    c = Canvas(16, 32)
    c.box(3, 9, 10, 13, colour, DARK)
    c.rect(1, 10, 2, 10, colour)
    c.rect(13, 10, 2, 10, colour)
    c.rect(4, 22, 3, 10, DARK)
    c.rect(9, 22, 3, 10, DARK)
    c.box(4, 1, 8, 8, SKIN, DARK)
    return c


def make_frame_set():
    """Parts of frame set 11001: {part id: canvas}; returns the part table entry and the image."""
    monster = Canvas(24, 24)
    monster.ellipse(0, 2, 24, 22, (210, 50, 50, 255), DARK)
    monster.rect(6, 9, 4, 4, WHITE)
    monster.rect(14, 9, 4, 4, WHITE)
    ring = Canvas(24, 10)
    ring.ellipse(0, 0, 24, 10, (0, 0, 0, 110), (250, 220, 60, 255))
    tap = Canvas(12, 12)
    tap.ellipse(0, 0, 12, 12, CLEAR, (250, 220, 60, 255))
    dot_blue = Canvas(8, 8)
    dot_blue.ellipse(0, 0, 8, 8, (60, 120, 255, 255), WHITE)
    dot_magenta = Canvas(8, 8)
    dot_magenta.ellipse(0, 0, 8, 8, (220, 60, 220, 255), WHITE)
    flash = Canvas(16, 16)
    flash.ellipse(0, 0, 16, 16, (255, 240, 120, 255), (255, 140, 0, 255))
    spark = Canvas(8, 8)
    spark.ellipse(0, 0, 8, 8, (255, 255, 255, 255), (255, 200, 0, 255))
    banner = label_image(96, 20, (60, 40, 10, 255), (250, 200, 60, 255), ['*  FX  *'], (250, 220, 60, 255))
    flake = Canvas(3, 3)
    flake.rect(0, 1, 3, 1, WHITE)
    flake.rect(1, 0, 1, 3, WHITE)
    arrow = Canvas(12, 12)
    for j in range(6):
        arrow.rect(j, 4 + j, 12 - 2 * j, 1, (230, 40, 40, 255))
    arrow.rect(4, 0, 4, 4, (230, 40, 40, 255))
    icon = label_image(16, 16, (60, 120, 60, 255), WHITE, ['+'])
    parts = [person((60, 90, 200, 255)), person((170, 60, 170, 255)), person((60, 160, 60, 255)), monster,
             ring, tap, dot_blue, flash, banner, person((130, 130, 130, 120)), flake, arrow,
             person((140, 110, 80, 255)), dot_magenta, spark, icon]
    width = sum(p.w for p in parts)
    atlas = Canvas(width, 32)
    table = bytearray([len(parts)])
    x = 0
    for pid, p in enumerate(parts):
        atlas.blit(p, x, 0)
        table += struct.pack('>bhhBB', pid, x, 0, p.w, p.h)
        x += p.w
    return bytes(table), atlas.png()


# part ids in FRAME_SET
P_BLUE, P_MAGENTA, P_NPC, P_MONSTER, P_RING, P_TAP, P_DOT, P_FLASH, P_BANNER, P_EMPTY, P_FLAKE, P_ARROW, \
    P_UNIT, P_DOT2, P_SPARK, P_ICON = range(16)


def gsprite(frames, actions):
    """A GameSprite entry (GameSprite.readImages/readParts/readActions, SlotList.readFrom).
    frames: list of slot lists [(part id, x, y)], a slot drawn centred on x, y (feet at 0, 0);
    actions: list of (action id, [(frame index, ticks)])."""
    b = bytearray([1]) + struct.pack('>bh', 0, FRAME_SET)
    b.append(len(frames))
    for slots in frames:
        b.append(len(slots))
        for pid, x, y in slots:
            b += struct.pack('>bbhhb', 0, pid, x, y, 0)
    b.append(len(actions))
    for aid, seq in actions:
        b += struct.pack('>Bbbb', len(seq), 0, aid, 0)  # format 0 (no movement), key frame 0
        for index, ticks in seq:
            b += struct.pack('>bb', index, ticks)
    return bytes(b)


def figure(part, h=32):
    """A standing figure with a two-frame walk (action 2) that bobs one pixel."""
    return gsprite([[(part, 0, -h // 2)], [(part, 0, -h // 2 - 1)]],
                   [(0, [(0, 1)]), (2, [(0, 3), (1, 3)])])


def one_shot(part, ticks, action_ids=(0,)):
    """Shown for a while, then an empty frame, so a sprite left on its last frame draws nothing."""
    return gsprite([[(part, 0, 0)], []], [(a, [(0, ticks), (1, 1)]) for a in action_ids])


def make_animations():
    table, image = make_frame_set()
    write('ani/3.pn', struct.pack('>hh', 1, FRAME_SET))
    write('ani/3.pd', struct.pack('>hi', 1, len(table)) + table)
    write('ani/204.pd', packed({FRAME_SET: image}))
    write('ani/100.pd', packed({1: figure(P_NPC), 2: figure(P_MONSTER, 24),
                                100: figure(P_BLUE), 300: figure(P_MAGENTA)}))
    ui = {
        1200: gsprite([[(P_RING, 0, 0)], [(P_SPARK, 0, 0)], []],
                      [(2, [(0, 1)]), (1, [(1, 3), (2, 1)])]),
        1201: gsprite([[(P_DOT, 0, 0)]], [(0, [(0, 1)])]),
        1202: gsprite([[(P_DOT2, 0, 0)]], [(0, [(0, 1)])]),
        1204: gsprite([[(P_TAP, 0, 0)], [(P_SPARK, 0, 0)], []],
                      [(0, [(0, 3), (1, 3), (2, 1)]), (1, [(1, 3), (0, 3), (2, 1)])]),
        1205: figure(P_EMPTY),
        1207: one_shot(P_BANNER, 20),
        1208: figure(P_UNIT),
        1210: one_shot(P_FLASH, 4),
        1230: one_shot(P_SPARK, 4),
        1232: one_shot(P_BANNER, 20),
        1233: one_shot(P_BANNER, 20),
        1234: gsprite([[(P_ICON, 0, 0)]], [(0, [(0, 1)])]),
        1235: gsprite([[(P_ARROW, 0, -6)], [(P_ARROW, 0, -8)]], [(0, [(0, 3), (1, 3)])]),
        1236: one_shot(P_BANNER, 20, (0, 1, 2, 3)),
    }
    write('ani/104.pd', packed(ui))
    write('ani/106.pd', packed({2000: gsprite([[(P_FLAKE, 0, 0)]], [(0, [(0, 1)])])}))
    # Map cell 35, the fallback of every missing cell: 2 x 2 tiles of 16 px.
    cell = Canvas(32, 32)
    for n, colour in enumerate(((70, 150, 60, 255), (50, 120, 45, 255), (200, 180, 120, 255), (60, 110, 200, 255))):
        tx, ty = n % 2 * 16, n // 2 * 16
        cell.rect(tx, ty, 16, 16, colour)
        cell.rect(tx + 3 + n, ty + 5, 2, 1, tuple(max(0, v - 30) for v in colour[:3]) + (255,))
        cell.rect(tx + 10, ty + 11 - n, 2, 1, tuple(max(0, v - 30) for v in colour[:3]) + (255,))
    write('map/1035.pd', packed({35: cell.png()}))


# ---- pictures

def make_images():
    for n in range(4):
        write('logo/%d.png' % n, label_image(240, 120, (20, 30, 60, 255), WHITE, ['LOGO %d' % n], WHITE, 3).png())
    write('common/ti.png', screen_image(360, 640, (20, 40, 90), (10, 10, 30), [('TITLE', 6), ('PLACEHOLDER', 2)]).png())
    write('common/bo.png', screen_image(360, 640, (60, 50, 40), (30, 25, 20), [('BATTLE', 4)]).png())
    # A battle map of the siege field (Parser.openBattleMap, by the id the stand-in sends): the
    # screen's size, as its strongholds are placed on the screen (ItemInfo.readInfoScaled).
    write('common/1100.png', screen_image(360, 640, (70, 90, 50), (40, 50, 30), [('SIEGE FIELD', 3)]).png())
    play = Canvas(360, 640, (40, 30, 60, 255))
    play.text(72, 80, 'PLAY', WHITE, 8)
    write('common/playImage.jpg', play.jpeg())
    for v in range(1, 8):
        write('common/play_%d_1.png' % v, label_image(160, 40, (90, 60, 20, 255), WHITE, ['PLAY %d 1' % v], WHITE, 2).png())
        write('common/play_%d_2.png' % v, label_image(300, 200, (20, 60, 90, 255), WHITE, ['PLAY %d 2' % v], WHITE, 4).png())
    world = Canvas(480, 800, (40, 80, 170, 255))
    world.ellipse(24, 120, 432, 640, (90, 150, 70, 255))
    for n in range(1, 6):
        world.rect(0, n * 128, 480, 8, (20, 50, 110, 255))
        world.rect(n * 80, 0, 8, 800, (20, 50, 110, 255))
    world.text(48, 32, 'WORLD MAP', WHITE, 8)
    write('common/wm.jpg', world.jpeg())
    target = Canvas(16, 16)
    target.rect(1, 0, 2, 16, DARK)
    target.rect(3, 1, 12, 8, (230, 40, 40, 255))
    write('common/target.png', target.png())
    guide = Canvas(16, 16)
    for j in range(8):
        guide.rect(j, 8 + j, 16 - 2 * j, 1, (250, 220, 60, 255))
    guide.rect(5, 0, 6, 8, (250, 220, 60, 255))
    write('common/guide.png', guide.png())
    for n in range(10):
        c = Canvas(16, 16)
        c.box(0, 0, 16, 16, HUES[n % 8][:3] + (160,), WHITE)
        write('common/ic%d.png' % n, c.png())
    write('common/f.png', label_image(24, 16, (230, 40, 40, 255), WHITE, ['!!']).png())
    pin = Canvas(12, 16)
    pin.ellipse(0, 0, 12, 12, (250, 220, 60, 255), DARK)
    pin.rect(5, 12, 2, 4, DARK)
    write('common/p.png', pin.png())
    write('common/block.png', label_image(40, 16, (60, 60, 160, 255), WHITE, ['BLOCK']).png())
    write('common/miss.png', label_image(40, 16, (90, 90, 90, 255), WHITE, ['MISS']).png())
    write('common/v0.png', Canvas(360, 20, (0, 0, 0, 255)).png())


if __name__ == '__main__':
    make_sheets()
    make_animations()
    make_images()
