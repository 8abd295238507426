// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

import java.util.ArrayList;

public class Group extends Node {
    private final ArrayList<Node> children = new ArrayList<Node>();

    /**
     * This method is package-private and unchecked here; M3G's is public and rejects null.
     */
    void addChild(Node child) {
        children.add(child);
    }

    public Node getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }
}
