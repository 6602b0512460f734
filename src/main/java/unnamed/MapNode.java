package unnamed;

import java.util.Vector;

/**
 * Map entity: stats, position, render layer and basic command state.
 *
 * <p>Most methods are small mutators/query helpers, while higher-impact helpers cover layer
 * creation/teardown, status/buff bit checks, and packed-stat decoding.
 */
public class MapNode {
	public static GameSprite activeLayer;
	int pixelX;
	int pixelY;
	public String caption = "";
	GameSprite layer;
	byte code;
	String tag = "";
	int targetId = -1;
	int buffFlags = 0;
	int stateFlags = 0;
	int status;
	int defense;
	int strength;
	int packed;
	byte weight;
	byte grade;
	private byte tier;
	byte rank;
	private int slot;
	byte kind = 0;
	private MapNode[] children;
	private MapNode parent;
	private MapNode anchor;
	private int flags;
	private byte mode = 2;
	String label = "";
	String name = "";
	String description = "";
	int id; // 地图坐标
	protected Vector effects = new Vector();
	
	/**
	 * Clears any transient target marker carried by this node.
	 */
	public final void resetTarget() {
		this.targetId = -1;
		this.tag = "";
		// Code becomes -1, not 0, alongside the empty tag and target id -1.
		this.code = -1;
	}

	/**
	 * Returns the image id for the current grade and rank.
	 * @return image id
	 */
	public final int getRankImageId() {
		return 870 + this.getRankIndex();
	}

	/**
	 * Returns the combined index of the raw grade and rank.
	 * @return rank index
	 */
	public final int getRankIndex() {
		// Shift binds looser than minus, so this is ((grade - 1) << 1) + rank. Grade 3 and rank 1
		// give 5, which getRankImageId turns into image 875. The raw fields are used, never the
		// packed decode.
		return (this.grade - 1 << 1) + this.rank;
	}

	/**
	 * Attaches this node to the given parent and updates the overlay flag.
	 *
	 * @param entry parent node, or null to detach
	 */
	public final void attachTo(MapNode entry) {
		// The old overlay and bit 256 are cleared first, so an overlay pointing at a previous
		// parent's layer does not survive the change.
		if (this.parent != null && this.parent.anchor == this) {
			this.parent.anchor = null;
		}
		this.parent = entry;
		this.setFlagBit(false, 256);
		if (this.layer != null) {
			this.layer.overlay = null;
		}

		if (this.parent != null) {
			((MapNode) this.parent).anchor = this;
			// Only the low byte of the parent's packed value decides whether bit 256, the overlay
			// request, is set.
			switch (this.parent.packed & 255) {
				case 3 -> this.setFlagBit(true, 256);
				case 4 -> this.setFlagBit(true, 256);
				case 7 -> setFlagBit(true, 256);
			}
			this.refreshLayer();
		}
	}

	/**
	 * Always returns false; the kind check on the other node has no effect.
	 *
	 * @return t/f
	 */
	public final boolean isAllied(MapNode other) {
		return other == null ? false : other.kind == 5 ? false : false;
	}

	/**
	 * Returns the parent.
	 * @return the parent
	 */
	public final MapNode getParent() {
		return parent;
	}

	/**
	 * Links the layer overlay to the parent's layer when flag 256 is set and the sprite id is at least 100.
	 */
	private void refreshLayer() {
		if (this.parent != null && this.layer != null) {
			this.layer.overlay = null;
			if (hasFlagBit(256)) {
				// Sprite ids below 100 cannot take an overlay, so the request bit is dropped
				// instead.
				if (this.layer.getSpriteId() >= 100) {
					this.layer.overlay = this.parent.layer;
				} else {
					this.setFlagBit(false, 256);
				}
			}
		}
	}

	/**
	 * Sets the state flags.
	 * @param flags the new state flags
	 */
	public final void setFlags(int flags) {
		this.stateFlags = flags;
	}

	/**
	 * Tests whether the state flags.
	 * @param flags flag bits to test
	 * @return boolean result
	 */
	public final boolean hasFlag(int flags) {
		return (this.stateFlags & flags) != 0;
	}

	/**
	 * Returns whether the active condition is present.
	 * @return active flag flag
	 */
	public final boolean isActive() {
		// Flag 0x02000000 counts toward both isActive and isBusy.
		return this.hasFlag(0x00000010) || this.hasFlag(0x02000000);
	}

