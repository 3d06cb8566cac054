/*
 * Passes the current progress and max values from the refs to onProgress, skipping a null
 * listener.
 */
package com.pririto.custom.album

import kotlin.jvm.internal.Ref

private fun reportProgressFirst(listener: SimilarWorkHelper.DownloadListener?, progress: Ref.IntRef, max: Ref.IntRef) {
    listener?.onProgress(progress.element, max.element)
}
