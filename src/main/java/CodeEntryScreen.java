/*
 * Implements multi-tap text entry for a name of up to six glyphs, plus the pause screen that
 * shares this scene. keyPressed maps each key to a row of keySequences and cycles through it,
 * holding the choice in pendingChar; tick commits it to codeBuffer after a second without presses,
 * and pressing a different key commits it at once. Key codes -6 or -21 store the entry with the
 * round score, -7 or -22 delete the last glyph, and while paused only the star key acts, resuming
 * resumeScene.
 */
import javax.microedition.lcdui.Canvas;

public final class CodeEntryScreen extends Scene {

		
	public static byte resumeScene=0;
	public static boolean paused=false;
	/**
	 * Holds committed glyph codes; every write is guarded by codeLength<6, so at most six of the
	 * seven cells are used.
	 */
	private byte [] codeBuffer = new byte[7];
	
	public static boolean screenDrawn=false;
	
	/**
	 * Rows are indexed by currentKey. A key's first press picks element 1 (element 0 when the row
	 * has one), later presses cycle and wrap to element 0: key 2 gives 33, 34, 35, 18. Row 0, used
	 * by every unmapped key, holds only 62, which the code treats as no pending character.
	 */
	private byte [][] keySequences={
									{62},			//other keys
									{17},			//1
									{18,33,34,35},	//2
									{19,36,37,38},	//3
									{20,39,40,41},	//4
									{21,42,43,44},	//5
									{22,45,46,47},	//6
									{23,48,49,50,51},	//7
									{24,52,53,54},	//8
									{25,55,56,57,58},	//9
									{10,14},			//*
									{16,0}			//0
									};
	/**
	 * Milliseconds since the last key press; drives both the one-second commit and the cursor
	 * blink.
	 */
	private long pressTimer=0;
	
	private byte currentKey=0;
	private byte lastKey=0;
	private byte tapIndex=0;
	private byte codeLength=0;
	private byte pendingChar=62;

	public CodeEntryScreen(){
		screenDrawn=false;	
		currentTime = System.currentTimeMillis();
	}
	
	public void update() {}
	
	public void start() {}
	
	public void tick() {
		
		updateFrameTime();
		pressTimer+=frameTime;
		//commit the pending character once the key has been idle long enough
		if (pressTimer>1000 && pendingChar!=62 && codeLength<6){
			// Glyph 0 is never accepted as the first character and is dropped instead; a first
			// press of the 0 key yields it, so a second press is needed to reach 16.
			if (codeLength<1 && pendingChar==0){
				tapIndex=0;
				pendingChar=62;
				return;
			}
			if (codeLength<=6){//shouldn't need this check
				codeBuffer[codeLength]=pendingChar;
				codeLength++;
			}
			tapIndex=0;
			pendingChar=62;
		}
		// Wrapping at 1200 ms makes the cursor hide from 400 to 700 ms of each cycle.
		if (pressTimer>1200){
			pressTimer=0;
		}
	}

