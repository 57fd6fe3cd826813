/*
 * Shows eight fixed credit lines in white on a black 176 by 208 screen, centred as a block, with a
 * back label in the lower right corner. Key -7 switches to screen 3 and then removes cache slot 5,
 * which holds this scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//版权信息页
public final class CreditsScene extends BaseScreen {

	private String[] lines;

	private byte lineGap;

	private byte startY;

	public CreditsScene(MainCanvas canvas) {
		super(canvas);
		// The gap must be set before startY is computed, because the block height uses it. For
		// example, with a 14-pixel line height, startY = (208 - 8 * (14 + 2)) >> 1 = 40.
		lineGap = 2;

		// 文本整体垂直居中
		startY = (byte) ((208 - getLines().length * (UiConfig.lineHeight + lineGap)) >> 1);
	}

	private String[] getLines() {
		if (lines == null) {
			lines = new String[8];
			lines[0] = "农场也疯狂";
			lines[1] = "版本1.0";
			lines[2] = "示例互娱";
			lines[3] = "数码创意工作室";
			lines[4] = "客服电话";
			lines[5] = "010-00000000";
			lines[6] = "客服邮箱";
			lines[7] = "support@studio.example";
		}
		return lines;
	}

	public final void update() {

	}

	public final void handleKey(int keyCode) {

		switch (keyCode) {
		case -7:
			// Back to the main menu, dropping this scene, as QuitScreen does.
			canvas.switchScreen((byte) 3);
			canvas.screenManager.removeScene((byte) 5);
			break;

		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xFFFFFF);
		// Each line is bottom-anchored at startY + 8 + i * (lineHeight + lineGap), so each line
		// sits one line pitch below the one before it.
		for (int i = 0; i < getLines().length; i++) {
			g.drawString(getLines()[i], 88, startY + 8 + i * (UiConfig.lineHeight + lineGap),
					Graphics.HCENTER | Graphics.BOTTOM);
		}

		g.drawString("返回", 172, 204, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public final void release() {
	}
}
