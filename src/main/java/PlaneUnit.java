/**
 * An enemy aircraft that flies toward the player along one of seven movement patterns, fires its
 * parts at the turret and respawns from the level's spawn tables until they run out. update moves
 * the plane and launches parts, while render draws it and, through updateMissiles, moves in-flight
 * parts and tests them against the turret, so both must run every frame. State goes from 0 while
 * approaching to 1 once z passes -3, to 2 when destroyed and to 4 after the explosion; restart
 * then takes the next spawn entry or sets 3. The spawn tables, patterns and speed are static and
 * shared by every plane, as are airBlast and blastParticles, which are placed at whichever plane
 * is exploding.
 */
public final class PlaneUnit extends AirUnit {
    private static final String[] planeNames = {
        "Glider",    "Heli",    "Chopper",
        "GiantHeli", "WarPlane", "Simulator", "Bigflight"
    };
    
    /**
     * Indexed by planeType like planeNames; refilled on load, on restart and when an explosion
     * ends.
     */
    private static final byte[] durabilities = {3, 4, 4, 5, 6, 5, 4};
    private Model3D rotor = null;
    private Model3D tailRotor = null;
    private float posX = 0.0F;
    private float posZ = 0.0F;
    
    private byte planeType = 0;
    private int pattern = 0;
    private byte spawnStep = 0;
    private byte spawnLimit = 0;
    
    private byte missileCount;
    
    /**
     * Cumulative roll angle for pattern 4; restart sets it back to 0.
     */
    private float turnAngle = 0.0F;
    /**
     * Frame counter used by patterns 1, 2 and 6; restart sets it back to 0.
     */
    private int phaseTimer;
    private static final Model3D blastParticles = new Model3D("/Terrestrial/7s_BlastParticles.m3g", 2);
    private static Model3D airBlast = new Model3D("/Powers/7s_AirBlast.m3g", 2);
    /**
     * Spawn tables indexed by spawnStep; patterns holds the pattern case for each entry.
     */
    public static float[] spawnX;
    public static float[] spawnZ;
    public static int[] patterns;
    /**
     * Per-frame z step used by hover and the straight-flight branches, shared by every plane.
     */
    public static float speed = 0.0F;
    
	/**
	 * Per-slot x and z step for homing parts, fixed at launch and added each frame in
	 * updateMissiles.
	 */
	private float[] missileOffsetX;
    private float[] missileOffsetZ;
    
    /**
     * Direction of the pattern 1 zigzag; flipped when x passes 0.8 or -0.8.
     */
    private boolean turningRight = true;
    
    /**
     * Scratch positions read by patterns 5 and 3.
     */
    private float targetX = 0.0F;
    private float currentX = 0.0F;
    private float turretZ = 0.0F;
    private float planeZ = 5.0F;
    
    static {
        // airBlast is a single shared model, so its rotation and scale are applied once when the
        // class loads.
        airBlast.rotate(90.0F, 1.0F, 0.0F, 0.0F);
        airBlast.scale(0.02F, 0.02F, 0.02F);
        airBlast.setScale(0.052F, 0.053F, 0.053F);
    }

    /**
     * One to three parts give missile models; four or more give textured quads built with
     * textureId.
     */
    public PlaneUnit(int partCount, int textureId) {
        // One offset per part, matching the parts array.
        this.missileOffsetX = new float[partCount];
        this.missileOffsetZ = new float[partCount];
        this.model = new Model3D();
        this.model.scale(0.048F, 0.048F, 0.048F);
        airBlast.setHighlightTexture();
        
        this.partCount = partCount;
        this.parts = new Model3D[this.partCount];
        int index = this.partCount;

        while (--index >= 0) {
            if (this.partCount == 1 || this.partCount == 2 || this.partCount == 3) {
                this.parts[index] = new Model3D("/Planes/7s_Missile.m3g", 1);
                this.parts[index].resetTexture();
                this.parts[index].setScale(0.052F, 0.053F, 0.053F);
            } else {
                this.parts[index] = new TexturedQuad(textureId);
            }
        }

        // Only the last part is parked at z 2; update fires only while that part is beyond z 1.3,
        // so this allows the first launch.
        this.parts[this.partCount - 1].setPosition(0.0F, 0.0F, 2.0F);
        blastParticles.setHighlightTexture();
        blastParticles.setScale(0.2F, 0.2F, 0.2F);
    }

