/*
 * Shows one author's profile page: a header with the avatar, a blurred copy of it as background,
 * nickname, follow and fan counts and a follow button, above a pull-to-refresh list of the
 * author's works fetched 20 at a time. onCreate reads the author's open uid, and optionally a full
 * author object, from saved state or intent extras, then either binds that author or fetches it,
 * and always loads the first page of works. Network results for the author, works, follow and like
 * requests are posted as message codes that onMessage handles on the page. The loadingAuthor,
 * loadingWorks, followInProgress and workActionInProgress flags make repeated calls return early
 * while a request is running. The works field is the list shown by the adapter: a refresh replaces
 * its contents, and load-more appends to it.
 */
package com.pririto.custom.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.PhotoDetailFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.User;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.main.SocialWorksAdapter;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.FollowStateView;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserActivity extends BaseActivity {
    private final static String TAG = "UserActivity";

    /**
     * Extra keys shared by the start helpers, onSaveInstanceState and readArguments, so a saved
     * state bundle is read the same way as the launch intent.
     */
    private static final String OPEN_UID_KEY = "EXTRA_OPEN_UID";
    private static final String AUTHOR_KEY = "EXTRA_AUTHOR";
    private static final String FROM_GROUP_KEY = "EXTRA_FROM_GROUP";

    /**
     * Message codes posted by the network callbacks and dispatched in onMessage; each pair or
     * triple covers one request type.
     */
    private static final int MSG_AUTHOR_LOADED = 11;
    private static final int MSG_AUTHOR_FAILED = 12;

    private static final int MSG_WORKS_REFRESHED = 41;
    private static final int MSG_WORKS_APPENDED = 42;
    private static final int MSG_WORKS_FAILED = 43;

    private static final int MSG_FOLLOW_AUTHOR_DONE = 51;
    private static final int MSG_FOLLOW_AUTHOR_FAILED = 52;
    private static final int MSG_FOLLOW_REQUEST_CODE = 20;

    private static final int MSG_LIKE_WORK_START = 71;
    private static final int MSG_LIKE_WORK_DONE = 72;
    private static final int MSG_LIKE_WORK_FAILED = 73;

    private String openUid;//作者uid
    private AuthorBean author;//作者信息

    private int fromGroup;//来源分组ID

    /**
     * Open id of the signed-in account, read once in onCreate; bindAuthor compares it to openUid
     * to hide the follow button on the user's own page, and openGroup passes it on.
     */
    private String loginUid;

    View toolbar;

    ImageView userBgImage;

    ImageView backImage;

    ImageView avatarImage;

    TextView nicknameText;

    TextView signatureText;

    TextView followCountText;

    TextView fansCountText;

    FollowStateView followStateView;

    PullLoadMoreRecyclerView worksList;

    View titleBarRoot;

    AppBarLayout appBarLayout;

    ImageView titleAvatarImage;

    TextView titleNicknameText;

    View titleLine;

    /**
     * Backing list for the adapter. Its last item's sort key is the cursor that loadMoreWorks
     * sends for the next page.
     */
    private final List<SocialWorksMode> works = new ArrayList<>();
    private SocialWorksAdapter worksAdapter = new SocialWorksAdapter(true);

    /**
     * Set to true just before a request is sent and back to false in onMessage, so a
     * pull-to-refresh and a load-more cannot run two works requests at once.
     */
    private boolean loadingWorks;
    private boolean loadingAuthor;

    private ImageOptions imageListener;

    /**
     * Busy flags for the follow and like requests; while set, followAuthor or likeWork returns
     * without sending anything.
     */
    private boolean followInProgress;
    private boolean workActionInProgress;

    /**
     * Url whose blurred image is the current header background; the avatar callbacks compare
     * against it so the same image is not blurred twice.
     */
    private String loadedBgUrl;

    /**
     * Does nothing when the context or author is null or the author has no open uid. Passing the
     * whole author lets onCreate bind the header at once, without fetching it.
     */
    public static void start(Context context, AuthorBean author) {
        if (context == null || author == null || TextUtils.isEmpty(author.getOpenUid())) {
            return;
        }
        Intent i = new Intent(context, UserActivity.class);
        Bundle b = new Bundle(1);
        b.putParcelable(AUTHOR_KEY, author);
        i.putExtras(b);
        context.startActivity(i);
    }

    /**
     * Any positive intentFrom adds FLAG_ACTIVITY_NEW_TASK. fromGroup is later compared in
     * openGroup against the group of a tapped work.
     */
    public static void startWithUid(Context context, String openUid, int fromGroup, int intentFrom) {
        if (context == null || TextUtils.isEmpty(openUid)) {
            return;
        }
        Intent i = new Intent(context, UserActivity.class);
        if(intentFrom > 0){
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle b = new Bundle(2);
        b.putString(OPEN_UID_KEY, openUid);
        b.putInt(FROM_GROUP_KEY, fromGroup);
        b.putInt("INTENT_FROM", intentFrom);
        i.putExtras(b);
        context.startActivity(i);
    }

    /**
     * Shrinks the image to fit within 128x128 before blurring so the blur has few pixels to
     * process. For a 1080x720 avatar, xScale is about 0.1185 and yScale about 0.178, so the factor
     * is 0.1185 and the bitmap becomes 128x85. When the factor is 0.9 or more, for example 2.0 for
     * a 64x64 image, the image is not enlarged; a mutable copy is blurred instead of the original.
     * loadedBgUrl changes only after a blur succeeds, and any exception leaves the old background
     * in place.
     */
    private void setBackgroundBitmap(String url, Bitmap originBitmap) {
        if (originBitmap == null || originBitmap.isRecycled()) {
            return;
        }
        try {
            Bitmap temp = originBitmap;

            float factor = 1.0f;
            float xScale = (float) 128 / originBitmap.getWidth();
            float yScale = (float) 128 / originBitmap.getHeight();
            factor = Math.min(xScale, yScale);
            if (factor < 0.9f) {
                int w = Math.round(originBitmap.getWidth() * factor);
                int h = Math.round(originBitmap.getHeight() * factor);
                temp = Bitmap.createScaledBitmap(originBitmap, w, h, false);
            } else {
                temp = originBitmap.copy(originBitmap.getConfig(), true);
            }
            final Bitmap newBitmap = BitmapUtils.fastBlur(temp, 16, true);
            if (newBitmap == null || newBitmap.isRecycled()) {
                return;
            }
            loadedBgUrl = url;
            userBgImage.setImageBitmap(newBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the uid, the source group and the author, which may still be null. After the activity
     * is recreated, readArguments gets everything back from this bundle, and the author need not
     * be fetched again.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(OPEN_UID_KEY, openUid);
        outState.putInt(FROM_GROUP_KEY, fromGroup);
        outState.putParcelable(AUTHOR_KEY, author);

        super.onSaveInstanceState(outState);
    }

    /**
     * Saved state takes priority over the intent extras. Without an open uid the page shows an
     * error toast and closes before any layout is set. bindViews must run before setupStatusBar
     * and setupList, which use the bound views. loginUid is read before bindAuthor, which compares
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        readArguments(bundle);

        if(TextUtils.isEmpty(openUid)){
            showShortToast("数据错误!");
            closePage();
            return;
        }

        setContentView(R.layout.activity_user);
        bindViews();

        setupStatusBar();

        loginUid = Account.getCurrentOpenid();

        setupList();

        //显示作者信息
        if(author == null){
            loadAuthor(openUid);
        }else{
            bindAuthor();
        }

        // The first page always uses key 0, which routes the result to MSG_WORKS_REFRESHED.
        loadWorks(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every click is sent to onViewClicked, which drops rapid repeats and dispatches by view id.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        userBgImage = (ImageView) findViewById(R.id.img_user_bg);
        backImage = (ImageView) findViewById(R.id.img_back);
        avatarImage = (ImageView) findViewById(R.id.img_user_avatar);
        nicknameText = (TextView) findViewById(R.id.txt_user_nickname);
        signatureText = (TextView) findViewById(R.id.txt_user_individual_signature);
        followCountText = (TextView) findViewById(R.id.txt_user_follow);
        fansCountText = (TextView) findViewById(R.id.txt_user_fans);
        followStateView = (FollowStateView) findViewById(R.id.txt_follow);
        worksList = (PullLoadMoreRecyclerView) findViewById(R.id.data_list_layout);
        titleBarRoot = findViewById(R.id.title_bar_root);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        titleAvatarImage = (ImageView) findViewById(R.id.img_title_bar_avatar);
        titleNicknameText = (TextView) findViewById(R.id.txt_title_bar_nickname);
        titleLine = findViewById(R.id.txt_title_bar_line);

        backImage.setOnClickListener(v -> onViewClicked(v));
        avatarImage.setOnClickListener(v -> onViewClicked(v));
        followCountText.setOnClickListener(v -> onViewClicked(v));
        fansCountText.setOnClickListener(v -> onViewClicked(v));
        followStateView.setOnClickListener(v -> onViewClicked(v));
    }

    /**
     * When an author object is present, its open uid overrides the separate uid extra. fromGroup
     * is 0 when the key is missing.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        openUid = bundle.getString(OPEN_UID_KEY);//打开的作者ID
        author = bundle.getParcelable(AUTHOR_KEY);
        fromGroup = bundle.getInt(FROM_GROUP_KEY);

        if(author != null){
            openUid = author.getOpenUid();
        }
    }

    private void setupList() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> onAppBarOffset(appBarLayout, offset));

        // Load-more stays off until a returned page holds 20 items; onMessage then enables it.
        worksList.setLinearLayout();
        final int space = getResources().getDimensionPixelSize(R.dimen.space_9);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0, false).setTop(0).setBottom(space);
        worksList.addItemDecoration(itemDecoration);

        worksList.setPullRefreshEnable(true);
        worksList.setPushRefreshEnable(false);
        worksList.setFooterViewText("loading");

        LoadMoreListener loadMoreListener = new LoadMoreListener();
        worksList.setOnPullLoadMoreListener(loadMoreListener);

        worksList.setAdapter(worksAdapter);

        // A work tap opens its detail page along with this author's uid. Author taps are ignored
        // because this page already shows that author.
        worksAdapter.setListener(new SocialWorksAdapter.SocialWorksListener() {
            @Override
            public void onWorkClick(SocialWorksMode mode) {
                if (mode == null) {
                    return;
                }
                WorksDetailActivity.startWithOpenUid(UserActivity.this, mode.getWorkNo(), openUid);
            }

            @Override
            public void onAuthorClick(SocialWorksMode mode) {

            }

            @Override
            public void onLikeClick(SocialWorksMode mode) {
                likeWork(mode);
            }

            @Override
            public void onGroupClick(SocialWorksMode mode) {
                openGroup(mode);
            }
        });

        // The works adapter is given a fixed follow-button style value here; the value is passed
        // as it stands.
        followStateView.setShowMode(1);
    }

    /**
     * scrollVisible is the collapsed fraction, |offset| divided by the total scroll range. The
     * title avatar and nickname fade in only over the second half: at 0.75 the alpha is (0.75 -
     * 0.5) * 2 = 0.5. The back icon's selected state and the dark status-bar font switch only when
     * the fraction crosses 0.5, so ImmersionBar is not set up again on every offset. The divider
     * line shows only when the bar is fully collapsed.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int offset) {
        float totalHeight = appBarLayout.getTotalScrollRange() * 1.0f;
        float scrollVisible = Math.abs(offset) / totalHeight;
        float show = 0;
        if (scrollVisible > 0.5) {
            show = (scrollVisible - 0.5f) * 2;
            titleAvatarImage.setAlpha(show);
            titleNicknameText.setAlpha(show);
            if (!backImage.isSelected()) {
                backImage.setSelected(true);
                ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true).init();
            }
        } else {
            titleAvatarImage.setAlpha(0f);
            titleNicknameText.setAlpha(0f);
            if (backImage.isSelected()) {
                backImage.setSelected(false);
                ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(false).init();
            }
        }
        titleLine.setVisibility(scrollVisible == 1.0f ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The local loginUid shadows the field and holds the account's user id, not its open id.
     * Following is sent at once, while unfollowing asks for confirmation first. In both cases the
     * requested state is the opposite of the current isFollowed. On success the author is updated
     * in place with the returned follow status, and its fan count with the returned follow count.
     * An "AuthorInfo" event then goes to other screens before the message that lets onMessage
     * refresh the button.
     */
    private void followAuthor(AuthorBean author) {
        if (followInProgress) {
            return;
        }
        if (author == null || TextUtils.isEmpty(author.getOpenUid())) {
            showShortToast("数据错误!");
            return;
        }

        String loginUid = Account.getCurrentUserId();
        if (TextUtils.isEmpty(loginUid)) {
            goToLogin();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        WeakHandler handler = new WeakHandler(this);

        SocialRequests.FollowCallback actionListener = new SocialRequests.FollowCallback() {
            @Override
            public void onStart() {
                followInProgress = true;
                showTransparentCover();
            }

            @Override
            public void onSuccess(FollowInfo followInfo) {
                followInProgress = false;
                removeCoverOnUi();
                author.setFollowStatus(followInfo.getFollowStatus());
                author.setFansCount(followInfo.getFollowCount());
                MessageEvent.postEvent(new MessageEvent("AuthorInfo", author));
                Message.obtain(handler, MSG_FOLLOW_AUTHOR_DONE, followInfo).sendToTarget();
            }

            @Override
            public void onFailure(int error, String message) {
                followInProgress = false;
                removeCoverOnUi();
                Message.obtain(handler, MSG_FOLLOW_AUTHOR_FAILED, message).sendToTarget();
            }
        };

        // The dialog's confirm callback reads isFollowed again when tapped, so it always sends the
        // opposite of the state at that moment.
        if (author.isFollowed()) {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    SocialRequests.followUser(loginUid, author.getOpenUid(), !author.isFollowed(), actionListener);
                }

                @Override
                public void onCancel() {

                }
            };
            new ConfirmDialog(this, "取消关注?", listener).show();
        } else {
            SocialRequests.followUser(loginUid, author.getOpenUid(), !author.isFollowed(), actionListener);
        }
    }

    /**
     * The busy flag is set before the request is sent, so a second tap on any work during the
     * request is ignored. On success the tapped item is updated in place and posted, so onMessage
     * refreshes only that row, looked up by its work number.
     */
    private void likeWork(SocialWorksMode mode) {
        if (mode == null) {
            return;
        }
        if (workActionInProgress) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        String loginUid = Account.getCurrentUserId();
        if (TextUtils.isEmpty(loginUid)) {
            goToLogin();
            return;
        }

        workActionInProgress = true;

        final WeakHandler handler = new WeakHandler(this);

        SocialRequests.LikeCallback actionListener = new SocialRequests.LikeCallback() {
            @Override
            public void onStart() {
                workActionInProgress = true;
                handler.sendEmptyMessage(MSG_LIKE_WORK_START);
            }

            @Override
            public void onSuccess(CommentLikeState likeInfo) {
                workActionInProgress = false;
                mode.setLikeStatus(likeInfo.getLikeStatus());
                mode.setLikeCount(likeInfo.getLikeCount());
                final Message m = Message.obtain(handler, MSG_LIKE_WORK_DONE, mode);
                m.sendToTarget();
            }

            @Override
            public void onFailure(int error, String message) {
                workActionInProgress = false;
                Message.obtain(handler, MSG_LIKE_WORK_FAILED, message).sendToTarget();
            }
        };

        SocialRequests.likeWork(loginUid, mode.getWorkNo(), !mode.isLiked(), actionListener);
    }


    private void emptyHook(){

    }

    /**
     * Guarded by loadingAuthor. The request uses the common account parameters plus
     * author_openuid. It counts as success only when the body exists, reports success and carries
     * data. Otherwise the server's result description, which may be null, goes with the failure
     * message, and onMessage turns a null into a generic error toast.
     */
    private void loadAuthor(String openUid) {
        if (loadingAuthor) {
            return;
        }

        if (TextUtils.isEmpty(openUid)) {
            showShortToast("数据错误!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        loadingAuthor = true;

        Map<String, Object> parameters = DataHelper.createAccountParams();
        parameters.put("author_openuid", openUid);

        ActivityPresenter presenter = new ActivityPresenter(this);

        // Retrofit set up with Gson parsing and the shared OkHttp client.
        final Retrofit retrofit = new Retrofit.Builder()
                //使用gson进行解析
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.host.example/")
                .client(OkHttpUtil.getDefaultClient())
                .build();
        final SocialApi api = retrofit.create(SocialApi.class);

        Call<ResultData<AuthorBean>> call = api.getAuthorInfo(parameters);
        call.enqueue(new Callback<ResultData<AuthorBean>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<AuthorBean>> call, @NonNull Response<ResultData<AuthorBean>> response) {
                try {
                    ResultData<AuthorBean> body = response.body();
                    AuthorBean result = null;
                    if (body != null && body.isSuccess()) {
                        result = body.data;
                    }
                    if (result != null) {
                        Message msg = presenter.obtainMessage(MSG_AUTHOR_LOADED, result);
                        presenter.sendMessage(msg);
                    } else {
                        String message = null;
                        if (body != null) {
                            message = body.getResultdesc();
                        }
                        Message msg = presenter.obtainMessage(MSG_AUTHOR_FAILED, message);
                        presenter.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_AUTHOR_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<AuthorBean>> call, @NonNull Throwable e) {
                e.printStackTrace();
                presenter.sendEmptyMessage(MSG_AUTHOR_FAILED);
            }
        });

    }

    /**
     * lastKey 0 asks for a fresh first page; a positive key asks for works after that sort key.
     * When offline, only the refresh or load-more spinner is stopped, with no toast, and
     * loadingWorks is not set. The count of 20 matches the page-size check in onMessage that
     * decides whether more pages may exist.
     */
    private void loadWorks(long lastKey) {
        if (loadingWorks) {
            return;
        }
        if (TextUtils.isEmpty(openUid)) {
            showShortToast("数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            worksList.setPullLoadMoreCompleted();
            return;
        }
        loadingWorks = true;

        Map<String, Object> parameters = DataHelper.createAccountParams();
        parameters.put("author_openuid", openUid);
        parameters.put("key", lastKey);
        parameters.put("count", 20);

        ActivityPresenter presenter = new ActivityPresenter(this);

        final Retrofit retrofit = new Retrofit.Builder()
                //使用gson进行解析
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.host.example/")
                .client(OkHttpUtil.getDefaultClient())
                .build();
        final SocialApi api = retrofit.create(SocialApi.class);

        Call<ResultList<SocialWorksMode>> call = api.getAuthorWorks(parameters);
        call.enqueue(new Callback<ResultList<SocialWorksMode>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Response<ResultList<SocialWorksMode>> response) {
                try {
                    ResultList<SocialWorksMode> works = response.body();
                    List<SocialWorksMode> results = null;
                    if (works != null && works.isSuccess()) {
                        results = works.list;
                    }
                    if (results != null) {
                        // The key decides what happens to the result: a request with key 0
                        // replaces the list, while one sent with, say, key 1234 from loadMoreWorks
                        // is appended.
                        if (lastKey > 0) {
                            Message msg = presenter.obtainMessage(MSG_WORKS_APPENDED, results);
                            presenter.sendMessage(msg);
                        } else {
                            Message msg = presenter.obtainMessage(MSG_WORKS_REFRESHED, results);
                            presenter.sendMessage(msg);
                        }
                    } else {
                        String message = null;
                        if (works != null) {
                            message = works.getResultdesc();
                        }
                        Message msg = presenter.obtainMessage(MSG_WORKS_FAILED, message);
                        presenter.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_WORKS_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<SocialWorksMode>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_WORKS_FAILED);
            }
        });
    }

    /**
     * The inherited finishToMainIfRoot runs before this activity finishes.
     */
    private void closePage() {
        finishToMainIfRoot();
        finish();
    }

    /**
     * Fans list is type 2 and follows list is type 1. The nickname is empty if the author has not
     * been loaded yet.
     */
    private void openFans() {
        UsersActivity.startWithUid(this, openUid, author == null ? "" : author.getNickName(), 2);
    }

    private void openFollows() {
        UsersActivity.startWithUid(this, openUid, author == null ? "" : author.getNickName(), 1);
    }

    /**
     * If the tapped group is the group this page was opened from, finishing goes back to that
     * group instead of opening another copy of it on top.
     */
    private void openGroup(SocialWorksMode mode) {
        if (mode == null || mode.getGroup() == null) {
            return;
        }
        if (fromGroup == mode.getGroup().getGroupId()) {
            finish();
            return;
        }
        GroupActivity.start(this, mode.getGroup().getGroupId(), loginUid);
    }

    /**
     * With nothing loaded yet, a load-more falls back to a full reload, because there is no last
     * sort key to page from.
     */
    private void loadMoreWorks() {
        if (works.isEmpty()) {
            reloadWorks();
            return;
        }
        SocialWorksMode work = works.get(works.size() - 1);
        loadWorks(work.getSortKey());
    }

    private void reloadWorks() {
        loadWorks(0);
    }

    /**
     * Does nothing until an author is available. The counters and follow button are made visible
     * here because they are not shown before an author is bound.
     */
    private void bindAuthor() {
        if (author == null) {
            return;
        }

        followCountText.setVisibility(View.VISIBLE);
        fansCountText.setVisibility(View.VISIBLE);
        followStateView.setVisibility(View.VISIBLE);

        titleNicknameText.setText(FormatUtils.nullToEmpty(author.getNickName()));
        nicknameText.setText(FormatUtils.nullToEmpty(author.getNickName()));

        int emptyImage = R.drawable.default_avator_nologin;

        BitmapUtils.ImageLoadingListener listener = new BitmapUtils.ImageLoadingListener() {
            @Override
            public void onLoadStart(String url) {

            }

            @Override
            public void onLoadFailed(String url, FailType failType) {

            }

            @Override
            public void onLoadCancelled(String url) {

            }

            @Override
            public void onLoadComplete(String url, Bitmap loadedImage) {
                if (loadedBgUrl != null && loadedBgUrl.equals(url)) {
                    return;
                }
                setBackgroundBitmap(url, loadedImage);
            }
        };

        // The title avatar shows the default image until Glide delivers the real one in
        // onResourceReady.
        titleAvatarImage.setImageResource(emptyImage);
        String avatarUrl = author.getFacePic();
        Glide.with(this)
                .load(avatarUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // The drawable Glide decoded for the main avatar is reused for the title bar
                    // and, if it wraps a bitmap, for the blurred background. Returning false still
                    // lets Glide set the circle-cropped image into avatarImage.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        titleAvatarImage.setImageDrawable(resource);
                        if (loadedBgUrl == null || !loadedBgUrl.equals(avatarUrl)) {
                            if(resource instanceof BitmapDrawable){
                                final Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                setBackgroundBitmap(avatarUrl, bitmap);
                            }
                        }
                        return false;
                    }
                })
                .apply(RequestOptions.circleCropTransform().placeholder(emptyImage).error(emptyImage))
                .into(avatarImage);

        fansCountText.setText("粉丝 " + author.getFansCount());
        followCountText.setText("关注 " + author.getFollowUserCount());

        // openUid is non-empty here because onCreate closes the page otherwise. INVISIBLE hides
        // the follow button on one's own page but keeps its layout space.
        if (openUid.equals(loginUid)) {
            followStateView.setVisibility(View.INVISIBLE);
        } else {
            followStateView.setVisibility(View.VISIBLE);
            followStateView.setFollowState(author.getFollowStatus());
        }
    }

    /**
     * Opens the single avatar url in a full-screen PhotoDetailFragment dialog; an empty url is
     * ignored.
     */
    private void showAvatarDialog(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }

        DialogFragment textDialog = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        ArrayList<String> array = new ArrayList<>();
        array.add(avatarUrl);
        textDialog = PhotoDetailFragment.newInstance(array, null, avatarUrl, false, false);
        textDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);

        textDialog.show(fragmentManager, PhotoDetailFragment.class.getName());
    }

    /**
     * isRapidRepeat drops taps that come too quickly one after another, before any id is checked.
     */
    private void onViewClicked(View view) {
        if (isRapidRepeat()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.img_back) {
            closePage();
            return;
        }
        if (id == R.id.img_user_avatar) {
            if (author != null) {
                showAvatarDialog(author.getFacePic());
            }
            return;
        }

        if (id == R.id.txt_user_follow) {
            openFollows();
            return;
        }

        if (id == R.id.txt_user_fans) {
            openFans();
            return;
        }

        if (id == R.id.txt_follow) {
            followAuthor(author);
            return;
        }
    }

    /**
     * Runs on the main thread for each User event. When an account is signed in, the author is
     * fetched again so the follow state and counts match that account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        if (!TextUtils.isEmpty(Account.getCurrentUserId())) {
            loadAuthor(openUid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning false leaves status-bar setup to setupStatusBar, which uses ImmersionBar to treat
     * the toolbar as the title bar.
     */
    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public void setupStatusBar() {
        ImmersionBar.with(this).titleBar(toolbar).init();
    }

    /**
     * The back key-up is always consumed. It closes the page only when the inherited backPressed
     * flag was set, and the flag is cleared on every key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean back = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (back) {
                closePage();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Messages that arrive while the page is finishing are dropped. Each result case clears the
     * busy flag of its own request before touching views.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null || isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_AUTHOR_LOADED: {
                loadingAuthor = false;
                author = (AuthorBean) msg.obj;
                bindAuthor();
                break;
            }
            case MSG_AUTHOR_FAILED: {
                loadingAuthor = false;
                Object obj = msg.obj;
                String message = obj != null ? obj.toString() : "出错了";
                showShortToast(message);
                break;
            }

            // The start index is taken before the new items are added so the range insert is
            // correct. With 20 items shown and 7 returned, rows 20 to 26 are inserted and
            // load-more is switched off because 7 is fewer than 20. An empty page also switches it
            // off.
            case MSG_WORKS_APPENDED: {
                loadingWorks = false;
                List<SocialWorksMode> results = (List<SocialWorksMode>) msg.obj;
                int start = works.size();
                worksList.setPullLoadMoreCompleted();
                if (results == null || results.isEmpty()) {
                    worksList.setPushRefreshEnable(false);
                } else {
                    if (results.size() >= 20) {
                        worksList.setPushRefreshEnable(true);
                    } else {
                        worksList.setPushRefreshEnable(false);
                    }
                    works.addAll(results);
                    worksAdapter.notifyItemRangeInserted(start, results.size());
                }
                break;
            }
            // The list is cleared even when results are null, so a failed refresh response with no
            // list leaves it empty. The empty-state tip is enabled only after a refresh response.
            case MSG_WORKS_REFRESHED: {
                loadingWorks = false;
                List<SocialWorksMode> results = (List<SocialWorksMode>) msg.obj;
                worksList.setPullLoadMoreCompleted();
                if (results != null) {
                    if (results.size() >= 20) {
                        worksList.setPushRefreshEnable(true);
                    } else {
                        worksList.setPushRefreshEnable(false);
                    }
                } else {
                    worksList.setPushRefreshEnable(false);
                }
                works.clear();
                if (results != null) {
                    works.addAll(results);
                }
                worksAdapter.setWorks(works);
                worksAdapter.setEmptyTipVisible(true);
                worksAdapter.notifyDataSetChanged();
                break;
            }
            case MSG_WORKS_FAILED: {
                loadingWorks = false;
                worksList.setPullLoadMoreCompleted();

                Object obj = msg.obj;
                String message = obj != null ? obj.toString() : "出错了";
                showShortToast(message);
                break;
            }
            case MSG_FOLLOW_AUTHOR_FAILED: {
                followInProgress = false;

                Object obj = msg.obj;
                String message = obj != null ? obj.toString() : "出错了";
                showShortToast(message);
                break;
            }
            case MSG_FOLLOW_AUTHOR_DONE: {
                followInProgress = false;
                if (author != null && followStateView != null) {
                    followStateView.setFollowState(author.getFollowStatus());
                }
                break;
            }
            // A like shows a transparent cover when it starts, and the cover is removed on either
            // success or failure.
            case MSG_LIKE_WORK_START: {
                showTransparentCover();
                break;
            }
            case MSG_LIKE_WORK_DONE: {
                removeCoverOnUi();
                SocialWorksMode mode = (SocialWorksMode) msg.obj;
                if (mode != null && !TextUtils.isEmpty(mode.getWorkNo())) {
                    worksAdapter.notifyWorkChangedById(mode.getWorkNo());
                }
                break;
            }
            case MSG_LIKE_WORK_FAILED: {
                removeCoverOnUi();
                Object obj = msg.obj;
                String message = obj != null ? obj.toString() : "出错了";
                showShortToast(message);
                break;
            }
        }

    }

    /**
     * A pull-to-refresh also retries the author fetch when no author has been loaded yet, for
     * example after the first fetch failed.
     */
    private class LoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            if (author == null) {
                loadAuthor(openUid);
            }
            reloadWorks();
        }

        @Override
        public void onLoadMore() {
            loadMoreWorks();
        }
    }
}
