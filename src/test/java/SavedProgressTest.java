/*
 * The tests run in name order and each builds on the last. a checks what a fresh store holds, and
 * b finishes level one so that its progress is saved. c destroys the MIDlet and starts it again,
 * and d plays in that later instance. progress reads the six ints of record 5. later and
 * laterPress reach the later instance's statics and canvas by class name through its loader,
 * because this test's own class references still point at the first load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoaderConfig;

/**
 * What lasts between runs, in the memory record store that this test's emulator owns. The later
 * start loads the MIDlet again in a class loader of its own, as a new VM would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedProgressTest {
    /**
     * Set in c and used by every later helper call in c and d.
     */
    private static ClassLoader later;
    private static Object laterView;

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    private static int[] progress() throws Exception {
        // Record 5 must hold exactly six ints; checking available for 0 catches any trailing
        // bytes.
        DataInputStream record = Emulator.record(5);
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = record.readInt();
        }
        assertEquals(0, record.available());
        return values;
    }

    private static Object later(String type, String field) {
        try {
            return Emulator.get(later.loadClass(type), field);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void laterPress(int keyCode) {
        // Key events are sent straight to the later canvas's keyPressed and keyReleased, once that
        // instance's Scene.inputBlocked is false.
        Emulator.waitFor("input to be unblocked", () -> !(Boolean) later("Scene", "inputBlocked"));
        Emulator.call(laterView, "keyPressed", keyCode);
        Emulator.call(laterView, "keyReleased", keyCode);
    }

    @Test
    public void a_aFreshStoreGetsTheDefaultTableAndProgress() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GERecord", false);
        // A fresh store holds five records: four score entries and the progress record.
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        DataInputStream first = Emulator.record(1);
        assertEquals(20, first.readInt());
        byte[] name = new byte[first.available()];
        first.readFully(name);
        assertArrayEquals(new byte[] {45, 33, 46, 42, 53}, name);
        // The first progress value is 1, matching the single unlocked stage that StageSelectTest
        // starts from.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, progress());
    }

    @Test
    public void b_aCompletedLevelSavesItsScoreAndTheNextStage() throws Exception {
        Emulator.toMenu(false);
        Emulator.toLevelOne();
        // With 2 stars and a score of 7, ending the level by clearing unitsLeft should save 207
        // for stage one and 2 as the first value.
        ShipScreen.starCount = 2;
        AirUnit.score = 7;
        GameScreen2.unitsLeft = 0;
        Emulator.waitFor("the results", () -> ShipScreen.screenState == 15);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the stage select", () -> GameView.currentScene == 1);
        assertArrayEquals(new int[] {2, 207, 0, 0, 0, 0}, progress());
    }

    @Test
    public void c_aLaterStartLoadsThemAndItsStageSelectUnlocksTheSavedStage() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        // The loader config is changed before initMIDlet, and the later start is then checked to
        // run in a class loader other than the first one's.
        Common host = (Common) MIDletBridge.getMicroEmulator();
        ((MIDletClassLoaderConfig) Emulator.get(host, "mIDletClassLoaderConfig")).setDelegationType("relaxed");
        host.initMIDlet(true);
        // The later start counts as running once the current MIDlet is no longer the first
        // instance.
        Emulator.waitFor("the later start", () -> MIDletBridge.getCurrentMIDlet() != GameView.game);
        later = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        assertNotSame(GreatElude.class.getClassLoader(), later);
        laterView = Emulator.get(MIDletBridge.getCurrentMIDlet(), "gameCanvas");
        Object slotData = later("GameResources", "slotData");
        // The later start reads back stage one's 207 from the saved progress.
        assertArrayEquals(new int[] {207, 0, 0, 0, 0}, (int[]) Emulator.get(slotData, "stars"));
        // Phase 0 is the sound question and FIRE answers it. Phase 4 is the story, which
        // RIGHT_SOFT skips to the menu, and scenes[3] being set marks that menu.
        Emulator.waitFor("the sound question", () -> (Integer) Emulator.get(((Object[]) later("GameView", "scenes"))[0], "phase") == 0);
        laterPress(Emulator.FIRE);
        Emulator.waitFor("the story", () -> (Integer) Emulator.get(((Object[]) later("GameView", "scenes"))[0], "phase") == 4);
        laterPress(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the main menu", () -> ((Object[]) later("GameView", "scenes"))[3] != null);
        laterPress(Emulator.FIRE);
        Emulator.waitFor("the stage select", () -> (Byte) later("GameView", "currentScene") == 1);
        // Two stages are unlocked, taken from the saved first value of 2.
        assertEquals(2, later("GameScreen", "unlockedStages"));
        laterPress(Emulator.RIGHT);
        // RIGHT selects stage 2, which is unlocked, so menuState is 7; a locked stage would give
        // 8.
        assertEquals((byte) 7, later("MenuScreen", "menuState"));
    }

    @Test
    public void d_replayingALevelClearsItsStarsAndThoseAfterIt() throws Exception {
        // LEFT returns to stage 1 and FIRE replays it.
        laterPress(Emulator.LEFT);
        laterPress(Emulator.FIRE);
        // A scrollX above 65 is taken as the sign that the level has been built.
        Emulator.waitFor("the level to be built", () -> (Integer) later("GameScreen", "scrollX") > 65);
        // Replaying stage 1 zeroes its 207 and the values after it, while the first value stays 2.
        assertArrayEquals(new int[] {2, 0, 0, 0, 0, 0}, progress());
    }
}
