/*
 * Receives download callbacks for one URL started by MusicCache. It logs progress only when the
 * percentage changes, and on finish clears the cache's downloading marker if it still names this
 * URL.
 */
package com.pririto.custom.record;

import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.util.FileUtils;

class DownloadProgressListener implements FileUtils.DownloadListener {

    final MusicCache musicCache;

    final String url;
    /**
     * 上次进度
     */
    int lastProgress;

    DownloadProgressListener(final MusicCache musicCache,final String url) {
        this.musicCache = musicCache;
        this.url = url;
        this.lastProgress = 0;
    }

    @Override
    public void onProgress(long current, long total, int progress) {
        // lastProgress starts at 0, so a first report of 0 is skipped, and repeated values such as
        // 42 then 42 are logged once.
        if (lastProgress == progress) {
            return;
        }

        lastProgress = progress;
        AppConstants2.logError(MusicCache.getLogTag(), "download:" + progress);
    }

    @Override
    public boolean onDownloadFinished() {
        if (url.equals(musicCache.getDownloadingUrl())) {
            musicCache.setDownloadingUrl(null);
        }
        return false;
    }
}
