/*
 * Drives the gambler's mini-games of scene 1 through the phone's keys and checks their results and
 * the mission flags their wins set, plus the challenge path from the gambler to the challenge list
 * and back to the title. setUp reaches the title once per JVM, then starts a fresh game whenever
 * the current screen is not a GameScreen, so each test begins in the gambler's row. All tests
 * share the game's statics, so a test that ends on the title makes the next setUp start a new
 * game.
 */
package unnamed;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** The mini-games of the gambler in scene 1, the slot machine, and challenge mode. */
@RunWith(PhoneRunner.class)
public class MiniGameTest extends TestCase {
    /**
     * Static because JUnit 3 builds a new instance for each test method; this keeps Phone.toTitle,
     * which waits for the start-up music prompt, to the first setUp.
     */
    private static boolean started;

    protected void setUp() {
        if (!started) {
            started = true;
            Phone.toTitle();
        }
        // a new game (again after challenge mode has ended on the title)
        if (!(GameCanvas.currentScreen instanceof GameScreen)) {
            Phone.startNewGame();
            Phone.finishScript();
            // Holds down until the lead hero's worldY reaches 11 * 24 + 24 = 288.
            Phone.hold(-2, "the gambler's row", new Phone.Condition() {
                public boolean holds() {
                    return GameScreen.heroes[0].worldY >= 11 * 24 + 24;
                }
            });
        }
    }

    /** Walks into the gambler and starts mini-game k. */
    private static Scene start(int k) {
        // Walks left until a script starts, so the hero must already be in the gambler's row, as
        // setUp leaves it.
        Phone.hold(-3, "the gambler", Phone.scriptRuns());
        Phone.waitForSpeaker("赌坊老板");
        // Option k picks the game: 1 is the slot machine and 4 the challenge list, as the tests
        // below use them.
        Phone.choose(k);
        Phone.waitFor("the mini-game", new Phone.Condition() {
            public boolean holds() {
                // In sceneState 8, GameScreen.miniGame is the running game; callers cast it by the
                // k they chose.
                return GameScreen.sceneState == 8;
            }
        });
        return GameScreen.miniGame;
    }

