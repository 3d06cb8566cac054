/*
 * Fills the image slots of a page with photos and then recomputes the text of its date and address
 * components from those photos. The four entry points differ only in how slots are filled: new
 * assets, one asset, images carried over from another page with placement reset, or only the slots
 * whose file changed. Each then calls refreshDates, which writes formatted capture dates
 * synchronously, and refreshAddresses, which starts a background lookup per address component and
 * calls the listener on the main thread after each. Date and address components refer to a photo
 * by picIndex into model.getImages().
 */
package com.pririto.custom.edit.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.define.Asset;
import com.pririto.custom.util.LocationHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面图片、日期、地址的填充与刷新
 * <br/>日期部件按 format 中的 %xx% 占位符显示所绑定图片（picIndex）的拍摄日期；地址部件显示所绑定图片的拍摄地点。
 */
public class PaperModelUpdater {
    private static final String TAG = "PaperModelUpdater";

    /**
     * Token names are case-sensitive: %MM% and %mm% produce different values.
     */
    private static final Pattern TOKEN = Pattern.compile("%([A-Za-z]+)%");
    private static final String DEFAULT_FORMAT = "%yy%.%mm%.%dd%";
    /**
     * Indexed by the digit value, 0 to 10.
     */
    private static final String[] CHINESE_DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the table starts on Sunday.
     */
    private static final String[] CHINESE_WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 页面更新完成回调（地址在后台查询，完成后在主线程回调）
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * 按顺序把照片填入页面的图片位，再刷新日期与地址
     */
    public static void setImages(PaperModel model, List<Asset> assets, OnFinishListener listener) {
        if (model == null || assets == null) {
            return;
        }
        List<PaperModel.ImageComp> images = model.getImages();
        // Slots and assets pair by position; extra slots keep their old content and extra assets
        // are ignored.
        for (int i = 0; i < images.size() && i < assets.size(); i++) {
            images.get(i).setImageCompFile(assets.get(i));
        }
        refreshDates(model);
        refreshAddresses(model, listener);
    }

    /**
     * 只有一张照片：填入第一个图片位
     */
    public static void setSingleImage(PaperModel model, Asset asset, OnFinishListener listener) {
        if (model == null || asset == null) {
            return;
        }
        List<PaperModel.ImageComp> images = model.getImages();
        // A page without image slots is left alone, dates and addresses included.
        if (images.isEmpty()) {
            return;
        }
        images.get(0).setImageCompFile(asset);
        refreshDates(model);
        refreshAddresses(model, listener);
    }

    /**
     * 换模板：把另一页面的照片按顺序带到新页面（位置和缩放重新计算）
     */
    public static void copyImages(PaperModel model, List<PaperModel.ImageComp> images, OnFinishListener listener) {
        if (model == null || images == null) {
            return;
        }
        List<PaperModel.ImageComp> targets = model.getImages();
        for (int i = 0; i < targets.size() && i < images.size(); i++) {
            copyImage(targets.get(i), images.get(i));
        }
        refreshDates(model);
        refreshAddresses(model, listener);
    }

    /**
     * 回到之前编辑过的页面：只替换照片有变化的图片位，照片相同的保留原来的位置和缩放
     */
    public static void applyImageChanges(PaperModel model, List<PaperModel.ImageComp> images, OnFinishListener listener) {
        if (model == null || images == null) {
            return;
        }
        List<PaperModel.ImageComp> targets = model.getImages();
        for (int i = 0; i < targets.size() && i < images.size(); i++) {
            PaperModel.ImageComp target = targets.get(i);
            PaperModel.ImageComp source = images.get(i);
            // Compared by file path only; two null paths count as equal, so the slot is left
            // untouched.
            if (!TextUtils.equals(target.file, source.file)) {
                copyImage(target, source);
            }
        }
        refreshDates(model);
        refreshAddresses(model, listener);
    }

    private static void copyImage(PaperModel.ImageComp target, PaperModel.ImageComp source) {
        // A source without a file clears the target slot rather than copying its other fields.
        if (TextUtils.isEmpty(source.file)) {
            target.setImageCompFile((String) null);
            return;
        }
        target.file = source.file;
        target.bitmapWidth = source.bitmapWidth;
        target.bitmapHeight = source.bitmapHeight;
        target.degree = source.degree;
        target.dataTaken = source.dataTaken;
        target.filter = source.filter;
        // Offset 0 and scale 1 are the starting placement for the carried-over photo.
        target.tranX = 0.0f;
        target.tranY = 0.0f;
        target.scale = 1.0f;
    }

    /**
     * 刷新所有日期部件；页面日期取第一个有日期的部件
     */
    public static void refreshDates(PaperModel model) {
        if (model == null) {
            return;
        }
        List<PaperModel.ImageComp> images = model.getImages();
        for (PaperModel.DateComp dateComp : model.getDateComps()) {
            // A picIndex outside the image list means the component has no bound photo.
            PaperModel.ImageComp image = imageAt(images, dateComp.picIndex);
            // The resolved date is written back to dataTaken, so the file is read, or the current
            // time chosen, only once per photo.
            long date = image == null ? 0L : updateDate(dateComp, image.dataTaken, image.file);
            if (image != null) {
                image.dataTaken = date;
            } else {
                // Without a bound photo the page date is shown, or the current time when the page
                // has none yet.
                date = updateDate(dateComp, model.getDate(), null);
            }
            // updateDate never returns 0 or less, so the first date component always sets an unset
            // page date and later ones never change it.
            if (date > 0 && model.getDate() <= 0) {
                model.setDate(date);
            }
        }
    }

