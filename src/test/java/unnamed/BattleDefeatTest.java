package unnamed;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** Losing a map battle ends on the title: the revive offer stays unpaid. */
@RunWith(PhoneRunner.class)
public class BattleDefeatTest extends TestCase {

    public void testLosingAMapBattleEndsOnTheTitle() {
        Phone.newGame();
        Phone.finishScript();
        GameScreen.heroes[0].shownHp = 1;
        BattleTest.walkIntoMonster();
        BattleTest.waitForNode(200);
        Phone.key(-6);
        Phone.key(-6);
        Phone.waitFor("the title", Phone.screenIs(GameMenu2.class));
        assertEquals(1, BattleScene.resultFlag);
        assertEquals(0, PaymentMenu.purchaseCounts[6]);
    }
}
