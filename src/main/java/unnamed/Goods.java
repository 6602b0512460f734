/*
 * Client-side exchange and shop logic: listing, buying, consigning, buy orders, supplying and shop
 * paging, all done through static methods. A Goods instance carries the filter state, such as
 * search key, sort, type, level, shop and current item, and caches the last lists fetched. Each
 * request goes out through Network, checks Network.isSuccess on the returned buffer, then reads
 * the body from Network.getResponse. Paged queries return an Object[] of the rows and their total.
 * Actions that change server state prompt through GameInputForm, update local copies only after
 * success, and fire handler 73 on the screen.
 */
package unnamed;

import java.util.Vector;

/**
 * 商店系统：交易所的出售、购买、挂售、求购、订单及商店翻页等交易逻辑。
 */
public final class Goods
{
	/// 商品分类名称，索引对应分类 ID。
	public static final String[] typeNames =
	{
		"全部类型", "剑", "刀", "枪", "棒", "弩", "弓", "护甲", "饰品", "徒弟", "宝石",
		"材料", "其它"
	};
	/// 分类 ID。
	public static final int[] typeIds =
	{
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
	};

	/// 物品类别筛选名称与编码。
	public static final String[] categoryNames =
	{
			"--", "宝石", "材料", "任务物品", "其它"
	};
	/**
	 * Parallel to categoryNames by index; the "--" entry maps to code -1.
	 */
	public static final byte[] categoryCodes =
	{
			(byte) -1, (byte) 1, (byte) 2, (byte) 3, (byte) 4
	};

	/**
	 * Indexed by grade ID; getLevelName falls back to entry 0 for any ID outside the array.
	 */
	public static final String[] gradeNames =
	{
		"不限等级", "1-10级", "11-20级", "21-30级", "31-40级", "41-50级"
	};
	/**
	 * Each value equals its index in gradeNames; showSearchChoice passes these as the dialog
	 * values.
	 */
	public static final byte[] gradeIds =
	{
		0, 1, 2, 3, 4, 5
	};

	/// 市场排序（上架时间/交易量）。
	public static final String[] sortNames =
	{
			"上架时间", "交易量"
	};
	/**
	 * Each ID is its sortNames index plus one; getSortName subtracts 1 to look a name up.
	 */
	public static final int[] sortIds =
	{
			1, 2
	};
	/// 商店类型。
	public byte shopType = 1;
	/// 商店子类型。
	private byte shopSubType = 1;
	/// 查询自己上架物品时使用的 ID。
	public int playerId;
	/// 当前选择的主物品。
	public Equipment currentItem;
	/// 当前商店 ID。
	public byte shopId;
	/// 可供应物品 ID 列表。
	private short[] allowedIds;
	/// 交易所出售列表。
	public Vector sellList;
	/// 正在上架的物品列表。
	public Vector ownedList;
	/// 商店名称。
	public String pageToken;
	/// 挂售物品列表。
	public Vector consignList;
	/// 自己发布的订单列表。
	public Vector orderList;
	/// 商店列表。
	public Vector shopGoods;
	public Vector history;
	/// 求购列表。
	public Vector pendingList;
	/// 搜索关键字。
	public String searchKey;
	/// 当前筛选信息缓存。排序/等级筛选等。
	public int sortType;
	public int filterType;
	/**
	 * reset sets this to -1 while sort and type go to 0; querySellList sends it as the level
	 * argument.
	 */
	public int filterLevel;
	public int pageIndex;

	/**
	 * Returns null for an index outside typeNames, whereas getLevelName falls back to a default
	 * name.
	 */
	public static String getTypeName(int paramInt)
	{
		if (Utils.isInvalidIndex(paramInt, typeNames))
			return null;
		return typeNames[paramInt];
	}

	public static String getLevelName(byte paramByte)
	{
		if (Utils.isInvalidIndex(paramByte, gradeNames))
			return gradeNames[0];
		return gradeNames[paramByte];
	}

