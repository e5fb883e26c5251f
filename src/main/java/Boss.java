/*
 * Runs one enemy unit per instance: a terrorist, boat, tank, helicopter or jeep, chosen by
 * unitType. Each update() call checks activation and death, then advances a per-kind state machine
 * timed by the wall clock. That machine calls fire() to add bullets to the game's enemyShots list,
 * swaps the body's frame list from the shared frameTable, and moves the unit inside kind-specific
 * bounds. Sprite sheets are static and loaded on first use, so all units of a kind share them.
 * save() and load() write and read the mutable fields in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One enemy of kind unitType 0 to 4. unitType picks the row of kindStats and the last index of
 * frameTable, so a new kind needs an entry in both. The Boss(AmazonMIDlet) constructor must run
 * once before any unit is built, because it fills the shared midlet, random and frameTable.
 */
public final class Boss {
    /**
     * Set by the Boss(AmazonMIDlet) constructor and shared by every unit. All game state used here
     * (canvas, background scroll, player, effects, enemyShots, score, sound) is reached through
     * it.
     */
    public static AmazonMIDlet midlet;
    /**
     * One generator shared by all units: it picks terrorist bursts, random turns, helicopter turn
     * cooldowns and the angle of helicopter phase-2 shots.
     */
    public static Random random;

    /**
     * Main sprite. For the tank it draws the tracks; for the other kinds it draws the figure or
     * hull. Its sheet size is used by the activation check and the movement bounds checks.
     */
    public Animator body;
    /**
     * Second sprite: the boat's wave, the tank's hull, the helicopter's blades or the jeep's
     * wheels. It stays null for the terrorist, and paint() places it per kind.
     */
    public Animator attachment;
    /**
     * gunSprite and smallGunSprite are built only for the boat and jeep. Each update() gives both
     * of them the aimAnim row of frameTable.
     */
    public Animator gunSprite;
    public Animator smallGunSprite;

    /**
     * Each sheet is loaded the first time a unit of the matching kind is built, and every later
     * unit of that kind reuses it.
     */
    private static SpriteSheet terroristImage;

    private static SpriteSheet boatImage;
    private static SpriteSheet boatGunImage;
    private static SpriteSheet boatSmallGunImage;
    private static SpriteSheet boatWaveImage;

    private static SpriteSheet tankBodyImage;
    private static SpriteSheet tankTracksImage;

    private static SpriteSheet helicopterImage;
    private static SpriteSheet helicopterBladesImage;

    private static SpriteSheet jeepBodyImage;
    private static SpriteSheet jeepWheelImage;
    private static SpriteSheet jeepTopImage;
    private static SpriteSheet jeepGunImage;

    /**
     * Each frame array has one row per unitType, 0 to 4. A row lists the sheet frames that an
     * animation steps through, and a one-entry row such as {0} is a still picture.
     */
    public static int restFrames[][] = {{13}, {0}, {0}, {2}, {0}};
    public static int readyFrames[][] = {{17}, {0}, {0}, {1}, {0}};
    public static int fireFrames[][] = {{9}, {0}, {0}, {0}, {0}};
    public static int standFrames[][] = {{0}, {0}, {0}, {0}, {0}};
    /**
     * Terrorist rows repeat each frame three times, so each picture lasts three entries. The tank
     * row (index 2) cycles track frames 0 to 5 in pairs here and 5 down to 0 in moveRightFrames,
     * so the tracks roll the other way when moving right.
     */
    public static int moveLeftFrames[][] = {{13, 13, 13, 14, 14, 14, 15, 15, 15, 16, 16, 16}, {0}, {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5}, {2}, {0}};
    public static int moveRightFrames[][] = {{17, 17, 17, 18, 18, 18, 19, 19, 19, 20, 20, 20}, {0}, {5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0}, {1}, {0}};
    public static int moveUpFrames[][] = {{9, 9, 9, 10, 10, 10, 11, 11, 11, 12, 12, 12}, {0}, {0}, {0}, {0}};
    public static int moveDownFrames[][] = {{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3}, {0}, {0}, {0}, {0}};
    /**
     * For the boat (row 1) and jeep (row 4), this array and the four aim arrays below give gun
     * frames 0 to 4. aimLeftFrames gives 0, aimHalfLeftFrames 1, aimForwardFrames 2,
     * aimHalfRightFrames 3 and aimRightFrames 4. Row 0 here is terrorist burst 0.
     */
    public static int aimForwardFrames[][] = {{4, 4, 4, 5, 4, 4, 4}, {2}, {0}, {0}, {2}};
    /**
     * Row 0 is terrorist burst 1, played as animation 9.
     */
    public static int throwFrames[][] = {{6, 6, 6, 7, 7, 7, 8, 8, 8}, {0}, {0}, {0}, {0}};
    public static int blankFramesA[][] = {{0}, {0}, {0}, {0}, {0}};
    public static int aimLeftFrames[][] = {{0}, {0}, {0}, {0}, {0}};

    public static int aimHalfLeftFrames[][] = {{0}, {1}, {0}, {0}, {1}};
    public static int aimRightFrames[][] = {{0}, {4}, {0}, {0}, {4}};
    public static int aimHalfRightFrames[][] = {{0}, {3}, {0}, {0}, {3}};
    /**
     * Row 0 (frame 31) is what the terrorist shows while dying. Vehicles are not painted while
     * dying, so their rows here are not seen.
     */
    public static int deadFrames[][] = {{31}, {0}, {0}, {0}, {0}};

    /**
     * Indexed as [animation 0..15][unitType 0..4]. The fields anim, nextAnim and aimAnim all
     * name the first index.
     */
    public static int frameTable[][][];

    /**
     * Kind of unit, by the sheets the constructor loads: 0 terrorist, 1 boat, 2 tank, 3
     * helicopter, 4 jeep. It picks the kindStats row and the last index of frameTable.
     */
    public int unitType;

