#!/usr/bin/env python3
"""Writes the panel layouts /ui/<N>.ui that UiScreen.createPanel(N) reads (UiScreen.loadLayout,
StreamLoader). Run it from anywhere: python3 make_ui.py (standard library only); it rewrites the
.ui files beside it. The build copies them into the jar as they are, so rerun it after a change.

Each file: i8 count of element trees (row templates the builders copy, not shown), the trees, then
the root tree. A tree is i8 type, i8 attribute count, (i8 index, i32 value) each, i8 property
count, (tag byte + data) each, i8 child count, children. Element key = attribute 19, panel display
mode = attribute 20 of the root (0 clear, 1 dim and cover, 3 cover, other values draw over).
Values are plain pixels of the 360x640 canvas (StreamLoader.scaleValue leaves values below 1000 as
they are). Each panel holds the elements, with the keys and node types, that its builder, its
fillers and its own handlers look up (see the comment at each panel), plus what makes them legible:
the containers that place them, and plain captions (no key, no taps) beside bare values. Fixed rows
are there where a filler fills the rows a list already has; templates a filler copies are the
element trees. Shapes several panels share (status bar, bag, equipment, member rows, page bar) are
functions.
"""
import os
import struct

# node types (StreamLoader.readElement)
ICON, FIGURE, LABEL, TEXT, ANIM, GAUGE, COMP, ENTRY, VIEW, GRID = 1, 2, 3, 4, 5, 7, 50, 51, 52, 53

# colours and frames (frame spec: fill colour, then one-pixel rings from the outside in)
PANEL_BG, PANEL_EDGE = 0x161E2C, 0xC8A060
TITLE, TEXT_C, DIM, HILITE = 0xFFD24A, 0xF2F2F2, 0xA8B4C8, 0xFFFF80
GOLD, SILVER, COPPER = 0xFFD700, 0xD8D8E8, 0xE09050
F_PANEL = [PANEL_BG, PANEL_EDGE]
F_BOX = [0x1E2838, 0x3C4A64]
F_ROW = [0x222C3E]
F_SEL = [0x35507A, 0xFFD060]
F_BTN = [0x2E4466, 0x8FA8D0]
F_BTN_SEL = [0x4A6FA5, 0xFFE080]
F_CELL = [0x101820, 0x56627A]
F_CELL_SEL = [0x203050, 0xFFD060]

LV, CV, RV = 6, 3, 10   # text alignment: left, centre, right (each vertically centred)
ROW_H = 28              # height of a text row or a button: big enough to tap
KEYS = 3840             # arrow keys a list or grid takes (masks 256, 512, 1024, 2048)
W, DW = 340, 288        # content width of a full panel and of a dialog


def utf(s):
    """Java's DataOutputStream.writeUTF (modified UTF-8)."""
    out = bytearray()
    for ch in s:
        c = ord(ch)
        if c > 0xFFFF:
            c -= 0x10000
            for u in (0xD800 + (c >> 10), 0xDC00 + (c & 0x3FF)):
                out += bytes([0xE0 | (u >> 12), 0x80 | ((u >> 6) & 0x3F), 0x80 | (u & 0x3F)])
        elif 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes([0xC0 | (c >> 6), 0x80 | (c & 0x3F)])
        else:
            out += bytes([0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)])
    return struct.pack('>H', len(out)) + bytes(out)


def ints(*v):
    return b''.join(struct.pack('>i', x - (1 << 32) if x >= 1 << 31 else x) for x in v)


def arr(v):
    return bytes([len(v)]) + ints(*v)


class Node(object):
    def __init__(self, type, key=-1, kids=(), **o):
        self.type, self.key, self.kids, self.o = type, key, list(kids), o

    def enc(self):
        o = self.o
        attrs = [(19, self.key)] if self.key != -1 else []
        if 'mode' in o:
            attrs.append((20, o['mode']))
        if o.get('flags'):
            attrs.append((12, o['flags']))
        props = []
        if o.get('inset'):
            i = o['inset']
            i = (i, i, i, i) if isinstance(i, int) else i
            props.append(bytes([0]) + struct.pack('>4b', *i))
        if 'geom' in o:
            props.append(bytes([2]) + ints(*o['geom']))
        if o.get('focus'):
            props.append(bytes([3]) + arr(o['focus']))
        if o.get('hidden'):
            props.append(bytes([4, 0]))
        if 'pos' in o:
            props.append(bytes([5]) + ints(*o['pos']))
        if o.get('limits'):
            props.append(bytes([6]) + ints(*o['limits']))
        if o.get('w') or o.get('h'):
            props.append(bytes([9]) + ints(o.get('w', 0), o.get('h', 0)))
        if self.type in (TEXT, ANIM):
            fc = o.get('fcolor')
            props.append(bytes([11]) + utf(o.get('text', '')) + ints(o.get('color', TEXT_C),
                         -1 if fc is None else fc, o.get('align', LV)))
        if self.type == VIEW:
            props.append(bytes([27]) + utf(o.get('text', '')) + ints(o.get('color', TEXT_C), -1)
                         + bytes([1 if o.get('centred') else 0]))
        if self.type == GAUGE:
            props.append(bytes([24]) + ints(0x202020, 0x808890, 0x303840))
            props.append(bytes([25]) + ints(-1, o.get('fill', 0x30C040), -1))
        if self.type == LABEL:
            props.append(bytes([40]) + ints(o.get('font', 150), 0, o.get('align', LV)))
            props.append(bytes([41]) + utf(o.get('text', '')))
        if o.get('frame'):
            props.append(bytes([42]) + arr(o['frame']))
        if o.get('bar'):
            props.append(bytes([29, 1]) + ints(2, 0, 0, 0))   # a scroll bar: type 1, 6 px wide
        if 'select' in o:
            props.append(bytes([30]) + ints(o['select']))
        if o.get('suffix'):
            props.append(bytes([16]) + ints(*o['suffix']))   # a suffix icon: sheet, frame, focused frame, anchor
        out = bytearray([self.type, len(attrs)])
        for i, v in attrs:
            out += struct.pack('>bi', i, v)
        out.append(len(props))
        for p in props:
            out += p
        out.append(len(self.kids))
        for k in self.kids:
            out += k.enc()
        return bytes(out)


# ---- element shapes

def text(key=-1, t='', w=0, h=ROW_H, color=TEXT_C, fcolor=None, align=LV, frame=None, focus=None,
         hidden=False, anim=False, inset=(4, 0, 4, 0)):
    """A text field (TextBox, or AnimatedSprite with anim)."""
    return Node(ANIM if anim else TEXT, key, w=w, h=h, text=t, color=color, fcolor=fcolor, align=align,
                frame=frame, focus=focus, hidden=hidden, inset=inset)


def title(key, t='', w=W):
    return text(key, t, w, ROW_H, TITLE, align=CV)


def value(key, t='', w=100, color=TEXT_C, align=LV, anim=False, hidden=False):
    return text(key, t, w, ROW_H - 4, color, align=align, anim=anim, hidden=hidden)


def button(key, t, w=96, h=ROW_H + 4, hidden=False, anim=False):
    """A tappable text field with a frame; the focused look shows the highlighted frame."""
    return text(key, t, w, h, TEXT_C, HILITE, CV, F_BTN, F_BTN_SEL, hidden, anim)


def item(key=-1, t='', w=W, h=ROW_H + 2, align=LV):
    """A list row of text (a template the builder copies, or a fixed row)."""
    return text(key, t, w, h, TEXT_C, HILITE, align, F_ROW, F_SEL)


def view(key, w=W, h=0, t='', color=TEXT_C, limit=0, centred=False, frame=None):
    """A rich-text view (Button): wraps to its width, scrolls when the text is longer."""
    return Node(VIEW, key, w=w, h=h, text=t, color=color, limits=(0, limit) if limit else None,
                centred=centred, frame=frame, inset=4)


def mark(key, t, w):
    """A mark (a TextBox with a suffix icon, sheet 5 at its right): its focused look (a green square, frame
    1; else grey, frame 7) shows that it is set."""
    node = text(key, t, w, ROW_H - 4, DIM, HILITE, LV, None, F_SEL)
    node.o['suffix'] = (5, 7, 1, 10)
    return node


def gauge(key, w=120, h=12, fill=0x30C040, hidden=False):
    return Node(GAUGE, key, w=w, h=h, fill=fill, hidden=hidden)


def icon(key=-1, s=40, hidden=False):
    """An item cell (ProgressIconItem)."""
    return Node(ICON, key, w=s, h=s, frame=F_CELL, focus=F_CELL_SEL, hidden=hidden)


def figure(key, w=64, h=80, frame=F_BOX, hidden=False):
    """A figure (FigureIcon): the sprite stands on the bottom centre."""
    return Node(FIGURE, key, w=w, h=h, frame=frame, focus=F_CELL_SEL, hidden=hidden)


def digits(key, w=48, h=16, t=''):
    """A sprite-font text (TextLabel) in the digit font 150."""
    return Node(LABEL, key, w=w, h=h, text=t)


def box(key=-1, kids=(), w=0, h=0, gap=4, across=False, frame=None, focus=None, inset=0, hidden=False,
        entry=False, free=False):
    """A container (Component, or Entry with entry): a column, a row (across), or free places."""
    arrange = 0 if free else (2 if across else 1)
    return Node(ENTRY if entry else COMP, key, kids, w=w, h=h, geom=(arrange, 1, gap, gap, 0, 0),
                frame=frame, focus=focus, inset=inset, hidden=hidden)


def row(key=-1, kids=(), w=W, h=ROW_H + 4, gap=4, entry=False, frame=F_ROW, focus=F_SEL, inset=(2, 2, 2, 2)):
    """A selectable list row: a horizontal group with the row and focused frames."""
    return box(key, kids, w, h, gap, True, frame, focus, inset, entry=entry)


def grid(key, kids=(), cols=1, w=W, h=0, gap=2, across=False, frame=F_BOX, maxh=0, hidden=False, bar=False):
    """A SelectableGrid: a list (cols 1), a strip (across) or a grid; scrolls past its height (bar:
    with a scroll bar, for a list whose filler uses it)."""
    arrange = 2 if across else (1 if cols == 1 else 4)
    return Node(GRID, key, kids, w=w, h=h, geom=(arrange, cols, gap, gap, KEYS, 1), frame=frame,
                limits=(0, maxh) if maxh else None, inset=2, hidden=hidden, bar=bar)


def tabs(key, pairs, w=W, tw=0):
    """A tab strip: a horizontal grid of keyed tabs."""
    tw = tw or (w - 4 - 2 * (len(pairs) - 1)) // len(pairs)
    return grid(key, [button(k, t, tw, ROW_H) for k, t in pairs], w=w, h=ROW_H + 4, across=True,
                frame=None)


