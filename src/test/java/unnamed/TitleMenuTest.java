/*
 * Checks start-up up to the title menu, then its keys: wrapping over seven items, the music
 * setting, a pause and resume of the MIDlet, and the right-soft page. The title is taken in the
 * first setUp and shared by all tests, so each test must leave it on index 0 and menuState 8 for
 * the next.
 */
package unnamed;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** Start-up: logos, music prompt, opening, title menu and its items. */
@RunWith(PhoneRunner.class)
public class TitleMenuTest extends TestCase {
    private static TitleMenu title;

    protected void setUp() {
        if (title == null) {
            title = Phone.toTitle();
        }
    }

    public void testStartReachesTitleMenuWithSavesRead() {
        assertTrue(GameCanvas.currentScreen instanceof TitleMenu);
        // The music prompt was answered with music off.
        assertFalse(Screen.soundOn);
        assertEquals("无记录", Screen.saveSummaries[0][0]);
    }

    /**
     * Left from 0 wraps to 6, right from 6 back to 0.
     */
    public void testLeftAndRightWrapAroundSevenItems() {
        Phone.key(-3);
        Phone.waitForField(title, "menuIndex", 6);
        Phone.key(-4);
        Phone.waitForField(title, "menuIndex", 0);
    }

    public void testSettingsTurnMusicOnAndOff() {
        Phone.key(-4);
        Phone.key(-4);
        Phone.key(-4);
        // Index 3 opens menuState 3 on -6; each further -6 there toggles soundOn.
        Phone.waitForField(title, "menuIndex", 3);
        Phone.key(-6);
        Phone.waitForField(title, "menuState", 3);
        Phone.key(-6);
        assertTrue(Screen.soundOn);
        Phone.key(-6);
        assertFalse(Screen.soundOn);
        Phone.key(-7);
        Phone.waitForField(title, "menuState", 8);
        // Three lefts return to index 0 for the next test.
        Phone.key(-3);
        Phone.key(-3);
        Phone.key(-3);
        Phone.waitForField(title, "menuIndex", 0);
    }

    public void testHiddenByThePhoneTheGameGoesOnAfterUp() throws Exception {
        // what MicroEmulator does when its window is minimized and restored (its own classes, outside the MIDlet's loader)
        ClassLoader emulator = ClassLoader.getSystemClassLoader();
        // These classes come from the system loader, not the game's, as the emulator itself calls
        // them.
        Class access = Class.forName("org.microemu.MIDletAccess", true, emulator);
        Object phone = Class.forName("org.microemu.MIDletBridge", true, emulator).getMethod("getMIDletAccess").invoke(null);
        access.getMethod("pauseApp").invoke(phone);
        access.getMethod("startApp").invoke(phone);
        // 300 ms lets the game take startApp before paused is read.
        Phone.sleep(300);
        assertFalse("paused", ((Boolean) Phone.field(controller.GameMIDlet.screen, "paused")).booleanValue());
        Phone.key(-1);
        Phone.key(-4);
        Phone.waitForField(title, "menuIndex", 1);
        Phone.key(-3);
        Phone.waitForField(title, "menuIndex", 0);
    }

    public void testRightSoftOpensPromoAndReturns() {
        Phone.key(-7);
        // -7 opens menuState 888; -7 again returns to 8.
        Phone.waitForField(title, "menuState", 888);
        Phone.key(-7);
        Phone.waitForField(title, "menuState", 8);
    }
}
