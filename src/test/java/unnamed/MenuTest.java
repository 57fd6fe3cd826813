/*
 * Drives the emulated MIDlet through its keys, with the methods run in name order on the one
 * program the harness starts for the class. Each test therefore begins where the previous one left
 * the screens and the record stores. Every test ends on the main menu's item list, which choose
 * requires, and most check that the scene they opened leaves screenManager's cache once it is
 * left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 3 and 15 to 18 with music off: the splash, the menu and each screen's way back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends MidletHarness {

    /**
     * Appends one record, and openRecordStore with true creates the store if it does not exist
     * yet.
     */
    private static void record(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    @Test
    public void a_musicOffSplashOpensTheMenuAndDropsItsScenes() {
        // -7 answers the music prompt with music off, so no Player is made.
        press(-7);
        assertTrue(scene() instanceof SplashScene);
        assertEquals(0, SoundManager.getInstance().volume);
        assertFalse(SoundManager.getInstance().playing);
        assertNull(player());
        waitUntil("the main menu", () -> scene() instanceof CursorState);
        assertNull(cached(0));
        assertNull(cached(6));
        // The title art shows until a key is pressed, and that key only opens the item list.
        assertFalse(canvas.getMainMenu().active);
        press(-2);
        assertTrue(canvas.getMainMenu().active);
        assertEquals(0, CursorState.selectedIndex);
        // -1 at item 0 stays at 0, then two -2 reach 2; the closing -1 presses bring the cursor
        // back to 0.
        press(-1, -2, -2);
        assertEquals(2, CursorState.selectedIndex);
        press(-1, -1);
    }

    @Test
    public void b_settingsChangeTheVolumeAndGoBack() {
        choose(2);
        assertTrue(scene() instanceof VolumeScene);
        // Two -4 raise the volume from 0 to 2; three -3 go down to 0 and stop there.
        press(-4, -4);
        assertEquals(2, SoundManager.getInstance().volume);
        press(-3, -3, -3);
        assertEquals(0, SoundManager.getInstance().volume);
        press(-7);
        assertTrue(scene() instanceof CursorState);
        assertNull(cached(7));
        assertFalse(SoundManager.getInstance().playing);
    }

    @Test
    public void c_helpScrollsAndGoesBack() {
        choose(3);
        RulesScreen help = (RulesScreen) scene();
        press(-2, -2, -1);
        // -2, -2, -1 leave offset 1; two more -1 stop at 0.
        assertEquals(1, (byte) get(help, "scrollOffset"));
        press(-1, -1);
        assertEquals(0, (byte) get(help, "scrollOffset"));
        press(-7);
        assertTrue(scene() instanceof CursorState);
    }

    @Test
    public void d_creditsGoBackToTheMenu() {
        choose(5);
        assertTrue(scene() instanceof CreditsScene);
        press(-7);
        assertTrue(scene() instanceof CursorState);
        // Each screen's cache slot empties when it is left: credits 5, more games 1 and quit 9, as
        // in the menu's targets.
        assertNull(cached(5));
    }

    @Test
    public void e_moreGamesGoesBackToTheMenu() {
        choose(6);
        assertTrue(scene() instanceof MoreScene);
        press(-7);
        assertTrue(scene() instanceof CursorState);
        assertNull(cached(1));
        // Going back from more games leaves the canvas running; the -6 link stops it in its own
        // test class.
        assertFalse(canvas.stopped);
    }

    @Test
    public void f_quitGoesBackToTheMenu() {
        choose(7);
        assertTrue(scene() instanceof QuitScreen);
        press(-7);
        assertTrue(scene() instanceof CursorState);
        assertNull(cached(9));
    }

    @Test
    public void g_rankingListsStoredEntriesAndAModeTwoScoreKeepsThem() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // LIST layout: an entry count, then for each entry a UTF name, a short score and a byte.
        out.writeByte(2);
        out.writeUTF("阿大");
        out.writeShort(150);
        out.writeByte(1);
        out.writeUTF("阿二");
        out.writeShort(110);
        out.writeByte(3);
        record("LIST", bytes.toByteArray());

        choose(4);
        HighScoreList ranking = (HighScoreList) scene();
        assertEquals(2, (byte) get(ranking, "count"));
        assertEquals("阿二", ((String[]) get(ranking, "names"))[1]);
        // -4 moves the ranking cursor to 1, and two -3 stop it at 0.
        press(-4);
        assertEquals(1, CursorState.index);
        press(-3, -3);
        assertEquals(0, CursorState.index);
        press(-7);
        assertTrue(scene() instanceof CursorState);
        assertNull(cached(2));

        // A saved game that has unlocked mode 2, continued by the player "阿三".
        bytes.reset();
        // MCYFK record: unlocked mode 2, unlocked level 1, an int, a byte and the player's name.
        out.writeByte(2);
        out.writeByte(1);
        out.writeInt(0);
        out.writeByte(-1);
        out.writeUTF("阿三");
        record("MCYFK", bytes.toByteArray());
        choose(1);
        // At mode select two -2 reach item 2, which is open, and two fires go into the game.
        press(-2, -2, -5, -5);
        GameMenu game = throughDialog();
        press(-5);
        assertEquals(2, game.mode);

        // The board is frozen under the pause menu while a full column and 120 tomatoes are set.
        press(-6);
        GameBoard board = game.getBoard();
        ((short[]) get(board, "scores"))[1] = 120;
        ((byte[]) get(board, "columnHeights"))[0] = 11;
        set(board, "frameCount", 300);
        // After -7 closes the pause menu, the board reaches state 7 with column 0 full and 120 of
        // colour 1; the wait also lets the banner slide past -125.
        press(-7);
        waitUntil("the win banner", () -> (byte) get(board, "state") == 7 && (short) get(board, "slideOffset") < -125);
        // Two fires leave for mode select and empty the game's slot 8.
        press(-5, -5);
        assertTrue(scene() instanceof MenuScreen);
        assertNull(cached(8));
        press(-7);
        choose(4);
        ranking = (HighScoreList) scene();
        // The ranking is still the cached scene, and it now has the new 120 entry between 150 and
        // 110.
        assertSame(ranking, cached(2));
        assertEquals(3, (byte) get(ranking, "count"));
        assertEquals("阿大", ((String[]) get(ranking, "names"))[0]);
        assertEquals("阿三", ((String[]) get(ranking, "names"))[1]);
        assertEquals(120, ((short[]) get(ranking, "scores"))[1]);
        assertEquals("阿二", ((String[]) get(ranking, "names"))[2]);

        // A listed owner's better score moves up past the lower ones; a score above no slot is not listed.
        ranking.addScore("阿二", (short) 160, (byte) 3);
        assertEquals("阿二", ((String[]) get(ranking, "names"))[0]);
        assertEquals("阿大", ((String[]) get(ranking, "names"))[1]);
        assertEquals("阿三", ((String[]) get(ranking, "names"))[2]);
        ranking.addScore("阿四", (short) 0, (byte) 1);
        assertEquals(3, (byte) get(ranking, "count"));
    }
}