def money():
    """Fields 20001-20003: the player's three moneys (UiRefresher.refreshShortcutButtons)."""
    return box(-1, [value(20001, '', 108, GOLD), value(20002, '', 108, SILVER), value(20003, '', 108, COPPER)],
               across=True)


def page_label():
    """The page bar of a paged list: 95 and 96 turn the page (Pager.handleKey), 97 shows it
    (Pager.updatePage)."""
    return box(-1, [button(95, '上一页', 80, ROW_H), value(97, '1/1', W - 168, DIM, CV), button(96, '下一页', 80, ROW_H)],
               across=True)


def cap(t, w=60):
    """A caption beside a value: plain text that takes no taps."""
    n = text(-1, t, w, ROW_H - 4, DIM)
    n.o['flags'] = 4
    return n


def pair(label, key, w=120, lw=56, color=TEXT_C, anim=False):
    return box(-1, [cap(label, lw), value(key, '', w - lw - 2, color, anim=anim)], across=True, gap=2)


# ---- panels

PANELS = {}


def panel(pid, kids, templates=(), mode=1, w=W, gap=4):
    root = box(-1, kids, w + 12, 0, gap, frame=F_PANEL, inset=6)
    root.o['mode'] = mode
    PANELS[pid] = (list(templates), root)


def dialog(pid, kids, templates=(), mode=2):
    panel(pid, kids, templates, mode, DW)


def screen(pid, kids, templates=(), mode=4):
    """A scene overlay on the whole canvas: no frame, children at their own places."""
    root = Node(COMP, -1, kids, w=360, h=640, geom=(0, 1, 0, 0, 0, 0), mode=mode)
    PANELS[pid] = (list(templates), root)


def still(node):
    """The same node taking no taps: a tap on it goes to its row."""
    node.o['flags'] = node.o.get('flags', 0) | 4
    return node


def untappable(node):
    """The same tree taking no taps at all (each of its nodes still)."""
    for kid in node.kids:
        untappable(kid)
    return still(node)


def unkeyed(node):
    """The same shape without its own key: a fixed row made from a template."""
    return Node(node.type, -1, node.kids, **node.o)


def at(node, x, y):
    node.o['pos'] = (x, y)
    return node


# ---- dialogs (UiScreen: createSelectDialog 1, createDialog 2, createListDialog 3, createButtonDialog 4,
# createChatDialog 5, createVectorDialog 6, MainCanvas.showDialog / fillMessagePanel 100)

# 1: list 102 filled with copies of row 101.
dialog(1, [grid(102, w=DW, maxh=440)], [item(101, w=DW - 4)])
# 2: title 201; entry 202 holds the text view 203 and, when the text scrolls, the page row 204 with
# the page label 207 (updateNavigation).
dialog(2, [title(201, '', DW), box(202, [view(203, DW)], entry=True)],
       [box(204, [value(207, '1/1', DW, DIM, CV)])])
# 3: title text 301, list 302 of copies of row 303.
dialog(3, [view(301, DW, limit=220), grid(302, w=DW, maxh=360)], [item(303, w=DW - 4)])
# 4: title 404, text 401, buttons 402 and 403 (hidden when their text is blank).
dialog(4, [title(404, '', DW), view(401, DW),
           box(-1, [button(402, '确定', 136), button(403, '返回', 136)], across=True, gap=16)])
# 5: a player's name 103 and description 104, the extra text 105 inside 106, the option list 102
# of copies of row 101.
dialog(5, [text(103, '', DW, ROW_H, TITLE, align=CV), text(104, '', DW, ROW_H, DIM),
           box(106, [view(105, DW)]), grid(102, w=DW, maxh=360)], [item(101, w=DW - 4)])
# 6: text 601 and the option entries of grid 602 (each takes its text and id from the caller).
dialog(6, [view(601, DW), grid(602, [item(-1, '', 140, align=CV) for i in range(6)], 2, DW)])
# 100: the waiting message: welcome text 10001, figure 10002, message 10003.
dialog(100, [view(10001, DW), figure(10002, DW, 90, None), text(10003, '', DW, ROW_H, TITLE, align=CV)])


# ---- sign-in, servers, roles, menus

# 99 (openPlatformCenter, refreshAccountInfo): account 1101, password 1103, auto-login mark 1102,
# zone 1105, platform centre 1107 (the builder sets its text and action id 21061); a tap on any other
# node, such as the login button, logs in (Action).
def field(key, w, color=TEXT_C, align=LV):
    return text(key, '', w, ROW_H + 4, color, HILITE, align, F_BOX, F_SEL)


dialog(99, [box(-1, [cap('账号', 64), field(1101, DW - 68)], across=True),
            box(-1, [cap('密码', 64), field(1103, DW - 68)], across=True),
            box(-1, [cap('自动登录', 64), field(1102, 40, GOLD, CV), cap('服务器', 52), field(1105, DW - 168)], across=True),
            button(1107, '平台中心', DW), button(-1, '登录', DW)])
# 12 (openServerList, fillServerList): title 1201, list 1202 of zone rows 1203 (name 1204, flag
# 1205, tip 1206) and, under the chosen zone, child rows 1207 (name 1208, tip 1209).
panel(12, [title(1201), grid(1202, w=W, h=440)], mode=2,
      templates=[row(1203, [value(1204, '', 196), value(1205, '', 40, DIM, CV), value(1206, '', 92, DIM, RV)], W - 4),
                 row(1207, [value(1208, '', 190), value(1209, '', 114, DIM, RV)], W - 4, inset=(26, 2, 2, 2))])
# 13 (refreshSlotList, showPropertyDetail): four role cells 1301 (figures), the role text 1304 and
# the delete button 1303; any other button enters the game with the chosen role (Action).
panel(13, [grid(1301, [figure(-1, 166, 150) for i in range(4)], 2, W),
           view(1304, W, 112), box(-1, [button(1303, '删除角色', 120), button(-1, '进入游戏', 120)], across=True)], mode=2)
# 10 (openRegion, fillPropertyPanel): figure 1001, name 1008, rank icon 1015, rank text 1006, the
# role's starting items in grid 1016; a tap on any other node, such as the create button, creates it.
panel(10, [box(-1, [figure(1001, 130, 160), box(-1, [value(1008, '', 200, TITLE), icon(1015, 40)])], across=True),
           view(1006, W, limit=120), grid(1016, [icon(-1, 38) for i in range(8)], 8, W), button(-1, '创建角色', 120)], mode=2)
# 59 (showCharacterChoice, fillCharacterChoice): two choices in 5901, each a figure 5903 and a
# name 5904 (no more rows than choices).
panel(59, [grid(5901, [box(-1, [figure(5903, 160, 170, None), value(5904, '', 160, TITLE, CV)],
                           frame=F_ROW, focus=F_SEL, inset=2) for i in range(2)], 2, W)], mode=2)
# 16 (handleStateTransitions): the rank icon 21005.
dialog(16, [icon(21005, 64)])
# 70 (openMainMenu, buildMenuItems): figure 7001, menu list 7002 of copies of row 7003 (its height
# fixed, as the panel is centred before the rows come: room for all seventeen rows).
panel(70, [box(-1, [figure(7001, 84, 120), grid(7002, w=W - 88, h=552)], across=True)],
      [item(7003, '', W - 92)])
# 71 (buildMainScreen, applyFlagBits): the settings tab 7106 in 7110 and the options page 7108; each
# option of UiScreen.layoutTable is an element whose focused look marks the chosen setting.
OPTIONS = [(22022, '对方申请入队: 自动接受'), (22000, '对方申请入队: 手动接受'), (22023, '对方申请入队: 自动拒绝'),
           (22001, '对方邀请入队: 手动接受'), (22021, '对方邀请入队: 自动拒绝'),
           (22033, '组队模式: 自动'), (22032, '组队模式: 手动'), (22034, '新手指引'),
           (22002, '聊天显示行数: 1行'), (22031, '聊天显示行数: 关'),
           (22024, '世界聊天'), (22025, '区域聊天'), (22026, '国家聊天'), (22027, '队伍聊天'), (22028, '私聊'),
           (22035, '技能效果: 普通'), (22004, '技能效果: 华丽'), (22041, '音乐'), (22042, '音效')]
panel(71, [tabs(7110, [(7106, '游戏设置')]),
           box(7108, [text(k, t, W, ROW_H - 2, DIM, HILITE, LV, F_ROW, F_SEL) for k, t in OPTIONS], gap=2)])
# 73 (openRoleScreen, updateSlotNames): five groups 7302 in 7301, each a name 7303 (Constants.levels)
# and a marker 7304 whose focused look shows the player lacks that setting.
panel(73, [grid(7301, [grid(7302, [value(7303, '', 220), text(7304, '屏蔽', 100, ROW_H - 4, DIM, HILITE, CV, None, F_SEL)],
                            w=W - 8, h=ROW_H + 4, across=True, frame=F_ROW) for i in range(5)], w=W)])


# ---- scene overlays (drawn by their scenes, not pushed)

SHADE = [0xA0101820]


def status_bar():
    """UiScreen.updateToolbarState: figure 20005, level 20004, gauges 20007 (life) and 20006; the
    follower's bar 20011 with level 20008 and gauges 20010 and 20009."""
    return box(-1, [figure(20005, 44, 52, None),
                    box(-1, [digits(20004), gauge(20007, 110, 10, 0xE03030), gauge(20006, 110, 10, 0x3070E0)], gap=3),
                    box(20011, [digits(20008, 40), gauge(20010, 72, 8, 0xE03030), gauge(20009, 72, 8, 0x3070E0)], gap=3)],
               across=True, frame=SHADE, inset=3)


def hidden_box(key, w, h):
    """A place holder read for its position and size (MessageBoard.applyLayout hides it)."""
    return box(key, (), w, h, hidden=True)


