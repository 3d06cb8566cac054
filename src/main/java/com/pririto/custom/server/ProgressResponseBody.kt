/*
 * Wraps a ResponseBody so that reading its source reports progress to an UploadProgressListener,
 * and passes the wrapped body's length and type through.
 */
package com.pririto.custom.server

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio

/**
 * 带进度的 Response
 */
class ProgressResponseBody(
    private val body: ResponseBody,
    private val listener: UploadProgressListener
) : ResponseBody() {
    private val totalBytes = this.body.contentLength()

    /**
     * Built once when the object is created, so each call to source returns the same buffered
     * stream and progress is counted on one read path.
     */
    private val source = Okio.buffer(
        body.source().toProgressSource { rData ->
            listener.onProgress(rData, totalBytes)
        })

    override fun contentLength(): Long {
        return this.totalBytes
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun source(): BufferedSource {
        return this.source
    }

    override fun toString(): String {
        return "ProgressResponseBody:" + body
    }
}
