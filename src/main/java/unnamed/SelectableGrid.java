/*
 * A grid container whose cells are LayoutNode children; it keeps one selected cell and a window,
 * firstVisible..lastVisible, over a label list of count entries. The key handlers move the
 * selection through all children or, when layout[0] is 4 or 8, within one row or column. pageUp
 * and pageDown shift the window by one child count, and setLabels rewrites each cell's text for
 * the window. Every selection path ends in setSelected, which updates selected, selectedIndex and
 * lastIndex and moves the focus flag.
 */
package unnamed;

import java.util.Vector;

// 可选择的网格容器
// 扩展 Entry，增加可见范围管理和选中态功能
public final class SelectableGrid extends Entry {

	public LayoutNode selected;     // 当前选中节点
	public int selectedIndex;       // 当前选中索引
	public int lastIndex;           // 上一次选中索引

	private boolean pending;
	/**
	 * The number of labels last passed to setLabels; it bounds lastVisible and hasNext. It is a
	 * byte, so more than 127 labels wrap around.
	 */
	byte count;
	private boolean dirty;
	/**
	 * The ids given to loadItemsWithIds, in child order, searched by selectById.
	 */
	private int[] ids;

	public SelectableGrid(int[] args) {
		super(args);
		this.pending = false;
		this.dirty = false;
		this.setState(53);
		this.setScrollable(true);
	}

	public final void reset() {
		if (children == null) return;
		
		// 重置可见范围
		resetRange();
		pending = true;
	}
	
	private void resetRange() {
		firstVisible = 0;
		lastVisible = children.size() - 1;
	}
	
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	// flag 为真时在同一列中查找，否则在同一行中查找
	private void selectInLine(boolean flag, boolean tryNext) {
	    if (selectedIndex < 0) return;
	    
	    int cols = getColumns();
	    int row = selectedIndex / cols;
	    int col = selectedIndex % cols;
	    
	    int currentPos = 0;
	    int idx = 0;
	    Vector line = new Vector();
	    
	    for (int i = 0; i < children.size(); i++) {
	        LayoutNode node = (LayoutNode) children.elementAt(i);
	        if (node == null) continue;
	        
	        boolean match = flag ? (i % cols == col) : (i / cols == row);
	        if (match) {
	            line.addElement(node);
	            if (i == selectedIndex) {
	                currentPos = idx;
	            }
	            idx++;
	        }
	    }
	    
	    if (tryNext) {
	        selectNextIn(line, currentPos);
	    } else {
	        selectPrevIn(line, currentPos);
	    }
	    
	    if (selected != null && selected != line.elementAt(0)) {
	        line.elementAt(line.size() - 1);
	    }
	}

	private boolean hasPrev() {
		return firstVisible > 0;
	}

	private boolean hasNext() {
		return lastVisible < count - 1;
	}

