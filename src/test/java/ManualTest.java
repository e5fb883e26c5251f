import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

// Job 4: the manual shows six lines of help.txt and scrolls by six lines from 0 to 66.
public class ManualTest
{
	// The top of the scroll thumb, 8 pixels high at y = 78 + 102 * line / 100 in the arrows' colour
	// between the arrows (y 78 to 152); -1 when it is not whole there.
	private static int thumb()
	{
		int top = 78, bottom = 152;
		// The arrow at 166,72 gives the colour; each scan moves in from one end to the first pixel
		// in it.
		while (top < 152 && Phone.pixel(166, top) != Phone.pixel(166, 72))
			top++;
		while (bottom > 78 && Phone.pixel(166, bottom) != Phone.pixel(166, 72))
			bottom--;
		// An 8-pixel thumb runs from top to top + 7, so any other gap means it is split or cut
		// off.
		return bottom - top == 7 ? top : -1;
	}

	private static void keys(int code, int n)
	{
		for (int i = 0; i < n; i++)
			Phone.key(code);
		Phone.frame();
	}

	@Test
	public void showsWholeLinesAndDownAndUpScrollBySixLinesFrom0To66() throws Exception
	{
		Phone.mainMenu();
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.frame();
		assertEquals(GameController.SCREEN_MANUAL, Phone.game.currentScreen);
		// help.txt's first line, to its last letter.
		assertTrue(Phone.shows("HOW TO PLAY", 6, 70, Graphics.LEFT | Graphics.TOP, 0));
		assertEquals(78, thumb());

		int down = Phone.action(Canvas.DOWN), up = Phone.action(Canvas.UP);
		keys(down, 1);
		assertTrue(Phone.shows("MOVING", 6, 70, Graphics.LEFT | Graphics.TOP, 0));
		assertEquals(84, thumb());
		// Ten more Downs take 6 to 66.
		keys(down, 10);
		assertTrue(Phone.shows("PAUSE", 6, 70, Graphics.LEFT | Graphics.TOP, 0));
		assertEquals(145, thumb());
		keys(down, 1);
		// At 66 a further Down leaves the thumb where it is.
		assertEquals(145, thumb());
		keys(up, 1);
		assertEquals(139, thumb());
		// Eleven Ups, one more than the ten needed, check that 0 is the floor.
		keys(up, 11);
		assertEquals(78, thumb());
	}
}
