package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {
	private static Vector pending;

	private static int[][] layoutTable;

	private static String[] labels;

	private int windowId;

	private byte kind = -1;

	private static Vector openWindows;

	protected int state = 0;

	private Panel layout;

	private Hashtable attributes;

	private UiScreen parent;

	private Listener background;

	private Object userData;

	public static byte modeA;

	public static byte modeB;

	private int count;

	private int posX;

	private int posY;

	private int posZ;

	private static LayoutNode activeWidget;

	private static short counter;

	public static void showRewardResult(UiScreen bk1) {
		if (bk1 == null)
			return;
		Pager bi1;
		if ((bi1 = bk1.getLayout()) == null)
			return;
		if (bi1.target != null && bi1.target instanceof Blessing) {
			Blessing b1 = (Blessing) bi1.target;
			TextBox r1;
			if ((r1 = (TextBox) bk1.getElementByKey(7601)) != null)
				r1.setText(new StringBuffer().append("开奖时间:").append(b1.getName()).toString());
			Equipment q1 = b1.getItem();
			TextBox r2;
			if ((r2 = (TextBox) bk1.getElementByKey(7602)) != null) {
				r2.setVisible(q1 != null);
				r2.setRichText(((q1 == null) ? "" : q1.getNameText(false)));
			}
			ProgressIconItem cp1;
			if ((cp1 = (ProgressIconItem) bk1.getElementByKey(7616)) != null)
				cp1.setIndex(((q1 != null) ? (int) q1.iconId : -1), ((q1 != null) ? (int) q1.quality : -1));
			TextBox r3;
			if ((r3 = (TextBox) bk1.getElementByKey(7603)) != null)
				r3.setText(new StringBuffer().append("").append(b1.getGoldReward()).toString());
			TextBox r4;
			if ((r4 = (TextBox) bk1.getElementByKey(7604)) != null)
				r4.setText(new StringBuffer().append("").append(b1.getSilverReward()).toString());
			LayoutNode bf1;
			if ((bf1 = (TextBox) bk1.getElementByKey(7608)) != null) {
				// The integer user data tags which option each of these buttons stands for: 2 for
				// 7608, 3 for 7610 and 0 for 7609.
				bf1.setUserData(new Integer(2));
				bf1.setVisible((!b1.canAffordGold()));
			}
			if ((bf1 = (TextBox) bk1.getElementByKey(7610)) != null) {
				bf1.setUserData(new Integer(3));
				bf1.setVisible((!b1.canAffordSilver()));
			}
			if ((bf1 = (TextBox) bk1.getElementByKey(7609)) != null) {
				bf1.setUserData(new Integer(0));
				bf1.setVisible(b1.hasFreeChance());
			}
			if ((bf1 = (TextBox) bk1.getElementByKey(7615)) != null)
				bf1.setVisible(b1.isLocked());
			TextBox r5;
			if ((r5 = (TextBox) bk1.getElementByKey(7611)) != null)
				r5.setText((b1.isUnlimited() ? "尚未进行过祈福" : new StringBuffer().append("").append(b1.getBonus()).toString()));
			SelectableGrid w1;
			if ((w1 = bk1.getPanelAt(7606)) == null)
				return;
			w1.setVisible(true);
			int i1 = w1.childCount();
			// Each row of grid 7606 shows getAttribute at that row's index.
			for (int b2 = 0; b2 < i1; b2++) {
				TextBox r6;
				if ((r6 = (TextBox) w1.childAt(b2)) != null) {
					r6.align = 3;
					r6.setTextWithFont(new StringBuffer().append("").append(b1.getAttribute(b2)).toString(), 151);
				}
			}
			FigureIcon ap1;
			if ((ap1 = (FigureIcon) bk1.getElementByKey(7605)) != null) {
				ap1.setFigure(GameSprite.loadSprite(1234, false));
				ap1.setVisible(false);
			}
		}
	}

	public static void setButtonsEnabled(UiScreen bk1, boolean flag) {
		LayoutNode bf1;
		// Grid 7606 and figure 7605 are shown in opposite states, so exactly one of them is
		// visible.
		if ((bf1 = bk1.getPanelAt(7606)) != null)
			bf1.setVisible(!flag);
		if ((bf1 = (FigureIcon) bk1.getElementByKey(7605)) != null)
			bf1.setVisible(flag);
	}

	public static byte runRound(UiScreen bk1, Blessing b2) {
		UiScreen bk2;
		Pager bi2;
		(bi2 = Pager.create(bk2 = createPanel(80))).target = b2;
		// Mode starts at 3 and is the value runRound returns when the dialog closes.
		bi2.mode = 3;
		bk2.parent = bk1;
		bk2.background = Action.defaultListener();
		bk2.setFlagBit(false, 16);
		bk2.centerRoot();
		UiScreen bk4;
		Pager bi3;
		if ((bk2 != null) && ((bi3 = (bk4 = bk2).getLayout()) != null) && (bi3.target != null)
				&& (bi3.target instanceof Blessing)) {
			Blessing b3 = (Blessing) bi3.target;
			TextBox r1;
			if ((r1 = (TextBox) bk4.getElementByKey(8001)) != null) {
				r1.align = 3;
				r1.setTextWithFont(new StringBuffer().append("").append(b3.getAttribute(2)).toString(), 151);
			}
			Button b1;
			if ((b1 = (Button) bk4.getElementByKey(8002)) != null) {
				Blessing b4 = b3;
				StringBuffer stringbuffer;
				(stringbuffer = new StringBuffer("明王似乎已经感觉到了你的虔诚！\n")).append(b4.describeStats());
				if (!Utils.isEmpty(b4.getMessage())) {
					stringbuffer.append("天上掉下一个东西！\n");
					stringbuffer.append(b4.getMessage());
				}
				b1.setText(stringbuffer.toString());
			}
		}
		pushPanel(bk2);
		MainCanvas.clearKeyStates();
		MainCanvas.resetPointer();
		// modal loop until the dialog is closed
		while (true) {
			// This loop blocks the caller until the dialog sets flag bit 2. It redraws every 50 ms
			// and returns whatever the dialog left in mode, which is 3 if nothing changed it.
			MainCanvas.instance.updateFrame();
			if (bk2.hasFlagBit(2))
				return (byte) bi2.mode;
			MainCanvas.instance.drawFrame();
			Utils.sleep(50L);
		}
	}

	public static void initPrizeView(UiScreen bk7) {
		UiScreen bk6;
		Pager bi4 = Pager.create(bk6 = createPanel(77));
		bk6.parent = bk7;
		bk6.background = Action.defaultListener();
		bk6.centerRoot();
		Panel t1;
		if ((t1 = bk6.getPanelAt(7701)) == null)
			return;
		bi4.setPageSize(t1.childCount());
		fillRows(bk6, null, true);
		pushPanel(bk6);
	}

	public static void fillRows(UiScreen bk7, Vector vector, boolean flag) {
		if (bk7 == null)
			return;
		Pager bi4;
		if ((bi4 = bk7.getLayout()) == null)
			return;
		// When flag is true, the pager refreshes its page and the vector is ignored.
		if (flag) {
			bi4.updatePage();
			return;
		}
		if (vector == null)
			return;
		Panel t1;
		if ((t1 = bk7.getPanelAt(7701)) == null)
			return;
		Panel t2 = null;
		int i1 = 0;
		i1 += vector.size();
		int j1;
		for (j1 = 0; j1 < i1; j1++) {
			String as1[];
			// Entries that are null or not exactly three strings are skipped and keep their row's
			// previous text. Element 0 fills 7703, element 1 fills 7704, and element 2 becomes the
			// row's user data.
			if ((as1 = (String[]) (String[]) vector.elementAt(j1)) == null)
				continue;
			if (as1.length != 3)
				continue;
			(t2 = (Panel) t1
					.childAt(j1))
					.setUserData(as1[2]);
			TextBox r1;
			if ((r1 = (TextBox) t2.findChild(7703)) != null)
				r1.setText(as1[0]);
			TextBox r2;
			if ((r2 = (TextBox) t2.findChild(7704)) != null)
				r2.setText(as1[1]);
		}
		// clear the remaining rows
		int k1 = t1.childCount();
		// Rows past the last entry have both texts blanked.
		for (; j1 < k1; j1++) {
			Panel t3;
			TextBox r3;
			if ((r3 = (TextBox) (t3 = (Panel) t1.childAt(j1)).findChild(7703)) != null)
				r3.setText("");
			TextBox r4;
			if ((r4 = (TextBox) t3.findChild(7704)) != null)
				r4.setText("");
		}
	}

	public static void showPrizes(PrizeTable e1) {
		if (e1 == null)
			return;
		UiScreen bk9;
		Pager bi5;
		(bi5 = Pager.create(bk9 = createPanel(79))).target = e1;
		bi5.mode = 1;
		bk9.background = Action.defaultListener();
		bk9.setFlagBit(false, 16);
		// Tooltip width is two thirds of the screen, computed as (w / 3) << 1. A 240-pixel screen
		// gives 160.
		bk9.layout.setTooltip(new Tooltip((MainCanvas.screenWidth / 3) << 1, 2, true));
		Panel t1;
		if ((t1 = bk9.getPanelAt(7902)) == null)
			return;
		// Page size must be read from the slot count here, because refreshPrizeList clears those
		// slots with removeAllChildren.
		e1.setPageSize(t1.childCount());
		bi5.type = e1.getPageCount();
		refreshPrizeList(bk9);
		pushPanel(bk9);
	}

	public static void refreshPrizeList(UiScreen bk11) {
		if (bk11 == null)
			return;
		Pager bi6;
		if ((bi6 = bk11.getLayout()) == null)
			return;
		if (bi6.target == null)
			return;
		if (!(bi6.target instanceof PrizeTable))
			return;
		PrizeTable e2;
		Vector vector;
		// An empty or missing page only shows a notice. The current rows are left as they are,
		// because the return happens before removeAllChildren.
		if ((vector = (e2 = (PrizeTable) bi6.target).getPage(bi6.mode)) == null || vector.size() == 0) {
			showMessageDialog("温馨提示", "没有更多奖励！", true);
			return;
		}
		TextBox r4;
		if ((r4 = (TextBox) bk11.getElementByKey(7901)) != null) {
			r4.align = 3;
			r4.setTextWithFont(new StringBuffer().append("").append(e2.getPoints()).toString(), 151);
		}
		TextBox r6;
		if ((r6 = (TextBox) bk11.getElementByKey(7913)) != null)
			r6.setRichText(e2.getDescription());
		TextBox r7;
		// This reads as "page/total". The total is set from getPageCount in showPrizes, for
		// example "2/5".
		if ((r7 = (TextBox) bk11.getElementByKey(7909)) != null)
			r7.setTextWithFont(new StringBuffer().append(bi6.mode).append("/").append(bi6.type).toString(), 150);
		Panel t1;
		if ((t1 = bk11.getPanelAt(7902)) == null)
			return;
		t1.removeAllChildren();
		Panel t2;
		if ((t2 = (Panel) bk11.getElementByKey(7903)) == null)
			return;
		Panel t3 = null;
		PrizeTier h1 = null;
		int i2 = vector.size();
		for (int j2 = 0; j2 < i2; j2++) {
			Object obj1;
			if ((obj1 = vector.elementAt(j2)) == null)
				continue;
			if (!(obj1 instanceof PrizeTier))
				continue;
			h1 = (PrizeTier) obj1;
			(t3 = (Panel) t2.copy()).setUserData(h1);
			TextBox r11;
			if ((r11 = (TextBox) t3.findChild(7905)) != null) {
				r11.align = 3;
				StringBuffer stringbuffer = new StringBuffer().append("");
				r11.setTextWithFont(stringbuffer.append(h1.requirement).toString(), 150);
			}
			Equipment e3 = Utils.isOutOfRange(0, h1.items) ? null
					: (Equipment) h1.items.elementAt(0);
			Button b5;
			if ((b5 = (Button) t3.findChild(7908)) != null) {
				// The text button shows only when the tier has no first item. The icon and name
				// show only when it does.
				b5.setVisible((e3 == null));
				b5.setText(h1.describe(false, false));
			}
			ProgressIconItem cp2;
			if ((cp2 = (ProgressIconItem) t3.findChild(7906)) != null) {
				cp2.setVisible((e3 != null));
				if (e3 != null) {
					cp2.setCount(e3.count);
					cp2.setIndex(e3.iconId, e3.quality);
				}
			}
			TextBox r13;
			if ((r13 = (TextBox) t3.findChild(7907)) != null) {
				r13.setVisible((e3 != null));
				if (e3 != null) {
					// names longer than 7 characters are cut to 5 plus "..."
					String s1 = (Utils.isEmpty(e3.name) ? ""
							: (7 >= e3.name.length() ? ColorText.colorize(e3.name,
									GameDescriptions.qualityColor((int) e3.quality))
									: ColorText.colorize(new StringBuffer()
											.append(e3.name.substring(0, 5)).append("...").toString(),
											GameDescriptions.qualityColor((int) e3.quality))));
					r13.setRichText(s1);
				}
			}
			ProgressIconItem cp3;
			if ((cp3 = (ProgressIconItem) t3.findChild(7904)) != null) {
				int l3 = e2.getPoints();
				// The tier icon is dimmed while the current points are below the tier's
				// requirement.
				cp3.setDimmed((l3 < h1.requirement));
			}
			t1.addChild(t3);
		}
		LayoutNode bf8;
		// After the loop, t3 and h1 refer to the last tier added, so the 7912 marker carries that
		// tier's requirement.
		if ((bf8 = (TextBox) t3.findChild(7912)) != null) {
			bf8.setUserData(new Integer(h1.requirement));
			bf8.setVisible((!e2.isClaimed()));
		}
		bk11.centerRoot();
	}

	public static void openRankPanel() {
		GuardPool fh1;
		// If loading fails, the panel is not opened at all.
		if (!GuardPool.loadInfo(fh1 = new GuardPool()))
			return;
		UiScreen bk12;
		Pager bi7;
		(bi7 = Pager.create(bk12 = createPanel(90))).setData(fh1);
		bi7.mode = 0;
		bi7.type = 0;
		bi7.option = 0;
		bk12.background = Action.defaultListener();
		updatePanel(bk12, true);
		pushPanel(bk12);
	}

	public static void updatePanel(UiScreen bk14, boolean flag) {
		if (bk14 == null)
			return;
		try {
			Pager bi8;
			if ((bi8 = bk14.getLayout()) == null)
				return;
			SelectableGrid w2;
			if ((w2 = bk14.getPanelAt(9024)) == null)
				return;
			// With nothing selected, the first visible tab is chosen so that getPriority below has
			// a target.
			if (w2.selected == null) {
				w2.selectVisible(0);
			}
			int i4 = w2.selected.getPriority();
			if (flag) {
				Panel al1;
				if ((al1 = bk14.layout) == null)
					return;
				Panel t4 = null;
				Panel t5 = (Panel) bk14.getElementByKey(9023);
				// All three pages are detached and only the selected one is re-added, so exactly
				// one page is attached after the switch.
				al1.removeChild(t5, false);
				Panel t6 = (Panel) bk14.getElementByKey(9215);
				al1.removeChild(t6, false);
				Panel t7 = (Panel) bk14.getElementByKey(9306);
				al1.removeChild(t7, false);
				switch (i4) {
					case 9019:
						t4 = t5;
						al1.addChild(t5);
						break;
					case 9020: {
						t4 = t6;
						// Pages 9215 and 9306 are built on first use by copying every element of
						// template screen 92 or 93 into this screen, then looked up by key.
						if (t6 == null) {
							// load the page's elements from its template screen
							UiScreen bk16;
							Enumeration enumeration = (bk16 = createPanel(92)).attributes.keys();
							while (enumeration.hasMoreElements()) {
								Integer integer = (Integer) enumeration.nextElement();
								bk14.addChild((LayoutNode) bk16.attributes.get(integer));
							}
							t6 = (TabPage) bk14.getElementByKey(9215);
						}
						al1.addChild(t6);
						Panel t10;
						// Page size is taken from the slot count only once, while it is still
						// unset (zero or less).
						if ((t10 = bk14.getPanelAt(9201)) != null && bi8.getPageSize() <= 0) {
							bi8.setPageSize(t10.childCount());
						}
						break;
					}
					case 9021:
						t4 = t7;
						if (t7 == null) {
							UiScreen bk16;
							Enumeration enumeration = (bk16 = createPanel(93)).attributes.keys();
							while (enumeration.hasMoreElements()) {
								Integer integer = (Integer) enumeration.nextElement();
								bk14.addChild((LayoutNode) bk16.attributes.get(integer));
							}
							t7 = (TabPage) bk14.getElementByKey(9306);
						}
						al1.addChild(t7);
						break;
					default:
						break;
				}
				// Keys 9001–9005 are re-added from the page just attached, before the fill below
				// reads them by key.
				if (t4 != null) {
					bk14.addChild(t4.findChild(9001));
					bk14.addChild(t4.findChild(9002));
					bk14.addChild(t4.findChild(9003));
					bk14.addChild(t4.findChild(9004));
					bk14.addChild(t4.findChild(9005));
				}
			}
			switch (i4) {
				case 9019: {
					UiScreen bk15 = bk14;
					if (bk15 == null)
						break;
					try {
						Pager bi9;
						GuardPool fh2;
						MapNode gw1;
						if ((bi9 = bk15.getLayout()) == null
								|| (fh2 = bi9.getItems()) == null
								|| (gw1 = GameController.player) == null)
							break;
						ProgressIconItem cp4;
						if ((cp4 = (ProgressIconItem) bk15
								.getElementByKey(9001)) != null)
							cp4.setFrame(gw1.getBaseOffset());
						TextBox r19;
						if ((r19 = (TextBox) bk15.getElementByKey(9002)) != null)
							r19.setText(new StringBuffer().append(gw1.getWeight()).append("级")
									.append(GameDescriptions.gradeName(gw1.getGrade())).toString());
						TextBox r20;
						if ((r20 = (TextBox) bk15.getElementByKey(9003)) != null)
							r20.setText(gw1.getName());
						TextBox r21;
						if ((r21 = (TextBox) bk15.getElementByKey(9004)) != null)
							r21.setText(GuardPool.formatCount(fh2.amount));

						TextBox r22;
						if ((r22 = (TextBox) bk15.getElementByKey(9005)) != null)
							r22.setText(new StringBuffer().append(fh2.percent).append("%").toString());
						ProgressIconItem cp5;
						if ((cp5 = (ProgressIconItem) bk15.getElementByKey(9006)) != null)
							cp5.setFrame(fh2.stage - 1);
						if ((cp5 = (ProgressIconItem) bk15.getElementByKey(9007)) != null)
							cp5.setFrame(fh2.stage);
						TextBox r23;
						if ((r23 = (TextBox) bk15.getElementByKey(9008)) != null)
							r23.setText(new StringBuffer().append(fh2.current).append(" / ").append(fh2.max).toString());
						GaugeBar q4;
						if ((q4 = (GaugeBar) bk15.getElementByKey(9009)) != null)
							q4.setRange(fh2.max, fh2.current);
						TextBox r24;
						if ((r24 = (TextBox) bk15.getElementByKey(9010)) != null)
							r24.setText(TimeText.format(fh2.duration));
						TextBox r25;
						if ((r25 = (TextBox) bk15.getElementByKey(9012)) != null)
							r25.setText(new StringBuffer().append(fh2.points).append("").toString());
						Panel t8;
						if ((t8 = bk15.getPanelAt(9014)) == null)
							break;
						// Mode, type and option are reused here as counters of units with no buff
						// flags. Option counts the top group, type the middle and mode the bottom,
						// so all three must be zeroed before the loop.
						bi9.mode = 0;
						bi9.type = 0;
						bi9.option = 0;
						int i5 = 0;
						i5 += t8.childCount();
						// slots are split into three groups of equal size
						for (int k4 = 0; k4 < i5; k4++) {
							Panel t9;
							if ((t9 = (Panel) t8.childAt(k4)) == null)
								continue;
							Vector vector1;
							if (k4 < i5 / 3) {
								vector1 = fh2.topGroup;
							} else if (k4 < (i5 / 3) << 1)
								vector1 = fh2.middleGroup;
							else {
								vector1 = fh2.bottomGroup;
							}
							MapNode h9 = null;
							if (!Utils.isOutOfRange((k4 % 5), vector1))
								h9 = (GuardUnit) vector1
										.elementAt(k4 % 5);
							t9.setUserData(h9);
							// A slot with no unit is hidden and its counters are skipped, but its
							// user data is still cleared to null.
							if (h9 == null) {
								t9.setVisible(false);
								continue;
							}
							ProgressIconItem cp6;
							if ((cp6 = (ProgressIconItem) t9
									.findChild(9016)) != null)
								cp6.setFrame(h9.getBaseOffset());
							TextBox r27;
							if ((r27 = (TextBox) t9
									.findChild(9017)) != null) {
								r27.setText(new StringBuffer().append("LV:").append(h9.getWeight()).toString());
							}
							TextBox r28;
							if ((r28 = (TextBox) t9
									.findChild(9029)) != null) {
								r28.setText(h9.getName());
							}
							boolean flag2 = (h9.getBuffFlags() == 0);
							LayoutNode bf17;
							if ((bf17 = (TextBox) t9
									.findChild(9018)) != null) {
								bf17.setVisible(flag2);
							}
							if (flag2) {
								if (k4 < i5 / 3) {
									bi9.option++;
								} else if (k4 < (i5 / 3) << 1) {
									bi9.type++;
								} else {
									bi9.mode++;
								}
							}
						}

						ProgressIconItem cp7;
						// Each group's frame depends on whether fewer than 5 of its units have no
						// buff flags. The bottom group gives frame 1 or 0, the middle 2 or 3, and
						// the top 5 or 4.
						if ((cp7 = (ProgressIconItem) bk15
								.getElementByKey(9026)) != null)
							cp7.setFrame(((bi9.mode < 5) ? 1 : 0));
						if ((cp7 = (ProgressIconItem) bk15
								.getElementByKey(9027)) != null)
							cp7.setFrame(((bi9.type < 5) ? 2 : 3));
						if ((cp7 = (ProgressIconItem) bk15
								.getElementByKey(9028)) != null)
							cp7.setFrame(((bi9.option < 5) ? 5 : 4));
						break;
					} catch (Exception _ex) {
						break;
					}
				}
				case 9020:
					refreshCooldownPanel(bk14, flag);
					break;
				case 9021:
					fillRecords(bk14, flag);
					break;
				default:
					break;
			}
			bk14.centerRoot();
		} catch (Exception _ex) {
		}
	}

}
