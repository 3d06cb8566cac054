/*
 * Wraps a RequestBody so that writing it reports progress to a DownloadProgressListener, and
 * passes length and type through from the wrapped body.
 */
package com.pririto.custom.server

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

/**
 * 带进度的 Reqeust
 */
class ProgressRequestBody(
    private val body: RequestBody,
    private val listener: DownloadProgressListener
) : RequestBody() {

    override fun contentLength(): Long {
        return this.body.contentLength()
    }

    override fun contentType(): MediaType? {
        return this.body.contentType()
    }

    override fun toString(): String {
        return "ProgressRequestBody:" + this.body
    }

    /**
     * The body writes into a buffer over the progress sink. flush pushes the buffered bytes on
     * through it, so they reach sink and are reported.
     */
    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        val client = sink.toProgressSink { wData ->
            listener.onProgress(wData, total)
        }
        val client2 = Okio.buffer(client)
        this.body.writeTo(client2)
        client2.flush()
    }
}
