import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 10: death, a continue spent after 5 s of blinking, an extra continue for 20000 points, and
// game over with none left.
public class DeathTest
{
	@Test
	public void deathSpendsAContinueThenGameOverOpensTheHiScores() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		PlayerController p = game.player;
		game.enemies.removeAllElements();
		game.enemyShots.removeAllElements();
		assertEquals(2, p.continues);
		p.health = 0;
		Phone.frame();
		assertEquals(12, p.state);
		assertTrue(p.blinking);
		// Just over the 5 s of blinking before the continue is spent.
		Thread.sleep(5100);
		Phone.frame();
		assertEquals(1, p.continues);
		assertEquals(99, p.health);
		assertTrue(p.state != 12);

		// With no continues left, this death ends the game.
		p.continues = 0;
		p.health = 0;
		Phone.frames(30);
		assertEquals(12, p.state);
		// GAME OVER in the middle of the screen
		assertEquals(0x3C0000, Phone.pixel(88, 110));
		Thread.sleep(5100);
		Phone.frames(2);
		// A score of 0 is not above the fifth best.
		assertEquals(GameController.SCREEN_HISCORE, game.currentScreen);
	}

	@Test
	public void aTankRunIntoHeadOnHitsOncePerStun() throws Exception
	{
		Phone.start();
		Phone.newGame(3);
		GameController game = Phone.game;
		PlayerController p = game.player;
		game.enemies.removeAllElements();
		game.enemyShots.removeAllElements();
		game.hazards.removeAllElements();
		EnemyUnit tank = new EnemyUnit(7, 0, 0, 6);
		tank.posX = p.posX;
		tank.posY = p.posY - 10;
		game.enemies.addElement(tank);
		Phone.frames(4);
		// 99 minus one 30-point contact over the 4 frames.
		assertEquals(69, p.health);
	}

	@Test
	public void twentyThousandPointsEarnAContinue() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		game.enemies.removeAllElements();
		// 19950 + 200 passes 20000: one continue is earned and 150 carries over.
		game.extraLifeProgress = 19950;
		EnemyUnit e = new EnemyUnit(0, 5, 0, 6);
		e.posY = 40;
		// Zero health, so it is destroyed and scored.
		e.health = 0;
		game.enemies.addElement(e);
		Phone.frames(2);
		// A trooper is worth 200 on medium.
		assertEquals(200, game.score);
		assertEquals(3, game.player.continues);
		assertEquals(150, game.extraLifeProgress);
	}
}
