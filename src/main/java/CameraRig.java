/*
 * Drives one shared M3G camera whose pose is kept in a 16-float row-major matrix held in static
 * fields. Static helpers either edit matrix elements directly or run the matrix through a
 * Transform and hand the result to Scene.graphics3D. loadCamera copies a starting pose and two
 * animation tracks from the World in an M3G file. updateAnimation advances a millisecond clock
 * through staged steps that animate the base model and move the turret, and render then poses the
 * camera at that time. The constructor must run before any static method, because it creates the
 * camera, matrix and transform.
 */
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class CameraRig {
    private static Camera camera;
    private static Transform transform;
    public static int state = 0;
    private static float[] matrix;
    public int time = 0;

    public CameraRig() {
        camera = new Camera();
        matrix = new float[16];
        // Indices 0, 5, 10 and 15 are the diagonal of the row-major 4x4, so the matrix starts as
        // identity; translation sits in 3, 7 and 11.
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1f;
        transform = new Transform();
    }

    public static void setPerspective(float fov, float near, float far) {
        camera.setPerspective(fov, (float) Scene.width / (float) Scene.height, near, far);
    }

    public static void setMatrixElement(int index, float value) {
        matrix[index] = value;
    }

    public static void addMatrixElement(int index, float value) {
        matrix[index] += value;
    }

    public static void setTranslation(float tx, float ty, float tz) {
        matrix[3] = 0;
        matrix[7] = ty;
        matrix[11] = tz;
    }

    public static void rotate(float angle, float ax, float ay, float az) {
        // The rotated matrix is written back into the array, so later calls build on this pose
        // rather than on the original one.
        transform.set(matrix);
        transform.postRotate(angle, 0, ay, 0);
        transform.get(matrix);
        Scene.graphics3D.setCamera(camera, transform);
    }

    public static void translate(float tx, float ty, float tz) {
        transform.set(matrix);
        transform.postTranslate(tx, ty, tz);
        transform.get(matrix);
        Scene.graphics3D.setCamera(camera, transform);
    }

    public static void applyCamera() {
        transform.set(matrix);
        Scene.graphics3D.setCamera(camera, transform);
    }

    // Clears the rotation part of the matrix and keeps the translation.
    public static void resetMatrix() {
        // The matrix is read back from the transform first, so the translation left by the last
        // rotate, translate or loadCamera survives; elements 3, 7, 11 and the bottom row are not
        // touched.
        transform.get(matrix);
        matrix[0] = 1f;
        matrix[5] = 1f;
        matrix[10] = 1f;
        matrix[1] = matrix[2] = matrix[4] = 0f;
        matrix[6] = 0f;
        matrix[8] = matrix[9] = 0f;
        transform.set(matrix);
    }


    public final void updateAnimation() {
        // The stages run in order 1 to 6. Each stage adds frameTime to the clock until its limit
        // and moves on one frame later without adding time. States 0 and 6 do nothing.
        switch (state) {
            case 1: {
                if (time < 500) {
                    time += Scene.frameTime;
                    GameScreen.baseModel.root.animate(time);
                } else {
                    state = 2;
                }
                break;
            }
            case 2: {
                if (time <= 2000) {
                    time += Scene.frameTime;
                    GameScreen.baseModel.root.animate(time);
                    // The turret rises 0.002 units per millisecond, so about 3 units over the 1500
                    // ms of this stage.
                    GameScreen2.turret.addPosition(0f, Scene.frameTime * 0.002f, 0f);
                } else {
                    state = 3;
                    Scene.background.setColor(1029862);
                }
                break;
            }
            case 3: {
                if (time < 3500) {
                    time += Scene.frameTime;
                    GameScreen.baseModel.root.animate(time);
                } else {
                    state = 4;
                }
                GameScreen.animStep++;
                break;
            }
            case 4: {
                if (time < 4400) {
                    time += Scene.frameTime;
                    // The turret moves along negative z at 0.03 units per millisecond, so about 27
                    // units over the 900 ms from 3500 to 4400.
                    GameScreen2.turret.addPosition(0f, 0f, -Scene.frameTime * 0.03f);
                } else {
                    state = 5;
                }
                break;
            }
            case 5: {
                if (time < 5500) {
                    GameScreen2.turret.rotate(0.5f, 1f, 0f, 0f);
                    GameScreen2.turret.addPosition(0f, Scene.frameTime * 0.008f, -Scene.frameTime * 0.02f);
                    time += Scene.frameTime;
                } else {
                    state = 6;
                    time = 0;
                    // Index 0 is removed twice because removing the first track moves the second
                    // one down to index 0; these are the two tracks added by loadCamera.
                    camera.removeAnimationTrack(camera.getAnimationTrack(0));
                    camera.removeAnimationTrack(camera.getAnimationTrack(0));
                    resetMatrix();
                }
                break;
            }
        }
    }

    public final void loadCamera(String filename) {
        Object3D[] objects = null;
        try {
            objects = Loader.load(filename);
        } catch (Exception ex) {
            System.out.println(" Loading  M3G  problem   " + filename);
        }
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof World) {
                World world = (World) objects[i];
                // The camera is taken to be the World's first child; its composite transform
                // becomes the starting matrix.
                Camera cam = (Camera) world.getChild(0);
                cam.getCompositeTransform(transform);
                transform.get(matrix);
                AnimationTrack track = cam.getAnimationTrack(0);
                camera.addAnimationTrack(track);
                track = cam.getAnimationTrack(1);
                camera.addAnimationTrack(track);
            }
        }
    }

    public final void render() {
        try {
            // The tracks attached by loadCamera are sampled at the clock value from
            // updateAnimation, and the resulting composite transform becomes the rendering camera.
            camera.animate(time);
            camera.getCompositeTransform(transform);
            Scene.graphics3D.setCamera(camera, transform);
        } catch (Exception ex) {
            System.out.println("camera  render" + ex);
        }
    }
}
