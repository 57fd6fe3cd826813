/*
 * Paints the twelve scenes, the main menu, nine board states, a dialog, three game phases and the
 * pieces onto a 176×208 image. It also fetches the six light images and tracks 0, 1 and 10.
 * System.err is captured in a buffer throughout. The test passes only when nothing throws, no
 * image or player is null, and nothing reached System.err.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every scene, board state, piece and track loads what it names: no load fails, nothing throws. */
public class ResourcesTest extends MidletHarness {

    @Test
    public void everyScreenPieceAndTrackLoads() {
        Graphics g = Image.createImage(176, 208).getGraphics();
        PrintStream err = System.err;
        ByteArrayOutputStream failures = new ByteArrayOutputStream();
        System.setErr(new PrintStream(failures, true));
        try {
            for (byte id = 0; id < 12; id++) {
                canvas.screenManager.getScene(id).paint(g);
            }
            CursorState menu = canvas.getMainMenu();
            menu.active = false;
            menu.paint(g);
            GameMenu game = canvas.getGameScreen();
            GameBoard board = game.getBoard();
            board.start();
            for (byte state = 0; state < 9; state++) {
                set(board, "state", state);
                board.paint(g);
            }
            game.getDialog().start((byte) 0, true);
            game.getDialog().paint(g);
            for (byte phase = 0; phase < 3; phase++) {
                game.beginTask();
                set(game, "phase", phase);
                game.paint(g);
            }
            for (byte piece = 1; piece <= 18; piece++) {
                assertNotNull(Fruit.getImage(piece));
                // Piece 10 is only checked for an image and is never painted as a Fruit.
                if (piece != 10) {
                    new Fruit(board, piece, (byte) 0, (byte) 0).paint(g);
                }
            }
            for (byte light = 0; light < 6; light++) {
                assertNotNull(ImageCache.getInstance().getLightImage(light));
            }
            for (int track : new int[] { 0, 1, 10 }) {
                assertNotNull(SoundManager.getInstance().loadPlayer(track, 1));
            }
            SoundManager.getInstance().stop();
        } finally {
            // This is restored in finally, so a throw inside the loops doesn't leave later tests
            // writing into the buffer.
            System.setErr(err);
        }
        // Any throw has already failed the test, so this only catches failures written to
        // System.err.
        assertEquals("", failures.toString());
    }
}
