/*
 * Drives a MIDP game as a screen state machine. render runs once per frame with the canvas
 * Graphics, calls the draw or update method of currentScreen, then expires key releases.
 * switchScreen runs the leaving screen's exit method, which drops its images, and then the
 * entering screen's enter method, which loads images and resets the cursor. During play, five
 * shared Vectors of shots, effects, enemies and hazards are emptied and refilled per stage, moved
 * by scrollWorld, tested in checkCollisions and drawn under a digit-strip HUD. High scores and
 * options persist as single records in two record stores, and the running level round-trips
 * through saveState and loadState in a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One instance owns every screen and the running level, and other objects reach into its public
 * fields. canvas is never assigned in this class, yet the menu and game draw methods read its
 * width and height, so it must be set from outside before those screens render.
 */
public final class GameController  
{
	/**
	 * Labels are indexed directly by option value. Difficulty 0..2 picks EASY, MEDIUM or HARD, and
	 * soundOption + 3 picks OFF at index 3 or ON at index 4. The empty strings after them are not
	 * reached while both options stay in those ranges.
	 */
	public final String[] optionLabels = {
			"EASY",
			"MEDIUM",
			"HARD",
			"OFF",
			"ON",
			"",
			"",
			"",
			""
	};

	public AmazonMIDlet midlet;
	public PauseMenu menu;
	public GameScreen canvas;
	public Graphics gfx;
	/**
	 * Every record-store method opens its own store into this field and closes it at its end, so
	 * no store is meant to stay open between calls.
	 */
	private RecordStore rs;

	/**
	 * Key state is indexed by key code + 128, so codes -128..127 fit: 0 is up, 1 is held and -1 is
	 * released this frame. pressKey and releaseKey throw ArrayIndexOutOfBoundsException for a code
	 * outside that range, and so do isPressed and isReleased for any such code other than 999.
	 */
	private int keys[] = new int[256];

	/**
	 * These are the ids currentScreen holds, and switchScreen and render switch on them. Only
	 * their distinctness matters. SCREEN_ENDGAME and SCREEN_LEVELSTART have no exit step, and
	 * SCREEN_LEVELSTART has no enter step either.
	 */
	public static final byte SCREEN_SPLASH = 0x00;
	public static final byte SCREEN_INTRO = 0x01;
	public static final byte SCREEN_HISCORE = 0x09;
	public static final byte SCREEN_OPTIONS = 0x03;
	public static final byte SCREEN_GAMEMENU = 0x04;
	public static final byte SCREEN_CREDITS = 0x0B;
	public static final byte SCREEN_GAME = 0x05;
	public static final byte SCREEN_ENDGAME = 0x08;
	public static final byte SCREEN_GETNAME = 0x0D;
	public static final byte SCREEN_LEVELSTART = 0x0C;
	public static final byte SCREEN_MANUAL = 0x0A;

	public Background background;

	public PlayerController player;
	/**
	 * paused makes updateGame hand the frame to the pause menu and skip input and game logic.
	 */
	public boolean paused = false;
	/**
	 * handleGameInput consumes this flag and treats it like a release of key 120.
	 */
	public boolean pauseRequested = false;

	/**
	 * These are static, so their values outlive this instance. loadOptions overwrites them from
	 * storage at startup, and exitOptions saves them.
	 */
	public static int difficulty = 1;
	public static int soundOption = 1;

	public Font font;

	/**
	 * This is true only during the resume path of drawGameMenu, and loadStage reads it.
	 */
	private boolean resuming;

	/**
	 * After sortScores the scores are in descending order, so index 4 holds the lowest one;
	 * updateTransition compares against it and name entry overwrites it. Scores and names are
	 * parallel arrays, and every swap must move both.
	 */
	private int highScores[] = new int[5];
	private String highScoreNames[] = { "Ace", "Blaze", "Comet", "Dash", "Echo" };

	/**
	 * It stays -1 until the first switchScreen in initialize, which makes that switch skip the
	 * exit step.
	 */
	public int currentScreen;
	/**
	 * This is the credits page, 0..6, that drawCredits shows and advances every 1500 ms.
	 */
	public int creditIndex;

	/**
	 * render clears screenSet at the top of every frame, and the first switch that enters a screen
	 * sets it, so a frame enters at most one new screen.
	 */
	public boolean screenSet;
	/**
	 * A switch sets this when it runs an exit step and clears it only after an enter step, so
	 * while it is true a switch skips the exit step.
	 */
	public boolean transitioning;

	/**
	 * render returns this each frame. initialize sets it true, and nothing in this class clears
	 * it.
	 */
	public boolean running;

	/**
	 * This is the splash phase: 0 shows the logo screen for 3000 ms and 1 shows the title screen,
	 * which waits for a key.
	 */
	private int introStep;
	/**
	 * This is the cursor shared by the menus. On the manual screen it is instead the first help
	 * line shown, and it moves in steps of 6.
	 */
	private int selection;
	
	/**
	 * This time stamp drives the timed screens: the splash's 3000 ms logo phase and the credits'
	 * 1500 ms page flips.
	 */
	private long stateStartTime;
	
	/**
	 * These images are held only while their screen is open. Each enter method loads the set it
	 * needs, and the matching exit method sets them to null so they can be collected.
	 */
	private Image splashImage;
	private Image scrollImage;
	private Image artistImage;
	private Image panelImage;
	private Image incomingImage;
	private Image logoImage;
	private Image selectIcon;
	private Image creditsImage;

	/**
	 * These are the live objects of the current level. resetGame and resetLevel empty them,
	 * loadStage and loadState fill them, and updateGameLogic drops entries that have finished.
	 * Every loop that draws, moves, updates or tests them skips null entries.
	 */
	public Vector playerShots = new Vector();
	public Vector enemyShots = new Vector();
	public Vector effects = new Vector();
	public Vector enemies = new Vector();
	public Vector hazards = new Vector();

	/**
	 * It stays null until updateSpawning creates the stage's boss once bossReady is set, and
	 * resetGame and resetLevel set it back to null.
	 */
	public Boss boss;
	public Sound soundPlayer;

	/**
	 * scrollWorld sets this once the background's scrollY is 5 or less. It lets updateSpawning
	 * create the boss and gates the stage bonus.
	 */
	public boolean bossReady;
	// True from a stage's start until the world first scrolls up: the player walks up the screen
	// to 7/12 of its height, then stays there while the world scrolls.
	public boolean levelEntering;
	/**
	 * updateSpawning toggles this every 5 frames while health is below 20 so the HP bar blinks. It
	 * is saved with the game.
	 */
	private boolean hpVisible;

	/**
	 * stage runs 1..5 during play: enterGameMenu sets it to 1 and nextStage adds 1.
	 * extraLifeProgress counts points toward the next continue and loses 20000 each time one is
	 * granted.
	 */
	public int stage, scrollSpeed = 2, score, extraLifeProgress;
	/**
	 * editingSlot is the high-score row being named, and only enterNameEntry sets it, to 4.
	 * charCursor is 0..7 on the letter slots, 8 on Clear and 9 on End.
	 */
	private int editingSlot, charCursor;

	/**
	 * This is the top of the artist image on every menu screen.
	 */
	public int artY = 180;
	/**
	 * pulse is the grey level of the blinking title prompt and moves in steps of 40 between 0 and
	 * 240; pulseUp is its direction. It must stay a multiple of 40 in that range, or the
	 * turnaround checks in drawSplash never match.
	 */
	public int pulse;
	public boolean pulseUp;

	public boolean invincible;

	/**
	 * This counts the frames since the last HP bar blink toggle.
	 */
	public int hpBlinkCounter;

	/**
	 * The constructor only stores the midlet. initialize must run before render, because it
	 * creates the font, menu, player, background and sound objects that the screens use.
	 */
	public GameController(AmazonMIDlet midlet)
	{
		this.midlet = midlet;
	}

	/**
	 * Resets every key to up, dropping both held keys and pending releases. Each enter method that
	 * calls this keeps the key that closed the previous screen from acting on the new one.
	 */
	public final void clearKeys()
	{
		for(int i = 0; i < 256; ++i)
			keys[i] = 0;
	}

	/**
	 * Marks the key as held; a repeated press while the key is held changes nothing.
	 */
	public final void pressKey(int code)
	{
		keys[code+128] = 1;
	}

	public final void releaseKey(int code)
	{
		// Release is kept as -1 until clearReleasedKeys runs at the end of render(), so every
		// check made during one frame sees the same release exactly once. A key that was cleared
		// while held, as each screen does when it opens, does not count as released.
		if(keys[code+128] == 1)
			keys[code+128] = -1;
	}

	/**
	 * 999 is a wildcard: it asks whether any key in -128..127 is held by calling this method for
	 * each code in turn.
	 */
	public final boolean isPressed(int code)
	{
		if(code == 999)
		{
			for(int i = -128; i < 128; i++)
			{
				if(isPressed(i))
				return true;
			}

			return false;
		}

		if(keys[code+128] == 1)
			return true;

		return false;
	}

	/**
	 * 999 works as in isPressed, true when any key was released this frame; the "Press Any Key"
	 * screens use it.
	 */
	public final boolean isReleased(int code)
	{
		if(code == 999)
		{
			for(int i = -128; i < 128; i++)
			{
				if(isReleased(i))
					return true;
			}

			return false;
		}

		if(keys[code+128] == -1)
			return true;

		return false;
	}

	/**
	 * Sets up the controller once. The score defaults and the stored records are loaded before
	 * sortScores orders them, and the splash switch comes last, after soundPlayer exists, since
	 * the splash screens stop and start its track.
	 */
	public final void initialize()
	{
		// currentScreen -1 makes the first switchScreen skip the exit step, and a false screenSet
		// lets that switch run the enter step.
		currentScreen = -1;
		transitioning = false;
		screenSet = false;

		running = true;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		// These are the defaults used when no score record can be read: 5000, 10000, 15000, 20000
		// and 25000 with the default names. sortScores turns them into 25000 first down to 5000
		// last.
		for(int i = 0; i < 5; i++)
			highScores[i] = 5000 * (i + 1);

		menu = new PauseMenu(this);
		menu.setRecordName("AMAZON");
		
		soundPlayer = new Sound();

		background = new Background(midlet);

		// These objects are discarded as soon as they are built; only what their constructors do
		// with the midlet remains.
		new Bullet(midlet);
		new Effect(midlet);
		new EnemyUnit(midlet);
		new Boss(midlet);
		new Hazard(midlet);
		
		player = new PlayerController(midlet);

		// loadScores may replace the defaults with the stored table, and sortScores then orders
		// whichever set is present. loadOptions then overwrites the static option values.
		loadScores();
		sortScores();
		loadOptions();
		
		switchScreen(SCREEN_SPLASH);
	}

	/**
	 * render calls this at the end of each frame. handleGameInput also calls it after a pause
	 * toggle, which drops the frame's other releases before the player could see them.
	 */
	public final int clearReleasedKeys()
	{
		for(int i = 0; i < 256; ++i)
		{
			if(keys[i] == -1)
				keys[i] = 0;
		}
		
		// Always returns 1; no caller reads the result.
		return 1;
	}

	/**
	 * A switch to the screen that is already current returns at once, so a repeated request runs
	 * no exit or enter step.
	 */
	public final void switchScreen(int screenID)
	{
		if(screenID == currentScreen)
			return;
		
		//if we are transitioning, it's already been decided what the new screen is...
		
		if((currentScreen != -1) && (!transitioning))
		{
			transitioning = true;
			
			//do whatever we need to to exit the CURRENT screen, ie. free memory with the images and whatnot
			
			switch(currentScreen)
			{
				case SCREEN_SPLASH:
				{
					exitSplash();
					break;
				}
				
				case SCREEN_HISCORE:
				{
					exitHiScore();
					break;
				}
				
				case SCREEN_CREDITS:
				{
					exitCredits();
					break;
				}
				
				case SCREEN_MANUAL:
				{
					exitManual();
					break;
				}
				
				case SCREEN_GETNAME:
				{
					exitNameEntry();
					break;
				}
				
				case SCREEN_INTRO:
				{
					exitMainMenu();
					break;
				}
				
				case SCREEN_OPTIONS:
				{
					exitOptions();
					break;
				}
				
				case SCREEN_GAMEMENU:
				{
					exitGameMenu();
					break;
				}
				
				case SCREEN_GAME:
				{
					exitGame();
					break;
				}
				
				// SCREEN_ENDGAME and SCREEN_LEVELSTART need no exit step and land here.
				default:
				{
					break;
				}
			}
		}
		
		// render clears screenSet before drawing, so only the first switch of a frame gets here.
		// The target becomes current before its enter method runs, so that method sees the new id.
		if(!screenSet)
		{
			currentScreen = screenID;
			screenSet = true;
			
			//do whatever we need to to enter the NEW screen, ie. load the images.
			//the real work is done in the render() method
			
			switch(screenID)
			{
				case SCREEN_SPLASH:
				{
					enterSplash();
					break;
				}
				
				case SCREEN_HISCORE:
				{
					enterHiScore();
					break;
				}
				
				case SCREEN_CREDITS:
				{
					enterCredits();
					break;
				}
				
				case SCREEN_MANUAL:
				{
					enterManual();
					break;
				}
				
				case SCREEN_GETNAME:
				{
					enterNameEntry();
					break;
				}
				
				case SCREEN_INTRO:
				{
					enterMainMenu();
					break;
				}
				
				case SCREEN_ENDGAME:
				{
					// The end-of-game screen only stamps its start time; updateTransition picks
					// the next screen on its first frame.
					enterTransition();
					break;
				}
				
				case SCREEN_OPTIONS:
				{
					enterOptions();
					break;
				}
				
				case SCREEN_GAMEMENU:
				{
					enterGameMenu();
					break;
				}
				
				case SCREEN_GAME:
				{
					enterGame();
					break;
				}
				
				// SCREEN_LEVELSTART lands here with no enter step. render calls nextStage while it
				// is current.
				default:
				{
					break;
				}
			}
			
			// This is cleared after the enter step, so the next switch runs the exit step of the
			// screen just entered.
			transitioning = false;
		}
	}

