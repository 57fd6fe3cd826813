/*
 * Checks from the menu that entry 7 opens a QuitScreen. Key -6 then opens a MoreScene whose
 * previous scene is that quit screen, with cached(9) null. Key -7 then clears the MIDlet instance.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import obsano.MainMidlet;

/** Job 20: quit's confirm goes to more games, whose back leaves the program. */
public class QuitTest extends MidletHarness {

    @Test
    public void confirmingQuitShowsMoreGamesWhoseBackLeaves() {
        toMenuWithoutMusic();
        choose(7);
        QuitScreen quit = (QuitScreen) scene();
        press(-6);
        assertTrue(scene() instanceof MoreScene);
        assertSame(quit, scene().previous);
        assertNull(cached(9));
        press(-7);
        waitUntil("the program to leave", () -> MainMidlet.getInstance() == null);
    }
}
