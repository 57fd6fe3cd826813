/*
 * Draws the mode selection menu over the main menu's background image, and up and down move
 * between its three rows. The chosen index, kept in the shared CursorState.selectedIndex, becomes
 * the game screen's mode before the switch to screen 10. update cycles frame from 0 to 3, which
 * moves the pointer image sideways a little. Which strip of the menu image each lower row shows
 * depends on UiConfig.unlockedMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends BaseScreen
{
	private Image pcImage;

	private Image menuImage;

	private byte frame;

	public MenuScreen(MainCanvas canvas)
	{
		super(canvas);
	}

	/**
	 * Loads the image once and keeps it until release. A failed load is printed and returns null,
	 * so the next call tries again.
	 */
	private Image getMenuImage()
	{
		if (menuImage == null) 
			try {
				menuImage = Image.createImage("/mode.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return menuImage;
	}

	private static Image getBannerImage()
	{
		return ImageCache.getInstance().getUiImage((byte) 14);
	}

	private static Image getMarkerImage()
	{
		return ImageCache.getInstance().getUiImage((byte) 13);
	}

	private Image getPcImage()
	{
		if (pcImage == null) 
			try 
			{
				pcImage = Image.createImage("/pc.png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return pcImage;
	}

	public void update()
	{
		// frame runs 0, 1, 2, 3, 0, moving the pointer up to 3 px to the right.
		frame++;
		if (frame > 3) {
			frame = 0;
		}
	}

	public void handleKey(int keyCode)
	{
		switch (keyCode)
		{
			case -7: // right soft key
				canvas.switchScreen((byte) 3);
				break;

			case -6: // left soft key
			case -5: // fire
            case 53: // key 5
				// The row index is used directly as the mode number, so row 0 is mode 0. Scene 11
				// is removed after the switch.
				canvas.getGameScreen().mode = CursorState.selectedIndex;
                canvas.switchScreen((byte) 10);	
				canvas.screenManager.removeScene((byte) 11);
				break;
				

			case -2: // down
				// Keeps the selection within 0..UiConfig.unlockedMode.
				CursorState.selectedIndex = (byte)(CursorState.selectedIndex + 1 >= UiConfig.unlockedMode ? UiConfig.unlockedMode : CursorState.selectedIndex + 1);
				break;

			case -1: // up
				CursorState.selectedIndex = (byte)(CursorState.selectedIndex - 1 < 0 ? 0 : CursorState.selectedIndex - 1);
                
                
				break;
		}
	}


	public void paint(Graphics g)
	{
		g.drawImage(canvas.getMainMenu().getImage(0), 0, 0, 0);

		int startX = 88;
		int startY = 49;
		g.drawImage(getBannerImage(), startX, startY, Graphics.TOP | Graphics.HCENTER);

		// The markers sit on either side of x 88, symmetric about it, at a distance set by the
		// banner width. Both are bottom-anchored 20 px below the banner's top.
		int rightX = startX - getBannerImage().getWidth() + 11;
        int rightY = startY + 20;
        g.drawImage(getMarkerImage(), rightX, rightY, Graphics.BOTTOM | Graphics.RIGHT);

        int leftX = startX + getBannerImage().getWidth() - 11;
        int leftY = startY + 20;
        // The right-hand marker is a mirrored copy of the left one.
        g.drawRegion(getMarkerImage(), 0, 0,getMarkerImage().getWidth(), getMarkerImage().getHeight(), Sprite.TRANS_MIRROR,
            leftX, leftY, Graphics.BOTTOM | Graphics.LEFT);
        
        // UI image 12 and its mirrored copy are placed the same way, symmetric about x 88, just
        // below the banner's height plus 20.
        int bottomX = startX + getBannerImage().getWidth() - 15;
        int bottomY = startY + 20 + getBannerImage().getHeight();
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 12), bottomX, bottomY, Graphics.TOP | Graphics.LEFT);

        int topX = startX - getBannerImage().getWidth() + 15;
        int topY = startY + 20 + getBannerImage().getHeight();
        g.drawRegion(ImageCache.getInstance().getUiImage((byte) 12), 0, 0,ImageCache.getInstance().getUiImage((byte) 12).getWidth(), ImageCache.getInstance().getUiImage((byte) 12).getHeight(), Sprite.TRANS_MIRROR,
            topX, topY, Graphics.TOP | Graphics.RIGHT);

		// The menu image is a vertical strip of five equal rows. Each call shows one row, centred
		// across the screen, at y 69, 104 and 139; the first row always shows strip 0.
		MainCanvas.drawImageClipped(176-getMenuImage().getWidth() >> 1, 69, getMenuImage().getWidth(), getMenuImage().getHeight() / 5, 0, 0, getMenuImage(),g);
		// The second row shows strip 2 when unlockedMode is below 1, otherwise strip 1. With a 150
		// px image the source offset is 60 or 30.
		MainCanvas.drawImageClipped(176-getMenuImage().getWidth() >> 1, 104, getMenuImage().getWidth(), getMenuImage().getHeight() / 5, 0, 
		(UiConfig.unlockedMode < 1 ? 2 : 1) * getMenuImage().getHeight() / 5, getMenuImage(),
		g);
		// The third row shows strip 4 when unlockedMode is below 2, otherwise strip 3.
		MainCanvas.drawImageClipped(176-getMenuImage().getWidth() >> 1, 139, getMenuImage().getWidth(), getMenuImage().getHeight() / 5, 0, 
		(UiConfig.unlockedMode < 2 ? 4 : 3) * getMenuImage().getHeight() / 5, getMenuImage(),
		g);

		drawCursor(g);
        
		g.drawImage(ImageCache.getInstance().getUiImage((byte) 9), 4, 204, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(ImageCache.getInstance().getUiImage((byte) 10), 172, 204, Graphics.BOTTOM | Graphics.RIGHT);

	}

	private void drawCursor(Graphics g)
	{
		// The pointer follows the rows at 67 plus 35 per index, 2 px above each row's top.
		g.drawImage(getPcImage(), 10 + frame, 67 + CursorState.selectedIndex * 35, 0);
	}

	public void release()
	{
		// Drops both lazily loaded images and UI images 12, 13 and 14, then asks for garbage
		// collection.
		menuImage = null;
		pcImage = null;

		ImageCache.getInstance().clearUiImage((byte) 14);
		ImageCache.getInstance().clearUiImage((byte) 13);
		ImageCache.getInstance().clearUiImage((byte) 12);
		System.gc();
	}
}
