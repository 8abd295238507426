/*
 * Plays level 1 by keys, in name order on one session: steering bounds and pushing forward, firing
 * until a unit is destroyed, enemy fire and the clock, then the timer arrow. steerTo holds LEFT or
 * RIGHT one step at a time until sway reaches its target. Each sway step moves the turret 0.06 in
 * x (-13 gives -0.78), and b_ and d_ rely on this to line the turret up with a target's x.
 */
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
        // Each hold ends as soon as sway changes, so every pass is one step in the direction of
        // the target.
        while (GameScreen2.sway != sway) {
            int from = GameScreen2.sway;
            Emulator.holdUntil(from < sway ? Emulator.RIGHT : Emulator.LEFT, "a step", () -> GameScreen2.sway != from);
        }
    }

    @Test
    public void a_fourAndSixSteerWithinBoundsAndTwoPushesForward() {
        // Holding 4 stops at the left bound -13, which still holds 100 ms later. 6 takes one step
        // back right. 2 is held until z passes -0.48 and more than 50 polls have run, so the hold
        // lasts long enough to settle near -0.5. After release the turret eases back to z 0.
        Emulator.holdUntil(52, "the left bound", () -> GameScreen2.sway == -13);
        Emulator.sleep(100);
        assertEquals(-13, GameScreen2.sway);
        assertEquals(-0.78f, GameScreen2.turret.getPositionComponent(0), 0.001f);
        Emulator.holdUntil(54, "a step right", () -> GameScreen2.sway > -13);
        int[] polls = {0};
        Emulator.holdUntil(50, "the turret forward", () -> GameScreen2.turret.getPositionComponent(2) < -0.48f && ++polls[0] > 50);
        assertEquals(-0.5f, GameScreen2.turret.getPositionComponent(2), 0.021f);
        Emulator.waitFor("the turret to ease back", () -> GameScreen2.turret.getPositionComponent(2) >= 0f);
        steerTo(0);
    }

    @Test
    public void b_fiveFiresShotsThatWearDownAndDestroyUnits() {
        AirUnit[] units = (AirUnit[]) Emulator.get(GameScreen2.class, "units");
        // Key 53 fires, and spawnCount rising above 6 marks the first shot leaving the turret. The
        // loop then refuels, aims at the active unit with the greatest z, as sway = x / 0.06
        // rounded and kept within ±13, and fires, for up to 60 s until something scores.
        Emulator.press(53);
        Emulator.waitFor("a shot to leave the turret", () -> (Integer) Emulator.get(GameView.scenes[2], "spawnCount") > 6);
        long end = System.currentTimeMillis() + 60000;
        while (AirUnit.score == 0 && System.currentTimeMillis() < end) {
            GameScreen2.fuel = 100;
            AirUnit nearest = null;
            for (int i = 0; i < 4; i++) {
                if (units[i].state == 1 && (nearest == null || units[i].model.getPositionComponent(2) > nearest.model.getPositionComponent(2))) {
                    nearest = units[i];
                }
            }
            if (nearest != null) {
                steerTo(Math.max(-13, Math.min(13, Math.round(nearest.model.getPositionComponent(0) / 0.06f))));
            }
            Emulator.press(Emulator.FIRE);
            Emulator.sleep(20);
        }
        // If several units are down, the last one in the array is checked. It must have scored its
        // scoreValue and been shot to durability -2.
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
        // The fuel dropping below 100 shows enemy fire has landed, and a reading below 59 shows
        // the clock counting down.
        Emulator.waitFor("a hit on the turret", () -> GameScreen2.fuel < 100);
        Emulator.waitFor("the clock to count down", () -> (Integer) Emulator.get(GameView.scenes[2], "secondsLeft") < 59);
    }

    @Test
    public void d_catchingTheTimerArrowRefillsTheClock() {
        Powers powers = (Powers) Emulator.get(GameScreen2.class, "powers");
        // At 37 seconds, catching the arrow is shown by a jump above 40 and a refill to 60. Fuel
        // is kept full meanwhile so that the level goes on, and the turret is steered under the
        // arrow's model 1 once it is launched.
        Emulator.set(GameView.scenes[2], "secondsLeft", 37);
        Emulator.waitFor("the arrow", () -> (Boolean) Emulator.get(powers, "launched"));
        steerTo(Math.round(((Model3D[]) Emulator.get(powers, "models"))[1].getPositionComponent(0) / 0.06f));
        Emulator.waitFor("the refill", () -> {
            GameScreen2.fuel = 100;
            return (Integer) Emulator.get(GameView.scenes[2], "secondsLeft") > 40;
        });
        assertEquals(60, Emulator.get(GameView.scenes[2], "secondsLeft"));
    }
}
