package tennis.ui;

import javax.microedition.lcdui.Graphics;
import tennis.GameScreen;
import tennis.Texts;

public final class OptionsMenu {

	private GameScreen game = null;
	private MainScreen navigator = null;

	// option selection controls
	private OptionSelector[] options = null;

	// index of selected field
	private int optionCount, selectedIndex;

	// local text table
	private static final int 	TXT_NEW_LANGUAGE	= 1005,
								TXT_VOLUME			= 1007;

	// option values
	private static final int	OPTION_LANGUAGE	= 0,
								OPTION_VOLUME	= 1,
								OPTION_SETS		= 2,
								OPTION_GAMES	= 3,
								OPTION_THEME	= 4;

	// initialize options menu
	public OptionsMenu(GameScreen game, MainScreen navigator) {
		this.game = game;
		this.navigator = navigator;

		// option selector spacing
		optionCount = 4;
		// One selector per OPTION_ constant, indices 0 to 4.
		optionCount++;
		options = new OptionSelector[4 + 1];

		// compute option selector positions
		int i, top = 0, height = ImageCache.rowHeight - 1;
		// Each y is a selector's centre and selectors overlap by one pixel, so the stack is
		// centred on y 150; e.g. height 20 puts centres at 110, 130, 150, 170, 190.
		top = 150 - ((optionCount - 1) * height / 2);
		for (i = 0; i <= 4; i++) {
			options[i] = new OptionSelector(120, top, game, null);
			top += height;
		}
	}

	// paint selectors for each option
	public final void paint(Graphics g) {
		int i;
		for (i = 0; i <= 4; i++) {
			if (options[i] != null)
				options[i].paint(g);
		}
	}

	// update highlighted selector
	private void updateHighlight() {
		int i;
		for (i = 0; i <= 4; i++) {
			if (options[i] == null)
				continue;

			int	selectedFlags;
			// Only the selected row gets flags 3, showing both the right (1) and left (2) arrows.
			if (i == selectedIndex) {
				options[i].selected = true;

				// display right/left arrows
				selectedFlags = 3;
			}
			else {
				options[i].selected = false;
				selectedFlags = 0;
			}
			options[i].flags = selectedFlags;
		}
	}

	// populate option controls
	public final void populateOptions() {

		// option texts for each selector
		String[][] textTable = {
			{
				Texts.getText(3),
				Texts.getText(4),
				Texts.getText(5),
				Texts.getText(6),
				Texts.getText(7),
				Texts.getText(8)
			},
			{
				Texts.getText(TXT_VOLUME) + ": 0",
				Texts.getText(TXT_VOLUME) + ": 25",
				Texts.getText(TXT_VOLUME) + ": 50",
				Texts.getText(TXT_VOLUME) + ": 75",
				Texts.getText(TXT_VOLUME) + ": 100"
			},
			{
				Texts.getText(1012),
				Texts.getText(1011),
				Texts.getText(1010)
			},
			{
				Texts.getText(1013),
				Texts.getText(1014)
			},
			{
				Texts.getText(11) + ": " + Texts.getText(12),
				Texts.getText(11) + ": " + Texts.getText(13),
				Texts.getText(11) + ": " + Texts.getText(14),
				Texts.getText(11) + ": " + Texts.getText(15),
				Texts.getText(11) + ": " + Texts.getText(16),
				Texts.getText(11) + ": " + Texts.getText(17),
				Texts.getText(11) + ": " + Texts.getText(18)
			}
		};

		// update options
		int i;
		// textTable rows follow the OPTION_ indices. The entry order in each row must match the
		// value mapping in handleKey.
		for (i = 0; i <= 4; i++) {
			if (options[i] != null)
				options[i].setOptions(textTable[i]);
		}

		// Selection returns to the first row whenever the texts are rebuilt, including after a
		// language change.
		selectedIndex = 0;
		updateHighlight();

		int index;

		// update displayed options
		options[OPTION_LANGUAGE].select(GameScreen.language);
		// Volume steps of 25 map to entries 0 to 4; e.g. volume 60 shows entry 2, "50".
		options[OPTION_VOLUME].select(game.volume / 25);

		// set number of sets in match input
		switch (game.setsPerMatch) {
			// Sets 1, 3 and 5 map to entries 0, 1 and 2; any other value shows entry 0.
			case 1: index = 0; break;
			case 3: index = 1; break;
			case 5: index = 2; break;
			default: index = 0; break;
		}
		options[OPTION_SETS].select(index);

		// set number of games in set input
		switch (game.gamesPerSet) {
			// Games entries are listed as 6 then 2, so 2 maps to entry 1.
			case 2: index = 1; break;
			case 6: index = 0; break;
			default: index = 0; break;
		}
		options[OPTION_GAMES].select(index);

		// set theme input
		index = game.theme - 12;
		// Themes 12 to 18 map to the seven theme entries. select ignores any other index, leaving
		// entry 0 shown.
		options[OPTION_THEME].select(index);
	}

