/*
 * Draws text from a bitmap font sheet, glyph by glyph, and animates a scrolling banner along the
 * bottom of the screen. The constructor loads every line of glyph indexes from a resource file,
 * the font image and a backdrop strip. The draw methods look up each glyph's cell by index and
 * step the pen by its width plus one pixel. The wrapping methods use fitsOnLine to break a line at
 * space glyphs. updateBanner is meant to be called once per frame and keeps its slide and scroll
 * state between calls.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class BannerRenderer {
/**
 * Cleared by reset and when a retreating banner finishes sliding down.
 */
public static boolean finished = false;
/**
 * Picks the line in lines that updateBanner scrolls.
 */
public static int lineIndex = 0;

/**
 * Source x of each glyph's cell; the sheet has seven cells per row, 20 pixels apart, so glyph g
 * sits in column g % 7.
 */
final private static byte glyphX[] = {
                                    0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0,20, 40, 60, 80,100,120,
            0 };

/**
 * Source y of each glyph's cell, 17 pixels per row, so glyph g sits in row g / 7; glyph 16 is cut
 * from (40, 34).
 */
final private static short glyphY[] = {
		  0,  0,  0,  0,  0,  0,  0,
        17, 17, 17, 17, 17, 17, 17,
        34, 34, 34, 34, 34, 34, 34,
        51, 51, 51, 51, 51, 51, 51,
        68, 68, 68, 68, 68, 68, 68,
        85, 85, 85, 85, 85, 85, 85,
       102,102,102,102,102,102,102,
       119,119,119,119,119,119,119,
       136,136,136,136,136,136,136,
       153,153,153,153,153,153,153,
       170,170,170,170,170,170,170,
       187,187,187,187,187,187,187,
       204,204,204,204,204,204,204,
       221,221,221,221,221,221,221,
       238,238,238,238,238,238,238,
       255,255,255,255,255,255,255,
       272,272,272,272,272,272,272,
       289,289,289,289,289,289,289,
       306,306,306,306,306,306,306,
       323,323,323,323,323,323,323,
       340,340,340,340,340,340,340,
       357,357,357,357,357,357,357,
       374,374,374,374,374,374,374,
       391,391,391,391,391,391,391,
       408,408,408,408,408,408,408,
       425 };

/**
 * Drawn width of each glyph, and so its advance less the one-pixel gap; index 0 is the space
 * glyph, 3 pixels wide, which the wrapping code treats as a word break.
 */
final private static byte glyphWidth[] = { 3, 3, 5, 8, 7,12,12,
            3, 6, 6, 7,10, 4, 5,
            3, 6, 7, 5, 9, 7, 9,
            8, 8, 8, 7, 7, 3, 4,
            9, 9, 9, 6,14,11, 9,
           10,10,10,9,11,11, 5,
            7,11,9,14,12,10, 8,
           10,11,8,10,11,11,15,
           11,12,10,5,8,4,8,
            9,	5,  7, 8, 8, 9, 8, 7,
            8,	9,  5, 6, 9, 5, 13,
            9, 	7,  8, 9, 7, 5, 6,
            9,  8, 11, 8, 8, 7,
            5, 3, 5,			// [a]<>[z] @:\[^]

            9,11,11,10,10,10,12,	// diacritics
           10, 8, 8, 8, 7, 8,

            9, 9, 8, 8, 7, 7,		// i&degree
            8, 8, 8, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 8,
            9,
            8, 8, 8, 8, 8, 8, 8, 8, 8,
            9, 8,

            6, 5, 6, 6, 6, 6, 5,	// glyphs
            7, 7, 7, 7, 7, 7, 7, 7,
            8, 7, 8, 8, 8, 8, 8,
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            8, 8, 8, 8, 8,
          };

/**
 * loadLines reads exactly this many runs, and the lines array is sized to match.
 */
final static private byte lineCount = 86; // number of lines in the data file

/**
 * True while the banner slides back down after its text has scrolled off.
 */
