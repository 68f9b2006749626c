/*
 * Sends typed text to a local ScoreServer set as the HTTP proxy, after joining the tour. It checks
 * the tour state for a delivered message, a refused connection and a server that never answers.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;

import app.game.GameDriver;
import app.net.ProxyRequestTask;
import scores.ScoreServer;
import tennis.ui.ScreenController;

public class SendTest {
	private static final int DOWN = -2, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;

	/**
	 * Backs out to tour state 4 and moves down five items into text entry (state 21). It then
	 * types two keys with a step right between them and confirms.
	 */
	private static void sendTyped(ScreenController tour) throws Exception {
		while (tour.state != 4)
			GameDriver.press(BACK);
		for (int i = 0; i < 5; i++)
			GameDriver.press(DOWN);
		GameDriver.press(FIRE);
		assertEquals(21, tour.state);
		GameDriver.press('2');
		GameDriver.press(RIGHT);
		GameDriver.press('3');
		GameDriver.press(CONFIRM);
	}

	private static void waitForTour(final ScreenController tour, final int state) throws Exception {
		GameDriver.waitFor("tour state " + state, new GameDriver.Condition() {
			public boolean holds() {
				return tour.state == state;
			}
		});
	}

	@Test
	public void typedTextReachesTheServerWithTheNameOrShowsAConnectionError() throws Exception {
		ScoreServer server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		GameDriver.toMainMenu();
		WorldTourJoinTest.join(2);
		ScreenController tour = GameDriver.menus().worldTour;

		sendTyped(tour);
		waitForTour(tour, 17);
		assertEquals(1, server.received.size());
		String received = server.received.get(0);
		// The request starts with the player's name, and the typed text ends it after a tab.
		assertTrue(received, received.startsWith("name=AMMA&nr=0&pw="));
		assertTrue(received, received.endsWith("\tAD"));

		server.stop();
		sendTyped(tour);
		waitForTour(tour, 9);

		// An open socket that is never served keeps the send waiting in state 22. Back returns to
		// state 4, and once the request thread has ended the tour stays there with the fetcher's
		// status at 3.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
		sendTyped(tour);
		assertEquals(22, tour.state);
		GameDriver.press(BACK);
		assertEquals(4, tour.state);
		silent.close();
		Field request = ProxyRequestTask.class.getDeclaredField("instance");
		request.setAccessible(true);
		((Thread) GameDriver.field(request.get(null), "thread")).join(GameDriver.PATIENCE);
		assertEquals(4, tour.state);
		assertEquals(3, GameDriver.game.scoreFetcher.status);
	}
}
