/*
 * Plays a full training match through simulated key presses. It shortens the match to two games a
 * set, picks the opponent and serves automatically until the result screen. Then it checks that
 * one side won and that no save remains, and that FIRE returns to state 3.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.MainScreen;

public class TrainingMatchTest {
	static final int DOWN = -2, LEFT = -3, FIRE = -5;

	/** From the player select screen: the computer's player steps left to player 15 (level 7). */
	static void startMatchAgainstLastPlayer() throws Exception {
		GameDriver.press(DOWN);
		GameDriver.press(DOWN);
		GameDriver.press(LEFT);
		// From the default choice, these three presses leave the computer on index 14.
		assertEquals(14, GameDriver.game.opponentIndex);
		GameDriver.press(FIRE);
		GameDriver.waitForMatch();
	}

	/** Serves whenever the human stands ready to serve, until the result screen shows. */
	static void playUntilState(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Polls every 100 ms. On timeout the error names the state that was reached instead.
		while (MainScreen.state != state) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no state " + state + " (MainScreen state " + MainScreen.state + ")");
			GameDriver.serveIfReady();
			Thread.sleep(100);
		}
	}

	@Test
	public void trainingMatchIsPlayedToTheResultAndBackToTheMenu() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.setOption(3, LEFT);
		assertEquals(2, GameDriver.game.gamesPerSet);
		GameDriver.choose(0, 31);
		startMatchAgainstLastPlayer();
		MatchState match = GameDriver.game.currentSave;
		playUntilState(313, 240000);
		// Exactly one of the two keepers must hold the win.
		assertTrue(match.playerOne.scoreKeeper.matchWon != match.playerTwo.scoreKeeper.matchWon);
		assertFalse(GameDriver.game.hasSave(true));
		GameDriver.press(FIRE);
		GameDriver.waitState(3);
	}
}
