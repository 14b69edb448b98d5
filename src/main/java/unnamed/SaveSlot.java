package unnamed;

public final class SaveSlot {
    // 数值型数据
    public int value = 0; // 值
    // 整型数组
    public int[] values = null; // 值集合
    // 标记
    public boolean dirty = false;
}
