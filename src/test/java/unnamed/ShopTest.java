/*
 * Checks the shopkeeper's equipment and skill upgrades against their gold costs, that the mall
 * stays closed until the story gate's purchase, and the gate script's answer unpaid and then paid
 * through PayPlatform.setPaid. One test walks a single new game in order: each step starts where
 * the last left the hero and relies on the static gold, flags and purchase counts set before it.
 * The helpers open and close the upgrade menu and run the payment and the gate script's answer.
 */
package unnamed;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

import uc.payment.PayPlatform;

/** The shopkeeper's upgrade menu, the mall, and the paid story gate through the billing stand-in. */
@RunWith(PhoneRunner.class)
public class ShopTest extends TestCase {

    /**
     * Read only while the shopkeeper's menu is open (sceneState 7).
     */
    private static UpgradeMenu upgradeMenu() {
        return ((GameScreen) GameCanvas.currentScreen).overlayMenu;
    }

    /** Talks to the shopkeeper north-west of the entrance and picks a line of its menu. */
    private static void shopkeeper(int option) {
        // Left until worldX <= 96 reaches the shopkeeper's column, then up until the script
        // starts.
        Phone.hold(-3, "the shopkeeper's column", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.heroes[0].worldX <= 96;
            }
        });
        Phone.hold(-1, "the shopkeeper", Phone.scriptRuns());
        Phone.waitForSpeaker("掌柜");
        Phone.choose(option);
        Phone.waitFor("the upgrade menu", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 7;
            }
        });
    }

    private static void closeUpgradeMenu() {
        // Two -7 presses back out of the menu; waiting for sceneState 0 ensures the map has the
        // keys before the next walk.
        Phone.key(-7);
        Phone.key(-7);
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 0;
            }
        });
    }

    /**
     * The menu's private message is the text shown after an upgrade attempt.
     */
    private static String message() {
        return (String) Phone.field(upgradeMenu(), "message");
    }

    public void testUpgradesNeedTheGoldAndTheStoryGateStaysClosedUnpaid() {
        Phone.newGame();
        Phone.finishScript();
        Hero hero = GameScreen.heroes[0];

        // equipment: slot 0 holds item 0; item 1 costs 200
        GameMenu.gold = 100;
        shopkeeper(0);
        // Two -6 presses try to put item 1 (cost 200) into slot 0; with 100 gold it is refused.
        Phone.key(-6);
        Phone.key(-6);
        assertEquals("金钱不足", message());
        Phone.key(-5);
        GameMenu.gold = 1000;
        // Attack bonus before the upgrade, to check the +3 it adds.
        final int attack = hero.attackBonus;
        Phone.key(-6);
        Phone.key(-6);
        assertEquals("升级成功", message());
        assertEquals(1, hero.equippedSkills[0]);
        // 1000 - 200 = 800.
        assertEquals(800, GameMenu.gold);
        assertEquals(attack + 3, hero.attackBonus);
        Phone.key(-5);

        // each slot's equipment text names the two stats 装备升级 shows for it (slot 5: only through its page offset)
        hero.equippedSkills[5] = 70;
        for (int slot = 0; slot < 6; ++slot) {
            // slot / 5 gives pageOffset 0 for slots 0 to 4 and 1 for slot 5.
            upgradeMenu().pageOffset = slot / 5;
            Phone.key(-6);
            String[] shown = upgradeMenu().detailLines;
            String text = shown[2].replace(':', '+') + " " + shown[4].replace(':', '+') + "，";
            assertTrue(text, GameScreen.itemTexts[hero.equippedSkills[slot]][1].startsWith(text));
            // -7 closes the detail, -2 moves to the next slot.
            Phone.key(-7);
            Phone.key(-2);
        }
        closeUpgradeMenu();

        // skills: 千把刀 only upgrades elsewhere; 天罡火 costs 800
        GameMenu.gold = 700;
        shopkeeper(1);
        Phone.key(-6);
        assertEquals("只能在紫府中升级", message());
        Phone.key(-5);
        // -2 moves to 天罡火; 700 is short of its 800.
        Phone.key(-2);
        Phone.key(-6);
        Phone.key(-6);
        assertEquals("金钱不足", message());
        Phone.key(-5);
        GameMenu.gold = 1000;
        Phone.key(-6);
        Phone.key(-6);
        assertEquals(1, hero.skillLevels[1]);
        // 1000 - 800 = 200.
        assertEquals(200, GameMenu.gold);
        closeUpgradeMenu();

        // the mall is closed until the story gate (item 7) is paid
        Phone.key(-7);
        assertEquals("商城暂未开启", ((GameScreen) GameCanvas.currentScreen).statusText);
        Phone.key(-5);

        // the gate: unpaid, the purchase fails and nothing is granted
        Phone.hold(-2, "row 6", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.heroes[0].worldY >= 6 * 24 + 24;
            }
        });
        Phone.hold(-4, "the gate's column", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.heroes[0].worldX >= 13 * 24 + 12;
            }
        });
        Phone.hold(-2, "the gate", Phone.scriptRuns());
        payAtTheGate();
        assertEquals("unpaid", "此路不通。", finishGateScript());
        assertEquals(0, PaymentMenu.purchaseCounts[7]);
        assertEquals(0, GameScreen.missionFlags[0]);

        // paid: the story opens, the purchase is recorded, the mall opens
        PayPlatform.setPaid(true);
        // The same press down restarts the gate's script, now answered paid.
        Phone.hold(-2, "the gate", Phone.scriptRuns());
        payAtTheGate();
        assertEquals("请进。", finishGateScript());
        assertEquals(1, PaymentMenu.purchaseCounts[7]);
        assertEquals(1, GameScreen.missionFlags[0]);
        Phone.key(-7);
        // -7 now opens the mall instead of the closed message, in sceneState 9.
        assertEquals(9, GameScreen.sceneState);
    }

    private static void payAtTheGate() {
        Phone.waitForSpeaker("门卫");
        // The condition presses -5 on each poll to page through the guard's lines until the
        // payment opens.
        Phone.waitFor("the payment", new Phone.Condition() {
            public boolean holds() {
                Phone.key(-5);
                return Screen.paymentOpen;
            }
        });
        // -6 confirms; after payDone, -7 must close the payment.
        Phone.key(-6);
        Phone.waitFor("the payment's answer", new Phone.Condition() {
            public boolean holds() {
                return Screen.payDone;
            }
        });
        Phone.key(-7);
        assertFalse(Screen.paymentOpen);
    }

    private static String finishGateScript() {
        Phone.waitFor("the gate's answer", new Phone.Condition() {
            public boolean holds() {
                // Accepts either answer, so one helper serves the unpaid and paid runs; the text
                // is taken before finishScript ends the dialogue.
                return ScriptSystem.dialogText != null && (new String(ScriptSystem.dialogText).startsWith("此路不通")
                        || new String(ScriptSystem.dialogText).startsWith("请进"));
            }
        });
        String answer = new String(ScriptSystem.dialogText);
        Phone.finishScript();
        return answer;
    }
}
