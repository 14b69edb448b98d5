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
   public static String[] storyLines = new String[]{"\u5468\u8eab\u638c\u5f71\u98de\u821e\uff0c\u9634\u5bd2\u7684\u5200\u5149\u582a\u582a\u81ea\u4ed6\u9762\u524d\u5288\u8fc7\u7adf\u672a\u4f24\u4ed6\u6beb\u53d1\uff0c\u5927\u4fa0\u71d5\u5357\u5929\u8eab\u4e2d\u5947\u6bd2\u4ecd\u65e7\u4e0d\u843d\u4e0b\u98ce\uff01", "\u5c0f\u9c7c\u513f\u5df2\u7ecf\u6258\u4f4f\u4e86\u5979\u7684\u4e0b\u5df4\uff0c\u5728\u5979\u90a3\u67d4\u8f6f\u7684\u5c0f\u5634\u4e0a\uff0c\u8f7b\u8f7b\u4eb2\u4e86\u4eb2\u3002\u5c0f\u4ed9\u5973\u7a81\u7136\u4e0d\u53eb\u4e86\uff0c\u6574\u4e2a\u4eba\u90fd\u4f3c\u5df2\u5446\u4f4f\uff0c\u6574\u4e2a\u4eba\u90fd\u4f3c\u5df2\u9ebb\u6728\u2026", "\u53ea\u89c1\u5f52\u6765\u7684\u4eba\u513f\u5378\u4e0b\u4e86\u4f2a\u88c5\uff0c\u6062\u590d\u4e86\u5973\u513f\u8eab\u3002"};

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
      graphics.setClip(Screen.centerX - 88, this.imageY + this.textBottom + 15, this.textWidth, 70);

      for(int i = 0; i < this.textLines.size(); ++i) {
         graphics.drawString((String)this.textLines.elementAt(i), Screen.centerX - 88, this.imageY + this.textBottom + 15 + i * 20 - this.scrollOffset, 0);
      }

      DrawUtil.resetClip(graphics);
      if (this.frameCount >= 10) {
         graphics.setColor(-1);
         graphics.drawString("\u7ee7\u7eed", Screen.width - 2, Screen.height - 2, 40);
      }

      if (this.frameCount < 10) {
         for(int i = 0; i < (Screen.height >> 4) + 1; ++i) {
            graphics.drawRGB(this.fadeBuffer, 2, Screen.width, 0, i << 4, Screen.width, 16, true);
         }
      }

   }

   public final void update() {
      this.scrollOffset = this.scrollOffset > this.textLines.size() * DrawUtil.lineHeight ? -80 : this.scrollOffset + 1;
      int j;
      if (this.frameCount < 10) {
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
