/*
 * Plays one level through keys, with the methods run in name order on the single game that
 * toFirstLevel starts under a new name, so each test picks up the game where the last one left it.
 * The board's private fields are rewritten through reflection while the pause menu holds it still.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import obsano.MainMidlet;

/** Jobs 8, 9, 10, 14 and 21 through keys: the intro, the task, play, the pause menu and hiding. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends MidletHarness {
    private static GameMenu game;

    @BeforeClass
    public static void toFirstLevel() {
        toMenuWithoutMusic();
        game = newGameFirstLevel("阿六");
        assertSame(game, scene());
    }

    @Test
    public void a_theFarmersIntroRevealsPageByPageThenTheTaskShows() {
        DialogBox dialog = game.getDialog();
        assertTrue(dialog.running);
        assertEquals(HarvestTexts.harvestDialogs[0], dialog.text);
        // A page is two rows; the two 200 ms sleeps check that characters keep appearing without a
        // key.
        int page = 2 * (byte) get(dialog, "charsPerRow");
        pause(200);
        short shown = get(dialog, "revealedCount");
        assertTrue(shown > 0 && shown < page);
        pause(200);
        assertTrue((short) get(dialog, "revealedCount") > shown);
        // Fire shows the rest of the page at once.
        press(-5);
        assertEquals(Math.min(page, dialog.text.length()), (short) get(dialog, "revealedCount"));
        waitUntil("the last page", () -> {
            press(-5);
            // The texts are compared by reference, so the loop stops as soon as the dialog holds
            // another string.
            return dialog.text != HarvestTexts.harvestDialogs[0];
        });
        assertEquals(HarvestTexts.interjections[0], dialog.text);
        waitUntil("the end of the dialog", () -> {
            press(-5);
            return !dialog.running;
        });
        // The task text shows the level's goal and fire closes it.
        assertTrue(game.active);
        assertEquals(HarvestTexts.taskGoals[0], get(game, "title"));
        press(-5);
        assertFalse(game.active);
    }

    @Test
    public void b_theHarvesterMovesSucksAndPushesPiecesUp() {
        GameBoard board = game.getBoard();
        // -6 opens the pause menu, so no frame runs while the grid is emptied and refilled.
        press(-6);
        byte[][] grid = get(board, "grid");
        byte[] heights = get(board, "columnHeights");
        for (int c = 0; c < 7; c++) {
            heights[c] = 0;
            for (int r = 0; r < 11; r++) {
                grid[c][r] = 0;
            }
        }
        int[][] columns = { { 2, 3, 1, 1, 1, 1, 1 }, { 3, 4, 1, 1, 1 }, { 3, 4, 3, 4, 3, 4 } };
        for (int c = 0; c < columns.length; c++) {
            for (int r = 0; r < columns[c].length; r++) {
                grid[c][r] = (byte) columns[c][r];
            }
            heights[c] = (byte) columns[c].length;
        }
        set(board, "cursorColumn", (byte) 0);
        set(board, "frameCount", 1);
        // Read first, because the earlier tests may have raised the score.
        int points = UiConfig.score;
        press(-7);
        // Down sucks the five tomatoes, four at the most.
        press(-2);
        waitUntil("four held", () -> (byte) get(board, "heldCount") == 4 && (byte) get(board, "state") == 0);
        // Four of the five 1s are held, leaving 2, 3 and one 1 in column 0.
        assertEquals(3, heights[0]);
        // Right, then up pushes them under the other column's three tomatoes: seven touch, and the one left in the first column makes eight.
        press(-4);
        assertEquals(1, (byte) get(board, "cursorColumn"));
        press(-1);
        // Afterwards column 0 keeps 2, 3 and column 1 keeps 3, 4; 8 pieces at 10 points give 80.
        waitUntil("the harvest", () -> (byte) get(board, "state") == 0 && heights[0] == 2 && heights[1] == 2);
        assertEquals(0, (byte) get(board, "heldCount"));
        assertEquals(8, ((short[]) get(board, "scores"))[1]);
        assertEquals(points + 80, UiConfig.score);
        press(-3);
        assertEquals(0, (byte) get(board, "cursorColumn"));
    }

    @Test
    public void c_thePauseMenuReachesItsItemsAndReturnsToTheGame() {
        press(-6);
        assertTrue(game.active);
        // -2 and fire pick the second pause item, which sets phase 1; the next fire returns to
        // play.
        press(-2, -5);
        assertEquals(1, (byte) get(game, "phase"));
        press(-5);
        assertFalse(game.active);

        // Coming back from settings keeps the same game scene with its pause menu up and its
        // cursor in place: one -2 then moves on to help.
        press(-6, -2, -2, -5);
        assertTrue(scene() instanceof VolumeScene);
        press(-7);
        assertSame(game, scene());
        assertTrue(game.active);
        press(-2, -5);
        assertTrue(scene() instanceof RulesScreen);
        press(-7);
        assertSame(game, scene());
        // Three -1 go back to the first item, which resumes play.
        press(-1, -1, -1, -5);
        assertFalse(game.active);
    }

    @Test
    public void d_hidingTheCanvasPausesUntilFiveIsPressed() {
        Display display = Display.getDisplay(MainMidlet.getInstance());
        display.setCurrent(new Form("来电"));
        // Covering the canvas with a form pauses it, and the pause menu stays up.
        waitUntil("the pause", () -> canvas.paused);
        assertTrue(game.active);
        display.setCurrent(canvas);
        waitUntil("the canvas", () -> display.getCurrent() == canvas);
        press(48);
        // While paused, 48 leaves the canvas paused and 53 resumes it.
        assertTrue(canvas.paused);
        press(53);
        assertFalse(canvas.paused);
        press(-5);
        assertFalse(game.active);
    }

    @Test
    public void e_returningToTheMainMenuAsksFirst() {
        // The fifth item asks first, setting phase 2; -7 answers no and returns to phase 0.
        press(-6, -2, -2, -2, -2, -5);
        assertEquals(2, (byte) get(game, "phase"));
        press(-7);
        assertEquals(0, (byte) get(game, "phase"));
        // Confirming leads to the main menu with its items shown and empties the game's cache slot
        // 8.
        press(-2, -2, -2, -2, -5, -5);
        assertTrue(scene() instanceof CursorState);
        assertTrue(canvas.getMainMenu().active);
        assertNull(cached(8));
    }
}