	/**
	 * Without flag, and while selectedIndex is above 0, the selection moves back inside the page.
	 * Paging selects the last selectable cell, because searching back from 0 wraps to the end, and
	 * moves the window back by one child count, clamped at 0. With 4 children, firstVisible 6 and
	 * count 12, the window becomes 2..5.
	 */
	public final void pageUp(boolean flag) {
		if (!flag && this.selectedIndex > 0) {
			this.selectPrev();
			return;
		}
		if (!this.hasPrev()) {
			return;
		}
		this.selectPrevIn(this.children, 0);
		this.firstVisible = this.firstVisible - this.children.size();
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}
		this.lastVisible = this.firstVisible + this.children.size() - 1;
		if (this.lastVisible > this.count - 1) {
			this.lastVisible = this.count - 1;
		}
	}

	/**
	 * Mirrors pageUp. Paging selects the first cell, because searching forward from size-1 wraps
	 * to 0, and the window end is clamped to count-1. firstVisible is then set so the window holds
	 * a full page. With 4 children, window 4..7 and count 10, lastVisible clamps from 11 to 9 and
	 * firstVisible becomes 6.
	 */
	public final void pageDown(boolean flag) {
		if (!flag && this.selectedIndex < this.children.size() - 1 && this.selectedIndex < this.count - 1) {
			this.selectNext();
			return;
		}
		if (!this.hasNext()) {
			return;
		}
		this.selectNextIn(this.children, this.children.size() - 1);
		this.lastVisible = this.lastVisible + this.children.size();
		if (this.lastVisible > this.count - 1) {
			this.lastVisible = this.count - 1;
		}
		this.firstVisible = this.lastVisible - this.children.size() + 1;
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}
	}

	/**
	 * Cell j shows args[firstVisible+j], and cells past the last label are disabled. flag holds
	 * Integer data per label index, and a cell whose data equals index is selected. If index is
	 * present in flag, the window restarts at 0 and pages down until the matching cell is shown or
	 * no later page remains. A positive i2 uses setTextWithFont.
	 */
	public final void setLabels(String[] args, Vector flag, int index, int i2) {
		if (args == null) {
			return;
		}
		this.count = (byte) args.length;
		if (this.children == null) {
			return;
		}
		boolean flag2 = false;
		if (index != -1) {
			for (int i = 0; i < flag.size(); i++) {
				Object obj = flag.elementAt(i);
				if (obj == null) {
					continue;
				}
				if (((Integer) obj).intValue() == index) {
					flag2 = true;
					resetRange();
					break;
				}
			}
		}
		boolean found = false;
		while (true) {
			for (int j = 0; j < this.children.size(); j++) {
				TextBox child = (TextBox) getChild(j);
				int childIndex = j + this.firstVisible;
				String label = null;
				if (childIndex >= 0 && childIndex <= args.length - 1) {
					label = args[childIndex];
				}
				if (i2 > 0) {
					child.setTextWithFont(label, i2);
				} else {
					child.setText(label);
				}
				// The data is looked up by label index, not by cell index, so it follows the
				// window.
				if (!Utils.isInvalidIndex(childIndex, flag)) {
					Object obj = flag.elementAt(childIndex);
					child.setUserData(obj);
					if (obj != null && ((Integer) obj).intValue() == index) {
						found = true;
						setSelected(child);
					}
				}
				child.setEnabled(label != null);
			}
			if (!flag2 || found) {
				return;
			}
			if (!this.hasNext()) {
				return;
			}
			// pageDown(true) always pages, not just moves the selection; the loop then redraws the
			// cells.
			this.pageDown(true);
		}
	}

	/**
	 * Enables the elements with keys 0x5d and 0x5e only when labels exist before or after the
	 * window.
	 */
	public final void updateNav(UiScreen container) {
		TextBox prevBtn = (TextBox) container.getElementByKey(0x5d);
		if (prevBtn != null) {
			prevBtn.setEnabled(this.hasPrev());
		}
		TextBox nextBtn = (TextBox) container.getElementByKey(0x5e);
		if (nextBtn != null) {
			nextBtn.setEnabled(this.hasNext());
		}
	}

	/**
	 * Maps the id with Formatter.mapId, then selects the child at the first position whose stored
	 * id matches; nothing changes if no ids are loaded or none match.
	 */
	public final void selectById(int targetId) {
		if (this.ids == null) {
			return;
		}
		targetId = Formatter.mapId(targetId);
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == targetId) {
				this.setSelected(this.getChild(i));
				return;
			}
		}
	}

	public final void keyLeft() {
		if (!this.focused) {
			return;
		}
		if (!this.acceptsKey(256)) {
			return;
		}
		// For 4 and 8, left and right step through the current column and up and down through the
		// current row; any other value steps through all children in order.
		int link = this.layout[0];
		switch (link) {
		case 4:
		case 8:
			this.selectInLine(true, false);
			break;
		default:
			this.selectPrev();
		}
	}

	public final void keyRight() {
		if (!this.focused) {
			return;
		}
		if (!this.acceptsKey(512)) {
			return;
		}
		int link = this.layout[0];
		switch (link) {
		case 4:
		case 8:
			this.selectInLine(true, true);
			break;
		default:
			this.selectNext();
		}
	}

	public final void keyUp() {
		if (!this.focused) {
			return;
		}
		if (!this.acceptsKey(0x400)) {
			return;
		}
		int link = this.layout[0];
		switch (link) {
		case 4:
		case 8:
			this.selectInLine(false, false);
			break;
		default:
			this.selectPrev();
		}
	}

	public final void keyDown() {
		if (!this.focused) {
			return;
		}
		if (!this.acceptsKey(0x800)) {
			return;
		}
		int link = this.layout[0];
		switch (link) {
		case 4:
		case 8:
			this.selectInLine(false, true);
			break;
		default:
			this.selectNext();
		}
	}

	private void selectNext() {
		this.selectNextIn(this.children, this.selectedIndex);
	}

	/**
	 * Checks the size-1 entries after startIndex, wrapping with modulo, and selects the first
	 * visible, selectable one; size 5 from start 3 checks 4, 0, 1, 2. The start entry is never
	 * checked, so a one-entry list selects nothing. The range check skips the negative results a
	 * negative start can give.
	 */
	private void selectNextIn(Vector searchList, int startIndex) {
		if (searchList == null) {
			return;
		}
		int size = searchList.size();
		for (int offset = 1; offset <= size - 1; offset++) {
			int index = (startIndex + offset) % size;
			if (index >= 0 && index < size) {
				LayoutNode child = (LayoutNode) searchList.elementAt(index);
				if (child == null) {
					continue;
				}
				if (!child.isVisible() || !child.isSelectable()) {
					continue;
				}
				this.setSelected(child);
				return;
			}
		}
	}

	private void selectPrev() {
		this.selectPrevIn(this.children, this.selectedIndex);
	}

	/**
	 * Searches the same way but backward, so size 5 from start 1 checks 0, 4, 3, 2. Unlike
	 * selectNextIn, a one-entry list selects that entry if it qualifies.
	 */
	private void selectPrevIn(Vector searchList, int startIndex) {
		if (searchList == null) {
			return;
		}
		int size = searchList.size();
		if (size == 1) {
			LayoutNode child = (LayoutNode) searchList.elementAt(0);
			if (child == null) {
				return;
			}
			if (child.isVisible() && child.isSelectable()) {
				this.setSelected(child);
				return;
			}
			return;
		}
		for (int offset = 1; offset <= size - 1; offset++) {
			int index = (startIndex - offset + size) % size;
			if (index >= 0 && index < size) {
				LayoutNode child = (LayoutNode) searchList.elementAt(index);
				if (child == null) {
					continue;
				}
				if (!child.isVisible() || !child.isSelectable()) {
					continue;
				}
				this.setSelected(child);
				return;
			}
		}
	}

	/**
	 * Selects the visibleIndex-th child among the visible, selectable ones; an out-of-range index
	 * does nothing. Afterwards lastIndex is set equal to selectedIndex, dropping the previous
	 * index.
	 */
	public final void selectVisible(int visibleIndex) {
		Component parent = this;
		Vector visibleChildren = new Vector();
		for (int i = 0; i < parent.children.size(); i++) {
			LayoutNode child = (LayoutNode) parent.children.elementAt(i);
			if (child == null) {
				continue;
			}
			if (!child.isVisible() || !child.isSelectable()) {
				continue;
			}
			visibleChildren.addElement(child);
		}
		if (visibleChildren.size() <= 0) {
			return;
		}
		if (visibleIndex < 0 || visibleIndex >= visibleChildren.size()) {
			return;
		}
		this.setSelected((LayoutNode) visibleChildren.elementAt(visibleIndex));
		this.lastIndex = this.selectedIndex;
	}

	/**
	 * If the child is null or hidden, the nearest qualifying entry before it is selected, wrapping
	 * to the end.
	 */
	public final void selectAt(int targetIndex) {
		LayoutNode child = this.getChild(targetIndex);
		if (child == null || !child.isVisible()) {
			this.selectPrevIn(this.children, targetIndex);
			return;
		}
		this.setSelected(child);
	}

	/**
	 * lastIndex takes the old index before indexOf sets the new one. The listener is called only
	 * when both nodes are non-null and the owner's kind is above 0. The old node's flag is cleared
	 * before the new one's is set, so reselecting the same node leaves it set.
	 */
	public final void setSelected(LayoutNode newSelected) {
		LayoutNode oldSelected = this.selected;
		this.selected = newSelected;
		this.lastIndex = this.selectedIndex;
		this.selectedIndex = indexOf(newSelected);
		if (oldSelected != null && this.selected != null && this.selected.listener != null && owner != null && owner.getKind() > 0) {
			this.selected.listener.onFocusChanged(oldSelected, newSelected);
		}
		SelectableGrid.setFocus(oldSelected, false);
		SelectableGrid.setFocus(this.selected, true);
	}

	private static void setFocus(LayoutNode entry, boolean focus) {
		if (entry == null) {
			return;
		}
		entry.setVisibleFlag(focus);
	}

	public final void loadItems(TextBox template, String[] labels, int i2) {
		loadItemsWithIds(template, labels, null, null, i2);
	}

	/**
	 * Appends one template copy per label, with its text and user data set to the label.
	 * Non-negative ids[i] and textColors[i] become icon indices under 1024 and 2048. The method
	 * ends by selecting the first visible, selectable child.
	 */
	public final void loadItemsWithIds(TextBox template, String[] labels, int[] ids, int[] textColors, int textSize) {
		if (template == null) {
			return;
		}
		if (labels == null) {
			return;
		}
		// skinScale is the owner's layout index, or 4 if the owner has no layout, or 0 with no
		// owner. It is added to heights cut down to textSize and taken off posY when autoSize
		// resizes.
		int skinScale = 0;
		if (this.owner != null) {
			skinScale = this.owner.getLayout() != null ? this.owner.getLayout().getIndex() : 4;
		}
		this.ids = ids;
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			TextBox clone = (TextBox) template.copy();
			clone.setText(label);
			clone.setUserData((Object) label);
			if (!Utils.isInvalidIndex(i, ids) && ids[i] >= 0) {
				clone.setIconIndex((byte) ids[i], 1024);
			}
			if (!Utils.isInvalidIndex(i, textColors) && textColors[i] >= 0) {
				clone.setIconIndex((byte) textColors[i], 2048);
			}
			if (textSize > 0 && textSize < clone.getPosY()) {
				clone.setHeight(textSize + skinScale);
			}
			addChild(clone);
		}
		doLayout();
		if (this.autoSize && this.getParent() != null) {
			for (int i = 0; i < getChildCount(); i++) {
				LayoutNode child = this.getChild(i);
				child.setHeight(child.getPosY() - skinScale);
			}
		}
		this.selectVisible(0);
	}

	/**
	 * Removes every child from the end, then adds the same number of new template copies, so the
	 * cell count stays the same.
	 */
	public final boolean replaceChildren(LayoutNode template) {
		if (template == null) {
			return false;
		}
		int count = getChildCount();
		for (int j = count - 1; j >= 0; j--) {
			removeChild(this.getChild(j), false);
		}
		for (int j = 0; j < count; j++) {
			addChild(template.copy());
		}
		invalidate();
		return true;
	}

	public final LayoutNode copy() {
		int[] tmpGridEntryArgs = copyAttrs();
		SelectableGrid tmpGrid = new SelectableGrid(tmpGridEntryArgs);
		super.copyFieldsTo(tmpGrid);
		super.copyState(tmpGrid);
		super.copyState(tmpGrid);
		return tmpGrid;
	}

	/**
	 * Shows the items in the cells: cell i shows item i (an Equipment) and holds it as its data;
	 * cells past the end are cleared.
	 */
	public final void setItems(Vector items) {
		for (int i = 0; i < getChildCount(); i++) {
			LayoutNode cell = getChild(i);
			Equipment item = null;
			if (items != null && i < items.size()) {
				item = (Equipment) items.elementAt(i);
			}
			// Only ProgressIconItem cells have their view filled.
			if (cell instanceof ProgressIconItem) {
				UiRefresher.fillSlotView(item, (ProgressIconItem) cell, 0);
			}
			cell.setUserData(item);
		}
	}
}
