/*
 * A flying object that starts at a point and follows a computed arc until a random 8 to 12 seconds
 * have passed. Once setTarget is called, it eases toward the target instead. advance is called
 * each tick and returns true when the flight is over. render clamps the vertical position into the
 * screen before drawing. hitTest and intersects treat the sprite offset as the bottom centre of
 * its box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 投射物 - 先按抛物线飞行，设定目标后飞向目标
public final class Projectile {
    private GameSprite sprite;   // 图形精灵
    private int flags;           // 标志位 (位2: 已设定目标)
    private long expireTime;     // 过期时间
    private short startX;        // 起始X
    private short startY;        // 起始Y
    private int speed;           // 发射角度
    private byte lifetime;       // 速度倍率
    private int stepX;           // X方向分量
    private int stepY;           // Y方向分量
    private int spread;          // 水平飞行距离上限
    private short targetX;       // 目标X
    private short targetY;       // 目标Y
    private int frame;          // 已飞行帧数

    // 常量边界
    private static final int QUARTER_WIDTH = MainCanvas.screenWidth / 4;
    private static final int HALF_WIDTH = MainCanvas.screenWidth / 2;
    private static final int RIGHT_LIMIT = MainCanvas.screenWidth - 60;

    // 检查标志位 (始终检查位2)
    public final boolean hasFlag(int flag) {
        return (flags & 2) != 0;
    }

    public final int getSpriteHeight() {
        return sprite.getSpriteId();
    }

    // 构造函数
    public Projectile(int startX, int startY, GameSprite sprite) {
        this.sprite = sprite;
        sprite.setOffset(startX, startY);
        sprite.getCurrentAction().reset();
        expireTime = System.currentTimeMillis() + Utils.randomRange(8000, 12000);
        this.startX = (short)startX;
        this.startY = (short)startY;
        // The angle is three times a random value from 1 to 27. lifetime scales the cosine and
        // sine into stepX and stepY.
        speed = Utils.randomRange(1, 27) * 3;
        lifetime = (byte)Utils.randomRange(10, 20);
        stepX = Trig.cos(speed) * lifetime;
        stepY = Trig.sin(speed) * lifetime;
        int padding = 0;
        // Angles above 45 take 20 off both ends of the horizontal distance range.
        if (speed > 45) {
            padding = 20;
        }
        spread = Utils.randomRange(QUARTER_WIDTH - padding, HALF_WIDTH - padding);
    }

    // 碰撞测试 - 点是否在精灵内
    public final boolean hitTest(int x, int y) {
        int w = sprite.getWidth();
        int h = sprite.getHeight();
        // The box is centred horizontally on offsetX and extends upward from offsetY.
        return Utils.rectContains(sprite.offsetX - w/2, sprite.offsetY - h, w, h, x, y);
    }

    // 碰撞测试 - 矩形相交
    public final boolean intersects(int x, int y, int w, int h) {
        int spriteW = sprite.getWidth();
        int spriteH = sprite.getHeight();
        return Utils.rectsOverlap(x, y, w, h,
                                    sprite.offsetX - spriteW/2,
                                    sprite.offsetY - spriteH,
                                    spriteW, spriteH);
    }

    // 设置目标
    public final void setTarget(int x, int y) {
        targetX = (short)x;
        targetY = (short)y;
        flags |= 2;
    }

    // 移动 - 更新投射物位置
    public final boolean advance() {
        sprite.update();
        if (hasFlag(2)) {
            // With a target set, the flight ends once x equals targetX exactly; y is not compared.
            if (sprite.offsetX == targetX) {
                return true;
            }
            sprite.offsetX = (short)Utils.smooth(sprite.offsetX, targetX, false);
            sprite.offsetY = (short)Utils.smooth(sprite.offsetY, targetY, false);
            return false;
        }
        if (System.currentTimeMillis() >= expireTime) {
            return true;
        }
        // Past the spread or right limit the projectile stops moving but stays in flight until
        // expiry.
        if (sprite.offsetX > startX + spread || sprite.offsetX > RIGHT_LIMIT) {
            return false;
        }
        frame++;
        int newX = startX + stepX * frame / 100000;
        int gravity = 0;
        if (stepY > 0) {
            gravity = frame << 2;
        }
        // Position is recomputed from the start point and frame count each tick. For example, with
        // stepY 2000000 at frame 5, this gives 100 - 25 + 20, so y is 95 above startY.
        int newY = startY - (stepY * frame / 100000 - frame * frame + gravity);
        sprite.setOffset(newX, newY);
        return false;
    }

    // 渲染
    public final void render(Graphics g) {
        int maxY = MainCanvas.screenHeight - 30;
        // The clamp writes back into the sprite, keeping y between 30 and screen height minus 30.
        if (sprite.offsetY > maxY) {
            sprite.offsetY = (short)maxY;
        }
        if (sprite.offsetY < 30) {
            sprite.offsetY = 30;
        }
        sprite.draw(g, 0, 0);
    }
}
