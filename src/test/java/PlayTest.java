import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Job 9: a stage played from the main menu's Play and the game menu's New Game, by keys.
public class PlayTest
{
	@Test
	public void newGameMovesFiresBombsScrollsAndDrawsTheHud() throws Exception
	{
		Phone.start();
		GameController game = Phone.game;
		// Past the splash's 3 s; the key leaves it, then Fire on Play and Fire on New Game.
		Thread.sleep(3100);
		Phone.frames(2);
		Phone.key(Canvas.KEY_NUM0);
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_GAME, game.currentScreen);
		assertEquals(1, game.stage);
		// Twenty-five frames let the player walk in before the keys are tried.
		Phone.frames(25);

		int x = game.player.posX;
		Phone.hold(Phone.action(Canvas.LEFT), 4);
		assertTrue(game.player.posX < x);
		x = game.player.posX;
		Phone.hold(Phone.action(Canvas.RIGHT), 4);
		assertTrue(game.player.posX > x);

		int top = game.background.scrollY;
		Phone.hold(Phone.action(Canvas.UP), 30);
		// scrollY falls as the world scrolls up.
		assertTrue(game.background.scrollY < top);

		Phone.key(Phone.action(Canvas.FIRE));
		// One tap of Fire gives exactly one shot.
		assertEquals(1, game.playerShots.size());
		Phone.key(35);
		Phone.frames(20);
		assertEquals(2, game.player.ammo[3]);

		// The HUD: the HP bar's first frame top left, the bombs' icon bottom right.
		assertEquals(0x00DC00, Phone.pixel(3, 3));
		assertEquals(0x008C28, Phone.pixel(172, 218));
	}
}
