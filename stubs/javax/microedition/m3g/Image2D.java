// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGBA = 100;

    /**
     * Takes an lcdui Image; a null one throws, as it does in M3G.
     */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
    }
}
