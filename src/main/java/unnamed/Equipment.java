/*
 * Holds one game item decoded from network buffers and turns it into display text. The static
 * decoders fill a new or given instance: decodeHeader reads grade, gem, bind and flag fields plus
 * an expiry for timed items, then decodeDetail reads the item type and a field layout chosen by
 * getCategory. The flags short is the shared state most methods test: bit 1 marks timed items, 2
 * bound, 4 locked, and 1024 records that details were decoded, so refresh and applyItem request
 * data only until a decode succeeds. getInfoFull, compareText, gemText and suitText build
 * multi-line strings from these fields through GameDescriptions, ColorText and Formatter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Equipment {

	/**
	 * Starts at -1, which fails isCraftable (0..29); the value 15 makes getInfoFull drop the
	 * bind/type line and label the timer as a VIP period.
	 */
	public short bindType = -1;
	/**
	 * Bit set: 1 timed, 2 bound, 4 locked, 8 zeroes getStat while timed, 16 adds the appraisable
	 * note, 256 counts toward isUsable, 1024 marks details as loaded.
	 */
	public short flags = 0;
	/**
	 * Absolute time in milliseconds set by setExpireMinutes; any value of zero or below, including
	 * the default -1, means isExpired never reports expiry.
	 */
	public long expireTime = -1;
	public short grade;
	/**
	 * Number of gems set so far; gemText and gemSlotText compare it against gemSlots.
	 */
	public byte gemLevel;
	public short gemAttrType;
	public short gemAttrValue;
	public short attrType1;
	public short attrValue1;
	public short attrType2;
	public short attrValue2;
	public short attrType3;
	public short attrValue3;
	public short attrType4;
	public short attrValue4;
	public int itemId;
	public String itemName = "";
	public short skillValue;
	public short quality;
	private String description = "";
	public byte itemType;
	public byte rarity;
	public byte requiredLevel;
	private short requiredAttack;
	private short requiredBody;
	private short requiredAgility;
	private byte extraStat6;
	private byte extraAttackCount;
	private short weaponMinDamage;
	private short weaponMaxDamage;
	private short armorValue;
	private short hpBonus;
	private byte hitRate;
	private byte continuousRounds;
	private byte rangeValue;
	/**
	 * Read as an unsigned 16-bit value, so it spans 0..65535.
	 */
	public int maxDurability;
	public short power;
	/**
	 * Any nonzero value makes isBound true regardless of flag bit 2.
	 */
	private int autoBindFlag;
	public int useCount;
	/**
	 * Capacity for gems; zero makes gemSlotText return an empty string.
	 */
	public int gemSlots;
	/**
	 * Stored signed but read through getSuccessRate as 0..255; suitText also uses that value as
	 * the set id to look up.
	 */
	private byte successRate;
	private short auxValueS;
	private short auxValueT;
	/**
	 * extraIntA to extraIntC are filled only for item type 19 in the category 2 layout.
	 */
	public int extraIntA;
	public int extraIntB;
	public int extraIntC;

	public final int getSuccessRate() {
		// Masking undoes sign extension, so a stored byte of -56 reads as 200.
		return this.successRate & 255;
	}

	private int getHitRate() {
		return this.hitRate & 255;
	}

	/**
	 * Tradable only when not bound and neither slot 3 nor slot 4 holds a nonzero value of
	 * attribute type 88; slots 1 and 2 do not affect the result.
	 */
	public final boolean isTradable() {
		boolean result = false;
		if (!this.isBound()) {
			result = true;
		}

		if (this.attrType3 != 0 && this.attrValue3 != 0 && this.isValue88(this.attrType3)) {
			result = false;
		}

		if (this.attrType4 != 0 && this.attrValue4 != 0 && this.isValue88(this.attrType4)) {
			result = false;
		}

		return result;
	}

	/**
	 * Unlike isTradable this ignores the slot values and checks all four slots.
	 */
	public final boolean hasFlaggedAttr() {
		return this.isValue88(this.attrType1) || this.isValue88(this.attrType2) || this.isValue88(this.attrType3) || this.isValue88(this.attrType4);
	}

	/**
	 * Maps the item type to a layout: 20 to 3, 26 to 6, 21/25/28 to 5, 1..6 to 1, 22..24 or 27 to
	 * 4, everything else (0, 7..19, 29 and up, negatives) to 2; for example type 12 gives 2 and
	 * type 23 gives 4.
	 */
	public final byte getCategory() {
		if (this.itemType == 20) {
			return 3;
		} else if (this.itemType == 26) {
			return 6;
		} else if (this.itemType != 21 && this.itemType != 25 && this.itemType != 28) {
			if (this.itemType >= 1 && this.itemType <= 6) {
				return 1;
			} else {
				return (byte)(this.itemType >= 22 && this.itemType <= 24 || this.itemType == 27 ? 4 : 2);
			}
		} else {
			return 5;
		}
	}

	public int getPower() {
		return this.power;
	}

	public int getSlotType() {
		return 2;
	}

	/**
	 * Reads the short list form straight from a stream: unsigned id, grade byte, UTF name, quality
	 * and rarity, leaving all other fields at defaults.
	 */
	public static Equipment readFrom(DataInputStream in) throws IOException {
		Equipment item = new Equipment();
		// Mask keeps the id unsigned: a raw short of -1 becomes 65535.
		item.itemId = in.readShort() & '\uffff';
		item.grade = (short)in.readByte();
		item.itemName = in.readUTF();
		item.quality = Utils.toUnsigned(in.readByte());
		item.rarity = in.readByte();
		return item;
	}

	/**
	 * Same field order as readFrom but taken from a DataBuffer, so the two must stay in step with
	 * the same wire layout.
	 */
	public static Equipment decodeBase(DataBuffer in) {
		Equipment item = new Equipment();
		item.itemId = in.readShort() & '\uffff';
		item.grade = (short)in.readByte();
		item.itemName = in.readString();
		item.quality = Utils.toUnsigned(in.readByte());
		item.rarity = in.readByte();
		return item;
	}

	/**
	 * Base fields followed by item type and bind type; getCategory works on the result because
	 * itemType is set here.
	 */
	public static Equipment decodeFull(DataBuffer in) {
		Equipment item = new Equipment();
		item.itemId = in.readShort() & '\uffff';
		item.grade = (short)in.readByte();
		item.itemName = in.readString();
		item.quality = Utils.toUnsigned(in.readByte());
		item.rarity = in.readByte();
		item.itemType = in.readByte();
		item.bindType = in.readShort();
		return item;
	}

	/**
	 * Any exception during decoding is swallowed inside decode, so the caller may get a partly
	 * filled item with the remaining defaults.
	 */
	public static Equipment decodeWithDefaults(DataBuffer in) {
		Equipment item = new Equipment();
		decode(item, in);
		return item;
	}

	/**
	 * Header must be decoded before detail because both consume the same buffer in order; a
	 * failure in either stops decoding silently and keeps whatever was already set.
	 */
	public static void decode(Equipment item, DataBuffer in) {
		try {
			decodeHeader(item, in);
			decodeDetail(item, in);
		} catch (Exception e) {
		}

	}

	/**
	 * Does nothing for a null item, leaving the buffer unread.
	 */
	protected static void decodeHeader(Equipment item, DataBuffer in) {
		if (item != null) {
			item.grade = in.readShort();
			item.gemLevel = in.readByte();
			item.gemAttrType = Utils.toUnsigned(in.readByte());
			item.gemAttrValue = in.readShort();
			item.bindType = in.readShort();
			// Flags must be read before the timed check below, since whether an expiry int follows
			// depends on bit 1 of this byte.
			item.flags = (short)in.readByte();
			if (item.isTimed()) {
				item.setExpireMinutes((long)in.readInt());
			}

		}
	}

	/**
	 * Converts a minute count from the wire into an absolute deadline from now: 90 minutes gives
	 * now + 5,400,000 ms.
	 */
	public final void setExpireMinutes(long minutes) {
		this.expireTime = System.currentTimeMillis() + minutes * 60000L;
	}

	public static void decodeDetail(Equipment item, DataBuffer in) {
		if (item != null) {
			item.itemType = in.readByte();
			// The category picks which fields follow, so itemType has to be read first and the
			// branches below must match the sender's layout exactly.
			byte category = item.getCategory();
			if (category == 3) {
				// Category 3 items carry no id on the wire; the id is fixed at 1 and the layout
				// skips useCount.
				item.itemId = 1;
				item.itemName = in.readString();
				item.quality = Utils.toUnsigned(in.readByte());
				item.description = in.readString();
				item.rarity = in.readByte();
				item.autoBindFlag = in.readByte();
				item.skillValue = in.readShort();
				item.requiredLevel = in.readByte();
			} else {
				item.itemId = in.readShort() & '\uffff';
				item.itemName = in.readString();
				item.quality = Utils.toUnsigned(in.readByte());
				item.description = in.readString();
				item.rarity = in.readByte();
				item.autoBindFlag = in.readByte();
				item.useCount = in.readByte();
				// Categories 3 and any unknown value read nothing more; 5 and 7 read only power; 6
				// reads power and one attribute.
				switch(category) {
				case 1:
					item.skillValue = in.readShort();
					item.maxDurability = in.readShort() & '\uffff';
					item.power = in.readShort();
					item.gemSlots = in.readByte();
					item.successRate = in.readByte();
					item.requiredLevel = in.readByte();
					item.requiredAttack = in.readShort();
					item.requiredBody = in.readShort();
					item.requiredAgility = in.readShort();
					item.armorValue = in.readShort();
					item.hpBonus = in.readShort();
					item.attrType1 = Utils.toUnsigned(in.readByte());
					item.attrValue1 = in.readShort();
					item.attrType2 = Utils.toUnsigned(in.readByte());
					item.attrValue2 = in.readShort();
					item.attrType3 = Utils.toUnsigned(in.readByte());
					item.attrValue3 = in.readShort();
					item.attrType4 = Utils.toUnsigned(in.readByte());
					item.attrValue4 = in.readShort();
					item.extraAttackCount = in.readByte();
					item.weaponMinDamage = in.readShort();
					item.weaponMaxDamage = in.readShort();
					item.hitRate = in.readByte();
					break;
				case 2:
					item.skillValue = in.readShort();
					item.maxDurability = in.readShort() & '\uffff';
					item.power = in.readShort();
					item.gemSlots = in.readByte();
					item.successRate = in.readByte();
					item.requiredLevel = in.readByte();
					item.requiredAttack = in.readShort();
					item.requiredBody = in.readShort();
					item.requiredAgility = in.readShort();
					item.armorValue = in.readShort();
					item.hpBonus = in.readShort();
					item.attrType1 = Utils.toUnsigned(in.readByte());
					item.attrValue1 = in.readShort();
					item.attrType2 = Utils.toUnsigned(in.readByte());
					item.attrValue2 = in.readShort();
					item.attrType3 = Utils.toUnsigned(in.readByte());
					item.attrValue3 = in.readShort();
					item.attrType4 = Utils.toUnsigned(in.readByte());
					item.attrValue4 = in.readShort();
					// Only item type 19 carries the three extra ints, so for other category 2
					// items the buffer ends after the attribute slots.
					if (item.itemType == 19) {
						item.extraIntA = in.readInt();
						item.extraIntB = in.readInt();
						item.extraIntC = in.readInt();
					}
					break;
				case 3:
				default:
					break;
				case 4:
					item.requiredLevel = in.readByte();
					item.maxDurability = in.readShort() & '\uffff';
					item.power = in.readShort();
					item.continuousRounds = in.readByte();
					item.rangeValue = in.readByte();
					// In this layout attribute types arrive as full shorts rather than single
					// bytes, and only two slots are sent.
					item.attrType1 = in.readShort();
					item.attrValue1 = in.readShort();
					item.attrType2 = in.readShort();
					item.attrValue2 = in.readShort();
					break;
				case 5:
					item.power = in.readShort();
					break;
				case 6:
					item.power = in.readShort();
					item.attrType1 = Utils.toUnsigned(in.readByte());
					item.attrValue1 = in.readShort();
					break;
				case 7:
					item.power = in.readShort();
				}

			}
		}
	}

	/**
	 * Same slot encoding as categories 1 and 2: four pairs of a type byte and a short value.
	 */
	public static void decodeAttrs(Equipment item, DataBuffer in) {
		item.attrType1 = Utils.toUnsigned(in.readByte());
		item.attrValue1 = in.readShort();
		item.attrType2 = Utils.toUnsigned(in.readByte());
		item.attrValue2 = in.readShort();
		item.attrType3 = Utils.toUnsigned(in.readByte());
		item.attrValue3 = in.readShort();
		item.attrType4 = Utils.toUnsigned(in.readByte());
		item.attrValue4 = in.readShort();
	}

	/**
	 * Field-by-field copy; strings are shared references, which is harmless since they are never
	 * modified in place.
	 */
	public final void copyTo(Equipment target) {
		target.grade = this.grade;
		target.gemLevel = this.gemLevel;
		target.gemAttrType = this.gemAttrType;
		target.gemAttrValue = this.gemAttrValue;
		target.bindType = this.bindType;
		target.flags = this.flags;
		target.expireTime = this.expireTime;
		target.itemId = this.itemId;
		target.itemName = this.itemName;
		target.skillValue = this.skillValue;
		target.quality = this.quality;
		target.description = this.description;
		target.itemType = this.itemType;
		target.rarity = this.rarity;
		target.requiredLevel = this.requiredLevel;
		target.requiredAttack = this.requiredAttack;
		target.requiredBody = this.requiredBody;
		target.requiredAgility = this.requiredAgility;
		target.extraStat6 = this.extraStat6;
		target.extraAttackCount = this.extraAttackCount;
		target.weaponMinDamage = this.weaponMinDamage;
		target.weaponMaxDamage = this.weaponMaxDamage;
		target.armorValue = this.armorValue;
		target.hpBonus = this.hpBonus;
		target.hitRate = this.hitRate;
		target.continuousRounds = this.continuousRounds;
		target.rangeValue = this.rangeValue;
		// Attribute slots are delegated so callers that need only the slots can use copyAttrsTo
		// directly.
		this.copyAttrsTo(target);
		target.maxDurability = this.maxDurability;
		target.power = this.power;
		target.autoBindFlag = this.autoBindFlag;
		target.useCount = this.useCount;
		target.gemSlots = this.gemSlots;
		target.successRate = this.successRate;
		target.auxValueS = this.auxValueS;
		target.auxValueT = this.auxValueT;
		target.extraIntA = this.extraIntA;
		target.extraIntB = this.extraIntB;
		target.extraIntC = this.extraIntC;
	}

	public final void copyAttrsTo(Equipment target) {
		target.attrType1 = this.attrType1;
		target.attrValue1 = this.attrValue1;
		target.attrType2 = this.attrType2;
		target.attrValue2 = this.attrValue2;
		target.attrType3 = this.attrType3;
		target.attrValue3 = this.attrValue3;
		target.attrType4 = this.attrType4;
		target.attrValue4 = this.attrValue4;
	}

	/**
	 * Returns a new instance with every field copied through copyTo.
	 */
	public final Equipment copy() {
		Equipment item = new Equipment();
		this.copyTo(item);
		return item;
	}

	/**
	 * Timed items with flag bit 8 report zero for every stat type; otherwise types 1..9 map to
	 * fields and any other type yields 0.
	 */
	public final int getStat(int type) {
		if (this.isTimed() && this.hasFlag8()) {
			return 0;
		} else {
			switch(type) {
			case 1:
				return this.armorValue;
			case 2:
				return this.getHitRate();
			case 3:
				return this.weaponMinDamage;
			case 4:
				return this.weaponMaxDamage;
			case 5:
				return this.extraAttackCount;
			case 6:
				return this.extraStat6;
			case 7:
				return this.itemType;
			case 8:
				return this.getSuccessRate();
			case 9:
				return this.hpBonus;
			default:
				return 0;
			}
		}
	}

	/**
	 * Only slots 1 and 2 are described, one line each, skipping types of zero or below.
	 */
	public final String getAttrText() {
		StringBuffer sb = new StringBuffer();
		if (this.attrType1 > 0) {
			sb.append(new StringBuffer().append(GameDescriptions.describePowerEffect(this.attrType1, this.attrValue1)).append("\n").toString());
		}

		if (this.attrType2 > 0) {
			sb.append(new StringBuffer().append(GameDescriptions.describePowerEffect(this.attrType2, this.attrValue2)).append("\n").toString());
		}

		return sb.toString();
	}

	/**
	 * Sums both matching slots, so if slots 1 and 2 both hold the requested type with values 10
	 * and 7 the result is 17; slots 3 and 4 are not counted.
	 */
	public final int getAttrValue(int attrType) {
		int value = 0;
		if (this.attrType1 == attrType) {
			value += this.attrValue1;
		}

		if (this.attrType2 == attrType) {
			value += this.attrValue2;
		}

		return value;
	}

	public final boolean isBound() {
		if (this.isAutoBound()) {
			return true;
		} else {
			return (this.flags & 2) > 0;
		}
	}

	private boolean isAutoBound() {
		return this.autoBindFlag != 0;
	}

	public final boolean isLocked() {
		return (this.flags & 4) > 0;
	}

	/**
	 * setFlag256 and setFlag2048 are shorthands for setFlag with a fixed bit.
	 */
	public final void setFlag256(boolean enable) {
		this.setFlag(enable, 256);
	}

	public final void setFlag2048(boolean enable) {
		this.setFlag(enable, 2048);
	}

	/**
	 * The compound assignments narrow the int result back to short, so bits above 15 would be
	 * lost.
	 */
	public final void setFlag(boolean enable, int flag) {
		if (enable) {
			this.flags |= flag;
		} else {
			this.flags &= ~flag;
		}

	}

	public final boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	/**
	 * True when either the lock bit 4 or bit 256 is set.
	 */
	public final boolean isUsable() {
		return this.isLocked() || (this.flags & 256) > 0;
	}

	/**
	 * Item types 1..20 count as equipment; compareText requires this of both items.
	 */
	public final boolean isEquipable() {
		return this.itemType >= 1 && this.itemType <= 20;
	}

	/**
	 * Only bind types 0..29; suitText counts worn set pieces only when this holds.
	 */
	public final boolean isCraftable() {
		return this.bindType >= 0 && this.bindType < 30;
	}

	public final boolean hasGemSlots() {
		return this.gemSlots > 0;
	}

	/**
	 * Timed or locked items never stack; otherwise more than one use is required.
	 */
	public final boolean isStackable() {
		if (this.isTimed()) {
			return false;
		} else if (this.isLocked()) {
			return false;
		} else {
			return this.useCount > 1;
		}
	}

	public final boolean isSpecialItem() {
		return this.itemType == 27;
	}

	/**
	 * A disciple (Pet) item; Pet.collectPets lists the bag items of this type.
	 */
	public final boolean isPet() {
		return this.itemType == 20;
	}

	public final boolean isEnchantScroll() {
		// Same test as isPet and as category 3 in getCategory; getInfoFull stops after the level
		// line for such items.
		return this.itemType == 20;
	}

	public final boolean isHealing() {
		// The tests from here to isType727374 look only at the id or at attribute slot 1.
		return this.attrType1 == 80;
	}

	public final boolean isTypeSeven() {
		return this.itemId == 7;
	}

	public final boolean isEquipCategoryA() {
		// Category A is category B plus the special item type 27.
		return this.isTypeNine() || this.isTypeEightTen() || this.isType85() || this.isType101102() || this.isSpecialItem();
	}

	public final boolean isEquipCategoryB() {
		return this.isTypeNine() || this.isTypeEightTen() || this.isType85() || this.isType101102();
	}

	public final boolean isTypeNine() {
		return this.itemId == 9;
	}

	public final boolean isTypeEightTen() {
		return this.itemId == 8 || this.itemId == 10;
	}

	public final boolean isTypeFiveSix() {
		return this.itemId == 5 || this.itemId == 6;
	}

	public final boolean isType85() {
		return this.attrType1 == 85;
	}

	public final boolean isType101102() {
		return this.attrType1 == 101 || this.attrType1 == 102;
	}

	public final boolean isType83() {
		return this.attrType1 == 83;
	}

	public final boolean isType103() {
		return this.attrType1 == 103;
	}

	public final boolean isType727374() {
		return this.attrType1 == 72 || this.attrType1 == 73 || this.attrType1 == 74;
	}

	public final boolean hasFlag16() {
		return (this.flags & 16) > 0;
	}

	public final boolean isTimed() {
		return (this.flags & 1) > 0;
	}

	public final boolean hasFlag8() {
		return (this.flags & 8) > 0;
	}

	public final boolean isExpired() {
		// Items without a deadline are never expired; the deadline itself counts as expired
		// because the difference is zero.
		if (this.expireTime <= 0L) {
			return false;
		} else {
			return this.expireTime - System.currentTimeMillis() <= 0L;
		}
	}

	/**
	 * Use type 2 accepts item types 23, 24 and 27, type 4 accepts 22 and 23, type 6 accepts
	 * anything and every other type nothing.
	 */
	public final boolean canUseWith(int useType) {
		switch(useType) {
		case 2:
			return this.itemType == 23 || this.itemType == 24 || this.itemType == 27;
		case 4:
			return this.itemType == 23 || this.itemType == 22;
		case 6:
			return true;
		default:
			return false;
		}
	}

	public final String getDescription() {
		// Null, empty and "0" all count as no description and come back as an empty string.
		if (this.description != null && !this.description.equals("") && !this.description.equals("0")) {
			return this.description;
		} else {
			return "";
		}
	}

	/**
	 * Checks level always and attack, body and agility except for category 4; every shortfall is
	 * appended as its own line, so the buffer can collect several before false is returned.
	 */
	public static boolean checkRequirements(Unit unit, Equipment equip, StringBuffer failures) {
		boolean satisfied = true;
		// Null item or unit fails without writing anything to failures.
		if (equip == null) {
			return false;
		}

		if (unit == null) {
			return false;
		}

		int currentLevel;
		// Attribute 106 is compared with the level requirement; a required level of 30 against a
		// current 25 appends a shortfall of 5.
		if ((currentLevel = unit.getAttribute(106)) < equip.requiredLevel) {
			if (failures != null) {
				failures.append(new StringBuffer().append("等级不够:还差").append(equip.requiredLevel - currentLevel).append("级").append("\n").toString());
			}

			satisfied = false;
		}

		// Category 4 items stop after the level check.
		if (equip.getCategory() == 4) {
			return satisfied;
		} else {
			int currentAttack;
			if ((currentAttack = unit.getAttribute(5)) < equip.requiredAttack) {
				if (failures != null) {
					failures.append(new StringBuffer().append("攻击不够:还差").append(equip.requiredAttack - currentAttack).append("点").append("\n").toString());
				}

				satisfied = false;
			}

			int currentBody;
			if ((currentBody = unit.getAttribute(6)) < equip.requiredBody) {
				if (failures != null) {
					failures.append(new StringBuffer().append("体质不够:还差").append(equip.requiredBody - currentBody).append("点").append("\n").toString());
				}

				satisfied = false;
			}

			int currentAgility;
			if ((currentAgility = unit.getAttribute(7)) < equip.requiredAgility) {
				if (failures != null) {
					failures.append(new StringBuffer().append("敏捷不够:还差").append(equip.requiredAgility - currentAgility).append("点").append("\n").toString());
				}

				satisfied = false;
			}

			return satisfied;
		}
	}

	/**
	 * Returns "" only when both types are zero or below; otherwise "old->new", with a missing or
	 * blank side shown as the no-effect text.
	 */
	private static final String compareEffect(short oldType, short oldValue, short newType, short newValue) {
		if (oldType <= 0 && newType <= 0) {
			return "";
		} else {
			String oldText = GameDescriptions.describePowerEffect(oldType, oldValue);
			if (oldType <= 0 || Utils.isBlank(oldText)) {
				oldText = "没有效果";
			}

			String newText = GameDescriptions.describePowerEffect(newType, newValue);
			if (newType <= 0 || Utils.isBlank(newText)) {
				newText = "没有效果";
			}

			// Colors are applied only when the two texts differ; identical texts come back plain.
			if (!oldText.equals(newText)) {
				int oldColor = 427264;
				// The old side is left uncolored (-1) when the type did not change, so only the
				// new value stands out.
				if (oldType == 88) {
					oldColor = 9651083;
				} else if (oldType == newType) {
					oldColor = -1;
				}

				int newColor = 427264;
				if (newType == 88) {
					newColor = 9651083;
				} else if (newType == oldType && newValue < oldValue) {
					newColor = 16711680;
				}

				if (oldColor >= 0) {
					oldText = ColorText.colorize(oldText, oldColor);
				}

				if (newColor >= 0) {
					newText = ColorText.colorize(newText, newColor);
				}
			}

			return new StringBuffer().append(oldText).append("->").append(newText).toString();
		}
	}

	/**
	 * Returns null unless both items exist and are equipment; compare types 1 and 2 list only the
	 * attribute slot changes, any other type lists name, level and every changed stat.
	 */
	public static String compareText(Equipment newItem, Equipment oldItem, byte compareType) {
		if (oldItem != null && newItem != null) {
			if (oldItem.isEquipable() && newItem.isEquipable()) {
				// lineSep separates old and new values in the full listing, while the
				// attribute-only branch writes its own "\n".
				String lineSep = " -> ";
				String lineBreak = "\n";
				StringBuffer sb = new StringBuffer();
				if (compareType == 1 || compareType == 2) {
					String attr;
					if (!Utils.isBlank(attr = compareEffect(oldItem.attrType1, oldItem.attrValue1, newItem.attrType1, newItem.attrValue1))) {
						sb.append(attr);
						sb.append("\n");
					}

					if (!Utils.isBlank(attr = compareEffect(oldItem.attrType2, oldItem.attrValue2, newItem.attrType2, newItem.attrValue2))) {
						sb.append(attr);
						sb.append("\n");
					}

					if (!Utils.isBlank(attr = compareEffect(oldItem.attrType3, oldItem.attrValue3, newItem.attrType3, newItem.attrValue3))) {
						sb.append(attr);
						sb.append("\n");
					}

					if (!Utils.isBlank(attr = compareEffect(oldItem.attrType4, oldItem.attrValue4, newItem.attrType4, newItem.attrValue4))) {
						sb.append(attr);
						sb.append("\n");
					}
				} else {
					sb.append(new StringBuffer().append(oldItem.getNameText(true)).append(lineSep).append(newItem.getNameText(true)).append(lineBreak).toString());
					sb.append(new StringBuffer().append("等级:").append(Formatter.compareValues(oldItem.requiredLevel, newItem.requiredLevel)).append(lineBreak).toString());
					// Attack count, hit rate, rounds and range are shown only when they changed
					// and the new value is nonzero or positive.
					if (oldItem.extraAttackCount != newItem.extraAttackCount && newItem.extraAttackCount != 0) {
						sb.append(new StringBuffer().append("追加攻击:").append(Formatter.compareValues(oldItem.extraAttackCount, newItem.extraAttackCount)).append(lineBreak).toString());
					}

					// Weapon damage is always listed when the old item is category 1, even if
					// unchanged.
					if (oldItem.getCategory() == 1) {
						sb.append(new StringBuffer().append("武器伤害：").append(Formatter.compareRange(oldItem.weaponMinDamage, oldItem.weaponMaxDamage, newItem.weaponMinDamage, newItem.weaponMaxDamage, "~")).append(lineBreak).toString());
					}

					if (oldItem.armorValue != newItem.armorValue) {
						sb.append(new StringBuffer().append("护甲:").append(Formatter.compareValues(oldItem.armorValue, newItem.armorValue)).append(lineBreak).toString());
					}

					if (oldItem.getHitRate() != newItem.getHitRate() && newItem.getHitRate() > 0) {
						sb.append(new StringBuffer().append("武器命中率:").append(Formatter.compareValues(oldItem.getHitRate(), newItem.getHitRate())).append(lineBreak).toString());
					}

					if (oldItem.continuousRounds != newItem.continuousRounds && newItem.continuousRounds > 0) {
						sb.append(new StringBuffer().append("持续回合:").append(Formatter.compareValues(oldItem.continuousRounds, newItem.continuousRounds)).append(lineBreak).toString());
					}

					if (oldItem.rangeValue != newItem.rangeValue && newItem.rangeValue > 0) {
						sb.append(new StringBuffer().append("范围:").append(GameDescriptions.getSkillAreaName(oldItem.rangeValue)).append(lineSep).append(GameDescriptions.getSkillAreaName(newItem.rangeValue)).append(lineBreak).toString());
					}

					// Gem and slot effects are listed whenever type or value differs, using
					// Formatter.compareEffects rather than compareEffect.
					if (oldItem.gemAttrType != newItem.gemAttrType || oldItem.gemAttrValue != newItem.gemAttrValue) {
						sb.append(new StringBuffer().append(Formatter.compareEffects(oldItem.gemAttrType, oldItem.gemAttrValue, newItem.gemAttrType, newItem.gemAttrValue)).append(lineBreak).toString());
					}

					if (oldItem.attrType1 != newItem.attrType1 || oldItem.attrValue1 != newItem.attrValue1) {
						sb.append(new StringBuffer().append(Formatter.compareEffects(oldItem.attrType1, oldItem.attrValue1, newItem.attrType1, newItem.attrValue1)).append(lineBreak).toString());
					}

					if (oldItem.attrType2 != newItem.attrType2 || oldItem.attrValue2 != newItem.attrValue2) {
						sb.append(new StringBuffer().append(Formatter.compareEffects(oldItem.attrType2, oldItem.attrValue2, newItem.attrType2, newItem.attrValue2)).append(lineBreak).toString());
					}

					if (oldItem.attrType3 != newItem.attrType3 || oldItem.attrValue3 != newItem.attrValue3) {
						sb.append(new StringBuffer().append(Formatter.compareEffects(oldItem.attrType3, oldItem.attrValue3, newItem.attrType3, newItem.attrValue3)).append(lineBreak).toString());
					}

					if (oldItem.attrType4 != newItem.attrType4 || oldItem.attrValue4 != newItem.attrValue4) {
						sb.append(new StringBuffer().append(Formatter.compareEffects(oldItem.attrType4, oldItem.attrValue4, newItem.attrType4, newItem.attrValue4)).append(lineBreak).toString());
					}
				}

				return sb.toString();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Color and the closing message come from the argument's gem count, while the name and slot
	 * line come from this item; thresholds are exclusive, so a gem level of 10 picks the >8
	 * branch.
	 */
	public final String gemText(Equipment item) {
		int color = 5395555;
		if (item.gemLevel > 16) {
			color = 16711890;
		} else if (item.gemLevel > 12) {
			color = 10771712;
		} else if (item.gemLevel > 8) {
			color = 27878;
		} else if (item.gemLevel > 4) {
			color = 427264;
		}

		String all = new StringBuffer().append("您当前镶嵌的装备：\n").append(this.getNameText(true)).append("\n").append(ColorText.colorize(this.gemSlotText(), color)).toString();
		// Three endings: no gems yet, full when the gem count reaches the slot count, otherwise
		// the success-rate line.
		if (item.gemLevel <= 0) {
			all = new StringBuffer().append(all).append("\n尚未镶嵌宝石，请选择宝石。").append(emptyGemText()).toString();
		} else if (item.gemLevel >= item.gemSlots) {
			all = new StringBuffer().append(all).append("\n").append(ColorText.colorize("该装备已经镶满宝石！", 16711680)).toString();
		} else {
			all = new StringBuffer().append(all).append(emptyGemText()).toString();
		}

		return all;
	}

	private static String emptyGemText() {
		// Fixed text passed with color 0.
		String all = new StringBuffer().append("\n").append(ColorText.colorize("成功率(100%)", 0)).toString();
		return all;
	}

	/**
	 * Shows used/total slots, for example 2/4, with the gem effect appended only once at least one
	 * gem is set.
	 */
	private String gemSlotText() {
		if (this.gemSlots > 0) {
			String gem = new StringBuffer().append("镶嵌:").append(this.gemLevel).append("/").append(this.gemSlots).toString();
			if (this.gemLevel > 0) {
				gem = new StringBuffer().append(gem).append("(").append(GameDescriptions.describePowerEffect(this.gemAttrType, this.gemAttrValue)).append(")").toString();
			}

			return gem;
		} else {
			return "";
		}
	}

	/**
	 * The success-rate byte doubles as the set id; zero or below means no set text.
	 */
	private String suitText(Unit unit) {
		String all = "";
		int suit;
		if ((suit = this.getSuccessRate()) <= 0) {
			return "";
		} else {
			short[] data = GameController.getCachedShorts(suit);
			if (data != null && data.length > 0) {
				int suitLevel = 0;
				// Worn pieces are counted only for craftable items with a unit that has skills;
				// otherwise the header shows 0.
				if (this.isCraftable() && unit != null && unit.skills != null) {
					suitLevel = unit.skills.countKind(suit);
				}

				short maxLevel = 0;

				// entries are triples: piece count, effect type, effect value
				for(int i = 0; i < data.length; ++i) {
					// Each pass consumes three shorts, two by the inner increments and the last by
					// the loop step.
					short level = data[i++];
					short attrType = data[i++];
					short attrValue = data[i];
					int color = 0;
					// Thresholds already reached are colored; with data {2,5,10,4,6,20} and 3
					// pieces the 2-piece line is colored, the 4-piece line is not, and the header
					// reads (3/4).
					if (unit != null && suitLevel >= level) {
						color = 427264;
					}

					if (maxLevel < level) {
						maxLevel = level;
					}

					all = new StringBuffer().append(all).append("\n").toString();
					all = new StringBuffer().append(all).append(ColorText.colorize(new StringBuffer().append(level).append("件：").append(GameDescriptions.describePowerEffect(attrType, attrValue)).toString(), color)).toString();
				}

				// The header is prepended only when at least one line was produced.
				if (!Utils.isBlank(all)) {
					all = new StringBuffer().append(ColorText.colorize(new StringBuffer().append("套装效果(").append(suitLevel).append("/").append(maxLevel).append(")：").toString(), 427264)).append(all).toString();
				}

				return all;
			} else {
				return "";
			}
		}
	}

	/**
	 * getInfo and getInfoAt are getInfoFull without the name line; xIndent of -1 is the value used
	 * when no layout position is known.
	 */
	public final String getInfo(Unit unit) {
		return this.getInfoFull(unit, -1, false);
	}

	public String getInfoAt(Unit unit, int xIndent) {
		return this.getInfoFull(unit, xIndent, false);
	}

	/**
	 * Collects [text, color] pairs in a Vector, where a null color means plain, and hands them to
	 * Formatter.format with xIndent; the bind line, description and set text are appended around
	 * that block.
	 */
	public String getInfoFull(Unit unit, int xIndent, boolean noColon) {
		StringBuffer sb = new StringBuffer();
		Vector text = new Vector();
		byte category = this.getCategory();
		// The flag despite its name only decides whether a colored name line leads the text.
		if (noColon) {
			sb.append(this.getNameText(false));
			sb.append("\n");
		}

		// Bind type 15 skips the whole bind/type line.
		if (this.bindType != 15) {
			String bindText = "未绑定";
			if (this.isAutoBound()) {
				bindText = "自动绑定";
			} else if (this.isBound()) {
				bindText = "已绑定";
			}

			sb.append(bindText);
			if (this.hasFlag16()) {
				sb.append(" 可鉴定");
			}

			sb.append(new StringBuffer().append("    ").append(GameDescriptions.getItemTypeName(this.itemType)).toString());
			if (this.isEquipable()) {
				sb.append(new StringBuffer().append("    ").append(ColorText.colorize(GameDescriptions.getRarityName(this.rarity, this.isEnchantScroll()), GameDescriptions.getQualityColor(this.rarity))).toString());
			}

			sb.append("\n");
		}

		// Items of type 20 show only their level and return early, skipping stats, timer,
		// description and set text.
		if (this.isEnchantScroll()) {
			sb.append(new StringBuffer().append("等级").append(this.requiredLevel).toString());
			return sb.toString();
		} else {
			if (category == 1) {
				if (this.weaponMinDamage != 0 && this.weaponMaxDamage != 0) {
					text.addElement(new Object[]{new StringBuffer().append("武器伤害:").append(this.weaponMinDamage).append("~").append(this.weaponMaxDamage).toString(), null});
				}

				if (this.getHitRate() != 0) {
					text.addElement(new Object[]{new StringBuffer().append("命中:").append(this.getHitRate()).toString(), null});
				}

				if (this.extraAttackCount != 0) {
					// Displayed as one more than the stored count, so a stored 2 reads as 3
					// attacks.
					text.addElement(new Object[]{new StringBuffer().append("攻击次数:").append(this.extraAttackCount + 1).append("次").toString(), null});
				}
			}

			if (this.hpBonus > 0) {
				text.addElement(new Object[]{new StringBuffer().append("生命上限+").append(this.hpBonus).toString(), new Integer(427264)});
			}

			// Slots 1 and 2 are hidden for item types 26 and 27.
			if (this.itemType != 26 && !this.isSpecialItem()) {
				if (this.attrType1 != 0 && this.attrValue1 != 0) {
					int color = 427264;
					String attrText1 = this.formatRange(this.attrType1, this.attrValue1);
					if (this.isValue88(this.attrType1)) {
						color = 9651083;
					}

					text.addElement(new Object[]{attrText1, new Integer(color)});
				}

				if (this.attrType2 != 0 && this.attrValue2 != 0) {
					int color = 427264;
					String attrText2 = this.formatRange(this.attrType2, this.attrValue2);
					if (this.isValue88(this.attrType2)) {
						color = 9651083;
					}

					text.addElement(new Object[]{attrText2, new Integer(color)});
				}
			}

			// Slots 3 and 4 get a suffix saying whether binding is required or done, except type
			// 88 entries, which keep their own color and no suffix.
			int color = 427264;
			String attrText = null;
			if (!this.isBound()) {
				color = 9651083;
				attrText = "(需绑定)";
			} else {
				attrText = "(绑定)";
			}

			if (this.attrType3 != 0 && this.attrValue3 != 0) {
				String attrText3 = this.formatRange(this.attrType3, this.attrValue3);
				int attrColor = color;
				if (this.isValue88(this.attrType3)) {
					attrColor = 9651083;
				} else {
					attrText3 = new StringBuffer().append(attrText3).append(attrText).toString();
				}

				if (!Utils.isBlank(attrText3)) {
					text.addElement(new Object[]{attrText3, new Integer(attrColor)});
				}
			}

			if (this.attrType4 != 0 && this.attrValue4 != 0) {
				String attrText4 = this.formatRange(this.attrType4, this.attrValue4);
				int attrColor = color;
				if (this.isValue88(this.attrType4)) {
					attrColor = 9651083;
				} else {
					attrText4 = new StringBuffer().append(attrText4).append(attrText).toString();
				}

				if (!Utils.isBlank(attrText4)) {
					text.addElement(new Object[]{attrText4, new Integer(attrColor)});
				}
			}

			// Added unconditionally, so an item with no gem slots contributes an empty entry.
			text.addElement(new Object[]{this.gemSlotText(), new Integer(427264)});
			String result = "";
			if (this.armorValue != 0) {
				result = new StringBuffer().append(result).append("护甲+").append(this.armorValue).toString();
			}

			if (!Utils.isBlank(result)) {
				text.addElement(new Object[]{result, null});
			}

			result = "";
			if (this.requiredLevel != 0) {
				// Here color is reused as a 0/1 flag marking a requirement the unit does not meet,
				// which turns that part red; with no unit nothing is marked.
				color = 0;
				if (unit != null && unit.getAttribute(106) < this.requiredLevel) {
					color = 1;
				}

				result = new StringBuffer().append(result).append(color != 0 ? ColorText.colorize(new StringBuffer().append(this.requiredLevel).append("级").toString(), 16711680) : new StringBuffer().append(this.requiredLevel).append("级").toString()).toString();
			}

			if (this.requiredAttack != 0) {
				color = 0;
				if (unit != null && unit.getAttribute(5) < this.requiredAttack) {
					color = 1;
				}

				result = new StringBuffer().append(result).append(color != 0 ? ColorText.colorize(new StringBuffer().append("  ").append(this.requiredAttack).append("攻击").toString(), 16711680) : new StringBuffer().append("  ").append(this.requiredAttack).append("攻击").toString()).toString();
			}

			if (this.requiredBody != 0) {
				color = 0;
				if (unit != null && unit.getAttribute(6) < this.requiredBody) {
					color = 1;
				}

				result = new StringBuffer().append(result).append(color != 0 ? ColorText.colorize(new StringBuffer().append("  ").append(this.requiredBody).append("体质").toString(), 16711680) : new StringBuffer().append("  ").append(this.requiredBody).append("体质").toString()).toString();
			}

			if (this.requiredAgility != 0) {
				color = 0;
				if (unit != null && unit.getAttribute(7) < this.requiredAgility) {
					color = 1;
				}

				result = new StringBuffer().append(result).append(color != 0 ? ColorText.colorize(new StringBuffer().append("  ").append(this.requiredAgility).append("敏捷").toString(), 16711680) : new StringBuffer().append("  ").append(this.requiredAgility).append("敏捷").toString()).toString();
			}

			if (!Utils.isBlank(result)) {
				text.addElement(new Object[]{new StringBuffer().append("需求:").append(result).toString(), null});
			}

			if (category == 4) {
				// Category 4 lists range for any non-negative value and rounds only when above
				// one.
				if (this.rangeValue >= 0) {
					text.addElement(new Object[]{new StringBuffer().append("范围:").append(GameDescriptions.getSkillAreaName(this.rangeValue)).toString(), null});
				}

				if (this.continuousRounds > 1) {
					text.addElement(new Object[]{new StringBuffer().append("持续").append(this.continuousRounds).append("回合").toString(), null});
				}
			}

			if (this.isTimed()) {
				color = 427264;
				String timedText = "时效:";
				if (this.bindType == 15) {
					timedText = "VIP期限:";
				}

				String endText;
				if (!this.isExpired()) {
					long remaining;
					String remainText;
					// Guards the gap between isExpired and this read of the clock, leaving the
					// text empty if the deadline passed in between.
					if ((remaining = this.expireTime - System.currentTimeMillis()) <= 0L) {
						remainText = "";
					} else {
						// remaining time in whole minutes, rounded up
						int minutes = (int)(remaining / 60000L);
						// For 61,000 ms left, 61,000 / 60,000 gives 1 and the remainder raises it
						// to 2.
						if (remaining % 60000L > 0L) {
							++minutes;
						}

						remainText = Formatter.formatDuration(minutes, true);
					}

					endText = new StringBuffer().append(timedText).append(remainText).toString();
				} else {
					// A bind type 15 item past its deadline reads as not activated when the unit's
					// VIP is inactive, otherwise as expired.
					if (this.bindType == 15 && unit != null && !unit.isVipActive()) {
						endText = new StringBuffer().append(timedText).append("未激活").toString();
					} else {
						endText = new StringBuffer().append(timedText).append("已过期").toString();
					}

					color = 16711680;
				}

				text.addElement(new Object[]{endText, new Integer(color)});
			}

			sb.append(Formatter.format(text, xIndent));
			text = new Vector();
			String descText;
			if (!Utils.isBlank(descText = this.getDescription())) {
				sb.append(descText);
				sb.append("\n");
			}

			sb.append(this.suitText(unit));
			return sb.toString();
		}
	}

	/**
	 * Attribute type 88 gets special color and trade handling throughout this class.
	 */
	private static boolean isValue88(int value) {
		return value == 88;
	}

	/**
	 * Protected so subclasses can change how an attribute line is worded; getInfoFull routes all
	 * four slots through it.
	 */
	protected String formatRange(int type, short value) {
		return GameDescriptions.describePowerEffect(type, value);
	}

	public final String formatPrefix(int grade) {
		return ColorText.qualityPrefix(this.quality, this.rarity, grade);
	}

	/**
	 * True returns the prefix from formatPrefix with grade 0 followed by the colored name; false
	 * returns only the colored name.
	 */
	public final String getNameText(boolean notNeedColor) {
		int color = GameDescriptions.getQualityColor(this.rarity);
		String itemStr = ColorText.colorize(this.itemName, color);
		if (!notNeedColor) {
			return itemStr;
		} else {
			int grade = 0;
			return new StringBuffer().append(this.formatPrefix(grade)).append(itemStr).toString();
		}
	}

	public final String getNameLine() {
		return this.getNameText(true);
	}

	/**
	 * Indents the info block from the x position of element 203 or 301 minus 14, depending on the
	 * screen level; other levels or a missing element keep -1.
	 */
	public final String getShopText(UiScreen ui) {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		sb.append(this.getNameText(true)).append("\n");
		int indent = -1;
		if (ui != null) {
			LayoutNode cmp = null;
			switch(ui.getLevel()) {
			case 2:
				cmp = ui.getElementByKey(203);
				break;
			case 3:
				cmp = ui.getElementByKey(301);
			}

			if (cmp != null) {
				indent = cmp.getPosX() - 14;
			}
		}

		String all = sb.append(this.getInfoAt(GameController.player, indent)).toString();
		return all;
	}

	/**
	 * Two names per line: entries at even indexes are followed by spaces, odd ones by a newline,
	 * so {a, b, c} gives "a    b\nc    "; null entries are skipped but keep their index parity.
	 */
	public static String joinList(Equipment[] items) {
		if (items == null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < items.length; ++i) {
				Equipment item;
				if ((item = items[i]) != null) {
					sb.append(item.getListLine());
					if ((i & 1) == 0) {
						sb.append("    ");
					} else {
						sb.append("\n");
					}
				}
			}

			return sb.toString();
		}
	}

	public final String getListLine() {
		short grade;
		// Grades of 1 or below pass 0 to formatPrefix.
		if ((grade = this.grade) <= 1) {
			grade = 0;
		}

		return new StringBuffer().append(this.formatPrefix(grade)).append(this.getNameText(false)).toString();
	}

	/**
	 * Fetches and decodes details once, then either refreshes the tooltip for the grid's selected
	 * item or opens a message box with this item's info; refreshTips requires a non-null ui.
	 */
	public final void refresh(UiScreen ui, boolean refreshTips) {
		// Bit 1024 is set only after a successful decode, so a failed request or decode is retried
		// on the next call.
		if (!this.hasFlag(1024)) {
			DataBuffer out;
			if (!Network.isSuccess(out = Network.requestItemInfo(this.itemId))) {
				return;
			}

			DataBuffer in;
			if ((in = Network.getResponse()) == null) {
				return;
			}

			try {
				// Only the detail layout is decoded here, so the header fields from the bag
				// listing are kept.
				decodeDetail(this, in);
				// The response is released on both the success and the failure path so the buffer
				// is always returned.
				Network.releaseResponse(in);
				this.setFlag(true, 1024);
			} catch (Exception e) {
				Network.releaseResponse(in);
				return;
			}
		}

		if (refreshTips) {
			SelectableGrid grid;
			if ((grid = ui.getPanelAt(3207)) == null) {
				return;
			}

			Tooltip tip;
			if ((tip = (Tooltip)ui.getLayout().getOverlay(0)) == null) {
				return;
			}

			// With nothing selected the tooltip timer is reset to 0 and no text is attached.
			if (grid.selected == null) {
				tip.setTimer(0);
				return;
			}

			Equipment item;
			if ((item = (Equipment)grid.selected.getUserData()) == null) {
				return;
			}

			int indent = tip.getWidth(8);
			String text = item.getInfoAt(GameController.player, indent);
			// The tooltip text comes from the selected item, not necessarily this one, and the
			// last flag passed depends on whether the selection lies above the screen centre.
			tip.attachTo(text, grid.selected, grid.selected.getTotalY() < MainCanvas.centerY, 2);
			tip.setTimer(Tooltip.estimateHeight(text));
		} else {
			UiScreen.showMessageWithType(this.itemName, this.getInfoFull(GameController.player, -1, false), 6, true);
		}

	}

	/**
	 * Returns false for a null mail or a failed fetch or decode; on success, or when details were
	 * already loaded, shows the info box and returns true.
	 */
	public final boolean applyItem(Mail mailInfo) {
		if (mailInfo == null) {
			return false;
		} else {
			if (!this.hasFlag(1024)) {
				DataBuffer out;
				// The bind type is narrowed to a byte for the request.
				if (!Network.isSuccess(out = Network.requestMailItem(mailInfo.mailId, (byte)this.bindType))) {
					return false;
				}

				DataBuffer in;
				if ((in = Network.getResponse()) == null) {
					return false;
				}

				try {
					// Mail responses carry the header layout before the detail layout, so both are
					// decoded in that order.
					decodeHeader(this, in);
					decodeDetail(this, in);
					Network.releaseResponse(in);
					this.setFlag(true, 1024);
				} catch (Exception e) {
					Network.releaseResponse(in);
					return false;
				}
			}

			UiScreen.showMessageWithType(this.itemName, this.getInfoFull(GameController.player, -1, false), 6, true);
			return true;
		}
	}
}
