/*
 * Runs one of four in-game menus, chosen by the type passed to open: replacing an equipped item
 * with the next item id (0), raising skill levels (1), trading gold for crystals (2), and buying
 * items 80 onward at 80% of their listed price (3). A caller opens it, feeds key codes to
 * handleKey and calls render each frame. handleKey moves cursor, pageOffset, subState and the
 * confirming flag, and confirmAction applies the purchase to GameMenu.gold and the selected hero
 * in GameScreen.heroes. Leaving calls reset and sets GameScreen.sceneState to 0. A non-empty
 * message blocks input until a key clears it, and the confirm dialog is drawn over everything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeMenu {
  public Vector entries = new Vector();
  /**
   * Index of the first list entry on screen; the selected entry is pageOffset + cursor everywhere
   * below.
   */
  public int pageOffset = 0;
  /**
   * Row on screen, from 0. Each menu type clamps it to its own visible rows: 4 in type 0, 5 in
   * type 3, and 5 for hero 0 or 3 for other heroes in type 1.
   */
  public int cursor = 0;
  /**
   * 0 shows the list and 1 shows the detail page for the selected entry in menu types 0 and 1;
   * types 2 and 3 do not read it. open sets it back to 0.
   */
  public int subState = 0;
  public int menuType = 0;
  /**
   * Colors for the type 0 detail page. Slot 0 is for the current item name and slot 1 for the
   * next, both looked up through column 5 of itemStats; showEquipCompare also fills 2 to 7.
   */
  public int[] nameColors = new int[8];
  /**
   * Differences between the next and current item, filled by showEquipCompare. confirmAction adds
   * indexes 0 to 7 to attackBonus, defenseBonus, defensePoints, rawAttack, rawDefense,
   * attackPoints, maxHp and maxMp, in that order.
   */
  public int[] statDeltas = new int[9];
  /**
   * Largest crystal count affordable when the menu opened: gold / unitPrice, so 3500 gold gives 3.
   */
  public int maxBuy = 0;
  /**
   * Crystals already added in type 2. Gold and crystals change with each step, so this count is
   * exactly what the back key has to undo.
   */
  public int buyCount = 0;
  public int unitPrice = 1000;
  /**
   * Popup text. While it is non-empty, the next key only clears it.
   */
  public String message = "";
  /**
   * Text for the type 0 detail page. Entries 0 and 1 are the current and next item names; pairs
   * 2/3, 4/5 and 6/7 are a labelled old value and a new value. A null even entry hides that row.
   */
  public String[] detailLines = new String[8];
  /**
   * Loaded in open and dropped in reset. render and the draw helpers index into it, so render
   * needs open to have run since the last reset.
   */
  public Image[] images = null;
  /**
   * Index into GameScreen.heroes of the hero being changed. The left and right keys cycle it with
   * wrap-around, and neither reset nor open changes it.
   */
  public int selectedIndex = 0;
  /**
   * True while the yes/no dialog is up; handleKey then sends every key to confirmAction instead of
   * the menu.
   */
  public boolean confirming = false;
  /**
   * Price fixed when the dialog opened in types 1 and 3, and charged by confirmAction. Types 0 and
   * 2 pass 0 instead.
   */
  public int pendingCost = 0;
  /**
   * Effect lines for the type 1 detail page, indexed [skill row][current level][line]. The skill
   * row is pageOffset + cursor plus a per-hero base of 0, 8 or 13, so the third skill of hero 1
   * uses row 10.
   */
  public String[][][] upgradeTexts =
      new String[][][] {
        new String[][] {new String[] {"扣血 20%-40%", "消耗 35-65"}}, new String[][] {new String[] {"破甲 40%-60%", "消耗 30-35"}, new String[] {"破甲 60%-80%", "消耗 35-45"}}, 
        new String[][] {new String[] {"伤害 220%-280%", "消耗 45-55"}, new String[] {"伤害 280%-320%", "消耗 55-65"}}, 
        new String[][] {new String[] {"伤害 150%-180%", "消耗 50-70"}, new String[] {"伤害 180%-220%", "消耗 70-90"}}, 
        new String[][] {new String[] {"伤害 200%-260%", "扣血 5%-10%"}}, new String[][] {new String[] {"破甲 80%-100%", "消耗 200-100"}}, new String[][] {new String[] {"加倍 2倍-3倍", "消耗 300-200"}}, 
        new String[][] {new String[] {"消耗 400-200"}}, 
        new String[][] {new String[] {"伤害 100%-150%", "引爆 6倍-10倍", "消耗 20-45"}}, 
        new String[][] {new String[] {"伤害 80%-120%", "消耗 30-35"}, new String[] {"伤害 120%-160%", "消耗 35-45"}}, 
        new String[][] {new String[] {"伤害 125%-155%", "消耗 50-70"}, new String[] {"伤害 155%-185%", "消耗 70-90"}}, 
        new String[][] {new String[] {"伤害 300-500"}}, new String[][] {new String[] {"伤害 150%-220%", "消耗 300-200"}}, 
        new String[][] {new String[] {"治疗 50%-100%"}}, 
        new String[][] {new String[] {"伤害 50%-100%", "消耗 25-30"}, new String[] {"伤害 100%-150%", "消耗 30-40"}}, 
        new String[][] {new String[] {"伤害 160%-190%", "消耗 40-60"}, new String[] {"伤害 190%-230%", "消耗 60-80"}}, 
        new String[][] {new String[] {"伤害 160%-240%"}}, new String[][] {new String[] {"消耗 400-200"}}
      };

  /**
   * Loads the images the menus draw and starts on the list page. Slots 2 and 6 stay null and are
   * not drawn by this class.
   */
  public final void open(int type) {
    this.images = new Image[11];
    this.images[0] = DrawUtil.loadImage("/systemmenu/7.png");
    this.images[1] = DrawUtil.loadImage("/gamemenu/38.png");
    this.images[2] = null;
    this.images[3] = DrawUtil.loadImage("/gamemenu/34.png");
    this.images[4] = DrawUtil.loadImage("/gamemenu/24.png");
    this.images[5] = DrawUtil.loadImage("/gamemenu/66.png");
    this.images[6] = null;
    this.images[7] = DrawUtil.loadImage("/game/box3.png");
    this.images[8] = DrawUtil.loadImage("/game/boxshuzi.png");
    this.images[9] = DrawUtil.loadImage("/gamemenu/19.png");
    this.images[10] = DrawUtil.loadImage("/add/0.png");
    this.subState = 0;
    this.menuType = type;
    // Fixed at opening: with 3500 gold and unitPrice 1000 this is 3. Later presses stop at that
    // count, even though each press lowers gold.
    this.maxBuy = GameMenu.gold / this.unitPrice;
    this.buyCount = 0;
  }

  /**
   * Returns the menu to a closed state by clearing the dialog, purchase count, scroll position,
   * popup and entries, then dropping the images. subState, menuType and selectedIndex keep their
   * values; open sets subState and menuType again.
   */
  public final void reset() {
    this.pendingCost = 0;
    this.confirming = false;
    this.buyCount = 0;
    this.cursor = 0;
    this.pageOffset = 0;
    this.message = "";
    this.entries.removeAllElements();
    // Guards a second reset, or a reset before open, when images is already null.
    if (this.images != null) {
      for (int i = 0; i < this.images.length; i++) {
        this.images[i] = null;
      }

      this.images = null;
    }
  }

  /**
   * Dispatches a key code by menuType and, in types 0 and 1, by subState. As used here, -7 backs
   * out, -5 and -6 confirm, -3 and -4 step left and right, and -1 and -2 move up and down.
   */
  public final void handleKey(int key) {
    // The popup swallows the key that dismisses it, so one press never also acts on the menu.
    if (!this.message.equals("")) {
      this.message = "";
    } else {
      switch (this.menuType) {
        case 0:
          switch (this.subState) {
            case 0:
              switch (key) {
                case -7:
                  // Leaving this menu also regroups the party. Each hero after the first is
                  // reactivated, its step state is cleared, and it is placed at hero 0's position
                  // with hero 0's animation sequence and frame.
                  this.reset();
                  GameScreen.sceneState = 0;

                  for (int heroIndex = 1; heroIndex < GameScreen.heroes.length; heroIndex++) {
                    GameScreen.heroes[heroIndex].active = true;
                    GameScreen.heroes[heroIndex].stepDone = false;
                    GameScreen.heroes[heroIndex].stepIndex = 0;
                    GameScreen.heroes[heroIndex].setPosition(GameScreen.heroes[0].worldX, GameScreen.heroes[0].worldY);
                    GameScreen.heroes[heroIndex].setSequence(GameScreen.heroes[0].sequenceIndex);
                    GameScreen.heroes[heroIndex].setFrame(GameScreen.heroes[0].frameIndex);

                    for (int effectIndex = 0; effectIndex < GameScreen.heroes[0].stepHistory.length; effectIndex++) {
                      GameScreen.heroes[heroIndex - 1].stepHistory[effectIndex] = 0;
                    }

                    GameScreen.heroes[heroIndex].updateOnScreen();
                  }

                  return;
                case -6:
                case -5:
                  // 开始升级
                  switch (getUpgradeStep(
                      GameScreen.heroes[this.selectedIndex].equippedSkills[this.cursor + this.pageOffset])) {
                    // A result of 0 opens the detail page comparing the equipped id with id + 1; a
                    // result of 2 shows the max-level popup.
                    case 0:
                      this.subState = 1;
                      this.showEquipCompare(
                          this.cursor + this.pageOffset,
                          GameScreen.heroes[this.selectedIndex].equippedSkills[this.cursor + this.pageOffset]
                              + 1);
                      return;
                    case 1:
                      this.message = "无法升级";
                      return;
                    case 2:
                      this.message = "已满级";
                      return;
                    default:
                      return;
                  }
                // Changing hero resets only cursor here. This list has no key that advances
                // pageOffset, so it has no scroll position to clear.
                case -4:
                  // 人物切换
                  this.selectedIndex =
                      this.selectedIndex == GameScreen.heroes.length - 1
                          ? 0
                          : this.selectedIndex + 1;
                  this.cursor = 0;
                  return;
                case -3:
                  // 左键往左一个
                  this.selectedIndex =
                      this.selectedIndex == 0
                          ? GameScreen.heroes.length - 1
                          : this.selectedIndex - 1;
                  this.cursor = 0;
                  return;
                case -2:
                  // 下键
                  this.cursor++;
                  // All five slots fit on one page, so the cursor stops at row 4 and the page does
                  // not scroll.
                  if (this.cursor > 4) {
                    this.cursor = 4;
                  }
                  break;
                case -1:
                  // 上键
                  this.cursor--;
                  // On the top row, pressing up scrolls back one entry instead of moving the
                  // cursor.
                  if (this.cursor < 0) {
                    this.cursor = 0;
                    if (this.pageOffset > 0) {
                      this.pageOffset--;
                    }
                  }
                break;
              }
              break;
            case 1:
              if (this.confirming) {
                this.confirmAction(key, 0);
              } else if (key != -7) {
                if (key == -5 || key == -6) {
                  // The price is column 1 of the next item's itemStats row, passed to
                  // DrawUtil.isLevelReached. True opens the yes/no dialog and false shows the
                  // not-enough-money popup. Gold is only taken later, in confirmAction.
                  if (DrawUtil.isLevelReached(
                      GameScreen
                          .itemStats[
                              GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + this.cursor]
                                  + 1][
                          1])) {
                    this.confirming = true;
                  } else {
                    this.message = "金钱不足";
                  }
                }
              } else {
                // -7 goes back to the list without changing anything.
                this.subState = 0;
              }
          }
          break;
        case 1:
          switch (this.subState) {
            case 0:
              switch (key) {
                case -7:
                  this.reset();
                  GameScreen.sceneState = 0;
                  return;
                case -6:
                case -5:
                  {
                    // the first skills come from the primary list, the rest from the secondary list
                    int primaryCount = this.selectedIndex == 0 ? 4 : 3;
                    int upgradeState =
                        this.cursor + this.pageOffset < primaryCount
                            ? GameScreen.heroes[this.selectedIndex].canUpgradeSkill(
                                GameScreen.heroes[this.selectedIndex].classSkills[this.cursor + this.pageOffset])
                            : GameScreen.heroes[this.selectedIndex].canUpgradeSkill(
                                GameScreen.heroes[this.selectedIndex].classSpecialSkills[
                                    this.cursor + this.pageOffset - primaryCount]);
                    // A canUpgradeSkill result of 1 shows a popup refusing the upgrade here, and 0
                    // opens the cost page. Any other value shows the max-level popup.
                    if (upgradeState == 1) {
                      this.message = "只能在紫府中升级";
                      return;
                    }
                    if (upgradeState == 0) {
                      this.subState = 1;
                      return;
                    }
                    this.message = "已满级";
                    return;
                  }
                // Changing hero clears both cursor and pageOffset, because heroes have different
                // row counts.
                case -4:
                  this.selectedIndex =
                      this.selectedIndex == GameScreen.heroes.length - 1
                          ? 0
                          : this.selectedIndex + 1;
                  this.cursor = 0;
                  this.pageOffset = 0;
                  return;
                case -3:
                  this.selectedIndex =
                      this.selectedIndex == 0
                          ? GameScreen.heroes.length - 1
                          : this.selectedIndex - 1;
                  this.cursor = 0;
                  this.pageOffset = 0;
                  return;
                case -2:
                  this.cursor++;
                  // For hero 0 the page scrolls once the cursor passes row 5. cursor + pageOffset
                  // is kept at most 6, so pageOffset is 0 or 1 and rows 0 to 6 can be reached.
                  // Other heroes only clamp the cursor at 3.
                  if (this.cursor > (this.selectedIndex == 0 ? 5 : 3)) {
                    this.cursor = this.selectedIndex == 0 ? 5 : 3;
                    if (this.selectedIndex == 0) {
                      this.pageOffset++;
                      if (this.cursor + this.pageOffset > 6) {
                        this.pageOffset--;
                      }
                    }
                  }
                  return;
                case -1:
                  this.cursor--;
                  if (this.cursor < 0) {
                    this.cursor = 0;
                    if (this.pageOffset > 0) {
                      this.pageOffset--;
                    }
                  }
                  return;
                default:
                  return;
              }
            case 1:
              if (this.confirming) {
                // Passes the price stored when the dialog opened.
                this.confirmAction(key, this.pendingCost);
              } else if (key == -7) {
                this.subState = 0;
              } else if (key == -5 || key == -6) {
                // Maps hero 0, 1 and 2 onto their first rows in Hero.skillRequirements and
                // upgradeTexts; any other index uses 0. render repeats this mapping, so the two
                // must stay in step.
                int skillBase = 0;
                switch (this.selectedIndex) {
                  case 0:
                    skillBase = 0;
                    break;
                  case 1:
                    skillBase = 8;
                    break;
                  case 2:
                    skillBase = 13;
                    break;
                  default:
                    break;
                }
                // The current level picks the column. A level-1 skill in row 2 of hero 1 costs
                // Hero.skillRequirements[10][1].
                int level = GameScreen.heroes[this.selectedIndex].skillLevels[this.pageOffset + this.cursor];
                int cost = Hero.skillRequirements[this.pageOffset + this.cursor + skillBase][level];
                if (DrawUtil.isLevelReached(cost)) {
                  this.confirming = true;
                  // Stored because confirmAction charges pendingCost and does not recompute it.
                  this.pendingCost = cost;
                } else {
                  this.message = "金钱不足";
                }
              }
              break;
            default:
              break;
          }
          break;
        case 2:
          // Gold and crystals were already moved by the left and right keys, so confirming only
          // keeps them and passes a cost of 0.
          if (this.confirming) {
            this.confirmAction(key, 0);
          } else {
            switch (key) {
              case -7:
                // the crystals taken but not bought go back
                GameMenu.crystals -= this.buyCount;
                // Restores exactly what the steps took: a buyCount of 2 returns 2000 gold, after
                // the line above removed the 2 crystals.
                GameMenu.gold += this.buyCount * this.unitPrice;
                this.reset();
                GameScreen.sceneState = 0;
                break;
              case -6:
              case -5:
                // With no crystal selected, the dialog opens only if isLevelReached(1000) holds. A
                // nonzero count means the gold has already been spent.
                if (this.buyCount == 0 && !DrawUtil.isLevelReached(1000)) {
                  this.message = "金钱不足";
                } else {
                  this.confirming = true;
                }
                break;
              case -4:
                // Each step trades unitPrice gold for one crystal at once, capped by maxBuy from
                // open. Starting from 3500 gold, three steps leave 500.
                if (this.buyCount < this.maxBuy) {
                  this.buyCount++;
                  GameMenu.crystals++;
                  GameMenu.gold = GameMenu.gold - this.unitPrice;
                }
                break;
              case -3:
                // Stepping back returns one crystal's gold; at zero the key does nothing.
                if (this.buyCount > 0) {
                  this.buyCount--;
                  if (this.buyCount < 0) {
                    this.buyCount = 0;
                    break;
                  }
                  GameMenu.crystals--;
                  GameMenu.gold = GameMenu.gold + this.unitPrice;
                }
                break;
              default:
                break;
            }
          }
          break;
        default:
          break;
        case 3:
          if (this.confirming) {
            this.confirmAction(key, this.pendingCost);
          } else {
            switch (key) {
              case -7:
                this.reset();
                GameScreen.sceneState = 0;
                return;
              case -6:
              case -5:
                // The shop price is 80% of column 1 of itemStats for item 80 + row, truncated by
                // integer division: 250 becomes 200 and 99 becomes 79.
                if (DrawUtil.isLevelReached(
                    GameScreen.itemStats[80 + this.pageOffset + this.cursor][1] * 80 / 100)) {
                  this.confirming = true;
                  // Stored so confirmAction charges the same figure that was checked. If the check
                  // fails nothing is shown, and the case falls through to return.
                  this.pendingCost =
                      GameScreen.itemStats[80 + this.pageOffset + this.cursor][1] * 80 / 100;
                }
              case -4:
              case -3:
              default:
                return;
              case -2:
                this.cursor++;
                // Six rows show at a time. Past the last visible row the page scrolls, with cursor
                // + pageOffset capped at 12, so pageOffset is at most 7 and items 80 to 92 can be
                // reached.
                if (this.cursor > 5) {
                  this.cursor = 5;
                  this.pageOffset++;
                  if (this.cursor + this.pageOffset > 12) {
                    this.pageOffset--;
                    return;
                  }
                }

                return;
              case -1:
                this.cursor--;
                if (this.cursor < 0) {
                  this.cursor = 0;
                  if (this.pageOffset > 0) {
                    this.pageOffset--;
                  }
                }
            }
          }
      }
    }
  }

  /**
   * Handles keys while the yes/no dialog is up. -7 closes it with no change, -5 and -6 commit the
   * purchase for the current menuType, and other keys are ignored. Only types 1 and 3 use cost.
   */
  private void confirmAction(int key, int cost) {
    switch (key) {
      case -7:
        this.confirming = false;
        break;
      case -6:
      case -5:
        switch (this.menuType) {
          case 0:
            // Adds the deltas showEquipCompare prepared for this same selection; they are not
            // recomputed here.
            GameScreen.heroes[this.selectedIndex].attackBonus = GameScreen.heroes[this.selectedIndex].attackBonus + this.statDeltas[0];
            GameScreen.heroes[this.selectedIndex].defenseBonus = GameScreen.heroes[this.selectedIndex].defenseBonus + this.statDeltas[1];
            GameScreen.heroes[this.selectedIndex].defensePoints = GameScreen.heroes[this.selectedIndex].defensePoints + this.statDeltas[2];
            GameScreen.heroes[this.selectedIndex].rawAttack = GameScreen.heroes[this.selectedIndex].rawAttack + this.statDeltas[3];
            GameScreen.heroes[this.selectedIndex].rawDefense = GameScreen.heroes[this.selectedIndex].rawDefense + this.statDeltas[4];
            GameScreen.heroes[this.selectedIndex].attackPoints = GameScreen.heroes[this.selectedIndex].attackPoints + this.statDeltas[5];
            GameScreen.heroes[this.selectedIndex].maxHp = GameScreen.heroes[this.selectedIndex].maxHp + this.statDeltas[6];
            GameScreen.heroes[this.selectedIndex].maxMp = GameScreen.heroes[this.selectedIndex].maxMp + this.statDeltas[7];
            // If a delta lowered maxHp or maxMp, the current hp and mp are clamped down to the new
            // maximum.
            if (GameScreen.heroes[this.selectedIndex].maxHp
                < GameScreen.heroes[this.selectedIndex].hp) {
              GameScreen.heroes[this.selectedIndex].hp = GameScreen.heroes[this.selectedIndex].maxHp;
            }

            if (GameScreen.heroes[this.selectedIndex].maxMp
                < GameScreen.heroes[this.selectedIndex].mp) {
              GameScreen.heroes[this.selectedIndex].mp = GameScreen.heroes[this.selectedIndex].maxMp;
            }

            this.subState = 0;
            // Charged before equippedSkills is incremented, so equippedSkills + 1 is still the
            // item being bought. Swapping these steps would charge the price of the item after it.
            GameMenu.gold =
                GameMenu.gold
                    - GameScreen
                        .itemStats[
                            GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + this.cursor]
                                + 1][
                        1];
            System.out.println(
                "减"
                    + GameScreen
                        .itemStats[
                            GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + this.cursor]
                                + 1][
                        1]);
            // The slot now holds the next item id; 12 becomes 13.
            GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + this.cursor] += 1;
            this.message = "升级成功";
            this.confirming = false;
            break;
          case 1:
            GameMenu.gold -= cost;
            System.out.println("减" + cost);
            // The higher level moves later lookups in Hero.skillRequirements and upgradeTexts one
            // column on, so the next upgrade shows its own price and text.
            GameScreen.heroes[this.selectedIndex].skillLevels[this.pageOffset + this.cursor] = GameScreen.heroes[this.selectedIndex].skillLevels[this.pageOffset + this.cursor] + 1;
            this.subState = 0;
            this.message = "升级成功";
            this.confirming = false;
            break;
          case 2:
            this.message = "购买成功";
            this.confirming = false;
            // Keeps the gold and crystals already moved and closes the menu.
            this.reset();
            GameScreen.sceneState = 0;
            break;
          case 3:
            GameMenu.gold -= cost;
            // Adds one unit of item 80 + row through GameMenu.addItemToSlots. The menu stays in
            // type 3, so more items can be bought.
            GameMenu.addItemToSlots(80 + this.pageOffset + this.cursor, 1);
            System.out.println("减" + cost);
            this.message = "购买成功";
            this.confirming = false;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Outside type 2, draws two pieces of images[10] at the top right by clipping. The first clip
   * shows the image's columns 30 to 83 at x width - 54; the second shows columns 84 to 113 at x
   * width - 84.
   */
  private void drawHeaderButtons(Graphics g) {
    if (this.menuType != 2) {
      g.setClip(Screen.width - 54, 0, 54, 14);
      g.drawImage(this.images[10], Screen.width - 54 - 30, 0, 0);
      g.setClip(Screen.width - 84, 0, 30, 14);
      g.drawImage(this.images[10], Screen.width - 84 - 84, 0, 0);
    }
  }

  /**
   * Draws the header and gold bar in screen space, then moves the origin so a 176 by 204 layout is
   * centered; on a 240 by 320 screen the offset is (32, 58). All per-type coordinates below are
   * layout coordinates. The move is undone before the popup and dialog are drawn.
   */
  public final void render(Graphics g) {
    this.drawHeaderButtons(g);
    this.drawStatusBar(g);
    g.translate((Screen.width - 176) / 2, (Screen.height - 204) / 2);
    DrawUtil.drawTiledPanel(g, 7, 10, 162, 197, GameScreen.hudImages[10]);
    DrawUtil.drawCorners(g, 3, 6, 170, 205, GameScreen.hudImages[11]);
    g.setClip(0, 0, Screen.width, Screen.height);
    switch (this.menuType) {
      case 0:
        g.setColor(12832398);
        g.drawRect(17, 20, 159 - 17, 197 - 20);
        // Anchor 17 is HCENTER | TOP, so x 88 centers text in the 176-wide layout. Below, 36 is
        // BOTTOM | LEFT, 40 is BOTTOM | RIGHT, 24 is TOP | RIGHT and 0 is TOP | LEFT.
        g.drawString(GameScreen.characterNames[this.selectedIndex], 88, 28, 17);
        switch (this.subState) {
          case 0:
            for (int i = 0; i < 5; i++) {
              g.drawImage(this.images[0], 88, 75 + i * 25, 17);
              // The name color is GameMenu.levelColors indexed by column 5 of the item's itemStats
              // row, the same lookup showEquipCompare uses for nameColors.
              g.setColor(
                  GameMenu.levelColors[
                      GameScreen
                          .itemStats[
                              GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + i]][
                          5]]);
              g.drawString(
                  GameScreen.itemTexts[
                      GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + i]][
                  0],
                  70,
                  78 + i * 25 - 2,
                  36);
              // images[4] holds bands 21 pixels apart. A 20-pixel clip, with the image shifted up
              // by getUpgradeStep * 21, shows band 0 for items that can be upgraded and the band
              // 42 pixels down for maxed ones.
              g.setClip(25, 55 + i * 25, 100, 20);
              g.drawImage(
                  this.images[4],
                  25,
                  55
                      + i * 25
                      - getUpgradeStep(GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + i])
                          * 21,
                  0);
              g.setClip(0, 0, Screen.width, Screen.height);
            }

            g.drawImage(this.images[3], 10, 75 + this.cursor * 25 - 15, 0);
            break;
          case 1:
            g.setColor(this.nameColors[0]);
            // The current name is right-aligned and the next name left-aligned, each half a
            // character from the arrow at x 88, so the pair reads old → new.
            g.drawString(this.detailLines[0], 88 - DrawUtil.sampleCharWidth / 2, 48, 24);
            g.setColor(65280);
            g.drawString("→", 88, 48, 17);
            g.setColor(this.nameColors[1]);
            g.drawString(this.detailLines[1], 88 + DrawUtil.sampleCharWidth / 2, 48, 0);

            // Stat pairs 2/3, 4/5 and 6/7 land at y 68, 88 and 108 (48 + i / 2 * 20). A null old
            // value, which slot 4 sets for 6/7, hides that row.
            for (int i = 2; i < 8; i += 2) {
              if (this.detailLines[i] != null) {
                g.setColor(-1);
                g.drawString(this.detailLines[i], 88 - DrawUtil.sampleCharWidth / 2, 48 + i / 2 * 20, 24);
                g.setColor(65280);
                g.drawString("→", 88, 48 + i / 2 * 20, 17);
                g.setColor(-1);
                g.drawString(
                    this.detailLines[i + 1], 88 + DrawUtil.sampleCharWidth / 2, 48 + i / 2 * 20, 0);
              }
            }

            // The same price the confirm key checks: column 1 of the next item's itemStats row.
            g.drawString(
                "升级需要"
                    + GameScreen
                        .itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[this.pageOffset + this.cursor]
                            + 1][1],
                88,
                138,
                17);
            g.setColor(-1);
            g.drawString("确定", 20, 198, 36);
            g.drawString("返回", 156, 198, 40);
        }
        break;
      case 1:
        g.setColor(12832398);
        g.drawString(GameScreen.characterNames[this.selectedIndex], 88, 12, 17);
        switch (this.subState) {
          case 0:
            g.setColor(14544622);
            // Row i is drawn only while pageOffset + i is below primaryCount plus the number of
            // special skills, so short lists leave empty frames.
            int primaryCount = this.selectedIndex == 0 ? 4 : 3;

            for (int i = 0; i < 6; i++) {
              g.drawImage(this.images[0], 80, 68 + i * 25, 17);
              if (this.pageOffset + i < primaryCount + GameScreen.heroes[this.selectedIndex].classSpecialSkills.length) {
                g.drawString(
                    this.pageOffset + i < primaryCount
                        ? Hero.skillTexts[GameScreen.heroes[this.selectedIndex].classSkills[this.pageOffset + i]][
                            0]
                        : Hero.skillTexts[GameScreen.heroes[this.selectedIndex].classSpecialSkills[this.pageOffset + i - primaryCount]][
                            0],
                    65,
                    68 + i * 25 - 2,
                    36);
                g.setClip(20, 48 + i * 25, 100, 20);
                // Uses the same band method as type 0, with canUpgradeSkill's result as the band
                // index.
                g.drawImage(
                    this.images[4],
                    20,
                    48
                        + i * 25
                        - (this.pageOffset + i < primaryCount
                                ? GameScreen.heroes[this.selectedIndex].canUpgradeSkill(
                                    GameScreen.heroes[this.selectedIndex].classSkills[this.pageOffset + i])
                                : GameScreen.heroes[this.selectedIndex].canUpgradeSkill(
                                    GameScreen.heroes[this.selectedIndex].classSpecialSkills[this.pageOffset + i - primaryCount]))
                            * 21,
                    0);
                g.setClip(0, 0, Screen.width, Screen.height);
              }
            }

            g.drawImage(this.images[3], 5, 68 + this.cursor * 25 - 15, 0);
            // Passes the total row count, 7 for hero 0 and 4 for the others, which matches the
            // limits the down key enforces.
            DrawUtil.drawScrollBarVertical(
                g,
                146,
                59,
                this.selectedIndex == 0 ? 7 : 4,
                120,
                this.pageOffset,
                5,
                this.images[1]);
            break;
          case 1:
            g.setColor(-1);
            // Uses the same skillBase mapping as the confirm key in handleKey, so the text and
            // price shown match the price charged.
            int skillBase;
            switch (this.selectedIndex) {
              case 0:
                skillBase = 0;
                break;
              case 1:
                skillBase = 8;
                break;
              case 2:
                skillBase = 13;
                break;
              default:
                skillBase = 0;
            }

            int level = GameScreen.heroes[this.selectedIndex].skillLevels[this.pageOffset + this.cursor];

            // Draws each line stored for the current level, 21 pixels apart; the length of the
            // level's array sets how many appear.
            for (int line = 0;
                line < this.upgradeTexts[this.pageOffset + this.cursor + skillBase][level].length;
                line++) {
              g.drawString(
                  this.upgradeTexts[this.pageOffset + this.cursor + skillBase][level][line],
                  88,
                  48 + line * 21,
                  17);
            }

            g.drawString(
                "升级需要"
                    + Hero.skillRequirements[this.pageOffset + this.cursor + skillBase][level],
                88,
                138,
                17);
            g.drawString("确定", 20, 198, 36);
            g.drawString("返回", 156, 198, 40);
        }
        break;
      case 2:
        DrawUtil.drawBottomCorners(g, 9, 12, 158, 193, this.images[9]);
        DrawUtil.resetClip(g);
        g.setColor(12303325);
        g.drawString("购买晶魂", 88, 12, 17);
        DrawUtil.drawTileShiftBack(g, this.images[7], 0, 29, 80, 29, 13);
        DrawUtil.drawTileShiftBack(g, this.images[7], 1, 110, 120, 29, 13);
        // The track has maxBuy + 1 positions, so both 0 and maxBuy crystals have a place; buyCount
        // is the position.
        DrawUtil.drawScrollBarHorizontal(
            g, 35, 100, this.maxBuy + 1, 100, this.buyCount, 0, this.images[5]);
        // Gold and crystals are read live, so each left or right press shows the new totals at
        // once.
        DrawUtil.drawNumberLeft(
            g,
            this.images[8],
            60,
            82,
            7,
            10,
            DrawUtil.digitCount(GameMenu.gold),
            GameMenu.gold);
        DrawUtil.drawNumberRight(
            g,
            this.images[8],
            110,
            122,
            7,
            10,
            DrawUtil.digitCount(GameMenu.crystals),
            GameMenu.crystals);
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(-1);
        g.drawString("确定", 20, 198, 36);
        g.drawString("返回", 156, 198, 40);
        break;
      case 3:
        g.setColor(12303325);
        g.drawString("药品商店", 88, 12, 17);
        g.setColor(14544622);

        for (int i = 0; i < 6; i++) {
          g.drawImage(this.images[0], 88, 68 + i * 25, 17);
          g.drawString(GameScreen.itemTexts[80 + this.pageOffset + i][0], 28, 70 + i * 25, 36);
          // Uses the same 80% rule as the confirm key, so the displayed and charged prices agree.
          g.drawString(
              GameScreen.itemStats[80 + this.pageOffset + i][1] * 80 / 100 + "",
              144,
              70 + i * 25,
              40);
          g.setClip(0, 0, Screen.width, Screen.height);
        }

        g.drawImage(this.images[3], 10, 68 + this.cursor * 25 - 15, 0);
        // 13 total rows, which matches the down-key cap of 12 on cursor + pageOffset.
        DrawUtil.drawScrollBarVertical(g, 146, 59, 13, 120, this.pageOffset, 5, this.images[1]);
    }

    g.translate(-(Screen.width - 176) / 2, -(Screen.height - 204) / 2);
    // The popup is a centered 176 by 26 box. Three nested fills give a 1-pixel outer border and a
    // 1-pixel frame around the background.
    if (!this.message.equals("")) {
      int boxX = (Screen.width - 176) / 2;
      int boxY = Screen.centerY - 15;
      char boxW = 176;
      char boxH = 26;
      g.setClip(boxX, boxY, boxW, boxH);
      g.setColor(4469521);
      g.fillRect(boxX, boxY, boxW, boxH);
      g.setColor(15654314);
      g.fillRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
      g.setColor(3351057);
      g.fillRect(boxX + 2, boxY + 2, boxW - 4, boxH - 4);
      g.setColor(15524828);
      g.drawString(this.message, Screen.centerX, boxY + 2, 17);
    }

    // Drawn last so the yes/no dialog covers both the popup and the menu.
    this.drawConfirmDialog(g);
  }

  /**
   * Shows current gold at the top left in every type but 2, which draws its own gold and crystal
   * counters.
   */
  private void drawStatusBar(Graphics g) {
    if (this.menuType != 2) {
      DrawUtil.drawTileShiftBack(g, this.images[7], 0, 2, 0, 29, 13);
      DrawUtil.drawNumberLeft(
          g,
          this.images[8],
          32,
          2,
          7,
          10,
          DrawUtil.digitCount(GameMenu.gold),
          GameMenu.gold);
    }
  }

  /**
   * A centered 176 by 50 box with the same three-layer frame as the popup. The question is
   * centered at the top, with yes in the bottom-left corner and no in the bottom-right.
   */
  private void drawConfirmDialog(Graphics g) {
    if (this.confirming) {
      int panelX = (Screen.width - 176) / 2;
      int panelY = Screen.centerY - 17;
      char panelW = 176;
      char panelH = 50;
      g.setClip(panelX, panelY, panelW, panelH);
      g.setColor(4469521); // border
      g.fillRect(panelX, panelY, panelW, panelH);
      g.setColor(15654314); // inner frame
      g.fillRect(panelX + 1, panelY + 1, panelW - 2, panelH - 2);
      g.setColor(3351057); // background
      g.fillRect(panelX + 2, panelY + 2, panelW - 4, panelH - 4);
      g.setColor(15524828); // text
      g.drawString("是否购买", Screen.centerX, panelY + 2, 17);
      g.drawString("是", panelX + 3, panelY + panelH - 3, 36);
      g.drawString("否", panelX + panelW - 3, panelY + panelH - 3, 40);
    }
  }

  /**
   * For example 19 and 29 give 2 and 23 gives 0; render multiplies the result by 21 to choose an
   * image band.
   */
  private static int getUpgradeStep(int item) {
    // an item id ending in 9 is at its top level (2), otherwise it can be upgraded (0)
    return item % 10 == 9 ? 2 : 0;
  }

  /**
   * Prepares the type 0 detail page for replacing the item in slot with id equip, which callers
   * pass as the current id + 1. It sets names and colors for both ids and old/new text pairs, and
   * sets statDeltas to next minus current for itemStats columns 2, 3 and 4. The slot decides which
   * hero stat each column feeds, and confirmAction applies the deltas unchanged.
   */
  private void showEquipCompare(int slot, int equip) {
    System.out.println("equip = " + equip);
    this.nameColors[0] =
        GameMenu.levelColors[
            GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[this.cursor + this.pageOffset]][
                5]];
    this.nameColors[1] =
        GameMenu.levelColors[
            GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[this.cursor + this.pageOffset]
                + 1][
                5]];
    this.detailLines[0] =
        GameScreen.itemTexts[GameScreen.heroes[this.selectedIndex].equippedSkills[this.cursor + this.pageOffset]][
            0];
    this.detailLines[1] =
        GameScreen.itemTexts[GameScreen.heroes[this.selectedIndex].equippedSkills[this.cursor + this.pageOffset]
            + 1][
            0];

    // Cleared first, so stats this slot does not touch add 0 when confirmAction applies all eight.
    for (int i = 0; i < 9; i++) {//全部归零
      this.statDeltas[i] = 0;
    }

    switch (slot) {
      case 0:
        // In slot 0, column 2 feeds attackBonus, column 3 feeds maxMp and column 4 feeds
        // attackPoints.
        this.statDeltas[0] =
                GameScreen.itemStats[equip][2]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][2];
        this.statDeltas[7] =
                GameScreen.itemStats[equip][3]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][3];
        this.statDeltas[5] =
                GameScreen.itemStats[equip][4]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][4];
        // Old values read equip - 1, the equipped id. Column 4 is divided by 100 only for display:
        // a stored 1250 shows as 12, while the delta keeps the full value.
        this.detailLines[2] = "攻:" + GameScreen.itemStats[equip - 1][2];
        this.detailLines[3] = GameScreen.itemStats[equip][2] + "";
        this.detailLines[4] = "术:" + GameScreen.itemStats[equip - 1][3];
        this.detailLines[5] = GameScreen.itemStats[equip][3] + "";
        this.detailLines[6] = "运:" + GameScreen.itemStats[equip - 1][4] / 100;
        this.detailLines[7] = GameScreen.itemStats[equip][4] / 100 + "";
        this.nameColors[2] = GameMenu.levelColors[0];
        this.nameColors[3] = GameMenu.levelColors[0];
        this.nameColors[4] = GameMenu.levelColors[3];
        this.nameColors[5] = GameMenu.levelColors[3];
        this.nameColors[6] = GameMenu.levelColors[5];
        this.nameColors[7] = GameMenu.levelColors[5];
        break;
      case 1:
        // In slot 1, column 2 feeds defenseBonus, column 3 feeds rawDefense and column 4 feeds
        // maxHp.
        this.statDeltas[1] =
                GameScreen.itemStats[equip][2]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][2];
        this.statDeltas[4] =
                GameScreen.itemStats[equip][3]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][3];
        this.statDeltas[6] =
                GameScreen.itemStats[equip][4]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][4];
        this.detailLines[2] = "御:" + GameScreen.itemStats[equip - 1][2];
        this.detailLines[3] = GameScreen.itemStats[equip][2] + "";
        this.detailLines[4] = "界:" + GameScreen.itemStats[equip - 1][3];
        this.detailLines[5] = GameScreen.itemStats[equip][3] + "";
        this.detailLines[6] = "血:" + GameScreen.itemStats[equip - 1][4];
        this.detailLines[7] = GameScreen.itemStats[equip][4] + "";
        this.nameColors[2] = GameMenu.levelColors[1];
        this.nameColors[3] = GameMenu.levelColors[1];
        this.nameColors[4] = GameMenu.levelColors[6];
        this.nameColors[5] = GameMenu.levelColors[6];
        this.nameColors[6] = GameMenu.levelColors[4];
        this.nameColors[7] = GameMenu.levelColors[4];
        break;
      case 2:
        // In slot 2, column 2 feeds attackBonus, column 3 feeds defenseBonus and column 4 feeds
        // rawAttack.
        this.statDeltas[0] =
                GameScreen.itemStats[equip][2]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][2];
        this.statDeltas[1] =
                GameScreen.itemStats[equip][3]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][3];
        this.statDeltas[3] =
                GameScreen.itemStats[equip][4]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][4];
        this.detailLines[2] = "攻:" + GameScreen.itemStats[equip - 1][2];
        this.detailLines[3] = GameScreen.itemStats[equip][2] + "";
        this.detailLines[4] = "御:" + GameScreen.itemStats[equip - 1][3];
        this.detailLines[5] = GameScreen.itemStats[equip][3] + "";
        this.detailLines[6] = "精:" + GameScreen.itemStats[equip - 1][4];
        this.detailLines[7] = GameScreen.itemStats[equip][4] + "";
        this.nameColors[2] = GameMenu.levelColors[6];
        this.nameColors[3] = GameMenu.levelColors[6];
        this.nameColors[4] = GameMenu.levelColors[7];
        this.nameColors[5] = GameMenu.levelColors[7];
        this.nameColors[6] = GameMenu.levelColors[4];
        this.nameColors[7] = GameMenu.levelColors[4];
        break;
      case 3:
        // In slot 3, column 2 feeds maxMp, column 3 feeds rawDefense and column 4 feeds
        // defensePoints.
        this.statDeltas[7] =
                GameScreen.itemStats[equip][2]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][2];
        this.statDeltas[4] =
                GameScreen.itemStats[equip][3]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][3];
        this.statDeltas[2] =
                GameScreen.itemStats[equip][4]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][4];
        this.detailLines[2] = "术:" + GameScreen.itemStats[equip - 1][2];
        this.detailLines[3] = GameScreen.itemStats[equip][2] + "";
        this.detailLines[4] = "界:" + GameScreen.itemStats[equip - 1][3];
        this.detailLines[5] = GameScreen.itemStats[equip][3] + "";
        this.detailLines[6] = "闪:" + GameScreen.itemStats[equip - 1][4] / 100;
        this.detailLines[7] = GameScreen.itemStats[equip][4] / 100 + "";
        this.nameColors[2] = GameMenu.levelColors[6];
        this.nameColors[3] = GameMenu.levelColors[6];
        this.nameColors[4] = GameMenu.levelColors[7];
        this.nameColors[5] = GameMenu.levelColors[7];
        this.nameColors[6] = GameMenu.levelColors[4];
        this.nameColors[7] = GameMenu.levelColors[4];
        break;
      case 4:
        // In slot 4, only two stats change: column 2 feeds maxMp and column 3 feeds attackPoints.
        this.statDeltas[7] =
                GameScreen.itemStats[equip][2]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][2];
        this.statDeltas[5] =
                GameScreen.itemStats[equip][3]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[slot]][3];
        this.detailLines[2] = "术:" + GameScreen.itemStats[equip - 1][2];
        this.detailLines[3] = GameScreen.itemStats[equip][2] + "";
        this.detailLines[4] = "运:" + GameScreen.itemStats[equip - 1][3] / 100;
        this.detailLines[5] = GameScreen.itemStats[equip][3] / 100 + "";
        // With no third stat, the third row is hidden by leaving its pair null.
        this.detailLines[6] = null;
        this.detailLines[7] = null;
        this.nameColors[2] = GameMenu.levelColors[6];
        this.nameColors[3] = GameMenu.levelColors[6];
        this.nameColors[4] = GameMenu.levelColors[7];
        this.nameColors[5] = GameMenu.levelColors[7];
        this.nameColors[6] = GameMenu.levelColors[4];
        this.nameColors[7] = GameMenu.levelColors[4];
        break;
      case 5:
        // In slot 5, column 2 feeds maxHp, column 3 feeds defenseBonus and column 4 feeds
        // rawDefense.
        this.statDeltas[6] =
                GameScreen.itemStats[equip][2]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[1]][2];
        this.statDeltas[1] =
                GameScreen.itemStats[equip][3]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[1]][3];
        this.statDeltas[4] =
                GameScreen.itemStats[equip][4]
                    - GameScreen.itemStats[GameScreen.heroes[this.selectedIndex].equippedSkills[1]][4];
        this.detailLines[2] = "血:" + GameScreen.itemStats[equip - 1][2];
        this.detailLines[3] = GameScreen.itemStats[equip][2] + "";
        this.detailLines[4] = "御:" + GameScreen.itemStats[equip - 1][3];
        this.detailLines[5] = GameScreen.itemStats[equip][3] + "";
        this.detailLines[6] = "界:" + GameScreen.itemStats[equip - 1][4];
        this.detailLines[7] = GameScreen.itemStats[equip][4] + "";
        this.nameColors[2] = GameMenu.levelColors[0];
        this.nameColors[3] = GameMenu.levelColors[0];
        this.nameColors[4] = GameMenu.levelColors[5];
        this.nameColors[5] = GameMenu.levelColors[5];
        this.nameColors[6] = GameMenu.levelColors[3];
        this.nameColors[7] = GameMenu.levelColors[3];
    }
  }
}
