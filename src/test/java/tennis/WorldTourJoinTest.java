package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.MainScreen;

public class WorldTourJoinTest {
	private static final int LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6;

	/**
	 * From the main menu: World Tour, the character steps right to the given one, a four-letter
	 * name and a three-letter country typed on the keypad, each confirmed with the left soft key.
	 */
	static void join(int character) throws Exception {
		GameDriver.choose(2, 32);
		assertEquals(1, GameDriver.menus().worldTour.state);
		for (int i = 0; i < character; i++)
			GameDriver.press(RIGHT);
		GameDriver.press(FIRE);
		assertEquals(2, GameDriver.menus().worldTour.state);
		for (int i = 0; i < 4; i++)
			GameDriver.press(LEFT);
		type("2", "6", "6", "2");
		GameDriver.press(CONFIRM);
		assertEquals(3, GameDriver.menus().worldTour.state);
		for (int i = 0; i < 3; i++)
			GameDriver.press(LEFT);
		type("7777", "9", "33");
		GameDriver.press(CONFIRM);
		assertEquals(4, GameDriver.menus().worldTour.state);
	}

	/** Each string is one key pressed that many times: "66" is the key 6 twice. */
	private static void type(String... keys) throws Exception {
		for (int k = 0; k < keys.length; k++) {
			for (int i = 0; i < keys[k].length(); i++)
				GameDriver.press(keys[k].charAt(i));
			GameDriver.press(RIGHT);
		}
	}

	@Test
	public void joiningRegistersTheChosenCharacterAndSavesIt() throws Exception {
		GameDriver.toMainMenu();
		join(8);
		assertEquals(32, MainScreen.state);
		PlayerRecord player = GameDriver.game.roster.getSelectedPlayer();
		assertEquals(8, player.id);
		assertEquals("AMMA", player.name);
		assertEquals("SWE", player.country);
		assertTrue(GameDriver.game.hasTour());

		GameEngine restarted = GameDriver.restarted();
		assertEquals("AMMA", restarted.roster.players[8].name);
		assertTrue(restarted.roster.players[8].registered);
	}
}
