/*
 * Tests starting and continuing, run in name order on one program from the main menu, reading and
 * writing record 1 of the MCYFK store directly. newGame chooses the first item, waits for the name
 * form and fills its field; the tests then fire its commands and wait for the canvas to return. a_
 * runs before d_ writes the first save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import obsano.MainMidlet;

/** Jobs 4 to 7: new game and its name form, continue, mode select and level select. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends MidletHarness {

    @BeforeClass
    public static void toMenu() {
        toMenuWithoutMusic();
    }

    private static NameForm newGame(String name) {
        choose(0);
        NameForm form = get(MainMidlet.getInstance(), "nameForm");
        waitUntil("the name form", () -> Display.getDisplay(MainMidlet.getInstance()).getCurrent() == form);
        assertTrue(MainCanvas.dialogOpen);
        form.nameField.setString(name);
        return form;
    }

    private static void assertCanvasShown() {
        waitUntil("the canvas", () -> Display.getDisplay(MainMidlet.getInstance()).getCurrent() == canvas);
        // dialogOpen is cleared again whichever command closes the form.
        assertFalse(MainCanvas.dialogOpen);
    }

    @Test
    public void a_continueWithoutASaveShowsAMessage() {
        choose(1);
        // With no save yet the menu stays current and a message is set.
        assertTrue(scene() instanceof CursorState);
        assertEquals("没有存档", get(canvas, "message"));
    }

    @Test
    public void b_backFromTheNameFormReturnsToTheMenu() {
        NameForm form = newGame("阿四");
        form.commandAction(form.backCommand, form);
        assertCanvasShown();
        assertTrue(scene() instanceof CursorState);
    }

    @Test
    public void c_anEmptyNameShowsTheWarningOnTheCanvas() {
        NameForm form = newGame("");
        form.commandAction(form.okCommand, form);
        assertCanvasShown();
        assertTrue(scene() instanceof CursorState);
        assertEquals("名字不能为空", get(canvas, "message"));
    }

    @Test
    public void d_aNameOpensModeSelectAndSavesProgress() throws Exception {
        // Set high to show that a new game does not keep it: the record starts 0, 1, and two -2
        // cannot leave mode 0.
        UiConfig.unlockedMode = 2;
        NameForm form = newGame("阿四");
        form.commandAction(form.okCommand, form);
        assertCanvasShown();
        assertTrue(scene() instanceof MenuScreen);
        RecordStore store = RecordStore.openRecordStore("MCYFK", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(0, in.readByte());
        assertEquals(1, in.readByte());
        // An int and a byte lie between the two unlock bytes and the name; their values are not
        // checked.
        in.readInt();
        in.readByte();
        assertEquals("阿四", in.readUTF());
        // Only the first mode is open in a new game.
        press(-2, -2);
        assertEquals(0, CursorState.selectedIndex);
        press(-7);
    }

    @Test
    public void e_continueOffersWhatTheSaveUnlocked() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A save with mode 1 unlocked up to level 5.
        out.writeByte(1);
        out.writeByte(5);
        out.writeInt(300);
        out.writeByte(-1);
        out.writeUTF("阿五");
        RecordStore store = RecordStore.openRecordStore("MCYFK", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        choose(1);
        assertTrue(scene() instanceof MenuScreen);
        assertEquals("阿五", UiConfig.playerName);
        // Three -2 stop at item 1, the last open mode; -1 goes back to mode 0.
        press(-2, -2, -2);
        assertEquals(1, CursorState.selectedIndex);
        press(-1);
        // Mode 0 lies behind the newest mode, so all its twenty levels are open.
        press(-5);
        assertTrue(scene() instanceof LevelSelectScreen);
        // Mode 0 has all twenty levels open, so these presses end on the last one, index 19.
        press(-2, -2, -2, -2, -4, -4, -4, -4, -4);
        assertEquals(19, CursorState.selectedIndex);
        press(-7);
        choose(1);
        press(-2, -5);
        assertEquals(1, canvas.getGameScreen().mode);
        // In the newest mode, only the first five levels are open.
        press(-4, -4, -4, -4, -4, -4);
        assertEquals(4, CursorState.selectedIndex);
        press(-2);
        assertEquals(4, CursorState.selectedIndex);
        // Index 3 starts level 4, since the level is the index plus one.
        press(-3, -5);
        assertTrue(scene() instanceof GameMenu);
        assertEquals(4, GameMenu.getLevel());
        // Mode 1 has no intro for level 4: the task text opens at once.
        assertTrue(canvas.getGameScreen().active);
    }
}
