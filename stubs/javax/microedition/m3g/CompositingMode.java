// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;

    public void setBlending(int mode) {
    }

    public void setDepthTestEnable(boolean enable) {
    }

    public void setDepthWriteEnable(boolean enable) {
    }

    public void setColorWriteEnable(boolean enable) {
    }

    public void setAlphaWriteEnable(boolean enable) {
    }
}
