/*
 * Drives a MatchState directly, without keys, by setting player states and calling update and
 * onBounce with chosen positions. It checks the code each call returns, the phase it leaves and
 * who wins the point. All tests share one engine, and each gets a fresh match set as the engine's
 * current save.
 */
package tennis;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameDriver;

public class MatchStateTest {
	private static GameEngine engine;
	private MatchState match;

	@BeforeClass
	public static void host() throws Exception {
		engine = GameDriver.engine();
	}

	@Before
	public void newMatch() {
		match = new MatchState(engine, 0, 0, 1, true);
		engine.currentSave = match;
		match.update(0, 0, 0);
	}

	/** A ball struck in play: the rally is in phase 2 with no landing counted yet. */
	private void rally() throws Exception {
		// With player one in state 5, a landing in a far service quarter keeps play going (2000,
		// phase 2). The landing counter is then zeroed so that a test's own landings count from
		// the first.
		match.playerOne.state = 5;
		assertEquals(2000, match.onBounce(-Court.courtWidth / 2, -Court.serveLimit / 2));
		assertEquals(2, match.phase);
		Field landings = MatchState.class.getDeclaredField("bounceCount");
		landings.setAccessible(true);
		landings.setInt(match, 0);
	}

	/** The serve is struck from a toss that fell too low. */
	private int lowServe() {
		match.playerOne.state = 3;
		match.playerOne.cycle = 2;
		engine.ballPhysics.position.y = 0;
		return match.update(0, 0, FixedMath.fromParts(0, 1500));
	}

	@Test
	public void serveOutOfTheBoxIsOutAndTheSecondServeFollows() {
		match.playerOne.state = 5;
		// Positive x in region 1 is outside the service box, so this serve is out (2020, phase 4).
		// An update with elapsed toFixed(3) returns 2060 and phase 3, the second serve, with the
		// score still even.
		assertEquals(2020, match.onBounce(Court.courtWidth / 2, -Court.serveLimit / 2));
		assertEquals(4, match.phase);
		assertEquals(2060, match.update(0, 0, FixedMath.toFixed(3)));
		assertEquals(3, match.phase);
		assertEquals("0 : 0", match.scoreText());
	}

	@Test
	public void lowTossIsAFaultAndTwiceADoubleFault() {
		// A first low toss is a fault (2040). After the pause, a second one is a double fault
		// (2050), which gives player two the point and makes player two the last hitter.
		assertEquals(2040, lowServe());
		match.update(0, 0, FixedMath.toFixed(3));
		assertEquals(2050, lowServe());
		assertEquals(1, match.playerTwo.scoreKeeper.pointsWon);
		assertEquals(match.playerTwo, match.lastHitter);
	}

	@Test
	public void ballLandingTwiceInTheFarCourtWinsThePoint() throws Exception {
		rally();
		assertEquals(2000, match.onBounce(0, -Court.courtLength / 2));
		assertEquals(2, match.phase);
		match.onBounce(0, -Court.courtLength / 2);
		assertEquals(4, match.phase);
		assertEquals(1, match.playerOne.scoreKeeper.pointsWon);
	}

	@Test
	public void outFaultAndNetGiveThePointToTheOtherSide() throws Exception {
		rally();
		// A landing past the far baseline is out (2020).
		assertEquals(2020, match.onBounce(0, -(Court.courtLength * 2)));
		assertEquals(1, match.playerTwo.scoreKeeper.pointsWon);

		newMatch();
		rally();
		// A landing in player one's own half (positive z) gives the other side the point with
		// 2030; after markNetHit, the same landing returns 2035.
		assertEquals(2030, match.onBounce(0, Court.courtLength / 2));
		assertEquals(1, match.playerTwo.scoreKeeper.pointsWon);

		newMatch();
		rally();
		match.markNetHit();
		assertEquals(2035, match.onBounce(0, Court.courtLength / 2));
		assertEquals(4, match.phase);
	}

	@Test
	public void receiverStrikingTheServeBeforeItLandsEndsThePointForTheServer() throws Exception {
		// A receiver whose processFrame always returns 2 is put in as player two and as the
		// private other. The update then ends the point for the server with 2030, and after the
		// pause play is back in phase 1.
		TennisPlayer receiver = new TennisPlayer(engine, 1) {
			public int processFrame(int keys, int pressed, int elapsed) {
				return 2;
			}
		};
		receiver.startTurn(false, match.playerOne, 3, 6);
		match.playerTwo = receiver;
		Field other = MatchState.class.getDeclaredField("other");
		other.setAccessible(true);
		other.set(match, receiver);
		assertEquals(2030, match.update(0, 0, 0));
		assertEquals(4, match.phase);
		assertEquals(1, match.playerOne.scoreKeeper.pointsWon);
		assertEquals(2060, match.update(0, 0, FixedMath.toFixed(3)));
		assertEquals(1, match.phase);
	}

	@Test
	public void missedSwingHoldsOffRunningForTheCooldown() throws Exception {
		TennisPlayer player = match.playerOne;
		Field timer = TennisPlayer.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Player one is put in state 8, cycle 1, with the ball level with its hit point and
		// moving. One frame moves it to state 6; even with key bit 0x4 held, the next frame keeps
		// it there and returns 0.
		timer.setInt(player, FixedMath.toFixed(1));
		player.state = 8;
		player.cycle = 1;
		player.hDir = 0;
		engine.ballPhysics.position.z = player.ballPos.z;
		engine.ballPhysics.velocity.z = FixedMath.toFixed(1);
		assertEquals(1, player.processFrame(0, 0, 0));
		assertEquals(6, player.state);
		assertEquals(0, player.processFrame(0x4, 0, FixedMath.fromParts(0, 1000)));
		assertEquals(6, player.state);
	}
}
