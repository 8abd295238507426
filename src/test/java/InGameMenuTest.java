/*
 * Works through the in-game menu, opened with the left soft key during level 1, with tests run in
 * name order on one session. openMenu waits for scene 3 in screen state 16 with row 0 chosen, and
 * row presses DOWN until the wanted row is chosen, then fires it. As the tests show, rows 0 to 4
 * are continue, restart, main menu, options and quit. c_ and d_ each end back on the menu, so the
 * next test uses it without reopening it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(false);
        Emulator.toLevelOne();
    }

    private static void openMenu() {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the in-game menu", () -> GameView.currentScene == 3 && ShipScreen.screenState == 16);
        assertEquals(0, ShipScreen.subState);
    }

    private static void row(int row) {
        // Moves only downward, checking subState after each press. In d_ the menu is on row 3 from
        // c_, so row(4) takes one press.
        while (ShipScreen.subState != row) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void a_continueReturnsToTheLevel() {
        openMenu();
        row(0);
        Emulator.waitFor("the level", () -> GameView.currentScene == 2);
    }

    @Test
    public void b_restartRebuildsTheLevel() {
        // One step right makes sway nonzero, so the restart is seen to reset it along with the
        // turret's x, fuel, units and a 60-second clock.
        Emulator.holdUntil(Emulator.RIGHT, "a step right", () -> GameScreen2.sway > 0);
        GameScreen2.fuel = 40;
        GameScreen2.unitsLeft = 12;
        openMenu();
        row(1);
        Emulator.waitFor("the level", () -> GameView.currentScene == 2);
        assertEquals(100, GameScreen2.fuel);
        assertEquals(20, GameScreen2.unitsLeft);
        assertEquals(0, GameScreen2.sway);
        assertEquals(0f, GameScreen2.turret.getPositionComponent(0), 0f);
        assertEquals(60, Emulator.get(GameView.scenes[2], "secondsLeft"));
    }

    @Test
    public void c_optionsAskAboutMusicAndVibration() {
        openMenu();
        // Row 3 opens the options at screen state 7, where the left soft key answers yes to music.
        // On the second visit DOWN reaches subState 6 and the left soft key turns vibration on. On
        // the third visit UP and the right soft key turn it off. On the fourth the right soft key
        // turns music off, and the menu returns with row 3 still chosen.
        row(3);
        assertEquals(7, ShipScreen.screenState);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(MusicPlayer.musicEnabled);
        Emulator.waitFor("the menu again", () -> ShipScreen.screenState == 16);
        row(3);
        Emulator.press(Emulator.DOWN);
        assertEquals(6, ShipScreen.subState);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(GreatElude.vibrateEnabled);
        row(3);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(GreatElude.vibrateEnabled);
        row(3);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(MusicPlayer.musicEnabled);
        Emulator.waitFor("the menu again", () -> ShipScreen.screenState == 16);
        assertEquals(3, ShipScreen.subState);
    }

    @Test
    public void d_quitAsksToConfirmAndBackReturnsToTheMenu() {
        // Quit asks for confirmation at screen state 8, subState 7. The right soft key goes back
        // with the quit row still chosen.
        row(4);
        assertEquals(8, ShipScreen.screenState);
        assertEquals(7, ShipScreen.subState);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the menu again", () -> ShipScreen.screenState == 16);
        assertEquals(4, ShipScreen.subState);
    }

    @Test
    public void e_mainMenuRowShowsTheMainMenuToStay() {
        // After half a second the main menu is still showing with barsClosing false, and RIGHT
        // moves it to menu state 1, so the menu stays up and takes input.
        row(2);
        Emulator.waitFor("the main menu", () -> GameView.currentScene == 0);
        assertEquals(0, MenuScreen.menuState);
        Emulator.sleep(500);
        assertEquals(0, GameView.currentScene);
        assertFalse((Boolean) Emulator.get(GameView.scenes[0], "barsClosing"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, MenuScreen.menuState);
    }
}
