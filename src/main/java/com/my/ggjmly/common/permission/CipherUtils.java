/*
 * Encrypts and decrypts single text records under a key made from a passphrase, and the same key
 * text must be used both ways. encrypt turns any failure into an unchecked exception. decrypt
 * answers null instead, so a reader can skip lines that are not its records.
 */
package com.my.ggjmly.common.permission;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the app's data files (anchors catalogue lines, the coupon): AES (ECB, PKCS5
 * padding) under the MD5 of the key text, written as one line of Base64. Each record is
 * encrypted on its own, so a file can hold one record a line.
 */
public class CipherUtils {

    private static SecretKeySpec keyOf(String key) throws Exception {
        // MD5 always gives 16 bytes, so key text of any length becomes an AES-128 key.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Wrapped in an unchecked exception, so callers need no try block, but a failure does
            // propagate.
            throw new IllegalStateException("encrypt", e);
        }
    }

    /** The plain text, or null when the line is not data encrypted under this key. */
    public static String decrypt(String line, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
            // trim drops the line break and spaces a file line may carry, which the Base64 decoder
            // would reject.
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(line.trim()));
            // A wrong key passes the padding check now and then; its output is not UTF-8 text.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
        } catch (Exception e) {
            // Bad Base64, a padding failure and output that is not UTF-8 all end here as null.
            return null;
        }
    }
}
