import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Issue 5: a hazard comes on screen as the world scrolls, hurts the player who walks into it and
// is dropped once it has scrolled off.
public class HazardTest
{
	@Test
	public void aHazardBecomesActiveHurtsAndIsDroppedOffScreen() throws Exception
	{
		Phone.start();
		Phone.newGame(1);
		GameController game = Phone.game;
		// The other enemies, shots and hazards are emptied so that only the hazard added below can
		// take the player's health.
		game.enemies.removeAllElements();
		game.enemyShots.removeAllElements();
		game.hazards.removeAllElements();
		// Walk up until the world scrolls, with the player in column 4 to 5.
		Phone.hold(Phone.action(Canvas.UP), 20);
		// Column 5, in the player's way, 60 pixels above the screen.
		Hazard h = new Hazard(0, 5, 0);
		h.posY = -60;
		game.hazards.addElement(h);
		Phone.frame();
		// Sixty pixels above the screen, it stays inactive but is kept in the list.
		assertFalse(h.active);
		assertEquals(1, game.hazards.size());

		// Set to 99 so that any loss from walking into the hazard shows in the last assertion.
		game.player.health = 99;
		int frames = 0;
		Phone.screen.keyPressed(Phone.action(Canvas.UP));
		// The 200-frame bound ends a failing run instead of looping for ever.
		for (; frames < 200 && !h.active; frames++)
			Phone.frame();
		assertTrue(h.onScreen);
		assertEquals(99, game.player.health);
		for (; frames < 200 && game.hazards.contains(h); frames++)
			Phone.frame();
		Phone.screen.keyReleased(Phone.action(Canvas.UP));
		assertFalse(game.hazards.contains(h));
		// Dropped only once it has passed the bottom of the 220-pixel screen.
		assertTrue(h.posY > 220);
		assertTrue("" + game.player.health, game.player.health < 99);
	}
}
