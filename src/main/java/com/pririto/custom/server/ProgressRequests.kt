/*
 * Wraps Okio sinks and sources so that each write or read hands its running byte total to a
 * callback. It also stores a progress listener on an OkHttp request builder as a tag keyed by the
 * listener's class. Each wrapper counts its own stream from zero.
 */
package com.pririto.custom.server

import okhttp3.Request
import okio.Buffer
import okio.ForwardingSink
import okio.ForwardingSource
import okio.Sink
import okio.Source

/**
 * Puts progress listeners on requests as tags, where ProgressInterceptor looks for them.
 */
object ProgressRequests {

    /**
     * The listener is told the bytes of the request body written so far.
     */
    @JvmStatic
    fun attachProgressListener(builder: Request.Builder, listener: DownloadProgressListener): Request.Builder {
        // Keyed by class, so a second call on the same builder replaces the earlier listener.
        return builder.tag(DownloadProgressListener::class.java, listener)
    }
}

/**
 * A sink that passes everything on to this one and reports the total bytes written after each
 * write.
 */
fun Sink.toProgressSink(onWrite: (Long) -> Unit): Sink = object : ForwardingSink(this) {
    private var written = 0L

    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        written += byteCount
        onWrite(written)
    }
}

/**
 * A source that reads from this one and reports the total bytes read after each read that got
 * data.
 */
fun Source.toProgressSource(onRead: (Long) -> Unit): Source = object : ForwardingSource(this) {
    private var total = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        val n = super.read(sink, byteCount)
        // End of stream, which reads -1, skips the callback.
        if (n > 0) {
            total += n
            onRead(total)
        }
        return n
    }
}
