package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//战斗：GameScreen 持有并逐帧驱动 (initBattle, updateBattle, render, handleKeyInput, releaseBattle)
public final class BattleScene {
    //敌人与脚本战斗的敌人类型(类型, 等级)
    public static TrailSprite[] monsters;
    public static byte[] monsterTypes;
    //战败时提供付费复活
    public static boolean skipIntro;
    //地图战斗 / 失败即结束
    public static boolean firstBattle = true;
    //脚本 op 25 {s16 (999 = 必须胜利), b}
    public static int[] pendingSaveState;
    public static boolean skillMenuEnabled = true;
    //0 胜利, 1 失败
    public static int resultFlag;
    public static boolean revivePending;
    public static boolean pendingLevelUp;
    public static boolean boostMode;
    public static int overlayColor = -1;
    public static boolean showSkillName;
    //主角站位
    public static int homeX = 190;

    public Vector pendingQueue = new Vector();
    public Player2[] heroActors;
    public int activeHeroIndex;
    public int activeMonsterIndex;
    public int roundCount;
    public int cursorOffset;
    public int selectedSkillLevel;
    public int targetIndex;
    public int targetCursor = -1;
    public boolean pendingExit;
    public int turnPhase;
    public int actionType;
    public int heroCursor;
    public int heroHomeY;
    public boolean isCritical;
    public int shakeOffset;
    public int shakeY;
    public Image screenBuffer;
    public Image[] fightImages;
    public AnimatedSprite2 flashEffect;
    public Label[] heroPopups;
    public String[] combatEntries = { "暴击", "偷取", "连击", "横扫", "会心" };

    public HudManager hud;
    public BattleEffects effects;
    private Random random = new Random();

    //头顶文字
    public static final class Label {
        public String text;
        public int timer;

        public final void show(String text) {
            this.text = text;
            this.timer = 10;
        }
    }

    public BattleScene() {
    }

    //队列：head = 正在执行的节点
    public static void prependNode(int code, Vector queue) {
        queue.insertElementAt(new Integer(code), queue.isEmpty() ? 0 : 1);
    }

    public static void appendNode(int code, Vector queue) {
        queue.addElement(new Integer(code));
    }

    public final void markActionDone(int code) {
        if (!this.pendingQueue.isEmpty()) {
            this.pendingQueue.removeElementAt(0);
        }
    }

    public final void initBattle() {
    }

    public final void updateBattle() {
    }

    public final void render(Graphics g) {
    }

    public final void handleKeyInput(int key) {
    }

    public final void releaseBattle() {
    }

    public final void loadSkillEffect(int skillId) {
    }

    public final boolean isTeamDefeated(int side) {
        if (side == 1) {
            for (int i = 0; i < this.heroActors.length; ++i) {
                if (this.heroActors[i].active) {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; i < monsters.length; ++i) {
            if (monsters[i].active) {
                return false;
            }
        }
        return true;
    }

    public final void showGameOver() {
    }

    public final void clearHeroStatuses() {
        for (int i = 0; i < this.heroActors.length; ++i) {
            this.heroActors[i].buffs = null;
        }
    }

    public final boolean rollCrit() {
        this.isCritical = Math.abs(this.random.nextInt()) % 100 < GameScreen.heroes[this.heroActors[this.activeHeroIndex].heroIndex].getAttackPoints();
        return this.isCritical;
    }

    public final void rollSteal(boolean sure) {
    }

    public final int calcPhysicalDamage(int hits, int enemy) {
        return 0;
    }

    public final int calcCritDamage(int percent, int enemy) {
        return 0;
    }

    public final void applyPhysicalAttack(int n, int hero) {
    }

    public final void applyMagicAttack(int n, int hero) {
    }

    public final void clearActionState() {
    }
}