private boolean retreating = false;
final private Graphics graphics;
private Image fontImage = null;
private Image backdrop = null;
private short[][] lines;
/**
 * scrollX is the x of the banner text's first glyph; slideY is how many pixels of the backdrop
 * show above the bottom edge.
 */
private int scrollX = 0, slideY = 12;

/**
 * Shared by the draw loops; drawGlyphs uses a local of its own.
 */
private short glyph = 0;      // working value

	private static Image createBackdrop() {

		// Only the top two rows are filled in; the other 23 stay 0, which with processAlpha false
		// draws as opaque black.
		int[] banner = new int[Scene.width * 25];
		for( int i = 0; i < Scene.width; i++ ) {
			banner[i] = 0x898184;  // grey
			banner[Scene.width + i] = 0x7F797D;
		}
		return Image.createRGBImage(banner, Scene.width, 25, false);
	}

	public BannerRenderer() {

		// Starts the banner text just past the right edge.
		scrollX = Scene.width;
		lines = new short[lineCount][];
		// Must run before any draw or measure call, which all index lines.
		loadLines(0);

		graphics = Scene.graphics;
		fontImage = null;
		try {
			fontImage = Image.createImage("/Images/7s_Font.png");
		} catch(Exception e) { e.printStackTrace(); }
		backdrop = createBackdrop();
	}

	// each line in the data file is a run of glyph indexes ended by -1
	public final void loadLines(int n) {

		DataInputStream datStream = null;
		short data[] = null;
		try {

			InputStream input = getClass().getResourceAsStream("/7s_Vt.dat");
			datStream = new DataInputStream(input);
			data = new short[600];
			int p, i, sv;
			for( i = 0; i < lineCount; i++ ) {
				// Copies shorts into the 600-entry buffer until the -1 marker, so each line may
				// hold at most 600 glyphs; an end of stream before all 86 lines are read is caught
				// below and leaves the remaining entries null.
				for( p = 0; (sv = datStream.readShort()) != -1; p++ ) { data[p] = (short)sv; }
				// Each line gets an array of its exact length, so the draw loops can use length as
				// the glyph count.
				lines[i] = new short[p];
				System.arraycopy(data, 0, lines[i], 0, p);
			}
			datStream.close();
		} catch(Exception e) { e.printStackTrace(); }
	}

	final void drawLine(int n, int xpos, int ypos) {

		for( int i = 0, len = lines[n].length; i < len; i++ ) {
			glyph = lines[n][i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
		}
	}

	final void drawWrappedLine(int n, int xpos, int ypos) {

		int i, jump;
		i = jump = lines[n].length;
		try {
		for( i = 0; i < jump; i++ ) {
			glyph = lines[n][i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
			if( glyph == 0 ) {
				// Breaks only at a space: if the next word would end at or past Scene.width, the
				// pen returns to x 0 and moves down 14 pixels.
				if( !fitsOnLine(n, i+1, xpos) ) { xpos = 0; ypos += 14; }
			}
		}
		} catch (Exception e) { System.out.println(lines[n].length + "      " + glyph + "             " + glyphX.length); }
	}

	// draws lines 54 and 55, then line2, wrapping words at the screen edge
	final void drawStackedLines(int line0, int line1, int line2, int xpos, int ypos) {

		int i, jump, tab;
		tab = 5;
		// The two fixed lines and line2 wrap to a 5-pixel indent rather than to x 0.
		for( i = 0, jump = lines[54].length; i < jump; i++ ) {
			glyph = lines[54][i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
			if( glyph == 0 ) {
				if( !fitsOnLine(54, i+1, xpos) ) { xpos = tab; ypos += 14; }
			}
		}
		xpos += glyphWidth[0] + 1;
		if( !fitsOnLine(55, 0, xpos) ) { xpos = tab; ypos += 14; }
		for( i = 0, jump = lines[55].length; i < jump; i++ ) {
			glyph = lines[55][i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
			if( glyph == 0 ) {
				if( !fitsOnLine(55, i+1, xpos) ) { xpos = tab; ypos += 14; }
			}
		}

		// Leaves a 3-pixel gap before line2.
		xpos += 3;
		for( i = 0, jump = lines[line2].length; i < jump; i++ ) {
			glyph = lines[line2][i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
			if( glyph == 0 ) {
				if( !fitsOnLine(line2, i+1, xpos) ) { xpos = tab; ypos += 14; }
			}
		}
	}

	final private boolean fitsOnLine(int line, int start, int xpos) {

		// test if the next word would still fit in /width/
		for( int i = start, len = lines[line].length;
				i < len && lines[line][i] != 0;
				i++ ) { xpos += glyphWidth[lines[line][i]] + 1; }
		return (xpos < Scene.width);
	}

	final int measureLine(int line) {

		int width = 0;
		// Counts a one-pixel gap after every glyph, the last included; glyphs 14 and 15 measure
		// 3+1 + 6+1 = 11.
		for( int i = lines[line].length -1; i >= 0; i-- ) { width += glyphWidth[ lines[line][i] ] + 1; }
		return width;
	}

	static int measureGlyphs(short[] line, int length) {

		int width = 0;
		for( int i = length - 1; i >= 0; i-- ) { width += glyphWidth[line[i]] + 1; }
		return width;
	}

	static int measureGlyphs(byte[] line, int length) {

		int width = 0;
		for( int i = length - 1; i >= 0; i-- ) { width += glyphWidth[line[i]] + 1; }
		return width;
	}

	final void drawGlyphs(short[] line, int xpos, int ypos, int len) {

		for( int i = 0; i < len; i++ ) {
			short glyph = line[i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
		}
	}

	final void drawGlyphs(byte[] line, int xpos, int ypos, int len) {

		for( int i = 0; i < len; i++ ) {
			byte glyph = line[i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
		}
	}

	final void drawGlyph(byte n, int xpos, int ypos) {
		graphics.drawRegion(fontImage,
			glyphX[n], glyphY[n], glyphWidth[n], 18,
			Sprite.TRANS_NONE, xpos, ypos, 0);
	}

	// draws the number right-aligned, ending at xpos
	final void drawNumber(int number, int xpos, int ypos) {

		int glyph;
		do {
			// Glyphs 16 to 25 are the digits 0 to 9; digits are taken from the least significant
			// up and each is drawn to the left of the last, so 42 at xpos 100 draws glyph 18,
			// width 9, at x 90, then glyph 20 at x 80.
			glyph = 16 + number % 10; // number font pos in table
			number /= 10;
			xpos -= glyphWidth[glyph] + 1;
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,	// draw from font image..
				Sprite.TRANS_NONE, xpos, ypos, 0);
		} while(number > 0);
	}

	final void updateBanner() {

		// While retreating, slideY drops by one per call down to 16, then the banner re-arms with
		// its text back at the right edge.
		if( retreating ) {
			slideY--;
			if( slideY == 16 ) { finished = false; retreating = false; scrollX = Scene.width; }
		}
		else {
			// Otherwise slideY grows by one per call up to 38; from then on the text moves 2
			// pixels left per call until it has passed fully off the left edge. With a width of
			// 240 and a line measuring 300, that takes 271 calls, ending at scrollX -302.
			if(slideY == 38 ) {
				if( (scrollX -= 2) < -measureLine(lineIndex) ) { retreating = true; }
			}
			else { slideY++; }
		}
		graphics.drawImage(backdrop, 0, Scene.height - slideY, 0);
		// Text is drawn only while the banner is fully raised.
		if( slideY != 38 ) { return; }
		int xpos = scrollX;
		int ypos = Scene.height - 38;
		for( int i = 0, len = lines[lineIndex].length; i < len; i++ ) {
			glyph = lines[lineIndex][i];
			graphics.drawRegion(fontImage,
				glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 18,
				Sprite.TRANS_NONE, xpos, ypos, 0);
			xpos += glyphWidth[glyph] + 1;
		}
	}

	final void reset() {
		finished = false;
		retreating = false;
		scrollX = Scene.width;
		// Restarts the slide-up from 16 rather than the initial 12.
		slideY = 16;
	}
}
