/*
 * Holds one scripted action, built either by a factory method or from bytes, and runs it step by
 * step through repeated execute calls until bit 2 of its flags marks it finished. A walk (type 14)
 * finds a path and expands it into one tile-step child (type 15) per direction. It runs one child
 * call per execute and advances when that child reports finished. serialize and deserialize turn
 * unit lists and command records into byte form. Each readFields case reads only the fields its
 * type carries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScriptCommand {
    public int type;
    public ScriptCommand[] children;
    public byte[] data;
    /**
     * Bit 2 means the command is finished and is what callers poll through hasFlag; bit 4 means a
     * tile step has already found its target and set its frame count.
     */
    private int flags;
    private MapNode target;
    /**
     * Counts calls made so far in a tile step; marks the phase of a walk, where 0 means the path
     * is not yet planned; and carries the presence bits read for types 33 and 34.
     */
    public int state;
    private byte mode;
    private int frameCount;
    /**
     * For a walk, 1 means it stops one tile short; for type 80 it is passed to findTarget as the
     * option; for types 33 and 34 it holds an unsigned 16-bit value.
     */
    public int extra;
    /**
     * Index of the walk child being run; it only ever increases.
     */
    private int childIndex;
    public short key;
    public byte[] argBytes;
    public byte tileX;
    public byte tileY;
    
    public int resultTarget = 0;
    public int param;

    static {
        // Allocates and discards a one-byte buffer
        (new byte[1])[0] = 0;
    }
    
    /**
     * Ends with every bit of mask set in flags and all other bits left as they were.
     */
    private void setFlag(int mask, boolean on) {
        this.flags &= ~mask;
        this.flags |= mask;
    }
    
    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }
    
    /**
     * type is always the constructor argument.
     */
    private ScriptCommand(int type) {
        this.type = 0;
        this.type = type;
    }
    
    /**
     * Does one call's worth of work for the command's type. Types without a case here, such as 20
     * or 32, do nothing and never set bit 2.
     */
    public final void execute() {
        byte row;
        byte col;
        byte nodeType;
        int size;
        switch(this.type) {
            case 1:
                this.setFlag(2, true);
                GameController.executeCommand(this.param);
                return;
            // Moves the target by (tileX, tileY) pixels in one call (createMove's step), facing the
            // direction of that step. The step finishes even when no target is found.
            case 80:
                row = this.tileX;
                col = this.tileY;
                nodeType = this.mode;
                int playerId = this.param;
                int flags = this.extra;
                this.setFlag(2, true);
                this.target = findTarget(playerId, flags, nodeType);
                if(this.target != null)
                {
                    byte dir = AutoRoute.directionOf(row, col, false);
                    if(this.target.getMode() != dir)
                    {
                        this.target.setMode(dir);
                    }
                    this.target.setLayerEnabled(true);
                    this.target.translate(row,col);
                    this.target.setFlagBit(true, 1);
                }
                return;
            case 81:
                this.setFlag(2, true);
                // A pause finishes on its first call and only copies its parameter into
                // resultTarget.
                this.resultTarget = this.param;
                return;
            case 14:
                row = this.tileX;
                col = this.tileY;
                int targetId = this.param;
                
                // A missing target returns without setting bit 2, so the lookup is tried again on
                // the next call.
                if (this.state == 0)
                {
                    this.target = findTarget(targetId, 0, (byte)3);
                    if (this.target == null)
                    {
                        return;
                    }
                    
                    if (this.target.isQueued())
                    {
                        this.setFlag(2, true);
                        break;
                    }
                    else if (MainCanvas.sceneState == 62)
                    {
                        this.target.setFlagBit(true, 1);
                        this.target.setTilePosition(row, col);
                        this.setFlag(2, true);
                        break;
                    }
                    else
                    {
                        java.util.Vector path = GameController.findPath(this.target.getTileX(), this.target.getTileY(), row, col, false);
                        size = path.size();
                        
                        // Adjust path size based on single target flag
                        if (this.isSingle())
                        {
                            // A single walk drops the final step so the walker stops next to the
                            // tile rather than on it. A path of one step then becomes zero, which
                            // takes the no-movement branch.
                            size--;
                        }
                        
                        if (size <= 0)
                        {
                            // No movement needed
                            this.target.setFlagBit(true, 1);
                            if (this.isSingle())
                            {
                                Quest monster = GameController.findMonsterAt(row, col);
                                if (monster != null)
                                {
                                    if (monster != null)
                                        Quest.handleQuestClick(monster);
                                }
                            }
                            else
                            {
                                this.target.setTilePosition(row, col);
                            }
                            this.setFlag(2, true);
                            break;
                        }
                        else
                        {
                            // Create child movement commands
                            this.children = new ScriptCommand[size];
                            for (int i = 0; i < size; i++)
                            {
                                // Each path element is a boxed direction byte. It becomes a tile
                                // step of 4 pixels per call for the same target id and the
                                // target's own kind.
                                byte direction = ((Byte)path.elementAt(i)).byteValue();
                                ScriptCommand moveCmd = createCommand(targetId, direction, (byte)4, this.target.getKind());
                                this.children[i] = moveCmd;
                            }
                            // Once children exist the walk never re-plans; later calls go straight
                            // to running the children below.
                            this.state = 1;
                        }
                    }
                }
                
                boolean allDone = true;
                
                // Only one child call runs per execute, and this includes the call that built the
                // children. The walk ends on the execute after the last child reports finished.
                if (this.children != null && this.childIndex >= 0 && this.childIndex < this.children.length)
                {
                    // Execute child commands in sequence
                    if (this.children[this.childIndex] == null)
                    {
                        this.childIndex++;
                    }
                    else
                    {
                        this.children[this.childIndex].execute();
                        if (this.children[this.childIndex].hasFlag(2))
                        {
                            this.childIndex++;
                        }
                    }
                    allDone = false;
                }
                else
                {
                    // All children done
                    allDone = true;
                }
                
                if (allDone)
                {
                    this.setFlag(2, true);
                    if (this.isSingle())
                    {
                        Quest monster = GameController.findMonsterAt(row, col);
                        if (monster != null)
                        {
                            if (monster != null)
                                Quest.handleQuestClick(monster);
                        }
                    }
                }
                return;
            case 15:             // move one tile step
                row = this.tileX;
                col = this.tileY;
                nodeType = this.mode;
                int nodeId = this.param;
                
                if (!this.hasFlag(4))
                {
                    this.target = findTarget(nodeId, 0, nodeType);
                    if (this.target == null)
                    {
                        this.setFlag(2, true);
                        break;
                    }
                    else
                    {
                        // With style 4 this gives 4 calls of 4 pixels each, 16 pixels in all. The
                        // step value must be non-zero.
                        this.frameCount = (int)(16/col);  // frames per step
                        if (this.target.getMode() != row)
                        {
                            this.target.setMode(row);
                        }
                        this.target.setLayerEnabled(true);
                        this.setFlag(4, true);
                    }
                }

                int steps = col;
                // Directions 0 and 1 move along +x and -x, and 2 and 3 along +y and -y. 4 moves
                // (-,-), 5 (-,+), 6 (+,-) and 7 (+,+), where the first sign applies to x and the
                // second to y.
                switch(row){
                case 7:
                    this.target.translate(steps,steps);
                    break;
                case 6:
                    this.target.translate(steps,-steps);
                    break;
                case 3:
                    this.target.translate(0,-steps);
                    break;                    
                case 0:
                    this.target.translate(steps,0);
                    break;
                default:
                    switch(row){
                    case 4:
                        this.target.translate(-steps,-steps);
                        break;
                    case 5:
                        this.target.translate(-steps,steps);
                        break;
                    case 1:
                        this.target.translate(-steps,0);
                        break;      
                    case 2:
                        this.target.translate(0,steps);
                        break;
                    }
                    break;
                }               
                // After frameCount calls the target gets flag bit 1 and the step finishes.
                this.state++;
                if(this.state >= this.frameCount){
                    this.target.setFlagBit(true,1);
                    this.setFlag(2,true);
                }
                return;
            default:
                break;
        }
    }
    

    
    /**
     * Kind 1 looks up a monster by id and kind 3 a player by id. Kind 4 gives the parent of that
     * player, or null if there is none. Kind 5 and any other kind give null. option is not read.
     */
    private static MapNode findTarget(int nodeId, int option, byte kind) {
        MapNode node = null;
        byte nodeType = kind;
        if(nodeType != 1) {
            if(nodeType != 3) {
                if(nodeType != 4) {
                    if(nodeType != 5) {
                        
                    } else {
                        node = GameController.findPlayer(nodeId);
                        if(node != null) {
                            node = null;
                        }
                    }
                } else {
                    node = GameController.findPlayer(nodeId);
                    if(node != null) {
                        node = node.getParent();
                    }
                }
            } else {
                node = GameController.findPlayer(nodeId);
            }
        } else {
            node = GameController.findMonsterById(nodeId, false);
        }
        return node;
    }
    
    /**
     * A walk of the node (found as kind 3 by id) to the tile: type 14. single stops one step short
     * and opens the NPC standing on the tile.
     */
    public static ScriptCommand createWalk(int targetId, byte tileX, byte tileY, boolean single) {
        ScriptCommand cmd = new ScriptCommand(14);
        cmd.tileX = tileX;
        cmd.tileY = tileY;
        cmd.param = targetId;
        cmd.extra = single ? 1 : 0;
        return cmd;
    }

    /**
     * The frame count is stored as param, and execute copies it into resultTarget.
     */
    public static ScriptCommand createPause(int frames) {
        ScriptCommand cmd = new ScriptCommand(81);
        cmd.param = frames;
        return cmd;
    }
    
    /**
     * direction goes into tileX and the per-call pixel step into tileY, which execute reads back
     * as row and col for type 15.
     */
    public static ScriptCommand createCommand(int targetId, byte direction, byte style, byte nodeType) {
        ScriptCommand command = new ScriptCommand(15);
        command.tileY = style;
        command.tileX = direction;
        command.mode = nodeType;
        command.param = targetId;
        return command;
    }
    
    /**
     * Stores the row and column offsets truncated to bytes.
     */
    public static ScriptCommand createMove(int playerId, int row, int col, byte nodeType) {
        ScriptCommand cmd = new ScriptCommand(80);
        cmd.tileX = (byte)row;
        cmd.tileY = (byte)col;
        cmd.mode = nodeType;
        cmd.param = playerId;
        cmd.extra = 0;
        return cmd;
    }
    
    private boolean isSingle() {
        return extra == 1;
    }

    /**
     * Returns null for an empty array or on any write failure. The count byte covers only non-null
     * units. Each record holds id, kind2, kind, name, hp, attack, flags2 and the packed value.
     * Kind 3, and any kind other than 1, 2 or 4, also gets strength and defense, so a reader must
     * branch on kind the same way.
     */
    public static ScriptCommand serialize(Unit[] units, int type) {
        if (units.length <= 0) return null;
        ScriptCommand cmd = new ScriptCommand(20); // store units (type 20)
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Count non-null units
            int count = 0;
            for (int i = 0; i < units.length; i++) if (units[i] != null) count++;
            // writeByte keeps only the low 8 bits, so a count above 255 wraps.
            dos.writeByte(count);
            for (int i = 0; i < units.length; i++) {
                Unit unit = units[i];
                if (unit == null) continue;
                dos.writeInt(unit.getId());
                dos.writeByte(unit.kind2);
                dos.writeByte(unit.getKind());
                dos.writeUTF(unit.getName());
                dos.writeInt(unit.hp);
                dos.writeInt(unit.attack);
                dos.writeInt(unit.flags2);
                switch (unit.getKind()) {
                    case 1:
                        dos.writeInt(unit.getPacked());
                        break;
                    case 2:
                        dos.writeInt(unit.getPacked());
                        break;
                    case 3:
                    default:
                        dos.writeInt(unit.getPacked());
                        dos.writeInt(unit.getStrength());
                        dos.writeInt(unit.getDefense());
                        break;
                    case 4:
                        dos.writeInt(unit.getPacked());
                        break;
                }
            }
            cmd.data = baos.toByteArray();
            return cmd;
        } catch (Exception e) {
            return null;
        } finally {
            Utils.closeQuietly(baos);
            Utils.closeQuietly(dos);
        }
    }

    /**
     * Stores x truncated to a byte. Type 32 is the one readFields fills with the same two fields.
     */
    public static ScriptCommand create32(int x, byte y) {
        ScriptCommand cmd = new ScriptCommand(32);
        cmd.tileX = (byte) x;
        cmd.tileY = y;
        return cmd;
    }
    
    /**
     * Type 31 reads its children recursively, each one led by its own type byte. A negative
     * argument count throws here and makes deserialize return null.
     */
    private void readFields(DataInputStream dis) throws IOException {
        int size;
        switch(this.type) {
            case 31:
                this.tileX = dis.readByte();
                byte argCount = dis.readByte();
                this.argBytes = new byte[argCount];
                for (int i = 0; i < argCount; i++) {
                    this.argBytes[i] = dis.readByte();
                }
                short dataLength = dis.readShort();
                if (dataLength > 0) {
                    this.data = new byte[dataLength];
                    dis.readFully(this.data);
                }
                byte childCount = dis.readByte();
                if (childCount > 0) {
                    this.children = new ScriptCommand[childCount];
                    for (int i = 0; i < childCount; i++) {
                        ScriptCommand child = new ScriptCommand(dis.readByte());
                        child.readFields(dis);
                        this.children[i] = child;
                    }
                }
                return;
            case 33:
            case 34:
                this.tileX = dis.readByte();
                this.state = dis.readShort();
                // The highest set width bit wins: 8192 reads an int, 4096 a short and 2048 a byte.
                // With none of them set, param keeps its value. The 1024 bit adds an unsigned
                // short in extra.
                if(Formation.hasBit(this.state, 8192)) {
                    this.param = dis.readInt();
                } else if(Formation.hasBit(this.state, 4096)) {
                    this.param = dis.readShort();
                } else if(Formation.hasBit(this.state, 2048)) {
                    this.param = dis.readByte();
                }
                if(Formation.hasBit(this.state, 1024)) {
                    this.extra = dis.readShort() & 0xFFFF;
                }
                return;
            case 32:
                this.tileX = dis.readByte();
                this.tileY = dis.readByte();
                return;
            case 35:
            case 36:
                size = dis.readShort();
                if(size > 0) {
                    this.data = new byte[size];
                    dis.readFully(this.data);
                }
                return;
            case 37:
                this.param = dis.readInt();
                this.tileX = dis.readByte();
                this.tileY = dis.readByte();
                return;
            default:
                break;
        }
    }
    
    /**
     * The first byte gives the type and the rest is read by readFields. Any exception, including
     * truncated data, gives null, and key is set only on success.
     */
    public static ScriptCommand deserialize(byte[] data, short key) {

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            ScriptCommand cmd = new ScriptCommand(dis.readByte());
            cmd.readFields(dis);
            cmd.key = key;
            return cmd;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            Utils.closeQuietly(bais);
            Utils.closeQuietly(dis);
        }
    }
    
    /**
     * Removes every pause (type 81) from the vector; null or empty input does nothing. The vector
     * is walked from the end so each removal leaves the unchecked indices in place.
     */
    public static void removeAllPauses(java.util.Vector commands, int dummy) {
        if (commands == null) return;
        int size = commands.size();
        if (size == 0) return;
        
        // Iterate backwards to safely remove elements
        for (int i = size - 1; i >= 0; i--) {
            ScriptCommand cmd = (ScriptCommand)commands.elementAt(i);
            if (cmd != null && cmd.type == 81) {
                commands.removeElement(cmd);
            }
        }
    }
}
