/*
 * Runs the main menu over a slowly spinning plane model that is also stored as GameScreen2.turret.
 * While the arrow bar shows, left and right keys step menuState through 0 to 5, and the confirm
 * key hides the bar so paint calls animateBars. Once barsClosing is true, paint draws the page for
 * menuState: 0 starts the stage-select scene, 1 toggles music and vibration, 2 pages through
 * blocks of text, 3 shows text, 4 lists saved names and scores, and 5 asks to quit. The back keys
 * restore the menu layout.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Scene {
    private static Image titleImage;
    private static Image arrowsImage = null;
    /**
     * Banner line ids for the centre of the arrow bar, indexed by menuState: 0 to 5 for menu
     * entries, 7 and 8 for the stage-select bar.
     */
    private static final int[] menuIcons = new int[]{27, 28, 29, 30, 31, 34, 80, 33, 53};
    public static byte menuState = 0;
    private Model3D model;
    /**
     * x of the highlight box on the music row (first) and the vibration row (second): the left
     * position means on, the right means off.
     */
    private int firstItemX;
    private int secondItemX;
    /**
     * Countdown from 14 to 0, shared by every drawArrowButtons call, that chooses which arrow
     * slice is redrawn.
     */
    private static int arrowPhase = 1;
    /**
     * On page 1, true when the vibration row is selected rather than the music row.
     */
    private boolean secondRowSelected;
    /**
     * True while the arrow bar is drawn; once false, paint calls animateBars instead.
     */
    private boolean menuShowing = true;
    /**
     * True while left and right step through menuState; the first confirm clears it so those keys
     * then act within the open page.
     */
    private boolean firstEntry = true;
    private byte selection = 0;
    private int maxSelection;

    public MenuScreen() {
        // GameScreen.start, GameScreen.update and CloudLayer read GameScreen2.turret, which is
        // assigned here, so the menu has to be built before them.
        GameScreen2.turret = new Model3D("/Planes/7s_Sonic.m3g", 0);
        this.model = GameScreen2.turret;
        this.model.scale(0.05F, 0.05F, 0.05F);
        this.model.setPosition(0.0F, 5.6F, 0.0F);
        CameraRig.setPerspective(57.0F, 0.1F, 60.0F);
        CameraRig.setTranslation(0.0F, 6.0F, 0.9F);
        CameraRig.setMatrixElement(5, 0.967F);
        CameraRig.setMatrixElement(6, 0.257F);
        CameraRig.setMatrixElement(9, -0.257F);
        CameraRig.setMatrixElement(10, 0.967F);
        CameraRig.applyCamera();
        if (width < 240) {
            this.maxSelection = 3;
        } else {
            this.maxSelection = 2;
        }

        try {
            background.setColor(1595544);
            titleImage = Image.createImage("/Images/7s_Title.png");
            arrowsImage = Image.createImage("/Images/7s_Arrows.png");
        } catch (Exception e) {
            System.out.println("menuScr...." + e);
        }

        leftLabel = 69;
        rightLabel = 69;
        // The top bar sits under the title at height/8 + 26 and the bottom bar 24 above the bottom
        // edge; on a 320-pixel screen that is 66 and 296.
        topBarY = (height >> 3) + 26;
        bottomBarY = height - 24;
        // With music off the box sits over label 26 at width/2 + width/16 (135 on a 240-pixel
        // screen); with music on it sits over label 25, which ends width/16 left of centre.
        if (!MusicPlayer.musicEnabled) {
            this.firstItemX = (width >> 1) + (width >> 4);
        } else {
            this.firstItemX = (width >> 1) - (width >> 4) - banner.measureLine(25);
        }

        this.secondItemX = (width >> 1) + (width >> 4);
        GameScreen2.turret.resetAnimation();
    }

    public final void start() {
        // Same setup as the constructor, but it resets the camera matrix first, which
        // GameScreen.start also changes, and restarts music if it is enabled.
        GameScreen2.turret.resetTransform();
        this.model.scale(0.05F, 0.05F, 0.05F);
        this.model.setPosition(0.0F, 5.6F, 0.0F);
        CameraRig.resetMatrix();
        CameraRig.setPerspective(57.0F, 0.1F, 60.0F);
        CameraRig.setTranslation(0.0F, 6.0F, 0.9F);
        CameraRig.setMatrixElement(5, 0.967F);
        CameraRig.setMatrixElement(6, 0.257F);
        CameraRig.setMatrixElement(9, -0.257F);
        CameraRig.setMatrixElement(10, 0.967F);
        CameraRig.applyCamera();
        leftLabel = 69;
        rightLabel = 69;
        // No page open and the bars at their menu places, as the back key leaves them.
        this.menuShowing = true;
        this.firstEntry = true;
        barsClosing = false;
        topBarY = (height >> 3) + 26;
        bottomBarY = height - 24;
        if (!MusicPlayer.musicEnabled) {
            this.firstItemX = (width >> 1) + (width >> 4);
        } else {
            this.firstItemX = (width >> 1) - (width >> 4) - banner.measureLine(25);
            GameResources.soundManager.startMusic();
        }

        GameScreen2.turret.resetAnimation();
    }

    public final void tick() {
        this.model.rotate(-1.0F, 0.0F, 1.0F, 0.0F);
    }

    public final void update() {
        try {
            graphics3D.bindTarget(graphics);
            graphics3D.clear(background);
            // With a page open only the background is cleared, hiding the plane; the early return
            // still releases the target in finally.
            if (barsClosing) {
                return;
            }

            GameScreen2.turret.render();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("menu screen" + e);
            return;
        } finally {
            graphics3D.releaseTarget();
        }

    }

    public final void paint() {
        if (barsClosing) {
            // Entry 0 acts here rather than in keyPressed: it builds the stage-select scene if
            // needed, starts it on stage 1, switches to scene 1 and sets menuState 7 for its
            // centre label.
            if (menuState == 0) {
                if (GameView.scenes[1] == null) {
                    GameView.scenes[1] = new GameScreen();
                }

                GameScreen.stage = 1;
                GameView.scenes[1].start();
                GameView.currentScene = 1;
                rightLabel = 69;
                menuState = 7;
                System.gc();
            } else if (menuState == 1) {
                banner.drawLine(23, (width >> 1) - (banner.measureLine(23) >> 1), (height >> 1) - 20);
                banner.drawLine(24, (width >> 1) - (banner.measureLine(24) >> 1), (height >> 1) + 20);
                if (!this.secondRowSelected) {
                    graphics.setColor(8388608);
                    graphics.fillRoundRect(this.firstItemX - 4, height >> 1, banner.measureLine(26) + 4, 15, 5, 5);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(this.firstItemX - 4, height >> 1, banner.measureLine(26) + 4, 15, 5, 5);
                    banner.drawLine(25, (width >> 1) - banner.measureLine(25) - (width >> 4), height >> 1);
                    banner.drawLine(26, (width >> 1) + (width >> 4), height >> 1);
                } else {
                    graphics.setColor(8388608);
                    graphics.fillRoundRect(this.secondItemX - 4, (height >> 1) + 41, banner.measureLine(26) + 4, 15, 5, 5);
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(this.secondItemX - 4, (height >> 1) + 41, banner.measureLine(26) + 4, 15, 5, 5);
                    banner.drawLine(25, (width >> 1) - banner.measureLine(25) - (width >> 4), (height >> 1) + 40);
                    banner.drawLine(26, (width >> 1) + (width >> 4), (height >> 1) + 40);
                }

                banner.drawLine(35, width - 5, height - 20);
            } else if (menuState == 2) {
                switch (this.selection) {
                    case 0:
                        banner.drawWrappedLine(39, width >> 3, height >> 2);
                        graphics.setColor(16777215);
                        graphics.fillTriangle((width >> 1) - 5, height - 3, (width >> 1) + 5, height - 3, width >> 1, height - 12);
                        break;
                    case 1:
                        banner.drawWrappedLine(15, width >> 3, height >> 2);
                        banner.drawLine(63, width >> 3, (height >> 2) + 62);
                        banner.drawLine(62, width >> 3, (height >> 2) + 75);
                        banner.drawLine(61, width >> 3, (height >> 2) + 88);
                        banner.drawLine(60, width >> 3, (height >> 2) + 101);
                        banner.drawLine(59, width >> 3, (height >> 2) + 114);
                        break;
                    case 2:
                        banner.drawLine(10, 5, (height >> 2) + 8);
                        banner.drawLine(71, 5, (height >> 2) + 23);
                        banner.drawLine(72, 5, (height >> 2) + 38);
                        banner.drawLine(73, 5, (height >> 2) + 53);
                        banner.drawLine(74, 5, (height >> 2) + 68);
                        banner.drawLine(75, 5, (height >> 2) + 83);
                        banner.drawLine(76, 5, (height >> 2) + 98);
                        if (width < 240) {
                            this.maxSelection = 3;
                        } else {
                            this.maxSelection = 2;
                            banner.drawLine(81, 5, (height >> 2) + 113);
                        }
                        break;
                    case 3:
                        banner.drawWrappedLine(81, 5, (height >> 2) + 10);
                }
            } else if (menuState == 3) {
                banner.drawWrappedLine(40, width >> 3, height >> 2);
            } else if (menuState == 4) {
                graphics.setColor(8388608);
                graphics.fillRoundRect((width >> 1) - (banner.measureLine(31) >> 1) - 8, (height >> 2) + 12, banner.measureLine(31) + 12, 16, 10, 10);
                graphics.setColor(16777215);
                graphics.drawRoundRect((width >> 1) - (banner.measureLine(31) >> 1) - 8, (height >> 2) + 12, banner.measureLine(31) + 12, 16, 10, 10);
                banner.drawLine(31, (width >> 1) - (banner.measureLine(31) >> 1), (height >> 2) + 12);
                // Four saved names and scores in rows at 14, 17, 20 and 23 thirty-seconds of the
                // height; names start one label-28 width left of centre, and scores start 60 right
                // of centre.
                banner.drawGlyphs(SaveData.entryNames[0], (width >> 1) - banner.measureLine(28), 14 * (height >> 5), SaveData.entryNames[0].length);
                banner.drawGlyphs(SaveData.entryNames[1], (width >> 1) - banner.measureLine(28), 17 * (height >> 5), SaveData.entryNames[1].length);
                banner.drawGlyphs(SaveData.entryNames[2], (width >> 1) - banner.measureLine(28), 20 * (height >> 5), SaveData.entryNames[2].length);
                banner.drawGlyphs(SaveData.entryNames[3], (width >> 1) - banner.measureLine(28), 23 * (height >> 5), SaveData.entryNames[3].length);
                banner.drawNumber(SaveData.scores[0], (width >> 1) + 60, 14 * (height >> 5));
                banner.drawNumber(SaveData.scores[1], (width >> 1) + 60, 17 * (height >> 5));
                banner.drawNumber(SaveData.scores[2], (width >> 1) + 60, 20 * (height >> 5));
                banner.drawNumber(SaveData.scores[3], (width >> 1) + 60, 23 * (height >> 5));
            } else if (menuState == 5) {
                // Text wider than the screen is wrapped from x 20; otherwise it is centred.
                if (banner.measureLine(65) > width) {
                    banner.drawWrappedLine(65, 20, height >> 1);
                } else {
                    banner.drawLine(65, (width >> 1) - (banner.measureLine(65) >> 1), height >> 1);
                }

                // Page 5 sets its own soft-key labels; keys -21 and -6 quit only on this page.
                leftLabel = 36;
                rightLabel = 37;
            }
        }

        graphics.setColor(5131854);
        drawBars();
        // Drawn after the bars so they stay on top: an upward triangle when an earlier block
        // exists and a downward one when a later one does; the third block points down only when a
        // fourth exists.
        if (menuState == 2 && barsClosing) {
            graphics.setColor(15329769);
            switch (this.selection) {
                case 0:
                    graphics.fillTriangle((width >> 1) - 5, height - 12, (width >> 1) + 5, height - 12, width >> 1, height - 3);
                    break;
                case 1:
                    graphics.fillTriangle((width >> 1) - 5, height - 14, (width >> 1) + 5, height - 14, width >> 1, height - 23);
                    graphics.fillTriangle((width >> 1) - 5, height - 12, (width >> 1) + 5, height - 12, width >> 1, height - 3);
                    break;
                case 2:
                    graphics.fillTriangle((width >> 1) - 5, height - 14, (width >> 1) + 5, height - 14, width >> 1, height - 23);
                    if (this.maxSelection == 3) {
                        graphics.fillTriangle((width >> 1) - 5, height - 12, (width >> 1) + 5, height - 12, width >> 1, height - 3);
                    }
                    break;
                case 3:
                    graphics.fillTriangle((width >> 1) - 5, height - 14, (width >> 1) + 5, height - 14, width >> 1, height - 23);
            }
        }

        if (!this.menuShowing) {
            animateBars();
        } else {
            drawArrowButtons();
        }

        // The title image holds two 72x26 halves at rows 0 and 27; the first is drawn with its
        // left edge one image width left of centre, the second width/32 right of centre, and
        // anchor 20 is TOP|LEFT.
        graphics.drawRegion(titleImage, 0, 0, 72, 26, 0, (width >> 1) - titleImage.getWidth(), height >> 4, 20);
        graphics.drawRegion(titleImage, 0, 27, 72, 26, 0, (width >> 1) + (width >> 5), height >> 4, 20);
        if (barsClosing) {
            banner.drawLine(leftLabel, 0, height - 18);
            banner.drawLine(rightLabel, width - banner.measureLine(rightLabel), height - 18);
        }

    }

    /**
     * Static so the stage-select screen draws the same bar: a centred rounded box half the screen
     * wide with the menuIcons label for menuState, and the 43x16 arrow strip at each edge, rotated
     * 180 degrees on the left (transform 3).
     */
    public static void drawArrowButtons() {
        graphics.setColor(8388608);
        graphics.fillRoundRect((width >> 1) - (width >> 2), height - 20, width >> 1, 30, 35, 35);
        graphics.setColor(16777215);
        graphics.drawRoundRect((width >> 1) - (width >> 2), height - 20, width >> 1, 30, 35, 35);
        banner.drawLine(menuIcons[menuState], (width >> 1) - (banner.measureLine(menuIcons[menuState]) >> 1), height - 19);
        graphics.drawRegion(arrowsImage, 0, 0, 43, 16, 0, width - 43, height - 17, 20);
        graphics.drawRegion(arrowsImage, 0, 0, 43, 16, 3, 0, height - 17, 20);
        // A 14-pixel slice of the strip is redrawn over each side, from source x 14 for phases 14
        // to 8, from 29 for 7 to 4 and from 0 for 3 to 0, so the arrows appear to animate.
        if (arrowPhase >= 8) {
            graphics.drawRegion(arrowsImage, 14, 0, 14, 16, 0, width - 43, height - 17, 20);
            graphics.drawRegion(arrowsImage, 14, 0, 14, 16, 3, 31, height - 17, 20);
        } else if (arrowPhase >= 4) {
            graphics.drawRegion(arrowsImage, 29, 0, 14, 16, 0, width - 29, height - 17, 20);
            graphics.drawRegion(arrowsImage, 29, 0, 14, 16, 3, 16, height - 17, 20);
        } else {
            graphics.drawRegion(arrowsImage, 0, 0, 14, 16, 0, width - 15, height - 17, 20);
            graphics.drawRegion(arrowsImage, 0, 0, 14, 16, 3, 0, height - 17, 20);
        }

        // Counts down one step per call and reloads 14 after 0, giving a 15-call cycle.
        arrowPhase = arrowPhase <= 0 ? 14 : --arrowPhase;
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Keys -22 and -7 close any page except menuState 6 and restore the menu layout set in
            // start: arrow bar, bar positions, background colour, labels and the first text block.
            case -22:
            case -7:
                if (menuState != 6) {
                    this.menuShowing = true;
                    barsClosing = false;
                    topBarY = (height >> 3) + 26;
                    bottomBarY = height - 24;
                    barsClosing = false;
                    background.setColor(1595544);
                    this.firstEntry = true;
                    leftLabel = 69;
                    rightLabel = 69;
                    this.selection = 0;
                    return;
                }
                break;
            case -21:
            case -6:
                if (menuState == 5 && barsClosing) {
                    GameView.game.quit();
                    return;
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (menuState == 6 && barsClosing) {
                    this.menuShowing = true;
                    barsClosing = false;
                    topBarY = (height >> 3) + 26;
                    bottomBarY = height - 24;
                    barsClosing = false;
                    background.setColor(1595544);
                    this.firstEntry = true;
                    leftLabel = 69;
                    rightLabel = 69;
                    this.selection = 0;
                    return;
                }

                // The first confirm from the arrow bar hides it so paint animates the bars, and
                // shows label 35 on the right except on menuState 6.
                if (this.firstEntry) {
                    this.firstEntry = false;
                    this.menuShowing = false;
                    if (menuState != 6) {
                        rightLabel = 35;
                    } else {
                        rightLabel = 69;
                    }
                }

                if (menuState == 6 || menuState == 0) {
                    rightLabel = 69;
                    return;
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                if (this.firstEntry) {
                    // While the arrow bar shows, right steps menuState up and wraps 5 to 0; the
                    // left key below wraps 0 to 5.
                    menuState = (byte) (menuState == 5 ? 0 : ++menuState);
                } else if (menuState == 1) {
                    // On page 1, right picks off for the selected row: music stops or vibration is
                    // disabled, and the box moves to the right label.
                    if (!this.secondRowSelected) {
                        MusicPlayer.musicEnabled = false;
                        MusicPlayer.stopMusic();
                        this.firstItemX = (width >> 1) + (width >> 4);
                    } else {
                        this.secondItemX = (width >> 1) + (width >> 4);
                        GreatElude.vibrateEnabled = false;
                    }
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (this.firstEntry) {
                    menuState = (byte) (menuState == 0 ? 5 : --menuState);
                } else if (menuState == 1) {
                    // Left picks on: music restarts, or vibration is enabled and
                    // GreatElude.vibrate runs at once.
                    if (!this.secondRowSelected) {
                        this.firstItemX = (width >> 1) - (width >> 4) - banner.measureLine(25);
                        MusicPlayer.musicEnabled = true;
                        GameResources.soundManager.startMusic();
                    } else {
                        this.secondItemX = (width >> 1) - (width >> 4) - banner.measureLine(25);
                        GreatElude.vibrateEnabled = true;
                        GreatElude.vibrate();
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                // Down selects the vibration row on page 1, or moves page 2 to its next text block
                // up to maxSelection.
                if (menuState == 1) {
                    this.secondRowSelected = true;
                    return;
                }

                if (menuState == 2 && this.selection < this.maxSelection) {
                    ++this.selection;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Up selects the music row on page 1, or returns page 2 to its previous block.
                if (menuState == 1) {
                    this.secondRowSelected = false;
                } else if (menuState == 2 && this.selection > 0) {
                    --this.selection;
                    return;
                }
        }

    }

    public final void release() {
        titleImage = null;
        arrowsImage = null;
    }

    public final void keyReleased(int keyCode) {
    }
}