	/**
	 * Returns whether the busy condition is present.
	 * @return busy flag flag
	 */
	public final boolean isBusy() {
		return this.hasFlag(0x02000000) || this.hasFlag(0x04000000);
	}

	/**
	 * Returns whether the selected condition is present.
	 * @return selected flag flag
	 */
	public final boolean isSelected() {
		return this.hasFlag(0x00000002);
	}

	/**
	 * Updates the selected state.
	 * @param flag selected state flag
	 */
	public final void setSelected(boolean flag) {
		if (flag) {
			this.stateFlags |= 0x00000002;
		} else {
			// -3 is ~2, so only the selected bit is cleared.
			this.stateFlags &= -3;
		}
	}

	/**
	 * Stores the slot value.
	 * @param slot the slot
	 */
	public final void setSlot(int slot) {
		this.slot = slot;
	}

	/**
	 * Returns the slot.
	 * @return the slot
	 */
	public final int getSlot() {
		return this.slot;
	}

	/**
	 * Returns whether at turn is satisfied.
	 * @return boolean result
	 */
	public final boolean isAtTurn() {
		// A node is at turn when its slot equals its own id. It is queued when it has a positive
		// slot that belongs to another id.
		return this.slot == this.id;
	}

	/**
	 * Returns whether a slot is present.
	 * @return slot flag
	 */
	public final boolean hasSlot() {
		return this.slot > 0;
	}

	/**
	 * Returns whether the queued condition is present.
	 * @return queued flag flag
	 */
	public final boolean isQueued() {
		return this.hasSlot() && !this.isAtTurn();
	}

	/**
	 * Packs game values into the flag bit-set layout.
	 *
	 * @param flags source or destination value
	 * @return packed flags flag
	 */
	protected static int packFlags(int flags) {
		byte bits = 11;
		int result = 0;
		// Ten plus seven gives 1 << 18, so the result is flags | 0x4000 | 0x40000. For example,
		// packFlags(3) = 0x44003.
		result = result | flags | 0x4000;
		result = result | 1 << bits + 7;
		return result;
	}

	/**
	 * Creates a node of the given kind.
	 *
	 * @param type type
	 */
	public MapNode(byte type) {
		this.kind = type;
	}

	/**
	 * Creates a city node.
	 *
	 * @param id node id
	 * @param name node name
	 */
	public MapNode(int id, String name) {
		// Nodes built from an id and name are always kind 3, the city kind tested by isCity and
		// hasPackedStats.
		this.kind = 3;
		this.id = id;
		this.name = name;
	}

	/**
	 * Updates the attribute for the requested game entity.
	 *
	 * @param attrType attr type
	 * @param value value
	 */
	public void setAttribute(int attrType, int value) {
		// Keys are character codes. Unknown keys are ignored. Weight changes only for positive
		// values, through Utils.clamp with limits 0 and 99.
		switch (attrType) {
			case 'j' -> {
				if (value > 0) this.weight = (byte) Utils.clampValue(this.weight, value, 0, 99);
			}

			case 'l' -> this.status = value;
			case 's' -> this.code = (byte) value;
			case 't' -> this.targetId = value;
			case 'u' -> this.buffFlags = value;
			
		}
	}

	/**
	 * Returns the attribute.
	 *
	 * @param attrType attr type
	 * @return attribute
	 */
	public int getAttribute(int attrType) {
		// Some fields use different keys here than in setAttribute: buffFlags is 'm', targetId 'n'
		// and code 'o'. Grade, rank and tier are raw fields, not the packed decode. Unknown keys
		// return 0.
		return switch (attrType) {
			case 'f' -> this.id;
			case 'g' -> this.rank;
			case 'h' -> this.tier;
			case 'i' -> this.grade;
			case 'j' -> this.weight;
			case 'l' -> this.status;
			case 'm' -> this.buffFlags;
			case 'n' -> this.targetId;
			case 'o' -> this.code;
			case 'q' -> this.pixelX;
			case 'r' -> this.pixelY;
			default -> 0;
		};
	}

	/**
	 * Returns the mode.
	 * @return the mode
	 */
	public final byte getMode() {
		return mode;
	}

