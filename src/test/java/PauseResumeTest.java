/*
 * Pauses and resumes the MIDlet through the emulator host while level one runs. The resume should
 * show the SplashScreen with scene 4 current, the paused flag set and scene 2 kept to resume. The
 * game canvas then returns, and STAR restores scene 2 and clears the flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseResumeTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(true);
        Emulator.toLevelOne();
    }

    @Test
    public void theHostPausingAndResumingShowsThePausedScreenAndStarGoesBack() throws Exception {
        Display display = Display.getDisplay(GameView.game);
        MIDletAccess host = MIDletBridge.getMIDletAccess();
        host.pauseApp();
        host.startApp();
        assertTrue(display.getCurrent() instanceof SplashScreen);
        assertEquals(4, GameView.currentScene);
        assertTrue(CodeEntryScreen.paused);
        assertEquals(2, CodeEntryScreen.resumeScene);
        Emulator.waitFor("the game view again", () -> display.getCurrent() == GameView.game.gameCanvas);
        // The short sleep shows that scene 4 stays put on its own until STAR is pressed.
        Emulator.sleep(300);
        assertEquals(4, GameView.currentScene);
        Emulator.press(Emulator.STAR);
        assertEquals(2, GameView.currentScene);
        assertFalse(CodeEntryScreen.paused);
    }
}
