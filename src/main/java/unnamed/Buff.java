/*
 * Holds a timed status effect: its type, value, slot, source skill and level. The timer starts at
 * turns + 1 (3 turns gives 4), and subclasses decide when it ends and how much damage it does each
 * turn.
 */
package unnamed;

public abstract class Buff {
    public int type;
    public int value;
    public int timer;
    public int slot;
    public int skillId;
    public  boolean active = false;
    public int level;
    public int stats[] = new int[6];
    public int duration = 0;
    public Buff(int type,int value, int turns, int slot,int skillId,int level){
        this.type=type;
        this.value=value;
        duration = turns + 1;
        timer = duration;
        this.slot=slot;
        this.skillId=skillId;
        this.level=level;
    }
    public abstract boolean isDone();
    public abstract int damagePerTurn();
}
