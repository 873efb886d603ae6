package com.syvoto.yfiles.io;

/**
 * Base64 text of binary data, as images are stored in markup.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
