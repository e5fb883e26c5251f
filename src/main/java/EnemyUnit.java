/*
 * Runs every enemy in a level, from placement through AI, shooting, movement and drawing. The
 * single-argument constructor stores the shared MIDlet and random source and builds frameLookup.
 * loadSprites fills the static sprite sheets for a level group, and the four-argument constructor
 * then places a unit of one of 13 types, reading its speed, fire interval, health and score from
 * unitStats. Each update() call credits a kill, runs a per-type state machine that sets
 * nextAnimIndex and calls shoot(), swaps the animation, removes the unit on level collision and
 * moves it after asking background.isFree. shoot() adds Bullet objects to enemyShots and stamps
 * lastActionTime, the clock every fire check reads, while saveState and loadState use one shared
 * field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class EnemyUnit
{
	/**
	 * Frame sizes handed to SpriteSheet.load for each sheet; the tank, concrete bunker, boat and
	 * sidecar sizes are also reused as muzzle offsets in shoot(), so changing one moves where
	 * those bullets appear.
	 */
	private static final int STANDARD_TROOPER_FRAME_WIDTH = 40;
	private static final int STANDARD_TROOPER_FRAME_HEIGHT = 40;
	
	private static final int GRENADE_TROOPER_FRAME_WIDTH = 40;
	private static final int GRENADE_TROOPER_FRAME_HEIGHT = 40;
	
	private static final int ASSAULT_TROOPER_FRAME_WIDTH = 40;
	private static final int ASSAULT_TROOPER_FRAME_HEIGHT = 40;

	private static final int MG_TROOPER_FRAME_WIDTH = 40;
	private static final int MG_TROOPER_FRAME_HEIGHT = 40;

	private static final int MG_BUNKER_FRAME_WIDTH = 40;
	private static final int MG_BUNKER_FRAME_HEIGHT = 40;

	private static final int GUARD_TOWER_FRAME_WIDTH = 42;
	private static final int GUARD_TOWER_FRAME_HEIGHT = 93;
	
	private static final int TOWER_TROOPER_FRAME_WIDTH = 18;
	private static final int TOWER_TROOPER_FRAME_HEIGHT = 40;

	private static final int BONSAI_TANK_FRAME_WIDTH = 46;
	private static final int BONSAI_TANK_FRAME_HEIGHT = 46;

	private static final int CONCRETE_BUNKER_FRAME_WIDTH = 46;
	private static final int CONCRETE_BUNKER_FRAME_HEIGHT = 38;

	private static final int BOAT_RIFLE_FRAME_WIDTH = 48;
	private static final int BOAT_RIFLE_FRAME_HEIGHT = 64;

	private static final int BOAT_HEAVYGUN_FRAME_WIDTH = 48;
	private static final int BOAT_HEAVYGUN_FRAME_HEIGHT = 64;

	private static final int SIDECAR_BIKE_FRAME_WIDTH = 32;
	private static final int SIDECAR_BIKE_FRAME_HEIGHT = 32;
	
	/**
	 * Set by the single-argument constructor and read by every other member, so that constructor
	 * must run before any unit is built, updated or loaded.
	 */
	public static AmazonMIDlet midlet;
	
	/**
	 * One sheet per art set, shared by every unit that uses it and null until loadSprites loads
	 * it; types 11 and 12 both draw from sideCarBikeSprite.
	 */
	private static SpriteSheet standardTrooperSprite;
	private static SpriteSheet grenadeTrooperSprite;
	private static SpriteSheet assaultTrooperSprite;
	private static SpriteSheet mgTrooperSprite;
	private static SpriteSheet mgBunkerSprite;
	private static SpriteSheet guardTowerSprite;
	private static SpriteSheet towerTrooperSprite;
	private static SpriteSheet bonsaiTankSprite;
	private static SpriteSheet concreteBunkerSprite;
	private static SpriteSheet boatRifleSprite;
	private static SpriteSheet boatHeavyGunSprite;
	private static SpriteSheet sideCarBikeSprite;
	
	/**
	 * Created by the single-argument constructor; it decides the tank's starting side, the grenade
	 * trooper's bullet kind, the extra pause after bunker and tower bursts, and new headings in
	 * chooseDirection.
	 */
	public static Random random;

	/**
	 * Row index 0 to 12 into unitStats and every frame table; the switches in the constructor,
	 * update() and shoot() all branch on it.
	 */
	public int type;
	/**
	 * Heading read by the movement switch in update(): 1 left, 2 right, 3 up, 4 up-right, 5
	 * up-left, 6 down, 7 down-left, 8 down-right. Any other value, 0 included, leaves the unit
	 * where it is.
	 */
	private int direction;
	private int savedDirection; //restored once a blocked unit may move on
	/**
	 * toggle flips on every update and swapFlag on every second update; diagonal moves use them to
	 * alternate which axis gets the full speed.
	 */
	private boolean toggle;
	private boolean swapFlag;
	/**
	 * Holds one of the state constants below. Types 4, 6 and 8 start in ALERT_STATE, and
	 * GuardTower never sets it, so it keeps 0, which is ATTACK_STATE.
	 */
	public int state;
	private static final int ATTACK_STATE = 0, DEATH_STATE = 1, ALERT_STATE = 2,
							SHOOT_STATE = 3, NONE = 4;
	
	/**
	 * First index into frameLookup; each constant selects one of the eleven tables declared below.
	 */
	private static final int STAND_ANIM = 0, WALK_LEFT_ANIM = 1,
							WALK_RIGHT_ANIM = 2, WALK_UP_ANIM = 3,
							WALK_ANIM = 4, SHOOT_ANIM = 5,
							AIM_LEFT_ANIM = 6, AIM_RIGHT_ANIM = 7,
							AIM_HALF_LEFT_ANIM = 8, AIM_HALF_RIGHT_ANIM = 9,
							DEATH_ANIM = 10;
	
	//frame indices for each animation:
	//Standard_Trooper, Grenade_Trooper, Assault_Trooper, MG_Trooper, MG_Bunker, GuardTower, TowerTrooper,
	//BonsaiTank, ConcreteBunker, Boat_Rifle, Boat_HeavyGun, SideCar_Bike, SideCar_Bike
	public static int[][] standFrames = {
		{ 0 },
		{ 0 },
		{ 0 },
		{ 4 },
		{ 0 },
		{ 0 },
		{ 2 },
		{ 0 },
		{ 0 },
		{0, 0, 1, 1, 2, 2, 3, 3},
		{0, 0, 1, 1, 2, 2,},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4}
	};
	
	/**
	 * Like every table here, it has one frame list per type in type order, 13 rows. Repeating an
	 * entry repeats that sheet frame in the sequence, so {0, 0, 1, 1} shows each frame twice.
	 */
	public static int[][] walkLeftFrames = {
		{ 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0, 0, 1, 1 },
		{ 0 },
		{0, 0, 1, 1, 2, 2, 3, 3},
		{0, 0, 1, 1, 2, 2,},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4}
	};
	
	/**
	 * The MG_Trooper row uses sheet frames 8 to 11 here but 0 to 3 in walkLeftFrames, so each
	 * diagonal heading gets its own art.
	 */
	public static int[][] walkRightFrames = {
		{ 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11, 11 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0, 0, 1, 1},
		{ 0 },
		{0, 0, 1, 1, 2, 2, 3, 3},
		{0, 0, 1, 1, 2, 2,},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4}
	};
	
	/**
	 * Chosen only by MG_Trooper when its direction is 3; its MG_Trooper row, frames 4 to 7,
	 * matches walkFrames.
	 */
	public static int[][] walkUpFrames = {
		{ 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0, 0, 1, 1, 2, 2, 3, 3},
		{0, 0, 1, 1, 2, 2,},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4}
	};
	
	/**
	 * The default moving animation that the constructor gives troopers, boats and bikes, and that
	 * NONE_STATE units return to.
	 */
	public static int[][] walkFrames = {
		{ 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 },
		{ 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0, 0, 1, 1, 2, 2, 3, 3},
		{0, 0, 1, 1, 2, 2,},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4}
	};
	
	/**
	 * update() times shots against this list by comparing animator.frame with 3 for types 0, 1, 2,
	 * 3 and 7 and with 1 for type 10. For Grenade_Trooper the last two positions form the pose
	 * that update() loops while it waits.
	 */
	public static int[][] shootFrames = {
		{ 0, 0, 0, 4, 0, 0, 0 },
		{ 4, 4, 4, 5, 0, 0 },
		{ 6, 6, 6, 7, 6, 6, 6 },
		{ 16, 16, 16, 17, 16, 16, 16 },
		{ 1, 1, 2, 2 },
		{ 0 },
		{ 2 },
		{ 1, 1, 1, 2 },
		{ 0 },
		{ 0 },
		{3, 3, 4, 4},
		{0},
		{0}
	};
	
	/**
	 * The left and right aim lists serve Assault_Trooper, whose aim code picks them, and
	 * TowerTrooper, whose angle bands pick them.
	 */
	public static int[][] aimLeftFrames = {
		{ 0, 0, 0, 4, 0, 0, 0 },
		{ 4, 4, 4, 5, 0, 0 },
		{ 4, 4, 4, 5, 4, 4, 4 },
		{ 14, 14, 14, 15, 14, 14, 14 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0},
		{0}
	};
	
	public static int[][] aimRightFrames = {
		{ 0, 0, 0, 4, 0, 0, 0 },
		{ 4, 4, 4, 5, 0, 0 },
		{ 8, 8, 8, 9, 8, 8, 8 },
		{ 12, 12, 12, 13, 12, 12, 12 },
		{ 0 },
		{ 0 },
		{ 4 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0},
		{0}
	};
	
	/**
	 * Only the MG_Trooper and TowerTrooper rows differ from { 0 }; TowerTrooper picks the half-aim
	 * lists for angles between the straight and full-side bands.
	 */
	public static int[][] aimHalfLeftFrames = {
		{ 0 },
		{ 0 },
		{ 0 },
		{ 14, 14, 14, 15, 14, 14, 14 },
		{ 0 },
		{ 0 },
		{ 1 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0},
		{0}
	};
	
	public static int[][] aimHalfRightFrames = {
		{ 0 },
		{ 0 },
		{ 0 },
		{ 12, 12, 12, 13, 12, 12, 12 },
		{ 0 },
		{ 0 },
		{ 3 },
		{ 0 },
		{ 0 },
		{ 0 },
		{ 0 },
		{0},
		{0}
	};
	
	/**
	 * Troopers hold a single death frame for 3000 ms before removal, while MG_Bunker plays its
	 * eight-entry list and is removed once the animator reports it finished.
	 */
	public static int[][] deathFrames = {
		{5},
		{6},
		{10},
		{18},
		{3, 3, 4, 4, 5, 5, 6, 6,},
		{0},
		{0},
		{0},
		{0},
		{0},
		{0},
		{0},
		{0}
	};
	
	/**
	 * update() writes the wanted animation to nextAnimIndex and copies it to animIndex after the
	 * state switch, so "animIndex == nextAnimIndex" means the requested animation has already
	 * begun.
	 */
	private int animIndex;
	private int nextAnimIndex;
	public Animator animator;
	/**
	 * Indexed [animation][type]; the single-argument constructor fills it with the row arrays
	 * above, so the entries are the same arrays, not copies.
	 */
	public static int[][][] frameLookup; 
	
	/**
	 * Columns per type: movement speed in pixels per update, fire interval in ms, starting health,
	 * then the score for difficulty 0, 1 and 2.
	 */
	public static int[][] unitStats =
	{
		//Standard_Trooper
		{2, 2000, 30, 100, 200, 300},
		//Grenade_Trooper
		{2, 2000, 30, 150, 250, 350},
		//Assault_Trooper
		{2, 0, 40, 400, 500, 600},
		//MG_Trooper
		{2, 5000, 40, 300, 400, 500},
		//MG_Bunker
		{0, 4000, 120, 800, 900, 1000},
		//GuardTower
		{0, 0, 80, 600, 700, 800},
		//TowerTrooper
		{0, 5000, 80, 0, 0, 0},
		//BonsaiTank
		{3, 3000, 120, 800, 900, 1000},
		//ConcreteBunker
		{0, 4000, 200, 1200, 1400, 1600},
		//Boat_Rifle
		{1, 2000, 30, 200, 300, 400},
		//Boat_HeavyGun
		{1, 0, 40, 200, 300, 400},
		//SideCar_Bike
		{2, 2000, 30, 200, 300, 400},
		//SideCar_Bike
		{2, 0, 40, 200, 300, 400}
		
	};
	
	/**
	 * Screen pixels of the sprite's top-left corner, the point paint() draws at and the bounds,
	 * probe and collision checks add sheet width and height to.
	 */
	public int posX;
	public int posY;
	/**
	 * Once false, update() skips the unit and paint() draws nothing.
	 */
	public boolean alive;
	/**
	 * Recomputed at the start of every update(); the AI, animation and movement run only while it
	 * is true.
	 */
	public boolean onScreen;
	
	private int speed;
	
	/**
	 * Read by update(); any value at or below zero triggers the kill branch, which runs once
	 * because it moves the unit to DEATH_STATE.
	 */
	public int health;
	
	private int scoreValue;
	
	/**
	 * aimAngle holds degrees from computeAimAngle for most types, but for Assault_Trooper it holds
	 * a code, 0 forward, 1 right or 2 left.
	 */
	private int fireInterval;
	private int aimAngle;
	
	/**
	 * Set by every shoot() call and by the alert checks of Assault_Trooper; every "elapsed >
	 * interval" check measures from it. shotCount counts shots within a burst and is reset by the
	 * state machine.
	 */
	private long lastActionTime;
	private int shotCount;
	
	/**
	 * Set when a non-tank ground unit hits an obstacle; one second later update() restores
	 * savedDirection.
	 */
	private boolean blocked;
	private long blockedTime;
	
	/**
	 * Both are public and set from outside; a stunned unit does not move, and update() clears the
	 * flag 2000 ms after stunStartTime.
	 */
	public boolean stunned;
	public long stunStartTime;
	
	/**
	 * Set only for the four trooper types when they die; it makes paint() blink and keeps the boat
	 * and bike border check from firing.
	 */
	public boolean dying;
	private int blinkCounter;
	
	/**
	 * Marks when a trooper's death animation began; the unit is removed 3000 ms later.
	 */
	private long idleStartTime;
	
	/**
	 * Shared setup rather than a real unit: it stores the MIDlet and random source and builds
	 * frameLookup, so the other constructor, update() and loadState all depend on it having run
	 * once first.
	 */
	public EnemyUnit(AmazonMIDlet instance)
	{
		EnemyUnit.midlet = instance;
		EnemyUnit.random = new Random();
	
		// 11 animations by 13 types; the loop only assigns row references, so every table above
		// must keep exactly 13 rows.
		frameLookup = new int[11][13][];
		for(int i = 0; i < 13; i++)
		{
			frameLookup[STAND_ANIM][i] = standFrames[i];
			frameLookup[WALK_LEFT_ANIM][i] = walkLeftFrames[i];
			frameLookup[WALK_RIGHT_ANIM][i] = walkRightFrames[i];
			frameLookup[WALK_UP_ANIM][i] = walkUpFrames[i];
			frameLookup[WALK_ANIM][i] = walkFrames[i];
			frameLookup[SHOOT_ANIM][i] = shootFrames[i];
			frameLookup[AIM_LEFT_ANIM][i] = aimLeftFrames[i];
			frameLookup[AIM_RIGHT_ANIM][i] = aimRightFrames[i];
			frameLookup[AIM_HALF_LEFT_ANIM][i] = aimHalfLeftFrames[i];
			frameLookup[AIM_HALF_RIGHT_ANIM][i] = aimHalfRightFrames[i];
			frameLookup[DEATH_ANIM][i] = deathFrames[i];
		}	
	}

	/**
	 * Places a unit from level tile coordinates. GameController.difficulty must be 0, 1 or 2,
	 * since it picks one of the three score columns.
	 */
	public EnemyUnit(int enemyType, int screenTileCol, int screenTileRow, int dir)
	{
		this.type = enemyType;
		// Tile coordinates are 16 px, shifted into screen space by the level scroll, and the row
		// is moved up two tiles; column 5 with scrollX 8 gives posX 72.
		this.posX = screenTileCol * 16 - midlet.canvas.game.background.scrollX;
		this.posY = (screenTileRow - 2) * 16 - midlet.canvas.game.background.scrollY;
		alive = true;
		// Stats are copied into fields, so later changes to unitStats affect only units built
		// afterwards.
		speed = unitStats[type][0];
		fireInterval = unitStats[type][1];
		health = unitStats[type][2];
		// Example: a Grenade_Trooper at difficulty 1 reads column 4 and is worth 250 points.
		scoreValue = unitStats[type][3 + GameController.difficulty];
		
		animator = new Animator();
		
		switch(type)
		{
			case 0: //Standard_Trooper
				// Hands over the static sheet as it stands now; a sheet loaded later is not picked
				// up by this unit.
				animator.setSheet(standardTrooperSprite);
				state = ATTACK_STATE;
				direction = dir;
				animIndex = WALK_ANIM;
				break;
			case 1: //Grenade_Trooper
				animator.setSheet(grenadeTrooperSprite);
				state = ATTACK_STATE;
				direction = dir;
				animIndex = WALK_ANIM;
				break;
			case 2: //Assault_Trooper
				animator.setSheet(assaultTrooperSprite);
				state = ATTACK_STATE;
				direction = dir;
				animIndex = WALK_ANIM;
				break;
			case 3: //MG_Trooper
				animator.setSheet(mgTrooperSprite);
				state = ATTACK_STATE;
				direction = dir;
				animIndex = WALK_ANIM;
				break;
			case 4: //MG_Bunker
				animator.setSheet(mgBunkerSprite);
				state = ALERT_STATE;
				animIndex = STAND_ANIM;
				break;
			// GuardTower sets no state or direction, so state stays ATTACK_STATE, direction stays
			// 0, and update() has no AI branch for it.
			case 5: //GuardTower
				animator.setSheet(guardTowerSprite);
				animIndex = STAND_ANIM;
				break;
			case 6: //TowerTrooper
				animator.setSheet(towerTrooperSprite);
				state = ALERT_STATE;
				animIndex = STAND_ANIM;
				// Shifts the tower trooper 4 px to the right of its tile.
				posX += 4;
				break;
			case 7: //BonsaiTank
				animator.setSheet(bonsaiTankSprite);
				// nextInt() % 2 is -1, 0 or 1, so the absolute value is 0 or 1, giving a 50/50
				// choice between moving right (2) and left (1).
				int index = Math.abs(random.nextInt() % 2);
				state = ATTACK_STATE;
				animIndex = WALK_LEFT_ANIM;
				switch(index)
				{
					case 0:
						direction = 2;
						break;
					case 1:
						direction = 1;
						break;
				}
				// Sets the frames itself and returns early, which skips the shared setFrames call
				// at the end.
				animator.setFrames(frameLookup[animIndex][type]);
				return;
			case 8: //ConcreteBunker
				animator.setSheet(concreteBunkerSprite);
				state = ALERT_STATE;
				animIndex = STAND_ANIM;
				break;
			case 9: //Boat_Rifle
				animator.setSheet(boatRifleSprite);
				state = ATTACK_STATE;
				animIndex = WALK_ANIM;
				direction = dir;
				break;
			case 10: //Boat_HeavyGun
				animator.setSheet(boatHeavyGunSprite);
				state = ATTACK_STATE;
				animIndex = WALK_ANIM;
				// Boats and bikes start heading down (6); Boat_HeavyGun and the second
				// SideCar_Bike later steer sideways in update().
				direction = 6;
				break;
			case 11: //SideCar_Bike
			case 12: //SideCar_Bike
				animator.setSheet(sideCarBikeSprite);
				state = ATTACK_STATE;
				animIndex = WALK_ANIM;
				direction = 6;
				break;
		}
		
		animator.setFrames(frameLookup[animIndex][type]);
	}
	
	/**
	 * Each group index loads a fixed set of sheets. The null checks make a sheet load at most
	 * once, and a loaded sheet stays in memory across groups, so calling this again for a later
	 * group only loads what is still missing. Any other index loads nothing.
	 */
	public final static void loadSprites(int groupIndex)
	{
		switch(groupIndex)
		{
			case 1:
				if(standardTrooperSprite == null)
				{
					standardTrooperSprite = new SpriteSheet(); 
					standardTrooperSprite.load("/gfx/Standard_Trooper.png", STANDARD_TROOPER_FRAME_WIDTH, STANDARD_TROOPER_FRAME_HEIGHT);
				}
				if(grenadeTrooperSprite == null)
				{
					grenadeTrooperSprite = new SpriteSheet();
					grenadeTrooperSprite.load("/gfx/Grenade_Trooper.png", GRENADE_TROOPER_FRAME_WIDTH, GRENADE_TROOPER_FRAME_HEIGHT);
				}
				if(mgTrooperSprite == null)
				{
					mgTrooperSprite = new SpriteSheet();
					mgTrooperSprite.load("/gfx/MG_Trooper.png", MG_TROOPER_FRAME_WIDTH, MG_TROOPER_FRAME_HEIGHT);
				}
				break;
			case 2:
				if(guardTowerSprite == null)
				{
					guardTowerSprite = new SpriteSheet();
					guardTowerSprite.load("/gfx/GuardTower.png", GUARD_TOWER_FRAME_WIDTH, GUARD_TOWER_FRAME_HEIGHT);
				}
				if(towerTrooperSprite == null)
				{
					towerTrooperSprite = new SpriteSheet();
					towerTrooperSprite.load("/gfx/TowerTrooper.png", TOWER_TROOPER_FRAME_WIDTH, TOWER_TROOPER_FRAME_HEIGHT);
				}
				if(boatRifleSprite == null)
				{
					boatRifleSprite = new SpriteSheet(); 
					boatRifleSprite.load("/gfx/Boat_Rifle.png", BOAT_RIFLE_FRAME_WIDTH, BOAT_RIFLE_FRAME_HEIGHT);
				}
				if(boatHeavyGunSprite == null)
				{
					boatHeavyGunSprite = new SpriteSheet(); 
					boatHeavyGunSprite.load("/gfx/Boat_HeavyGun.png", BOAT_HEAVYGUN_FRAME_WIDTH, BOAT_HEAVYGUN_FRAME_HEIGHT);
				}
				break;
			case 3:
				if(standardTrooperSprite == null)
				{
					standardTrooperSprite = new SpriteSheet(); 
					standardTrooperSprite.load("/gfx/Standard_Trooper.png", STANDARD_TROOPER_FRAME_WIDTH, STANDARD_TROOPER_FRAME_HEIGHT);
				}
				if(grenadeTrooperSprite == null)
				{
					grenadeTrooperSprite = new SpriteSheet();
					grenadeTrooperSprite.load("/gfx/Grenade_Trooper.png", GRENADE_TROOPER_FRAME_WIDTH, GRENADE_TROOPER_FRAME_HEIGHT);
				}
				if(mgTrooperSprite == null)
				{
					mgTrooperSprite = new SpriteSheet();
					mgTrooperSprite.load("/gfx/MG_Trooper.png", MG_TROOPER_FRAME_WIDTH, MG_TROOPER_FRAME_HEIGHT);
				}
				if(assaultTrooperSprite == null)
				{
					assaultTrooperSprite = new SpriteSheet();
					assaultTrooperSprite.load("/gfx/Assault_Trooper.png", ASSAULT_TROOPER_FRAME_WIDTH, ASSAULT_TROOPER_FRAME_HEIGHT);
				}
				if(guardTowerSprite == null)
				{
					guardTowerSprite = new SpriteSheet();
					guardTowerSprite.load("/gfx/GuardTower.png", GUARD_TOWER_FRAME_WIDTH, GUARD_TOWER_FRAME_HEIGHT);
				}
				if(towerTrooperSprite == null)
				{
					towerTrooperSprite = new SpriteSheet();
					towerTrooperSprite.load("/gfx/TowerTrooper.png", TOWER_TROOPER_FRAME_WIDTH, TOWER_TROOPER_FRAME_HEIGHT);
				}
				if(bonsaiTankSprite == null)
				{
					bonsaiTankSprite = new SpriteSheet(); 
					bonsaiTankSprite.load("/gfx/BonsaiTank.png", BONSAI_TANK_FRAME_WIDTH, BONSAI_TANK_FRAME_HEIGHT);
				}
				if(concreteBunkerSprite == null)
				{
					concreteBunkerSprite = new SpriteSheet();
					concreteBunkerSprite.load("/gfx/ConcreteBunker.png", CONCRETE_BUNKER_FRAME_WIDTH, CONCRETE_BUNKER_FRAME_HEIGHT);
				}
				if(mgBunkerSprite == null)
				{
					mgBunkerSprite = new SpriteSheet();
					mgBunkerSprite.load("/gfx/MG_Bunker.png", MG_BUNKER_FRAME_WIDTH, MG_BUNKER_FRAME_HEIGHT);
				}
				break;
			case 4:
				if(sideCarBikeSprite == null)
				{
					sideCarBikeSprite = new SpriteSheet(); 
					sideCarBikeSprite.load("/gfx/SideCar_Bike.png", SIDECAR_BIKE_FRAME_WIDTH, SIDECAR_BIKE_FRAME_HEIGHT);
				}
				if(concreteBunkerSprite == null)
				{
					concreteBunkerSprite = new SpriteSheet();
					concreteBunkerSprite.load("/gfx/ConcreteBunker.png", CONCRETE_BUNKER_FRAME_WIDTH, CONCRETE_BUNKER_FRAME_HEIGHT);
				}
				if(mgBunkerSprite == null)
				{
					mgBunkerSprite = new SpriteSheet();
					mgBunkerSprite.load("/gfx/MG_Bunker.png", MG_BUNKER_FRAME_WIDTH, MG_BUNKER_FRAME_HEIGHT);
				}
				if(bonsaiTankSprite == null)
				{
					bonsaiTankSprite = new SpriteSheet(); 
					bonsaiTankSprite.load("/gfx/BonsaiTank.png", BONSAI_TANK_FRAME_WIDTH, BONSAI_TANK_FRAME_HEIGHT);
				}
				if(standardTrooperSprite == null)
				{
					standardTrooperSprite = new SpriteSheet(); 
					standardTrooperSprite.load("/gfx/Standard_Trooper.png", STANDARD_TROOPER_FRAME_WIDTH, STANDARD_TROOPER_FRAME_HEIGHT);
				}
				if(guardTowerSprite == null)
				{
					guardTowerSprite = new SpriteSheet();
					guardTowerSprite.load("/gfx/GuardTower.png", GUARD_TOWER_FRAME_WIDTH, GUARD_TOWER_FRAME_HEIGHT);
				}
				if(towerTrooperSprite == null)
				{
					towerTrooperSprite = new SpriteSheet();
					towerTrooperSprite.load("/gfx/TowerTrooper.png", TOWER_TROOPER_FRAME_WIDTH, TOWER_TROOPER_FRAME_HEIGHT);
				}
				break;
			case 5:
				if(standardTrooperSprite == null)
				{
					standardTrooperSprite = new SpriteSheet(); 
					standardTrooperSprite.load("/gfx/Standard_Trooper.png", STANDARD_TROOPER_FRAME_WIDTH, STANDARD_TROOPER_FRAME_HEIGHT);
				}
				if(grenadeTrooperSprite == null)
				{
					grenadeTrooperSprite = new SpriteSheet();
					grenadeTrooperSprite.load("/gfx/Grenade_Trooper.png", GRENADE_TROOPER_FRAME_WIDTH, GRENADE_TROOPER_FRAME_HEIGHT);
				}
				if(mgTrooperSprite == null)
				{
					mgTrooperSprite = new SpriteSheet();
					mgTrooperSprite.load("/gfx/MG_Trooper.png", MG_TROOPER_FRAME_WIDTH, MG_TROOPER_FRAME_HEIGHT);
				}
				if(assaultTrooperSprite == null)
				{
					assaultTrooperSprite = new SpriteSheet();
					assaultTrooperSprite.load("/gfx/Assault_Trooper.png", ASSAULT_TROOPER_FRAME_WIDTH, ASSAULT_TROOPER_FRAME_HEIGHT);
				}
				if(bonsaiTankSprite == null)
				{
					bonsaiTankSprite = new SpriteSheet(); 
					bonsaiTankSprite.load("/gfx/BonsaiTank.png", BONSAI_TANK_FRAME_WIDTH, BONSAI_TANK_FRAME_HEIGHT);
				}
				if(concreteBunkerSprite == null)
				{
					concreteBunkerSprite = new SpriteSheet();
					concreteBunkerSprite.load("/gfx/ConcreteBunker.png", CONCRETE_BUNKER_FRAME_WIDTH, CONCRETE_BUNKER_FRAME_HEIGHT);
				}
				if(mgBunkerSprite == null)
				{
					mgBunkerSprite = new SpriteSheet();
					mgBunkerSprite.load("/gfx/MG_Bunker.png", MG_BUNKER_FRAME_WIDTH, MG_BUNKER_FRAME_HEIGHT);
				}
				break;
		}
	}
	
	/**
	 * Does one simulation step: credits a kill, refreshes onScreen, then, for live on-screen units
	 * only, runs the type's state machine, switches the animation, checks level collision and
	 * moves or redirects the unit.
	 */
	public final void update()
	{
		//Enemy unit AI with state machine
		
		int px = midlet.canvas.game.player.posX;
		int py = midlet.canvas.game.player.posY;
		
		// Score and extra-life progress are credited here exactly once, because the branch also
		// moves the unit into DEATH_STATE, which excludes it next time.
		if(this.health <= 0 && state != DEATH_STATE)
		{
			midlet.canvas.game.score += scoreValue;
			midlet.canvas.game.extraLifeProgress += scoreValue;
			
			switch(type)
			{
				case 0: //Standard Trooper
				case 1: //Grenade Trooper
				case 2: //Assault Trooper
				case 3:	//MG_Trooper
					dying = true;
					midlet.canvas.game.soundPlayer.play(2);
					state = DEATH_STATE;
					break;
				
				// The bunker stays alive to play its death animation and is removed when that
				// finishes.
				case 4: //MG_Bunker
					state = DEATH_STATE;
					break;
					
				// Every other type explodes at once. TowerTrooper and the boats and bikes have no
				// DEATH_STATE case, so they rely on this immediate removal.
				default:
					midlet.canvas.game.effects.addElement(new Effect(4, this.posX - 4, this.posY - 4));
					alive = false;
					state = DEATH_STATE;
					break;
			}
		}
		
		// The unit counts as visible with a margin of 30 px left and right, 20 px above and below,
		// so units just outside the view still act.
		if(posX + animator.sheet.width < -30 || posX > midlet.canvas.getWidth() + 30 ||
		   posY < -20 - animator.sheet.height || posY > midlet.canvas.getHeight() + 20)
			onScreen = false;
		else onScreen = true;
		
		if(alive && onScreen)
		{
			//check if stun ended
			if(stunned && System.currentTimeMillis() - stunStartTime > 2000)
			{
				stunned = false;
			}
			
			switch(type)
			{
			case 0: //STANDARD TROOPER
				
				switch(state)
				{
					case ATTACK_STATE:
						nextAnimIndex = WALK_ANIM;
						
						// Both checks run in the same update. If the fire interval has also
						// elapsed, SHOOT_STATE overwrites NONE, and the down-only switch waits
						// until the shot finishes.
						if(posY >= py)
						{
							state = NONE;
						}
						
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
						{
							// The aim is fixed once, here, from the gun point (posX + 18, posY +
							// 21), the same point shoot() uses for this type.
							aimAngle = computeAimAngle(posX + 18, posY + 21);
							state = SHOOT_STATE;
						}
							
						break;
						
					case SHOOT_STATE:
						nextAnimIndex = SHOOT_ANIM;
						if(animIndex == nextAnimIndex)
						{
							// Checked only after the shoot animation has begun, because animIndex
							// changes at the end of the update that requested it.
							if(animator.frame == 3)  //fire on pre-defined frames
							{
								shoot();
							}
							if(animator.finished)
							{
								state = ATTACK_STATE;
							}
						}
						break;
					
					case DEATH_STATE:
						nextAnimIndex = DEATH_ANIM;
						// On the first death update animIndex is still the old animation, which
						// records the start time; after the swap the unit lingers and is removed
						// 3000 ms later.
						if(nextAnimIndex != animIndex)
							idleStartTime = System.currentTimeMillis();
						else if(System.currentTimeMillis() - idleStartTime > 3000)
							alive = false;	
						break;
						
					// A trooper that has reached the player's height just keeps walking down, with
					// no more shooting.
					case NONE:
						nextAnimIndex = WALK_ANIM;
						direction = 6;
						break;

				}
				break;
				
			case 1: //GRENADE TROOPER
				
				switch(state)
				{
					case ATTACK_STATE:
						nextAnimIndex = WALK_ANIM;
						
						if(posY >= py)
						{
							state = NONE;
						}
						
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
						{
							aimAngle = computeAimAngle(posX + 18, posY + 21);
							state = SHOOT_STATE;
						}
						break;
						
					case SHOOT_STATE:
						nextAnimIndex = SHOOT_ANIM;
						if(animIndex == nextAnimIndex)
						{
							if(animator.frame == 3)  //fire on pre-defined frames
							{
								shoot();
							}
							// The trooper loops back to position 4 until 2500 ms have passed since
							// the shot at position 3. Example: a shot at time t holds the pose
							// until t + 2500, and with a 2000 ms interval the next shot comes no
							// earlier than t + 4500.
							if(animator.frame == 5)
							{
								animator.frame = 4;
								if(System.currentTimeMillis() - lastActionTime > 2500)
								{
									lastActionTime = System.currentTimeMillis();
									state = ATTACK_STATE;
								}
							}
						}
						break;
					
					case DEATH_STATE:
						nextAnimIndex = DEATH_ANIM;
						if(nextAnimIndex != animIndex)
							idleStartTime = System.currentTimeMillis();
						else if(System.currentTimeMillis() - idleStartTime > 3000)
							alive = false;	
						break;
						
					case NONE:
						nextAnimIndex = WALK_ANIM;
						direction = 6;
						break;

				}
				break;
				
			case 2: //ASSAULT_TROOPER
				
				switch(state)
				{
					case ATTACK_STATE: 
						nextAnimIndex = WALK_ANIM;
						
						//react when the player is straight ahead or on a diagonal
						if(py > posY && ((Math.abs(px - posX) < 6) || (Math.abs(Math.abs(px - posX) - Math.abs(py - posY)) < 6)))
						{
							// Example: a player 40 px right and 43 px below gives |40 - 43| = 3,
							// under 6, so the diagonal test passes. The end-position check below
							// runs in the same update and wins if both hold.
							state = ALERT_STATE;
							lastActionTime = System.currentTimeMillis();
						}
						
						//reached end position
						if(posY >= 2 * (midlet.canvas.getHeight() / 3))
								state = NONE;
						break;
						
					case ALERT_STATE:
						
						nextAnimIndex = STAND_ANIM;
						
						// True only on the first ALERT update, so the aim code is chosen once per
						// alert and does not follow the player during the 700 ms wait.
						if(animIndex != nextAnimIndex)
						{
							int x_distance = Math.abs(px - posX);
							
							//player directly ahead. aim forwards
							if(x_distance < 6)
							{
								aimAngle = 0;
							}
							else
							{
								int x_delta = px - posX;
								if(x_delta > 0)
								{
									aimAngle = 1;
								}
								else
								{
									aimAngle = 2;
								}
									
							}
						}
						
						if(System.currentTimeMillis() - lastActionTime > 700)
						{	
							state = SHOOT_STATE;
						}
						break;
					
					case SHOOT_STATE:
						
						// Maps the aim code from ALERT_STATE onto an animation; shoot() then reads
						// animIndex to pick the bullet's start point and angle.
						switch(aimAngle)
						{
							//aim forward animation
							case 0:
								nextAnimIndex = SHOOT_ANIM;
								break;
							//aim right animation
							case 1:
								nextAnimIndex = AIM_RIGHT_ANIM;
								break;
							//aim left animation
							case 2:
								nextAnimIndex = AIM_LEFT_ANIM;
								break;
						}
						
						if(animIndex == nextAnimIndex)
						{
							if(animator.frame == 3)  //fire on pre-defined frames
							{
								shoot();
							}
							if(animator.finished)
							{
								state = ATTACK_STATE;
							}
						}
						break;
						
					case DEATH_STATE:
						nextAnimIndex = DEATH_ANIM;
						if(nextAnimIndex != animIndex)
							idleStartTime = System.currentTimeMillis();
						else if(System.currentTimeMillis() - idleStartTime > 3000)
							alive = false;	
						break;
						
					case NONE:
						nextAnimIndex = WALK_ANIM;
						direction = 6;
						break;
				}
				break;
				
			case 3: //MG_TROOPER
				
				switch(state)
				{
					case ATTACK_STATE:
					
						// The walking art follows the heading, and diagonals reuse the left or
						// right walk lists.
						switch(direction)
						{
						case 3: //move UP
							nextAnimIndex = WALK_UP_ANIM;
							break;
	
						case 4: //move UP-RIGHT
						case 8: //move DOWN-RIGHT
							nextAnimIndex = WALK_RIGHT_ANIM;
							break;
							
						case 5: //move UP-LEFT
						case 7: //move DOWN-LEFT
							nextAnimIndex = WALK_LEFT_ANIM;
							break;
							
						case 6: //move DOWN
							nextAnimIndex = WALK_ANIM;
							break;
						}
						// This break leaves the state switch, so a trooper that has reached the
						// player's height never starts a burst.
						if(posY >= py)
						{
							state = NONE;
							break;
						}
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
						{
							state = SHOOT_STATE;
							aimAngle = computeAimAngle(posX + 18, posY + 21);
						}
						
						break;
					
					case SHOOT_STATE:
						nextAnimIndex = SHOOT_ANIM;
						if(animIndex == nextAnimIndex)
						{
							if(animator.frame == 3)  //fire on pre-defined frames
							{
								shoot();
							}
							
							// The unit leaves the burst only after five shots and a finished
							// animation, with a new heading from 3 to 8 that excludes plain left
							// and right.
							if(shotCount >= 5)
							{
								if(animator.finished)
								{
									//pick a new direction after the burst
									chooseDirection(false);
									state = ATTACK_STATE;
									shotCount = 0;
								}
							}
						}
						break;
						
					case DEATH_STATE:
						nextAnimIndex = DEATH_ANIM;
						if(nextAnimIndex != animIndex)
							idleStartTime = System.currentTimeMillis();
						else if(System.currentTimeMillis() - idleStartTime > 3000)
							alive = false;	
						break;
						
					case NONE:
						nextAnimIndex = WALK_ANIM;
						direction = 6;
						break;
				}
				break;
				
			case 4: //MG_BUNKER
				
				switch(state)
				{
					case ALERT_STATE:
						nextAnimIndex = STAND_ANIM;

						// With fireInterval 4000 the bunker rests 4 s after its last shot, plus
						// any extra pause added below.
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
							state = SHOOT_STATE;
						break;
					
					case SHOOT_STATE:
						
						nextAnimIndex = SHOOT_ANIM;
						
						if(animIndex == nextAnimIndex)
						{
							//check again for idle / fire
							if(System.currentTimeMillis() - lastActionTime > 600)
							{
								// Each shot re-aims at the player from the bunker's gun point and
								// is spaced at least 600 ms from the previous one, because shoot()
								// resets lastActionTime.
								aimAngle = computeAimAngle(posX + 16, posY + 26);
								shoot();
							}
							
							// Example: if the last of six shots fires at time t and the random
							// pick is 1, lastActionTime becomes t + 2000, so ALERT_STATE waits
							// until t + 6000 before the next burst.
							if(shotCount >= 6)
							{
								state = ALERT_STATE;
								shotCount = 0;
								
								//random extra delay before the next burst
								
								int number = Math.abs(random.nextInt() % 3);

								switch(number)
								{
									case 0:
										break;
									case 1:
										lastActionTime += 2000;
										break;
									case 2:
										lastActionTime += 4000;
										break;
								}
							}
						}
						break;
						
					case DEATH_STATE:
						nextAnimIndex = DEATH_ANIM;
						if(nextAnimIndex == animIndex && animator.finished)
							alive = false;
						break;
				}
				break;
			
			case 6: //TOWERTROOPER
				
				switch(state)
				{
				case ALERT_STATE:
					
					//keep aiming at the player while waiting
					aimAngle = computeAimAngle(posX, posY + 24);
					
					// Example: an angle of -30 is above -45 but not above -22, so the half-left
					// aim is shown.
					if(aimAngle <= -45)
						nextAnimIndex = AIM_LEFT_ANIM;
					else if(aimAngle <= -22)
						nextAnimIndex = AIM_HALF_LEFT_ANIM;
					else if(aimAngle <= 22)
						nextAnimIndex = SHOOT_ANIM;
					else if(aimAngle <= 45)
						nextAnimIndex = AIM_HALF_RIGHT_ANIM;
					else if(aimAngle <= 90)
						nextAnimIndex = AIM_RIGHT_ANIM;
					else 
						nextAnimIndex = SHOOT_ANIM;
					
					if(System.currentTimeMillis() - lastActionTime > fireInterval)
					{
						state = SHOOT_STATE;
					}
					
					break;	
				case SHOOT_STATE:
					// Re-aims before every shot, 600 ms apart. shoot() reads animIndex, which at
					// this point still holds the previous update's animation, since the swap
					// happens after this switch.
					if(System.currentTimeMillis() - lastActionTime > 600)
					{
						//tower trooper can dynamically change firing angle to adapt to changing 
						//player position. 
						
						aimAngle = computeAimAngle(posX, posY + 24);
						
						//choose animation frames based on firing angle
						
						if(aimAngle <= -45)
							nextAnimIndex = AIM_LEFT_ANIM;
						else if(aimAngle <= -22)
							nextAnimIndex = AIM_HALF_LEFT_ANIM;
						else if(aimAngle <= 22)
							nextAnimIndex = SHOOT_ANIM;
						else if(aimAngle <= 45)
							nextAnimIndex = AIM_HALF_RIGHT_ANIM;
						else if(aimAngle <= 90)
							nextAnimIndex = AIM_RIGHT_ANIM;
						else 
							nextAnimIndex = SHOOT_ANIM;
						
						shoot();
					}
					
					// After four shots the trooper returns to aiming, with the same random 0, 2000
					// or 4000 ms extra pause as the bunker.
					if(shotCount >= 4)
					{
						state = ALERT_STATE;
						shotCount = 0;
						int number = Math.abs(random.nextInt() % 3);
						
						switch(number)
						{
							case 0:
								break;
							case 1:
								lastActionTime += 2000;
								break;
							case 2:
								lastActionTime += 4000;
								break;
						}
						
					}
					break;
				}
				break;
			
			case 7: //BONSAI TANK
				
				switch(state)
				{
					// The tank keeps the WALK_LEFT list for both headings and stops moving while
					// in SHOOT_STATE.
					case ATTACK_STATE:
						nextAnimIndex = WALK_LEFT_ANIM;
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
							state = SHOOT_STATE;
						break;
						
					case SHOOT_STATE:
						nextAnimIndex = SHOOT_ANIM;
						if(animIndex == nextAnimIndex)
						{
							if(animator.frame == 3)  //fire on pre-defined frames
							{
								shoot();
							}
							// shotCount counts volleys of two bullets, so two volleys, four
							// bullets, end the attack.
							if(shotCount >= 2)
							{
								state = ATTACK_STATE;
								shotCount = 0;
							}
						}
						break;
				}
				
				break;
				
			case 8: //CONCRETE_BUNKER
				
				switch(state)
				{
					// The concrete bunker never changes animation; nextAnimIndex keeps its initial
					// 0, STAND_ANIM.
					case ALERT_STATE:
						
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
							state = SHOOT_STATE;
						
						break;	
					case SHOOT_STATE:
						
						shoot();
						state = ALERT_STATE;
						break;
				}
				
				break;
				
			// One shot per fireInterval, 2000 ms. These types keep moving in every state because
			// the movement test admits them regardless of state.
			case 9: //BOAT RIFLE
			case 11: //SideCar_BIKE
				
				switch(state)
				{
					case ATTACK_STATE:
						if(System.currentTimeMillis() - lastActionTime > fireInterval)
							state = SHOOT_STATE;
						break;
						
					case SHOOT_STATE:
						
						shoot();
						state = ATTACK_STATE;
						break;
				}
				
				break;
				
			case 10: //BOAT HEAVY GUN
				//check for player pos then chose fire state
				switch(state)
				{
					case ATTACK_STATE:
						
						nextAnimIndex = WALK_ANIM;
						// Steers so posX lines up with px - 14. Example: with px 100 the target is
						// 86, so posX 90 gives dx -4 and heads left, while posX 87 gives dx -1 and
						// stops.
						int px1 = px - 8 - 6;
						int dx = px1 - posX;
						
						if(Math.abs(dx) < 2)
						{
							// Direction 0 matches no case in the movement switch, so the boat
							// holds still while it waits and fires.
							direction = 0;
							state = ALERT_STATE;
						}
						else if(dx < 0)
							direction = 1;
						else
							direction = 2;	
						break;
							
					case ALERT_STATE:
						//wait for attack
						nextAnimIndex = STAND_ANIM; //idle image
						// Measured from the previous shot, so a boat that took over a second to
						// line up fires as soon as it enters SHOOT_STATE.
						if(System.currentTimeMillis() - lastActionTime > 1000)
							state = SHOOT_STATE;
						break;
						
					case SHOOT_STATE:
						nextAnimIndex = SHOOT_ANIM;
						// check animation state
						if(nextAnimIndex == animIndex)
						{
							// sync shot w/ animation
							if(animator.frame == 1)
							{
								// One shot per alignment, after which the boat steers toward the
								// player again.
								shoot();
								state = ATTACK_STATE;
							}
						}
						break;
				}	
				
				break;

			case 12: //SideCar_BIKE

				switch(state)
				{
					case ATTACK_STATE:
						// Lines up with px + 6 while moving diagonally downward, then drives
						// straight down (6) and fires.
						int player_x = px + 6;
						int dx = player_x - posX;
						
						if(Math.abs(dx) < 2)
						{
							direction = 6;
							state = ALERT_STATE;
						}
						else if(dx < 0)
							direction = 7;
						else
							direction = 8;	
						break;
							
					case ALERT_STATE:
						if(System.currentTimeMillis() - lastActionTime > 700)
							state = SHOOT_STATE;
						break;
						
					case SHOOT_STATE:
						
						// Fires at most every 500 ms; after five shots the bike steers toward the
						// player again.
						if(System.currentTimeMillis() - lastActionTime > 500)
							shoot();
						if(shotCount >= 5)
						{
							state = ATTACK_STATE;
							shotCount = 0;
						}
						break;
				}
						
				break;
			}
			
			// setFrames is called only on a change, so an animation that is already running is not
			// reset every update.
			if(nextAnimIndex != animIndex)
			{
				animIndex = nextAnimIndex;
				animator.setFrames(frameLookup[animIndex][type]);
			}
			
			animator.update();
			
			// The collision point is the sprite corner nearest the screen centre. Example: with a
			// 240 px wide screen and a 40 px sprite, posX 150 tests x 150, while posX 50 tests x
			// 90.
			int enemyX, enemyY;
			
			/* check collision with the level */
			
			if(posX > midlet.canvas.getWidth() / 2)
				enemyX = posX;
			else
				enemyX = posX + animator.sheet.width;
			if(posY > (midlet.canvas.getHeight() / 2))
				enemyY = posY;
			else
				enemyY = posY + animator.sheet.height;
			
			// A unit whose test point lands on colliding level terrain is removed at once, with no
			// score or effect.
			if(midlet.canvas.game.background.collides(enemyX, enemyY))
			{
				alive = false;
			}
			
			/* move unit */
			
			toggle = !toggle;
			// swapFlag flips on every second update, when toggle has just turned true.
			if(toggle)
				swapFlag = !swapFlag;
	
			int diag_speed;
			
			// For speed 2 the short axis moves 1 px. For speed 1 it is 0, but it rises to 1 while
			// swapFlag is set, so slow units still drift along the second axis.
			diag_speed = speed / 2;
			
			//keep following same diagonal axis with slow units
			if(speed == 1 && swapFlag)
				diag_speed = 1;
			
			//restore the previous direction some time after being blocked
			if(blocked && System.currentTimeMillis() - blockedTime > 1000)
			{
				// Clearing savedDirection to 0 lets the next obstacle record a fresh heading.
				direction = savedDirection;
				savedDirection = 0;
				blocked = false;
			}
			
			// The probe sits at 7/8 of the sprite height and a quarter, half or three quarters of
			// its width, depending on heading. Example: a 40 by 40 unit moving left probes (posX +
			// 10, posY + 35).
			int py2 = posY + animator.sheet.height * 7 / 8;
			int px2;
			
			switch(direction)
			{
				case 1: //move LEFT
				case 5: //move UP-LEFT
				case 7: //move DOWN-LEFT
					px2 = posX + animator.sheet.width / 4;
					break;
				case 2: //move RIGHT
				case 4: //move UP-RIGHT
				case 8: //move DOWN-RIGHT
					px2 = posX + animator.sheet.width * 3 / 4;
					break;
				default:
					px2 = posX + animator.sheet.width / 2;
			}
			
			boolean drawPath = false;
			
			// climb is passed on to background.isFree; only the tank sends false.
			boolean climb = true;
			//the bonsai tank cannot climb
			if(type == 7)
				climb = false;
			
			//true when the unit may move on in its direction
			boolean free = midlet.canvas.game.background.isFree(px2, py2, speed, direction, climb, drawPath, this);
			
			// The probe passing is not enough to move: the state, type and stun checks below must
			// also allow it.
			if(free)
			{
				//stunned units and units busy shooting stay in place, boats and bikes always move
				if(!stunned && (state == ATTACK_STATE || state == NONE || type == 10 || type == 9 || type == 12 || type == 11))
				{
					switch(direction)
					{
						case 2: //move RIGHT
							posX += speed;
							break;
						case 1: //move LEFT
							posX -= speed; 
							break;
						case 3: //move UP
							posY -= speed;
							break;				
						case 6: //move DOWN
							posY += speed;
							break;
						case 5: //move UP-LEFT
							// Diagonal steps alternate between a full step on x and on y. Example:
							// speed 2 down-right adds (2, 1) on one update and (1, 2) on the next,
							// 3 px per axis over two updates.
							if(toggle)
							{
								posX -= speed;
								posY -= diag_speed;
							}
							else
							{
								posX -= diag_speed;
								posY -= speed;
							}
							break;
						case 4: //move UP-RIGHT
							if(toggle)
							{
								posX += speed;
								posY -= diag_speed;
							}
							else
							{
								posX += diag_speed;
								posY -= speed;
							}
							break;
						case 7: //move DOWN-LEFT
							if(toggle)
							{
								posX -= speed;
								posY += diag_speed;
							}
							else
							{
								posX -= diag_speed;
								posY += speed;
							}
							break;
						case 8: //move DOWN-RIGHT
							if(toggle)
							{
								posX += speed;
								posY += diag_speed;
							}
							else
							{
								posX += diag_speed;
								posY += speed;
							}
							break;
					}
				}
			}
			else if(type != 9 && type != 10 && type != 12 && type != 11)
			{
				// Only the first heading before a run of obstacles is kept, so repeated blocks
				// still restore the original course.
				if(savedDirection == 0)
					savedDirection = direction;
				
				if(type == 7)
				{	
					// The tank just reverses between left and right and sets no blocked flag, so
					// its heading is never restored.
					if(direction == 2) //RIGHT
						direction = 1; //pick LEFT 
					else
						direction = 2; //pick RIGHT
				}
				else
				{
					// Any of the eight headings may come back, including the blocked one; the
					// one-second timer then restores the saved heading.
					chooseDirection(true);
					
					blocked = true;
					blockedTime = System.currentTimeMillis();
				}
			}
			/* check border kills of boats and bikes */
			else if( ! (midlet.canvas.game.background.isFree(posX + 5, posY + 5, speed, 3, false, false, this) &&
					midlet.canvas.game.background.isFree(posX + animator.sheet.width - 5, posY + 5, speed, 3, false, false, this) &&
					midlet.canvas.game.background.isFree(posX + 5, posY + animator.sheet.height - 5, speed, 3, false, false, this) &&
					midlet.canvas.game.background.isFree(posX + animator.sheet.width - 5, posY + animator.sheet.height - 5, speed, 3, false, false, this))
					&& !dying)
			{
				// Boats and bikes reach this branch only when their forward probe fails; if any of
				// four corners, inset 5 px, is not free, the unit explodes and is removed.
				midlet.canvas.game.effects.addElement(new Effect(4, this.posX - 4, this.posY - 4));
				alive = false;
			}
			
		}
	}	

	/**
	 * Adds this type's bullets to the game's enemyShots at offsets from posX and posY.
	 */
	private void shoot() 
	{
		int bulletX, bulletY;
		// Stamped before the type switch, so the fire-interval clocks restart even when a branch
		// adds no bullet.
		lastActionTime = System.currentTimeMillis();
		
		switch(type)
		{
			case 0: //STANDARD_SOLDIER
				bulletX = posX + 18;
				bulletY = posY + 21;
				midlet.canvas.game.enemyShots.addElement(new Bullet(6, bulletX, bulletY, aimAngle));
				break;
				
			case 1: //GRENADE_TROOPER
				bulletX = posX + 18;
				bulletY = posY + 21;
				
				// Same 50/50 source as the tank heading: nextInt() % 2 gives -1, 0 or 1, and the
				// absolute value gives 0 or 1.
				int rndx = Math.abs(random.nextInt() % 2);
				
				//pick one of two bullet types at random
				switch(rndx)
				{
					case 0:
						midlet.canvas.game.enemyShots.addElement(new Bullet(7, bulletX, bulletY, aimAngle));
						break;
					case 1:
						midlet.canvas.game.enemyShots.addElement(new Bullet(12, bulletX, bulletY, aimAngle));
						break;
				}
				break;
			
			case 2: //ASSAULT_TROOPER fire reference point depends on the aim animation
				// An animation other than these three adds no bullet.
				switch(animIndex)
				{
				case SHOOT_ANIM:  //aim forward
					bulletX = posX + 6;
					bulletY = posY + 26;
					midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 0));
					break;
					
				case AIM_LEFT_ANIM:
					bulletX = posX - 5;
					bulletY = posY + 8;
					midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, -45));
					break;
				
				case AIM_RIGHT_ANIM:
					bulletX = posX + 26;
					bulletY = posY + 14;
					midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 45));
					break;
				}
				break;
				
			case 3: //MG_TROOPER fans the burst around the aim direction
						
				bulletX = posX + 18;
				bulletY = posY + 21;
	
				// Fans the burst around the aim. With aim 0, shot counts 0 to 4 give angles 30,
				// 15, 0, -15 and -30.
				midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle - (shotCount - 2) * 15));
				shotCount += 1;
				
				break;
			
			case 4: //MG_BUNKER
				bulletX = posX + 16;
				bulletY = posY + 26;
	
				midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle));
				shotCount += 1;
				
				break;
	
			case 6: //TOWERTROOPER may aim towards player
				switch(animIndex)
				{
				case SHOOT_ANIM: //aim forward
					bulletX = posX + 6;
					bulletY = posY + 24;
					midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle));
					break;
				case AIM_LEFT_ANIM:
					bulletX = posX - 4;
					bulletY = posY + 24;
					midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle));
					break;
				
				case AIM_RIGHT_ANIM:
					bulletX = posX + 16;
					bulletY = posY + 24;
					midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle));
					break;
					
				case AIM_HALF_LEFT_ANIM:
					bulletX = posX;
					bulletY = posY + 24;
					midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle));
					break;
				
				case AIM_HALF_RIGHT_ANIM:
					bulletX = posX + 12;
					bulletY = posY + 24;
					midlet.canvas.game.enemyShots.addElement(new Bullet(11, bulletX, bulletY, aimAngle));
					break;
				}
				shotCount += 1;
	
				break;
				
			case 7: //BONSAI TANK
				bulletX = posX + 10;
				bulletY = posY + 32;
				
				midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 0));
	
				// 46 - 29 puts the second barrel at posX + 17, 7 px right of the first, at the
				// same height.
				bulletX = posX + BONSAI_TANK_FRAME_WIDTH - 29;
				
				midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 0));
				
				shotCount += 1;
				
				break;
				
			case 8: //CONCRETE_BUNKER fires in 3 directions
	
				bulletX = posX + 13;
				bulletY = posY + CONCRETE_BUNKER_FRAME_HEIGHT - 5;
				midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 0));
				
				// 46 - 33 = 13, so the left shot starts 13 px left of posX and 25 px down, while
				// the right one starts at posX + 39.
				bulletX = posX - (CONCRETE_BUNKER_FRAME_WIDTH - 33);
				bulletY = posY + CONCRETE_BUNKER_FRAME_HEIGHT - 13;
				midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, -45));
				
				bulletX = posX + CONCRETE_BUNKER_FRAME_WIDTH - 7;
				bulletY = posY + CONCRETE_BUNKER_FRAME_HEIGHT - 13;
				midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 45));
	
				shotCount += 1;
				
				break;
				
			case 9: //BOAT RIFLE
				bulletX = posX + 12;
				bulletY = posY + 41;
				
				midlet.canvas.game.enemyShots.addElement(new Bullet(6, bulletX, bulletY, 0));
				
				// Second rifle at (posX + 27, posY + 45), beside the first at (posX + 12, posY +
				// 41).
				bulletX = posX + BOAT_RIFLE_FRAME_WIDTH - 21;
				bulletY = posY + BOAT_RIFLE_FRAME_HEIGHT - 19;
				
				midlet.canvas.game.enemyShots.addElement(new Bullet(6, bulletX, bulletY, 0));
				
				break;
				
			case 10: //BOAT HEAVY GUN
				bulletX = posX + 20;
				bulletY = posY + BOAT_HEAVYGUN_FRAME_HEIGHT - 3;
	
				midlet.canvas.game.enemyShots.addElement(new Bullet(8, bulletX, bulletY, 0));
				
				break;
				
			case 11: //SideCar_BIKE
				
				bulletX = posX + 5;
				bulletY = posY + SIDECAR_BIKE_FRAME_HEIGHT - 7;
	
				midlet.canvas.game.enemyShots.addElement(new Bullet(6, bulletX, bulletY, 0));
				
				break;
				
			case 12: //SideCar_BIKE
				
				bulletX = posX + 5;
				bulletY = posY + SIDECAR_BIKE_FRAME_HEIGHT - 7;
	
				midlet.canvas.game.enemyShots.addElement(new Bullet(6, bulletX, bulletY, 0));
				
				shotCount += 1;
				
				break;
		}

	}

	/**
	 * nextInt() % n lies between -(n - 1) and n - 1, so the absolute value gives 0 to n - 1. The
	 * full pick yields 1 to 8, the restricted pick 3 to 8, which excludes plain left and right.
	 */
	private void chooseDirection(boolean full)
	{
		if(full)
		{
			//pick any direction
			direction = 1 + Math.abs(random.nextInt() % 8);
		}
		else
		{
			//pick a direction other than plain left or right
			direction = 3 + Math.abs(random.nextInt() % 6);
		}
	}

	/**
	 * Returns a whole multiple of 5 degrees, signed by which side the player is on, for a gun at
	 * (gunX, gunY). Only the horizontal share of the distance, dx divided by len, sets the size of
	 * the angle.
	 */
	private int computeAimAngle(int gunX, int gunY)
	{
		// Aims at the centre of the player's sprite, shifted 1 px left.
		int playerX = midlet.canvas.game.player.posX + (midlet.canvas.game.player.sheet.width / 2) - 1;
		int playerY = midlet.canvas.game.player.posY + (midlet.canvas.game.player.sheet.height / 2);
		
		int res = 0;
	
		// Distances go to fixed point so they can be normalised to a unit vector; len is the
		// vector length, so key lies between -1 and 1 in fixed point.
		int dx = MathUtil.toFixed(playerX - gunX);
		int dy = MathUtil.toFixed(playerY - gunY);
	
		int len = MathUtil.sqrt(MathUtil.multiply(dx, dx) + MathUtil.multiply(dy, dy));
	
		int key = MathUtil.divide(dx, len);
		
		// key is scaled up by 32 before it is compared with MathUtil.angleTable.
		key = key << 5;
	
		boolean invert = false;
		
		// The search works on the magnitude only; invert restores a negative angle when the player
		// is to the left of the gun.
		if(key < 0)
		{
			key = -key;
			invert = true;
		}
	
		//find the closest table entry, in steps of 5 degrees
		for(int i = 0; i < MathUtil.angleTable.length - 1; i++)
		{
			// Picks the nearer of the two entries around key. Example: if key is closer to entry 4
			// than entry 5, the result is 20 degrees. A key not above angleTable[0] matches no
			// pair and leaves 0.
			if(MathUtil.angleTable[i] < key && MathUtil.angleTable[i + 1] >= key)
			{
				if(Math.abs(MathUtil.angleTable[i] - key) <= Math.abs(MathUtil.angleTable[i + 1] - key))
				{
					res = i * 5;
				}
				else
				{
					res = (i + 1) * 5;
				}
			}
		}
		
		if(invert)
			res = -res;
		
		return res;
	}
	
	/**
	 * Draws only live, on-screen units at posX, posY.
	 */
	public final void paint(Graphics g)
	{
		if(alive)
		{
			if(onScreen)
			{
				if(!dying)
					animator.paint(g, posX, posY);
				else
				{
					blinkCounter++;
					// The counter goes up on each paint while dying. Example: counts 1, 4, 5, 8, 9
					// draw and 2, 3, 6, 7 skip, so the unit shows for two paints and hides for
					// two.
					if((blinkCounter / 2) % 2 == 0)
						animator.paint(g, posX, posY);
				}
		
			}
		}
	}
	
	/**
	 * Writes the unit's fields in a fixed order; loadState must read the same types in the same
	 * order. The times are absolute currentTimeMillis values.
	 */
	public final void saveState(DataOutputStream dos) throws IOException
	{
		dos.writeInt(type);
		dos.writeInt(direction);
		dos.writeInt(savedDirection);
		dos.writeBoolean(toggle);
		dos.writeBoolean(swapFlag);
		dos.writeInt(state);
		dos.writeInt(animIndex);
		dos.writeInt(nextAnimIndex);
		dos.writeInt(posX);
		dos.writeInt(posY);
		dos.writeBoolean(alive);
		dos.writeBoolean(onScreen);
		dos.writeInt(speed);
		dos.writeInt(health);
		dos.writeInt(scoreValue);
		dos.writeInt(fireInterval);
		dos.writeInt(aimAngle);
		dos.writeLong(lastActionTime);
		dos.writeInt(shotCount);
		dos.writeBoolean(blocked);
		dos.writeLong(blockedTime);
		dos.writeBoolean(stunned);
		dos.writeLong(stunStartTime);
		dos.writeBoolean(dying);
		dos.writeInt(blinkCounter);
		dos.writeLong(idleStartTime);
	}
	
	/**
	 * Reads back what saveState wrote, in the same order. The animator and its sheet come from
	 * this instance's construction and are not saved, so the instance should already carry the
	 * sheet for the saved type.
	 */
	public final void loadState(DataInputStream dis) throws IOException 
	{
		type = dis.readInt();
		direction = dis.readInt();
		savedDirection = dis.readInt();
		toggle = dis.readBoolean();
		swapFlag = dis.readBoolean();
		state = dis.readInt();
		animIndex = dis.readInt();
		nextAnimIndex = dis.readInt();
		posX = dis.readInt();
		posY = dis.readInt();
		alive = dis.readBoolean();	
		onScreen = dis.readBoolean();	
		speed = dis.readInt();
		health = dis.readInt();
		scoreValue = dis.readInt();
		fireInterval = dis.readInt();
		aimAngle = dis.readInt();
		lastActionTime = dis.readLong();
		shotCount = dis.readInt();
		blocked = dis.readBoolean();
		blockedTime = dis.readLong();
		stunned = dis.readBoolean();
		stunStartTime = dis.readLong();
		dying = dis.readBoolean();
		blinkCounter = dis.readInt();
		idleStartTime = dis.readLong();
		
		// Only the frame list is restored; the animator's position within it is not saved.
		animator.setFrames(frameLookup[animIndex][type]);
	}
	
}
