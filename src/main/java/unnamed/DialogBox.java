/*
 * Runs a typewriter-style dialog for the current mode and level. start picks a kind from 0 to 3,
 * and loadText maps mode and level to an entry in one HarvestTexts array. revealNext adds one
 * character at a time up to the end of the page. On key codes -6 or -5, handleKey fills the page,
 * turns it, and once all text is shown swaps in a follow-up interjection drawn at a second box
 * position. complete then acts by kind, and it runs at once when a table has no entry. Images load
 * lazily, and release drops them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
    public GameMenu game;
    /**
     * 0 while the main text is shown, 1 while the follow-up interjection is shown; getBoxX and
     * getBoxY also use it to place the box.
     */
    private byte state;
    /**
     * start only loads text when this is passed as true; completing an intro dialog (kind 0)
     * clears it.
     */
    public boolean running;
    /**
     * Selects the lookup tables and text array: 0 reads harvestDialogs, 1 replyDialogs, 2
     * praiseDialogs and 3 scoldDialogs, each followed by its own end table.
     */
    private byte kind;
    public Image innerImage;
    public Image frameImage;
    public String text;
    /**
     * Index into text of the first character on the current page; paintText draws from here.
     */
    private short scrollOffset;
    /**
     * Absolute count of characters revealed from the start of text, not from scrollOffset; the
     * page is full when it equals scrollOffset + charsPerRow * rowsPerPage.
     */
    private short revealedCount;
    private byte charsPerRow;
    private byte rowsPerPage;
    private short width;
    private Image xlImage;
    private Image nczImage;
    private byte xlFrame;
    private byte nczFrame;

    /**
     * The frame image is loaded here because its width sets the text grid. It leaves 10 pixels of
     * margin on each side, matching the +10 offsets in paintText. For example, a 160-pixel frame
     * with 14-pixel characters gives (160 - 20) / 14 = 10 characters per row, or 20 per two-row
     * page.
     */
    public DialogBox(GameMenu gameMenu) {
        this.game = gameMenu;
        this.state = 0;
        this.width = (short) this.getFrameImage().getWidth();
        this.charsPerRow = (byte) ((this.width - 20) / UiConfig.cjkCharWidth);
        this.rowsPerPage = 2;
    }

    /**
     * Each image getter loads on first use. If loading fails, it prints the stack trace and
     * returns null, and the next call tries the load again.
     */
    private Image getFrameImage() {
        if (this.frameImage == null) {
            try {
                this.frameImage = Image.createImage("/dialogFrame.png");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return this.frameImage;
    }

    private Image getInnerImage() {
        if (this.innerImage == null) {
            try {
                this.innerImage = Image.createImage("/shinei.png");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return this.innerImage;
    }

    /**
     * The animation painters test these getters for null, so a missing animation image only skips
     * that sprite.
     */
    private Image getXlImage() {
        if (this.xlImage == null) {
            try {
                this.xlImage = Image.createImage("/animation/xl.png");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return this.xlImage;
    }

    private Image getNczImage() {
        if (this.nczImage == null) {
            try {
                this.nczImage = Image.createImage("/animation/ncz.png");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return this.nczImage;
    }

    /**
     * Scroll and reveal are reset so new text starts at its first character; when isRunning is
     * false only the counters, kind and flag change and no text is loaded.
     */
    public final void start(byte dialogKind, boolean isRunning) {
        this.running = isRunning;
        this.scrollOffset = 0;
        this.revealedCount = 0;
        this.kind = dialogKind;
        // With no entry for the current mode and level the dialog is skipped by going straight to
        // complete; state is set back to 0 only when text was found.
        if (this.running) {
            if(this.loadText()){
                this.complete();
                return;
            }
            this.state = (byte) 0;

        }
    }

    /**
     * Advances by one character but stops at the page boundary, so a page never overflows its
     * rows; handleKey must move scrollOffset before typing continues. With 20 per page, a
     * 35-character text stops at 20, then at 35 after the page turn.
     */
    public final void revealNext() {
        if (this.text != null
                && this.revealedCount < this.text.length()
                && this.revealedCount < this.scrollOffset + this.charsPerRow * this.rowsPerPage) {
            this.revealedCount++;
        }
    }

    /**
     * The main box sits at (2, 40); in state 1 the follow-up box is drawn at (94, 70).
     */
    private short getBoxX() {
        return (short) (this.state == 0 ? 2 : 94);
    }

    private short getBoxY() {
        return (short) (this.state == 0 ? 40 : 70);
    }

    /**
     * Maps mode and level to an index into harvestDialogs, or -1 when there is no intro. In mode
     * 0, levels below 12 use level - 1 and levels 12 to 17 use level - 2, so levels 11 and 12 both
     * give 10. Levels 18 and 19 share 15, and level 20 gives 16. Mode 1 level 1 gives 17, and mode
     * 2 levels 1 and 2 give 18 and 19.
     */
    private byte lookupIntroIndex() {
        byte result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        result = (byte) (GameMenu.getLevel() - 2);
                        break;
                    case 18:
                    case 19:
                        result = (byte) 15;
                        break;
                    case 20:
                        result = (byte) 16;
                        break;
                    default:
                        result = (byte) (GameMenu.getLevel() - 1);
                        break;
                }
                break;
            case 1:
                switch (GameMenu.getLevel()) {
                    case 1:
                        result = (byte) 17;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (GameMenu.getLevel()) {
                    case 1:
                        result = (byte) 18;
                        break;
                    case 2:
                        result = (byte) 19;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Index into replyDialogs; only mode 0 has entries, so other modes give -1 and the reply is
     * skipped. Levels 1 to 6 fall to level - 1, so levels 6, 7 and 8 all give 5, and levels 14 and
     * 15 reuse entry 3.
     */
    private byte lookupReplyIndex() {
        byte result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 7:
                    case 8:
                        result = (byte) 5;
                        break;
                    case 9:
                        result = (byte) 6;
                        break;
                    case 10:
                    case 11:
                    case 12:
                        result = (byte) 7;
                        break;
                    case 13:
                        result = (byte) 8;
                        break;
                    case 14:
                    case 15:
                        result = (byte) 3;
                        break;
                    case 16:
                        result = (byte) 9;
                        break;
                    case 17:
                    case 18:
                    case 19:
                        result = (byte) 7;
                        break;
                    case 20:
                        result = (byte) 10;
                        break;
                    default:
                        result = (byte) (GameMenu.getLevel() - 1);
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Index into praiseDialogs for mode 0 only, grouping levels 1 to 20 into bands 0 to 6; the int
     * result narrowed to byte keeps -1 as -1.
     */
    private byte lookupPraiseIndex() {
        int result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        result = 0;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        result = 1;
                        break;
                    case 9:
                        result = 2;
                        break;
                    case 10:
                    case 11:
                    case 12:
                        result = 3;
                        break;
                    case 13:
                    case 14:
                    case 15:
                        result = 4;
                        break;
                    case 16:
                        result = 5;
                        break;
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        result = 6;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Index into scoldDialogs: mode 0 uses entries 0 to 3 and mode 1 uses 4 to 11, so the two
     * modes never share a scold line; other modes and levels outside 1 to 20 give -1.
     */
    private byte lookupScoldIndex() {
        int result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                        result = 0;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        result = 1;
                        break;
                    case 9:
                        result = 2;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        result = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                        result = 4;
                        break;
                    case 4:
                    case 5:
                    case 6:
                        result = 5;
                        break;
                    case 7:
                    case 8:
                        result = 6;
                        break;
                    case 9:
                    case 10:
                        result = 7;
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        result = 8;
                        break;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        result = 9;
                        break;
                    case 19:
                        result = 10;
                        break;
                    case 20:
                        result = 11;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Picks the follow-up line shown after an intro. All four end tables index the one shared
     * interjections array, so a value such as 3 can follow different dialogs.
     */
    private byte lookupIntroEndIndex() {
        int result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        result = 0;
                        break;
                    case 5:
                        result = 1;
                        break;
                    case 6:
                    case 9:
                    case 15:
                        result = 2;
                        break;
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 17:
                    case 18:
                    case 19:
                        result = 3;
                        break;
                    case 10:
                    case 16:
                        result = 4;
                        break;
                    case 20:
                        result = 5;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Reply follow-up, mode 0 only; for example level 13 gives interjection 4 and level 20 gives
     * 5.
     */
    private byte lookupReplyEndIndex() {
        int result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                        result = 0;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        result = 1;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 17:
                    case 18:
                    case 19:
                        result = 8;
                        break;
                    case 13:
                    case 16:
                        result = 4;
                        break;
                    case 14:
                    case 15:
                        result = 6;
                        break;
                    case 20:
                        result = 5;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Mode 0 only; level 9 gives 7, the same interjection the scold-end table uses from level 9
     * on.
     */
    private byte lookupPraiseEndIndex() {
        int result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        result = 0;
                        break;
                    case 9:
                        result = 7;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        result = 3;
                        break;
                    case 13:
                    case 14:
                    case 15:
                        result = 2;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Mode 1 alternates bands: levels 1 to 3 and 7 to 14 give 7, while levels 4 to 6 and 15 to 20
     * give 3.
     */
    private byte lookupScoldEndIndex() {
        int result = -1;

        switch (this.game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        result = 0;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        result = 7;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        result = 7;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        result = 3;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Returns true when no text was found, which start treats as a signal to call complete; an
     * unknown kind also returns true. With index -1 the previous text is left in place.
     */
    private boolean loadText() {
        byte index = -1;
        switch (this.kind) {
            case 0:
                index = this.lookupIntroIndex();
                if (index != -1) {
                    this.text = HarvestTexts.harvestDialogs[index];
                }
                break;
            case 1:
                index = this.lookupReplyIndex();
                if (index != -1) {
                    this.text = HarvestTexts.replyDialogs[index];
                }
                break;
            case 2:
                index = this.lookupPraiseIndex();
                if (index != -1) {
                    this.text = HarvestTexts.praiseDialogs[index];
                }
                break;
            case 3:
                index = this.lookupScoldIndex();
                if (index != -1) {
                    this.text = HarvestTexts.scoldDialogs[index];
                }
                break;
            default:
                break;
        }
        if(index==-1)
            return true;
        return false;
    }

    /**
     * Second phase of a dialog. If the end table has no entry, this finishes the dialog at once.
     * Otherwise it switches to state 1, which also moves the box through getBoxX and getBoxY. The
     * caller has already cleared the counters, so the interjection is revealed from its start.
     */
    private void loadEndText() {
        byte index = -1;
        switch (this.kind) {
            case 0:
                index = this.lookupIntroEndIndex();
                break;
            case 1:
                index = this.lookupReplyEndIndex();
                break;
            case 2:
                index = this.lookupPraiseEndIndex();
                break;
            case 3:
                index = this.lookupScoldEndIndex();
                break;
            default:
                break;
        }
        if (index == -1) {
            this.complete();
        } else {
            this.state = (byte) 1;
            this.text = HarvestTexts.interjections[index];
        }
    }

    /**
     * Only key codes -6 and -5 act. Each press does one step: it finishes the dialog phase, fills
     * the current page, or turns to the next page. It relies on text being set, as start and
     * loadEndText leave it while a dialog runs.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
                // Whole text shown: state 0 moves on to the follow-up phase, and state 1 ends the
                // dialog.
                if (this.revealedCount == this.text.length()) {
                    if (this.state == (byte) 0) {
                        // Counters are cleared before loadEndText so the interjection starts on a
                        // fresh page; if loadEndText completes instead, they stay at zero.
                        this.scrollOffset = (short) 0;
                        this.revealedCount = (short) 0;
                        this.loadEndText();
                        return;
                    }
                    if (this.state == (byte) 1) {
                        this.complete();
                    }
                    return;
                } else {
                    // The page is still typing, so skip to the page end, capped at the text
                    // length. With 20 per page, offset 20 and 27 revealed of a 35-character text,
                    // revealedCount becomes min(40, 35) = 35.
                    if (this.revealedCount < this.scrollOffset + this.charsPerRow * this.rowsPerPage) {
                        this.revealedCount = (short) Math.min(this.scrollOffset + this.charsPerRow * this.rowsPerPage, this.text.length());
                        return;
                    }
                    // The page is full but more text is left, so the next page starts at
                    // revealedCount with nothing shown, and revealNext resumes from there. With 20
                    // per page, 20 revealed of 35 sets scrollOffset to 20.
                    if (this.revealedCount == this.scrollOffset + this.charsPerRow * this.rowsPerPage) {
                        this.scrollOffset = this.revealedCount;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the dialog by kind. Kind 0 hands control to the board and frees images. Kinds 1 and 2
     * advance the level and chain into the next intro. Kind 3 switches to screen 10.
     */
    private void complete() {
        switch (this.kind) {
            case 0:
                this.running = false;
                this.game.getBoard().start();
                this.game.beginTask();
                // This drops the dialog images; if the box is painted again, the lazy getters
                // reload them.
                this.release();
                break;
            case 1:
            case 2:
                // Levels run from 1 to 20; passing 20 wraps to 1 and switches to screen 11 instead
                // of showing another dialog.
                GameMenu.setLevel(GameMenu.getLevel() + 1);
                if (GameMenu.getLevel() > 20) {
                    GameMenu.setLevel(1);
                    this.game.canvas.switchScreen((byte) 11);
                    // Only a run in the mode equal to unlockedMode raises the unlock state.
                    // Finishing its level 20 moves unlockedMode on by one and resets unlockedLevel
                    // to 1.
                    if(game.mode == UiConfig.unlockedMode){
                        UiConfig.unlockedMode++;
                        UiConfig.unlockedLevel = 1;
                        GameMenu.saveData();
                    }
                } else {
                    if(game.mode == UiConfig.unlockedMode){
                        // unlockedLevel only grows: it is raised and saved when the new level
                        // passes it, never lowered here.
                        if(GameMenu.getLevel()>UiConfig.unlockedLevel){
                            UiConfig.unlockedLevel = GameMenu.getLevel();
                            GameMenu.saveData();
                        }
                    }
                    // Begins the intro for the new level; if that level has no intro, start calls
                    // complete again with kind 0, which starts the board.
                    this.start((byte) 0, true);
                }
                break;
            case 3:
                // No break follows, but the default case that comes next does nothing.
                this.game.canvas.switchScreen((byte) 10);
            default:
                break;
        }
    }

    /**
     * Background is drawn first, then the sprites, then the frame and text on top.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(this.getInnerImage(), 0, 0, 0);
        this.paintAnimations(graphics);
        this.paintText(graphics);
    }

    private void paintAnimations(Graphics graphics) {
        this.paintNczAnimation(graphics);
        this.paintXlAnimation(graphics);
    }

    /**
     * nczFrame cycles 0 to 7 and is divided by 4, so the offset steps between 0 and 53, each held
     * for four paints; for example, nczFrame 5 gives 53. The counter advances once per paint.
     */
    private void paintNczAnimation(Graphics graphics) {
        if (this.getNczImage() != null) {
            MainCanvas.drawImageClipped(4, 108, 53, 64, this.nczFrame / 4 * 53, 0, this.getNczImage(), graphics);
            // Pre-increment then wrap: 7 becomes 8, which is over 7, so it resets to 0.
            this.nczFrame = (byte) (++this.nczFrame > 7 ? 0 : this.nczFrame);
        }
    }

    private void paintXlAnimation(Graphics graphics) {
        if (this.getXlImage() != null) {
            // xlFrame cycles 0 to 19 and is divided by 5, giving offsets 0, 53, 106 and 159, each
            // held for five paints.
            MainCanvas.drawImageClipped(112, 135, 53, 66, this.xlFrame / 5 * 53, 0, this.getXlImage(), graphics);
            this.xlFrame = (byte) (++this.xlFrame > 19 ? 0 : this.xlFrame);
        }
    }

    private void paintText(Graphics graphics) {
        // The frame is drawn at the box position for the current state, and characters sit 10
        // pixels in from its top-left corner.
        graphics.drawImage(this.getFrameImage(), this.getBoxX(), this.getBoxY(), 0);
        graphics.setColor(2812);
        // The clip is set to the full 176x208 area before text, so no earlier clip limits the
        // characters.
        graphics.setClip(0, 0, 176, 208);
        graphics.setFont(UiConfig.font);
        // Draws only the current page: character scrollOffset + i goes to column i % charsPerRow
        // and row i / charsPerRow. With 10 per row, i = 13 lands in column 3 of row 1, at x = boxX
        // + 10 + 3 * cjkCharWidth and y = boxY + 10 + lineHeight.
        for (int i = 0; i < this.revealedCount - this.scrollOffset; i++) {
            graphics.drawChar(this.text.charAt(i + this.scrollOffset), this.getBoxX() + 10 + i % this.charsPerRow * UiConfig.cjkCharWidth, this.getBoxY() + 10 + i / this.charsPerRow * UiConfig.lineHeight, 0);
        }
    }

    /**
     * Drops all four image references; each getter reloads its image on next use. Text and
     * counters are kept.
     */
    public final void release() {
        if (this.xlImage != null) {
            this.xlImage = null;
        }
        if (this.nczImage != null) {
            this.nczImage = null;
        }
        this.innerImage = null;
        this.frameImage = null;
    }
}
