/*
 * Adjusts the music volume. Keys -4 and -3 move SoundManager.volume up or down within 0 to 10,
 * start looping music if none is playing, and apply the level. Key -7 stops music when the volume
 * is 0, returns to the scene it came from, and removes this scene from cache slot 7. paint draws a
 * cursor that moves five pixels per volume step over UI images 4 and 10, which release clears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 音量调整场景
public final class VolumeScene extends BaseScreen {

	private Image optionBlack;

	private Image titleImage;

	private Image cursorImage;

	private Image soundIcon;

	private Image rightArrow;

	private Image leftArrow;

	public VolumeScene(MainCanvas canvas) {
		super(canvas);
		loadImages();
	}

	private void loadImages() {
		try {
			optionBlack = Image.createImage("/optionblack.png");
			titleImage = Image.createImage("/tt.png");
			cursorImage = Image.createImage("/pc.png");
			soundIcon = Image.createImage("/sound.png");
			rightArrow = Image.createImage("/da.png");
			leftArrow = Image.createImage("/xiao.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseImages() {
		optionBlack = null;
		titleImage = null;
		cursorImage = null;
		soundIcon = null;
		rightArrow = null;
		leftArrow = null;
		// 清空ImageCache中的图片
		ImageCache.getInstance().clearUiImage((byte) 4);
		ImageCache.getInstance().clearUiImage((byte) 10);
	}

	//帧更新 无动画
	public final void update() {

	}

	public final void handleKey(int keyCode) {
		if ((keyCode == -4) || (keyCode == -3)) {
			switch (keyCode) {
			case -4: // 增大音量
				// The pre-increment stores first and the ternary then clamps: at 10, ++ gives 11,
				// which is over 10, so 10 is stored back. The decrement likewise turns 0 into -1
				// and stores 0.
				SoundManager.getInstance().volume = (byte) (++SoundManager.getInstance().volume > 10 ? 10
						: SoundManager.getInstance().volume); // 最大音量10
				break;

			case -3: // 减少音量
				SoundManager.getInstance().volume = (byte) (--SoundManager.getInstance().volume < 0 ? 0
						: SoundManager.getInstance().volume); // 最小音量0
				break;
			}

			// 如果没有播放音乐，根据上一个界面选择对应的音乐并开始播放
			if (!SoundManager.getInstance().playing) {
				try {
					// The track depends on where this scene was opened from: CursorState uses
					// menuMusicId, anything else uses gameMusicId.
					if (previous instanceof CursorState) {
						SoundManager.getInstance().loadPlayer(SoundManager.menuMusicId, -1).start();
					} else {
						SoundManager.getInstance().loadPlayer(SoundManager.gameMusicId, -1).start();
					}
					SoundManager.getInstance().playing = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 当前音量变量应用到播放器
			SoundManager.getInstance().applyVolume();
		}

		switch (keyCode) {
			case -7: // 右功能键（返回）
				// 如果音量为0，停止音乐播放
				if (SoundManager.getInstance().volume == 0) {
					SoundManager.getInstance().stop();
				}
				// 根据上一个界面决定返回目标
				if (previous instanceof CursorState) {
					canvas.switchScreen((byte) 3);
				} else if (previous instanceof GameMenu) {
					canvas.switchScreen((byte) 8);
				}
				// 移除当前音量调整界面
				canvas.screenManager.removeScene((byte) 7);
				break;
		}
	}

	public final void paint(Graphics g) {

		Image bg = ImageCache.getInstance().getUiImage((byte) 4); // 获取整体的背景
		g.drawImage(bg, 0, 0, 0);
		g.drawImage(optionBlack, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(titleImage, 88, 110, Graphics.HCENTER | Graphics.BOTTOM);
		// 音量游标
		g.drawImage(cursorImage, 80 + SoundManager.getInstance().volume * 5, 104, Graphics.RIGHT | Graphics.BOTTOM);
		g.drawImage(soundIcon, 88, 62, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(rightArrow, 128, 124, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(leftArrow, 48, 124, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(ImageCache.getInstance().getUiImage((byte) 10), 172, 204,
				Graphics.RIGHT | Graphics.BOTTOM);
	}

	public final void release() {
		// 释放图片
		releaseImages();
	}
}
