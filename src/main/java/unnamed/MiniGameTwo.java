/*
 * Colour-only variant reusing the base game's flow, drawing types from 1 to 2 so the * signal type
 * 0 is not requested.
 */
package unnamed;

//小游戏 2「辨色」：蓝色信号按中键，红色信号不能按
public final class MiniGameTwo extends MiniGameOne {
    public MiniGameTwo(int level) {
        super(2, "辨色");
    }

    protected int nextType() {
        return DrawUtil.randomRange(1, 2);
    }

    protected int keyFor(int type) {
        // Red, type 2, yields 0 instead of a press key.
        return type == 1 ? -5 : 0;
    }

    protected String labelFor(int type) {
        return type == 1 ? "蓝" : "红";
    }

    protected String help() {
        return "蓝色按中键，红色别按";
    }
}
