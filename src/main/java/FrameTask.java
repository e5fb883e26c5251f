import java.util.TimerTask;

public final class FrameTask extends TimerTask
{
	public GameScreen screen;

	public FrameTask(GameScreen screen)
	{
		this.screen = screen;
	}

	// Each run repaints the screen at once; GameScreen.paint runs one frame of the game.
	public final void run()
	{
		screen.repaint();
		// Waits for the queued paint, so each run completes one whole frame.
		screen.serviceRepaints();
	}
}
