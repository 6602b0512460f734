/*
 * Drives a map scene: a scrollable world map of city markers and, once a city is opened, a battle
 * map of unit markers. When present, the battle map takes priority in both update and render. The
 * map image's size sets how far the view can be dragged. viewX and viewY are the drawn offset, and
 * targetViewX/Y are the goal it moves toward each frame. update consumes press and move events to
 * drag, then treats a release as a tap on panel widgets first and map markers second. The static
 * methods fetch battle maps, unit details and attack results, fill the scene's fields and open
 * panels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Parser {

    // 世界地图界面
    public UiScreen worldMap = null;

    // 世界地图上的标记
    public ItemInfo[] worldCities = null;

    // 地图背景图片
    private Image background = null;

    // 战争地图
    public UiScreen battleMap = null;

    // 战争地图部件
    public ItemInfo[] battleUnits = null;

    // 战争地图背景图
    public Image battleBackground = null;

    // 地图尺寸、视图偏移与拖动状态
    private int mapWidth = 320;
    private int mapHeight = 560;
    /**
     * Current map offset, added to every background and marker position; dragging keeps it between
     * the min offset and 0.
     */
    private int viewX;
    private int viewY;
    /**
     * Offset the view moves toward in update. clampView sets it, and dragging pins it to the view.
     */
    private int targetViewX;
    private int targetViewY;
    /**
     * Most negative offset allowed: screen size minus map size. For example, a 240-wide screen and
     * a 320-wide map give -80. At zero or above, the map fits on that axis and it does not drag.
     */
    private int minOffsetX;
    private int minOffsetY;
    /**
     * Last pointer point; each move is measured from it.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Distance moved since the last press, summed as |dx| + |dy| per move; a release after 30 or
     * more counts as a drag, not a tap.
     */
    private int dragDistance;

    // 当前打开的区域ID
    private int regionId;

    // 当前区域的名称
    private String regionName = "";

    // 地图标记的坐标参数([1])与点击区域尺寸([0])
    public int[][] gridOffsets = new int[2][2];

    public final void openWorldMap() {
        // Any exception stops setup silently, and a panel created before the failure stays
        // assigned to worldMap.
        try {
            Audio.play((byte) Utils.randomRange(1, 5));
            worldMap = UiScreen.createPanel(53);
            worldMap.setKind((byte) 0);
            Pager.create(worldMap).setParser(this);
            worldMap.initHandler();
            worldMap.centerRoot();
            MessageBoard.applyLayout(worldMap, false);
            UiScreen.savePanelPositions(worldMap, true);
            // background comes from loadWorldData. If that has not run, setMapImage ignores the
            // null and the default 320 x 560 size stays.
            setMapImage(background);
        } catch (Exception e) {
            return;
        }
    }

    // 按图片尺寸更新地图大小与可拖动范围
    private void setMapImage(Image image) {
        if (image == null) return;
        mapWidth = image.getWidth();
        mapHeight = image.getHeight();
        // The target is recomputed for map point (0,0) without jumping, so the view moves toward
        // it over the following frames.
        clampView(0, 0, false);
        minOffsetX = MainCanvas.screenWidth - mapWidth;
        minOffsetY = MainCanvas.screenHeight - mapHeight;
    }

    public final boolean loadWorldData(DataBuffer r) {
        try {
            this.background = Formatter.loadImage("/common/wm.jpg");
            // The count is a signed byte, so at most 127 cities. A negative count makes the array
            // creation throw, and the catch turns that into false.
            byte count = r.readByte();
            worldCities = new ItemInfo[count];
            for (int i = 0; i < count; i++) worldCities[i] = ItemInfo.readInfo(r);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 以给定坐标为中心计算目标视图偏移，immediate 为 true 时立即跳转
    private void clampView(int x, int y, boolean immediate) {
        targetViewX = Utils.computeScrollOffset(x, this.mapWidth, MainCanvas.screenWidth, MainCanvas.centerX);
        targetViewY = Utils.computeScrollOffset(y, this.mapHeight, MainCanvas.screenHeight, MainCanvas.centerY);
        // With immediate false, update moves viewX/viewY toward the target over later frames.
        if (immediate) {
            this.viewX = targetViewX;
            this.viewY = targetViewY;
        }
    }

    // 处理点击：先检查界面控件，再检查地图标记
    private boolean handleTouch(UiScreen screen, ItemInfo[] items) {
        if (screen == null) return false;
        // The release point is one packed value unpacked into x and y; -1 in either means there is
        // no release to handle.
        int touchX = MainCanvas.unpackX(MainCanvas.upX);
        int touchY = MainCanvas.unpackY(MainCanvas.upX);
        if (touchX != -1 && touchY != -1) {
            UiRenderer.showTip(touchX, touchY, 1);
            // A release that ends a drag of 30 or more is not a tap and is ignored.
            if (this.dragDistance >= 30) return false;
            boolean pressed;
            Component root;
            LayoutNode widget;
            if ((root = screen.getLayout()) == null) {
                pressed = false;
            } else if ((widget = root.findAt(touchX, touchY)) == null) {
                pressed = false;
            } else {
                // Widgets get the tap before map markers. The hit widget becomes current so the
                // handler fired with action 0 can read it.
                screen.setCurrentTarget(widget);
                UiScreen.processScreenEvent(widget);
                screen.fireHandler(0);
                pressed = true;
            }
            if (pressed) return true;
            // Screen to map coordinates: a tap at x 50 with viewX -80 lands at map x 130.
            int mapX = touchX - this.viewX;
            int mapY = touchY - this.viewY;
            ItemInfo[] markers = items;
            UiScreen owner = screen;
            if (Utils.rectContains(0, 0, this.mapWidth, this.mapHeight, mapX, mapY)) {
                int scaleX = this.gridOffsets[1][0];
                int scaleY = this.gridOffsets[1][1];
                // Each marker's hit box is markerWidth x markerHeight, centred on the same scaled
                // position drawUnits draws it at.
                int markerWidth = this.gridOffsets[0][0];
                int markerHeight = this.gridOffsets[0][1];
                for (int i = 0; i < markers.length; i++) {
                    ItemInfo marker;
                    if ((marker = markers[i]) != null
                            && Utils.rectContains(marker.getScreenX(scaleX) - (markerWidth / 2),
                                    marker.getScreenY(scaleY) - (markerHeight / 2), markerWidth, markerHeight, mapX, mapY)) {
                        Action.perform(owner, 5302, marker);
                        // Recentres the view on the tapped point at once.
                        clampView(mapX, mapY, true);
                        return true;
                    }
                }
                // A tap inside the map that misses every marker, or any tap outside the map, still
                // reports as handled.
                return true;
            }
            return true;
        } else {
            return false;
        }
    }

    public final void update() {
        int dragX;
        // pressX also holds a packed point. It is reset to Integer.MIN_VALUE after use so the same
        // press is not read again next frame.
        int coord = MainCanvas.unpackX(MainCanvas.pressX);
        int pressY = MainCanvas.unpackY(MainCanvas.pressX);
        if (coord != -1 && pressY != -1) {
            this.dragStartX = coord;
            this.dragStartY = pressY;
            this.dragDistance = 0;
            MainCanvas.pressX = Integer.MIN_VALUE;
        }
        dragX = MainCanvas.unpackX(MainCanvas.moveX);
        coord = MainCanvas.unpackY(MainCanvas.moveX);
        if (dragX != -1 && coord != -1) {
            int i = dragX - this.dragStartX;
            int i2 = coord - this.dragStartY;
            // Example: a move from (100, 50) to (112, 47) adds 15 to dragDistance and passes
            // deltas 12 and -3 to the clamp.
            this.dragDistance += Math.abs(i) + Math.abs(i2);
            // An axis where the map fits the screen is not dragged.
            if (this.minOffsetX < 0) {
                this.viewX = Utils.clampValue(this.viewX, i, this.minOffsetX, 0);
                // Pinning the target to the dragged view stops the smoothing below from pulling
                // the map back.
                this.targetViewX = this.viewX;
            }
            if (this.minOffsetY < 0) {
                this.viewY = Utils.clampValue(this.viewY, i2, this.minOffsetY, 0);
                this.targetViewY = this.viewY;
            }
            // The next move is measured from this point, so deltas stay incremental.
            this.dragStartX = dragX;
            this.dragStartY = coord;
            MainCanvas.moveX = Integer.MIN_VALUE;
        }
        // Smoothing runs only while the view differs from its target.
        if (this.targetViewX != this.viewX || this.targetViewY != this.viewY) {
            this.viewX = Utils.smooth(this.viewX, this.targetViewX, false);
            this.viewY = Utils.smooth(this.viewY, this.targetViewY, false);
        }
        // An open battle map takes the taps; the world map gets them only when there is no battle
        // map.
        if (this.battleMap != null) {
            handleTouch(this.battleMap, this.battleUnits);
            return;
        }
        handleTouch(this.worldMap, this.worldCities);
    }

    public final void render(Graphics graphics) {
        if (this.battleMap != null) {
            // Drawing order is background, panel, markers, then the region name when it is not
            // blank.
            Formatter.drawImage(graphics, this.battleBackground, this.viewX, this.viewY, 20);
            this.battleMap.paint(graphics);
            this.drawUnits(graphics, this.battleUnits);
            if (!Utils.isBlank(this.regionName))
                UiRenderer.drawOutlinedText(graphics, 16776960, this.regionName, MainCanvas.screenWidth, 0, 24);
            return;
        }
        if (this.worldMap != null) {
            Formatter.drawImage(graphics, background, this.viewX, this.viewY, 20);
            this.worldMap.paint(graphics);
            drawUnits(graphics, worldCities);
            UiRenderer.drawOutlinedText(graphics, 16776960, "\u5f81\u6218\u5730\u56fe", MainCanvas.screenWidth, 0, 24);
        }
    }

    // 绘制地图标记及其名称
    private void drawUnits(Graphics graphics, ItemInfo[] items) {
        if (items != null && items.length > 0) {
            int i = this.gridOffsets[1][0];
            int i2 = this.gridOffsets[1][1];
            // Only the marker height is used here, to place the name half a marker above the
            // marker's position.
            int i3 = this.gridOffsets[0][1];
            for (int i4 = 0; i4 < items.length; i4++) {
                ItemInfo item;
                if ((item = items[i4]) != null) {
                    int n = item.getScreenX(i) + this.viewX;
                    int n2 = item.getScreenY(i2) + this.viewY;
                    if (item.image != null) item.image.drawAligned(graphics, item.type, n, n2, 0, 3);
                    UiRenderer.drawOutlinedText(graphics, 0, 16777215, item.name, n, (n2 - (i3 / 2)), 33);
                }
            }
        }
    }

    /**
     * Returns to the world map. It reloads that map's image, resets size and drag limits from it,
     * and clears all battle map state so update and render fall back to the world map.
     */
    public static void reloadBackground() {
        Parser scene;
        if ((scene = MainCanvas.siegeScene) != null) {
            scene.background = Formatter.loadImage("/common/wm.jpg");
            scene.setMapImage(scene.background);
            scene.battleMap = null;
            scene.battleUnits = null;
            scene.battleBackground = null;
        }
    }

    public static void openBattleMap(ItemInfo info, Parser scene) {
        DataBuffer request;

        if (info == null || scene == null) return;
        // A failed request or empty response leaves the scene unchanged.
        if (!Network.isSuccess(request = Network.requestBattleMap(info.id))) return;
        DataBuffer response;
        if ((response = Network.getResponse()) == null) return;
        // Response order: a short image id, a byte unit count, then that many scaled unit records.
        scene.battleBackground = Formatter.loadImage(response.readShort());
        scene.setMapImage(scene.battleBackground);
        byte count = response.readByte();
        scene.battleUnits = new ItemInfo[count];
        for (count = 0; count < scene.battleUnits.length; count++)
            scene.battleUnits[count] = ItemInfo.readInfoScaled(response);
        // regionId is sent with later detail and attack requests for units on this map.
        scene.regionId = info.id;
        scene.regionName = info.name;
        scene.battleMap = UiScreen.createPanel(53);
        scene.battleMap.setKind((byte) 1);
        Pager.create(scene.battleMap).setParser(scene);
        scene.battleMap.initHandler();
        scene.battleMap.centerRoot();
        UiScreen.savePanelPositions(scene.battleMap, true);
        // The world image is dropped while the battle map is open; reloadBackground loads it
        // again.
        scene.background = null;
        UiScreen.openHelpScreen();
    }

    public static void loadBattleDetail(ItemInfo info, Parser scene) {
        if (info != null && scene != null) {
            DataBuffer request;
            int n;
            if (!Network.isSuccess(request = Network.requestBattleDetail(info.id, scene.regionId))) return;
            DataBuffer response;
            if ((response = Network.getResponse()) == null) return;
            // A first byte of 1 shows a timed menu with the next int and opens no details.
            if ((n = response.readByte()) == 1) {
                UiScreen.showTimedMenu((byte) 2, response.readInt(), (byte) 1);
                return;
            }
            StatusRecord record;
            ItemInfo item;
            if ((item = info) != null && scene != null) {
                item.description = response.readString();
                item.price = response.readInt();
                item.currencyType = response.readByte();
                int i;
                // Status records go into npc, master and spirit by index. Any beyond the third are
                // still read, so the fields after them stay aligned.
                for (n = response.readByte(), i = 0; i < n; ++i) {
                    (record = new StatusRecord()).setName(response.readString());
                    record.exp = response.readInt();
                    record.maxExp = response.readInt();
                    if (i == 0) item.npc = record;
                    else if (i == 1) item.master = record;
                    else if (i == 2) item.spirit = record;
                }

                // Reward items: a byte count, then for each item a name, grade, quality and
                // rarity.
                for (i = 0, n = response.readByte(), item.rewardItems = new Equipment[n]; i < n; ++i) {
                    Equipment equipment;
                    (equipment = new Equipment()).itemName = response.readString();
                    equipment.grade = (short) response.readByte();
                    equipment.quality = (short) response.readByte();
                    equipment.rarity = response.readByte();
                    item.rewardItems[i] = equipment;
                }

                item.bindingMoneyReward = response.readInt();
                item.otherMoneyReward = response.readInt();
                item.officialReward = response.readInt();
            }

            UiScreen.openItemInfo(item, scene);
        }
    }

    public static void applyRegionResult(ItemInfo info, Parser scene) {
        if (info != null && scene != null) {
            DataBuffer request;
            if (!Network.isSuccess(request = Network.requestRegionResult(info.id, scene.regionId))) return;
            DataBuffer response;
            if ((response = Network.getResponse()) == null) return;
            int n2;
            // The three ints are always read, but are passed to MapNode.canAffordReport only when
            // there is a player.
            int n = response.readInt();
            int n3 = response.readInt();
            n2 = response.readInt();
            Unit player;
            if ((player = GameController.player) != null) MapNode.canAffordReport(n, n3, n2, null);
            // The stronghold's panel (54, on top: its 攻打 was tapped) opens again with the details
            // after the attack, so its bars follow the defenders left.
            UiScreen.popTopPanel();
            loadBattleDetail(info, scene);
        }
    }
}
