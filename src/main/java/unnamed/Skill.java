/*
 * Holds one skill's data read from a server DataBuffer. It turns that data into display text and
 * runs the learn, abandon, toggle, slot and target-selection requests for a skill. readSimple
 * reads the base record, and readFull also reads the learning costs; both swallow exceptions, so a
 * short buffer yields a partly filled Skill. describeDetail writes header lines straight into the
 * text, then collects body rows as [text, colour-or-null] pairs for Formatter.format, and puts the
 * free-text description last. handleAction dispatches on action codes; learning (25051) goes to
 * learnSkill or learnMartialSkill, which update the unit and swap the upgraded skill into
 * GameController.skillList, then re-enters handleAction with 25054 to refresh the dialog.
 */
package unnamed;

import java.util.Vector;

/**
 * Skill or martial arts data
 */
public final class Skill {

  /** 放弃武功时的需求 [货币类型, 数量] */
  public static int[] requirement = { 9, 0 };

  /**
   * Read as an unsigned 16-bit value (0..65535); matched against skillList entries and the ids
   * returned in server replies.
   */
  public int     skillId;

  /**
   * Compared in handleAction with the unit's stored entry value to decide whether a learn option
   * is offered.
   */
  public byte    level;

  /** Skill name */
  public String  name;

  /** 技能类型, 1 为攻击类, 2 时不含战斗数据 */
  public byte    type;

  /** A small description of the skill */
  private String description;

  /**
   * 0 means no weapon restriction; 1..10 are matched in isValidForWeapon, and any value above 0
   * adds the weapon-limit line to the description.
   */
  private byte   weaponType;

  /** 攻击类技能的子类型 */
  private byte   subType;

  /** 发动机率 */
  private byte   triggerChance;

  /**
   * Listed in the description only when positive.
   */
  private byte   triggerInterval;

  /**
   * Passed to getSkillAiTypeName unless targetKind is 9 or 19..24.
   */
  private byte   targetScope;

  /**
   * Signed; shown with an explicit plus sign when positive, so 2 is shown as "+2" and -1 as "-1".
   */
  private int    attackCountModifier;

  /**
   * Chooses the area name; kinds 20..24 make isTargetable false, and kinds 9 and 19..24 also drop
   * the scope name from the target line.
   */
  private byte   targetKind;

  /**
   * Read as an unsigned 16-bit value; when non-zero it becomes the only part of the cost row in
   * the description.
   */
  private int    lifeCost;

  /**
   * Listed as a duration in rounds only when positive.
   */
  private int    continuousRounds;

  /**
   * First of three attribute slots, each a type, a signed value and an extra; a slot with type 0
   * adds no row to the description.
   */
  private short  attr1Type;

  private short  attr1Value;

  /**
   * When non-zero, a buffer name is appended to this slot's row, or shown alone if the slot value
   * is 0.
   */
  private byte   attr1Extra;

  private short  attr2Type;

  private short  attr2Value;

  private byte   attr2Extra;

  private short  attr3Type;

  private short  attr3Value;

  private byte   attr3Extra;

  /**
   * Read only for records whose type is not 2; flipped locally after a successful toggle request
   * (action 25057).
   */
  public boolean enabled;

  /**
   * Read from the record, and overwritten by isSkillUsable once the server answers a slot request.
   */
  public byte    slot;

  // Necessary to learn the martial arts
  public int     energyCost;

  /**
   * Gold, coin and point costs are checked in that order by getCostValue and getCostType, so when
   * several are positive the first one wins.
   */
  public int     goldCost;

  public int     coinCost;

  public int     pointCost;

  /**
   * 0 means no job requirement; otherwise getDisplayName compares it with the actor's grade to
   * mark a cross-job skill.
   */
  public int     jobRequirement;

  /**
   * Read from a signed byte, so its range is -128..127; the requirement line appears only for
   * values above 1.
   */
  public short   levelRequirement;

  /**
   * Never read from the buffer; learnSkill and learnMartialSkill copy it from the requested skill
   * onto the upgraded replacement.
   */
  public byte    variant;

  /**
   * 从数据中读取武功信息，只含有简单信息
   * 
   * @see Skill#readStats
   */
  public static Skill readSimple(DataBuffer buffer) {
    // A new Skill starts with all fields at defaults, so any field that readFields cannot reach
    // stays 0, null or false.
    Skill skill = new Skill();
    readFields(buffer, skill);
    return skill;
  }

  /**
   * 从数据中读取武功信息，含有所有信息
   * 
   * @see Skill#readSimple
   */
  public static Skill readFull(DataBuffer buffer) {
    // The order matters: in the full form of the stream the cost block follows the base fields.
    Skill skill = new Skill();
    readFields(buffer, skill);
    readStats(buffer, skill);
    return skill;
  }

