/*
 * Turns a recorded video into a saved clip, mixing in a downloaded music track when one is given,
 * then shows a result panel with play, album and back actions. The two static launchers pack
 * paths, rectangles and encoder settings into extras, and restoreInstanceState reads the same keys
 * from either those extras or a saved Bundle. onCreate posts MSG_MUSIC_CHECK to workerHandler, and
 * onMessage runs handleMusicReady, which polls every 500 ms until the music file exists, the
 * download fails or 180 seconds pass. With music ready, startMux runs MediaComposer on its own
 * thread and MuxCallback reports back through handler messages; otherwise saveAsync copies the
 * source on a pool thread. Both paths end in showSaveResult, whose state fields are saved so a
 * recreated screen shows the result again instead of reprocessing.
 */
package com.pririto.custom.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.album.AlbumVideosActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.util.TimeUtils;
import com.pririto.custom.video.VideoPlayActivity;
import com.pririto.liuying.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 视频混音专用-倍数框剪裁
 */

public class FrameCropActivity extends BaseActivity implements MessageDialogFragment.ButtonClickListener {

    private static boolean sFlag = false;
    private static final boolean DEBUG_ENABLED = false;


    /**
     * Looks up the three result buttons and the path label inside the view it is given, so
     * showSaveResult passes the success layout and the lookups stay within it.
     */
    static class ResultViewHolder {

        TextView allButton;
        TextView playButton;
        TextView backButton;
        TextView savePathText;

        ResultViewHolder(View view) {
            this.allButton = (TextView) view.findViewById(R.id.btn_all);
            this.playButton = (TextView) view.findViewById(R.id.btn_play);
            this.backButton = (TextView) view.findViewById(R.id.btn_back);
            this.savePathText = (TextView) view.findViewById(R.id.txt_save_path);
        }

    }

    /**
     * Codes posted by MuxCallback, startMux and runMux and handled in onMessage; MSG_END is posted
     * on both success and failure, so it is the only one that moves the flow on.
     */
    private static final int MSG_MUX_START = 10;
    private static final int MSG_MUX_PROGRESS = 11;
    private static final int MSG_MUX_SUCCESS = 12;
    private static final int MSG_MUX_FAILED = 13;
    private static final int MSG_MUX_END = 14;

    /**
     * Posted once by onCreate and re-posted by handleMusicReady while it waits for the music file.
     */
    private static final int MSG_MUSIC_CHECK = 3;

    /**
     * Receives every MSG_ code; onDestroy empties its queue on a configuration change so a stale
     * check cannot run on the old screen.
     */
    private final WeakHandler workerHandler = new WeakHandler(this);


    private static final String LOG_TAG = "FrameCropActivity";

    /**
     * The same keys serve launch extras and saved instance state, which lets restoreInstanceState
     * read both kinds of Bundle alike.
     */
    private static final String KEY_ORIG_RECT = "EXTRA_ORIG_RECT";
    private static final String KEY_TARGET_RECT = "EXTRA_TARGET_RECT";
    private static final String KEY_RECORDER_RECT = "EXTRA_RECORDER_RECT";
    private static final String KEY_ORIG_FILE = "EXTRA_ORIG_FILE";
    private static final String KEY_TARGET_FILE = "EXTRA_TARGET_FILE";
    private static final String KEY_VIDEO_BITRATE = "EXTRA_VIDEO_BITRATE";
    private static final String KEY_VIDEO_FRAMERATE = "EXTRA_VIDEO_FRAMERATE";
    private static final String KEY_VIDEO_IFRAMEINTERVAL = "EXTRA_VIDEO_IFRAMEINTERVAL";
    private static final String KEY_MIX_MODE = "EXTRA_MIX_MODE";

    private static final String KEY_MUSIC_URL = "EXTRA_MUSIC_URL";

    /**
     * Written only by onSaveInstanceState; launch extras never carry them, so a fresh launch
     * restores false and null.
     */
    private static final String KEY_MUX_STARTED = "EXTRA_MUX_STARTED";
    private static final String KEY_MUX_V_FILE = "EXTRA_MUX_V_FILE";

