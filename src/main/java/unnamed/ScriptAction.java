/*
 * Reusable script instruction slot: an opcode, its integer arguments and a finished flag.
 */
package unnamed;

public final class ScriptAction {
    // 指令号
    public int opcode = 0;
    // 指令参数
    public int[] values = null;
    // 已结束，槽位可重用
    public boolean done = false;
}
