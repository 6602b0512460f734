/*
 * Runs one battle hit animation as a timed task. The constructor builds one sprite per target for
 * every type except 1. tick advances a phase counter, steers or spawns sprites, updates them, and
 * ends the task at phase 20 or when no sprite is left. Types 2 and 3 keep each sprite paired with
 * its target in two parallel vectors and move the sprite toward that target every tick. Type 1
 * ignores targets and scatters random sprites during its early phases. applyCellValues reports the
 * watched sprite's key frame once, and paint draws the live sprites.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HitEffect extends ActionTask {
    // 模板
    private GameSprite template;

    // 等待命中判定的特效
    private GameSprite finalParticle;

    // 特效列表
    private Vector particles = new Vector();

    // 受击目标缓存 (与 particles 一一对应，特效跟随受击目标坐标移动)
    private Vector activeTargets;

    // 目标
    private Unit[] targets;

    /**
     * The source is stored in cell before loadCellsFromData runs, because sprite placement reads
     * the source's sprite, size and side.
     */
    public HitEffect(BattleView game, byte effectType, Unit source, Unit[] targets, GameSprite template) {
        super(game, effectType);
        this.cell = source;
        this.targets = targets;
        this.template = template;
        loadCellsFromData();
    }

    // 为每个目标创建一个特效
    private final void loadCellsFromData() {
        // Type 1 spawns its sprites in tick, so activeTargets stays null for it; any code reading
        // activeTargets must allow for that.
        if (this.type == 1) return;
        this.activeTargets = new Vector();
        if (this.targets == null) return;
        // Nothing is built without a source sprite.
        if (this.cell != null && this.cell.upgradeTarget != null) {
            boolean isLeft = Formation.isMainTier(this.cell.kind2);
            for (int i = 0; i < this.targets.length; i++) {
                Unit target;
                // A target is skipped if it or its sprite is null, or if cloning fails. particles
                // and activeTargets can then be shorter than targets, but they grow together,
                // index for index.
                if ((target = this.targets[i]) != null && target.upgradeTarget != null) {
                    GameSprite gamesprite;
                    if ((gamesprite = GameSprite.cloneSprite(this.template, true)) != null) {
                        gamesprite.setFrame(1);
                        gamesprite.setLooping(true);
                        // Only the first sprite created is watched for the key frame, so
                        // applyCellValues fires once per effect, not once per target.
                        if (this.finalParticle == null) this.finalParticle = gamesprite;
                        gamesprite.setHidden(isLeft);
                        short y = 0;
                        int x = 0;
                        // Type 2 starts at the source's edge on the facing side, level with the
                        // source. For example, a source at x 100 with width 40 starts at 80 when
                        // isMainTier is false and at 120 when it is true.
                        if (this.type == 2) {
                            short srcX = this.cell.upgradeTarget.offsetX;
                            short srcY = this.cell.upgradeTarget.offsetY;

                            if (!isLeft) {
                                x = srcX - this.cell.upgradeTarget.getWidth() / 2;
                            } else {
                                x = srcX + this.cell.upgradeTarget.getWidth() / 2;
                            }

                            y = srcY;
                        } else {
                            // Other types start at a screen edge, moved inward by the source's
                            // width and level with the target, so they travel across toward it.
                            x = (!isLeft) ? MainCanvas.screenWidth : 0;
                            y = target.upgradeTarget.offsetY;
                            if (!isLeft)
                                x -= this.cell.upgradeTarget.getWidth();
                            else
                                x += this.cell.upgradeTarget.getWidth();
                        }

                        gamesprite.setOffset(x, y);
                        this.particles.addElement(gamesprite);
                        this.activeTargets.addElement(target);
                    }
                }
            }
        }
    }

    public final void tick() {
        GameSprite sprite;
        // phase is raised before the test, so the tick that brings it to 20 finishes without
        // touching any sprite.
        this.phase++;
        if (this.phase >= 20) {
            finish();
            return;
        }
        int i;
        switch (this.type) {
            case 2:
            case 3:
                HitEffect hitEffect = this;
                // Each sprite follows its target's current position through Utils.smooth, so a
                // target that moves is still reached.
                for (i = hitEffect.particles.size() - 1; i >= 0; --i) {
                    if ((sprite = (GameSprite) hitEffect.particles.elementAt(i)) != null) {
                        Unit target = null;
                        if (i < hitEffect.activeTargets.size())
                            target = (Unit) hitEffect.activeTargets.elementAt(i);
                        if (target != null && target.upgradeTarget != null) {
                            short dstX = target.upgradeTarget.offsetX;
                            short dstY = target.upgradeTarget.offsetY;
                            sprite.offsetX = (short) Utils.smooth(sprite.offsetX, dstX, true);
                            sprite.offsetY = (short) Utils.smooth(sprite.offsetY, dstY, true);
                        }
                    }
                }
                break;
            case 1:
                HitEffect hitEffect1 = this;
                // While phase is below 5, each tick adds three clones. x keeps a 30 px margin on
                // one side and 90 on the other, chosen by side. y runs from the position of slot
                // (0,1) to 40 px above the bottom of the screen.
                if (hitEffect1.cell != null && hitEffect1.phase < 5) {
                    boolean isLeft = Formation.isMainTier(hitEffect1.cell.kind2);
                    for (int n = 0; n < 3; n++) {
                        GameSprite spawned;
                        if ((spawned = GameSprite.cloneSprite(hitEffect1.template, true)) != null) {
                            spawned.setFrame(1);
                            spawned.setLooping(true);
                            if (isLeft) spawned.setHidden(true);

                            int x = 0;
                            int y = 0;
                            if (!isLeft) {
                                x = Utils.randomRange(30, hitEffect1.game.screenWidth - 90);
                            } else {
                                x = Utils.randomRange(90, hitEffect1.game.screenWidth - 30);
                            }
                            y = Utils.randomRange(hitEffect1.game.getSlotPosition(0, 1), hitEffect1.game.screenHeight - 40);
                            spawned.setOffset(x, y);
                            hitEffect1.particles.addElement(spawned);
                            // The watched sprite is the first one spawned when phase is 4.
                            if (hitEffect1.phase == 4 && hitEffect1.finalParticle == null) {
                                hitEffect1.finalParticle = spawned;
                            }
                        }
                    }
                }
                break;
        }
        // Walking backward lets a removal at i leave the unvisited lower indices in place.
        // Removing the matching activeTargets entry keeps the two vectors aligned.
        for (i = this.particles.size() - 1; i >= 0; --i) {
            if ((sprite = (GameSprite) this.particles.elementAt(i)) != null) {
                sprite.update();
                if (!sprite.isPlaying()) {
                    this.particles.removeElement(sprite);
                    if (this.activeTargets != null && i < this.activeTargets.size()) {
                        this.activeTargets.removeElementAt(i);
                    }
                }
            }
        }
        // The task finishes early once every sprite has stopped, or at once if none was ever
        // created.
        if (this.particles.size() <= 0) finish();
    }

    // 等待中的特效到达关键帧时返回 true（只触发一次）
    public final boolean applyCellValues() {
        // Returns false when there is no watched sprite, e.g. all clones failed or the key frame
        // was already reported.
        if (this.finalParticle == null) return false;
        if (Animator.isKeyFrame(this.finalParticle)) {
            this.finalParticle = null;
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        // Sprites are drawn from last to first, so earlier ones end up painted over later ones.
        for (int i = this.particles.size() - 1; i >= 0; --i) {
            GameSprite sprite;
            if ((sprite = (GameSprite) this.particles.elementAt(i)) != null) sprite.draw(graphics, 0, 0);
        }
    }
}
