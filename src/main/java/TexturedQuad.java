import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class TexturedQuad extends Model3D
{
    // rectangle textured with a region of the sprite sheet
   
    public TexturedQuad(int type)
    {
        /* build vertex buffer */
        final VertexBuffer vb = new VertexBuffer();
        // Two triangles with 3 indices each cover the quad.
        final TriangleStripArray strips = new TriangleStripArray(new int[] {0, 2, 1, 3, 2, 0}, new int[] {3, 3});

        final CompositingMode mode;
        mode = new CompositingMode();
        mode.setBlending(CompositingMode.ALPHA);
        mode.setDepthWriteEnable(false);
        mode.setDepthTestEnable(true);
        // This changes the shared alphaAppearance, so every quad and every other user of it gets
        // blending with no depth writes.
        LevelAppearances.alphaAppearance.setCompositingMode(mode);
        final PolygonMode polygonmode = new PolygonMode();
        polygonmode.setCulling(PolygonMode.CULL_NONE); /* draw double sided polygon */
        polygonmode.setShading(PolygonMode.SHADE_FLAT); /* flat shading */
        polygonmode.setPerspectiveCorrectionEnable(false); /* no perspective correction */

        // 4 vertices, 3 byte components each
        final VertexArray vBufArray = new VertexArray(4, 3, 1);
        // A 2x2 square in the y=0 plane. Scale 1 keeps the coordinates between -1 and 1.
        vBufArray.set(0, 4, new byte[] {-1, 0, -1,
                                        1, 0, -1,
                                        1, 0,  1,
                                       -1, 0,  1});
        vb.setPositions(vBufArray, 1.0f, null);
        
        // init for texture mesh coordinate lookup or UV map 
        short[] tArray = null;  
        // 4 vertices, 2 short components each for texture mapping on sprite
        final VertexArray tBufArray = new VertexArray(4, 2, 2);

        switch (type)	// determine which image we are looking for
        {
            case 0:
                // top left       bottom right
                tArray = new short[] { 55, 80, 65, 80, 65, 104, 55, 104 };
                break;

            case 1:
                // falls through to case 2
                        
            case 2:
    	        tArray = new short[] { 68,  9, 75,  9, 75, 26, 68, 26 };
                break;
                        
            case 6:
                tArray = new short[] {  0, 112,  8, 112,  8, 128,  0, 128 };
                break;
            case 7:
                tArray = new short[] { 8, 112, 16, 112, 16, 128, 8, 128 };
                break;
            case 10:
                tArray = new short[] { 78, 6, 96, 6, 96, 26, 78, 26 };
                break;
            case 11:
                tArray = new short[] { 20, 96, 28, 96, 28, 104, 20, 104 };
                break;
            case 12:
                tArray = new short[] { 76, 112, 84, 112, 84, 120, 76, 120 };
                break;
            case 13:
            	tArray = new short[] { 95, 97, 128, 97, 128, 128, 95, 128 };
            	break;
            case 14:
            	    tArray = new short[] { 68,  9, 75,  9, 75, 26, 68, 26 };
                break;
            case 15:
                tArray = new short[] {   68,  0, 70,  0, 70,  2, 68,  2 };
                break;
        }
        // set the uv map for the quad, scaled down from 128x128 to 1x1
        tBufArray.set(0,              4,         tArray);
        // Dividing by 128 turns pixel UVs into 0..1, for example 128 becomes 1.0.
        vb.setTexCoords(0,            tBufArray, 1.0f / 128.0f,   null);
				    
         root = new Mesh(vb, strips, /* app */LevelAppearances.alphaAppearance); 
         // A new transform replaces the inherited one before the narrow scale is applied.
         transform = new Transform();
         scale(0.01f, 0.01f, 0.04f); /* make quad narrow */
    }

    // set the scene background colour for the level
    public static void setColor(int color)
    {
        Scene.background.setColor(color);
    }
}
