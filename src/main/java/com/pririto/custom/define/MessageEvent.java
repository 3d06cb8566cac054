/*
 * Carries app-wide notifications over the default EventBus: a MessageEvent bundles an action
 * string with optional data, a result code, a target, an extra string and a timestamp, and the
 * static post helpers build or forward one to EventBus.getDefault(). Subscribers tell events apart
 * by comparing getAction() with the EventName constants, and they read the payload through the
 * getters. Only the action, target, data and extra have chainable setters. Code and timestamp are
 * fixed by whichever constructor is used, so a sender that needs them must pick the matching
 * constructor. The EventName annotation lists the accepted action strings so lint can flag a
 * parameter given any other literal.
 */
package com.pririto.custom.define;

import androidx.annotation.StringDef;

import org.greenrobot.eventbus.EventBus;

public class MessageEvent {

    /**
     * Set only by the (action, extra, timestamp) constructor; every other constructor leaves it at
     * 0.
     */
    private long timestamp;

    /**
     * Event type that subscribers compare against EventName values; postAction and
     * postActionWithData skip a null action, but postEvent posts an event whatever its action is.
     */
    private String action;
    /**
     * Result code; only the four-argument constructor sets it, so events built with the other
     * constructors keep 0 and isSuccess() reports true for them.
     */
    private int code;
    /**
     * Free-form recipient marker set by the four-argument constructor or setTarget; nothing here
     * reads it, so its meaning is agreed between sender and subscriber.
     */
    private String target;

    /**
     * Untyped payload, so a subscriber must cast getData() to whatever the sender put in; for
     * example, ECardEditActivity posts an ECardDetail with ECARD_CONTENT_UPDATE.
     */
    private Object data;
    private String extra;

