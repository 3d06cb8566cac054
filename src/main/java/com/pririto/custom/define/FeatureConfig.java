/*
 * Gathers the app's shared constants in one static holder: build flags, storage folder names,
 * image and print sizes, type names, string keys, error codes and analytics event names. Its
 * methods are thin helpers around those constants: level-matched logging that forwards to AppLog,
 * a lazily cached FileProvider authority, a lookup from size keys to drawable resources, and
 * equality tests for the type names. The nested UmengEvents class sends page and event statistics
 * through MobclickAgent, and each of its methods first checks BaseActivity.appReady, so nothing is
 * recorded until that flag is set. A block of non-final static fields holds process-wide timing,
 * byte and cache figures that any class may read or overwrite.
 */
package com.pririto.custom.define;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * 应用配置管理类，集中管理应用中使用的常量、配置和特性开关
 * 包含文件存储路径、类型常量、参数键、统计事件等全局配置
 */
public class FeatureConfig {
    /**
     * Static final booleans with constant initializers are compile-time constants, so the compiler
     * copies their values into every class that reads them and drops branches guarded by them;
     * after changing one, recompile the classes that use it, not just this one.
     */
    public static final boolean isDebug = false;
    public static final boolean useTestServer = false;
    
    public static final boolean enableLogs = true;
    public static final boolean enableAnalytics = true;
    
