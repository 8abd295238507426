/*
 * Tests collision, fuel, bonus, spawn and scenery rules by calling game methods directly on the
 * live level's objects from the test thread. start opens level 1, pauses it and caches the level
 * scene, its units and its turret. setUp puts the turret back at x 0, height 6, z 0 and resets
 * fuel, level and score before every test. There is no fixed method order, so no test may rely on
 * another. Units are placed just inside and just outside each hit range to pin its edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Transform;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a level rests on, tried on the running level's own objects while the in-game menu
 * holds it still.
 */
public class LevelRulesTest {
    /**
     * Filled once in start and shared by every test.
     */
    private static GameScreen2 level;
    private static AirUnit[] units;
    private static Model3D turret;

    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(false);
        Emulator.toLevelOne();
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the in-game menu", () -> ShipScreen.screenState == 16);
        level = (GameScreen2) GameView.scenes[2];
        units = (AirUnit[]) Emulator.get(GameScreen2.class, "units");
        turret = GameScreen2.turret;
    }

    @Before
    public void setUp() {
        turret.setPosition(0f, 6f, 0f);
        GameScreen2.fuel = 100;
        GameScreen2.level = 1;
        AirUnit.score = 0;
    }

    private static AirUnit activeUnit(int index, float x, float z) {
        AirUnit unit = units[index];
        // State 1 is the active state in which hits count. Height 6 matches the turret and the
        // shots.
        unit.state = 1;
        unit.model.setPosition(x, 6f, z);
        return unit;
    }

    @Test
    public void shotsWearAUnitDownInRangeAndDestroyItOnce() {
        // With the unit at x 0.3, a shot 0.18 to the side misses and one 0.16 to the side hits.
        // That first hit takes durability from 1 to 0 but leaves the unit in state 1. The next hit
        // destroys it (state 2) and adds scoreValue once, and a third hit on the wreck neither
        // counts nor scores.
        AirUnit unit = activeUnit(0, 0.3f, -1f);
        unit.durability = 1;
        GameScreen2.sprites[6].setPosition(0.3f + 0.18f, 6f, -0.5f);
        assertFalse(unit.checkCollision(6));
        GameScreen2.sprites[6].setPosition(0.3f + 0.16f, 6f, -0.5f);
        assertTrue(unit.checkCollision(6));
        assertEquals(0, unit.durability);
        assertEquals(1, unit.state);
        assertTrue(unit.checkCollision(6));
        assertEquals(2, unit.state);
        assertEquals(unit.scoreValue, AirUnit.score);
        assertFalse(unit.checkCollision(6));
        assertEquals(unit.scoreValue, AirUnit.score);
    }

    @Test
    public void theSecondBarrelsShotsHitToo() {
        AirUnit unit = activeUnit(1, -0.4f, -1f);
        unit.durability = 3;
        // firstIndex 0 and spawnCount 1 limit checkHits to shot 0. With doubleShotActive, the
        // second barrel's sprite 12 is checked as well.
        Emulator.set(level, "firstIndex", 0);
        Emulator.set(level, "spawnCount", 1);
        GameScreen2.doubleShotActive = true;
        GameScreen2.sprites[0].setPosition(0.5f, 6f, -0.5f);
        GameScreen2.sprites[12].setPosition(-0.4f, 6f, -0.5f);
        // Shot 0 at x 0.5 misses the unit at -0.4, while sprite 12 hits it: durability goes from 3
        // to 2, and the spent sprite is moved to z -3. The flag is cleared straight after so that
        // no other test fires double.
        Emulator.call(level, "checkHits", 1);
        GameScreen2.doubleShotActive = false;
        assertEquals(2, unit.durability);
        assertEquals(-3f, GameScreen2.sprites[12].getPositionComponent(2), 0f);
        assertEquals(-0.5f, GameScreen2.sprites[0].getPositionComponent(2), 0f);
    }

    @Test
    public void enemyPartsCostFuelByKindAndMoreOnLevelFive() {
        // A part hit costs 1 fuel here (100 to 99), and the part is moved to z 2, so checking it
        // again misses. On level 5 the second unit's part 1 costs 4 (99 to 95).
        AirUnit quads = activeUnit(2, 0.5f, -2f);
        quads.parts[0].setPosition(0.1f, 6f, 0.1f);
        assertTrue(quads.checkPartHit(0));
        assertEquals(99, GameScreen2.fuel);
        assertEquals(2f, quads.parts[0].getPositionComponent(2), 0f);
        assertFalse(quads.checkPartHit(0));
        AirUnit missiles = new PlaneUnit(2, 0);
        missiles.parts[1].setPosition(-0.1f, 6f, 0f);
        GameScreen2.level = 5;
        assertTrue(missiles.checkPartHit(1));
        assertEquals(95, GameScreen2.fuel);
    }

    @Test
    public void bombsMissilesAndRamsDestroyUnitsInTheirRanges() {
        // One model stands in as both bomb and missile, each set in GameScreen2 only for its own
        // check. A bomb 0.21 ahead of the unit's z misses and 0.19 ahead hits. A missile 0.19 to
        // the side hits.
        Model3D weapon = new Model3D("/Planes/7s_Missile.m3g", 1);
        AirUnit unit = activeUnit(3, 0.2f, -1f);
        GameScreen2.bomb = weapon;
        weapon.setPosition(0.2f, 6f, -1.21f);
        assertFalse(unit.checkBombHit());
        weapon.setPosition(0.2f, 6f, -1.19f);
        assertTrue(unit.checkBombHit());
        assertEquals(2, unit.state);
        assertEquals(unit.scoreValue, AirUnit.score);
        GameScreen2.bomb = null;
        // activeUnit sets state 1 again, which revives the destroyed unit for the next check.
        unit = activeUnit(3, 0.2f, -1f);
        GameScreen2.missile = weapon;
        weapon.setPosition(0.39f, 6f, -1f);
        assertTrue(unit.checkMissileHit());
        GameScreen2.missile = null;
        // Ramming: a unit at x 0.14 is untouched, and at 0.12 it is destroyed, costing 8 fuel (100
        // to 92). With three kills the score is 3 × scoreValue.
        unit = activeUnit(3, 0.14f, 0f);
        unit.checkPlayerHit();
        assertEquals(1, unit.state);
        unit.model.setPosition(0.12f, 6f, 0f);
        unit.checkPlayerHit();
        assertEquals(2, unit.state);
        assertEquals(92, GameScreen2.fuel);
        assertEquals(3 * unit.scoreValue, AirUnit.score);
    }

    @Test
    public void fuelIsCappedAtAHundredAndTheBarFollowsIt() {
        // Adding 30 to 100 stays at 100, and the full bar is Scene.width - 130 wide. Taking off 50
        // halves it. A further 60 takes fuel to -10, which is not clamped, while the bar stops at
        // 0.
        GameScreen2.adjustFuel(30f);
        assertEquals(100, GameScreen2.fuel);
        assertEquals(Scene.width - 130, Emulator.get(GameScreen2.class, "barWidth"));
        GameScreen2.adjustFuel(-50f);
        assertEquals((Scene.width - 130) / 2, Emulator.get(GameScreen2.class, "barWidth"));
        GameScreen2.adjustFuel(-60f);
        assertEquals(-10, GameScreen2.fuel);
        assertEquals(0, Emulator.get(GameScreen2.class, "barWidth"));
    }

    /** Puts the given bonus (or the one showing, for -1) on the turret and lets it be caught. */
    private static void catchBonus(Powers powers, int bonus) {
        // Passing -1 keeps the bonus the game chose next, so successive catches follow its own
        // order: 0, then 2, then 3, then 0.
        if (bonus >= 0) {
            Emulator.set(powers, "current", (byte) bonus);
        }
        ((Model3D[]) Emulator.get(powers, "models"))[(Byte) Emulator.get(powers, "current")].setPosition(0f, 6f, 0f);
        // The bonus model sits at the turret's spot from setUp, so updateCurrent catches it.
        powers.updateCurrent();
    }

    @Test
    public void starsAndBonusesComeAtTheAmmoMarksAndDoWhatTheLevelGives() {
        Powers powers = (Powers) Emulator.get(GameScreen2.class, "powers");
        Emulator.set(powers, "starSpawned", true);
        powers.reset();
        int stars = ShipScreen.starCount;
        GameScreen2.healthMark = 100;
        catchBonus(powers, 0);
        assertEquals(stars + 1, ShipScreen.starCount);
        assertEquals((byte) 2, Emulator.get(powers, "current"));
        assertEquals(110, GameScreen2.healthMark);
        assertEquals(12, BannerRenderer.lineIndex);
        GameScreen2.fuel = 50;
        GameScreen2.powerMark = 100;
        catchBonus(powers, -1);
        assertEquals(80, GameScreen2.fuel);
        assertEquals((byte) 3, Emulator.get(powers, "current"));
        assertEquals(13, BannerRenderer.lineIndex);
        catchBonus(powers, -1);
        assertEquals(1, GameScreen2.doubleBarrel);
        assertTrue(GameScreen2.doubleShotActive);
        assertEquals((byte) 0, Emulator.get(powers, "current"));
        GameScreen2.level = 3;
        catchBonus(powers, 4);
        assertTrue(GameScreen2.bombArmed);
        assertEquals(6, GameScreen2.bombCount);
        assertEquals(11, BannerRenderer.lineIndex);
        GameScreen2.level = 5;
        catchBonus(powers, 4);
        assertTrue(GameScreen2.missileArmed);
        assertEquals(6, GameScreen2.missileCount);
        assertSame(((Model3D[]) Emulator.get(powers, "models"))[6], GameScreen2.missile);
        GameScreen2.fuel = 20;
        catchBonus(powers, 2);
        assertEquals(90, GameScreen2.fuel);
    }

    @Test
    public void theLastBombOfAStockDisarmsAndTheNextStockDropsAgain() {
        Powers powers = (Powers) Emulator.get(GameScreen2.class, "powers");
        GameScreen2.level = 3;
        catchBonus(powers, 4);
        GameScreen2.bombCount = 1;
        level.keyPressed(Emulator.STAR);
        assertFalse(GameScreen2.bombArmed);
        assertFalse(GameScreen2.bombInFlight);
        catchBonus(powers, 4);
        level.keyPressed(Emulator.STAR);
        assertTrue(GameScreen2.bombInFlight);
        GameScreen2.bombInFlight = false;
    }

    @Test
    public void patternTwoTurnsBackAndPatternFiveMovesOnOnceInLineWithTheTurret() {
        // After 35 updates of pattern 2, which start at phaseTimer 35, the timer reads 70. A
        // pattern-5 unit at x 0.3033 moving at speed 0.02 has advanced past z -2 within 40
        // updates.
        PlaneUnit unit = (PlaneUnit) activeUnit(0, 0.8f, -2.2f);
        Emulator.set(unit, "pattern", 2);
        Emulator.set(unit, "phaseTimer", 35);
        for (int frame = 0; frame < 35; frame++) {
            unit.update();
        }
        assertEquals(70, Emulator.get(unit, "phaseTimer"));
        unit = (PlaneUnit) activeUnit(1, 0.3033f, -2f);
        Emulator.set(unit, "pattern", 5);
        PlaneUnit.speed = 0.02f;
        for (int frame = 0; frame < 40; frame++) {
            unit.update();
        }
        assertTrue(unit.model.getPositionComponent(2) > -2f);
    }

    @Test
    public void everyPlaneLeavesTheSharedBlastAtOneFifthSize() {
        // Transform.get fills a row-major 4×4 matrix, and its first element, the x scale when
        // nothing is rotated, is 0.2.
        float[] blast = new float[16];
        ((Transform) Emulator.get(Emulator.get(PlaneUnit.class, "blastParticles"), "transform")).get(blast);
        assertEquals(0.2f, blast[0], 0f);
    }

    @Test
    public void aUnitPastThePlayerRespawnsUntilItsLastSlotAndSpendsAmmo() {
        // The unit at z 0.8 has passed the player, with spawnStep equal to spawnLimit at 3. The
        // first update respawns it in state 0 at spawnZ[3], takes unitsLeft from 16 to 15 and
        // healthMark from 15 to 100. Passing again sets state 3 and leaves 14 units.
        PlaneUnit unit = (PlaneUnit) activeUnit(0, 0.8f, 0.8f);
        Emulator.set(unit, "spawnStep", (byte) 3);
        Emulator.set(unit, "spawnLimit", (byte) 3);
        GameScreen2.unitsLeft = 16;
        GameScreen2.healthMark = 15;
        unit.update();
        assertEquals(0, unit.state);
        assertEquals(PlaneUnit.spawnZ[3], unit.model.getPositionComponent(2), 0f);
        assertEquals(15, GameScreen2.unitsLeft);
        assertEquals(100, GameScreen2.healthMark);
        unit.state = 1;
        unit.model.setPosition(0.8f, 6f, 0.8f);
        unit.update();
        assertEquals(3, unit.state);
        assertEquals(14, GameScreen2.unitsLeft);
    }

    @Test
    public void roadsPastTheCameraGoBackBehindTheOthers() {
        Model3D[] scenery = (Model3D[]) Emulator.get(LandScene.class, "models");
        LandScene land = (LandScene) Emulator.get(GameScreen2.class, "terrainScenery");
        // With loopStep 0, road 0 at z 7.5 and road 1 at z -20, one update moves both by speed ×
        // 4. The road past the camera is also sent back by 7 + 47. Model 3 then takes road 0's z,
        // and loopStep becomes 1.
        Emulator.set(land, "loopStep", (byte) 0);
        scenery[0].setPosition(0f, 0f, 7.5f);
        scenery[1].setPosition(0f, 0f, -20f);
        land.updateModels();
        float step = LandScene.speed * 4f;
        assertEquals(7.5f + step - 7f - 47f, scenery[0].getPositionComponent(2), 0.0001f);
        assertEquals(scenery[0].getPositionComponent(2), scenery[3].getPositionComponent(2), 0f);
        assertEquals(-20f + step, scenery[1].getPositionComponent(2), 0.0001f);
        assertEquals((byte) 1, Emulator.get(land, "loopStep"));
    }
}
