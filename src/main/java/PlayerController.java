import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Player state machine for the on-screen character. States 0 idle, 3 entering or moving up, 9 and
 * 10 firing, 11 bomb animation, 12 dying; modes 2 and 4 use the vehicle sheets.
 */
public final class PlayerController
{
	// Owner and sprite
	public AmazonMIDlet midlet;
	public Animator sprite;
	public SpriteSheet sheet;
	
	/**
	 * Sheets are static and loaded once on first use, so later player type changes reuse the same
	 * images.
	 */
	public static SpriteSheet playerSheet;
	public static SpriteSheet jetSkiSheet;
	public static SpriteSheet quadSheet;
	
	public int stillFrames[] = new int[] { 1 };
	public int walkFrames[] = new int[] { 0, 0, 1, 1, 2, 2, 3, 3 };
	public int fireFrames[] = new int[] { 0, 10 };
	public int bombFrames[] = new int[] { 0, 0, 4, 4, 5, 5, 6, 6 };
	/**
	 * The death animation holds on frame 9 for a long run before it reports finished.
	 */
	public int deathFrames[] = new int[] {0, 0, 0, 0, 7, 7, 7, 7, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
	                                       9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
	                                       9, 9};
	private int lastAnim, nextAnim;
	/**
	 * Indexed by animation number: 0 still, 1 walk, 2 fire, 3 bomb, 4 death; the order must match
	 * the nextAnim values set in update.
	 */
	public int animTables[][];
	
	// Player state
	public int state;
	public int savedState;
	private boolean flipToggle;
	private boolean animPhase;
	public int weaponType;
	private int lastWeaponType;
	public int ammo[] = new int[4];
	/**
	 * Minimum milliseconds between shots, indexed by weaponType 0 to 3.
	 */
	private int weaponDelays[] = new int[] {  400,   150,   800,   500 };
	private long lastShotTime;
	public boolean rapidFire;
	public boolean spreadMode;
	public int posX, posY;
	public boolean blinking;
	private int blinkCounter;
	private long blinkStart;
	private boolean entering;
	private int spreadIndex;
	private boolean firePending;
	public int centerX;
	public int groundY;
	public int health;
	public int continues;
	
	// Constructor
	public PlayerController(AmazonMIDlet midlet)
	{
		this.midlet = midlet;
		posX = posY = 100;
		
		// Create animation tables
		animTables = new int[5][];
		animTables[0] = stillFrames;
		animTables[1] = walkFrames;
		animTables[2] = fireFrames;
		animTables[3] = bombFrames;
		animTables[4] = deathFrames;
		
		// The reset sets state and ammo but not the sheet, so setPlayerType must run before update
		// or paint.
		reset();
	}
	
	// Type
	public final void setPlayerType(int type)
	{
		// Load or change to a spritesheet
		sheet = null;
		switch (type)
		{
			case 2:
				if (jetSkiSheet == null)
				{
					jetSkiSheet = new SpriteSheet();
					jetSkiSheet.load("/gfx/Player_JetSki.png", 24,53);
				}
				sheet = jetSkiSheet;
				break;
			case 4:
				if (quadSheet == null)
				{
					quadSheet = new SpriteSheet();
					quadSheet.load("/gfx/player_quad.png", 28, 49);
				}
				sheet = quadSheet;
				break;
			default:
				if (playerSheet == null)
				{
					playerSheet = new SpriteSheet();
					playerSheet.load("/gfx/PlayerSheet.png", 32, 40);
				}
				sheet = playerSheet;
				break;
		}
		
		// Make sprite
		sprite = new Animator();
		sprite.setSheet(sheet);
		sprite.setOffset(0, 0);
		
		// Go to start position
		resetPosition();
	}
	