    /**
     * Places the plane at spawn entry sequenceIndex and points spawnStep at the next one;
     * sequenceLength is the highest index restart may use.
     */
    protected final void reset(byte sequenceIndex, byte sequenceLength) {
        this.spawnStep = sequenceIndex;
        this.spawnLimit = sequenceLength;
        this.model.setPosition(spawnX[this.spawnStep], 6.0F, spawnZ[this.spawnStep]);
        this.pattern = patterns[this.spawnStep];
        ++this.spawnStep;
        // Clears the shared hit flag, dropping a pending turret flash from any plane.
        hit = false;
        this.state = 0;
        this.model.time = 0;
        this.model.resetAnimation();

        int index = this.partCount;
        while (--index >= 0) {
            // All parts, not just the last, are moved back to z 2.
            this.parts[index].setPosition(0.0F, 0.0F, 2.0F);
        }

        this.model.setRenderingEnabled(true);
    }

    /**
     * typeId indexes planeNames and durabilities, and the file loaded is /Planes/7s_ plus that
     * name. Types 1 and 2 get one rotor and type 3 two smaller ones; render draws rotors only for
     * these three types.
     */
    protected final void loadModel(byte typeId, int scoreValue) {
        this.model.load("/Planes/7s_" + planeNames[typeId] + ".m3g", 1);
        this.model.resetTexture();
        this.planeType = typeId;
        this.durability = durabilities[this.planeType];
        this.scoreValue = scoreValue;
        if (this.planeType == 1 || this.planeType == 2) {
            this.rotor = new Model3D();
            this.rotor.load("/Planes/7s_Rotor.m3g", 2);
            this.rotor.setHighlightTexture();
            this.rotor.setPosition(0.1F, 6.0F, -1.0F);
            this.rotor.scale(0.06F, 0.06F, 0.06F);
        } else if (this.planeType == 3) {
            this.rotor = new Model3D();
            this.rotor.load("/Planes/7s_Rotor.m3g", 2);
            this.rotor.setHighlightTexture();
            this.rotor.setPosition(0.1F, 6.1F, -1.0F);
            this.rotor.scale(0.03F, 0.03F, 0.03F);
            this.tailRotor = new Model3D();
            this.tailRotor.load("/Planes/7s_Rotor.m3g", 2);
            this.tailRotor.setHighlightTexture();
            this.tailRotor.setPosition(0.1F, 6.1F, -1.0F);
            this.tailRotor.scale(0.03F, 0.03F, 0.03F);
        }

    }

    private void restart() {
        // Respawns only while spawnStep has not passed spawnLimit; otherwise the plane goes to
        // state 3, which no branch of update or render handles.
        if (this.spawnStep <= this.spawnLimit) {
            this.model.setRenderingEnabled(true);
            this.state = 0;
            this.durability = durabilities[this.planeType];
            this.model.time = 0;
            this.model.resetAnimation();
            airBlast.time = 0;
            airBlast.resetAnimation();
            // The transform is reset, so the 0.048 scale from the constructor is applied again.
            this.model.resetTransform();
            this.model.setScale(0.048F, 0.048F, 0.048F);

            this.phaseTimer = 0;
            this.turnAngle = 0.0F;
            this.parts[this.partCount - 1].setPosition(0.0F, 0.0F, 2.0F);
            this.pattern = patterns[this.spawnStep];
            // With missileCount 0, updateMissiles moves and draws no parts until the next launch.
            this.missileCount = 0;

            this.model.setPosition(spawnX[this.spawnStep], 6.0F, spawnZ[this.spawnStep]);
            ++this.spawnStep;
            blastParticles.time = 0;
        } else {
            this.state = 3;
        }

        // Each restart takes one from unitsLeft; reaching healthMark or powerMark sets that mark to
        // 100 so it cannot match again.
        --GameScreen2.unitsLeft;
        if (GameScreen2.unitsLeft == GameScreen2.healthMark) {
            GameScreen2.healthMark = 100;
        } else if (GameScreen2.unitsLeft == GameScreen2.powerMark) {
            GameScreen2.powerMark = 100;
        }

    }

