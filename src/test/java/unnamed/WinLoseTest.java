/*
 * Drives level one through keys, with one GameMenu kept across both tests. The tests run in name
 * order because the second starts on the level the first unlocked. The first forces scores[1] to
 * 20 between keys -6 and -7, then follows the win and its dialogs to level 2 and its saved record.
 * The second forces column 3 to height 11, expects state 6 and the scold dialog, and presses -5
 * into level select.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 11 to 13 through keys: a goal reached wins the level, a full column loses it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinLoseTest extends MidletHarness {
    /**
     * This is set once in toFirstLevel, so test b carries on the game that test a left at level 2.
     */
    private static GameMenu game;

    @BeforeClass
    public static void toFirstLevel() {
        toMenuWithoutMusic();
        newGameFirstLevel("阿七");
        game = throughDialog();
        press(-5);
    }

    @Test
    public void a_twentyTomatoesWinTheFirstLevelAndOpenTheSecond() throws Exception {
        GameBoard board = game.getBoard();
        press(-6);
        ((short[]) get(board, "scores"))[1] = 20;
        press(-7);
        waitUntil("the win banner", () -> (byte) get(board, "state") == 7 && (short) get(board, "slideOffset") < -125);
        press(-5);
        assertEquals(8, (byte) get(board, "state"));
        press(-5);
        // The farmer's reply, then the second level's intro, with the second level unlocked and saved.
        assertEquals(HarvestTexts.replyDialogs[0], game.getDialog().text);
        // Each poll presses -5 once. The check uses == on purpose, so text must be the very String
        // held in harvestDialogs[1], not an equal copy.
        waitUntil("the second intro", () -> {
            press(-5);
            return game.getDialog().text == HarvestTexts.harvestDialogs[1];
        });
        assertEquals(2, GameMenu.getLevel());
        assertEquals(2, UiConfig.unlockedLevel);
        RecordStore store = RecordStore.openRecordStore("MCYFK", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Record 1 starts with the bytes 0 and 2, and the second byte matches the unlocked level.
        assertEquals(0, saved.readByte());
        assertEquals(2, saved.readByte());
        throughDialog();
        assertEquals(HarvestTexts.taskGoals[1], get(game, "title"));
        press(-5);
        assertEquals(0, ((short[]) get(board, "scores"))[1]);
    }

    @Test
    public void b_aFullColumnLosesAndTheFarmerScoldsBeforeLevelSelect() {
        GameBoard board = game.getBoard();
        press(-6);
        ((byte[]) get(board, "columnHeights"))[3] = 11;
        set(board, "frameCount", 300);
        press(-7);
        waitUntil("the scolding", () -> game.getDialog().running);
        assertEquals(6, (byte) get(board, "state"));
        assertEquals(HarvestTexts.scoldDialogs[0], game.getDialog().text);
        waitUntil("level select", () -> {
            press(-5);
            return scene() instanceof LevelSelectScreen;
        });
        assertEquals(2, GameMenu.getLevel());
        press(-5);
        assertSame(game, scene());
    }
}
