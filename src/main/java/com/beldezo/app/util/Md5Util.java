/*
 * Returns the MD5 digest of the string's bytes, encoded with the platform default charset, as 32
 * lowercase hex characters. Null or empty input, or any exception while hashing, gives "".
 */
package com.beldezo.app.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest digest;
        String value;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes "ff" and not
                // "ffffffff". The loop then pads a single digit such as "a" to "0a".
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            value = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }
}
