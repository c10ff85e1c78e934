package com.cyratro.sdk.util;

import android.util.Base64;

/**
 * Base64 (standard alphabet, no line breaks) of the bodies that SecureHttpClient sends and reads.
 * A text that is not Base64 throws IllegalArgumentException.
 */
public final class ByteEncoding {

    private ByteEncoding() {
    }

    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
