/*
 * Plays the whole campaign in one emulator session, and the tests build on each other: they run in
 * name order and each starts where the previous one left the game. launch starts the selected
 * stage and skips its arrival, finish ends a level by planting a known score and emptying
 * unitsLeft, and fireThePower catches the level's weapon bonus and uses it once. a_ checks every
 * level against the per-level tables and the unlocks. b_ and c_ check the summed final score and
 * the name entry that saves the score table, d_ and e_ follow the ending to the main menu, and f_
 * replays stage 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * All five levels in a row, their results, the final score, name entry and the ending. Each level
 * is ended by emptying unitsLeft, with the score set to a small known value first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {
    /**
     * Indexed by level - 1: units at the start of each level, its background colour, and how many
     * of its units are MissileLaunchers.
     */
    private static final int[] UNITS_LEFT = {20, 26, 30, 35, 26};
    private static final int[] COLOURS = {6323083, 12939579, 1530010, 12897499, 8771582};
    private static final int[] LAUNCHERS = {0, 3, 5, 5, 0};

    /**
     * One game run serves the whole class, so a test that fails midway leaves the later tests
     * starting from the wrong screen.
     */
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(false);
        Emulator.toStageSelect();
    }

    /** Launches the selected stage and waits for its level, telling whether an arrival ran. */
    private static boolean launch() {
        // A one-element array, because the lambda can capture only effectively final locals; it
        // records whether an arrival was seen and skipped.
        boolean[] arrival = {false};
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the level", () -> {
            // The right soft key is sent once the camera rig has started (state > 0), and the flag
            // keeps it to a single press per launch.
            if (GameScreen.arriving && CameraRig.state > 0 && !arrival[0]) {
                arrival[0] = true;
                Emulator.press(Emulator.RIGHT_SOFT);
            }
            return GameView.currentScene == 2;
        });
        return arrival[0];
    }

    /** Ends the running level with the given score and no stars, then leaves its results. */
    private static void finish(int score) {
        // The level is ended by units rather than fuel: fuel is refilled and stars cleared first,
        // and unitsLeft is zeroed last so that the score and fuel are already in place when the
        // game sees the level as done. a_ then finds this score in the level's slotData.stars
        // entry.
        GameScreen2.fuel = 100;
        ShipScreen.starCount = 0;
        AirUnit.score = score;
        GameScreen2.unitsLeft = 0;
        // The results are scene 3 in screen state 15, and the left soft key leaves them.
        Emulator.waitFor("the results", () -> GameView.currentScene == 3 && ShipScreen.screenState == 15);
        Emulator.press(Emulator.LEFT_SOFT);
    }

    /** Catches the level's power bonus, then drops a bomb with * or fires a homing missile with #. */
    private static void fireThePower(boolean bomb) {
        // Bonus slot 4 is the level's weapon: LevelRulesTest shows it arms bombs on level 3 and
        // missiles on level 5. Its model is placed at x 0, height 6 and the turret's own z, so the
        // game's next update catches it.
        Powers powers = (Powers) Emulator.get(GameScreen2.class, "powers");
        Emulator.set(powers, "current", (byte) 4);
        ((Model3D[]) Emulator.get(powers, "models"))[4].setPosition(0f, 6f, GameScreen2.turret.getPositionComponent(2));
        Emulator.waitFor("the power", () -> bomb ? GameScreen2.bombArmed : GameScreen2.missileArmed);
        Emulator.press(bomb ? Emulator.STAR : Emulator.POUND);
        // A caught weapon bonus gives a stock of 6, so one shot leaves 5.
        assertEquals(5, bomb ? GameScreen2.bombCount : GameScreen2.missileCount);
        if (bomb) {
            assertTrue(GameScreen2.bombInFlight);
            Emulator.waitFor("the bomb to fall away", () -> !GameScreen2.bombInFlight);
        } else {
            // The missile's height returning to exactly 8 is what this test waits on as the end of
            // its flight.
            Emulator.waitFor("the missile's flight to end", () -> GameScreen2.missile.getPositionComponent(1) == 8f);
        }
    }

    @Test
    public void a_eachLevelBuildsItsUnitsAndSceneryAndItsResultsUnlockTheNext() {
        // After each level's results the stage select comes back with the next stage already
        // chosen, so the same FIRE press in launch starts it.
        for (int level = 1; level <= 5; level++) {
            assertEquals(level, GameScreen.stage);
            // Only stage 1 plays an arrival, so launch reports true only on the first pass.
            assertEquals(level == 1, launch());
            assertEquals(level, GameScreen2.level);
            assertEquals(level, Emulator.get(LandScene.class, "stage"));
            assertEquals(UNITS_LEFT[level - 1], GameScreen2.unitsLeft);
            assertEquals(COLOURS[level - 1], Scene.background.getColor());
            int launchers = 0;
            for (AirUnit unit : (AirUnit[]) Emulator.get(GameScreen2.class, "units")) {
                launchers += unit instanceof MissileLauncher ? 1 : 0;
            }
            assertEquals(LAUNCHERS[level - 1], launchers);
            // Land model 1's z is sampled and then watched until it changes, which shows the
            // scenery scrolls on every level.
            Model3D land = ((Model3D[]) Emulator.get(LandScene.class, "models"))[1];
            float z = land.getPositionComponent(2);
            Emulator.waitFor("the scenery to scroll", () -> land.getPositionComponent(2) != z);
            // Level 3 tries the bomb with *, level 4 the homing missile with #.
            if (level == 3 || level == 4) {
                fireThePower(level == 3);
            }
            // Levels 1 to 4 score 1 to 4, and level 5 scores 20, so the final total is 30. That is
            // enough to head the score table in c_.
            finish(level == 5 ? 20 : level);
            // After level 5 the game moves on to the final results that b_ waits for, not to the
            // stage select.
            if (level < 5) {
                Emulator.waitFor("the next stage", () -> GameView.currentScene == 1);
                assertEquals(level + 1, GameScreen.unlockedStages);
                assertEquals(level, GameResources.slotData.stars[level - 1]);
            }
        }
    }

    /**
     * b_ waits for state 10, the final results that a_ led into. The five saved scores add to 1 +
     * 2 + 3 + 4 + 20 = 30, and for that total the screen picks shield index 63 and loads its
     * image.
     */
    @Test
    public void b_theFinalResultSumsTheSavedLevelScoresAndPicksTheShield() {
        Emulator.waitFor("the final results", () -> ShipScreen.screenState == 10);
        assertEquals(1 + 2 + 3 + 4 + 20, ShipScreen.roundScore);
        assertEquals((byte) 63, Emulator.get(GameView.scenes[3], "shieldIndex"));
        assertNotNull(Emulator.get(GameView.scenes[3], "shieldImage"));
    }

    /**
     * With nothing typed, the left soft key stays on scene 4. After pressing key 48, 1.3 s pass
     * and no letter is committed. Two presses of 50 cycle the pending letter to 34, and only a
     * pause commits it. Pressing 52 after 51 commits 51's letter at once, giving {34, 36}. The
     * right soft key deletes back to one letter. Key 53 then pending is committed when the left
     * soft key saves.
     */
    @Test
    public void c_aBetterScoreOpensNameEntryWhichTypesByMultiTapAndSavesTheTable() throws Exception {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the name entry", () -> GameView.currentScene == 4);
        CodeEntryScreen entry = (CodeEntryScreen) GameView.scenes[4];
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(4, GameView.currentScene);
        Emulator.press(48);
        assertEquals((byte) 0, Emulator.get(entry, "pendingChar"));
        Emulator.sleep(1300);
        assertEquals((byte) 0, Emulator.get(entry, "codeLength"));
        Emulator.press(50);
        Emulator.press(50);
        // The time is taken after the second press, so the check below proves the commit waited at
        // least 900 ms.
        long typed = System.currentTimeMillis();
        assertEquals((byte) 34, Emulator.get(entry, "pendingChar"));
        Emulator.waitFor("the pause to commit the letter", () -> (Byte) Emulator.get(entry, "codeLength") == 1);
        assertTrue(System.currentTimeMillis() - typed >= 900);
        Emulator.press(51);
        Emulator.press(52);
        assertEquals((byte) 2, Emulator.get(entry, "codeLength"));
        assertArrayEquals(new byte[] {34, 36}, java.util.Arrays.copyOf((byte[]) Emulator.get(entry, "codeBuffer"), 2));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals((byte) 1, Emulator.get(entry, "codeLength"));
        // The old first name is kept, because saving 30 on top must push it and its score down one
        // row. The table becomes {30, 20, 17, 16}.
        byte[] second = SaveData.entryNames[0];
        Emulator.press(53);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(3, GameView.currentScene);
        assertArrayEquals(new int[] {30, 20, 17, 16}, SaveData.scores);
        assertArrayEquals(new byte[] {34, 42}, SaveData.entryNames[0]);
        assertArrayEquals(second, SaveData.entryNames[1]);
        // Record 1 holds the top score as an int followed by the name's bytes, so exactly 2 bytes
        // remain after the int.
        DataInputStream record = Emulator.record(1);
        assertEquals(30, record.readInt());
        assertEquals(2, record.available());
        assertEquals(34, record.readByte());
        assertEquals(42, record.readByte());
    }

    @Test
    public void d_theEndingShowsTheShieldAndClosingWordsThenTheMainMenu() {
        // Collects each distinct screen state seen on the way to the menu, in order. The ending
        // must pass through 14, then 11, then 12.
        StringBuilder states = new StringBuilder();
        Emulator.waitFor("the main menu", () -> {
            String state = ShipScreen.screenState + " ";
            // The state is kept with a trailing space and matched with a leading one, so that a "4
            // " at the end is not mistaken for the tail of "14 ".
            if (!states.toString().endsWith(" " + state)) {
                states.append(' ').append(state);
            }
            return GameView.currentScene == 0;
        });
        assertTrue(states.toString(), states.toString().matches(".* 14 +11 +12 .*"));
        assertEquals(0, MenuScreen.menuState);
        assertEquals(5, GameScreen.unlockedStages);
    }

    /**
     * LEFT moves the selection off stage 1, so launch sees no arrival. The fifth saved slot reads
     * 0 before this play, and a score of 0 brings the total to 1 + 2 + 3 + 4 = 10. That is below
     * the table's lowest 16, so the left soft key skips name entry and goes straight to ending
     * state 14.
     */
    @Test
    public void e_aScoreBelowTheTableGoesStraightToTheEndingWhichRightSoftCutsShort() {
        Emulator.toStageSelect();
        Emulator.press(Emulator.LEFT);
        assertFalse(launch());
        assertEquals(0, GameResources.slotData.stars[4]);
        finish(0);
        Emulator.waitFor("the final results", () -> ShipScreen.screenState == 10);
        assertEquals(1 + 2 + 3 + 4, ShipScreen.roundScore);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the ending", () -> ShipScreen.screenState == 14);
        assertEquals(3, GameView.currentScene);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the main menu", () -> GameView.currentScene == 0);
    }

    /**
     * Stage 1 is chosen again here, so its arrival plays. Scoring 1 on it leaves unlockedStages at
     * 5, and record 5 still starts with that 5.
     */
    @Test
    public void f_replayingAnEarlierStageKeepsTheLaterStagesUnlocked() throws Exception {
        Emulator.toStageSelect();
        assertTrue(launch());
        finish(1);
        Emulator.waitFor("the next stage", () -> GameView.currentScene == 1);
        assertEquals(5, GameScreen.unlockedStages);
        assertEquals(5, Emulator.record(5).readInt());
        assertEquals(1, GameResources.slotData.stars[0]);
    }
}
