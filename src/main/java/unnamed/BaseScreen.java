/*
 * Base of every scene: enter makes this scene MainCanvas's current one and keeps the scene it
 * replaced in previous.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 场景基类：MainCanvas 每帧调用当前场景的 update、paint，按键交给 handleKey
public abstract class BaseScreen {

	public MainCanvas canvas;

	// 进入本场景时的当前场景，决定返回去向
	public BaseScreen previous;

	public BaseScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	// 成为当前场景
	public void enter() {
		// Read before the swap, or previous would point at this scene itself.
		previous = canvas.currentScreen;
		canvas.currentScreen = this;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void handleKey(int keyCode);

	public abstract void release();
}