	/**
	 * Stores the mode value.
	 * @param mode the mode
	 */
	public final void setMode(byte mode) {
		// Values 4 and 5 fold to 1 and values 6 and 7 fold to 0. Any other value leaves the mode
		// unchanged.
		switch (mode) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 8:
				this.mode = mode;
				break;
			case 4:
			case 5:
				this.mode = 1;
				break;
			case 6:
			case 7:
				this.mode = 0;
		}

	}

	/**
	 * Returns the label for the current object.
	 * @return label text text
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Stores the label value.
	 * @param label label text
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the packed.
	 * @return the packed
	 */
	public final int getPacked() {
		return packed;
	}

	/**
	 * Stores the packed value.
	 * @param base the base
	 */
	public final void setPacked(int base) {
		this.packed = base;
	}

	/**
	 * Returns the strength.
	 * @return the strength
	 */
	public final int getStrength() {
		return strength;
	}

	/**
	 * Stores the strength value.
	 * @param strength the strength
	 */
	public final void setStrength(int strength) {
		this.strength = strength;
	}

	/**
	 * Returns the defense.
	 * @return the defense
	 */
	public final int getDefense() {
		return defense;
	}

	/**
	 * Stores the defense value.
	 * @param defense the defense
	 */
	public final void setDefense(int defense) {
		this.defense = defense;
	}

	/**
	 * Returns the tier.
	 * @return the tier
	 */
	public final byte getTier() {
		return this.hasPackedStats() ? (byte) (this.packed >> 1 & 3) : this.tier;
	}

	/**
	 * Stores the tier value.
	 * @param tier the tier
	 */
	public void setTier(final byte tier) {
		this.tier = tier;
	}

	/**
	 * Returns the target id.
	 * @return the target id
	 */
	public final int getTargetId() {
		return targetId;
	}

	/**
	 * Stores the target id value.
	 * @param targetId the target id
	 */
	public final void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	/**
	 * Returns the tag.
	 * @return the tag
	 */
	public final String getTag() {
		return tag;
	}

	/**
	 * Stores the tag value.
	 * @param tag the tag
	 */
	public final void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns the code.
	 * @return the code
	 */
	public final byte getCode() {
		return code;
	}
	
	/**
	 * Returns the display name.
	 * @return the display name
	 */
	public final String getDisplayName() {
		return GameDescriptions.getOfficialTitle(code);
	}

	/**
	 * Stores the code value.
	 * @param code the code
	 */
	public final void setCode(final byte code) {
		this.code = code;
	}

	/**
	 * Returns the grade.
	 * @return the grade
	 */
	public final byte getGrade() {
		return this.hasPackedStats() ? (byte) (this.packed >> 3 & 15) : this.grade;
	}

	/**
	 * Stores the grade value.
	 * @param grade the grade
	 */
	public void setGrade(byte grade) {
		this.grade = grade;
	}

	/**
	 * Returns the buff flags.
	 * @return the buff flags
	 */
	public final int getBuffFlags() {
		return buffFlags;
	}

	/**
	 * Stores the buff flags value.
	 * @param buffFlags the buff flags
	 */
	public final void setBuffFlags(int buffFlags) {
		this.buffFlags = buffFlags;
	}

	/**
	 * Tests whether the buff.
	 * @param flags buff bits to test
	 * @return boolean result
	 */
	public final boolean hasBuff(int flags) {
		return (this.buffFlags & flags) != 0;
	}

	/**
	 * Adds the buff.
	 * @param flags buff bits to set
	 */
	public final void addBuff(int flags) {
		this.buffFlags |= flags;
	}

	/**
	 * Removes the buff.
	 * @param flags buff bits to clear
	 */
	public final void removeBuff(int flags) {
		this.buffFlags &= ~flags;
	}

	/**
	 * Tests whether the status.
	 * @param status the status
	 * @return boolean result
	 */
	public final boolean hasStatus(int status) {
		return (this.status & status) != 0;
	}

	/**
	 * Adds the status.
	 * @param status the status
	 */
	public final void addStatus(int status) {
		this.status |= status;
	}

	/**
	 * Removes the status.
	 * @param status the status
	 */
	public final void removeStatus(int status) {
		this.status &= ~status;
	}

	/**
	 * Updates the detached state.
	 */
	public final void detach() {
		if (this.parent != null && this.parent.anchor == this) {
			this.parent.anchor = null;
		}
		this.parent = null;
		this.children = null;
	}

	/**
	 * Returns the description.
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Stores the description value.
	 * @param description status or list payload
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Stores the position value.
	 * @param x targeting x coordinate
	 * @param y targeting y coordinate
	 */
	public final void setTilePosition(int x, int y) {
		// Tiles are 16 pixels, so tile (3, 5) becomes pixel (48, 80).
		this.pixelX = (x << 4);
		this.pixelY = (y << 4);
	}

	/**
	 * Stores the pixel position value.
	 * @param pixelX pixel x coordinate
	 * @param pixelY pixel y coordinate
	 */
	public final void setPixelPosition(int pixelX, int pixelY) {
		this.pixelX = pixelX;
		this.pixelY = pixelY;
	}

	/**
	 * Updates the state.
	 */
	public void update() {
		if (this.layer != null) {
			this.layer.update();
		}

		this.processEffects(this.effects);
	}

	/**
	 * Drops every queued command.
	 */
	public void reset() {
		this.effects.removeAllElements();
	}

	/**
	 * Updates the idle state.
	 */
	public void onIdle() {}

	/**
	 * Updates the queue.
	 * @param queue processing buffer
	 */
	public final void processEffects(Vector queue) {
		// Only the head command runs per call; it stays queued and runs again next tick until it
		// reports flag 2. When the queue is empty and an anchor exists more than 32 pixels away
		// (Manhattan distance), one move step is queued and then falls through to run in this same
		// call, because update passes effects as the queue.
		if (queue.size() == 0) {
			// With nothing queued, step toward the attached node once it is more than 32 pixels away
			boolean shouldUpdate = false;
			if (this.anchor != null) {
				int deltaX = this.anchor.pixelX - this.pixelX;
				int deltaY = this.anchor.pixelY - this.pixelY;
				int distance = Math.abs(deltaX) + Math.abs(deltaY);
				if (distance > 32) {
					byte speed = GameController.getBagSize(this);
					int stepXDistance = 0;
					int stepYDistance = 0;
					// An axis moves by the full speed only when its own gap exceeds 16 pixels. For
					// example, deltaX 40, deltaY -10 and speed 4 give a step of (4, 0).
					if (Math.abs(deltaX) > 16) {
						if (deltaX > 0) {
							stepXDistance = stepXDistance + speed;
						} else {
							stepXDistance = stepXDistance - speed;
						}
					}

					if (Math.abs(deltaY) > 16) {
						if (deltaY > 0) {
							stepYDistance = stepYDistance + speed;
						} else {
							stepYDistance = stepYDistance - speed;
						}
					}

					if (stepXDistance == 0 && stepYDistance == 0) {
						if (Math.abs(deltaY) > Math.abs(deltaX)) {
							if (deltaY > 0) {
								stepYDistance = stepYDistance + speed;
							} else {
								stepYDistance = stepYDistance - speed;
							}
						} else if (deltaX > 0) {
							stepXDistance = stepXDistance + speed;
						} else {
							stepXDistance = stepXDistance - speed;
						}
					}

					ScriptCommand cmd = ScriptCommand.createMove(this.anchor.id, stepXDistance, stepYDistance, this.kind);
					this.effects.addElement(cmd);
					shouldUpdate = true;
				}
			}

			if (!shouldUpdate) {
				// With nothing to do, the layer is disabled once and bit 1 is cleared, so later
				// idle ticks skip this.
				if (this.hasFlagBit(1)) {
					this.setLayerEnabled(false);
					this.setFlagBit(false, 1);
				}

				return;
			}
		}

		ScriptCommand cmd = (ScriptCommand) queue.elementAt(0);
		cmd.execute();
		if (cmd.hasFlag(2)) {
			queue.removeElement(cmd);
		}

	}

	/**
	 * Returns whether another node is attached to this one.
	 * @return attached node flag
	 */
	public final boolean hasParent() {
		return this.anchor != null;
	}

	/**
	 * Translates the supplied game values.
	 * @param deltaX delta x
	 * @param deltaY delta y
	 */
	public final void translate(int deltaX, int deltaY) {
		this.pixelX += deltaX;
		this.pixelY += deltaY;
	}

	/**
	 * Returns the layer.
	 * @return the layer
	 */
	public final GameSprite getLayer() {
		return layer;
	}

	/**
	 * Stores the layer value.
	 * @param layer render layer
	 */
	public final void setLayer(final GameSprite layer) {
		this.layer = layer;
	}

	/**
	 * Reloads the visual.
	 */
	public final void refreshVisual() {
		// The parent is rebuilt first so that refreshLayer links this node's overlay to the
		// parent's new layer rather than a replaced one.
		if (this.parent != null) {
			this.parent.applyLayer();
		}

		this.applyLayer();
	}

	/**
	 * Applies the layer.
	 */
	public final void applyLayer() {
		this.layer = this.createLayer(false);
		this.syncLayerState();
		if (this.id == GameController.getPlayerId()) {
			// The player's node also rebuilds the shared static activeLayer from its packed value
			// and keeps it hidden.
			activeLayer = GameSprite.withAnimation(activeLayer, this.packed);
			if (activeLayer != null) {
				activeLayer.setHidden(true);
			}
		}

		// This runs last so the overlay attaches to the layer that was just created.
		this.refreshLayer();
	}

	/**
	 * Loads the layer composer.
	 * @param preserveActionId preserve action id flag
	 * @return layer composer data
	 */
	public final GameSprite createLayer(boolean preserveActionId) {
		// Kinds outside 1 to 6 get no layer, which turns update, setLayerEnabled and
		// syncLayerState into no-ops for the layer.
		switch (this.kind) {
			case 1:
			case 2:
			case 6:
				return GameSprite.loadSprite(this.packed, preserveActionId);
			case 3:
			case 5:
				return GameSprite.loadSpriteByParams(this.packed, this.strength, this.defense, preserveActionId);
			case 4:
				return GameSprite.createEffectSprite(this.packed, preserveActionId);
			default:
				return null;
		}
	}

	/**
	 * Returns the kind.
	 * @return the kind
	 */
	public final byte getKind() {
		return kind;
	}

	/**
	 * Stores the kind value.
	 * @param kind the kind
	 */
	public final void setKind(byte kind) {
		this.kind = kind;
	}

	/**
	 * Returns whether the city.
	 * @return boolean result
	 */
	public final boolean isCity() {
		return this.kind == 3;
	}

	/**
	 * Returns the tile x.
	 * @return the tile x
	 */
	public final int getTileX() {
		// Integer division truncates toward zero, so pixel x -1 maps to tile 0.
		return this.pixelX / 16;
	}

	/**
	 * Returns the tile y.
	 * @return the tile y
	 */
	public final int getTileY() {
		return this.pixelY / 16;
	}

	/**
	 * Returns the pixel x.
	 * @return the pixel x
	 */
	public final int getPixelX() {
		return this.pixelX;
	}

	/**
	 * Returns the pixel y.
	 * @return the pixel y
	 */
	public final int getPixelY() {
		return this.pixelY;
	}

	/**
	 * Stores the id value.
	 * @param id object identifier
	 */
	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the id.
	 * @return the id
	 */
	public final int getId() {
		return this.id;
	}

	/**
	 * Returns the description for the current entity.
	 * @param verbose verbose flag
	 * @return formatted description text
	 */
	public final String describe(final boolean verbose) {
		String id = GameDescriptions.toCoordinateString(this.id, GameController.hasFlag(1));
		// The verbose form wraps the coordinate string as "(ID:...)".
		return verbose ? "(ID:" + id + ")" : id;
	}

	/**
	 * Stores the name value.
	 * @param name the name
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the name for the current object.
	 * @return name text
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the weight.
	 * @return the weight
	 */
	public final byte getWeight() {
		return weight;
	}

	/**
	 * Stores the weight value.
	 * @param weight the weight
	 */
	public final void setWeight(byte weight) {
		this.weight = weight;
	}

	/**
	 * Returns whether packed stats is satisfied.
	 * @return boolean result
	 */
	private boolean hasPackedStats() {
		// Packed layout: bit 0 is rank, bits 1-2 are tier and bits 3-6 are grade. It is used only
		// for cities other than the player's own and only when packed is positive. For example,
		// packed 43 decodes to rank 1, tier 1 and grade 5.
		return this.kind == 3 && this.id != GameController.getPlayerId() && this.packed > 0;
	}

	/**
	 * Returns the rank.
	 * @return the rank
	 */
	public final byte getRank() {
		return this.hasPackedStats() ? (byte) (this.packed & 1) : this.rank;
	}

	/**
	 * Stores the rank value.
	 * @param rank the rank
	 */
	public void setRank(byte rank) {
		this.rank = rank;
	}

	/**
	 * Returns the status.
	 * @return the status
	 */
	public final int getStatus() {
		return this.status;
	}

	/**
	 * Stores the status value.
	 * @param status the status
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Stores the layer enabled value.
	 * @param enabled enabled state flag
	 */
	public final void setLayerEnabled(boolean enabled) {
		if (this.layer == null) {
			return;
		}

		// Enabling selects action 2. Disabling tries action 0 and falls back to 4 when setActionId
		// rejects 0.
		if (enabled) {
			this.layer.setActionId(2);
		} else if (!this.layer.setActionId(0)) {
			this.layer.setActionId(4);
		}

		this.syncLayerState();
	}

	/**
	 * Updates the layer state.
	 */
	public final void syncLayerState() {
		if (this.layer == null) {
			return;
		}

		boolean hidden = this.layer.isHidden();
		// Mode 0 forces hidden and mode 1 forces visible; any other mode keeps the layer's current
		// visibility. setHidden is called only on an actual change.
		switch (this.mode) {
			case 0:
				hidden = true;
				break;
			case 1:
				hidden = false;
		}

		if (hidden != this.layer.isHidden()) {
			this.layer.setHidden(hidden);
		}

	}

	/**
	 * Stores the flag bit value.
	 * @param enabled enabled state flag
	 * @param bit bit value
	 */
	public final void setFlagBit(boolean enabled, int bit) {
		if (enabled) {
			this.flags |= bit;
		} else {
			this.flags &= ~bit;
		}

	}

	/**
	 * Tests whether the flag bit.
	 * @param bit bit value
	 * @return boolean result
	 */
	public final boolean hasFlagBit(int bit) {
		return (this.flags & bit) != 0;
	}

	/**
	 * Returns the currency name.
	 * @param currencyType currency type
	 * @return currency name
	 */
	public static String currencyName(int currencyType) {
		// Types 8, 9 and 10 match the player attribute ids read in canAfford; any other type gets
		// the default name.
		return switch (currencyType) {
			case 8 -> "元宝";
			case 9 -> "声望";
			case 10 -> "铜钱";
			default -> "东方币";
		};
	}

	/**
	 * Returns whether the currency amounts are affordable.
	 * @param gold gold
	 * @param reputation reputation
	 * @param copper copper
	 * @param showWarnings show warnings flag
	 * @return boolean result
	 */
	public static boolean canAfford(int gold, int reputation, int copper, boolean showWarnings) {
		StringBuffer msg = new StringBuffer();
		Unit player = GameController.getPlayer();
		if (player == null) {
			return false;
		}

		boolean canUse = true;
		boolean canUseReputation = false;
		boolean goldEnough = true;
		boolean reputationEnough = true;
		boolean copperEnough = true;
		int g = player.getAttribute(8);
		int r = player.getAttribute(9);
		int c = player.getAttribute(10);
		g -= gold;
		r -= reputation;
		c -= copper;
		// Gold is checked against the requested amount alone; reputation may borrow whatever gold
		// remains after that.
		if (g < 0) {
			goldEnough = false;
			msg.append("元宝不够，需求" + gold + Constants.firstLabel + ColorText.colorize("(现有" + player.getAttribute(8) + ")", 16711680) + "\n");
			canUse = false;
		}
		String replaceMsg = "";
		if (r < 0) {
			canUseReputation = true;
			replaceMsg = "声望不够，需要" + ColorText.colorize((-r) + "元宝", 16711680) + "代替" + "\n" + "是否继续？";
			// Missing reputation can be covered by leftover gold
			if (g + r < 0) {
				msg.append("声望不够，需求" + reputation + Constants.secondLabel + ColorText.colorize("(现有" + player.getAttribute(9) + ")", 16711680) + "\n");
				canUse = false;
				reputationEnough = false;
			}
		}
		if (c < 0) {
			msg.append("铜钱" + Constants.thirdLabel + "不够，" + "需求" + copper + ColorText.colorize("(现有" + player.getAttribute(10) + ")", 16711680) + "\n");
			canUse = false;
			copperEnough = false;
		}
		// Shortages are handled in a fixed order: gold or reputation first (offer recharge), then
		// the gold-for-reputation confirmation, then copper. The copper line is already in msg, so
		// a recharge alert also lists missing copper.
		if (!goldEnough || !reputationEnough) {
			String alertMsg = msg.toString() + "是否跳到充值？";
			byte c2 = UiScreen.showConfirmWithTimeout("金钱不够", alertMsg, 6);
			if (c2 == 1) {
				UiScreen.showPurchaseMenu();
			}

			return false;
		}

		if (reputationEnough && canUseReputation) {
			byte c3 = UiScreen.showConfirmWithTimeout("声望不够", replaceMsg, 3);
			if (c3 != 1) {
				return false;
			}
		}

		if (!copperEnough) {
			UiScreen.showMessage("铜钱不够", msg.toString());
			return false;
		}

		return canUse;
	}

	/**
	 * Returns whether the report amounts are affordable.
	 * @param gold gold
	 * @param reputation reputation
	 * @param copper copper
	 * @param msg output message text
	 * @return boolean result
	 */
	public static boolean canAffordReport(int gold, int reputation, int copper, StringBuffer msg) {
		// This applies the totals with short labels and colour 0.
		return applyCost(gold, reputation, copper, msg, true, 0);
	}

	/**
	 * Updates the cost.
	 * @param gold gold
	 * @param reputation reputation
	 * @param copper copper
	 * @param msg output message text
	 * @param useShortName use short name flag
	 * @param msgColor output colour
	 * @return boolean result
	 */
	public static boolean applyCost(int gold, int reputation, int copper, StringBuffer msg, boolean useShortName, int msgColor) {
		// Negative totals are rejected before anything is changed.
		if (gold < 0 || reputation < 0 || copper < 0) {
			return false;
		}

		Unit player = GameController.getPlayer();
		if (player == null) {
			return false;
		}

		// With no buffer supplied, the messages are built and then discarded.
		if (msg == null) {
			msg = new StringBuffer();
		}

		// The arguments are the new totals, not costs. A negative difference is reported as a
		// deduction, a positive one as a gain, and the totals are then written directly.
		int costG = gold - player.getAttribute(8);
		int costR = reputation - player.getAttribute(9);
		int costC = copper - player.getAttribute(10);
		String rS = null;
		String gS = null;
		String cS = null;
		if (costG < 0) {
			gS = useShortName ? Constants.firstLabel : "元宝";
			gS = gS + (-costG);
			msg.append("扣除" + ColorText.colorize(gS, msgColor) + "\n");
		} else if (costG > 0) {
			gS = useShortName ? Constants.firstLabel : "元宝";
			gS = gS + costG;
			msg.append("增加" + ColorText.colorize(gS, msgColor) + "\n");
		}

		if (costR < 0) {
			rS = useShortName ? Constants.secondLabel : "声望";
			rS = rS + (-costR);
			msg.append("扣除" + ColorText.colorize(rS, msgColor) + "\n");
		} else if (costR > 0) {
			rS = useShortName ? Constants.secondLabel : "声望";
			rS = rS + costR;
			msg.append("增加" + ColorText.colorize(rS, msgColor) + "\n");
		}

		if (costC < 0) {
			cS = useShortName ? Constants.thirdLabel : "铜钱";
			cS = cS + (-costC);
			msg.append("扣除" + ColorText.colorize(cS, msgColor) + "\n");
		} else if (costC > 0) {
			cS = useShortName ? Constants.thirdLabel : "铜钱";
			cS = cS + costC;
			msg.append("增加" + ColorText.colorize(cS, msgColor) + "\n");
		}

		player.resistA = gold;
		player.resistB = reputation;
		player.resistC = copper;
		return true;
	}

	/**
	 * Clears the marks.
	 * @param node node whose parent mark is cleared
	 */
	public static void clearMarks(MapNode node) {
		Object[] marks = null;
		if (marks != null) {
			for (int i = 0; i < marks.length; ++i) {
				MapNode mark;
				if ((mark = (MapNode) marks[i]) != null) {
					mark.setFlagBit(false, 64);
				}
			}
		}

		MapNode parent;
		if ((parent = node.parent) != null) {
			parent.setFlagBit(false, 64);
		}
	}

}
