// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

import java.util.ArrayList;

public abstract class Object3D {
    private final ArrayList<AnimationTrack> tracks = new ArrayList<AnimationTrack>();

    /**
     * Nothing moves without a renderer; the tracks are only kept.
     */
    public int animate(int time) {
        return 0;
    }

    /**
     * Null is kept here; M3G throws NullPointerException.
     */
    public void addAnimationTrack(AnimationTrack track) {
        tracks.add(track);
    }

    public void removeAnimationTrack(AnimationTrack track) {
        tracks.remove(track);
    }

    public AnimationTrack getAnimationTrack(int index) {
        return tracks.get(index);
    }
}
