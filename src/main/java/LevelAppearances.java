/*
 * Builds two M3G Appearance objects from PNG resources when constructed, storing them in static
 * fields. The base one pairs a nearest-filtered level texture with culling turned off and alpha
 * compositing. The alpha one pairs a clamped texture with alpha compositing and keeps the default
 * polygon mode. alphaAppearance stays null until an instance has been created.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

final public class LevelAppearances {

	static private Appearance baseAppearance = null;
	public static Appearance alphaAppearance = null;

	public LevelAppearances() {

		Appearance base;
		Image baseImage = null,			// image data for the texture map
			alphaImage = null;			// image data for the alpha texture

		final String baseName = "/Images/7s_LevelTexture.png";
		try {
			baseImage = Image.createImage(baseName);
		} catch (Exception e) { System.out.println("setApp  problem " + e); }
		Image2D mapImage = new Image2D(Image2D.RGBA, baseImage);
		Texture2D baseTexture = new Texture2D(mapImage);
		// Samples only the base mipmap level with nearest-texel lookup, so texels are not
		// smoothed.
		baseTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		// REPLACE outputs the texture colour in place of the lit fragment colour.
		baseTexture.setBlending(Texture2D.FUNC_REPLACE);

		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setCulling(PolygonMode.CULL_NONE);	// what side the poly is visible from
		CompositingMode comp = new CompositingMode();
		comp.setBlending(CompositingMode.ALPHA);

		base = new Appearance();
		base.setPolygonMode(polygonMode);
		base.setCompositingMode(comp);
		base.setTexture(0, baseTexture);
		baseAppearance = base;

		final String alphaName = "/Images/7s_AlphaTexture.png";
		try { alphaImage = Image.createImage(alphaName); } catch(Exception e) { System.out.println("setAlphaApp  problem " + e); }
		Image2D imageAlpha = new Image2D(Image2D.RGBA, alphaImage);
		Texture2D mapAlpha = new Texture2D(imageAlpha);
		CompositingMode alpha = new CompositingMode();
		mapAlpha.setBlending(Texture2D.FUNC_REPLACE);
		// Clamping in both s and t keeps the edge texels from repeating across the surface.
		mapAlpha.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
		alpha.setBlending(CompositingMode.ALPHA);

		alphaAppearance = new Appearance();
		alphaAppearance.setTexture(0, mapAlpha);
		alphaAppearance.setCompositingMode(alpha);
	}
}
