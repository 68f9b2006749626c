/*
 * Checks the Tournament bracket logic directly on the game's engine. Each test installs a fresh
 * roster, a match length of one set of two games and a registered human (player 4). It then calls
 * prepareRound, assignControllers, simulateMatches, advanceStage and awardPoints, and inspects the
 * tournament's public fields.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameDriver;

public class TournamentTest {
	private static GameEngine engine;
	private Tournament tour;

	@BeforeClass
	public static void host() throws Exception {
		engine = GameDriver.engine();
	}

	@Before
	public void registered() {
		engine.roster = new PlayerRoster();
		engine.setsPerMatch = 1;
		engine.gamesPerSet = 2;
		engine.startMatch(4, "ANNA", "SWE");
		tour = engine.tournament;
	}

	/**
	 * Builds a ScoreKeeper that carries only a match result.
	 */
	private static ScoreKeeper keeper(boolean won) {
		ScoreKeeper keeper = new ScoreKeeper(null);
		keeper.matchWon = won;
		return keeper;
	}

	@Test
	public void roundsCycleThroughTheFourSlamsAndTheHumanMatchIsFound() {
		int[] rounds = { 0, 1, 2, 3, 0 };
		for (int i = 0; i < rounds.length; i++) {
			tour.prepareRound();
			assertEquals(rounds[i], tour.round);
			assertEquals(1, tour.state);
			// A second prepareRound while state is 1 keeps the round. Only after state is set to 5
			// does the next call move on, wrapping from round 3 back to 0.
			tour.prepareRound();
			assertEquals(rounds[i], tour.round);
			tour.state = 5;
		}
		int slot = 0;
		while (tour.players[slot].id != 4)
			slot++;
		// Pairs are adjacent slots: a human in slot 7 plays match 3 against slot 6 (7 ^ 1).
		assertEquals(slot / 2, tour.humanMatch);
		assertEquals(tour.players[slot ^ 1].id, tour.opponentId);
	}

	@Test
	public void theWinnerOfEachMatchTakesTheEvenSlotAndTheStagesHalveToTheFinal() {
		tour.prepareRound();
		int opponent = tour.opponentId;
		ScoreKeeper winner = keeper(true);
		// The human loses here, so the opponent takes the pair's even slot along with the winning
		// controller.
		tour.assignControllers(keeper(false), winner);
		assertEquals(2, tour.state);
		assertEquals(opponent, tour.players[tour.humanMatch * 2].id);
		assertSame(winner, tour.controllers[tour.humanMatch * 2]);
		assertEquals(10 + 100 + 10, engine.roster.players[opponent].score);

		int[] counts = { 16, 8, 4, 2 };
		for (int stage = 0; stage < 4; stage++) {
			assertEquals(counts[stage], tour.playerCount);
			tour.simulateMatches();
			assertEquals(3, tour.state);
			for (int m = 0; m < tour.playerCount / 2; m++)
				assertTrue(tour.controllers[m * 2].matchWon);
			PlayerRecord first = tour.players[2];
			// Winners are packed to the front, so the winner of match 1 moves from slot 2 to slot
			// 1. Only the two-player stage reports true.
			boolean last = tour.advanceStage();
			assertEquals(stage == 3, last);
			if (!last)
				assertSame(first, tour.players[1]);
			assertEquals(-1, tour.humanId);
		}
		assertEquals(5, tour.state);
		assertEquals(1, tour.playerCount);
		assertFalse(tour.advanceStage());
	}

	@Test
	public void onlyGamesSetsAndMatchEarnPointsScaledByTheMatchLength() {
		engine.setsPerMatch = 5;
		engine.gamesPerSet = 6;
		tour.prepareRound();
		PlayerRecord player = engine.roster.players[7];
		int score = player.score;
		// Codes 1005 and 1060 add nothing. The pair 1080 and 1090 adds 2 × gamesPerSet, and the
		// pair 1110 and 1120 adds 2 × setsPerMatch × gamesPerSet, here 12 and then 60.
		tour.awardPoints(7, 1005);
		tour.awardPoints(7, 1060);
		assertEquals(score, player.score);
		tour.awardPoints(7, 1080);
		tour.awardPoints(7, 1090);
		assertEquals(score + 2 * 6, player.score);
		tour.awardPoints(7, 1110);
		tour.awardPoints(7, 1120);
		assertEquals(score + 2 * 6 + 2 * 5 * 6, player.score);
	}
}
