/*
 * Models one country in a networked game client and turns each country action into a request to
 * the server followed by a local update. Most methods follow the same steps: check the player's
 * office through GameController.player, confirm or collect input through UiScreen or
 * GameInputForm, send a Network request, and read the DataBuffer reply in a fixed field order.
 * They then copy the values into this Country and fire a UI handler. readCountryInfo is the main
 * loader; its reply type byte chooses which group of fields is read, and readCountryData's
 * resource block is shared with command books and resource exchange. Alliance, member and
 * related-country lists are built as new Country or FriendInfo objects held in Vectors, and a
 * shared bit field read through hasFlag and setFlag carries load markers and alliance roles.
 */
package unnamed;

import java.util.Vector;

/**
 * 国家数据类。记录该国家各种属性的数据类。
 */
public final class Country {
   /**
    * Activation cost. Index 0 is passed to MapNode.currencyName to name the currency shown, and
    * index 1 is the amount shown. activateCountry passes the whole array to
    * GameController.calcBonus, which turns it into food, silver and gold costs.
    */
   public static int[] requirements = { 8, 200 };

   /**
    * A negative id marks an object that is not a real country. loadCountry uses this test to
    * choose its path, and getRelatedCountries builds entries with -1 before it assigns the real
    * id.
    */
   public boolean isInvalid() {
      if (this.countryId < 0) {
         return true;
      }
      return false;
   }

   public byte getWarState() {
      return this.warState;
   }

   public static void clearStatics() {
      BuildingUpgrade.levelList = null;
      UiRenderer.slotSprites = null;
   }

   /**
    * A valid id gets a full readCountryInfo. A negative id only asks the server for a name and
    * stores it in title, and any failure leaves title empty. In both cases the country list is
    * shown and the object is returned, even when the read failed.
    */
   public static Country loadCountry(int countryId) {
      Country country = new Country(countryId);

      if (!country.isInvalid()) {
         readCountryInfo(country, (byte) 0);
      } else {
         String title = "";
         DataBuffer reply = Network.requestCountryName();
         if (!Network.isSuccess(reply)) {
            title = "";
         } else {
            DataBuffer reply1Data = Network.getResponse();
            if (reply1Data == null) {
               title = "";
            } else {
               title = reply1Data.readString();
            }
         }
         country.title = title;
      }

      UiScreen.showCountryList(country, (byte) 0);

      return country;
   }

   /**
    * Returns null when the read fails, so the caller can tell a failed refresh apart. The invite
    * window opens in mode 0, while loadNewCountry opens it in mode 1.
    */
   public static Country reloadCountry(Country country) {
      if (!readCountryInfo(country, (byte) 0)) {
         return null;
      }

      UiScreen.openInviteWindow(country, null, (byte) 0);

      return country;
   }

   /**
    * Only a dialog choice of 1 goes on. Then the costs must be affordable, and both the request
    * and the reply must succeed. Any other outcome returns false and changes nothing locally.
    */
   public static boolean activateCountry(int countryId, Country country) {
      if (UiScreen.showConfirmWithTimeout("国家激活",
         "只有激活国家后，国家才能招募更多的同伴，并且让你的国家出现在国家列表之中。\n" + "激活需求:" + Country.requirements[1]
            + MapNode.currencyName(Country.requirements[0])
         , 6) != 1) {
         return false;
      }

      // calcBonus returns at least three entries, read in order as food, silver and gold. These
      // are the amounts checked by canAfford.
      int[] costResult = GameController.calcBonus(Country.requirements);
      int foodCost = costResult[0];
      int silverCost = costResult[1];
      int goldCost = costResult[2];
      if (!MapNode.canAfford(foodCost, silverCost, goldCost, false)) {
         return false;
      }

      DataBuffer reply = Network.requestActivateCountry(countryId);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      // The country argument may be null. The war state is then not set locally, but the player's
      // stat is still updated from the reply.
      if (country != null) {
         country.warState = 1;
      }

      // The reply holds a one-byte stat code followed by an int value, and both are passed to the
      // player's applyStat.
      byte code = reply1Data.readByte();
      int updateValue = reply1Data.readInt();
      Unit player = GameController.player;
      if (player != null) {
         player.applyStat(code, updateValue, null);
      }
      return true;
   }

   /**
    * Returns the new country id, or -1 when the request, the reply or the player is missing. The
    * reply order is an int id, a short level and an int value. The player then gets the id as its
    * country, the typed name as its tag and code 1, which isLeaderOf treats as the ruler.
    */
   public static int createCountry(String countryName) {
      DataBuffer reply = Network.requestCountryByName(countryName);
      if (!Network.isSuccess(reply)) {
         return -1;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return -1;
      }

      Unit player = GameController.player;
      if (player == null) {
         return -1;
      }

      int id = reply1Data.readInt();
      short level = reply1Data.readShort();
      int rule = reply1Data.readInt();
      player.setTargetId(id);
      player.setTag(countryName);
      player.setCode((byte) 1);
      player.applyStat(level, rule, null);

      return id;
   }

   // 编辑国家公告。
   public boolean editAnnouncement() {
      // Offices 1, 2 and 3 may edit. Unlike changeEntryCost, this does not check that the player
      // belongs to this country.
      boolean isLeader = false;
      MapNode player = GameController.player;
      if (player != null) {
         byte code = player.getCode();
         if (code == 1 ||
            code == 2 || code == 3) {
            isLeader = true;
         }
      }

      if (!isLeader) {
         UiScreen.showReminder("只有皇帝、丞相和元帅才能修改公告!");
         return false;
      }

      GameInputForm form = GameInputForm.createSingleFieldForm(23, "修改国家公告", "公告内容", this.announcement, 100, 0);
      DataBuffer formData = GameInputForm.waitAndTakeSession(form);
      if (formData == null) {
         return false;
      }
      String ann = formData.readString();

      DataBuffer reply = Network.requestSetAnnouncement(ann);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      // The announcement is stored as the server sends it back, not as typed. If the server trims
      // or changes the text, the local copy matches the server.
      this.announcement = reply1Data.readString();
      return true;
   }

   /**
    * Reads the shared resource block in a fixed order. readCountryInfo types 0 and 4,
    * useCommandBook and exchangeResource all call it, so every one of those replies must lay out
    * its fields in this same order.
    */
   private static void readCountryData(Country country, DataBuffer data) {
      country.level = data.readByte();
      country.gold = data.readInt();
      country.reserve = data.readInt();
      country.capacity = data.readInt();
      country.army = data.readInt();
      country.rank = data.readInt();
      country.morale = data.readInt();
      country.allianceId = data.readLong();
      country.commandBooks = data.readShort();
      country.visible = data.readBoolean();
      country.food = data.readInt();
      country.silver = data.readInt();
      country.gold2 = data.readInt();
      country.wood = data.readInt();
      country.stone = data.readInt();
      country.iron = data.readInt();
      // Two bytes are read and dropped so that prosperity and populationLimit start at the right
      // position.
      data.readByte();
      data.readByte();
      country.prosperity = data.readInt();
      country.populationLimit = data.readInt();
   }

   /**
    * b chooses whether flagBits are set or cleared in the shared flags word. Every cached-load
    * marker and alliance role in this class goes through here.
    */
   private void setFlag(boolean b, int flagBits) {
      this.flags = Utils.setBits(b, flagBits, this.flags);
   }

   public boolean hasFlag(int flagBits) {
      return Utils.hasBits(flagBits, this.flags);
   }

   /**
    * A new eight-entry array is built on each call, so callers may change it without affecting
    * others. Its length also sizes the commandUsage table.
    */
   public static byte[] getDefaultBytes() {
      byte[] default_bytes = { 1, 2, 3, 4, 5, 6, 7, 8 };
      return default_bytes;
   }

   /**
    * Returns the entry at index, or 0 for an index that Utils.isInvalidIndex rejects. For example,
    * index 0 gives 1 and index 7 gives 8.
    */
   public byte getFlagByte(int index) {
      byte[] mine = Country.getDefaultBytes();
      if (Utils.isInvalidIndex(index, mine)) {
         return 0;
      }
      return mine[index];
   }

   /**
    * Only the listed fields are reset here. warState keeps its initializer of 2, slotCount starts
    * at 0 and commandUsage stays null until a type-2 readCountryInfo fills it. countryId is
    * assigned last, from the argument.
    */
   public Country(int id) {
      System.currentTimeMillis();

      this.visible = false;
      this.food = 0;
      this.silver = 0;
      this.gold2 = 0;
      this.wood = 0;
      this.stone = 0;
      this.iron = 0;

      this.taxRate = 0;
      this.entryCostFood = 0;
      this.entryCostGold = 0;
      this.announcement = "";

      this.parentId = 0;
      this.queryType = 0;
      this.queryFilter = 0;
      this.commandUsage = null;
      this.members = new Vector();
      this.relatedCountries = new Vector();
      this.allianceId = 0L;
      this.allianceName = "";
      this.allianceRank = 0;

      this.nameTables = new Vector();
      this.intTables = new Vector();
      this.labelTables = new Vector();
      this.valueTables = new Vector();

      this.applyLevel = (byte) 1;
      this.permission = (byte) -1;
      this.countryId = id;
   }

