/*
 * Shows a scrollable world map with server-supplied destination markers and animates the player
 * marker travelling from its current spot to a chosen one. loadMap builds the single static
 * instance from a server response, either fetched here (mode 1) or passed in with a target id
 * (mode 2), and fills the shared markers list. Each tick, handleInput consumes the press, move and
 * release positions from MainCanvas in that order. It then eases the view toward its scroll goal
 * and steps the marker while the travel bit is set. paint draws the map, markers, target and
 * sprites at the current view offset, and destroy drops the instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapPanel implements Listener {
	/**
	 * The one live panel; every static entry point returns or skips its work while this is null.
	 */
	private static MapPanel instance = null;
	/**
	 * QuestEntry markers shared by all panels; destroy only clears their images, so the list
	 * outlives the panel until releaseMarkers or the next loadMap that carries markers.
	 */
	public static Vector markers = new Vector();

	private byte mode;
	private byte flags;

	public static boolean hasMarkers() {
		return markers != null && markers.size() > 0;
	}

	public static void releaseMarkers() {
		markers = null;
	}

	// Bit 1 of flags is set while the player marker travels to a new map
	private boolean isMoving(int flag) {
		boolean result = (this.flags & 1) != 0;
		return result;
	}

	private MapPanel(byte mode) {
		this.mode = mode;
		// If the map image is missing, the constructor returns early, leaving display null and the
		// map size at 0, so taps never fall inside the map.
		this.background = Formatter.loadImage("/common/wm.jpg");
		if (this.background == null) {
			return;
		}
		
		this.mapWidth = this.background.getWidth();
		this.mapHeight = this.background.getHeight();
		
		this.display = UiScreen.createPanel(75);
		if (this.display == null) {
			return;
		}
		
		this.display.setHandler(this);
		this.display.centerRoot();
		MessageBoard.applyLayout(this.display, false);
	}

	public static void update(boolean isQuest) {
		if (instance == null)return;
		if (instance.mode == 2 || isQuest) {
			// Travel time grows with the larger axis gap: a gap of 40 by 24 gives 40*65/4 + 500 =
			// 1150 ms before arrival.
			int distX = Math.abs(((int)instance.targetX) - ((int)instance.posX));
			int distY = Math.abs(((int)instance.targetY) - ((int)instance.posY));
			int maxDistance;
			if (distX > distY)maxDistance = distX;
			else {
				maxDistance = distY;
			}
			instance.moveEndTime = System.currentTimeMillis() + (maxDistance * 65) / 4 + 500L;
			instance.flags = ((byte) Utils.setBits(true, 1, instance.flags));
		}
		
		// Markers are redrawn with images again after a panel change, so each entry is asked to
		// load its image.
		if (markers != null && markers.size() >= 0) {
			for (int i = 0; i < markers.size(); i++) {
				QuestEntry questEntry;
				if ((questEntry = (QuestEntry) markers.elementAt(i)) != null) {
					questEntry.ensureImage();
				}
			}
		}
	}

	public static void loadMap(DataBuffer buffer) {
		DataBuffer netBuffer = null;
		// With no buffer, the response is fetched from the network and mode stays 1; a supplied
		// buffer means mode 2 and carries a target marker id first.
		if (buffer == null) {
			if (!Network.isSuccess(netBuffer = Network.fetchPending())) {
				return;
			}
			netBuffer = Network.getResponse();
		} else {
			netBuffer = buffer;
		}
		
		if (netBuffer == null)return;
		
		byte mode = 1;
		short targetId = -1;
		if (buffer != null) {
			mode = 2;
			targetId = netBuffer.readShort();
		}
		short currentId = netBuffer.readShort();
		
		instance = new MapPanel(mode);

		// A true flag means a fresh marker list follows: a count byte, then per marker an id,
		// name, x, y, icon id and flag byte.
		if (netBuffer.readBoolean()) {
			markers = new Vector();
			byte numMarks = netBuffer.readByte();
			for (int i = 0; i < numMarks; i++) {
				short idx = netBuffer.readShort();
				String name = netBuffer.readString();
				short iconH = netBuffer.readShort();
				short iconV = netBuffer.readShort();
				short iconID = netBuffer.readShort();
				byte flag = netBuffer.readByte();
				
				// Server coordinates are scaled to the screen before storing, so all later hit
				// tests and drawing use screen-scaled map positions.
				QuestEntry quest = QuestEntry.create(idx, MainCanvas.scaleX(iconH, false), MainCanvas.scaleY(iconV, false), iconID, name, flag);
				markers.addElement(quest);
			}

		}

		// The entry's max and current values serve as its x and y; a target or current id with no
		// matching marker leaves that position at 0.
		if (markers != null) {
			for (int i = 0; i < markers.size(); i++) {
				QuestEntry entry;
				if ((entry = (QuestEntry) markers.elementAt(i)) != null) {
					int markerID = entry.id;
					if (markerID == targetId) {
						instance.targetX = (short) entry.max;
						instance.targetY = (short) entry.current;
					}
					if (markerID == currentId) {
						instance.posX = (short) entry.max;
						instance.posY = (short) entry.current;
					}
				}
			}
		}

		// Mode 2 snaps the view straight onto the player; mode 1 only sets the scroll goal, so the
		// view eases there from 0.
		if (instance.mode == 2) {
			instance.setPosition(instance.posX, instance.posY, true);
		} else {
			instance.setPosition(instance.posX, instance.posY, false);
		}
		
		// Negative when the map is larger than the screen, e.g. 240 - 400 = -160; dragging is
		// allowed only on an axis where this is below 0.
		instance.xstart = (MainCanvas.screenWidth - instance.mapWidth);
		instance.ystart = (MainCanvas.screenHeight - instance.mapHeight);
		
		if (mode == 2) {
			// Without a located target, the response is released and the panel never gets message
			// 90.
			if ((instance.targetX <= 0) && (instance.targetY <= 0)) {
				Network.releaseResponse(netBuffer);
				return;
			}
			// The response is kept until the travel ends, when handleInput releases it.
			instance.action = netBuffer;
			instance.target = Formatter.loadImage("/common/target.png");
			instance.targetHint = GameSprite.loadSprite(1235, false);
			if (instance.targetHint != null) {
				instance.targetHint.setHidden(instance.targetX > instance.posX);
			}
		} else {
			instance.playerSprite = GameSprite.cloneSprite(MapNode.activeLayer, true);
		}
		
		GameController.queueMessage(90);
	}

	private void setPosition(int x, int y, boolean flag) {
		// Turns a map position into a view offset; with flag set the view jumps there instead of
		// easing.
		this.mapX = Utils.computeScrollOffset(x, this.mapWidth, MainCanvas.screenWidth, MainCanvas.centerX);
		this.mapY = Utils.computeScrollOffset(y, this.mapHeight, MainCanvas.screenHeight, MainCanvas.centerY);
		
		if (flag) {
			this.viewX = this.mapX;
			this.viewY = this.mapY;
		}
	}

	public static void destroy() {
		instance = null;
		if (markers != null && markers.size() >= 0) {
			for (int i = 0; i < markers.size(); i++) {
				QuestEntry qe;
				if ((qe = (QuestEntry) markers.elementAt(i)) != null) {
					qe.clearImage();
				}
			}
		}
	}

	public static void handleInput(int op) {
		if (instance == null)return;
		int lastX;
		int lastY;
		MapPanel mapPanel = instance;
		
		// A press resets the drag counter and is consumed by setting pressX to Integer.MIN_VALUE;
		// an unpacked -1 is treated as no event.
		lastX = MainCanvas.unpackX(MainCanvas.pressX);
		lastY = MainCanvas.unpackY(MainCanvas.pressX);
		if ((lastX != -1) && (lastY != -1)) {
			mapPanel.lastX = lastX;
			mapPanel.lastY = lastY;
			mapPanel.dragDistance = 0;
			MainCanvas.pressX = Integer.MIN_VALUE;
		}
		int curX;
		int curY;
		lastX = MainCanvas.unpackX(MainCanvas.moveX);
		lastY = MainCanvas.unpackY(MainCanvas.moveX);
		if ((lastX != -1) && (lastY != -1)) {
			// Drag delta since the last seen point; its Manhattan length adds to dragDistance, and
			// the view is limited to the range xstart..0.
			curX = lastX - mapPanel.lastX;
			curY = lastY - mapPanel.lastY;
			mapPanel.dragDistance += Math.abs(curX) + Math.abs(curY);
			if (mapPanel.xstart < 0) {
				mapPanel.viewX = Utils.clampValue(mapPanel.viewX, curX, mapPanel.xstart, 0);
				mapPanel.mapX = mapPanel.viewX;
			}
			if (mapPanel.ystart < 0) {
				mapPanel.viewY = Utils.clampValue(mapPanel.viewY, curY, mapPanel.ystart, 0);
				mapPanel.mapY = mapPanel.viewY;
			}
			mapPanel.lastX = lastX;
			mapPanel.lastY = lastY;
			MainCanvas.moveX = Integer.MIN_VALUE;
		}
		
		lastX = MainCanvas.unpackX(MainCanvas.upX);
		lastY = MainCanvas.unpackY(MainCanvas.upX);
		// A release counts as a tap only if the pointer moved less than 30 pixels in total since
		// the press.
		release: if ((lastX != -1) && (lastY != -1) && (mapPanel.dragDistance < 30)) {
			// 1 when the tap was consumed by the panel's own controls
			int code;
			if (mapPanel.display == null) {
				code = 0;
			} else if (!mapPanel.isMoving(1)) {
				Component self = mapPanel.display.getLayout();
				if (self == null) {
					code = 0;
				} else {
					LayoutNode hit = self.findNodeAt(lastX, lastY);
					if ((hit == null) ) {
						code = 0;
					} else {
						mapPanel.display.setCurrentTarget(hit);
						// A node of priority 99 leaves via message 60 instead of running the panel
						// handler.
						if (hit.getPriority() == 99) {
							GameController.queueMessage(60);
						} else {
							mapPanel.display.fireHandler(0);
						}
						code = 1;
					}
				}
			} else {
				// taps are swallowed while the marker is travelling
				code = 1;
			}
			if (code == 0) {
				// Converts the tap from screen to map coordinates by removing the view offset.
				curX = (lastX - mapPanel.viewX);
				curY = (lastY - mapPanel.viewY);
				if (Utils.rectContains(0, 0, mapPanel.mapWidth, mapPanel.mapHeight, (int) curX, (int) curY)) {
					QuestEntry qe2 = null;
					// Picks the nearest marker within a Manhattan distance under 30; on a tie the
					// earlier one wins. A tap at (110,60) hits a marker at (100,50) with distance
					// 20.
					int i = 9999;
					for (int i2 = 0; markers != null && i2 < markers.size(); i2++) {
						QuestEntry qe;
						if ((qe = (QuestEntry) markers.elementAt(i2)) != null) {
							int mx = (int) qe.max;
							int my = (int) qe.current;
							int dist = Math.abs(mx - curX) + Math.abs(my - curY);
							if ((dist < 30) && (dist < i)) {
								i = dist;
								qe2 = qe;
							}
						}
					}
					if (qe2 != null) {
						QuestEntry ref2 = qe2;
						if (ref2 != null) {
							// State 2 marks a map the player may not enter yet; the server is not
							// asked.
							if (ref2.getState() == 2) {
								UiScreen.showReminder("你还未达到进入该地图的条件！");
							} else {
								DataBuffer queryAction;
								if (Network.isSuccess(Network.queryAction(ref2.id))
										&& (queryAction = Network.getResponse()) != null) {
									// A negative byte is an error: -111 returns via message 60,
									// and any other value shows the server's text.
									byte result = queryAction.readByte();
									if (result < 0) {
										if (result == -111) {
											GameController.queueMessage(60);
										} else {
											UiScreen.showWarning(queryAction.readString());
										}
									} else {
										// A 1 here means entry consumed an item: its id and value
										// follow, and one unit is taken from the player's skills.
										if (queryAction.readByte() == 1) {
											short itemID = queryAction.readShort();
											int itemValue = queryAction.readInt();
											Unit aUnit = GameController.player;
											if ((aUnit == null) || (aUnit.skills == null)) {
												break release;
											}
											Equipment equipment = aUnit.skills.get(itemID);
											if (equipment == null || equipment.itemId != itemValue) {
												Network.errorCode = Network.defaultCode;
											}
											aUnit.skills.reduceCount(itemID, 1);
										}
										if ((ref2 != null) && (queryAction != null)) {
											// Starting the trip: the marker's position becomes the
											// target, the response is held for arrival, the player
											// sprite gives way to the target hint, and
											// update(true) starts the timer.
											mapPanel.targetX = ((short) ref2.max);
											mapPanel.targetY = ((short) ref2.current);
											mapPanel.action = queryAction;

											instance.target = Formatter.loadImage("/common/target.png");
											instance.targetHint = GameSprite.loadSprite(1235, false);
											if (instance.targetHint != null) {
												instance.targetHint.setHidden(instance.targetX > instance.posX);
											}
											mapPanel.playerSprite = null;

											update(true);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Runs every tick, whether or not a tap sent a request.
		Network.flushRequests();
		if ((mapPanel.mapX != mapPanel.viewX) || (mapPanel.mapY != mapPanel.viewY)) {
			// Eases the view toward the scroll goal each tick until both axes match.
			mapPanel.viewX = Utils.smooth(mapPanel.viewX, mapPanel.mapX, false);
			mapPanel.viewY = Utils.smooth(mapPanel.viewY, mapPanel.mapY, false);
		}
		
		if (mapPanel.isMoving(1)) {
			// Remaining milliseconds become steps of 65 ms, and the marker covers 1/steps of its
			// remaining gap: with 650 ms left it moves a tenth of the way.
			curX = (int) (mapPanel.moveEndTime - System.currentTimeMillis());
			if (curX > 0) {
				curX /= 65;
				lastX = curX;
				lastY = curX;
				if (lastY <= 0) {
					lastX = 1;
				}
				mapPanel.posX = ((short) (mapPanel.posX + (mapPanel.targetX - mapPanel.posX) / lastX));
				mapPanel.posY = ((short) (mapPanel.posY + (mapPanel.targetY - mapPanel.posY) / lastX));
				mapPanel.setPosition((int) mapPanel.posX, (int) mapPanel.posY, true);
			} else {
				// Arrival: the held response is released and the travel bit cleared.
				Network.releaseResponse(mapPanel.action);
				mapPanel.flags = (byte) Utils.setBits(false, 1, mapPanel.flags);
				if (mapPanel.mode == 1) {
					// Arrived from the world map: once back to the map, where the server's map change
					// (Network.pendingMode) loads it.
					GameController.queueMessage(60);
				}
			}
		}
		
		if (mapPanel.playerSprite != null) {
			mapPanel.playerSprite.update();
		}
		if (mapPanel.targetHint != null) {
			mapPanel.targetHint.update();
		}
	}

	public static void paint(Graphics g) {
		if (instance != null) {
			MapPanel mapPanel = instance;
			Graphics graphics = g;

			UiRenderer.clearScreen(g);
			// Anchor 20 is TOP|LEFT, so the map's corner sits at the view offset.
			Formatter.drawImage(graphics, mapPanel.background, (int) mapPanel.viewX, (int) mapPanel.viewY, 20);
			for (int i = 0; markers != null && i < markers.size(); i++) {
				QuestEntry entry;
				if ((entry = (QuestEntry) markers.elementAt(i)) != null) {
					int x = (entry.max + mapPanel.viewX);
					int y = (entry.current + mapPanel.viewY);
					GameSprite sprite;
					if ((sprite = entry.getImage()) != null) {
						sprite.draw(graphics, (int) x, (int) y);
					} else {
						// With no marker image, an 8x8 blue dot is centred on the marker with its
						// name beneath, white for state 1 and red otherwise.
						int x1 = x - 4;
						int y1 = y - 4;
						graphics.setColor(255);
						graphics.fillArc(x1, y1, 8, 8, 0, 360);
						UiRenderer.drawOutlinedText(graphics, 0, entry.getState() == 1 ? 16777215 : 16711680, entry.name, x, y + 8, 17);
					}
				}
			}
			if (mapPanel.target != null) {
				// Anchor 36 is BOTTOM|LEFT, so the target image rests on the target point.
				graphics.drawImage(mapPanel.target, mapPanel.targetX + mapPanel.viewX, mapPanel.targetY + mapPanel.viewY, 36);
			}
			if (mapPanel.targetHint != null) {
				// The hint and player sprite are drawn 8 pixels below the marker position.
				mapPanel.targetHint.draw(graphics, mapPanel.posX + mapPanel.viewX, mapPanel.posY + mapPanel.viewY + 8);
			}
			if (mapPanel.playerSprite != null) {
				mapPanel.playerSprite.draw(graphics, mapPanel.posX + mapPanel.viewX, mapPanel.posY + mapPanel.viewY + 8);
			}
			if (mapPanel.display != null) {
				mapPanel.display.paint(graphics);
			}
		}
	}

	public final void onEventWithCode(UiScreen arg, int id) {
		if (arg == null) {
			return;
		}

	}

	/**
	 * Any panel event only marks the screen for repaint.
	 */
	public final void onEvent(UiScreen screen) {
		screen.markDirty();
	}

	private Image background;
	private int mapWidth;
	private int mapHeight;
	private UiScreen display;
	private Image target = null;
	private GameSprite targetHint;
	private GameSprite playerSprite;
	private short posX;
	private short posY;
	private int mapX;
	private int mapY;
	private short targetX;
	private short targetY;
	private int viewX;
	private int viewY;
	private int xstart;
	private int ystart;
	private long moveEndTime;
	private int lastX;
	private int lastY;
	private int dragDistance;
	private DataBuffer action = null;
}
