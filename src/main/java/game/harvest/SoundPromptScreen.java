package game.harvest;

import javax.microedition.lcdui.Graphics;

public final class SoundPromptScreen extends BaseScreen {
    private String[] options;
    private int introTimer;

    public SoundPromptScreen(GameCanvas app) {
        super(app);
        this.options = new String[]{"\u662f\u5426\u5f00\u542f\u97f3\u4e50", "\u662f", "\u5426"};
        // Starts at 41, which is already at least 40, so update never counts and the prompt
        // accepts input at once. A start value below 40 delays both input and text by that many
        // ticks.
        this.introTimer = 41;
    }

    @Override
    public final void releaseAssets() {
        ImageCache.getInstance().releaseImage((byte) 0);
    }

    @Override
    public final void update() {
        if (this.introTimer < 40) {
            this.introTimer++;
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        // All keys are ignored until the timer has reached 40.
        if (this.introTimer >= 40) {
            switch (keyCode) {
                case -6: {
                    GameData.getInstance().soundOn = true;
                    Navigator.changeScreen((byte) 0);
                    break;
                }
                // Only the right-key path sets soundMode to 0 and frees the background image
                // before leaving. The left-key path keeps the image.
                case -7: {
                    GameData.getInstance().soundMode = 0;
                    SoundPromptScreen screen = this;
                    screen.releaseAssets();
                    Navigator.changeScreen((byte) 0);
                    break;
                }
            }
        }
    }

    @Override
    public final void paint(Graphics gfx) {
        gfx.drawImage(ImageCache.getInstance().getImage((byte) 0), 0, 0, 0);
        gfx.setClip(0, 38, Layout.width, 57);
        gfx.drawImage(Navigator.getMenuScreen().getImage(1), Layout.width >> 1, -15, 17);
        gfx.setClip(0, 0, Layout.width, Layout.height);
        if (this.introTimer >= 40) {
            gfx.setColor(16777215);
            gfx.drawString(this.options[0], Layout.width >> 1, Layout.height - 60, 33);
            gfx.drawString(this.options[1], 4, Layout.height - 8, 36);
            gfx.drawString(this.options[2], Layout.width - 4, Layout.height - 8, 40);
        }
    }

    @Override
    protected final void handlePointer(int x, int y) {
        // The tap zones match the bottom-left and bottom-right labels. These pixel bounds are
        // fixed and do not follow Layout.
        if (x > 0 && x < 60 && y < 320 && y > 290) {
            GameData.getInstance().soundOn = true;
            Navigator.changeScreen((byte) 0);
        } else if (x > 170 && x < 240 && y < 320 && y > 290) {
            GameData.getInstance().soundMode = 0;
            SoundPromptScreen screen = this;
            screen.releaseAssets();
            Navigator.changeScreen((byte) 0);
        }
    }
}
