/*
 * Turns share requests into Umeng ShareAction calls: each public method builds a ShareAction
 * through action(), attaches one media object (UMWeb, UMImage or UMMin, built by image() and
 * web()) and calls share(), so results arrive on the given UMShareListener. WebContent carries
 * share data between screens as a Parcelable, filled from a WorksItem or by hand. Plain text and
 * files bypass Umeng and go through an ACTION_SEND chooser in startChooser. launchMiniProgram
 * talks to the WeChat SDK directly instead of sharing.
 */
package com.pririto.custom.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.WorksItem;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.Map;

/**
 * Sharing to WeChat, QQ, Weibo, SMS and the system sheet, through the Umeng share SDK; plain text
 * and files go through the system share sheet.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";
    /** The WeChat app id of this app (registered with WeChat). */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The app's WeChat mini program (its original id). */
    private static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

    /** What a share shows: link, texts and pictures. */
    public static class WebContent implements Parcelable {
        /**
         * Page link, title and description that shareWeb turns into the shared UMWeb.
         */
        public String url;
        public String title;
        public String description;
        public String imageUrl;
        /**
         * Picture shown on the share card; shareWeb reads this, not imageUrl.
         */
        public String thumbUrl;
        public String productType;
        public String promotionUrl;
        public String smsContent;
        /** The work number of the shared work. */
        public String author;
        /** The small picture (mini program card). */
        public String sourceId;
        /** Link of the mini program page. */
        public String extra;
        public String extra2;

        public WebContent() {
        }

        /**
         * thumbUrl fills both imageUrl and thumbUrl, so a card made here has a single picture for
         * both uses.
         */
        public WebContent(String description, String thumbUrl, String title, String url, String author, String sourceId) {
            this.description = description;
            this.thumbUrl = thumbUrl;
            this.imageUrl = thumbUrl;
            this.title = title;
            this.url = url;
            this.author = author;
            this.sourceId = sourceId;
        }

        /**
         * Maps a work onto a share: the share title falls back to the plain title when empty,
         * author gets the work number and sourceId the mini picture.
         */
        public WebContent(WorksItem item) {
            this(item.getShareContent(), item.getSharePic(),
                    TextUtils.isEmpty(item.getShareTitle()) ? item.getTitle() : item.getShareTitle(),
                    item.getShareUrl(), item.getWorkNo(), item.getSharePicMini());
            this.productType = item.resolveProductType();
            // Set after this(...) because the six-argument constructor does not touch extra or
            // productType.
            this.extra = item.getShareUrlMini();
        }

        /**
         * Returns this so the call can be chained right after a constructor.
         */
        public WebContent withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; adding or moving a
         * field means changing both methods together, or every later field reads the wrong value.
         */
        protected WebContent(Parcel in) {
            url = in.readString();
            title = in.readString();
            description = in.readString();
            imageUrl = in.readString();
            thumbUrl = in.readString();
            productType = in.readString();
            promotionUrl = in.readString();
            smsContent = in.readString();
            author = in.readString();
            sourceId = in.readString();
            extra = in.readString();
            extra2 = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(imageUrl);
            dest.writeString(thumbUrl);
            dest.writeString(productType);
            dest.writeString(promotionUrl);
            dest.writeString(smsContent);
            dest.writeString(author);
            dest.writeString(sourceId);
            dest.writeString(extra);
            dest.writeString(extra2);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special contents flags.
            return 0;
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR field to rebuild instances and
         * arrays when the object crosses an Intent or Bundle.
         */
        public static final Creator<WebContent> CREATOR = new Creator<WebContent>() {
            @Override
            public WebContent createFromParcel(Parcel in) {
                return new WebContent(in);
            }

            @Override
            public WebContent[] newArray(int size) {
                return new WebContent[size];
            }
        };
    }

    /** Hands QQ's answer on to the screen's listener. */
    public static class QQShareListener implements UMShareListener {
        /**
         * May be null; every callback checks before forwarding.
         */
        private final UMShareListener listener;

        public QQShareListener(UMShareListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (listener != null) listener.onStart(platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (listener != null) listener.onResult(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Errors are logged here even when no listener is attached.
            AppLog.errorThrowable(TAG, t);
            if (listener != null) listener.onError(platform, t);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (listener != null) listener.onCancel(platform);
        }
    }

    /** Logs the outcome of an authorization change. */
    public static class AuthListener implements UMAuthListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // action is the Umeng action code, logged as a number together with the platform.
            AppLog.info(TAG, "auth " + action + " done: " + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            AppLog.errorWithThrowable(TAG, "auth " + action + " failed: " + platform, t);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    }

    /**
     * Shared start of every Umeng share: the ShareAction is bound to the activity, targets one
     * platform and reports to listener; callers add text or media and then call share().
     */
    private static ShareAction action(Activity activity, SHARE_MEDIA media, UMShareListener listener) {
        return new ShareAction(activity).setPlatform(media).setCallback(listener);
    }

    private static UMImage image(Activity activity, String url) {
        // Returns null for a null or empty url so callers can skip the thumbnail instead of
        // building an image from nothing.
        return TextUtils.isEmpty(url) ? null : new UMImage(activity, url);
    }

    private static UMWeb web(Activity activity, String url, String title, String description, UMImage thumb) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // Without a thumb the web card is sent with title and description only.
        if (thumb != null) web.setThumb(thumb);
        return web;
    }

    /** Text through the system share sheet. */
    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // subject doubles as the chooser title.
        startChooser(context, intent, subject);
    }

    /** A file (uri) of the given type through the system share sheet. */
    public static void shareMedia(Context context, String title, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app chosen in the sheet read a content uri such as one from getShareUri, which
        // it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent, title);
    }

    private static void startChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context needs a new task, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the failure is only logged and the caller sees
            // nothing.
            AppLog.errorThrowable(TAG, e);
        }
    }

    public static Uri getShareUri(Context context, File file) {
        // The resulting uri is what shareMedia expects for a local file.
        return FileUtils.getUriForFile(context, file);
    }

    public static void shareWeb(Activity activity, SHARE_MEDIA media, WebContent content, UMShareListener listener) {
        // Only url, title, description and thumbUrl of content are used; the other WebContent
        // fields play no part in this share.
        action(activity, media, listener)
                .withMedia(web(activity, content.url, content.title, content.description, image(activity, content.thumbUrl)))
                .share();
    }

    public static void shareWebPageWithBitmap(Activity activity, SHARE_MEDIA media, String title, String description,
                                              Bitmap thumb, String url, UMShareListener listener) {
        action(activity, media, listener)
                .withMedia(web(activity, url, title, description, thumb == null ? null : new UMImage(activity, thumb)))
                .share();
    }

    public static void shareWebPageWithFile(Activity activity, SHARE_MEDIA media, String title, String description,
                                            File thumb, String url, UMShareListener listener) {
        action(activity, media, listener)
                .withMedia(web(activity, url, title, description, thumb == null ? null : new UMImage(activity, thumb)))
                .share();
    }

    public static void shareWebPageWithImageUrl(Activity activity, SHARE_MEDIA media, String title, String description,
                                                String thumbUrl, String url, UMShareListener listener) {
        action(activity, media, listener)
                .withMedia(web(activity, url, title, description, image(activity, thumbUrl)))
                .share();
    }

    /** A web page to WeChat friends. */
    public static void shareWechatWebPage(Activity activity, String title, String description, Bitmap thumb,
                                          String url, UMShareListener listener) {
        shareWebPageWithBitmap(activity, SHARE_MEDIA.WEIXIN, title, description, thumb, url, listener);
    }

    /** A web page to QQ with a picture from imageUrl. */
    public static void shareQqWebPage(Activity activity, String imageUrl, String url, String title, String description,
                                      UMShareListener listener) {
        shareWebPageWithImageUrl(activity, SHARE_MEDIA.QQ, title, description, imageUrl, url, listener);
    }

    public static void shareBitmap(Activity activity, SHARE_MEDIA media, Bitmap bitmap, UMShareListener listener) {
        UMImage image = new UMImage(activity, bitmap);
        // The same bitmap serves as both full image and thumbnail.
        image.setThumb(new UMImage(activity, bitmap));
        action(activity, media, listener).withMedia(image).share();
    }

    public static void shareBitmapWithText(Activity activity, SHARE_MEDIA media, Bitmap bitmap, String text, UMShareListener listener) {
        action(activity, media, listener).withText(text).withMedia(new UMImage(activity, bitmap)).share();
    }

    public static void shareImageUrl(Activity activity, SHARE_MEDIA media, String imageUrl, UMShareListener listener) {
        action(activity, media, listener).withMedia(new UMImage(activity, imageUrl)).share();
    }

    public static void shareImageUrlWithText(Activity activity, SHARE_MEDIA media, String imageUrl, String text, UMShareListener listener) {
        ShareAction share = action(activity, media, listener).withText(text);
        UMImage image = image(activity, imageUrl);
        // With an empty url only the text is shared.
        if (image != null) share.withMedia(image);
        share.share();
    }

    public static void shareImageFile(Activity activity, SHARE_MEDIA media, File file, String text, UMShareListener listener) {
        action(activity, media, listener).withText(text).withMedia(new UMImage(activity, file)).share();
    }

    /** An SMS with the title and link (and extra text when given). */
    public static void shareSms(Activity activity, String title, String imageUrl, String url, String text, UMShareListener listener) {
        // The body is the title, then text, then url, each joined by one space; for example title
        // "Work", no text and url "u" give "Work u".
        StringBuilder body = new StringBuilder(FormatUtils.nullToEmpty(title));
        if (!TextUtils.isEmpty(text)) body.append(' ').append(text);
        if (!TextUtils.isEmpty(url)) body.append(' ').append(url);
        // trim drops the leading space left when the title part is empty.
        action(activity, SHARE_MEDIA.SMS, listener).withText(body.toString().trim()).share();
    }

    /** A mini program card to WeChat; url is the page for WeChat versions without mini programs. */
    public static void shareMiniProgram(Activity activity, String title, String description, Bitmap thumb, String url,
                                        UMShareListener listener) {
        // An empty page path and no work number leave the card's path empty.
        shareMiniProgramPage(activity, "", null, title, description, thumb, url, listener);
    }

    /**
     * A mini program card to WeChat opening pagePath; the work number, when given, goes with it.
     */
    public static void shareMiniProgramPage(Activity activity, String pagePath, String workNo, String title,
                                            String description, Bitmap thumb, String url, UMShareListener listener) {
        UMMin min = new UMMin(url);
        min.setTitle(title);
        min.setDescription(description);
        if (thumb != null) min.setThumb(new UMImage(activity, thumb));
        // The work number is appended as a query parameter: "pages/work" with workNo "12" becomes
        // "pages/work?workno=12", while "pages/work?a=1" becomes "pages/work?a=1&workno=12".
        String path = FormatUtils.nullToEmpty(pagePath);
        if (!TextUtils.isEmpty(workNo)) path += (path.contains("?") ? "&" : "?") + "workno=" + workNo;
        min.setPath(path);
        // The card always opens this app's own mini program.
        min.setUserName(MINI_PROGRAM_ID);
        // Mini program cards go to the WeChat friends platform only.
        action(activity, SHARE_MEDIA.WEIXIN, listener).withMedia(min).share();
    }

    /** Opens the mini program appid at path in WeChat. */
    public static void launchMiniProgram(Context context, String appid, String path) {
        // A new IWXAPI is created for this app id on each call.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appid;
        req.path = path;
        // Always opens the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
