/*
 * Holds one sprite's atlas image and its part table, and draws single parts by cutting their
 * source rectangle out of the atlas. create reads the part table from given bytes or from
 * AnimationLoader, and can load the atlas through loadImageFrom. findPartIndex turns a part id
 * into the index that getPartWidth, getPartHeight and paint take. Ids come in groups of four
 * starting at 1, and a later id in a group that AnimationLoader marks as a variant borrows the
 * first id's data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵帧数据结构
 *
 * <p>持有一张图集（Frame）以及各部件的 id、源区域坐标和宽高，
 * 按部件在图集中截取区域绘制。</p>
 */
public class SpriteFrames {

    /** 精灵 id。 */
    private short frameId = -1;

    /** 精灵图集。 */
    protected Frame image;

    /** 各部件 id。 */
    private byte[] partIds;
    /** 各部件在图集中的 X 坐标。 */
    private short[] offsetX;
    /** 各部件在图集中的 Y 坐标。 */
    private short[] offsetY;
    /** 各部件宽度（无符号字节）。 */
    protected byte[] flipFlags;
    /** 各部件高度（无符号字节）。 */
    protected byte[] blendModes;

    /**
     * The new Frame has no image yet, so isImageMissing stays true until loadImageFrom sets one.
     */
    protected SpriteFrames(short frameId) {
        this.frameId = frameId;
        this.image = new Frame(frameId, -1);
    }

    public final int getId() {
        return frameId;
    }

    /**
     * Only this object's reference is dropped; copies keep theirs, and a later loadImageFrom makes
     * a new Frame.
     */
    public final void releaseImage() {
        image = null;
    }

    protected final boolean isImageMissing() {
        if (image == null) {
            return true;
        }
        if (image.getImage() == null) {
            return true;
        }
        return false;
    }

    /**
     * 按前缀和精灵 id 加载图集。
     */
    protected final void loadImage(String defaultPrefix, short frameId) {
        loadImageFrom(defaultPrefix, frameId, null);
    }

    /**
     * 加载图集：给出数据时直接解码；前缀为 "/common/" 时按路径读取 png；
     * 否则从资源中取数据，变体 id 使用基础 id 的数据加上自身的调色板。
     */
    protected final void loadImageFrom(String prefix, short frameId, byte[] atomic) {
        Image result;
        byte[] data = atomic;
        if (atomic != null) {
            result = Formatter.createImage(data, null);
        } else if (prefix == "/common/") {
            String path = new StringBuffer().append(prefix).append(frameId).append(".png").toString();
            result = Formatter.loadImage(path);
        } else {
            // rem is the position inside the group of four. Id 7 gives 6 & 3 = 2, so a variant
            // draws with id 5's data and id 7's palette; id 5 gives 0 and loads its own data.
            int rem = (frameId - 1) & 3;
            if (rem > 0 && AnimationLoader.isVariant(frameId)) {
                data = AnimationLoader.loadData(frameId - rem);
                result = Formatter.createImage(data, AnimationLoader.loadPalette(frameId));
            } else {
                data = AnimationLoader.loadData(frameId);
                result = Formatter.createImage(data, null);
            }
        }
        if (image == null) {
            image = new Frame(this.frameId, -1);
        }
        image.setImage(result);
    }

