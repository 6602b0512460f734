/*
 * Tracks progress on one quest goal: an id, a current/max count, a display label, a lazily loaded
 * sprite and a set of state bits. create fills the fields and loads the sprite at once. describe
 * renders the progress as "label(current/max)" with the current count coloured by whether the goal
 * is met.
 */
package unnamed;

public final class QuestEntry{
    private int flags;
    private GameSprite image;
    public int id;
    public int max;
    public int current;
    public String name;
    public String label;
    public byte rank;
    public long duration;
    
    public final void setState(boolean enable, int state) {
        this.flags = Utils.setBits(enable, state, this.flags);
    }
    
    /**
     * Passes mask first and the stored flags second to Utils.hasBits.
     */
    public final boolean hasState(int mask) {
        return Utils.hasBits(mask, this.flags);
    }
    
    public final String describe() {
        int current = this.current;
        int max = this.max;
        StringBuffer sb = new StringBuffer();
        // The current count gets 0x68500 once it reaches or passes max, and 0xFF0000 otherwise.
        // For example, 3/5 uses 0xFF0000 and 5/5 uses 0x68500.
        int color = (current >= max) ? 0x68500 : 0xFF0000;
        sb.append(this.label).append("(")
          .append(ColorText.colorize(new StringBuffer().append(current).append("").toString(), color))
          .append("/").append(max).append(")").append("\n");
        return sb.toString();
    }
    
    public final int getState() {
        return this.flags;
    }
    
    public static QuestEntry create(int id, int max, int current, int duration, String name, int flags) {
        QuestEntry entry = new QuestEntry();
        entry.id = id;
        entry.max = max;
        entry.current = current;
        entry.duration = duration;
        // The duration value doubles as the sprite id for ensureImage, so the image loads here,
        // before flags and name are set.
        entry.ensureImage();
        entry.flags = flags;
        entry.name = name;
        return entry;
    }
    
    /**
     * Loads the image only when none is held, so repeated calls reuse one sprite until clearImage
     * drops it and the next call reloads it.
     */
    public final void ensureImage() {
        if (this.image == null) {
            this.image = GameSprite.loadSprite((int)this.duration, false);
        }
    }
    
    public final void clearImage() {
        this.image = null;
    }
    
    public final GameSprite getImage() {
        return this.image;
    }
    

}