	public final void resetPosition()
	{
		state = 3;
		entering = true;
		
		// Centre column used as the scroll anchor; with a 176-wide canvas and a 32-wide sheet this
		// gives (176-32)/2 = 72.
		centerX = (midlet.canvas.getWidth()-sheet.width)/2;
		posX = centerX;
		
		// Vehicle sprites are taller, so the ground line sits 53 plus 4 pixels above the bottom
		// instead of 43 plus 4.
		if (midlet.canvas.game.stage == 2 || midlet.canvas.game.stage == 4)
			groundY = midlet.canvas.getHeight()-53-4;
		else
			groundY = midlet.canvas.getHeight()-43-4;
		
		// Starts just below the screen so the entry moves the player up into view.
		posY = midlet.canvas.getHeight();
		
		weaponType = 0;
		// Only the bomb count is refilled here; the other ammo is kept across a lost life.
		ammo[3] = 3;
		
		health = 99; // "99%"
		
		startBlinking();
	}
	
	// Reset
	public final void reset()
	{
		// Reset basic state
		state = 3;
		entering = true;
		weaponType = 0;
		health = 99; // "99%"
		rapidFire = false;
		spreadMode = false;
		
		// Reset ammo
		for (int i = 0; i < ammo.length; i++)
			ammo[i] = 0;
		
		// Check difficulty for continues
		switch (GameController.difficulty)
		{
			case 0:
				continues = 4;
				break;
			case 1:
			// Difficulties other than 0, 1 and 2 leave continues unchanged.
			case 2:
				continues = 2;
				break;
		}
		
		startBlinking();
	}
	
	// Blinking
	private void startBlinking()
	{
		blinking = true;
		blinkStart = System.currentTimeMillis();
	}
	
	// Keys
	public final void onKeyDown(int key)
	{
		// No input while shooting a bomb, dying or entering the level
		if (state == 11 || state == 12)
			return;
		
		if (entering)
			return;
		
		switch (key)
		{
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				state = 3;
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				state = 1;
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				state = 2;
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				state = 6;
				break;
				
			// Fire a bomb
			case Canvas.KEY_POUND:
				if (midlet.canvas.game.stage == 2 || midlet.canvas.game.stage == 4)
				{
					if (ammo[3] > 0)
					{
						// Bombs are rate-limited to one per 800 ms, sharing lastShotTime with
						// normal shots.
						if (System.currentTimeMillis() - lastShotTime > 800)
						{
							fireBomb();
							lastShotTime = System.currentTimeMillis();
						}
					}
				}
				else if (ammo[3] > 0)
				{
					// On foot while idle, the bomb goes through the state 11 animation, which
					// drops it on frame 5.
					if (state == 0)
						state = 11;
					else if (System.currentTimeMillis() - lastShotTime > 800)
					{
						fireBomb();
						lastShotTime = System.currentTimeMillis();
					}
				}
				break;
			
			// User controls
			case Canvas.KEY_NUM1:
				state = 5;
				break;
			case Canvas.KEY_NUM3:
				state = 4;
				break;
			case Canvas.KEY_NUM7:
				state = 7;
				break;
			case Canvas.KEY_NUM9:
				state = 8;
				break;
				
			// Fire
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				// Keeps the state from before entering 9, so key release can restore it.
				if (state != 9)
					savedState = state;
				if (state == 0)
					state = 9;
				
				firePending = true;
				break;
		}
	}
	
	public final void onKeyUp(int key)
	{
		// No input while shooting a bomb, dying or entering the level
		if (state == 11 || state == 12)
			return;
		
		if (entering)
			return;
		
		if (key == Canvas.FIRE || key == Canvas.KEY_NUM5)
		{
			// Releasing the fire key returns from state 9 to the state held before it was
			// pressed. Any other state is a direction still held, or idle set by a direction
			// released in the same frame, and stays.
			if (state == 9)
				state = savedState;
			savedState = 0;
		}
		else // otherwise return to idle
			state = 0;
	}
	
