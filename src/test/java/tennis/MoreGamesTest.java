/*
 * Chooses the third main-menu item and checks that it ends the MIDlet and prints the address it
 * requests. Standard output is swapped for a buffer and restored in finally, even if the press
 * fails.
 */
package tennis;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import app.game.GameDriver;

public class MoreGamesTest {

	@Test
	public void moreGamesRequestsThePortalAndExits() throws Exception {
		GameDriver.toMainMenu();
		for (int i = 0; i < 2; i++)
			GameDriver.press(-2);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GameDriver.press(-5);
		} finally {
			System.setOut(out);
		}
		assertNull(Midlet.instance);
		assertTrue(printed.toString().contains("http://portal.example/gamecms/go/jpgd"));
	}
}
