/**
 * Builds a scrolling backdrop for five stages out of up to ten Model3D slots. loadStage reads the
 * stage from GameScreen2.level and loads or shares the meshes. layoutModels places them, and
 * updateModels moves them toward positive z on each call. When a piece passes a threshold,
 * updateModels sends it back to the far end, keeping its overshoot. The static renderModels draws
 * the slots for the current stage, and resetStage clears the wrap counters. models and stage are
 * static, so every instance shares them, and the other methods act on whatever stage loadStage
 * last set.
 */
public final class LandScene {

    /**
     * Ten shared slots, of which the stages use 0 to 5; each constructor call replaces the whole
     * array for every instance.
     */
    private static Model3D[] models;

    /**
     * Next slot checked for wrapping in stages 2 and 5; in stage 3 it counts how many times the
     * flyover slot 5 has been recycled, up to four.
     */
    private int segmentIndex;
    /**
     * Next slot checked for recycling in stages 3 and 4; in stage 5 it stays at 3, the cloud slot.
     */
    private int spawnIndex;

    /**
     * Counts wraps, not frames: in stage 2 it triggers the second layout at 16, and in stage 3 it
     * selects when island meshes are swapped in (25 to 29) and when recycling stops (35).
     */
    private int frameCounter;

    private String basePath;

    /**
     * Set only by loadStage from GameScreen2.level; values other than 1 to 5 make every switch in
     * this class do nothing.
     */
    private static int stage = 1;

    /**
     * Distance each slot moves along z per updateModels call; stage 1 moves four times this, 0.06
     * with the default.
     */
    public static float speed = 0.015f;

    /**
     * X position per slot (0 to 4) given to a stage 3 piece when it is recycled.
     */
    private float[] xOffsets;

    /**
     * Ten far-end z values for recycled stage 3 pieces, used in turn through zIndex; each gets the
     * piece's overshoot past 3 added.
     */
    private float[] zOffsets;

    /**
     * Cycles 0 to 9 through zOffsets, one step per stage 3 recycle.
     */
    private int zIndex;

    /**
     * In stage 2, selects the second layout and wrap rule; in stage 3, it records that island
     * meshes replaced the terrain, so resetStage reloads it.
     */
    private boolean flipped;

    /**
     * Stage 1 slot (0 to 2) whose pair is checked for wrapping; pairs reach the wrap point in this
     * order because layoutModels puts slot 0 nearest.
     */
    private byte loopStep;


    public LandScene() {
        this.segmentIndex = 0;
        this.spawnIndex = 0;
        this.frameCounter = 0;
        this.basePath = "/Land/";
        this.flipped = false;
        this.loopStep = 0;
        // Replaces the static array, so an earlier instance's loaded models are dropped for all
        // users of renderModels.
        this.models = new Model3D[10];
        for (int i = 0; i <= 9; ++i) {
            this.models[i] = new Model3D();
        }
    }