   /**
    * Member replies come in two layouts. isAll selects the applicant layout used when queryType is
    * 3. A short count comes first, and a count of zero or less gives an empty Vector.
    */
   private static Vector readMembers(DataBuffer data, boolean isAll) {
      Vector members = new Vector();
      short count = data.readShort();

      for (int i = 0; i < count; i++) {
         FriendInfo friend = new FriendInfo();
         // Member layout: id, name, code, grade, rank, status, an int contribution, short flags, a
         // weight byte and an online boolean. An online member gets status bit 1; otherwise an int
         // time follows and is stored in expireTime.
         if (!isAll) {
            friend.setId(data.readInt());
            friend.setName(data.readString());
            byte type = data.readByte();
            friend.setCode(type);
            byte wealth = data.readByte();
            friend.setGrade(wealth);
            byte rankType = data.readByte();
            friend.setRank(rankType);

            byte status = data.readByte();
            friend.setStatus(status);
            friend.contribution = data.readInt();
            friend.extraFlags = data.readShort();
            byte subLevel = data.readByte();
            friend.weight = subLevel;
            boolean online = data.readBoolean();
            if (online) {
               friend.addStatus(1);
            } else {
               int offlineLen = data.readInt();
               friend.expireTime = offlineLen;
            }
         } else {
            friend.setId(data.readInt());
            friend.setName(data.readString());
            byte type = data.readByte();
            friend.setCode(type);
            byte wealth = data.readByte();
            friend.setGrade(wealth);
            byte rankType = data.readByte();
            friend.setRank(rankType);

            byte subLevel = data.readByte();
            friend.weight = subLevel;
            int loginTime = data.readInt();
            friend.expireTime = loginTime;
         }
         members.addElement(friend);
      }
      return members;
   }

   // 申请入国家。
   public boolean applyForEntry() {
      // A player whose country id already equals this one gets a reminder, and no application is
      // sent.
      if (this.countryId == GameController.player.getTargetId()) {
         UiScreen.showReminder("您已经是该国家的成员!");
         return false;
      }

      DataBuffer reply = Network.requestJoinApplication(this.countryId);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      UiScreen.showReminder("入国申请发送成功，请耐心等待三品轻车都尉以上官员审批！");
      // Read again: a country that approves at once makes the player a member now.
      readCountryInfo(this, (byte) 0);
      return true;
   }

   // 修改国税
   public boolean changeTax() {
      // Only the ruler of this country, with office 1, may change the tax.
      Unit player = GameController.player;
      boolean accessGranted = this.isLeaderOf((MapNode) player);
      if (!accessGranted) {
         UiScreen.showReminder("您不是皇帝没有权利操作!");
         return false;
      }

      GameInputForm form = GameInputForm.createTaxForm(this.taxRate);
      DataBuffer formData = GameInputForm.waitAndTakeSession(form);
      if (formData == null) {
         return false;
      }

      String rateStr = formData.readString();
      // The current rate is passed as the fallback value, and the result is narrowed to short
      // before it is sent and stored.
      short newRate = (short) Utils.parseInt(rateStr, this.taxRate);

      DataBuffer reply = Network.requestSetTaxRate(this.countryId, newRate);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      // The local rate changes only after the server accepts it, so a failed request leaves the
      // old rate in place.
      this.taxRate = newRate;
      return true;
   }

   // 修改入国费用
   public boolean changeEntryCost() {
      // Offices 1 and 2 may edit, but only inside this very country. The player's country id must
      // match countryId.
      boolean hasPermission = false;
      MapNode player = GameController.player;
      if (player != null) {
         if (player.getTargetId() == this.countryId) {
            byte mode = player.getCode();
            if (mode == 1 || mode == 2) {
               hasPermission = true;
            }
         }
      }

      if (!hasPermission) {
         UiScreen.showReminder("您没有进行该操作的权利!");
         return false;
      }

      GameInputForm form = GameInputForm.createEditEntryTaxForm(this.entryCostFood, this.entryCostGold);
      DataBuffer formData = GameInputForm.waitAndTakeSession(form);
      if (formData == null) {
         return false;
      }

      // The form returns food first and then gold, and each falls back to its current cost.
      String foodStr = formData.readString();
      int newFood = Utils.parseInt(foodStr, this.entryCostFood);

      String goldStr = formData.readString();
      int newGold = Utils.parseInt(goldStr, this.entryCostGold);

      DataBuffer reply = Network.requestSetEntryCost(this.countryId, newFood, newGold);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      this.entryCostFood = newFood;
      this.entryCostGold = newGold;
      return true;
   }

   // 国家改名
   public boolean changeCountryName(byte targetLevel) {
      // Only the ruler may rename. targetLevel picks the book name shown in the form through
      // GameDescriptions.getCountryBookName.
      Unit player = GameController.player;
      boolean meetsRequirements = this.isLeaderOf((MapNode) player);
      if (!meetsRequirements) {
         UiScreen.showReminder("您不是皇帝没有权利操作!");
         return false;
      }

      String myBook = GameDescriptions.getCountryBookName(targetLevel);

      GameInputForm form = GameInputForm.createCountryForm(myBook, this.countryName);
      DataBuffer formData = GameInputForm.waitAndTakeSession(form);
      if (formData == null) {
         return false;
      }

      String newName = formData.readString();
      DataBuffer reply = Network.requestSetCountryName(newName);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      // The typed name is stored locally once the server accepts it.
      this.countryName = newName;
      return true;
   }

   // 设置可见度
   public boolean setVisible(boolean visible) {
      Unit player = GameController.player;
      boolean meetsRequirements = this.isLeaderOf((MapNode) player);
      if (!meetsRequirements) {
         UiScreen.showReminder("您不是皇帝没有权利操作!");
         return false;
      }

      // The ruler's choice is sent first, and visible changes locally only on success.
      DataBuffer reply = Network.requestSetVisible(this.countryId, visible);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      this.visible = visible;
      return true;
   }

   /**
    * Unlike loadCountry, this has no name-only path for an invalid id. A failed read returns null,
    * and success opens the invite window in mode 1.
    */
   public static Country loadNewCountry(int id) {
      Country country = new Country(id);
      if (!Country.readCountryInfo(country, (byte) 0)) {
         return null;
      }

      UiScreen.openInviteWindow(country, null, (byte) 1);
      return country;
   }

   // 重新从服务器读数据。
   public static boolean refreshCountry(Country country) {
      return Country.readCountryInfo(country, (byte) 0);
   }

   /**
    * param is passed on to the request. The reply type byte then selects what is read: 0 reads
    * everything, 4 reads only the resource block, 5 reads only entry costs, and 2 reads housing
    * and command usage. Any other type reads nothing. The method still returns true, so true means
    * the request succeeded, not that fields changed.
    */
   public static boolean readCountryInfo(Country country, byte param) {
      if (country == null) {
         return false;
      }

      DataBuffer reply = Network.requestCountryInfo(country.countryId, param);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer dataPkg = Network.getResponse();
      if (dataPkg == null) {
         return false;
      }

      byte type = dataPkg.readByte();
      if (type == 0) {
         country.cityCount = dataPkg.readShort();
         country.countryId = dataPkg.readInt();
         // The country now shown in the country panels (isCountryManager reads it).
         GameController.viewedCountryId = country.countryId;
         country.countryName = dataPkg.readString();
         // An eight-byte value is skipped to keep the reply aligned.
         dataPkg.readLong();
         country.warState = dataPkg.readByte();
         country.taxRate = dataPkg.readInt();
         country.entryCostFood = dataPkg.readInt();
         country.entryCostGold = dataPkg.readInt();
         country.ruler = dataPkg.readString();
         country.announcement = dataPkg.readString();
         country.allianceName = dataPkg.readString();
         country.cityTotal = dataPkg.readShort();
         country.nationType = dataPkg.readByte();
         country.applicantCount = dataPkg.readInt();
         Country.readCountryData(country, dataPkg);
         country.office = dataPkg.readByte();
         int contribution = dataPkg.readInt();
         // A negative contribution marks a viewer who is not a member, and the player's records
         // are left as they are.
         if (contribution >= 0) {
            GameController.player.contribution = contribution;
            // A member of the country: the player's country and office, as the login and
            // createCountry set them (an approved application is learnt here).
            GameController.player.setTargetId(country.countryId);
            GameController.player.setTag(country.countryName);
            GameController.player.setCode(country.office);
         }
      } else if (type == 4) {
         Country.readCountryData(country, dataPkg);
      } else if (type == 5) {
         country.entryCostFood = dataPkg.readInt();
         country.entryCostGold = dataPkg.readInt();
      } else if (type == 2) {
         country.housingLevel = dataPkg.readInt();
         // One row per entry of getDefaultBytes(), so 8 rows. Each row holds {Boolean cooling down,
         // Integer minutes} (left, or that a use starts). Rows the reply does not mention stay null.
         country.commandUsage = new Object[Country.getDefaultBytes().length][2];
         // The row count comes from the reply. Only the listed books get values.
         byte count = dataPkg.readByte();
         for (int i = 0; i < count; ++i) {
            // Book numbers in the reply start at 1. For example, byte 3 fills row 2, and a number
            // outside 1 to 8 is skipped without error.
            int book = dataPkg.readByte() - 1;
            boolean can = dataPkg.readBoolean();
            int needed = dataPkg.readInt();
            if (book >= 0 && book < country.commandUsage.length) {
               country.commandUsage[book][0] = new Boolean(can);
               country.commandUsage[book][1] = new Integer(needed);
            }
         }
      }
      return true;
   }

