/*
 * Static helpers whose shared state lives in three fields: a SecureRandom behind randomString and
 * randomIndices, a main-looper Handler behind runOnMainThread, and lastId, guarded by the class
 * lock in newId. format passes every value through round first, so money text and stored values
 * agree on cents. The url checks build on each other: isExternalLink negates isWebUrl, which uses
 * hostOf and isOurHost to compare hosts with those of the configured urls. System actions start
 * intents with FLAG_ACTIVITY_NEW_TASK, so any Context works, and catch ActivityNotFoundException
 * rather than throw.
 */
package com.pririto.custom.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.pririto.custom.card.VCard;
import com.pririto.custom.define.AppConstants;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.liuying.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Small helpers the screens share: money and number text, ids, our web pages, device and window
 * facts, and a few system actions.
 */
public class MoneyFormatter {
    /**
     * There are 36 symbols chosen uniformly, so a string of length 8 has 36^8 (about 2.8 × 10^12)
     * values.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    /**
     * Created at class load and bound to the main looper, so runnables posted from any thread run
     * on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ───────────── money and numbers ─────────────

    /** Two decimals at most, no trailing zeros: 12.5 gives "12.5", 10.0 gives "10", 0.125 gives "0.13". */
    public static String format(double value) {
        // On its own, DecimalFormat rounds half-even and would give "0.12" for 0.125, so round
        // settles the cents first. The decimal separator follows the default locale.
        return new DecimalFormat("0.##").format(round(value));
    }

