package game.harvest;

import javax.microedition.lcdui.Graphics;

/**
 * One bomb effect on the board. Cells are 24 px square, and the bounds checks treat the board as 7
 * columns wide. The effect has two phases: first the bomb animation plays, then a car or column
 * slide travels one pixel per tick.
 */
public final class BombBlast {
    private static AnimSprite[] sprites = new AnimSprite[2];
    private Board board;
    private short elapsed;
    private byte column;
    private byte row;
    private byte direction;
    private boolean animating;

    public BombBlast(Board board, byte col, byte row, byte dir) {
        this.board = board;
        this.direction = dir;
        this.column = col;
        this.row = row;
        this.elapsed = 0;
        this.animating = true;
    }

    public static void loadSprites() {
        if (sprites[0] == null)
            sprites[0] = new AnimSprite("/animation/bomb.sprite", "/animation/bomb.png");
        if (sprites[1] == null)
            sprites[1] = new AnimSprite("/animation/bombCarH.sprite", "/animation/bombCarH.png");
    }

    public static void releaseSprites() {
        for (int i = 0; i < 2; i++) {
            if (sprites[i] != null) {
                sprites[i].release();
                sprites[i] = null;
            }
        }
    }

    /**
     * Returns true once the effect has finished; false while it is still running. The bomb sprite
     * is stepped even after its animation phase ends.
     */
    public final boolean update() {
        bombSprite().step();
        if (animating) {
            if (bombSprite().currentFrame() == bombSprite().frameCount() - 1) {
                animating = false;
                // When the animation ends, a vertical blast (direction 1) moves to the top of its
                // column's stack. A horizontal blast keeps its row.
                row = direction == 1 ? board.heights()[column] : row;
            }
        } else {
            this.elapsed++;
            if (direction == 0) {
                byte col;
                byte heights;
                // A column counts as reached once the car passes the middle of its cell. For
                // example, column 3 with elapsed 13 gives (72 - 13 + 12) / 24 = 2.
                byte nextLeft = (byte) ((this.column * 24 - this.elapsed + 12) / 24);
                byte nextRight = (byte) ((this.column * 24 + this.elapsed + 12) / 24);
                // Skipped only when both cars have left the board.
                if (nextLeft >= 0 || nextRight < 7) {
                    if (nextLeft >= 0 && this.board.heights()[nextLeft] > this.row) {
                        // Only runs when the column is taller than this row, so the array is never
                        // empty. The cells from this row up are copied, cleared, and handed to
                        // moveCells, and the column height is then cut to this row.
                        byte[] cellData = new byte[heights = (byte) (this.board.heights()[nextLeft] - this.row)];
                        for (col = 0; col < heights; col++) {
                            cellData[col] = this.board.cells()[nextLeft][this.row + col];
                            this.board.cells()[nextLeft][this.row + col] = 0;
                        }
                        this.board.moveCells(nextLeft, this.row, cellData);
                        this.board.heights()[nextLeft] = this.row;
                        this.board.refresh();
                    }
                    if (nextRight < 7 && this.board.heights()[nextRight] > this.row) {
                        byte[] cellData = new byte[heights = (byte) (this.board.heights()[nextRight] - this.row)];
                        for (col = 0; col < heights; col++) {
                            cellData[col] = this.board.cells()[nextRight][this.row + col];
                            this.board.cells()[nextRight][this.row + col] = 0;
                        }
                        this.board.moveCells(nextRight, this.row, cellData);
                        this.board.heights()[nextRight] = this.row;
                        this.board.refresh();
                    }
                }
                carSprite().step();
                // Ends once the car heading to the far edge has left it. For column 0, (max(0, 7)
                // + 1) * 24 = 192 ticks.
                if (this.elapsed > (Math.max(this.column, 7 - this.column) + 1) * 24) {
                    return true;
                }
            } else {
                // The cleared row climbs one cell per 24 ticks. For example, row 5 with elapsed 30
                // gives (120 - 30 + 12) / 24 = 4.
                byte aboveRow = (byte) ((this.row * 24 - this.elapsed + 12) / 24);
                if (aboveRow >= 0 && this.board.heights()[this.column] > aboveRow) {
                    byte col;
                    byte heights;
                    byte[] cellData = new byte[heights = (byte) (this.board.heights()[this.column] - aboveRow)];
                    for (col = 0; col < heights; col++) {
                        cellData[col] = this.board.cells()[this.column][aboveRow + col];
                        this.board.cells()[this.column][aboveRow + col] = 0;
                    }
                    this.board.moveCells(this.column, aboveRow, cellData);
                    this.board.heights()[this.column] = aboveRow;
                    this.board.refresh();
                }
                // Ends after the column has travelled the full row distance plus 6 px.
                if (this.elapsed > this.row * 24 + 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilt on demand, so it still works after releaseSprites. Its frame is set to this blast's
     * direction on every call.
     */
    private AnimSprite bombSprite() {
        if (sprites[0] == null)
            sprites[0] = new AnimSprite("/animation/bomb.sprite", "/animation/bomb.png");
        sprites[0].frame = this.direction;
        if (!sprites[0].playing)
            sprites[0].playing = true;
        return sprites[0];
    }

    private static AnimSprite carSprite() {
        if (sprites[1] == null)
            sprites[1] = new AnimSprite("/animation/bombCarH.sprite", "/animation/bombCarH.png");
        if (!sprites[1].playing)
            sprites[1].playing = true;
        return sprites[1];
    }

    public final void draw(Graphics gfx) {
        if (this.animating) {
            // The clip of 168 x 192 at (15, 6) covers 7 x 8 cells of 24 px.
            gfx.setClip(15, 6, 168, 192);
            bombSprite().draw(gfx, 15 + this.column * 24 + 12, 6 + this.row * 24 + 12);
        } else if (this.direction == 0) {
            carSprite().frame = 0;
            gfx.setClip(15, 6, 168, 192);
            // Frame 0 is the car moving left and frame 1 the car moving right. Both start at the
            // bomb's cell centre and move elapsed pixels each way.
            carSprite().draw(gfx, 15 + this.column * 24 + 12 - this.elapsed, 6 + this.row * 24 + 12);
            carSprite().frame = 1;
            gfx.setClip(15, 6, 168, 192);
            carSprite().draw(gfx, 15 + this.column * 24 + 12 + this.elapsed, 6 + this.row * 24 + 12);
        } else {
            this.board.getSprite().draw(gfx, 15 + this.column * 24, 6 + this.row * 24 - this.elapsed);
        }
    }
}
