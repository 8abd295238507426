/**
 * A ground target of one of eleven kinds that scrolls toward the camera, fires missiles at
 * GameScreen2.turret, and reappears at the next spawn position. loadModel picks the mesh, scale
 * and durability, and reset places the target at a spawn slot. update moves it each frame,
 * launches parts as missiles while state is 1, and respawns it once it passes z 3, until
 * spawnLimit is used up, when state becomes 3. render moves and draws the missiles and draws the
 * target per state, playing the shared blast models in state 2 until its clock passes 1999.
 */
public final class MissileLauncher extends AirUnit {

    /**
     * Next index into spawnX and spawnZ; reset sets it one past the starting index.
     */
    private byte spawnCursor;

    /**
     * Respawns continue while spawnCursor is at most this, so the tables need spawnLimit + 1
     * entries.
     */
    private byte spawnLimit;

    private byte typeId;

    public static float[] spawnX;

    public static float[] spawnZ;

    /**
     * Shared by every instance, including its time field, so two targets exploding at once advance
     * the same blast clock.
     */
    private static final Model3D baseBlastModel;

    private static final Model3D blastParticles;

    private static final String[] targetNames;

    private static final byte[] durabilities;

    /**
     * Number of parts launched in the current volley; it returns to 0 once every part has been
     * fired.
     */
    private byte activeMissiles;

    public static float speed;

    /**
     * Per-call movement of each launched missile, fixed at launch.
     */
    private float[] missileOffsetX;

    private float[] missileOffsetY;

    private float[] missileOffsetZ;

    /**
     * Target position cached by update; render uses it to place the blast models.
     */
    private float shipX;

    private float shipY;

    private float shipZ;

    static {
        baseBlastModel = new Model3D("/Powers/7s_BaseBlast.m3g", 2);
        blastParticles = new Model3D("/Terrestrial/7s_BlastParticles.m3g", 2);
        targetNames = new String[] {"Tanker1", "Tanker2", "TreeHouse", "LightHouse", "Truck1", "Truck2", "Ship1", "Ship2", "CircularRotor", "RocketLauncher", "PFTower"};
        // Durability of each type, indexed like targetNames.
        durabilities = new byte[] {4, 4, 5, 5, 4, 4, 5, 7, 6, 7, 7};
        // Distance the target moves along z per update call.
        MissileLauncher.speed = 0.015f;

        MissileLauncher.baseBlastModel.setScale(0.052f, 0.053f, 0.053f);
        MissileLauncher.blastParticles.scale(0.2f, 0.2f, 0.2f);
    }


    public MissileLauncher(final int partCount, final int textureId) {
        this.missileOffsetX = new float[5];
        this.missileOffsetY = new float[5];
        this.missileOffsetZ = new float[5];
        this.shipX = 0.0f;
        this.shipY = 0.0f;
        this.shipZ = -5.0f;
        baseBlastModel.setHighlightTexture();
        MissileLauncher.blastParticles.setHighlightTexture();
        this.model = new Model3D();
        this.partCount = partCount;
        this.parts = new Model3D[this.partCount];
        for (int i = 0; i < this.partCount; ++i) {
            // One to three parts become missile meshes, and larger counts become TexturedQuad
            // parts. partCount must be at least 1, because the last part is indexed below.
            if (this.partCount > 0 && this.partCount < 4) {
                this.parts[i] = new Model3D("/Planes/7s_Missile.m3g", 1);
                this.parts[i].resetTexture();
                this.parts[i].setScale(0.052f, 0.053f, 0.053f);
            }
            else {
                this.parts[i] = new TexturedQuad(textureId);
            }
        }
        // The last part starts at z 2, past the 0.5 readiness test in update, so the first volley
        // may begin at once.
        this.parts[this.partCount - 1].setPosition(0.0f, 0.0f, 2.0f);
    }