# 15 (AutoRoute.openPanel, UiScreen.refreshTaskList, updateToolbarState, updateRadioOptions,
# MessageBoard.applyLayout): the map's status bar; buttons 1502-1504 and 1508; the no-task text 1505;
# the task list 1506 of copies of row 1507; the indicators 21036-21039 and 21052; the message area
# 20016 and the notice and pop-up origins 20018 and 20019. The bar at the bottom opens the panels the
# map reaches (keys of this layout, read by Action): 1509 the main menu, 1510 chat, 1511 mail; 1504
# opens the quest page. The row above it: 1520 the role, 1521 the bag, 1522 friends, 1523 followers,
# 1524 guards. 1525 opens the exchange (交易所).
screen(15, [at(status_bar(), 2, 2),
            at(box(-1, [button(21037, '队伍', 56, ROW_H), button(21036, '邮件', 56, ROW_H),
                        button(21052, '系统邮件', 80, ROW_H), button(21038, 'VIP', 56, ROW_H),
                        button(21039, '开通VIP', 80, ROW_H)], across=True, gap=2), 2, 66),
            at(button(1502, '任务', 64, ROW_H), 294, 2), at(button(1503, '收起', 64, ROW_H), 294, 2),
            at(button(1504, '全部', 64, ROW_H), 294, 34), at(button(1508, '追踪', 46, ROW_H), 246, 2),
            at(view(1505, 156, 48, frame=SHADE), 202, 100),
            at(grid(1506, w=156, h=160, frame=SHADE), 202, 100),
            at(hidden_box(20016, 300, 96), 2, 470), at(hidden_box(20018, 2, 2), 179, 130),
            at(hidden_box(20019, 2, 2), 179, 300),
            at(box(-1, [button(1509, '菜单', 64, ROW_H), button(1510, '聊天', 64, ROW_H),
                        button(1511, '邮件', 64, ROW_H)], across=True, gap=4), 2, 606),
            at(button(1525, '交易所', 80, ROW_H), 210, 606),
            at(box(-1, [button(1520, '角色', 64, ROW_H), button(1521, '背包', 64, ROW_H),
                        button(1522, '好友', 64, ROW_H), button(1523, '随从', 64, ROW_H),
                        button(1524, '护卫', 64, ROW_H)], across=True, gap=4), 2, 574)],
       [text(1507, '', 150, 24, TEXT_C, HILITE, LV, None, F_SEL)])
# 200 (BuildingPanel, the battle's status bar) and 18 (BattleView: the battle end panel, whose
# status bar BuildingPanel.updateCells fills).
screen(200, [at(status_bar(), 2, 2)])
dialog(18, [status_bar()])
# 130 (WarScene.loadResources, UiScreen.saveColumnWidths): the twelve building cells of 13001 keyed
# 1-12 (building types 0-11, attackers 0-5 on the left, defenders 6-11 mirrored on the right), the
# places 13005-13007 of the turn, attack and defence texts, the status bar and message area 20016; the
# buttons (read by Action) 13008 菜单 (UiScreen.showWarMenu) and 13009 离开 (WarScene.confirmLeave).
SPOTS = [(8, 280, 64, 80), (84, 196, 48, 64), (84, 380, 48, 64), (136, 140, 40, 56), (136, 444, 40, 56),
         (136, 292, 40, 56)]
CELLS = [at(Node(ICON, i + 1, w=w, h=h, frame=F_CELL, focus=F_CELL_SEL), x, y) for i, (x, y, w, h) in enumerate(SPOTS)]
CELLS += [at(Node(ICON, i + 7, w=w, h=h, frame=F_CELL, focus=F_CELL_SEL), 360 - x - w, y)
          for i, (x, y, w, h) in enumerate(SPOTS)]
screen(130, [Node(GRID, 13001, CELLS, w=360, h=640, geom=(0, 1, 0, 0, KEYS, 0)),
             at(status_bar(), 2, 2),
             at(value(13005, '', 120), 8, 70), at(value(13006, '', 80), 8, 110),
             at(value(13007, '', 80, align=RV), 272, 110), at(hidden_box(20016, 300, 96), 2, 540),
             at(box(-1, [button(13008, '菜单', 72, ROW_H), button(13009, '离开', 72, ROW_H)], across=True, gap=4), 2, 606)])
# 53 (Parser.openWorldMap / openBattleMap, savePanelPositions): the marker box 5302 (40x40, placed at
# 40,40: savePanelPositions stores its place and Parser reads it as the box size), the status bar, the
# message area 20016, the button 5303 返回 (read by Action: a battle map back to the siege's world map,
# the world map back to the map). Only the button takes taps (Parser.handleTouch): the rest go to the map.
screen(53, [at(hidden_box(5302, 40, 40), 40, 40), at(untappable(status_bar()), 2, 2), at(hidden_box(20016, 300, 96), 2, 540),
            at(button(5303, '返回', 80), 272, 600)])
# 55 (TaskBoard.load, recordTracePositions, TaskBoard.handleAction): the timer place 5502, the cell box
# 5504 with the cell 5505, the leave button 5503 (a container, as TaskBoard hit-tests containers), the
# status bar, the message area 20016.
screen(55, [at(value(5502, '', 100), 250, 70), at(box(5504, [icon(5505, 32, True)], hidden=True), 0, 0),
            at(box(5503, [button(-1, '退出', 80, ROW_H + 4)]), 272, 600),
            at(status_bar(), 2, 2), at(hidden_box(20016, 300, 96), 2, 500)])
# 75 (MapPanel: the world map): the leave button 99 (a container, as MapPanel hit-tests containers)
# and the message area 20016.
screen(75, [at(box(99, [button(-1, '返回', 80, ROW_H + 4)]), 272, 600), at(hidden_box(20016, 300, 96), 2, 500)])


# ---- quests (UiScreen.createTradeDialog 31, refreshPage, fillQuestList, refreshActivityRewards,
# fillRewardList; layout 33 is copied in for the reward tab)

# 31: tabs 3106-3108 in 3105; page 3109 holds the quest list 3101 of copies of row 3102 (name 3103)
# or row 3110 (name 3111, giver 3112).
panel(31, [tabs(3105, [(3106, '我的任务'), (3107, '可接任务'), (3108, '活动奖励')]),
           box(3109, [grid(3101, w=W, h=440)])],
      [row(3102, [value(3103, '', W - 12)], W - 4),
       box(3110, [value(3111, '', W - 12), value(3112, '', W - 12, DIM)], W - 4, 0, 2, frame=F_ROW, focus=F_SEL, inset=2)])
# 33: page 3301: status 3302, list 3305 of copies of row 3306 (title 3307, progress 3308, 参加 3309)
# or row 3310 (rich text 3311, claim 3312), buttons 3303 (kind 3: to the rewards), 3304 (claim), 3313 (to
# the activities), 3314 (kind 4: to all rewards).
panel(33, [box(3301, [value(3302, '', W, DIM), grid(3305, w=W, h=380),
                      box(-1, [button(3303, '奖励', 80), button(3304, '领取奖励', 80), button(3313, '活动', 80),
                               button(3314, '全部奖励', 80)], across=True)])],
      [row(3306, [value(3307, '', 170), value(3308, '', 80, DIM, CV), button(3309, '参加', 72, ROW_H)], W - 4),
       box(3310, [view(3311, W - 12), box(-1, [button(3312, '领取', 72, ROW_H)])], W - 4, 0, 2,
           frame=F_ROW, focus=F_SEL, inset=2)])


# ---- skills (StatPanel.refreshStats: panel 36, and page 2330 of layout 23 for the unit and pet panels)

def skill_row(key):
    """Rows 2302 (learned) and 2303 (to learn): type marks 25055/25056, name 2304, level 2311, valid
    mark 2324, details 2305, name with level 2307, cost box 2314 (2308, icon 2309, 2310), give up 2306,
    price 2318."""
    return box(key, [box(-1, [text(25055, '武', 22, 22, GOLD, align=CV), text(25056, '技', 22, 22, 0x80C0FF, align=CV),
                              value(2304, '', 130), value(2311, '', 70, DIM, RV), button(2324, '有效', 56, 22)],
                         across=True, gap=2),
                     box(-1, [value(2307, '', 110, DIM),
                              box(2314, [value(2308, '', 36, align=RV), icon(2309, 20), value(2310, '', 44)], across=True, gap=2),
                              button(2305, '详细', 44, 22), button(2306, '放弃', 44, 22), value(2318, '', 40, GOLD, RV)],
                         across=True, gap=2)],
               W - 4, 0, 2, frame=F_ROW, focus=F_SEL, inset=2)


def skills_page():
    return box(2330, [box(2315, [button(2320, '已学武功', 120), button(2321, '可学武功', 120)], across=True),
                      value(2316, '', W, TITLE, CV), value(2322, '点击武功查看学习条件', W, DIM, CV),
                      grid(2301, w=W, h=300),
                      box(-1, [button(2317, '购买', 80), button(2319, '价格', 80)], across=True),
                      box(-1, [value(2312, '', 110), value(2313, '', 110), value(2323, '', 110)], across=True),
                      money()])


SKILL_ROWS = [skill_row(2302), skill_row(2303)]
panel(36, [skills_page()], SKILL_ROWS)
panel(23, [skills_page()], SKILL_ROWS)


# ---- the unit, follower and guard panels (StatPanel.applyAction and its refreshers; pages of
# layouts 22-25, 62 and 64 are copied in on first visit)

def who_block():
    """StatPanel.refreshDetails: figure 2114, name 2111, level 2113, description 2112, life 2122 and
    gauge 2121, the hall of the unit's job 2116 (门派: Unit.getRaceCode, empty without a job), tag 2117,
    owner 2118, rank icon 2166, energy 2120 and gauge 2119."""
    return [box(-1, [figure(2114, 90, 112),
                     box(-1, [box(-1, [value(2111, '', 180, TITLE), icon(2166, 26)], across=True),
                              pair('等级', 2113, 110), value(2112, '', 240, DIM),
                              box(-1, [pair('门派', 2116, 120), pair('称号', 2117, 120)], across=True),
                              pair('主人', 2118, 240)], gap=1)], across=True),
            box(-1, [pair('气血', 2122, 140), gauge(2121, 190, 12, 0xE03030)], across=True),
            box(-1, [text(2137, '生命', 56, ROW_H - 4, DIM), value(2120, '', 82), gauge(2119, 190, 12)], across=True, gap=2)]


def stat_row(key, label):
    return box(key, [cap(label, 60), value(2136, '', 100)], 200, ROW_H, 2, True, F_ROW, F_SEL, (2, 0, 2, 0), entry=True)


# 21 (UiScreen.openUnitPanel): tabs 2102-2106 in 2101; page 2190 (tab 2102): the block above, speed
# 2124, armour 2125, damage 2126 with their captions 2127-2129, free points 2123, the point rows
# 2131-2133 (value 2136) in 2130, add 2134, take 2135, confirm 2160, reset 2161, the share 2162 with
# 2163 (+10), 2164 (-10) and 2165 (apply).
panel(21, [tabs(2101, [(2102, '属性'), (2103, '装备'), (2104, '武功'), (2105, '信息'), (2106, '相册')]),
           box(2190, who_block() + [
               box(-1, [text(2127, '速度', 40, ROW_H - 4, DIM), value(2124, '', 60), text(2128, '护甲', 40, ROW_H - 4, DIM),
                        value(2125, '', 60), text(2129, '伤害', 40, ROW_H - 4, DIM), value(2126, '', 90)], across=True, gap=2),
               box(-1, [grid(2130, [stat_row(2131, '力量'), stat_row(2132, '体质'), stat_row(2133, '敏捷')], w=206),
                        box(-1, [box(-1, [cap('剩余', 40), value(2123, '', 60, GOLD)], across=True),
                                 box(-1, [button(2134, '+', 60), button(2135, '-', 60)], across=True),
                                 box(-1, [button(2160, '确定', 60), button(2161, '重置', 60)], across=True)])],
                   across=True),
               box(-1, [value(2162, '0%', 60, GOLD, CV), button(2163, '+10%', 60), button(2164, '-10%', 60),
                        button(2165, '应用', 60)], across=True)])])