    /**
     * Each of the five log helpers passes tag and message unchanged to the AppLog method of the
     * same level.
     */
    public static void logError(String tag, String msg) {
        AppLog.error(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        AppLog.warn(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        AppLog.verbose(tag, msg);
    }

    /**
     * Package-private, unlike the flags above, so only classes in com.pririto.custom.define can
     * read it; being a constant, it is inlined like them.
     */
    final static boolean strictMode = false;
    
    /**
     * These folder names are bare relative names with no separators, so they only become paths
     * once joined to a base directory.
     */
    public static final String booksDir = "Books";
    public static final String cardsDir = "Cards";
    public static final String imagesDir = "images";

    public static final String draftDir = "draft";
    public static final String articleDir = "article";
    public static final String templatesDir = "Templates";

    public static final String fontsUseDir = "FontsUse";
    public static final String fontsTempDir = "FontsTemp";
    public static final String pickerDir = "Picker";
    /**
     * The xl and qhd pairs share one shape, since 1200 × 11 / 6 = 2200 and 1440 × 11 / 6 = 2640,
     * while the large pair is square.
     */
    public static final int xlWidth = 1200;
    public static final int xlHeight = 2200;
    public static final int qhdWidth = 1440;
    public static final int qhdHeight = 2640;
    public static final int largeWidth = 1280;
    public static final int largeHeight = 1280;
    public static final int mediumResWidth = 720;
    public static final int lowResWidth = 480;
    /**
     * The suffix begins with a dot so it can be appended straight to a file name, e.g. "clip"
     * becomes "clip.video.temp".
     */
    public static final String videoTempSuffix = ".video.temp";
    /**
     * tempFolder and tempDirName hold the same string, so changing one without the other makes the
     * code that uses them point at different folders.
     */
    public static final String tempFolder = "temp";
    public static final String tempDirName = "temp";
    public static final String videoDirName = "liuying_video";
    public static final String videoName = "留影视频";
    /**
     * Read once when the class is initialised; SDK_INT cannot change while the process runs, so a
     * final field holds it exactly. True from API level 28 onward.
     */
    public static final boolean isApi28Plus = Build.VERSION.SDK_INT >= 28;
    /**
     * Null until the first getFileProviderAuthority call fills it.
     */
    private static String FILE_PROVIDER_AUTHORITY;
    /**
     * Builds the authority from the application's package name plus ".fileprovider", e.g. package
     * "a.b" gives "a.b.fileprovider". The result is cached, so later calls ignore their context
     * argument and return the first value; the context must be non-null on the first call.
     */
    public static String getFileProviderAuthority(Context context) {
        if (FILE_PROVIDER_AUTHORITY == null) {
            FILE_PROVIDER_AUTHORITY = context.getApplicationContext().getPackageName() + ".fileprovider";
        }

        return FILE_PROVIDER_AUTHORITY;
    }
    /** 文件前缀常量 */
    public static final String bookFilePrefix = "book.";
    /**
     * Each prefix ends in a dot that separates the kind marker from whatever the caller appends,
     * e.g. cardFilePrefix + "7" gives "card.7".
     */
    public static final String lomoFilePrefix = "lomo.";
    public static final String cardFilePrefix = "card.";
    public static final String collageFilePrefix = "collage.";
    public static final String fileUriPrefix = "file://";
    
    public static final int retryCount = 10;

    /**
     * Matched by isTypeZero; with typeOneCode to typeThreeCode below it forms the string codes "0"
     * to "3".
     */
    public static final String typeZeroCode = "0";

    /**
     * Maps a size key to a drawable resource ID. Null or empty keys return 0 before the switch,
     * which matters because switching on a null String throws NullPointerException. Keys are
     * matched exactly and case-sensitively: "size_4" gives R.drawable.size_four, while "size_9" or
     * "SIZE_4" falls to default and also gives 0, so callers should treat 0 as no drawable, since
     * Android never assigns 0 as a resource ID.
     */
    public static int getSizeDrawableRes(String sizeKey) {
        if (TextUtils.isEmpty(sizeKey)) {
            return 0;
        }
        switch (sizeKey) {
            case "size_4":
                return R.drawable.size_four;

            case "size_3":
                return R.drawable.size_three;
            case "size_5":
                return R.drawable.size_five;
            case "size_6":
                return R.drawable.size_six;
            case "size_7":
                return R.drawable.size_seven;
            case "size_8":
                return R.drawable.size_eight;
            case "size_10":
                return R.drawable.size_ten;
            // Keys with a word between "size" and the number are separate entries, so "size_6" and
            // "size_big_6" map to different drawables.
            case "size_big_6":
                return R.drawable.size_bigsix;
            case "size_lomo_3":
                return R.drawable.size_lomo_3;
            case "size_lomo_4":
                return R.drawable.size_lomo_4;
            case "size_lomo_5":
                return R.drawable.size_lomo_5;
            default:
                return 0;
        }
    }

    /** 打印相关常量 */
    public static final int printWidthPx = 3366;
    /**
     * The print canvas is landscape: 3366 px wide against 2480 px high, a ratio of about 1.36.
     */
    public static final int printHeightPx = 2480;
    
    public static final int thumbWidth = 640;
    public static final int thumbHeight = 640;
    
    /** 类型常量 */
    public static final String pailideType = "pailide";
    /**
     * These lowercase strings are what the isXxx predicates below compare; the value, not the
     * constant's name, is matched, so changing a value changes which inputs count as that type.
     */
    public static final String collageType = "collage";
    public static final String photobookType = "photobook";
    public static final String mvAlbumType = "mvalbum";
    public static final String similarTempType = "similarTemp";
    public static final String segmentType = "segment";
    public static final String lomoType = "lomo";
    public static final String textAlbumType = "textalbum";
    public static final String musicAlbumType = "musicalbum";
    
    public static final String nameCardType = "namecard";
    public static final String qwCollageType = "qwcollage";
    public static final String qwVideoType = "qwvideo";
    
    
    public static final String tuwenType = "tuwen";
    public static final String chongyinType = "chongyin";
    public static final String pintuType = "pintu";
    public static final String ecardType = "ecard";
    public static final String goodsProductType = "product_type_goods";
    public static final String bookType = "book";
    public static final String ecardWebsiteType = "ecardwebsite";
    
    /**
     * The numeric codes are named after their own values, so each name only restates its number;
     * 403 matches the HTTP Forbidden status code. The int group typeNone, typeOne and typeSeven
     * has String twins with the same digits, e.g. 7 and "7", so change both together.
     */
    public static class ErrorCodes {
        public static final int codeFortyNine = 49;
        public static final int codeFiftyOne = 51;
        public static final int codeEightyFive = 85;
        public static final int codeEightyEight = 88;
        public static final int codeForbidden = 403;
        public static final int codeThirtySeven = 37;
        
        public static final int typeNone = 0;
        public static final int typeOne = 1;
        public static final int typeSeven = 7;
        
        public static final String typeNoneStr = "0";
        public static final String typeOneStr = "1";
        public static final String typeSevenStr = "7";
    }
    
    /**
     * Non-final static fields are process-wide shared state: they start at 0 or null, any class
     * may overwrite them, and their values last as long as the loaded class, not per screen or per
     * upload.
     */
    public static long lastUploadTime = 0;
    public static String lastUploadId = null;
    public static long lastPauseTime = 0;
    public static String lastPauseId = null;
    public static long startTimeMs = 0;
    public static long endTimeMs = 0;
    public static long totalBytes = 0;
    public static long sentBytes = 0;
    public static long elapsedMs = 0;
    public static long lastErrorTime = 0;
    public static long prevTime = 0;
    public static long cacheSize = 0;
    public static long freeBytes = 0;
    public static long maxCacheBytes = 0;
    /**
     * From here on the values are final constants again, except currentUserId and countLimit.
     */
    public static final int connectTimeoutMs = 5000;
    public static final int threadCount = 8;
    /**
     * Durations are written as products so their units stay visible: 60 × 1000 = 60000 ms, 3 × 60
     * × 1000 = 180000 ms and 3 × 1000 = 3000 ms. The multiplication happens in int before widening
     * to long, which is exact at these sizes.
     */
    public static final long oneMinuteMs = 60 * 1000;
    public static final long threeMinutesMs = 3 * 60 * 1000;
    public static final long shortDelayMs = 3 * 1000;
    public static final int bufferSizeBytes = 50000;
    public static final int pageLimit = 10;
    public static final int maxSelectCount = 10;
    public static final int countThirty = 30;
    /**
     * 128 × 240 × 1024 = 31,457,280 bytes, about 30 MiB, computed in int and well below its
     * 2,147,483,647 limit.
     */
    public static final int maxImageBytes = 128 * 240 * 1024;
    public static String currentUserId = null;
    /**
     * Mutable, unlike pageLimit and maxSelectCount, so other code may change it at run time; it
     * starts at 50.
     */
    public static int countLimit = 50;
    /**
     * 250 × 2048 = 512,000 bytes, which is 500 KiB.
     */
    public static final int uploadMaxBytes = 250 * 2048;
    
    /**
     * String keys shared by the code that stores a value and the code that reads it back; renaming
     * the Java constant is harmless, but editing the string breaks any pairing with entries
     * written under the old value.
     */
    public static final String keyPhotoId = "KEY_PHOTO_ID";
    public static final String keyWorkDetail = "KEY_WORK_DETAIL";
    public static final String keyWorkAuthorId = "KEY_WORK_AUTHOR_ID";
    public static final String keyWorkNo = "KEY_WORK_NO";
    public static final String keyWorkTemplateNo = "KEY_WORK_TEMLATE_NO";
    public static final String extraPrintSizeType = "PRINT_SIZE_TYPE";
    public static final String extraImageAsset = "IMAGE_ASSET";
    public static final String extraAppMainType = "APP_MAIN_TYPE";
    public static final String extraTemplateNo = "APP_TEMPLATENO";
    public static final String extraImageAssetList = "IMAGE_ASSET_LIST";
    public static final String extraCategoryType = "CATEGORY_TYPE";
    public static final String extraOrderId = "EXTRA_ORDER_ID";
    public static final String extraEcartNo = "EXTRA_ECART_NO";
    public static final String extraTemplateId = "TEMPLATE_ID";
    public static final String extraTemplatePageId = "TEMPLATE_PAGE_ID";
    public static final String extraImageQuality = "IMAGE_QUALITY";
    public static final String extraIntentFrom = "INTENT_FROM";
    public static final String extraPublishToGroup = "EXTRA_PUBLISH_TO_GROUP";
    public static final String extraCartId = "EXTRA_CART_ID";
    public static final String extraGroupId = "EXTRA_GROUP_ID";
    public static final String keyGroupId = "KEY_GROUP_ID";
    public static final String extraImageEditFile = "EXTRA_IMAGE_EDIT_FILE";
    public static final String extraAssetEntity = "ASSET_ENTITY";
    public static final String keyPvMap = "KEY_PVMAP";
    public static final String extraSelectBundle = "SELECT_BUNDLE";
    public static final String extraPrintLayout = "PRINT_LAYOUT";
    
    public static final String keyCopies = "KEY_COPIES";
    /**
     * Continue typeZeroCode's series as "1", "2" and "3"; only "0" has a predicate in this class.
     */
    public static final String typeOneCode = "1";
    public static final String typeTwoCode = "2";
    public static final String typeThreeCode = "3";
    public static final String keyProductType = "KEY_PRODUCT_TYPE";
    public static final String keyProductId = "KEY_PRODUCT_ID";
    public static final String keyProductDetail = "KEY_PRODUCT_DETAIL";
    public static final String keyProductSku = "KEY_PRODUCT_SKU";
    public static final String keyCartToOrderDetail = "KEY_CART_TO_ORDER_DETAIL";
    public static final String keyOpenUid = "KEY_OPEN_UID";
    public static final String keyMessagesCount = "KEY_MESSAGES_COUNT";
    public static final String addrIdDefaultKey = "addr_id_default_int";
    
    public static final String extraLimitNumberVipMax = "LIMIT_NUMBER_VIP_MAX";
    public static final String extraLimitNumberMin = "LIMIT_NUMBER_MIN";
    public static final String extraLimitNumberMax = "LIMIT_NUMBER_MAX";
    public static final String localAssetsDir = "app_local_assets";
    /**
     * Scheme prefixes ending in "://", suited to prefix checks such as
     * url.startsWith(jsCallScheme).
     */
    public static final String jsCallScheme = "kdcy-js-call://";
    public static final String kugouScheme = "kugou://";
    
    /**
     * The ints 0 to 8, each equal to the number in its name; isNoneType tests against modeNone.
     */
    public static final int modeNone = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;
    public static final int modeFour = 4;
    public static final int modeFive = 5;
    public static final int modeSix = 6;
    public static final int modeSeven = 7;
    public static final int modeEight = 8;
    
    public static final int sizeFour = 4;

    /**
     * -1 lies outside the 0-and-up range of the mode constants, so it can mark an int that was
     * never set without colliding with modeNone.
     */
    public static final int noValue = -1;
    /**
     * Each predicate calls equals on the constant rather than on the argument, so a null typeName
     * returns false instead of throwing; matching is exact and case-sensitive, e.g. "MusicAlbum"
     * does not match "musicalbum".
     */
    public static boolean isMusicAlbum(final String typeName) {
        return musicAlbumType.equals(typeName);
    }
    
    public static boolean isTuwen(final String typeName) {
        return tuwenType.equals(typeName);
    }
    
    public static boolean isPhotoBook(final String typeName) {
        return photobookType.equals(typeName);
    }
    
    public static boolean isNameCard(final String typeName) {
        return nameCardType.equals(typeName);
    }

    public static boolean isPintu(final String typeName) {
        return pintuType.equals(typeName);
    }
    
    public static boolean isEcard(final String typeName) {
        return ecardType.equals(typeName);
    }

    public static boolean isPailide(final String typeName) {
        return pailideType.equals(typeName);
    }
    
    public static boolean isMvAlbum(final String typeName) {
        return mvAlbumType.equals(typeName);
    }

    public static boolean isChongyin(final String typeName) {
        return chongyinType.equals(typeName);
    }
    
    public static boolean isQwCollage(final String typeName) {
        return qwCollageType.equals(typeName);
    }
    
    public static boolean isQwVideo(final String typeName) {
        return qwVideoType.equals(typeName);
    }

    /**
     * Compares against modeNone, i.e. 0; it is the int counterpart of isTypeZero, but the two rely
     * on different constants, so changing modeNone alone would make them disagree.
     */
    public static boolean isNoneType(final int typeValue) {
        return typeValue == modeNone;
    }

    /**
     * isTypeZero("0") is true but " 0" and "00" are false, since the check is String equality, not
     * numeric parsing.
     */
    public static boolean isTypeZero(final String typeName) {
        return typeZeroCode.equals(typeName);
    }

    public static boolean isTextAlbum(final String typeName) {
        return textAlbumType.equals(typeName);
    }

    public static boolean isBook(final String typeName) {
        return bookType.equals(typeName);
    }

    /**
     * Event IDs passed as eventId to the onEvent methods below; the string value is what gets
     * recorded, so editing a value records under a different ID from then on.
     */
    public static class UmengEvents {
        public static final String shareMessage = "share_message";
        public static final String shareWeixin = "share_weixin";
        public static final String shareQq = "share_qq";
        public static final String shareQqWeibo = "share_qqweibo";
        public static final String shareWeibo = "share_weibo";
        public static final String shareVideo = "share_video";
        public static final String shareOther = "share_other";
        public static final String addWeixin = "add_weixin";
        public static final String addQq = "add_qq";
        public static final String addQqWeibo = "add_qqweibo";
        public static final String addWeibo = "add_weibo";
        public static final String addMessage = "add_message";
        public static final String addOther = "add_other";

        public static final String pickPhoto = "pick_photo";
        public static final String photoDelete = "photo_delete";
        public static final String photoUnpick = "photo_unpick";
        public static final String pickPhotoComplete = "pick_photo_complete";
        public static final String pickAlbumPhotoComplete = "pick_album_photo_complete";
        public static final String uploadPhoto = "upload_photo";
        public static final String durationDealPhoto = "duration_deal_photo";
        public static final String apiResponseDuration = "api_response_duration";
        public static final String photoNumPicked = "photo_num_picked";
        public static final String photoNumPreview = "photo_num_preview";

        public static final String bookCreate = "book_create";
        public static final String bookCancelCreate = "book_cancel_create";
        public static final String bookCreateSuccess = "book_create_success";
        public static final String bookUploadSuccess = "book_upload_success";
        public static final String cardCreate = "card_create";
        public static final String cardCancelCreate = "card_cancel_create";
        public static final String cardCreateSuccess = "card_create_success";
        public static final String cardUploadSuccess = "card_upload_success";
        public static final String bookSelectTemplate = "book_select_template";
        public static final String bookEdit = "book_edit";
        public static final String bookChangeImage = "book_change_image";
        public static final String cardChangeImage = "card_change_image";
        public static final String bookEditText = "book_edit_text";
        public static final String bookRotate = "book_rotate";
        public static final String bookEditTitle = "book_edit_title";
        public static final String bookScan = "book_scan";
        public static final String cardScan = "card_scan";
        public static final String bookDelete = "book_delete";
        public static final String cardDelete = "card_delete";

        public static final String submitOrder = "submit_order";
        public static final String inquireOrder = "inquire_order";
        public static final String completeOrder = "complete_order";
        public static final String voiceInput = "voice_input";
        public static final String updateVersion = "update_version";
        public static final String orderUserCheck = "order_user_check";
        public static final String orderCreate = "order_create";
        public static final String orderMoney = "order_money";
        public static final String payMoney = "pay_money";
        public static final String payFail = "pay_fail";
        public static final String jsTimeOut = "js_time_out";
        public static final String timeWebDelay = "time_web_delay";
        public static final String timeInterfaceDelay = "time_interface_delay";
        public static final String articleCreate = "article_create";
        public static final String articleModify = "article_modify";
        public static final String articleDraftSave = "article_draft_save";
        public static final String articleDraftDelete = "article_draft_delete";
        public static final String articleDraftAddText = "article_draft_add_text";
        public static final String articleDraftEditText = "article_draft_edit_text";
        public static final String articleDraftAddImage = "article_draft_add_image";
        public static final String articleDraftEditImage = "article_draft_edit_image";
        public static final String articleMusicSearch = "article_music_search";
        public static final String articleMusicSelectNet = "article_music_select_net";
        public static final String articleMusicSelectNormal = "article_music_select_normal";
        public static final String articleDraftSectionDelete = "article_draft_section_delete";
        public static final String articleDelete = "article_delete";
        public static final String articleScan = "article_scan";
        public static final String lomoUseTemplate = "lomo_use_template";
        public static final String collageUseTemplate = "collage_use_template";
        public static final String collageUseImageCount = "collage_use_image_count";
        public static final String albumCreate = "album_create";
        public static final String albumScan = "album_scan";
        public static final String albumDelete = "album_delete";
        public static final String similarCreate = "similar_create";
        public static final String similarSync = "similar_sync";
        public static final String textAlbumCreate = "text_album_create";
        public static final String textAlbumUpdate = "text_album_update";
        public static final String textAlbumScan = "text_album_scan";
        public static final String textAlbumDelete = "text_album_delete";
        public static final String mvAlbumCreate = "mv_album_create";
        public static final String mvScan = "mv_scan";
        public static final String mvDelete = "mv_delete";

        public static final String wechatBookDelete = "wechat_book_delete";
        public static final String wechatBookCreate = "wechat_book_create";

        public static final String articleCoverSelectNormal = "article_cover_select_normal";
        public static final String articleCoverSelectGallery = "article_cover_select_gallery";
        public static final String printImageScaleRatio = "print_image_scale_ratio";
        public static final String adClick = "ad_click";
        public static final String adShow = "ad_show";
        public static final String adFail = "ad_fail";
        public static final String adClickConfirm = "ad_click_confirm";
        public static final String adClickCancel = "ad_click_cancel";
        public static final int eventLimit = 1000;

        public static final String articleCreateSectionCount = "article_create_section_count";

        public static final String orderListDetail = "order_list_detail";
        public static final String photoDetail = "show_photo_detail";
        public static final String uploadDetail = "upload_detail";
        public static final String orderDetail = "order_detail";

        public static final String videoUpload = "video_upload";

        public static final String publisCommentVoice = "publish_comment_voice";

        public static final String publishImageSuccess = "publish_image_success";

        public static final String publishVideoSuccess = "publish_video_success";

        public static final String suggest = "suggest";

        public static final String publishCommentText = "publish_comment_text";

        public static final String nicknameModify = "nickname_modify";
        /**
         * The constant's name and its value differ, so search by the value "submit_gouwuche" when
         * tracing recorded events back to code.
         */
        public static final String submitCartEvent = "submit_gouwuche";

        public static final String socialWorksBrowse = "social_works_browse";
        public static final String vipPageShow = "vip_page_show";
        public static final String vipBuyClick = "vip_buy_click";
        public static final String vipBuySuccess = "vip_buy_success";

        public static final String recorderClicked = "recorder_clicked";
        public static final String recorderSuccess = "recorder_success";
        public static final String recorderCancel = "recorder_cancel";
        public static final String recorderDuration = "recorder_duration";
        
        // 处理页面统计的开始和结束
        public static void pageStart(String pageName) {
            // The appReady check comes first, so nothing reaches MobclickAgent before the app is
            // marked ready; null and empty names are then dropped, since TextUtils.isEmpty treats
            // both as empty.
            if (BaseActivity.appReady) {
                if (!TextUtils.isEmpty(pageName)) {
                    MobclickAgent.onPageStart(pageName);
                }
            }
        }
        

        /**
         * Uses the same two checks as pageStart, so a name that pageStart skips for being empty is
         * skipped here too.
         */
        public static void pageEnd(String pageName) {
            if (BaseActivity.appReady) {
                if (!TextUtils.isEmpty(pageName)) {
                    MobclickAgent.onPageEnd(pageName);
                }
            }
        }

        /**
         * Writes the duration into the caller's map under "__ct__" as a decimal string, e.g. 1500
         * becomes "1500", then sends the map. The map is changed in place, and only while appReady
         * is true, so a map reused across calls keeps the last duration written. This overload
         * runs only the appReady check.
         */
        public static void onEvent(Context context, String eventId,
                                   HashMap<String, String> map, int duration) {
            if (BaseActivity.appReady) {
                map.put("__ct__", String.valueOf(duration));
                MobclickAgent.onEvent(context, eventId, map);
            }
        }
        
        /** 记录数值事件 */
        public static void onEvent(Context context, String eventId, int value) {
            // Sends the numeric value with a fresh empty attribute map, so no attributes go along
            // with it; only appReady is checked.
            if (BaseActivity.appReady) {
                MobclickAgent.onEventValue(context, eventId, new HashMap<>(), value);
            }
        }
        
        /** 记录简单事件 */
        public static void onEvent(Context context, String eventId) {
            // Both context and eventId must be present; a null context or an empty ID is dropped
            // silently instead of being passed on.
            if (BaseActivity.appReady) {
                if (context != null && !TextUtils.isEmpty(eventId)) {
                    MobclickAgent.onEvent(context, eventId);
                }
            }
        }
        
        /** 记录带参数的事件 */
        public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
            // Same checks as the simple overload; the map itself is not checked and goes on as
            // given, without the "__ct__" entry that the duration overload adds.
            if (BaseActivity.appReady) {
                if (context != null && !TextUtils.isEmpty(eventId)) {
                    MobclickAgent.onEvent(context, eventId, map);
                }
            }
        }
    }
    
    /**
     * Attribute keys for the maps handed to the UmengEvents.onEvent overloads; the "__ct__" key
     * written by the duration overload is not among them.
     */
    public static class AnalyticsKeys {
        public static final String numPreviewKey = "num_preview";
        public static final String numTotalKey = "num_total";
        public static final String numPhotoKey = "num_photo";
        public static final String fileSizeKey = "file_size";
        public static final String widthKey = "width";
        public static final String heightKey = "height";
        public static final String templateIdKey = "template_id";
        public static final String originalFileSizeKey = "original_file_size";
        public static final String opChooseKey = "op_choose";
        public static final String moneyKey = "money";
        public static final String payToolTypeKey = "pay_tool_type";
        public static final String orderTypeKey = "order_type";
        public static final String collageImageCountKey = "collage_image_count";
        public static final String collageTemplateIdKey = "collage_template_id";
        public static final String lomoTemplateIdKey = "lomo_template_id";
        public static final String apiTypeKey = "api_type";
        public static final String apiRetKey = "api_ret";
    }

    /**
     * SOURCE retention means the compiler discards this annotation, so it never reaches class
     * files or reflection; TypeDef declares no elements, so it only marks the places where it is
     * applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeDef {}

}
