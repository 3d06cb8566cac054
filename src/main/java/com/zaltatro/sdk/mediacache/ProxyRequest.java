/*
 * Parses the head of a player's HTTP request into the decoded origin url and an optional start
 * offset. read collects lines from the socket until the blank line that ends the head. The
 * constructor scans them for the GET line and a Range header and ignores every other header.
 */
package com.zaltatro.sdk.mediacache;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * A GET request to the local proxy: "GET /<encoded origin url> HTTP/1.1" with an optional
 * "Range: bytes=N-" header.
 */
public class ProxyRequest {
    public final String uri;
    public final long offset;
    public final boolean rangeRequest;

    public ProxyRequest(String requestText) throws IOException {
        String encodedUri = "";
        long rangeOffset = -1;
        for (String line : requestText.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("GET ")) {
                // Example: GET /abc HTTP/1.1 keeps the text between the first slash and the last "
                // HTTP", giving abc.
                int start = trimmed.indexOf('/');
                int end = trimmed.lastIndexOf(" HTTP");
                if (start >= 0 && end > start) {
                    encodedUri = trimmed.substring(start + 1, end);
                }
            } else if (trimmed.toLowerCase(Locale.US).startsWith("range:")) {
                // The header name is matched without regard to case.
                String value = trimmed.substring("range:".length()).trim();
                if (value.startsWith("bytes=")) {
                    String from = value.substring("bytes=".length());
                    int dash = from.indexOf('-');
                    // Example: bytes=1000- gives 1000; bytes=-500 has its dash at index 0 and is
                    // ignored, as is a non-number, which leaves the request unranged.
                    if (dash > 0) {
                        try {
                            rangeOffset = Long.parseLong(from.substring(0, dash).trim());
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(encodedUri)) {
            throw new IOException("Not a GET request: " + requestText);
        }
        // URLDecoder also turns + into a space.
        this.uri = URLDecoder.decode(encodedUri, "UTF-8");
        this.rangeRequest = rangeOffset >= 0;
        // rangeOffset stays -1 when there is no usable range, giving offset 0 and rangeRequest
        // false.
        this.offset = Math.max(0, rangeOffset);
    }

    /**
     * Reads the request head (up to the empty line) from the socket.
     */
    public static ProxyRequest read(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        // readLine returns null at the end of the stream, which isEmpty also accepts, so the loop
        // ends at the blank line or when the player closes the connection.
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            text.append(line).append('\n');
        }
        return new ProxyRequest(text.toString());
    }
}