    protected final void loadModel(final byte targetType, final int scoreValue) {
        this.typeId = targetType;
        // targetType must be 0 to 10 to index durabilities and targetNames.
        this.durability = MissileLauncher.durabilities[this.typeId];
        this.scoreValue = scoreValue;
        this.model.load("/Terrestrial/7s_" + MissileLauncher.targetNames[targetType] + ".m3g", 1);
        this.model.resetTexture();
        this.model.resetAnimation();
        switch (targetType) {
            case 0: {
                this.model.setScale(0.2f, 0.2f, 0.15f);
                break;
            }
            case 1: {
                this.model.setScale(0.2f, 0.2f, 0.15f);
                break;
            }
            case 2: {
                this.model.setScale(0.05f, 0.05f, 0.05f);
                break;
            }
            case 3: {
                this.model.setScale(0.1f, 0.035f, 0.1f);
                break;
            }
            case 4: {
                this.model.setScale(0.2f, 0.2f, 0.2f);
                break;
            }
            case 5: {
                this.model.setScale(0.6f, 0.6f, 0.6f);
                break;
            }
            case 6: {
                this.model.setScale(0.04f, 0.04f, 0.04f);
                break;
            }
            case 7: {
                this.model.setScale(0.04f, 0.04f, 0.04f);
                break;
            }
            case 8: {
                this.model.setScale(0.08f, 0.08f, 0.08f);
                break;
            }
            case 9: {
                this.model.setScale(0.1f, 0.1f, 0.1f);
                this.model.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                break;
            }
            case 10: {
                this.model.setScale(0.1f, 0.05f, 0.1f);
                break;
            }
        }
    }


    protected final void reset(final byte spawnIndex, final byte limit) {
        this.spawnCursor = spawnIndex;
        this.spawnLimit = limit;
        this.model.time = 1;
        // Places the target at the chosen spawn slot and moves the cursor to the next slot, so the
        // first respawn in update uses spawnIndex + 1.
        this.model.setPosition(MissileLauncher.spawnX[spawnIndex], 5.6f, MissileLauncher.spawnZ[spawnIndex]);
        ++this.spawnCursor;
        hit = false;
        this.state = 0;
        this.model.time = 0;
        this.model.resetAnimation();
    }


    private void updateMissiles() {
        byte missiles = this.activeMissiles;
        // Walks the launched missiles from the newest down to index 0, moving each by its offsets,
        // hit-testing it and drawing it; render calls this, so missiles move only in states 1 and
        // 2.
        while (--missiles >= 0) {
            this.parts[missiles].addPosition(this.missileOffsetX[missiles], this.missileOffsetY[missiles], this.missileOffsetZ[missiles]);
            this.checkPartHit(missiles);
            this.parts[missiles].render();
        }
    }


