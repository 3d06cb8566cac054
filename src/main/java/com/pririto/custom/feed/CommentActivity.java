/*
 * Shows the comments of one work, and lets the user post comments, reply, like, copy, report and
 * delete. It runs either as a paged list or, when launched through start, as the detail of a
 * single comment. Launch extras are read in restoreArguments (and written back in
 * onSaveInstanceState), and they decide whether onCreate opens the detail fragment, shows the
 * comments-off notice, or loads the first page. Every network action first checks the shared
 * requesting flag, sends a Retrofit call, and reports its outcome as a Message whose what code
 * onMessage switches on. onMessage then updates the comments list, the adapter, the title count
 * and the two fragments. The reply editor and the comment detail are fragments found or created by
 * tag and then shown or hidden, and closeOrBack peels them off one layer at a time.
 */
package com.pririto.custom.feed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.MessageReceiver;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements four callback roles: MessageReceiver for request results, OnClickListener for the two
 * tip views, ReplyFragment.CommentActionListener for the editor, and
 * CommentDetailAdapter.CommentDetailListener for actions raised inside the detail list.
 */
public class CommentActivity extends BaseActivity implements
        MessageReceiver, View.OnClickListener, ReplyFragment.CommentActionListener, CommentDetailAdapter.CommentDetailListener {

    private static final String TAG = "CommentActivity";

    private static final String KEY_WORKS_TITLE = "EXTRA_WORKS_TITLE";

    /**
     * Stored as an int 1 or 0 rather than a boolean; restoreArguments treats any value above 0 as
     * true.
     */
    private static final String KEY_DIRECT_DETAIL = "EXTRA_DIRECT_DETAIL";
    private static final String KEY_DIRECT_COMMENT_ID = "EXTRA_DIRECT_COMMENT_ID";
    private static final String KEY_DIRECT_REPLY_ID = "EXTRA_DIRECT_REPLY_ID";

    /**
     * Read only from launch extras. onSaveInstanceState does not write this key or
     * KEY_COMMENT_DIRECT, so a recreated activity restores both as false and does not reopen the
     * editor.
     */
    private static final String KEY_SHOW_EDIT = "EXTRA_SHOW_EDIT";

    private static final String KEY_WORKS_AUTHOR = "EXTRA_WORKS_AUTHOR";

    private static final String KEY_COMMENT_ALLOW = "EXTRA_WORKS_COMMENT_ALLOW";
    private static final String KEY_COMMENT_COUNT = "EXTRA_WORKS_COMMENT_COUNT";
    private static final String KEY_COMMENT_DIRECT = "EXTRA_WORKS_COMMENT_DIRECT";

    /**
     * 初始请求评论成功
     */
    private static final int MSG_FIRST_LOAD_DONE = 1;
    /**
     * Shares the value 1 with MSG_FIRST_LOAD_DONE, so both names mean the same message; onMessage
     * has a case only for MSG_REFRESH_DONE, because two equal case labels would not compile.
     */
    private static final int MSG_REFRESH_DONE = 1;

    /**
     * 更多请求评论成功
     */
    private static final int MSG_LOAD_MORE_DONE = 2;
    /**
     * 请求出错
     */
    private static final int MSG_LIST_FAILED = 3;
    /**
     * 开始发表评论
     */
    private static final int MSG_POST_START = 11;
    /**
     * 发表评论失败
     */
    private static final int MSG_POST_FAILED = 13;
    /**
     * 发表评论成功
     */
    private static final int MSG_POST_SUCCESS = 12;
    /**
     * Each action uses its own block of ten, with start at x1, success at x2 and failure at x3, so
     * each start, success and failure code stays distinct in the onMessage switch.
     */
    private static final int MSG_REPLY_START = 21;
    private static final int MSG_REPLY_FAILED = 23;
    private static final int MSG_REPLY_SUCCESS = 22;

    private static final int MSG_LIKE_START = 31;
    private static final int MSG_LIKE_FAILED = 33;
    private static final int MSG_LIKE_SUCCESS = 32;

    private static final int MSG_DELETE_START = 41;
    private static final int MSG_DELETE_SUCCESS = 42;
    private static final int MSG_DELETE_FAILED = 43;

    private static final int MSG_COMMENTS_OFF = 50;

    /**
     * Sent as count on each list request and used as the end-of-data test: a page of 20 items
     * leaves load-more enabled, while a page of 19 turns it off.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Required. onCreate shows an error toast and finishes when it is empty, and every request
     * sends it as workno.
     */
    private String workNo;

    private String worksTitle;
    /**
     * 单独打开单条留影信息
     */
    private boolean directDetail;
    /**
     * 直接打开此评论
     */
    private long directCommentId;
    /**
     * Passed as checkId when the detail is opened directly, together with directCommentId.
     */
    private long directReplyId;
    /**
     * 显示编辑界面的地方,非直接打开
     */
    private boolean showEdit;

    /**
     * Both come from Account in onCreate and again after a successful login result; checkLogin
     * treats the user as logged in only when both are non-empty.
     */
    private String userId;
    private String openId;
    /**
     * 作品作者昵称
     */
    private String worksAuthor;

    /**
     * 作品是否允许评论
     */
    private boolean commentAllowed = true;

    /**
     * 作品评论数, < 0: 未获取
     */
    private int commentCount = -1;
    /**
     * 评论详情加载后立即打开回复编辑
     */
    private boolean commentDirect;

    /**
     * 页面下拉刷新等
     */
    private PullLoadMoreRecyclerView listView;
    private View editTipView;
    private TextView commentsTipView;
    private TextView titleText;
    /**
     * 评论回复内容
     */
    private CommentDetailFragment detailFragment;
    /**
     * Cached lookup of the fragment tagged with the ReplyFragment class name; it is reassigned on
     * every show, because the fragment manager may have recreated it.
     */
    private ReplyFragment replyFragment;

    /**
     * Holds the loaded comments in list order, and the adapter gets this same list through
     * setComments. A first page replaces the contents, later pages append, and a newly posted
     * comment is inserted at index 0. The last element's updateTime is the cursor for the next
     * page.
     */
    private final ArrayList<FeedComment> comments = new ArrayList<>();
    /**
     * One flag for all request kinds. While any list, like, post, reply or delete call is pending,
     * every other request method returns at once without feedback. Each success or failure case in
     * onMessage clears it.
     */
    private boolean requesting;

    /**
     * Used for the editor posts from onIdle and scheduleReplyEditor. The request methods send
     * their results through their own ActivityPresenter or WeakHandler instances instead.
     */
    private final ActivityPresenter handler = new ActivityPresenter(this);

    private FeedCommentAdapter adapter = new FeedCommentAdapter();
    /**
     * Attached to the adapter in initListeners; it forwards row actions (like, reply, author,
     * detail, delete) back into this activity.
     */
    private FeedCommentAdapter.FeedCommentListener listener = new CommentItemListener(this);
    /**
     * Static nested class holding only a WeakReference, so the adapter's listener does not keep
     * the activity reachable. Each callback returns early if the activity has been collected or is
     * finishing, and the like, reply, detail and delete callbacks also require checkLogin.
     */
    private static class CommentItemListener implements FeedCommentAdapter.FeedCommentListener {
        private WeakReference<CommentActivity> activityRef;

        CommentItemListener(@NonNull CommentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLikeRequested(FeedCommentAdapter.FeedCommentHolder holder, FeedComment comment) {

            if (null == comment) {
                return;
            }
            CommentActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            if (!activity.checkLogin()) {
                return;
            }
            // Toggles the like: a current status of 0 sends 1, and any other status sends 0. The
            // reply id is 0, so likeComment leaves out the replyid parameter and the like applies
            // to the comment itself.
            activity.likeComment(activity.workNo,
                    activity.userId,
                    comment.getCommentId(),
                    0,
                    comment.getLikeStatus() == 0 ? 1 : 0);
        }

        @Override
        public void onReplyRequested(FeedComment comment, FeedComment.Reply reply) {
            if (null == comment) {
                return;
            }
            CommentActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            if (!activity.checkLogin()) {
                return;
            }
            // The detail is shown first, and the editor follows 250 ms later through
            // scheduleReplyEditor, so it opens on top of the detail. closeOrBack cancels it if
            // back is pressed in between.
            activity.openCommentDetail(comment, reply);
            activity.scheduleReplyEditor(comment, reply, false);
        }

        @Override
        public void onAuthorClicked(AuthorBean authorInfo) {
            if (null == authorInfo) {
                return;
            }
            // An author without an open uid is ignored, since there is no profile to open.
            if (TextUtils.isEmpty(authorInfo.getOpenUid())) {
                return;
            }
            CommentActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            UserActivity.start(activity, authorInfo);
        }

        @Override
        public void onOpenDetail(FeedComment comment) {
            if (null == comment) {
                return;
            }
            CommentActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            if (!activity.checkLogin()) {
                return;
            }
            activity.openCommentDetail(comment, null);
        }


        @Override
        public void onDeleteRequested(FeedComment comment) {
            if (null == comment) {
                return;
            }
            CommentActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            if (!activity.checkLogin()) {
                return;
            }
            activity.onDelete(comment, null);
        }
    }

    /**
     * Order matters here: the arguments must be parsed before the layout, because initTitleBar
     * reads directDetail and commentCount. The account ids must be read before the first
     * loadComments or openDetail call uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes precedence over the launch intent; both carry the same keys. If both
        // are null the fields keep their defaults, workNo stays empty, and the activity finishes
        // below.
        this.restoreArguments(savedInstanceState != null ? savedInstanceState : this.getIntent().getExtras());
        if (TextUtils.isEmpty(this.workNo)) {
            this.showShortToast("数据错误!");
            this.finish();
            return;
        }
        this.setContentView(R.layout.activity_comment);
        this.initTitleBar();
        this.initViews();
        this.initListeners();
        // Read after the views are built but before any request, because loadComments and the
        // fragments are handed these ids.
        this.userId = Account.getCurrentUserId();
        this.openId = Account.getCurrentOpenid();
        // After recreation the fragment manager restores previously added fragments on its own.
        // Hiding them here means the list, not a stale editor or detail, is shown first.
        if (savedInstanceState != null) {
            // 恢复时先隐藏已存在的页面
            this.replyFragment = (ReplyFragment) this.getSupportFragmentManager()
                    .findFragmentByTag(ReplyFragment.class.getName());
            if (this.replyFragment != null) {
                this.getSupportFragmentManager().beginTransaction().hide(this.replyFragment).commit();
            }
            // In direct mode the detail is not hidden, because openDetail below shows and updates
            // it immediately.
            if (!this.directDetail) {
                this.detailFragment = (CommentDetailFragment) this.getSupportFragmentManager()
                        .findFragmentByTag(CommentDetailFragment.class.getName());
                if (this.detailFragment != null) {
                    this.getSupportFragmentManager().beginTransaction().hide(this.detailFragment).commit();
                }
            }
        }
        // Chooses one of three start modes: a single comment's detail, the comments-off notice, or
        // the first page of the list from cursor 0.
        if (this.directDetail) {
            this.openDetail(this.directCommentId, this.directReplyId, true);
        } else if (!this.commentAllowed) {
            this.showCommentsDisabled();
        } else {
            this.loadComments(this.workNo, 0, this.userId);
        }
        this.waitForIdle();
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
     * Writes back every launch key that restoreArguments reads except the show-edit and
     * comment-direct flags, so a restored activity resumes in the same mode with the same title
     * and count.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("KEY_WORK_NO", this.workNo);
        outState.putString(KEY_WORKS_TITLE, this.worksTitle);
        outState.putString(KEY_WORKS_AUTHOR, this.worksAuthor);
        outState.putInt(KEY_DIRECT_DETAIL, this.directDetail ? 1 : 0);
        outState.putLong(KEY_DIRECT_COMMENT_ID, this.directCommentId);
        outState.putLong(KEY_DIRECT_REPLY_ID, this.directReplyId);
        outState.putBoolean(KEY_COMMENT_ALLOW, this.commentAllowed);
        outState.putInt(KEY_COMMENT_COUNT, this.commentCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * backPressed is read and cleared together, so a back key-up acts only when its key-down was
     * recorded first. The back key is consumed either way, so the default back handling never runs
     * on key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean pressed = this.backPressed;
        this.backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 只在按下过返回键时处理
            if (pressed) {
                this.closeOrBack();
            }
            // Returning true here also swallows an unmatched back key-up, for example one whose
            // press began before this activity was shown.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 解析参数
     */
    private void restoreArguments(final Bundle bundle) {
        // A null bundle leaves all fields at their defaults; onCreate then finishes because workNo
        // is empty.
        if (bundle == null) {
            return;
        }
        this.workNo = bundle.getString("KEY_WORK_NO");
        this.worksTitle = bundle.getString(KEY_WORKS_TITLE);
        this.worksAuthor = bundle.getString(KEY_WORKS_AUTHOR);
        if (this.worksTitle == null) {
            this.worksTitle = "";
        }
        this.directDetail = bundle.getInt(KEY_DIRECT_DETAIL) > 0;
        this.directCommentId = bundle.getLong(KEY_DIRECT_COMMENT_ID);
        this.directReplyId = bundle.getLong(KEY_DIRECT_REPLY_ID);
        this.showEdit = bundle.getBoolean(KEY_SHOW_EDIT);
        // Missing keys fall back to comments allowed and a count of -1. The count -1 means "not
        // fetched", which updateCountTitle shows as a plain title with no number.
        this.commentAllowed = bundle.getBoolean(KEY_COMMENT_ALLOW, true);
        this.commentCount = bundle.getInt(KEY_COMMENT_COUNT, -1);
        this.commentDirect = bundle.getBoolean(KEY_COMMENT_DIRECT);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        View backView = this.findViewById(R.id.btn_titlebar_back);
        titleText = this.findViewById(R.id.tv_titlebar_title);
        TextView nextView = this.findViewById(R.id.btn_titlebar_next);
        backView.setOnClickListener(view -> {
            CommentActivity.this.onBackClick(view);
        });
        // In direct mode the title is fixed text; otherwise it shows the comment count, or the
        // plain label while the count is unknown.
        if (this.directDetail) {
            titleText.setText("评论详情");
        } else {
            updateCountTitle();
        }
        nextView.setText("");
        nextView.setVisibility(View.GONE);
    }

    /**
     * Looks up the list and the two tip views; both pull-to-refresh and push-to-load start enabled
     * until the first page shows whether more data exists.
     */
    private void initViews() {
        editTipView = this.findViewById(R.id.edit_text_tip_view);
        listView = this.findViewById(R.id.data_list_layout);
        // Pull runs refresh and push runs loadMore through PullRefreshListener.
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(true);
        listView.setLinearLayout();
        BaseActivity.disableChangeAnimations(listView.getRecyclerView());

        commentsTipView = this.findViewById(R.id.txt_comments_tip);
    }

    /**
     * Must run after initViews, because it wires the adapter, the pull listener and the tip click
     * handlers onto the views found there.
     */
    private void initListeners() {
        listView.setOnPullLoadMoreListener(new PullRefreshListener());
        adapter.setListener(listener);
        listView.setAdapter(adapter);
        editTipView.setOnClickListener(this);
        commentsTipView.setOnClickListener(this);
    }

    /**
     * 检查是否已登录
     */
    private boolean checkLogin() {
        // Logged in means both userId and openId are non-empty. Otherwise the method shows a
        // toast, opens the login screen and returns false, so the caller abandons its action.
        if (!TextUtils.isEmpty(this.userId) && !TextUtils.isEmpty(this.openId)) {
            return true;
        }
        this.showShortToast("请先登录");
        Intent intent = LoginActivity.getLoginIntent(this);
        // Request code 1 is the value onActivityResult checks before reloading the account ids and
        // the first page.
        this.startActivityForResult(intent, 1);
        return false;
    }

    @Override
    public void onClick(final View view) {
        if (null == view) {
            return;
        }

        // Repeated taps in quick succession are dropped before the view id is examined.
        if (this.isRapidRepeat()) {
            return;
        }
        switch (view.getId()) {
            case R.id.txt_comments_tip:
            case R.id.edit_text_tip_view:
                // Both tip views open the editor for a new comment, but only while comments are
                // allowed; after the comments-off notice is shown, taps do nothing.
                if (!this.commentAllowed) {
                    return;
                }
                this.showEditor();
                break;
            default:
                break;
        }
    }

    private void onBackClick(final View view) {
        this.closeOrBack();
    }

    @Override
    public void onCommentClicked(final FeedComment comment) {
        // A comment tap from the detail list closes the top layer, as the back key would.
        this.closeOrBack();
    }

    @Override
    public void onCancel3() {
        // content editor cancelled
        this.hideFocusedKeyboard();
        // The keyboard is hidden before the editor fragment, and only the editor is hidden; an
        // open detail stays visible.
        this.hideFragments();
    }

    private void showEditor() {
        // Null comment and reply mean a new top-level comment, which is the only case where
        // showReplyFragment passes a hint.
        this.showReplyFragment(null, null, false);
    }

    /**
     * 提交评论或回复,登录后继续
     */
    @Override
    public void onSubmit(final String option, final FeedComment comment, final FeedComment.Reply reply, final String content) {
        // 新评论不能为空
        if (TextUtils.isEmpty(content)) {
            // Empty or null content is ignored silently, for new comments and replies alike.
            return;
        }
        // 新评论
        if (comment == null) {
            // 检查登录
            if (!this.checkLogin()) {
                return;
            }
            // A null comment posts a new comment after the login check. A non-null comment sends a
            // reply to that comment, targeting the given reply's id, or 0 when there is none, in
            // which case the replyid parameter is left out.
            this.sendComment(this.workNo, this.userId, content);
        } else {
            // 回复不用检查登录状态
            this.sendReplyRequest(this.workNo, this.userId, content, comment.getCommentId(), reply != null ? reply.getReplyId() : 0);
        }
    }

    @Override
    protected void onIdle() {
        super.onIdle();
        // showEdit is cleared before posting, so the editor opens automatically at most once, and
        // not at all if comments are disabled.
        if (this.showEdit && this.commentAllowed) {
            this.showEdit = false;
            this.handler.post(() -> {
                CommentActivity.this.showEditor();
            });
        }
    }

    /**
     * 编辑回复
     */
    @Override
    public void onItemClicked(FeedComment comment, FeedComment.Reply reply) {
        // A plain tap in the detail opens the editor aimed at that comment or reply, with
        // isLongClick false.
        this.showReplyFragment(comment, reply, false);
    }

    @Override
    public void onLongClicked(FeedComment comment, FeedComment.Reply reply) {
        // Same editor as a tap, but isLongClick true is passed on to the fragment.
        this.showReplyFragment(comment, reply, true);
    }

    /**
     * 切换评论或回复的点赞状态
     */
    @Override
    public void onLikeClicked(FeedComment comment, FeedComment.Reply reply) {
        // Toggles the like state of whichever item was hit. For example, a reply with status 1
        // sends islike 0 with that reply's id, while a comment with status 0 sends islike 1 and
        // reply id 0.
        int likeStatus = reply != null ? reply.getLikeStatus() : comment.getLikeStatus();
        this.likeComment(this.workNo, this.userId, comment.getCommentId(),
                reply != null ? reply.getReplyId() : 0, likeStatus == 0 ? 1 : 0);
    }

    @Override
    public void onCopy(FeedComment comment, FeedComment.Reply reply) {
        try {
            // Copies the reply text when a reply is given, otherwise the comment text. Any
            // exception is only printed, and the editor is hidden afterwards in every case.
            String text = reply != null ? reply.getContent() : comment.getContent();
            ClipboardManager cm = (ClipboardManager) this.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (null != cm) {
                ClipData mClipData = ClipData.newPlainText("留影", text);
                // Set it as primary clip data to copy text to system clipboard
                cm.setPrimaryClip(mClipData);
                this.showShortToast("复制成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.hideFragments();
    }

    @Override
    public void onReport(FeedComment comment, FeedComment.Reply reply) {
        if (TextUtils.isEmpty(this.workNo)) {
            return;
        }
        try {
            // Builds the report page query from workno plus each available id. For example,
            // comment 5 with no reply and user u gives workno=W&commentid=5&userid=u; a null
            // comment or reply and an empty userId each leave their parameter out.
            String text = "https://web.service.example/" + "public/report?workno=" + this.workNo;
            if (comment != null) {
                text += "&commentid=" + comment.getCommentId();
            }
            if (reply != null) {
                text += "&replyid=" + reply.getReplyId();
            }
            if (!TextUtils.isEmpty(this.userId)) {
                text += "&userid=" + this.userId;
            }
            WebViewActivity.openDetailWithTitle(this, text, "举报");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The editor fragment is closed whether or not the report page could be opened.
        this.hideFragments();
    }

    @Override
    public void onDeleteClicked(FeedComment comment, FeedComment.Reply reply) {
        // Both delete entry points go through the confirmation dialog.
        this.onDelete(comment, reply);
    }

    @Override
    public void onDelete(FeedComment comment, FeedComment.Reply reply) {
        this.confirmDelete(comment, reply);
    }

    /**
     * 确认后删除评论或回复
     */
    private void confirmDelete(final FeedComment comment, final FeedComment.Reply reply) {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Runs only on confirmation. A null reply means delete the whole comment.
                // replyCount is passed along so the success handler can subtract the comment and
                // its replies from the total.
                CommentActivity.this.deleteComment(
                        CommentActivity.this.workNo,
                        CommentActivity.this.userId,
                        comment.getCommentId(),
                        reply == null ? 0 : reply.getReplyId(),
                        comment.getReplyCount());
            }

            @Override
            public void onCancel() {

            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this, "是否删除?", "取消", "删除", listener);
        dialog.show();
    }

    /**
     * 同步详情中的评论到列表, 需要时打开回复编辑
     */
    @Override
    public void onReportClicked(FeedComment comment) {
        if (null == comment) {
            return;
        }
        // Finds the list row with the same comment id as the comment from the detail. If the
        // instances differ, it swaps in the detail's instance, then redraws that row and returns.
        int i = 0;
        for (FeedComment cmt : this.comments) {
            if (comment.getCommentId() == cmt.getCommentId()) {
                if (comment != cmt) {
                    // Removing and re-adding inside the for-each is followed directly by return,
                    // so the iterator never advances over the changed list, which would throw
                    // ConcurrentModificationException.
                    this.comments.remove(i);
                    this.comments.add(i, comment);
                }
                this.adapter.notifyItemChanged(i);
                return;
            }
            i++;
        }
        // Reached only when no row matches, as in direct mode, where onCreate never loads the
        // list. The flag is cleared first, so the editor opens once for a launch made with
        // openEditor true.
        if (this.commentDirect) {
            this.commentDirect = false;
            this.showReplyFragment(comment, null, false);
        }
    }

    @Override
    public void onLinkClicked(String workNo, String platform, String objectNo) {
        // In direct mode the linked work is opened; otherwise the activity simply finishes.
        if (directDetail) {
            this.openWorks(workNo, objectNo);
        } else {
            this.finish();
        }
    }

    @Override
    public void onAuthorClicked(AuthorBean authorInfo) {
        if (null == authorInfo) {
            return;
        }
        if (TextUtils.isEmpty(authorInfo.getOpenUid())) {
            return;
        }
        UserActivity.start(this, authorInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1, the login screen, reloads the ids and the
        // first page; other results pass straight to the superclass.
        if (1 == requestCode && RESULT_OK == resultCode) {
            this.userId = Account.getCurrentUserId();
            this.openId = Account.getCurrentOpenid();
            this.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refresh() {
        // Cursor 0 makes the response go through MSG_REFRESH_DONE, which clears and replaces the
        // whole list.
        this.loadComments(this.workNo, 0, this.userId);
    }

    private void openWorks(String result, String objectNo) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // A work whose objectNo equals the current user's openId opens in the owner's web view,
        // with its type parsed from the work number; any other work opens the public detail
        // screen.
        if (!TextUtils.isEmpty(this.openId) && this.openId.equals(objectNo)) {
            // 本人作品
            WebViewWorksActivity.launchWithType(this, WorksItem.parseProductType(result), result);
        } else {
            // 非本人作品
            WorksDetailActivity.start(this, result);
        }
    }

    @Override
    public void setupStatusBar() {
        ImmersionBar b = ImmersionBar.with(this);
        b.transparentStatusBar();
        b.statusBarDarkFont(true);
        b.fitsSystemWindows(false);
        // Uses the fake_bar view as the immersion title bar when the layout has it, and otherwise
        // passes its id.
        View v = this.findViewById(R.id.fake_bar);
        if (v != null) {
            b.titleBar(v);
        } else {
            b.titleBar(R.id.fake_bar);
        }
        b.keyboardEnable(true);
        b.init();
    }

    /**
     * 隐藏编辑状态框
     */
    private void hideFragments() {
        // Hides only the reply editor and only while it is visible; the detail fragment is left as
        // it is.
        if (this.replyFragment == null || !this.replyFragment.isVisible()) {
            return;
        }
        this.getSupportFragmentManager().beginTransaction().hide(this.replyFragment).commit();
    }

    /**
     * 关闭评论或者评论详情或者返回
     */
    private void closeOrBack() {
        // Layers close in a fixed order: a shown cover first, then any pending delayed editor,
        // then the editor, then the detail, and finally the activity. For example, with the detail
        // and editor open, the first back hides the editor, the second the detail, and the third
        // finishes.
        if (this.isCoverShowing()) {
            this.removeCoverOnUi();
            return;
        }
        // Cancelling here keeps a delayed ReplyPostTask from reopening the editor after the user
        // has backed out of the detail.
        if (null != this.pendingTask) {
            this.handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }
        if (this.replyFragment != null && this.replyFragment.isVisible()) {
            this.getSupportFragmentManager().beginTransaction().hide(this.replyFragment).commit();
        } else if (null != this.detailFragment && this.detailFragment.isVisible()) {
            // In direct mode the detail is the whole screen, so closing it finishes the activity
            // instead of revealing an empty list.
            if (this.directDetail) {
                this.finish();
            } else {
                this.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                        .hide(this.detailFragment).commit();
            }
        } else {
            this.finish();
        }
    }

    /**
     * 直接打开评论详情
     */
    private void openDetail(long commentId, long replyId, boolean isLongClick) {
        // Ids of 0 or below open nothing.
        if (commentId <= 0) {
            return;
        }
        // 展示评论详情
        this.showDetailFragment(null, commentId, null, replyId, isLongClick);
    }

    /**
     * 显示回复或评论编辑框
     */
    private void showReplyFragment(FeedComment comment, FeedComment.Reply reply, boolean isLongClick) {
        if (!this.isAlive()) {
            return;
        }

        // The hint is set only when both comment and reply are null, meaning a new top-level
        // comment; replies get a null hint.
        String hint = comment == null && reply == null ? "作者" : null;
        String tag = ReplyFragment.class.getName();
        ReplyFragment fragment = (ReplyFragment) getSupportFragmentManager().findFragmentByTag(tag);
        this.replyFragment = fragment;
        // An existing tagged fragment is shown and given new data rather than replaced, so one
        // editor instance serves every comment and reply.
        if (this.replyFragment != null) {
            this.getSupportFragmentManager().beginTransaction().show(this.replyFragment).commit();
            this.replyFragment.setData(this.userId, this.openId, this.workNo, hint, comment, reply, isLongClick);
        } else {
            this.replyFragment = ReplyFragment.newInstance(
                    this.userId,
                    this.openId,
                    this.workNo,
                    hint,
                    comment,
                    reply,
                    isLongClick);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.reply_fragment, this.replyFragment, tag).commit();
        }
    }

    private void openCommentDetail(FeedComment comment, FeedComment.Reply replyForLight) {
        // The tapped reply, if any, is passed both as the reply to highlight and as checkId; with
        // no reply the checkId is 0.
        this.showDetailFragment(comment, comment.getCommentId(), replyForLight, replyForLight != null ? replyForLight.getReplyId() : 0, false);
    }

    private void scheduleReplyEditor(final FeedComment comment, final FeedComment.Reply reply, final boolean isLongClick) {
        // The 250 ms delay lets the detail's show transaction run first. pendingTask is kept so
        // closeOrBack can remove it and so ReplyPostTask can clear it after running.
        this.pendingTask = new ReplyPostTask(comment, reply, isLongClick);
        this.handler.postDelayed(this.pendingTask, 250);
    }

    /**
     * 详情页面,直接打开时 detail == null
     */
    private void showDetailFragment(FeedComment detail, long commentId, FeedComment.Reply replyForLight, long checkId, boolean isLongClick) {
        if (!this.isAlive()) {
            return;
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // The slide-in animation is used only when the detail opens over the list; in direct mode
        // it appears without animation, since nothing lies beneath it.
        if (!this.directDetail) {
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        }
        String tag = CommentDetailFragment.class.getName();
        // Reuses the tagged fragment if present and refreshes its content; otherwise it creates
        // one in the detail container. detail is null for direct opens, so the fragment works from
        // commentId alone.
        CommentDetailFragment fragment = (CommentDetailFragment) getSupportFragmentManager().findFragmentByTag(tag);
        this.detailFragment = fragment;
        if (this.detailFragment != null) {
            transaction.show(this.detailFragment).commit();
            this.detailFragment.updateComment(detail, commentId, this.workNo, this.worksTitle, this.worksAuthor, isLongClick, this.userId, replyForLight, checkId);
        } else {
            this.detailFragment = CommentDetailFragment.newInstance(detail, commentId, this.workNo, this.worksTitle, this.worksAuthor, isLongClick, this.userId, replyForLight, checkId);
            transaction.replace(R.id.comment_detail_fragment, detailFragment, tag).commit();
        }
    }

    /**
     * Acts only when commentAllowed is already false, so callers such as the MSG_LIST_FAILED case
     * must clear the flag before calling. It hides the list and the bottom bar and shows the
     * comments-off notice with its icon.
     */
    private void showCommentsDisabled() {
        // 作品未开启评论
        if (!this.commentAllowed) {
            this.listView.setVisibility(View.GONE);
            this.commentsTipView.setText("未开启评论功能");
            Drawable drawable = this.getResources().getDrawable(R.drawable.comment_forbid);
            this.commentsTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            this.commentsTipView.setVisibility(View.VISIBLE);
            View barView = this.findViewById(R.id.bottom_bar);
            if (null != barView) {
                barView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The tip shown here stays clickable, and onClick opens the editor from it.
     */
    private void showNoComments() {
        // 没有评论过
        this.commentsTipView.setText("暂无评论,点击抢沙发!");
        Drawable drawable = this.getResources().getDrawable(R.drawable.comment_none);
        this.commentsTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        this.commentsTipView.setVisibility(View.VISIBLE);
    }

    /**
     * 以最后一条评论的时间作为游标加载更多, 没有评论时从 0 开始
     */
    private void loadMore() {
        // With an empty list the cursor falls back to 0, which turns a load-more into a full
        // refresh. Otherwise, if the last comment has updateTime 1234, the next request sends key
        // 1234 and count 20.
        if (this.comments.isEmpty()) {
            this.loadComments(this.workNo, 0, this.userId);
            return;
        }
        this.loadComments(this.workNo, this.comments.get(this.comments.size() - 1).getUpdateTime(), this.userId);
    }

    /**
     * 加载评论
     *
     * @param key     游标, 0:开始
     * @param forceId 用户id, 可为空
     */
    private void loadComments(String resultNo, long key, String forceId) {
        // 重复请求
        if (this.requesting) {
            // The checks run before requesting is set, so each early return leaves the flag false,
            // and the spinner is stopped so the pull gesture does not hang.
            return;
        }
        if (TextUtils.isEmpty(resultNo)) {
            this.listView.setRefreshing(false);
            this.showShortToast("数据错误!");
            return;
        }
        // 检查网络
        if (!BApp.isNetworkAvailable()) {
            this.showNoNetworkToast();
            this.listView.setRefreshing(false);
            return;
        }
        // From here the flag stays set until onMessage handles one of the three list results.
        this.requesting = true;
        // Only a first-page load forces the refreshing indicator, and only if a pull gesture has
        // not already started it.
        if (0 == key) {
            if (this.listView != null && !this.listView.isRefresh()) {
                this.listView.setRefreshing(true);
            }
        }
        // The user id may be empty; createParams gets it unchanged, and the work number is sent as
        // empty text if null.
        Map<String, Object> params = DataHelper.createParams(forceId);
        params.put("workno", DataHelper.nullToEmpty(resultNo));
        params.put("key", key);
        params.put("count", PAGE_SIZE);

        // Each call has its own presenter instance for its result messages.
        ActivityPresenter presenter = new ActivityPresenter(this);

        // The Retrofit client and service are built anew for each request with the same base
        // address, Gson conversion and shared OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        FeedApiService apiService = retrofit.create(FeedApiService.class);
        Call<ResultList<FeedComment>> call = apiService.getWorkComments(params);
        call.enqueue(new Callback<ResultList<FeedComment>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<FeedComment>> call, @NonNull Response<ResultList<FeedComment>> response) {
                try {
                    ResultList<FeedComment> body = response.body();
                    if (body != null && body.isSuccess() && body.list != null) {
                        // The page type follows from the cursor: a non-zero key reports
                        // MSG_LOAD_MORE_DONE, and 0 reports MSG_REFRESH_DONE. The server total
                        // goes in arg1, narrowed to int, and the list goes in obj.
                        if (0 != key) {
                            Message.obtain(presenter, MSG_LOAD_MORE_DONE, (int) body.count, 0, body.list).sendToTarget();
                        } else {
                            Message.obtain(presenter, MSG_REFRESH_DONE, (int) body.count, 0, body.list).sendToTarget();
                        }
                    } else {
                        // A failed or missing body reports the server result code in arg1 (1 when
                        // there is no body) and its description in obj. onMessage reads arg1 49 as
                        // comments closed by the author.
                        String text = null;
                        int ret = 1;
                        if (body != null) {
                            ret = body.result;
                            text = body.getResultdesc();
                        }
                        presenter.sendMessage(presenter.obtainMessage(MSG_LIST_FAILED, ret, 0, text));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LIST_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<FeedComment>> call, @NonNull Throwable t) {
                t.printStackTrace();
                // Transport failures and parse exceptions send an empty message, with arg1 0 and
                // obj null, so onMessage shows its generic error text.
                presenter.sendEmptyMessage(MSG_LIST_FAILED);
            }
        });
    }

    /**
     * 点赞
     */
    private void likeComment(@NonNull String workNo, @NonNull String useId, long commentId, long replyId, int likeStatus) {
        // Unlike the other requests, this shows no cover: MSG_LIKE_START is ignored in onMessage,
        // and only success or failure clears requesting.
        if (this.requesting) {
            return;
        }
        if (TextUtils.isEmpty(workNo)) {
            this.showShortToast("数据错误!");
            return;
        }
        // 检查网络
        if (!BApp.isNetworkAvailable()) {
            this.showShortToast("无法连接到网络");
            return;
        }
        this.requesting = true;
        Map<String, Object> params = DataHelper.createParams(useId);
        params.put("workno", DataHelper.nullToEmpty(workNo));
        params.put("commentid", commentId);
        params.put("islike", likeStatus);
        // replyid is sent only for a positive id; without it the like applies to the comment.
        if (replyId > 0) {
            params.put("replyid", replyId);
        }

        // A WeakHandler built on this activity carries the like messages, with the same MSG_ codes
        // onMessage switches on.
        WeakHandler handler = new WeakHandler(this);
        handler.sendEmptyMessage(MSG_LIKE_START);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        FeedApiService apiService = retrofit.create(FeedApiService.class);
        Call<ResultData<CommentLikeState>> call = apiService.addLike(params);
        call.enqueue(new Callback<ResultData<CommentLikeState>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<CommentLikeState>> call,
                                   @NonNull Response<ResultData<CommentLikeState>> response) {
                try {
                    ResultData<CommentLikeState> body = response.body();
                    // Success requires a body, a success flag and data; the returned
                    // CommentLikeState goes to updateComment, which applies the new status and
                    // count.
                    if (body != null && body.isSuccess() && body.data != null) {
                        handler.sendMessage(handler.obtainMessage(MSG_LIKE_SUCCESS, body.data));
                    } else {
                        String reason = null;
                        if (body != null) {
                            reason = body.getResultdesc();
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_LIKE_FAILED, reason));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LIKE_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<CommentLikeState>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_LIKE_FAILED);
            }
        });
    }

    /**
     * 发表评论
     */
    private void sendComment(@NonNull String workNo, @NonNull String useId, @NonNull String content) {
        // 重复发送
        if (this.requesting) {
            // Guards run in order: pending request, missing work number, no network, login. Only
            // when all pass is requesting set and the cover shown.
            return;
        }
        if (TextUtils.isEmpty(workNo)) {
            this.showShortToast("数据错误!");
            return;
        }
        // 网络
        if (!BApp.isNetworkAvailable()) {
            this.showNoNetworkToast();
            return;
        }
        // 发送评论,要求必须登录
        if (!this.checkLogin()) {
            // The login is checked again here as well as in onSubmit, so this method keeps the
            // rule even when called from elsewhere.
            return;
        }

        this.requesting = true;

        // 构造发布评论
        Map<String, Object> params = DataHelper.createParams(useId);

        params.put("workno", DataHelper.nullToEmpty(workNo));
        params.put("content", DataHelper.nullToEmpty(content));

        ActivityPresenter presenter = new ActivityPresenter(this);
        // MSG_POST_START shows the cover before the call is queued; while it is up, closeOrBack
        // only removes the cover.
        presenter.sendEmptyMessage(MSG_POST_START);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        FeedApiService apiService = retrofit.create(FeedApiService.class);
        Call<ResultData<FeedComment>> call = apiService.addComment(params);
        call.enqueue(new Callback<ResultData<FeedComment>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<FeedComment>> call, @NonNull Response<ResultData<FeedComment>> response) {
                try {
                    ResultData<FeedComment> body = response.body();
                    // Any failure reports the result code in arg1, 1 when the body is null, and
                    // the server description in obj. Success carries the created FeedComment,
                    // which onMessage inserts at the top.
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String text = null;
                        int ret = 1;
                        if (body != null) {
                            ret = body.result;
                            text = body.getResultdesc();
                        }
                        presenter.sendMessage(presenter.obtainMessage(MSG_POST_FAILED, ret, 0, text));
                        return;
                    }
                    presenter.sendMessage(presenter.obtainMessage(MSG_POST_SUCCESS, body.data));
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_POST_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<FeedComment>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_POST_FAILED);
            }
        });
    }

    /**
     * 删除评论
     */
    private void deleteComment(@NonNull String workNo, @NonNull String useId, long commentId, long replyId, int replyCount) {
        // Needs a work number and at least one positive id. A failed check returns before
        // requesting is set, while passing checks lead to MSG_DELETE_START, which shows the cover.
        if (this.requesting) {
            return;
        }
        // Both ids at 0 or below count as invalid data and produce the error toast.
        if (TextUtils.isEmpty(workNo) || (commentId <= 0 && replyId <= 0)) {
            this.showShortToast("数据错误!");
            return;
        }
        // 检查网络
        if (!BApp.isNetworkAvailable()) {
            this.showShortToast("无法连接到网络");
            return;
        }
        this.requesting = true;

        Map<String, Object> params = DataHelper.createParams(useId);
        params.put("workno", DataHelper.nullToEmpty(workNo));
        params.put("commentid", commentId);
        if (replyId > 0) {
            params.put("replyid", replyId);
        }

        WeakHandler handler = new WeakHandler(this);
        handler.sendEmptyMessage(MSG_DELETE_START);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        FeedApiService apiService = retrofit.create(FeedApiService.class);
        Call<BaseResult> call = apiService.deleteComment(params);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                try {
                    BaseResult body = response.body();
                    if (body != null && body.isSuccess()) {
                        // The server returns no body data, so a CommentLikeState is reused only to
                        // carry the two ids. replyCount rides in arg1 so the success case can
                        // reduce the total by the comment plus its replies.
                        CommentLikeState bean = new CommentLikeState();
                        bean.setCommentId(commentId);
                        bean.setReplyId(replyId);
                        handler.sendMessage(handler.obtainMessage(MSG_DELETE_SUCCESS, replyCount, 0, bean));
                    } else {
                        String text = null;
                        if (body != null) {
                            text = body.getResultdesc();
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_DELETE_FAILED, text));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DELETE_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_DELETE_FAILED);
            }
        });
    }

    /**
     * 回复请求
     */
    private void sendReplyRequest(@NonNull String workNo, @NonNull String userid, @NonNull String content,
                                  long commentId, long replyId) {
        // Login is not checked here, since the reply path relies on checks done before the editor
        // was opened.
        if (this.requesting) {
            return;
        }
        if (TextUtils.isEmpty(workNo)) {
            this.showShortToast("数据错误!");
            return;
        }
        // 检查网络
        if (!BApp.isNetworkAvailable()) {
            this.showShortToast("无法连接到网络");
            return;
        }
        // 已在点击回复检查登录

        this.requesting = true;
        Map<String, Object> params = DataHelper.createParams(userid);
        // 新增回复主题
        params.put("workno", DataHelper.nullToEmpty(workNo));
        params.put("content", DataHelper.nullToEmpty(content));
        params.put("commentid", commentId);
        // With no target reply, replyid is left out and the reply goes to the comment itself.
        if (replyId > 0) {
            params.put("replyid", replyId);
        }

        WeakHandler handler = new WeakHandler(this);
        handler.sendEmptyMessage(MSG_REPLY_START);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        FeedApiService apiService = retrofit.create(FeedApiService.class);
        Call<ResultData<FeedComment.Reply>> call = apiService.addReply(params);
        call.enqueue(new Callback<ResultData<FeedComment.Reply>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<FeedComment.Reply>> call, @NonNull Response<ResultData<FeedComment.Reply>> response) {
                try {
                    ResultData<FeedComment.Reply> body = response.body();
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String text = null;
                        int ret = 1;
                        if (body != null) {
                            ret = body.result;
                            text = body.getResultdesc();
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_REPLY_FAILED, ret, 0, text));
                        return;
                    }
                    // Success carries the new Reply, which addReply merges into the list row and
                    // the detail.
                    handler.sendMessage(handler.obtainMessage(MSG_REPLY_SUCCESS, body.data));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_REPLY_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<FeedComment.Reply>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_REPLY_FAILED);
            }
        });
    }

    @Override
    public void onMessage(final Message msg) {
        // Messages arriving after the activity starts finishing are dropped, so late network
        // results never touch views being torn down.
        if (null == msg) {
            return;
        }
        if (this.isFinishing()) {
            return;
        }
        switch (msg.what) {
            // 首次初始化请求评论成功
            case MSG_REFRESH_DONE:
                // Every result case clears requesting before touching the UI; the START cases do
                // not, because their requests are still running.
                this.requesting = false;
                this.listView.setRefreshing(false);
                this.comments.clear();
                //noinspection unchecked
                List<FeedComment> list = (List<FeedComment>) msg.obj;
                if (list != null) {
                    // < PAGE_SIZE 时不能再往下拉动
                    if (list.size() < PAGE_SIZE) {
                        this.listView.setPushRefreshEnable(false);
                    } else {
                        this.listView.setPushRefreshEnable(true);
                    }
                    // The full-page test decides whether more pages exist, and a null list also
                    // disables load-more.
                    this.comments.addAll(list);
                } else {
                    this.listView.setPushRefreshEnable(false);
                }

                // 更新评论总数
                this.commentCount = msg.arg1;
                // A first page always overwrites the count with the server total in arg1.
                this.updateCountTitle();

                this.adapter.setComments(this.comments);
                this.adapter.notifyDataSetChanged();

                // With no comments, the list is made invisible and the clickable "no comments" tip
                // is shown instead.
                if (this.comments.isEmpty()) {
                    this.showNoComments();
                    this.listView.setVisibility(View.INVISIBLE);
                } else {
                    this.listView.setVisibility(View.VISIBLE);
                    this.commentsTipView.setVisibility(View.GONE);
                }
                break;
            // 加载更多评论成功
            case MSG_LOAD_MORE_DONE:
                // Later pages append to the list; an empty or null page only disables further
                // loading.
                this.requesting = false;
                this.listView.setPullLoadMoreCompleted();
                //noinspection unchecked
                List<FeedComment> list2 = (List<FeedComment>) msg.obj;
                if (list2 != null && !list2.isEmpty()) {
                    // < PAGE_SIZE 时不能再往下拉动
                    if (list2.size() < PAGE_SIZE) {
                        this.listView.setPushRefreshEnable(false);
                    } else {
                        this.listView.setPushRefreshEnable(true);
                    }
                    this.comments.addAll(list2);
                    this.adapter.setComments(this.comments);
                    this.adapter.notifyDataSetChanged();
                    // 更新评论总数
                    if (msg.arg1 > 0) {
                        // The total is updated only when the server reports a positive value, so a
                        // 0 on a later page keeps the last known count.
                        this.commentCount = msg.arg1;
                        this.updateCountTitle();
                    }
                } else {
                    this.listView.setPushRefreshEnable(false);
                }
                break;
            // 请求评论错误
            case MSG_LIST_FAILED:
                this.requesting = false;
                this.listView.setPullLoadMoreCompleted();
                // Result code 49 means comments were turned off. The list is cleared, and
                // commentAllowed is set to false so the tip taps and onIdle no longer open the
                // editor.
                if (49 == msg.arg1) {
                    // 作者关闭评论
                    // 如果关闭前有评论数据 则清除
                    this.comments.clear();
                    this.adapter.notifyDataSetChanged();
                    // Must be set before showCommentsDisabled, which acts only when the flag is
                    // already false.
                    this.commentAllowed = false;
                    this.showCommentsDisabled();
                } else {
                    String error = msg.obj == null ? "出错了" : msg.obj.toString();
                    this.showShortToast(error);
                }
                break;
            // 发送评论
            case MSG_POST_START:
                // 评论/回复中...
                this.showCover(false);
                // The cover stays until a success or failure case removes it, and closeOrBack
                // removes it on back.
                break;
            // 评论发送失败
            case MSG_POST_FAILED:
                this.requesting = false;
                this.removeCoverOnUi();
                // The server's description is shown when present; otherwise a generic message.
                String error = msg.obj == null ? "出错了!" : msg.obj.toString();
                this.showShortToast(error);
                break;
            // 评论发送成功
            case MSG_POST_SUCCESS:
                this.requesting = false;

                // 关闭评论/回复中...
                this.removeCoverOnUi();

                // 发送评论事件
                MessageEvent.postAction("WorkComment");

                this.showShortToast("发表成功");

                this.removeCoverOnUi();
                this.hideFocusedKeyboard();
                this.hideFragments();
                Object obj = msg.obj;
                if (obj instanceof FeedComment) {
                    // The new comment goes on top, the list scrolls there, and any empty-state tip
                    // is hidden, since at least one comment now exists.
                    this.comments.add(0, (FeedComment) obj);
                    this.adapter.notifyItemInserted(0);
                    this.listView.setVisibility(View.VISIBLE);
                    this.listView.scrollToTop();
                    this.commentsTipView.setVisibility(View.GONE);
                    // 评论总数加1
                    this.commentCount += 1;
                    this.updateCountTitle();
                }
                break;

            // 发送回复
            case MSG_REPLY_START:
                // 评论/回复中...
                this.showCover(false);
                break;
            // 回复失败
            case MSG_REPLY_FAILED:
                this.requesting = false;
                // 关闭评论/发送中
                this.removeCoverOnUi();
                // Reuses the error variable declared in the MSG_POST_FAILED case, which shares the
                // switch's scope.
                error = msg.obj == null ? "出错了!" : msg.obj.toString();
                this.showShortToast(error);
                break;
            // 回复成功
            case MSG_REPLY_SUCCESS:
                this.requesting = false;
                // 关闭评论/回复中
                this.removeCoverOnUi();
                this.hideFocusedKeyboard();
                this.hideFragments();
                // The new reply is merged into its list row and the open detail before the count
                // is raised.
                this.addReply((FeedComment.Reply) msg.obj);
                this.showShortToast("成功!");
                // 评论总数加1
                if (this.commentCount >= 0) {
                    // The total is raised only when already known: a count of -1 stays -1 and the
                    // title stays plain.
                    this.commentCount += 1;
                    this.updateCountTitle();
                }
                break;
            // 更新点赞数/回复数
            case MSG_LIKE_START:
                // 不用显示
                break;
            // A like failure has no cover to remove, only the flag and a toast.
            case MSG_LIKE_FAILED:
                this.requesting = false;
                error = msg.obj == null ? "出错了!" : msg.obj.toString();
                this.showShortToast(error);
                break;
            // 更新点赞
            case MSG_LIKE_SUCCESS:
                this.requesting = false;
                if (msg.obj != null) {
                    this.updateComment((CommentLikeState) msg.obj);
                }
                break;
            case MSG_DELETE_START:
                this.showCover(false);
                break;
            case MSG_DELETE_FAILED:
                this.requesting = false;
                this.removeCoverOnUi();
                error = msg.obj == null ? "出错了!" : msg.obj.toString();
                this.showShortToast(error);
                break;
            // 删除成功
            case MSG_DELETE_SUCCESS:
                this.requesting = false;
                this.removeCoverOnUi();
                // Deleting a comment (reply id 0 or below) posts the WorkComment action and
                // subtracts the comment and its replies. For example, a total of 10 with a deleted
                // comment holding 3 replies gives 10 - (3 + 1) = 6; deleting a reply subtracts 1.
                CommentLikeState like = (CommentLikeState) msg.obj;
                // 删除数据
                if (0 >= like.getReplyId()) {
                    BApp.enableMarket = true;
                    MessageEvent.postAction("WorkComment");
                    this.commentCount = this.commentCount - (msg.arg1 + 1);
                    this.updateCountTitle();
                } else {
                    this.commentCount -= 1;
                    this.updateCountTitle();
                }
                // 评论详情直接打开删除
                if (this.directDetail && like.getReplyId() <= 0) {
                    // In direct mode a deleted top comment leaves nothing to show, so the activity
                    // finishes after the toast.
                    this.showShortToast("删除成功!");
                    this.finish();
                    return;
                }
                // Hides the editor before the list and detail are updated.
                this.hideFragments();
                this.removeComment(like.getCommentId(), like.getReplyId());
                this.showShortToast("删除成功!");
                break;
            default:
                break;
        }
    }

    /**
     * 删除成功后更新列表和详情
     */
    private void removeComment(long commentId, long replyId) {
        // Nothing happens when both ids are 0 or below.
        if (0 >= commentId && 0 >= replyId) {
            return;
        }
        // 如果详情在打开,则尝试自动关闭
        if (this.detailFragment != null) {
            // 操作回复或者自己评论的情况
            if (0 >= replyId && commentId == this.detailFragment.getCommentId()) {
                if (this.detailFragment.isVisible()) {
                    // 清空后隐藏
                    this.detailFragment.updateComment(null, 0,
                            this.workNo, this.worksTitle, this.worksAuthor, false, this.userId, null, 0);
                    this.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                            .hide(this.detailFragment)
                            .commit();
                }
            } else {
                // 其它情况通知详情删除回复
                this.detailFragment.removeReply(commentId, replyId);
            }
        }
        // The list is then searched by comment id: a reply deletion removes that reply and lowers
        // the row's reply count by one, while a comment deletion removes the whole row.
        int index = 0;
        for (FeedComment c : this.comments) {
            if (commentId == c.getCommentId()) {
                if (replyId > 0) {
                    // 删除回复
                    if (null != c.getReplyList()) {
                        int i = 0;
                        for (FeedComment.Reply rep : c.getReplyList()) {
                            if (replyId == rep.getReplyId()) {
                                // The loop exits right after the removal, so the iterator never
                                // continues over the changed list, which would throw
                                // ConcurrentModificationException.
                                c.getReplyList().remove(i);
                                c.setReplyCount(c.getReplyCount() - 1);
                                // 删除后直接跳出
                                break;
                            }
                            i++;
                        }
                    }
                    this.adapter.notifyItemChanged(index);
                } else {
                    // 评论全体
                    this.comments.remove(index);
                    // The comment loop likewise exits right after removing the row.
                    this.adapter.notifyItemRemoved(index);
                }
                break;
            }
            index++;
        }

        // When the last comment is gone the first page is reloaded, which either brings in more
        // comments or shows the empty tip.
        if (this.comments.isEmpty()) {
            this.refresh();
        }
    }

    /**
     * 更新评论列表项点赞等
     */
    private void updateComment(CommentLikeState like) {
        // The detail is told first, for both comments and replies, so an open detail shows the new
        // like state whether or not the item is in the list.
        if (null == like) {
            return;
        }
        if (this.detailFragment != null) {
            // Passes the ids, new status and count from the server result unchanged.
            this.detailFragment.updateReplyCounts(like.getCommentId(), like.getReplyId(), like.getLikeStatus(), like.getLikeCount());
        }
        int index = 0;
        for (FeedComment c : this.comments) {
            if (like.getCommentId() == c.getCommentId()) {
                if (like.getReplyId() > 0) {
                    // 更新回复
                    if (null != c.getReplyList()) {
                        for (FeedComment.Reply rep : c.getReplyList()) {
                            if (like.getReplyId() == rep.getReplyId()) {
                                // A reply's like state is updated in place on the matching reply
                                // object.
                                rep.setLikeCount(like.getLikeCount());
                                rep.setLikeStatus(like.getLikeStatus());
                                // 更新后直接跳出
                                break;
                            }
                        }
                    }
                } else {
                    // 评论
                    c.setLikeCount(like.getLikeCount());
                    c.setLikeStatus(like.getLikeStatus());
                    this.adapter.notifyItemChanged(index);
                }
                break;
            }
            index++;
        }
    }

    /**
     * 回复结束后手动更新
     */
    private void addReply(FeedComment.Reply reply) {
        // Ignores a null reply. A detail showing the same comment reloads its replies rather than
        // inserting this one.
        if (reply == null) {
            return;
        }
        // The match is on comment id, so a detail showing another comment is left as it is.
        if (this.detailFragment != null && this.detailFragment.getCommentId() == reply.getCommentId()) {
            this.detailFragment.refreshReplies();
        }
        int index = 0;
        for (FeedComment comment : this.comments) {
            if (reply.getCommentId() == comment.getCommentId()) {
                if (null == comment.getReplyList()) {
                    comment.setReplyList(new ArrayList<>());
                }
                // A reply already in the row's list, found by reply id, is neither added again nor
                // counted twice; the row is still redrawn.
                boolean duplicate = false;
                for (FeedComment.Reply rep : comment.getReplyList()) {
                    if (reply.getReplyId() == rep.getReplyId()) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    comment.getReplyList().add(reply);
                    // 更新回复数
                    comment.setReplyCount(comment.getReplyCount() + 1);
                }
                // Redrawn even for a duplicate, so the row reflects the current reply list.
                this.adapter.notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    /**
     * 更新评论总数
     */
    private void updateCountTitle() {
        // Called from initTitleBar before any data arrives; titleText is null only if the layout
        // lacks the title view.
        if (null == this.titleText) {
            return;
        }
        // A known count is shown in front of the label, so 12 becomes "12条评论"; a negative count
        // shows the plain label.
        if (this.commentCount >= 0) {
            this.titleText.setText(this.commentCount + "条评论");
        } else {
            this.titleText.setText("评论");
        }
    }

    /**
     * Launches direct-detail mode for one comment or reply. Title, author, permission and count
     * are not sent, so restoreArguments defaults to comments allowed and an unknown count.
     */
    public static void start(final Context context, final String workNo, long commentId, long replyId, boolean openEditor) {
        if (null == context) {
            return;
        }
        if (TextUtils.isEmpty(workNo)) {
            return;
        }
        // At least one positive id is required; with both at 0 or below nothing starts.
        if (commentId <= 0 && replyId <= 0) {
            return;
        }
        Intent intent = new Intent(context, CommentActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle(4);
        bundle.putString("KEY_WORK_NO", workNo);
        bundle.putInt(KEY_DIRECT_DETAIL, 1);
        bundle.putLong(KEY_DIRECT_COMMENT_ID, commentId);
        bundle.putLong(KEY_DIRECT_REPLY_ID, replyId);
        // openEditor becomes commentDirect, which onReportClicked uses to open the editor once
        // after the detail reports its comment.
        bundle.putBoolean(KEY_COMMENT_DIRECT, openEditor);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * @param open  是否主动弹出输入框
     * @param allow 作品作者是否开放评论
     * @param count 作品当前评论数
     */
    public static void startForWorks(final Context context, final String workNo,
                                     final String worksTitle,
                                     final String worksAuthor, boolean open, boolean allow, int count) {
        // The work number is not checked here; an empty one makes onCreate show an error and
        // finish.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, CommentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle(8);
        bundle.putString("KEY_WORK_NO", workNo);
        bundle.putString(KEY_WORKS_TITLE, worksTitle);
        bundle.putString(KEY_WORKS_AUTHOR, worksAuthor);
        bundle.putInt(KEY_DIRECT_DETAIL, 0);
        // open becomes showEdit, which onIdle turns into an automatic editor opening when comments
        // are allowed.
        bundle.putBoolean(KEY_SHOW_EDIT, open);
        bundle.putBoolean(KEY_COMMENT_ALLOW, allow);
        bundle.putInt(KEY_COMMENT_COUNT, count);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Non-null only between scheduleReplyEditor and either the task's run or its cancellation in
     * closeOrBack.
     */
    private ReplyPostTask pendingTask;

    /**
     * Inner class, so run reaches the activity's fields; it carries the arguments for a delayed
     * showReplyFragment call.
     */
    private class ReplyPostTask implements Runnable {
        final FeedComment comment;
        final FeedComment.Reply reply;
        final boolean isLongClick;

        ReplyPostTask(final FeedComment comment, final FeedComment.Reply reply, final boolean isLongClick) {
            this.comment = comment;
            this.reply = reply;
            this.isLongClick = isLongClick;
        }

        @Override
        public void run() {
            CommentActivity.this.showReplyFragment(this.comment, this.reply, this.isLongClick);
            // Cleared after running so a later closeOrBack does not try to cancel a task that has
            // already run.
            CommentActivity.this.pendingTask = null;
        }
    }

    /**
     * 下拉刷新,上拉加载更多
     */
    private class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            // A pull reloads the first page, replacing the list.
            CommentActivity.this.refresh();
        }

        @Override
        public void onLoadMore() {
            // A push loads the next page after the last loaded comment.
            CommentActivity.this.loadMore();
        }
    }

}
