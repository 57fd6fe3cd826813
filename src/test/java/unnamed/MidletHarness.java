package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import obsano.MainMidlet;

/**
 * Starts the real MIDlet in a headless MicroEmulator, once per test class (each class runs in a
 * JVM of its own), and presses keys on its canvas as a player does.
 */
public abstract class MidletHarness {
    protected static MainCanvas canvas;

    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[] { "--appclassloader", "system", "obsano.MainMidlet" });
        waitUntil("the music prompt", () -> MainMidlet.getInstance() != null
                && MainMidlet.getInstance().canvas != null
                && MainMidlet.getInstance().canvas.currentScreen instanceof SoundSettingScene);
        canvas = MainMidlet.getInstance().canvas;
    }

    /** Music off on the prompt, then waits out the splash and opens the menu's item list. */
    protected static void toMenuWithoutMusic() {
        press(-7);
        waitUntil("the main menu", () -> scene() instanceof CursorState);
        press(48);
    }

    protected static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            pause(60);
        }
    }

    /** From the main menu's item list: moves the cursor to the item and chooses it. */
    protected static void choose(int item) {
        assertTrue(scene() instanceof CursorState && canvas.getMainMenu().active);
        while (CursorState.selectedIndex != item) {
            press(CursorState.selectedIndex > item ? -1 : -2);
        }
        press(-5);
    }

    /** From the menu: a new game under the name, then the first level of the first mode. */
    protected static GameMenu newGameFirstLevel(String name) {
        choose(0);
        NameForm form = get(MainMidlet.getInstance(), "nameForm");
        form.nameField.setString(name);
        form.commandAction(form.okCommand, form);
        press(-5, -5);
        return canvas.getGameScreen();
    }

    /** Presses fire through the running dialog, up to the task text that follows it. */
    protected static GameMenu throughDialog() {
        GameMenu game = canvas.getGameScreen();
        waitUntil("the dialog to end", () -> {
            press(-5);
            return !game.getDialog().running;
        });
        assertTrue(game.active);
        return game;
    }

    protected static BaseScreen scene() {
        return canvas.currentScreen;
    }

    protected static BaseScreen cached(int id) {
        return ((BaseScreen[]) get(canvas.screenManager, "scenes"))[id];
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static Player player() {
        return (Player) get(SoundManager.getInstance(), "player");
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object owner, String name) {
        try {
            Field f = field(owner, name);
            return (T) f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
