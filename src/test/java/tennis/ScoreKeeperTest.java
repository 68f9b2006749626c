/*
 * Scores points between two ScoreKeepers reset with 3 and 6, and checks the code each point
 * returns and the text each side shows through deuce, breaks, sets, tie-breaks and the match's
 * end.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScoreKeeperTest {
	private ScoreKeeper server, receiver;

	@Before
	public void newMatch() {
		server = new ScoreKeeper(null);
		receiver = new ScoreKeeper(null);
		server.reset(true, 3, 6);
		receiver.reset(false, 3, 6);
	}

	/**
	 * Returns only the code of the last point.
	 */
	private static int points(ScoreKeeper winner, ScoreKeeper loser, int n) {
		int code = 0;
		for (int i = 0; i < n; i++)
			code = winner.scorePoint(loser);
		return code;
	}

	private static void games(ScoreKeeper winner, ScoreKeeper loser, int n) {
		for (int i = 0; i < n; i++)
			points(winner, loser, 4);
	}

	@Test
	public void pointsCountZeroFifteenThirtyFortyWithGameAndBreakPoints() {
		assertEquals("0", server.formatPoints(receiver));
		// The first point returns 1005, and the server at 40-0 gets 1020; a receiver reaching 40-0
		// in the one-set setup gets 1030.
		assertEquals(1005, server.scorePoint(receiver));
		assertEquals("15", server.formatPoints(receiver));
		points(server, receiver, 1);
		assertEquals("30", server.formatPoints(receiver));
		assertEquals(1020, server.scorePoint(receiver));
		assertEquals("40", server.formatPoints(receiver));

		ScoreKeeper a = new ScoreKeeper(null), b = new ScoreKeeper(null);
		a.reset(false, 1, 6);
		b.reset(true, 1, 6);
		assertEquals(1030, points(a, b, 3));
	}

	@Test
	public void deuceAndAdvantage() {
		points(server, receiver, 3);
		// The receiver's three points reach deuce (1010). Advantage returns 1040 and shows Adv
		// against --, and losing it returns 1010 again. Two more server points win the game with
		// 1080 and reset points to 0.
		assertEquals(1010, points(receiver, server, 3));
		assertEquals("40", server.formatPoints(receiver));
		assertEquals(1040, receiver.scorePoint(server));
		assertEquals("Adv", receiver.formatPoints(server));
		assertEquals("--", server.formatPoints(receiver));
		assertEquals(1010, server.scorePoint(receiver));
		server.scorePoint(receiver);
		assertEquals(1080, server.scorePoint(receiver));
		assertEquals(1, server.currentGames());
		assertEquals(0, server.pointsWon);
	}

	@Test
	public void gameWonByTheReceiverIsABreakAndServiceChanges() {
		// A game won by the receiver returns 1090 and passes the serve.
		assertEquals(1090, points(receiver, server, 4));
		assertEquals(1, receiver.currentGames());
		assertTrue(receiver.serving);
		assertFalse(server.serving);
	}

	@Test
	public void setNeedsTwoGamesLead() {
		// At 6-5 the set goes on. Winning 7-5 returns 1110, moves both sides to set 2 and shows
		// 7:5 0:0.
		games(server, receiver, 5);
		games(receiver, server, 5);
		games(server, receiver, 1);
		assertEquals(1, server.setNumber);
		assertEquals(0, server.countSetsWon(receiver));
		assertEquals(1110, points(server, receiver, 4));
		assertEquals(2, server.setNumber);
		assertEquals(2, receiver.setNumber);
		assertEquals("7:5 0:0", server.formatGames(receiver));
	}

	@Test
	public void tieBreakAtGamesToWinAllIsWonAtSevenByTwo() {
		// At 6-6 the tie-break starts (1100) and counts points in ones from 0. 7-6 is not enough,
		// and 8-6 ends the set, shown as 7:6.
		games(server, receiver, 5);
		games(receiver, server, 6);
		assertEquals(1100, points(server, receiver, 4));
		assertEquals("0", server.formatPoints(receiver));
		points(server, receiver, 6);
		points(receiver, server, 6);
		assertEquals("6", server.formatPoints(receiver));
		server.scorePoint(receiver);
		assertEquals(1, server.setNumber);
		assertEquals(1110, server.scorePoint(receiver));
		assertEquals("7:6 0:0", server.formatGames(receiver));
	}

	@Test
	public void matchEndsAtTheSetsNeededWithSetAndMatchPoints() {
		// A set up and 5-0 at 40-0, the server gets 1060, and the next point wins the match
		// (1120). With two-game sets, the same lead in the first set returns 1050.
		games(server, receiver, 6);
		games(server, receiver, 5);
		assertEquals(1060, points(server, receiver, 3));
		assertEquals(1120, server.scorePoint(receiver));
		assertTrue(server.matchWon);
		assertFalse(receiver.matchWon);

		ScoreKeeper a = new ScoreKeeper(null), b = new ScoreKeeper(null);
		a.reset(true, 3, 2);
		b.reset(false, 3, 2);
		games(a, b, 1);
		assertEquals(1050, points(a, b, 3));
	}
}