    @Override
    protected final void update() {
        this.shipX = this.model.getPositionComponent(0);
        this.shipY = this.model.getPositionComponent(1);
        this.shipZ = this.model.getPositionComponent(2);
        if (this.state == 1) {
            // A new missile can launch only after the last part of the previous volley has passed
            // z 0.5, and only while the target is still beyond z -1.3.
            if (this.parts[this.partCount - 1].getPositionComponent(2) > 0.5f && this.shipZ < -1.3f) {
                if (this.activeMissiles < this.partCount) {
                    // Spaces launches: the next missile waits until the previous one has climbed
                    // at least 0.02 above the target.
                    if (this.activeMissiles == 0 || !(this.parts[this.activeMissiles - 1].getPositionComponent(1) - this.shipY < 0.02f)) {
                        if (this.typeId == 7) {
                            this.parts[this.activeMissiles].updateTransform();
                            this.parts[this.activeMissiles].scale(0.052f, 0.053f, 0.053f);
                        }
                        this.parts[this.activeMissiles].setPosition(this.shipX, this.shipY, this.shipZ);
                        // Each step covers 0.08 of the gap, so a missile reaches the launch-time
                        // aim after 12.5 steps; for example, from y 5.6 it rises 0.08 × 0.4 =
                        // 0.032 per step.
                        this.missileOffsetX[this.activeMissiles] = 0.08f * (GameScreen2.turret.getPositionComponent(0) - this.shipX);
                        this.missileOffsetY[this.activeMissiles] = 0.08f * (6.0f - this.shipY);
                        this.missileOffsetZ[this.activeMissiles] = 0.08f * (GameScreen2.turret.getPositionComponent(2) - this.shipZ - 0.05f);
                        // Turns the missile toward its sideways heading, by 400 degrees per unit
                        // of x step.
                        this.parts[this.activeMissiles].rotate(this.missileOffsetX[this.activeMissiles] * 400.0f, 0.0f, 1.0f, 0.0f);
                        ++this.activeMissiles;
                    }
                }
                else {
                    // The volley is complete, so the next launch starts again from part 0.
                    this.activeMissiles = 0;
                }
            }
        }
        else if (this.state == 0 && this.shipZ > -4.0f) {
            // An approaching target starts firing once it is nearer than z -4.
            this.state = 1;
        }
        this.model.addPosition(0.0f, 0.0f, MissileLauncher.speed);
        if (this.shipZ > 3.0f && this.state != 3) {
            if (this.spawnCursor <= this.spawnLimit) {
                this.state = 0;
                // Restores full durability for the reused target.
                this.durability = MissileLauncher.durabilities[this.typeId];
                // Gives one to destroyedCount when the animation clock had reached 200.
                if (this.model.time >= 200) {
                    GameScreen2.destroyedCount++;
                }
                this.model.time = 0;
                this.model.resetAnimation();
                MissileLauncher.baseBlastModel.time = 0;
                this.parts[this.partCount - 1].setPosition(0.0f, 0.0f, 2.0f);
                // Moves the target to the next spawn slot and advances the cursor.
                this.model.setPosition(MissileLauncher.spawnX[this.spawnCursor], 5.6f, MissileLauncher.spawnZ[this.spawnCursor]);
                ++this.spawnCursor;
                if (this.typeId == 6 || this.typeId == 7) {
                    // Ship kinds turn another 45 degrees on each respawn.
                    this.model.rotate(45.0f, 0.0f, 1.0f, 0.0f);
                }
            }
            else {
                this.state = 3;
            }
            // Counts down even when the target retires; reaching healthMark or powerMark sets that
            // mark to 100 so it fires only once.
            if (--GameScreen2.unitsLeft == GameScreen2.healthMark) {
                GameScreen2.healthMark = 100;
            }
            else if (GameScreen2.unitsLeft == GameScreen2.powerMark) {
                GameScreen2.powerMark = 100;
            }
        }
    }


    @Override
    public final void render() {
        if (this.state == 1) {
            this.updateMissiles();
            if (this.typeId == 8) {
                // Type 8 animates continuously, with its clock wrapping to 0 after 1000.
                this.model.time += Scene.frameTime;
                if (this.model.time > 1000) {
                    this.model.time = 0;
                }
                this.model.advanceAndRender();
            }
            else {
                this.model.render();
            }
        }
        else if (this.state == 2) {
            this.updateMissiles();
            // Once the target's clock passes 1999, the target is drawn without further animation
            // and the blast models are no longer played.
            if (this.model.time > 1999) {
                this.model.render();
            }
            else {
                MissileLauncher.baseBlastModel.setPosition(this.shipX, 5.7f, this.shipZ);
                MissileLauncher.baseBlastModel.time += Scene.frameTime;
                if (MissileLauncher.baseBlastModel.time > 1990) {
                    MissileLauncher.baseBlastModel.time = 0;
                }
                MissileLauncher.baseBlastModel.advanceAndRender();
                MissileLauncher.blastParticles.setPosition(this.shipX, 5.6f, this.shipZ);
                // The particles run at half the frame time and loop after 500.
                MissileLauncher.blastParticles.time = (short)(MissileLauncher.blastParticles.time + Scene.frameTime * 0.5f);
                if (MissileLauncher.blastParticles.time > 500) {
                    MissileLauncher.blastParticles.time = 0;
                }
                MissileLauncher.blastParticles.advanceAndRender();
                this.model.time += Scene.frameTime;
                this.model.advanceAndRender();
            }
        }
        if (hit) {
            // When a hit was flagged, draws the shadow model at the turret for this frame only,
            // then clears the flag.
            shadowModel.setPosition(GameScreen2.turret.getPositionComponent(0), GameScreen2.turret.getPositionComponent(1), GameScreen2.turret.getPositionComponent(2));
            shadowModel.render();
            hit = false;
        }
    }
}
