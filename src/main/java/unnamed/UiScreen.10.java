package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {
	private static Vector screenStack;
	private static int[][] layoutTable;
	private static String[] textTable;
	private static int[][] boundsTable;
	private int screenId;
	private byte kind = -1;
	private static Vector closingScreens;
	protected int state = 0;
	private Component layout;
	private Hashtable elementsById;
	private UiScreen parent;
	private Vector children = new Vector<>();
	private LayoutNode focusNode;
	private Backdrop background;
	private Object userData;
	public static byte currentMode;
	public static byte previousMode;
	private static final Hashtable templateCache;
	private int frameCount;
	private Component overlay;
	private int x;
	private int y;
	private int z;
	private static LayoutNode pressedNode;

	/**
	 * Returns quietly when the panel, pager or Mail is missing. Any exception is swallowed, which
	 * leaves the view partly updated.
	 */
	public static void updateItemView(UiScreen panel) {
		if (panel == null)
			return;
		try {
			Pager data;
			if ((data = panel.getStateData()) == null)
				return;
			Mail t;
			if ((t = data.getGenerator()) == null)
				return;

			TextBox bx;
			if ((bx = (TextBox) panel.getElementByKey(4605)) != null)
				bx.setText(t.getPeerNameOrHint(true));
			if ((bx = (TextBox) panel.getElementByKey(4607)) != null)
				bx.setText(t.giftAmountOne + "");
			if ((bx = (TextBox) panel.getElementByKey(4608)) != null)
				bx.setText(t.giftAmountThree + "");
			if ((bx = (TextBox) panel.getElementByKey(4602)) != null)
				bx.setText(t.feeOne + "");
			if ((bx = (TextBox) panel.getElementByKey(4603)) != null)
				bx.setText(t.feeThree + "");
			Button content;
			if ((content = (Button) panel.getElementByKey(4609)) != null)
				content.setContent(t.getContentOrHint(true));

			SelectableGrid tab;
			if ((tab = panel.getPanelAt(4601)) == null)
				return;
			if (tab.selected == null)
				tab.select(0);
			// attachments are handed out to the matching entries in order
			int slot = 0;
			Attachment g = null;
			for (int i = 0; i < tab.getChildCount(); i++) {
				LayoutNode item;
				if ((item = tab.getChildAt(i)) == null)
					continue;
				// Operator precedence means this skips anything that is not a Component, and any
				// Component whose id is none of 4611, 4616, 4617 or 4618.
				if (!(item instanceof Component)
						|| item.getId() != 4611
					&& item.getId() != 4616
					&& item.getId() != 4617
					&& item.getId() != 4618
					)
					continue;
				g = null;
				// The slot only advances when an attachment is handed out, so the four entry kinds
				// share one running index. Once attachments run out or are null, every later entry
				// gets null and shows the placeholder label.
				if (t.attachments != null && slot >= 0
						&& slot < t.attachments.length) {
					g = t.attachments[slot];
					slot++;
				}
				item.setUserData(g);
				Component cp = (Component) item;
				ProgressIconItem bar;
				if ((bar = (ProgressIconItem) cp
						.findChild(4612)) != null) {
					// Passing -1 for both quality and rarity marks an empty slot.
					bar.setIndex(g != null ? (int) g.quality : -1,
							g != null ? (int) g.rarity : -1);
					// The grade count is shown only above 1. A grade of 0 or 1, or no attachment,
					// sets the count to 0.
					bar.setCount(g != null && g.grade > 1 ? (int) g.grade : 0);
				}
				if ((bx = (TextBox) cp
						.findChild(4613)) != null)
					bx.setText(g != null ? g.itemName : "<添加道具>");
				if ((bx = (TextBox) cp
						.findChild(4614)) != null)
					bx.setFlag8(g != null);
			}
		} catch (Exception ex) {

		}
	}


	public static void openTradeWindow(UiScreen parent, Country c, byte mode) {
		if (c == null)
			return;
		UiScreen p = UiScreen.createPanel(108);
		Pager.create(p).setReader(c);
		// refreshTradeWindow reads kind to pick donation or exchange tables, so it must be set
		// before the refresh.
		p.kind = mode;
		p.parent = parent;
		p.background = Action.createBackdrop();
		p.centerRoot();
		// Only modes 0 and 1 request a list. For any other mode, refreshTradeWindow returns before
		// building the list or the totals.
		if (mode == 0)
			c.requestDonationList();
		else if (mode == 1)
			c.requestExchangeList();
		// The window is filled before pushPanel so it first appears populated.
		refreshTradeWindow(p, true);
		pushPanel(p);
	}

	public static void refreshTradeWindow(UiScreen panel, boolean flag) {
		if (panel == null)
			return;
		try {
			byte mode = panel.kind;
			Country c;
			if ((c = panel.getStateData().getReader()) == null)
				return;
			TextBox b;
			// A true flag rebuilds the tabs and list from the selected tab. A false flag only
			// refreshes the five resource totals.
			if (flag) {
				SelectableGrid tab;
				if ((tab = panel.getPanelAt(10801)) == null)
					return;
				// Exchange mode hides tabs 10802 and 10803.
				if (mode == 1) {
					tab.findChild(10802).setFlag8(false);
					tab.findChild(10803).setFlag8(false);
				}
				if (tab.selected == null)
					tab.select(0);
				b = (TextBox) panel.getElementByKey(10807);
				String[][] nameT = null;
				int[][] valueT = null;
				// The selected tab's id is passed to Country as the table key.
				int tabNo = tab.selected.getId();
				if (mode == 0) {
					nameT = c.getNameTable(tabNo);
					valueT = c.getIntTable(tabNo);
					if (b != null)
						b.setText("捐赠");
				} else if (mode == 1) {
					nameT = c.getLabelTable(tabNo);
					valueT = c.getValueTable(tabNo);
					if (b != null)
						b.setText("兑换");
				}
				if (nameT == null)
					return;
				if (valueT == null)
					return;
				tab = panel.getPanelAt(10808);
				if (tab == null)
					return;
				tab.clearItems();
				Component ent = (Component) panel.getElementByKey(10809);
				if (ent == null)
					return;
				// valueT is indexed by the same i, so it needs at least nameT.length rows, and
				// each nameT row needs two columns. If not, the exception ends the rebuild with
				// the list partly filled.
				for (int i = 0; i < nameT.length; i++) {
					Component entry;
					(entry = (Component) ent.cloneNode()).setUserData((Object) valueT[i]);
					if ((b = (TextBox) entry
							.findChild(10810)) != null)
						b.setText(nameT[i][0]);
					if ((b = (TextBox) entry
							.findChild(10811)) != null)
						b.setText(nameT[i][1]);
					tab.addItem(entry);
				}
				if (tab.selected == null)
					tab.select(0);
				tab.layoutItems();
			}
			if ((b = (TextBox) panel.getElementByKey(10812)) != null)
				b.setText(Utils.formatAmount(c.wood, 1));
			if ((b = (TextBox) panel.getElementByKey(10813)) != null)
				b.setText(Utils.formatAmount(c.iron, 1));
			if ((b = (TextBox) panel.getElementByKey(10814)) != null)
				b.setText(Utils.formatAmount(c.copper, 1));
			if ((b = (TextBox) panel.getElementByKey(10815)) != null)
				b.setText(Utils.formatAmount(c.silver, 1));
			if ((b = (TextBox) panel.getElementByKey(10816)) != null)
				b.setText(Utils.formatAmount(c.spirit, 1));

		} catch (Exception ex) {
		}
	}

	public static void openInviteWindow(Country country, UiScreen parent, byte isDeclareWar) {
		if (country == null)
			return;
		UiScreen dlg = UiScreen.createPanel(104);
		dlg.kind = isDeclareWar;
		dlg.parent = parent;
		Pager.create(dlg).setReader(country);
		LayoutNode b;
		// Tab 10404 is hidden unless the player manages this country.
		if (!country.isManagedBy(GameController.player)
			&& (b = dlg
				.getElementByKey(10404)) != null)
			b.setFlag8(false);
		refreshDetailPanel(dlg, true);
		dlg.background = Action.createBackdrop();
		pushPanel(dlg);
	}

	/**
	 * A true struct re-attaches the page for the active tab and re-centres the root. A false
	 * struct only refreshes the texts of the active page.
	 */
	public static void refreshDetailPanel(UiScreen panel, boolean struct) {
		if (panel == null)
			return;
		try {
			Pager dp;
			if ((dp = panel.getStateData()) == null)
				return;
			Country country;
			if ((country = dp.getReader()) == null)
				return; 
			Component curPanel = panel.layout; 
			if (struct) {
				// detach all side pages before showing the selected one
				curPanel.removeChild(
					panel.getElementByKey(10405),
					false);
				curPanel
					.removeChild(panel
						.getElementByKey(10601),
						false);
				curPanel
					.removeChild(panel
						.getElementByKey(10501),
						false);
			}
			// This falls back to 10402 when no tab is selected or the grid is missing. selectNode
			// then makes that choice visible.
			int activeCat = 10402;
			SelectableGrid tab;
			if ((tab = panel
				.getPanelAt(10401)) != null) {
				if (tab.selected != null)
					activeCat = tab.selected.getId();
				tab.selectNode(tab.findChild(activeCat));
			}
			if (struct) {
				switch (activeCat) {
				case 10402: {
					LayoutNode mc = panel
						.getElementByKey(10405);
					curPanel.addChild(mc);
					break;
				}
				case 10403: {
					LayoutNode mc = panel
						.getElementByKey(10501);
					// Pages 10501 and 10601 are built on first visit by attaching child screens
					// 105 and 106, then looked up again.
					if (mc == null) {
						panel.addChildScreen(UiScreen.createPanel(105));
						mc = panel
							.getElementByKey(10501);
					}
					curPanel.addChild(mc);
					tab = (SelectableGrid) panel
						.getElementByKey(10511);
					if (tab != null) {
						// The pager's item count follows the number of rows the roster grid
						// already has.
						dp.setItemCount(tab.getChildCount());
						dp.requestUpdate(false, 4);
					}
					break;
				}
				case 10404: {
					LayoutNode mc = panel
						.getElementByKey(10601);
					if (mc == null) {
						panel.addChildScreen(UiScreen.createPanel(106));
						mc = panel
							.getElementByKey(10601);
					}
					curPanel.addChild(mc);
					break;
				}
				}
				panel.centerRoot();
			}

			switch (activeCat) {
			case 10402: {
				UiScreen p = panel;
				Pager dp2;
				Country c;
				if (p == null || (dp2 = p.getStateData()) == null
					|| (c = dp2.getReader()) == null)
					break;
				TextBox b;
				if ((b = (TextBox) p
					.getElementByKey(10406)) != null)
					b.setText(c.allianceName);
				if ((b = (TextBox) p
					.getElementByKey(10407)) != null)
					b.setText(c.name);
				if ((b = (TextBox) p
					.getElementByKey(10408)) != null)
					b
						.setText((c.rank + 1)
							+ "级");
				if ((b = (TextBox) p
					.getElementByKey(10409)) != null)
					b.setText(""
						+ (c.prestige));
				if ((b = (TextBox) p
					.getElementByKey(10410)) != null)
					b.setText(c.getLordName());
				if ((b = (TextBox) p
					.getElementByKey(10411)) != null)
					b.setText(""
						+ (c.meritValue));
				if ((b = (TextBox) p
					.getElementByKey(10412)) != null)
					b.setText(""
						+ (c.streakDays));
				if ((b = (TextBox) p
					.getElementByKey(10413)) != null)
					b.setText(""
						+ (c.streakCount));
				if ((b = (TextBox) p
					.getElementByKey(10414)) != null)
					b.setText((c.depreciation)
						+ "%");
				if ((b = (TextBox) p
					.getElementByKey(10415)) != null)
					b.setText((c.actionPoints)
						+ "/" + (c.maxActionPoints) + "");
				if ((b = (TextBox) p
					.getElementByKey(10416)) != null)
					b.setText((c.energyBlocks) + "");
				if ((b = (TextBox) p
					.getElementByKey(10417)) != null)
					b.setText((c.actionEnergy)
						+ "%");
				if ((b = (TextBox) p
					.getElementByKey(10418)) != null)
					b.setText((c.strategyChance) + "");
				if ((b = (TextBox) p
					.getElementByKey(10419)) != null)
					b.setText((c.domesticEnergy)
						+ " / " + (c.maxDomesticEnergy));
				if ((b = (TextBox) p
					.getElementByKey(10420)) != null)
					b.setText(Utils.formatAmount(c.grain, 1));
				if ((b = (TextBox) p
					.getElementByKey(10421)) != null)
					b.setText(Utils.formatAmount(c.storageCap, 1));
				if ((b = (TextBox) p
					.getElementByKey(10422)) != null)
					b.setText(Utils.formatAmount(c.wood, 1));
				if ((b = (TextBox) p
					.getElementByKey(10423)) != null)
					b.setText(Utils.formatAmount(c.stone, 1));
				if ((b = (TextBox) p
					.getElementByKey(10424)) != null)
					b.setText(Utils.formatAmount(c.iron, 1));
				if ((b = (TextBox) p
					.getElementByKey(10425)) != null)
					b.setText(Utils.formatAmount(c.copper, 1));
				if ((b = (TextBox) p
					.getElementByKey(10426)) != null)
					b.setText(Utils.formatAmount(c.silver, 1));
				if ((b = (TextBox) p
					.getElementByKey(10427)) != null)
					b.setText(Utils.formatAmount(c.spirit, 1));
				boolean selfProvince = false, peace = false;

				Unit u;
				if ((u = GameController.player) != null) {
					// The player's country id being 0 or less counts as selfProvince. Without a
					// player, both flags stay false and both markers are hidden.
					selfProvince = GameController.player.getCountryId() <= 0;
					peace = (c.ownerId == GameController.player.getCountryId());
				}
				if ((b = (TextBox) p
					.getElementByKey(10429)) != null)
					b.setFlag8(selfProvince);
				if ((b = (TextBox) p
					.getElementByKey(10428)) != null)
					b.setFlag8(peace);
			}
				break;
			case 10403:
				refreshRosterPanel(panel);
				break;
			case 10404:
				refreshCooldownPanel(panel);
				break;
			}

		} catch (Exception ex) {

		}
	}

	private static void refreshRosterPanel(UiScreen panel) {
		if (panel == null)
			return;
		Pager dp;
		if ((dp = panel.getStateData()) == null)
			return;
		Country country;
		if ((country = dp.getReader()) == null)
			return;
		// viewMode 3 selects the alternate row template and shows 10506 instead of 10510. The two
		// branches below fill different cells.
		boolean spy = country.viewMode == 3;
		LayoutNode b;
		if ((b = (Entry) panel
			.getElementByKey(10510)) != null)
			b.setFlag8(!spy);
		if ((b = (Entry) panel
			.getElementByKey(10506)) != null)
			b.setFlag8(spy);
		Entry re = null;
		if (spy)
			re = (Entry) panel
				.getElementByKey(10520);
		else
			re = (Entry) panel
				.getElementByKey(10512);
		SelectableGrid g;
		if ((g = (SelectableGrid) panel
			.getElementByKey(10511)) == null)
			return;
		g.setTemplate(re);
		Vector li;
		if ((li = country.members) == null)
			return;
		// This loops over the grid's existing rows, not the member list. Rows past the end of
		// members get null and blank text, and members beyond the last row are not shown.
		for (int i = 0; i < g.getChildCount(); i++) {
			FriendInfo d = null;
			// members carrying flag 64 are shown as empty rows
			if (!Utils.isOutOfRange(i, li)
				&& (d = (FriendInfo) li.elementAt(i)).hasFlag(64))
				d = null;
			Component cp = (Component) g.getChildAt(i);
			if (cp != null) {
				cp.setUserData(d);
				TextBox b2 = (TextBox) cp.findChild(10513);
				// The colour changes only for a present member, so empty rows keep their previous
				// colour.
				if (d != null && b2 != null)
					b2.setTextColor(d.activity > 0
						? Constants.highlightColor
						: Constants.normalColor);
				if ((b2 = (TextBox) cp
					.findChild(10514)) != null)
					b2.setText(d != null ? d.getName() : "");
				if ((b2 = (TextBox) cp
					.findChild(10516)) != null)
					b2.setText(d != null ? ((((d.getLevel()) + "级") + GameDescriptions.getProfessionName(d.getProfession()))) : "");
				if (spy) {
					if ((b2 = (TextBox) cp
						.findChild(10521)) != null)
						b2.setFlag8(d != null);
					if ((b2 = (TextBox) cp
						.findChild(10522)) != null)
						b2.setFlag8(d != null);
				} else {
					if ((b2 = (TextBox) cp
						.findChild(10515)) != null)
						b2.setText(d != null ? d.getTitle() : "");
					if ((b2 = (TextBox) cp
						.findChild(10517)) != null)
						b2.setText(d != null ? ("" + (d.contribution)) : "");
					if ((b2 = (TextBox) cp
						.findChild(10518)) != null)
						b2.setText(d != null ? ("指令书数:" + (d.orderBookCount)) : "");
					if ((b2 = (TextBox) cp
						.findChild(10519)) != null) {
						String dt;
						// Status 1 shows the online label. Otherwise an empty formatted duration
						// shows "--".
						b2.setText(d != null
								? ((d.checkStatus(1) ? "在线"
										: (Utils.isEmpty(dt = Formatter.formatDuration((int) d.lastLoginTime,
										false)) ? "--" : (dt + "前"))))
								: "");
					}
				}
			}
		}
		if (g.selected == null)
			g.select(0);
		TextBox tb;
		if ((tb = (TextBox) panel
			.getElementByKey(10523)) != null)
			tb.setText((dp.getTotalCount())
				+ "人");
		if ((tb = (TextBox) panel
			.getElementByKey(10509)) != null) {
			String exp = "筛选";
			// A filterIndex of 0 keeps the default label. Any positive value must be a valid index
			// into filterNames.
			if (country.filterIndex > 0)
				exp = (GameDescriptions.filterNames[country.filterIndex]);
			tb.setText(exp);
		}
		if ((tb = (TextBox) panel
			.getElementByKey(10505)) != null)
			tb.setFlag8(country.isManagedBy(GameController.player));
	}

	private static void refreshCooldownPanel(UiScreen panel) {
		if (panel == null)
			return;
		Pager dp;
		if ((dp = panel.getStateData()) == null)
			return;
		Country player;
		if ((player = dp.getReader()) == null)
			return;
		SelectableGrid g = (SelectableGrid) panel
			.getElementByKey(10612);
		Entry ent = (Entry) panel
			.getElementByKey(10613);
		if (g != null && ent != null) {
			// clear grid and reset selection
			g.clearRows();
			// The scroll is reset so the rebuilt list starts at the top.
			if (g.getScrollBar() != null)
				g.getScrollBar().scrollTo(0);

			byte[] codes = Country.getActionTypes();
			for (int i = 0; i < codes.length; i++) {
				Entry r;
				TextBox b;
				r = (Entry) ent.cloneNode();
				if ((b = (TextBox) r
					.findChild(10614)) != null)
					b.setText(GameDescriptions.getActionName(codes[i]));
				Object[] flags = null;
				boolean ready = false;
				if (player.actionStates != null && i >= 0
					&& i < player.actionStates.length) {
					// actionStates is read at the same position i as codes, so its rows must line
					// up with Country.getActionTypes().
					flags = player.actionStates[i];
					// A state row whose first cell is not a Boolean drops the whole grid row
					// through continue, so the grid can end up with fewer rows than codes. With no
					// state row at all, the row is still added as not ready, with 10615 hidden.
					if (flags[0] != null && flags[0] instanceof Boolean)
						ready = (Boolean) flags[0];
					else
						continue;
				}
				if ((b = (TextBox) r
					.findChild(10616)) != null)
					b.setText(ready ? "冷却中" : "执行");
				if ((b = (TextBox) r
					.findChild(10615)) != null) {
					b.setFlag8(flags != null);
					if (flags != null) {
						// flags[1] must hold an Integer whenever flags[0] is a Boolean. Otherwise
						// the cast throws out of this method and only the catch in
						// refreshDetailPanel stops it.
						String l = Formatter.formatDuration(
							((Integer) flags[1]).intValue(), true);
						b.setText(ready ? ("剩余" + l)
								: (l
									+ "冷却"));
					}
				}

				// Each row keeps its ready flag as user data.
				r.setUserData(new Boolean(ready));
				g.addItem(r);
			}
			g.layoutItems();
			if (g.selected == null)
				g.select(0);

		}
		TextBox b;
		if ((b = (TextBox) panel
			.getElementByKey(10604)) != null)
			b.setText((player.actionEnergy)
				+ "%");
		if ((b = (TextBox) panel
			.getElementByKey(10611)) != null)
			b.setText(("" + (player.strategyChance)), 150);
		if ((b = (TextBox) panel
			.getElementByKey(10606)) != null)
			b.setText(("" + (player.grain)));
		if ((b = (TextBox) panel
			.getElementByKey(10607)) != null)
			b.setText(("" + (player.storageCap)));
		if ((b = (TextBox) panel
			.getElementByKey(10603)) != null) {
			// With an icon, the element's visibility follows maskFlag. Without one, it falls back
			// to a text marker driven by GameController.showMarkers.
			if (b.getIcon() != null)
				b.setVisibleFlag(player.maskFlag);
			else
				b.setText(GameController.showMarkers ? "X" : "");
		}
		if ((b = (TextBox) panel
			.getElementByKey(10609)) != null)
			b
				.setText(player.cooldownDays <= 0
						? "可执行"
						: ((player.cooldownDays) + "天冷却"));
	}
}
