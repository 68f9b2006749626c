package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.MainScreen;

public class StartupTest {

	@Test
	public void startsThroughSoundQuestionLogoAndLoadingToMainMenu() throws Exception {
		GameDriver.start();
		GameDriver.waitState(401);
		// the prompt's answers use the sound player, which the loader thread creates
		assertNotNull(GameDriver.game.soundBank);
		GameDriver.answerStartScreens();
		assertEquals(100, GameDriver.game.volume);
		assertEquals(3, MainScreen.state);
	}
}
