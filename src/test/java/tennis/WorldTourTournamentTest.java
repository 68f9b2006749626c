/*
 * Joins a World Tour, shortens matches to two games a set, and plays a whole tournament. It
 * presses FIRE through each screen and auto-serves the human's matches until tour state 13. It
 * leaves the first match once to check that its score survives a resume. Finally it checks the
 * result, and that the next tournament starts at round 1.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.MainScreen;
import tennis.ui.ScreenController;

public class WorldTourTournamentTest {
	private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;

	@Test
	public void tournamentIsPlayedToItsWinnerAndTheNextStartsAtTheNextSlam() throws Exception {
		GameDriver.toMainMenu();
		WorldTourJoinTest.join(0);
		ScreenController tour = GameDriver.menus().worldTour;
		GameDriver.press(DOWN);
		GameDriver.press(FIRE);
		for (int i = 0; i < 3; i++)
			GameDriver.press(DOWN);
		GameDriver.press(RIGHT);
		assertEquals(2, GameDriver.game.gamesPerSet);
		GameDriver.press(BACK);
		assertEquals(4, tour.state);
		GameDriver.press(UP);
		GameDriver.press(FIRE);
		assertEquals(10, tour.state);
		Tournament tournament = GameDriver.game.tournament;
		assertEquals(0, tournament.round);

		boolean resumed = false;
		// game.active is false while a match is being played. BACK during the first match returns
		// to menu state 4 and leaves a match save.
		while (tour.state != 13) {
			if (!GameDriver.game.active) {
				if (!resumed) {
					String score = GameDriver.game.currentSave.scoreText();
					GameDriver.press(BACK);
					assertTrue(GameDriver.game.active);
					assertEquals(4, tour.state);
					assertTrue(GameDriver.game.hasSave(false));
					GameDriver.press(FIRE);
					GameDriver.waitForMatch();
					assertEquals(score, GameDriver.game.currentSave.scoreText());
					resumed = true;
				}
				long end = System.currentTimeMillis() + 240000;
				// Serves until the match ends or four minutes pass, then waits for state 321.
				while (!GameDriver.game.active && System.currentTimeMillis() < end) {
					GameDriver.serveIfReady();
					Thread.sleep(100);
				}
				GameDriver.waitState(321);
			} else if (tour.state == 15) {
				GameDriver.waitForMatch();
			} else {
				GameDriver.press(FIRE);
			}
		}
		assertTrue(resumed);
		assertEquals(5, tournament.state);
		assertEquals(1, tournament.playerCount);
		int points = 0;
		for (int i = 0; i < 16; i++)
			points += GameDriver.game.roster.players[i].score;
		assertTrue(points > 0);
		// The champion left in slot 0 must top the ranking.
		assertEquals(tournament.players[0], GameDriver.game.roster.rankedPlayers[0]);

		GameDriver.press(FIRE);
		assertEquals(6, tour.state);
		GameDriver.press(BACK);
		assertEquals(4, tour.state);
		// Starting again moves on to round 1, with no match save left.
		GameDriver.press(FIRE);
		assertEquals(1, tournament.round);
		assertFalse(GameDriver.game.hasSave(false));
		assertEquals(32, MainScreen.state);
	}
}
