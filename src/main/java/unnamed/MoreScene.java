/*
 * Shows a two-image promotion page on black, and its key handling depends on which scene came
 * before it. When entered from CursorState, a back image is drawn, and -7 switches to screen 3 and
 * removes cache slot 1. Otherwise -7 only sets canvas.stopped. Key -6 asks the platform to open a
 * web address and then sets canvas.stopped whether or not that request succeeded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import obsano.MainMidlet;

//更多页
public final class MoreScene extends BaseScreen {

	private Image moreTopImage;

	private Image moreBottomImage;

	private Image backImage;

	public MoreScene(MainCanvas canvas) {
		super(canvas);
		loadImages();
	}

	//判断上一个界面是否为主菜单
	private boolean isFromMenu() {
		return previous instanceof CursorState;
	}

	private void loadImages() {
		try {
			moreTopImage = Image.createImage("/logo/more0.png");
			moreBottomImage = Image.createImage("/logo/more1.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loaded only on first use, which happens only when opened from the main menu.
	 */
	private Image getBackImage() {
		if (backImage == null) {
			try {
				backImage = Image.createImage("/logo/back.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return backImage;
	}

	private void releaseImages() {
		moreTopImage = null;
		moreBottomImage = null;
		backImage = null;
	}

	public final void update() {

	}

	public final void handleKey(int keyCode) {
		switch (keyCode) {
		case -7:
			//根据上个场景界面决定返回
			if (isFromMenu()) {
				// Switching comes before removing slot 1, because removal calls release, which
				// nulls this scene's images and clears UI image 0.
				canvas.switchScreen((byte) 3);
				canvas.screenManager.removeScene((byte) 1);
			}
			else {
				canvas.stopped = true;
			}
			break;

		case -6:
			try {
				MainMidlet.getInstance().platformRequest("http://games.example");
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.stopped = true;
			break;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		// Both images are bottom-anchored at the horizontal centre: the top one ends at mid-height
		// 104, and the bottom one ends at 206.
		g.drawImage(moreTopImage, 88, 104, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(moreBottomImage, 88, 206, Graphics.HCENTER | Graphics.BOTTOM);

		if (isFromMenu()) {
			g.drawImage(getBackImage(), 165, 197, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public final void release() {
		releaseImages();
		// 清空ImageCache中的图片
		ImageCache.getInstance().clearUiImage((byte) 0);
	}

}
