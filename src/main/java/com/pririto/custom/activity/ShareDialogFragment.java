/*
 * Dialog that shares a work, a local image file, an image URL or a web page to a chosen
 * SHARE_MEDIA platform through ShareHelper. Share settings arrive in the arguments Bundle from the
 * static factories and are read back in onCreate, which prefers saved state written under the same
 * keys by onSaveInstanceState. loadImages then starts fetching the share bitmap and, when a
 * distinct one exists, a thumbnail. A tap on a platform row runs shareTo, which picks a
 * ShareHelper call from shareType and the platform, and shows a wait toast while the bitmapLoading
 * or thumbLoading flags say a needed image is still loading. Share outcomes flow through
 * shareListener and are reposted on the main thread to a weakly held host implementing
 * ShareDialogListener, while the stateSaved flag gates every dismiss.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.util.BitmapUtils.ImageLoadingListener;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageLoader.ImageSize;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.util.ShareHelper.WebContent;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;

import feature.FeatureGate;

/**
 * 作品分享
 */
public class ShareDialogFragment extends DialogFragment {
    private static final String TAG = "a1";

    /**
     * Bundle keys shared by the factories, onCreate and onSaveInstanceState; a key renamed in one
     * place but not the others silently yields defaults on restore.
     */
    private static final String ARG_URL_KEY = "ARG_URL";
    private static final String ARG_WEB_CONTENT_KEY = "ARG_WEB_CONTENT";
    private static final String ARG_SHARE_TYPE_KEY = "ARG_SHARE_TYPE";
    private static final String ARG_SHOW_TITLE_KEY = "ARG_SHOW_TITLE";
    private static final String ARG_SHOW_CANCEL_KEY = "ARG_SHOW_CANCEL";
    private static final String ARG_SHOW_STATUS_BAR_KEY = "ARG_SHOW_STATUS_BAR";
    private static final String ARG_TRAN_STATUS_BAR_KEY = "ARG_TRAN_STATUS_BAR";
    private static final String ARG_FITS_SYSTEM_WINDOWS_KEY = "ARG_FITS_SYSTEM_WINDOWS";
    private static final String ARG_SHOW_NAV_BAR_KEY = "ARG_SHOW_NAV_BAR";
    private static final String ARG_SHOW_WECHAT_ONLY_KEY = "ARG_SHOW_WECHAT_ONLY";
    /**
     * Bound to the main looper so share outcomes reach the ShareDialogListener on the UI thread,
     * whatever thread ShareHelper delivers them on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showTitle = true; //显示标题
    private boolean showCancel = true; //显示取消按钮
    /**
     * The initial values from here down hold only when onCreate finds no Bundle; otherwise each is
     * read from it, with absent keys giving false except fitsSystemWindows, which gives true.
     */
    private boolean showStatusBar = true;//是否显示状态栏
    private boolean showNavBar = true;//是否显示导航
    private boolean transparentStatusBar = false;//状态栏透明
    private boolean fitsSystemWindows = true;//适应系统窗口
    private boolean wechatOnly = false;//只显示微信
    /**
     * Values of shareType that select the branch in shareTo; for TYPE_IMAGE_URL they also select
     * the image source in loadImages. showShareDialog passes 0, which is TYPE_WORKS.
     */
    public static final int TYPE_WORKS = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_IMAGE_URL = 2;
    public static final int TYPE_WEB = 3;
    private int shareType = TYPE_WORKS;
    /**
     * An image URL for TYPE_IMAGE_URL and a local file path for TYPE_FILE; the TYPE_WORKS and
     * TYPE_WEB branches of shareTo do not read this field.
     */
    private String url;
    private WebContent webContent;
    /**
     * Filled by a ThumbLoadListener; when it is null or recycled, shareTo falls back to sharing by
     * URL.
     */
    private Bitmap shareBitmap; //分享的图片
    private Bitmap thumbBitmap; //缩略图
    /**
     * True from the start of loadImages until the share image load completes, fails or is
     * cancelled; while it is true, shareTo shows a wait toast instead of sharing on the paths that
     * use shareBitmap.
     */
    private boolean bitmapLoading; //加载分享图片中
    /**
     * Same for the thumbnail; it gates the WEIXIN mini program and WEIXIN web page paths.
     */
    private boolean thumbLoading; //加载缩略图中
    /**
     * Held weakly so the dialog does not keep the host alive; it stays null when the host does not
     * implement ShareDialogListener, and every notification is then skipped.
     */
    private WeakReference<ShareDialogListener> listenerRef;

