/*
 * Shows a paged list of either user accounts (followings, fans, group, or nickname search) or
 * e-card records (visitors, likes, stows), with the mode chosen by an integer type read from the
 * launch extras or saved state. onCreate checks that the extras the chosen type needs are present,
 * builds the title bar and list, and loads the first page unless in search mode. refresh and
 * loadMore call loadAuthors or loadEcards with sort key 0 or the last row's sort key, and those
 * network callbacks touch no views: they post MSG_* codes that onMessage handles to replace or
 * append the shared authors/ecards lists and to switch the load-more footer. The loading flag is
 * shared by both list loads and the stow request, so at most one of them is in flight. followBusy
 * guards follow toggles, and pendingReload defers an event-driven refresh until onResume.
 */
package com.pririto.custom.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.article.PhotoDetailFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.ecard.FolderECard;
import com.pririto.custom.ecard.FolderECardAdapter;
import com.pririto.custom.product.RequestAddStow;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.FollowStateView;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The static start helpers are the intended way in; each writes the extras that readArguments and
 * onCreate's per-type check expect.
 */
public class UsersActivity extends BaseActivity {

    /**
     * 我的关注
     */
    public static final int TYPE_FOLLOWING = 1;

    /**
     * 我的粉丝
     */
    public static final int TYPE_FANS = 2;

    /**
     * Group mode; onCreate accepts it only when the group id extra is above 0, and startGroup is
     * the launcher that sets this type.
     */
    public static final int TYPE_GROUP = 3;

    /**
     * user query
     */
    public static final int TYPE_SEARCH = 4;

    /**
     * 谁访问了我
     */
    public static final int TYPE_VISITORS = 11;

    /**
     * 谁赞了我的
     */
    public static final int TYPE_LIKES = 12;

    /**
     * 谁收藏了我的
     */
    public static final int TYPE_FAVORITES = 13;

    /**
     * Log tag; no call shown here uses it.
     */
    private static final String TAG = "UsersActivity";

    /**
     * Extras and saved-state keys; the launchers, readArguments and onSaveInstanceState must agree
     * on them.
     */
    private final static String KEY_OPEN_UID = "EXTRA_OPEN_UID";

    private final static String KEY_GROUP_ID = "EXTRA_GROUP_ID";
    private final static String KEY_NICKNAME = "EXTRA_NICKNAME";
    private final static String KEY_WORKS_NO = "EXTRA_WORKS_NO";

    /**
     * Holds one of the TYPE_* values; a missing entry reads as 0, which onCreate rejects.
     */
    private final static String KEY_TYPE = "EXTRA_TYPE";

    /**
     * Author list results: LOADED replaces the list (key 0), MORE appends (key above 0), FAILED
     * shows a toast.
     */
    private final static int MSG_AUTHORS_LOADED = 41;
    private final static int MSG_AUTHORS_MORE = 42;
    private final static int MSG_AUTHORS_FAILED = 43;

    /**
     * Sent as the author page size and also used in onMessage for both lists: a page shorter than
     * this disables push load-more, taken as the last page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Request code for the login screen opened by checkLogin; onActivityResult reloads token and
     * selfUid only for this code with RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Posted by toggleFollow's callback; both codes clear followBusy in onMessage.
     */
    private final static int MSG_FOLLOW_DONE = 51;
    private final static int MSG_FOLLOW_FAILED = 52;

    /**
     * E-card list results, with the same replace/append/fail meaning as the author codes.
     */
    private final static int MSG_ECARDS_LOADED = 101;
    private final static int MSG_ECARDS_MORE = 102;
    private final static int MSG_ECARDS_FAILED = 103;

    /**
     * Stow results; for DONE, arg1 carries the row index from updateStowIndex, or -1.
     */
    private final static int MSG_STOW_DONE = 111;
    private final static int MSG_STOW_FAILED = 112;

    /**
     * Empty-state views, shown when a first page comes back empty and hidden otherwise.
     */
    TextView tipText;
    View tipImage;

    /**
     * Made visible only for TYPE_SEARCH in setupTitleBar.
     */
    View searchLayout;

    EditText searchEdit;
    /**
     * Pull-to-refresh list; its refresh and load-more gestures reach refresh and loadMore through
     * RefreshListener.
     */
    PullLoadMoreRecyclerView listView;

    /**
     * openUid is the account whose followings or fans are requested (sent as ta_openuid); selfUid
     * is the signed-in account's openid.
     */
    private String openUid;
    private String selfUid;

    /**
     * Title prefix; readArguments falls back to an empty string when the extra is absent.
     */
    private String nickname = "";

    /**
     * E-card number sent as workno; each of the three e-card types needs it to be non-empty.
     */
    private String ecardNo;

    /**
     * Group id; onCreate validates it for TYPE_GROUP.
     */
    private long groupId;

    /**
     * Search text captured by search(); loadAuthors refuses to run in search mode while it is
     * empty.
     */
    private String keyword;

    /**
     * Selected TYPE_* mode; fixed for the activity's life once readArguments sets it.
     */
    private int type;