    /**
     * 刷新所有地址部件（后台查询，每个部件完成后回调一次）
     */
    public static void refreshAddresses(PaperModel model, OnFinishListener listener) {
        if (model == null) {
            return;
        }
        List<PaperModel.ImageComp> images = model.getImages();
        for (PaperModel.AddressComp addressComp : model.getAddressComps()) {
            PaperModel.ImageComp image = imageAt(images, addressComp.picIndex);
            // Only components whose photo has a file get a lookup, so the listener is called once
            // for each of those, which may be zero times.
            if (image != null) {
                updateAddress(addressComp, image.file, listener);
            }
        }
    }

    private static PaperModel.ImageComp imageAt(List<PaperModel.ImageComp> images, int index) {
        if (images == null || index < 0 || index >= images.size()) {
            return null;
        }
        return images.get(index);
    }

    /**
     * 写入日期文字并返回拍摄时间：dataTaken 无效时从文件读取，文件也没有则用当前时间
     */
    public static long updateDate(PaperModel.DateComp dateComp, long dataTaken, String file) {
        long date = dataTaken;
        if (date <= 0 && !TextUtils.isEmpty(file)) {
            date = PaperModel.getDate(file);
        }
        if (date <= 0) {
            date = System.currentTimeMillis();
        }
        if (dateComp != null) {
            // An empty format falls back to DEFAULT_FORMAT: the year, then the month and day
            // padded to two digits, joined by dots.
            String text = formatDate(TextUtils.isEmpty(dateComp.format) ? DEFAULT_FORMAT : dateComp.format,
                    dateComp.language, date);
            if (dateComp.textInfo == null) {
                // Created on first use so a component parsed without a TextInfo still receives its
                // text.
                dateComp.textInfo = TextInfo.cloneDefault();
            }
            dateComp.textInfo.setText(text);
            dateComp.textInfo.setMeasureSize(0.0f);
        }
        return date;
    }

    /**
     * 按文件的GPS信息查询拍摄地点并写入地址部件，完成后在主线程回调
     */
    public static void updateAddress(final PaperModel.AddressComp addressComp, final String file, final OnFinishListener listener) {
        // No file means no lookup and no callback.
        if (addressComp == null || TextUtils.isEmpty(file)) {
            return;
        }
        final Context context = BApp.getInstance();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = "";
                try {
                    // ExifInterface.getLatLong returns null when the photo has no GPS data, which
                    // leaves the address empty.
                    double[] latLong = new ExifInterface(file).getLatLong();
                    if (latLong != null && context != null) {
                        address = LocationHelper.getLocality(context, latLong[0], latLong[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String text = address == null ? "" : address;
                // The component is written and the listener called on the main thread, never on
                // the worker thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (addressComp.textInfo == null) {
                            addressComp.textInfo = TextInfo.cloneDefault();
                        }
                        addressComp.textInfo.setText(text);
                        addressComp.textInfo.setMeasureSize(0.0f);
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * %yy% 年，%mm% / %m% 月（补零 / 不补零），%dd% / %d% 日，%MMM% 月份缩写，%MM% 月份全名，
     * %DDD% 星期，%D% 日；中文时 %MM%、%D% 用中文数字，%MMM% 为“N月”，%DDD% 为“星期N”。
     */
    static String formatDate(String format, String language, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Any language code starting with zh, in any case, selects Chinese; everything else uses
        // English names.
        boolean chinese = language != null && language.toLowerCase(Locale.US).startsWith("zh");
        Locale locale = chinese ? Locale.CHINESE : Locale.ENGLISH;
        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the plus one.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        Matcher m = TOKEN.matcher(format);
        StringBuffer sb = new StringBuffer();
        // Example: %yy%.%mm%.%dd% with month 3 and day 5 gives the year, then 03 and 05, joined by
        // the literal dots between the tokens.
        while (m.find()) {
            String token = m.group(1);
            String value;
            switch (token) {
                case "yy":
                    value = String.valueOf(year);
                    break;
                case "mm":
                    value = String.format(Locale.US, "%02d", month);
                    break;
                case "m":
                    value = String.valueOf(month);
                    break;
                case "dd":
                    value = String.format(Locale.US, "%02d", day);
                    break;
                case "d":
                    value = String.valueOf(day);
                    break;
                case "MMM":
                    value = chinese ? month + "月" : c.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale);
                    break;
                case "MM":
                    value = chinese ? chineseNumber(month) : c.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
                    break;
                case "DDD":
                    // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the table.
                    value = chinese ? CHINESE_WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1]
                            : c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
                    break;
                case "D":
                    value = chinese ? chineseNumber(day) : String.valueOf(day);
                    break;
                default:
                    // Unknown tokens are written back as they were, percent signs included.
                    value = m.group();
                    break;
            }
            // quoteReplacement stops a $ or backslash in a value from being read as a group
            // reference; a null display name becomes empty.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 1..31 in Chinese numerals: 十, 十一, 二十, 二十一 ...
     */
    private static String chineseNumber(int n) {
        // Up to ten the table is used directly, with 10 being the sign for ten.
        if (n <= 10) {
            return CHINESE_DIGITS[n];
        }
        int tens = n / 10;
        int ones = n % 10;
        // Example: 15 has tens 1, so no leading digit, then ten and five; 20 gives two and ten
        // with no ones digit; 31 gives three, ten, one.
        return (tens == 1 ? "" : CHINESE_DIGITS[tens]) + "十" + (ones == 0 ? "" : CHINESE_DIGITS[ones]);
    }
}
