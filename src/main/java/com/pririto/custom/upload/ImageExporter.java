/*
 * Writes an Asset's image to a JPEG file at the requested size, either the whole picture centred
 * on a white canvas (exportFullSize) or its crop rectangle scaled to fill (exportCropped). Both
 * paths end in saveBitmap, which rotates by the degree read from the source file and may stamp a
 * date via drawDate and drawText. It then writes at quality 95 and recycles the bitmap it was
 * given. Results are 0 on success, -4 when a bitmap can't be produced, or -9 when writing fails or
 * the file is missing afterwards. The static paint and textPaint are shared by every call.
 */
package com.pririto.custom.upload;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.define.Asset;
import com.pririto.custom.edit.model.CompBitmaps;
import com.pririto.custom.edit.model.TextFitUtils;
import com.pririto.custom.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import util.DatePattern;

public class ImageExporter {
    private static final String TAG = "a";

    private static final boolean DEBUG = false;

    /**
     * Shared paint used to draw the decoded image onto the full-size canvas, with anti-aliasing
     * and bitmap filtering on.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 用于绘制文字
     */
    private static final TextPaint textPaint;

    /**
     * Returns either bm unchanged or a bitmap with the date drawn on it; a new copy is returned
     * when bm was immutable, and saveBitmap recycles the old one when that happens.
     */
    private static Bitmap drawDate(Asset asset, Bitmap bm, RectF drawRect, int rotation) {
        if (asset == null || bm == null) {
            return bm;
        }

        if (!asset.isDrawDate()) {
            return bm;
        }

        try {
            asset.updateDefaultDateStr();

            Bitmap dateBitmap = bm;
            // Canvas can only draw into a mutable bitmap, so an immutable input is copied as
            // ARGB_8888 first.
            if (!dateBitmap.isMutable()) {
                // Canvas需要可变的Bitmap
                dateBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(dateBitmap);

            // The date rectangle is asked for in portrait terms, with w the short side and h the
            // long side, plus a landscape flag.
            final boolean landscape = bm.getWidth() > bm.getHeight();
            int w = landscape ? bm.getHeight() : bm.getWidth();
            int h = landscape ? bm.getWidth() : bm.getHeight();
            Rect rect = DatePattern.getDateRect(w, h, landscape);
            RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

            // In blank mode the date follows the drawn content rather than the image corner:
            // drawRect is centred on the bitmap and rotated, and the date box is shifted by how
            // far the mapped rect's bottom-right corner sits from the bitmap's.
            if (asset.isBlankMode()) {
                // 白板，根据绘制矩形偏移日期位置
                if (drawRect != null && !drawRect.isEmpty()) {
                    RectF contentRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(contentRect.centerX() - drawRect.centerX(), contentRect.centerY() - drawRect.centerY());
                    matrix.postRotate(rotation, contentRect.centerX(), contentRect.centerY());
                    RectF rect2 = new RectF();
                    matrix.mapRect(rect2, drawRect);
                    // For example, on a 1000x800 bitmap whose mapped content rect ends at (900,
                    // 700), the date box moves by (-100, -100).
                    rectF.offset(rect2.right - bm.getWidth(), rect2.bottom - bm.getHeight());
                }
            }

            drawText(canvas, rectF, asset.getDateStr());

            return dateBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception leaves the original bitmap as the result, so saving still goes ahead
        // without a date.
        return bm;
    }

    public static void drawText(Canvas canvas, RectF drawRect, String text) {
        if (canvas == null || TextUtils.isEmpty(text) || drawRect == null || drawRect.isEmpty()) {
            return;
        }

        // The canvas state is saved so the translate below is undone after drawing.
        int sc = canvas.save();

        final TextPaint paint = getTextPaint();
        // The font size comes from TextFitUtils for the rectangle's width and height and is set on
        // the shared paint on every call, since the paint keeps the last size.
        float textSize = TextFitUtils.computeFontSize(paint, (int) drawRect.width(), (int) drawRect.height(), 1, 0.0F, false);
        paint.setTextSize(textSize);

        // ALIGN_OPPOSITE pushes the text to the far edge of the box, the right side for
        // left-to-right text.
        StaticLayout layout = new StaticLayout(text, paint, (int) drawRect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F, false);

        canvas.translate(drawRect.left, drawRect.top);
        layout.draw(canvas);

        canvas.restoreToCount(sc);
    }

    private static TextPaint getTextPaint() {
        return textPaint;
    }

    static {
        // Bold text is drawn with fill and stroke plus a small shadow offset by 1 pixel, using the
        // colours from DatePattern.
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 文字颜色
        textPaint.setColor(DatePattern.TEXT_COLOR);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 阴影
        textPaint.setShadowLayer(2, 1, 1, DatePattern.SHADOW_COLOR);
    }

    /**
     * 按原图方向导出整图到文件
     */
    static int exportFullSize(Asset asset, String filePath, int width, int height) {

        float srcWidth = asset.getSrcWidth();
        float srcHeight = asset.getSrcHeight();

        // fixWidth is the longer and fixHeight the shorter of the requested sides, so the output
        // can follow the source's orientation.
        float fixWidth = width >= height ? width : height;
        float fixHeight = width >= height ? height : width;

        int bestWidth;
        int bestHeight;
        // Only a wider-than-tall source gets a landscape canvas; a square or portrait source gets
        // portrait. For example, 1080x1920 requested with a 4000x3000 source gives 1920x1080.
        if (srcWidth > srcHeight) {
            bestWidth = (int) fixWidth;
            bestHeight = (int) fixHeight;
        } else {
            bestHeight = (int) fixWidth;
            bestWidth = (int) fixHeight;
        }

        // maxSide is the diagonal of a square with side fixWidth, capped at 4096: with fixWidth
        // 3000 it is about 4242, so it becomes 4096.
        int maxSide = (int) Math.sqrt(Math.pow(fixWidth, 2.0f) + Math.pow(fixWidth, 2.0f));
        //允许的最大尺寸
        int limited = 4096;
        maxSide = maxSide > limited ? limited : maxSide;

        //转换为指定尺寸
        int displayWidth = bestWidth;
        int displayHeight = bestHeight;
        // A null decode returns -4 before any canvas is allocated.
        Bitmap opt = BitmapUtils.decodeScaledToFit(asset.file(), maxSide, maxSide, false, true);
        if (opt == null) {
            return -4;
        }

        Bitmap dest = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        // The canvas is filled with opaque white first, so any area the image does not cover comes
        // out white.
        canvas.drawColor(0xffffffff);

        RectF bitmapRect = new RectF(0, 0, opt.getWidth(), opt.getHeight());
        RectF viewRect = new RectF(0, 0, displayWidth, displayHeight);

        Matrix imgMap = new Matrix();
        // CENTER scales the image uniformly to fit inside the canvas and centres it; dstRect keeps
        // where it landed, so drawDate can place the date against the image rather than the
        // canvas.
        imgMap.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);

        RectF dstRect = new RectF();
        imgMap.mapRect(dstRect, bitmapRect);
        canvas.drawBitmap(opt, imgMap, paint);

        // The decoded bitmap is no longer needed once it is drawn onto dest.
        BitmapUtils.recycleBitmap(opt);

        // 保存
        return saveBitmap(BitmapUtils.needsConvert(asset.file()) ? BitmapUtils.convertBitmap(dest, true) : dest,
                asset.file(), filePath, asset, dstRect);
    }

    /**
     * 按照剪切区域导出图片
     */
    static int exportCropped(Asset asset, String filePath, int width, int height) {

        // As in exportFullSize, bestWidth starts as the longer requested side and bestHeight as
        // the shorter one.
        int bestWidth = width >= height ? width : height;
        int bestHeight = width >= height ? height : width;

        final Rect cropRect = asset.getCropRect();
        if (cropRect == null || cropRect.isEmpty()) {
            return -4;
        }

        // A missing or empty crop rectangle and a failed region decode both return -4.
        Bitmap region = CompBitmaps.decodeRegion(asset.file(), cropRect, 4096);
        if (region == null) {
            return -4;
        }

        Bitmap dst = null;
        // A landscape or square region fills a landscape target and a portrait region gets the
        // sides swapped. For example, with 1080x1920 requested, an 800x600 region becomes
        // 1920x1080 and a 600x800 region becomes 1080x1920.
        if (region.getWidth() >= region.getHeight()) {
            dst = Bitmap.createScaledBitmap(region, bestWidth, bestHeight, true);
        } else {
            bestHeight = width >= height ? width : height;
            bestWidth = width >= height ? height : width;
            dst = Bitmap.createScaledBitmap(region, bestWidth, bestHeight, true);
        }

        if (dst == null) {
            BitmapUtils.recycleBitmap(region);
            return -4;
        }

        // createScaledBitmap can hand back the region itself, so the region is recycled only when
        // a separate bitmap was made.
        if (dst != region) {
            BitmapUtils.recycleBitmap(region);
        }

        if (BitmapUtils.needsConvert(asset.file())) {
            dst = BitmapUtils.convertBitmap(dst, true);
        }

        // No draw rectangle is passed here, so blank-mode date placement keeps the default
        // position.
        return exportWithDefaults(dst, asset.file(), filePath, asset);
    }

    /**
     * 不指定绘制区域保存
     *
     * @return 0成功，否则为错误码
     */
    private static int exportWithDefaults(@NonNull Bitmap bitmap, @NonNull String srcFile, @NonNull String destFile, Asset asset) {
        // Passes a null draw rectangle, which makes drawDate skip the blank-mode offset.
        return saveBitmap(bitmap, srcFile, destFile, asset, null);
    }

    /**
     * 保存图片为jpg
     *
     * @param srcFilePath 源文件路径
     * @param filePath    目标文件路径
     * @return 0成功，否则为错误码
     */
    private static int saveBitmap(@NonNull Bitmap bitmap, @NonNull String srcFilePath, @NonNull String filePath, Asset asset, RectF drawRect) {

        // 按源文件方向旋转
        int degree = BitmapUtils.readPictureDegree(srcFilePath);
        // saveBitmap takes ownership of bitmap: it is recycled here when rotation makes a new one,
        // on a null rotation result, or as bm at the end.
        Bitmap bm = BitmapUtils.rotateBitmap(bitmap, degree);
        if (bm == null) {
            BitmapUtils.recycleBitmap(bitmap);
            return -4;
        }
        if (bm != bitmap) {
            BitmapUtils.recycleBitmap(bitmap);
        }

        // 绘制日期
        Bitmap bm2 = drawDate(asset, bm, drawRect, BitmapUtils.getRotation(degree));
        // Only a distinct non-null result replaces bm; the undated bitmap is then recycled.
        if (bm2 != null && bm2 != bm) {
            BitmapUtils.recycleBitmap(bm);
            bm = bm2;
        }

        boolean result = false;
        OutputStream os = null;
        try {
            File file = new File(filePath);
            // Missing parent directories are created before the stream is opened.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            os = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 95; a false return or any exception leaves result false.
            result = bm.compress(Bitmap.CompressFormat.JPEG, 95, os);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }

            // The final bitmap is recycled whether or not the write succeeded, so callers must not
            // use it afterwards.
            BitmapUtils.recycleBitmap(bm);
        }

        // Success needs both a true compress result and the file existing afterwards; anything
        // else returns -9.
        if (result) {
            // 保存成功且文件存在
            final File file2 = new File(filePath);
            if (file2.exists()) {
                return 0;
            }
        }

        return -9;
    }
}
