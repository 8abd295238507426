/*
 * Drives the main menu through the emulator, one page per test, in a fixed name order because each
 * test builds on what the last left behind. All tests share the MenuScreen taken from scene 0
 * after start-up. Each test uses open and close around its page: open steps right to a page index,
 * fires, and waits until the page is up and input is free. close backs out with the right soft key
 * and checks that the bars are back at their menu positions. The last test ends the MIDlet, so
 * nothing can run after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes a_ to e_ run in sequence; e_ destroys the MIDlet, so it has to stay last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static MenuScreen menu;

    @BeforeClass
    public static void start() {
        Emulator.start();
        // Test a expects music to be enabled right after this start.
        Emulator.toMenu(true);
        menu = (MenuScreen) GameView.scenes[0];
    }

    private static boolean pageOpen() {
        // barsClosing is true while a page is open and false once the menu is back, as close
        // asserts.
        return (Boolean) Emulator.get(menu, "barsClosing");
    }

    private static void open(int state) {
        // state must be one of the six page indexes 0 to 5 that RIGHT cycles through, or this loop
        // never ends.
        while (MenuScreen.menuState != state) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        // Both conditions are awaited: the bars alone can report open while Scene.inputBlocked
        // still swallows key presses.
        Emulator.waitFor("page " + state + " to open", () -> pageOpen() && !Scene.inputBlocked);
    }

    private static void close() {
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(pageOpen());
        assertEquals(true, Emulator.get(menu, "firstEntry"));
        // The bars return to fixed spots: for a 320-pixel-high screen that is (320 >> 3) + 26 = 66
        // for the top bar and 296 for the bottom bar.
        assertEquals((Scene.height >> 3) + 26, Scene.topBarY);
        assertEquals(Scene.height - 24, Scene.bottomBarY);
    }

    @Test
    public void a_leftAndRightCycleTheSixPagesAndFireOpensOne() {
        assertTrue(MusicPlayer.musicEnabled);
        assertEquals(0, MenuScreen.menuState);
        // LEFT from page 0 wraps round to page 5.
        Emulator.press(Emulator.LEFT);
        assertEquals(5, MenuScreen.menuState);
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, MenuScreen.menuState);
        for (int state = 1; state <= 5; state++) {
            Emulator.press(Emulator.RIGHT);
            assertEquals(state, MenuScreen.menuState);
        }
        // From page 5, open presses RIGHT four times through 0, 1 and 2 to reach 3.
        open(3);
        assertEquals(3, MenuScreen.menuState);
        close();
    }

    @Test
    public void b_optionsTurnMusicAndVibrationOnAndOff() {
        // Page 1 starts on the music row, where RIGHT turns music off and LEFT turns it on; DOWN
        // moves to the vibration row.
        open(1);
        Emulator.press(Emulator.RIGHT);
        assertFalse(MusicPlayer.musicEnabled);
        Emulator.press(Emulator.LEFT);
        assertTrue(MusicPlayer.musicEnabled);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT);
        // LEFT on the vibration row leaves vibration on and does not touch the music flag.
        assertTrue(GreatElude.vibrateEnabled);
        assertTrue(MusicPlayer.musicEnabled);
        Emulator.press(Emulator.RIGHT);
        assertFalse(GreatElude.vibrateEnabled);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        // UP goes back to the music row, so this RIGHT switches music off and leaves both settings
        // off.
        assertFalse(MusicPlayer.musicEnabled);
        assertFalse(GreatElude.vibrateEnabled);
        close();
    }

    @Test
    public void c_helpPagesAreBounded() {
        open(2);
        // The last help page depends on the screen width: below 240 pixels, such as 176, selection
        // stops at 3; otherwise it stops at 2. Six presses go past either bound, so they test the
        // clamp.
        int last = Scene.width < 240 ? 3 : 2;
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        // selection is a byte field, so the expected value is cast to match the boxed Byte.
        assertEquals((byte) last, Emulator.get(menu, "selection"));
        Emulator.press(Emulator.UP);
        assertEquals((byte) (last - 1), Emulator.get(menu, "selection"));
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.UP);
        }
        assertEquals((byte) 0, Emulator.get(menu, "selection"));
        close();
    }

    @Test
    public void d_highScoresShowTheSavedTable() throws Exception {
        open(4);
        for (int entry = 0; entry < 4; entry++) {
            // Records 1 to 4 each hold a score int followed by the name bytes, which fill the rest
            // of the record.
            DataInputStream record = Emulator.record(entry + 1);
            assertEquals(record.readInt(), SaveData.scores[entry]);
            byte[] name = new byte[record.available()];
            record.readFully(name);
            assertArrayEquals(name, SaveData.entryNames[entry]);
        }
        close();
    }

    @Test
    public void e_quitClosesOnBackAndQuitsOnTheLeftSoftKey() throws IOException {
        open(5);
        // Backing out of the quit page does not quit; it returns to scene 0.
        close();
        assertEquals(0, GameView.currentScene);
        // Score 4 is changed just before quitting so that record 4 can show what the quit wrote to
        // the store.
        SaveData.scores[3] = 15;
        open(5);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the MIDlet to be destroyed", () -> GreatElude.resources == null);
        assertNull(GameView.game.gameCanvas);
        assertEquals(15, Emulator.record(4).readInt());
    }
}
