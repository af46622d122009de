/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters; null or
 * empty input yields null.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String data) {
        if (TextUtils.isEmpty(data)) return null;
        String md5key = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(data.getBytes());
            byte[] result = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking makes each byte unsigned, so -1 becomes 255 and prints as "ff"; %02x
                // keeps leading zeros, so every byte gives exactly two characters.
                int number = b & 0xff;
                String hex = String.format("%02x", number);
                sb.append(hex);
            }
            md5key = sb.toString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return md5key;
    }

}
