/*
 * Static Base64 encoding and decoding through android.util.Base64. Base64.decode throws
 * IllegalArgumentException on text that is not valid Base64.
 */
package com.gm.scan.wholes.util;

import android.util.Base64;

/** Base64 on one line (NO_WRAP), as the visual service takes and gives pictures; null stays null. */
public class ZMBase64Util {

    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }
}
