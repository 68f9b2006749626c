/*
 * MIDlet entry point that owns the game engine and forwards lifecycle events to it. pauseApp acts
 * only while GameCanvas.hideCount is -1 and bumps it, so repeated pauses do nothing until it is
 * set back to -1. On pause it mutes the game and clears keys, then either switches MainScreen to
 * state 399 or requests exit.
 */
package tennis;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import app.game.GameCanvas;
import tennis.ui.MainScreen;

public class Midlet extends MIDlet {	
	
	private GameEngine game = new GameScreen();
	public static boolean active = true;
	public static Midlet instance;
	
	public Midlet() {
		instance = this;
	}
	
    public void startApp() { game.start(); }
    public final void setScreen(Displayable screen) { Display.getDisplay(this).setCurrent(screen); }
    public void pauseApp() { 
		if (GameCanvas.hideCount == -1) {
			++GameCanvas.hideCount;
			game.volume = 0;
			// Saved so that play can later return to the screen that was showing.
			MainScreen.returnState = MainScreen.state;
			if (game.active) {
				MainScreen.state = 399;
				game.canvas.keyMask = 0;
			}
			else {
				game.canvas.keyMask = 0;
				GameCanvas.exitRequested = true;
			}
		}
	}
    public void destroyApp(boolean inputUnavailable) { 
		game.onExit();
	}
     
	/**
	 * Tears down the engine, tells the platform the MIDlet has ended and drops the static
	 * reference.
	 */
	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;   
	}
	
}
