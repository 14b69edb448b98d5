/*
 * Runs the in-game pause menu as a key-driven state machine. handleKey moves focus between a
 * four-entry top menu and the hero, bag, quest and system pages, update advances the idle counter
 * and the auto-scrolling text once per frame, and paint draws whatever menuPage and subState
 * select. The static fields hold the inventory shared with the rest of the game: itemSlots rows of
 * item id and stack count, plus three growable byte lists of ids that the quest page shows and
 * saveGame writes out. Bag actions go through useItem, equipItem, replaceEquipment and
 * consumeSlot, which change GameScreen.heroes and the slot table, after which the cached
 * slot-index arrays are rebuilt by the find methods. resetMenu must run before paint because it
 * loads the images that release drops, and setting menuPage to 10 makes the next update close the
 * menu.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Navigation state belongs to the instance, while the inventory, the id lists and both currencies
 * are static, so they outlive release and resetMenu cycles and can be changed by callers while the
 * menu is closed.
 */
public final class GameMenu {
    /**
     * True while the four-entry top menu has key focus; false while the page chosen by menuPage
     * handles keys and is painted.
     */
    public boolean inTopMenu = true;
    /**
     * Top-menu entries 0 to 3 open the hero, bag, quest and system pages. 4 is painted as a locked
     * page, 7 is a scrolling hero skill list, and 10 is the closing state that update acts on.
     */
    public int menuPage = 0;
    /**
     * Step within the current page, with a meaning that is set per page; on the bag page 0 is the
     * category step, 1 the item grid, 2 the action popup, 3 the hero picker, 4 the sell prompt and
     * 5 the skill-slot picker.
     */
    public int subState = 0;
    /**
     * Index into GameScreen.heroes used by the hero page, by the bag's hero picker and by the
     * skill list on page 7.
     */
    private int heroIndex = 0;
    /**
     * Shared by every page: equipment row 0 to 4 on the hero page, category 0 to 2 on the bag and
     * quest pages (see getSlotsByCategory and getCategoryItems), and menu row 0 to 5 or save slot
     * 0 to 2 on the system page.
     */
    private int cursorIndex = 0;
    /**
     * First visible entry of a scrolling list; the selected entry is always read as gridIndex +
     * scrollRow.
     */
    private int scrollRow = 0;
    /**
     * Bag cell 0 to 31, laid out 8 per row, or the visible row within a scrolling list: 0 to 2 on
     * the quest page and 0 to 7 on the skill list.
     */
    private int gridIndex = 0;
    /**
     * Selected option in the bag's two-option popup (0 or 1), or the selected skill slot in the
     * slot picker.
     */
    private int choiceIndex = 0;
    /**
     * Texts shown as the two options of the action popup; the bag grid sets them when an item is
     * confirmed in category 0 or 2.
     */
    private String actionLabel;
    private String secondActionLabel;
    /**
     * Within this class it is only zeroed and written into the save record.
     */
    public static int extraCount = 0;
    /**
     * Number of rows in use at the start of itemSlots; rows at or past this index keep stale bytes
     * and are never read.
     */
    public static int itemCount = 0;
    /**
     * Each row is {item id, stack count}. resetInventory starts the table with 10 rows and
     * addItemToSlots grows it by 10 at a time.
     */
    public static byte[][] itemSlots = null;
    /**
     * Each of the three counts is kept equal to the length of its id array: the add and remove
     * methods rebuild the array and change the count together. The ids index
     * GameScreen.missionNames and missionDone.
     */
    public static byte useItemCount = 0;
    public static byte[] useItemIds = new byte[0];
    public static byte[] equipItemIds = new byte[0];
    public static byte[] soulItemIds = new byte[0];
    public static byte equipItemCount = 0;
    public static byte soulItemCount = 0;
    /**
     * Eight values that equipItem adds to the chosen hero's stats, in the order listed there,
     * every time it equips an item.
     */
    private int[] statBonuses = new int[8];
    /**
     * Skill ids of heroes[heroIndex], class skills first and special skills after;
     * refreshHeroSkillList builds it and the page-7 handlers index it.
     */
    private int[] heroChoiceIds;
    /**
     * Indexes into itemSlots for the collectible, usable and equip categories, in table order.
     * They go stale whenever itemSlots changes, which is why the handlers call the find methods
     * again after each change.
     */
    private int[] collectibleSlots;
    private int[] usableSlots;
    private int[] equipSlots;
    /**
     * Frames since the last reset. update wraps it to 0 past ten million, and the hint popup
     * appears when it is exactly 10 while the hint is armed.
     */
    public int idleTicks = 0;
    /**
     * A non-empty value paints a one-line message box over everything, and the next key press only
     * clears it.
     */
    private String toastMessage = "";
    /**
     * Prompt drawn over the save/load slot list during the confirm steps 6 and 7; those steps
     * clear it when they end.
     */
    private String confirmMessage = "";
    private Image[] menuImages = null;
    /**
     * Reused in saveGame to build the date and time strings, and emptied after each use so no text
     * carries over.
     */
    private StringBuffer scratchBuffer = new StringBuffer();
    /**
     * State of the auto-scrolling text box: listLines holds the wrapped lines, listScroll the
     * pixel offset, listViewHeight the visible height, and scrollTimer the pause counter that
     * update drives. scrollDirection is only ever set to 1.
     */
    private boolean listVisible = false;
    private int listScroll = 0;
    private int scrollDirection = 1;
    private int listViewHeight = 0;
    private int scrollTimer = 0;
    private Vector listLines = new Vector();
    /**
     * useItem indexes this with an item's type code 0 to 2 to name the hero in the toast shown
     * when a weapon belongs to another hero.
     */
    private String[] heroNames = new String[] { "楚凌天", "悠雨", "白泽" };
    private Image panelImage = null;
    private Image slotImage = null;
    private Image levelImage = null;
    private Image cursorImage = null;
    /**
     * listPage is the 1-based help page and pageCount the number of six-line pages, both set when
     * help opens.
     */
    private int listPage = 0;
    private int pageCount = 0;
    /**
     * Text colour per item level, indexed by itemStats[id][5]; the ten entries cover levels 0 to
     * 9.
     */
    public static int[] levelColors = new int[] { 14544622, 14013841, 12248662,
        15896320, 52479, 3735511, 16756224, 16711904, 16711475, 16711680 };
    /**
     * Sprite of the shown hero on the hero page. It is loaded when a hero is chosen and released
     * when the page is left or the menu closes.
     */
    private AnimatedSprite heroAnimation = null;
    /**
     * hintArmed starts the idle countdown once the equipment rows have focus; hintVisible shows a
     * popup next to the focused row, and hintIndex is the paintPopup mode used for it.
     */
    private boolean hintVisible = false;
    private int hintIndex = 0;
    private boolean hintArmed = false;
    /**
     * Rows of the system page; when painted, row 3 gets the sound on/off text beside it instead of
     * being centred.
     */
    private String[] menuLabels = new String[] { "继续游戏", "保存游戏", "读取游戏",
        "声音  ", "游戏帮助", "返回主菜单" };
    /**
     * Money shown on the hero page. Bag sales add to it and the exit-to-title confirmation sets it
     * to 0.
     */
    public static int gold = 0;
    public static int crystals = 0;

    /**
     * Replaces the hero sprite with the one for hero i, releasing the old one first. It picks
     * sequence 1 when hp is under 30% of maxHp and 0 otherwise. With maxHp 200 the threshold is
     * 30*200/100 = 60, so hp 59 gives sequence 1 and hp 60 gives 0. Multiplying before dividing
     * keeps small maxima from rounding the threshold to 0.
     */
    private void loadHeroAnimation(int i) {
        if (heroAnimation != null) {
            heroAnimation.release();
            heroAnimation = null;
        }
        heroAnimation = new AnimatedSprite("/animationFile/hero10" + i, 0);
        heroAnimation.setSequence(GameScreen.heroes[i].hp < 30
                * GameScreen.heroes[i].maxHp / 100 ? 1 : 0);
    }

    /**
     * Maps a bag category (0 usable, 1 collectible, 2 equip) to its cached slot-index array. The
     * arrays must be built by the find methods before this is called, and any other index yields
     * null.
     */
    private int[] getSlotsByCategory(int index) {
        switch (index) {
            case 0 :
                return usableSlots;
            case 1 :
                return collectibleSlots;
            case 2 :
                return equipSlots;
            default :
                return null;
        }
    }

