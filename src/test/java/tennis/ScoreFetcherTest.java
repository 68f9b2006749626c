/*
 * Checks how ScoreFetcher turns an answer into its status and list, and how NamedScore parses a
 * line of rank, name and points. A local server checks that an answer without the expected header
 * counts as a connection error.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.game.GameDriver;

public class ScoreFetcherTest {
	private static GameEngine engine;

	@BeforeClass
	public static void host() throws Exception {
		engine = GameDriver.engine();
	}

	@Test
	public void answersSetTheStatusAndListsKeepPositiveScores() {
		ScoreFetcher fetcher = new ScoreFetcher(engine);
		// With these arguments two entries are kept, from the first and third lines, and the
		// status is 0. The other codes give 1 or 0, but once the status is 3 a late answer leaves
		// it. With a fresh roster, a request fails at 1 at once.
		fetcher.onResponse("1 anna 30\n2 bob 0\n3 carl 12\n4 dan 9".getBytes(), 2, "OK");
		assertEquals(0, fetcher.status);
		assertEquals(2, fetcher.entries.size());
		assertEquals(3, ((NamedScore) fetcher.entries.elementAt(1)).rank);
		fetcher.onResponse(null, 9, "error");
		assertEquals(1, fetcher.status);
		fetcher.onResponse(null, 4, "OK");
		assertEquals(0, fetcher.status);
		fetcher.status = 3;
		fetcher.onResponse(null, 9, "late");
		assertEquals(3, fetcher.status);

		engine.roster = new PlayerRoster();
		fetcher.requestScores("text");
		assertEquals(1, fetcher.status);
	}

	@Test
	public void namesAreCutToFourCharactersAndNeedTwoSpaces() {
		NamedScore score = new NamedScore("12 abcdef 7");
		assertEquals(12, score.rank);
		assertEquals("abcd", score.name);
		assertEquals(7, score.points);
		score = new NamedScore("12 abcdef");
		assertEquals(0, score.rank);
		assertNull(score.name);
	}

	@Test
	public void anAnswerWithoutTheHeaderIsAConnectionError() throws Exception {
		// The local server on a free port is set as the HTTP proxy, so the request reaches it
		// whatever host it names. startMatch gives the fetcher a player to send, and status 2
		// lasts until the answer is read.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = "HELLO WORLD\n".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		engine.roster = new PlayerRoster();
		engine.startMatch(3, "ANNA", "SWE");
		final ScoreFetcher fetcher = new ScoreFetcher(engine);
		fetcher.requestScores("text");
		GameDriver.waitFor("the answer", new GameDriver.Condition() {
			public boolean holds() {
				return fetcher.status != 2;
			}
		});
		server.stop(0);
		assertEquals(1, fetcher.status);
	}
}
