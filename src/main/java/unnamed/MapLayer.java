/*
 * Holds a map's object cells grouped by row and draws them row by row, painting the players and
 * quests that stand on each row right after that row's cells, so later rows paint over earlier
 * ones. load reads the sprite id list and the cells, scales their coordinates and buckets each
 * cell by scaled Y / 16. paint walks the visible rows, and drawLayerRow draws a row's cells, then
 * its players and quests through paintItem. Row arrays index the owner TileMap's rows, so load
 * reads owner.rowCount and needs it set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图物件层
 *
 * <p>物件按所在行（Y / 16）分组，逐行绘制，并在同一行内绘制位于该行的角色和任务点。</p>
 */
public final class MapLayer extends UiElement {

    /** 每行物件的 X 坐标。 */
    private short[][] offsetXs = null;
    /** 每行物件的 Y 坐标。 */
    private short[][] offsetYs = null;
    /** 每行物件的图块或精灵索引。 */
    private short[][] partIds = null;
    /** 每行物件的绘制变换；负值表示精灵。 */
    private byte[][] partFlags = null;

    /** 该层的精灵数组。 */
    public GameSprite[] objects = null;
    /** 该层的精灵 id 数组。 */
    public short[] objectIds = null;

    public MapLayer(TileMap owner) {
        super(4, owner);
    }

    /**
     * 绘制可见行（末行向下多画 5 行）。
     *
     * @param offsetX         地图 X 偏移
     * @param offsetY         地图 Y 偏移
     * @param y2x             可见区域宽度
     * @param layerHeight     可见区域高度
     * @param skip3d          为 true 时不绘制精灵、角色和任务点
     */
    public final void paint(Graphics g, int offsetX, int offsetY, int y2x, int layerHeight, boolean skip3d) {
        // The last visible row is extended by five, so bottom-anchored cells on rows just below
        // the view, which grow upward, can still reach into it; the result is clamped to the last
        // row, e.g. lastRow 18 with rowCount 20 gives 23, clamped to 19.
        TileMap map = this.owner;
        int top = map.firstRow;
        int bottom = map.lastRow;
        bottom += 5;
        if (bottom >= map.rowCount) {
            bottom = map.rowCount - 1;
        }
        int r = 0;
        // The band's top is UiRenderer.v0Height when sprites are drawn and 0 with skip3d.
        // drawLayerRow receives it as its layerHeight argument and this method's layerHeight as
        // numChars, so the band spans r to r + layerHeight.
        if (!skip3d) {
            r = UiRenderer.v0Height;
        }

        for (int i = top; i <= bottom; ++i) {
            this.drawLayerRow(g, offsetX, offsetY, y2x, r, layerHeight, skip3d, i);
        }
    }

