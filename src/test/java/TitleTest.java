/*
 * Follows the title sequence from a cold start into the main menu. a checks the splash phase 9
 * first, then waits for the game canvas and the sound question. It also checks that at least 5000
 * ms have passed since start. b answers the question, waits through logo phases 2 to 4, and turns
 * story pages 5 to 7 with the left soft key. A final press must hand over to a MenuScreen with
 * ShipScreen in scene 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    private static long started;

    @BeforeClass
    public static void start() {
        // The time is taken before Emulator.start, so the 5000 ms bound includes start-up.
        started = System.currentTimeMillis();
        Emulator.start();
    }

    @Test
    public void a_startShowsJavaPoweredThenTheSoundQuestion() {
        assertEquals(9, Emulator.titlePhase());
        Emulator.waitFor("the game view over the splash", () -> Display.getDisplay(GameView.game).getCurrent() == GameView.game.gameCanvas);
        Emulator.waitFor("the sound question", () -> Emulator.titlePhase() == 0);
        assertTrue(System.currentTimeMillis() - started >= 5000);
    }

    @Test
    public void b_soundChoiceLogosAndStoryHandOverToTheMenu() {
        TitleScreen title = (TitleScreen) GameView.scenes[0];
        Emulator.press(Emulator.RIGHT);
        assertTrue((Integer) Emulator.get(title, "cursorX") > 6);
        Emulator.press(Emulator.LEFT);
        // A cursorX of 6 marks the left answer; RIGHT moves the cursor past it.
        assertEquals(6, Emulator.get(title, "cursorX"));
        Emulator.press(Emulator.RIGHT);
        // Confirming the right-hand answer leaves music disabled, as the final assertion checks.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.titlePhase());
        for (int phase = 2; phase <= 4; phase++) {
            // The lambda needs an effectively final copy of the loop variable.
            final int next = phase;
            Emulator.waitFor("logo page " + phase, () -> Emulator.titlePhase() == next);
        }
        for (int page = 5; page <= 7; page++) {
            Emulator.press(Emulator.LEFT_SOFT);
            assertEquals(page, Emulator.titlePhase());
        }
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the main menu", () -> GameView.scenes[0] instanceof MenuScreen && GameView.scenes[3] != null);
        assertSame(GameView.scenes[3].getClass(), ShipScreen.class);
        assertFalse(MusicPlayer.musicEnabled);
    }
}
