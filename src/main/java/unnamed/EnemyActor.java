/*
 * Shows an enemy with up to ten floating numbers kept in a ring buffer. pushTrail stores a value
 * with an alternating side. advanceTrail ages each live entry once per call. draw paints the
 * sprite and buff icons, then each live number rising above the enemy; it reads stats[9], so stats
 * must be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnemyActor extends BattleActor
{
    public boolean mirrored;
    public int[][] trail;
    public int trailIndex;
    public boolean[] trailValid;
    public int trailSide;
    public int frameCounter;
    public int phase;
    public int[] trailDelays;
    public int[] path;
    public int drawX;
    public int drawY;
    public int monsterType;
    public int[] stats;
    
    public EnemyActor(final String resourceName, final int kind, final int monsterType) {
        super(resourceName, kind);
        this.mirrored = false;
        this.trail = new int[10][3];
        this.trailIndex = 0;
        this.trailValid = new boolean[10];
        this.trailSide = 0;
        this.frameCounter = 0;
        this.phase = 0;
        this.trailDelays = new int[11];
        this.drawX = 0;
        this.drawY = 0;
        this.monsterType = 0;
        this.monsterType = monsterType;
    }
    
    public final void pushTrail(final int value) {
        this.trail[this.trailIndex][0] = value;
        this.trail[this.trailIndex][1] = this.trailSide;
        this.trail[this.trailIndex][2] = 0;
        this.trailValid[this.trailIndex] = true;
        // Wraps after slot 9, so an eleventh push overwrites the oldest entry even if it is still
        // showing.
        this.trailIndex = ++this.trailIndex % 10;
        // Alternates 0 and 1, so consecutive numbers sit 8 px left or right of centre.
        this.trailSide = ++this.trailSide % 2;
    }
    
    //伤害数字上浮 10 帧后消失
    public final void advanceTrail() {
        for (int i = 0; i < 10; ++i) {
            // Age climbs only for live slots; reaching 11 retires the slot, so ages 0 to 10 are
            // shown.
            if (this.trailValid[i] && ++this.trail[i][2] > 10) {
                this.trailValid[i] = false;
            }
        }
    }

    public final void draw(final BattleEffects effects, final Graphics graphics) {
        this.drawFrame(graphics, this.posX, this.posY);
        effects.drawEnemyBuffIcons(this, graphics);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < 10; ++i) {
            if (this.trailValid[i]) {
                // Anchor 17 is HCENTER|TOP; an age-5 entry sits at posY - stats[9] - 10.
                graphics.drawString(String.valueOf(this.trail[i][0]), this.posX + (this.trail[i][1] == 0 ? -8 : 8), this.posY - this.stats[9] - this.trail[i][2] * 2, 17);
            }
        }
    }
}