    public final void loadStage() {
        // Every other method switches on stage, so this call must come before layoutModels,
        // updateModels, renderModels and resetStage take effect for a new level.
        this.stage = GameScreen2.level;
        switch (this.stage) {
            case 1: {
                this.models[0].load(this.basePath + "7s_Roads.m3g", 0);
                // copyRootFrom makes slots 1 and 2 show the mesh loaded once into slot 0, and
                // likewise 4 and 5 share slot 3.
                this.models[1].copyRootFrom(this.models[0]);
                this.models[2].copyRootFrom(this.models[0]);
                this.models[3].load(this.basePath + "7s_Builds.m3g", 1);
                this.models[3].resetTexture();
                this.models[4].copyRootFrom(this.models[3]);
                this.models[5].copyRootFrom(this.models[3]);
                break;
            }
            case 2: {
                this.models[0].load(this.basePath + "7s_Hill1.m3g", 1);
                this.models[0].resetTexture();
                this.models[1].load(this.basePath + "7s_Hill2.m3g", 1);
                this.models[1].resetTexture();
                this.models[2].copyRootFrom(this.models[1]);
                this.models[3].copyRootFrom(this.models[0]);
                break;
            }
            case 3: {
                this.models[0].load(this.basePath + "7s_Terrain5.m3g", 1);
                this.models[0].resetTextureAlt();
                this.models[1].load(this.basePath + "7s_Terrain3.m3g", 1);
                this.models[1].resetTextureAlt();
                this.models[2].load(this.basePath + "7s_Terrain1.m3g", 1);
                this.models[2].resetTextureAlt();
                this.models[3].load(this.basePath + "7s_Terrain2.m3g", 1);
                this.models[3].resetTextureAlt();
                this.models[4].load(this.basePath + "7s_Terrain4.m3g", 1);
                this.models[4].resetTextureAlt();
                this.models[5].load(this.basePath + "7s_FlyOver.m3g", 1);
                this.models[5].resetTextureAlt();
                this.frameCounter = 0;
                this.spawnIndex = 0;
                // Default tables put every recycled terrain piece at x = -1 and z = -17 plus
                // overshoot until the slot 0 island load in updateModels replaces them.
                this.xOffsets = new float[]{-1.0f, -1.0f, -1.0f, -1.0f, -1.0f};
                this.zOffsets = new float[]{-17.0f, -17.0f, -17.0f, -17.0f, -17.0f, -17.0f, -17.0f, -17.0f, -17.0f, -17.0f};
                break;
            }
            case 4: {
                // Same hill meshes as stage 2, but loaded with a different second argument and
                // given the highlight texture.
                this.models[0].load(this.basePath + "7s_Hill1.m3g", 2);
                this.models[0].setHighlightTexture();
                this.models[1].load(this.basePath + "7s_Hill2.m3g", 2);
                this.models[1].setHighlightTexture();
                this.models[2].copyRootFrom(this.models[0]);
                this.models[3].copyRootFrom(this.models[1]);
                break;
            }
            case 5: {
                // Three ground slabs share one mesh; slot 3 holds a separate cloud mesh.
                this.models[0].load(this.basePath + "7s_Ground.m3g", 0);
                this.models[1].copyRootFrom(this.models[0]);
                this.models[2].copyRootFrom(this.models[0]);
                this.models[3].load(this.basePath + "7s_Cloud.m3g", 0);
                break;
            }
        }
    }