def equip_block():
    """UiRefresher.refreshSlots: figure 2640, the sixteen slots 2600-2615 in grid 2641, rank icon 2651."""
    return box(-1, [figure(2640, 84, 128),
                    box(-1, [grid(2641, [icon(2600 + i, 38) for i in range(16)], 6, 252), icon(2651, 30)])],
               across=True)


STAT_ROW = box(2204, [value(2202, '', 110, DIM), value(2203, '', 150)], W - 8, ROW_H, 2, True, F_ROW, F_SEL,
               (2, 0, 2, 0), entry=True)
# 22 (tab 2103, StatPanel.refreshSummary): page 2205: the slots above, energy 2206 (its gauge 2119 is
# the one of page 2190: one node per key on the screen), the list 2201 of copies of row 2204 (name 2202, value 2203).
panel(22, [box(2205, [equip_block(), pair('生命', 2206, 200),
                      grid(2201, w=W, h=240)])], [STAT_ROW])
# 24 (tab 2105): page 2490: the captions 2401-2423 (odd) and values 2402-2424 (even), the record
# caption 2426 and list 2425 of rows (name 2430, record 2427, play 2428, insert 2429).
INFO = ['元宝', '声望', '铜钱', '积分', '决斗胜利', '胜率', '元宝擂主', '击败挑战', '声望擂主', '击败挑战', '伴侣', '称号']
panel(24, [box(2490, [grid(-1, [box(-1, [text(2401 + 2 * i, t, 74, ROW_H - 4, DIM, HILITE, LV, None, F_SEL),
                                         value(2402 + 2 * i, '', 92)], 168, ROW_H - 2, 2, True)
                                for i, t in enumerate(INFO)], 2, W, frame=None),
                      text(2426, '战斗记录', W, ROW_H, TITLE, HILITE, LV, None, F_SEL),
                      grid(2425, [row(-1, [value(2430, '', 60, GOLD), value(2427, '', 130), button(2428, '播放', 60, ROW_H - 4),
                                           button(2429, '插入', 60, ROW_H - 4)], W - 4) for i in range(3)], w=W)])])
# 25 (tab 2106, StatPanel.updateSlots): page 2501: photo slots of 2509 (text 2504, delete 2505,
# view 2506, empty mark 2508), my album 2502, album ranking 2503, camera 2507.
panel(25, [box(2501, [grid(2509, [row(-1, [value(2504, '', 150), button(2505, '删除', 56, ROW_H - 4),
                                           button(2506, '查看', 56, ROW_H - 4), value(2508, '空', 40, DIM, CV)], W - 4)
                                  for i in range(4)], w=W),
                      box(-1, [button(2502, '我的相册', 100), button(2503, '相册排行', 100), button(2507, '拍照', 100)],
                          across=True)])])


def decor_page(recruit):
    """Page 6130 (StatPanel.refreshDetails for a guard or a recruit): active mark 20114, name 6102,
    condition 6104, fight type 6101, status 6105, the owner's figure 6103 (in a grid, as the
    refresher selects it there), the recruit text 8901, the common block, buttons 25202, 25203,
    25207 and 25205 (StatPanel.updateButtons)."""
    kids = [box(-1, [icon(20114, 24), view(6102, 200, ROW_H), gauge(6104, 100)], across=True),
            box(-1, [pair('类型', 6101, 150), pair('状态', 6105, 180)], across=True),
            grid(-1, [figure(6103, 64, 80)], w=72)]
    if recruit:
        kids.append(value(8901, '', W, DIM))
    kids += who_block()
    kids.append(box(-1, [button(25202, '出战', 76), button(25203, '休息', 76), button(25207, '雇佣', 76),
                         button(25205, '解雇', 76)], across=True))
    return box(6130, kids)


# 61 (UiScreen.openGuardPanel): tabs 6106 and 6107 in 2101, page 6130 (layout 62 for tab 6107).
panel(61, [tabs(2101, [(6106, '详细'), (6107, '武功')]), decor_page(False)])
# 89 (UiScreen.openChildScreen): tabs 8902 and 8903 in 2101, page 6130 with the recruit text 8901.
panel(89, [tabs(2101, [(8902, '详细'), (8903, '武功')]), decor_page(True)])
# 62 (tabs 6107/8903, StatPanel.updateCard): page 6230: energy 2120 and gauge 2119, the list 2201 of
# copies of row 2204, the skills 2301 of copies of row 6204 (name 6205, marks 25055/25056), details 6206.
panel(62, [box(6230, [box(-1, [value(2120, '', 120), gauge(2119, 200)], across=True),
                      box(-1, [grid(2201, w=168, h=300), grid(2301, w=168, h=300)], across=True),
                      button(6206, '详细', 96)])],
      [box(2204, [value(2202, '', 70, DIM), value(2203, '', 86)], 160, ROW_H, 2, True, F_ROW, F_SEL, (2, 0, 2, 0), entry=True),
       box(6204, [text(25055, '武', 22, 22, GOLD, align=CV), text(25056, '技', 22, 22, 0x80C0FF, align=CV), value(6205, '', 110)],
           160, ROW_H, 2, True, F_ROW, F_SEL, (2, 0, 2, 0), entry=True)])
# 63 (UiScreen.openSquadDialog): tabs 6301-6304 in 2101; page 6330 (tab 6301): the common block, life
# 6321, quality 6306, energy 6307, state 6308, strength 6309 and growth 6310, agility 6311 and loyalty
# 6312, intelligence 6313 and aptitude 6314, time 6315, days 6316, attack 6331 and 购买 6332 (a
# follower on sale, kind 6: StatPanel.updateButtons shows it), the pet buttons
# 25201, 25202, 25203, 25206 and 25209; layouts 64 (tab 6302) and 23 (tab 6303) are copied in.
panel(63, [tabs(2101, [(6301, '属性'), (6302, '资质'), (6303, '武功'), (6304, '其他')]),
           box(6330, who_block() + [
               box(-1, [pair('生命', 6321, 160, anim=True), box(-1, [cap('品质', 40), gauge(6306, 120)], across=True)], across=True),
               box(-1, [pair('精力', 6307, 160, anim=True), value(6308, '', 120, GOLD)], across=True),
               box(-1, [pair('力量', 6309, 160), gauge(6310, 120)], across=True),
               box(-1, [pair('敏捷', 6311, 160), gauge(6312, 120)], across=True),
               box(-1, [pair('智力', 6313, 160), gauge(6314, 120)], across=True),
               box(-1, [pair('时间', 6315, 160), pair('天数', 6316, 160)], across=True),
               box(-1, [pair('攻击', 6331, 200), button(6332, '购买', 96, hidden=True)], across=True),
               box(-1, [button(25201, '资料', 62), button(25202, '出战', 62), button(25203, '休息', 62),
                        button(25206, '放生', 62), button(25209, '逐出师门', 80)], across=True, gap=2)])])
# 64 (tab 6302): page 6402: energy 2120 and gauge 2119, the list 2201 of copies of row 2204, the
# description 6401.
panel(64, [box(6402, [box(-1, [value(2120, '', 120), gauge(2119, 200)], across=True), grid(2201, w=W, h=240),
                      view(6401, W, 90)])], [STAT_ROW])


# ---- bags, shops, mail

def bag_block():
    """UiRefresher.refreshPanels: page tabs 2642, the eighteen bag cells of 2643, the VIP buttons
    25014 and 25015 (shown on the locked pages)."""
    return box(-1, [tabs(2642, [(-1, '背包一'), (-1, '背包二'), (-1, '背包三'), (-1, '背包四')]),
                    grid(2643, [icon(-1, 40) for i in range(18)], 6, W),
                    box(-1, [button(25014, '激活VIP', 100), button(25015, 'VIP特权', 100)], across=True)])


# 26 (openBackpack, refreshPanel): tab 2635 in 2634, the equipment block, the bag, the moneys.
panel(26, [tabs(2634, [(2635, '背包')]), equip_block(), bag_block(), money()])
# 27 (openItemMenu, buildItemMenu, refreshItemDetail): header 2710 with the item figure 2712, text
# 2701, option rows of 2702 (text and action id from the builder), footer 2713.
panel(27, [box(2710, [figure(2712, 60, 64)]), view(2701, W, 200), grid(2702, [item(-1, '', 166, ROW_H + 2, CV)
                                                                          for i in range(6)], 2, W),
           box(2713, (), W, 0)])
# 32 (createDialogWithOwner, fillDialog): title 3201, icon 3202 or figure 3212, body 3211 holding the
# message 3203, the confirm text box 3204 (3205) and the item box 3206 (list 3207); the buttons of
# 3209 are copies of 3210.
dialog(32, [title(3201, '', DW),
            box(-1, [icon(3202, 48), figure(3212, 56, 72), box(3211, [view(3203, DW - 112, limit=200),
                                                                  box(3204, [view(3205, DW - 112)]),
                                                                  box(3206, [grid(3207, [item(-1, '', DW - 120) for i in range(4)], w=DW - 112)])])],
                across=True),
            grid(3209, w=DW, maxh=240)], [item(3210, '', DW - 4, align=CV)])
# 48 (newChild, showInfoText): the bag and the item text 4802.
panel(48, [bag_block(), view(4802, W, 120), money()])
# 69 (openWarehouse, refreshItemSlots): title 6903, storage cells 6901, the bag, the moneys.
panel(69, [title(6903), grid(6901, [icon(-1, 40) for i in range(18)], 6, W), bag_block(), money()])
# 86 (openMerchant, updateDetail): twelve goods cells of 8601 (icon 8603, name 8604), stock 8605,
# price 8606, level 8607, quantity 8608; the chosen order is withdrawn (8609) or cancelled (8610).
panel(86, [grid(8601, [box(-1, [icon(8603, 40), value(8604, '', 104, align=CV)], 108, 0, 2, frame=F_ROW, focus=F_SEL,
                           inset=2) for i in range(12)], 3, W),
           box(-1, [pair('库存', 8605, 168), pair('价格', 8606, 168)], across=True),
           box(-1, [pair('等级', 8607, 168), pair('数量', 8608, 168)], across=True),
           box(-1, [button(8609, '提取', 120), button(8610, '取消订单', 120)], across=True)])
