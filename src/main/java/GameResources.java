/*
 * Holds shared static resources: the music player, the score store loaded at construction, two
 * RGBA textures, and the status images that loadImages loads and releaseImages drops.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public final class GameResources {
	
	public static Image scoreImage=null;
	public static Image healthImage=null;
	public static Image emptyImage=null;
	public static MusicPlayer soundManager=null;
	public static SaveData slotData=null;
	
	public static Image2D levelTexture=null;
	public static Image2D alphaTexture=null;
	
	public GameResources(){
	
		soundManager=new MusicPlayer();
		slotData=new SaveData();
		GameResources.slotData.loadScores();
		try {
			Image levelTextureImage=Image.createImage("/Images/7s_LevelTexture.png");
			Image alphaTextureImage=Image.createImage("/Images/7s_AlphaTexture.png");
			levelTexture=new Image2D(Image2D.RGBA,levelTextureImage);
			alphaTexture=new Image2D(Image2D.RGBA,alphaTextureImage);
		} catch (Exception e) {
			System.out.println("Texture exception "+e);
		}
	}
	
	/**
	 * Stretches an image horizontally to destWidth by drawing one source column per destination
	 * column through a one-pixel clip, using a 16.16 fixed-point step that starts half a step in.
	 * For 100 to 200 pixels the step is 32768, so c>>16 gives 0, 0, 1, 1, doubling each column.
	 * Opaque white pixels then become fully transparent.
	 */
	private static Image stretchImage(Image sourceImage, int destWidth) {
		int iWidth = sourceImage.getWidth();
		int iHeight = sourceImage.getHeight();
		Image dstImg = Image.createImage(destWidth, iHeight);
		Graphics g = dstImg.getGraphics();
		// in 16:16
		int sourcePiece16 = (iWidth << 16) / destWidth;
		int c = sourcePiece16 / 2;

		for (int i = 0; i < destWidth; i++) {
			g.setClip(i, 0, 1, iHeight);
			g.drawImage(sourceImage, i - (c >> 16), 0, Graphics.TOP | Graphics.LEFT);
			c += sourcePiece16;
		}
		int[] iColors = new int[destWidth * iHeight];
		dstImg.getRGB(iColors, 0, destWidth, 0, 0, destWidth, iHeight);
		for(int i=0; i<iColors.length; i++){//opaque white becomes transparent
			if (iColors[i]==0xffffffff){
				iColors[i]=0x00ffffff;
			}
		}
		dstImg = Image.createRGBImage(iColors, destWidth, iHeight, true);
		return dstImg;
	}
	
	public static void loadImages(){
		try {
			scoreImage=Image.createImage("/Images/7s_Score.png");
			healthImage=Image.createImage("/Images/7s_Health.png");
			emptyImage=Image.createImage("/Images/7s_Empty.png");
		
		} catch (Exception e) {
			System.out.println("Image  creation "+e);
		}
		
		healthImage=stretchImage(healthImage,Scene.width-130);
		emptyImage=stretchImage(emptyImage,Scene.width-130);
	}
	
	/**
	 * Clearing the references lets the images be garbage collected once nothing else refers to
	 * them.
	 */
	public static void releaseImages(){
		emptyImage=null;
		healthImage=null;
		scoreImage=null;
	}
	
	
	
	
}
