// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    /**
     * Fills the bound lcdui Graphics with the background colour.
     */
    public void clear(Background background) {
        target.setColor(background.getColor());
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    /**
     * Draws nothing: a renderer is not rebuilt.
     */
    public void render(Node node, Transform transform) {
    }
}