# 49 (openItemList(short), fillItemList): text 4901, list 4902 of copies of entry 4903 (4904).
panel(49, [view(4901, W), grid(4902, w=W, maxh=420)], [box(4903, [view(4904, W - 12)], W - 4, 0, 2, True, F_ROW, F_SEL, 2,
                                                      entry=True)])


def goods_row(k):
    """A goods row: icon k, name k+1, first price icon k+2 and text k+3, second price icon k+4 and
    text k+5 (keys 8217-8222, 8408-8413, 8805-8810)."""
    return row(-1, [icon(k, 36), value(k + 1, '', 130), icon(k + 2, 18), value(k + 3, '', 50, GOLD),
                    icon(k + 4, 18), value(k + 5, '', 50, SILVER)], W - 4, 42)


def page_bar():
    """8224 holds the moneys 20001-20003 and 8225 the page label 97 (refreshControls re-keys them)."""
    return [box(8224, [money()]), box(8225, [page_label()])]


# 82 (openInventoryScreen, refreshControls): tabs 8202-8206 in 8201; the search page 8223 (sort 8209,
# search 8207, filter 8211, level 8213, results 8215 of goods rows 8217-8222). Layouts 87, 83, 84 and
# 85 give the pages of the other tabs.
panel(82, [tabs(8201, [(8202, '商会'), (8203, '搜索'), (8204, '挂售'), (8205, '供应'), (8206, '收购')]),
           box(8223, [box(-1, [button(8209, '', 80), button(8207, '', 170), button(8211, '', 80)], across=True),
                      button(8213, '', 120), grid(8215, [goods_row(8217) for i in range(6)], w=W)] + page_bar())])
# 87 (tab 8202): page 8701: rank 8705, members 8707 (name 8704, label 8703).
panel(87, [box(8701, [value(8705, '', W, TITLE, CV),
                      grid(8707, [row(-1, [value(8704, '', 200), value(8703, '', 120, DIM)], W - 4) for i in range(8)], w=W)]
               + page_bar())])
# 83 (tab 8204, fillShopPanel): page 8301: the shop's name 8304 (tapped: form 53 renames it), the sale
# cells 8302, the bag.
panel(83, [box(8301, [button(8304, '', W), grid(8302, [icon(-1, 40) for i in range(6)], 6, W), bag_block(), box(8224, [money()])])])
# 84 (tab 8205, fillNpcInfoPanel): page 8401: category 8403, source 8405, supply rows 8406 (8408-8413).
panel(84, [box(8401, [value(8403, '', W, TITLE, CV), button(8405, '', W),
                      grid(8406, [goods_row(8408) for i in range(6)], w=W)] + page_bar())])
# 85 (tab 8206, fillMallPanel): page 8501: category 8503, goods 8505 (icon 8507, name 8508, mark 25020), the
# player's orders (8509, openMerchant).
panel(85, [box(8501, [value(8503, '', W, TITLE, CV),
                      grid(8505, [row(-1, [icon(8507, 36), value(8508, '', 200), text(25020, '收购', 60, ROW_H, GOLD, HILITE,
                                                                                       CV, F_BTN, F_BTN_SEL)], W - 4, 42)
                                  for i in range(6)], w=W), button(8509, '我的订单', 120)] + page_bar())])


def preview():
    """UiScreen.updateRowWidgets: figure 3522, power 3501, icon 3502, name 3504, slot icon 3517."""
    return box(-1, [figure(3522, 60, 72), icon(3502, 40),
                    box(-1, [value(3504, '', 200, TITLE), box(-1, [icon(3517, 20), value(3501, '', 160, GOLD, anim=True)],
                                                              across=True)])], across=True)


# 88 (createDetail, refreshDetail): title 8801, owner mark 8802, goods rows 8803 (8805-8810), the
# preview of the chosen goods, the moneys and the page label; the seller before (8811) and after (8812)
# this one in the 商会's list (Goods.queryShopPage).
panel(88, [title(8801), value(8802, '他人物品', W, DIM, CV), grid(8803, [goods_row(8805) for i in range(6)], w=W),
           preview(), money(), page_label(), box(-1, [button(8811, '上一家', 120), button(8812, '下一家', 120)], across=True)])
# 35 (openGuardDetail, refreshSuppliers, updateRowWidgets): tabs 3509, 3510 of 3508 (texts from the builder),
# entries of 3507 (name 3512, icon 3513, slot icon 3518, power 3511), the preview, the action list 3519
# that takes the buttons 3503, 3505 and 3506, the moneys and the page label.
panel(35, [tabs(3508, [(3509, ''), (3510, '')]),
           grid(3507, [row(-1, [icon(3513, 36), value(3512, '', 170), icon(3518, 20), value(3511, '', 80, GOLD, anim=True)],
                           W - 4, 42, entry=True) for i in range(6)], w=W),
           preview(), grid(3519, w=W, h=ROW_H + 8, across=True, frame=None), money(), page_label()],
      [button(3503, '', 100, anim=True), button(3505, '', 100, anim=True), button(3506, '', 100, anim=True)])

# 44 (openMailSystem, populateMailSystem): title 4406, list 4401 of copies of header 4402 and entry
# 4403 (name 4404, action 4405).
panel(44, [title(4406), grid(4401, w=W, h=460)],
      [text(4402, '', W - 4, ROW_H, TITLE), box(4403, [value(4404, '', 200), value(4405, '', 120, HILITE, RV)], W - 4, ROW_H + 4,
                                                2, True, F_ROW, F_SEL, 2, entry=True)])
# 45 (openMailEditor(int,..), updateMailEntries): title 4501, heading 4508, write button 4515, mail rows
# of 4502 (subject 4506, state 4507) and the extra row 4510 the builder adds, the page label.
MAIL_ROW = [value(4506, '', 220), value(4507, '', 100, DIM, RV)]
panel(45, [title(4501), box(-1, [value(4508, '', 220, DIM), button(4515, '写信', 96)], across=True),
           grid(4502, [box(-1, list(MAIL_ROW), W - 4, ROW_H + 4, 2, True, F_ROW, F_SEL, 2, entry=True) for i in range(5)], w=W),
           page_label()],
      [box(4510, MAIL_ROW, W - 4, ROW_H + 4, 2, True, F_ROW, F_SEL, 2, entry=True)])
# 46 (openMailFolder, updateItemView): the rows of 4601: recipient 4605, gifts 4607 and 4608, fees 4602
# and 4603, text 4609, the three attachments a mail carries (Mail): 4611, 4616, 4617 (icon 4612, name
# 4613, remove 4614); send 25406 (Mail.dispatchAction).
panel(46, [grid(4601, [row(-1, [cap('收件人', 70), value(4605, '', 250)]),
                       row(-1, [cap('赠送', 70), value(4607, '', 120, GOLD), value(4608, '', 120, COPPER)]),
                       row(-1, [cap('邮费', 70), value(4602, '', 120, GOLD), value(4603, '', 120, COPPER)]),
                       view(4609, W - 4, 84, frame=F_ROW)]
                + [row(k, [icon(4612, 36), value(4613, '', 200), button(4614, '移除', 60, ROW_H)], W - 4, 42)
                   for k in (4611, 4616, 4617)], w=W),
           button(25406, '发送', 120)])


def range_row(key):
    """fillRangeLabels: amounts 20119 and 20120 with their level icons 20122 and 20123."""
    return box(key, [value(20119, '', 90, GOLD, RV), icon(20122, 20), value(20120, '', 90, GOLD, RV), icon(20123, 20)],
               across=True)


# 47 (fillMailForm): subject 4703, kind 4709, party 4710, attachment rows of 4701 (icon 4706, name
# 4707, mark 4708), money 4712 and cost 4713, text 4704, options of 4711 (drawn in the font 247).
panel(47, [value(4703, '', W, TITLE), box(-1, [value(4709, '', 120, DIM), value(4710, '', 200)], across=True),
           view(4704, W, 150),
           grid(4701, [row(-1, [icon(4706, 36), value(4707, '', 200), value(4708, '附件', 60, GOLD)], W - 4, 42)
                       for i in range(3)], w=W),
           box(-1, [cap('金钱', 50), range_row(4712)], across=True), box(-1, [cap('费用', 50), range_row(4713)], across=True),
           grid(4711, [item(-1, '', 110, ROW_H + 2, CV) for i in range(3)], w=W, across=True, frame=None)])


# ---- members, followers, guards (UiScreen.fillMemberPanel and the lists that use it)

def member_row(key=-1, mode=0):
    """A row that fillMemberPanel fills in the given mode: figure 20100, name 20101, level and
    class 20104, status 20105; mode 1 adds the team marks 20106; modes 4-8 add the camp 20115, the
    action 20116, the condition 20117, the levels 20118 (20119, 20122, 20120, 20123) and the active
    mark 20114; mode 5 (followers) adds the mark 20114 and the buttons 25201 and 25210; rows with actions hold the three buttons of 20108 (captions and ids from the filler)."""
    line1 = [value(20101, '', 112, TITLE), value(20104, '', 96), value(20105, '', 56, DIM)]
    lines = [box(-1, line1, across=True, gap=2)]
    if mode == 1:
        lines.append(grid(20106, [icon(-1, 16) for i in range(5)], w=100, h=22, across=True, frame=None))
    if mode == 5:
        lines.append(box(-1, [icon(20114, 16), button(25201, '资料', 56, 22), button(25210, '技能', 56, 22)], across=True))
    if mode in (4, 6, 7, 8):
        lines.append(box(-1, [value(20115, '', 52, DIM), value(20116, '', 68), gauge(20117, 44, 8),
                              box(20118, [value(20119, '', 24, align=RV), icon(20122, 16), value(20120, '', 24, align=RV),
                                          icon(20123, 16)], across=True, gap=1),
                              icon(20114, 16)], across=True, gap=2))
    if mode != -1:
        lines.append(box(20108, [button(-1, '', 64, 24) for i in range(3)], across=True))
    return box(key, [figure(20100, 40, 52, None), box(-1, lines, gap=2)], W - 4, 0, 4, True, F_ROW, F_SEL, 2)


def member_list(key, mode, n=5, h=0):
    return grid(key, [member_row(-1, mode) for i in range(n)], w=W, h=h)


