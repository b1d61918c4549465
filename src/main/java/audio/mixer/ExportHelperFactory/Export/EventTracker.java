/*
 * Blends two 16-bit tracks with separate gains and turns samples back into bytes; both methods are
 * stateless.
 */
package audio.mixer.ExportHelperFactory.Export;

/**
 * Mixes 16-bit PCM samples and writes them back as little-endian bytes.
 */
public class EventTracker {

    public static byte[] toBytes(short[] samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Low byte first: the sample 0x1234 becomes 0x34 then 0x12.
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    /** The first count samples of a * gainA + b * gainB, clipped to the 16-bit range. */
    public static short[] mixShorts(short[] a, float gainA, short[] b, float gainB, int count) {
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            // a and b must hold at least count samples; e.g. 30000 + 10000 at gain 1 gives 40000,
            // which is stored as 32767.
            int v = (int) (a[i] * gainA + b[i] * gainB);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        return out;
    }
}