	// change option selection
	public final boolean handleKey(int heldKeys, int pressedKeys, int elapsed) {

		// reset key state of every selector
		int i;
		for (i = 0; i <= 4; i++) {
			if (options[i] != null)
				options[i].handleKey(0);
		}

		// change selected option or move selection up or down
		if ((pressedKeys & 0x24) != 0) {
			// Keys 0x20 and 4 cycle the selector first, so the case below reads the new
			// selectedIndex.
			options[selectedIndex].handleKey(pressedKeys);

			// apply new option value
			switch (selectedIndex) {

				// change language
				case OPTION_LANGUAGE:

					// select language
					GameScreen.language = options[OPTION_LANGUAGE].selectedIndex;
					// Must be set before populateOptions and before the message text is fetched,
					// so both come out in the new language.
					Texts.setLanguage(GameScreen.language, game);

					// repopulate options in new language
					populateOptions();

					// display message in matching language
					navigator.showMessage(Texts.getText(TXT_NEW_LANGUAGE), -1, 1009);
					break;
	
				// change sound volume
				case OPTION_VOLUME:

					// compute new volume
					int newVolume = options[OPTION_VOLUME].selectedIndex * 25;
					// Acts only when the chosen step differs from the current volume.
					if (newVolume != game.volume) {

						// start playing music if volume up from off
						if (game.volume == 0) {
							game.volume = newVolume;
							game.soundBank.applyVolume();
							game.soundBank.play(0);
						}
						else {
		
							// change volume
							game.volume = newVolume;
							game.soundBank.applyVolume();
						}
					}
					break;

				// change number of sets per match
				case OPTION_SETS:
					int setsPerMatch;
					switch (options[OPTION_SETS].selectedIndex) {
						// Inverse of the mapping in populateOptions: entries 0, 1, 2 give 1, 3, 5
						// sets.
						case 0: setsPerMatch = 1; break;
						case 1: setsPerMatch = 3; break;
						default: setsPerMatch = 5; break;
					}
					game.setsPerMatch = setsPerMatch;
					break;

				// change number of games per set
				case OPTION_GAMES:
					int gamesPerSet;
					switch (options[OPTION_GAMES].selectedIndex) {
						// Entry 0 gives 6 games per set, entry 1 gives 2.
						case 0: gamesPerSet = 6; break;
						default: gamesPerSet = 2; break;
					}
					game.gamesPerSet = gamesPerSet;
					break;

				// change theme
				case OPTION_THEME:

					// Inverse of theme - 12 in populateOptions.
					game.theme = options[OPTION_THEME].selectedIndex + 12;

					navigator.clearBackground();
					navigator.loadBackground(game.theme);
					break;
			}
		}
		else
		if ((pressedKeys & 2) != 0) {
			// Up key stops at the first row and steps back down if that row has no selector.
			selectedIndex--;

			// check for out of bounds
			if (selectedIndex < 0)
				selectedIndex = 0;

			if (options[selectedIndex] == null)
				selectedIndex++;

			// highlight new selection
			updateHighlight();
		}
		else
		if ((pressedKeys & 0x40) != 0) {
			// Down key stops at the last row.
			selectedIndex++;
			if (selectedIndex > 4)
				selectedIndex = 4;

			// highlight new selection
			updateHighlight();
		}

		// Always false, whatever key was handled.
		return false;
	}
}
