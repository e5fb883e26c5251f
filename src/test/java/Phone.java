import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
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
		// The MIDlet is started once per JVM; later calls reuse it and whatever state tests left.
		if (midlet != null)
			return;
		// "--rms memory" keeps the record stores in memory, so they last only as long as the JVM.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "AmazonMIDlet" });
		// Waits at most 200 * 50 ms = 10 s for the MIDlet and its canvas to exist.
		for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof AmazonMIDlet
				&& ((AmazonMIDlet)MIDletBridge.getCurrentMIDlet()).canvas != null); i++)
			Thread.sleep(50);
		midlet = (AmazonMIDlet)MIDletBridge.getCurrentMIDlet();
		screen = midlet.canvas;
		// With the timer stopped, frames run only when a test draws one.
		screen.timer.cancel();
		// The pause lets a frame the timer was still drawing finish first.
		Thread.sleep(200);
		game = screen.game;
		// 176 by 220, the screen size that all pixel checks use.
		buffer = Image.createImage(176, 220);
	}

	// Starts the MIDlet if needed and brings it to the main menu: the first time past the splash
	// by a key after its 3 s, as a player does.
	public static void mainMenu() throws Exception
	{
		start();
		if (game.currentScreen == GameController.SCREEN_SPLASH)
		{
			// Just over the splash's 3 s, so the key is not ignored.
			Thread.sleep(3100);
			frames(2);
			key(Canvas.KEY_NUM0);
		}
		// As in newGame, a frame comes first so that this switchScreen is not refused.
		frame();
		game.switchScreen(GameController.SCREEN_INTRO);
		frame();
	}

	public static void frame()
	{
		// Each paint call is one step of play and its drawing.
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

	// Holds a key down for n frames, then releases it with one more frame.
	public static void hold(int code, int n)
	{
		screen.keyPressed(code);
		frames(n);
		screen.keyReleased(code);
		frame();
	}

	// New Game from the game menu, then on through SCREEN_LEVELSTART (as after a boss) to the
	// stage; returns once the player has walked in.
	public static void newGame(int stage)
	{
		frame();
		game.switchScreen(GameController.SCREEN_GAMEMENU);
		// Fire picks New Game, the first entry.
		key(action(Canvas.FIRE));
		// A frame without a screen change, so that the next switchScreen is not refused.
		frame();
		// A stage is reached by setting the one before it and passing through SCREEN_LEVELSTART.
		if (stage > 1)
		{
			game.stage = stage - 1;
			game.switchScreen(GameController.SCREEN_LEVELSTART);
		}
		// Up to 40 frames, until the game screen shows and the player stops blinking.
		for (int i = 0; i < 40 && (game.currentScreen != GameController.SCREEN_GAME || game.player.blinking); i++)
			frame();
	}

	public static int action(int gameAction)
	{
		// Key codes come from the canvas's own mapping, not fixed numbers.
		return screen.getKeyCode(gameAction);
	}

	// The colour at x, y of the last frame drawn.
	public static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	// Whether the last frame shows s in the game's font and the colour rgb on white, at x, y with
	// the anchor (LEFT or RIGHT, and TOP), pixel for pixel.
	public static boolean shows(String s, int x, int y, int anchor, int rgb)
	{
		// A new mutable image starts all white, which is why the text is matched on white.
		Image text = Image.createImage(176, 220);
		Graphics g = text.getGraphics();
		g.setFont(game.font);
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
		int w = game.font.stringWidth(s), h = game.font.getHeight();
		// With a RIGHT anchor the text ends at x, so its box starts w pixels to the left.
		x -= (anchor & Graphics.RIGHT) != 0 ? w : 0;
		int[] want = new int[w * h], got = new int[w * h];
		// Only the text's w by h box is compared; the rest of the screen is ignored.
		text.getRGB(want, 0, w, x, y, w, h);
		buffer.getRGB(got, 0, w, x, y, w, h);
		return Arrays.equals(want, got);
	}
}
