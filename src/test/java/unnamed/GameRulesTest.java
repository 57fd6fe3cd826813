/*
 * Tests the board's rules on a GameMenu built directly on the harness canvas. Each test lays out
 * the grid through reflection, presses keys with key, which runs frames until the board's state is
 * back to 0, and reads counters from private fields and getters. newGame gives each test a fresh
 * scene and a started board, but UiConfig's static score and unlock fields carry over, so tests
 * set what they check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the play jobs rest on, on a game scene of their own that the test drives frame by
 * frame: matching, chains, stones, bad pieces, the row timer, the goals, the dialogs' paging and
 * the unlocking of levels and modes.
 */
public class GameRulesTest extends MidletHarness {
    private GameMenu game;
    private GameBoard board;

    @Before
    public void newGame() {
        game = new GameMenu(canvas);
        board = game.getBoard();
        board.start();
    }

    /** Columns from the left, each from its top row down; 'a' is a cracked stone, 'A'-'H' bad pieces. */
    private void columns(String... columns) {
        byte[][] grid = get(board, "grid");
        byte[] heights = get(board, "columnHeights");
        for (int c = 0; c < 7; c++) {
            String column = c < columns.length ? columns[c] : "";
            heights[c] = (byte) column.length();
            for (int r = 0; r < 11; r++) {
                char ch = r < column.length() ? column.charAt(r) : '0';
                // Encoding examples: '3' stores 3, 'a' stores 10 and 'C' stores 13; rows past the
                // column's length are set to 0.
                grid[c][r] = (byte) (ch == 'a' ? 10 : ch >= 'A' ? ch - 'A' + 11 : ch - '0');
            }
        }
    }

