import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.toMenu(false);
        Emulator.toLevelOne();
    }

    private static void steerTo(int sway) {
        while (GameScreen2.sway != sway) {
            Emulator.hold(GameScreen2.sway < sway ? Emulator.RIGHT : Emulator.LEFT, 1);
        }
    }

    @Test
    public void a_fourAndSixSteerWithinBoundsAndTwoPushesForward() {
        Emulator.hold(52, 400);
        assertEquals(-13, GameScreen2.sway);
        assertEquals(-0.78f, GameScreen2.turret.getPositionComponent(0), 0.001f);
        Emulator.hold(54, 100);
        assertTrue(GameScreen2.sway > -13);
        Emulator.hold(50, 400);
        assertEquals(-0.5f, GameScreen2.turret.getPositionComponent(2), 0.021f);
        Emulator.waitFor("the turret to ease back", () -> GameScreen2.turret.getPositionComponent(2) >= 0f);
        steerTo(0);
    }

    @Test
    public void b_fiveFiresShotsThatWearDownAndDestroyUnits() {
        AirUnit[] units = (AirUnit[]) Emulator.get(GameScreen2.class, "weapons");
        Emulator.press(53);
        Emulator.waitFor("a shot to leave the turret", () -> (Integer) Emulator.get(GameView.scenes[2], "spawnCount") > 6);
        long end = System.currentTimeMillis() + 60000;
        while (AirUnit.score == 0 && System.currentTimeMillis() < end) {
            GameScreen2.fuel = 100;
            Emulator.press(Emulator.FIRE);
            Emulator.sleep(20);
        }
        int destroyed = -1;
        for (int i = 0; i < 4; i++) {
            if (units[i].state == 2) {
                destroyed = i;
            }
        }
        assertTrue("no unit destroyed", destroyed >= 0);
        assertEquals(units[destroyed].scoreValue, AirUnit.score);
        assertEquals(-2, units[destroyed].durability);
    }

    @Test
    public void c_enemyFireCostsFuelWhileTheClockCountsDown() {
        Emulator.waitFor("a hit on the turret", () -> GameScreen2.fuel < 100);
        assertTrue((Integer) Emulator.get(GameView.scenes[2], "secondsLeft") < 60);
    }

    @Test
    public void d_catchingTheTimerArrowRefillsTheClock() {
        steerTo(5);
        Emulator.set(GameView.scenes[2], "secondsLeft", 37);
        Emulator.waitFor("the arrow", () -> (Boolean) Emulator.get(Emulator.get(GameScreen2.class, "timeline"), "launched"));
        Emulator.waitFor("the refill", () -> {
            GameScreen2.fuel = 100;
            return (Integer) Emulator.get(GameView.scenes[2], "secondsLeft") > 40;
        });
        assertEquals(60, Emulator.get(GameView.scenes[2], "secondsLeft"));
    }
}
