/*
 * Downloads a template's image URLs into a local directory on a background IO coroutine and
 * reports start, progress and completion to an optional listener. downloadImages creates the
 * directory if it is missing, calls onStart, then launches a job that passes each URL to
 * downloadFile and posts listener callbacks on the main thread. Each file is named by
 * cacheFileName from its URL, so the same URL always maps to the same file name.
 */
package com.pririto.custom.album

import android.text.TextUtils
import com.pririto.custom.define.AppLog
import com.pririto.custom.server.OkHttpUtil
import com.pririto.custom.util.Md5Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SimilarWorkHelper {
    private const val TAG = "SimilarWorkHelper"

    var downloadDir: File? = null

    /**
     * 下载文件
     *
     * @param url url
     * @return 下载到本地的文件名，null表示失败
     */
    private suspend fun downloadFile(
        url: String, dir: File? = downloadDir
    ): String? {
        val imageName = cacheFileName(url)

        val imageFile = File(dir, imageName)
        // Returns only the file name, not the full path, and only when OkHttpUtil reports success.
        return if (OkHttpUtil.downloadFile(url, imageFile)
        ) {
            AppLog.debug(TAG, "下载图片成功:$imageName, url:$url")
            imageName
        } else {
            AppLog.error(TAG, "下载图片失败:$imageName, url:$url")
            null
        }
    }

    private fun cacheFileName(
        url: String
    ): String {
        // Every empty URL maps to the same name "temp".
        return if (TextUtils.isEmpty(url)) "temp" else Md5Utils.stringMd5(url)
    }

    /**
     * 下载图片.  若下载有错误，结束时返回false.
     */
    fun downloadImages(
        template: SimilarTemplate, path: File, force: Boolean,
        listener: DownloadListener?
    ): Job {
        // This shared field keeps the latest call's path; each job passes its own path to
        // downloadFile.
        downloadDir = path
        if (!path.exists()) {
            path.mkdirs()
        }
        // Runs on the caller's thread before the job starts.
        listener?.onStart()

        return GlobalScope.launch(Dispatchers.IO) {
            var downResult = true
            var progress = 0
            val urls = template.imageUrls
            var max = urls.size
            // An empty list finishes with success true and never calls onProgress.
            if (max == 0) {
                withContext(Dispatchers.Main) { listener?.onFinished(downResult) }
                return@launch
            }
            withContext(Dispatchers.Main) { listener?.onProgress(progress, max) }
            for (url in urls) {
                if (downloadFile(url, path) == null) {
                    downResult = false
                    // 非强制模式下遇到失败即停止
                    if (!force) {
                        break
                    }
                }
                // Failed URLs also count in force mode. For example, with 3 URLs and the second
                // failing, force gives progress 1, 2, 3 and then onFinished(false). Without force,
                // progress stops at 1.
                progress++
                withContext(Dispatchers.Main) { listener?.onProgress(progress, max) }
            }
            withContext(Dispatchers.Main) { listener?.onFinished(downResult) }
        }
    }

    interface DownloadListener {
        /**
         * 开始
         */
        fun onStart()

        /**
         * 结束
         *
         * @param success 是否全部成功
         */
        fun onFinished(success: Boolean)

        /**
         * 下载进度
         *
         * @param progress 当前
         * @param max      全部
         */
        fun onProgress(progress: Int, max: Int)
    }
}
