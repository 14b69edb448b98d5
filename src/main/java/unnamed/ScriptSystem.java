package unnamed;

import controller.GameMIDlet;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScriptSystem {
    public static String sceneName;
    public static byte sceneMode;
    public static byte musicId;
    public static byte musicType;
    public static byte battleScene;
    public static int entryX;
    public static int entryY;
    public static byte[] monsterPairs;
    public static Hashtable scriptCache;
    public static byte[][] currentScript;
    public static int scriptKey;
    public static int scrollX;
    public static int scrollY;
    public static int revealCount;
    public static AnimatedSprite2 uiButtonAnim;
    public static Image dialogBoxImage;
    public static Image nameBoxImage;
    public static String loadStage;
    public static boolean sceneEnded;
    public static int[] fadeColor;
    public static Vector pendingEvents;
    public static int backgroundColor;
    public static boolean tintActive;
    public static char[] dialogText;
    public static int[] colorRanges;
    public static int textOffset;
    public static String speakerName;
    public static int charsPerLine;
    public static boolean textFinished;
    public static AnimatedSprite2 overlayAnim;
    public static AnimatedSprite2 bubbleAnim;
    public static AnimatedSprite2 popupAnim;
    public static AnimatedSprite2 buttonAnim;
    public static int actorIndex;
    public static StringBuffer textBuffer;
    public static boolean scriptWaiting;
    public static int selectedIndex;
    private static SaveSlot[] actions;
    private static int letterboxHeight;
    public static int letterboxState;
    public static GameScreen gameCanvas;
    public static int menuCount;
    public static CgScene menu;
    public static MessageBox choiceMenu;
    public static int itemSlot;
    public static boolean effectActive;
    public static int effectX;
    public static int effectY;
    public static int effectWidth;
    public static int effectHeight;
    public static int blinkMode;
    public static int effectColor;
    public static int blinkTick;
    public static int visibleLineCount;
    public static int scrollLine;
    public static boolean pageWaiting;
    public static boolean pageEnd;
    public static int lastOpcode;
    public static int scriptIndex;
    public static int animTick;
    
    public ScriptSystem(final GameScreen gameCanvas) {
        ScriptSystem.gameCanvas = gameCanvas;
    }
    
    public static final void render(final Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        if (ScriptSystem.backgroundColor != -1) {
            g.setColor(ScriptSystem.backgroundColor);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, ScriptSystem.letterboxHeight);
        g.fillRect(0, Screen.height - ScriptSystem.letterboxHeight, Screen.width, ScriptSystem.letterboxHeight);
        if (ScriptSystem.letterboxState == 1) {
            if (ScriptSystem.letterboxHeight < 24) {
                ScriptSystem.letterboxHeight += 4;
                return;
            }
            ScriptSystem.letterboxState = 0;
        }
        else if (ScriptSystem.letterboxState == 2) {
            if (ScriptSystem.letterboxHeight > 0) {
                ScriptSystem.letterboxHeight -= 4;
                return;
            }
            ScriptSystem.letterboxState = 0;
        }
        g.setFont(DrawUtil.font);
        for (int k = 0; k < ScriptSystem.actions.length; ++k) {
            if (ScriptSystem.actions[k] != null && !ScriptSystem.actions[k].dirty) {
                switch (ScriptSystem.actions[k].value) {
                    case 0: {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        if (!Screen.loadingScene && !Screen.fading && ScriptSystem.bubbleAnim != null && GameScreen.renderMode != 4) {
                            ScriptSystem.bubbleAnim.drawFrame(g, actorAt(ScriptSystem.actorIndex).posX - 2, actorAt(ScriptSystem.actorIndex).posY - 56);
                            ScriptSystem.bubbleAnim.advanceFrame();
                        }
                        if (ScriptSystem.popupAnim != null) {
                            ScriptSystem.popupAnim.drawFrame(g, ScriptSystem.scrollX, ScriptSystem.scrollY);
                        }
                        g.setClip(0, 0, Screen.width, Screen.height);
                        g.drawImage(ScriptSystem.dialogBoxImage, 0, Screen.height, 36);
                        int n14 = 0;
                        int n = ScriptSystem.textOffset;
                        while (n14 < ScriptSystem.charsPerLine && n < ScriptSystem.dialogText.length && n14 < ScriptSystem.revealCount) {
                            int n15;
                            if (ScriptSystem.revealCount - n14 >= 5) {
                                n15 = 5;
                            }
                            else {
                                n15 = ScriptSystem.revealCount - n14;
                            }
                            g.setColor(5 * n15, 5 * n15, 5 * n15);
                            if (ScriptSystem.colorRanges != null) {
                                for (int n16 = 0; n16 < ScriptSystem.colorRanges.length; n16 += 3) {
                                    if (n >= ScriptSystem.colorRanges[n16] && n <= ScriptSystem.colorRanges[n16 + 1]) {
                                        g.setColor((ScriptSystem.colorRanges[n16 + 2] >> 16 & 0xFF) / 5 * n15, (ScriptSystem.colorRanges[n16 + 2] >> 8 & 0xFF) / 5 * n15, (ScriptSystem.colorRanges[n16 + 2] & 0xFF) / 5 * n15);
                                        break;
                                    }
                                }
                            }
                            g.drawChar(ScriptSystem.dialogText[n], ScriptSystem.scrollX + 12 + n14 * DrawUtil.sampleCharWidth, ScriptSystem.scrollY + 11 + (5 - n15), 20);
                            ++n14;
                            ++n;
                        }
                        if (n14 >= ScriptSystem.charsPerLine) {
                            n = ScriptSystem.textOffset + ScriptSystem.charsPerLine;
                            for (int n17 = 0; n17 < ScriptSystem.charsPerLine && n < ScriptSystem.dialogText.length && n17 < ScriptSystem.revealCount - ScriptSystem.charsPerLine; ++n17, ++n) {
                                int n18;
                                if (ScriptSystem.revealCount - ScriptSystem.charsPerLine - n17 >= 5) {
                                    n18 = 5;
                                }
                                else {
                                    n18 = ScriptSystem.revealCount - ScriptSystem.charsPerLine - n17;
                                }
                                g.setColor(5 * n18, 5 * n18, 5 * n18);
                                if (ScriptSystem.colorRanges != null) {
                                    for (int n19 = 0; n19 < ScriptSystem.colorRanges.length; n19 += 3) {
                                        if (n >= ScriptSystem.colorRanges[n19] && n <= ScriptSystem.colorRanges[n19 + 1]) {
                                            g.setColor((ScriptSystem.colorRanges[n19 + 2] >> 16 & 0xFF) / 5 * n18, (ScriptSystem.colorRanges[n19 + 2] >> 8 & 0xFF) / 5 * n18, (ScriptSystem.colorRanges[n19 + 2] & 0xFF) / 5 * n18);
                                            break;
                                        }
                                    }
                                }
                                g.drawChar(ScriptSystem.dialogText[n], ScriptSystem.scrollX + 12 + n17 * DrawUtil.sampleCharWidth, ScriptSystem.scrollY + 31 + (5 - n18), 20);
                            }
                        }
                        if (ScriptSystem.revealCount < (ScriptSystem.charsPerLine << 1) + 6) {
                            ++ScriptSystem.revealCount;
                        }
                        ScriptSystem.textFinished = false;
                        if (ScriptSystem.revealCount == (ScriptSystem.charsPerLine << 1) + 6 || n >= ScriptSystem.dialogText.length) {
                            ScriptSystem.textFinished = true;
                        }
                        if (ScriptSystem.textFinished) {
                            ScriptSystem.uiButtonAnim.setFrame(ScriptSystem.animTick % 8);
                            ScriptSystem.uiButtonAnim.drawFrame(g, Screen.width - 13, Screen.height - 7);
                        }
                        g.setClip(0, 0, Screen.width, Screen.height);
                        drawNameBox(g, ScriptSystem.speakerName.length() * DrawUtil.sampleCharWidth);
                        int n20 = Screen.width - ScriptSystem.nameBoxImage.getWidth() - 1 - 5 - (ScriptSystem.speakerName.length() * DrawUtil.sampleCharWidth >> 1);
                        g.setColor(16187323);
                        g.drawString(ScriptSystem.speakerName, n20, Screen.height - 74, 17);
                        break;
                    }
                    case 6: {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        g.setColor(ScriptSystem.actions[k].values[0]);
                        g.fillRect(0, 0, Screen.width, Screen.height);
                        g.setColor(ScriptSystem.actions[k].values[1]);
                        g.setFont(DrawUtil.font);
                        g.setClip(0, 0, Screen.width, Screen.height);
                        int n11;
                        for (n11 = ScriptSystem.scrollLine; n11 < ScriptSystem.dialogText.length && n11 < ScriptSystem.revealCount && n11 - ScriptSystem.scrollLine < ScriptSystem.visibleLineCount; ++n11) {
                            int n8;
                            if (ScriptSystem.revealCount - n11 >= 5) {
                                n8 = 5;
                            }
                            else {
                                n8 = ScriptSystem.revealCount - n11;
                            }
                            g.setColor(ScriptSystem.actions[k].values[1] / 5 * n8);
                            if (ScriptSystem.colorRanges != null) {
                                for (int n21 = 0; n21 < ScriptSystem.colorRanges.length; n21 += 3) {
                                    if (n11 >= ScriptSystem.colorRanges[n21] && n11 <= ScriptSystem.colorRanges[n21 + 1]) {
                                        g.setColor((ScriptSystem.colorRanges[n21 + 2] >> 16 & 0xFF) / 5 * n8, (ScriptSystem.colorRanges[n21 + 2] >> 8 & 0xFF) / 5 * n8, (ScriptSystem.colorRanges[n21 + 2] & 0xFF) / 5 * n8);
                                        break;
                                    }
                                }
                            }
                            g.drawChar(ScriptSystem.dialogText[n11], 10 + (n11 - ScriptSystem.scrollLine) % ScriptSystem.charsPerLine * DrawUtil.sampleCharWidth, ScriptSystem.actions[k].values[2] + (n11 - ScriptSystem.scrollLine) / ScriptSystem.charsPerLine * 24, 20);
                        }
                        g.setColor(ScriptSystem.actions[k].values[1]);
                        if (ScriptSystem.pageWaiting || ScriptSystem.pageEnd) {
                            g.drawString("\u70b9\u51fb\u7ee7\u7eed", Screen.centerX, Screen.height - 2, 33);
                        }
                        ++ScriptSystem.revealCount;
                        if (ScriptSystem.revealCount > n11 + 5) {
                            if (ScriptSystem.scrollLine + ScriptSystem.visibleLineCount < ScriptSystem.dialogText.length) {
                                ScriptSystem.pageWaiting = true;
                                break;
                            }
                            ScriptSystem.pageEnd = true;
                        }
                        break;
                    }
                    case 7: {
                        final int n22 = 160 / DrawUtil.sampleCharWidth;
                        int n10 = ScriptSystem.dialogText.length / n22;
                        if (n10 == 0 || ScriptSystem.dialogText.length % n22 != 0) {
                            ++n10;
                        }
                        DrawUtil.drawTiledPanel(g, Screen.centerX - 85, Screen.centerY - 16 - (n10 - 1) * 10, 170, 32 + (n10 - 1) * 20, GameScreen.hudImages[10]);
                        DrawUtil.drawCorners(g, Screen.centerX - 85 - 4, Screen.centerY - 16 - (n10 - 1) * 10 - 4, 170 + 8, 32 + (n10 - 1) * 20 + 8, GameScreen.hudImages[11]);
                        g.setClip(0, 0, Screen.width, Screen.height);
                        for (int n11 = 0; n11 < n10; ++n11) {
                            int n5;
                            if (n11 == n10 - 1) {
                                n5 = ScriptSystem.dialogText.length - (n10 - 1) * n22;
                            }
                            else {
                                n5 = n22;
                            }
                            int n23 = Screen.centerX - (n5 * DrawUtil.sampleCharWidth >> 1);
                            for (int n7 = 0; n7 < n22 && n11 * n22 + n7 < ScriptSystem.dialogText.length; ++n7) {
                                g.setColor(16777215);
                                if (ScriptSystem.colorRanges != null) {
                                    for (int n24 = 0; n24 < ScriptSystem.colorRanges.length; n24 += 3) {
                                        if (n11 * n22 + n7 >= ScriptSystem.colorRanges[n24] && n11 * n22 + n7 <= ScriptSystem.colorRanges[n24 + 1]) {
                                            g.setColor(ScriptSystem.colorRanges[n24 + 2]);
                                            break;
                                        }
                                    }
                                }
                                g.drawChar(ScriptSystem.dialogText[n11 * n22 + n7], n23 + n7 * DrawUtil.sampleCharWidth, Screen.centerY - 9 - (n10 - 1) * 10 + n11 * 20, 20);
                            }
                        }
                        break;
                    }
                    case 18: {
                        ScriptSystem.bubbleAnim.setSequence(ScriptSystem.actions[k].values[1]);
                        ScriptSystem.bubbleAnim.setFrame(ScriptSystem.actions[k].values[2]++);
                        ScriptSystem.bubbleAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX - 2, actorAt(ScriptSystem.actions[k].values[0]).posY - 56);
                        break;
                    }
                    case 39: {
                        final int[] values = ScriptSystem.actions[k].values;
                        DrawUtil.drawInsetBox(g, 3351057, 4469521, 15654314, values[0], values[1], values[2], values[3]);
                        int pos = 6;
                        int line = 0;
                        for (int option = 0; option < values[4]; ++option) {
                            int column = 0;
                            final int firstLine = line;
                            int remaining = values[pos++] + 1;
                            g.setColor(14544622);
                            while (--remaining != 0) {
                                g.drawChar((char) values[pos++], values[0] + 8 + column * DrawUtil.sampleCharWidth, values[1] + 8 + line * DrawUtil.lineHeight, 0);
                                ++column;
                                // the last character of an option may overflow onto the current line
                                if (column == (remaining == 1 ? ScriptSystem.charsPerLine + 1 : ScriptSystem.charsPerLine)) {
                                    column = 0;
                                    ++line;
                                }
                            }
                            ++line;
                            if (values[5] == option) {
                                g.setColor(13940827);
                                g.drawRect(values[0] + 4, values[1] + 6 + firstLine * DrawUtil.lineHeight, values[2] - 9, (line - firstLine) * DrawUtil.lineHeight);
                            }
                        }
                        break;
                    }
                    case 41:
                    case 53: {
                        for (int n10 = 0; n10 < (Screen.height >> 4) + 1; ++n10) {
                            g.drawRGB(ScriptSystem.actions[k].values, 3, Screen.width, 0, n10 << 4, Screen.width, 16, true);
                        }
                        break;
                    }
                    case 47: {
                        ScriptSystem.buttonAnim.advanceFrame();
                        g.setClip(0, 0, Screen.width, Screen.height);
                        switch (ScriptSystem.actions[k].values[1]) {
                            case -4: {
                                ScriptSystem.buttonAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX + 30, actorAt(ScriptSystem.actions[k].values[0]).posY - 20);
                                break;
                            }
                            case -3: {
                                ScriptSystem.buttonAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX - 30, actorAt(ScriptSystem.actions[k].values[0]).posY - 20);
                                break;
                            }
                            case 42:
                            case 48:
                            case 49:
                            case 51:
                            case 53:
                            case 55:
                            case 57: {
                                ScriptSystem.buttonAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX + 20, actorAt(ScriptSystem.actions[k].values[0]).posY - 50);
                                break;
                            }
                            case -1: {
                                ScriptSystem.buttonAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX, actorAt(ScriptSystem.actions[k].values[0]).posY - 64);
                                break;
                            }
                            case -2: {
                                ScriptSystem.buttonAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX, actorAt(ScriptSystem.actions[k].values[0]).posY + 5);
                                break;
                            }
                        }
                        break;
                    }
                    case 51: {
                        ScriptSystem.menu.paint(g);
                        break;
                    }
                    case 52: {
                        ScriptSystem.choiceMenu.draw(g);
                        break;
                    }
                    case 54: {
                        DrawUtil.resetClip(g);
                        g.setColor(0);
                        g.fillRect(0, 0, Screen.width, Screen.height);
                        int n25 = 0;
                        int n;
                        for (n = ScriptSystem.textOffset; n25 < ScriptSystem.charsPerLine && n < ScriptSystem.dialogText.length && n25 < ScriptSystem.revealCount; ++n25, ++n) {
                            int n26;
                            if (ScriptSystem.revealCount - n25 >= 5) {
                                n26 = 5;
                            }
                            else {
                                n26 = ScriptSystem.revealCount - n25;
                            }
                            g.setColor(20 * n26, 34 * n26, 43 * n26);
                            if (ScriptSystem.colorRanges != null) {
                                for (int n27 = 0; n27 < ScriptSystem.colorRanges.length; n27 += 3) {
                                    if (n >= ScriptSystem.colorRanges[n27] && n <= ScriptSystem.colorRanges[n27 + 1]) {
                                        g.setColor((ScriptSystem.colorRanges[n27 + 2] >> 16 & 0xFF) / 5 * n26, (ScriptSystem.colorRanges[n27 + 2] >> 8 & 0xFF) / 5 * n26, (ScriptSystem.colorRanges[n27 + 2] & 0xFF) / 5 * n26);
                                        break;
                                    }
                                }
                            }
                            int n7;
                            if (ScriptSystem.dialogText.length < ScriptSystem.charsPerLine) {
                                n7 = Screen.centerX - (ScriptSystem.dialogText.length * DrawUtil.sampleCharWidth >> 1);
                            }
                            else if (ScriptSystem.textOffset != 0) {
                                if (ScriptSystem.dialogText.length - ScriptSystem.textOffset < ScriptSystem.charsPerLine) {
                                    n7 = Screen.centerX - ((ScriptSystem.dialogText.length - ScriptSystem.textOffset) * DrawUtil.sampleCharWidth >> 1);
                                }
                                else {
                                    n7 = ScriptSystem.scrollX + 12;
                                }
                            }
                            else {
                                n7 = ScriptSystem.scrollX + 12;
                            }
                            g.drawChar(ScriptSystem.dialogText[n], n7 + n25 * DrawUtil.sampleCharWidth, Screen.centerY - 30, 20);
                        }
                        if (n25 >= ScriptSystem.charsPerLine) {
                            n = ScriptSystem.textOffset + ScriptSystem.charsPerLine;
                            for (int n28 = 0; n28 < ScriptSystem.charsPerLine && n < ScriptSystem.dialogText.length && n28 < ScriptSystem.revealCount - ScriptSystem.charsPerLine; ++n28, ++n) {
                                int n29;
                                if (ScriptSystem.revealCount - ScriptSystem.charsPerLine - n28 >= 5) {
                                    n29 = 5;
                                }
                                else {
                                    n29 = ScriptSystem.revealCount - ScriptSystem.charsPerLine - n28;
                                }
                                g.setColor(20 * n29, 34 * n29, 43 * n29);
                                if (ScriptSystem.colorRanges != null) {
                                    for (int n30 = 0; n30 < ScriptSystem.colorRanges.length; n30 += 3) {
                                        if (n >= ScriptSystem.colorRanges[n30] && n <= ScriptSystem.colorRanges[n30 + 1]) {
                                            g.setColor((ScriptSystem.colorRanges[n30 + 2] >> 16 & 0xFF) / 5 * n29, (ScriptSystem.colorRanges[n30 + 2] >> 8 & 0xFF) / 5 * n29, (ScriptSystem.colorRanges[n30 + 2] & 0xFF) / 5 * n29);
                                            break;
                                        }
                                    }
                                }
                                g.drawChar(ScriptSystem.dialogText[n], ScriptSystem.scrollX + 12 + n28 * DrawUtil.sampleCharWidth, Screen.centerY, 20);
                            }
                        }
                        if (ScriptSystem.revealCount < (ScriptSystem.charsPerLine << 1) + 6) {
                            ++ScriptSystem.revealCount;
                        }
                        ScriptSystem.textFinished = false;
                        if (ScriptSystem.revealCount == (ScriptSystem.charsPerLine << 1) + 6 || n >= ScriptSystem.dialogText.length) {
                            ScriptSystem.textFinished = true;
                        }
                        if (ScriptSystem.textFinished) {
                            ScriptSystem.uiButtonAnim.setFrame(ScriptSystem.animTick % 8);
                            ScriptSystem.uiButtonAnim.drawFrame(g, Screen.width - 13, Screen.height - 7);
                        }
                        break;
                    }
                }
            }
        }
        if (ScriptSystem.effectActive) {
            if (ScriptSystem.blinkMode != 0 || ScriptSystem.blinkTick % 6 > 2) {
                drawFrame(g, ScriptSystem.effectX, ScriptSystem.effectY, ScriptSystem.effectWidth, ScriptSystem.effectHeight, ScriptSystem.effectColor);
            }
            if (++ScriptSystem.blinkTick == 100000) {
                ScriptSystem.blinkTick = 0;
            }
        }
    }
    
    private static void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int color) {
        graphics.setColor(color);
        DrawUtil.resetClip(graphics);
        graphics.fillRect(n, n2, n3, 3);
        graphics.fillRect(n, n2 + n4 - 3, n3, 3);
        graphics.fillRect(n, n2 + 3, 3, n4 - 6);
        graphics.fillRect(n + n3 - 3, n2 + 3, 3, n4 - 6);
    }
    
    public static final boolean advanceIfReady(final int n) {
        if (n > 1) {
            startScript(0);
            return true;
        }
        return false;
    }
    
    private static void update2() {
        String string = "";
        try {
            boolean rerun = false;
            if (ScriptSystem.scriptIndex < ScriptSystem.currentScript.length) {
                ScriptSystem.revealCount = 0;
                byte[] array = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                int i = 0;
                while (i < array.length) {
                    ScriptSystem.lastOpcode = array[i++];
                    // a non-negative opcode starts a dialogue line; its value selects the portrait animation
                    if (ScriptSystem.lastOpcode >= 0) {
                        if (ScriptSystem.popupAnim != null) {
                            ScriptSystem.popupAnim.release();
                            ScriptSystem.popupAnim = null;
                        }
                        final byte b = array[i++];
                        if (ScriptSystem.lastOpcode > 0) {
                            (ScriptSystem.popupAnim = new AnimatedSprite2("/animationFile/ap" + ScriptSystem.lastOpcode, 0)).setSequence(b);
                        }
                        ScriptSystem.actorIndex = array[i++];
                        final byte b2 = array[i++];
                        ScriptSystem.bubbleAnim.setSequence(b2);
                        ScriptSystem.textOffset = 0;
                        ScriptSystem.colorRanges = null;
                        byte b3;
                        if ((b3 = array[i++]) > 0) {
                            ScriptSystem.colorRanges = new int[b3 * 3];
                            int n7 = 0;
                            for (int j = 0; j < ScriptSystem.colorRanges.length; j += 3) {
                                ScriptSystem.colorRanges[n7++] = array[i++];
                                ScriptSystem.colorRanges[n7++] = array[i++];
                                ScriptSystem.colorRanges[n7] = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                                ++n7;
                            }
                        }
                        short n6;
                        // the speaker name ends with the marker -230
                        while ((n6 = DrawUtil.bytesToShort(array[i++], array[i++])) != -230) {
                            ScriptSystem.textBuffer.append((char)n6);
                        }
                        ScriptSystem.speakerName = "";
                        ScriptSystem.speakerName = ScriptSystem.textBuffer.toString();
                        ScriptSystem.textBuffer.delete(0, ScriptSystem.textBuffer.length());
                        ScriptSystem.dialogText = null;
                        ScriptSystem.dialogText = new char[array.length - i >> 1];
                        int n8 = 0;
                        while (i < array.length) {
                            n6 = DrawUtil.bytesToShort(array[i++], array[i++]);
                            ScriptSystem.dialogText[n8] = (char)n6;
                            ++n8;
                        }
                        ScriptSystem.charsPerLine = (Screen.width - 8) / DrawUtil.font.charWidth('\u6211') - 1;
                        final SaveSlot allocAction = allocAction();
                        allocAction.value = 0;
                        continue;
                    }
                    ScriptSystem.lastOpcode = -ScriptSystem.lastOpcode;
                    switch (ScriptSystem.lastOpcode) {
                        case 1: {
                            GameMenu.reduceSlotCount(array[i++], array[i++]);
                            break;
                        }
                        case 2: {
                            final int n5;
                            if ((n5 = (array[i++] & 0xFF)) > 200) {
                                final int n9 = n5 - 256;
                                final byte b4 = array[i++];
                                final short n6 = DrawUtil.bytesToShort(array[i++], array[i++]);
                                GameScreen.heroes[b4].adjustStat(n9, n6);
                                System.out.println("get : " + n6);
                                break;
                            }
                            GameMenu.addItemToSlots(n5, array[i++]);
                            break;
                        }
                        case 3: {
                            final SaveSlot allocAction2 = allocAction();
                            allocAction2.value = 3;
                            allocAction2.values = new int[] { array[i++] };
                            break;
                        }
                        case 4: {
                            ScriptSystem.backgroundColor = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            break;
                        }
                        case 5: {
                            final SaveSlot allocAction3 = allocAction();
                            allocAction3.value = 5;
                            allocAction3.values = new int[4];
                            final int n10 = array[i++] - TileMap.getCenterX();
                            final int n11 = array[i++] - TileMap.getCenterY();
                            TileMap.scrollStepX = array[i++];
                            allocAction3.values[0] = Math.abs(n10) * 24 / TileMap.scrollStepX;
                            int n12;
                            if (n10 == 0) {
                                n12 = 0;
                            }
                            else if (n10 > 0) {
                                n12 = 3;
                            }
                            else {
                                n12 = 2;
                            }
                            allocAction3.values[1] = n12;
                            allocAction3.values[2] = Math.abs(n11) * 24 / TileMap.scrollStepX;
                            int n13;
                            if (n11 == 0 || n11 <= 0) {
                                n13 = 0;
                            }
                            else {
                                n13 = 1;
                            }
                            allocAction3.values[3] = n13;
                            break;
                        }
                        case 6: {
                            final SaveSlot allocAction4 = allocAction();
                            allocAction4.value = 6;
                            allocAction4.values = new int[3];
                            allocAction4.values[0] = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            allocAction4.values[1] = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            ScriptSystem.colorRanges = null;
                            byte b5;
                            if ((b5 = array[i++]) > 0) {
                                ScriptSystem.colorRanges = new int[b5 * 3];
                                int n14 = 0;
                                for (int k = 0; k < ScriptSystem.colorRanges.length; k += 3) {
                                    ScriptSystem.colorRanges[n14++] = array[i++];
                                    ScriptSystem.colorRanges[n14++] = array[i++];
                                    ScriptSystem.colorRanges[n14] = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                                    ++n14;
                                }
                            }
                            ScriptSystem.dialogText = null;
                            ScriptSystem.dialogText = new char[array.length - i >> 1];
                            int n15 = 0;
                            while (i < array.length) {
                                final short n6 = DrawUtil.bytesToShort(array[i++], array[i++]);
                                ScriptSystem.dialogText[n15] = (char)n6;
                                ++n15;
                            }
                            ScriptSystem.charsPerLine = (Screen.width - 20) / DrawUtil.sampleCharWidth;
                            ScriptSystem.visibleLineCount = ScriptSystem.charsPerLine * (Screen.height - 24) / 24;
                            ScriptSystem.scrollLine = 0;
                            if (ScriptSystem.dialogText.length > ScriptSystem.visibleLineCount + ScriptSystem.scrollLine) {
                                allocAction4.values[2] = 0;
                                break;
                            }
                            allocAction4.values[2] = Screen.height - ScriptSystem.dialogText.length / ScriptSystem.charsPerLine * 24 - 24 >> 1;
                            break;
                        }
                        case 7: {
                            final SaveSlot allocAction5 = allocAction();
                            allocAction5.value = 7;
                            ScriptSystem.colorRanges = null;
                            byte b6;
                            if ((b6 = array[i++]) > 0) {
                                ScriptSystem.colorRanges = new int[b6 * 3];
                                int n16 = 0;
                                for (int l = 0; l < ScriptSystem.colorRanges.length; l += 3) {
                                    ScriptSystem.colorRanges[n16++] = array[i++];
                                    ScriptSystem.colorRanges[n16++] = array[i++];
                                    ScriptSystem.colorRanges[n16] = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                                    ++n16;
                                }
                            }
                            ScriptSystem.dialogText = null;
                            ScriptSystem.dialogText = new char[array.length - i >> 1];
                            int n17 = 0;
                            while (i < array.length) {
                                final short n6 = DrawUtil.bytesToShort(array[i++], array[i++]);
                                ScriptSystem.dialogText[n17] = (char)n6;
                                ++n17;
                            }
                            break;
                        }
                        case 8: {
                            final byte b7 = array[i++];
                            final byte b8 = array[i++];
                            actorAt(b7).setSequence(b8);
                            final byte b9 = array[i++];
                            actorAt(b7).setFrame(b9);
                            break;
                        }
                        case 9: {
                            final SaveSlot allocAction6 = allocAction();
                            allocAction6.value = 9;
                            final byte b10 = array[i++];
                            final byte b11 = array[i++];
                            final byte b12 = array[i++];
                            actorAt(b10).setSequence(b12);
                            allocAction6.values = new int[] { b10, b11, array[i++], array[i++] };
                            break;
                        }
                        case 10: {
                            final byte b13 = array[i++];
                            final int n18 = array[i++] * 24 + 12;
                            final int n19 = array[i++] * 24 + 24;
                            actorAt(b13).setPosition(n18, n19);
                            actorAt(b13).isFinished();
                            final byte b14 = array[i++];
                            actorAt(b13).setSequence(b14);
                            actorAt(b13).dirty = true;
                            GameScreen.updateSprites();
                            break;
                        }
                        case 11: {
                            final byte b15 = array[i++];
                            actorAt(b15).scaleX = DrawUtil.bytesToShort(array[i++], array[i++]);
                            actorAt(b15).scaleY = DrawUtil.bytesToShort(array[i++], array[i++]);
                            actorAt(b15).isFinished();
                            final byte b16 = array[i++];
                            actorAt(b15).setSequence(b16);
                            actorAt(b15).dirty = true;
                            GameScreen.updateSprites();
                            break;
                        }
                        case 12: {
                            actorAt(array[i++]).dirty = false;
                            break;
                        }
                        case 13: {
                            final byte b17 = array[i++];
                            final byte b18 = array[i++];
                            actorAt(b17).setSequence(b18);
                            break;
                        }
                        case 14: {
                            final byte b19 = array[i++];
                            final byte n4;
                            if ((n4 = array[i++]) == -1) {
                                actorAt(b19);
                            }
                            else {
                                final SaveSlot allocAction7 = allocAction();
                                allocAction7.value = 14;
                                allocAction7.values = new int[] { b19, n4 };
                            }
                            break;
                        }
                        case 15: {
                            actorAt(array[i++]);
                            break;
                        }
                        case 16: {
                            actorAt(array[i++]).paused = true;
                            break;
                        }
                        case 17: {
                            actorAt(array[i++]).paused = false;
                            break;
                        }
                        case 18: {
                            final SaveSlot allocAction8 = allocAction();
                            allocAction8.value = 18;
                            allocAction8.values = new int[] { array[i++], array[i++], 0 };
                            break;
                        }
                        case 19: {
                            final byte b20 = array[i++];
                            int n20 = 0;
                            while (n20 < ScriptSystem.actions.length) {
                                if (ScriptSystem.actions[n20] != null && ScriptSystem.actions[n20].value == 18 && ScriptSystem.actions[n20].values[0] == b20) {
                                    ScriptSystem.actions[n20].dirty = true;
                                    break;
                                }
                                ++n20;
                            }
                            break;
                        }
                        case 20: {
                            if (Screen.partyChanged) {
                                Screen.partyChanged = false;
                                GameScreen.heroes = null;
                                GameScreen.heroes = new Hero[Screen.partySize];
                                for (int n21 = 0; n21 < GameScreen.heroes.length; ++n21) {
                                    GameScreen.heroes[n21] = GameMenu2.heroes[n21];
                                }
                            }
                            Screen.sceneId = array[i++];
                            Screen.entryIndex = array[i++];
                            if (Screen.sceneId == 0) {
                                GameMIDlet.screen.switchScreen(11);
                                Screen.loadingScene = true;
                                break;
                            }
                            GameMIDlet.screen.switchScreen(4);
                            break;
                        }
                        case 21: {
                            int n22 = array[i++];
                            final byte b21 = array[i++];
                            if (n22 < 0) {
                                n22 = 256 + n22;
                            }
                            GameScreen.missionFlags[n22] = b21;
                            if (!Screen.loadingScene && !Screen.fading) {
                                GameScreen.refreshEnemyStates();
                            }
                            break;
                        }
                        case 22: {
                            ScriptSystem.fadeColor[0] = array[i++];
                            ScriptSystem.fadeColor[1] = array[i++];
                            ScriptSystem.fadeColor[2] = array[i++];
                            ScriptSystem.fadeColor[3] = 0;
                            ScriptSystem.tintActive = true;
                            break;
                        }
                        case 23: {
                            final byte b22 = array[i++];
                            BattleScene.monsters = new TrailSprite[b22];
                            BattleScene.monsterTypes = new byte[b22 * 2];
                            for (int n23 = 0; n23 < b22 * 2; n23 += 2) {
                                BattleScene.monsterTypes[n23] = array[i++];
                                BattleScene.monsterTypes[n23 + 1] = array[i++];
                            }
                            final byte b23 = array[i++];
                            for (int n24 = 0; n24 < b23; ++n24) {
                                i++;
                            }
                            BattleScene.skipIntro = (array[i++] != 0);
                            BattleScene.firstBattle = false;
                            GameScreen.isLoading = true;
                            System.out.println("\u5207\u5165\u6218\u6597");
                            break;
                        }
                        case 24: {
                            GameScreen.isLoading = true;
                            return;
                        }
                        case 25: {
                            System.out.println("SwitchScript");
                            BattleScene.pendingSaveState = new int[] { DrawUtil.bytesToShort(array[i++], array[i++]), array[i++] };
                            GameScreen.sceneState = GameScreen.renderMode;
                            if (BattleScene.pendingSaveState[0] != 999) {
                                BattleScene.skillMenuEnabled = false;
                            }
                            break;
                        }
                        case 26: {
                            ScriptSystem.gameCanvas.overlayMenu = null;
                            (ScriptSystem.gameCanvas.overlayMenu = new UpgradeMenu()).open(array[i]);
                            GameScreen.sceneState = 7;
                            return;
                        }
                        case 27: {
                            final byte b24 = array[i++];
                            boolean alreadyInParty = false;
                            for (int n25 = 0; n25 < GameScreen.heroes.length; ++n25) {
                                if (GameScreen.heroes[n25].frameTimer == b24) {
                                    alreadyInParty = true;
                                    break;
                                }
                            }
                            if (alreadyInParty) {
                                for (int n26 = 0; n26 < GameScreen.heroes.length; ++n26) {
                                    GameScreen.heroes[n26].stepDone = false;
                                    GameScreen.heroes[n26].stepIndex = 0;
                                    GameScreen.heroes[n26].dirty = true;
                                }
                                break;
                            }
                            final Hero[] heroes = new Hero[GameScreen.heroes.length + 1];
                            for (int n27 = 0; n27 < GameScreen.heroes.length; ++n27) {
                                heroes[n27] = GameScreen.heroes[n27];
                            }
                            heroes[heroes.length - 1] = GameMenu2.heroes[b24];
                            GameScreen.heroes = heroes;
                            int n28 = 0;
                            while (n28 < GameScreen.heroes.length) {
                                GameScreen.heroes[n28].stepDone = false;
                                GameScreen.heroes[n28].stepIndex = 0;
                                GameScreen.heroes[n28].dirty = true;
                                GameScreen.heroes[n28].setPosition(GameScreen.heroes[0].posX2, GameScreen.heroes[0].posY2);
                                GameScreen.heroes[n28].setSequence(GameScreen.heroes[0].sequenceIndex);
                                GameScreen.heroes[n28].setFrame(GameScreen.heroes[0].frameIndex);
                                GameScreen.heroes[n28].active = true;
                                GameScreen.heroes[n28].isFinished();
                                ++n28;
                            }
                            break;
                        }
                        case 28: {
                            final byte b25 = array[i++];
                            for (int n29 = 0; n29 < GameScreen.heroes.length; ++n29) {
                                if (GameScreen.heroes[n29].frameTimer == b25) {
                                    GameScreen.heroes[n29].dirty = false;
                                }
                                GameScreen.heroes[n29].stepDone = false;
                                GameScreen.heroes[n29].stepIndex = 0;
                                GameScreen.heroes[n29].setPosition(GameScreen.heroes[0].posX2, GameScreen.heroes[0].posY2);
                                GameScreen.heroes[n29].setSequence(GameScreen.heroes[0].sequenceIndex);
                                GameScreen.heroes[n29].setFrame(GameScreen.heroes[0].frameIndex);
                            }
                            final Hero[] heroes2 = new Hero[GameScreen.heroes.length - 1];
                            int n30 = 0;
                            for (int n31 = 0; n31 < GameScreen.heroes.length; ++n31) {
                                if (GameScreen.heroes[n31].frameTimer != b25) {
                                    heroes2[n30] = GameScreen.heroes[n31];
                                    ++n30;
                                }
                            }
                            GameScreen.heroes = heroes2;
                            break;
                        }
                        case 29: {
                            ScriptSystem.gameCanvas.releaseStage(GameScreen.currentStage);
                            ScriptSystem.gameCanvas.enterStage(array[i++]);
                            break;
                        }
                        case 30: {
                            ScriptSystem.musicId = array[i++];
                            ScriptSystem.musicType = array[i++];
                            if (ScriptSystem.musicType == 0) {
                                Screen.soundPlayer.soundName = ScriptSystem.musicId + ".mid";
                            }
                            else {
                                Screen.soundPlayer.soundName = ScriptSystem.musicId + ".mp3";
                            }
                            Screen.soundPlayer.stop();
                            if (Screen.soundOn) {
                                Screen.soundPlayer.play(-1);
                                Screen.soundPlayer.start();
                            }
                            break;
                        }
                        case 31: {
                            ScriptSystem.gameCanvas.missionPanel = new GameMenu();
                            GameMenu.addUseItem(array[i++]);
                            break;
                        }
                        case 32: {
                            ScriptSystem.gameCanvas.missionPanel = new GameMenu();
                            GameMenu.removeUseItem(array[i++]);
                            break;
                        }
                        case 34:
                        case 35:
                        case 36: {
                            // conditional block: 34 = if, 35 = else if, 36 = else, 37 = end
                            if (!ScriptSystem.scriptWaiting) {
                                evaluate:
                                while (true) {
                                    i = 1;
                                    i++;
                                    final byte condition = array[1];
                                    if (condition == 2) {
                                        final int selected = ScriptSystem.selectedIndex;
                                        i++;
                                        if (selected == array[2]) {
                                            ScriptSystem.scriptWaiting = true;
                                            break;
                                        }
                                    }
                                    if (condition == 3 && BattleScene.resultFlag == array[i++]) {
                                        ScriptSystem.scriptWaiting = true;
                                        break;
                                    }
                                    if (condition == 4) {
                                        final byte b26 = array[i++];
                                        for (int n33 = 0; n33 < b26; ++n33) {
                                            int n34;
                                            if ((n34 = array[i++]) < 0) {
                                                n34 += 256;
                                            }
                                            final byte expected = array[i++];
                                            if (GameScreen.missionFlags[n34] != expected) {
                                                do {
                                                    array = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                                    ScriptSystem.lastOpcode = -array[0];
                                                    if (ScriptSystem.lastOpcode == 37) {
                                                        ScriptSystem.scriptWaiting = false;
                                                        break evaluate;
                                                    }
                                                    if (ScriptSystem.lastOpcode == 36) {
                                                        ScriptSystem.scriptWaiting = true;
                                                        break evaluate;
                                                    }
                                                } while (ScriptSystem.lastOpcode != 35);
                                                continue evaluate;
                                            }
                                        }
                                        ScriptSystem.scriptWaiting = true;
                                        break;
                                    }
                                    if (condition == 5) {
                                        int n35;
                                        if ((n35 = array[i++]) < 0) {
                                            n35 += 256;
                                        }
                                        final byte n36 = array[i++];
                                        final byte b27 = array[i++];
                                        boolean b28 = false;
                                        if (b27 == 0) {
                                            if (GameScreen.missionFlags[n35] >= n36) {
                                                b28 = true;
                                            }
                                        }
                                        else if (GameScreen.missionFlags[n35] <= n36) {
                                            b28 = true;
                                        }
                                        if (b28) {
                                            do {
                                                array = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                                ScriptSystem.lastOpcode = -array[0];
                                                if (ScriptSystem.lastOpcode == 37) {
                                                    ScriptSystem.scriptWaiting = false;
                                                    break evaluate;
                                                }
                                                if (ScriptSystem.lastOpcode == 36) {
                                                    ScriptSystem.scriptWaiting = true;
                                                    break evaluate;
                                                }
                                            } while (ScriptSystem.lastOpcode != 35);
                                            continue;
                                        }
                                        ScriptSystem.scriptWaiting = true;
                                        break;
                                    }
                                    do {
                                        array = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                        ScriptSystem.lastOpcode = -array[0];
                                        if (ScriptSystem.lastOpcode == 37) {
                                            ScriptSystem.scriptWaiting = false;
                                            break evaluate;
                                        }
                                        if (ScriptSystem.lastOpcode == 36) {
                                            ScriptSystem.scriptWaiting = true;
                                            break evaluate;
                                        }
                                    } while (ScriptSystem.lastOpcode != 35);
                                }
                            }
                            else {
                                do {
                                    array = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                    ScriptSystem.lastOpcode = -array[0];
                                } while (ScriptSystem.lastOpcode != 37);
                                ScriptSystem.scriptWaiting = false;
                            }
                            rerun = true;
                            break;
                        }
                        case 37: {
                            ScriptSystem.scriptWaiting = false;
                            break;
                        }
                        case 38: {
                            GameMIDlet.screen.switchScreen(3);
                            return;
                        }
                        case 39: {
                            int n37 = 0;
                            ScriptSystem.charsPerLine = 160 / DrawUtil.sampleCharWidth;
                            final SaveSlot allocAction9 = allocAction();
                            allocAction9.value = 39;
                            final byte b29 = array[i++];
                            final int n38 = array[i++] & 0xFF;
                            allocAction9.values = null;
                            allocAction9.values = new int[6 + b29 + n38];
                            allocAction9.values[4] = b29;
                            allocAction9.values[5] = 0;
                            int n39 = 6;
                            for (int n40 = 0; n40 < b29; ++n40) {
                                final int n3 = (array[i++] & 0xFF);
                                allocAction9.values[n39++] = n3;
                                for (int n41 = 0; n41 < n3; ++n41) {
                                    allocAction9.values[n39++] = DrawUtil.bytesToShort(array[i++], array[i++]);
                                }
                                n37 += n3 / ScriptSystem.charsPerLine + ((n3 % ScriptSystem.charsPerLine == 0) ? 0 : 1);
                            }
                            allocAction9.values[0] = Screen.width - 176 >> 1;
                            allocAction9.values[1] = Screen.height - n37 * DrawUtil.lineHeight - 16 >> 1;
                            allocAction9.values[2] = 176;
                            allocAction9.values[3] = n37 * DrawUtil.lineHeight + 16;
                            break;
                        }
                        case 40: {
                            final byte b30 = array[i++];
                            GameScreen.menuScreen = null;
                            switch (b30) {
                                case 0: {
                                    GameScreen.menuScreen = new MiniGameOne(0);
                                    System.out.println("\u5207\u5165\u5c0f\u6e38\u620f" + b30 + " LV = " + 0);
                                    break;
                                }
                                case 1: {
                                    GameScreen.menuScreen = new SlotMachineScene();
                                    break;
                                }
                                case 2: {
                                    GameScreen.menuScreen = new MiniGameTwo(0);
                                    System.out.println("\u5207\u5165\u5c0f\u6e38\u620f" + b30 + " LV = " + 0);
                                    break;
                                }
                                case 3: {
                                    GameScreen.menuScreen = new MiniGameThree();
                                    break;
                                }
                                case 4: {
                                    GameMIDlet.screen.switchScreen(12);
                                    break;
                                }
                            }
                            if (GameScreen.menuScreen != null) {
                                GameScreen.menuScreen.onEnter();
                                GameScreen.renderMode = 8;
                                GameScreen.sceneState = 8;
                            }
                            break;
                        }
                        case 41: {
                            final int n42 = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            int n43;
                            if (array[i++] == 0) {
                                n43 = 0;
                            }
                            else {
                                n43 = 255;
                            }
                            final SaveSlot allocAction10 = allocAction();
                            allocAction10.value = 41;
                            allocAction10.values = new int[Screen.width * 16 + 3];
                            int n8;
                            if (n43 == 0) {
                                n8 = 1;
                            }
                            else {
                                n8 = -1;
                            }
                            allocAction10.values[0] = n8;
                            allocAction10.values[1] = n43;
                            for (int n44 = 3; n44 < allocAction10.values.length; ++n44) {
                                allocAction10.values[n44] = (n43 << 24 | (n42 & 0xFFFFFF));
                            }
                            break;
                        }
                        case 42: {
                            ScriptSystem.scriptKey = array[i++];
                            startScript(array[i]);
                            return;
                        }
                        case 43: {
                            ScriptSystem.letterboxState = 1;
                            break;
                        }
                        case 44: {
                            ScriptSystem.letterboxState = 2;
                            break;
                        }
                        case 45: {
                            allocAction().value = 45;
                            GameScreen.allowHeroDraw = true;
                            ScriptSystem.buttonAnim = new AnimatedSprite2("/animationFile/anniu", 0);
                            break;
                        }
                        case 46: {
                            int n45 = 0;
                            while (n45 < ScriptSystem.actions.length) {
                                if (ScriptSystem.actions[n45] != null && ScriptSystem.actions[n45].value == 45) {
                                    ScriptSystem.actions[n45].dirty = true;
                                }
                                ++n45;
                            }
                            GameScreen.allowHeroDraw = false;
                            if (ScriptSystem.buttonAnim != null) {
                                ScriptSystem.buttonAnim.release();
                                ScriptSystem.buttonAnim = null;
                            }
                            break;
                        }
                        case 47: {
                            final SaveSlot allocAction11 = allocAction();
                            allocAction11.value = 47;
                            allocAction11.values = new int[] { array[i++], 0 };
                            switch (array[i++]) {
                                case 0: {
                                    allocAction11.values[1] = 48;
                                    ScriptSystem.buttonAnim.setSequence(0);
                                    break;
                                }
                                case 1: {
                                    allocAction11.values[1] = 49;
                                    ScriptSystem.buttonAnim.setSequence(1);
                                    break;
                                }
                                case 2: {
                                    allocAction11.values[1] = -1;
                                    ScriptSystem.buttonAnim.setSequence(2);
                                    break;
                                }
                                case 3: {
                                    allocAction11.values[1] = 51;
                                    ScriptSystem.buttonAnim.setSequence(3);
                                    break;
                                }
                                case 4: {
                                    allocAction11.values[1] = -3;
                                    ScriptSystem.buttonAnim.setSequence(4);
                                    break;
                                }
                                case 5: {
                                    allocAction11.values[1] = 53;
                                    ScriptSystem.buttonAnim.setSequence(5);
                                    break;
                                }
                                case 6: {
                                    allocAction11.values[1] = -4;
                                    ScriptSystem.buttonAnim.setSequence(6);
                                    break;
                                }
                                case 7: {
                                    allocAction11.values[1] = 55;
                                    ScriptSystem.buttonAnim.setSequence(7);
                                    break;
                                }
                                case 8: {
                                    allocAction11.values[1] = -2;
                                    ScriptSystem.buttonAnim.setSequence(8);
                                    break;
                                }
                                case 9: {
                                    allocAction11.values[1] = 57;
                                    ScriptSystem.buttonAnim.setSequence(9);
                                    break;
                                }
                                case 10: {
                                    allocAction11.values[1] = 42;
                                    ScriptSystem.buttonAnim.setSequence(10);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 48: {
                            ++i;
                            break;
                        }
                        case 49: {
                            final byte b31 = array[i++];
                            byte n4;
                            if ((n4 = array[i++]) < 30) {
                                switch (n4) {
                                    case -2: {
                                        n4 = -7;
                                        break;
                                    }
                                    case -1: {
                                        n4 = -6;
                                        break;
                                    }
                                    case 0: {
                                        n4 = 48;
                                        break;
                                    }
                                    case 1: {
                                        n4 = 49;
                                        break;
                                    }
                                    case 2: {
                                        n4 = -1;
                                        break;
                                    }
                                    case 3: {
                                        n4 = 51;
                                        break;
                                    }
                                    case 4: {
                                        n4 = -3;
                                        break;
                                    }
                                    case 5: {
                                        n4 = 53;
                                        break;
                                    }
                                    case 6: {
                                        n4 = -4;
                                        break;
                                    }
                                    case 7: {
                                        n4 = 55;
                                        break;
                                    }
                                    case 8: {
                                        n4 = -2;
                                        break;
                                    }
                                    case 9: {
                                        n4 = 57;
                                        break;
                                    }
                                    case 10: {
                                        n4 = 42;
                                        break;
                                    }
                                }
                            }
                            GameScreen.sceneState = b31;
                            ScriptSystem.gameCanvas.keyPressed(n4);
                            GameScreen.sceneState = 1;
                            break;
                        }
                        case 50: {
                            final byte b32 = array[i++];
                            if (PaymentMenu.offsets[b32] != -1 && PaymentMenu.purchaseCounts[b32] >= PaymentMenu.offsets[b32]) {
                                GameScreen.missionFlags[0] = 1;
                                break;
                            }
                            GameCanvas.gameState.open(b32);
                            break;
                        }
                        case 51: {
                            ScriptSystem.menuCount = array[i++];
                            allocAction().value = 51;
                            ScriptSystem.menu = new CgScene(ScriptSystem.menuCount);
                            break;
                        }
                        case 52: {
                            ScriptSystem.itemSlot = array[i++];
                            final String[] array2 = new String[array[i++] & 0xFF];
                            for (int n46 = 0; n46 < array2.length; ++n46) {
                                final byte b33 = array[i++];
                                for (int n5 = 0; n5 < b33; ++n5) {
                                    if (n5 == 0) {
                                        array2[n46] = String.valueOf((char)DrawUtil.bytesToShort(array[i++], array[i++]));
                                    }
                                    else {
                                        array2[n46] = new StringBuffer().append(array2[n46]).append((char)DrawUtil.bytesToShort(array[i++], array[i++])).toString();
                                    }
                                }
                            }
                            allocAction().value = 52;
                            ScriptSystem.choiceMenu = new MessageBox(array2);
                            break;
                        }
                        case 53: {
                            final int n47 = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            int n48;
                            if (array[i++] == 0) {
                                n48 = 0;
                            }
                            else {
                                n48 = 255;
                            }
                            final SaveSlot allocAction12 = allocAction();
                            allocAction12.value = 53;
                            allocAction12.values = new int[Screen.width * 16 + 3];
                            int n8;
                            if (n48 == 0) {
                                n8 = 1;
                            }
                            else {
                                n8 = -1;
                            }
                            allocAction12.values[0] = n8;
                            allocAction12.values[1] = n48;
                            for (int n49 = 3; n49 < allocAction12.values.length; ++n49) {
                                allocAction12.values[n49] = (n48 << 24 | (n47 & 0xFFFFFF));
                            }
                            GameScreen.hideHud = true;
                            if (allocAction12.values[0] == 1) {
                                GameScreen.backgroundColor = (allocAction12.values[3] & 0xFFFFFF);
                            }
                            break;
                        }
                        case 54: {
                            allocAction().value = 54;
                            System.out.println("lyrics");
                            ScriptSystem.colorRanges = null;
                            byte b34;
                            if ((b34 = array[i++]) > 0) {
                                ScriptSystem.colorRanges = new int[b34 * 3];
                                int n50 = 0;
                                for (int n51 = 0; n51 < ScriptSystem.colorRanges.length; n51 += 3) {
                                    ScriptSystem.colorRanges[n50++] = array[i++];
                                    ScriptSystem.colorRanges[n50++] = array[i++];
                                    ScriptSystem.colorRanges[n50] = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                                    ++n50;
                                }
                            }
                            ScriptSystem.dialogText = null;
                            ScriptSystem.dialogText = new char[array.length - i >> 1];
                            int n52 = 0;
                            while (i < array.length) {
                                final short n6 = DrawUtil.bytesToShort(array[i++], array[i++]);
                                ScriptSystem.dialogText[n52] = (char)n6;
                                ++n52;
                            }
                            ScriptSystem.charsPerLine = (Screen.width - 8) / DrawUtil.font.charWidth('\u6211') - 1;
                            break;
                        }
                        case 55: {
                            GameScreen.activatePower(array[i++]);
                            break;
                        }
                        case 56: {
                            GameMenu.markItemChanged(array[i++]);
                            break;
                        }
                        case 57: {
                            GameMenu.addEquipItem(array[i++]);
                            break;
                        }
                        case 58: {
                            GameMenu.markItemChanged(array[i++]);
                            break;
                        }
                        case 59: {
                            GameScreen.backgroundColor = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            break;
                        }
                        case 60: {
                            final byte b35 = array[i++];
                            GameMenu.addSoulItem(b35);
                            break;
                        }
                        case 61: {
                            final byte b36 = array[i++];
                            int n3 = 0;
                            while (n3 < GameScreen.heroes.length) {
                                if (GameScreen.heroes[n3].frameTimer == b36) {
                                    GameScreen.heroes[n3].reset();
                                    break;
                                }
                                ++n3;
                            }
                            int n52 = 0;
                            while (n52 < GameScreen.powerSlots.length) {
                                GameScreen.powerSlots[n52].active = false;
                                ++n52;
                            }
                            break;
                        }
                        case 62: {
                            ScriptSystem.effectX = DrawUtil.bytesToShort(array[i++], array[i++]);
                            ScriptSystem.effectY = DrawUtil.bytesToShort(array[i++], array[i++]);
                            ScriptSystem.effectWidth = DrawUtil.bytesToShort(array[i++], array[i++]);
                            ScriptSystem.effectHeight = DrawUtil.bytesToShort(array[i++], array[i++]);
                            ScriptSystem.blinkMode = DrawUtil.bytesToShort(array[i++], array[i++]);
                            ScriptSystem.effectColor = DrawUtil.bytesToInt(array[i++], array[i++], array[i++], array[i++]);
                            ScriptSystem.effectActive = true;
                            System.out.println("draw---------------------------------");
                            break;
                        }
                        case 63: {
                            System.out.println("stop---------------------------------");
                            ScriptSystem.effectX = 0;
                            ScriptSystem.effectY = 0;
                            ScriptSystem.effectWidth = 0;
                            ScriptSystem.effectHeight = 0;
                            ScriptSystem.blinkMode = 0;
                            ScriptSystem.blinkTick = 0;
                            ScriptSystem.effectActive = false;
                            break;
                        }
                        case 64: {
                            GameScreen.hasBonus = (array[i++] == 0);
                            break;
                        }
                        case 65: {
                            do {
                                array = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                ScriptSystem.lastOpcode = -array[0];
                            } while (ScriptSystem.lastOpcode != 66);
                            break;
                        }
                        case 68: {
                            final SaveSlot allocAction13 = allocAction();
                            allocAction13.value = 68;
                            allocAction13.values = new int[1];
                            allocAction13.values[0] = array[i++];
                            GameCanvas.overlayImage = Image.createImage(240, 320);
                            GameCanvas.bufferGraphics = GameCanvas.overlayImage.getGraphics();
                            Screen.useBuffer = true;
                            break;
                        }
                        case 69: {
                            Screen.useBuffer = false;
                            GameCanvas.overlayImage = null;
                            GameCanvas.bufferGraphics = null;
                            break;
                        }
                        case 70: {
                            final int b37 = array[i++] & 0xFF;
                            int n53;
                            if ((n53 = array[i++]) < 0) {
                                n53 += 256;
                            }
                            GameScreen.missionFlags[b37] += (byte)n53;
                            break;
                        }
                        case 71: {
                            final byte b38 = array[i++];
                            if (b38 == -1) {
                                for (int n54 = 0; n54 < GameScreen.heroes.length; ++n54) {
                                    GameScreen.heroes[n54].shownHp = GameScreen.heroes[n54].hp;
                                    GameScreen.heroes[n54].shownMp = GameScreen.heroes[n54].mp;
                                }
                                break;
                            }
                            GameScreen.heroes[b38].shownHp = GameScreen.heroes[b38].hp;
                            GameScreen.heroes[b38].shownMp = GameScreen.heroes[b38].mp;
                            break;
                        }
                        case 72: {
                            Screen.partySize = GameScreen.heroes.length;
                            GameScreen.heroes = null;
                            (GameScreen.heroes = new Hero[1])[0] = GameMenu2.heroes[3];
                            Screen.sceneId = array[i++];
                            Screen.entryIndex = array[i++];
                            GameMIDlet.screen.switchScreen(4);
                            Screen.partyChanged = true;
                            break;
                        }
                        case 75: {
                            GameScreen.blockMissionMenu = true;
                            break;
                        }
                        case 76: {
                            GameScreen.blockMissionMenu = false;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            else {
                ScriptSystem.sceneEnded = true;
                GameScreen.sceneState = GameScreen.renderMode;
                if (GameScreen.savedHideSwitch) {
                    GameScreen.hideSwitch = true;
                    GameScreen.savedHideSwitch = false;
                }
                for (int n = 1; n < GameScreen.heroes.length; ++n) {
                    GameScreen.heroes[n].dirty = true;
                    GameScreen.heroes[n].stepDone = false;
                    GameScreen.heroes[n].stepIndex = 0;
                    GameScreen.heroes[n].setPosition(GameScreen.heroes[0].posX2, GameScreen.heroes[0].posY2);
                    GameScreen.heroes[n].setSequence(GameScreen.heroes[0].sequenceIndex);
                    GameScreen.heroes[n].setFrame(GameScreen.heroes[0].frameIndex);
                    for (int n2 = 0; n2 < GameScreen.heroes[0].stepHistory.length; ++n2) {
                        GameScreen.heroes[n - 1].stepHistory[n2] = 0;
                    }
                    GameScreen.heroes[n].isFinished();
                }
            }
            if (rerun) {
                update2();
            }
        }
        catch (Exception ex) {
            System.out.println("ScriptSystem have a Error at: update()->SS_NATRAL:" + string + "-------------->>Error");
            ex.printStackTrace();
        }
    }
    
    private static void clearActions() {
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null) {
                ScriptSystem.actions[i].dirty = true;
            }
        }
    }
    
    public static final void onInput(final int n) {
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null && !ScriptSystem.actions[i].dirty) {
                switch (ScriptSystem.actions[i].value) {
                    case 6: {
                        if (ScriptSystem.revealCount < ScriptSystem.scrollLine + ScriptSystem.visibleLineCount) {
                            ScriptSystem.revealCount = ScriptSystem.scrollLine + ScriptSystem.visibleLineCount;
                            break;
                        }
                        if (ScriptSystem.pageWaiting) {
                            ScriptSystem.scrollLine += ScriptSystem.visibleLineCount;
                            ScriptSystem.revealCount = ScriptSystem.scrollLine;
                            ScriptSystem.pageWaiting = false;
                            if (ScriptSystem.dialogText.length > ScriptSystem.visibleLineCount + ScriptSystem.scrollLine) {
                                ScriptSystem.actions[i].values[2] = 0;
                                break;
                            }
                            ScriptSystem.actions[i].values[2] = Screen.height - (ScriptSystem.dialogText.length - ScriptSystem.scrollLine) / ScriptSystem.charsPerLine * 24 - 24 >> 1;
                            break;
                        }
                        if (ScriptSystem.pageEnd) {
                            ScriptSystem.actions[i].dirty = true;
                            ScriptSystem.pageEnd = false;
                        }
                        break;
                    }
                    case 0:
                    case 54: {
                        if (ScriptSystem.textFinished) {
                            if (ScriptSystem.textOffset + (ScriptSystem.charsPerLine << 1) < ScriptSystem.dialogText.length) {
                                ScriptSystem.revealCount = 0;
                                ScriptSystem.textOffset += ScriptSystem.charsPerLine << 1;
                                break;
                            }
                            ScriptSystem.textOffset = 0;
                            ScriptSystem.actions[i].dirty = true;
                            break;
                        }
                        ScriptSystem.revealCount = (ScriptSystem.charsPerLine << 1) + 6;
                        break;
                    }
                    case 51: {
                        if (n == -7) {
                            if (ScriptSystem.menu.frameCount < 10) {
                                return;
                            }
                            ScriptSystem.actions[i].dirty = true;
                            ScriptSystem.menu.release();
                        }
                        break;
                    }
                    case 52: {
                        if (n == -6) {
                            if (GameMenu.gold >= GameScreen.itemStats[ScriptSystem.itemSlot][1]) {
                                GameMenu.addItemToSlots(ScriptSystem.itemSlot, 1);
                                GameMenu.gold -= GameScreen.itemStats[ScriptSystem.itemSlot][1];
                                ScriptSystem.actions[i].dirty = true;
                                break;
                            }
                            ScriptSystem.gameCanvas.statusText = "\u91d1\u94b1\u4e0d\u8db3";
                            break;
                        }
                        if (n == -7) {
                            ScriptSystem.actions[i].dirty = true;
                            GameScreen.sceneState = 0;
                        }
                        break;
                    }
                    case 39: {
                        switch (n) {
                            case -5: {
                                ScriptSystem.selectedIndex = ScriptSystem.actions[i].values[5];
                                ScriptSystem.actions[i].dirty = true;
                                break;
                            }
                            case -2: {
                                final int[] values = ScriptSystem.actions[i].values;
                                int n2;
                                if ((n2 = ++ScriptSystem.actions[i].values[5]) >= ScriptSystem.actions[i].values[4]) {
                                    n2 = 0;
                                }
                                values[5] = n2;
                                break;
                            }
                            case -1: {
                                final int[] values2 = ScriptSystem.actions[i].values;
                                int n3;
                                if ((n3 = --ScriptSystem.actions[i].values[5]) < 0) {
                                    n3 = ScriptSystem.actions[i].values[4] - 1;
                                }
                                values2[5] = n3;
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        if (ScriptSystem.revealCount > 7) {
                            ScriptSystem.actions[i].dirty = true;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    public static final void onMatch(final int n) {
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null && !ScriptSystem.actions[i].dirty) {
                switch (ScriptSystem.actions[i].value) {
                    case 47: {
                        if (KeyMask.normalizeKey(n) == ScriptSystem.actions[i].values[1]) {
                            ScriptSystem.actions[i].dirty = true;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    public static final void step() {
        if (ScriptSystem.letterboxState != 0) {
            return;
        }
        // the script only advances once no running action blocks it
        boolean b2 = true;
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null && !ScriptSystem.actions[i].dirty) {
                switch (ScriptSystem.actions[i].value) {
                    case 0: {
                        if (++ScriptSystem.animTick > 100000) {
                            ScriptSystem.animTick = 0;
                        }
                        b2 = false;
                        break;
                    }
                    case 3: {
                        if (--ScriptSystem.actions[i].values[0] <= 0) {
                            ScriptSystem.actions[i].dirty = true;
                        }
                        b2 = false;
                        break;
                    }
                    case 5: {
                        if (ScriptSystem.actions[i].values[0] > 0) {
                            --ScriptSystem.actions[i].values[0];
                            TileMap.scroll(ScriptSystem.actions[i].values[1]);
                        }
                        if (ScriptSystem.actions[i].values[2] > 0) {
                            --ScriptSystem.actions[i].values[2];
                            TileMap.scroll(ScriptSystem.actions[i].values[3]);
                        }
                        if (ScriptSystem.actions[i].values[0] <= 0 && ScriptSystem.actions[i].values[2] <= 0) {
                            TileMap.scrollStepX = TileMap.scrollStepY;
                            ScriptSystem.actions[i].dirty = true;
                        }
                        b2 = false;
                        break;
                    }
                    case 6: {
                        b2 = false;
                        break;
                    }
                    case 7: {
                        if (++ScriptSystem.revealCount > 20) {
                            ScriptSystem.actions[i].dirty = true;
                        }
                        b2 = false;
                        break;
                    }
                    case 9: {
                        actorAt(ScriptSystem.actions[i].values[0]).onPointer(ScriptSystem.actions[i].values[1], ScriptSystem.actions[i].values[2]);
                        actorAt(ScriptSystem.actions[i].values[0]).advanceFrame();
                        actorAt(ScriptSystem.actions[i].values[0]).isFinished();
                        actorAt(ScriptSystem.actions[i].values[0]).dirty = true;
                        if (actorAt(ScriptSystem.actions[i].values[0]).paused) {
                            TileMap.scrollStepX = ScriptSystem.actions[i].values[2];
                            TileMap.scroll(ScriptSystem.actions[i].values[1]);
                        }
                        if (--ScriptSystem.actions[i].values[3] <= 0) {
                            TileMap.scrollStepX = TileMap.scrollStepY;
                            ScriptSystem.actions[i].dirty = true;
                        }
                        b2 = false;
                        break;
                    }
                    case 14: {
                        actorAt(ScriptSystem.actions[i].values[0]).advanceFrame();
                        if (--ScriptSystem.actions[i].values[1] <= 0) {
                            ScriptSystem.actions[i].dirty = true;
                        }
                        b2 = false;
                        break;
                    }
                    case 39: {
                        b2 = false;
                        break;
                    }
                    case 41: {
                        ScriptSystem.actions[i].values[1] += ScriptSystem.actions[i].values[0] * 25;
                        for (int j = 3; j < ScriptSystem.actions[i].values.length; ++j) {
                            ScriptSystem.actions[i].values[j] = (ScriptSystem.actions[i].values[1] << 24 | (ScriptSystem.actions[i].values[j] & 0xFFFFFF));
                        }
                        if (++ScriptSystem.actions[i].values[2] == 10) {
                            ScriptSystem.actions[i].dirty = true;
                            if (ScriptSystem.actions[i].values[0] == 1) {
                                ScriptSystem.backgroundColor = (ScriptSystem.actions[i].values[3] & 0xFFFFFF);
                            }
                        }
                        else {
                            b2 = false;
                        }
                        if (ScriptSystem.actions[i].values[0] == -1 && ScriptSystem.backgroundColor != -1) {
                            ScriptSystem.backgroundColor = -1;
                        }
                        break;
                    }
                    case 47: {
                        b2 = false;
                        break;
                    }
                    case 51: {
                        ScriptSystem.menu.update();
                        b2 = false;
                        break;
                    }
                    case 52: {
                        b2 = false;
                        break;
                    }
                    case 53: {
                        ScriptSystem.actions[i].values[1] += ScriptSystem.actions[i].values[0] * 25;
                        for (int j = 3; j < ScriptSystem.actions[i].values.length; ++j) {
                            ScriptSystem.actions[i].values[j] = (ScriptSystem.actions[i].values[1] << 24 | (ScriptSystem.actions[i].values[j] & 0xFFFFFF));
                        }
                        if (++ScriptSystem.actions[i].values[2] == 10) {
                            ScriptSystem.actions[i].dirty = true;
                            if (ScriptSystem.actions[i].values[0] == -1) {
                                GameScreen.backgroundColor = -1;
                            }
                            GameScreen.hideHud = false;
                            break;
                        }
                        b2 = false;
                        break;
                    }
                    case 54: {
                        if (++ScriptSystem.animTick > 100000) {
                            ScriptSystem.animTick = 0;
                        }
                        b2 = false;
                        break;
                    }
                    case 68: {
                        switch (ScriptSystem.actions[i].values[0]) {
                            case 0: {
                                GameCanvas.overlayImage = DrawUtil.toGrayscale(GameCanvas.overlayImage);
                                break;
                            }
                            case 1: {
                                GameCanvas.overlayImage = DrawUtil.invertImage(GameCanvas.overlayImage);
                                break;
                            }
                            case 2: {
                                GameCanvas.overlayImage = DrawUtil.toDarkened(GameCanvas.overlayImage);
                                break;
                            }
                        }
                        ScriptSystem.actions[i].dirty = true;
                        b2 = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (!Screen.loadingScene && !Screen.fading) {
            GameScreen.updateSprites();
        }
        if (b2) {
            update2();
        }
    }
    
    private static SaveSlot allocAction() {
        int i;
        for (i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] == null) {
                return ScriptSystem.actions[i] = new SaveSlot();
            }
            if (ScriptSystem.actions[i].dirty) {
                ScriptSystem.actions[i].dirty = false;
                return ScriptSystem.actions[i];
            }
        }
        final SaveSlot[] actions = new SaveSlot[ScriptSystem.actions.length + 10];
        System.arraycopy(ScriptSystem.actions, 0, actions, 0, ScriptSystem.actions.length);
        ScriptSystem.actions = null;
        ScriptSystem.actions = actions;
        return ScriptSystem.actions[i] = new SaveSlot();
    }
    
    public static final void reset() {
        ScriptSystem.sceneName = "";
        ScriptSystem.sceneMode = 0;
        ScriptSystem.musicId = 0;
        ScriptSystem.battleScene = 0;
        ScriptSystem.entryX = 0;
        ScriptSystem.entryY = 0;
        if (ScriptSystem.scriptCache != null) {
            ScriptSystem.scriptCache.clear();
        }
        ScriptSystem.scriptKey = 0;
        ScriptSystem.revealCount = 0;
        if (ScriptSystem.uiButtonAnim != null) {
            ScriptSystem.uiButtonAnim.release();
            ScriptSystem.uiButtonAnim = null;
        }
        ScriptSystem.pendingEvents.removeAllElements();
        ScriptSystem.backgroundColor = -1;
        ScriptSystem.tintActive = false;
        ScriptSystem.dialogText = null;
        ScriptSystem.colorRanges = null;
        ScriptSystem.textOffset = 0;
        ScriptSystem.speakerName = "";
        ScriptSystem.charsPerLine = 0;
        ScriptSystem.textFinished = false;
        if (ScriptSystem.overlayAnim != null) {
            ScriptSystem.overlayAnim.release();
            ScriptSystem.overlayAnim = null;
        }
        ScriptSystem.lastOpcode = 0;
        ScriptSystem.scriptIndex = 0;
        ScriptSystem.animTick = 0;
        ScriptSystem.scriptWaiting = false;
        ScriptSystem.selectedIndex = -1;
        ScriptSystem.letterboxState = 0;
    }
    
    public static final void startScript(final int n) {
        ScriptSystem.sceneEnded = false;
        loadUiAnim();
        clearActions();
        ScriptSystem.scriptWaiting = false;
        ScriptSystem.scriptIndex = n;
        ScriptSystem.currentScript = (byte[][])ScriptSystem.scriptCache.get(Integer.toString(ScriptSystem.scriptKey));
    }
    
    private static void loadUiAnim() {
        if (ScriptSystem.uiButtonAnim == null) {
            ScriptSystem.uiButtonAnim = new AnimatedSprite2("/animationFile/UIanniu", 0);
        }
    }
    
    public static final void loadSceneFull() {
        boolean b = false;
        final DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen.sceneId + ".sbin"));
        System.out.println("NO." + Screen.sceneId);
        try {
            ScriptSystem.sceneName = dataInputStream.readUTF();
            ScriptSystem.sceneMode = dataInputStream.readByte();
            ScriptSystem.musicId = dataInputStream.readByte();
            ScriptSystem.battleScene = dataInputStream.readByte();
            System.out.println("战斗场景 = " + ScriptSystem.battleScene);
            GameScreen.npcs = null;
            final byte byte1 = dataInputStream.readByte();
            System.out.println("==========================怪物数据len = " + byte1);
            if (byte1 != 0) {
                int n3 = 0;
                boolean found = false;
                for (int j = 0; j < byte1; ++j) {
                    final byte flag = dataInputStream.readByte();
                    final byte value = dataInputStream.readByte();
                    if (GameScreen.missionFlags[flag] == value && !found) {
                        found = true;
                        n3 = j;
                        System.out.println("第" + n3 + "个选择有匹配的怪物列表");
                    }
                }
                if (found) {
                    for (int n4 = 0; n4 < n3; ++n4) {
                        dataInputStream.readByte();
                        final byte len = dataInputStream.readByte();
                        for (int k = 0; k < len * 2; ++k) {
                            dataInputStream.readByte();
                        }
                    }
                    GameScreen.luckBonus = dataInputStream.readByte();
                    System.out.println("怪物等级 = " + GameScreen.luckBonus);
                    ScriptSystem.monsterPairs = new byte[dataInputStream.readByte() * 2];
                    for (int l = 0; l < ScriptSystem.monsterPairs.length; l += 2) {
                        ScriptSystem.monsterPairs[l] = dataInputStream.readByte();
                        ScriptSystem.monsterPairs[l + 1] = dataInputStream.readByte();
                        System.out.print(ScriptSystem.monsterPairs[l] + "");
                        System.out.println(" " + ScriptSystem.monsterPairs[l + 1]);
                    }
                    for (int n5 = n3; n5 < byte1 - 1; ++n5) {
                        dataInputStream.readByte();
                        final byte len2 = dataInputStream.readByte();
                        for (int n6 = 0; n6 < len2 * 2; ++n6) {
                            dataInputStream.readByte();
                        }
                    }
                }
                else {
                    System.out.println("木有选择匹配的怪物列表");
                }
            }
            System.out.println("===========================怪物数据加载成功");
            final byte byte3 = dataInputStream.readByte();
            for (int n7 = 0; n7 < byte3; ++n7) {
                if (n7 == Screen.entryIndex) {
                    ScriptSystem.entryX = dataInputStream.readByte();
                    ScriptSystem.entryY = dataInputStream.readByte();
                    int byte4 = dataInputStream.readByte();
                    int byte5 = dataInputStream.readByte();
                    if (byte4 == 0 && byte5 == 0) {
                        byte4 = ScriptSystem.entryX;
                        byte5 = ScriptSystem.entryY;
                    }
                    GameMenu2.heroes[0].setPosition(byte4 * 24 + 12, byte5 * 24 + 24);
                    GameMenu2.heroes[0].setSequence(dataInputStream.readByte());
                    final byte byte7 = dataInputStream.readByte();
                    System.out.println("len = " + byte7);
                    b = false;
                    for (int n8 = 0; n8 < byte7; ++n8) {
                        int byte8 = dataInputStream.readByte();
                        final byte byte9 = dataInputStream.readByte();
                        final byte byte10 = dataInputStream.readByte();
                        if (byte8 < 0) {
                            byte8 = 256 + byte8;
                        }
                        if (!b && GameScreen.missionFlags[byte8] == byte9) {
                            ScriptSystem.scriptKey = byte10;
                            b = true;
                        }
                    }
                }
                else {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.skip(dataInputStream.readByte() * 3);
                }
            }
            System.out.println("0k2");
            final byte areaCount = dataInputStream.readByte();
            GameScreen.areaData = new byte[areaCount][6];
            GameScreen.areaEvents = new byte[areaCount][];
            for (int n10 = 0; n10 < areaCount; ++n10) {
                for (int n11 = 0; n11 < 6; ++n11) {
                    GameScreen.areaData[n10][n11] = dataInputStream.readByte();
                }
                GameScreen.areaEvents[n10] = new byte[dataInputStream.readByte() * 3];
                for (int n12 = 0; n12 < GameScreen.areaEvents[n10].length; ++n12) {
                    GameScreen.areaEvents[n10][n12] = dataInputStream.readByte();
                }
            }
            System.out.println("ok4");
            final byte byte16 = dataInputStream.readByte();
            System.out.println("npc num = " + byte16);
            GameScreen.enemies = null;
            GameScreen.enemies = new Sprite[byte16];
            for (int n13 = 0; n13 < GameScreen.enemies.length; ++n13) {
                GameScreen.enemies[n13] = new Sprite("/animationFile/" + dataInputStream.readUTF(), 0);
                System.out.println(GameScreen.enemies[n13].resourceName);
                GameScreen.enemies[n13].state3 = dataInputStream.readByte();
                GameScreen.enemies[n13].setSequence(GameScreen.enemies[n13].state3);
                final int n2 = dataInputStream.readByte() * 24 + 12;
                final int n = dataInputStream.readByte() * 24 + 24;
                GameScreen.enemies[n13].setPosition(n2, n);
                GameScreen.enemies[n13].frameTimer = 50 + n13;
                GameScreen.enemies[n13].active = true;
                GameScreen.enemies[n13].state = dataInputStream.readByte();
                if (GameScreen.enemies[n13].state == 0) {
                    GameScreen.enemies[n13].state = 3;
                }
                GameScreen.enemies[n13].health = 1;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.enemies[n13].data2 = new int[linkCount * 3];
                for (int n14 = 0; n14 < linkCount; ++n14) {
                    GameScreen.enemies[n13].data2[n14 * 3] = dataInputStream.readByte();
                    if (GameScreen.enemies[n13].data2[n14 * 3] < 0) {
                        GameScreen.enemies[n13].data2[n14 * 3] = 256 - Math.abs(GameScreen.enemies[n13].data2[n14 * 3]);
                    }
                    GameScreen.enemies[n13].data2[n14 * 3 + 1] = dataInputStream.readByte();
                    GameScreen.enemies[n13].data2[n14 * 3 + 2] = dataInputStream.readByte();
                }
                if (GameScreen.enemies[n13].resourceName.indexOf("task") != -1) {
                    GameScreen.enemies[n13].setSequence(GameScreen.missionFlags[GameScreen.enemies[n13].data2[0]]);
                }
                if (GameScreen.enemies[n13].resourceName.indexOf("box1") != -1) {
                    GameScreen.enemies[n13].setSequence(GameScreen.missionFlags[GameScreen.enemies[n13].data2[0]]);
                }
            }
            final byte boxCount = dataInputStream.readByte();
            System.out.println("box num = " + boxCount);
            GameScreen.boxes = new Sprite[boxCount];
            for (int n15 = 0; n15 < boxCount; ++n15) {
                final int n2 = dataInputStream.readByte() * 24 + 12;
                final int n = dataInputStream.readByte() * 24 + 24;
                final byte byte17 = dataInputStream.readByte();
                (GameScreen.boxes[n15] = new Sprite("/animationFile/box" + byte17, 0)).setPosition(n2, n);
                GameScreen.boxes[n15].dirty = true;
                GameScreen.boxes[n15].active = true;
                GameScreen.boxes[n15].state = byte17;
                GameScreen.boxes[n15].frameTimer = 150 + n15;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.boxes[n15].data2 = new int[linkCount * 3];
                for (int n16 = 0; n16 < linkCount; ++n16) {
                    GameScreen.boxes[n15].data2[n16 * 3] = dataInputStream.readByte();
                    if (GameScreen.boxes[n15].data2[n16 * 3] < 0) {
                        GameScreen.boxes[n15].data2[n16 * 3] = 256 - Math.abs(GameScreen.boxes[n15].data2[n16 * 3]);
                    }
                    GameScreen.boxes[n15].data2[n16 * 3 + 1] = dataInputStream.readByte();
                    GameScreen.boxes[n15].data2[n16 * 3 + 2] = dataInputStream.readByte();
                }
                if (GameScreen.boxOpened[GameScreen.boxStartIndex[Screen.sceneId] + n15] == 1) {
                    GameScreen.boxes[n15].setSequence(2);
                }
            }
            final byte obstacleCount = dataInputStream.readByte();
            System.out.println("矩形框个数 = " + obstacleCount);
            GameScreen.obstacleData = new int[obstacleCount][5];
            GameScreen.obstacleHits = new int[obstacleCount][];
            for (int n17 = 0; n17 < obstacleCount; ++n17) {
                for (int n18 = 0; n18 < 5; ++n18) {
                    GameScreen.obstacleData[n17][n18] = dataInputStream.readByte();
                }
                GameScreen.obstacleHits[n17] = new int[dataInputStream.readByte() * 3];
                for (int n19 = 0; n19 < GameScreen.obstacleHits[n17].length; ++n19) {
                    GameScreen.obstacleHits[n17][n19] = dataInputStream.readUnsignedByte();
                }
            }
            final byte byte18 = dataInputStream.readByte();
            System.out.println("bugbear数量 = " + byte18);
            GameScreen.npcs = new Monster[byte18];
            for (int n20 = 0; n20 < byte18; ++n20) {
                final byte byte19 = dataInputStream.readByte();
                final byte byte20 = dataInputStream.readByte();
                final byte byte21 = dataInputStream.readByte();
                if (DrawUtil.randomBelow(100) < 5) {
                    GameScreen.npcs[n20] = new Monster("/animationFile/fire3", 0, byte21);
                    GameScreen.npcs[n20].done = true;
                }
                else {
                    switch (byte21) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            GameScreen.npcs[n20] = new Monster("/animationFile/guai1", 0, byte21);
                            break;
                        }
                        case 4: {
                            GameScreen.npcs[n20] = new Monster("/animationFile/guai3", 0, byte21);
                            break;
                        }
                        case 5: {
                            GameScreen.npcs[n20] = new Monster("/animationFile/guai2", 0, byte21);
                            break;
                        }
                    }
                }
                GameScreen.npcs[n20].setPosition(byte19, byte20);
            }
            final byte byte22 = dataInputStream.readByte();
            for (int n21 = 0; n21 < byte22; ++n21) {
                final byte byte23 = dataInputStream.readByte();
                final short short1 = dataInputStream.readShort();
                final byte[][] array2 = new byte[short1][];
                for (int n23 = 0; n23 < short1; ++n23) {
                    array2[n23] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(array2[n23]);
                }
                ScriptSystem.scriptCache.put(Integer.toString(byte23), array2);
            }
            ScriptSystem.loadStage = "初始化脚本动画";
            if (b) {
                ScriptSystem.scriptCache.get(Integer.toString(ScriptSystem.scriptKey));
                GameScreen.savedHideSwitch = GameScreen.hideSwitch;
                if (GameScreen.hideSwitch) {
                    GameScreen.hideSwitch = false;
                }
                startScript(0);
                GameScreen.sceneState = 1;
            }
            ScriptSystem.loadStage = "初始化图片";
        }
        catch (Exception ex) {
            System.out.println("------------------------------ScriptSystem have a Error at : " + ScriptSystem.loadStage + "------------------------------------>>>Error");
            ex.printStackTrace();
            return;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        System.out.println("-------------------------Script load over!!!------------------------------------>>>OK");
    }
    
    private static AnimatedSprite2 actorAt(final int n) {
        if (n >= 0) {
            return GameScreen.sortedSprites[n];
        }
        return GameScreen.heroes[Math.abs(n) - 1];
    }
    
    private static void drawNameBox(final Graphics graphics, final int n) {
        final int n2 = Screen.width - ScriptSystem.nameBoxImage.getWidth() - 1 - n - 10;
        final int n3 = Screen.height - 79;
        DrawUtil.resetClip(graphics);
        DrawUtil.drawRegionTile(graphics, ScriptSystem.nameBoxImage, 0, 0, ScriptSystem.nameBoxImage.getWidth(), ScriptSystem.nameBoxImage.getHeight(), Screen.width - ScriptSystem.nameBoxImage.getWidth() - 1, n3, 2);
        graphics.setColor(1777198);
        graphics.fillRect(n2, n3, n + 10, ScriptSystem.nameBoxImage.getHeight());
        graphics.fillRect(n2, n3, n + 10, 1);
        graphics.fillRect(n2, n3 + 3, n + 10, 1);
        graphics.fillRect(n2, n3 + ScriptSystem.nameBoxImage.getHeight() - 1, n + 10, 1);
        graphics.setColor(8739637);
        graphics.fillRect(n2, n3 + 1, n + 10, 1);
        graphics.fillRect(n2, n3 + ScriptSystem.nameBoxImage.getHeight() - 2, n + 10, 1);
        graphics.setColor(15582582);
        graphics.fillRect(n2, n3 + 2, n + 10, 1);
        graphics.fillRect(n2, n3 + ScriptSystem.nameBoxImage.getHeight() - 3, n + 10, 1);
        graphics.setColor(14920);
        graphics.fillRect(n2, n3 + 4, n + 10, 1);
        graphics.setColor(1268060);
        graphics.fillRect(n2, n3 + 5, n + 10, 1);
        graphics.drawImage(ScriptSystem.nameBoxImage, n2, n3, 24);
    }
    
    public static void loadSceneBasic() {
        boolean b = false;
        final DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen.sceneId + ".sbin"));
        try {
            System.out.println("场景属性数据------------------------------------>");
            ScriptSystem.sceneName = dataInputStream.readUTF();
            dataInputStream.readByte();
            ScriptSystem.musicId = dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            System.out.println("入口数据------------------------------------>");
            final byte byte4 = dataInputStream.readByte();
            WorldMapScene.missionScenes = new int[byte4];
            for (int j = 0; j < byte4; ++j) {
                if (j == Screen.entryIndex) {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    final byte byte8 = dataInputStream.readByte();
                    System.out.println("脚本len = " + byte8);
                    b = false;
                    for (int k = 0; k < byte8; ++k) {
                        int byte9 = dataInputStream.readByte();
                        final byte byte10 = dataInputStream.readByte();
                        final byte byte11 = dataInputStream.readByte();
                        if (byte9 < 0) {
                            byte9 = 256 + byte9;
                        }
                        if (k == 0) {
                            WorldMapScene.missionScenes[j] = byte9;
                        }
                        if (!b && GameScreen.missionFlags[byte9] == byte10) {
                            System.out.println("开启对话 " + byte11);
                            ScriptSystem.scriptKey = byte11;
                            b = true;
                        }
                    }
                }
                else {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    final byte byte14 = dataInputStream.readByte();
                    for (int l = 0; l < byte14; ++l) {
                        int byte15 = dataInputStream.readByte();
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                        if (l == 0) {
                            if (byte15 < 0) {
                                byte15 = 256 + byte15;
                            }
                            WorldMapScene.missionScenes[j] = byte15;
                        }
                    }
                }
            }
            System.out.print("入口关联任务：");
            for (int n2 = 0; n2 < WorldMapScene.missionScenes.length; ++n2) {
                System.out.print(n2 + "->" + WorldMapScene.missionScenes[n2] + "号任务 ");
            }
            System.out.println();
            System.out.println("出口数据------------------------------------>");
            final byte areaCount = dataInputStream.readByte();
            GameScreen.areaData = new byte[areaCount][6];
            GameScreen.areaEvents = new byte[areaCount][];
            for (int n3 = 0; n3 < areaCount; ++n3) {
                for (int n4 = 0; n4 < 6; ++n4) {
                    GameScreen.areaData[n3][n4] = dataInputStream.readByte();
                }
                GameScreen.areaEvents[n3] = new byte[dataInputStream.readByte() * 3];
                for (int n5 = 0; n5 < GameScreen.areaEvents[n3].length; ++n5) {
                    GameScreen.areaEvents[n3][n5] = dataInputStream.readByte();
                }
            }
            System.out.println("NPC数据------------------------------------>");
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            final byte byte19 = dataInputStream.readByte();
            System.out.println("??'s num = " + byte19);
            for (int n7 = 0; n7 < byte19; ++n7) {
                final byte byte20 = dataInputStream.readByte();
                final short short1 = dataInputStream.readShort();
                final byte[][] array = new byte[short1][];
                for (int n8 = 0; n8 < short1; ++n8) {
                    array[n8] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(array[n8]);
                }
                ScriptSystem.scriptCache.put(Integer.toString(byte20), array);
            }
            ScriptSystem.loadStage = "初始化脚本动画";
            if (b) {
                ScriptSystem.scriptCache.get(Integer.toString(ScriptSystem.scriptKey));
                if (GameScreen.hideSwitch) {
                    GameScreen.hideSwitch = false;
                }
                startScript(0);
                GameScreen.sceneState = 1;
            }
            ScriptSystem.loadStage = "初始化图片";
        }
        catch (Exception ex) {
            System.out.println("------------------------------ScriptSystem have a Error at : " + ScriptSystem.loadStage + "------------------------------------>>>Error");
            ex.printStackTrace();
            return;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        System.out.println("-------------------------Script load over!!!------------------------------------>>>OK");
    }
    
    public static void loadSceneLite() {
        final DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen.sceneId + ".sbin"));
        try {
            ScriptSystem.sceneName = dataInputStream.readUTF();
            ScriptSystem.sceneMode = dataInputStream.readByte();
            ScriptSystem.musicId = dataInputStream.readByte();
            ScriptSystem.battleScene = dataInputStream.readByte();
            System.out.println("战斗场景 = " + ScriptSystem.battleScene);
            GameScreen.npcs = null;
            final byte byte1 = dataInputStream.readByte();
            System.out.println("==========================怪物数据len = " + byte1);
            if (byte1 != 0) {
                int n5 = 0;
                boolean b = false;
                for (int i = 0; i < byte1; ++i) {
                    final byte byte2 = dataInputStream.readByte();
                    final byte byte3 = dataInputStream.readByte();
                    if (GameScreen.missionFlags[byte2] == byte3 && !b) {
                        b = true;
                        n5 = i;
                        System.out.println("第" + n5 + "个选择有匹配的怪物列表");
                    }
                }
                if (b) {
                    for (int j = 0; j < n5; ++j) {
                        dataInputStream.readByte();
                        final byte byte4 = dataInputStream.readByte();
                        for (int k = 0; k < byte4 * 2; ++k) {
                            dataInputStream.readByte();
                        }
                    }
                    GameScreen.luckBonus = dataInputStream.readByte();
                    System.out.println("怪物等级 = " + GameScreen.luckBonus);
                    ScriptSystem.monsterPairs = new byte[dataInputStream.readByte() * 2];
                    for (int l = 0; l < ScriptSystem.monsterPairs.length; l += 2) {
                        ScriptSystem.monsterPairs[l] = dataInputStream.readByte();
                        ScriptSystem.monsterPairs[l + 1] = dataInputStream.readByte();
                        System.out.print(ScriptSystem.monsterPairs[l] + "");
                        System.out.println(" " + ScriptSystem.monsterPairs[l + 1]);
                    }
                    for (int n6 = n5; n6 < byte1 - 1; ++n6) {
                        dataInputStream.readByte();
                        final byte byte5 = dataInputStream.readByte();
                        for (int n7 = 0; n7 < byte5 * 2; ++n7) {
                            dataInputStream.readByte();
                        }
                    }
                }
                else {
                    System.out.println("木有选择匹配的怪物列表");
                }
            }
            System.out.println("===========================怪物数据加载成功");
            final byte byte6 = dataInputStream.readByte();
            for (int n8 = 0; n8 < byte6; ++n8) {
                if (n8 == Screen.entryIndex) {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    final byte byte10 = dataInputStream.readByte();
                    System.out.println("len = " + byte10);
                    for (int n9 = 0; n9 < byte10; ++n9) {
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                    }
                }
                else {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.skip(dataInputStream.readByte() * 3);
                }
            }
            ScriptSystem.entryX = GameScreen.reservedCounterL;
            ScriptSystem.entryY = GameScreen.reservedCounterM;
            GameMenu2.heroes[0].setPosition(GameScreen.reservedCounterN, GameScreen.reservedCounterO);
            GameMenu2.heroes[0].setSequence(GameScreen.reservedCounterP);
            System.out.println("0k2");
            final byte areaCount = dataInputStream.readByte();
            GameScreen.areaData = new byte[areaCount][6];
            GameScreen.areaEvents = new byte[areaCount][];
            for (int n11 = 0; n11 < areaCount; ++n11) {
                for (int n12 = 0; n12 < 6; ++n12) {
                    GameScreen.areaData[n11][n12] = dataInputStream.readByte();
                }
                GameScreen.areaEvents[n11] = new byte[dataInputStream.readByte() * 3];
                for (int n13 = 0; n13 < GameScreen.areaEvents[n11].length; ++n13) {
                    GameScreen.areaEvents[n11][n13] = dataInputStream.readByte();
                }
            }
            System.out.println("ok4");
            final byte byte19 = dataInputStream.readByte();
            GameScreen.enemies = null;
            GameScreen.enemies = new Sprite[byte19];
            if (GameScreen.bonusBoxes == null) {
                System.out.println("空的");
            }
            System.out.println("npc数量 = " + GameScreen.bonusBoxes.length);
            for (int n14 = 0; n14 < GameScreen.enemies.length; ++n14) {
                dataInputStream.readUTF();
                GameScreen.enemies[n14] = new Sprite(GameScreen.bonusBoxes[n14].resourceName, 0);
                dataInputStream.readByte();
                GameScreen.enemies[n14].state3 = GameScreen.bonusBoxes[n14].state3;
                GameScreen.enemies[n14].setSequence(GameScreen.enemies[n14].state3);
                dataInputStream.readByte();
                dataInputStream.readByte();
                GameScreen.enemies[n14].setPosition(GameScreen.bonusBoxes[n14].scaleX, GameScreen.bonusBoxes[n14].scaleY);
                GameScreen.enemies[n14].frameTimer = 50 + n14;
                GameScreen.enemies[n14].active = true;
                dataInputStream.readByte();
                GameScreen.enemies[n14].state = GameScreen.bonusBoxes[n14].state;
                if (GameScreen.enemies[n14].state == 0) {
                    GameScreen.enemies[n14].state = 3;
                }
                GameScreen.enemies[n14].health = 1;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.enemies[n14].data2 = new int[linkCount * 3];
                for (int n15 = 0; n15 < linkCount; ++n15) {
                    GameScreen.enemies[n14].data2[n15 * 3] = dataInputStream.readByte();
                    if (GameScreen.enemies[n14].data2[n15 * 3] < 0) {
                        GameScreen.enemies[n14].data2[n15 * 3] = 256 - Math.abs(GameScreen.enemies[n14].data2[n15 * 3]);
                    }
                    GameScreen.enemies[n14].data2[n15 * 3 + 1] = dataInputStream.readByte();
                    GameScreen.enemies[n14].data2[n15 * 3 + 2] = dataInputStream.readByte();
                }
                if (GameScreen.enemies[n14].resourceName.indexOf("task") != -1) {
                    GameScreen.enemies[n14].setSequence(GameScreen.missionFlags[GameScreen.enemies[n14].data2[0]]);
                }
            }
            final byte boxCount = dataInputStream.readByte();
            GameScreen.boxes = new Sprite[boxCount];
            for (int n16 = 0; n16 < boxCount; ++n16) {
                final int n2 = dataInputStream.readByte() * 24 + 12;
                final int n = dataInputStream.readByte() * 24 + 24;
                final byte byte21 = dataInputStream.readByte();
                (GameScreen.boxes[n16] = new Sprite("/animationFile/box" + byte21, 0)).setPosition(n2, n);
                GameScreen.boxes[n16].dirty = true;
                GameScreen.boxes[n16].active = true;
                GameScreen.boxes[n16].state = byte21;
                GameScreen.boxes[n16].frameTimer = 150 + n16;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.boxes[n16].data2 = new int[linkCount * 3];
                for (int n17 = 0; n17 < linkCount; ++n17) {
                    GameScreen.boxes[n16].data2[n17 * 3] = dataInputStream.readByte();
                    if (GameScreen.boxes[n16].data2[n17 * 3] < 0) {
                        GameScreen.boxes[n16].data2[n17 * 3] = 256 - Math.abs(GameScreen.boxes[n16].data2[n17 * 3]);
                    }
                    GameScreen.boxes[n16].data2[n17 * 3 + 1] = dataInputStream.readByte();
                    GameScreen.boxes[n16].data2[n17 * 3 + 2] = dataInputStream.readByte();
                }
                Sprite sprite2;
                int n18;
                if (GameScreen.missionFlags[GameScreen.boxes[n16].data2[0]] == 10) {
                    sprite2 = GameScreen.boxes[n16];
                    n18 = 2;
                }
                else {
                    sprite2 = GameScreen.boxes[n16];
                    n18 = 0;
                }
                sprite2.setSequence(n18);
            }
            final byte obstacleCount = dataInputStream.readByte();
            GameScreen.obstacleData = new int[obstacleCount][5];
            GameScreen.obstacleHits = new int[obstacleCount][];
            for (int n19 = 0; n19 < obstacleCount; ++n19) {
                for (int n20 = 0; n20 < 5; ++n20) {
                    GameScreen.obstacleData[n19][n20] = dataInputStream.readByte();
                }
                GameScreen.obstacleHits[n19] = new int[dataInputStream.readByte() * 3];
                for (int n21 = 0; n21 < GameScreen.obstacleHits[n19].length; ++n21) {
                    GameScreen.obstacleHits[n19][n21] = dataInputStream.readUnsignedByte();
                }
            }
            final byte byte22 = dataInputStream.readByte();
            System.out.println("bugbear数量 = " + byte22);
            GameScreen.npcs = new Monster[byte22];
            for (int n22 = 0; n22 < byte22; ++n22) {
                final byte byte23 = dataInputStream.readByte();
                final byte byte24 = dataInputStream.readByte();
                final byte byte25 = dataInputStream.readByte();
                if (byte25 < 4) {
                    GameScreen.npcs[n22] = new Monster("/animationFile/guai", 0, byte25);
                }
                else {
                    GameScreen.npcs[n22] = new Monster("/animationFile/maogazi", 0, byte25);
                }
                GameScreen.npcs[n22].done = GameScreen.bonusNpcs[n22].done;
                if (GameScreen.npcs[n22].done) {
                    GameScreen.npcs[n22] = new Monster("/animationFile/fire3", 0, byte25);
                }
                GameScreen.npcs[n22].setPosition(byte23, byte24);
                GameScreen.npcs[n22].active = GameScreen.bonusNpcs[n22].active;
            }
            final byte byte26 = dataInputStream.readByte();
            for (int n24 = 0; n24 < byte26; ++n24) {
                final byte byte27 = dataInputStream.readByte();
                final short short1 = dataInputStream.readShort();
                final byte[][] array2 = new byte[short1][];
                for (int n25 = 0; n25 < short1; ++n25) {
                    array2[n25] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(array2[n25]);
                }
                ScriptSystem.scriptCache.put(Integer.toString(byte27), array2);
            }
            ScriptSystem.loadStage = "初始化脚本动画";
            ScriptSystem.loadStage = "初始化图片";
        }
        catch (Exception ex) {
            System.out.println("------------------------------ScriptSystem have a Error at : " + ScriptSystem.loadStage + "------------------------------------>>>Error");
            ex.printStackTrace();
            return;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        System.out.println("-------------------------Script load over!!!------------------------------------>>>OK");
    }
    
    static {
        ScriptSystem.sceneName = "";
        ScriptSystem.sceneMode = 0;
        ScriptSystem.musicId = 0;
        ScriptSystem.musicType = 0;
        ScriptSystem.battleScene = 0;
        ScriptSystem.entryX = 0;
        ScriptSystem.entryY = 0;
        ScriptSystem.monsterPairs = null;
        ScriptSystem.scriptCache = null;
        ScriptSystem.currentScript = null;
        ScriptSystem.scriptKey = 0;
        ScriptSystem.scrollX = 0;
        ScriptSystem.scrollY = 0;
        ScriptSystem.revealCount = 0;
        ScriptSystem.uiButtonAnim = null;
        ScriptSystem.dialogBoxImage = DrawUtil.loadImage("/dialogbox.png");
        ScriptSystem.nameBoxImage = DrawUtil.loadImage("/heronamebox.png");
        ScriptSystem.sceneEnded = false;
        ScriptSystem.fadeColor = new int[4];
        ScriptSystem.pendingEvents = new Vector();
        ScriptSystem.backgroundColor = -1;
        ScriptSystem.tintActive = false;
        ScriptSystem.dialogText = null;
        ScriptSystem.colorRanges = null;
        ScriptSystem.textOffset = 0;
        ScriptSystem.speakerName = "";
        ScriptSystem.charsPerLine = 0;
        ScriptSystem.textFinished = false;
        ScriptSystem.overlayAnim = null;
        ScriptSystem.bubbleAnim = new AnimatedSprite2("/animationFile/paopao2", 0);
        ScriptSystem.popupAnim = null;
        ScriptSystem.buttonAnim = null;
        ScriptSystem.actorIndex = 0;
        ScriptSystem.textBuffer = new StringBuffer();
        ScriptSystem.scriptWaiting = false;
        ScriptSystem.selectedIndex = 0;
        ScriptSystem.actions = new SaveSlot[5];
        ScriptSystem.letterboxHeight = 0;
        ScriptSystem.letterboxState = 0;
        ScriptSystem.gameCanvas = null;
        ScriptSystem.menuCount = 0;
        ScriptSystem.menu = null;
        ScriptSystem.choiceMenu = null;
        ScriptSystem.itemSlot = 0;
        ScriptSystem.effectActive = false;
        ScriptSystem.blinkTick = 0;
        ScriptSystem.visibleLineCount = 0;
        ScriptSystem.scrollLine = 0;
        ScriptSystem.pageWaiting = false;
        ScriptSystem.pageEnd = false;
        ScriptSystem.lastOpcode = 0;
        ScriptSystem.scriptIndex = 0;
        ScriptSystem.animTick = 0;
        ScriptSystem.loadStage = "";
        ScriptSystem.scrollX = 0;
        ScriptSystem.scrollY = Screen.height - 60;
        ScriptSystem.scriptCache = new Hashtable();
    }
}
