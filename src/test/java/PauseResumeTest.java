import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Jobs 11 and 12: the pause menu's Save, Resume and Exit, and the game menu's Resume of that save.
public class PauseResumeTest
{
	@Test
	public void pauseMenuSavesResumesAndExits() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		// An enemy shot whose posY tells running from paused.
		Bullet shot = new Bullet(6, 80, 40, 0);
		game.enemyShots.addElement(shot);
		Phone.key(-7);
		assertTrue(game.paused);
		// The menu keeps its last choice; start on Save.
		game.menu.selected = 0;
		int y = shot.posY;
		Phone.frames(5);
		// While paused, nothing moves.
		assertEquals(y, shot.posY);

		// Save, which runs on the menu's next frame
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.frame();
		// Opened with false, which throws if no store was made, so this proves the save wrote one.
		RecordStore rs = RecordStore.openRecordStore("AMAZON", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		// "Saving": the menu ignores keys for about 3.5 s.
		assertTrue(game.menu.saveCountdown > 0);
		Phone.key(Phone.action(Canvas.DOWN));
		// A key pressed while saving leaves the choice on Save.
		assertEquals(0, game.menu.selected);
		waitForSave();

		// Resume: play goes on.
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertFalse(game.paused);
		Phone.frames(2);
		// The shot moves again once play goes on.
		assertTrue(shot.posY > y);

		// Hiding the app pauses it too; then Exit.
		Phone.screen.hideNotify();
		Phone.frame();
		assertTrue(game.paused);
		// The menu has kept Resume, so one Down reaches Exit.
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_INTRO, game.currentScreen);
	}

	@Test
	public void resumeRestoresTheSavedGame() throws Exception
	{
		Phone.start();
		Phone.newGame(2);
		GameController game = Phone.game;
		// Stage 2 mid-way, with a boss, shots of both sides, an effect, enemies and hazards.
		game.bossReady = true;
		Phone.frames(20);
		Phone.key(Phone.action(Canvas.FIRE));
		game.enemyShots.addElement(new Bullet(6, 60, 60, 30));
		game.effects.addElement(new Effect(0, 50, 70));
		game.score = 1234;
		game.player.health = 55;
		Phone.key(-7);
		game.menu.selected = 0;
		// Taken before Save; nothing moves while paused, so it matches what is written.
		String saved = state(game);
		Phone.key(Phone.action(Canvas.FIRE));
		Phone.frame();
		waitForSave();
		// Exit
		Phone.key(Phone.action(Canvas.UP));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_INTRO, game.currentScreen);

		// Play, then Resume (Down to it) in the game menu.
		Phone.key(Phone.action(Canvas.FIRE));
		// With a save now present, Down from New Game stops on Resume.
		Phone.key(Phone.action(Canvas.DOWN));
		Phone.key(Phone.action(Canvas.FIRE));
		assertEquals(GameController.SCREEN_GAME, game.currentScreen);
		// Every field and the sampled map must match the saved state.
		assertEquals(saved, state(game));
	}

	// Seven dots, one each frame after 500 ms
	private static void waitForSave() throws Exception
	{
		// Eight waits of 510 ms, about 4.1 s, outlast the saving time; each is just over 500 ms,
		// so every frame finds its dot due.
		for (int i = 0; i < 8 && Phone.game.menu.saveCountdown > 0; i++)
		{
			Thread.sleep(510);
			Phone.frame();
		}
		assertEquals(0, Phone.game.menu.saveCountdown);
	}

	// What a resume must bring back, with the blocked tiles on screen for the map's position.
	private static String state(GameController g)
	{
		PlayerController p = g.player;
		StringBuffer s = new StringBuffer("stage " + g.stage + " score " + g.score + " speed " + g.scrollSpeed
			+ " boss " + (g.boss == null ? "-" : g.boss.unitType + " " + g.boss.x + "," + g.boss.y + " " + g.boss.health)
			+ "\nplayer " + p.posX + "," + p.posY + " " + p.health + " " + p.continues + " " + p.ammo[3] + " " + p.sheet.height);
		s.append("\nenemies");
		for (int i = 0; i < g.enemies.size(); i++)
		{
			EnemyUnit e = (EnemyUnit)g.enemies.elementAt(i);
			s.append(" " + e.type + ":" + e.posX + "," + e.posY + "," + e.health);
		}
		s.append("\nshots");
		// One loop over both lists, player shots first, so the order is part of what must match.
		for (int i = 0; i < g.playerShots.size() + g.enemyShots.size(); i++)
		{
			Bullet b = (Bullet)(i < g.playerShots.size() ? g.playerShots.elementAt(i) : g.enemyShots.elementAt(i - g.playerShots.size()));
			s.append(" " + b.type + ":" + b.posX + "," + b.posY);
		}
		s.append("\neffects");
		for (int i = 0; i < g.effects.size(); i++)
			s.append(" " + ((Effect)g.effects.elementAt(i)).kind + ":" + ((Effect)g.effects.elementAt(i)).x + "," + ((Effect)g.effects.elementAt(i)).y);
		s.append("\nhazards");
		for (int i = 0; i < g.hazards.size(); i++)
		{
			Hazard h = (Hazard)g.hazards.elementAt(i);
			s.append(" " + h.type + ":" + h.posX + "," + h.posY + "," + h.active);
		}
		s.append("\nmap " + g.background.scrollY + "\n");
		// Samples each tile's centre across the screen: x 8, 24, ... 168 in 11 columns, and y 0 to
		// 208 in 14 rows.
		for (int y = 0; y < 220; y += 16)
		{
			for (int x = 8; x < 176; x += 16)
				s.append(g.background.collides(x, y) ? '#' : '.');
			s.append('\n');
		}
		return s.toString();
	}
}
