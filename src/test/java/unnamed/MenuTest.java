/*
 * Tests the pause menu by keys on one shared new game. setUp starts that game only once, so all
 * methods share its state and each must close the menu, leaving sceneState 0 for the next. Helpers
 * open a page from exploration, close the menu with up to six back presses 150 ms apart, and count
 * one item in the bag's slots. The tests cover the quest key with no quests, the character page's
 * idle hint and painting, using and selling a potion, and saving and loading both in game and from
 * the title.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The pause menu on a new game: quests, character, bag, and saving and loading in game and from the title. */
@RunWith(PhoneRunner.class)
public class MenuTest extends TestCase {
    /**
     * Static, so it outlives the separate instance JUnit creates for each test method.
     */
    private static boolean started;

    protected void setUp() {
        if (!started) {
            started = true;
            Phone.newGame();
            Phone.finishScript();
        }
    }

    static GameMenu menu() {
        return ((GameScreen) GameCanvas.currentScreen).gameMenu;
    }

    static void keys(int key, int times) {
        for (int i = 0; i < times; ++i) {
            Phone.key(key);
        }
    }

    /** From exploration: the pause menu's page (0 character, 1 bag, 2 quests, 3 system), opened. */
    static void openPage(int page) {
        // -6 opens the top menu, which shows as sceneState 3.
        Phone.key(-6);
        assertEquals(3, GameScreen.sceneState);
        keys(-2, page);
        Phone.key(-6);
        assertFalse(menu().inTopMenu);
        assertEquals(page, menu().menuPage);
    }

    static void closeMenu() {
        // The bound of six presses makes a stuck submenu fail the assert instead of looping
        // forever.
        for (int i = 0; i < 6 && GameScreen.sceneState == 3; ++i) {
            Phone.key(-7);
            Phone.sleep(150);
        }
        assertEquals("the menu closed", 0, GameScreen.sceneState);
    }

    static int count(int item) {
        // Returns the count of the first slot holding the item, or 0 when no slot has it.
        for (int i = 0; i < GameMenu.itemCount; ++i) {
            if (GameMenu.itemSlots[i][0] == item) {
                return GameMenu.itemSlots[i][1];
            }
        }
        return 0;
    }

    public void testQuestKeyWithoutQuestsSaysSo() {
        // Key 55 is the '7' key; with no quests it opens the menu state with this status text.
        Phone.key(55);
        assertEquals(3, GameScreen.sceneState);
        assertEquals("暂时无任务", ((GameScreen) GameCanvas.currentScreen).statusText);
        Phone.key(-7);
        closeMenu();
    }

    public void testCharacterPageThenPotionHealsAndSellingGivesHalfThePrice() {
        openPage(0);
        // the idle hint over an empty equipment slot
        GameScreen.heroes[0].equippedSkills[1] = -1;
        Phone.key(-6);
        Phone.key(-2);
        Phone.waitFor("the idle hint", new Phone.Condition() {
            public boolean holds() {
                return ((Boolean) Phone.field(menu(), "hintVisible")).booleanValue();
            }
        });
        menu().paint(Image.createImage(240, 320).getGraphics());
        GameScreen.heroes[0].equippedSkills[1] = 30;
        Phone.key(-7);
        Phone.key(-7);
        assertTrue(menu().inTopMenu);
        closeMenu();

        // two potions (item 80: 30 % of max HP, price 50)
        GameMenu.addItemToSlots(80, 2 - count(80));
        Hero hero = GameScreen.heroes[0];
        hero.hp = 10;

        openPage(1);
        keys(-6, 3);
        // One potion heals 30 % of max HP: with max 150, that is 10 + 45 = 55.
        assertEquals(10 + 150 * 30 / 100, hero.hp);
        assertEquals(1, count(80));
        assertEquals("使用成功", Phone.field(menu(), "toastMessage"));
        Phone.key(-5);
        final int gold = GameMenu.gold;
        Phone.key(-6);
        Phone.key(-2);
        keys(-6, 2);
        // Selling pays half the price of 50, so gold rises by 25 and the last potion is gone.
        assertEquals(gold + 25, GameMenu.gold);
        assertEquals(0, count(80));
        closeMenu();
    }

    public void testSavedGameComesBackFromTheMenuAndFromTheTitle() {
        GameMenu.gold = 500;
        GameMenu.addItemToSlots(81, 3);
        final int x = GameScreen.heroes[0].worldX;
        final int y = GameScreen.heroes[0].worldY;
        openPage(3);
        Phone.key(-2);
        keys(-6, 3);
        // Saving into the first slot labels its summary m1.
        assertEquals("m1", Screen.saveSummaries[0][0]);
        closeMenu();

        // walk and spend
        Phone.hold(-4, 600);
        assertTrue(GameScreen.heroes[0].worldX != x);
        GameMenu.addItemToSlots(81, 1);
        // Changes made after the save, which loading must undo.
        GameMenu.gold -= 200;

        openPage(3);
        keys(-2, 2);
        keys(-6, 3);
        Phone.waitFor("the saved game", Phone.sceneLoaded());
        assertEquals(500, GameMenu.gold);
        assertEquals(3, count(81));
        assertEquals(x, GameScreen.heroes[0].worldX);
        assertEquals(y, GameScreen.heroes[0].worldY);
        assertEquals(1, Screen.sceneId);

        // back to the title, then its load list
        openPage(3);
        keys(-2, 5);
        keys(-6, 2);
        Phone.waitFor("the title", Phone.screenIs(TitleMenu.class));
        TitleMenu title = (TitleMenu) GameCanvas.currentScreen;
        Phone.waitForField(title, "menuState", 8);
        // Returning to the title clears gold, so the later 500 can only come from the save.
        assertEquals(0, GameMenu.gold);
        Phone.key(-4);
        Phone.key(-6);
        Phone.waitForField(title, "menuState", 7);
        keys(-5, 2);
        Phone.waitFor("the saved game", Phone.sceneLoaded());
        assertEquals(500, GameMenu.gold);
        assertEquals(x, GameScreen.heroes[0].worldX);
        assertEquals(3, TitleMenu.heroes[3].id);
    }
}
