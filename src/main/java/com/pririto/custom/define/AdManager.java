/*
 * Holds fixed ad settings and the main screen's tab table. The ad checks answer with constants,
 * and createAdProvider hands out a provider whose ad requests fail or never call back.
 * showNativeAd moves a given ad view into a list cell. MainTabs.TABS lists each bottom tab with
 * its fragment class, and TabInfo.create builds that tab's fragment.
 */
package com.pririto.custom.define;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.main.CartFragment;
import com.pririto.custom.main.HotFragment;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.main.SocialFragment;
import com.pririto.custom.main.TabMainFragment;
import com.pririto.custom.main.UserWorksFragment;
import com.pririto.liuying.R;

/**
 * Ads and the main screen's tabs. No ad network is part of this build: the provider handed out
 * here is a stand-in that shows no ad: splash, feed and native requests fail at once, rewarded ads
 * never answer, so it rewards and unlocks nothing.
 */
public class AdManager extends FeatureConfig {

    /** Pages of the guide shown after an upgrade (WelcomeDetailActivity). */
    public static final int[] GUIDE_IMAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    public static final String SHARE_TEXT = "留影 - 制作动感音乐相册，编辑精美长图文";

    private static boolean personalizedAds = true;
    private static boolean shakeAd = true;

    /**
     * Always false here, so callers that check it show no ads.
     */
    public static boolean isAdEnabled() {
        return false;
    }

    /** Whether the ad SDK may track installs; the reward-ad gates apply while this is true. */
    public static boolean isInstallTrackingAllowed() {
        return true;
    }

    /**
     * Always false.
     */
    public static boolean isPhoneStateAllowed() {
        return false;
    }

    public static void setPersonalizedAds(boolean enabled) {
        personalizedAds = enabled;
    }

    public static void setShakeAd(boolean enabled) {
        shakeAd = enabled;
    }

    /**
     * A new provider on each call; the provider keeps no state.
     */
    public static WelcomeActivity.AdProvider createAdProvider() {
        return new NoAdProvider();
    }

    /** Puts a native ad view into its list cell. */
    public static void showNativeAd(@NonNull ViewGroup container, View adView) {
        // The cell is emptied first, so a null ad view leaves it blank instead of showing an older
        // ad.
        container.removeAllViews();
        if (adView == null) return;
        // A view can have only one parent, and addView throws if the ad view is still attached
        // elsewhere.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }

    /** Stand-in for the ad SDK: there is never an ad to show. */
    static class NoAdProvider implements WelcomeActivity.AdProvider {
        private static final String NO_AD = "no ad";

        @Override
        public void showSplashAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull WelcomeActivity.AdCallback callback) {
            // The failure is reported before the method returns, so callers see it synchronously.
            callback.onAdFailed(NO_AD);
        }

        @Override
        public void loadFeedAd(@NonNull Context context, @NonNull ViewGroup container, int width, int height, @NonNull String posId, @NonNull WelcomeActivity.AdCallback callback) {
            callback.onAdFailed(NO_AD);
        }

        @Override
        public void preloadAd(@NonNull Context context, @NonNull WelcomeActivity.AdCallback callback) {
            // a rewarded ad that failed counts as a free pass in the app: no ad here, so no answer either
        }

        @Override
        public void loadAd(@NonNull Context context, @NonNull WelcomeActivity.AdCallback callback) {
            // a rewarded ad that failed counts as a free pass in the app: no ad here, so no answer either
        }

        @Override
        public void close() {
        }

        @Override
        public void showAdWithListener(@NonNull Activity activity, @NonNull String posId, int adCount, @NonNull WelcomeActivity.NativeAdCallback nativeAdCallback) {
            // Error code -1 with the fixed message.
            nativeAdCallback.onAdError(-1, NO_AD);
        }

        @Override
        public void showSplashWithTimeout(Activity activity, ViewGroup adContainer, WelcomeActivity.AdCallback adListener, long timeOut) {
            // The timeout is ignored, and a null listener is skipped.
            if (adListener != null) adListener.onAdFailed(NO_AD);
        }
    }

    /** The bottom tabs of MainActivity, in order. */
    public static class MainTabs {
        /**
         * tabIndex matches each entry's position in the array; the cart and user-works entries
         * have keepAlive set.
         */
        public static final TabInfo[] TABS = {
                new TabInfo(0, TabMainFragment.class, false),
                new TabInfo(1, HotFragment.class, false),
                new TabInfo(2, SocialFragment.class, false),
                new TabInfo(3, CartFragment.class, true),
                new TabInfo(4, UserWorksFragment.class, true),
        };

        public static class TabInfo {
            public final int tabIndex;
            public final String tabClassName;
            /** The tab needs a logged-in user. */
            public final boolean keepAlive;
            /**
             * Kept private; create compares it to pick the factory.
             */
            private final Class<? extends BaseFragment> tabClass;

            TabInfo(int tabIndex, Class<? extends BaseFragment> tabClass, boolean keepAlive) {
                this.tabIndex = tabIndex;
                this.tabClass = tabClass;
                this.tabClassName = tabClass.getName();
                this.keepAlive = keepAlive;
            }

            /**
             * Creates the tab's fragment. index is the sub-page the tab opens on (social tab),
             * showBack whether the page shows a back button (mall and cart tabs).
             */
            public BaseFragment create(MainPageModel model, int index, boolean showBack) {
                // Compares by class identity. Only HotFragment and CartFragment use showBack, only
                // SocialFragment uses index, and any class not matched above gets
                // UserWorksFragment.
                if (tabClass == TabMainFragment.class) return TabMainFragment.newInstance();
                if (tabClass == HotFragment.class) return HotFragment.newInstance(showBack);
                if (tabClass == SocialFragment.class) return SocialFragment.newInstance(index);
                if (tabClass == CartFragment.class) return CartFragment.newInstance(showBack);
                return UserWorksFragment.newInstance();
            }
        }
    }
}
