/*
 * Runs the text album editor: it gathers the template and any existing work, keeps the edit state
 * in a TextAlbumContentEdit shown by TextAlbumEditAdapter, and writes that state back to the
 * server. Loading and saving report their outcome as Messages to presenter, handled in onMessage,
 * which is where views change after a network step. Starting needs either a work number or a
 * template number, and a fetched work may then fetch its template. onTemplateReady must run before
 * editing, since it fills content and hands it to the adapter. A save creates the work if it is
 * new, uploads local pictures, then syncs the whole work.
 */
package com.pririto.custom.textalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TextAlbumApi;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 编辑文字相册：封面、标题、背景音乐，每页的背景图和文字行。新作品来自模板(照片模式时每张选中的照片一页)，
 * 已有作品从服务器读取；保存时上传本地图片，再同步作品内容。
 */
public class TextAlbumEditActivity extends BaseActivity implements TextAlbumEditAdapter.PageActionListener {
    private static final String TAG = "TextAlbumEditActivity";
    /**
     * Intent keys and saved-state keys are the same, so onCreate reads a fresh launch and a
     * recreated screen the same way.
     */
    private static final String EXTRA_WORK_NO = "KEY_WORK_NO";
    private static final String EXTRA_TEMPLATE_NO = "APP_TEMPLATENO";
    private static final String EXTRA_TEMPLATE = "EXTRA_TEXT_ALBUM_TEMPLATE";
    private static final String EXTRA_CONTENT = "EXTRA_TEXT_ALBUM_CONTENT";
    private static final String EXTRA_MUSIC = "EXTRA_TEXT_ALBUM_MUSIC";
    private static final String EXTRA_COPY = "EXTRA_COPY";
    private static final String EXTRA_FROM_MAIN = "FROM_MAIN";

    /**
     * These tell onActivityResult which picker answered; the cover and background requests open
     * the same image picker.
     */
    private static final int REQUEST_COVER = 1;
    private static final int REQUEST_BACKGROUND = 2;
    private static final int REQUEST_MUSIC = 3;

    /**
     * Message kinds posted to presenter from network callbacks and the save thread. MSG_SAVED
     * carries the work number, and the failures may carry the server's text.
     */
    private static final int MSG_TEMPLATE_LOADED = 1;
    private static final int MSG_WORK_LOADED = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private static final int MSG_SAVED = 4;
    private static final int MSG_SAVE_FAILED = 5;

    /**
     * 编辑已有作品
     */
    public static void start(Context context, String workNo) {
        // Without a work number there is nothing to load, so no screen opens.
        if (context == null || TextUtils.isEmpty(workNo)) {
            return;
        }
        Intent intent = new Intent(context, TextAlbumEditActivity.class);
        intent.putExtra(EXTRA_WORK_NO, workNo);
        context.startActivity(intent);
    }

    /**
     * 用模板制作新作品；照片模式的模板用 SelectedAssets 中的照片
     */
    public static void start(Context context, String templateNo, TemplateDetail template, boolean fromMain) {
        if (context == null || TextUtils.isEmpty(templateNo)) {
            return;
        }
        Intent intent = new Intent(context, TextAlbumEditActivity.class);
        intent.putExtra(EXTRA_TEMPLATE_NO, templateNo);
        // The template may be null, in which case onCreate fetches it by number.
        intent.putExtra(EXTRA_TEMPLATE, template);
        intent.putExtra(EXTRA_FROM_MAIN, fromMain);
        context.startActivity(intent);
    }

