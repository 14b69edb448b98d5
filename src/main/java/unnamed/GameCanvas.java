/*
 * Full-screen canvas that owns the game-loop thread and routes input, updates and painting to the
 * current scene or, while Screen.paymentOpen is set, to the shared PaymentMenu. Keys are queued
 * one at a time: keyPressed stores lastKey and sets needsUpdate, then run delivers that key on its
 * next frame and clears the flag. switchScreen makes the loading scene current and builds the
 * requested scene into nextScreen. The paused flag is true during normal play; hideNotify clears
 * it, and only the up key sets it again.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public static SceneBase currentScreen;
	public static SceneBase nextScreen;
	public static SceneBase previousScreen;

	public static PaymentMenu gameState;
	public SceneBase defaultScreen;
	private Thread thread;

	private GameMIDlet midlet;
	/**
	 * Keeps the loop from running a frame while paint is in progress: paint clears it on entry and
	 * sets it again before it returns.
	 */
	private boolean ready;

	public static Image overlayImage;
	public static Graphics bufferGraphics = null;
	public static boolean needsUpdate = true;
	public static int lastKey = 0;

	private boolean hidden;
	private boolean paused;
	private int frameDelay;
	private boolean running;
	public long frameTime;

	//拓展3个画面
	static {
		currentScreen = null;
		nextScreen = null;
		previousScreen = null;

		//gameState
		gameState = new PaymentMenu();
	}

	//引用midolet
	public GameCanvas(GameMIDlet midlet) {
		defaultScreen = null;
		thread = null;
		this.midlet = null;
		ready = true;

		hidden = false;
		paused = true;
		frameDelay = 80;
		running = false;
		frameTime = 0L;
		//引用md
		GameCanvas.gameState.init(midlet, this);
		
		//全屏
		setFullScreenMode(true);
		//引用md
		this.midlet = midlet;
		//拓展loadingscene
		defaultScreen = new LoadingScene(this);
		//读取存档记录
		SaveStore.loadRecords();
		
		// Save summaries are loaded just before this, so the first scene can read
		// Screen.saveSummaries; the thread starts last, so run sees a fully built canvas.
		currentScreen = new MusicPromptScreen(this);
		currentScreen.loadStep();
		//创建线程
		thread = new Thread(this);
		//立即执行线程
		thread.start();
	}

	//渲染屏幕
	private static void renderScreen(Graphics g) {
		g.setFont(DrawUtil.font);
		currentScreen.draw(g);
	}

	
	private static void updateScreen() {
		currentScreen.update();
	}

	public final void keyPressed(int keychar) {
		//暂停中
		if (!paused) {
			//按上键继续
			if (keychar == -1) {
				// While suspended, only the up key (-1) resumes play and restarts the sound; the
				// other keys are dropped unless the payment menu is open and no key is pending.
				paused = true;
				//播放声音
				if (Screen.soundOn) {
					Screen.soundPlayer.play(-1);
					Screen.soundPlayer.start();
				}
			}
			//付费界面未打开或已有按键待处理时，返回
			if (!Screen.paymentOpen || needsUpdate)
				return;
		} else if (needsUpdate) {
			// During play, a key that arrives before the loop has consumed the previous one is
			// discarded, so at most one key waits per frame.
			return;
		}
		//设置值
		KeyMask.press(keychar);
		//记录按键
		lastKey = keychar;
		//设置触发按钮
		needsUpdate = true;
	}

	public final void keyReleased(int n) {
		if (!hidden) {
			KeyMask.release(n);
			currentScreen.keyReleased(n);
		}
	}

	//切换显示的标示
	public final void switchScreen(int scene) {

		// The loading scene is prepared before it becomes current, and the scene it replaces is
		// kept in previousScreen.
		defaultScreen.loadStep();
		previousScreen = currentScreen;
		currentScreen = defaultScreen;
		nextScreen = createScreen(scene);
	}

	//创建需要展现的scene
	private SceneBase createScreen(int scene) {
		// Ids 3 and 9 both give TitleMenu and ids 7 and 10 both give AnimationScene; any id
		// without a case, such as 2, yields the loading scene itself.
		switch (scene) {
		default:
			return defaultScreen;
			case 1:
				return new MusicPromptScreen(this);
			case 4:
				return new GameScreen(this);
			case 3:
			case 9:
				return new TitleMenu(this);
			case 7:
				return new AnimationScene(this);
			case 10:
				return new AnimationScene(this);
			case 11:
				return new WorldMapScene(this);
			case 12:
				return new ChallengeScene(this);
		}
	}

	public final void showNotify() {
		hidden = false;
	}

	public final void hideNotify() {
		// Only the first hide acts: it suspends play, clears every held key and stops the sound;
		// later calls return at once.
		if (hidden) {
			return;
		} else {
			hidden = true;
			paused = false;
			KeyMask.pressed = 0;
			if (Screen.soundOn)
				Screen.soundPlayer.stop();
			return;
		}
	}

	//线程实现
	public final void run() {
		running = true;
		long l = 0L;
		do {
			if (!running)
				break;
			long frameStart = System.currentTimeMillis();
			//未隐藏时
			if (!hidden) {
				//准备好了
				if (ready) {
					//需要更新
					if (needsUpdate) {
						if (Screen.paymentOpen)
							gameState.handleKey(KeyMask.normalizeKey(lastKey));
						else
							currentScreen.keyPressed(KeyMask
									.normalizeKey(lastKey));
						needsUpdate = false;
					}
					// Scene logic advances only during play with the payment menu closed, but
					// every visible ready frame is still repainted synchronously through
					// serviceRepaints.
					if (paused && !Screen.paymentOpen)
						updateScreen();
					refresh();
				}
				// frameTime is measured only for visible frames, and the loop sleeps the rest of
				// frameDelay; for example, a 30 ms frame against 80 sleeps 50 ms, and a frame of
				// 80 ms or more does not sleep.
				frameTime = System.currentTimeMillis() - frameStart;
			}
			//补足帧间隔，线程睡眠
			if (frameDelay - frameTime > 0L)
				try {
					Thread.sleep(frameDelay - frameTime);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		} while (true);
		//executing结束后，借助midolet的notifyDestroyed来关掉
		midlet.notifyDestroyed();
	}

	public final void stop() {
		running = false;
	}

	private void refresh() {
		repaint(0, 0, Screen.width, Screen.height);
		serviceRepaints();
	}

	public final void paint(Graphics g) {
		ready = false;
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		if (Screen.paymentOpen) {
			gameState.paint(g);
			ready = true;
			return;
		}
		//使用borderbuffer？
		renderScreen(Screen.useBuffer ? bufferGraphics : g);
		if (!paused) {
			g.setClip(0, 0, Screen.width, Screen.height);
			g.setColor(0);
			g.fillRect(0, 0, Screen.width, Screen.height);
			DrawUtil.drawLayeredRect(g, 0x332211, 0x443311, 0xEEDDAA,
					0x6C685C, Screen.centerX - 80, Screen.centerY - 15,
					160, 30);
			g.setFont(DrawUtil.font);
			// Anchor 17 is HCENTER | TOP, so the prompt is centred on Screen.centerX.
			g.setColor(0xDDBB55);
			g.drawString("按方向键上继续", Screen.centerX, Screen.centerY - 10, 17);

		}
		//使用border
		if (Screen.useBuffer)
			g.drawImage(overlayImage, 0, 0, 0);
		ready = true;
	}

	//开网页
	private void openUrl(String url) {
		try {
			midlet.platformRequest(url);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	//游戏商店
	public final void downloadGame(int n) {
		String s = "";
		switch (n) {
		case 0:
			s = "http://games.example";
			break;

		case 1:
			s = (new StringBuffer())
					.append("http://downloads.example/74/65034/store/").append(
							Screen.gameCode).append("/0/Fish2_").append(
							Screen.gameCode).append("_store.jar").toString();
			break;

		case 2:
			s = (new StringBuffer())
					.append("http://downloads.example/74/65200/store/").append(
							Screen.gameCode).append("/0/CrayonShinchan_")
					.append(Screen.gameCode).append("_store.jar").toString();
			break;

		case 3:
			s = (new StringBuffer())
					.append("http://downloads.example/74/62435/store/").append(
							Screen.gameCode).append("/3/StarLord2012_").append(
							Screen.gameCode).append("_store.jar").toString();
			break;
		}
		openUrl(s);
	}

	public final void pointerPressed(int x, int y) {
		// Corner regions 50 px wide map touches to keys: bottom-left (lowest 60 px) sends -6,
		// bottom-right sends -7 and top-right sends 49, the '1' key code; all other touches are
		// ignored.
		if (x < 50 && y > Screen.height - 60)
			keyPressed(-6);
		else if (x > Screen.width - 50 && y > Screen.height - 60)
			keyPressed(-7);
		else if (x > Screen.width - 50 && y < 50)
			keyPressed(49);
	}

	public final void pointerReleased(int x, int y) {
		if (x < 50 && y > Screen.height - 60)
			keyReleased(-6);
		else if (x > Screen.width - 50 && y > Screen.height - 60)
			keyReleased(-7);
		else if (x > Screen.width - 50 && y < 50)
			keyReleased(49);
	}

}