    public final void layoutModels() {
        // Running z for stages 1 and 5, stepped per slot so that the spacing matches the wrap
        // distance in updateModels.
        float n = 0.0f;
        switch (this.stage) {
            case 1: {
                n = -10.0f;
                for (int i = 0; i <= 2; ++i) {
                    this.models[i].resetTransform();
                    this.models[i + 3].resetTransform();
                    // Each road in slot i sits with the building block in slot i + 3 at the same
                    // z: -10, -28, then -46, spaced 18 apart.
                    this.models[i].setPosition(0.0f, 0.0f, n);
                    this.models[i + 3].setPosition(0.0f, 0.0f, n);
                    n += -18.0f;
                }
                break;
            }
            case 2: {
                // The first layout uses four hills spread from z -3 to -14; the flipped layout is
                // built once frameCounter reaches 16 in updateModels.
                if (!this.flipped) {
                    for (int j = 0; j <= 3; ++j) {
                        this.models[j].resetTransform();
                        this.models[j].setScale(0.08f, 0.06f, 0.09f);
                    }
                    this.models[0].setPosition(0.5f, 5.6f, -3.0f);
                    this.models[1].setPosition(-1.0f, 5.6f, -7.0f);
                    this.models[2].rotate(180.0f, 0.0f, 0.1f, 0.0f);
                    this.models[2].setPosition(-0.3f, 5.6f, -11.0f);
                    this.models[3].rotate(60.0f, 0.0f, 0.1f, 0.0f);
                    this.models[3].setPosition(0.5f, 5.6f, -14.0f);
                }
                if (this.flipped) {
                    for (int k = 0; k <= 3; ++k) {
                        this.models[k].resetTransform();
                        this.models[k].setScale(0.08f, 0.05f, 0.3f);
                    }
                    this.models[0].rotate(90.0f, 0.0f, 0.1f, 0.0f);
                    this.models[0].setPosition(-0.0f, 5.6f, -8.0f);
                    this.models[1].rotate(270.0f, 0.0f, 0.1f, 0.0f);
                    // setScale comes after the loop's scale for slot 1 and gives it a wider,
                    // shorter footprint than the other three.
                    this.models[1].setScale(0.15f, 0.05f, 0.1f);
                    this.models[1].setPosition(0.5f, 5.6f, -8.0f);
                    this.models[2].rotate(270.0f, 0.0f, 0.1f, 0.0f);
                    this.models[2].setPosition(-0.5f, 5.6f, -16.0f);
                    this.models[3].rotate(90.0f, 0.0f, 0.1f, 0.0f);
                    this.models[3].setPosition(0.5f, 5.6f, -16.0f);
                    break;
                }
                break;
            }
            case 3: {
                for (int n2 = 0; n2 <= 5; ++n2) {
                    this.models[n2].resetTransform();
                }
                this.models[0].setScale(1.0f, 1.0f, 1.0f);
                this.models[1].setScale(1.0f, 1.0f, 1.0f);
                this.models[2].setScale(1.0f, 1.0f, 1.0f);
                this.models[3].setScale(1.0f, 1.0f, 1.0f);
                this.models[4].setScale(1.0f, 1.0f, 1.0f);
                this.models[5].setScale(1.0f, 1.0f, 1.0f);
                // Terrain slots 0 to 4 are placed 3.9 apart at z 0, -3.9, -7.8, -11.7 and -15.6;
                // flyover slot 5 sits just behind at -17.8.
                this.models[0].setPosition(-1.0f, 5.5f, 0.0f);
                final float n3 = 0.0f - 3.9f;
                this.models[1].setPosition(-1.0f, 5.5f, n3);
                final float n4 = n3 - 3.9f;
                this.models[2].setPosition(-1.0f, 5.5f, n4);
                final float n5 = n4 - 3.9f;
                this.models[3].setPosition(-1.0f, 5.5f, n5);
                this.models[4].setPosition(-1.0f, 5.5f, n5 - 3.9f);
                this.models[5].setPosition(-0.8f, 5.5f, -17.8f);
                // The flyover may now be recycled four more times before it is left to scroll
                // away.
                this.segmentIndex = 0;
                break;
            }
            case 4: {
                for (int n6 = 0; n6 <= 3; ++n6) {
                    this.models[n6].resetTransform();
                }
                this.models[0].setScale(0.08f, 0.06f, 0.09f);
                this.models[1].setScale(0.08f, 0.06f, 0.09f);
                this.models[2].setScale(0.08f, 0.06f, 0.09f);
                this.models[3].setScale(0.08f, 0.06f, 0.09f);
                this.models[0].setPosition(0.5f, 5.5f, -4.0f);
                this.models[1].setPosition(1.0f, 5.5f, -10.0f);
                this.models[2].setPosition(-1.0f, 5.5f, -16.0f);
                this.models[3].setPosition(-0.5f, 5.5f, -20.0f);
                this.segmentIndex = 0;
                this.spawnIndex = 0;
                // Stage 4 wraps by spawnIndex only, so this value is not read again in stage 4.
                this.frameCounter = 7;
                break;
            }
            case 5: {
                n = -1.0f;
                for (int n7 = 0; n7 < 3; ++n7) {
                    this.models[n7].resetTransform();
                    // Ground slabs go to z -1, -6 and -11, 5 apart, which matches the 15-unit
                    // cycle in updateModels.
                    this.models[n7].setPosition(0.0f, 5.5f, n);
                    n += -5.0f;
                }
                n = -2.0f;
                // Runs once, placing only the cloud in slot 3, at y 6 and z -2.
                for (int n8 = 3; n8 < 4; ++n8) {
                    this.models[3].resetTransform();
                    this.models[3].setPosition(0.0f, 6.0f, n);
                }
                this.segmentIndex = 0;
                this.spawnIndex = 3;
                break;
            }
        }
    }


