/*
 * Walks the stage select on a fresh store, where only stage 1 is unlocked, and then launches stage
 * 1. assertStage checks the selected stage, the background colour from COLOURS for that stage, and
 * a menuState of 8 for a locked stage or 7 for an unlocked one. Name order matters: a ends on
 * stage 1, which b then launches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageSelectTest {
    /**
     * The array is indexed by stage minus 1, and the last two stages share a value.
     */
    private static final int[] COLOURS = {6323083, 12939579, 1595544, 12897499, 12897499};

    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(false);
        Emulator.toStageSelect();
    }

    private static void assertStage(int stage) {
        assertEquals(stage, GameScreen.stage);
        assertEquals(COLOURS[stage - 1], Scene.background.getColor());
        assertEquals(stage > GameScreen.unlockedStages ? 8 : 7, MenuScreen.menuState);
    }

    @Test
    public void a_leftAndRightCycleTheStagesAndLockedOnesWillNotLaunch() {
        assertEquals(1, GameScreen.stage);
        assertEquals(1, GameScreen.unlockedStages);
        for (int stage = 2; stage <= 5; stage++) {
            Emulator.press(Emulator.RIGHT);
            assertStage(stage);
        }
        // FIRE on locked stage 5 must not start a launch.
        Emulator.press(Emulator.FIRE);
        assertFalse(GameScreen.launching);
        // RIGHT from stage 5 wraps to 1, and LEFT from 1 wraps to 5.
        Emulator.press(Emulator.RIGHT);
        assertStage(1);
        Emulator.press(Emulator.LEFT);
        assertStage(5);
        Emulator.press(Emulator.RIGHT);
        assertStage(1);
    }

    @Test
    public void b_launchLoadsTheLevelAndPlaysTheArrival() {
        List<Integer> states = new ArrayList<Integer>();
        Emulator.press(Emulator.FIRE);
        assertTrue(GameScreen.launching);
        // Each poll adds CameraRig.state when it differs from the last one recorded, so the list
        // holds the arrival's states in order without repeats.
        Emulator.waitFor("the level", () -> {
            if (states.isEmpty() || states.get(states.size() - 1) != CameraRig.state) {
                states.add(CameraRig.state);
            }
            return GameView.currentScene == 2;
        });
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), states);
        assertFalse(GameScreen.launching);
        assertEquals(1, GameScreen.unlockedStages);
        assertEquals(1, GameScreen2.level);
        assertEquals(20, GameScreen2.unitsLeft);
        AirUnit[] units = (AirUnit[]) Emulator.get(GameScreen2.class, "units");
        assertTrue(units[3] instanceof PlaneUnit);
        assertEquals(1, Emulator.get(LandScene.class, "stage"));
        // Position component 1 of the turret is expected to be exactly 6.
        assertEquals(6.0f, GameScreen2.turret.getPositionComponent(1), 0f);
    }
}
