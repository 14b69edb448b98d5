/*
 * Buff that deals no damage per turn and counts as finished once the inherited timer is zero or
 * less.
 */
package unnamed;

//攻防提升
public final class HealBuff extends Buff {
    public HealBuff(int type, int value, int turns, int slot, int skillId, int level) {
        super(type, value, turns, slot, skillId, level);
    }

    public final boolean isDone() {
        return this.timer <= 0;
    }

    public final int damagePerTurn() {
        return 0;
    }
}