    private static final String KEY_MUX_RESULT = "EXTRA_MUX_RESULT";
    private static final String KEY_MUX_COMPLETE = "EXTRA_MUX_COMPLETE";


    private String originalPath;
    private String targetName;
    private File videoFile;

    /**
     * Set together by showSaveResult; when muxComplete is restored as true, onCreate shows the
     * result again from these values.
     */
    private String muxVideoPath;
    private boolean muxResult;
    private boolean muxComplete;
    private TextView stateText;

    private ProgressBar progressBar;

    private View successLayout,
            cancelView, statusLayout;

    /**
     * Held in System.nanoTime units, not wall-clock milliseconds.
     */
    private long lastBackPressTime;

    /**
     * Frame mode carries rectangles and encoder settings; file mode carries only paths and the
     * music URL.
     */
    private static final int MIX_MODE_FRAME = 0;
    private static final int MIX_MODE_FILE = 1;

    private int mixMode;

    private Rect origRect;
    private Rect targetRect;
    private Rect recorderRect;


    private int videoBitrate;
    private int videoFrameRate;
    private int iFrameInterval;

    private String musicUrl;

    private boolean muxStarted;

    private File muxCacheDir;

    /**
     * Milliseconds from System.currentTimeMillis, set only by startMusicDownload; when no http
     * download was started it stays 0, so the 180 second timeout in handleMusicReady is already
     * passed at the first check.
     */
    private long downloadStartTime;

    /**
     * Once true, a single back press leaves the screen instead of asking for a second press.
     */
    private boolean finished;

    private String accountId;

    private boolean saveInProgress;

    /**
     * Returned by MuxCallback.isCancelled, letting the composer stop after this screen is
     * destroyed.
     */
    private boolean destroyed;

    /**
     * Written from the mux thread by runMux and onSuccess and from onMessage; read when
     * MSG_MUX_END picks the result.
     */
    private boolean muxSuccess;

    private int retryCount = 0;

    /**
     * The flag is set before the task is queued so onDestroy already sees a save in progress and
     * deletes the source instead of just clearing messages.
     */
    private void saveAsync(final boolean muxSuccess) {
        saveInProgress = true;
        TaskExecutors.getSharedPool().execute(() -> saveVideo(muxSuccess));
    }

