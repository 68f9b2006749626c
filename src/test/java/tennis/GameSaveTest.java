/*
 * Round-trips the engine through writeState and readState on a byte array and checks that the
 * settings, the static language, the chosen player, the tournament draw and both saved matches
 * come back. A second test checks which saved match each clearing call drops.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import app.game.GameDriver;

public class GameSaveTest {

	@Test
	public void settingsRosterTourAndMatchComeBackFromTheSave() throws Exception {
		GameEngine saved = GameDriver.engine();
		saved.setsPerMatch = 3;
		saved.gamesPerSet = 2;
		saved.theme = 15;
		saved.volume = 75;
		// The language is static, so it is set before writing and reset to 0 before reading;
		// reading 1 back proves it came from the bytes.
		GameEngine.language = 1;
		saved.startMatch(4, "ANNA", "SWE");
		saved.tournament.prepareRound();
		saved.playerSave = new MatchState(saved, 2, 4, 9, true);
		saved.playerSave.update(0, 0, 0);
		// Player two wins the first point here and player one wins it in the other match, so the
		// two scores read back differ: 0 : 15 against 15 : 0.
		saved.playerSave.playerTwo.scoreKeeper.scorePoint(saved.playerSave.playerOne.scoreKeeper);
		saved.opponentSave = new MatchState(saved, 0, 4, saved.tournament.opponentId, false);
		saved.opponentSave.update(0, 0, 0);
		saved.opponentSave.playerOne.scoreKeeper.scorePoint(saved.opponentSave.playerTwo.scoreKeeper);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saved.writeState(new DataOutputStream(bytes));

		GameEngine.language = 0;
		GameEngine read = GameDriver.engine();
		read.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, GameEngine.language);
		assertEquals(3, read.setsPerMatch);
		assertEquals(2, read.gamesPerSet);
		assertEquals(15, read.theme);
		assertEquals(75, read.volume);
		assertEquals(4, read.playerIndex);
		PlayerRecord player = read.roster.getSelectedPlayer();
		assertEquals(4, player.id);
		assertEquals("ANNA", player.name);
		assertEquals("SWE", player.country);
		assertEquals(1, read.tournament.state);
		assertEquals(0, read.tournament.round);
		assertEquals(saved.tournament.humanId, read.tournament.humanId);
		assertEquals(saved.tournament.opponentId, read.tournament.opponentId);
		for (int i = 0; i < 16; i++)
			assertEquals(saved.tournament.players[i].id, read.tournament.players[i].id);
		assertTrue(read.hasSave(true));
		assertEquals("0 : 15", read.playerSave.scoreText());
		assertTrue(read.hasSave(false));
		assertEquals("15 : 0", read.currentSave.scoreText());
	}

	@Test
	public void clearingTheTourMatchAndANewCareerDropOnlyWhatTheyName() throws Exception {
		GameEngine engine = GameDriver.engine();
		engine.playerSave = new MatchState(engine, 0, 0, 1, true);
		engine.opponentSave = new MatchState(engine, 0, 2, 3, true);
		// clearSave(false) drops only the match held in opponentSave; playerSave stays.
		engine.clearSave(false);
		assertFalse(engine.hasSave(false));
		assertTrue(engine.hasSave(true));
		engine.opponentSave = new MatchState(engine, 0, 2, 3, true);
		// Starting a new career with startMatch drops both saved matches.
		engine.startMatch(4, "ANNA", "SWE");
		assertFalse(engine.hasSave(false));
		assertFalse(engine.hasSave(true));
	}
}
