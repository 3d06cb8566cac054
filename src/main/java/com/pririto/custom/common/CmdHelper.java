/*
 * Bridges a hosted web page and native screens in both directions. Commands arrive from the page
 * as JSON such as {"command":"...","action":"...","params":[{"n":"...","v":"..."}]}. runCmdJson,
 * doCmd or doCmdList parse them into CmdDetail and post them to a main-thread Handler. executeCmd
 * then turns each command name into one CmdListener callback, with typed arguments read from the
 * name/value params. DefaultCmdListener opens activities, dialogs and intents from a held Context
 * and answers the page through an optional WebView. Replies go the other way through App2Js, which
 * serialises small models with Gson and calls the page's app2js function.
 */
package com.pririto.custom.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountActivity;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.CommentsActivity;
import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.activity.FavoriteActivity;
import com.pririto.custom.activity.LomoActivity;
import com.pririto.custom.activity.ServiceActivity;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.album.AlbumWorksActivity;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.ArticlesActivity;
import com.pririto.custom.article.MapAddress;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.article.PhotoDetailFragment;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.book.TemplatesActivity;
import com.pririto.custom.card.CardsActivity;
import com.pririto.custom.card.VCard;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.ecard.ECardPreviewActivity;
import com.pririto.custom.feed.CommentActivity;
import com.pririto.custom.feed.LikesActivity;
import com.pririto.custom.feed.MessagesActivity;
import com.pririto.custom.main.BaseFragmentActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.order.OrdersActivity;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.qw.QwVideoWorksActivity;
import com.pririto.custom.qwcollage.QwCollageWorksActivity;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.UsersActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Static parsing and dispatch helpers sit beside a little instance state. An instance holds one
 * CmdListener plus the last command name and time, and only doCmdList reads those to drop rapid
 * repeats, so each page that wants that filtering needs its own CmdHelper.
 */
public class CmdHelper {
    private static final String TAG = "CmdHelper";
    /**
     * ADD, BG and REPLACE are never matched as command names; executeCmd compares them with the
     * mode param of an uploadpic command. ADDRESS, in contrast, is a command of its own.
     */
    private static final String ADD = "add";
    private static final String ADDRESS = "address";
    private static final String BG = "bg";
    private static final String REPLACE = "replace";
    private static final String UPLOAD_PIC = "uploadpic";

    /**
     * Each value below is compared with CmdDetail.command in executeCmd's switch, so it must match
     * what the page sends exactly, including case; a name with no matching case reaches
     * CmdListener.onUnhandledCmd.
     */
    private static final String REFRESH = "refresh";
    private static final String WORK_LIKES = "worklikes";
    private static final String LOGIN = "login";
    private static final String GET_USER = "getuser";
    private static final String PERMISSION = "permission";
    private static final String COPY_TEXT = "copytxt";
    private static final String GO_TO_MARKET = "gotomarket";
    private static final String GET_XM_SIGN_HEADER = "getXMsignHeader";
    private static final String ADD_LIKE = "addlike";
    private static final String WORK_COMMENTS = "workcomments";
    private static final String MORE_COMMENT = "morecomment";
    private static final String GO_TO_COMMENT = "gotocomment";
    private static final String USER_FANS = "userfans";
    private static final String GET_CLIENT = "getclient";
    private static final String SHARE = "share";
    private static final String GO_TO_AUTHOR = "gotoauthor";
    private static final String HOT_PRODS = "hotprods";
    private static final String GO_TO_MINI = "gotomini";
    private static final String NOTICE = "notice";
    private static final String TOUCH_PLAY = "touchplay";
    private static final String PAY = "pay";
    private static final String COPY_WORK = "copywork";
    private static final String CALL_PHONE = "callphone";
    private static final String GO_TO_TEMPLATE = "gototpl";
    private static final String OPEN_PROD = "openprod";
    private static final String SELF_PROD = "selfprod";
    private static final String CONTRIBUTE = "tougao";
    private static final String TAOBAO = "taobao";
    private static final String COUPON_LIST = "couponlist";
    private static final String DELETE_WORK = "delwork";
    private static final String APP_SHARE = "shareapp";
    private static final String STOW_LIST = "stowlist";
    private static final String MSG_LIST = "msglist";
    private static final String EDIT_WORK = "editwork";
    private static final String WORK_STOWS = "workstows";
    private static final String WORK_VISITORS = "workvisitors";
    private static final String BIND_TEL = "bindtel";
    private static final String TO_BE_MEMBER = "tobemember";
    private static final String COMMENT_APP = "commentapp";
    private static final String ORDER_LIST = "orderlist";
    private static final String KG_EVENT = "kgevent";
    private static final String ACCOUNT = "account";
    private static final String GO_TO_WORK = "gotowork";
    private static final String GO_TO_SOCIAL_WORK = "gotosocialwork";
    private static final String OPEN_LOCATION = "openlocation";
    private static final String WORK_IS_DELETED = "workisdel";
    private static final String SHOW_ALERT = "showalert";
    private static final String OPEN_URL = "openurl";
    private static final String CONTACT = "contact";
    private static final String OPERATION_PHOTO = "operationPhoto";
    private static final String STOW_CHANGE = "stowchange";
    private static final String FULLSCREEN_CHANGE = "fullscreenchange";
    private static final String SET_ALBUM_INFO = "setalbuminfo";
    /**
     * The page sends the command string close for this one; App2Js.sendCloseEvent sends an action
     * with the same text in the other direction.
     */
    private static final String BACK_NOTICE = "close";
    private static final String PREVIEW_IMAGE = "previewImage";
    private static final String SEARCH_MUSIC = "search_music";
    private static final String SCREEN_REC_USABLE = "screenrec_usable";
    private static final String SCREEN_REC = "screenrec";
    private static final String SHOW_BTN = "showbtn";
    private static final String SELECT_SKU = "selsku";
    private static final String GO_TO_MARKET_AD = "showad";
    private static final String NEW_COMPLETED = "newCompleted";
    private static final String CREATE_TEMP = "createTemp";
    private static final String SCENE_BEGIN = "scene_begin";
    private static final String SCENE_END = "scene_end";
    private static final String SCENE_PLAYING = "scene_playing";
    private static final String SAVE_TO_CONTACTS = "savetotxl";
    private static final String REPLACE_BG_PHOTO = "replaceBgPhoto";

    static String getTag() {
        return TAG;
    }

    /**
     * Pushes native events and replies into the page. Each method builds one message, and the page
     * tells them apart only by the action field or, for the music calls, by which global function
     * is called.
     */
    public static class App2Js {
        // No-op trace hook kept at each bridge entry point.
        private static void logCall(final String name) {
        }

        /**
         * Calls the page's global play_music function through a javascript: URL rather than
         * through app2js, so it carries no payload and needs that function to exist on the page.
         */
        public static void playMusic(final WebView webView) {
            logCall("playMusic");
            // Same guard as in every method of this class: a null WebView, or a current URL that
            // MoneyFormatter.isWebUrl rejects, ends the call silently, so nothing is injected into
            // a page that has not loaded web content.
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            webView.loadUrl("javascript:play_music()");
        }

        public static void pauseMusic(final WebView webView) {
            logCall("pauseMusic");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            webView.loadUrl("javascript:pause_music()");
        }

        /**
         * DefaultCmdListener.doPlayMusic routes the touchplay command back here, so the page's own
         * touchplay function gets called.
         */
        public static void playMusicTouch(final WebView webView) {
            logCall("playMusicTouch");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            webView.loadUrl("javascript:touchplay()");
        }

        /**
         * Sends only {"action":"photoview"}, which the page must recognise by that action name.
         */
        public static void scanDetail(final WebView webView) {
            logCall("scanDetail");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ActionModel actionModel = new ActionModel("photoview");
            dispatchToWeb(webView, actionModel);
        }

        /**
         * Sends addalbumphoto with the photo id and picture, plus the client type and version that
         * SendAddPhoto fills in.
         */
        public static void sendAddPhoto(final WebView webView, long photoid, String pic) {
            logCall("sendAddPhoto");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final SendAddPhoto actionModel = new SendAddPhoto(photoid, pic);
            dispatchToWeb(webView, actionModel);
        }

        /**
         * The caller supplies the action name, and the rest comes from the upload result. model
         * must not be null, because PreSegmentPhoto reads its fields directly.
         */
        public static void sendPreSegmentPhoto(final WebView webView, String action, ResUploadImage model) {
            logCall("sendUserId");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final PreSegmentPhoto actionModel = new PreSegmentPhoto(action, model);
            dispatchToWeb(webView, actionModel);
        }

        /**
         * A null musicModel still sends a message. SendChangeMusic then sets only action, and
         * since Gson leaves null fields out, the page receives just {"action":"change_music"}.
         */
        public static void sendChangeMusic(final WebView webView, ArticleModel.WorkMusic musicModel) {
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final SendChangeMusic actionModel = new SendChangeMusic(musicModel);
            dispatchToWeb(webView, actionModel);
        }

        /**
         * Answers a getclient command. The caller's action is echoed so the page can match the
         * reply to its request.
         */
        public static void sendClientInfo(final WebView webView, String action) {
            logCall("sendClientInfo");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ClientInfo clientInfo = new ClientInfo(action);
            dispatchToWeb(webView, clientInfo);
        }

        public static void sendCloseEvent(final WebView webView) {
            logCall("sendCloseEvent");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ActionModel actionModel = new ActionModel("close");
            dispatchToWeb(webView, actionModel);
        }

        /**
         * Pushes the latest comment count under the fixed action commentcount.
         */
        public static void sendCommentCount(final WebView webView, int count) {
            logCall("sendCommentCount");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final SendCommentCount actionModel = new SendCommentCount(count);
            dispatchToWeb(webView, actionModel);
        }