    /**
     * Draws one row: first its static cells unless the map has flag 4, then, only for rows up to
     * lastRow and without skip3d, the players and quests whose tile is on this row and inside the
     * visible columns.
     */
    private void drawLayerRow(Graphics g, int offsetX, int offsetY, int y2x, int layerHeight, int numChars, boolean skip3d, int i) {
        TileMap tileMap = this.owner;
        if (!tileMap.hasFlag((byte) 4)) {
            final int i2 = 0;
            int top2 = layerHeight + i2;
            int bottom2 = layerHeight + numChars;
            int width = y2x + i2;
            short[] layerImages = this.partIds[i];
            byte[] drawLayers = this.partFlags[i];
            for (int index0 = 0; index0 < layerImages.length; ++index0) {
                int layerImage = layerImages[index0];
                byte layer = drawLayers[index0];
                int x = offsetX + this.offsetXs[i][index0];
                int y = offsetY + this.offsetYs[i][index0];
                // Negative flags mark sprite cells whose part id indexes objects, and -1 also
                // hides the sprite before it updates and draws; non-negative flags are the
                // transform for a TileMap cell image.
                if (layer < 0) {
                    GameSprite gameSprite;
                    if (!skip3d && (gameSprite = this.objects[layerImage]) != null) {
                        if (layer == -1) {
                            gameSprite.setHidden(true);
                        }
                        gameSprite.update();
                        gameSprite.draw(g, x, y);
                    }
                } else {
                    Image image;
                    if ((image = this.owner.cells[layerImage].getImage()) == null) continue;
                    // Cells anchor at bottom centre (33 is Graphics.HCENTER | Graphics.BOTTOM), so
                    // the cull below uses half the width sideways and the full height upward; e.g.
                    // a 40-pixel-wide image at x = -20 has its right edge at 0 and is skipped.
                    int halfWidth = image.getWidth() >> 1;
                    final int height = image.getHeight();
                    // 只绘制与可见区域相交的图块
                    if (x + halfWidth <= 0 || x - halfWidth >= width || y <= top2 || y - height >= bottom2) continue;
                    Formatter.drawRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), layer, x, y, 33);
                }
            }
        }
        // Rows from the five-row extension, and every row under skip3d, stop after their cells.
        if (skip3d || i >= tileMap.lastRow + 1) {
            return;
        }
        Enumeration elementsPlayer = GameController.playerCache.elements();
        while (elementsPlayer.hasMoreElements()) {
            int tileX;
            MapNode mapNode;
            // A player is painted only on the row of its tile Y, and only when its tile X lies in
            // firstCol..lastCol.
            if ((mapNode = (MapNode) elementsPlayer.nextElement()) == null || (tileX = mapNode.getTileX()) < tileMap.firstCol || tileX > tileMap.lastCol || mapNode.getTileY() != i)
                continue;
            Object[] children = null;
            if (children != null && children.length > 0) {
                for (int j = 0; j < children.length; ++j) {
                    MapNode mapNodeChild;
                    if ((mapNodeChild = (MapNode) children[j]) == null) continue;
                    MapLayer.paintItem(g, offsetX, offsetY, mapNodeChild, false);
                }
            }
            MapNode mapNodeParent;
            // 有关联节点时，Y 较小的先画
            if ((mapNodeParent = mapNode.getParent()) != null && !mapNode.hasFlagBit(256)) {
                // Painter's order puts the smaller pixel Y first, so the lower node covers it:
                // parent Y 100 and node Y 80 draws the node, then the parent. Equal Y draws the
                // parent first, and flag bit 256 on the node leaves the parent out.
                if (mapNodeParent.getPixelY() > mapNode.getPixelY()) {
                    MapLayer.paintItem(g, offsetX, offsetY, mapNode, false);
                    MapLayer.paintItem(g, offsetX, offsetY, mapNodeParent, false);
                    continue;
                }
                MapLayer.paintItem(g, offsetX, offsetY, mapNodeParent, false);
                MapLayer.paintItem(g, offsetX, offsetY, mapNode, false);
                continue;
            }
            MapLayer.paintItem(g, offsetX, offsetY, mapNode, false);
        }
        Quest[] quests;
        // Quests pass the same row and column filter and are drawn after all of this row's
        // players, so they cover them.
        if ((quests = GameController.getMonsters()) != null) {
            for (int j = 0; j < quests.length; ++j) {
                int tileX;
                MapNode mapNode;
                if ((mapNode = quests[j]) == null || (tileX = mapNode.getTileX()) < tileMap.firstCol || tileX > tileMap.lastCol || mapNode.getTileY() != i)
                    continue;
                MapLayer.paintItem(g, offsetX, offsetY, mapNode, false);
            }
        }
    }

    /**
     * Draws one node at its pixel position plus the map offset. A quest gets a marker, a name, a
     * tooltip pointer and a count, badge or timer; any other node gets its sprite and, unless it
     * is Decor or flag is true, its labels.
     */
    private static final void paintItem(Graphics g, int offsetX, int offsetY, MapNode mapNode, boolean flag) {
        int standX = offsetX + mapNode.getPixelX();
        int standY = offsetY + mapNode.getPixelY();
        boolean flag2 = flag;
        if(mapNode instanceof Quest){
            String name;
            Quest quest = (Quest) mapNode;
            if(!quest.isActive2()){
                return;
            }
            int yOffset = 0;
            // The marker is the node's sprite, or UiRenderer.pointImage when there is none.
            // yOffset takes the marker's height so the name sits above it, and stays 0 when
            // neither exists.
            GameSprite layer = mapNode.getLayer();
            if(layer == null){
                if (UiRenderer.pointImage != null) {
                    Formatter.drawImage(g, UiRenderer.pointImage, standX, standY, 33);
                    yOffset = UiRenderer.pointImage.getHeight();
                }
            } else {
                layer.draw(g, standX, standY);
                yOffset = layer.getHeight();
            }
            standY -= yOffset;
            if ((name = mapNode.getName()) != null && !name.equals("")) {
                int textColor = 0;
                int borderColor = 1900540;
                // Kind 1 changes both colours. Kind 11 moves the text back to 10 pixels above the
                // base, since + yOffset - 10 undoes the lift: base 200 with a 30-pixel marker
                // gives 170, then 190.
                switch(quest.kind){
                    case 1: {
                        textColor = 1380111;
                        borderColor = 16716288;
                        break;
                    }
                    case 11: {
                        standY = standY + yOffset - 10;
                        break;
                    }
                }
                UiRenderer.drawOutlinedText(g, textColor, borderColor, name, standX, standY, 33);
            }
            Tooltip panel = quest.panel;
            if(panel != null){
                panel.setPointer(standX, standY, 2);
            }
            if(quest.kind == 11){
                // Kind 11 shows the formatted end time one line up while produceEndTime is still
                // ahead. After that it shows the item count when produceLeft is 0 or less, or the
                // badge otherwise.
                int badgeY = standY - Formatter.lineHeight;
                // 未到结束时间时显示剩余时间
                if (quest.produceEndTime > System.currentTimeMillis()){
                    UiRenderer.drawOutlinedText(g, 0xFFFFFF, 0, Formatter.formatTime(quest.produceEndTime), standX, badgeY - 1, 33);
                } else {
                    if (quest.produceLeft <= 0) {
                        UiRenderer.drawItemCount(g, quest, standX, standY);
                        return;
                    }
                    UiRenderer.drawItemBadge(g, quest, standX, badgeY - 1);
                }
            } else {
                UiRenderer.drawItemCount(g, quest, standX, standY);
            }
            return;
        }
        GameSprite gameSprite = mapNode.getLayer();
        // Non-quest nodes are drawn only when they have a sprite and isPaused() returns true.
        if (gameSprite == null || !gameSprite.isPaused()) {
            return;
        }
        gameSprite.draw(g, standX, standY);
        if (mapNode instanceof Decor) {
            return;
        }
        int drawY = standY - gameSprite.getHeight();
        String name2;
        if(!flag2 && (name2 = mapNode.getName()) != null) {
            String label = null;
            int color = 0;
            // With flag 2 the caption replaces the name and no title follows; either label needs a
            // non-null name.
            if (mapNode.hasFlag(2)) {
                color = 0xFF630E;
                label = mapNode.caption;
                UiRenderer.drawOutlinedText(g, color, 0xFFFFFF, label, standX, drawY, 33);
            } else {
                color = 0x504F4F;
                label = mapNode.getName();
                UiRenderer.drawOutlinedText(g, color, 0xFFFFFF, label, standX, drawY, 33);
                String title;
                if (!Utils.isBlank(title = mapNode.getLabel())) {
                    drawY -= Formatter.lineHeight;
                    UiRenderer.drawOutlinedText(g, 0, 0xFF00F6, title, standX, drawY, 33);
                }
            }
        }
    }

    /**
     * 载入二进制层数据，并按行（Y / 16）分组。
     */
    public final void load(DataInputStream dis) throws IOException {
        // Layout: a signed byte sprite count and that many short ids, then a short cell count, and
        // for each cell a short X, a short Y, an unsigned byte part id and a signed byte flag.
        byte count = dis.readByte();
        this.objects = new GameSprite[count];
        this.objectIds = new short[count];
        for (int i = 0; i < count; ++i) {
            short objectId = dis.readShort();
            this.objectIds[i] = objectId;
        }


        short numCells = dis.readShort();
        short[] offsetXsTemp = new short[numCells];
        short[] offsetYsTemp = new short[numCells];
        short[] partIdsTemp = new short[numCells];
        byte[] partFlagsTemp = new byte[numCells];
        for (int i = 0; i < numCells; ++i) {
            offsetXsTemp[i] = dis.readShort();
            offsetYsTemp[i] = dis.readShort();
            partIdsTemp[i] = Utils.toUnsigned(dis.readByte());
            partFlagsTemp[i] = dis.readByte();
            // Coordinates are scaled before grouping, so rows come from the scaled Y.
            offsetXsTemp[i] = MainCanvas.scaleX(offsetXsTemp[i], true);
            offsetYsTemp[i] = MainCanvas.scaleY(offsetYsTemp[i], true);
        }

        // The first pass counts each row's cells so its arrays are sized exactly; the second fills
        // them in file order, which becomes the draw order within the row. A cell lands in row Y /
        // 16, e.g. Y 40 goes to row 2; a cell whose row falls outside 0..rowCount - 1 is stored
        // nowhere.
        int layerCount = this.owner.rowCount;
        this.offsetXs = new short[layerCount][];
        this.offsetYs = new short[layerCount][];
        this.partIds = new short[layerCount][];
        this.partFlags = new byte[layerCount][];
        for (int i = 0; i < layerCount; ++i) {
            int cellCount = 0;
            for (int j = 0; j < numCells; ++j) {
                if (offsetYsTemp[j] / 16 != i) continue;
                ++cellCount;
            }
            this.offsetXs[i] = new short[cellCount];
            this.offsetYs[i] = new short[cellCount];
            this.partIds[i] = new short[cellCount];
            this.partFlags[i] = new byte[cellCount];
        }
        for (int i = 0; i < layerCount; ++i) {
            int cellCount = 0;
            for (int j = 0; j < numCells; ++j) {
                if (offsetYsTemp[j] / 16 != i) continue;
                this.offsetXs[i][cellCount] = offsetXsTemp[j];
                this.offsetYs[i][cellCount] = offsetYsTemp[j];
                this.partIds[i][cellCount] = partIdsTemp[j];
                this.partFlags[i][cellCount] = partFlagsTemp[j];
                ++cellCount;
            }
        }
    }
}
