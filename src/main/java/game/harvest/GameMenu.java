package game.harvest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameMenu extends BaseScreen
{
    private Board mainPanel;
    private PausePanel pausePanel;
    private String title;
    public boolean active;
    private byte mode;
    private byte subState;
    private static byte level = 1;
    private static RecordStore store;
    
    public GameMenu(final GameCanvas gameCanvas) {
        super(gameCanvas);
        this.mode = 0;
        // Level is static and shared by every instance, so building a new menu resets it for the
        // whole game.
        level = 1;
    }
    
    public final PausePanel getPausePanel() {
        if (this.pausePanel == null) {
            this.pausePanel = new PausePanel(this);
        }
        return this.pausePanel;
    }
    
    public final Board getMainPanel() {
        if (this.mainPanel == null) {
            this.mainPanel = new Board(this);
        }
        return this.mainPanel;
    }
    
    public final void setMode(final byte mode) {
        this.mode = mode;
    }
    
    public final byte getMode() {
        return this.mode;
    }
    
    public static void setLevel(final int value) {
        // The int is narrowed to a byte, so values above 127 wrap to negative and would break the
        // title lookups.
        GameMenu.level = (byte)value;
    }
    
    public static byte getLevel() {
        return GameMenu.level;
    }
    
    private String buildTitle() {
        // The title is cached and built only once; callers clear it to null before a level or mode
        // change so that it is rebuilt.
        if (this.title == null) {
            switch (this.mode) {
                case 0: {
                    // Mode 0 titles are indexed by level starting at 1, so level 1 reads texts[0];
                    // a level of 0 or below would index out of range.
                    this.title = Strings.texts[GameMenu.level - 1];
                    break;
                }
                case 1: {
                    // Mode 1 builds the title from texts[20] plus a count of 15 + 5 * level, so
                    // level 1 gives 20 and level 3 gives 30.
                    this.title = new StringBuffer().append(Strings.texts[20]).append(15 + 5 * GameMenu.level).append("\u4e2a").toString();
                    break;
                }
                case 2: {
                    // Mode 2 shares the table with mode 1, so level 1 reads texts[21]; levels must
                    // stay small enough that this index is within the table.
                    this.title = Strings.texts[20 + GameMenu.level];
                    break;
                }
            }
        }
        return this.title;
    }
    
    public final void confirm() {
        if (this.getPausePanel().active) {
            this.getPausePanel().confirm();
            return;
        }
        this.getMainPanel().update();
    }
    
    public final void handleKey(final int keyCode) {
        if (this.getPausePanel().active) {
            this.getPausePanel().handleKey(keyCode);
            return;
        }
        if (this.active) {
            final GameMenu gameMenu = this;
            switch (gameMenu.subState) {
                case 0: {
                    switch (keyCode) {
                        case -6:
                        case -5: {
                            switch (MenuCursor.cursor) {
                                case 0: {
                                    gameMenu.active = false;
                                    ImageCache.getInstance().showScreen((byte)11);
                                    return;
                                }
                                case 1: {
                                    gameMenu.subState = 1;
                                    return;
                                }
                                case 2: {
                                    GameCanvas.practiceMode = true;
                                    gameMenu.canvas.changeScreen((byte)7);
                                    return;
                                }
                                case 3: {
                                    gameMenu.canvas.changeScreen((byte)4);
                                    return;
                                }
                                case 4: {
                                    GameCanvas.practiceMode = false;
                                    gameMenu.subState = 2;
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        case -1:
                        case 50: {
                            // Up moves the cursor one entry and clamps it at 0, so it never wraps
                            // to the bottom.
                            MenuCursor.cursor = --MenuCursor.cursor < 0 ? 0 : MenuCursor.cursor;
                            return;
                        }
                        case -2:
                        case 56: {
                            // Down clamps at 4, the last of the five entries handled in the
                            // confirm switch above.
                            MenuCursor.cursor = ++MenuCursor.cursor > 4 ? 4 : MenuCursor.cursor;
                            return;
                        }
                        case -7: {
                            gameMenu.active = false;
                            ImageCache.getInstance().showScreen((byte)11);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                case 1: {
                    switch (keyCode) {
                        case -6:
                        case -5: {
                            // The title is cleared so the info screen rebuilds it from the current
                            // mode and level.
                            gameMenu.title = null;
                            gameMenu.active = false;
                            ImageCache.getInstance().showScreen((byte)14);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                case 2: {
                    switch (keyCode) {
                        case -6:
                        case -5: {
                            gameMenu.canvas.getMenuScreen().visible = true;
                            gameMenu.canvas.changeScreen((byte)3);
                            gameMenu.canvas.screens.showScreen((byte)8);
                            return;
                        }
                        case -7: {
                            MenuCursor.cursor = 0;
                            gameMenu.subState = 0;
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
            }
        }
        else {
            // Left soft key first tries to open the task menu; only when that is refused does the
            // key pass through to the board.
            if (keyCode == -6 && this.startTask()) {
                return;
            }
            this.getMainPanel().handleKey(keyCode);
        }
    }
    
    public final boolean startTask() {
        // Refused while the menu is already open or while the board will not allow a start, so
        // repeated presses do not reset the cursor.
        if (this.active || !this.getMainPanel().canStart()) {
            return false;
        }
        this.subState = 0;
        MenuCursor.cursor = 0;
        this.active = true;
        return true;
    }
    
    public final void showTaskInfo() {
        this.title = null;
        // The title is built here, so the info view paints with a current title already in place.
        this.buildTitle();
        this.active = true;
        this.subState = 1;
    }
    
    public static void drawBackButton(final Graphics graphics) {
        graphics.drawImage(ImageCache.getInstance().getImage((byte)14), (Layout.width >> 1) - 20, Layout.height >> 2, 24);
        graphics.drawRegion(ImageCache.getInstance().getImage((byte)14), 0, 0, ImageCache.getInstance().getImage((byte)14).getWidth(), ImageCache.getInstance().getImage((byte)14).getHeight(), 2, (Layout.width >> 1) - 20, Layout.height >> 2, 20);
    }
    
    public final void paint(final Graphics graphics) {
        if (this.getPausePanel().active) {
            this.getPausePanel().paint(graphics);
            return;
        }
        this.getMainPanel().paint(this, graphics);
        if (this.active) {
            final Graphics graphics2 = graphics;
            final GameMenu gameMenu = this;
            switch (gameMenu.subState) {
                case 0: {
                    graphics2.setClip(0, 0, Layout.width, Layout.height);
                    for (int i = 0; i < Layout.labels.length; ++i) {
                        // Labels are drawn bottom-up, so row i shows the label at index length - 1
                        // - i, and the cursor is compared against that same index.
                        if (MenuCursor.cursor == Layout.labels.length - 1 - i) {
                            graphics2.setColor(16711680);
                            // Each row rises by the image height less 4 pixels, so rows overlap
                            // slightly; with a 40-pixel image the step is 36.
                            graphics2.drawImage(ImageCache.getInstance().getImage((byte)11), -20, Layout.height + 10 - i * (ImageCache.getInstance().getImage((byte)11).getHeight() - 4), 36);
                            // The selected label is shifted 10 pixels to the right of the others
                            // (56 against 46) and drawn in red.
                            graphics2.drawString(Layout.labels[Layout.labels.length - 1 - i], 56, Layout.height - 26 - i * (ImageCache.getInstance().getImage((byte)11).getHeight() - 4), 17);
                        }
                        else {
                            graphics2.setColor(0);
                            graphics2.drawImage(ImageCache.getInstance().getImage((byte)11), -20, Layout.height + 10 - i * (ImageCache.getInstance().getImage((byte)11).getHeight() - 4), 36);
                            graphics2.drawString(Layout.labels[Layout.labels.length - 1 - i], 46, Layout.height - 26 - i * (ImageCache.getInstance().getImage((byte)11).getHeight() - 4), 17);
                        }
                    }
                    break;
                }
                case 1: {
                    drawBackButton(graphics2);
                    GameCanvas.drawOutlinedString(graphics2, Layout.font, "\u4efb\u52a1\u8bf4\u660e", (Layout.width >> 1) - 20, (Layout.height >> 2) + 4, 16777215, 16711680, 17);
                    graphics2.setColor(2812);
                    // Characters per line of the wrapped task text
                    final byte b = (byte)((Layout.width - 40 - 110) / Layout.charWidth - 1);
                    for (int n = 0; n < gameMenu.buildTitle().length(); ++n) {
                        // Character n goes to column n % b and row n / b, which wraps the title
                        // into a fixed grid.
                        graphics2.drawChar(gameMenu.buildTitle().charAt(n), 55 + n % b * Layout.charWidth + 15, 100 + n / b * Layout.lineHeight - 15, 0);
                    }
                    graphics2.drawImage(gameMenu.getMainPanel().getTaskImage(), (Layout.width >> 1) - 83, (Layout.height >> 1) + 88, 36);
                    break;
                }
                case 2: {
                    graphics2.drawImage(ImageCache.getInstance().getImage((byte)14), (Layout.width >> 1) - 20, Layout.height >> 2, 24);
                    graphics2.drawRegion(ImageCache.getInstance().getImage((byte)14), 0, 0, ImageCache.getInstance().getImage((byte)14).getWidth(), ImageCache.getInstance().getImage((byte)14).getHeight(), 2, (Layout.width >> 1) - 20, Layout.height >> 2, 20);
                    GameCanvas.drawOutlinedString(graphics2, Layout.font, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", (Layout.width >> 1) - 20, (Layout.height >> 2) + 30, 16777215, 16711680, 17);
                    graphics2.setColor(2812);
                    graphics2.drawString("\u662f", (Layout.width >> 1) - 20 - 50, (Layout.height >> 1) + 40, 36);
                    graphics2.drawString("\u5426", (Layout.width >> 1) - 20 + 50, (Layout.height >> 1) + 40, 40);
                    break;
                }
            }
        }
    }
    
    // Touch areas mapped to the soft keys
    protected final void handlePointer(final int x, final int y) {
        // Left-bottom taps act as the left soft key, and a band on the lower right acts as the
        // right soft key; the pixel bounds assume a 240x320 screen.
        if (x < 60 && y > 270) {
            this.handleKey(-6);
            return;
        }
        if (x > 170 && x < 240 && y < 320 && y > 290) {
            this.handleKey(-7);
        }
    }
    
    public final void dispose() {
        // Both panels are dropped after release, so the lazy getters will build fresh ones on next
        // use.
        if (this.pausePanel != null) {
            this.pausePanel.dispose();
            this.pausePanel = null;
        }
        final GameMenu gameMenu = this;
        if (this.mainPanel != null) {
            gameMenu.mainPanel.release();
            gameMenu.mainPanel = null;
        }
    }
    
    public static void saveData() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // The field order written here must match the read order in loadData exactly, or every
            // field after a change will be misread.
            dataOutputStream.writeByte(Layout.saveVersion);
            dataOutputStream.writeByte(Layout.saveDifficulty);
            dataOutputStream.writeInt(Layout.saveScore);
            dataOutputStream.writeByte(Layout.saveFlags);
            dataOutputStream.writeUTF(Layout.savePlayerName);
            // The streams are closed before toByteArray, and that call still returns all the bytes
            // already written.
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If writing fails partway, the partial bytes are still saved, because this runs after the
        // catch.
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            // The store keeps a single record: the first save adds record 1, and later saves
            // overwrite it.
            GameMenu.store = RecordStore.openRecordStore("MCYFK", true);
            try {
                if (GameMenu.store.getNumRecords() > 0) {
                    GameMenu.store.setRecord(1, byteArray, 0, byteArray.length);
                }
                else {
                    GameMenu.store.addRecord(byteArray, 0, byteArray.length);
                }
            }
            finally {
                GameMenu.store.closeRecordStore();
                GameMenu.store = null;
            }
        }
        catch (Exception ex2) {
            System.out.println("RMS\u5f02\u5e38   ------   saveData(byte[] data)");
            ex2.printStackTrace();
        }
    }
    
    public static boolean loadData(final boolean readData) {
        boolean loaded = false;
        try {
            // Opening with create set to true means a missing store is created empty, and the
            // method then returns false.
            GameMenu.store = RecordStore.openRecordStore("MCYFK", true);
            try {
                if (GameMenu.store.getNumRecords() > 0) {
                    final byte[] record = GameMenu.store.getRecord(1);
                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                    final DataInputStream dataInputStream;
                    Layout.saveVersion = (dataInputStream = new DataInputStream(byteArrayInputStream)).readByte();
                    Layout.saveDifficulty = dataInputStream.readByte();
                    Layout.saveScore = dataInputStream.readInt();
                    Layout.saveFlags = dataInputStream.readByte();
                    Layout.savePlayerName = dataInputStream.readUTF();
                    // Set only once every field is read, so a corrupt or short record returns false.
                    loaded = true;
                    dataInputStream.close();
                    byteArrayInputStream.close();
                }
            }
            finally {
                // The store is closed and the static field cleared even when a read fails.
                GameMenu.store.closeRecordStore();
                GameMenu.store = null;
            }
        }
        catch (Exception ex) {
            System.out.println("RMS\u5f02\u5e38    -    readData(byte index)");
            ex.printStackTrace();
        }
        return loaded;
    }
}
