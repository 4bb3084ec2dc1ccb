/*
 * Sends a byte body as an HTTP POST with a JSON content type and returns the status code with the
 * response body decoded as a UTF-8 string. Every postJson overload ends in post. The base-URL
 * forms first join baseUrl and path, the forms without a charset use UTF-8, and the JSON object is
 * turned into text with toString before it is encoded.
 */
package net.nortavan.logpush;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Network represents a utility class for networking
 */
final class Network {
    public static final String DEFAULT_CHARSET = "UTF-8";

    static HttpResponse post(URL url, byte[] content) throws IOException {
        HttpURLConnection cn = null;
        BufferedOutputStream bos = null;

        try {
            cn = (HttpURLConnection)url.openConnection();
            cn.setDoOutput(true);
            cn.setUseCaches(false);
            cn.setRequestMethod("POST");
            cn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Fixed-length streaming sets Content-Length to content.length and sends the body
            // without buffering it all inside the connection, so the bytes written below must
            // match that count exactly.
            cn.setFixedLengthStreamingMode(content.length);

            bos = new BufferedOutputStream(cn.getOutputStream());
            bos.write(content);
            bos.flush();

            // getResponseCode completes the exchange. Every status below 400, 3xx included, is
            // read from the normal input stream.
            int statusCode = cn.getResponseCode();
            String message;
            InputStream responseStream;
            if (statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                responseStream = new BufferedInputStream(cn.getInputStream());
            } else {
                // Error responses (400 and up) have no input stream; read the error stream instead,
                // which is null when the response has no body
                responseStream = cn.getErrorStream() != null ? new BufferedInputStream(cn.getErrorStream()) : null;
            }
            try {
                // An absent error body gives an empty message instead of null, so HttpResponse
                // always receives a string.
                message = responseStream != null ? IOUtil.readAllString(responseStream, DEFAULT_CHARSET) : "";
            } finally {
                if (responseStream != null)
                    responseStream.close();
            }
            return new HttpResponse(statusCode, message);
        } finally {
            if (bos != null)
                bos.close();
            if (cn != null)
                cn.disconnect();
        }
    }

    static HttpResponse postJson(String baseUrl, String path, JSONObject json) throws IOException {
        return postJson(baseUrl, path, json, Charset.forName(DEFAULT_CHARSET));
    }

    static HttpResponse postJson(String baseUrl, String path, JSONObject json, Charset charset) throws IOException {
        // No separator is added or removed when baseUrl and path are joined, so the caller
        // supplies exactly one slash between them. A malformed result throws
        // MalformedURLException, which is an IOException.
        return postJson(new URL(baseUrl + path), json, charset);
    }

    static HttpResponse postJson(URL url, JSONObject json) throws IOException {
        return postJson(url, json, Charset.forName(DEFAULT_CHARSET));
    }

    static HttpResponse postJson(URL url, JSONObject json, Charset charset) throws IOException {
        // The bytes use the given charset, but post always declares charset=UTF-8 in the header,
        // so other charsets change only the encoding and not the label.
        byte[] content = json.toString().getBytes(charset);
        return post(url, content);
    }
}
