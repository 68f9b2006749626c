/*
 * Runs the game on its own thread. Each pass gives onTick the elapsed milliseconds, capped at 100,
 * ends the frame, and then waits out the rest of a 30 ms frame. Setting stopped ends the loop
 * after the current pass.
 */
package tennis;

public final class GameLoop extends Thread {
	private int frameCount = 0;
	private static int activeLoops = 0;
	public boolean stopped = false;
	private GameEngine game = null;

	public GameLoop(GameEngine game) {
		this.game = game;
	}

	public final void run() {
		activeLoops++;
		long lastTime = System.currentTimeMillis();
		frameCount = 0;
		game.resetKeys();

		while (!stopped) {
			long now = System.currentTimeMillis();
			long delta = now - lastTime;
			lastTime = now;

			if (delta > 100L) {
				delta = 100L;
			}

			game.onTick((int) delta);

			// Checked again so that a stop requested during onTick skips endFrame.
			if (stopped) {
				break;
			}

			game.endFrame();
			frameCount++;

			int elapsed = (int) (System.currentTimeMillis() - now);
			long interval = 30L;

			try {
				long sleepTime = interval - elapsed;
				if (sleepTime > 0L) {
					synchronized (this) {
						wait(sleepTime);
					}
				} else {
					Thread.yield();
				}
			} catch (InterruptedException ex) {
				// swallow
			}
		}

		activeLoops--;
	}
}
