/*
 * Asks whether to turn music on. countdown starts at 41, already past the threshold of 40, so the
 * prompt and keys are active at once; update only counts up while countdown is below 40. Key -6
 * sets SoundManager.playing to true, and key -7 sets the volume to 0. Both keys release UI image 0
 * and switch to screen 0, where SplashScene checks playing to choose its handover path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//音频设置
public final class SoundSettingScene extends BaseScreen {

	private int countdown;

	private String[] labels; // 标签数组：播放音乐提示，开启音乐确认，关闭音乐按钮。

	public SoundSettingScene(MainCanvas canvas) {
		super(canvas);
		labels = new String[3];
		labels[0] = "是否开启音乐";
		labels[1] = "是";
		labels[2] = "否";
		countdown = 41;
	}

	public final void release() {
		//清空 ImageCache 中界面场景对应的图片缓存
		ImageCache.getInstance().clearUiImage((byte) 0);
	}

	public final void update() {
		if (countdown < 40) {
			countdown++;
		}
	}

	public final void handleKey(int keyCode) {
		if (countdown >= 40) {
			switch (keyCode) {
			case -6:
				// release is called directly here, so UI image 0 is cleared before screen 0 draws.
				release();
				SoundManager.getInstance().playing = true;
				canvas.switchScreen((byte) 0);
				break;

			case -7:
				release();
				SoundManager.getInstance().volume = 0;
				canvas.switchScreen((byte) 0);
				break;
			}
		}
	}

	public final void paint(Graphics g) {
		Image bg = ImageCache.getInstance().getUiImage((byte) 0);// 界面背景图片
		g.drawImage(bg, 0, 0, 0);

		Image img = canvas.getMainMenu().getImage(1);
		MainCanvas.drawImageClipped(17, 10, 141, 70, 0, 35, img, g);
		// The prompt and both key labels are hidden whenever keys are ignored, because both use
		// the same countdown test.
		if (countdown >= 40) {
			g.setColor(0xFFFFFF);
			g.drawString(labels[0], 88, 173, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(labels[1], 4, 204, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString(labels[2], 172, 204, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
}