  /** @see Skill#readSimple */
  private static Skill readStats(DataBuffer buffer, Skill skill) {
    // Any read failure stops here and leaves the rest of the cost fields at their defaults.
    try {
      // 学习武功需求
      skill.energyCost = buffer.readShort() & 0xFFFF;
      skill.goldCost = buffer.readShort() & 0xFFFF;
      skill.coinCost = buffer.readShort() & 0xFFFF;
      // The point cost is a full signed int and is not masked.
      skill.pointCost = buffer.readInt();
      skill.jobRequirement = buffer.readByte();
      skill.levelRequirement = (short) buffer.readByte();
    } catch (Exception e) {
      // incomplete data is ignored
    }

    return skill;
  }

  /** @see Skill#readSimple */
  private static Skill readFields(DataBuffer buffer, Skill skill) {
    // A failed read ends parsing at that field; the fields read before it are kept and the caller
    // still gets the object.
    try {
      skill.skillId = buffer.readShort() & 0xFFFF;
      skill.level = buffer.readByte();
      skill.name = buffer.readString();
      skill.type = buffer.readByte();
      skill.description = buffer.readString();
      skill.weaponType = buffer.readByte();

      // The three type/value pairs come in slot order, each as one byte followed by one short.
      skill.attr1Type = Utils.toUnsigned(buffer.readByte());
      skill.attr1Value = buffer.readShort();

      skill.attr2Type = Utils.toUnsigned(buffer.readByte());
      skill.attr2Value = buffer.readShort();

      skill.attr3Type = Utils.toUnsigned(buffer.readByte());
      skill.attr3Value = buffer.readShort();

      // Records of type 2 end after the third attribute pair, so every combat field below keeps
      // its default for them.
      if (skill.type != 2) {
        skill.subType = buffer.readByte();

        skill.triggerChance = buffer.readByte();
        skill.triggerInterval = buffer.readByte();
        skill.targetScope = buffer.readByte();

        skill.targetKind = buffer.readByte();

        skill.continuousRounds = buffer.readByte();
        skill.attackCountModifier = buffer.readByte();
        skill.lifeCost = buffer.readShort() & 0xFFFF;

        // Read and discarded so that the following fields line up with the stream.
        buffer.readByte();

        // Skipped values
        buffer.readShort();
        buffer.readShort();

        // The three extras follow in slot order, so each one pairs with the attribute type read at
        // the same position.
        skill.attr1Extra = buffer.readByte();
        skill.attr2Extra = buffer.readByte();
        skill.attr3Extra = buffer.readByte();

        // The enabled flag and the slot number are the last two fields of a combat record.
        skill.enabled = buffer.readBoolean();
        skill.slot = buffer.readByte();
      }
    } catch (Exception e) {
      // incomplete data is ignored
    }

    return skill;
  }

  // Helper methods of cost type and amount
  /** Return the amount of the active skill requirement (money, coin, then point). */
  public final int getCostValue() {
    // Returns the first positive cost, checked as gold, then coin, then point; gold 0, coin 30 and
    // point 5 give 30.
    if (goldCost > 0) {
      return goldCost;
    }

    if (coinCost > 0) {
      return coinCost;
    }

    if (pointCost > 0) {
      return pointCost;
    }

    return 0;
  } 

  /** Return the active skill requirement, 0 = money, 1 = coin, 2 = point. */
  public final int getCostType() {
    // Uses the same order as getCostValue, so both refer to the same currency; when no cost is
    // positive it still returns 2 while getCostValue returns 0.
    if (goldCost > 0) {
      return 0;
    }

    if (coinCost > 0) {
      return 1;
    }

    if (pointCost > 0) {
      return 2;
    }

    return 2;
  } 

  /**
   * Get an specified attribute modifier by this skill
   * @return 0 for not contained
   */
  public final int getAttrValue(int attr) {
    // Every slot whose type matches adds its value, so slots (5, 10) and (5, -3) give 7 for
    // attribute 5.
    int value = 0;

    if (attr1Type == attr) {
      value += attr1Value;
    }

    if (attr2Type == attr) {
      value += attr2Value;
    }

    if (attr3Type == attr) {
      value += attr3Value;
    }

    return value;
  }

  public final String describe(Unit actor, boolean showFees) {
    // A width of -1 is passed here; describeFor instead derives a width from the screen.
    return describeDetail(actor, showFees, -1);
  }