# 34 (openDismissPanel, refreshDismissRows): tabs 3404 (recruits, mode 7) and 3405 (own, mode 8) in
# 3403, rows of 3401, the page label.
panel(34, [tabs(3403, [(3404, '招募'), (3405, '已有')]), member_list(3401, 7, 5), page_label()])
# 37 with 38 (openSquadPanel, refreshRankTabs): tabs 3702-3704 in 3701 (modes 0, 1, 2), title 3705
# (font 237), leave 25110 and disband 25109, rows of 3706; layout 38 gives the rows of 3801.
panel(37, [tabs(3701, [(3702, '周围'), (3703, '组队'), (3704, '我的队伍')]), value(3705, '', W, TITLE, CV),
           box(-1, [button(25110, '离开队伍', 110), button(25109, '解散', 110)], across=True),
           member_list(3706, 0, 5), page_label()])
panel(38, [member_list(3801, 1, 5)])
# 39 (openItemList(Vector)): list 3901 of copies of row 3902 (mode 3).
panel(39, [grid(3901, w=W, h=460)], [member_row(3902, 3)])
# 40 (createSquadFromData, populatePlayerInfo): name 4001, level 4002, class 4003, alias 4006, status
# 4007, power 4008, state 4009, the equipment block, the option buttons of 4010 keyed with the ids
# FriendInfo.buildMenu returns.
MENU = [(25111, '私聊'), (25105, '查看资料'), (25117, '查看摆摊'), (25103, '决斗'), (25104, '观战'), (25120, '参战'),
        (25101, '邀请组队'), (25102, '申请入队'), (25116, '发送邮件'), (25114, '邀请入国'), (25112, '加为好友'),
        (25113, '屏蔽'), (21034, '协助战斗'), (21031, '查看战斗'), (21029, '查看物品'), (21030, '查看任务'),
        (21053, '查看国家'), (25118, '查看照片'), (7210, '同频道聊天'), (7209, '频道设置')]
panel(40, [value(4001, '', W, TITLE),
           box(-1, [pair('等级', 4002, 110), pair('职业', 4003, 110), pair('战力', 4008, 110)], across=True),
           box(-1, [pair('别名', 4006, 168), pair('状态', 4007, 168)], across=True), pair('状态', 4009, 200),
           equip_block(), grid(4010, [button(k, t, 82, ROW_H) for k, t in MENU], 4, W)])
# 60 (openGuardList, checkAssignment): title 6004, tabs 6006 (followers) and 6007 (guards) in 6005,
# the rows of 6001 (swapped for copies of 6002 or 6003), the page label.
panel(60, [title(6004), tabs(6005, [(6006, '徒弟'), (6007, '侍卫')]), member_list(6001, 4, 4), page_label()],
      [member_row(6002, 5), member_row(6003, 4)])
# 74 (createSquad, updateMemberList): tabs of 7406 (texts in the font 274) with 93/94 to page them,
# the add toggle 7405, entries of 7401 (name 7402, chat 7403, info 7404, remove 7409), the page label.
panel(74, [box(-1, [button(93, '<', 36, ROW_H), tabs(7406, [(-1, ''), (-1, ''), (-1, '')], W - 84),
                    button(94, '>', 36, ROW_H)], across=True, gap=2),
           button(7405, '添加', 96),
           grid(7401, [row(-1, [value(7402, '', 150), button(7403, '私聊', 56, ROW_H), button(7404, '详细', 56, ROW_H),
                                button(7409, '删除', 56, ROW_H)], W - 4, entry=True) for i in range(6)], w=W),
           page_label()])
# 133 (showCreateTeam): member rows of 13301.
panel(133, [member_list(13301, -1, 5)])


# ---- treasure, summaries, rankings, titles, album, chat, blessing, login rewards

# 50 (open, refreshPage): four chests of 5001 (chest 5008, prize 5003, empty 5004, peek 5005), the
# level 5006 and the skill level 5007 (font 150), the hint 4714.
panel(50, [grid(5001, [box(-1, [icon(5008, 64), icon(5003, 40), value(5004, '空', 70, DIM, CV), button(5005, '偷看', 70, ROW_H)],
                           78, 0, 2, frame=F_ROW, focus=F_SEL, inset=2) for i in range(4)], 4, W),
           box(-1, [pair('等级', 5006, 160), pair('技能', 5007, 160)], across=True), value(4714, '', W, DIM)])
# 51 (openSummary, refreshSummary): groups 5102 and 5103 in 5101 (the tasks paying 铜钱 or 声望, as
# the summary request's group 0 or 1), list 5104 of copies of row 5105 (levels 5106, figure 5107, npc
# 5108, times 5109, amount 5110, quota 5111).
panel(51, [tabs(5101, [(5102, '铜钱'), (5103, '声望')]), grid(5104, w=W, h=440)],
      [row(5105, [figure(5107, 40, 52, None),
                  box(-1, [box(-1, [value(5108, '', 120, TITLE), value(5106, '', 100)], across=True),
                           box(-1, [value(5109, '', 80), value(5110, '', 100), value(5111, '', 100, DIM)], across=True)])],
           W - 4, 60)])
# 52 (openRanking, refreshRanking): groups 5202-5204 in 5201, own rank 5205, score heading 5212,
# rows of 5206 (copies of entry 5207: rank 5211, name 5208, score 5209, points 5210), the page label.
RANK_ROW = box(5207, [value(5211, '', 50, GOLD, CV), value(5208, '', 150), value(5209, '', 60, align=CV),
                      value(5210, '', 60, align=CV)], W - 4, ROW_H + 2, 2, True, F_ROW, F_SEL, 2, entry=True)
panel(52, [tabs(5201, [(5202, '连胜榜'), (5203, '挑战榜'), (5204, '积分榜')]), value(5205, '', W, TITLE),
           box(-1, [cap('名次', 50), cap('名字', 150), value(5212, '', 60, DIM, CV), cap('积分', 60)], across=True),
           grid(5206, [unkeyed(RANK_ROW)] * 8, w=W, h=300), page_label()], [RANK_ROW])
# 54 (openItemInfo): name 5401, text 5402; the npc, master and spirit lines (name 5404/5406/5408,
# gauge 5405/5407/5409, caption 5414/5416/5418, percent 5415/5417/5419); price 5410, money reward
# 5420, item rewards 5411; 5421 攻打 attacks the stronghold (Parser.applyRegionResult, read by Action).
panel(54, [value(5401, '', W, TITLE), view(5402, W, limit=150)]
      + [box(-1, [value(n, '', 110), text(t, '经验', 40, ROW_H - 4, DIM), gauge(g, 120), value(p, '', 60, align=RV)], across=True)
         for n, g, t, p in ((5404, 5405, 5414, 5415), (5406, 5407, 5416, 5417), (5408, 5409, 5418, 5419))]
      + [pair('价格', 5410, 240), value(5420, '', W), view(5411, W, limit=120), button(5421, '攻打', 100)])
# 57 (openTitlePage, updateTitleInfo): rank 5701, experience 5702, status 5703, current title 5704,
# summary 5705, the four categories of 5706 (name 5709, progress 5710, icon 5712 or 5711).
panel(57, [box(-1, [pair('等级', 5701, 110), pair('经验', 5702, 110), pair('状态', 5703, 110)], across=True),
           pair('称号', 5704, W), view(5705, W, 100),
           grid(5706, [row(-1, [value(5709, '', 120), value(5710, '', 130), icon(5712, 28), icon(5711, 28)], W - 4, 36)
                       for i in range(4)], w=W)])
# 58 (openTitleEditor, fillTitleSlots, TitleData.handleTitleEntryAction): categories 5802-5805 in 5801,
# the title rows 5807 of 5806 (name 5808, tip 5809, tier mark 5810, count icon 5811, a child of the row as
# TitleData reads the row from its parent; a tap on the texts is a tap on the row), the page bar.
panel(58, [tabs(5801, [(5802, '个人成长'), (5803, '任务指数'), (5804, '荣耀指数'), (5805, '综合能力')]),
           grid(5806, [box(5807, [box(-1, [still(value(5808, '', 200, TITLE)), still(value(5810, '高级', 50, GOLD))],
                                     across=True),
                                still(value(5809, '', W - 12, DIM)), icon(5811, 24)], W - 4, 0, 2, frame=F_ROW, focus=F_SEL, inset=2)
                       for i in range(5)], w=W),
           page_label()])
# 65 (buildListPanel): the emoji cells of 6501 (each shows its own index).
dialog(65, [grid(6501, [icon(-1, 40) for i in range(24)], 6, DW)])
# 66 (openAlbumForPlayer, refreshAlbumItems, updateStatLabels): title 6603, picture 6601, the counts
# 6604 (up), 6605 (down), 6606 (like), 6608 (comments), comment 6607, the photo cells of 6609.
panel(66, [title(6603), box(-1, [figure(6601, 200, 160),
                                 box(-1, [box(-1, [cap(t, 50), icon(k, 28)], across=True)
                                          for t, k in (('支持', 6604), ('反对', 6605), ('暗恋', 6606), ('评论', 6608))]
                                    + [button(6607, '写评论', 96)])], across=True),
           grid(6609, [text(-1, str(i + 1), 40, 40, TEXT_C, HILITE, CV, F_CELL, F_CELL_SEL) for i in range(8)], 8, W)])
# 67 (openRankScreen, updateItemList): kinds 6702-6704 in 6701, rows of 6706 (name 6707, album 6708),
# the page label.
panel(67, [tabs(6701, [(6702, '最新'), (6703, '热门'), (6704, '推荐')]),
           grid(6706, [row(-1, [value(6707, '', 220), button(6708, '查看相册', 100, ROW_H)], W - 4) for i in range(8)], w=W),
           page_label()])
# 68 (openCommentScreen, refreshCommentItems): title 6801, comment rows of 6804 (6803), the counts,
# the page label.
panel(68, [title(6801), grid(6804, [row(-1, [value(6803, '', W - 12)], W - 4) for i in range(8)], w=W),
           box(-1, [box(-1, [cap(t, 40), icon(k, 28)], across=True)
                    for t, k in (('支持', 6604), ('反对', 6605), ('暗恋', 6606), ('评论', 6608))], across=True),
           page_label()])


def chat_row(key):
    """Rows 7202 and 7203 (UiScreen.refreshInventoryGrid): figure 7205, text 7204, marks 7211 and 7212."""
    return row(key, [figure(7205, 28, 36, None), view(7204, 258), icon(7211, 16), icon(7212, 16)], W - 4, 0)


# 72 (openInventory, refreshInventoryGrid): the channel tabs of 7206 (texts in the font 272) with
# 93/94, the chat list 7201 (with the scroll bar the new-message path resets) of copies of rows
# 7202 and 7203; 7210 (同频道聊天, here 发言) writes on the channel of the tab or of the line chosen.
panel(72, [box(-1, [button(93, '<', 36, ROW_H), grid(7206, [button(-1, '', 40, ROW_H) for i in range(6)], w=W - 84,
                                                     h=ROW_H + 4, across=True, frame=None),
                    button(94, '>', 36, ROW_H)], across=True, gap=2),
           grid(7201, w=W, h=440, bar=True), button(7210, '发言', 120)], [chat_row(7202), chat_row(7203)])
