/*
 * Variant of the base game with three signal types, where each type maps to a key code the player
 * must press and to an on-screen label.
 */
package unnamed;

//小游戏 3「三才」：*键信号按*键，蓝色按左键，红色按右键
public final class MiniGameThree extends MiniGameOne {
    public MiniGameThree() {
        super(3, "三才");
    }

    protected int nextType() {
        return DrawUtil.randomRange(0, 2);
    }

    protected int keyFor(int type) {
        // Type 0 expects code 42, type 1 expects -3 and type 2 expects -4, in step with the labels
        // below.
        return type == 0 ? 42 : type == 1 ? -3 : -4;
    }

    protected String labelFor(int type) {
        return type == 0 ? "按*键" : type == 1 ? "蓝：左" : "红：右";
    }

    protected String help() {
        return "*键、蓝左、红右";
    }
}
