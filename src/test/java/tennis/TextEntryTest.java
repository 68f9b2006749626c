/*
 * Drives one keypad TextEntry, hosted on the started game, by feeding key bitmasks to handleKey
 * with no elapsed time and reading its private text back reflectively. All tests share that one
 * field, so each test first clears the text and resets the length limit.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameDriver;
import tennis.ui.TextEntry;

public class TextEntryTest {
	private static final int KEY_0 = 1 << 13, KEY_2 = 1 << 15, KEY_3 = 1 << 16, RIGHT = 0x20, LEFT = 0x4;
	private static TextEntry field;

	@BeforeClass
	public static void host() throws Exception {
		GameDriver.start();
		field = new TextEntry(120, 150, GameDriver.game.imageCache);
		field.setInputMode(1);
	}

	/**
	 * Every key fed here must make handleKey return false, and the result is the field's whole
	 * text, which carries over between calls.
	 */
	private static String typed(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++)
			assertFalse(field.handleKey(keys[i], 0));
		return (String) GameDriver.field(field, "text");
	}

	@Test
	public void keypadCyclesUpperCaseLettersAndDigitOfAKey() throws Exception {
		field.setText("");
		field.setMaxLength(0, 4);
		assertEquals("A", typed(KEY_2));
		// Presses of the same key cycle in place: A, B, C, then the digit 2, then A again.
		assertEquals("C", typed(KEY_2, KEY_2));
		assertEquals("2", typed(KEY_2));
		assertEquals("A", typed(KEY_2));
		assertEquals("AD", typed(KEY_3));
		assertEquals("AD", typed(RIGHT));
		assertEquals("AD ", typed(RIGHT));
		assertEquals("AD 0", typed(KEY_0, KEY_0));
		assertEquals("AD D", typed(KEY_3));
		assertEquals("AD", typed(LEFT, LEFT));
		assertTrue(field.handleKey(0x8, 0));
	}

	@Test
	public void samePressAfterTheRepeatDelayStartsANewLetter() throws Exception {
		field.setText("");
		field.setMaxLength(0, 4);
		typed(KEY_2);
		// Three fixed-point time units with no key outlast the repeat delay, so the next KEY_2
		// appends a new letter instead of cycling.
		field.handleKey(0, FixedMath.toFixed(3));
		assertEquals("AA", typed(KEY_2));
	}

	@Test
	public void backspaceEndsTheLetterBeingCycled() throws Exception {
		field.setText("");
		field.setMaxLength(0, 4);
		assertEquals("AD", typed(KEY_2, KEY_3, LEFT, KEY_3));
	}
}
