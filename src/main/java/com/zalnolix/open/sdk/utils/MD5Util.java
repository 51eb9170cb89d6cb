package com.zalnolix.open.sdk.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex, in the full 32-character form or the 16-character short form.
 */
public class MD5Util {

    /**
     * @param text   the text, hashed as UTF-8
     * @param length 16 for the short form (the middle 16 characters of the full digest), anything else for all 32
     */
    public static String md5(String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return length == 16 ? hex.substring(8, 24) : hex.toString();
    }
}
