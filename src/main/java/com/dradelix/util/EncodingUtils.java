package com.dradelix.util;

/**
 * The text form in which keys, salts and signatures go to the edition grant service: hex, as
 * {@link StringUtils} writes it (the key hash it decodes is such hex).
 */
public class EncodingUtils {

    public static String encode(byte[] bytes) {
        return StringUtils.bytesToHex(bytes);
    }

    public static byte[] decode(String text) {
        return StringUtils.hexToBytes(text);
    }
}
