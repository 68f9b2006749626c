package tennis;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {	
	
	private GameEngine game = new GameScreen();
	public static boolean active = true;
	public static Midlet instance;
	
	public Midlet() {
		instance = this;
	}
	
    public void startApp() { game.onUpdate(); }
    public final void setScreen(Displayable screen) { Display.getDisplay(this).setCurrent(screen); }
    public void pauseApp() { 
		// Acts only while hideCount is -1. Raising it to 0 turns later pause calls into no-ops
		// until hideCount is set back.
		if (GameCanvas.instance.hideCount == -1) {
			++GameCanvas.instance.hideCount;
			game.score = 0;
			// Saved first, because state is overwritten with 399 just below.
			MainScreen.instance.returnState = MainScreen.instance.state;
			if (game.active) {
				MainScreen.instance.state = 399;
				game.audioPlayer.state = 0;
			}
			else {
				game.audioPlayer.state = 0;
				GameCanvas.instance.exitRequested = true;
			}
		}
	}
    public void destroyApp(boolean inputUnavailable) { 
		game.onExit();
	}
     
	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;   
	}
	
}
