package app.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import tennis.GameScreen;
import tennis.Midlet;
import tennis.ui.MainScreen;

/**
 * Starts tennis.Midlet once in this JVM, in MicroEmulator's headless host, and drives it through
 * the canvas's own key handling, as a user's key presses would.
 */
public final class GameDriver {
	public static GameCanvas canvas;
	public static GameScreen game;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static synchronized void start() throws Exception {
		if (canvas != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "tennis.Midlet" });
		waitFor("the game canvas", 20000, new Condition() {
			public boolean holds() {
				return Midlet.instance != null
						&& Display.getDisplay(Midlet.instance).getCurrent() instanceof GameCanvas;
			}
		});
		canvas = (GameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
		Field field = Midlet.class.getDeclaredField("game");
		field.setAccessible(true);
		game = (GameScreen) field.get(Midlet.instance);
	}

	/** Starts the game and answers the start-up screens until the main menu (3) shows. */
	public static void toMainMenu() throws Exception {
		start();
		waitState(401, 20000);
		press(-6);
		waitState(2, 30000);
		press(-5);
		waitState(3, 5000);
	}

	public static void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(90);
		canvas.keyReleased(keyCode);
		Thread.sleep(90);
	}

	public static void hold(int keyCode, long millis) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(millis);
		canvas.keyReleased(keyCode);
	}

	public static void waitState(final int state, long millis) throws Exception {
		waitFor("MainScreen state " + state, millis, new Condition() {
			public boolean holds() {
				return MainScreen.state == state;
			}
		});
	}

	public static void waitFor(String what, long millis, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (MainScreen state "
						+ MainScreen.state + ")");
			Thread.sleep(20);
		}
	}
}
