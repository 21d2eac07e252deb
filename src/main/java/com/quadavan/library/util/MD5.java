/*
 * Hashes a string to its MD5 hex text in one static call, keeping no state between calls.
 */
package com.quadavan.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits: "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String toMd5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // A byte with its top bit set widens to a negative int, so the mask keeps only the
                // nibble: 0x90 (-112) shifts to -7, and the mask leaves 9.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