    public final void updateModels() {
        switch (this.stage) {
            case 1: {
                for (int i = 0; i <= 2; ++i) {
                    // Roads and buildings move together at four times speed so that each pair
                    // stays aligned.
                    this.models[i].addPosition(0.0f, 0.0f, this.speed * 4.0f);
                    this.models[i + 3].addPosition(0.0f, 0.0f, this.speed * 4.0f);
                }
                final float n = this.models[this.loopStep].getPositionComponent(2);
                if (n > 7.0f) {
                    // Sends the pair back by 54 units, which is three pairs times the spacing of
                    // 18, keeping the overshoot; for example, z = 7.06 gives 7.06 - 7 - 47 =
                    // -46.94.
                    final float f = n - 7.0f + -47.0f;
                    this.models[this.loopStep].setPosition(0.0f, 0.0f, f);
                    this.models[this.loopStep + 3].setPosition(0.0f, 0.0f, f);
                    // Each wrap adds a further quarter turn, so a returning block shows a
                    // different face than on its previous pass.
                    this.models[this.loopStep].rotate(90.0f, 0.0f, 1.0f, 0.0f);
                    this.models[this.loopStep + 3].rotate(90.0f, 0.0f, 1.0f, 0.0f);
                    ++this.loopStep;
                    if (this.loopStep > 2) {
                        this.loopStep = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (!this.flipped) {
                    if (this.models[this.segmentIndex].getPositionComponent(2) > 1.5f) {
                        // Shifts the slot by its overshoot past 1.5 minus 18; for example, at z =
                        // 1.515 the shift is -17.985. Each wrap also counts toward the switch at
                        // 16.
                        this.models[this.segmentIndex].addPosition(0.0f, 0.0f, this.models[this.segmentIndex].getPositionComponent(2) - 1.5f + -18.0f);
                        ++this.segmentIndex;
                        ++this.frameCounter;
                        if (this.segmentIndex > 3) {
                            this.segmentIndex = 0;
                        }
                    }
                    // After 16 wraps the hills are re-laid in the flipped arrangement, and the
                    // counter moves to 17, so this fires once until resetStage.
                    if (this.frameCounter == 16) {
                        this.flipped = true;
                        this.layoutModels();
                        ++this.frameCounter;
                        break;
                    }
                    if (this.frameCounter < 17) {
                        this.models[0].addPosition(0.0f, 0.0f, this.speed);
                        this.models[1].addPosition(0.0f, 0.0f, this.speed);
                        this.models[2].addPosition(0.0f, 0.0f, this.speed);
                        this.models[3].addPosition(0.0f, 0.0f, this.speed);
                        break;
                    }
                    break;
                } else {
                    // In the flipped phase a slot passing 5.5 returns to z -9.2, to the left for
                    // even slots and to the right for odd ones, giving alternating sides.
                    if (this.models[this.segmentIndex].getPositionComponent(2) > 5.5f) {
                        if (this.segmentIndex % 2 == 0) {
                            this.models[this.segmentIndex].setPosition(-1.3f, 5.6f, -9.2f);
                        }
                        else {
                            this.models[this.segmentIndex].setPosition(1.3f, 5.6f, -9.2f);
                        }
                        ++this.segmentIndex;
                        if (this.segmentIndex > 3) {
                            this.segmentIndex = 0;
                        }
                    }
                    this.models[0].addPosition(0.0f, 0.0f, this.speed);
                    this.models[1].addPosition(0.0f, 0.0f, this.speed);
                    this.models[2].addPosition(0.0f, 0.0f, this.speed);
                    this.models[3].addPosition(0.0f, 0.0f, this.speed);
                    break;
                }
            }
            case 3: {
                this.models[0].addPosition(0.0f, 0.0f, this.speed);
                this.models[1].addPosition(0.0f, 0.0f, this.speed);
                this.models[2].addPosition(0.0f, 0.0f, this.speed);
                this.models[3].addPosition(0.0f, 0.0f, this.speed);
                this.models[4].addPosition(0.0f, 0.0f, this.speed);
                this.models[5].addPosition(0.0f, 0.0f, this.speed);
                final float n2 = this.models[this.spawnIndex].getPositionComponent(2);
                // Only the slot at spawnIndex is tested, and recycling stops after 35 recycles.
                // Because frameCounter and spawnIndex both start at 0 and step together, counts 25
                // to 29 fall on slots 0 to 4 in order.
                if (n2 > 3.0f && this.frameCounter < 35) {
                    if (this.frameCounter >= 25 && this.frameCounter < 30) {
                        switch (this.spawnIndex) {
                            case 0: {
                                this.models[0].load(this.basePath + "7s_Island1.m3g", 1);
                                this.models[0].resetTexture();
                                this.xOffsets = new float[]{1.0f, 0.5f, -0.5f, -1.0f, -0.5f};
                                // These tables take effect from this same recycle on. With zIndex
                                // stepped in step with frameCounter from 0, zIndex is 5 here, so
                                // island slots 0 to 4 land first at -19, -21, -25, -29 and -38
                                // plus overshoot.
                                this.zOffsets = new float[]{-40.0f, -42.0f, -46.0f, -49.0f, -59.0f, -19.0f, -21.0f, -25.0f, -29.0f, -38.0f};
                                break;
                            }
                            case 1: {
                                this.models[1].load(this.basePath + "7s_Island2.m3g", 1);
                                this.models[1].resetTexture();
                                break;
                            }
                            case 2: {
                                this.models[2].load(this.basePath + "7s_Island1.m3g", 1);
                                this.models[2].resetTexture();
                                break;
                            }
                            case 3: {
                                this.models[3].load(this.basePath + "7s_Island3.m3g", 1);
                                this.models[3].resetTexture();
                                this.models[3].setScale(1.0f, 1.0f, 0.6f);
                                break;
                            }
                            case 4: {
                                this.models[4].load(this.basePath + "7s_Fungus.m3g", 1);
                                this.models[4].resetTexture();
                                break;
                            }
                        }
                        // Marks the terrain as replaced, so resetStage reloads the original stage
                        // 3 meshes and offset tables.
                        this.flipped = true;
                    }
                    // Places the slot at its x offset and the next far z, adding the overshoot
                    // past 3 so that spacing is kept.
                    this.models[this.spawnIndex].setPosition(this.xOffsets[this.spawnIndex], 5.5f, this.zOffsets[this.zIndex] + (n2 - 3.0f));
                    ++this.zIndex;
                    if (this.zIndex > 9) {
                        this.zIndex = 0;
                    }
                    ++this.frameCounter;
                    ++this.spawnIndex;
                    this.spawnIndex = ((this.spawnIndex > 4) ? 0 : this.spawnIndex);
                }
                final float n3 = this.models[5].getPositionComponent(2);
                // The flyover returns to -17 plus its overshoot at most four times per layout,
                // then scrolls out of view.
                if (n3 > 3.0f && this.segmentIndex < 4) {
                    this.models[5].setPosition(-0.8f, 5.5f, n3 - 3.0f + -17.0f);
                    ++this.segmentIndex;
                    break;
                }
                break;
            }
            case 4: {
                this.models[0].addPosition(0.0f, 0.0f, this.speed);
                this.models[1].addPosition(0.0f, 0.0f, this.speed);
                this.models[2].addPosition(0.0f, 0.0f, this.speed);
                this.models[3].addPosition(0.0f, 0.0f, this.speed);
                final float n4 = this.models[this.spawnIndex].getPositionComponent(2);
                if (n4 > 2.0f) {
                    // Shifts the slot back by its overshoot past 2 minus 20 and turns it 60 more
                    // degrees, so a returning hill looks different.
                    this.models[this.spawnIndex].addPosition(0.0f, 0.0f, n4 - 2.0f + -20.0f);
                    this.models[this.spawnIndex].rotate(60.0f, 0.0f, 1.0f, 0.0f);
                    ++this.spawnIndex;
                    if (this.spawnIndex > 3) {
                        this.spawnIndex = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 5: {
                for (int j = 0; j < 3; ++j) {
                    this.models[j].addPosition(0.0f, 0.0f, this.speed);
                }
                final float n5 = this.models[this.segmentIndex].getPositionComponent(2);
                if (n5 > 2.7f) {
                    // Three slabs spaced 5 give a 15-unit cycle, which is 2.7 + 12.3; for example,
                    // z = 2.75 returns to -12.25.
                    this.models[this.segmentIndex].setPosition(0.0f, 5.5f, n5 - 2.7f + -12.3f);
                    ++this.segmentIndex;
                    if (this.segmentIndex > 2) {
                        this.segmentIndex = 0;
                    }
                }
                for (int k = 3; k < 4; ++k) {
                    this.models[k].addPosition(0.0f, 0.0f, this.speed);
                }
                final float n6 = this.models[this.spawnIndex].getPositionComponent(2);
                // spawnIndex is always 3 here, so this tests the cloud. Past z 2 it moves to z -
                // 12; for example, 2.01 becomes -9.99.
                if (n6 > 2.0f) {
                    this.models[this.spawnIndex].setPosition(0.0f, 6.0f, n6 - 6.0f + -6.0f);
                    ++this.spawnIndex;
                    if (this.spawnIndex > 3) {
                        // Clamping keeps the cloud slot selected after the increment.
                        this.spawnIndex = 3;
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }


    /**
     * Static, so it can draw without an instance; it uses whatever the last loadStage and
     * updateModels left in the shared slots, and only stages 1 and 3 draw slots 4 and 5.
     */
    public static void renderModels() {
        switch (LandScene.stage) {
            case 1: {
                LandScene.models[0].render();
                LandScene.models[1].render();
                LandScene.models[2].render();
                LandScene.models[3].render();
                LandScene.models[4].render();
                LandScene.models[5].render();
                break;
            }
            case 2: {
                LandScene.models[0].render();
                LandScene.models[1].render();
                LandScene.models[2].render();
                LandScene.models[3].render();
                break;
            }
            case 3: {
                LandScene.models[0].render();
                LandScene.models[1].render();
                LandScene.models[2].render();
                LandScene.models[3].render();
                LandScene.models[4].render();
                LandScene.models[5].render();
                break;
            }
            case 4: {
                LandScene.models[0].render();
                LandScene.models[1].render();
                LandScene.models[2].render();
                LandScene.models[3].render();
                break;
            }
            case 5: {
                LandScene.models[0].render();
                LandScene.models[1].render();
                LandScene.models[2].render();
                LandScene.models[3].render();
                break;
            }
        }
    }


    /**
     * Clears only the counters the current stage's updateModels reads; it does not move any model,
     * so positions stay where the last update left them.
     */
    public final void resetStage() {
        switch (this.stage) {
            case 1: {
                this.segmentIndex = 0;
                this.loopStep = 0;
                break;
            }
            case 2: {
                this.segmentIndex = 0;
                this.frameCounter = 0;
                // Makes the next layoutModels and updateModels use the first hill arrangement
                // again.
                this.flipped = false;
                break;
            }
            case 3: {
                this.zIndex = 0;
                this.segmentIndex = 0;
                this.spawnIndex = 0;
                this.frameCounter = 0;
                // Islands were swapped into the slots, so the terrain meshes and default offset
                // tables are reloaded before the next run.
                if (this.flipped) {
                    this.loadStage();
                }
                this.flipped = false;
                break;
            }
            case 4: {
                this.spawnIndex = 0;
                break;
            }
            case 5: {
                this.segmentIndex = 0;
                // Stage 5 keeps spawnIndex on the cloud slot.
                this.spawnIndex = 3;
                break;
            }
        }
    }
}
