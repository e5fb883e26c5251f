/*
 * Drives the options screen by key presses on the emulated phone: Fire steps difficulty through
 * three values and toggles sound, the row below returns to the main menu, and a fresh
 * GameController's initialize must read back what key -7 saved.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Job 3: the options cycle with Fire, and what is saved on leaving is read at the next start.
public class OptionsTest
{
	@Test
	public void fireCyclesDifficultyAndSoundAndBackReturns() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_OPTIONS, Phone.game.currentScreen);
		// The starting values are whatever an earlier run saved, so every check is relative to
		// them.
		int difficulty = GameController.difficulty, sound = GameController.soundOption;
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals((difficulty + 1) % 3, GameController.difficulty);
		Phone.key(Phone.action(Canvas.FIRE));
		// Two more presses wrap back: starting at 0, three presses give 1, 2, 0.
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(difficulty, GameController.difficulty);
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(1 - sound, GameController.soundOption);
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(sound, GameController.soundOption);
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_INTRO, Phone.game.currentScreen);
	}

	@Test
	public void optionsSavedOnLeavingAreReadAtTheNextStart() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		// Read after both changes, these are the values leaving by key -7 must have saved.
		int difficulty = GameController.difficulty, sound = GameController.soundOption;
		Phone.key(-7);
		assertEquals(GameController.SCREEN_INTRO, Phone.game.currentScreen);

		// Changing the statics in memory first shows that initialize reloads them rather than
		// keeping them.
		GameController.difficulty = (difficulty + 1) % 3;
		GameController.soundOption = 1 - sound;
		GameController next = new GameController(Phone.midlet);
		next.canvas = Phone.screen;
		next.initialize();
		assertEquals(difficulty, GameController.difficulty);
		assertEquals(sound, GameController.soundOption);
	}
}
