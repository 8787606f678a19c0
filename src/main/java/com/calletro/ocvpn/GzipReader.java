/*
 * Decompresses a gzip stream into text by copying 32-byte chunks into memory until the end of the
 * stream, then returning the whole result as one string.
 */
package com.calletro.ocvpn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GzipReader {
    public static String readGzipText(InputStream fis) throws IOException{
        // both streams are closed on every path
        try (InputStream in = fis; java.util.zip.GZIPInputStream gz = new java.util.zip.GZIPInputStream(in, 32)) {

            // the bytes are decoded once at the end, so no character is split between chunks
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            int n;
            byte[] buf = new byte[32];
            while ((n = gz.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }

            // Decoding uses the platform default charset.
            return bytes.toString();
        }
    }
}
