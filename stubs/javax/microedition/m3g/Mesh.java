// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance) {
        this.vertices = vertices;
        this.appearance = appearance;
    }

    /**
     * The index is ignored here; M3G throws for an index past the submeshes.
     */
    public Appearance getAppearance(int index) {
        return appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }
}
