/*
 * Loads animation, effect, monster and map image data from binary pack resources. loadTables fills
 * frameIndex and frames from "/ani/3.pn" and "/ani/3.pd", and getFrame finds an id's position in
 * an id table and returns the frame at that position. The load* methods map an id range to a group
 * number, and loadPacked pulls one entry out of "<prefix><group>.pd". loadData tries the 200 to
 * 204 packs before the effect packs. Each failure path returns null instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class AnimationLoader {
  /**
   * Id table for getFrame: the position of an id here is the index of its bytes in frames, so both
   * arrays must list the same entries in the same order.
   */
  public static short[] frameIndex;
  
  public static byte[][] frames;
  
  public static void loadTables() {
    frameIndex = loadShortTable("/ani/", 3);
    frames = loadFrameData("/ani/", 3);
  }
  
  /**
   * A missing resource or any read error yields null, and the stream is closed in every case.
   */
  private static byte[][] loadFrameData(String dir, int tier) {
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(Formatter.openResource(dir + 3 + ".pd"));
      return readFrames(dis);
    } catch (Exception e) {
    } finally {
      Utils.closeQuietly(dis);
    } 
    return null;
  }
  
  private static short[] loadShortTable(String dir, int tier) {
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(Formatter.openResource(dir + 3 + ".pn"));
      return readShorts(dis);
    } catch (Exception e) {
    } finally {
      Utils.closeQuietly(dis);
    } 
    return null;
  }
  
  /**
   * Layout: a short frame count, then for each frame an int length followed by that many bytes. A
   * negative count or length throws, and the caller turns that into null.
   */
  private static final byte[][] readFrames(DataInputStream dis) throws IOException {
    int count = dis.readShort();
    byte[][] frames = new byte[count][];
    for (int i = 0; i < count; i++) {
      frames[i] = new byte[dis.readInt()];
      dis.readFully(frames[i]);
    } 
    return frames;
  }
  
  private static final short[] readShorts(DataInputStream dis) throws IOException {
    short[] table = new short[dis.readShort()];
    for (int i = 0; i < table.length; i++)
      table[i] = dis.readShort(); 
    return table;
  }

  private static final int[] readInts(DataInputStream dis) throws IOException {
    int[] table = new int[dis.readShort()];
    for (int i = 0; i < table.length; i++)
      table[i] = dis.readInt(); 
    return table;
  }

  public static Hashtable cache = new Hashtable();
  
  public static void clearCache() {
    cache.clear();
  }
  
  /**
   * Returns null for a null or empty table, or when the search result is negative, which counts as
   * a miss.
   */
  public static byte[] getFrame(byte[][] table, short[] idArray, int id) {
    if (table != null && table.length > 0) {
      int index;
      if ((index = Utils.binarySearch(idArray, id)) < 0)
        return null;
      return table[index];
    } 
    return null;
  }
  
  /**
   * True for ids below 11000, from 12000 to 12999 and from 14000 to 14999. For example, 11500
   * gives false and 12500 gives true.
   */
  public static boolean isVariant(int id) {
    if (id < 11000)
      return true; 
    if (id >= 12000 && id < 13000)
      return true; 
    if (id >= 14000 && id < 15000)
      return true; 
    return false;
  }
  
  /**
   * Ids split into packs 200 to 204 by range: 7999 goes to 201, 8384 to 202 and 8385 to 203. Ids
   * of 20000 or more return null, and negative ids fall into 200.
   */
  public static byte[] loadAnim(int id) {
    int group = -1;
    if (id < 6000) {
      group = 200;
    } else if (id < 8000) {
      group = 201;
    } else if (id < 8385) {
      group = 202;
    } else if (id < 10000) {
      group = 203;
    } else if (id < 20000) {
      group = 204;
    } 
    if (group < 0)
      return null; 
    return loadPacked(id, group, "/ani/");
  }
  
  /**
   * Ids map to effect groups 10 to 27, and 17000 to 17999 or 20000 upward get no group and return
   * null. Groups 24, 25 and 26 are separate files, so id 18500 (group 26) reads "/ani/18500.png"
   * instead of a pack entry.
   */
  public static byte[] loadEffect(int id) {
    int group = -1;
    if (id < 4000) {
      group = 10;
    } else if (id < 5000) {
      group = 11;
    } else if (id < 6000) {
      group = 12;
    } else if (id < 7000) {
      group = 13;
    } else if (id < 8000) {
      group = 14;
    } else if (id < 8129) {
      group = 15;
    } else if (id < 8257) {
      group = 16;
    } else if (id < 8385) {
      group = 17;
    } else if (id < 8513) {
      group = 18;
    } else if (id < 8641) {
      group = 19;
    } else if (id < 8769) {
      group = 20;
    } else if (id < 12000) {
      group = 21;
    } else if (id < 14000) {
      group = 22;
    } else if (id < 15000) {
      group = 23;
    } else if (id < 16000) {
      group = 24;
    } else if (id >= 16000 && id < 17000) {
      group = 27;
    } else if (id >= 18000 && id < 19000) {
      group = 26;
    } else if (id >= 19000 && id < 20000) {
      group = 25;
    } 
    if (group == 24 || group == 26 || group == 25)
      return Formatter.readResource("/ani/" + id + ".png"); 
    if (group < 0)
      return null; 
    return loadPacked(id, group, "/ani/");
  }
  
  /**
   * Ids from 2100 through 3000 and from 4000 up have no group; the strict comparison leaves 3000
   * out.
   */
  public static byte[] loadMonsterAnim(int id) {
    int group = -1;
    if (id < 500) {
      group = 100;
    } else if (id < 700) {
      group = 101;
    } else if (id < 900) {
      group = 102;
    } else if (id < 1100) {
      group = 103;
    } else if (id < 1300) {
      group = 104;
    } else if (id < 1400) {
      group = 105;
    } else if (id < 2100) {
      group = 106;
    } else if (id > 3000 && id < 4000) {
      group = 107;
    } 
    if (group < 0)
      return null; 
    return loadPacked(id, group, "/ani/");
  }
  
  /**
   * the image bytes of a frame set: the 200 to 204 packs first, then the effect packs and files
   */
  public static byte[] loadData(int id) {
    byte[] data = loadAnim(id);
    if (data == null)
      data = loadEffect(id); 
    return data;
  }
  
  /**
   * the palette of a colour variant, the PLTE contents from "/ani/<id>.pal"; null when absent, which
   * leaves the variant in its base colours
   */
  public static byte[] loadPalette(short id) {
    return Formatter.readResource("/ani/" + id + ".pal");
  }
  
  /**
   * Map group is index + 1000 under "/map/", so index 5 reads entry 5 of "/map/1005.pd". Indexes
   * below -1000 are rejected.
   */
  public static byte[] loadMap(int index) {
    if (index + 1000 < 0)
      return null; 
    return loadPacked(index, index + 1000, "/map/");
  }
  
  /**
   * Pack layout: a short-counted id list, then a short-counted int offset table where entry i+1
   * ends record i, then the data. Offsets count from the end of that table. For offsets {0, 120,
   * 300} and match index 1, the loop skips 120 bytes and reads 180. A short offset table throws,
   * which returns null.
   */
  private static byte[] loadPacked(int id, int group, String prefix) {
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(Formatter.openResource(prefix + group + ".pd"));
      short[] ids = readShorts(dis);
      int index = Utils.binarySearch(ids, id);
      if (index < 0)
        return null; 
      int[] offsets = readInts(dis);
      if (offsets == null)
        return null; 
      int offset = offsets[index];
      int end = offsets[index + 1];
      byte[] data = new byte[end - offset];
      // skip may move fewer bytes than asked, or none. Reading one byte forces progress, and at
      // end of stream its EOFException returns null.
      for (long left = offset; left > 0; ) {
        long n = dis.skip(left);
        if (n <= 0) {
          dis.readByte();
          n = 1;
        } 
        left -= n;
      } 
      dis.readFully(data);
      return data;
    } catch (Exception e) {
      return null;
    } finally {
      Utils.closeQuietly(dis);
    } 
  }
}
