import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Job 1: the splash, then the full splash with "Press Any Key", then the main menu.
public class StartTest
{
	@Test
	public void splashForThreeSecondsThenAKeyOpensTheMainMenu() throws Exception
	{
		Phone.start();
		assertEquals(GameController.SCREEN_SPLASH, Phone.game.currentScreen);

		Phone.frame();
		assertEquals(0xBFAED9, Phone.pixel(2, 2));
		// A key during the first splash is ignored.
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_SPLASH, Phone.game.currentScreen);

		// Slightly over three seconds, so the first splash has surely run out.
		Thread.sleep(3100);
		Phone.frames(2);
		assertNotEquals(0xBFAED9, Phone.pixel(2, 2));
		assertEquals(GameController.SCREEN_SPLASH, Phone.game.currentScreen);

		// Any key leaves the full splash, not only fire.
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(GameController.SCREEN_INTRO, Phone.game.currentScreen);
	}
}
