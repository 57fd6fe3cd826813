package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import obsano.MainMidlet;

/** Job 19: the more-games link asks the phone to open the page and leaves. */
public class MoreGamesLinkTest extends MidletHarness {

    @Test
    public void theLinkLeavesTheProgram() {
        toMenuWithoutMusic();
        choose(6);
        assertTrue(scene() instanceof MoreScene);
        press(-6);
        assertTrue(canvas.stopped);
        waitUntil("the program to leave", () -> MainMidlet.getInstance() == null);
    }
}
