package tennis.ui;

import tennis.GameScreen;

public final class OptionSelector extends Button {

	// selected option, options and their enabled state
	public int selectedIndex = 0;
	private String[] options = null;
	private boolean[] enabled = null;

	public OptionSelector(int x, int y, GameScreen game, String[] options) {
		super(120, y, game.imageCache);
	}

	public final void setOptions(String[] options) {
		// Every option starts enabled, the first is shown and both side arrows are on. Must run
		// before select or handleKey.
		this.options = options;

		// allocate array for enabled items
		enabled = new boolean[options.length];

		// mark all items as enabled
		int i;
		for (i = 0; i < enabled.length; i++)
			enabled[i] = true;

		// show first option with right/left arrows
		select(0);
		flags = 3;
	}

	// select specified option
	public final void select(int index) {
		// An out-of-range or disabled index leaves the selection and text unchanged.
		if ((index >= 0) && (index < options.length) && enabled[index]) {
			selectedIndex = index;
			setText(options[index]);
		}
	}

	// cycle to next or previous enabled option
	public final boolean handleKey(int keysPressed) {

		// process right key
		if ((keysPressed & 0x20) != 0) {
			// Right key moves to the next enabled option, wrapping to the start. At least one
			// option must be enabled or this loop never ends.
			do {
				selectedIndex++;
				if (selectedIndex >= options.length)
					selectedIndex = 0;
			} while (!enabled[selectedIndex]);

			// update button text
			select(selectedIndex);
			return true;
		}
		else
		if ((keysPressed & 4) != 0) {
			// Left key moves back, wrapping to the last option.
			do {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = options.length - 1;
			} while (!enabled[selectedIndex]);

			// update button text
			select(selectedIndex);
			return true;
		}
		else
			return false;
	}
}
