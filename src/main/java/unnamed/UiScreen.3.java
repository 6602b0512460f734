package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {

	protected int state = 0;

	private static Vector pending;

	private static Vector stack;

	private static int[][] layoutTable;

	private static String[] labels;

	private UiScreen parent;
	private int count;
	/**
	 * Stays -1 until newChild sets it.
	 */
	private byte kind = -1;

	private Component layout;
	private Listener background;
	private Hashtable attributes;
	private Vector children = new Vector<>();

	private Object userData;

	private Component body;
	private static short counter;
	private LayoutNode activeControl;

	public static byte modeA;
	public static byte modeB;

	private static final Hashtable registry;

	private static LayoutNode activeWidget;
	private int posX;
	private int posY;
	private int posZ;

	private int windowId;

	/**
	 * Updates the screen for the tab selected in grid 8201, selecting the first visible tab when
	 * none is selected. When refreshed is true it also switches the visible panel, sets the page
	 * size and resets scrolling before filling the content. It returns quietly when the screen,
	 * the tab grid or the selected tab is missing.
	 */
	public static void refreshControls(UiScreen screen, boolean refreshed) {
		if (screen == null)
			return;
		try {
			SelectableGrid tabGrid;
			if ((tabGrid = screen.getPanelAt(8201)) == null)
				return;
			if (tabGrid.selected == null) tabGrid.selectVisible(0);
			LayoutNode activeTab;
			if ((activeTab = (TextWidget)tabGrid.selected) == null)
				return;

			int tabId = activeTab.getPriority();

			if (refreshed) {
				Component screenLayout;
				if ((screenLayout = screen.layout) != null) {
					// Hide every tab panel, then show the selected one
					Component searchPanel = (TabPanel)screen.getElementByKey(8223);
					screenLayout.setChildShown(searchPanel, false);
					Component unitPanel = (TabPanel)screen.getElementByKey(8301);
					screenLayout.setChildShown(unitPanel, false);
					Component supplyPanel = (TabPanel)screen.getElementByKey(8401);
					screenLayout.setChildShown(supplyPanel, false);
					Component mallPanel = (TabPanel)screen.getElementByKey(8501);
					screenLayout.setChildShown(mallPanel, false);
					Component memberPanel = (TabPanel)screen.getElementByKey(8701);
					screenLayout.setChildShown(memberPanel, false);

					Component activePanel = null;
					boolean loaded = false;
					// A missing tab panel is copied in from its template screen
					switch (tabId) {
						case 8202:
							if (memberPanel == null) {
								UiScreen template = createPanel(87);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								// The panel is looked up again only after the template's nodes are
								// added, because the lookup above returned null.
								memberPanel = (TabPanel)screen.getElementByKey(8701);
								loaded = true;
							}
							screenLayout.showChild(memberPanel);
							activePanel = memberPanel;
							break;
						case 8203:
							// The search panel has no template, so unlike the other tabs it is
							// never created here.
							screenLayout.showChild(searchPanel);
							activePanel = searchPanel;
							break;
						case 8204:
							if (unitPanel == null) {
								UiScreen template = createPanel(83);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								unitPanel = (TabPanel)screen.getElementByKey(8301);
								loaded = true;
							}
							screenLayout.showChild(unitPanel);
							activePanel = unitPanel;
							break;
						case 8205:
							if (supplyPanel == null) {
								UiScreen template = createPanel(84);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								supplyPanel = (TabPanel)screen.getElementByKey(8401);
								loaded = true;
							}
							screenLayout.showChild(supplyPanel);
							activePanel = supplyPanel;
							break;
						case 8206:
							if (mallPanel == null) {
								UiScreen template = createPanel(85);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								mallPanel = (TabPanel)screen.getElementByKey(8501);
								loaded = true;
							}
							screenLayout.showChild(mallPanel);
							activePanel = mallPanel;
							break;
						default:
							break;
					}

					// Only a panel that already existed gets the nodes under 8224 and 8225 added
					// to the screen. A panel just copied from its template skips this. So does an
					// unknown tab id, which leaves activePanel null.
					if (activePanel != null && !loaded) {
						Component infoNode;
						if ((infoNode = (Component)activePanel.findChild(8224)) != null) {
							screen.addChild(infoNode.findChild(20001));
							screen.addChild(infoNode.findChild(20002));
							screen.addChild(infoNode.findChild(20003));
						}
						Component tipNode;
						if ((tipNode = (Component)activePanel.findChild(8225)) != null) {
							screen.addChild(tipNode.findChild(97));
						}
					}
				}

				// The page size follows the number of rows in each tab's grid. Tab 8204 has no
				// grid entry, so its page size is left as it was.
				ActionState tabState;
				if ((tabState = screen.getStateData()) != null) {
					switch (tabId) {
						case 8202: {
							Component grid;
							if ((grid = screen.getPanelAt(8707)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						case 8203: {
							Component grid;
							if ((grid = screen.getPanelAt(8215)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						case 8205: {
							Component grid;
							if ((grid = screen.getPanelAt(8406)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						case 8206: {
							Component grid;
							if ((grid = screen.getPanelAt(8505)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						default:
							break;
					}
				}
				ScrollHelper.reset(screen);
			}

			// Content is filled on every call. The panel switching and scroll reset above run only
			// when refreshed is true.
			switch (tabId) {
				case 8202:
					try {
						ActionState memberState;
						Goods goods;
						if ((memberState = screen.getStateData()) == null || (goods = memberState.getGoods()) == null)
							break;
						TextWidget rankText;
						if ((rankText = (TextWidget)screen.getElementByKey(8705)) != null)
							rankText.setText(Goods.rankName(goods.rankType));
						SelectableGrid memberGrid;
						if ((memberGrid = screen.getPanelAt(8707)) == null)
							break;
						Vector members = goods.members;
						// The loop runs over grid rows, not over data, so rows past the end of the
						// list get null data and blank text. With 6 rows and 4 members, rows 4 and
						// 5 are cleared.
						for (int i = 0; i < memberGrid.getChildCount(); i++) {
							Component row;
							if ((row = (Component)memberGrid.getChildAt(i)) != null) {
								MemberInfo member = null;
								if (!Utils.isOutOfRange(i, members))
									member = (MemberInfo)members.elementAt(i);
								row.setData(member);
								TextWidget nameText;
								if ((nameText = (TextWidget)row.findChild(8704)) != null)
									nameText.setText(member != null ? member.getName() : "");
								TextWidget labelText;
								if ((labelText = (TextWidget)row.findChild(8703)) != null)
									labelText.setText(member != null ? member.label : "");
							}
						}
						if (memberGrid.selected == null) memberGrid.selectVisible(0);
						UiRefresher.refresh(screen);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					break;
				case 8203:
					try {
						ActionState searchState;
						Goods goods;
						if ((searchState = screen.getStateData()) == null || (goods = searchState.getGoods()) == null)
							break;
						TextWidget sortText;
						if ((sortText = (TextWidget)screen.getElementByKey(8209)) != null)
							sortText.setText(Goods.nameOf(goods.sortType));
						TextWidget searchText;
						if ((searchText = (TextWidget)screen.getElementByKey(8207)) != null)
							searchText.setText(Utils.isEmpty(goods.searchText) ? "\u6309\u540d\u5b57\u641c\u7d22" : goods.searchText);
						TextWidget filterText;
						if ((filterText = (TextWidget)screen.getElementByKey(8211)) != null)
							filterText.setText(Goods.nameOf((byte)goods.filterType));
						TextWidget levelText;
						if ((levelText = (TextWidget)screen.getElementByKey(8213)) != null)
							levelText.setText(GameDescriptions.describe((byte)goods.levelFilter, false));
						Component resultGrid;
						if ((resultGrid = screen.getPanelAt(8215)) == null)
							break;
						Vector results = goods.results;
						for (int i = 0; i < resultGrid.getChildCount(); i++) {
							Component row;
							if ((row = (Component)resultGrid.getChildAt(i)) != null) {
								ShopItem item = null;
								if (!Utils.isOutOfRange(i, results))
									item = (ShopItem)results.elementAt(i);
								row.setData(item);
								ProgressIconItem icon;
								if ((icon = (ProgressIconItem)row.findChild(8217)) != null) {
									icon.setVisible(item != null);
									icon.setIcon(item != null ? (int)item.iconId : -1, item != null ? (int)item.iconIndex : -1);
									// A count is passed only when it is above 1. A missing item,
									// or a count of 1 or less, passes -1.
									icon.setCount(item != null && item.count > 1 ? (int)item.count : -1);
								}
								TextWidget nameText;
								if ((nameText = (TextWidget)row.findChild(8218)) != null)
									nameText.setText(item != null ? item.name : "");
								LayoutNode priceIcon;
								if ((priceIcon = (ProgressIconItem)row.findChild(8219)) != null)
									priceIcon.setVisible(item != null && item.price > 0);
								TextWidget priceText;
								if ((priceText = (TextWidget)row.findChild(8220)) != null)
									priceText.setText(item != null && item.price > 0 ? "" + item.price : "");
								LayoutNode secondPriceIcon;
								if ((secondPriceIcon = (ProgressIconItem)row.findChild(8221)) != null)
									secondPriceIcon.setVisible(item != null && item.secondPrice > 0);
								TextWidget secondPriceText;
								if ((secondPriceText = (TextWidget)row.findChild(8222)) != null)
									secondPriceText.setText(item != null && item.secondPrice > 0 ? "" + item.secondPrice : "");
							}
						}
						UiRefresher.refresh(screen);
					} catch (Exception exception) {
					}
					break;
				case 8204:
					fillShopPanel(screen);
					break;
				case 8205:
					fillNpcInfoPanel(screen, refreshed);
					break;
				case 8206:
					fillMallPanel(screen, refreshed);
					break;
				default:
					break;
			}
			screen.centerRoot();
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Fills tab 8204. It needs state data holding both goods and a unit; otherwise it returns
	 * without touching the screen.
	 */
	private static void fillShopPanel(UiScreen screen) {
		if (screen == null)
			return;
		try {
			ActionState scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getGoods();
			if (goods == null)
				return;
			Unit player = scrState.getUnit();
			if (player == null)
				return;

			TextWidget titleText = (TextWidget)screen.getElementByKey(8304);
			if (titleText != null)
				titleText.setText(goods.title);

			Component slotPanel = screen.getPanelAt(8302);
			if (slotPanel != null) {
				Vector slotItems = goods.slotItems;
				for (int i = 0; i < slotPanel.getChildCount(); i++) {
					ProgressIconItem slotNode = (ProgressIconItem)slotPanel.getChildAt(i);
					// A null slot node returns from the whole method instead of skipping the row,
					// so fillUnitDetail below is not reached either. The other fill loops use
					// continue here.
					if (slotNode == null)
						return;
					ShopItem item = null;
					if (!Utils.isOutOfRange(i, slotItems))
						item = (ShopItem)slotItems.elementAt(i);
					UiRefresher.fillSlotView(item, slotNode, 0);
				}
			}

			UiRefresher.fillUnitDetail(screen, player, 1);
		} catch (Exception exception) {
			return;
		}
	}

	private static void fillNpcInfoPanel(UiScreen screen, boolean refreshed) {
		if (screen == null)
			return;
		try {
			ActionState scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getGoods();
			if (goods == null)
				return;

			TextWidget nameText = (TextWidget)screen.getElementByKey(8403);
			if (nameText != null)
				nameText.setText(Goods.categoryNames[goods.supplyCategory]);

			TextWidget sourceText = (TextWidget)screen.getElementByKey(8405);
			if (sourceText != null)
				sourceText.setText(goods.source == null ? "\u53ef\u4f9b\u5e94\u5217\u8868" : goods.source.name);

			SelectableGrid grid = screen.getPanelAt(8406);
			if (grid == null) return;
			if (grid.selected == null) grid.selectVisible(0);
			Vector supplyList = goods.supplies;
			for (int row = 0; row < grid.getChildCount(); row++) {
				Component rowNode = (Component)grid.getChildAt(row);
				if (rowNode == null) continue;
				ShopItem supply = null;
				if (!Utils.isOutOfRange(row, supplyList))
					supply = (ShopItem)supplyList.elementAt(row);
				rowNode.setData(supply);
				ProgressIconItem icon = (ProgressIconItem)rowNode.findChild(8408);
				if (icon != null) {
					icon.setVisible(supply != null);
					icon.setIcon(supply != null ? (int)supply.iconId : -1, supply != null ? (int)supply.iconIndex : -1);
					icon.setCount(supply != null && supply.count > 1 ? (int)supply.count : -1);
				}
				TextWidget itemName = (TextWidget)rowNode.findChild(8409);
				if (itemName != null)
					itemName.setText(supply != null ? supply.name : "");
				LayoutNode priceIcon = (ProgressIconItem)rowNode.findChild(8410);
				if (priceIcon != null)
					priceIcon.setVisible(supply != null && supply.price > 0);
				TextWidget priceText = (TextWidget)rowNode.findChild(8411);
				if (priceText != null)
					priceText.setText(supply != null && supply.price > 0 ? "" + supply.price : "");
				LayoutNode secondPriceIcon = (ProgressIconItem)rowNode.findChild(8412);
				if (secondPriceIcon != null)
					secondPriceIcon.setVisible(supply != null && supply.secondPrice > 0);
				TextWidget secondPriceText = (TextWidget)rowNode.findChild(8413);
				if (secondPriceText != null)
					secondPriceText.setText(supply != null && supply.secondPrice > 0 ? "" + supply.secondPrice : "");
			}

			UiRefresher.refresh(screen);
		} catch (Exception exception) {
			return;
		}
	}

	private static void fillMallPanel(UiScreen screen, boolean refreshed) {
		if (screen == null)
			return;
		try {
			ActionState scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getGoods();
			if (goods == null)
				return;

			TextWidget titleText = (TextWidget)screen.getElementByKey(8503);
			// shopCategory indexes categoryNames without a check. An index outside the array
			// throws, and the grid below is not filled.
			if (titleText != null)
				titleText.setText(Goods.categoryNames[goods.shopCategory]);

			Component grid = screen.getPanelAt(8505);
			if (grid == null)
				return;
			Vector shopItems = goods.shopItems;
			for (int i = 0; i < grid.getChildCount(); i++) {
				Component rowNode = (Component)grid.getChildAt(i);
				if (rowNode == null) continue;
				Equipment equip = null;
				if (!Utils.isOutOfRange(i, shopItems))
					equip = (Equipment)shopItems.elementAt(i);
				rowNode.setData(equip);
				ProgressIconItem icon = (ProgressIconItem)rowNode.findChild(8507);
				if (icon != null) {
					icon.setVisible(equip != null);
					icon.setIcon(equip != null ? (int)equip.iconId : -1, equip != null ? (int)equip.iconIndex : -1);
				}
				TextWidget nameText = (TextWidget)rowNode.findChild(8508);
				if (nameText != null)
					nameText.setText(equip != null ? equip.name : "");
				// The marker is shown whenever the row holds equipment. Equipment rows never show
				// a count.
				LayoutNode marker = (TextWidget)rowNode.findChild(25020);
				if (marker != null)
					marker.setVisible(equip != null);
			}

			UiRefresher.refresh(screen);
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Opens the detail screen from template 88 for the given goods and pushes it.
	 */
	public static void createDetail(Goods mallItem, int skillType, int slot) {
		if (mallItem == null)
			return;
		UiScreen screen = createPanel(88);
		ActionState scrState = ActionState.create(screen);
		scrState.ownerId = skillType;
		scrState.slotIndex = slot;
		scrState.setGoods(mallItem);
		scrState.setFlag(true, 2);
		Component grid = (SelectableGrid)screen.getElementByKey(8803);
		// Without grid 8803 the method returns before pushPanel, so the screen is built but never
		// shown.
		if (grid == null)
			return;
		// Page size and history are set before rebuild, which comes last among the state calls.
		scrState.setPageSize(grid.getChildCount());
		scrState.setHistory(mallItem.history);
		scrState.rebuild();

		screen.layout.addHelper(new ScrollHelper(
				Config.screenWidth / 3 << 1, 2, true));

		screen.background = Action.getInstance();
		screen.centerRoot();
		pushPanel(screen);
	}

	public static void refreshDetail(UiScreen screen) {
		if (screen == null)
			return;
		try {
			ActionState scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getGoods();
			if (goods == null)
				return;

			TextWidget titleText = (TextWidget)screen.getElementByKey(8801);
			if (titleText != null)
				titleText.setText(goods.title);

			// Shown only when the detail belongs to someone other than the player
			LayoutNode ownerTag = (TextWidget)screen.getElementByKey(8802);
			if (ownerTag != null)
				ownerTag.setVisible(scrState.ownerId != GameController.player.getId());

			SelectableGrid grid = screen.getPanelAt(8803);
			if (grid == null)
				return;
			// Making a selection here ensures grid.selected exists when the preview below reads
			// it.
			if (grid.selected == null) grid.selectVisible(0);
			// Rows come from the state's current page, not from the goods lists.
			Vector data = scrState.getPageItems();
			int size = grid.getChildCount();
			for (int i = 0; i < size; i++) {
				Component rowNode = (Component)grid.getChildAt(i);
				if (rowNode == null) continue;
				ShopItem item = null;
				if (!Utils.isOutOfRange(i, data))
					item = (ShopItem)data.elementAt(i);
				rowNode.setData(item);
				ProgressIconItem icon = (ProgressIconItem)rowNode.findChild(8805);
				if (icon != null) {
					icon.setVisible(item != null);
					icon.setIcon(item != null ? (int)item.iconId : -1, item != null ? (int)item.iconIndex : -1);
					icon.setCount(item != null && item.count > 1 ? (int)item.count : -1);
				}
				TextWidget nameText = (TextWidget)rowNode.findChild(8806);
				if (nameText != null)
					nameText.setText(item != null ? item.name : "");
				LayoutNode priceIcon = (ProgressIconItem)rowNode.findChild(8807);
				if (priceIcon != null)
					priceIcon.setVisible(item != null && item.price > 0);
				TextWidget priceText = (TextWidget)rowNode.findChild(8808);
				if (priceText != null)
					priceText.setText(item != null && item.price > 0 ? "" + item.price : "");
				LayoutNode secondPriceIcon = (ProgressIconItem)rowNode.findChild(8809);
				if (secondPriceIcon != null)
					secondPriceIcon.setVisible(item != null && item.secondPrice > 0);
				TextWidget secondPriceText = (TextWidget)rowNode.findChild(8810);
				if (secondPriceText != null)
					secondPriceText.setText(item != null && item.secondPrice > 0 ? "" + item.secondPrice : "");
			}

			// Preview of the selected entry
			updateItemPreview(screen, "", (Equipment)grid.selected.getData());

			UiRefresher.refresh(screen);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Builds two sample characters with random professions on teams 0 and 1, then shows them for
	 * choosing.
	 */
	public static void showCharacterChoice() {
		byte firstProfession = (byte)Utils.random(1, 3);
		byte secondProfession = (byte)Utils.random(1, 3);
		FriendInfo first = new FriendInfo();
		first.setTeam((byte)0);
		first.setProfession(firstProfession);
		first.initStats();
		first.setName("\u65e0\u540d" + GameDescriptions.professionName(first.getProfession()));
		// Each inventory is created with its owner and then assigned back to that owner.
		Inventory firstInventory = new Inventory(first);
		first.inventory = firstInventory;
		FriendInfo second = new FriendInfo();
		second.setTeam((byte)1);
		second.setProfession(secondProfession);
		second.initStats();
		second.setName("\u65e0\u540d" + GameDescriptions.professionName(second.getProfession()));
		Inventory secondInventory = new Inventory(second);
		second.inventory = secondInventory;

		Vector choices = new Vector<>();
		choices.addElement(first);
		choices.addElement(second);

		UiScreen panel = createPanel(59);
		ActionState scrState = ActionState.create(panel);
		scrState.payload = choices;

		// The rows are filled before the panel is centered and pushed.
		fillCharacterChoice(panel);

		panel.background = Action.getInstance();
		panel.centerRoot();
		pushPanel(panel);
	}

	private static void fillCharacterChoice(UiScreen screen) {
		if (screen == null)
			return;
		try {
			ActionState scrState = screen.getStateData();
			if (scrState == null)
				return;
			Vector choices = (Vector)scrState.payload;
			if (choices == null)
				return;

			SelectableGrid grid = screen.getPanelAt(5901);
			if (grid == null)
				return;
			if (grid.selected == null) grid.selectVisible(0);
			for (int i = 0; i < grid.getChildCount(); i++) {
				Component rowNode;
				FriendInfo character;
				// Rows are matched to choices by index with no range check, so the grid must not
				// have more rows than there are choices. The first extra row throws, and the catch
				// ends the fill there.
				if ((rowNode = (Component)grid.getChildAt(i)) != null
						&& (character = (FriendInfo)choices.elementAt(i)) != null) {
					rowNode.setData(character);
					character.refresh();
					character.updateLook();
					ImageWidget figure = (ImageWidget)rowNode.findChild(5903);
					if (figure != null)
						figure.setImage(GameSprite.render(character.getFigure(), true));
					TextWidget nameText = (TextWidget)rowNode.findChild(5904);
					if (nameText != null)
						nameText.setText(character.getName());
				}
			}
		} catch (Exception exception) {
			return;
		}
	}

	public static void showPurchaseMenu() {
		// Nothing is shown when promptRegister returns true. A missing provider shows a message
		// dialog instead of the menu.
		if (GameController.promptRegister())
			return;
		PaymentProvider provider;
		if ((provider = PaymentProvider.getInstance()) == null) {
			showMessageDialog("\u6e29\u99a8\u63d0\u793a", "\u5145\u503c\u529f\u80fd\u51fa\u9519!", true);
			return;
		}
		if (provider != null) {
			Vector options = new Vector<>();
			Vector values = new Vector<>();
			// Option labels and values are paired by index, and the second option carries -1.
			Utils.addOption(options, "\u5145\u503c", values, 21043);
			Utils.addOption(options, GameText.getText(4), values, -1);
			createListDialog(provider.getTitle(), Utils.toStringArray(options), values, Action.getInstance(), (byte) 61, null);
		}
	}

	/**
	 * Returns null when there is no player, so callers must check the result.
	 */
	public static UiScreen newChild(byte screenType, UiScreen parent, Object data) {
		Unit player = GameController.player;
		if (player == null) return null;
		UiScreen window = createPanel(48);
		window.kind   = screenType;
		window.parent = parent;
		ActionState scrState = ActionState.create(window);
		scrState.setUnit(player);
		if (screenType == 1) {
			// Runs before the skills named by each item's bindType are marked selected.
			Inventory.applyToAll(player, 1);
			if (data != null) {
				// For screenType 1, data must be an Equipment array or null. Null entries in the
				// array are skipped.
				Equipment[] items = (Equipment[])data;
				for (int i = 0; items != null && i < items.length; i++) {
					Equipment item;
					if ((item = items[i]) != null)
						player.skills.getSkillAt((int)item.bindType).setSelected(true);
				}
			}
		}
		window.background = Action.getInstance();
		window.centerRoot();
		// The info text is set up before the window is pushed.
		showInfoText(window, true);
		pushPanel(window);
		return window;
	}

}
