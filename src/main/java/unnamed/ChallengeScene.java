package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;

//挑战模式 (画面 12)
public final class ChallengeScene extends SceneBase {

    public ChallengeScene(GameCanvas canvas) {
        this.host = canvas;
    }

    public final boolean isFinished() {
        return true;
    }

    public final void draw(Graphics g) {
    }

    public final void update() {
    }

    public final void keyPressed(int key) {
        if (key == -7) {
            Screen.puzzleMode = false;
            GameMIDlet.screen.switchScreen(3);
        }
    }

    public final void keyReleased(int key) {
    }

    public final void exit() {
    }
}
