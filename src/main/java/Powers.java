import java.util.Random;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// bonus items available from destroying planes
// handling bonus types like star, health, gun power
// //////////////////////////////////////////////////////////////////////////////

public final class Powers
{
   // models based on m3g binary data files
   private static Model3D sparkles = new Model3D("/Powers/7s_Sparkles.m3g", 2);
   /**
    * Static, so every Powers instance shares one sparkle effect and one active flag.
    */
   private static boolean sparklesActive;

   public boolean launched;				// is the arrow moving right now?

   private boolean starSpawned;			// true while a bonus item replaces the star
   private boolean collided;				// are sprite and turret colliding

   /**
    * Slots: 0 star, 1 arrow, 2 health, 3 gun power, 4 missile bonus. Slots 5 and 6 are loaded from
    * the Planes folder and handed to GameScreen2 as the bomb and missile.
    */
   private Model3D[] models = new Model3D[7];
   
   private byte current;				// index to currently active model
   private float dx, dz;				// determine distance
   private float distSq;				// distance * distance

   boolean hit; 						// true if the arrow reached the turret
                                         
   /**
    * Loading happens when the object is built. A missing file throws from Model3D.load and aborts
    * construction.
    */
   public Powers()
   {
      for (int j = 0; j < 7; j++) models[j] = new Model3D();
      models[0].load("/Powers/7s_Star.m3g", 2);
      models[0].setHighlightTexture();
      models[1].load("/Powers/7s_Arrow.m3g", 2);
      models[1].setHighlightTexture();
      models[2].load("/Powers/7s_Health.m3g", 2);
      models[2].setHighlightTexture();
      models[3].load("/Powers/7s_Bulletpower.m3g", 2);
      models[3].setHighlightTexture();
      models[4].load("/Powers/7s_Missile.m3g", 2);
      models[4].setHighlightTexture();
      models[5].load("/Planes/7s_Missile.m3g", 2);
      models[5].setHighlightTexture();
      models[6].load("/Planes/7s_FireBall.m3g", 2);
      models[6].setHighlightTexture();
      
      current = 0;      // select first using like model[current]
            
      // set scales for bonus objects in level
      for (int j = 0; j < 5; j++) models[j].setScale(0.1f, 0.1f, 0.1f); 

      // setup alpha blend for sparkles and scale to suit
      sparkles.applyBlendMode();
      sparkles.setScale(0.1f, 0.1f, 0.1f); 
   }

   // reset everything back to default position etc as if 1st level for first run

   final void reset()
   {
      current = 0;   // start with star   index to currently active model
      models[0].setPosition(0.2f, 6.0f, -6.0f);       // star z base on axis      
      models[1].setPosition(0.3f, 6.0f, -3.3f);       // dont collide with star
      hit = false;
      launched = false;
      starSpawned = false;
   }

   // reset sparkles back to off for new level
   
   static void resetSparkles()
   {
      sparkles.time = 0;
      sparklesActive = false;   // don't show sparkles
   }

   // move current model and handle its collection by the turret
   // //////////////////////////////////////////////////////////////////////////////

