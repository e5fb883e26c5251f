import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AmazonMIDlet extends MIDlet
{
	public GameScreen canvas;

	public final void startApp()
	{
		// The screen and its game are made once; a later startApp after pauseApp shows the same.
		if (canvas == null)
			canvas = new GameScreen(this, Display.getDisplay(this));

		Display.getDisplay(this).setCurrent(canvas);
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
		// notifyDestroyed tells the platform this MIDlet has entered the destroyed state; nothing
		// is saved here.
		notifyDestroyed();
	}
}
