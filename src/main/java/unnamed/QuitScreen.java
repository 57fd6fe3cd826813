/*
 * Shows two images on black, loaded from /logo/Quit_0.png and /logo/Quit_1.png. The right soft key
 * returns to screen 3 and the left soft key switches to screen 1. Both keys remove scene 9 from
 * the cache after switching.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuitScreen extends BaseScreen
{
    public Image[] logoImages;

    public QuitScreen(MainCanvas canvas)
	  {
	    super(canvas);
	  }

    /**
     * The two-slot array is created on first use. getLogoImage fills each slot once, using a path
     * built from the index. A failure is printed and leaves the slot null, so the next paint tries
     * again.
     */
    private Image[] getLogoArray()
    {
      if (this.logoImages == null) {
        this.logoImages = new Image[2];
      }
      return this.logoImages;
    }
    private Image getLogoImage(int index)
    {
      if (getLogoArray()[index] == null) {
        try
        {
          this.getLogoArray()[index] = Image.createImage("/logo/Quit_" + index + ".png");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      return this.getLogoArray()[index];
    }
    
	public void update() {}

	 public void handleKey(int keyCode)
	 {
		 switch (keyCode)
		 {
		 case -7: // right soft key
			 canvas.switchScreen((byte) 3);
			 canvas.screenManager.removeScene((byte) 9);
			 break;
		 case -6: // left soft key
			 canvas.switchScreen((byte) 1);
			 canvas.screenManager.removeScene((byte) 9);
			 break;
		 }
	 }

	 public void paint(Graphics g)
	 {
		 g.setColor(0);
	     g.fillRect(0, 0, 176, 208);
		 // Image 0 is centred horizontally with its top at y 69. Image 1 is anchored to the
		 // bottom-left corner.
		 g.drawImage(getLogoImage(0), 88, 69, Graphics.TOP | Graphics.HCENTER);
		 g.drawImage(getLogoImage(1), 0, 208, Graphics.BOTTOM | Graphics.LEFT);
	 }

	  public void release()
	  {
	    // Frees UI image 0, then empties and drops the logo array so it is rebuilt on next use.
	    ImageCache.getInstance().clearUiImage((byte) 0);

		  if (this.logoImages != null)
		  {
		    for (int i = 0; i < this.logoImages.length; i++) {
		      this.logoImages[i] = null;
		    }
		    this.logoImages = null;
	    }
	  }
}
