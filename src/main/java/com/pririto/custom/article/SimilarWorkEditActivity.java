/*
 * Edits a copied album or MV work held in one ArticleModel whose sections are its photos with
 * captions. The model goes through a Bundle via putModel and readModel, both in the launch extras
 * and in the saved state, so edits survive recreation. Adapter callbacks launch pickers and
 * editors under distinct request codes, and onActivityResult applies each result to the model and
 * rebuilds the list. submit starts a worker thread that runs uploadAndSync: it uploads photos that
 * have no server id yet, then the cover, then creates the work as a copy of workNo, and reports
 * through the handler to onMessage. The syncing flag spans that whole run and blocks a second
 * submit as well as Back.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.SimilarTemplate;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * "Make the same" for a photo album or MV: the photos and captions of the copied work (already
 * downloaded) can be replaced, moved, removed or added, with title, music and cover; "完成"
 * uploads the new photos and makes the work on the server as a copy of the original.
 */
public class SimilarWorkEditActivity extends BaseActivity implements SectionEditAdapter.ActionListener {
    private static final String TAG = "SimilarWorkEditActivity";

    /**
     * These keys are shared by the launch extras and the saved-state bundle, which is why onCreate
     * can read either one the same way.
     */
    private static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
    private static final String KEY_WORK_NO = "KEY_WORK_NO";
    private static final String KEY_SECTIONS = "KEY_SECTIONS";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MUSIC = "KEY_MUSIC";
    private static final String KEY_COVER_LOCAL = "KEY_COVER_LOCAL";
    private static final String KEY_COVER_ORIGIN = "KEY_COVER_ORIGIN";
    private static final String KEY_COVER_URL = "KEY_COVER_URL";
    private static final String KEY_COVER_ID = "KEY_COVER_ID";
    private static final String KEY_TEMPLATE_NAME = "KEY_TEMPLATE_NAME";
    private static final String KEY_INSERT_INDEX = "KEY_INSERT_INDEX";
    private static final String KEY_CHANGE_INDEX = "KEY_CHANGE_INDEX";

    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_ADD_IMAGES = 1;
    private static final int REQUEST_CHANGE_IMAGE = 2;
    private static final int REQUEST_EDIT_SECTION = 3;
    private static final int REQUEST_EDIT_TITLE = 4;
    private static final int REQUEST_MUSIC = 5;
    private static final int REQUEST_COVER = 6;

    /**
     * What the worker reports back through the handler: success, or failure with the error text in
     * obj.
     */
    private static final int MSG_SYNCED = 1;
    private static final int MSG_SYNC_FAILED = 2;

    /**
     * TITLE_MAX_COUNT is passed to the title editor and TEXT_MAX_COUNT to the caption editor as
     * their length limits.
     */
    private static final int TITLE_MAX_COUNT = 30;
    private static final int TEXT_MAX_COUNT = 200;

    private final WeakHandler handler = new WeakHandler(this);
    private SectionEditAdapter adapter;
    private ArticleModel article;
    private String productType;
    private String workNo;
    private String templateName;
    /**
     * Position where newly picked photos go; it is saved with the state because the picker runs in
     * another activity while this one may be recreated.
     */
    private int insertIndex;
    /**
     * Index of the section whose photo is being replaced, or -1 when no replacement is pending;
     * onIconClick sets it and onActivityResult clears it once applied.
     */
    private int changeIndex = -1;
    /**
     * True from submit until the worker's message arrives; it blocks a second submit and Back.
     */
    private boolean syncing;

