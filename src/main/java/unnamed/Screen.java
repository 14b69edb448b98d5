/*
 * Static state shared by every scene: the fixed 240x320 screen and its centre, the sound player
 * and switch, scene hand-off values, three save summaries, payment flags, the freeze filter, party
 * changes and challenge-mode data. Nothing here is reset automatically, so a value set by one
 * screen stays until another screen overwrites it.
 */
package unnamed;

//全局状态：屏幕尺寸、声音、场景交接、存档摘要、付费标志
public final class Screen {

	//屏幕
	public static final int width = 240;
	public static final int height = 320;
	public static final int centerX = 120;
	public static final int centerY = 160;

	//声音
	public static SoundPlayer soundPlayer = new SoundPlayer();
	public static boolean soundOn = false;

	//场景交接：要载入的记录(0 = 新游戏)、场景、入口(-1 = 保持存档位置)
	public static int pendingRecord = 0;
	public static int sceneId = 0;
	public static int entryIndex = 0;
	//大地图激活
	public static boolean worldMapActive = false;

	//存档摘要 3 × {标签, 日期, 时间}
	public static String[][] saveSummaries = new String[3][3];

	//付费界面
	public static boolean paymentOpen = false;
	public static boolean payStarted = false;
	public static boolean payDone = false;
	public static boolean payOk = false;
	public static String gameCode = "";

	//定格滤镜
	public static boolean useBuffer = false;

	//换队
	public static boolean partyChanged = false;
	public static int partySize = 0;

	public static boolean fading = false;
	public static boolean blocked = false;
	public static boolean liteLoad = false;

	//挑战模式
	public static boolean challengeMode = false;
	public static int challengeIndex = 0;
	public static int[][] challengeEntrances = null;
	//每个小游戏胜利后设置的剧情标志
	public static int[] missionIds = { 20, 21, 22, 23 };
}
