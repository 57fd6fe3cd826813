/*
 * Tests with music on, run in name order on one program. Tracks are told apart by length:
 * assertTrack reads a MIDI file's length through javax.sound.midi and waits for a started Player
 * of the same duration.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2 and 15 with music on: the jingle, the menu and game tracks, the volume screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest extends MidletHarness {

    private static void assertTrack(int id) throws Exception {
        long length = MidiSystem.getSequence(MusicTest.class.getResourceAsStream("/sound/music" + id + ".mid"))
                .getMicrosecondLength();
        waitUntil("track " + id, () -> player() != null && player().getState() == Player.STARTED
                && player().getDuration() == length);
    }

    @Test
    public void a_musicOnPlaysTheJingleThenLoopsTheMenuTrack() throws Exception {
        // -6 answers the prompt with music on; the splash plays track 10, then the menu plays
        // track 0.
        press(-6);
        assertTrue(scene() instanceof SplashScene);
        assertTrue(SoundManager.getInstance().playing);
        assertTrack(10);
        waitUntil("the main menu", () -> scene() instanceof CursorState);
        assertTrack(0);
        assertNull(cached(0));
        assertNull(cached(6));
        // The menu music loops: it is still playing after more than one run of the track.
        pause(player().getDuration() / 1000 + 500);
        assertTrack(0);
    }

    @Test
    public void b_gameMusicIsTrackOne() throws Exception {
        press(48);
        assertSame(newGameFirstLevel("农夫"), scene());
        assertTrack(1);
    }

    @Test
    public void c_settingsChangeThePlayingTracksLevel() throws Exception {
        throughDialog();
        // From the task text, fire closes it, -6 opens the pause menu, and four -2 with two fires
        // return to the main menu, which plays track 0.
        press(-5, -6, -2, -2, -2, -2, -5, -5);
        assertTrack(0);
        choose(2);
        assertTrue(scene() instanceof VolumeScene);
        // The Player is taken before the key, so the 60 is read from that track's own control.
        Player menuTrack = player();
        press(-4);
        assertEquals(60, ((javax.microedition.media.control.VolumeControl) menuTrack.getControl("VolumeControl")).getLevel());
        press(-3, -3);
        assertEquals(40, ((javax.microedition.media.control.VolumeControl) player().getControl("VolumeControl")).getLevel());
        assertTrack(0);
    }

    @Test
    public void d_volumeZeroAndBackStopsTheMusic() {
        // Five -3 bring the volume to 0 from any level up to 5; leaving then stops the music and
        // drops the player.
        press(-3, -3, -3, -3, -3);
        assertEquals(0, SoundManager.getInstance().volume);
        press(-7);
        assertTrue(scene() instanceof CursorState);
        assertFalse(SoundManager.getInstance().playing);
        assertNull(player());
    }
}
