package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Static builders for numbered layout panels. Most screens keep a Pager as their state data, and
 * most updaters return early when an element id is absent from the layout.
 */
public final class UiScreen {
	private static final int LINK_INVENTORY_BAR = 7201;
	private static final int LINK_INVENTORY_TEXT_TEMPLATE_CONTROL = 7202;
	private static final int LINK_INVENTORY_TEXT_TEMPLATE_CONTROL_HIGHLIGHT = 7203;
	private static final int LINK_INVENTORY_TYPE_NAME = 7204;
	private static final int LINK_INVENTORY_SINGLE_IMAGE = 7205;
	private static final int LINK_INVENTORY_ITEM_TAB = 7206;
	private static final int LINK_INVENTORY_TAB_AUTO = 272;
	private static final int LINK_INVENTORY_SYSTEM_MESSAGE = 7211;
	private static final int LINK_INVENTORY_ROOM_MESSAGE = 7212;

	private static Vector openWindows;
	private static int[][] layoutTable;
	private static String[] labels;
	private static int[][] bonusTable;
	private int windowId;
	private byte kind = -1;
	private static Vector pending;
	protected int state = 0;
	private Component layout;
	private Hashtable attributes;
	//父类
	private UiScreen parent;
	private LayoutNode activeControl;
	private Listener background;
	private Object userData;
	public static byte activeGroup;
	public static byte activeEntry;
	private static final Hashtable registry;
	private int posX;
	private int posZ;

	public static void refreshRankTabs(UiScreen panel, boolean rebuild) {
		if (panel == null) return;
		Pager pager = panel.getStateData();
		if (pager == null) return;
		SelectableGrid grid = getListGrid(panel);
		if (grid == null) return;
		pager.setPageSize(grid.getCount());
		if (grid.selected == null) {
			grid.selectVisible(0);
		}
		// Without a tab panel the first tab, 3702, is assumed.
		int tabId = 3702;
		SelectableGrid tabs = panel.getPanelAt(3701);
		if (tabs != null) {
			if (tabs.selected == null) {
				tabs.selectVisible(0);
			}
			tabId = tabs.selected.getPriority();
		}
		// A rebuild only updates the title, the two option buttons and the layout bindings, and
		// then returns; rows are filled by a later call that passes no rebuild.
		if (rebuild) {
			// The title is hidden on the last tab, and the two option buttons are shown only
			// there, and only while the player has that option open.
			boolean lastTab = tabId == 3704;
			TextBox title = (TextBox) panel.getElementByKey(3705);
			if (title != null) {
				title.setText(GameText.get(pager.mode == 0 ? 167 : 168), 237);
				title.setFlag8(!lastTab);
			}
			LayoutNode firstAction = (TextBox) panel.getElementByKey(25110);
			if (firstAction != null) {
				firstAction.setFlag8(lastTab && GameController.player.isFirstOptionOpen());
			}
			LayoutNode secondAction = (TextBox) panel.getElementByKey(25109);
			if (secondAction != null) {
				secondAction.setFlag8(lastTab && GameController.player.isSecondOptionOpen());
			}
			Component layout = panel.layout;
			if (layout != null) {
				layout.bindChild(panel.getPanelAt(3706), false);
				layout.bindChild(panel.getPanelAt(3801), false);
				layout.setActiveChild(grid);
			}
			panel.centerRoot();
			return;
		}
		Vector items = pager.getItems();
		for (int i = 0; i < grid.getCount(); i++) {
			MapNode node = null;
			if (!Utils.isOutOfRange(i, items)) {
				node = (MapNode) items.elementAt(i);
			}
			Component row = (Component) grid.getItemAt(i);
			row.bindNode(node);
			row.setFlag8(node != null);
			int tabIndex = 0;
			// Tab ids 3702, 3703 and 3704 map to row styles 0, 1 and 2; any other id falls back to
			// 0.
			if (tabId == 3702) {
				tabIndex = 0;
			} else if (tabId == 3703) {
				tabIndex = 1;
			} else if (tabId == 3704) {
				tabIndex = 2;
			}
			fillListRow(row, node, tabIndex);
		}
	}

