/*
 * Lists the four challenges, each marked completed or not from GameScreen.missionFlags through
 * Screen.missionIds, with a cursor that wraps. Confirm stores the chosen index, sets challengeMode
 * and switches to screen 4. Back clears challengeMode and switches to screen 3. loadStep hands the
 * entrance table to Screen and puts the cursor back on the last chosen challenge, so the order of
 * names must match the columns of challenges and the indices of Screen.missionIds.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;

//挑战模式 (画面 12)：列出小游戏挑战与完成标志，选一个进入它的场景；右软键回到标题
public final class ChallengeScene extends SceneBase {
    //每个挑战 k：[0][k] 场景, [1][k] 入口 (场景的入口脚本开始小游戏 k)
    private static final int[][] challenges = { { 40, 41, 42, 43 }, { 0, 0, 0, 0 } };
    private static final String[] names = { "快手", "赌坊", "辨色", "三才" };
    private int cursor = 0;

    public ChallengeScene(GameCanvas canvas) {
        this.host = canvas;
    }

    /**
     * Finishes loading in one step.
     */
    public final boolean loadStep() {
        Screen.challengeEntrances = challenges;
        this.cursor = Screen.challengeIndex;
        return true;
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x201810);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setColor(0xEEDDAA);
        g.drawString("挑战模式", Screen.centerX, 20, 17);
        for (int k = 0; k < names.length; ++k) {
            g.setColor(k == this.cursor ? 0xFFFF00 : 0xEEDDAA);
            // A flag of 1 means completed; any other value shows as not completed. Anchor 17
            // centres the text horizontally on the given x, with y as the top.
            g.drawString(names[k] + "  " + (GameScreen.missionFlags[Screen.missionIds[k]] == 1 ? "已完成" : "未完成"), Screen.centerX, 60 + k * 30, 17);
        }
        g.setColor(0xEEDDAA);
        // Anchor 36 is bottom-left and 40 is bottom-right, which puts the soft-key labels in the
        // screen corners.
        g.drawString("开始", 0, Screen.height, 36);
        g.drawString("返回", Screen.width, Screen.height, 40);
    }

    public final void update() {
    }

    public final void keyPressed(int key) {
        switch (key) {
            case -1:
                // Adding length - 1 steps back with wrap and no negative remainder. Example:
                // cursor 0 goes to 3.
                this.cursor = (this.cursor + names.length - 1) % names.length;
                break;
            case -2:
                this.cursor = (this.cursor + 1) % names.length;
                break;
            case -6:
            case -5:
                Screen.challengeMode = true;
                Screen.challengeIndex = this.cursor;
                GameMIDlet.screen.switchScreen(4);
                break;
            case -7:
                Screen.challengeMode = false;
                GameMIDlet.screen.switchScreen(3);
                break;
        }
    }

    public final void keyReleased(int key) {
    }

    public final void exit() {
    }
}
