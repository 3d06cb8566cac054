package com.pririto.custom.feed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.product.RequestAddStow;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.social.FollowInfo;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

public class MessagesActivity extends BaseActivity implements ReplyFragment.CommentActionListener,
        MessageListFragment.FeedCallback {
    private static final int MSG_SHOW_PROGRESS = 21;
    private static final int MSG_COMMENT_SUCCESS = 22;
    private static final int MSG_COMMENT_ERROR = 23;

    private static final int MSG_TASK_START = 31;
    private static final int MSG_TASK_SUCCESS = 32;
    private static final int MSG_TASK_ERROR = 33;

    private static final int MSG_STOW_START = 41;

    private static final int MSG_STOW_SUCCESS = 42;
    private static final int MSG_STOW_ERROR = 43;

    private static final int MSG_AUTHOR_LOADED = 51;
    private static final int MSG_AUTHOR_ERROR = 52;

    public static final int TYPE_LIKE = 1;//赞与打赏
    public static final int TYPE_REPLY = 2;//收到的评论
    public static final int TYPE_SYSTEM = 3;//系统消息
    public static final int TYPE_FANS = 4;//粉丝
    public static final int TYPE_FAVORITE_SHARE = 16;//收藏与分享
    public static final int TYPE_INTERACT = 10;//互动消息
    public static final int TYPE_11 = 11;

    public static final int TYPE_NONE = -1;//默认

    static final String TITLE_MESSAGES = "我的消息";
    static final String TITLE_LIKE = "赞与打赏";
    static final String TITLE_REPLY = "收到的评论";
    static final String TITLE_SYSTEM = "系统消息";
    static final String TITLE_INTERACT = "互动消息";
    static final String TITLE_FANS = "粉丝";
    static final String TITLE_FAVORITE_SHARE = "收藏与分享";

    private MessageListFragment messageListFragment;
    private ReplyFragment replyFragment;

    TextView likeCountView, replyCountView, systemCountView;

    TextView fansCountView;
    TextView favoriteShareCountView;

    private TextView titleView;

    private SharedPreferences prefs;
    private MessagesCount messagesCount;
    private int showType;
    private int requestType;
    private int fromSource;

    private String userId;
    private String currentOpenId;

    private boolean requesting;
    private final WeakHandler handler = new WeakHandler(this);
    private CmdHelper.DefaultCmdListener cmdListener = new CmdHelper.DefaultCmdListener(this);

    private int likeType = TYPE_LIKE;//赞与打赏
    private int favoriteType = TYPE_FAVORITE_SHARE;
    private int replyType = TYPE_REPLY;
    private int systemType = TYPE_SYSTEM;
    private int interactType = TYPE_INTERACT;
    private int fansType = TYPE_FANS;

    private static final String EXTRA_SHOW_MESSAGE_TYPE = "EXTRA_SHOW_MESSAGE_TYPE";
    private static final String EXTRA_REQ_MESSAGE_TYPE = "EXTRA_REQ_MESSAGE_TYPE";

    //请求作者信息中
    private boolean authorRequesting;
    View likeLayout, replyLayout, systemLayout;

    View fansLayout;
    View favoriteShareLayout;

    private void updateCountViews() {
        final MessagesCount messagesCount = this.messagesCount;
        if(messagesCount == null){
            likeCountView.setVisibility(View.INVISIBLE);
            replyCountView.setVisibility(View.INVISIBLE);
            fansCountView.setVisibility(View.INVISIBLE);
            favoriteShareCountView.setVisibility(View.INVISIBLE);
            systemCountView.setVisibility(View.INVISIBLE);
            return;
        }
        if (0 < messagesCount.getLikeCount()) {
            likeCountView.setText(formatCount(messagesCount.getLikeCount()));
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setVisibility(View.INVISIBLE);
        }
        if (0 < messagesCount.getCommentCount()) {
            replyCountView.setText(formatCount(messagesCount.getCommentCount()));
            replyCountView.setVisibility(View.VISIBLE);
        } else {
            replyCountView.setVisibility(View.INVISIBLE);
        }
        if ( 0 < messagesCount.getFollowCount()) {
            fansCountView.setText(formatCount(messagesCount.getFollowCount()));
            fansCountView.setVisibility(View.VISIBLE);
        } else {
            fansCountView.setVisibility(View.INVISIBLE);
        }
        if ( 0 < messagesCount.getShareCount()) {
            favoriteShareCountView.setText(formatCount(messagesCount.getShareCount()));
            favoriteShareCountView.setVisibility(View.VISIBLE);
        } else {
            favoriteShareCountView.setVisibility(View.INVISIBLE);
        }

        if (0 < messagesCount.getSystemCount()) {
            systemCountView.setText(formatCount(messagesCount.getSystemCount()));
            systemCountView.setVisibility(View.VISIBLE);
        } else {
            systemCountView.setVisibility(View.INVISIBLE);
        }

    }

    private String formatCount(int count) {
        if (100 <= count) {
            return "99+";
        }

        return String.valueOf(count);
    }

    /**
     * 关注或取消关注
     *
     * @param authorBean 作者
     */
    private void toggleFollow(final AuthorBean authorBean) {
        if (authorRequesting) {
            return;
        }

        if (authorBean == null || TextUtils.isEmpty(authorBean.getOpenUid())) {
            showShortToast("数据错误!");
            return;
        }

        final String userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            goToLogin();
            return;
        }

        //检测网络
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        final WeakHandler mH = new WeakHandler(this);

        final SocialRequests.FollowCallback followCallback = new SocialRequests.FollowCallback() {
            @Override
            public void onSuccess(FollowInfo followInfo) {
                authorRequesting = false;
                removeCoverOnUi();

                authorBean.setFollowStatus(followInfo.getFollowStatus());
                authorBean.setFansCount(followInfo.getFollowCount());

                //通知发生变化
                MessageEvent.postEvent(new MessageEvent("AuthorInfo", authorBean));
                Message.obtain(mH, MSG_AUTHOR_LOADED, authorBean).sendToTarget();
            }

            @Override
            public void onFailure(int whatError, String msgError) {
                authorRequesting = false;
                removeCoverOnUi();

                Message.obtain(mH, MSG_AUTHOR_ERROR, msgError).sendToTarget();
            }

            @Override
            public void onStart() {
                authorRequesting = true;
                showTransparentCover();
            }
        };


        if (authorBean.isFollowed()) {
            ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    SocialRequests.followUser(userId, authorBean.getOpenUid(), !authorBean.isFollowed(), followCallback);
                }

                @Override
                public void onCancel() {

                }
            };
            new ConfirmDialog(this, "取消关注?", dialogListener).show();
        } else {
            SocialRequests.followUser(userId, authorBean.getOpenUid(), !authorBean.isFollowed(), followCallback);
        }
    }


    /**
     * 收藏或取消收藏名片
     *
     * @param ITEM 当前点击的item
     */

    private void addStowFromCard(final FeedCard ITEM) {
        if (ITEM == null || ITEM.getInteract() == null || 0 >= ITEM.getInteract().getWorkId()) {
            return;
        }

        if (requesting) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        userId = Account.getCurrentUserId();
        currentOpenId = Account.getCurrentOpenid();

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(currentOpenId)) {
            goToLogin();
            return;
        }
        //不能收藏自己的名片
        if ( Account.getCurrentOpenid().equals(ITEM.getFromUserLocation())){
            showShortToast("不能收藏自己的名片");
            return;
        }
        requesting = true;
        showTransparentCover();

        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();

        final MainApiService mainService = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService.class);

        final int isStow = (ITEM.getInteract().isStowed()) ? 0 : 1;

        final RequestAddStow requestAddStow = new RequestAddStow("ecard", isStow, ITEM.getInteract().getWorkId(), userId);

        //请求
        Call<BaseResult> resultCall = mainService.addStow(
                requestAddStow);
        resultCall.enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable e) {
                e.printStackTrace();
                Message.obtain(handler, MSG_STOW_ERROR).sendToTarget();
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {

                try {
                    BaseResult resultData = response.body();
                    if (resultData != null && resultData.isSuccess()) {
                        ITEM.getInteract().setStowStatus(isStow);
                        Message.obtain(handler, MSG_STOW_SUCCESS, ITEM).sendToTarget();

                    } else {
                        int err = 1;
                        String msg = "";
                        if (resultData != null) {
                            err = resultData.getResult();
                            msg = resultData.getResultdesc();
                        }
                        Message.obtain(handler, MSG_STOW_ERROR, err, 0, msg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(handler, MSG_STOW_ERROR).sendToTarget();
                }
            }
        });
    }

    /**
     * 实际发送留言
     *
     * @param workno    作品no
     * @param userid    评论人id
     * @param content   评论
     * @param commentid 编号
     * @param replyid   回复编号(回复他人时)
     */
    private void sendComment(@NonNull String workno, @NonNull String userid, @NonNull String content, long commentid, long replyid) {
        if (requesting) {
            return;
        }

        if (TextUtils.isEmpty(workno)) {
            showShortToast("数据错误!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showShortToast("无法连接到网络");
            return;
        }

        requesting = true;

        Map<String, Object> map = DataHelper.createParams(userid);
        map.put("workno", DataHelper.nullToEmpty(workno));
        map.put("content", DataHelper.nullToEmpty(content));
        map.put("commentid",commentid);
        if (0 < replyid) {
            map.put("replyid", replyid);
        }

        //网络请求的回调
        final BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);
        presenter.sendEmptyMessage(MSG_SHOW_PROGRESS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        FeedApiService service = retrofit.create(FeedApiService.class);

        Call<ResultData<FeedComment.Reply>> call = service.addReply(map);

        //请求
        call.enqueue(new Callback<ResultData<FeedComment.Reply>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<FeedComment.Reply>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_COMMENT_ERROR);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<FeedComment.Reply>> call, @NonNull Response<ResultData<FeedComment.Reply>> response) {

                try {
                    ResultData<FeedComment.Reply> resultData = response.body();
                    if (resultData != null && resultData.isSuccess() && resultData.data != null) {
                        Message message = presenter.obtainMessage(MSG_COMMENT_SUCCESS, resultData.data);
                        presenter.sendMessage(message);

                    } else {
                        String msg = null;
                        if (resultData != null) {
                            msg = resultData.getResultdesc();

                        }

                        Message message = presenter.obtainMessage(MSG_COMMENT_ERROR, msg);
                        presenter.sendMessage(message);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_COMMENT_ERROR);
                }
            }
        });
    }

    /**
     * 刷新消息数量
     */
    private void refreshCount(String userid) {
        if (requesting) {
            return;
        }

        if (TextUtils.isEmpty(userid)) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        requesting = true;

        if (!isListType()) {
            showTransparentCover();
        }

        MessageCountManager.getInstance().refreshCount();
    }

    /**
     * 隐藏评论界面
     */
    private void hideReplyFragment() {
        if (replyFragment != null && replyFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(replyFragment).commit();
        }
    }

    private void initViews() {
        likeCountView = findViewById(R.id.txt_message_like_count);
        likeLayout = findViewById(R.id.layout_message_like);
        replyCountView = findViewById(R.id.txt_message_reply_count);
        replyLayout = findViewById(R.id.layout_message_reply);

        fansCountView = findViewById(R.id.txt_message_fans);
        fansLayout = findViewById(R.id.layout_message_fans);

        favoriteShareCountView = findViewById(R.id.txt_message_favorite_share);
        favoriteShareLayout = findViewById(R.id.layout_message_favorite_share);

        systemCountView = findViewById(R.id.txt_message_system_count);
        systemLayout = findViewById(R.id.layout_message_system);


        likeLayout.setOnClickListener(v -> onViewClicked(v));
        replyLayout.setOnClickListener(v -> onViewClicked(v));
        findViewById(R.id.layout_message_interact).setOnClickListener(v -> onViewClicked(v));
        fansLayout.setOnClickListener(v -> onViewClicked(v));
        favoriteShareLayout.setOnClickListener(v -> onViewClicked(v));

        systemLayout.setOnClickListener(v -> onViewClicked(v));
    }

    /**
     * 恢复数据
     */
    private void restoreArguments(Bundle bundle) {
        if (null == bundle) {
            return;
        }

        messagesCount = bundle.getParcelable("KEY_MESSAGES_COUNT");
        showType = bundle.getInt(EXTRA_SHOW_MESSAGE_TYPE, Integer.MIN_VALUE);
        requestType = bundle.getInt(EXTRA_REQ_MESSAGE_TYPE, Integer.MIN_VALUE);
        fromSource = bundle.getInt("INTENT_FROM");
    }

    /**
     * 设置标题
     */
    private void initTitleBar() {
        View backView = findViewById(R.id.btn_titlebar_back);
        titleView = findViewById(R.id.tv_titlebar_title);
        TextView actionView = findViewById(R.id.btn_titlebar_next);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        titleView.setText(TITLE_MESSAGES);
        actionView.setVisibility(View.GONE);
    }

    /**
     * 判断是否登录
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(userId)) {
            showShortToast("请先登录");
            LoginActivity.startLogin(this);
            return false;
        }

        return true;
    }

    /**
     * 是否是消息列表类型
     */
    private boolean isListType() {
        return TYPE_LIKE == showType ||
                TYPE_REPLY == showType ||
                TYPE_SYSTEM == showType ||
                TYPE_INTERACT == showType ||
                TYPE_FAVORITE_SHARE == showType ||
                TYPE_FANS == showType;
    }

    /**
     * 处理返回事件
     */
    private void handleBack() {
        if (replyFragment != null && replyFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(replyFragment).commit();
        } else if (!isListType() && messageListFragment != null && messageListFragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                    .hide(messageListFragment).commit();
            titleView.setText(TITLE_MESSAGES);
        } else {
            finishToMainIfRoot();
            finish();
        }
    }

    /**
     * 显示消息列表页
     *
     * @param type 类型
     * @param rt   打开后的请求类型
     */
    private void showMessageList(final int type, final int rt, boolean animation) {
        if (!isAlive()) {
            return;
        }

        if (TYPE_LIKE == type) {
            titleView.setText(TITLE_LIKE);
        } else if (TYPE_REPLY == type) {
            titleView.setText(TITLE_REPLY);
        } else if (TYPE_SYSTEM == type) {
            titleView.setText(TITLE_SYSTEM);
        } else if (TYPE_INTERACT == type) {
            titleView.setText(TITLE_INTERACT);
        } else if (TYPE_FAVORITE_SHARE == type) {
            titleView.setText(TITLE_FAVORITE_SHARE);
        } else if (TYPE_FANS == type) {
            titleView.setText(TITLE_FANS);
        }

        final String TAG = MessageListFragment.class.getName();

        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        FragmentTransaction tx;
        if (animation) {
            tx = getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            tx = getSupportFragmentManager().beginTransaction();
        }

        if (messageListFragment != null) {
            tx.show(messageListFragment).commit();

            messageListFragment.setMessageType(type, rt);

        } else {
            messageListFragment = MessageListFragment.newInstance(userId, type, rt);
            tx.replace(R.id.message_list_fragment, messageListFragment, TAG).commit();
        }
    }

    /**
     * @param worksNo           作品no
     * @param commentId         评论id
     * @param replyId           回复id
     * @param authorDisplayName 作品作者昵称
     */
    private void showReplyFragment(@NonNull String worksNo, long commentId, long replyId, @NonNull String authorDisplayName) {

        FeedComment parent = null;
        FeedComment.Reply replyTo = null;

        if( 0 < commentId) {
            //第二层留言的编号
            parent = new FeedComment();
            parent.setCommentId(commentId);

            if( 0 < replyId){
                //第二层的回复
                replyTo = new FeedComment.Reply();
                replyTo.setCommentId(commentId);
                replyTo.setReplyId(replyId);
            }
        }

        if (!isAlive()) {
            return;
        }

        final String TAG = ReplyFragment.class.getName();

        replyFragment = (ReplyFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        if (replyFragment != null) {
            getSupportFragmentManager().beginTransaction().show(replyFragment).commit();
            replyFragment.setData(this.userId, currentOpenId, worksNo, authorDisplayName, parent, replyTo, false);
        } else {
            replyFragment = ReplyFragment.newInstance(this.userId, currentOpenId, worksNo, authorDisplayName, parent, replyTo, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.reply_fragment, replyFragment, TAG).commit();
        }
    }

    public static void start(final Context context, int showType, int reqShowType, int from) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Bundle bundle = new Bundle(4);
        bundle.putInt(EXTRA_SHOW_MESSAGE_TYPE, showType);
        bundle.putInt(EXTRA_REQ_MESSAGE_TYPE, reqShowType);
        bundle.putInt("INTENT_FROM", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 点击事件
     *
     * @param v 点击的控件
     */
    private void onViewClicked(View v) {
        if (v == null) {
            return;
        }

        if (isRapidRepeat()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.layout_message_like) {
            showMessageList(TYPE_LIKE, likeType, true);
        } else if (id == R.id.layout_message_reply) {
            showMessageList(TYPE_REPLY, replyType, true);
        } else if (id == R.id.layout_message_system) {
            showMessageList(TYPE_SYSTEM, systemType, true);
        } else if (id == R.id.layout_message_interact) {
            showMessageList(TYPE_INTERACT, interactType, true);

        } else if (id == R.id.layout_message_fans) {
            showMessageList(TYPE_FANS, fansType, true);

        } else if (id == R.id.layout_message_favorite_share) {
            showMessageList(TYPE_FAVORITE_SHARE, favoriteType, true);

        }
    }

    @Override
    public void onCopy(FeedComment comment, FeedComment.Reply replyToComment) {

    }

    @Override
    public void onDataLoaded() {
        refreshCount(this.userId);
    }

    @Override
    public void onReport(FeedComment comment, FeedComment.Reply replyToComment) {

    }

    @Override
    public void setupStatusBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void onDelete(FeedComment comment, FeedComment.Reply replyToComment) {

    }

    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        int what = msg.what;
        if (what == MSG_SHOW_PROGRESS) {
            showTransparentCover();

        } else if (what == MSG_COMMENT_SUCCESS) {
            requesting = false;

            removeCoverOnUi();

            hideFocusedKeyboard();

            hideReplyFragment();

            showShortToast("成功!");
        } else if (what == MSG_COMMENT_ERROR) {
            requesting = false;
            removeCoverOnUi();

            Object o = msg.obj;
            showShortToast((o != null) ? o.toString() : "出错了!");
        } else if (what == MSG_STOW_SUCCESS) {
            requesting = false;
            removeCoverOnUi();
            //刷新列表数据
            if (messageListFragment != null) {
                messageListFragment.onRetry();
            }

            //提示添加成功
            showShortToast("成功!");
        } else if (what == MSG_STOW_ERROR) {
            requesting = false;
            removeCoverOnUi();

            Object obj = msg.obj;
            showShortToast((obj != null) ? obj.toString() : "出错了!");
        } else if (what == MSG_AUTHOR_ERROR) {
            final Object obj = msg.obj;
            showShortToast((obj == null) ? "出错了" : obj.toString());
        }
    }

    @Override
    public void onReply(FeedCard card) {
        if (card == null) {
            return;
        }

        //cmd消息处理
        if (card.getCmd() != null) {
            CmdHelper.dispatchCmd(card.getCmd(), handler, cmdListener);
            return;
        }

        //跳转到留言页面
        CommentActivity.start(this, card.getQuoteWorkUrl(), card.getReplyCommentId(), card.getReplyReplyId(), false);
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        if (event == null) {
            return;
        }

        String action = event.getAction();
        if ("MessageCountUpdate".equals(action)) {
            requesting = false;
            removeCoverOnUi();

            if (!event.isSuccess() || !(event.getData() instanceof MessagesCount)) {

                showShortToast((event.getTarget() == null) ? "出错了" : event.getTarget());
                return;
            }

            messagesCount = (MessagesCount) event.getData();

            BApp.sMessageDirty = false;

            updateCountViews();
        }
    }

    @Override
    public void onSubmit(String workNo, FeedComment replyTo, FeedComment.Reply replyToComment, String content) {
        this.sendComment(workNo,
                this.userId,
                content,
                (replyTo != null) ? replyTo.getCommentId() : 0,
                (replyToComment != null) ? replyToComment.getReplyId() : 0);
    }

    @Override
    public void onLike(FeedCard card) {
        if (FeatureGate.isSocialEnabled()) {
            if (card != null && !TextUtils.isEmpty(card.getFromUserLocation())) {
                if ( card.getFromUserLocation().equals(Account.getCurrentOpenid()) ) {
                    //不能查看自己的名片
                    return;
                }
                UserActivity.startWithUid(this,card.getFromUserLocation(),0,0);
            }
            return;
        }

        if (card != null && card.getInteract() != null && !TextUtils.isEmpty(card.getInteract().getWorkUrl())) {
            WebViewActivity.openDetail(this, card.getInteract().getWorkUrl());
        }
    }

    @Override
    public void onBack() {
        this.handleBack();
    }

    @Override
    public void onCancel3() {
        hideFocusedKeyboard();

        hideReplyFragment();
    }

    @Override
    public void onAuthorClick(AuthorBean author) {
        this.toggleFollow(author);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.restoreArguments((savedInstanceState != null) ? savedInstanceState : getIntent().getExtras());

        setContentView(R.layout.activity_messages);

        initViews();

        initTitleBar();
        updateCountViews();

        this.userId = Account.getCurrentUserId();
        this.currentOpenId = Account.getCurrentOpenid();


        if (!BApp.isLoggedIn && 0 < this.fromSource && TextUtils.isEmpty(this.userId)) {
            finishToMainIfRoot();
            finish();
            return;
        }

        if (!checkLogin()) {
            finish();
            return;
        }
        cmdListener.setPrefs(prefs);

        if (savedInstanceState != null) {
            String tag = ReplyFragment.class.getName();
            replyFragment = (ReplyFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (replyFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(replyFragment).commit();
            }

            tag = MessageListFragment.class.getName();
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (messageListFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(messageListFragment).commit();
            }
        }

        if(messagesCount == null ) {
            this.refreshCount(this.userId);
        }

        switch (showType) {
            case TYPE_LIKE://赞与打赏
                likeType = requestType;
                showMessageList(TYPE_LIKE, requestType, false);
                break;
            case TYPE_REPLY://收到的评论
                replyType = requestType;
                showMessageList(TYPE_REPLY, requestType, false);
                break;
            case TYPE_SYSTEM://系统消息
                systemType = requestType;
                showMessageList(TYPE_SYSTEM, requestType, false);
                break;
            case TYPE_INTERACT:
                interactType = requestType;
                showMessageList(TYPE_INTERACT, requestType, false);
                break;
            case TYPE_FANS:
                fansType = requestType;
                showMessageList(TYPE_FANS, requestType, false);
                break;
            case TYPE_FAVORITE_SHARE:
                favoriteType = requestType;
                showMessageList(TYPE_FAVORITE_SHARE, requestType, false);
                break;
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean fromBackPress = this.backPressed;

        this.backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (fromBackPress) {
                handleBack();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(EXTRA_SHOW_MESSAGE_TYPE, showType);
        outState.putInt(EXTRA_REQ_MESSAGE_TYPE, requestType);
        outState.putInt("INTENT_FROM", this.fromSource);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        this.userId = Account.getCurrentUserId();
        this.currentOpenId = Account.getCurrentOpenid();
    }

    @Override
    public void onItemClick(FeedCard card) {
        if (card == null) {
            return;
        }

        if (TextUtils.isEmpty(card.getQuoteWorkUrl())) {
            showShortToast("数据错误!");
            return;
        }

        CommentActivity.start(this, card.getQuoteWorkUrl(), card.getReplyCommentId(), card.getReplyReplyId(), true);
    }

    @Override
    public void onWorkAction(String workNo, String workTitle, String userId) {
        //判断是否是自己的作品
        if (!TextUtils.isEmpty(currentOpenId) && currentOpenId.equals(userId)) {
            WebViewWorksActivity.launchWithType(this, WorksItem.parseProductType(workNo), workNo);
        } else {
            WorksDetailActivity.startWithUrl(this, workNo, workTitle, 0);
        }
    }

    @Override
    public void onItemLongClick(FeedCard card) {
        //长按事件，添加名片到收藏夹
        if (card != null && card.getInteract() != null && 0 < card.getInteract().getWorkId()) {
            addStowFromCard(card);
        } else {
            showShortToast("数据错误!");
        }
    }

}
