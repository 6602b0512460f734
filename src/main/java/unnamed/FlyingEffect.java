/*
 * Keeps a shared list of decorative sprites that fly from beyond the bottom or right edge of the
 * screen toward a point just above and left of the top-left corner. spawn clears the list and the
 * two cached source sprites, then adds two effects of each requested kind. Each effect clones its
 * kind's cached sprite. updateAll moves every effect a share of its remaining distance on each
 * call, sends it over a fresh random path while restarts remain, and then drops it. drawAll paints
 * each sprite where updateAll left it, so spawn must run first for either to do anything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlyingEffect{
    /**
     * Shared by every instance; null until the first spawn with a positive type, and reset to null
     * at the start of each spawn.
     */
    private static Vector flyEffect;
    /**
     * Cached source sprite for kind 1, loaded once from id 2000; each fly effect draws a clone of
     * it.
     */
    private static GameSprite xuePian;
    /**
     * Cached source sprite for kind 2, loaded once from id 1208; each spark effect draws a clone
     * of it.
     */
    private static GameSprite huahen;
    private int x,y;
    private int targetX,targetY;
    /**
     * Wall-clock time in milliseconds by which the current path should be finished; updateAll
     * measures the remaining time against it.
     */
    private long endTime;
    /**
     * Restarts left before the effect is removed: 2 for a fly, which gives three passes in all,
     * and 3 for a spark, which gives four.
     */
    private byte stepsLeft;
    /**
     * Milliseconds per movement step; it sets a path's duration and splits the remaining time into
     * steps.
     */
    private static final int STEP_DELAY = 65;
    /**
     * 1 for a fly and 2 for a spark; updateAll uses it to choose which setup to rerun on a
     * restart.
     */
    private byte kind;
    private GameSprite sprite;
    
    private static FlyingEffect createFly() {
        if (xuePian == null) {
            xuePian = GameSprite.loadSprite(2000, false);
        }
        FlyingEffect fx = new FlyingEffect();
        fx.kind = 1;
        fx.sprite = GameSprite.cloneSprite(xuePian, true);
        fx.setupFly();
        return fx;
    }
    
    private void setupFly() {
        // An even roll starts just past the right edge, low on the screen; an odd roll starts just
        // below the bottom edge, near the right. Either way the path heads up and to the left,
        // toward the shared target range.
        if (Utils.randomDigit(10)%2 == 0) {
            this.x = MainCanvas.screenWidth + Utils.randomRange(10, 50);
            this.y = MainCanvas.screenHeight - Utils.randomRange(10, 80);
        } else {
            this.x = MainCanvas.screenWidth - Utils.randomRange(5, 50);
            this.y = MainCanvas.screenHeight + Utils.randomRange(10, 50);
        }
        targetX = Utils.randomRange(-20, -50);
        targetY = Utils.randomRange(-20, -50);
        int width = Math.abs(targetX - x);
        int height = Math.abs(targetY - y);
        // Duration scales with the longer axis. For example, with x=270 and targetX=-30 the width
        // is 300; at velocity 3 that gives 300*65/3 = 6500 ms, plus 500 ms, so the path lasts 7000
        // ms.
        int dist = width > height ? width : height;        
        int velocity = Utils.randomRange(2, 4);
        
        this.endTime = System.currentTimeMillis() + dist * STEP_DELAY / velocity + 500L;
        stepsLeft = 2;
    }
    
    private static FlyingEffect createSpark() {
        if (huahen == null) {
            huahen = GameSprite.loadSprite(1208, false);
        }
        
        FlyingEffect fx = new FlyingEffect();
        fx.kind = 2;
        fx.sprite = GameSprite.cloneSprite(huahen, true);
        fx.setupSpark();
        return fx;
    }
    
	private void setupSpark() {
        this.x = MainCanvas.screenWidth + Utils.randomRange(10, 50);
        this.y = MainCanvas.centerY - Utils.randomRange(50, 200);
        targetX = Utils.randomRange(-20, -50);
        // Spark paths are horizontal, so dist is just the horizontal gap.
        this.targetY = this.y;
        int width = Math.abs(targetX - x);
        int height = Math.abs(targetY - y);
        int dist = width > height ? width : height;        
        int velocity = Utils.randomRange(1, 2);
        
        this.endTime = System.currentTimeMillis() + dist * STEP_DELAY / velocity + 500L;
        stepsLeft = 3;        
    }
	
    public static void spawn(int type) {
        flyEffect = null;
        xuePian = null;
        huahen = null;
        // A zero or negative type clears every effect and leaves the list null, which makes
        // updateAll and drawAll return at once.
        if (type <= 0) return;
        if (flyEffect == null) flyEffect = new Vector();
        // Bit 1 adds two flies and bit 2 adds two sparks; a type of 3 adds all four.
        if(Utils.hasBits(type, 1)) {
            flyEffect.addElement(createFly());
            flyEffect.addElement(createFly());
        }
        if(Utils.hasBits(type, 2)) {
            flyEffect.addElement(createSpark());
            flyEffect.addElement(createSpark());
        }
    }
    
    public static void updateAll() {
        if (flyEffect == null || flyEffect.isEmpty()) return;
        for (int i = 0; i < flyEffect.size(); i++) {
            FlyingEffect effect = (FlyingEffect)flyEffect.elementAt(i);
            if (effect == null || effect.sprite == null) continue;
            
            // Update sprite animation
            effect.sprite.update();
            
            // Move towards target
            int timeLeft = (int)(effect.endTime - System.currentTimeMillis());
            if (timeLeft > 0) {
                // This local is not the field with the same name. It counts the 65 ms steps left
                // in the current time, so each call closes 1/n of the remaining gap. With 650 ms
                // left the effect moves a tenth of the way, and under 130 ms it snaps onto the
                // target.
                int stepsLeft = timeLeft / STEP_DELAY;
                if (stepsLeft <= 0) stepsLeft = 1;
                
                effect.x += (short)((effect.targetX - effect.x) / stepsLeft);
                effect.y += (short)((effect.targetY - effect.y) / stepsLeft);
            } else {
                // Once the time runs out, the effect leaves the list if no restarts remain;
                // otherwise it gets a new random path and a new end time.
                if (effect.stepsLeft <= 0) {
                    flyEffect.removeElement(effect);
                } else {
                    effect.stepsLeft--;
                    switch(effect.kind) {
                        case 1:
                            effect.setupFly();
                            break;
                        case 2:
                            effect.setupSpark();
                            break;
                    }
                }
            }
        }
    }
    
    public static void drawAll(Graphics g) {
        if (flyEffect == null || flyEffect.isEmpty()) return;
        for (int i = 0; i < flyEffect.size(); i++) {
            FlyingEffect effect = (FlyingEffect)flyEffect.elementAt(i);
            if (effect == null || effect.sprite == null) continue;
            effect.sprite.draw(g, effect.x, effect.y);
        }
    }
}
