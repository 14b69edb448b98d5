/*
 * Contract for a screen: draw itself, advance its state, react to key codes, and prepare on entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene
{
    public abstract void render(final Graphics graphics);

    public abstract void update();

    public abstract void onKey(final int key);

    public abstract void onEnter();
}
