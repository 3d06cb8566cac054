/*
 * Fetches an origin url over HTTP for the proxy and tracks what is known of it in a CacheEntry.
 * The constructor starts from the entry saved in the CacheStore, or from an unknown length and a
 * mime guessed from the url's extension. getLength and getMime fetch the headers when a value is
 * missing. seek opens a ranged GET, read pulls its bytes and close releases it. Every response
 * that reveals a length or a type is merged into the entry and saved back to the store.
 */
package com.zaltatro.sdk.mediacache;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pririto.custom.server.OkHttpUtil;
import com.zaltatro.sdk.mediacache.headers.HeaderProvider;
import com.zaltatro.sdk.mediacache.store.CacheStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads an url from its origin server (through the app's HTTP client). seek(offset) opens the
 * stream at a byte offset, read() reads it on. Length and mime are remembered in the CacheStore.
 */
public class CacheReader {
    private final String url;
    private final CacheStore store;
    private final HeaderProvider headerProvider;
    /**
     * Replaced, never mutated, by updateEntry; its length is -1 while unknown.
     */
    private CacheEntry entry;
    /**
     * Open response from the last seek; closing it releases the connection.
     */
    private Response response;
    private InputStream inputStream;

    public CacheReader(String url, CacheStore store, HeaderProvider headerProvider) {
        this.url = url;
        this.store = store;
        this.headerProvider = headerProvider;
        CacheEntry stored = store.get(url);
        this.entry = stored != null ? stored : new CacheEntry(url, -1, guessMime(url));
    }

    /**
     * A second reader of the same url with what is known of it; it opens its own connection.
     */
    public CacheReader(CacheReader source) {
        this.url = source.url;
        this.store = source.store;
        this.headerProvider = source.headerProvider;
        // response and inputStream stay null here, so seek must be called before read.
        this.entry = source.entry;
    }

    public String getUrl() {
        return url;
    }

    public synchronized long getLength() throws ProxyCacheException {
        // If the server sends no Content-Length, updateEntry keeps -1, so every later call fetches
        // again.
        if (entry.length < 0) {
            fetchInfo();
        }
        return entry.length;
    }

    public synchronized String getMime() throws ProxyCacheException {
        if (TextUtils.isEmpty(entry.mime)) {
            fetchInfo();
        }
        return entry.mime;
    }

    public void seek(long offset) throws ProxyCacheException {
        // Releases any previous response, so at most one connection per reader is kept open.
        close();
        Response r = openConnection(offset);
        ResponseBody body = r.body();
        if (!r.isSuccessful() || body == null) {
            // A failed response is closed here because it is never stored in response.
            r.close();
            throw new ProxyCacheException("Error opening " + url + ": http " + r.code());
        }
        long contentLength = body.contentLength();
        long length;
        // Example: seek(1000) answered with 206 and 4000 body bytes gives a total of 5000; a 200
        // body is the whole file, so its length is already the total.
        if (r.code() == 206) {
            length = contentLength < 0 ? -1 : offset + contentLength;
        } else {
            length = contentLength;
        }
        updateEntry(length, body.contentType() != null ? body.contentType().toString() : null);
        response = r;
        inputStream = body.byteStream();
        if (r.code() == 200 && offset > 0) {
            // the server ignored the range: skip to the offset
            try {
                // The loop stops early when skip returns 0 or less, as at the end of the stream.
                long skipped = 0;
                while (skipped < offset) {
                    long n = inputStream.skip(offset - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
            } catch (IOException e) {
                throw new ProxyCacheException("Error skipping to " + offset + " of " + url, e);
            }
        }
    }

    /**
     * Reads the next bytes of the opened stream; -1 at its end.
     */
    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading " + url + ": not opened");
        }
        try {
            // May return fewer bytes than the buffer holds.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + url, e);
        }
    }

    public void close() throws ProxyCacheException {
        if (response != null) {
            response.close();
            response = null;
        }
        // A read after close throws the not-opened error.
        inputStream = null;
    }

    private void fetchInfo() throws ProxyCacheException {
        // Offset 0 sends no Range header; the response is closed in finally right after its
        // headers are used, and the body is not read.
        Response r = openConnection(0);
        try {
            ResponseBody body = r.body();
            if (!r.isSuccessful() || body == null) {
                throw new ProxyCacheException("Error fetching info of " + url + ": http " + r.code());
            }
            updateEntry(body.contentLength(), body.contentType() != null ? body.contentType().toString() : null);
        } finally {
            r.close();
        }
    }

    private synchronized void updateEntry(long length, String mime) {
        // Unknown values keep the old ones. Example: an entry with length -1 and mime audio/mpeg,
        // updated with length 5000 and no type, becomes 5000 and audio/mpeg and is saved to the
        // store at once.
        String newMime = TextUtils.isEmpty(mime) ? entry.mime : mime;
        long newLength = length >= 0 ? length : entry.length;
        entry = new CacheEntry(url, newLength, newMime);
        store.put(url, entry);
    }

    private Response openConnection(long offset) throws ProxyCacheException {
        Request.Builder builder = new Request.Builder().url(url)
                // no transparent gzip: the lengths must be those of the file
                .header("Accept-Encoding", "identity");
        if (offset > 0) {
            // Open-ended range, from the offset to the end of the file.
            builder.header("Range", "bytes=" + offset + "-");
        }
        if (headerProvider != null) {
            Map<String, String> headers = headerProvider.getHeaders(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header replaces any value of the same name, so provider headers override the
                    // Range and Accept-Encoding set above.
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        try {
            // Non-2xx responses are returned, not thrown; seek and fetchInfo check isSuccessful
            // themselves.
            return OkHttpUtil.getPlainClient().newCall(builder.build()).execute();
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection to " + url, e);
        }
    }

    private static String guessMime(String url) {
        // Example: an url ending in .mp3 gives the extension mp3 and the mime audio/mpeg; with no
        // extension this gives the empty string and so null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
