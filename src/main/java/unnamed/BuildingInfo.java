/*
 * Holds one building's stats, its two own-side and two enemy-side power effects and, optionally,
 * its upgrade costs. read parses these from a server DataBuffer, and describe renders them as
 * display text. The withUpgrade flag should match in both calls: read fills the upgrade fields
 * only when it is true, and describe prints them only when it is true, so describing a building
 * read without them shows zeros. Instances can be chained through next.
 */
package unnamed;

public final class BuildingInfo
{
	public byte               typeId;
	public String             name;
	public short              durability;
	/**
	 * Fixed at construction; durability itself may fall to zero or below, which isDestroyed treats
	 * as destroyed.
	 */
	public final short        maxDurability;
	public byte               level;
	public short              selfEffectType;
	public short              selfEffectParam;
	public short              selfEffect2Type;
	public short              selfEffect2Param;
	public byte               grade;
	public byte               category;
	public String             description;
	public short              enemyEffectType;
	public short              enemyEffectParam;
	public short              enemyEffect2Type;
	public short              enemyEffect2Param;
	private int               requiredBuildingLevel;
	private int               requiredCityLevel;
	private int               ironOre;
	private int               wood;
	private int               stone;
	private byte              commandBook;
	private int               militaryPower;
	private int               prosperity;
	private byte              militaryRank;
	private int               land;
	/**
	 * Link to another BuildingInfo, forming a singly linked chain.
	 */
	public BuildingInfo       next;
	// Troops stationed in the building during a country war, and their state (WarScene).
	public byte               troopCount;
	public byte               troopStatus;

	private BuildingInfo(byte typeId, short durability) {
		// Starts the building at full durability.
		this(typeId, durability, durability);
	}

	public BuildingInfo(byte typeId, short durability, short maxDurability) {
		this.typeId = typeId;
		// The constructor uses the true variant of buildingName; read replaces the name with the
		// false variant.
		this.name = WarScene.buildingName(typeId, true);
		this.durability = durability;
		this.maxDurability = maxDurability;
	}

	/**
	 * Each read consumes bytes in sequence, so this field order must match the server layout
	 * exactly; a null buffer gives null.
	 */
	public static BuildingInfo read(DataBuffer buffer, boolean withUpgrade) {
		if(buffer == null) {
			return null;
		} else {
			byte typeId = buffer.readByte();
			// Durability arrives as one signed byte, so only -128 to 127 can be carried, and
			// maxDurability is set equal to it.
			byte durability = buffer.readByte();
			BuildingInfo info;
			(info = new BuildingInfo(typeId, (short)durability)).name = WarScene.buildingName(typeId, false);
			info.level = buffer.readByte();
			info.description = buffer.readString();
			// Effect types arrive as single bytes and parameters as shorts.
			info.selfEffectType = (short)buffer.readByte();
			info.selfEffectParam = buffer.readShort();
			info.selfEffect2Type = (short)buffer.readByte();
			info.selfEffect2Param = buffer.readShort();
			info.enemyEffectType = (short)buffer.readByte();
			info.enemyEffectParam = buffer.readShort();
			info.enemyEffect2Type = (short)buffer.readByte();
			info.enemyEffect2Param = buffer.readShort();
			if(!withUpgrade){
				return info;
			} else {
				info.requiredBuildingLevel = buffer.readInt();
				info.requiredCityLevel = buffer.readInt();
				info.ironOre = buffer.readInt();
				info.wood = buffer.readInt();
				info.stone = buffer.readInt();
				info.commandBook = buffer.readByte();
				info.militaryPower = buffer.readInt();
				info.prosperity = buffer.readInt();
				info.militaryRank = buffer.readByte();
				info.land = buffer.readInt();
				return info;
			}
		}
	}

	public final String getTitle() {
		// Produces the name followed by the level in parentheses; for example, level 3 gives
		// name(3级).
		return new StringBuffer().append(this.name).append("(").append(this.level).append("级)").toString();
	}