    /**
     * Set just before a list or stow request is enqueued and cleared in its callbacks (and again
     * in onMessage), so a second request started meanwhile returns early.
     */
    private boolean loading;
    /**
     * Current user id from Account, passed to DataHelper.createParams for list requests; stowEcard
     * and onActivityResult reload it.
     */
    private String token;

    /**
     * Created eagerly; it has no list until the first MSG_AUTHORS_LOADED hands it this authors
     * list, and MSG_AUTHORS_MORE then appends to that same list object.
     */
    private AuthorAdapter authorAdapter = new AuthorAdapter();
    private final List<AuthorBean> authors = new ArrayList<>();

    /**
     * Backing list for the e-card rows, cleared and refilled on each first page and appended on
     * later pages.
     */
    private final List<FolderECard> ecards = new ArrayList<>();
    /**
     * Built in onCreate only for the three e-card types and null otherwise; setupList reads it
     * only when isEcardType holds.
     */
    private FolderECardAdapter ecardAdapter;

    /**
     * True while a follow request runs; toggleFollow ignores new taps until a callback or
     * onMessage clears it.
     */
    private boolean followBusy;
    /**
     * Set when an e-card update event arrives while the page is not visible; onResume consumes it
     * and refreshes once.
     */
    private boolean pendingReload;

