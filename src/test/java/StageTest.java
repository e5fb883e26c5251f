/*
 * Each test starts the emulated phone, opens a new game on a chosen stage, then writes
 * GameController state directly (scroll, bossReady, boss or enemy health) to skip play. Frames are
 * stepped one at a time and real sleeps cover timed phases, so the checks read fields, and once a
 * pixel, after a known number of updates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Job 9: the map's top brings the boss; its death gives the bonus and the next stage, or on
// stage 5 ends the game.
public class StageTest
{
	@Test
	public void walkingUpToTheMapsTopBringsTheBoss() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		// A scroll of 20 leaves a short climb, so 40 frames of Up must reach the top for the boss
		// to appear.
		game.background.scrollY = 20;
		Phone.frame();
		assertFalse(game.bossReady);
		assertNull(game.boss);
		Phone.hold(Phone.action(Canvas.UP), 40);
		assertTrue(game.bossReady);
		assertNotNull(game.boss);
	}

	@Test
	public void lettingGoOfADirectionAndFireTogetherStopsThePlayer() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		// Calling keyPressed with no keyReleased keeps both keys down across the three frames;
		// releasing both in one step is the case under test.
		Phone.screen.keyPressed(Phone.action(Canvas.RIGHT));
		Phone.screen.keyPressed(Phone.action(Canvas.FIRE));
		Phone.frames(3);
		Phone.screen.keyReleased(Phone.action(Canvas.RIGHT));
		Phone.screen.keyReleased(Phone.action(Canvas.FIRE));
		// One frame after release passes before x is sampled, so the next five frames must leave
		// posX unchanged.
		Phone.frame();
		int x = game.player.posX;
		Phone.frames(5);
		assertEquals(x, game.player.posX);
	}

	@Test
	public void aDeadTowerTakesOnlyItsOwnTroopersWithIt() throws Exception
	{
		Phone.start();
		Phone.newGame(3);
		GameController game = Phone.game;
		// With scrollY 160 this gives row 16, so the units below are placed relative to the
		// visible map.
		int row = game.background.scrollY / 16 + 6;
		// Clearing the list means only the four units placed here can remain.
		game.enemies.removeAllElements();
		game.enemies.addElement(new EnemyUnit(5, 4, row, 0));
		game.enemies.addElement(new EnemyUnit(6, 4, row - 1, 0));
		game.enemies.addElement(new EnemyUnit(6, 5, row - 1, 0));
		EnemyUnit trooper = new EnemyUnit(0, 8, row, 0);
		game.enemies.addElement(trooper);
		// One of its troopers shot first, then the tower.
		((EnemyUnit)game.enemies.elementAt(1)).health = 0;
		// The dead trooper goes first, so index 0 still holds the tower when its health is zeroed.
		Phone.frames(2);
		((EnemyUnit)game.enemies.elementAt(0)).health = 0;
		Phone.frames(2);
		assertEquals(1, game.enemies.size());
		assertSame(trooper, game.enemies.elementAt(0));
	}

	@Test
	public void theBossDeathGivesTheBonusAndTheNextStage() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		// Setting bossReady skips the climb; the next frame brings the boss.
		game.bossReady = true;
		Phone.frame();
		game.boss.health = 0;
		Phone.frame();
		assertTrue(game.boss.dying);
		// Just over 3 s, then two frames, must cover the boss's dying phase before the stage is
		// checked.
		Thread.sleep(3100);
		Phone.frames(2);
		assertEquals(2, game.stage);
		assertEquals(GameController.SCREEN_GAME, game.currentScreen);
		assertNull(game.boss);
		// The boss's 2000 and the stage's 1500.
		assertEquals(3500, game.score);
	}

	@Test
	public void theHelicopterBelow200HealthWaitsHalfItsDelay() throws Exception
	{
		Phone.start();
		Phone.newGame(5);
		GameController game = Phone.game;
		game.bossReady = true;
		Phone.frame();
		game.boss.y = 0;
		game.boss.health = 150;
		Phone.frames(20);
		Thread.sleep(50);
		Phone.frame();
		// Still waiting out its 2000 ms in state 0.
		assertEquals(0, game.boss.state);
	}

	@Test
	public void theStage5BossEndsTheGame() throws Exception
	{
		Phone.start();
		Phone.newGame(5);
		GameController game = Phone.game;
		game.bossReady = true;
		Phone.frame();
		assertEquals(3, game.boss.unitType);
		game.boss.health = 0;
		Phone.frames(2);
		// The game-finished picture while it dies.
		assertEquals(0xFFD700, Phone.pixel(88, 110));
		// The stage 5 boss needs just over 6 s before the end screen.
		Thread.sleep(6100);
		Phone.frame();
		assertEquals(GameController.SCREEN_ENDGAME, game.currentScreen);
		// The boss's 10000 and the stage's 5000: above the fifth best, so the name entry.
		assertEquals(15000, game.score);
		Phone.frame();
		assertEquals(GameController.SCREEN_GETNAME, game.currentScreen);
	}
}
