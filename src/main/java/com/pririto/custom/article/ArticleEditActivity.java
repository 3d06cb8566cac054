/*
 * Runs the editor for a picture-and-text article, which is held in one ArticleModel.
 * ArticleEditAdapter shows its section list and reports user actions through the
 * SectionEditListener callbacks. Every edit ends in onArticleChanged, which redraws the list and
 * writes the article to its local draft; this covers reorders, deletes, and results that come back
 * from the picker, rich-text, music and cover screens through onActivityResult. Loading a server
 * work and publishing both run on plain threads and report back through handler messages that
 * onMessage acts on. The publishing flag is set before the worker starts and is cleared only in
 * onMessage; while it is set, draft saves, a second publish and back navigation are all blocked.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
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
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.dao.ArticleDaoSession;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.model.ReqWork;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Edits a picture-and-text article (tuwen): the header (cover, title, background music) and a
 * list of sections, each a picture with rich text. Every change is kept as a local draft in the
 * greenDAO store (ArticleDrafts); "发布" uploads the pictures, syncs the work to the server and
 * opens it. Opened for a new article (start), a server work (editWorks / start(ctx, workNo)), a
 * local draft (editDraft) or a copy of another work (startSimilar).
 */
public class ArticleEditActivity extends BaseActivity implements ArticleEditAdapter.SectionEditListener {
    /**
     * Log tag for the errors and warnings logged while loading or publishing.
     */
    private static final String TAG = "ArticleEditActivity";

    /**
     * The same keys are read from the launch intent and from the saved instance state, so
     * onSaveInstanceState must write every value under the name onCreate reads.
     */
    private static final String KEY_WORK_NO = "KEY_WORK_NO";
    private static final String KEY_DRAFT_ID = "KEY_DRAFT_ID";
    private static final String KEY_GROUP_ID = "KEY_GROUP_ID";
    private static final String KEY_PICK_IMAGES = "KEY_PICK_IMAGES";
    /**
     * The template id travels as a string. onCreate parses it and falls back to 0 when it is empty
     * or not a number, and onSaveInstanceState writes null for 0, so 0 survives the round trip.
     */
    private static final String KEY_TEMPLATE_ID = "TEMPLATE_ID";
    private static final String KEY_SHOW_WORKS = "EXTRA_SHOW_WORKS_AFTER_CREATE";
    private static final String KEY_KEEP_DRAFT = "KEY_KEEP_DRAFT";
    /**
     * Saved so that a picker result arriving after the activity was recreated still lands at the
     * right position.
     */
    private static final String KEY_INSERT_INDEX = "KEY_INSERT_INDEX";
    private static final String KEY_CHANGE_INDEX = "KEY_CHANGE_INDEX";
    private static final String KEY_COPY_WORK_NO = "KEY_COPY_WORK_NO";

    /**
     * Request codes told apart in onActivityResult; each picker or editor screen returns to
     * exactly one case there.
     */
    private static final int REQUEST_ADD_IMAGES = 1;
    private static final int REQUEST_CHANGE_IMAGE = 2;
    private static final int REQUEST_EDIT_SECTION = 3;
    private static final int REQUEST_EDIT_TITLE = 4;
    private static final int REQUEST_MUSIC = 5;
    private static final int REQUEST_COVER = 6;

    /**
     * Message codes the worker threads post to handler; onMessage runs the matching step.
     */
    private static final int MSG_WORK_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_PUBLISHED = 3;
    private static final int MSG_PUBLISH_FAILED = 4;

    /**
     * Length limits passed to RichTextEditActivity for the title and for each section's text.
     */
    private static final int TITLE_MAX_COUNT = 30;
    private static final int TEXT_MAX_COUNT = 1000;

    /**
     * Worker threads post their loading and publishing results here, and the overridden onMessage
     * below handles them.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private ArticleEditAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * The article being edited. It stays null until showArticle runs, which for a server work is
     * only after the load message arrives, so callbacks check it first.
     */
    private ArticleModel article;
    private String workNo;
    /**
     * Key of the local draft row; null means no draft is known. It is boxed so that absence can be
     * told apart from key 0.
     */
    private Long draftId;
    /**
     * Circle the new work is posted into after publishing; 0 or less means none.
     */
    private long groupId;
    private boolean pickImagesFirst;
    /**
     * Page template id parsed from the string extra; 0 means none.
     */
    private int templateId;
    private boolean showWorksAfterCreate;
    private boolean keepDraft;
    /** The work this article copies ("make the same"), sent with the first sync. */
    private String copyWorkNo;
    /** Where the next picked pictures go (section index), and which section's picture changes. */
    private int insertIndex;
    /**
     * -1 means no picture change is pending; it is reset to -1 once a change result is applied.
     */
    private int changeIndex = -1;
    /**
     * True from the moment publish starts its worker until onMessage receives the result. While it
     * is set, saveDraft, publish and the back press all return at once.
     */
    private boolean publishing;

