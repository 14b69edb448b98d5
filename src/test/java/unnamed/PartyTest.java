package unnamed;

import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The party joins, a quest is given and done, a 魂引 is inlaid and replaced, saves keep skill levels and inlays, a new game starts empty. */
@RunWith(PhoneRunner.class)
public class PartyTest extends TestCase {

    private static Hero lead() {
        return GameScreen.heroes[0];
    }

    /** From the entrance of scene 1: 张菁 at (10, 2) lets heroes 1 and 2 join. */
    static void joinParty() {
        Phone.hold(-4, "张菁's column", new Phone.Condition() {
            public boolean holds() {
                // Column 10 at 24 pixels a column, plus 12: walking right stops once x reaches
                // 252.
                return lead().worldX >= 10 * 24 + 12;
            }
        });
        // Holding up from that column walks into 张菁 until her script starts.
        talk(-1, "张菁");
    }

    private static void talk(int key, String who) {
        // The key is let go as soon as a script runs; the script is then pressed through to its
        // end.
        Phone.hold(key, who + "'s script", Phone.scriptRuns());
        Phone.waitForSpeaker(who);
        Phone.finishScript();
    }

    public void testPartyQuestInlaySaveAndNewGame() {
        Phone.newGame();
        Phone.finishScript();

        // heroes 1 and 2 join; the character page shows each of them
        joinParty();
        // The lead plus the two who joined.
        assertEquals(3, GameScreen.heroes.length);
        assertEquals(2, GameScreen.heroes[2].id);
        MenuTest.openPage(0);
        MenuTest.keys(-4, 2);
        assertEquals(2, Phone.intField(MenuTest.menu(), "heroIndex"));
        MenuTest.keys(-3, 2);

        // the equipment popup shows its text
        Phone.key(-6);
        Phone.waitFor("the equipment popup", new Phone.Condition() {
            public boolean holds() {
                return ((Boolean) Phone.field(MenuTest.menu(), "hintVisible")).booleanValue();
            }
        });
        // Paints the open popup into a 240 × 320 image, the emulator's screen size, so its drawing
        // code runs; an exception there fails the test.
        MenuTest.menu().paint(Image.createImage(240, 320).getGraphics());
        MenuTest.closeMenu();

        // 铁心兰 at (12, 9) gives quest 0, the second talk completes it and gives a 魂引
        Phone.hold(-2, "row 9", new Phone.Condition() {
            public boolean holds() {
                // Row 9: 9 * 24 + 12 = 228.
                return lead().worldY >= 9 * 24 + 12;
            }
        });
        talk(-4, "铁心兰");
        // 55 is Canvas.KEY_NUM7; it opens menu page 2, where the quest's text is listed.
        Phone.key(55);
        assertEquals(2, MenuTest.menu().menuPage);
        java.util.Vector lines = (java.util.Vector) Phone.field(MenuTest.menu(), "listLines");
        String text = "";
        // The sentence is split across listLines; joined without separators the lines must give it
        // whole.
        for (int i = 0; i < lines.size(); ++i) {
            text += lines.elementAt(i);
        }
        assertEquals("the quest's text", "铁心兰托你打听花无缺的下落", text);
        assertFalse(GameScreen.missionDone[0]);
        MenuTest.closeMenu();
        Phone.hold(-3, 300);
        talk(-4, "铁心兰");
        assertTrue("the quest is done", GameScreen.missionDone[0]);
        // The 魂引 she gives is item 93.
        assertEquals(1, MenuTest.count(93));

        // 镶嵌: the 魂引 into hero 1's first socket, then another one in its place
        GameMenu.addItemToSlots(94, 1);
        MenuTest.openPage(0);
        Phone.key(-4);
        Phone.key(-6);
        MenuTest.keys(-2, 2);
        MenuTest.keys(-6, 4);
        Phone.key(-2);
        Phone.key(-6);
        Hero hero = GameScreen.heroes[1];
        // As many rights as row 0 has sockets go past its end onto the first socket of row 1.
        MenuTest.keys(-4, hero.skillIds[0].length);
        Phone.key(-6);
        assertEquals("right goes round the sockets", 93, hero.skillIds[1][0]);
        assertEquals(0, MenuTest.count(93));
        // A second press puts item 94, added above, in the same socket and gives 93 back.
        Phone.key(-6);
        assertEquals(94, hero.skillIds[1][0]);
        assertEquals("the first comes back out", 1, MenuTest.count(93));
        MenuTest.closeMenu();

        // a save keeps the skill levels and the inlays
        hero.skillLevels[1] = 2;
        MenuTest.openPage(3);
        Phone.key(-2);
        MenuTest.keys(-6, 3);
        MenuTest.closeMenu();
        // Cleared after saving, so the checks after loading pass only if the save held both
        // values.
        hero.skillLevels[1] = 0;
        hero.skillIds[1][0] = -1;
        MenuTest.openPage(3);
        MenuTest.keys(-2, 2);
        MenuTest.keys(-6, 3);
        Phone.waitFor("the saved game", Phone.sceneLoaded());
        assertEquals(2, GameScreen.heroes[1].getSkillLevel(5));
        assertEquals(94, GameScreen.heroes[1].skillIds[1][0]);

        // back to the title, then a new game: no gold, no 晶魂, no quest done
        GameMenu.gold = 300;
        // Nonzero values, so the zeros after the new game show that they were reset.
        GameMenu.crystals = 7;
        MenuTest.openPage(3);
        MenuTest.keys(-2, 5);
        MenuTest.keys(-6, 2);
        // startNewGame waits for the title menu first, then picks its first item.
        Phone.startNewGame();
        assertEquals(0, GameMenu.gold);
        assertEquals(0, GameMenu.crystals);
        assertFalse(GameScreen.missionDone[0]);
    }
}
