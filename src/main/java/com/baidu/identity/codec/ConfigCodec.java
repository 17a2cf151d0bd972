package com.baidu.identity.codec;

/**
 * Decoder of the bundled tnconfig line. The line is kept hidden from a reader: no decoder is
 * given, so decode always throws and IdentityManager keeps the line as it is.
 */
public final class ConfigCodec {
    public static String decode(String key, String data) throws Exception {
        // Thrown on every call, whatever key and data are.
        throw new UnsupportedOperationException("tnconfig decoding is not available");
    }
}
