import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

// Job 13 and the score table's rules: name entry, the order after End, the fifth place, and the
// scores round trip through amazonScores.
public class ScoresTest
{
	// A second GameController started as the game starts, which reads the record stores.
	private static GameController fresh()
	{
		GameController game = new GameController(Phone.midlet);
		game.canvas = Phone.screen;
		game.initialize();
		// One render runs the first frame, as a start would.
		game.render(Phone.buffer.getGraphics());
		return game;
	}

	private static void assertTable(String[] names, int[] scores)
	{
		for (int i = 0; i < 5; i++)
		{
			assertTrue(names[i], Phone.shows(names[i], 5, 75 + i * 15, Graphics.LEFT | Graphics.TOP, 0));
			assertTrue(Phone.shows("" + scores[i], 171, 75 + i * 15, Graphics.RIGHT | Graphics.TOP, 0));
		}
	}

	@Test
	public void aScoreAboveTheFifthAsksANameAndEndSortsSavesAndShowsTheTable() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_GAME, Phone.game.currentScreen);
		// Game over with no continue left, as PlayerController ends it.
		Phone.game.score = 15000;
		// A frame before switchScreen, so that the switch is not refused.
		Phone.frame();
		Phone.game.switchScreen(GameController.SCREEN_ENDGAME);
		Phone.frame();
		// 15000 is above the fifth best, so the name entry opens.
		assertEquals(GameController.SCREEN_GETNAME, Phone.game.currentScreen);

		// Slot 1: Up gives A, Down wraps to Z. Slot 2: Down gives Z, Up wraps to A, then B.
		// Slot 3: A; Left wraps from slot 1 to End, then Clear takes the A away; End.
		int u = Phone.action(Canvas.UP), d = Phone.action(Canvas.DOWN), l = Phone.action(Canvas.LEFT);
		int r = Phone.action(Canvas.RIGHT), f = Phone.action(Canvas.FIRE);
		int[] keys = { u, d, r, d, u, u, r, u, l, l, l, l, f, r, f };
		for (int i = 0; i < keys.length; i++)
			Phone.key(keys[i]);
		assertEquals(GameController.SCREEN_HISCORE, Phone.game.currentScreen);
		Phone.frame();
		// Best first; the new 15000 goes below the 15000 already there.
		String[] names = { "Echo", "Dash", "Comet", "ZB      ", "Blaze" };
		int[] scores = { 25000, 20000, 15000, 15000, 10000 };
		assertTable(names, scores);

		// A new controller reads amazonScores, which shows that End saved the table.
		GameController next = fresh();
		next.switchScreen(GameController.SCREEN_HISCORE);
		next.render(Phone.buffer.getGraphics());
		assertTable(names, scores);
	}

	@Test
	public void aScoreEqualToTheFifthBestGoesToTheTable() throws Exception
	{
		// A first start: no saved scores, the fifth best is 5000.
		Phone.start();
		try
		{
			// Without the store, fresh falls back to the built-in scores; a missing store is
			// ignored.
			RecordStore.deleteRecordStore("amazonScores");
		}
		catch (RecordStoreNotFoundException e)
		{
		}
		GameController game = fresh();
		// Equal to the fifth, not above it, so ties are covered.
		game.score = 5000;
		game.switchScreen(GameController.SCREEN_ENDGAME);
		game.render(Phone.buffer.getGraphics());
		assertEquals(GameController.SCREEN_HISCORE, game.currentScreen);
	}
}
