/*
 * Reaction minigame run as a Scene. onEnter resets the score and arms a RandomTrigger, update
 * advances it each frame, onKey judges presses and render draws the panel. A non-null trigger
 * label means a signal is showing. If ticking clears the label, a signal that needed a key fails
 * the game; otherwise the next type is picked. A correct key during a signal re-arms the trigger
 * and counts a hit, and three hits win and set this game's mission flag. A wrong key, or any key
 * while no signal shows, fails. The protected hooks nextType, keyFor, labelFor and help are what
 * variants change.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;

//小游戏 0「快手」：随机时刻亮出信号，在信号消失前按对键；连中三次胜利，按错或按早失败
//MiniGameTwo、MiniGameThree 只换信号与对应的键
public class MiniGameOne extends Scene {
    protected final int gameId;
    protected final String title;
    protected RandomTrigger trigger;
    protected int hits = 0;
    //0 进行中, 1 胜利, 2 失败
    protected int result = 0;

    public MiniGameOne(int level) {
        this(0, "快手");
    }

    protected MiniGameOne(int gameId, String title) {
        this.gameId = gameId;
        this.title = title;
    }

    //下一个信号的类型 (RandomTrigger: 0 按*键, 1 蓝, 2 红)
    protected int nextType() {
        return 0;
    }

    //对这个信号该按的键；0 = 不该按
    protected int keyFor(int type) {
        // 42 is the key code of '*', matching the label.
        return 42;
    }

    protected String labelFor(int type) {
        return "按*键";
    }

    protected String help() {
        return "信号出现时按*键";
    }

    public final void onEnter() {
        this.hits = 0;
        this.result = 0;
        this.trigger = new RandomTrigger(this.nextType());
        this.trigger.randomize();
    }

    public final void update() {
        if (this.result != 0) {
            return;
        }
        if (this.trigger.label != null) {
            this.trigger.tick();
            //信号消失：该按而没按就输了
            if (this.trigger.label == null) {
                // keyFor returning 0 marks a signal meant to be let pass, so its ending only draws
                // the next type.
                if (this.keyFor(this.trigger.type) != 0) {
                    this.result = 2;
                } else {
                    this.trigger.type = this.nextType();
                }
            }
        } else if (this.trigger.isTriggered()) {
            this.trigger.setLabel(this.labelFor(this.trigger.type));
        }
    }

    public final void onKey(int key) {
        // Key -7 quits at any moment, even mid-game; render checks for the null trigger this
        // leaves behind.
        if (key == -7) {
            this.trigger = null;
            if (Screen.challengeMode) {
                GameMIDlet.screen.switchScreen(12);
            }
            GameScreen.renderMode = 0;
            GameScreen.sceneState = 1;
            return;
        }
        if (this.result != 0) {
            // Once a result is set, only -6 does anything: it restarts the game through onEnter.
            if (key == -6) {
                this.onEnter();
            }
            return;
        }
        // Pressing while no signal shows counts as too early, and any other key than keyFor's also
        // fails.
        if (this.trigger.label == null || key != this.keyFor(this.trigger.type)) {
            this.result = 2;
            return;
        }
        this.trigger.reset();
        this.trigger.type = this.nextType();
        this.trigger.randomize();
        // Pre-increment, so the third correct press wins. missionIds maps gameId to a flag index:
        // for example, game 0 sets missionFlags[20].
        if (++this.hits == 3) {
            this.result = 1;
            GameScreen.missionFlags[Screen.missionIds[this.gameId]] = 1;
        }
    }

    public final void render(Graphics g) {
        // Centres the 176x208 panel: on the 240x320 screen, left = 32 and top = 56.
        int left = (Screen.width - 176) / 2;
        int top = (Screen.height - 208) / 2;
        g.setClip(0, 0, Screen.width, Screen.height);
        DrawUtil.drawInsetBox(g, 0x332211, 0x443311, 0xEEDDAA, left, top, 176, 208);
        g.setColor(0xEEDDAA);
        g.drawString(this.title, Screen.centerX, top + 8, 17);
        g.drawString(this.help(), Screen.centerX, top + 30, 17);
        if (this.trigger != null && this.trigger.label != null) {
            // Type 0 gets a white box; other types take the trigger's colour code.
            g.setColor(this.trigger.type == 0 ? 0xFFFFFF : this.trigger.getCode());
            g.fillRect(Screen.centerX - 40, top + 60, 80, 60);
            g.setColor(0);
            g.drawString(this.trigger.label, Screen.centerX, top + 80, 17);
        }
        g.setColor(0xEEDDAA);
        g.drawString("命中 " + this.hits + "/3", Screen.centerX, top + 130, 17);
        if (this.result != 0) {
            g.drawString(this.result == 1 ? "挑战成功" : "挑战失败", Screen.centerX, top + 150, 17);
            // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, pinning the two soft-key
            // labels to the panel's lower corners.
            g.drawString("再来", left + 4, top + 204, 36);
        }
        g.drawString("返回", left + 172, top + 204, 40);
    }
}
