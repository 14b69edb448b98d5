/*
 * Shop list drawn over the game screen: handleKey moves a five-row cursor, and confirming a row
 * checks the purchase limits and then opens the shared payment menu for that item. loadImages must
 * run before paintShop, which draws the arrow from images[1]. Backing out frees the images and
 * detaches the shop from its owner.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {


	public int scrollOffset;

	public int cursorRow;

	public String message;

	public Image[] images; // 图片

	public GameScreen owner; // 拥有者

	public ShopScreen(GameScreen parent) {
		new Vector();
		scrollOffset = 0;
		cursorRow = 0;
		message = "";
		owner = null;
		itemNames = (new String[] { "购买金钱", "双倍经验", "怒气上限", "连升3级", "千里马" });
		owner = parent;
	}

	public final void loadImages() {
		images = new Image[10];
		images[0] = DrawUtil.loadImage("/gamemenu/19.png");
		images[1] = DrawUtil.loadImage("/fightmenu/0.png");// 箭头
		images[2] = DrawUtil.loadImage("/gamemenu/38.png");
	}

	private void releaseImages() {
		for (int i = 0; i < images.length; i++)
			images[i] = null;

		images = null;
		owner.shopScreen = null;
	}

	public final void handleKey(int key) {
		int selectedIndex = 0;
		// While a message is shown, any key only dismisses it.
		if (!message.equals("")) {
			message = "";
			return;
		}
		if (key == -7) {
			// releaseImages also nulls owner.shopScreen, so this instance is dropped after
			// leaving.
			releaseImages();
			GameScreen.sceneState = 0;
			return;
		}
		if (key == -6) {
			selectedIndex = cursorRow + scrollOffset;
			// 第3项不在列表中，之后的项序号后移一位
			if (selectedIndex >= 3)
				selectedIndex++;
			// Rows map to item ids 0, 1, 2, 4 and 5; row 3 becomes id 4, which is refused once any
			// hero has reached level 97.
			switch (selectedIndex) {
			case 4:
				boolean flag = false;
				for (int j = 0; j < TitleMenu.heroes.length; j++)
					if (TitleMenu.heroes[j].level >= 97)
						flag = true;

				if (flag) {
					message = "已达上限无法购买";
					return;
				}
				break;

			case 0:
			case 1:
			case 2:
			case 5:
			case 6:
			case 7:
				// An offsets entry of -1 turns the check off; otherwise an item bought that many
				// times is refused, with id 2 getting the limit message.
				if (PaymentMenu.purchaseCounts[selectedIndex] >= PaymentMenu.offsets[selectedIndex]
						&& PaymentMenu.offsets[selectedIndex] != -1) {
					if (selectedIndex == 2)
						message = "已达上限无法购买";
					else
						message = "已购买";
					return;
				}
				break;

			default:
				return;
			}
			GameCanvas.gameState.open(selectedIndex);
			return;
		}
		if (key == -1) {
			if (--cursorRow >= 0)
				return;
			cursorRow = 0;
			if (scrollOffset <= 0)
				return;
			scrollOffset--;
		} else if (key == -2) {
			// For example, cursorRow 4 plus down gives 5, which is clamped back to 4; with five
			// names scrollOffset + 5 >= 5 always holds, so the list does not scroll.
			if (++cursorRow <= 4)
				return;
			cursorRow = 4;
			if (scrollOffset + 5 >= itemNames.length)
				return;
			scrollOffset++;
		}
	}

	public final void paintShop(Graphics g) {
		// The panel is laid out for 176 by 208 and centred by translating; the translation is
		// undone before the message box, which uses screen coordinates.
		g.translate((Screen.width - 176) / 2, (Screen.height - 208) / 2);
		DrawUtil.drawTiledPanel(g, 7, 10, 162, 197,	// 绘制背景
				GameScreen.hudImages[10]);// 绘制背景
		DrawUtil.drawCorners(g, 3, 6, 170, 205, GameScreen.hudImages[11|0]);
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0xC3CE8E);
		g.drawRect(17, 20, 142, 177);
		g.drawString("游戏商城", 88, 28, 17);
		for (int i = 0; i < 5; i++) {
			g.setColor(0xC3CE8E);
			g.drawLine(23, 72 + i * 25, 153, 72 + i * 25);
			g.setColor(0xDDEEEE);
			g.drawString(itemNames[scrollOffset + i], 88,
					72 + i * 25 - 2, 33);
		}

		// The arrow sits 15 px above the separator line of the cursor row, at 70 + 25 × cursorRow.
		g.drawImage(images[1], 10, 70 + cursorRow * 25 - 15, 0);//箭头
		g.translate(-(Screen.width - 176) / 2, -(Screen.height - 208) / 2);

		if (!message.equals("")) {
			int i = (Screen.width - 176) / 2;
			int j = Screen.centerY - 15;
			// Three nested fills, each 1 px smaller on every side, draw the message box and its
			// border.
			g.setClip(i, j, 176, 26);
			g.setColor(0x443311);
			g.fillRect(i, j, 176, 26);
			g.setColor(0xEEDDAA);
			g.fillRect(i + 1, j + 1, 174, 24);
			g.setColor(0x332211);
			g.fillRect(i + 2, j + 2, 172, 22);
			g.setColor(0xECE3DC);
			g.drawString(message, Screen.centerX, j + 2, 17);
		}
		DrawUtil.resetClip(g);
		DrawUtil.drawOutlinedString(g, "返回", Screen.width, Screen.height,
				0x282A2E, 0xC3CE8E, 40);
		DrawUtil.drawOutlinedString(g, "确定", 0, Screen.height, 0x282A2E,
				0xC3CE8E, 36);
	}

	public String itemNames[];

}
