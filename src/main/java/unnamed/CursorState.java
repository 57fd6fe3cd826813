/*
 * Runs the main menu. The first key after the title image only reveals the eight items. Later keys
 * move selectedIndex with clamping, and the fire keys run choose, which starts a new game, tries
 * the save, or switches to the scene listed in targets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import obsano.MainMidlet;

// 主菜单，场景 3：其他界面都回到这里
public final class CursorState extends BaseScreen {

	// 暂停菜单与排行榜名次的光标
	public static byte index;

	// 主菜单、模式选择与关卡选择的光标，switchScreen 时清零
	public static byte selectedIndex;

	// 是否显示菜单项；为 false 时显示标题图，按任意键后显示菜单项
	public boolean active;

	private Image[] images;

	/**
	 * Indexed by selectedIndex together with targets; paint puts item i at y = 24 + i * 20, so the
	 * last item, 7, sits at 164.
	 */
	private String[] items = { "新游戏", "继续游戏", "游戏设置", "游戏帮助", "排行榜", "版权信息", "更多游戏", "退出游戏" };

	// 各菜单项进入的场景，前两项另行处理
	private static final byte[] targets = { 0, 11, 7, 4, 2, 5, 1, 9 };

	public CursorState(MainCanvas canvas) {
		super(canvas);
		active = true;
	}

	/**
	 * 0 背景，1 标题图，2 边饰；按需加载，release 时释放
	 */
	public final Image getImage(int id) {
		if (images == null) {
			images = new Image[3];
		}
		if (images[id] == null) {
			// A failed load prints the trace and leaves the slot null, so null is returned and the
			// next call tries the load again.
			try {
				images[id] = Image.createImage("/logo/Menu_" + id + ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return images[id];
	}

	public final void update() {
	}

	public final void handleKey(int keyCode) {
		if (!active) {
			active = true;
			return;
		}
		switch (keyCode) {
		case -1:
			// Clamped rather than wrapped: -1 on item 0 stays at 0, and -2 on item 7 stays at 7.
			selectedIndex = (byte) (selectedIndex - 1 < 0 ? 0 : selectedIndex - 1);
			break;
		case -2:
			selectedIndex = (byte) (selectedIndex + 1 >= items.length ? items.length - 1 : selectedIndex + 1);
			break;
		case -6:
		case -5:
		case 53:
			choose();
			break;
		}
	}

	private void choose() {
		switch (selectedIndex) {
		case 0:
			// 名字输入框盖住画布时既不暂停也不停止音乐
			MainCanvas.dialogOpen = true;
			MainMidlet.getInstance().startGame();
			break;
		case 1:
			// On false the menu stays current and shows the message; only on true is loadData
			// called again with true before the switch.
			if (GameMenu.loadData(false)) {
				GameMenu.loadData(true);
				canvas.switchScreen(targets[1]);
			} else {
				canvas.showMessage("没有存档");
			}
			break;
		default:
			canvas.switchScreen(targets[selectedIndex]);
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(getImage(0), 0, 0, 0);
		if (!active) {
			g.drawImage(getImage(1), 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		// 与暂停菜单相同：文字，选中项为红色并右移 10 像素
		for (int i = 0; i < items.length; i++) {
			g.setColor(i == selectedIndex ? 16711680 : 16777215);
			g.drawString(items[i], i == selectedIndex ? 98 : 88, 24 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void release() {
		images = null;
	}
}
