/*
 * Runs an in-game pause menu, the end-of-stage score tally, and a final results screen followed by
 * a closing cinematic, all through one paint() state machine keyed on the static screenState.
 * subState records which menu entry or prompt the keys act on. keyPressed only changes these
 * states and a few global flags, while paint() draws the current state every frame and performs
 * one-shot transitions such as restarting the level, returning to the main menu or loading the
 * cinematic models. The score panels slide through panelX, listX and slideOffset, and drawPanels
 * decides when to continue to the next stage or to the final results. While sceneActive is set,
 * tick() moves models and camera step by step and update() renders them through the shared
 * Graphics3D.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ShipScreen extends Scene {
    /**
     * panelX is the left edge of the rounded score panels and listX the x of the text drawn on
     * them; both start at width, just off the right edge, and move 10 or 20 pixels per frame.
     * startY is the y of the first pause-menu line.
     */
    private int panelX, listX, startY;
    private int bonus;
    /**
     * Y of the pause-menu highlight bar; keyPressed keeps it at startY + 20 * subState while
     * subState is 0 to 4.
     */
    private int scrollY;
    /**
     * screenState selects what paint() draws or does each frame. subState selects the entry or
     * prompt the keys act on: 0 to 4 are the pause-menu rows, 5 and 6 the music and vibration
     * rows, 7 the quit prompt, and other values choose the soft-key branch for result, slide-out
     * and cinematic prompts.
     */
    public static byte screenState = 0, subState = 1;
    /**
     * starCount is the stars collected on this stage, each worth 100 points in the tally;
     * roundScore is the final total shown on the results screen and compared with
     * SaveData.scores[3].
     */
    public static int starCount = 0, roundScore;
    /**
     * animStep is the current step of the cinematic in tick(). shieldIndex is chosen from
     * roundScore; it is passed to the banner text call in state 11 and forms part of the shield
     * image file name.
     */
    private byte animStep, shieldIndex;
    private Model3D heroModel = null, cloudOne = null, cloudTwo = null, islandModel = null;
    /**
     * Frame countdown inside each cinematic step. Every path that ends or skips the cinematic sets
     * it back to 180, the budget step 0 expects.
     */
    private short timer;
    /**
     * animating is true while the music/vibration prompt is open, so up and down toggle its two
     * rows instead of moving the menu bar. sceneActive gates both tick() and the model rendering
     * in update().
     */
    private boolean animating, sceneActive;
    /**
     * Stage total (score plus 100 per star), recorded when a non-final stage ends.
     */
    public static int levelScore = 0;
    /**
     * Drives the panel slide. It counts down from width while panels slide in and up while they
     * slide out, and passing width makes drawPanels advance the game.
     */
    private int slideOffset;
    private Image shieldImage;
    /**
     * Running sum of starCount over finished stages.
     */
    private static int totalScore = 0;

    /**
     * timer starts at 180 so the first cinematic run gets the full step-0 budget.
     */
    public ShipScreen() {
        timer = 180;
        sceneActive = false;
        panelX = listX = width;
        barsOpened = false;
        // The menu starts at height/4 + height/16; for example, a height of 320 gives 80 + 20 =
        // 100.
        startY = (height >> 2) + (height >> 4);
        scrollY = startY;
        slideOffset = width;
    }

    /**
     * Resets this screen for a new pass. It clears score, stars and the bar flags, refills fuel
     * and puts the panels back off the right edge. screenState -1 matches no case in paint(), so
     * only the soft-key labels are drawn until something sets another state. timer and animStep
     * are not touched here.
     */
    public final void start() {
        // Soft-key labels are banner line ids drawn at the bottom corners each frame.
        leftLabel = 33;
        rightLabel = 32;
        screenState = -1;
        subState = 1;
        barsOpened = false;
        barsClosing = false;
        animating = false;
        starCount = 0;
        AirUnit.score = 0;
        GameScreen2.fuel = 100;
        panelX = listX = width;
        startY = (height >> 2) + (height >> 4);
        scrollY = startY;
        slideOffset = width;
    }

    // Scripted camera and model animation, advanced one step per frame
    protected final void tick() {
        // Nothing moves until paint() state 6 has loaded the models and set sceneActive. The
        // background colour set here is what update() clears with.
        if (sceneActive) {
            background.setColor(0x185898);
            switch (animStep) {
                case 0:
                    // With timer starting at 180, frames 180 to 140 (41 frames) sway the turret
                    // one way, 139 to 70 (70 frames) sway it back, and 69 to 41 (29 frames) sway
                    // it the first way again; camera element 11 drops by 0.02 on every one of
                    // these frames.
                    if (timer >= 140) {
                        timer--;
                        GameScreen2.turret.translate(0.2f, 0, -0.5f);
                        GameScreen2.turret.rotate(1, 0, 0, 1);
                        CameraRig.addMatrixElement(11, -0.02f);
                        CameraRig.applyCamera();
                    } else if (timer >= 70) {
                        timer--;
                        GameScreen2.turret.translate(-0.2f, 0, -0.5f);
                        GameScreen2.turret.rotate(-1, 0, 0, 1);
                        CameraRig.addMatrixElement(11, -0.02f);
                        CameraRig.applyCamera();
                    } else if (timer > 40) {
                        timer--;
                        GameScreen2.turret.translate(0.2f, 0, -0.5f);
                        GameScreen2.turret.rotate(1, 0, 0, 1);
                        CameraRig.addMatrixElement(11, -0.02f);
                        CameraRig.applyCamera();
                    } else {
                        // Ending step 0 resets the camera and both clouds and gives step 3 its
                        // 20-frame budget; steps 1 and 2 do not read timer.
                        animStep = 1;
                        CameraRig.resetMatrix();
                        timer = 20;
                        cloudTwo.resetTransform();
                        cloudOne.resetTransform();
                    }
                    break;

                case 1:
                    // This step runs for a single frame. It places the clouds relative to the
                    // hero, shrinks the turret and centres it on x, and writes the camera matrix
                    // from the hero position before turning camera and turret. It then hands over
                    // to step 2.
                    cloudOne.setPosition(-1, heroModel.getPositionComponent(1) + (2.5f), heroModel.getPositionComponent(2) + 8);
                    cloudTwo.setPosition(-1.5f, heroModel.getPositionComponent(1) + 3.5f, heroModel.getPositionComponent(2) + 4);
                    cloudOne.setScale(1.5f, 1.5f, 1.5f);
                    cloudTwo.setScale(1.5f, 1.5f, 1.5f);
                    cloudOne.rotate(-300, 1, 0, 0);
                    cloudTwo.rotate(-300, 1, 0, 0);
                    GameScreen2.turret.setScale(0.07f, 0.07f, 0.07f);
                    GameScreen2.turret.setPosition(0, GameScreen2.turret.getPositionComponent(1), GameScreen2.turret.getPositionComponent(2));
                    CameraRig.setMatrixElement(0, -1);
                    CameraRig.setMatrixElement(2, 0);
                    CameraRig.setMatrixElement(8, -0.f);
                    CameraRig.setMatrixElement(10, -1);
                    CameraRig.setMatrixElement(3, heroModel.getPositionComponent(0) + 2.5f);
                    CameraRig.setMatrixElement(7, heroModel.getPositionComponent(1) + 1.2f);
                    CameraRig.setMatrixElement(11, heroModel.getPositionComponent(2) - 0.5f);
                    CameraRig.applyCamera();
                    CameraRig.rotate(-15, 0, 1, 0);
                    GameScreen2.turret.rotate(-20, 1, 0, 0);
                    animStep = 2;
                    break;

                case 2:
                    // Step 2 has no timer. It lasts as many frames as it takes moving along the
                    // turret's own -z to bring its y to 1 or below.
                    if (GameScreen2.turret.getPositionComponent(1) > 1) {
                        GameScreen2.turret.translate(0, 0, -1);
                    } else {
                        animStep = 3;
                    }
                    break;

                case 3:
                    // The test is timer >= 0, so a budget of 20 gives 21 frames of pitching and
                    // descending while the camera turns.
                    if (timer >= 0) {
                        GameScreen2.turret.rotate(1, 1, 0, 0);
                        GameScreen2.turret.translate(0, -0.4f, -0.3f);
                        CameraRig.rotate(0.5f, 0, -1, 0);
                        timer--;
                    } else {
                        animStep = 4;
                        timer = 60;
                    }
                    break;

                case 4:
                    // The test is timer > 0, so this step lasts exactly 60 frames before the
                    // 50-frame step 5.
                    if (timer > 0) {
                        GameScreen2.turret.translate(0, 0, -0.4f);
                        CameraRig.rotate(0.7f, 0, -1, 0);
                        timer--;
                    } else {
                        timer = 50;
                        animStep = 5;
                    }
                    break;

                case 5:
                    // 50 frames of camera turn and sideways drift, then the final step gets 350
                    // frames.
                    if (timer > 0) {
                        CameraRig.rotate(1, 0, 1, 0);
                        CameraRig.translate(0.05f, 0, 0);
                        timer--;
                    } else {
                        animStep = 6;
                        timer = 350;
                    }
                    break;
                case 6:
                    // The final step drives the closing text. screenState is 11 for timer 350 down
                    // to 126 (225 frames) and 12 for the last 125; the assignment just below is
                    // overwritten in the same frame.
                    if (timer > 0) {
                        screenState = 11;
                        CameraRig.translate(0, 0.005f, 0.02f);
                        if (timer > 125) {
                            screenState = 11;
                        } else {
                            screenState = 12;
                        }
                        timer--;
                    } else {
                        // screenState 5 sends the game to the main menu on the next paint. timer,
                        // animStep and sceneActive are restored exactly as the right-soft-key skip
                        // for subState 11 does, so the cinematic could start again from step 0.
                        screenState = 5;
                        timer = 180;
                        animStep = 0;
                        sceneActive = false;
                    }
                    break;
            }
        }
    }

    /**
     * Only changes state; drawing and scene switches happen in paint(). Code -1 is grouped with
     * the 2 key, -2 with 8, -5 with 5, -6/-21 form the left soft key group and -7/-22 the right.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (!animating) {
                    // Moves the menu bar up one row. The 20-pixel step must match the row spacing
                    // drawn in paint() state 16. From row 0 it wraps to row 4: subState -1 becomes
                    // 4 and scrollY becomes startY - 20 + 100 = startY + 80.
                    if (subState < 5) {
                        subState--;
                        scrollY -= 20;
                        if (subState < 0) {
                            subState = 4;
                            scrollY += 5 * 20;
                        }
                    } else if (subState < 7) {
                        if (subState == 5) {
                            subState = 6;
                        } else {
                            subState--;
                        }
                    }
                } else {
                    // While the options prompt is open the same toggle applies and the menu bar
                    // does not move.
                    if (subState < 7) {
                        if (subState == 5) {
                            subState = 6;
                        } else {
                            subState--;
                        }
                    }
                }
                break;

            case -2:
            case Canvas.KEY_NUM8:
                if (!animating) {
                    // Down from row 4 wraps to row 0, and scrollY is set straight back to startY
                    // instead of adding 20.
                    if (subState < 5) {
                        subState++;
                        scrollY += 20;
                        if (subState > 4) {
                            subState = 0;
                            scrollY = startY;
                        }
                    } else if (subState < 7) {
                        if (subState == 6) {
                            subState = 5;
                        } else {
                            subState++;
                        }
                    }
                } else {
                    if (subState < 7) {
                        if (subState == 6) {
                            subState = 5;
                        } else {
                            subState++;
                        }
                    }
                }
                break;

            case -5:
            case Canvas.KEY_NUM5:
                // Fire acts on the highlighted menu row. Row 0 returns to scene 2 as it was, 1
                // restarts the level, 2 goes to the main menu, 3 opens the music/vibration prompt
                // and 4 opens the quit prompt.
                switch (subState) {
                    case 0:
                        screenState = 3;
                        break;
                    case 1:

                        screenState = 4;
                        break;

                    case 2:
                        screenState = 5;
                        break;

                    case 3:
                        screenState = 7;
                        subState = 5;
                        animating = true;
                        leftLabel = 25;
                        rightLabel = 26;
                        break;

                    case 4:
                        subState = 7;
                        screenState = 8;
                        leftLabel = 36;
                        rightLabel = 37;
                        break;
                }
                break;

            case -6:
            case -21:
                // The left soft key takes the positive choice of whichever prompt subState names.
                switch (subState) {

                    // Closing the options returns the bar to row 3, where scrollY was left.
                    // screenState 0 reaches the menu list, state 16, once barsOpened is set.
                    case 5:
                        subState = 3;
                        MusicPlayer.musicEnabled = true;
                        GameResources.soundManager.startMusic();
                        animating = false;
                        screenState = 0;
                        break;

                    case 6:
                        subState = 3;
                        GreatElude.vibrateEnabled = true;
                        GreatElude.vibrate();
                        animating = false;
                        screenState = 0;
                        break;

                    case 7:
                        GameView.game.quit();
                        break;

                    case 8:
                        // Starts sliding the score panels out (state 13) from slideOffset = width.
                        // subState 15 keeps drawPanels from sliding the panels or text back in
                        // meanwhile.
                        screenState = 13;
                        slideOffset = width;
                        subState = 15;
                        break;
                    case 9:
                        // A final score above SaveData.scores[3] switches to scene 4; otherwise
                        // state 6 loads and starts the closing cinematic.
                        if (roundScore > SaveData.scores[3]) {
                            start();
                            leftLabel = 32;
                            rightLabel = 70;
                            GameView.currentScene = 4;
                        } else {
                            screenState = 6;
                        }
                        break;

                    case 10:
                        // Restart goes through paint() state 4 after resetting this screen.
                        start();
                        GameScreen2.doubleBarrel = 0;
                        screenState = 4;
                        break;

                }
                break;

            case -7:
            case -22:
                // The right soft key takes the negative choice of each prompt; on menu row 4 it
                // does nothing.
                switch (subState) {
                    case 4:
                        break;
                    case 5:
                        subState = 3;
                        // Turns music off and stops what is playing, then returns to the menu on
                        // row 3.
                        MusicPlayer.musicEnabled = false;
                        MusicPlayer.stopMusic();
                        animating = false;
                        screenState = 0;
                        break;

                    case 6:
                        subState = 3;
                        GreatElude.vibrateEnabled = false;
                        animating = false;
                        screenState = 0;
                        break;

                    case 7:
                        // Cancelling the quit prompt returns to the menu with the bar still on row
                        // 4.
                        subState = 4;
                        screenState = 0;
                        leftLabel = 33;
                        rightLabel = 32;
                        break;

                    case 8:
                        screenState = 5;
                        break;

                    case 10:
                        screenState = 5;
                        break;

                    // Skipping the cinematic applies the same reset as the end of step 6, so a
                    // later run starts at step 0 with 180 frames.
                    case 11:
                        screenState = 5;
                        timer = 180;
                        animStep = 0;
                        sceneActive = false;
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;

        }
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Each frame draws or acts for the current screenState. States 3, 4, 5 and 6 perform
     * transitions instead of drawing, and every state ends with the soft-key labels.
     */
    public final void paint() {
        switch (screenState) {
            // Animates the bars and opens the menu list, state 16, once they report open.
            case 0:
                graphics.setColor(0x4E4E4E);
                drawBars();
                animateBars();
                if (barsOpened) {
                    screenState = 16;
                }
                break;

            // Waits for the bars, then begins the score-panel slide-in, state 15, from off screen
            // with input blocked.
            case 1:
                drawBackground();
                if (barsOpened) {
                    inputBlocked = true;
                    screenState = 15;
                    slideOffset = width;
                    panelX = listX = width;
                }
                break;
            case 2:
                graphics.setColor(0x4E4E4E);
                drawBars();
                animateBars();
                banner.drawLine(5, (width >> 1) - (banner.measureLine(5) >> 1), (3 * height >> 5));
                break;
            case 3:
                // Both GameScreen2 clock fields get the same current time, so the resumed scene
                // starts with no gap between them.
                GameScreen2.lastTime = GameScreen2.currentTime = System.currentTimeMillis();
                panelX = listX = width;
                startY = (height >> 2) + (height >> 4);
                scrollY = startY;
                barsOpened = false;
                GameView.currentScene = 2;
                break;

            case 4:
                start();
                GameScreen2.doubleBarrel = 0;
                GameScreen2.levelComplete = true;
                GameScreen2.bombInFlight = false;
                GameScreen2.bombArmed = false;
                GameScreen2.missileArmed = false;
                GameView.currentScene = 2;

                GameScreen2.lastTime = GameScreen2.currentTime = System.currentTimeMillis();
                // Calls startLevel three times, with scrollX set to 95, 125 and then width + 10 (i
                // is 155 on the third pass); i then reaches 185 and the loop ends. scrollX is left
                // at 5 afterwards.
                int i = 95;
                while (i < 160) {
                    GameScreen.scrollX = i;
                    if (i == 155) {
                        GameScreen.scrollX = width + 10;
                    }
                    ((GameScreen2) GameView.scenes[2]).startLevel();
                    i += 30;
                }
                GameScreen.scrollX = 5;
                break;
            case 5:
                // Returns to the main menu with progress reset to stage 1, one unlocked stage and
                // unlocked level 0. A frame is rendered before the scene switch, and publishLevel
                // runs after the resets.
                roundScore = 0;
                start();
                GameView.game.gameCanvas.renderFrame();
                GameView.currentScene = 0;
                MenuScreen.menuState = 0;
                GameScreen2.doubleBarrel = 0;
                GameScreen.stage = 1;
                GameScreen.unlockedStages = 1;
                GameScreen.scrollX = 5;
                GameScreen.arriving = false;
                GameView.scenes[0].start();
                GameScreen2.levelComplete = false;
                GameScreen2.unlockedLevel = 0;
                GameResources.slotData.publishLevel();
                break;

            case 6:
                heroModel = new Model3D("/Terrestrial/7s_HeroShip.m3g", 1);
                heroModel.resetTexture();
                islandModel = new Model3D("/Land/7s_Island3.m3g", 1);
                islandModel.resetTexture();
                cloudOne = new Model3D("/Land/7s_Cloud1.m3g", 2);
                cloudOne.setHighlightTexture();
                cloudTwo = new Model3D("/Land/7s_Cloud2.m3g", 2);
                cloudTwo.setHighlightTexture();

                CameraRig.setTranslation(0, 7, 0.55f);

                GameScreen2.turret.resetTransform();
                GameScreen2.turret.setScale(0.052f, 0.052f, 0.052f);
                GameScreen2.turret.setPosition(0, 6, 0);
                heroModel.setPosition(0, 0, -20);
                heroModel.setScale(1, 0.5f, 1);
                heroModel.resetAnimation();
                islandModel.setPosition(1, 0, -10);
                islandModel.resetAnimation();

                cloudOne.setPosition(-0.5f, 5, -7);
                cloudTwo.setPosition(0.5f, 5, -5);

                sceneActive = true;
                subState = 11;
                screenState = 14;
                leftLabel = 69;
                rightLabel = 0;
                break;

            case 7:
                drawBackground();
                graphics.setColor(0x999999);
                if (subState == 5) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, (height >> 1) - 19 + 0, width, 2);
                    graphics.setColor(0x800000);
                    graphics.fillRoundRect((width >> 1) - banner.measureLine(23), (height >> 1) - 30, banner.measureLine(23) << 1, 20, 15, 15);
                } else if (subState == 6) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, (height >> 1) + 10, width, 2);
                    graphics.setColor(0x800000);
                    graphics.fillRoundRect((width >> 1) - banner.measureLine(23), (height >> 1), banner.measureLine(23) << 1, 20, 15, 15);
                }
                graphics.setColor(0xFFFFFF);
                banner.drawLine(23, (width >> 1) - (banner.measureLine(23) >> 1), (height >> 1) - 30);
                banner.drawLine(24, (width >> 1) - (banner.measureLine(24) >> 1), (height >> 1));
                // The stage title is indexed by GameScreen2.level - 1, here and in states 8 and
                // 16, so level must be at least 1 whenever these states draw.
                banner.drawLine(GameScreen.stageNameIds[GameScreen2.level - 1], (width >> 1) - (banner.measureLine(GameScreen.stageNameIds[GameScreen2.level - 1]) >> 1), (3 * height >> 5));
                break;

            case 8:
                drawBackground();
                // The quit text is wrapped when it is wider than the screen; otherwise it is
                // centred.
                if (banner.measureLine(65) > width) {
                    banner.drawWrappedLine(65, 20, height >> 1);
                } else {
                    banner.drawLine(65, (width >> 1) - (banner.measureLine(65) >> 1), height >> 1);
                }
                banner.drawLine(GameScreen.stageNameIds[GameScreen2.level - 1], (width >> 1) - (banner.measureLine(GameScreen.stageNameIds[GameScreen2.level - 1]) >> 1), (3 * height >> 5));
                break;

            case 9:
                drawBackground();
                // The results screen waits for the bars to open, then runs state 10.
                if (barsOpened) {
                    screenState = 10;
                }
                break;

            case 10:
                graphics.setColor(0x4E4E4E);
                graphics.fillRect(0, 0, width, height);
                drawBackground();
                inputBlocked = true;
                banner.drawLine(77, (width >> 1) - (banner.measureLine(77) >> 1), height >> 4);
                graphics.setColor(0x800000);
                graphics.fillRoundRect(panelX - (width >> 5), (11 * height) >> 5, width, (height >> 5) + 13, 20, 20);
                graphics.setColor(0xFFFFFF);
                graphics.drawRoundRect(panelX - (width >> 5), (11 * height) >> 5, width, (height >> 5) + 13, 20, 20);
                inputBlocked = true;
                // The panel slides 20 per frame until panelX reaches 3*width/16. For width 240 the
                // limit is 45 and panelX goes 240, 220, ..., 40, so the text first appears on the
                // 11th frame. The text then slides from listX 240 to 40 the same way.
                if (panelX <= (width >> 3) + (width >> 4)) {
                    banner.drawWrappedLine(52, 10, (16 * height >> 5) + 6);
                    banner.drawNumber(roundScore, listX + (width >> 1) + (width >> 2) + 6, (11 * height >> 5) + 6);
                    banner.drawLine(48, listX, (11 * height >> 5) + 6);
                    if (listX > (width >> 3) + (width >> 4)) {
                        listX -= 20;
                    }
                } else {
                    panelX -= 20;
                }
                // Input is released once listX is within 5 pixels of the stop point; for width
                // 240, that is at listX 40, since the limit is 50.
                if (listX <= (width >> 3) + (width >> 4) + 5) {
                    inputBlocked = false;
                }
                break;

            case 11:
                banner.drawStackedLines(54, 55, shieldIndex, 20, 13);
                graphics.drawImage(shieldImage, (width >> 1) - 12, (20 * height >> 5) + 6, 0);
                break;

            case 12:
                // Closing text for the last 125 frames of the cinematic.
                banner.drawLine(57, 16, (height) - 60);
                banner.drawWrappedLine(58, 24, (height) - 40);
                break;

            case 13:
                graphics.setColor(0x4E4E4E);
                graphics.fillRect(0, 0, width, height);
                drawBackground();
                if (barsOpened) {
                    drawPanels();

                }
                // Slides panels, text and slideOffset right by 20 per frame. Entering with
                // slideOffset = width, the first frame's check in drawPanels fails and the offset
                // becomes width + 20, so with the bars open the advance happens on the second
                // frame.
                panelX += 20;
                listX += 20;
                slideOffset += 20;
                break;

            case 14:
                banner.drawWrappedLine(8, 50, 10);
                break;

            case 15:
                graphics.setColor(0x4E4E4E);
                graphics.fillRect(0, 0, width, height);
                drawBackground();
                inputBlocked = true;
                drawPanels();

                // slideOffset falls 10 per frame while it is at least width/8. For width 240 it
                // goes 240 down to 20, and drawPanels reacts to each value.
                if (slideOffset >= width >> 3) {
                    slideOffset -= 10;
                }
                break;

            case 16:
                // Draws the pause menu: five rows 20 pixels apart from startY, the highlight at
                // scrollY, the stage title and a bottom button.
                graphics.setColor(0x4E4E4E);
                drawBars();
                animateBars();
                leftLabel = 69;
                rightLabel = 69;
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, scrollY + 8, width, 2);
                graphics.setColor(0x800000);

                graphics.fillRoundRect((width >> 1) - banner.measureLine(33), scrollY - 1, banner.measureLine(33) << 1, 20, 15, 15);
                banner.drawLine(32, (width >> 1) - (banner.measureLine(32) >> 1), startY);
                banner.drawLine(51, (width >> 1) - (banner.measureLine(51) >> 1), startY + 20);
                banner.drawLine(22, (width >> 1) - (banner.measureLine(22) >> 1), startY + 40);
                banner.drawLine(28, (width >> 1) - (banner.measureLine(28) >> 1), startY + 60);
                banner.drawLine(34, (width >> 1) - (banner.measureLine(34) >> 1), startY + 80);
                banner.drawLine(GameScreen.stageNameIds[GameScreen2.level - 1], (width >> 1) - (banner.measureLine(GameScreen.stageNameIds[GameScreen2.level - 1]) >> 1), (3 * height >> 5));
                graphics.setColor(0x800000);
                graphics.fillRoundRect((width >> 1) - (width >> 2), (height) - 16, width >> 1, 30, 35, 35);
                graphics.setColor(0xFFFFFF);
                graphics.drawRoundRect((width >> 1) - (width >> 2), (height) - 16, width >> 1, 30, 35, 35);
                banner.drawLine(33, (width >> 1) - (banner.measureLine(33) >> 1), (height) - 16);
                break;

            default:
                break;
        }
        // The soft-key labels are drawn in every state.
        banner.drawLine(leftLabel, 0, (height) - 16);
        banner.drawLine(rightLabel, width - banner.measureLine(rightLabel), (height) - 16);
    }

    // Slides the score panels in, then moves on to the next stage or to the final results
    private final void drawPanels() {
        // Draws the title and four stacked panels, each at panelX; their vertical positions are
        // fixed fractions of height.
        banner.drawLine(6, (width >> 1) - (banner.measureLine(6) >> 1), (3 * height >> 5));
        graphics.setColor(0x800000);
        graphics.fillRoundRect(panelX - (width >> 5), (9 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.fillRoundRect(panelX - (width >> 5), (14 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.fillRoundRect(panelX - (width >> 5), (19 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.fillRoundRect(panelX - (width >> 5), (24 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawRoundRect(panelX - (width >> 5), (9 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.drawRoundRect(panelX - (width >> 5), (14 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.drawRoundRect(panelX - (width >> 5), (19 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        graphics.drawRoundRect(panelX - (width >> 5), (24 * height) >> 5, width, (height >> 5) + 13, 20, 20);
        // Text is drawn once slideOffset is at most width/8, or during slide-out. For width 240,
        // frames with slideOffset 240 down to 40 (21 frames) move panelX from 240 to 30. From
        // slideOffset 30 the text appears, and listX steps 10 per frame while above panelX + 8 =
        // 38, stopping at 30.
        if (!(slideOffset > (width >> 3)) || subState == 15) {

            banner.drawLine(45, listX, (9 * height >> 5) + 6);
            banner.drawNumber(GameScreen2.destroyedCount, listX + (width >> 1) + (width >> 2) + 6, (9 * height >> 5) + 6);
            banner.drawLine(46, listX, (14 * height >> 5) + 6);
            banner.drawNumber(starCount, listX + (width >> 1) + (width >> 2) + 6, (14 * height >> 5) + 6);
            banner.drawLine(47, listX, (19 * height >> 5) + 6);
            banner.drawNumber(AirUnit.score, listX + (width >> 1) + (width >> 2) + 6, (19 * height >> 5) + 6);
            banner.drawLine(48, listX, (24 * height >> 5) + 6);
            // Total equals score plus 100 per star; e.g. score 1200 and 3 stars give 1500.
            banner.drawNumber(AirUnit.score + (100 * starCount), listX + (width >> 1) + (width >> 2) + 6, (24 * height >> 5) + 6);
            inputBlocked = true;
            if (listX > panelX + 8 && subState != 15) {
                listX -= 10;
                inputBlocked = true;
            }
        } else {
            if (subState != 15) {
                panelX -= 10;
            }
        }
        // Input is released when listX reaches width/8 + 3, which is 33 for width 240, so listX 30
        // qualifies.
        if (listX <= (width >> 3) + 3) {
            inputBlocked = false;
        }

        // slideOffset exceeds width only during the slide-out in state 13, which is when the tally
        // ends.
        if (slideOffset > width) {
            // Stages 1 to 4 go on to scene 1 with the next stage unlocked; after stage 5 the final
            // results are prepared here.
            if (GameScreen2.level < 5) {
                // screenState -1 leaves this scene drawing only labels until the next visit.
                screenState = -1;
                totalScore += starCount;
                GameScreen.launching = false;
                // stage is incremented before being copied, so the unlocked level is the next one;
                // a replayed earlier stage keeps the later stages already unlocked.
                GameScreen2.unlockedLevel = ++GameScreen.stage;
                GameScreen.unlockedStages = Math.max(GameScreen.unlockedStages, GameScreen.stage);
                levelScore = AirUnit.score + (100 * starCount);
                // levelScore is assigned before recordStars is called.
                GameResources.slotData.recordStars();
                GameScreen.scrollX = 5;
                GameScreen.arriving = false;
                start();
                GameScreen2.turret.root.animate(0);
                GameScreen2.turret.time = 0;
                slideOffset = width;
                panelX = listX = width;
                GameView.currentScene = 1;
                GameView.scenes[1].start();
            } else {
                bonus = AirUnit.score;
                // Final total sums the four saved level scores plus this level's raw
                // AirUnit.score, without the 100-per-star bonus.
                roundScore = GameResources.slotData.stars[0] + GameResources.slotData.stars[1] + GameResources.slotData.stars[2] + GameResources.slotData.stars[3] + bonus;
                totalScore += starCount;
                // The comparisons are strict: 32000 gives 60, exactly 35000 also gives 60, and
                // 20000 or below gives 63.
                if (roundScore > 35000) {
                    shieldIndex = 59;
                } else if (roundScore > 30000) {
                    shieldIndex = 60;
                } else if (roundScore > 25000) {
                    shieldIndex = 61;
                } else if (roundScore > 20000) {
                    shieldIndex = 62;
                } else {
                    shieldIndex = 63;
                }
                // A failed image load is only printed; the state still moves on to 9.
                try {
                    shieldImage = Image.createImage("/Images/7s_Shield" + shieldIndex + ".png");
                } catch (Exception ex) {
                    System.out.println("error" + ex);
                }
                screenState = 9;
                subState = 9;
                animating = false;
                barsClosing = false;
                barsOpened = false;
                // Resets the bar positions and open flags, so state 9 waits for the bars to reopen
                // before showing the total in state 10.
                topBarY = 3 * (height >> 4);
                bottomBarY = (height) - (height >> 4) - (height >> 5);
                panelX = listX = width;
                slideOffset = width;
                leftLabel = 32;
                rightLabel = 69;
            }
        }
    }

    /**
     * Clears to grey and draws and advances the bar animation. Several states call this every
     * frame, which is what keeps the bars moving.
     */
    private final void drawBackground() {
        graphics.setColor(0x4E4E4E);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0x4E4E4E);
        drawBars();
        animateBars();
    }

    public final void release() {
    }

    /**
     * Renders the 3D layer each frame. bindTarget is paired with releaseTarget in the finally
     * block, so the target is released even when rendering throws.
     */
    public final void update() {
        try {
            graphics3D.bindTarget(graphics);
            graphics3D.clear(background);
            if (sceneActive) {
                // Turret animation time wraps back to 0 once it passes 999.
                GameScreen2.turret.time += Scene.frameTime;
                if (GameScreen2.turret.time > 999) {
                    GameScreen2.turret.time = 0;
                }

                heroModel.render();
                islandModel.render();
                cloudOne.render();
                cloudTwo.render();
                GameScreen2.turret.advanceAndRender();
            }
            // animStep is only 2 or more while sceneActive is set, since both are cleared
            // together. During steps 2 to 6 this block runs in addition to the one above: turret
            // time advances by two frame times per frame, and a time below 100 jumps to 400.
            if (animStep >= 2) {
                GameScreen2.turret.time += Scene.frameTime;
                GameScreen2.turret.advanceAndRender();
                if (GameScreen2.turret.time < 100) {
                    GameScreen2.turret.time = 400;
                }
            } else if (subState == 10) {
                GameScreen2.turret.render();
            }
        } catch (Exception ex) {
            System.out.println("render");
        } finally {
            graphics3D.releaseTarget();
        }
    }
}