  /**
   * 返回技能详细描述
   * 
   * @param showFees 是否显示价格
   * @return 技能详细描述
   */
  private String describeDetail(Unit actor, boolean showFees, int width) {
    // Fee, title and weapon lines go straight into the builder; the other lines are gathered as
    // Object[]{text, colour} rows, with null meaning no colour, and are formatted together to the
    // given width.
    StringBuffer builder = new StringBuffer();
    Vector content = new Vector();// Object[]
    Object preTab = null;

    if (showFees) {
      String feeDesc = "";

      // Each positive cost appends a space, its label and its amount; when all three are zero,
      // feeDesc stays empty and the cost line is skipped.
      if (goldCost > 0) {
        feeDesc += " " + Constants.firstLabel + goldCost;
      }
      if (coinCost > 0) {
        feeDesc += " " + Constants.secondLabel + coinCost;
      }
      if (pointCost > 0) {
        feeDesc += " " + Constants.thirdLabel + pointCost;
      }

      if (!Utils.isBlank(feeDesc)) {
        builder.append("花费:" + feeDesc + "\n");
      }

      if (energyCost > 0) {
        builder.append("消耗潜能:" + energyCost + "\n");
      }

      // A blank line follows the requirement line only when a job line or a level line was
      // actually written.
      boolean lineBreak = false;
      if (jobRequirement != 0) {
        builder.append("需求职业:" + GameDescriptions.getJobName((byte) jobRequirement) + "  ");
        lineBreak = true;
      }
      if (levelRequirement > 1) {
        builder.append("需求等级:" + levelRequirement);
        lineBreak = true;
      }
      if (lineBreak) {
        builder.append("\n\n");
      }
    }

    // A null name drops the whole title line, including the type name.
    if (name != null) {
      builder.append(ColorText.colorize(name, 14680275)
          + " (" + level + "级)");
      builder.append("    " + GameDescriptions.getSkillTypeName(type));
      // The attack sub-type name is added only for type 1.
      if (type == 1) {
        builder.append("-" + GameDescriptions.getAttackTypeName(subType));
      }
      builder.append("\n");
    }

    if (weaponType > 0) {
      String desc = "武器限制:" + GameDescriptions.getWeaponTypeName(weaponType);

      // The weapon line is coloured only when an actor is given and fails the weapon check; with a
      // null actor it is shown plain.
      if (actor != null && !isWeaponAllowed(actor, this)) {
        desc = ColorText.colorize(desc, 16711680);
      }

      builder.append(desc + "\n");
    }

    // Target, trigger and interval lines exist only for types other than 2, which matches the
    // fields that readFields reads.
    if (type != 2) {
      builder.append("目标:");
      // For kinds 9 and 19..24 only the area name is written; for other kinds the scope name comes
      // before it.
      if (targetKind != 9 && targetKind != 19 && targetKind != 20
          && targetKind != 21 && targetKind != 22
          && targetKind != 23 && targetKind != 24) {
        builder.append(GameDescriptions.getSkillAiTypeName(targetScope));
      }

      builder.append(GameDescriptions.getSkillAreaName((int) targetKind));
      builder.append("\n");

      // The trigger chance is always listed for these types, as a percentage.
      content.addElement(new Object[]{ "发动机率:" + triggerChance + "%", null });

      if (triggerInterval > 0) {
        content.addElement(new Object[]{ "发动间隔:" + triggerInterval, null });
      }
    }

    // A slot with a value shows its power text plus an optional buffer name; a slot with value 0
    // but an extra shows only the buffer name; value 0 with extra 0 adds no row.
    if (attr1Type != 0) {
      if (attr1Value != 0) {
        String desc = GameDescriptions.buildPowerDescription(attr1Type,
            attr1Value);
        if (attr1Extra != 0) {
          desc += "," + GameDescriptions.getBufferName((int) attr1Extra);
        }
        content.addElement(new Object[]{ desc,
            new Integer(427264) });
      } else if (attr1Extra != 0) {
        content.addElement(new Object[]{ 
            GameDescriptions.getBufferName((int) attr1Extra),
            new Integer(427264) });
      }
    }

    if (attr2Type != 0) {
      if (attr2Value != 0) {
        String desc = GameDescriptions.buildPowerDescription(attr2Type,
            attr2Value);
        if (attr2Extra != 0) {
          desc += "," + GameDescriptions.getBufferName((int) attr2Extra);
        }
        content.addElement(new Object[]{ desc,
            new Integer(427264) });
      } else if (attr2Extra != 0) {
        content.addElement(new Object[]{ 
            GameDescriptions.getBufferName((int) attr2Extra),
            new Integer(427264) });
      }
    }

    if (attr3Type != 0) {
      if (attr3Value != 0) {
        String desc = GameDescriptions.buildPowerDescription(attr3Type,
            attr3Value);
        if (attr3Extra != 0) {
          desc += "," + GameDescriptions.getBufferName((int) attr3Extra);
        }
        content.addElement(new Object[]{ desc,
            new Integer(427264) });
      } else if (attr3Extra != 0) {
        content.addElement(new Object[]{ 
            GameDescriptions.getBufferName((int) attr3Extra),
            new Integer(427264) });
      }
    }

    // Rows are added in a fixed order, so the formatted body always lists trigger data, then
    // attribute slots, then duration, attack count and cost.
    if (continuousRounds > 0) {
      content.addElement(new Object[]{ "持续" + continuousRounds + "回合", null });
    }

    if (attackCountModifier != 0) {
      String plus = (attackCountModifier > 0) ? "+" : "";
      content.addElement(new Object[]{ "攻击次数:"
          + plus + attackCountModifier, null });
    }

    String costDesc = "";
    // Only the life cost feeds this cost row; when it is 0 the string stays empty and the row is
    // skipped.
    if (lifeCost != 0) {
      costDesc += " " + lifeCost + "生命";
    }

    if (!Utils.isBlank(costDesc)) {
      content.addElement(new Object[]{ "武功消耗:" + costDesc, null });
    }

    // Format and append the content to source
    builder.append(Formatter.format(content, width));
    content = new Vector();

    // Append the description last!
    if (description != null) {
      // The free-text description is appended after the formatted rows, without width handling.
      builder.append(description + "\n");
    }

    return builder.toString();
  }

