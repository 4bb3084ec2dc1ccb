/*
 * Reads an input stream to its end in 4096-byte chunks and decodes all the collected bytes as one
 * string in the named charset; the stream is left open.
 */
package net.nortavan.logpush;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class IOUtil {
    private IOUtil() {
    }

    static String readAllString(InputStream in, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charsetName);
    }
}
