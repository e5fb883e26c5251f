import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Bullet {
	public static AmazonMIDlet midlet;

	//sprites
	private static SpriteSheet blobShotSheet;
	private static SpriteSheet grenadeSheet;
	private static SpriteSheet beamSheet;

	public Animator sprite;
	public int type;
	public static int[][] frameIndices = {
		{0,1},//alien blob
		{0,1},//alien comet
		{0,1},//blue blob
		{0,1},//blue comet
		{0,1},//red blob
		{0,1,2},//adv red comet
		{0,1},//adv blue blob
		{0,1,2},//charge shot
		{0},//blue beam
		{0},//orange beam
		{0},//pink beam
		{0,1},// homing shot
		{0,1,2},// mine (with "armed" frame)
		{0,1,2}// mine for shock rings
	};
	private int frame;
	public int[] damageMedium = {
		//0-5 player attacks
		15,
		15,
		15,
		15,
		10,
		50,
		//6-10 alien attacks
		10,
		20,
		20,
		30,
		30,
		15,
		0,//hunting shot (bursts instead)
		0//mine (bursts instead)
	};
	public int[] damageEasy = {
		//0-5 player attacks
		25,
		25,
		25,
		25,
		20,
		60,
		//6-10 alien attacks
		5,
		10,
		10,
		20,
		20,
		5,
		0,//hunting shot (bursts instead)
		0//mine (bursts instead)
	};
	public int[] damageHard = {
		//0-5 player attacks
		12,
		12,
		12,
		12,
		8,
		40,
		//6-10 alien attacks
		15,
		30,
		30,
		40,
		40,
		25,
		0,//hunting shot (bursts instead)
		0//mine (bursts instead)
	};
	public int[] speeds = {
		//0-5 player attacks
		7,
		7,
		7,
		7,
		6,
		8,
		//6-10 alien attacks
		4,
		7,
		12,
		5,
		5,
		6,
		7,//hunting shot
		7//mine
	};
	public int posX;
	public int posY;
	private int startWorldY,startX;
	public boolean alive;
	private int angle;
	private int speed;
	public int damage;
	private long chargeStartTime;
	private boolean flashing;
	private int flashTimer;

	public Bullet(AmazonMIDlet midletObj) {
		midlet = midletObj;
		
		// The sprite sheets are static and loaded once, here. The other constructor needs this one
		// to have run first, because it relies on the static midlet and on these sheets.
		if (blobShotSheet == null){ 
			blobShotSheet = new SpriteSheet();
			blobShotSheet.load("/gfx/blobshot.png", 7, 7);
		}
		
		if (grenadeSheet == null) {
			grenadeSheet = new SpriteSheet();
			grenadeSheet.load("/gfx/grenade.png",6,8);
		}
		
		if(beamSheet == null){
			beamSheet = new SpriteSheet();
			beamSheet.load("/gfx/beamshot.png",20,20);
		}
	}

	/**
	 * Spawns a live bullet of the given type. The type must index frameIndices, speeds and all
	 * three damage tables.
	 */
	public Bullet(int type, int x, int y, int angle)
	{
		this.type = type;
		posX = x;
		posY = y;
		startX = posX;
		// startWorldY is stored in world coordinates by adding scrollY, so the distance travelled
		// that update() measures ignores map scrolling.
		startWorldY = y+midlet.canvas.game.background.scrollY;
		alive = true;
		// speeds is the step in pixels per update, and also the amplitude passed to sin/cos.
		speed = speeds[this.type];
		this.angle = angle;

		// difficulty: 0 easy, 1 medium, 2 hard
		switch(GameController.difficulty)
		{
			case 0:
				damage = damageEasy[type];
				break;
			case 1:
				damage = damageMedium[type];
				break;
			case 2:
				damage = damageHard[type];
				break;
		}

		sprite = new Animator();

		switch (this.type)
		{
			case 0://alien blob
			case 1://alien comet
			case 4://red blob
			case 6://adv blue blob
			case 11://homing shot
				sprite.setSheet(blobShotSheet);
				sprite.setFrames(frameIndices[this.type]);
				break;
			case 5://adv red comet
			case 7://charge shot
			case 12://hunting shot
			case 13: // mine
				sprite.setSheet(grenadeSheet);
				sprite.setFrames(frameIndices[this.type]);
				frame = 0;
				break;
			case 8://blue beam
				sprite.speed = 2;
				sprite.setSheet(beamSheet);
				// Any other angle keeps the sheet's default frames.
				switch(this.angle) {
					case -45: // NW
						sprite.setFrameRange(1,1);
						break;
					case 0: // N
						sprite.setFrameRange(2,2);
						break;
					case 45: // NE
						sprite.setFrameRange(3,3);
						break;
					default: break;
				}
				break;
			case 2://blue blob
			case 3://blue comet
			case 9://orange beam
			case 10://pink beam
		}

		
	}

	public final void update()
	{
		if(!alive) return;
		// Animation freezes while the bullet is flashing, before it detonates.
		if (!flashing) sprite.update();

		// Bullets more than 20px off screen die, except types 7, 12 and 13, which end only through
		// their detonation timer.
		if ((posX < -20 || posX > midlet.canvas.getWidth() + 20 || posY < -20
				|| posY > midlet.canvas.getHeight() + 20)
				&& type != 7 && type != 12 && type != 13)
		{
			alive = false;
		}

		// -999 marks an axis that is not moved this update.
		int newX = -999, newY = -999;
		switch (type)
		{
			case 0://alien blob
			case 1://alien comet
			case 4://red blob
				if (angle == 0){ 
					newY = posY - speed; 
				}
				else{ 
					newX = posX - sin(angle, speed);
					newY = posY - cos(angle, speed); 
				}
				break;
			case 5://adv red comet
				// World-space distance from the spawn point. Each 20px band lowers the step by
				// one; for example, a speed of 8 gives steps of 8, 7, 6 and 5. The fifth band
				// (80px or more) explodes the comet.
				int diff = Math.abs((posY + midlet.canvas.game.background.scrollY) - startWorldY);
				switch (diff/20){
					case 0:
						frame = 0;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 2;
						break;
					case 3:
						frame = 3;
						break;
					case 4:
						alive = false;
						// red comet explosion
						midlet.canvas.game.effects.addElement(new Effect(2,posX - 4,posY - 4,damage));
				}
				switch (frame){
					case 0:
						newY = posY - speed; 
						break;
					case 1:
						newY = posY - (speed-1); 
						break;
					case 2:
						newY = posY - (speed-2); 
						break;
					case 3:
						newY = posY - (speed-3); 
						break;
					
				}
				break;
			case 6:
				if (angle == 0){ 
					newY = posY + speed; 
				}
				else{ 
					newX = posX + sin(angle, speed);
					newY = posY + cos(angle, speed); 
				}
				break;
			case 7://charge shot
			case 12: // hunting shot
			case 13: // mine for shock rings
				// Same banding as type 5, but movement follows the angle. From 80px on, frame 4
				// stops all movement and starts flashing.
				int d = Math.abs((posY + midlet.canvas.game.background.scrollY) - startWorldY);
				switch (d/20){
					case 0:
						frame = 0;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 2;
						break;
					case 3:
						frame = 3;
						break;
					case 4:
						// The time is taken only on first entry to frame 4, so the 1.5s fuse is
						// not restarted every update.
						if (frame != 4){
							chargeStartTime = System.currentTimeMillis();
						}
						frame = 4;
						// charge shot flash
						flashing = true;
				}
					
				switch (frame){
					case 0:
						newX = posX + sin(angle, speed);
						newY = posY + cos(angle, speed); 
						break;
					case 1:
						newX = posX + sin(angle, speed-1);
						newY = posY + cos(angle, speed-1); 
						break;
					case 2:
						newX = posX + sin(angle, speed-2);
						newY = posY + cos(angle, speed-2); 
						break;
					case 3:	
						newX = posX + sin(angle, speed-3);
						newY = posY + cos(angle, speed-3); 
						break;
					case 4:
						// Detonates after 1500ms, or at once on stages 2 and 4.
						if (System.currentTimeMillis() - chargeStartTime > 1500 || 
								midlet.canvas.game.stage == 2  ||
								midlet.canvas.game.stage == 4 ){
							alive = false;
							switch(type) {
								case 7: // charge shot
									// charge shot explosion
									midlet.canvas.game.effects.addElement(new Effect(3,posX - 4,posY - 4,damage));
									break;
								case 12: // hunting shot
									// Four type-6 bullets at 0, 90, 180 and 270 degrees.
									for (int i=0; i<4; i++){
										midlet.canvas.game.enemyShots.addElement(new Bullet(6,posX - 4 ,posY - 4,i*90));
									}
									midlet.canvas.game.effects.addElement(new Effect(0,posX - 8,posY - 8));
									break;
								case 13: // mine for shock ring
									// Eight type-6 bullets at 45-degree steps.
									for (int i=0; i<8; i++){
										midlet.canvas.game.enemyShots.addElement(new Bullet(6,posX - 4 ,posY - 4,i*45));
									}
									midlet.canvas.game.effects.addElement(new Effect(0,posX - 8,posY - 8));
									break;
									
							}
						}
				}
				break;
			case 8://blue beam
				if (angle == 0)
				{ 
					newY = posY + speed; 
				} else {
					newX = posX + sin(angle, speed);
					newY = posY + cos(angle, speed); 
				}
				break;
			case 11: // homing shot
					if (angle == 0){ 
						newY = posY + speed; 
					}
					else{ 
						newX = posX + sin(angle, speed);
						newY = posY + cos(angle, speed); 
					}
					break;
			case 2://blue blob
			case 3://blue comet
			case 9://orange beam
			case 10://pink beam
			default:
				break;
		}

		if (newX != -999) posX = newX;
		if (newY != -999) posY = newY;

		// Wall check at the sprite's centre. It is skipped for types 5, 7, 12 and 13.
		if (type != 5 && type != 7 && type != 12 && type != 13){
			if (!midlet.canvas.game.background.isFree(posX + sprite.sheet.width / 2, posY + sprite.sheet.height / 2, 0, 0, false, true, null)){
				alive = false;
			}
		}
	}

	public final void render(Graphics g)
	{
		if (!alive) return;
		if (!flashing) {
			sprite.paint(g, posX, posY);
		} else {
			flashTimer++;
			// Blinks in step with render calls: drawn on two calls, hidden on the next two.
			if ((flashTimer/2)%2==0) sprite.paint(g, posX, posY);
		}
	}

	/**
	 * Angle in degrees, folded into 0..90 with a sign flip. Example: -45 becomes 315, then 135
	 * with the amplitude negated, then 45, which is table index 9. The result is (amplitude *
	 * entry + 512) >> 10, i.e. divided by 1024 and rounded to the nearest value.
	 */
	public static final int sin(int angle, int amplitude)
	{
		if (angle < 0) {
			angle = (-angle / 360 + 1) * 360 + angle;
		}
		if (angle > 360) angle = angle - (angle / 360) * 360;
		if (angle > 180) { angle -= 180; amplitude = -amplitude; }
		if (angle > 90) { angle = 180 - angle; }
		return amplitude * MathUtil.sinTable[angle / 5] + 512 >> 10;
	}

	public static final int cos(int angle, int amplitude)
	{ 
		return sin(90 + angle, amplitude);
	}

	/**
	 * Field order must match readState exactly.
	 */
	public final void writeState(DataOutputStream out) throws IOException
	{
		out.writeInt(type);
		out.writeInt(frame);
		out.writeInt(posX);
		out.writeInt(posY);
		out.writeInt(startWorldY);
		out.writeInt(startX);
		out.writeBoolean(alive);
		out.writeInt(angle);
		out.writeInt(speed);
		out.writeInt(damage);
		out.writeLong(chargeStartTime);
		out.writeBoolean(flashing);
		out.writeInt(flashTimer);
	}

	public final void readState(DataInputStream in) throws IOException
	{
		type = in.readInt();
		frame = in.readInt();
		posX = in.readInt();
		posY = in.readInt();
		startWorldY = in.readInt();
		startX = in.readInt();
		alive = in.readBoolean();
		angle = in.readInt();
		speed = in.readInt();
		damage = in.readInt();
		chargeStartTime = in.readLong();
		flashing = in.readBoolean();
		flashTimer = in.readInt();
	}
}
