/*
 * Holds the single running MIDlet, its Display and the main canvas, and switches the display
 * between that canvas and a lazily created name form. The constructor stores itself in a static
 * field, so other code can reach it through getInstance or quit, and then shows the canvas.
 * startGame resets the saved progress fields before showing the form. showCanvas clears and drops
 * the form and unpauses the canvas on the way back.
 */
package obsano;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.NameForm;
import unnamed.UiConfig;

public class MainMidlet extends MIDlet {
    private Display display;
    private NameForm nameForm;
    private static MainMidlet instance;

    public MainCanvas canvas;

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        canvas = new MainCanvas();
        showCanvas();
    }

    public final void showCanvas() {
        if (nameForm != null) {
            nameForm.clearFields();
            nameForm = null;
            canvas.paused = false;
        }
        display.setCurrent(canvas);
    }

    public final void startGame() {
        UiConfig.unlockedMode = 0;
        UiConfig.unlockedLevel = 1;
        UiConfig.score = 0;
        display.setCurrent(getNameForm());
    }

    private NameForm getNameForm() {
        if (nameForm == null) {
            nameForm = new NameForm();
        }
        return nameForm;
    }

    public static MainMidlet getInstance() {
        return instance;
    }

    /**
     * Ends the MIDlet and nulls the static instance, so getInstance returns null afterwards.
     */
    public static void quit() {
        instance.notifyDestroyed();
        instance.destroyApp(true);
        instance = null;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void startApp() {
    }
}
