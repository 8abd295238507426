/*
 * Abstract base for the game's screens. It holds shared static state: graphics contexts, screen
 * size, background, camera rig, frame time and the two horizontal bars. GameView calls the
 * subclass hooks each frame and on key events.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public abstract class Scene {
    public static Graphics graphics = null;
    public static Graphics3D graphics3D = null;
    protected static Background background = new Background();
    protected static CameraRig cameraRig = new CameraRig();
    protected static BannerRenderer banner;
    public static int frameTime;
    protected static int width, height;
    protected static int topBarY = 0;
    protected static int bottomBarY = 0;
    // Text ids of the soft-key labels in the bottom corners.
    protected static byte leftLabel = 0x45;
    protected static byte rightLabel = 0x45;
    protected boolean barsOpened;
    protected static boolean inputBlocked;
    protected boolean barsClosing;
    protected static long lastTime = 0;
    protected static long currentTime = 0;

    protected abstract void keyPressed(int keyCode);

    protected abstract void keyReleased(int keyCode);

    protected abstract void paint();

    protected abstract void update();

    protected abstract void tick();

    protected abstract void start();

    protected abstract void release();

    protected static void updateFrameTime() {
        lastTime = currentTime;
        currentTime = System.currentTimeMillis();
        // This gives the milliseconds since the previous call, so it is to be called once per
        // frame before code that scales motion by frameTime.
        frameTime = (int) (currentTime - lastTime);
    }

    static void drawBars() {
        graphics.setColor(0x4E4E4E);
        graphics.fillRect(0, 0, width, topBarY);
        // The gray fill covers the top band above topBarY and everything from bottomBarY down.
        graphics.fillRect(0, bottomBarY, width, height);
        graphics.setColor(0x34B137);
        graphics.drawLine(0, topBarY, width, topBarY);
        graphics.drawLine(0, bottomBarY, width, bottomBarY);
    }

    final void animateBars() {
        // The bars first move toward each other by 5 pixels a frame, with input blocked. Once the
        // gap is 2 pixels or less, barsClosing is set and they move apart again until the top bar
        // reaches height/8 + 26 and the bottom bar reaches height - 24. For example, with a height
        // of 320 they stop at 66 and 296, and only then is input unblocked and barsOpened set.
        if (bottomBarY - topBarY <= 2) {
            barsClosing = true;
            inputBlocked = true;
        }
        if (barsClosing) {
            topBarY -= 5;
            bottomBarY += 5;
            if (topBarY <= (height >> 3) + 26) {
                topBarY = (height >> 3) + 26;
            }
            if (bottomBarY >= (height - 24)) {
                bottomBarY = height - 24;
                barsOpened = true;
                inputBlocked = false;
            }
        } else {
            inputBlocked = true;
            topBarY += 5;
            bottomBarY -= 5;
        }
    }
}
