package com.calletro.ocvpn;

import java.io.IOException;
import java.io.InputStream;

public class GzipReader {
    public static String readGzipText(InputStream fis) throws IOException{
        java.util.zip.GZIPInputStream gz = new java.util.zip.GZIPInputStream(fis, 32);

        StringBuilder sb = new StringBuilder();

        int n;
        byte[] buf = new byte[32];
        while ((n = gz.read(buf)) != -1) {
            sb.append(new String(buf, 0, n));
        }

        // clean
        gz.close();
        fis.close();

        return sb.toString();
    }
}