	/**
	 * Sort IDs are 1-based, so ID 1 gives sortNames[0]; any ID that lands outside the array, such
	 * as 0 (index -1), gives sortNames[1].
	 */
	public static String getSortName(int paramInt)
	{
		int i = paramInt - 1;
		if (Utils.isInvalidIndex(i, sortNames))
			i = 1;
		return sortNames[i];
	}

	/**
	 * Stores the search key and restores sort and type to 0 and level to -1.
	 */
	public final void reset(String filter, int owner, int type, int level)
	{
		this.searchKey = filter;
		this.sortType = 0;
		this.filterType = 0;
		this.filterLevel = -1;
	}

	/**
	 * The sort (8209), level (8211) or quality (8213) of the search (panel 82): the names of its list;
	 * its ids are the dialog's values, by which Action.choose (kind 82) keeps the row chosen and
	 * searches again.
	 */
	public static void showSearchChoice(UiScreen ui, int key)
	{
		// Key 8209 selects the sort lists; every other key starts from the grade lists, and 8213
		// then replaces both.
		String[] names = key == 8209 ? sortNames : gradeNames;
		// The cast to Object is needed because int[] and byte[] share no array type that the
		// conditional could yield.
		Object ids = key == 8209 ? (Object) sortIds : gradeIds;
		if (key == 8213)
		{
			// One rarity name is built per quality value, so names and values stay aligned by
			// index.
			ids = GameDescriptions.qualityValues;
			names = new String[GameDescriptions.qualityValues.length];
			for (int i = 0; i < names.length; i++)
				names[i] = GameDescriptions.getRarityName(GameDescriptions.qualityValues[i], false);
		}
		UiScreen.createSelectDialog(names, ids, -1, Action.getInstance(), (byte) 82, ui);
	}

	/**
	 * 获取出售物品列表，根据筛选条件
	 */
	public static Object[] querySellList(Goods encoding, int type, int pageIndex)
	{
		// With no Goods to hold the filters, no request is sent.
		if (encoding == null)
			return null;
		// The sort, level, type and search key come from the Goods fields, so callers must set
		// them before querying.
		DataBuffer response = Network.requestSellList(encoding.sortType,
				encoding.filterLevel, encoding.filterType, 1, 1,
				encoding.searchKey, (short) type, pageIndex);
		if (!Network.isSuccess(response))
			return null;
		// The request's own buffer is only tested for success; the list data is read from the
		// separate response.
		response = Network.getResponse();
		if (response == null)
			return null;
		// Reply layout: an int total across all pages, a short row count, then that many detailed
		// ShopItems.
		int allSize = response.readInt();
		Vector goods = new Vector();
		int size = response.readShort();
		for (int i = 0; i < size; i++)
			goods.addElement(ShopItem.parseDetailed(response));
		GameController.cacheNeedItems(goods);
		// Replaces the cached list instead of appending to it.
		encoding.sellList = goods;
		// Index 0 holds the row Vector and index 1 the Integer total, e.g. 10 rows with a total of
		// 57.
		Object[] result = new Object[] { goods, new Integer(allSize) };
		return result;
	}

