/*
 * Checks the exit dialog: its no returns to the main menu, and its yes saves before the MIDlet
 * ends, shown by a skin change that a restarted engine reads back from the record store.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.game.GameDriver;

public class ExitTest {
	private static final int DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;

	@Test
	public void exitDialogNoReturnsAndYesSavesAndQuitsOnAKey() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.setOption(4, RIGHT);
		assertEquals(12, GameDriver.game.theme);

		GameDriver.press(BACK);
		GameDriver.waitState(7);
		GameDriver.press(DOWN);
		GameDriver.press(FIRE);
		GameDriver.waitState(3);
		GameDriver.press(BACK);
		GameDriver.waitState(7);
		// Yes leads to state 8, where one more key ends the MIDlet.
		GameDriver.press(FIRE);
		GameDriver.waitState(8);
		GameDriver.press(BACK);
		assertNull(Midlet.instance);

		GameEngine restarted = GameDriver.restarted();
		assertEquals(12, restarted.theme);
	}
}
