/*
 * Covers both ways a round is lost, in name order on one session. a_ empties the fuel and
 * restarts; b_ runs the clock out and leaves for the main menu. Both go through waitForGameOver,
 * which expects scene 3 in screen state 2 with subState 10 and levelComplete set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(false);
        Emulator.toLevelOne();
    }

    private static void waitForGameOver() {
        Emulator.waitFor("the game over screen", () -> GameView.currentScene == 3 && ShipScreen.screenState == 2);
        assertEquals(10, ShipScreen.subState);
        assertTrue(GameScreen2.levelComplete);
    }

    @Test
    public void a_outOfFuelTheTurretFallsAndRestartPlaysTheLevelAgainUnarmed() {
        // The double barrel is set up before the fall so that the restart can be shown to take it
        // away.
        GameScreen2.doubleBarrel = 1;
        GameScreen2.doubleShotActive = true;
        GameScreen2.fuel = 0;
        // The turret's fall plays while scene 2 is still showing, before the game-over screen.
        Emulator.waitFor("the turret to fall", () -> GameScreen2.turret.time > 700);
        assertEquals(2, GameView.currentScene);
        waitForGameOver();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the level again", () -> GameView.currentScene == 2);
        assertEquals(100, GameScreen2.fuel);
        // The restart restores full fuel and level 1's 20 units.
        assertEquals(20, GameScreen2.unitsLeft);
        assertEquals(0, GameScreen2.doubleBarrel);
        assertFalse(GameScreen2.doubleShotActive);
        assertFalse(GameScreen2.levelComplete);
    }

    @Test
    public void b_theClockRunningOutEndsTheRoundAndMainMenuLeavesIt() {
        // One second left lets the clock reach 0 almost at once. Fuel also ends at or below zero.
        Emulator.set(GameView.scenes[2], "secondsLeft", 1);
        waitForGameOver();
        assertEquals(0, Emulator.get(GameView.scenes[2], "secondsLeft"));
        assertTrue(GameScreen2.fuel <= 0);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the main menu", () -> GameView.currentScene == 0);
        assertEquals(0, MenuScreen.menuState);
    }
}