    protected final void update() {
        this.posX = this.model.getPositionComponent(0);
        this.posZ = this.model.getPositionComponent(2);
        // State 4: the plane is hidden after exploding but keeps drifting forward, and respawns
        // once z passes 0.7.
        if (this.state == 4) {
            if (this.posZ > 0.7F) {
                this.restart();
            }

            this.hover();
        } else if (this.state == 1) {
            int slot;
            switch (this.pattern) {
                case 0:
                    this.hover();
                    break;
                case 1:
                    // Pattern 1 zigzags for 140 frames once past z -2.3, moving 0.03 sideways per
                    // frame and rolling 20 degrees at each turn.
                    if (this.model.getPositionComponent(2) > -2.3F && this.phaseTimer < 140) {
                        if (this.model.getPositionComponent(0) > 0.8F) {
                            this.model.rotate(-20.0F, 0.0F, 0.0F, 1.0F);
                            this.turningRight = false;
                        }

                        if (this.model.getPositionComponent(0) < -0.8F) {
                            this.model.rotate(20.0F, 0.0F, 0.0F, 1.0F);
                            this.turningRight = true;
                        }

                        if (this.turningRight) {
                            this.model.addPosition(0.03F, 0.0F, speed);
                        } else {
                            this.model.addPosition(-0.03F, 0.0F, speed);
                        }

                        ++this.phaseTimer;
                    } else if (this.phaseTimer <= 0 || this.phaseTimer == 140) {
                        this.model.addPosition(0.0F, 0.0F, speed);
                    }
                    break;
                case 2:
                    if (this.model.getPositionComponent(2) > -2.3F) {
                        // Pattern 2 turns 1 degree per frame for 35 frames and back for 35 more,
                        // then moves straight until z 1.2; phaseTimer rises in the last two
                        // branches.
                        if (this.phaseTimer < 35) {
                            this.model.rotate(1.0F, 0.0F, 1.0F, 0.0F);
                            this.model.translate(0.0942F, 0.0F, 0.7F);
                        }

                        if (this.phaseTimer >= 35 && this.phaseTimer < 70) {
                            this.model.rotate(-1.0F, 0.0F, 1.0F, 0.0F);
                            this.model.translate(-0.0942F, 0.0F, 0.7F);
                            ++this.phaseTimer;
                        } else if (this.model.getPositionComponent(2) < 1.2F) {
                            this.model.translate(0.0F, 0.0F, 0.7F);
                            ++this.phaseTimer;
                        }
                    } else {
                        this.model.addPosition(0.0F, 0.0F, speed);
                    }
                    break;
                case 3:
                    // Pattern 3 steers only while its z is within 0.2 of the negated turret z,
                    // closing 7% of the x gap per frame: a gap of 0.5 gives a step of 0.035.
                    this.turretZ = GameScreen2.turret.getPositionComponent(2);
                    this.planeZ = this.model.getPositionComponent(2);
                    float depthSum = this.planeZ + this.turretZ;
                    if (depthSum > -0.2F && depthSum < 0.2F) {
                        this.model.addPosition((GameScreen2.turret.getPositionComponent(0) - this.model.getPositionComponent(0)) * 0.07F, 0.0F, speed);
                    } else {
                        this.model.addPosition(0.0F, 0.0F, speed);
                    }
                    break;
                case 4:
                    // Pattern 4 moves a fixed 0.04 per frame until z -0.6, then stops and rolls:
                    // the angle grows by 3 per frame up to 45, so 15 frames add 3+6+...+45 = 360
                    // degrees before it flies on at speed.
                    if (this.posZ <= -0.6F) {
                        this.model.addPosition(0.0F, 0.0F, 0.04F);
                    } else if (this.turnAngle <= 43.0F) {
                        this.turnAngle += 3.0F;
                        this.model.rotate(this.turnAngle, 0.0F, 0.0F, 1.0F);
                    } else {
                        this.model.addPosition(0.0F, 0.0F, speed);
                    }
                    break;
                case 5:
                    if (this.model.getPositionComponent(2) > -2.3F) {
                        this.targetX = GameScreen2.turret.getPositionComponent(0);
                        this.currentX = this.model.getPositionComponent(0);
                        // Pattern 5 creeps 0.01 per frame toward the turret's x and moves forward
                        // only once its x is within that step of the turret's.
                        if (this.targetX < this.currentX - 0.01F || this.targetX > this.currentX + 0.01F) {
                            if (this.targetX < this.currentX) {
                                this.model.addPosition(-0.01F, 0.0F, 0.0F);
                            } else {
                                this.model.addPosition(0.01F, 0.0F, 0.0F);
                            }
                        } else {
                            this.model.addPosition(0.0F, 0.0F, speed);
                        }
                    } else {
                        this.model.addPosition(0.0F, 0.0F, speed);
                    }
                    break;
                case 6:
                    if (this.model.getPositionComponent(2) > -2.3F) {
                        // Pattern 6 weaves with 20 frames each of left, right, left and right
                        // translation, translates straight until frame 130, then moves at speed.
                        if (this.phaseTimer < 20 || this.phaseTimer >= 40 && this.phaseTimer < 60) {
                            this.model.translate(-0.5F, 0.0F, 0.4F);
                        } else if (this.phaseTimer >= 20 && this.phaseTimer < 40 || this.phaseTimer >= 60 && this.phaseTimer < 80) {
                            this.model.translate(0.5F, 0.0F, 0.4F);
                        } else if (this.phaseTimer < 130) {
                            this.model.translate(0.0F, 0.0F, 0.4F);
                        } else {
                            this.model.addPosition(0.0F, 0.0F, speed);
                        }

                        ++this.phaseTimer;
                    } else if (this.model.getPositionComponent(2) > 1.0F || this.phaseTimer <= 0) {
                        this.model.addPosition(0.0F, 0.0F, speed);
                    }
            }

            // Turret contact is tested only once z passes -1.
            if (this.posZ > -1.0F) {
                this.checkPlayerHit();
            }

            if (this.posZ > 0.7F) {
                this.restart();
            }

            // A launch needs the last part beyond z 1.3, parked or past the turret, and the plane
            // still short of z -0.7.
            if (this.parts[this.partCount - 1].getPositionComponent(2) > 1.3F && this.posZ < -0.7F) {
                // After every slot has fired, the count resets to 0 and this frame's update ends;
                // the next qualifying frame fires again from slot 0.
                if (this.missileCount >= this.partCount) {
                    this.missileCount = 0;
                    return;
                }

                slot = this.missileCount;
                // Step that covers the gap to the turret, 0.2 short in z, over frames totalling
                // 1000 of frameTime: with frameTime 20 and an x gap of 0.5 each frame adds 0.01,
                // so 50 frames.
                this.missileOffsetX[slot] = Scene.frameTime / 1000.0F * (GameScreen2.turret.getPositionComponent(0) - this.posX);
                this.missileOffsetZ[slot] = Scene.frameTime / 1000.0F * (GameScreen2.turret.getPositionComponent(2) - this.posZ - 0.2F);
                // Type 4 on level 3 reapplies the missile scale to the launching part.
                if (this.planeType == 4 && GameScreen2.level == 3) {
                    this.parts[slot].updateTransform();
                    this.parts[slot].scale(0.052F, 0.053F, 0.053F);
                }

                // Type 6 fires three parts abreast, 0.08 apart, in one launch and needs at least
                // three parts.
                if (this.planeType == 6) {
                    this.parts[0].setPosition(this.posX, 6.0F, this.posZ);
                    this.parts[1].setPosition(this.posX + 0.08F, 6.0F, this.posZ);
                    this.parts[2].setPosition(this.posX - 0.08F, 6.0F, this.posZ);
                    this.missileCount = 3;
                } else if (this.planeType == 3 || this.planeType == 5) {
                    this.parts[this.missileCount++].setPosition(this.posX + 0.08F, 6.0F, this.posZ);
                    this.parts[this.missileCount++].setPosition(this.posX - 0.08F, 6.0F, this.posZ);
                } else {
                    // Other types fire one part per launch, turned about y by 600 times its x
                    // step: a step of 0.01 gives 6 degrees.
                    this.parts[slot].rotate(600.0F * this.missileOffsetX[slot], 0.0F, 1.0F, 0.0F);
                    this.parts[this.missileCount++].setPosition(this.posX, 6.0F, this.posZ);
                }
            }
        } else if (this.state == 0) {
            if (this.posZ > -3.0F) {
                this.state = 1;
            } else {
                this.hover();
            }
        }

    }

