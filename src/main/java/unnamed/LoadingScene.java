/*
 * Shows a white screen with an animation, a label and a rising percentage while the queued next
 * screen loads, then hands control to it. update does the timing: on its third tick it clears
 * pressed keys and exits the previous screen, and later ticks poll the next screen's loadStep.
 * draw performs the handover after painting a frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends SceneBase {
    private boolean transitioning = false;
    private boolean destroyRequested = false;
    private AnimatedSprite loadingAnim = null;
    private int progress = 0;
    private int frameCount = 0;

    public LoadingScene(GameCanvas canvas) {
        this.host = canvas;
    }

    public final void exit() {
    }

    /**
     * Resets every counter so the scene can be reused. It must run before update or draw, because
     * both use loadingAnim without a null check.
     */
    public final boolean loadStep() {
        this.progress = 3;
        this.frameCount = 0;
        this.destroyRequested = false;
        this.transitioning = false;
        this.loadingAnim = new AnimatedSprite("/animationFile/xiaobai", 0);
        this.loadingAnim.setSequence(2);
        return true;
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
    }

    public final void draw(Graphics g) {
        DrawUtil.resetClip(g);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Screen.width, Screen.height);
        this.loadingAnim.drawFrame(g, 200, 293);
        DrawUtil.resetClip(g);
        g.setColor(0x71151E);
        // Anchor 17 (TOP | HCENTER) hangs the label just below the centre, and 33 (BOTTOM |
        // HCENTER) sets the percentage just above it.
        g.drawString("加载中", Screen.centerX, Screen.centerY + 2, 17);
        g.drawString(String.valueOf(this.progress) + "%", Screen.centerX, Screen.centerY - 3, 33);
        if (this.destroyRequested) {
            System.out.println("destroy");
            if (this.loadingAnim != null) {
                this.loadingAnim.release();
                this.loadingAnim = null;
            }

            this.progress = 0;
            this.destroyRequested = false;
            this.transitioning = false;
            GameCanvas.currentScreen = GameCanvas.nextScreen;
            GameCanvas.nextScreen = null;
        }

    }

    public final void update() {
        this.loadingAnim.advanceFrame();
        ++this.frameCount;
        // From 3 the progress alternates +5 and +6 (8, 14, 19, 25 …) and reaches exactly 80 on
        // tick 14.
        if (this.frameCount % 2 == 0) {
            this.progress = this.progress + 6;
        } else {
            this.progress = this.progress + 5;
        }

        if (this.progress == 80) {
            this.loadingAnim.setSequence(0);
        }

        if (this.progress > 100) {
            this.progress = 100;
        }

        // From tick 4 the else branch calls nextScreen.loadStep() every tick until it returns
        // true.
        if (this.frameCount == 3 && !this.transitioning) {
            this.transitioning = true;
            KeyMask.pressed = 0;
            if (GameCanvas.previousScreen != null) {
                GameCanvas.previousScreen.exit();
                GameCanvas.previousScreen = null;
                System.gc();
            }
        } else if (this.transitioning && GameCanvas.nextScreen != null && GameCanvas.nextScreen.loadStep()) {
            this.destroyRequested = true;
        }

    }
}
