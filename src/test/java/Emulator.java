/*
 * Boots GreatElude headless through MicroEmulator's Headless entry point, then drives it from the
 * test thread. Key presses go straight to the GameView's keyPressed and keyReleased, and waitFor
 * polls the game's statics until a condition holds or 30 s pass. The navigation helpers chain
 * presses and waits to reach the menu, the stage select or level one. The reflection helpers read
 * and write private fields (searching superclasses) and call private methods by name and argument
 * count. record opens the game's record store to read back what it saved.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts GreatElude in MicroEmulator without a window (its memory record store) and drives it by
 * key presses on the GameView, as the host delivers them.
 */
final class Emulator {
    /**
     * Negative codes are the soft, fire and direction keys as GameView receives them. STAR and
     * POUND are the MIDP codes for * and #, and tests press the digit keys as 48 to 57, MIDP's
     * KEY_NUM0 to KEY_NUM9.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int STAR = 42, POUND = 35;

    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "GreatElude"});
        // Both the game object and its canvas must exist, since every press goes through
        // gameCanvas.
        waitFor("the game view", () -> GameView.game != null && GameView.game.gameCanvas != null);
    }

    /** Through the title screen to the main menu, with the music on or off. */
    static void toMenu(boolean music) {
        // titlePhase gives -1 once scene 0 is no longer the title, so these waits can only pass
        // while the title runs. In phase 0 LEFT or RIGHT picks the music answer and FIRE confirms
        // it. Phase 4 is the story, which the right soft key skips.
        waitFor("the sound question", () -> titlePhase() == 0);
        press(music ? LEFT : RIGHT);
        press(FIRE);
        waitFor("the story", () -> titlePhase() == 4);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> GameView.scenes[0] instanceof MenuScreen);
    }

    static void toStageSelect() {
        press(FIRE);
        waitFor("the stage select", () -> GameView.currentScene == 1);
    }

    /** From the main menu to the first frames of stage 1, skipping the arrival. */
    static void toLevelOne() {
        toStageSelect();
        press(FIRE);
        waitFor("the arrival", () -> GameScreen.arriving);
        press(RIGHT_SOFT);
        waitFor("the level", () -> GameView.currentScene == 2);
    }

    static int titlePhase() {
        return GameView.scenes[0] instanceof TitleScreen ? (Integer) get(GameView.scenes[0], "phase") : -1;
    }

    static void press(int keyCode) {
        // A press is a hold whose condition is already true, so the key goes down and straight
        // back up.
        holdUntil(keyCode, "the key", () -> true);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int keyCode, String what, BooleanSupplier condition) {
        // A key goes down only once Scene.inputBlocked is clear.
        waitFor("input to be unblocked", () -> !Scene.inputBlocked);
        GameView view = GameView.game.gameCanvas;
        view.keyPressed(keyCode);
        waitFor(what, condition);
        // The release waits for the condition, so anything the game repeats while a key is held,
        // such as steering, keeps going until then.
        view.keyReleased(keyCode);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gets 30 s, after which the test fails naming what it waited for instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            sleep(2);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** One record of the game's record store, as the game wrote it. */
    static DataInputStream record(int id) {
        try {
            // Opened with createIfNecessary false, so a store the game never wrote raises an error
            // here instead of being created empty. Record ids start at 1.
            RecordStore store = RecordStore.openRecordStore("GERecord", false);
            byte[] record = store.getRecord(id);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(record));
        } catch (RecordStoreException e) {
            // An AssertionError, so an unreadable record counts as a test failure.
            throw new AssertionError(e);
        }
    }

    /** Reads a field of the game's own, private ones too; a Class as target reads a static one. */
    static Object get(Object target, String name) {
        try {
            // A Class target means a static field, which reflection reads with a null receiver.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        try {
            // The first declared method of the target's own class with that name and argument
            // count is used. Arguments arrive boxed, and invoke unboxes them: checkHits gets its
            // int from an Integer.
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Moves up one superclass per miss. Once past Object it rethrows the last
                // NoSuchFieldException.
                if ((type = type.getSuperclass()) == null) {
                    throw e;
                }
            }
        }
    }
}
