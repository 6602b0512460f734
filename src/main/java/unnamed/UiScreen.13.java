package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds and fills the game's panels and choice dialogs. Element keys are numeric, and each
 * panel's children use keys in that panel's own range (14101.. for panel 141, 14201.. for panel
 * 142).
 */
public final class UiScreen
{
	private Object userData;
	private int count;
	private Hashtable attributes;
	protected int state = 0;
	private static Vector openWindows;

	private UiScreen parent;
	private Component layout;
	private static final Hashtable registry;
	private Listener background;
	private Component body;
	private LayoutNode activeControl;

	private int windowId;
	private byte mode = -1;
	private int x;
	private int y;
	private int z;

	public static byte lastMenuType;
	public static byte lastMenuMode;

	private static LayoutNode activeWidget;
	private static short counter;

	private static int[][] layoutTable;
	private static String[] labels;
	private static Vector pending;

	/**
	 * Fills the country info panel. Every label is optional: a key the panel lacks is skipped. Any
	 * exception ends the fill silently, so labels after the failing one keep their old text.
	 */
	private static void fillInfoPanel(UiScreen panel, Country country)
	{
		if (panel == null) return;
		if (country == null) return;
		try
		{
			TextBox label;
			if ((label = (TextBox)panel.getElementByKey(13601)) != null)
			{
				label.setText(country.countryName);
			}
			if ((label = (TextBox)panel.getElementByKey(13602)) != null)
			{
				label.setText(country.subtitle);
			}
			if ((label = (TextBox)panel.getElementByKey(13603)) != null)
			{
				// Appends the "级" (level) suffix, so ranking 7 shows as "7级".
				label.setText(country.ranking + "级");
			}
			if ((label = (TextBox)panel.getElementByKey(13604)) != null)
			{
				label.setText(country.getAllianceName());
			}
			if ((label = (TextBox)panel.getElementByKey(13605)) != null)
			{
				label.setText(country.allianceRank + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13606)) != null)
			{
				label.setText(country.reserve + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13607)) != null)
			{
				label.setText(country.score + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13608)) != null)
			{
				// Two values share one label, so 3 and 10 show as "3 / 10".
				label.setText(country.stat1 + " / " + country.stat2);
			}
			if ((label = (TextBox)panel.getElementByKey(13609)) != null)
			{
				label.setText(country.stat3 + " / " + country.stat4);
			}
			if ((label = (TextBox)panel.getElementByKey(13610)) != null)
			{
				label.setText(country.cityTotal + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13611)) != null)
			{
				// Appends a percent sign, so 40 shows as "40%".
				label.setText(country.nationType + "%");
			}
			if ((label = (TextBox)panel.getElementByKey(13612)) != null)
			{
				label.setText(country.getEnemyName());
			}
			if ((label = (TextBox)panel.getElementByKey(13613)) != null)
			{
				label.setText(country.getWarTimeLeft());
			}
			if ((label = (TextBox)panel.getElementByKey(13614)) != null)
			{
				label.setText(country.getWagerFoodText());
			}
			if ((label = (TextBox)panel.getElementByKey(13615)) != null)
			{
				label.setText(country.getWagerGoldText());
			}
			if ((label = (TextBox)panel.getElementByKey(13617)) != null)
			{
				label.setText(country.getFoodText());
			}
			if ((label = (TextBox)panel.getElementByKey(13618)) != null)
			{
				label.setText(country.getSilverText());
			}
			if ((label = (TextBox)panel.getElementByKey(13619)) != null)
			{
				label.setText(country.getGoldText());
			}
			if ((label = (TextBox)panel.getElementByKey(13620)) != null)
			{
				label.setText(country.getWoodText());
			}
			if ((label = (TextBox)panel.getElementByKey(13621)) != null)
			{
				label.setText(country.getStoneText());
			}
			if ((label = (TextBox)panel.getElementByKey(13622)) != null)
			{
				label.setText(country.getIronText());
			}
			if ((label = (TextBox)panel.getElementByKey(13632)) != null)
			{
				label.setText(country.commandBooks + "");
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void showActionMenu(UiScreen screen, BuildingInfo building)
	{
		// The dialog body comes from building.next, so a building without a next entry gets no
		// menu.
		if (building == null || building.next == null) return;
		final Vector choiceText = new Vector();
		final Vector choiceIds = new Vector();

		Utils.addChoice(choiceText, "升级", choiceIds, 30103);
		Utils.addChoice(choiceText, "返回", choiceIds, -1);
		createListDialog(building.next.describe(true), Utils.toStringArray(choiceText), choiceIds, Action.getInstance(), (byte)21, screen);
	}

	/**
	 * Both "全部" and "返回" carry id -1, so the handler for dialog type 29 receives the same id for
	 * either choice.
	 */
	public static void showFilterMenu(UiScreen owner)
	{
		final Vector choiceText;
		(choiceText = new Vector()).addElement("全部");
		final Vector choiceIds;
		(choiceIds = new Vector()).addElement(new Integer(-1));
		Utils.addChoice(choiceText, GameDescriptions.getCategoryName((byte)6), choiceIds, 6);
		Utils.addChoice(choiceText, GameDescriptions.getCategoryName((byte)7), choiceIds, 7);
		Utils.addChoice(choiceText, GameDescriptions.getCategoryName((byte)8), choiceIds, 8);
		Utils.addChoice(choiceText, GameDescriptions.getCategoryName((byte)9), choiceIds, 9);
		Utils.addChoice(choiceText, GameDescriptions.getCategoryName((byte)10), choiceIds, 10);
		Utils.addChoice(choiceText, GameDescriptions.getCategoryName((byte)13), choiceIds, 13);

		Utils.addChoice(choiceText, "返回", choiceIds, -1);
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)29, owner);
	}

	/**
	 * Opens the country detail screen. If there is no player, or the archive list is missing or
	 * has nothing selectable, it returns before pushPanel and nothing is shown.
	 */
	public static void openCountryDetail()
	{
		final MapNode player;
		if ((player = GameController.player) == null) return;
		final UiScreen screen = UiScreen.createPanel(141);
		final Pager pager;
		pager = Pager.create(screen);
		pager.setReader(new Country(player.getTargetId()));
		screen.background = Action.getInstance();
		screen.centerRoot();
		// Must come before the 14205/14206 lookups below, because those lists belong to panel 142
		// and exist only after its children are copied in.
		screen.copyChildrenFrom(UiScreen.createPanel(142));
		final SelectableGrid archiveList;
		if ((archiveList = screen.getPanelAt(14101)) == null) return;
		archiveList.selectVisible(0);
		if (archiveList.selected == null) return;
		final Component allianceList = screen.getPanelAt(14205);
		final LayoutNode selMilitaryTech;
		// Each tab gets a pager entry sized to the row count of the list it shows. The 14102 tab
		// gets none.
		if ((selMilitaryTech = screen.getElementByKey(14103)) != null && allianceList != null)
		{
			pager.addEntry(selMilitaryTech.getPriority(), allianceList.size(), 0, null);
		}
		final LayoutNode selFaction;
		if ((selFaction = screen.getElementByKey(14104)) != null && allianceList != null)
		{
			pager.addEntry(selFaction.getPriority(), allianceList.size(), 0, null);
		}
		final LayoutNode selGarrison;
		final Component militaryList;
		if ((selGarrison = screen.getElementByKey(14105)) != null && (militaryList = screen.getPanelAt(14206)) != null)
		{
			pager.addEntry(selGarrison.getPriority(), militaryList.size(), 0, null);
		}
		// Runs before pushPanel, so the first tab is filled before the screen is shown.
		Action.selectCountryTab(screen, archiveList.selected.getPriority());
		UiScreen.pushPanel(screen);
	}

	/**
	 * Refreshes the country screen for the selected archive tab, defaulting to 14102 when nothing
	 * is selected. With fillDetails set, all four sub-panes are hidden first, then only the one(s)
	 * for the tab are shown. This keeps two tabs from being visible at once.
	 */
	public static void refreshDetails(UiScreen screen, Country country, boolean fillDetails)
	{
		if (screen == null) return;
		try
		{
			final UiScreen owner = screen;
			final Component pane = screen.layout;
			LayoutNode panel;
			if (fillDetails)
			{
				pane.setChildEnabled(screen.getElementByKey(14201), false);
				pane.setChildEnabled(screen.getElementByKey(14207), false);
				pane.setChildEnabled(screen.getElementByKey(14205), false);
				pane.setChildEnabled(screen.getElementByKey(14206), false);
			}
			int choiceId = 14102;
			SelectableGrid archiveList;
			if ((archiveList = screen.getPanelAt(14101)) != null && archiveList.selected != null)
			{
				choiceId = archiveList.selected.getPriority();
			}
			if (archiveList != null) archiveList.setSelected(archiveList.findChild(choiceId));
			if (fillDetails)
			{
				switch (choiceId)
				{
					case 14102:
						pane.selectChild(screen.getElementByKey(14201));
						pane.selectChild(screen.getElementByKey(14207));
						break;
					case 14103:
					case 14104:
						pane.selectChild(screen.getElementByKey(14205));
						break;
					case 14105:
						pane.selectChild(screen.getElementByKey(14206));
						break;
				}
			}
			switch (choiceId)
			{
				case 14102:
					final Country country2 = country;
					if ((screen = owner) == null) break;
					try
					{
						if ((panel = (Component)screen.getElementByKey(14106)) != null) panel.setFlag8(false);
						// allianceId above 0 counts as belonging to an alliance. The member pane
						// (14201) and the no-alliance pane (14207) are always shown exclusively.
						final boolean isAlly = country2.allianceId > 0;
						if ((panel = (Component)screen.getElementByKey(14201)) != null) panel.setFlag8(isAlly);
						if ((panel = (Component)screen.getElementByKey(14207)) != null) panel.setFlag8(!isAlly);
						TextBox label;
						if (isAlly)
						{
							if ((label = (TextBox)screen.getElementByKey(14203)) != null)
							{
								label.setText(country2.allianceName);
							}
							final Component item = (Component)screen.getElementByKey(14215);
							final SelectableGrid grid;
							if ((grid = screen.getPanelAt(14202)) != null && item != null)
							{
								// The grid is rebuilt from scratch on each refresh by copying
								// template 14215 once per member. Null or missing members get no
								// row.
								grid.clear();
								for (int i = 0; country2.allianceMembers != null && i < country2.allianceMembers.size(); ++i)
								{
									if (Utils.isIndexMissing(i, country2.allianceMembers)) continue;
									final Country friend;
									if ((friend = (Country)country2.allianceMembers.elementAt(i)) == null) continue;
									final Component clone;
									(clone = (Component)item.copy()).bindCountry(friend);
									if ((label = (TextBox)clone.findChild(14216)) != null)
									{
										label.setText(friend.getStatusText());
									}
									if ((label = (TextBox)clone.findChild(14217)) != null)
									{
										// The war-state label and the two applicant labels
										// (14218/14219) are mutually exclusive per row, depending
										// on isApplying().
										label.setFlag8(!friend.isApplying());
										label.setText(Country.getStateName(friend.getWarState()));
									}
									if ((label = (TextBox)clone.findChild(14218)) != null)
									{
										label.setFlag8(friend.isApplying());
									}
									if ((label = (TextBox)clone.findChild(14219)) != null)
									{
										label.setFlag8(friend.isApplying());
									}
									grid.addItem(clone);
								}
								// finishUpdate must precede selectVisible so the selection is made
								// against the rebuilt rows.
								grid.finishUpdate();
								if (grid.selected == null) grid.selectVisible(0);
							}
						}
						else
						{
							final TextArea notice;
							if ((notice = (TextArea)screen.getElementByKey(14208)) != null)
							{
								notice.setText("您的国家并不属于任何势力。您可以创建自己的势力，或者通过“其它势力”选择一个适合自己的势力加入。（加入势力需要国家等级达到5级或以上）\n\n创建势力需国家国库支付：（国家等级8级或以上）\n" + ColorText.colorize(Constants.ICON_FOOD + 100, 0) + "  " + ColorText.colorize(Constants.ICON_GOLD + 1000000, 0) + "  " + "指令书" + 5);
							}
						}
					}
					catch (Exception ignore)
					{
					}
					break;
				case 14103:
					fillSelectionList(screen, null);
					break;
				case 14104:
					fillSelectionList(screen, null);
					break;
				case 14105:
					fillArmyList(screen, country);
					break;
			}
			if (fillDetails)
			{
				screen.centerRoot();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Binds row i of grid 14205 to entries[i]. A row with no entry has all its children hidden and
	 * is not filled further.
	 */
	private static void fillSelectionList(UiScreen screen, Vector entries)
	{
		if (screen == null) return;
		try
		{
			final LayoutNode panel;
			if ((panel = (Component)screen.getElementByKey(14106)) != null) panel.setFlag8(true);
			final SelectableGrid grid;
			if ((grid = screen.getPanelAt(14205)) == null) return;
			if (grid.selected == null) grid.selectVisible(0);
			Country country = null;
			TextBox label;
			for (int i = 0; i < grid.size(); ++i)
			{
				Component item = null;
				if ((item = (Component)grid.getChild(i)) == null) continue;
				country = null;
				if (Utils.isIndexMissing(i, entries) == false)
				{
					country = (Country)entries.elementAt(i);
				}
				item.bindCountry(country);
				for (int j = 0; j < item.size(); ++j)
				{
					item.getChild(j).setFlag8(country != null);
				}
				if (country == null) continue;
				if ((label = (TextBox)item.findChild(14211)) != null)
				{
					label.setText((String)null);
				}
				if ((label = (TextBox)item.findChild(14213)) != null)
				{
					label.setText((String)null);
				}
				if ((label = (TextBox)item.findChild(14214)) != null)
				{
					label.setText(country.warTime);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same row-binding rule as fillSelectionList, for grid 14206. Here an empty row keeps its
	 * children and only has 14222 cleared and 14223/14224 hidden.
	 */
	private static void fillArmyList(UiScreen screen, Country other)
	{
		if (screen == null) return;
		try
		{
			final LayoutNode panel;
			if ((panel = (Component)screen.getElementByKey(14106)) != null) panel.setFlag8(true);
			final SelectableGrid grid;
			if ((grid = screen.getPanelAt(14206)) == null) return;
			if (grid.selected == null) grid.selectVisible(0);
			Country member = null;
			TextBox label;
			for (int i = 0; i < grid.size(); ++i)
			{
				Component item = null;
				if ((item = (Component)grid.getChild(i)) == null) continue;
				member = null;
				if (Utils.isIndexMissing(i, null) == false)
				{
					member = (Country)((Vector)null).elementAt(i);
				}
				item.bindCountry(member);
				if ((label = (TextBox)item.findChild(14222)) != null)
				{
					label.setText(member != null ? member.getCountryLabel() : "");
				}
				if ((label = (TextBox)item.findChild(14223)) != null)
				{
					label.setFlag8(member != null);
				}
				if ((label = (TextBox)item.findChild(14224)) != null)
				{
					label.setFlag8(member != null);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The choices depend on war state. States 2 and 3 add the enemy entry, and only state 2 adds
	 * the reinforcement request. A null target gives a dialog with empty text and only "返回".
	 */
	public static void showArmyCommands(Country targetCountry, UiScreen owner, Country selectedCountry)
	{
		String text = "";
		final Vector choiceText;
		choiceText = new Vector();
		final Vector choiceIds;
		choiceIds = new Vector();
		if (targetCountry != null)
		{
			final byte state;
			state = targetCountry.getWarState();
			text = targetCountry.getWarSummary();
			Utils.addChoice(choiceText, targetCountry.countryName, choiceIds, 14220);
			if (state == 2 || state == 3)
			{
				Utils.addChoice(choiceText, targetCountry.enemyName + "(敌)", choiceIds, 14290);
				if (state == 2)
				{
					Utils.addChoice(choiceText, "申请援军", choiceIds, 30110);
				}
			}
			// With this flag clear, kick/transfer are offered, and only while
			// GameController.isActive(1). With it set, accept/reject of an application are offered
			// instead.
			if (targetCountry.hasFlag(4194304) == false)
			{
				if (GameController.isActive((byte)1))
				{
					Utils.addChoice(choiceText, "踢出势力", choiceIds, 30107);
					Utils.addChoice(choiceText, "转让盟主", choiceIds, 30108);
				}
			}
			else
			{
				Utils.addChoice(choiceText, "同意申请", choiceIds, 14218);
				Utils.addChoice(choiceText, "拒绝申请", choiceIds, 14219);
			}
		}
		Utils.addChoice(choiceText, "返回", choiceIds, -1);
		createListDialog(text, Utils.toStringArray(choiceText), choiceIds, Action.getInstance(), (byte)23, owner);
	}

	/**
	 * Lists alliance members by display name, keyed by countryId. It has no owner screen and no
	 * "返回" entry. Null members are skipped.
	 */
	public static void showArmyGroupMenu(Country sourceCountry)
	{
		if (sourceCountry == null) return;
		if (sourceCountry.allianceMembers == null || sourceCountry.allianceMembers.isEmpty()) return;
		final Vector choiceText;
		choiceText = new Vector();
		final Vector choiceIds;
		choiceIds = new Vector();
		Country target = null;
		for (int i = 0; i < sourceCountry.allianceMembers.size(); ++i)
		{
			if ((target = (Country)sourceCountry.allianceMembers.elementAt(i)) != null)
			{
				Utils.addChoice(choiceText, target.getDisplayName(), choiceIds, target.countryId);
			}
		}
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)31, null);
	}

	public static void showAttackDefendMenu(Country sourceCountry, UiScreen screen)
	{
		if (sourceCountry == null) return;
		Pager state;
		// Shows no dialog unless the screen has pager state data.
		if (screen == null || (state = screen.getStateData()) == null) return;
		String text;
		text = sourceCountry.getBattleSummary();
		final Vector choiceText;
		choiceText = new Vector();
		final Vector choiceIds;
		choiceIds = new Vector();
		Utils.addChoice(choiceText, (String)null + " (攻)", choiceIds, 0);
		Utils.addChoice(choiceText, (String)null + " (守)", choiceIds, 0);
		// The reinforcement choice is added directly with id -10, which sets it apart from the 0
		// ids of the attack/defend entries.
		if (sourceCountry.enemyId > 0)
		{
			choiceText.addElement("申请援军");
			choiceIds.addElement(new Integer(-10));
		}
		Utils.addChoice(choiceText, "返回", choiceIds, -1);
		createListDialog(text, Utils.toStringArray(choiceText), choiceIds, Action.getInstance(), (byte)24, screen);
	}

	/**
	 * The mode argument is not used; screen.mode is always set to 1. Tabs 14003 and 14004 are
	 * hidden, and 14002 is forced selected. Every tab's pager entry uses the row count of list
	 * 14007.
	 */
	public static void openGovernorMenu(byte mode)
	{
		final UiScreen screen = UiScreen.createPanel(140);
		final Pager pager = Pager.create(screen);
		screen.mode = (byte)1;
		pager.setReader(new Country(-1));

		final Component src;
		if ((src = screen.getPanelAt(14007)) == null) return;

		final SelectableGrid list;
		if ((list = screen.getPanelAt(14001)) == null) return;

		LayoutNode tab;
		if ((tab = list.findChild(14003)) != null)
		{
			tab.setFlag8(false);
		}
		if ((tab = list.findChild(14004)) != null)
		{
			tab.setFlag8(false);
		}
		list.setSelected(list.findChild(14002));

		int unit = src.size();
		for (int i = 0; i < list.size(); ++i)
		{
			pager.addEntry(list.getChild(i).getPriority(), unit, 0, null);
		}
		screen.background = Action.getInstance();
		screen.centerRoot();
		// The screen is pushed before selectGovernorTab, unlike openCountryDetail.
		UiScreen.pushPanel(screen);
		if (list.selected == null) list.selectVisible(0);
		Action.selectGovernorTab(screen, list.selected.getPriority());
	}

	/**
	 * Both sub-panes are hidden first, then the one for the tab is shown. For a choiceId outside
	 * 14002–14004, neither is shown and no list is filled, but the screen is still re-centred.
	 */
	public static void refreshGovernorList(UiScreen screen, Country country, boolean fillDetails)
	{
		if (screen == null) return;
		try
		{
			final UiScreen owner = screen;
			final Component pane = screen.layout;
			pane.setChildEnabled(screen.getElementByKey(14005), false);
			pane.setChildEnabled(screen.getElementByKey(14006), false);
			int choiceId = 14002;
			SelectableGrid list;
			if ((list = screen.getPanelAt(14001)) != null && list.selected != null)
			{
				choiceId = list.selected.getPriority();
			}
			if (list != null) list.setSelected(list.findChild(choiceId));
			switch (choiceId)
			{
				case 14002:
				case 14003:
					pane.selectChild(screen.getElementByKey(14005));
					break;
				case 14004:
					pane.selectChild(screen.getElementByKey(14006));
					break;
			}
			// Layout is finished before the rows are filled.
			pane.finishUpdate();
			switch (choiceId)
			{
				case 14002:
				case 14003:
					final Country country2 = country;
					if ((screen = owner) == null || country2 == null) break;
					Component item;
					TextBox label;
					try
					{
						if ((list = screen.getPanelAt(14007)) == null) break;
						MapNode friend = null;
						for (int i = 0; i < list.size(); ++i)
						{
							friend = null;
							if (Utils.isIndexMissing(i, null) == false)
							{
								friend = (FriendInfo)((Vector)null).elementAt(i);
							}
							if ((item = (Component)list.getChild(i)) != null)
							{
								item.bindCountry(friend);
								if ((label = (TextBox)item.findChild(14009)) != null)
								{
									label.setText(friend != null ? friend.getName() + " (" + friend.getLevel() + "级 " + GameDescriptions.getKindName(friend.getKind()) + ")" : "");
								}
								if ((label = (TextBox)item.findChild(14010)) != null)
								{
									label.setText(friend != null ? null : "");
								}
							}
						}
						if (list.selected == null) list.selectVisible(0);
					}
					catch (Exception ignore)
					{
					}
					break;
				case 14004:
					fillGovernorList(screen, country);
					break;
			}
			screen.centerRoot();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fills list 14007 rows as "name( level级 )". Rows beyond the data are bound to null and their
	 * labels are set to "".
	 */
	private static void fillGovernorList(UiScreen screen, Country country)
	{
		if (screen == null || country == null) return;
		try
		{
			final SelectableGrid list;
			if ((list = screen.getPanelAt(14007)) == null) return;
			Country item = null;
			Component ui;
			TextBox label;
			for (int i = 0; i < list.size(); ++i)
			{
				item = null;
				if (Utils.isIndexMissing(i, null) == false)
				{
					item = (Country)((Vector)null).elementAt(i);
				}
				if ((ui = (Component)list.getChild(i)) != null)
				{
					ui.bindCountry(item);
					if ((label = (TextBox)ui.findChild(14009)) != null)
					{
						label.setText(item != null ? item.countryName + "( " + item.getLevel() + "级 )" : "");
					}
					if ((label = (TextBox)ui.findChild(14010)) != null)
					{
						label.setText(item != null ? null : "");
					}
				}
			}
			if (list.selected == null) list.selectVisible(0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Offers only "查看国家" (14090) and "返回". Nothing is shown unless the owner has pager state data.
	 */
	public static void showNationInfo(UiScreen owner, Country entry)
	{
		if (owner == null || entry == null) return;
		Pager state;
		if ((state = owner.getStateData()) == null) return;

		final Vector choiceText;
		choiceText = new Vector();

		final Vector choiceIds;
		choiceIds = new Vector();

		Utils.addChoice(choiceText, "查看国家", choiceIds, 14090);

		Utils.addChoice(choiceText, "返回", choiceIds, -1);
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)34, owner);
	}

	/**
	 * Shows panel 16 with icon frame 0 for rank 0 and frame 9 for any other rank. The panel is
	 * pushed before the guide checks, so a guide step opened below appears over it.
	 */
	public static void handleStateTransitions()
	{
		UiScreen screen;
		screen = UiScreen.createPanel(16);
		final ProgressIconItem item;
		if ((item = (ProgressIconItem)screen.getElementByKey(21005)) != null)
		{
			BitmapFont2 font;
			font = BitmapFont2.load("/common/", (short)307, true);
			if (GameController.player.getRank() == 0)
			{
				item.setIcon(font, 0, 0, 3);
			}
			else
			{
				item.setIcon(font, 9, 0, 3);
			}
		}
		screen.centerRoot();
		screen.background = Action.getInstance();
		UiScreen.pushPanel(screen);
		// When the player cannot act, the panel stays shown but no guide step advances.
		if (GameController.canAct() == false) return;
		// At most one guide transition runs per call: 6→11, 20→26, 26→33, 31→39. guideStep is
		// reset to 0 before the next step is shown.
		if (GameController.guideStep == 6)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(11, null, false);
		}
		else if (GameController.guideStep == 20)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(26, null, false);
		}
		else if (GameController.guideStep == 26)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(33, null, false);
		}
		else if (GameController.guideStep == 31)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(39, null, false);
		}
	}

	/**
	 * eventIndex is not passed on. create always receives 1 as its last argument.
	 */
	public static void showTimedMenu(byte screenType, long reward, byte eventIndex)
	{
		create(null, null, null, null, null, screenType, reward, (byte)1);
	}
}
