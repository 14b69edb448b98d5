/*
 * Runs a per-type counter and a random countdown. tick counts calls and, every 20th one, clears
 * the label and picks a new random target. isTriggered advances a separate tick counter and
 * returns true only on the call where it equals that target.
 */
package unnamed;

public final class RandomTrigger {

    public int count;
    public int type;
    public String label;

    public int ticks;
    public int target;

    public RandomTrigger(final int type) {
        this.count = 0;
        this.type = 0;
        this.label = null;
        this.ticks = 0;
        this.target = 0;
        this.type = type;
    }

    public final void reset() {
        this.count = 0;
        this.label = null;
        
    }

    public final void randomize() {
        this.ticks = 0;
        // Ticks restart at 0, so the next isTriggered calls count up toward this newly drawn
        // delay.
        this.target = randomDelay();
    }
    
    private static int randomDelay() {
        return DrawUtil.randomRange(20, 100);
    }

    /**
     * Types 0, 1 and 2 map to fixed codes, and any other type gives -1.
     */
    public final int getCode() {
        switch (this.type) {
            case 0: {
                return 42;
            }
            case 1: {
                return 923881;
            }
            case 2: {
                return 15864118;
            }
            default: {
                return -1;
            }
        }
    }

    public final void tick() {
        ++this.count;
        // reset and setLabel both put count back to 0, so this fires on every 20th tick after
        // either one.
        if (this.count == 20) {
            this.reset();
            this.randomize();
        }
    }

    public final boolean isTriggered() {
        ++this.ticks;
        // At 100000 the counter wraps to 0 before the comparison, so ticks cycles through 1..99999
        // and then 0.
        if (this.ticks == 100000) {
            this.ticks = 0;
        }
        if (this.ticks == this.target) {
            return true;
        }
        return false;
    }

    public final void setLabel(final String label) {
        this.label = label;
        this.count = 0;
    }
}
