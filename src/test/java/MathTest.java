import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Issue 3: Bullet's sine and cosine, an enemy's aim and an explosion's end.
public class MathTest
{
	@Test
	public void sinAndCosOfDegreesTimesAnAmplitude()
	{
		// Results are rounded to the nearest whole number: 100 * cos 30 = 86.6 gives 87.
		assertEquals(50, Bullet.sin(30, 100));
		assertEquals(87, Bullet.cos(30, 100));
		// Negative angles work too: 100 * sin -45 = -70.7 gives -71.
		assertEquals(-71, Bullet.sin(-45, 100));
		assertEquals(71, Bullet.cos(-45, 100));
		assertEquals(-100, Bullet.cos(180, 100));
		assertEquals(-87, Bullet.sin(240, 100));
		// 450 is a full turn plus 90.
		assertEquals(100, Bullet.sin(450, 100));
		assertEquals(0, Bullet.sin(0, 100));
	}

	@Test
	public void aTrooperAimsAtThePlayerBelowLeftAndRight() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		game.enemies.removeAllElements();
		game.enemyShots.removeAllElements();
		// The player's centre is at x posX + 15; the trooper's gun at its posX + 18.
		int centre = game.player.posX + 15;
		int[] guns = { centre, centre - 60, centre + 60 };
		for (int i = 0; i < 3; i++)
		{
			EnemyUnit e = new EnemyUnit(0, 0, 0, 6);
			e.posX = guns[i] - 18;
			// All three troopers are placed above the player.
			e.posY = 40;
			game.enemies.addElement(e);
		}
		// Stops once all three have fired; the 20-frame bound ends a failing run.
		for (int i = 0; i < 20 && game.enemyShots.size() < 3; i++)
			Phone.frame();
		assertEquals(3, game.enemyShots.size());
		// Two more frames give the side shots time to move off their guns' x.
		Phone.frames(2);
		// A shot at 0 degrees falls straight; to the left and right it moves that way.
		assertEquals(guns[0], ((Bullet)game.enemyShots.elementAt(0)).posX);
		assertTrue(((Bullet)game.enemyShots.elementAt(1)).posX > guns[1]);
		assertTrue(((Bullet)game.enemyShots.elementAt(2)).posX < guns[2]);
	}

	@Test
	public void anExplosionEndsAfterItsEightFrames() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		game.enemies.removeAllElements();
		game.effects.removeAllElements();
		Effect e = new Effect(0, 80, 80);
		game.effects.addElement(e);
		// Alive and listed through its eight frames, and gone from both on the ninth.
		Phone.frames(8);
		assertTrue(e.alive);
		assertTrue(game.effects.contains(e));
		Phone.frame();
		assertTrue(!e.alive && game.effects.isEmpty());
	}
}