  /**
   * Checks whether the skill can be used based on the equipment
   * 
   * @param unit
   * @param skill
   * @return
   */
  public static boolean isWeaponAllowed(Unit unit, Skill skill) {
    // Either argument being null counts as not allowed.
    if (unit == null || skill == null) {
      return false;
    }

    // Pets check against their own equipment
    if (unit instanceof Pet) {
      // Pets are checked against their own equipment instead of a weapon code.
      Pet follower = (Pet) unit;
      return follower.matchesEquipment(skill);
    }

    // Attribute 71 of the unit is used as the weapon code passed to isValidForWeapon.
    int type = unit.getAttribute(71);

    return isValidForWeapon(type, skill);
  }

  /**
   * Checks whether the skill is valid for a specific weapon.
   * 
   * @param weaponType
   *            The weapon type
   * @param skill
   *            The skill to check
   * @return Whether the skill can be used
   */
  public static boolean isValidForWeapon(int weaponType, Skill skill) {
    boolean isValid = false;

    // Code 0 accepts any weapon; codes 1..4 need the same number; 5 needs 6 and 6 needs 5; 7
    // accepts 1 or 2; 8 accepts 3 or 4; 9 accepts 5 or 6; 10 accepts only -1. Any other code is
    // logged and yields false.
    switch (skill.weaponType) {
    case 0:
      isValid = true;
      break;
    case 1:
      if (weaponType == 1) {
        isValid = true;
      }
      break;
    case 2:
      if (weaponType == 2) {
        isValid = true;
      }
      break;
    case 3:
      if (weaponType == 3) {
        isValid = true;
      }
      break;
    case 4:
      if (weaponType == 4) {
        isValid = true;
      }
      break;
    case 5:
      if (weaponType == 6) {
        isValid = true;
      }
      break;
    case 6:
      if (weaponType == 5) {
        isValid = true;
      }
      break;
    case 7:
      if (weaponType == 1
          || weaponType == 2) {
        isValid = true;
      }
      break;
    case 8:
      if (weaponType == 3
          || weaponType == 4) {
        isValid = true;
      }
      break;
    case 9:
      if (weaponType == 6
          || weaponType == 5) {
        isValid = true;
      }
      break;
    case 10:
      if (weaponType == -1) {
        isValid = true;
      }
      break;
    default:
      Utils.error("Skill.isValidSkillWeapon() unknow skillweaponType:"
          + skill.weaponType);
      break;
    }

    return isValid;
  }

  /**
   * Learn the skill for the unit, then update its stats, costs and the
   * skill list.
   */
  private static Skill learnSkill(UiScreen screen, Unit unit, Skill target) {
    // Runs in this order: local affordability check, request, reply code, payload, then updates to
    // the unit, costs and the skill list; every early return gives null.
    if (screen == null) {
      return null;
    }

    if (unit == null || target == null) {
      return null;
    }

    int cost = target.goldCost;
    int coin = target.coinCost;
    int point = target.pointCost;

    // Leave if the costs can't be paid
    if (!MapNode.canAfford(cost, coin, point, false)) {
      return null;
    }

    // Send request
    DataBuffer buffer;
    if (!Network.isSuccess(buffer = Network.requestLearnSkill(
        GameController.currentAction, target))) {
      return null;
    }

    // Read result
    if ((buffer = Network.getResponse()) == null) {
      return null;
    }

    // Reply codes: a negative code is followed by a warning string; 1 triggers a reload of the
    // list and a reminder; any other non-zero code fails silently; 0 is followed by the success
    // payload.
    byte result = buffer.readByte();
    if (result < 0) {
      UiScreen.showWarning(buffer.readString());
      return null;
    } else if (result == 1) {
      // The price has changed, reload the list
      GameController.fetchWugongList(GameController.currentAction);

      UiScreen.showReminder("\u8be5\u56fd\u5bb6\u7ba1\u7406\u5458\u5df2\u7ecf\u8c03\u6574\u4e86\u7a0e\u7387\u5bfc\u81f4\u4ef7\u94b1\u6ce2\u52a8,\u8bf7\u60a8\u91cd\u65b0\u8fc7\u76ee!");

      return null;
    } else if (result != 0) {
      return null;
    }

    // The payload must be read in this order: life, power, skill id, state, three costs, then a
    // next-level byte.
    int life = buffer.readInt();
    int power = buffer.readInt();
    int skillId = buffer.readInt();
    short state = buffer.readShort();
    int goldCost = buffer.readInt();
    int coinCost = buffer.readInt();
    int pointCost = buffer.readInt();

    // Got the full skill if it can be upgraded
    Skill replacement = null;
    byte nextLevel;
    // A positive next-level byte means a full skill record follows; its variant is copied from the
    // target because the stream does not carry one.
    if ((nextLevel = buffer.readByte()) > 0) {
      replacement = Skill.readFull(buffer);
      replacement.variant = target.variant;
    }

    // Update properties
    unit.hp = life;
    unit.mp = power;
    unit.clampCapacity();
    unit.status = state;

    // The costs applied are the amounts returned by the server, not the target's own cost fields.
    MapNode.applyCost(goldCost, coinCost, pointCost, null, true, 0);

    Vector list = GameController.skillList;
    if (list == null) {
      return null;
    }

    Skill item = null;
    int pos = -1;

    // Null slots are skipped, and the first entry whose id equals the returned id is used.
    for (int i = 0; i < list.size(); i++) {
      Skill current = (Skill) list.elementAt(i);
      if (current == null) {
        continue;
      }

      // Get if the skill is id matched
      if (current.skillId == skillId) {
        pos = i;
        item = current;
        break;
      }
    }

    if (pos == -1) {
      return null;
    } else if (item == null) {
      return null;
    }

    // The matched list entry, not the replacement, is added to the unit.
    unit.addEntry(item);
    unit.clampCapacity();

    if (replacement != null) {
      // Returning here leaves the unit and costs already updated, but leaves the list unchanged
      // and skips the help screen and the player action.
      if (replacement.skillId != item.skillId) {
        return null;
      }

      // Removing and inserting at the same index keeps the upgraded skill at the old skill's place
      // in the list.
      list.removeElementAt(pos);
      list.insertElementAt(replacement, pos);
    }

    UiScreen.openHelpScreen();
    GameController.doPlayerAction(unit, (byte) 2);

    // The replacement is returned so that the caller can refresh the dialog with the next level's
    // data.
    if (replacement != null) {
      return replacement;
    }
    return item;
  }

