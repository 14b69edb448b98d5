package unnamed;

//增益 (x 类型, y 数值, timer 剩余回合, width 图标位置, height 技能, health 等级)
public final class BoostBuff extends Unit {
    public BoostBuff(int type, int value, int turns, int slot, int skillId, int level) {
        super(type, value, turns, slot, skillId, level);
    }

    public final boolean isDone() {
        return this.timer <= 0;
    }

    public final int getState() {
        return 0;
    }
}