	/**
	 * Runs one frame: it stores the Graphics for the draw methods, runs the current screen's
	 * method and then expires key releases. A switch made inside that method takes effect at once,
	 * so the next frame draws the new screen.
	 */
	public final boolean render(Graphics g)
	{
		gfx = g;

		screenSet = false; //this is sort of a "flushbuffer" thingie =D

		switch(currentScreen)
		{
			case SCREEN_SPLASH:
			{
				drawSplash();
				break;
			}
			
			case SCREEN_HISCORE:
			{
				drawHiScore();
				break;
			}
			
			case SCREEN_CREDITS:
			{
				drawCredits();
				break;
			}
			
			case SCREEN_MANUAL:
			{
				drawManual();
				break;
			}
			
			case SCREEN_GETNAME:
			{
				drawNameEntry();
				break;
			}
			
			case SCREEN_INTRO:
			{
				drawMainMenu();
				break;
			}
			
			case SCREEN_OPTIONS:
			{
				drawOptions();
				break;
			}
			
			case SCREEN_GAMEMENU:
			{
				drawGameMenu();
				break;
			}
			
			case SCREEN_GAME:
			{
				updateGame();
				break;
			}
			
			case SCREEN_ENDGAME:
			{
				updateTransition();
				break;
			}
			
			case SCREEN_LEVELSTART:
			{
				// nextStage advances the stage and switches back to SCREEN_GAME, so this screen
				// lasts a single frame.
				nextStage();
				break;
			}
			
			default:
			{
				break;
			}
		}
			
		clearReleasedKeys();
	
		return running;
	}

	/**
	 * Loads the two logo-phase images and starts the 3000 ms timer. A failed load is ignored and
	 * leaves the field as it was.
	 */
	public final void enterSplash()
	{
		clearKeys();
		
		introStep = 0;

		try 
		{
			splashImage = ImageCache.loadImage("/gfx/maxSplash.png");
			artistImage = ImageCache.loadImage("/gfx/maxpre.png");
		} 
		catch(IOException e) 
		{
		}
		
		stateStartTime = System.currentTimeMillis();
	}