   final void updateCurrent()
   {
	   // Moves toward +z at 0.0003 per ms, so a 50 ms frame adds 0.015.
	   models[current].addPosition(0.0f, 0.0f, Scene.frameTime * 0.0003f);

       // The test uses only the x/z plane with radius 0.1, so height is ignored.
       collided = isWithin(GameScreen2.turret, models[current], 0.1f);  // collision turret vs collect object

	   if (collided)					 // collide turret & object
	   {
	      // The star counts only while no bonus has replaced it.
	      if ((current == 0) && (!starSpawned))	  // collect star
	      {
			   ShipScreen.starCount++;				  // found star
	      }
	      else if (current == 2)  // collect bonus health
	      {
			 if (GameScreen2.level != 5) GameScreen2.adjustFuel(30.0f);   // add 30 to fuel, not in level 5
			 else GameScreen2.adjustFuel(70.0f);  // add 70 to fuel in level 5
	      }
	      else if ((current == 3) || (current == 4))  // collect bonus gun power + or missile power
	      {
			 // The level decides the power kind: 1 gives double shot, 2 gives the textured double
			 // shot, 3 gives a bomb, and 4 or 5 give a missile. Other levels leave doubleBarrel
			 // unchanged.
			 if (GameScreen2.level == 1) GameScreen2.doubleBarrel = 1;
			 else if (GameScreen2.level == 2) GameScreen2.doubleBarrel = 2;					 
			 else if (GameScreen2.level == 3) GameScreen2.doubleBarrel = 3;
			 else if ((GameScreen2.level == 4) || (GameScreen2.level == 5))
				 GameScreen2.doubleBarrel = 4;

			 // missile / bomb
	         if (GameScreen2.doubleBarrel == 4)			// missile
			 {
	            GameScreen2.missile = models[6];
		        GameScreen2.missile.setScale( 0.052f, 0.053f, 0.053f);
		        // rotate post-multiplies onto the same model at each pickup, but a 180 degree turn
		        // about x only flips the signs of the diagonal that setScale writes again, so every
		        // pickup ends in the same orientation.
		        GameScreen2.missile.rotate(180.0f,1.0f,0.0f,0.0f);
	            GameScreen2.missile.setPosition(GameScreen2.turret.getPositionComponent(0),
	                                   GameScreen2.turret.getPositionComponent(1),
	                                   GameScreen2.turret.getPositionComponent(2) );
	            // The first pickup gives 6 missiles and each later one adds 5.
	            if (GameScreen2.missileCount == 0) GameScreen2.missileCount = 6;
	            else GameScreen2.missileCount += 5;
	            GameScreen2.missileArmed = true;
			 }
	         else if (GameScreen2.doubleBarrel == 3)		// bomb
	         {
	            GameScreen2.bomb = models[5];
		        GameScreen2.bomb.setScale( 0.15f, 0.15f, 0.15f);
		        GameScreen2.bomb.rotate(180.0f,1.0f,0.0f,0.0f);
	            GameScreen2.bomb.setPosition(GameScreen2.turret.getPositionComponent(0),
	                                   GameScreen2.turret.getPositionComponent(1),
	                                   GameScreen2.turret.getPositionComponent(2) );
	            GameScreen2.bombArmed = true;
	            GameScreen2.bombCount = 6;		// 6 missiles / bombs
	            BannerRenderer.finished = true;	
	            BannerRenderer.lineIndex = 11;
	         }
	         else if (GameScreen2.doubleBarrel == 2)   // doubleshot power 2
			 {
	        	 Powers.applyTexCoords(1);
				 GameScreen2.doubleShotActive = true;
	             GameScreen2.resetPending = false;
			 }
	         else if (GameScreen2.doubleBarrel == 1)   // standard double shot  power 1
			 {
				 GameScreen2.doubleShotActive = true;
	             GameScreen2.resetPending = false;
			 }
	      }
	   }
	   // recycle a model above certain position on Z
	   if ((models[current].getPositionComponent(2) > 0.5f) || (collided))
	   {
		   // x lies in [0, 0.6]. Values above 0.6 map to (-0.2, -0.6), so 0.9 becomes -0.5.
		   float x = new Random().nextFloat();
		   if (x > 0.6f) x = 0.0f - (x-0.4f);     // allow negative offsets
		   
		   // healthMark takes precedence over powerMark. Moving each one to 110 makes sure its bonus
		   // spawns only once.
		   if (GameScreen2.healthMark == 100)	// replace current star/arrow by bonus health
		   {
			   current = 2;   		  				 // use health model
		       models[current].setPosition(x, 6.0f, -3.8f);   // health bonus
			   BannerRenderer.finished = true;
			   BannerRenderer.lineIndex = 12;
			   GameScreen2.healthMark = 110;				// advance from 100 to 110
			   starSpawned = true;						// disable future stars
		   }
		   else if (GameScreen2.powerMark == 100)	// replace current star/arrow by bonus gun power
		   {
			   if (GameScreen2.level < 3) current = 3;	 // use bonus gun power   level 1 & 2 - bullet bonus
			   else current = 4;								     // use missile
			   
		       models[current].setPosition(x, 6.0f, -4.1f);   // gun power bonus
			   BannerRenderer.finished = true;
			   BannerRenderer.lineIndex = 13;
			   GameScreen2.powerMark = 110;					 // advance from 100 to 110
			   starSpawned = true;							 // disable future stars
		   }
		   else // nothing special to appear - proceed with current model
		   {
		      // After a bonus is used or missed, the star returns with starSpawned cleared so it
		      // can be collected again.
		      if (current >= 2)   // bonus was shown => back to star
		      {
		    	 current = 0;
		    	 starSpawned = false;
		      }
		      models[current].setPosition(x, 6.0f, -7.0f);
		   }
       }

       // if collide with player first then armed sparkles will show.
       if (collided) sparklesActive = true;   
   }

