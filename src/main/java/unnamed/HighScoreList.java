/*
 * Keeps a ranked score table in three parallel arrays (name, score, fruit kind) of capacity slots.
 * The table is loaded from the "LIST" record store when the screen is built or shown, and saved
 * after addScore. addScore keeps the scores in descending order and updates an owner already
 * listed in place. The screen shows one rank at a time, chosen by the cursor, over a framed
 * background, and returns to the main menu on select, back or key 5.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class HighScoreList extends BaseScreen {
    /**
     * Size of each parallel array; addScore caps count at capacity - 1, so at most 4 entries are
     * listed through it.
     */
    private byte capacity = 5;
    private String[] names;
    private short[] scores;
    private byte[] kinds;
    /**
     * Number of leading slots that are saved, loaded and shown.
     */
    private byte count;

    private RecordStore store;

    private Image phbImage;
    private Image pointImage;

    public HighScoreList(MainCanvas canvas) {
        super(canvas);
        show();
    }

    public final void show() {
        loadList();
    }

    private Image getPhbImage() {
        if (phbImage == null)
            try {
                phbImage = Image.createImage("/phb.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return phbImage;
    }

    private Image getPointImage() {
        if (pointImage == null)
            try {
                pointImage = Image.createImage("/pointW.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return pointImage;
    }

    public final void update() {
    }

    /**
     * Allocated on first use; loadList and addScore fill the slots through these getters.
     */
    private String[] getNames() {
        if (names == null) {
            names = new String[capacity];
        }
        return names;
    }

    private short[] getScores() {
        if (scores == null) {
            scores = new short[capacity];
        }
        return scores;
    }

    private byte[] getKinds() {
        if (kinds == null) {
            kinds = new byte[capacity];
        }
        return kinds;
    }

    // An owner already listed only keeps a higher score, moved up past every lower one; otherwise
    // the entry is inserted by rank.
    public final void addScore(String owner, short score, byte kind) {
        for (int i = 0; i < count; i++) {
            if (owner.equals(getNames()[i])) {
                if (score > getScores()[i]) {
                    // Example: [30, 20, 10] when the owner of 10 now scores 25. The loop shifts 20
                    // down into slot 2 and stops at slot 1, because 30 is not lower, giving [30,
                    // 25, 20]. The owner's old slot is overwritten, so nothing is duplicated.
                    for (; i > 0 && getScores()[i - 1] < score; i--) {
                        getNames()[i] = getNames()[i - 1];
                        getScores()[i] = getScores()[i - 1];
                        getKinds()[i] = getKinds()[i - 1];
                    }
                    getNames()[i] = owner;
                    getScores()[i] = score;
                    getKinds()[i] = kind;
                    saveList();
                }
                // A listed owner whose new score is equal or lower changes nothing and skips
                // saving.
                return;
            }
        }

        if (count > 0) {
            // Scans all slots, not just count. Unused slots hold 0, so a positive score lower than
            // every entry still lands right after them. Example: [30, 20] plus 25 shifts 20 to
            // slot 2, giving [30, 25, 20] with count 3. A score above no slot is not listed.
            for (int i = 0; i < capacity; i++) {
                if (getScores()[i] < score) {
                    // Once count has reached capacity - 1, the shift starts at the last slot, so
                    // the entry there is dropped.
                    for (int j = Math.min(this.capacity - 1, count + 1); j > i; j--) {
                        getNames()[j] = getNames()[(j - 1)];
                        getScores()[j] = getScores()[(j - 1)];
                        getKinds()[j] = getKinds()[(j - 1)];
                    }
                    getNames()[i] = owner;
                    getScores()[i] = score;
                    getKinds()[i] = kind;
                    count = (byte) Math.min(this.capacity - 1, count + 1);
                    break;
                }
            }
        } else {
            // The first score in an empty table goes to slot 0 whatever its value, and count
            // becomes 1.
            getNames()[count] = owner;
            getScores()[count] = score;
            getKinds()[count] = kind;
            count = (byte) Math.min(this.capacity - 1, count + 1);
        }

        // Reached on every path that does not return early, even when no slot took the score.
        saveList();
    }

    public final void handleKey(int key) {
        switch (key) {
            // 53 is the key code of digit 5. All three keys return to the main menu.
            case 53:
            case -5:
            case -7:
                canvas.switchScreen((byte) 3);
                canvas.screenManager.removeScene((byte) 2);
                break;
            case -4:
                // Moves one rank at a time, clamped to 0..4; ranks at or beyond count show only
                // the rank number.
                CursorState.index = (++CursorState.index > 4) ? 4 : CursorState.index; return;
            case -3:
                CursorState.index = (--CursorState.index < 0) ? 0 : CursorState.index;
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 240, 320);
        g.setColor(699326);
        drawBackground(g);

        drawRanks(g);
    }

    private void drawBackground(Graphics g) {
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 4), 0, 0, 0);
        g.drawImage(canvas.getMainMenu().getImage(2), 176, 0, 24);
        g.drawRegion(canvas.getMainMenu().getImage(2), 0, 10, canvas.getMainMenu().getImage(2).getWidth(), canvas.getMainMenu().getImage(2).getHeight() - 10, Sprite.TRANS_MIRROR, 0, 0, 0);
    }

    private void drawRanks(Graphics g) {
        // Everything up to the matching translate back is drawn 10 pixels further left.
        g.translate(-10, 0);

        for (int i = 0; i < 4; i++) {
            g.drawImage(ImageCache.getInstance().getUiImage((byte) 11), 88, 50 + i * 40, 17);
        }
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 11), 88, 10, 17);
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 13), 39, 16, 40);

        g.drawRegion(ImageCache.getInstance().getUiImage((byte) 13), 0, 0, ImageCache.getInstance().getUiImage((byte) 13).getWidth(), ImageCache.getInstance().getUiImage((byte) 13).getHeight(), Sprite.TRANS_MIRROR, 137, 16, 36);

        g.drawImage(ImageCache.getInstance().getUiImage((byte) 12), 135, 212, 20);

        g.drawRegion(ImageCache.getInstance().getUiImage((byte) 12), 0, 0, ImageCache.getInstance().getUiImage((byte) 12).getWidth(), ImageCache.getInstance().getUiImage((byte) 12).getHeight(), Sprite.TRANS_MIRROR, 41, 212, 24);

        g.drawImage(getPhbImage(), 88, 15, 17);

        g.drawString("名次：  " + (CursorState.index + 1), 43, 56, 0);
        // Only ranks below count hold an entry; the stored kind indexes Fruit.fruitNames.
        if (CursorState.index < count) {
            g.drawString("名字：  " + getNames()[CursorState.index], 43, 96, 0);
            g.drawString(Fruit.fruitNames[getKinds()[CursorState.index]] + "数量：  " + getScores()[CursorState.index], 43, 136, 0);
            g.drawString(Fruit.fruitNames[getKinds()[CursorState.index]] + "之王", 88, 176, 17);
        }

        MainCanvas.drawImageClipped(10, 58, 11, 17, 0, 0, getPointImage(), g);
        MainCanvas.drawImageClipped(155, 58, 11, 17, 11, 0, getPointImage(), g);

        g.translate(10, 0);
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 10), 176, 204, 40);
    }

    /**
     * Writes count, then count entries, each as name, score and kind; loadList reads the same
     * layout. The first save adds the record, and later saves overwrite record 1.
     */
    private void saveList() {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        DataOutputStream dStream = new DataOutputStream(bStream);
        try {
            dStream.writeByte(this.count);
            for (int i = 0; i < count; i++) {
                dStream.writeUTF(getNames()[i]);
                dStream.writeShort(getScores()[i]);
                dStream.writeByte(getKinds()[i]);
            }

            bStream.close();
            dStream.close();
        } catch (Exception e) {
            // A list that could not be written whole keeps the stored one.
            e.printStackTrace();
            return;
        }
        byte[] data = bStream.toByteArray();
        try {
            this.store = RecordStore.openRecordStore("LIST", true);
            try {
                if (this.store.getNumRecords() > 0) {
                    this.store.setRecord(1, data, 0, data.length);
                } else {
                    this.store.addRecord(data, 0, data.length);
                }
            } finally {
                this.store.closeRecordStore();
                this.store = null;
            }
        } catch (Exception e) {
            System.out.println("RMS异常   ------   list - saveData(byte[] data)");
            e.printStackTrace();
        }
    }

    /**
     * With no record, count and the arrays keep their current contents; otherwise count entries
     * are read into the leading slots.
     */
    private void loadList() {
        try {
            this.store = RecordStore.openRecordStore("LIST", true);
            try {
                if (this.store.getNumRecords() > 0) {
                    byte[] data = this.store.getRecord(1);
                    ByteArrayInputStream bStream = new ByteArrayInputStream(data);
                    DataInputStream dStream = new DataInputStream(bStream);
                    this.count = dStream.readByte();
                    for (int i = 0; i < count; i++) {
                        getNames()[i] = dStream.readUTF();
                        getScores()[i] = dStream.readShort();
                        getKinds()[i] = dStream.readByte();
                    }
                    dStream.close();
                    bStream.close();
                }
            } finally {
                this.store.closeRecordStore();
                this.store = null;
            }
        } catch (Exception e) {
            System.out.println("RMS异常    -    readData(byte index)");
            e.printStackTrace();
        }
    }

    /**
     * Drops both images so their getters reload them on the next paint, and clears every UI image
     * held in the shared ImageCache.
     */
    public final void release() {
        phbImage = null;
        pointImage = null;
        ImageCache.getInstance().clearUiImages();
    }
}
