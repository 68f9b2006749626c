/*
 * Sends one HTTP request on its own thread and reports the outcome to a ScoreFetcher. login builds
 * a query URL from encoded credentials, language and game id and sends the message bytes as the
 * body, and the constructor starts the worker at once. run calls performRequest and passes the
 * body to onResponse with status 4 and "OK", or with null, 9 and the exception text on any
 * failure. The listener and latest task live in static fields, so a newer request replaces the
 * listener that an older one will report to.
 */
package app.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tennis.ScoreFetcher;

public final class ProxyRequestTask implements Runnable {
	private static ScoreFetcher listener;
	private Thread thread;
	private String url;
	private int status;
	private byte[] payload;
	private static ProxyRequestTask instance;
	private static String baseUrl = "http://scores.example/services/hs_proxy.jsp?";
	private static Random random;

	private ProxyRequestTask(final String url, final ScoreFetcher listener,
			final int n, final byte[] payload) {
		ProxyRequestTask.listener = listener;
		this.url = url;
		// status is not changed after this, so run reports 4 on success.
		this.status = 4;
		this.payload = payload;
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public final void run() {
		byte[] r = null;
		try {
			r = this.performRequest();
		} catch (Exception e) {
			if (ProxyRequestTask.listener != null) {
				ProxyRequestTask.listener.onResponse(null, 9, e.toString());
			}
			return;
		}
		if (ProxyRequestTask.listener != null) {
			ProxyRequestTask.listener.onResponse(r, this.status, "OK");
		}
	}

	/**
	 * Letters and digits pass through, and every other char becomes % plus lowercase hex, padded
	 * with a zero below 0x10, so '\n' gives %0a and ' ' gives %20. A null string encodes as empty.
	 */
	private static final String urlEncode(final String s) {
		if (s == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			final char ch = s.charAt(i);
			if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0'
					&& ch <= '9') {
				sb.append(ch);
			} else {
				sb.append('%');
				if (ch < '\u0010') {
					sb.append('0');
				}
				sb.append(Integer.toHexString((char) ch));
			}
		}
		return sb.toString();
	}

	public static void login(final String username, final String password,
			final String message, final String lang, final String gameId,
			final ScoreFetcher listener) {
		// lang and gameId are appended unencoded; only the name and password go through urlEncode.
		final ProxyRequestTask instance = new ProxyRequestTask(
				ProxyRequestTask.baseUrl + "name=" + urlEncode(username) + "&nr=0"
						+ "&pw=" + urlEncode(password) + "&l=" + lang + "&scid="
						+ gameId, listener, 4, message.getBytes());
		ProxyRequestTask.instance = instance;
	}

	public static String randomLetters(final int n) {
		String text = "";
		for (int i = 0; i < n; ++i) {
			// randomIndex(25) returns 0 to 24, so each char is 'A' through 'Y'.
			text = text + (char) (65 + randomIndex(25));
		}
		return text;
	}

	private static int randomIndex(final int maxValue) {
		try {
			// The generator is created on first use and seeded from the current time.
			if (ProxyRequestTask.random == null) {
				ProxyRequestTask.random = new Random();
				final Date date = new Date();
				ProxyRequestTask.random.setSeed(date.getTime());
			}
			// The >>> 1 clears the sign bit so the remainder is never negative.
			return (ProxyRequestTask.random.nextInt() >>> 1) % maxValue;
		} catch (Exception ex) {
			return 0;
		}
	}

	private byte[] performRequest() throws Exception {
		HttpConnection httpConn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			httpConn = (HttpConnection) Connector.open(this.url);
			httpConn.setRequestProperty("Content-Type", "text/xml");
			httpConn.setRequestProperty("Cache-Control", "no-cache");
			httpConn.setRequestProperty("ref-id", "cafebabe");
			// A payload makes the request a POST; without one the connection's default GET is
			// used.
			if (this.payload != null) {
				httpConn.setRequestMethod("POST");
				os = httpConn.openOutputStream();
				os.write(this.payload);
			}
			is = httpConn.openInputStream();
			// payload is reused to hold the response, so the request body is dropped here.
			this.payload = null;
			final int contentLength = (int) httpConn.getLength();
			// A known length sizes the array exactly; otherwise bytes are read one at a time into
			// a Vector until end of stream and then copied out.
			if (contentLength > 0) {
				this.payload = new byte[contentLength];
				// A single read may return only part of the body.
				int offset = 0;
				int count;
				while (offset < contentLength
						&& (count = is.read(this.payload, offset, contentLength - offset)) != -1) {
					offset += count;
				}
			} else {
				final Vector<Byte> byteVector = new Vector<Byte>();
				int byteValue;
				while ((byteValue = is.read()) != -1) {
					byteVector.addElement(new Byte((byte) byteValue));
				}
				if (byteVector.size() > 0) {
					this.payload = new byte[byteVector.size()];
					int j = 0;
					final Enumeration elements = byteVector.elements();
					while (elements.hasMoreElements()) {
						this.payload[j++] = (Byte) elements.nextElement();
					}
				}
			}
			// A missing body counts as failure, as does one whose first 8 bytes differ from the
			// header.
			if (this.payload == null) {
				throw new Exception("Network Error");
			}

			// Validate 8-byte magic header "NNIINNJJ"
			final byte[] header = new byte[8];
			System.arraycopy(this.payload, 0, header, 0, 8);
			if (!new String(header).equals("NNIINNJJ")) {
				throw new Exception("Network Error");
			}

			// Only the bytes after the header are returned, so 20 bytes in gives 12 out.
			final byte[] body = new byte[this.payload.length - 8];
			System.arraycopy(this.payload, 8, body, 0, body.length);
			return body;
		} finally {
			// The streams and the connection are closed whether the request returned or threw.
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			if (httpConn != null) {
				httpConn.close();
			}
		}
	}
}
