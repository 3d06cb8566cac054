/*
 * Gets its input from start(), which packs a uri or file path and a title into the Intent;
 * onCreate plays the uri, or the path parsed as a uri when no uri is given. The playback position
 * lives in a field: onPause records it, onSaveInstanceState keeps it across recreation, and the
 * prepared listener seeks back to it before starting.
 */
package com.pririto.custom.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

/**
 * Plays one video file full screen (system VideoView with its media controller). The title bar
 * shows the given title; back closes the player.
 */
public class VideoPlayActivity extends BaseActivity {
    private static final String EXTRA_URI = "EXTRA_VIDEO_URI";
    private static final String EXTRA_PATH = "EXTRA_VIDEO_PATH";
    private static final String EXTRA_TITLE = "EXTRA_VIDEO_TITLE";
    private static final String KEY_POSITION = "KEY_POSITION";

    private VideoView videoView;
    private int position;

    /**
     * Returns silently when there is no context or nothing to play, so callers need not check.
     */
    public static void start(Context context, Uri uri, String path, String title) {
        if (context == null || (uri == null && TextUtils.isEmpty(path))) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TITLE, title);
        // Non-Activity contexts need a new task to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (uri == null) {
            // Reached only when start() had a path, since it refuses a call with neither uri nor
            // path.
            uri = Uri.parse(path);
        }
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_POSITION);
        }
        TextView titleView = findViewById(R.id.tv_titlebar_title);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());

        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so the toast replaces VideoView's own error
        // dialog.
        videoView.setOnErrorListener((mp, what, extra) -> {
            showShortToast("无法播放此视频");
            return true;
        });
        videoView.setOnPreparedListener(mp -> {
            // Zero means start from the beginning; a restored or paused position resumes where
            // playback stopped.
            if (position > 0) {
                videoView.seekTo(position);
            }
            videoView.start();
        });
        videoView.setVideoURI(uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Read before pause so the position survives the surface being torn down while in the
            // background.
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, position);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the media player when the screen goes away.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(Message message) {
    }
}
