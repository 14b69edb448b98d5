/*
 * Runs the title screen: a staged loader, a main menu of seven entries, and panels for settings,
 * paged help and about text, exit confirmation, save-slot loading and a promotional screen. draw,
 * update and keyPressed all switch on menuState: 8 is the main menu, 3 settings, 4 help, 5 about,
 * 6 exit confirmation, 7 save loading, 888 the PromoScreen and 999 a leave-and-download
 * confirmation. loadStep must be called until it returns true before draw or update, because those
 * use the images, arrows, particles and promoScreen it creates. Starting or loading a game
 * rebuilds the static heroes array and switches to screen 4, and exit frees images and particles.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleMenu extends SceneBase {
   // 状态
   private int menuState;
   /**
    * Step inside the save-loading panel: 0 while choosing a slot, 2 while the load confirmation in
    * message is shown; 1 ignores every key.
    */
   private int subState;
   /**
    * Selected main-menu entry, 0 to 6, wrapping at both ends; it also picks the tile of images[3]
    * drawn as the menu label.
    */
   private int menuIndex;
   /**
    * Question drawn full-screen while subState is 2.
    */
   private String message;

   // 资源
   private Image[] images;
   /**
    * Wrapped lines of the help or about text, rebuilt each time one of those panels opens and
    * shown eight per page.
    */
   private Vector lines;
   /**
    * Created at load state 8; it paints, updates and takes keys while menuState is 888, and its
    * command code decides the state that follows.
    */
   public PromoScreen promoScreen;
   public Image background;
   /**
    * Two arrows beside the main-menu label, drawn 102 pixels apart.
    */
   public AnimatedSprite[] arrows;

   // 粒子系统
   public Particle[] particles;

   // 存档
   public static Hero[] heroes = null;
   /**
    * Highlighted save row, 0 to 2; it becomes Screen.pendingRecord as slot plus 2, so slot 0 gives
    * 2 and slot 2 gives 4.
    */
   public int saveSlot;
   /**
    * Current page of lines, counted from 1.
    */
   public int pageIndex;
   /**
    * Number of pages, the ceiling of lines.size() over 8.
    */
   public int pageCount;

   /**
    * Counts update ticks outside state 888 and is passed to the badge drawing; it is reset on menu
    * moves and on entering the promo screen, and wraps to 0 past 100000.
    */
   private int frameCounter;
   /**
    * Sections of help text; each string is wrapped at width 160, so the long story paragraph
    * becomes many lines.
    */
   public static String[] helpTexts = new String[]{"剧情介绍：", "世家子弟江枫和移花宫的宫女花月奴私奔，在路上诞生一对双胞胎，但江枫和花月奴却被移花宫主杀害。原本应该担当复仇大任的两兄弟，居然又变成了移花宫主复仇的对象──同胞兄弟难免一战的悲剧宿命──原本应该主动复仇的人，变成了被动遭到复仇的对象。两兄弟的命运是否真的掌握在别人手中呢？让我们拭目以待吧！本游戏将带你进入多彩的武侠世界，各色风云人物再现，他们的命运将由您来主宰！", "游戏操作：", "方向键上(或数字键2)：向上移动", "方向键下(或数字键8)：向下移动", "方向键左(或数字键4)：向左移动", "方向键右(或数字键6)：向右移动", "中键(或数字键5)：确定", "左软键：确定或弹出菜单功能", "右软键：取消或返回菜单功能"};
   /**
    * Short about entries, wrapped the same way as the help text.
    */
   public static String[] aboutTexts = new String[]{"绝代双骄", "版本：V3.1.1", "发行商：示例游戏公司", "客服电话：", "000-00000000", "客服Email：", "help@publisher.example"};

   /**
    * Only stores the host; images, the particle entries and promoScreen stay null until loadStep
    * runs.
    */
   public TitleMenu(GameCanvas canvas) {
      this.saveSlot = 0;
      this.pageIndex = 0;
      this.pageCount = 0;
      this.arrows = new AnimatedSprite[2];
      this.lines = new Vector();
      this.background = null;
      this.promoScreen = null;
      this.particles = new Particle[10];
      this.images = null;
      this.menuIndex = 0;
      this.subState = 0;
      this.menuState = 0;
      this.message = "";
      this.frameCounter = 0;
      this.host = canvas;
   }

   /**
    * Does one loading step per call and returns true once finished. SceneBase's state rises by one
    * per call, and only 0, 6, 8 and 16 do work, so loading takes seventeen calls: images, then the
    * ten particles, then promoScreen, then music. State 16 returns before the increment, so any
    * further call repeats that step.
    */
   public final boolean loadStep() {
      switch(this.state) {
      case 0:
         this.loadImages();
         // Sets the main menu as the first state that draw will show.
         this.menuState = 8;
         break;
      case 6:
         for(int i = 0; i < this.particles.length; ++i) {
            this.particles[i] = new Particle(DrawUtil.randomRange(50, 250), DrawUtil.randomRange(280, 320), DrawUtil.randomRange(-3, 3), DrawUtil.randomRange(-2, -5), DrawUtil.randomRange(2, 50), DrawUtil.randomBelow(4));
         }
         break;
      case 8:
         this.promoScreen = new PromoScreen(this.host);
         break;
      case 16:
         Screen.soundPlayer.soundName = "1.mid";
         ScriptSystem.musicType = 0;
         if (Screen.soundOn) {
            Screen.soundPlayer.play(-1);
            Screen.soundPlayer.start();
         }
         return true;
      }

      ++this.state;
      return false;
   }

   private void loadImages() {
      this.images = new Image[10];
      // Slots 1, 8 and 9 stay null; draw reads only indices loaded here.
      this.images[0] = DrawUtil.loadImage("/mainmenu/bgUp.png");
      this.images[2] = DrawUtil.loadImage("/gamemenu/block.png");
      this.images[3] = DrawUtil.loadImage("/mainmenu/text.png");
      this.images[4] = DrawUtil.loadImage("/CG/lizi1.png");
      this.images[5] = DrawUtil.loadImage("/mainmenu/presskey.png");
      this.images[6] = DrawUtil.loadImage("/systemmenu/4.png");
      this.images[7] = DrawUtil.loadImage("/systemmenu/0.png");
      this.background = this.images[0];
      for(int i = 0; i < 2; ++i) {
         this.arrows[i] = new AnimatedSprite("/animationFile/arrow", 0);
         // The first arrow plays sequence 2 and the second plays sequence 1.
         this.arrows[i].setSequence(2 - i);
      }

   }

   /**
    * First paints in screen coordinates: black fill, background, then either the menu label with
    * badge and arrows or the tiled block with soft-key labels, then the particles. It then
    * translates to a 188 by 220 panel whose origin is at centerX-94, centerY-107 and draws the
    * panel for menuState; every path undoes that translation before returning.
    */
   public final void draw(Graphics graphics) {
      graphics.setColor(0);
      graphics.setClip(0, 0, Screen.width, Screen.height);
      graphics.fillRect(0, 0, Screen.width, Screen.height);
      graphics.drawImage(this.background, 0, 0, 20);
      if (this.menuState == 8) {
         PromoScreen.drawBadge(graphics, this.frameCounter, Screen.width, Screen.height, 40);

         for(int i = 0; i < 2; ++i) {
            this.arrows[i].drawFrame(graphics, 69 + i * 102, 308);
         }

         DrawUtil.drawTileShiftBack(graphics, this.images[3], this.menuIndex, 81, 294, 78, 18);
      } else {
         DrawUtil.tileImage(graphics, 0, 0, Screen.width, Screen.height, this.images[2]);
         switch(this.menuState) {
         case 3:
         case 7:
            // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, so the two labels sit in the bottom
            // corners of the screen.
            DrawUtil.drawOutlinedString(graphics, "返回", Screen.width, Screen.height, 2632238, 12832398, 40);
            DrawUtil.drawOutlinedString(graphics, "确定", 0, Screen.height, 2632238, 12832398, 36);
            break;
         case 4:
         case 5:
            DrawUtil.drawOutlinedString(graphics, "返回", Screen.width, Screen.height, 2632238, 12832398, 40);
         }
      }

      // Particles are drawn in every state, above the screen background but below the panel.
      for(int i = 0; i < this.particles.length; ++i) {
         this.particles[i].draw(graphics, this.images[4]);
      }

      DrawUtil.resetClip(graphics);
      graphics.translate(Screen.centerX - 94, Screen.centerY - 107);
      if (this.menuState != 8) {
         // Builds a nested frame of border lines and a filled interior, then narrows the clip so
         // the corner image is cut at the panel edge.
         graphics.setClip(0, 0, 188, 220);
         graphics.setColor(2297600);
         graphics.fillRect(2, 2, 185, 218);
         graphics.setColor(16774603);
         graphics.drawRect(3, 3, 182, 215);
         graphics.setColor(5457693);
         graphics.drawRect(4, 4, 180, 213);
         graphics.setColor(13811116);
         graphics.fillRect(5, 5, 179, 212);
         graphics.setClip(2, 2, 185, 218);
         DrawUtil.drawCorners(graphics, -2, -2, 193, 226, this.images[7]);
         graphics.setFont(DrawUtil.font);
         switch(this.menuState) {
         case 3:
            DrawUtil.drawBeveledBar(graphics, 9, 9, 171, 204, 7104604);
            graphics.setColor(14544622);
            graphics.drawString("游戏设置", 88, 10, 17);
            graphics.drawString("声音:" + (Screen.soundOn ? "开" : "关"), 88, 100, 17);
            break;
         case 4:
            DrawUtil.drawBeveledBar(graphics, 9, 9, 171, 204, 7104604);
            graphics.setColor(14544622);
            graphics.drawString("游戏帮助", 88, 10, 17);
            int helpLine = 0;

            for(int y = 30; helpLine < 8 && (this.pageIndex - 1 << 3) + helpLine < this.lines.size(); y += 20) {
               graphics.drawString((String)this.lines.elementAt((this.pageIndex - 1 << 3) + helpLine), 15, y, 20);
               ++helpLine;
            }

            graphics.drawString("" + this.pageIndex + "/" + this.pageCount, 88, 190, 17);
            break;
         case 5:
            DrawUtil.drawBeveledBar(graphics, 9, 9, 171, 204, 7104604);
            graphics.setColor(14544622);
            graphics.drawString("游戏关于", 88, 10, 17);
            int aboutLine = 0;

            // Uses the same paging as the help panel.
            for(int y = 30; aboutLine < 8 && (this.pageIndex - 1 << 3) + aboutLine < this.lines.size(); y += 20) {
               graphics.drawString((String)this.lines.elementAt((this.pageIndex - 1 << 3) + aboutLine), 15, y, 20);
               ++aboutLine;
            }

            graphics.drawString("" + this.pageIndex + "/" + this.pageCount, 88, 190, 17);
            break;
         case 6:
            DrawUtil.drawBeveledBar(graphics, 9, 9, 171, 204, 7104604);
            graphics.setColor(14544622);
            graphics.drawString("是否退出游戏", 95, 70, 17);
            // Yes and no sit at the panel's bottom-left and bottom-right, matching the -6 and -7
            // handling in keyPressed.
            graphics.drawString("是", 10, 206, 36);
            graphics.drawString("否", 174, 206, 40);
            break;
         case 7:
            // Rows are 63 pixels apart; a slot whose first summary string is null stays blank, and
            // the selected slot uses the second text colour.
            for(int slot = 0; slot < 3; ++slot) {
               DrawUtil.drawBeveledBar(graphics, 14, 17 + slot * 63, 161, 61, 7104604);
               if (Screen.saveSummaries[slot][0] != null) {
                  graphics.setColor(this.saveSlot == slot ? 12832398 : 2632238);
                  graphics.drawString(Screen.saveSummaries[slot][0], 94, 18 + slot * 63, 17);
                  graphics.drawString(Screen.saveSummaries[slot][1], 94, 37 + slot * 63, 17);
                  graphics.drawString(Screen.saveSummaries[slot][2], 94, 56 + slot * 63, 17);
               }
            }

            // While choosing, a rectangle with trimmed corner pixels frames the selected row.
            // Otherwise the confirmation covers the whole screen, so the translation is removed
            // for it and restored afterwards for the final undo.
            if (this.subState == 0) {
               graphics.setClip(0, 0, 188, 220);
               graphics.setColor(16440920);
               graphics.drawRect(15, 18 + this.saveSlot * 63, 158, 58);
               graphics.fillRect(16, 19 + this.saveSlot * 63, 1, 1);
               graphics.fillRect(16, 75 + this.saveSlot * 63, 1, 1);
               graphics.fillRect(172, 19 + this.saveSlot * 63, 1, 1);
               graphics.fillRect(172, 75 + this.saveSlot * 63, 1, 1);
               graphics.setColor(7104604);
               graphics.fillRect(15, 18 + this.saveSlot * 63, 1, 1);
               graphics.fillRect(15, 76 + this.saveSlot * 63, 1, 1);
               graphics.fillRect(173, 18 + this.saveSlot * 63, 1, 1);
               graphics.fillRect(173, 76 + this.saveSlot * 63, 1, 1);
            } else {
               graphics.translate(-(Screen.centerX - 94), -(Screen.centerY - 107));
               graphics.setClip(0, 0, Screen.width, Screen.height);
               graphics.setColor(16777215);
               graphics.fillRect(0, 0, Screen.width, Screen.height);
               graphics.setColor(7410974);
               graphics.drawString(this.message, Screen.centerX, Screen.centerY, 17);
               graphics.drawString("是", 0, Screen.height, 36);
               graphics.drawString("否", Screen.width, Screen.height, 40);
               graphics.translate(Screen.centerX - 94, Screen.centerY - 107);
            }
            break;
         default:
            // Other states draw only the empty panel frame; the translation is undone here because
            // the return skips the final undo.
            graphics.translate(-Screen.centerX + 94, -Screen.centerY + 107);
            return;
         case 888:
            // The promo screen paints in screen coordinates, so the panel offset is removed around
            // it.
            graphics.translate(-Screen.centerX + 94, -Screen.centerY + 107);
            this.promoScreen.paint(graphics);
            graphics.translate(Screen.centerX - 94, Screen.centerY - 107);
            break;
         case 999:
            DrawUtil.drawBeveledBar(graphics, 9, 9, 171, 204, 7104604);
            graphics.setColor(14544622);
            graphics.drawString("是否进入QQ游戏中心", 95, 70, 17);
            graphics.drawString("并退出游戏", 95, 90, 17);
            graphics.drawString("是", 10, 206, 36);
            graphics.drawString("否", 174, 206, 40);
         }
      }

      graphics.translate(-Screen.centerX + 94, -Screen.centerY + 107);
   }

   public final void update() {
      // Arrows animate in every state, including while the promo screen runs.
      for(int i = 0; i < 2; ++i) {
         this.arrows[i].advanceFrame();
      }

      // While the promo screen is shown, particles and frameCounter do not advance.
      if (this.menuState == 888) {
         this.promoScreen.update();
      } else {
         for(int i = 0; i < this.particles.length; ++i) {
            this.particles[i].update();
         }

         ++this.frameCounter;
         if (this.frameCounter > 100000) {
            this.frameCounter = 0;
         }
      }

   }

   /**
    * Dispatches on menuState. Most states compare KeyMask.normalizeKey(key), but the save panel
    * and state 999 compare the raw key code; -7 leads back to the main menu from most panels.
    */
   public final void keyPressed(int key) {
      switch(this.menuState) {
      case 3:
         switch(KeyMask.normalizeKey(key)) {
         case -7:
            this.menuState = 8;
            return;
         case -6:
         case -5:
            // Both -6 and -5 toggle sound and immediately start or stop the shared player.
            Screen.soundOn = !Screen.soundOn;
            if (Screen.soundOn) {
               Screen.soundPlayer.play(-1);
               Screen.soundPlayer.start();
            } else {
               Screen.soundPlayer.stop();
            }
         }

         return;
      case 4:
      case 5:
         switch(KeyMask.normalizeKey(key)) {
         case -7:
            this.menuState = 8;
            // Leaving also steps the page back, clamped at 1; the next opening resets the page to
            // 1 anyway.
            this.pageIndex = --this.pageIndex < 1 ? 1 : this.pageIndex;
         case -6:
         case -5:
         case -2:
         default:
            break;
         case -4:
            // -4 and -3 page forward and back, clamped to 1..pageCount; with three pages, -4 on
            // page 3 stays on page 3.
            this.pageIndex = ++this.pageIndex > this.pageCount ? this.pageCount : this.pageIndex;
            break;
         case -3:
            this.pageIndex = --this.pageIndex < 1 ? 1 : this.pageIndex;
         }

         return;
      case 6:
         switch(KeyMask.normalizeKey(key)) {
         case -7:
            this.menuState = 8;
            break;
         case -6:
            // Confirming exit opens the promo screen with backMode false, while -7 from the main
            // menu opens it with backMode true.
            this.menuState = 888;
            this.frameCounter = 0;
            this.promoScreen.exitPending = false;
            this.promoScreen.backMode = false;
            this.promoScreen.downloadPrompt = false;
         case -5:
         }

         return;
      case 7:
         switch(this.subState) {
         case 0:
            switch(key) {
            case -7:
               this.saveSlot = 0;
               this.menuState = 8;
            case -6:
            case -4:
            case -3:
            default:
               break;
            case -5:
               // Only a slot whose first summary differs from the no-record text 无记录 leads to the
               // confirmation.
               if (!Screen.saveSummaries[this.saveSlot][0].equals("无记录")) {
                  this.message = "是否读取记录";
                  this.subState = 2;
               }
               break;
            case -2:
               // -2 steps forward and -1 steps back, wrapping: slot 2 plus one gives 0, and slot 0
               // minus one gives 2.
               this.saveSlot = ++this.saveSlot > 2 ? 0 : this.saveSlot;
               break;
            case -1:
               this.saveSlot = --this.saveSlot < 0 ? 2 : this.saveSlot;
            }

            return;
         case 1:
         default:
            return;
         case 2:
            switch(key) {
            case -7:
               this.subState = 0;
               return;
            case -6:
            case -5:
               // The heroes array is static and outlives this menu, so the old heroes are released
               // before new ones replace them.
               if (heroes != null) {
                  heroes[0].release();
                  heroes[0] = null;
                  heroes[1].release();
                  heroes[1] = null;
                  heroes[2].release();
                  heroes[2] = null;
                  heroes[3].release();
                  heroes[3] = null;
                  heroes = null;
               }

               heroes = new Hero[4];
               heroes[0] = new Hero("/animationFile/hero01", 0, 0);
               heroes[1] = new Hero("/animationFile/hero02", 0, 1);
               heroes[2] = new Hero("/animationFile/hero03", 0, 2);
               heroes[3] = new Hero("/animationFile/hero03", 0, 3);
               // Unlike the new-game path, these heroes get no initForClass or level-ups;
               // pendingRecord carries the chosen slot to screen 4.
               Screen.pendingRecord = this.saveSlot + 2;

               GameMIDlet.screen.switchScreen(4);
               return;
            default:
               return;
            }
         }
      case 8:
         switch(KeyMask.normalizeKey(key)) {
         case -7:
            this.menuState = 888;
            this.frameCounter = 0;
            this.promoScreen.exitPending = false;
            this.promoScreen.backMode = true;
            this.promoScreen.downloadPrompt = false;
            break;
         case -6:
         case -5:
            // The seven entries are 0 new game, 1 load, 2 download and stop, 3 settings, 4 help, 5
            // about and 6 exit confirmation.
            switch(this.menuIndex) {
            case 0:
               this.frameCounter = 0;
               if (heroes != null) {
                  heroes[0].release();
                  heroes[0] = null;
                  heroes[1].release();
                  heroes[1] = null;
                  heroes[2].release();
                  heroes[2] = null;
                  heroes[3].release();
                  heroes[3] = null;
                  heroes = null;
               }

               heroes = new Hero[4];
               heroes[0] = new Hero("/animationFile/hero01", 0, 0);
               heroes[1] = new Hero("/animationFile/hero02", 0, 1);
               heroes[2] = new Hero("/animationFile/hero03", 0, 2);
               heroes[3] = new Hero("/animationFile/hero03", 0, 3);
               heroes[0].initForClass();
               heroes[1].initForClass();
               heroes[2].initForClass();
               heroes[3].initForClass();

               int i;
               // Each pass sets exp to the current expThreshold before calling tryLevelUp, four
               // passes for heroes[1] and five for heroes[2].
               for(i = 0; i < 4; ++i) {
                  heroes[1].exp = heroes[1].expThreshold;
                  heroes[1].tryLevelUp();
               }

               for(i = 0; i < 5; ++i) {
                  heroes[2].exp = heroes[2].expThreshold;
                  heroes[2].tryLevelUp();
               }

               // Only heroes[0] joins the GameScreen party; the other three stay in this static
               // array.
               GameScreen.heroes = new Hero[1];
               GameScreen.heroes[0] = heroes[0];
               GameScreen.loadMissionData();
               GameMenu.resetInventory();
               Screen.pendingRecord = 0;
               Screen.sceneId = 1;
               Screen.entryIndex = 0;
               // boxOpened is zeroed in place when it exists, so every entry starts the new game
               // at 0.
               if (GameScreen.boxOpened != null) {
                  for(i = 0; i < GameScreen.boxOpened.length; ++i) {
                     GameScreen.boxOpened[i] = 0;
                  }
               }

               this.host.switchScreen(4);
               break;
            case 1:
               this.subState = 0;
               this.menuState = 7;
               break;
            case 2:
               this.host.downloadGame(0);
               this.host.stop();
               break;
            case 3:
               this.menuState = 3;
               break;
            case 4:
               this.lines.removeAllElements();

               for(int j = 0; j < helpTexts.length; ++j) {
                  DrawUtil.wrapText(this.lines, helpTexts[j], 160, 0);
               }

               this.pageIndex = 1;
               // Ceiling division by 8: 19 lines give 19 >> 3 = 2 plus one, so 3 pages; 16 lines
               // give exactly 2.
               this.pageCount = this.lines.size() % 8 == 0 ? this.lines.size() >> 3 : (this.lines.size() >> 3) + 1;
               this.menuState = 4;
               break;
            case 5:
               this.menuState = 5;
               this.lines.removeAllElements();

               for(int j = 0; j < aboutTexts.length; ++j) {
                  DrawUtil.wrapText(this.lines, aboutTexts[j], 160, 0);
               }

               this.pageIndex = 1;
               this.pageCount = this.lines.size() % 8 == 0 ? this.lines.size() >> 3 : (this.lines.size() >> 3) + 1;
               break;
            case 6:
               this.menuState = 6;
            }
            break;
         case -4:
            this.frameCounter = 0;
            // Wraps within 0..6: 6 plus one gives 0, and 0 minus one gives 6; frameCounter
            // restarts so the badge drawing sees a fresh count.
            this.menuIndex = ++this.menuIndex > 6 ? 0 : this.menuIndex;
            break;
         case -3:
            this.frameCounter = 0;
            this.menuIndex = --this.menuIndex < 0 ? 6 : this.menuIndex;
         case -2:
         }

         return;
      default:
         return;
      case 888:
         this.promoScreen.handleKey(key);
         // After each key the promo screen reports the next menuState, which may be 888 again.
         this.menuState = this.promoScreen.getCommandCode();
         return;
      case 999:
         switch(key) {
         case -7:
            this.menuState = 8;
            break;
         case -6:
            // Confirming calls downloadGame(0) and stops the host, the same as main-menu entry 2.
            this.host.downloadGame(0);
            this.host.stop();
         case -5:
         }

         return;
      }
   }

   public final void keyReleased(int key) {
   }

   /**
    * Frees the images and particles and stops the music; draw and update must not run afterwards,
    * because both read particles.
    */
   public final void exit() {
      for(int i = 0; i < this.images.length; ++i) {
         this.images[i] = null;
      }

      this.images = null;
      this.particles = null;
      Screen.soundPlayer.stop();
   }
}
