// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

public abstract class Node extends Object3D {
    public void setRenderingEnable(boolean enable) {
    }

    /**
     * Every node here keeps the identity as its own transform.
     */
    public boolean getCompositeTransform(Transform transform) {
        transform.set(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        return true;
    }
}
