/*
 * Runs the start-up sequence as a state machine on phase: a five-second splash, a two-option
 * choice screen, three timed logo and picture screens, then story pages the player steps through.
 * tick only accumulates stateTimer; paint draws the current phase and makes the timed transitions,
 * while keyPressed makes the key-driven ones. The option picked is kept in savedSound and copied
 * to MusicPlayer.musicEnabled when the sequence ends, when all nine images are dropped and
 * GameView.initScenes is called.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Scene {

	private Image seaImage = null;
	private Image fortuneImage = null;
	private Image posterImage=null;
	private Image waynorImage=null;
	private Image cruxiasImage=null;
	private Image utamoImage=null;
	private Image flightImage=null;
	private Image mobiImage=null;
	private Image javaImage=null;
	
	private int cursorX=6;
	private boolean exitRequested=false;
	
	private long stateTimer=0;
	/**
	 * Current screen; starts at 9, the splash.
	 */
	private int phase=9;
	/**
	 * Sprite position in phase 5; phase 7 reuses spriteX as circle diameter and spriteY as its
	 * step direction.
	 */
	private int spriteX=0;
	private int spriteY=0;
	private int stepX=0;
	private int stepY=0;
	
	//slope and intercept of the sprite's path
	private float slope;
    private float intercept;
    /**
     * highlight text for menu items
     */
    private int menuIndex = 0;
    private int cursorWidth=0;
	
    private boolean savedSound;
    
	public TitleScreen() {
		
		banner=new BannerRenderer();
		try {
			javaImage=Image.createImage("/Images/7s_JavaPowered.png");
			mobiImage=Image.createImage("/Images/7s_Mobi3D.png");
			// The three full-screen pictures are resampled to the screen size once here, so paint
			// can draw them at the origin.
			fortuneImage=resampleImage(Image.createImage("/Images/7s_Fortune.png"),width,height);
			seaImage=resampleImage(Image.createImage("/Images/7s_Seas.png"),width,height);
			posterImage=resampleImage(Image.createImage("/Images/7s_Poster.png"),width,height);
			waynorImage=Image.createImage("/Images/7s_MuxWaynor.png");
			utamoImage=Image.createImage("/Images/7s_Utamo.png");
			cruxiasImage=Image.createImage("/Images/7s_Cruxias.png");
			flightImage=Image.createImage("/Images/7s_Flight.png");
		} catch (Exception e) {
			System.out.println("Error: "+e);
		}
		currentTime = System.currentTimeMillis();
		cursorWidth=banner.measureLine(25);
		//animate sprite on test screen
		spriteX=0;
		// The path runs from (0, height-105) to (width, 0): slope is (height-105)/-width,
		// intercept is height-105, and stepX then becomes a step of +1. On a 176x208 screen the
		// slope is about -0.585 and at x=88 the sprite's y is 51.
		spriteY=height- 105;
		
		stepX=-width;
		stepY=height- 105;
		
		if (stepX != 0){
			 slope = (float)stepY / stepX;
		     intercept=(spriteY - slope * spriteX);
		     if (width > spriteX)
		    	stepX = 1;
		     else stepX = -1;
		}
	}
	
	protected void start() {}
	
	protected void tick() {
		
		updateFrameTime();
		stateTimer+=frameTime;

	}
	
	
	protected void update() {}
	
	protected void paint() {
		
		switch(phase){
		
		case 0:
			graphics.drawImage(posterImage,0,0,0);
			banner.drawLine(23,20,height-50);
			graphics.setColor(0x800000);
			graphics.fillRoundRect(cursorX,height-32 , cursorWidth+7, 20, 10, 10);
			graphics.setColor(0xffffff);
			graphics.drawRoundRect(cursorX,height-32 , cursorWidth+7, 20, 10, 10);
			banner.drawLine(25,10,height-30);
			banner.drawLine(26,24+banner.measureLine(25),height-30);
			banner.drawLine(33,(width>>1)-(banner.measureLine(33)>>1),height-19);
			break;
		case 1:
			graphics.setColor(0x000000);
			graphics.fillRect(0,0,width,height);
			graphics.drawImage(mobiImage,(width>>1)-(88),(height>>1)-28,0);
			// Phases 1 to 3 advance after 900, 1400 and 1900 ms, each measured from its own reset
			// of stateTimer; phase 4 onward waits for keys.
			if (stateTimer>900){
				phase=2;
				stateTimer=0;
			}
			break;
		case 2:
			graphics.drawImage(fortuneImage,0,0,0);
			if (stateTimer>1400){
				phase=3;
				stateTimer=0;
			}
			break;
		case 3://sea image
			
			graphics.drawImage(seaImage,0,0,0);
			if (stateTimer>1900){
				phase=4;
				stateTimer=0;
			}
			break;
		case 4:
			graphics.setColor(0x0448a2);
			graphics.fillRect(0,0,width,height);
			graphics.drawImage(utamoImage,width,0,Graphics.TOP|Graphics.RIGHT);
			banner.drawLine(3,width-80,10);
			
			graphics.drawImage(cruxiasImage,0,height-80,Graphics.BOTTOM|Graphics.LEFT);
			banner.drawLine(2,15,height-110);
			
			graphics.setColor(0x000000);
			banner.drawWrappedLine(41,35,height-80);
			banner.drawLine(32,0,height-18);
			banner.drawLine(0,width-banner.measureLine(0),height-18);
			break;
		case 5:
			graphics.setColor(0x0448a2);
			graphics.fillRect(0,0,width,height);
			graphics.drawImage(utamoImage,width,0,Graphics.TOP|Graphics.RIGHT);
			banner.drawLine(3,width-80,10);
			
			graphics.drawImage(cruxiasImage,0,height-80,Graphics.BOTTOM|Graphics.LEFT);
			banner.drawLine(2,15,height-110);
			
			//draw flight sprite
			graphics.drawImage(flightImage,spriteX,spriteY,Graphics.TOP|Graphics.RIGHT);
			banner.drawWrappedLine(42,35,height-80);
			banner.drawLine(32,0,height-18);
			banner.drawLine(0,width-banner.measureLine(0),height-18);
			
			// The sprite advances one pixel per paint until spriteX reaches width; y follows the
			// line y = slope*x + intercept.
			if (spriteX!=width){
				spriteX+=stepX;
				spriteY=(int)Math.floor(slope * spriteX + intercept);
			}
			break;
		case 6:
			graphics.setColor(0x0448a2);
			graphics.fillRect(0,0,width,height);
			graphics.drawImage(utamoImage,width,0,Graphics.TOP|Graphics.RIGHT);
			banner.drawLine(3,width-80,10);
			
			graphics.drawImage(cruxiasImage,0,height-80,Graphics.BOTTOM|Graphics.LEFT);
			banner.drawLine(2,15,height-110);
			
			graphics.drawImage(waynorImage,15,(height>>2)-30,0);
			banner.drawLine(57,10,(height>>2)-44);
			banner.drawWrappedLine(43,0,height-94);
			
			banner.drawLine(32,0,height-18);
			banner.drawLine(0,width-banner.measureLine(0),height-18);
			
			break;
			
		case 7:
			graphics.setColor(0x0448a2);
			graphics.fillRect(0,0,width,height);
			graphics.drawImage(utamoImage,width,0,Graphics.TOP|Graphics.RIGHT);
			banner.drawLine(3,width-80,10);
			
			graphics.drawImage(cruxiasImage,0,height-80,Graphics.BOTTOM|Graphics.LEFT);
			banner.drawLine(2,15,height-110);
			
			graphics.setColor(0xf0a70f);
			// Five circles share the diameter spriteX, which steps by spriteY each paint and turns
			// at 6 and 1, so after phase 6 sets spriteX 0 and spriteY 1 they pulse between 1 and 6
			// pixels.
			graphics.fillArc(width-75,4,spriteX,spriteX,0,360);
			graphics.fillArc(width-48,21,spriteX,spriteX,0,360);
			graphics.fillArc(width-56,44,spriteX,spriteX,0,360);
			graphics.fillArc(width-35,47,spriteX,spriteX,0,360);
			graphics.fillArc(width-54,74,spriteX,spriteX,0,360);
			
			banner.drawWrappedLine(44,0,height-80);
			banner.drawLine(32,0,height-18);
			
			spriteX+=spriteY;
			if (spriteX>=6)
				spriteY=-1;
			else if (spriteX<=1)
				spriteY=1;
			break;
		case 8:
			graphics.setColor(0x4e4e4e);
			graphics.fillRect(0,0,width,height);
			
			int midWidth=width>>1;
			
			short [][] menuItems={
									{37,77,70,75,72,82,71},
									{46,68,67,68,81,75,64,77,67,82},
									{38,81,64,77,122,64,72,82},
									{36,68,84,83,82,66,71},
									{41,83,64,75,72,64,77,78,0},
									{37,82,79,64,131,78,75}
									};

			graphics.setColor(0x800000);
			// The highlight is centred on the selected row and placed at
			// (menuIndex+1)*(height>>3), the same y as that row's glyphs below.
			graphics.fillRoundRect((midWidth)-(banner.measureGlyphs(menuItems[menuIndex],menuItems[menuIndex].length)>>1)-2,(menuIndex+1)*(height>>3),banner.measureGlyphs(menuItems[menuIndex],menuItems[menuIndex].length)+4,16,5,5);//selected item
			graphics.setColor(0xffffff);
			graphics.drawRoundRect((midWidth)-(banner.measureGlyphs(menuItems[menuIndex],menuItems[menuIndex].length)>>1)-2,(menuIndex+1)*(height>>3),banner.measureGlyphs(menuItems[menuIndex],menuItems[menuIndex].length)+4,16,5,5);//selected item border
			
			banner.drawGlyphs(menuItems[0],midWidth-(banner.measureGlyphs(menuItems[0],7)>>1),height>>3,7);
			banner.drawGlyphs(menuItems[1],midWidth-(banner.measureGlyphs(menuItems[1],10)>>1),(height>>3)<<1,10);
			banner.drawGlyphs(menuItems[2],midWidth-(banner.measureGlyphs(menuItems[2],8)>>1),(height>>3)*3,8);
			banner.drawGlyphs(menuItems[3],midWidth-(banner.measureGlyphs(menuItems[3],7)>>1),(height>>3)<<2,7);
			banner.drawGlyphs(menuItems[4],midWidth-(banner.measureGlyphs(menuItems[4],9)>>1),(height>>3)*5,9);
			banner.drawGlyphs(menuItems[5],midWidth-(banner.measureGlyphs(menuItems[5],7)>>1),(height>>3)*6,7);
			
			graphics.setColor(0xff0000);
		
			break;
		case 9:
			
			// After five seconds banner.loadLines(0) runs before phase 0 is first drawn.
			if (stateTimer<5000){
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, width, height);	
				graphics.drawImage(javaImage,(width>>1)-61,(height>>1)-85,0);
			}else{
				stateTimer=0;
				phase=0;
				banner.loadLines(0);
			}
			break;
		}
	
		// The exit is carried out at the end of paint, so a key that requests it takes effect on
		// the next repaint, after that phase has been drawn once more.
		if (exitRequested){
			javaImage=null;
			mobiImage=null;
			seaImage=null;
			fortuneImage = null;
			posterImage=null;
			waynorImage=null;
			cruxiasImage=null;
			utamoImage=null;
			flightImage=null;
			
			MusicPlayer.musicEnabled=savedSound;
			
			GameView.initScenes();
			return;
		}
	}
	
	/**
	 * Nearest-neighbour resampling with integer error terms. Each destination pixel moves the
	 * source index by x1 whole columns, plus one more whenever the remainder sum xE reaches
	 * destWidth, so a row advances exactly one source width; rowSkip and eE then add the remaining
	 * whole and fractional rows. For 88 to 176 pixels wide x1 is 0 and x2 is 88, so every second
	 * step moves on and each column appears twice; upscaled rows work the same way with a negative
	 * rowSkip. Alpha is dropped from the result.
	 */
	private static Image resampleImage(Image sourceImage, int destWidth, int destHeight) {
		// resamples an image..
		int[] sourceBytes = new int[sourceImage.getHeight()
				* sourceImage.getWidth()];
		sourceImage.getRGB(sourceBytes, 0, sourceImage.getWidth(), 0, 0,
				sourceImage.getWidth(), sourceImage.getHeight());
		int[] destBytes = new int[destWidth * destHeight];
		int rowSkip = (sourceImage.getHeight() / destHeight)
				* sourceImage.getWidth() - sourceImage.getWidth();
		int eI = sourceImage.getHeight() % destHeight;
		int x1 = sourceImage.getWidth() / destWidth;
		int x2 = sourceImage.getWidth() % destWidth;
		int iS = 0;
		int iSC = 0;
		int eE = 0;
		for (int iD = destHeight; iD > 0; iD--) {
			int xE = 0;
			for (int ix = destWidth; ix > 0; ix--) {
				destBytes[iSC++] = sourceBytes[iS];
				iS += x1;
				if ((xE += x2) >= destWidth) {
					xE -= destWidth;
					iS++;
				}
			}
			iS += rowSkip;
			if ((eE += eI) >= destHeight) {
				eE -= destHeight;
				iS += sourceImage.getWidth();
			}
		}
		return Image.createRGBImage(destBytes, destWidth, destHeight, false);
	}
	
	
	protected void keyPressed(int keyCode) {
		switch(keyCode){
		
		case -22:
		case -7:
			// Keys -7 and -22 end the sequence early only on story pages 4 to 6; page 7 ends it
			// with -6 or -21 instead.
			if (phase>3&&phase<7){
				exitRequested=true;
			}
			break;
		case -21:
		case -6:	
			if (phase==4){
				phase=5;
			}else if (phase==5){
				phase=6;
			}
			else if(phase==6){
				phase=7;
				spriteX=0;
				spriteY=1;
			}
			else if (phase==7){
				exitRequested=true;
			}
			break;
		case -5:
		case Canvas.KEY_NUM5:
			
			if (phase==0){
				phase=1;
				stateTimer=0;
				// The first option (cursor at 6) sets savedSound true, the second false.
				if (cursorX==6){
					savedSound=true;
				} else{
					savedSound=false;
				}
			
			}else if (phase==8){
				phase=0;
				cursorWidth=banner.measureLine(25);
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (phase==0){
				//moveCursor
				cursorX=21+banner.measureLine(25);
				cursorWidth=banner.measureLine(26);
			}
			break;	
		case -3:
		case Canvas.KEY_NUM4:
			if (phase==0){
				//moveCursor
				cursorX=6;
				cursorWidth=banner.measureLine(25);
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (phase==8){
				//menu
				menuIndex++;
				if (menuIndex>5)
					menuIndex=0;
				
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			if (phase==8){
				//menu
				menuIndex--;
				if (menuIndex<0)
					menuIndex=5;
				
			}
			break;
		}
		

	}

	protected void keyReleased(int keyCode) {}

	protected void release() {}
}
