package unnamed;

import junit.framework.Assert;

import controller.GameMIDlet;

/** Test helper for tests run by PhoneRunner: waits on the game and presses its keys. */
public final class Phone {
    /** A state of the game to wait for (no lambdas: MicroEmulator's class rewriter reads Java 5 class files). */
    public abstract static class Condition {
        public abstract boolean holds();
    }

    private Phone() {
    }

    /** Answers the music prompt (music off) of the game PhoneRunner started: ends on the title menu. */
    public static GameMenu2 toTitle() {
        waitFor("the music prompt", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen instanceof MusicPromptScreen && intField(GameCanvas.currentScreen, "timer") > 40;
            }
        });
        key(-7);
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen instanceof GameMenu2 && intField(GameCanvas.currentScreen, "menuState") == 8;
            }
        });
        return (GameMenu2) GameCanvas.currentScreen;
    }

    /** Presses and releases a key as the phone does, and waits until the game thread has taken it. */
    public static void key(int code) {
        waitFor("the previous key to be taken", keyTaken());
        GameMIDlet.screen.keyPressed(code);
        waitFor("the key " + code + " to be taken", keyTaken());
        sleep(100);
        GameMIDlet.screen.keyReleased(code);
    }

    private static Condition keyTaken() {
        return new Condition() {
            public boolean holds() {
                return !GameCanvas.needsUpdate;
            }
        };
    }

    /** Reads a private field of the game's own objects. */
    public static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int intField(Object owner, String name) {
        return ((Integer) field(owner, name)).intValue();
    }

    /** Waits until the private int field of owner has the value. */
    public static void waitForField(final Object owner, final String name, final int value) {
        waitFor(name + " == " + value, new Condition() {
            public boolean holds() {
                return intField(owner, name) == value;
            }
        });
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.holds()) {
            Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
