/*
 * Turns raw little-endian bytes into signed 16-bit samples.
 */
package audio.mixer.ExportHelperFactory;

/**
 * Reads 16-bit little-endian PCM bytes as samples.
 */
public class ExportProgressManager {

    /** Fills dst with the byteCount / 2 samples held in the first byteCount bytes of src. */
    public static void bytesToShorts(byte[] src, int byteCount, short[] dst) {
        // Capped by dst's size and ignoring an odd last byte; e.g. 11 bytes into a 3-slot array
        // fill 3 samples.
        int n = Math.min(byteCount / 2, dst.length);
        for (int i = 0; i < n; i++) {
            dst[i] = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
        }
    }
}