    /**
     * 做同款：内容已由作品 workNo 复制好
     */
    public static void startSimilar(Activity activity, String workNo, String templateNo, TemplateDetail template,
                                    TextAlbumContentEdit content, boolean fromMain) {
        if (activity == null || content == null) {
            return;
        }
        Intent intent = new Intent(activity, TextAlbumEditActivity.class);
        // The source work number travels in EXTRA_COPY and is sent as copyWorkNo on sync.
        intent.putExtra(EXTRA_COPY, workNo);
        intent.putExtra(EXTRA_TEMPLATE_NO, templateNo);
        intent.putExtra(EXTRA_TEMPLATE, template);
        intent.putExtra(EXTRA_CONTENT, content);
        // Music is transient in the content, so it travels as its own extra.
        intent.putExtra(EXTRA_MUSIC, content.getMusic());
        intent.putExtra(EXTRA_FROM_MAIN, fromMain);
        activity.startActivity(intent);
    }

    /**
     * Receives every load and save result as a Message.
     */
    private final ActivityPresenter presenter = new ActivityPresenter(this);
    private final TextAlbumEditAdapter adapter = new TextAlbumEditAdapter();
    private String workNo;
    private String copyWorkNo;
    private String templateNo;
    private TemplateDetail template;
    private TextAlbumContentEdit content;
    private TextView saveButton;
    /**
     * The page whose background picker is open, or -1 while none is.
     */
    private int backgroundPage = -1;
    /**
     * Set while a save is in flight and cleared by MSG_SAVED or MSG_SAVE_FAILED, so the save
     * button cannot start a second save.
     */
    private boolean saving;
    /**
     * The number of a work made by a save whose later steps failed. It is volatile because each
     * save writes and reads it on its own new thread. Reusing it keeps a retry from making a
     * second work.
     */
    private volatile String createdWorkNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the launch intent, since onSaveInstanceState writes the same keys
        // with current values, such as a template fetched after launch or the edited content.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (args == null) {
            finish();
            return;
        }
        workNo = args.getString(EXTRA_WORK_NO);
        copyWorkNo = args.getString(EXTRA_COPY);
        templateNo = args.getString(EXTRA_TEMPLATE_NO);
        template = args.getParcelable(EXTRA_TEMPLATE);
        content = (TextAlbumContentEdit) args.getSerializable(EXTRA_CONTENT);
        if (content != null) {
            // Puts the transient music back, since serializing content dropped it.
            content.setMusic(args.getParcelable(EXTRA_MUSIC));
        }
        // With neither a work nor a template to start from, there is nothing to edit.
        if (TextUtils.isEmpty(workNo) && TextUtils.isEmpty(templateNo)) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        setContentView(R.layout.activity_text_album_edit);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("文字相册");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        saveButton = findViewById(R.id.btn_titlebar_next);
        saveButton.setText("保存");
        saveButton.setOnClickListener(v -> save());

        RecyclerView listView = findViewById(R.id.data_list_layout);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setListener(this);
        listView.setAdapter(adapter);

        UploadTokenManager.refreshTokens("text");

        // There are three starts: a work to fetch when no content came along; a template to fetch
        // by number; or everything already at hand, as from startSimilar or recreated state, which
        // goes straight to the adapter.
        if (content == null && !TextUtils.isEmpty(workNo)) {
            loadWork();
        } else if (template == null && !TextUtils.isEmpty(templateNo)) {
            loadTemplate();
        } else {
            onTemplateReady();
        }
    }

    /**
     * Builds a fresh Retrofit for each call, with Gson conversion over the shared client from
     * OkHttpUtil.
     */
    private Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
    }

    private void loadTemplate() {
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        showCover(true);
        // Sends the account parameters plus product type and template number as form fields.
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", "textalbum");
        params.put("templateno", templateNo);
        createRetrofit().create(TextAlbumApi.class).getTemplateInfo(params).enqueue(new retrofit2.Callback<ResultData<TemplateDetail>>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResultData<TemplateDetail>> call, @NonNull Response<ResultData<TemplateDetail>> response) {
                ResultData<TemplateDetail> result = response.body();
                if (result != null && result.isSuccess() && result.data != null) {
                    Message.obtain(presenter, MSG_TEMPLATE_LOADED, result.data).sendToTarget();
                } else {
                    // The server's resultdesc, when there is one, becomes the toast text in
                    // onMessage; null falls back to a default message.
                    Message.obtain(presenter, MSG_LOAD_FAILED, result != null ? result.resultdesc : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResultData<TemplateDetail>> call, @NonNull Throwable t) {
                AppLog.printError(t);
                Message.obtain(presenter, MSG_LOAD_FAILED).sendToTarget();
            }
        });
    }

    private void loadWork() {
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        showCover(true);
        Map<String, Object> params = DataHelper.createAccountParams();
        // Only the work number is added to the account parameters; the template number comes from
        // the reply.
        params.put("workno", workNo);
        createRetrofit().create(TextAlbumApi.class).getWorkInfo(params).enqueue(new retrofit2.Callback<ResultData<TextAlbumWork>>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResultData<TextAlbumWork>> call, @NonNull Response<ResultData<TextAlbumWork>> response) {
                ResultData<TextAlbumWork> result = response.body();
                if (result != null && result.isSuccess() && result.data != null) {
                    Message.obtain(presenter, MSG_WORK_LOADED, result.data).sendToTarget();
                } else {
                    Message.obtain(presenter, MSG_LOAD_FAILED, result != null ? result.resultdesc : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResultData<TextAlbumWork>> call, @NonNull Throwable t) {
                AppLog.printError(t);
                Message.obtain(presenter, MSG_LOAD_FAILED).sendToTarget();
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_TEMPLATE_LOADED:
                showTransparentCover();
                template = (TemplateDetail) msg.obj;
                onTemplateReady();
                break;
            case MSG_WORK_LOADED: {
                showTransparentCover();
                TextAlbumWork work = (TextAlbumWork) msg.obj;
                content = fromWork(work);
                // A template number from the launch takes precedence over the one stored on the
                // work.
                if (TextUtils.isEmpty(templateNo)) {
                    templateNo = work.getTemplateNo();
                }
                // A work whose template is still unknown triggers a second fetch. onTemplateReady
                // then runs from MSG_TEMPLATE_LOADED with content already set, so it keeps the
                // work's pages.
                if (template == null && !TextUtils.isEmpty(templateNo)) {
                    loadTemplate();
                } else {
                    onTemplateReady();
                }
            }
            break;
            case MSG_LOAD_FAILED:
                showTransparentCover();
                showToastOrError(msg.obj != null ? msg.obj : "加载失败!");
                break;
            case MSG_SAVED:
                saving = false;
                showTransparentCover();
                onSaved((String) msg.obj);
                break;
            case MSG_SAVE_FAILED:
                // Cleared so the user can tap save again after a failure.
                saving = false;
                showTransparentCover();
                showToastOrError(msg.obj != null ? msg.obj : "保存失败!");
                break;
        }
    }

    /**
     * A new work gets its pages here: one per picked photo in photo mode, else the template's own.
     */
    private void onTemplateReady() {
        // Content that already exists, whether from a fetched work, startSimilar or saved state,
        // is kept as it is, and only the adapter is refreshed.
        if (content == null) {
            content = new TextAlbumContentEdit();
            content.setLocalId(System.currentTimeMillis());
            content.setTitle(template != null ? template.getTitle() : "");
            content.setDefaultCoverUrl(template != null ? template.getCoverUrl() : null);
            ArrayList<TextAlbumContentEdit.Page> pages = new ArrayList<>();
            // Photo mode makes one page per selected picture, each with the layout of template
            // page 0 and the picture as its local background. With three photos chosen there are
            // three pages, whatever the template's page count.
            if (template != null && template.isPhotoMode()) {
                for (Asset asset : SelectedAssets.getInstance().getSelected()) {
                    TextAlbumContentEdit.Page page = newPage(0);
                    page.getBackground().setLocalPath(asset.file());
                    pages.add(page);
                }
                SelectedAssets.getInstance().clearSelected();
            } else if (template != null && template.getPages() != null) {
                for (int i = 0; i < template.getPages().size(); i++) {
                    pages.add(newPage(i));
                }
            }
            content.setPages(pages);
        }
        // The adapter gets the template as well, which may still be null here.
        adapter.setTemplateDetail(template);
        adapter.setContentEdit(content);
        adapter.notifyDataSetChanged();
    }

    /**
     * A page laid out as template page index (the last one past the end): its background and its
     * lines with their default text.
     */
    private TextAlbumContentEdit.Page newPage(int index) {
        TextAlbumContentEdit.Page page = new TextAlbumContentEdit.Page();
        TextAlbumContentEdit.BackgroundBean background = new TextAlbumContentEdit.BackgroundBean();
        ArrayList<TextAlbumContentEdit.LinesBean> lines = new ArrayList<>();
        List<TemplateDetail.PageBean> templatePages = template != null ? template.getPages() : null;
        if (templatePages != null && !templatePages.isEmpty()) {
            // Clamped to the last template page: with 3 template pages, index 5 uses entry 2, so
            // pages added past the template repeat its last layout.
            TemplateDetail.PageBean source = templatePages.get(Math.min(index, templatePages.size() - 1));
            // Only the template's background url is stored here; imgId stays 0, and save sends
            // this url back as the page background.
            background.setImgUrl(source.getBackground());
            if (source.getLines() != null) {
                // Only the default text is copied; maxLength is not put into the line.
                for (TemplateDetail.LinesBean templateLine : source.getLines()) {
                    TextAlbumContentEdit.LinesBean line = new TextAlbumContentEdit.LinesBean();
                    line.setText(templateLine.getText());
                    lines.add(line);
                }
            }
        }
        page.setBackground(background);
        page.setLines(lines);
        return page;
    }

    private static TextAlbumContentEdit fromWork(TextAlbumWork work) {
        TextAlbumContentEdit edit = new TextAlbumContentEdit();
        // A fresh local id, not one stored with the work.
        edit.setLocalId(System.currentTimeMillis());
        edit.setTitle(work.getTitle());
        // The work's current cover goes to coverUrl while coverPic stays empty, so a save without
        // a newly picked cover uploads nothing for it.
        edit.setCoverUrl(work.getCoverPicTemplateBg());
        edit.setMusic(work.getMusic());
        ArrayList<TextAlbumContentEdit.Page> pages = new ArrayList<>();
        if (work.getPages() != null) {
            for (TextAlbumWork.TextPage source : work.getPages()) {
                TextAlbumContentEdit.Page page = new TextAlbumContentEdit.Page();
                TextAlbumContentEdit.BackgroundBean background = new TextAlbumContentEdit.BackgroundBean();
                if (source.getBackground() != null) {
                    // The server id and url are kept and localPath stays empty, so save sends this
                    // background back unchanged.
                    background.setImgId(source.getBackground().getImgId());
                    background.setImgUrl(source.getBackground().getImgUrl());
                }
                page.setBackground(background);
                ArrayList<TextAlbumContentEdit.LinesBean> lines = new ArrayList<>();
                if (source.getLines() != null) {
                    for (TextAlbumWork.TextLine sourceLine : source.getLines()) {
                        TextAlbumContentEdit.LinesBean line = new TextAlbumContentEdit.LinesBean();
                        line.setText(sourceLine.getText());
                        lines.add(line);
                    }
                }
                page.setLines(lines);
                pages.add(page);
            }
        }
        edit.setPages(pages);
        return edit;
    }

    // ---------------------------------------------------------------- PageActionListener

    @Override
    public void onLineLimitReached(int maxLimit) {
        showShortToast("每行最多" + maxLimit + "个字");
    }

    @Override
    public void onFirstItemDisplay(@NonNull View dragTip) {
    }

    @Override
    public void onTitleEdit() {
        if (content == null) return;
        final android.widget.EditText input = new android.widget.EditText(this);
        input.setSingleLine(true);
        // Titles are capped at 40 characters while typing and trimmed when confirmed, so an
        // all-space title becomes empty and save refuses it.
        input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(40)});
        input.setText(content.getTitle());
        new android.app.AlertDialog.Builder(this)
                .setTitle("标题")
                .setView(input)
                .setPositiveButton("确定", (d, w) -> {
                    content.setTitle(input.getText().toString().trim());
                    // Item 0 carries the title; cover and music changes refresh it too.
                    adapter.notifyItemChanged(0);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onCoverChange() {
        SelectedAssets.getInstance().clearSelected();
        startActivityForResult(PickerActivity.createIntent(this, 1, 1, CustomSize.AlbumSize, true, "textalbum"), REQUEST_COVER);
    }

    @Override
    public void onMusicChange() {
        Intent intent = NormalActivity.createMusicIntent(this, "textalbum",
                content != null && content.getMusic() != null ? content.getMusic().getTitle() : null, null, null);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_MUSIC);
        }
    }

    @Override
    public void onPageDelete(int pos, @NonNull TextAlbumContentEdit.Page page) {
        // The last page can never be removed.
        if (content.getPages().size() <= 1) {
            showShortToast("至少保留一页");
            return;
        }
        // Removed by object rather than by pos, so a stale position cannot take the wrong page.
        content.getPages().remove(page);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageErase(int pos, @NonNull TextAlbumContentEdit.Page page) {
        if (page.getLines() != null) {
            for (TextAlbumContentEdit.LinesBean line : page.getLines()) {
                // Lines are blanked, not removed, so the page keeps its line count.
                line.setText("");
            }
        }
        adapter.notifyPageChanged(pos);
    }

    @Override
    public void onBackgroundChange(int pos, @NonNull TextAlbumContentEdit.Page page) {
        // Remembered for onActivityResult, which applies the picked picture to this page.
        backgroundPage = pos;
        SelectedAssets.getInstance().clearSelected();
        startActivityForResult(PickerActivity.createIntent(this, 1, 1, CustomSize.AlbumSize, true, "textalbum"), REQUEST_BACKGROUND);
    }

    /**
     * Enter on a page's last line opens the next page, adding one at the end.
     */
    @Override
    public void onPageLineEnter(@NonNull TextAlbumContentEdit.Page page) {
        // Only Enter on the last page adds a page; on any other page nothing happens here.
        int index = content.getPages().indexOf(page);
        if (index == content.getPages().size() - 1) {
            onAddPage();
        }
    }

    @Override
    public void onAddPage() {
        if (content == null) return;
        // A maximum of 0 means no limit. With a maximum of 5 and 5 pages, a sixth page is refused
        // with a toast.
        if (template != null && template.getMaxPageCount() > 0 && content.getPages().size() >= template.getMaxPageCount()) {
            showShortToast("最多" + template.getMaxPageCount() + "页");
            return;
        }
        // The new page takes the next template layout by index, clamped in newPage.
        content.getPages().add(newPage(content.getPages().size()));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled pickers, empty results, and results that arrive before any content
        // exists.
        if (RESULT_OK != resultCode || data == null || content == null) {
            return;
        }
        if (REQUEST_MUSIC == requestCode) {
            MusicCategory.Music music = data.getParcelableExtra("EXTRA_SELECTED_MUSIC");
            // A result without a music extra clears the music.
            content.setMusic(music != null ? new ArticleModel.WorkMusic(music) : null);
            adapter.notifyItemChanged(0);
            return;
        }
        Asset asset = data.getParcelableExtra("IMAGE_ASSET");
        // The selection is emptied whether or not an asset came back.
        SelectedAssets.getInstance().clearSelected();
        if (asset == null) {
            return;
        }
        if (REQUEST_COVER == requestCode) {
            content.setCoverPic(asset.file());
            // The same path goes into both fields, so save uploads it once and uses its key for
            // both.
            content.setCoverPicOrig(asset.file());
            adapter.notifyItemChanged(0);
        } else if (REQUEST_BACKGROUND == requestCode && backgroundPage >= 0 && backgroundPage < content.getPages().size()) {
            TextAlbumContentEdit.BackgroundBean background = content.getPages().get(backgroundPage).getBackground();
            background.setLocalPath(asset.file());
            // Set to zero so the page no longer carries the old server picture's id.
            background.setImgId(0);
            adapter.notifyPageChanged(backgroundPage);
        }
    }

    // ---------------------------------------------------------------- saving

    private void save() {
        // isRapidRepeat and saving both stop a second save, whether from a quick double tap or
        // while one is still running.
        if (content == null || saving || isRapidRepeat()) {
            return;
        }
        if (TextUtils.isEmpty(content.getTitle())) {
            showShortToast("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            goToLogin();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        // Set on the main thread before the worker starts, so a second tap sees it at once.
        saving = true;
        showCover(true);
        // The uploads and calls below use blocking execute, so they run on this thread.
        new Thread(this::saveInBackground, "text_album_save").start();
    }

    /**
     * Makes the work when it is new, uploads every local picture, then syncs the content.
     */
    private void saveInBackground() {
        try {
            Retrofit retrofit = createRetrofit();
            // Uses the existing work number, or else one created by an earlier failed attempt; a
            // new work is made only when both are empty.
            String no = !TextUtils.isEmpty(workNo) ? workNo : createdWorkNo;
            if (TextUtils.isEmpty(no)) {
                Map<String, Object> params = DataHelper.createAccountParams();
                params.put("prodtype", "textalbum");
                // An unknown template number is sent as an empty string.
                params.put("templateno", DataHelper.nullToEmpty(templateNo));
                Response<ResultData<WorksItem>> made = retrofit.create(MainApiService.class).createWorkByForm(params).execute();
                ResultData<WorksItem> result = made.body();
                // A reply without a work number counts as a failure.
                if (result == null || !result.isSuccess() || result.data == null || TextUtils.isEmpty(result.data.getWorkNo())) {
                    Message.obtain(presenter, MSG_SAVE_FAILED, result != null ? result.resultdesc : null).sendToTarget();
                    return;
                }
                no = result.data.getWorkNo();
                // Kept at once, so if an upload or the sync below fails, the next save reuses this
                // work.
                createdWorkNo = no;
            }

            TextAlbumWork work = new TextAlbumWork();
            work.setWorkNo(no);
            work.setTemplateNo(templateNo);
            work.setTitle(content.getTitle());
            work.setMusic(content.getMusic());
            work.setCopyWorkNo(copyWorkNo);
            if (!TextUtils.isEmpty(content.getCoverPic())) {
                // A cover is uploaded only when one was picked; otherwise no cover fields are set
                // on the work.
                String key = upload(content.getCoverPic());
                // upload has already posted the failure, so returning is enough.
                if (key == null) return;
                work.setCoverOssFile(key);
                String orig = content.getCoverPicOrig();
                // When the original is empty or is the same file as the cover, the cover's key is
                // reused instead of uploading again.
                String origKey = TextUtils.isEmpty(orig) || orig.equals(content.getCoverPic()) ? key : upload(orig);
                if (origKey == null) return;
                work.setCoverOrigOssFile(origKey);
            }
            ArrayList<TextAlbumWork.TextPage> pages = new ArrayList<>();
            // Pages are sent in edit order, each with its background and lines.
            for (TextAlbumContentEdit.Page page : content.getPages()) {
                TextAlbumWork.TextPage target = new TextAlbumWork.TextPage();
                TextAlbumContentEdit.BackgroundBean background = page.getBackground();
                if (background != null) {
                    TextAlbumWork.TextAlbumImage image = new TextAlbumWork.TextAlbumImage();
                    if (!TextUtils.isEmpty(background.getLocalPath())) {
                        // a picked picture goes up first; its storage key stands for its url
                        String key = upload(background.getLocalPath());
                        if (key == null) return;
                        image.setImgUrl(key);
                    } else {
                        // With no local file, the background kept from the template or the fetched
                        // work goes back as it is.
                        image.setImgId(background.getImgId());
                        image.setImgUrl(background.getImgUrl());
                    }
                    target.setBackground(image);
                }
                ArrayList<TextAlbumWork.TextLine> lines = new ArrayList<>();
                if (page.getLines() != null) {
                    for (TextAlbumContentEdit.LinesBean line : page.getLines()) {
                        TextAlbumWork.TextLine targetLine = new TextAlbumWork.TextLine();
                        // Each line is sent even when empty, so the page keeps its line count.
                        targetLine.setText(line.getText());
                        lines.add(targetLine);
                    }
                }
                target.setLines(lines);
                pages.add(target);
            }
            work.setPages(pages);

            Response<ResultData<TextAlbumWork>> synced = retrofit.create(TextAlbumApi.class).syncWork(work).execute();
            ResultData<TextAlbumWork> result = synced.body();
            if (result != null && result.isSuccess()) {
                // The work number travels to onSaved, which needs it for the event and for opening
                // the new work.
                Message.obtain(presenter, MSG_SAVED, no).sendToTarget();
            } else {
                Message.obtain(presenter, MSG_SAVE_FAILED, result != null ? result.resultdesc : null).sendToTarget();
            }
        } catch (Exception e) {
            // Any thrown error, from the network or elsewhere, ends as a plain save failure with
            // the default text.
            AppLog.errorWithThrowable(TAG, e);
            Message.obtain(presenter, MSG_SAVE_FAILED).sendToTarget();
        }
    }

    /**
     * The picture's storage key, or null after telling the page the upload failed (one retry).
     */
    private String upload(String path) {
        UploadHelper.ImageBean bean = new UploadHelper.ImageBean(path);
        // The second attempt runs only when the first is unsuccessful or leaves no ossKey; both
        // use the same bean, and two failures give up.
        if (UploadTokenManager.uploadTextImage(this, bean).isSuccess() && !TextUtils.isEmpty(bean.ossKey)
                || UploadTokenManager.uploadTextImage(this, bean).isSuccess() && !TextUtils.isEmpty(bean.ossKey)) {
            return bean.ossKey;
        }
        // The failure is posted here, so callers only need to stop on null.
        Message.obtain(presenter, MSG_SAVE_FAILED, "上传图片失败!").sendToTarget();
        return null;
    }

    private void onSaved(String no) {
        // Checked before workNo is overwritten: an empty workNo means this save made the work.
        boolean created = TextUtils.isEmpty(workNo);
        workNo = no;
        // Other screens learn of the change by event. A new work also opens WebViewWorksActivity
        // for its number before this screen finishes.
        MessageEvent.postActionWithData(created ? "TextAlbumCreated" : "TextAlbumUpdated", no);
        showShortToast("保存成功");
        if (created) {
            Intent intent = WebViewWorksActivity.createIntent(this, no, "textalbum", 0);
            if (intent != null) {
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same keys that onCreate reads, so recreation resumes with the fetched
        // template and the current edits.
        outState.putString(EXTRA_WORK_NO, workNo);
        outState.putString(EXTRA_COPY, copyWorkNo);
        outState.putString(EXTRA_TEMPLATE_NO, templateNo);
        outState.putParcelable(EXTRA_TEMPLATE, template);
        if (content != null) {
            outState.putSerializable(EXTRA_CONTENT, content);
            // Music again goes beside the content, because serialization drops it.
            outState.putParcelable(EXTRA_MUSIC, content.getMusic());
        }
        super.onSaveInstanceState(outState);
    }
}
