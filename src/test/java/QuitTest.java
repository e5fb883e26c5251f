import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Job 7: Quit in the main menu ends the MIDlet; MicroEmulator's host then runs its launcher.
public class QuitTest
{
	@Test
	public void quitEndsTheMidlet() throws Exception
	{
		Phone.mainMenu();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof AmazonMIDlet);
		// Up from Play wraps to Quit.
		Phone.key(Phone.action(Canvas.UP));
		// Fire on Quit ends the MIDlet; Phone.start will not start it again, as midlet stays set.
		Phone.key(Phone.action(Canvas.FIRE));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AmazonMIDlet);
	}
}
