/**
 * Base for airborne enemies. It keeps one unit's model, its fired parts and its life counters, and
 * gives subclasses the hit tests they call each frame. Every test compares squared distance on the
 * x-z plane, so no square root is taken and height is ignored. Sprite hits wear down durability
 * first, while bomb, missile and turret contact destroy at once; these kills set state 2 and add
 * scoreValue to the shared static score. Parts that hit the turret cost fuel through GameScreen2
 * and are parked at z 2. loadLevel fills the static spawn tables read by PlaneUnit and
 * MissileLauncher, so it must run before units are reset for a level.
 */
public abstract class AirUnit {

    /**
     * One quad shared by every unit; PlaneUnit.render draws it at the turret's position on a frame
     * when the static hit flag is set.
     */
    protected static final Model3D shadowModel = new TexturedQuad(13);
    protected static int score;
    protected static byte combo = 0;
    /**
     * Shared by all units: each checkPartHit call overwrites it with its own result, and
     * PlaneUnit.render clears it after drawing.
     */
    protected static boolean hit = false;
    protected Model3D model;
    protected Model3D[] parts;
    protected int partCount;
    protected int scoreValue;
    /**
     * Life cycle as PlaneUnit uses it: 0 approaching, 1 active and hittable, 2 exploding, 3 out of
     * spawn entries, 4 hidden until respawn.
     */
    protected byte state = 0;
    /**
     * Extra sprite hits absorbed before the kill; -2 marks a destroyed unit, so neither branch in
     * checkCollision matches it again.
     */
    protected byte durability;
    /**
     * Scratch values for the latest distance test, written only by checkCollision and inRange.
     */
    private float deltaX;
    private float deltaZ;
    private float distSq;

    public AirUnit() {
        // shadowModel is static, so each new unit reapplies the same 0.25 scale to the one shared
        // quad.
        shadowModel.setScale(0.25F, 0.25F, 0.25F);
    }

    /**
     * Tests this unit against sprite index of GameScreen2.sprites; only an active unit (state 1)
     * can be hit. Returns true for every in-range hit, including hits that only wear down
     * durability.
     */
    final boolean checkCollision(int index) {
        if (this.state == 1) {
            Model3D own = this.model;
            Model3D sprite = GameScreen2.sprites[index];
            float range = 0.17F;

            this.deltaX = own.getPositionComponent(0) - sprite.getPositionComponent(0);
            // Adding 0.5 to the z gap moves the hit point: the gap is zero when the sprite sits
            // 0.5 further along z than the unit.
            this.deltaZ = own.getPositionComponent(2) - sprite.getPositionComponent(2) + 0.5F;
            this.distSq = this.deltaX * this.deltaX + this.deltaZ * this.deltaZ;

            // Radius 0.17 is compared as a square: gaps of dx 0.1 and dz 0.1 give 0.02, inside
            // 0.0289.
            if (range * range >= this.distSq) {
                // A unit with durability 3 survives three hits (3 to 2 to 1 to 0) and is destroyed
                // by the fourth.
                if (this.durability > 0) {
                    --this.durability;
                } else if (this.durability == 0) {
                    this.state = 2;
                    this.durability = -2;
                    score += this.scoreValue;
                }
                return true;
            }
        }
        return false;
    }

    final boolean checkPartHit(int index) {
        // Tests fired part index against the turret and stores the result in the shared hit flag
        // as well as returning it.
        if (hit = this.inRange(this.parts[index], GameScreen2.turret, 0.17F)) {
            // Units with one to three parts carry missile models and lose 3 fuel per hit; units
            // with more parts lose 1.
            if (this.partCount != 1 && this.partCount != 2 && this.partCount != 3) {
                GameScreen2.adjustFuel(-1.0F);
                if (GreatElude.vibrateEnabled) {
                    GreatElude.vibrate();
                }
            } else {
                GameScreen2.adjustFuel(-3.0F);
                if (GreatElude.vibrateEnabled) {
                    GreatElude.vibrate();
                }
            }

            // Level 5 costs one more fuel per hit on top of either amount.
            if (GameScreen2.level == 5) {
                GameScreen2.adjustFuel(-1.0F);
            }

            // Parks the part at z 2; PlaneUnit treats a last part beyond z 1.3 as free to fire
            // again.
            this.parts[index].setPosition(0.0F, 6.0F, 2.0F);
            return true;
        } else {
            return false;
        }
    }