	private void drawSplash()
	{
		// The logo phase fills the fixed 176 x 220 area, then draws the first image at 56,37. The
		// second image is centred across the 176 px width and in the band from y 120 to 220: a 100
		// x 40 image lands at x 38, y 150. Each image is clipped to exactly its own bounds.
		if(introStep == 0)
		{
			gfx.setClip(0, 0, 176, 220);
			gfx.setColor(191, 174, 217);
			gfx.fillRect(0, 0, 176, 220);

			gfx.setClip(56, 37, 64, 66);
			gfx.drawImage(splashImage, 56, 37, Graphics.LEFT | Graphics.TOP);

			gfx.setClip((176 - artistImage.getWidth()) / 2, 120 + (100 - artistImage.getHeight()) / 2, artistImage.getWidth(), artistImage.getHeight());

			gfx.drawImage(artistImage, (176 - artistImage.getWidth()) / 2, 120 + (100 - artistImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
		else if(introStep == 1)
		{
			gfx.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
			gfx.setFont(font);

			// The prompt is drawn four times, one pixel off diagonally each way, before the
			// pulsing copy goes on top, which gives it an outline.
			gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2) - 1, 185 - (font.getHeight() / 2) - 1, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2) - 1, 185 - (font.getHeight() / 2) + 1, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2) + 1, 185 - (font.getHeight() / 2) - 1, Graphics.TOP | Graphics.LEFT);
			gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2) + 1, 185 - (font.getHeight() / 2) + 1, Graphics.TOP | Graphics.LEFT);
		
			// Worked cycle: from 0 with pulseUp false, the 0 check flips it to true, so pulse runs
			// 40, 80 up to 240. At 240 it turns down to 0 and flips again, a 12-frame loop.
			if(pulse == 240)
				pulseUp = false;
		
			if(pulse == 0)
				pulseUp = !pulseUp;
		
			if(pulseUp)
				pulse += 40;
			else
				pulse -= 40;
		
			gfx.setColor(pulse, pulse, pulse);
			gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2), 185 - (font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
		}
			
		// This is checked before the phase change below. A key released during the logo phase is
		// therefore dropped at the end of that frame and never skips the title.
		if(introStep == 1 && isReleased(999))
			switchScreen(SCREEN_INTRO);
			
		// After 3000 ms the logo image is released and collected before the title image is loaded
		// into the same field, so only one of them is in memory. The track stops here, and
		// exitSplash starts it when the title is left.
		if(introStep == 0 && System.currentTimeMillis() - stateStartTime > 3000)
		{
			try
			{
				splashImage = null;
				System.gc();
				splashImage = ImageCache.loadImage("/gfx/splash.png");
				soundPlayer.stopTrack(0);
			} 
			catch(IOException e) 
			{
			}
			
			introStep = 1;
		}
	}

	/**
	 * Starts track 0 when the title screen is left, then drops both splash images.
	 */
	private void exitSplash()
	{
		soundPlayer.playTrack(0);
		
		splashImage = null;
		artistImage = null;
	}

	/**
	 * Loads the five images of the options screen and selects row 0.
	 */
	public final void enterOptions()
	{
		clearKeys();
		
		try
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/options.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logothinking.png");
			selectIcon = ImageCache.loadImage("/gfx/selecticon.png");
		}
		catch(IOException e)
		{
		}
		
		selection = 0;
	}

	/**
	 * Draws the shared menu backdrop, then the labels and values centred by subtracting half their
	 * string width from the screen middle. The three selectable rows sit at y 92 for difficulty,
	 * 126 for sound and 160 for Back. It finishes with this frame's input.
	 */
	public final void drawOptions()
	{
		gfx.setFont(font);
		gfx.setColor(255,255,255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);
		
		gfx.setColor(0,0,0);
		
		int halfWidth = font.stringWidth("Difficulty") / 2;

		gfx.drawString("Difficulty", canvas.getWidth() / 2 - halfWidth, 75, Graphics.LEFT | Graphics.TOP);

		halfWidth = font.stringWidth(optionLabels[difficulty]) / 2;

		gfx.drawString(optionLabels[difficulty], canvas.getWidth() / 2 - halfWidth, 92, Graphics.LEFT | Graphics.TOP);

		halfWidth = font.stringWidth("Sound") / 2;

		gfx.drawString("Sound", canvas.getWidth() / 2 - halfWidth, 109, Graphics.LEFT | Graphics.TOP);

		// Example: soundOption 1 gives optionLabels[4], ON, and 0 gives optionLabels[3], OFF.
		halfWidth = font.stringWidth(optionLabels[soundOption + 3]) / 2;

		gfx.drawString(optionLabels[soundOption + 3], canvas.getWidth() / 2 - halfWidth, 126, Graphics.LEFT | Graphics.TOP);

		halfWidth = font.stringWidth("Back") / 2;

		gfx.drawString("Back", canvas.getWidth() / 2 - halfWidth, 160, Graphics.LEFT | Graphics.TOP);

		halfWidth = font.stringWidth("<                 >") / 2;

		int selectedY = 0;

		switch(selection)
		{
			case 0:
			{
				// selectedY records the y of the selected row. Only the two option rows (0 and 1)
				// get the "< >" arrows; "Back" gets only the icon.
				selectedY = 92;
				gfx.drawString("<                 >", canvas.getWidth() / 2 - halfWidth, 92, Graphics.LEFT | Graphics.TOP);
				break;
			}

			case 1:
			{
				selectedY = 126;
				gfx.drawString("<                 >", canvas.getWidth() / 2 - halfWidth, 126, Graphics.LEFT | Graphics.TOP);
				break;
			}

			case 2:
			{
				selectedY = 160;
				break;
			}
			
			default:
			{
				break;
			}
		}
		
		// The -4 and the +4 cancel, so the icon's top sits at the selected row's y. A selection
		// out of range leaves it at 0.
		selectedY -= 4;

		gfx.drawImage(selectIcon, 14, selectedY + 4, Graphics.LEFT | Graphics.TOP);

		// here is where we can react to buttons in the region of the selection

		if(isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
		{
			// Down and up wrap through the three rows: 2 + 1 becomes 0 and 0 - 1 becomes 2.
			selection++;

			if(selection > 2)
				selection = 0;
		}

		if(isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
		{
			selection--;

			if(selection < 0)
				selection = 2;
		}

		// Fire on a value row cycles it: difficulty goes 0, 1, 2, 0 and sound goes 1, 0, 1.
		// Nothing is stored here; exitOptions saves both values when the screen is left.
		if(isReleased(Canvas.FIRE) || isReleased(Canvas.KEY_NUM5))
		{
			if(selection == 0)
			{
				difficulty++;

				if(difficulty > 2)
					difficulty = 0;
			}

			if(selection == 1)
			{
				soundOption++;

				if(soundOption > 1)
					soundOption = 0;

				// The music follows the option at once.
				if(soundOption == 0)
					soundPlayer.stopTrack(0);
				else
					soundPlayer.playTrack(0);
			}

			if(selection == 2)
				switchScreen(SCREEN_INTRO);
		}

		// Key 120 leaves the screen from any row, the same as Back.
		if(isReleased(120))
			switchScreen(SCREEN_INTRO);
	}

	/**
	 * Drops the screen's images, then writes both options to the amazonOptions store, so leaving
	 * by Back or by key 120 saves them either way.
	 */
	public final void exitOptions()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
		selectIcon = null;
		
		saveOptions();
	}

	/**
	 * Besides loading the menu images, this sets stage to 1, so every new game from this menu
	 * starts at the first stage. A resumed game takes its stage from the save instead.
	 */
	public final void enterGameMenu()
	{
		clearKeys();
		
		try
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/main.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logoarcade.png");
			selectIcon = ImageCache.loadImage("/gfx/selecticon.png");
		}
		catch(IOException e)
		{
		}
		
		selection = 0;
		stage = 1;
	}

	/**
	 * Uses the same backdrop as the main menu: three rows 17 px apart from y 70, with the icon at
	 * 72 + 17 * selection. Input for the frame follows.
	 */
	public final void drawGameMenu()
	{
		gfx.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.setFont(font);
		gfx.setColor(255,255,255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);

		gfx.drawImage(selectIcon, 14, 72 + selection * 17, Graphics.LEFT | Graphics.TOP);

		gfx.setColor(0,0,0);

		gfx.drawString("New Game", 35, 70, Graphics.LEFT | Graphics.TOP);
		
		// When the pause menu reports no saved game, Resume is drawn in grey and the cursor skips
		// its row.
		if(menu.hasSavedGame())
			gfx.drawString("Resume", 35, 87, Graphics.LEFT | Graphics.TOP);
		else
		{
			gfx.setColor(120, 120, 120);
			gfx.drawString("Resume", 35, 87, Graphics.LEFT | Graphics.TOP);
			gfx.setColor(0, 0, 0);
		}

		gfx.drawString("Back", 35, 104, Graphics.LEFT | Graphics.TOP);

		// here is where we can react to buttons in the region of the selection

		if(isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
		{
			// Worked example with no saved game: down from 0 gives 1, which is skipped to 2, and
			// down from 2 gives 3, which wraps to 0. Up from 2 gives 1, skipped to 0, and up from
			// 0 gives -1, which wraps to 2.
			selection++;

			if(!menu.hasSavedGame() && (selection == 1))
				selection++;
			
			if(selection > 2)
				selection = 0;
		}

		if(isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
		{
			selection--;

			if(!menu.hasSavedGame() && (selection == 1))
				selection--;
			
			if(selection < 0)
				selection = 2;
		}

		if(isReleased(Canvas.FIRE) || isReleased(Canvas.KEY_NUM5))
		{
			switch(selection)
			{
				case 0:
				{
					// resetGame clears score and objects, then loadStage fills the stage before
					// the switch to the game screen loads the HUD images.
					resetGame();
					loadStage(stage);
					switchScreen(SCREEN_GAME);
					break;
				}
				
				case 1:
				{
					// resuming stays true only while loadStage runs. loadStage then skips the
					// level setup, and loadState inside menu.loadGame sets up the level from the
					// saved stage instead.
					resetGame();
					resuming = true;
					loadStage(stage);
					menu.loadGame();
					resuming = false;
					switchScreen(SCREEN_GAME);
					break;
				}
				
				case 4:
				{
					stage++;
					
					if(stage > 5)
						stage = 1;
				
					break;
				}
				
				case 3:
				{
					invincible = !invincible;
					break;
				}
				
				case 2:
				{
					switchScreen(SCREEN_INTRO);
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
	}

	public final void exitGameMenu()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
		selectIcon = null;
	}

	/**
	 * Loads the backdrop images shared with the game menu and puts the cursor on Play.
	 */
	public final void enterMainMenu()
	{
		clearKeys();
		
		try
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/main.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logoarcade.png");
			selectIcon = ImageCache.loadImage("/gfx/selecticon.png");
		}
		catch(IOException e)
		{
		}
		
		selection = 0;
	}

	/**
	 * Draws six rows 17 px apart from y 70. The icon sits 2 px lower than its row, at 72 + 17 *
	 * selection, so row 3, Hi-score, puts it at 123.
	 */
	public final void drawMainMenu()
	{
		gfx.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.setFont(font);
		gfx.setColor(255,255,255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);

		gfx.drawImage(selectIcon, 14, 72 + selection * 17, Graphics.LEFT | Graphics.TOP);

		gfx.setColor(0,0,0);

		gfx.drawString("Play", 35, 70, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Options", 35, 87, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Manual", 35, 104, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Hi-score", 35, 121, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Credits", 35, 138, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Quit", 35, 155, Graphics.LEFT | Graphics.TOP);
		
		// here is where we can react to buttons in the region of the selection

		if(isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
		{
			// The cursor wraps over the six rows: 5 + 1 becomes 0 and 0 - 1 becomes 5.
			selection++;

			if(selection > 5)
				selection = 0;
		}

		if(isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
		{
			selection--;

			if(selection < 0)
				selection = 5;
		}

		if(isReleased(Canvas.FIRE) || isReleased(Canvas.KEY_NUM5))
		{
			switch(selection)
			{
				case 0:
				{
					switchScreen(SCREEN_GAMEMENU);
					break;
				}
				
				case 1:
				{
					switchScreen(SCREEN_OPTIONS);
					break;
				}
				
				case 2:
				{
					switchScreen(SCREEN_MANUAL);
					
					break;
				}
				
				case 3:
				{
					switchScreen(SCREEN_HISCORE);
					
					break;
				}
				
				case 4:
				{
					switchScreen(SCREEN_CREDITS);
					
					break;
				}
				
				case 5:
				{
					// Quit calls destroyApp(false) on the midlet the canvas holds.
					canvas.midlet.destroyApp(false);
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
	}

	public final void exitMainMenu()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
		selectIcon = null;
	}
	
	/**
	 * Handles input for one play frame. The pause toggle comes first. Then every key code from
	 * -128 to 127 is passed to the player: held keys go to onKeyDown on each frame they stay down,
	 * and releases go to onKeyUp once.
	 */
	private void handleGameInput() 
	{
		// key 120 toggles the in-game menu.
		if(isReleased(120) || pauseRequested) 
		{
			paused = !paused;
			pauseRequested = false;
			
			// updateGame calls this method only while the game is not paused, so a toggle here
			// always pauses. clearKeys drops held keys without telling the player, and updateGame
			// sends onKeyUp for every code when the menu closes. Because gfx now points at the
			// menu's Graphics, drawGameWorld draws the rest of this frame there; render restores
			// the canvas Graphics on the next frame.
			if(paused) 
			{
				System.out.println("1");
				clearKeys();
				System.out.println("2");
				gfx = menu.getGraphics();
				System.out.println("3");
			}
			
			clearReleasedKeys();
		}
		
	    for(int i = -128; i < 128; ++i)
    	{
    		if(isPressed(i))
			{
				player.onKeyDown(i);
			}
			
			if(isReleased(i))
			{
				player.onKeyUp(i);
			}
		}
	}

	/**
	 * Fully resets the game for a new or resumed run: player, background, all five lists, score,
	 * extra-life progress, boss and pause flag. stage is left as it is, so callers set it first.
	 */
	private void resetGame()
	{
		player.reset();
		background.reset();

		playerShots.removeAllElements();
		enemyShots.removeAllElements();
		effects.removeAllElements();
		enemies.removeAllElements();
		hazards.removeAllElements();

		bossReady = false;

		score = 0;
		extraLifeProgress = 0;

		paused = false;
		boss = null;
	}

	/**
	 * Resets the level between stages while keeping score and player state. Stages 2 and 4
	 * auto-scroll at 2 px per frame, and the other stages set scrollSpeed to 0.
	 */
	private void resetLevel()
	{
		if(stage == 2 || stage == 4)
			scrollSpeed = 2;
		else
			scrollSpeed = 0;

		background.reset();

		playerShots.removeAllElements();
		enemyShots.removeAllElements();
		effects.removeAllElements();
		enemies.removeAllElements();
		hazards.removeAllElements();

		boss = null;
		bossReady = false;
		levelEntering = true;
	}
	
	/**
	 * Resets the level and then, unless a save is being resumed, loads the stage's enemy sprites,
	 * player type and background and places its fixed enemies and hazards. A stage id outside 1..5
	 * adds no objects.
	 */
	private void loadStage(int stageID)
	{
		resetLevel();

		if(!resuming) {
			EnemyUnit.loadSprites(stageID);
			player.setPlayerType(stageID);
			background.setLevel(stageID);

			switch(stageID)
			{
				// The first argument of each EnemyUnit and Hazard is its type, the same value
				// saveState writes and loadState passes back. The remaining arguments are values
				// those classes read. Entries are appended in the order written here.
				case 1:
				{
					enemies.addElement(new EnemyUnit(0, 4, 191, 7));
					enemies.addElement(new EnemyUnit(0, 5, 188, 6));
					enemies.addElement(new EnemyUnit(0, 4, 185, 8));
					enemies.addElement(new EnemyUnit(0, 5, 170, 6));

					enemies.addElement(new EnemyUnit(0, 9, 158, 7));
					enemies.addElement(new EnemyUnit(0, 7, 157, 7));
					enemies.addElement(new EnemyUnit(0, 5, 156, 7));
					enemies.addElement(new EnemyUnit(1, 5, 150, 6));

					enemies.addElement(new EnemyUnit(0, 3, 142, 8));
					enemies.addElement(new EnemyUnit(0, 2, 141, 8));
					enemies.addElement(new EnemyUnit(0, 1, 140, 8));
					enemies.addElement(new EnemyUnit(1, 9, 132, 7));
					enemies.addElement(new EnemyUnit(1, 1, 123, 8));

					enemies.addElement(new EnemyUnit(0, 5, 120, 6));
					enemies.addElement(new EnemyUnit(0, 1, 118, 6));
					enemies.addElement(new EnemyUnit(0, 8, 118, 6));

					enemies.addElement(new EnemyUnit(0, 7, 112, 7));
					enemies.addElement(new EnemyUnit(0, 9, 110, 7));
					enemies.addElement(new EnemyUnit(0, 4, 106, 8));
					enemies.addElement(new EnemyUnit(0, 2, 104, 6));

					enemies.addElement(new EnemyUnit(1, 9, 98, 7));
					enemies.addElement(new EnemyUnit(1, 1, 93, 8));

					enemies.addElement(new EnemyUnit(0, 2, 84, 6));
					enemies.addElement(new EnemyUnit(0, 5, 82, 6));
					enemies.addElement(new EnemyUnit(0, 8, 81, 6));
					enemies.addElement(new EnemyUnit(0, 9, 76, 7));
					enemies.addElement(new EnemyUnit(0, 1, 73, 6));
					enemies.addElement(new EnemyUnit(3, 5, 67, 6));

					enemies.addElement(new EnemyUnit(0, 2, 57, 6));
					enemies.addElement(new EnemyUnit(0, 4, 56, 7));
					enemies.addElement(new EnemyUnit(1, 5, 56, 6));
					enemies.addElement(new EnemyUnit(0, 8, 55, 6));

					enemies.addElement(new EnemyUnit(0, 8, 47, 7));
					enemies.addElement(new EnemyUnit(1, 9, 46, 6));
					enemies.addElement(new EnemyUnit(0, 2, 44, 8));
					enemies.addElement(new EnemyUnit(1, 1, 43, 6));

					enemies.addElement(new EnemyUnit(0, 4, 37, 7));
					enemies.addElement(new EnemyUnit(0, 0, 35, 7));
					enemies.addElement(new EnemyUnit(0, 6, 34, 8));
					enemies.addElement(new EnemyUnit(0, 10, 32, 8));

					enemies.addElement(new EnemyUnit(1, 1, 22, 8));
					enemies.addElement(new EnemyUnit(1, 9, 20, 7));
					enemies.addElement(new EnemyUnit(1, 2, 18, 6));
					enemies.addElement(new EnemyUnit(1, 7, 17, 6));

					enemies.addElement(new EnemyUnit(1, 5, 13, 6));

					enemies.addElement(new EnemyUnit(0, 3, 12, 8));
					enemies.addElement(new EnemyUnit(0, 7, 12, 7));
					enemies.addElement(new EnemyUnit(0, 1, 11, 8));
					enemies.addElement(new EnemyUnit(0, 9, 11, 7));

					hazards.addElement(new Hazard(10, 10, 164));
					hazards.addElement(new Hazard(0, 1, 143));
					hazards.addElement(new Hazard(4, 9, 134));
					hazards.addElement(new Hazard(4, 1, 125));

					hazards.addElement(new Hazard(11, 5, 108));

					hazards.addElement(new Hazard(10, 1, 99));
					hazards.addElement(new Hazard(0, 8, 95));
					hazards.addElement(new Hazard(5, 8, 95));
					hazards.addElement(new Hazard(10, 5, 63));

					hazards.addElement(new Hazard(0, 1, 59));
					hazards.addElement(new Hazard(4, 4, 51));
					hazards.addElement(new Hazard(4, 2, 41));

					break;
				}

				case 2:
				{
					enemies.addElement(new EnemyUnit(9, 7, 180, 6));
					enemies.addElement(new EnemyUnit(9, 6, 160, 6));

					// A type-5 entry followed by two type-6 entries forms one group.
					// updateGameLogic removes the type-6 entries that directly follow a dead
					// type-5, so they must stay right after it.
					enemies.addElement(new EnemyUnit(5, 6, 171, 0));
					enemies.addElement(new EnemyUnit(6, 6, 170, 0));
					enemies.addElement(new EnemyUnit(6, 7, 170, 0));

					enemies.addElement(new EnemyUnit(9, 0, 144, 6));
					enemies.addElement(new EnemyUnit(9, 8, 140, 6));

					enemies.addElement(new EnemyUnit(10, 1, 112, 6));

					enemies.addElement(new EnemyUnit(5, 8, 95, 0));
					enemies.addElement(new EnemyUnit(6, 8, 94, 0));
					enemies.addElement(new EnemyUnit(6, 9, 94, 0));

					enemies.addElement(new EnemyUnit(9, 2, 58, 6));
					enemies.addElement(new EnemyUnit(9, 8, 42, 6));

					enemies.addElement(new EnemyUnit(10, 4, 17, 6));

					hazards.addElement(new Hazard(7, 10, 171));
					hazards.addElement(new Hazard(7, 3, 152));
					hazards.addElement(new Hazard(1, 5, 138));
					hazards.addElement(new Hazard(6, 7, 133));

					hazards.addElement(new Hazard(6, 5, 130));
					hazards.addElement(new Hazard(6, 3, 128));
					hazards.addElement(new Hazard(6, 4, 125));
					hazards.addElement(new Hazard(6, 6, 123));

					hazards.addElement(new Hazard(6, 8, 121));
					hazards.addElement(new Hazard(3, 10, 112));
					hazards.addElement(new Hazard(1, 6, 90));
					hazards.addElement(new Hazard(12, 6, 88));

					hazards.addElement(new Hazard(3, 1, 85));

					hazards.addElement(new Hazard(6, 6, 76));
					hazards.addElement(new Hazard(6, 2, 70));
					hazards.addElement(new Hazard(10, 9, 71));

					hazards.addElement(new Hazard(6, 6, 66));

					hazards.addElement(new Hazard(3, 1, 35));

					break;
				}

				case 3:
				{
					enemies.addElement(new EnemyUnit(0, 8, 189, 7));
					enemies.addElement(new EnemyUnit(0, 6, 186, 7));
					enemies.addElement(new EnemyUnit(0, 9, 184, 7));
					enemies.addElement(new EnemyUnit(0, 6, 182, 6));
					enemies.addElement(new EnemyUnit(0, 3, 179, 8));
					enemies.addElement(new EnemyUnit(0, 6, 178, 8));
					enemies.addElement(new EnemyUnit(1, 2, 173, 8));
					enemies.addElement(new EnemyUnit(3, 5, 171, 6));

					enemies.addElement(new EnemyUnit(0, 3, 158, 6));
					enemies.addElement(new EnemyUnit(0, 7, 154, 7));
					enemies.addElement(new EnemyUnit(2, 8, 148, 6));
					enemies.addElement(new EnemyUnit(7, 3, 129, 0));
					enemies.addElement(new EnemyUnit(0, 7, 113, 7));
					enemies.addElement(new EnemyUnit(0, 3, 110, 8));

					// This is the same group as on stage 2: the two type-6 entries must follow
					// this type-5 entry directly.
					enemies.addElement(new EnemyUnit(5, 8, 108, 0));
					enemies.addElement(new EnemyUnit(6, 8, 107, 0));
					enemies.addElement(new EnemyUnit(6, 9, 107, 0));

					enemies.addElement(new EnemyUnit(3, 5, 107, 6));

					enemies.addElement(new EnemyUnit(4, 3, 92, 0));

					enemies.addElement(new EnemyUnit(1, 4, 86, 6));

					enemies.addElement(new EnemyUnit(2, 2, 82, 6));
					enemies.addElement(new EnemyUnit(2, 8, 82, 6));
					enemies.addElement(new EnemyUnit(1, 7, 79, 6));
					enemies.addElement(new EnemyUnit(1, 2, 78, 6));
					enemies.addElement(new EnemyUnit(2, 2, 73, 6));

					enemies.addElement(new EnemyUnit(0, 9, 69, 7));
					enemies.addElement(new EnemyUnit(0, 1, 69, 8));

					enemies.addElement(new EnemyUnit(3, 4, 56, 8));
					enemies.addElement(new EnemyUnit(2, 2, 54, 6));
					enemies.addElement(new EnemyUnit(0, 2, 50, 8));
					enemies.addElement(new EnemyUnit(0, 6, 46, 8));

					enemies.addElement(new EnemyUnit(0, 2, 44, 8));
					enemies.addElement(new EnemyUnit(0, 7, 41, 7));
					enemies.addElement(new EnemyUnit(0, 4, 40, 7));

					enemies.addElement(new EnemyUnit(4, 4, 36, 0));

					enemies.addElement(new EnemyUnit(7, 6, 23, 0));

					hazards.addElement(new Hazard(10, 5, 193));
					hazards.addElement(new Hazard(4, 8, 172));
					hazards.addElement(new Hazard(4, 2, 172));
					hazards.addElement(new Hazard(0, 9, 171));
					hazards.addElement(new Hazard(11, 0, 138));
					hazards.addElement(new Hazard(7, 2, 128));
					hazards.addElement(new Hazard(1, 2, 117));
					hazards.addElement(new Hazard(4, 2, 106));

					hazards.addElement(new Hazard(4, 6, 102));
					hazards.addElement(new Hazard(8, 9, 93));
					hazards.addElement(new Hazard(12, 3, 93));
					hazards.addElement(new Hazard(2, 1, 62));
					hazards.addElement(new Hazard(0, 8, 67));
					hazards.addElement(new Hazard(3, 1, 22));
					hazards.addElement(new Hazard(3, 10, 17));
					hazards.addElement(new Hazard(1, 4, 20));

					break;
				}

				case 4:
				{
					enemies.addElement(new EnemyUnit(0, 8, 181, 7));

					enemies.addElement(new EnemyUnit(11, 4, 177, 6));

					enemies.addElement(new EnemyUnit(11, 0, 161, 6));
					enemies.addElement(new EnemyUnit(11, 8, 160, 6));

					enemies.addElement(new EnemyUnit(12, 4, 146, 6));

					enemies.addElement(new EnemyUnit(11, 4, 137, 6));

					enemies.addElement(new EnemyUnit(11, 9, 127, 7));

					enemies.addElement(new EnemyUnit(8, 8, 124, 0));

					enemies.addElement(new EnemyUnit(12, 5, 114, 6));

					enemies.addElement(new EnemyUnit(5, 8, 108, 0));
					enemies.addElement(new EnemyUnit(6, 8, 107, 0));
					enemies.addElement(new EnemyUnit(6, 9, 107, 0));

					enemies.addElement(new EnemyUnit(11, 92, 99, 6));
					enemies.addElement(new EnemyUnit(11, 6, 99, 6));
					enemies.addElement(new EnemyUnit(11, 0, 93, 6));
					enemies.addElement(new EnemyUnit(11, 3, 89, 6));
					enemies.addElement(new EnemyUnit(12, 6, 86, 6));

					enemies.addElement(new EnemyUnit(7, 7, 75, 0));

					enemies.addElement(new EnemyUnit(12, 6, 61, 6));

					enemies.addElement(new EnemyUnit(7, 7, 53, 0));

					enemies.addElement(new EnemyUnit(11, 1, 45, 8));

					enemies.addElement(new EnemyUnit(8, 8, 43, 0));

					enemies.addElement(new EnemyUnit(12, 1, 38, 6));

					enemies.addElement(new EnemyUnit(8, 0, 32, 0));

					enemies.addElement(new EnemyUnit(12, 5, 24, 6));

					enemies.addElement(new EnemyUnit(7, 3, 19, 0));

					enemies.addElement(new EnemyUnit(12, 2, 12, 6));
					enemies.addElement(new EnemyUnit(12, 7, 9, 6));

					hazards.addElement(new Hazard(10, 3, 188));
					hazards.addElement(new Hazard(2, 0, 178));
					hazards.addElement(new Hazard(5, 3, 188));
					hazards.addElement(new Hazard(2, 9, 165));
					hazards.addElement(new Hazard(2, 2, 137));

					hazards.addElement(new Hazard(10, 2, 132));
					hazards.addElement(new Hazard(1, 9, 118));
					hazards.addElement(new Hazard(7, 1, 111));
					hazards.addElement(new Hazard(7, 9, 107));

					hazards.addElement(new Hazard(7, 1, 104));
					hazards.addElement(new Hazard(3, 1, 49));
					hazards.addElement(new Hazard(8, 9, 40));
					hazards.addElement(new Hazard(1, 10, 22));

					break;
				}

				// This is the last stage, and loadStage has no case for a stage after it.
				case 5:
				{
					enemies.addElement(new EnemyUnit(0, 4, 192, 6));
					enemies.addElement(new EnemyUnit(0, 3, 190, 6));
					enemies.addElement(new EnemyUnit(0, 4, 188, 6));

					enemies.addElement(new EnemyUnit(2, 5, 179, 6));
					enemies.addElement(new EnemyUnit(2, 0, 176, 8));
					enemies.addElement(new EnemyUnit(2, 9, 173, 7));

					enemies.addElement(new EnemyUnit(7, 3, 170, 0));

					enemies.addElement(new EnemyUnit(4, 4, 163, 0));

					enemies.addElement(new EnemyUnit(0, 4, 159, 6));

					enemies.addElement(new EnemyUnit(0, 2, 157, 8));
					enemies.addElement(new EnemyUnit(0, 1, 152, 8));
					enemies.addElement(new EnemyUnit(1, 9, 153, 7));
					enemies.addElement(new EnemyUnit(1, 4, 147, 6));

					enemies.addElement(new EnemyUnit(4, 0, 142, 0));

					enemies.addElement(new EnemyUnit(4, 7, 139, 0));

					enemies.addElement(new EnemyUnit(3, 3, 130, 6));

					enemies.addElement(new EnemyUnit(3, 3, 122, 6));

					enemies.addElement(new EnemyUnit(0, 9, 116, 7));
					enemies.addElement(new EnemyUnit(0, 1, 113, 8));
					enemies.addElement(new EnemyUnit(0, 4, 105, 6));
					enemies.addElement(new EnemyUnit(2, 1, 103, 8));
					enemies.addElement(new EnemyUnit(0, 7, 95, 7));
					enemies.addElement(new EnemyUnit(0, 4, 91, 6));
					enemies.addElement(new EnemyUnit(2, 6, 90, 7));
					enemies.addElement(new EnemyUnit(0, 3, 88, 6));
					enemies.addElement(new EnemyUnit(0, 9, 87, 6));

					enemies.addElement(new EnemyUnit(7, 4, 84, 0));

					enemies.addElement(new EnemyUnit(1, 0, 76, 8));
					enemies.addElement(new EnemyUnit(1, 4, 68, 6));

					enemies.addElement(new EnemyUnit(7, 7, 69, 0));

					enemies.addElement(new EnemyUnit(8, 0, 57, 0));

					enemies.addElement(new EnemyUnit(1, 9, 59, 7));
					enemies.addElement(new EnemyUnit(1, 1, 51, 8));

					enemies.addElement(new EnemyUnit(8, 8, 47, 0));

					enemies.addElement(new EnemyUnit(3, 2, 35, 6));

					enemies.addElement(new EnemyUnit(0, 2, 41, 8));
					enemies.addElement(new EnemyUnit(0, 6, 37, 6));

					enemies.addElement(new EnemyUnit(7, 4, 25, 0));

					enemies.addElement(new EnemyUnit(3, 7, 16, 0));
					enemies.addElement(new EnemyUnit(3, 3, 16, 0));

					hazards.addElement(new Hazard(12, 8, 196));
					hazards.addElement(new Hazard(3, 9, 191));
					hazards.addElement(new Hazard(5, 5, 181));
					hazards.addElement(new Hazard(0, 9, 162));
					hazards.addElement(new Hazard(1, 5, 151));
					hazards.addElement(new Hazard(5, 5, 143));
					hazards.addElement(new Hazard(10, 1, 138));
					hazards.addElement(new Hazard(11, 8, 135));

					hazards.addElement(new Hazard(1, 6, 99));
					hazards.addElement(new Hazard(10, 2, 97));
					hazards.addElement(new Hazard(3, 9, 95));
					hazards.addElement(new Hazard(5, 4, 82));
					hazards.addElement(new Hazard(0, 8, 66));
					hazards.addElement(new Hazard(3, 2, 53));
					hazards.addElement(new Hazard(0, 5, 34));
					hazards.addElement(new Hazard(3, 9, 33));
					hazards.addElement(new Hazard(1, 9, 15));

					break;
				}
			}
		}
	}
	
	/**
	 * Loads the HUD and overlay images for play. A failure is swallowed, yet drawHud and
	 * drawGameWorld read these fields every frame. This runs again for each new stage, because the
	 * switch to SCREEN_LEVELSTART runs exitGame and the switch back runs this.
	 */
	public final void enterGame()
	{
		// now we must really rely on this one to get our images for the game...
		try
		{
			hpBarImage = ImageCache.loadImage("/gfx/HPtruecolour.png");
			hpCounterImage = ImageCache.loadImage("/gfx/HPcounter.png");
			numeralsImage = ImageCache.loadImage("/gfx/numeralssmall.png");
			scoreIcon = ImageCache.loadImage("/gfx/score3.png");
			grenadeIcon = ImageCache.loadImage("/gfx/lifegrenade3.png");
			gameOverImage = ImageCache.loadImage("/gfx/GameOver.png");
			gameFinishedImage = ImageCache.loadImage("/gfx/gamefinished.png");
		}
		catch(Exception e)
		{
		}
		
		System.gc();
	}
	
	/**
	 * While paused, the pause menu draws itself and returns 1 to resume or 2 to quit to the main
	 * menu, and nothing else runs. Otherwise input, drawing and logic run in that order, and the
	 * logic is skipped on the frame that pauses.
	 */
	public final void updateGame()
	{
		if(paused)
		{
			int i = menu.drawMenu(gfx);
			
			if(i == 1) 
			{
				// Sends a release for every code so the player lets go of any key that clearKeys
				// dropped when the game paused.
				for(int ix = -128; ix < 128; ++ix)
					player.onKeyUp(ix);
				
				paused = !paused;
			}
			
			// Quitting runs exitGame through switchScreen. paused stays true until resetGame
			// clears it when the next game starts.
			if(i == 2)
				switchScreen(SCREEN_INTRO);
			
			return;
		}

		handleGameInput();
		drawGameWorld(gfx);
		
		if(!paused)
			updateGameLogic();	
	}

	// moves the whole world by the given offset.

	public final void scrollWorld(int x, int y)
	{
		// The background's scroll position moves by (x, y) while every object moves by (-x, -y),
		// so objects keep their place in the world.
		if(y < 0)
			levelEntering = false;

		// first scroll the background.

		if(background.scrollY > 5)
			background.scrollY += y;
		else
		{
			// Once scrollY is 5 or less, bossReady is set on every call. On stages 2 and 4 the
			// position is pushed back by 16 before y is added, so scrollY 5 with y -2 becomes 19
			// and the scroll goes on. On the other stages scrollY stops moving.
			bossReady = true;

			if((stage == 2) || (stage == 4))
			{
				background.scrollY += 16;
				background.scrollY += y;
			}
		}

		background.scrollX += x;

		// The boss moves only horizontally with the world.
		if(boss != null)
		{
			boss.x -= x;
		}

		// scroll the shots.

		for(int i = 0; i < playerShots.size(); ++i)
		{
			if(playerShots.elementAt(i) != null)
			{
				if((stage != 2) && (stage != 4)) // moving stage? no vertical scroll of the shots.
					((Bullet)playerShots.elementAt(i)).posY -= y;
				
				((Bullet)playerShots.elementAt(i)).posX -= x;
			}
		}

		for(int i = 0; i < enemyShots.size(); ++i)
		{
			if(enemyShots.elementAt(i) != null)
			{
				if((stage != 2) && (stage != 4)) // moving stage? no vertical scroll of the shots.
					((Bullet)enemyShots.elementAt(i)).posY -= y;
				
				((Bullet)enemyShots.elementAt(i)).posX -= x;
			}
		}

		// enemies.

		for(int i = 0; i < enemies.size(); ++i)
		{
			if(enemies.elementAt(i) != null)
			{
				((EnemyUnit)enemies.elementAt(i)).posY -= y;
				((EnemyUnit)enemies.elementAt(i)).posX -= x;
			}
		}

		for(int i = 0; i < hazards.size(); ++i)
		{
			if(hazards.elementAt(i) != null)
			{
				((Hazard)hazards.elementAt(i)).posY -= y;
				((Hazard)hazards.elementAt(i)).posX -= x;
			}
		}

		// effects.

		for(int i = 0; i < effects.size(); ++i)
		{
			if(effects.elementAt(i) != null)
			{
				((Effect)effects.elementAt(i)).y -= y;
				((Effect)effects.elementAt(i)).x -= x;
			}
		}
	}

	/**
	 * Per-frame order: hits are resolved first on the positions drawn this frame, then the boss
	 * update, spawning and bonus, and the auto-scroll on stages 2 and 4. Last, the player and each
	 * list update, and finished entries are dropped.
	 */
	private void updateGameLogic() 
	{
		checkCollisions();
		
		// Before updateSpawning, which adds the stage bonus once the boss's death delay ends.
		if(boss != null)
			boss.update();
		
		updateSpawning();
		
		// Auto-scroll stops while player.state is 12, the state in which drawGameWorld shows game
		// over once no continues are left.
		if((stage == 2) || (stage == 4))
			if(player.state != 12)
				scrollWorld(0, -scrollSpeed);
		
		player.update();
    
    for(int i = 0; i < playerShots.size(); ++i)
		{
			if(playerShots.elementAt(i) != null)
			{
      	((Bullet)playerShots.elementAt(i)).update();
      	
      	// A shot is removed on the frame its update, or a hit in checkCollisions, leaves it not
      	// alive.
      	if(!((Bullet)playerShots.elementAt(i)).alive)
      		playerShots.removeElementAt(i);
    	}
    }
    
    for(int i = 0; i < enemyShots.size(); ++i)
		{
			if(enemyShots.elementAt(i) != null)
			{
      	((Bullet)enemyShots.elementAt(i)).update();
      	
      	if(!((Bullet)enemyShots.elementAt(i)).alive)
      		enemyShots.removeElementAt(i);
    	}
    }
    
    for(int i = 0; i < effects.size(); ++i)
		{
			if(effects.elementAt(i) != null)
			{
      	((Effect)effects.elementAt(i)).update();
      	
      	if(!((Effect)effects.elementAt(i)).alive)
      		effects.removeElementAt(i);
    	}
    }
    
    for(int i = 0; i < enemies.size(); ++i)
		{
			if(enemies.elementAt(i) != null)
			{
      	((EnemyUnit)enemies.elementAt(i)).update();
      	
      	// Only on-screen enemies are removed, so a dead entry that is off screen stays in the
      	// list.
      	if(((EnemyUnit)enemies.elementAt(i)).onScreen)
	      {
	      	if(!((EnemyUnit)enemies.elementAt(i)).alive)
	      	{
	      		if(((EnemyUnit)enemies.elementAt(i)).type == 5)
	      		{
	      			// A dead type-5 takes its tower troopers, the type-6 entries that follow it and
	      			// have not been removed already, with it.
	      			while((i + 1 < enemies.size()) && (((EnemyUnit)enemies.elementAt(i + 1)).type == 6))
	      				enemies.removeElementAt(i + 1);
	      			enemies.removeElementAt(i);
	      		}
	      		else
	      			enemies.removeElementAt(i);
	      	}
      	}
    	}
    }
    
    for(int i = 0; i < hazards.size(); ++i)
		{
			if(hazards.elementAt(i) != null)
			{
      	((Hazard)hazards.elementAt(i)).update();
      	
      	// Hazards are dropped once they are active and no longer on screen; inactive ones are
      	// kept.
      	if(((Hazard)hazards.elementAt(i)).active)
	      {
	      	if(!((Hazard)hazards.elementAt(i)).onScreen)
	      		hazards.removeElementAt(i);
      	}
    	}
    }
	}

	private void checkCollisions()
	{
		// we basically do 3 things here:

		// 	1. check enemies/hazards against player
		//	2. check player shots against enemies/boss
		//	3. check enemy shots against player

		// two rectangles collide if any point of overlap exists

		// Rect a.left <= Rect b.right && Rect a.right >= Rect b.left && Rect a.top <= Rect b.bottom && Rect a.bottom >= Rect b.top

		// 1.

		int pX = player.posX + (player.sheet.width / 4); // moving player's pos to the center of the sprite.
		// Worked example: a 24 px wide sprite gives pX = posX + 6 and pW = 12, the middle half.
		int pW = player.sheet.width - (2 * (player.sheet.width / 4)); // smaller collision area than the sprite size.
		
		int pY = 0;
		int pH = 0;
		
		if((stage == 2) || (stage == 4)) // moving stage? we only collide with exact pixels occupied.
		{
			pY = player.posY; 
			pH = player.sheet.height;
		}
		else
		{
			// On the other stages only the bottom third counts: a 30 px tall sprite gives pY =
			// posY + 20 and pH = 10.
			pY = player.posY + (player.sheet.height * 2 / 3);
			pH = player.sheet.height / 3;
		}

		int eX = 0;
		int eW = 0;
		int eY = 0;
		int eH = 0;

		int sX = 0;
		int sW = 0;
		int sY = 0;
		int sH = 0;

		Hazard h;
		EnemyUnit e;
		Bullet s;

		// hazards/enemies first.

		for(int i = 0; i < hazards.size(); ++i)
		{
			if(hazards.elementAt(i) == null)
				continue;

			h = (Hazard)hazards.elementAt(i);

			if(!h.active || !h.onScreen) // don't collide with offscreen or inactive hazards.
				continue;

			eX = h.posX;
			eW = h.animator.sheet.width;
			eY = h.posY;
			eH = h.animator.sheet.height;

			// A hazard hits only when its centre lies inside the player box, not on any overlap,
			// and onHit then acts.
			if((eX + (eW / 2) >= pX) && (eX + (eW / 2) <= pX + pW) && (eY + (eH / 2) >= pY) && (eY + (eH / 2) <= pY + pH))
				h.onHit();
		}

		for(int i = 0; i < enemies.size(); ++i)
		{
			if(enemies.elementAt(i) == null)
				continue;
			
			e = (EnemyUnit)enemies.elementAt(i);
			
			if(!e.onScreen) // don't collide with offscreen enemies.
				continue;
			
			if(!e.alive || e.dying)
				continue;

			eX = e.posX;
			eW = e.animator.sheet.width;
			eY = e.posY;
			eH = e.animator.sheet.height;

			// The overlap test is inclusive, so touching edges count. Only types 7, 9, 10, 11 and
			// 12 react to contact in this block.
			if((eX + eW >= pX) && (eX <= pX + pW) && (eY + eH >= pY) && (eY <= pY + pH))
			{
				// A type-7 enemy hits once, then is harmless while its 2000 ms stun lasts.
				if((e.type == 7) && !e.stunned)
				{
					e.stunned = true;
					e.stunStartTime = System.currentTimeMillis();

					// Pushes the player 5 px away from the enemy: right when the player's centre
					// is right of the enemy's centre, left otherwise.
					if((pX + (pW / 2)) > eX + (eW / 2))
						player.posX += 5;
					else
						player.posX -= 5;

					player.health -= 30;
				}

				// These types lose 5 health on every frame the boxes overlap.
				if((e.type == 11) || (e.type == 9) || (e.type == 10) || (e.type == 12))
				{
					e.health -= 5;
				}
			}
		}

		// 2. player shots vs enemies.

		for(int i = 0; i < playerShots.size(); ++i)
		{
			if(playerShots.elementAt(i) == null)
				continue;

			s = (Bullet)playerShots.elementAt(i);

			if(!s.alive)
				continue;

			// A player shot of type 5 never damages enemies or the boss.
			if(s.type == 5)
				continue;

			// enemies

			for(int j = 0; j < enemies.size(); ++j)
			{
				if(enemies.elementAt(j) == null)
					continue;

				e = (EnemyUnit)enemies.elementAt(j);

				if(!e.onScreen) // don't collide with offscreen enemies.
					continue;
			
				if(!e.alive || e.dying)
					continue;

				sX = s.posX;
				sW = s.sprite.sheet.width;
				sY = s.posY;
				sH = s.sprite.sheet.height;

				//is enemy little bit smaller than sprite 
				eX = e.posX + (e.animator.sheet.width / 6);
				// Example: a 30 px wide enemy gives eX = posX + 5 and eW = 20, the middle two
				// thirds.
				eW = e.animator.sheet.width - (2 * (e.animator.sheet.width / 6));
				eY = e.posY;
				eH = e.animator.sheet.height;

				// The shot must lie wholly inside the enemy box. The inner loop continues after a
				// hit, so a shot inside two overlapping enemies damages both in one frame. The
				// boss test below then skips the shot, since it is no longer alive.
				if((sX >= eX) && (sX + sW <= eX + eW) && (sY >= eY) && (sY + sH <= eY + eH))
				{
					e.health -= s.damage;
					s.alive = false;
				}
			}
		}

		// player shots vs boss.

		if((boss != null) && boss.alive && boss.activated)
		{
			// The boss box is built from its own offsets and size, and it is tested only while the
			// boss is alive and activated.
			eX = boss.x + boss.offsetX;
			eW = boss.width;
			eY = boss.y + boss.offsetY;
			eH = boss.height;

			for(int i = 0; i < playerShots.size(); ++i)
			{
				if(playerShots.elementAt(i) == null)
					continue;

				s = (Bullet)playerShots.elementAt(i);

				if(!s.alive)
					continue;

				if(s.type == 5)
					continue;
				
				sX = s.posX;
				sW = s.sprite.sheet.width;
				sY = s.posY;
				sH = s.sprite.sheet.height;

				if((sX >= eX) && (sX + sW <= eX + eW) && (sY >= eY) && (sY + sH <= eY + eH))
				{
					boss.health -= s.damage;
					s.alive = false;
				}
			}
		}

		// 3.

		// enemy shots vs player; shot types 7, 12 and 13 are skipped.

		for(int i = 0; i < enemyShots.size(); ++i)
		{
			if(enemyShots.elementAt(i) == null)
				continue;

			s = (Bullet)enemyShots.elementAt(i);

			if(!s.alive)
				continue;

			if((s.type == 7) || (s.type == 12) || (s.type == 13))
				continue;

			eX = s.posX;
			eW = s.sprite.sheet.width;
			eY = s.posY;
			eH = s.sprite.sheet.height;

			// Enemy shots are tested against the full player sprite, not the reduced box used
			// above, and must fit wholly inside it.
			pX = player.posX;
			pW = player.sheet.width;
			pY = player.posY;
			pH = player.sheet.height;

			if((eX >= pX) && (eX + eW <= pX + pW) && (eY >= pY) && (eY + eH <= pY + pH))
			{
				s.alive = false;
				player.health -= s.damage;
			}
		}
	}

	/**
	 * Does the per-frame bookkeeping: extra continues, the low-health blink, boss creation and the
	 * stage bonus. At most one continue is granted per frame.
	 */
	private void updateSpawning() 
	{
		// The test is strictly above 20000: at 21500 a continue is added and 1500 carries over,
		// while exactly 20000 waits for more points.
		if(extraLifeProgress > 20000)
		{
			player.continues++;
			extraLifeProgress -= 20000;
		}

		// blink the HP bar while health is low.

		if(player.health < 20)
		{
			// Below 20 health the bar shows for 5 frames, hides for 5, and so on. At 20 or more it
			// is shown and the count restarts.
			hpBlinkCounter++;
			
			if(hpBlinkCounter >= 5)
			{
				hpVisible = !hpVisible;
				hpBlinkCounter = 0;
			}
		}
		else
		{
			hpVisible = true;
			hpBlinkCounter = 0;
		}

		// spawn the boss once the end of the level is reached.

		switch(stage)
		{
			// Each stage's boss is created once bossReady is set and no boss exists. Its first
			// argument is the type that saveState records as unitType.
			case 1:
			{
				if(bossReady && (boss == null))
					boss = new Boss(0, 5, 0);
				
				break;
			}

			case 2:
			{
				if(bossReady && (boss == null))
					boss = new Boss(1, 5, -2);
				
				break;
			}

			case 3:
			{
				if(bossReady && (boss == null))
					boss = new Boss(2, 12, 5);
				
				break;
			}

			case 4:
			{
				if(bossReady && (boss == null))
					boss = new Boss(4, 5, 0);
				
				break;
			}

			case 5:
			{
				if(bossReady && (boss == null))
					boss = new Boss(3, -2, 0);
				
				break;
			}

			default:
			{
				break;
			}
		}

		// boss defeated: award the stage bonus.
		
		if(bossReady && (boss.alive == false))
		{
			// The bonus per stage is 1500, 2000, 3000, 4500 or 5000, added to both score and
			// extra-life progress. The screen has already left SCREEN_GAME, so this method does
			// not run again for the level and the bonus is added once.
			switch(stage)
			{
				case 1:
				{
					score += 1500;
					extraLifeProgress += 1500;
					break;
				}
				
				case 2:
				{
					score += 2000;
					extraLifeProgress += 2000;
					break;
				}
				
				case 3:
				{
					score += 3000;
					extraLifeProgress += 3000;
					break;
				}
				
				case 4:
				{
					score += 4500;
					extraLifeProgress += 4500;
					break;
				}
				
				case 5:
				{
					score += 5000;
					extraLifeProgress += 5000;
					break;
				}
				
				default:
				{
					break;
				}
			}
			
			// The boss has just switched to SCREEN_LEVELSTART (its nextStage runs the next frame),
			// or on stage 5 to SCREEN_ENDGAME, so this switch changes nothing.
			switchScreen(SCREEN_LEVELSTART);
		}
	}
	
	/**
	 * Paints back to front: background, hazards, enemies, boss, both shot lists, effects, player,
	 * HUD, then the end overlays on top. The clip is first set to the fixed 176 x 220 area.
	 */
	private void drawGameWorld(Graphics g)
	{
		g.setClip(0, 0, 176, 220);
		
		background.paint(g);

		// paint things in correct order.
		
		// hazards below enemies.
		
		for(int i = 0; i < hazards.size(); ++i)
		{
			if(hazards.elementAt(i) != null)
				((Hazard)hazards.elementAt(i)).paint(g);
    }
    
    for(int i = 0; i < enemies.size(); ++i)
		{
			if(enemies.elementAt(i) != null)
			{
				((EnemyUnit)enemies.elementAt(i)).paint(g);
			}
    }
    
    if(boss != null)
			boss.paint(g);
		
		for(int i = 0; i < playerShots.size(); ++i)
		{
			if(playerShots.elementAt(i) != null)
				((Bullet)playerShots.elementAt(i)).render(g);
    }
    
    for(int i = 0; i < enemyShots.size(); ++i)
		{
			if(enemyShots.elementAt(i) != null)
				((Bullet)enemyShots.elementAt(i)).render(g);
    }
    
    for(int i = 0; i < effects.size(); ++i)
		{
			if(effects.elementAt(i) != null)
				((Effect)effects.elementAt(i)).render(g);
    }

		player.paint(g);

		// hud stuff...
		
		drawHud(g);

		// The game-over image is centred on the canvas when the player is in state 12 with no
		// continues left.
		if((player.state == 12) && (player.continues == 0))
		{
			g.drawImage(gameOverImage, (canvas.getWidth() - gameOverImage.getWidth()) / 2, (canvas.getHeight() - gameOverImage.getHeight()) / 2, Graphics.TOP |Graphics.LEFT);
		}

		if((stage == 5) && ((boss != null) && (boss.dying)))
			g.drawImage(gameFinishedImage, (canvas.getWidth() - gameFinishedImage.getWidth()) / 2, (canvas.getHeight() - gameFinishedImage.getHeight()) / 2, Graphics.TOP |Graphics.LEFT);
	}

	/**
	 * Draws the HP bar, the health number, the score and the two bottom-right counters. It leaves
	 * the clip at the full canvas, as drawNumber also does.
	 */
	private void drawHud(Graphics g)
	{
		g.setClip(2, 2, hpBarImage.getWidth() / 5, hpBarImage.getHeight()); // the bar image holds 5 frames.

		// The bar image holds five frames side by side, and the x offset picks one: ((health - 99)
		// / 20) * width / 5, where Java division rounds toward zero. Health 80..100 shows frame 0,
		// 60..79 frame 1, 40..59 frame 2, 20..39 frame 3 and 0..19 frame 4.
		if(hpVisible)
			g.drawImage(hpBarImage, 2 + (((player.health - 99) / 20) * hpBarImage.getWidth() / 5), 2, Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(hpCounterImage, 5, 5 + hpBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		// draw health numerals.

		drawNumber(g, player.health, 8, 8 + hpBarImage.getHeight(), numeralsImage, true, 2);

		// bottom HUD below...

		g.drawImage(scoreIcon, 2, canvas.getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
		// The score is drawn as at least 7 digits with leading zeros; health and the two counters
		// use 2.
		drawNumber(g, score, 5, canvas.getHeight() - 2 + 3 - scoreIcon.getHeight(), numeralsImage, true, 7);

		g.drawImage(grenadeIcon, canvas.getWidth() - 2, canvas.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		drawNumber(g, player.continues, canvas.getWidth() - 2 - 58, canvas.getHeight() + 1 - scoreIcon.getHeight(), numeralsImage, true, 2);
		drawNumber(g, player.ammo[3], canvas.getWidth() - 2 - 29, canvas.getHeight() + 1 - scoreIcon.getHeight(), numeralsImage, true, 2);
	}


	/**
	 * Runs as the single frame of SCREEN_LEVELSTART: it advances the stage, loads it and returns
	 * to play, whose enter step reloads the HUD images.
	 */
	private void nextStage()
	{
		stage++; // next one plz.
		resetLevel();
		loadStage(stage);
		switchScreen(SCREEN_GAME);
	}

	/**
	 * Draws n from a strip image holding the digits 0 to 9 left to right. For each digit, a cell
	 * digitWidth wide is clipped at the target spot and the strip is drawn shifted left by digit *
	 * digitWidth, so only that glyph shows. Drawing the strip unshifted shows 0, which is how
	 * leading zeros are made.
	 */
	private void drawNumber(Graphics g, int n, int posX, int posY, Image source, boolean padded, int minLength)
	{
		// The +1 allows a strip one pixel short of ten full cells: widths 59 and 60 both give 6.
		int digitWidth = (source.getWidth() + 1) / 10;
		int digitHeight = source.getHeight();

		int divisor = n;

		// Zero is a special case: padded, it fills all minLength cells with 0; unpadded, it draws
		// a single 0.
		if(n == 0)
		{
			if(padded)
			{
				// resolve the first *minLength* digits.

				for(int i = 0; i < minLength; ++i)
				{
					g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
					g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
				}

			}
			else
			{
				g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
				g.drawImage(source, posX + (digitWidth * 0), posY, Graphics.LEFT | Graphics.TOP);
			}
		}
		else
		{
			// The branches below differ only in how many digits n has. Padded output is
			// right-aligned to minLength cells with 0 in the cells in front, so n 345 with
			// minLength 7 draws 0000345.
			if(n < 10)
			{
				if(!padded)
				{
					g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
					g.drawImage(source, posX + (digitWidth * 0) - (divisor * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					// resolve the first *minLength-1* digits.

					for(int i = 0; i < minLength-1; ++i)
					{
						g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
						g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
					}

					// resolve the least significant, which is the last one.

					g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
					g.drawImage(source, posX + (digitWidth * (minLength-1)) - (divisor * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
				}
			}
			else
			{
				if(n < 100)
				{
					if(!padded)
					{
						int mostSignificant = (divisor / 10);

						// resolve the first digit.

						g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
						g.drawImage(source, posX + (digitWidth * 0) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

						// resolve the least significant, which is the second digit.

						g.setClip(posX + (digitWidth * 1), posY, digitWidth, digitHeight);
						g.drawImage(source, posX + (digitWidth * 1) - ((divisor % 10)* digitWidth), posY, Graphics.LEFT | Graphics.TOP);
					}
					else
					{
						// resolve the first *minLength-2* digits.

						for(int i = 0; i < minLength-2; ++i)
						{
							g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
						}

						// resolve the most significant digit, which is the one infront of the least significant one.

						int mostSignificant = (divisor / 10);

						g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
						g.drawImage(source, posX + (digitWidth * (minLength-2)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

						// and finally resolve the ultimate digit, which is the least significant.

						g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
						g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
					}
				}
				else
				{
					if(n < 1000)
					{
						if(!padded)
						{
							// first, resolve the most significant

							int mostSignificant = (divisor / 100);

							g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * 0) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

							// next the middle one.

							mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

							// The middle digit subtracts the tens of the hundreds: for 345, that
							// is 34 - 30 = 4.
							g.setClip(posX + (digitWidth * 1), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * 1) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

							// finally, the least significant.

							g.setClip(posX + (digitWidth * 2), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * 2) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
						}
						else
						{
							// resolve the first *minLength-3* digits.

							for(int i = 0; i < minLength-3; ++i)
							{
								g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
							}

							// resolve the most significant digit, which is the one infront of the 3 least significant ones.

							int mostSignificant = (divisor / 100);

							// When n has more digits than minLength, minLength - 3 is negative and
							// the leading digit lands left of posX. Health 100 with minLength 2
							// starts one cell early.
							g.setClip(posX + (digitWidth * (minLength-3)), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * (minLength-3)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

							// next up, the second most significant one.

							mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

							g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * (minLength-2)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

							// and finally resolve the ultimate digit, which is the least significant.

							g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
							g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
						}
					}
					else
					{
						if(n < 10000)
						{
							if(!padded)
							{
								// 4 digits. resolve the most significant first.

								int mostSignificant = (divisor / 1000);

								g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * 0) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

								// one off to the right, that's the second most significant.

								mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

								g.setClip(posX + (digitWidth * 1), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * 1) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

								// ..and again. this one is 3rd in line.

								mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

								g.setClip(posX + (digitWidth * 2), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * 2) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

								g.setClip(posX + (digitWidth * 3), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * 3) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
							}
							else
							{
								// resolve the first *minLength-4* digits.

								for(int i = 0; i < minLength-4; ++i)
								{
									g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
								}

								// resolve the most significant digit, which is the one infront of the 4 least significant ones.

								int mostSignificant = (divisor / 1000);

								g.setClip(posX + (digitWidth * (minLength-4)), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * (minLength-4)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

								// next up, the third most significant one.

								mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

								g.setClip(posX + (digitWidth * (minLength-3)), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * (minLength-3)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

								// and also the second most significant.

								mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

								g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * (minLength-2)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

								// and finally resolve the ultimate digit, which is the least significant.

								g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
								g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
							}
						}
						else
						{
							if(n < 100000)
							{
								if(!padded)
								{
									// 5 digits. resolve the most significant first.

									int mostSignificant = (divisor / 10000);

									g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * 0) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									// one off to the right, that's the second most significant.

									mostSignificant = ((divisor / 1000) - ((divisor / 10000)*10));

									g.setClip(posX + (digitWidth * 1), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * 1) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									// ..and again. this one is 3rd in line.

									mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

									g.setClip(posX + (digitWidth * 2), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * 2) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

									g.setClip(posX + (digitWidth * 3), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * 3) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									g.setClip(posX + (digitWidth * 4), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * 4) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
								}
								else
								{
									// resolve the first *minLength-5* digits.

									for(int i = 0; i < minLength-5; ++i)
									{
										g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
									}

									// resolve the most significant digit, which is the one infront of the 5 least significant ones.

									int mostSignificant = (divisor / 10000);

									g.setClip(posX + (digitWidth * (minLength-5)), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * (minLength-5)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									// next up, the fourth most significant one.

									mostSignificant = ((divisor / 1000) - ((divisor / 10000)*10));

									g.setClip(posX + (digitWidth * (minLength-4)), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * (minLength-4)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									// and also the third most significant.

									mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

									g.setClip(posX + (digitWidth * (minLength-3)), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * (minLength-3)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									// and also the second most significant.

									mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

									g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * (minLength-2)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

									// and finally resolve the ultimate digit, which is the least significant.

									g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
									g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
								}
							}
							else
							{
								if(n < 1000000)
								{
									if(!padded)
									{
										// 6 digits. resolve the most significant first.

										int mostSignificant = (divisor / 100000);

										g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * 0) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// one off to the right, that's the second most significant.

										mostSignificant = ((divisor / 10000) - ((divisor / 100000)*10));

										g.setClip(posX + (digitWidth * 1), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * 1) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// ..and again. this one is 3rd in line.

										mostSignificant = ((divisor / 1000) - ((divisor / 10000)*10));

										g.setClip(posX + (digitWidth * 2), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * 2) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// ..the fourth one.

										mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

										g.setClip(posX + (digitWidth * 3), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * 3) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// the fifth one.

										mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

										g.setClip(posX + (digitWidth * 4), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * 4) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * 5), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * 5) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
									}
									else
									{
										// resolve the first *minLength-6* digits.

										for(int i = 0; i < minLength-6; ++i)
										{
											g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
										}

										// resolve the most significant digit, which is the one infront of the 6 least significant ones.

										int mostSignificant = (divisor / 100000);

										g.setClip(posX + (digitWidth * (minLength-6)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-6)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// next up, the fifth most significant one.

										mostSignificant = ((divisor / 10000) - ((divisor / 100000)*10));

										g.setClip(posX + (digitWidth * (minLength-5)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-5)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// and also the fourth most significant.

										mostSignificant = ((divisor / 1000) - ((divisor / 10000)*10));

										g.setClip(posX + (digitWidth * (minLength-4)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-4)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// and also the third most significant.

										mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

										g.setClip(posX + (digitWidth * (minLength-3)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-3)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// and also the second most significant.

										mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

										g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-2)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										// and finally resolve the ultimate digit, which is the least significant.

										g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
									}
								}
								else
								{
									if(n < 10000000)
									{
										if(!padded)
										{
											// 7 digits. resolve the most significant first.

											int mostSignificant = (divisor / 1000000);

											g.setClip(posX + (digitWidth * 0), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 0) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// OK, the second.

											mostSignificant = ((divisor / 100000) - ((divisor / 1000000)*10));

											g.setClip(posX + (digitWidth * 1), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 1) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// ..and then the third.

											mostSignificant = ((divisor / 10000) - ((divisor / 100000)*10));

											g.setClip(posX + (digitWidth * 2), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 2) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// and then the fourth, in line.

											mostSignificant = ((divisor / 1000) - ((divisor / 10000)*10));

											g.setClip(posX + (digitWidth * 3), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 3) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// the fifth.

											mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

											g.setClip(posX + (digitWidth * 4), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 4) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// the sixth.

											mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

											g.setClip(posX + (digitWidth * 5), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 5) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// the least significant digit.

											g.setClip(posX + (digitWidth * 6), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * 6) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
										}
										else
										{
											// resolve the first *minLength-7* digits.

											for(int i = 0; i < (minLength-7); ++i)
											{
												g.setClip(posX + (digitWidth * i), posY, digitWidth, digitHeight);
												g.drawImage(source, posX + (digitWidth * i), posY, Graphics.LEFT | Graphics.TOP);
											}

											// resolve the most significant digit, which is the one infront of the 7 least significant ones.

											int mostSignificant = (divisor / 1000000);

											g.setClip(posX + (digitWidth * (minLength-7)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-7)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// OK, the second.

											mostSignificant = ((divisor / 100000) - ((divisor / 1000000)*10));

											g.setClip(posX + (digitWidth * (minLength-6)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-6)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// ..and then the third.

											mostSignificant = ((divisor / 10000) - ((divisor / 100000)*10));

											g.setClip(posX + (digitWidth * (minLength-5)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-5)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// and then the fourth, in line.

											mostSignificant = ((divisor / 1000) - ((divisor / 10000)*10));

											g.setClip(posX + (digitWidth * (minLength-4)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-4)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// the fifth.

											mostSignificant = ((divisor / 100) - ((divisor / 1000)*10));

											g.setClip(posX + (digitWidth * (minLength-3)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-3)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// the sixth.

											mostSignificant = ((divisor / 10) - ((divisor / 100)*10));

											g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-2)) - (mostSignificant * digitWidth), posY, Graphics.LEFT | Graphics.TOP);

											// the least significant digit.

											g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
											g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
										}
									}

									else
									{
										// more than 7 digits: always drawn as 8 digits, right-aligned to minLength.

										g.setClip(posX + (digitWidth * (minLength-8)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-8)) - ((divisor / 10000000)*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-7)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-7)) - (((divisor / 1000000) - ((divisor / 10000000)*10))*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-6)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-6)) - (((divisor / 100000) - ((divisor / 1000000)*10))*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-5)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-5)) - (((divisor / 10000) - ((divisor / 100000)*10))*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-4)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-4)) - (((divisor / 1000) - ((divisor / 10000)*10))*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-3)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-3)) - (((divisor / 100) - ((divisor / 1000)*10))*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-2)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-2)) - (((divisor / 10) - ((divisor / 100)*10))*digitWidth), posY, Graphics.LEFT | Graphics.TOP);

										g.setClip(posX + (digitWidth * (minLength-1)), posY, digitWidth, digitHeight);
										g.drawImage(source, posX + (digitWidth * (minLength-1)) - ((divisor % 10) * digitWidth), posY, Graphics.LEFT | Graphics.TOP);
									}
								}
							}
						}
					}
				}
			}
		}

		// Restores the full-canvas clip that each digit cell narrowed.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	private Image hpBarImage;
	private Image hpCounterImage;

	private Image numeralsImage;
	private Image scoreIcon;
	private Image grenadeIcon;

	private Image gameOverImage;
	private Image gameFinishedImage;

	/**
	 * Drops the HUD images and asks for collection. It runs both when play ends and between
	 * stages.
	 */
	public final void exitGame()
	{
		hpBarImage = null;
		hpCounterImage = null;

		numeralsImage = null;
		scoreIcon = null;
		grenadeIcon = null;

		gameOverImage = null;
		gameFinishedImage = null;

		System.gc();
	}
	
	/**
	 * Stamps the start time and resets introStep; updateTransition waits on neither, so this
	 * screen lasts one frame.
	 */
	public final void enterTransition()
	{
		stateStartTime = System.currentTimeMillis();
		
		introStep = 0;
	}
	
	/**
	 * A score strictly above the lowest table entry goes to name entry, and a tie goes straight to
	 * the table.
	 */
	public final void updateTransition()
	{
		if(score > highScores[4])
			switchScreen(SCREEN_GETNAME);
		else
			switchScreen(SCREEN_HISCORE);
	}

	/**
	 * Loads the four images of the table screen. The cursor is not used on this screen.
	 */
	public final void enterHiScore()
	{
		clearKeys();
		
		try
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/scores.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logohappy.png");
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Draws the score table and waits for any key.
	 */
	public final void drawHiScore()
	{
		gfx.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.setFont(font);
		gfx.setColor(255, 255, 255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);

		gfx.setColor(0, 0, 0);
		
		// Five rows 15 px apart from y 75, each with the name left-aligned at x 5 and the score
		// right-aligned 5 px from the right edge. Rows keep stored order, which sortScores makes
		// highest first.
		for(int i = 0; i < 5; ++i)
		{
			gfx.drawString(highScoreNames[i], 5, 75 + i * 15, Graphics.TOP | Graphics.LEFT);
			gfx.drawString(highScores[i] + "", canvas.getWidth() - 5, 75 + i * 15, Graphics.TOP | Graphics.RIGHT);
		}
		
		gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2), 166, Graphics.TOP | Graphics.LEFT);
		
		// Any key released after the screen opened returns to the main menu. clearKeys in the
		// enter step keeps the key that led here from counting.
		if(isReleased(999))
			switchScreen(SCREEN_INTRO);
	}

	public final void exitHiScore()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
	}
	
	public final void enterManual()
	{
		clearKeys();
		
		try 
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/manuel.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logothinking.png");
			scrollImage = ImageCache.loadImage("/gfx/scrollgfx.png");
		} 
		catch(IOException e) 
		{
		}
		
		selection = 0;
	}
	
	/**
	 * Draws the manual text and its scroll bar, then handles paging and key 120 to go back.
	 */
	public final void drawManual()
	{
		gfx.setFont(font);
		gfx.setColor(255,255,255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);
		
		gfx.setColor(0,0,0);
		
		// selection is the first help line; drawHelp prints six lines from it.
		drawHelp(selection, 6, 70);
		
		// The scroll graphic holds three cells, each 8 px high. The clip at y 70 shows rows 0..7.
		// The image drawn at 145 under a clip at 153 shows rows 8..15. Drawing at thumbY - 16
		// shows rows 16..23 as the thumb.
		gfx.setClip(canvas.getWidth() - 4 - scrollImage.getWidth(), 70, 11, 8);
		
		gfx.drawImage(scrollImage, canvas.getWidth() - 4 - scrollImage.getWidth(), 70, Graphics.LEFT | Graphics.TOP);
		
		gfx.setClip(canvas.getWidth() - 4 - scrollImage.getWidth(), 153, 11, 8);
		
		gfx.drawImage(scrollImage, canvas.getWidth() - 4 - scrollImage.getWidth(), 145, Graphics.LEFT | Graphics.TOP);
		
		// The thumb scales the line offset to the track: selection 0 gives y 78, and the maximum
		// 66 gives 78 + 6732 / 100 = 145.
		int thumbY = 78 + ((102 * selection) / 100);
		
		gfx.setClip(canvas.getWidth() - 4 - scrollImage.getWidth(), thumbY, 11, 8);
		
		gfx.drawImage(scrollImage, canvas.getWidth() - 4 - scrollImage.getWidth(), thumbY - 16, Graphics.LEFT | Graphics.TOP);
		
		gfx.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		
		if(isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
		{
			// Down and up move six lines, one page, clamped to 0..66.
			selection += 6;
			
			if(selection > 66)
				selection = 66;
		}
		else if(isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
		{
			selection -= 6;
			
			if(selection < 0)
				selection = 0;
		}
		
		gfx.drawString("Back", 172 - font.stringWidth("Back"), 165, Graphics.LEFT | Graphics.TOP);
		
		if(isReleased(120))
			switchScreen(SCREEN_INTRO);
	}
	
	public final void exitManual()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
	}

	/**
	 * Loads the credits images, starts on page 0 and stamps the time for the first page flip.
	 */
	public final void enterCredits()
	{
		clearKeys();
		
		try 
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/credits.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logohappy.png");
			creditsImage = ImageCache.loadImage("/gfx/creditscreen.png");
		} 
		catch(IOException e) 
		{
			e.printStackTrace();
		}
		
		selection = 0;
		creditIndex = 0;
		
		stateStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Draws the shared backdrop with the credits image centred 10 px below the middle, then the
	 * current page.
	 */
	public final void drawCredits()
	{
		gfx.setFont(font);
		gfx.setColor(255,255,255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);
		
		gfx.drawImage(creditsImage, canvas.getWidth() / 2 - (creditsImage.getWidth() / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 10, Graphics.LEFT | Graphics.TOP);
		
		gfx.setColor(255, 255, 255);
		
		// Every 1500 ms the page advances, wrapping from page 6 back to 0. The stamp restarts at
		// each flip, so a slow frame also delays the pages after it.
		if(System.currentTimeMillis() - stateStartTime > 1500)
		{
			creditIndex++;
			
			if(creditIndex > 6)
				creditIndex = 0;
				
			stateStartTime = System.currentTimeMillis();
		}
		
		// Each page draws its lines in white, centred across the screen, 16 px apart and placed
		// relative to the top of the centred credits image.
		switch(creditIndex)
		{
			case 0:
			{
				gfx.drawString("Developed By", canvas.getWidth() / 2 - (font.stringWidth("Developed By") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 15, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Example Studio", canvas.getWidth() / 2 - (font.stringWidth("Example Studio") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 15, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			case 1:
			{
				gfx.drawString("Game Design By", canvas.getWidth() / 2 - (font.stringWidth("Game Design By") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 7, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Alex Sample", canvas.getWidth() / 2 - (font.stringWidth("Alex Sample") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 7, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Chris Doe", canvas.getWidth() / 2 - (font.stringWidth("Chris Doe") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 56 + 7, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			case 2:
			{
				gfx.drawString("Producer", canvas.getWidth() / 2 - (font.stringWidth("Producer") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 15, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Jordan Roe", canvas.getWidth() / 2 - (font.stringWidth("Jordan Roe") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 15, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			case 3:
			{
				gfx.drawString("Artwork By", canvas.getWidth() / 2 - (font.stringWidth("Artwork By") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 15, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Morgan Lee", canvas.getWidth() / 2 - (font.stringWidth("Morgan Lee") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 15, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			case 4:
			{
				gfx.drawString("Programming By", canvas.getWidth() / 2 - (font.stringWidth("Programming By") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 15, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Sam Taylor", canvas.getWidth() / 2 - (font.stringWidth("Sam Taylor") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 15, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			case 5:
			{
				gfx.drawString("Sounds & Music", canvas.getWidth() / 2 - (font.stringWidth("Sounds & Music") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 15, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("By", canvas.getWidth() / 2 - (font.stringWidth("By") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 15, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Robin Gray", canvas.getWidth() / 2 - (font.stringWidth("Robin Gray") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 56 + 15, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			case 6:
			{
				gfx.drawString("Quality", canvas.getWidth() / 2 - (font.stringWidth("Quality") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 24 + 7, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Assurance By", canvas.getWidth() / 2 - (font.stringWidth("Assurance By") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 40 + 7, Graphics.LEFT | Graphics.TOP);
				gfx.drawString("Casey Moore", canvas.getWidth() / 2 - (font.stringWidth("Casey Moore") / 2), canvas.getHeight() / 2 - (creditsImage.getHeight() / 2) + 56 + 7, Graphics.LEFT | Graphics.TOP);
				break;
			}
			
			default:
			{
				break;
			}
		}
		
		gfx.setColor(0, 0, 0);
		
		gfx.drawString("Press Any Key", canvas.getWidth() / 2 - (font.stringWidth("Press Any Key") / 2), 170, Graphics.TOP | Graphics.LEFT);
		
		if(isReleased(999))
			switchScreen(SCREEN_INTRO);
	}

	public final void exitCredits()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
		creditsImage = null;
	}

	/**
	 * Puts the new score into the lowest row, index 4, with an eight-space name, and puts the
	 * cursor on the first letter. sortScores moves the row into place only when End is chosen.
	 */
	public final void enterNameEntry()
	{
		clearKeys();
		
		try 
		{
			artistImage = ImageCache.loadImage("/gfx/maxartists.png");
			panelImage = ImageCache.loadImage("/gfx/hi-score.png");
			incomingImage = ImageCache.loadImage("/gfx/incoming.png");
			logoImage = ImageCache.loadImage("/gfx/logohappy.png");
		} 
		catch(IOException e) 
		{
		}
		
		highScoreNames[4] = "        ";
		highScores[4] = score;
		editingSlot = 4;
		charCursor = 0;
	}
	
	/**
	 * Draws the name editor and applies this frame's input: up and down change the letter under
	 * the cursor, left and right move the cursor, and fire acts on Clear or End.
	 */
	public final void drawNameEntry()
	{
		gfx.setFont(font);
		gfx.setColor(255, 255, 255);
		gfx.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		gfx.drawImage(panelImage, 1, 6, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(logoImage, canvas.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		gfx.drawImage(artistImage, 10, artY, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(incomingImage, 1, 35, Graphics.LEFT | Graphics.TOP);
		
		gfx.setColor(0, 0, 0);
		
		gfx.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		
		gfx.drawString("Congratulations!", 10, 60, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Enter your name:", 10, 76, Graphics.LEFT | Graphics.TOP);
		
		// Each letter slot is widthW + widthI wide, and the eight slots are centred. With W 10 px
		// and I 4 px on a 176 px screen, slots are 14 px wide and start at 88 - 56 = 32.
		int widthW = font.charWidth('W');
		int widthI = font.charWidth('I');
		
		int clearEndWidth = font.stringWidth("Clear   End");
		
		// Clear and End are right-aligned to the end of the slot row, and the boxes drawn below
		// frame whichever one the cursor is on.
		gfx.drawString("Clear   End", 
				(canvas.getWidth() / 2) - (4 * (widthW + widthI)) + 
				(8 * (widthW + widthI)) - clearEndWidth,
				((canvas.getHeight() / 2) + (font.getHeight() * 3)),
				 Graphics.LEFT | Graphics.TOP);
		
		// use drawString since we want to know their borders..
		
		if(charCursor == 8) // Clear
			gfx.drawRect((canvas.getWidth() / 2) - (4 * (widthW + widthI)) + (8 * (widthW + widthI)) - clearEndWidth - 3 + 1, (canvas.getHeight() / 2) + (font.getHeight() * 3) - 2, font.stringWidth("Clear") + 1, 
						 font.getHeight() + 2 - 3);
		else if(charCursor == 9)
			gfx.drawRect((canvas.getWidth() / 2) - (4 * (widthW + widthI)) + (8 * (widthW + widthI)) - clearEndWidth - 2 + font.stringWidth("Clear   "), (canvas.getHeight() / 2) + (font.getHeight() * 3) - 2, font.stringWidth("End") + 2, 
						 font.getHeight() + 2 - 3);
		
		for(int i = 0; i < 8; ++i)
		{
			int x = (canvas.getWidth() / 2) - (4 * (widthW + widthI)) + (i * (widthW + widthI));
			
			gfx.drawLine(x, (canvas.getHeight() / 2) + (font.getHeight() * 2) + 3 + 3 - 15, x + widthW , (canvas.getHeight() / 2) + (font.getHeight() * 2) + 3 + 3 - 15);
			gfx.drawLine(x, (canvas.getHeight() / 2) + (font.getHeight() * 2) + 4 + 3 - 15, x + widthW , (canvas.getHeight() / 2) + (font.getHeight() * 2) + 4 + 3 - 15);
		}
		
		// Each letter is centred in its slot. The cursor is drawn only on slots 0..7, as a pair of
		// wedges made of lines fanning out from the slot's middle.
		for(int i = 0; i < highScoreNames[editingSlot].length(); ++i)
		{
			int x = (canvas.getWidth() / 2) - (4 * (widthW + widthI)) + (i * (widthW + widthI));
			
			x += ((widthW + widthI) - font.charWidth(highScoreNames[editingSlot].charAt(i))) / 2;
			
			gfx.drawString(String.valueOf(highScoreNames[editingSlot].charAt(i)), x, (canvas.getHeight() / 2) + (font.getHeight() * 1) + 5 - 15, Graphics.LEFT | Graphics.TOP);
			
			if(i == charCursor)
			{
				int xa = ((canvas.getWidth() / 2) - (4 * (widthW + widthI)) + (i * (widthW + widthI)) + widthW / 2);
				int xb = ((canvas.getWidth() / 2) - (4 * (widthW + widthI)) + (i * (widthW + widthI)));
				
				for(int i2 = 0; i2 <= widthW - 1; ++i2)
				{
					gfx.drawLine(xa, (canvas.getHeight() / 2) - 1 - 4, xb + i2, (canvas.getHeight() / 2) + 5 - 1 - 4);
					gfx.drawLine(xa, (canvas.getHeight() / 2) + (font.getHeight() * 2) + 11 - 10, xb + i2, (canvas.getHeight() / 2) + (font.getHeight() * 2) + 6 - 10);
				}
			}
		}
		
		// cycle the letter under the cursor.
		
		if((isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2)) && (charCursor < 8))
		{
			// Up steps the letter forward. A blank becomes '!', which the check turns into 'A',
			// and 'Z' becomes '[', which also wraps to 'A'.
			char[] temp = highScoreNames[editingSlot].toCharArray();
			
			temp[charCursor]++;
			
			//wrap the a's and the z's.
			
			if((temp[charCursor] > 'Z') || ((temp[charCursor] - 1) == ' '))
				temp[charCursor] = 'A';
			
			highScoreNames[editingSlot] = String.valueOf(temp);
		}
		
		if((isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8)) && (charCursor < 8))
		{
			// Down steps the letter back. 'A' becomes '@' and a blank becomes the character before
			// space; both are below 'A', so both wrap to 'Z'.
			char[] temp = highScoreNames[editingSlot].toCharArray();
			
			temp[charCursor]--;
			
			//wrap the a's and the z's.
			
			if(temp[charCursor] < 'A')
				temp[charCursor] = 'Z';
			
			highScoreNames[editingSlot] = String.valueOf(temp);
		}
		
		// move the cursor.
		
		if(isReleased(Canvas.RIGHT) || isReleased(Canvas.KEY_NUM6))
		{
			// The cursor walks 0..9 over the eight letters, Clear and End, and wraps at both ends.
			charCursor++;
			
			if(charCursor > 9)
				charCursor = 0;
		}
		
		if(isReleased(Canvas.KEY_NUM4) || isReleased(Canvas.LEFT))
		{
			charCursor--;
			
			if(charCursor < 0)
				charCursor = 9;
		}
		
		if(isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE))
		{
			if(charCursor == 8)
			{
				// clear the last non-blank character.
				
				char[] temp = highScoreNames[editingSlot].toCharArray();
				
				// Scans leftward from the last slot and blanks the first non-blank letter it
				// finds, one per press.
				for(int i = temp.length - 1; i > 0; --i)
				{
					if(temp[i] != ' ')
					{
						temp[i] = ' ';
						break;
					}
				}
				
				highScoreNames[editingSlot] = String.valueOf(temp);
				return;
			}
			else if(charCursor == 9)
			{
				// OK. we are done here.
				
				sortScores();
				// sortScores has already moved the new row into its place, so the table is written
				// to storage in order before the table screen shows it.
				saveScores();
				
				switchScreen(SCREEN_HISCORE);
			}
		}
	}
	
	public final void exitNameEntry()
	{
		artistImage = null;
		panelImage = null;
		incomingImage = null;
		logoImage = null;
	}

	/**
	 * Prints up to six lines of the help text from line startLine, 15 px apart from posY. Each
	 * byte becomes its own String, so only single-byte characters come out right. A last line
	 * without a line break is not drawn.
	 */
	public final void drawHelp(int startLine, int posX, int posY)
	{
		InputStream is = null;

		try
		{
			// The file is reopened and read from the start on every frame this is called. The
			// stream is closed on every way out.
			is = this.getClass().getResourceAsStream("/gfx/help.txt");
			
			byte[] temp = new byte[1];
			
			String line = "";
			String read = null;
			int drawnLines = 0;
			
			int lineSpace = 0;
			int currentLine = 0;
			
			// Skips startLine line breaks. If the file ends first, nothing is drawn.
			while(currentLine != startLine)
			{
				if(is.read(temp) == -1)
					return;
				
				// '\n' = 10
				
				if(temp[0] == 10) 
					currentLine++;
			}

			while(is.read(temp) != -1)
			{
				read = new String(temp);
				
				// look for the end of the line! (slash n)
				
				if(read.endsWith(String.valueOf('\n')))
				{
					// drop the last character before the line break.

					line = line.substring(0, line.length()-1);

					gfx.drawString(line, posX, posY + (lineSpace * 15), Graphics.LEFT | Graphics.TOP);
					
					line = "";
					
					lineSpace++;
					
					// Stops after the sixth line, when drawnLines reaches 6 and passes the > 5
					// test.
					if(++drawnLines > 5)
						break;
				}
				else
					line = line.concat(read);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if(is != null) is.close(); }
			catch(IOException e) { }
		}
	}
	
	/**
	 * Bubble sort, highest first, repeated until a pass makes no swap, with names moving with
	 * their scores. Only a strictly higher score moves up, so equal scores keep their order and a
	 * new entry that ties an old one stays below it.
	 */
	public final void sortScores()
	{
		boolean cont = false;

		do
		{
			cont = false;

			for(int i = 4; i > 0; --i)
			{
				if(highScores[i] > highScores[i - 1])
				{
					int temp = highScores[i - 1];
					String temp2 = highScoreNames[i - 1];

					highScores[i - 1] = highScores[i];
					highScoreNames[i - 1] = highScoreNames[i];

					highScores[i] = temp;
					highScoreNames[i] = temp2;

					cont = true;
				}
			}
		}
		while(cont);
	}

	/**
	 * Writes the level in the exact order loadState reads it: flags and counters, player,
	 * background, an optional boss with its type, then each list as a count followed by type and
	 * data per entry. Any change here must be mirrored in loadState.
	 */
	public final void saveState(DataOutputStream out) throws IOException
	{
		out.writeBoolean(bossReady);
		
		out.writeBoolean(hpVisible);
		
		out.writeInt(stage);
		
		out.writeInt(scrollSpeed);
		
		out.writeInt(score);
		out.writeInt(extraLifeProgress);
		
		player.save(out);
		
		background.save(out);

		// A boolean marks whether boss data follows, so a level saved before the boss appears
		// restores with none.
		if(boss != null)
		{
			out.writeBoolean(true);
			out.writeInt(boss.unitType);
			boss.save(out);
		}
		else
			out.writeBoolean(false);

		int count = enemies.size();
		
		out.writeInt(count);
	
		for(int i = 0; i < count; ++i)
		{
			out.writeInt(((EnemyUnit)enemies.elementAt(i)).type);
			((EnemyUnit)enemies.elementAt(i)).saveState(out);
		}
		
		count = playerShots.size();
		
		out.writeInt(count);
		
		for(int i = 0; i < count; ++i)
		{
			out.writeInt(((Bullet)playerShots.elementAt(i)).type);
			((Bullet)playerShots.elementAt(i)).writeState(out);
		}
		
		count = enemyShots.size();
		
		out.writeInt(count);
		
		for(int i = 0; i < count; ++i)
		{
			out.writeInt(((Bullet)enemyShots.elementAt(i)).type);
			((Bullet)enemyShots.elementAt(i)).writeState(out);
		}
		
		count = effects.size();
		
		out.writeInt(count);
		
		for(int i = 0; i < count; ++i)
		{
			out.writeInt(((Effect)effects.elementAt(i)).kind);
			((Effect)effects.elementAt(i)).save(out);
		}
		
		count = hazards.size();
		
		out.writeInt(count);
		
		for(int i = 0; i < count; ++i)
		{
			out.writeInt(((Hazard)hazards.elementAt(i)).type);
			((Hazard)hazards.elementAt(i)).save(out);
		}
	}
	
	/**
	 * Reads back what saveState wrote. The lists must be empty on entry, as resetGame and
	 * loadStage leave them, because each entry is reached through elementAt(i) right after it is
	 * appended.
	 */
	public final void loadState(DataInputStream in) throws IOException
	{
		bossReady = in.readBoolean();
		
		hpVisible = in.readBoolean();
		
		stage = in.readInt();
		
		scrollSpeed = in.readInt();
		
		score = in.readInt();
		extraLifeProgress = in.readInt();
		
		// The stage's sprites, player type and background level are set up before the player and
		// background read their saved state.
		EnemyUnit.loadSprites(stage);
		player.setPlayerType(stage);
		background.setLevel(stage);
		
		player.load(in);
		
		background.load(in);

		if(in.readBoolean())
		{
			int type = in.readInt();
			// Each object is built from its saved type, with zeros for the other constructor
			// arguments, and then fills itself from the stream.
			boss = new Boss(type, 0, 0);
			boss.load(in);
		}

		int count = in.readInt();
	
		for(int i = 0; i < count; ++i)
		{
			int type = in.readInt();
			enemies.addElement(new EnemyUnit(type, 0, 0, 0));
			((EnemyUnit)enemies.elementAt(i)).loadState(in);
		}
		
		count = in.readInt();
		
		for(int i = 0; i < count; ++i)
		{
			int type = in.readInt();
			playerShots.addElement(new Bullet(type, 0, 0, 0));
			((Bullet)playerShots.elementAt(i)).readState(in);
		}
		
		count = in.readInt();
		
		for(int i = 0; i < count; ++i)
		{
			int type = in.readInt();
			enemyShots.addElement(new Bullet(type, 0, 0, 0));
			((Bullet)enemyShots.elementAt(i)).readState(in);
		}
		
		count = in.readInt();
		
		for(int i = 0; i < count; ++i)
		{
			int type = in.readInt();
			effects.addElement(new Effect(type, 0, 0));
			((Effect)effects.elementAt(i)).load(in);
		}
		
		count = in.readInt();
		
		for(int i = 0; i < count; ++i)
		{
			int type = in.readInt();
			hazards.addElement(new Hazard(type, 0, 0));
			((Hazard)hazards.elementAt(i)).load(in);
		}
	}

	/**
	 * Serialises the five rows, an int and a UTF name each, in table order, into the amazonScores
	 * store, which is created if needed. writeRecord then stores the bytes and closes the store.
	 */
	public final void saveScores()
	{
		try
		{
			rs = RecordStore.openRecordStore("amazonScores", true);
		}
		catch(RecordStoreException e) 
		{
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try
		{
			for(int i = 0; i < 5; i++)
			{
				dos.writeInt(highScores[i]);
				dos.writeUTF(highScoreNames[i]);
			}
		}
		catch(Exception e) 
		{
		}

		writeRecord(bos);
	}

	/**
	 * Writes soundOption and then difficulty, the order in which loadOptions reads them.
	 */
	private void saveOptions() 
	{
		try 
		{
			rs = RecordStore.openRecordStore("amazonOptions", true);
		} 
		catch(RecordStoreException e) 
		{
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try 
		{
			dos.writeInt(soundOption);
			dos.writeInt(difficulty);
		} 
		catch (Exception e) 
		{
				
		}

		writeRecord(bos);
	}

	/**
	 * Reads record 1 of amazonScores into the table. If the record is missing or short, getRecord
	 * or a read throws and the exception is ignored. Rows read before the failure keep their new
	 * values, and the rest keep their defaults.
	 */
	private void loadScores()
	{
		try
		{
			rs = RecordStore.openRecordStore("amazonScores", true);
		}
		catch(RecordStoreException e)
		{
		}

		try
		{
			byte data[] = rs.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);

			try
			{
				// In RMS, getNextRecordID is 1 only for a store that has never had a record added.
				if (rs.getNextRecordID() != 1)
				{
					for(int i = 0; i < 5; i++)
					{
						highScores[i] = dis.readInt();
						highScoreNames[i] = dis.readUTF();
					}
				}
			}
			catch(Exception e) { }
		}
		catch(Exception e) { }

		try { rs.closeRecordStore(); }
		catch(RecordStoreException e) { }
	}

	/**
	 * Reads the two option ints from record 1 of amazonOptions. On a failure, any value not yet
	 * read keeps its static default of 1.
	 */
	private void loadOptions()
	{
		try
		{
			rs = RecordStore.openRecordStore("amazonOptions", true);
		}
		catch(RecordStoreException e)
		{
		}

		try
		{
			byte data[] = rs.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);

			try
			{
				soundOption = dis.readInt();
				difficulty = dis.readInt();
			}
			catch(Exception e) { }
		}
		catch(Exception e) { }

		try { rs.closeRecordStore(); }
		catch(RecordStoreException e) { }
	}

	/**
	 * Stores the bytes as record 1 and closes rs. A next record id of 2 means record 1 exists, so
	 * it is overwritten; on a fresh store, addRecord creates it.
	 */
	private void writeRecord(ByteArrayOutputStream bos)
	{
		byte data[] = bos.toByteArray();

		try
		{
			if(rs.getNextRecordID() == 2)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
		}
		catch(RecordStoreException rse) { }

		try { rs.closeRecordStore(); }
		catch(RecordStoreException e) { }
	}

}