    /**
     * Hidden together with shareSubLayout in onCreateView when wechatOnly is set.
     */
    View shareQqLayout;
    View shareSubLayout;
    /**
     * Used only when loadImages or loadThumbnail fetch a separate thumbnail; it sets thumbBitmap
     * and thumbLoading but never touches shareBitmap or bitmapLoading.
     */
    private final ImageLoadingListener thumbLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadFailed(String url, ImageLoadingListener.FailType type) {
            // A failure leaves thumbBitmap null, so a later WEIXIN tap goes through the retry
            // logic in shareTo.
            thumbLoading = false;
        }

        @Override
        public void onLoadStart(String url) {

        }

        @Override
        public void onLoadCancelled(String url) {
            thumbLoading = false;
        }

        @Override
        public void onLoadComplete(String url, Bitmap bitmap) {
            thumbBitmap = bitmap;
            thumbLoading = false;
        }
    };
    /**
     * True between onSaveInstanceState and the next onResume; dismiss() commits a fragment
     * transaction, which throws IllegalStateException once state is saved, so every dismiss here
     * checks this flag first.
     */
    private boolean stateSaved;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        bindViews(view);
        // wechatOnly is already set here because onCreate runs before onCreateView.
        if (shareQqLayout != null) {
            if (wechatOnly) {
                shareQqLayout.setVisibility(View.GONE);
                shareSubLayout.setVisibility(View.GONE);
            } else {
                shareQqLayout.setVisibility(View.VISIBLE);
                shareSubLayout.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Every clickable row funnels into onClick, which dispatches on the view id; share_container
     * and txt_cancel both act as close.
     */
    private void bindViews(View view) {
        shareQqLayout = view.findViewById(R.id.share_qq_layout);
        shareSubLayout = view.findViewById(R.id.shareSubLayout);
        view.findViewById(R.id.share_qq_layout).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.share_pyq_layout).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.share_weixin_layout).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.share_sms_layout).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.share_weibo_layout).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.share_more_layout).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.share_container).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> onClick(v));
    }

    /**
     * Maps each row id to a SHARE_MEDIA value for shareTo; share_pyq_layout maps to WEIXIN_CIRCLE.
     */
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share_qq_layout) {
            shareTo(SHARE_MEDIA.QQ);
        } else if (id == R.id.share_weixin_layout) {
            shareTo(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.share_sms_layout) {
            shareTo(SHARE_MEDIA.SMS);
        } else if (id == R.id.share_weibo_layout) {
            shareTo(SHARE_MEDIA.SINA);
        } else if (id == R.id.share_more_layout) {
            shareTo(SHARE_MEDIA.MORE);
        } else if (id == R.id.share_pyq_layout) {
            shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.share_container || id == R.id.txt_cancel) {
            if (getDialog() != null && isVisible() && !stateSaved) {
                dismissAllowingStateLoss();
            }
            // The host is told of the close request even when the dismiss above was skipped
            // because the dialog is absent or hidden, or state is saved.
            ShareDialogListener l = getListener();
            if (l != null) {
                l.onDismissRequested();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener is registered only when the host Context itself implements
        // ShareDialogListener; a parent fragment implementing it is not picked up.
        if (context instanceof ShareDialogListener) {
            listenerRef = new WeakReference<>((ShareDialogListener) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments so that values changed after creation, for example by
        // setShareContent, survive recreation.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            // When a key is absent, getInt gives 0 (TYPE_WORKS) and getBoolean gives false. The
            // factories omit some keys: the five-argument newInstance leaves transparentStatusBar
            // false, and newWechatOnlyInstance leaves webContent null.
            shareType = args.getInt(ARG_SHARE_TYPE_KEY);
            url = args.getString(ARG_URL_KEY);
            webContent = args.getParcelable(ARG_WEB_CONTENT_KEY);
            showStatusBar = args.getBoolean(ARG_SHOW_STATUS_BAR_KEY);
            showNavBar = args.getBoolean(ARG_SHOW_NAV_BAR_KEY);
            wechatOnly = args.getBoolean(ARG_SHOW_WECHAT_ONLY_KEY);
            transparentStatusBar = args.getBoolean(ARG_TRAN_STATUS_BAR_KEY);
            // The explicit true default keeps fitsSystemWindows on, since no factory writes this
            // key and only saved state carries it.
            fitsSystemWindows = args.getBoolean(ARG_FITS_SYSTEM_WINDOWS_KEY,true);
        }

        // Loading starts here, before any view exists, so images may be ready by the time a row is
        // tapped.
        loadImages();
    }

    private void loadImages() {
        // Cleared first because the listeners assign only on completion, so a failed or cancelled
        // reload leaves them null rather than stale.
        shareBitmap = null;
        thumbBitmap = null;

        String imageUrl = null;
        String thumbUrl = null;
        boolean separateThumb = false;
        // For an image URL the image doubles as the thumbnail. With neither TYPE_IMAGE_URL nor
        // webContent, imageUrl stays null and the single-load path below still runs with it.
        if (TYPE_IMAGE_URL == shareType) {
            imageUrl = url;
            thumbUrl = null;
        } else if (webContent != null) {
            imageUrl = webContent.thumbUrl;
            thumbUrl = webContent.sourceId;

            // A URL is kept only if it is non-empty, starts with "http" in any letter case (which
            // also admits "https"), and BApp.isNetworkAvailable() is true; otherwise it becomes
            // null.
            if (TextUtils.isEmpty(imageUrl) || !imageUrl.toLowerCase().startsWith("http") || !BApp.isNetworkAvailable()) {
                imageUrl = null;
            }

            if (TextUtils.isEmpty(thumbUrl) || !thumbUrl.toLowerCase().startsWith("http") || !BApp.isNetworkAvailable()) {
                thumbUrl = null;
            }

            // Compared after filtering: if sourceId was rejected, thumbUrl is null and the single
            // load fills the thumbnail from the image.
            separateThumb = thumbUrl != null && !thumbUrl.equals(imageUrl);
        }

        // Flags are raised before each loadBitmap call so that a callback arriving during the call
        // clears them instead of being overwritten afterwards.
        bitmapLoading = true;
        if (!separateThumb) {
            thumbLoading = true;
            //同一张图片同时作为缩略图
            ImageLoader.getInstance().loadBitmap(this, imageUrl, new ImageSize(1024, 1024), new ThumbLoadListener(true));
            return;
        }

        //图片和缩略图分别加载
        ImageLoader.getInstance().loadBitmap(this, imageUrl, new ImageSize(1024, 1024), new ThumbLoadListener(false));
        // Raised before the call for the same reason as bitmapLoading above.
        thumbLoading = true;
        ImageLoader.getInstance().loadBitmap(this, thumbUrl,
                new ImageSize(1024, 1024), thumbLoadListener);
    }

    /**
     * Retry path used by shareTo that refetches only the sourceId thumbnail through
     * thumbLoadListener, leaving shareBitmap untouched. When webContent is null, the URL fails the
     * http check or the network is down, thumbBitmap is cleared and thumbLoading is left as it
     * was.
     */
    private void loadThumbnail() {
        if (webContent == null) {
            thumbBitmap = null;
            return;
        }
        String thumbUrl = webContent.sourceId;
        if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.toLowerCase().startsWith("http") && BApp.isNetworkAvailable()) {
            thumbLoading = true;
            ImageLoader.getInstance().loadBitmap(this, thumbUrl,
                    new ImageSize(1024, 1024), thumbLoadListener);
        } else {
            thumbBitmap = null;
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so dismisses are allowed again from this point on.
        stateSaved = false;
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs when either bar is hidden. The dialog window is preferred, with the host Activity
        // window as fallback; if neither exists, nothing changes.
        if(!showNavBar || !showStatusBar){
            Window w = null;
            if(getDialog()!=null && getDialog().getWindow()!=null) {
                w = getDialog().getWindow();
            } else if(getActivity()!=null && getActivity().getWindow()!=null) {
                w = getActivity().getWindow();
            }
            if(w!=null){
                w.setStatusBarColor(Color.TRANSPARENT);
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bar styling is applied once the fragment's Activity has been created.
        applyImmersionBar();
    }

    /**
     * Hidden bars take precedence in this order: both hidden, then navigation only, then status
     * only, and each case also makes the status bar transparent. transparentStatusBar is consulted
     * only when both bars are shown. Example: showNavBar=false, showStatusBar=true and
     * transparentStatusBar=false hide the navigation bar and still make the status bar
     * transparent.
     */
    private void applyImmersionBar() {
        try {

            ImmersionBar immersionBar = ImmersionBar.with(this);

            //隐藏相应的栏
            if (!showNavBar && !showStatusBar) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
                immersionBar.transparentStatusBar();
            } else if (!showNavBar) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);
                immersionBar.transparentStatusBar();
            } else if (!showStatusBar) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
                immersionBar.transparentStatusBar();
            } else if (transparentStatusBar) {
                immersionBar.transparentStatusBar();
            }

            immersionBar.fitsSystemWindows(true);

            immersionBar
                    .init();
        }catch (Exception e){
            // Any ImmersionBar failure is logged and swallowed, leaving the dialog shown with
            // default bars.
            AppLog.printError(e);
        }
    }

    private ShareDialogListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Returns false without showing anything when the info is null or the manager has already
     * saved state, because show would commit a transaction then. Otherwise it shows a TYPE_WORKS
     * dialog with a transparent status bar, cancelable by the back key or an outside tap, and
     * returns true.
     */
    public static boolean showShareDialog(@NonNull FragmentManager manager, SocialWorksMode cloudServiceInfo) {

        if (cloudServiceInfo == null) {
            return false;
        }

        if (manager.isStateSaved()) return false;


        // The title is getShareTitle, or getTitle when that is empty.
        WebContent content = new WebContent(cloudServiceInfo.getShareContent(), cloudServiceInfo.getSharePic(),
                TextUtils.isEmpty(cloudServiceInfo.getShareTitle()) ? cloudServiceInfo.getTitle() : cloudServiceInfo.getShareTitle(),
                cloudServiceInfo.getShareUrl(), cloudServiceInfo.getWorkNo(), cloudServiceInfo.getSharePicMini());
        DialogFragment fragment = newInstance(0, null, content.withExtra(cloudServiceInfo.getShareUrlMini()), true);
        // The style is set before show so it is in place when the dialog is created.
        fragment.setStyle(STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        fragment.setCancelable(true);
        fragment.show(manager, ShareDialogFragment.class.getName());

        return true;

    }

    /**
     * @param transparentStatusBar 状态栏是否透明
     * @return ShareDialogFragment
     */
    public static ShareDialogFragment newInstance(int shareType, String url, WebContent webContent, boolean transparentStatusBar) {
        // Keeps both bars shown and sets only the transparency flag; wechatOnly is not written, so
        // it reads back false.
        ShareDialogFragment fragment = new ShareDialogFragment();
        // 6 is only an initial capacity hint; the Bundle grows as needed.
        Bundle args = new Bundle(6);
        args.putInt(ARG_SHARE_TYPE_KEY, shareType);
        args.putString(ARG_URL_KEY, url);
        args.putParcelable(ARG_WEB_CONTENT_KEY, webContent);
        args.putBoolean(ARG_SHOW_STATUS_BAR_KEY, true);
        args.putBoolean(ARG_SHOW_NAV_BAR_KEY, true);
        args.putBoolean(ARG_TRAN_STATUS_BAR_KEY, transparentStatusBar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param showStatusBar 是否显示状态栏
     * @param showNavBar    是否显示底部导航栏
     * @return ShareDialogFragment
     */
    public static ShareDialogFragment newInstance(int shareType, String url, WebContent webContent, boolean showStatusBar, boolean showNavBar) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        // Bar visibility comes from the caller; ARG_TRAN_STATUS_BAR is not written, so
        // transparentStatusBar reads back false.
        Bundle args = new Bundle(6);
        args.putInt(ARG_SHARE_TYPE_KEY, shareType);
        args.putString(ARG_URL_KEY, url);
        args.putParcelable(ARG_WEB_CONTENT_KEY, webContent);
        args.putBoolean(ARG_SHOW_STATUS_BAR_KEY, showStatusBar);
        args.putBoolean(ARG_SHOW_NAV_BAR_KEY, showNavBar);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 只显示微信分享
     *
     * @param showWechatOnly 是否只显示微信
     * @return ShareDialogFragment
     */
    public static ShareDialogFragment newWechatOnlyInstance(int shareType, String url, boolean showWechatOnly) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        // No WebContent is stored, so webContent reads back null and the TYPE_WORKS and TYPE_WEB
        // branches of shareTo return without sharing unless setShareContent supplies content.
        Bundle args = new Bundle(6);
        args.putInt(ARG_SHARE_TYPE_KEY, shareType);
        args.putString(ARG_URL_KEY, url);
        args.putBoolean(ARG_SHOW_WECHAT_ONLY_KEY, showWechatOnly);
        args.putBoolean(ARG_SHOW_STATUS_BAR_KEY, true);
        args.putBoolean(ARG_SHOW_NAV_BAR_KEY, true);
        args.putBoolean(ARG_TRAN_STATUS_BAR_KEY, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the share data on a live instance and restarts image loading; the new values
     * survive recreation through onSaveInstanceState, not through the arguments Bundle.
     */
    public void setShareContent(int type, String url, WebContent webContent) {
        shareType = type;
        this.url = url;
        this.webContent = webContent;
        //update share data
        loadImages();
    }

    /**
     * 分享到
     *
     * @param shareMedia 分享平台
     */
    private void shareTo(SHARE_MEDIA shareMedia) {
        // Each case picks a ShareHelper call. A case that returns early skips the dismiss at the
        // end, so the dialog stays open for wait toasts, thumbnail retries, the mini program
        // share, the TYPE_WEB WEIXIN share and SMS. A shareType outside 0 to 3 shares nothing but
        // still dismisses.
        switch (shareType) {
            case TYPE_IMAGE_URL:
                if (shareMedia == SHARE_MEDIA.QQ) {
                    // QQ gets the image URL as both the picture and the link target, and does not
                    // wait for shareBitmap.
                    ShareHelper.shareQqWebPage(getActivity(), url, url, "分享图片", null, new ShareHelper.QQShareListener(shareListener));
                } else if (shareMedia == SHARE_MEDIA.SINA) {
                    // Only SINA waits for the loaded bitmap; when the load ended without one, it
                    // falls back to sharing the URL.
                    if (bitmapLoading) {
                        showToast("获取图片中,请稍候!");
                        return;
                    }
                    if (shareBitmap == null || shareBitmap.isRecycled()) {
                        ShareHelper.shareImageUrl(getActivity(), shareMedia, url, shareListener);
                    } else {
                        ShareHelper.shareBitmap(getActivity(), shareMedia, shareBitmap, shareListener);
                    }
                } else {
                    // Other platforms share the URL directly, regardless of bitmapLoading.
                    ShareHelper.shareImageUrl(getActivity(), shareMedia, url, shareListener);
                }
                break;
            case TYPE_FILE:
                // url is treated as a local file path here, and the accompanying text is fixed.
                ShareHelper.shareImageFile(getActivity(), shareMedia, new File(url), "我的作品", shareListener);
                break;
            case TYPE_WORKS:
                // Without content nothing is shared and the dialog stays open.
                if (webContent == null) {
                    return;
                }
                if (SHARE_MEDIA.MORE == shareMedia) {
                    // MORE shares the plain text "title:url" without shareListener, so no result
                    // callback or reportShare follows; the dialog closes itself before returning.
                    ShareHelper.shareText(getActivity(), "分享", webContent.title + ":" + webContent.url);
                    if (getDialog() != null && isVisible() && !stateSaved) {
                        dismiss();
                    }
                    return;
                }

                //单纯的WEIXIN时，做小程序链接分享
                if (FeatureGate.isWechatApiEnabled() && SHARE_MEDIA.WEIXIN == shareMedia &&
                        (WorksItem.isTuwen(webContent.author)
                                || WorksItem.isEcard(webContent.author))) {

                    // The mini program path needs the feature gate, plain WEIXIN, and an author
                    // for which WorksItem.isTuwen or isEcard is true. If the thumbnail is missing,
                    // the user is asked to wait while a load runs. Otherwise, while retryCount < 2
                    // and sourceId is an http URL, each tap restarts loadThumbnail and returns.
                    // Trace with the network up and loads failing: tap 1 raises retryCount to 1,
                    // tap 2 raises it to 2, and tap 3 skips the retry and shares with a null
                    // thumbBitmap.
                    if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                        if (thumbLoading) {
                            showToast("获取图片中,请稍候!");
                            return;
                        }
                        //尝试获取
                        String thumb = webContent.sourceId;
                        //最多尝试两次
                        if (retryCount < 2 && !TextUtils.isEmpty(thumb) && thumb.toLowerCase().startsWith("http")) {
                            loadThumbnail();
                            // Inside this branch retryCount < 2 already holds, so network is true
                            // and the method returns below. When the network is down, retryCount
                            // does not grow, so every tap shows the no-network toast.
                            boolean network = retryCount < 2;
                            //有网且有机会重试
                            if (BApp.isNetworkAvailable() && network) {
                                retryCount++;
                                showToast("获取图片中,请稍候!");
                            } else {
                                showToast("无法连接到网络!");
                            }
                            if (network) {
                                return;
                            }
                        }

                    }

                    // Page path and link depend on the author kind: tuwen uses "promotion" and
                    // prefers webContent.extra over url when extra is non-empty, while ecard uses
                    // "ecard" and url.
                    String pagePath = WorksItem.isTuwen(webContent.author) ? "promotion" : "ecard";
                    String url = webContent.url;
                    if (WorksItem.isTuwen(webContent.author) &&
                            !TextUtils.isEmpty(this.webContent.extra)) {
                        url = webContent.extra;
                    }

                    // thumbBitmap may still be null here once retries are exhausted or sourceId is
                    // not an http URL.
                    ShareHelper.shareMiniProgramPage(getActivity(), pagePath,
                            webContent.author, webContent.title, webContent.description,
                            thumbBitmap, url, shareListener);
                    return;
                } else if (SHARE_MEDIA.QQ == shareMedia) {
                    // QQ takes the thumbUrl string directly, so it does not wait on bitmapLoading.
                    ShareHelper.shareQqWebPage(getActivity(), webContent.thumbUrl, webContent.url,
                            webContent.title, webContent.description, new ShareHelper.QQShareListener(shareListener));
                } else {

                    // Remaining platforms, including WEIXIN when the gate is off or the author is
                    // neither tuwen nor ecard, wait for the share image. They then use it if
                    // present; without it, SINA gets the image URL plus "title  url" text and the
                    // others get a plain web share.
                    if (bitmapLoading) {
                        showToast("获取图片中,请稍候!");
                        return;
                    }

                    if (shareBitmap != null && !shareBitmap.isRecycled()) {
                        ShareHelper.shareWebPageWithBitmap(getActivity(), shareMedia, webContent.title, webContent.description, shareBitmap, webContent.url, shareListener);
                    } else if (SHARE_MEDIA.SINA == shareMedia) {
                        ShareHelper.shareImageUrlWithText(getActivity(), shareMedia, webContent.thumbUrl, webContent.title + "  " + webContent.url, shareListener);
                    } else {
                        ShareHelper.shareWeb(getActivity(), shareMedia, webContent, shareListener);
                    }
                }
                break;
            case TYPE_WEB:
                if (webContent == null) {
                    return;
                }
                if (SHARE_MEDIA.MORE == shareMedia) {
                    // Unlike TYPE_WORKS, the text here also includes the description: "title
                    // description:url".
                    ShareHelper.shareText(getActivity(), "分享", webContent.title + " " + webContent.description + ":" + webContent.url);
                    if (getDialog() != null && isVisible() && !stateSaved) {
                        dismiss();
                    }
                    return;
                }

                // Unlike TYPE_WORKS, any author qualifies. The same thumbnail wait and retry rules
                // apply, drawing on the same retryCount.
                if (FeatureGate.isWechatApiEnabled() && SHARE_MEDIA.WEIXIN == shareMedia) {

                    if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                        if (thumbLoading) {
                            showToast("获取图片中,请稍候!");
                            return;
                        }
                        //尝试获取
                        String thumb = webContent.sourceId;
                        //最多尝试两次
                        if (retryCount < 2 && !TextUtils.isEmpty(thumb) && thumb.toLowerCase().startsWith("http")) {
                            loadThumbnail();
                            boolean network = retryCount < 2;
                            //有网且有机会重试
                            if (BApp.isNetworkAvailable() && network) {
                                retryCount++;
                                showToast("获取图片中,请稍候!");
                            } else {
                                showToast("无法连接到网络!");
                            }
                            if (network) {
                                return;
                            }
                        }

                    }

                    ShareHelper.shareWechatWebPage(getActivity(), webContent.title, webContent.description,
                            thumbBitmap, webContent.url, shareListener);
                    return;
                }

                if (shareMedia == SHARE_MEDIA.SMS) {
                    // SMS is sent without waiting on any image and carries webContent.extra2.
                    ShareHelper.shareSms(getActivity(), webContent.title, null, webContent.url, webContent.extra2, shareListener);
                    return;
                }

                if (bitmapLoading) {
                    showToast("获取图片中,请稍候!");
                    return;
                }

                // With no bitmap, SINA gets the image URL plus text and the others get a web
                // share; with a bitmap, SINA gets the bitmap plus text and the others get a web
                // page with the bitmap.
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    if (SHARE_MEDIA.SINA == shareMedia) {
                        ShareHelper.shareImageUrlWithText(getActivity(), shareMedia, webContent.thumbUrl, webContent.title + "  " + webContent.url, shareListener);
                    } else {
                        ShareHelper.shareWeb(getActivity(), shareMedia, webContent, shareListener);
                    }
                } else if (SHARE_MEDIA.SINA == shareMedia) {
                    ShareHelper.shareBitmapWithText(getActivity(), shareMedia, shareBitmap, webContent.title + "  " + webContent.url, shareListener);
                } else {
                    ShareHelper.shareWebPageWithBitmap(getActivity(), shareMedia, webContent.title, webContent.description, shareBitmap, webContent.url, shareListener);
                }
                break;
        }

        // Shared dismiss for the paths that break out of the switch, skipped once state is saved.
        if (getDialog() != null && isVisible() && !stateSaved) {
            dismiss();
        }

    }

    /**
     * Counts thumbnail retries triggered by WEIXIN taps in shareTo, for both TYPE_WORKS and
     * TYPE_WEB. It is only ever incremented, and neither setShareContent nor onSaveInstanceState
     * touches it, so it starts again from 0 only in a new instance.
     */
    private int retryCount;

    /**
     * Drops the toast for empty text or when the Activity is missing or finishing; isDestroyed is
     * checked only when MoneyFormatter.canCheckDestroyed() returns true.
     */
    private void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() ||
                (MoneyFormatter.canCheckDestroyed() && activity.isDestroyed())) {
            return;
        }

        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void onPanelVisibilityChanged(boolean visible) {

    }

    public void onPanelStateChanged(boolean show) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before writing so dismisses stay blocked until onResume. The keys match those read
        // in onCreate; showTitle, showCancel and retryCount are not saved.
        stateSaved = true;
        outState.putInt(ARG_SHARE_TYPE_KEY, shareType);
        outState.putString(ARG_URL_KEY, url);
        outState.putParcelable(ARG_WEB_CONTENT_KEY, webContent);
        outState.putBoolean(ARG_SHOW_STATUS_BAR_KEY, showStatusBar);
        outState.putBoolean(ARG_SHOW_NAV_BAR_KEY, showNavBar);
        outState.putBoolean(ARG_SHOW_WECHAT_ONLY_KEY, wechatOnly);
        outState.putBoolean(ARG_TRAN_STATUS_BAR_KEY, transparentStatusBar);
        outState.putBoolean(ARG_FITS_SYSTEM_WINDOWS_KEY, fitsSystemWindows);
        super.onSaveInstanceState(outState);
    }

    /**
     * Passed to every ShareHelper call except shareText. Each outcome is logged and, if a host
     * listener is present, reposted to the main thread.
     */
    private final UMShareListener shareListener = new UMShareListener() {

        private void notifyCancel(SHARE_MEDIA share_media) {
            ShareDialogListener l = getListener();
            if (l != null) {
                l.onShareCancel(share_media);
            }
        }

        private void notifyError(SHARE_MEDIA share_media) {
            ShareDialogListener l = getListener();
            if (l != null) {
                l.onShareError(share_media);
            }
        }

        private void notifySuccess(SHARE_MEDIA share_media) {
            ShareDialogListener l = getListener();
            if (l != null) {
                l.onShareSuccess(share_media);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            AppLog.debug(TAG, "share onCancel");
            // The listener is checked before posting and again inside notifyCancel because the
            // weak reference may be cleared between the two.
            if (getListener() != null) {
                mainHandler.post(() -> notifyCancel(share_media));
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            AppLog.errorWithThrowable(TAG, "share onError", throwable);
            if (getListener() != null) {
                mainHandler.post(() -> notifyError(share_media));
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            AppLog.debug(TAG, "share onResult");
            // Reports the share for the author on every result, even when no host listener exists
            // and for MORE.
            if (webContent != null && !TextUtils.isEmpty(webContent.author)) {
                DataHelper.reportShare(webContent.author);
            }
            // MORE results are not forwarded as a success.
            if (getListener() != null && SHARE_MEDIA.MORE != share_media) {
                mainHandler.post(() -> notifySuccess(share_media));
            }
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            AppLog.debug(TAG, "share onStart");
        }
    };

    /**
     * Loads the main share image into shareBitmap and clears bitmapLoading on any outcome. With
     * updateThumb true, the same result also fills thumbBitmap and clears thumbLoading, which is
     * how one load serves both when no separate thumbnail exists.
     */
    class ThumbLoadListener implements ImageLoadingListener {
        private final boolean updateThumb;

        ThumbLoadListener(boolean updateThumb) {
            this.updateThumb = updateThumb;
        }

        @Override
        public void onLoadStart(String url) {

        }

        @Override
        public void onLoadComplete(String url, Bitmap bitmap) {
            shareBitmap = bitmap;
            bitmapLoading = false;
            if (updateThumb) {
                thumbLoading = false;
                thumbBitmap = bitmap;
            }
        }

        @Override
        public void onLoadCancelled(String url) {
            bitmapLoading = false;
            if (updateThumb) {
                thumbLoading = false;
            }
        }

        @Override
        public void onLoadFailed(String url, ImageLoadingListener.FailType type) {
            // A failure keeps shareBitmap as loadImages left it, which is null.
            bitmapLoading = false;
            if (updateThumb) {
                thumbLoading = false;
            }
        }
    }

    /**
     * Implemented by the host. The share callbacks arrive on the main thread via mainHandler, and
     * onDismissRequested follows a tap on the background or on the cancel text.
     */
    public interface ShareDialogListener {
        void onShareCancel(SHARE_MEDIA share_media);

        void onShareError(SHARE_MEDIA share_media);

        void onShareSuccess(SHARE_MEDIA share_media);

        void onDismissRequested();
    }


}
