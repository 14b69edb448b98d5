/*
 * Runs a turn-based battle as a queue of integer step codes. The head of pendingQueue is the step
 * now running: updateBattle dispatches on it every frame, either handling it here or passing it to
 * HudManager or BattleEffects, and each step ends by calling markActionDone. When the queue is
 * empty, startRound fills it with one command node per hero, one node per enemy and a round-end
 * node, and the round-end node then appends codes 34 and 35. handleKeyInput acts only on the
 * victory node, or on a command node whose setup has run, and render picks its overlay from the
 * same head code. initBattle must run before any other call, because it builds the actors, hud and
 * effects.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//战斗：GameScreen 持有并逐帧驱动 (initBattle, updateBattle, render, handleKeyInput, releaseBattle)
//行动队列 pendingQueue 的队首是正在执行的节点；队列空时开始新的一回合
public final class BattleScene {
    //敌人与脚本战斗的敌人类型(类型, 等级)
    public static EnemyActor[] monsters;
    public static byte[] monsterTypes;
    //战败时提供付费复活
    public static boolean skipIntro;
    //地图战斗 / 失败即结束
    public static boolean firstBattle = true;
    //脚本 op 25 {s16 (999 = 必须胜利), b}
    public static int[] pendingSaveState;
    /**
     * When false, the skill command shows a message instead of opening the list. endBattle sets it
     * back to true.
     */
    public static boolean skillMenuEnabled = true;
    //0 胜利, 1 失败
    public static int resultFlag;
    /**
     * NODE_DEFEAT reads and clears this flag once the payment screen closes. When it is set, every
     * hero is restored to full hp and the battle goes on.
     */
    public static boolean revivePending;
    /**
     * waitForCommand uses this flag up for the hero now giving orders and queues NODE_KILL_ALL in
     * place of that hero's command.
     */
    public static boolean pendingLevelUp;
    public static boolean boostMode;
    public static int overlayColor = -1;
    /**
     * Set when a hero commits a skill and cleared by clearActionState. render shows the skill name
     * only while this is true.
     */
    public static boolean showSkillName;
    //主角站位
    public static int homeX = 190;

    //自己的节点：主角指令(+主角序号)、敌人行动(+敌人序号)、主角行动、回合结束、胜利、战败、秒杀
    private static final int NODE_COMMAND = 200;
    private static final int NODE_ENEMY = 300;
    private static final int NODE_HERO_ACTION = 101;
    private static final int NODE_ROUND_END = 103;
    private static final int NODE_VICTORY = 104;
    private static final int NODE_DEFEAT = 105;
    private static final int NODE_KILL_ALL = 106;

    /**
     * Order matters: handleKeyInput treats cursor 0 as attack, 1 as skill and any other value as
     * the kill-all purchase screen.
     */
    private static final String[] commands = { "攻击", "技能", "秒杀" };
    //出手或挨打一次加的怒气
    private static final int RAGE_PER_BLOW = 10;
    /**
     * Indexed by steal kind 0 to 3 in rollSteal. Kind 4, an item, shows the item's own name
     * instead.
     */
    private static final String[] stealNames = { "命", "精", "怒", "经验" };

    /**
     * Holds Integer codes. Element 0 stays at the head until markActionDone removes it, so a step
     * that is not finished runs again on the next frame.
     */
    public Vector pendingQueue = new Vector();
    public HeroActor[] heroActors;
    /**
     * On a hero's turn this is the hero acting. On an enemy's turn it is the hero being targeted.
     * Damage settled on enemies in updateBattle also adds rage to this hero.
     */
    public int activeHeroIndex;
    /**
     * The enemy that is acting, or the hero's chosen target.
     */
    public int activeMonsterIndex;
    public int buffIndex;
    public int effectSkill;
    public int selectedSkillLevel;
    public int targetIndex;
    public int targetCursor = -1;
    public boolean pendingExit;
    /**
     * Holds the code of the node whose one-time setup has already run, so waitForCommand and
     * startEnemyAction set up once per node. It is set to 0 when a hero commits, so the next node
     * with the same code sets up again.
     */
    public int turnPhase;
    /**
     * Case 4 queues this code again once the steal message has shown.
     */
    public int actionType;
    public int heroCursor;
    /**
     * Saved before the hero moves off for an action; case 23 puts the hero back at this y.
     */
    public int heroHomeY;
    public boolean isCritical;
    /**
     * While nonzero, render draws every monster 3 px lower.
     */
    public int shakeOffset;
    public int shakeY;
    public Image screenBuffer;
    public Image[] fightImages;
    public AnimatedSprite flashEffect;
    public Label[] heroPopups;
    public String[] combatEntries = { "暴击", "偷取", "连击", "横扫", "会心" };

    public HudManager hud;
    public BattleEffects effects;
    private Image background;
    private Random random = new Random();
    //指令菜单：0 指令, 1 技能, 2 目标
    private int menuLevel;
    private int menuCursor;
    /**
     * Built when the skill menu opens: the class skills, then the special skills.
     */
    private int[] skillList;
    private int chosenSkill;
    private String message = "";
    /**
     * Counted down each frame in updateBattle, and the message is cleared when it reaches 0.
     */
    private int messageTimer;
    private boolean musicStarted;
    private int rewardExp;
    private int rewardGold;
    private int kills;
    /**
     * Makes giveRewards pay out only once per battle.
     */
    private boolean rewarded;

    //头顶文字
    public static final class Label {
        public String text;
        public int timer;

        /**
         * Shows the text for 10 frames. updateBattle counts the timer down, and render draws the
         * text while the timer is above 0.
         */
        public final void show(String text) {
            this.text = text;
            this.timer = 10;
        }
    }

    public BattleScene() {
    }

    //插在队首之后：队首完成后紧接着执行
    public static void prependNode(int code, Vector queue) {
        // On an empty queue the node becomes the head at once. Example: queue [101, 202] with 23
        // prepended becomes [101, 23, 202].
        queue.insertElementAt(new Integer(code), queue.isEmpty() ? 0 : 1);
    }

    public static void appendNode(int code, Vector queue) {
        queue.addElement(new Integer(code));
    }

    /**
     * Removes the head whatever code is passed, so only the step at the head should call this. An
     * empty queue is left as it is.
     */
    public final void markActionDone(int code) {
        if (!this.pendingQueue.isEmpty()) {
            this.pendingQueue.removeElementAt(0);
        }
    }

    /**
     * Needs GameScreen.sceneState, GameScreen.heroes and either ScriptSystem.monsterPairs or
     * monsterTypes set beforehand. Clearing the queue at the end makes the first update after the
     * music frame start a new round.
     */
    public final void initBattle() {
        //地图战斗：场景的怪物组 (怪物, x), 等级 monsterLevel；脚本战斗：(类型, 等级)
        byte[] groups = GameScreen.sceneState == 0 ? ScriptSystem.monsterPairs : monsterTypes;
        // Two bytes per enemy, so an odd trailing byte is ignored.
        monsters = new EnemyActor[groups.length / 2];
        for (int i = 0; i < monsters.length; ++i) {
            int type = groups[i * 2];
            int level = GameScreen.sceneState == 0 ? GameScreen.monsterLevel : groups[i * 2 + 1];
            monsters[i] = new EnemyActor("/animationFile/bugbear" + type, 0, type);
            monsters[i].stats = new int[12];
            // Copies the 12 base stats, so the level scaling below does not change the shared
            // bugbearData row.
            System.arraycopy(GameScreen.bugbearData[type], 0, monsters[i].stats, 0, 12);
            //按等级成长：0 血, 1 攻, 2 防, 5 术攻, 6 术防
            for (int k = 0; k < 7; ++k) {
                if (k != 3 && k != 4) {
                    // Adds only the growth above level 1, so a level-1 enemy keeps its base stats.
                    // Example: if scaleByLevel gives 80 at level 5 and 20 at level 1, hp rises by
                    // 60.
                    monsters[i].stats[k] += Hero.scaleByLevel(level, k) - Hero.scaleByLevel(1, k);
                }
            }
            monsters[i].drawX = monsters[i].posX = 60;
            // Enemies stand in the left column, 55 px apart: enemy 0 at y 120 and enemy 1 at 175.
            monsters[i].drawY = monsters[i].posY = 120 + i * 55;
            monsters[i].setSequence(0);
        }
        this.heroActors = new HeroActor[GameScreen.heroes.length];
        this.heroPopups = new Label[this.heroActors.length];
        for (int i = 0; i < this.heroActors.length; ++i) {
            this.heroActors[i] = new HeroActor("/animationFile/hero10" + i, i);
            this.heroActors[i].posX = homeX;
            this.heroActors[i].posY = 120 + i * 55;
            // Heroes who start with 0 hp are inactive and use sequence 6.
            this.heroActors[i].active = GameScreen.heroes[i].hp > 0;
            this.heroActors[i].updateIdle();
            this.heroActors[i].setSequence(this.heroActors[i].active ? this.heroActors[i].idleSequence : 6);
            this.heroPopups[i] = new Label();
        }
        this.hud = new HudManager(this);
        this.effects = new BattleEffects(this);
        //[23]: 5×7 的数字
        this.fightImages = new Image[24];
        // Only index 23 is loaded here.
        this.fightImages[23] = DrawUtil.loadImage("/fightmenu/23.png");
        this.background = DrawUtil.loadImage("/animationFile/fight/bg" + ScriptSystem.battleScene + ".png");
        this.flashEffect = new AnimatedSprite("/animationFile/flash", 0);
        HudManager.skill = -1;
        // Loads skill animation 0, so HudManager.skillAnim is never null while render may draw it.
        this.loadSkillEffect(0);
        this.buffIndex = 0;
        this.pendingQueue.removeAllElements();
    }

    public final void updateBattle() {
        //第一帧：战斗音乐 (loadingStep 10 → 11)
        if (!this.musicStarted) {
            this.musicStarted = true;
            // Returns after asking for loading step 10, so battle logic starts on the next frame.
            GameScreen.loadingStep = 10;
            GameScreen.isLoading = true;
            return;
        }
        // The message clears only on the frame the timer falls from 1 to 0.
        if (this.messageTimer > 0 && --this.messageTimer == 0) {
            this.message = "";
        }
        for (int i = 0; i < this.heroPopups.length; ++i) {
            if (this.heroPopups[i].timer > 0) {
                --this.heroPopups[i].timer;
            }
        }
        //HudManager 记下的伤害每帧结算到敌人血量；打中一下，出手的主角涨怒气
        for (int i = 0; i < monsters.length; ++i) {
            if (monsters[i].hpChanges[0] < 0) {
                // Any negative change credits the hero at activeHeroIndex. This includes hp taken
                // by a steal in rollSteal.
                this.addRage(this.activeHeroIndex, RAGE_PER_BLOW);
            }
            monsters[i].stats[0] += monsters[i].hpChanges[0];
            // Hp may go below 0 here; countDeaths clamps it to 0 when it marks the death.
            monsters[i].hpChanges[0] = 0;
            monsters[i].advanceTrail();
        }
        if (this.pendingQueue.isEmpty()) {
            // startRound always adds at least one node, so elementAt(0) below has a head to read.
            this.startRound();
        }
        int code = ((Integer) this.pendingQueue.elementAt(0)).intValue();
        // Tested before the command range, because every enemy code is also 200 or more.
        if (code >= NODE_ENEMY) {
            this.startEnemyAction(code);
            return;
        }
        if (code >= NODE_COMMAND) {
            this.waitForCommand(code);
            return;
        }
        switch (code) {
            case 4:
                //偷取的结果显示一会儿
                if (this.messageTimer <= 1) {
                    // The requeued code goes right after the head, then the head is removed, so it
                    // runs on the next frame.
                    prependNode(this.actionType, this.pendingQueue);
                    this.markActionDone(code);
                }
                return;
            case 23:
                // The hero's action is over: the hero goes home and the per-action flags are
                // cleared. countDeaths may then replace the whole queue with the victory node.
                this.heroActors[this.activeHeroIndex].posX = homeX;
                this.heroActors[this.activeHeroIndex].posY = this.heroHomeY;
                this.heroActors[this.activeHeroIndex].setSequence(this.heroActors[this.activeHeroIndex].idleSequence);
                this.clearActionState();
                this.markActionDone(code);
                this.countDeaths();
                return;
            case 25:
                this.hud.processTurn(code);
                return;
            case 26:
                // The enemy has finished: it is put back at its draw position and every hero
                // returns to idle, or to sequence 6 if down. Defeat is checked only after the node
                // is removed.
                monsters[this.activeMonsterIndex].posX = monsters[this.activeMonsterIndex].drawX;
                monsters[this.activeMonsterIndex].posY = monsters[this.activeMonsterIndex].drawY;
                for (int i = 0; i < this.heroActors.length; ++i) {
                    if (this.heroActors[i].active) {
                        this.heroActors[i].setSequence(this.heroActors[i].idleSequence);
                    } else {
                        this.heroActors[i].setSequence(6);
                    }
                }
                this.markActionDone(code);
                if (this.isTeamDefeated(1)) {
                    this.defeat();
                }
                return;
            case 28:
                this.effects.updateDamageTurn(code);
                return;
            case 29:
                this.effects.updateSelection(code);
                return;
            case 31:
                this.markActionDone(code);
                this.countDeaths();
                return;
            case 33:
                this.effects.updateSkillTurn(code);
                return;
            case 34:
                this.effects.runEnemyTurn(monsters, code);
                return;
            case 35:
                this.effects.runPlayerTurn(this.heroActors, code);
                return;
            case 41:
                this.effects.updatePlayerTurn(code);
                return;
            case NODE_HERO_ACTION:
                this.hud.runAction(code);
                return;
            case NODE_KILL_ALL:
                this.hud.resolveAttack(code);
                return;
            case NODE_ROUND_END:
                // Buffs tick first, then the indexes are reset for the enemy-side pass (34) and
                // the hero-side pass (35). After those two, the empty queue starts the next round.
                this.effects.tickBuffs(monsters, this.heroActors);
                this.activeMonsterIndex = 0;
                this.activeHeroIndex = 0;
                this.buffIndex = 0;
                this.markActionDone(code);
                appendNode(34, this.pendingQueue);
                appendNode(35, this.pendingQueue);
                return;
            case NODE_DEFEAT:
                //等付费复活的结果
                if (Screen.paymentOpen) {
                    return;
                }
                // A bought revive restores every hero to full hp. Clearing the queue and
                // pendingExit makes the next frame start a fresh round.
                if (revivePending) {
                    revivePending = false;
                    this.pendingExit = false;
                    for (int i = 0; i < this.heroActors.length; ++i) {
                        GameScreen.heroes[i].hp = GameScreen.heroes[i].maxHp;
                        this.heroActors[i].active = true;
                        this.heroActors[i].updateIdle();
                        this.heroActors[i].setSequence(0);
                    }
                    this.pendingQueue.removeAllElements();
                    return;
                }
                this.showGameOver();
                return;
            default:
                return;
        }
    }

    //新的一回合：每个活着的主角下指令，然后每个活着的敌人行动，最后回合结束
    private void startRound() {
        if (this.pendingExit) {
            appendNode(NODE_DEFEAT, this.pendingQueue);
            return;
        }
        for (int i = 0; i < this.heroActors.length; ++i) {
            appendNode(NODE_COMMAND + i, this.pendingQueue);
        }
        for (int i = 0; i < monsters.length; ++i) {
            appendNode(NODE_ENEMY + i, this.pendingQueue);
        }
        appendNode(NODE_ROUND_END, this.pendingQueue);
    }

    private void waitForCommand(int code) {
        int hero = code - NODE_COMMAND;
        // A dead or stunned hero loses the turn by dropping the node at once.
        if (!this.heroActors[hero].active || BattleEffects.hasPlayerStunBuff(this.heroActors[hero])) {
            this.markActionDone(code);
            return;
        }
        // The menu resets only when this node is first reached. After that the node waits, frame
        // after frame, for handleKeyInput to commit.
        if (this.activeHeroIndex != hero || this.turnPhase != code) {
            this.activeHeroIndex = hero;
            this.turnPhase = code;
            this.menuLevel = 0;
            this.menuCursor = 0;
        }
        //付费秒杀成功
        if (pendingLevelUp) {
            pendingLevelUp = false;
            this.heroHomeY = this.heroActors[hero].posY;
            this.loadSkillEffect(12);
            this.heroActors[hero].setSequence(3);
            // NODE_KILL_ALL goes right after the command node, then the command node is removed,
            // so the kill-all runs next.
            prependNode(NODE_KILL_ALL, this.pendingQueue);
            this.markActionDone(code);
        }
    }

    private void startEnemyAction(int code) {
        int enemy = code - NODE_ENEMY;
        // A dead or stunned enemy loses the turn in the same way.
        if (!monsters[enemy].active || BattleEffects.hasEnemyStunBuff(monsters[enemy])) {
            this.markActionDone(code);
            return;
        }
        if (this.turnPhase != code) {
            this.turnPhase = code;
            this.activeMonsterIndex = enemy;
            //随机一个活着的主角
            int target = Math.abs(this.random.nextInt()) % this.heroActors.length;
            while (!this.heroActors[target].active) {
                target = (target + 1) % this.heroActors.length;
            }
            this.activeHeroIndex = target;
            //怪物技能：(技能, 几率) 成对
            HudManager.skill = -1;
            int[] skills = GameScreen.bugbearSkills[monsters[enemy].monsterType];
            // Pairs are tried in order, each with its own percent roll, and the first roll that
            // passes wins. Example {5, 30, 7, 50}: skill 5 at 30%, otherwise skill 7 at 50%,
            // otherwise skill stays -1. A trailing unpaired value is ignored.
            for (int i = 0; i + 1 < skills.length; i += 2) {
                if (Math.abs(this.random.nextInt()) % 100 < skills[i + 1]) {
                    HudManager.skill = skills[i];
                    this.loadSkillEffect(skills[i]);
                    break;
                }
            }
            monsters[enemy].setSequence(0);
        }
        // Runs on every frame of this node, not only on the first.
        this.hud.processTurn(code);
    }

    //结算死亡；敌人全灭则胜利
    private void countDeaths() {
        for (int i = 0; i < monsters.length; ++i) {
            // The active check keeps each enemy from being counted twice. Column 10 of its data
            // row is its exp and column 11 its gold.
            if (monsters[i].active && monsters[i].stats[0] <= 0) {
                monsters[i].stats[0] = 0;
                monsters[i].active = false;
                monsters[i].setSequence(3);
                this.rewardExp += GameScreen.bugbearData[monsters[i].monsterType][10];
                this.rewardGold += GameScreen.bugbearData[monsters[i].monsterType][11];
                ++this.kills;
            }
        }
        if (this.isTeamDefeated(0)) {
            // On victory the queue holds only NODE_VICTORY, which waits for a confirm key in
            // handleKeyInput.
            this.pendingQueue.removeAllElements();
            appendNode(NODE_VICTORY, this.pendingQueue);
            this.giveRewards();
        }
    }

    //经验与金钱 (付费的双倍经验 purchaseCounts[1], 双倍金钱 purchaseCounts[3])
    private void giveRewards() {
        if (this.rewarded) {
            return;
        }
        this.rewarded = true;
        if (PaymentMenu.purchaseCounts[1] != 0) {
            this.rewardExp *= 2;
        }
        if (PaymentMenu.purchaseCounts[3] != 0) {
            this.rewardGold *= 2;
        }
        // Every living hero gets the full exp. Gold and the kill count go to hero 0 only. Example:
        // 30 exp with double exp bought gives each living hero 60.
        for (int i = 0; i < this.heroActors.length; ++i) {
            if (this.heroActors[i].active) {
                GameScreen.heroes[i].adjustStat(-2, this.rewardExp);
            }
        }
        GameScreen.heroes[0].adjustStat(-1, this.rewardGold);
        GameScreen.heroes[0].adjustStat(-16, this.kills);
        resultFlag = 0;
    }

    //战败：地图战斗或必须胜利的战斗结束游戏 (可付费复活)，可输的脚本战斗回到脚本
    private void defeat() {
        resultFlag = 1;
        // Only when skipIntro is set and item 7 has been bought does a defeat open payment screen
        // 6. The lone NODE_DEFEAT then waits for the result.
        if (firstBattle || pendingSaveState[0] == 999) {
            if (skipIntro && PaymentMenu.purchaseCounts[7] != 0) {
                GameCanvas.gameState.open(6);
                this.pendingExit = true;
                this.pendingQueue.removeAllElements();
                appendNode(NODE_DEFEAT, this.pendingQueue);
                return;
            }
            this.showGameOver();
            return;
        }
        this.clearHeroStatuses();
        this.turnPhase = 0;
        this.pendingQueue.removeAllElements();
        // Code -1 matches no case, so the battle idles while the loading step switches away.
        appendNode(-1, this.pendingQueue);
        this.leave();
    }

    //回到地图 (loadingStep 0 → 4 → 3) 或脚本 (7 → 8 → 6)
    private void leave() {
        GameScreen.loadingStep = firstBattle ? 0 : 7;
        GameScreen.isLoading = true;
        endBattle();
    }

    private static void endBattle() {
        // Puts the static flags back to their defaults for the next battle.
        firstBattle = true;
        skillMenuEnabled = true;
        revivePending = false;
        pendingLevelUp = false;
    }

    /**
     * Keys -1 and -2 move the cursor, with -1 going back. Keys -5 and -6 confirm, and -7 returns
     * to the top menu.
     */
    public final void handleKeyInput(int key) {
        if (this.pendingQueue.isEmpty()) {
            return;
        }
        int code = ((Integer) this.pendingQueue.elementAt(0)).intValue();
        if (code == NODE_VICTORY) {
            if (key == -6 || key == -5) {
                this.pendingQueue.removeAllElements();
                appendNode(-1, this.pendingQueue);
                this.leave();
            }
            return;
        }
        // Menu keys count only while the head is a command node whose setup has run.
        if (code < NODE_COMMAND || code >= NODE_ENEMY || this.turnPhase != code) {
            return;
        }
        Hero hero = GameScreen.heroes[this.activeHeroIndex];
        int count = this.menuSize();
        switch (key) {
            case -1:
            case -2:
                do {
                    // Adding count - 1 steps back one place with wrap. Example: count 3, cursor 0,
                    // key -1 gives 2. On the target menu, dead enemies are skipped.
                    this.menuCursor = (this.menuCursor + (key == -1 ? count - 1 : 1)) % count;
                } while (this.menuLevel == 2 && !monsters[this.menuCursor].active);
                return;
            case -7:
                if (this.menuLevel > 0) {
                    this.menuLevel = 0;
                    this.menuCursor = 0;
                }
                return;
            case -6:
            case -5:
                break;
            default:
                return;
        }
        switch (this.menuLevel) {
            // Top menu: cursor 0 is a plain attack (chosenSkill -1) that goes straight to targets,
            // 1 opens the skill list, and 2 opens purchase screen 8.
            case 0:
                if (this.menuCursor == 0) {
                    this.chosenSkill = -1;
                    this.chooseTarget();
                } else if (this.menuCursor == 1) {
                    if (!skillMenuEnabled) {
                        this.showMessage("无法使用技能");
                        return;
                    }
                    this.skillList = new int[hero.classSkills.length + hero.classSpecialSkills.length];
                    System.arraycopy(hero.classSkills, 0, this.skillList, 0, hero.classSkills.length);
                    System.arraycopy(hero.classSpecialSkills, 0, this.skillList, hero.classSkills.length, hero.classSpecialSkills.length);
                    this.menuLevel = 1;
                    this.menuCursor = 0;
                } else {
                    GameCanvas.gameState.open(8);
                }
                return;
            case 1:
                int skill = this.skillList[this.menuCursor];
                //技能 < 10 耗魔, 其余耗怒
                if ((skill < 10 ? hero.mp : hero.rage) < skillCost(hero, skill)) {
                    this.showMessage(skill < 10 ? "魔法不足" : "怒气不足");
                    return;
                }
                this.chosenSkill = skill;
                this.chooseTarget();
                return;
            default:
                // On the target menu, the cursor is the index of the chosen enemy.
                this.startHeroAction(this.menuCursor);
        }
    }

    //指令、技能或目标的个数
    private int menuSize() {
        return this.menuLevel == 0 ? commands.length : this.menuLevel == 1 ? this.skillList.length : monsters.length;
    }

    public static int skillCost(Hero hero, int skill) {
        // Columns from 5 hold the cost for each skill level. Example: level 2 reads column 7.
        return Hero.skillBaseValues[skill][5 + hero.getSkillLevel(skill)];
    }

    private void chooseTarget() {
        this.menuLevel = 2;
        this.menuCursor = 0;
        // Starts on the first living enemy. While a command node is waiting, some enemy is still
        // alive, because victory clears the queue.
        while (!monsters[this.menuCursor].active) {
            ++this.menuCursor;
        }
    }

    /**
     * The mp or rage cost is paid here, when the target is confirmed, not when the skill is
     * picked. NODE_HERO_ACTION is placed after the command node, which is then removed, so the
     * action starts on the next frame.
     */
    private void startHeroAction(int target) {
        HeroActor actor = this.heroActors[this.activeHeroIndex];
        Hero hero = GameScreen.heroes[this.activeHeroIndex];
        this.activeMonsterIndex = target;
        this.heroHomeY = actor.posY;
        HudManager.skill = this.chosenSkill;
        HudManager.step = HudManager.counter = 0;
        if (this.chosenSkill >= 0) {
            this.selectedSkillLevel = hero.getSkillLevel(this.chosenSkill);
            if (this.chosenSkill < 10) {
                hero.mp -= skillCost(hero, this.chosenSkill);
            } else {
                hero.rage -= skillCost(hero, this.chosenSkill);
            }
            showSkillName = true;
            this.loadSkillEffect(this.chosenSkill);
            //HudManager 从这里开始：偷取先走到敌人面前 (0 → 7)，横扫直接 7，其余技能 3 → 4
            actor.setSequence(this.chosenSkill == 3 || this.chosenSkill == 11 ? 0 : this.chosenSkill == 4 || this.chosenSkill == 13 ? 7 : 3);
        } else {
            this.selectedSkillLevel = 0;
            actor.setSequence(0);
        }
        this.menuLevel = 0;
        this.turnPhase = 0;
        prependNode(NODE_HERO_ACTION, this.pendingQueue);
        this.markActionDone(NODE_COMMAND + this.activeHeroIndex);
    }

    private void showMessage(String text) {
        this.message = text;
        // Shows for 15 frames and replaces any message already showing.
        this.messageTimer = 15;
    }

    /**
     * Draws, in order: the background (or a plain fill if the image failed to load), enemies,
     * heroes with popups, the overlay for the head step, the skill name, the status bar, the menu,
     * the victory box and any message. Anchor 17 centres text horizontally on the given x, with y
     * as the top.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        if (this.background != null) {
            g.drawImage(this.background, 0, 0, 0);
        } else {
            g.setColor(0x203040);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
        int shake = this.shakeOffset != 0 ? 3 : 0;
        for (int i = 0; i < monsters.length; ++i) {
            // The shake offset is added only for drawing and then taken off again, so logic
            // positions stay the same.
            monsters[i].posY += shake;
            monsters[i].draw(this.effects, g);
            monsters[i].posY -= shake;
        }
        for (int i = 0; i < this.heroActors.length; ++i) {
            this.heroActors[i].draw(this.effects, g);
            if (this.heroPopups[i].timer > 0) {
                g.setColor(0xFFFF00);
                g.drawString(this.heroPopups[i].text, this.heroActors[i].posX, this.heroActors[i].posY - 50, 17);
            }
        }
        // An empty queue gives -1, which picks no overlay.
        int code = this.pendingQueue.isEmpty() ? -1 : ((Integer) this.pendingQueue.elementAt(0)).intValue();
        switch (code) {
            case NODE_HERO_ACTION:
                this.hud.render(g);
                break;
            case 25:
                this.hud.renderFlash(g);
                if (HudManager.skill != -1) {
                    HudManager.skillAnim.drawFrame(g, this.heroActors[this.activeHeroIndex].posX, this.heroActors[this.activeHeroIndex].posY);
                }
                break;
            case NODE_KILL_ALL:
                HudManager.drawSkillAnim(g);
                break;
            case 28:
                this.effects.drawDamageEffect(g);
                break;
            case 29:
                this.effects.drawSelection(g);
                break;
            case 33:
                this.effects.drawSkillEffect(g);
                break;
            case 41:
                this.effects.drawPlayerEffect(g);
                break;
        }
        HudManager.clipToScreen(g);
        // The range check keeps an enemy skill id without a text row from being looked up.
        if (showSkillName && HudManager.skill >= 0 && HudManager.skill < Hero.skillTexts.length) {
            g.setColor(0xFFFFFF);
            g.drawString(Hero.skillTexts[HudManager.skill][0], Screen.centerX, 20, 17);
        }
        this.renderStatus(g);
        if (code >= NODE_COMMAND && code < NODE_ENEMY && this.turnPhase == code) {
            this.renderMenu(g);
        }
        if (code == NODE_VICTORY) {
            DrawUtil.drawInsetBox(g, 0x332211, 0x443311, 0xEEDDAA, Screen.centerX - 80, Screen.centerY - 30, 160, 60);
            g.setColor(0xEEDDAA);
            g.drawString("战斗胜利", Screen.centerX, Screen.centerY - 26, 17);
            g.drawString("经验+" + this.rewardExp + " 金钱+" + this.rewardGold, Screen.centerX, Screen.centerY - 6, 17);
        }
        if (!this.message.equals("")) {
            DrawUtil.drawInsetBox(g, 0x332211, 0x443311, 0xEEDDAA, Screen.centerX - 60, Screen.centerY - 12, 120, 24);
            g.setColor(0xEEDDAA);
            g.drawString(this.message, Screen.centerX, Screen.centerY - 8, 17);
        }
    }

    //底部：每个主角的 命/精/怒
    private void renderStatus(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setFont(DrawUtil.font);
        for (int i = 0; i < this.heroActors.length; ++i) {
            Hero hero = GameScreen.heroes[i];
            int x = i * 80;
            g.setColor(i == this.activeHeroIndex ? 0x665533 : 0x332211);
            g.fillRect(x, Screen.height - 40, 80, 40);
            g.setColor(0xEEDDAA);
            g.drawString("命" + hero.hp + "/" + hero.maxHp, x + 2, Screen.height - 40, 0);
            g.drawString("精" + hero.mp + " 怒" + hero.rage, x + 2, Screen.height - 20, 0);
        }
    }

    private void renderMenu(Graphics g) {
        int count = this.menuSize();
        // The target menu draws a frame around the chosen enemy instead of a list.
        if (this.menuLevel == 2) {
            g.setColor(0xFFFF00);
            g.drawRect(monsters[this.menuCursor].posX - 16, monsters[this.menuCursor].posY - 40, 32, 42);
            return;
        }
        int width = this.menuLevel == 0 ? 60 : 110;
        // The box is 20 px per row plus 6. Example: the 3 commands make a box 66 px high.
        DrawUtil.drawInsetBox(g, 0x332211, 0x443311, 0xEEDDAA, 120, 20, width, count * 20 + 6);
        for (int i = 0; i < count; ++i) {
            g.setColor(i == this.menuCursor ? 0xFFFF00 : 0xEEDDAA);
            String text = this.menuLevel == 0 ? commands[i] : "";
            if (this.menuLevel == 1) {
                int skill = this.skillList[i];
                text = Hero.skillTexts[skill][0] + (skill < 10 ? " 精" : " 怒") + skillCost(GameScreen.heroes[this.activeHeroIndex], skill);
            }
            g.drawString(text, 126, 23 + i * 20, 0);
        }
    }

    /**
     * Releases sprites and drops images once the battle is over. The static monsters array is
     * kept, but its sprites are released.
     */
    public final void releaseBattle() {
        for (int i = 0; i < monsters.length; ++i) {
            monsters[i].release();
        }
        for (int i = 0; i < this.heroActors.length; ++i) {
            this.heroActors[i].release();
        }
        if (HudManager.skillAnim != null) {
            HudManager.skillAnim.release();
            HudManager.skillAnim = null;
        }
        this.flashEffect.release();
        this.flashEffect = null;
        this.fightImages = null;
        this.background = null;
        this.screenBuffer = null;
        System.gc();
    }

    public final void loadSkillEffect(int skillId) {
        // The old animation is released first, so only one skill animation is held at a time.
        if (HudManager.skillAnim != null) {
            HudManager.skillAnim.release();
        }
        HudManager.skillAnim = new AnimatedSprite("/animationFile/skill" + skillId, 0);
    }

    /**
     * Side 1 checks the heroes and any other value checks the enemies. A side with no active
     * member, or no members at all, counts as defeated.
     */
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

    //游戏结束，回到标题
    public final void showGameOver() {
        this.pendingQueue.removeAllElements();
        // The -1 head matches no step, so nothing more runs before the switch to screen 3.
        appendNode(-1, this.pendingQueue);
        endBattle();
        GameMIDlet.screen.switchScreen(3);
    }

    public final void clearHeroStatuses() {
        for (int i = 0; i < this.heroActors.length; ++i) {
            this.heroActors[i].buffs = null;
        }
    }

    public final boolean rollCrit() {
        // The crit chance in percent is the hero's attack points. Example: 25 points gives a crit
        // when the roll 0 to 99 is below 25. The result stays in isCritical, which the damage
        // methods read, until clearActionState clears it.
        this.isCritical = Math.abs(this.random.nextInt()) % 100 < GameScreen.heroes[this.heroActors[this.activeHeroIndex].heroIndex].getAttackPoints();
        return this.isCritical;
    }

    //偷取：sure (探囊取物) 必定成功, 顺手牵羊按技能等级的几率 (skillBaseValues[3])
    //从目标敌人身上偷：命 (它血量的一成)、精 (它的术攻)、怒 (它的攻击)、经验 (它的经验) 或它带的物品
    public final void rollSteal(boolean sure) {
        // The success chance comes from row 3 of skillBaseValues, at the selected skill level.
        if (!sure && Math.abs(this.random.nextInt()) % 100 >= Hero.skillBaseValues[3][this.selectedSkillLevel]) {
            this.showMessage("偷取失败");
            return;
        }
        EnemyActor enemy = monsters[this.activeMonsterIndex];
        HeroActor thief = this.heroActors[this.activeHeroIndex];
        Hero hero = GameScreen.heroes[thief.heroIndex];
        // Five kinds, equally likely. Kind 4 takes column 0 of a random row of the enemy's
        // bugbearPaths table as an item id.
        int kind = Math.abs(this.random.nextInt()) % 5;
        if (kind == 4) {
            int[][] items = GameScreen.bugbearPaths[enemy.monsterType];
            int item = items[Math.abs(this.random.nextInt()) % items.length][0];
            GameMenu.addItemToSlots(item, 1);
            this.showMessage("偷到" + GameScreen.itemTexts[item][0]);
            return;
        }
        // Example: an enemy with 230 hp gives 23 hp to a steal of kind 0.
        int amount = new int[] { enemy.stats[0] / 10, enemy.stats[5], enemy.stats[1], GameScreen.bugbearData[enemy.monsterType][10] }[kind];
        switch (kind) {
            case 0:
                // The enemy's loss goes through hpChanges, so updateBattle applies it on the next
                // frame and also gives rage. The thief's heal is applied at once.
                enemy.hpChanges[0] -= amount;
                thief.pendingHeal = amount;
                thief.applyPendingHeal();
                break;
            case 1:
                // Mp is capped at maxMp.
                hero.mp = Math.min(hero.maxMp, hero.mp + amount);
                break;
            case 2:
                this.addRage(this.activeHeroIndex, amount);
                break;
            default:
                // Kind 3 is exp and uses the same adjustStat code (-2) that giveRewards uses.
                hero.adjustStat(-2, amount);
        }
        this.showMessage("偷到" + stealNames[kind] + "+" + amount);
    }

    //怒气涨到上限 maxRage 为止
    private void addRage(int actor, int amount) {
        Hero hero = GameScreen.heroes[this.heroActors[actor].heroIndex];
        hero.rage = Math.min(hero.maxRage, hero.rage + amount);
    }

    //物理攻击：攻击对敌人防御, 暴击加倍, 分 hits 次打出
    public final int calcPhysicalDamage(int hits, int enemy) {
        Hero hero = GameScreen.heroes[this.heroActors[this.activeHeroIndex].heroIndex];
        // Floored at 1 before and after splitting. Example: attackBonus 50 against defense 20
        // gives 30, a crit gives 60, and 3 hits give 20 each.
        int damage = Math.max(1, hero.attackBonus - monsters[enemy].stats[2]);
        if (this.isCritical) {
            damage *= 2;
        }
        return Math.max(1, damage / hits);
    }

    //技能：术攻的 percent% 对敌人术防, 暴击加倍
    public final int calcCritDamage(int percent, int enemy) {
        Hero hero = GameScreen.heroes[this.heroActors[this.activeHeroIndex].heroIndex];
        // No split across hits. Example: rawAttack 80 at 150% gives 120; against magic defense 30
        // that is 90, or 180 on a crit.
        int damage = Math.max(1, hero.rawAttack * percent / 100 - monsters[enemy].stats[6]);
        return this.isCritical ? damage * 2 : damage;
    }

    //敌人的攻击：n = 1 一击, 2 重击 (加倍), 5 连击中的一下 (五分之一)
    public final void applyPhysicalAttack(int n, int hero) {
        // Only half of the hero's defenseBonus counts. Example: attack 40 against defenseBonus 20
        // gives 30.
        this.hitHero(monsters[this.activeMonsterIndex].stats[1] - GameScreen.heroes[hero].defenseBonus / 2, n, hero);
    }

    public final void applyMagicAttack(int n, int hero) {
        // The enemy's magic attack, stat 5, against half the hero's rawDefense.
        this.hitHero(monsters[this.activeMonsterIndex].stats[5] - GameScreen.heroes[hero].rawDefense / 2, n, hero);
    }

    private void hitHero(int damage, int n, int hero) {
        // The floor of 1 comes before the multiplier, and any n other than 2 or 5 leaves the base
        // unchanged. Example: base 30 with n 5 gives 6. The hero then plays hit sequence 2 and
        // gains 10 rage.
        damage = Math.max(1, damage);
        if (n == 2) {
            damage *= 2;
        } else if (n == 5) {
            damage = Math.max(1, damage / 5);
        }
        this.heroActors[hero].applyAttack(damage, this);
        this.heroActors[hero].setSequence(2);
        this.addRage(hero, RAGE_PER_BLOW);
    }

    /**
     * Resets the flags for one action. Case 23 calls it when the hero gets back home.
     */
    public final void clearActionState() {
        this.isCritical = false;
        this.heroCursor = 0;
        showSkillName = false;
        for (int i = 0; i < monsters.length; ++i) {
            monsters[i].selected = false;
        }
    }
}
