/*
 * Runs the stage-select scene. Left and right keys cycle stage 1 to 5, reloading the land model
 * and background colour, and the confirm key starts launching an unlocked stage. While launching,
 * tick widens a progress bar and prepares the level scene in GameView.scenes[2]. When the bar
 * spans the screen, stage 1 first plays a camera fly-in that update draws with the base, cloud and
 * turret models; other stages switch straight to scene 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene {
    private Image lockImage;
    private Model3D landModel;
    /**
     * 1-based stage from 1 to 5; paint reads stageNameIds[stage - 1], and the left and right keys
     * wrap it at both ends.
     */
    public static byte stage = 1;
    public static byte[] stageNameIds = new byte[]{16, 17, 18, 19, 20};
    /**
     * Set by the confirm key on an unlocked stage; while true, tick advances the progress bar and
     * the stage can't be changed.
     */
    public static boolean launching;
    static Model3D baseModel;
    private static Model3D cloudModel;
    /**
     * True during the stage 1 fly-in: update then draws the camera rig, base, cloud and turret
     * instead of the land model, and keys -22 and -7 skip ahead.
     */
    public static boolean arriving;
    private boolean arrived;
    /**
     * Stages up to this one can be launched.
     */
    public static int unlockedStages = 1;
    /**
     * Below 10 the turret is drawn at animation time animStep * 10; from 10 on its own time
     * advances by frameTime each frame.
     */
    public static byte animStep = 0;
    public static int scrollX = 5;

    public GameScreen() {
        try {
            this.lockImage = Image.createImage("/Images/7s_Lock.png");
        } catch (Exception ignored) {
        }

        // Created before any model is loaded; the textured quads of shots and units rely on its
        // appearances.
        new LevelAppearances();
        this.landModel = new Model3D();
        this.loadStageModel();
        // The base and cloud models are drawn only by the stage 1 fly-in; the cloud is enlarged
        // fivefold, laid flat by a 90-degree turn about x and set 45 units back.
        baseModel = new Model3D("/7s_Base.m3g", 0);
        baseModel.resetTextureAlt();
        cloudModel = new Model3D("/Land/7s_Cloud.m3g", 0);
        cloudModel.scale(5.0F, 5.0F, 5.0F);
        cloudModel.rotate(90.0F, 1.0F, 0.0F, 0.0F);
        cloudModel.setPosition(0.0F, 5.0F, -45.0F);
        GameResources.slotData.publishLevel();
        background.setColor(6323083);
    }

    public final void update() {
        try {
            graphics3D.bindTarget(graphics);
            graphics3D.clear(background);
            // The land model is drawn whenever no fly-in is running and a model is loaded;
            // otherwise only stage 1 draws the fly-in scene, so other stages show just the cleared
            // background.
            if (!arriving && this.landModel != null && this.landModel.root != null) {
                this.landModel.render();
            } else if (stage == 1) {
                cameraRig.render();
                baseModel.render();
                cloudModel.render();
                if (animStep < 10) {
                    GameScreen2.turret.animateAndRender(animStep * 10);
                } else {
                    GameScreen2.turret.time += frameTime;
                    GameScreen2.turret.advanceAndRender();
                }

                // Once past 400 the turret's time jumps back to 100, so the part from 100 to 400
                // loops.
                if (GameScreen2.turret.time > 400) {
                    GameScreen2.turret.time = 100;
                }
            }
        } catch (Exception e) {
            System.out.println("loading & render");
            return;
        } finally {
            // Runs on the early return too, since each bindTarget must be matched by releaseTarget
            // before the target can be bound again.
            graphics3D.releaseTarget();
        }

    }

    public final void paint() {
        // While the stage 1 fly-in is still running (camera state under 6) a wrapped message is
        // shown.
        if (arriving && stage == 1 && CameraRig.state < 6) {
            banner.drawWrappedLine(38, 40, 10);
        }

        if (CameraRig.state <= 0) {
            graphics.setColor(5131854);
            drawBars();
            // Centred name: x is half the width less half the text width; y is 3/32 of the height,
            // e.g. 30 on a 320-pixel screen.
            banner.drawLine(stageNameIds[stage - 1], (width >> 1) - (banner.measureLine(stageNameIds[stage - 1]) >> 1), 3 * height >> 5);
            // A locked stage shows the lock image instead of launch progress; keyPressed refuses
            // to launch it.
            if (stage > unlockedStages) {
                graphics.drawImage(this.lockImage, (width >> 1) - 10, height >> 1, 0);
            } else if (launching) {
                banner.drawLine(21, 4, height - 40);
                graphics.drawRect(0, height - 20, width, 10);
                graphics.setColor(52479);
                // Progress fill width is scrollX in pixels, which grows by 10 per tick while
                // launching.
                graphics.fillRect(0, height - 18, scrollX, 8);
                banner.drawLine(84, (width >> 1) - (banner.measureLine(84) >> 1), height - 70);
                banner.drawLine(85, (width >> 1) - (banner.measureLine(85) >> 1), height - 55);
            }

            if (!launching) {
                MenuScreen.drawArrowButtons();
            }
        }

        animateBars();
        banner.drawLine(rightLabel, width - banner.measureLine(rightLabel), height - 18);
    }

    public final void tick() {
        if (launching) {
            // scrollX grows by 10 per tick. With a 240-pixel screen, starting at 5, it reaches the
            // width after 24 ticks.
            scrollX += 10;
            if (GameView.scenes[2] == null) {
                GameResources.loadImages();
                GameView.scenes[2] = new GameScreen2();
            }

            if (stage == 1) {
                if (scrollX >= width && !arrived) {
                    // The camera file is loaded unless the camera already reached state 6; state 1
                    // then starts the fly-in animation.
                    if (CameraRig.state != 6) {
                        cameraRig.loadCamera("/Camera.m3g");
                        CameraRig.state = 1;
                    }

                    arriving = true;
                    arrived = true;
                }

                if (arriving) {
                    // Until the camera reaches state 6 the fly-in advances and the right label is
                    // cleared; after that the level starts, arriving, arrived and launching are
                    // cleared, and the game switches to scene 2.
                    if (CameraRig.state < 6 && stage == 1) {
                        cameraRig.updateAnimation();
                        rightLabel = 0;
                    } else {
                        GameScreen2.level = stage;
                        arriving = false;
                        ((GameScreen2) GameView.scenes[2]).startLevel();
                        arrived = false;
                        launching = false;
                        GameView.currentScene = 2;
                    }
                }
            } else if (scrollX >= width) {
                arriving = false;
                arrived = false;
                launching = false;
                ((GameScreen2) GameView.scenes[2]).startLevel();
                GameView.currentScene = 2;
            }

            // keep preparing the level scene while the transition is still scrolling
            if (scrollX < width) {
                GameView.scenes[2].start();
                ((GameScreen2) GameView.scenes[2]).startLevel();
                return;
            }
        } else {
            this.landModel.rotate(1.0F, 0.0F, 1.0F, 0.0F);
        }
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
                // During the fly-in, keys -22 and -7 push the camera forward to time 5500 and
                // state 5.
                if (arriving) {
                    cameraRig.time = 5500;
                    CameraRig.state = 5;
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                // Launch only from an unlocked stage and not twice; the level number is passed to
                // GameScreen2 right away.
                if (!launching && stage <= unlockedStages) {
                    launching = true;
                    MessageBox.messageId = 38;
                    GameScreen2.level = stage;
                    return;
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                if (!launching) {
                    // Stage wraps from 5 to 1 here and from 1 to 5 below; the land model is
                    // reloaded for the new stage.
                    ++stage;
                    if (stage > 5) {
                        stage = 1;
                    }

                    this.loadStageModel();
                }

                // Even while launching, menuState picks the centre label drawn by
                // MenuScreen.drawArrowButtons: menuIcons[8] for a locked stage, menuIcons[7]
                // otherwise.
                MenuScreen.menuState = (byte) (stage > unlockedStages ? 8 : 7);
                return;
            case -3:
            case Canvas.KEY_NUM4:
                if (!launching) {
                    --stage;
                    if (stage < 1) {
                        stage = 5;
                    }

                    this.loadStageModel();
                }

                MenuScreen.menuState = (byte) (stage > unlockedStages ? 8 : 7);
                return;
        }

    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Loads the land model and background colour for the current stage; stage 4 uses the highlight
     * texture, stage 5 skips the texture reset and adds a 65-degree tilt about x, and a stage
     * outside 1 to 5 changes nothing.
     */
    private void loadStageModel() {
        switch (stage) {
            case 1:
                this.landModel.load("/Land/7s_Build1.m3g", 1);
                this.landModel.resetTexture();
                this.landModel.updateTransform();
                this.landModel.setScale(0.08F, 0.08F, 0.08F);
                this.landModel.setPosition(0.0F, 6.2F, -0.5F);
                background.setColor(6323083);
                break;
            case 2:
                this.landModel.load("/Land/7s_Hill1.m3g", 1);
                this.landModel.resetTexture();
                this.landModel.updateTransform();
                this.landModel.setScale(0.04F, 0.06F, 0.09F);
                this.landModel.setPosition(0.0F, 6.2F, -0.5F);
                background.setColor(12939579);
                break;
            case 3:
                this.landModel.load("/Land/7s_Island1.m3g", 1);
                this.landModel.resetTexture();
                this.landModel.updateTransform();
                this.landModel.setScale(0.55F, 0.5F, 0.28F);
                this.landModel.setPosition(0.0F, 6.0F, -0.5F);
                background.setColor(1595544);
                break;
            case 4:
                this.landModel.load("/Land/7s_Hill2.m3g", 2);
                this.landModel.setHighlightTexture();
                this.landModel.updateTransform();
                this.landModel.setScale(0.04F, 0.06F, 0.09F);
                this.landModel.setPosition(0.0F, 6.2F, -0.5F);
                background.setColor(12897499);
                break;
            case 5:
                this.landModel.load("/Land/7s_Ground.m3g", 0);
                this.landModel.updateTransform();
                this.landModel.setScale(0.82F, 0.82F, 0.82F);
                this.landModel.setPosition(0.0F, 6.0F, -1.4F);
                this.landModel.rotate(65.0F, 1.0F, 0.0F, 0.0F);
                background.setColor(12897499);
        }

    }

    public final void start() {
        GameScreen2.turret.resetTransform();
        GameScreen2.turret.setPosition(0.0F, -2.5F, 0.0F);
        GameScreen2.turret.setScale(0.3F, 0.3F, 0.3F);
        launching = false;
        this.arrived = false;
        this.loadStageModel();
        CameraRig.setPerspective(57.0F, 0.1F, 60.0F);
        CameraRig.setTranslation(0.0F, 7.0F, 1.55F);
        // Elements 5, 6, 9 and 10 form the y-z block of the 4x4 camera matrix; 0.967 and ±0.257
        // are about cos and sin of 15 degrees, tilting the view about x.
        CameraRig.setMatrixElement(5, 0.967F);
        CameraRig.setMatrixElement(6, 0.257F);
        CameraRig.setMatrixElement(9, -0.257F);
        CameraRig.setMatrixElement(10, 0.967F);
        CameraRig.applyCamera();
        cameraRig.time = 0;
        CameraRig.state = 0;
        baseModel.time = 0;
        topBarY = height >> 1;
        bottomBarY = height >> 1;
        barsClosing = true;
        animStep = 0;
        baseModel.setPosition(0.0F, 0.0F, -8.0F);
        rightLabel = 69;
    }

    public final void release() {
    }
}
