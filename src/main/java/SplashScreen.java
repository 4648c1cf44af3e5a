import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A splash of totalFrames frames about frameDelay ms apart. "RSS" slides down, "Reader" slides up,
 * and the bar darkens from white.
 */
public class SplashScreen extends Canvas implements Runnable {
	
	private int screenWidth;
	private int screenHeight;
	private int rssX, readerX;
	private int fontHeight; 
	
	private int frame = 0;
	private final static int frameDelay = 50;
	private final static int totalFrames = 12; //total Frames until Thread is finished
	
	//shade
	private int shade; //Current grey level of the bar
	private int shadeStep;
	private final static int maxShade = 255; //Starting grey level of the bar
	
	private int textY = 0;
	private int finalY; //FinalTextHeight on the screen
	private int stepY; //How much it moves with each frame
	
	private int barX; //x of the bar between the words
	
	private Font font;
	
	private final static String appNameWord = "RSS"; 
	private final static String readerWord = "Reader";
	private final static String spaceText = " ";
	
	private boolean finished = false;
	
	protected void keyPressed(int keyCode) {
		// Any key ends the splash early.
		finished = true;
	}
	
	public SplashScreen() {
		
		screenWidth = getWidth();
		screenHeight = getHeight();
		shade = maxShade;
		
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		int totalWidth = font.stringWidth(appNameWord + spaceText + readerWord);
		rssX = (screenWidth - totalWidth) / 2;
		readerX = rssX + font.stringWidth(appNameWord + spaceText);
		
		//TextHeight
		fontHeight = font.getHeight();
		
		//Final vertical position of the words
		finalY = screenHeight / 2 - fontHeight / 2;
		
		//Calculating the Highlight
		barX = readerX - 
			font.stringWidth(spaceText) / 2;
		
		// With a screen 320 high this is 160 / 12 = 13 px per frame. Integer division falls short,
		// so the last frame snaps to finalY.
		stepY = screenHeight / 2 / totalFrames;
		
		// 255 / 12 = 21. After 11 decrements the bar ends at grey 24.
		shadeStep = maxShade / totalFrames;
	}
	
	public void paint(Graphics g) {
		
		g.setColor(0xff, 0xff, 0xff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		//draws the Highlight between the two words
		g.setColor(shade, shade, shade);
		g.drawLine(barX, screenHeight / 2 - 10, barX, screenHeight / 2 + 10);
		
		//Letters
		g.setColor(0x00, 0x00, 0x00);
		g.setFont(font);
		g.drawString(appNameWord, rssX, textY, Graphics.TOP | Graphics.LEFT);
		// Mirrored from the bottom, so "Reader" rises as "RSS" falls and both reach finalY
		// together.
		g.drawString(readerWord, readerX, screenHeight - textY - fontHeight, Graphics.TOP | Graphics.LEFT); 
		
		
		// The animation advances per paint call, not per timer tick.
		frame++;
		
		//Decide what to do with the move
		if (frame < totalFrames) {
			
			textY += stepY;
			
			//Decrement Shade
			shade -= shadeStep; 

		} else if (frame == totalFrames) { // last step: snap to the final position
			textY = finalY;
		} else {
			// One further paint after the snap is needed before finished is set.
			finished = true;
		}
	}
	
	//Repainting SplashScreen until it is finished
	public void run() {
		while (finished == false) {
			
			try {
				Thread.sleep(frameDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
}