	/**
	 * 购买商品
	 */
	public static boolean buyGoods(Vector items, ShopItem item)
	{
		if (item == null)
			return false;
		// unitPrice is the listing key sent to the server; consignItem stores the server-returned
		// ID in this field.
		long price = item.unitPrice;
		if (price <= 0L)
			return false;
		// The three bonus fields are the costs checked by MapNode.canAfford; each positive one
		// adds a coloured line to the prompt.
		int strength = item.strengthBonus;
		int agility = item.agilityBonus;
		int intelligence = item.intelligenceBonus;
		if (!MapNode.canAfford(strength, agility, intelligence, false))
			return false;
		StringBuffer sb = new StringBuffer();
		boolean needConfirm;
		String prompt = "";
		if (strength > 0)
			prompt = new StringBuffer()
					.append(prompt)
					.append(
							ColorText.colorize(Constants.firstLabel + strength,
									0)).append("\n")
					.toString();
		if (agility > 0)
			prompt = new StringBuffer()
					.append(prompt)
					.append(
							ColorText.colorize(Constants.secondLabel + agility,
									0)).append("\n")
					.toString();
		if (intelligence > 0)
			prompt = new StringBuffer()
					.append(prompt)
					.append(
							ColorText.colorize(Constants.thirdLabel
									+ intelligence, 0))
					.append("\n").toString();
		// A confirmation is shown only when at least one cost is positive; otherwise the purchase
		// goes through without a dialog.
		if (!Utils.isBlank(prompt))
		{
			sb.append("购买该物品需要花费\n" + prompt + "是否购买？");
			needConfirm = true;
		}
		else
		{
			needConfirm = false;
		}
		if (needConfirm)
		{
			byte choice;
			byte buy = 1;

			// The dialog is given 3 as its timeout argument; any answer other than 1 cancels the
			// purchase.
			if ((choice = UiScreen.showConfirmWithTimeout("交易所购买", sb
					.toString(), 3)) != buy)
				return false;
		}
		DataBuffer response = Network.buyGoods(price);
		if (!Network.isSuccess(response))
			return false;
		response = Network.getResponse();
		if (response == null)
			return false;
		// The shown list is updated through Utils.nullifyElement only after the server accepted
		// the purchase.
		if (items != null)
			Utils.nullifyElement(items, item, true);
		return true;
	}

	/**
	 * 搜索玩家出售界面，根据类型 玩家ID获得相应的信息
	 */
	public static Vector loadSellGoods(Goods dest, MapNode node, Vector items,
			byte type)
	{
		if (dest == null)
			return null;
		if (node == null)
			return null;
		int playerId = node.getId();
		DataBuffer response = Network.requestSellGoods(type, playerId);
		if (!Network.isSuccess(response))
			return null;
		response = Network.getResponse();
		if (response == null)
			return null;
		// A byte count leads the reply; a positive count is followed by the shop name.
		byte size = response.readByte();
		if (size > 0)
			dest.pageToken = response.readString();
		else if (playerId != GameController.player.getId())
		{
			dest.pageToken = node.getName();
			return null;
		}
		else
		{
			dest.pageToken = GameController.player.getName();
		}
		Utils.debug("Goods.doGoodsSellListMsg() size = " + ((int) size));
		// Rows are appended to the caller's Vector when one is given.
		if (items == null)
			items = new Vector();
		for (int i = 0; i < size; i++)
			items.addElement(ShopItem.parseDetailed(response));
		GameController.cacheNeedItems(items);
		return items;
	}

