package unnamed;

import javax.microedition.lcdui.Image;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** A map battle of the whole party: the skill list, every skill of heroes 0, 1 and 2, the steals, and rage. */
@RunWith(PhoneRunner.class)
public class BattleSkillTest extends TestCase {

    /** Waits until the battle has passed to the next hero's command or the enemies' turn. */
    private static void waitForTurnAfter(final int hero) {
        Phone.waitFor("the turn after hero " + hero, new Phone.Condition() {
            public boolean holds() {
                // Strictly greater, so the hero's own command node 200 + hero no longer counts.
                return BattleTest.node() > 200 + hero;
            }
        });
    }

    private static String message() {
        return (String) Phone.field(BattleTest.battle(), "message");
    }

    public void testEverySkillRunsCostsAndActsStealsTakeFromTheEnemyAndRageRises() {
        Phone.newGame();
        Phone.finishScript();
        PartyTest.joinParty();
        BattleTest.walkIntoMonster();
        BattleTest.waitForNode(200);
        final EnemyActor enemy = BattleScene.monsters[0];
        // 100000 HP keeps the enemy alive through up to 24 rounds of skills.
        enemy.stats[0] = 100000;
        int[][] skills = new int[3][];
        for (int h = 0; h < 3; ++h) {
            Hero hero = GameScreen.heroes[h];
            // Room above 50000, so a heal shows as HP over 50000.
            hero.maxHp = 100000;
            // Class skills first, then special skills: the test takes this to be the order of the
            // battle's skill list.
            skills[h] = new int[hero.classSkills.length + hero.classSpecialSkills.length];
            System.arraycopy(hero.classSkills, 0, skills[h], 0, hero.classSkills.length);
            System.arraycopy(hero.classSpecialSkills, 0, skills[h], hero.classSkills.length, hero.classSpecialSkills.length);
        }

        // the list shows all seven of hero 0's skills; the last one is refused without the rage
        GameScreen.heroes[0].rage = 0;
        Phone.key(-2);
        Phone.key(-6);
        // Six steps down reach index 6, the seventh skill.
        MenuTest.keys(-2, 6);
        Phone.key(-6);
        assertEquals("怒气不足", message());
        BattleTest.battle().render(Image.createImage(240, 320).getGraphics());
        Phone.key(-7);

        // round by round each hero uses its next skill, then 顺手牵羊 again until it has both stolen and failed
        boolean stole = false;
        boolean failed = false;
        // Seven rounds cover the skill lists; after that hero 0 repeats index 3 until both a steal
        // and a failure are seen, giving up at 24 rounds.
        for (int round = 0; round < 7 || !(stole && failed); ++round) {
            assertTrue("顺手牵羊 both steals and fails", round < 24);
            for (int h = 0; h < 3; ++h) {
                BattleTest.waitForNode(200 + h);
                Hero hero = GameScreen.heroes[h];
                for (int k = 0; k < 3; ++k) {
                    // Reset before every command, so no hero dies and a heal is measured from
                    // 50000.
                    GameScreen.heroes[k].hp = 50000;
                }
                int index = h == 0 && round >= 7 ? 3 : round;
                if (index >= skills[h].length) {
                    // an attack: blows given and taken fill the rage
                    hero.rage = 0;
                    Phone.key(-6);
                    Phone.key(-6);
                    waitForTurnAfter(h);
                    assertTrue("rage rises", hero.rage > 0);
                    continue;
                }
                int skill = skills[h][index];
                String name = Hero.skillTexts[skill][0];
                int cost = BattleScene.skillCost(hero, skill);
                if (skill < 10) {
                    // Exactly the cost, so a charged skill must leave strictly less.
                    hero.mp = cost;
                } else {
                    hero.rage = cost;
                }
                int hp = enemy.stats[0];
                int hits = enemy.trailIndex;
                // The possible steal messages, built before the skill changes the enemy: an HP of
                // 100000 gives "偷到命+10000".
                String[] steals = { "偷到命+" + hp / 10, "偷到精+" + enemy.stats[5], "偷到怒+" + enemy.stats[1],
                        "偷到经验+" + GameScreen.bugbearData[enemy.monsterType][10], "偷到" + GameScreen.itemTexts[GameScreen.bugbearPaths[enemy.monsterType][0][0]][0], "偷取失败" };
                Phone.key(-2);
                Phone.key(-6);
                MenuTest.keys(-2, index);
                Phone.key(-6);
                Phone.key(-6);
                // read as the skill starts, before its steal or blows: stolen 经验 can level hero 0 up, which refills 精
                assertTrue(name + " costs", (skill < 10 ? hero.mp : hero.rage) < cost);
                if (skill == 3 || skill == 11) {
                    BattleTest.waitForNode(4);
                    String stolen = message();
                    assertTrue(stolen, java.util.Arrays.asList(steals).indexOf(stolen) >= 0);
                    assertFalse("探囊取物 always steals", skill == 11 && stolen.equals("偷取失败"));
                    stole |= !stolen.equals("偷取失败");
                    failed |= stolen.equals("偷取失败");
                }
                waitForTurnAfter(h);
                if (skill == 7) {
                    assertTrue(name + " heals", GameScreen.heroes[0].hp > 50000);
                } else if (skill != 3 && skill != 11) {
                    assertTrue(name + " hits", enemy.stats[0] < hp);
                }
                if (skill == 14) {
                    // trailIndex wraps at 10: from 8, four hits give 2.
                    assertEquals(name + " hits four times", (hits + 4) % 10, enemy.trailIndex);
                }
            }
        }
    }
}
