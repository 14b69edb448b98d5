/*
 * Shows one illustration chosen by id. The constructor loads its image and particle sprite, sets a
 * per-id layout, word-wraps the caption, and builds ten particles plus a black overlay strip. The
 * caller runs update each frame: it scrolls the caption, fades the overlay for the first 10
 * frames, and after that animates the particles. paint draws the image, the particles once the
 * fade ends, black bands above and below, the clipped caption, the 继续 label, and the overlay while
 * it is still fading. release frees everything at the end.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CgScene {
   public int cgId = 0;
   public int endingVariant = 0;
   public Image cgImage = null;
   public Image particleImage = null;
   public Particle[] particles = new Particle[10];
   public int imageY = 0;
   public int imageSlideX = 0;
   public int textBottom = 0;
   public int frameCount = 0;
   public int[] fadeBuffer = null;
   public Vector textLines = new Vector();
   public int scrollOffset = 0;
   public int textWidth = 176;
   /**
    * Caption per cg id. The constructor wraps storyLines[cgId], so ids must stay within 0 to 2,
    * the same ids the switch lays out.
    */
   public static String[] storyLines = new String[]{"周身掌影飞舞，阴寒的刀光堪堪自他面前劈过竟未伤他毫发，大侠燕南天身中奇毒仍旧不落下风！", "小鱼儿已经托住了她的下巴，在她那柔软的小嘴上，轻轻亲了亲。小仙女突然不叫了，整个人都似已呆住，整个人都似已麻木…", "只见归来的人儿卸下了伪装，恢复了女儿身。"};

   public CgScene(int id) {
      this.cgId = id;
      this.cgImage = DrawUtil.loadImage("/CG/cg" + this.cgId + ".png");
      System.out.println("ok");
      switch(this.cgId) {
      case 0:
         this.imageY = 30;
         this.imageSlideX = 240;
         this.textBottom = 136;
         this.endingVariant = 4;
         break;
      case 1:
         this.imageY = 30;
         this.imageSlideX = 240;
         this.textBottom = 180;
         this.endingVariant = 1;
         break;
      case 2:
         this.imageY = 30;
         this.imageSlideX = 240;
         this.textBottom = 180;
         this.endingVariant = 1;
      }

      this.scrollOffset = -80;
      this.textLines.removeAllElements();
      DrawUtil.wrapText(this.textLines, storyLines[this.cgId], this.textWidth, 0);
      this.particleImage = DrawUtil.loadImage("/CG/lizi" + this.endingVariant + ".png");

      for(int i = 0; i < this.particles.length; ++i) {
         this.particles[i] = new Particle(DrawUtil.randomRange(50, 250), DrawUtil.randomRange(280, 320), DrawUtil.randomRange(-3, 3), DrawUtil.randomRange(-2, -5), DrawUtil.randomRange(2, 50), DrawUtil.randomBelow(4));
      }

      // first entry holds the current alpha, pixels start at index 2
      this.fadeBuffer = new int[Screen.width * 16 + 2];
      this.fadeBuffer[0] = 255;
      this.fadeBuffer[1] = 0;

      // Every pixel starts as opaque black (alpha 255, color 0), and update rewrites only the
      // alpha byte.
      for(int i = 2; i < this.fadeBuffer.length; ++i) {
         this.fadeBuffer[i] = 255 << 24 | 0;
      }

   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, Screen.width, Screen.height);
      graphics.drawImage(this.cgImage, Screen.width - this.imageSlideX, this.imageY, 0);
      if (this.frameCount >= 10) {
         for(int i = 0; i < this.particles.length; ++i) {
            this.particles[i].draw(graphics, this.particleImage);
         }
      }

      DrawUtil.resetClip(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, Screen.width, this.imageY);
      graphics.fillRect(0, this.imageY + this.textBottom, Screen.width, Screen.height - this.imageY - this.textBottom);
      graphics.setColor(14544622);
      // 88 is half of textWidth 176, so the window is centred. For cgId 0 it starts at y 30 + 136
      // + 15 = 181 and is 70 pixels tall.
      graphics.setClip(Screen.centerX - 88, this.imageY + this.textBottom + 15, this.textWidth, 70);

      for(int i = 0; i < this.textLines.size(); ++i) {
         graphics.drawString((String)this.textLines.elementAt(i), Screen.centerX - 88, this.imageY + this.textBottom + 15 + i * 20 - this.scrollOffset, 0);
      }

      DrawUtil.resetClip(graphics);
      if (this.frameCount >= 10) {
         graphics.setColor(-1);
         // Anchor 40 is BOTTOM | RIGHT, which pins the label 2 pixels in from the lower-right
         // corner.
         graphics.drawString("继续", Screen.width - 2, Screen.height - 2, 40);
      }

      // The 16-row strip is stamped height/16 + 1 times so the whole screen is covered.
      if (this.frameCount < 10) {
         for(int i = 0; i < (Screen.height >> 4) + 1; ++i) {
            graphics.drawRGB(this.fadeBuffer, 2, Screen.width, 0, i << 4, Screen.width, 16, true);
         }
      }

   }

   public final void update() {
      // The caption rises one pixel per update and restarts from -80 once the offset passes the
      // wrapped height (line count × DrawUtil.lineHeight).
      this.scrollOffset = this.scrollOffset > this.textLines.size() * DrawUtil.lineHeight ? -80 : this.scrollOffset + 1;
      int j;
      if (this.frameCount < 10) {
         // Alpha drops by 25 per frame. The tenth update leaves 255 - 250 = 5 and lifts frameCount
         // to 10, at which point paint stops drawing the overlay.
         this.fadeBuffer[0] -= 25;

         for(j = 2; j < this.fadeBuffer.length; ++j) {
            this.fadeBuffer[j] = this.fadeBuffer[0] << 24 | this.fadeBuffer[j] & 16777215;
         }
      } else {
         for(j = 0; j < this.particles.length; ++j) {
            this.particles[j].update();
         }
      }

      ++this.frameCount;
      if (this.frameCount > 100000) {
         this.frameCount = 0;
      }

   }

   /**
    * Nulls every reference for collection, including particles and textLines, so paint and update
    * must not run afterwards.
    */
   public final void release() {
      this.frameCount = 0;
      this.cgImage = null;
      this.particleImage = null;
      this.particles = null;
      this.fadeBuffer = null;
      this.textLines.removeAllElements();
      this.textLines = null;
      System.gc();
   }
}
