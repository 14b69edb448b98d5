package unnamed;

import javax.microedition.lcdui.Graphics;

//小游戏 (脚本 op 40)
public final class MiniGameOne extends Scene {
    public MiniGameOne(int level) {
    }

    public final void onEnter() {
    }

    public final void update() {
    }

    public final void render(Graphics g) {
    }

    public final void onKey(int key) {
        if (key == -7) {
            GameScreen.renderMode = 0;
            GameScreen.sceneState = 1;
        }
    }
}
