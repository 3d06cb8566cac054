/*
 * Shows a bottom-sheet share dialog with six share-target icons in a horizontal list, up to four
 * host-defined action rows and a cancel control. The static factories put the configuration into
 * fragment arguments, and onCreate copies them into fields and starts loading the share image and
 * thumbnail. A tap reaches onClick, which maps the view id to a share target and calls share();
 * share() picks a ShareHelper call from shareType, the target and whether the bitmaps have loaded
 * yet. The host ShareListener is held weakly from onAttach and receives share results on the main
 * thread. The stateSaved flag, set on save and cleared on resume, guards every dismiss.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.SerializedName;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import feature.FeatureGate;

/**
 * The fragment is its own click listener for the action rows, the cancel controls and each share
 * icon, so onClick dispatches by view id alone.
 */
public class MoreActionDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = MoreActionDialog.class.getSimpleName();

    /**
     * The share type selects the branch in share(). TYPE_WORKS and TYPE_SOCIAL run the same code.
     * TYPE_IMAGE uses shareUrl itself as the image source, and TYPE_FILE treats shareUrl as a
     * local file path.
     */
    public static final int TYPE_SOCIAL = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_WEB = 3;
    public static final int TYPE_WORKS = 4;

    /**
     * Bound to the main looper so that share callbacks reach the host ShareListener on the UI
     * thread, whatever thread the share SDK reports from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled in layout order by onCreateView and index-aligned with dividerViews, so hiding row i
     * also hides divider i.
     */
    private final ArrayList<TextView> actionViews = new ArrayList<>();
    private final ArrayList<View> dividerViews = new ArrayList<>();

    /**
     * When no arguments are given this stays 0, which is TYPE_SOCIAL.
     */
    private int shareType = 0;
    private String shareUrl;
    /**
     * Set by the loader callbacks. A null or recycled bitmap makes share() fall back to sharing by
     * URL, or to a null thumbnail for mini-program shares.
     */
    private Bitmap shareBitmap;
    private Bitmap thumbBitmap;
    private ShareHelper.WebContent webContent;
    private boolean showTitle = true;
    private boolean showCancel = true;
    private boolean transparentStatusBar = false;
    private boolean showStatusBar = true;
    private boolean showNavBar = true;
    private boolean fitsSystemWindows = true;
    /**
     * Each flag is true from the moment a load is requested until its callback fires. share()
     * answers a tap with a wait toast instead of sharing while the relevant flag is set.
     */
    private boolean imageLoading;
    private boolean thumbLoading;
    private String workNo;
    /**
     * Set in onSaveInstanceState and cleared in onResume. Every dismiss checks it, because
     * dismissing commits a fragment transaction and a commit after state is saved throws.
     */
    private boolean stateSaved;
    private String pendingTitle;

    private void openLogin() {
        LoginActivity.start(getContext());
    }

    /**
     * Returns true only when a user is signed in and has an empty phone number. With no user it
     * returns false, so sharing goes ahead.
     */
    private boolean isPhoneMissing() {
        Account account = AccountManager.getInstance().getUser();
        return account != null && TextUtils.isEmpty(account.getTel());
    }

    /**
     * Both bars are always shown here. The show-title, show-cancel and fits-system-windows keys
     * are not written, so onCreate falls back to its defaults (fitsSystemWindows true). The 6
     * passed to Bundle is only a capacity hint.
     */
    public static MoreActionDialog newInstance(int type, String content, ShareHelper.WebContent webContent, boolean transparentStatusBar) {
        MoreActionDialog fragment = new MoreActionDialog();
        Bundle args = new Bundle(6);
        args.putInt(ARG_SHARE_TYPE, type);
        args.putString(ARG_URL, content);
        args.putParcelable(ARG_WEB_CONTENT, webContent);
        args.putBoolean(ARG_SHOW_STATUS_BAR, true);
        args.putBoolean(ARG_SHOW_NAV_BAR, true);
        args.putBoolean(ARG_TRAN_STATUS_BAR, transparentStatusBar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The transparent-status-bar key is not written, so onCreate reads false for it.
     */
    public static MoreActionDialog newInstanceWithBars(int type, String content, ShareHelper.WebContent webContent, boolean showStatusBar, boolean showNavBar) {
        MoreActionDialog fragment = new MoreActionDialog();
        Bundle args = new Bundle(6);
        args.putInt(ARG_SHARE_TYPE, type);
        args.putString(ARG_URL, content);
        args.putParcelable(ARG_WEB_CONTENT, webContent);
        args.putBoolean(ARG_SHOW_STATUS_BAR, showStatusBar);
        args.putBoolean(ARG_SHOW_NAV_BAR, showNavBar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same keys name both the factory arguments and the entries written in
     * onSaveInstanceState.
     */
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_WEB_CONTENT = "ARG_WEB_CONTENT";
    private static final String ARG_SHARE_TYPE = "ARG_SHARE_TYPE";
    private static final String ARG_SHOW_TITLE = "ARG_SHOW_TITLE";
    private static final String ARG_SHOW_CANCEL = "ARG_SHOW_CANCEL";
    private static final String ARG_SHOW_STATUS_BAR = "ARG_SHOW_STATUS_BAR";
    private static final String ARG_TRAN_STATUS_BAR = "ARG_TRAN_STATUS_BAR";
    private static final String ARG_FITS_SYSTEM_WINDOWS = "ARG_FITS_SYSTEM_WINDOWS";
    private static final String ARG_SHOW_NAV_BAR = "ARG_SHOW_NAV_BAR";
    private static final String ARG_SHOW_WECHAT_ONLY = "ARG_SHOW_WECHAT_ONLY";
    private static final String ARG_WORKS_INDEX = "ARG_WORKS_INDEX";
    private static final String ARG_SOCIAL_STATE = "ARG_SOCIAL_STATE";

    private boolean wechatOnly;

    private int socialState;

    /**
     * Builds a dialog with a plain URL and no WebContent. The social and web branches of share()
     * therefore return early for this dialog, and loadShareImages loads nothing unless the type is
     * TYPE_IMAGE.
     */
    public static MoreActionDialog newInstanceForUrl(int type, String content, boolean wechatOnly) {
        MoreActionDialog fragment = new MoreActionDialog();
        Bundle args = new Bundle(6);
        args.putInt(ARG_SHARE_TYPE, type);
        args.putString(ARG_URL, content);
        args.putBoolean(ARG_SHOW_WECHAT_ONLY, wechatOnly);
        args.putBoolean(ARG_SHOW_STATUS_BAR, true);
        args.putBoolean(ARG_SHOW_NAV_BAR, true);
        args.putBoolean(ARG_TRAN_STATUS_BAR, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * workNo is null unless the dialog came from showForWorks, and the host receives it as is.
     */
    private void notifyAction(String action) {
        ShareListener listener = getListener();
        if (listener == null) return;
        listener.onAction(action, workNo);
    }

    /**
     * Each call makes at most one ShareHelper call. The early-return paths (MORE, mini-program,
     * SMS, wait toasts) handle dismissal themselves or leave the dialog open. Only the break paths
     * reach the shared dismiss at the end.
     */
    private void share(SHARE_MEDIA target) {
        // The phone check runs before the type switch, so it blocks every share type, file and
        // image shares included. The dialog stays open behind the confirm dialog.
        if (isPhoneMissing()) {
            showBindPhoneDialog();
            return;
        }

        FragmentActivity activity = getActivity();
        switch (shareType) {
            case TYPE_WORKS:
            case TYPE_SOCIAL: {
                // Without WebContent there is nothing to share. The method returns without a toast
                // and without dismissing.
                if (webContent == null) return;


                // MORE hands "title:url" to the system text share and closes the dialog itself,
                // because the return skips the dismiss at the end.
                if (SHARE_MEDIA.MORE == target) {
                    ShareHelper.shareText(activity, "分享", webContent.title + ":" + webContent.url);
                    if (getDialog() != null && isVisible() && !stateSaved) {
                        dismiss();
                    }
                    return;
                }

                // A WeChat tap becomes a mini-program share only when FeatureGate.isEnabled() is
                // true and the product type passes FeatureConfig.isTuwen or WorksItem.isEcard. Any
                // other work type falls through to the ordinary web or image paths below.
                if (FeatureGate.isEnabled() && SHARE_MEDIA.WEIXIN == target
                        && (FeatureConfig.isTuwen(webContent.productType) || WorksItem.isEcard(webContent.productType))) {

                    // A missing thumbnail does not block the share by itself. It only triggers the
                    // reload-and-wait logic below, and a null thumbBitmap can still be passed on.
                    if (null == thumbBitmap || thumbBitmap.isRecycled()) {
                        if (thumbLoading) {
                            showToast("获取图片中,请稍候!");
                            return;
                        }
                        String sourceId = webContent.thumbUrl;
                        // Reload the thumbnail at most twice before sharing without it
                        if (retryCount < 2 && !TextUtils.isEmpty(sourceId) && sourceId.toLowerCase().startsWith("http")) {
                            loadThumbnail();
                            boolean shouldRetry = retryCount < 2;
                            if (BApp.isNetworkAvailable()) {
                                if (shouldRetry) {
                                    retryCount++;
                                    showToast("获取图片中,请稍候!");
                                } else {
                                    showToast("无法连接到网络!");
                                }
                            } else {
                                showToast("无法连接到网络!");
                            }
                            if (shouldRetry) {
                                return;
                            }
                        }
                    }


                    // The page type sent to the mini-program is "promotion" for tuwen works and
                    // "ecard" for everything else that reached this branch.
                    String type = FeatureConfig.isTuwen(webContent.productType) ? "promotion" : "ecard";
                    // For promotion works, a non-empty extra replaces url as the target.
                    // Ecards always use url.
                    String price = FeatureConfig.isTuwen(webContent.productType) && !TextUtils.isEmpty(webContent.extra) ? webContent.extra : webContent.url;

                    // The dialog stays open after a mini-program share because this path returns
                    // before the dismiss at the end of share().
                    ShareHelper.shareMiniProgramPage(getActivity(), type, webContent.author,
                            webContent.title, webContent.description, thumbBitmap, price, shareListener);

                    return;
                }

                // Other targets wait for the share image. A tap during loading only toasts, and
                // the user must tap again after the load ends.
                if (imageLoading) {
                    showToast("获取图片中,请稍候!");
                    return;
                }
                // With no usable bitmap, Weibo gets the image URL plus "title  url" text, and
                // every other target gets a web card built from WebContent.
                if (null == shareBitmap || shareBitmap.isRecycled()) {
                    if (SHARE_MEDIA.SINA == target) {
                        ShareHelper.shareImageUrlWithText(getActivity(), target, webContent.imageUrl, webContent.title + "  " + webContent.url, shareListener);
                    } else {
                        ShareHelper.shareWeb(getActivity(), target, webContent, shareListener);
                    }
                } else if (SHARE_MEDIA.SINA == target) {
                    ShareHelper.shareBitmapWithText(getActivity(), target, shareBitmap, webContent.title + "  " + webContent.url, shareListener);
                } else {
                    ShareHelper.shareWebPageWithBitmap(getActivity(), target,
                            webContent.title, webContent.description, shareBitmap, webContent.url, shareListener);
                }

                // The break leads to the dismiss at the end, so the dialog closes as soon as the
                // ShareHelper call returns, before the share result arrives.
                break;
            }
            case TYPE_FILE: {
                // shareUrl is read as a file path here. The share does not wait for any bitmap
                // load.
                ShareHelper.shareImageFile(activity, target, new File(shareUrl), "我的作品", shareListener);
                break;
            }
            // Only Weibo uses the decoded bitmap and waits for it. Every other target shares the
            // image URL directly, so no load needs to finish.
            case TYPE_IMAGE: {
                if (SHARE_MEDIA.SINA == target) {
                    if (imageLoading) {
                        showToast("获取图片中,请稍候!");
                        return;
                    }
                    if (null == shareBitmap || shareBitmap.isRecycled()) {
                        ShareHelper.shareImageUrl(getActivity(), target, shareUrl, shareListener);
                    } else {
                        ShareHelper.shareBitmap(getActivity(), target, shareBitmap, shareListener);
                    }
                } else {
                    ShareHelper.shareImageUrl(getActivity(), target, shareUrl, shareListener);
                }
                break;
            }
            // Works like the social branch, with three differences: the MORE text also carries the
            // description, the WeChat mini-program path applies to all content, and SMS gets its
            // own call.
            case TYPE_WEB: {
                if (webContent == null) return;

                if (SHARE_MEDIA.MORE == target) {
                    ShareHelper.shareText(getActivity(), "分享", webContent.title + " " + webContent.description + ":" + webContent.url);
                    if (getDialog() != null && isVisible() && !stateSaved) {
                        dismiss();
                    }
                    return;
                }

                // Uses the same thumbnail reload rule as the social branch: two reloads, then
                // share with whatever thumbBitmap holds.
                if (FeatureGate.isEnabled() && SHARE_MEDIA.WEIXIN == target) {
                    if (null == thumbBitmap || thumbBitmap.isRecycled()) {
                        if (thumbLoading) {
                            showToast("获取图片中,请稍候!");
                            return;
                        }
                        String sourceId = webContent.thumbUrl;
                        if (retryCount < 2 && !TextUtils.isEmpty(sourceId) && sourceId.toLowerCase().startsWith("http")) {
                            loadThumbnail();
                            boolean shouldRetry = retryCount < 2;
                            if (BApp.isNetworkAvailable()) {
                                if (shouldRetry) {
                                    retryCount++;
                                    showToast("获取图片中,请稍候!");
                                } else {
                                    showToast("无法连接到网络!");
                                }
                            } else {
                                showToast("无法连接到网络!");
                            }
                            if (shouldRetry) {
                                return;
                            }
                        }
                    }
                    // thumbBitmap may be null here once the reload attempts have run out.
                    ShareHelper.shareMiniProgram(getActivity(), webContent.title, webContent.description, thumbBitmap, webContent.url, shareListener);
                    return;
                } else if (SHARE_MEDIA.SMS == target) {
                    // The SMS path returns at once and does not wait for any image. Like the
                    // mini-program path, it leaves the dialog open.
                    ShareHelper.shareSms(getActivity(), webContent.title, null, webContent.url, webContent.smsContent, shareListener);
                    return;
                }

                if (imageLoading) {
                    showToast("获取图片中,请稍候!");
                    return;
                }
                if (null == shareBitmap || shareBitmap.isRecycled()) {
                    if (SHARE_MEDIA.SINA == target) {
                        ShareHelper.shareImageUrlWithText(getActivity(), target, webContent.imageUrl, webContent.title + "  " + webContent.url, shareListener);
                    } else {
                        ShareHelper.shareWeb(getActivity(), target, webContent, shareListener);
                    }
                } else if (SHARE_MEDIA.SINA == target) {
                    ShareHelper.shareBitmapWithText(getActivity(), target, shareBitmap, webContent.title + "  " + webContent.url, shareListener);
                } else {
                    ShareHelper.shareWebPageWithBitmap(getActivity(), target, webContent.title, webContent.description, shareBitmap, webContent.url, shareListener);
                }
            }
        }

        // Reached by file and image shares and by the ordinary web-card and bitmap shares. The
        // guard skips dismissal when the dialog has no window, is hidden or has saved its state.
        if (getDialog() != null && isVisible() && !stateSaved) {
            dismiss();
        }
    }

    /**
     * Returns false, and shows nothing, when worksMode is null or the manager has already saved
     * its state. Showing after a save would throw from the fragment transaction.
     */
    public static boolean showForSocialWorks(@NonNull FragmentManager manager, SocialWorksMode worksMode) {
        if (worksMode == null) return false;

        if (manager.isStateSaved()) {
            return false;
        }

        // The share title is used when it is non-empty; otherwise the plain work title stands in.
        ShareHelper.WebContent webContent = new ShareHelper.WebContent(worksMode.getShareContent(),
                worksMode.getCoverPic(), TextUtils.isEmpty(worksMode.getShareTitle())
                ? worksMode.getTitle() : worksMode.getShareTitle(),
                worksMode.getShareUrl(), worksMode.getWorkNo(), worksMode.getSharePic());
        webContent.productType = worksMode.getWorkIdentifier();
        // withExtra returns the WebContent that is kept, and the mini-program URL travels in its
        // extra field. For tuwen works, share() later sends that extra in place of url.
        webContent = webContent.withExtra(worksMode.getShareUrlMini());
        // Passes a null URL because social shares read everything from WebContent, and asks for a
        // transparent status bar.
        DialogFragment fragment = MoreActionDialog.newInstance(TYPE_SOCIAL, null, webContent, true);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        fragment.setCancelable(true);
        fragment.show(manager, MoreActionDialog.class.getName());
        return true;
    }

    public void setShowTitle(boolean showTitle) {
    }

    public void setShowCancel(boolean showCancel) {
    }

    /**
     * Confirm opens the login screen through openLogin, and cancel does nothing. Either way the
     * share dialog stays as it was, so the user can tap a target again after binding.
     */
    private void showBindPhoneDialog() {
        ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() { }

            @Override
            public void onConfirm() {
                openLogin();
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                "根据《移动互联网应用程序信息服务管理规定》，分享发布作品需要绑定手机号", "取消", "去绑定", dialogListener);
        dialog.show();
    }

    /**
     * Like showForSocialWorks, this refuses to show once state is saved and reports that through
     * the return value. It also carries the work number, which onCreate reads into workNo for host
     * callbacks and share reporting, and the social state, which defaults to -1 when absent.
     */
    public static boolean showForWorks(@NonNull FragmentManager manager, ShareHelper.WebContent webContent, String productType,
                                       @NonNull WorksItem worksItem) {
        if (webContent == null) return false;

        if (manager.isStateSaved()) {
            return false;
        }

        MoreActionDialog fragment = new MoreActionDialog();
        Bundle args = new Bundle(9);
        args.putInt(ARG_SHARE_TYPE, TYPE_WORKS);
        args.putString(ARG_URL, webContent.url);
        args.putParcelable(ARG_WEB_CONTENT, webContent);
        args.putBoolean(ARG_SHOW_STATUS_BAR, true);
        args.putBoolean(ARG_SHOW_NAV_BAR, true);
        args.putBoolean(ARG_TRAN_STATUS_BAR, true);
        args.putString("KEY_PRODUCT_TYPE", productType);
        args.putString("KEY_WORK_NO", worksItem.getWorkNo());
        args.putInt(ARG_SOCIAL_STATE, worksItem.getSocialState());
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        fragment.setCancelable(true);
        fragment.show(manager, MoreActionDialog.class.getName());
        return true;
    }

    /**
     * Action strings a host can put in ActionConfig.action. onClick returns the tapped row's tag
     * string to the host through onAction unchanged.
     */
    public static final String ACTION_DOWNLOAD_VIDEO = "downloadvideo";

    public static final String ACTION_PUBLISH = "actionpublish";
    public static final String ACTION_DELETE = "actiondelete";
    public static final String ACTION_EDIT = "actionedit";
    public static final String ACTION_SETTING = "actionsetting";
    public static final String ACTION_MORE = "moreaction";
    public static final String ACTION_CHANGE_TEMPLATE = "changetemplate";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_more_action, container, false);
        View sub = root.findViewById(R.id.share_sub);
        // The lists are fields, so clearing them stops a second onCreateView on the same instance
        // from piling up stale views and shifting the row indices.
        actionViews.clear();
        actionViews.add((TextView)root.findViewById(R.id.txt_action_1));
        actionViews.add((TextView)root.findViewById(R.id.txt_action_2));
        actionViews.add((TextView)root.findViewById(R.id.txt_action_3));
        actionViews.add((TextView)root.findViewById(R.id.txt_action_4));

        dividerViews.clear();
        dividerViews.add(root.findViewById(R.id.v_line_1));
        dividerViews.add(root.findViewById(R.id.v_line_2));
        dividerViews.add(root.findViewById(R.id.v_line_3));
        dividerViews.add(root.findViewById(R.id.v_line_4));

        root.findViewById(R.id.share_container).setOnClickListener(this);
        root.findViewById(R.id.txt_cancel).setOnClickListener(this);
        root.findViewById(R.id.txt_action_1).setOnClickListener(this);
        root.findViewById(R.id.txt_action_2).setOnClickListener(this);
        root.findViewById(R.id.txt_action_3).setOnClickListener(this);
        root.findViewById(R.id.txt_action_4).setOnClickListener(this);
        // With no host listener, the share section and action rows keep whatever visibility the
        // layout gives them.
        final ShareListener listener = getListener();
        if (listener != null) {
            if (sub != null) {
                if (listener.isShareHidden(workNo)) {
                    sub.setVisibility(View.GONE);
                } else {
                    sub.setVisibility(View.VISIBLE);
                }
            }
            ArrayList<ActionConfig> actionConfigs = listener.getActionConfigs();
            if (actionConfigs != null && !actionConfigs.isEmpty()) {
                int size  = actionConfigs.size();
                // Trace with two configs: rows 0 and 1 get titles and tags, and rows 2 and 3 are
                // hidden along with their dividers. Configs past the fourth are ignored because
                // the loop is bounded by the four views.
                for (int i = 0; i < actionViews.size(); i++) {
                    if (i < size) {
                        actionViews.get(i).setText(FormatUtils.nullToEmpty(actionConfigs.get(i).title));
                        // The tag carries the action string that onClick reads back. Hidden rows
                        // keep a null tag, so tapping them would notify nothing.
                        actionViews.get(i).setTag(actionConfigs.get(i).action);
                    } else {
                        actionViews.get(i).setVisibility(View.GONE);
                        dividerViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                // A null or empty config list hides all four rows and their dividers.
                for (TextView view : actionViews) {
                    view.setVisibility(View.GONE);
                }
                for (View line : dividerViews) {
                    line.setVisibility(View.GONE);
                }
            }
        }


        RecyclerView recyclerView = root.findViewById(R.id.shareLayout);
        // The six share icons scroll in one horizontal row, spaced by SpaceItemDecoration with the
        // space_12 dimension.
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        int space = getResources().getDimensionPixelOffset(R.dimen.space_12);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, false, false));

        final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            // The item count is fixed at six, one icon per share target, and the target order is
            // fixed in onBindViewHolder.
            private final int itemCount = 6;

            private ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                // Position sets both the drawable and the view id, and onClick maps that id back
                // to a target. For example, position 2 gets the QQ id, so a tap calls
                // share(SHARE_MEDIA.QQ).
                if (view instanceof ImageView) {
                    ImageView icon = (ImageView)view;
                    int resId = R.drawable.share_more;
                    switch (position) {
                        // Position 5 keeps the default share_more drawable and only receives its
                        // id.
                        case 5: {
                            icon.setId(R.id.share_more_layout);
                            break;
                        }
                        case 4: {
                            resId = R.drawable.share_weibo;
                            icon.setId(R.id.share_weibo_layout);
                            break;
                        }
                        case 3: {
                            resId = R.drawable.share_sms;
                            icon.setId(R.id.share_sms_layout);
                            break;
                        }
                        case 2: {
                            resId = R.drawable.share_qq;
                            icon.setId(R.id.share_qq_layout);
                            break;
                        }
                        case 1: {
                            resId = R.drawable.share_pyq;
                            icon.setId(R.id.share_pyq_layout);
                            break;
                        }
                        case 0: {
                            resId = R.drawable.share_weixin;
                            icon.setId(R.id.share_weixin_layout);
                            break;
                        }
                    }
                    icon.setImageResource(resId);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each holder is a bare ImageView. The click listener is attached once here, and
                // the id that decides the target is set later in onBindViewHolder.
                ImageView icon = new ImageView(parent.getContext());
                icon.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                icon.setImageResource(R.drawable.share_more);
                icon.setOnClickListener(MoreActionDialog.this);

                return new ShareIconHolder(icon);
            }
            @Override
            public int getItemCount() {
                return itemCount;
            }
        };

        recyclerView.setAdapter(adapter);
        return root;
    }

    /**
     * Empty text is ignored. The toast is skipped when the activity is gone or finishing, and also
     * when it is destroyed, a check made only when MoneyFormatter.hasJellyBeanMr1() returns true.
     */
    private void showToast(String txt) {
        if (TextUtils.isEmpty(txt)) return;

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (!MoneyFormatter.hasJellyBeanMr1() || !activity.isDestroyed()) {
                Toast.makeText(activity, txt, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Chooses the bar mode from the flags: both hidden, only navigation hidden, only status
     * hidden, or a transparent status bar alone. Each hiding case also makes the status bar
     * transparent. Exceptions are logged so that a bar failure does not break showing the dialog.
     */
    private void initImmersionBar() {
        try {
            ImmersionBar bar = ImmersionBar.with(this);
            if (!showNavBar && !showStatusBar) {
                bar.hideBar(BarHide.FLAG_HIDE_BAR);
                bar.transparentStatusBar();
            } else if (!showNavBar) {
                bar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);
                bar.transparentStatusBar();
            } else if (!showStatusBar) {
                bar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
                bar.transparentStatusBar();
            } else if (transparentStatusBar) {
                bar.transparentStatusBar();
            }

            // This always passes true, whatever fitsSystemWindows holds.
            bar.fitsSystemWindows(true);

            bar.init();
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar setup runs here, after the view exists, because it works on the dialog's window.
        initImmersionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the arguments, never savedInstanceState. Absent keys give the Bundle
        // defaults: 0 for the type, false for the bars, true for fits-system-windows and -1 for
        // the social state.
        Bundle args = getArguments();
        if (args != null) {
            shareType = args.getInt(ARG_SHARE_TYPE);
            shareUrl = args.getString(ARG_URL);
            webContent = args.getParcelable(ARG_WEB_CONTENT);
            showStatusBar = args.getBoolean(ARG_SHOW_STATUS_BAR);
            showNavBar = args.getBoolean(ARG_SHOW_NAV_BAR);
            wechatOnly = args.getBoolean(ARG_SHOW_WECHAT_ONLY);
            transparentStatusBar = args.getBoolean(ARG_TRAN_STATUS_BAR);
            fitsSystemWindows = args.getBoolean(ARG_FITS_SYSTEM_WINDOWS, true);
            workNo = args.getString("KEY_WORK_NO");
            socialState = args.getInt(ARG_SOCIAL_STATE, -1);
        }

        // Image loading starts before any view exists, so a bitmap may be ready by the time the
        // user taps a target.
        loadShareImages();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When either bar is hidden, the status bar colour is made transparent. The dialog's
        // window is preferred, with the activity's window as the fallback.
        if (!showNavBar || !showStatusBar) {
            Window window = null;
            if (getDialog() != null && getDialog().getWindow() != null) {
                window = getDialog().getWindow();
            } else if (getActivity() != null && getActivity().getWindow() != null) {
                window = getActivity().getWindow();
            }

            if (window != null) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onResume() {
        // Clearing the flag before super.onResume means dismiss guards pass again once the
        // fragment is resumed.
        stateSaved = false;
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Each share id matches an id assigned in onBindViewHolder, so a tap on an icon maps
        // straight to its SHARE_MEDIA target.
        if (id == R.id.share_qq_layout) {
            share(SHARE_MEDIA.QQ);
        } else if (id == R.id.share_weixin_layout) {
            share(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.share_sms_layout) {
            share(SHARE_MEDIA.SMS);
        } else if (id == R.id.share_weibo_layout) {
            share(SHARE_MEDIA.SINA);
        } else if (id == R.id.share_more_layout) {
            share(SHARE_MEDIA.MORE);
        } else if (id == R.id.share_pyq_layout) {
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.share_container || id == R.id.txt_cancel) {
            if (getDialog() != null && isVisible() && !stateSaved) {
                dismissAllowingStateLoss();
            }
            ShareListener listener = getListener();
            if (listener != null) {
                listener.onCancelClick();
            }
        } else if (id == R.id.txt_action_1 || id == R.id.txt_action_2
                || id == R.id.txt_action_3 || id == R.id.txt_action_4) {
            // The action rows dismiss first and then notify, so a host that opens another screen
            // from onAction does so with this dialog already closing.
            if (getDialog() != null && isVisible() && !stateSaved) {
                dismissAllowingStateLoss();
            }
            final Object object = view.getTag();
            if (object != null) {
                notifyAction(object.toString());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is set before anything else, so no dismiss runs once saving has begun. The same
        // field values are written under the argument keys.
        stateSaved = true;
        outState.putInt(ARG_SHARE_TYPE, shareType);
        outState.putString(ARG_URL, shareUrl);
        outState.putParcelable(ARG_WEB_CONTENT, webContent);
        outState.putBoolean(ARG_SHOW_STATUS_BAR, showStatusBar);
        outState.putBoolean(ARG_SHOW_NAV_BAR, showNavBar);
        outState.putBoolean(ARG_SHOW_WECHAT_ONLY, wechatOnly);
        outState.putBoolean(ARG_TRAN_STATUS_BAR, transparentStatusBar);
        outState.putBoolean(ARG_FITS_SYSTEM_WINDOWS, fitsSystemWindows);
        outState.putString("KEY_WORK_NO", workNo);
        outState.putInt(ARG_SOCIAL_STATE, socialState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the content and reloads both bitmaps. When called before the fragment has a
     * context, the bitmaps are only cleared and nothing loads.
     */
    public void setShareContent(int type, String url, ShareHelper.WebContent web) {
        shareType = type;
        shareUrl = url;
        webContent = web;
        loadShareImages();
    }

    /**
     * Trace with an http imageUrl and a different http thumbUrl while online: two requests run,
     * one filling shareBitmap and one filling thumbBitmap. With no usable thumbUrl, a single
     * request fills both.
     */
    private void loadShareImages() {
        // Old bitmaps are dropped first, so a reload never shares stale images while the new ones
        // load.
        shareBitmap = null;
        thumbBitmap = null;

        String image = null;
        String thumb = null;
        if (TYPE_IMAGE == shareType) {
            // For image shares the URL is passed to the loader as given, with no http or network
            // check, and no thumbnail is loaded.
            image = shareUrl;
        } else {
            if (webContent != null) {
                image = webContent.imageUrl;
                String thumbUrl = webContent.thumbUrl;
                // A non-http or empty imageUrl, or no network, leaves image null. share() then
                // falls back to URL-based sharing.
                if (TextUtils.isEmpty(image) || !image.toLowerCase().startsWith("http") || !BApp.isNetworkAvailable()) {
                    image = null;
                }

                if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.toLowerCase().startsWith("http") && BApp.isNetworkAvailable()) {
                    thumb = thumbUrl;
                }
            }
        }

        Context context = getContext();
        if (context == null) return;

        // When the thumbnail is the share image, one request fills both bitmaps
        final boolean sameThumb = thumb == null || thumb.equals(image);

        // The flags are set before the requests, so a loader that completes synchronously clears
        // them afterwards instead of being overwritten back to true.
        imageLoading = true;
        if (sameThumb) {
            thumbLoading = true;
            ImageLoader.getInstance().loadBitmap(context, image, new ImageLoader.ImageSize(
                    1024, 1024), new ShareImageLoadListener(true));
        } else {
            ImageLoader.getInstance().loadBitmap(context, image, new ImageLoader.ImageSize(
                    1024, 1024), new ShareImageLoadListener(false));

            thumbLoading = true;
            ImageLoader.getInstance().loadBitmap(context, thumb, new ImageLoader.ImageSize(
                    1024, 1024), imageListener);
        }
    }

    /**
     * Used only by share()'s retry logic. It requests only the thumbnail, online and for http URLs
     * only, and otherwise leaves thumbBitmap null.
     */
    private void loadThumbnail() {
        if (webContent == null) {
            thumbBitmap = null;
            return;
        }

        String thumb = webContent.thumbUrl;
        if (!TextUtils.isEmpty(thumb) && thumb.toLowerCase().startsWith("http")) {
            if (BApp.isNetworkAvailable()) {
                thumbLoading = true;
                Context context = getContext();
                if (context != null) {
                    ImageLoader.getInstance().loadBitmap(context, thumb, new ImageLoader.ImageSize(
                            1024, 1024), imageListener);
                }
                return;
            }
        }

        thumbBitmap = null;
    }

    /**
     * Source-retention markers; they leave no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PublicMarker {}
    @Retention(RetentionPolicy.SOURCE)
    @interface InternalMarker {}

    private static class ShareIconHolder extends RecyclerView.ViewHolder {
        ShareIconHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each outcome is logged and then forwarded through the handler. The listener is fetched again
     * when the posted task runs, so a host that has been collected in the meantime is skipped.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            AppLog.log(TAG, "share onStart");
        }

        private void postResult(SHARE_MEDIA platform) {
            final ShareListener listener = getListener();
            if (listener != null) {
                listener.onShareResult(platform);
            }
        }

        private void postError(SHARE_MEDIA platform) {
            final ShareListener listener = getListener();
            if (listener != null) {
                listener.onShareError(platform);
            }
        }

        private void postCancel(SHARE_MEDIA platform) {
            final ShareListener listener = getListener();
            if (listener != null) {
                listener.onShareCancel(platform);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppLog.log(TAG, "share onResult");
            // The share is reported for a non-empty workNo even when no host listener is attached.
            // A MORE result is not forwarded to the host.
            if (!TextUtils.isEmpty(workNo)) {
                DataHelper.reportShare(workNo);
            }

            if (getListener() != null && SHARE_MEDIA.MORE != platform) {
                handler.post(() -> {
                    postResult(platform);
                });
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppLog.logError(TAG, "share onError", t);
            if (getListener() != null) {
                handler.post(() -> {
                    postError(platform);
                });
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppLog.log(TAG, "share onCancel");
            if (getListener() != null) {
                handler.post(() -> {
                    postCancel(platform);
                });
            }
        }
    };

    /**
     * The flag is true when one request serves as both share image and thumbnail. The callbacks
     * then update both loading flags and both bitmaps.
     */
    class ShareImageLoadListener implements BitmapUtils.ImageLoadingListener {
        private final boolean updateShareImage;

        ShareImageLoadListener(boolean updateShareImage) {
            this.updateShareImage = updateShareImage;
        }

        @Override
        public void onLoadFailed(String imageUri, BitmapUtils.ImageLoadingListener.FailType failType) {
            imageLoading = false;
            if (updateShareImage) {
                thumbLoading = false;
            }
        }

        @Override
        public void onLoadStart(String imageUri) {

        }

        @Override
        public void onLoadCancelled(String imageUri) {
            imageLoading = false;
            if (updateShareImage) {
                thumbLoading = false;
            }
        }

        @Override
        public void onLoadComplete(String imageUri, Bitmap bitmap) {
            shareBitmap = bitmap;
            imageLoading = false;
            if (updateShareImage) {
                thumbLoading = false;
                thumbBitmap = bitmap;
            }
        }
    }

    /**
     * Handles thumbnail-only requests from loadShareImages and loadThumbnail. It never touches
     * shareBitmap or imageLoading.
     */
    private final BitmapUtils.ImageLoadingListener imageListener = new BitmapUtils.ImageLoadingListener() {
        @Override
        public void onLoadFailed(String imageUri, BitmapUtils.ImageLoadingListener.FailType failType) {
            thumbLoading = false;
        }

        @Override
        public void onLoadStart(String imageUri) {

        }

        @Override
        public void onLoadCancelled(String imageUri) {
            thumbLoading = false;
        }

        @Override
        public void onLoadComplete(String imageUri, Bitmap bitmap) {
            thumbBitmap = bitmap;
            thumbLoading = false;
        }
    };

    /**
     * May return null when no host was registered in onAttach or the host has been
     * garbage-collected. Every caller checks for null.
     */
    private ShareListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    private WeakReference<ShareListener> listenerRef;

    /**
     * The host is either the context itself or a provider on it. If neither supplies a listener,
     * listenerRef keeps its earlier value, which is null on a first attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ShareListener) {
            listenerRef = new WeakReference<>((ShareListener) context);
        } else if (context instanceof ShareListenerProvider) {
            ShareListener temp = ((ShareListenerProvider)context).getShareListener();
            if (temp != null) {
                listenerRef = new WeakReference<>(temp);
            }
        }
    }

    /**
     * Counts thumbnail reloads triggered from share(). It lives as long as this instance, and
     * share() stops reloading once it reaches 2.
     */
    private int retryCount = 0;

    public interface ShareListenerProvider {
        ShareListener getShareListener();
    }

    /**
     * isShareHidden and getActionConfigs are asked once, while the view is built. The three share
     * outcome callbacks arrive posted on the main thread.
     */
    public interface ShareListener {

        void onShareError(SHARE_MEDIA platform);

        boolean isShareHidden(String workNo);

        ArrayList<ActionConfig> getActionConfigs();

        void onCancelClick();

        void onShareCancel(SHARE_MEDIA platform);

        void onShareResult(SHARE_MEDIA platform);

        void onAction(String eventType, String workNo);
    }

    public static String DATA_DIR_NAME = "xmdata";

    /**
     * A Parcelable holder for one action string. Gson reads it from the "action" key, and the
     * parcel constructor must read fields in the order writeToParcel writes them.
     */
    public static class Action implements Parcelable {
        @SerializedName("action") public String action;

        public Action(String action) {
            this.action = action;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.action);
        }

        public Action() {
        }

        protected Action(Parcel in) {
            this.action = in.readString();
        }

        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                return new Action(source);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };
    }

    /**
     * One action row: the title becomes the row text and the action becomes the row tag.
     * Parcelling writes title then action, and the Parcel constructor reads them back in that same
     * order.
     */
    public static class ActionConfig implements Parcelable {
        public String title;

        public String action;

        public ActionConfig(String title, String action) {
            this.title = title;
            this.action = action;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.action);
        }

        protected ActionConfig(Parcel in) {
            this.title = in.readString();
            this.action = in.readString();
        }

        public static final Creator<ActionConfig> CREATOR = new Creator<ActionConfig>() {
            @Override
            public ActionConfig createFromParcel(Parcel source) {
                return new ActionConfig(source);
            }

            @Override
            public ActionConfig[] newArray(int size) {
                return new ActionConfig[size];
            }
        };
    }
}
