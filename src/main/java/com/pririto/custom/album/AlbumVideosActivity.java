/*
 * Shows the MP4 recordings found in the recorder's record folder and video folder as a list,
 * newest first, where each row can be opened, played, shared or deleted. Files are listed and read
 * for metadata on a shared background pool by loadVideos, and the result reaches the UI thread as
 * a message on uiHandler that onMessage hands to VideoListAdapter. A FileObserver on the record
 * folder schedules a reload one second after the last change while the screen is visible, or marks
 * a refresh for onResume. The flag ignoreFileChange stops the activity's own single deletes from
 * triggering a reload. An edit mode, toggled by the title-bar button, slides in a bottom bar for
 * select-all and bulk delete.
 */
package com.pririto.custom.album;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.record.RecorderActivity;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.util.TimeUtils;
import com.pririto.custom.video.VideoPlayActivity;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 已录制视频
 */
public class AlbumVideosActivity extends BaseActivity {

    private static final String TAG22 = AlbumVideosActivity.class.getSimpleName();

    TextView backButton;
    TextView titleText;
    TextView nextButton;
    TextView folderText;
    RecyclerView videoRecycler;
    View bottomBar;
    TextView selectAllButton;
    TextView deleteAllButton;

    /**
     * The MSG_ codes below are the what values that onMessage switches on; the observer and
     * background thread only talk to the UI through this handler.
     */
    private final WeakHandler uiHandler = new WeakHandler(this);
    private static final int MSG_LOAD_VIDEOS = 1;
    private static final int MSG_SHOW_LOADING = 11;
    private static final int MSG_SHOW_EMPTY = 12;
    private static final int MSG_SHOW_LIST = 13;

    /**
     * Created with the activity; onDestroy sets it to null.
     */
    private VideoListAdapter adapter = new VideoListAdapter(this);

    /**
     * Default only; onCreate replaces it with the system short animation time before any bar
     * animation runs.
     */
    private long animDuration = 200;

    /**
     * Last list delivered by MSG_SHOW_LIST, in loading order (oldest first); null after
     * MSG_SHOW_EMPTY, which makes item clicks skip scrolling.
     */
    private List<VideoInfoLoader.VideoInfo> videoList;

    private void initData(Bundle savedInstanceState) {
    }

    /**
     * Slides the bar up from one bar height below its place to translationY 0. Before the first
     * layout getHeight is 0, so the bar_height dimension stands in for the distance.
     */
    private void showBottomBar() {
        if (bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        int bottomBarHeight = bottomBar.getHeight();
        if (bottomBarHeight <= 0) {
            bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
        }
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBarHeight, 0);
        objectAnimator.setDuration(animDuration);
        objectAnimator.start();
    }

