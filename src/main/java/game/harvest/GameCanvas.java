package game.harvest;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas
implements Runnable {
    private Image buffer;
    private Graphics bufferGraphics;
    public ScreenManager screens;
    private Random random;
    public BaseScreen currentScreen;
    private String toastText;
    private byte toastTimer;
    private boolean stopped;
    public boolean paused;
    private boolean loading;
    private int loadingTimer;
    public static boolean ignoreHide = false;
    public static boolean practiceMode = false;

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.stopped = false;
        // Off-screen buffer. Each frame is composed here and then copied to the screen in one
        // drawImage.
        this.buffer = Image.createImage(Layout.width, Layout.height);
        this.bufferGraphics = this.buffer.getGraphics();
        this.bufferGraphics.setFont(Layout.font);
        this.random = new Random();
        this.screens = new ScreenManager(this);
        this.changeScreen((byte)6);
        new Thread(this).start();
    }

    /**
     * Pauses only once. If the play screen is current when hidden, startTask is called on it.
     */
    public final void hideNotify() {
        if (!(this.paused || ignoreHide)) {
            if (GameData.getInstance().soundOn) {
                GameData.getInstance().pause();
            }
            if (this.currentScreen instanceof GameMenu) {
                this.getPlayScreen().startTask();
            }
            this.paused = true;
        }
    }

    public final void stop(boolean gain) {
        this.stopped = true;
    }

    public final void showToast(String text) {
        this.toastText = text;
        this.toastTimer = 20;
    }

    @Override
    public final void run() {
        // Each tick takes at least 40 ms: update, sleep the remainder, then repaint.
        while (!this.stopped) {
            long start = System.currentTimeMillis();
            // After a resume, 400 loading ticks block updates and keys. This branch does not
            // sleep, so its length depends on repaint speed.
            if (this.loading) {
                ++this.loadingTimer;
                if (this.loadingTimer > 400) {
                    this.loading = false;
                    if (GameData.getInstance().soundOn) {
                        GameData.getInstance().resume();
                    }
                    this.loadingTimer = 0;
                }
                this.repaint();
                this.serviceRepaints();
                continue;
            }
            if (this.currentScreen != null) {
                this.currentScreen.update();
                if (this.toastTimer > 0) {
                    this.toastTimer = (byte)(this.toastTimer - 1);
                }
            }
            // Only the time left in the 40 ms budget is slept; a slow update gets no sleep.
            int delay = (int)(System.currentTimeMillis() - start);
            if (delay < 40) {
                long remaining = 40 - delay;
                try {
                    Thread.sleep(remaining);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.repaint();
            this.serviceRepaints();
        }
        MainMidlet.quit();
    }

    protected final void paint(Graphics gfx) {
        if (this.currentScreen != null) {
            if (!this.paused) {
                this.bufferGraphics.setColor(0);
                this.bufferGraphics.fillRect(0, 0, Layout.width, Layout.height);
                this.currentScreen.paint(this.bufferGraphics);
                Graphics bufGfx = this.bufferGraphics;
                GameCanvas app = this;
                if (app.toastTimer > 0) {
                    // The box is centred on an estimated text width of length * charWidth, plus an
                    // 8 px margin on each side.
                    int boxX = (Layout.width - app.toastText.length() * Layout.charWidth >> 1) - 8;
                    int boxY = Layout.height / 3;
                    int boxW = Layout.width - (boxX << 1);
                    int boxH = 22 + Layout.lineHeight;
                    bufGfx.setColor(6119777);
                    bufGfx.fillRect(boxX, boxY, boxW, boxH);
                    bufGfx.setColor(0);
                    bufGfx.drawRect(boxX - 1, boxY - 1, boxW + 1, boxH + 1);
                    bufGfx.drawRect(boxX + 4, boxY + 4, boxW - 8, boxH - 8);
                    bufGfx.setColor(16777215);
                    bufGfx.drawString(app.toastText, Layout.width >> 1, boxY + 12, 17);
                }
                gfx.drawImage(this.buffer, 0, 0, 0);
            } else {
                gfx.setColor(0);
                gfx.fillRect(0, 0, Layout.width, Layout.height);
                gfx.setColor(16777215);
                gfx.drawString("\u6309 5 \u952e\u7ee7\u7eed", Layout.width >> 1, Layout.height >> 1, 33);
            }
            if (this.loading) {
                int y = Layout.height - 56 >> 1;
                String tip = "\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u5019";
                gfx.setColor(0);
                gfx.fillRect(0, 0, Layout.width, Layout.height);
                gfx.setColor(16711680);
                gfx.drawString(tip, Layout.width - Layout.font.stringWidth(tip) >> 1, y + 5, 0);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (this.currentScreen != null) {
            // Resume needs key 5 or select. That same key is then swallowed by the loading check.
            if (this.paused && (keyCode == -5 || keyCode == 53)) {
                this.paused = false;
                this.loading = true;
            }
            if (this.loading) {
                return;
            }
            this.currentScreen.handleKey(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
    }

    protected final void pointerPressed(int x, int y) {
        if (this.currentScreen != null) {
            this.currentScreen.handlePointer(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
    }

    public final void changeScreen(byte id) {
        // The menu cursor resets on every screen change.
        MenuCursor.selected = (byte)0;
        this.screens.getScreen(id).enter();
        if (GameData.getInstance().soundOn) {
            if (id == 0) {
                GameData.getInstance().playSound(10, 1);
            } else if (id == 8) {
                GameData.getInstance().playSound(GameData.menuSound, -1);
            } else if (practiceMode) {
                GameData.getInstance().playSound(GameData.menuSound, -1);
            } else {
                GameData.getInstance().playSound(0, -1);
            }
        }
    }

    public final GameMenu getPlayScreen() {
        return (GameMenu)this.screens.getScreen((byte)8);
    }

    public final MenuCursor getMenuScreen() {
        return (MenuCursor)this.screens.getScreen((byte)3);
    }

    public final RankingScreen getRankingScreen() {
        return (RankingScreen)this.screens.getScreen((byte)2);
    }

    public static void clearArray(Object[] array) {
        if (array != null) {
            int i = 0;
            while (i < array.length) {
                array[i] = null;
                ++i;
            }
        }
    }

    public static void drawClipped(int x, int y, int width, int height, int offsetX, int offsetY, Image image, Graphics gfx) {
        if (image != null) {
            gfx.setClip(x, y, width, height);
            gfx.drawImage(image, x - offsetX, y - offsetY, 20);
            // The clip is reset to a fixed 320 x 240 area, not to Layout's size.
            gfx.setClip(0, 0, 320, 240);
        }
    }

    public static void drawOutlinedString(Graphics gfx, Font font, String text, int x, int y, int textColor, int shadowColor, int anchor) {
        gfx.setFont(font);
        gfx.setColor(shadowColor);
        // Eight 1 px offsets in shadowColor form an outline, and the text is drawn on top.
        gfx.drawString(text, x - 1, y - 1, anchor);
        gfx.drawString(text, x + 1, y + 1, anchor);
        gfx.drawString(text, x - 1, y + 1, anchor);
        gfx.drawString(text, x + 1, y - 1, anchor);
        gfx.drawString(text, x - 1, y, anchor);
        gfx.drawString(text, x + 1, y, anchor);
        gfx.drawString(text, x, y + 1, anchor);
        gfx.drawString(text, x, y - 1, anchor);
        gfx.setColor(textColor);
        gfx.drawString(text, x, y, anchor);
    }

    public final void drawNumber(Graphics gfx, Image digitImage, int number, int x, int y) {
        String str = String.valueOf(number);
        int len = str.length();
        int charW = digitImage.getWidth() / 10;
        int charH = digitImage.getHeight();
        int i = 0;
        while (i < len) {
            // The digit image is 10 equal-width glyphs in the order 0 to 9. Each character is
            // cropped from its slice.
            GameCanvas.drawClipped(x + i * charW, y, charW, charH, "0123456789".indexOf(str.charAt(i)) * charW, 0, digitImage, gfx);
            ++i;
        }
    }

    public final int randomInt(int min, int max) {
        // Result lies in [min, max). max must be greater than min, or the modulo divides by zero
        // or goes negative.
        return Math.abs(this.random.nextInt()) % (max - min) + min;
    }
}
