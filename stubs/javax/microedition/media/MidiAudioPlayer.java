// Stand-in for the phone's MIDI player, the class MicroEmulator's Manager.createPlayer(stream, "audio/midi") creates.
// It follows JSR-135's states and goes back to PREFETCHED at the end of the media (or round again while loops
// remain); it plays through Java Sound's default synthesizer where the machine has one, and keeps the
// sequence's time without sound where it has none.
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

import org.microemu.MIDletBridge;

class MidiAudioPlayer implements Player, VolumeControl, Runnable {

    private int state = UNREALIZED;
    private Sequence sequence;
    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private int loopCount = 1;
    private int loopsLeft = 1;
    private int level = 100;
    private boolean muted;
    /** Microseconds into the sequence where the current run began. */
    private long position;
    private long startedAt;
    private Thread clock;

    boolean open(InputStream in, String type) {
        try {
            sequence = MidiSystem.getSequence(in);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            if (sequence == null) {
                throw new MediaException("not a MIDI sequence");
            }
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            try {
                synthesizer = MidiSystem.getSynthesizer();
                synthesizer.open();
                sequencer = MidiSystem.getSequencer(false);
                sequencer.open();
                sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
                sequencer.setSequence(sequence);
                applyLevel();
            } catch (Exception e) {
                // No sound device: the player keeps time in silence.
                releaseDevices();
            }
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        play();
        state = STARTED;
        clock = new Thread(this);
        clock.start();
    }

    private void play() {
        startedAt = System.currentTimeMillis();
        if (sequencer != null) {
            sequencer.setMicrosecondPosition(position);
            sequencer.start();
        }
    }

    private long elapsed() {
        return (System.currentTimeMillis() - startedAt) * 1000;
    }

    /** Waits out the sequence, then loops or goes back to PREFETCHED. */
    public synchronized void run() {
        Thread self = Thread.currentThread();
        while (clock == self) {
            long left = sequence.getMicrosecondLength() - position - elapsed();
            if (left > 0) {
                try {
                    wait(left / 1000 + 1);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            position = 0;
            if (loopCount == -1 || --loopsLeft > 0) {
                play();
            } else {
                loopsLeft = loopCount;
                if (sequencer != null) {
                    sequencer.stop();
                }
                state = PREFETCHED;
                clock = null;
            }
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            position = Math.min(position + elapsed(), sequence.getMicrosecondLength());
            if (sequencer != null) {
                sequencer.stop();
            }
            clock = null;
            notifyAll();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
            }
        }
        if (state == PREFETCHED) {
            releaseDevices();
            state = REALIZED;
        }
    }

    private void releaseDevices() {
        if (sequencer != null) {
            sequencer.close();
            sequencer = null;
        }
        if (synthesizer != null) {
            synthesizer.close();
            synthesizer = null;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            deallocate();
            state = CLOSED;
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    /**
     * This stub takes a new count in any state, STARTED and CLOSED included, unlike JSR-135, which
     * throws IllegalStateException in those states.
     */
    public synchronized void setLoopCount(int count) {
        if (count == 0 || count < -1) {
            throw new IllegalArgumentException("loop count " + count);
        }
        loopCount = count;
        loopsLeft = count;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getMediaTime() {
        return state == STARTED ? position + elapsed() : position;
    }

    /**
     * Only CLOSED is rejected here, whereas JSR-135 also throws IllegalStateException for an
     * UNREALIZED player. With no sequence loaded, the duration is TIME_UNKNOWN (-1), so any time
     * clamps to 0.
     */
    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        position = Math.max(0, Math.min(now, getDuration()));
        if (state == STARTED) {
            play();
        }
        return position;
    }

    public long getDuration() {
        return sequence == null ? TIME_UNKNOWN : sequence.getMicrosecondLength();
    }

    public String getContentType() {
        return "audio/midi";
    }

    /**
     * This stub drops the listener, so no STARTED, STOPPED or END_OF_MEDIA event is ever
     * delivered, unlike JSR-135, where a Player sends these events to each registered listener.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control getControl(String type) {
        return "VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public synchronized int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        applyLevel();
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
        applyLevel();
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /** Sets every channel's main volume (controller 7) on the synthesizer that plays. */
    private void applyLevel() {
        if (synthesizer != null) {
            MidiChannel[] channels = synthesizer.getChannels();
            for (int i = 0; i < channels.length; i++) {
                if (channels[i] != null) {
                    channels[i].controlChange(7, muted ? 0 : level * 127 / 100);
                }
            }
        }
    }
}
