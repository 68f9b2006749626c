/*
 * Drives the real menus with key presses through new match, options, help, about and pause,
 * checking the state each key leads to and the settings it changes. Each test starts from the main
 * menu with the first item selected.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.game.GameCanvas;
import app.game.GameDriver;
import tennis.ui.ImageCache;
import tennis.ui.MainScreen;

public class MenusTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

	@Before
	public void mainMenu() throws Exception {
		GameDriver.toMainMenu();
	}

	@Test
	public void mainMenuSkipsNewMatchWithoutASaveAndBackAsksToExit() throws Exception {
		// With no saved match, item 2 opens state 32. Back there asks for confirmation in state
		// 60, and fire in that state returns to the main menu.
		GameDriver.choose(2, 32);
		GameDriver.press(BACK);
		GameDriver.waitState(60);
		GameDriver.press(FIRE);
		GameDriver.waitState(3);
		// Back on the main menu opens the exit dialog (state 7), and back there closes it again.
		GameDriver.press(BACK);
		GameDriver.waitState(7);
		GameDriver.press(BACK);
		GameDriver.waitState(3);
	}

	@Test
	public void optionsChangeLanguageVolumeSetsGamesAndSkin() throws Exception {
		GameDriver.choose(4, 5);
		// Right and left step each row through its values and wrap, so volume goes down from 0 to
		// 100. The skin row also changes ImageCache.themeDark, and left on the language row brings
		// the Chinese texts and names back.
		GameDriver.press(RIGHT);
		assertEquals(1, GameEngine.language);
		assertFalse(Texts.isChinese);
		assertEquals("Jason Finlow", GameDriver.game.roster.players[0].name);
		GameDriver.press(DOWN);
		int volume = GameDriver.game.volume;
		GameDriver.press(LEFT);
		assertEquals(volume == 0 ? 100 : volume - 25, GameDriver.game.volume);
		GameDriver.press(DOWN);
		GameDriver.press(LEFT);
		assertEquals(5, GameDriver.game.setsPerMatch);
		GameDriver.press(DOWN);
		GameDriver.press(RIGHT);
		assertEquals(2, GameDriver.game.gamesPerSet);
		GameDriver.press(DOWN);
		int dark = ImageCache.themeDark;
		GameDriver.press(RIGHT);
		assertEquals(12, GameDriver.game.theme);
		assertTrue(dark != ImageCache.themeDark);
		GameDriver.press(LEFT);
		GameDriver.press(UP);
		GameDriver.press(UP);
		GameDriver.press(UP);
		GameDriver.press(UP);
		GameDriver.press(LEFT);
		assertTrue(Texts.isChinese);
		assertEquals("\u8d3e\u68ee", GameDriver.game.roster.players[0].name);
		GameDriver.press(BACK);
		GameDriver.waitState(3);
	}

	@Test
	public void helpPagesThroughThreeChineseTexts() throws Exception {
		GameDriver.choose(5, 6);
		for (int i = 0; i < 3; i++) {
			GameDriver.press(RIGHT);
			GameDriver.press(DOWN);
		}
		GameDriver.press(UP);
		GameDriver.press(BACK);
		GameDriver.waitState(3);
	}

	@Test
	public void aboutScrollsThePublishersText() throws Exception {
		GameDriver.choose(6, 4);
		Thread.sleep(500);
		GameDriver.press(BACK);
		GameDriver.waitState(3);
	}

	@Test
	public void pauseShowsThePauseScreenAndBackReturnsThere() throws Exception {
		// Pausing on the main menu shows state 399 and sets the volume to 0. Pausing in a match
		// sets exitRequested instead, and back from there leaves a saved match, which choosing
		// item 1 then drops.
		Midlet.instance.pauseApp();
		assertEquals(399, MainScreen.state);
		assertEquals(0, GameDriver.game.volume);
		GameDriver.press(BACK);
		GameDriver.waitState(3);

		GameDriver.choose(0, 31);
		GameDriver.press(FIRE);
		GameDriver.waitForMatch();
		Midlet.instance.pauseApp();
		assertTrue(GameCanvas.exitRequested);
		GameDriver.press(BACK);
		GameDriver.waitState(3);
		assertTrue(GameDriver.game.active);
		assertTrue(GameDriver.game.hasSave(true));

		GameDriver.choose(1, 31);
		assertFalse(GameDriver.game.hasSave(true));
		GameDriver.press(BACK);
		GameDriver.waitState(3);
	}
}
