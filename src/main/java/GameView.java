/*
 * Hosts the game's screens in a five-slot scenes array, indexed by currentScene, on a full-screen
 * GameCanvas. The constructor fills the shared Scene statics (graphics contexts and size) and
 * creates the title and code-entry screens; initScenes later puts the menu and ship screens in
 * place and starts music. Key presses go only to the current scene, and renderFrame runs its tick,
 * update and paint before flushing. Being hidden switches to slot 4.
 */
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

public final class GameView extends GameCanvas {
    public static GreatElude game = null;
    public static Scene[] scenes = null;
    public static byte currentScene = 0;

    public GameView(GreatElude main) {
        super(false);
        setFullScreenMode(true);
        game = main;
        Scene.graphics = getGraphics();
        Scene.graphics3D = Graphics3D.getInstance();
        Scene.width = getWidth();
        Scene.height = getHeight();
        scenes = new Scene[5];
        scenes[0] = new TitleScreen();
        scenes[4] = new CodeEntryScreen();
    }

    public static final void initScenes() {
        scenes[0] = new MenuScreen();
        scenes[3] = new ShipScreen();
        GameResources.soundManager.startMusic();
        System.gc();
    }

    public final void keyPressed(int keyCode) {
        // Only presses are held back while the bars animate; releases still reach the scene.
        if (!Scene.inputBlocked) scenes[currentScene].keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        scenes[currentScene].keyReleased(keyCode);
    }

    public final void keyRepeated(int keyCode) {

    }

    public final void sizeChanged(int w, int h) {
        Scene.width = w;
        Scene.height = h;
    }

    public final void renderFrame() {
        scenes[currentScene].tick();
        scenes[currentScene].update();

        scenes[currentScene].paint();
        flushGraphics();
    }

    public final void hideNotify() {
        // The current scene is saved as the scene to return to only when the flag is unset;
        // otherwise the saved target is kept and the flag is cleared.
        if (!CodeEntryScreen.screenDrawn) {
            CodeEntryScreen.resumeScene = currentScene;
        } else {
            CodeEntryScreen.screenDrawn = false;
        }
        CodeEntryScreen.paused = true;
        currentScene = 4;
        MusicPlayer.stopMusic();
    }

    public static void releaseScenes() {
        // Each slot is checked, since a slot can still be null when this runs.
        if (scenes[0] != null) scenes[0].release();
        if (scenes[1] != null) scenes[1].release();
        if (scenes[2] != null) scenes[2].release();
        if (scenes[3] != null) scenes[3].release();
        if (scenes[4] != null) scenes[4].release();
        Scene.graphics = null;
        Scene.graphics3D = null;
        Scene.background = null;
    }
}