  /** 
   * 徒弟学习武功
   * 
   * <p>
   * 学习失败时在帮助详情中显示消耗的精力
   * 
   * @return
   */
  private static Skill learnMartialSkill(UiScreen screen, Unit unit, Skill skill) {
    if (screen == null) {
      return null;
    }

    // The screen must carry Pager state data, and the unit must be a Pet; otherwise nothing is
    // sent.
    Pager pager = (Pager) screen.getStateData();
    if (pager == null) {
      return null;
    }

    if (unit == null || skill == null) {
      return null;
    }

    // 宠物学习武功
    if (!(unit instanceof Pet)) {
      return null;
    }
    Pet follower = (Pet) unit;

    // Send request
    DataBuffer buffer;
    if (!Network.isSuccess(buffer = Network.requestPetLearnSkill(follower, skill))) {
      return null;
    }

    // Read result
    if ((buffer = Network.getResponse()) == null) {
      return null;
    }

    // Here only a negative code and code 1 are handled as failures; every other code is read as
    // the success payload.
    byte result = buffer.readByte();
    if (result < 0) {
      UiScreen.showWarning(buffer.readString());
      return null;
    }

    // 失败
    else if (result == 1) {
      // 1. set properties
      follower.energy = buffer.readShort();

      // 2. show notification
      StringBuffer sb = new StringBuffer();
      // 消耗
      sb.append(Formatter.format("你的徒弟(%U)学习武功消耗/cff00d25点 /p精力。\n" + 
          "当前还有/cff00d2%U点/p精力。\n", new String[]{ follower.getName(), 
              "" + follower.energy }));
      sb.append(Formatter.format("很遗憾，你的徒弟(%U)未能学会这一式武功。\n", 
          follower.getName()));
      sb.append("/cff00d2（提高徒弟的悟性可增加学习成功率）/p");

      String texts = skill.describeFor(screen, unit, true);

      // 在HelpDetail上显示
      Button button = (Button) screen
          .getElementByKey(301);
      if (button != null) {
        button.setText(sb.toString() + "\n" + texts);
        button.setDuration(50);
      }

      return null;
    }

    // 成功 then update items
    int life = buffer.readInt();
    int power = buffer.readInt();
    int skillId = buffer.readInt();
    short state = buffer.readShort();
    short energy = buffer.readShort();

    // Get complete skill data, if it can be upgraded
    Skill replacement = null;
    byte nextLevel;
    if ((nextLevel = buffer.readByte()) > 0) {
      replacement = Skill.readFull(buffer);
      replacement.variant = skill.variant;
    }

    // Update player
    follower.hp = life;
    follower.mp = power;
    follower.clampCapacity();
    follower.status = state;
    // Unlike learnSkill, no costs are applied; the pet's energy is taken from the reply.
    follower.energy = energy;

    Vector subList = GameController.skillList;
    if (subList == null) {
      return null;
    }

    // 增加徒弟已掌握的武功
    Skill item = null;
    int pos = -1;

    for (int i = 0; i < subList.size(); i++) {
      Skill current = (Skill) subList.elementAt(i);
      if (current == null) {
        continue;
      }

      if (current.skillId == skillId) {
        pos = i;
        item = current;
        break;
      }
    }

    if (pos == -1) {
      return null;
    }

    if (item == null) {
      return null;
    }

    follower.addEntry(item);
    follower.clampCapacity();

    // 提示用户
    UiScreen parent = screen.getParent();
    if (parent == null) {
      return null;
    }

    Pager parentMemory = (Pager) parent.getStateData();
    if (parentMemory == null) {
      return null;
    }

    if (parentMemory.results == null) {
      return null;
    }

    GameController.sendFollowerCommand(follower, 4,
        parentMemory.results, null);

    if (replacement != null) {
      if (replacement.skillId != item.skillId) {
        return null;
      }

      // The upgraded record takes the old entry's index, as in learnSkill.
      subList.removeElementAt(pos);
      subList.insertElementAt(replacement, pos);
    }

    if (replacement != null) {
      return replacement;
    }

    return item;
  }

