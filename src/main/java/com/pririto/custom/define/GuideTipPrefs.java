/*
 * Keeps per-user flags, counters and timestamps in SharedPreferences, mostly recording which
 * one-time guide tips have been seen. A tip is due while the int under its key is below the tip's
 * version, and marking it writes that version, so raising a version constant shows the tip again.
 * Instance methods use the preferences attached to the singleton through setPreferences, while
 * static methods take the SharedPreferences as an argument. The guide path runs
 * showGuideWithDefaultOffset, showGuideWithOffset or showGuideIfNeededWithFlag into
 * showGuideIfNeeded, which posts showGuideView. showGuideView builds a GuideBuilder overlay and
 * saves the version through GuideShownListener only once the overlay reports that it is shown.
 */
package com.pririto.custom.define;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.blog.www.guideview.GuideBuilder;
import com.blog.www.guideview.Guide;
import com.pririto.custom.util.TimeUtils;
import com.pririto.liuying.R;

public class GuideTipPrefs {
    /**
     * Null until setPreferences is called. Most instance methods then return a fixed default, but
     * the cart, order and wallet message getters and setters and isNoWifiEnabled read it directly
     * and need it set first.
     */
    private SharedPreferences preferences;
    private static GuideTipPrefs instance;
    /**
     * Guards only the first creation of instance in getInstance.
     */
    private static final Object lockObject = new Object();

    public static final String lastInstallVersionKey = "LAST_INSTALL_VERSION";

    public static final String settingConfigVersionKey = "SETTING_CONFIG_VERSION";
    public static final int settingConfigVersionValue = 1;

    public static final String settingReLoginKey = "SETTING_RE_LOGIN";
    public static final int settingReLoginValue = 1;

    public static final String createAlbumTipVersionKey = "CREATE_ALBUM_TIP_VERSION";
    public static final int createAlbumTipVersionValue = 1;

    public static final String createMvAlbumTipVersionKey = "CREATE_MV_ALBUM_TIP_VERSION";
    public static final int createMvAlbumTipVersionValue = 1;

    public static final String createQwVideoTipVersionKey = "CREATE_QW_VIDEO_TIP_VERSION";
    public static final int createQwVideoTipVersionValue = 1;

    public static final String createTextAlbumTipVersionKey = "CREATE_TEXT_ALBUM_TIP_VERSION";
    public static final int createTextAlbumTipVersionValue = 1;

    public static final String createCollageTipVersionKey = "CREATE_COLLAGE_TIP_VERSION";
    public static final int createCollageTipVersionValue = 1;

    public static final String createPolaroidTipVersionKey = "CREATE_POLAROID_TIP_VERSION";
    public static final int createPolaroidTipVersionValue = 1;

    public static final String createBookTipVersionKey = "CREATE_BOOK_TIP_VERSION";
    public static final int createBookTipVersionValue = 1;

    public static final String createCardTipVersionKey = "CREATE_CARD_TIP_VERSION";
    public static final int createCardTipVersionValue = 1;

    public static final String createWechatBookTipVersionKey = "CREATE_WECHAT_BOOK_TIP_VERSION";
    public static final int createWechatBookTipVersionValue = 1;

    public static final String albumEditTipVersionKey = "ALBUM_EDIT_TIP_VERSION";
    public static final int albumEditTipVersionValue = 1;

    public static final String recorderQualityValueKey = "RECORDER_QUALITY_VALUE";

    private static final String mobsdkAgreementKey = "MOBSDK_AGREEMENT";
    private static final int mobsdkAgreementVersionValue = 1;

    public static final String editBookTipVersionKey = "EDIT_BOOK_TIP_VERSION";
    public static final int editBookTipVersionValue = 1;

    public static final String articleEditTipVersionKey = "ARTICLE_EDIT_TIP_VERSION";
    public static final int articleEditTipVersionValue = 1;

    public static final String articleTemplateChangedTipVersionKey = "ARTICLE_TEMPLATE_CHANGED_TIP_VERSION";
    public static final int articleTemplateChangedTipVersionValue = 1;

    public static final String editLomoTipVersionKey = "EDIT_LOMO_TIP_VERSION";
    public static final int editLomoTipVersionValue = 1;

    public static final String editCollageTipVersionKey = "EDIT_COLLAGE_TIP_VERSION";
    public static final int editCollageTipVersionValue = 1;

    public static final String mainDataVersionKey = "SETTING_MAIN_DATA_VERSION";
    public static final int mainDataVersionValue = 1;

