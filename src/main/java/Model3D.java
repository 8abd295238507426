import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * Wraps one loaded M3G node together with its own Transform, so the same root can be drawn at any
 * place, scale and angle by passing that transform to render.
 */
public class Model3D
{
   /**
    * This is either a Group or a Mesh taken from a loaded World. It stays null when no such child
    * exists.
    */
   public Node root;					/* the root node of the model */
   /**
    * A short wraps past 32767. Since advanceAndRender adds 10 per call, callers have to reset this
    * value, as Powers does when it passes 1990.
    */
   public short time = 0;				/* animation time counter */

   /**
    * transformation used when rendering the model
    */
   protected Transform transform = new Transform();
   // highly-used temporary variable for getting/setting transform data
   private float[] matrix = new float[16];

   /**
    * Leaves root null, so load or copyRootFrom has to run before any render, animate or texture
    * call.
    */
   public Model3D() { }

   /**
   * Loads an M3G model from a file.
   * @param filename name of the file
   * @param camera extra flag, not used when loading
   */
   public Model3D(String filename, int camera)
   {
      // The camera argument is passed on to load, which never reads it.
      load(filename, camera);
   }

   // load "world" of m3g using loader to get root object and any children
   public final void load(String filename, int camera)
   {
      // When Loader.load throws, the message is printed and this value stays null. The loop below
      // then throws a NullPointerException, so a bad file name still fails out of the constructor.
      Object3D[] m3gObjects = null;
      try
      {
      	m3gObjects = Loader.load(filename);
      }
      catch(Exception e)
      {
         System.out.println(" Loading  M3G  problem   " + filename);  // detect problem
      }

      // now locate root node within the m3g structures that loader has created
      for (int i = 0; i < m3gObjects.length; i++)
      {
         // Only World objects are searched. Any Group or Mesh sitting at the top level of the file
         // is ignored.
         if (m3gObjects[i] instanceof World)
         {
            int j = 0;				// start at the first child
            Node n;
            // This do/while reads child 0 before checking the count, so a World with no children
            // makes getChild(0) throw.
            do
            {
               if ((n = ((World) m3gObjects[i]).getChild(j)) instanceof Group)
               {
                  // Each match overwrites the last one, so root ends up as the last Group or Mesh
                  // child, not the first.
                  root = n;
               }
               else if (n instanceof Mesh)
               {
                  root = n;
               }
               j++;							// move to next index
            }
            while (j < ((World) m3gObjects[i]).getChildCount());         // loop
         }
      }
   }

	// restore texture back to the level texture
	// ////////////////////////////////////////////////////////////////////////////

   public final void resetTexture()
   {
     // Each texture method changes only appearance 0 and texture unit 0. A mesh that has no
     // texture there throws a NullPointerException.
     if (root instanceof Mesh)
     {
        Appearance ap = ((Mesh) root).getAppearance(0);
        ap.getTexture(0).setImage(GameResources.levelTexture);
     }
     else if (root instanceof Group)
     {
        // we could have a group node as root
        Appearance appearance;
        for (int j = 0; j < ((Group) root).getChildCount(); j++)    // go through every child
        {
           // The cast assumes every child of a Group root is a Mesh. A nested Group or a Light
           // child throws ClassCastException.
           appearance = ((Mesh) ((Group) root).getChild(j)).getAppearance(0);
           appearance.getTexture(0).setImage(GameResources.levelTexture);
        }
     }
   }

	// switch texture to the alpha variant
	// ////////////////////////////////////////////////////////////////////////////

   public final void setHighlightTexture()
   {
     if (root instanceof Mesh)
     {
        Appearance ap = ((Mesh) root).getAppearance(0);
        ap.getTexture(0).setImage(GameResources.alphaTexture);  
     }
     else if (root instanceof Group)
     {
        // we could have a group node as root
        Appearance appearance;
        for (int j = 0; j < ((Group) root).getChildCount(); j++)    // go through every child
        {
           appearance = ((Mesh) ((Group) root).getChild(j)).getAppearance(0);
           appearance.getTexture(0).setImage(GameResources.alphaTexture);
        }
     }
   }

