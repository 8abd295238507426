// Stand-in for the M3G renderer (JSR 184), which no registry serves: it keeps what the game reads
// back and draws nothing, since a renderer is not rebuilt here.
package javax.microedition.m3g;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The models are blank placeholders, so every file that exists loads as the same scene: one World
 * holding a Camera with two animation tracks, then a Mesh whose appearance has a Texture2D on
 * unit 0.
 */
public class Loader {
    public static Object3D[] load(String name) throws IOException {
        if (Loader.class.getResourceAsStream(name) == null) {
            throw new IOException("no resource " + name);
        }
        Camera camera = new Camera();
        camera.addAnimationTrack(new AnimationTrack());
        camera.addAnimationTrack(new AnimationTrack());
        Appearance appearance = new Appearance();
        appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(1, 1))));
        World world = new World();
        world.addChild(camera);
        world.addChild(new Mesh(new VertexBuffer(), new TriangleStripArray(new int[] {0, 1, 2}, new int[] {3}), appearance));
        return new Object3D[] {world};
    }
}