	public static void buildMainScreen(Player player) {
		int windowMode;
		if (player != null) {
			windowMode = player.getHp();
		} else {
			windowMode = PersistentState.getTurnCount();
		}

		UiScreen panel = createPanel(71);
		Pager pager = Pager.create(panel);
		pager.setResources(player);
		// applyFlagBits reads this mode as a bit set, one bit per element id from 22021 up.
		pager.mode = windowMode;

		if (!applyFlagBits(panel, true)) {
			showMessageDialog("温馨提示", "创建游戏设定UI失败!", true);
			return;
		}
		panel.background = Action.newListener();
		panel.centerRoot();
		pushPanel(panel);
	}

	public static boolean applyFlagBits(UiScreen panel, boolean enableScroll) {
		if (panel == null) return false;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return false;

			SelectableGrid rootPanel = panel.getPanelAt(7110);
			if (rootPanel == null) return false;
			rootPanel.selectVisible(rootPanel.selectedIndex);
			int uiPositionId = rootPanel.selected.getPriority();

			if (enableScroll) {
				// With scrolling on, the table is reset, and it is filled again only when position
				// 7106 is selected. With scrolling off, whatever table an earlier call left is
				// reused; if there is none, the loop throws and the catch returns false.
				bonusTable = null;
				if (uiPositionId != 7106) {
					return false;
				}

				bonusTable = layoutTable;

				Component layout;
				if ((layout = panel.layout) == null) {
					return false;
				}
				Component currentPart = (Component) panel.getElementByKey(7108);
				if (currentPart == null) {
					return false;
				}
				layout.bindChild(currentPart, false);
				Component active = null;
				if (uiPositionId == 7106) {
					active = currentPart;
				}
				if (active == null) {
					return false;
				}
				layout.setActiveChild(active);
				layout.refreshLayout();
			}

			int dataMode = pager.mode;
			// ids from 22021 up stand for bits of the pager mode
			LayoutNode item;
			for (int r = 0; r < bonusTable.length; r++) {
				for (int c = 0; c < bonusTable[r].length; c++) {
					if ((item = panel.getElementByKey(bonusTable[r][c])) != null) {
						int current = bonusTable[r][c];
						int groupIdx = findGroup(current);
						boolean visible;
						int j;
						if (groupIdx < 0) {
							visible = false;
						} else if (isPairGroup(groupIdx)) {
							// Shift binds looser than subtraction, so this is 1 << (current -
							// 22021): id 22023 tests mask 4. Java keeps only the low five bits of
							// an int shift distance, so ids from 22053 up wrap onto the same bits
							// as 22021 and up.
							int testVal = 1 << current - 22021;
							visible = Utils.testBit(testVal, dataMode);
							//取反
							if (bonusTable[groupIdx][1] == 0) visible = !visible;
						} else if (current < 22021) {
							visible = true;
							for (j = 0; j < bonusTable[groupIdx].length; j++) {
								if (bonusTable[groupIdx][j] < 22021) continue;
								int pairVal = 1 << bonusTable[groupIdx][j] - 22021;
								if (!Utils.testBit(pairVal, dataMode)) continue;
								visible = false;
								break;
							}
						} else {
							int testVal = 1 << current - 22021;
							visible = Utils.testBit(testVal, dataMode);
						}
						item.setVisibleFlag(visible);
					}

					// Only the first entry of a pair-group row is looked at; the rest of that row
					// is skipped.
					if (isPairGroup(r)) {
						break;
					}
				}
			}

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static void openMainMenu() {
		UiScreen panel = createPanel(70);
		panel.background = Action.newListener();
		panel.centerRoot();
		if (!buildMenuItems(panel, true, true)) return;
		pushPanel(panel);
	}

	public static boolean buildMenuItems(UiScreen panel, boolean isPlayer, boolean populate) {
		if (panel == null) return false;
		try {
			// If isPlayer is false, nothing is built and the call still reports success.
			if (!isPlayer) return true;

			// Labels and action ids are kept in parallel vectors, so row i runs action i. Add or
			// remove both together.
			Vector labels = new Vector();//中文标签
			Vector values = new Vector();
			Player player = GameController.player;
			labels.addElement("充值");
			values.addElement(new Integer(21043));
			labels.addElement("平台中心");
			values.addElement(new Integer(21061));
			labels.addElement("游戏设置");
			values.addElement(new Integer(21044));

			if (player != null) {
				if (player.getAttribute(106) >= 10) {
					labels.addElement("游戏公告");
					values.addElement(new Integer(21045));
				}
				if (GameController.showAccountMenu(false, false)) {
					labels.addElement("修改游客");
					values.addElement(new Integer(21042));
				}
			}

			labels.addElement("刷新");
			values.addElement(new Integer(21046));
			labels.addElement("登陆奖励");
			values.addElement(new Integer(21035));
			labels.addElement("角色列表");
			values.addElement(new Integer(21047));
			labels.addElement("离开游戏");
			values.addElement(new Integer(21048));

			String[] localies = Utils.toStringArray(labels);
			int[] actions = Utils.toIntArray(values);

			if (localies == null || localies.length <= 0) return false;
			LayoutNode container = panel.getElementByKey(7003);
			if (container == null) return false;
			IconBox img0 = (IconBox) panel.getElementByKey(7001);
			if (img0 == null) return false;

			// If populate is false, only the lookups are checked and no rows are added.
			if (!populate) return true;

			SelectableGrid list = panel.getPanelAt(7002);
			if (list != null) {
				for (int i = 0; i < localies.length; i++) {
					TextBox txtBox = (TextBox) container.copy();
					LayoutNode menuItem = txtBox;
					txtBox.setText(localies[i]);
					menuItem.setUserData(localies[i]);
					list.addItem(menuItem);
				}
				// The action ids are attached after the rows are added, matched by index.
				list.setItemsData(actions);
				list.commitItems();
				list.selectVisible(0);
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static void openRankScreen() {
		UiScreen panel;
		Pager pager;
		panel = createPanel(67);
		pager = Pager.create(panel);
		panel.background = Action.newListener();
		//居中
		panel.centerRoot();
		SelectableGrid rankBase = panel.getPanelAt(6706);
		if (rankBase == null) return;
		pager.setPageSize(rankBase.getCount());
		pager.mode = 0;
		pager.target = "";

		updateItemList(panel, null, true);
		pushPanel(panel);
	}

	public static void refreshItemList(UiScreen panel, Vector items) {
		updateItemList(panel, items, false);
	}

	/**
	 * 刷新界面
	 *
	 * @param panel
	 * @param items
	 * @param refreshMode
	 */
	private static void updateItemList(UiScreen panel, Vector items, boolean refreshMode) {
		if (panel == null) return;
		try {
			Pager pager = (Pager) panel.userData;
			if (pager == null) return;

			// refreshMode only asks the pager for a page and returns; the rows are filled when the
			// items arrive through refreshItemList.
			if (refreshMode) {
				pager.updatePage();
				return;
			}
			SelectableGrid fillin = panel.getPanelAt(6701);
			if (fillin != null && fillin.selected == null) {
				fillin.selectVisible(0);
			}

			SelectableGrid grid = panel.getPanelAt(6706);
			if (grid == null) return;
			if (grid.selected == null) {
				grid.selectVisible(0);
			}

			TextBox name = null;
			TextBox text = null;
			MapNode cpn = null;
			Component row = null;
			for (int i = 0; i < grid.getCount(); i++) {
				cpn = null;
				// Rows past the end of the items get a null node and empty text, so they are
				// cleared.
				if (!Utils.isOutOfRange(i, items)) {
					cpn = (MapNode) items.elementAt(i);
				}
				row = (Component) grid.getItemAt(i);
				row.bindNode(cpn);
				name = (TextBox) row.getChildById(6707);
				if (name != null) {
					String nick = cpn != null ? (pager.itemIndex(i) + "、" + cpn.getName()) : "";
					name.setText(nick);
				}
				text = (TextBox) row.getChildById(6708);
				if (text != null) {
					text.setFlag8(cpn != null);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void openCommentScreen(MapNode loader, UiScreen source) {
		UiScreen panel = null;
		Pager pager = null;
		TextBox title = null;
		if (loader == null || source == null) return;
		panel = createPanel(68);
		pager = Pager.create(panel);

		panel.parent = source;
		panel.background = Action.newListener();
		panel.centerRoot();

		title = (TextBox) panel.getElementByKey(6801);
		if (title != null) {
			String text = "";
			if (loader.getId() == GameController.getPlayerId()) {
				text = "我的评论";
			} else {
				text = loader.getName() + "的评论";
			}
			title.setText(text);
		}

		SelectableGrid grid = panel.getPanelAt(6804);
		if (grid == null) return;
		pager.setPageSize(grid.getCount());
		pager.setFlag(true, 4);
		pager.setLoader(loader);
		// The source panel must hold a Pager with a photo, because that photo is what the comments
		// belong to.
		pager.setPhoto(source.getStateData().getPhoto());
		// If no page can be requested, the panel is not pushed and a notice is shown instead.
		if (!refreshCommentItems(panel, null, true)) {
			showMessageDialog("温馨提示", "暂时还没有该玩家相册的评论！", true);
			return;
		}

		pushPanel(panel);
	}

	public static boolean refreshCommentItems(UiScreen panel, Vector items, boolean refreshMode) {
		if (panel == null) return false;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return false;

			if (refreshMode) {
				return pager.updatePage();
			}

			SelectableGrid grid = panel.getPanelAt(6804);
			if (grid == null) return false;
			if (grid.selected == null) {
				grid.selectVisible(0);
			}

			for (int i = 0; i < grid.getCount(); i++) {
				MapNode comment = null;
				if (!Utils.isOutOfRange(i, items)) {
					comment = (MapNode) items.elementAt(i);
				}
				Component row = (Component) grid.getItemAt(i);
				row.bindNode(comment);
				TextBox text = (TextBox) row.getChildById(6803);
				text.setText(comment != null
						? pager.itemIndex(i) + "楼、" + comment.getName() + ":" + comment.getContent()
						: "");
			}
			updateStatLabels(panel);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 游戏相册
	 */
	public static void openAlbum(MapNode loader) {
		openAlbumForPlayer(loader, null);
	}

	/**
	 * 玩家相册
	 */
	public static void openAlbumForPlayer(MapNode loader, PhotoRecord record) {
		if (loader == null) return;
		Pager pager = PhotoRecord.fetchDetail(loader);
		if (pager == null) {
			return;
		}
		UiScreen panel = createPanel(66);
		panel.userData = pager;

		panel.background = Action.newListener();
		panel.centerRoot();

		refreshAlbumItems(panel, record, true);
		pushPanel(panel);
	}

	/**
	 * 刷新相册
	 */
	public static void refreshAlbum(UiScreen panel, boolean refreshMode) {
		refreshAlbumItems(panel, null, refreshMode);

	}

	/**
	 * @param panel
	 * @param targetPhoto
	 * @param refreshMode
	 */
	private static void refreshAlbumItems(UiScreen panel, PhotoRecord targetPhoto, boolean refreshMode) {
		if (panel == null) return;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return;

			// For an album, pager.target holds the photo list.
			Vector photos = (Vector) pager.target;
			MapNode loader = null;

			SelectableGrid grid = panel.getPanelAt(6609);
			if (grid == null) return;

			if (refreshMode) {
				loader = pager.getLoader();
				TextBox title = (TextBox) panel.getElementByKey(6603);
				if (title != null) {
					String text = loader.getName() + "的相册";
					if (loader.getId() == GameController.getPlayerId()) {
						text = "我的相册";
					}
					title.setText(text);
				}

				for (int i = 0; i < grid.getCount(); i++) {
					PhotoRecord photo = null;
					LayoutNode item = (LayoutNode) grid.getItemAt(i);
					if (Utils.isOutOfRange(i, photos)) {
						item.setFlag8(false);
					} else {
						photo = (PhotoRecord) photos.elementAt(i);
						item.setUserData(photo);
						// Photos are matched by id. If the target photo is still pending, its own
						// record replaces the listed one on the row.
						if (targetPhoto != null && photo.id == targetPhoto.id) {
							item.setVisibleFlag(true);
							if (PhotoRecord.isPending(targetPhoto)) {
								item.setUserData(targetPhoto);
							}
							grid.selected = item;
							grid.selectedIndex = i;
						}
					}
				}
				// drop the items that could not be selected
				for (int i = grid.getCount() - 1; i >= 0; i = (i - 1)) {
					LayoutNode item = (LayoutNode) grid.getItemAt(i);
					if (!item.isSelectable()) {
						grid.removeItem(item, false);
					}
				}
			}

			if (grid.selected == null) {
				grid.selectVisible(0);
			}
			Image sel = null;
			// The preview uses the selected row's thumbnail; with no selection a null image is
			// passed to the scaler.
			if (grid.selected != null) {
				PhotoRecord photo = (PhotoRecord) grid.selected.getUserData();
				sel = photo.thumbnail;
			}
			FigureIcon img = (FigureIcon) panel.getElementByKey(6601);
			if (img != null) {
				Image img2 = Formatter.scaleImage(sel, img.getPosX(), img.getPosY(), true);
				img.setImage(img2);
			}

			updateStatLabels(panel);
		} catch (Exception e) {
		}
	}

	/**
	 * @param panel
	 */
	private static void updateStatLabels(UiScreen panel) {
		if (panel == null) return;
		Pager pager = panel.getStateData();
		if (pager == null) return;

		PhotoRecord photo = pager.getPhoto();
		if (photo == null) return;

		int starNum = photo.getLikeCount();
		int popNum = photo.getReplyCount();
		int friendNum = photo.getViewCount();
		int allNum = photo.getCommentCount();

		ProgressIconItem star = (ProgressIconItem) panel.getElementByKey(6604);
		if (star != null) {
			star.setCount(starNum);
		}
		ProgressIconItem pop = (ProgressIconItem) panel.getElementByKey(6605);
		if (pop != null) {
			pop.setCount(popNum);
		}
		ProgressIconItem friend = (ProgressIconItem) panel.getElementByKey(6606);
		if (friend != null) {
			friend.setCount(friendNum);
		}
		ProgressIconItem all = (ProgressIconItem) panel.getElementByKey(6608);
		if (all != null) {
			all.setCount(allNum);
		}
	}

	public static void openRoleScreen() {
		UiScreen panel = createPanel(73);
		panel.background = Action.newListener();
		panel.centerRoot();
		pushPanel(panel);
		updateSlotNames(panel, GameController.player);
	}

	public static void updateSlotNames(UiScreen panel, Player player) {
		if (panel == null || player == null) return;
		try {
			Component partContainer = panel.getPanelAt(7301);
			if (partContainer == null) return;
			int count = partContainer.getCount();
			for (int i = 0; i < count; ++i) {
				SelectableGrid currentPart = (SelectableGrid) partContainer.getItemAt(i);
				if (currentPart == null || currentPart.getPriority() != 7302) {
					continue;
				}
				TextBox name = (TextBox) currentPart.getChildById(7303);
				if (name != null) {
					// Index i counts every child, including skipped ones, so levels and thresholds
					// must be at least as long as the container's child count.
					name.setText(GameText.levels[i]);
				}
				TextBox flag = (TextBox) currentPart.getChildById(7304);
				if (flag != null) {
					// The marker is shown only while the player lacks the value for this slot.
					if (player.hasFlagValue(GameText.thresholds[i])) {
						flag.setVisibleFlag(false);
					} else {
						flag.setVisibleFlag(true);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void openInventory(int startIndex) {
		// Player flag 32768 is cleared each time this screen opens.
		GameController.setPlayerFlag(GameController.player, 32768, false);
		UiScreen panel = createPanel(72);
		Pager pager = Pager.create(panel);
		pager.mode = 0;
		panel.background = Action.newListener();
		panel.centerRoot();
		SelectableGrid inventory = panel.getPanelAt(LINK_INVENTORY_ITEM_TAB);
		if (inventory == null) {
			return;
		}
		// The tab grid is reset before filling, so startIndex alone picks the opening tab.
		inventory.reset();
		refreshInventoryGrid(panel, null, startIndex);
		pushPanel(panel);
	}

	public static void refreshInventory(UiScreen panel, int defaultMode) {
		refreshInventoryGrid(panel, null, defaultMode);
	}

	/**
	 * Rebuilds the message list, or puts one new message on top of it when inject is given.
	 */
	public static void refreshInventoryGrid(UiScreen panel, ChatMessage inject, int defaultMode) {
		if (panel == null) return;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return;

			Vector typeLabels = new Vector();
			Vector typeValues = new Vector();
			ChatMessage.addChannelTabs(typeLabels, typeValues);

			// Labels and values are matched by position, so lists that are empty or of unequal
			// length are rejected.
			if (typeLabels.size() <= 0 || typeValues.size() <= 0 ||
					typeLabels.size() != typeValues.size()) return;

			SelectableGrid typeRow = panel.getPanelAt(LINK_INVENTORY_ITEM_TAB);
			if (typeRow == null) return;
			// defaultMode picks the tab that starts selected.
			typeRow.setLabels(Utils.toStringArray(typeLabels), typeValues, defaultMode, LINK_INVENTORY_TAB_AUTO);
			typeRow.updateNav(panel);
			if (typeRow.selected == null) {
				typeRow.selectVisible(0);
			}
			// -1 means the selected tab carries no Integer type, and then nothing is built.
			int effectiveType = -1;
			Object userData = typeRow.selected.getUserData();
			if (userData != null && userData instanceof Integer) {
				effectiveType = ((Integer) userData).intValue();
			}
			if (effectiveType == -1) return;
			typeRow.setItemsData(new Integer(effectiveType));

			SelectableGrid chatLog = panel.getPanelAt(LINK_INVENTORY_BAR);
			if (chatLog == null) return;

			LayoutNode leftCpy = panel.getElementByKey(LINK_INVENTORY_TEXT_TEMPLATE_CONTROL);
			if (leftCpy == null) return;
			LayoutNode rightCopy = panel.getElementByKey(LINK_INVENTORY_TEXT_TEMPLATE_CONTROL_HIGHLIGHT);
			if (rightCopy == null) return;
			Component row;
			Button subject;
			FigureIcon image;
			LayoutNode tagSelectable;
			LayoutNode tagUnselectable;
			int maxLen = 0;

			if (inject == null) {
				chatLog.clearItems();
				Vector messages = ChatMessage.listForType(effectiveType);
				for (int i = 0; i < messages.size(); i++) {
					ChatMessage chatItem = (ChatMessage) messages.elementAt(i);
					if (chatItem == null) continue;
					// Type 10 lists messages of every type; any other type shows only its own
					// messages.
					if (effectiveType != 10 && chatItem.type != effectiveType) continue;
					// pager.mode is used as a running row counter. Its parity chooses the left or
					// the highlighted template, so rows alternate; every added row bumps it once.
					if (pager.mode % 2 == 0) {
						//左
						row = (Component) leftCpy.copy();
					} else {
						//右向
						row = (Component) rightCopy.copy();
					}
					row.bindMessage(chatItem);
					maxLen = 0;
					subject = (Button) row.getChildById(LINK_INVENTORY_TYPE_NAME);
					if (subject != null) {
						subject.setLabel(chatItem.getColoredText());
						maxLen = subject.measureText(0);
					}
					image = (FigureIcon) row.getChildById(LINK_INVENTORY_SINGLE_IMAGE);
					if (image != null) {
						image.setImage(chatItem.getRichText());
						image.setHighlighted(pager.mode % 2 != 0);
					}
					tagSelectable = (ProgressIconItem) row.getChildById(LINK_INVENTORY_SYSTEM_MESSAGE);
					if (tagSelectable != null) {
						tagSelectable.setFlag8(chatItem.isRecalled() && !chatItem.isHighlighted());
					}
					tagUnselectable = (ProgressIconItem) row.getChildById(LINK_INVENTORY_ROOM_MESSAGE);
					if (tagUnselectable != null) {
						tagUnselectable.setFlag8(chatItem.isHighlighted());
					}

					// The row is at least 30 wide. A label that measures 12 still gets 30, and one
					// that measures 48 gets 48.
					row.setMinWidth(maxLen < 30 ? 30 : maxLen);
					chatLog.addItem(row);
					pager.mode += 1;
				}
				chatLog.commitItems();
				chatLog.selectVisible(0);
				return;
			}

			// A new message of another type is ignored unless the open tab is type 10.
			if (effectiveType != 10 && effectiveType != inject.type) return;

			int ci = 0;
			// The scroll position is read before the insert so it can be put back after the list
			// is rebuilt.
			if (chatLog.getScrollBar() != null) {
				ci = chatLog.getScrollBar().getValue();
			}

			if (pager.mode % 2 == 0) {
				//左
				row = (Component) leftCpy.copy();
			} else {
				//右向
				row = (Component) rightCopy.copy();
			}
			row.bindMessage(inject);
			subject = (Button) row.getChildById(LINK_INVENTORY_TYPE_NAME);
			if (subject != null) {
				subject.setLabel(inject.getColoredText());
				maxLen = subject.measureText(0);
			}
			image = (FigureIcon) row.getChildById(LINK_INVENTORY_SINGLE_IMAGE);
			if (image != null) {
				image.setImage(inject.getRichText());
				image.setHighlighted(pager.mode % 2 != 0);
			}
			tagSelectable = (ProgressIconItem) row.getChildById(LINK_INVENTORY_SYSTEM_MESSAGE);
			if (tagSelectable != null) {
				tagSelectable.setFlag8(inject.isRecalled() && !inject.isHighlighted());
			}
			tagUnselectable = (ProgressIconItem) row.getChildById(LINK_INVENTORY_ROOM_MESSAGE);
			if (tagUnselectable != null) {
				tagUnselectable.setFlag8(inject.isHighlighted());
			}

			row.setMinWidth(maxLen < 30 ? 30 : maxLen);
			// New messages go on top, so the oldest one is always the last row.
			chatLog.insertItem(row, 0);
			pager.mode += 1;

			// keep at most 20 messages
			int count = chatLog.getCount();
			// Only one row is dropped per insert. The count was read before the drop, so the list
			// holds 20 only if it never went past 21.
			if (count > 20) {
				chatLog.removeItem(chatLog.getItemAt(count - 1), false);
			}

			chatLog.getScrollBar().setValue(0);
			chatLog.commitItems();
			// The selection moves down one row so it stays on the same message now that a row has
			// been added above it, and it is capped at 19, the last index of a 20-row list.
			if (count > 1) {
				int lastIdx = chatLog.selectedIndex;
				chatLog.selectVisible(lastIdx < 19 ? (lastIdx + 1) : 19);
				chatLog.scrollBy(0, -ci);
			} else {
				chatLog.selectVisible(0);
			}
		} catch (Exception e) {
		}
	}

	public static void openChildScreen(Recruit child, int type, UiScreen parent) {
		if (child == null) return;
		UiScreen panel = null;
		Pager pager = null;
		panel = createPanel(89);
		panel.parent = parent;
		// The type is stored in the byte field, so only values from -128 to 127 keep their value.
		panel.kind = (byte) type;
		pager = Pager.create(panel);
		pager.setStore(child);
		panel.layout.setRecruit(child);
		StatPanel statPanel = new StatPanel(child);
		// This screen's background is the stat panel rather than a new Action listener.
		panel.background = statPanel;
		StatPanel.refreshPanel(panel, child, 8902, true);
		StatPanel.updateButtons(panel, child);
		panel.centerRoot();
		pushPanel(panel);
	}
}
