/*
 * Armour-breaking buff with no per-turn damage; it counts as finished once the inherited timer
 * reaches zero or less.
 */
package unnamed;

//破甲
public final class ShieldBuff extends Buff {
    public ShieldBuff(int type, int value, int turns, int slot, int skillId, int level) {
        super(type, value, turns, slot, skillId, level);
    }

    public final boolean isDone() {
        return this.timer <= 0;
    }

    public final int damagePerTurn() {
        return 0;
    }
}
