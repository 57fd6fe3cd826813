/*
 * Animates one fruit at a grid column and row. Each update advances frame by one while the strip
 * image for its type is available, and sets finished once frame has reached 7. Paint draws a 16 by
 * 16 cell at 8 + column * 16, 6 + row * 16 until finished is set. Strip images are loaded on first
 * use into a static array that all instances share, indexed by type - 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fruit {

	public GameBoard board;
	//果实类型，列，行
	public byte type;
	private byte column, row;

	// 动画帧
	public byte frame;

	public boolean finished;

	/**
	 * Slot type - 1 holds the strip for that type, so type must be at least 1 whenever an image is
	 * looked up.
	 */
	private static Image[] frames = new Image[21];

	public static String[] fruitNames;

	static {
		fruitNames = new String[9];
		fruitNames[0] = "";
		fruitNames[1] = "番茄";
		fruitNames[2] = "青椒";
		fruitNames[3] = "茄子";
		fruitNames[4] = "南瓜";
		fruitNames[5] = "柠檬";
		fruitNames[6] = "石榴";
		fruitNames[7] = "苹果";
		fruitNames[8] = "草莓";
	}

	public Fruit(GameBoard board, byte type, byte column, byte row) {
		this.board = board;
		this.type = type;
		this.column = column;
		this.row = row;
	}

	public final void update() {
		if (!finished && currentImage() != null) {
			if (frame >= 7) {
				finished = true;
				return;
			}
			frame++;
		}
	}

	public final void paint(Graphics g) {
		if (currentImage() == null || finished) {
			return;
		}
		// The source x is frame / 2 * 16, so each strip cell shows for two frames: frames 0 to 7
		// map to cells 0 to 3.
		MainCanvas.drawImageClipped(8 + column * 16, 6 + row * 16, 16, 16,
				frame / 2 * 16, 0, currentImage(), g);
	}

	public static Image getImage(byte type) {
		return ImageCache.getInstance().getVegetableImage(type);
	}

	private Image currentImage() {
		if (type == 0) {
			System.out.println("type为0 -- 列：\u3000\u3000\u3000" + column + "，\u3000\u3000\u3000行：\u3000\u3000\u3000\u3000" + row);
		}

		// A failed load leaves the slot null, so update never advances and paint draws nothing.
		// The load is tried again on the next call.
		if (frames[type - 1] == null) {
			loadImage(type);
		}
		return frames[type - 1];
	}

	// 图片工具
	private static void loadImage(byte type) {
		try {
			frames[type - 1] = Image.createImage("/animation/ani" + type + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
