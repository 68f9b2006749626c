// Stand-in for the game's score server (scores.example), which is not rebuilt here: a plain HTTP
// server on 127.0.0.1 that takes the game's request, keeps and prints what it received, and
// answers with the NNIINNJJ header the game checks. The game reaches it through the JVM settings
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; its own URL stays as it is (see README).
package scores;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {
	/** One entry per accepted request: its raw query, a tab, then its body. */
	public final List<String> received = new ArrayList<String>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		for (int b; (b = in.read()) != -1;)
			body.write(b);
		int status = 400;
		String answer = "missing name\n";
		if (query != null && ("&" + query).matches(".*&name=[^&]+.*")) {
			String entry = query + "\t" + body.toString("UTF-8");
			synchronized (received) {
				received.add(entry);
			}
			System.out.println("score server received " + entry);
			status = 200;
			answer = "NNIINNJJ" + "received\n";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("score server listening on 127.0.0.1:" + server.port());
	}
}