    /**
     * Loads the description box with the item in cell slotIndex of a category, wrapped to
     * maxWidth. For an empty cell (slotIndex past the end of the array) nothing is loaded and the
     * previous lines stay on screen.
     */
    private void showSlotDescription(int slotIndex, int maxWidth, int category) {
        switch (category) {
            case 0 :
                if (slotIndex < usableSlots.length) {
                    showItemDescription(itemSlots[usableSlots[slotIndex]][0],
                            maxWidth);
                }
                break;
            case 1 :
                if (slotIndex < collectibleSlots.length) {
                    showItemDescription(itemSlots[collectibleSlots[slotIndex]][0],
                            maxWidth);
                }
                break;
            case 2 :
                if (slotIndex < equipSlots.length) {
                    showItemDescription(itemSlots[equipSlots[slotIndex]][0],
                            maxWidth);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Joins the item's two itemTexts entries with a full-width comma and wraps the result.
     */
    private void showItemDescription(int itemId, int maxWidth) {
        setDescriptionLines(GameScreen.itemTexts[itemId][0] + "，"
                + GameScreen.itemTexts[itemId][1], maxWidth);
    }

    /**
     * Replaces the wrapped lines and restarts the auto-scroll at the top with the timer at 0, so
     * every new selection starts with the full pause in update.
     */
    private void setDescriptionLines(String description, int maxWidth) {
        scrollTimer = 0;
        scrollDirection = 1;
        listScroll = 0;
        listLines.removeAllElements();
        DrawUtil.wrapTextByWidth(listLines, description, maxWidth);
    }

    /**
     * Empties every static inventory list and both currencies. itemSlots gets 10 fresh rows so
     * addItemToSlots has room to shift rows.
     */
    public static void resetInventory() {
        itemCount = 0;
        itemSlots = new byte[10][2];
        extraCount = 0;
        useItemCount = 0;
        useItemIds = new byte[0];
        equipItemCount = 0;
        soulItemCount = 0;
        equipItemIds = new byte[0];
        soulItemIds = new byte[0];
        gold = 0;
        crystals = 0;
    }

    /**
     * Prepares the menu for opening. It reloads the images, which release drops, puts focus on the
     * top menu at page 0 and clears the text buffers. The static inventory is not touched.
     */
    public final void resetMenu() {
        idleTicks = 0;
        cursorIndex = 0;
        subState = 0;
        loadImages();
        inTopMenu = true;
        menuPage = 0;
        listLines.removeAllElements();
        scratchBuffer.delete(0, scratchBuffer.length());
    }

    /**
     * Moves the selection to the last entry of the list and shows that entry's body in the
     * description box. The loop stops at useItemCount, so the walk always uses the first list's
     * length, while the entry shown comes from getCategoryItems(cursorIndex).
     */
    public final void showSelectedDescription() {
        // Same three-row window as the quest list: gridIndex stays between 0 and 2 and scrollRow
        // takes the overflow. Starting from (0,0) with 5 entries, (gridIndex, scrollRow) goes
        // (1,0), (2,0), (2,1), (2,2) and stops with entry 4 selected.
        while (gridIndex + scrollRow + 1 < useItemCount) {
            gridIndex++;
            if (gridIndex > 2) {
                gridIndex--;
                scrollRow++;
            }
        }
        // A mission name holds a title and a body split by a full-width colon, and only the body
        // after the first colon is shown. If there is no colon, indexOf returns -1, so
        // substring(0) keeps the whole name.
        setDescriptionLines(GameScreen.missionNames[getCategoryItems(
                cursorIndex)[gridIndex + scrollRow]]
                .substring(GameScreen.missionNames[getCategoryItems(
                        cursorIndex)[gridIndex + scrollRow]].indexOf("：")
                        + 1), 146);
    }

    /**
     * Loads the four single images, then /systemmenu/0.png to 27.png into menuImages so that each
     * array index equals its file number. The method always returns false.
     */
    private boolean loadImages() {
        panelImage = DrawUtil.loadImage("/gamemenu/block.png");
        slotImage = DrawUtil.loadImage("/fightmenu/-1.png");
        levelImage = DrawUtil.loadImage("/fightmenu/-6.png");
        cursorImage = DrawUtil.loadImage("/gamemenu/34.png");
        menuImages = new Image[28];
        int i = 0;
        for (i = 0; i < menuImages.length; i++) {
            menuImages[i] = DrawUtil.loadImage("/systemmenu/" + i + ".png");
        }
        return false;
    }

    /**
     * Runs once per frame. It animates the description box, turns the closing state into a
     * hand-back to the scene, and counts idle frames for the hint.
     */
    public final void update() {
        // Scrolling only happens when the wrapped text is taller than the box; shorter text stays
        // still at offset 0.
        if (listVisible
                && listLines.size() * DrawUtil.lineHeight > listViewHeight) {
            // Example with 100 px of text in a 45 px box. While listScroll is 0 the timer climbs
            // from 0 to 20. At 20 the text moves 1 px per frame and the timer holds, because
            // neither bound is met. When listScroll reaches 65 (100 - 45 + 10) the timer climbs
            // again, and at 35 both values reset, so the text pauses 15 frames at the end before
            // jumping back to the top.
            if (scrollTimer == 20) {
                listScroll += scrollDirection * 1;
            }
            if (listScroll >= listLines.size() * DrawUtil.lineHeight
                    - listViewHeight + 10 || listScroll <= 0) {
                scrollTimer += scrollDirection;
            }
            if (scrollTimer >= 35) {
                listScroll = 0;
                scrollTimer = 0;
            }
        }
        switch (menuPage) {
            case 0 :
                // The sprite advances only while the hero page has focus, not while the top menu
                // is shown over it.
                if (heroAnimation != null && !inTopMenu) {
                    heroAnimation.advanceFrame();
                }
                break;
            // Closing state: every frame it releases the images and sprite and hands control back
            // to the scene. A sceneState of 1 is left as it is; any other value becomes 0.
            // resetMenu has to run before the menu can be painted again.
            case 10 :
                release();
                GameScreen.inMissionPanel = false;
                if (GameScreen.sceneState != 1) {
                    GameScreen.sceneState = 0;
                }
                break;
        }
        // This fires only on the tenth frame exactly. Every key press on a page resets idleTicks,
        // so the hint waits for ten quiet frames after each press.
        if (hintArmed && idleTicks == 10) {
            hintVisible = true;
        }
        if (++idleTicks > 10000000) {
            idleTicks = 0;
        }
    }

    /**
     * Handles one key code. A visible toast swallows the key. Otherwise the top menu, or the page
     * chosen by menuPage and subState, reacts. The codes handled are -1 to -7; -5 and -6 mostly
     * share one confirm branch, and -7 steps back out.
     */
    public final void handleKey(int i) {
        if (!toastMessage.equals("")) {
            toastMessage = "";
            return;
        }
        if (inTopMenu) {
            switch (i) {
                case -4 :
                case -3 :
                default :
                    break;
                case -2 :
                    // -2 and -1 cycle the four top entries with wrap, 3 to 0 and 0 to 3. The
                    // pre-increment writes the field before the test, so the assignment keeps the
                    // new value unless it wrapped.
                    menuPage = ++menuPage > 3 ? 0 : menuPage;
                    break;
                case -1 :
                    menuPage = --menuPage < 0 ? 3 : menuPage;
                    break;
                case -6 :
                case -5 :
                    switch (menuPage) {
                        case 0 :
                            // The hero page opens on hero 0. Its sprite must be loaded here
                            // because paintHeroPage draws it without a null check.
                            heroIndex = 0;
                            loadHeroAnimation(heroIndex);
                            break;
                        case 1 :
                            // The bag opens straight into the usable-item grid (category 0) and
                            // skips the category step. With no items, or with no usable ones, only
                            // a toast is shown and focus stays on the top menu.
                            if (itemCount == 0) {
                                toastMessage = "没有任何物品";
                                return;
                            }
                            scrollRow = 0;
                            gridIndex = 0;
                            // All three caches are rebuilt from the current table so the grid and
                            // any later category see fresh slot indexes.
                            usableSlots = findUsableSlots();
                            collectibleSlots = findCollectibleSlots();
                            equipSlots = findEquipSlots();
                            if (getSlotsByCategory(0).length > 0) {
                                inTopMenu = false;
                                cursorIndex = 0;
                                listViewHeight = 45;
                                listVisible = true;
                                gridIndex = 0;
                                showSlotDescription(gridIndex, 146, cursorIndex);
                                subState = 1;
                                return;
                            }
                            toastMessage = "没有任何物品";
                            return;
                        case 2 :
                            // The quest page needs at least one entry in the first list. Opening
                            // it clears the mission and step hint flags in GameScreen.
                            if (useItemCount == 0) {
                                toastMessage = "暂时无任务";
                                return;
                            }
                            GameScreen.showMission = false;
                            GameScreen.showStep = false;
                            break;
                        case 3 :
                            break;
                    }
                    // Shared exit for entries 0, 2 and 3: the page takes focus at its first step
                    // and first row.
                    inTopMenu = false;
                    subState = 0;
                    cursorIndex = 0;
                    break;
                case -7 :
                    // -7 on the top menu closes the whole menu on the next update.
                    menuPage = 10;
                    break;
            }
        } else {
            // Any key on a page hides the idle hint and restarts its countdown.
            if (hintVisible) {
                hintVisible = false;
                idleTicks = 0;
            }
            switch (menuPage) {
                case 0 :
                    switch (subState) {
                        case 0 :
                            switch (i) {
                                case -6 :
                                case -5 :
                                    // Confirm moves focus to the equipment rows and arms the idle
                                    // hint for the first row, using popup mode 0.
                                    subState = 1;
                                    cursorIndex = 0;
                                    idleTicks = 0;
                                    hintArmed = true;
                                    hintIndex = 0;
                                    break;
                                case -4 :
                                    // Hero cycling wraps both ways, and each change reloads the
                                    // sprite. With 3 heroes, -4 goes from 2 to 0 and -3 goes from
                                    // 0 to 2.
                                    heroIndex = heroIndex == GameScreen.heroes.length
                                            - 1 ? 0 : heroIndex + 1;
                                    loadHeroAnimation(heroIndex);
                                    break;
                                case -3 :
                                    heroIndex = (heroIndex == 0
                                            ? GameScreen.heroes.length
                                            : heroIndex) - 1;
                                    loadHeroAnimation(heroIndex);
                                    break;
                                case -7 :
                                    // Back to the top menu. The sprite is freed here, so entering
                                    // the page again loads it again.
                                    inTopMenu = true;
                                    if (heroAnimation != null) {
                                        heroAnimation.release();
                                        heroAnimation = null;
                                    }
                                    break;
                            }
                            break;
                        case 1 :
                            switch (i) {
                                case -6 :
                                case -5 :
                                    // Only row 2 of a hero other than hero 0 leads anywhere. The
                                    // bag's hero picker keeps the same rule and refuses hero 0 for
                                    // category 2.
                                    if (heroIndex != 0 && cursorIndex == 2) {
                                        if (itemCount == 0) {
                                            toastMessage = "没有任何魂引";
                                            return;
                                        }
                                        equipSlots = findEquipSlots();
                                        if (equipSlots.length == 0) {
                                            toastMessage = "没有任何魂引";
                                            return;
                                        }
                                        if (heroAnimation != null) {
                                            heroAnimation.release();
                                            heroAnimation = null;
                                        }
                                        scrollRow = 0;
                                        gridIndex = 0;
                                        usableSlots = findUsableSlots();
                                        collectibleSlots = findCollectibleSlots();
                                        // Switches to the bag page with cursorIndex still 2, so
                                        // the bag opens on category 2 and shows the equip slots.
                                        // The sprite is released because the bag page never draws
                                        // it.
                                        menuPage = 1;
                                        subState = 0;
                                        idleTicks = 0;
                                        hintArmed = false;
                                    }
                                    break;
                                case -7 :
                                    subState = 0;
                                    idleTicks = 0;
                                    hintArmed = false;
                                    break;
                                case -4 :
                                case -3 :
                                default :
                                    break;
                                case -2 :
                                    // Five equipment rows, 0 to 4, with wrap in both directions.
                                    cursorIndex = ++cursorIndex > 4
                                            ? 0
                                            : cursorIndex;
                                    break;
                                case -1 :
                                    cursorIndex = --cursorIndex < 0
                                            ? 4
                                            : cursorIndex;
                                    break;
                            }
                            break;
                    }
                    break;
                case 1 :
                    // Category step: no key here changes cursorIndex, so the category is the one
                    // the page was opened with.
                    if (subState == 0) {
                        switch (i) {
                            case -6 :
                            case -5 :
                                // The grid opens only if the category has at least one item, with
                                // the description of the first cell shown.
                                if (getSlotsByCategory(cursorIndex).length > 0) {
                                    listViewHeight = 45;
                                    listVisible = true;
                                    gridIndex = 0;
                                    showSlotDescription(gridIndex, 146,
                                            cursorIndex);
                                    subState = 1;
                                    return;
                                }
                                toastMessage = "没有任何物品";
                                return;
                            case -4 :
                            case -3 :
                            case -2 :
                            case -1 :
                            default :
                                break;
                            case -7 :
                                subState = 0;
                                inTopMenu = true;
                                break;
                        }
                    } else if (subState == 1) {
                        switch (i) {
                            case -6 :
                            case -5 :
                                // Confirm on an empty cell does nothing. On an item it opens the
                                // two-option popup, with labels chosen by category.
                                if (gridIndex < getSlotsByCategory(cursorIndex).length) {
                                    subState = 2;
                                    if (cursorIndex != 1) {
                                        if (getSlotsByCategory(cursorIndex).length > 0) {
                                            switch (cursorIndex) {
                                                case 0 :
                                                    actionLabel = "使用";
                                                    secondActionLabel = "卖出";
                                                    break;
                                                case 2 :
                                                    actionLabel = "镶嵌";
                                                    secondActionLabel = "卖出";
                                                    break;
                                            }
                                        } else {
                                            toastMessage = "没有任何物品";
                                            subState = 1;
                                        }
                                    }
                                    // The popup always opens on its first option.
                                    choiceIndex = 0;
                                    break;
                                }
                                break;
                            case -7 :
                                subState = 0;
                                inTopMenu = true;
                                break;
                            case -4 :
                                // -4 moves right and wraps within the row: from 7, the increment
                                // gives 8, and 8 % 8 == 0 sends it back to 0; from 3 it gives 4.
                                // Every move reloads the description, and an empty cell keeps the
                                // old text.
                                gridIndex = ++gridIndex % 8 == 0
                                        ? gridIndex - 8
                                        : gridIndex;
                                showSlotDescription(gridIndex, 146, cursorIndex);
                                break;
                            case -3 :
                                // At column 0 it jumps to column 7 of the same row (8 becomes 15);
                                // otherwise it steps one cell left.
                                gridIndex = gridIndex % 8 == 0
                                        ? gridIndex + 7
                                        : --gridIndex;
                                showSlotDescription(gridIndex, 146, cursorIndex);
                                break;
                            case -2 :
                                // The row is gridIndex >> 3. From row 3 it wraps to row 0 (27
                                // becomes 3); otherwise it moves down a row (5 becomes 13).
                                gridIndex = gridIndex >> 3 == 3
                                        ? gridIndex - 24
                                        : gridIndex + 8;
                                showSlotDescription(gridIndex, 146, cursorIndex);
                                break;
                            case -1 :
                                // From row 0 it wraps to row 3 (2 becomes 26); otherwise it moves
                                // up a row.
                                gridIndex = gridIndex >> 3 == 0
                                        ? gridIndex + 24
                                        : gridIndex - 8;
                                showSlotDescription(gridIndex, 146, cursorIndex);
                                break;
                            default :
                                break;
                        }
                    } else if (subState == 2) {
                        switch (i) {
                            case -6 :
                            case -5 :
                                // Option 0 opens the hero picker at hero 0; option 1 opens the
                                // sell prompt.
                                if (choiceIndex == 0) {
                                    subState = 3;
                                    heroIndex = 0;
                                    break;
                                }
                                subState = 4;
                                break;
                            case -4 :
                            case -3 :
                            default :
                                break;
                            case -7 :
                                subState = 1;
                                break;
                            case -2 :
                            case -1 :
                                // Both vertical keys toggle between the two options, 0 and 1.
                                choiceIndex = ++choiceIndex % 2;
                                break;
                        }
                    } else if (subState == 3) {
                        switch (i) {
                            case -6 :
                            case -5 :
                                // For category 2 the chosen hero must not be hero 0. If so, the
                                // picker moves on to the skill-slot picker with the first slot
                                // selected; otherwise it returns to the grid with a toast.
                                if (cursorIndex == 2) {
                                    if (heroIndex == 0) {
                                        toastMessage = "无法镶嵌";
                                        subState = 1;
                                    } else {
                                        subState = 5;
                                        choiceIndex = 0;
                                    }
                                    break;
                                }
                                // The grid cell is an index into usableSlots here. The cache is
                                // rebuilt only when useItem reports a change, and focus always
                                // returns to the grid.
                                if (useItem(usableSlots[gridIndex], heroIndex)) {
                                    usableSlots = findUsableSlots();
                                }
                                subState = 1;
                                break;
                            case -4 :
                            case -3 :
                            default :
                                break;
                            case -7 :
                                subState = 2;
                                break;
                            case -2 :
                                // Hero picker wraps over all heroes in both directions.
                                heroIndex = ++heroIndex == GameScreen.heroes.length
                                        ? 0
                                        : heroIndex;
                                break;
                            case -1 :
                                heroIndex = --heroIndex == -1
                                        ? GameScreen.heroes.length - 1
                                        : heroIndex;
                                break;
                        }
                    } else if (subState == 4) {
                        switch (i) {
                            case -7 :
                            case -6 :
                                // -7 and -6 share the exit back to the grid, but only -6 sells.
                                // Half the price in itemStats[id][1] is added to gold with integer
                                // division (price 151 gives 75), one unit is removed, and the
                                // usable and equip caches are rebuilt because rows may have
                                // shifted. -5 is ignored on this step.
                                if (i == -6) {
                                    gold += GameScreen.itemStats[itemSlots[getSlotsByCategory(cursorIndex)[gridIndex]][0]][1] / 2;
                                    consumeSlot(getSlotsByCategory(cursorIndex)[gridIndex]);
                                    usableSlots = findUsableSlots();
                                    equipSlots = findEquipSlots();
                                }
                                subState = 1;
                            case -5 :
                            default :
                                break;
                        }
                    } else if (subState == 5) {
                        switch (i) {
                            case -7 :
                                subState = 1;
                                break;
                            case -6 :
                            case -5 :
                                // Puts the selected equip item into skill slot choiceIndex of the
                                // current hero. Focus stays on this step unless replaceEquipment
                                // sends it back to the grid.
                                replaceEquipment(equipSlots[gridIndex],
                                        choiceIndex);
                                break;
                            case -4 :
                                // The slot cursor wraps over the hero's skillCount slots: with 3
                                // slots, -4 goes from 2 to 0 and -3 goes from 0 to 2.
                                choiceIndex = ++choiceIndex == GameScreen.heroes[heroIndex].skillCount
                                        ? 0
                                        : choiceIndex;
                                break;
                            case -3 :
                                choiceIndex = --choiceIndex == -1
                                        ? GameScreen.heroes[heroIndex].skillCount
                                                - 1
                                        : choiceIndex;
                                break;
                            default :
                                break;
                        }
                    }
                    break;
                case 2 :
                    switch (subState) {
                        case 0 :
                            switch (i) {
                                case -6 :
                                case -5 :
                                    // An empty category ignores confirm. Otherwise the list opens
                                    // at its first entry, and the description box shows that
                                    // entry's body after the colon.
                                    if (getCategoryCount(cursorIndex) == 0) {
                                        return;
                                    }
                                    listVisible = true;
                                    listViewHeight = 45;
                                    subState = 1;
                                    gridIndex = 0;
                                    scrollRow = 0;
                                    int j = 0;
                                    setDescriptionLines(GameScreen.missionNames[getCategoryItems(
                                            cursorIndex)[gridIndex + scrollRow]]
                                            .substring(GameScreen.missionNames[getCategoryItems(
                                                    cursorIndex)[gridIndex
                                                    + scrollRow]]
                                                    .indexOf("：")
                                                    + 1), 146);
                                    break;
                                case -4 :
                                case -3 :
                                default :
                                    break;
                                // -7 returns to the top menu and clears every list position, so
                                // the next visit starts from the top of category 0.
                                case -7 :
                                    subState = 0;
                                    listVisible = false;
                                    listLines.removeAllElements();
                                    inTopMenu = true;
                                    gridIndex = 0;
                                    scrollRow = 0;
                                    cursorIndex = 0;
                                    break;
                            }
                            break;
                        case 1 :
                            switch (i) {
                                case -6 :
                                case -5 :
                                    // Confirm does nothing inside the list.
                                    return;
                                case -4 :
                                case -3 :
                                default :
                                    break;
                                case -7 :
                                    subState = 0;
                                    listVisible = false;
                                    listLines.removeAllElements();
                                    gridIndex = 0;
                                    scrollRow = 0;
                                    break;
                                case -2 :
                                    // Takes the length of the list in view, then moves down within
                                    // a three-row window where gridIndex stays between 0 and 2 and
                                    // scrollRow takes the overflow. With 5 entries, presses give
                                    // (1,0), (2,0), (2,1), (2,2) as (gridIndex, scrollRow), and
                                    // the last press changes nothing.
                                    byte b = 0;
                                    switch (cursorIndex) {
                                        case 0 :
                                            b = useItemCount;
                                            break;
                                        case 1 :
                                            b = equipItemCount;
                                            break;
                                        case 2 :
                                            b = soulItemCount;
                                            break;
                                    }
                                    if (gridIndex + scrollRow + 1 < b) {
                                        gridIndex++;
                                        if (gridIndex > 2) {
                                            gridIndex--;
                                            scrollRow++;
                                        }
                                        setDescriptionLines((GameScreen.missionNames[getCategoryItems(cursorIndex)[gridIndex
                                                + scrollRow]])
                                                .substring(GameScreen.missionNames[getCategoryItems(cursorIndex)[gridIndex
                                                        + scrollRow]]
                                                        .indexOf("：")
                                                        + 1), 146);
                                        break;
                                    }
                                    break;
                                case -1 :
                                    // Moving up leaves the top visible row first and then scrolls,
                                    // stopping at entry 0: (0,2) goes to (0,1), then to (0,0), and
                                    // stays there. The description is reloaded even when nothing
                                    // moved.
                                    gridIndex--;
                                    if (gridIndex < 0) {
                                        gridIndex++;
                                        scrollRow--;
                                        if (scrollRow < 0) {
                                            scrollRow = 0;
                                        }
                                    }
                                    int j = 0;
                                    setDescriptionLines(GameScreen.missionNames[getCategoryItems(
                                            cursorIndex)
                                            [gridIndex + scrollRow]]
                                            .substring(GameScreen.missionNames[getCategoryItems(
                                                    cursorIndex)[gridIndex + scrollRow]]
                                                    .indexOf("：")
                                                    + 1), 146);
                                    break;
                            }
                            break;
                    }
                    break;
                case 3 :
                    switch (subState) {
                        case 0 :
                            switch (i) {
                                case -7 :
                                    inTopMenu = true;
                                    cursorIndex = 0;
                                    subState = 0;
                                    break;
                                case -6 :
                                case -5 :
                                    switch (cursorIndex) {
                                        // Row 0 closes the menu through menuPage 10, which is why
                                        // it returns at once. Rows 1 and 2 open the slot list as
                                        // subState 2 for saving or 3 for loading.
                                        case 0 :
                                            menuPage = 10;
                                            return;
                                        case 1 :
                                            subState = 2;
                                            cursorIndex = 0;
                                            break;
                                        case 2 :
                                            subState = 3;
                                            cursorIndex = 0;
                                            break;
                                        case 3 :
                                            // Turning sound on restarts the shared player with
                                            // play(-1) and start(); turning it off stops it.
                                            Screen.soundOn = !Screen.soundOn;
                                            if (Screen.soundOn) {
                                                Screen.soundPlayer.play(-1);
                                                Screen.soundPlayer.start();
                                            } else {
                                                Screen.soundPlayer.stop();
                                            }
                                            break;
                                        case 4 :
                                            // Wraps every help text to 136 px, then counts
                                            // six-line pages with ceiling division: 12 lines give
                                            // 2 pages and 13 give 3.
                                            subState = 4;
                                            cursorIndex = 0;
                                            listLines.removeAllElements();
                                            for (int j = 0; j < TitleMenu.helpTexts.length; ++j) {
                                                DrawUtil.wrapText(listLines,
                                                        TitleMenu.helpTexts[j],
                                                        136, 0);
                                            }
                                            listPage = 1;
                                            pageCount = listLines.size() % 6 == 0
                                                    ? listLines.size()
                                                            / 6
                                                    : listLines.size() / 6 + 1;
                                            break;
                                        case 5 :
                                            subState = 5;
                                            break;
                                    }
                                    break;
                                case -4 :
                                case -3 :
                                default :
                                    break;
                                case -2 :
                                    cursorIndex = ++cursorIndex > 5
                                            ? 0
                                            : cursorIndex;
                                    break;
                                case -1 :
                                    cursorIndex = --cursorIndex < 0
                                            ? 5
                                            : cursorIndex;
                                    break;
                            }
                            break;
                        case 1 :
                            break;
                        case 2 :
                        case 3 :
                            switch (i) {
                                case -7 :
                                    // Leaving the slot list puts the cursor back on the row that
                                    // opened it: subState 2 goes to row 1 and subState 3 goes to
                                    // row 2.
                                    cursorIndex = subState - 1;
                                    subState = 0;
                                    break;
                                case -6 :
                                case -5 :
                                    // Saving always asks first, with a prompt that depends on
                                    // whether the slot's label is the marker string 无记录. Loading
                                    // is only offered for slots whose label is not that marker.
                                    // Adding 4 gives subState 6 for save and 7 for load.
                                    if (subState == 2) {
                                        subState += 4;
                                        if (!Screen.saveSummaries[cursorIndex][0].equals("无记录")) {
                                            confirmMessage = "是否替换记录";
                                            break;
                                        }
                                        confirmMessage = "是否存储记录";
                                        break;
                                    }
                                    if (!Screen.saveSummaries[cursorIndex][0].equals("无记录")) {
                                        subState += 4;
                                        confirmMessage = "是否读取记录";
                                        break;
                                    }
                                    break;
                                case -4 :
                                case -3 :
                                default :
                                    break;
                                case -2 :
                                    // Three save slots, 0 to 2, with wrap.
                                    cursorIndex = ++cursorIndex > 2
                                            ? 0
                                            : cursorIndex;
                                    break;
                                case -1 :
                                    cursorIndex = --cursorIndex < 0
                                            ? 2
                                            : cursorIndex;
                                    break;
                            }
                            break;
                        case 4 :
                            switch (i) {
                                case -7 :
                                    listVisible = false;
                                    // Leaving help puts the cursor back on row 4 and drops the
                                    // wrapped lines.
                                    cursorIndex = 4;
                                    subState = 0;
                                    listLines.removeAllElements();
                                    break;
                                case -6 :
                                    break;
                                case -5 :
                                default :
                                    break;
                                case -4 :
                                case -3 :
                                    // The page number is clamped to the range 1 to pageCount
                                    // instead of wrapping.
                                    if (i == -3) {
                                        listPage = --listPage < 1
                                                ? 1
                                                : listPage;
                                    } else if (i == -4) {
                                        listPage = ++listPage > pageCount
                                                ? pageCount
                                                : listPage;
                                    }
                                    break;
                            }
                            break;
                        case 5 :
                            switch (i) {
                                case -7 :
                                    subState = 0;
                                    break;
                                case -6 :
                                    // Only -6 confirms leaving: gold is zeroed and screen 3 is
                                    // shown. -7 only dismisses the question.
                                    subState = 0;
                                    gold = 0;
                                    GameMIDlet.screen.switchScreen(3);
                                    break;
                            }
                            break;
                        case 6 :
                            switch (i) {
                                case -7 :
                                    // Subtracting 4 returns to the save slot list (6 becomes 2)
                                    // and removes the prompt.
                                    subState -= 4;
                                    if (!confirmMessage.equals("")) {
                                        confirmMessage = "";
                                        return;
                                    }
                                    break;
                                case -6 :
                                case -5 :
                                    // Writes the save using the current scene name as the slot's
                                    // label, then returns to the slot list.
                                    saveGame(cursorIndex, ScriptSystem.sceneName);
                                    subState -= 4;
                                    if (!confirmMessage.equals("")) {
                                        confirmMessage = "";
                                        return;
                                    }
                                    break;
                            }
                            break;
                        case 7 :
                            switch (i) {
                                case -7 :
                                    subState -= 4;
                                    if (!confirmMessage.equals("")) {
                                        confirmMessage = "";
                                        return;
                                    }
                                    break;
                                case -6 :
                                case -5 :
                                    // Loading hands off to another screen through switchToScene
                                    // and clears every menu position and extraCount, so the menu
                                    // starts clean on page 0 the next time it opens.
                                    GameScreen.hideSwitch = false;
                                    switchToScene(cursorIndex);
                                    menuPage = 0;
                                    subState = 0;
                                    heroIndex = 0;
                                    cursorIndex = 0;
                                    gridIndex = 0;
                                    scrollRow = 0;
                                    extraCount = 0;
                                    if (!confirmMessage.equals("")) {
                                        confirmMessage = "";
                                        return;
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
                case 4 :
                    switch (i) {
                        case -7 :
                            inTopMenu = true;
                            break;
                        case -6 :
                        case -5 :
                    }
                    break;
                case 7 :
                    if (subState == 1) {
                        switch (i) {
                            case -7 :
                                // -7 leaves the skill list for the top menu and drops the
                                // description lines.
                                heroIndex = 0;
                                gridIndex = 0;
                                scrollRow = 0;
                                subState = 0;
                                listVisible = false;
                                listLines.removeAllElements();
                                inTopMenu = true;
                                break;
                            case -6 :
                            case -5 :
                                break;
                            case -4 :
                                // Changing hero rebuilds heroChoiceIds for the new hero and
                                // selects its first skill. The description is
                                // Hero.buildDescription for that skill at the hero's current
                                // level, followed by the text from getUpgradeHint.
                                heroIndex = heroIndex == GameScreen.heroes.length
                                        - 1 ? 0 : heroIndex + 1;
                                gridIndex = 0;
                                scrollRow = 0;
                                refreshHeroSkillList();
                                setDescriptionLines(Hero.buildDescription(heroChoiceIds[gridIndex
                                        + scrollRow], GameScreen.heroes[heroIndex]
                                        .getSkillLevel(heroChoiceIds[gridIndex
                                                + scrollRow]))
                                        + getUpgradeHint(heroChoiceIds[gridIndex
                                                + scrollRow]), 146);
                                break;
                            case -3 :
                                heroIndex = (heroIndex == 0
                                        ? GameScreen.heroes.length
                                        : heroIndex) - 1;
                                gridIndex = 0;
                                scrollRow = 0;
                                refreshHeroSkillList();
                                setDescriptionLines(Hero.buildDescription(heroChoiceIds[gridIndex
                                        + scrollRow], GameScreen.heroes[heroIndex]
                                        .getSkillLevel(heroChoiceIds[gridIndex
                                                + scrollRow]))
                                        + getUpgradeHint(heroChoiceIds[gridIndex
                                                + scrollRow]), 146);
                                break;
                            case -2 :
                                // Eight-row window: gridIndex stays between 0 and 7 and scrollRow
                                // takes the rest. The description is reloaded even when the cursor
                                // cannot move further.
                                if (gridIndex + scrollRow + 1 < heroChoiceIds.length) {
                                    gridIndex++;
                                    if (gridIndex == 8) {
                                        gridIndex--;
                                        scrollRow++;
                                    }
                                }
                                setDescriptionLines(Hero.buildDescription(heroChoiceIds[gridIndex
                                        + scrollRow], GameScreen.heroes[heroIndex]
                                        .getSkillLevel(heroChoiceIds[gridIndex
                                                + scrollRow]))
                                        + getUpgradeHint(heroChoiceIds[gridIndex
                                                + scrollRow]), 146);
                                break;
                            case -1 :
                                // Same upward rule as the quest list: leave the top visible row
                                // first, then scroll, and stop at entry 0.
                                gridIndex--;
                                if (gridIndex < 0) {
                                    gridIndex++;
                                    scrollRow--;
                                    if (scrollRow < 0) {
                                        scrollRow = 0;
                                    }
                                }
                                setDescriptionLines(Hero.buildDescription(heroChoiceIds[gridIndex
                                        + scrollRow], GameScreen.heroes[heroIndex]
                                        .getSkillLevel(heroChoiceIds[gridIndex
                                                + scrollRow]))
                                        + getUpgradeHint(heroChoiceIds[gridIndex
                                                + scrollRow]), 146);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Draws a 176-px-wide panel centred on the screen; on a 240x320 screen the origin moves by
     * (32, 58). It then draws the top menu or the active page, the idle hint and the toast in that
     * order. Last, it undoes the translation and draws two 32x21 images in the bottom screen
     * corners.
     */
    public final void paint(Graphics g) {
        g.translate((Screen.width - 176) / 2, (Screen.height - 204) / 2);
        DrawUtil.drawConcentricRects(g, 0, 27, 176, 181);
        DrawUtil.drawCorners(g, 0, 27, 176, 208, menuImages[0]);
        g.setClip(0, 0, 176, 208);
        if (inTopMenu) {
            // Four framed rows 40 px apart. The highlight for menuPage is drawn over its frame,
            // then each row's label tile from menuImages[3].
            g.setClip(-100, -100, 300, 400);
            g.drawImage(menuImages[26], 88, -5, 17);
            for (int i = 0; i < 4; i++) {
                DrawUtil.drawPanelFrame(g, 12, 44 + i * 40, 152, 26,
                        menuImages[1]);
            }
            DrawUtil.drawTileShiftBack(g, menuImages[4], 0, 41, 44 + menuPage
                    * 40 + 4, 94, 19);
            for (int i = 0; i < 4; i++) {
                DrawUtil.drawTileShiftBack(g, menuImages[3], i, 50, 43 + i * 40
                        + 4, 75, 20);
            }
        } else {
            switch (menuPage) {
                case 0 :
                    paintHeroPage(g);
                    break;
                case 1 :
                    paintBagPage(g);
                    break;
                case 2 :
                    paintQuestPage(g);
                    break;
                case 3 :
                    paintSystemMenu(g);
                    break;
                case 4 :
                    paintLockedPage(g);
            }
        }
        if (hintVisible) {
            // The popup sits under the focused equipment row, but for lower rows it moves up: rows
            // 0 and 1 give y 76 and 97, while row 2 gives 118 - 108 = 10, row 3 gives 31 and row 4
            // gives 52.
            int offsetY = 76 + cursorIndex * 21;
            if (offsetY >= 118) {
                offsetY -= 108;
            }
            paintPopup(g, 13, offsetY, 150, 90, hintIndex);
        }
        // The toast is drawn after the pages, so it covers them; the three fills form a framed box
        // 26 px tall.
        if (!toastMessage.equals("")) {
            g.setClip(0, 89, 176, 26);
            g.setColor(4469521);
            g.fillRect(0, 89, 176, 26);
            g.setColor(15654314);
            g.fillRect(1, 90, 174, 24);
            g.setColor(3351057);
            g.fillRect(2, 91, 172, 22);
            g.setColor(15524828);
            g.drawString(toastMessage, 88, 91, 17);
        }
        g.translate(-((Screen.width - 176) / 2), -((Screen.height - 204) / 2));
        DrawUtil.drawTileShiftX(g, menuImages[2], 0, 0, Screen.height - 21,
                32, 21);
        DrawUtil.drawTileShiftX(g, menuImages[2], 1, Screen.width - 32,
                Screen.height - 21, 32, 21);
    }

    /**
     * Needs heroAnimation to be loaded, because drawFrame is called without a check. Draws the
     * hero tabs, the stat panel, the hp/mp/rage bars, the five equipment icons and, on subState 1,
     * the row cursor.
     */
    private void paintHeroPage(Graphics g) {
        g.setClip(-100, -100, 300, 400);
        g.drawImage(menuImages[26], 88, -5, 17);
        DrawUtil.drawTileShiftBack(g, menuImages[3], menuPage, 50, 11, 75, 20);
        // Tabs of the other heroes are drawn back to front, the selected one last.
        int otherIndex = 0;
        // Finds the highest hero index that is not selected. With 3 heroes and heroIndex 1 it is
        // 2; the loop below then draws tab 2, skips 1 and draws tab 0.
        for (int i = GameScreen.heroes.length - 1; i >= 0; i--) {
            if (i != heroIndex) {
                otherIndex = i;
                break;
            }
        }
        for (int i = 0; i < GameScreen.heroes.length - 1; i++) {
            DrawUtil.drawTileShiftBack(g, slotImage, otherIndex,
                    12 + otherIndex * 44, 37, 64, 17);
            otherIndex--;
            if (otherIndex == heroIndex) {
                otherIndex--;
            }
        }
        DrawUtil.tileImage(g, 12, 37, 152, 17, panelImage);
        DrawUtil.drawTileShiftBack(g, slotImage, heroIndex, 12 + heroIndex * 44,
                37, 64, 17);
        g.setClip(0, 0, 176, 208);
        g.setColor(16440920);
        g.drawRect(11 + heroIndex * 44, 36, 65, 18);
        g.drawImage(menuImages[27], 24, 68, 0);
        int i;
        // Five equipment rows 21 px apart, matching cursorIndex 0 to 4 and the cursor drawn at 63
        // + cursorIndex*21.
        for (i = 0; i < 5; i++) {
            g.drawImage(menuImages[10], 12, 57 + i * 21, 0);
        }
        for (i = 0; i < 6; i++) {
            g.drawImage(menuImages[19], 113, 57 + i * 12, 0);
        }
        for (i = 0; i < 2; i++) {
            g.drawImage(menuImages[18], 125, 133 + i * 13, 0);
        }
        DrawUtil.drawBeveledBar(g, 33, 132, 63, 27, 7104604);
        g.setColor(1845551);
        g.fillRect(34, 157, 61, 2);
        g.drawLine(33, 156, 33, 157);
        g.drawLine(95, 156, 95, 157);
        g.drawImage(menuImages[14], 52, 151, 0);
        DrawUtil.drawNumberSpaced(g, menuImages[6], 67, 152, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].level),
                GameScreen.heroes[heroIndex].level, 4);
        DrawUtil.drawTileShiftBack(g, menuImages[20], heroIndex, 32, 60, 40, 13);
        heroAnimation.drawFrame(g, 64, 147);
        for (i = 0; i < 6; i++) {
            DrawUtil.drawTileShiftX(g, menuImages[12], i, 100, 58 + i * 12, 11,
                    11);
        }
        for (i = 0; i < 2; i++) {
            DrawUtil.drawTileShiftBack(g, menuImages[13], i, 99, 134 + i * 13,
                    22, 11);
        }
        DrawUtil.drawBeveledBar(g, 12, 162, 152, 35, 7104604);
        g.drawImage(menuImages[15], 115, 175, 0);
        DrawUtil.drawNumberSpaced(g, menuImages[6], 130, 176, 5, 7,
                DrawUtil.digitCount(gold), gold, 4);
        for (i = 0; i < 3; i++) {
            DrawUtil.drawTileShiftBack(g, menuImages[17], i, 17, 162 + i * 12,
                    11, 11);
            DrawUtil.drawTileShiftBack(g, menuImages[24], 3, 34, 171 + i * 9,
                    65, 5);
            DrawUtil.drawTileShiftBack(g, menuImages[24], 3, 35, 172 + i * 9,
                    65, 5);
        }
        // Each bar is the full bar image drawn through a clip whose width comes from
        // DrawUtil.scaleValue(62, current, maximum), so only that part of the image shows.
        g.setClip(34, 171, DrawUtil.scaleValue(62,
                GameScreen.heroes[heroIndex].hp,
                GameScreen.heroes[heroIndex].maxHp), 5);
        g.drawImage(menuImages[24], 34, 171, 0);
        // Glyph 10 of the digit sheet is drawn at x 61 as a separator: the current value uses
        // drawNumberSpacedRight at x 61 and the maximum uses drawNumberSpaced from x 66.
        DrawUtil.drawTileShiftX(g, menuImages[6], 10, 61, 166, 5, 7);
        DrawUtil.drawNumberSpaced(g, menuImages[6], 66, 166, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].maxHp),
                GameScreen.heroes[heroIndex].maxHp, 4);
        DrawUtil.drawNumberSpacedRight(g, menuImages[6], 61, 166, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].hp),
                GameScreen.heroes[heroIndex].hp, 4);
        g.setClip(34, 180, DrawUtil.scaleValue(62,
                GameScreen.heroes[heroIndex].mp,
                GameScreen.heroes[heroIndex].maxMp), 5);
        g.drawImage(menuImages[24], 34, 175, 0);
        DrawUtil.drawTileShiftX(g, menuImages[6], 10, 61, 175, 5, 7);
        DrawUtil.drawNumberSpaced(g, menuImages[6], 66, 175, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].maxMp),
                GameScreen.heroes[heroIndex].maxMp, 4);
        DrawUtil.drawNumberSpacedRight(g, menuImages[6], 61, 175, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].mp),
                GameScreen.heroes[heroIndex].mp, 4);
        g.setClip(34, 189, DrawUtil.scaleValue(62,
                GameScreen.heroes[heroIndex].rage,
                GameScreen.heroes[heroIndex].maxRage), 5);
        g.drawImage(menuImages[24], 34, 179, 0);
        DrawUtil.drawTileShiftX(g, menuImages[6], 10, 61, 184, 5, 7);
        DrawUtil.drawNumberSpaced(g, menuImages[6], 66, 184, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].maxRage),
                GameScreen.heroes[heroIndex].maxRage, 4);
        DrawUtil.drawNumberSpacedRight(g, menuImages[6], 61, 184, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].rage),
                GameScreen.heroes[heroIndex].rage, 4);
        DrawUtil.drawNumberSpacedRight(g, menuImages[6], 158, 136, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].exp),
                GameScreen.heroes[heroIndex].exp, 4);
        DrawUtil.drawNumberSpacedRight(g, menuImages[6], 158, 149, 5, 7,
                DrawUtil.digitCount(GameScreen.heroes[heroIndex].expThreshold),
                GameScreen.heroes[heroIndex].expThreshold, 4);
        // Six stat values, one per 12-px row in this order, next to the six icons drawn above.
        int[] values = new int[6];
        values[0] = GameScreen.heroes[heroIndex].attackBonus;
        values[1] = GameScreen.heroes[heroIndex].defenseBonus;
        values[2] = GameScreen.heroes[heroIndex].getDefensePoints();
        values[3] = GameScreen.heroes[heroIndex].rawAttack;
        values[4] = GameScreen.heroes[heroIndex].rawDefense;
        values[5] = GameScreen.heroes[heroIndex].getAttackPoints();
        for (i = 0; i < 6; i++) {
            DrawUtil.drawNumberSpacedRight(g, menuImages[6], 134, 60 + i * 12,
                    5, 7, DrawUtil.digitCount(values[i]), values[i], 4);
        }
        for (i = 0; i < 5; i++) {
            // Each item id is split into id / 10 and id % 10 to pick a cell of the icon sheet; id
            // 37 gives 3 and 7.
            DrawUtil.drawTileShiftXY(g, menuImages[25],
                    GameScreen.heroes[heroIndex].equippedSkills[i] / 10,
                    GameScreen.heroes[heroIndex].equippedSkills[i] % 10, 13,
                    58 + i * 21, 16, 16);
        }
        if (subState == 1) {
            DrawUtil.drawTileShiftX(g, cursorImage, 0, 1, 63 + cursorIndex * 21,
                    15, 10);
        }
    }

    /**
     * Draws the 8x4 item grid for the current category with icon and stack count per cell. When
     * the grid has focus it also draws the cell cursor, the description box and the popup for the
     * current bag step.
     */
    private void paintBagPage(Graphics g) {
        g.setClip(-100, -100, 300, 400);
        g.drawImage(menuImages[26], 88, -5, 17);
        DrawUtil.drawTileShiftBack(g, menuImages[3], menuPage, 50, 11, 75, 20);
        DrawUtil.drawTileShiftXY(g, menuImages[11], 0, 1, 73, 38, 20, 22);
        DrawUtil.drawBeveledBar(g, 12, 63, 141, 73, 7104604);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                g.drawImage(menuImages[10], 14 + j * 17, 65 + i * 17, 0);
            }
        }
        int i;
        // Item i goes to column i % 8 and row i >> 3, 17 px apart. For i = 10 that is column 2,
        // row 1, so the icon sits at (49, 83), with the count drawn 15 px further right.
        for (i = 0; i < getSlotsByCategory(cursorIndex).length; i++) {
            DrawUtil.drawTileShiftXY(
                    g,
                    menuImages[25],
                    itemSlots[getSlotsByCategory(cursorIndex)[i]][0] / 10,
                    itemSlots[getSlotsByCategory(cursorIndex)[i]][0] % 10,
                    15 + i % 8 * 17, 66 + (i >> 3) * 17, 16, 16);
            DrawUtil.drawNumberSpacedRight(g, menuImages[6], 30 + i % 8 * 17,
                    65 + (i >> 3) * 17, 5, 7, DrawUtil.digitCount(itemSlots[getSlotsByCategory(cursorIndex)[i]][1]),
                    itemSlots[getSlotsByCategory(cursorIndex)[i]][1], 4);
        }
        DrawUtil.drawBeveledBar(g, 12, 143, 152, 53, 7104604);
        DrawUtil.drawScrollBarVertical(g, 155, 77, 0, 45, 0, 4, menuImages[8]);
        if (subState > 0) {
            DrawUtil.resetClip(g);
            // The cursor uses the same 17-px cell pitch as the icons, offset to the left of the
            // cell.
            g.drawImage(cursorImage, 5 + (gridIndex % 8 * 17), 70
                    + (gridIndex >> 3) * 17, 0);
            // The description is drawn only for a filled cell, clipped to the 45-px box and
            // shifted up by listScroll.
            if (gridIndex < getSlotsByCategory(cursorIndex).length) {
                g.setColor(14544622);
                g.setClip(15, 147, 146, 45);
                for (int j = 0; j < listLines.size(); j++) {
                    g.setColor(14544622);
                    g.drawString((String) listLines.elementAt(j), 15,
                            147 + j * 20 - listScroll, 0);
                }
            }
            // Each bag step has its own popup: the options for step 2, a hero list sized 37 + 21
            // px per extra hero for step 3 (79 px with 3 heroes), a full-panel prompt for step 4
            // and the slot row for step 5.
            switch (subState) {
                case 2 :
                    paintPopup(g, 48, 65, 80, 56, 1);
                    break;
                case 3 :
                    paintPopup(g, 48, 65, 80,
                            37 + (GameScreen.heroes.length - 1) * 21, 2);
                    break;
                case 4 :
                    paintPopup(g, 0, 0, 176, 208, 4);
                    break;
                case 5 :
                    paintPopup(g, 38, 80, 100, 30, 3);
                    break;
                default :
                    return;
            }
        }
    }

    /**
     * Rebuilds heroChoiceIds as the hero's class skills followed by its special skills; 4 class
     * and 2 special skills give a 6-entry array with the special ones at indexes 4 and 5.
     */
    private void refreshHeroSkillList() {
        heroChoiceIds = null;
        heroChoiceIds = new int[GameScreen.heroes[heroIndex].classSkills.length
                + GameScreen.heroes[heroIndex].classSpecialSkills.length];
        for (int i = 0; i < GameScreen.heroes[heroIndex].classSkills.length; i++) {
            heroChoiceIds[i] = GameScreen.heroes[heroIndex].classSkills[i];
        }
        for (int i = 0; i < GameScreen.heroes[heroIndex].classSpecialSkills.length; i++) {
            heroChoiceIds[i + GameScreen.heroes[heroIndex].classSkills.length] = GameScreen.heroes[heroIndex].classSpecialSkills[i];
        }
    }

    /**
     * Shown for menuPage 4: a framed picture with a fixed outlined caption.
     */
    private void paintLockedPage(Graphics g) {
        g.setClip(-100, -100, 300, 400);
        g.drawImage(menuImages[26], 88, -5, 17);
        DrawUtil.drawTileShiftBack(g, menuImages[3], menuPage, 50, 11, 75, 20);
        DrawUtil.drawBeveledBar(g, 12, 41, 152, 155, 7104604);
        g.drawImage(menuImages[9], 14, 43, 0);
        DrawUtil.drawOutlinedString(g, "暂未开启", 88, 160, 3416064, 16774576, 17);
    }

    /**
     * Draws the category tab, up to three visible list entries with their completion state, the
     * scroll bar, and, while the list has focus, the description box and the row cursor.
     */
    private void paintQuestPage(Graphics g) {
        g.setClip(-100, -100, 300, 400);
        g.drawImage(menuImages[26], 88, -5, 17);
        DrawUtil.drawTileShiftBack(g, menuImages[3], menuPage, 50, 11, 75, 20);
        // The loop body runs once, drawing the tab image for category 0 or the other one.
        for (int i = 0; i < 1; i++) {
            DrawUtil.drawTileShiftBack(g, menuImages[22], cursorIndex == 0 ? 0 : 1,
                    12, 40, 37, 14);
            DrawUtil.drawTileShiftXY(g, menuImages[23], 0, cursorIndex == 0 ? 0 : 1,
                    15, 42, 27, 12);
        }
        DrawUtil.drawBeveledBar(g, 12, 54, 134, 82, 7104604);
        g.fillRect(12, 54, 1, 1);
        if (getCategoryCount(cursorIndex) == 0) {
            g.setColor(14544622);
            g.drawString("没有任何" + (cursorIndex == 2 ? "成就" : "任务"), 80, 80, 17);
        } else {
            for (int i = 0; i < 3; i++) {
                g.drawImage(menuImages[7], 15, 78 + i * 25, 0);
            }
        }
        DrawUtil.drawBeveledBar(g, 12, 143, 152, 53, 7104604);
        DrawUtil.drawScrollBarVertical(g, 151, 68, getCategoryCount(cursorIndex), 54,
                scrollRow, 2, menuImages[8]);
        DrawUtil.resetClip(g);
        // Visible entries run from scrollRow up to two more, bounded by the list length. Each row
        // is 25 px below the previous one, matching the cursor drawn at 63 + gridIndex*25.
        for (int row = scrollRow; row < getCategoryCount(cursorIndex)
                && row < scrollRow + 3; row++) {
            g.setColor(GameScreen.missionDone[getCategoryItems(cursorIndex)[row]]
                    ? 9539985
                    : 15065473);
            // Only the title before the first full-width colon is drawn here; the body after it
            // goes to the description box. Completed entries use the first colour and, except in
            // category 2, also get a mark image.
            int colonIndex = GameScreen.missionNames[getCategoryItems(cursorIndex)[row]]
                    .indexOf("：");
            g.drawString(GameScreen.missionNames[getCategoryItems(cursorIndex)[row]]
                    .substring(0, colonIndex), 80, 78 + (row - scrollRow) * 25 - 1, 33);
            if (GameScreen.missionDone[getCategoryItems(cursorIndex)[row]]
                    && cursorIndex != 2) {
                g.drawImage(menuImages[5], 140, 77 + (row - scrollRow) * 25, 40);
            }
        }
        if (subState > 0) {
            g.setClip(15, 147, 146, 45);
            g.setColor(14544622);
            for (int i = 0; i < listLines.size(); i++) {
                g.drawString((String) listLines.elementAt(i), 15,
                        147 + i * 20 - listScroll, 0);
            }
            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawImage(cursorImage, 22, 63 + gridIndex * 25, 0);
        }
    }

    /**
     * Draws the six rows with a highlight bar under the cursor row. Depending on subState it then
     * adds the save/load slot list with its prompt, a help page, or the exit question.
     */
    private void paintSystemMenu(Graphics g) {
        g.setClip(-100, -100, 300, 400);
        g.drawImage(menuImages[26], 88, -5, 17);
        DrawUtil.drawTileShiftBack(g, menuImages[3], menuPage, 50, 11, 75, 20);
        // The highlight bar follows cursorIndex with the same 23-px pitch as the labels.
        DrawUtil.drawBeveledBar(g, 16, 48 + cursorIndex * 23, 144, 22, 7104604);
        g.setClip(0, 0, 176, 208);
        for (int i = 0; i < 6; i++) {
            // The sound row places its label two sample character widths left of centre and the
            // on/off text one width right of centre, instead of centring the label.
            if (i == 3) {
                DrawUtil.drawOutlinedString(g, menuLabels[i], 88
                                - DrawUtil.sampleCharWidth * 2, 50 + i * 23, 2632238,
                        12832398, 0);
                DrawUtil.drawOutlinedString(g,
                        Screen.soundOn ? "开" : "关",
                        88 + DrawUtil.sampleCharWidth, 50 + i * 23, 2632238,
                        12832398, 0);
            } else {
                DrawUtil.drawOutlinedString(g, menuLabels[i], 88,
                        50 + i * 23, 2632238, 12832398, 17);
            }
        }
        // Save picking, load picking and their two confirm steps share one slot list, and the
        // confirm prompt is drawn over it when set.
        switch (subState) {
            case 2 :
            case 3 :
            case 6 :
            case 7 :
                DrawUtil.resetClip(g);
                g.setColor(655373);
                g.fillRect(13, 42, 150, 150);
                g.setColor(10652252);
                g.drawRect(14, 43, 147, 147);
                g.drawRect(15, 44, 145, 145);
                g.setColor(3421983);
                g.fillRect(18, 47, 140, 140);
                for (int i = 0; i < 3; i++) {
                    // A slot with a null label draws only its empty frame. Otherwise the label and
                    // the time text (summary entries 0 and 2) are drawn, with the cursor row in
                    // the brighter colour.
                    if (Screen.saveSummaries[i][0] != null) {
                        g.setColor(cursorIndex == i ? 12832398 : 10726329);
                        g.drawString(Screen.saveSummaries[i][0], 88,
                                50 + i * 46, 17);
                        g.drawString(Screen.saveSummaries[i][2], 88,
                                69 + i * 46, 17);
                    }
                    g.setColor(8290920);
                    g.drawRect(20, 49 + i * 46, 135, 43);
                }
                g.setColor(42);
                g.drawRect(18, 47 + cursorIndex * 46, 139, 47);
                g.setColor(14544622);
                g.drawRect(19, 48 + cursorIndex * 46, 137, 45);
                if (!confirmMessage.equals("")) {
                    g.setClip(0, 89, 176, 26);
                    g.setColor(4469521);
                    g.fillRect(0, 89, 176, 26);
                    g.setColor(15654314);
                    g.fillRect(1, 90, 174, 24);
                    g.setColor(3351057);
                    g.fillRect(2, 91, 172, 22);
                    g.setColor(15524828);
                    g.drawString(confirmMessage, 88, 91, 17);
                }
                break;
            case 4 :
                DrawUtil.resetClip(g);
                g.setColor(655373);
                g.fillRect(13, 42, 150, 150);
                g.setColor(10066397);
                g.drawRect(14, 43, 147, 147);
                g.drawRect(15, 44, 145, 145);
                g.setColor(5264222);
                g.fillRect(18, 47, 140, 140);
                g.setColor(14544622);
                for (int i = 0; i < 6
                        && (listPage - 1) * 6 + i < listLines.size(); i++) {
                    g.drawString((String) listLines.elementAt((listPage - 1)
                            * 6 + i), 20, 49 + i * 20, 20);
                }
                g.drawString(listPage + "/" + pageCount, 88, 187, 33);
                break;
            case 5 :
                DrawUtil.resetClip(g);
                g.setColor(655373);
                g.fillRect(13, 42, 150, 150);
                g.setColor(10066397);
                g.drawRect(14, 43, 147, 147);
                g.drawRect(15, 44, 145, 145);
                g.setColor(5264222);
                g.fillRect(18, 47, 140, 140);
                g.setColor(14544622);
                g.drawString("是否退出游戏", 88, 80, 17);
                g.drawString("是", 20, 187, 36);
                g.drawString("否", 156, 187, 40);
                break;
        }
    }

    /**
     * destRight and destBottom are used as the left and top of the box. The box is the tiled panel
     * image, three nested one-pixel borders and corner images 4 px outside it; mode then picks the
     * content.
     */
    private void paintPopup(Graphics g, int destRight, int destBottom,
            int width, int height, int mode) {
        int lineGap = DrawUtil.lineHeight - 3;
        DrawUtil.tileImage(g, destRight, destBottom, width, height,
                panelImage);
        // Each pass insets the rectangle by one pixel and shrinks it by two, using a different
        // colour for each of the three borders.
        for (int i = 0; i < 3; i++) {
            switch (i) {
                default :
                    break;
                case 0 :
                    g.setColor(2297600);
                    break;
                case 1 :
                    g.setColor(16774603);
                    break;
                case 2 :
                    g.setColor(5457693);
            }
            g.drawRect(destRight + i, destBottom + i, width - 1 - 2 * i,
                    height - 1 - 2 * i);
        }
        DrawUtil.drawCorners(g, destRight - 4, destBottom - 4, width + 8,
                height + 8, menuImages[0]);
        switch (mode) {
            case 0 : {
                // Mode 0 shows the item in the focused equipment row. An empty row (-1) leaves the
                // box blank. The name carries the item's level from itemStats[id][5], coloured by
                // levelColors.
                if (GameScreen.heroes[heroIndex].equippedSkills[cursorIndex] == -1) {
                    break;
                }
                String nameAndLevel = GameScreen.itemTexts[GameScreen.heroes[heroIndex].equippedSkills[cursorIndex]][0]
                        + " Lv"
                        + GameScreen.itemStats[(GameScreen.heroes[heroIndex].equippedSkills[cursorIndex])][5];
                g.setColor(levelColors[GameScreen.itemStats[GameScreen.heroes[heroIndex]
                                .equippedSkills[cursorIndex]][5]]);
                g.drawString(nameAndLevel, destRight + 10, destBottom + 8, 0);
                String stats = GameScreen.itemTexts[GameScreen.heroes[heroIndex].equippedSkills[cursorIndex]][1];
                // Keeps the item text up to the first full-width comma and splits it at the first
                // space into two lines.
                stats = stats.substring(0, stats.indexOf("，"));
                g.setColor(4063160);
                g.drawString(stats.substring(0, stats.indexOf(" ")), destRight + 10,
                        destBottom + 8 + lineGap, 0);
                g.drawString(stats.substring(stats.indexOf(" ") + 1), destRight + 10,
                        destBottom + 8 + lineGap * 2, 0);
                break;
            }
            case 1 :
                g.setColor(14544622);
                g.drawString(actionLabel, 88, destBottom + 5, 17);
                g.drawString(secondActionLabel, 88, destBottom + 27, 17);
                // The cursor sits 22 px lower for option 1, matching the 22-px gap between the two
                // labels.
                g.drawImage(cursorImage, destRight + 8, destBottom + 10 + choiceIndex
                        * 22, 0);
                return;
            case 2 :
                // Hero 0 is drawn in the dim colour when category 2 is active, which matches the
                // bag rule that refuses hero 0 there.
                for (int i = 0; i < GameScreen.heroes.length; i++) {
                    if (i == 0 && cursorIndex == 2) {
                        g.setColor(5523265);
                    } else {
                        g.setColor(14544622);
                    }
                    g.drawString(GameScreen.characterNames[i], 88, destBottom
                            + 5 + i * 22, 17);
                }
                g.drawImage(cursorImage, destRight + 8, destBottom + 10 + heroIndex
                        * 22, 0);
                return;
            case 3 :
                // Mode 3 lays the hero's skill slots out in a row 14 px apart, so the cursor at
                // choiceIndex*14 follows the -4/-3 keys of the slot step. Each slot shows cell
                // skillIds[0][i] + 1 of the level image.
                for (int i = 0; i < GameScreen.heroes[heroIndex].skillCount; i++) {
                    DrawUtil.drawTileShiftX(
                            g,
                            levelImage,
                            GameScreen.heroes[heroIndex].skillIds[0][i] + 1,
                            destRight + 15 + i * 14, destBottom + 9, 11, 12);
                }
                DrawUtil.resetClip(g);
                g.drawImage(cursorImage, destRight + choiceIndex * 14, destBottom
                        + 10, 0);
                return;
            case 4 :
                g.setColor(14544622);
                // The price shown is the same half price, with integer division, that the sell
                // step adds to gold.
                g.drawString(
                        "卖出可获得"
                                + GameScreen.itemStats[itemSlots[getSlotsByCategory(cursorIndex)[gridIndex]][0]][1]
                                / 2 + "金钱", 88, 70, 17);
                g.drawString("是", 5, 203, 36);
                g.drawString("否", 171, 203, 40);
                break;
            case 5 :
                // Mode 5 lists the skill slots vertically, 25 px apart, with the socketed item's
                // name in its level colour, or a fixed text when the slot type is -1.
                for (int i = 0; i < GameScreen.heroes[heroIndex].skillCount; i++) {
                    DrawUtil.drawTileShiftX(
                            g,
                            levelImage,
                            GameScreen.heroes[heroIndex].skillIds[0][i] + 1,
                            destRight + 15, destBottom + 9 + i * 25, 11, 12);
                    DrawUtil.resetClip(g);
                    g.setColor(GameScreen.heroes[heroIndex].skillIds[0][i] != -1
                            ? levelColors[GameScreen.itemStats[(GameScreen.heroes[heroIndex].skillIds[1][i])][5]]
                            : 14544622);
                    g.drawString(GameScreen.heroes[heroIndex].skillIds[0][i] != -1
                            ? GameScreen.itemTexts[(GameScreen.heroes[heroIndex].skillIds[1][i])][0]
                            : "未镶嵌", destRight + 35, destBottom + 5 + i
                            * 25, 0);
                }
                g.setColor(14544622);
                g.drawString("点击镶嵌", 95, 156, 33);
                break;
        }
    }

    /**
     * Appends an id to the first list by building an array one element larger. The count is a
     * byte, so it wraps after 127 entries. Also resets the mission hint animation and sets its
     * flag.
     */
    public static void addUseItem(int id) {
		byte[] arrby;
        useItemCount=(byte)(useItemCount+1);
        arrby = new byte[useItemCount];
        for (int i = 0; i < useItemIds.length; i++) {
            arrby[i] = useItemIds[i];
        }
        arrby[useItemIds.length] = (byte) id;
        useItemIds = arrby;
        GameScreen.missionHint.setSequence(0);
        GameScreen.showMission = true;
    }

    /**
     * Same append as addUseItem, for the second list.
     */
    public static void addEquipItem(int i) {
		byte[] arrby;
        equipItemCount=(byte)(equipItemCount+1);
        arrby = new byte[equipItemCount];
        for (int j = 0; j < equipItemIds.length; j++) {
            arrby[j] = equipItemIds[j];
        }
        arrby[equipItemIds.length] = (byte) i;
        equipItemIds = arrby;
        GameScreen.missionHint.setSequence(0);
        GameScreen.showMission = true;
    }

    /**
     * Same append for the third list. It also shows the step hint and marks missionDone for the
     * id, so ids in this list double as missionDone indexes.
     */
    public static void addSoulItem(int i) {
		byte[] arrby;
        soulItemCount=(byte)(soulItemCount+1);
        arrby = new byte[soulItemCount];
        for (int j = 0; j < soulItemIds.length; j++) {
            arrby[j] = soulItemIds[j];
        }
        arrby[soulItemIds.length] = (byte) i;
        soulItemIds = arrby;
        GameScreen.stepHint.setSequence(0);
        GameScreen.showStep = true;
        GameScreen.missionDone[i] = true;
    }

    /**
     * Sets the missionDone flag for id i and logs the id to standard output.
     */
    public static void markItemChanged(int i) {
        GameScreen.missionDone[i] = true;
        System.out.println("改变 " + i);
    }

    /**
     * Copies every entry that differs from id, in order, into an array one element shorter. This
     * relies on id occurring exactly once in useItemIds.
     */
    public static void removeUseItem(int id) {
		byte[] arrby;

        useItemCount=(byte)(useItemCount-1);
        arrby = new byte[useItemCount];
        int index = 0;
        for (int i = 0; i < useItemIds.length; i++) {
            if (useItemIds[i] != id) {
                arrby[index] = useItemIds[i];
                index++;
                GameScreen.showMission = false;
            }
        }
        useItemIds = arrby;
    }

    /**
     * Removes one unit from a slot. A stack of 1 is deleted by shifting the later rows up one
     * place: with 4 rows, deleting slot 1 moves rows 2 and 3 to 1 and 2, and itemCount becomes 3.
     * A larger stack only has its count decremented. Nothing happens when itemCount is 0.
     */
    public static void consumeSlot(int slotIndex) {
        if (itemCount > 0) {
            if (itemSlots[slotIndex][1] == 1) {
                for (; slotIndex < itemCount - 1; slotIndex++) {
                    itemSlots[slotIndex][0] = itemSlots[slotIndex + 1][0];
                    itemSlots[slotIndex][1] = itemSlots[slotIndex + 1][1];
                }
                itemCount--;
            } else {
                itemSlots[slotIndex][1]=(byte)(itemSlots[slotIndex][1]-1);
            }
        }
    }

    /**
     * Finds the first row holding itemId and, only if its stack has at least count units, consumes
     * one unit through consumeSlot. Only that first matching row is checked.
     */
    public static void reduceSlotCount(int itemId, int count) {
		int i ;
        for (i = 0; i < itemCount; i++) {
            if (itemSlots[i][0] == itemId) {
                if (itemSlots[i][1] >= count) {
                    consumeSlot(i);
                }
                return;
            }
        }
    }

    /**
     * Two passes over the used rows: the first counts matches so the result array has the exact
     * size, the second fills it. The type code is the low byte of itemStats[id][0], and 100 marks
     * usable items. The result is slot indexes in ascending order, and an empty bag gives an empty
     * array.
     */
    private static int[] findUsableSlots() {
        int count = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 100) {
                count++;
            }
        }
        int[] result = new int[count];
        int index = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 100) {
                result[index] = i;
                index++;
            }
        }
        return result;
    }

    /**
     * Same two-pass scan, selecting type code 9.
     */
    private static int[] findCollectibleSlots() {
        int count = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 9) {
                count++;
            }
        }
        int[] result = new int[count];
        int index = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 9) {
                result[index] = i;
                index++;
            }
        }
        return result;
    }

    /**
     * Same two-pass scan, selecting type code 10.
     */
    private static int[] findEquipSlots() {
        int count = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 10) {
                count++;
            }
        }
        int[] result = new int[count];
        int index = 0;
        for (int i = 0; i < itemCount; i++) {
            if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 10) {
                result[index] = i;
                index++;
            }
        }
        return result;
    }

    /**
     * Adds count units of itemId to the table. It merges into an existing stack where possible;
     * otherwise it inserts usable items into their sorted position and appends types 9 and 10.
     */
    public static void addItemToSlots(int itemId, int count) {
		int j;
		byte[][] arrarrby;
        int i = 0;
        // Shifting rows writes up to index itemCount + 1, so the table is grown whenever fewer
        // than two free rows remain: with 10 rows and itemCount 9 it becomes 19 rows. Row
        // references are copied and the extra rows are new.
        if (itemCount + 1 >= itemSlots.length) {
            byte[][] arrby = new byte[itemCount + 10][2];
            System.arraycopy(itemSlots, 0, arrby, 0, itemCount);
            itemSlots = arrby;
        }
        for (i = 0; i < itemCount; i++) {
            // Merges only while the stack stays under 99: 97 + 1 goes into the stack, but 98 + 1
            // starts a new row for the same id.
            if (itemSlots[i][0] == itemId && itemSlots[i][1] + count < 99) {
                itemSlots[i][1]=(byte)(itemSlots[i][1]+count);
                return;
            }
        }
        // Type-100 items are kept sorted by id, ahead of all other items.
        if ((GameScreen.itemStats[itemId][0] & 0xff) == 100) {
            // The first usable row with a larger id, or the first non-usable row, marks the
            // insertion point. Later rows shift down one place before the new row is written. With
            // usable ids 3 and 8 followed by an equip row, id 5 lands between 3 and 8, and id 9
            // lands just before the equip row.
            for (i = 0; i < itemCount; i++) {
                if ((GameScreen.itemStats[itemSlots[i][0]][0] & 0xff) == 100) {
                    if (itemSlots[i][0] > itemId) {
                        for (j = itemCount; j >= i; j--) {
                            itemSlots[j + 1][0] = itemSlots[j][0];
                            itemSlots[j + 1][1] = itemSlots[j][1];
                        }
                        itemSlots[i][0]=(byte)itemId;
                        itemSlots[i][1]=(byte)count;
                        itemCount++;
                        return;
                    }
                } else {
                    for (j = itemCount; j >= i; j--) {
                        itemSlots[j + 1][0] = itemSlots[j][0];
                        itemSlots[j + 1][1] = itemSlots[j][1];
                    }
                    itemSlots[i][0]=(byte)itemId;
                    itemSlots[i][1]=(byte)count;
                    itemCount++;
                    return;
                }
            }
            arrarrby = itemSlots;
        } else {
            // Items whose raw type field is neither 9 nor 10 are not stored at all.
            if (GameScreen.itemStats[itemId][0] != 9
                    && GameScreen.itemStats[itemId][0] != 10) {
                return;
            }
            arrarrby = itemSlots;
        }
        // Appends the new row after the last used row; this is also reached by usable items when
        // every used row is usable with a smaller or equal id.
        arrarrby[itemCount][0] = (byte) itemId;
        itemSlots[itemCount][1]=(byte)count;
        itemCount++;
    }

    /**
     * Sets Screen.pendingRecord to the slot number plus 2, then switches to screen 4.
     */
    private static void switchToScene(int i) {
        Screen.pendingRecord = i + 2;
        GameMIDlet.screen.switchScreen(4);
    }

    /**
     * Sets the slot's label and date/time summary first, then writes the game state into one
     * record for the slot and the purchase state into record 3. The order of writes defines the
     * record layout, so changing an order or a width changes the format of every save. An
     * exception is only printed, and the summary has already been updated by then.
     */
    private void saveGame(int slotIndex, String label) {
		ByteArrayOutputStream byteStream;
        byteStream = null;
        int i = 0;
				DataOutputStream dataStream;
        dataStream = null;
        Screen.saveSummaries[slotIndex][0] = label;
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are year, month and day of month, and 11, 12 and 13 are hour,
        // minute and second. Months count from 0, hence the + 1. Values are not zero-padded, so
        // 9:05:03 becomes "9:5:3".
        scratchBuffer.append(calendar.get(1));
        scratchBuffer.append("/");
        scratchBuffer.append(calendar.get(2) + 1);
        scratchBuffer.append("/");
        scratchBuffer.append(calendar.get(5));
        Screen.saveSummaries[slotIndex][1] = scratchBuffer.toString();
        scratchBuffer.delete(0, scratchBuffer.length());
        scratchBuffer.append(calendar.get(11));
        scratchBuffer.append(":");
        scratchBuffer.append(calendar.get(12));
        scratchBuffer.append(":");
        scratchBuffer.append(calendar.get(13));
        Screen.saveSummaries[slotIndex][2] = scratchBuffer.toString();
        scratchBuffer.delete(0, scratchBuffer.length());
        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);
        try {
            int j;
			dataStream.writeShort(GameScreen.missionFlags.length);
            for (i = 0; i < GameScreen.missionFlags.length; ++i) {
                dataStream.writeByte(GameScreen.missionFlags[i]);
            }
            dataStream.writeInt(Screen.sceneId);
            dataStream.writeInt(TileMap.getCenterX());
            dataStream.writeInt(TileMap.getCenterY());
            dataStream.writeByte(GameScreen.currentStage);
            dataStream.writeByte(ScriptSystem.musicId);
            // The number of active heroes and their ids are written, but the full hero data below
            // always comes from three TitleMenu.heroes entries.
            dataStream.writeByte(GameScreen.heroes.length);
            for (i = 0; i < GameScreen.heroes.length; ++i) {
                dataStream.writeByte(GameScreen.heroes[i].id);
            }
            for (i = 0; i < 3; ++i) {
                TitleMenu.heroes[i].save(dataStream);
            }
            // No NPC count is written, so the NPC block has a fixed length of five ints per entry
            // of GameScreen.npcs.
            for (i = 0; i < GameScreen.npcs.length; ++i) {
                dataStream.writeInt(GameScreen.npcs[i].posX);
                dataStream.writeInt(GameScreen.npcs[i].posY);
                dataStream.writeInt(GameScreen.npcs[i].mapX);
                dataStream.writeInt(GameScreen.npcs[i].mapY);
                dataStream.writeInt(GameScreen.npcs[i].sequenceIndex);
            }
            // Slot count and extraCount as shorts, then two bytes (id, count) per used row; the
            // stale rows past itemCount are not saved.
            dataStream.writeShort(itemCount);
            dataStream.writeShort(extraCount);
            for (i = 0; i < itemCount; ++i) {
                for (j = 0; j < 2; ++j) {
                    dataStream.writeByte(itemSlots[i][j]);
                }
            }
            dataStream.writeInt(gold);
            dataStream.writeInt(crystals);
            dataStream.writeByte(useItemCount);
            for (i = 0; i < useItemCount; ++i) {
                dataStream.writeByte(useItemIds[i]);
            }
            dataStream.writeByte(equipItemCount);
            for (i = 0; i < equipItemCount; ++i) {
                dataStream.writeByte(equipItemIds[i]);
            }
            dataStream.writeByte(soulItemCount);
            for (i = 0; i < soulItemCount; ++i) {
                dataStream.writeByte(soulItemIds[i]);
            }
            // The flag count is written as a single byte before one boolean per flag.
            dataStream.writeByte(GameScreen.missionDone.length);
            for(i=0; i<GameScreen.missionDone.length; i++)
            					dataStream.writeBoolean(GameScreen.missionDone[i]);
            for (i = 0; i < GameScreen.powerSlots.length; ++i) {
                GameScreen.powerSlots[i].write(dataStream);
            }
            dataStream.writeBoolean(GameScreen.hasBonus);
            for (i = 0; i < GameScreen.characterStates.length; ++i) {
                dataStream.writeByte(GameScreen.characterStates[i]);
            }
            for (i = 0; i < GameScreen.characterFlags.length; ++i) {
                dataStream.writeBoolean(GameScreen.characterFlags[i]);
            }
            dataStream.writeInt(GameScreen.boxOpened.length);
            System.out.println("宝箱数 = " + GameScreen.boxOpened.length);
            for (i = 0; i < GameScreen.boxOpened.length; ++i) {
                dataStream.writeByte(GameScreen.boxOpened[i]);
            }
            // reset empties the byte buffer, so the same DataOutputStream can build the second
            // record from scratch.
            SaveStore.writeRecord(slotIndex, byteStream.toByteArray());
            byteStream.reset();
            // Record 3 holds the purchase state shared by all save slots.
            for (i = 0; i < PaymentMenu.purchaseCounts.length; ++i) {
                dataStream.writeByte(PaymentMenu.purchaseCounts[i]);
                dataStream.writeByte(PaymentMenu.unlockedFlags[i]);
            }
            SaveStore.writeRecord(3, byteStream.toByteArray());
            dataStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the item in slot i to hero j and sets a toast. It returns true when the table
     * changed (something was equipped or consumed) and false when nothing happened.
     */
    private boolean useItem(int i, int j) {
        idleTicks = 0;
        int itemId = itemSlots[i][0];
        switch (GameScreen.itemStats[itemId][0] & 0xff) {
            case 0 :
            case 1 :
            case 2 :
                // Type codes 0 to 2 are hero-specific weapons: the code must equal the hero index,
                // otherwise the toast names the hero the weapon belongs to.
                if ((GameScreen.itemStats[itemId][0] & 0xff) == j) {
                    equipItem(j, itemId, i, false);
                    toastMessage = "装备成功";
                    return true;
                }
                toastMessage = heroNames[(GameScreen.itemStats[itemId][0] & 0xff)]
                        + "专属武器";
                return false;
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 8 :
                equipItem(j, itemId, i, true);
                toastMessage = "装备成功";
                return true;
            case 9 :
                toastMessage = "收藏物品";
                return false;
            case 100 :
                // Usable items pack flags above the type code in itemStats[id][0]. Bits 12 and 13
                // must both be 0 for the item to work here. Bit 14 applies it to every hero
                // instead of hero j, and bits 8 and 9 pick hp (0), mp (1) or both (2). For example
                // 100 | 1 << 8 | 1 << 14 restores mp for all heroes.
                if ((GameScreen.itemStats[itemId][0] >> 12 & 3) == 0) {
                    if ((GameScreen.itemStats[itemId][0] >> 12 & 4) != 0) {
                        switch (GameScreen.itemStats[itemId][0] >> 8 & 3) {
                            case 0 :
                                for (int k = 0; k < GameScreen.heroes.length; k++) {
                                    // Restore is a fixed-point percentage: ((max << 10) / 100 *
                                    // itemStats[id][2] + itemStats[id][3]) >> 10, clamped to the
                                    // maximum. With maxHp 200 and 30%: 204800 / 100 = 2048, times
                                    // 30 is 61440, shifted down gives 60. itemStats[id][3] is in
                                    // 1/1024 units, so 10240 adds 10 more.
                                    GameScreen.heroes[k].hp += ((GameScreen.heroes[k].maxHp << 10) / 100
                                            * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                    if (GameScreen.heroes[k].hp > GameScreen.heroes[k].maxHp) {
                                        GameScreen.heroes[k].hp = GameScreen.heroes[k].maxHp;
                                    }
                                }
                                break;
                            case 1 :
                                for (int k = 0; k < GameScreen.heroes.length; k++) {
                                    GameScreen.heroes[k].mp += ((GameScreen.heroes[k].maxMp << 10) / 100
                                            * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                    if (GameScreen.heroes[k].mp > GameScreen.heroes[k].maxMp) {
                                        GameScreen.heroes[k].mp = GameScreen.heroes[k].maxMp;
                                    }
                                }
                                break;
                            case 2 :
                                for (int k = 0; k < GameScreen.heroes.length; k++) {
                                    GameScreen.heroes[k].hp += ((GameScreen.heroes[k].maxHp << 10) / 100
                                            * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                    if (GameScreen.heroes[k].hp > GameScreen.heroes[k].maxHp) {
                                        GameScreen.heroes[k].hp = GameScreen.heroes[k].maxHp;
                                    }
                                    GameScreen.heroes[k].mp += ((GameScreen.heroes[k].maxMp << 10) / 100
                                            * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                    if (GameScreen.heroes[k].mp > GameScreen.heroes[k].maxMp) {
                                        GameScreen.heroes[k].mp = GameScreen.heroes[k].maxMp;
                                    }
                                }
                        }
                    } else {
                        switch (GameScreen.itemStats[itemId][0] >> 8 & 3) {
                            case 0 :
                                GameScreen.heroes[j].hp += ((GameScreen.heroes[j].maxHp << 10) / 100
                                        * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                if (GameScreen.heroes[j].hp > GameScreen.heroes[j].maxHp) {
                                    GameScreen.heroes[j].hp = GameScreen.heroes[j].maxHp;
                                }
                                break;
                            case 1 :
                                GameScreen.heroes[j].mp += ((GameScreen.heroes[j].maxMp << 10) / 100
                                        * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                if (GameScreen.heroes[j].mp > GameScreen.heroes[j].maxMp) {
                                    GameScreen.heroes[j].mp = GameScreen.heroes[j].maxMp;
                                }
                                break;
                            case 2 :
                                GameScreen.heroes[j].hp += ((GameScreen.heroes[j].maxHp << 10) / 100
                                        * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                if (GameScreen.heroes[j].hp > GameScreen.heroes[j].maxHp) {
                                    GameScreen.heroes[j].hp = GameScreen.heroes[j].maxHp;
                                }
                                GameScreen.heroes[j].mp += ((GameScreen.heroes[j].maxMp << 10) / 100
                                        * GameScreen.itemStats[itemId][2] + GameScreen.itemStats[itemId][3]) >> 10;
                                if (GameScreen.heroes[j].mp > GameScreen.heroes[j].maxMp) {
                                    GameScreen.heroes[j].mp = GameScreen.heroes[j].maxMp;
                                }
                        }
                    }
                    // One unit is consumed only after a successful restore; an item that fails the
                    // flag check stays in the bag.
                    consumeSlot(i);
                    toastMessage = "使用成功";
                    return true;
                }
                toastMessage = "此药品无法使用";
                return false;
        }
        return true;
    }

    /**
     * Adds statBonuses to hero heroId and clamps hp and mp to the new maxima. It then picks an
     * equipment row from the item's type code, returns the item already there to the bag, stores
     * the new id and consumes one unit from slotIndex. The row is read and written on
     * heroes[heroIndex], which useItem's caller sets to the same hero.
     */
    private void equipItem(int heroId, int itemId, int slotIndex,
            boolean refreshList) {
		int i ;
        i = 0;
        GameScreen.heroes[heroId].attackBonus += this.statBonuses[0];
        GameScreen.heroes[heroId].defenseBonus += this.statBonuses[1];
        GameScreen.heroes[heroId].defensePoints += this.statBonuses[2];
        GameScreen.heroes[heroId].rawAttack += this.statBonuses[3];
        GameScreen.heroes[heroId].rawDefense += this.statBonuses[4];
        GameScreen.heroes[heroId].attackPoints += this.statBonuses[5];
        GameScreen.heroes[heroId].maxHp += this.statBonuses[6];
        GameScreen.heroes[heroId].maxMp += this.statBonuses[7];
        if (GameScreen.heroes[heroId].maxHp < GameScreen.heroes[heroId].hp) {
            GameScreen.heroes[heroId].hp = GameScreen.heroes[heroId].maxHp;
        }
        if (GameScreen.heroes[heroId].maxMp < GameScreen.heroes[heroId].mp) {
            GameScreen.heroes[heroId].mp = GameScreen.heroes[heroId].maxMp;
        }
        // Type codes 0 to 3 use row 0, 4 to 6 use rows 1 to 3, and 7 and 8 use the current
        // cursorIndex.
        switch (GameScreen.itemStats[itemId][0] & 0xff) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
                i = 0;
                break;
            case 4 :
                i = 1;
                break;
            case 5 :
                i = 2;
                break;
            case 6 :
                i = 3;
                break;
            case 7 :
                i = cursorIndex;
                break;
            case 8 :
                i = cursorIndex;
                break;
        }
        // -1 marks an empty row; any other id is added back to the bag through addItemToSlots
        // before being replaced.
        if (GameScreen.heroes[heroIndex].equippedSkills[i] != -1) {
            addItemToSlots(
                    GameScreen.heroes[heroIndex].equippedSkills[i], 1);
        }
        GameScreen.heroes[heroIndex].equippedSkills[i] = (short) itemId;
        consumeSlot(slotIndex);
        // For non-weapon items the cursor moves to the row that was filled.
        if (refreshList) {
            cursorIndex = i;
        }
    }

    /**
     * Sockets the item in slotIndex into skill slot skillIndex of heroes[heroIndex]: skillIds[0]
     * takes the type from itemStats[id][2] and skillIds[1] takes the item id. The previous id is
     * read first so that, unless it was -1, it can go back to the bag after the new item is
     * consumed. The equip cache is then rebuilt, and the grid regains focus if the selected cell
     * is now past the end.
     */
    private void replaceEquipment(int slotIndex, int skillIndex) {
        int oldId = GameScreen.heroes[heroIndex].skillIds[1][skillIndex];
        GameScreen.heroes[heroIndex].skillIds[0][skillIndex] = GameScreen.itemStats[itemSlots[slotIndex][0]][2];
        GameScreen.heroes[heroIndex].skillIds[1][skillIndex] = itemSlots[slotIndex][0];
        System.out.println("类型："
                + GameScreen.itemStats[itemSlots[slotIndex][0]][2]);
        System.out.println("索引：" + itemSlots[slotIndex][0]);
        consumeSlot(slotIndex);
        if (oldId != -1) {
            addItemToSlots(oldId, 1);
        }
        equipSlots = findEquipSlots();
        if (gridIndex >= equipSlots.length) {
            subState = 1;
        }
    }

    /**
     * Returns the suffix added to a skill description, chosen from three groups: skill types 0, 4
     * and 7; types 10 to 13; and every other type.
     */
    private static String getUpgradeHint(int skillType) {
        switch (skillType) {
            case 0 :
            case 4 :
            case 7 :
                return "，只能在紫府中升级";
            case 10 :
            case 11 :
            case 12 :
            case 13 :
                return "，可以在升级技能修士中升级，只能升级一次";
            default :
                return "，可以在升级技能修士中升级";
        }
    }

    /**
     * Length of the id list for a quest category, or 0 for any other index, which makes the quest
     * page treat it as empty.
     */
    private static int getCategoryCount(int index) {
        switch (index) {
            case 0 :
                return useItemCount;
            case 1 :
                return equipItemCount;
            case 2 :
                return soulItemCount;
            default :
                return 0;
        }
    }

    /**
     * Id list for a quest category; any other index gives null.
     */
    private static byte[] getCategoryItems(int cursorIndex) {
        switch (cursorIndex) {
            case 0 :
                return useItemIds;
            case 1 :
                return equipItemIds;
            case 2 :
                return soulItemIds;
            default :
                return null;
        }
    }

    /**
     * Drops the panel image, every menu image and the sprite, and clears idleTicks. paint needs
     * menuImages again afterwards, so resetMenu must run before the menu is painted again.
     */
    public final void release() {
		int i;

        panelImage = null;
        if (menuImages != null) {
            for (i = 0; i < menuImages.length; i++) {
                menuImages[i] = null;
            }
            menuImages = null;
        }
        if (heroAnimation != null) {
            heroAnimation.release();
            heroAnimation = null;
        }
        idleTicks = 0;
    }
}