    protected final void render() {
        // Active planes draw the model and moving parts; rotors are placed at the position cached
        // by the last update and spun 30 degrees per frame.
        if (this.state == 1) {
            this.model.render();
            this.updateMissiles();
            if (this.planeType == 1 || this.planeType == 2) {
                this.rotor.setPosition(this.posX, 6.0F, this.posZ);
                this.rotor.rotate(30.0F, 0.0F, 1.0F, 0.0F);
                this.rotor.render();
            } else if (this.planeType == 3) {
                // Type 3 rotors sit 0.15 ahead of and behind the body on z.
                this.rotor.setPosition(this.posX, 6.1F, this.posZ + 0.15F);
                this.rotor.rotate(30.0F, 0.0F, 1.0F, 0.0F);
                this.tailRotor.setPosition(this.posX, 6.1F, this.posZ - 0.15F);
                this.tailRotor.rotate(30.0F, 0.0F, 1.0F, 0.0F);
                this.rotor.render();
                this.tailRotor.render();
            }
        } else if (this.state == 2) {
            // State 2 plays the explosion: the shared airBlast and the plane's own animation
            // advance by frameTime, and parts already fired keep flying.
            airBlast.setPosition(this.posX, 6.0F, this.posZ);
            airBlast.time += Scene.frameTime;
            airBlast.advanceAndRender();
            this.model.time += Scene.frameTime;
            this.model.advanceAndRender();
            this.updateMissiles();
            blastParticles.setPosition(this.posX, 6.0F, this.posZ);
            // Particles run at half of frameTime and loop back to 0 past 500.
            blastParticles.time = (short) (blastParticles.time + 0.5F * Scene.frameTime);
            if (blastParticles.time > 500) {
                blastParticles.time = 0;
            }

            blastParticles.advanceAndRender();
            // After about one second of explosion the plane hides, refills its durability and adds
            // one to destroyedCount.
            if (this.model.time > 999) {
                this.model.setRenderingEnabled(false);
                this.state = 4;
                this.durability = durabilities[this.planeType];
                ++GameScreen2.destroyedCount;
                // The shared particles are moved to z 2 once the explosion ends.
                blastParticles.setPosition(this.posX, 6.0F, 2.0F);
                airBlast.time = 0;
            }
        }

        // The quad is drawn at the turret for one frame after a part hit; since hit is static and
        // overwritten by each checkPartHit, only the last test made before this point decides.
        if (hit) {
            shadowModel.setPosition(GameScreen2.turret.getPositionComponent(0), GameScreen2.turret.getPositionComponent(1), GameScreen2.turret.getPositionComponent(2));
            shadowModel.render();
            hit = false;
        }

    }

