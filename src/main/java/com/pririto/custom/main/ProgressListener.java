/*
 * Callback that receives a single float progress value through onProgress.
 */
package com.pririto.custom.main;

public interface ProgressListener {
     void onProgress(float progress);
}