  /**
   * Only units of kind 3 or 4 may book a slot; the slot is stored locally once any response
   * arrives, and its content is not read.
   */
  public static boolean isSkillUsable(Unit unit, Skill target, int slot) {
    if (unit == null || target == null) {
      return false;
    }

    if ((unit.getKind() != 3) && (unit.getKind() != 4)) {
      return false;
    }

    // Send request
    DataBuffer buffer;
    if (!Network
        .isSuccess(buffer = Network.requestSkillLevel(target.skillId, slot,
            unit.getKind()))) {
      return false;
    }

    // Read result
    if ((buffer = Network.getResponse()) == null) {
      return false;
    }

    // The skill is booked to slot with successful.
    target.slot = (byte) slot;
    return true;
  }

  /**
   * Perform some selected operations on the skill.
   */
  public static boolean handleAction(UiScreen screen, Unit unit, Skill target,
      int action) {
    // Returns true only for actions that complete a request; 25050, 25054, 25052 and 25058 always
    // return false.
    if (unit == null || target == null) {
      return false;
    }

    boolean success = false;

    switch (action) {
    case 25050:
    case 25054: {
      // 25050 opens a new list dialog; 25054 refreshes the existing screen in place and writes the
      // learning message into element 301.
      boolean verbose = (action == 25050);

      Skill action_target = target;
      Unit action_actor = unit;
      UiScreen action_screen = screen;

      // Validity checks
      if (screen == null) {
        break;
      }

      if (action_actor == null) {
        break;
      }

      if (action_target == null) {
        break;
      }

      // Counts as known when the unit's stored value for this id is at least the skill level; a
      // stored value of 2 against level 3 offers "学习3级".
      boolean known = action_actor.getEntryValue(action_target.skillId) >= action_target.level;

      // Title
      Vector options = new Vector();
      Vector codes = new Vector();

      if (!known) {
        String click_text = "开始学习";
        byte level_required = action_target.level;
        if (level_required > 1) {
          click_text = "学习" + level_required + "级";
        }
        options.addElement(click_text);
        codes.addElement(new Integer(25051));
      }

      // A closing option with code -1 is always added last.
      options.addElement(Constants.getText(4));
      codes.addElement(new Integer(-1));

      UiScreen screen2 = null;
      if (verbose) {
        screen2 = UiScreen.createListDialog("", Utils.toStringArray(options),
            codes, Action.getDefault(), (byte) 50,
            screen);

        String desc = action_target.describeFor(screen2, action_actor, true);
        UiScreen.setDialogText(screen2, desc);

        // The new dialog's Pager keeps the level in mode and the actor and skill, for later
        // actions on that dialog.
        Pager parentMemory = new Pager(screen2);
        parentMemory.mode = action_target.level; // 修改后的等级
        parentMemory.setResources(action_actor);
        parentMemory.setHistory(action_target);
      } else {
        // 滚动窗口
        String desc = action_target.describeFor(screen, action_actor, true);
        UiScreen.refreshListDialog(screen, desc, Utils
            .toStringArray(options), codes, false);

        // The refresh path relies on the screen already carrying Pager state data.
        Pager parentMemory = (Pager) screen.getStateData();
        parentMemory.setResources(action_actor);
        parentMemory.setHistory(action_target);

        // Show message
        Button helpDetail = (Button) screen
            .getElementByKey(301);
        if (helpDetail != null) {
          StringBuffer sb = new StringBuffer();
          // A unit that is not the main unit is treated as a Pet here.
          if (!action_actor.isMainUnit()) {
            Pet follower = (Pet) action_actor;
            // 消耗
            sb.append(Formatter.format(
                "你的徒弟(%U)学习武功消耗/cff00d25点 /p精力。\n" + 
                    "当前还有/cff00d2%U点/p精力。\n", new String[]{ 
                        follower.getName(), 
                        "" + follower.energy }));
          }

          // 学会
          sb.append("恭喜，你"
              + (action_actor.isMainUnit() ? "" : ("的徒弟(" + action_actor
                  .getName() + ")"))
                  + "成功学习/cff00d2"
                  + action_target.name
                  + "(" + parentMemory.mode + "级)/p。\n");

          // The message above used the old mode value, so it names the level stored before this
          // refresh; mode takes the new level only afterwards.
          parentMemory.mode = action_target.level;

          // 徒弟
          if (!action_actor.isMainUnit()) {
            sb.append("/cff00d2（提高徒弟的悟性可增加学习成功率）/p");
          }
          sb.append("\n");

          // The message goes before the skill description
          String texts = sb.toString() + "\n" + desc;

          helpDetail.setText(texts);
          helpDetail.setDuration(50);
        }
      }
      break;
    }
    case 25051: {
      // Learn martial arts
      Skill result = null;
      // A pet learns when the learn panel is open
      boolean isPetMartial = (UiScreen.findPanel(63) != null && unit instanceof Pet);

      if (!isPetMartial) {
        // Studying their own martial arts
        result = learnSkill(screen, unit, target);
      } else {
        // 徒弟学习武功
        result = learnMartialSkill(screen, unit, target);

        UiScreen parent = screen.getParent();

        if (parent != null) {
          StatPanel.refreshStats(parent, true);
        }
      }

      // On success the result becomes the Pager's history, and the nested 25054 call shows what
      // was learned together with the next level's data.
      success = (result != null);
      if (success && screen != null && screen.getStateData() != null) {
        screen.getStateData().setHistory(result);
        // The window shows what was learned and the next level's price.
        handleAction(screen, unit, result, 25054);

        UiScreen parent = screen.getParent();
        if (parent != null) {
          parent.fireHandler(61);
        }

        UiScreen.openHelpScreen();
      }
      break;
    }
    case 25052: {
      // Writes the description without fees into slot 2301, using GameLimits.maxItems as the
      // width.
      UiRefresher.setSlotText(screen, 2301, target
          .describeDetail(unit, false, GameLimits.maxItems));
      break;
    }
    case 25053: {
      Skill action_target = target;
      Unit action_actor = unit;
      String description = null;

      // Validity checks
      success = false;
      if (unit == null || action_target == null) {
        break;
      }

      // Set up the confirmation description
      if (requirement[1] > 0) {
        description = "需求" + MapNode.currencyName(requirement[0])
            + requirement[1];

        description = ColorText.colorize(description, 16711680);
      } else {
        // Without any requirement
        description = "";
      }

      // The dialog times out after 6; only a return value of 1 goes on to abandon the skill.
      byte confirmed = UiScreen.showConfirmWithTimeout("放弃武功",
          "您确定要放弃武功"
              + action_target.name
              + "吗"
              + "?"
              + "\n"
              + description
              + "\n"
              + action_target.describeDetail(action_actor, false,
                  Tooltip.MARGIN), 6);

      // Perform the cancellation operation
			if (confirmed == 1) {
				// Pay for their own
				int[] amount = GameController.calcBonus(requirement);
				// calcBonus returns three amounts used for the affordability check, indexed as
				// money, coin and point.
				int money = amount[0]; 								// Money
				int coin = amount[1]; 								// Coin
				int point = amount[2]; 								// Point

				if (!MapNode.canAfford(money, coin, point, false)) {
					break;
				}

				// Send operation to the server
				int type = 0;
				// Units of kind 4 send transfer type 1; every other kind sends 0.
				if (action_actor.getKind() == 4) {
					type = 1;
				}

				DataBuffer buffer;
				if (!Network.isSuccess(
						buffer = Network.requestSkillTransfer(action_target.skillId, (byte) type))) {
					break;
				}

				// Read result
				if ((buffer = Network.getResponse()) == null) {
					break;
				}

				// The reply has the same shape as the learn reply, but without the next-level
				// byte.
				int newLife = buffer.readInt();
				int newPower = buffer.readInt();
				int skillId = buffer.readInt();
				short state = buffer.readShort();
				int goldCost = buffer.readInt();
				int coinCost = buffer.readInt();
				int pointCost = buffer.readInt();

				// The entry is found by the id the server returned; if the unit has no such entry,
				// success stays false even though the server accepted the request.
				Skill skill2 = action_actor.findEntry(skillId);

				if (skill2 == null) {
					break;
				}

				action_actor.removeEntry(skill2);

				action_actor.hp = newLife;
				action_actor.mp = newPower;
				action_actor.clampCapacity();

				action_actor.status = state;

				MapNode.applyCost(goldCost, coinCost, pointCost, null, true, 0);

				UiScreen.openHelpScreen();
				success = true;
			}
      
      if (success && screen != null) {
        // Kind 3 runs player action 2; kind 4 sends follower command 4 and returns false if the
        // screen's Pager or its results are missing.
        if (unit.getKind() == 3) {
          GameController.doPlayerAction(unit, (byte) 2);
        } else if (unit.getKind() == 4) {
          if (screen.getStateData() == null) {
            return false;
          }

          if (screen.getStateData().results == null) {
            return false;
          }

          GameController.sendFollowerCommand((Pet) unit,
              4, screen.getStateData().results, null);
        }

        // Tooltips are reset and handler 61 fires so that the screen redraws without the abandoned
        // skill.
        Tooltip.resetAll(screen);
        screen.getStateData().setFlag2(false, 1);
        screen.fireHandler(61);
      }
      break;
    }
    case 25057: {
      // 开启/关闭技能
      boolean toggled;

      if (unit.getKind() != 3 && unit.getKind() != 4) {
        toggled = false;
      } else {
        DataBuffer buffer;
        // The request sends the wanted state, 1 to enable when the skill is currently disabled and
        // 0 to disable.
        if (!Network.isSuccess(buffer = Network.requestSkillToggle(
            target.skillId, target.enabled ? 0 : 1, unit.getKind()))) {
          toggled = false;
        } else if ((buffer = Network.getResponse()) == null) {
          toggled = false;
        } else {
          // Keep the passive skill status in memory for display
          target.enabled = !target.enabled;
          toggled = true;
        }
      }

      success = toggled;

      if (success && screen != null) {
        screen.fireHandler(61);
      }
      break;
    }
    case 25058: {
      // 设置攻击目标
      int size = GameDescriptions.skillTargetNames.length;
      Vector options = new Vector();// String
      Vector codes = new Vector();// Integer

      // A header with code -1 comes first, followed by target 0.
      Utils.addOption(options, "请选择首要攻击目标", codes, -1);

      options.addElement(GameDescriptions.skillTargetNames[0] + "目标");
      codes.addElement(new Integer(0));

      int offset = 1;
      // Skills whose target kind has category 1 skip target indices 1 and 2, so the list goes 0,
      // 3, 4 and so on.
      boolean isTeamSkill = (GameDescriptions.getItemCategory(target.targetKind) == 1);

      if (isTeamSkill) {
        offset = 3;
      }

      // Dialog card button
      for (int i = offset; i < size; i++) {
        Utils.addOption(options, GameDescriptions.skillTargetNames[i]
            + "目标", codes, i);
      }

      UiScreen newScreen = UiScreen.createSelectDialog(Utils
          .toStringArray(options), codes, -1, Action
          .getDefault(), (byte) 77,
          screen);

      // The dialog keeps the skill it refers to
      Pager parentMemory = Pager.create(newScreen);
      parentMemory.setHistory(target);

      // The unit whose skill target is shown
      parentMemory.setResources(unit);
      break;
    }
    default:
      break;
    }

    return success;
  }