	/**
	 * 背包中出售物品
	 */
	public static boolean consignItem(Unit player, Equipment item,
			UiScreen owner)
	{
		if (owner == null)
			return false;
		Pager data = owner.getStateData();
		if (data == null)
			return false;
		Goods goods = data.getEncoding();
		if (goods == null)
			return false;
		if (player == null)
			return false;
		// The player's inventory, which loses the consigned quantity after a successful consign.
		Inventory bank = player.skills;
		if (bank == null)
			return false;
		if (item == null)
			return false;
		if (item.isBound())
		{
			UiScreen.showReminder("物品已绑定");
			return false;
		}
		if (goods.consignList == null)
			goods.consignList = new Vector();
		// The 24-entry limit is checked locally before the input form opens.
		if (goods.consignList.size() >= 24)
		{
			UiScreen.showReminder("挂售物品不能超过24个！");
			return false;
		}
		int quality = item.grade;
		GameInputForm form = GameInputForm.createSellForm(quality);
		DataBuffer response = GameInputForm.waitAndTakeSession(form);
		if (response == null)
			return false;
		// The form replies with three ints in order: first price, second price, quantity.
		int strength = response.readInt();
		int agility = response.readInt();
		int quantity = response.readInt();
		// Rejected only when both prices are non-positive; one of them may be zero.
		if (strength <= 0 && agility <= 0)
		{
			UiScreen.showReminder("挂售的物品金钱两者不能同时小于零！");
			return false;
		}
		if (quantity <= 0)
		{
			UiScreen.showReminder("挂售的物品数量不能小于等于零！");
			return false;
		}
		response = Network.consign(item, (byte) quantity, strength, agility);
		if (!Network.isSuccess(response))
			return false;
		response = Network.getResponse();
		if (response == null)
			return false;
		// The server returns a long listing ID, kept in unitPrice so cancelConsign can send it
		// back.
		long id = response.readLong();
		bank.reduceCount(item.bindType, quantity);
		// Local copy of the listing: grade holds the quantity, strengthBonus the first price and
		// intelligenceBonus the second.
		ShopItem concrete = new ShopItem();
		item.copyTo(concrete);
		concrete.unitPrice = id;
		concrete.grade = (short) quantity;
		concrete.strengthBonus = strength;
		concrete.intelligenceBonus = agility;
		goods.consignList.addElement(concrete);
		UiScreen.showReminder("挂售成功！");
		owner.fireHandler(73);
		return true;
	}

	/**
	 * 取消挂售物品
	 */
	public static boolean cancelConsign(ShopItem encoding, UiScreen ui)
	{
		if (ui == null)
			return false;
		Pager data = ui.getStateData();
		if (data == null)
			return false;
		Goods goods = data.getEncoding();
		if (goods == null)
			return false;
		if (encoding == null)
			return false;
		// The ID that consignItem stored; a non-positive value means there is no server listing to
		// cancel.
		long id = encoding.unitPrice;
		if (id <= 0L)
			return false;
		DataBuffer response = Network.cancelConsign(id);
		if (!Network.isSuccess(response))
			return false;
		// Removed locally only after the server accepted; the reply body is not read.
		goods.consignList.removeElement(encoding);
		UiScreen.showReminder("取消挂售成功！");
		ui.fireHandler(73);
		return true;
	}

	/**
	 * Prompts with the current shop name filled in. A blank entry returns false without a request,
	 * and the name changes locally only after the server accepts it.
	 */
	public static boolean updatePageToken(Goods goods)
	{
		if (goods == null)
			return false;
		GameInputForm form = GameInputForm.createTradeNameForm(goods.pageToken);
		DataBuffer response = GameInputForm.waitAndTakeSession(form);
		if (response == null)
			return false;
		String name = response.readString();
		if (!Utils.isBlank(name))
		{
			DataBuffer nameResult = Network.updatePageToken(name);
			if (!Network.isSuccess(nameResult))
			{
				return false;
			}
			goods.pageToken = name;
			return true;
		}
		return false;
	}

	public static void loadAllowedIds(Goods goods)
	{
		short i;
		if (goods == null)
			return;
		// Loaded once per Goods: a list already present, even an empty one, is never refetched.
		if (goods.allowedIds != null)
			return;
		DataBuffer buffer = Network.requestAllowedIds();
		if (!Network.isSuccess(buffer))
			return;
		buffer = Network.getResponse();
		if (buffer == null)
			return;
		// Reply layout: a short count followed by that many short item IDs.
		short size = buffer.readShort();
		goods.allowedIds = new short[size];
		for (i = 0; i < size; ++i)
			goods.allowedIds[i] = (short) buffer.readShort();
	}

