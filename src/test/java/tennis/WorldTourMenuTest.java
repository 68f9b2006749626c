/*
 * Exercises the World Tour menu of the running game. Before each test the menu is reached in state
 * 4, and a player joins with character 3 first when no tour exists. Because the deletion test
 * wipes the tour and its save, a later test then joins again.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.ScreenController;

public class WorldTourMenuTest {
	private static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7;
	private ScreenController tour;

	@Before
	public void tourMenu() throws Exception {
		GameDriver.toMainMenu();
		tour = GameDriver.menus().worldTour;
		if (!GameDriver.game.hasTour()) {
			WorldTourJoinTest.join(3);
			return;
		}
		GameDriver.choose(2, 32);
		assertEquals(4, tour.state);
	}

	@Test
	public void rankingListsTheSixteenByPointsAndHighlightsThePlayer() throws Exception {
		// Player 5 at 90 points must lead the sixteen rows, and player 3, joined as AMMA with 40,
		// must come second, so the other scores have to be lower.
		GameDriver.game.roster.players[5].score = 90;
		GameDriver.game.roster.players[3].score = 40;
		GameDriver.press(DOWN);
		GameDriver.press(DOWN);
		GameDriver.press(FIRE);
		assertEquals(6, tour.state);
		Object table = GameDriver.field(tour, "ranking");
		Vector rows = (Vector) GameDriver.field(table, "scores");
		assertEquals(16, rows.size());
		assertEquals(90, ((NamedScore) rows.elementAt(0)).points);
		assertEquals("AMMA", ((NamedScore) rows.elementAt(1)).name);
		assertEquals(GameDriver.game.roster.players[3], GameDriver.field(table, "player"));
		// Down at the top leaves the offset at 0, and up moves it to -1.
		GameDriver.press(DOWN);
		assertEquals(0, GameDriver.field(table, "scrollOffset"));
		GameDriver.press(UP);
		assertEquals(-1, GameDriver.field(table, "scrollOffset"));
		GameDriver.press(BACK);
		assertEquals(4, tour.state);
		// Two ups, then back, leave the menu through state 60.
		GameDriver.press(UP);
		GameDriver.press(UP);
		GameDriver.press(BACK);
		GameDriver.waitState(60);
		GameDriver.press(FIRE);
		GameDriver.waitState(3);
	}

	@Test
	public void deletingTheCareerResetsRosterAndTourAndSaves() throws Exception {
		for (int i = 0; i < 4; i++)
			GameDriver.press(DOWN);
		GameDriver.press(FIRE);
		assertEquals(19, tour.state);
		// The confirm screen (state 19) offers two choices: the lower one cancels back to 4, and
		// the upper one deletes.
		GameDriver.press(DOWN);
		GameDriver.press(FIRE);
		assertEquals(4, tour.state);
		GameDriver.press(FIRE);
		assertEquals(19, tour.state);
		GameDriver.press(UP);
		GameDriver.press(FIRE);
		GameDriver.waitState(3);
		assertNull(GameDriver.game.roster.getSelectedPlayer());
		assertFalse(GameDriver.game.hasTour());

		// Reloading from storage shows that the deletion was saved as well.
		GameEngine restarted = GameDriver.restarted();
		assertNull(restarted.roster.getSelectedPlayer());
		assertTrue(restarted.tournament == null);
	}
}