        /**
         * The boolean travels as maskstate 1 or 0, because MaskState converts it.
         */
        public static void sendMaskState(final WebView webView, boolean state) {
            logCall("sendMaskState");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final MaskState actionModel = new MaskState(state);
            dispatchToWeb(webView, actionModel);
        }

        public static void sendPauseKugouMusic(final WebView webView) {
            logCall("sendPauseKugouMusic");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ActionModel actionModel = new ActionModel("pause");
            dispatchToWeb(webView, actionModel);
        }

        public static void sendPaySuccess(final WebView webView) {
            logCall("sendPaySuccess");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ActionModel actionModel = new ActionModel("paysuccess");
            dispatchToWeb(webView, actionModel);
        }

        /**
         * Both ids go out as strings under kg_audio_id and kg_hash, with action playSong.
         */
        public static void sendPlayKugouMusic(final WebView webView, String audioId, String kgHash) {
            logCall("sendPlayKugouMusic");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final PlayKugouMusic actionModel = new PlayKugouMusic(audioId, kgHash);
            dispatchToWeb(webView, actionModel);
        }

        /**
         * The reply always reports usable as 1, whatever action is passed.
         */
        public static void sendRecFeatureState(final WebView webView, String action) {
            logCall("sendRecFeatureState");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final RecFeatureState actionModel = new RecFeatureState(action);
            dispatchToWeb(webView, actionModel);
        }

        public static void sendReloadPage(final WebView webView) {
            logCall("sendReloadPage");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ActionModel actionModel = new ActionModel("reloadpage");
            dispatchToWeb(webView, actionModel);
        }

        public static void sendShare(final WebView webView) {
            logCall("sendShare");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final ActionModel actionModel = new ActionModel("share");
            dispatchToWeb(webView, actionModel);
        }

        /**
         * pv becomes an empty string when null, so SendSku always gets a non-null value before its
         * quote characters are stripped.
         */
        public static void sendSkuTip(final WebView webView, String pv, boolean in_sale, int show_sku) {
            logCall("sendSkuTip");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            if (pv == null) {
                pv = "";
            }
            final SendSku actionModel = new SendSku(pv, in_sale, show_sku);
            dispatchToWeb(webView, actionModel);
        }

        public static void sendUseAdTemplate(final WebView webView, String action, boolean usable) {
            logCall("sendUseAdTemplate");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            final UseAdTemplate actionModel = new UseAdTemplate(action, usable);
            dispatchToWeb(webView, actionModel);
        }

        /**
         * Reports the signed-in user to the page. When AccountManager has no user, every id is an
         * empty string and ismember is 0, so the page still gets a well-formed reply with no
         * account in it.
         */
        public static void sendUserInfo(final WebView webView, String action) {
            logCall("sendUserId");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }
            // Read at call time, so the reply reflects the account as it is when the page asks,
            // not when the WebView was attached.
            final Account user = AccountManager.getInstance().getUser();
            String userid = "";
            String openuid = "";
            String session = "";
            int ismember = 0;
            if (user != null) {
                userid = user.getId();
                openuid = user.getOpenid();
                session = user.getSession();
                ismember = user.getVipRank();
            }
            // An empty or null action falls back to userinfo, so a getuser command sent without an
            // action still gets a reply with a known action name.
            if (TextUtils.isEmpty(action)) {
                action = "userinfo";
            }
            final SendUserModel userModel = new SendUserModel(userid, action, openuid, session, ismember);
            dispatchToWeb(webView, userModel);
        }

        /**
         * DataHelper.buildSignHeader builds the sign from the current user id. It is returned with
         * the page's own action name and the client type and version.
         */
        public static void sendXmSign(final WebView webView, String action) {
            logCall("sendXmSign");
            if (webView == null || !MoneyFormatter.isWebUrl(webView.getUrl())) {
                return;
            }

            final String sign = DataHelper.buildSignHeader(Account.getCurrentUserId());
            final SignModel signModel = new SignModel(action, sign);
            dispatchToWeb(webView, signModel);
        }

        private static void dispatchToWeb(@NonNull WebView webView, @NonNull Object object) {
            // A plain Gson leaves null fields out, so optional values the app lacks are absent
            // from the JSON rather than present as null.
            String json = new Gson().toJson(object);
            // The JSON is wrapped in single quotes as a JavaScript string literal, so app2js must
            // parse its argument itself. Example: ActionModel("share") produces
            // app2js('{"action":"share"}').
            String script = "app2js('" + json + "')";
            // No result is read back, so no callback is given; evaluateJavascript must be called
            // on the WebView's UI thread.
            webView.evaluateJavascript(script, null);
        }

        /**
         * Carries only an action name, for messages with no payload such as close, share, pause,
         * paysuccess or reloadpage.
         */
        private static class ActionModel implements ApiBean {
            final String action;

            ActionModel(String action) {
                this.action = action;
            }
        }

        /**
         * Tells the page it runs inside the app: clienttype is fixed at 1, and clientversion is
         * the app's version code at send time.
         */
        private static class ClientInfo implements ApiBean {
            final int clienttype;
            final int clientversion;
            final String action;

            ClientInfo(String action) {
                // Every model that sends a clienttype sets it to this same value of 1.
                clienttype = 1;
                clientversion = BApp.getAppVersionCode();
                this.action = action;
            }
        }

        /**
         * Same client fields as ClientInfo, plus the sign string from sendXmSign.
         */
        private static class SignModel implements ApiBean {
            final int clienttype;
            final int clientversion;
            final String action;
            final String sign;

            SignModel(String action, String sign) {
                clienttype = 1;
                clientversion = BApp.getAppVersionCode();
                this.action = action;
                this.sign = sign;
            }
        }

        /**
         * The action name is fixed at commentcount, so the caller only supplies the number.
         */
        private static class SendCommentCount implements ApiBean {
            final String action;
            int count;

            public SendCommentCount(int count) {
                this.action = "commentcount";
                this.count = count;
            }
        }

        /**
         * maskstate is an int, 1 for true and 0 for false, not a JSON boolean.
         */
        private static class MaskState implements ApiBean {
            final String action;
            final int maskstate;

            MaskState(boolean state) {
                this.action = "maskstate";
                this.maskstate = state ? 1 : 0;
            }
        }

        private static class PlayKugouMusic implements ApiBean {
            final String action;
            final String kg_audio_id;
            final String kg_hash;

            PlayKugouMusic(String audioId, String hash) {
                action = "playSong";
                kg_audio_id = audioId;
                kg_hash = hash;
            }
        }

        /**
         * usable is 1 in every instance.
         */
        private static class RecFeatureState implements ApiBean {
            final int usable;
            final String action;

            RecFeatureState(String action) {
                usable = 1;
                this.action = action;
            }
        }

        /**
         * photoid and pic come from the caller. action is fixed at addalbumphoto, and the client
         * fields are filled as in ClientInfo.
         */
        private static class SendAddPhoto implements ApiBean {
            final String action;
            long photoid;
            String pic;

            final int clienttype;
            final int clientversion;

            SendAddPhoto(long photoid, String pic) {
                this.action = "addalbumphoto";
                this.photoid = photoid;
                this.pic = pic;
                this.clienttype = 1;
                this.clientversion = BApp.getAppVersionCode();
            }
        }

        /**
         * The boolean becomes flag 1 or 0, and the caller's action name is kept as given.
         */
        private static class UseAdTemplate implements ApiBean {
            final String action;
            final int flag;

            UseAdTemplate(String action, boolean isopen) {
                this.action = action;
                this.flag = isopen ? 1 : 0;
            }
        }

        /**
         * Copies the upload result's ids and picture addresses for the page, tagged with an action
         * the caller chooses.
         */
        private static class PreSegmentPhoto implements ApiBean {
            final String action;
            final long ext;
            final long photoid;
            final String pic;
            final String smallpic;
            final String tinypic;
            final int height;
            final int width;
            final int orientation;

            final int clienttype;
            final int clientversion;

            PreSegmentPhoto(String action, ResUploadImage model) {
                this.clienttype = 1;
                this.clientversion = BApp.getAppVersionCode();
                // Width, height and orientation always go out as 0; only the ids and picture
                // fields carry data from the model.
                this.width = 0;
                this.height = 0;
                this.orientation = 0;

                this.action = action;

                // model is dereferenced directly, so a null model throws NullPointerException here
                // before anything is sent.
                photoid = model.photoid;
                pic = model.pic;
                smallpic = model.smallpic;
                tinypic = model.tinypic;
                ext = model.ext;
            }
        }

        private static class SendChangeMusic implements ApiBean {
            final String action;
            @SerializedName("xmsongid")
            String songId;
            @SerializedName("kg_audio_id")
            String kgAudioId;
            @SerializedName("kg_hash")
            String kgHash;
            @SerializedName("songname")
            String songname;
            @SerializedName("singer")
            String singer;
            @SerializedName("cover")
            String cover;
            @SerializedName("duration")
            String duration;
            @SerializedName("filesize")
            String filesize;
            @SerializedName("album")
            String albumName;
            @SerializedName("privilegeType")
            String privilegeType;

            /**
             * Copies the song's fields only when workMusic is non-null. Otherwise they all stay
             * null and drop out of the JSON.
             */
            public SendChangeMusic(ArticleModel.WorkMusic workMusic) {
                action = "change_music";
                if (workMusic != null) {
                    songId = workMusic.getSongId();
                    kgAudioId = workMusic.getKgAudioId();
                    kgHash = workMusic.getKgHash();
                    songname = workMusic.getSongname();
                    singer = workMusic.getSinger();
                    cover = workMusic.getCover();
                    duration = workMusic.getDuration();
                    filesize = workMusic.getFilesize();
                    albumName = workMusic.getAlbumName();
                    privilegeType = workMusic.getPrivilegeType();
                }
            }
        }

        /**
         * Reports the selected SKU. pvstr is pv with its double quotes removed, and in_sale goes
         * out as a JSON boolean, unlike the int flags in the other models.
         */
        private static class SendSku implements ApiBean {
            final String action;
            String pvstr;
            boolean in_sale;
            int show_sku;