    private String column(int c) {
        byte[][] grid = get(board, "grid");
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < ((byte[]) get(board, "columnHeights"))[c]; r++) {
            // Inverse of columns: 10 prints 'a' and 13 prints 'C', so a layout read back compares
            // equal to the string written.
            s.append(grid[c][r] == 10 ? 'a' : grid[c][r] > 10 ? (char) ('A' + grid[c][r] - 11) : (char) ('0' + grid[c][r]));
        }
        return s.toString();
    }

    /** The board's lazily built arrays, through their own getters. */
    private <T> T array(String getter) {
        try {
            java.lang.reflect.Method m = GameBoard.class.getDeclaredMethod(getter);
            m.setAccessible(true);
            @SuppressWarnings("unchecked")
            T value = (T) m.invoke(board);
            return value;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private byte state() {
        return get(board, "state");
    }

    private short score(int colour) {
        return ((short[]) array("getScores"))[colour];
    }

    /** Presses a key on the board, then runs frames until it is idle again. */
    private void key(int code) {
        board.onKey(code);
        // 200 frames bound a move that never settles, so the assert below fails instead of the
        // test hanging.
        for (int i = 0; i < 200 && state() != 0; i++) {
            board.update();
        }
        assertEquals(0, state());
    }

    /**
     * Fakes a held stack of one piece, setting the buffer, its count and pickColor together so
     * they agree.
     */
    private void hold(int colour) {
        ((byte[]) array("getHeldBuffer"))[0] = (byte) colour;
        set(board, "heldCount", (byte) 1);
        set(board, "pickColor", (byte) colour);
    }

    @Test
    public void aPlacedGroupIsHarvestedAndAChainRaisesTheCombo() {
        columns("22122", "4411", "31", "", "", "", "3434343");
        UiConfig.score = 0;
        set(board, "cursorColumn", (byte) 2);
        // -2 at column 2 takes the last piece of '31', the 1, into the harvester.
        key(-2);
        assertEquals("3", column(2));
        // -3 moves the cursor to column 1, and -1 pushes the held 1 below '4411'.
        key(-3);
        key(-1);
        // Three tomatoes and the one pushed up go at 10 points each; the four peppers that then
        // close up make a chain at 20 each.
        assertEquals("4", column(1).substring(0, 1));
        assertEquals("", column(0));
        assertEquals(4, score(1));
        assertEquals(4, score(2));
        // 4 × 10 + 4 × 20 = 120, in line with the two colour counts of 4.
        assertEquals(120, UiConfig.score);
        assertEquals(0, (byte) get(board, "combo"));
        // The chain counts as one match in matchTotal, and combo is back to 0 once the board is
        // idle.
        assertEquals(1, (byte) get(board, "matchTotal"));
    }

    @Test
    public void threePiecesStayAndFourAtMostAreHeld() {
        columns("2111111", "341", "", "", "", "", "3434343");
        // Column 0 ends in six 1s; one -2 holds four and leaves two, and a second -2 takes nothing
        // more with four held.
        key(-2);
        assertEquals(4, (byte) get(board, "heldCount"));
        assertEquals("211", column(0));
        key(-2);
        assertEquals("211", column(0));
        columns("23", "341", "", "", "", "", "3434343");
        hold(1);
        set(board, "cursorColumn", (byte) 1);
        // '341' plus the pushed 1 gives two touching 1s, which are not harvested, so colour 1
        // scores 0.
        key(-1);
        assertEquals("3411", column(1));
        assertEquals(0, score(1));
    }

    @Test
    public void stonesCrackThenBreakBesideAHarvestedGroupAndCannotBeHeld() {
        columns("3a", "4111", "39", "", "", "", "3434343");
        hold(1);
        set(board, "cursorColumn", (byte) 1);
        // Pushing a 1 under '4111' makes four 1s. They go, the cracked stone 'a' beside them in
        // column 0 breaks away, and the 9 beside them in column 2 becomes 10, a cracked stone.
        key(-1);
        assertEquals("4", column(1));
        assertEquals("3", column(0));
        assertEquals("3a", column(2));
        assertEquals(4, score(1));
        set(board, "cursorColumn", (byte) 2);
        // A cracked stone as the last piece is not taken: heldCount stays 0 and the column is
        // unchanged.
        key(-2);
        assertEquals(0, (byte) get(board, "heldCount"));
        assertEquals("3a", column(2));
    }

    @Test
    public void aGroupWithABadPieceCountsAgainst() {
        columns("3", "41A1", "3", "", "", "", "3434343");
        ((short[]) array("getScores"))[1] = 10;
        UiConfig.score = 20;
        hold(1);
        set(board, "cursorColumn", (byte) 1);
        // The group is 1, A, 1 and the pushed 1. Colour 1's count falls from 10 to 6, the score
        // falls from 20 to 0, and the bad piece adds 1 to specialCount.
        key(-1);
        assertEquals("4", column(1));
        assertEquals(6, score(1));
        assertEquals(0, UiConfig.score);
        assertEquals(1, (byte) get(board, "specialCount"));
    }

    @Test
    public void rowsArriveOnATimerThatQuickensAndANearFullBoardJitters() {
        columns("11212");
        // The first frame after start brings a row, and both checked columns grow by one.
        board.update();
        assertEquals(6, column(0).length());
        assertEquals(1, column(1).length());
        set(board, "frameCount", 220);
        board.update();
        assertEquals(6, column(0).length());
        set(board, "frameCount", 300);
        board.update();
        assertEquals(7, column(0).length());
        assertTrue((boolean) get(board, "nearFull"));
        set(board, "frameCount", 20000);
        board.update();
        assertEquals(8, column(0).length());
        set(board, "frameCount", 220);
        board.update();
        assertEquals(9, column(0).length());
        // The next level starts at the slow rate again.
        board.start();
        set(board, "frameCount", 220);
        board.update();
        assertEquals(3, column(0).length());
    }

    /** Starts mode and level afresh, sets the named counters (sN is colour N's count) and runs a frame. */
    private boolean wins(int mode, int level, Object... counters) {
        game.mode = (byte) mode;
        GameMenu.setLevel(level);
        board.start();
        for (int i = 0; i < counters.length; i += 2) {
            String name = (String) counters[i];
            // Names s0 to s9 go into the scores array as shorts; any other name is set as a byte
            // field on the board.
            if (name.matches("s[0-9]")) {
                ((short[]) array("getScores"))[Integer.parseInt(name.substring(1))] = ((Integer) counters[i + 1]).shortValue();
            } else {
                set(board, name, ((Integer) counters[i + 1]).byteValue());
            }
        }
        board.update();
        // State 7 is what these tests take as a won level, checked after one frame.
        return state() == 7;
    }

    @Test
    public void eachLevelIsWonByItsOwnGoal() {
        assertFalse(wins(0, 1, "s1", 19));
        assertTrue(wins(0, 1, "s1", 20));
        assertTrue(wins(0, 4, "s4", 20));
        // Level 5 wants the streak in colour 1: a 10-streak of colour 2 fails and one of colour 1
        // wins. Level 7 wants colour 3.
        assertFalse(wins(0, 5, "lastColor", 2, "colorStreak", 10));
        assertTrue(wins(0, 5, "lastColor", 1, "colorStreak", 10));
        assertTrue(wins(0, 7, "lastColor", 3, "colorStreak", 10));
        assertTrue(wins(0, 8, "specialCount", 10));
        // Level 9 is won on 20 of colour 2 and level 10 on 20 of colour 3, with a low count in
        // another colour.
        assertFalse(wins(0, 9, "s1", 19, "s2", 5));
        assertTrue(wins(0, 9, "s1", 5, "s2", 20));
        assertTrue(wins(0, 10, "s3", 20, "s4", 5));
        assertTrue(wins(0, 11, "bigMatchCount", 20));
        // At level 12 a count of 21 in colour 1 is no win, and after that frame colour 1's count
        // reads 0.
        assertFalse(wins(0, 12, "s1", 21, "s2", 20, "s3", 20, "s4", 20));
        assertEquals(0, score(1));
        assertTrue(wins(0, 12, "s1", 20, "s2", 20, "s3", 20, "s4", 20));
        assertTrue(wins(0, 13, "s5", 20));
        assertTrue(wins(0, 16, "s8", 20));
        assertTrue(wins(0, 17, "bigMatchCount", 20));
        // Level 18 needs more than 30 matches: 30 fails and 31 wins.
        assertFalse(wins(0, 18, "matchTotal", 30));
        assertTrue(wins(0, 18, "matchTotal", 31));
        assertTrue(wins(0, 19, "s5", 20, "s6", 20, "s7", 20, "s8", 20));
        assertFalse(wins(0, 20, "specialCount", 19));
        assertTrue(wins(0, 20, "specialCount", 20));
        // Mode 1 level 3 needs 30 of each of colours 1 to 4; 29 in one colour falls short.
        assertFalse(wins(1, 3, "s1", 30, "s2", 30, "s3", 30, "s4", 29));
        assertTrue(wins(1, 3, "s1", 30, "s2", 30, "s3", 30, "s4", 30));
        assertTrue(wins(1, 11, "s5", 70, "s6", 70, "s7", 70, "s8", 70));
        assertFalse(wins(2, 1, "s1", 500));
    }

    @Test
    public void aDialogRevealsACharacterATickAndFireTurnsItsPages() {
        DialogBox dialog = game.getDialog();
        // A phone's 12 px glyphs: 12 characters a row, 24 a page.
        set(dialog, "charsPerRow", (byte) 12);
        GameMenu.setLevel(1);
        dialog.start((byte) 0, true);
        // Level 1's dialog 0 is 29 characters: a full page of 24 and 5 more.
        assertEquals(29, dialog.text.length());
        dialog.revealNext();
        // One character is shown, then fire fills the page to 24; revealNext adds nothing while
        // the page is full.
        dialog.handleKey(-5);
        assertEquals(24, (short) get(dialog, "revealedCount"));
        dialog.revealNext();
        assertEquals(24, (short) get(dialog, "revealedCount"));
        // Fire on a full page scrolls by a page, to offset 24, and revealing resumes at 25.
        dialog.handleKey(-5);
        assertEquals(24, (short) get(dialog, "scrollOffset"));
        dialog.revealNext();
        assertEquals(25, (short) get(dialog, "revealedCount"));
        dialog.handleKey(-5);
        assertEquals(29, (short) get(dialog, "revealedCount"));
        // Fire after the last page moves on to the first interjection with nothing shown. Two more
        // presses end the dialog and open the task text.
        dialog.handleKey(-5);
        assertEquals(HarvestTexts.interjections[0], dialog.text);
        assertEquals(0, (short) get(dialog, "revealedCount"));
        dialog.handleKey(-5);
        dialog.handleKey(-5);
        assertFalse(dialog.running);
        assertTrue(game.active);
    }

    /**
     * Reads the first two bytes of record 1: the unlocked mode, then the unlocked level, as the
     * last test's checks show.
     */
    private static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("MCYFK", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        return new byte[] { in.readByte(), in.readByte() };
    }

    @Test
    public void winningTheNewestModeUnlocksTheNextLevelAndLevelTwentyTheNextMode() throws Exception {
        // Mode 1 is the newest unlocked mode here, so a win in mode 0 moves the level on without
        // raising unlockedLevel.
        UiConfig.unlockedMode = 1;
        UiConfig.unlockedLevel = 3;
        game.mode = 0;
        GameMenu.setLevel(5);
        game.getDialog().start((byte) 1, true);
        for (int i = 0; i < 100 && GameMenu.getLevel() == 5; i++) {
            game.getDialog().revealNext();
            game.getDialog().handleKey(-5);
        }
        assertEquals(6, GameMenu.getLevel());
        assertEquals(3, UiConfig.unlockedLevel);

        game.mode = 1;
        GameMenu.setLevel(3);
        // In mode 1, starting dialog 1 is enough: the level and unlockedLevel become 4, and the
        // record holds 4.
        game.getDialog().start((byte) 1, true);
        assertEquals(4, GameMenu.getLevel());
        assertEquals(4, UiConfig.unlockedLevel);
        assertEquals(4, saved()[1]);

        GameMenu.setLevel(20);
        // Winning level 20 of the newest mode unlocks and saves mode 2, resets the level to 1 and
        // leaves for mode select.
        game.getDialog().start((byte) 2, true);
        assertEquals(1, GameMenu.getLevel());
        assertEquals(2, UiConfig.unlockedMode);
        assertEquals(1, UiConfig.unlockedLevel);
        assertEquals(2, saved()[0]);
        assertTrue(scene() instanceof MenuScreen);
    }
}