    /**
     * Moves, draws and tests each fired slot from missileCount-1 down to 0; slot 0 is tested last,
     * so hit holds its result afterwards.
     */
    private final void updateMissiles() {
        int slot;
        // Type 3 parts fly straight along z at 0.003 per unit of frameTime: 0.048 for a frameTime
        // of 16.
        if (this.planeType == 3) {
            slot = this.missileCount;

            while (--slot >= 0) {
                this.parts[slot].addPosition(0.0F, 0.0F, 0.003F * Scene.frameTime);
                this.parts[slot].render();
                this.checkPartHit(slot);
            }
        } else if (this.planeType != 5 && this.planeType != 6) {
            slot = this.missileCount;

            while (--slot >= 0) {
                this.parts[slot].addPosition(this.missileOffsetX[slot], 0.0F, this.missileOffsetZ[slot]);
                this.parts[slot].render();
                this.checkPartHit(slot);
            }
        } else {
            // Types 5 and 6 fly straight along z at 0.002 per unit of frameTime.
            slot = this.missileCount;

            while (--slot >= 0) {
                this.parts[slot].addPosition(0.0F, 0.0F, 0.002F * Scene.frameTime);
                this.parts[slot].render();
                this.checkPartHit(slot);
            }
        }
    }

    /**
     * Straight flight along z at the shared speed, used while approaching, in state 4 and by
     * pattern 0.
     */
    private final void hover() {
        this.model.addPosition(0.0F, 0.0F, speed);
    }
}
