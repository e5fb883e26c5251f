import javax.microedition.lcdui.Graphics;

/**
 * Plays a list of sheet frames. frame is the position in the list; finished is set once the list
 * has played through, and the list then starts again at 0. With no list set, sheet frame 0 shows.
 */
public final class Animator
{
	public SpriteSheet sheet;
	public int speed = 1;
	public int frame;
	public boolean finished;
	private int[] frames = new int[1];
	private int ticks;
	private int offsetX, offsetY;

	public final void setSheet(SpriteSheet sheet)
	{
		this.sheet = sheet;
	}

	public final void setFrames(int[] frames)
	{
		this.frames = frames;
		// Any new list restarts from its first entry with finished cleared.
		frame = 0;
		ticks = 0;
		finished = false;
	}

	// Plays sheet frames first..last
	public final void setFrameRange(int first, int last)
	{
		int[] list = new int[last - first + 1];
		for (int i = 0; i < list.length; i++)
			list[i] = first + i;
		setFrames(list);
	}

	public final void setOffset(int dx, int dy)
	{
		offsetX = dx;
		offsetY = dy;
	}

	// One step every speed calls
	public final void update()
	{
		// A speed of 1 or less steps on every call.
		if (++ticks < speed)
			return;
		ticks = 0;
		if (++frame >= frames.length)
		{
			frame = 0;
			finished = true;
		}
	}

	// Draws the current frame at x, y plus the offset; the clip is restored afterwards.
	public final void paint(Graphics g, int x, int y)
	{
		int f = frames[frame];
		int w = sheet.width, h = sheet.height, cols = sheet.image.getWidth() / w;
		x += offsetX;
		y += offsetY;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		// The whole sheet is drawn shifted so the wanted cell lands at x, y, and the clip hides
		// the rest. With cols 4, frame 5 is drawn from x - w, y - h.
		g.drawImage(sheet.image, x - (f % cols) * w, y - (f / cols) * h, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
