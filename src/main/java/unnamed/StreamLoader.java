/*
 * Builds a tree of UI layout nodes from a binary stream. readElements reads a count of top-level
 * trees, and readTree reads each node's type byte and keyed attributes. readElement then creates
 * the node for that type and applies its tagged properties, after which readTree reads the node's
 * children recursively. Coordinates may be encoded relative to the screen and are resolved by
 * scaleValue. Every read follows the stream's byte order, so one missing or extra read shifts
 * everything after it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StreamLoader {
   // Values of 1000 and above carry, in their decimal digits, a multiple of the unit factor
   // and fractions of the screen width and height that are added to the remainder.
   public static final int scaleValue(int value) {
      int original = value;
      int code;
      // Values with magnitude below 1000 are plain numbers and come back unchanged.
      if((code = Math.abs(value) / 1000) == 0) {
         return original;
      } else {
         value %= 1000;
         // The char literal is 10000. For 12345678 the code is 12345 and the remainder 678, so
         // units = 1, the width fraction = 2/3 and the height fraction = 4/5. The result is 678 +
         // unitFactor + screenWidth*2/3 + screenHeight*4/5.
         int units = code / '\u2710';
         int widthNumerator = (code %= '\u2710') / 1000;
         int widthDenominator = (code %= 1000) / 100;
         int heightNumerator = (code %= 100) / 10;
         code %= 10;
         // Each part applies only when its digits are nonzero, so a zero denominator digit skips
         // that fraction instead of dividing by zero.
         if(units > 0) {
            value += units * Formatter.unitFactor;
         }

         if(widthNumerator > 0 && widthDenominator > 0) {
            value += MainCanvas.screenWidth * widthNumerator / widthDenominator;
         }

         if(heightNumerator > 0 && code > 0) {
            value += MainCanvas.screenHeight * heightNumerator / code;
         }

         return value;
      }
   }

   /**
    * Only the byte 1 counts as true; every other byte is false.
    */
   private static final boolean readBoolean(DataInputStream stream) throws IOException {
      return stream.readByte() == 1;
   }

   private static final int[] readIntArray(DataInputStream stream, boolean scaled) throws IOException {
      // The length byte is masked to read as 0 to 255, and the values follow as 4-byte ints.
      int[] values = new int[stream.readByte() & 255];

      for(int i = 0; i < values.length; ++i) {
         values[i] = stream.readInt();
      }

      // Scaling runs after all ints are read, so the stream position does not depend on it.
      if(scaled) {
         for(int i = 0; i < values.length; ++i) {
            values[i] = scaleValue(values[i]);
         }
      }

      return values;
   }

   /**
    * Creates the node for a type code, where unknown codes give null. It then applies a count of
    * tagged properties; each tag decides how many further bytes are read and which setter gets
    * them.
    */
   private static final LayoutNode readElement(UiScreen screen, int type, int[] attributes, DataInputStream stream) throws IOException {
      LayoutNode node = null;
      switch(type) {
      case 1:
         node = new ProgressIconItem(attributes);
         break;
      case 2:
         node = new FigureIcon(attributes);
         break;
      case 3:
         node = new TextLabel(attributes);
         break;
      case 4:
         node = new TextBox(attributes);
         break;
      case 5:
         node = new AnimatedSprite(attributes);
         break;
      case 6:
         node = new PlayerSprite(attributes);
         break;
      case 7:
         node = new GaugeBar(attributes);
         break;
      case 8:
         node = new StatusPanel(attributes);
         break;
      case 50:
         node = new Component(attributes);
         break;
      case 51:
         node = new Entry(attributes);
         break;
      case 52:
         node = new Button(attributes);
         break;
      case 53:
         node = new SelectableGrid(attributes);
         break;
      default:
         break;
      }

      // Signed byte, so a count of 128 or more reads as negative and no properties are applied.
      byte propertyCount = stream.readByte();

      for(int i = 0; i < propertyCount; ++i) {
         if(node != null) {
            try {
               switch(stream.readByte()) {
               case 0:
                  node.setMargins(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte());
                  break;
               case 1:
                  node.setBounds(scaleValue(stream.readInt()), scaleValue(stream.readInt()), scaleValue(stream.readInt()), scaleValue(stream.readInt()));
                  break;
               case 2:
                  if(node instanceof Component) {
                     ((Component)node).setGeometry(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                  }
                  break;
               case 3:
                  node.setBaseCoords(readIntArray(stream, false));
                  break;
               case 4:
                  // The stream stores visibility.
                  node.setFlag8(readBoolean(stream));
                  break;
               case 5:
                  node.setSize(scaleValue(stream.readInt()), scaleValue(stream.readInt()));
                  break;
               case 6:
                  node.setLimits(scaleValue(stream.readInt()), scaleValue(stream.readInt()));
                  break;
               case 7:
                  node.setMinMax(scaleValue(stream.readInt()), scaleValue(stream.readInt()));
                  break;
               case 8:
                  node.setOffsets(stream.readInt(), stream.readInt());
                  break;
               case 9:
                  node.setPos(scaleValue(stream.readInt()), scaleValue(stream.readInt()));
                  break;
               // Two tags share one handler; Entry nodes take sprite frame data, while TextBox
               // nodes take text and three colors.
               case 11:
               case 12:
                  if(node instanceof Entry) {
                     ((Entry)node).setEntry(readIntArray(stream, false), UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt());
                     break;
                  }
                  if(node instanceof TextBox) {
                     ((TextBox)node).setTextAndColors(stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt());
                  }
                  break;
               case 13:
               case 14:
                  if(node instanceof Button) {
                     ((Button)node).setFrameSet(readIntArray(stream, false), UiRenderer.getSprite(stream.readInt()), stream.readShort());
                     break;
                  }
                  if(node instanceof TextBox) {
                     ((TextBox)node).setIconSet(readIntArray(stream, false), UiRenderer.getSprite(stream.readInt()), stream.readShort(), stream.readShort());
                  }
                  break;
               // Cases like this cast without a type check. The cast runs before any arguments are
               // read, and the resulting ClassCastException becomes an IOException that ends the
               // load.
               case 15:
                  ((ProgressIconItem)node).setIcon(UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt());
                  break;
               case 16:
                  ((TextBox)node).setSuffixIcon(UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt());
                  break;
               case 17:
                  ((AnimatedSprite)node).setEffectType(stream.readByte());
                  break;
               case 18:
                  ((TextBox)node).setBorderPixels(readIntArray(stream, false), readBoolean(stream));
                  break;
               case 19:
                  if(node instanceof Component) {
                     // Reads a target child of the screen by index, an int, a scaled array, a
                     // label list with an unsigned byte count, and one more array, then hands them
                     // all to the component.
                     LayoutNode target = screen.getChildAt(stream.readInt());
                     Component component = (Component)node;
                     int childValue = stream.readInt();
                     int[] scaledValues = readIntArray(stream, true);
                     String[] labels = new String[stream.readByte() & 255];

                     for(int j = 0; j < labels.length; ++j) {
                        labels[j] = stream.readUTF();
                     }

                     component.setupChild(screen, target, childValue, scaledValues, labels, readIntArray(stream, false));
                  }
                  break;
               case 21:
                  ((FigureIcon)node).setIcon(UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt());
                  break;
               case 22:
                  if(node instanceof FigureIcon) {
                     int spriteId = stream.readInt();
                     GameSprite figure = null;
                     boolean animating = readBoolean(stream);
                     boolean highlighted = readBoolean(stream);
                     ((FigureIcon)node).setHighlighted(highlighted);
                     // A sprite id of 0 clones the current player's layer, a positive id loads
                     // that sprite, and a negative id leaves the figure null.
                     if(spriteId == 0) {
                        if(GameController.player != null) {
                           figure = GameSprite.cloneSprite(GameController.player.getLayer(), true);
                        }
                     } else if(spriteId > 0) {
                        figure = GameSprite.loadSprite(spriteId, false);
                     }

                     FigureIcon icon = (FigureIcon)node;
                     icon.setFigure(figure);
                     icon.setAnimating(animating);
                  }
                  break;
               case 23:
                  ((TextBox)node).setNormalColor(stream.readInt());
                  break;
               case 24:
                  if(node instanceof GaugeBar) {
                     ((GaugeBar)node).setBackColors(stream.readInt(), stream.readInt(), stream.readInt());
                  }
                  break;
               case 25:
                  if(node instanceof GaugeBar) {
                     ((GaugeBar)node).setEdgeColors(stream.readInt(), stream.readInt(), stream.readInt());
                  }
                  break;
               case 26:
                  if(node instanceof GaugeBar) {
                     ((GaugeBar)node).setRange(stream.readInt(), stream.readInt());
                  }
                  break;
               case 27:
                  if(node instanceof Button) {
                     ((Button)node).setCaption(stream.readUTF(), stream.readInt(), stream.readInt(), readBoolean(stream));
                  }
                  break;
               case 28:
                  if(node instanceof Button) {
                     ((Button)node).styleId = stream.readInt();
                  }
                  break;
               case 29:
                  ((Component)node).addChild(PlayerSprite.create(stream.readByte(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt()));
                  break;
               case 30:
                  ((SelectableGrid)node).selectVisible(stream.readInt());
                  break;
               case 31:
                  ((ProgressIconItem)node).setIconRegion(UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                  break;
               case 32:
                  ((Entry)node).setValue(stream.readInt());
                  break;
               case 33:
                  if(node instanceof TextBox) {
                     ((TextBox)node).setFlag3(32, readBoolean(stream));
                     break;
                  }
                  if(node instanceof Entry) {
                     ((Entry)node).setEnabled(readBoolean(stream));
                  }
                  break;
               case 34:
                  ((Button)node).colorId = stream.readInt();
                  break;
               case 35:
                  ((TextBox)node).setFocusedColor(stream.readInt());
                  break;
               case 36:
                  node.setCornerOffsets(readIntArray(stream, false));
                  break;
               case 37:
                  node.setScaledCoords(readIntArray(stream, false));
                  break;
               case 38:
                  ((AnimatedSprite)node).setFrames(readIntArray(stream, false));
                  break;
               case 39:
                  ((AnimatedSprite)node).setAlternateFrames(readIntArray(stream, false));
                  break;
               case 40:
                  ((TextLabel)node).setupText(UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt());
                  break;
               case 41:
                  ((TextLabel)node).setText(stream.readUTF());
                  break;
               case 42:
                  node.setExtras(readIntArray(stream, false));
                  break;
               case 43:
                  node.setExtentsA(readIntArray(stream, true));
                  break;
               case 44:
                  node.setExtentsB(readIntArray(stream, true));
                  break;
               case 45:
                  ((StatusPanel)node).setModel(UiRenderer.getSprite(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt());
                  break;
               case 46:
                  if(node instanceof GaugeBar) {
                     ((GaugeBar)node).setStyle(stream.readInt(), stream.readInt(), stream.readInt());
                  }
                  break;
               case 47:
                  if(node instanceof TextBox) {
                     ((TextBox)node).setFlag3(stream.readInt(), true);
                  }
                  break;
               case 48:
                  if(node instanceof Entry) {
                     ((Entry)node).setLocked(readBoolean(stream));
                  }
                  break;
               default:
                  break;
               }
            } catch (IOException e) {
               // Stream errors pass through unchanged so that the caller sees a truncated or
               // broken stream.
               throw e;
            } catch (ClassCastException e) {
               // A property tag applied to a node of the wrong type is reported as a stream error.
               throw new IOException(e.toString());
            } catch (Exception e) {
            }
         }
      }

      return node;
   }

   /**
    * The top-level count is a signed byte, so at most 127 trees are read. Each one is also added
    * to the screen by readTree.
    */
   public static Vector readElements(UiScreen screen, DataInputStream stream) throws IOException {
      Vector elements = new Vector();
      byte count = stream.readByte();

      for(int i = 0; i < count; ++i) {
         elements.addElement(readTree(screen, stream));
      }

      return elements;
   }

   public static LayoutNode readTree(UiScreen screen, DataInputStream stream) throws IOException {
      // The attribute array has 21 slots, and slot 19 starts at -1 unless the stream sets it.
      // Every other slot starts at zero.
      byte type = stream.readByte();
      int[] attributes;
      (attributes = new int[21])[19] = -1;
      byte attributeCount = stream.readByte();

      for(int i = 0; i < attributeCount; ++i) {
         byte key = stream.readByte();
         int value = stream.readInt();
         // Keys outside 0 to 20 still consume their int, so the stream stays aligned, but their
         // values are dropped.
         if(key >= 0 && key < attributes.length) {
            attributes[key] = value;
         }
      }

      LayoutNode node = readElement(screen, type, attributes, stream);
      if(node != null) {
         node.owner = screen;
      }
      // Every node read, including nested ones and null results for unknown types, is also
      // registered on the screen directly, so the screen sees a flat list as well as the tree.
      if(screen != null) {
         screen.addChild(node);
      }

      byte childCount = stream.readByte();

      for(int i = 0; i < childCount; ++i) {
         LayoutNode child = readTree(screen, stream);
         // Children are always read to keep the stream aligned, but only a Component parent keeps
         // them; under any other node they stay only in the screen's flat list.
         if(node instanceof Component) {
            ((Component)node).addChild(child);
         }
      }

      return node;
   }
}