    /**
     * Copies the file into the recorder directory and returns the new absolute path, or null when
     * the source is missing or the copy is too small to count.
     */
    private String copyToRecorderDir(final String originalPath) {

        final File srcFile = new File(originalPath);
        if (!srcFile.exists()) {
            return null;
        }
        boolean success = false;


        String timer;

        // Without a target name the file is named by the current time, twelve digits from year to
        // second.
        if (TextUtils.isEmpty(targetName)) {
            final SimpleDateFormat timeformat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
            timer = TimeUtils.formatNow(timeformat);
        } else {
            timer = targetName;
        }

        File targetFile = new File(RecorderActivity.getRecordDir(), timer + ".mp4");

        // Avoids overwriting: if clip.mp4 exists it tries clip(1).mp4, then clip(2).mp4, and so
        // on.
        int index = 1;
        while (targetFile.exists()) {
            targetFile = new File(RecorderActivity.getRecordDir(), timer + "(" + index + ").mp4");
            index += 1;
        }
        try {
            FileUtils.copyFile(srcFile, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copy exceptions are swallowed above, so success is judged from the result alone: a
        // target of 1024 bytes or less is deleted and reported as failure.
        if (targetFile.exists() && targetFile.length() > 1024) {
            success = true;
        } else {
            targetFile.delete();
        }

        // The media scan runs even when the copy failed and the target was just deleted.
        MoneyFormatter.scanMediaFile(getApplicationContext(), targetFile.getAbsolutePath());

        return success ? targetFile.getAbsolutePath() : null;
    }

    private void deleteVideoFile() {
        if (videoFile != null) {
            videoFile.delete();
        }
    }


    /**
     * Returns silently when the context, either rectangle, the source path or the target name is
     * missing or empty, or the source file does not exist; recorderRect is checked later in
     * restoreInstanceState.
     */
    public static void launchWithRects(final Context context, final Rect origRect, final Rect targetRect, final Rect recorderRect, final String originalPath, final String targetFileName, final int bitrate, final int videoFrameRate, final int iFrame_interval, final String musicUrl) {
        if (context == null || null == origRect || origRect.isEmpty() || null == targetRect || targetRect.isEmpty()
                || TextUtils.isEmpty(originalPath) || !(new File(originalPath)).exists() || TextUtils.isEmpty(targetFileName)) {
            return;
        }
        final Intent intent = new Intent(context, FrameCropActivity.class);
        final Bundle args = new Bundle(10);
        args.putParcelable(KEY_ORIG_RECT, origRect);
        args.putParcelable(KEY_TARGET_RECT, targetRect);
        args.putParcelable(KEY_RECORDER_RECT, recorderRect);
        args.putString(KEY_ORIG_FILE, originalPath);
        args.putString(KEY_TARGET_FILE, targetFileName);
        args.putInt(KEY_VIDEO_BITRATE, bitrate);
        args.putInt(KEY_VIDEO_FRAMERATE, videoFrameRate);
        args.putInt(KEY_VIDEO_IFRAMEINTERVAL, iFrame_interval);
        args.putString(KEY_MUSIC_URL, musicUrl);
        args.putInt(KEY_MIX_MODE, MIX_MODE_FRAME);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * File mode: no rectangles or encoder settings are stored, so restoreInstanceState stops
     * before reading them.
     */
    public static void launchWithFile(final Context context, final String originalPath, final String targetFileName, final String musicUrl) {
        if (context == null || TextUtils.isEmpty(originalPath) || !(new File(originalPath)).exists() || TextUtils.isEmpty(targetFileName)) {
            return;
        }
        final Intent intent = new Intent(context, FrameCropActivity.class);
        final Bundle args = new Bundle(4);
        args.putString(KEY_ORIG_FILE, originalPath);
        args.putString(KEY_TARGET_FILE, targetFileName);
        args.putString(KEY_MUSIC_URL, musicUrl);
        args.putInt(KEY_MIX_MODE, MIX_MODE_FILE);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Records the start time for the 180 second timeout; handleMusicReady then asks MusicCache for
     * the download state and the cached file.
     */
    private void startMusicDownload(@NonNull final String musicUrl) {
        downloadStartTime = System.currentTimeMillis();
        MusicCache.getInstance().download(musicUrl, getApplicationContext());
    }


    /**
     * Creates the mux folder under the app cache directory on first use and recreates it if it was
     * removed since.
     */
    private File getMuxCacheDir(@NonNull final Context appContext) {
        if (muxCacheDir == null) {
            muxCacheDir = new File(appContext.getCacheDir(), "mux");
        }

        if (!muxCacheDir.exists()) {
            muxCacheDir.mkdirs();
        }

        return muxCacheDir;
    }

    /**
     * Ignores a missing bar or a total of zero or less to avoid dividing by zero, and caps the
     * ratio at 1; 30 of 120 sets 25.
     */
    private void updateProgress(final long completed, final long total) {
        if (progressBar == null) {
            return;
        }
        if (total <= 0) {
            return;
        }
        final float completeRatio = completed >= total ? 1.0f : (1.0f * completed / total);
        progressBar.setProgress((int) (completeRatio * 100));
    }

    /**
     * Must run after setContentView, since the lookups search the inflated activity layout.
     */
    private void bindViews() {
        this.stateText = (TextView) findViewById(R.id.txt_recorder_state);
        this.progressBar = (ProgressBar) findViewById(R.id.record_progress);

        this.successLayout = findViewById(R.id.layout_recorder_success);

        this.cancelView = findViewById(R.id.cancelView);
        this.statusLayout = findViewById(R.id.statusLayout);

        stateText.setText("处理中...");
    }

    @Override
    public void setupStatusBar() {
        hideStatusBar();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_MUX_START: {
                FeatureConfig.logInfo(LOG_TAG, "合成开始!");
                break;
            }
            // arg1 holds the whole percent computed in MuxCallback.onProgress.
            case MSG_MUX_PROGRESS: {
                FeatureConfig.logInfo(LOG_TAG, "合成进度：" + msg.arg1);
                if (progressBar != null) {
                    progressBar.setProgress(msg.arg1);
                }
                break;
            }
            case MSG_MUX_SUCCESS: {
                muxSuccess = true;
                FeatureConfig.logInfo(LOG_TAG, "合成成功!");
                break;
            }
            case MSG_MUX_FAILED: {
                FeatureConfig.logInfo(LOG_TAG, "合成失败!");
                break;
            }
            // Copies the composed output into the recorder directory and removes the temporary
            // file; if that copy fails, saveAsync copies the original recording instead and passes
            // on the music result.
            case MSG_MUX_END: {
                finished = true;
                FeatureConfig.logInfo(LOG_TAG, "合成结束!");
                showLongToast("保存成功!");

                final MuxArgs args = (MuxArgs) msg.obj;
                final File videoFile = new File(args.outputPath);
                final String newPath = copyToRecorderDir(args.outputPath);
                if (!TextUtils.isEmpty(newPath)) {
                    videoFile.delete();
                    showSaveResult(newPath, muxSuccess);
                } else {
                    saveAsync(muxSuccess);
                }

                break;
            }

            // A null path ends the screen; otherwise the music state is checked again.
            case MSG_MUSIC_CHECK: {
                final String curVideoPath = (String) msg.obj;
                if (curVideoPath != null) {
                    handleMusicReady(curVideoPath);
                } else {
                    finishActivity();
                }
                break;
            }
        }
    }

    /**
     * Decides between saving without music, waiting, and composing; with no music URL it saves
     * straight away and reports the music part as successful, since there was nothing to add.
     */
    private void handleMusicReady(final String curVideoPath) {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        stateText.setText("保存中...");

        final String musicPath = musicUrl;

        if (TextUtils.isEmpty(musicPath)) {
            saveAsync(true);
            return;
        }

        final Context appContext = getApplicationContext();
        if (appContext == null) {
            return;
        }

        // By the log below, 0 means downloaded, 1 downloading and anything higher failed; a failed
        // download saves without music.
        final int downloadResult = MusicCache.getInstance().getDownloadState(musicPath, appContext);

        FeatureConfig.logInfo(LOG_TAG, "download music:" + (downloadResult == 0 ? "成功" : (1 == downloadResult ? "下载中..." : "下载失败!")));

        if (downloadResult > 1) {
            saveAsync(false);
        } else {
            final File musicFile = MusicCache.getInstance().getFileForUrl(musicPath, appContext);
            if (!musicFile.exists()) {
                // 音乐文件还未就绪，超时则不带音乐保存
                if ((System.currentTimeMillis() - downloadStartTime) / 1000L > 180L) {
                    // Integer division: 180.9 seconds gives 180 and keeps waiting, 181 seconds
                    // gives 181 and saves without music.
                    saveAsync(false);
                } else {
                    // Re-posts the same video path so the next check runs this method again half a
                    // second later.
                    workerHandler.sendMessageDelayed(workerHandler.obtainMessage(MSG_MUSIC_CHECK, curVideoPath), 500);
                }
            } else {
                // The folder is emptied before each compose so outputs from earlier runs do not
                // pile up; createTempFile with a null suffix gives a name such as mux123.tmp.
                final File muxCacheDir = getMuxCacheDir(appContext);
                FileUtils.clearDir(muxCacheDir);
                File videoOut;
                try {
                    videoOut = File.createTempFile("mux", null, muxCacheDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to a name built from the music file when a temporary file cannot
                    // be created.
                    videoOut = new File(muxCacheDir, musicFile.getName() + ".mp4");
                }
                startMux(curVideoPath, musicFile.getAbsolutePath(), videoOut.getAbsolutePath());
            }
        }
    }

    /**
     * Turns composer callbacks into handler messages, keeping the MuxArgs so each message carries
     * the paths it refers to.
     */
    private class MuxCallback implements MediaComposer.MuxCallback {

        private final MuxArgs muxArgs;
        private int lastPercent;

        private MuxCallback(@NonNull MuxArgs muxArgs) {
            this.muxArgs = muxArgs;
        }

        @Override
        public boolean isCancelled() {
            return destroyed;
        }

        @Override
        public void onFailure() {
            Message.obtain(workerHandler, MSG_MUX_FAILED, this.muxArgs.videoPath).sendToTarget();
        }

        @Override
        public void onFinish() {
            FeatureConfig.logInfo(LOG_TAG, "onEnd");
            Message.obtain(workerHandler, MSG_MUX_END, muxArgs).sendToTarget();

        }

        /**
         * 512 of 2048 bytes gives 25; only changes are posted. A total of zero makes the double
         * division infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
         */
        @Override
        public void onProgress(long completeBytes, long totalBytes) {
            final int percent = (int) (1.0 * completeBytes / totalBytes * 100);
            if (lastPercent == percent) {
                return;
            }
            lastPercent = percent;
            Message.obtain(workerHandler, MSG_MUX_PROGRESS, lastPercent, 0, this.muxArgs.videoPath).sendToTarget();
        }

        @Override
        public void onStart() {
            Message.obtain(workerHandler, MSG_MUX_START, muxArgs.videoPath).sendToTarget();
        }

        @Override
        public void onSuccess() {
            // Set here on the composer thread as well as in onMessage, so the flag is already true
            // when MSG_MUX_END is handled.
            muxSuccess = true;
            Message.obtain(workerHandler, MSG_MUX_SUCCESS, muxArgs.outputPath).sendToTarget();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over launch extras, so a recreated screen resumes from what
        // onSaveInstanceState stored.
        Bundle state = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        restoreInstanceState(state);

        // videoFile is null when the source is missing or the recorder rectangle shrank to empty
        // during alignment.
        if (videoFile == null) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        accountId = Account.getCurrentUserId();
        // 没有登录不允许录制
        if (TextUtils.isEmpty(accountId)) {
            // 删除文件
            videoFile.delete();

            goToLogin();
            finish();

            return;
        }

        setContentView(R.layout.activity_frame_crop);

        bindViews();

        if (muxComplete) {
            showSaveResult(muxVideoPath, muxResult);
        } else {
            // Only http-prefixed URLs, which include https, are downloaded; any other value is
            // passed to MusicCache as is.
            if (!TextUtils.isEmpty(musicUrl) && musicUrl.startsWith("http")) {
                startMusicDownload(musicUrl);
            }
            Message.obtain(workerHandler, MSG_MUSIC_CHECK, originalPath).sendToTarget();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;
        // On a configuration change before any compose or save has started, the recreated screen
        // reads the source again and restarts the music check, so this one only stops its own.
        if (isChangingConfigurations() && !muxStarted && !saveInProgress) {
            workerHandler.removeCallbacksAndMessages(null);
        } else {
            // In every other case the source recording is deleted when this screen goes away.
            deleteVideoFile();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // A second press within 1600 ms exits: presses 1.2 seconds apart give 1200, below
            // 1600, so the event goes to super; otherwise the hint is shown and the event
            // consumed.
            case KeyEvent.KEYCODE_BACK: {
                long now = System.nanoTime();
                long elapsed = (now - this.lastBackPressTime) / 1000000;
                if (elapsed < (800 * 2) || finished) {
                    return super.onKeyUp(keyCode, event);
                } else {
                    this.lastBackPressTime = System.nanoTime();

                    showTopToast("再按一次取消录制");

                    return true;
                }
            }

        }


        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shared fields are always written; rectangles and encoder settings only in frame mode,
     * matching the early return in restoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_MIX_MODE, mixMode);

        outState.putString(KEY_ORIG_FILE, originalPath);
        outState.putString(KEY_TARGET_FILE, targetName);

        outState.putString(KEY_MUSIC_URL, musicUrl);

        outState.putBoolean(KEY_MUX_STARTED, muxStarted);
        outState.putString(KEY_MUX_V_FILE, muxVideoPath);
        outState.putBoolean(KEY_MUX_RESULT, muxResult);
        outState.putBoolean(KEY_MUX_COMPLETE, muxComplete);

        if (mixMode != MIX_MODE_FRAME) {
            super.onSaveInstanceState(outState);
            return;
        }

        outState.putParcelable(KEY_ORIG_RECT, origRect);
        outState.putParcelable(KEY_TARGET_RECT, targetRect);
        outState.putParcelable(KEY_RECORDER_RECT, recorderRect);

        outState.putInt(KEY_VIDEO_BITRATE, videoBitrate);
        outState.putInt(KEY_VIDEO_FRAMERATE, videoFrameRate);
        outState.putInt(KEY_VIDEO_IFRAMEINTERVAL, iFrameInterval);

        super.onSaveInstanceState(outState);
    }


    private void restoreInstanceState(Bundle state) {
        if (state == null) {
            return;
        }
        // A missing key reads as 0, which is frame mode.
        this.mixMode = state.getInt(KEY_MIX_MODE);

        this.originalPath = state.getString(KEY_ORIG_FILE);
        this.targetName = state.getString(KEY_TARGET_FILE);
        this.musicUrl = state.getString(KEY_MUSIC_URL);

        this.muxStarted = state.getBoolean(KEY_MUX_STARTED);
        this.muxVideoPath = state.getString(KEY_MUX_V_FILE);
        this.muxResult = state.getBoolean(KEY_MUX_RESULT);
        this.muxComplete = state.getBoolean(KEY_MUX_COMPLETE);

        if (null == originalPath) {
            return;
        }
        this.videoFile = new File(originalPath);
        if (!this.videoFile.exists()) {
            this.videoFile = null;
            return;
        }

        if (mixMode != MIX_MODE_FRAME) {
            return;
        }

        this.origRect = state.getParcelable(KEY_ORIG_RECT);
        this.targetRect = state.getParcelable(KEY_TARGET_RECT);
        this.recorderRect = state.getParcelable(KEY_RECORDER_RECT);

        // Defaults when absent: 1000000 bitrate, 60 frames per second and an I-frame interval of
        // 1.
        this.videoBitrate = state.getInt(KEY_VIDEO_BITRATE, 1000000);
        this.videoFrameRate = state.getInt(KEY_VIDEO_FRAMERATE, 60);
        this.iFrameInterval = state.getInt(KEY_VIDEO_IFRAMEINTERVAL, 1);

        if (null == origRect || origRect.isEmpty() || null == targetRect || targetRect.isEmpty() || recorderRect == null || recorderRect.isEmpty()) {
            return;
        }
        // 录制区域宽高对齐到16的倍数（宽为1080时保留）
        if (recorderRect.width() != 1080 && recorderRect.width() % 16 != 0) {
            // A width of 1000 leaves remainder 8, so right moves in by 8 to give 992; a width of
            // 1080 is kept although 1080 is not a multiple of 16.
            recorderRect.right -= (recorderRect.width() % 16);
        }
        if (recorderRect.height() % 16 != 0) {
            recorderRect.bottom -= (recorderRect.height() % 16);
        }
        // A side under 16 shrinks to zero, for example width 10 loses 10, so videoFile is cleared
        // and onCreate ends the screen.
        if (recorderRect.isEmpty()) {
            videoFile = null;
            return;
        }


        FeatureConfig.logError(LOG_TAG, "====VideoFileRect:" + origRect.toShortString() + ", showRect:" + targetRect.toShortString() + ", showRecorderRect:" + recorderRect.toShortString());

    }


    @Override
    public void onOkClick(final String tag, final String extra) {
        ;
    }

    @Override
    public void onCancelClick(final String tag, final String extra) {
        ;
    }


    /**
     * Exceptions from building the file or starting playback are logged, not rethrown.
     */
    private void playVideo(final String videoPath) {
        try {
            final File videoFile = new File(videoPath);

            VideoPlayActivity.start(this,
                    Uri.fromFile(videoFile),
                    videoPath,
                    videoFile.getName());

        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    /**
     * The state fields are set before validation, so even the failure path leaves the screen
     * marked complete and finished.
     */
    private void showSaveResult(final String videoPath, final boolean audioSuccess) {

        muxVideoPath = videoPath;
        muxResult = audioSuccess;
        muxComplete = true;
        finished = true;

        if (null == videoPath || TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            showShortToast("保存失败!");
            finishActivity();
            return;
        }

        final ResultViewHolder holder = new ResultViewHolder(successLayout);
        final View.OnClickListener listener = view -> onResultButtonClick(videoPath, view);

        holder.allButton.setOnClickListener(listener);
        holder.playButton.setOnClickListener(listener);
        holder.backButton.setOnClickListener(listener);
        holder.savePathText.setText("视频已保存至" + videoPath);

        if (!audioSuccess) {
            showLongToast("保存音乐失败!");
        }

        this.successLayout.setVisibility(View.VISIBLE);

        // INVISIBLE hides the status area but keeps its space in the layout.
        this.statusLayout.setVisibility(View.INVISIBLE);

        FeatureConfig.UmengEvents.onEvent(this, "recorder_success", 0);
    }

    private void onResultButtonClick(final String videoPath, View view) {

        final int viewId = view.getId();
        if (viewId == R.id.btn_play) {
            playVideo(videoPath);
        } else if (viewId == R.id.btn_back) {
            closeAndReturn();
        } else if (viewId == R.id.btn_all) {
            openAlbum();
        }

        // Runs after any of the three buttons, including back, which has already called finish.
        MoneyFormatter.scanMediaFile(this, videoPath);
    }

    private void openAlbum() {
        AlbumVideosActivity.start(this);
    }


    private void closeAndReturn() {
        finishToMainIfRoot();

        finish();
    }


    private void finishActivity() {
        finish();
    }

    /**
     * The muxStarted guard allows only one compose per screen; because the flag is saved, it also
     * holds on a recreated screen.
     */
    private void startMux(final String videoFile,
                          final String audioFile,
                          final String outputFile) {

        FeatureConfig.logError(LOG_TAG, "开始视频合成! v=" + videoFile + ", a=" + audioFile + ", d=" + outputFile);
        if (muxStarted) {
            return;
        }

        muxStarted = true;

        final MuxArgs muxArgs = new MuxArgs(videoFile, audioFile, outputFile);

        try {
            (new Thread(() -> runMux(videoFile, audioFile, outputFile, muxArgs))).start();
        } catch (Exception e) {
            e.printStackTrace();
            FeatureConfig.logWarn(LOG_TAG, "mux exception2" + e.getMessage());
            Message.obtain(workerHandler, MSG_MUX_END, muxArgs).sendToTarget();
        }
    }

    /**
     * Any failure, whether a null composer or an exception, sends MSG_MUX_END; the output then
     * usually fails the size check and the original is saved instead.
     */
    private void runMux(final String videoFile,
                        final String audioFile,
                        final String outputFile,
                        final MuxArgs muxArgs) {

        try {
            final MediaComposer composer = MediaComposer.create(videoFile, audioFile, outputFile);

            muxSuccess = false;
            if (null != composer) {
                composer.compose(new MuxCallback(muxArgs));
            } else {
                FeatureConfig.logWarn(LOG_TAG, "mux null");
                Message.obtain(workerHandler, MSG_MUX_END, muxArgs).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FeatureConfig.logWarn(LOG_TAG, "mux exception1" + e.getMessage());
            Message.obtain(workerHandler, MSG_MUX_END, muxArgs).sendToTarget();
        }

    }

    /**
     * The source recording is deleted whether or not the copy worked; a null path makes
     * showSaveResult report failure.
     */
    private void saveVideo(boolean musicSuccess) {
        try {
            final String newPath = copyToRecorderDir(originalPath);
            videoFile.delete();
            runOnUiThread(() -> onSaveFinished(newPath, musicSuccess));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSaveFinished(final String newPath, final boolean musicSuccess) {
        showSaveResult(newPath, musicSuccess);
    }

    private void showCancelDialog() {
        MessageDialogFragment.showDialogWithExtraData(getSupportFragmentManager(), "取消录制？", "取消录制", "继续录制", null, null);
    }

    /**
     * Carries the three paths through handler messages; MSG_MUX_END reads outputPath to find the
     * composed file.
     */
    public static class MuxArgs {

        String videoPath;
        String audioPath;
        String outputPath;

        public MuxArgs(String videoFile, String audioFile, String outputFile) {
            videoPath = videoFile;
            audioPath = audioFile;
            outputPath = outputFile;
        }
    }
}