    /** Rounded half up to cents, so sums of prices do not show float noise (0.1 + 0.2 gives 0.3). */
    public static double round(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        // Double.toString yields the shortest decimal text, so 1.005 is read as 1.005 and rounds
        // to 1.01, where new BigDecimal(1.005) would see 1.00499… and give 1.0. NaN and infinity
        // are returned first because BigDecimal cannot hold them.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ───────────── ids ─────────────

    /** A new random id: a UUID without dashes. */
    public static String newUuid() {
        // randomUUID text has 36 characters with four dashes, leaving 32 hex digits.
        return encode(UUID.randomUUID().toString());
    }

    /** A new local id (records made on this device): a time stamp, never repeated in the process. */
    public static synchronized long newId() {
        long id = System.currentTimeMillis();
        // When the clock has not moved past the last id, the next number is used instead: two
        // calls at millisecond 1000 return 1000 and 1001, and a third at 1001 returns 1002. Ids
        // can thus run ahead of the clock during bursts, and they are unique only within this
        // process, since lastId starts at 0.
        lastId = id > lastId ? id : lastId + 1;
        return lastId;
    }

    private static long lastId;

    /** A UUID text as the server keeps ids: without dashes. */
    public static String encode(String uuid) {
        return uuid == null ? "" : uuid.replace("-", "");
    }

    /** Lower-case letters and digits, length characters long. */
    public static String randomString(int length) {
        // A negative length gives capacity 0 and no loop turns, so the result is empty.
        StringBuilder builder = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * count different indices in [0, total) that are not in exclude, in random order; fewer when
     * not enough are left.
     */
    public static List<Integer> randomIndices(int total, int count, List<Integer> exclude) {
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            if (exclude == null || !exclude.contains(i)) {
                candidates.add(i);
            }
        }
        Collections.shuffle(candidates, random);
        // The count is clamped to [0, size]. With total 5, count 3 and exclude [1], the list [0,
        // 2, 3, 4] is shuffled and its first three are kept; a negative count gives an empty list.
        // The copy detaches the result from candidates.
        return new ArrayList<>(candidates.subList(0, Math.max(0, Math.min(count, candidates.size()))));
    }

    // ───────────── our web pages ─────────────

    private static String hostOf(String url) {
        try {
            return Uri.parse(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isOurHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        // Recomputed on every call from the configured urls, including the one
        // OkHttpUtil.resolveUrl derives from BASE_URL; entries without a host are skipped.
        String[] ours = {hostOf(AppConstants.BASE_URL), hostOf(AppConstants.API_URL), hostOf(AppConstants.LOG_URL),
                hostOf(OkHttpUtil.resolveUrl(AppConstants.BASE_URL))};
        for (String our : ours) {
            if (our == null) continue;
            String domain = our.startsWith("www.") || our.startsWith("api.") || our.startsWith("log.") ? our.substring(4) : our;
            if (host.equals(our) || host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** A page of the app's own site (or a local page of the app), trusted with the JS bridge. */
    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("file:///android_asset/")) return true;
        return (url.startsWith("http://") || url.startsWith("https://")) && isOurHost(hostOf(url));
    }

    /** An http(s) link away from the app's site: opened in a page of its own. */
    public static boolean isExternalLink(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && !isWebUrl(url);
    }

    public static void loadUrl(WebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) return;
        webView.loadUrl(url);
    }

    /** Hands the url to another app (browser, market, dialer ...). */
    public static void openExternal(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        try {
            // ACTION_VIEW lets the system pick the app by scheme. When none is installed, the
            // exception is printed and the caller gets no signal.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Drops the signature parameter (xmsign) from a url, keeping the other parameters. */
    public static String removeSign(String url) {
        // The contains test skips the regex for urls without the parameter.
        if (TextUtils.isEmpty(url) || !url.contains("xmsign")) return url;
        // Each xmsign parameter, together with one following &, is replaced by the separator
        // before it. a?x=1&xmsign=s&y=2 becomes a?x=1&y=2, and a?xmsign=s becomes a?, then a after
        // the trim below.
        String result = url.replaceAll("([?&])xmsign=[^&#]*&?", "$1");
        if (result.endsWith("?") || result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }
        // A fragment right after a removed last parameter loses the dangling separator:
        // a?xmsign=s#f gives a?#f and then a#f.
        return result.replace("?#", "#").replace("&#", "#");
    }

    public static String readStreamAsString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8 character
        // split between two reads stays whole. The stream is read to its end but not closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    // ───────────── system actions ─────────────

    /** Opens the app's page in the system settings; false when no settings screen took it. */
    public static boolean openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openNotificationSettings(Context context) {
        // ACTION_APP_NOTIFICATION_SETTINGS exists from Android 8.0 (26). Where no screen takes it,
        // the catch below opens the app details page instead.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppSettings(context);
        }
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) return;
        openExternal(context, "tel:" + tel.trim());
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // One 40 ms pulse through the single-duration call; the VIBRATE permission is needed.
            vibrator.vibrate(40);
        }
    }

    /** Tells the media store about a new file so that galleries show it. */
    public static void scanMediaFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) return;
        // Null mime types let the scanner infer the type from the file, and the null callback
        // means nothing is told when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Adds one contact named name holding the card's phone numbers, mail, company and address. */
    public static void saveContacts(Context context, List<VCard.VCardBean> vCards, String name) {
        if (context == null || vCards == null || vCards.isEmpty()) return;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Operation 0 inserts a raw contact with no account, a local contact on the device. Every
        // row built by data refers back to index 0, so this insert must stay first.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // The caller's name is the default; a NAME entry in the card replaces it, and the last
        // such entry wins.
        String displayName = name;
        String company = null, title = null;
        for (VCard.VCardBean bean : vCards) {
            if (bean == null || TextUtils.isEmpty(bean.value) || bean.flag == null) continue;
            switch (bean.flag) {
                case VCard.PropertyNames.NAME:
                    displayName = bean.value;
                    break;
                case VCard.PropertyNames.PHONE:
                case VCard.PropertyNames.TEL:
                case VCard.IntroKeys.COMPANY_TEL:
                case VCard.PropertyNames.FAX:
                    // PHONE is stored as mobile, FAX as work fax, and TEL and COMPANY_TEL as work
                    // numbers.
                    ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, bean.value)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    VCard.PropertyNames.PHONE.equals(bean.flag) ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                            : VCard.PropertyNames.FAX.equals(bean.flag) ? ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK
                                            : ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
                    break;
                case VCard.PropertyNames.EMAIL:
                    ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, bean.value).build());
                    break;
                case VCard.PropertyNames.ADDR:
                case VCard.IntroKeys.COMPANY_ADDR:
                    ops.add(data(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, bean.value).build());
                    break;
                case VCard.PropertyNames.WEB:
                    ops.add(data(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Website.URL, bean.value).build());
                    break;
                case VCard.PropertyNames.COMPANY:
                    company = bean.value;
                    break;
                case VCard.PropertyNames.JOB_TITLE:
                    title = bean.value;
                    break;
                default:
                    break;
            }
        }
        // Company and title are gathered across the whole loop into one organization row, written
        // when at least one of the two was found; the other may stay null.
        if (company != null || title != null) {
            ops.add(data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title).build());
        }
        // The name row is always added, even when neither the card nor the caller gave a name.
        ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName).build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            // Failures of the batch, such as a missing contacts permission, are printed and not
            // reported to the caller.
            e.printStackTrace();
        }
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        // When the batch runs, the back reference copies the id returned by operation 0 into
        // RAW_CONTACT_ID.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    // ───────────── threads ─────────────

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    // ───────────── screen and window ─────────────

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the density: 16 dp at density 2.75 is 44 px, and 10 dp at
        // 1.5 is 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }

    /** Largest bitmap the canvas can draw, per side (a small default when it cannot tell). */
    public static Point getMaxBitmapSize(Canvas canvas) {
        int w = canvas == null ? 0 : canvas.getMaximumBitmapWidth();
        int h = canvas == null ? 0 : canvas.getMaximumBitmapHeight();
        // A null canvas or a zero limit falls back to 2048 per side.
        return new Point(w > 0 ? w : 2048, h > 0 ? h : 2048);
    }

    /** Full screen: status and navigation bars hidden until the user swipes. */
    public static void hideSystemUi(Window window) {
        if (window == null) return;
        // IMMERSIVE_STICKY lets a swipe show the bars briefly over the content, after which they
        // hide again. The LAYOUT flags keep the content laid out as if the bars were gone, so it
        // does not jump when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUi(Window window) {
        if (window == null) return;
        // Setting only LAYOUT_STABLE clears every other flag, so the bars return and the content
        // is no longer laid out under them.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Lets a full-screen window draw under the status bar and around a display cutout. */
    public static void setupWindow(Window window) {
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            // SHORT_EDGES lets content extend into a cutout on the short edges. The attributes
            // must be set back on the window for the change to apply.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /** The window's system insets as {left, top, right, bottom}, null before it is attached or below 23. */
    public static Integer[] getSafeAreaInsets(Window window) {
        if (window == null || Build.VERSION.SDK_INT < 23) return null;
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) return null;
        return new Integer[]{insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()};
    }

    /** Closes the soft keyboard a destroyed view may have left open. */
    public static void onViewDestroyed(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            // The keyboard is closed through the focused view's window token; with no focused
            // view, nothing happens.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ───────────── text input ─────────────

    /** Replaces the watcher this helper put on the field before (null only removes it). */
    public static void setTextWatcher(EditText editText, TextWatcher watcher) {
        if (editText == null) return;
        // The tag under R.id.edit_text_watcher_tag remembers the watcher set here, so a second
        // call removes it instead of stacking both. Watchers added by other code are left alone.
        Object old = editText.getTag(R.id.edit_text_watcher_tag);
        if (old instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) old);
        }
        editText.setTag(R.id.edit_text_watcher_tag, watcher);
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    /** A phone number field: digits only, dial pad keyboard. */
    public static void configureEditText(EditText editText) {
        if (editText == null) return;
        // Only the input type is set, which brings up the phone keypad; no filter or length limit
        // is added here.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    // ───────────── storage ─────────────

    /** Free bytes on the volume holding path (0 when it cannot be read). */
    public static long getAvailableBytes(String path) {
        try {
            // Counts the bytes available to apps on that volume. A missing or unreadable path
            // makes StatFs throw, which gives 0.
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean hasFreeSpace(File dir, int megabytes) {
        // Counts whole megabytes, rounded down: 1,572,864 free bytes are 1.5 MB, counted as 1, so
        // asking for 2 gives false. An unreadable dir counts as 0 MB.
        return dir != null && getAvailableBytes(dir.getAbsolutePath()) / 1024L / 1024L >= megabytes;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ───────────── platform levels ─────────────

    /** Android 4.2 (17) or later. */
    public static boolean hasJellyBeanMr1() {
        // These checks compare the running API level with a fixed number, so each answer stays the
        // same for the life of the process.
        return Build.VERSION.SDK_INT >= 17;
    }

    /** Android 5.0 (21) or later. */
    public static boolean isApi21Plus() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** Android 7.0 (24) or later. */
    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= 24;
    }

    /** Activity.isDestroyed exists (17). */
    public static boolean canCheckDestroyed() {
        return Build.VERSION.SDK_INT >= 17;
    }

    /** Looper.quitSafely exists (18). */
    public static boolean canQuitSafely() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /** WebSettings.setMediaPlaybackRequiresUserGesture exists (17). */
    public static boolean supportsMediaPlaybackGesture() {
        return Build.VERSION.SDK_INT >= 17;
    }

    /** WebSettings.setMixedContentMode exists (21). */
    public static boolean supportsMixedContentMode() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** WebViewClient reports errors per resource (23). */
    public static boolean handlesResourceErrors() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** Screen recording (MediaProjection) exists (21). */
    public static boolean isRecordSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** File type sniffing by content is needed where the picker gives no type (19+ documents). */
    public static boolean shouldDetectMime() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /** ImageDecoder (28) can tell animated images. */
    public static boolean shouldUseDecoder() {
        return Build.VERSION.SDK_INT >= 28;
    }

    /** Files go to other apps through the FileProvider (24: file:// uris are refused). */
    public static boolean useShareProvider() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
