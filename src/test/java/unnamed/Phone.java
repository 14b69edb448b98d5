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
    public static TitleMenu toTitle() {
        waitFor("the music prompt", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen instanceof MusicPromptScreen && intField(GameCanvas.currentScreen, "timer") > 40;
            }
        });
        // The right soft key answers the prompt with music off; TitleMenuTest expects
        // Screen.soundOn to be false afterwards.
        key(-7);
        waitFor("the title menu", titleMenu());
        return (TitleMenu) GameCanvas.currentScreen;
    }

    private static Condition titleMenu() {
        return new Condition() {
            public boolean holds() {
                // menuState 8 is the main list; the settings state (3) and the promo state (888)
                // return to it.
                return GameCanvas.currentScreen instanceof TitleMenu && intField(GameCanvas.currentScreen, "menuState") == 8;
            }
        };
    }

    /** Presses and releases a key as the phone does, and waits until the game thread has taken it. */
    public static void key(int code) {
        // Waits for GameCanvas.needsUpdate to clear before and after the press, so a press is
        // never sent while the previous one is still pending.
        waitFor("the previous key to be taken", keyTaken());
        GameMIDlet.screen.keyPressed(code);
        waitFor("the key " + code + " to be taken", keyTaken());
        // The key stays down at least 100 ms before it is released.
        sleep(100);
        GameMIDlet.screen.keyReleased(code);
    }

    /** Holds a direction key until the condition holds, then releases it. */
    public static void hold(int code, String what, Condition until) {
        waitFor("the previous key to be taken", keyTaken());
        GameMIDlet.screen.keyPressed(code);
        // The release is in finally, so a timeout does not leave the key held for the next test in
        // the same JVM.
        try {
            waitFor(what, until);
        } finally {
            GameMIDlet.screen.keyReleased(code);
        }
    }

    /** Holds a key for a time. */
    public static void hold(int code, long ms) {
        waitFor("the previous key to be taken", keyTaken());
        GameMIDlet.screen.keyPressed(code);
        // Does not wait after the release; the game may not have acted on the key yet.
        sleep(ms);
        GameMIDlet.screen.keyReleased(code);
    }

    /** Starts the game, then a new game, and waits for its opening script. */
    public static GameScreen newGame() {
        toTitle();
        return startNewGame();
    }

    /** On the title menu's first item: starts a new game and waits for its opening script. */
    public static GameScreen startNewGame() {
        // Assumes the cursor is on the first item; the returned screen is still running its
        // opening script.
        waitFor("the title menu", titleMenu());
        key(-6);
        waitFor("scene 1 and its opening script", new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen instanceof GameScreen && GameScreen.sceneState == 1;
            }
        });
        return (GameScreen) GameCanvas.currentScreen;
    }

    /** Presses the centre key until the running script has ended. */
    public static void finishScript() {
        // At most 20 presses, each down at least 100 ms and followed by 200 ms, so at least 6 s;
        // the assertion fails if sceneState is still 1.
        for (int i = 0; i < 20 && GameScreen.sceneState == 1; ++i) {
            key(-5);
            sleep(200);
        }
        Assert.assertEquals("the script ended", 0, GameScreen.sceneState);
    }

    /** Presses the centre key through the dialogue until the script offers a choice, then picks one. */
    public static void choose(int option) {
        for (int i = 0; i < 20 && !choiceOpen(); ++i) {
            key(-5);
            sleep(200);
        }
        Assert.assertTrue("a choice", choiceOpen());
        // Each down press moves one option; option 0 takes the first.
        for (int i = 0; i < option; ++i) {
            key(-2);
        }
        key(-5);
    }

    private static boolean choiceOpen() {
        // Passing the Class reads ScriptSystem's static array.
        ScriptAction[] actions = (ScriptAction[]) field(ScriptSystem.class, "actions");
        for (int i = 0; i < actions.length; ++i) {
            if (actions[i] != null && !actions[i].done && actions[i].opcode == 39) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a dialogue line of the running script, by its speaker. */
    public static void waitForSpeaker(final String name) {
        waitFor(name + " to speak", new Condition() {
            public boolean holds() {
                // Called on name, so a null speakerName gives false rather than an exception.
                return name.equals(ScriptSystem.speakerName);
            }
        });
    }

    public static Condition screenIs(final Class screen) {
        return new Condition() {
            public boolean holds() {
                return screen.isInstance(GameCanvas.currentScreen);
            }
        };
    }

    /** A story script runs. */
    public static Condition scriptRuns() {
        return new Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 1;
            }
        };
    }

    /** A scene (a new place or a loaded game) has finished loading. */
    public static Condition sceneLoaded() {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.currentScreen instanceof GameScreen && ((GameScreen) GameCanvas.currentScreen).state == 16;
            }
        };
    }

    private static Condition keyTaken() {
        return new Condition() {
            public boolean holds() {
                return !GameCanvas.needsUpdate;
            }
        };
    }

    /** Reads a private field of the game's own objects (a Class: its static field). */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones;
            // for a static field the owner passed to get is ignored.
            java.lang.reflect.Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            // Any reflection failure, such as a misspelled name, becomes an unchecked exception
            // that fails the test.
            throw new RuntimeException(e);
        }
    }

    public static int intField(Object owner, String name) {
        // The field must be an int; get returns it boxed as an Integer.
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
        // Polls every 20 ms for up to 90 s; the assertion fails with the given description.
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
            // An interruption ends the test with an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
