/*
 * Represents one encoded requirement: a type code chooses how the payload bytes are laid out and
 * what they are compared against. read builds an instance from a stream. isSatisfied checks the
 * payload against a Unit or global GameController state, and describe turns the same payload into
 * a colored text line. addProgress rewrites the count stored in type 2 payloads, while
 * describeItem and collectInto expose type 2 and type 7 progress to callers. Each method opens its
 * own stream over data, so for any given type every method must read the same byte layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class TaskCondition {

	// 任务执行条件
	private byte type;
	/**
	 * Zero keeps the evaluated result and any other value negates it in isSatisfied. collectInto
	 * also copies it into QuestEntry.rank.
	 */
	private byte invert;
	/**
	 * The layout of this payload depends on type; for example, type 2 is a short, a UTF string, a
	 * byte required, a byte current, a short and a byte. addProgress replaces the whole array and
	 * never edits it in place.
	 */
	private byte[] data;

	/**
	 * Private, so instances are only created through read.
	 */
	private TaskCondition(byte type) {
		this.type = type;
	}

	/**
	 * The stream holds a type byte, an invert byte, a length byte and then that many payload
	 * bytes. readFully throws EOFException if the stream ends early.
	 */
	public static TaskCondition read(DataInputStream dis) throws IOException {
		TaskCondition task = new TaskCondition(dis.readByte());
		task.invert = dis.readByte();
		// Masking with 255 treats the length as unsigned, 0 to 255, so a length byte of 0xC8 gives
		// 200 rather than -56.
		int len = dis.readByte() & 255;
		byte[] bs = new byte[len];
		dis.readFully(bs);
		task.data = bs;
		return task;
	}

	/**
	 * Returns false for a null unit or whenever decoding throws, for example when a payload is
	 * shorter than its type needs; that false is not inverted. Types with no case here (16, 19,
	 * 22, 23, 25, 28 and any other value) leave result true.
	 */
	public final boolean isSatisfied(Unit unit) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			if (unit == null) {
				return false;
			}
			boolean result = true;
			switch (this.type) {
				case 0:
					result = true;
					break;
				case 1: {
					byte level = dataInputStream.readByte();
					// This compares against getWeight; for example, a payload byte of 10 passes
					// for a weight of 10 or more.
					result = unit.getWeight() >= level;
					break;
				}
				case 2: {
					// The id and name are read only to reach the required and current bytes. The
					// trailing short and byte are read as well, so a payload missing them throws
					// and the method returns false.
					dataInputStream.readShort();
					dataInputStream.readUTF();
					byte required = dataInputStream.readByte();
					byte current = dataInputStream.readByte();
					dataInputStream.readShort();
					dataInputStream.readByte();
					// Progress comes from the payload itself, which addProgress updates, not from
					// the unit.
					result = current >= required;
					break;
				}
				case 3: {
					int amount = dataInputStream.readInt();
					// Cases 3 to 6, 18, 20 and 21 differ only in the attribute index and in
					// whether the stored amount is an int or a short. Each one passes when the
					// attribute is at least that amount.
					result = unit.getAttribute(8) >= amount;
					break;
				}
				case 4: {
					int amount = dataInputStream.readInt();
					result = unit.getAttribute(9) >= amount;
					break;
				}
				case 5: {
					int amount = dataInputStream.readInt();
					result = unit.getAttribute(10) >= amount;
					break;
				}
				case 6: {
					short amount = dataInputStream.readShort();
					result = unit.getAttribute(12) >= amount;
					break;
				}
				case 7: {
					int itemId = dataInputStream.readInt();
					dataInputStream.readUTF();
					byte required = dataInputStream.readByte();
					dataInputStream.readShort();
					dataInputStream.readByte();
					// This compares the unit's level for the encoded id; for example, required 3
					// passes once getLevel(itemId) returns 3 or more.
					result = unit.getLevel(itemId) >= required;
					break;
				}
				case 8: {
					int itemId = dataInputStream.readInt();
					dataInputStream.readUTF();
					// A unit with no skills object fails instead of throwing.
					result = unit.skills == null ? false : unit.skills.hasType(itemId);
					break;
				}
				case 9: {
					short taskId = dataInputStream.readShort();
					dataInputStream.readUTF();
					result = Task.hasBit(unit, taskId);
					break;
				}
				case 10: {
					short taskId = dataInputStream.readShort();
					dataInputStream.readUTF();
					result = unit.findUnit(taskId) != null;
					break;
				}
				case 11: {
					byte race = dataInputStream.readByte();
					result = unit.getRace() == race;
					break;
				}
				case 12: {
					short mapId = dataInputStream.readShort();
					dataInputStream.readUTF();
					// Only the global map id matters here; the unit is checked only for null
					// above.
					result = GameController.getMapId() == mapId;
					break;
				}
				// Types 13, 14 and 17 consume their bytes but never change result, so they pass
				// unless inverted.
				case 13:
					dataInputStream.readByte();
					dataInputStream.readByte();
					break;
				case 14:
					dataInputStream.readByte();
					dataInputStream.readByte();
					break;
				case 15:
					// Reads no payload bytes; the check depends only on the unit's attribute.
					result = unit.getAttribute(103) == 0;
					break;
				case 17:
					dataInputStream.readByte();
					break;
				case 18: {
					int amount = dataInputStream.readInt();
					result = unit.getAttribute(2) >= amount;
					break;
				}
				case 20: {
					short amount = dataInputStream.readShort();
					result = unit.getAttribute(6) >= amount;
					break;
				}
				case 21: {
					short amount = dataInputStream.readShort();
					result = unit.getAttribute(5) >= amount;
					break;
				}
				case 24: {
					byte level = dataInputStream.readByte();
					result = unit.vipLevel >= level;
					break;
				}
				case 26: {
					byte scale = dataInputStream.readByte();
					// Cases 26 to 30 compare global city values held by GameController, so the
					// unit only has to be non-null.
					result = GameController.cityScale >= scale;
					break;
				}
				case 27: {
					byte level = dataInputStream.readByte();
					result = GameController.cityLevel >= level;
					break;
				}
				case 29: {
					int amount = dataInputStream.readInt();
					result = GameController.cityProsperity >= amount;
					break;
				}
				case 30: {
					int amount = dataInputStream.readInt();
					result = GameController.cityMilitary >= amount;
					break;
				}
				// Reads no payload and compares two global ids, independent of the unit.
				case 31:
					result = GameController.getPlayerId() == GameController.cityLordId;
					break;
				case 32: {
					byte job = dataInputStream.readByte();
					result = unit.getGrade() == job;
					break;
				}
				case 33: {
					byte rank = dataInputStream.readByte();
					// A rank byte of 14 skips the comparison and leaves result true.
					if (rank != 14) {
						result = unit.getAttribute(111) == rank;
					}
					break;
				}
				case 34: {
					byte rank = dataInputStream.readByte();
					result = unit.getAttribute(111) >= rank;
					break;
				}
				default:
					break;
			}
			// a non-zero invert flag negates the condition
			return this.invert == 0 ? result : !result;
		} catch (Exception e) {
			return false;
		} finally {
			Utils.closeQuietly(byteArrayInputStream);
			Utils.closeQuietly(dataInputStream);
		}
	}

	/**
	 * Builds a display line by reading the same per-type layout as isSatisfied and wrapping values
	 * with ColorText.colorize. Returns null when data is null or empty, which includes
	 * payload-free types such as 15 and 31, and also when decoding throws. A type with no branch
	 * returns an empty string.
	 */
	public final String describe() {
		if (this.data == null || this.data.length <= 0) {
			return null;
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			StringBuffer stringBuffer = new StringBuffer();
			// taskId, required and current are reused as scratch values for whatever each type
			// encodes, not only ids.
			int taskId;
			String taskName;
			int required;
			int current;
			if (this.type == 2) {
				taskId = dataInputStream.readShort();
				taskName = dataInputStream.readUTF();
				required = dataInputStream.readByte();
				current = dataInputStream.readByte();
				dataInputStream.readShort();
				dataInputStream.readByte();
				stringBuffer.append("\u6d88\u706d").append(ColorText.colorize(taskName, 14680275));
				// The displayed progress is clamped to the target: required 5 with current 7 shows
				// 5/5.
				current = current > required ? required : current;
				stringBuffer.append(ColorText.colorize(new StringBuffer().append(current).append("/").append(required).toString(), 16711680));
			} else {
				if (this.type == 7) {
					taskId = dataInputStream.readInt();
					taskName = dataInputStream.readUTF();
					required = dataInputStream.readByte();
					dataInputStream.readShort();
					dataInputStream.readByte();
					// For type 7 the shown count comes from the player's getLevel, not from the
					// payload. GameController.player must be set, otherwise the exception makes
					// the method return null.
					current = GameController.player.getLevel(taskId);
					stringBuffer.append("\u83b7\u5f97").append(ColorText.colorize(taskName, 14680275));
					current = current > required ? required : current;
					stringBuffer.append(ColorText.colorize(new StringBuffer().append(current).append("/").append(required).toString(), 16711680));
				} else if (this.type == 9) {
					taskId = dataInputStream.readShort();
					taskName = dataInputStream.readUTF();
					boolean done = Task.hasBit(GameController.player, (short) taskId);
					// The name's color depends on whether the player already has the task's bit,
					// using the same Task.hasBit check as isSatisfied.
					stringBuffer.append("\u5b8c\u6210\u4efb\u52a1").append("<").append(ColorText.colorize(taskName, done ? 427264 : 16711680)).append(">");
				} else if (this.type == 6) {
					taskId = dataInputStream.readShort();
					stringBuffer.append("\u9700\u6c42\u8d21\u732e\u503c").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
				} else if (this.type == 3) {
					taskId = dataInputStream.readInt();
					stringBuffer.append("\u9700\u6c42").append(MapNode.currencyName(8)).append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
				} else if (this.type == 4) {
					taskId = dataInputStream.readInt();
					stringBuffer.append("\u9700\u6c42").append(MapNode.currencyName(9)).append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
				} else if (this.type == 5) {
					taskId = dataInputStream.readInt();
					stringBuffer.append("\u9700\u6c42").append(MapNode.currencyName(10)).append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
				} else if (this.type == 29) {
					taskId = dataInputStream.readInt();
					stringBuffer.append("\u9700\u6c42\u57ce\u5e02\u7e41\u8363\u5ea6").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
				} else if (this.type == 30) {
					taskId = dataInputStream.readInt();
					stringBuffer.append("\u9700\u6c42\u57ce\u5e02\u519b\u529b\u503c").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
				} else if (this.type == 1) {
					taskId = dataInputStream.readByte();
					stringBuffer.append("\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680)).append("\u7ea7");
				} else if (this.type == 8) {
					taskId = dataInputStream.readInt();
					taskName = dataInputStream.readUTF();
					stringBuffer.append("\u8eab\u4e0a\u88c5\u5907").append(ColorText.colorize(taskName, 16711680));
				} else if (this.type == 10) {
					taskId = dataInputStream.readShort();
					taskName = dataInputStream.readUTF();
					stringBuffer.append("\u63a5\u53d7\u4efb\u52a1").append(ColorText.colorize(taskName, 16711680));
				} else if (this.type == 11) {
					taskId = dataInputStream.readByte();
					stringBuffer.append("\u79cd\u65cf").append(ColorText.colorize(GameDescriptions.getRaceName(taskId), 16711680));
				} else if (this.type == 32) {
					taskId = dataInputStream.readByte();
					stringBuffer.append("\u804c\u4e1a").append(ColorText.colorize(GameDescriptions.getJobName((byte) taskId), 16711680));
				} else if (this.type == 33) {
					taskId = dataInputStream.readByte();
					stringBuffer.append("\u5b98\u9636\u4e3a").append(ColorText.colorize(GameDescriptions.getOfficialTitle((byte) taskId), 16711680));
				} else if (this.type == 34) {
					taskId = dataInputStream.readByte();
					stringBuffer.append("\u5b98\u9636\u8fbe\u5230").append(ColorText.colorize(GameDescriptions.getOfficialTitle((byte) taskId), 16711680));
				} else if (this.type == 12) {
					taskId = dataInputStream.readShort();
					taskName = dataInputStream.readUTF();
					stringBuffer.append("\u5230\u5730\u56fe").append(ColorText.colorize(taskName, 16711680));
				} else if (this.type == 13) {
					taskId = dataInputStream.readByte();
					required = dataInputStream.readByte();
					// The two bytes are printed in read order, each followed by its own fixed
					// suffix.
					stringBuffer.append("\u5230").append(ColorText.colorize(new StringBuffer().append(taskId).append("\u6708").append(required).append("\u65e5").toString(), 16711680)).append("\u4e3a\u6b62");
				} else {
					if (this.type == 14) {
						taskId = dataInputStream.readByte();
						required = dataInputStream.readByte();
						stringBuffer.append("\u5230").append(ColorText.colorize(new StringBuffer().append(taskId).append("\u65f6").append(required).append("\u5206").toString(), 16711680)).append("\u4e3a\u6b62");
					} else if (this.type == 15) {
						stringBuffer.append("\u7537\u6027");
					} else if (this.type == 16) {
						stringBuffer.append("\u52a0\u5165\u5e2e\u6d3e");
					} else if (this.type == 17) {
						taskId = dataInputStream.readByte();
						// Type 17 prints its byte uncolored, directly after the fixed text.
						stringBuffer.append("\u5e26\u6709Buf").append(taskId);
					} else if (this.type == 18) {
						taskId = dataInputStream.readInt();
						stringBuffer.append("\u751f\u547d\u503c\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 19) {
						taskId = dataInputStream.readInt();
						stringBuffer.append("\u6cd5\u529b\u503c\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 20) {
						taskId = dataInputStream.readShort();
						stringBuffer.append("\u4f53\u8d28\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 21) {
						taskId = dataInputStream.readShort();
						stringBuffer.append("\u653b\u51fb\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 22) {
						taskId = dataInputStream.readShort();
						stringBuffer.append("\u667a\u529b\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 23) {
						taskId = dataInputStream.readShort();
						stringBuffer.append("\u654f\u6377\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 24) {
						taskId = dataInputStream.readByte();
						stringBuffer.append("\u8fbe\u5230VIP").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680)).append("\u7ea7");
					} else if (this.type == 26) {
						taskId = dataInputStream.readByte();
						stringBuffer.append("\u57ce\u5e02\u89c4\u6a21\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 27) {
						taskId = dataInputStream.readByte();
						stringBuffer.append("\u57ce\u5e02\u7b49\u7ea7\u8fbe\u5230").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 28) {
						taskId = dataInputStream.readByte();
						stringBuffer.append("\u5b8c\u6210\u57ce\u5e02\u4efb\u52a1").append(ColorText.colorize(new StringBuffer().append("").append(taskId).toString(), 16711680));
					} else if (this.type == 31) {
						stringBuffer.append("\u57ce\u4e3b");
					}
				}
			}
			String stringBuffer2 = stringBuffer.toString();
			return stringBuffer2;
		} catch (Exception e) {
			return null;
		} finally {
			Utils.closeQuietly(dataInputStream);
			Utils.closeQuietly(byteArrayInputStream);
		}
	}

	/**
	 * Only type 2 payloads change. The six fields are read, the progress byte is replaced, and all
	 * six are written back in the same order so describe, isSatisfied and collectInto can still
	 * read them. When isNpc is false and the leading short differs from taskId, nothing changes.
	 * For example, old 3 with amount 2 gives 5, and old 120 with amount 20 gives 127.
	 */
	public final void addProgress(int taskId, int amount, boolean isNpc, StringBuffer output) {
		if (this.type == 2) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			try {
				int currentValue = dataInputStream.readShort();
				String targetName = dataInputStream.readUTF();
				int targetValue = dataInputStream.readByte();
				int oldValue = dataInputStream.readByte();
				int nextId = dataInputStream.readShort();
				int trailingByte = dataInputStream.readByte();
				// when isNpc is set the progress is written back as zero
				byte newValue = 0;
				if (!isNpc) {
					if (currentValue != taskId) {
						// Returning here still runs the finally block, and data is left untouched.
						return;
					}
					// The sum is capped at 127 so it fits the signed byte without wrapping.
					newValue = (byte) Math.min(oldValue + amount, Byte.MAX_VALUE);
					// When output is given, a line with the new count over the target is appended,
					// colored by whether the target has been reached.
					if (output != null) {
						output.append(ColorText.colorize("\u4efb\u52a1\uff1a", 11862302)).append(targetName).append(" ")
								.append(ColorText.colorize(new StringBuffer().append(newValue).append("").toString(), newValue >= targetValue ? 427264 : 16711680))
								.append("/").append(targetValue).append("\n");
					}
				}
				dataOutputStream.writeShort(currentValue);
				dataOutputStream.writeUTF(targetName);
				dataOutputStream.writeByte(targetValue);
				dataOutputStream.writeByte(newValue);
				dataOutputStream.writeShort(nextId);
				dataOutputStream.writeByte(trailingByte);
				// data is swapped only after every write succeeds; a read or write failure is
				// swallowed and the old payload is kept.
				this.data = byteArrayOutputStream.toByteArray();
			} catch (Exception e) {
			} finally {
				Utils.closeQuietly(dataInputStream);
				Utils.closeQuietly(byteArrayInputStream);
				Utils.closeQuietly(dataOutputStream);
				Utils.closeQuietly(byteArrayOutputStream);
			}
		}
	}

	/**
	 * For a type 7 condition whose encoded id equals itemId, appends the player's current level
	 * for that id over the target, for example " (2/5)", colored by whether the target is met.
	 * Other types, a missing player, a different id or a decode failure leave output unchanged.
	 */
	public final void describeItem(int itemId, StringBuffer output) {
		if (this.type == 7 && GameController.player != null) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			try {
				int targetId = dataInputStream.readInt();
				dataInputStream.readUTF();
				int targetLevel = dataInputStream.readByte();
				int playerLevel = GameController.player.getLevel(itemId);
				if (targetId == itemId) {
					output.append("  (").append(ColorText.colorize(new StringBuffer().append(playerLevel).append("").toString(), playerLevel >= targetLevel ? 427264 : 16711680))
							.append("/").append(targetLevel).append(")");
				}
			} catch (Exception e) {
			}
		}
	}

	public final byte getType() {
		return this.type;
	}

	/**
	 * Adds one QuestEntry for this condition to the Vector stored under its id in collector,
	 * creating that Vector the first time an id appears, so conditions that share an id are
	 * grouped together. Type 2 takes the target and count from the payload; type 7 takes the count
	 * from the player's getLevel. Any other type still adds an entry with id 0, max 0, count 0 and
	 * an empty label. A null collector, empty data, a decode failure or a missing player for type
	 * 7 adds nothing.
	 */
	public final void collectInto(Hashtable collector, String taskName) {
		if (this.data != null && this.data.length > 0 && collector != null) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			try {
				int taskId = 0;
				byte targetValue = 0;
				int itemCount = 0;
				String outputName = "";
				if (this.type == 2) {
					taskId = dataInputStream.readShort();
					outputName = dataInputStream.readUTF();
					targetValue = dataInputStream.readByte();
					itemCount = dataInputStream.readByte();
					dataInputStream.readShort();
					dataInputStream.readByte();
				} else if (this.type == 7) {
					taskId = dataInputStream.readInt();
					outputName = dataInputStream.readUTF();
					targetValue = dataInputStream.readByte();
					dataInputStream.readShort();
					dataInputStream.readByte();
					itemCount = GameController.player.getLevel(taskId);
				}

				// Keys are Integer objects, so every lookup must box the id in the same way to
				// find an existing Vector.
				Object found = collector.get(new Integer(taskId));
				if (found == null) {
					found = new Vector();
					collector.put(new Integer(taskId), found);
				}
				Vector itemList = (Vector) found;

				QuestEntry entry = new QuestEntry();
				entry.id = taskId;
				entry.max = targetValue;
				entry.current = itemCount;
				entry.rank = this.invert;
				entry.name = taskName;
				entry.label = outputName;
				itemList.addElement(entry);
			} catch (Exception e) {
			} finally {
				Utils.closeQuietly(dataInputStream);
				Utils.closeQuietly(byteArrayInputStream);
			}
		}
	}

}
