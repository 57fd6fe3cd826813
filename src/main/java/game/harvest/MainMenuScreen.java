package game.harvest;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen
extends BaseScreen {
    private Image modeImage;
    private Image pcImage;
    private byte animFrame;

    public MainMenuScreen(GameCanvas app) {
        super(app);
    }

    private Image getModeImage() {
        if (this.modeImage == null) {
            try {
                this.modeImage = Image.createImage("/mode.png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.modeImage;
    }

    private static Image getLeftIcon() {
        return ImageCache.getInstance().getImage((byte)14);
    }

    private static Image getRightIcon() {
        return ImageCache.getInstance().getImage((byte)13);
    }

    private Image getPcImage() {
        if (this.pcImage == null) {
            try {
                this.pcImage = Image.createImage("/pc.png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.pcImage;
    }

    @Override
    public final void update() {
        // Cycles 0 to 3, which nudges the pointer image sideways by up to 3 px.
        ++this.animFrame;
        if (this.animFrame > 3) {
            this.animFrame = 0;
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1: {
                MenuCursor.selected = (byte)(--MenuCursor.selected < 0 ? 0 : (int)MenuCursor.selected);
                break;
            }
            case -2: {
                // The clamp allows selected to equal itemCount, so it ranges from 0 to itemCount
                // inclusive.
                MenuCursor.selected = (byte)(++MenuCursor.selected >= Layout.itemCount ? Layout.itemCount : (int)MenuCursor.selected);
                break;
            }
            case -5: 
            case 53: {
                // Select, key 5 and the left soft key all do the same thing. The mode must be set
                // before the screen changes.
                Navigator.getPlayScreen().setMode(MenuCursor.selected);
                Navigator.changeScreen((byte)10);
                Navigator.screens.switchTo((byte)11);
                break;
            }
            case -6: {
                Navigator.getPlayScreen().setMode(MenuCursor.selected);
                Navigator.changeScreen((byte)10);
                Navigator.screens.switchTo((byte)11);
                break;
            }
            case -7: {
                Navigator.changeScreen((byte)3);
                break;
            }
        }
    }

    @Override
    protected final void handlePointer(int x, int y) {
        if (x > 0 && x < 60 && y < 320 && y > 290) {
            Navigator.getPlayScreen().setMode(MenuCursor.selected);
            Navigator.changeScreen((byte)10);
            Navigator.screens.switchTo((byte)11);
        } else if (x > 170 && x < 240 && y < 320 && y > 290) {
            Navigator.changeScreen((byte)3);
        }
    }

    @Override
    public final void paint(Graphics gfx) {
        gfx.drawImage(Navigator.getMenuScreen().getImage(0), 0, 0, 0);
        gfx.drawImage(getLeftIcon(), Layout.width >> 1, Layout.height / 3, 24);
        // Transform 2 mirrors the image horizontally, so each decoration is drawn as a symmetric
        // left/right pair around the centre.
        gfx.drawRegion(getLeftIcon(), 0, 0, getLeftIcon().getWidth(), getLeftIcon().getHeight(), 2, Layout.width >> 1, Layout.height / 3, 20);
        gfx.drawImage(getRightIcon(), (Layout.width >> 1) - getLeftIcon().getWidth() + 11, Layout.height / 3, 40);
        gfx.drawRegion(getRightIcon(), 0, 0, getRightIcon().getWidth(), getRightIcon().getHeight(), 2, (Layout.width >> 1) + getLeftIcon().getWidth() - 11, Layout.height / 3, 36);
        gfx.drawImage(ImageCache.getInstance().getImage((byte)12), (Layout.width >> 1) + getLeftIcon().getWidth() - 15, Layout.height / 3 + getLeftIcon().getHeight(), 20);
        gfx.drawRegion(ImageCache.getInstance().getImage((byte)12), 0, 0, ImageCache.getInstance().getImage((byte)12).getWidth(), ImageCache.getInstance().getImage((byte)12).getHeight(), 2, (Layout.width >> 1) - getLeftIcon().getWidth() + 15, Layout.height / 3 + getLeftIcon().getHeight(), 24);
        // mode.png holds 5 equal horizontal strips. Row one always uses strip 0. Row two uses
        // strip 1 if itemCount > 0, else strip 2. Row three uses strip 3 if itemCount >= 2, else
        // strip 4.
        GameCanvas.drawClipped(Layout.width - this.getModeImage().getWidth() >> 1, Layout.height / 3 + 15, this.getModeImage().getWidth(), this.getModeImage().getHeight() / 5, 0, 0, this.getModeImage(), gfx);
        GameCanvas.drawClipped(Layout.width - this.getModeImage().getWidth() >> 1, Layout.height / 3 + 50, this.getModeImage().getWidth(), this.getModeImage().getHeight() / 5, 0, (Layout.itemCount <= 0 ? 2 : 1) * this.getModeImage().getHeight() / 5, this.getModeImage(), gfx);
        GameCanvas.drawClipped(Layout.width - this.getModeImage().getWidth() >> 1, Layout.height / 3 + 85, this.getModeImage().getWidth(), this.getModeImage().getHeight() / 5, 0, (Layout.itemCount < 2 ? 4 : 3) * this.getModeImage().getHeight() / 5, this.getModeImage(), gfx);
        // The 35 px step matches the spacing of the three mode rows, which are 35 px apart
        // starting at height/3 + 15.
        gfx.drawImage(this.getPcImage(), 70 + this.animFrame, 96 + MenuCursor.selected * 35, 0);
        gfx.drawImage(ImageCache.getInstance().getImage((byte)9), 4, Layout.height - 4, 36);
        gfx.drawImage(ImageCache.getInstance().getImage((byte)10), Layout.width - 4, Layout.height - 4, 40);
    }

    @Override
    public final void releaseAssets() {
        this.modeImage = null;
        this.pcImage = null;
        ImageCache.getInstance().releaseImage((byte)14);
        ImageCache.getInstance().releaseImage((byte)13);
        ImageCache.getInstance().releaseImage((byte)12);
        // Images are dropped first so the collection can reclaim them.
        System.gc();
    }
}
