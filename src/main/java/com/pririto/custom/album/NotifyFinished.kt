/*
 * Hands the boolean currently held in the ref to the listener's onFinished; a null listener is
 * skipped.
 */
package com.pririto.custom.album

import kotlin.jvm.internal.Ref

private fun notifyFinished(listener: SimilarWorkHelper.DownloadListener?, downResult: Ref.BooleanRef) {
    listener?.onFinished(downResult.element)
}
