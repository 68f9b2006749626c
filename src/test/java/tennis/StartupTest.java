package tennis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.MainScreen;

public class StartupTest {

	@Test
	public void startsThroughSoundQuestionLogoAndLoadingToMainMenu() throws Exception {
		GameDriver.start();
		GameDriver.waitState(401, 20000);
		GameDriver.press(-6);
		assertEquals(100, GameDriver.game.score);
		GameDriver.waitState(402, 1000);
		GameDriver.waitState(1, 10000);
		GameDriver.waitState(2, 30000);
		GameDriver.press(-5);
		GameDriver.waitState(3, 5000);
		assertEquals(3, MainScreen.state);
	}
}
