/*
 * Adds progress reporting to OkHttp calls based on the tags each request carries. A
 * DownloadProgressListener tag wraps the outgoing request body in ProgressRequestBody, and an
 * UploadProgressListener tag wraps the returned response body in ProgressResponseBody. A request
 * with no tag or no body passes through unchanged.
 */
package com.pririto.custom.server

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 拦截给body添加进度的处理类
 */
object ProgressInterceptor : Interceptor {

    private fun attachUploadListener(request: Request, listener: DownloadProgressListener?): Request {
        val body = request.body()
        return if (listener != null && body != null) {
            request.newBuilder().method(request.method(), ProgressRequestBody(body, listener)).build()
        } else {
            request
        }
    }

    private fun attachDownloadListener(response: Response, listener: UploadProgressListener?): Response {
        val body = response.body()
        return if (listener != null && body != null) {
            response.newBuilder().body(ProgressResponseBody(body, listener)).build()
        } else {
            response
        }
    }

    /**
     * The request is rebuilt before proceed, so the wrapped body is the one that gets written. The
     * response is wrapped after it returns and before the caller reads it.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val uploadListener = request.tag(DownloadProgressListener::class.java)
        val downloadListener = request.tag(UploadProgressListener::class.java)
        val newReq = attachUploadListener(request, uploadListener)
        val response = chain.proceed(newReq)
        return attachDownloadListener(response, downloadListener)
    }
}