            final int clienttype;
            final int clientversion;

            SendSku(String pv, boolean in_sale, int show_sku) {
                this.action = "updatesku";
                this.pvstr = stripQuotes(pv);
                this.in_sale = in_sale;
                this.show_sku = show_sku;

                this.clienttype = 1;
                this.clientversion = BApp.getAppVersionCode();
            }

            /**
             * Removes every double-quote character, not just surrounding ones. Example: a quote,
             * the letter x and a quote come out as x alone. Empty or null input is returned
             * unchanged.
             */
            private String stripQuotes(String src) {
                if (TextUtils.isEmpty(src)) {
                    return src;
                }
                String result = src;
                result = result.replace("\"", "");
                return result;
            }
        }

        /**
         * Holds the values sendUserInfo gathered. ismember carries the account's VIP rank as an
         * int, and it is 0 when no user is signed in.
         */
        private static class SendUserModel implements ApiBean {
            String userid;
            String openuid;
            String session;
            String action;

            int ismember;


            final int clienttype;
            final int clientversion;

            SendUserModel(String userid, String action, String openuid, String session, int isMember) {
                this.userid = userid;
                this.openuid = openuid;
                this.session = session;
                this.action = action;
                this.ismember = isMember;

                this.clienttype = 1;
                this.clientversion = BApp.getAppVersionCode();
            }
        }
    }

    /**
     * One callback per command name. executeCmd calls it on the Handler's thread after converting
     * the command's params to typed values. Missing params arrive as defaults: null for strings, 0
     * for numbers and false for booleans.
     */
    public interface CmdListener {
        void doShareApp();

        void onKgEvent(String event, String albumAudioId);

        void doLogin();

        void doAccount();

        /**
         * intercept is true when the close command's canclose param is missing or not true, so by
         * default the page keeps the back action.
         */
        void onBackEvent(boolean intercept);

        void doReplace(String workno);

        void doRefresh();

        void doNewCompleted(String workno, String url, String coverpic);

        void doEditWork(String workno, String url);

        /**
         * target is 1 when the page asked for _blank, 2 for browser, and 0 for anything else,
         * including a missing target.
         */
        void doOpenUrl(String url, int target, boolean fullscreen, boolean titlebar, String type);

        void doGotoTemplate(@NonNull String prodtype, String url, String templateno, int memberlevel);

        void doOpenProdList(String type, long productid, boolean gototpl, long sku, String pv);

        /**
         * state is 10 for scene_begin, 20 for scene_playing and 30 for scene_end; title and
         * templateName are filled only for scene_begin.
         */
        void doPlayScene(int state, int cur, int total, String title, String templateName, String workno);

        void doSetInfo(String title, String coverpic, String sharepic);

        void get(String action);

        void doPrintText(String txt);

        void doShare(String url, String pic, String title, String desc, String action, String workno, String picMini);

        void doPayBok(String paymode, long prodid, String orderno);

        void doShowMoney(List<String> btns);

        void doBindTel();

        void doToBeMember(String notice, @NonNull String user_openid);

        void doCallPhone(String tel);

        void doCouponList();


        void doOrderList();

        void doAddressList();
        void doStowChange(String itemid, int stowed);


        void doUserFans();
        void doMyMessage(int msgtype);

        void doGotoAuthor(String openuid);

        void doMoreComment(long productid, boolean changebuttonstate);
        void doGotoComment(String workno, long commentid, long replyid);

        void doUserLikes(String workno);

        void doUserStows(String workno);

        void doUserVisitors(String workno);

        void doStowList();

        void doPlayMusic();

        void doContactList(List<VCard.VCardBean> contactValues, String avatar);

        void doPreview(String current, ArrayList<String> urls, ArrayList<String> urlsMark, boolean showShareBtn, boolean showSaveBtn);

        void doWebAddLike(@NonNull String workno, long commentid, long replyid, boolean like);

        void doWebCopyWork(@NonNull String workno, int copyType);

        void doContact();

        void doWorkIsDeleted(boolean deleted);

        void doToast(String msg);

        void doOpenLocation(double lat, double lng, String name, String address);

        void doMiniProgram(String apptype, String appid, String path);

        void doCommentApp(long productid);

        void doReplaceBack(String action);

        void doRecFeatureState(String action);

        void doCmdRecordSrc(String recordurl, String workmusic, String kg_audio_id, String kg_hash);

        void doAdTemplate(@NonNull String prodtype, @NonNull String templateno, String action);

        void doSkuListener(long productId);

        void doGetSign(String action, String url);

        void doSearchMusic(String prodtype, String currentMusic, String keyword);

        void doPermission();

        void doWorkComments(String workno);

        void doHotProds();

        void doGotoSocialWork(String workno, String url, String openuid);

        /**
         * Receives any command whose name matches no case in executeCmd. It gets the whole
         * CmdDetail, so an implementation can read its own params.
         */
        void onUnhandledCmd(CmdDetail cmd);

        void doContribute(String workno);

        void doSelfProd(int isSelf, long productid);

        void doCreateTemp(String templateno, String url);

        void doOperationPhoto(String action);

        void doGotoMarket(String packageName);

        void doUploadPic(String workno, int maxcount, int allowcount, String memberurl, int memberMaxcount);

        void doGetClient(String action);

        void doGotoWork(String workno, String url);

        void doFSChange(int fullscreen);

        void doTaobao(String openid, String isvcode);

        void doNotice();

        void doDeleteWork();
    }

    public interface CmdCallback {
        void onCommand(CmdDetail cmd);
    }

    /**
     * Parsed form of one page command. command selects the case in executeCmd, action is a free
     * string echoed back in several replies, and params is a list of name/value strings that the
     * typed accessors below search by name.
     */
    public static class CmdDetail implements ApiBean, Serializable, Parcelable {
        public String action;
        /**
         * Gson leaves this null when the JSON has no params key; every accessor handles null and
         * returns its default.
         */
        public ArrayList<Param> params;
        public String command;

        /**
         * Parses a JSON array of objects into a list of clazz, decoding each element separately.
         * Any failure is logged and swallowed, so the result is never null: it is empty for empty
         * input and holds only the elements decoded before an error.
         */
        public static <T> ArrayList<T> jsonToList(String json, Class<T> clazz) {
            ArrayList<T> data = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                try {
                    final Type type = new TypeToken<ArrayList<JsonObject>>() {
                    }.getType();
                    final ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);
                    // If the text is the JSON literal null, Gson returns null and this loop
                    // throws; the catch then yields an empty list.
                    for (JsonObject jsonObject : jsonObjects) {
                        data.add(new Gson().fromJson(jsonObject, clazz));
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, "jsonToList", e);
                }
            }
            return data;
        }

        /**
         * Parses a JSON array of strings, such as the urls param, whose value is itself JSON text.
         * Empty input and parse errors give an empty list, but the literal null makes Gson return
         * null, so callers still check for null.
         */
        public static ArrayList<String> jsonToList(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    final Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    return new Gson().fromJson(json, type);
                } catch (Exception e) {
                    AppLog.errorWithThrowable(TAG, "jsonToList", e);
                    return new ArrayList<>();
                }
            }
            return new ArrayList<>();
        }

        /**
         * Linear search by exact, case-sensitive name; when a name repeats, the first occurrence
         * wins. Returns null for a missing name, a null or empty name, or no params.
         */
        public String valueOf(String name) {
            if (params != null && !params.isEmpty() && !TextUtils.isEmpty(name)) {
                for (Param param : params) {
                    if (name.equals(param.name)) {
                        return param.value;
                    }
                }
            }
            return null;
        }

        /**
         * Parses the value as a float and rounds it, so decimals from the page are accepted.
         * Examples: 2.6 gives 3, 1.5 gives 2 and -1.5 gives -1. A missing param, a null value or
         * unparsable text gives 0.
         */
        public int valueOfInt(String name) {
            if (params != null && !params.isEmpty() && !TextUtils.isEmpty(name)) {
                try {
                    for (Param param : params) {
                        if (name.equals(param.name)) {
                            // A null value makes Float.parseFloat throw, and the catch sits
                            // outside the loop. So the first match decides the result, even if a
                            // later param with the same name would parse.
                            return Math.round(Float.parseFloat(param.value));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        /**
         * Boolean.parseBoolean does not throw. Only a case-insensitive true gives true; 1, yes and
         * null all give false.
         */
        public boolean valueOfBoolean(String name) {
            if (params != null && !params.isEmpty() && !TextUtils.isEmpty(name)) {
                try {
                    for (Param param : params) {
                        if (name.equals(param.name)) {
                            return Boolean.parseBoolean(param.value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Accepts whole numbers only: 12 gives 12, but 12.0 or an out-of-range value throws and
         * gives 0.
         */
        public long valueOfLong(String name) {
            if (params != null && !params.isEmpty() && !TextUtils.isEmpty(name)) {
                try {
                    for (Param param : params) {
                        if (name.equals(param.name)) {
                            return Long.parseLong(param.value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        /**
         * Used for coordinates. Unparsable, missing or null values give 0.0, which callers cannot
         * tell apart from a real zero.
         */
        public double valueOfDouble(String name) {
            if (params != null && !params.isEmpty() && !TextUtils.isEmpty(name)) {
                try {
                    for (Param param : params) {
                        if (name.equals(param.name)) {
                            return Double.parseDouble(param.value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        public String android() {
            return valueOf("android");
        }

        public String ios() {
            return valueOf("ios");
        }


        public String workno() {
            return valueOf("workno");
        }

        public String isvcode() {
            return valueOf("isvcode");
        }

        public int allowcount() {
            return valueOfInt("allowcount");
        }

        public int maxcount() {
            return valueOfInt("maxcount");
        }

        public String appType() {
            return valueOf("apptype");
        }

        public String coverpic() {
            return valueOf("coverpic");
        }

        public int is_self() {
            return valueOfInt("is_self");
        }

        public boolean canclose() {
            return valueOfBoolean("canclose");
        }

        public long productid() {
            return valueOfLong("productid");
        }

        public String prodtype() {
            return valueOf("prodtype");
        }

        public String txt() {
            return valueOf("txt");
        }

        public long prodid() {
            return valueOfLong("prodid");
        }

        public double lng() {
            return valueOfDouble("lng");
        }

        public int msgtype() {
            return valueOfInt("msgtype");
        }

        public double lat() {
            return valueOfDouble("lat");
        }

        public String itemid() {
            return valueOf("itemid");
        }

        public long sku_id() {
            return valueOfLong("sku_id");
        }

        public String address() {
            return valueOf("address");
        }

        public int stowed() {
            return valueOfInt("stowed");
        }

        public int copyType() {
            return valueOfInt("copytype");
        }

        public int isLike() {
            return valueOfInt("islike");
        }

        public long commentid() {
            return valueOfLong("commentid");
        }

        public long replyid() {
            return valueOfLong("replyid");
        }

        public String name() {
            return valueOf("name");
        }

        public String mode() {
            return valueOf("mode");
        }

        public int cur() {
            return valueOfInt("cur");
        }

        public int total() {
            return valueOfInt("total");
        }

        public String title() {
            return valueOf("title");
        }

        public String type() {
            return valueOf("type");
        }

        public String desc() {
            return valueOf("desc");
        }

        public String event() {
            return valueOf("event");
        }

        public String url() {
            return valueOf("url");
        }

        public String pic() {
            return valueOf("pic");
        }

        public String picMini() {
            return valueOf("pic_mini");
        }

        public String templateId() {
            return valueOf("templateno");
        }

        public int gototpl() {
            return valueOfInt("gototpl");
        }

        public int memberLevel() {
            return valueOfInt("memberlevel");
        }

        public int member_maxcount() {
            return valueOfInt("member_maxcount");
        }

        public String memberurl() {
            return valueOf("memberurl");
        }

        public String msg() {
            return valueOf("msg");
        }

        public String keyword() {
            return valueOf("keyword");
        }

        public String paymode() {
            return valueOf("paymode");
        }

        public String templateName() {
            return valueOf("tplname");
        }

        public String orderno() {
            return valueOf("orderno");
        }

        public String openid() {
            return valueOf("openid");
        }

        public String phone() {
            return valueOf("phone");
        }

        public String target() {
            return valueOf("target");
        }

        public int fullscreen() {
            return valueOfInt("fullscreen");
        }

        /**
         * Reads the param spelled fullsreen. OPEN_URL uses this one and FULLSCREEN_CHANGE uses
         * fullscreen, so the two commands read different keys.
         */
        public int fullsreen() {
            return valueOfInt("fullsreen");
        }

        public int titlebar() {
            return valueOfInt("titlebar");
        }

        public String pv() {
            return valueOf("pv");
        }

        public String current() {
            return valueOf("current");
        }

        /**
         * The urls value is a JSON array stored as a string, so it is parsed again on every call.
         */
        public ArrayList<String> urls() {
            return jsonToList(valueOf("urls"));
        }

        public ArrayList<String> urls_mark() {
            return jsonToList(valueOf("urls_mark"));
        }

        /**
         * Parses txldata as an array of VCard.VCardBean objects. The result is never null; it is
         * empty when the param is absent or unparsable.
         */
        public List<VCard.VCardBean> contactValues() {
            return jsonToList(valueOf("txldata"), VCard.VCardBean.class);
        }

        public String avatar() {
            return valueOf("avatar");
        }

        public String sharepic() {
            return valueOf("sharepic");
        }

        public String kgHash() {
            return valueOf("kg_hash");
        }

        public String currentMusic() {
            return valueOf("current_music");
        }

        public String albumAudioId() {
            return valueOf("album_audio_id");
        }

        public String kgAudioId() {
            return valueOf("kg_audio_id");
        }

        public String workmusic() {
            return valueOf("workmusic");
        }

        /**
         * Parses btn into objects with a type field. Each call parses afresh, and the result is
         * never null.
         */
        public ArrayList<CmdParamType> btn() {
            return jsonToList(valueOf("btn"), CmdParamType.class);
        }

        public String openuid() {
            return valueOf("openuid");
        }

        public int isdel() {
            return valueOfInt("isdel");
        }

        public String recordurl() {
            return valueOf("recordurl");
        }

        public String notice() {
            return valueOf("notice");
        }


        public String path() {
            return valueOf("path");
        }

        public String appId() {
            return valueOf("appid");
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes action, command and params in that order; the Parcel constructor must read them
         * back in the same order or the fields get swapped.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.action);
            dest.writeString(this.command);
            dest.writeList(this.params);
        }

        public CmdDetail() {
        }

        /**
         * params is always allocated here, so a CmdDetail rebuilt from a Parcel has non-null
         * params even if the original had none, and executeCmd's null checks then pass.
         */
        protected CmdDetail(Parcel in) {
            this.action = in.readString();
            this.command = in.readString();
            this.params = new ArrayList<Param>();
            in.readList(this.params, Param.class.getClassLoader());
        }

        /**
         * Parcelable factory that lets the framework rebuild a CmdDetail, or an array of them,
         * from a Parcel.
         */
        public static final Creator<CmdDetail> CREATOR = new Creator<CmdDetail>() {
            @Override
            public CmdDetail createFromParcel(Parcel source) {
                return new CmdDetail(source);
            }

            @Override
            public CmdDetail[] newArray(int size) {
                return new CmdDetail[size];
            }
        };
    }

    /**
     * One name/value pair of a command. On the wire the keys are n and v, as in
     * {"n":"workno","v":"..."}, and both values are strings.
     */
    public static class Param implements ApiBean, Serializable, Parcelable {
        @SerializedName("n")
        public String name;
        @SerializedName("v")
        public String value;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Name first, then value, matching the read order in the Parcel constructor.
            dest.writeString(this.name);
            dest.writeString(this.value);
        }

        public Param() {
        }

        protected Param(Parcel in) {
            this.name = in.readString();
            this.value = in.readString();
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel source) {
                return new Param(source);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };
    }

    /**
     * Overload without a vcode list, so MORE_COMMENT will never set changebuttonstate when
     * dispatched through here.
     */
    public static void dispatchCmd(CmdDetail cmd, Handler handler, CmdListener listener) {
        dispatchCmdWithList(cmd, handler, listener, null);
    }


    /**
     * Posts the command to the Handler instead of running it, so the listener runs on the
     * Handler's looper thread after the current call returns. Posts on one looper run in order, so
     * a batch keeps its order. vcodeList is read only by MORE_COMMENT.
     */
    public static void dispatchCmdWithList(CmdDetail cmd, Handler handler, CmdListener listener, List<String> vcodeList) {
        // A null command, an empty command name, or a missing handler or listener drops the
        // command silently, without an onUnhandledCmd call.
        if (cmd != null && !TextUtils.isEmpty(cmd.command) && handler != null && listener != null) {
            handler.post(() -> {
                executeCmd(cmd, listener, vcodeList);
            });
        }
    }


    /**
     * Static one-shot entry: parses a single command object and dispatches it on the main thread.
     * Parse errors are logged, not thrown; empty JSON or a null listener does nothing beyond the
     * log line.
     */
    public static void runCmdJson(String json, CmdListener listener) {
        AppConstants2.logError(TAG, "do cmd:" + (json == null ? "" : json));
        if (!TextUtils.isEmpty(json) && listener != null) {
            // Uses the main looper, so callbacks that start activities or touch views run on the
            // UI thread.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            try {
                Type customType = new TypeToken<CmdDetail>() {
                }.getType();
                // If the text is the JSON literal null, cmd is null and dispatchCmd drops it.
                CmdDetail cmd = newGson().fromJson(json, customType);
                dispatchCmd(cmd, uiHandler, listener);
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, "doCmd错误", e);
            }
        }
    }

    public static Gson newGson() {
        return new Gson();
    }

    /**
     * True only for a gotomini command with params whose appid equals the fixed constant; any
     * other command, missing params or a different appid gives false.
     */
    public static boolean isMiniGameCmd(CmdDetail cmd) {
        return cmd != null && GO_TO_MINI.equals(cmd.command) && cmd.params != null
                && "YOUR_MINI_PROGRAM_ID".equals(cmd.appId());
    }

    /**
     * Base CmdListener that turns commands into activity launches, dialogs and intents. Most
     * handlers return early once context is null, which is what release causes. Handlers that
     * answer the page do so only when a WebView was attached with setWebView. Many callbacks are
     * empty, so a subclass can override just the ones a screen needs.
     */
    public static class DefaultCmdListener implements CmdListener {

        /**
         * Any Context. Handlers that show dialogs or toasts also check whether it is a
         * FragmentActivity or BaseActivity and do nothing otherwise.
         */
        private Context context;
        /**
         * Optional page used for replies and in-place loads; null unless setWebView was called.
         */
        private WebView webView;
        /**
         * Optional. doLogin and the stored flag in doStowChange act only when this is set.
         */
        private SharedPreferences prefs;
        /**
         * Passed on to most launched screens. It is 0 with the one-argument constructor, and any
         * nonzero value makes onUnhandledCmd start MainActivity when that screen is not running.
         */
        private int sourceType;

        public DefaultCmdListener(Context context) {
            this.context = context;
        }

        public DefaultCmdListener(Context context, int sourceType) {
            this.context = context;
            this.sourceType = sourceType;
        }

        /**
         * Chooses where to open by target. 1 opens a new WebViewActivity, 2 hands the address to
         * whatever app handles ACTION_VIEW, and 0 loads it in the attached WebView or, without
         * one, in a new WebViewActivity. An empty url does nothing.
         */
        @Override
        public void doOpenUrl(String url, int target, boolean newfullscreen, boolean newtitlebar, String showmode) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            switch (target) {
                case 1:
                    if (context == null) {
                        return;
                    }
                    WebViewActivity.openUrl(context, url, "详情", newfullscreen, newtitlebar, sourceType, showmode);
                    break;
                case 2:
                    if (context == null) {
                        return;
                    }
                    try {
                        final Uri webpage = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        // NEW_TASK is required when context is not an Activity, because starting
                        // an activity from another Context without it throws. Failures, such as no
                        // app handling the address, are caught and printed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // With no WebView attached, the default target falls back to the same screen
                    // as target 1.
                    if (webView == null) {
                        if (context == null) {
                            return;
                        }

                        WebViewActivity.openUrl(context, url, "详情", newfullscreen, newtitlebar, sourceType, showmode);
                    } else {
                        MoneyFormatter.loadUrl(webView, url);
                    }
                    break;
            }
        }

        @Override
        public void doWorkIsDeleted(boolean deleted) {

        }

        /**
         * Maps a product type to its screen. For each known type, a positive productid is first
         * stored in that type's own static field of AppConstants2, and then the screen opens. A
         * non-positive id is not stored, but the screen still opens. Unknown types open the
         * product detail only when productid is positive.
         */
        @Override
        public void doOpenProdList(String type, long productid, boolean gototpl, long sku_id, String pv) {
            if (context == null) {
                return;
            }
            // A null type is switched as the empty string, which lands in default and opens
            // nothing unless productid is positive.
            switch (type == null ? "" : type) {
                case "textalbum":
                    if (productid > 0) {
                        AppConstants2.cacheSize = productid;
                    }
                    AlbumWorksActivity.start(context, type, gototpl);
                    break;
                case "photobook":
                    if (productid > 0) {
                        AppConstants2.lastPauseTime = productid;
                    }
                    TemplatesActivity.startForProduct(context, gototpl, sku_id, pv, sourceType);
                    break;
                case "pailide":
                    if (productid > 0) {
                        AppConstants2.endTimeMs = productid;
                    }
                    // BApp.appConfig is cleared before this launch, as it also is for pintu and
                    // chongyin.
                    BApp.appConfig = null;
                    LomoActivity.launch(context, type, sourceType);
                    break;
                case "musicalbum":
                    if (productid > 0) {
                        AppConstants2.startTimeMs = productid;
                    }
                    AlbumWorksActivity.start(context, type, gototpl);
                    break;
                case "qwcollage":
                    if (productid > 0) {
                        AppConstants2.maxCacheBytes = productid;
                    }
                    QwCollageWorksActivity.start(context, gototpl);
                    break;
                // book only stores the id; no screen is started for it.
                case "book":
                    if (productid > 0) {
                        AppConstants2.extraGroupId = productid;
                    }
                    break;
                case "pintu":
                    if (productid > 0) {
                        AppConstants2.sentBytes = productid;
                    }
                    BApp.appConfig = null;
                    LomoActivity.launch(context, type, sourceType);
                    break;
                case "tuwen":
                    if (productid > 0) {
                        AppConstants2.totalBytes = productid;
                    }
                    ArticlesActivity.startFromOutside(context, sourceType);
                    break;
                case "qwvideo":
                    if (productid > 0) {
                        AppConstants2.freeBytes = productid;
                    }
                    QwVideoWorksActivity.start(context, false);
                    break;
                case "mvalbum":
                    if (productid > 0) {
                        AppConstants2.prevTime = productid;
                    }
                    AlbumWorksActivity.start(context, "mvalbum", false);
                    break;
                case "chongyin":
                    if (productid > 0) {
                        AppConstants2.lastUploadTime = productid;
                    }
                    BApp.appConfig = null;
                    // Passes the product id together with AppConstants2.lastUploadId.
                    ProductDetailActivity.start(context, type, productid, AppConstants2.lastUploadId, "照片冲印", null, sourceType);
                    break;
                case "namecard":
                    if (productid > 0) {
                        AppConstants2.elapsedMs = productid;
                    }
                    CardsActivity.startWithProductType(context, type, sourceType);
                    break;
                // Example: an unknown type with productid 42 opens ProductDetailActivity, while
                // the same type with productid 0 does nothing.
                default:
                    if (productid > 0) {
                        ProductDetailActivity.start(context, type, productid, null, "商品详情", null, sourceType);
                    }
                    break;
            }
        }

        /**
         * Needs a context; the other arguments go straight to WebViewMouldActivity, including a
         * memberlevel of 0 when the param is missing.
         */
        @Override
        public void doGotoTemplate(@NonNull String apptype, String url, String templateno, int memberlevel) {
            if (context == null) {
                return;
            }
            WebViewMouldActivity.launchTemplateMould(context, apptype, url, templateno, memberlevel);
        }

        /**
         * An empty appid does nothing. Only appid and path are handed to
         * ShareHelper.launchMiniProgram.
         */
        @Override
        public void doMiniProgram(String apptype, String appid, String path) {
            if (TextUtils.isEmpty(appid)) {
                return;
            }
            ShareHelper.launchMiniProgram(context, appid, path);
        }

        @Override
        public void doPlayScene(int state, int cur, int total, String title, String templateName, String workno) {
        }


        /**
         * Starts login only when prefs was set, context is present and no user id is stored.
         * Without setPrefs this does nothing, unlike startLogin, which needs only a context.
         * Launch failures are caught and printed.
         */
        @Override
        public void doLogin() {
            if (prefs != null && context != null && TextUtils.isEmpty(Account.getCurrentUserId())) {
                try {
                    LoginActivity.start(context, sourceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Signed-out users go to login first; signed-in users get the account screen.
         */
        @Override
        public void doAccount() {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                startLogin();
            } else {
                AccountActivity.launch(context, 0);
            }
        }

        /**
         * Handles getuser by replying through sendUserInfo with the command's action; without a
         * WebView nothing is sent.
         */
        @Override
        public void get(String text) {
            if (webView == null) {
                return;
            }
            App2Js.sendUserInfo(webView, text);
        }

        @Override
        public void doCmdRecordSrc(String recordurl, String workmusic, String kg_audio_id, String kg_hash) {

        }

        /**
         * Replies through sendRecFeatureState when a WebView is attached, so the page always hears
         * usable 1.
         */
        @Override
        public void doRecFeatureState(String action) {
            if (webView == null) {
                return;
            }
            App2Js.sendRecFeatureState(webView, action);
        }

        @Override
        public void doBindTel() {
            if (context == null) {
                return;
            }
            LoginActivity.startBindPhone(context);
        }

        /**
         * Only a BaseActivity context can open the paid page; with any other context the command
         * is ignored. executeCmd has already made sure the openid is non-empty.
         */
        @Override
        public void doToBeMember(String notice, @NonNull String user_openid) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).openPaidPage(notice, user_openid);
            }
        }

        /**
         * Routes by work number. E-card numbers open ECardPreviewActivity in mode 1 with the
         * number and url, e-card website numbers open it in mode 3 without them, and all others
         * open WebViewWorksActivity.
         */
        @Override
        public void doGotoWork(String workno, String url) {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(workno)) {
                return;
            }
            if (WorksItem.isEcard(workno)) {
                ECardPreviewActivity.startWithNo(context, workno, url, 1);
            } else if (WorksItem.isEcardWebsite(workno)) {
                ECardPreviewActivity.startWithNo(context, null, null, 3);
            } else {
                WebViewWorksActivity.launchWithAction(context, workno, url, this.sourceType, null);
            }
        }

        /**
         * Needs both a context and a non-empty openuid before opening the user page.
         */
        @Override
        public void doGotoAuthor(String openuid) {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(openuid)) {
                return;
            }

            UserActivity.startWithUid(context, openuid, 0, sourceType);
        }

        /**
         * Copies txt to the clipboard as plain text under a fixed label. The confirmation toast
         * appears only for a BaseActivity context, and nothing happens if the clipboard service is
         * unavailable.
         */
        @Override
        public void doPrintText(String txt) {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(txt)) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                final ClipData clipData = ClipData.newPlainText("复制", txt);
                clipboardManager.setPrimaryClip(clipData);

                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showShortToast("复制成功");
                }
            }
        }

        /**
         * Shows the share sheet as a cancelable bottom dialog built from the page's url, pic,
         * title, desc, workno and picMini. Only a FragmentActivity context can host it, and a
         * BaseActivity that is no longer alive is skipped, so no dialog is shown on a finishing
         * screen.
         */
        @Override
        public void doShare(String url, String pic, String title, String desc, String action, String workno, String picMini) {
            if (this.context instanceof FragmentActivity) {
                if (context instanceof BaseActivity && !((BaseActivity) context).isAlive()) {
                    return;
                }
                FragmentManager fm = ((FragmentActivity) this.context).getSupportFragmentManager();
                // ShareHelper.WebContent takes desc first and url fourth, which differs from the
                // order of doShare's own parameters, so keep the argument positions when editing.
                final DialogFragment preview = ShareDialogFragment.newInstance(0,
                        null, new ShareHelper.WebContent(desc, pic, title, url, workno, picMini), true);
                preview.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
                preview.setCancelable(true);
                preview.show(fm, ShareDialogFragment.class.getName());
            }
        }

        /**
         * Opens a full-screen photo viewer that starts at current. It needs a FragmentActivity
         * context, a non-empty current and at least one url; urlsMark may be null or empty.
         */
        @Override
        public void doPreview(String current, ArrayList<String> urls, ArrayList<String> urlsMark, boolean showShareBtn, boolean showSaveBtn) {
            if (this.context instanceof FragmentActivity && !TextUtils.isEmpty(current) && urls != null && !urls.isEmpty()) {
                if (context instanceof BaseActivity && !((BaseActivity) context).isAlive()) {
                    return;
                }
                FragmentManager fm = ((FragmentActivity) this.context).getSupportFragmentManager();
                DialogFragment preview = PhotoDetailFragment.newInstance(urls, urlsMark, current, showShareBtn, showSaveBtn);
                preview.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                preview.show(fm, PhotoDetailFragment.class.getName());
            }
        }

        /**
         * E-card numbers open UsersActivity with list code 12, and other works open LikesActivity.
         * Login is not required here, unlike for stows and visitors.
         */
        @Override
        public void doUserLikes(String videono) {
            if (this.context == null) {
                return;
            }
            if (TextUtils.isEmpty(videono)) {
                return;
            }

            if (WorksItem.isEcard(videono)) {
                UsersActivity.startWithEcardNo(context, 12, videono);
            } else {
                LikesActivity.launch(context, videono, null, -1);
            }
        }

        @Override
        public void onKgEvent(String event, String albumAudioId) {

        }

        /**
         * Requires a signed-in user: without one, login opens and the list does not.
         */
        @Override
        public void doUserStows(String videono) {
            if (this.context != null && !TextUtils.isEmpty(videono)) {
                if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                    startLogin();
                    return;
                }
                UsersActivity.startWithEcardNo(context, 13, videono);
            }
        }

        /**
         * Same login rule as doUserStows, with list code 11 instead of 13.
         */
        @Override
        public void doUserVisitors(String videono) {
            if (this.context != null && !TextUtils.isEmpty(videono)) {
                if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                    startLogin();
                    return;
                }
                UsersActivity.startWithEcardNo(context, 11, videono);
            }
        }

        @Override
        public void doContact() {
            ServiceActivity.start(context);
        }

        @Override
        public void doReplaceBack(String action) {
        }

        /**
         * Posts an ECardStateUpdate action through MessageEvent rather than reloading anything
         * itself, so whichever subscriber handles that action does the refresh.
         */
        @Override
        public void doRefresh() {
            MessageEvent.postAction("ECardStateUpdate");
        }

        @Override
        public void doAdTemplate(@NonNull String showMode, @NonNull String templateno, String action) {

        }

        /**
         * Replies through sendXmSign with the command's action when a WebView is attached.
         */
        @Override
        public void doGetSign(String action, String url) {
            if (webView == null) {
                return;
            }
            App2Js.sendXmSign(webView, action);
        }

        @Override
        public void doNewCompleted(String workno, String url, String coverpic) {
        }

        @Override
        public void onBackEvent(boolean intercept) {
        }

        @Override
        public void doFSChange(int fullscreen) {

        }

        @Override
        public void doReplace(String workno) {

        }

        @Override
        public void doCreateTemp(String templateno, String url) {

        }

        @Override
        public void doEditWork(String workno, String url) {

        }

        @Override
        public void doSetInfo(String title, String coverpic, String sharepic) {

        }

        @Override
        public void doPayBok(String paybusiness, long prodid, String orderno) {

        }

        @Override
        public void doShowMoney(List<String> btns) {

        }

        /**
         * Needs a context. executeCmd has already rejected an empty phone before this is called.
         */
        @Override
        public void doCallPhone(String tel) {
            if (context == null) {
                return;
            }

            MoneyFormatter.callPhone(context, tel);
        }

        /**
         * Coupon, order, address and favourite lists all follow this rule: signed-out users are
         * sent to login instead.
         */
        @Override
        public void doCouponList() {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                startLogin();
            } else {
                CouponsActivity.startCoupons(context, null, 1, 0.0);
            }
        }

        @Override
        public void doUploadPic(String workno, int maxcount, int allowcount, String memberUrl, int member_maxcount) {

        }


        @Override
        public void doOrderList() {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                startLogin();
            } else {
                OrdersActivity.start(context, 0, sourceType);
            }
        }

        @Override
        public void doAddressList() {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                startLogin();
            } else {
                AddrListActivity.start(context, 0, 0);
            }
        }

        /**
         * For any non-empty workno, marks stow and favourite data as changed on BApp, whether the
         * item was added or removed. The persistent mylike_alter flag is written only when the
         * item became stowed and prefs is set.
         */
        @Override
        public void doStowChange(String workno, int isStow) {
            if (TextUtils.isEmpty(workno)) {
                return;
            }
            BApp.stowsChanged = true;
            BApp.favoritesChanged = true;
            if (prefs == null) {
                return;
            }
            if (isStow > 0) {
                // apply writes asynchronously, so the flag is visible in memory at once and saved
                // to disk later.
                prefs.edit().putBoolean("mylike_alter", true).apply();
            }
        }

        @Override
        public void doSkuListener(long productId) {

        }

        /**
         * Needs a context; the 2 passed to UsersActivity is a fixed list code.
         */
        @Override
        public void doUserFans() {
            if (context == null) {
                return;
            }
            UsersActivity.start(context, 2, sourceType);
        }

        /**
         * The message type fills both of MessagesActivity.start's first two arguments.
         */
        @Override
        public void doMyMessage(int selected) {
            MessagesActivity.start(context, selected, selected, sourceType);
        }

        @Override
        public void doContactList(List<VCard.VCardBean> contactValues, String avatar) {

        }

        /**
         * Both setters return this, so they can be chained after the constructor, as in new
         * DefaultCmdListener(ctx).setPrefs(p).setWebView(w).
         */
        public DefaultCmdListener setPrefs(SharedPreferences prefs) {
            this.prefs = prefs;
            return this;
        }

        public DefaultCmdListener setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        /**
         * Drops the context, page and preferences. Afterwards most handlers return early and no
         * replies reach the page. sourceType is kept.
         */
        public void release() {
            context = null;
            webView = null;
            prefs = null;
        }

        @Override
        public void doMoreComment(long productid, boolean changebuttonstate) {
            if (context == null) {
                return;
            }
            CommentsActivity.start(context, productid, changebuttonstate);
        }

        @Override
        public void doShareApp() {
            MainActivity.shareApp(context);
        }

        @Override
        public void doGotoComment(String videono, long commentid, long replyid) {
            if (context == null) {
                return;
            }
            CommentActivity.start(context, videono, commentid, replyid, false);
        }

        /**
         * Answers the touchplay command by calling the page's touchplay function, when a WebView
         * is attached.
         */
        @Override
        public void doPlayMusic() {
            if (this.webView == null) {
                return;
            }
            App2Js.playMusicTouch(this.webView);
        }

        @Override
        public void doWebAddLike(@NonNull String workno, long commentid, long replyid, boolean like) {

        }

        @Override
        public void doWebCopyWork(@NonNull String workno, int copyType) {

        }

        @Override
        public void doContribute(String workno) {

        }

        /**
         * Shows msg as a short toast only for a BaseActivity context; empty text or any other
         * context shows nothing.
         */
        @Override
        public void doToast(String msg) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            if (context == null) {
                return;
            }
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showShortToast(msg);
            }
        }

        /**
         * Only the coordinates are handed to openLocation; name and address stay here.
         */
        @Override
        public void doOpenLocation(double lat, double lng, String name, String address) {
            if (context != null) {
                MapAddress.LocationBean.openLocation(lat, lng);
            }
        }

        @Override
        public void doCommentApp(long productid) {
            CommentsActivity.start(context, productid, false);
        }

        /**
         * Opens the store page for packageName through a market: URI. Failures, for example when
         * no app handles that scheme, are caught and printed rather than propagated.
         */
        @Override
        public void doGotoMarket(String packageName) {
            if (!TextUtils.isEmpty(packageName) && context != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void doSearchMusic(String prodtype, String currentMusic, String keyword) {
        }

        @Override
        public void doPermission() {
        }

        /**
         * Needs a context and a non-empty workno before opening the works comment screen.
         */
        @Override
        public void doWorkComments(String workno) {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(workno)) {
                return;
            }
            CommentActivity.startForWorks(context, workno, null, null, false, true, -1);
        }

        @Override
        public void doHotProds() {
            if (context == null) {
                return;
            }
            BaseFragmentActivity.launchWithFrom(context, sourceType);
        }

        /**
         * Ordinary works open WorksDetailActivity with the number and url. E-card and e-card
         * website numbers open only the url, through WebViewActivity.openDetail.
         */
        @Override
        public void doGotoSocialWork(String workno, String url, String openuid) {
            if (context == null) {
                return;
            }
            if (TextUtils.isEmpty(workno)) {
                return;
            }
            if (!WorksItem.isEcard(workno) && !WorksItem.isEcardWebsite(workno)) {
                WorksDetailActivity.startWithUrl(context, workno, url, sourceType);
            } else {
                WebViewActivity.openDetail(context, url);
            }
        }

        /**
         * Unknown commands are otherwise ignored. When the listener was built with a nonzero
         * sourceType and BApp reports the main screen not running, MainActivity is started.
         */
        @Override
        public void onUnhandledCmd(CmdDetail cmd) {
            if (sourceType != 0) {
                if (context != null && !BApp.mainRunning) {
                    MainActivity.start(context);
                }
            }
        }

        @Override
        public void doSelfProd(int isSelf, long productid) {
        }

        @Override
        public void doOperationPhoto(String action) {
        }

        /**
         * Replies through sendClientInfo, echoing the command's action, when a WebView is
         * attached.
         */
        @Override
        public void doGetClient(String action) {
            if (webView == null) {
                return;
            }
            App2Js.sendClientInfo(webView, action);
        }

        @Override
        public void doTaobao(String openid, String isvcode) {
        }

        /**
         * Opens a fixed help page with sharing enabled, using the same address both for viewing
         * and for sharing.
         */
        @Override
        public void doNotice() {
            String url = "https://www.app.example/".concat("public/help");
            WebViewActivity.startWithShare(context, url, "冲印须知", 0, null, url);
        }

        @Override
        public void doDeleteWork() {
        }

        /**
         * Signed-out users go to login; signed-in users get the favourites screen.
         */
        @Override
        public void doStowList() {
            if (this.context == null) {
                return;
            }
            if (TextUtils.isEmpty(Account.getCurrentUserId())) {
                startLogin();
            } else {
                FavoriteActivity.startFavorite(context);
            }
        }

        /**
         * Public, so subclasses and other handlers can send the user to login; it needs only a
         * context, not prefs.
         */
        public void startLogin() {
            if (context == null) {
                return;
            }

            LoginActivity.start(context, this.sourceType);
        }
    }

    /**
     * Gson target for a contact payload: an avatar plus a txldata array of VCard.VCardBean
     * entries.
     */
    public static class ContactPayload {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("txldata")
        public List<VCard.VCardBean> contacts;

        /**
         * Plain Gson parsing with no error handling here, so malformed JSON throws
         * JsonSyntaxException to the caller.
         */
        public static ContactPayload parse(String json) {
            return new Gson().fromJson(json, ContactPayload.class);
        }
    }

    /**
     * Element type for the btn param. Only type is read: PREVIEW_IMAGE compares it, ignoring case,
     * with share and save, and SHOW_BTN collects it as is.
     */
    public static class CmdParamType implements ApiBean, Serializable {
        public String type;
    }

    /**
     * Lets a Gson field of type T accept only a JSON object. Any other shape, such as an array, a
     * string or null, decodes to null instead of failing the whole parse.
     */
    public static class GsonObjectDeserializer<T> implements JsonDeserializer<T> {
        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            if (json.isJsonObject()) {
                // A fresh Gson has no custom adapters, so if this deserializer is registered for T
                // it is not re-entered here, which would otherwise recurse.
                return new Gson().fromJson(json, typeOfT);
            } else {
                return null;
            }
        }
    }

    /**
     * Name and time of the last command doCmdList let through. They feed the 400 ms repeat filter,
     * and doCmd never touches them.
     */
    private String lastCommand;
    private long lastCommandTime;

    /**
     * Set through setListener; doCmd and doCmdList do nothing while it is null.
     */
    private CmdHelper.CmdListener listener;

    public void setListener(CmdListener listener) {
        this.listener = listener;
    }

    /**
     * Instance counterpart of runCmdJson: parses one command and posts it to the main thread. It
     * skips the repeat filter, and parse errors are logged rather than thrown.
     */
    public void doCmd(String jsonCmd) {
        AppConstants2.logError(TAG, "do cmd:" + jsonCmd);
        if (!TextUtils.isEmpty(jsonCmd) && this.listener != null) {
            // A new Handler on the main looper each call; posts from separate calls still run in
            // order, because they share that looper.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            try {

                Type customType = new TypeToken<CmdHelper.CmdDetail>() {
                }.getType();
                CmdDetail cmd = CmdHelper.newGson().fromJson(jsonCmd, customType);
                dispatchCmd(cmd, uiHandler, listener);
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, "doCmd错误", e);
            }
        }
    }

    /**
     * Parses a JSON array of commands and posts each one, in order, to the main thread. Unlike
     * doCmd, this method does not catch parse errors, so they reach the caller.
     */
    public void doCmdList(String jsonCmds) {
        AppConstants2.logError(TAG, "do cmd list:" + jsonCmds);
        if (!TextUtils.isEmpty(jsonCmds) && this.listener != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            Type customType = new TypeToken<ArrayList<CmdDetail>>() {
            }.getType();
            ArrayList<CmdDetail> cmds = CmdHelper.newGson().fromJson(jsonCmds, customType);
            for (CmdDetail cmd : cmds) {
                String command = cmd.command;
                // Entries with a null or empty command are skipped without touching the
                // repeat-filter state.
                if (command != null && !command.isEmpty()) {
                    // Drop a repeated preview/author command fired within 400 ms.
                    if (System.currentTimeMillis() - lastCommandTime < 400L && command.equals(lastCommand)
                            && (PREVIEW_IMAGE.equals(command) || GO_TO_AUTHOR.equals(command))) {
                        AppLog.warn(TAG, "ignore cmd:" + command);
                        continue;
                    }
                    // Time and name are updated only for commands that pass, so a burst is
                    // measured from the first accepted one. Example: previewImage at 1000 ms
                    // passes, a repeat at 1300 ms is dropped, and another at 1450 ms passes
                    // because 450 ms have gone by since 1000. Any other command in between
                    // replaces lastCommand, so the next preview is not dropped.
                    lastCommandTime = System.currentTimeMillis();
                    lastCommand = command;
                    dispatchCmd(cmd, uiHandler, listener);
                }
            }
        }
    }

    /**
     * Runs on the Handler's thread and converts the params each command needs into typed arguments
     * for one listener call. Cases that require params skip the call entirely when params is null,
     * rather than calling with defaults. Cases that only read optional values call through with
     * nulls and zeros.
     */
    private static void executeCmd(CmdDetail cmd, CmdListener listener, List<String> vcodeList) {
        switch (cmd.command) {
            // Nothing is launched without an appid; apptype and path may be null.
            case GO_TO_MINI: {
                if (TextUtils.isEmpty(cmd.appId())) {
                    break;
                }
                listener.doMiniProgram(cmd.appType(), cmd.appId(), cmd.path());
            }
            break;

            case GO_TO_WORK: {
                listener.doGotoWork(cmd.workno(), cmd.url());
            }
            break;

            // changebuttonstate is true only when a vcode list was given and it contains the
            // command's prodtype. Example: vcodeList [photobook] with prodtype photobook gives
            // true, while dispatchCmd, which passes no list, always gives false.
            case MORE_COMMENT: {
                long productid = 0;
                boolean changebuttonstate = false;
                if (cmd.params != null) {
                    productid = cmd.productid();

                    String prodType = cmd.prodtype();
                    if (vcodeList != null && !TextUtils.isEmpty(prodType)) {
                        changebuttonstate = vcodeList.contains(prodType);
                    }
                }

                listener.doMoreComment(productid, changebuttonstate);
            }
            break;

            // msg is passed even when that param is missing; the default listener ignores empty
            // text.
            case SHOW_ALERT:
                if (cmd.params == null) {
                    break;
                }
                listener.doToast(cmd.msg());
                break;

            case FULLSCREEN_CHANGE: {
                if (cmd.params == null) {
                    // return ends executeCmd exactly as break would, because nothing follows the
                    // switch.
                    return;
                }

                int fullscreen = cmd.fullscreen();
                listener.doFSChange(fullscreen);
            }
            break;

            // Passes the command's action, not a param; the default listener answers with usable
            // 1.
            case SCREEN_REC_USABLE:
                listener.doRecFeatureState(cmd.action);
                break;

            case OPERATION_PHOTO: {
                listener.doOperationPhoto(cmd.action);
            }
            break;

            // Needs a non-empty current and a non-empty urls list; urls_mark may be missing.
            // Button flags come from the btn types, matched ignoring case, so btn
            // [{"type":"Share"}] turns on only the share button.
            case PREVIEW_IMAGE: {
                final String current = cmd.current();
                final ArrayList<String> urls = cmd.urls();
                final ArrayList<String> lines = cmd.urls_mark();
                if (TextUtils.isEmpty(current) || urls == null || urls.isEmpty()) {
                    break;
                }
                boolean haveShare = false;
                boolean haveSaveBtn = false;
                if (cmd.btn() != null) {
                    for (CmdParamType btn : cmd.btn()) {
                        if ("share".equalsIgnoreCase(btn.type)) {
                            haveShare = true;
                        } else if ("save".equalsIgnoreCase(btn.type)) {
                            haveSaveBtn = true;
                        }
                    }
                }
                listener.doPreview(current, urls, lines, haveShare, haveSaveBtn);
            }
            break;

            case OPEN_URL: {
                if (cmd.params == null) {
                    break;
                }

                // Example: target _blank gives 1, browser gives 2, and _self, an empty value or no
                // target gives 0.
                int target_type = "_blank".equals(cmd.target()) ? 1 : ("browser".equals(cmd.target()) ? 2 : 0);
                // The flags are true only for values above zero after rounding, so a fullsreen of
                // 0.4 counts as off and 0.5 as on.
                listener.doOpenUrl(cmd.url(), target_type, cmd.fullsreen() > 0, cmd.titlebar() > 0, cmd.type());
            }
            break;

            case ACCOUNT: {
                listener.doAccount();
            }
            break;

            case ADD_LIKE: {
                if (TextUtils.isEmpty(cmd.workno())) {
                    break;
                }
                // islike above zero means like; a missing or zero value means unlike.
                listener.doWebAddLike(cmd.workno(), cmd.commentid(), cmd.replyid(), cmd.isLike() > 0);
            }
            break;

            case ADDRESS:
                listener.doAddressList();
                break;

            case NEW_COMPLETED: {
                listener.doNewCompleted(cmd.workno(), cmd.url(), cmd.coverpic());
            }
            break;

            case WORK_COMMENTS:
                listener.doWorkComments(cmd.workno());
                break;

            case NOTICE:
                listener.doNotice();
                break;

            // scene_playing carries only progress, so title and template name go out as null.
            case SCENE_PLAYING: {
                String workno = cmd.workno();

                listener.doPlayScene(20, cmd.cur(), cmd.total(), null, null, workno);
            }
            break;

            case CALL_PHONE: {
                if (TextUtils.isEmpty(cmd.phone())) {
                    break;
                }
                listener.doCallPhone(cmd.phone());
            }
            break;

            // Always reports product id 0; this command reads no params.
            case SELECT_SKU: {
                listener.doSkuListener(0);
            }
            break;

            // Both prodtype and templateno must be present; the command's action is passed as the
            // third argument.
            case GO_TO_MARKET_AD: {
                if (TextUtils.isEmpty(cmd.prodtype()) || TextUtils.isEmpty(cmd.templateId())) {
                    break;
                }
                listener.doAdTemplate(cmd.prodtype(), cmd.templateId(), cmd.action);
            }
            break;

            case TAOBAO: {
                if (cmd.params == null) {
                    break;
                }

                listener.doTaobao(cmd.openid(), cmd.isvcode());
            }
            break;

            case CONTRIBUTE: {

                if (TextUtils.isEmpty(cmd.workno())) {
                    break;
                }

                listener.doContribute(cmd.workno());
            }
            break;

            case KG_EVENT:
                listener.onKgEvent(cmd.event(), cmd.albumAudioId());
                break;

            case APP_SHARE:
                listener.doShareApp();
                break;

            case PERMISSION: {
                listener.doPermission();
            }
            break;

            case COPY_WORK: {
                if (TextUtils.isEmpty(cmd.workno())) {
                    break;
                }

                listener.doWebCopyWork(cmd.workno(), cmd.copyType());
            }
            break;

            // gototpl above zero becomes true. sku_id and pv are read like productid, giving 0 and
            // null when missing.
            case OPEN_PROD: {
                if (cmd.params == null) {
                    break;
                }
                listener.doOpenProdList(cmd.prodtype(), cmd.productid(), cmd.gototpl() > 0, cmd.sku_id(), cmd.pv());
            }
            break;

            // Without params every argument is null, and the default listener then stops at its
            // workno check.
            case GO_TO_SOCIAL_WORK: {
                String workno = null;
                String url = null;
                String openuid = null;
                if (cmd.params != null) {
                    workno = cmd.workno();
                    url = cmd.url();
                    openuid = cmd.openuid();
                }
                listener.doGotoSocialWork(workno, url, openuid);
            }
            break;

            case ORDER_LIST: {

                listener.doOrderList();
            }
            break;

            case HOT_PRODS:
                listener.doHotProds();
                break;

            case USER_FANS: {

                listener.doUserFans();
            }
            break;

            case SET_ALBUM_INFO:
            {
                if (cmd.params == null) {
                    break;
                }

                listener.doSetInfo(cmd.title(), cmd.coverpic(), cmd.sharepic());
            }
            break;

            case BIND_TEL: {
                listener.doBindTel();
            }
            break;

            case GET_USER: {
                listener.get(cmd.action);
            }
            break;

            case PAY: {

                if (cmd.params == null) {
                    break;
                }
                final String paymode = cmd.paymode();
                final String orderno = cmd.orderno();
                final long prodid = cmd.prodid();
                // An empty paymode or orderno stops the payment, and so does a negative prodid. A
                // missing prodid reads as 0 and is still accepted.
                if (TextUtils.isEmpty(paymode) || TextUtils.isEmpty(orderno) || prodid < 0) {
                    break;
                }
                listener.doPayBok(paymode, prodid, orderno);
            }
            break;

            case OPEN_LOCATION:
                if (cmd.params == null) {
                    break;
                }
                listener.doOpenLocation(cmd.lat(), cmd.lng(), cmd.name(), cmd.address());
                break;

            // Only scene_begin sends a title and template name along with the progress.
            case SCENE_BEGIN: {
                String workno = cmd.workno();

                listener.doPlayScene(10, cmd.cur(), cmd.total(), cmd.title(), cmd.templateName(), workno);
            }
            break;

            case BACK_NOTICE: {
                if (cmd.params == null) {
                    break;
                }
                // canclose true lets the page close, so intercept is false; a missing or non-true
                // value intercepts.
                listener.onBackEvent(!cmd.canclose());
            }
            break;

            case LOGIN: {
                listener.doLogin();
            }
            break;

            case SHARE:
            {
                if (cmd.params == null) {
                    break;
                }
                listener.doShare(cmd.url(), cmd.pic(), cmd.title(), cmd.desc(), cmd.action, cmd.workno(), cmd.picMini());
            }
            break;

            case SCREEN_REC:
                if (cmd.params == null) {
                    break;
                }
                listener.doCmdRecordSrc(cmd.recordurl(), cmd.workmusic(), cmd.kgAudioId(), cmd.kgHash());
                break;

            // txldata is parsed once per accessor call here, up to three times. An empty or
            // unparsable list skips the callback.
            case SAVE_TO_CONTACTS:
                if (cmd.contactValues() == null || cmd.contactValues().isEmpty()) {
                    break;
                }
                listener.doContactList(cmd.contactValues(), cmd.avatar());
                break;

            // prodtype is required; url, templateno and memberlevel fall back to null or 0.
            case GO_TO_TEMPLATE:
            {
                if (TextUtils.isEmpty(cmd.prodtype())) {
                    break;
                }
                listener.doGotoTemplate(cmd.prodtype(), cmd.url(), cmd.templateId(), cmd.memberLevel());
            }
            break;

            case TOUCH_PLAY: {

                listener.doPlayMusic();
            }
            break;

            case REPLACE_BG_PHOTO: {
                listener.doReplaceBack(cmd.action);
            }
            break;

            case SEARCH_MUSIC: {
                listener.doSearchMusic(cmd.prodtype(), cmd.currentMusic(), cmd.keyword());
            }
            break;

            case COUPON_LIST: {
                listener.doCouponList();
            }
            break;

            case COMMENT_APP: {
                listener.doCommentApp(cmd.productid());
            }
            break;

            case CONTACT:
                listener.doContact();
                break;

            case COPY_TEXT: {

                if (TextUtils.isEmpty(cmd.txt())) {
                    break;
                }
                listener.doPrintText(cmd.txt());
            }
            break;

            // The default listener ignores an empty itemid, and it treats any stowed value above
            // zero as newly stowed.
            case STOW_CHANGE: {
                if (cmd.params == null) {
                    break;
                }

                listener.doStowChange(cmd.itemid(), cmd.stowed());
            }
            break;

            case REFRESH: {
                listener.doRefresh();
            }
            break;

            case GO_TO_AUTHOR: {
                if (cmd.params == null) {
                    break;
                }
                listener.doGotoAuthor(cmd.openuid());
            }
            break;

            // Any nonzero isdel, including a negative value, counts as deleted; a missing value
            // reads as 0.
            case WORK_IS_DELETED: {
                listener.doWorkIsDeleted(cmd.isdel() != 0);
            }
            break;

            // Without params the listener gets null, and the default implementation returns at
            // once.
            case WORK_LIKES: {
                listener.doUserLikes(cmd.params != null ? cmd.workno() : null);
            }
            break;

            case WORK_STOWS: {
                if (TextUtils.isEmpty(cmd.workno())) {
                    break;
                }
                listener.doUserStows(cmd.workno());
            }
            break;

            case WORK_VISITORS: {
                if (TextUtils.isEmpty(cmd.workno())) {
                    break;
                }
                listener.doUserVisitors(cmd.workno());
            }
            break;

            case GO_TO_COMMENT: {

                listener.doGotoComment(cmd.workno(), cmd.commentid(), cmd.replyid());
            }
            break;

            case SELF_PROD: {
                if (cmd.params == null) {
                    break;
                }

                listener.doSelfProd(cmd.is_self(), cmd.productid());
            }
            break;

            // mode decides the route. bg replaces the background and needs no workno, while
            // replace and add need a workno; any other mode, or no mode, does nothing.
            case UPLOAD_PIC: {
                if (cmd.params == null) {
                    break;
                }

                if (BG.equals(cmd.mode())) {
                    listener.doReplaceBack(cmd.action);
                } else {
                    if (TextUtils.isEmpty(cmd.workno())) {
                        break;
                    }
                    if (REPLACE.equals(cmd.mode())) {
                        listener.doReplace(cmd.workno());
                    } else if (ADD.equals(cmd.mode())) {
                        // add passes the limits maxcount and allowcount, plus the member page and
                        // the member limit, each 0 or null when missing.
                        listener.doUploadPic(cmd.workno(), cmd.maxcount(), cmd.allowcount(), cmd.memberurl(), cmd.member_maxcount());
                    }
                }
            }

            break;

            case GET_CLIENT: {
                listener.doGetClient(cmd.action);
            }
            break;

            case MSG_LIST:
                listener.doMyMessage(cmd.msgtype());
                break;

            case CREATE_TEMP: {
                listener.doCreateTemp(cmd.templateId(), cmd.url());
            }
            break;

            // The android param is used as the package name opened in the store.
            case GO_TO_MARKET: {
                if (cmd.params == null) {
                    break;
                }
                listener.doGotoMarket(cmd.android());
            }
            break;

            case GET_XM_SIGN_HEADER: {
                listener.doGetSign(cmd.action, cmd.url());
            }
            break;

            case DELETE_WORK: {

                listener.doDeleteWork();
            }
            break;

            // Requires a signed-in account with a non-empty openid. Otherwise the listener's login
            // flow starts and the member page is not opened.
            case TO_BE_MEMBER: {
                if (cmd.params == null) {
                    break;
                }

                String openid = "";
                Account account = AccountManager.getInstance().getUser();
                if (account != null) {
                    openid = account.getOpenid();
                }

                if (TextUtils.isEmpty(openid)) {

                    listener.doLogin();
                    return;
                }

                listener.doToBeMember(cmd.notice(), openid);
            }
            break;

            case EDIT_WORK: {
                if (TextUtils.isEmpty(cmd.workno())) {
                    break;
                }
                listener.doEditWork(cmd.workno(), cmd.url());
            }
            break;

            case STOW_LIST: {

                listener.doStowList();
            }
            break;

            case SCENE_END: {
                String workno = cmd.workno();

                listener.doPlayScene(30, cmd.cur(), cmd.total(), null, null, workno);
            }
            break;

            // Collects each btn type, null ones included, into a plain list for doShowMoney.
            case SHOW_BTN: {
                if (cmd.btn() == null) {
                    break;
                }
                final ArrayList<String> list = new ArrayList<>();
                for (CmdParamType btn : cmd.btn()) {
                    list.add(btn.type);
                }
                listener.doShowMoney(list);
            }
            break;

            // Anything unmatched goes to onUnhandledCmd with the full command.
            default: {
                listener.onUnhandledCmd(cmd);
            }
            break;
        }
    }
}
