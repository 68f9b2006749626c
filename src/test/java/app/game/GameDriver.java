package app.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import tennis.GameEngine;
import tennis.GameScreen;
import tennis.MatchState;
import tennis.Midlet;
import tennis.ui.MainScreen;

/**
 * Starts tennis.Midlet once in this JVM, in MicroEmulator's headless host, and drives it through
 * the canvas's own key handling, as a user's key presses would.
 */
public final class GameDriver {
	public static GameCanvas canvas;
	public static GameScreen game;
	/** How long any wait allows: a slow, busy machine may need it, and a passing test never waits it out. */
	public static final long PATIENCE = 120000;

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static synchronized void start() throws Exception {
		if (canvas != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "tennis.Midlet" });
		waitFor("the game canvas", new Condition() {
			public boolean holds() {
				return Midlet.instance != null
						&& Display.getDisplay(Midlet.instance).getCurrent() instanceof GameCanvas;
			}
		});
		canvas = (GameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
		game = (GameScreen) field(Midlet.instance, "game");
	}

	/**
	 * Starts the game and answers the start-up screens until the main menu (3) shows; once started,
	 * only moves the main menu's selection back to its first item.
	 */
	public static void toMainMenu() throws Exception {
		if (canvas != null) {
			waitState(3);
			for (int i = 0; i < 6; i++)
				press(-1);
			return;
		}
		start();
		answerStartScreens();
	}

	/**
	 * From the sound prompt (401) to the main menu: sound on, then '#' skips the wait in state 2,
	 * a key the main menu ignores should state 2 have timed out first.
	 */
	public static void answerStartScreens() throws Exception {
		waitState(401);
		press(-6);
		waitFor("MainScreen state 2 or 3", new Condition() {
			public boolean holds() {
				return MainScreen.state == 2 || MainScreen.state == 3;
			}
		});
		press('#');
		waitState(3);
	}

	/** A second engine beside the running game, with its parts built, as MainScreen builds them. */
	public static GameEngine engine() throws Exception {
		start();
		GameEngine engine = new GameEngine();
		engine.createComponents();
		return engine;
	}

	/** What a restarted game reads back from the record store. */
	public static GameEngine restarted() throws Exception {
		GameEngine engine = engine();
		engine.loadSave();
		return engine;
	}

	/** Moves the main menu's selection to the item and chooses it, which opens the state. */
	public static void choose(int item, int state) throws Exception {
		for (int i = 0; i < 7 && !field(menus(), "selection").equals(item); i++)
			press(((Integer) field(menus(), "selection")).intValue() < item ? -2 : -1);
		press(-5);
		waitState(state);
	}

	/** Main menu item 4 (options): the row steps once with the key, then back to the main menu. */
	public static void setOption(int row, int keyCode) throws Exception {
		choose(4, 5);
		for (int i = 0; i < row; i++)
			press(-2);
		press(keyCode);
		press(-7);
		waitState(3);
	}

	/** The running game's menus, which the game keeps to itself. */
	public static MainScreen menus() throws Exception {
		return (MainScreen) field(game, "mainScreen");
	}

	public static Object field(Object owner, String name) throws Exception {
		Class type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null)
					throw e;
			}
		}
	}

	/**
	 * Holds the key until a frame of the game has seen it down, then until one has seen it up or the
	 * MIDlet is gone.
	 */
	public static void press(int keyCode) throws Exception {
		final int before = canvas.keyMask;
		canvas.keyPressed(keyCode);
		final int bits = canvas.keyMask & ~before;
		waitFor("key " + keyCode + " down", new Condition() {
			public boolean holds() {
				return (game.lastKeys & bits) == bits || (canvas.keyMask & bits) != bits;
			}
		});
		canvas.keyReleased(keyCode);
		waitFor("key " + keyCode + " up", new Condition() {
			public boolean holds() {
				return (game.lastKeys & bits) == 0 || Midlet.instance == null;
			}
		});
	}

	/** Waits until a match runs: the menu hands the game over (active false). */
	public static void waitForMatch() throws Exception {
		waitFor("the match", new Condition() {
			public boolean holds() {
				return !game.active;
			}
		});
	}

	/** Tosses and serves when the human player stands ready to serve in a running match. */
	public static void serveIfReady() throws Exception {
		MatchState match = game.currentSave;
		if (!game.active && match != null && match.playerOne.state == 4 && match.phase != 4) {
			press(-5);
			Thread.sleep(600);
			press(-5);
		}
	}

	public static void waitState(final int state) throws Exception {
		waitFor("MainScreen state " + state, new Condition() {
			public boolean holds() {
				return MainScreen.state == state;
			}
		});
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + PATIENCE;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (MainScreen state "
						+ MainScreen.state + ")");
			Thread.sleep(20);
		}
	}
}