    private static void leave() {
        // Waiting for both sceneState 0 and renderMode 0 keeps the next key from reaching the
        // mini-game.
        Phone.key(-7);
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 0 && GameScreen.renderMode == 0;
            }
        });
    }

    /** Plays a signal game as a player reading its signal; true: until it is won, false: loses at once. */
    private static void play(final MiniGameOne game, boolean win) {
        // A key before any signal must set result to 2 at once.
        if (!win) {
            Phone.key(-2);
            assertEquals("a key before the signal loses", 2, game.result);
            return;
        }
        // result 0 means still running; each pass waits for one label and answers it, so a game
        // with several signals in a row loops until result leaves 0.
        while (game.result == 0) {
            Phone.waitFor("a signal", new Phone.Condition() {
                public boolean holds() {
                    return game.trigger.label != null;
                }
            });
            String label = game.trigger.label;
            // Exact "蓝" is tested before startsWith("蓝"), otherwise the plain label would get -3
            // instead of -5.
            if (label.startsWith("按*")) {
                Phone.key(42);
            } else if (label.equals("蓝")) {
                Phone.key(-5);
            } else if (label.startsWith("蓝")) {
                Phone.key(-3);
            } else if (label.startsWith("红：")) {
                Phone.key(-4);
            } else {
                // Any other label gets no key; waiting for it to clear keeps the next pass from
                // reading the same label again.
                Phone.waitFor("the red signal to pass", new Phone.Condition() {
                    public boolean holds() {
                        return game.trigger.label == null;
                    }
                });
            }
        }
        assertEquals("won", 1, game.result);
    }

    public void testEachSignalGameIsWonAndLostAndItsWinSetsItsFlag() {
        // k runs 0, 2, 3: the step is 2 only after 0, skipping 1, the slot machine, which is not a
        // MiniGameOne.
        for (int k = 0; k < 4; k += k == 0 ? 2 : 1) {
            MiniGameOne game = (MiniGameOne) start(k);
            assertEquals(0, GameScreen.missionFlags[Screen.missionIds[k]]);
            play(game, true);
            assertEquals(1, GameScreen.missionFlags[Screen.missionIds[k]]);
            // -6 is pressed on the result before the same object is played again, this time to
            // lose.
            Phone.key(-6);
            play(game, false);
            leave();
        }
    }

    public void testGamblersFifthChoiceOpensChallengesAndAWonChallengeShowsDone() {
        for (int k = 0; k < 4; ++k) {
            // Clears the four games' flags so the 已完成 check below can only pass through this
            // test's own win.
            GameScreen.missionFlags[Screen.missionIds[k]] = 0;
        }
        Phone.hold(-3, "the gambler", Phone.scriptRuns());
        Phone.waitForSpeaker("赌坊老板");
        Phone.choose(4);
        // Choice 4 opens a ChallengeScene instead of a mini-game.
        Phone.waitFor("the challenges", Phone.screenIs(ChallengeScene.class));
        Phone.key(-6);
        // Any MiniGameOne is accepted, so play works whichever signal game the highlighted
        // challenge starts.
        Phone.waitFor("a signal game's challenge", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 8 && GameScreen.miniGame instanceof MiniGameOne;
            }
        });
        play((MiniGameOne) GameScreen.miniGame, true);
        Phone.key(-7);
        Phone.waitFor("the challenges again", Phone.screenIs(ChallengeScene.class));
        // Screen.challengeIndex names the challenge entered, so its flag is the one that must now
        // be 1.
        assertEquals("已完成", 1, GameScreen.missionFlags[Screen.missionIds[Screen.challengeIndex]]);
        Phone.key(-7);
        // Leaving the challenge list for the title must also end challenge mode.
        Phone.waitFor("the title", Phone.screenIs(TitleMenu.class));
        assertFalse(Screen.challengeMode);
    }

    public void testSlotMachinePaysThreeEqualSymbolsInGold() {
        // A known gold sum lets the bet and payout be counted exactly.
        GameMenu.gold = 1000;
        final SlotMachineScene slots = (SlotMachineScene) start(1);
        Phone.waitFor("the payout table", new Phone.Condition() {
            public boolean holds() {
                return slots.stateTime >= 10;
            }
        });
        // After -5 leaves the table, -4 takes a bet of 10: 1000 becomes 990.
        Phone.key(-5);
        Phone.key(-4);
        assertEquals("the bet is taken", 990, GameMenu.gold);
        Phone.key(-5);
        Phone.key(-5);
        Phone.waitFor("the reels to spin", new Phone.Condition() {
            public boolean holds() {
                return slots.stateTime > 50;
            }
        });
        // three reels that turn alike stop on the same symbol
        Phone.waitFor("the reels to turn alike", new Phone.Condition() {
            // Copies reel 0's offset, speed and step into reels 1 and 2 on every poll, sleeps 200
            // ms, and holds only if the game thread left all three equal, so the stop key hits
            // reels in step.
            public boolean holds() {
                for (int i = 1; i < 3; ++i) {
                    slots.reelOffset[i] = slots.reelOffset[0];
                    slots.reelSpeed[i] = slots.reelSpeed[0];
                    slots.reelStep[i] = slots.reelStep[0];
                }
                Phone.sleep(200);
                return slots.reelOffset[1] == slots.reelOffset[0] && slots.reelOffset[2] == slots.reelOffset[0]
                        && slots.reelSpeed[1] == slots.reelSpeed[0] && slots.reelSpeed[2] == slots.reelSpeed[0];
            }
        });
        Phone.key(-5);
        Phone.waitFor("the result", new Phone.Condition() {
            public boolean holds() {
                return slots.phase == 2;
            }
        });
        assertTrue(slots.won);
        // The payout is at least 50 and is added to the 990 left after the bet, e.g. 50 gives
        // 1040.
        assertTrue(slots.winAmount >= 50);
        assertEquals(990 + slots.winAmount, GameMenu.gold);
        assertEquals(1, GameScreen.missionFlags[Screen.missionIds[1]]);

        // in challenge mode the slot machine's exit leads to the challenges
        Screen.challengeMode = true;
        // With challengeMode set, -7 leads to the ChallengeScene rather than the map.
        Phone.key(-7);
        Phone.waitFor("the challenges", Phone.screenIs(ChallengeScene.class));
        // Two -2 presses then -6 must enter challenge 2, as the next assertion checks.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-6);
        assertEquals(2, Screen.challengeIndex);
        Phone.waitFor("challenge 2", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.sceneState == 8 && GameScreen.miniGame instanceof MiniGameTwo;
            }
        });
        // Challenge 2 runs a MiniGameTwo in scene 1.
        assertEquals(1, Screen.sceneId);
        Phone.key(-7);
        Phone.waitFor("the challenges again", Phone.screenIs(ChallengeScene.class));
        Phone.key(-7);
        Phone.waitFor("the title", Phone.screenIs(TitleMenu.class));
        assertFalse(Screen.challengeMode);
    }
}