# 76 (openBlessing, showRewardResult, setButtonsEnabled): time 7601, prize 7602 with icon 7616, gold
# 7603 (声望, what option 2 pays) and silver 7604 rewards, the prayer buttons 7608 (option 2: 声望,
# Blessing.performBlessing), 7610, 7609, the lock mark 7615, bonus 7611,
# the five numbers of 7606 (font 151), the figure 7605; the prize list 7612, help 7613 and back 7614
# (Blessing.handleBlessing).
panel(76, [value(7601, '', W, TITLE), box(-1, [icon(7616, 40), value(7602, '', 280)], across=True),
           box(-1, [pair('声望', 7603, 168), pair('铜钱', 7604, 168)], across=True), pair('加成', 7611, W),
           grid(7606, [value(-1, '', 60, GOLD, CV) for i in range(5)], w=W, h=ROW_H + 4, across=True),
           figure(7605, W, 100, None),
           box(-1, [button(7608, '声望祈福', 80), button(7610, '铜钱祈福', 80), button(7609, '免费祈福', 80),
                    value(7615, '已锁定', 70, DIM, CV)], across=True),
           box(-1, [button(7612, '中奖名单', 100), button(7613, '帮助', 100), button(7614, '返回', 100)], across=True)])
# 77 (initPrizeView, fillRows, Blessing.handleRewardInfo): rows 7702 of 7701 (7703, 7704), the page bar,
# close 7705.
panel(77, [grid(7701, [row(7702, [value(7703, '', 160), value(7704, '', 160, DIM)], W - 4) for i in range(6)], w=W), page_label(),
           button(7705, '关闭', 100)])
# 79 (showPrizes, refreshPrizeList): streak 7901 (font 151), text 7913, page 7909 (font 150), the tier
# rows of 7902 (copies of 7903: tier icon 7904, days 7905, header 7908, item icon 7906 and name 7907,
# claim 7912); 7902 starts with as many rows as a page holds; pages 7910 and 7911
# (LoginRewardPanel.handleButton).
PRIZE_ROW = row(7903, [icon(7904, 24), value(7905, '', 30, GOLD, CV), view(7908, 100, 40), icon(7906, 32), value(7907, '', 70),
                       button(7912, '领取', 48, ROW_H)], W - 4, 44)
panel(79, [box(-1, [pair('连续', 7901, 160), value(7909, '', 160, DIM, RV)], across=True), value(7913, '', W),
           grid(7902, [unkeyed(PRIZE_ROW)] * 4, w=W),
           box(-1, [button(7910, '上一页', 100), button(7911, '下一页', 100)], across=True)], [PRIZE_ROW])
# 80 (runRound, Blessing.handleAttributeChange): number 8001 (font 151), text 8002, accept 8005.
dialog(80, [value(8001, '', DW, GOLD, CV), view(8002, DW, limit=240), button(8005, '接受', 120)])


# ---- guard pool (openRankPanel, updatePanel, fillSummary, fillRecords, openDetailWindow; pages of
# layouts 92 and 93 are copied in)

def pool_head():
    """The header each page carries: icon 9001, level 9002, name 9003, count 9004, share 9005."""
    return box(-1, [icon(9001, 36), box(-1, [box(-1, [value(9003, '', 150, TITLE), value(9002, '', 150)], across=True),
                                             box(-1, [value(9004, '', 150), value(9005, '', 150, GOLD)], across=True)], gap=0)],
               across=True)


# 90: tabs 9019-9021 in 9024; page 9023: the header, grade icons 9006 and 9007, power 9008 with gauge
# 9009, cooldown 9010, reputation 9012 with 刷新 9011 (GuardPool.confirmRefresh, read by Action), the
# fifteen guard slots of 9014 (icon 9016, level 9017, name 9029, free mark 9018) in three groups with
# the group icons 9028, 9027, 9026.
panel(90, [tabs(9024, [(9019, '概况'), (9020, '成员'), (9021, '候选')]),
           box(9023, [pool_head(),
                      box(-1, [icon(9006, 28), icon(9007, 28), value(9008, '', 120), gauge(9009, 140)], across=True),
                      box(-1, [pair('冷却', 9010, 136), pair('声望', 9012, 136), button(9011, '刷新', 60, ROW_H)], across=True),
                      box(-1, [box(-1, [icon(k, 24) for k in (9028, 9027, 9026)], gap=46),
                               grid(9014, [box(-1, [icon(9016, 24), value(9017, '', 56, DIM, CV), value(9029, '', 56, align=CV),
                                                    value(9018, '空闲', 56, 0x60E060, CV)], 58, 0, 0, frame=F_ROW, focus=F_SEL)
                                           for i in range(15)], 5, 304)], across=True)])])


def pool_row(key):
    return row(key, [icon(9205, 24), value(9214, '', 30, GOLD), icon(9210, 24), value(9206, '', 90), value(9207, '', 80),
                     value(9208, '', 40), value(9209, '', 40), icon(9211, 16), icon(9212, 16)], W - 4, 34, 2)


# 92: page 9215: the header, the member list 9201 (eight rows, whose count gives the page size, until
# the rows of templates 9202, 9203, 9204 and 9213 replace it), the page bar.
panel(92, [box(9215, [pool_head(), grid(9201, [pool_row(-1)] * 8, w=W, h=400), page_label()])],
      [pool_row(9202), pool_row(9203), pool_row(9204), pool_row(9213)])
# 93: page 9306: the header, the candidate list 9301 of copies of rows 9302 and 9305 (name 9303).
panel(93, [box(9306, [pool_head(), grid(9301, w=W, h=420)])],
      [row(9302, [value(9303, '', 200, GOLD)], W - 4), row(9305, [value(9303, '', 200)], W - 4)])
# 91 (openDetailWindow): the two sides of 9101 (figure 9103, name 9104, level 9105, troops 9106,
# count 9107).
panel(91, [grid(9101, [box(-1, [figure(9103, 80, 100), value(9104, '', 160, TITLE, CV), value(9105, '', 160, align=CV),
                                pair('兵力', 9106, 160), pair('数量', 9107, 160)], 166, 0, 2, frame=F_ROW, focus=F_SEL, inset=2)
                        for i in range(2)], 2, W)])


# ---- country (UiScreen.showCountryList 101 with 102/103, openInviteWindow 104 with 105/106,
# openTradeWindow 108, openGovernorMenu 140, openCountryDetail 141 with 142)

# 101: tabs 10102 and 10103 in 10101; page 10104: name 10105, the player's office 10106, tax 10107, the player's prestige 10108,
# cities 10109, notice 10115, war mark 10116; the country's buttons (read by Action): 10130 详情 (layout
# 104), 10131 税率, 10132 入境费, 10133 申请加入, 10134 离开国家, 10135 国战 (the war declaration), 10136
# 捐献 and 10137 兑换 (layout 108), 10138 势力 (layout 141), 10139 激活 (Country.activateCountry), 10140 入境
# (Country.enterCountry, on another country's page).
panel(101, [tabs(10101, [(10102, '国家'), (10103, '属地')]),
            box(10104, [value(10105, '', W, TITLE), pair('官职', 10106, W), pair('税率', 10107, W), pair('声望', 10108, W),
                        pair('城市', 10109, W), value(10116, '战争中', W, 0xFF6060), view(10115, W, 120, frame=F_BOX),
                        box(-1, [button(10130, '详情', 64, ROW_H), button(10131, '税率', 64, ROW_H),
                                 button(10132, '入境费', 72, ROW_H), button(10133, '申请加入', 80, ROW_H)], across=True, gap=4),
                        box(-1, [button(10134, '离开国家', 80, ROW_H), button(10135, '国战', 64, ROW_H),
                                 button(10136, '捐献', 64, ROW_H), button(10137, '兑换', 64, ROW_H)], across=True, gap=4),
                        box(-1, [button(10138, '势力', 64, ROW_H), button(10139, '激活', 64, ROW_H),
                                 button(10140, '入境', 64, ROW_H)], across=True, gap=4)])])
# 102: page 10201 (a country not founded yet): name 10202, title 10204.
panel(102, [box(10201, [button(10202, '', W), view(10204, W, 120, frame=F_BOX)])])
# 103: page 10301: owner 10302, rows of 10303 (name 10305, level 10306, marks 10307 and 10308).
panel(103, [box(10301, [value(10302, '', W, TITLE),
                        grid(10303, [row(-1, [value(10305, '', 140), value(10306, '', 70), value(10307, '属国', 56, GOLD, CV),
                                              value(10308, '盟友', 56, 0x80C0FF, CV)], W - 4) for i in range(8)], w=W),
                        page_label()])])
# 104: tabs 10402-10404 in 10401; page 10405 (tab 10402): the country's values 10406-10427 and the
# marks 10428 and 10429. Layouts 105 (tab 10403) and 106 (tab 10404) are copied in. Each label names
# the Country value refreshDetailPanel puts beside it: army, morale, applicants, tax rate, cities,
# the player's office, command books, prosperity / population limit, reserve, capacity, then the
# treasury: 元宝 (food, donation type 2), silver, 铜钱 (gold2, donation type 1), 木材, 石料, 铁矿.
INVITE = [('势力', 10406), ('国名', 10407), ('等级', 10408), ('声望', 10409), ('君主', 10410), ('军队', 10411),
          ('士气', 10412), ('申请', 10413), ('税率', 10414), ('城市', 10415), ('官职', 10416),
          ('行动能量', 10417), ('指令书', 10418), ('繁荣度', 10419), ('储备', 10420), ('容量', 10421), ('元宝', 10422),
          ('白银', 10423), ('铜钱', 10424), ('木材', 10425), ('石料', 10426), ('铁矿', 10427)]
panel(104, [tabs(10401, [(10402, '信息'), (10403, '成员'), (10404, '指令')]),
            box(10405, [grid(-1, [pair(t, k, 168, 64) for t, k in INVITE], 2, W, frame=None),
                        box(-1, [value(10428, '本国', 100, GOLD, CV), value(10429, '无国籍', 100, DIM, CV)], across=True)])])


