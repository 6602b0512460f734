package unnamed;
import java.util.Hashtable;
import java.util.Vector;

// UI screens for the siege war: recruiting, building details, war menu,
// battle plans, battle report and country panels.
public final class UiScreen {
    private static Vector pending;
    private static int[][] layoutTable;
    private static String[] labels;
    private static int[][] bonusTable;
    private int windowId;
    private byte kind = -1;
    private static Vector openWindows;
    protected int state = 0;
    private Component layout;
    private Hashtable attributes;
    private UiScreen parent;
    private LayoutNode activeControl;
    private Listener background;
    private Object userData;
    public static byte modeA;
    public static byte modeB;
    private static final Hashtable registry;
    private Component body;
    private int posX;
	/**
	 * 更新征兵界面数据
	 * @param fullRefresh true: 刷新详情面板; false: 刷新军官列表
	 */
	public static boolean updateRecruitPanel(UiScreen panel, boolean fullRefresh) {
		if (panel == null) return false;
		try {
			Pager st = panel.getStateData();
			if (st == null) return false;
			SiegeWar mgr = st.getConverter();
			if (mgr == null) return false;

			SelectableGrid groupList = panel.getPanelAt(13110);
			if (groupList == null) return false;
			// With no group selected, the first visible entry is selected so that getPriority
			// below has a target.
			if (groupList.selected == null) groupList.selectVisible(0);
			int selectedId = (groupList.selected).getPriority();

			// A full refresh updates only the detail texts and page, then returns. The officer
			// list is refreshed only when fullRefresh is false.
			if (fullRefresh) {
				// 更新详情面板
				TextBox infoA = (TextBox)panel.getElementByKey(13102);
				TextBox infoB = (TextBox)panel.getElementByKey(13103);

				if (selectedId == 13111) {
					if (panel.kind == 0) {
						BuildingInfo building = mgr.findBuilding(st.type);
						if (infoA != null && building != null) {
							String detail = building.name + " " + "耐久度:" + building.durability;

							infoA.setText(detail);
						}
						if (infoB != null) {
							infoB.setFlag8(true);
							infoB.setText("加入军队");
							panel.setChildAttribute(infoB, 30050);
						}
						// With kind 0 the mode follows the panel's own building type. Group 13112
						// always sets mode -1, whatever the kind.
						st.mode = st.type;
					} else if (panel.kind == 1) {
						if (infoA != null) infoA.setText("");
						if (infoB != null) {
							infoB.setFlag8(true);
							infoB.setText("筛选");
							panel.setChildAttribute(infoB, 30058);
						}
						// Mode -2 is the same value the "全部" entry carries in showFilterByLevel.
						// Any negative mode makes the filter button show "筛选" instead of a
						// building name.
						st.mode = -2;
					}
				} else if (selectedId == 13112) {
					if (infoA != null) {
						infoA.setText("预备军加入出战军后才可战斗！");
					}
					if (infoB != null) infoB.setFlag8(false);
					st.mode = -1;
				}

				st.updatePage();
				return true;
			}

			// Only kind 1 panels have the filter button. It is looked up by 30058, the value given
			// to it at the full refresh.
			if (panel.kind == 1) {
				TextBox infoB = (TextBox)panel.getElementByKey(30058);
				if (infoB != null) {
					if (st.mode < 0) infoB.setText("筛选");
					else infoB.setText(SiegeWar.buildingName(st.mode, true));
				}
			}
			SelectableGrid officerList = panel.getPanelAt(13104);
			if (officerList == null) return false;

			if (officerList.selected == null) officerList.selectVisible(0);

			for (int i = 0; i < officerList.getCount(); i++) {
				Component row = (Component)officerList.getItemAt(i);
				if (row == null) continue;

				ItemMenu menu = null;
				row.setUserData(menu);

				TextBox nameLabel = (TextBox)row.findChild(13106);
				if (nameLabel != null) {
					nameLabel.setFlag8(false);
					if (menu != null) {
						String value = "【" + "0人】" + menu.getTargetName();

						// A negative type leaves the label without a building prefix.
						if (menu.type >= 0) {
							value = "【" + SiegeWar.buildingName(menu.type, true) + "】" + value;
						}

						nameLabel.setFlag8(true);
						nameLabel.setRichText(value);
					}
				}

				// A fresh list is built for each row. Its first two entries feed boxes 13107 and
				// 13108, and each box is hidden when its text is null.
				Vector labels = new Vector();
				ItemMenu.buildMenu(menu, labels, new Vector(), selectedId, false);

				TextBox infoFirst = (TextBox)row.findChild(13107);
				if (infoFirst != null) {
					String mes6 = null;
					if (!labels.isEmpty()) {
						mes6 = (String)labels.elementAt(0);
					}
					infoFirst.setText(mes6);
					infoFirst.setFlag8(mes6 != null);
				}

				TextBox infoSecond = (TextBox)row.findChild(13108);
				if (infoSecond != null) {
					String mes7 = null;
					if (!labels.isEmpty()) {
						mes7 = (String)labels.elementAt(1);
					}
					infoSecond.setText(mes7);
					infoSecond.setFlag8(mes7 != null);
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

    /**
	 * 显示建筑详情与操作菜单
	 */
	public static void showUnitDetail(UiScreen parent, SiegeWar mgr, int buildingType) {
		if (mgr == null) return;
		BuildingInfo building = mgr.findBuilding(buildingType);
		if (building == null) return;
		
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		// 检查是否是进攻方建筑
		boolean isAttacker = mgr.matchesSide(buildingType);
		
		// 进攻/驻守按钮
		String verb = isAttacker ? "进攻" : "驻守";
		// Labels and actions are added in pairs, so an option's index is the same in both vectors.
		// 30050 is also the action set on the recruit panel's join button.
		Utils.addOption(optLabels, verb + SiegeWar.buildingName(buildingType, false), optActions, 30050);
		
		// 管理军队 / 查看军队
		String manageLabel = SiegeWar.isOfficerRank(GameController.player) ? "管理军队" : "查看军队";
		Utils.addOption(optLabels, manageLabel, optActions, 30069);
		
		// 返回
		Utils.addOption(optLabels, "返回", optActions, -1);
		
		// 构建详情文本 - 使用颜色标签标注加成
		SiegeWar warMgr = MainCanvas.warScene;
		BuildingInfo b = building;
		StringBuffer infoText = new StringBuffer();
		
		// 标题行
		String nameLine = b.name + "(" + b.level + "级)";
		infoText.append(nameLine + "\n");
		
		// 核心数据
		infoText.append("耐久度：" + b.durability + "\n");
		infoText.append("军队：" + b.grade + "\n");
		infoText.append("士兵：" + b.category + "\n");
		
		// 加成描述
		String enhanceText;
		if (warMgr == null) {
			enhanceText = "";
		} else {
			StringBuffer enhanceBuf = new StringBuffer();
			// An effect is listed only when both its type and its parameter are non-zero. The sign
			// of the parameter picks its color.
			if (b.selfEffectType != 0 && b.selfEffectParam != 0) {
				String effAction = GameDescriptions.formatMaterialAmount(b.selfEffectType, b.selfEffectParam);
				int effColor = b.selfEffectParam > 0 ? 427264 : 16711680;
				enhanceBuf.append(ColorText.colorize(effAction, effColor) + "  ");
			}
			if (b.selfEffect2Type != 0 && b.selfEffect2Param != 0) {
				String effAction = GameDescriptions.formatMaterialAmount(b.selfEffect2Type, b.selfEffect2Param);
				int effColor = b.selfEffect2Param > 0 ? 427264 : 16711680;
				enhanceBuf.append(ColorText.colorize(effAction, effColor) + "  ");
			}
			// When no effect was added, the whole bonus sentence is left out. The side word is
			// "敌方" when the building matches warMgr's side.
			enhanceText = Utils.isBlank(enhanceBuf.toString()) ? "" :
				"在" + (warMgr.matchesSide(b.typeId) ? "敌方" : "我方") + "的"
				+ SiegeWar.buildingName(b.typeId, false)
				+ "下，" + "你的" + enhanceBuf.toString();
		}
		
		infoText.append(enhanceText);
		
		createListDialog(infoText.toString(), Utils.toArray(optLabels),
			optActions, Action.create(), (byte) 19, parent);
	}
	
	/**
	 * 军官菜单
	 */
	public static void showOfficerMenu(UiScreen parent, ItemMenu menu) {
		if (parent == null || menu == null) return;
		
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		// 按当前选中的分组决定菜单内容
		int groupId = 13111;
		SelectableGrid groupList = parent.getPanelAt(13110);
		if (groupList != null && groupList.selected != null) {
			groupId = groupList.selected.getPriority();
		}
		
		// 添加军官操作选项
		ItemMenu.buildMenu(menu, optLabels, optActions, groupId, true);
		
		// 返回
		Utils.addOption(optLabels, "返回", optActions, -1);
		
		createSelectDialog(Utils.toArray(optLabels),
				optActions, -1, Action.create(), (byte) 27, parent);
	}
	
	/**
	 * 战场菜单
	 */
	public static void showWarMenu(UiScreen parent) {
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		// The option order fixes the indexes noted beside each line. Reordering them changes which
		// index maps to which action.
		Utils.addOption(optLabels, "视察战况", optActions, 30059);     // [0] SITUATION
		Utils.addOption(optLabels, "战场军队", optActions, 30053);     // [1] UNIT
		Utils.addOption(optLabels, "军事谋略", optActions, 30061);     // [2] plan
		Utils.addOption(optLabels, "战场排行", optActions, 30054);     // [3] rank
		Utils.addOption(optLabels, "国家信息", optActions, 30070);     // [4] country info
		Utils.addOption(optLabels, "返回", optActions, -1);
		
		createSelectDialog(Utils.toArray(optLabels),
			optActions, -1, Action.create(), (byte) 26, parent);
	}
	
	/**
	 * 按建筑筛选
	 */
	public static void showFilterByLevel(UiScreen parent) {
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		optLabels.addElement("全部");
		optActions.addElement(new Integer(-2));
		
		// Building types 0 to 11 are listed, and each entry's action is its type number.
		for (int i = 0; i < 12; i++) {
			optLabels.addElement(SiegeWar.buildingName(i, true));
			optActions.addElement(new Integer(i));
		}
		
		optLabels.addElement("返回");
		// The return entry carries a null action, not the -1 used by the other menus.
		optActions.addElement(null);
		
		createSelectDialog(Utils.toArray(optLabels),
			optActions, -1, Action.create(), (byte) 28, parent);
	}
	
	/**
	 * 创建组队面板
	 */
	public static void showCreateTeam(SiegeWar mgr) {
		// 检查是否有队伍
		if (!GameController.player.hasTeam()) {
			// Without a team, only the notice is shown and no panel is created.
			showMessageDialog("温馨提示",
				"你还没有开始组队呢，军队中只有你一人！", true);
			return;
		}
		
		UiScreen panel = createPanel(133);
		Pager st = Pager.create(panel);
		st.setConverter(mgr);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 填充战场成员列表
		UiScreen screen5 = panel;
		if (screen5 != null) {
			try {
				SelectableGrid spMembers = screen5.getPanelAt(13301);
				if (spMembers != null) {
					if (spMembers.selected == null) {
						spMembers.selectVisible(0);
					}
					
					Vector members = null;
					
					for (int i = 0; i < spMembers.getCount(); i++) {
						MapNode m0 = null;
						if (!Utils.isOutOfRange(i, members)) {
							m0 = (MapNode)members.elementAt(i);
						}
						Component cellA = (Component)spMembers.getItemAt(i);
						cellA.setUserData(m0);

						fillMemberPanel(cellA, m0, -1);
					}
				}
			} catch (Exception e) { }
		}
		
		pushPanel(panel);
	}
	
	/**
	 * 打开兵位调动面板
	 * @param mgr SiegeWar 管理器
	 * @param mn 军官数据（ItemMenu）
	 * @param parentMenu 父界面
	 */
	public static void openMoveOrder(SiegeWar mgr, ItemMenu mn,
			UiScreen parentMenu) {
		if (mgr == null || mn == null) return;
		
		UiScreen panel = createPanel(132);

		// 保存父界面引用
		UiScreen screen3 = panel;
		// The new panel keeps a reference to the menu it was opened from.
		screen3.parent = parentMenu;

		Pager st = Pager.create(panel);
		st.setConverter(mgr);
		st.setDecoder(mn);

		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		SelectableGrid spStrategy = panel.getPanelAt(13201);
		if (spStrategy != null) {
			spStrategy.selectVisible(0);

			spStrategy.setDirty(true);
		}
		
		pushPanel(panel);
	}
	
	/**
	 * 加载战场计谋列表，解析后显示
	 */
	public static void loadBattlePlans(SiegeWar mgr) {
		if (mgr == null) return;
		
		// 请求并读取两组指令列表
		boolean isLoad = false;
		Packet request = Connection.buildPlanListRequest();
		if (Connection.sendRequest(request)) {
			Packet reply = Connection.readResponse();
			if (reply != null) {
				// The reply is read strictly in order: one short and two ints skipped, then
				// planHeader, then a counted list of player cards, then a counted list of message
				// cards. Any change to the reply layout must keep this sequence.
				reply.readShort();
				reply.readInt();
				reply.readInt();
				mgr.planHeader = reply.readInt();
				// The count is read as a signed short, so a negative value leaves the list empty
				// instead of failing.
				short playerCount = (short) reply.readShort();
				mgr.playerList = new Vector();
				for (int i = 0; i < playerCount; i++) {
					mgr.playerList.addElement(CardInfo.read(reply));
				}
				short messageCount = (short) reply.readShort();
				mgr.messageList = new Vector();
				for (int i = 0; i < messageCount; i++) {
					mgr.messageList.addElement(CardInfo.read(reply));
				}
				isLoad = true;
			}
		}
		// If the send fails or no reply arrives, only the error dialog is shown, no panel opens,
		// and the manager's lists are left as they were.
		if (!isLoad) {
			showMessageDialog("温馨提示", "获取战场计谋列表出错", true);
			return;
		}
		
		UiScreen panel;
		Pager st = Pager.create(panel = createPanel(135));
		st.setConverter(mgr);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 填充计划列表
		UiScreen screen5 = panel; Pager st5;
		if (screen5 != null) {
			try {
				if ((st5 = screen5.getStateData()) != null) {
					SiegeWar mgr5;
					if ((mgr5 = st5.getConverter()) != null) {
						SelectableGrid grid = screen5.getPanelAt(13501);
						if (grid != null) {
							// The grid is cleared before refilling, so reopening does not
							// duplicate entries.
							grid.clearItems();
							Component cellA = (Component)screen5.getElementByKey(13502);
							TextBox headA = (TextBox)screen5.getElementByKey(13506);
							if (cellA != null && headA != null) {
								// 添加指令列表
								fillOrderList(mgr5.playerList, grid, cellA, headA, "指令1");
								fillOrderList(mgr5.messageList, grid, cellA, headA, "指令2");
								
								if (grid.selected == null) {
									grid.selectVisible(0);
								}
								// This commits once, after both sections and the default selection
								// are in place.
								grid.commit();
							}
						}
					}
				}
			} catch (Exception e) { }
		}
		
		pushPanel(panel);
	}
	
	/**
	 * 填充指令列表
	 */
	private static void fillOrderList(Vector vec, SelectableGrid grid, Component cellBase,
			TextBox headBase, String title) {
		// A null or empty list adds nothing, not even its heading.
		if (vec == null || vec.size() <= 0) return;
		
		// 添加分组标题
		TextBox head = (TextBox)headBase.copy();
		head.setText(title);
		grid.addItem(head);
		
		// 添加各个指令
		for (int i = 0; i <vec.size(); i++) {
			CardInfo cmd = (CardInfo)vec.elementAt(i);
			if (cmd == null) continue;

			Component cellA = (Component)cellBase.copy();
			cellA.setUserData(cmd);
			TextBox mesA = (TextBox)cellA.findChild(13503);
			
			if (mesA != null) {
				String desc = cmd.getTitle();
				mesA.setRichText(desc);
			}
			grid.addItem(cellA);
		}
	}
	
	/**
	 * 显示战报面板
	 */
	public static void showBattleReport(SiegeWar mgr) {
		if (mgr == null) return;
		
		// The manager's lists are cleared before the report panel is built and filled.
		mgr.clearLists();
		
		UiScreen panel;
		Pager st = Pager.create(panel = createPanel(143));
		st.setConverter(mgr);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 填充战报内容
		refreshBattleInfo(panel);
		
		pushPanel(panel);
	}
	
	/**
	 * 刷新战报内容（根据选中的组显示不同数据）
	 */
	public static void refreshBattleInfo(UiScreen panel) {
		if (panel == null) return;
		try {
			Pager st = panel.getStateData();
			if (st == null) return;
			SiegeWar mgr = st.getConverter();
			if (mgr == null) return;
			
			SelectableGrid groupList = panel.getPanelAt(14305);
			if (groupList == null) return;
			if (groupList.selected == null) groupList.selectVisible(0);
			
			int groupId = groupList.selected.getPriority();
			
			SelectableGrid contentList = panel.getPanelAt(14304);
			if (contentList == null) return;
			contentList.clearItems();
			
			// 刷新标题名称
			TextBox mesHeadA = (TextBox)panel.getElementByKey(14301);
			TextBox mesHeadB = (TextBox)panel.getElementByKey(14302);
			TextBox mesHeadC = (TextBox)panel.getElementByKey(14303);
			
			// Only groups 14306, 14316 and 14307 fill the list. Any other id leaves the list empty
			// and the headers unchanged.
			if (groupId == 14306) {
				
				if (mesHeadA != null) mesHeadA.setText("位置");
				if (mesHeadB != null) mesHeadB.setText("耐久");
				if (mesHeadC != null) mesHeadC.setText("军队/士兵");
				
				Component sp1 = (Component)panel.getElementByKey(14308);
				// Returning here skips the selection and commit at the end, so the content list
				// stays cleared.
				if (sp1 == null) return;
				
				for (int i = 0; i < mgr.buildings.length; i++) {
					Component cellA = (Component)sp1.copy();
					BuildingInfo building = mgr.buildings[i];
					if (building == null) continue;
					
					TextBox mesA = (TextBox)cellA.findChild(14309);
					if (mesA != null) mesA.setText(building.name);
					
					TextBox mesB = (TextBox)cellA.findChild(14310);
					if (mesB != null) mesB.setText(building.getDurabilityText());
					
					TextBox mesC = (TextBox)cellA.findChild(14311);
					if (mesC != null) {
						mesC.setText(building.grade + "/" + building.category);
					}
					
					contentList.addItem(cellA);
				}
			} else if (groupId == 14316) {
				
				if (mesHeadA != null) mesHeadA.setText("回合战况");
				if (mesHeadB != null) mesHeadB.setText("");
				if (mesHeadC != null) mesHeadC.setText("");
				
				Button sp2 = (Button)panel.getElementByKey(14317);
				if (sp2 == null) return;
				
				if (mgr.logLines == null) return;
				for (int i = 0; i < mgr.logLines.size(); i++) {
					String line = (String)mgr.logLines.elementAt(i);
					// Blank log lines add no row.
					if (Utils.isBlank(line)) continue;
					
					Button cellA = (Button)sp2.copy();
					cellA.setLabel(line);
					contentList.addItem(cellA);
				}
			} else if (groupId == 14307) {
				
				if (mesHeadA != null) mesHeadA.setText("位置");
				if (mesHeadB != null) mesHeadB.setText("出战军");
				if (mesHeadC != null) mesHeadC.setText("");
				
				Component sp3 = (Component)panel.getElementByKey(14312);
				if (sp3 == null) return;
				if (mgr.recruitList == null) return;
				
				for (int i = 0; i < mgr.recruitList.size(); i++) {
					ItemMenu menu = (ItemMenu)mgr.recruitList.elementAt(i);
					if (menu == null) continue;
					
					Component cellA = (Component)sp3.copy();
					cellA.setUserData(menu);
					TextBox mesX = (TextBox)cellA.findChild(14313);
					if (mesX != null) {
						String posName = SiegeWar.buildingName(menu.type, true);
						String mesVal = "【" + posName + "】";
						// For example, type 3 with unused 5 gives "【name】  【5人】" followed by the
						// target's name, or "未知" when there is no target.
						mesVal += "  【" + menu.unused + "人】";
						mesVal += (menu.target != null
							? menu.target.getName() : "未知");
						mesX.setText(mesVal);
					}
					contentList.addItem(cellA);
				}
			}
			
			if (contentList.selected == null) {
				contentList.selectVisible(0);
			}
			contentList.commit();
		} catch (Exception e) { }
	}
	
	/**
	 * 显示国家详情面板
	 */
	public static void showDeployment() {
		// Without country data, no panel opens.
		Country country = Country.fetchCountry();
		if (country == null) return;
		
		UiScreen panel;
		Pager st = Pager.create(panel = createPanel(136));
		st.setReader(country);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 初始显示国家信息面板
		refreshDeployment(panel, country, true);
		
		pushPanel(panel);
	}
	
	/**
	 * 刷新国家详情面板
	 */
	public static void refreshDeployment(UiScreen panel,
			Country country, boolean isSend) {
		if (panel == null) return;
		try {
			LayoutNode infoView = panel.getElementByKey(13631);
			LayoutNode formView = panel.getElementByKey(13809);
			LayoutNode squadView = panel.getElementByKey(13906);
			
			// 隐藏所有面板
			Component op = panel.layout;
			// All three views are hidden first, and only the one for the selected group is made
			// active again.
			op.setFlag(infoView, false);
			op.setFlag(formView, false);
			op.setFlag(squadView, false);
			
			int groupId = 13623;
			SelectableGrid gridA = panel.getPanelAt(13630);
			if (gridA != null && gridA.selected != null) {
				groupId = gridA.selected.getPriority();
			}
			// This selects the group again by its index, so the grid matches the group actually
			// shown, including the 13623 default.
			if (gridA != null) {
				int idx = gridA.indexOf(groupId);
				gridA.selectById(idx);
			}
			
			// 根据组ID切换显示对应的内容面板
			LayoutNode contentPanel;
			// An unknown group id activates no view, so all three stay hidden.
			switch (groupId) {
				case 13623: // INFO → 信息面板
					contentPanel = infoView; op.setActiveChild(infoView);
					break;
				case 13624: // formation → 编制面板
					// The formation and squad views are created lazily. On first use the children
					// of panel 138 or 139 are copied in, and the node is then looked up again.
					if ((contentPanel = panel
							.getElementByKey(13809)) == null) {
						UiScreen screen3 = createPanel(138);
						panel.copyChildrenFrom(screen3);
						contentPanel = panel.getElementByKey(13809);
					}
					op.setActiveChild(contentPanel);
					break;
				case 13625: // squad → 军团面板
					if ((contentPanel = panel
							.getElementByKey(13906)) == null) {
						UiScreen screen3 = createPanel(139);
						panel.copyChildrenFrom(screen3);
						contentPanel = panel.getElementByKey(13906);
					}
					op.setActiveChild(contentPanel);
					break;
			}
			
			switch (groupId) {
			case 13623: // INFO → fillInfoPanel
				fillInfoPanel(panel, country);
				break;
			case 13624: // formation → updateFormation
				updateFormation(panel, country);
				break;
			case 13625: // squad → refreshSquadList
				refreshSquadList(panel, country, true);
				break;
			}
			
			panel.centerRoot();
		} catch (Exception e) { }
	}
	
	/**
	 * 刷新编制面板（官员列表）
	 */
	public static void updateFormation(UiScreen panel, Country country) {
		if (panel == null || country == null) return;
		try {
			Pager st = panel.getStateData();
			if (st == null) return;
			
			// npc is 0 only when applyLevel is 1. It decides which header (13802 or 13804) is
			// shown and which row template is used.
			int npc = (country.applyLevel != 1) ? 1 : 0;
			
			Component sp1 = (Component)panel.getElementByKey(13802);
			if (sp1 != null) sp1.setFlag8(npc == 0);
			
			Component sp2 = (Component)panel.getElementByKey(13804);
			if (sp2 != null) sp2.setFlag8(npc == 1);
			
			// 更新侧边标签选中状态
			SelectableGrid sideGroup = panel.getPanelAt(13813);
			if (sideGroup != null) {
				// applyLevel is 1-based, so applyLevel 1 selects index 0.
				sideGroup.selectVisible(country.applyLevel - 1);
			}

			TextBox mesHeadA = (TextBox)panel.getElementByKey(13803);
			if (mesHeadA != null) {
				String text = "筛选";
				// A negative permission keeps the "筛选" header text.
				if (country.permission >= 0) {
					text = GameDescriptions.getOfficialTitle(
						country.permission);
				}
				mesHeadA.setText(text);
			}
			
			// 选择列表模板
			Component cellA = null;
			if (npc != 0) {
				cellA = (Component)panel.getElementByKey(13808);
			} else {
				cellA = (Component)panel.getElementByKey(13807);
			}
			
			// 填充官员列表
			SelectableGrid uiGrid =
				panel.getPanelAt(13801);
			if (uiGrid != null) {
				uiGrid.replaceChildren(cellA);
				// The page size equals the number of rows the template produced.
				st.setPageSize(uiGrid.getCount());
				
				for (int i = 0; i < uiGrid.getCount(); i++) {
					MapNode mn = country.getOfficial(i);
					// An official with flag bit 64 is shown as an empty row, with null user data.
					if (mn != null && mn.hasFlagBit(64))
						mn = null;

					Component sp5 = (Component)uiGrid.getItemAt(i);
					if (sp5 != null) sp5.setUserData(mn);

					fillMemberPanel(sp5, mn, -1);
				}
				
				if (uiGrid.selected == null) uiGrid.selectVisible(0);
			}
		} catch (Exception e) { }
	}
	
	/**
	 * 刷新军团管理面板
	 */
	public static void refreshSquadList(UiScreen panel, Country country,
			boolean isSend) {
		if (panel == null) return;
		try {
			// 更新国家详情面板
			fillInfoPanel(panel, country);
			
			// 更新地域列表
			SelectableGrid uiGrid =
				panel.getPanelAt(13901);
			if (uiGrid == null) return;
			
			for (int i = 0; i < uiGrid.getCount(); i++) {
				BuildingInfo bi = country.getRegion(i);
				// A missing region skips the row and leaves its old content and user data in
				// place.
				if (bi == null) continue;

				Component sp5 = (Component)uiGrid.getItemAt(i);
				if (sp5 == null) continue;
				sp5.setUserData(bi);

				TextBox mesA = (TextBox)sp5.findChild(13903);
				if (mesA != null) {
					mesA.setText((bi != null) ? bi.getTitle() : "");
				}

				TextBox spArrow = (TextBox)sp5.findChild(13905);
				if (spArrow != null) {
					boolean isActive = (bi != null)
						? (bi.next != null) : false;
					spArrow.setFlag8(isActive);
				}

				TextBox spEdge = (TextBox)sp5.findChild(13904);
				if (spEdge != null) {
					spEdge.setFlag8(bi != null);
				}
			}
			
			if (uiGrid.selected == null) uiGrid.selectVisible(0);
		} catch (Exception e) { }
	}

}
