// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

/**
 * This stub has a no-argument constructor; M3G's only constructor takes a keyframe sequence and a
 * property.
 */
public class AnimationTrack extends Object3D {
}