    /**
     * 读取部件数据并构建 SpriteFrames。
     *
     * @param defaultPrefix 加载图集时使用的前缀
     * @param frameId       精灵 id
     * @param hasImage      为 true 时同时加载图集
     * @param atomic        部件数据；为 null 时从资源中读取（变体 id 使用基础 id 的数据）
     * @param data          图集数据，传给 loadImageFrom
     * @return 新对象；读取失败时为 null
     */
    public static SpriteFrames create(String defaultPrefix, short frameId, boolean hasImage,
            byte[] atomic, byte[] data) {
        SpriteFrames result = null;
        DataInputStream dis = null;
        int firstId = frameId;
        try {
            if (atomic == null) {
                // A variant's part data also comes from the group's first id, while the object
                // keeps its own id.
                int rem = (frameId - 1) & 3;
                if (rem > 0 && AnimationLoader.isVariant(frameId)) {
                    firstId = frameId - rem;
                }
                atomic = AnimationLoader.getFrame(AnimationLoader.frames, AnimationLoader.frameIndex, firstId);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(atomic);
            dis = new DataInputStream(bais);
            result = new SpriteFrames(frameId);
            // Any exception while loading the atlas or reading the parts makes create return null;
            // the stream is closed either way.
            if (hasImage) {
                result.loadImageFrom(defaultPrefix, frameId, data);
            }
            result.readParts(dis, false);
        } catch (Exception e) {
            result = null;
        } finally {
            Utils.closeQuietly(dis);
        }
        return result;
    }

    /**
     * 读取部件数组。
     *
     * @param dis     数据流，位于部件数量字节处
     * @param shortXY 为 true 时坐标按无符号字节读取，否则按 short 读取
     */
    protected final void readParts(DataInputStream dis, boolean shortXY)
            throws IOException {
        // Count is an unsigned byte from 0 to 255. With 0 the arrays stay null, so findPartIndex
        // returns -1, the size getters return 0 and paint draws nothing.
        short count = Utils.toUnsigned(dis.readByte());
        if (count <= 0) {
            return;
        }
        partIds = new byte[count];
        offsetX = new short[count];
        offsetY = new short[count];
        flipFlags = new byte[count];
        blendModes = new byte[count];
        // Each record is an id byte, X, Y, a width byte and a height byte: 7 bytes with short
        // coordinates, 5 with byte ones.
        for (int i = 0; i < count; i++) {
            partIds[i] = dis.readByte();
            if (shortXY) {
                offsetX[i] = Utils.toUnsigned(dis.readByte());
                offsetY[i] = Utils.toUnsigned(dis.readByte());
            } else {
                offsetX[i] = dis.readShort();
                offsetY[i] = dis.readShort();
            }
            flipFlags[i] = dis.readByte();
            blendModes[i] = dis.readByte();
        }
    }

    /**
     * 浅拷贝：图集和各数组与原对象共享。
     */
    public static SpriteFrames copy(SpriteFrames src) {
        if (src == null) {
            return null;
        }
        SpriteFrames s = new SpriteFrames(src.frameId);
        s.image = src.image;
        s.partIds = src.partIds;
        s.offsetX = src.offsetX;
        s.offsetY = src.offsetY;
        s.flipFlags = src.flipFlags;
        s.blendModes = src.blendModes;
        return s;
    }

    /**
     * 按部件 id 查找其索引；只有一个部件时直接返回 0。
     */
    public final byte findPartIndex(byte part) {
        if (partIds == null) {
            return -1;
        }
        int len = partIds.length;
        // A single part matches any requested id.
        if (len == 1) {
            return 0;
        }
        // The search stops at index 127 so the byte cast stays non-negative; parts beyond it are
        // never found.
        for (int i = 0; i < len && i <= Byte.MAX_VALUE; i++) {
            if (partIds[i] == part) {
                return (byte) i;
            }
        }
        return -1;
    }

    private static boolean isMirrored(int blend) {
        if (blend == 5 || blend == 6) {
            return true;
        }
        return false;
    }

    /**
     * 返回指定部件的宽度（变换 5、6 时宽高互换）。
     */
    public final int getPartWidth(int partId, int blendMode) {
        // Widths live in flipFlags and heights in blendModes; transform 5 or 6 returns the height
        // instead, so a 10 by 20 part reports 20.
        if (flipFlags == null || partId < 0 || partId >= flipFlags.length) {
            return 0;
        }
        if (isMirrored(blendMode)) {
            return (int) Utils.toUnsigned(blendModes[partId]);
        }
        return (int) Utils.toUnsigned(flipFlags[partId]);
    }

    /**
     * 返回指定部件的高度（变换 5、6 时宽高互换；id 在 8000-10000 及 15000-15999 时为 0）。
     */
    public final int getPartHeight(int partId, int blendMode) {
        // Ids 8000 to 10000 and 15000 to 15999 report height 0 for every part.
        if (frameId >= 8000 && frameId <= 10000) {
            return 0;
        }
        if (frameId >= 15000 && frameId < 16000) {
            return 0;
        }
        if (blendModes == null || partId < 0 || partId >= blendModes.length) {
            return 0;
        }
        if (isMirrored(blendMode)) {
            return (int) Utils.toUnsigned(flipFlags[partId]);
        }
        return (int) Utils.toUnsigned(blendModes[partId]);
    }

    /**
     * 绘制指定部件。
     *
     * @param partId    部件索引（可由 findPartIndex 得到）
     * @param hasAlpha  为 true 时按翻转绘制：X 按宽度奇偶校正，变换取翻转后的值
     * @param blendMode 绘制变换
     * @param scale     锚点
     */
    public final void paint(Graphics g, int partId, int x, int y, boolean hasAlpha,
            int blendMode, int scale) {
        if (image == null) {
            return;
        }
        if (offsetX == null || partId < 0 || partId >= offsetX.length) {
            return;
        }
        short dx = offsetX[partId];
        short dy = offsetY[partId];
        short flags = Utils.toUnsigned(flipFlags[partId]);
        short blendSel = Utils.toUnsigned(blendModes[partId]);

        if (hasAlpha) {
            // When hasAlpha is set, an odd width shifts x left by one, e.g. width 15 moves x from
            // 50 to 49, and the given transform is replaced by its Formatter.flipTransform value.
            x = x - (flags & 1);
            blendMode = Formatter.flipTransform(blendMode);
        }
        // Cuts the rectangle at (dx, dy), sized flags by blendSel, out of the atlas, with scale
        // passed as the anchor.
        Formatter.drawRegion(g, this.image.getImage(), dx, dy, flags, blendSel, blendMode, x, y, scale);
    }
}