    final boolean checkBombHit() {
        // Bomb and missile hits destroy outright within radius 0.2, whatever durability is left.
        if (this.inRange(this.model, GameScreen2.bomb, 0.2F)) {
            this.state = 2;
            this.durability = -2;
            score += this.scoreValue;
            return true;
        } else {
            return false;
        }
    }

    final boolean checkMissileHit() {
        if (this.inRange(this.model, GameScreen2.missile, 0.2F)) {
            this.state = 2;
            this.durability = -2;
            score += this.scoreValue;
            return true;
        } else {
            return false;
        }
    }

    protected final void checkPlayerHit() {
        // Turret contact within 0.13 costs 8 fuel, starts the explosion and still adds scoreValue;
        // durability is left as it was.
        if (this.inRange(GameScreen2.turret, this.model, 0.13F)) {
            this.state = 2;
            GameScreen2.adjustFuel(-8.0F);
            score += this.scoreValue;
        }

    }

    /**
     * Only x and z enter the distance, so height differences between the two models never matter.
     */
    private boolean inRange(Model3D first, Model3D second, float radius) {
        this.deltaX = first.getPositionComponent(0) - second.getPositionComponent(0);
        this.deltaZ = first.getPositionComponent(2) - second.getPositionComponent(2);
        this.distSq = this.deltaX * this.deltaX + this.deltaZ * this.deltaZ;

        return radius * radius >= distSq;
    }

    protected abstract void loadModel(byte type, int scoreValue);
    protected abstract void update();
    protected abstract void reset(byte spawnStep, byte spawnLimit);
    protected abstract void render();