	public final String describe(boolean withUpgrade) {
		StringBuffer text = new StringBuffer();
		text.append(new StringBuffer().append(ColorText.colorize(new StringBuffer().append(this.getTitle()).append("  ").append("耐久度:").append(this.durability).toString(), 16776960)).append("\n").toString());
		String selfEffects = "";
		// An effect is shown only when both its type and its parameter are nonzero, and each one
		// is followed by two spaces so a pair shares one line.
		if(this.selfEffectType != 0 && this.selfEffectParam != 0) {
			selfEffects = new StringBuffer().append(selfEffects).append(ColorText.colorize(GameDescriptions.describePowerEffect(this.selfEffectType, this.selfEffectParam), 427264)).append("  ").toString();
		}

		if(this.selfEffect2Type != 0 && this.selfEffect2Param != 0) {
			selfEffects = new StringBuffer().append(selfEffects).append(ColorText.colorize(GameDescriptions.describePowerEffect(this.selfEffect2Type, this.selfEffect2Param), 427264)).append("  ").toString();
		}

		// The own-side heading is added only when at least one own-side effect produced text.
		if(!Utils.isBlank(selfEffects)) {
			text.append(new StringBuffer().append("对我方效果:").append(selfEffects).append("\n").toString());
		}

		String enemyEffects = "";
		if(this.enemyEffectType != 0 && this.enemyEffectParam != 0) {
			enemyEffects = new StringBuffer().append(enemyEffects).append(ColorText.colorize(GameDescriptions.describePowerEffect(this.enemyEffectType, this.enemyEffectParam), 16711680)).append("  ").toString();
		}

		if(this.enemyEffect2Type != 0 && this.enemyEffect2Param != 0) {
			enemyEffects = new StringBuffer().append(enemyEffects).append(ColorText.colorize(GameDescriptions.describePowerEffect(this.enemyEffect2Type, this.enemyEffect2Param), 16711680)).append("  ").toString();
		}

		if(!Utils.isBlank(enemyEffects)) {
			text.append(new StringBuffer().append("对敌方效果:").append(enemyEffects).append("\n").toString());
		}

		if(!Utils.isBlank(this.description)) {
			text.append(new StringBuffer().append("描述:").append(this.description).append("\n").toString());
		}

		if(!withUpgrade) {
			return text.toString();
		} else {
			text.append("升级需求:\n");
			// The labels for the first two requirements come from Constants; the rest are
			// literals.
			text.append(new StringBuffer().append(Constants.firstLabel).append(this.requiredBuildingLevel).append("\n").toString());
			text.append(new StringBuffer().append(Constants.thirdLabel).append(this.requiredCityLevel).append("\n").toString());
			text.append(new StringBuffer().append("铁矿:").append(this.ironOre).append("\n").toString());
			text.append(new StringBuffer().append("木材:").append(this.wood).append("\n").toString());
			text.append(new StringBuffer().append("石材:").append(this.stone).append("\n").toString());
			text.append(new StringBuffer().append("指令书:").append(this.commandBook).append("\n").toString());
			text.append(new StringBuffer().append("军力值:").append(this.militaryPower).append("\n").toString());
			text.append(new StringBuffer().append("繁荣度:").append(this.prosperity).append("\n").toString());
			text.append(new StringBuffer().append("军营等级:").append(this.militaryRank).append("\n").toString());
			text.append(new StringBuffer().append("土地:").append(this.land).append("\n").toString());
			return text.toString();
		}
	}

	public final boolean isDestroyed() {
	    // Zero or negative durability counts as destroyed.
	    if (this.durability <= 0) {
	      return true;
	    }
		return false;
	}

	public final String getDurabilityText() {
		if(isDestroyed()){
			return "已摧毁";
		}else{
			// Appending an empty string turns the short into text.
			return (new StringBuffer().append(this.durability).append("")).toString();
		}
	}
}