   // bookType表示指令书种类。
   public boolean useCommandBook(byte bookType) {
      // Only the ruler may use a command book. The title and text set below are the defaults for
      // any book type that the switch does not list.
      Unit player = GameController.player;
      boolean meetsRequirements = this.isLeaderOf((MapNode) player);
      if (!meetsRequirements) {
         UiScreen.showReminder("您不是皇帝没有权利操作!");
         return false;
      }

      String title = "使用指令书";
      String text = "使用该功能需要消耗1个指令书。是否确认？";

      switch (bookType) {
      case 2:
         title = "增加繁荣度";
         // level is zero-based, so the text shows level+1. The gain percent is 90-level*10, with a
         // floor of 10. For level 2 it is 70, so with prosperity 1000 the text offers 700.
         byte lv = this.level;
         int gain = 90 - lv * 10;
         // The floor first applies at level 8, where 90-80 gives exactly 10.
         if (gain <= 10) {
            gain = 10;
         }
         text = "目前国家为" + (this.level + 1) + "级,需要" + this.prosperity + "繁荣度来提升等级。"
            + "使用该项特殊指令,可以获得增加" + (this.prosperity * gain / 100) + "繁荣度。"
            + "该指令获取量随国家等级提升而减少。请注意：国家提升等级时会清零繁荣度。"
            + "所以获取超等级需要上限的繁荣度会被浪费。使用该功能需要消耗1个指令书。是否确认？";
         break;

      case 4:
         title = "增加民众数量";
         // The offered amount is 300+housingLevel*50. For example, housing level 4 offers 500.
         int lv1 = this.housingLevel;
         int count = 300 + lv1 * 50;
         text = "目前民居为" + this.housingLevel + "级，民众数上限为" + this.populationLimit + "。"
            + "目前使用该项指令可获取" + count + "民众数。"
            + "该指令获取量随国家等级提升而增加效果。请注意：民众总数不会超过上限。"
            + "超上限的民众数会被浪费。使用该功能需要消耗1个指令书。是否确认？";
         break;

      case 5:
         title = "增加土地数量";
         // The offered amount is 500+level*50. For example, level 3, shown as 4, offers 650.
         byte lv2 = (byte) this.level;
         int amount = 500 + lv2 * 50;
         text = "目前国家为" + (this.level + 1) + "级，目前使用该项指令可获取" + amount + "空余土地。"
            + "该指令获取量随国家等级提升而增加效果。使用该功能需要消耗1个指令书。是否确认？";
         break;

      case 6:
         title = "消耗繁荣度增加民众数量";
         text = "消耗繁荣度增加民众数量";
         break;

      case 7:
         title = "消耗军力增加民众数量";
         text = "消耗军力增加民众数量";
         break;
      }

      byte choice = UiScreen.showConfirmWithTimeout(title, text, 3);
      if (choice != 1) {
         return false;
      }

      DataBuffer reply = Network.requestUseCommandBook(bookType);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      // True means the server sent a fresh resource block, which includes commandBooks. False
      // means only the local book count is lowered by one.
      boolean resOK = reply1Data.readBoolean();
      if (resOK) {
         Country.readCountryData(this, reply1Data);
      } else {
         this.commandBooks--;
      }

      // commandUsage is null after construction until a type-2 readCountryInfo fills it; until
      // then nothing is updated here. bookType must lie between 1 and getDefaultBytes().length.
      int idx = bookType - 1;
      if (this.commandUsage != null && this.commandUsage[idx][1] != null) {
         this.commandUsage[idx][0] = new Boolean(true);
         this.commandUsage[idx][1] =
            new Integer(((Integer) this.commandUsage[idx][1]).intValue() - 1);
      }
      UiScreen.showReminder("使用指令书成功!");
      return true;
   }

