package unnamed;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** Defeats: 李大嘴's battle lost goes on with the script and the next map battle plays; scene 3's strong monster ends the game on the title. */
@RunWith(PhoneRunner.class)
public class BattleDefeatTest extends TestCase {

    public void testLostScriptedBattleLetsTheNextOnePlayAndTheStrongMonsterEndsOnTheTitle() {
        Phone.newGame();
        Phone.finishScript();
        final Hero hero = GameScreen.heroes[0];

        // 李大嘴 at (11, 12), with 1 HP left: lost, his script goes on
        Phone.hold(-2, "row 15", new Phone.Condition() {
            public boolean holds() {
                // Middle of row 15 with 24-pixel tiles: 15 * 24 + 12 = 372.
                return hero.worldY >= 15 * 24 + 12;
            }
        });
        Phone.hold(-4, "李大嘴's column", new Phone.Condition() {
            public boolean holds() {
                return hero.worldX >= 11 * 24 + 12;
            }
        });
        Phone.hold(-1, "李大嘴's script", Phone.scriptRuns());
        // One HP makes the scripted battle a loss, and the script must still go on after it.
        hero.hp = 1;
        Phone.waitForSpeaker("李大嘴");
        Phone.key(-5);
        Phone.key(-5);
        // Hero command codes 200 + k are waited on so the keys reach the open command and are not
        // lost in the transition.
        BattleTest.waitForNode(200);
        Phone.key(-6);
        Phone.key(-6);
        Phone.waitFor("the loser's line", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 1 && new String(ScriptSystem.dialogText).equals("再来吧。");
            }
        });
        Phone.finishScript();
        assertEquals(1, BattleScene.resultFlag);
        // A lost scripted battle still leaves the hero at full HP.
        assertEquals("the party got up", hero.maxHp, hero.hp);

        // the next map battle plays: the hero's command comes round again after the enemy's turn
        BattleTest.walkIntoMonster();
        // At most ten rounds; node 104 is the victory, which ends the loop.
        for (int round = 0; round < 10 && BattleTest.node() != 104; ++round) {
            Phone.waitFor("a command or the victory", new Phone.Condition() {
                public boolean holds() {
                    return BattleTest.node() == 200 || BattleTest.node() == 104;
                }
            });
            if (BattleTest.node() == 200) {
                Phone.key(-6);
                Phone.key(-6);
                BattleTest.waitForNode(101);
            }
        }
        Phone.key(-6);

        // scene 3 (world-map point 0): its monster beats a new party, the unpaid game ends on the title
        Phone.hold(-4, "the gate's column", new Phone.Condition() {
            public boolean holds() {
                // Requires exploration and no loading, so the held key lasts through the return
                // from battle to the map.
                return GameScreen.sceneState == 0 && !GameScreen.isLoading && hero.worldX >= 7 * 24;
            }
        });
        Phone.hold(-2, "the world map", Phone.screenIs(WorldMapScene.class));
        ExplorationTest.worldMap();
        Phone.key(-6);
        Phone.waitFor("scene 3", Phone.sceneLoaded());
        Phone.hold(-1, "the monster's row", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.heroes[0].worldY <= 3 * 24 + 12;
            }
        });
        Phone.hold(-3, "the battle", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 4;
            }
        });
        BattleTest.waitForNode(200);
        Phone.key(-6);
        Phone.key(-6);
        Phone.waitFor("the title", Phone.screenIs(TitleMenu.class));
        assertEquals(1, BattleScene.resultFlag);
        // The defeat must reach the title while purchase count 6 is still zero.
        assertEquals(0, PaymentMenu.purchaseCounts[6]);
    }
}
