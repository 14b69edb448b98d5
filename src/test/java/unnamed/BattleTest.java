package unnamed;

import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** Battles: a map battle won with an attack and a skill, then a scripted battle that returns to its script. */
@RunWith(PhoneRunner.class)
public class BattleTest extends TestCase {

    static BattleScene battle() {
        return ((GameScreen) GameCanvas.currentScreen).battle;
    }

    /** Waits until the battle's running node is code (200 + k: hero k's command, open for keys). */
    static void waitForNode(final int code) {
        Phone.waitFor("battle node " + code, new Phone.Condition() {
            public boolean holds() {
                // For hero commands the turn phase must match too, or keys would arrive before the
                // command opens.
                return node() == code && (code < 200 || code >= 300 || battle().turnPhase == code);
            }
        });
    }

    static int node() {
        // -1 outside battle, while loading, or with nothing queued.
        return GameScreen.sceneState == 4 && !GameScreen.isLoading && !battle().pendingQueue.isEmpty()
                ? ((Integer) battle().pendingQueue.elementAt(0)).intValue() : -1;
    }

    /** Walks from the entrance of scene 1 into the wandering monster. */
    static void walkIntoMonster() {
        Phone.hold(-2, "the monster's row", new Phone.Condition() {
            public boolean holds() {
                // Middle of row 15: 15 * 24 + 12 = 372 pixels.
                return GameScreen.heroes[0].worldY >= 15 * 24 + 12;
            }
        });
        Phone.hold(-3, "the battle", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 4;
            }
        });
    }

    public void testMapBattleIsWonWithAttackAndSkillThenScriptedBattleReturnsToScript() {
        Phone.newGame();
        Phone.finishScript();
        Hero hero = GameScreen.heroes[0];
        hero.attackPoints = 0;  // no critical hits: the damage below is exact
        walkIntoMonster();
        waitForNode(200);
        EnemyActor enemy = BattleScene.monsters[0];
        assertEquals("the scene's encounter group", 100, enemy.stats[0]);

        // a hero holding the defence buff of slot 5 has its icon drawn
        battle().heroActors[0].buffs = new Buff[] { new BoostBuff(3, 0, 2, 5, 0, 0) };
        battle().render(Image.createImage(240, 320).getGraphics());
        battle().heroActors[0].buffs = null;

        // attack: two hits of (70 - 4) / 2, then the enemy strikes back
        Phone.key(-6);
        Phone.key(-6);
        final int hp = hero.hp;
        waitForNode(200);
        // Two hits of (70 - 4) / 2 = 33 take 66 off the enemy's 100.
        assertEquals(100 - 66, enemy.stats[0]);
        assertTrue("the enemy attacked", hero.hp < hp);

        // a skill without the MP for it is refused
        hero.mp = 0;
        Phone.key(-2);
        Phone.key(-6);
        Phone.key(-6);
        assertEquals("魔法不足", Phone.field(battle(), "message"));
        waitForNode(200);
        // The refused skill leaves the enemy's HP unchanged.
        assertEquals(100 - 66, enemy.stats[0]);

        // with the MP: 千把刀 costs 35 and its hits end the enemy
        hero.mp = 500;
        final int exp = hero.exp;
        final int gold = GameMenu.gold;
        Phone.key(-6);
        Phone.key(-6);
        // The MP is read at node 101, before the victory.
        waitForNode(101);
        assertEquals(500 - 35, hero.mp);
        waitForNode(104);
        assertFalse(enemy.active);
        assertEquals("a level-up at 30 experience", 2, hero.level);
        // 35 experience gained and 30 used up by the level-up: exp + 5.
        assertEquals(exp + 35 - 30, hero.exp);
        assertEquals(gold + 20, GameMenu.gold);
        assertEquals(0, BattleScene.resultFlag);
        Phone.key(-6);
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.renderMode == 0 && GameScreen.sceneState == 0 && !GameScreen.isLoading;
            }
        });
        assertFalse("the monster is gone", GameScreen.monsters[0].active);

        // the scripted battle of the NPC at (11, 12): won, the script takes its first branch
        Phone.hold(-4, "the NPC's column", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.heroes[0].worldX >= 11 * 24 + 12;
            }
        });
        Phone.hold(-1, "the NPC's script", Phone.scriptRuns());
        Phone.waitForSpeaker("李大嘴");
        Phone.key(-5);
        Phone.key(-5);
        // At most ten rounds; node 104 is the victory.
        for (int round = 0; round < 10; ++round) {
            Phone.waitFor("a command or the victory", new Phone.Condition() {
                public boolean holds() {
                    return node() == 200 || node() == 104;
                }
            });
            if (node() == 104) {
                break;
            }
            assertFalse("no skills in a battle the script lets you lose", BattleScene.skillMenuEnabled);
            Phone.key(-6);
            Phone.key(-6);
            waitForNode(101);
        }
        Phone.key(-6);
        Phone.waitForSpeaker("李大嘴");
        Phone.waitFor("the winner's line", new Phone.Condition() {
            public boolean holds() {
                return new String(ScriptSystem.dialogText).equals("你赢了。");
            }
        });
        Phone.finishScript();
        // Flag 3 records the branch taken after the win.
        assertEquals(1, GameScreen.missionFlags[3]);
    }
}
