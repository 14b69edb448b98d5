/*
 * Drives a new game end to end with simulated keys: the opening script, a wall stop with map
 * scrolling, a talk with a choice, a chest, and travel between the world map and each of its
 * points. Phone.hold keeps a key down until a condition holds, and waitFor polls a condition. The
 * conditions show -1 to -4 moving the lead up, down, left and right. World positions are in pixels
 * with 24-pixel tiles, so column c's centre is c * 24 + 12.
 */
package unnamed;

import junit.framework.TestCase;

import org.junit.runner.RunWith;

/** A new game: scene 1, walking, a talk with a choice, a chest, the world map and scene 3. */
@RunWith(PhoneRunner.class)
public class ExplorationTest extends TestCase {

    private static Hero lead() {
        return GameScreen.heroes[0];
    }

    public void testNewGameIsPlayableFromSceneOneToTheWorldMapAndBack() {
        Phone.newGame();
        assertEquals(1, Screen.sceneId);
        Phone.waitForSpeaker("江小鱼");
        Phone.finishScript();
        assertEquals("the opening sets its flag", 1, GameScreen.missionFlags[2]);

        // a solid tile: the west wall stops the walk and the map scrolls
        final int startCol = TileMap.startCol;
        Phone.hold(-3, "the west wall", new Phone.Condition() {
            public boolean holds() {
                return lead().worldX < 48;
            }
        });
        // Keeps pushing left for 250 ms more to prove the wall holds.
        Phone.hold(-3, 250);
        final int x = lead().worldX;
        // x in [24, 48) means the lead stayed in column 1 despite the extra push.
        assertTrue("stopped by the wall at " + x, x >= 24 && x < 48);
        assertTrue("the map scrolled", TileMap.startCol < startCol);

        // the NPC north of the entrance: choose the second answer
        Phone.hold(-4, "the NPC's column", new Phone.Condition() {
            public boolean holds() {
                // 7 * 24 + 12 = 180, the centre of column 7.
                return lead().worldX >= 7 * 24 + 12;
            }
        });
        final int gold = GameMenu.gold;
        Phone.hold(-1, "the NPC's script", Phone.scriptRuns());
        Phone.waitForSpeaker("燕南天");
        // Index 1 is the second answer, and the flag value 2 confirms that branch ran.
        Phone.choose(1);
        Phone.finishScript();
        assertEquals("the second branch", 2, GameScreen.missionFlags[1]);
        assertEquals(gold + 100, GameMenu.gold);
        // Walking into the NPC again must not restart its talk, so sceneState stays 0.
        Phone.hold(-1, 500);
        assertEquals("the talk does not repeat", 0, GameScreen.sceneState);

        // the chest east of the entrance
        Phone.hold(-2, "row 5", new Phone.Condition() {
            public boolean holds() {
                // 5 * 24 + 24 = 144, the lower edge of row 5.
                return lead().worldY >= 5 * 24 + 24;
            }
        });
        // Gold plus item count grows with either reward, so one sum covers both outcomes.
        final int before = GameMenu.gold + GameMenu.itemCount;
        Phone.hold(-4, "the chest to open", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.boxOpened[0] == 1;
            }
        });
        assertTrue("the chest gives gold or an item", GameMenu.gold + GameMenu.itemCount > before);
        Phone.sleep(300);
        // After 300 ms the chest's animation must rest on sequence 2 rather than closing again.
        assertEquals("it stays open", 2, GameScreen.boxes[0].sequenceIndex);

        // the south gate leads to the world map, point 0 to scene 3, its gate back
        Phone.hold(-3, "the gate's column", new Phone.Condition() {
            public boolean holds() {
                return lead().worldX <= 7 * 24 + 12;
            }
        });
        Phone.hold(-2, "the world map", Phone.screenIs(WorldMapScene.class));
        worldMap();
        Phone.key(-6);
        Phone.waitFor("scene 3", Phone.screenIs(GameScreen.class));
        assertEquals(3, Screen.sceneId);
        Phone.waitFor("scene 3 to load", Phone.sceneLoaded());
        Phone.hold(-2, "the world map again", Phone.screenIs(WorldMapScene.class));

        // every other point leads to its place, whose gate leads back to that point
        int[] scenes = { 4, 8, 10, 26, 27, 35 };
        for (int point = 1; point <= scenes.length; ++point) {
            final WorldMapScene map = worldMap();
            final int[] at = map.stagePositions[point];
            // Holds right (-4) when the point lies east, otherwise left (-3), until within 8 px;
            // the row is matched the same way with down and up.
            final int dx = at[0] > map.heroX ? -4 : -3;
            Phone.hold(dx, "the point's column", new Phone.Condition() {
                public boolean holds() {
                    return Math.abs(map.heroX - at[0]) <= 8;
                }
            });
            final int dy = at[1] > map.heroY ? -2 : -1;
            Phone.hold(dy, "the point's row", new Phone.Condition() {
                public boolean holds() {
                    return Math.abs(map.heroY - at[1]) <= 8;
                }
            });
            Phone.key(-6);
            Phone.waitFor("the place of point " + point, Phone.sceneLoaded());
            // scenes[point - 1] pairs each point with its place, e.g. point 1 with scene 4.
            assertEquals(scenes[point - 1], Screen.sceneId);
            Phone.hold(-2, "the world map from point " + point, Phone.screenIs(WorldMapScene.class));
            // The place's gate hands its point back through entryIndex when returning to the map.
            assertEquals(point, Screen.entryIndex);
        }
    }

    /** Waits for the world map to have loaded. */
    static WorldMapScene worldMap() {
        Phone.waitFor("the world map to load", new Phone.Condition() {
            public boolean holds() {
                // State 16 is taken as fully loaded. The cast screen is returned so callers can
                // read heroX and stagePositions.
                return GameCanvas.currentScreen instanceof WorldMapScene && ((WorldMapScene) GameCanvas.currentScreen).state == 16;
            }
        });
        return (WorldMapScene) GameCanvas.currentScreen;
    }
}
