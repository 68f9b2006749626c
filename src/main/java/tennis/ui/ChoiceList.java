package tennis.ui;

import javax.microedition.lcdui.Graphics;
import tennis.GameScreen;

public final class ChoiceList extends Button {

	// selected item, items and their enabled state
	public int selectedIndex = 0;
	private String[] items = null;
	private boolean[] checked = null;
	private int checkedCount;

	public ChoiceList(GameScreen game, String[] items) {
		super(0, 0, game.imageCache);
	}

	// enable/disable single item
	public final void setChecked(int index, boolean enabled) {
		// Out-of-range indices are ignored. The count is rebuilt over the whole array, so repeated
		// calls stay consistent.
		if ((index >= 0) && (index < checked.length)) {
			checked[index] = enabled;

			// update number of checked items
			checkedCount = 0;
			for (int i = 0; i < checked.length; i++) {
				if (checked[i])
					checkedCount++;
			}
		}
	}

	// set list of items to display
	public final void setItems(String[] items) {
		// Must run before moveSelection, setChecked or paint, which all use items and checked.
		this.items = items;

		// allocate array for checked items
		checked = new boolean[items.length];

		// mark list as checked (all selected)
		int i;
		for (i = 0; i < checked.length; i++)
			checked[i] = true;

		// update size
		selectedIndex = 0;
		checkedCount = checked.length;
	}

	// scroll up or down to next valid item in list
	public final boolean moveSelection(int keysPressed) {
		int i;

		// process down key
		if ((keysPressed & 0x40) != 0) {

			// look for next valid item
			for (i = selectedIndex + 1; i < items.length; i++) {
				// Unchecked items are skipped. At either end the selection stays put and false is
				// returned; there is no wrap-around.
				if (checked[i]) {
					selectedIndex = i;
					return true;
				}
			}
		}
		else
		if ((keysPressed & 2) != 0) {

			// look for previous valid item
			for (i = selectedIndex - 1; i >= 0; i--) {
				if (checked[i]) {
					selectedIndex = i;
					return true;
				}
			}
		}
		return false;
	}

	// paint list
	public final void paint(Graphics g) {
		if (!visible)
			return;

		// center list on screen
		int totalHeight = checkedCount * height - (checkedCount - 1);
		// Frames overlap by one pixel; e.g. 3 items of height 20 take 58 pixels. The list is
		// centred on a 240 by 320 area.
		int left = (240 - width) / 2;
		int top = (320 - totalHeight) / 2;

		// draw selectors for all checked items
		int i;
		for (i = 0; i < items.length; i++) {
			if (checked[i]) {

				// select current item
				selected = selectedIndex == i;
				// If selectedIndex points at an unchecked item, no row is highlighted.
				g.translate(left, top);
				drawFrame(g);
				text = items[i];
				drawLabel(g);
				g.translate(-left, -top);
				top += height - 1;
			}
		}
	}
}
