/*
 * setSource stops any earlier playback, then starts a thread that opens the raw file, skips to the
 * start offset, and streams buffers into a new AudioTrack while running is true. play() flips
 * paused, which the loop checks between buffers. The loop sleeps 20 ms at a time while paused. The
 * flags are volatile because the player thread reads them while other threads write them. Every
 * listener callback is posted to the main looper.
 */
package lib.base.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;

import lib.base.player.source.PcmSource;

/**
 * Plays a PcmSource through an AudioTrack on its own thread. setSource starts it, play() pauses
 * a playing source (and resumes a paused one), stop() ends it. Position in milliseconds.
 */
public class PcmPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ToastHost listener;
    private PcmSource source;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    /**
     * Milliseconds. setSource sets it before the thread starts, and after that only the player
     * thread advances it.
     */
    private volatile int position;

    public void init(ToastHost listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return position;
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    public void play() {
        // Before setSource, or after playback has ended, running is false and play() does nothing.
        if (isPlaying()) {
            paused = true;
            notify(() -> listener.pausePlayback());
        } else if (running) {
            paused = false;
            notify(() -> listener.onLrcPlay());
        }
    }

    public void setSource(PcmSource source) {
        stop();
        this.source = source;
        position = source.getStartPosition();
        running = true;
        paused = false;
        thread = new Thread(() -> playLoop(source));
        thread.start();
        notify(() -> listener.onLrcPlay());
    }

    public void stop() {
        running = false;
        Thread t = thread;
        thread = null;
        // Skipped when the player thread itself calls stop, since joining itself would just wait
        // out the full second.
        if (t != null && t != Thread.currentThread()) {
            try {
                // Waits at most 1 second for the loop to see running false and release its track.
                t.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void release() {
        stop();
        notify(() -> listener.onPlayerDestroy());
    }

    private void playLoop(PcmSource s) {
        int channel = s.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = s.bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // Each buffer is at least 4096 bytes, larger when the device minimum is higher. The read
        // buffer uses the same size.
        int size = Math.max(AudioTrack.getMinBufferSize(s.sampleRate, channel, encoding), 4096);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, s.sampleRate, channel, encoding, size, AudioTrack.MODE_STREAM);
        boolean completed = false;
        try (InputStream in = new FileInputStream(s.path)) {
            // The start offset in bytes. For example, 1500 ms of 44100 Hz stereo 16-bit audio is
            // 1500 × 176 = 264000 bytes.
            long skip = (long) s.getStartPosition() * s.bytesPerMs();
            while (skip > 0) {
                long n = in.skip(skip);
                // skip may return less than was asked. A result of zero or less ends the loop, so
                // a file shorter than the offset cannot make it spin.
                if (n <= 0) break;
                skip -= n;
            }
            track.play();
            byte[] buf = new byte[size];
            int n;
            while (running) {
                if (paused) {
                    Thread.sleep(20);
                    continue;
                }
                // End of file is the only path that marks completion. A stop or an exception ends
                // playback without onPlayCompleted.
                if ((n = in.read(buf)) <= 0) {
                    completed = true;
                    break;
                }
                track.write(buf, 0, n);
                // For example, 4096 bytes at 176 bytes per ms add 23 ms, with the remainder
                // dropped. Math.max avoids dividing by zero when bytesPerMs rounds to 0.
                position += n / Math.max(1, s.bytesPerMs());
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on every exit path, so isPlaying turns false after the end, a stop or an error.
            track.release();
            running = false;
        }
        if (completed) notify(() -> listener.onPlayCompleted());
    }

    private void notify(Runnable r) {
        // Callbacks are dropped until init has given a listener.
        if (listener != null) main.post(r);
    }
}
