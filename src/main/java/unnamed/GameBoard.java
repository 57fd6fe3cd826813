/*
 * Runs one round of a column puzzle on a 7 by 11 grid. Rows of colored pieces are pushed in at row
 * 0 on a timer, and a car under the cursor column lifts same-colored pieces off the high-index end
 * of a column and drops them onto another. update advances a state machine once per frame (lift,
 * drop, place, remove animations, then win or lose banners), and tick runs the spawn timer and the
 * full-board check. After each drop, processPending and removeDoneBlocks alternate: a flood fill
 * finds groups of four or more, the cells are queued in pathBuffer, turned into Fruit animations,
 * cleared and compacted, until a pass finds nothing. Per-color counts in scores and UiConfig.score
 * feed checkLevelGoal.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * grid is indexed [column][row]. In each column the cells 0 to columnHeights[column] - 1 are
 * filled with no gaps, and row 0 holds the piece that entered last.
 */
public final class GameBoard {
    /**
     * Columns 0 to 6 and rows 0 to 10.
     */
    private static final byte BOARD_HEIGHT = 11;
    /**
     * Cell codes store a cell as row * BOARD_WIDTH + col, so the width is also the divisor used to
     * decode them.
     */
    private static final byte BOARD_WIDTH = 7;
    /**
     * Pixel size of one cell. Column x is 8 + column * 16 and row y is 6 + row * 16.
     */
    private static final byte CELL_SIZE = 16;
    /**
     * Used as the size of the pick and held buffers, as the number of colors in a set and as the
     * group size that isSafeColor treats as a match.
     */
    private static final byte INVENTORY_SIZE = 4;

    /**
     * States that update, onKey and paint switch on. ST_SHIFT lasts one update and then goes back
     * to ST_MAIN.
     */
    private static final byte ST_MAIN = 0;
    private static final byte ST_LIFT = 1;
    private static final byte ST_DROP = 2;
    private static final byte ST_REMOVE = 3;
    private static final byte ST_PLACE = 4;
    private static final byte ST_SHIFT = 5;
    private static final byte ST_LOSE = 6;
    private static final byte ST_WIN = 7;
    private static final byte ST_SCORE = 8;

    /**
     * Cell values: 0 is empty, 1 to 8 are colors, 9 (a stone) and 10 (cracked) clear only as edge
     * cells of a neighbouring match, and values above 10 are bonus colors (color + 10).
     */
    private static final byte STONE = 9;

    private static final int SPEED_UP_FRAMES = 20000;

    private static final byte NEAR_FULL_HEIGHT = 7;
    /**
     * In mode 2, the best color count must reach this when the board fills for the round to count
     * as a win.
     */
    private static final byte MATCH_SCORE_THRESHOLD = 100;

    /**
     * Also the number of rows that lifted or dropped pieces move per update.
     */
    private static final byte ANIM_TICK_LIMIT = 2;
    /**
     * Capacity of pathBuffer. The grid has 77 cells, so every cell code fits.
     */
    private static final byte MAX_BLOCKS = 120;

    /**
     * Roll threshold shared by stone spawns and bonus pieces: a roll of randomInt(0, 101) below 5
     * hits.
     */
    private static final byte CHANCE_PERCENT = 5;

    /**
     * Cells above this value are bonus pieces. A match that holds one takes its points away
     * instead of adding them.
     */
    private static final byte SPECIAL_COLOR = 10;
    private static final byte DIR_COUNT = 4;
    /**
     * Number of rows that resetGame spawns so the board does not start empty.
     */
    private static final byte INITIAL_ROWS = 3;

    /**
     * Number of cell codes queued in pathBuffer for removal. Only processPending sets it back to
     * 0.
     */
    public byte pendingCount;
    /**
     * Counts frames for the animFrame cycle. resolveMatches also reads it as the color to clear
     * and sets it to 0.
     */
    public byte animTick;
    public GameMenu game;
    /**
     * Current ST_* value. Change it only through setState so the banner offset is reset.
     */
    private byte state;
    /**
     * Pieces carried by the car, stored in heldBuffer from index 0.
     */
    private byte heldCount;
    private byte[] heldBuffer;
    /**
     * Color (cell value mod 10) of the pieces being carried. It is set only when the car was empty
     * at pick-up.
     */
    private byte pickColor;
    /**
     * Cell codes of pieces waiting to be removed, filled by findMatches and matchAfterPlace and
     * emptied by processPending.
     */
    public byte[] pathBuffer;
    private boolean nearFull;
    /**
     * Piece values per cell, using the codes listed at STONE.
     */
    private byte[][] grid;
    private boolean speedUp;
    /**
     * Number of filled cells in each column. Every loop over a column stops here, not at
     * BOARD_HEIGHT.
     */
    private byte[] columnHeights;
    private byte cursorColumn;
    /**
     * Shared counter that floodFill increases once per visited cell. Callers set it to 0 before
     * each fill and read it afterwards.
     */
    private byte matchCount;
    private byte[] pickBuffer;
    private byte pickCount;
    /**
     * Row where the lifted or dropping pieces are drawn. A value of -1 tells processPending to
     * scan the whole board instead of only the placed group.
     */
    private byte targetRow;
    public byte animFrame;
    /**
     * Vertical banner position. paint uses its absolute value, and its sign tells whether the
     * banner is on its first drop or its bounce.
     */
    private short slideOffset;
    private boolean pendingResolve;
    /**
     * Chain multiplier. findMatches adds one per group found, matchAfterPlace sets it to 1, and it
     * is reset once a pass finds nothing.
     */
    private byte combo;
    private byte specialCount;
    /**
     * Count of matched pieces per color, indexed by plain color 1 to 8. processPending clamps
     * negative counts to 0.
     */
    private short[] scores;
    /**
     * Exact cell value of the last matched piece. A bonus value differs from its plain color, so
     * switching between them restarts the streak.
     */
    private byte lastColor;
    /**
     * Run of matched pieces equal to lastColor. Bonus matches lower it, and it never stays below
     * 0.
     */
    private byte colorStreak;
    /**
     * Number of stone cells recorded in the edge array by the current floodFill.
     */
    private byte removedCount;
    /**
     * Car animation counter 0 to 19. Each block of 5 values picks one of four 19-pixel sprite
     * frames.
     */
    private byte spinFrame;
    /**
     * Fruit removal animations. They are updated only in ST_REMOVE, and that state ends once the
     * list is empty.
     */
    private Vector blocks;
    private short bestScore;
    private byte bigMatchCount;
    private boolean useLowerColors;
    private byte matchTotal;
    /**
     * Frames since the last speed change. A spawn is due when it divides evenly by the current
     * interval.
     */
    private int frameCount;
    private Image backgroundImage;
    public Image carImage;
    public Image winImage;
    public Image lostImage;

    public GameBoard(GameMenu game) {
        this.game = game;
    }

