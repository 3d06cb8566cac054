/*
 * Answers every flavour question from a few constants, many of them through several method names
 * that return the same switch, so one constant change flips all of its aliases together. Some
 * answers are fixed literals with no backing constant.
 */
package feature;

import com.pririto.custom.activity.BApp;

import java.io.File;

/**
 * The switches of this build's flavour of the app (one place for all of them): which layout the
 * main screen uses and which optional parts are on.
 */
public class FeatureGate {

    /** Main screen with five tabs (tab tips bound as in layout variant A). */
    private static final boolean LAYOUT_VARIANT_A = true;
    /**
     * Independent of variant A; nothing here stops both or neither from being true.
     */
    private static final boolean LAYOUT_VARIANT_B = false;
    /** Community: square, groups, contributing works, likes and comments. */
    private static final boolean SOCIAL = true;
    /** Sign-in through WeChat only (the avatar then comes from the e-card). */
    private static final boolean WECHAT_LOGIN = false;
    /** Share to WeChat through the WeChat SDK directly instead of the share panel. */
    private static final boolean WECHAT_API = false;
    /**
     * Backs both isCardFeatureEnabled and isCardCreateEnabled.
     */
    private static final boolean CARD_CREATE = true;
    /** "Article" wording instead of "music picture-text". */
    private static final boolean ARTICLE_STYLE = false;
    /** "Polaroid" wording instead of "photo with text". */
    private static final boolean POLAROID_STYLE = true;

    /** The main page and social parts of the app are on. */
    public static boolean isEnabled() {
        // Turning SOCIAL off therefore also turns off the main page answer.
        return SOCIAL;
    }

    public static boolean isSocialEnabled() {
        return SOCIAL;
    }

    /**
     * This and the other negated accessors below all become true together when SOCIAL is false.
     */
    public static boolean isSocialDisabled() {
        return !SOCIAL;
    }

    public static boolean isSocialInfoHidden() {
        return !SOCIAL;
    }

    public static boolean isContributeEnabled() {
        return SOCIAL;
    }

    public static boolean isLimitedMode() {
        return !SOCIAL;
    }

    public static boolean isRestricted() {
        return !SOCIAL;
    }

    public static boolean isLayoutVariantA() {
        return LAYOUT_VARIANT_A;
    }

    public static boolean isLayoutVariantB() {
        return LAYOUT_VARIANT_B;
    }

    /**
     * Fixed answers like this one have no constant; changing them means editing the method body.
     */
    public static boolean isBottomBarEnabled() {
        return true;
    }

    public static boolean isMallMode() {
        return true;
    }

    public static boolean isCustomProductsEnabled() {
        return true;
    }

    public static boolean isFinishButtonHidden() {
        return false;
    }

    public static boolean isCardFeatureEnabled() {
        return CARD_CREATE;
    }

    public static boolean isCardCreateEnabled() {
        return CARD_CREATE;
    }

    /**
     * Tied to the login switch, so binding is required exactly when that login mode is on.
     */
    public static boolean isUnionBindRequired() {
        return WECHAT_LOGIN;
    }

    public static boolean isWechatLogin() {
        return WECHAT_LOGIN;
    }

    /** Offer to bind WeChat to the account. */
    public static boolean isFeatureEnabled() {
        // Always true, whatever the login switch says.
        return true;
    }

    public static boolean isWechatApiEnabled() {
        return WECHAT_API;
    }

    public static boolean isPayWayEnabled() {
        return true;
    }

    public static boolean isArticleStyle() {
        return ARTICLE_STYLE;
    }

    /**
     * Same switch as isArticleStyle.
     */
    public static boolean isArticleMode() {
        return ARTICLE_STYLE;
    }

    /**
     * Always false, like isEventMode.
     */
    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isEventMode() {
        return false;
    }

    /**
     * isPolaroidEnabled and isPolaroidStyle both read POLAROID_STYLE.
     */
    public static boolean isPolaroidEnabled() {
        return POLAROID_STYLE;
    }

    public static boolean isPolaroidStyle() {
        return POLAROID_STYLE;
    }

    /** Where the app keeps files the user may see (logs). */
    public static File getStorageDir() {
        // Delegates to BApp on every call; nothing is cached here.
        return BApp.getExternalStorageDir();
    }
}
