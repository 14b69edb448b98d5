/*
 * Runs scripted scenes. The scene loaders read a scene file into shared GameScreen state and cache
 * its byte-coded scripts by key. startScript then picks one cached script, and runNextLine decodes
 * it one line per call. Instant opcodes change game state directly, while lasting ones are placed
 * as ScriptAction entries in a reusable pool. Each frame, step ticks those entries and calls
 * runNextLine only when none of them blocks; render draws them, and onInput and onMatch let key
 * presses finish them. All state is static and shared, so scriptKey must be set before
 * startScript, and startScript must run before step reads currentScript.
 */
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
    /**
     * Filled by loadSceneFull and loadSceneLite with two bytes per monster from the first monster
     * group whose mission-flag condition matches; stays as it was when no group matches.
     */
    public static byte[] monsterPairs;
    /**
     * Maps a script key, written as a decimal string, to that script's lines, each a byte array.
     * The loaders fill it, reset clears it and startScript reads it, so keys from different scene
     * files overwrite one another.
     */
    public static Hashtable scriptCache;
    /**
     * Lines of the running script; scriptIndex points into it. It is null when the cache has no
     * entry for scriptKey.
     */
    public static byte[][] currentScript;
    /**
     * Key that startScript looks up. Set by a loader from the first matching entry condition, or
     * by opcode 42 before a jump.
     */
    public static int scriptKey;
    /**
     * Left edge for dialogue text and the portrait; the static initializer sets scrollY to
     * Screen.height - 60, so both sit in the bottom box.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Reveal counter whose meaning depends on the drawing mode. In dialogue and lyrics mode it
     * counts columns revealed across the two-row page, plus up to 6 extra frames for the fade
     * tail. In page mode (opcode 6) it is an absolute character index. For the popup (opcode 7),
     * step uses it as a frame timer. runNextLine zeroes it at every new line.
     */
    public static int revealCount;
    public static AnimatedSprite uiButtonAnim;
    public static Image dialogBoxImage;
    public static Image nameBoxImage;
    /**
     * Label printed when a loader throws, naming the stage reached.
     */
    public static String loadStage;
    /**
     * Set true by runNextLine when scriptIndex runs past the last line; cleared by startScript.
     */
    public static boolean sceneEnded;
    /**
     * Opcode 22 writes three bytes into the first three slots and 0 into the fourth, together with
     * tintActive.
     */
    public static int[] fadeColor;
    public static Vector pendingEvents;
    /**
     * Full-screen fill colour that render paints first; -1 means no fill. Set by opcode 4 and by a
     * finished fade-in of opcode 41, and cleared by a fade-out.
     */
    public static int backgroundColor;
    public static boolean tintActive;
    /**
     * Characters of the current text, built from two-byte pairs at the end of a script line;
     * shared by dialogue, page, popup and lyrics modes.
     */
    public static char[] dialogText;
    /**
     * Flat triples of start index, inclusive end index and packed RGB colour. Characters inside a
     * range are drawn in that colour instead of the default; null when the line gives no ranges.
     */
    public static int[] colorRanges;
    /**
     * Index of the first character on the current two-row dialogue page; onInput advances it by
     * twice charsPerLine.
     */
    public static int textOffset;
    public static String speakerName;
    /**
     * Characters per row, recomputed by each text opcode with its own formula, so its value
     * depends on which text opcode ran last.
     */
    public static int charsPerLine;
    /**
     * Written by render each frame once the page has fully faded in or the text ran out; onInput
     * reads it to choose between skipping the reveal and turning the page.
     */
    public static boolean textFinished;
    public static AnimatedSprite overlayAnim;
    public static AnimatedSprite bubbleAnim;
    public static AnimatedSprite popupAnim;
    public static AnimatedSprite buttonAnim;
    /**
     * Signed actor reference, resolved through actorAt, above which the speech bubble is drawn in
     * dialogue mode.
     */
    public static int actorIndex;
    /**
     * Reused buffer in which runNextLine assembles the speaker name; it is emptied right after
     * each use.
     */
    public static StringBuffer textBuffer;
    /**
     * State of a conditional block. It becomes true once a branch has been taken, so a later
     * else-if or else line skips to the block end; opcode 37 clears it.
     */
    public static boolean scriptWaiting;
    /**
     * Option last confirmed in an opcode 39 choice box; condition type 2 of a conditional line
     * compares against it.
     */
    public static int selectedIndex;
    /**
     * Pool of running and finished actions. allocAction reuses finished slots and grows the array
     * by 10 when every slot is busy; slots are never removed.
     */
    private static ScriptAction[] actions;
    /**
     * Height in pixels of the black bars drawn at the top and bottom; it moves by 4 per frame
     * between 0 and 24.
     */
    private static int letterboxHeight;
    /**
     * 0 when idle, 1 while the bars grow, 2 while they shrink; step does nothing and render skips
     * all actions while it is not 0.
     */
    public static int letterboxState;
    public static GameScreen gameScreen;
    public static int cgId;
    public static CgScene cgScene;
    public static MessageBox choiceMenu;
    /**
     * Item index sold by the opcode 52 prompt; onInput charges itemStats[itemSlot][1] gold for it.
     */
    public static int itemSlot;
    /**
     * Outline rectangle set by opcode 62 and cleared by opcode 63. It is drawn by render after all
     * actions, outside the action pool.
     */
    public static boolean effectActive;
    public static int effectX;
    public static int effectY;
    public static int effectWidth;
    public static int effectHeight;
    /**
     * 0 makes the outline blink three frames on and three off; any other value keeps it steady.
     */
    public static int blinkMode;
    public static int effectColor;
    public static int blinkTick;
    /**
     * Number of characters on one page in page mode, not lines: charsPerLine times the rows that
     * fit.
     */
    public static int visibleLineCount;
    /**
     * Character index of the first character on the current page in page mode.
     */
    public static int scrollLine;
    /**
     * pageWaiting means the page is fully shown and more text follows; pageEnd means the last page
     * is fully shown. Both are set by render and consumed by onInput.
     */
    public static boolean pageWaiting;
    public static boolean pageEnd;
    /**
     * Opcode of the line being run, made positive; the conditional skip loops also store each
     * skipped line's opcode here.
     */
    public static int lastOpcode;
    /**
     * Index of the next line to run. runNextLine and the skip loops advance it before running or
     * testing a line.
     */
    public static int scriptIndex;
    /**
     * Frame counter driving the eight-frame blink of the continue button; step advances it and
     * wraps it after 100000.
     */
    public static int animTick;
    
    /**
     * Stores the screen in a static field used by opcodes 26, 31, 32 and 49 and by the shop
     * prompt. All other members are static, so a second instance only replaces this reference.
     */
    public ScriptSystem(final GameScreen gameScreen) {
        ScriptSystem.gameScreen = gameScreen;
    }
    
    /**
     * Draws one frame of script output. It fills the optional background, draws the letterbox
     * bars, then draws each unfinished action by opcode, and finally the outline effect. Several
     * modes also advance reveal and frame counters here, so the number of render calls decides how
     * fast text appears.
     */
    public static final void render(final Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        if (ScriptSystem.backgroundColor != -1) {
            g.setColor(ScriptSystem.backgroundColor);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
        g.setColor(0);
        // Both bars are always drawn; at height 0 the fills cover nothing.
        g.fillRect(0, 0, Screen.width, ScriptSystem.letterboxHeight);
        g.fillRect(0, Screen.height - ScriptSystem.letterboxHeight, Screen.width, ScriptSystem.letterboxHeight);
        // While growing, the bars gain 4 pixels and the method returns before any action is drawn.
        // From 0 they reach 24 after six frames, and the seventh frame sets the state back to idle
        // and draws normally.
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
        // Walks the whole pool in slot order, so actions placed in later slots paint over earlier
        // ones.
        for (int k = 0; k < ScriptSystem.actions.length; ++k) {
            if (ScriptSystem.actions[k] != null && !ScriptSystem.actions[k].done) {
                switch (ScriptSystem.actions[k].opcode) {
                    case 0: {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        // The bubble is drawn only on the field map, not during a fade and not in
                        // render mode 4, because it is placed from the actor's map position.
                        if (!Screen.worldMapActive && !Screen.fading && ScriptSystem.bubbleAnim != null && GameScreen.renderMode != 4) {
                            ScriptSystem.bubbleAnim.drawFrame(g, actorAt(ScriptSystem.actorIndex).posX - 2, actorAt(ScriptSystem.actorIndex).posY - 56);
                            ScriptSystem.bubbleAnim.advanceFrame();
                        }
                        if (ScriptSystem.popupAnim != null) {
                            ScriptSystem.popupAnim.drawFrame(g, ScriptSystem.scrollX, ScriptSystem.scrollY);
                        }
                        g.setClip(0, 0, Screen.width, Screen.height);
                        // Anchor 36 is BOTTOM|LEFT, so the box image sits on the screen's bottom
                        // edge.
                        g.drawImage(ScriptSystem.dialogBoxImage, 0, Screen.height, 36);
                        int column = 0;
                        int charIndex = ScriptSystem.textOffset;
                        // First row: up to charsPerLine characters starting at textOffset, but no
                        // more columns than have been revealed so far.
                        while (column < ScriptSystem.charsPerLine && charIndex < ScriptSystem.dialogText.length && column < ScriptSystem.revealCount) {
                            int fade;
                            // A character at a given column has been visible for revealCount -
                            // column frames; capping this at 5 gives a five-step fade-in. For
                            // example, with revealCount 7, column 4 gets fade 3 (grey 15,15,15)
                            // while column 0 gets the full 5 (25,25,25).
                            if (ScriptSystem.revealCount - column >= 5) {
                                fade = 5;
                            }
                            else {
                                fade = ScriptSystem.revealCount - column;
                            }
                            g.setColor(5 * fade, 5 * fade, 5 * fade);
                            if (ScriptSystem.colorRanges != null) {
                                for (int r = 0; r < ScriptSystem.colorRanges.length; r += 3) {
                                    if (charIndex >= ScriptSystem.colorRanges[r] && charIndex <= ScriptSystem.colorRanges[r + 1]) {
                                        // Each channel of the range colour is scaled by fade/5
                                        // after integer division. A channel of 200 at fade 3 gives
                                        // 200/5*3 = 120, and at full fade 255 becomes 250.
                                        g.setColor((ScriptSystem.colorRanges[r + 2] >> 16 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] >> 8 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] & 0xFF) / 5 * fade);
                                        break;
                                    }
                                }
                            }
                            // The 5 - fade offset drops each new character 5 pixels and lets it
                            // settle as it fades in. Anchor 20 is TOP|LEFT.
                            g.drawChar(ScriptSystem.dialogText[charIndex], ScriptSystem.scrollX + 12 + column * DrawUtil.sampleCharWidth, ScriptSystem.scrollY + 11 + (5 - fade), 20);
                            ++column;
                            ++charIndex;
                        }
                        // The second row is drawn only once the first row is complete, and its
                        // reveal lags by charsPerLine columns.
                        if (column >= ScriptSystem.charsPerLine) {
                            charIndex = ScriptSystem.textOffset + ScriptSystem.charsPerLine;
                            for (int nextColumn = 0; nextColumn < ScriptSystem.charsPerLine && charIndex < ScriptSystem.dialogText.length && nextColumn < ScriptSystem.revealCount - ScriptSystem.charsPerLine; ++nextColumn, ++charIndex) {
                                int fade;
                                if (ScriptSystem.revealCount - ScriptSystem.charsPerLine - nextColumn >= 5) {
                                    fade = 5;
                                }
                                else {
                                    fade = ScriptSystem.revealCount - ScriptSystem.charsPerLine - nextColumn;
                                }
                                g.setColor(5 * fade, 5 * fade, 5 * fade);
                                if (ScriptSystem.colorRanges != null) {
                                    for (int r = 0; r < ScriptSystem.colorRanges.length; r += 3) {
                                        if (charIndex >= ScriptSystem.colorRanges[r] && charIndex <= ScriptSystem.colorRanges[r + 1]) {
                                            g.setColor((ScriptSystem.colorRanges[r + 2] >> 16 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] >> 8 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] & 0xFF) / 5 * fade);
                                            break;
                                        }
                                    }
                                }
                                g.drawChar(ScriptSystem.dialogText[charIndex], ScriptSystem.scrollX + 12 + nextColumn * DrawUtil.sampleCharWidth, ScriptSystem.scrollY + 31 + (5 - fade), 20);
                            }
                        }
                        // The cap is twice charsPerLine plus 6, so the last character can finish
                        // its 5-frame fade. With charsPerLine 18 the counter stops at 42.
                        if (ScriptSystem.revealCount < (ScriptSystem.charsPerLine << 1) + 6) {
                            ++ScriptSystem.revealCount;
                        }
                        ScriptSystem.textFinished = false;
                        // The page counts as finished when the counter hits the cap, or when the
                        // loops have started every remaining character of a short text.
                        if (ScriptSystem.revealCount == (ScriptSystem.charsPerLine << 1) + 6 || charIndex >= ScriptSystem.dialogText.length) {
                            ScriptSystem.textFinished = true;
                        }
                        if (ScriptSystem.textFinished) {
                            // Once finished, a continue button cycles through eight frames at the
                            // lower-right corner.
                            ScriptSystem.uiButtonAnim.setFrame(ScriptSystem.animTick % 8);
                            ScriptSystem.uiButtonAnim.drawFrame(g, Screen.width - 13, Screen.height - 7);
                        }
                        g.setClip(0, 0, Screen.width, Screen.height);
                        drawNameBox(g, ScriptSystem.speakerName.length() * DrawUtil.sampleCharWidth);
                        // Centre of the strip that drawNameBox fills. The strip starts at width -
                        // boxWidth - 1 - textWidth - 10 and spans textWidth + 10, so its middle is
                        // width - boxWidth - 1 - 5 - textWidth/2. Anchor 17 is TOP|HCENTER.
                        int nameX = Screen.width - ScriptSystem.nameBoxImage.getWidth() - 1 - 5 - (ScriptSystem.speakerName.length() * DrawUtil.sampleCharWidth >> 1);
                        g.setColor(16187323);
                        g.drawString(ScriptSystem.speakerName, nameX, Screen.height - 74, 17);
                        break;
                    }
                    // Page mode: a full-screen fill in values[0], with text in values[1] laid out
                    // from the top offset in values[2].
                    case 6: {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        g.setColor(ScriptSystem.actions[k].values[0]);
                        g.fillRect(0, 0, Screen.width, Screen.height);
                        g.setColor(ScriptSystem.actions[k].values[1]);
                        g.setFont(DrawUtil.font);
                        g.setClip(0, 0, Screen.width, Screen.height);
                        int charIndex;
                        // Draws only the current page, from scrollLine up to visibleLineCount
                        // characters, and only those already revealed.
                        for (charIndex = ScriptSystem.scrollLine; charIndex < ScriptSystem.dialogText.length && charIndex < ScriptSystem.revealCount && charIndex - ScriptSystem.scrollLine < ScriptSystem.visibleLineCount; ++charIndex) {
                            int fade;
                            if (ScriptSystem.revealCount - charIndex >= 5) {
                                fade = 5;
                            }
                            else {
                                fade = ScriptSystem.revealCount - charIndex;
                            }
                            g.setColor(ScriptSystem.actions[k].values[1] / 5 * fade);
                            if (ScriptSystem.colorRanges != null) {
                                for (int r = 0; r < ScriptSystem.colorRanges.length; r += 3) {
                                    if (charIndex >= ScriptSystem.colorRanges[r] && charIndex <= ScriptSystem.colorRanges[r + 1]) {
                                        g.setColor((ScriptSystem.colorRanges[r + 2] >> 16 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] >> 8 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] & 0xFF) / 5 * fade);
                                        break;
                                    }
                                }
                            }
                            // A character at page offset n goes to column n % charsPerLine and row
                            // n / charsPerLine, with rows 24 pixels apart. With charsPerLine 18,
                            // offset 40 lands in column 4 of row 2, at values[2] + 48.
                            g.drawChar(ScriptSystem.dialogText[charIndex], 10 + (charIndex - ScriptSystem.scrollLine) % ScriptSystem.charsPerLine * DrawUtil.sampleCharWidth, ScriptSystem.actions[k].values[2] + (charIndex - ScriptSystem.scrollLine) / ScriptSystem.charsPerLine * 24, 20);
                        }
                        g.setColor(ScriptSystem.actions[k].values[1]);
                        if (ScriptSystem.pageWaiting || ScriptSystem.pageEnd) {
                            // Shown while a page waits for a key or the last page is complete;
                            // anchor 33 is BOTTOM|HCENTER.
                            g.drawString("点击继续", Screen.centerX, Screen.height - 2, 33);
                        }
                        // The counter grows without a cap here. Once it is more than 5 past the
                        // last drawn index, the page has faded in fully and waits for input.
                        ++ScriptSystem.revealCount;
                        if (ScriptSystem.revealCount > charIndex + 5) {
                            // If characters remain beyond this page, the page waits to be turned;
                            // otherwise the text is marked as ended.
                            if (ScriptSystem.scrollLine + ScriptSystem.visibleLineCount < ScriptSystem.dialogText.length) {
                                ScriptSystem.pageWaiting = true;
                                break;
                            }
                            ScriptSystem.pageEnd = true;
                        }
                        break;
                    }
                    case 7: {
                        // Popup mode uses a fixed 160-pixel text column. With a sample width of 12
                        // this gives 13 characters per row.
                        final int perLine = 160 / DrawUtil.sampleCharWidth;
                        int lineCount = ScriptSystem.dialogText.length / perLine;
                        // Rounds the line count up and keeps at least one line. With 13 per row,
                        // 30 characters make 3 lines, 26 make 2, and empty text makes 1.
                        if (lineCount == 0 || ScriptSystem.dialogText.length % perLine != 0) {
                            ++lineCount;
                        }
                        // The panel is 170 wide and 32 + 20 pixels per extra line tall, and is
                        // centred on the screen by shifting up 10 pixels per extra line;
                        // drawCorners frames it 4 pixels further out.
                        DrawUtil.drawTiledPanel(g, Screen.centerX - 85, Screen.centerY - 16 - (lineCount - 1) * 10, 170, 32 + (lineCount - 1) * 20, GameScreen.hudImages[10]);
                        DrawUtil.drawCorners(g, Screen.centerX - 85 - 4, Screen.centerY - 16 - (lineCount - 1) * 10 - 4, 170 + 8, 32 + (lineCount - 1) * 20 + 8, GameScreen.hudImages[11]);
                        g.setClip(0, 0, Screen.width, Screen.height);
                        for (int row = 0; row < lineCount; ++row) {
                            int rowLength;
                            if (row == lineCount - 1) {
                                // Only the last row can be short; its length is whatever the full
                                // rows leave, so each row can be centred on its own width.
                                rowLength = ScriptSystem.dialogText.length - (lineCount - 1) * perLine;
                            }
                            else {
                                rowLength = perLine;
                            }
                            int rowX = Screen.centerX - (rowLength * DrawUtil.sampleCharWidth >> 1);
                            for (int column = 0; column < perLine && row * perLine + column < ScriptSystem.dialogText.length; ++column) {
                                g.setColor(16777215);
                                // The popup has no fade: the default is a fixed colour, and a
                                // matching range replaces it with the range colour unchanged.
                                if (ScriptSystem.colorRanges != null) {
                                    for (int r = 0; r < ScriptSystem.colorRanges.length; r += 3) {
                                        if (row * perLine + column >= ScriptSystem.colorRanges[r] && row * perLine + column <= ScriptSystem.colorRanges[r + 1]) {
                                            g.setColor(ScriptSystem.colorRanges[r + 2]);
                                            break;
                                        }
                                    }
                                }
                                g.drawChar(ScriptSystem.dialogText[row * perLine + column], rowX + column * DrawUtil.sampleCharWidth, Screen.centerY - 9 - (lineCount - 1) * 10 + row * 20, 20);
                            }
                        }
                        break;
                    }
                    case 18: {
                        // Bubble action: values hold the actor, the bubble sequence and a frame
                        // counter that this line advances on every draw.
                        ScriptSystem.bubbleAnim.setSequence(ScriptSystem.actions[k].values[1]);
                        ScriptSystem.bubbleAnim.setFrame(ScriptSystem.actions[k].values[2]++);
                        ScriptSystem.bubbleAnim.drawFrame(g, actorAt(ScriptSystem.actions[k].values[0]).posX - 2, actorAt(ScriptSystem.actions[k].values[0]).posY - 56);
                        break;
                    }
                    case 39: {
                        // Choice box layout: values[0..3] give the box x, y, width and height,
                        // values[4] the option count and values[5] the highlighted option. From
                        // index 6, each option is stored as its length followed by that many
                        // character codes.
                        final int[] values = ScriptSystem.actions[k].values;
                        DrawUtil.drawInsetBox(g, 3351057, 4469521, 15654314, values[0], values[1], values[2], values[3]);
                        int pos = 6;
                        int line = 0;
                        for (int option = 0; option < values[4]; ++option) {
                            int column = 0;
                            final int firstLine = line;
                            // Starting one above the length lets the pre-decrement loop below run
                            // exactly length times.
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
                            // Each option starts on a fresh line. Because the last character may
                            // overflow, an option of exactly charsPerLine characters takes one
                            // line, which matches the line count runNextLine used to size the box.
                            ++line;
                            if (values[5] == option) {
                                g.setColor(13940827);
                                // The highlight rectangle covers every line that the selected
                                // option used.
                                g.drawRect(values[0] + 4, values[1] + 6 + firstLine * DrawUtil.lineHeight, values[2] - 9, (line - firstLine) * DrawUtil.lineHeight);
                            }
                        }
                        break;
                    }
                    case 41:
                    case 53: {
                        for (int band = 0; band < (Screen.height >> 4) + 1; ++band) {
                            // values[3..] hold one strip of Screen.width by 16 ARGB pixels, drawn
                            // with alpha once per 16-pixel band. The extra band covers a screen
                            // height that is not a multiple of 16.
                            g.drawRGB(ScriptSystem.actions[k].values, 3, Screen.width, 0, band << 4, Screen.width, 16, true);
                        }
                        break;
                    }
                    case 47: {
                        // The button animation advances once per frame before it is drawn, so
                        // buttonAnim must exist (opcode 45) while this action runs.
                        ScriptSystem.buttonAnim.advanceFrame();
                        g.setClip(0, 0, Screen.width, Screen.height);
                        // values[1] holds the key code that opcode 47 picked. The same code
                        // chooses where the prompt appears relative to the actor.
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
                        ScriptSystem.cgScene.paint(g);
                        break;
                    }
                    case 52: {
                        ScriptSystem.choiceMenu.draw(g);
                        break;
                    }
                    case 54: {
                        // Lyrics mode: a black screen with at most two centred rows, faded in the
                        // same way as dialogue but with a different base colour and no speaker
                        // name.
                        DrawUtil.resetClip(g);
                        g.setColor(0);
                        g.fillRect(0, 0, Screen.width, Screen.height);
                        int column = 0;
                        int charIndex;
                        for (charIndex = ScriptSystem.textOffset; column < ScriptSystem.charsPerLine && charIndex < ScriptSystem.dialogText.length && column < ScriptSystem.revealCount; ++column, ++charIndex) {
                            int fade;
                            if (ScriptSystem.revealCount - column >= 5) {
                                fade = 5;
                            }
                            else {
                                fade = ScriptSystem.revealCount - column;
                            }
                            g.setColor(20 * fade, 34 * fade, 43 * fade);
                            if (ScriptSystem.colorRanges != null) {
                                for (int r = 0; r < ScriptSystem.colorRanges.length; r += 3) {
                                    if (charIndex >= ScriptSystem.colorRanges[r] && charIndex <= ScriptSystem.colorRanges[r + 1]) {
                                        g.setColor((ScriptSystem.colorRanges[r + 2] >> 16 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] >> 8 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] & 0xFF) / 5 * fade);
                                        break;
                                    }
                                }
                            }
                            int textX;
                            // The first row is centred when the whole text is shorter than a row,
                            // or when a later page has less than a row left; otherwise it starts
                            // at scrollX + 12. The second row is never centred.
                            if (ScriptSystem.dialogText.length < ScriptSystem.charsPerLine) {
                                textX = Screen.centerX - (ScriptSystem.dialogText.length * DrawUtil.sampleCharWidth >> 1);
                            }
                            else if (ScriptSystem.textOffset != 0) {
                                if (ScriptSystem.dialogText.length - ScriptSystem.textOffset < ScriptSystem.charsPerLine) {
                                    textX = Screen.centerX - ((ScriptSystem.dialogText.length - ScriptSystem.textOffset) * DrawUtil.sampleCharWidth >> 1);
                                }
                                else {
                                    textX = ScriptSystem.scrollX + 12;
                                }
                            }
                            else {
                                textX = ScriptSystem.scrollX + 12;
                            }
                            g.drawChar(ScriptSystem.dialogText[charIndex], textX + column * DrawUtil.sampleCharWidth, Screen.centerY - 30, 20);
                        }
                        if (column >= ScriptSystem.charsPerLine) {
                            charIndex = ScriptSystem.textOffset + ScriptSystem.charsPerLine;
                            for (int nextColumn = 0; nextColumn < ScriptSystem.charsPerLine && charIndex < ScriptSystem.dialogText.length && nextColumn < ScriptSystem.revealCount - ScriptSystem.charsPerLine; ++nextColumn, ++charIndex) {
                                int fade;
                                if (ScriptSystem.revealCount - ScriptSystem.charsPerLine - nextColumn >= 5) {
                                    fade = 5;
                                }
                                else {
                                    fade = ScriptSystem.revealCount - ScriptSystem.charsPerLine - nextColumn;
                                }
                                g.setColor(20 * fade, 34 * fade, 43 * fade);
                                if (ScriptSystem.colorRanges != null) {
                                    for (int r = 0; r < ScriptSystem.colorRanges.length; r += 3) {
                                        if (charIndex >= ScriptSystem.colorRanges[r] && charIndex <= ScriptSystem.colorRanges[r + 1]) {
                                            g.setColor((ScriptSystem.colorRanges[r + 2] >> 16 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] >> 8 & 0xFF) / 5 * fade, (ScriptSystem.colorRanges[r + 2] & 0xFF) / 5 * fade);
                                            break;
                                        }
                                    }
                                }
                                g.drawChar(ScriptSystem.dialogText[charIndex], ScriptSystem.scrollX + 12 + nextColumn * DrawUtil.sampleCharWidth, Screen.centerY, 20);
                            }
                        }
                        // Same cap and finish test as dialogue mode, so onInput pages lyrics the
                        // same way.
                        if (ScriptSystem.revealCount < (ScriptSystem.charsPerLine << 1) + 6) {
                            ++ScriptSystem.revealCount;
                        }
                        ScriptSystem.textFinished = false;
                        if (ScriptSystem.revealCount == (ScriptSystem.charsPerLine << 1) + 6 || charIndex >= ScriptSystem.dialogText.length) {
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
            // When blinkMode is 0, the outline shows only while blinkTick % 6 is 3, 4 or 5.
            if (ScriptSystem.blinkMode != 0 || ScriptSystem.blinkTick % 6 > 2) {
                drawFrame(g, ScriptSystem.effectX, ScriptSystem.effectY, ScriptSystem.effectWidth, ScriptSystem.effectHeight, ScriptSystem.effectColor);
            }
            if (++ScriptSystem.blinkTick == 100000) {
                ScriptSystem.blinkTick = 0;
            }
        }
    }
    
    /**
     * Draws a 3-pixel-thick rectangular outline from four fills: full-width top and bottom bars,
     * and side bars that span the height minus 6 between them.
     */
    private static void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.setColor(color);
        DrawUtil.resetClip(graphics);
        graphics.fillRect(x, y, width, 3);
        graphics.fillRect(x, y + height - 3, width, 3);
        graphics.fillRect(x, y + 3, 3, height - 6);
        graphics.fillRect(x + width - 3, y + 3, 3, height - 6);
    }
    
    public static final boolean advanceIfReady(final int hit) {
        if (hit > 1) {
            startScript(0);
            return true;
        }
        return false;
    }
    
    /**
     * Runs the line at scriptIndex. A first byte of zero or more starts a dialogue line; a
     * negative byte is a negated opcode followed by its operands, and several opcodes may follow
     * one another in one line. Opcodes that carry text consume the rest of the line, and opcodes
     * 24, 26, 38 and 42 return early, so later bytes are not run. scriptIndex moves on before
     * decoding, so an exception, which is only printed, is never retried.
     */
    private static void runNextLine() {
        try {
            boolean rerun = false;
            if (ScriptSystem.scriptIndex < ScriptSystem.currentScript.length) {
                // Each new line starts with its text fully hidden.
                ScriptSystem.revealCount = 0;
                byte[] line = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                int i = 0;
                while (i < line.length) {
                    ScriptSystem.lastOpcode = line[i++];
                    // a non-negative opcode starts a dialogue line; its value selects the portrait animation
                    if (ScriptSystem.lastOpcode >= 0) {
                        // The previous portrait is released before a new one may be loaded, so at
                        // most one is held at a time.
                        if (ScriptSystem.popupAnim != null) {
                            ScriptSystem.popupAnim.release();
                            ScriptSystem.popupAnim = null;
                        }
                        final byte portraitSequence = line[i++];
                        // A value of 0 means no portrait; a positive value N loads the animation
                        // file named ap followed by N, set to the sequence byte that follows.
                        if (ScriptSystem.lastOpcode > 0) {
                            (ScriptSystem.popupAnim = new AnimatedSprite("/animationFile/ap" + ScriptSystem.lastOpcode, 0)).setSequence(portraitSequence);
                        }
                        ScriptSystem.actorIndex = line[i++];
                        final byte bubbleSequence = line[i++];
                        ScriptSystem.bubbleAnim.setSequence(bubbleSequence);
                        ScriptSystem.textOffset = 0;
                        ScriptSystem.colorRanges = null;
                        byte rangeCount;
                        // Each colour range takes 6 bytes: start and end read as signed bytes,
                        // then a 4-byte colour. So range indices run from -128 to 127.
                        if ((rangeCount = line[i++]) > 0) {
                            ScriptSystem.colorRanges = new int[rangeCount * 3];
                            int rangeIndex = 0;
                            for (int j = 0; j < ScriptSystem.colorRanges.length; j += 3) {
                                ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                // rangeIndex is moved by hand, so each range fills exactly three
                                // slots.
                                ScriptSystem.colorRanges[rangeIndex] = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                                ++rangeIndex;
                            }
                        }
                        short ch;
                        // the speaker name ends with the marker -230
                        while ((ch = DrawUtil.bytesToShort(line[i++], line[i++])) != -230) {
                            ScriptSystem.textBuffer.append((char)ch);
                        }
                        ScriptSystem.speakerName = "";
                        ScriptSystem.speakerName = ScriptSystem.textBuffer.toString();
                        ScriptSystem.textBuffer.delete(0, ScriptSystem.textBuffer.length());
                        ScriptSystem.dialogText = null;
                        // Every remaining byte pair after the name becomes one character; 20 bytes
                        // left give 10 characters.
                        ScriptSystem.dialogText = new char[line.length - i >> 1];
                        int charIndex = 0;
                        while (i < line.length) {
                            ch = DrawUtil.bytesToShort(line[i++], line[i++]);
                            ScriptSystem.dialogText[charIndex] = (char)ch;
                            ++charIndex;
                        }
                        // The dialogue row width comes from the width of a wide CJK glyph with an
                        // 8-pixel margin, minus one. At screen width 240 with a 12-pixel glyph,
                        // 232 / 12 - 1 gives 18.
                        ScriptSystem.charsPerLine = (Screen.width - 8) / DrawUtil.font.charWidth('我') - 1;
                        // The dialogue action carries no values; render and onInput read the
                        // static text fields, which the next text opcode overwrites.
                        final ScriptAction action = allocAction();
                        action.opcode = 0;
                        continue;
                    }
                    ScriptSystem.lastOpcode = -ScriptSystem.lastOpcode;
                    switch (ScriptSystem.lastOpcode) {
                        case 1: {
                            GameMenu.reduceSlotCount(line[i++], line[i++]);
                            break;
                        }
                        case 2: {
                            final int itemId;
                            // The byte is read unsigned. A value above 200 instead names a hero
                            // stat as value - 256: a byte of 254 gives stat -2, followed by a hero
                            // index and a two-byte amount. Otherwise the byte is an item id
                            // followed by a count.
                            if ((itemId = (line[i++] & 0xFF)) > 200) {
                                final int stat = itemId - 256;
                                final byte heroIndex = line[i++];
                                final short amount = DrawUtil.bytesToShort(line[i++], line[i++]);
                                GameScreen.heroes[heroIndex].adjustStat(stat, amount);
                                System.out.println("get : " + amount);
                                break;
                            }
                            GameMenu.addItemToSlots(itemId, line[i++]);
                            break;
                        }
                        case 3: {
                            final ScriptAction action = allocAction();
                            action.opcode = 3;
                            // Wait: step counts values[0] down once per frame. Because the byte is
                            // signed, values above 127 arrive negative and end the wait on the
                            // first tick.
                            action.values = new int[] { line[i++] };
                            break;
                        }
                        case 4: {
                            ScriptSystem.backgroundColor = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            break;
                        }
                        case 5: {
                            final ScriptAction action = allocAction();
                            action.opcode = 5;
                            action.values = new int[4];
                            // Camera pan to a tile. The offsets are measured from the current
                            // centre tile, and the third byte becomes the pixel step per frame.
                            final int dx = line[i++] - TileMap.getCenterX();
                            final int dy = line[i++] - TileMap.getCenterY();
                            TileMap.scrollStepX = line[i++];
                            // Frames needed are the tile distance times 24 divided by the step. A
                            // 3-tile pan at step 8 takes 9 frames.
                            action.values[0] = Math.abs(dx) * 24 / TileMap.scrollStepX;
                            int directionX;
                            if (dx == 0) {
                                directionX = 0;
                            }
                            else if (dx > 0) {
                                directionX = 3;
                            }
                            else {
                                directionX = 2;
                            }
                            // values[1] and values[3] are the direction codes handed to
                            // TileMap.scroll: 3 or 2 for the x sign, 1 for positive y, 0 for none.
                            action.values[1] = directionX;
                            action.values[2] = Math.abs(dy) * 24 / TileMap.scrollStepX;
                            int directionY;
                            if (dy == 0 || dy <= 0) {
                                directionY = 0;
                            }
                            else {
                                directionY = 1;
                            }
                            action.values[3] = directionY;
                            break;
                        }
                        case 6: {
                            final ScriptAction action = allocAction();
                            action.opcode = 6;
                            action.values = new int[3];
                            // Background colour, then text colour; render uses them in that order.
                            action.values[0] = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            action.values[1] = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            ScriptSystem.colorRanges = null;
                            byte rangeCount;
                            if ((rangeCount = line[i++]) > 0) {
                                ScriptSystem.colorRanges = new int[rangeCount * 3];
                                int rangeIndex = 0;
                                for (int k = 0; k < ScriptSystem.colorRanges.length; k += 3) {
                                    ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                    ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                    ScriptSystem.colorRanges[rangeIndex] = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                                    ++rangeIndex;
                                }
                            }
                            ScriptSystem.dialogText = null;
                            ScriptSystem.dialogText = new char[line.length - i >> 1];
                            int charIndex = 0;
                            while (i < line.length) {
                                final short ch = DrawUtil.bytesToShort(line[i++], line[i++]);
                                ScriptSystem.dialogText[charIndex] = (char)ch;
                                ++charIndex;
                            }
                            // Page mode leaves 10 pixels on each side, so with a 12-pixel sample
                            // width at 240 pixels a row holds 18 characters.
                            ScriptSystem.charsPerLine = (Screen.width - 20) / DrawUtil.sampleCharWidth;
                            // Characters per page, multiplied before dividing. At height 320 this
                            // is 18 * 296 / 24 = 222, so the last row of a page may be only partly
                            // filled.
                            ScriptSystem.visibleLineCount = ScriptSystem.charsPerLine * (Screen.height - 24) / 24;
                            ScriptSystem.scrollLine = 0;
                            // Text longer than one page starts at the top. Shorter text is
                            // centred: 40 characters at 18 per row make 2 rows, giving (320 - 48 -
                            // 24) / 2 = 124.
                            if (ScriptSystem.dialogText.length > ScriptSystem.visibleLineCount + ScriptSystem.scrollLine) {
                                action.values[2] = 0;
                                break;
                            }
                            action.values[2] = Screen.height - ScriptSystem.dialogText.length / ScriptSystem.charsPerLine * 24 - 24 >> 1;
                            break;
                        }
                        // The popup neither sets charsPerLine nor sizes anything here, because
                        // render derives its own layout; step closes it after 20 frames unless a
                        // key closes it earlier.
                        case 7: {
                            final ScriptAction action = allocAction();
                            action.opcode = 7;
                            ScriptSystem.colorRanges = null;
                            byte rangeCount;
                            if ((rangeCount = line[i++]) > 0) {
                                ScriptSystem.colorRanges = new int[rangeCount * 3];
                                int rangeIndex = 0;
                                for (int l = 0; l < ScriptSystem.colorRanges.length; l += 3) {
                                    ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                    ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                    ScriptSystem.colorRanges[rangeIndex] = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                                    ++rangeIndex;
                                }
                            }
                            ScriptSystem.dialogText = null;
                            ScriptSystem.dialogText = new char[line.length - i >> 1];
                            int charIndex = 0;
                            while (i < line.length) {
                                final short ch = DrawUtil.bytesToShort(line[i++], line[i++]);
                                ScriptSystem.dialogText[charIndex] = (char)ch;
                                ++charIndex;
                            }
                            break;
                        }
                        case 8: {
                            final byte actor = line[i++];
                            final byte sequence = line[i++];
                            actorAt(actor).setSequence(sequence);
                            final byte frame = line[i++];
                            actorAt(actor).setFrame(frame);
                            break;
                        }
                        case 9: {
                            final ScriptAction action = allocAction();
                            action.opcode = 9;
                            final byte actor = line[i++];
                            final byte direction = line[i++];
                            final byte sequence = line[i++];
                            actorAt(actor).setSequence(sequence);
                            // Move: actor, direction, speed in pixels per frame (also used as the
                            // camera step when the actor is paused) and frame count.
                            action.values = new int[] { actor, direction, line[i++], line[i++] };
                            break;
                        }
                        case 10: {
                            final byte actor = line[i++];
                            // Tile to pixel: x is the tile centre and y its bottom edge, so tile
                            // (2,3) becomes (60,96).
                            final int x = line[i++] * 24 + 12;
                            final int y = line[i++] * 24 + 24;
                            actorAt(actor).setPosition(x, y);
                            actorAt(actor).updateOnScreen();
                            final byte sequence = line[i++];
                            actorAt(actor).setSequence(sequence);
                            actorAt(actor).visible = true;
                            // Re-sorting the sprites right away puts the shown actor in draw order
                            // before the next frame.
                            GameScreen.updateSprites();
                            break;
                        }
                        case 11: {
                            final byte actor = line[i++];
                            // Unlike opcode 10, this writes two-byte map coordinates straight into
                            // mapX and mapY, with no tile conversion.
                            actorAt(actor).mapX = DrawUtil.bytesToShort(line[i++], line[i++]);
                            actorAt(actor).mapY = DrawUtil.bytesToShort(line[i++], line[i++]);
                            actorAt(actor).updateOnScreen();
                            final byte sequence = line[i++];
                            actorAt(actor).setSequence(sequence);
                            actorAt(actor).visible = true;
                            GameScreen.updateSprites();
                            break;
                        }
                        case 12: {
                            actorAt(line[i++]).visible = false;
                            break;
                        }
                        case 13: {
                            final byte actor = line[i++];
                            final byte sequence = line[i++];
                            actorAt(actor).setSequence(sequence);
                            break;
                        }
                        case 14: {
                            final byte actor = line[i++];
                            final byte frameCount;
                            // A count of -1 registers no action; any other count advances the
                            // actor that many frames while holding the script.
                            if ((frameCount = line[i++]) == -1) {
                                actorAt(actor);
                            }
                            else {
                                final ScriptAction action = allocAction();
                                action.opcode = 14;
                                action.values = new int[] { actor, frameCount };
                            }
                            break;
                        }
                        case 15: {
                            actorAt(line[i++]);
                            break;
                        }
                        case 16: {
                            // step reads this flag: a walking actor that is paused drags the
                            // camera along with its own speed.
                            actorAt(line[i++]).paused = true;
                            break;
                        }
                        case 17: {
                            actorAt(line[i++]).paused = false;
                            break;
                        }
                        case 18: {
                            final ScriptAction action = allocAction();
                            action.opcode = 18;
                            // Bubble over an actor. step does not treat opcode 18 as blocking, so
                            // the script keeps running until opcode 19 ends it.
                            action.values = new int[] { line[i++], line[i++], 0 };
                            break;
                        }
                        case 19: {
                            final byte id = line[i++];
                            int k = 0;
                            while (k < ScriptSystem.actions.length) {
                                // Ends only the first bubble registered for that actor.
                                if (ScriptSystem.actions[k] != null && ScriptSystem.actions[k].opcode == 18 && ScriptSystem.actions[k].values[0] == id) {
                                    ScriptSystem.actions[k].done = true;
                                    break;
                                }
                                ++k;
                            }
                            break;
                        }
                        case 20: {
                            // If opcode 72 swapped in a solo hero, the saved party size restores
                            // the first partySize heroes from TitleMenu before the scene changes.
                            if (Screen.partyChanged) {
                                Screen.partyChanged = false;
                                GameScreen.heroes = null;
                                GameScreen.heroes = new Hero[Screen.partySize];
                                for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                    GameScreen.heroes[k] = TitleMenu.heroes[k];
                                }
                            }
                            Screen.sceneId = line[i++];
                            Screen.entryIndex = line[i++];
                            // Scene 0 switches to screen 11 and marks the world map active; any
                            // other scene switches to screen 4.
                            if (Screen.sceneId == 0) {
                                GameMIDlet.screen.switchScreen(11);
                                Screen.worldMapActive = true;
                                break;
                            }
                            GameMIDlet.screen.switchScreen(4);
                            break;
                        }
                        case 21: {
                            int flag = line[i++];
                            final byte value = line[i++];
                            if (flag < 0) {
                                // Flag indices are stored as signed bytes; adding 256 maps -1 to
                                // 255, so flags 0 to 255 are reachable.
                                flag = 256 + flag;
                            }
                            GameScreen.missionFlags[flag] = value;
                            // Enemy states depend on mission flags, so they are refreshed at once
                            // when on the field map.
                            if (!Screen.worldMapActive && !Screen.fading) {
                                GameScreen.refreshEnemyStates();
                            }
                            break;
                        }
                        case 22: {
                            ScriptSystem.fadeColor[0] = line[i++];
                            ScriptSystem.fadeColor[1] = line[i++];
                            ScriptSystem.fadeColor[2] = line[i++];
                            ScriptSystem.fadeColor[3] = 0;
                            ScriptSystem.tintActive = true;
                            break;
                        }
                        case 23: {
                            final byte monsterCount = line[i++];
                            BattleScene.monsters = new EnemyActor[monsterCount];
                            BattleScene.monsterTypes = new byte[monsterCount * 2];
                            // Two bytes per monster go into monsterTypes, in the same order as the
                            // monsters array.
                            for (int k = 0; k < monsterCount * 2; k += 2) {
                                BattleScene.monsterTypes[k] = line[i++];
                                BattleScene.monsterTypes[k + 1] = line[i++];
                            }
                            final byte skipCount = line[i++];
                            // A counted list of bytes follows that this decoder steps over without
                            // using.
                            for (int k = 0; k < skipCount; ++k) {
                                i++;
                            }
                            BattleScene.skipIntro = (line[i++] != 0);
                            BattleScene.firstBattle = false;
                            // Only marks the battle as pending; the switch itself happens where
                            // isLoading is read.
                            GameScreen.isLoading = true;
                            System.out.println("切入战斗");
                            break;
                        }
                        case 24: {
                            GameScreen.isLoading = true;
                            return;
                        }
                        case 25: {
                            System.out.println("SwitchScript");
                            // Holds a two-byte value and a byte. Any first value other than 999
                            // also disables the skill menu.
                            BattleScene.pendingSaveState = new int[] { DrawUtil.bytesToShort(line[i++], line[i++]), line[i++] };
                            GameScreen.sceneState = GameScreen.renderMode;
                            if (BattleScene.pendingSaveState[0] != 999) {
                                BattleScene.skillMenuEnabled = false;
                            }
                            break;
                        }
                        case 26: {
                            ScriptSystem.gameScreen.overlayMenu = null;
                            (ScriptSystem.gameScreen.overlayMenu = new UpgradeMenu()).open(line[i]);
                            GameScreen.sceneState = 7;
                            return;
                        }
                        case 27: {
                            final byte heroId = line[i++];
                            boolean alreadyInParty = false;
                            // If the hero is already in the party, only the follower walk state is
                            // reset and everyone is shown.
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                if (GameScreen.heroes[k].id == heroId) {
                                    alreadyInParty = true;
                                    break;
                                }
                            }
                            if (alreadyInParty) {
                                for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                    GameScreen.heroes[k].stepDone = false;
                                    GameScreen.heroes[k].stepIndex = 0;
                                    GameScreen.heroes[k].visible = true;
                                }
                                break;
                            }
                            final Hero[] party = new Hero[GameScreen.heroes.length + 1];
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                party[k] = GameScreen.heroes[k];
                            }
                            party[party.length - 1] = TitleMenu.heroes[heroId];
                            GameScreen.heroes = party;
                            int k = 0;
                            while (k < GameScreen.heroes.length) {
                                GameScreen.heroes[k].stepDone = false;
                                GameScreen.heroes[k].stepIndex = 0;
                                GameScreen.heroes[k].visible = true;
                                // Every hero, the new one included, is put on the leader's
                                // position, sequence and frame, so followers start stacked on the
                                // leader.
                                GameScreen.heroes[k].setPosition(GameScreen.heroes[0].worldX, GameScreen.heroes[0].worldY);
                                GameScreen.heroes[k].setSequence(GameScreen.heroes[0].sequenceIndex);
                                GameScreen.heroes[k].setFrame(GameScreen.heroes[0].frameIndex);
                                GameScreen.heroes[k].active = true;
                                GameScreen.heroes[k].updateOnScreen();
                                ++k;
                            }
                            break;
                        }
                        case 28: {
                            final byte heroId = line[i++];
                            // Before the hero is dropped, every hero is moved back onto the leader
                            // so the trail starts again.
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                if (GameScreen.heroes[k].id == heroId) {
                                    GameScreen.heroes[k].visible = false;
                                }
                                GameScreen.heroes[k].stepDone = false;
                                GameScreen.heroes[k].stepIndex = 0;
                                GameScreen.heroes[k].setPosition(GameScreen.heroes[0].worldX, GameScreen.heroes[0].worldY);
                                GameScreen.heroes[k].setSequence(GameScreen.heroes[0].sequenceIndex);
                                GameScreen.heroes[k].setFrame(GameScreen.heroes[0].frameIndex);
                            }
                            final Hero[] remaining = new Hero[GameScreen.heroes.length - 1];
                            int count = 0;
                            for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                if (GameScreen.heroes[k].id != heroId) {
                                    remaining[count] = GameScreen.heroes[k];
                                    ++count;
                                }
                            }
                            GameScreen.heroes = remaining;
                            break;
                        }
                        case 29: {
                            ScriptSystem.gameScreen.releaseStage(GameScreen.currentStage);
                            ScriptSystem.gameScreen.enterStage(line[i++]);
                            break;
                        }
                        case 30: {
                            ScriptSystem.musicId = line[i++];
                            ScriptSystem.musicType = line[i++];
                            if (ScriptSystem.musicType == 0) {
                                // The music id becomes the file name, with a MIDI extension for
                                // type 0 and MP3 otherwise. The old track is always stopped, and
                                // the new one plays only when sound is on.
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
                            // A fresh GameMenu is created on the screen before the static item
                            // call, in both opcode 31 and opcode 32.
                            ScriptSystem.gameScreen.gameMenu = new GameMenu();
                            GameMenu.addUseItem(line[i++]);
                            break;
                        }
                        case 32: {
                            ScriptSystem.gameScreen.gameMenu = new GameMenu();
                            GameMenu.removeUseItem(line[i++]);
                            break;
                        }
                        case 34:
                        case 35:
                        case 36: {
                            // conditional block: 34 = if, 35 = else if, 36 = else, 37 = end
                            if (!ScriptSystem.scriptWaiting) {
                                evaluate:
                                while (true) {
                                    // The line is re-read from byte 1, the condition type. Types:
                                    // 2 tests the chosen option, 3 the battle result, 4 that all
                                    // listed flags match, 5 a flag against a limit. A passing test
                                    // sets scriptWaiting and runs the following lines as the
                                    // branch. A failing test skips lines up to an else-if (35,
                                    // tested afresh), an else (36, taken) or the end (37).
                                    i = 1;
                                    i++;
                                    final byte condition = line[1];
                                    if (condition == 2) {
                                        final int selected = ScriptSystem.selectedIndex;
                                        i++;
                                        if (selected == line[2]) {
                                            ScriptSystem.scriptWaiting = true;
                                            break;
                                        }
                                    }
                                    if (condition == 3 && BattleScene.resultFlag == line[i++]) {
                                        ScriptSystem.scriptWaiting = true;
                                        break;
                                    }
                                    if (condition == 4) {
                                        final byte flagCount = line[i++];
                                        for (int k = 0; k < flagCount; ++k) {
                                            int flag;
                                            // Condition 4 lists flag/value pairs; the first pair
                                            // that differs fails the whole branch.
                                            if ((flag = line[i++]) < 0) {
                                                flag += 256;
                                            }
                                            final byte expected = line[i++];
                                            if (GameScreen.missionFlags[flag] != expected) {
                                                do {
                                                    line = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                                    ScriptSystem.lastOpcode = -line[0];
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
                                        int flag;
                                        if ((flag = line[i++]) < 0) {
                                            flag += 256;
                                        }
                                        final byte limit = line[i++];
                                        final byte mode = line[i++];
                                        boolean fails = false;
                                        // Mode 0 passes only when the flag is below the limit; any
                                        // other mode passes only when it is above. A flag of 3
                                        // with limit 5 passes in mode 0 and fails otherwise.
                                        if (mode == 0) {
                                            if (GameScreen.missionFlags[flag] >= limit) {
                                                fails = true;
                                            }
                                        }
                                        else if (GameScreen.missionFlags[flag] <= limit) {
                                            fails = true;
                                        }
                                        if (fails) {
                                            do {
                                                line = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                                ScriptSystem.lastOpcode = -line[0];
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
                                    // Any other condition type counts as false and skips to the
                                    // next else-if, else or end.
                                    do {
                                        line = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                        ScriptSystem.lastOpcode = -line[0];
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
                                // A branch already ran, so a later else-if or else line skips
                                // straight to the end of the block.
                                do {
                                    line = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                    ScriptSystem.lastOpcode = -line[0];
                                } while (ScriptSystem.lastOpcode != 37);
                                ScriptSystem.scriptWaiting = false;
                            }
                            // Control lines take no frame: the line after the block runs at once
                            // through the recursive call below.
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
                            int lineCount = 0;
                            // Choice rows use the same 160-pixel column as the popup.
                            ScriptSystem.charsPerLine = 160 / DrawUtil.sampleCharWidth;
                            final ScriptAction action = allocAction();
                            action.opcode = 39;
                            final byte optionCount = line[i++];
                            final int charCount = line[i++] & 0xFF;
                            action.values = null;
                            // Room for the six header slots, one length slot per option and one
                            // slot per character; the line supplies the character total as an
                            // unsigned byte.
                            action.values = new int[6 + optionCount + charCount];
                            action.values[4] = optionCount;
                            action.values[5] = 0;
                            int pos = 6;
                            for (int k = 0; k < optionCount; ++k) {
                                final int length = (line[i++] & 0xFF);
                                action.values[pos++] = length;
                                for (int j = 0; j < length; ++j) {
                                    action.values[pos++] = DrawUtil.bytesToShort(line[i++], line[i++]);
                                }
                                // Lines per option, rounded up. With 13 per row, options of 5 and
                                // 15 characters need 1 + 2 = 3 lines.
                                lineCount += length / ScriptSystem.charsPerLine + ((length % ScriptSystem.charsPerLine == 0) ? 0 : 1);
                            }
                            // The box is 176 pixels wide, is centred on both axes, and has 8
                            // pixels of padding above and below the text lines.
                            action.values[0] = Screen.width - 176 >> 1;
                            action.values[1] = Screen.height - lineCount * DrawUtil.lineHeight - 16 >> 1;
                            action.values[2] = 176;
                            action.values[3] = lineCount * DrawUtil.lineHeight + 16;
                            break;
                        }
                        case 40: {
                            final byte game = line[i++];
                            GameScreen.miniGame = null;
                            switch (game) {
                                case 0: {
                                    GameScreen.miniGame = new MiniGameOne(0);
                                    System.out.println("切入小游戏" + game + " LV = " + 0);
                                    break;
                                }
                                case 1: {
                                    GameScreen.miniGame = new SlotMachineScene();
                                    break;
                                }
                                case 2: {
                                    GameScreen.miniGame = new MiniGameTwo(0);
                                    System.out.println("切入小游戏" + game + " LV = " + 0);
                                    break;
                                }
                                case 3: {
                                    GameScreen.miniGame = new MiniGameThree();
                                    break;
                                }
                                case 4: {
                                    GameMIDlet.screen.switchScreen(12);
                                    break;
                                }
                            }
                            // Opcode 4 switches screens instead and creates no game, so only a
                            // created game is entered and sets both modes to 8.
                            if (GameScreen.miniGame != null) {
                                GameScreen.miniGame.onEnter();
                                GameScreen.renderMode = 8;
                                GameScreen.sceneState = 8;
                            }
                            break;
                        }
                        case 41: {
                            final int color = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            int alpha;
                            // A zero byte fades in from alpha 0 with step +1; anything else fades
                            // out from 255 with step -1. values[2] is the frame counter that step
                            // compares with 10.
                            if (line[i++] == 0) {
                                alpha = 0;
                            }
                            else {
                                alpha = 255;
                            }
                            final ScriptAction action = allocAction();
                            action.opcode = 41;
                            // One 16-row strip of pixels, which render tiles down the screen,
                            // keeps the buffer small.
                            action.values = new int[Screen.width * 16 + 3];
                            int step;
                            if (alpha == 0) {
                                step = 1;
                            }
                            else {
                                step = -1;
                            }
                            action.values[0] = step;
                            action.values[1] = alpha;
                            for (int k = 3; k < action.values.length; ++k) {
                                action.values[k] = (alpha << 24 | (color & 0xFFFFFF));
                            }
                            break;
                        }
                        case 42: {
                            ScriptSystem.scriptKey = line[i++];
                            // Jumps to another script at the given line. startScript ends all
                            // pending actions, and the return skips the rest of this line.
                            startScript(line[i]);
                            return;
                        }
                        case 43: {
                            // Starting either bar animation pauses step until render finishes it.
                            ScriptSystem.letterboxState = 1;
                            break;
                        }
                        case 44: {
                            ScriptSystem.letterboxState = 2;
                            break;
                        }
                        case 45: {
                            // A marker action that never blocks. It also loads buttonAnim, which
                            // opcode 47 needs before it can set a sequence.
                            allocAction().opcode = 45;
                            GameScreen.allowHeroDraw = true;
                            ScriptSystem.buttonAnim = new AnimatedSprite("/animationFile/anniu", 0);
                            break;
                        }
                        case 46: {
                            int k = 0;
                            while (k < ScriptSystem.actions.length) {
                                // Ends every marker at once; the button animation is then
                                // released.
                                if (ScriptSystem.actions[k] != null && ScriptSystem.actions[k].opcode == 45) {
                                    ScriptSystem.actions[k].done = true;
                                }
                                ++k;
                            }
                            GameScreen.allowHeroDraw = false;
                            if (ScriptSystem.buttonAnim != null) {
                                ScriptSystem.buttonAnim.release();
                                ScriptSystem.buttonAnim = null;
                            }
                            break;
                        }
                        case 47: {
                            final ScriptAction action = allocAction();
                            action.opcode = 47;
                            action.values = new int[] { line[i++], 0 };
                            // One script index picks both the prompt sequence and the key code
                            // that onMatch waits for. The positive codes are the MIDP Canvas
                            // KEY_NUM and KEY_STAR codes; an unknown index leaves the code 0 and
                            // the sequence unchanged.
                            switch (line[i++]) {
                                case 0: {
                                    action.values[1] = 48;
                                    ScriptSystem.buttonAnim.setSequence(0);
                                    break;
                                }
                                case 1: {
                                    action.values[1] = 49;
                                    ScriptSystem.buttonAnim.setSequence(1);
                                    break;
                                }
                                case 2: {
                                    action.values[1] = -1;
                                    ScriptSystem.buttonAnim.setSequence(2);
                                    break;
                                }
                                case 3: {
                                    action.values[1] = 51;
                                    ScriptSystem.buttonAnim.setSequence(3);
                                    break;
                                }
                                case 4: {
                                    action.values[1] = -3;
                                    ScriptSystem.buttonAnim.setSequence(4);
                                    break;
                                }
                                case 5: {
                                    action.values[1] = 53;
                                    ScriptSystem.buttonAnim.setSequence(5);
                                    break;
                                }
                                case 6: {
                                    action.values[1] = -4;
                                    ScriptSystem.buttonAnim.setSequence(6);
                                    break;
                                }
                                case 7: {
                                    action.values[1] = 55;
                                    ScriptSystem.buttonAnim.setSequence(7);
                                    break;
                                }
                                case 8: {
                                    action.values[1] = -2;
                                    ScriptSystem.buttonAnim.setSequence(8);
                                    break;
                                }
                                case 9: {
                                    action.values[1] = 57;
                                    ScriptSystem.buttonAnim.setSequence(9);
                                    break;
                                }
                                case 10: {
                                    action.values[1] = 42;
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
                            // Steps over one operand byte with no effect.
                            ++i;
                            break;
                        }
                        case 49: {
                            final byte state = line[i++];
                            byte key;
                            // Indices 0 to 10 and -2 and -1 are turned into key codes through the
                            // same table as opcode 47; any other value is sent as it is.
                            if ((key = line[i++]) < 30) {
                                switch (key) {
                                    case -2: {
                                        key = -7;
                                        break;
                                    }
                                    case -1: {
                                        key = -6;
                                        break;
                                    }
                                    case 0: {
                                        key = 48;
                                        break;
                                    }
                                    case 1: {
                                        key = 49;
                                        break;
                                    }
                                    case 2: {
                                        key = -1;
                                        break;
                                    }
                                    case 3: {
                                        key = 51;
                                        break;
                                    }
                                    case 4: {
                                        key = -3;
                                        break;
                                    }
                                    case 5: {
                                        key = 53;
                                        break;
                                    }
                                    case 6: {
                                        key = -4;
                                        break;
                                    }
                                    case 7: {
                                        key = 55;
                                        break;
                                    }
                                    case 8: {
                                        key = -2;
                                        break;
                                    }
                                    case 9: {
                                        key = 57;
                                        break;
                                    }
                                    case 10: {
                                        key = 42;
                                        break;
                                    }
                                }
                            }
                            // The key goes to the screen under the given scene state, and the
                            // state is then forced back to 1, the script state set by the loaders.
                            GameScreen.sceneState = state;
                            ScriptSystem.gameScreen.keyPressed(key);
                            GameScreen.sceneState = 1;
                            break;
                        }
                        case 50: {
                            final byte item = line[i++];
                            // An item with a purchase limit (offset not -1) that has already been
                            // bought that many times sets flag 0 instead of opening payment.
                            if (PaymentMenu.offsets[item] != -1 && PaymentMenu.purchaseCounts[item] >= PaymentMenu.offsets[item]) {
                                GameScreen.missionFlags[0] = 1;
                                break;
                            }
                            GameCanvas.gameState.open(item);
                            break;
                        }
                        case 51: {
                            ScriptSystem.cgId = line[i++];
                            // The CG scene blocks the script until onInput sees key -7, and only
                            // after at least 10 CG frames.
                            allocAction().opcode = 51;
                            ScriptSystem.cgScene = new CgScene(ScriptSystem.cgId);
                            break;
                        }
                        case 52: {
                            ScriptSystem.itemSlot = line[i++];
                            // Option strings are built one two-byte character at a time; an option
                            // of length 0 stays null.
                            final String[] options = new String[line[i++] & 0xFF];
                            for (int k = 0; k < options.length; ++k) {
                                final byte length = line[i++];
                                for (int j = 0; j < length; ++j) {
                                    if (j == 0) {
                                        options[k] = String.valueOf((char)DrawUtil.bytesToShort(line[i++], line[i++]));
                                    }
                                    else {
                                        options[k] = options[k] + (char)DrawUtil.bytesToShort(line[i++], line[i++]);
                                    }
                                }
                            }
                            allocAction().opcode = 52;
                            ScriptSystem.choiceMenu = new MessageBox(options);
                            break;
                        }
                        // Like opcode 41, but it drives GameScreen's background colour and hides
                        // the HUD until the fade ends.
                        case 53: {
                            final int color = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            int alpha;
                            if (line[i++] == 0) {
                                alpha = 0;
                            }
                            else {
                                alpha = 255;
                            }
                            final ScriptAction action = allocAction();
                            action.opcode = 53;
                            action.values = new int[Screen.width * 16 + 3];
                            int step;
                            if (alpha == 0) {
                                step = 1;
                            }
                            else {
                                step = -1;
                            }
                            action.values[0] = step;
                            action.values[1] = alpha;
                            for (int k = 3; k < action.values.length; ++k) {
                                action.values[k] = (alpha << 24 | (color & 0xFFFFFF));
                            }
                            GameScreen.hideHud = true;
                            // On a fade-in, GameScreen's background takes the colour right away;
                            // values[3] has alpha 0, so masking leaves the plain colour.
                            if (action.values[0] == 1) {
                                GameScreen.backgroundColor = (action.values[3] & 0xFFFFFF);
                            }
                            break;
                        }
                        case 54: {
                            // Lyrics text is decoded like dialogue but with no portrait, actor or
                            // speaker name, and uses the dialogue row width.
                            allocAction().opcode = 54;
                            System.out.println("lyrics");
                            ScriptSystem.colorRanges = null;
                            byte rangeCount;
                            if ((rangeCount = line[i++]) > 0) {
                                ScriptSystem.colorRanges = new int[rangeCount * 3];
                                int rangeIndex = 0;
                                for (int k = 0; k < ScriptSystem.colorRanges.length; k += 3) {
                                    ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                    ScriptSystem.colorRanges[rangeIndex++] = line[i++];
                                    ScriptSystem.colorRanges[rangeIndex] = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                                    ++rangeIndex;
                                }
                            }
                            ScriptSystem.dialogText = null;
                            ScriptSystem.dialogText = new char[line.length - i >> 1];
                            int charIndex = 0;
                            while (i < line.length) {
                                final short ch = DrawUtil.bytesToShort(line[i++], line[i++]);
                                ScriptSystem.dialogText[charIndex] = (char)ch;
                                ++charIndex;
                            }
                            ScriptSystem.charsPerLine = (Screen.width - 8) / DrawUtil.font.charWidth('我') - 1;
                            break;
                        }
                        case 55: {
                            GameScreen.activatePower(line[i++]);
                            break;
                        }
                        case 56: {
                            GameMenu.markItemChanged(line[i++]);
                            break;
                        }
                        case 57: {
                            GameMenu.addEquipItem(line[i++]);
                            break;
                        }
                        case 58: {
                            GameMenu.markItemChanged(line[i++]);
                            break;
                        }
                        case 59: {
                            GameScreen.backgroundColor = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            break;
                        }
                        case 60: {
                            GameMenu.addSoulItem(line[i++]);
                            break;
                        }
                        case 61: {
                            final byte heroId = line[i++];
                            int k = 0;
                            while (k < GameScreen.heroes.length) {
                                if (GameScreen.heroes[k].id == heroId) {
                                    GameScreen.heroes[k].reset();
                                    break;
                                }
                                ++k;
                            }
                            int slot = 0;
                            // Every power slot is deactivated, even when no hero matches the id.
                            while (slot < GameScreen.powerSlots.length) {
                                GameScreen.powerSlots[slot].active = false;
                                ++slot;
                            }
                            break;
                        }
                        case 62: {
                            ScriptSystem.effectX = DrawUtil.bytesToShort(line[i++], line[i++]);
                            ScriptSystem.effectY = DrawUtil.bytesToShort(line[i++], line[i++]);
                            ScriptSystem.effectWidth = DrawUtil.bytesToShort(line[i++], line[i++]);
                            ScriptSystem.effectHeight = DrawUtil.bytesToShort(line[i++], line[i++]);
                            ScriptSystem.blinkMode = DrawUtil.bytesToShort(line[i++], line[i++]);
                            ScriptSystem.effectColor = DrawUtil.bytesToInt(line[i++], line[i++], line[i++], line[i++]);
                            // Drawn every frame by render until opcode 63 clears it.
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
                            // A zero operand sets hasBonus; any other value clears it.
                            GameScreen.hasBonus = (line[i++] == 0);
                            break;
                        }
                        case 65: {
                            // Skips forward past the next line whose opcode is 66; the skipped
                            // lines are never run.
                            do {
                                line = ScriptSystem.currentScript[ScriptSystem.scriptIndex++];
                                ScriptSystem.lastOpcode = -line[0];
                            } while (ScriptSystem.lastOpcode != 66);
                            break;
                        }
                        case 68: {
                            final ScriptAction action = allocAction();
                            action.opcode = 68;
                            action.values = new int[1];
                            action.values[0] = line[i++];
                            // An offscreen image the size of the screen becomes the drawing target
                            // while useBuffer is on. On its next tick, step applies the chosen
                            // filter to it once.
                            GameCanvas.overlayImage = Image.createImage(Screen.width, Screen.height);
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
                            // Both operands are read as 0 to 255; the amount is narrowed back to a
                            // byte before it is added.
                            final int flag = line[i++] & 0xFF;
                            int amount;
                            if ((amount = line[i++]) < 0) {
                                amount += 256;
                            }
                            GameScreen.missionFlags[flag] += (byte)amount;
                            break;
                        }
                        case 71: {
                            final byte hero = line[i++];
                            // Hero -1 restores HP and MP for the whole party; otherwise the
                            // operand is a party index.
                            if (hero == -1) {
                                for (int k = 0; k < GameScreen.heroes.length; ++k) {
                                    GameScreen.heroes[k].hp = GameScreen.heroes[k].maxHp;
                                    GameScreen.heroes[k].mp = GameScreen.heroes[k].maxMp;
                                }
                                break;
                            }
                            GameScreen.heroes[hero].hp = GameScreen.heroes[hero].maxHp;
                            GameScreen.heroes[hero].mp = GameScreen.heroes[hero].maxMp;
                            break;
                        }
                        case 72: {
                            // Saves the party size and leaves only TitleMenu.heroes[3], so opcode
                            // 20 can rebuild the party once partyChanged is seen.
                            Screen.partySize = GameScreen.heroes.length;
                            GameScreen.heroes = null;
                            (GameScreen.heroes = new Hero[1])[0] = TitleMenu.heroes[3];
                            Screen.sceneId = line[i++];
                            Screen.entryIndex = line[i++];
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
                        // An unknown opcode consumes no operands, so its following bytes are read
                        // as opcodes.
                        default: {
                            break;
                        }
                    }
                }
            }
            else {
                // Out of lines: the scene ends, the previous scene state returns, a saved
                // hideSwitch is restored, and followers are moved back onto the leader.
                ScriptSystem.sceneEnded = true;
                GameScreen.sceneState = GameScreen.renderMode;
                if (GameScreen.savedHideSwitch) {
                    GameScreen.hideSwitch = true;
                    GameScreen.savedHideSwitch = false;
                }
                for (int k = 1; k < GameScreen.heroes.length; ++k) {
                    GameScreen.heroes[k].visible = true;
                    GameScreen.heroes[k].stepDone = false;
                    GameScreen.heroes[k].stepIndex = 0;
                    GameScreen.heroes[k].setPosition(GameScreen.heroes[0].worldX, GameScreen.heroes[0].worldY);
                    GameScreen.heroes[k].setSequence(GameScreen.heroes[0].sequenceIndex);
                    GameScreen.heroes[k].setFrame(GameScreen.heroes[0].frameIndex);
                    for (int j = 0; j < GameScreen.heroes[0].stepHistory.length; ++j) {
                        GameScreen.heroes[k - 1].stepHistory[j] = 0;
                    }
                    GameScreen.heroes[k].updateOnScreen();
                }
            }
            if (rerun) {
                runNextLine();
            }
        }
        catch (Exception ex) {
            // Any decoding error ends this call; the script resumes at the next line on the next
            // step.
            System.out.println("ScriptSystem have a Error at: update()->SS_NATRAL:-------------->>Error");
            ex.printStackTrace();
        }
    }
    
    /**
     * Marks every slot done without freeing it, so allocAction can reuse the slots.
     */
    private static void clearActions() {
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null) {
                ScriptSystem.actions[i].done = true;
            }
        }
    }
    
    /**
     * Sends one key press to every live action; each mode reads the key its own way.
     */
    public static final void onInput(final int key) {
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null && !ScriptSystem.actions[i].done) {
                switch (ScriptSystem.actions[i].opcode) {
                    case 6: {
                        // The first press shows the rest of the page at once.
                        if (ScriptSystem.revealCount < ScriptSystem.scrollLine + ScriptSystem.visibleLineCount) {
                            ScriptSystem.revealCount = ScriptSystem.scrollLine + ScriptSystem.visibleLineCount;
                            break;
                        }
                        if (ScriptSystem.pageWaiting) {
                            // Turning the page moves scrollLine on by a whole page and hides the
                            // new page. The new top offset centres a short remainder: 30
                            // characters left at 18 per row give (320 - 24 - 24) / 2 = 136.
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
                            ScriptSystem.actions[i].done = true;
                            ScriptSystem.pageEnd = false;
                        }
                        break;
                    }
                    case 0:
                    case 54: {
                        // Once the page is complete, a press either shows the next two rows or
                        // ends the action. With 18 per row and 50 characters, pages start at 0 and
                        // 36, and the next press after that ends the text.
                        if (ScriptSystem.textFinished) {
                            if (ScriptSystem.textOffset + (ScriptSystem.charsPerLine << 1) < ScriptSystem.dialogText.length) {
                                ScriptSystem.revealCount = 0;
                                ScriptSystem.textOffset += ScriptSystem.charsPerLine << 1;
                                break;
                            }
                            ScriptSystem.textOffset = 0;
                            ScriptSystem.actions[i].done = true;
                            break;
                        }
                        // A press during the reveal jumps straight to the cap, so the next frame
                        // shows the whole page.
                        ScriptSystem.revealCount = (ScriptSystem.charsPerLine << 1) + 6;
                        break;
                    }
                    case 51: {
                        if (key == -7) {
                            if (ScriptSystem.cgScene.frameCount < 10) {
                                // Returning here, rather than breaking, also withholds this key
                                // from every later action in the pool.
                                return;
                            }
                            ScriptSystem.actions[i].done = true;
                            ScriptSystem.cgScene.release();
                        }
                        break;
                    }
                    case 52: {
                        if (key == -6) {
                            // Confirming buys one item if gold covers its price and ends the
                            // prompt; otherwise a status message is set and the prompt stays open.
                            if (GameMenu.gold >= GameScreen.itemStats[ScriptSystem.itemSlot][1]) {
                                GameMenu.addItemToSlots(ScriptSystem.itemSlot, 1);
                                GameMenu.gold -= GameScreen.itemStats[ScriptSystem.itemSlot][1];
                                ScriptSystem.actions[i].done = true;
                                break;
                            }
                            ScriptSystem.gameScreen.statusText = "金钱不足";
                            break;
                        }
                        if (key == -7) {
                            ScriptSystem.actions[i].done = true;
                            GameScreen.sceneState = 0;
                        }
                        break;
                    }
                    case 39: {
                        switch (key) {
                            case -5: {
                                ScriptSystem.selectedIndex = ScriptSystem.actions[i].values[5];
                                ScriptSystem.actions[i].done = true;
                                break;
                            }
                            case -2: {
                                final int[] values = ScriptSystem.actions[i].values;
                                int choice;
                                // Moving the highlight wraps around: with 3 options it goes from 2
                                // to 0 one way and from 0 to 2 the other.
                                if ((choice = ++ScriptSystem.actions[i].values[5]) >= ScriptSystem.actions[i].values[4]) {
                                    choice = 0;
                                }
                                values[5] = choice;
                                break;
                            }
                            case -1: {
                                final int[] values = ScriptSystem.actions[i].values;
                                int choice;
                                if ((choice = --ScriptSystem.actions[i].values[5]) < 0) {
                                    choice = ScriptSystem.actions[i].values[4] - 1;
                                }
                                values[5] = choice;
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        // A key closes the popup only after 8 frames, so it cannot be dismissed by
                        // accident straight away.
                        if (ScriptSystem.revealCount > 7) {
                            ScriptSystem.actions[i].done = true;
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Only the wait-for-key action reacts here. It ends when the normalized key equals the code
     * that opcode 47 stored.
     */
    public static final void onMatch(final int key) {
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null && !ScriptSystem.actions[i].done) {
                switch (ScriptSystem.actions[i].opcode) {
                    case 47: {
                        if (KeyMask.normalizeKey(key) == ScriptSystem.actions[i].values[1]) {
                            ScriptSystem.actions[i].done = true;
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
        boolean canAdvance = true;
        for (int i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] != null && !ScriptSystem.actions[i].done) {
                switch (ScriptSystem.actions[i].opcode) {
                    case 0: {
                        // Advances the continue-button blink while dialogue or lyrics are shown.
                        if (++ScriptSystem.animTick > 100000) {
                            ScriptSystem.animTick = 0;
                        }
                        canAdvance = false;
                        break;
                    }
                    case 3: {
                        if (--ScriptSystem.actions[i].values[0] <= 0) {
                            ScriptSystem.actions[i].done = true;
                        }
                        canAdvance = false;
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
                            // When the pan ends, the step size goes back to scrollStepY, which
                            // holds the default.
                            TileMap.scrollStepX = TileMap.scrollStepY;
                            ScriptSystem.actions[i].done = true;
                        }
                        canAdvance = false;
                        break;
                    }
                    // Page mode, choice boxes, key waits and shop prompts hold the script until
                    // onInput or onMatch finishes them.
                    case 6: {
                        canAdvance = false;
                        break;
                    }
                    case 7: {
                        if (++ScriptSystem.revealCount > 20) {
                            ScriptSystem.actions[i].done = true;
                        }
                        canAdvance = false;
                        break;
                    }
                    case 9: {
                        actorAt(ScriptSystem.actions[i].values[0]).move(ScriptSystem.actions[i].values[1], ScriptSystem.actions[i].values[2]);
                        actorAt(ScriptSystem.actions[i].values[0]).advanceFrame();
                        actorAt(ScriptSystem.actions[i].values[0]).updateOnScreen();
                        actorAt(ScriptSystem.actions[i].values[0]).visible = true;
                        if (actorAt(ScriptSystem.actions[i].values[0]).paused) {
                            // A paused actor drags the camera in the same direction and at the
                            // same speed.
                            TileMap.scrollStepX = ScriptSystem.actions[i].values[2];
                            TileMap.scroll(ScriptSystem.actions[i].values[1]);
                        }
                        if (--ScriptSystem.actions[i].values[3] <= 0) {
                            TileMap.scrollStepX = TileMap.scrollStepY;
                            ScriptSystem.actions[i].done = true;
                        }
                        canAdvance = false;
                        break;
                    }
                    case 14: {
                        actorAt(ScriptSystem.actions[i].values[0]).advanceFrame();
                        if (--ScriptSystem.actions[i].values[1] <= 0) {
                            ScriptSystem.actions[i].done = true;
                        }
                        canAdvance = false;
                        break;
                    }
                    case 39: {
                        canAdvance = false;
                        break;
                    }
                    case 41: {
                        // Alpha moves by 25 per frame for 10 frames: 0 rises to 250, or 255 falls
                        // to 5. Every pixel's alpha byte is rewritten while its colour is kept.
                        ScriptSystem.actions[i].values[1] += ScriptSystem.actions[i].values[0] * 25;
                        for (int j = 3; j < ScriptSystem.actions[i].values.length; ++j) {
                            ScriptSystem.actions[i].values[j] = (ScriptSystem.actions[i].values[1] << 24 | (ScriptSystem.actions[i].values[j] & 0xFFFFFF));
                        }
                        // The frame on which the fade completes does not block, so the next line
                        // runs in the same step.
                        if (++ScriptSystem.actions[i].values[2] == 10) {
                            ScriptSystem.actions[i].done = true;
                            if (ScriptSystem.actions[i].values[0] == 1) {
                                ScriptSystem.backgroundColor = (ScriptSystem.actions[i].values[3] & 0xFFFFFF);
                            }
                        }
                        else {
                            canAdvance = false;
                        }
                        // A fade-out removes the lasting background on its first frame, so the
                        // overlay is all that hides the scene.
                        if (ScriptSystem.actions[i].values[0] == -1 && ScriptSystem.backgroundColor != -1) {
                            ScriptSystem.backgroundColor = -1;
                        }
                        break;
                    }
                    case 47: {
                        canAdvance = false;
                        break;
                    }
                    case 51: {
                        ScriptSystem.cgScene.update();
                        canAdvance = false;
                        break;
                    }
                    case 52: {
                        canAdvance = false;
                        break;
                    }
                    case 53: {
                        ScriptSystem.actions[i].values[1] += ScriptSystem.actions[i].values[0] * 25;
                        for (int j = 3; j < ScriptSystem.actions[i].values.length; ++j) {
                            ScriptSystem.actions[i].values[j] = (ScriptSystem.actions[i].values[1] << 24 | (ScriptSystem.actions[i].values[j] & 0xFFFFFF));
                        }
                        if (++ScriptSystem.actions[i].values[2] == 10) {
                            ScriptSystem.actions[i].done = true;
                            if (ScriptSystem.actions[i].values[0] == -1) {
                                GameScreen.backgroundColor = -1;
                            }
                            GameScreen.hideHud = false;
                            break;
                        }
                        canAdvance = false;
                        break;
                    }
                    case 54: {
                        if (++ScriptSystem.animTick > 100000) {
                            ScriptSystem.animTick = 0;
                        }
                        canAdvance = false;
                        break;
                    }
                    case 68: {
                        // The filter replaces the offscreen image once, and the action blocks the
                        // script for just that frame.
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
                        ScriptSystem.actions[i].done = true;
                        canAdvance = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Sprite order is refreshed every frame on the field map, because actions may have moved
        // actors.
        if (!Screen.worldMapActive && !Screen.fading) {
            GameScreen.updateSprites();
        }
        if (canAdvance) {
            runNextLine();
        }
    }
    
    /**
     * Reuses the first free slot: a null slot gets a new action, and a finished one is revived as
     * it is. A revived action keeps its old opcode and values until the caller overwrites them.
     * When every slot is busy, the array grows by 10 and the new action goes into the first new
     * slot, so 5 slots become 15.
     */
    private static ScriptAction allocAction() {
        int i;
        for (i = 0; i < ScriptSystem.actions.length; ++i) {
            if (ScriptSystem.actions[i] == null) {
                return ScriptSystem.actions[i] = new ScriptAction();
            }
            if (ScriptSystem.actions[i].done) {
                ScriptSystem.actions[i].done = false;
                return ScriptSystem.actions[i];
            }
        }
        final ScriptAction[] grown = new ScriptAction[ScriptSystem.actions.length + 10];
        System.arraycopy(ScriptSystem.actions, 0, grown, 0, ScriptSystem.actions.length);
        ScriptSystem.actions = null;
        ScriptSystem.actions = grown;
        return ScriptSystem.actions[i] = new ScriptAction();
    }
    
    /**
     * Clears scene and text state and releases the UI animations. The action pool and the bar
     * height are left as they are.
     */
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
        // -1 marks that no option has been chosen since the reset.
        ScriptSystem.selectedIndex = -1;
        ScriptSystem.letterboxState = 0;
    }
    
    /**
     * Ends all pending actions, clears any open conditional, and points at scriptKey's lines from
     * the given index. scriptKey must already be set; if the cache lacks it, currentScript is null
     * and the next runNextLine fails inside its catch.
     */
    public static final void startScript(final int index) {
        ScriptSystem.sceneEnded = false;
        loadUiAnim();
        clearActions();
        ScriptSystem.scriptWaiting = false;
        ScriptSystem.scriptIndex = index;
        ScriptSystem.currentScript = (byte[][])ScriptSystem.scriptCache.get(Integer.toString(ScriptSystem.scriptKey));
    }
    
    private static void loadUiAnim() {
        if (ScriptSystem.uiButtonAnim == null) {
            ScriptSystem.uiButtonAnim = new AnimatedSprite("/animationFile/UIanniu", 0);
        }
    }
    
    /**
     * Reads the full scene file for Screen.sceneId in the order header, monster groups, entries,
     * areas, NPCs, boxes, obstacles, monsters, scripts. The stream has no index, so every section
     * is read or skipped byte by byte to keep later sections aligned. It then starts the first
     * script whose entry condition matches.
     */
    public static final void loadSceneFull() {
        boolean scriptFound = false;
        final DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen.sceneId + ".sbin"));
        System.out.println("NO." + Screen.sceneId);
        try {
            ScriptSystem.sceneName = dataInputStream.readUTF();
            ScriptSystem.sceneMode = dataInputStream.readByte();
            ScriptSystem.musicId = dataInputStream.readByte();
            ScriptSystem.battleScene = dataInputStream.readByte();
            System.out.println("战斗场景 = " + ScriptSystem.battleScene);
            GameScreen.monsters = null;
            final byte groupCount = dataInputStream.readByte();
            System.out.println("==========================怪物数据len = " + groupCount);
            if (groupCount != 0) {
                int group = 0;
                boolean found = false;
                // All groupCount conditions come first and the group bodies after them; the first
                // matching flag/value pair chooses the group.
                for (int j = 0; j < groupCount; ++j) {
                    final byte flag = dataInputStream.readByte();
                    final byte value = dataInputStream.readByte();
                    if (GameScreen.missionFlags[flag] == value && !found) {
                        found = true;
                        group = j;
                        System.out.println("第" + group + "个选择有匹配的怪物列表");
                    }
                }
                if (found) {
                    // Each group body is a level byte, a count and that many byte pairs. With 3
                    // groups and a match at index 1, body 0 is skipped, body 1 is read and body 2
                    // is skipped.
                    for (int j = 0; j < group; ++j) {
                        dataInputStream.readByte();
                        final byte len = dataInputStream.readByte();
                        for (int k = 0; k < len * 2; ++k) {
                            dataInputStream.readByte();
                        }
                    }
                    GameScreen.monsterLevel = dataInputStream.readByte();
                    System.out.println("怪物等级 = " + GameScreen.monsterLevel);
                    ScriptSystem.monsterPairs = new byte[dataInputStream.readByte() * 2];
                    for (int l = 0; l < ScriptSystem.monsterPairs.length; l += 2) {
                        ScriptSystem.monsterPairs[l] = dataInputStream.readByte();
                        ScriptSystem.monsterPairs[l + 1] = dataInputStream.readByte();
                        System.out.print(ScriptSystem.monsterPairs[l] + "");
                        System.out.println(" " + ScriptSystem.monsterPairs[l + 1]);
                    }
                    for (int j = group; j < groupCount - 1; ++j) {
                        dataInputStream.readByte();
                        final byte len = dataInputStream.readByte();
                        for (int k = 0; k < len * 2; ++k) {
                            dataInputStream.readByte();
                        }
                    }
                }
                else {
                    System.out.println("木有选择匹配的怪物列表");
                }
            }
            System.out.println("===========================怪物数据加载成功");
            final byte entryCount = dataInputStream.readByte();
            for (int entry = 0; entry < entryCount; ++entry) {
                // Each entry has 5 bytes (entry tile, hero tile, facing) and then condition
                // triples. Only the current entry is decoded; the others are skipped, 5 bytes plus
                // three per condition.
                if (entry == Screen.entryIndex) {
                    ScriptSystem.entryX = dataInputStream.readByte();
                    ScriptSystem.entryY = dataInputStream.readByte();
                    int heroX = dataInputStream.readByte();
                    int heroY = dataInputStream.readByte();
                    // A hero tile of (0,0) means the hero starts on the entry tile.
                    if (heroX == 0 && heroY == 0) {
                        heroX = ScriptSystem.entryX;
                        heroY = ScriptSystem.entryY;
                    }
                    TitleMenu.heroes[0].setPosition(heroX * 24 + 12, heroY * 24 + 24);
                    TitleMenu.heroes[0].setSequence(dataInputStream.readByte());
                    final byte scriptCount = dataInputStream.readByte();
                    System.out.println("len = " + scriptCount);
                    scriptFound = false;
                    for (int k = 0; k < scriptCount; ++k) {
                        int flag = dataInputStream.readByte();
                        final byte value = dataInputStream.readByte();
                        final byte key = dataInputStream.readByte();
                        if (flag < 0) {
                            flag = 256 + flag;
                        }
                        // The first triple whose flag matches gives the script key; later matches
                        // are ignored.
                        if (!scriptFound && GameScreen.missionFlags[flag] == value) {
                            ScriptSystem.scriptKey = key;
                            scriptFound = true;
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
            // Each area has 6 fixed bytes followed by a counted list of three-byte events.
            GameScreen.areaData = new byte[areaCount][6];
            GameScreen.areaEvents = new byte[areaCount][];
            for (int area = 0; area < areaCount; ++area) {
                for (int k = 0; k < 6; ++k) {
                    GameScreen.areaData[area][k] = dataInputStream.readByte();
                }
                GameScreen.areaEvents[area] = new byte[dataInputStream.readByte() * 3];
                for (int k = 0; k < GameScreen.areaEvents[area].length; ++k) {
                    GameScreen.areaEvents[area][k] = dataInputStream.readByte();
                }
            }
            System.out.println("ok4");
            final byte spriteCount = dataInputStream.readByte();
            System.out.println("npc num = " + spriteCount);
            GameScreen.npcs = null;
            GameScreen.npcs = new Sprite[spriteCount];
            for (int k = 0; k < GameScreen.npcs.length; ++k) {
                GameScreen.npcs[k] = new Sprite("/animationFile/" + dataInputStream.readUTF(), 0);
                System.out.println(GameScreen.npcs[k].resourceName);
                GameScreen.npcs[k].startSequence = dataInputStream.readByte();
                GameScreen.npcs[k].setSequence(GameScreen.npcs[k].startSequence);
                final int x = dataInputStream.readByte() * 24 + 12;
                final int y = dataInputStream.readByte() * 24 + 24;
                GameScreen.npcs[k].setPosition(x, y);
                // NPC ids start at 50 and box ids at 150, so the two kinds are never confused.
                GameScreen.npcs[k].id = 50 + k;
                GameScreen.npcs[k].active = true;
                GameScreen.npcs[k].state = dataInputStream.readByte();
                // A stored state of 0 is replaced by 3.
                if (GameScreen.npcs[k].state == 0) {
                    GameScreen.npcs[k].state = 3;
                }
                GameScreen.npcs[k].health = 1;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.npcs[k].triggers = new int[linkCount * 3];
                for (int link = 0; link < linkCount; ++link) {
                    GameScreen.npcs[k].triggers[link * 3] = dataInputStream.readByte();
                    // Link flags are stored signed and mapped back to 0 to 255, so -1 becomes 255.
                    if (GameScreen.npcs[k].triggers[link * 3] < 0) {
                        GameScreen.npcs[k].triggers[link * 3] = 256 - Math.abs(GameScreen.npcs[k].triggers[link * 3]);
                    }
                    GameScreen.npcs[k].triggers[link * 3 + 1] = dataInputStream.readByte();
                    GameScreen.npcs[k].triggers[link * 3 + 2] = dataInputStream.readByte();
                }
                // NPCs whose resource name contains task or box1 show the sequence equal to the
                // value of their first linked flag.
                if (GameScreen.npcs[k].resourceName.indexOf("task") != -1) {
                    GameScreen.npcs[k].setSequence(GameScreen.missionFlags[GameScreen.npcs[k].triggers[0]]);
                }
                if (GameScreen.npcs[k].resourceName.indexOf("box1") != -1) {
                    GameScreen.npcs[k].setSequence(GameScreen.missionFlags[GameScreen.npcs[k].triggers[0]]);
                }
            }
            final byte boxCount = dataInputStream.readByte();
            System.out.println("box num = " + boxCount);
            GameScreen.boxes = new Sprite[boxCount];
            for (int k = 0; k < boxCount; ++k) {
                final int x = dataInputStream.readByte() * 24 + 12;
                final int y = dataInputStream.readByte() * 24 + 24;
                final byte boxType = dataInputStream.readByte();
                (GameScreen.boxes[k] = new Sprite("/animationFile/box" + boxType, 0)).setPosition(x, y);
                GameScreen.boxes[k].visible = true;
                GameScreen.boxes[k].active = true;
                GameScreen.boxes[k].state = boxType;
                GameScreen.boxes[k].id = 150 + k;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.boxes[k].triggers = new int[linkCount * 3];
                for (int link = 0; link < linkCount; ++link) {
                    GameScreen.boxes[k].triggers[link * 3] = dataInputStream.readByte();
                    if (GameScreen.boxes[k].triggers[link * 3] < 0) {
                        GameScreen.boxes[k].triggers[link * 3] = 256 - Math.abs(GameScreen.boxes[k].triggers[link * 3]);
                    }
                    GameScreen.boxes[k].triggers[link * 3 + 1] = dataInputStream.readByte();
                    GameScreen.boxes[k].triggers[link * 3 + 2] = dataInputStream.readByte();
                }
                // Boxes already opened in this scene, found through the scene's start index into
                // boxOpened, appear in sequence 2.
                if (GameScreen.boxOpened[GameScreen.boxStartIndex[Screen.sceneId] + k] == 1) {
                    GameScreen.boxes[k].setSequence(2);
                }
            }
            final byte obstacleCount = dataInputStream.readByte();
            System.out.println("矩形框个数 = " + obstacleCount);
            GameScreen.obstacleData = new int[obstacleCount][5];
            GameScreen.obstacleHits = new int[obstacleCount][];
            for (int k = 0; k < obstacleCount; ++k) {
                for (int j = 0; j < 5; ++j) {
                    GameScreen.obstacleData[k][j] = dataInputStream.readByte();
                }
                GameScreen.obstacleHits[k] = new int[dataInputStream.readByte() * 3];
                for (int j = 0; j < GameScreen.obstacleHits[k].length; ++j) {
                    GameScreen.obstacleHits[k][j] = dataInputStream.readUnsignedByte();
                }
            }
            final byte monsterCount = dataInputStream.readByte();
            System.out.println("bugbear数量 = " + monsterCount);
            GameScreen.monsters = new Monster[monsterCount];
            for (int k = 0; k < monsterCount; ++k) {
                final byte x = dataInputStream.readByte();
                final byte y = dataInputStream.readByte();
                final byte type = dataInputStream.readByte();
                // Each monster has a 5 in 100 chance to be created already done, with the fire3
                // animation; otherwise its type picks the resource.
                if (DrawUtil.randomBelow(100) < 5) {
                    GameScreen.monsters[k] = new Monster("/animationFile/fire3", 0, type);
                    GameScreen.monsters[k].done = true;
                }
                else {
                    switch (type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            GameScreen.monsters[k] = new Monster("/animationFile/guai1", 0, type);
                            break;
                        }
                        case 4: {
                            GameScreen.monsters[k] = new Monster("/animationFile/guai3", 0, type);
                            break;
                        }
                        case 5: {
                            GameScreen.monsters[k] = new Monster("/animationFile/guai2", 0, type);
                            break;
                        }
                    }
                }
                // Monster positions are taken from the file as they are, with no tile conversion.
                GameScreen.monsters[k].setPosition(x, y);
            }
            final byte scriptCount = dataInputStream.readByte();
            for (int k = 0; k < scriptCount; ++k) {
                final byte key = dataInputStream.readByte();
                final short lineCount = dataInputStream.readShort();
                final byte[][] lines = new byte[lineCount][];
                for (int j = 0; j < lineCount; ++j) {
                    // Each line is a two-byte length followed by that many bytes, stored under its
                    // key as a decimal string.
                    lines[j] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(lines[j]);
                }
                ScriptSystem.scriptCache.put(Integer.toString(key), lines);
            }
            ScriptSystem.loadStage = "初始化脚本动画";
            if (scriptFound) {
                ScriptSystem.scriptCache.get(Integer.toString(ScriptSystem.scriptKey));
                // hideSwitch is saved and cleared while the script runs; runNextLine restores it
                // when the script ends.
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
            // On failure the message names the last stage reached and the method returns; the
            // finally block still closes the stream.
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
    
    /**
     * A non-negative index selects a sorted field sprite; a negative index -n selects party member
     * n - 1, so -1 is the leader.
     */
    private static AnimatedSprite actorAt(final int index) {
        if (index >= 0) {
            return GameScreen.sortedSprites[index];
        }
        return GameScreen.heroes[Math.abs(index) - 1];
    }
    
    /**
     * Draws the speaker plate. The box image sits at the right edge. To its left, a strip of
     * textWidth + 10 pixels is filled with horizontal colour lines, and a second copy of the image
     * anchored TOP|RIGHT closes the strip's left end.
     */
    private static void drawNameBox(final Graphics graphics, final int textWidth) {
        final int x = Screen.width - ScriptSystem.nameBoxImage.getWidth() - 1 - textWidth - 10;
        final int y = Screen.height - 79;
        DrawUtil.resetClip(graphics);
        DrawUtil.drawRegionTile(graphics, ScriptSystem.nameBoxImage, 0, 0, ScriptSystem.nameBoxImage.getWidth(), ScriptSystem.nameBoxImage.getHeight(), Screen.width - ScriptSystem.nameBoxImage.getWidth() - 1, y, 2);
        graphics.setColor(1777198);
        graphics.fillRect(x, y, textWidth + 10, ScriptSystem.nameBoxImage.getHeight());
        graphics.fillRect(x, y, textWidth + 10, 1);
        graphics.fillRect(x, y + 3, textWidth + 10, 1);
        graphics.fillRect(x, y + ScriptSystem.nameBoxImage.getHeight() - 1, textWidth + 10, 1);
        graphics.setColor(8739637);
        graphics.fillRect(x, y + 1, textWidth + 10, 1);
        graphics.fillRect(x, y + ScriptSystem.nameBoxImage.getHeight() - 2, textWidth + 10, 1);
        graphics.setColor(15582582);
        graphics.fillRect(x, y + 2, textWidth + 10, 1);
        graphics.fillRect(x, y + ScriptSystem.nameBoxImage.getHeight() - 3, textWidth + 10, 1);
        graphics.setColor(14920);
        graphics.fillRect(x, y + 4, textWidth + 10, 1);
        graphics.setColor(1268060);
        graphics.fillRect(x, y + 5, textWidth + 10, 1);
        graphics.drawImage(ScriptSystem.nameBoxImage, x, y, 24);
    }
    
    /**
     * Reads only the header, entries, areas and scripts of a scene file. For each entry it records
     * the flag of its first condition in WorldMapScene.missionScenes, and it picks the script key
     * from the current entry. The stream stays aligned only when the monster group count and the
     * NPC, box, obstacle and monster counts in the file are all zero.
     */
    public static void loadSceneBasic() {
        boolean scriptFound = false;
        final DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen.sceneId + ".sbin"));
        try {
            System.out.println("场景属性数据------------------------------------>");
            ScriptSystem.sceneName = dataInputStream.readUTF();
            dataInputStream.readByte();
            ScriptSystem.musicId = dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            System.out.println("入口数据------------------------------------>");
            final byte entryCount = dataInputStream.readByte();
            WorldMapScene.missionScenes = new int[entryCount];
            for (int j = 0; j < entryCount; ++j) {
                if (j == Screen.entryIndex) {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    final byte scriptCount = dataInputStream.readByte();
                    System.out.println("脚本len = " + scriptCount);
                    scriptFound = false;
                    for (int k = 0; k < scriptCount; ++k) {
                        int flag = dataInputStream.readByte();
                        final byte value = dataInputStream.readByte();
                        final byte key = dataInputStream.readByte();
                        if (flag < 0) {
                            flag = 256 + flag;
                        }
                        // The first condition's flag, made unsigned, becomes the mission linked to
                        // this entry.
                        if (k == 0) {
                            WorldMapScene.missionScenes[j] = flag;
                        }
                        if (!scriptFound && GameScreen.missionFlags[flag] == value) {
                            System.out.println("开启对话 " + key);
                            ScriptSystem.scriptKey = key;
                            scriptFound = true;
                        }
                    }
                }
                else {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    final byte scriptCount = dataInputStream.readByte();
                    for (int l = 0; l < scriptCount; ++l) {
                        int flag = dataInputStream.readByte();
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                        if (l == 0) {
                            if (flag < 0) {
                                flag = 256 + flag;
                            }
                            WorldMapScene.missionScenes[j] = flag;
                        }
                    }
                }
            }
            System.out.print("入口关联任务：");
            for (int k = 0; k < WorldMapScene.missionScenes.length; ++k) {
                System.out.print(k + "->" + WorldMapScene.missionScenes[k] + "号任务 ");
            }
            System.out.println();
            System.out.println("出口数据------------------------------------>");
            final byte areaCount = dataInputStream.readByte();
            GameScreen.areaData = new byte[areaCount][6];
            GameScreen.areaEvents = new byte[areaCount][];
            for (int area = 0; area < areaCount; ++area) {
                for (int k = 0; k < 6; ++k) {
                    GameScreen.areaData[area][k] = dataInputStream.readByte();
                }
                GameScreen.areaEvents[area] = new byte[dataInputStream.readByte() * 3];
                for (int k = 0; k < GameScreen.areaEvents[area].length; ++k) {
                    GameScreen.areaEvents[area][k] = dataInputStream.readByte();
                }
            }
            System.out.println("NPC数据------------------------------------>");
            // Four count bytes that loadSceneFull reads as the NPC, box, obstacle and monster
            // counts; a zero count means the section has no body.
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            final byte scriptCount = dataInputStream.readByte();
            System.out.println("??'s num = " + scriptCount);
            for (int k = 0; k < scriptCount; ++k) {
                final byte key = dataInputStream.readByte();
                final short lineCount = dataInputStream.readShort();
                final byte[][] lines = new byte[lineCount][];
                for (int j = 0; j < lineCount; ++j) {
                    lines[j] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(lines[j]);
                }
                ScriptSystem.scriptCache.put(Integer.toString(key), lines);
            }
            ScriptSystem.loadStage = "初始化脚本动画";
            if (scriptFound) {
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
    
    /**
     * Reads the same layout as loadSceneFull but rebuilds the scene from saved GameScreen state.
     * It restores the hero placement and NPC details from the saved copies, and reads the file's
     * values only to keep the stream aligned. It loads scripts into the cache but neither picks
     * nor starts one.
     */
    public static void loadSceneLite() {
        final DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen.sceneId + ".sbin"));
        try {
            ScriptSystem.sceneName = dataInputStream.readUTF();
            ScriptSystem.sceneMode = dataInputStream.readByte();
            ScriptSystem.musicId = dataInputStream.readByte();
            ScriptSystem.battleScene = dataInputStream.readByte();
            System.out.println("战斗场景 = " + ScriptSystem.battleScene);
            GameScreen.monsters = null;
            final byte groupCount = dataInputStream.readByte();
            System.out.println("==========================怪物数据len = " + groupCount);
            if (groupCount != 0) {
                int group = 0;
                boolean found = false;
                for (int i = 0; i < groupCount; ++i) {
                    final byte flag = dataInputStream.readByte();
                    final byte value = dataInputStream.readByte();
                    if (GameScreen.missionFlags[flag] == value && !found) {
                        found = true;
                        group = i;
                        System.out.println("第" + group + "个选择有匹配的怪物列表");
                    }
                }
                if (found) {
                    for (int j = 0; j < group; ++j) {
                        dataInputStream.readByte();
                        final byte len = dataInputStream.readByte();
                        for (int k = 0; k < len * 2; ++k) {
                            dataInputStream.readByte();
                        }
                    }
                    GameScreen.monsterLevel = dataInputStream.readByte();
                    System.out.println("怪物等级 = " + GameScreen.monsterLevel);
                    ScriptSystem.monsterPairs = new byte[dataInputStream.readByte() * 2];
                    for (int l = 0; l < ScriptSystem.monsterPairs.length; l += 2) {
                        ScriptSystem.monsterPairs[l] = dataInputStream.readByte();
                        ScriptSystem.monsterPairs[l + 1] = dataInputStream.readByte();
                        System.out.print(ScriptSystem.monsterPairs[l] + "");
                        System.out.println(" " + ScriptSystem.monsterPairs[l + 1]);
                    }
                    for (int j = group; j < groupCount - 1; ++j) {
                        dataInputStream.readByte();
                        final byte len = dataInputStream.readByte();
                        for (int k = 0; k < len * 2; ++k) {
                            dataInputStream.readByte();
                        }
                    }
                }
                else {
                    System.out.println("木有选择匹配的怪物列表");
                }
            }
            System.out.println("===========================怪物数据加载成功");
            final byte entryCount = dataInputStream.readByte();
            for (int entry = 0; entry < entryCount; ++entry) {
                if (entry == Screen.entryIndex) {
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    final byte scriptCount = dataInputStream.readByte();
                    System.out.println("len = " + scriptCount);
                    for (int k = 0; k < scriptCount; ++k) {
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
            // The entry, hero position and facing come from the saved values, not from the entry
            // just read.
            ScriptSystem.entryX = GameScreen.savedEntryX;
            ScriptSystem.entryY = GameScreen.savedEntryY;
            TitleMenu.heroes[0].setPosition(GameScreen.savedHeroX, GameScreen.savedHeroY);
            TitleMenu.heroes[0].setSequence(GameScreen.savedHeroSequence);
            System.out.println("0k2");
            final byte areaCount = dataInputStream.readByte();
            GameScreen.areaData = new byte[areaCount][6];
            GameScreen.areaEvents = new byte[areaCount][];
            for (int area = 0; area < areaCount; ++area) {
                for (int k = 0; k < 6; ++k) {
                    GameScreen.areaData[area][k] = dataInputStream.readByte();
                }
                GameScreen.areaEvents[area] = new byte[dataInputStream.readByte() * 3];
                for (int k = 0; k < GameScreen.areaEvents[area].length; ++k) {
                    GameScreen.areaEvents[area][k] = dataInputStream.readByte();
                }
            }
            System.out.println("ok4");
            final byte spriteCount = dataInputStream.readByte();
            GameScreen.npcs = null;
            GameScreen.npcs = new Sprite[spriteCount];
            if (GameScreen.savedNpcs == null) {
                System.out.println("空的");
            }
            System.out.println("npc数量 = " + GameScreen.savedNpcs.length);
            // savedNpcs must hold at least as many NPCs as the file lists, in the same order.
            for (int k = 0; k < GameScreen.npcs.length; ++k) {
                dataInputStream.readUTF();
                GameScreen.npcs[k] = new Sprite(GameScreen.savedNpcs[k].resourceName, 0);
                dataInputStream.readByte();
                GameScreen.npcs[k].startSequence = GameScreen.savedNpcs[k].startSequence;
                GameScreen.npcs[k].setSequence(GameScreen.npcs[k].startSequence);
                dataInputStream.readByte();
                dataInputStream.readByte();
                GameScreen.npcs[k].setPosition(GameScreen.savedNpcs[k].mapX, GameScreen.savedNpcs[k].mapY);
                GameScreen.npcs[k].id = 50 + k;
                GameScreen.npcs[k].active = true;
                dataInputStream.readByte();
                GameScreen.npcs[k].state = GameScreen.savedNpcs[k].state;
                if (GameScreen.npcs[k].state == 0) {
                    GameScreen.npcs[k].state = 3;
                }
                GameScreen.npcs[k].health = 1;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.npcs[k].triggers = new int[linkCount * 3];
                for (int link = 0; link < linkCount; ++link) {
                    GameScreen.npcs[k].triggers[link * 3] = dataInputStream.readByte();
                    if (GameScreen.npcs[k].triggers[link * 3] < 0) {
                        GameScreen.npcs[k].triggers[link * 3] = 256 - Math.abs(GameScreen.npcs[k].triggers[link * 3]);
                    }
                    GameScreen.npcs[k].triggers[link * 3 + 1] = dataInputStream.readByte();
                    GameScreen.npcs[k].triggers[link * 3 + 2] = dataInputStream.readByte();
                }
                if (GameScreen.npcs[k].resourceName.indexOf("task") != -1) {
                    GameScreen.npcs[k].setSequence(GameScreen.missionFlags[GameScreen.npcs[k].triggers[0]]);
                }
            }
            final byte boxCount = dataInputStream.readByte();
            GameScreen.boxes = new Sprite[boxCount];
            for (int k = 0; k < boxCount; ++k) {
                final int x = dataInputStream.readByte() * 24 + 12;
                final int y = dataInputStream.readByte() * 24 + 24;
                final byte boxType = dataInputStream.readByte();
                (GameScreen.boxes[k] = new Sprite("/animationFile/box" + boxType, 0)).setPosition(x, y);
                GameScreen.boxes[k].visible = true;
                GameScreen.boxes[k].active = true;
                GameScreen.boxes[k].state = boxType;
                GameScreen.boxes[k].id = 150 + k;
                final byte linkCount = dataInputStream.readByte();
                GameScreen.boxes[k].triggers = new int[linkCount * 3];
                for (int link = 0; link < linkCount; ++link) {
                    GameScreen.boxes[k].triggers[link * 3] = dataInputStream.readByte();
                    if (GameScreen.boxes[k].triggers[link * 3] < 0) {
                        GameScreen.boxes[k].triggers[link * 3] = 256 - Math.abs(GameScreen.boxes[k].triggers[link * 3]);
                    }
                    GameScreen.boxes[k].triggers[link * 3 + 1] = dataInputStream.readByte();
                    GameScreen.boxes[k].triggers[link * 3 + 2] = dataInputStream.readByte();
                }
                int sequence;
                // A box whose first linked flag equals 10 is shown in the opened sequence.
                if (GameScreen.missionFlags[GameScreen.boxes[k].triggers[0]] == 10) {
                    sequence = 2;
                }
                else {
                    sequence = 0;
                }
                GameScreen.boxes[k].setSequence(sequence);
            }
            final byte obstacleCount = dataInputStream.readByte();
            GameScreen.obstacleData = new int[obstacleCount][5];
            GameScreen.obstacleHits = new int[obstacleCount][];
            for (int k = 0; k < obstacleCount; ++k) {
                for (int j = 0; j < 5; ++j) {
                    GameScreen.obstacleData[k][j] = dataInputStream.readByte();
                }
                GameScreen.obstacleHits[k] = new int[dataInputStream.readByte() * 3];
                for (int j = 0; j < GameScreen.obstacleHits[k].length; ++j) {
                    GameScreen.obstacleHits[k][j] = dataInputStream.readUnsignedByte();
                }
            }
            final byte monsterCount = dataInputStream.readByte();
            System.out.println("bugbear数量 = " + monsterCount);
            GameScreen.monsters = new Monster[monsterCount];
            for (int k = 0; k < monsterCount; ++k) {
                final byte x = dataInputStream.readByte();
                final byte y = dataInputStream.readByte();
                final byte type = dataInputStream.readByte();
                // Types below 4 use the guai animation and the others maogazi. A monster saved as
                // done is rebuilt with fire3 and keeps its saved active state.
                if (type < 4) {
                    GameScreen.monsters[k] = new Monster("/animationFile/guai", 0, type);
                }
                else {
                    GameScreen.monsters[k] = new Monster("/animationFile/maogazi", 0, type);
                }
                GameScreen.monsters[k].done = GameScreen.savedMonsters[k].done;
                if (GameScreen.monsters[k].done) {
                    GameScreen.monsters[k] = new Monster("/animationFile/fire3", 0, type);
                }
                GameScreen.monsters[k].setPosition(x, y);
                GameScreen.monsters[k].active = GameScreen.savedMonsters[k].active;
            }
            final byte scriptCount = dataInputStream.readByte();
            for (int k = 0; k < scriptCount; ++k) {
                final byte key = dataInputStream.readByte();
                final short lineCount = dataInputStream.readShort();
                final byte[][] lines = new byte[lineCount][];
                for (int j = 0; j < lineCount; ++j) {
                    lines[j] = new byte[dataInputStream.readShort()];
                    dataInputStream.read(lines[j]);
                }
                ScriptSystem.scriptCache.put(Integer.toString(key), lines);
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
        // Runs at class load, so Screen.height and the resources must be available by then. The
        // dialogue images and the bubble animation are loaded once and kept for the life of the
        // class.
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
        ScriptSystem.bubbleAnim = new AnimatedSprite("/animationFile/paopao2", 0);
        ScriptSystem.popupAnim = null;
        ScriptSystem.buttonAnim = null;
        ScriptSystem.actorIndex = 0;
        ScriptSystem.textBuffer = new StringBuffer();
        ScriptSystem.scriptWaiting = false;
        ScriptSystem.selectedIndex = 0;
        // The action pool starts with five slots and grows in steps of 10.
        ScriptSystem.actions = new ScriptAction[5];
        ScriptSystem.letterboxHeight = 0;
        ScriptSystem.letterboxState = 0;
        ScriptSystem.gameScreen = null;
        ScriptSystem.cgId = 0;
        ScriptSystem.cgScene = null;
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
