/*
 * Runs the in-game scene: a lazily created dialog and board, plus an overlay with three phases
 * (pause menu, task description, return confirmation). update, handleKey and paint each give a
 * running dialog priority, then the overlay when active, then the board. The static level and the
 * mode pick the task text that beginTask wraps into lines for the description phase. saveData and
 * loadData store the UiConfig progress fields as one record in the "MCYFK" record store, in a
 * fixed field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameMenu extends BaseScreen {
    private GameBoard board;
    private DialogBox dialog;
    /**
     * Shared by all instances and set back to 1 by each constructor; being a byte, setLevel
     * truncates values outside -128..127.
     */
    private static byte level = 1;
    private String title;
    private String[] lines;

    /**
     * Chooses which goal text buildTitle uses; only 0, 1 and 2 set a title.
     */
    public byte mode = 0;
    /**
     * True while the overlay is shown; phase says which overlay it is.
     */
    public boolean active;
    private byte phase;

    /**
     * Open only inside saveData or loadData, and null again once either returns.
     */
    private static RecordStore store;

    public GameMenu(MainCanvas canvas) {
        super(canvas);
        setLevel(1);
    }

    public final DialogBox getDialog() {
        if (dialog == null) {
            dialog = new DialogBox(this);
        }
        return dialog;
    }

    public final GameBoard getBoard() {
        if (board == null) {
            board = new GameBoard(this);
        }
        return board;
    }

    public static void setLevel(int value) {
        level = (byte) value;
    }

    public static byte getLevel() {
        return level;
    }

    private void resetTitle() {
        title = null;
        buildTitle();
    }

    /**
     * Keeps the cached title until resetTitle or closing the task description clears it, but
     * rewraps lines on every call. Mode 0 reads goal level - 1 and mode 2 reads goal 20 + level.
     * Mode 1 appends a count to goal 20: at level 3 that is 15 + 5 * 3 = 30, followed by "个".
     */
    private String buildTitle() {
        if (title == null) {
            switch (this.mode) {
                case 0:
                    title = HarvestTexts.taskGoals[getLevel() - 1];
                    break;
                case 1:
                    title = HarvestTexts.taskGoals[20] + (15 + 5 * getLevel()) + "个";
                    break;
                case 2:
                    title = HarvestTexts.taskGoals[20 + getLevel()];
            }
        }
        // Wrapped to the 176-pixel screen width; drawTaskInfo draws these lines, so beginTask must
        // run before phase 1 is painted.
        lines = MainCanvas.wrapText(UiConfig.font, title, 176);
        return title;
    }

    /**
     * A running dialog freezes the board until it finishes.
     */
    public final void update() {
        if (getDialog().running) {
            getDialog().revealNext();
        } else {
            getBoard().update();
        }
    }

    /**
     * A running dialog takes every key. Otherwise the open overlay takes them, and only then the
     * board.
     */
    public final void handleKey(int key) {
        if (getDialog().running) {
            getDialog().handleKey(key);
            return;
        }

        if (active) {
            handlePhaseKey(key);
        } else {
            // Key -6 opens the pause menu only when openPauseMenu accepts it; if it refuses, the
            // key falls through to the board.
            if (key == -6 && openPauseMenu()) {
                return;
            }
            getBoard().onKey(key);
        }
    }

    /**
     * Returns false and changes nothing when the overlay is already open or the board cannot move;
     * otherwise it opens phase 0 with the cursor on the first item.
     */
    public final boolean openPauseMenu() {
        if (!(active) && getBoard().canMove()) {
            phase = 0;
            CursorState.index = 0;
            active = true;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the title from the current mode and level, then opens the task description.
     */
    public final void beginTask() {
        resetTitle();
        active = true;
        phase = 1;
    }

    // phase 0: pause menu, 1: task description, 2: confirm return to main menu
    private void handlePhaseKey(int key) {
        switch (phase) {
            case 0:
                switch (key) {
                    case -7:
                        active = false;
                        // Frees UI image 11, which drawMenuList uses for its row spacing; the
                        // cache reloads it when asked again.
                        ImageCache.getInstance().clearUiImage((byte) 11);
                        break;
                    case -6:
                    case -5:
                        // Items 0..4 close the menu, show the task description, switch to screen 7
                        // with altMusic set, switch to screen 4, or ask to return to the main
                        // menu.
                        switch (CursorState.index) {
                            case 0:
                                active = false;
                                ImageCache.getInstance().clearUiImage((byte) 11);
                                return;
                            case 1:
                                this.phase = 1; return;
                            case 2:
                                MainCanvas.altMusic = true;
                                canvas.switchScreen((byte) 7); return;
                            case 3:
                                canvas.switchScreen((byte) 4); return;
                            case 4:
                                MainCanvas.altMusic = false;
                                this.phase = 2;
                        }
                        return;
                    case -2:
                    case 56:
                        // Down and up, or digit keys 8 (56) and 2 (50), move the cursor, clamped
                        // to 0..4.
                        CursorState.index = (++CursorState.index > 4) ? 4 : CursorState.index; return;
                    case -1:
                    case 50:
                        CursorState.index = (--CursorState.index < 0) ? 0 : CursorState.index; return;
                }

                break;
            case 1:
                switch (key) {
                    case -6:
                    case -5:
                        // Clearing the title makes the next buildTitle read the goal text again.
                        title = null;
                        active = false;
                        ImageCache.getInstance().clearUiImage((byte) 14);
                        break;
                }

                break;
            case 2:
                switch (key) {
                    case -7:
                        // Backing out of the confirmation returns to the pause menu with the
                        // cursor on its first item.
                        this.phase = 0;
                        CursorState.index = 0;
                        break;
                    case -6:
                    case -5:
                        // The main menu shows its item list at once, and this scene is dropped, so a
                        // later game starts fresh.
                        canvas.getMainMenu().active = true;
                        canvas.switchScreen((byte) 3);
                        canvas.screenManager.removeScene((byte) 8);
                        break;
                }

                break;
        }
    }

    private void drawPhase(Graphics g) {
        switch (phase) {
            case 0:
                drawMenuList(g);
                break;
            case 1:
                drawTaskInfo(g);
                break;
            case 2:
                drawConfirm(g);
        }
    }

    /**
     * The labels sit in the bottom corners: anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT; 17,
     * used for the heading, is TOP|HCENTER.
     */
    private void drawConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        MainCanvas.drawOutlinedText(g, UiConfig.font, "是否返回主菜单", 88, 52, 16777215, 16711680, 17);
        g.setColor(2812);
        g.drawString("是", 0, 208, 36);
        g.drawString("否", 176, 208, 40);
    }

    public static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
    }

    private void drawTaskInfo(Graphics g) {
        clearScreen(g);
        MainCanvas.drawOutlinedText(g, UiConfig.font, "任务说明", 88, 0, 16777215, 16711680, 17);
        g.setColor(2812);
        // Lines come from the last buildTitle and start at y 40, one lineHeight apart.
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 0, 40 + i * UiConfig.lineHeight, 0);
        }
        MainCanvas.drawOutlinedText(g, UiConfig.font, "确定", 0, 208, 16777215, 16711680, 36);
    }

    private static void drawMenuList(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Runs bottom-up: i = 0 draws the last item at y 182, and each earlier item sits one step
        // higher, the step being image 11's height minus 4. With 5 items and a step of 30, item 4
        // is at y 182 and item 0 at y 62. The item at the cursor is drawn red at x 56, the others
        // white at x 46.
        for (int i = 0; i < UiConfig.menuItems.length; i++)
            if (CursorState.index == UiConfig.menuItems.length - 1 - i) {
                g.setColor(16711680);
                g.drawString(UiConfig.menuItems[UiConfig.menuItems.length - 1 - i], 56, 182 -

                        i * (ImageCache.getInstance().getUiImage((byte) 11).getHeight() - 4), 17);
            } else {
                g.setColor(16777215);
                g.drawString(UiConfig.menuItems[UiConfig.menuItems.length - 1 - i], 46, 182 -

                        i * (ImageCache.getInstance().getUiImage((byte) 11).getHeight() - 4), 17);
            }
    }

    /**
     * The board is painted first so the overlay covers it; a running dialog replaces both.
     */
    public final void paint(Graphics g) {
        if (getDialog().running) {
            getDialog().paint(g);
            return;
        }
        getBoard().paint(g);
        if (active) {
            drawPhase(g);
        }
    }

    private void releaseBoard() {
        if (this.board != null) {
            this.board.release();
            this.board = null;
        }
    }

    /**
     * After release, getDialog and getBoard build fresh objects on their next call.
     */
    public final void release() {
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }
        releaseBoard();
    }

    /**
     * Writes five fields in a fixed order that loadData reads back in the same order, so the two
     * methods must change together. The first save adds the record; later saves overwrite record
     * 1, the first ID a new store hands out.
     */
    public static void saveData() {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        DataOutputStream dStream = new DataOutputStream(bStream);
        try {
            dStream.writeByte(UiConfig.unlockedMode);
            dStream.writeByte(UiConfig.unlockedLevel);
            dStream.writeInt(UiConfig.score);
            dStream.writeByte(UiConfig.rankedKind);
            dStream.writeUTF(UiConfig.playerName);
            bStream.close();
            dStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = bStream.toByteArray();
        try {
            store = RecordStore.openRecordStore("MCYFK", true);
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                // Runs even if the write throws, so the store is always closed and the static
                // field cleared.
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e) {
            System.out.println("RMS异常   ------   saveData(byte[] data)");
            e.printStackTrace();
        }
    }

    /**
     * Returns whether a saved record exists; with readData false it only checks, leaving UiConfig
     * untouched. Opening with create set makes an empty store if none exists. If reading throws
     * after a record was found, the error is printed and true is still returned.
     */
    public static boolean loadData(boolean readData) {
        boolean hasData = false;
        try {
            store = RecordStore.openRecordStore("MCYFK", true);
            try {
                if (store.getNumRecords() > 0) {
                    hasData = true;
                    if (readData) {
                        byte[] data = store.getRecord(1);
                        ByteArrayInputStream bStream = new ByteArrayInputStream(data);
                        DataInputStream dStream = new DataInputStream(bStream);

                        // Same field order as saveData.
                        UiConfig.unlockedMode = dStream.readByte();
                        UiConfig.unlockedLevel = dStream.readByte();
                        UiConfig.score = dStream.readInt();
                        UiConfig.rankedKind = dStream.readByte();
                        UiConfig.playerName = dStream.readUTF();

                        dStream.close();
                        bStream.close();
                    }

                }
            } finally {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e) {
            System.out.println("RMS异常    -    readData(byte index)");
            e.printStackTrace();
        }
        return hasData;
    }
}