    public static final String articleSectionMaxVipCountKey = "setting_article_section_max_vip_count";
    public static final String articleSectionMaxCountKey = "setting_article_section_max_count";

    public static final String mvImageMaxCountKey     = "SETTING_MV_IMAGE_MAX_COUNT";
    public static final String mvImageMaxVipCountKey     = "SETTING_MV_IMAGE_MAX_VIP_COUNT";

    private static final String appAgreementKey     = "APP_AGREEMENT";
    public static final String similarEditTipVersionKey = "SIMILAR_EDIT_TIP_VERSION";
    public static final int similarEditTipVersionValue = 1;

    public static final String guidePrintPreviewVersionKey   = "GUIDE_PRINT_PREVIEW_VERSION";
    public static final int guidePrintPreviewVersionValue = 1;

    public static final String printTipVersionKey = "PRINT_TIP_VERSION";
    public static final int printTipVersionValue = 1;

    public static final String bookTipVersionKey = "BOOK_TIP_VERSION";
    public static final int bookTipVersionValue = 1;

    public static final String bookTipQuickCreateVersionKey = "BOOK_TIP_QUICK_CREATE_VERSION";
    public static final int bookTipQuickCreateVersionValue = 1;

    public static final String pushRegIdKey     = "PUSH_REG_ID";

    public static final String guideBookVersionKey       = "GUIDE_BOOK_VERSION";
    /**
     * Version 2: a device that saved 1 under this key after an earlier guide sees the guide again,
     * because 1 < 2.
     */
    public static final int guideBookVersionValue       = 2;

    public static final String guideLomoCreatePreviewVersionKey   = "GUIDE_LOMO_CREATE_PREVIEW_VERSION";
    public static final int guideLomoCreatePreviewVersionValue = 1;

    private static final String localMusicAgreementKey = "LOCAL_MUSIC_AGREEMENT";

    public static final String noWifiEnableKey = "is_no_wifi_enable";

    private static final String tipNewCartMessageKey = "TIP_NEW_CART_MESSAGE";

    private static final String tipNewOrderMessageKey = "TIP_NEW_ORDER_MESSAGE";

    public static final String notifyEnableKey = "IS_NOTIFY_ENABLE";
    public static final String notifySoundEnableKey = "IS_NOTIFY_SOUND_ENABLE";
    public static final String notifyVibrateEnableKey = "IS_NOTIFY_VIBRATE_ENABLE";

    private static final String adPersonalizedStateKey     = "AdPersonalizedState";

    private static final String adShakableKey     = "AdShakable";
    private static final String addressCountKey     = "AddressCount";

    private static final String tipNewWalletMessageKey = "TIP_NEW_WALLET_MESSAGE";

    private static final String sendRecorderInfoKey = "SEND_RECORDER_INFO";

    private static final String sendRecorderInfoImageKey = "SEND_RECORDER_INFO_IMAGE";

    private static final String sendRecorderSuccessKey = "SEND_RECORDER_SUCCESS";

    private static final String checkBindWechatKey = "CHECK_BIND_WECHAT";

    public static final String createArticleTipVersionKey = "CREATE_ARTICLE_TIP_VERSION";
    public static final int createArticleTipVersionValue = 1;

    /**
     * The private tip keys from here on have no matching version constant; their should and mark
     * methods compare against and write a local version of 1.
     */
    private static final String guideCardEditLabelTipVersionKey = "GUIDE_CARD_EDIT_LABEL_TIP_VERSION";

    private static final String ecardCreateTipVersionKey = "ECARD_CREATE_TIP_VERSION";
    private static final String ecardImageSortTipVersionKey = "ECARD_IMAGE_SORT_TIP_VERSION";

    private static final String webCreateTipVersionKey = "WEB_CREATE_TIP_VERSION";
    private static final String webImageSortTipVersionKey = "WEB_IMAGE_SORT_TIP_VERSION";

    private static final String textAlbumSortTipVersionKey = "TEXT_ALBUM_SORT_TIP_VERSION";

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private GuideTipPrefs() {
    }

    public void setPreferences(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Once instance is set, it is returned without locking. Otherwise the synchronized block
     * checks again, so two threads calling at the same time on first use create only one object.
     */
    public static GuideTipPrefs getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (lockObject) {
            if (instance == null) {
                instance = new GuideTipPrefs();
            }
            return instance;
        }
    }

    /**
     * True when the stored int is below 1, which includes a key never written (read as 0) and no
     * attached preferences.
     */
    public boolean needsAppAgreement() {
        if (preferences == null)
            return true;
        return (preferences.getInt(appAgreementKey, 0) < 1);
    }

