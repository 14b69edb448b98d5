/*
 * Runs a promotional carousel screen. It shows a paged image panel with numbered page dots, a
 * wrapped slogan that scrolls vertically, a disclaimer marquee, a color-cycling tag and a sprite
 * with a progress strip. The controller calls paint to draw, update once per tick, handleKey for
 * input, and getCommandCode to poll for exit. pageIndex picks both the carousel image and the
 * slogan, and each page change goes through wrapText so the text and its scroll state reset
 * together. downloadPrompt switches drawing and keys into a confirmation mode and freezes update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PromoScreen {
    public GameCanvas controller = null;
    public Image[] uiImages = null;
    public AnimatedSprite animation = null;
    /**
     * Holds the current slogan wrapped to textWidth; only wrapText refills it.
     */
    private Vector textLines = new Vector();
    /**
     * Set only by key -7 in backMode and read by getCommandCode.
     */
    public boolean exitPending = false;
    public boolean backMode = false;
    public boolean downloadPrompt = false;
    /**
     * scrollX counts ticks, not pixels: the marquee moves scrollX * scrollSpeed pixels, and
     * drawTag uses scrollX as its color phase.
     */
    public int scrollSpeed = 2;
    public int scrollX = 0;
    public int pageIndex = 0;
    public int panelY = 40;
    public int textWidth = 218;
    public int textScroll = 0;
    public int textAreaHeight = 100;
    /**
     * Counts ticks spent resting at the top or bottom of the text scroll.
     */
    public int pauseCounter = 0;
    public int textTop = 164;
    /**
     * Ticks elapsed on the current page, 0 to 95, which is also the width of the uncovered part of
     * the progress strip.
     */
    public int slideOffset = 0;
    /**
     * pageIndex indexes both carouselImages and slogans, so this count must not exceed the three
     * slogans.
     */
    public int imageCount = 3;
    public Image[] carouselImages = null;
    public String[] slogans = {
            "“捕鱼达人2”全新豪华升级版火热登场！",
            "经典动漫《蜡笔小新》官方大作！",
            "真人明星语音，真实明星斗地主，非诚勿扰"        };
    public String disclaimer= "免费下载(不含通信费)，游戏过程中会收取部分功能费，具体资费游戏中会提示确认";

    public PromoScreen(GameCanvas controller) {
        this.controller = controller;
        loadResources();
    }

    /**
     * uiImages has five slots but only slots 2 and 3 are loaded here; the rest stay null.
     */
    private void loadResources() {
        this.uiImages = new Image[5];
        this.carouselImages=new Image[imageCount];
        int j;
        for(j=0;j<imageCount;j++)
        {
            this.carouselImages[j]=DrawUtil.loadImage("/more/" + String.valueOf(j) + ".png");
        }
        this.uiImages[2] = DrawUtil.loadImage("/power/1.png");
        this.uiImages[3] = DrawUtil.loadImage("/gamemenu/6.png");
        this.animation = new AnimatedSprite("/animationFile/hikari", 0);
        this.animation.setSequence(0);
        wrapText(this.slogans[this.pageIndex], this.textWidth);
        this.scrollX = 0;
    }

    /**
     * Resets pauseCounter and textScroll so a new slogan always starts at the top with a fresh
     * pause.
     */
    private void wrapText(String text, int width) {
        this.pauseCounter = 0;
        this.textScroll = 0;
        this.textLines.removeAllElements();
        DrawUtil.wrapTextByWidth(this.textLines, text, width);
    }

    /**
     * phase % 8 maps two consecutive phases to each color pair, so the colors change every two
     * ticks and repeat every eight. A negative phase gives a negative remainder, for example -3 %
     * 8 = -3, which reaches default and draws nothing.
     */
    private static void drawTag(Graphics g, int phase, String text, int x, int y, int anchor) {
        Graphics target;
        String label;
        int tagX;
        int tagY;
        int outlineColor;
        int fillColor;
        switch(phase % 8) {
            case 0:
            case 1:
                target = g;
                label = text;
                tagX = x;
                tagY = y;
                outlineColor = 6062902;
                fillColor = 16710730;
                break;
            case 2:
            case 3:
                target = g;
                label = text;
                tagX = x;
                tagY = y;
                outlineColor = 11419930;
                fillColor = 16776010;
                break;
            case 4:
            case 5:
                target = g;
                label = text;
                tagX = x;
                tagY = y;
                outlineColor = 9634254;
                fillColor = 16754250;
                break;
            case 6:
            case 7:
                target = g;
                label = text;
                tagX = x;
                tagY = y;
                outlineColor = 7848578;
                fillColor = 16732490;
                break;
            default:
                return;
        }

        DrawUtil.drawOutlinedString(target, label, tagX, tagY, outlineColor, fillColor, anchor);
    }

    /**
     * Uses the same palette, but the initial values keep the first color pair for negative phases.
     * It draws four characters in a 2x2 grid with 21-pixel steps, with (x, y) as the bottom-right
     * cell.
     */
    public static void drawBadge(Graphics g, int phase, int x, int y, int anchor) {
        int outlineColor = 6062902;
        int fillColor=16710730;
        switch(phase % 8) {
            case 0:
            case 1:
                outlineColor = 6062902;
                fillColor = 16710730;
                break;
            case 2:
            case 3:
                outlineColor = 11419930;
                fillColor = 16776010;
                break;
            case 4:
            case 5:
                outlineColor = 9634254;
                fillColor = 16754250;
                break;
            case 6:
            case 7:
                outlineColor = 7848578;
                fillColor = 16732490;
                break;
        }

        DrawUtil.drawOutlinedString(g, "精", x - 21, y - 21, outlineColor, fillColor, anchor);
        DrawUtil.drawOutlinedString(g, "彩", x, y - 21, outlineColor, fillColor, anchor);
        DrawUtil.drawOutlinedString(g, "推", x - 21, y, outlineColor, fillColor, anchor);
        DrawUtil.drawOutlinedString(g, "荐", x, y, outlineColor, fillColor, anchor);
    }

    /**
     * Clears the whole screen to black, then draws bars at the top and at height - 23.
     */
    private void drawTopBar(Graphics g) {
        DrawUtil.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        drawTitleBar(g, 0, 0);
        drawTitleBar(g, 0, Screen.height - 23);
    }

    /**
     * Draws a 22-pixel-tall bar with a 1-pixel border around a darker 20-pixel inner fill.
     */
    private static void drawTitleBar(Graphics g, int x, int y) {
        g.setColor(6710886);
        g.fillRect(x, y, Screen.width, 22);
        g.setColor(3355443);
        g.fillRect(x + 1, y + 1, Screen.width - 2, 20);
    }

    private void drawCarousel(Graphics g) {
        DrawUtil.resetClip(g);
        g.setColor(-1);
        // The 172x112 white panel is centered on Screen.centerX; the image is inset by 1 pixel to
        // leave a white frame.
        g.fillRect(Screen.centerX - 86, this.panelY, 172, 112);
        g.drawImage(this.carouselImages[this.pageIndex], Screen.centerX - 86 + 1, this.panelY + 1, 0);
    }

    private void drawPageDots(Graphics g) {
        g.setColor(-1);
        // The strip is imageCount * 18 + 1 pixels wide, so 55 pixels for three pages, with one
        // 17-pixel cell per page.
        g.fillRect(Screen.centerX - 86 + 1, this.panelY + 111 - 10, this.imageCount * 18 + 1, 10);

        int page;
        for(page = 0; page < this.imageCount; ++page) {
            Graphics target;
            int color;
            if(this.pageIndex == page) {
                target = g;
                color = 16711680;
            } else {
                target = g;
                color = 3355443;
            }

            target.setColor(color);
            g.fillRect(Screen.centerX - 86 + 2 + page * 18, this.panelY + 111 - 10 + 1, 17, 8);
        }

        int row;
        for(page = 0; page < this.imageCount; ++page) {
            if(page == this.pageIndex) {
                g.setColor(-1);

                // Draws a small triangle pointer over the current cell with row widths 5, 3 and 1,
                // each row shifted right by one and up by one. The white pass sits one pixel above
                // the red pass, which gives the red triangle a white top edge.
                for(row = 0; row < 3; ++row) {
                    g.fillRect(Screen.centerX - 86 + 2 + page * 18 + 6 + row, this.panelY + 111 - 11 - row, 5 - row * 2, 1);
                }

                g.setColor(16711680);

                for(row = 0; row < 3; ++row) {
                    g.fillRect(Screen.centerX - 86 + 2 + page * 18 + 6 + row, this.panelY + 111 - 10 - row, 5 - row * 2, 1);
                }
            }
        }

        for(page = 0; page < this.imageCount; ++page) {
            // Draws each 1-based page number from the digit image uiImages[3], using 5x7 glyphs.
            DrawUtil.drawNumberLeft(g, this.uiImages[3], Screen.centerX - 86 + 2 + page * 18 + 6, this.panelY + 111 - 10 + 1, 5, 7, 1, page + 1);
        }

    }

    private void drawAnimation(Graphics g) {
        this.animation.drawFrame(g, Screen.centerX - 54 + 6, Screen.height - 30 - 3);
        // The clip starts slideOffset pixels into the 96-pixel strip, so the black fill covers
        // only what is left. The uncovered part grows by one pixel per tick until the page
        // advances.
        g.setClip(Screen.centerX - 54 + 6 + this.slideOffset, Screen.height - 47 + 3, 96 - this.slideOffset, 11);
        g.setColor(0);
        g.fillRect(Screen.centerX - 54 + 6, Screen.height - 47 + 3, 96, 11);
        DrawUtil.resetClip(g);
        g.drawImage(this.uiImages[2], Screen.centerX - 54, Screen.height - 30, 36);
    }

    private void drawText(Graphics g) {
        // Shift binds looser than minus, so the clip's left edge is (Screen.width - textWidth) >>
        // 1, which centers the text area.
        g.setClip(Screen.width - this.textWidth >> 1, this.textTop, this.textWidth, this.textAreaHeight);
        g.setColor(14544622);

        for(int line = 0; line < this.textLines.size(); ++line) {
            // Each line is spaced lineHeight apart and moved up by textScroll; the clip hides
            // lines outside the area.
            g.drawString((String)this.textLines.elementAt(line), 12, this.textTop + line * DrawUtil.lineHeight - this.textScroll, 20);
        }

    }

    public final void paint(Graphics g) {
        this.drawTopBar(g);
        if(this.downloadPrompt) {
            g.setColor(14544622);
            g.drawString("下载并退出", Screen.centerX, Screen.centerY, 17);
            g.drawString("确定", 2, Screen.height - 2, 36);
            g.drawString("返回", Screen.width - 2, Screen.height - 2, 40);
        } else {
            // Widens the clip again after drawTopBar so the tag and soft-key labels at the bottom
            // are not cut off.
            g.setClip(0, 0, Screen.width, Screen.height);
            drawTag(g, this.scrollX, "免费下载", 1, Screen.height - 1, 36);
            g.setColor(14544622);
            g.drawString(this.backMode ? "返回" : "退出", Screen.width - 2, Screen.height - 2, 40);
            // Limits the marquee to the top band. The text starts at the right edge and moves left
            // scrollSpeed pixels per tick.
            g.setClip(0, 2, Screen.width, 23);
            g.drawString(this.disclaimer, Screen.width - this.scrollX * this.scrollSpeed, 2, 0);
            this.drawCarousel(g);
            this.drawPageDots(g);
            this.drawAnimation(g);
            this.drawText(g);
        }
    }

    public final void handleKey(int keyCode) {

        switch(keyCode) {
            // Closes the prompt if it is open; otherwise flags exit in backMode, or else stops the
            // controller.
            case -7:
                if(this.downloadPrompt) {
                    this.downloadPrompt = false;
                } else if(this.backMode) {
                    this.exitPending = true;
                } else {
                    this.controller.stop();
                }
                break;
            // The first press opens the prompt. A second press passes the 1-based page number to
            // downloadGame and then stops the controller.
            case -6:
                if(this.downloadPrompt) {
                    this.controller.downloadGame(this.pageIndex+1);
                    this.controller.stop();
                } else {
                    this.downloadPrompt = true;
                }
                break;
            case -4:
                // paging is disabled while the download prompt is shown
                if(this.downloadPrompt) {
                    break;
                }
                // Pre-increment, then modulo, wraps forward; with three pages, 2 becomes 3 % 3 =
                // 0. Resetting slideOffset restarts the auto-advance timer and the progress strip.
                this.pageIndex = ++this.pageIndex % this.imageCount;
                this.wrapText(this.slogans[this.pageIndex], this.textWidth);
                this.slideOffset = 0;
                break;
            case -3:
                if(this.downloadPrompt) {
                    break;
                }
                // Decrementing from 0 gives -1, which wraps to the last page.
                --this.pageIndex;
                if(this.pageIndex == -1) {
                    this.pageIndex = this.imageCount - 1;
                }

                this.wrapText(this.slogans[this.pageIndex], this.textWidth);
                this.slideOffset = 0;
        }

    }

    /**
     * Returns 8 only when exit is flagged in backMode with no prompt open; every other case
     * returns 888.
     */
    public final int getCommandCode() {
        if(this.downloadPrompt) return 888;
        if(!this.exitPending) return 888;
        return this.backMode ? 8 : 888;
    }

    /**
     * Returning early freezes the text scroll, animation, marquee and auto-paging while the prompt
     * is shown.
     */
    public final void update() {
        if(this.downloadPrompt) return;

        // Scrolling happens only when the text is taller than its area. Example: with six lines at
        // 20 pixels, 120 > 100, so the limit is 30. The text rests for 20 ticks, then pauseCounter
        // sticks at 20 while it scrolls 30 ticks. It rests 15 more ticks at the bottom before
        // jumping back to the top.
        if(this.textLines.size() * DrawUtil.lineHeight > this.textAreaHeight) {
            if(this.pauseCounter == 20) {
                ++this.textScroll;
            }

            if(this.textScroll >= this.textLines.size() * DrawUtil.lineHeight - this.textAreaHeight + 10
                    || this.textScroll <= 0) {
                ++this.pauseCounter;
            }

            if(this.pauseCounter >= 35) {
                this.textScroll = 0;
                this.pauseCounter = 0;
            }
        }

        this.animation.advanceFrame();
        // restart the disclaimer marquee once it has scrolled fully off screen
        if(this.scrollX * this.scrollSpeed >= this.disclaimer.length() * DrawUtil.sampleCharWidth  + Screen.width + 5) {
            this.scrollX = 0;
        }

        // advance to the next page automatically every 96 ticks
        if(++this.slideOffset == 96) {
            this.slideOffset = 0;
            this.pageIndex = ++this.pageIndex % this.imageCount;
            this.wrapText(this.slogans[this.pageIndex], this.textWidth);
        }

        // Keeps scrollX bounded even if the marquee reset above is never reached.
        if(++this.scrollX > 100000) {
            this.scrollX = 0;
        }

    }
}
