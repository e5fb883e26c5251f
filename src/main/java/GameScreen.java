import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends FullCanvas {
   public AmazonMIDlet midlet;
   public GameController game;
   public Timer timer;
   public FrameTask frameTask;

   public GameScreen(AmazonMIDlet midlet, Display display) {
      this.midlet = midlet;
      this.timer = new Timer();
      this.frameTask = new FrameTask(this);
      // FrameTask repeats every 60 ms, about 16 times a second, and starts at once.
      this.timer.schedule(this.frameTask, 0L, 60L);
      this.game = new GameController(this.midlet);
      this.game.canvas = this;
      this.game.initialize();
   }

   public final void paint(Graphics graphics) {
      this.game.render(graphics);
   }

   public final void hideNotify() {
      // Sets only a request flag, only in the game screen and only when not already paused.
      if (this.game.currentScreen == GameController.SCREEN_GAME && !this.game.paused) {
         this.game.pauseRequested = true;
      }

   }

   /**
    * -7 and -6 become 120 and Canvas.FIRE, so -6 and the fire action arrive alike. Other negative
    * codes go through getGameAction and are dropped when it returns 0.
    */
   public final void keyPressed(int keyCode) {
      if (keyCode == -7) {
         this.game.pressKey(120);
      } else if (keyCode == -6) {
         this.game.pressKey(Canvas.FIRE);
      } else if (keyCode > 0) {
         this.game.pressKey(keyCode);
      } else if (this.getGameAction(keyCode) != 0) {
         this.game.pressKey(this.getGameAction(keyCode));
      }

   }

   /**
    * Keep the same mapping as keyPressed so that every press gets a matching release.
    */
   public final void keyReleased(int keyCode) {
      if (keyCode == -7) {
         this.game.releaseKey(120);
      } else if (keyCode == -6) {
         this.game.releaseKey(Canvas.FIRE);
      } else if (keyCode > 0) {
         this.game.releaseKey(keyCode);
      } else if (this.getGameAction(keyCode) != 0) {
         this.game.releaseKey(this.getGameAction(keyCode));
      }

   }
}
