import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound
{
	// Indexed by the number the callers pass: track 0 is the music; 2, 3 and 4 are effects.
	private static final String[] files = { "/snd/track0.mid", null, "/snd/fx2.mid", "/snd/fx3.mid", "/snd/fx4.mid" };

	private Player[] players = new Player[files.length];

	public Sound()
	{
		for(int i = 0; i < files.length; i++)
		{
			if(files[i] == null)
				continue;

			// Where the device can't play (no audio device, MediaException, a Java Sound error)
			// the player stays null and the game goes on silently.
			try
			{
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(files[i]), "audio/midi");
				players[i].prefetch();
			}
			catch(Exception e)
			{
				players[i] = null;
			}
		}
	}

	public final void playTrack(int n)
	{
		if(GameController.soundOption == 0 || players[n] == null)
			return;

		try
		{
			// Loops until stopTrack. If the track is already playing, setLoopCount throws and is
			// caught, so nothing changes.
			players[n].setLoopCount(-1);
			players[n].start();
		}
		catch(Exception e)
		{
		}
	}

	public final void stopTrack(int n)
	{
		// Doesn't check soundOption, so music can still be stopped after sound is turned off.
		if(players[n] == null)
			return;

		try
		{
			players[n].stop();
		}
		catch(Exception e)
		{
		}
	}

	public final void play(int n)
	{
		if(GameController.soundOption == 0 || players[n] == null)
			return;

		// From the start each time: the last play may have run to its end.
		try
		{
			players[n].stop();
			players[n].setMediaTime(0);
			players[n].start();
		}
		catch(Exception e)
		{
		}
	}
}