	// Update
	public final void update()
	{
		// While invincible, health is held at full.
		if (midlet.canvas.game.invincible)
			health = 99;
		
		// Animation only outside the jet ski and quad modes
		if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
		{
			// Update sprite
			sprite.update();
			
			switch (state)
			{
				case 0: nextAnim = 0; break;
				case 1: case 2: case 3: case 4:
				case 5: case 6: case 7: case 8:
					nextAnim = 1; break;
				case 9: case 10:
					nextAnim = 2;
					break;
				case 11:
					nextAnim = 3;
					
					// Drop the bomb on frame 5 of the animation
					if (nextAnim == lastAnim)
					{
						// Frame 5 may span more than one update, since deathFrames repeats values;
						// each such update calls fireBomb.
						if (sprite.frame == 5)
							fireBomb();
						if (sprite.finished)
						{
							// After shooting with the key, become idle again
							state = 0;
							nextAnim = 0;
						}
					}
					break;
				case 12:
					nextAnim = 4;
					if (nextAnim != lastAnim)
						midlet.canvas.game.soundPlayer.play(2);
					break;
			}
			// The frame table is only swapped on a change, so an animation is not restarted every
			// update.
			if (nextAnim != lastAnim)
			{
				lastAnim = nextAnim;
				sprite.setFrames(animTables[lastAnim]);
			}
		}
		
		// Blinking
		if (blinking)
		{
			// Blinking lasts 5000 ms but never ends while the player is still entering.
			if (System.currentTimeMillis() - blinkStart > 5000)
			{
				if (!entering)
				{
					blinking = false;
					
					// Blinking after death works as the respawn delay; the continue is spent only
					// after it ends.
					if (state == 12)
					{
						// Use up a continue, or end the game when none are left
						if (continues <= 0)
							midlet.canvas.game.switchScreen(GameController.SCREEN_ENDGAME);
						else
						{
							resetPosition();
							--continues;
						}
					}
				}
			}
		}
		
		// Kill and blink as fallback
		if (health <= 0)
		{
			health = 0;
			// Death is handled once; the blink started here stops this branch from running again
			// until it ends.
			if (!blinking)
			{
				if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					nextAnim = 4;
				else
					// Create an effect at the player's position
					midlet.canvas.game.effects.addElement(new Effect(5, posX-4, posY-4));
				
				startBlinking();
				
				state = 12;
				return;
			}
		}
		
		if (firePending)
		{
			firePending = false;
			fireWeapon();
		}
		
		// -------------------------------------------------------------------------------
		// Movement
		// -------------------------------------------------------------------------------
		
		// Toggles based on walking state
		flipToggle = !flipToggle;
		if (flipToggle)
			animPhase = !animPhase;
		
		// Normal speed, or double speed
		int dist = 1;
		if (animPhase)
			dist = 2;
		
		// Entering ends once the player is above the ground line
		if (entering && posY < groundY)
		{
			state = 0;
			entering = false;
			blinking = false;
		}
		
		// Test for collision, then panning
		int testX = 0, testY = 0;
		
		if (!(midlet.canvas.game.stage == 2 || midlet.canvas.game.stage == 4))
		{
			// The collision probe is at three quarters of the sprite height, shifted left or right
			// toward the direction of movement.
			testY = posY+((sheet.height*3)/4);
			switch (state)
			{
				case 1: case 5: case 7:
					testX = posX+(sheet.width/4);
					break;
				case 2: case 4: case 8:
					testX = posX+((sheet.width*3)/4);
					break;
				default:
					testX = posX+(sheet.width/2);
					break;
			}
		}
		else
		{
			testY = posY;
			testX = posX+(sheet.width/2);
		}
		
		// In vehicle modes or while blinking, movement skips the collision test.
		if (state != 0 && state != 9 && state != 11 && state != 12
			&& (midlet.canvas.game.background.isFree(testX, testY, 3, state, false, false, null) ||
			midlet.canvas.game.stage == 2 || midlet.canvas.game.stage == 4 || blinking))
		{
			boolean testEnter = midlet.canvas.game.levelEntering;
			
			switch (state)
			{
				// Walking on the ground
				case 5:
					// The player moves freely until it is within 3 pixels of the centre column;
					// after that the map scrolls, unless it is at the left edge.
					if (midlet.canvas.game.background.scrollX <= 0 || Math.abs(posX-centerX) > 3)
						posX -= dist;
					else
						// Scroll the screen instead of moving the player
						midlet.canvas.game.scrollWorld(-dist, 0);
					if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					{
						// During level entry the player itself rises until 7/12 of the screen
						// height; after that the world scrolls instead.
						if (!entering && (!testEnter || posY <= ((midlet.canvas.getHeight()*7)/12)))
							midlet.canvas.game.scrollWorld(0, -dist);
						else
							posY -= dist;
					}
					else
					{
						// Vehicle speed is held in the range 2 to 4: up and diagonal-up keys raise
						// it, down keys lower it.
						midlet.canvas.game.scrollSpeed++;
						if (midlet.canvas.game.scrollSpeed > 4)
							midlet.canvas.game.scrollSpeed = 4;
					}
					break;
				case 4:
					// 176 is treated as the map width; at the right edge the player moves instead
					// of the map.
					if (midlet.canvas.game.background.scrollX+midlet.canvas.getWidth() >= 176 || Math.abs(posX-centerX) > 3)
						posX += dist;
					else
						// Scroll the screen instead of moving the player
						midlet.canvas.game.scrollWorld(dist, 0);
					if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					{
						if (!entering && (!testEnter || posY <= ((midlet.canvas.getHeight()*7)/12)))
							midlet.canvas.game.scrollWorld(0, -dist);
						else
							posY -= dist;
					}
					else
					{
						midlet.canvas.game.scrollSpeed++;
						if (midlet.canvas.game.scrollSpeed > 4)
							midlet.canvas.game.scrollSpeed = 4;
					}
					break;
				case 7:
					if (midlet.canvas.game.background.scrollX <= 0 || Math.abs(posX-centerX) > 3)
						posX -= dist;
					else
						// Scroll the screen instead of moving the player
						midlet.canvas.game.scrollWorld(-dist, 0);
					if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					{
						if (testEnter && posY < groundY)
							posY += dist;
						else
							midlet.canvas.game.scrollWorld(0, dist);
					}
					else
					{
						midlet.canvas.game.scrollSpeed--;
						if (midlet.canvas.game.scrollSpeed < 2)
							midlet.canvas.game.scrollSpeed = 2;
					}
					break;
				case 8:
					if (midlet.canvas.game.background.scrollX+midlet.canvas.getWidth() >= 176 || Math.abs(posX-centerX) > 3)
						posX += dist;
					else
						// Scroll the screen instead of moving the player
						midlet.canvas.game.scrollWorld(dist, 0);
					if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					{
						if (testEnter && posY < groundY)
							posY += dist;
						else
							midlet.canvas.game.scrollWorld(0, dist);
					}
					else
					{
						midlet.canvas.game.scrollSpeed--;
						if (midlet.canvas.game.scrollSpeed < 2)
							midlet.canvas.game.scrollSpeed = 2;
					}
					break;
				case 1:
					if (midlet.canvas.game.background.scrollX <= 0 || Math.abs(posX-centerX) > 3)
						posX -= 3;
					else
						// Scroll the screen instead of moving the player
						midlet.canvas.game.scrollWorld(-3, 0);
					break;
				case 2:
					if (midlet.canvas.game.background.scrollX+midlet.canvas.getWidth() >= 176 || Math.abs(posX-centerX) > 3)
						posX += 3;
					else
						// Scroll the screen instead of moving the player
						midlet.canvas.game.scrollWorld(3, 0);
					break;
				case 3:
					if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					{
						if (!entering && (!testEnter || posY <= ((midlet.canvas.getHeight()*7)/12)))
							midlet.canvas.game.scrollWorld(0, -3);
						else
							posY -= 3;
					}
					else
					{
						if (entering)
							posY -= 3;
						else
						{
							midlet.canvas.game.scrollSpeed++;
							if (midlet.canvas.game.scrollSpeed > 4)
								midlet.canvas.game.scrollSpeed = 4;
						}
					}
					break;
				case 6:
					if (midlet.canvas.game.stage != 2 && midlet.canvas.game.stage != 4)
					{
						if (testEnter && posY < groundY)
							posY += 3;
						else
							midlet.canvas.game.scrollWorld(0, 3);
					}
					else
					{
						midlet.canvas.game.scrollSpeed--;
						if (midlet.canvas.game.scrollSpeed < 2)
							midlet.canvas.game.scrollSpeed = 2;
					}
					break;
				default:
					break;
			}
		}
		
		// Limit
		if (!entering)
		{
			// Positions are clamped to the screen, allowing 5 pixels of overhang; this is skipped
			// while entering, so the player can start below the screen.
			if (posX < -5)
				posX = -5;
			if (posX > midlet.canvas.getWidth()-sheet.width)
				posX = midlet.canvas.getWidth()-sheet.width;
			if (posY < -5)
				posY = -5;
			if (posY > midlet.canvas.getHeight()-sheet.height+5)
				posY = midlet.canvas.getHeight()-sheet.height+5;
		}
		
		// Water damage, if applicable
		if (midlet.canvas.game.stage == 2 || midlet.canvas.game.stage == 4)
		{
			// Lose health when any of the four corner points leaves the track
			int inset = 5;
			if (!midlet.canvas.game.background.isFree(posX+inset, posY+inset, 3, 3, false, false, null) ||
				!midlet.canvas.game.background.isFree(posX+sheet.width-inset, posY+inset, 3, 3, false, false, null) ||
				!midlet.canvas.game.background.isFree(posX+inset, posY+sheet.height-(inset*2), 3, 3, false, false, null) ||
				!midlet.canvas.game.background.isFree(posX+sheet.width-inset, posY+sheet.height-(inset*2), 3, 3, false, false, null))
			{
				// Blinking gives immunity; 3 health per update goes from 99 to 0 in 33 updates.
				if (!blinking)
					health -= 3;
			}
		}
	}
	
