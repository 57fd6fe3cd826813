/*
 * Lazily loads images from the application's resources and keeps them in three fixed-size slot
 * arrays on one shared instance. Each getter loads an image when its slot is null, then returns
 * the cached reference. The clear methods null the slots so the images can be reclaimed; the next
 * get reloads them. A failed load leaves its slot null, so later calls retry.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	private static ImageCache instance = new ImageCache();

	// UI图片
	private Image[] uiImages = new Image[20];

	// 蔬菜、果实图片
	private Image[] vegetableImages = new Image[20];

	// 星光图片
	private Image[] lightImages = new Image[6];

	private ImageCache() {

	}

	public static ImageCache getInstance() {
		return instance;
	}

	private void loadUiImage(byte type) {

		Image image = null;

		try {

			switch (type) {
			case 0:
				image = Image.createImage("/logo/GBlack.png");
				break;

			case 2:
				image = Image.createImage("/name.png");
				break;

			case 3:
				image = Image.createImage("/level.png");
				break;

			case 4:
				image = Image.createImage("/uiblack.png");
				break;

			case 5:
				image = Image.createImage("/num.png");
				break;

			case 7:
				image = Image.createImage("/point.png");
				break;

			case 9:
				image = Image.createImage("/ok.png");
				break;

			case 10:
				image = Image.createImage("/back.png");
				break;

			case 11:
				image = Image.createImage("/moon.png");
				break;

			case 12:
				image = Image.createImage("/stdown.png");
				break;

			case 13:
				image = Image.createImage("/stup.png");
				break;

			case 14:
				image = Image.createImage("/bz.png");
				break;

			default:
				break;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// Unmapped codes such as 1, 6 or 8, and failed loads, store null here.
		uiImages[type] = image;

	}

	// 获取
	public final Image getUiImage(byte type) {

		// type must be 0 to 19, or the array access throws.
		if (uiImages[type] == null) {
			loadUiImage(type);
		}

		return uiImages[type];
	}

	public final void clearUiImage(byte type) {
		uiImages[type] = null;
	}

	public final void clearUiImages() {
		for (int i = 0; i < 20; i++) {
			uiImages[i] = null;
		}
		// Asks the VM to reclaim the UI images now that no slot references them.
		System.gc();
	}

	public final Image getVegetableImage(int index) {

		// index is 1-based: index 1 uses slot 0 and "/Vegetable/1.png", so valid values are 1 to
		// 20.
		if (vegetableImages[index - 1] == null) {
			loadVegetableImage(index);
		}

		return vegetableImages[index - 1];
	}

	private void loadVegetableImage(int type) {

		try {

			vegetableImages[type - 1] = Image.createImage("/Vegetable/" + type + ".png");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void clearVegetableImages() {

		for (int i = 0; i < 20; i++) {
			vegetableImages[i] = null;
		}

	}
	
	public final Image getLightImage(byte type) {
		
		if (lightImages[type] == null) {
			try {
				// type 0 to 5 picks "/light0.png" to "/light5.png".
				lightImages[type] = Image.createImage("/light" + type + ".png");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return lightImages[type];
	}

	public final void clearLightImages() {

		for (int i = 0; i < 6; i++) {
			lightImages[i] = null;
		}

	}
}