	// restore texture back to the level texture (same as resetTexture)
	// ////////////////////////////////////////////////////////////////////////////

   public final void resetTextureAlt()
   {
     if (root instanceof Mesh)
     {
        Appearance ap = ((Mesh) root).getAppearance(0);
        ap.getTexture(0).setImage(GameResources.levelTexture);
     }
     else if (root instanceof Group)
     {
        // we could have a group node as root
        Appearance appearance;
        for (int j = 0; j < ((Group) root).getChildCount(); j++)    // go through every child
        {
           appearance = ((Mesh) ((Group) root).getChild(j)).getAppearance(0);
           appearance.getTexture(0).setImage(GameResources.levelTexture);
        }
     }
   }

	// apply alpha blend mode and alpha texture to this model
	// ////////////////////////////////////////////////////////////////////////////

   public final void applyBlendMode()
   {
     if (root instanceof Mesh)
     {
        Appearance ap = ((Mesh) root).getAppearance(0);
          // Appearance 0 gets its own new CompositingMode with blending enabled and depth testing
          // turned off, so this model draws over geometry that is nearer to the camera.
          CompositingMode cm;					/* compositing mode for this ap. */
          cm = new CompositingMode();
          cm.setBlending(cm.ALPHA);			/* set alpha blending mode */
          cm.setDepthTestEnable(false);
          cm.setColorWriteEnable(true);
          cm.setAlphaWriteEnable(true);

          ap.getTexture(0).setImage(GameResources.alphaTexture);  
          ap.setCompositingMode(cm);			/* apply compositing mode to ap */
     }
     else if (root instanceof Group)
     {
        // we could have a group node as root
        Appearance appearance;

        // A single CompositingMode object is shared by every child. Changing it later affects all
        // of them. Setting it inside the loop only repeats the same values.
        CompositingMode cm;					/* compositing mode shared by all children */
        cm = new CompositingMode();

        for (int j = 0; j < ((Group) root).getChildCount(); j++)    // go through every child
        {
           appearance = ((Mesh) ((Group) root).getChild(j)).getAppearance(0);

          cm.setBlending(cm.ALPHA);			/* set alpha blending mode */
          cm.setDepthTestEnable(false);
          cm.setColorWriteEnable(true);
          cm.setAlphaWriteEnable(true);

          appearance.getTexture(0).setImage(GameResources.alphaTexture);
          appearance.setCompositingMode(cm);		/* apply compositing mode to ap */
        }
     }
   }

	// copy root object from another 3D model   
	// ////////////////////////////////////////////////////////////////////////////
   
   public final void copyRootFrom(Model3D model)
   {
      // Shares the node rather than copying it. Animating or retexturing either model therefore
      // changes both, while each keeps its own transform.
      root = model.root;
   }

	// render model given current transformation (version 1, standard render)
	// ////////////////////////////////////////////////////////////////////////////

	public final void render()
	{
		try
		{
       	// Any render failure, including a null root, is printed and swallowed, so a broken model
       	// just leaves the frame without it.
       	Scene.graphics3D.render(root, transform);
		}
		catch (Exception e)
		{
         System.out.println("Render Exception " + e);
		}
	}

	// animate at a given time and render model given current transformation (version 2)
	// ////////////////////////////////////////////////////////////////////////////

	public final void animateAndRender(int time)
	{
		try
		{
         // The whole subtree is animated to this absolute time in milliseconds before it is drawn.
         root.animate(time);			// local animation time
         Scene.graphics3D.render(root, transform);
		}
		catch (Exception e)
		{
         System.out.println("Render Exception " + e);
		}
	}

	// animate at next frame and draw model using current transformation
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void advanceAndRender() // animate and draw object, increment frame
	{
      // Advances a fixed 10 per frame whatever the frame length, on top of anything the caller
      // added.
      this.time += 10;													// local animation time
	   try
	   {
        root.animate(time);								// local animation time
        Scene.graphics3D.render(root, transform);
	   }
		catch (Exception e)
		{
         System.out.println("Render Exception " + e);
		}
	}

