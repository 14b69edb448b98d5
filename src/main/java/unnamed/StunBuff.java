package unnamed;

//眩晕：跳过回合 (x 类型, y 数值, timer 剩余回合, width 图标位置, height 技能, health 等级)
public final class StunBuff extends Unit {
    public StunBuff(int type, int value, int turns, int slot, int skillId, int level) {
        super(type, value, turns, slot, skillId, level);
    }

    public final boolean isDone() {
        return this.timer <= 0;
    }

    public final int getState() {
        return 0;
    }
}
