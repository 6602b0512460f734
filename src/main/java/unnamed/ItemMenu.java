/*
 * Holds a menu entry's target node and level, and fills two parallel vectors with option labels
 * and action codes. buildMenu chooses the options from the rad code and whether the player has
 * officer rank, then can strip the placeholder rows. Each label index must line up with its code
 * in the data vector.
 */
package unnamed;

import java.util.Vector;

public final class ItemMenu{
    public byte type;
    public MapNode target;
    public byte unused;
    public byte level;
    
    /**
     * Passes true, mask 1 and the current level to Utils.setBits, and stores the result truncated
     * to a byte. The delta and up arguments are not read.
     */
    public final void adjustLevel(int delta, boolean up) {
        this.level = (byte) Utils.setBits(true, 1, this.level);
    }
    
    /**
     * Returns a fixed placeholder text when no target node is set.
     */
    public final String getTargetName() {
        MapNode node = this.target;
        if (node != null) {
            return node.getName();
        }
        return "(未知)";
    }
    
    /**
     * obj must be non-null for anything to happen, but its fields are never read. Only rad 13111
     * and 13112 add options, and any other code leaves the vectors as they were. A non-officer
     * gets a null label paired with code -1, followed by the common option 30051.
     */
    public static void buildMenu(ItemMenu obj, Vector itemAttackMenu, Vector itemAttackData, int rad, boolean skipEmpty) {
        if (obj == null) return;
        boolean isOfficer = WarScene.isOfficerRank(GameController.player);
        if (rad == 13111) {
            if (isOfficer) {
                Utils.addOption(itemAttackMenu, Constants.getText(154), itemAttackData, 30062);
                Utils.addOption(itemAttackMenu, Constants.getText(156), itemAttackData, 30064);
                Utils.addOption(itemAttackMenu, Constants.getText(79), itemAttackData, 30051);
            } else {
                Utils.addOption(itemAttackMenu, null, itemAttackData, -1);
                Utils.addOption(itemAttackMenu, Constants.getText(79), itemAttackData, 30051);
            }
        } else if (rad == 13112) {
            if (isOfficer) {
                Utils.addOption(itemAttackMenu, Constants.getText(155), itemAttackData, 30063);
                Utils.addOption(itemAttackMenu, Constants.getText(156), itemAttackData, 30064);
                Utils.addOption(itemAttackMenu, Constants.getText(79), itemAttackData, 30051);
            } else {
                Utils.addOption(itemAttackMenu, null, itemAttackData, -1);
                Utils.addOption(itemAttackMenu, Constants.getText(79), itemAttackData, 30051);
            }
        }
        // The loop walks backwards so removing a row doesn't shift the indices still to be
        // checked. It removes from both vectors at the same index to keep labels and codes paired.
        if(skipEmpty){
        	int count = itemAttackMenu.size();
        	for(int i = count-1; i >= 0; --i){
        		if(itemAttackMenu.elementAt(i)==null){        			
        			itemAttackMenu.removeElementAt(i);
        			itemAttackData.removeElementAt(i);
        		}
        	}
        }
    }
}