    /**
     * Edits the server work workNo (its local draft, if one exists, is edited instead).
     */
    public static void start(Context context, String workNo) {
        // Same as editWorks; a null context or an empty workNo starts nothing.
        editWorks(context, workNo);
    }

    /**
     * A new article. groupId > 0 posts it into that circle after publishing; pickImagesFirst
     * opens the photo picker at once; templateId (may be null) is the page template applied to the
     * new work; showWorksAfterCreate opens the article list after publishing; keepDraft keeps the
     * local draft after publishing.
     */
    public static void start(Context context, long groupId, boolean pickImagesFirst, String templateId,
                             boolean showWorksAfterCreate, boolean keepDraft) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ArticleEditActivity.class);
        Bundle extras = new Bundle(5);
        extras.putLong(KEY_GROUP_ID, groupId);
        extras.putBoolean(KEY_PICK_IMAGES, pickImagesFirst);
        // Stored as a string and may be null; onCreate turns it into an int.
        extras.putString(KEY_TEMPLATE_ID, templateId);
        extras.putBoolean(KEY_SHOW_WORKS, showWorksAfterCreate);
        extras.putBoolean(KEY_KEEP_DRAFT, keepDraft);
        intent.putExtras(extras);
        startIntent(context, intent);
    }

    /**
     * Opens the editor on the server work workNo. onCreate looks for a local draft of that work
     * first and loads from the server only when none exists. A null context or an empty workNo
     * starts nothing.
     */
    public static void editWorks(Context context, String workNo) {
        if (context == null || TextUtils.isEmpty(workNo)) {
            return;
        }
        Intent intent = new Intent(context, ArticleEditActivity.class);
        intent.putExtra(KEY_WORK_NO, workNo);
        startIntent(context, intent);
    }

    /**
     * Opens the local draft with this database key. The key is put as a primitive long, and
     * onCreate checks for it with containsKey so that a missing key stays null.
     */
    public static void editDraft(Context context, Long localDbKey) {
        if (context == null || localDbKey == null) {
            return;
        }
        Intent intent = new Intent(context, ArticleEditActivity.class);
        intent.putExtra(KEY_DRAFT_ID, localDbKey.longValue());
        startIntent(context, intent);
    }

    /**
     * "Make the same": the article built from the downloaded template becomes a new local draft
     * (copy of workNo), which the editor then opens.
     */
    public static void startSimilar(Activity activity, SimilarTemplate template, String workNo, ArticleModel model) {
        // Nothing is saved or started when activity or model is null, or when the application has
        // no dao session.
        if (activity == null || model == null) {
            return;
        }
        ArticleDaoSession dao = ((BApp) activity.getApplication()).getDaoSession();
        if (dao == null) {
            return;
        }
        // The model is forced to be a new tuwen work. With its work number cleared, publish treats
        // it as new and sends copyWorkNo with the first sync.
        model.setProductType("tuwen");
        model.setWorkNo(null);
        // After this save getLocalDbKey must be set, because its longValue is put into the intent
        // just below.
        ArticleDrafts.saveDraft(model, dao);
        MessageEvent.postAction(MessageEvent.EventName.ARTICLE_DRAFT_SAVED);
        Intent intent = new Intent(activity, ArticleEditActivity.class);
        intent.putExtra(KEY_DRAFT_ID, model.getLocalDbKey().longValue());
        intent.putExtra(KEY_COPY_WORK_NO, workNo);
        activity.startActivity(intent);
    }

    /**
     * Starting an activity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added for any other context.
     */
    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * May return null; saveDraft, uploadAndSync and the draft lookup in onCreate check for that
     * before use.
     */
    private ArticleDaoSession getDao() {
        return ((BApp) getApplication()).getDaoSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_edit);
        // Saved state wins over the intent. After recreation it holds the current draft key and
        // indexes, while the intent still holds the original launch values.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (args != null) {
            workNo = args.getString(KEY_WORK_NO);
            // getLong would return 0 for a missing key, so containsKey is used to keep absence as
            // null.
            draftId = args.containsKey(KEY_DRAFT_ID) ? args.getLong(KEY_DRAFT_ID) : null;
            groupId = args.getLong(KEY_GROUP_ID);
            pickImagesFirst = args.getBoolean(KEY_PICK_IMAGES);
            showWorksAfterCreate = args.getBoolean(KEY_SHOW_WORKS);
            keepDraft = args.getBoolean(KEY_KEEP_DRAFT);
            copyWorkNo = args.getString(KEY_COPY_WORK_NO);
            insertIndex = args.getInt(KEY_INSERT_INDEX);
            // Defaults to -1 so that a missing value means no pending change.
            changeIndex = args.getInt(KEY_CHANGE_INDEX, -1);
            // A template id that is not a number becomes 0 instead of failing the screen.
            try {
                String tpl = args.getString(KEY_TEMPLATE_ID);
                templateId = TextUtils.isEmpty(tpl) ? 0 : Integer.parseInt(tpl);
            } catch (NumberFormatException e) {
                templateId = 0;
            }
        }

        TextView titleView = findViewById(R.id.tv_titlebar_title);
        titleView.setText("编辑图文");
        TextView publishButton = findViewById(R.id.btn_titlebar_next);
        publishButton.setText("发布");
        publishButton.setOnClickListener(v -> publish());
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.txt_empty_tip);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleEditAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Drag-and-drop reordering of the rows goes through the adapter's drag callback.
        new ItemTouchHelper(new ArticleEditAdapter.ArticleDragCallback(adapter)).attachToRecyclerView(recyclerView);

        // A saved draft key wins: the article was saved as a draft before the recreation.
        if (draftId == null && !TextUtils.isEmpty(workNo) && getDao() != null) {
            // An existing local draft of the server work is preferred, so local edits are shown
            // instead of the server copy.
            draftId = ArticleDrafts.findDraftKey(workNo, getDao());
        }
        // Three ways in. A draft is read from the store synchronously, a server work is fetched on
        // a worker thread and shown later from onMessage, and anything else starts an empty new
        // article.
        if (draftId != null) {
            showArticle(ArticleDrafts.loadArticleModel(draftId, getDao()));
        } else if (!TextUtils.isEmpty(workNo)) {
            loadWork();
        } else {
            // A new article is stamped with the current user, the tuwen type, the creation time
            // and the template id. It gets no draft key until saveDraft finds it non-empty.
            ArticleModel model = new ArticleModel();
            model.setUserId(Account.getCurrentUserId());
            model.setProductType("tuwen");
            model.setCreateTime(FormatUtils.formatDateTime(new Date()));
            model.setTemplateId(templateId);
            showArticle(model);
            // The picker opens at once only on first creation, not again when the activity is
            // recreated.
            if (pickImagesFirst && savedInstanceState == null) {
                pickImages(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The article itself lives in its draft; only the key and the launch settings are kept.
        saveDraft();
        outState.putString(KEY_WORK_NO, workNo);
        // The key exists only after saveDraft has stored the article. An empty new article has no
        // key, so after recreation it is rebuilt as a fresh empty one.
        if (article != null && article.getLocalDbKey() != null) {
            outState.putLong(KEY_DRAFT_ID, article.getLocalDbKey());
        }
        outState.putLong(KEY_GROUP_ID, groupId);
        // A template id of 0 is stored as null so that onCreate reads it back as 0.
        outState.putString(KEY_TEMPLATE_ID, templateId > 0 ? String.valueOf(templateId) : null);
        outState.putBoolean(KEY_SHOW_WORKS, showWorksAfterCreate);
        outState.putBoolean(KEY_KEEP_DRAFT, keepDraft);
        outState.putString(KEY_COPY_WORK_NO, copyWorkNo);
        outState.putInt(KEY_INSERT_INDEX, insertIndex);
        outState.putInt(KEY_CHANGE_INDEX, changeIndex);
    }

    /**
     * A null model, for example a draft key with no stored row, shows a toast and closes the
     * screen.
     */
    private void showArticle(ArticleModel model) {
        if (model == null) {
            showShortToast("草稿不存在!");
            finish();
            return;
        }
        article = model;
        // The section list is made non-null here, so the adapter and sections() can change it
        // directly.
        if (article.getDraftContents() == null) {
            article.setDraftContents(new ArrayList<>());
        }
        adapter.setArticle(article);
        adapter.notifyDataSetChanged();
        updateEmptyTip();
    }

    private void updateEmptyTip() {
        if (emptyView != null) {
            emptyView.setVisibility(sections().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the article's own list, so adding, removing or swapping through it changes the
     * article. With no article or no list it returns a fresh empty list that nothing keeps.
     */
    private List<SectionModel> sections() {
        return article == null || article.getDraftContents() == null ? new ArrayList<>() : article.getDraftContents();
    }

    /**
     * Builds a new Retrofit service on every call, using the shared OkHttp client and Gson
     * conversion; the worker threads call it.
     */
    private MainApiService apiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        return retrofit.create(MainApiService.class);
    }

    /**
     * The server copy of workNo, read on a worker thread.
     */
    private void loadWork() {
        // With no network the screen closes at once, since there is nothing to edit.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            finish();
            return;
        }
        // Paired with removeCoverOnUi in onMessage, which runs for both the loaded and the failed
        // message.
        showTransparentCover();
        // The user id is read on the main thread before the worker starts.
        final String userId = Account.getCurrentUserId();
        new Thread(() -> {
            try {
                // execute is the blocking Retrofit call, which is why this runs on its own thread.
                Response<ResultData<ArticleModel>> response = apiService().getWorkInfo(new ReqWork(userId, workNo)).execute();
                ResultData<ArticleModel> result = response.body();
                if (result != null && result.isSuccess() && result.data != null) {
                    ArticleModel model = result.data;
                    // buildDraftContents runs on the worker thread before the model is handed
                    // over. The user id, work number and type are then set from this screen's
                    // values, so later saves and syncs refer to this work.
                    model.buildDraftContents();
                    model.setUserId(userId);
                    model.setWorkNo(workNo);
                    model.setProductType("tuwen");
                    handler.sendMessage(handler.obtainMessage(MSG_WORK_LOADED, model));
                } else {
                    // A failed result passes its description, or null; onMessage replaces null
                    // with a generic message.
                    handler.sendMessage(handler.obtainMessage(MSG_LOAD_FAILED, result != null ? result.getResultdesc() : null));
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, e);
                // An exception sends no text, so the generic message is shown and the screen
                // closes.
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        }).start();
    }

    /**
     * Keeps the article as a local draft (nothing is kept for an empty new article).
     */
    private void saveDraft() {
        // Skipped while publishing. The worker thread is updating the article and at its end
        // either saves or deletes the draft, so a save from here could store a half-updated
        // article or restore a deleted draft.
        if (article == null || publishing) {
            return;
        }
        ArticleDaoSession dao = getDao();
        if (dao == null) {
            return;
        }
        // Empty means no sections, no title and no local cover.
        boolean empty = sections().isEmpty() && TextUtils.isEmpty(article.getTitle())
                && TextUtils.isEmpty(article.getLocalCover());
        // An empty article that was never stored stays unstored, so opening and leaving a new
        // editor leaves no draft. An empty article that is already stored is still saved, so its
        // row reflects the clearing.
        if (empty && article.getLocalDbKey() == null) {
            return;
        }
        // Read before saving, because the save gives a new article its key and the event name
        // depends on whether it had one.
        boolean isNew = article.getLocalDbKey() == null;
        try {
            ArticleDrafts.saveDraft(article, dao);
            // Other screens are told whether a draft was created or changed.
            MessageEvent.postAction(isNew ? MessageEvent.EventName.ARTICLE_DRAFT_SAVED : MessageEvent.EventName.ARTICLE_DRAFT_UPDATED);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
        }
    }

    /**
     * Common end of every edit: redraw the list, refresh the empty tip, then persist the draft.
     */
    private void onArticleChanged() {
        adapter.notifyDataSetChanged();
        updateEmptyTip();
        saveDraft();
    }

    /**
     * Largest number of picture sections: the member limit for members, else the normal one (0 =
     * no limit known).
     */
    private int maxImageCount() {
        // The pair holds the normal limit first and the member limit second.
        Pair<Integer, Integer> counts = GuideTipPrefs.getInstance().getArticleSectionMaxCounts();
        if (counts == null) {
            return 0;
        }
        // Example: counts (20, 50) give 50 for a member and 20 otherwise. Counts (20, 0) give 20
        // to everyone, and a null first value gives 0 to non-members.
        return isMember() && counts.second != null && counts.second > 0 ? counts.second : (counts.first == null ? 0 : counts.first);
    }

    /**
     * Counts sections that have either a local picture or an uploaded one; text-only sections do
     * not count.
     */
    private int imageSectionCount() {
        int count = 0;
        for (SectionModel section : sections()) {
            if (!TextUtils.isEmpty(section.getImgLocal()) || !TextUtils.isEmpty(section.getImgUrl())) {
                count++;
            }
        }
        return count;
    }

    private void pickImages(int index) {
        // With no known limit the picker still allows up to 9. Example: a limit of 20 with 15
        // picture sections leaves 5, so the picker allows min(5, 9) = 5; with 20 already present,
        // the toast shows and nothing opens.
        int max = maxImageCount();
        int left = max > 0 ? max - imageSectionCount() : 9;
        if (left <= 0) {
            showShortToast("最多" + max + "张图片");
            return;
        }
        // Stored so that onActivityResult knows where to insert the returned pictures; it is also
        // kept across recreation.
        insertIndex = index;
        startActivityForResult(PickerActivity.createIntent(this, 1, Math.min(left, 9), CustomSize.ArticleSize, false, "tuwen"), REQUEST_ADD_IMAGES);
    }

    private void addTextSection(int index) {
        SectionModel section = new SectionModel(null, index, "");
        // Clamped to the range 0..size, so an index past the end appends and a negative one
        // inserts first.
        index = Math.max(0, Math.min(index, sections().size()));
        sections().add(index, section);
        // The draft is saved before the editor opens, so the new empty section is kept even if the
        // text editor returns no result.
        onArticleChanged();
        // The editor returns the section and its index through REQUEST_EDIT_SECTION.
        RichTextEditActivity.startEditSectionAt(this, REQUEST_EDIT_SECTION, article.getWorkNo(), section,
                TEXT_MAX_COUNT, index, RichTextEditActivity.TextEditStyle.STYLE_RICH);
    }

    /**
     * Maps a popup item id to an action at the given section index; unknown ids do nothing.
     */
    private void onAddChoice(int itemId, int index) {
        if (itemId == R.id.btn_add_image) {
            pickImages(index);
        } else if (itemId == R.id.btn_add_text) {
            addTextSection(index);
        } else if (itemId == R.id.btn_add_collage) {
            // Several pictures at once, one section each.
            pickImages(index);
        }
    }

    // ---- ArticleEditAdapter.SectionEditListener ----

    @Override
    public void onSectionBound(@NonNull ArticleEditAdapter.SectionViewHolder holder) {
    }

    /**
     * Offers every picture section as a cover choice, with the article's current cover marked as
     * selected. The choice comes back as REQUEST_COVER, and a null intent from createIntent opens
     * nothing.
     */
    @Override
    public void onCoverClicked() {
        ArrayList<CoverImageSelectActivity.ImageMode> images = new ArrayList<>();
        for (SectionModel section : sections()) {
            if (!TextUtils.isEmpty(section.getImgLocal()) || !TextUtils.isEmpty(section.getImgUrl())) {
                images.add(new CoverImageSelectActivity.ImageMode(section.getImgId(), section.getImgLocal(), null,
                        section.getImgUrl(), section.getImgLocal()));
            }
        }
        CoverImageSelectActivity.ImageMode selected = new CoverImageSelectActivity.ImageMode(article.getCoverPicId(),
                article.getLocalCover(), null, article.getCoverPic(), article.getLocalOriginCover());
        Intent intent = CoverImageSelectActivity.createIntent(this, selected, images, "tuwen");
        if (intent != null) {
            startActivityForResult(intent, REQUEST_COVER);
        }
    }

    /**
     * Opens the plain-text editor on the title with the 30-character limit; publish also calls it
     * when the title is empty. The text comes back as REQUEST_EDIT_TITLE.
     */
    @Override
    public void onTitleClicked() {
        RichTextEditActivity.startEditText(this, REQUEST_EDIT_TITLE, article.getWorkNo(), article.getTitle(),
                TITLE_MAX_COUNT, false, "标题", RichTextEditActivity.TextEditStyle.STYLE_PLAIN);
    }

    @Override
    public void onMusicClicked() {
        // The current music, if any, is passed so the picker can show it as chosen; its title is
        // passed for both name arguments.
        ArticleModel.WorkMusic music = article.getMusic();
        MusicCategory.Music current = music == null ? null : new MusicCategory.Music(music);
        String name = music == null ? null : music.getTitle();
        Intent intent = NormalActivity.createMusicIntent(this, "tuwen", name, name, current);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_MUSIC);
        }
    }

    /**
     * A tap on a section row behaves like a tap on its text.
     */
    @Override
    public void onSectionItemClicked(@NonNull ArticleEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int idx) {
        onSectionTextClicked(holder, section);
    }

    @Override
    public void onSectionIconClicked(@NonNull ArticleEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int idx) {
        // The position is found in the current list rather than taken from idx, and it is kept in
        // changeIndex. The picker returns one picture through REQUEST_CHANGE_IMAGE.
        changeIndex = sections().indexOf(section);
        startActivityForResult(PickerActivity.createIntent(this, 1, 1, CustomSize.ArticleSize, false, "tuwen"), REQUEST_CHANGE_IMAGE);
    }

    @Override
    public void onSectionTextClicked(@NonNull ArticleEditAdapter.SectionViewHolder holder, @NonNull SectionModel section) {
        // A section that is no longer in the list opens nothing.
        int index = sections().indexOf(section);
        if (index < 0) {
            return;
        }
        // The index is passed along and returned with the result; that is how onActivityResult
        // knows which section's text to replace.
        RichTextEditActivity.startEditSectionAt(this, REQUEST_EDIT_SECTION, article.getWorkNo(), section,
                TEXT_MAX_COUNT, index, RichTextEditActivity.TextEditStyle.STYLE_RICH);
    }

    @Override
    public void onSectionDown(@NonNull ArticleEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int idx) {
        int index = sections().indexOf(section);
        // Moves only when a next section exists. Example: in a list of 3, index 1 swaps with 2,
        // while index 2 stays where it is.
        if (index >= 0 && index < sections().size() - 1) {
            Collections.swap(sections(), index, index + 1);
            onArticleChanged();
        }
    }

    @Override
    public void onSectionUp(@NonNull ArticleEditAdapter.SectionViewHolder holder, @NonNull SectionModel section, int idx) {
        int index = sections().indexOf(section);
        // The first section cannot move up.
        if (index > 0) {
            Collections.swap(sections(), index, index - 1);
            onArticleChanged();
        }
    }

    @Override
    public void onSectionDelete(@NonNull ArticleEditAdapter.SectionViewHolder holder, @NonNull final SectionModel section, int idx) {
        // Asks first. The section is removed by its uuid only on confirm, and cancel leaves the
        // list unchanged.
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), "删除这一段?", "取消", "删除",
                new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(String senderId, String tag) {
                        adapter.removeSection(section.getUuid());
                        onArticleChanged();
                    }

                    @Override
                    public void onCancelClick(String senderId, String tag) {
                    }
                });
    }

    @Override
    public void onAddClicked(final int idx, View msgAlignHolder) {
        // A popup anchored on the given view with three choices. The multi-picture choice goes to
        // the same picker, which adds one section per returned picture.
        PopupMenu menu = new PopupMenu(this, msgAlignHolder);
        menu.getMenu().add(Menu.NONE, R.id.btn_add_image, 0, "图片");
        menu.getMenu().add(Menu.NONE, R.id.btn_add_text, 1, "文字");
        menu.getMenu().add(Menu.NONE, R.id.btn_add_collage, 2, "多张图片");
        menu.setOnMenuItemClickListener(item -> {
            onAddChoice(item.getItemId(), idx);
            return true;
        });
        menu.show();
    }

    @Override
    public void onAddSectionMenuAt(int idx) {
        // The section menu at idx goes straight to the picker for that position.
        pickImages(idx);
    }

    @Override
    public void onAddPopItemSelected(int id_) {
        // Items picked from this popup always insert at the end of the list.
        onAddChoice(id_, sections().size());
    }

    @Override
    public void onSectionMenuAt(int idx) {
    }

    @Override
    public void onSectionMenuOpened(int idx) {
    }

    // ---- results ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results that arrive before an article is shown, are ignored.
        if (resultCode != RESULT_OK || article == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_IMAGES: {
                // The picker returns local paths under this extra; nothing changes if it returns
                // none.
                ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("IMAGE_ASSET_LIST");
                if (paths == null || paths.isEmpty()) {
                    return;
                }
                // insertIndex may be out of range after deletes, so it is clamped to the current
                // size. Example: insertIndex 5 with 3 sections and two paths adds them at 3 and 4,
                // keeping their picked order.
                int index = Math.max(0, Math.min(insertIndex, sections().size()));
                for (String path : paths) {
                    sections().add(index, new SectionModel(path, index, ""));
                    index++;
                }
                // The first new picture becomes the cover only when the article has neither a
                // local cover nor an uploaded one.
                if (TextUtils.isEmpty(article.getLocalCover()) && TextUtils.isEmpty(article.getCoverPic())) {
                    article.setLocalCover(paths.get(0));
                    article.setLocalOriginCover(paths.get(0));
                }
                onArticleChanged();
                break;
            }
            case REQUEST_CHANGE_IMAGE: {
                ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("IMAGE_ASSET_LIST");
                // changeIndex must still be within the current list; otherwise the result is
                // dropped.
                if (paths == null || paths.isEmpty() || changeIndex < 0 || changeIndex >= sections().size()) {
                    return;
                }
                SectionModel section = sections().get(changeIndex);
                // The new local picture replaces the old one. The id and urls are cleared so that
                // publishing uploads it again, because uploadAndSync skips only sections whose id
                // is above 0.
                section.setImgLocal(paths.get(0));
                section.setImgCache(null);
                section.setImgId(0);
                section.setImgUrl(null);
                section.setOrigImgUrl(null);
                // Reset so that a later stray result cannot change the same section.
                changeIndex = -1;
                onArticleChanged();
                break;
            }
            case REQUEST_EDIT_SECTION: {
                SectionModel edited = data == null ? null : data.getParcelableExtra(RichTextEditActivity.KEY_RESULT_SECTION);
                // Only the returned text is copied into the section at that index; the rest of the
                // section stays as it was.
                int index = data == null ? -1 : data.getIntExtra(RichTextEditActivity.KEY_RESULT_INDEX, -1);
                if (edited == null || index < 0 || index >= sections().size()) {
                    return;
                }
                sections().get(index).setText(edited.getText());
                onArticleChanged();
                break;
            }
            case REQUEST_EDIT_TITLE: {
                // The share title follows the title, and a missing extra sets both to null.
                String title = data == null ? null : data.getStringExtra(RichTextEditActivity.KEY_RESULT_STRING);
                article.setTitle(title);
                article.setShareTitle(title);
                onArticleChanged();
                break;
            }
            case REQUEST_MUSIC: {
                MusicCategory.Music music = data == null ? null : data.getParcelableExtra(MusicConfig.SELECTED_MUSIC_EXTRA);
                // No selection, or the no-music choice, clears the music.
                article.setMusic(music == null || music.isNoMusic() ? null : new ArticleModel.WorkMusic(music));
                onArticleChanged();
                break;
            }
            case REQUEST_COVER: {
                // A missing or empty cover result leaves the cover as it was.
                CoverImageSelectActivity.ImageMode cover = data == null ? null : data.getParcelableExtra(CoverImageSelectActivity.SELECTED_DATA_KEY);
                if (cover == null || cover.isEmpty()) {
                    return;
                }
                article.setLocalCover(cover.filePath);
                article.setLocalOriginCover(cover.originalPath);
                // A cover cut from a local picture is uploaded on publishing.
                article.setCoverPicId(0);
                // Clearing the id and keys makes uploadAndSync upload the new cover, since it
                // uploads only when the id is 0 or less and the key is empty.
                article.setCoverOssKey(null);
                article.setCoverOrigOssKey(null);
                // The url from the result is kept as the displayed cover until an upload replaces
                // it.
                article.setCoverPic(cover.url);
                onArticleChanged();
                break;
            }
            default:
                break;
        }
    }

    // ---- publishing ----

    private void publish() {
        // A second tap while publishing is ignored.
        if (article == null || publishing) {
            return;
        }
        final String userId = Account.getCurrentUserId();
        // Checks run in this order: login, title, content, network. Each failure stops before
        // anything is uploaded.
        if (TextUtils.isEmpty(userId)) {
            goToLogin();
            return;
        }
        if (TextUtils.isEmpty(article.getTitle())) {
            showShortToast("请输入标题");
            // The title editor opens right away so the missing title can be entered.
            onTitleClicked();
            return;
        }
        if (sections().isEmpty()) {
            showShortToast("请添加内容");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        // The draft is saved before the flag is set, because saveDraft does nothing once
        // publishing is true.
        saveDraft();
        publishing = true;
        showTransparentCover();
        // New means the article has no work number yet. The sync then creates the work, and this
        // flag later selects the create event and the copy and circle steps.
        final boolean isNew = TextUtils.isEmpty(article.getWorkNo());
        new Thread(() -> {
            String error = uploadAndSync(userId, isNew);
            if (error == null) {
                // arg1 carries isNew as 1 or 0 across to the main thread.
                handler.sendMessage(handler.obtainMessage(MSG_PUBLISHED, isNew ? 1 : 0, 0));
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_PUBLISH_FAILED, error));
            }
        }).start();
    }

    /**
     * Worker thread: uploads the local pictures and the cover, then syncs the work. Returns null
     * on success, else the message to show.
     */
    private String uploadAndSync(String userId, boolean isNew) {
        // Each section's picture is uploaded in list order, preferring the cached path over the
        // local one. Sections with no picture, or with an id above 0, are skipped, so a retry
        // uploads only what is still missing.
        for (SectionModel section : sections()) {
            String path = TextUtils.isEmpty(section.getImgCache()) ? section.getImgLocal() : section.getImgCache();
            if (TextUtils.isEmpty(path) || section.getImgId() > 0) {
                continue;
            }
            ResultData<Asset> uploaded = UploadTokenManager.uploadImage(this, path, userId, "tuwen", UploadHelper.TYPE_WORK_PHOTO);
            if (uploaded == null || uploaded.data == null) {
                // Marks the section (error tip) until a later upload succeeds.
                section.setTextBold(1);
                // The first failure stops the loop; pictures already uploaded keep their ids for
                // the next attempt.
                return "图片上传失败!";
            }
            section.setTextBold(0);
            // The returned photo id becomes the section's id, so later publishes skip this
            // picture.
            section.setImgId(FormatUtils.toInt(uploaded.data.getPhotoid()));
            section.setImgUrl(uploaded.data.getPic());
        }
        // The cover is handled only when it has neither an id nor a stored key, that is, when it
        // is neither uploaded nor taken from an uploaded picture yet.
        if (article.getCoverPicId() <= 0 && TextUtils.isEmpty(article.getCoverOssKey())) {
            if (!TextUtils.isEmpty(article.getLocalCover())) {
                // The cover (and the picture it was cut from) go to the store; the work names
                // them by their keys (cover_ossfile, cover_orig_ossfile).
                UploadHelper.ImageBean cover = new UploadHelper.ImageBean(article.getLocalCover());
                BaseResult uploaded = UploadTokenManager.uploadWorkPhoto(this, cover);
                if (uploaded == null || !uploaded.isSuccess() || TextUtils.isEmpty(cover.ossKey)) {
                    return "封面上传失败!";
                }
                UploadHelper.ImageBean original = cover;
                String originalPath = article.getLocalOriginCover();
                // The original is uploaded separately only when it is a different file; otherwise
                // both keys name the same upload.
                if (!TextUtils.isEmpty(originalPath) && !originalPath.equals(article.getLocalCover())) {
                    original = new UploadHelper.ImageBean(originalPath);
                    uploaded = UploadTokenManager.uploadWorkPhoto(this, original);
                    if (uploaded == null || !uploaded.isSuccess() || TextUtils.isEmpty(original.ossKey)) {
                        return "封面上传失败!";
                    }
                }
                article.setCoverOssKey(cover.ossKey);
                article.setCoverOrigOssKey(original.ossKey);
                article.setCoverPic(cover.pic);
            } else {
                // Without a cover of its own the first picture is the cover.
                for (SectionModel section : sections()) {
                    // The first section with an uploaded picture supplies the cover id and url; if
                    // there is none, the cover stays unset.
                    if (section.getImgId() > 0) {
                        article.setCoverPicId(section.getImgId());
                        article.setCoverPic(section.getImgUrl());
                        break;
                    }
                }
            }
        }
        // An exception anywhere in the sync or the template call ends in the generic failure
        // message.
        try {
            ReqSyncWork request = new ReqSyncWork(userId);
            request.loadFromModel(article);
            // copyWorkNo is sent only with the sync that creates the work.
            if (isNew && !TextUtils.isEmpty(copyWorkNo)) {
                request.setCopyWorkno(copyWorkNo);
            }
            Response<ResultData<ArticleModel>> response = apiService().syncWork(request).execute();
            ResultData<ArticleModel> result = response.body();
            // The reply must contain a work number. Without one, the server's description is
            // returned, or the generic message if it has none.
            if (result == null || !result.isSuccess() || result.data == null || TextUtils.isEmpty(result.data.getWorkNo())) {
                return result != null && !TextUtils.isEmpty(result.getResultdesc()) ? result.getResultdesc() : "发布失败!";
            }
            article.setWorkNo(result.data.getWorkNo());
            article.setWorkUrl(result.data.getWorkUrl());
            // The share url is replaced only when the reply contains one.
            if (!TextUtils.isEmpty(result.data.getShareUrl())) {
                article.setShareUrl(result.data.getShareUrl());
            }
            // The page template chosen before editing goes to the new work.
            if (isNew && article.getTemplateId() > 0) {
                Map<String, Object> params = DataHelper.createParams(userId);
                params.put("workno", article.getWorkNo());
                params.put("templateid", article.getTemplateId());
                Response<BaseResult> changed = apiService().modifyWorkTemplate(params).execute();
                // A template that fails to apply only logs a warning, and the publish still counts
                // as a success.
                if (changed.body() == null || !changed.body().isSuccess()) {
                    AppLog.warn(TAG, "template not applied: " + article.getTemplateId());
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            return "发布失败!";
        }
        // After a successful sync the draft is either saved again, now with the work number, or
        // deleted along with the model's key.
        ArticleDaoSession dao = getDao();
        if (dao != null) {
            if (keepDraft) {
                ArticleDrafts.saveDraft(article, dao);
            } else {
                ArticleDrafts.deleteDrafts(article, dao);
                article.setLocalDbKey(null);
            }
        }
        return null;
    }

    /**
     * Runs from onMessage after a successful publish. It clears the flag and the cover, posts
     * events, posts a new work to the circle, opens the work's page and closes the editor.
     */
    private void onPublished(boolean isNew) {
        publishing = false;
        removeCoverOnUi();
        showShortToast("发布成功");
        // Events carry the work number; an edited work is announced as a draft update.
        MessageEvent.postActionWithData(isNew ? MessageEvent.EventName.ARTICLE_WORKS_CREATE : MessageEvent.EventName.ARTICLE_DRAFT_UPDATED, article.getWorkNo());
        if (!keepDraft) {
            MessageEvent.postAction(MessageEvent.EventName.ARTICLE_DRAFT_DELETED);
        }
        if (isNew && !TextUtils.isEmpty(copyWorkNo)) {
            MessageEvent.postAction(MessageEvent.EventName.SIMILAR_SYNC);
        }
        // Only a new work is posted into the circle given at launch.
        if (isNew && groupId > 0) {
            SocialRequests.joinCircle(Account.getCurrentUserId(), groupId, article.getWorkNo(), null);
        }
        if (showWorksAfterCreate) {
            ArticlesActivity.startFromOutside(this, 0);
        }
        WebViewWorksActivity.launch(this, article, null);
        finish();
    }

    @Override
    public void onMessage(Message msg) {
        // Dispatches the worker threads' results by message code; each case first removes the
        // cover that loadWork or publish showed.
        switch (msg.what) {
            case MSG_WORK_LOADED:
                removeCoverOnUi();
                showArticle((ArticleModel) msg.obj);
                break;
            case MSG_LOAD_FAILED:
                removeCoverOnUi();
                showShortToast(msg.obj != null ? msg.obj.toString() : "获取作品失败!");
                // A load failure closes the editor, since there is no article to show.
                finish();
                break;
            case MSG_PUBLISHED:
                onPublished(msg.arg1 == 1);
                break;
            case MSG_PUBLISH_FAILED:
                // On failure the editor stays open. The flag is cleared, the list is redrawn to
                // show any marked section, and the draft is saved with the ids gained so far.
                publishing = false;
                removeCoverOnUi();
                adapter.notifyDataSetChanged();
                saveDraft();
                showShortToast(msg.obj != null ? msg.obj.toString() : "发布失败!");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while publishing, so the screen cannot close during the upload.
        if (publishing) {
            return;
        }
        // Leaving saves the draft first.
        saveDraft();
        super.onBackPressed();
    }
}