	/**
	 * Depends on loadAllowedIds having filled allowedIds; a missing or empty list only shows a
	 * reminder.
	 */
	public static void showSupplyDialog(Goods goods, UiScreen ui)
	{
		int i, j, index, itemId;
		Unit player;
		if ((goods == null) || (goods.allowedIds == null)
				|| (goods.allowedIds.length <= 0))
		{
			UiScreen.showReminder("可供应列表数据出错！");
			return;
		}
		if ((player = GameController.player) == null)
			return;
		Inventory skills;
		if ((skills = player.skills) == null)
			return;
		Vector skillEquips = new Vector();
		Equipment item;
		// 背包格 30 至 101 中筛选出可供应的物品
		for (index = 30; index < 102; ++index)
			if ((item = skills.get(index)) != null)
				for (i = 0, itemId = item.itemId;;)
				{
					if (i >= goods.allowedIds.length)
						break;
					if (goods.allowedIds[i] == itemId)
					{
						skillEquips.addElement(item);
						break;
					}
					++i;
				}
		if (skillEquips.isEmpty())
		{
			UiScreen.showReminder("背包中没有可供应的物品！");
			return;
		}
		String[] selects;
		// i is reused here as the number of matches.
		selects = new String[(i = skillEquips.size())];
		for (j = 0; j < i; ++j)
		{
			item = (Equipment) skillEquips.elementAt(j);
			selects[j] = (item.itemName + Constants.getText(64) + item.grade);
		}
		// The dialog values are the Equipment objects themselves, and the width is the widest
		// label plus 40.
		UiScreen sq = UiScreen.createSelectDialog(selects, skillEquips, Formatter
				.width(selects) + 40, Action.defaultListener(),
				(byte) 69, ui);
		// The Goods is attached to the dialog's Pager as its encoding, so the kind-69 selection
		// can reach it.
		Pager.create(sq).setEncoding(goods);
		UiRefresher.refreshSlotTip(sq, 102);
	}

	/**
	 * 求购列表，根据筛选条件
	 */
	public static Object[] queryPendingList(Goods encoding, int type,
			int pageIndex)
	{
		if (encoding == null)
			return null;
		int itemId;
		// With no current item, ID 0 is sent.
		if (encoding.currentItem != null)
			itemId = encoding.currentItem.itemId;
		else
			itemId = 0;
		DataBuffer response = Network.requestPendingList(encoding.shopId,
				itemId, (byte) 1, (byte) 1, (short) type, pageIndex);
		if (!Network.isSuccess(response))
			return null;
		response = Network.getResponse();
		if (response == null)
			return null;
		// Reply layout: an int total, a short row count, then rows parsed with
		// parseWithBonus(false).
		int allSize = response.readInt();
		int size = response.readShort();
		Vector goods = new Vector();
		for (int i = 0; i < size; i++)
			goods.addElement(ShopItem.parseWithBonus(response, false));
		encoding.pendingList = goods;
		GameController.cacheNeedItems(goods);
		Object[] result = new Object[] { goods, new Integer(allSize) };
		return result;
	}

	public static boolean supplyItem(UiScreen ui, ShopItem item)
	{
		DataBuffer response;
		int needNumber;
		if (item == null)
			return false;
		// grade holds the wanted quantity; when it is 1 or less, 1 is supplied without asking.
		if (item.grade <= 1)
			needNumber = 1;
		else
		{
			GameInputForm form;

			form = GameInputForm.createSupplyCountForm(1, 26, 4);
			if ((response = GameInputForm.waitAndTakeSession(form)) == null)
				return false;
			needNumber = response.readInt();
		}
		if (needNumber <= 0)
		{
			UiScreen.showReminder("供应数量不能小于等于零！");
			return false;
		}
		response = Network.supplyGoods(item.unitPrice, needNumber);
		if (!Network.isSuccess(response))
			return false;
		// Supplying at least the remaining quantity sets flag 512 instead of reducing it. For
		// example, grade 5 with 2 supplied leaves 3, and with 5 supplied the flag is set.
		if (item.grade <= needNumber)
			item.setFlag(true, 512);
		else
			item.grade -= needNumber;
		if (ui != null)
			ui.fireHandler(73);
		return true;
	}

