import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

// Job 14: music plays through MMAPI with Sound ON and not with it OFF.
public class SoundTest
{
	// The state of music track 0's player (Sound keeps its players private).
	private static int track0() throws Exception
	{
		// Track 0 is element 0 of the private players array.
		Field players = Sound.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[])players.get(Phone.game.soundPlayer))[0].getState();
	}

	// Leaves the splash by a key after its 3 s with the sound option given.
	private static void leaveSplash(int sound) throws Exception
	{
		Phone.start();
		// A frame before switchScreen, so that the switch is not refused.
		Phone.frame();
		Phone.game.switchScreen(GameController.SCREEN_SPLASH);
		// Set before leaving, since leaving the splash is what starts track 0.
		GameController.soundOption = sound;
		Thread.sleep(3100);
		Phone.frames(2);
		Phone.key(Canvas.KEY_NUM0);
		assertEquals(GameController.SCREEN_INTRO, Phone.game.currentScreen);
	}

	@Test
	public void soundOnStartsTrack0OnLeavingTheSplash() throws Exception
	{
		leaveSplash(1);
		assertEquals(Player.STARTED, track0());
	}

	@Test
	public void soundOffStartsNoPlayerAndTheOptionTurnsTheMusicOnAndOff() throws Exception
	{
		leaveSplash(0);
		// Any state but STARTED passes.
		assertNotEquals(Player.STARTED, track0());
		// Options, Sound: Fire turns it ON, then OFF.
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(1, GameController.soundOption);
		assertEquals(Player.STARTED, track0());
		Phone.key(Phone.action(Canvas.FIRE));
		// A second Fire turns the sound off and stops the music.
		assertNotEquals(Player.STARTED, track0());
	}
}
