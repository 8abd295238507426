/*
 * Runs one round of a 3D shooting level. start and startLevel each do one setup step per call,
 * chosen by the value GameScreen.scrollX has reached. Once the round runs, tick advances timers,
 * movement, shots and units and calls checkHits; update renders the 3D scene and the turret's
 * state; paint draws the HUD over it. keyPressed and keyReleased only set flags and counters that
 * tick and update consume. Much of the state is static and shared with other classes. The round
 * ends by setting GameView.currentScene to 3, after the turret's exit when unitsLeft reaches 0 or
 * after its destruction when fuel reaches 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Scene {

   /**
    * Slots 0–11 hold main-barrel shots, and slot i+12 holds the second-barrel twin of slot i.
    * spawnCount never passes spawnLimit, which is at most 12, so i+12 stays within the 24 slots.
    */
   public static final Model3D[] sprites = new TexturedQuad[24];
   public static Model3D turret;
   public static Model3D bomb;
   public static Model3D missile;
   public static int level = 1;
   public static int unitsLeft = 0;
   public static int destroyedCount = 0;
   public static int doubleBarrel = 0;
   public static int bombCount = 0;
   public static int missileCount = 0;
   private static boolean aimUp;
   private static boolean aimLeft;
   private static boolean aimRight;
   private static boolean firing;
   public static boolean doubleShotActive;
   public static boolean missileArmed;
   public static boolean bombInFlight;
   public static boolean bombArmed;
   public static boolean levelComplete;
   public static boolean resetPending;
   /**
    * start builds only slots 0–3 on level 1, and tick and update skip slots 4 and 5 there.
    */
   private static final AirUnit[] units = new AirUnit[6];
   private static Image missileImage;
   private static LandScene terrainScenery;
   private static Powers powers;
   /**
    * Pixel width of the fuel strip in the HUD. adjustFuel keeps it at fuel * (width - 130) / 100,
    * so at fuel 100 it is the full width - 130 that startLevel sets.
    */
   private static int barWidth = 0;
   private Image fuelBarImage = null;
   private Image emptyBarImage = null;
   private CloudLayer explosion1;
   private CloudLayer explosion2;
   private CloudLayer explosion3;
   /**
    * firstIndex and spawnCount bound the shots in flight as the half-open range [firstIndex,
    * spawnCount). update raises firstIndex as shots pass z -2.5, and keyPressed rewinds both to 0
    * once slot 11 has been retired.
    */
   private int firstIndex = 6;
   private int spawnCount = 0;
   /**
    * Degrees of spin per tick during the turret's exit tumble, cycled by tick.
    */
   private int spinStep = 5;
   /**
    * Index of the unit the missile homes on, or -1 for a straight shot.
    */
   private int targetIndex = 0;
   private boolean missileInFlight = false;
   public static int fuel = 100;
   private int spawnLimit;
   private int roundTimer = 60000;
   /**
    * Whole seconds shown by the timer bar in paint, one pixel of width per second, from 60 down to
    * 0.
    */
   private int secondsLeft = 60;
   /**
    * Milliseconds until secondsLeft next drops; tick sets it back to 1000 after each drop.
    */
   private int msUntilTick = 1000;
   /**
    * Sideways steps of the turret, held in -13..13 by tick. Each step moves the turret 0.06 and
    * the camera 0.03, so at the limit the turret is 0.78 off centre.
    */
   public static int sway = 0;
   /**
    * Set by tick when the arrow launches; a hit then refills the timer to 60 s if true, or 35 s if
    * false.
    */
   private boolean longRound;
   /**
    * True while no missile is in flight; the KEY_POUND launch needs it.
    */
   private boolean readyToFire = true;
   /**
    * Bomb counterpart of readyToFire: false while a bomb flies, and KEY_STAR needs it true.
    */
   private boolean bombReady = true;
   /**
    * The unitsLeft counts at which the health and the gun power bonus appear. Reaching one sets it
    * to 100, which Powers turns into the bonus and then moves to 110.
    */
   public static byte healthMark;
   public static byte powerMark;
   public static byte unlockedLevel = 1;

   /**
    * A failed image load only prints a message, leaving that image field null. The 24 shot quads
    * are all made here, so each level only repositions them.
    */
   public GameScreen2() {
      terrainScenery = new LandScene();
      powers = new Powers();

      try {
         missileImage = Image.createImage("/Images/7s_Missile.png");
         this.fuelBarImage = Image.createImage("/Images/7s_FuelBar.png");
         this.emptyBarImage = Image.createImage("/Images/7s_EmptyBar.png");
      } catch (Exception e) {
         System.out.println("Missile power img");
      }

      int index = 24;

      while(--index >= 0) {
         sprites[index] = new TexturedQuad(14);
      }

   }

   /**
    * At scrollX equal to Canvas.KEY_POUND (35) the stage scenery loads, and at 65 the level's
    * units are built. Any other value does nothing.
    */
   protected final void start() {
      switch(GameScreen.scrollX) {
      case Canvas.KEY_POUND:
         // An unlockedLevel of 0 is restored to 1, and the missile and bomb stock is cleared
         // before the stage loads.
         if(unlockedLevel == 0) {
            Powers.applyTexCoords(0);
            unlockedLevel = 1;
            bombInFlight = false;
            missileInFlight = false;
            this.readyToFire = true;
            bombCount = 0;
            missileCount = 0;
            bombArmed = false;
            missileArmed = false;
            resetPending = true;
         }

         terrainScenery.loadStage();
         return;
      case 65:
         // Each level builds its own unit mix and passes a tint value to TexturedQuad. Level 1
         // zeroes ShipScreen.levelScore and passes no tint here; startLevel sets it once the
         // camera is placed.
         switch(level) {
         case 1:
            units[0] = new PlaneUnit(5, 12);
            units[1] = new PlaneUnit(5, 12);
            units[2] = new PlaneUnit(7, 7);
            units[3] = new PlaneUnit(7, 7);
            units[0].loadModel((byte)0, 200);
            units[1].loadModel((byte)0, 200);
            units[2].loadModel((byte)1, 300);
            units[3].loadModel((byte)1, 300);
            ShipScreen.levelScore = 0;
            break;
         case 2:
            units[0] = new PlaneUnit(6, 11);
            units[1] = new PlaneUnit(6, 14);
            units[2] = new PlaneUnit(10, 12);
            units[3] = new MissileLauncher(5, 6);
            units[4] = new MissileLauncher(5, 6);
            units[5] = new MissileLauncher(5, 6);
            units[0].loadModel((byte)2, 300);
            units[1].loadModel((byte)2, 300);
            units[2].loadModel((byte)3, 400);
            units[3].loadModel((byte)0, 200);
            units[4].loadModel((byte)1, 200);
            units[5].loadModel((byte)2, 300);
            TexturedQuad.setColor(12939579);
            break;
         case 3:
            units[0] = new MissileLauncher(5, 12);
            units[1] = new MissileLauncher(5, 12);
            units[2] = new MissileLauncher(5, 12);
            units[4] = new MissileLauncher(1, 7);
            units[3] = new MissileLauncher(5, 2);
            units[5] = new PlaneUnit(1, 0);
            units[0].loadModel((byte)4, 300);
            units[1].loadModel((byte)5, 200);
            units[2].loadModel((byte)3, 200);
            units[3].loadModel((byte)6, 200);
            units[4].loadModel((byte)7, 400);
            units[5].loadModel((byte)4, 500);
            TexturedQuad.setColor(1530010);
            break;
         case 4:
            units[0] = new PlaneUnit(2, 0);
            units[1] = new MissileLauncher(5, 11);
            units[2] = new MissileLauncher(5, 11);
            units[3] = new MissileLauncher(5, 11);
            units[4] = new MissileLauncher(5, 0);
            units[5] = new MissileLauncher(5, 0);
            units[0].loadModel((byte)5, 500);
            units[1].loadModel((byte)8, 200);
            units[2].loadModel((byte)2, 300);
            units[3].loadModel((byte)0, 200);
            units[4].loadModel((byte)9, 400);
            units[5].loadModel((byte)10, 400);
            TexturedQuad.setColor(12897499);
            break;
         case 5:
            units[0] = new PlaneUnit(5, 0);
            units[1] = new PlaneUnit(5, 7);
            units[2] = new PlaneUnit(6, 12);
            units[3] = new PlaneUnit(2, 0);
            units[4] = new PlaneUnit(5, 0);
            units[5] = new PlaneUnit(3, 0);
            units[0].loadModel((byte)2, 300);
            units[1].loadModel((byte)0, 200);
            units[2].loadModel((byte)3, 400);
            units[3].loadModel((byte)5, 500);
            units[4].loadModel((byte)4, 400);
            units[5].loadModel((byte)6, 1000);
            TexturedQuad.setColor(8771582);
         }

         // Runs after any level's units are built; the empty default only ends the fallthrough.
         GameResources.slotData.clearStarsFromLevel();
      default:
      }
   }

   /**
    * Second staged step. At scrollX 95 the round timers, scenery and shots are reset. At 125 the
    * per-level unit counts, paths and phase values are set. The camera is placed once scrollX is
    * past the screen width and the arrival has ended.
    */
   final void startLevel() {
      switch(GameScreen.scrollX) {
      // Resets the clock to 60 s with 1000 ms to the next drop, plus powers, scenery and shots. It
      // then breaks out through default, so this call never runs the 125 step.
      case 95:
         sway = 0;
         this.secondsLeft = 60;
         this.roundTimer = 60000;
         this.msUntilTick = 1000;
         powers.reset();
         Powers.resetSparkles();
         AirUnit.loadLevel(level);
         barWidth = width - 130;
         terrainScenery.resetStage();
         // Both at 6 makes the shot range empty but starts it at the second half. The first fire
         // press then sets spawnLimit to 12 and fires slots 6–11.
         this.firstIndex = 6;
         this.spawnCount = 6;
         terrainScenery.layoutModels();

         // Parks every shot at the origin, at the turret height of 6 used when shots spawn.
         int index = 24;
         while(--index >= 0) {
            sprites[index].setPosition(0.0F, 6.0F, 0.0F);
         }

         if(bomb != null) {
            bomb.setPosition(0.0F, 0.0F, 0.0F);
         }

         aimRight = false;
         aimLeft = false;
         aimUp = false;
         banner.reset();
         // Replaying a level below unlockedLevel clears the missile and bomb stock and lowers
         // unlockedLevel to this level.
         if(level < unlockedLevel) {
            bombInFlight = false;
            missileInFlight = false;
            this.readyToFire = true;
            bombCount = 0;
            missileCount = 0;
            bombArmed = false;
            missileArmed = false;
            resetPending = true;
            Powers.applyTexCoords(0);
            unlockedLevel = (byte)level;
         }
      default:
         break;
      case 125:
         // update sets levelComplete when fuel reaches 0. Here it clears all weapons, the double
         // barrel and the shot range before the level restarts.
         if(levelComplete) {
            bombInFlight = false;
            missileInFlight = false;
            this.readyToFire = true;
            bombCount = 0;
            missileCount = 0;
            bombArmed = false;
            missileArmed = false;
            doubleBarrel = 0;
            resetPending = true;
            doubleShotActive = false;
            Powers.resetSparkles();
            Powers.applyTexCoords(0);
            levelComplete = false;
            this.spawnCount = 0;
            this.spawnLimit = 6;
         }

         // Read as inclusive ranges, each level's reset pairs add up to its unitsLeft: 5+5+5+5 =
         // 20 on level 1, and 4+7+6+6+5+7 = 35 on level 4. Keep both in step when editing.
         switch(level) {
         case 1:
            unitsLeft = 20;
            destroyedCount = 0;
            units[0].reset((byte)0, (byte)4);
            units[1].reset((byte)5, (byte)9);
            units[2].reset((byte)10, (byte)14);
            units[3].reset((byte)15, (byte)19);
            healthMark = 15;
            powerMark = 9;
            BannerRenderer.finished = true;
            BannerRenderer.lineIndex = 4;
            break;
         case 2:
            unitsLeft = 26;
            destroyedCount = 0;
            units[0].reset((byte)0, (byte)2);
            units[1].reset((byte)3, (byte)5);
            units[2].reset((byte)6, (byte)8);
            units[3].reset((byte)0, (byte)6);
            units[4].reset((byte)7, (byte)13);
            units[5].reset((byte)14, (byte)16);
            healthMark = 16;
            powerMark = 10;
            break;
         case 3:
            unitsLeft = 30;
            destroyedCount = 0;
            units[0].reset((byte)0, (byte)3);
            units[1].reset((byte)4, (byte)7);
            units[2].reset((byte)8, (byte)11);
            units[3].reset((byte)12, (byte)21);
            units[4].reset((byte)22, (byte)26);
            units[5].reset((byte)0, (byte)2);
            healthMark = 10;
            powerMark = 19;
            BannerRenderer.finished = true;
            BannerRenderer.lineIndex = 7;
            break;
         case 4:
            unitsLeft = 35;
            destroyedCount = 0;
            units[0].reset((byte)0, (byte)3);
            units[1].reset((byte)0, (byte)6);
            units[2].reset((byte)7, (byte)12);
            units[3].reset((byte)13, (byte)18);
            units[4].reset((byte)19, (byte)23);
            units[5].reset((byte)24, (byte)30);
            BannerRenderer.finished = true;
            BannerRenderer.lineIndex = 9;
            healthMark = 10;
            powerMark = 24;
            break;
         case 5:
            unitsLeft = 26;
            destroyedCount = 0;
            units[0].reset((byte)0, (byte)2);
            units[1].reset((byte)3, (byte)7);
            units[2].reset((byte)8, (byte)12);
            units[3].reset((byte)13, (byte)17);
            units[4].reset((byte)18, (byte)21);
            units[5].reset((byte)22, (byte)25);
            healthMark = 18;
            powerMark = 23;
         }
      }

      // The camera is placed only after scrollX passes the screen width and the arrival is over.
      // Level 5 uses a far clip of 32 instead of 60.
      if(GameScreen.scrollX > width && !GameScreen.arriving) {
         if(level == 5) {
            CameraRig.resetMatrix();
            CameraRig.setPerspective(57.0F, 0.1F, 32.0F);
         } else {
            CameraRig.resetMatrix();
            CameraRig.setPerspective(57.0F, 0.1F, 60.0F);
         }

         // 0.707 is cos and sin of 45 degrees, so elements 5, 6, 9 and 10 form a 45-degree
         // rotation block. Element 3 starts at 0 to match sway 0, because tick shifts it by 0.03
         // per sway step.
         CameraRig.setMatrixElement(3, 0.0F);
         CameraRig.setMatrixElement(7, 7.0F);
         CameraRig.setMatrixElement(11, 0.55F);
         CameraRig.setMatrixElement(5, 0.707F);
         CameraRig.setMatrixElement(6, 0.707F);
         CameraRig.setMatrixElement(9, -0.707F);
         CameraRig.setMatrixElement(10, 0.707F);
         CameraRig.applyCamera();
         // Setting both times to now keeps tick's first frameTime near zero, instead of counting
         // the time setup took.
         lastTime = currentTime = System.currentTimeMillis();
         turret.resetTransform();
         turret.setScale(0.052F, 0.052F, 0.052F);
         turret.setPosition(0.0F, 6.0F, 0.0F);
         turret.rotate(30.0F, -1.0F, 0.0F, 0.0F);
         // A turret time left past 1000, as at the end of the 1400 ms destruction animation, goes
         // back to 100 for the normal loop.
         if(turret.time > 1000) {
            turret.time = 100;
         }

         if(level == 1) {
            TexturedQuad.setColor(6323083);
         }
      }

      // Dropping the clouds makes updateEffects build fresh ones the next time fuel is 20 or
      // below.
      if(this.explosion1 != null) {
         this.explosion1 = null;
         this.explosion2 = null;
         this.explosion3 = null;
      }

   }

   protected final void tick() {
      // frameTime is the wall-clock gap since the last tick, and every speed below scales with it,
      // so motion does not depend on frame rate.
      lastTime = currentTime;
      currentTime = System.currentTimeMillis();
      this.frameTime = (int)(currentTime - lastTime);
      this.msUntilTick -= this.frameTime;
      this.roundTimer -= this.frameTime;
      // The countdown stops once no units are left. When it reaches 0, fuel is forced to 0, which
      // starts the turret's death sequence in update.
      if(this.msUntilTick <= 0 && this.secondsLeft > 0 && unitsLeft > 0) {
         --this.secondsLeft;
         this.msUntilTick = 1000;
         if(this.secondsLeft == 0) {
            fuel = 0;
         }
      }

      // The arrow is launched once per round, at 36 s left (a hit then gives a 60 s refill) or
      // at 12 s left (a hit gives 35 s).
      if(this.secondsLeft == 36 && !powers.launched) {
         powers.launched = true;
         this.longRound = true;
      } else if(this.secondsLeft == 12 && !powers.launched) {
         powers.launched = true;
         this.longRound = false;
      }

      // Consume the hit flag once so the refill happens on this tick only.
      powers.updateArrow();
      if(powers.hit) {
         powers.hit = false;
         if(this.longRound) {
            this.roundTimer = 60000;
            this.secondsLeft = 60;
         } else {
            this.roundTimer = 35000;
            this.secondsLeft = 35;
         }

         if(this.secondsLeft >= 60) {
            this.secondsLeft = 60;
         }
      }

      // With a 32 ms frame, speed is 0.03125 while aiming up and about 0.0179 otherwise, so
      // holding up scrolls the ground 1.75 times faster.
      if(aimUp) {
         LandScene.speed = frameTime / 1024.0F;
      } else {
         LandScene.speed = frameTime / 1792.0F;
      }

      // Planes use a larger divisor on level 5, so they move slower there.
      if(level != 5) {
         PlaneUnit.speed = frameTime / 1792.0F;
      } else {
         PlaneUnit.speed = frameTime / 2200.0F;
      }

      // Launchers take the ground speed, so they scroll with the terrain.
      MissileLauncher.speed = LandScene.speed;
      if(aimLeft && sway > -13) {
         --sway;
         turret.addPosition(-0.06F, 0.0F, 0.0F);
         turret.rotate(-2.0F, 0.0F, -0.3F, 1.0F);
         CameraRig.addMatrixElement(3, -0.03F);
         CameraRig.applyCamera();
      }

      if(aimRight && sway < 13) {
         ++sway;
         turret.addPosition(0.06F, 0.0F, 0.0F);
         turret.rotate(2.0F, 0.0F, -0.3F, 1.0F);
         CameraRig.addMatrixElement(3, 0.03F);
         CameraRig.applyCamera();
      }

      // One shot spawns per tick until spawnLimit, so one press fires a burst of six. With
      // doubleBarrel set and no reset pending, the pair sits 0.1 to each side of the turret in
      // slots i and i+12. Once the limit is reached firing is cleared.
      if(firing && this.spawnCount < this.spawnLimit) {
         if(doubleBarrel != 0 && !resetPending) {
            sprites[this.spawnCount].setPosition(turret.getPositionComponent(0) - 0.1F, 6.0F, turret.getPositionComponent(2));
            sprites[this.spawnCount + 12].setPosition(turret.getPositionComponent(0) + 0.1F, 6.0F, turret.getPositionComponent(2));
            ++this.spawnCount;
         } else {
            sprites[this.spawnCount++].setPosition(turret.getPositionComponent(0), 6.0F, turret.getPositionComponent(2));
         }
      } else {
         firing = false;
      }

      // Holding up moves the turret forward 0.02 per tick to z -0.5, which takes 25 ticks. Letting
      // go moves it back to z 0.
      if(aimUp) {
         if(turret.getPositionComponent(2) > -0.5F) {
            turret.addPosition(0.0F, 0.0F, -0.02F);
         }
      } else if(turret.getPositionComponent(2) < 0.0F) {
         turret.addPosition(0.0F, 0.0F, 0.02F);
      }

      // Only units whose state is 1 are tested against shots, bombs and missiles.
      if(unitsLeft > 0) {
         terrainScenery.updateModels();
         units[0].update();
         units[1].update();
         units[2].update();
         units[3].update();
         if(units[0].state == 1) {
            this.checkHits(0);
         }

         if(units[1].state == 1) {
            this.checkHits(1);
         }

         if(units[2].state == 1) {
            this.checkHits(2);
         }

         if(units[3].state == 1) {
            this.checkHits(3);
         }

         if(level > 1) {
            units[4].update();
            units[5].update();
            if(units[4].state == 1) {
               this.checkHits(4);
            }

            if(units[5].state == 1) {
               this.checkHits(5);
            }
         }

         powers.updateCurrent();
      } else {
         // No units left: the turret tumbles away before the screen changes.
         if(turret.getPositionComponent(2) > -0.2F) {
            turret.addPosition(0.0F, 0.0F, -0.05F);
            turret.rotate(1.0F, 1.0F, 0.0F, 0.0F);
            turret.addPosition(0.05F, 0.01F, -0.05F);
            turret.rotate(-3.0F, 0.0F, 1.0F, 0.0F);
         } else if(turret.getPositionComponent(2) > -2.0F) {
            // spinStep runs 4, 3, 2, 1, 0 and then repeats 3, 2, 1, 0, since any value below 0
            // becomes 3.
            --this.spinStep;
            this.spinStep = this.spinStep < 0?3:this.spinStep;
            turret.rotate(1.0F, 1.0F, 0.0F, 0.0F);
            turret.addPosition(-0.03F, 0.01F, -0.05F);
            turret.rotate((float)this.spinStep, 0.0F, 1.0F, 0.0F);
         } else if(turret.getPositionComponent(2) > -3.0F) {
            ShipScreen.screenState = 1;
            ShipScreen.subState = 8;
            leftLabel = 32;
            rightLabel = 22;
            sway = 0;
            GameView.currentScene = 3;
         }

         // Input and the shot range are cleared on every tick of the exit, so no shot can spawn
         // while the turret leaves.
         aimLeft = false;
         aimRight = false;
         firing = false;
         this.spawnCount = 0;
         this.firstIndex = 0;
      }

   }

   /**
    * Anchor 20 is Graphics.TOP | Graphics.LEFT, and transform 0 is no transform.
    */
   protected final void paint() {
      if(BannerRenderer.finished) {
         banner.updateBanner();
      }

      graphics.drawImage(GameResources.healthImage, 130, height - 20, 20);
      graphics.drawImage(GameResources.scoreImage, 0, height - 20, 20);
      banner.drawNumber(AirUnit.score, 71, height - 16);
      banner.drawNumber(ShipScreen.starCount, 109, height - 16);
      // A barWidth-wide region of emptyImage is drawn over the health image at x 130, so the drawn
      // strip grows and shrinks with fuel.
      graphics.drawRegion(GameResources.emptyImage, 0, 0, barWidth, 20, 0, 130, height - 20, 20);
      // Shows the count minus one, because the press that takes the count to 0 disarms instead of
      // firing. A bombCount of 3 shows 2, matching the two drops left, and the icon is hidden at
      // 1.
      if(bombArmed && bombCount != 1) {
         // The left 40 px of missileImage are drawn for bombs and the right 40 px for missiles.
         graphics.drawRegion(missileImage, 0, 0, 40, 15, 0, 0, 5, 20);
         banner.drawNumber(bombCount - 1, 35, 4);
      }

      if(missileArmed && missileCount != 1) {
         graphics.drawRegion(missileImage, 40, 0, 40, 15, 0, 0, 23, 20);
         banner.drawNumber(missileCount - 1, 33, 22);
      }

      graphics.drawImage(this.fuelBarImage, width - 74, 0, 0);
      // The timer bar is secondsLeft pixels wide, so it is 60 px at a full round, inside the frame
      // drawn at width - 74.
      graphics.drawRegion(this.emptyBarImage, 0, 0, this.secondsLeft, 16, 0, width - 60, 0, 0);
   }

   public final void update() {
      try {
         graphics3D.bindTarget(graphics);
         graphics3D.clear(background);
         LandScene.renderModels();
         units[0].render();
         units[1].render();
         units[2].render();
         units[3].render();
         if(level > 1) {
            units[4].render();
            units[5].render();
         }

         // Each frame every live shot moves -3.5 in z, and also -0.5 in y on levels 2 to 4. Its
         // twin moves the same way when doubleBarrel is set.
         int index = this.firstIndex;

         while(index < this.spawnCount) {
            if(level != 1 && level != 5) {
               sprites[index].translate(0.0F, -0.5F, -3.5F);
            } else {
               sprites[index].translate(0.0F, 0.0F, -3.5F);
            }

            sprites[index].render();
            if(doubleBarrel != 0) {
               if(level != 1 && level != 5) {
                  sprites[index + 12].translate(0.0F, -0.5F, -3.5F);
               } else {
                  sprites[index + 12].translate(0.0F, 0.0F, -3.5F);
               }

               sprites[index + 12].render();
            }

            // A main shot past z -2.5 advances firstIndex, which retires it from later frames and
            // from checkHits.
            if(sprites[index].getPositionComponent(2) < -2.5F) {
               ++this.firstIndex;
            }

            ++index;
         }

         // The bomb moves -0.04 in z per frame. Past -2.5 it returns to the turret and a new drop
         // is allowed.
         if(bombInFlight) {
            this.bombReady = false;
            bomb.addPosition(0.0F, 0.0F, -0.04F);
            bomb.time += frameTime;
            bomb.advanceAndRender();
            if(bomb.getPositionComponent(2) < -2.5F) {
               bombInFlight = false;
               this.bombReady = true;
               bomb.setPosition(turret.getPositionComponent(0), turret.getPositionComponent(1), turret.getPositionComponent(2));
            }
         }

         if(this.missileInFlight) {
            this.readyToFire = false;
            if(this.targetIndex > -1) {
               // Home in on the targeted unit.
               Model3D target;
               float dx = (target = units[this.targetIndex].model).getPositionComponent(0) - missile.getPositionComponent(0);
               float dy = target.getPositionComponent(1) - 6.0F;
               float dz = target.getPositionComponent(2) - missile.getPositionComponent(2);
               // Each frame the missile covers 15% of its remaining offset, so a gap of 0.5 in x
               // and in z shrinks to 0.425 in each. It hits when the squared x/z distance is at
               // most 0.04, a radius of 0.2.
               float distanceSq = dx * dx + dz * dz;
               missile.addPosition(0.15F * dx, 0.15F * dy, 0.15F * dz);
               if(0.2F * 0.2F >= distanceSq) {
                  this.missileInFlight = false;
                  this.readyToFire = true;
                  missile.setPosition(0.0F, 8.0F, 0.0F);
                  // State 2 with durability 0 is the state checkHits reads as a kill.
                  units[this.targetIndex].state = 2;
                  units[this.targetIndex].durability = 0;
               }
            } else if(this.targetIndex == -1) {
               missile.addPosition(0.0F, 0.0F, -0.4F);
               missile.time += frameTime;
               missile.advanceAndRender();
               if(missile.time >= 200) {
                  missile.time = 0;
               }

               if(missile.getPositionComponent(2) < -2.5F) {
                  this.missileInFlight = false;
                  this.targetIndex = 0;
                  this.readyToFire = true;
                  missile.setPosition(0.0F, 8.0F, 0.0F);
               }
            }

            missile.render();
            // Any position more than 2.5 ahead, behind z 0 or below y 5 ends the flight and parks
            // the missile at (0, 8, 0).
            if(missile.getPositionComponent(2) < -2.5F || missile.getPositionComponent(2) > 0.0F || missile.getPositionComponent(1) < 5.0F) {
               this.missileInFlight = false;
               this.targetIndex = 0;
               this.readyToFire = true;
               missile.setPosition(0.0F, 8.0F, 0.0F);
            }
         }

         powers.update();
         // Above 20 fuel the turret animation loops from 100 to 400. From 1 to 20 the cloud
         // effects are added.
         if(fuel > 20) {
            if(turret.time > 400) {
               turret.time = 100;
            }

            turret.advanceAndRender();
            turret.time += frameTime;
         } else if(fuel < 21 && fuel > 0) {
            if(turret.time > 400) {
               turret.time = 100;
            }

            turret.advanceAndRender();
            turret.time += frameTime;
            this.updateEffects();
         } else {
            // At fuel 0 or below, the animation runs at half speed with clouds. Past 1400 it
            // leaves for scene 3, clears the weapons and sets levelComplete, so startLevel's 125
            // step resets the level.
            turret.time = (short)(turret.time + frameTime * 0.5F);
            turret.advanceAndRender();
            this.updateEffects();
            if(turret.time > 1400) {
               ShipScreen.screenState = 2;
               ShipScreen.subState = 10;
               turret.time = 100;
               leftLabel = 51;
               rightLabel = 22;
               sway = 0;
               bombInFlight = false;
               missileInFlight = false;
               this.readyToFire = true;
               bombCount = 0;
               missileCount = 0;
               bombArmed = false;
               missileArmed = false;
               levelComplete = true;
               resetPending = true;
               GameView.currentScene = 3;
            }
         }
      } catch (Exception e) {
         System.out.println("Object" + e);
      } finally {
         graphics3D.releaseTarget();
      }

   }

   /**
    * The negative cases are device soft and arrow keys.
    */
   protected final void keyPressed(int keyCode) {
      switch(keyCode) {
      // The soft keys leave for scene 3 with ShipScreen state 0. The aim flags are cleared so the
      // turret does not keep moving on return.
      case -21:
      case -6:
         leftLabel = 69;
         rightLabel = 69;
         ShipScreen.screenState = 0;
         topBarY = height;
         bottomBarY = 0;
         ShipScreen.subState = 0;
         GameView.currentScene = 3;
         aimUp = false;
         aimLeft = false;
         aimRight = false;
         break;
      case -5:
      case Canvas.KEY_NUM5:
         // A press starts a burst only when none is running and fuel is left. From spawnCount 6
         // the limit becomes 12, firing slots 6–11. From 12 the limit becomes 6, and once
         // firstIndex reaches 12 both rewind to 0, so tick fires slots 0–5. If shots are still
         // flying, tick clears firing without spawning.
         if(!firing && fuel > 0) {
            firing = true;
            if(this.spawnCount == 6) {
               this.spawnLimit = 12;
            } else if(this.spawnCount == 12) {
               this.spawnLimit = 6;
            }
         }

         if(this.firstIndex >= 12) {
            this.firstIndex = 0;
            this.spawnCount = 0;
            return;
         }
         break;
      case -4:
      case Canvas.KEY_NUM6:
         if(fuel > 0) {
            aimRight = true;
         }
         break;
      case -3:
      case Canvas.KEY_NUM4:
         if(fuel > 0) {
            aimLeft = true;
         }
         break;
      case -2:
      // The down keys have no action.
      case Canvas.KEY_NUM8:
         break;
      case -1:
      case Canvas.KEY_NUM2:
         if(fuel > 0) {
            aimUp = true;
            return;
         }
         break;
      case Canvas.KEY_POUND:
         if(missileArmed && this.readyToFire) {
            // Pick the nearest active unit ahead of the turret; -1 when none is close enough.
            int nearestDistance = 10;
            int nearestIndex = -1;

            for(int index = 0; index < 6; ++index) {
               int distance;
               if(units[index].state == 1 && units[index].model.getPositionComponent(2) < 0.0F) {
                  // Truncated squared x/z distance: a dx of 2 and a dz of 1.5 give 6.25, truncated
                  // to 6, which is within 10. Inactive units and units behind the turret get 11
                  // and are never chosen. Because the compare is >=, a tie goes to the higher
                  // index.
                  distance = (int)((turret.getPositionComponent(0) - units[index].model.getPositionComponent(0)) * (turret.getPositionComponent(0) - units[index].model.getPositionComponent(0)) + (turret.getPositionComponent(2) - units[index].model.getPositionComponent(2)) * (turret.getPositionComponent(2) - units[index].model.getPositionComponent(2)));
               } else {
                  distance = 11;
               }

               if(nearestDistance >= distance) {
                  nearestDistance = distance;
                  nearestIndex = index;
               }
            }

            this.targetIndex = nearestIndex;
            // The missile starts at the turret even on the press that disarms, though it only
            // flies while missileCount stays above 0.
            missile.setPosition(turret.getPositionComponent(0), turret.getPositionComponent(1), turret.getPositionComponent(2));
            if(--missileCount != 0) {
               this.missileInFlight = true;
               return;
            }

            this.missileInFlight = false;
            missileArmed = false;
            missileCount = 0;
            return;
         }
         break;
      case Canvas.KEY_STAR:
         if(bombArmed && this.bombReady) {
            bomb.setPosition(turret.getPositionComponent(0), turret.getPositionComponent(1), turret.getPositionComponent(2));
            // Same rule as missiles: the press that takes bombCount to 0 disarms instead of
            // dropping a bomb, and leaves the next stock ready to drop.
            if(--bombCount != 0) {
               bombInFlight = true;
               return;
            }

            bombArmed = false;
            this.bombReady = true;
            bombCount = 0;
            bombInFlight = false;
         }
      }

   }

   /**
    * The fire key has no release case; tick ends the burst by itself when spawnLimit is reached.
    */
   protected final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -7:
         break;
      case -6:
         break;
      case -4:
      case Canvas.KEY_NUM6:
         aimRight = false;
         break;
      case -3:
      case Canvas.KEY_NUM4:
         aimLeft = false;
         break;
      case -1:
      case Canvas.KEY_NUM2:
         aimUp = false;
      default:
      }

   }

   /**
    * Tests each live shot, and its twin when doubleShotActive is set, against one unit. A shot
    * that hits is parked at z -3, beyond the -2.5 cutoff update uses to retire shots.
    */
   private void checkHits(int unitIndex) {
      int index = this.firstIndex;

      while(index < this.spawnCount) {
         if(doubleShotActive && units[unitIndex].checkCollision(index + 12)) {
            sprites[index + 12].setPosition(0.0F, 6.0F, -3.0F);
         }

         if(units[unitIndex].checkCollision(index)) {
            sprites[index].setPosition(0.0F, 6.0F, -3.0F);
         }

         ++index;
      }

      // Bombs can only hit on levels 3 to 5. A kill sends the bomb back to the turret, ready for
      // another drop.
      if(bombInFlight && (level == 3 || level == 4 || level == 5)) {
         units[unitIndex].checkBombHit();
         if(units[unitIndex].state == 2) {
            bombInFlight = false;
            this.bombReady = true;
            bomb.setPosition(turret.getPositionComponent(0), turret.getPositionComponent(1), turret.getPositionComponent(2));
         }
      }

      // Missile hits are checked here only on levels 4 and 5. A kill ends the flight and sets
      // missileArmed back to true.
      if(this.missileInFlight && (level == 4 || level == 5)) {
         units[unitIndex].checkMissileHit();
         if(units[unitIndex].state == 2) {
            this.missileInFlight = false;
            missileArmed = true;
            this.readyToFire = true;
            missile.setPosition(turret.getPositionComponent(0), turret.getPositionComponent(1), turret.getPositionComponent(2));
         }
      }

   }

   /**
    * Builds the three clouds on first use after startLevel cleared them, then advances each once
    * per call. update calls it only while fuel is 20 or below.
    */
   private final void updateEffects() {
      if(this.explosion1 == null) {
         System.out.println();
         this.explosion1 = new CloudLayer();
         this.explosion2 = new CloudLayer();
         this.explosion3 = new CloudLayer();
      }

      this.explosion1.update();
      this.explosion2.update();
      this.explosion3.update();
   }

   /**
    * The sum is truncated toward zero and capped at 100 only from above. With a width of 240, fuel
    * 50 gives a barWidth of 50 * 110 / 100 = 55. Fuel below 0 keeps barWidth at 0, and update
    * treats it like 0.
    */
   static final void adjustFuel(float amount) {
      fuel = (int)((float)fuel + amount);
      if(fuel > 100) {
         fuel = 100;
      }

      barWidth = fuel * (width - 130) / 100;
      if(barWidth < 0) {
         barWidth = 0;
      }

   }

   protected final void release() {
      // Nulls the current level's unit slots. Level 1 keeps its units, and levels above 5 reach
      // the empty default.
      switch(level - 1) {
      case 0:
         return;
      case 1:
         units[0] = null;
         units[1] = null;
         units[2] = null;
         units[3] = null;
         return;
      case 2:
         units[0] = null;
         units[1] = null;
         units[2] = null;
         units[3] = null;
         units[4] = null;
         units[5] = null;
         return;
      case 3:
         units[0] = null;
         units[1] = null;
         units[2] = null;
         units[4] = null;
         units[3] = null;
         units[5] = null;
         return;
      case 4:
         units[0] = null;
         units[1] = null;
         units[2] = null;
         units[3] = null;
         units[4] = null;
         units[5] = null;
         return;
      case 5:
         units[0] = null;
         units[1] = null;
         units[2] = null;
         units[3] = null;
         units[4] = null;
         units[5] = null;
      default:
      }
   }
}