	// Fire the weapon
	private void fireWeapon()
	{
		// -----------------------------------------------------------------------------
		// Weapon firing
		// -----------------------------------------------------------------------------
		int delay;
		
		// Faster rate for the default shot with rapid fire
		if (weaponType == 0 && rapidFire)
			delay = 250;
		else
			// Otherwise by weapon number
			delay = weaponDelays[weaponType];
		
		// Fire when the weapon changed or its delay has passed
		if (lastWeaponType != weaponType || System.currentTimeMillis() - lastShotTime > delay)
		{
			switch (weaponType)
			{
				// Default shot (straight, or spread over -15:15 degrees)
				case 0:
					if (spreadMode)
					{
						// A cycle of 4 presses fires 0, -15, 0 and +15 degrees.
						switch (spreadIndex)
						{
							case 0: case 2:
								midlet.canvas.game.playerShots.addElement(new Bullet(0, posX+17, posY-4, 0));
								break;
							case 1:
								midlet.canvas.game.playerShots.addElement(new Bullet(0, posX+17, posY-4, -15));
								break;
							case 3:
								midlet.canvas.game.playerShots.addElement(new Bullet(0, posX+17, posY-4, 15));
								break;
						}
						spreadIndex++;
						if (spreadIndex == 4)
							spreadIndex = 0;
					}
					else
						midlet.canvas.game.playerShots.addElement(new Bullet(0, posX+17, posY-4, 0));
					lastShotTime = System.currentTimeMillis();
					break;
					
				// Spread shot using ammo
				case 1:
					// Fires only while more than 1 round is left; the final round is never used.
					if (ammo[1] > 1)
					{
						switch (spreadIndex)
						{
							// Straight ahead (twice)
							case 0: case 2:
								midlet.canvas.game.playerShots.addElement(new Bullet(1, posX+17, posY-4, 0));
								break;
								
							// -15 degrees
							case 1:
								midlet.canvas.game.playerShots.addElement(new Bullet(1, posX+17, posY-4, -15));
								break;
								
							// +15 degrees
							case 3:
								midlet.canvas.game.playerShots.addElement(new Bullet(1, posX+17, posY-4, 15));
								break;
						}
						lastShotTime = System.currentTimeMillis();
						
						// Next direction in the cycle
						spreadIndex++;
						if (spreadIndex == 4)
							spreadIndex = 0;
							
						ammo[1]--;
					}
					else
					{
						// Out of ammo: back to the default shot
						weaponType = 0;
						rapidFire = false;
						spreadMode = false;
					}
					break;
					
				// Fan of ten bullets
				case 2:
					// Needs at least 10 ammo, since each volley uses exactly 10.
					if (ammo[2] >= 10)
					{
						for (int j = 0; j < 2; ++j) // two rows
						{
							for (int i = 0; i < 5; ++i) // spread the five bullets
							{
								// Two rows 6 pixels apart, each a fan at -30, -15, 0, 15 and 30
								// degrees.
								midlet.canvas.game.playerShots.addElement(new Bullet(4, posX+17-3+(j*6), posY-4, -30+(i*15)));
								ammo[2] -= 1;
							}
						}
						lastShotTime = System.currentTimeMillis();
					}
					else
					{
						// Out of ammo: back to the default shot
						weaponType = 0;
						rapidFire = false;
						spreadMode = false;
					}
					break;
			}
			// Recorded even when nothing fired, so a type switch caused by running out of ammo
			// does not fire at once.
			lastWeaponType = weaponType;
		}
	}
	
