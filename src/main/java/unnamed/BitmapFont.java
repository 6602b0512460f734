/*
 * Loads square bitmap fonts from "/common/<size>.t" and caches one per size in a static table. get
 * returns the cached font or loads it. A failed load is not cached, so it is tried again on the
 * next call. Glyph bitmaps are keyed by character code.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class BitmapFont {
  private int width = 12;
  
  private int height = 12;
  
  private int rowBytes;
  
  private int halfRowBytes;
  
  private Hashtable glyphs = null;
  
  private static Hashtable fonts;
  
  private BitmapFont(int w, int h) {
    this.glyphs = new Hashtable();
    this.width = w;
    this.height = h;
    // Bytes per bitmap row round up: width 12 gives 2, and half width 6 gives 1.
    this.rowBytes = w / 8 + ((w % 8 == 0) ? 0 : 1);
    int hw = w / 2;
    this.halfRowBytes = hw / 8 + ((hw % 8 == 0) ? 0 : 1);
  }
  
  /**
   * Each record is a char followed by its bitmap. Printable glyphs take halfRowBytes * height
   * bytes and others take the full glyph size, so the file must follow the same rule or later
   * records misalign. A missing file or any read error returns null.
   */
  private static final BitmapFont load(String path, int glyphWidth, int glyphHeight) {
    path = "/common/" + path;
    InputStream resourceStream;
    if ((resourceStream = Formatter.openResource(path)) == null)
      return null; 
    DataInputStream dis = new DataInputStream(resourceStream);
    BitmapFont font = new BitmapFont(glyphWidth, glyphHeight);
    int maxGlyphSize = font.getGlyphSize();
    int printableSize = font.halfRowBytes * font.height;
    try {
      short count = dis.readShort();
      for (int i = 0; i < count; i++) {
        char ch = dis.readChar();
        byte[] glyph = null;
        Integer key = new Integer(ch);
        if (isPrintable(ch)) {
          glyph = new byte[printableSize];
        } else {
          glyph = new byte[maxGlyphSize];
        } 
        dis.readFully(glyph);
        font.glyphs.put(key, glyph);
      } 
      return font;
    } catch (Exception e) {
    } finally {
      Utils.closeQuietly(resourceStream);
      Utils.closeQuietly(dis);
    } 
    return null;
  }
  
  public final byte[] getGlyph(char ch) {
    if (this.glyphs == null)
      return null; 
    Integer key = new Integer(ch);
    return (byte[])this.glyphs.get(key);
  }
  
  public final int getHeight() {
    return this.height;
  }
  
  public final int getWidth() {
    return this.width;
  }
  
  public final int getRowBytes() {
    return this.rowBytes;
  }
  
  public final int getHalfRowBytes() {
    return this.halfRowBytes;
  }
  
  public final int getGlyphSize() {
    return this.rowBytes * this.height;
  }
  
  /**
   * Space through tilde, the printable ASCII range.
   */
  public static boolean isPrintable(char ch) {
    if (ch >= ' ' && ch <= '~')
      return true; 
    return false;
  }
  
  public static BitmapFont get(int size) {
    if (fonts == null)
      fonts = new Hashtable(); 
    Integer key = new Integer(size);
    BitmapFont font;
    if ((font = (BitmapFont)fonts.get(key)) != null)
      return font; 
    font = load(size + ".t", size, size);
    if (font != null)
      fonts.put(key, font); 
    return font;
  }
  
  /**
   * Dropping the table makes the next get rebuild it and reload fonts from their files.
   */
  public static void clearCache() {
    if (fonts != null) {
      fonts.clear();
      fonts = null;
    } 
  }
}