def roster_row(key, spy):
    """Rows of 10511 (refreshRosterPanel): colour mark 10513, name 10514, level 10516, then title
    10515, contribution 10517, books 10518, online 10519, or (applicants view) 同意 10521 and 拒绝 10522."""
    kids = [text(10513, '●', 18, ROW_H - 4, TEXT_C, align=CV), value(10514, '', 104), value(10516, '', 88)]
    if spy:
        return box(key, kids + [button(10521, '同意', 56, ROW_H), button(10522, '拒绝', 56, ROW_H)], W - 4, 0, 2, True,
                   F_ROW, F_SEL, 2, entry=True)
    kids += [value(10515, '', 60), value(10517, '', 50)]
    return box(key, [box(-1, kids, across=True, gap=2),
                     box(-1, [value(10518, '', 150, DIM), value(10519, '', 150, DIM)], across=True, gap=2, inset=(20, 0, 0, 0))],
               W - 4, 0, 0, frame=F_ROW, focus=F_SEL, inset=2, entry=True)


# 105: page 10501: headings 10510 (members) and 10506 (applicants, with 10521 全部同意 and 10522 全部拒绝),
# the rows of 10511 (copies of 10512 or 10520), count 10523, filter 10509, the leader's 申请 10505
# (members or applicants), the page bar.
panel(105, [box(10501, [box(10510, [cap('名字', 124), cap('等级', 88), cap('官职', 60), cap('贡献', 60)], W, ROW_H, 2, True, entry=True),
                        box(10506, [cap('名字', 96), cap('等级', 72), button(10521, '全部同意', 80, ROW_H), button(10522, '全部拒绝', 80, ROW_H)],
                            W, ROW_H + 4, 2, True, entry=True),
                        grid(10511, [roster_row(-1, False) for i in range(6)], w=W, h=300),
                        box(-1, [value(10523, '', 80), button(10509, '筛选', 100), button(10505, '申请', 100)], across=True),
                        page_label()])],
      [roster_row(10512, False), roster_row(10520, True)])
# 106: page 10601: the command list 10612 of copies of entry 10613 (name 10614, time 10615, state
# 10616), energy 10604, strategy 10611, food 10606, capacity 10607, the visibility mark 10603 (its
# icon's focused look: the country is shown in the country list), cooldown 10609.
panel(106, [box(10601, [grid(10612, w=W, h=260),
                        box(-1, [pair('能量', 10604, 168), pair('谋略', 10611, 168)], across=True),
                        box(-1, [pair('粮食', 10606, 168), pair('容量', 10607, 168)], across=True),
                        box(-1, [mark(10603, '可见', 60), pair('冷却', 10609, 200)], across=True)])],
      [box(10613, [value(10614, '', 120), value(10615, '', 140, DIM), value(10616, '', 60, GOLD, CV)], W - 4, ROW_H + 2, 2,
           True, F_ROW, F_SEL, 2, entry=True)])
# 108: tabs 10802-10806 in 10801, action 10807, list 10808 of copies of row 10809 (10810, 10811), the
# treasury's 元宝 10812, 铜钱 10813, 木材 10814, 石料 10815 and 铁矿 10816 (refreshTradeWindow).
panel(108, [tabs(10801, [(10802, '货币'), (10803, '一类'), (10804, '二类'), (10805, '三类'), (10806, '四类')]),
            value(10807, '', W, TITLE, CV), grid(10808, w=W, h=300),
            grid(-1, [pair(t, k, 108, 44) for t, k in (('元宝', 10812), ('铜钱', 10813), ('木材', 10814), ('石料', 10815),
                                                       ('铁矿', 10816))], 3, W, frame=None)],
      [row(10809, [value(10810, '', 160), value(10811, '', 160, GOLD)], W - 4)])
# 140: tabs 14002-14004 in 14001, the panes 14005 and 14006, rows of 14007 (name 14009, note 14010).
panel(140, [tabs(14001, [(14002, '官员'), (14003, '任命'), (14004, '属国')]),
            box(14005, [cap('官员列表', W)]), box(14006, [cap('属国列表', W)]),
            grid(14007, [row(-1, [value(14009, '', 220), value(14010, '', 100, DIM)], W - 4) for i in range(8)], w=W)])
# 141: tabs 14102-14105 in 14101, the list heading 14106; layout 142 gives the panes.
panel(141, [tabs(14101, [(14102, '势力'), (14103, '其它'), (14104, '申请'), (14105, '驻军')]),
            box(14106, [cap('名称', 150), cap('状态', 90), cap('时间', 90)], across=True)])
# 142: the alliance pane 14201 (name 14203, members 14202 of copies of row 14215: state 14216, war
# state 14217, accept 14218, refuse 14219; 14210 退出势力 of a member that does not lead it,
# Country.leaveAlliance), the no-alliance pane 14207 (notice 14208, 创建势力 14209), the lists
# 14205 (14211, 14213, 14214) and 14206 (14222, 14223, 14224).
panel(142, [box(14201, [value(14203, '', W, TITLE), grid(14202, w=W, h=300), button(14210, '退出势力', 100)]),
            box(14207, [text(14208, '', W, 80, DIM), button(14209, '创建势力', 100)]),
            grid(14205, [row(-1, [value(14211, '', 150), value(14213, '', 90), value(14214, '', 90, DIM)], W - 4) for i in range(8)], w=W),
            grid(14206, [row(-1, [value(14222, '', 200), value(14223, '出战', 60, GOLD, CV), value(14224, '驻守', 60, DIM, CV)], W - 4)
                         for i in range(8)], w=W)],
      [row(14215, [value(14216, '', 150), value(14217, '', 80), button(14218, '同意', 50, ROW_H), button(14219, '拒绝', 50, ROW_H)],
           W - 4)])


# ---- country war and siege (UiScreen.createGridPanel 131, openMoveOrder 132, loadBattlePlans 135,
# showDeployment 136 with 138/139, showBattleReport 143)

# 131: groups 13111 and 13112 in 13110, texts 13102 and 13103 (the builder re-keys 13103 as its
# action 30050 or 30058), officer rows of 13104 (name 13106, options 13107 and 13108), the page label.
panel(131, [tabs(13110, [(13111, '驻守'), (13112, '预备')]), value(13102, '', W),
            button(13103, '', 120),
            grid(13104, [row(-1, [value(13106, '', 180), value(13107, '', 70, DIM, CV), value(13108, '', 70, DIM, CV)], W - 4)
                         for i in range(8)], w=W),
            page_label()])
# 132: the order list 13201 (its rows are not named by the code).
panel(132, [grid(13201, w=W, h=300)])
# 135: list 13501 of copies of heading 13506 and row 13502 (13503).
panel(135, [grid(13501, w=W, h=460)], [row(13502, [value(13503, '', W - 12)], W - 4), text(13506, '', W - 4, ROW_H, TITLE)])
# 136: tabs 13623-13625 in 13630; the info view 13631 (fillInfoPanel 13601-13622, 13632). Layouts
# 138 (tab 13624) and 139 (tab 13625) are copied in. The treasury and the stakes as on 104: food is
# the 元宝, gold2 the 铜钱 (the war fund's icons in Country.getWarSummary).
INFO136 = [('国名', 13601), ('君主', 13602), ('等级', 13603), ('势力', 13604), ('势力排名', 13605), ('储备', 13606),
           ('积分', 13607), ('数据一', 13608), ('数据二', 13609), ('城市', 13610), ('比例', 13611), ('敌国', 13612),
           ('剩余时间', 13613), ('赌注元宝', 13614), ('赌注铜钱', 13615), ('元宝', 13617), ('白银', 13618), ('铜钱', 13619),
           ('木材', 13620), ('石料', 13621), ('铁矿', 13622), ('指令书', 13632)]
panel(136, [tabs(13630, [(13623, '信息'), (13624, '编制'), (13625, '军团')]),
            box(13631, [grid(-1, [pair(t, k, 168, 64) for t, k in INFO136], 2, W, frame=None)])])
# 138: view 13809: headings 13802 and 13804, levels of 13813, filter 13803, the official rows of
# 13801 (swapped for copies of 13807 or 13808); the army's applications: 13810 申请士兵
# (Country.applyBecomeSoldier), 13811 全部同意 and 13812 全部拒绝 (Country.replyToAllApplications).
panel(138, [box(13809, [box(13802, [cap('官员', W)]), box(13804, [cap('成员', W)]),
                        grid(13813, [button(-1, t, 100, ROW_H) for t in ('一级', '二级', '三级')], w=W, h=ROW_H + 4,
                             across=True, frame=None),
                        button(13803, '筛选', 120), member_list(13801, -1, 5),
                        box(-1, [button(13810, '申请士兵', 96, ROW_H), button(13811, '全部同意', 96, ROW_H),
                                 button(13812, '全部拒绝', 96, ROW_H)], across=True, gap=4)])],
      [member_row(13807, -1), member_row(13808, -1)])
# 139: view 13906: the region rows of 13901 (name 13903, marks 13904 and 13905).
panel(139, [box(13906, [grid(13901, [row(-1, [value(13903, '', 200), value(13904, '属地', 56, DIM, CV),
                                              value(13905, '→', 40, GOLD, CV)], W - 4) for i in range(6)], w=W)])])
# 143: groups 14306, 14316, 14307 in 14305, headings 14301-14303, the list 14304 of copies of rows
# 14308 (14309-14311), 14317 or 14312 (14313).
panel(143, [tabs(14305, [(14306, '建筑'), (14316, '战况'), (14307, '军队')]),
            box(-1, [value(14301, '', 120, DIM), value(14302, '', 100, DIM), value(14303, '', 110, DIM)], across=True),
            grid(14304, w=W, h=420)],
      [row(14308, [value(14309, '', 120), value(14310, '', 100), value(14311, '', 110)], W - 4),
       view(14317, W - 4, frame=F_ROW), row(14312, [value(14313, '', W - 12)], W - 4)])
# 109 (openItemListWindow, fillRequirementDetails): reports 10903 of copies of row 10904 (title 10905,
# time 10906), title 10907, detail 10901.
panel(109, [grid(10903, w=W, h=260), value(10907, '', W, TITLE), text(10901, '', W, 120, TEXT_C, inset=(4, 2, 4, 2))],
      [row(10904, [value(10905, '', 220), value(10906, '', 100, DIM)], W - 4)])
# 110 (openTroopListWindow, fillTroopDetails): levels 11006 of copies of row 11007 (11008), figure
# 11001, name 11002, summary 11004.
panel(110, [grid(11006, w=W, h=240), box(-1, [figure(11001, 90, 110), box(-1, [value(11002, '', 240, TITLE),
                                                                             value(11004, '', 240)])], across=True)],
      [row(11007, [value(11008, '', W - 12)], W - 4)])


def write_all(folder):
    for pid in sorted(PANELS):
        templates, root = PANELS[pid]
        data = bytes([len(templates)]) + b''.join(t.enc() for t in templates) + root.enc()
        with open(os.path.join(folder, '%d.ui' % pid), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    write_all(os.path.dirname(os.path.abspath(__file__)))
