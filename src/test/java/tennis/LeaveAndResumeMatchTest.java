/*
 * Plays a training match until a point has been decided and leaves it through the confirm screen.
 * It then checks that the score survives in memory, in the record store after onExit, and when
 * fire on the main menu resumes the match.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.GameDriver;

public class LeaveAndResumeMatchTest {
	private static final int FIRE = -5, BACK = -7;

	@Test
	public void leftMatchIsSavedAndResumedAlsoAfterARestart() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.choose(0, 31);
		TrainingMatchTest.startMatchAgainstLastPlayer();
		final MatchState match = GameDriver.game.currentSave;
		GameDriver.waitFor("a point", new GameDriver.Condition() {
			public boolean holds() throws Exception {
				if (match.lastHitter == null)
					GameDriver.serveIfReady();
				// Serves while no one has hit yet. Phases 2 and 4 are excluded, as during a rally
				// or right after a point in MatchStateTest, so the score is read between points.
				return match.lastHitter != null && match.phase != 4 && match.phase != 2;
			}
		});
		String score = match.scoreText();
		GameDriver.press(BACK);
		GameDriver.waitState(60);
		GameDriver.press(FIRE);
		GameDriver.waitState(3);
		assertTrue(GameDriver.game.hasSave(true));

		// what a restart reads back from the record store
		GameDriver.game.onExit();
		GameEngine restarted = GameDriver.restarted();
		assertTrue(restarted.hasSave(true));
		assertEquals(score, restarted.currentSave.scoreText());

		GameDriver.press(FIRE);
		GameDriver.waitForMatch();
		assertNotNull(GameDriver.game.currentSave);
		assertEquals(score, GameDriver.game.currentSave.scoreText());
	}
}
