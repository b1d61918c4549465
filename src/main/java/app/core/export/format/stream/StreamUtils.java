/*
 * Reads the fixed-width and length-prefixed fields of the export file, each call picking up where
 * the stream was left.
 */
package app.core.export.format.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/** Big-endian reads of the export file format; a short read is an EOFException. */
public class StreamUtils {

    public static long readLong(InputStream in) throws IOException {
        // A fresh DataInputStream per call works because it adds no buffering; exactly eight bytes
        // are consumed.
        return new DataInputStream(in).readLong();
    }

    /** A length (long) followed by that many bytes of two's-complement value. */
    public static BigInteger readBigInteger(InputStream in) throws IOException {
        long length = readLong(in);
        // Lengths outside 1..1024 are refused before any array is allocated, e.g. 0 or 4096.
        if (length <= 0 || length > 1024) {
            throw new IOException("Invalid id length: " + length);
        }
        // Two's complement, big-endian: a single byte 0xFF reads as -1.
        return new BigInteger(readBytes(in, length));
    }

    public static byte[] readBytes(InputStream in, long length) throws IOException {
        byte[] bytes = new byte[(int) length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }
}