	/**
	 * 获取自己上架的物品
	 */
	public static Object[] queryOwnedList(Goods encoding, int type,
			int pageIndex)
	{
		// Owned listings are requested by playerId and decoded as plain Equipment rather than
		// ShopItem.
		DataBuffer response = Network.requestOwnedList(encoding.playerId,
				(short) type, pageIndex);
		if (!Network.isSuccess(response))
			return null;
		response = Network.getResponse();
		if (response == null)
			return null;
		// A parse exception returns null and leaves ownedList as it was.
		try
		{
			int allSize = response.readInt();
			int size = response.readShort();
			Vector goods = new Vector();
			for (int i = 0; i < size; i++)
			{
				Equipment et = new Equipment();
				Equipment.decodeDetail(et, response);
				goods.addElement(et);
			}
			encoding.ownedList = goods;
			Object[] result = new Object[] { goods, new Integer(allSize) };
			return result;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * 发布订单
	 */
	public static boolean placeOrder(Equipment selected, UiScreen ui)
	{
		if ((selected == null) || (ui == null))
			return false;
		GameInputForm form = GameInputForm.createPurchaseForm();
		DataBuffer response = GameInputForm.waitAndTakeSession(form);
		if (response == null)
			return false;
		int strength = response.readInt();
		int agility = response.readInt();
		int countNumber = response.readInt();
		// Fails silently, with no reminder, when both prices are non-positive or the count is
		// non-positive.
		if ((strength <= 0 && agility <= 0) || countNumber <= 0)
		{
			return false;
		}
		Unit play = GameController.player;
		if (play == null)
			return false;
		response = Network.placeOrder(selected.itemId, (short) countNumber,
				strength, agility);
		if (!Network.isSuccess(response))
			return false;
		// The cost is deducted locally after success: attribute 8 by the first price times the
		// count, attribute 10 by the second. For example, 50 and 3 deducts 150.
		play.setAttribute(8, -(strength * countNumber));
		play.setAttribute(10, -(agility * countNumber));
		ui.fireHandler(73);
		UiScreen.showReminder("订单发布成功!");
		return true;
	}

	/**
	 * 获取玩家自己发布的订单
	 */
	public static Vector queryOrders(Goods encoding)
	{
		if (encoding == null)
			return null;
		DataBuffer response = Network.requestOrders();
		if (!Network.isSuccess(response))
			return null;
		response = Network.getResponse();
		if (response == null)
			return null;
		Vector goods = new Vector();
		// Orders come as a byte count followed by rows parsed with parseWithBonus(true), and the
		// result is returned as a plain Vector.
		byte size = response.readByte();
		for (int i = 0; i < size; i++)
		{
			ShopItem sb = ShopItem.parseWithBonus(response, true);
			goods.addElement(sb);
		}
		encoding.orderList = goods;
		GameController.cacheNeedItems(goods);
		return goods;
	}

	/**
	 * 提取订单
	 */
	public static boolean withdrawGoods(Goods owner, ShopItem encoding)
	{
		if (encoding == null)
			return false;
		DataBuffer response = Network.withdrawItem(encoding.unitPrice);
		if (!Network.isSuccess(response))
			return false;
		response = Network.getResponse();
		if (response == null)
			return false;
		// A negative short means failure, and a message string follows; otherwise the value is the
		// number of items extracted.
		short result = response.readShort();
		if (result < 0)
		{
			UiScreen.showWarning(response.readString());
			return false;
		}
		Network.releaseResponse(response);
		UiScreen.showReminder("成功提取" + result + "个物品");
		// The local entry is adjusted by bonusRate, not by the reply value. For example, grade 10
		// with bonusRate 4 becomes grade 6 with bonusRate 0; bonusRate 10 or more drops the entry.
		if (encoding.bonusRate >= encoding.grade)
		{
			if (owner != null)
				Utils.nullifyElement(owner.orderList, encoding, true);
		}
		else
		{
			encoding.grade -= encoding.bonusRate;
			encoding.bonusRate = 0;
		}
		return true;
	}

	/**
	 * 取消订单
	 */
	public static boolean cancelOrder(Goods owner, ShopItem encoding)
	{
		if (encoding == null)
		{
			UiScreen.showReminder("没有可以取消的订单");
			return false;
		}
		// When owner is given, its orderList must be non-null, because the entry is removed from
		// it after success.
		DataBuffer response = Network.cancelOrder(encoding.unitPrice);
		if (!Network.isSuccess(response))
			return false;
		if (owner != null)
			owner.orderList.removeElement(encoding);
		return true;
	}

	/**
	 * 展示物品详情
	 */
	public static boolean showItemDetail(Equipment info, UiScreen ui)
	{
		if (info == null)
			return false;
		// Only ShopItems carry the listing key needed to load details.
		if (!(info instanceof ShopItem))
			return false;
		// The item is wrapped in a Pet and its details are requested with kind 2 and the listing
		// key, which is also passed to the dialog.
		Pet pet = new Pet(null);
		pet.petData = info;
		Object[] args = { new Long(((ShopItem) info).unitPrice) };
		if (!Pet.loadDetailsByRequest(pet, 2, args))
			return false;
		UiScreen.openSquadDialog(pet, ui, args, (byte) 6);
		return true;
	}

	/**
	 * 获取商店列表
	 */
	public static Object[] queryShopGoods(Goods encoding, int page, int index)
	{
		// Shop type and subtype select the list, and page is sent as a short.
		DataBuffer response = Network.requestShopGoods((int) encoding.shopType,
				(int) encoding.shopSubType, (short) page, index);
		if (!Network.isSuccess(response))
			return null;
		response = Network.getResponse();
		if (response == null)
			return null;
		try
		{
			// Reply layout: an int total, a byte count, then per shop an int ID, a name and a
			// caption, each built into a type-3 MapNode.
			int allSize = response.readInt();
			byte size = response.readByte();
			Utils.debug("Goods.doGoodsShopListMsg() size=" + size + ",allSize="
					+ allSize);
			Vector goods = new Vector();
			for (int i = 0; i < size; ++i)
			{
				MapNode node = new MapNode((byte) 3);
				node.setId(response.readInt());
				node.setName(response.readString());
				node.caption = response.readString();
				goods.addElement(node);
			}
			encoding.shopGoods = goods;
			Object[] result = new Object[] { goods, new Integer(allSize) };
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 商店内部翻页
	 */
	public static Object[] queryShopPage(Goods encoding, int key,
			int currentPage, int direction)
	{
		// Direction 8811 negates the page before the increment. Page 3 is then sent as -2, while
		// any other direction sends 4.
		if (direction == 8811)
			currentPage = -currentPage;
		currentPage++;
		DataBuffer response = Network.requestShopPage(key, currentPage,
				encoding.shopType, encoding.shopSubType);
		if (!Network.isSuccess(response))
			return null;
		response = Network.getResponse();
		if (response == null)
			return null;
		try
		{
			// Reply layout: an int total, an int ID, a byte count, a shop name only when the count
			// is positive, then the detailed rows.
			int allSize = response.readInt();
			int id = response.readInt();
			byte size = response.readByte();
			if (size > 0)
			{
				encoding.pageToken = response.readString();
			}
			Utils.debug("Goods.doGoodsShopInsidePreOrNext() size=" + size
					+ ", index = " + allSize + ", id = " + id);
			Vector goods = new Vector();
			for (int i = 0; i < size; i++)
				goods.addElement(ShopItem.parseDetailed(response));
			// The order differs from the other queries: ID, total, rows. Only pageToken is stored
			// on the Goods.
			Object[] result = new Object[] { new Integer(id),
					new Integer(allSize), goods };
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