    /**
     * Movement code read by update(): 1 left, 2 right, 3 up, 4 down, 5 down-left, 6 down-right, 7
     * up-right, 8 up-left. The tank and helicopter only use 1 and 2, because turn() toggles them
     * between those two.
     */
    private int direction;
    /**
     * Flips on every active tick. On diagonal moves it decides which axis gets the full speed step
     * this tick.
     */
    private boolean animToggle;
    /**
     * Flips on each tick that sets animToggle to true, so it changes every second tick. On two
     * ticks out of four it gives a speed-3 unit its larger sideways step.
     */
    private boolean animPhase;
    /**
     * Step of the state machine in update(). 0 is the move phase, 2 a pause before attacking, 3
     * the attack, 4 a walk-in heading down, and 1 the terrorist's death pose. The terrorist and
     * helicopter move only in states 0 and 4; the boat, tank and jeep move in every state.
     */
    public int state;
    /**
     * First index of the frameTable row currently loaded into body.
     */
    private int anim;
    /**
     * Animation that update() wants for this tick. body is reloaded only when this differs from
     * anim.
     */
    private int nextAnim;
    /**
     * Aim animation (8, 11, 12, 13 or 14) picked from the player's angle for the boat and jeep. It
     * keeps its default of 0 for the other kinds, whose fire() branches never read it.
     */
    private int aimAnim;

    /**
     * Columns per kind are speed in pixels per update, delay in milliseconds, starting health, and
     * the reward added to score and extraLifeProgress. Kind 2, for example, moves 1 pixel, waits 4000 ms, has
     * 800 health and pays 8000.
     */
    public static int kindStats[][] = {{3, 1000, 200, 2000}, {2, 6000, 500, 4000}, {1, 4000, 800, 8000}, {5, 4000, 800, 10000}, {3, 4000, 400, 6000}};

    /**
     * Screen position of the sprite's top-left corner. The constructor subtracts the background
     * scroll at spawn time, and the vehicle bounds in update() shift with scrollX.
     */
    public int x;
    public int y;
    /**
     * width and height give the hit box size, and offsetX and offsetY give its corner relative to
     * (x, y). Non-terrorist, non-helicopter death effects are placed at the centre of this box.
     */
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    /**
     * Set false once the death delay has run out. After that paint() draws nothing and the
     * behaviour and movement block in update() is skipped.
     */
    public boolean alive;
    /**
     * Stays false until the unit comes near the top of the screen. Until then nothing is drawn,
     * the behaviour block does not run, and the state timer is not started.
     */
    public boolean activated;
    /**
     * Pixels per tick along the main axis of motion, copied from kindStats. Only the helicopter
     * changes it later, raising it as its health drops.
     */
    private int speed;
    public int health;
    private int reward;
    /**
     * Length in milliseconds of the move phase before an attack. The tank sets it to 2000 once its
     * health is 160 or less, and the helicopter halves it below 200 health.
     */
    private int delay;
    /**
     * Attack pattern that fire() uses. Each kind cycles it in update() at its state 3.
     */
    private int attackPhase;
    /**
     * Shots fired in the current attack phase, counting one per fire() call. update() compares it
     * with the phase's limit and resets it to 0 when the attack ends.
     */
    private int shotCount;
    /**
     * Used only by the helicopter: milliseconds until its next turn, drawn again after each turn.
     * It starts at 0, so the first state-0 tick turns at once.
     */
    private long cooldownMs;
    /**
     * Start of the current state's timer. It is also reset when the unit activates, so timing
     * begins when the unit comes into view.
     */
    private long stateStartTime;
    /**
     * Start of the timer that makes the boat and jeep turn every 3000 ms and the helicopter turn
     * after cooldownMs. turn() also resets it for the tank and helicopter.
     */
    private long moveStartTime;
    /**
     * Time of the last fire() call, 0 before any shot. Gaps between shots and the tank's move
     * phase are measured from it, so the tank's first move phase ends on its first active tick.
     */
    private long fireStartTime;
    /**
     * Set once, on the first tick with health at 0 or less. It stops fire() and movement, and it
     * keeps the reward from being paid twice.
     */
    public boolean dying;
    private long deathStartTime;

    /**
     * Each call replaces random and rebuilds frameTable, so it only needs to run once before units
     * are built.
     */
    public Boss(AmazonMIDlet midlet) {
        Boss.midlet = midlet;
        random = new Random();
        // frameTable holds references to the rows of the arrays above, so editing a row there
        // changes what frameTable returns. Animation numbers 0 to 15 follow the order of the
        // assignments below, e.g. 4 is moveLeftFrames and 15 is deadFrames.
        frameTable = new int[16][5][];
        for (int i = 0; i < 5; i++) {
            frameTable[0][i] = restFrames[i];
            frameTable[1][i] = readyFrames[i];
            frameTable[2][i] = fireFrames[i];
            frameTable[3][i] = standFrames[i];
            frameTable[4][i] = moveLeftFrames[i];
            frameTable[5][i] = moveRightFrames[i];
            frameTable[6][i] = moveUpFrames[i];
            frameTable[7][i] = moveDownFrames[i];
            frameTable[8][i] = aimForwardFrames[i];
            frameTable[9][i] = throwFrames[i];
            frameTable[10][i] = blankFramesA[i];
            frameTable[11][i] = aimLeftFrames[i];
            frameTable[12][i] = aimHalfLeftFrames[i];
            frameTable[13][i] = aimRightFrames[i];
            frameTable[14][i] = aimHalfRightFrames[i];
            frameTable[15][i] = deadFrames[i];
        }
    }

