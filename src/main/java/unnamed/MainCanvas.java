/*
 * Runs the game loop on its own thread and draws each frame into a 176x208 off-screen image before
 * copying it to the display. The constructor sets full-screen mode, builds the buffer, random
 * source and scene cache, switches to screen 6 and starts the thread. run then updates the current
 * screen, sleeps to fill a 40 ms frame and repaints, until stopped is set. Key presses go to the
 * current screen, except that while paused only fire or key 5 does anything, and it resumes.
 * switchScreen resets the shared cursor and picks the music, and the static helpers draw clipped
 * images, outlined text and image digits, and wrap text.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import obsano.MainMidlet;

public final class MainCanvas extends FullCanvas implements Runnable
{
	  private Image buffer;
	  private Graphics bufferGraphics;
	  public SceneCache screenManager;
	  public Random random;
	  public BaseScreen currentScreen;
	  
	  private String message;
	  private byte messageTimer;
	  public boolean stopped;
	  public boolean paused;
	  /**
	   * Shared flags: NameForm clears dialogOpen when it closes, hideNotify reads it, and
	   * switchScreen reads altMusic.
	   */
	  public static boolean dialogOpen = false;
	  public static boolean altMusic = false;
	  
	  public MainCanvas() {
		    setFullScreenMode(true);
		    this.stopped = false;
		    initialize();
		    new Thread(this).start();
		  }
	  
	  /**
	   * Acts only when not already paused and no dialog is open. It opens the game screen's pause
	   * menu if that screen is current, pauses playing sound, and sets paused so that paint shows
	   * the resume prompt.
	   */
	  public final void hideNotify()
		{
		    if (!this.paused && !dialogOpen) {
		      if ((this.currentScreen instanceof GameMenu)) {
		        getGameScreen().openPauseMenu();
		      }
		      if (SoundManager.getInstance().playing) {
		        SoundManager.getInstance().pause();
		      }
		      this.paused = true;
		    }
		}
	    private void initialize()
		    {
		      // The buffer matches the 176x208 area that paint and drawMessage fill.
		      this.buffer = Image.createImage(176, 208);
		      this.bufferGraphics = this.buffer.getGraphics();
		      this.bufferGraphics.setFont(UiConfig.font);
		      this.random = new Random();
		      this.screenManager = new SceneCache(this);
		      // switchScreen uses screenManager, so it must come after the cache is built.
		      switchScreen((byte) 6);
		    }
	    /**
	     * The message stays for 20 frames. run counts it down once per frame, about 0.8 s at 40 ms
	     * frames.
	     */
	    public final void showMessage(String message) {
		    this.message = message;
		    this.messageTimer = 20;
		  }
	    public final void run() {
		    long startTime = 0L;
		    int frameTime = 0;
		 
		    while (!this.stopped) {
		      long currentTime = System.currentTimeMillis();
		      if (this.currentScreen != null) {
		        this.currentScreen.update();
		        if (this.messageTimer > 0) {
		          this.messageTimer = (byte)(this.messageTimer - 1);
		        }
		      }
		      // Only update time is measured. The paint done by repaint and serviceRepaints comes
		      // on top, so a frame can take longer than 40 ms.
		      frameTime = (int)(System.currentTimeMillis() - currentTime);
		      // keep roughly 25 frames per second
		      if (frameTime < 40) {
		        sleepQuietly(40 - frameTime);
		      }
		      repaint();
		      serviceRepaints();
		    }
		    // Leaving the loop quits the application.
		    MainMidlet.quit();
		  }
	    public final void paint(Graphics g) {
		    if (this.currentScreen != null) {
		      if (!this.paused) {
		        // Clears the buffer to black, lets the screen draw, overlays any message box, and
		        // then copies the whole buffer in one drawImage, so the display only ever gets
		        // finished frames.
		        this.bufferGraphics.setColor(0);
		        this.bufferGraphics.fillRect(0, 0, 176, 208);
		        this.currentScreen.paint(this.bufferGraphics);
		        drawMessage(this.bufferGraphics);
		        g.drawImage(this.buffer, 0, 0, 0);
		      }else
		    	  {
		    	  // While paused the buffer is left alone. A centred prompt on black asks for key
		    	  // 5, which consumePauseKey handles.
		    	  g.setColor(0);
		          g.fillRect(0, 0, 176, 208);
		          g.setColor(16777215);
		          g.drawString("按 5 键继续", 88, 104, Graphics.BOTTOM | Graphics.HCENTER);
		    	  }      
		    }
		  }
	    private void drawMessage(Graphics g) {
	    	 if (this.messageTimer > 0) {
	   	      // Centres the box 8 px wider than the text on each side, taking each character as
	   	      // cjkCharWidth wide. With 6 characters of width 12, boxX = ((176 - 72) >> 1) - 8 =
	   	      // 44 and boxWidth = 176 - 88 = 88.
	   	      int boxX = (176 - this.message.length() * UiConfig.cjkCharWidth >> 1) - 8;
	   	      int boxWidth = 176 - (boxX << 1);
	   	      int boxHeight = UiConfig.lineHeight + 22;
	   	      int boxY = 69;
	   	      g.setColor(6119777);
	   	      g.fillRect(boxX, boxY, boxWidth, boxHeight);
	   	      g.setColor(0);
	   	      // Draws one frame just outside the filled box and a second frame inset by 4 px.
	   	      g.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
	   	      g.drawRect(boxX + 4, boxY + 4, boxWidth - 8, boxHeight - 8);
	   	      g.setColor(16777215);
	   	      g.drawString(this.message, 88, 81, Graphics.TOP | Graphics.HCENTER);
	   	    }
	  }
	// while paused, fire or key 5 resumes and the key is consumed
	private boolean consumePauseKey(int keyCode) {
		    if (this.paused && (keyCode == -5 || keyCode == 53)) {
		      if (SoundManager.getInstance().playing) {
		        SoundManager.getInstance().resume();
		      }
		      this.paused = false;
		      return true;
	    }
		    return false;
	 }
	public final void keyPressed(int keyCode) {
	    if (this.currentScreen != null) {
	      if (consumePauseKey(keyCode)) {
	        return;
	      }
	      this.currentScreen.handleKey(keyCode);
	    }
	  }
	public final void keyReleased(int keyCode) {}

	public final void pointerPressed(int x, int y) {}

	public final void pointerReleased(int x, int y) {}

	public final void switchScreen(byte screenId) {
		    // Every screen change resets the shared cursor to 0 before the new scene's enter runs.
		    CursorState.selectedIndex = 0;
		    screenManager.getScene(screenId).enter();
		    if (SoundManager.getInstance().playing) {
		      // Screen 0 plays track 10 once. Screen 8, or any screen while altMusic is set, loops
		      // gameMusicId, and the rest loop menuMusicId. Nothing starts while playing is false.
		      if (screenId == 0) {
		        SoundManager.getInstance().play(10, 1);
		      } else if (screenId == 8) {
		        SoundManager.getInstance().play(SoundManager.gameMusicId, -1);
		      } else if (altMusic) {
		        SoundManager.getInstance().play(SoundManager.gameMusicId, -1);
		      } else {
		        SoundManager.getInstance().play(SoundManager.menuMusicId, -1);
		      }
		    }
	}
	public final GameMenu getGameScreen() {
		    // Scene 8 must be a GameMenu, 3 a CursorState and 2 a HighScoreList, or these casts
		    // throw.
		    return (GameMenu)this.screenManager.getScene((byte) 8);
	}
	public final CursorState getMainMenu() {
		    return (CursorState)this.screenManager.getScene((byte) 3);
	}
	public final HighScoreList getHighScoreList() {
		    return (HighScoreList)this.screenManager.getScene((byte) 2);
	}
	/**
	 * An interruption is printed, and the frame simply ends early.
	 */
	private static void sleepQuietly(long ms) {
		    try {
		      Thread.sleep(ms);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		  }
	/**
	 * Sets every slot to null but keeps the array. A null array is ignored.
	 */
	public static void clearArray(Object[] obj) {
		    if (obj != null) {
		      for (int i = 0; i < obj.length; i++) {
		        obj[i] = null;
		      }
		    }
	}
	public static void drawImageClipped(int clipX, int clipY,
		      int clipWidth, int clipHeight, int offsetX, int offsetY, Image image, Graphics graphics)
		  {
		    if (image != null) {
		      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		      // Drawing at the clip position minus the offset makes the source region starting at
		      // (offsetX, offsetY) appear at (clipX, clipY). drawNumber uses this to cut one digit
		      // out of a strip.
		      graphics.drawImage(image, clipX - offsetX, clipY - offsetY, Graphics.TOP | Graphics.LEFT);
		      // Resets the clip to 240x320, which covers the whole 176x208 buffer.
		      graphics.setClip(0, 0, 240, 320);
		    }
		  }
	public static void drawOutlinedText(Graphics g, Font font,
		      String text, int x, int y, int textColor, int borderColor, int anchor)
		  {
		    // Draws the text eight times at one-pixel offsets in borderColor, then once on top in
		    // textColor, giving a one-pixel outline.
		    g.setFont(font);
		    g.setColor(borderColor);
		    g.drawString(text, x - 1, y - 1, anchor);
		    g.drawString(text, x + 1, y + 1, anchor);
		    g.drawString(text, x - 1, y + 1, anchor);
		    g.drawString(text, x + 1, y - 1, anchor);
		    g.drawString(text, x - 1, y, anchor);
		    g.drawString(text, x + 1, y, anchor);
		    g.drawString(text, x, y + 1, anchor);
		    g.drawString(text, x, y - 1, anchor);
		    
		    g.setColor(textColor);
		    g.drawString(text, x, y, anchor);
		 }
	  public final void drawNumber(Graphics graphics, Image digitImage, int number, int x, int y)
	  {
	    String numStr = String.valueOf(number);
	    int numLength = numStr.length();
	    // digitImage must be a strip of ten equal-width glyphs. Each character's index in
	    // "0123456789" gives the source offset. For 305 with 8 px digits, the 5 is cut from x 40
	    // and drawn at x + 16.
	    int digitWidth = digitImage.getWidth() / 10;
	    int digitHeight = digitImage.getHeight();
	    for (int i = 0; i < numLength; i++)
	    {
	      int digitVal = "0123456789".indexOf(numStr.charAt(i));
	      drawImageClipped(x + i * digitWidth, y, digitWidth, digitHeight, digitVal * digitWidth, 0, digitImage, graphics);
	    }
	  }
	  public final int randomInt(int min, int max)
	  {
	    // Returns a value from min to max - 1, so randomInt(3, 7) gives 3 to 6. max must be
	    // greater than min.
	    return Math.abs(this.random.nextInt()) % (max - min) + min;
	  }
	  // splits text into lines that fit maxWidth; '|' forces a line break
	  public static String[] wrapText(Font font, String text, int maxWidth) {
		    String[] result = null;
		    Vector lines = new Vector();
		    StringBuffer line = new StringBuffer();
		    int index = 0;
		    while(index < text.length())
		    {
		    	// A character is appended while the line still fits and the character is not '|'.
		    	// Otherwise the current line is closed and the next line starts with that
		    	// character, unless it is '|', which is dropped.
		    	if ((font.stringWidth(line.toString() + text.charAt(index)) <= maxWidth) && (text.charAt(index) != '|')) {
		    		line.append(text.charAt(index));
		    	}
		    	else{
		    		lines.addElement(line.toString());
		    		line.delete(0, line.toString().length());
		    	   if (text.charAt(index) != '|')
		    	   line.append(text.charAt(index));
		    	}
		    	index++;
		    }
		    // The last line is always added, so empty text gives one empty string.
		    lines.addElement(line.toString());
		    result = new String[lines.size()];
		    lines.copyInto(result);
		    return result;
		  }
}
