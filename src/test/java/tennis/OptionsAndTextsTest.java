/*
 * Tests the options menu, Texts and ChoiceList on the running game's objects directly, calling
 * handleKey and setLanguage rather than pressing keys, after starting the MIDlet and waiting at
 * the sound prompt.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.ChoiceList;
import tennis.ui.OptionSelector;
import tennis.ui.OptionsMenu;

public class OptionsAndTextsTest {
	private static GameScreen game;

	@BeforeClass
	public static void host() throws Exception {
		GameDriver.start();
		GameDriver.waitState(401);
		game = GameDriver.game;
	}

	/**
	 * Maps an options row to the setting it writes: language, volume, sets, games per set, skin.
	 */
	private static int setting(int row) {
		switch (row) {
		case 0: return GameEngine.language;
		case 1: return game.volume;
		case 2: return game.setsPerMatch;
		case 3: return game.gamesPerSet;
		default: return game.theme;
		}
	}

	@Test
	public void everyOptionEntryStoresItsValueAndIsShownAgainFromIt() throws Exception {
		// For each row, lists the values in the order that one right step (key bit 0x20) reaches
		// them from index 0, the last wrapping back; key bit 0x40 moves down a row. Volume and
		// skin are reset so their rows start at index 0. After each step, populateOptions rebuilds
		// the rows from the stored settings, so selectedIndex (v + 1) % length shows the value was
		// read back; for volume, the first step stores 25 at index 1 and the fifth stores 0 at
		// index 0.
		int[][] values = { { 1, 2, 3, 4, 5, 0 }, { 25, 50, 75, 100, 0 }, { 3, 5, 1 }, { 2, 6 },
				{ 13, 14, 15, 16, 17, 18, 12 } };
		OptionsMenu options = GameDriver.menus().optionsView;
		game.volume = 0;
		game.theme = 12;
		for (int row = 0; row < 5; row++) {
			for (int v = 0; v < values[row].length; v++) {
				options.populateOptions();
				for (int i = 0; i < row; i++)
					options.handleKey(0, 0x40, 0);
				options.handleKey(0, 0x20, 0);
				assertEquals(values[row][v], setting(row));
				options.populateOptions();
				OptionSelector shown = ((OptionSelector[]) GameDriver.field(options, "options"))[row];
				assertEquals((v + 1) % values[row].length, shown.selectedIndex);
			}
		}
	}

	@Test
	public void textsFollowTheLanguageAndTheRosterNamesFollowTheTables() {
		// Language 0 gives the Chinese tables, and 2 gives non-Chinese texts and names. With -1,
		// text 0 still answers but text 1000 is empty. With pendingRefresh set, a renamed first
		// player keeps its name through the switch to 0, and the flag is cleared.
		Texts.setLanguage(0, game);
		assertEquals("\u4e16\u754c\u5de1\u56de\u8d5b", Texts.getText(0));
		assertEquals("\u4e3b\u83dc\u5355", Texts.getText(1046));
		assertEquals("\u53d6\u6d88", Texts.getText(1043));
		assertEquals("\u8d3e\u68ee", game.roster.players[0].name);
		Texts.setLanguage(2, game);
		assertFalse(Texts.isChinese);
		assertEquals("World Tour", Texts.getText(0));
		assertEquals("Continuer le match", Texts.getText(1000));
		assertEquals("Jason Finlow", game.roster.players[0].name);
		Texts.setLanguage(-1, game);
		assertEquals("World Tour", Texts.getText(0));
		assertEquals("", Texts.getText(1000));
		game.roster.players[0].name = "ANNA";
		Texts.pendingRefresh = true;
		Texts.setLanguage(0, game);
		assertTrue(Texts.isChinese);
		assertEquals("ANNA", game.roster.players[0].name);
		assertFalse(Texts.pendingRefresh);
	}

	@Test
	public void aLanguageChangeRenamesPlayersByIdKeepsTheRegisteredOneAndDrawsAnyName() throws Exception {
		// After ranking, a switch to language 1 with pendingRefresh renames other entries by id
		// but keeps the registered player's own name, and players[0] keeps the name it had under
		// language 0. The font must then draw that name on a 240 by 320 image, and the last call
		// restores language 0.
		GameEngine engine = GameDriver.engine();
		PlayerRoster roster = engine.roster;
		Texts.setLanguage(0, engine);
		roster.players[5].score = 90;
		roster.sortByRank();
		roster.players[3].registered = true;
		roster.players[3].name = "ANNA";
		Texts.pendingRefresh = true;
		Texts.setLanguage(1, engine);
		assertEquals("Frans Niehuijs", roster.players[5].name);
		assertEquals("Tyrone Gardner", roster.players[1].name);
		assertEquals("ANNA", roster.players[3].name);
		assertEquals("\u8d3e\u68ee", roster.players[0].name);
		engine.imageCache.font.draw(Image.createImage(240, 320).getGraphics(), roster.players[0].name, 0, 0, 0);
		Texts.setLanguage(0, engine);
	}

	@Test
	public void choiceListSkipsUncheckedItemsAndStopsAtTheEnds() {
		// With items 1 and 3 unchecked, bit 0x40 jumps from 0 to 2 and returns false at the end.
		// Bit 2 jumps back to 0 and returns false at the top.
		ChoiceList list = new ChoiceList(game, null);
		list.setItems(new String[] { "a", "b", "c", "d" });
		list.setChecked(1, false);
		list.setChecked(3, false);
		assertTrue(list.moveSelection(0x40));
		assertEquals(2, list.selectedIndex);
		assertFalse(list.moveSelection(0x40));
		assertEquals(2, list.selectedIndex);
		assertTrue(list.moveSelection(2));
		assertEquals(0, list.selectedIndex);
		assertFalse(list.moveSelection(2));
	}
}