	// Drop bomb
	private void fireBomb()
	{
		if (ammo[3] > 0)
		{
			// Add bomb bullet
			midlet.canvas.game.playerShots.addElement(new Bullet(5, posX+11, posY-4, 0));
			ammo[3] -= 1;
		}
	}
	
	// Paint
	public final void paint(Graphics g)
	{
		// Not drawn while dying on the jet ski or quad
		if (state == 12 && (midlet.canvas.game.stage == 2 || midlet.canvas.game.stage == 4))
			return;
		
		if (blinking)
		{
			blinkCounter++;
			// Shows for 2 paints, then hides for 2.
			if (((blinkCounter/2)%2) == 0)
				sprite.paint(g, posX, posY);
		}
		else
			sprite.paint(g, posX, posY);
	}
	
	// Save
	public final void save(DataOutputStream out) throws IOException
	{
		// The field order here must match load exactly; any change breaks saved data.
		out.writeInt(lastAnim);
		out.writeInt(nextAnim);
		out.writeInt(state);
		out.writeInt(savedState);
		out.writeBoolean(flipToggle);
		out.writeBoolean(animPhase);
		out.writeInt(weaponType);
		out.writeInt(lastWeaponType);
		out.writeLong(lastShotTime);
		out.writeBoolean(rapidFire);
		out.writeBoolean(spreadMode);
		out.writeInt(posX);
		out.writeInt(posY);
		out.writeBoolean(blinking);
		out.writeInt(blinkCounter);
		out.writeLong(blinkStart);
		out.writeBoolean(entering);
		out.writeInt(spreadIndex);
		out.writeBoolean(firePending);
		out.writeInt(centerX);
		out.writeInt(groundY);
		out.writeInt(health);
		out.writeInt(continues);
	}
	
	// Load
	public final void load(DataInputStream in) throws IOException
	{
		// Reads in the same order as save. The time values are absolute, so blinking and shot
		// delays are measured against the saved clock.
		lastAnim = in.readInt();
		nextAnim = in.readInt();
		state = in.readInt();
		savedState = in.readInt();
		flipToggle = in.readBoolean();
		animPhase = in.readBoolean();
		weaponType = in.readInt();
		lastWeaponType = in.readInt();
		lastShotTime = in.readLong();
		rapidFire = in.readBoolean();
		spreadMode = in.readBoolean();
		posX = in.readInt();
		posY = in.readInt();
		blinking = in.readBoolean();
		blinkCounter = in.readInt();
		blinkStart = in.readLong();
		entering = in.readBoolean();
		spreadIndex = in.readInt();
		firePending = in.readBoolean();
		centerX = in.readInt();
		groundY = in.readInt();
		health = in.readInt();
		continues = in.readInt();
	}
}