	public void paint() {
		
		int digitHeight=14;
		int startHeight=(3*height) >>5;
			
		
		if (paused){
			
			screenDrawn=true;
			graphics.setColor(0x4e4e4e);
			graphics.fillRect(0,0,width,height);
			
			drawBars();
			animateBars();
			banner.drawLine(14,(width>>1)-(banner.measureLine(14)>>1) , (3*height)>> 5);
			if (banner.measureLine(64)>width){
				banner.drawWrappedLine(64,10, height >>1);
				return;
			}
			banner.drawLine(64, (width>>1)-(banner.measureLine(64)>>1), height >>1);
			return;
		}
		
		
		if (barsOpened){
			
			graphics.setColor(0x666699);
			graphics.fillRect(0, 0, width, height);
			
			graphics.setColor(0x333333);
			graphics.fillRect((width>>1)-40, height >> 1, 80, 20);
			graphics.setColor(0xffffff);
			graphics.drawRect((width>>1)-40, height >> 1, 80, 20);
			banner.drawGlyphs(codeBuffer,(width>>1)-38,(height >>1)+3,codeLength);
			//blinking cursor
			if(pressTimer<400||pressTimer>700){
				banner.drawGlyph(pendingChar,(width>>1)-38+BannerRenderer.measureGlyphs(codeBuffer,codeLength),(height>>1)+3);
			}
		}else{
			graphics.setColor(0x4e4e4e);
			graphics.fillRect(0,0,width,height);
		}
		
		graphics.setColor(0x4e4e4e);
		drawBars();
		animateBars();
		
		banner.drawLine(leftLabel, 0, height-digitHeight);
		banner.drawLine(rightLabel, width-banner.measureLine(35), height-digitHeight);
		banner.drawLine(67, (width>>1)-(banner.measureLine(67)>>1), startHeight);
		
		
	}
	/*If the Canvas is in the no key repeat mode and a repeat event occurs,
	 * the implementation should deliver a key-release event followed by a
	 *  key-press event. 
	 */
	public void keyPressed(int keyCode) {
		
		if (paused){
			if (keyCode==Canvas.KEY_STAR){
				if (MusicPlayer.musicEnabled)
					GameResources.soundManager.startMusic();
				
				GameView.currentScene=resumeScene;
				paused=false;
				screenDrawn=false;
				// Setting both times to now keeps the paused interval out of the game's next frame
				// time.
				GameScreen2.currentTime = System.currentTimeMillis();
				GameScreen2.lastTime = GameScreen2.currentTime;
			}
			return;
		}
		if (keyCode==-6||keyCode==-21){
			// A character still pending is committed first, as the idle timer would, so it is saved.
			if (pendingChar!=62 && codeLength<6 && (codeLength>0 || pendingChar!=0)){
				codeBuffer[codeLength]=pendingChar;
				codeLength++;
			}
			if (codeLength>0){
				byte [] newName=new byte[codeLength];
				System.arraycopy(codeBuffer,0,newName,0,codeLength);
				// Slot 3 of the score table receives the round score and a copy of the name
				// trimmed to codeLength before the table is saved.
				SaveData.scores[3]=ShipScreen.roundScore;
				SaveData.entryNames[3]=newName;
				GameResources.slotData.saveScores();
				ShipScreen.screenState=6;
				GameView.currentScene=3;
				codeLength=0;
				tapIndex=0;
				pendingChar=62;
			}
		}
		if (keyCode==-7||keyCode==-22){
				if (codeLength>0){
					tapIndex=0;
					pendingChar=62;
					codeLength--;
				}
		}
		
		// Every key, soft keys included, reaches the switch; with currentKey 0 the single entry of
		// row 0 leaves pendingChar at 62.
		pressTimer=0;
		
		if (codeLength>6)
			return;
		
		switch(keyCode){
		case Canvas.KEY_NUM0:
			currentKey=11;
			break;
		case Canvas.KEY_NUM1:
			currentKey=1;
			break;
		case Canvas.KEY_NUM2:
			currentKey=2;
			break;
		case Canvas.KEY_NUM3:
			currentKey=3;
			break;
		case Canvas.KEY_NUM4:
			currentKey=4;
			break;
		case Canvas.KEY_NUM5:
			currentKey=5;
			break;
		case Canvas.KEY_NUM6:
			currentKey=6;
			break;
		case Canvas.KEY_NUM7:
			currentKey=7;
			break;
		case Canvas.KEY_NUM8:
			currentKey=8;
			break;
		case Canvas.KEY_NUM9:
			currentKey=9;
			break;
		case Canvas.KEY_STAR:
			currentKey=10;
			break;
		default:
			currentKey=0;
		}
		//a different key commits the pending character
		if (lastKey!=currentKey && pendingChar!=62 && codeLength<6){
			if (codeLength<1 && pendingChar==0){
				pendingChar=62;
				tapIndex=0;
				return;
			}
			if (codeLength<=6){
				codeBuffer[codeLength]=pendingChar;
				codeLength++;
			}
			tapIndex=0;
			pendingChar=62;
		}
		
		tapIndex++;
		if (tapIndex>keySequences[currentKey].length-1)
			tapIndex=0;
		pendingChar=keySequences[currentKey][tapIndex];
		lastKey=currentKey;
	}
	public void keyReleased(int keyCode) {}

	public void release() {}

}