    /**
     * Finds the first e-card whose work id matches, sets its stow status in place and returns its
     * position, or -1 for null input, an empty list or no match. Example: work ids [7, 9, 12],
     * data id 9, status 1 gives ecards[1] status 1 and returns 1, so MSG_STOW_DONE redraws only
     * row 1.
     */
    private int updateStowIndex(FolderECard data, int status) {
        if (data == null || ecards.isEmpty())
            return -1;
        for (int i = 0; i < ecards.size(); i++) {
            FolderECard item = ecards.get(i);
            if (item.getWorkId() == data.getWorkId()) {
                item.setStowStatus(status);
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks run in order: busy flag, valid author, signed-in user, network; only then is the
     * request sent, after a confirm dialog when the author is already followed.
     */
    private void toggleFollow(final AuthorBean author) {
        if (followBusy)
            return;

        if (author == null || TextUtils.isEmpty(author.getOpenUid())) {
            showShortToast("数据错误!");
            return;
        }

        final String userToken = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userToken)) {
            goToLogin();
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        // Captured for the confirm dialog, which is built inside this method.
        final Activity activity = this;
        // Results are handed to this handler as MSG_FOLLOW_DONE or MSG_FOLLOW_FAILED so onMessage
        // can finish the work.
        final WeakHandler handler = new WeakHandler(this);
        final SocialRequests.FollowCallback callback = new SocialRequests.FollowCallback() {
            @Override
            public void onStart() {
                followBusy = true;
                showTransparentCover();
            }

            @Override
            public void onSuccess(FollowInfo data) {
                followBusy = false;
                removeCoverOnUi();
                // The server's follow state and count are copied into the same bean the adapter
                // holds, then broadcast as an AuthorInfo event; onEventReceived uses it to redraw
                // that row through updateAuthor.
                author.setFollowStatus(data.getFollowStatus());
                author.setFansCount(data.getFollowCount());
                MessageEvent.postEvent(new MessageEvent("AuthorInfo", author));
                Message.obtain(handler, MSG_FOLLOW_DONE, author).sendToTarget();
            }

            @Override
            public void onFailure(int code, String msg) {
                followBusy = false;
                removeCoverOnUi();
                Message.obtain(handler, MSG_FOLLOW_FAILED, msg).sendToTarget();
            }
        };
        // Unfollowing needs a confirmation; following goes straight to the request. The flag sent
        // is the negation of the current state, so a followed author is sent false.
        if (author.isFollowed()) {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // isFollowed is read when the user confirms, not when the dialog opened.
                    SocialRequests.followUser(userToken, author.getOpenUid(), !author.isFollowed(), callback);
                }

                @Override
                public void onCancel() {

                }
            };

            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "取消关注?", listener);
            confirmDialog.show();
        } else {
            SocialRequests.followUser(userToken, author.getOpenUid(), !author.isFollowed(), callback);
        }
    }

    /**
     * Toggles whether the user has stowed an e-card; work ids of 0 or less are ignored. It shares
     * the loading flag with the list loads, so it does nothing while a page is loading.
     */
    private void stowEcard(final FolderECard data) {
        if (data == null || 0 >= data.getWorkId())
            return;
        if (loading)
            return;
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        // The token is read fresh from Account here, and the field keeps the new value for later
        // list requests.
        token = Account.getCurrentUserId();
        if (TextUtils.isEmpty(token)) {
            goToLogin();
            return;
        }
        loading = true;
        showTransparentCover();
        // This Gson carries a date pattern for parsing BaseResult; the list requests use a default
        // converter instead.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd hh:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService service = retrofit.create(MainApiService.class);

        // The desired new state: a stowed card is sent 0 (remove) and an unstowed one 1 (add).
        final boolean stowed = !data.isStowed();
        RequestAddStow item = new RequestAddStow("ecard",
                stowed ? 1 : 0,
                data.getWorkId(), token);
        Call<BaseResult> call = service.addStow(item);
        final ActivityPresenter presenter = new ActivityPresenter(this);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                loading = false;
                try {
                    BaseResult result = response.body();
                    // A null body, a failed result or an exception all end in MSG_STOW_FAILED, so
                    // the cover shown by showTransparentCover is removed on every path.
                    if (result != null && result.isSuccess()) {
                        // The local item changes only after the server reports success, and its
                        // position goes in arg1 so onMessage can redraw one row.
                        int index = updateStowIndex(data, stowed ? 1 : 0);
                        Message.obtain(presenter, MSG_STOW_DONE, index, 0, data).sendToTarget();
                    } else {
                        // Without a body there is no server code, so 1 and an empty message are
                        // used; onMessage then shows the empty text as the toast.
                        int code = 1;
                        String msg = "";
                        if (result != null) {
                            code = result.getResult();
                            msg = result.getResultdesc();
                        }
                        Message.obtain(presenter, MSG_STOW_FAILED, code, 0, msg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(presenter, MSG_STOW_FAILED).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable throwable) {
                throwable.printStackTrace();
                loading = false;
                Message.obtain(presenter, MSG_STOW_FAILED).sendToTarget();
            }
        });

    }

    /**
     * Loads a page of e-card records for ecardNo; key 0 asks for the first page and any other key
     * continues after the row with that sort key. The count of 20 matches PAGE_SIZE, which
     * onMessage uses to decide whether more pages exist.
     */
    private void loadEcards(final long key) {
        if (loading)
            return;
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        Map<String, Object> params = DataHelper.createParams(token);
        params.put("key", key);
        params.put("count", 20);
        params.put("workno", ecardNo);
        final ActivityPresenter presenter = new ActivityPresenter(this);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        EcardApiService service = retrofit.create(EcardApiService.class);

        Call<ResultList<FolderECard>> call = null;
        // The type picks the endpoint; any other type leaves call null and the method returns
        // before loading is set, so no state changes.
        if (TYPE_VISITORS == type) {
            call = service.getWorkVisitors(params);
        } else if (TYPE_LIKES == type) {
            call = service.getWorkLikes(params);
        } else if (TYPE_FAVORITES == type) {
            call = service.getWorkStows(params);
        }

        if (null == call)
            return;

        loading = true;
        // Shows the spinner only if a pull gesture has not already shown it.
        if (!listView.isRefresh())
            listView.setRefreshing(true);

        call.enqueue(new Callback<ResultList<FolderECard>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<FolderECard>> call, @NonNull Response<ResultList<FolderECard>> response) {
                loading = false;
                try {
                    ResultList<FolderECard> result = response.body();
                    if (result != null && result.isSuccess() && result.list != null) {
                        // The key that was sent decides whether the page replaces the list or is
                        // appended, not anything in the response.
                        if (key > 0) {
                            Message.obtain(presenter, MSG_ECARDS_MORE, result.list).sendToTarget();
                        } else {
                            Message.obtain(presenter, MSG_ECARDS_LOADED, result.list).sendToTarget();
                        }
                    } else {
                        String msg = null;
                        if (result != null) {
                            msg = result.getResultdesc();
                        }
                        Message.obtain(presenter, MSG_ECARDS_FAILED, msg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(presenter, MSG_ECARDS_FAILED).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<FolderECard>> call, @NonNull Throwable throwable) {
                throwable.printStackTrace();
                loading = false;
                Message.obtain(presenter, MSG_ECARDS_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Loads a page of users: by keyword in search mode, otherwise by openUid. Both checks run
     * before loading is set, so a failed check leaves the page idle with only a toast.
     */
    private void loadAuthors(final long key) {
        if (loading)
            return;
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        Map<String, Object> params = DataHelper.createParams(token);
        if (isSearchType()) {
            if (TextUtils.isEmpty(keyword)) {
                showShortToast("请输入要搜索的用户昵称");
                return;
            }
            params.put("keyword", keyword);
        } else {
            if (TextUtils.isEmpty(openUid)) {
                showShortToast("数据错误!");
                return;
            }
            params.put("ta_openuid", openUid);
        }

        // From here on a request is always sent, so setting loading now blocks a second load until
        // a callback clears it.
        loading = true;
        if (!listView.isRefresh())
            listView.setRefreshing(true);

        params.put("key", key);
        params.put("count", PAGE_SIZE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        SocialApi service = retrofit.create(SocialApi.class);

        Call<ResultList<AuthorBean>> call = null;
        // Fans mode and search mode have their own endpoints; every other type, group included,
        // asks for the followings of openUid.
        if (isFansType()) {
            call = service.getUserFans(params);
        } else if (isSearchType()) {
            call = service.searchUser(params);
        } else {
            call = service.getUserFollowings(params);
        }

        final ActivityPresenter presenter = new ActivityPresenter(this);
        call.enqueue(new Callback<ResultList<AuthorBean>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<AuthorBean>> call, @NonNull Response<ResultList<AuthorBean>> response) {
                loading = false;
                try {
                    ResultList<AuthorBean> result = response.body();
                    if (result != null && result.isSuccess() && result.list != null) {
                        if (key > 0) {
                            Message.obtain(presenter, MSG_AUTHORS_MORE, result.list).sendToTarget();
                        } else {
                            Message.obtain(presenter, MSG_AUTHORS_LOADED, result.list).sendToTarget();
                        }
                    } else {
                        String msg = null;
                        if (result != null) {
                            msg = result.getResultdesc();
                        }
                        Message.obtain(presenter, MSG_AUTHORS_FAILED, msg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(presenter, MSG_AUTHORS_FAILED).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<AuthorBean>> call, @NonNull Throwable throwable) {
                throwable.printStackTrace();
                loading = false;
                Message.obtain(presenter, MSG_AUTHORS_FAILED).sendToTarget();
            }
        });
    }

    /**
     * Opens the record's chat URL in the in-app web view; a missing URL gives the data-error toast
     * instead.
     */
    private void openEcardLink(FolderECard data) {
        if (data == null || TextUtils.isEmpty(data.getChatUrl())) {
            showShortToast("数据错误!");
            return;
        }
        WebViewActivity.openDetail(this, data.getChatUrl());
    }

    /**
     * Opens the tapped user's profile; rows without an openUid are ignored, and both integer
     * arguments are passed as 0.
     */
    private void openProfile(AuthorBean author) {
        if (author == null || TextUtils.isEmpty(author.getOpenUid()))
            return;

        final int TYPE_CURRENT_USER = 0;
        final int TYPE_DEFAULT = 0;

        UserActivity.startWithUid(this, author.getOpenUid(), TYPE_CURRENT_USER, TYPE_DEFAULT);
    }

    /**
     * Must run after setContentView; the search and back buttons both go through onViewClicked so
     * its repeat-click check covers both.
     */
    private void bindViews() {

        tipText = findViewById(R.id.tipNoUserTextView);
        tipImage = findViewById(R.id.tipNoUserImageView);

        searchLayout = findViewById(R.id.layout_search_root);
        searchEdit = findViewById(R.id.edit_search);
        listView = findViewById(R.id.data_list_layout);

        findViewById(R.id.btn_search).setOnClickListener(UsersActivity.this::onViewClicked);
        findViewById(R.id.txt_back).setOnClickListener(UsersActivity.this::onViewClicked);
    }

    /**
     * Reads the same keys whether args came from the launch Intent or from onSaveInstanceState;
     * absent keys leave null, 0 or the empty nickname.
     */
    private void readArguments(Bundle args) {
        if (args == null)
            return;

        openUid = args.getString(KEY_OPEN_UID);
        nickname = args.getString(KEY_NICKNAME, "");
        groupId = args.getLong(KEY_GROUP_ID);
        type = args.getInt(KEY_TYPE);
        // This literal key must match the launchers and onSaveInstanceState, which use the same
        // string.
        ecardNo = args.getString("EXTRA_ECART_NO");
    }

    /**
     * The back button closes through closePage like the other exits. The title depends on the
     * type, and search mode also reveals the search bar; a type outside the listed cases leaves
     * the title untouched.
     */
    private void setupTitleBar() {

        View backButton = findViewById(R.id.btn_titlebar_back);
        TextView titleTextView = findViewById(R.id.tv_titlebar_title);
        titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        switch (type) {
            case TYPE_FOLLOWING:
                //我的关注
                titleTextView.setText(nickname + "的关注");
                break;
            case TYPE_FANS:
                //我的粉丝
                titleTextView.setText(nickname + "的粉丝");
                break;
            case TYPE_GROUP:
                titleTextView.setText(nickname + "的关注者");
                break;
            case TYPE_SEARCH:
                titleTextView.setText("用户搜索");
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_VISITORS:
                titleTextView.setText("谁访问了我");
                break;
            case TYPE_LIKES:
                titleTextView.setText("谁赞了我");
                break;
            case TYPE_FAVORITES:
                titleTextView.setText("谁收藏了我");
                break;
        }
    }

    /**
     * Pull refresh starts enabled and push load-more disabled; onMessage enables load-more once a
     * full page arrives.
     */
    private void setupList() {
        listView.setLinearLayout();

        int line_height = getResources().getDimensionPixelSize(R.dimen.global_line_height);
        SpaceItemDecoration divider = new SpaceItemDecoration(line_height, true);
        listView.addItemDecoration(divider);

        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(false);
        listView.setFooterViewText("loading");
        listView.setOnPullLoadMoreListener(new RefreshListener());

        // The e-card types get the adapter built in onCreate, whose favorite tap toggles a stow
        // and whose row tap opens the chat link. All other types use authorAdapter.
        if (isEcardType()) {
            listView.setAdapter(ecardAdapter);
            ecardAdapter.setListener(new FolderECardAdapter.FolderECardListener() {
                @Override
                public void onFavoriteClick(FolderECard data) {
                    stowEcard(data);
                }

                @Override
                public void onMessageClick(FolderECard data) {

                }

                @Override
                public void onCallClick(FolderECard data) {

                }

                @Override
                public void onItemClick(FolderECard ecard) {
                    openEcardLink(ecard);
                }
            });
        } else {
            listView.setAdapter(authorAdapter);

            authorAdapter.setListener(new AuthorClickListener() {
                @Override
                public void onProfileClick(AuthorBean author) {
                    openProfile(author);
                }

                @Override
                public void onAvatarLongClick(AuthorBean author) {
                    if (author != null && !TextUtils.isEmpty(author.getFacePic()))
                        showImagePreview(author.getFacePic());
                }

                @Override
                public void onFollowClick(AuthorBean author) {
                    // checkLogin uses the cached token and selfUid and opens the login screen when
                    // either is empty; toggleFollow later checks the account again.
                    if (!checkLogin())
                        return;
                    toggleFollow(author);
                }
            });
        }

        // The search key on the soft keyboard runs the same search as the search button.
        searchEdit.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * The three e-card types share one list, adapter and endpoint family; all other types show
     * users.
     */
    private boolean isEcardType() {
        return (TYPE_VISITORS == type) || (TYPE_LIKES == type) || (TYPE_FAVORITES == type);
    }

    /**
     * On failure it starts login for a result, and onActivityResult reloads the cached values, so
     * the user taps follow again after signing in.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(selfUid)) {
            showShortToast("请先登录");
            startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
            return false;
        }
        return true;
    }

    private boolean isFansType() {
        return (TYPE_FANS == type);
    }

    private boolean isFollowingType() {
        return (TYPE_FOLLOWING == type);
    }

    private boolean isGroupType() {
        return (TYPE_GROUP == type);
    }

    private boolean isSearchType() {
        return (TYPE_SEARCH == type);
    }

    /**
     * Returns true only for the search action, so the keyboard's other actions keep their default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    /**
     * Continues after the last row's sort key; an empty list has no key, so it falls back to a
     * first-page load. Example: the last author has sort key 1234, so loadAuthors(1234) runs and
     * its result arrives as MSG_AUTHORS_MORE and is appended.
     */
    private void loadMore() {
        if (isEcardType()) {
            if (ecards.isEmpty()) {
                refresh();
                return;
            }
            long key = ecards.get(ecards.size() - 1).getSortKey();
            loadEcards(key);
        } else {
            if (authors.isEmpty()) {
                refresh();
                return;
            }
            long key = authors.get(authors.size() - 1).getSortKey();
            loadAuthors(key);
        }
    }

    /**
     * finishToMainIfRoot runs before finish so the inherited check can still see this page.
     */
    private void closePage() {
        finishToMainIfRoot();
        finish();
    }

    /**
     * Key 0 always means a first page, whose result replaces the current list.
     */
    private void refresh() {
        if (isEcardType()) {
            loadEcards(0);
        } else {
            loadAuthors(0);
        }
    }

    /**
     * Takes the current text as keyword, hides the keyboard and loads page one; an empty keyword
     * stops in loadAuthors with a prompt.
     */
    private void search() {
        keyword = searchEdit.getText().toString();
        hideFocusedKeyboard();
        loadAuthors(0);
    }

    /**
     * Opens a full-screen photo dialog showing just this one path, with the face and share options
     * off.
     */
    private void showImagePreview(String path) {
        if (TextUtils.isEmpty(path))
            return;
        FragmentManager fm = getSupportFragmentManager();

        ArrayList<String> items = new ArrayList<>();
        items.add(path);

        boolean needFace = false;
        boolean needShare = false;

        DialogFragment photoDetailDialog = PhotoDetailFragment.newInstance(items, null, path, needFace, needShare);
        photoDetailDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        photoDetailDialog.show(fm, PhotoDetailFragment.class.getName());
    }

    /**
     * Shows the signed-in account's own lists under a fixed nickname. A positive from adds
     * FLAG_ACTIVITY_NEW_TASK, which is needed when the context is not an activity.
     */
    public static void start(Context context, int type, int from) {
        if (context == null)
            return;

        String openUid = Account.getCurrentOpenid();

        Intent i = new Intent(context, UsersActivity.class);
        if (from > 0) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle extras = new Bundle(4);
        extras.putString(KEY_OPEN_UID, openUid);
        extras.putString(KEY_NICKNAME, "我");
        extras.putInt(KEY_TYPE, type);
        extras.putInt("INTENT_FROM", from);
        i.putExtras(extras);
        context.startActivity(i);
    }

    /**
     * Used for the e-card modes; workNo is stored under the key that readArguments reads into
     * ecardNo.
     */
    public static void startWithEcardNo(Context context, int type, String workNo) {
        if (context == null)
            return;

        String openUid = Account.getCurrentOpenid();

        Intent i = new Intent(context, UsersActivity.class);
        Bundle extras = new Bundle(4);
        extras.putString(KEY_OPEN_UID, openUid);
        extras.putString(KEY_NICKNAME, "我");
        extras.putInt(KEY_TYPE, type);
        extras.putInt("INTENT_FROM", 0);
        extras.putString("EXTRA_ECART_NO", workNo);
        i.putExtras(extras);
        context.startActivity(i);
    }

    /**
     * Ignores group ids of 0 or less, the same rule onCreate applies to TYPE_GROUP.
     */
    public static void startGroup(Context context, long groupId, @NonNull String groupName) {
        if (context == null || 0 >= groupId)
            return;

        Intent i = new Intent(context, UsersActivity.class);
        Bundle extras = new Bundle(4);
        extras.putLong(KEY_GROUP_ID, groupId);
        extras.putString(KEY_NICKNAME, groupName);
        extras.putInt(KEY_TYPE, TYPE_GROUP);
        i.putExtras(extras);
        context.startActivity(i);
    }

    /**
     * Shows the lists of another account; an empty targetUid launches nothing.
     */
    public static void startWithUid(Context context, @NonNull String targetUid, @NonNull String nickname, int type) {
        if (context == null || TextUtils.isEmpty(targetUid))
            return;
        Intent i = new Intent(context, UsersActivity.class);
        Bundle extras = new Bundle(4);
        extras.putString(KEY_OPEN_UID, targetUid);
        extras.putString(KEY_NICKNAME, nickname);
        extras.putInt(KEY_TYPE, type);
        i.putExtras(extras);
        context.startActivity(i);
    }


    /**
     * Clicks reported by isRapidRepeat are dropped. The search button acts only in search mode,
     * where its layout is shown.
     */
    private void onViewClicked(View view) {
        if (isRapidRepeat()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_search) {
            if (!isSearchType())
                return;
            search();
        } else if (id == R.id.txt_back) {
            closePage();
        }
    }

    //override
    //==========================================================================

    @Override
    public void onMessage(Message msg) {
        // Results that arrive after the page starts finishing are dropped, so no view work runs on
        // a closing activity.
        if (msg == null || isFinishing())
            return;

        int what = msg.what;
        // Default toast text, replaced by the server message when one came with the failure.
        String errorText = "出错了";

        switch (what) {
            // First-page result: the list is cleared and refilled, and a page of exactly PAGE_SIZE
            // keeps load-more on. Example: 20 rows keeps it enabled; 7 rows or a null list turns
            // it off.
            case MSG_AUTHORS_LOADED: {
                loading = false;
                List<AuthorBean> list = (List<AuthorBean>) msg.obj;
                listView.setPullLoadMoreCompleted();
                if (list != null) {
                    if (list.size() < PAGE_SIZE)
                        listView.setPushRefreshEnable(false);
                    else
                        listView.setPushRefreshEnable(true);
                } else {
                    listView.setPushRefreshEnable(false);
                }

                authors.clear();
                if (list != null)
                    authors.addAll(list);
                authorAdapter.setAuthors(authors);
                authorAdapter.notifyDataSetChanged();

                // The empty tip depends on the type; a type with no tip hides both empty-state
                // views.
                if (authors.isEmpty()) {
                    String tip = null;
                    if (TYPE_FOLLOWING == type) {
                        tip = "暂无关注";
                    } else if(TYPE_FANS == type || TYPE_GROUP == type){
                        tip = "暂无粉丝";
                    } else if(TYPE_SEARCH == type){
                        tip = "暂无用户";
                    }
                    if (null != tip){
                        tipText.setText(tip);
                        tipText.setVisibility(View.VISIBLE);
                        tipImage.setVisibility(View.VISIBLE);
                    }
                    else{
                        tipText.setVisibility(View.GONE);
                        tipImage.setVisibility(View.GONE);
                    }

                } else {
                    tipText.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                }

                break;
            }
            // total is taken before the append so it is the first inserted position. Example: 20
            // rows plus 20 new gives notifyItemRangeInserted(20, 20) and load-more stays on.
            case MSG_AUTHORS_MORE: {
                loading = false;
                List<AuthorBean> list = (List<AuthorBean>) msg.obj;
                int total = authors.size();

                listView.setPullLoadMoreCompleted();
                if (list != null && !list.isEmpty()) {
                    if (list.size() < PAGE_SIZE)
                        listView.setPushRefreshEnable(false);
                    else
                        listView.setPushRefreshEnable(true);
                    authors.addAll(list);

                    authorAdapter.notifyItemRangeInserted(total, list.size());
                } else {
                    listView.setPushRefreshEnable(false);
                }

                break;
            }
            // A failed page still ends the refresh or load-more animation before the toast.
            case MSG_AUTHORS_FAILED: {
                loading = false;
                listView.setPullLoadMoreCompleted();
                if (null != msg.obj)
                    errorText = msg.obj.toString();
                showShortToast(errorText);
                break;
            }
            // Same replace flow as authors, except every e-card type has a tip, so the empty-state
            // views always show when the list is empty.
            case MSG_ECARDS_LOADED: {
                loading = false;
                List<FolderECard> list = (List<FolderECard>) msg.obj;
                listView.setPullLoadMoreCompleted();
                if (list != null) {
                    if (list.size() < PAGE_SIZE)
                        listView.setPushRefreshEnable(false);
                    else
                        listView.setPushRefreshEnable(true);
                } else {
                    listView.setPushRefreshEnable(false);
                }

                ecards.clear();
                if (list != null)
                    ecards.addAll(list);

                if (ecards.isEmpty()) {
                    String tip = "暂无内容";
                    if (TYPE_VISITORS == type) {
                        tip = "没有人看过你";
                    } else if (TYPE_LIKES == type) {
                        tip = "没有人赞过你";
                    } else if (TYPE_FAVORITES == type) {
                        tip = "没有人收藏你";
                    }

                    tipText.setText(tip);
                    tipText.setVisibility(View.VISIBLE);
                    tipImage.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.GONE);
                    tipImage.setVisibility(View.GONE);
                }

                // The list is handed to the adapter on every first page before the full redraw.
                ecardAdapter.setItems(ecards);
                ecardAdapter.notifyDataSetChanged();

                break;
            }
            // Same append flow as MSG_AUTHORS_MORE, with the insert position taken before addAll.
            case MSG_ECARDS_MORE: {
                loading = false;
                List<FolderECard> list = (List<FolderECard>) msg.obj;
                int total = ecards.size();

                listView.setPullLoadMoreCompleted();
                if (list != null && !list.isEmpty()) {
                    if (list.size() < PAGE_SIZE)
                        listView.setPushRefreshEnable(false);
                    else
                        listView.setPushRefreshEnable(true);

                    ecards.addAll(list);

                    ecardAdapter.notifyItemRangeInserted(total, list.size());
                } else {
                    listView.setPushRefreshEnable(false);
                }

                break;
            }
            case MSG_ECARDS_FAILED: {
                loading = false;
                listView.setPullLoadMoreCompleted();
                if (null != msg.obj)
                    errorText = msg.obj.toString();
                showShortToast(errorText);
                break;
            }
            // A valid index redraws one row; -1 (no matching work id) redraws the whole list.
            case MSG_STOW_DONE: {
                removeCoverOnUi();
                int index = msg.arg1;
                if (index >= 0) {
                    ecardAdapter.notifyItemChanged(index);
                } else {
                    ecardAdapter.notifyDataSetChanged();
                }
                showShortToast("成功!");
                break;
            }
            // Both stow outcomes remove the cover that stowEcard showed.
            case MSG_STOW_FAILED: {
                removeCoverOnUi();
                if (null == msg.obj)
                    errorText = "出错了!";
                else
                    errorText = msg.obj.toString();
                showShortToast(errorText);
                break;
            }
            // followBusy is also cleared in the callback; clearing it here too keeps the flag
            // correct once the message is handled.
            case MSG_FOLLOW_DONE: {
                followBusy = false;
                break;
            }
            // The break after this block ends the case.
            case MSG_FOLLOW_FAILED: {
                followBusy = false;
                if (null != msg.obj) {
                    errorText = msg.obj.toString();
                }
                showShortToast(errorText);
            }
            break;
        }
    }

    /**
     * An e-card state update refreshes now if the page is visible, otherwise pendingReload defers
     * a single refresh to onResume.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        if ("ECardStateUpdate".equals(event.getAction())) {
            if (visible) {
                refresh();
            } else {
                pendingReload = true;
            }
        } else if ("AuthorInfo".equals(event.getAction())
                && (event.getData() instanceof AuthorBean)) {
            //关注状态变化
            AuthorBean data = (AuthorBean) event.getData();
            if (!TextUtils.isEmpty(data.getOpenUid())) {
                authorAdapter.updateAuthor(data);
            }
        }
    }

    /**
     * Only a successful login reloads the cached identity that checkLogin tests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            token = Account.getCurrentUserId();
            selfUid = Account.getCurrentOpenid();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the launch extras, so a recreated page keeps the same mode and
        // ids.
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        readArguments(args);

        // bad starts true, so any type not matched below closes the page. Each e-card type also
        // builds its adapter here with its own row label.
        boolean bad = true;
        if (TYPE_FOLLOWING == type || TYPE_FANS == type) {
            bad = TextUtils.isEmpty(openUid);
        } else if (TYPE_GROUP == type) {
            bad = 0 >= groupId;
        } else if (TYPE_VISITORS == type) {
            bad = TextUtils.isEmpty(ecardNo);
            ecardAdapter = new FolderECardAdapter(1, " 看了我");
        } else if (TYPE_LIKES == type) {
            bad = TextUtils.isEmpty(ecardNo);
            ecardAdapter = new FolderECardAdapter(1, " 赞了我");
        } else if (TYPE_FAVORITES == type) {
            bad = TextUtils.isEmpty(ecardNo);
            ecardAdapter = new FolderECardAdapter(1, " 收藏了我");
        } else if (TYPE_SEARCH == type) {
            bad = false;
        }

        // Closes before setContentView, so none of the view setup runs for bad extras.
        if (bad) {
            showShortToast("数据错误!");
            closePage();
            return;
        }
        setContentView(R.layout.activity_users);
        bindViews();
        // Identity is cached after the views are bound and before the list's click handlers can
        // read it.
        token = Account.getCurrentUserId();
        selfUid = Account.getCurrentOpenid();

        setupTitleBar();
        setupList();

        // Search mode waits for a keyword; every other mode loads its first page at once.
        if (!isSearchType())
            refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The inherited backPressed flag is read and reset on every key-up. A back key-up closes the
     * page only when that flag was set, and back is always reported as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean first = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (first) {
                closePage();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs the refresh that onEventReceived deferred while the page was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            pendingReload = false;
            refresh();
        }
    }

    /**
     * Writes the same keys readArguments reads, so onCreate can rebuild the page from the bundle.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_OPEN_UID, openUid);
        outState.putString(KEY_NICKNAME, nickname);
        outState.putLong(KEY_GROUP_ID, groupId);
        outState.putInt(KEY_TYPE, type);
        outState.putString("EXTRA_ECART_NO", ecardNo);

        super.onSaveInstanceState(outState);
    }

    /**
     * Callbacks from author rows; setupList wires them to profile opening, avatar preview and
     * follow toggling.
     */
    public interface AuthorClickListener {
        void onProfileClick(AuthorBean data);

        void onAvatarLongClick(AuthorBean data);

        void onFollowClick(AuthorBean data);
    }

    /**
     * Bridges the list's gestures: pulling down reloads page one, and reaching the end asks for
     * the next page.
     */
    private class RefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onLoadMore() {
            loadMore();
        }
    }

    //AuthorViewHolder
    //==========================================================================
    static class AuthorViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind so the click lambdas report the row's current author after the holder
         * is reused.
         */
        private AuthorBean bean;

        ImageView avatar;
        TextView nicknameView, descView;
        View followLayout;
        FollowStateView followView;

        AuthorViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            avatar = root.findViewById(R.id.img_avatar);
            nicknameView = root.findViewById(R.id.txt_nickname);
            descView = root.findViewById(R.id.txt_desc);
            followLayout = root.findViewById(R.id.follow_layout);
            followView = root.findViewById(R.id.txt_follow);
        }
    }

    /**
     * An inner class so onBindViewHolder can read the activity's selfUid to hide the follow button
     * on the user's own row.
     */
    class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AuthorBean> authors;

        private AuthorClickListener listener;

        public void setAuthors(List<AuthorBean> authors) {
            this.authors = authors;
        }

        private void onItemClick(AuthorViewHolder holder, View view) {
            if (listener != null) {
                listener.onProfileClick(holder.bean);
            }
        }

        private void onFollowClick(AuthorViewHolder holder, View view) {
            if (listener != null) {
                listener.onFollowClick(holder.bean);
            }
        }

        private void onAvatarClick(AuthorViewHolder holder, View view) {
            if (listener != null) {
                listener.onAvatarLongClick(holder.bean);
            }
        }

        @Override
        public int getItemCount() {
            // The adapter has no list until the first page arrives, and it reports 0 rows until
            // then.
            return null == authors ? 0 : authors.size();
        }

        public void setListener(AuthorClickListener l) {
            this.listener = l;
        }

        /**
         * Finds the first row with the same openUid, copies the data in when it is a different
         * object, and redraws only that row. Example: a bean for uid A equal to the object at row
         * 3 is not copied, but row 3 is still redrawn.
         */
        public void updateAuthor(AuthorBean data) {
            if (data == null || authors == null || TextUtils.isEmpty(data.getOpenUid()))
                return;

            for (int i = 0; i < authors.size(); i++) {
                AuthorBean item = authors.get(i);
                if (data.getOpenUid().equals(item.getOpenUid())) {
                    if (item != data) {
                        item.copyFrom(data);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final AuthorViewHolder vh = (AuthorViewHolder) holder;
            final AuthorBean author = authors.get(position);
            vh.bean = author;

            ImageLoader.getInstance().displayWithOptions(author.getFacePic(), vh.avatar, options);
            setTextOrEmpty(vh.nicknameView, author.getNickName());
            setTextOrEmpty(vh.descView, author.getUserSign());

            // INVISIBLE rather than GONE keeps the row layout the same height and width on the
            // user's own row.
            if (selfUid != null && selfUid.equals(author.getOpenUid())) {
                vh.followView.setVisibility(View.INVISIBLE);
            } else {
                vh.followView.setVisibility(View.VISIBLE);
                vh.followView.setFollowState(author.getFollowStatus());
            }

            // Listeners are set again on every bind and go through the holder, so they act on
            // whichever author the holder shows now.
            vh.avatar.setOnClickListener(v -> onAvatarClick(vh, v));

            vh.followLayout.setOnClickListener(v -> onFollowClick(vh, v));

            vh.itemView.setOnClickListener(v -> onItemClick(vh, v));
        }

        /**
         * Shared avatar load options: one default image for placeholder, missing and failed loads,
         * with memory and disk caching and RGB_565 bitmaps.
         */
        private final ImageOptions options;

        public AuthorAdapter() {
            options = new ImageOptions.Builder()
                    .setPlaceholderResId(R.drawable.default_avator_nologin)
                    .setFallbackResId(R.drawable.default_avator_nologin)
                    .setErrorResId(R.drawable.default_avator_nologin)
                    .setUseMemoryCache(true)
                    .setUseDiskCache(true)
                    .setOverrideWidth(ImageOptions.defaultSampleSize)
                    .setCrossFade(false)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);

            return new AuthorViewHolder(view);
        }
    }

}
