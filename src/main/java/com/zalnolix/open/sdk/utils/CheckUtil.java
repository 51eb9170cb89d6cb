package com.zalnolix.open.sdk.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of a mobile number and a password before they are sent.
 */
public class CheckUtil {

    /** A mainland China mobile number: 11 digits, starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** 6 to 18 characters, none of them a Chinese character or whitespace (full-width space included). */
    private static final Pattern PASSWORD = Pattern.compile("[^\\p{javaWhitespace}\\p{IsHan}]{6,18}");

    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkPass(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