    /**
     * Slides the bar down by its own height, taking 1.5 times animDuration (200 ms gives 300 ms),
     * or 0 ms when immediate. The bar stays VISIBLE; it is only moved off its place.
     */
    private void hideBottomBar(boolean immediate) {
        int bottomBarHeight = bottomBar.getHeight();
        if (bottomBarHeight <= 0) {
            bottomBarHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height);
        }
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, bottomBarHeight);
        objectAnimator.setDuration(immediate ? 0L : (animDuration * 3 / 2));
        objectAnimator.start();
    }

    /**
     * Watches only the record folder, not the video folder that loadVideos also reads. Any failure
     * to create or start the observer is printed and the screen then works without automatic
     * refresh.
     */
    private void startFileObserver() {
        try {
            // 监听录制目录变化
            fileObserver = new FileObserver(RecorderActivity.getRecordDir(), FileObserver.MOVED_FROM
                    | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE |
                    FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) {
                @Override
                public void onEvent(int event, String path) {
                    FeatureConfig.logVerbose(TAG22, "FileObserver:" + event);
                    // Each event cancels any queued reload and queues a new one 1000 ms later, so
                    // a burst of events gives one reload a second after the last one. While
                    // ignoreFileChange is set, the queued reload is cancelled and none is queued.
                    if (visible) {
                        uiHandler.removeMessages(MSG_LOAD_VIDEOS);
                        if (!ignoreFileChange) {
                            uiHandler.sendEmptyMessageDelayed(MSG_LOAD_VIDEOS, 1000);
                        }
                    } else {
                        // Not visible: no reload now; onResume sends MSG_LOAD_VIDEOS once and
                        // clears this flag.
                        pendingRefresh = true;
                    }
                }
            };
            fileObserver.startWatching();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title-bar texts and folder label, wires the adapter's row callbacks to this
     * activity, and attaches the adapter with a vertical linear layout. It must run after
     * bindViews because it uses the bound views.
     */
    private void initVideoList() {
        titleText.setText("我的视频");
        nextButton.setVisibility(View.INVISIBLE);

        String folder = RecorderActivity.getRecordDir();
        // 对内部存储进行美化
        File external = BApp.getExternalStorageDir();
        // Shortens the path for display: when the external storage path appears in it, the part
        // after that prefix's length is kept behind "内部存储" and a trailing slash is added, so
        // "<ext>/a/b" becomes "内部存储/a/b/".
        if (external != null && folder != null && folder.indexOf(external.getAbsolutePath()) >= 0) {
            folder = "内部存储" + folder.substring(external.getAbsolutePath().length());
            if (!folder.endsWith("/")) folder += "/";
        }
        folderText.setText("保存路径：" + folder);
        adapter.setListener(new VideoListAdapter.VideoItemListener() {
            @Override
            public void onShare(VideoListAdapter.VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position) {
                shareVideo(AlbumVideosActivity.this, item);
            }

            @Override
            public void onItemClick(VideoListAdapter.VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position) {
                final List<VideoInfoLoader.VideoInfo> videoList1 = videoList;
                if (null == videoList1)
                    return;
                // The adapter calls this listener before it toggles the expanded row and rebinds.
                // Posting 20 ms later lets the scroll act on the row after that rebind.
                uiHandler.postDelayed(() -> scrollToItem(holder, position), 20);
            }

            // First asks the layout manager to bring the whole row rectangle on screen without
            // animation, then smooth-scrolls to the row position.
            private void scrollToItem(VideoListAdapter.VideoViewHolder holder, int position) {
                final RecyclerView list = videoRecycler;
                if (null != list) {
                    View view = holder.itemView;
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                    if (videoRecycler.getLayoutManager() != null) {
                        videoRecycler.getLayoutManager().requestChildRectangleOnScreen(list, view, rect, false, false);
                    }
                    videoRecycler.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onDelete(VideoListAdapter.VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position) {
                confirmDelete(item);
            }

            @Override
            public void onItemLongPress(VideoInfoLoader.VideoInfo item) {
                AlbumVideosActivity.this.onItemLongPress(item);
            }

            @Override
            public void onPlay(VideoListAdapter.VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position) {
                if (item != null && !TextUtils.isEmpty(item.filePath)) {
                    playVideo(item.filePath, item.fileName);
                }
            }
        });
        videoRecycler.setLayoutManager(new LinearLayoutManager(this));
        disableChangeAnimations(videoRecycler);
        videoRecycler.setAdapter(adapter);

        // The adapter starts outside edit mode, so this sets the button to "编辑" and sends the
        // bottom bar down.
        updateEditUi();

    }

    /**
     * Target for long presses forwarded from the adapter; no action is taken.
     */
    private void onItemLongPress(VideoInfoLoader.VideoInfo item) {

    }

    /**
     * Looks up the title bar, folder label, list and bottom bar, and routes all four buttons to
     * onViewClicked.
     */
    private void bindViews() {
        backButton = findViewById(R.id.btn_titlebar_back);
        titleText = findViewById(R.id.tv_titlebar_title);
        nextButton = findViewById(R.id.btn_titlebar_next);
        folderText = findViewById(R.id.folderView);
        videoRecycler = findViewById(R.id.data_list_layout);
        bottomBar = findViewById(R.id.layout_bottom_bar);

        selectAllButton = findViewById(R.id.txt_select_all);
        deleteAllButton = findViewById(R.id.txt_delete_all);

        backButton.setOnClickListener(this::onViewClicked);
        nextButton.setOnClickListener(this::onViewClicked);
        selectAllButton.setOnClickListener(this::onViewClicked);
        deleteAllButton.setOnClickListener(this::onViewClicked);
    }

    /**
     * The three filters are the same: a case-insensitive ".mp4" suffix test on the name, so
     * "CLIP.MP4" is accepted; the File argument is ignored.
     */
    private static boolean acceptRecorderMp4(File file, String name) {
        final String lowerName = name.toLowerCase();
        return lowerName.endsWith(".mp4");
    }

    private static boolean acceptFolderMp4(File file, String name) {
        final String lowerName = name.toLowerCase();
        return lowerName.endsWith(".mp4");
    }

    private static boolean acceptMp4(File dir, String name) {
        final String lowerName = name.toLowerCase();
        return lowerName.endsWith(".mp4");
    }

    /**
     * Orders files by last-modified time, oldest first, with null before any file. It compares the
     * sign of the long difference, so no int cast can flip the result.
     */
    private static int compareByModifiedTime(File f1, File f2) {
        if (f1 == f2) return 0;
        if (f1 == null) {
            return -1;
        }
        if (f2 == null) {
            return +1;
        }
        final long lastModified1 = f1.lastModified();
        final long lastModified2 = f2.lastModified();
        // Example: times 5000 and 3000 give a difference of 2000, so +1 and the first file sorts
        // after the second.
        return (0 == (lastModified1 - lastModified2)) ? 0 : ((lastModified1 - lastModified2 > 0) ? +1 : -1);
    }

    /**
     * Runs on the shared pool, never on the UI thread, because listing files and reading metadata
     * for each one can be slow. It ends by sending exactly one of MSG_SHOW_EMPTY or MSG_SHOW_LIST.
     */
    private void loadVideos() {
        File videoDir = new File(RecorderActivity.getRecordDir());
        File folderDir = RecorderActivity.getVideoDir();

        // Only when both folders are missing is the empty state shown; if only the record folder
        // is missing, listFiles returns null and the loop below is skipped.
        if (!videoDir.exists() && !folderDir.exists()) {
            uiHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
            return;
        }

        final File[] files = videoDir.listFiles(AlbumVideosActivity::acceptRecorderMp4);
        ArrayList<File> list = new ArrayList<>();
        if (null != files) {
            for (File file : files) {
                // Files under 1024 bytes are left out of the list.
                if (file.length() >= 1024) {
                    list.add(file);
                }
            }
        }
        if (folderDir.exists()) {
            final File[] folder_files = folderDir.listFiles(AlbumVideosActivity::acceptFolderMp4);
            if (null != folder_files) {
                for (File file : folder_files) {
                    if (file.length() >= 1024) {
                        list.add(file);
                    }
                }
            }
        }

        // Oldest first here; VideoListAdapter.setVideos reverses the list so the newest file shows
        // at the top.
        Collections.sort(list, AlbumVideosActivity::compareByModifiedTime);

        ArrayList<VideoInfoLoader.VideoInfo> videoList = new ArrayList<>();
        for (File f : list) {
            VideoInfoLoader.VideoInfo info = VideoInfoLoader.getInstance().load(f);
            // load returns null for a file that no longer exists, for example one deleted after
            // listing; such files are dropped.
            if (null == info) continue;
            videoList.add(info);
        }
        // The list goes to the UI thread as msg.obj and onMessage casts it back.
        Message.obtain(uiHandler, MSG_SHOW_LIST, videoList).sendToTarget();
    }

    private void hideBottomBarImmediately() {
        hideBottomBar(true);
    }

    private FileObserver fileObserver;

    @Override
    protected void onIdle() {

    }

    /**
     * Puts the loading cover up first, then starts loadVideos in the background. If the pool
     * rejects the task, the cover is removed through the empty state.
     */
    private void requestLoadVideos() {
        uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        try {
            TaskExecutors.getSharedPool().execute(this::loadVideos);
        } catch (Exception ex) {
            ex.printStackTrace();
            uiHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
        }
    }

    /**
     * Back leaves edit mode first (which clears the selection); only outside edit mode does it
     * close the screen.
     */
    private void handleBack() {
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            updateEditUi();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the launch extras; initData currently ignores both.
        initData(null != savedInstanceState ? savedInstanceState : getIntent().getExtras());
        setContentView(R.layout.activity_album_videos);
        // Bar animations use the platform's short animation time.
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        bindViews();
        initVideoList();
        // Posted so that it runs after layout, when the bar has a real height to slide down by.
        bottomBar.post(this::hideBottomBarImmediately);
        startFileObserver();
        // The first load goes through the same message as observer-triggered reloads.
        uiHandler.sendEmptyMessage(MSG_LOAD_VIDEOS);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared retriever of the VideoInfoLoader singleton; the next loadInfo call
        // creates a new one.
        VideoInfoLoader.getInstance().release();
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The inherited backPressed flag is read and cleared on every key up, so a back key up
        // only acts when that flag was set. Rapid repeats and all back key ups are consumed either
        // way.
        boolean isPressed = backPressed;
        backPressed = false;
        if (isRapidRepeat()) {
            return true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isPressed) {
                handleBack();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean pendingRefresh;

    @Override
    protected void onResume() {
        super.onResume();
        // Replays at most one reload for any number of file changes seen while the screen was
        // hidden.
        if (pendingRefresh) {
            pendingRefresh = false;
            uiHandler.sendEmptyMessage(MSG_LOAD_VIDEOS);
        }
    }

    /**
     * Handles the title-bar back and edit buttons and the bottom-bar select-all and delete-all
     * buttons. Rapid repeated taps are dropped.
     */
    public void onViewClicked(View view) {
        if (isRapidRepeat()) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.btn_titlebar_back) {
            handleBack();

        } else if (id == R.id.btn_titlebar_next) {
            toggleEditMode();

        } else if (id == R.id.txt_select_all) {
            // Select-all works as a toggle: when every row is already selected it clears the
            // selection instead. With an empty list both sizes are 0, so it counts as all
            // selected.
            if (adapter.isAllSelected()) {
                adapter.getSelectedVideos().clear();
                adapter.notifyDataSetChanged();
            } else {
                adapter.selectAll();
            }

        } else if (id == R.id.txt_delete_all) {
            // Deletes every selected file and its row at once, with no confirmation dialog;
            // ignoreFileChange is not set, so the observer may still reload afterwards.
            if (!adapter.getSelectedVideos().isEmpty()) {
                adapter.deleteSelected();
            }
        }
    }

    /**
     * Edit mode can only be entered when the list has rows; leaving it is always possible through
     * handleBack.
     */
    private void toggleEditMode() {
        if (adapter.getItemCount() > 0) {
            adapter.setEditMode(!adapter.isEditMode());
            updateEditUi();
        }
    }

    /**
     * Opens the player with a file URI built from the path; any failure to start it is logged
     * instead of thrown.
     */
    private void playVideo(String filePath, String title) {
        try {
            VideoPlayActivity.start(this, Uri.fromFile(new File(filePath)), filePath, title);
        } catch (Exception ex) {
            AppLog.errorWithThrowable(TAG22, ex);
        }
    }

    /**
     * Shares one row's file; rows without a path are ignored.
     */
    public static void shareVideo(@NonNull BaseActivity context, VideoInfoLoader.VideoInfo item) {
        if (item == null || TextUtils.isEmpty(item.filePath)) return;
        shareFile(context, item.filePath, item.fileName);
    }

    /**
     * Does nothing for an empty path or a file that no longer exists. It tries up to two ways to
     * get a URI and shows a toast only when both give null.
     */
    public static void shareFile(@NonNull BaseActivity context, String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);
        if (!file.exists()) return;

        Uri fileUri = null;
        // The share-provider URI is tried first only when MoneyFormatter.useShareProvider() allows
        // it; an exception there is logged and the code falls back to the next source.
        if (MoneyFormatter.useShareProvider()) {
            try {
                fileUri = ShareHelper.getShareUri(context.getApplicationContext(), file);
            } catch (Exception ex) {
                AppLog.errorWithThrowable(TAG22, "获取文件分享uri异常:" + filePath, ex);
            }
        }

        if (null == fileUri) {
            fileUri = FileUtils.getUriForFile(context, file);
        }

        if (null == fileUri) {
            context.showShortToast("分享出错了！");
            return;
        }
        // The MIME type is fixed, which matches the ".mp4" filters used when loading.
        final String type = "video/mp4";
        ShareHelper.shareMedia(context, fileName, fileUri, type);
    }


    /**
     * Asks before deleting one video; cancelling does nothing.
     */
    private void confirmDelete(VideoInfoLoader.VideoInfo item) {
        new ConfirmDialog(AlbumVideosActivity.this, "删除此视频?", "取消", "删除", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Set before the file is deleted so that observer events during the next 500 ms
                // cancel any queued reload and queue none. The adapter then removes the row
                // itself.
                ignoreFileChange = true;
                adapter.deleteVideo(item);
                uiHandler.postDelayed(AlbumVideosActivity.this::resetIgnoreFileChange, 500);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void resetIgnoreFileChange() {
        ignoreFileChange = false;
    }

    /**
     * Set only for the 500 ms window after a single confirmed delete; read by the FileObserver
     * callback.
     */
    private boolean ignoreFileChange;

    /**
     * Null context is ignored. No extras are put on the intent.
     */
    public static void start(Context context) {
        if (null == context) return;
        final Intent intent = new Intent(context, AlbumVideosActivity.class);
        context.startActivity(intent);
    }

    /**
     * Syncs the title-bar button text and bottom bar with the adapter's edit mode, then rebinds
     * all rows.
     */
    private void updateEditUi() {
        if (adapter.isEditMode()) {

            nextButton.setText("取消");
            showBottomBar();
        } else {

            nextButton.setText("编辑");
            hideBottomBar(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs every UI change that background work or the observer asks for; a null message is
     * ignored.
     */
    @Override
    public void onMessage(Message msg) {
        if (null == msg) return;

        switch (msg.what) {
            case MSG_LOAD_VIDEOS: {
                requestLoadVideos();
                break;
            }
            case MSG_SHOW_EMPTY: {
                removeCoverOnUi();
                // Clears both this activity's list and the adapter's rows and selection, and
                // removes the loading cover.
                this.videoList = null;
                adapter.setVideos(null);
                adapter.notifyDataSetChanged();
                break;
            }
            case MSG_SHOW_LOADING: {
                showTransparentCover();
                break;
            }
            case MSG_SHOW_LIST: {
                removeCoverOnUi();
                final Object obj = msg.obj;
                // The adapter copies and reverses this list, so this.videoList keeps the
                // oldest-first loading order.
                this.videoList = null == obj ? null : (List<VideoInfoLoader.VideoInfo>) obj;
                adapter.setVideos(this.videoList);
                adapter.notifyDataSetChanged();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Grid item spacing: every side of every item gets spacing, and for a vertical
     * GridLayoutManager bottomSpacing is added above the first row and topSpacing below the last
     * row.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        final int spacing;

        GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        private int topSpacing;
        private int bottomSpacing;

        /**
         * Both setters return this so they can be chained after the constructor.
         */
        GridSpacingDecoration setTopSpacing(int spacing) {
            this.topSpacing = spacing;
            return this;
        }

        GridSpacingDecoration setBottomSpacing(int spacing) {
            this.bottomSpacing = spacing;
            return this;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
            // Extra row spacing is only worked out when one of the two values is positive; the
            // cast assumes a GridLayoutManager.
            if (topSpacing > 0 || (bottomSpacing > 0 && parent.getLayoutManager() instanceof GridLayoutManager)) {
                final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                if (null == layoutManager) return;
                final int spanCount = layoutManager.getSpanCount();
                final GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                final int column = lp.getSpanIndex();
                final int position = parent.getChildLayoutPosition(view);
                // First row: positions 0 to spanCount - 1; with spanCount 3 that is positions 0, 1
                // and 2.
                final boolean isFirstRow = (position < spanCount);
                final boolean isLastRow = isLastRow(position, spanCount, layoutManager.getItemCount());
                if (bottomSpacing > 0) {
                    if (GridLayoutManager.VERTICAL == layoutManager.getOrientation() && isFirstRow) {
                        outRect.top += bottomSpacing;
                    }
                }
                if (topSpacing > 0) {
                    if (GridLayoutManager.VERTICAL == layoutManager.getOrientation() && isLastRow) {
                        outRect.bottom += topSpacing;
                    }
                }
            }
        }

        /**
         * Position starts the last row. itemCount 7, spanCount 3: 7 % 3 = 1, so the bound is 6 and
         * only position 6 qualifies. itemCount 6: remainder 0, so the bound is 6 - 3 = 3 and
         * positions 3 to 5 qualify.
         */
        private boolean isLastRow(int position, int spanCount, int itemCount) {
            return position >= (0 == itemCount % spanCount ? itemCount - spanCount : itemCount - itemCount % spanCount);
        }
    }

    /**
     * Lazily created single instance that reads file size and video metadata into VideoInfo
     * objects with one reused MediaMetadataRetriever.
     */
    public static class VideoInfoLoader {
        private static final Object lock = new Object();
        private static VideoInfoLoader instance;
        /**
         * Set to null by release and recreated on the next loadInfo call.
         */
        private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        private VideoInfoLoader() {
        }

        /**
         * Checks instance, then checks again inside the lock, so two first callers cannot both
         * create one.
         */
        public static VideoInfoLoader getInstance() {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new VideoInfoLoader();
                    }
                }
            }
            return instance;
        }

        /**
         * Display-ready data for one list row; text fields stay null when their part was not
         * requested.
         */
        public static class VideoInfo {
            public String fileName;
            public String filePath;
            public String sizeText;
            public int width;
            public int height;
            public String durationText;
            public long durationMillis;
            public String createTime;
            public Bitmap thumbnail;
        }

        /**
         * Reads size, duration and creation time; resolution and thumbnail are skipped, so width,
         * height and thumbnail stay at their defaults.
         */
        public VideoInfo load(File file) {
            return loadInfo(file, true, false, true, true, false);
        }

        /**
         * Returns null only for a null or missing file; every other failure is printed and leaves
         * "未知" or the default in the affected field. Each boolean turns one part on; size needs
         * only the file, the rest use the retriever.
         */
        public VideoInfo loadInfo(File file, boolean size, boolean resolution, boolean duration,
                                  boolean date, boolean thumbnail) {
            if (file == null || !file.exists()) return null;
            VideoInfo info = new VideoInfo();
            info.fileName = file.getName();
            info.filePath = file.getAbsolutePath();
            // Size is shown in MiB with an "M" suffix, or "未知" if it cannot be read.
            if (size) {
                //  文件大小
                try {
                    long Size = file.length();
                    // Size is shown in MiB: 5,242,880 bytes / 1,048,576 is 5 before format.
                    String sizeStr = MoneyFormatter.format((double) Size / (1024.0 * 1024.0));
                    info.sizeText = sizeStr + "M";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    info.sizeText = "未知";
                }
            }

            try {
                // 读取视频信息
                if (null == retriever) {
                    retriever = new MediaMetadataRetriever();
                }
                retriever.setDataSource(file.getAbsolutePath());
                if (resolution) {
                    // 获取视频的宽度和高度
                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // 检查字符串是否为空
                    if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                        info.width = Integer.parseInt(widthStr);
                        info.height = Integer.parseInt(heightStr);
                    }
                }
                if (duration) {
                    //获取视频的时长值
                    final String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Four or more characters means at least 1000 ms, which is parsed and
                    // formatted with TimeUtils.formatDuration. A parse failure gives "未知".
                    if (!(TextUtils.isEmpty(durationStr)) && durationStr.length() > 3) {
                        try {
                            info.durationMillis = Long.parseLong(durationStr);
                            info.durationText = TimeUtils.formatDuration(info.durationMillis, 4);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            info.durationText = "未知";
                        }
                    } else if (!TextUtils.isEmpty(durationStr)) {
                        try {
                            Integer.parseInt(durationStr);
                            info.durationText = "0秒";
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            info.durationText = "未知";
                        }
                    } else {
                        info.durationText = "未知";
                    }
                }
                if (date) {
                    final String dateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    // Only values longer than 10 characters that do not begin with "190" are used;
                    // any other value falls through to the last-modified fallback below.
                    if (!TextUtils.isEmpty(dateStr) && dateStr.length() > 10
                            && !dateStr.startsWith("190")) {
                        // 获取视频的创建时间
                        if (dateStr.contains("T")) {
                            String timeStr = dateStr;
                            // Values with a "T" are cut to their first 15 characters, the length
                            // of the yyyyMMdd'T'HHmmss pattern, so trailing fractions or zone text
                            // do not reach the parser.
                            if (timeStr.length() > 15) {
                                timeStr = timeStr.substring(0, 15);
                            }
                            try {
                                info.createTime = TimeUtils.convertFormat(timeStr,
                                        "yyyyMMdd'T'HHmmss", "yyyy-MM-dd HH:mm:ss");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Values without a "T" are parsed as "yyyy MM dd" in the default
                            // locale; a failure leaves createTime empty for the fallback.
                            try {
                                final SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());
                                final Date date1 = format.parse(dateStr);
                                info.createTime = TimeUtils.formatTime(date1.getTime());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure anywhere in the metadata block, including setDataSource, marks the
                // duration as unknown even when duration was not requested.
                info.durationText = "未知";
            }
            // Reads the frame at time 0; any error leaves thumbnail null.
            if (thumbnail) {
                try {
                    // 读取视频缩略图
                    info.thumbnail = retriever.getFrameAtTime(0);
                } catch (Exception ignore) {
                }
            }

            // When no usable metadata date was found, the file's last-modified time is shown
            // instead.
            if (date && TextUtils.isEmpty(info.createTime)) {
                // 获取最后修改时间
                try {
                    info.createTime = TimeUtils.formatTime(file.lastModified());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    info.createTime = "未知";
                }
            }
            return info;
        }

        /**
         * Frees the native retriever and drops the reference, so a later loadInfo call builds a
         * new one.
         */
        public void release() {
            if (null != retriever) {
                try {
                    retriever.release();
                    retriever = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter for the video rows. It keeps its own reversed copy of the list, a single expanded
     * row that shows the row's controls, and a separate multi-selection used by edit mode.
     */
    public static class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

        private static final String TAG = AlbumVideosActivity.class.getSimpleName() + "$e";

        private Activity activity;
        /**
         * Display order, newest first after setVideos.
         */
        private final ArrayList<VideoInfoLoader.VideoInfo> videos = new ArrayList<>();
        /**
         * Edit-mode selection; cleared by setVideos, setEditMode(false) and deleteSelected.
         */
        private final ArrayList<VideoInfoLoader.VideoInfo> selectedVideos = new ArrayList<>();
        private boolean editMode;
        private VideoItemListener listener;
        /**
         * Row whose control panel is expanded; at most one row at a time.
         */
        private VideoInfoLoader.VideoInfo selectedVideo;

        private ArrayList<VideoInfoLoader.VideoInfo> getSelectedVideos() {
            return selectedVideos;
        }

        private boolean isSelected(VideoInfoLoader.VideoInfo item) {
            if (item == null) return false;
            return selectedVideos.contains(item);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public VideoListAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Binds click handlers and text for one row. Handlers capture the bind-time position, and
         * the control panel shows only on the expanded row.
         */
        @Override
        public void onBindViewHolder(@NonNull VideoListAdapter.VideoViewHolder holder, int position) {
            final VideoInfoLoader.VideoInfo item = videos.get(position);
            if (item == null) return;
            holder.itemView.setOnClickListener((v) -> onItemClick(holder, item, position, v));
            holder.deleteButton.setOnClickListener((v) -> onDeleteClick(holder, item, position, v));
            holder.shareButton.setOnClickListener((v) -> onShareClick(holder, item, position, v));
            holder.playButton.setOnClickListener((v) -> onPlayClick(holder, item, position, v));

            // The file's last-modified time is part of the Glide cache key, so a file rewritten at
            // the same path loads a fresh image.
            if (null != item.filePath) {
                final File file = new File(item.filePath);
                Glide.with(activity)
                        .load(Uri.fromFile(file))
                        .signature(new ObjectKey(file.lastModified()))
                        .placeholder(R.drawable.default_img_bg)
                        .error(R.drawable.default_img_bg)
                        .fallback(R.drawable.default_img_bg)
                        .into(holder.icon);
            } else {
                // A null model makes Glide show the fallback drawable for rows without a path.
                Glide.with(activity)
                        .load((String) null)
                        .error(R.drawable.default_img_bg)
                        .fallback(R.drawable.default_img_bg)
                        .into(holder.icon);
            }
            BaseActivity.setTextOrEmpty(holder.title, item.fileName);
            BaseActivity.setTextOrEmpty(holder.size, "大小：" + item.sizeText);
            BaseActivity.setTextOrEmpty(holder.duration, "时长：" + item.durationText);
            BaseActivity.setTextOrEmpty(holder.time, "制作时间：" + item.createTime);
            if (this.selectedVideo == item) {
                holder.controlTip.setVisibility(View.VISIBLE);
                holder.controlPanel.setVisibility(View.VISIBLE);
            } else {
                holder.controlTip.setVisibility(View.GONE);
                holder.controlPanel.setVisibility(View.GONE);
            }
        }

        /**
         * Tells the listener first, then toggles the expansion: tapping the expanded row collapses
         * it and tapping any other row moves the expansion there. Every row is rebound.
         */
        private void onItemClick(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position, View v) {
            if (null != this.listener) {
                this.listener.onItemClick(holder, item, position);
            }

            if (this.selectedVideo == null) {
                selectedVideo = item;
            } else if (item == selectedVideo) {
                selectedVideo = null;
            } else {
                selectedVideo = item;
            }
            notifyDataSetChanged();
        }

        private boolean onItemLongClick(VideoInfoLoader.VideoInfo item, View v) {
            this.listener.onItemLongPress(item);
            return true;
        }

        private void onDeleteClick(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position, View v) {
            if (null != this.listener) {
                this.listener.onDelete(holder, item, position);
            }
        }

        private void onShareClick(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position, View v) {
            if (null != this.listener) {
                this.listener.onShare(holder, item, position);
            }
        }

        private void onPlayClick(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position, View v) {
            if (null != this.listener) {
                this.listener.onPlay(holder, item, position);
            }
        }

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        }

        public interface VideoItemListener {
            void onShare(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position);

            void onItemClick(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position);

            void onDelete(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position);

            void onItemLongPress(VideoInfoLoader.VideoInfo item);

            void onPlay(VideoViewHolder holder, VideoInfoLoader.VideoInfo item, int position);
        }

        /**
         * Adds the video to the selection or removes it, then rebinds its row only if it is still
         * in the list. VideoInfo does not override equals, so matching is by instance.
         */
        public void toggleSelection(VideoInfoLoader.VideoInfo video) {
            if (selectedVideos.contains(video)) {
                selectedVideos.remove(video);
            } else {
                selectedVideos.add(video);
            }
            int p = videos.indexOf(video);
            if (p >= 0) {
                notifyItemChanged(p);
            }
        }

        /**
         * Acts only on an item still in the list: it clears the expansion if that row was
         * expanded, deletes the file at the item's path, then removes just that row.
         */
        public void deleteVideo(VideoInfoLoader.VideoInfo item) {
            if (item == null || TextUtils.isEmpty(item.filePath)) return;
            int p = videos.indexOf(item);
            if (p >= 0) {
                if (item == selectedVideo) {
                    selectedVideo = null;
                }
                FileUtils.deleteRecursively(new File(item.filePath));

                videos.remove(p);
                notifyItemRemoved(p);
            }
        }

        /**
         * Deletes the file of every selected item, removes them from the list, clears the
         * selection and rebinds all rows.
         */
        public void deleteSelected() {
            if (selectedVideos.isEmpty()) return;

            for (VideoInfoLoader.VideoInfo item : selectedVideos) {
                FileUtils.deleteRecursively(new File(item.filePath));
            }

            videos.removeAll(selectedVideos);
            selectedVideos.clear();
            notifyDataSetChanged();
        }

        private void selectAll() {
            selectedVideos.clear();
            selectedVideos.addAll(videos);
            notifyDataSetChanged();
        }

        public ArrayList<VideoInfoLoader.VideoInfo> getVideos() {
            return videos;
        }

        /**
         * Compares counts only; true for an empty list with no selection.
         */
        boolean isAllSelected() {
            return selectedVideos.size() == videos.size();
        }

        /**
         * Leaving edit mode clears the selection; entering it keeps whatever selection there is.
         * The caller must trigger a rebind.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            if (!editMode) {
                selectedVideos.clear();
            }
        }

        public boolean isEditMode() {
            return editMode;
        }

        /**
         * Replaces the rows with a copy of the given list in reverse order and clears the
         * selection. Files modified at times 10, 30 and 20 arrive sorted as 10, 20, 30 and are
         * shown as 30, 20, 10. Null or empty input leaves the list empty.
         */
        public void setVideos(List<VideoInfoLoader.VideoInfo> videos) {
            this.videos.clear();
            this.selectedVideos.clear();
            if (null != videos && (!videos.isEmpty())) {
                this.videos.addAll(videos);
                Collections.reverse(this.videos);
            }
        }

        public void setListener(VideoItemListener listener) {
            this.listener = listener;
        }

        /**
         * Holds the views of one item_video row, looked up once when the holder is created.
         */
        static class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            TextView size;
            TextView duration;
            LinearLayout infoLayout;
            TextView time;
            ImageView controlTip;
            TextView deleteButton;
            TextView shareButton;
            TextView playButton;
            LinearLayout controlPanel;

            VideoViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }

            private void bindViews(View itemView) {
                icon = itemView.findViewById(R.id.iconView);
                title = itemView.findViewById(R.id.titleView);
                size = itemView.findViewById(R.id.sizeView);
                duration = itemView.findViewById(R.id.durationView);
                infoLayout = itemView.findViewById(R.id.infoLayout);
                time = itemView.findViewById(R.id.timeView);
                controlTip = itemView.findViewById(R.id.controlTipView);
                deleteButton = itemView.findViewById(R.id.deleteView);
                shareButton = itemView.findViewById(R.id.shareView);
                playButton = itemView.findViewById(R.id.playView);
                controlPanel = itemView.findViewById(R.id.controlPanelLayout);
            }
        }
    }

}