    /**
     * Replaces the static spawn arrays for the given level. Levels without a case change nothing,
     * and levels 1 and 5 leave the MissileLauncher tables as they were.
     */
    static void loadLevel(int level) {
        switch (level) {
        case 1:
            float[] spawnX1 = {
                -0.3F, 0.15F, -0.25F, 0.25F, 0.0F, 0.25F, -0.3F, -0.3F, 0.25F, -0.15F,
                -0.1F, 0.1F, 0.3F, 0.3F, -0.3F, 0.0F, 0.0F, 0.0F, 0.3F, 0.3F
            };
            float[] spawnZ1 = {
                -3.0F, -9.0F, -15.5F, -20.2F, -25.0F, -5.0F, -10.0F, -16.7F, -21.8F, -26.2F,
                -7.0F, -11.5F, -17.8F, -22.3F, -27.0F, -12.7F, -14.0F, -19.0F, -24.0F, -28.0F
            };
            // Each entry picks the pattern case in PlaneUnit.update (0 to 6) for the plane spawned
            // at the same index of the x and z tables.
            int[] patterns1 = {
                0, 2, 6, 1, 0, 0, 0, 2, 6, 4,
                0, 0, 6, 2, 1, 0, 2, 6, 1, 0
            };

            PlaneUnit.spawnX = spawnX1;
            PlaneUnit.spawnZ = spawnZ1;
            PlaneUnit.patterns = patterns1;
            break;
        case 2:
            float[] spawnX2 = {-0.3F, 0.15F, -0.15F, -0.25F, 0.0F, 0.15F, 0.1F, 0.1F, -0.2F, 0.0F};
            float[] spawnZ2 = {-80.0F, -5.0F, -4.0F, -70.0F, -5.0F, -6.0F, -85.0F, -4.0F, -7.0F};
            int[] patterns2 = {0, 1, 0, 3, 0, 2, 0, 3, 0};

            PlaneUnit.spawnX = spawnX2;
            PlaneUnit.spawnZ = spawnZ2;
            PlaneUnit.patterns = patterns2;

            // Launcher positions for MissileLauncher; only levels 2 to 4 set them.
            float[] launcherX2 = {
                -0.8F, -0.3F, -0.8F, -0.7F, 0.8F, 0.3F, -0.5F, 0.2F, 0.4F, -0.2F,
                -0.1F, -0.5F, -0.1F, 0.4F, -0.8F, -0.3F, -0.5F
            };
            float[] launcherZ2 = {
                -10.0F, -6.0F, -8.0F, -7.0F, -5.0F, -4.0F, -5.0F, -16.0F, -6.0F, -6.0F,
                -4.0F, -6.0F, -5.0F, -5.0F, -23.0F, -18.0F, -22.0F
            };

            MissileLauncher.spawnX = launcherX2;
            MissileLauncher.spawnZ = launcherZ2;
            break;
        case 3:
            float[] spawnX3 = {0.5F, 0.0F, -0.5F};
            float[] spawnZ3 = {-10.0F, -80.0F, -40.0F};
            int[] patterns3 = {0, 2, 0};

            PlaneUnit.spawnX = spawnX3;
            PlaneUnit.spawnZ = spawnZ3;
            PlaneUnit.patterns = patterns3;

            float[] launcherX3 = {
                -0.6F, -0.6F, -0.6F, -0.6F, -0.6F, -0.6F, -0.6F, -0.6F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.4F, 0.5F, 0.7F, 0.4F, 0.3F, 0.8F, 0.5F, 0.4F,
                0.7F, 0.5F, 0.8F, 0.4F, 0.6F, 0.8F, -0.5F
            };
            float[] launcherZ3 = {
                -30.0F, -10.0F, -36.0F, -27.0F, -12.0F, -40.0F, -4.0F, -40.0F, -20.0F, -53.0F,
                -16.0F, -10.0F, -7.0F, -16.0F, -8.0F, -30.0F, -40.0F, -8.0F, -7.0F, -19.0F,
                -7.0F, -9.0F, -50.0F, -34.0F, -59.0F, -38.0F, -10.0F
            };

            MissileLauncher.spawnX = launcherX3;
            MissileLauncher.spawnZ = launcherZ3;
            break;
        case 4:
            float[] spawnX4 = {0.0F, 0.0F, 0.0F, 0.0F};
            float[] spawnZ4 = {-30.0F, -20.0F, -20.0F, -15.0F};
            int[] patterns4;

            patterns4 = new int[]{0, 1, 2, 0};

            PlaneUnit.spawnX = spawnX4;
            PlaneUnit.spawnZ = spawnZ4;
            PlaneUnit.patterns = patterns4;

            float[] launcherX4 = {
                0.2F, -0.4F, -0.5F, -0.6F, 0.7F, 0.5F, -0.3F, 0.1F, 0.4F, -0.3F,
                0.3F, -0.5F, 0.4F, 0.6F, 0.2F, 0.3F, 0.5F, -0.2F, 0.0F, 0.5F,
                -0.6F, 0.6F, -0.4F, -0.4F, 0.4F, 0.3F, -0.4F, 0.5F, -0.2F, 0.3F, -0.3F
            };
            float[] launcherZ4 = {
                -6.0F, -4.0F, -11.0F, -24.0F, -21.0F, -15.0F, -10.0F, -9.5F, -10.0F, -16.0F,
                -15.0F, -18.0F, -24.0F, -18.0F, -26.0F, -18.0F, -17.0F, -14.0F, -5.0F, -31.0F,
                -11.0F, -13.0F, -7.0F, -30.0F, -37.0F, -10.0F, -12.0F, -7.0F, -7.0F, -4.0F, -7.0F
            };

            MissileLauncher.spawnX = launcherX4;
            MissileLauncher.spawnZ = launcherZ4;
            break;
        case 5:
            float[] spawnX5 = {
                0.0F, 0.0F, 0.2F, 0.5F, 0.4F, -0.4F, 0.2F, 0.0F, 0.0F, -0.5F,
                0.3F, -0.3F, 0.0F, -0.1F, 0.3F, 0.0F, -0.1F, 0.0F, 0.0F, -0.4F,
                0.3F, -0.1F, 0.0F, 0.2F, -0.2F, 0.0F
            };
            float[] spawnZ5 = {
                -3.5F, -9.5F, -12.2F, -5.0F, -7.6F, -9.0F, -10.0F, -10.4F, -6.0F, -9.0F,
                -12.6F, -8.0F, -15.0F, -6.9F, -10.0F, -15.0F, -18.5F, -19.0F, -8.3F, -10.9F,
                -14.0F, -17.7F, -10.2F, -15.6F, -20.5F, -21.2F
            };
            int[] patterns5 = {
                0, 2, 1, 0, 1, 5, 2, 4, 1, 1,
                5, 1, 0, 2, 0, 2, 2, 1, 0, 3,
                4, 1, 0, 0, 1, 0
            };

            PlaneUnit.spawnX = spawnX5;
            PlaneUnit.spawnZ = spawnZ5;
            PlaneUnit.patterns = patterns5;
        }
    }
}