    public String getAction() {
        return action;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTarget() {
        return target;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Treats 0 as success and every other value, negatives included, as failure; since code
     * defaults to 0, an event built without a code counts as successful.
     */
    public boolean isSuccess(){
        return 0 == code;
    }

    /**
     * Each setter returns this, so calls chain on a new event before it is handed to postEvent,
     * e.g. new MessageEvent(a).setTarget(t).setExtra(x).
     */
    public MessageEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public MessageEvent setTarget(String target) {
        this.target = target;
        return this;
    }

    public MessageEvent setData(Object data) {
        this.data = data;
        return this;
    }

    public MessageEvent setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Action-only event; data, target and extra stay null, and code and timestamp stay 0.
     */
    public MessageEvent(String action){
        this.action = action;
    }

    /**
     * The two-argument form that postActionWithData builds.
     */
    public MessageEvent(String action, Object data) {
        this.action = action;
        this.data = data;
    }

    /**
     * The only constructor that sets code, so a failure result has to be posted through it.
     */
    public MessageEvent(String action, Object data, int code, String target) {
        this.action = action;
        this.data = data;
        this.code = code;
        this.target = target;
    }

    /**
     * The only constructor that sets timestamp; the caller supplies the value and nothing here
     * reads a clock.
     */
    public MessageEvent(String action, String extra, long timestamp) {
        this.action = action;
        this.extra = extra;
        this.timestamp = timestamp;
    }

    /**
     * 通过默认EventBus发送事件，事件为空时不发送
     */
    public static void postEvent(MessageEvent e){
        if(null==e){
            return;
        }

        // Every subscriber registered on the default bus whose event parameter accepts
        // MessageEvent receives this same instance, so a setter called by one subscriber is
        // visible to the others.
        EventBus.getDefault().post(e);
    }

    /**
     * 通过默认EventBus发送只含事件类型的消息，类型为空时不发送
     */
    public static void postAction(@EventName String action){
        if(null==action){
            return;
        }
        // A fresh event is built per call, so repeated posts of one action never share an
        // instance; its data is null and isSuccess() is true.
        EventBus.getDefault().post(new MessageEvent(action));
    }
    /**
     * Like postAction but attaches data; only the action is checked for null, so a null data still
     * posts an event and subscribers must handle getData() returning null.
     */
    public static void postActionWithData(@EventName String action,Object data){
        if(null==action){
            return;
        }
        EventBus.getDefault().post(new MessageEvent(action,data));
    }

    /**
     * 事件消息类型
     */
    @StringDef({
            // StringDef is a lint check only: it flags a literal passed to an @EventName parameter
            // that is missing from this list, but at runtime any string still posts. A constant
            // added to EventName below also needs an entry here to be accepted.
            EventName.KILL_PROCESS,
            EventName.COLLAGE_DELETED,
            EventName.MAIN_DATA_UPDATED,
            EventName.COLLAGE_UPDATED,
            EventName.MAIN_DATA_UPDATE_FAILED,
            EventName.LOMO_CREATED,
            EventName.ARTICLE_DRAFT_SAVED,
            EventName.LOMO_DELETED,
            EventName.ARTICLE_DRAFT_UPDATED,
            EventName.LOMO_UPDATED,
            EventName.ARTICLE_DRAFT_DELETED,
            EventName.QW_VIDEO_CREATED,
            EventName.LOCAL_TEMPLATE_UPDATED,
            EventName.QW_VIDEO_UPDATED,
            EventName.REWARD_COUNT_UPDATED,
            EventName.QW_VIDEO_DELETED,
            EventName.TEMPLATE_DOWNLOAD,
            EventName.QW_VIDEO_RELOAD,
            EventName.ARTICLE_WORKS_SETTING_CHANGED,
            EventName.QW_VIDEO_WORKS_SETTING_CHANGED,
            EventName.BOOK_WORKS_EDIT,
            EventName.QW_COLLAGE_CREATED,
            EventName.BOOK_WORKS_CREATE,
            EventName.QW_COLLAGE_DELETED,
            EventName.BOOK_WORKS_DELETED,
            EventName.LOCAL_AUDIOS_UPDATED,
            EventName.BOOK_WORKS_UPDATED,
            EventName.LOCAL_MUSIC_AGREE_COMPLETE,
            EventName.BOOK_WORKS_COVER_CHANGED,
            EventName.RECYCLE_BIN_ADD,
            EventName.ALBUM_WORKS_CREATE,
            EventName.RECYCLE_BIN_RESTORE,
            EventName.ALBUM_WORKS_UPDATED,
            EventName.RECYCLE_BIN_DELETE,
            EventName.ALBUM_WORKS_DELETED,
            EventName.ALBUM_WORKS_SETTING_CHANGED,
            EventName.CARD_WORKS_DELETED,
            EventName.ARTICLE_WORKS_CREATE,
            EventName.ARTICLE_WORKS_DELETED,
            EventName.WALLET_MESSAGE_TIP,
            EventName.ADD_CART,
            EventName.ADD_ORDER,
            EventName.ORDER_UPDATED,
            EventName.MV_ALBUM_CREATED,
            EventName.MV_ALBUM_UPDATED,
            EventName.MV_ALBUM_DELETED,
            EventName.MV_ALBUM_WORKS_SETTING_CHANGED,
            EventName.TEXT_ALBUM_CREATED,
            EventName.TEXT_ALBUM_UPDATED,
            EventName.TEXT_ALBUM_DELETED,
            EventName.TEXT_ALBUM_WORKS_SETTING_CHANGED,
            EventName.WE_PAY_SUCCESS,
            EventName.WE_PAY_CANCEL,
            EventName.WE_PAY_FAIL,
            EventName.AGREE_COMPLETE,
            EventName.REGISTER_PUSH,
            EventName.TEST_MESSAGE,
            EventName.USER_CHANGED,
            EventName.SHARE_REPORT,
            EventName.USER_INFO_CHANGED,
            EventName.FAVORITE_WORKS,
            EventName.USER_VIP_CHANGED,
            EventName.FAVORITE_TEMPLATE,
            EventName.GROUP_INFO_CHANGED,
            EventName.FAVORITE_TEMPLATE_UPDATED,
            EventName.AUTHOR_INFO,
            EventName.FAVORITE_TEMPLATE_UPDATED_FAIL,
            EventName.CONTRIBUTE_SUCCESS,
            EventName.FAVORITE_MUSIC,
            EventName.AUTHORIZATION_FAILED,
            EventName.FAVORITE_MUSIC_UPDATED,
            EventName.MESSAGE_COUNT_UPDATE,
            EventName.FAVORITE_MUSIC_UPDATED_FAIL,
            EventName.ECARD_STATE_UPDATE,
            EventName.SIMILAR_CREATED,
            EventName.ECARD_CONTENT_UPDATE,
            EventName.SIMILAR_SYNC,
            EventName.EWEB_CONTENT_UPDATE,
            EventName.WORK_COMMENT,
            EventName.CART_UPDATE,
            EventName.COLLAGE_CREATED
    })
    public @interface EventName{
        // 杀掉进程
        String KILL_PROCESS = "KillProcess";
        // 拼图删除
        String COLLAGE_DELETED = "CollageDeleted";
        // 主页数据更新
        String MAIN_DATA_UPDATED = "MainDataUpdated";
        // 拼图更新
        String COLLAGE_UPDATED = "CollageUpdated";
        // 主页数据更新失败
        String MAIN_DATA_UPDATE_FAILED = "MainDataUpdateFailed";
        // Lomo创建
        String LOMO_CREATED = "LomoCreated";
        // 图文草稿保存
        String ARTICLE_DRAFT_SAVED = "ArticleDraftSaved";
        // Lomo删除
        String LOMO_DELETED = "LomoDeleted";
        // 图文草稿更新
        String ARTICLE_DRAFT_UPDATED = "ArticleDraftUpdated";
        // Lomo更新
        String LOMO_UPDATED = "LomoUpdated";
        // 图文草稿删除
        String ARTICLE_DRAFT_DELETED = "ArticleDraftDeleted";
        // Qw视频创建
        String QW_VIDEO_CREATED = "QwVideoCreated";
        // 本地模板更新
        String LOCAL_TEMPLATE_UPDATED = "LocalTemplateUpdated";
        // Qw视频更新
        String QW_VIDEO_UPDATED = "QwVideoUpdated";
        // 奖励数量更新
        String REWARD_COUNT_UPDATED = "RewardCountUpdated";
        // Qw视频删除
        String QW_VIDEO_DELETED = "QwVideoDeleted";
        // 模板下载
        String TEMPLATE_DOWNLOAD = "TemplateDownload";
        // Qw视频重新加载
        String QW_VIDEO_RELOAD = "QwVideoReload";
        // 文章设置修改
        String ARTICLE_WORKS_SETTING_CHANGED = "ArticleWorksSettingChanged";
        // Qw视频设置修改
        String QW_VIDEO_WORKS_SETTING_CHANGED = "QwVideoWorksSettingChanged";
        // 编辑图书
        String BOOK_WORKS_EDIT = "BookWorksEdit";
        // Qw拼图创建
        String QW_COLLAGE_CREATED = "QwCollageCreated";
        // 创建图书
        String BOOK_WORKS_CREATE = "BookWorksCreate";
        // Qw拼图删除
        String QW_COLLAGE_DELETED = "QwCollageDeleted";
        // 图书删除
        String BOOK_WORKS_DELETED = "BookWorksDeleted";
        // 本地音乐更新
        String LOCAL_AUDIOS_UPDATED = "LocalAudiosUpdated";
        // 图书更新
        String BOOK_WORKS_UPDATED = "BookWorksUpdated";
        // 本地音乐同意完成
        String LOCAL_MUSIC_AGREE_COMPLETE = "LocalMusicAgreeComplete";
        // 图书封面更改
        String BOOK_WORKS_COVER_CHANGED = "BookWorksCoverChanged";
        // 加入回收站
        String RECYCLE_BIN_ADD = "RecycleBinAdd";
        // 创建相册成功
        String ALBUM_WORKS_CREATE = "AlbumWorksCreate";
        // 从回收站恢复
        String RECYCLE_BIN_RESTORE = "RecycleBinRestore";
        // 相册更新
        String ALBUM_WORKS_UPDATED = "AlbumWorksUpdated";
        // 从回收站删除
        String RECYCLE_BIN_DELETE = "RecycleBinDelete";
        // 相册删除
        String ALBUM_WORKS_DELETED = "AlbumWorksDeleted";
        // 相册作品设置改变
        String ALBUM_WORKS_SETTING_CHANGED = "AlbumWorksSettingChanged";
        // 卡片删除
        String CARD_WORKS_DELETED = "CardWorksDeleted";
        // 文章作品创建
        String ARTICLE_WORKS_CREATE = "ArticleWorksCreate";
        // 图文作品删除
        String ARTICLE_WORKS_DELETED = "ArticleWorksDeleted";
        // 钱包消息提示
        String WALLET_MESSAGE_TIP = "WalletMessageTip";
        // 加入购物车成功
        String ADD_CART = "AddCart";
        // 加入订单成功
        String ADD_ORDER = "AddOrder";
        // 订单更新
        String ORDER_UPDATED = "OrderUpdated";
        // 影视相册创建
        String MV_ALBUM_CREATED = "MvAlbumCreated";
        // 影视相册修改
        String MV_ALBUM_UPDATED = "MvAlbumUpdated";
        // 影视相册删除
        String MV_ALBUM_DELETED = "MvAlbumDeleted";
        // 影视相册作品设置改变
        String MV_ALBUM_WORKS_SETTING_CHANGED = "MvAlbumWorksSettingChanged";
        // 图文相册创建
        String TEXT_ALBUM_CREATED = "TextAlbumCreated";
        // 图文相册修改
        String TEXT_ALBUM_UPDATED = "TextAlbumUpdated";
        // 图文相册删除
        String TEXT_ALBUM_DELETED = "TextAlbumDeleted";
        // 图文相册作品设置改变
        String TEXT_ALBUM_WORKS_SETTING_CHANGED = "TextAlbumWorksSettingChanged";
        // 支付成功
        String WE_PAY_SUCCESS = "WePaySuccess";
        // 支付取消
        String WE_PAY_CANCEL = "WePayCancel";
        // 支付失败
        String WE_PAY_FAIL = "WePayFail";
        // 协议同意完成
        String AGREE_COMPLETE = "AgreeComplete";
        // 注册推送
        String REGISTER_PUSH = "RegisterPush";
        // 测试消息
        String TEST_MESSAGE = "TestMessage";
        // 用户改变
        String USER_CHANGED = "UserChanged";
        // 分享事件
        String SHARE_REPORT = "ShareReport";
        // 用户信息改变
        String USER_INFO_CHANGED = "UserInfoChanged";
        // 收藏作品
        String FAVORITE_WORKS = "FavoriteWorks";
        // 用户VIP信息改变
        String USER_VIP_CHANGED = "UserVipChanged";
        // 收藏模板
        String FAVORITE_TEMPLATE = "FavoriteTemplate";
        // 群组信息改变
        String GROUP_INFO_CHANGED = "GroupInfoChanged";
        // 收藏模板完成
        String FAVORITE_TEMPLATE_UPDATED = "FavoriteTemplateUpdated";
        // 作者信息
        String AUTHOR_INFO = "AuthorInfo";
        // 收藏模板失败
        String FAVORITE_TEMPLATE_UPDATED_FAIL = "FavoriteTemplateUpdatedFail";
        // 投稿成功
        String CONTRIBUTE_SUCCESS = "ContributeSuccess";
        // 收藏音乐
        String FAVORITE_MUSIC = "FavoriteMusic";
        // 授权失败
        String AUTHORIZATION_FAILED = "AuthorizationFailed";
        // 收藏音乐完成
        String FAVORITE_MUSIC_UPDATED = "FavoriteMusicUpdated";
        // 消息数刷新
        String MESSAGE_COUNT_UPDATE = "MessageCountUpdate";
        // 收藏音乐失败
        String FAVORITE_MUSIC_UPDATED_FAIL = "FavoriteMusicUpdatedFail";
        // 名片状态更新
        String ECARD_STATE_UPDATE = "ECardStateUpdate";
        // 相似项创建
        String SIMILAR_CREATED = "SimilarCreated";
        // 名片内容更新
        String ECARD_CONTENT_UPDATE = "ECardContentUpdate";
        // 相似项同步
        String SIMILAR_SYNC = "SimilarSync";
        // 网站内容更新
        String EWEB_CONTENT_UPDATE = "EWebContentUpdate";
        // 作品评论
        String WORK_COMMENT = "WorkComment";
        // 购物车更新
        String CART_UPDATE = "CartUpdate";
        // Subscribers match these values against getAction(), so each constant's string has to
        // stay distinct from every other one here.
        String COLLAGE_CREATED = "CollageCreated";
    }
}
