import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts AmazonMIDlet once in MicroEmulator's headless host, as the game runs on a phone, then
 * stops its frame timer so that each test steps the frames itself.
 */
public final class Phone
{
	public static AmazonMIDlet midlet;
	public static GameScreen screen;
	public static GameController game;
	public static Image buffer;

	public static synchronized void start() throws Exception
	{
		if (midlet != null)
			return;
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "AmazonMIDlet" });
		for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof AmazonMIDlet
				&& ((AmazonMIDlet)MIDletBridge.getCurrentMIDlet()).canvas != null); i++)
			Thread.sleep(50);
		midlet = (AmazonMIDlet)MIDletBridge.getCurrentMIDlet();
		screen = midlet.canvas;
		screen.timer.cancel();
		Thread.sleep(200);
		game = screen.game;
		buffer = Image.createImage(176, 220);
	}

	public static void frame()
	{
		screen.paint(buffer.getGraphics());
	}

	public static void frames(int n)
	{
		for (int i = 0; i < n; i++)
			frame();
	}

	// A press and a release, each followed by a frame.
	public static void key(int code)
	{
		screen.keyPressed(code);
		frame();
		screen.keyReleased(code);
		frame();
	}

	public static int action(int gameAction)
	{
		return screen.getKeyCode(gameAction);
	}

	// The colour at x, y of the last frame drawn.
	public static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
