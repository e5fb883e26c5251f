import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

// Jobs 2, 5, 6 and 8: the main menu, the hi-score table, the credits and the game menu.
public class MenuTest
{
	// Presses the moves and Fire, checks the screen opened and draws, then the keys back.
	private static void open(int[] moves, int screen, int[] back)
	{
		for (int i = 0; i < moves.length; i++)
			Phone.key(moves[i]);
		Phone.key(Phone.action(Canvas.FIRE));
		// Checked straight after Fire's frames, and again after the back keys.
		assertEquals(screen, Phone.game.currentScreen);
		Phone.frames(3);
		for (int i = 0; i < back.length; i++)
			Phone.key(back[i]);
		assertEquals(GameController.SCREEN_INTRO, Phone.game.currentScreen);
	}

	@Test
	public void upAndDownWrapAndFireOpensEachScreenWhichDrawsAndReturns() throws Exception
	{
		Phone.mainMenu();
		int u = Phone.action(Canvas.UP), d = Phone.action(Canvas.DOWN);
		// Each call starts from Play, so the main menu must come back with Play selected.
		open(new int[] { d }, GameController.SCREEN_OPTIONS, new int[] { -7 });
		open(new int[] { d, d }, GameController.SCREEN_MANUAL, new int[] { -7 });
		// Up from Play wraps to Quit.
		open(new int[] { u, u, u }, GameController.SCREEN_HISCORE, new int[] { Canvas.KEY_NUM0 });
		// Each screen is left by a different key, so each one's way back is covered.
		open(new int[] { u, u }, GameController.SCREEN_CREDITS, new int[] { Phone.action(Canvas.LEFT) });
		// Down from Quit wraps to Play; in the game menu Down skips the grey Resume to Back.
		open(new int[] { d, d, d, d, d, d }, GameController.SCREEN_GAMEMENU, new int[] { d, -6 });
	}

	@Test
	public void hiScoreShowsFiveNamesAndScoresBestFirst() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.frame();
		String[] names = { "Echo", "Dash", "Comet", "Blaze", "Ace" };
		for (int i = 0; i < 5; i++)
		{
			// Rows are 15 pixels apart from y 75; names start at x 5 and scores end at x 171.
			assertTrue(names[i], Phone.shows(names[i], 5, 75 + i * 15, Graphics.LEFT | Graphics.TOP, 0));
			// The scores fall by 5000 from 25000, so the fifth is 5000.
			assertTrue(Phone.shows("" + (25000 - i * 5000), 171, 75 + i * 15, Graphics.RIGHT | Graphics.TOP, 0));
		}
	}

	@Test
	public void creditsTurnSevenPagesEveryOneAndAHalfSeconds() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(0, Phone.game.creditIndex);
		// Starting at page 5 reaches the last page and the wrap within a few seconds.
		Phone.game.creditIndex = 5;
		Thread.sleep(1000);
		// One second is under the page time, so the page stays.
		Phone.frame();
		assertEquals(5, Phone.game.creditIndex);
		Thread.sleep(600);
		// 1.6 s in all passes 1.5 s, so the page turns once.
		Phone.frame();
		assertEquals(6, Phone.game.creditIndex);
		Thread.sleep(1600);
		Phone.frame();
		// From the last of the seven pages, 0 to 6, it wraps to the first.
		assertEquals(0, Phone.game.creditIndex);
	}

	@Test
	public void gameMenuGreysResumeWithoutASaveAndNewGameStartsStageOne() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_GAMEMENU, Phone.game.currentScreen);
		Phone.frame();
		assertTrue(Phone.shows("New Game", 35, 70, Graphics.LEFT | Graphics.TOP, 0));
		// Grey 0x787878 marks Resume as unavailable; this expects no saved game in the store.
		assertTrue(Phone.shows("Resume", 35, 87, Graphics.LEFT | Graphics.TOP, 0x787878));
		// Down skips Resume to Back, Up skips it back to New Game.
		Phone.key(Phone.action(Canvas.DOWN));
		// After Down to Back, one Up skips Resume and lands on New Game.
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_GAME, Phone.game.currentScreen);
		assertEquals(1, Phone.game.stage);
		Phone.frames(3);
	}
}
