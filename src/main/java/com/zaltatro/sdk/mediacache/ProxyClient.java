package com.zaltatro.sdk.mediacache;

import android.text.TextUtils;

import com.zaltatro.sdk.mediacache.storage.CacheSourceInfo;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

public class ProxyClient extends ProxyClientBase {

    public final CacheSourceInfo cache;
    public final CacheReader source;
    public CacheListener listener;

    public ProxyClient(CacheReader source, CacheSourceInfo cache) {
        super(source, cache);
        this.cache = cache;
        this.source = source;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Length comes from the cache once it is completed, otherwise from the source. Example: a
     * range request at offset 1000 with length 5000 gives 206, Content-Length 4000 and
     * Content-Range bytes 1000-4999/5000. A negative length drops both length headers.
     */
    public final String buildResponseHeaders(ProxyRequest request) throws IOException, ProxyCacheException {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        long length = cache.isCompleted() ? cache.length() : source.getLength();
        boolean lengthKnown = length >= 0;
        long contentLength = request.rangeRequest ? length - request.offset : length;
        boolean addRange = lengthKnown && request.rangeRequest;

        return new StringBuilder()
                .append(request.rangeRequest ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append(lengthKnown ? format("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? format("Content-Range: bytes %d-%d/%d\n", request.offset, length - 1, length) : "")
                .append(mimeKnown ? format("Content-Type: %s\n", mime) : "")
                .append("\n") // headers end
                .toString();
    }

    public void writeResponse(ProxyRequest request, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        String headers = buildResponseHeaders(request);
        // Headers go out before the body through the same buffer. The transfer methods flush both
        // together.
        out.write(headers.getBytes("UTF-8"));

        long offset = request.offset;

        if (canServeFromCache(request)) {
            transferFromCache(out, offset);
        } else {
            transferFromProxy(out, offset);
        }
    }

    /**
     * Non-range requests, or any request while the source length is unknown, always take the
     * cache path. A range request does so only when offset ≤ cached length + 20% of the source
     * length. Example: source 1,000,000 and cache 500,000 gives a limit of 700,000.
     */
    public final boolean canServeFromCache(ProxyRequest request) throws ProxyCacheException {
        long sourceLength = source.getLength();
        boolean sourceLengthKnown = sourceLength > 0;
        long cacheLength = cache.length();
        long offset = request.offset;
        boolean cacheAlmostAvailable = offset <= (cacheLength + sourceLength * 0.2f);

        boolean rangeAvailable = sourceLengthKnown && request.rangeRequest;
        return !rangeAvailable || cacheAlmostAvailable;
    }

    public final void transferFromCache(OutputStream out, long offset) throws ProxyCacheException, IOException {
        byte[] buf = new byte[8192];
        // Reads until -1, advancing offset by each chunk actually read.
        for (int readBytes; (readBytes = read(buf, offset, buf.length)) != -1; ) {
            out.write(buf, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    public final void transferFromProxy(OutputStream out, long offset) throws ProxyCacheException, IOException {
        // A separate reader over source is used here and is closed in finally even if writing
        // fails.
        CacheReader sourceCopy = new CacheReader(source);

        try {
            sourceCopy.seek((int) offset);

            byte[] buf = new byte[8192];
            for (int readBytes; (readBytes = sourceCopy.read(buf)) != -1; ) {
                out.write(buf, 0, readBytes);
            }
            out.flush();
        } finally {
            sourceCopy.close();
        }
    }

    /**
     * Locale.US keeps header digits ASCII whatever the device locale.
     */
    public final String format(String pattern, Object... args) {
        return String.format(Locale.US, pattern, args);
    }

    @Override
    public void notifyPercentAvailable(int percents) {
        if (listener != null) {
            listener.onCacheAvailable(cache.cacheFile, source.getUrl(), percents);
        }
    }
}
