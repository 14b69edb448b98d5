/*
 * Abstract scene contract that a GameCanvas host drives: draw, per-frame update, key press and
 * release, exit, and a boolean-returning loadStep.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneBase {
   public GameCanvas host = null;
   public int state = 0;

   public abstract void draw(Graphics graphics);

   public abstract void update();

   public abstract void keyPressed(int keyCode);

   public abstract void keyReleased(int keyCode);

   public abstract void exit();

   public abstract boolean loadStep();
}
