/*
 * Downloads a fun video's file to a fixed temp path on a shared background pool and shows percent
 * progress. On success it hands the file, an album name built from the title, and the music URL to
 * FrameCropActivity, then closes. The pool thread reaches the screen only through presenter
 * messages, which onMessage ignores once the page is finishing. Cancelling sets a volatile flag
 * and closes the page at once; the download keeps running and the pool thread deletes the file
 * when it ends. A finished export is reported to the server for non-VIP users.
 */
package com.pririto.custom.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.liuying.R;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 导出（下载）趣味视频：把作品的视频文件下载到本地，然后交给 FrameCropActivity 混入音乐并保存到相册。
 * A non-VIP export uses one of the account's recording uses, as a recording does.
 */
public class ExportVideoActivity extends BaseActivity {
    private static final String TAG = "ExportVideoActivity";
    private static final String KEY_TITLE = "EXTRA_TITLE";
    private static final String KEY_URL = "EXTRA_URL";
    private static final String KEY_MUSIC_URL = "EXTRA_MUSIC_URL";
    private static final String KEY_MUSIC_TYPE = "EXTRA_MUSIC_TYPE";
    private static final String KEY_FRAME_SIZE = "EXTRA_FRAME_SIZE";
    private static final String KEY_QUALITY = "EXTRA_QUALITY";
    private static final String KEY_RATE = "EXTRA_RATE";
    private static final String KEY_PHOTO_COUNT = "EXTRA_PHOTO_COUNT";

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_FAILED = 3;

    private final ActivityPresenter presenter = new ActivityPresenter(this);
    private String title;
    private String url;
    private String musicUrl;
    private TextView stateText;
    private ProgressBar progressBar;
    private File videoFile;
    /**
     * Written on the UI thread by cancelExport and read on the pool thread after the download
     * returns, hence volatile.
     */
    private volatile boolean cancelled;

    public static void start(Context context, String title, String recordUrl, String audioUrl, int audioMode,
                             int videoMode, int videoSize, int videoDuration, int photoCount) {
        if (context == null || TextUtils.isEmpty(recordUrl)) {
            return;
        }
        Intent intent = new Intent(context, ExportVideoActivity.class);
        // Sized for the eight values put below; onCreate reads back the title, the video URL and
        // the music URL.
        Bundle bundle = new Bundle(8);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, recordUrl);
        bundle.putString(KEY_MUSIC_URL, audioUrl);
        bundle.putInt(KEY_MUSIC_TYPE, audioMode);
        bundle.putInt(KEY_FRAME_SIZE, videoMode);
        bundle.putInt(KEY_QUALITY, videoSize);
        bundle.putInt(KEY_RATE, videoDuration);
        bundle.putInt(KEY_PHOTO_COUNT, photoCount);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args == null || TextUtils.isEmpty(args.getString(KEY_URL))) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        title = args.getString(KEY_TITLE);
        url = args.getString(KEY_URL);
        musicUrl = args.getString(KEY_MUSIC_URL);

        setContentView(R.layout.activity_export_video);
        // Keeps the screen on while the download runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stateText = findViewById(R.id.txt_export_state);
        progressBar = findViewById(R.id.export_progress);
        progressBar.setMax(100);
        findViewById(R.id.btn_export_cancel).setOnClickListener(v -> cancelExport());

        // Without a temp dir there is nowhere to write the file, so the page closes before any
        // download starts.
        String tempDir = RecorderActivity.getTempDir(this);
        if (tempDir == null) {
            showLongToast("无法保存视频文件!");
            finish();
            return;
        }
        // Fixed name, so each export overwrites the file left by the one before.
        videoFile = new File(tempDir, "exportVideo.mp4");
        stateText.setText("正在下载视频...");
        TaskExecutors.getSharedPool().execute(this::download);
    }

    private void download() {
        // The partial file sits beside the target, for example exportVideo.mp4.download, and both
        // are passed to FileUtils.downloadFile.
        File tempFile = new File(videoFile.getPath() + ".download");
        boolean ok = FileUtils.downloadFile(url, videoFile, tempFile, new FileUtils.DownloadListener() {
            @Override
            public void onProgress(long current, long total, int progress) {
                // The progress value travels in arg1 and feeds a bar whose max is 100.
                Message.obtain(presenter, MSG_PROGRESS, progress, 0).sendToTarget();
            }

            @Override
            public boolean onDownloadFinished() {
                return true;
            }
        });
        // After a cancel the file is removed and nothing is posted, since the page is already
        // closing. Otherwise success needs ok and a file over 1024 bytes, so a file of exactly
        // 1024 bytes still counts as failed.
        if (cancelled) {
            videoFile.delete();
            return;
        }
        // a few hundred bytes are an error page, not a video
        presenter.sendEmptyMessage(ok && videoFile.length() > 1024 ? MSG_DONE : MSG_FAILED);
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after a cancel or finish are dropped, so a late MSG_DONE cannot
        // open FrameCropActivity.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_PROGRESS:
                progressBar.setProgress(msg.arg1);
                stateText.setText("正在下载视频..." + msg.arg1 + "%");
                break;
            case MSG_DONE:
                // Reported before the hand-off; the report runs on its own and its outcome does
                // not stop the export.
                reportExport();
                FrameCropActivity.launchWithFile(this, videoFile.getAbsolutePath(),
                        RecorderActivity.buildMusicAlbumName(title, null), musicUrl);
                finish();
                break;
            case MSG_FAILED:
                // A failed or undersized file is removed before the page closes.
                videoFile.delete();
                showShortToast("视频下载失败!");
                finish();
                break;
        }
    }

    /**
     * A non-VIP export counts as one recording: the server lowers the remaining uses.
     */
    private void reportExport() {
        Account user = AccountManager.getInstance().getUser();
        // Signed-out users, VIP users and offline devices send no report.
        if (user == null || user.isVip() || !BApp.isNetworkAvailable()) {
            return;
        }
        AccountApi api = new Retrofit.Builder()
                .baseUrl("https://recorder-api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(AccountApi.class);
        api.updateScreenRecCount(DataHelper.createAccountParams()).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                BaseResult result = response.body();
                if (result != null && result.isSuccess()) {
                    Account account = AccountManager.getInstance().getUser();
                    if (account != null) {
                        // The local count drops by one without going below zero: 3 becomes 2, and
                        // 0 stays 0.
                        account.setRemainRecCount(Math.max(account.getRemainRecCount() - 1, 0));
                    }
                    AccountManager.getInstance().refresh();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                AppLog.printError(t);
            }
        });
    }

    /**
     * Only sets the flag and closes; the running download is stopped by nothing here, and its
     * thread cleans up when it returns.
     */
    private void cancelExport() {
        cancelled = true;
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled as a cancel, and returning true keeps the default back handling from
        // also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelExport();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