   // update arrow model if launched
   // //////////////////////////////////////////////////////////////////////////////

   final void updateArrow()
   {
	   if (launched)
	   {
		   models[1].addPosition(0.0f, 0.0f, Scene.frameTime * 0.0003f);
		   // The arrow uses a tighter 0.08 radius than the pickups.
		   hit = isWithin(GameScreen2.turret, models[1], 0.08f);		// collision arrow vs turret
	   }
       // recycle a  arrow model above certain position on Z
       if ((models[1].getPositionComponent(2) > 0.5f) || (hit))
       {  
  		   models[1].setPosition(0.0f, 6.0f, -3.5f);
 		   launched = false;   
       }

       // if collide with player first then armed sparkles will show.
       if (hit) sparklesActive = true;   
   }

   // draw current model (version 1 - automatically animates object)
   // ////////////////////////////////////////////////////////////////////////////

   final void update()
   {
       // Together with the extra 10 inside advanceAndRender, this restarts the loop once time is
       // past 1990.
       models[current].time += Scene.frameTime; // increment animation time
       models[current].advanceAndRender();

       if (models[current].time > 1990)  /* loop back to beginning */        // loops animation
       {
          models[current].time = 0;  /* restart at zero */
       }

       // reset sparkles after their animation time runs out
       if (sparkles.time >= 200)
       {
          sparkles.time = 0;
          sparklesActive = false;   // stop showing sparkles
       }

       // draw arrow model
       models[1].render();
       
       // play sparkle animation at turret position
       if (sparklesActive)
       {
          sparkles.advanceAndRender();
          // The new position is set after the draw, so this frame uses the previous position.
          sparkles.setPosition(GameScreen2.turret.getPositionComponent(0), 6.0f, GameScreen2.turret.getPositionComponent(2));
       }
     }

	// check functions to determine collisions between objects
	// ////////////////////////////////////////////////////////////////////////////
   
	private boolean isWithin(Model3D first, Model3D second, float distance)
	{
      dx = first.getPositionComponent(0) - second.getPositionComponent(0);
      dz = first.getPositionComponent(2) - second.getPositionComponent(2);
      distSq = (dx * dx) + (dz * dz);				// squared distance, no sqrt needed
	  // Comparing squared values avoids a square root. The boundary counts as a hit.
	  if ((distance*distance) >= distSq) return true;  
	  return false;   
	}

	// changes uv mapping of the bullet sprites
	// ////////////////////////////////////////////////////////////////////////////

    public static void applyTexCoords(int typeOfBonus)
    {
        // change UV map used for image inside VertexBuffer
        VertexArray vArray = new VertexArray(4, 2, 2);
       if (typeOfBonus == 0)
       {
           vArray.set(0, 4, new short[] { 68,  9, 75,  9, 75, 26, 68, 26 });
       }
       else
       {
           vArray.set(0, 4, new short[] { 76, 112, 84, 112, 84, 120, 76, 120 });
       }

       int countbullets = 24;  // 24 bullet sprites
       // This walks sprites 23 down to 0, so GameScreen2.sprites needs at least 24 entries, each
       // with a Mesh root.
       while (--countbullets >= 0)
       {
          Mesh mesh = (Mesh) GameScreen2.sprites[countbullets].root;
    	  VertexBuffer vb = mesh.getVertexBuffer();
          // note: need to scale this value - scaling down from 128x128 to 1x1
          vb.setTexCoords(0, vArray, 1.0f / 128.0f, null);
       }
    }
}
