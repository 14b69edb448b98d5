/*
 * Damage-over-time buff: finished once the inherited timer is zero or less, and it deals its value
 * each turn.
 */
package unnamed;

//持续伤害：每回合伤害 value
public final class DamageBuff extends Buff {
    public DamageBuff(int type, int value, int turns, int slot, int skillId, int level) {
        super(type, value, turns, slot, skillId, level);
    }

    public final boolean isDone() {
        return this.timer <= 0;
    }

    public final int damagePerTurn() {
        return this.value;
    }
}