	// set flag in model object to enabled/disabled (for optimisation)
	// ////////////////////////////////////////////////////////////////////////////

	public final void setRenderingEnabled(boolean flag)
	{
       // Throws NullPointerException when no root has been loaded.
       root.setRenderingEnable(flag);
	}

	// reset the model animation to start
	// ////////////////////////////////////////////////////////////////////////////

	public final void resetAnimation()
	{
       	root.animate(0);
	}

	// post-multiply a scale onto the transform
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void scale(float scaleX, float scaleY, float scaleZ)
	{
		// Post-multiplying applies this after the existing rotation and translation in local
		// space. A later translate is then scaled too, for example translate(1,0,0) after
		// scale(2,2,2) moves 2 units.
		transform.postScale(scaleX, scaleY, scaleZ);
	}

	// set the diagonal scale entries of the transform matrix
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void setScale(float scaleX, float scaleY, float scaleZ)
	{
		// This writes the diagonal directly, which throws away any rotation terms already there.
		// It is correct only while the upper-left 3x3 has no rotation.
		transform.get(matrix);
    matrix[0] = scaleX;
    matrix[5] = scaleY;
    matrix[10] = scaleZ;
		transform.set(matrix);
	}

	// add to the diagonal scale entries of the transform matrix
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void addScale(float scaleX, float scaleY, float scaleZ) // add scale elements in transform zoom 3 axis
	{
		transform.get(matrix);
    matrix[0] += scaleX;
    matrix[5] += scaleY;
    matrix[10] += scaleZ;
		transform.set(matrix);
	}

	// post-multiply a rotation about the given axis onto the transform
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void rotate(float angle, float rotX, float rotY, float rotZ)
	{
		transform.postRotate(angle, rotX, rotY, rotZ);
	}   

	// post-multiply a translation onto the transform
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void translate(float transX, float transY, float transZ)
	{
        transform.postTranslate(transX, transY, transZ);
	}

	// set the translation entries of the transform matrix
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void setPosition(float posX, float posY, float posZ)
	{
		transform.get(matrix);
    // M3G matrices are row-major, so elements 3, 7 and 11 hold the x, y and z translation.
    matrix[3] = posX;
    matrix[7] = posY;
    matrix[11] = posZ;
		transform.set(matrix);
	}

	// add to the translation entries of the transform matrix
	// ////////////////////////////////////////////////////////////////////////////
   
	public final void addPosition(float posX, float posY, float posZ)
	{
		transform.get(matrix);
    matrix[3] += posX;
    matrix[7] += posY;
    matrix[11] += posZ;
		transform.set(matrix);
	}

	// getComponent from position 0,1,2 is along each axis
	// ////////////////////////////////////////////////////////////////////////////

	public final float getPositionComponent(int comp)
	{
		transform.get(matrix);
    // Any comp value other than 0 or 1, including negative ones, returns z.
    if (comp == 0) return matrix[3];
    else if (comp == 1) return matrix[7];
    else return matrix[11];
	}

	// reset the rotation/scale part of the transform to identity, keeping the translation
	// ////////////////////////////////////////////////////////////////////////////

	public final void resetTransform()
	{
		transform.get(matrix);
    // Puts the 3x3 rotation/scale block back to identity. Translation (3, 7, 11) and the bottom
    // row are left as they were.
    matrix[0] = 1.0f;
    matrix[5] = 1.0f;
    matrix[10] = 1.0f;
    matrix[1] = 0.0f;
    matrix[2] = 0.0f;
    matrix[4] = 0.0f;
    matrix[6] = 0.0f;
    matrix[8] = 0.0f;
    matrix[9] = 0.0f;
    transform.set(matrix);
	}
   
   /**
    * Replaces the local transform with root's composite transform. Since root is usually the top
    * of its subtree, this gives identity unless root has a parent.
    */
   public final void updateTransform() // update world matrix from transform
   {
      // retrieves composite transformation from the scene graph root to the node.
      root.getCompositeTransform(transform); 
   }  
}
