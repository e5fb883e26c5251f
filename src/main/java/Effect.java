/*
 * Explosion effects for the game, held in the game's effects list. The constructor that takes the
 * midlet must run first: it sets the shared midlet and random fields and loads both sprite sheets,
 * which the other constructors and update rely on. Kinds 0 and 1 are one-shot sprite animations.
 * Kinds 2 to 6 draw nothing themselves; for a fixed time each update call appends new kind 0 or 1
 * effects around their position. Kinds 2 and 3 also deal area damage once, when they are created.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Effect {
   /**
    * Shared by every effect and replaced each time the midlet constructor runs.
    */
   public static Random random;

   public Animator sprite;

   public int kind;

   public int x;

   public int y;

   public boolean alive;
   /**
    * Wall-clock start of the timed kinds 2 to 6, compared against System.currentTimeMillis in
    * update. Kinds 0 and 1 leave it at 0.
    */
   private long startTime;
   private static SpriteSheet bigExplosion = null;
   private static SpriteSheet smallExplosion = null;
   /**
    * Plays frame 3 down to 0 and back up again, with frames 0 and 3 each shown twice in a row.
    */
   public static int[] frameOrder = new int[]{3, 2, 1, 0, 0, 1, 2, 3};
   public static AmazonMIDlet midlet;

   /**
    * Damage is dealt only here, not per update. The overlap tests are strict, so a box that only
    * touches the square's edge is not hit. For example, with x = 100 and kind 2 the square spans
    * 60 to 140, and an enemy at posX 50 with width 16 reaches 66, so it is hit. For kinds other
    * than 2 and 3 no damage is dealt and startTime stays 0, but the sound still plays.
    */
   public Effect(int kind, int x, int y, int damage) {
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.alive = true;
      this.sprite = new Animator();
      PlayerController player = midlet.canvas.game.player;
      Vector enemies = midlet.canvas.game.enemies;
      Boss boss = midlet.canvas.game.boss;
      int index;
      // Area damage: everything overlapping the blast square loses health
      switch(this.kind) {
      case 2:
         this.startTime = System.currentTimeMillis();

         for(index = 0; index < enemies.size(); ++index) {
            EnemyUnit enemy = (EnemyUnit)enemies.elementAt(index);
            // Skips null entries and enemies that are off screen, dead or already dying.
            if (enemy != null && enemy.onScreen && enemy.alive && !enemy.dying && enemy.posX + enemy.animator.sheet.width > this.x - 40 && enemy.posX < this.x + 40 && enemy.posY + enemy.animator.sheet.height > this.y - 40 && enemy.posY < this.y + 40) {
               enemy.health -= damage;
            }
         }

         if (boss != null && boss.x + boss.width > this.x - 40 && boss.x < this.x + 40 && boss.y + boss.height > this.y - 40 && boss.y < this.y + 40) {
            boss.health -= damage;
         }

         if (player.posX + player.sheet.width > this.x - 40 && player.posX < this.x + 40 && player.posY + player.sheet.height > this.y - 40 && player.posY < this.y + 40) {
            player.health -= damage;
         }
         break;
      case 3:
         for(index = 0; index < enemies.size(); ++index) {
            EnemyUnit enemy = (EnemyUnit)enemies.elementAt(index);
            if (enemy != null && enemy.onScreen && enemy.alive && !enemy.dying && enemy.posX + enemy.animator.sheet.width > this.x - 32 && enemy.posX < this.x + 32 && enemy.posY + enemy.animator.sheet.height > this.y - 32 && enemy.posY < this.y + 32) {
               enemy.health -= damage;
            }
         }

         if (boss != null && boss.x + boss.width > this.x - 32 && boss.x < this.x + 32 && boss.y + boss.height > this.y - 32 && boss.y < this.y + 32) {
            boss.health -= damage;
         }

         if (player.posX + player.sheet.width > this.x - 32 && player.posX < this.x + 32 && player.posY + player.sheet.height > this.y - 32 && player.posY < this.y + 32) {
            player.health -= damage;
         }

         this.startTime = System.currentTimeMillis();
      }

      midlet.canvas.game.soundPlayer.play(3);
      this.sprite.setFrames(frameOrder);
   }

   /**
    * Only kinds 0 and 1 get a sprite sheet. Kinds 4 to 6 start their timer and play a sound.
    */
   public Effect(int kind, int x, int y) {
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.alive = true;
      this.sprite = new Animator();
      switch(this.kind) {
      case 0:
         this.sprite.setSheet(smallExplosion);
         break;
      case 1:
         this.sprite.setSheet(bigExplosion);
         break;
      case 4:
         this.startTime = System.currentTimeMillis();
         midlet.canvas.game.soundPlayer.play(3);
         break;
      case 5:
      case 6:
         this.startTime = System.currentTimeMillis();
         midlet.canvas.game.soundPlayer.play(4);
      }

      this.sprite.setFrames(frameOrder);
   }

   /**
    * The sheets are loaded only on the first call because of the null checks. Frame sizes are 32
    * for the big sheet and 16 for the small one.
    */
   public Effect(AmazonMIDlet midlet) {
      Effect.midlet = midlet;
      random = new Random();
      if (bigExplosion == null) {
         bigExplosion = new SpriteSheet();
         bigExplosion.load("/gfx/ExpBig.png", 32, 32);
      }

      if (smallExplosion == null) {
         smallExplosion = new SpriteSheet();
         smallExplosion.load("/gfx/ExpSmall.png", 16, 16);
      }

   }

   public final void update() {
      int dx;
      int dy;
      switch(this.kind) {
      case 0:
      case 1:
         // finished is read before this update call, so alive turns false one call after the
         // animation reports that it has finished.
         if (this.sprite.finished) {
            this.alive = false;
         }

         this.sprite.update();
         break;
      case 2:
         if (System.currentTimeMillis() - this.startTime < 1000L) {
            // nextInt() can be negative, so the offset ranges from -47 to 47 around the centre.
            // For example, -100 % 48 gives -4.
            dx = random.nextInt() % 48;
            dy = random.nextInt() % 48;
            // Adds one small explosion per update call, so the total number depends on how often
            // update is called during the second.
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
         } else {
            this.alive = false;
         }
         break;
      case 3:
         if (System.currentTimeMillis() - this.startTime < 1000L) {
            dx = random.nextInt() % 32;
            dy = random.nextInt() % 32;
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
         } else {
            this.alive = false;
         }
         break;
      case 4:
         if (System.currentTimeMillis() - this.startTime < 1000L) {
            dx = random.nextInt() % 32;
            dy = random.nextInt() % 32;
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
            dx = random.nextInt() % 32;
            dy = random.nextInt() % 32;
            // Kind 4 adds a small and a big explosion on each call for one second.
            midlet.canvas.game.effects.addElement(new Effect(1, this.x + dx, this.y + dy));
         } else {
            this.alive = false;
         }
         break;
      case 5:
         // Kind 5 follows the same pattern for three seconds, with a wider spread for the small
         // explosions.
         if (System.currentTimeMillis() - this.startTime < 3000L) {
            dx = random.nextInt() % 48;
            dy = random.nextInt() % 48;
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
            dx = random.nextInt() % 32;
            dy = random.nextInt() % 32;
            midlet.canvas.game.effects.addElement(new Effect(1, this.x + dx, this.y + dy));
         } else {
            this.alive = false;
         }
         break;
      case 6:
         // Kind 6 runs in three phases: small explosions only until 1 s, small and big ones until
         // 3 s, then small ones only until 6 s. Each branch reads the clock again.
         if (System.currentTimeMillis() - this.startTime < 1000L) {
            dx = random.nextInt() % 48;
            dy = random.nextInt() % 48;
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
         } else if (System.currentTimeMillis() - this.startTime < 3000L) {
            dx = random.nextInt() % 48;
            dy = random.nextInt() % 48;
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
            dx = random.nextInt() % 32;
            dy = random.nextInt() % 32;
            midlet.canvas.game.effects.addElement(new Effect(1, this.x + dx, this.y + dy));
         } else if (System.currentTimeMillis() - this.startTime < 6000L) {
            dx = random.nextInt() % 48;
            dy = random.nextInt() % 48;
            midlet.canvas.game.effects.addElement(new Effect(0, this.x + dx, this.y + dy));
         } else {
            this.alive = false;
         }
      }

   }

   public final void render(Graphics graphics) {
      // Only kinds 0 and 1 are painted. The emitter kinds show up only through the effects they
      // spawn.
      if (this.alive && this.kind != 2 && this.kind != 3 && this.kind != 4 && this.kind != 5 && this.kind != 6) {
         this.sprite.paint(graphics, this.x, this.y);
      }

   }

   /**
    * Writes 21 bytes: three ints, a boolean and a long. The animator state is not written.
    */
   public final void save(DataOutputStream stream) throws IOException {
      stream.writeInt(this.kind);
      stream.writeInt(this.x);
      stream.writeInt(this.y);
      stream.writeBoolean(this.alive);
      stream.writeLong(this.startTime);
   }

   /**
    * Reads the fields in the same order save writes them. startTime is an absolute clock value, so
    * a restored timed effect measures its age from the saved moment.
    */
   public final void load(DataInputStream stream) throws IOException {
      this.kind = stream.readInt();
      this.x = stream.readInt();
      this.y = stream.readInt();
      this.alive = stream.readBoolean();
      this.startTime = stream.readLong();
   }
}