  /** Returns false for target kinds 20 to 24. */
  public final boolean isTargetable() {
    // Kinds 20..24 are not targetable; every other kind is.
    if (targetKind == 20 || targetKind == 21 || targetKind == 22
        || targetKind == 23 || targetKind == 24) {
      return false;
    }

    return true;
  }

  /** Describes the skill with the fees, fitted to the help detail width of the screen. */
  private String describeFor(UiScreen screen, Unit unit, boolean showInfo) {
    // The width is -1 unless the screen is at level 3 and has element 301, in which case it is
    // that element's x position minus 14; x 200 gives 186.
    String price = "";
    int lineWidth = -1;

    if (screen != null) {
      LayoutNode container = null;

      // Test screen level
      switch (screen.getLevel()) {
      case 3:
        container = screen
            .getElementByKey(301);
        break;
      default:
        break;
      }

      // Line width constraints to the limited component
      if (container != null) {
        lineWidth = container.getPosX() - 14;
      }
    }

    StringBuffer sb = new StringBuffer();

    sb.append(price + describeDetail(unit, true, lineWidth));

    return sb.toString();
  }

  /** 技能名称(*级) */
  public final String getDisplayName(Unit actor, byte type) {
    // A null actor falls back to the player; if both are null the name is empty.
    if (actor == null) {
      actor = GameController.player;
    }

    if (actor == null) {
      return "";
    }

    StringBuffer sb = new StringBuffer();

    String skillName = "";

    // Type 1 skills get a prefix chosen by sub-type 0, 1 or 2, and other sub-types get none;
    // non-attack skills get a single space.
    if (this.type == 1) {
      switch (subType) {
      case 0:
        skillName = "<攻>";
        break;
      case 1:
        skillName = "<障>";
        break;
      case 2:
        skillName = "<祝>";
        break;
      default:
      }
    } else {
      skillName = " ";
    }

    sb.append(skillName + name);

    // This tests the type parameter, not the field: 1 adds the level, 2 adds a cross-job tag when
    // the actor's grade differs from jobRequirement, and other values add nothing.
    if (type == 1) { // With the level
      sb.append("(" + level + "级)");
    } else if (type == 2) {
      sb.append((actor.getGrade() != jobRequirement) ? "(跨职)" : "");
    }

    return sb.toString();
  }

  public final String getShortName(byte type) {
    // Always uses display type 1 and the player as the actor.
    return getDisplayName(null, (byte) 1);
  }

  /**
   * 技能类型分类，攻击类技能在前
   * 
   * @param skillList
   *            技能List
   * @return 排序后的List
   */
  public static Vector sortByType(Vector skillList) {
    // A null or empty list returns null rather than an empty Vector.
    if (skillList == null || skillList.size() <= 0) {
      return null;
    }

    Vector lhsSkills = new Vector();
    Vector rhsSkills = new Vector();

    // Traverse skillList, from skillList out sorted
    for (int i = 0; i < skillList.size(); i++) {
      Skill skill = (Skill) skillList.elementAt(i);

      if (skill != null) {
        if (skill.type != 1) {
          rhsSkills.addElement(skill);
        } else {
          lhsSkills.addElement(skill);
        }
      }
    }

    for (int i = 0; i < rhsSkills.size(); i++) {
      lhsSkills.addElement(rhsSkills.elementAt(i));
    }

    return lhsSkills;
  }
}
