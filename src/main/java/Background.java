import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The stage map: /maps/stageN.bin holds 200 rows of 11 tiles, one byte a tile, top row first.
 * A byte is the tile kind and its frame in /gfx/tiles.png: 0 ground, 1 water, 2 track (open),
 * 3 low wall (only climbers pass), 4 rock, 5 bank (blocked). Tile row r lies at world y r * 16;
 * outside the map is rock.
 */
public final class Background
{
	private static final int COLS = 11, ROWS = 200;
	private static final int LOW_WALL = 3, ROCK = 4;
	// Steps for directions 0 to 8: 1 left, 2 right, 3 up, 4 up-right, 5 up-left, 6 down,
	// 7 down-left, 8 down-right
	private static final int STEP_X[] = { 0, -1, 1, 0, 1, -1, 0, -1, 1 };
	private static final int STEP_Y[] = { 0, 0, 0, -1, -1, -1, 1, 1, 1 };

	public AmazonMIDlet midlet;
	private Image tiles;
	/**
	 * The map is 2200 bytes, row after row; a tile's index is row * 11 + col.
	 */
	private byte map[] = new byte[COLS * ROWS];

	// The view's left and top in world pixels
	public int scrollX, scrollY;

	public Background(AmazonMIDlet midlet)
	{
		this.midlet = midlet;
		try
		{
			// If loading throws IOException, tiles stays null.
			tiles = ImageCache.loadImage("/gfx/tiles.png");
		}
		catch (IOException e)
		{
		}
	}

	public final void setLevel(int stage)
	{
		try
		{
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/maps/stage" + stage + ".bin"));
			// readFully needs all 2200 bytes. A shorter file throws EOFException, which is
			// printed, and bytes already read stay in map.
			in.readFully(map);
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// The stage starts with the view on the map's bottom
	public final void reset()
	{
		scrollX = 0;
		// midlet.canvas must already exist. With a 208-pixel canvas this is 3200 - 208 = 2992.
		scrollY = ROWS * 16 - midlet.canvas.getHeight();
	}

	private int tileAt(int worldX, int worldY)
	{
		// >> 4 rounds down, so points left of or above the map give negative tiles
		int col = worldX >> 4, row = worldY >> 4;
		if (col < 0 || col >= COLS || row < 0 || row >= ROWS)
			return ROCK;
		return map[row * COLS + col];
	}

	public final void paint(Graphics g)
	{
		// Starting at minus the scroll's remainder aligns the grid. With scrollY 37 the first row
		// is drawn at -5 and shows tile row 2, world y 32 to 47.
		for (int y = -(scrollY & 15); y < midlet.canvas.getHeight(); y += 16)
			for (int x = -(scrollX & 15); x < midlet.canvas.getWidth(); x += 16)
				g.drawRegion(tiles, tileAt(scrollX + x, scrollY + y) * 16, 0, 16, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// True when the screen point lies in a blocked tile
	public final boolean collides(int x, int y)
	{
		// Only kinds 4 and up count here, so ground, water, track and low wall never collide.
		return tileAt(scrollX + x, scrollY + y) >= ROCK;
	}

	/**
	 * True when the screen point moved speed pixels in dir is open; a low wall is open only to
	 * climbers. drawPath and unit are not used.
	 */
	public final boolean isFree(int x, int y, int speed, int dir, boolean climb, boolean drawPath, EnemyUnit unit)
	{
		// Direction 0 has no step, so it tests the point itself.
		int kind = tileAt(scrollX + x + STEP_X[dir] * speed, scrollY + y + STEP_Y[dir] * speed);
		return kind < LOW_WALL || (climb && kind == LOW_WALL);
	}

	public final void save(DataOutputStream out) throws IOException
	{
		out.writeInt(scrollX);
		out.writeInt(scrollY);
	}

	public final void load(DataInputStream in) throws IOException
	{
		scrollX = in.readInt();
		scrollY = in.readInt();
	}
}
