/*
 * Works out the playing time and loudness of mono PCM without keeping any state.
 */
package audio.mixer.ExportHelperFactory.Export;

import java.io.IOException;
import java.io.InputStream;

/**
 * Measures mono PCM audio.
 */
public class ExportHelperFactory {

    /** Milliseconds played by byteCount bytes of mono PCM. */
    public static double durationOf(int byteCount, int bitsPerSample, int sampleRate) {
        // bitsPerSample / 8 is integer division; e.g. 32000 bytes, 16 bits, 16000 Hz gives
        // 32000000 / 2 / 16000 = 1000 ms.
        return byteCount * 1000.0 / (bitsPerSample / 8) / sampleRate;
    }

    /** Root mean square of the 16-bit little-endian samples in the stream, 0..1. */
    public static float computePower(InputStream stream) throws IOException {
        byte[] buf = new byte[16000];
        double sum = 0;
        long count = 0;
        int n;
        while ((n = stream.read(buf)) > 0) {
            for (int i = 0; i + 1 < n; i += 2) {
                // Dividing by 32768 maps each sample into the range -1 to just below 1.
                double s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8)) / 32768.0;
                sum += s * s;
                count++;
            }
        }
        // An empty stream gives 0 instead of dividing by zero.
        return count == 0 ? 0f : (float) Math.sqrt(sum / count);
    }
}