    public void setAppAgreement(boolean agree) {
        if (preferences == null)
            return;
        // commit writes synchronously, unlike the apply used by the other setters. agree=false
        // stores 0, so needsAppAgreement turns true again.
        preferences.edit().putInt(appAgreementKey, agree?1:0).commit();
    }

    /**
     * A null preferences gives false, so the tip is skipped, whereas the instance agreement checks
     * treat a missing store as still needing action.
     */
    public static boolean shouldShowWebCreateTip(SharedPreferences preferences) {
        if (preferences == null) return false;
        int showVersion = preferences.getInt(webCreateTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    /**
     * After this call shouldShowWebCreateTip returns false, because 1 < 1 is false.
     */
    public static void markWebCreateTipShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(webCreateTipVersionKey, tipVersionValue).apply();
    }

    public static boolean shouldShowWebImageSortTip(SharedPreferences preferences) {
        if (preferences == null) return false;
        int showVersion = preferences.getInt(webImageSortTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    public static void markWebImageSortTipShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(webImageSortTipVersionKey, tipVersionValue).apply();
    }

    public static boolean shouldShowEcardCreateTip(SharedPreferences preferences) {
        if (preferences == null) return false;
        int showVersion = preferences.getInt(ecardCreateTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    public static void markEcardCreateTipShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(ecardCreateTipVersionKey, tipVersionValue).apply();
    }

    public static boolean shouldShowEcardImageSortTip(SharedPreferences preferences) {
        if (preferences == null) return false;
        int showVersion = preferences.getInt(ecardImageSortTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    public static void markEcardImageSortTipShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(ecardImageSortTipVersionKey, tipVersionValue).apply();
    }

    /**
     * Unlike the other static should methods there is no null check here, so preferences must be
     * non-null.
     */
    public static boolean shouldShowGuideCardEditLabelTip(@NonNull SharedPreferences preferences) {
        int showVersion = preferences.getInt(guideCardEditLabelTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    public static void markGuideCardEditLabelTipShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(guideCardEditLabelTipVersionKey, tipVersionValue).apply();
    }

    /**
     * Writes the public createArticleTipVersionKey that shouldShowArticleTip reads; the local 1
     * equals createArticleTipVersionValue.
     */
    public static void markCreateArticleTipShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(createArticleTipVersionKey, tipVersionValue).apply();
    }

    public boolean needsLocalMusicAgreement() {
        if (preferences == null)
            return true;
        // !(x >= 1) is the same test as x < 1, so a key never written (0) still needs agreement.
        return !(preferences.getInt(localMusicAgreementKey, 0) >= 1);
    }

    public void setLocalMusicAgreement(boolean agree) {
        if (preferences == null)
            return;
        int agreement = agree ? 1 : 0;
        preferences.edit().putInt(localMusicAgreementKey, agreement).apply();
    }

    public static boolean shouldShowArticleTip(SharedPreferences preferences) {
        if (preferences == null) return false;
        int showVersion = preferences.getInt(createArticleTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    /**
     * Paired with markCheckBindWechatShown on the same key: true until that mark has stored 1.
     */
    public static boolean shouldBindWechatTip(SharedPreferences preferences) {
        if (preferences == null) return false;
        int showVersion = preferences.getInt(checkBindWechatKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    public static void markCheckBindWechatShown(@NonNull SharedPreferences preferences) {
        int tipVersionValue = 1;
        preferences.edit().putInt(checkBindWechatKey, tipVersionValue).apply();
    }

    public static void saveRecorderInfoTime(@NonNull SharedPreferences preferences) {
        // Stores whole seconds (milliseconds / 1000), the unit the expiry check below compares
        // against.
        preferences.edit().putLong(sendRecorderInfoKey,System.currentTimeMillis()/1000).apply();
    }

    public static boolean isRecorderInfoExpired(@NonNull SharedPreferences preferences) {
        long time = preferences.getLong(sendRecorderInfoKey,0);
        // 7*24*3600 = 604800 seconds, seven days. A time saved at 1,000,000 expires once now
        // passes 1,604,800. A key never saved reads as 0, so it counts as expired at once.
        long timeLimit = 7*24*3600;
        return (time + timeLimit < System.currentTimeMillis()/1000);
    }

    public static void saveRecorderInfoImageTime(@NonNull SharedPreferences preferences) {
        preferences.edit().putLong(sendRecorderInfoImageKey,System.currentTimeMillis()/1000).apply();
    }

    /**
     * Same seven-day rule on a separate key, so the info and image timestamps expire on their own.
     */
    public static boolean isRecorderInfoImageExpired(@NonNull SharedPreferences preferences) {
        long time = preferences.getLong(sendRecorderInfoImageKey,0);
        long timeLimit = 7*24*3600;
        return (time + timeLimit < System.currentTimeMillis()/1000);
    }

    public static int getRecorderSuccessCount(@NonNull SharedPreferences preferences) {
        return preferences.getInt(sendRecorderSuccessKey,0);
    }

    /**
     * The absent key reads as 0, so the first call stores 1.
     */
    public static void incrementRecorderSuccessCount(@NonNull SharedPreferences preferences) {
        int count = getRecorderSuccessCount(preferences);
        preferences.edit().putInt(sendRecorderSuccessKey,count+1).apply();
    }

    /**
     * Never goes below 0: a stored 3 becomes 2, a stored 0 stays 0, and a negative stored value
     * also becomes 0.
     */
    public static void decrementRecorderSuccessCount(@NonNull SharedPreferences preferences) {
        int count = getRecorderSuccessCount(preferences);
        if (count > 0)
            count--;
        else
            count = 0;
        preferences.edit().putInt(sendRecorderSuccessKey,count).apply();
    }

    public boolean needsMobsdkAgreement() {
        if (preferences == null)
            return true;
        // Needed while the stored int is below mobsdkAgreementVersionValue; with no preferences it
        // always counts as needed.
        return !(preferences.getInt(mobsdkAgreementKey,0)>=mobsdkAgreementVersionValue);
    }

    public void markMobsdkAgreementAccepted() {
        if (preferences == null)
            return;
        preferences.edit().putInt(mobsdkAgreementKey,mobsdkAgreementVersionValue).apply();
    }

    /**
     * With no preferences this returns true, so the data is treated as needing an update.
     */
    public boolean needsMainDataUpdate() {
        if (preferences == null)
            return true;
        return (preferences.getInt(mainDataVersionKey,0)< mainDataVersionValue);
    }

    public void markMainDataUpdated() {
        if (preferences == null)
            return;
        preferences.edit().putInt(mainDataVersionKey, mainDataVersionValue).apply();
    }

    public void setArticleSectionMaxCounts(int normal, int vip) {
        if (preferences == null)
            return;
        // Both counts go through one editor, so a single apply writes them together.
        preferences.edit().putInt(articleSectionMaxCountKey, normal)
                .putInt(articleSectionMaxVipCountKey, vip)
                .apply();
    }

    public void setMvImageMaxCounts(int normal, int vip) {
        if (preferences == null)
            return;
        preferences.edit().putInt(mvImageMaxCountKey, normal)
                .putInt(mvImageMaxVipCountKey, vip)
                .apply();
    }

    /**
     * Reads preferences without a null check, so setPreferences must already have been called.
     */
    public boolean isTipNewCartMessage() {
        return preferences.getBoolean(tipNewCartMessageKey,false);
    }

    public void setTipNewCartMessage(boolean tip) {
        preferences.edit().putBoolean(tipNewCartMessageKey,tip).apply();
    }

    public boolean isTipNewOrderMessage() {
        return preferences.getBoolean(tipNewOrderMessageKey,false);
    }

    /**
     * True both when no preferences are attached and when the key was never written.
     */
    public boolean isNotifyEnabled() {
        if (preferences == null)
            return true;
        return preferences.getBoolean(notifyEnableKey, true);
    }

    /**
     * Returns the negation of TimeUtils.isToday on the stored time, read as 0 when absent. Every
     * call, including one that returns false, overwrites that time with the current milliseconds,
     * so the check also marks the clear as done. This stores milliseconds, while the recorder
     * timestamps store seconds.
     */
    public boolean isSegmentCacheClearDue() {
        final String cacheClearTimeKey = "SegmentCacheClearTime";
        if (preferences == null)
            return false;
        long clearTime = preferences.getLong(cacheClearTimeKey, 0);
        boolean clearedRecently = TimeUtils.isToday(clearTime);
        preferences.edit().putLong(cacheClearTimeKey, System.currentTimeMillis()).apply();
        return !clearedRecently;
    }

    public boolean isNoWifiEnabled() {
        // An absent key reads as true.
        return preferences.getBoolean(noWifiEnableKey, true);
    }

    public void setTipNewOrderMessage(boolean tip) {
        preferences.edit().putBoolean(tipNewOrderMessageKey,tip).apply();
    }

    public boolean isTipNewWalletMessage() {
        return preferences.getBoolean(tipNewWalletMessageKey,false);
    }

    public void setTipNewWalletMessage(boolean tip) {
        preferences.edit().putBoolean(tipNewWalletMessageKey,tip).apply();
    }

    public int getAddressCount() {
        if (preferences == null)
            return 0;
        return preferences.getInt(addressCountKey,0);
    }

    public void setAddressCount(int count) {
        if (preferences == null)
            return;
        preferences.edit().putInt(addressCountKey,count).apply();
    }

    /**
     * An absent key reads as 0 and gives false, but no preferences, or a failed read such as the
     * ClassCastException getInt throws when the key holds another type, gives true.
     */
    public boolean isAdShakable() {
        if (preferences == null)
            return true;
        try {
            return preferences.getInt(adShakableKey, 0)!=0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    public void setAdShakable(boolean AdShakable) {
        if (preferences == null)
            return;
        try {
            preferences.edit().putInt(adShakableKey, AdShakable?1:0).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isAdPersonalized() {
        if (preferences == null)
            return true;
        try {
            // The default 1 makes an absent key count as personalized.
            return preferences.getInt(adPersonalizedStateKey, 1)!=0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    public void setAdPersonalizedState(boolean AdPersonalizedState) {
        if (preferences == null)
            return;
        try {
            preferences.edit().putInt(adPersonalizedStateKey, AdPersonalizedState?1:0).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null both when no preferences are attached and when no id was ever stored.
     */
    public String getPushRegId() {
        if (preferences == null)
            return null;
        return preferences.getString(pushRegIdKey,null);
    }

    public void setPushRegId(String regId) {
        if (preferences == null)
            return;
        preferences.edit().putString(pushRegIdKey,regId).apply();
    }

    /**
     * The pair holds the normal limit first and the VIP limit second.
     */
    @NonNull
    public Pair<Integer, Integer> getMvImageMaxCounts() {
        if (preferences == null)
            return new Pair<>(0, 0);
        // Absent keys give (50, 0), but no attached preferences gives (0, 0) instead of these
        // defaults.
        return new Pair<>(preferences.getInt(mvImageMaxCountKey, 50),
                preferences.getInt(mvImageMaxVipCountKey, 0));
    }

    @NonNull
    public Pair<Integer, Integer> getArticleSectionMaxCounts() {
        if (preferences == null)
            return new Pair<>(0, 0);
        // Absent keys give (100, 0), and no attached preferences gives (0, 0).
        return new Pair<>(preferences.getInt(articleSectionMaxCountKey, 100),
                preferences.getInt(articleSectionMaxVipCountKey, 0));
    }

    /**
     * Instance form of the tip check, using the attached preferences; with none attached it
     * returns false.
     */
    public boolean shouldShowTextAlbumSortTip() {
        if (preferences == null)
            return false;
        int showVersion = preferences.getInt(textAlbumSortTipVersionKey, 0);
        int tipVersionValue = 1;
        return (showVersion < tipVersionValue);
    }

    public void markTextAlbumSortTipShown() {
        if (preferences == null)
            return;
        int tipVersionValue = 1;
        preferences.edit().putInt(textAlbumSortTipVersionKey, tipVersionValue).apply();
    }

    /**
     * Uses the R.dimen.space_3 dimension in pixels as the highlight padding, with no listener and
     * forceShow false.
     */
    public static void showGuideWithDefaultOffset(Activity activity, SharedPreferences preferences, View anchorView,
                                                  final String tipVersionKey, final int tipVersionValue) {
        // Checked here as well because activity.getResources() runs before showGuideIfNeeded gets
        // to its own check.
        if (activity == null || preferences == null || anchorView == null || TextUtils.isEmpty(tipVersionKey))
            return;
        int offset = activity.getResources().getDimensionPixelSize(R.dimen.space_3);
        showGuideIfNeeded(activity, preferences, anchorView, tipVersionKey, tipVersionValue, offset, null, false);
    }

    /**
     * offset is in pixels and reaches setHighTargetPadding unchanged.
     */
    public static void showGuideWithOffset(Activity activity, SharedPreferences preferences, View anchorView,
                                           final String tipVersionKey, final int tipVersionValue, int offset) {
        if (activity == null || preferences == null || anchorView == null || TextUtils.isEmpty(tipVersionKey))
            return;
        showGuideIfNeeded(activity, preferences, anchorView, tipVersionKey, tipVersionValue, offset, null, false);
    }

    /**
     * Entry point that every other guide method calls. It returns without effect on a null
     * argument or an empty key, and when the stored version has already reached tipVersionValue.
     */
    public static void showGuideIfNeeded(Activity activity, SharedPreferences preferences, View anchorView, final String tipVersionKey,
                                         final int tipVersionValue, int offset, GuideBuilder.OnVisibilityChangedListener listener,
                                         boolean forceShow) {
        if (activity == null || preferences == null || anchorView == null || TextUtils.isEmpty(tipVersionKey))
            return;
        try {
            int guideVersion = preferences.getInt(tipVersionKey, 0);
            // forceShow does not skip this check; it only changes the padding and the overlay
            // style later. For example, a stored 1 against tipVersionValue 1 returns here even
            // with forceShow true.
            if (guideVersion >= tipVersionValue)
                return;

            // The version is not saved here but in GuideShownListener.onShown, so a guide that
            // never appears stays due. The 5 ms post runs showGuideView later on the anchor view's
            // queue, which is why showGuideView checks isFinishing.
            anchorView.postDelayed(() -> showGuideView(activity, anchorView, offset, preferences, tipVersionKey, tipVersionValue, listener, forceShow), 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showGuideIfNeededWithFlag(Activity activity, SharedPreferences preferences, View anchorView, final String tipVersionKey,
                                                 final int tipVersionValue, boolean forceShow) {
        if (activity == null || preferences == null || anchorView == null || TextUtils.isEmpty(tipVersionKey))
            return;
        // forceShow uses 0 padding instead of the space_3 dimension.
        int offset = forceShow ? 0 : activity.getResources().getDimensionPixelSize(R.dimen.space_3);
        showGuideIfNeeded(activity, preferences, anchorView, tipVersionKey, tipVersionValue, offset, null, forceShow);
    }

    private static void showGuideView(Activity activity, View anchorView, int offset, SharedPreferences preferences, String tipVersionKey,
                                      int tipVersionValue, GuideBuilder.OnVisibilityChangedListener listener, boolean forceShow) {
        // The activity may have started finishing during the post delay, so no overlay is attached
        // to it.
        if (activity.isFinishing())
            return;
        GuideBuilder builder = new GuideBuilder();
        // The highlight padding is offset, and setAlpha gets 3 * 60 = 180. The other values go to
        // the library as given.
        builder.setTargetView(anchorView)
                .setHighTargetPadding(offset)
                .setAlpha(3 * 60)
                .setOverlayTarget(false)
                .setOutsideTouchable(false)
                .setHighTargetGraphStyle(1);

        // Wraps the caller's listener so the version is saved before onShown is forwarded to it.
        GuideShownListener guideShownListener = new GuideShownListener(preferences, tipVersionKey, tipVersionValue, listener);
        builder.setOnVisibilityChangedListener(guideShownListener);

        // Carries forceShow into the overlay's drawable and positioning.
        GuideOverlayStyle guideOverlayStyle = new GuideOverlayStyle(forceShow);
        builder.addComponent(guideOverlayStyle);

        Guide tipView = builder.createGuide();
        tipView.setShouldCheckLocInWindow(false);
        tipView.show(activity);
    }

    /**
     * forceShow selects the right-pointing drawable and the alternate values returned by
     * getXOffset() and getFitPosition(). getAnchor() and getYOffset() return the same values
     * either way.
     */
    private static class GuideOverlayStyle implements com.blog.www.guideview.Component {
        boolean forceShow;

        GuideOverlayStyle(boolean forceShow) {
            this.forceShow = forceShow;
        }

        @Override
        public int getAnchor() {
            return 2;
        }

        @Override
        public int getYOffset() {
            return -20;
        }

        @Override
        public View getView(LayoutInflater inflater) {
            // The overlay is a full-width, wrap-height vertical layout holding one image.
            LinearLayout linearLayout = new LinearLayout(inflater.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);

            ImageView image = new ImageView(inflater.getContext());
            // The forceShow variant uses the guide_create_tip_right drawable, and the other uses
            // guide_create_tip.
            image.setImageResource(forceShow ? R.drawable.guide_create_tip_right : R.drawable.guide_create_tip);

            linearLayout.removeAllViews();
            linearLayout.addView(image);

            return linearLayout;
        }

        @Override
        public int getXOffset() {
            return forceShow ? -30 : 0;
        }

        @Override
        public int getFitPosition() {
            return forceShow ? 48 : 32;
        }

    }
}
