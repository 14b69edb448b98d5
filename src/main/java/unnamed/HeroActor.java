/*
 * Ties a battle figure to one hero record, GameScreen.heroes[heroIndex], so damage and healing
 * change that record's hp directly. Damage clamps hp at zero and, at zero, deactivates the actor.
 * Healing is first collected in pendingHeal and then applied in one step, capped at maxHp. Each
 * change refreshes the idle pose and starts a ten-frame floating number, which draw renders above
 * the buff icons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//战斗中的主角 (GameScreen.heroes[heroIndex] 的战斗形象)
public final class HeroActor extends BattleActor {
    public int heroIndex;
    //待机动作：0 正常，1 重伤
    public int idleSequence;
    //状态图标的高度偏移
    public int height;
    //待加的治疗量
    public int pendingHeal;
    //伤害/治疗数字
    private int popupValue;
    private int popupTimer;

    public HeroActor(String name, int heroIndex) {
        super(name, 0);
        this.heroIndex = heroIndex;
        this.idleSequence = 0;
        this.height = 60;
        this.pendingHeal = 0;
    }

    //受到伤害
    public final void applyAttack(int damage, BattleScene battle) {
        Hero hero = GameScreen.heroes[this.heroIndex];
        hero.hp -= damage;
        this.showPopup(-damage);
        if (hero.hp <= 0) {
            hero.hp = 0;
            this.active = false;
        }
        this.updateIdle();
    }

    //加上待加的治疗量
    public final void applyPendingHeal() {
        Hero hero = GameScreen.heroes[this.heroIndex];
        hero.hp += this.pendingHeal;
        if (hero.hp > hero.maxHp) {
            hero.hp = hero.maxHp;
        }
        // The popup shows the whole pending amount, even when the maxHp cap used only part of it.
        this.showPopup(this.pendingHeal);
        // Clearing pendingHeal means a second call adds nothing.
        this.pendingHeal = 0;
        this.updateIdle();
    }

    //血量低于三成时重伤待机
    public final void updateIdle() {
        Hero hero = GameScreen.heroes[this.heroIndex];
        // Integer math: with maxHp 150 the limit is 45, so hp 44 picks the wounded pose and hp 45
        // the normal one.
        this.idleSequence = hero.hp < hero.maxHp * 30 / 100 ? 1 : 0;
    }

    public final void showPopup(int value) {
        this.popupValue = value;
        this.popupTimer = 10;
    }

    public final void draw(BattleEffects effects, Graphics g) {
        this.drawFrame(g, this.posX, this.posY);
        BattleEffects.drawPlayerBuffIcons(this, g);
        if (this.popupTimer > 0) {
            --this.popupTimer;
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(this.popupValue < 0 ? 0xFF3030 : 0x30FF30);
            // Negative values are damage (red), others are healing (green). The number rises 2 px
            // each frame: the first draw after showPopup uses timer 9 for offset 2, and the last
            // uses timer 0 for offset 20.
            g.drawString(String.valueOf(Math.abs(this.popupValue)), this.posX, this.posY - this.height - (10 - this.popupTimer) * 2, 17);
        }
    }
}
