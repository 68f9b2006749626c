/*
 * Checks a player's score, stat growth and history window, and the roster's ranking and rank
 * tiers, on plain objects with no game running.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PlayerRecordTest {

	private static int stats(PlayerRecord p) {
		return p.statPower + p.statSpeed + p.statAccuracy;
	}

	@Test
	public void progressPastFiftyRaisesOneStatOfTheRegisteredPlayerOnly() {
		PlayerRecord player = new PlayerRecord(0, "A", "B", 1, 1, 1, false, 0, 1);
		PlayerRecord other = new PlayerRecord(1, "C", "D", 1, 1, 1, false, 0, 2);
		player.registered = true;
		// Each recordRound here adds both its arguments to the score: 20, then 6 more lifts the
		// stat sum from 3 to 4, then 100 more lifts it to 5, for 126. The unregistered player
		// stays at 3, and stats at 5 each stay at 15.
		player.recordRound(0, 20);
		assertEquals(3, stats(player));
		player.recordRound(5, 1);
		assertEquals(4, stats(player));
		player.recordRound(0, 100);
		assertEquals(5, stats(player));
		other.recordRound(0, 100);
		assertEquals(3, stats(other));
		assertEquals(126, player.score);

		PlayerRecord best = new PlayerRecord(2, "E", "F", 5, 5, 5, false, 0, 3);
		best.registered = true;
		best.recordRound(0, 60);
		assertEquals(15, stats(best));
	}

	@Test
	public void historyDropsTheOldestPointsFromTheScore() {
		PlayerRecord player = new PlayerRecord(0, "A", "B", 1, 1, 1, false, 0, 1);
		// Rounds one to ten add 55 + 10. Each later shift takes off the oldest remaining round's
		// number, 1 and then 2.
		for (int round = 1; round <= 10; round++) {
			player.shiftHistory();
			player.recordRound(round, 1);
		}
		assertEquals(55 + 10, player.score);
		player.shiftHistory();
		assertEquals(65 - 1, player.score);
		player.shiftHistory();
		assertEquals(64 - 2, player.score);
	}

	@Test
	public void rankingSortsByPointsKeepingTiesInOrder() {
		PlayerRoster roster = new PlayerRoster();
		roster.players[3].score = 50;
		roster.players[9].score = 50;
		roster.players[12].score = 70;
		roster.sortByRank();
		// The 70 comes first, then the two 50s in roster order, then index 0 heading the zero
		// scores. Ranks run from 1 to 16.
		assertSame(roster.players[12], roster.rankedPlayers[0]);
		assertSame(roster.players[3], roster.rankedPlayers[1]);
		assertSame(roster.players[9], roster.rankedPlayers[2]);
		assertSame(roster.players[0], roster.rankedPlayers[3]);
		assertEquals(2, roster.players[3].rank);
		assertEquals(16, roster.rankedPlayers[15].rank);
	}

	@Test
	public void rankTiersSplitAtSixAndFourteen() {
		assertEquals(0, PlayerRoster.rankTier(6));
		assertEquals(1, PlayerRoster.rankTier(7));
		assertEquals(1, PlayerRoster.rankTier(14));
		assertEquals(2, PlayerRoster.rankTier(15));
	}
}
