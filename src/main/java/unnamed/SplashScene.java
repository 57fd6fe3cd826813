/*
 * Plays a timed logo animation and then hands over to the main menu. update advances timer, and
 * from timer 8 also a frame counter that paint uses to cycle images in the left, centre and right
 * slots; paint chooses images and heights from timer ranges. Once timer passes 35, update removes
 * cache slots 6 and 0, switches to screen 3 and sets the main menu's active flag to false. If
 * music is on, it first waits for the player to reach PREFETCHED and then restarts track 0
 * looping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// 启动动画：
public final class SplashScene extends BaseScreen {

	private byte frame;

	private int timer;

	private Image[] logos;

	public SplashScene(MainCanvas canvas) {
		super(canvas);
		frame = 0;// 配菜动画帧
		timer = 0;// 计时器
	}

	/**
	 * Allocates the array of nine logos on first call and loads each logo once. A logo that fails
	 * to load stays null and is retried on the next call.
	 */
	private Image loadLogo(int id) {
		if (logos == null) {
			logos = new Image[9];// 图片数量
		}
		if (logos[id] == null) {
			try {
				logos[id] = Image.createImage("/logo/Logo_" + id + ".png");
			} catch (Exception e) {
				System.out.println("logo加载图片出错：");
				e.printStackTrace();
			}
		}
		return logos[id];
	}

	public final void update() {
		// Away from 8, this adds one and the trailing increment adds another, so timer runs 0, 2,
		// 4, 6, 8. At 8 only frame moves, since frame is then far below 18, so timer becomes 9 and
		// then runs 11, 13, and on to 35. The next call brings it to 36.
		if (timer == 8) {
			if (++frame > 18) {
				++timer;
			}
		} else {
			if (++timer > 8) {
				++frame;
			}
		}
		// The handover is checked on every call once timer exceeds 35. While music is on but not
		// yet PREFETCHED, timer grows by one per call, and paint moves on into its later ranges.
		if (timer > 35) {
			if (!SoundManager.getInstance().playing) {
				// 从场景缓存中移除音频设置场景和启动场景
				canvas.screenManager.removeScene((byte) 6);
				canvas.screenManager.removeScene((byte) 0);
				canvas.switchScreen((byte) 3);
				canvas.getMainMenu().active = false;
			} else {
				if (SoundManager.getInstance().getState() == Player.PREFETCHED) {
					// The existing player is closed so that play loads track 0 afresh with loop
					// count -1.
					SoundManager.getInstance().stop();
					SoundManager.getInstance().play(0, -1);
					canvas.screenManager.removeScene((byte) 6);
					canvas.screenManager.removeScene((byte) 0);
					canvas.switchScreen((byte) 3);
					canvas.getMainMenu().active = false;
				}
			}

		} else {
			timer++;
		}
	}

	public final void handleKey(int keyCode) {
	}

	public final void paint(Graphics g) {
		Image bg = ImageCache.getInstance().getUiImage((byte) 0);
		g.drawImage(bg, 0, 0, 0);

		// Anchor 3 is HCENTER | VCENTER, so each logo is centred on its point. The x values 35, 87
		// and 139 are the left, centre and right slots.
		g.drawImage(loadLogo(2), 88, 104, 3);

		// Up to 7, three pieces drop from y 104 to 119; at 8 all three slots cycle. From 9, the
		// centre piece, then the left, then the right is replaced by a fixed logo that rises
		// through 119, 114, 109 and 104, one step per three timer values.
		if (timer <= 3) {
			g.drawImage(loadLogo(3), 35, 104, 3);
			g.drawImage(loadLogo(4), 87, 104, 3);
			g.drawImage(loadLogo(5), 139, 104, 3);
		} else if (timer <= 7) {
			g.drawImage(loadLogo(3), 35, 119, 3);
			g.drawImage(loadLogo(4), 87, 119, 3);
			g.drawImage(loadLogo(5), 139, 119, 3);
		} else if (timer == 8) {
			// 绘制三个木条动画
			drawLeft(g);

			drawCenter(g);

			drawRight(g);
		} else if (timer < 12) {
			drawLeft(g);
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 119, 3);
		} else if (timer < 15) {
			drawLeft(g);
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 114, 3);
		} else if (timer < 18) {
			drawLeft(g);
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 109, 3);
		} else if (timer < 21) {
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 119, 3);
		} else if (timer < 24) {
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 114, 3);
		} else if (timer < 27) {
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 109, 3);
		} else if (timer < 30) {
			drawRight(g);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 104, 3);
		} else if (timer < 33) {
			g.drawImage(loadLogo(0), 139, 119, 3);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 104, 3);
		} else if (timer < 36) {
			g.drawImage(loadLogo(0), 139, 114, 3);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 104, 3);
		} else if (timer < 39) {
			g.drawImage(loadLogo(0), 139, 109, 3);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 104, 3);
		} else {
			g.drawImage(loadLogo(0), 139, 104, 3);
			g.drawImage(loadLogo(3), 87, 104, 3);
			g.drawImage(loadLogo(1), 35, 104, 3);
		}
	}

	private void drawLeft(Graphics g) {
		// frame % 3 picks one of logos 6, 7 and 8. The left, centre and right slots use shifted
		// orders, so no two slots show the same image on the same frame.
		switch (frame % 3) {
		case 0:
			g.drawImage(loadLogo(7), 35, 104, 3);
			break;

		case 1:
			g.drawImage(loadLogo(8), 35, 104, 3);
			break;

		case 2:
			g.drawImage(loadLogo(6), 35, 104, 3);
			break;
		}
	}

	private void drawCenter(Graphics g) {
		switch (frame % 3) {
		case 0:
			g.drawImage(loadLogo(6), 87, 104, 3);
			break;

		case 1:
			g.drawImage(loadLogo(7), 87, 104, 3);
			break;

		case 2:
			g.drawImage(loadLogo(8), 87, 104, 3);
			break;
		}
	}

	private void drawRight(Graphics g) {
		switch (frame % 3) {
		case 0:
			g.drawImage(loadLogo(8), 139, 104, 3);
			break;

		case 1:
			g.drawImage(loadLogo(6), 139, 104, 3);
			break;

		case 2:
			g.drawImage(loadLogo(7), 139, 104, 3);
			break;
		}
	}

	public final void release() {
		// 释放图像资源
		for (int i = 0; i < logos.length; i++) {
			logos[i] = null;
		}
		// 清空 ImageCache 中界面场景对应的图片缓存
		ImageCache.getInstance().clearUiImage((byte) 0);

	}

}