    /**
     * The copy travels in the extras (photos, captions, title, music, cover) and is kept in the
     * saved state while it is edited.
     */
    public static void startSimilar(Activity activity, String prodType, SimilarTemplate template, String workNo,
                                    ArticleModel model, String templateName) {
        // A null activity or model starts nothing.
        if (activity == null || model == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(KEY_PRODUCT_TYPE, prodType);
        extras.putString(KEY_WORK_NO, workNo);
        extras.putString(KEY_TEMPLATE_NAME, templateName);
        putModel(extras, model);
        Intent intent = new Intent(activity, SimilarWorkEditActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Copies the draft list into a new ArrayList of the same section objects, because the Bundle
     * needs an ArrayList; a null list is stored as an empty one. A null music or cover is stored
     * as null.
     */
    private static void putModel(Bundle bundle, ArticleModel model) {
        bundle.putParcelableArrayList(KEY_SECTIONS, model.getDraftContents() == null ? new ArrayList<>()
                : new ArrayList<>(model.getDraftContents()));
        bundle.putString(KEY_TITLE, model.getTitle());
        bundle.putParcelable(KEY_MUSIC, model.getMusic());
        bundle.putString(KEY_COVER_LOCAL, model.getLocalCover());
        bundle.putString(KEY_COVER_ORIGIN, model.getLocalOriginCover());
        bundle.putString(KEY_COVER_URL, model.getCoverPic());
        bundle.putLong(KEY_COVER_ID, model.getCoverPicId());
    }

    /**
     * Rebuilds a fresh model owned by the current account; the title is also used as the share
     * title, missing sections become an empty list, and a missing cover id reads as 0, which
     * uploadAndSync treats as a cover that still needs uploading.
     */
    private static ArticleModel readModel(Bundle bundle) {
        ArticleModel model = new ArticleModel();
        model.setUserId(Account.getCurrentUserId());
        ArrayList<SectionModel> sections = bundle.getParcelableArrayList(KEY_SECTIONS);
        model.setDraftContents(sections == null ? new ArrayList<>() : sections);
        model.setTitle(bundle.getString(KEY_TITLE));
        model.setShareTitle(bundle.getString(KEY_TITLE));
        model.setMusic(bundle.getParcelable(KEY_MUSIC));
        model.setLocalCover(bundle.getString(KEY_COVER_LOCAL));
        model.setLocalOriginCover(bundle.getString(KEY_COVER_ORIGIN));
        model.setCoverPic(bundle.getString(KEY_COVER_URL));
        model.setCoverPicId(bundle.getLong(KEY_COVER_ID));
        return model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_edit);
        // Saved state wins over the extras because after recreation it holds the user's edits,
        // while the extras still hold the untouched copy.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (args == null) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        productType = args.getString(KEY_PRODUCT_TYPE);
        workNo = args.getString(KEY_WORK_NO);
        templateName = args.getString(KEY_TEMPLATE_NAME);
        insertIndex = args.getInt(KEY_INSERT_INDEX);
        // Defaults to -1 so a bundle without the key leaves no replacement pending; insertIndex
        // simply defaults to 0.
        changeIndex = args.getInt(KEY_CHANGE_INDEX, -1);
        article = readModel(args);
        // The product type is not part of the bundled model, so it is set separately; it decides
        // the upload key type and the event posted on success.
        article.setProductType(productType);

        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("制作同款");
        TextView doneView = findViewById(R.id.btn_titlebar_next);
        doneView.setText("完成");
        doneView.setOnClickListener(v -> submit());
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SectionEditAdapter(this);
        adapter.setListener(this);
        adapter.setArticle(article, templateName);
        recyclerView.setAdapter(adapter);
        // Lets rows be dragged to reorder through the adapter's DragCallback.
        new ItemTouchHelper(new SectionEditAdapter.DragCallback(adapter)).attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PRODUCT_TYPE, productType);
        outState.putString(KEY_WORK_NO, workNo);
        // article is null only if onCreate bailed out early, and then the model is simply left out
        // of the state.
        if (article != null) {
            putModel(outState, article);
        }
        outState.putString(KEY_TEMPLATE_NAME, templateName);
        outState.putInt(KEY_INSERT_INDEX, insertIndex);
        outState.putInt(KEY_CHANGE_INDEX, changeIndex);
    }

    /**
     * Creates the list lazily so callers never see null; it returns the article's live list, so
     * every change here edits the model directly.
     */
    private List<SectionModel> sections() {
        if (article.getDraftContents() == null) {
            article.setDraftContents(new ArrayList<>());
        }
        return article.getDraftContents();
    }

    /**
     * Rebinds the whole article and redraws every row, because swaps, inserts and removals all go
     * through this one path.
     */
    private void onArticleChanged() {
        adapter.setArticle(article, templateName);
        adapter.notifyDataSetChanged();
    }

    // ---- SectionEditAdapter.ActionListener ----

    @Override
    public void onPositionChanged(int fromPosition) {
    }

    @Override
    public void onTitleClick() {
        RichTextEditActivity.startEditText(this, REQUEST_EDIT_TITLE, workNo, article.getTitle(), TITLE_MAX_COUNT,
                false, "标题", RichTextEditActivity.TextEditStyle.STYLE_PLAIN);
    }

    @Override
    public void onMusicClick() {
        ArticleModel.WorkMusic music = article.getMusic();
        String name = music == null ? null : music.getTitle();
        // The current music is converted so the picker can preselect it; the screen is started
        // only when an Intent comes back.
        Intent intent = NormalActivity.createMusicIntent(this, productType, name, name,
                music == null ? null : new MusicCategory.Music(music));
        if (intent != null) {
            startActivityForResult(intent, REQUEST_MUSIC);
        }
    }

    @Override
    public void onCoverChangeClick() {
        ArrayList<CoverImageSelectActivity.ImageMode> images = new ArrayList<>();
        // Sections with neither a local path nor a URL are left out of the cover choices; the
        // current cover is passed as the preselected item.
        for (SectionModel section : sections()) {
            if (!TextUtils.isEmpty(section.getImgLocal()) || !TextUtils.isEmpty(section.getImgUrl())) {
                images.add(new CoverImageSelectActivity.ImageMode(section.getImgId(), section.getImgLocal(), null,
                        section.getImgUrl(), section.getImgLocal()));
            }
        }
        CoverImageSelectActivity.ImageMode selected = new CoverImageSelectActivity.ImageMode(article.getCoverPicId(),
                article.getLocalCover(), null, article.getCoverPic(), article.getLocalOriginCover());
        Intent intent = CoverImageSelectActivity.createIntent(this, selected, images, productType);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_COVER);
        }
    }

    @Override
    public void onAddSection(int position) {
        // Remembered for onActivityResult, where the picked paths are inserted at this position.
        insertIndex = position;
        startActivityForResult(PickerActivity.createIntent(this, 1, 9, CustomSize.AlbumSize, false, productType), REQUEST_ADD_IMAGES);
    }

    @Override
    public void onItemClick(@NonNull SectionEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int position) {
        onDescClick(holder, section);
    }

    @Override
    public void onIconClick(@NonNull SectionEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int position) {
        // The index is looked up in the list rather than taken from the adapter position, and is
        // -1 if the section is gone, which makes the result a no-op.
        changeIndex = sections().indexOf(section);
        startActivityForResult(PickerActivity.createIntent(this, 1, 1, CustomSize.AlbumSize, false, productType), REQUEST_CHANGE_IMAGE);
    }

    @Override
    public void onDescClick(@NonNull SectionEditAdapter.SectionViewHolder holder, @NonNull SectionModel section) {
        int index = sections().indexOf(section);
        if (index >= 0) {
            // The index travels with the request so the edited caption can be written back to the
            // same section.
            RichTextEditActivity.startEditSectionAt(this, REQUEST_EDIT_SECTION, workNo, section, TEXT_MAX_COUNT, index,
                    RichTextEditActivity.TextEditStyle.STYLE_PLAIN);
        }
    }

    @Override
    public void onMoveDownSection(@NonNull SectionEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int position) {
        int index = sections().indexOf(section);
        // Moves down only when the section is not last: with 3 sections, index 2 does nothing and
        // index 1 swaps with 2.
        if (index >= 0 && index < sections().size() - 1) {
            Collections.swap(sections(), index, index + 1);
            onArticleChanged();
        }
    }

    @Override
    public void onMoveUpSection(@NonNull SectionEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int position) {
        int index = sections().indexOf(section);
        // Moves up only when the section is not first; index 0 or -1 (not found) does nothing.
        if (index > 0) {
            Collections.swap(sections(), index, index - 1);
            onArticleChanged();
        }
    }

    @Override
    public void onDeleteSection(@NonNull SectionEditAdapter.SectionViewHolder holder, @NonNull final SectionModel section, int position) {
        // The section is removed only when the user confirms; cancelling leaves the list
        // unchanged.
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), "删除这张照片?", "取消", "删除",
                new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(String senderId, String tag) {
                        sections().remove(section);
                        onArticleChanged();
                    }

                    @Override
                    public void onCancelClick(String senderId, String tag) {
                    }
                });
    }

    @Override
    public void onSectionBound(@NonNull SectionEditAdapter.SectionViewHolder holder) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so are results arriving when onCreate bailed out
        // before building the article.
        if (resultCode != RESULT_OK || article == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_IMAGES || requestCode == REQUEST_CHANGE_IMAGE) {
            ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("IMAGE_ASSET_LIST");
            if (paths == null || paths.isEmpty()) {
                return;
            }
            if (requestCode == REQUEST_ADD_IMAGES) {
                // Clamps the stored position into 0..size: with 4 sections, 7 becomes 4 (append)
                // and -2 becomes 0. Each path goes in at index, which then grows, so picks a,b at
                // 1 in [x,y,z] give [x,a,b,y,z] in pick order.
                int index = Math.max(0, Math.min(insertIndex, sections().size()));
                for (String path : paths) {
                    sections().add(index, new SectionModel(path, index, ""));
                    index++;
                }
            } else if (changeIndex >= 0 && changeIndex < sections().size()) {
                // Clearing the cache, id and URL makes uploadAndSync treat the new local photo as
                // not yet uploaded.
                SectionModel section = sections().get(changeIndex);
                section.setImgLocal(paths.get(0));
                section.setImgCache(null);
                section.setImgId(0);
                section.setImgUrl(null);
                changeIndex = -1;
            }
        } else if (requestCode == REQUEST_EDIT_SECTION) {
            SectionModel edited = data == null ? null : data.getParcelableExtra(RichTextEditActivity.KEY_RESULT_SECTION);
            int index = data == null ? -1 : data.getIntExtra(RichTextEditActivity.KEY_RESULT_INDEX, -1);
            // Checked against the current size because the list may have changed while the editor
            // was open; only the text of the edited section is copied back.
            if (edited == null || index < 0 || index >= sections().size()) {
                return;
            }
            sections().get(index).setText(edited.getText());
        } else if (requestCode == REQUEST_EDIT_TITLE) {
            String title = data == null ? null : data.getStringExtra(RichTextEditActivity.KEY_RESULT_STRING);
            // Both title and share title follow the edit, matching how readModel fills them.
            article.setTitle(title);
            article.setShareTitle(title);
        } else if (requestCode == REQUEST_MUSIC) {
            MusicCategory.Music music = data == null ? null : data.getParcelableExtra(MusicConfig.SELECTED_MUSIC_EXTRA);
            // A missing result or a no-music choice clears the music.
            article.setMusic(music == null || music.isNoMusic() ? null : new ArticleModel.WorkMusic(music));
        } else if (requestCode == REQUEST_COVER) {
            CoverImageSelectActivity.ImageMode cover = data == null ? null : data.getParcelableExtra(CoverImageSelectActivity.SELECTED_DATA_KEY);
            // An empty choice keeps the old cover; otherwise the cover id is reset to 0 so
            // uploadAndSync uploads the local file if one is set.
            if (cover == null || cover.isEmpty()) {
                return;
            }
            article.setLocalCover(cover.filePath);
            article.setLocalOriginCover(cover.originalPath);
            article.setCoverPicId(0);
            article.setCoverPic(cover.url);
        } else {
            // Unknown request codes return without refreshing the list.
            return;
        }
        onArticleChanged();
    }

    // ---- making the work ----

    private void submit() {
        // Ignores taps while a run is in progress.
        if (syncing) {
            return;
        }
        // A logged-in user is required; the same id is used for the uploads and for the sync
        // request.
        final String userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            goToLogin();
            return;
        }
        if (sections().isEmpty()) {
            showShortToast("请添加照片");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        // The flag and cover are set before the thread starts, so nothing can start a second run;
        // the worker reports only through the handler.
        syncing = true;
        showTransparentCover();
        new Thread(() -> {
            String error = uploadAndSync(userId);
            if (error == null) {
                handler.sendEmptyMessage(MSG_SYNCED);
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_SYNC_FAILED, error));
            }
        }).start();
    }

    /**
     * Worker thread. Returns null on success, else the message to show.
     */
    private String uploadAndSync(String userId) {
        // The upload key type follows the product type: MV albums use the MV key, everything else
        // the music album key.
        String keyType = FeatureConfig.isMvAlbum(productType) ? UploadHelper.TYPE_MVALBUM : UploadHelper.TYPE_MUSICALBUM;
        for (SectionModel section : sections()) {
            // Prefers the cached path over the local one, and skips sections with no path or with
            // a server id already, such as photos from the copied work or ones uploaded on an
            // earlier failed attempt.
            String path = TextUtils.isEmpty(section.getImgCache()) ? section.getImgLocal() : section.getImgCache();
            if (TextUtils.isEmpty(path) || section.getImgId() > 0) {
                continue;
            }
            ResultData<Asset> uploaded = UploadTokenManager.uploadImage(this, path, userId, keyType, UploadHelper.TYPE_WORK_PHOTO);
            // The first failed upload aborts the run; sections uploaded before it keep their ids,
            // so a retry skips them.
            if (uploaded == null || uploaded.data == null) {
                return "照片上传失败!";
            }
            section.setImgId(FormatUtils.toInt(uploaded.data.getPhotoid()));
            section.setImgUrl(uploaded.data.getPic());
        }
        // Only when there is no cover id yet: a local cover is uploaded; otherwise the first photo
        // becomes the cover if it has an id. submit refused an empty list, so get(0) exists.
        if (article.getCoverPicId() <= 0) {
            if (!TextUtils.isEmpty(article.getLocalCover())) {
                ResultData<Asset> cover = UploadTokenManager.uploadImage(this, article.getLocalCover(), userId, keyType, UploadHelper.TYPE_WORK_PHOTO);
                if (cover == null || cover.data == null) {
                    return "封面上传失败!";
                }
                article.setCoverPicId(FormatUtils.toInt(cover.data.getPhotoid()));
                article.setCoverPic(cover.data.getPic());
            } else if (sections().get(0).getImgId() > 0) {
                article.setCoverPicId(sections().get(0).getImgId());
                article.setCoverPic(sections().get(0).getImgUrl());
            }
        }
        try {
            ReqSyncWork request = new ReqSyncWork(userId);
            request.loadFromModel(article);
            // Marks the new work as a copy of the original work's number.
            request.setCopyWorkno(workNo);
            SocialApi api = new Retrofit.Builder()
                    .baseUrl("https://api.app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(SocialApi.class);
            // Runs synchronously, which is fine only because this is the worker thread.
            Response<ResultData<ArticleModel>> response = api.syncMusicAlbumWork(request).execute();
            ResultData<ArticleModel> result = response.body();
            // Success needs the success flag, data and a work number; otherwise the server's
            // description is shown if it has one, else a generic message.
            if (result == null || !result.isSuccess() || result.data == null || TextUtils.isEmpty(result.data.getWorkNo())) {
                return result != null && !TextUtils.isEmpty(result.getResultdesc()) ? result.getResultdesc() : "制作失败!";
            }
            // Stored on the article so the work page opened on success knows which work to show.
            article.setWorkNo(result.data.getWorkNo());
            article.setWorkUrl(result.data.getWorkUrl());
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            return "制作失败!";
        }
        return null;
    }

    @Override
    public void onMessage(Message msg) {
        // On success the flag and cover are cleared, listeners are notified that an album or MV
        // was created, the work page opens, and this screen finishes.
        if (msg.what == MSG_SYNCED) {
            syncing = false;
            removeCoverOnUi();
            showShortToast("制作成功");
            MessageEvent.postAction(FeatureConfig.isMvAlbum(productType) ? MessageEvent.EventName.MV_ALBUM_CREATED
                    : MessageEvent.EventName.ALBUM_WORKS_CREATE);
            MessageEvent.postAction(MessageEvent.EventName.SIMILAR_SYNC);
            WebViewWorksActivity.launch(this, article, null);
            finish();
        } else if (msg.what == MSG_SYNC_FAILED) {
            syncing = false;
            removeCoverOnUi();
            // Redraws the list because the uploads that succeeded may already have set section ids
            // and URLs.
            adapter.notifyDataSetChanged();
            showShortToast(msg.obj != null ? msg.obj.toString() : "制作失败!");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while syncing; the title bar's back button also comes here.
        if (syncing) {
            return;
        }
        super.onBackPressed();
    }
}
