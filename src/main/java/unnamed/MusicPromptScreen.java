/*
 * Shows two logo splashes and then a yes/no prompt for music, timed by a counter that update
 * advances once per call. loadStep must run in state 0 to load the logos before anything is drawn.
 * draw picks a splash or the prompt from the counter, keyPressed stores the answer in
 * Screen.soundOn and switches the host to screen 10, and exit drops the images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicPromptScreen extends SceneBase {
    private int timer = 0;
    private Image[] logoImages = null;

    public MusicPromptScreen(GameCanvas canvas) {
        this.host = canvas;
    }

    /**
     * Loading happens only while state is 0; it also sets timer to -1, so the first update starts
     * the count at 0. Any other state is just advanced and reports false.
     */
    public final boolean loadStep() {
        if (this.state == 0) {
            this.timer = -1;
            this.logoImages = new Image[2];
            this.logoImages[0] = DrawUtil.loadImage("/logo/logo0.png");
            this.logoImages[1] = DrawUtil.loadImage("/logo/logo1.png");
            return true;
        }
        ++this.state;
        return false;
    }

    public final void draw(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        // Timer 0–19 shows the first logo at the top-left on an orange fill, and 20–39 the second
        // logo centered 42 pixels above the middle on black. From 40 on the prompt appears; anchor
        // 17 is HCENTER|TOP, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
        if (this.timer < 40) {
            if (this.timer < 20) {
                graphics.setColor(0xFF9000);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                graphics.drawImage(this.logoImages[0], 0, 0, 0);
                return;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.drawImage(this.logoImages[1], Screen.centerX, Screen.centerY - 42, 17);
            return;
        }
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        graphics.setColor(7410974);
        graphics.setFont(DrawUtil.font);
        graphics.drawString("是否开启音乐", Screen.centerX, Screen.centerY, 17);
        graphics.drawString("是", 0, Screen.height, 36);
        graphics.drawString("否", Screen.width, Screen.height, 40);
    }

    public final void update() {
        ++this.timer;
    }

    public final void keyPressed(int key) {
        // Keys count only from timer 41, one tick after the prompt first appears. -6 turns music
        // on and -7 turns it off, matching the yes label at bottom-left and the no label at
        // bottom-right; other keys are ignored.
        if (this.timer > 40) {
            boolean soundOn;
            switch (KeyMask.normalizeKey(key)) {
                case -6:
                    soundOn = true;
                    break;
                case -7:
                    soundOn = false;
                    break;
                default:
                    return;
            }
            Screen.soundOn = soundOn;
            this.host.switchScreen(10);
            this.timer = 1;
        }
    }

    public final void keyReleased(int key) {
    }

    public final void exit() {
        for (int i = 0; i < this.logoImages.length; ++i) {
            this.logoImages[i] = null;
        }
        this.logoImages = null;
        System.gc();
    }
}
