/*
 * Unit subtype holding a combat status record read from a DataBuffer in a fixed field order. The
 * flags3 word, read last, lets addFlags and hasFlag2 override the Unit result through
 * GameDescriptions.computeTargetCode. getAttribute maps numeric indices to the stat fields and
 * defers all others to Unit.
 */
package unnamed;

public class StatusRecord extends Unit {

	public byte type;

	public int flags3;

	// Fields of the status record, in wire order (readFrom).
	public byte morale;
	public int shield;
	public short attackPower;
	public int defensePower;
	public int speed;
	public byte range;
	public short cooldown;
	public short accuracy;
	public short evasion;
	public short critRate;
	public short critDamage;
	public short resistD;
	public short resistE;
	// The experience and its cap of a named record in an item's details (Parser fills them, the item info panel shows them).
	public int exp;
	public int maxExp;

	public StatusRecord() {
		setKind((byte) 2);
	}

	/**
	 * Fields must be read in exactly this order. A negative id returns null, so callers must check
	 * the result; any exception is swallowed and the record comes back with only the fields read
	 * so far.
	 */
	public static StatusRecord readFrom(StatusRecord r, DataBuffer b) {
		try {

			int id = b.readInt();

			if (id < 0) {
				r = null;
			} else {
				r.id = id;
				r.name = b.readString();

				r.level = b.readInt();
				r.morale = b.readByte();
				r.type = b.readByte();
				r.shield = b.readInt();
				r.attackPower = b.readShort();
				// Read as a short and masked to unsigned, so a raw -1 becomes 65535; speed is read
				// the same way, while attackPower stays signed.
				r.defensePower = b.readShort() & 65535;
				r.speed = b.readShort() & 65535;
				r.range = b.readByte();
				r.cooldown = b.readShort();
				r.accuracy = b.readShort();
				r.evasion = b.readShort();
				r.critRate = b.readShort();
				r.critDamage = b.readShort();
				r.resistA = b.readShort();
				r.resistB = b.readShort();
				r.resistC = b.readShort();
				r.resistD = b.readShort();
				r.resistE = b.readShort();
				r.flags3 = b.readInt();
			}
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * When flags is not 1, shares a bit with flags3 and computeTargetCode gives 27, the request is
	 * refused without reaching Unit.
	 */
	public final boolean addFlags(int flags) {
		if (flags != 1 && sumBonus(flags)) {
			int b = GameDescriptions.computeTargetCode(flags, true);
			if (b == 27) {
				return false;
			}
		}
		return super.addFlags(flags);
	}

	/**
	 * Same test as addFlags, but a code of 26 forces true.
	 */
	public final boolean hasFlag2(int flag) {
		if (flag != 1 && sumBonus(flag)) {
			int b = GameDescriptions.computeTargetCode(flag, true);
			if (b == 26) {
				return true;
			}
		}
		return super.hasFlag2(flag);
	}

	private boolean sumBonus(int flag) {
		if ((flags3 & flag) != 0) {
			return true;
		}
		return false;
	}

	public final int getAttribute(int index) {
		switch (index) {
		case 18:
			return shield;
		case 24:
			return cooldown;
		case 27:
			return critDamage;
		case 28:
			return resistA;
		case 29:
			return resistB;
		case 30:
			return resistC;
		case 31:
			return resistD;
		case 32:
			return resistE;
		case 19:
			return attackPower;
		default:
			// Index 36 is fixed at 100.
			if (index == 36) {
				return 100;
			}
			return super.getAttribute(index);
		}
	}
}
