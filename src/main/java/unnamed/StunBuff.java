/*
 * Stun buff that deals no damage per turn and is finished when the inherited timer is zero or
 * below.
 */
package unnamed;

//眩晕：跳过回合
public final class StunBuff extends Buff {
    public StunBuff(int type, int value, int turns, int slot, int skillId, int level) {
        super(type, value, turns, slot, skillId, level);
    }

    public final boolean isDone() {
        return this.timer <= 0;
    }

    public final int damagePerTurn() {
        return 0;
    }
}