   /**
    * Returns true only when the server admits the player. A fee prompt appears only for an
    * outsider or when player.hasSlot() is true, and only when either cost is above zero.
    */
   public static boolean enterCountry(Country country, UiScreen ui) {
      if (country == null) {
         return false;
      }

      Unit player = GameController.player;
      if (player == null) {
         return false;
      }

      boolean isNew = country.isSameCountry(player);
      isNew = !isNew;

      if (isNew || player.hasSlot()) {
         int costFood = country.entryCostFood;
         int costGold = country.entryCostGold;
         // When hasSlot is true, the total is fetched from the server, because the prompt says it
         // includes team members. Otherwise the stored costs are shown.
         boolean needTax = player.hasSlot();
         if (costFood > 0 || costGold > 0) {
            int foodTax = 0;
            int goldTax = 0;
            if (needTax) {
               DataBuffer reply = Network.requestEntryCost(country.countryId);
               if (!Network.isSuccess(reply)) {
                  return false;
               }

               DataBuffer reply1Data = Network.getResponse();
               if (reply1Data == null) {
                  return false;
               }

               foodTax = reply1Data.readInt();
               goldTax = reply1Data.readInt();
            } else {
               foodTax = costFood;
               goldTax = costGold;
            }

            byte choice = UiScreen.showConfirmWithTimeout("入境费用",
               "进入该国家需要交纳总费用" + (needTax ? "(包括队员)" : "") + "\n"
               + (foodTax > 0 ? Constants.firstLabel + foodTax + "\n" : "")
               + (goldTax > 0 ? Constants.thirdLabel + goldTax + "\n" : "")
               + "是否继续进入？" + "\n" + ColorText.colorize("", 0x6cE6)
               , 3);
            if (choice != 1) {
               return false;
            }
         }
      }

      // The request always sends nationId 0 and the locally known costs. The server can then
      // reject the entry if those costs are out of date.
      int nationId = 0;
      DataBuffer reply = Network.requestEnterNation(country.countryId,
         nationId, country.entryCostFood, country.entryCostGold);
      if (!Network.isSuccessWithTimeout(reply, 90, 180)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      // A negative byte brings a warning text. A value of 1 means the fees changed: the new costs
      // are stored and handler 79 fires, so the player can confirm again.
      byte failure = reply1Data.readByte();
      if (failure < 0) {
         UiScreen.showWarning(reply1Data.readString());
         return false;
      } else if (failure == 1) {
         country.entryCostFood = reply1Data.readInt();
         country.entryCostGold = reply1Data.readInt();
         UiScreen.showReminder("该国家入境税已经改为<" + MapNode.currencyName(8) + country.entryCostFood + "," + MapNode.currencyName(10) + country.entryCostGold + ">"
            + "请您再次确认!");
         if (ui != null) {
            ui.fireHandler(79);
         }
         return false;
      }

      // On success the reply gives gold before food, which is the opposite of the cost fields.
      player.entryGold = reply1Data.readInt();
      player.entryFood = reply1Data.readInt();
      // The reply is released only on this success path.
      Network.releaseResponse(reply1Data);
      return true;
   }

   // 离开国家。
   public static boolean leaveCountry(Country country) {
      // The confirm text uses country.countryName. After success the player's country is reset and
      // the panels are cleared.
      Unit player = GameController.player;
      if (player == null) {
         return false;
      }

      byte choice = UiScreen.showConfirmWithTimeout("离开国家",
         "您确定要离开国家" + country.countryName + "吗?" + "\n", 3);
      if (choice != 1) {
         return false;
      }

      DataBuffer reply = Network.requestLeaveCountry();
      if (!Network.isSuccess(reply)) {
         return false;
      }

      player.resetTarget();
      UiScreen.clearPanels();
      String msg = Formatter.format(
         "您成功离开了国家</c006ce6%U/p>", country.countryName
         );
      UiScreen.showReminder(msg);
      return true;
   }

   // 获取成员列表。
   // return Object[2]:
   // Vector 成员列表
   // Integer 总数
   public static Object[] getMemberList(Country locationSettingOwner, int page, int modeId) {
      if (locationSettingOwner == null) {
         return null;
      }

      DataBuffer reply = null;

      boolean isSubCountry = false;
      isSubCountry = locationSettingOwner.queryType == 3;
      if (!isSubCountry) {
         reply = Network.requestMemberList(locationSettingOwner.countryId, locationSettingOwner.queryFilter,
            (short) page, modeId, locationSettingOwner.queryType);
      } else {
         reply = Network.requestMemberListAll((short) page, modeId);
      }
      if (!Network.isSuccess(reply)) {
         return null;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return null;
      }

      // A negative total is followed by a warning text. The members become an empty Vector and the
      // result is {members, 0}. In applicant mode applicantCount is also reset to 0.
      int total = reply1Data.readInt();
      if (total < 0) {
         UiScreen.showWarning(reply1Data.readString());
         locationSettingOwner.members = new Vector();
         if (isSubCountry) {
            locationSettingOwner.applicantCount = 0;
         }
         return new Object[] { locationSettingOwner.members, new Integer(0) };
      }
      locationSettingOwner.members = Country.readMembers(reply1Data, isSubCountry);
      // The "no matching members" reminder is only for member lists. An empty applicant list shows
      // nothing.
      if ((locationSettingOwner.members == null || locationSettingOwner.members.size() <= 0)
         && !isSubCountry) {
         UiScreen.showReminder("没有符合条件的成员!");
      }
      // In applicant mode the total also becomes applicantCount, which handleAllApplications
      // checks.
      if (isSubCountry) {
         locationSettingOwner.applicantCount = total;
      }
      return new Object[] { locationSettingOwner.members, new Integer(total) };
   }

   // 批准、拒绝某个玩家。
   // accept : 批准还是拒绝。
   public static boolean handleApplication(UiScreen ui, Country country, FriendInfo player, boolean accept) {
      if (player == null) {
         return false;
      }
      boolean isInvited = false;
      isInvited = player.hasFlagBit(64);
      if (isInvited) {
         return false;
      }

      Unit self = GameController.player;
      // Offices 1 to 7 may process applications. See isValidRank.
      if (!Country.isValidRank(self)) {
         UiScreen.showReminder("只有三品轻车都尉及以上官阶才能处理玩家申请！");
         return false;
      }

      DataBuffer reply = Network.requestHandleApplication(player.getId(), accept);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      String msg = "您已经成功" + (accept ? "同意" : "拒绝") + "玩家" + player.getName() + "的申请！";
      UiScreen.showMessage("申请处理", msg);
      player.setFlagBit(true, 64);
      // Handler 50 lets the list redraw the entry once it has been handled.
      ui.fireHandler(50);
      return true;
   }

   // 全部批准或拒绝。
   public static boolean handleAllApplications(UiScreen ui, Country country, boolean flag) {
      // The country argument is used only for its applicantCount. That count comes from a type-0
      // readCountryInfo or from getMemberList in applicant mode, so one of these must have run
      // first.
      Unit self = GameController.player;
      if (!Country.isValidRank(self)) {
         UiScreen.showReminder("只有三品轻车都尉及以上官阶才能处理玩家申请！");
         return false;
      }

      if (country.applicantCount <= 0) {
         UiScreen.showReminder("没有玩家申请入囯，不需要进行该操作！");
         return false;
      }

      // -1 takes the place of a single player id. Success is judged from the request status alone,
      // without reading a reply body.
      DataBuffer reply = Network.requestHandleApplication(-1, flag);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      String msg = "您已经成功" + (flag ? "同意" : "拒绝") + "全部玩家的申请！";
      UiScreen.showMessage("申请全部处理", msg);

      // The pager of the current screen reloads its page, so the handled applicants disappear.
      Pager pager = ui.getStateData();
      pager.updatePage();
      return true;
   }

   // 踢除成员
   public static boolean expelMember(UiScreen ui, MapNode member) {
      if (member == null) {
         return false;
      }
      if (member.hasFlagBit(64)) {
         return false;
      }

      byte choice = UiScreen.showConfirmWithTimeout("踢除成员",
         "您确定要踢除成员" + member.getName() + "吗?" + "\n", 3);
      if (choice != 1) {
         return false;
      }

      DataBuffer reply = Network.requestExpelMember(member.getId());
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      String message = "您已经成功把玩家" + member.getName() + "踢出国家！";
      UiScreen.showMessage("删除成员", message);

      member.setFlagBit(true, 64);
      if (ui != null) {
         Pager pager = ui.getStateData();
         if (pager != null) {
            pager.setItemCount(pager.getItemCount() - 1);
         }
         ui.fireHandler(82);
      }
      return true;
   }

   // 获取相关国家列表。
   // return Object[2]:
   // Vector<Country> 返回的国家列表
   // Integer 总数
   public static Object[] getRelatedCountries(Country country, int page, int modeId) {
      if (country == null) {
         return null;
      }
      DataBuffer reply = Network.requestRelatedCountries(country.parentId, (short) page, modeId);
      if (!Network.isSuccess(reply)) {
         return null;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return null;
      }

      // The buffer is rewound before the total is read, so reading starts from the beginning of
      // the reply.
      reply1Data.reset();
      int total = reply1Data.readInt();
      short actualCount = reply1Data.readShort();
      Vector countries = new Vector();
      Country c;
      for (int i = 0; i < actualCount; ++i) {
         c = new Country(-1);
         c.countryId = reply1Data.readInt();
         c.countryName = reply1Data.readString();
         c.entryCostFood = reply1Data.readInt();
         c.entryCostGold = reply1Data.readInt();
         // Top-level lists carry level and sub-lists carry subLevel. getRankLevel uses the same
         // parentId test to read back the matching field.
         if (country.parentId <= 0) {
            c.level = reply1Data.readByte();
         } else {
            c.subLevel = reply1Data.readByte();
         }
         countries.addElement(c);
      }
      country.relatedCountries = countries;
      return new Object[] { countries, new Integer(total) };
   }

   /**
    * For a parentId of 0 or less, the zero-based level is shown one-based. For example, level 2
    * gives 3. Otherwise subLevel is returned unchanged.
    */
   public byte getRankLevel(int parentId) {
      if (parentId <= 0) {
         return (byte) (this.level + 1);
      }
      return this.subLevel;
   }

   // 是否有这一栏的用品 0,1,2,3,4...
   public boolean hasSlot(int slot) {
      if (this.slotCount == -1) {
         return true;
      }
      if (slot >= 0 && slot <= this.slotCount - 1) {
         return true;
      }
      return false;
   }

   // 获取slot的物品。
   // slot:位置 从0开始。
   public Equipment getSlot(int slot) {
      // Returns null for an index that Utils.isInvalidIndex rejects, including before loadSlots
      // has set slots.
      if (Utils.isInvalidIndex(slot, this.slots)) {
         return null;
      }
      return (Equipment) this.slots.elementAt(slot);
   }

   // 获取所有物品
   public boolean loadSlots(boolean queryNext) {
      DataBuffer reply = Network.requestSlots(queryNext);
      if (!Network.isSuccess(reply)) {
         return false;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return false;
      }

      this.setFlag(queryNext, 32);
      this.slotCount = reply1Data.readByte();
      this.slots = new Vector();

      short counts = reply1Data.readShort();
      for (int i = 0; i < counts; i++) {
         this.slots.addElement(ShopItem.parseFull(reply1Data));
      }
      return true;
   }

   public MapNode getOfficial(int rank) {
      return null;
   }

   // 显示任免职位的菜单
   public static void showAppointMenu(UiScreen ui, MapNode member) {
      if (member == null) {
         return;
      }
      Vector optList = new Vector();
      Vector options = new Vector();
      for (int rank = GameController.player.getCode() + 1; rank <= 4; rank++) {
         Utils.addOption(options, GameDescriptions.getOfficialTitle((byte) rank), optList, rank);
      }
      if (options.isEmpty()) {
         UiScreen.showReminder("没有可任免的职位!");
         return;
      }
      byte memberRank = member.getCode();
      if (memberRank >= 1 && memberRank <= 4) {
         Utils.addOption(options, "罢免", optList, 100);
      }
      Utils.addOption(options, "返回", optList, -1);
      // Dialog type 74 and the pager's loader, which holds the member, are what the action
      // listener uses to tell which member the choice applies to.
      UiScreen menu = UiScreen.createSelectDialog(Utils.toStringArray(options), optList, -1,
         Action.getListener(), (byte) 74, ui);
      Pager.create(menu).setLoader(member);
   }

   // 任免职位，rank为100时表示罢免
   public static void appointOffice(UiScreen ui, MapNode member, int rank) {
      if (member == null) {
         return;
      }
      byte opType = Network.appointType;
      String text = "您确定将" + member.getName() + "任职为" + GameDescriptions.getOfficialTitle((byte) rank) + "吗?";
      if (rank == 100) {
         opType = Network.dismissType;
         text = "您确定罢免" + member.getName() + "吗?";
      }
      byte choice = UiScreen.showConfirmWithTimeout("任免职位", text, 3);
      if (choice != 1) {
         return;
      }
      DataBuffer reply = Network.requestAppointOffice(member.getId(), opType, rank);
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      member.setRank(reply1Data.readByte());
      if (ui != null) {
         ui.fireHandler(82);
      }
   }

   // 让出皇帝之位
   public static void abdicate(UiScreen ui, MapNode member) {
      if (member == null) {
         return;
      }
      byte choice = UiScreen.showConfirmWithTimeout("转让皇帝",
         "你确定要让位给" + member.getName() + "吗？", 6);
      if (choice != 1) {
         return;
      }
      DataBuffer reply = Network.requestTransferThrone(member.getId());
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      member.setRank((byte) 1);
      MapNode self = GameController.player;
      byte selfRank = reply1Data.readByte();
      if (self != null) {
         self.setRank(selfRank);
      }
      byte office = reply1Data.readByte();
      if (ui != null) {
         Pager pager = ui.getStateData();
         if (pager != null) {
            // The country held by the current pager gets the new office and ruler name, so its
            // page shows the change without a reload. Pager flag 1 is then cleared.
            Country country = pager.getReader();
            if (country != null) {
               country.office = office;
               country.ruler = member.getName();
            }
            pager.setFlag(false, 1);
         }
         ui.fireHandler(81);
      }
   }

   /**
    * A null unit never matches. Otherwise the unit's country id is compared with countryId.
    */
   public boolean isSameCountry(Unit unit) {
      if (unit == null) {
         return false;
      }
      if (this.countryId == unit.getTargetId()) {
         return true;
      }
      return false;
   }

   // 官阶在1到7之间才能处理申请
   private static boolean isValidRank(Unit unit) {
      if (unit == null) {
         return false;
      }
      // A code of 0 (no office) or one above 7 fails. For example, code 3 passes and code 8 does
      // not.
      byte code = unit.getCode();
      if (code >= 1 && code <= 7) {
         return true;
      }
      return false;
   }

   // 对方无国家，且自己是国家中1到4级官员
   public static boolean canInvite(MapNode member) {
      MapNode self = GameController.player;
      if (member != null && self != null) {
         // A country id of 0 or less means no country. The inviter needs a country and office 1 to
         // 4.
         if (member.getTargetId() <= 0 && self.getTargetId() > 0 && self.getCode() >= 1 && self.getCode() <= 4) {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Compares with GameController.viewedCountryId, which a type-0 readCountryInfo sets. The answer
    * therefore concerns the country loaded in full most recently, and only offices 1 and 2 count.
    */
   public static boolean isCountryManager() {
      MapNode self = GameController.player;
      if (self == null) {
         return false;
      }
      if (self.getTargetId() != GameController.viewedCountryId) {
         return false;
      }
      byte code = self.getCode();
      if (code != 1 && code != 2) {
         return false;
      }
      return true;
   }

   // 是否为本国皇帝
   public boolean isLeaderOf(MapNode member) {
      if (member == null) {
         return false;
      }
      if (member.getTargetId() != this.countryId) {
         return false;
      }
      if (member.getCode() != 1) {
         return false;
      }
      return true;
   }

   // 向国库捐献，donation为{类型, 数量}
   public static boolean donate(Country country, int[] donation) {
      Unit player = GameController.player;
      if (player == null) {
         return false;
      }
      Warehouse warehouse = player.storage;
      if (warehouse == null) {
         return false;
      }
      if (donation != null && donation.length == 2) {
         int type = donation[0];
         int amount = donation[1];
         switch (type) {
         case 1: {
            int left = player.getAttribute(10) - amount;
            if (left < 0) {
               UiScreen.showReminder("捐赠的数量不够，还差"
                  + ColorText.colorize(-left + Constants.thirdLabel, 0xff0000));
               return false;
            }
            break;
         }
         case 2: {
            int left = player.getAttribute(8) - amount;
            if (left < 0) {
               UiScreen.showReminder("捐赠的数量不够，还差"
                  + ColorText.colorize(-left + Constants.firstLabel, 0xff0000));
               return false;
            }
            break;
         }
         case 3: {
            int left = warehouse.getAmount(2) - amount;
            if (left < 0) {
               UiScreen.showReminder("捐赠的数量不够，还差"
                  + ColorText.colorize(-left + "木材", 0xff0000));
               return false;
            }
            break;
         }
         case 4: {
            int left = warehouse.getAmount(3) - amount;
            if (left < 0) {
               UiScreen.showReminder("捐赠的数量不够，还差"
                  + ColorText.colorize(-left + "石材", 0xff0000));
               return false;
            }
            break;
         }
         case 5: {
            int left = warehouse.getAmount(4) - amount;
            if (left < 0) {
               UiScreen.showReminder("捐赠的数量不够，还差"
                  + ColorText.colorize(-left + "铁矿", 0xff0000));
               return false;
            }
            break;
         }
         default:
            UiScreen.showReminder("捐赠数据出错");
            break;
         }

         DataBuffer reply = Network.requestDonate(type, amount);
         if (!Network.isSuccess(reply)) {
            return false;
         }
         DataBuffer reply1Data = Network.getResponse();
         if (reply1Data == null) {
            return false;
         }
         // The reply holds a count of warehouse updates (short id, a skipped byte, int amount),
         // then the new contribution and new values for attributes 8 and 10, in that order.
         byte count = reply1Data.readByte();
         for (int i = 0; i < count; i++) {
            short itemId = reply1Data.readShort();
            reply1Data.readByte();
            int itemCount = reply1Data.readInt();
            player.storage.setItem(itemId, itemCount);
         }
         player.contribution = reply1Data.readInt();
         int firstAmount = reply1Data.readInt();
         player.applyStat(8, firstAmount, null);
         int thirdAmount = reply1Data.readInt();
         player.applyStat(10, thirdAmount, null);
         // The local treasury rises by the donated amount, with type 1 going to gold2 and type 2
         // to food, matching the checks above.
         if (country != null) {
            switch (type) {
            case 1:
               country.gold2 += amount;
               break;
            case 2:
               country.food += amount;
               break;
            case 3:
               country.wood += amount;
               break;
            case 4:
               country.stone += amount;
               break;
            case 5:
               country.iron += amount;
               break;
            default:
               break;
            }
         }
         UiScreen.showReminder("恭喜您捐献成功!当前贡献度为" + player.contribution);
         return true;
      }
      return false;
   }

   // 兑换资源
   public static boolean exchangeResource(Country country, int[] args) {
      if (args != null && args.length == 5) {
         DataBuffer reply = Network.requestExchange((byte) 3, args[0]);
         if (!Network.isSuccess(reply)) {
            return false;
         }
         DataBuffer reply1Data = Network.getResponse();
         if (reply1Data == null) {
            return false;
         }
         boolean updated = reply1Data.readBoolean();
         if (updated) {
            Country.readCountryData(country, reply1Data);
         }
         UiScreen.showReminder("恭喜您兑换资源成功!");
         return true;
      }
      return false;
   }

   // 初始化名字表格...
   public void initNameTables() {
      // 这里不用每次都初始化了。
      if (this.hasFlag(4096)) {
         return;
      }
      this.setFlag(true, 4096);
      this.nameTables.addElement(GameDescriptions.currencyPacks);
      this.nameTables.addElement(GameDescriptions.ingotPacks);
      this.nameTables.addElement(GameDescriptions.woodPacks);
      this.nameTables.addElement(GameDescriptions.stonePacks);
      this.nameTables.addElement(GameDescriptions.ironPacks);
      this.intTables.addElement(GameDescriptions.currencyPackAmounts);
      this.intTables.addElement(GameDescriptions.ingotPackAmounts);
      this.intTables.addElement(GameDescriptions.woodPackAmounts);
      this.intTables.addElement(GameDescriptions.stonePackAmounts);
      this.intTables.addElement(GameDescriptions.ironPackAmounts);
   }

   /**
    * The reply holds three groups. Each group has a count byte followed by rows of five shorts.
    * Each row's label pair is built from columns 1 and 2 and from columns 3 and 4, and the full
    * row is kept as the value table.
    */
   public void loadTables() {
      DataBuffer reply = Network.requestNationTables();
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      byte counts = 0;
      for (int j = 0; j < 3; j++) {
         counts = reply1Data.readByte();
         String[][] labels = new String[counts][2];
         int[][] tables = new int[counts][5];
         for (int i = 0; i < counts; i++) {
            for (int k = 0; k < 5; ++k) {
               tables[i][k] = reply1Data.readShort();
            }

            labels[i][0] = GameDescriptions.formatMaterialAmount(
               tables[i][1], tables[i][2]);
            labels[i][1] = GameDescriptions.formatMaterialAmount(
               tables[i][3], tables[i][4]);
         }
         this.labelTables.addElement(labels);
         this.valueTables.addElement(tables);
      }
   }

   public String[][] getNameTable(int address) {
      // Addresses start at 10802. For example, 10802 gives index 0 (currency packs) and 10806
      // gives 4 (iron packs). Out-of-range addresses return null.
      int idx = address - 10802;
      if (Utils.isInvalidIndex(idx, this.nameTables)) {
         return null;
      }
      String[][] table = (String[][]) this.nameTables.elementAt(idx);
      return table;
   }

   public int[][] getIntTable(int address) {
      int idx = address - 10802;
      if (Utils.isInvalidIndex(idx, this.intTables)) {
         return null;
      }
      int[][] table = (int[][]) this.intTables.elementAt(idx);
      return table;
   }

   public String[][] getLabelTable(int address) {
      // Addresses start at 10804. For example, 10804 gives the first of loadTables' three groups
      // and 10806 gives the third.
      int idx = address - 10804;
      if (Utils.isInvalidIndex(idx, this.labelTables)) {
         return null;
      }
      String[][] table = (String[][]) this.labelTables.elementAt(idx);
      return table;
   }

   public int[][] getValueTable(int address) {
      int idx = address - 10804;
      if (Utils.isInvalidIndex(idx, this.valueTables)) {
         return null;
      }
      int[][] table = (int[][]) this.valueTables.elementAt(idx);
      return table;
   }

   // 0:未决定 1:同意 2:拒绝
   private static String getPaymentStatus(int payment) {
      switch (payment) {
      case 0:
         return "未决定支付";
      case 1:
         return "同意支付";
      case 2:
         return "拒绝支付";
      }
      return "其它";
   }

   // 0正常 1保护 2国战 3演习
   public static final String getStateName(int state) {
      switch (state) {
      case 0:
         return "正常";
      case 1:
         return "保护";
      case 2:
         return "国战";
      case 3:
         return "演习";
      }
      return "其它";
   }

   // 显示势力成员数和国家名
   public String getCountryLabel() {
      int total = 0;
      if (this.allianceMembers != null) {
         total = this.allianceMembers.size();
      }
      return "【" + total + "】" + this.countryName;
   }

   /**
    * The zero-based level is shown one-based. For example, level 0 reads "1级".
    */
   public String getDisplayName() {
      return this.countryName + "(" + (this.level + 1) + "级)";
   }

   // 显示国家详细状态
   public String getStatusText() {
      // The applying flag is checked first, so an applicant is never labelled as the alliance
      // leader.
      return this.countryName
         + "(" + (this.level + 1) + "级 "
         + (this.hasFlag(4194304) ? "正在申请"
            : (this.hasFlag(8388608) ? "盟主" : "盟国")) + ")";
   }

   public boolean isApplying() {
      return this.hasFlag(4194304);
   }

   // 请求国家支援。
   public static void requestReinforcement(Country country) {
      if (country == null) {
         return;
      }
      // A country id of 0 or less sends nothing.
      int countryId = country.countryId;
      if (countryId <= 0) {
         return;
      }
      DataBuffer reply = Network.requestReinforce(countryId);
      if (!Network.isSuccess(reply)) {
         return;
      }

      UiScreen.showReminder("申请援军成功，请耐心等候对方处理结果！");
   }

   // 转让势力
   public static void transferLeadership(Country country, Country memberCountry, UiScreen ui) {
      if (memberCountry == null) {
         return;
      }
      DataBuffer reply = Network.requestTransferLeadership(memberCountry.countryId);
      if (!Network.isSuccess(reply)) {
         return;
      }
      // Finds the entry flagged as leader (bit 8388608) and clears that flag. tmp is reset after
      // each miss, so it stays null when no entry is flagged.
      if (country != null) {
         Country tmp = null;
         if (country.allianceMembers != null) {
            for (int i = 0; i < country.allianceMembers.size(); ++i) {
               tmp = (Country) country.allianceMembers.elementAt(i);
               if (tmp != null && tmp.hasFlag(8388608)) {
                  break;
               }
               tmp = null;
            }
         }
         if (tmp != null) {
            tmp.setFlag(false, 8388608);
         }
      }
      // The new leader is flagged even when country is null, and the global leader id is updated
      // to match.
      memberCountry.setFlag(true, 8388608);
      GameController.allianceLeaderId = memberCountry.countryId;
      if (ui != null) {
         ui.fireHandler(134);
      }
      UiScreen.showReminder("成功转让势力！");
   }

   // 踢出势力
   public static void kickFromAlliance(Country country, Country memberCountry, UiScreen ui) {
      if (memberCountry == null) {
         return;
      }
      byte choice = UiScreen.showConfirmWithTimeout("警告"
         , "你确定要把【" + memberCountry.countryName + "】踢出势力吗？"
         , 3);
      if (choice != 1) {
         return;
      }
      DataBuffer reply = Network.requestKickFromAlliance(memberCountry.countryId);
      if (!Network.isSuccess(reply)) {
         return;
      }
      // Country does not override equals, so removeElement matches by identity. memberCountry must
      // be the same object held in allianceMembers.
      if (country != null && country.allianceMembers != null) {
         country.allianceMembers.removeElement(memberCountry);
      }
      if (ui != null) {
         ui.fireHandler(134);
      }
      UiScreen.showReminder("踢出势力成功！");
   }

   // 响应结盟申请
   public static void respondAllianceRequest(Country country, Country requestCountry, boolean confirm, UiScreen ui) {
      if (requestCountry == null) {
         return;
      }
      DataBuffer reply = Network.requestRespondAllianceRequest(requestCountry.countryId, confirm);
      if (!Network.isSuccess(reply)) {
         return;
      }
      // Accepting clears the applying flag, so the entry becomes a member. Refusing removes the
      // entry from the list.
      if (confirm) {
         requestCountry.setFlag(false, 4194304);
      } else if (country != null && country.allianceMembers != null) {
         country.allianceMembers.removeElement(requestCountry);
      }
      if (ui != null) {
         ui.fireHandler(134);
      }
      UiScreen.showReminder("成功" + (confirm ? "同意" : "拒绝") + "申请！");
   }

   // 申请加入势力
   public static void requestAllianceJoin(Country country, Country allianceCountry) {
      if (country == null || allianceCountry == null) {
         return;
      }
      byte choice = UiScreen.showConfirmWithTimeout("警告"
         , "需求国家" + ColorText.colorize("5级或以上", 0) + "\n"
         + "消耗" + ColorText.colorize("指令书" + 5, 0) + "\n"
         + "消耗" + ColorText.colorize(Constants.firstLabel + 100, 0) + "\n"
         + "消耗" + ColorText.colorize(Constants.thirdLabel + 500000, 0) + "\n"
         + "你确定要申请加入势力吗？"
         , 3);
      if (choice != 1) {
         return;
      }
      // The long alliance id is narrowed to int for the request.
      int allianceId = (int) allianceCountry.allianceId;
      DataBuffer reply = Network.requestAllianceJoin(allianceId);
      if (!Network.isSuccess(reply)) {
         return;
      }
      UiScreen.showReminder("申请加入势力成功，请耐心等候对方处理申请！");
   }

   // 退出势力
   public static void leaveAlliance(Country country, UiScreen ui) {
      if (country == null) {
         return;
      }
      byte choice = UiScreen.showConfirmWithTimeout("警告", "你确定要退出势力同盟吗？", 3);
      if (choice != 1) {
         return;
      }
      DataBuffer reply = Network.requestLeaveAlliance();
      if (!Network.isSuccess(reply)) {
         return;
      }
      // -1 marks no alliance. fetchCountry treats any id of 0 or less the same way.
      country.allianceId = -1L;
      country.allianceName = "";
      if (ui != null) {
         ui.fireHandler(134);
      }
      UiScreen.showReminder("成功退出势力");
   }

   // 创建势力
   public static void createAlliance(Country country, UiScreen ui) {
      if (country == null) {
         return;
      }
      GameInputForm form = GameInputForm.createCreateSkillForm();
      DataBuffer formData = GameInputForm.waitAndTakeSession(form);
      if (formData == null) {
         return;
      }
      String name = formData.readString();
      // A blank name returns silently, without a request.
      if (Utils.isBlank(name)) {
         return;
      }

      DataBuffer reply = Network.requestCreateAlliance(name);
      if (!Network.isSuccess(reply)) {
         return;
      }

      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      // The new alliance id arrives as an int and is widened to long.
      country.allianceId = reply1Data.readInt();
      country.allianceName = name;

      // The members are read again: the page shows them as the server holds them (level, war state).
      loadAlliance(country);
      if (ui != null) {
         ui.fireHandler(134);
      }
      UiScreen.showReminder("创建势力成功！");
   }

   // 加载势力
   public static void loadAlliance(Country country) {
      if (country == null) {
         return;
      }
      DataBuffer reply = Network.requestLoadAlliance();
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      byte successed = reply1Data.readByte();
      country.level = successed;
      if (country.level == -1) {
         String errorText = reply1Data.readString();
         UiScreen.showWarning(errorText);
         return;
      }
      boolean hasAlliance = reply1Data.readBoolean();
      if (!hasAlliance) {
         return;
      }
      country.allianceId = reply1Data.readInt();
      country.allianceName = reply1Data.readString();

      country.allianceMembers = new Vector();
      byte count = reply1Data.readByte();
      Country c = null;
      for (int i = 0; i < count; ++i) {
         c = new Country(reply1Data.readInt());
         c.countryName = reply1Data.readString();
         c.level = reply1Data.readByte();
         // The first member entry is the leader. It gets flag 8388608 and becomes the global
         // leader id.
         if (i == 0) {
            c.setFlag(true, 8388608);
            GameController.allianceLeaderId = c.countryId;
         }
         c.warState = reply1Data.readByte();
         // War details follow only for war states 2 and 3. Other states leave these fields at
         // their defaults.
         if (c.warState == 2 || c.warState == 3) {
            c.enemyName = reply1Data.readString();
            c.enemyId = reply1Data.readInt();
            c.warTime = reply1Data.readString();
            c.isAttacker = reply1Data.readBoolean();
            c.wagerFood = reply1Data.readInt();
            c.wagerGold = reply1Data.readInt();
            c.defenseResponse = reply1Data.readByte();
         }
         country.allianceMembers.addElement(c);
      }
      // A second list of pending applicants follows. Each gets war state 4 and the applying flag,
      // and they are appended after the members.
      count = reply1Data.readByte();
      for (int i = 0; i < count; ++i) {
         c = new Country(reply1Data.readInt());
         c.countryName = reply1Data.readString();
         c.level = reply1Data.readByte();
         c.warState = 4;
         c.setFlag(true, 4194304);
         country.allianceMembers.addElement(c);
      }
   }

   /**
    * Returns null before loadRegions has run or for a rank outside the array.
    */
   public BuildingInfo getRegion(int rank) {
      if (this.regions == null) {
         return null;
      }
      if (rank >= 0 && rank < this.regions.length) {
         return this.regions[rank];
      }
      return null;
   }

   // 返回势力名
   public String getAllianceName() {
      // A blank alliance name reads "无".
      if (Utils.isBlank(this.allianceName)) {
         return "无";
      }
      return this.allianceName;
   }

   // 返回敌方名
   public String getEnemyName() {
      if (Utils.isBlank(this.enemyName)) {
         return "无";
      }
      return this.enemyName;
   }

   // 作战结束倒数时间。
   public String getWarTimeLeft() {
      // Before fetchCountry has set warEndTime, it is 0, so diff is negative. The text then
      // depends only on whether enemyName is set.
      long diff = this.warEndTime - System.currentTimeMillis();
      if (diff <= 0L) {
         if (this.enemyName != null) {
            return "正在开战中";
         }
         return "无";
      }
      // Minutes are rounded up. For example, a diff of 61000 ms gives 1 minute with a remainder,
      // so the text shows 2.
      int min = (int) (diff / 60000L);
      if ((diff % 60000L) > 0L) {
         ++min;
      }
      return "剩余" + Formatter.formatDuration(min, true);
   }

   /**
    * Builds a new Country from a summary reply. Optional parts are present only when the values
    * read before them allow it: alliance name and rank when allianceId is above 0, and war details
    * when enemyId is not -1.
    */
   public static Country fetchCountry() {
      DataBuffer reply = Network.requestFetchCountry();
      if (!Network.isSuccess(reply)) {
         return null;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return null;
      }
      int countryId = reply1Data.readInt();
      Country country = new Country(countryId);
      country.countryName = reply1Data.readString();
      // An int is read and dropped so the fields that follow line up.
      reply1Data.readInt();
      country.ruler = reply1Data.readString();
      country.ranking = reply1Data.readByte();
      country.allianceId = reply1Data.readLong();
      if (country.allianceId > 0L) {
         country.allianceName = reply1Data.readString();
         country.allianceRank = reply1Data.readByte();
      }
      country.reserve = reply1Data.readInt();
      country.score = reply1Data.readInt();
      country.stat1 = reply1Data.readShort();
      country.stat2 = reply1Data.readShort();
      country.stat3 = reply1Data.readShort();
      country.stat4 = reply1Data.readShort();
      country.cityTotal = reply1Data.readShort();
      country.nationType = reply1Data.readByte();
      country.enemyId = reply1Data.readInt();
      if (country.enemyId != -1) {
         country.enemyName = reply1Data.readString();
         long time = reply1Data.readLong();
         // The reply carries the time left, and adding the current time turns it into the absolute
         // end that getWarTimeLeft counts down to.
         country.warEndTime = time + System.currentTimeMillis();
         country.wagerFood = reply1Data.readInt();
         country.wagerGold = reply1Data.readInt();
      }
      country.food = reply1Data.readInt();
      country.silver = reply1Data.readInt();
      country.gold2 = reply1Data.readInt();
      country.wood = reply1Data.readInt();
      country.stone = reply1Data.readInt();
      country.iron = reply1Data.readInt();
      country.commandBooks = reply1Data.readShort();
      return country;
   }

   // 全部批准或拒绝。
   public static void replyToAllApplications(Country country, boolean flag, UiScreen ui) {
      // -1 takes the place of a single player id, and applyLevel, which defaults to 1, is sent
      // with it.
      DataBuffer reply = Network.requestReplyAll(-1, flag, country.applyLevel);
      if (!Network.isSuccess(reply)) {
         return;
      }
      if (ui != null) {
         ui.fireHandler(133);
      }
      UiScreen.showReminder("全部成功" + (flag ? "同意" : "拒绝") + "申请！");
   }

   // 踢出军队
   public static void expelFromArmy(MapNode member, UiScreen ui) {
      // After success the member is marked with bit 64, and handler 132 lets the list update.
      if (member == null) {
         return;
      }
      byte choice = UiScreen.showConfirmWithTimeout("踢出军队",
         "您确定把玩家" + ColorText.colorize("【" + member.getName() + "】", 0) + "踢出军队吗？"
         , 3);
      if (choice != 1) {
         return;
      }
      DataBuffer reply = Network.requestExpelFromArmy(member.getId());
      if (!Network.isSuccess(reply)) {
         return;
      }

      member.setFlagBit(true, 64);
      if (ui != null) {
         ui.fireHandler(132);
      }
      UiScreen.showReminder("成功把玩家踢出军队！");
   }

   public static void applyBecomeSoldier() {
      DataBuffer reply = Network.requestApplySoldier();
      if (!Network.isSuccess(reply)) {
         return;
      }
      UiScreen.showReminder("申请成为士兵成功，请耐心等待处理结果！");
   }

   public static void loadRegions(Country country) {
      if (country == null) {
         return;
      }
      // Flag 1048576 is set before the request, so any later call returns at once, even if this
      // request fails.
      if (country.hasFlag(1048576)) {
         return;
      }
      country.setFlag(true, 1048576);
      DataBuffer reply = Network.requestLoadRegions();
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      byte regionCount = reply1Data.readByte();
      country.regions = new BuildingInfo[regionCount];
      boolean hasNext = false;
      // Each region may be followed by a boolean and a preview of its next level, stored in next.
      for (int i = 0; i < regionCount; i++) {
         country.regions[i] = BuildingInfo.read(reply1Data, false);
         hasNext = reply1Data.readBoolean();
         if (hasNext) {
            country.regions[i].next = BuildingInfo.read(reply1Data, true);
         }
      }
   }

   /**
    * On success the preview's fields are copied into the region, except name, and the preview is
    * cleared. A new preview is read if the reply flags one. If region.next is null, the region
    * keeps its old values.
    */
   public static void upgradeRegion(Country country, BuildingInfo region, UiScreen ui) {
      if (country == null || region == null) {
         return;
      }
      DataBuffer reply = Network.requestUpgradeRegion(region.typeId);
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      // 升级后用下一级的数据覆盖当前数据。
      if (region.next != null) {
         region.typeId = region.next.typeId;
         region.durability = region.next.durability;
         region.level = region.next.level;
         region.description = region.next.description;
         region.selfEffectType = region.next.selfEffectType;
         region.selfEffectParam = region.next.selfEffectParam;
         region.selfEffect2Type = region.next.selfEffect2Type;
         region.selfEffect2Param = region.next.selfEffect2Param;
         region.enemyEffectType = region.next.enemyEffectType;
         region.enemyEffectParam = region.next.enemyEffectParam;
         region.enemyEffect2Type = region.next.enemyEffect2Type;
         region.enemyEffect2Param = region.next.enemyEffect2Param;
         region.next = null;
      }
      boolean hasNext = reply1Data.readBoolean();
      if (hasNext) {
         region.next = BuildingInfo.read(reply1Data, true);
      }
      if (ui != null) {
         ui.fireHandler(131);
      }
      UiScreen.showReminder(region.name + "升级成功！");
   }

   // 显示国战宣言
   public static void showWarDeclaration() {
      DataBuffer reply = Network.requestWarDeclarationInfo();
      if (!Network.isSuccess(reply)) {
         return;
      }
      DataBuffer reply1Data = Network.getResponse();
      if (reply1Data == null) {
         return;
      }
      int question_id = reply1Data.readInt();
      String name = reply1Data.readString();
      // The level byte is zero-based and is shown one-based.
      int level = reply1Data.readByte() + 1;
      int food = reply1Data.readInt();
      int gold = reply1Data.readInt();
      boolean practise = reply1Data.readBoolean();
      String body = "";
      if (practise) {
         body += name + "(" + level + "级)邀请你的国家进行国战练习。" + "\n";
         body += "国战练习仅为国家演练使用，不会损耗任何国家资源和建筑。";
      } else {
         body += name + "(" + level + "级)对你宣战：" + "\n";
         body += "国战资金：" + ColorText.colorize(Constants.firstLabel + food, 0) + "  " + ColorText.colorize(Constants.thirdLabel + gold, 0) + "\n";
         body += "你可以选择支付与敌国相同的国战资金，国战胜利方将可以赢取所有国战资金。" + "\n"
             + "如果你拒绝支付，在国战胜利后仍可赢取对方的国战资金，战争资金由国库扣除。" + "\n"
             + "但如果国战失败，你的国家将受到以下惩罚：" + "\n"
             + "1. 任意建筑被降低一个等级" + "\n"
             + "2. 受到对手警告，持续48小时" + "\n"
             + "3. 现有军力值减少50%，繁荣度下降当前等级上限的30%" + "\n"
             + "4. 失去国库15%的资金和材料";
      }
      // Option ids 30100 to 30102 mean view, agree and refuse, and -1 means back. Pager.mode keeps
      // the question id for the handler that answers.
      Vector options = new Vector();
      Vector optList = new Vector();
      Utils.addOption(options, "返回", optList, -1);
      Utils.addOption(options, "查看", optList, 30100);
      Utils.addOption(options, practise ? "同意邀请" : "同意支付资金", optList, 30101);
      Utils.addOption(options, practise ? "拒绝邀请" : "拒绝支付资金", optList, 30102);
      UiScreen dialog = UiScreen.createListDialog(body,
         Utils.toStringArray(options), optList, Action.getListener(),
            (byte) 20, null);
      Pager ps = Pager.create(dialog);
      ps.mode = question_id;
   }

   /**
    * 1 agrees and 2 refuses, the same codes getPaymentStatus reads. Any other value is still sent,
    * but no reminder is shown.
    */
   public static void reportWarFundChoice(int choice) {
      DataBuffer reply = Network.requestWarFundChoice(choice);
      if (!Network.isSuccess(reply)) {
         return;
      }
      if (choice == 1) {
         UiScreen.showReminder("成功同意支付国战资金");
      } else if (choice == 2) {
         UiScreen.showReminder("成功拒绝支付国战资金");
      }

   }

   /**
    * States 2 and 3 show both sides, with attacker first, and the time. Wager lines and the
    * defender's answer appear only for state 2. State 4 marks applicant entries built by
    * loadAlliance.
    */
   public String getWarStatusText() {
      String text = "";
      switch (this.warState) {
      case 0:
         text = "并无参与任何国战";
         break;
      case 1:
         text = "在国家战争中被击败，处于系统保护状态中，暂时不会受到攻击。";
         break;
      case 2:
      case 3:
         if (this.warState == 2) {
            text += "国战模式：正式" + "\n";
         } else if (this.warState == 3) {
            text += "国战模式：演习" + "\n";
         }
         if (this.isAttacker) {
            text += this.countryName + "(攻)" + "\n" + "vs" + "\n" + this.enemyName + "(守)" + "\n";
         } else {
            text += this.enemyName + "(攻)" + "\n" + "vs" + "\n" + this.countryName + "(守)" + "\n";
         }
         text += "时间：" + this.warTime + "\n";
         if (this.warState == 2) {
            text += "对赌金：" + ColorText.colorize(Constants.firstLabel + this.wagerFood, 0) + "  " + ColorText.colorize(Constants.thirdLabel + this.wagerGold, 0) + "\n";
            text += "防守方应答：" + getPaymentStatus(this.defenseResponse);
         }
         break;
      case 4:
         text = "该国家处于申请中状态";
         break;
      }
      return text;
   }

   // 国战简要信息
   public String getWarSummary() {
      String text = "";
      if (warState == 2) {
         text += "国战模式：正式" + "\n";
      } else if (warState == 3) {
         text += "国战模式：演习" + "\n";
      }
      text += (this.isAttacker ? this.countryName : this.enemyName) + "(攻)" + "\n" + "vs" + "\n" + (this.isAttacker ? this.enemyName : this.countryName) + "(守)" + "\n";
      text += "时间：" + this.warTime + "\n";
      if (warState == 2) {
         text += "国战资金：" + ColorText.colorize(Constants.firstLabel + this.wagerFood, 0) + "  " + ColorText.colorize(Constants.thirdLabel + this.wagerGold, 0) + "\n";
         text += "防守方应答：" + getPaymentStatus(this.defenseResponse);
      }
      return text;
   }

   // 国库相关：
   public String getFoodText() {
      return Utils.formatDecimal(this.food, 1);
   }

   public String getSilverText() {
      return Utils.formatDecimal(this.silver, 1);
   }

   public String getGoldText() {
      return Utils.formatDecimal(this.gold2, 1);
   }

   public String getWoodText() {
      return Utils.formatDecimal(this.wood, 1);
   }

   public String getStoneText() {
      return Utils.formatDecimal(this.stone, 1);
   }

   public String getIronText() {
      return Utils.formatDecimal(this.iron, 1);
   }

   // 对赌金
   public String getWagerFoodText() {
      return Utils.formatDecimal(this.wagerFood, 1);
   }

   public String getWagerGoldText() {
      return Utils.formatDecimal(this.wagerGold, 1);
   }

   /**
    * level is stored zero-based, so this is the one-based value shown to players.
    */
   public int getLevel() {
      return this.level + 1;
   }

   /**
    * A negative value marks something that is not a country. A type-0 readCountryInfo overwrites
    * this with the id from the reply.
    */
   public int countryId;
   public String countryName = null;
   public String title = null;
   public short cityCount = 0;
   public String ruler = "";
   /**
    * 0:正常 1:保护 2:国战 3:演习 4:申请中
    */
   private byte warState = 2;
   /**
    * Zero-based country level. loadAlliance also writes its status byte here, where -1 means an
    * error.
    */
   public byte level = 0;
   public int gold = 0;
   public int prosperity = 0;
   public int reserve = 0;
   public int capacity = 500;
   int populationLimit = 0;
   public int army = 0;
   public int rank = 1;
   public int applicantCount = 0;
   public int morale = 0;
   int housingLevel;
   public short commandBooks = 0;
   public boolean visible;
   public byte office;
   public int food;
   public int silver;
   public int gold2;
   public int wood;
   public int stone;
   public int iron;
   public int taxRate;
   public int entryCostFood;
   public int entryCostGold;
   public String announcement;
   /**
    * Bits in use: 32 records loadSlots' queryNext, 4096 means the name tables are built, 1048576
    * means regions are loaded, 4194304 marks an applying alliance entry and 8388608 marks the
    * alliance leader.
    */
   private int flags;
   public byte parentId;
   /**
    * A value of 3 makes getMemberList load the applicant list instead of members.
    */
   public byte queryType;
   public byte queryFilter;
   /**
    * Null until a type-2 readCountryInfo. After that it is one row per command book, holding
    * {Boolean, Integer}, and useCommandBook lowers the Integer by one on each use.
    */
   public Object[][] commandUsage;
   public Vector members;
   public Vector relatedCountries;
   public long allianceId;
   public String allianceName;
   public int allianceRank;
   private byte subLevel;
   /**
    * -1 allows every slot. Otherwise this is the number of slots, set by loadSlots.
    */
   private int slotCount;
   private Vector slots;
   private Vector nameTables;
   private Vector intTables;
   private Vector labelTables;
   private Vector valueTables;

   public short cityTotal;
   public byte nationType;
   public int ranking;
   public int score;
   public int stat1;
   public int stat2;
   public int stat3;
   public int stat4;
   public int enemyId;
   public String enemyName;
   /**
    * 国战结束时间。
    */
   private long warEndTime;

   private boolean isAttacker;
   private int wagerFood;
   private int wagerGold;
   /**
    * 0:未决定 1:同意 2:拒绝
    */
   private byte defenseResponse;
   private BuildingInfo[] regions;
   public byte applyLevel;
   public byte permission;
   /**
    * Alliance members followed by pending applicants, rebuilt by loadAlliance. Entries are removed
    * by identity when a member is kicked or a request is refused.
    */
   public Vector allianceMembers;
   public String warTime;
}
