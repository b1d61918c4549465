/*
 * Holds fixed format fields and a mutable start offset. bytesPerMs derives the byte rate that
 * PcmPlayer uses to seek and to track position.
 */
package lib.base.player.source;

/** Raw PCM audio in a file (sample rate, channels, bits per sample) and where to start in it. */
public class PcmSource {
    public final String path;
    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;
    private int startPosition;

    public PcmSource(String path, int sampleRate, int channels, int bitsPerSample) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    /** Start, in milliseconds. */
    public void setStartPosition(int ms) {
        // A negative start becomes 0.
        startPosition = Math.max(0, ms);
    }

    public int getStartPosition() {
        return startPosition;
    }

    /** Bytes per millisecond of this audio. */
    public int bytesPerMs() {
        // Integer division truncates. For example, 44100 Hz stereo 16-bit gives 176400 / 1000 =
        // 176, and any format below 1000 bytes per second gives 0.
        return sampleRate * channels * bitsPerSample / 8 / 1000;
    }
}
