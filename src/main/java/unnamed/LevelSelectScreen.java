/*
 * Shows a grid of level tiles for the current game mode and moves a cursor over it with the arrow
 * and number keys. Choosing a tile sets the level, starts the game screen's dialog and switches to
 * screen 8. The cursor is the static CursorState.selectedIndex: the constructor resets it, every
 * key handler reads and writes it, and paint turns it into a position on a 5-column grid. The tile
 * images load lazily on first paint, and release drops them along with several cached scenes and
 * UI images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen extends BaseScreen
{
	private Image unpassImage;
	private Image unpass2Image;
	private Image selectImage;
	private Image passImage;
	private Image pass2Image;

	public LevelSelectScreen(MainCanvas canvas)
	{
		super(canvas);
		CursorState.selectedIndex = 0;
	}

	/**
	 * Loads the image once and keeps it in the field. A failed load is printed and returns null,
	 * so the next call tries again. The other image getters below work the same way.
	 */
	private Image getPassImage()
	{
		if (passImage == null) 
			try
			{
				passImage = Image.createImage("/pass1.png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return passImage;
	}

	private Image getPass2Image()
	{
		if (pass2Image == null) 
			try
			{
				pass2Image = Image.createImage("/pass2.png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return pass2Image;
	}

	private Image getUnpassImage()
	{
		if (unpassImage == null) 
			try
			{
				unpassImage = Image.createImage("/unpass1.png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return unpassImage;
	}

	private Image getUnpass2Image()
	{
		if (unpass2Image == null) 
			try
			{
				unpass2Image = Image.createImage("/unpass2.png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return unpass2Image;
	}

	private Image getSelectImage()
	{
		if (selectImage == null) 
			try {
				selectImage = Image.createImage("/selectLevel.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return selectImage;
	}

	public void update() {}

	/**
	 * Mode 2 has 2 levels and every other mode has 20. Both the key bounds and the paint loop use
	 * this count.
	 */
	private byte getLevelCount()
	{
		switch (canvas.getGameScreen().mode)
		{
		case 2:
			return 2;
		}
		return 20;
	}


	public void handleKey(int keyCode)
	{
		switch (keyCode)
		{
		case -3: // left
		case 52: // key 4
			// Stops at 0, so left on the first tile does nothing.
			CursorState.selectedIndex = (byte)(CursorState.selectedIndex - 1 < 0 ? 0 : CursorState.selectedIndex - 1);
			break;

		case -4: // right
        case 54: // key 6
			// The upper bound is unlockedLevel when mode equals unlockedMode, otherwise
			// getLevelCount(). The index stops at bound - 1.
			CursorState.selectedIndex = (byte)(CursorState.selectedIndex + 1 < 
				(canvas.getGameScreen().mode == UiConfig.unlockedMode ? UiConfig.unlockedLevel : getLevelCount()) ? 
				CursorState.selectedIndex + 1 : 
				(canvas.getGameScreen().mode == UiConfig.unlockedMode ? UiConfig.unlockedLevel : getLevelCount()) - 1);
			break;

		case -2: // down
        case 56: // key 8
			// Moves down one row of five, but only if the new index stays below the bound. For
			// example, index 16 with 20 levels stays at 16, because 21 is not below 20.
			CursorState.selectedIndex = (byte)(CursorState.selectedIndex + 5 < 
				(canvas.getGameScreen().mode == UiConfig.unlockedMode ? UiConfig.unlockedLevel : getLevelCount()) ? 
				CursorState.selectedIndex + 5 : CursorState.selectedIndex);
			break;

		case -1: // up
        case 50: // key 2
			// Moves up one row. On the first row the index stays the same, so index 3 stays at 3.
			CursorState.selectedIndex = (byte)(CursorState.selectedIndex - 5 < 0 ? CursorState.selectedIndex : CursorState.selectedIndex - 5);
			break;

		case -6: // left soft key
		case -5: // fire
		case 53: // key 5
			// Levels are numbered from 1, so index 0 starts level 1. The dialog starts before the
			// switch to screen 8, and scene 10 is removed from the cache afterwards.
			GameMenu.setLevel(CursorState.selectedIndex + 1);
			canvas.getGameScreen().getDialog().start((byte)0, true);
            canvas.switchScreen((byte) 8);
			canvas.screenManager.removeScene((byte) 10);
			break;

		case -7: // right soft key
            canvas.switchScreen((byte) 3);
		}
	}

	public void paint(Graphics g)
	{
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 4), 0, 0, 0);
		boolean isPass = false;
		for (int i = 0; i < getLevelCount(); i++)
		{
			isPass = false;
			// The first image of each pair goes to the first 13 tiles in mode 0, the first 11 in
			// mode 1 and only index 1 in mode 2. Any other mode gets none.
			switch (canvas.getGameScreen().mode)
			{
				case 0:
					isPass = i < 13;
					break;
				case 1:
					isPass = i < 11;
					break;
				case 2:
					isPass = (i == 1);
			}
			// From unlockedLevel onward, in modes unlockedMode and above, the unpass images
			// replace the pass ones.
			if ((i >= UiConfig.unlockedLevel) && (canvas.getGameScreen().mode >= UiConfig.unlockedMode)) {
                // Tiles sit on a 5-column grid starting at (16,10), spaced 30 px across and 40 px
                // down. Tile 7 is drawn at (76,50).
                g.drawImage(isPass ? getUnpassImage() : getUnpass2Image(), 16 + i % 5 * 30, 10 + i / 5 * 40, 0);
            } else {
                g.drawImage(isPass ? getPassImage() : getPass2Image(), 16 + i % 5 * 30, 10 + i / 5 * 40, 0);
            }
		}
		// The selection frame uses the same spacing, shifted 3 px up and left of its tile.
		g.drawImage(getSelectImage(), 13 + CursorState.selectedIndex % 5 * 30, 7 + CursorState.selectedIndex / 5 * 40, 0);

		g.drawImage(ImageCache.getInstance().getUiImage((byte) 9), 4, 204, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(ImageCache.getInstance().getUiImage((byte) 10), 172, 204, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void release()
	{
        // Removes scenes 3, 5, 4, 1, 7 and 11 from the cache and frees UI images 4, 9 and 10. It
        // also clears the tile images so the getters reload them on the next paint.
        canvas.screenManager.removeScene((byte) 3);
		canvas.screenManager.removeScene((byte) 5);
        canvas.screenManager.removeScene((byte) 4);
        canvas.screenManager.removeScene((byte) 1);
        canvas.screenManager.removeScene((byte) 7);
        canvas.screenManager.removeScene((byte) 11);
		
		ImageCache.getInstance().clearUiImage((byte) 4);
        ImageCache.getInstance().clearUiImage((byte) 9);
        ImageCache.getInstance().clearUiImage((byte) 10);
		passImage = null;
		unpassImage = null;
		pass2Image = null;
		unpass2Image = null;
		selectImage = null;
	}
}