    /**
     * Must run before the first update or paint, because it builds the board that both read.
     */
    public final void start() {
        // frameCount starts at 1 so the first tick is not a timed spawn, and rows arrive at the
        // slow rate again. The level mode is set before resetGame because spawnRow already needs
        // the color offset.
        frameCount = 1;
        speedUp = false;
        updateLevelMode();
        resetGame();
    }

    /**
     * Dropping the arrays makes the lazy getters below build new zeroed ones, so nothing from the
     * last round remains.
     */
    private void resetGame() {
        grid = null;
        columnHeights = null;
        scores = null;
        backgroundImage = null;
        getBlocks().removeAllElements();
        heldCount = 0;
        pickCount = 0;
        cursorColumn = 0;
        matchTotal = 0;
        combo = 0;
        specialCount = 0;
        bigMatchCount = 0;
        colorStreak = 0;
        animFrame = 0;
        setState(ST_MAIN);
        // Loads the car sprite now so the first paint does not have to.
        getCarImage();

        // Each spawnRow adds one piece to every column, so the board starts with every column at
        // height 3.
        for (byte i = 0; i < INITIAL_ROWS; i = (byte) (i + 1)) {
            spawnRow();
        }

    }

    /**
     * The image getters load on first use and keep the result. If loading throws, the field stays
     * null and the next call tries again.
     */
    private Image getCarImage() {
        if (carImage == null) {
            try {
                carImage = Image.createImage("/animation/car.png");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return carImage;
    }

    private Image getWinImage() {
        if (winImage == null) {
            try {
                winImage = Image.createImage("/animation/win.png");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return winImage;
    }

    private Image getLostImage() {
        if (lostImage == null) {
            try {
                lostImage = Image.createImage("/animation/lost.png");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return lostImage;
    }

    /**
     * The lazy getters return the same array until resetGame or release sets the field to null.
     */
    private byte[][] getGrid() {
        if (grid == null) {
            grid = new byte[BOARD_WIDTH][BOARD_HEIGHT];
        }

        return grid;
    }

    private byte[] getColumnHeights() {
        if (columnHeights == null) {
            columnHeights = new byte[BOARD_WIDTH];
        }

        return columnHeights;
    }

    private byte[] getPickBuffer() {
        if (pickBuffer == null) {
            pickBuffer = new byte[INVENTORY_SIZE];
        }

        return pickBuffer;
    }

    private byte[] getHeldBuffer() {
        if (heldBuffer == null) {
            heldBuffer = new byte[INVENTORY_SIZE];
        }

        return heldBuffer;
    }

    /**
     * Eleven slots cover colors 1 to 8 plus the other cell codes, so a score index never exceeds
     * the array.
     */
    private short[] getScores() {
        if (scores == null) {
            scores = new short[11];
        }

        return scores;
    }

    private Vector getBlocks() {
        if (blocks == null) {
            blocks = new Vector();
        }

        return blocks;
    }

    /**
     * Starts the removal animation for one cell. A cracked stone is passed to Fruit as a plain
     * stone.
     */
    private void addBlock(byte color, byte column, byte row) {
        if (color == SPECIAL_COLOR) {
            color = STONE;
        }
        getBlocks().addElement(new Fruit(this, color, column, row));
    }

    private Fruit getBlock(int index) {
        return (Fruit) getBlocks().elementAt(index);
    }

    /**
     * First color of the active four-color set: 1 gives colors 1 to 4, 5 gives colors 5 to 8.
     */
    private byte getColorOffset() {
        return (byte) (useLowerColors ? 1 : 5);
    }

    /**
     * Each set holds four colors, so this equals INVENTORY_SIZE.
     */
    private static byte getColorCount() {
        return INVENTORY_SIZE;
    }

    private void updateLevelMode() {
        // useLowerColors makes getColorOffset() return 1 (colors 1 to 4), otherwise 5 (colors 5 to
        // 8). Mode 2 uses the lower set only on level 1.
        switch (game.mode) {
            case 0:
                useLowerColors = GameMenu.getLevel() < 13;
                return;
            case 1:
                useLowerColors = GameMenu.getLevel() < 11;
                return;
            case 2:
                useLowerColors = GameMenu.getLevel() == 1;
            default:
                return;
        }
    }

    private boolean isState(byte s) {
        if (state == s) {
            return true;
        }
        return false;
    }

    /**
     * Both banners start at offset 0, which paint draws at the top edge.
     */
    private void setState(byte s) {
        state = s;
        if (state == ST_WIN || state == ST_LOSE) {
            slideOffset = 0;
        }

    }

    /**
     * Advances one frame. The state step runs first, then the spawn timer, then the goal check, so
     * a win is detected only while the board is idle in ST_MAIN.
     */
    public final void update() {
        // While game.active is set, the board is frozen: no animation, no spawning and no goal
        // checks.
        if (game.active) {
            return;
        }
        switch (state) {
            case ST_MAIN:
                // Clearing the flag after resolveMatches makes a request run only once.
                if (pendingResolve) {
                    resolveMatches();
                    pendingResolve = false;
                }
                break;
            case ST_LIFT:
                raisePicked();
                break;
            case ST_DROP:
                dropPicked();
                break;
            case ST_REMOVE:
                removeDoneBlocks();
                break;
            case ST_PLACE:
                onPlaceDone();
                break;
            case ST_SHIFT:
                setState(ST_MAIN);
                break;
            case ST_LOSE:
                // Lose banner: slideOffset climbs by 20 to 140, jumps to -60, then falls by 30 to
                // -150. paint draws it at Math.abs(slideOffset), so it drops, bounces back to y 60
                // and drops again before the dialog starts.
                if (Math.abs(slideOffset) >= 125) {
                    if (slideOffset >= 0) {
                        slideOffset = -60;
                    } else {
                        game.getDialog().start((byte) 3, true);
                        if (lostImage != null) {
                            lostImage = null;
                        }
                    }
                } else if (slideOffset >= 0) {
                    slideOffset += 20;
                } else {
                    slideOffset -= 30;
                }
                break;
            case ST_WIN:
                // Unlike the lose banner, the win banner stops at -150 and waits. onKey moves on
                // to the score screen only once the offset is below -125.
                if (Math.abs(slideOffset) >= 125) {
                    if (slideOffset >= 0) {
                        slideOffset = -60;
                    }
                } else if (slideOffset >= 0) {
                    slideOffset += 20;
                } else {
                    slideOffset -= 30;
                }
                break;
        }
        // Runs after the state step so a spawn never happens in the middle of it.
        tick();
        if (isState(ST_MAIN) && checkLevelGoal()) {
            setState(ST_WIN);
        }
        // animFrame cycles 1, 2, 3, 4 and back to 1, moving one step every 2 frames. It stays
        // still while it is 0.
        if (animFrame > 0) {
            if (++animTick % ANIM_TICK_LIMIT == 0) {
                animFrame = ++animFrame > 4 ? (byte) 1 : animFrame;
                animTick = 0;
            }
        }
    }

    private void onPlaceDone() {
        processPending();
    }

    /**
     * Once every animation has reported finished and been removed, the next update calls
     * processPending to look for chain matches.
     */
    private void removeDoneBlocks() {
        byte count;
        if ((count = (byte) getBlocks().size()) > 0) {
            // i goes up only when nothing was removed, because removeElementAt moves the next
            // element into slot i.
            for (int i = 0; i < getBlocks().size(); ) {
                if (!getBlock(i).finished) {
                    getBlock(i).update();
                    i = i + 1;
                } else {
                    getBlocks().removeElementAt(i);
                }
            }

        } else {
            processPending();
        }
    }

    /**
     * Clears every piece whose color, taken mod 10, equals animTick. The count is added to or
     * taken from that color's score, and the total score changes by count * 10 * combo.
     */
    private void resolveMatches()    {
        boolean normal = true;
        byte count = (byte) 0;
        combo++;

        for (byte i = (byte) 0; i < BOARD_WIDTH; i++) {
            for (byte j = (byte) 0; j < getColumnHeights()[i]; j++) {
                // Cell value mod 10 folds bonus pieces onto their plain color, so 16 and 6 are
                // both cleared when animTick is 6.
                if ((getGrid()[i][j] % SPECIAL_COLOR) == animTick) {
                    addBlock(getGrid()[i][j], i, j);
                    getGrid()[i][j] = (byte) 0;
                    if (normal && getGrid()[i][j] > SPECIAL_COLOR) {
                        normal = false;
                    }

                    count++;
                }
            }
        }
        getScores()[animTick] = (short) (normal ? (getScores()[animTick] + count) : (getScores()[animTick] - count));
        UiConfig.score = (short) (normal ? (UiConfig.score + ((count * SPECIAL_COLOR) * combo)) : (UiConfig.score - ((count * SPECIAL_COLOR) * combo)));
        pendingResolve = false;
        animTick = (byte) 0;

        // Compacts each column: every empty cell is removed by moving the cells above it down one
        // row. l is then decreased so the cell moved into that slot is checked too.
        for (int k = 0; k < BOARD_WIDTH; k++) {
            for (int l = 0; l < getColumnHeights()[k]; l++) {
                if (getGrid()[k][l] == (byte) 0) {
                    for (int i1 = l; i1 < getColumnHeights()[k] - 1; i1++) {
                        getGrid()[k][i1] = getGrid()[k][i1 + 1];
                    }
                    getGrid()[k][getColumnHeights()[k] - 1] = (byte) 0;
                    getColumnHeights()[k]--;
                    l--;
                }
            }
        }
        // -1 makes the processPending call that follows ST_REMOVE run a whole-board scan.
        targetRow = (byte) -1;
        setState(ST_REMOVE);
    }

    /**
     * Runs after a drop (targetRow is not -1) and after each removal animation (targetRow is -1).
     * A pass that queues cells leads to ST_REMOVE and another pass, and a pass that queues none
     * ends the chain in ST_MAIN.
     */
    private void processPending() {
        if (targetRow != -1) {
            matchAfterPlace();
        } else {
            findMatches();
        }
        if (pendingCount > 0) {
            // Codes decode as col = code % 7 and row = code / 7. Code 17, for example, is column
            // 3, row 2.
            for (int i = 0; i < pendingCount; i++) {
                byte col = (byte) (getPathBuffer()[i] % BOARD_WIDTH);
                byte row = (byte) (getPathBuffer()[i] / BOARD_WIDTH);
                addBlock(getGrid()[col][row], col, row);
                getGrid()[col][row] = (byte) 0;
            }

            // Bonus matches can push counts and the total score below 0, and both are clamped at 0
            // here.
            for (int i = 0; i < getScores().length; i++) {
                if (getScores()[i] < 0) {
                    getScores()[i] = (short) 0;
                }
            }

            if (UiConfig.score < 0) {
                UiConfig.score = (short) 0;
            }
            // From here on, chain passes scan the whole board with findMatches.
            if (targetRow != -1) {
                targetRow = (byte) -1;
            }

            // Same compaction as in resolveMatches. Column [3, 0, 5] with height 3 becomes [3, 5,
            // 0] with height 2.
            for (int i = 0; i < BOARD_WIDTH; i++) {
                for (int j = 0; j < getColumnHeights()[i]; j++) {
                    if (getGrid()[i][j] == (byte) 0) {
                        for (int k = j; k < getColumnHeights()[i] - 1; k++) {
                            getGrid()[i][k] = getGrid()[i][k + 1];
                        }
                        getGrid()[i][getColumnHeights()[i] - 1] = (byte) 0;
                        getColumnHeights()[i]--;
                        j--;
                    }
                }
            }
            pendingCount = (byte) 0;
            setState(ST_REMOVE);
        } else {
            // Nothing matched, so the chain is over. The shake flag is refreshed and the combo is
            // reset for the next move.
            updateNearFull();
            combo = (byte) 0;
            setState(ST_MAIN);
        }
    }

    /**
     * Moves the falling pieces 2 rows per frame toward the column. Once they are within 2 rows of
     * the stack, they are written into the grid and the next step is ST_PLACE.
     */
    private void dropPicked()    {
        // For example, with height 3 and three pieces the start is 10 - 3 = 7. 7 is not below 5,
        // so it moves to 5, then 3, which lands.
        if (targetRow < getColumnHeights()[cursorColumn] + ANIM_TICK_LIMIT) {
            if (pickColor < SPECIAL_COLOR) {
                // Writes the buffer from its last slot to its first. pickBuffer[0] ends at the
                // highest index of the column, next to the car.
                for (int i = pickCount - 1; i >= 0; i--) {
                    getGrid()[cursorColumn][getColumnHeights()[cursorColumn]] = getPickBuffer()[i];
                    getColumnHeights()[cursorColumn]++;
                }

            }
            // targetRow keeps its landing value, which is never -1, so processPending checks only
            // the placed group first.
            pickCount = (byte) 0;
            setState(ST_PLACE);
        } else {
            targetRow -= ANIM_TICK_LIMIT;
        }
    }

    /**
     * Moves the lifted pieces 2 rows per frame toward the car. Once they arrive they are added
     * after the ones already held.
     */
    private void raisePicked() {
        // For example, with 0 held and targetRow 4 the steps are 6, 8 and 10. At 10, 10 + 0
        // reaches 9 and the pieces are stored.
        if (targetRow + heldCount >= 9) {
            for (int i = 0; i < pickCount; i++) {
                getHeldBuffer()[heldCount] = getPickBuffer()[i];
                heldCount++;
            }
            pickCount = (byte) 0;
            setState(ST_SHIFT);
        } else {
            targetRow += ANIM_TICK_LIMIT;
        }
    }

    /**
     * Spawns a row every 300 frames (220 after the speed-up). It also spawns one on any frame
     * where the board holds fewer than 7 pieces in total. The timer is paused during removal
     * animations and once the round has ended.
     */
    private void tick() {
        if (!isState(ST_LOSE) && !isState(ST_WIN) && !isState(ST_SCORE)) {
            // After 20000 frames the spawn interval drops from 300 to 220 frames until the next
            // start. frameCount restarts at 0, which hits the modulo at once and spawns a row in
            // the same call.
            if (frameCount >= SPEED_UP_FRAMES) {
                //升速指令
                speedUp = true;
                frameCount = 0;
            }
            // frameCount does not advance in ST_REMOVE, so removal animations do not use up spawn
            // time.
            if (!isState(ST_REMOVE)) {
                if (frameCount % (speedUp ? 220 : 300) != 0) {
                    short i = (short) 0;
                    for (int j = 0; j < BOARD_WIDTH; j++) {
                        i += getColumnHeights()[j];
                    }
                    // With fewer than 7 pieces on the board, a row is added every frame until the
                    // total reaches 7 or more.
                    if (i < BOARD_WIDTH) {
                        spawnRow();
                    }
                } else {
                    // The full check runs before the new row is added, so a column must already
                    // hold 11 pieces when the timer fires for the round to end.
                    checkFull();
                    if (!isState(ST_LOSE) && !isState(ST_WIN)) {
                        spawnRow();
                    }
                }
                frameCount++;
            }
        }
    }

    /**
     * Moves every column one row toward higher indexes, then fills row 0 with new pieces.
     */
    private void spawnRow() {
        for (int i = 0; i < BOARD_WIDTH; i++) {
            // Starting at the old height copies the top piece into the free slot first, so no
            // piece is overwritten before it has been moved.
            for (int j = getColumnHeights()[i]; j > 0; j--) {
                getGrid()[i][j] = getGrid()[i][j - 1];
            }
            getGrid()[i][0] = 0;
            getColumnHeights()[i]++;
        }

        // Columns are filled left to right. When isSafeColor checks a column, the column to its
        // left already has its new piece and the column to its right still holds 0 at row 0.
        for (byte i = 0; i < BOARD_WIDTH; i++) {
            if (shouldSpawnStone()) {
                getGrid()[i][0] = chooseColor(i, STONE);
            } else {
                // Chooses a color in the active set's range, then changes it if it would already
                // make a group of four.
                byte color = (byte) game.canvas.randomInt(getColorOffset(), getColorOffset() + 4);
                getGrid()[i][0] = chooseColor(i, color);
                // A bonus piece is the chosen color plus 10. It still matches its plain color,
                // because floodFill compares values mod 10.
                if (isBonusRoll()) {
                    getGrid()[i][0] += SPECIAL_COLOR;
                }
            }
        }

        updateNearFull();
    }

    /**
     * In modes 0 and below, levels 1 to 8 never get stones. Otherwise a 5-in-101 roll spawns one.
     */
    private boolean shouldSpawnStone() {
        if ((GameMenu.getLevel() <= 8 && game.mode <= 0) || game.canvas.randomInt(0, 101) >= CHANCE_PERCENT) {
            return false;
        }
        return true;
    }

    private boolean isBonusRoll() {
        if (game.canvas.randomInt(0, 101) < CHANCE_PERCENT) {
            return true;
        }
        return false;
    }

    /**
     * Ends the round once any column reaches 11 pieces, or once the cursor column plus the pieces
     * on the car reaches 11. In mode 2 a high enough color count makes this a win instead of a
     * loss.
     */
    private void checkFull() {
        if (!isState(ST_LOSE)) {
            // the game ends only once some column has reached the top
            for (int i = 0; ; i++) {
                if (i >= BOARD_WIDTH) {
                    return;
                }
                // The car's load counts toward the cursor column. Height 9 with 2 pieces held
                // already fills it.
                if (getColumnHeights()[i] >= BOARD_HEIGHT || i == cursorColumn && getColumnHeights()[i] + heldCount >= BOARD_HEIGHT) {
                    break;
                }
            }

            nearFull = false;
            // In mode 2 a full board is a win when the best count of the four colors reaches 100.
            // UiConfig.rankedKind keeps that color's index, or -1 on a loss.
            if (game.mode == 2) {
                bestScore = 0;
                // Only a count strictly above the current best replaces it, so when counts tie,
                // the lowest color index is kept.
                for (int j = 0; j < getColorCount(); j++) {
                    if (getScores()[getColorOffset() + j] > bestScore) {
                        bestScore = getScores()[getColorOffset() + j];
                        UiConfig.rankedKind = (byte) (getColorOffset() + j);
                    }
                }

                if (bestScore >= MATCH_SCORE_THRESHOLD) {
                    game.canvas.getHighScoreList().addScore(UiConfig.playerName, bestScore, UiConfig.rankedKind);
                    setState(ST_WIN);
                    return;
                }
                bestScore = 0;
                UiConfig.rankedKind = -1;
            }
            setState(ST_LOSE);
        }
    }

    /**
     * Near full means any column holds NEAR_FULL_HEIGHT (7) or more pieces.
     */
    private void updateNearFull() {
        for (int i = 0; i < BOARD_WIDTH; i++) {
            if (getColumnHeights()[i] >= NEAR_FULL_HEIGHT) {
                nearFull = true;
                return;
            }
        }

        nearFull = false;
    }

    /**
     * If the color would form a group of four, the next color in the set is tried. With offset 5
     * the order is 7, 8, 5, 6. A stone (9) turns into color offset + 1.
     */
    private byte chooseColor(byte column, byte color) {
        if (!isSafeColor(column, color)) {
            color = chooseColor(column, (byte) ((color % INVENTORY_SIZE) + getColorOffset()));
        }
        return color;
    }

    /**
     * Counts the group that would form if the color were placed at row 0 of the column. The fill
     * runs on a copy so the grid is not changed.
     */
    private boolean isSafeColor(byte column, byte color) {
        byte[][] buffer = new byte[BOARD_WIDTH][BOARD_HEIGHT];
        for (int i = 0; i < BOARD_WIDTH; i++) {
            for (int j = 0; j < BOARD_HEIGHT; j++) {
                buffer[i][j] = getGrid()[i][j];
            }

        }
        matchCount = (byte) 0;
        // floodFill counts the start cell whatever it holds. A result of 4 therefore means three
        // matching neighbours plus the new piece.
        floodFill(buffer, column, 0, null, color, null);
        if (matchCount < INVENTORY_SIZE) {
            return true;
        }
        return false;
    }

    private byte[] getPathBuffer() {
        if (pathBuffer == null) {
            pathBuffer = new byte[MAX_BLOCKS];
        }
        return pathBuffer;
    }

    /**
     * Scans the whole board for groups of four or more cells of one color. Matched cells and any
     * broken stones are queued in pathBuffer, and the per-color counts, the streak and the total
     * score are updated.
     */
    private void findMatches() {
        // The fills clear cells in this copy as they visit them, so each group is counted once per
        // scan.
        byte[][] buffer = new byte[BOARD_WIDTH][BOARD_HEIGHT];
        for (int col = 0; col < BOARD_WIDTH; col++) {
            for (int row = 0; row < BOARD_HEIGHT; row++) {
                buffer[col][row] = getGrid()[col][row];
            }

        }
        for (byte col = 0; col < BOARD_WIDTH; col++) {
            for (byte row = 0; row < getColumnHeights()[col]; row++) {
                // Empty cells, cells already visited and stones (9, 10) cannot start a group.
                if (buffer[col][row] <= 0 || buffer[col][row] == 9 || buffer[col][row] == 10) {
                    continue;
                }
                byte[] matchPath = new byte[16];
                matchCount = (byte) 0;
                byte[] edgeIndex = new byte[6];
                removedCount = 0;
                // The target color is the cell value mod 10, so a bonus piece joins the group of
                // its plain color.
                floodFill(buffer, col, row, matchPath, (byte) (buffer[col][row] % 10), edgeIndex);
                // Cells are read from the grid below before processPending clears them, so bonus
                // values are still present here.
                if (matchCount >= 4) {
                    matchTotal++;
                    combo++;
                    if (matchCount > 4) {
                        bigMatchCount++;
                    }
                    // One bonus piece anywhere in the group makes the whole group take away points
                    // and counts.
                    boolean normal = true;
                    for (int k = 0; k < matchCount; k++) {
                        getPathBuffer()[pendingCount] = matchPath[k];
                        pendingCount++;
                        byte col1 = (byte) (matchPath[k] % BOARD_WIDTH);
                        byte row1 = (byte) (matchPath[k] / BOARD_WIDTH);
                        if (getGrid()[col1][row1] > 10) {
                            specialCount++;
                        }
                        if (normal && getGrid()[col1][row1] > 10) {
                            normal = false;
                        }
                    }

                    for (int l = 0; l < matchCount; l++) {
                        byte col2 = (byte) (matchPath[l] % BOARD_WIDTH);
                        byte row2 = (byte) (matchPath[l] / BOARD_WIDTH);
                        if (getGrid()[col2][row2] % 10 > 0 && getGrid()[col2][row2] % 10 < 9) {
                            if (lastColor == getGrid()[col2][row2]) {
                                if (normal) {
                                    colorStreak++;
                                } else {
                                    colorStreak--;
                                }
                            } else {
                                lastColor = getGrid()[col2][row2];
                                colorStreak = 1;
                            }
                        }
                    }

                    if (colorStreak < 0) {
                        colorStreak = 0;
                    }
                    // Each cell adds or takes away 10 * combo. In the second group of a chain,
                    // four cells give 4 * 10 * 2 = 80.
                    for (int i1 = 0; i1 < matchCount; i1++) {
                        byte col3 = (byte) (matchPath[i1] % BOARD_WIDTH);
                        byte row3 = (byte) (matchPath[i1] / BOARD_WIDTH);
                        if (normal) {
                            getScores()[getGrid()[col3][row3]]++;
                            UiConfig.score += 10 * combo;
                        } else {
                            getScores()[getGrid()[col3][row3] % 10]--;
                            UiConfig.score -= 10 * combo;
                        }
                    }

                    // A stone next to a match cracks (9 becomes 10). A cracked stone next to a
                    // match is queued for removal.
                    for (int j1 = 0; j1 < removedCount; j1++) {
                        byte col4 = (byte) (edgeIndex[j1] % BOARD_WIDTH);
                        byte row4 = (byte) (edgeIndex[j1] / BOARD_WIDTH);
                        if (getGrid()[col4][row4] == 9) {
                            getGrid()[col4][row4] = 10;
                        } else if (getGrid()[col4][row4] == 10) {
                            getPathBuffer()[pendingCount] = edgeIndex[j1];
                            pendingCount++;
                        }
                    }

                } else {
                    // Stones next to a group that was too small are put back in the copy, so a
                    // later group in this scan can still use them as edges.
                    for (int k1 = 0; k1 < removedCount; k1++) {
                        byte col5 = (byte) (edgeIndex[k1] % BOARD_WIDTH);
                        byte row5 = (byte) (edgeIndex[k1] / BOARD_WIDTH);
                        buffer[col5][row5] = getGrid()[col5][row5];
                    }
                }
            }
        }


    }

    /**
     * Matches only the group that contains the top piece just dropped on the cursor column, using
     * the carried color. The combo is 1, and each cell is worth a flat 10 points.
     */
    private void matchAfterPlace() {
        byte[][] buffer = new byte[BOARD_WIDTH][BOARD_HEIGHT];
        for (int col = 0; col < BOARD_WIDTH; col++) {
            for (int row = 0; row < BOARD_HEIGHT; row++) {
                buffer[col][row] = getGrid()[col][row];
            }

        }
        byte[] matchPath = new byte[16];
        matchCount = (byte) 0;
        byte[] edgeIndex = new byte[6];
        removedCount = 0;
        // Starts at index height - 1, which holds pickBuffer[0] after dropPicked.
        floodFill(buffer, cursorColumn, getColumnHeights()[cursorColumn] - 1, matchPath, pickColor, edgeIndex);
        if (matchCount >= 4) {
            combo = 1;
            if (matchCount > 4) {
                bigMatchCount++;
            }
            boolean normal = true;
            for (int i = 0; i < matchCount; i++) {
                getPathBuffer()[pendingCount] = matchPath[i];
                pendingCount++;
                byte col = (byte) (matchPath[i] % BOARD_WIDTH);
                byte row = (byte) (matchPath[i] / BOARD_WIDTH);
                if (getGrid()[col][row] > 10) {
                    specialCount++;
                }
                if (normal && getGrid()[col][row] > 10) {
                    normal = false;
                }
            }

            for (int j = 0; j < matchCount; j++) {
                byte col1 = (byte) (matchPath[j] % BOARD_WIDTH);
                byte row1 = (byte) (matchPath[j] / BOARD_WIDTH);
                if (getGrid()[col1][row1] % 10 > 0 && getGrid()[col1][row1] % 10 < 9) {
                    if (lastColor == getGrid()[col1][row1]) {
                        if (normal) {
                            colorStreak++;
                        } else {
                            colorStreak--;
                        }
                    } else {
                        lastColor = getGrid()[col1][row1];
                        colorStreak = 1;
                    }
                }
            }

            if (colorStreak < 0) {
                colorStreak = 0;
            }
            for (int k = 0; k < matchCount; k++) {
                byte col2 = (byte) (matchPath[k] % BOARD_WIDTH);
                byte row2 = (byte) (matchPath[k] / BOARD_WIDTH);
                if (normal) {
                    getScores()[getGrid()[col2][row2]]++;
                    UiConfig.score += 10;
                } else {
                    getScores()[getGrid()[col2][row2] % 10]--;
                    UiConfig.score -= 10;
                }
            }

            for (int l = 0; l < removedCount; l++) {
                byte col3 = (byte) (edgeIndex[l] % BOARD_WIDTH);
                byte row3 = (byte) (edgeIndex[l] / BOARD_WIDTH);
                if (getGrid()[col3][row3] == 9) {
                    getGrid()[col3][row3] = 10;
                } else if (getGrid()[col3][row3] == 10) {
                    getPathBuffer()[pendingCount] = edgeIndex[l];
                    pendingCount++;
                }
                buffer[col3][row3] = 0;
            }

        }
    }


    // Cells are recorded as row * 7 + col in matchPath and removePos.
    private void floodFill(byte[][] buffer, int col, int row, byte[] matchPath, byte targetColor, byte[] removePos) {
        // Clearing the cell before recursing marks it as visited, so no path counts a cell twice.
        // The start cell is counted whatever its value.
        buffer[col][row] = 0;
        if (matchPath != null) {
            // Example: col 3, row 2 is stored as 2 * 7 + 3 = 17, and decodes as 17 % 7 = 3 and 17
            // / 7 = 2. The largest code, row 10 col 6, is 76 and fits in a byte.
            matchPath[matchCount] = (byte) (row * BOARD_WIDTH + col);
        }
        matchCount++;
        // Directions 0 to 3 are row - 1, row + 1, column - 1 and column + 1. Every step stays
        // inside the filled part of the target column.
        for (int i = 0; i < DIR_COUNT; i++) {
            switch (i) {
                case 0:
                    if (row > 0) {
                        // Comparing mod 10 lets bonus pieces (color + 10) join the group of their
                        // plain color.
                        if (buffer[col][row - 1] % 10 == targetColor) {
                            floodFill(buffer, col, row - 1, matchPath, targetColor, removePos);
                        } else if (removePos != null && (buffer[col][row - 1] == 9 || buffer[col][row - 1] == 10)) {
                            // A stone next to the group is recorded once and cleared in the copy,
                            // so it is neither counted twice nor used to continue the fill.
                            removePos[removedCount] = (byte) ((row - 1) * BOARD_WIDTH + col);
                            removedCount++;
                            buffer[col][row - 1] = 0;
                        }
                    }
                    break;

                case 1:
                    // row + 1 must be below this column's height. Empty cells above the stack are
                    // never visited.
                    if (row < BOARD_HEIGHT - 1 && row + 1 < getColumnHeights()[col]) {
                        if (buffer[col][row + 1] % 10 == targetColor) {
                            floodFill(buffer, col, row + 1, matchPath, targetColor, removePos);
                        } else if (removePos != null && (buffer[col][row + 1] == 9 || buffer[col][row + 1] == 10)) {
                            removePos[removedCount] = (byte) ((row + 1) * BOARD_WIDTH + col);
                            removedCount++;
                            buffer[col][row + 1] = 0;
                        }
                    }
                    break;

                case 2:
                    // The neighbour column must reach this row. Otherwise there is no piece beside
                    // this cell.
                    if (col > 0 && row < getColumnHeights()[col - 1]) {
                        if (buffer[col - 1][row] % 10 == targetColor) {
                            floodFill(buffer, col - 1, row, matchPath, targetColor, removePos);
                        } else if (removePos != null && (buffer[col - 1][row] == 9 || buffer[col - 1][row] == 10)) {
                            removePos[removedCount] = (byte) (row * BOARD_WIDTH + col - 1);
                            removedCount++;
                            buffer[col - 1][row] = 0;
                        }
                    }
                    break;

                case 3:
                    if (col < BOARD_WIDTH - 1 && row < getColumnHeights()[col + 1]) {
                        if (buffer[col + 1][row] % 10 == targetColor) {
                            floodFill(buffer, col + 1, row, matchPath, targetColor, removePos);
                        } else if (removePos != null && (buffer[col + 1][row] == 9 || buffer[col + 1][row] == 10)) {
                            removePos[removedCount] = (byte) (row * BOARD_WIDTH + col + 1);
                            removedCount++;
                            buffer[col + 1][row] = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * True while a move is still being played, and false on the win, lose and score screens.
     */
    public final boolean canMove() {
        if (!isState(ST_WIN) && !isState(ST_LOSE) && !isState(ST_SCORE)) {
            return true;
        }
        return false;
    }

    /**
     * In ST_MAIN, keys move the car or pick up and drop pieces. On the win and score screens, the
     * confirm keys move on. 52, 54, 50, 56 and 53 are the MIDP codes for the number keys 4, 6, 2,
     * 8 and 5.
     */
    public final void onKey(int keyCode) {
        switch (state) {
            case ST_MAIN:
                switch (keyCode) {
                    case -4:
                    case 54:
                        // The car can move only onto a column that can take its load: neighbour
                        // height plus the held pieces must stay below 12.
                        if (cursorColumn < BOARD_WIDTH - 1 && getColumnHeights()[cursorColumn + 1] + heldCount < 12) {
                            cursorColumn++;
                        }
                        return;

                    case -3:
                    case 52:
                        if (cursorColumn > 0 && getColumnHeights()[cursorColumn - 1] + heldCount < 12) {
                            cursorColumn--;
                        }
                        return;

                    case -1:
                    case 50:
                        // Dropping needs at least one carried piece.
                        if (hasHeld()) {
                            putDown();
                        }
                        return;

                    case -2:
                    case 56:
                        if (canPickUp()) {
                            pickUp();
                        }
                        return;
                }
                return;

            case ST_WIN:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Accepted only after the banner has settled at -150, when the prompt is
                        // shown.
                        if (slideOffset < -125) {
                            setState(ST_SCORE);
                            winImage = null;
                        }
                        break;
                }
                break;

            case ST_SCORE:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Mode 2 saves and switches screens. Other modes go through the dialog,
                        // with a separate entry once speedUp is set.
                        if (game.mode == 2) {
                            UiConfig.unlockedLevel = 2;
                            GameMenu.saveData();
                            game.canvas.switchScreen((byte) 11);
                            game.canvas.screenManager.removeScene((byte) 8);
                        } else if (speedUp) {
                            game.getDialog().start((byte) 2, true);
                        } else {
                            game.getDialog().start((byte) 1, true);
                        }
                        ImageCache.getInstance().clearUiImage((byte) 2);
                        break;
                }
                break;
        }
    }

    /**
     * Takes the run of same-colored pieces from the high-index end of the cursor column, stopping
     * so the car holds at most 4 pieces. If any were taken, the lift animation starts.
     */
    private void pickUp() {
        if (heldCount == 0) {
            // With an empty car the color comes from the end piece. Otherwise the color already
            // carried is kept, which canPickUp has checked against the end piece.
            pickColor = (byte) (getGrid()[cursorColumn][getColumnHeights()[cursorColumn] - 1] % SPECIAL_COLOR);
        }
        pickCount = 0;
        if (pickColor < SPECIAL_COLOR) {
            for (int i = getColumnHeights()[cursorColumn] - 1; i >= 0; i--) {
                // Stops at a different color, a stone (9) or a cracked stone (0 after mod 10). If
                // the end piece is a stone, nothing is taken and the state does not change.
                if (getGrid()[cursorColumn][i] % SPECIAL_COLOR != pickColor || getGrid()[cursorColumn][i] % SPECIAL_COLOR >= STONE || getGrid()[cursorColumn][i] % SPECIAL_COLOR <= 0) {
                    break;
                }
                getPickBuffer()[pickCount] = getGrid()[cursorColumn][i];
                pickCount++;
                // Each loop step clears the current end of the column. Because i also drops by
                // one, it always points at that end cell.
                getGrid()[cursorColumn][getColumnHeights()[cursorColumn] - 1] = (byte) 0;
                getColumnHeights()[cursorColumn]--;
                // For example, with 1 piece held, at most 3 more are taken.
                if (pickCount + heldCount >= 4) {
                    break;
                }
            }

        } else {
            getPickBuffer()[pickCount] = getGrid()[cursorColumn][getColumnHeights()[cursorColumn] - 1];
            pickCount++;
            getColumnHeights()[cursorColumn]--;
        }
        updateNearFull();
        if (pickCount > 0) {
            // targetRow is the highest index the lifted pieces held before, so the lift starts
            // where they were.
            targetRow = (byte) ((getColumnHeights()[cursorColumn] + pickCount) - 1);
            setState(ST_LIFT);
        }
    }

    /**
     * Moves the whole load into pickBuffer and starts the drop 10 - pickCount rows down, just in
     * front of the car.
     */
    private void putDown() {
        for (int i = 0; i < heldCount; i++) {
            getPickBuffer()[pickCount] = getHeldBuffer()[i];
            pickCount++;
        }
        heldCount = 0;
        targetRow = (byte) (10 - pickCount);
        setState(ST_DROP);
    }

    /**
     * The column must be non-empty, the car must hold fewer than 4 pieces, and a loaded car only
     * accepts its own color.
     */
    private boolean canPickUp() {
        if (getColumnHeights()[cursorColumn] > 0 && (heldCount == 0 || getGrid()[cursorColumn][getColumnHeights()[cursorColumn] - 1] % SPECIAL_COLOR == pickColor) && heldCount < 4) {
            return true;
        }
        return false;
    }

    private boolean hasHeld() {
        if (heldCount > 0) {
            return true;
        }
        return false;
    }

    private Image getBackgroundImage() {
        if (backgroundImage == null) {
            try {
                backgroundImage = Image.createImage("/bj.png");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return backgroundImage;
    }

    /**
     * Chooses the light frame for the color being carried. An empty car, or a color not listed,
     * gives frame 0.
     */
    private byte getHeldFrame() {
        if (heldCount > 0) {
            switch (pickColor) {
                case 4:
                case 6:
                    return 1;

                case 1:
                case 8:
                    return 2;

                case 5:
                    return 3;

                case 2:
                case 7:
                    return 4;

                case 3:
                    return 5;
            }
        }
        return 0;
    }

    /**
     * True once the current level's goal is met. update checks it every frame in ST_MAIN.
     */
    private boolean checkLevelGoal() {
        switch (game.mode) {
            case 0:
                switch (GameMenu.getLevel()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Levels 1 to 4 need 20 pieces of color 1 to 4 in turn.
                        if (getScores()[GameMenu.getLevel()] >= 20) {
                            return true;
                        }
                        return false;

                    case 5:
                    case 6:
                    case 7:
                        // Levels 5 to 7 need a streak of 10 in colors 1 to 3.
                        if (lastColor == GameMenu.getLevel() - 4) {
                            if (colorStreak >= 10) {
                                return true;
                            }
                            return false;
                        }
                        return false;

                    case 8:
                        if (specialCount >= 10) {
                            return true;
                        }
                        return false;

                    case 9:
                        // Levels 9 and 10 need a gap of 15 between two colors' counts.
                        if (Math.abs(getScores()[1] - getScores()[2]) >= 15) {
                            return true;
                        }
                        return false;

                    case 10:
                        if (Math.abs(getScores()[3] - getScores()[4]) >= 15) {
                            return true;
                        }
                        return false;

                    case 11:
                    case 17:
                        if (bigMatchCount >= 20) {
                            return true;
                        }
                        return false;

                    // A count above 20 goes back to 0, so every one of the four counts must land
                    // on exactly 20 at the same time.
                    case 12:
                        if (getScores()[1] > 20) {
                            getScores()[1] = 0;
                        }
                        if (getScores()[2] > 20) {
                            getScores()[2] = 0;
                        }
                        if (getScores()[3] > 20) {
                            getScores()[3] = 0;
                        }
                        if (getScores()[4] > 20) {
                            getScores()[4] = 0;
                        }
                        if (getScores()[1] == 20 && getScores()[2] == 20 && getScores()[3] == 20 && getScores()[4] == 20) {
                            return true;
                        }
                        return false;

                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // Levels 13 to 16 use colors 5 to 8, which is level - 8.
                        if (getScores()[GameMenu.getLevel() - 8] >= 20) {
                            return true;
                        }
                        return false;

                    case 18:
                        if (matchTotal > 30) {
                            return true;
                        }
                        return false;

                    case 19:
                        if (getScores()[5] > 20) {
                            getScores()[5] = 0;
                        }
                        if (getScores()[6] > 20) {
                            getScores()[6] = 0;
                        }
                        if (getScores()[7] > 20) {
                            getScores()[7] = 0;
                        }
                        if (getScores()[8] > 20) {
                            getScores()[8] = 0;
                        }
                        if (getScores()[5] == 20 && getScores()[6] == 20 && getScores()[7] == 20 && getScores()[8] == 20) {
                            return true;
                        }
                        return false;

                    case 20:
                        if (specialCount >= 20) {
                            return true;
                        }
                        return false;
                }
                return false;

            case 1:
                // Mode 1 needs all four colors to reach 20 + 5 * (level - 1). At level 3 that is
                // 30 each, counted in the upper set from level 11.
                if (GameMenu.getLevel() > 10) {
                    if (getScores()[5] >= 20 + 5 * (GameMenu.getLevel() - 1) && getScores()[6] >= 20 + 5 * (GameMenu.getLevel() - 1) && getScores()[7] >= 20 + 5 * (GameMenu.getLevel() - 1) && getScores()[8] >= 20 + 5 * (GameMenu.getLevel() - 1)) {
                        return true;
                    }
                    return false;
                }
                if (getScores()[1] >= 20 + 5 * (GameMenu.getLevel() - 1) && getScores()[2] >= 20 + 5 * (GameMenu.getLevel() - 1) && getScores()[3] >= 20 + 5 * (GameMenu.getLevel() - 1) && getScores()[4] >= 20 + 5 * (GameMenu.getLevel() - 1)) {
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * The order sets the layering: background, car, columns, moving pieces, HUD and removal
     * animations, then any end-of-round overlay on top.
     */
    public final void paint(Graphics g) {
        paintBackground(g);
        paintCar(g);
        paintColumns(g);
        paintPicked(g);
        paintHud(g);
        paintBlocks(g);

        switch (state) {
            default:
                break;

            case ST_SCORE:
                paintScore(g);
                break;

            case ST_WIN:
                paintWin(g);
                break;

            case ST_LOSE:
                // Anchor 33 is HCENTER | BOTTOM, so the banner hangs above the absolute offset and
                // slides down with it.
                g.drawImage(getLostImage(), 88, Math.abs(slideOffset), 33);
                break;
        }
    }

    /**
     * Full-screen summary: one icon and count per color of the active set, then the total score,
     * with the confirm label anchored LEFT | BOTTOM (36).
     */
    private void paintScore(Graphics g) {
        GameMenu.clearScreen(g);
        MainCanvas.drawOutlinedText(g, UiConfig.font, "积分", 88, 0, 0xffffff, 0xff0000, 17);
        g.setColor(0);
        for (int i = 0; i < getColorCount(); i++) {
            // The icon strip holds one 16-pixel cell per color code, so the source y is the color
            // number times 16.
            MainCanvas.drawImageClipped(30, 72 + i * CELL_SIZE, 26, CELL_SIZE, 0, (i + getColorOffset()) * CELL_SIZE, ImageCache.getInstance().getUiImage((byte) 2), g);
            game.canvas.drawNumber(g, ImageCache.getInstance().getUiImage((byte) 5), getScores()[i + getColorOffset()], 70, 76 + i * CELL_SIZE);
        }
        MainCanvas.drawImageClipped(30, 136, 26, CELL_SIZE, 0, 0, ImageCache.getInstance().getUiImage((byte) 2), g);
        game.canvas.drawNumber(g, ImageCache.getInstance().getUiImage((byte) 5), UiConfig.score, 70, 140);
        MainCanvas.drawOutlinedText(g, UiConfig.font, "确定", 0, 208, 0xffffff, 0xff0000, 36);
    }

    private void paintWin(Graphics g) {
        g.drawImage(getWinImage(), 88, Math.abs(slideOffset), 33);
        // The prompt appears only once the banner has finished its bounce and onKey will accept
        // confirm.
        if (Math.abs(slideOffset) >= 125 && slideOffset < 0) {
            g.drawString("5键进入下一关！", 88, 156, 17);
        }
    }

    /**
     * Removal animations are drawn only while ST_REMOVE is running them.
     */
    private void paintBlocks(Graphics g) {
        switch (state) {
            case ST_REMOVE:
                for (int i = 0; i < getBlocks().size(); i++) {
                    getBlock(i).paint(g);
                }
                break;
        }
    }

    private void paintHud(Graphics g) {
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 3), 130, 222, 0);
        game.canvas.drawNumber(g, ImageCache.getInstance().getUiImage((byte) 5), GameMenu.getLevel(), 140, 242);
        g.drawImage(ImageCache.getInstance().getUiImage((byte) 7), 130, 262, 0);
        game.canvas.drawNumber(g, ImageCache.getInstance().getUiImage((byte) 5), UiConfig.score, 140, 282);
        for (int i = 0; i < getColorCount(); i += 1) {
            g.drawImage(ImageCache.getInstance().getVegetableImage(i + getColorOffset()), 138, 6 + i * (CELL_SIZE + 26), 0);
            game.canvas.drawNumber(g, ImageCache.getInstance().getUiImage((byte) 5), getScores()[i + getColorOffset()], 140, 24 + i * (CELL_SIZE + 26));
        }

    }

    private void paintPicked(Graphics g) {
        for (int i = 0; i < pickCount; i++) {
            // While lifting, the pieces are drawn from targetRow toward lower rows. While
            // dropping, they are drawn toward higher rows, so pickBuffer[0] leads in both cases.
            g.drawImage(ImageCache.getInstance().getVegetableImage(getPickBuffer()[i]), 8 + cursorColumn * CELL_SIZE, 6 + (isState(ST_DROP) ? targetRow + i : targetRow - i) * CELL_SIZE, 0);
        }

    }

    private void paintColumns(Graphics g) {
        for (byte column = 0; column < BOARD_WIDTH; column++) {
            paintColumn(g, column);
        }
    }

    /**
     * Draws the filled cells. In ST_PLACE the cursor column is drawn 3 pixels higher.
     */
    private void paintColumn(Graphics g, byte column) {
        for (int i = 0; i < getColumnHeights()[column]; i++) {
            if (getGrid()[column][i] > 0) {
                // When any column holds 7 or more pieces, each piece is drawn with a random small
                // offset so the board shakes.
                int xOffset = nearFull ? game.canvas.randomInt(-1, 2) : 0;
                int yOffset = nearFull ? game.canvas.randomInt(-1, 2) : 0;
                g.drawImage(Fruit.getImage(getGrid()[column][i]), 8 + column * CELL_SIZE + xOffset, 6 + i * CELL_SIZE + yOffset - (isState(ST_PLACE) && column == cursorColumn ? 3 : 0), 0);
            }
        }

    }

    private void paintBackground(Graphics g) {
        g.drawImage(getBackgroundImage(), 0, 0, 0);
    }

    /**
     * Draws the light and car under the cursor column and the held pieces stacked from row 10
     * toward lower rows. The car's frame counter advances here, in paint.
     */
    private void paintCar(Graphics g) {
        g.setClip(5, 5, 176, 208);
        g.drawImage(ImageCache.getInstance().getLightImage(getHeldFrame()), 8 + cursorColumn * CELL_SIZE, -4, 0);
        // spinFrame / 5 chooses one of four 19-pixel frames, so each frame stays for 5 paints.
        MainCanvas.drawImageClipped(8 + cursorColumn * CELL_SIZE, 176, 19, 30, (spinFrame / 5) * 19, 0, getCarImage(), g);
        if (!game.active) {
            // Stops while game.active is set, so the car stands still while the game is frozen.
            spinFrame = ++spinFrame > 19 ? (byte) 0 : spinFrame;
        }
        for (int i = 0; i < heldCount; i++) {
            g.drawImage(ImageCache.getInstance().getVegetableImage(getHeldBuffer()[i]), 8 + cursorColumn * CELL_SIZE, 6 + (10 - i) * CELL_SIZE, 0);
        }

    }

    /**
     * Clears the shared image caches and drops this board's images and arrays. start must run
     * again before the board is used.
     */
    public final void release() {
        ImageCache.getInstance().clearVegetableImages();
        ImageCache.getInstance().clearLightImages();
        ImageCache.getInstance().clearUiImages();
        backgroundImage = null;
        blocks.removeAllElements();
        if (carImage != null) {
            carImage = null;
        }
        if (winImage != null) {
            winImage = null;
        }
        if (lostImage != null) {
            lostImage = null;
        }
        scores = null;
        grid = null;
        columnHeights = null;
        pickBuffer = null;
        heldBuffer = null;
        System.gc();
    }
}
