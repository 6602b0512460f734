/*
 * Holds one map of 16-pixel cells loaded from a stream, centres a camera on it and paints its
 * layers. load reads the name, grid size, cell frames, tile groups and typed entities.
 * updateCamera must run before draw can paint. It fixes the static camera and offsets, computes
 * the visible row and column range, fills missing cell image data from AnimationLoader, and sets
 * flag bit 1, which draw requires. draw paints the entities before the player layer, then effect
 * sprites, then the player layer and everything after it. The camera fields are static, so all
 * maps share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// tile layout and scrolling camera
public final class TileMap {
  /**
   * Shared by every instance. offsetX and offsetY are the camera position shifted down by the top
   * UI bar, and cameraX and cameraY are the raw position.
   */
  public static int cameraX, cameraY, offsetY, offsetX, viewWidth, viewHeight;
  private static int halfViewWidth, halfViewHeight;

  /**
   * Bit field changed through setFlag. setFlag(1, false) ANDs with 0xFE, clearing only bit 0.
   */
  private byte flags;
  /**
   * GameSprite effects drawn by drawEffects. The last element is also the one tested against the
   * player's position.
   */
  public Vector layers = new Vector();
  private int posX;
  public String mapName = "";
  protected Frame[] cells;
  /**
   * Parallel per-tile arrays from loadTiles, holding the source image id, the pixel offset inside
   * that image and the group type.
   */
  protected short[] tileImages;
  protected short[] tileOffsetX;
  protected short[] tileOffsetY;
  protected byte[] tileTypes;
  private UiElement[] entities;
  public int rowCount;
  public int columnCount;
  private int mapWidthPx;
  private int mapHeightPx;
  protected int firstCol;
  protected int lastCol;
  protected int firstRow;
  protected int lastRow;
  /**
   * Index in entities of the MapLayer read by load. It stays 0 when the stream has no type-4
   * entity.
   */
  private byte playerIndex;
  /**
   * Indexed [row][column], while typeMap and stateMap are flat arrays of rows times columns.
   */
  public byte[][] cellFlags;
  public byte[] typeMap, stateMap;

  private void setFlag(byte mask, boolean on) {
    if (on)
      flags |= mask;
    else
      flags &= (mask ^ 0xff);
  }

  public final boolean hasFlag(byte mask) {
    if ((flags & mask) != 0)
      return true;
    else
      return false;
  }

  public final void setX(int x) {
    posX = x;
  }

  public final int getX() {
    return posX;
  }

  public final boolean isInBounds(int x, int y) {
    return true;
  }

  /**
   * Returns null when entities are not loaded, the index is out of range, the slot is empty or the
   * element is not a MapLayer.
   */
  public final MapLayer getPlayerLayer() {
    if (entities == null)
      return null;
    if (playerIndex < 0 || playerIndex >= entities.length)
      return null;
    UiElement iFrame;
    if ((iFrame = entities[playerIndex]) == null)
      return null;
    if (iFrame instanceof MapLayer)
      return (MapLayer) iFrame;
    return null;
  }

  /**
   * Marks every cell -1, walking columns in the outer loop against the [row][column] layout.
   */
  public final void clearCells() {
    for (int i = 0; i < columnCount; i++) {
      for (int j = 0; j < rowCount; j++)
        cellFlags[j][i] = -1;
    }
  }

  /**
   * The view height excludes both UiRenderer bar heights. A 320-pixel screen with bars of 20 and
   * 30 gives 270, and a half of 135 by shift.
   */
  public static void updateViewport() {
    viewWidth = MainCanvas.screenWidth;
    viewHeight = MainCanvas.screenHeight - UiRenderer.v0Height - UiRenderer.v0AltHeight;
    halfViewWidth = viewWidth >> 1;
    halfViewHeight = viewHeight >> 1;
  }

  /**
   * Stops drawing effects once the player's 16x16 box overlaps a 16x16 box around the last effect.
   * Setting layers to null makes every later call return at once. Otherwise each effect is
   * advanced and then drawn at the shared map offsets.
   */
  private void drawEffects(Graphics canvas) {
    if (layers == null)
      return;
    int layerCount;
    if ((layerCount = layers.size()) <= 0)
      return;
    MapNode player;
    if ((player = GameController.player) == null)
      return;
    GameSprite effect;
    if ((effect = (GameSprite) layers.elementAt(layerCount - 1)) == null)
      return;
    if (Utils.rectsOverlap(player.getPixelX(), player.getPixelY(), 16, 16, effect.offsetX - 8, effect.offsetY - 8, 16,
        16)) {
      layers = null;
      return;
    }
    for (int i = 0; i < layerCount; i++) {
      if ((effect = (GameSprite) layers.elementAt(i)) != null) {
        effect.update();
        effect.draw(canvas, offsetX, offsetY);
      }
    }
  }

  /**
   * Reads an unsigned total tile count, then a group count with an image id, type, column count
   * and row count per group. Each group expands into columns times rows tiles laid out on a
   * 16-pixel grid. An exception ends loading silently, leaving the arrays partly filled, and load
   * keeps reading from wherever the stream stopped.
   */
  private void loadTiles(DataInputStream stream) {
    try {
      short totalTiles = Utils.toUnsigned(stream.readByte());
      byte groupCount;
      byte[] columns = new byte[groupCount = stream.readByte()];
      byte[] rows = new byte[groupCount];
      short[] imgIds = new short[groupCount];
      byte[] types = new byte[groupCount];
      for (int i = 0; i < groupCount; i++) {
        imgIds[i] = Utils.toUnsigned(stream.readByte());
        types[i] = stream.readByte();
        columns[i] = stream.readByte();
        rows[i] = stream.readByte();
      }
      tileImages = new short[totalTiles];
      tileOffsetX = new short[totalTiles];
      tileOffsetY = new short[totalTiles];
      tileTypes = new byte[totalTiles];
      int tileIndex = 0;
      for (int g = 0; g < imgIds.length; g++) {
        byte w = columns[g];
        byte h = rows[g];
        int count = w * h;
        short imgId = imgIds[g];
        byte type = types[g];
        for (int t = 0; t < count; t++) {
          tileImages[tileIndex] = imgId;
          byte tt = type;
          // For types 4 to 7 the row count is the wrap width. With 3 columns, 2 rows and t = 4,
          // the offset is (0, 32) here against (16, 16) in the other branch.
          if (type == 7 || tt == 4 || tt == 5 || tt == 6) {
            tileOffsetX[tileIndex] = (short) ((t % h) * 16);
            tileOffsetY[tileIndex] = (short) ((t / h) * 16);
          } else {
            tileOffsetX[tileIndex] = (short) ((t % w) * 16);
            tileOffsetY[tileIndex] = (short) ((t / w) * 16);
          }
          tileTypes[tileIndex] = type;
          tileIndex++;
        }
      }
    } catch (Exception e) {
      return;
    }
  }

  public final void updateCamera() {
    TileMap map = this;
    // Both axes receive the map's midpoint as the focus point, so the camera position depends only
    // on map and view size.
    int camX = Utils.computeScrollOffset(mapWidthPx / 2, map.mapWidthPx, viewWidth, halfViewWidth);
    int camY = Utils.computeScrollOffset(map.mapHeightPx / 2, map.mapHeightPx, viewHeight, halfViewHeight);
    cameraX = camX;
    cameraY = camY;
    offsetX = cameraX;
    offsetY = cameraY + UiRenderer.v0Height;
    int x = cameraX;
    int y = cameraY;
    // The visible range is clamped to the grid. With cameraX -40 and a 240-pixel view, columns 2
    // to 17 are visible, and lastCol is cut to columnCount - 1 on narrower maps.
    map.firstCol = -x / 16;
    if (map.firstCol < 0)
      map.firstCol = 0;
    map.lastCol = (viewWidth - x - 1) / 16;
    if (map.lastCol >= map.columnCount)
      map.lastCol = map.columnCount - 1;
    map.firstRow = -y / 16;
    if (map.firstRow < 0)
      map.firstRow = 0;
    map.lastRow = (viewHeight - y - 1) / 16;
    if (map.lastRow >= map.rowCount)
      map.lastRow = map.rowCount - 1;
    if (map.cells != null) {
      int total = map.cells.length;
      for (int k = 0; k < total; k++) {
        Frame cell;
        // Only cells without data are filled. Pixels come from the cache, then from loadMap for
        // that id, then loadMap(35) for ids Formatter.isWide accepts. The mask is looked up only
        // when the variant is positive.
        if ((cell = map.cells[k]) != null && cell.getData() == null) {
          int cellId = cell.getId();
          byte[] pixels = (byte[]) AnimationLoader.cache.get(new Integer(cellId));
          byte[] mask = null;
          int variant;
          if ((variant = cell.getVariant()) > 0) {
            int maskKey = 10000 + Formatter.variantKey(cellId, variant);
            mask = (byte[]) AnimationLoader.cache.get(new Integer(maskKey));
          }
          if (pixels == null)
            pixels = AnimationLoader.loadMap(cellId);
          if (pixels == null && Formatter.isWide(cellId))
            pixels = AnimationLoader.loadMap(35);
          cell.setData(pixels, mask);
        }
      }
    }
    // Leaves bits 1 and 8 set, and draw refuses to paint until bit 1 is set.
    setFlag((byte) 1, false);
    setFlag((byte) 1, true);
    setFlag((byte) 8, true);
  }

  /**
   * Any exception discards the partly built map and returns null.
   */
  public static TileMap load(DataInputStream stream) {
    TileMap map = new TileMap();
    try {
      DataInputStream ds = stream;
      map.mapName = ds.readUTF();
      map.columnCount = Utils.toUnsigned(ds.readByte());
      map.rowCount = Utils.toUnsigned(ds.readByte());
      // Shifting by 4 turns cell counts into pixels at 16 pixels per cell.
      map.mapWidthPx = map.columnCount << 4;
      map.mapHeightPx = map.rowCount << 4;
      map.cellFlags = new byte[map.rowCount][map.columnCount];
      map.typeMap = new byte[map.rowCount * map.columnCount];
      map.stateMap = new byte[map.rowCount * map.columnCount];
      map.cells = new Frame[Utils.toUnsigned(ds.readByte())];
      for (int c = 0; c < map.cells.length; c++) {
        short cellId = ds.readShort();
        byte variant = ds.readByte();
        map.cells[c] = new Frame(cellId, variant);
      }
      map.loadTiles(ds);
      int count;
      // The entity count byte is signed. Each entry then starts with its own type byte, held in
      // the reused count variable.
      map.entities = new UiElement[count = ds.readByte()];
      for (int i = 0; i < map.entities.length; i++) {
        UiElement element;
        switch (count = ds.readByte()) {
          case 2:
            element = new TileLayer(map);
            break;
          case 3:
            element = new ImageLayer(map);
            break;
          case 4:
            element = new MapLayer(map);
            map.playerIndex = (byte) i;
            break;
          // Unknown types leave the slot null and read no body, so the stream carries no data
          // after their type byte.
          default:
            continue;
        }
        element.load(ds);
        map.entities[i] = element;
      }
      return map;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Paints entities from index underlay2Start up to, but not including, overlayStart. Mode 3 uses
   * raw camera coordinates and other modes start from the bar-shifted offsets. In mode 2, tile
   * layers get camera coordinates plus the bar height as a separate y offset.
   */
  private void drawLayers(Graphics canvas, int underlay2Start, int overlayStart, boolean refresh, byte layer) {
    int x, y;
    if (layer == 3) {
      x = cameraX;
      y = cameraY;
    } else {
      x = offsetX;
      y = offsetY;
    }
    for (int i = underlay2Start; i < overlayStart; i++) {
      UiElement iFrame;
      if ((iFrame = entities[i]) != null) {
        if (iFrame instanceof TileLayer) {
          TileLayer tileLayer = (TileLayer) iFrame;
          int yOffset = 0;
          if (layer == 2) {
            x = cameraX;
            y = cameraY;
            yOffset = UiRenderer.v0Height;
          }
          tileLayer.draw(canvas, x, y, yOffset);
        } else {
          iFrame.paint(canvas, x, y, viewWidth, viewHeight, refresh);
        }
      }
    }
  }

  public final void draw(Graphics canvas, boolean refresh) {
    if (entities == null || cells == null)
      return;
    if (!hasFlag((byte) 1))
      return;
    // With flag bit 4 set, the screen is cleared to one colour and only effects and the player
    // layer are painted.
    if (hasFlag((byte) 4)) {
      Graphics g = canvas;
      TileMap map = this;
      g.setColor(9997161);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int baseX = TileMap.offsetX;
      int baseY = TileMap.offsetY;
      for (int r = map.firstRow; r <= map.lastRow; r++) {
        for (int c = map.firstCol; c <= map.lastCol; c++) {
          boolean passable = true;
          if (!passable) {
            g.setColor(6508872);
            g.fillRect((c << 4) + baseX, (r << 4) + baseY, 16, 16);
          }
        }
      }
      drawEffects(canvas);
      drawLayers(canvas, playerIndex, playerIndex + 1, refresh, (byte) 1);
    } else {
      // With 5 entities and playerIndex 2, entities 0 and 1 are painted first, then effects, then
      // entities 2 to 4.
      drawLayers(canvas, 0, playerIndex, refresh, (byte) 2);
      drawEffects(canvas);
      drawLayers(canvas, playerIndex, entities.length, refresh, (byte) 2);
    }
    // The map name is drawn only on non-refresh passes, right-aligned at the top of the screen.
    if (refresh)
      return;
    if (!Utils.isBlank(mapName))
      UiRenderer.drawOutlinedText(canvas, 16777215, 789517, mapName, MainCanvas.screenWidth, 0, 24);
  }

  /**
   * Each of this map's cells still lacking data is replaced by the first Frame in ruleBase that
   * sameAs reports equal. The replacement is the same object, so both maps then hold it, and it
   * may itself still lack data.
   */
  public final void mergeTilesFrom(TileMap ruleBase) {
    if (ruleBase == null)
      return;
    if (cells == null)
      return;
    if (ruleBase.cells == null)
      return;
    int myCount = cells.length;
    int otherCount = ruleBase.cells.length;
    for (int i = 0; i < myCount; i++) {
      Frame current;
      if ((current = cells[i]) != null && current.getData() == null) {
        for (int j = 0; j < otherCount; j++) {
          Frame other;
          if ((other = ruleBase.cells[j]) != null && current.sameAs(other)) {
            cells[i] = other;
            break;
          }
        }
      }
    }
  }
}
