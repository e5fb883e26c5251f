import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Issue 4: the stage maps' blocked tiles against the player, the enemies and the shots.
public class MapTest
{
	/**
	 * Starts the stage with no enemies, enemy shots or hazards, so that only the map acts on the
	 * units a test adds.
	 */
	private static GameController clearedStage(int stage) throws Exception
	{
		Phone.start();
		Phone.newGame(stage);
		GameController game = Phone.game;
		game.enemies.removeAllElements();
		game.enemyShots.removeAllElements();
		game.hazards.removeAllElements();
		return game;
	}

	@Test
	public void aWalkerStopsAtRock() throws Exception
	{
		// Stage 1 starts with rock in column 0 beside the player.
		GameController game = clearedStage(1);
		// Forty frames are more than the walk to the rock needs, so the player is pressed against
		// it.
		Phone.hold(Phone.action(Canvas.LEFT), 40);
		PlayerController p = game.player;
		assertTrue(p.posX > 0);
		// The point checked is a quarter of the sprite in from its left and three quarters down.
		assertFalse(game.background.collides(p.posX + p.sheet.width / 4, p.posY + p.sheet.height * 3 / 4));
	}

	@Test
	public void theJetSkiLosesHealthOffTheTrack() throws Exception
	{
		// Stage 2, rows 49 to 68: a bank in column 0, water from column 1.
		GameController game = clearedStage(2);
		// Puts row 56, with tiles 16 pixels high, at the player's screen y, well inside rows 49 to
		// 68.
		game.background.scrollY = 56 * 16 - game.player.posY;
		Phone.frames(10);
		assertEquals(99, game.player.health);
		Phone.hold(Phone.action(Canvas.LEFT), 30);
		assertTrue(game.player.health < 99);
	}

	@Test
	public void theTankTurnsAtALowWall() throws Exception
	{
		// Stage 5, row 170: low walls in columns 0 and 10, which the tank cannot climb.
		GameController game = clearedStage(5);
		// 168 * 16 - 80 = 2608, which puts row 170 at screen y 2720 - 2608 = 112.
		game.background.scrollY = 168 * 16 - 80;
		EnemyUnit tank = new EnemyUnit(7, 4, 170, 0);
		game.enemies.addElement(tank);
		int min = tank.posX, max = tank.posX;
		for (int i = 0; i < 150; i++)
		{
			Phone.frame();
			min = Math.min(min, tank.posX);
			max = Math.max(max, tank.posX);
		}
		assertTrue(tank.alive);
		// Both ways, its leading quarter (the probe) never inside a wall tile.
		assertTrue("" + min, min < 64 && min + 46 / 4 >= 16);
		// 46 * 3 / 4 = 34: the leading point must stay left of x 160, where column 10 starts.
		assertTrue("" + max, max > 64 && max + 46 * 3 / 4 < 160);
	}

	@Test
	public void aShotDiesInRock() throws Exception
	{
		// Stage 1, rows 157 to 165: rock in columns 0 and 1, open below and to the right.
		GameController game = clearedStage(1);
		// 166 * 16 - 60 = 2596, so the rock's last row ends at screen y 59 and row 166 starts at
		// 60.
		game.background.scrollY = 166 * 16 - 60;
		Bullet walled = new Bullet(0, 20, 64, 0);
		Bullet open = new Bullet(0, 60, 64, 0);
		game.playerShots.addElement(walled);
		game.playerShots.addElement(open);
		Phone.frames(3);
		assertFalse(walled.alive);
		assertFalse(game.playerShots.contains(walled));
		assertTrue(open.alive);
	}
}
