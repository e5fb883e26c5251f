import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Hazard
{
	public static AmazonMIDlet midlet;

	private static SpriteSheet sheet;

	public int type;
	public int posX;
	public int posY;
	public boolean active;
	public boolean onScreen;
	public Animator animator;

	public Hazard(AmazonMIDlet instance)
	{
		Hazard.midlet = instance;

		// One 16x16 frame per type, 0 to 12.
		if(sheet == null)
		{
			sheet = new SpriteSheet();
			sheet.load("/gfx/hazards.png", 16, 16);
		}
	}

	/**
	 * Needs the first constructor to have run once, since it reads midlet and sheet. For example,
	 * column 10, row 5 at scroll 40, 0 gives 120, 48.
	 */
	public Hazard(int hazardType, int screenTileCol, int screenTileRow)
	{
		type = hazardType;
		// Placed like EnemyUnit: 16 px tiles shifted by the scroll, the row moved up two tiles.
		posX = screenTileCol * 16 - midlet.canvas.game.background.scrollX;
		posY = (screenTileRow - 2) * 16 - midlet.canvas.game.background.scrollY;

		animator = new Animator();
		animator.setSheet(sheet);
		// There is only one frame: the type is the frame number in the sheet.
		animator.setFrames(new int[] { type });
	}

	public final void update()
	{
		// The same margins as EnemyUnit: 30 px left and right, 20 px top and bottom.
		if(posX + sheet.width < -30 || posX > midlet.canvas.getWidth() + 30 ||
		   posY < -20 - sheet.height || posY > midlet.canvas.getHeight() + 20)
			onScreen = false;
		else
			onScreen = true;

		// Never cleared here, so a hazard stays active after it scrolls off.
		if(onScreen)
			active = true;
	}

	public final void onHit()
	{
		// Called on each frame the player is on it: 3 health a frame, as off the track on stages
		// 2 and 4 (about 30 a crossing, as a type-7 contact); blinking gives immunity.
		if(!midlet.canvas.game.player.blinking)
			midlet.canvas.game.player.health -= 3;
	}

	public final void paint(Graphics g)
	{
		if(onScreen)
			animator.paint(g, posX, posY);
	}

	/**
	 * Field order must match load. The type is written by GameController before this.
	 */
	public final void save(DataOutputStream out) throws IOException
	{
		out.writeInt(posX);
		out.writeInt(posY);
		out.writeBoolean(active);
		out.writeBoolean(onScreen);
	}

	/**
	 * Reads in the order save wrote; type and animator are left as they were.
	 */
	public final void load(DataInputStream in) throws IOException
	{
		posX = in.readInt();
		posY = in.readInt();
		active = in.readBoolean();
		onScreen = in.readBoolean();
	}
}