    /**
     * Builds a unit of the given kind at tile column x and tile row y, loading that kind's sheets
     * if no unit of the kind has loaded them yet. midlet and frameTable must already be set by the
     * other constructor.
     */
    public Boss(int unitType, int x, int y) {
        this.unitType = unitType;
        // Tiles are 16 pixels and the row is moved up two tiles. For example, column 3 and row 5
        // with scroll (0, 40) give x = 48 and y = 3 * 16 - 40 = 8.
        this.x = x * 16 - midlet.canvas.game.background.scrollX;
        this.y = (y - 2) * 16 - midlet.canvas.game.background.scrollY;
        this.alive = true;
        // The stats are copied per unit, so the changes update() makes to speed and delay leave
        // the shared table alone. A unitType outside 0 to 4 throws ArrayIndexOutOfBoundsException
        // here.
        this.speed = kindStats[this.unitType][0];
        this.delay = kindStats[this.unitType][1];
        this.health = kindStats[this.unitType][2];
        this.reward = kindStats[this.unitType][3];
        this.stateStartTime = System.currentTimeMillis();
        this.moveStartTime = System.currentTimeMillis();

        this.body = new Animator();

        switch (this.unitType) {
            case 0:
                if (terroristImage == null) {
                    terroristImage = new SpriteSheet();
                    terroristImage.load("/gfx/Terrorist_Commando.png", 40, 48);
                }
                this.body.setSheet(terroristImage);
                // The terrorist starts in state 4 heading down (direction 4) on moveDownFrames.
                // Its hit box is 20 by 40, set 6 pixels right and 2 pixels down inside the sprite.
                this.state = 4;
                this.direction = 4;
                this.anim = 7;
                this.offsetX = 6;
                this.offsetY = 2;
                this.width = 20;
                this.height = 40;
                break;
            case 1:
                if (boatImage == null) {
                    boatImage = new SpriteSheet();
                    boatImage.load("/gfx/boat.png", 33, 74);
                }
                if (boatWaveImage == null) {
                    boatWaveImage = new SpriteSheet();
                    boatWaveImage.load("/gfx/boat_wave.png", 45, 49);
                }
                if (boatGunImage == null) {
                    boatGunImage = new SpriteSheet();
                    boatGunImage.load("/gfx/boat_gun.png", 20, 24);
                }
                if (boatSmallGunImage == null) {
                    boatSmallGunImage = new SpriteSheet();
                    boatSmallGunImage.load("/gfx/boat_smallgun.png", 11, 9);
                }
                // The boat's hit box is its whole body sheet. Both gun sprites start on
                // aimForwardFrames until update() picks an aim.
                this.body.setSheet(boatImage);
                this.state = 0;
                this.direction = 4;
                this.anim = 7;
                this.attachment = new Animator();
                this.attachment.setSheet(boatWaveImage);
                this.attachment.setOffset(0, 2);
                this.gunSprite = new Animator();
                this.gunSprite.setSheet(boatGunImage);
                this.gunSprite.setFrames(frameTable[8][this.unitType]);
                this.smallGunSprite = new Animator();
                this.smallGunSprite.setSheet(boatSmallGunImage);
                this.smallGunSprite.setFrames(frameTable[8][this.unitType]);
                this.width = this.body.sheet.width;
                this.height = this.body.sheet.height;
                break;
            case 2:
                if (tankBodyImage == null) {
                    tankBodyImage = new SpriteSheet();
                    tankBodyImage.load("/gfx/tank_body.png", 96, 65);
                }
                if (tankTracksImage == null) {
                    tankTracksImage = new SpriteSheet();
                    tankTracksImage.load("/gfx/tank_tracks.png", 86, 18);
                }
                // The tank's body animator runs the tracks, and the hull is the attachment.
                // offsetY is minus the hull height, so the hit box starts above (x, y) and is the
                // hull height plus 6 tall.
                this.body.setSheet(tankTracksImage);
                this.state = 0;
                this.direction = 1;
                this.anim = 4;
                this.attachment = new Animator();
                this.attachment.setSheet(tankBodyImage);
                this.attachment.setOffset(0, 0);
                this.offsetX = 0;
                this.offsetY = -this.attachment.sheet.height;
                this.width = this.attachment.sheet.width;
                this.height = this.attachment.sheet.height + 6;
                break;
            case 3:
                if (helicopterImage == null) {
                    helicopterImage = new SpriteSheet();
                    helicopterImage.load("/gfx/HelicopterSheet.png", 64, 96);
                }
                if (helicopterBladesImage == null) {
                    helicopterBladesImage = new SpriteSheet();
                    helicopterBladesImage.load("/gfx/helicopterBlades.png", 112, 112);
                }
                // The helicopter's hit box is a column 24 pixels wide, starting 20 pixels into the
                // sheet, with the full sheet height.
                this.body.setSheet(helicopterImage);
                this.state = 0;
                this.direction = 1;
                this.anim = 4;
                this.attachment = new Animator();
                this.attachment.setSheet(helicopterBladesImage);
                this.attachment.setOffset(0, 1);
                this.offsetX = 20;
                this.offsetY = 0;
                this.width = 24;
                this.height = this.body.sheet.height;
                break;
            case 4:
                if (jeepBodyImage == null) {
                    jeepBodyImage = new SpriteSheet();
                    jeepBodyImage.load("/gfx/jeep_body.png", 44, 61);
                }
                if (jeepWheelImage == null) {
                    jeepWheelImage = new SpriteSheet();
                    jeepWheelImage.load("/gfx/jeep_wheel.png", 15, 17);
                }
                if (jeepTopImage == null) {
                    jeepTopImage = new SpriteSheet();
                    jeepTopImage.load("/gfx/jeep_top.png", 21, 19);
                }
                if (jeepGunImage == null) {
                    jeepGunImage = new SpriteSheet();
                    jeepGunImage.load("/gfx/jeep_gun.png", 26, 16);
                }
                // The jeep's hit box is its body sheet. paint() draws the wheel attachment four
                // times, and the top and gun sprites follow aimAnim.
                this.body.setSheet(jeepBodyImage);
                this.state = 0;
                this.direction = 1;
                this.anim = 4;
                this.attachment = new Animator();
                this.attachment.setSheet(jeepWheelImage);
                this.attachment.setOffset(2, 3);
                this.gunSprite = new Animator();
                this.gunSprite.setSheet(jeepTopImage);
                this.gunSprite.setFrames(frameTable[8][this.unitType]);
                this.smallGunSprite = new Animator();
                this.smallGunSprite.setSheet(jeepGunImage);
                this.smallGunSprite.setFrames(frameTable[8][this.unitType]);
                this.width = this.body.sheet.width;
                this.height = this.body.sheet.height;
                break;
        }
        // The frame list is this kind's list of animation anim.
        this.body.setFrames(frameTable[this.anim][this.unitType]);
    }

    /**
     * Runs one tick in this order: activation, death handling, the kind's state machine, animation
     * steps, then movement. Timers read the wall clock, so phase lengths do not depend on how
     * often this is called, but distance moved per call does.
     */
    public final void update() {
        // Activation depends only on y. For example, with a sheet 74 pixels tall the unit
        // activates once y exceeds -94.
        if (!activated && y > -20 - body.sheet.height) {
            activated = true;
            stateStartTime = System.currentTimeMillis();
        }

        if (dying) {
            // The helicopter's death lasts 6000 ms and then switches to SCREEN_ENDGAME. Any other
            // kind lasts 3000 ms and then switches to SCREEN_LEVELSTART.
            final int deathDuration = (unitType == 3) ? 6000 : 3000;
            if (System.currentTimeMillis() - deathStartTime > deathDuration) {
                alive = false;
                if (unitType == 3) {
                    midlet.canvas.game.switchScreen(GameController.SCREEN_ENDGAME);
                } else {
                    midlet.canvas.game.switchScreen(GameController.SCREEN_LEVELSTART);
                }
            }
        } else if (health <= 0) {
            // This branch runs only on the first tick with health at 0 or less, because dying is
            // set at its end, so score and extraLifeProgress each gain the reward once.
            midlet.canvas.game.score += reward;
            midlet.canvas.game.extraLifeProgress += reward;
            if (unitType == 0) {
                state = 1;
                midlet.canvas.game.soundPlayer.play(2);
            } else if (unitType == 3) {
                // Spreads kind-6 effects over the screen in steps of a third of its size. With a
                // 176-pixel width the step is 58, which gives columns at 0, 58, 116 and 174.
                for (int i = 0; i < midlet.canvas.getWidth(); i += midlet.canvas.getWidth() / 3) {
                    for (int j = 0; j < midlet.canvas.getHeight(); j += midlet.canvas.getHeight() / 3) {
                        midlet.canvas.game.effects.addElement(new Effect(6, i, j));
                    }
                }
            } else {
                // The boat, tank and jeep get one kind-5 effect at the centre of their hit box.
                midlet.canvas.game.effects.addElement(new Effect(5, x + width / 2 + offsetX, y + height / 2 + offsetY));
            }
            dying = true;
            deathStartTime = System.currentTimeMillis();
        }

        // This block also runs while dying, so the death animation keeps advancing; the dying
        // check further down stops movement.
        if (alive && activated) {
            switch (unitType) {
                case 0:
                    switch (state) {
                        // Move phase. The walking animation follows direction, and diagonal moves
                        // use the up or down walk.
                        case 0:
                            switch (direction) {
                                case 1:
                                    nextAnim = 4;
                                    break;
                                case 2:
                                    nextAnim = 5;
                                    break;
                                case 3:
                                case 7:
                                case 8:
                                    nextAnim = 6;
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    nextAnim = 7;
                                    break;
                            }
                            // stateStartTime is not reset here. After an attack the pause
                            // therefore lasts only what remains of the 2000 ms window, about 1000
                            // ms with the terrorist's 1000 ms delay; after the walk-in, which does
                            // reset it, the pause is the full 2000 ms.
                            if (System.currentTimeMillis() - stateStartTime > delay) {
                                state = 2;
                            }
                            break;
                        // Death pose: deadFrames plays from death until removal.
                        case 1:
                            nextAnim = 15;
                            break;
                        // Pause: standFrames until 2000 ms after stateStartTime, then the attack.
                        case 2:
                            nextAnim = 3;
                            if (System.currentTimeMillis() - stateStartTime > 2000L) {
                                state = 3;
                            }
                            break;
                        case 3:
                            // Frames 8 and 9 mean a burst animation is already playing. Otherwise
                            // a burst is picked, and its animation starts at the animation change
                            // below.
                            if (anim == 8 || anim == 9) {
                                // Burst 0 fires whenever the body is on frame 3 and ends after 3
                                // shots once the animator reports finished. Burst 1 fires on frame
                                // 6 and ends after 2 shots. Ending turns the terrorist in a random
                                // direction and restarts the move timer.
                                switch (attackPhase) {
                                    case 0:
                                        if (body.frame == 3) {
                                            fire();
                                        }
                                        if (shotCount == 3 && body.finished) {
                                            state = 0;
                                            shotCount = 0;
                                            turn();
                                            stateStartTime = System.currentTimeMillis();
                                        }
                                        break;
                                    case 1:
                                        if (body.frame == 6) {
                                            fire();
                                        }
                                        if (shotCount == 2 && body.finished) {
                                            state = 0;
                                            shotCount = 0;
                                            turn();
                                            stateStartTime = System.currentTimeMillis();
                                        }
                                        break;
                                }
                            } else {
                                // nextInt() % 2 is -1, 0 or 1, so its absolute value is 0 or 1
                                // with equal chance.
                                attackPhase = Math.abs(random.nextInt() % 2);
                                switch (attackPhase) {
                                    case 0:
                                        nextAnim = 8;
                                        break;
                                    case 1:
                                        nextAnim = 9;
                                        break;
                                }
                            }
                            break;
                        // Walk-in: keep heading down until y passes 10, then pause.
                        case 4:
                            nextAnim = 7;
                            if (y > 10) {
                                state = 2;
                                stateStartTime = System.currentTimeMillis();
                            }
                            break;
                    }
                    break;
                // The boat and jeep share one machine. In state 0 they turn at random every 3000
                // ms until delay has passed, then attack, and they keep moving while attacking.
                case 1:
                case 4:
                    switch (state) {
                        case 0:
                            if (System.currentTimeMillis() - stateStartTime > delay) {
                                state = 3;
                                stateStartTime = System.currentTimeMillis();
                            }
                            if (System.currentTimeMillis() - moveStartTime > 3000L) {
                                turn();
                                moveStartTime = System.currentTimeMillis();
                            }
                            break;
                        case 3:
                            // Phase 0 fires every 800 ms. The first 800 ms gap after the fifth
                            // shot ends the attack and selects phase 1. Phase 1 fires once after
                            // 1000 ms and ends 1000 ms later, selecting phase 0 again. The boat
                            // fires the same gun pair in both phases.
                            if (attackPhase == 0) {
                                if (System.currentTimeMillis() - fireStartTime > 800L) {
                                    if (shotCount >= 5) {
                                        state = 0;
                                        shotCount = 0;
                                        stateStartTime = System.currentTimeMillis();
                                        attackPhase = 1;
                                        break;
                                    }
                                    fire();
                                }
                                break;
                            }
                            if (attackPhase == 1 && System.currentTimeMillis() - fireStartTime > 1000L) {
                                if (shotCount >= 1) {
                                    state = 0;
                                    shotCount = 0;
                                    stateStartTime = System.currentTimeMillis();
                                    attackPhase = 0;
                                    break;
                                }
                                fire();
                                break;
                            }
                            break;
                        // State 4 heads down with moveDownFrames until y passes 5, then attacks at
                        // once.
                        case 4:
                            nextAnim = 7;
                            if (y > 5) {
                                state = 3;
                                stateStartTime = System.currentTimeMillis();
                            }
                            break;
                    }
                    // Aim is measured from a point 22 pixels right of and 34 below (x, y), and
                    // both gun sprites switch to the matching animation. fire() reads aimAnim to
                    // place the muzzles, so it must stay one of 8, 11, 12, 13 or 14.
                    final int aimAngle = computeAimAngle(x + 22, y + 34);
                    // For example, an angle of 30 gives aimAnim 14 (aimHalfRightFrames), -30 gives
                    // 12, and anything from -21 to 22, or above 90, gives 8, the forward aim.
                    if (aimAngle <= -45) {
                        aimAnim = 11;
                    } else if (aimAngle <= -22) {
                        aimAnim = 12;
                    } else if (aimAngle <= 22) {
                        aimAnim = 8;
                    } else if (aimAngle <= 45) {
                        aimAnim = 14;
                    } else if (aimAngle <= 90) {
                        aimAnim = 13;
                    } else {
                        aimAnim = 8;
                    }
                    // Both guns get the same aim row, so the two gun sprites always point the same
                    // way.
                    gunSprite.setFrames(frameTable[aimAnim][unitType]);
                    smallGunSprite.setFrames(frameTable[aimAnim][unitType]);
                    break;
                // Tank: drive left or right until delay ms have passed since the last shot, then
                // attack. The tracks use moveLeftFrames or moveRightFrames to match the direction.
                case 2:
                    switch (state) {
                        case 0:
                            if (direction == 1) {
                                nextAnim = 4;
                            } else {
                                nextAnim = 5;
                            }
                            if (System.currentTimeMillis() - fireStartTime > delay) {
                                state = 3;
                            }
                            break;
                        case 3:
                            // Above 160 health, phase 0 fires an aimed pair every 750 ms for 5
                            // shots and phase 1 fires a straight shell every 300 ms for 2 shots,
                            // switching phase after each attack. At 160 or less every attack is
                            // phase 2, firing all three bullets every 300 ms for 4 shots, and the
                            // move phase drops to 2000 ms.
                            if (health > 160) {
                                if (attackPhase == 0) {
                                    if (System.currentTimeMillis() - fireStartTime > 750L) {
                                        if (shotCount >= 5) {
                                            state = 0;
                                            shotCount = 0;
                                            attackPhase = 1;
                                            break;
                                        }
                                        fire();
                                    }
                                } else if (System.currentTimeMillis() - fireStartTime > 300L) {
                                    if (shotCount >= 2) {
                                        state = 0;
                                        shotCount = 0;
                                        attackPhase = 0;
                                        break;
                                    }
                                    fire();
                                }
                                break;
                            }
                            attackPhase = 2;
                            delay = 2000;
                            if (System.currentTimeMillis() - fireStartTime > 300L) {
                                if (shotCount >= 4) {
                                    state = 0;
                                    shotCount = 0;
                                    break;
                                }
                                fire();
                                break;
                            }
                            break;
                    }
                    break;
                // Helicopter: roam left and right with random gaps between turns, hover for 700
                // ms, then run one attack phase and go back to roaming. The phases go 0, 1, 2 and
                // then repeat.
                case 3:
                    switch (state) {
                        case 0:
                            // Speed rises as health falls: 10 below 200, 7 below 400. Below 200
                            // the delay is half the kind's.
                            if (health < 200) {
                                speed = 10;
                                delay = kindStats[unitType][1] / 2;
                            } else if (health < 400) {
                                speed = 7;
                            }
                            if (direction == 1) {
                                nextAnim = 4;
                            } else if (direction == 2) {
                                nextAnim = 5;
                            } else {
                                nextAnim = 7;
                            }
                            if (System.currentTimeMillis() - moveStartTime > cooldownMs) {
                                turn();
                                moveStartTime = System.currentTimeMillis();
                                // nextInt() % 8 is -7 to 7, so the cooldown is 0 to 3500 ms in
                                // steps of 500.
                                cooldownMs = Math.abs(random.nextInt() % 8) * 500;
                            }
                            if (System.currentTimeMillis() - stateStartTime > delay) {
                                state = 2;
                                stateStartTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        // Hover in place for 700 ms on moveDownFrames, then attack; the movement
                        // gate further down blocks movement outside state 0.
                        case 2:
                            nextAnim = 7;
                            if (System.currentTimeMillis() - stateStartTime > 700L) {
                                state = 3;
                                break;
                            }
                            break;
                        // Phase 0 fires an aimed pair every 500 ms for 6 shots. Phase 1 fires two
                        // straight kind-8 bullets every 500 ms for 2 shots. Phase 2 fires one
                        // kind-13 bullet at a random angle every 1000 ms for 3 shots. Each phase
                        // ends on the first timer tick after its limit and selects the next phase.
                        case 3:
                            if (attackPhase == 0) {
                                if (System.currentTimeMillis() - fireStartTime > 500L) {
                                    if (shotCount >= 6) {
                                        state = 0;
                                        shotCount = 0;
                                        attackPhase = 1;
                                        stateStartTime = System.currentTimeMillis();
                                        break;
                                    }
                                    fire();
                                }
                            } else if (attackPhase == 1) {
                                if (System.currentTimeMillis() - fireStartTime > 500L) {
                                    if (shotCount >= 2) {
                                        state = 0;
                                        shotCount = 0;
                                        attackPhase = 2;
                                        stateStartTime = System.currentTimeMillis();
                                        break;
                                    }
                                    fire();
                                }
                            } else if (System.currentTimeMillis() - fireStartTime > 1000L) {
                                if (shotCount >= 3) {
                                    state = 0;
                                    shotCount = 0;
                                    attackPhase = 0;
                                    stateStartTime = System.currentTimeMillis();
                                } else {
                                    fire();
                                }
                            }
                            break;
                    }
                    break;
            }

            // The animation list is only swapped on a change, so a running animation keeps playing
            // instead of restarting every tick.
            if (nextAnim != anim) {
                anim = nextAnim;
                body.setFrames(frameTable[anim][unitType]);
            }
            // Each animator the unit has steps once per update, including while dying.
            body.update();
            if (attachment != null) {
                attachment.update();
            }
            if (gunSprite != null) {
                gunSprite.update();
            }
            if (smallGunSprite != null) {
                smallGunSprite.update();
            }

            animToggle = !animToggle;
            if (animToggle) {
                animPhase = !animPhase;
            }
            // sideStep is half the speed, rounded down: speed 5 gives 2 and speed 1 gives 0. For
            // speed 3 it is 1, or 2 while animPhase is true, so the sideways drift averages 1.5
            // pixels.
            int sideStep = speed / 2;
            if (speed == 3 && animPhase) {
                sideStep = 2;
            }

            // Movement bounds: vehicles are limited to a scrolled strip, infantry to the visible screen
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;
            switch (unitType) {
                case 1:
                case 2:
                case 3: {
                    minX = -midlet.canvas.game.background.scrollX;
                    minY = -5;
                    // The 176-pixel strip moves opposite to scrollX, and the jeep's lower limit
                    // sits 10 pixels higher than that of the boat, tank and helicopter.
                    maxX = -midlet.canvas.game.background.scrollX + 176;
                    maxY = (midlet.canvas.getHeight() / 2 - 5);
                    break;
                }
                case 4: {
                    minX = -midlet.canvas.game.background.scrollX;
                    minY = -5;
                    maxX = -midlet.canvas.game.background.scrollX + 176;
                    maxY = (midlet.canvas.getHeight() / 2 - 15);
                    break;
                }
                default: {
                    minX = 5;
                    minY = 5;
                    maxX = midlet.canvas.getWidth() - 5;
                    maxY = (midlet.canvas.getHeight() / 2 - 5);
                    break;
                }
            }

            // Dying units stop here, and so do the terrorist and helicopter in any state other
            // than 0 and 4.
            if (dying || (state != 0 && state != 4 && unitType != 2 && unitType != 4 && unitType != 1)) {
                return;
            }

            // Each direction turns when the unit's edge is at or past a bound, but still takes
            // this tick's step the old way; the new direction applies from the next call. The
            // bounds use the body sheet's size, not the hit box.
            switch (direction) {
                case 1:
                    if (x <= minX) {
                        turn();
                    }
                    x -= speed;
                    break;
                case 2:
                    if (x + body.sheet.width >= maxX) {
                        turn();
                    }
                    x += speed;
                    break;
                case 3:
                    if (y <= minY) {
                        turn();
                    }
                    y -= speed;
                    break;
                case 4:
                    if (y + body.sheet.height >= maxY) {
                        turn();
                    }
                    y += speed;
                    break;
                // Diagonal moves alternate the two axes. On ticks where animToggle is true, the
                // horizontal step is speed and the vertical step is sideStep; on other ticks it is
                // the reverse.
                case 5:
                    if (x <= minX || y + body.sheet.height >= maxY) {
                        turn();
                    }
                    if (animToggle) {
                        x -= speed;
                        y += sideStep;
                        break;
                    }
                    x -= sideStep;
                    y += speed;
                    break;
                case 6:
                    if (x + body.sheet.width >= maxX || y + body.sheet.height >= maxY) {
                        turn();
                    }
                    if (animToggle) {
                        x += speed;
                        y += sideStep;
                        break;
                    }
                    x += sideStep;
                    y += speed;
                    break;
                case 7:
                    if (x + body.sheet.width >= maxX || y <= minY) {
                        turn();
                    }
                    if (animToggle) {
                        x += speed;
                        y -= sideStep;
                        break;
                    }
                    x += sideStep;
                    y -= speed;
                    break;
                case 8:
                    if (x <= minX || y <= minY) {
                        turn();
                    }
                    if (animToggle) {
                        x -= speed;
                        y -= sideStep;
                        break;
                    }
                    x -= sideStep;
                    y -= speed;
                    break;
            }
        }
    }

    // Direction from the given point to the player's centre, looked up in the table in steps of 5
    private int computeAimAngle(final int fromX, final int fromY) {
        // The target is the centre of the player's sheet, moved one pixel left.
        final int targetX = midlet.canvas.game.player.posX + midlet.canvas.game.player.sheet.width / 2 - 1;
        final int targetY = midlet.canvas.game.player.posY + midlet.canvas.game.player.sheet.height / 2;
        // Both offsets are scaled the same way, so dirX is the x offset divided by the offset's
        // length, in MathUtil's units.
        final int dx = MathUtil.toFixed(targetX - fromX);
        final int dy = MathUtil.toFixed(targetY - fromY);
        final int distance = MathUtil.sqrt(MathUtil.multiply(dx, dx) + MathUtil.multiply(dy, dy));
        final int dirX = MathUtil.divide(dx, distance);
        // Only the x component counts, times 32. The sign of the result is therefore negative when
        // the player is left of the point.
        final int dot = dirX << 5;
        int angle = 0;
        final boolean negative = dot < 0;
        final int absDot = negative ? -dot : dot;
        // Looks for neighbouring table entries with angleTable[i] < absDot <= angleTable[i + 1]
        // and keeps the nearer one, where entry i stands for i * 5 and a tie goes to the lower.
        // The loop does not stop at a match. If no pair brackets absDot, the angle stays 0.
        for (int i = 0; i < MathUtil.angleTable.length - 1; ++i) {
            if (MathUtil.angleTable[i] < absDot && MathUtil.angleTable[i + 1] >= absDot) {
                if (Math.abs(MathUtil.angleTable[i] - absDot) <= Math.abs(MathUtil.angleTable[i + 1] - absDot)) {
                    angle = i * 5;
                }
                else {
                    angle = (i + 1) * 5;
                }
            }
        }
        // dy only affects the length of the offset, so a player straight above or below gives 0;
        // the sign here says which side the player is on.
        if (negative) {
            angle = -angle;
        }
        return angle;
    }

    /**
     * The tank and helicopter flip between left and right and restart their move timer. Other
     * kinds draw a direction from 1 to 8 with equal odds, so the new direction may repeat the old
     * one.
     */
    private void turn() {
        switch (unitType) {
            case 2:
            case 3:
                if (direction == 1) {
                    direction = 2;
                }
                else {
                    direction = 1;
                }
                moveStartTime = System.currentTimeMillis();
                break;
            default:
                direction = 1 + Math.abs(random.nextInt() % 8);
                break;
        }
    }

    /**
     * Adds this tick's bullets to the game's enemyShots list, counts one shot per call however
     * many bullets that is, and sets fireStartTime. It does nothing while dying.
     */
    private void fire() {
        if (!dying) {
            switch (unitType) {
                case 0:
                    switch (attackPhase) {
                        case 0:
                            // The terrorist's shot starts 9 pixels in. Burst 0 fires a kind-6
                            // bullet from 25 pixels down and burst 1 a kind-13 bullet from 28
                            // pixels down, each aimed from its own start point.
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + 9, y + 25, computeAimAngle(x + 9, y + 25)));
                            break;
                        case 1:
                            midlet.canvas.game.enemyShots.addElement(new Bullet(13, x + 9, y + 28, computeAimAngle(x + 9, y + 28)));
                            break;
                    }
                    ++shotCount;
                    break;
                case 1:
                    // The boat ignores attackPhase and always fires two aimed kind-6 bullets from
                    // 40 pixels below y. If aimAnim is none of the five cases, both offsets stay
                    // 0.
                    int boatGunLeft = 0;
                    int boatGunRight = 0;
                    // Muzzle x offsets of the two guns for each aim animation; the guns always stay 9
                    // pixels apart.
                    switch (aimAnim) {
                        case 11:
                            boatGunLeft = 0;
                            boatGunRight = 9;
                            break;
                        case 12:
                            boatGunLeft = 5;
                            boatGunRight = 14;
                            break;
                        case 8:
                            boatGunLeft = 8;
                            boatGunRight = 17;
                            break;
                        case 14:
                            boatGunLeft = 11;
                            boatGunRight = 20;
                            break;
                        case 13:
                            boatGunLeft = 16;
                            boatGunRight = 25;
                            break;
                    }
                    midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + boatGunLeft, y + 40, computeAimAngle(x + boatGunLeft, y + 40)));
                    midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + boatGunRight, y + 40, computeAimAngle(x + boatGunRight, y + 40)));
                    ++shotCount;
                    break;
                // Tank: phase 0 fires an aimed pair from x + 7 and x + 74, 7 pixels above y. Phase
                // 1 fires one kind-8 bullet from x + 33 at angle 0. Phase 2 fires all three.
                case 2:
                    switch (attackPhase) {
                        case 0:
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + 7, y - 7, computeAimAngle(x + 7, y - 7)));
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + 74, y - 7, computeAimAngle(x + 74, y - 7)));
                            break;
                        case 1:
                            midlet.canvas.game.enemyShots.addElement(new Bullet(8, x + 33, y, 0));
                            break;
                        case 2:
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + 7, y - 7, computeAimAngle(x + 7, y - 7)));
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + 74, y - 7, computeAimAngle(x + 74, y - 7)));
                            midlet.canvas.game.enemyShots.addElement(new Bullet(8, x + 33, y, 0));
                            break;
                    }
                    ++shotCount;
                    break;
                // Helicopter bullets start 70 pixels below y. Phase 0 fires an aimed pair from x
                // and x + 54, phase 1 two kind-8 bullets at angle 0, and phase 2 one kind-13
                // bullet from x + 27.
                case 3:
                    switch (attackPhase) {
                        case 0:
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x, y + 70, computeAimAngle(x, y + 70)));
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + 54, y + 70, computeAimAngle(x + 54, y + 70)));
                            break;
                        case 1:
                            midlet.canvas.game.enemyShots.addElement(new Bullet(8, x + 4, y + 70, 0));
                            midlet.canvas.game.enemyShots.addElement(new Bullet(8, x + 37, y + 70, 0));
                            break;
                        case 2:
                            // nextInt() % 45 gives an angle from -44 to 44.
                            midlet.canvas.game.enemyShots.addElement(new Bullet(13, x + 27, y + 70, random.nextInt() % 45));
                            break;
                    }
                    ++shotCount;
                    break;
                case 4:
                    int jeepGunLeft = 0;
                    int jeepGunRight = 0;
                    // Phase 0 fires a pair of guns whose position shifts with aimAnim. Phase 1
                    // fires a single kind-7 bullet from a point that also shifts with aimAnim.
                    switch (attackPhase) {
                        case 0:
                            // As on the boat, the two muzzles stay 9 pixels apart, running from 5
                            // and 14 for aimAnim 11 to 20 and 29 for aimAnim 13.
                            switch (aimAnim) {
                                case 11:
                                    jeepGunLeft = 5;
                                    jeepGunRight = 14;
                                    break;
                                case 12:
                                    jeepGunLeft = 10;
                                    jeepGunRight = 19;
                                    break;
                                case 8:
                                    jeepGunLeft = 13;
                                    jeepGunRight = 22;
                                    break;
                                case 14:
                                    jeepGunLeft = 18;
                                    jeepGunRight = 27;
                                    break;
                                case 13:
                                    jeepGunLeft = 20;
                                    jeepGunRight = 29;
                                    break;
                            }
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + jeepGunLeft, y + 52, computeAimAngle(x + jeepGunLeft, y + 40)));
                            midlet.canvas.game.enemyShots.addElement(new Bullet(6, x + jeepGunRight, y + 52, computeAimAngle(x + jeepGunRight, y + 40)));
                            ++shotCount;
                            break;
                        case 1:
                            switch (aimAnim) {
                                case 11:
                                    jeepGunLeft = 6;
                                    break;
                                case 12:
                                    jeepGunLeft = 12;
                                    break;
                                case 8:
                                    jeepGunLeft = 18;
                                    break;
                                case 14:
                                    jeepGunLeft = 25;
                                    break;
                                case 13:
                                    jeepGunLeft = 31;
                                    break;
                            }
                            midlet.canvas.game.enemyShots.addElement(new Bullet(7, x + jeepGunLeft, y + 30, computeAimAngle(x + jeepGunLeft, y + 60)));
                            ++shotCount;
                            break;
                    }
                    break;
            }
            // This is only reached when the dying check passed, so the state-3 timers always
            // measure from the last shot actually fired.
            fireStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Draws nothing before activation or after removal. While dying only the terrorist is drawn,
     * so vehicles disappear behind their death effect.
     */
    public final void paint(final Graphics graphics) {
        if (alive && activated && (!dying || unitType == 0)) {
            // The jeep's wheels are drawn first so the body covers them. One pair sits 7 pixels
            // below y and the other 21 pixels above the bottom of the hit box, each 8 pixels left
            // of x and of x + width.
            if (attachment != null && unitType == 4) {
                attachment.paint(graphics, x - 8, y + 7);
                attachment.paint(graphics, x - 8 + width, y + 7);
                attachment.paint(graphics, x - 8, y + height - 21);
                attachment.paint(graphics, x - 8 + width, y + height - 21);
            }
            body.paint(graphics, x, y);
            // Drawn after the body so it overlaps it: the boat's wave below the hull, the tank's
            // hull 57 pixels above the tracks, and the helicopter's blades 24 pixels to the left.
            if (attachment != null) {
                switch (unitType) {
                    case 1:
                        attachment.paint(graphics, x - 6, y + 47);
                        break;
                    case 2:
                        attachment.paint(graphics, x - 5, y - 57);
                        break;
                    case 3:
                        attachment.paint(graphics, x - 24, y);
                        break;
                }
            }
            if (gunSprite != null) {
                switch (unitType) {
                    case 1:
                        gunSprite.paint(graphics, x + 7, y + 20);
                        break;
                    case 4:
                        gunSprite.paint(graphics, x + 11, y + 13);
                        break;
                }
            }
            // The boat draws its small gun twice, 8 pixels apart; the jeep draws it once.
            if (smallGunSprite != null) {
                switch (unitType) {
                    case 1:
                        smallGunSprite.paint(graphics, x + 7, y + 53);
                        smallGunSprite.paint(graphics, x + 15, y + 53);
                        break;
                    case 4:
                        smallGunSprite.paint(graphics, x + 9, y + 42);
                        break;
                }
            }
        }
    }

    /**
     * Writes every mutable field in a fixed order, and load() reads them back in the same order,
     * so a new field must go in the same place in both. Sprites and animators are not written.
     */
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(unitType);
        dataOutputStream.writeInt(direction);
        dataOutputStream.writeBoolean(animToggle);
        dataOutputStream.writeBoolean(animPhase);
        dataOutputStream.writeInt(state);
        dataOutputStream.writeInt(anim);
        dataOutputStream.writeInt(nextAnim);
        dataOutputStream.writeInt(aimAnim);
        dataOutputStream.writeInt(x);
        dataOutputStream.writeInt(y);
        dataOutputStream.writeInt(width);
        dataOutputStream.writeInt(height);
        dataOutputStream.writeInt(offsetX);
        dataOutputStream.writeInt(offsetY);
        dataOutputStream.writeBoolean(alive);
        dataOutputStream.writeBoolean(activated);
        dataOutputStream.writeInt(speed);
        dataOutputStream.writeInt(health);
        dataOutputStream.writeInt(reward);
        dataOutputStream.writeInt(delay);
        dataOutputStream.writeInt(attackPhase);
        dataOutputStream.writeInt(shotCount);
        dataOutputStream.writeLong(cooldownMs);
        dataOutputStream.writeLong(stateStartTime);
        dataOutputStream.writeLong(moveStartTime);
        dataOutputStream.writeLong(fireStartTime);
        dataOutputStream.writeBoolean(dying);
        dataOutputStream.writeLong(deathStartTime);
    }

    /**
     * Restores fields only. Animators and sprite sheets keep what construction gave them, and body
     * keeps its list until nextAnim next differs from anim.
     */
    public final void load(final DataInputStream dataInputStream) throws IOException {
        // Call this on a unit built with the same unitType. The value read here does not rebuild
        // the sprites, so a unit of another kind would keep its old sheets.
        unitType = dataInputStream.readInt();
        direction = dataInputStream.readInt();
        animToggle = dataInputStream.readBoolean();
        animPhase = dataInputStream.readBoolean();
        state = dataInputStream.readInt();
        anim = dataInputStream.readInt();
        nextAnim = dataInputStream.readInt();
        aimAnim = dataInputStream.readInt();
        x = dataInputStream.readInt();
        y = dataInputStream.readInt();
        width = dataInputStream.readInt();
        height = dataInputStream.readInt();
        offsetX = dataInputStream.readInt();
        offsetY = dataInputStream.readInt();
        alive = dataInputStream.readBoolean();
        activated = dataInputStream.readBoolean();
        speed = dataInputStream.readInt();
        health = dataInputStream.readInt();
        reward = dataInputStream.readInt();
        delay = dataInputStream.readInt();
        attackPhase = dataInputStream.readInt();
        shotCount = dataInputStream.readInt();
        cooldownMs = dataInputStream.readLong();
        stateStartTime = dataInputStream.readLong();
        moveStartTime = dataInputStream.readLong();
        fireStartTime = dataInputStream.readLong();
        dying = dataInputStream.readBoolean();
        deathStartTime = dataInputStream.readLong();
    }
}
