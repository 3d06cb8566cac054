/*
 * Renders a print preview of one asset on a white background. The page bitmap comes from setBitmap
 * or, failing that, from the BitmapCache by the asset's file at the view's size. It is placed by
 * one of three modes the asset reports: blank, clip, or clip with scale and rotate. The date
 * string is then drawn on top, inside a rect given in paper units and scaled to the view. drawPage
 * must run before drawDate, because blank mode records the placed bitmap's bounds in mappedRect
 * and drawDate shifts the date by them.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.pririto.custom.define.Asset;
import com.pririto.custom.edit.ImageCropView;
import com.pririto.custom.edit.model.BitmapCache;
import com.pririto.custom.edit.model.CompBitmaps;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.upload.ImageExporter;
import util.DatePattern;

/**
 * 打印预览
 *
 */
public class PrintPreview extends View {
    private static final String TAG = "PrintPreview";

    private Asset asset;
    /**
     * Date area in the asset's paper units, not pixels; drawDate scales it to the view each frame.
     */
    private Rect dateRect;
    /**
     * Reused each frame to hold the date area in view pixels.
     */
    private final RectF dateBounds = new RectF();

    private BitmapCache cropModel;

    /**
     * When set and not recycled, this bitmap is drawn instead of one fetched from the cache.
     */
    private Bitmap previewBitmap;

    /**
     * Static and shared, with anti-aliasing and bitmap filtering, so the static drawScaledImage
     * can use it too.
     */
    private final static Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Matrix drawMatrix = new Matrix();
    /**
     * Bounds of the bitmap after blank-mode placement, in view coordinates; it is only updated in
     * blank mode and is read by drawDate to offset the date.
     */
    private final RectF mappedRect = new RectF();

    public PrintPreview(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    public void setAsset(@NonNull Asset asset, BitmapCache cache) {
        this.asset = asset;
        this.cropModel = cache;
        // The date rect is in the asset's paper units and is recomputed whenever the asset
        // changes; requestLayout lets onMeasure apply the new paper aspect.
        dateRect = DatePattern.getDateRect(asset.getShortSide(), asset.getLongSide(), asset.isH() > 0);
        requestLayout();
        postInvalidate();
    }

    public void setBitmap(Bitmap b){
        previewBitmap = b;
        postInvalidate();
    }

    /**
     * 绘制
     */
    private void drawPage(Bitmap target, Canvas canvas) {
        // Nothing is drawn before layout or setAsset, and nothing is drawn when the asset reports
        // none of the three modes.
        if (canvas == null || asset == null || target == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        final int count = canvas.getSaveCount();
        if (asset.isBlankMode()) {
            Matrix matrix = new Matrix();
            // 要放入的容器
            RectF dstRect = new RectF(0, 0, getWidth(), getHeight());
            // 旋转前的显示区域
            RectF srcRect = new RectF(0, 0, getWidth(), getHeight());
            // Fits into the unrotated box, e.g. a 300x400 view at 90 degrees uses a 400x300 box so
            // the bitmap fills the view after rotation.
            if (90 == asset.getOrientation() || 270 == asset.getOrientation()) { // 图片旋转了，这里旋转回来
                srcRect.set(0, 0, getHeight(), getWidth());
            }

            RectF bitSrc = new RectF(0, 0, target.getWidth(), target.getHeight());
            matrix.setRectToRect(bitSrc, srcRect, Matrix.ScaleToFit.CENTER);

            // Moves the fitted box's centre onto the view's centre; for the 300x400 example the
            // shift is (150-200, 200-150) = (-50, 50), and the rotation below is about that same
            // centre.
            float dx = dstRect.centerX() - srcRect.centerX();
            float dy = dstRect.centerY() - srcRect.centerY();
            matrix.postTranslate(dx, dy);

            matrix.postRotate(asset.getOrientation(), dstRect.centerX(), dstRect.centerY());
            matrix.mapRect(mappedRect, bitSrc);
            canvas.drawBitmap(target, matrix, bitmapPaint);
        } else if (asset.isClipMode()) {
            float scale, scaleX, scaleY;
            if (0 == asset.getOrientation() || 180 == asset.getOrientation()) {
                // Pixels of the target per source-image pixel; the source height is used when the
                // image is turned 90 or 270 degrees, since the target's width then spans it.
                scaleX = target.getWidth() / (float) asset.getSrcWidth();
            } else {
                scaleX = target.getWidth() / (float) asset.getSrcHeight();
            }

            scaleY = 1.0f;

            scale = scaleX * scaleY;
            Rect vRect = new Rect(0, 0, getWidth(), getHeight());

            // 确定裁剪后的尺寸，适应vRect
            RectF cRect = PaperModel.calcuCropRectF(target.getWidth(), target.getHeight(), getWidth(),
                    getHeight(), 0);

            // View pixels per crop pixel; the matrix scales the bitmap about its own centre by
            // this factor.
            float sw = (getWidth() / cRect.width());
            drawMatrix.reset();
            drawMatrix.postScale(sw * 1.0f, sw * 1.0f, target.getWidth() * 0.5f,
                    target.getHeight() * 0.5f);
            // After centre scaling, this shift puts the bitmap's centre on the view's centre.
            float tx = vRect.left + (vRect.width() - target.getWidth()) * 0.5f;
            float ty = vRect.top + (vRect.height() - target.getHeight()) * 0.5f;

            float offX = 0.0f;
            float offY = 0.0f;

            PointF pA = asset.getTranPointFExif();
            if (pA != null) {
                offX = pA.x;
                offY = pA.y;
            }
            // The EXIF offset is in source pixels, so it is scaled to target and then to view
            // pixels, e.g. offset 40, scale 0.25 and sw 0.5 give a 5 px shift.
            tx += (offX * scale) * sw;
            ty += (offY * scale) * sw;
            drawMatrix.postTranslate(tx, ty);

            canvas.drawBitmap(target, drawMatrix, bitmapPaint);
        } else if (asset.isClipScaleRotateMode()) {
            PaperModel.ImageComp element = ImageCropView.createComp(asset);
            // View pixels per unit of the element's width, used to scale its bounds and offsets.
            float sc = getWidth() * 1.0f / element.width;
            drawScaledImage(element, canvas, sc, target);
        }
        // Puts the canvas back to its state at entry, whichever branch ran.
        canvas.restoreToCount(count);
    }

    private void drawDate(Canvas canvas) {
        if (asset != null && asset.isDrawDate() && !TextUtils.isEmpty(asset.getDateStr())) {
            if (dateRect == null) {
                dateRect = DatePattern.getDateRect(asset.getShortSide(), asset.getLongSide(), asset.isH() > 0);
            }
            float scaleRatio;
            // A landscape view maps its width to the paper's long side, a portrait one to the
            // short side; e.g. short side 100 and a 300 px portrait width give 3, so a date left
            // of 80 lands at 240.
            if (getWidth() > getHeight()) {
                scaleRatio = getWidth() * 1.0f / asset.getLongSide();
            } else {
                scaleRatio = getWidth() * 1.0f / asset.getShortSide();
            }
            float sl = dateRect.left * scaleRatio;
            float st = dateRect.top * scaleRatio;
            float sr = dateRect.right * scaleRatio;
            float sb = dateRect.bottom * scaleRatio;
            dateBounds.set(sl, st, sr, sb);
            // Blank mode shifts the date by the placed bitmap's top-left corner, taken from this
            // frame's drawPage.
            if (asset.isBlankMode()) {
                dateBounds.offset(-mappedRect.left, -mappedRect.top);
            }

            ImageExporter.drawText(canvas, dateBounds, asset.getDateStr());
        }
    }

    // 画缩放或旋转图
    private static void drawScaledImage(PaperModel.ImageComp element, Canvas canvas, float ratio, Bitmap target) {
        Matrix scaleMatrix = new Matrix();

        // The element's bounds at view scale; the bitmap is centred in them.
        RectF sRect = element.getScaleBoundsF(ratio);
        if (target != null && !target.isRecycled() && target.getWidth() > 0) {
            // 裁剪宽度充满的比例
            element.baseScale = CompBitmaps.computeWidthRatio(element, target.getWidth(), target
                    .getHeight(), sRect);
            canvas.save();
            // Rotates the whole canvas about the element's scaled centre; the save/restore pair
            // keeps this rotation from leaking past this call.
            if(element.canvasAngle !=0){
                PointF center = element.getScaleCenterPoint(ratio);
                canvas.rotate(element.canvasAngle, center.x,center.y);
            }

            scaleMatrix.reset();
            // Rotation and scale are both about the bitmap's centre, so the translation below only
            // has to move that centre into sRect, plus the element's offset at view scale.
            scaleMatrix.postRotate(element.degree, target.getWidth() / 2.0f, target.getHeight() / 2.0f);
            float totalRatio = element.baseScale * element.scale;
            scaleMatrix.postScale(totalRatio, totalRatio, target.getWidth() / 2.0f, target.getHeight() / 2.0f);

            float tx = sRect.left + (sRect.width() - target.getWidth()) / 2.0f;
            float ty = sRect.top + (sRect.height() - target.getHeight()) / 2.0f;
            tx += element.tranX * ratio;
            ty += element.tranY * ratio;
            scaleMatrix.postTranslate(tx, ty);
            if (!target.isRecycled()) {
                canvas.drawBitmap(target, scaleMatrix, bitmapPaint);
            }

            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffffffff);
        // White is already painted, so a preview with no asset, no source or no size shows blank.
        if (asset == null || (cropModel == null && previewBitmap == null)|| getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (TextUtils.isEmpty(asset.file())) {
            return;
        }
        Bitmap source = previewBitmap;
        if(source==null || source.isRecycled()) {
            // Fetches a bitmap at the view's size, in RGB_565, when no usable preview bitmap was
            // set.
            source = cropModel == null ? null : cropModel.get(asset.file(), getWidth(), getHeight(), Bitmap.Config.RGB_565);
        }
        if (source != null && !source.isRecycled()) {
            drawPage(source, canvas);
            // 绘制日期
            drawDate(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMeasureSpec;

        // Both sides must be positive, or the division below would divide by zero.
        if (asset != null && asset.getLongSide() > 0 && asset.getShortSide() > 0) {
            int h;
            if (asset.isH() > 0) {// 横向
                // Height follows the paper aspect; e.g. a 600 px width with sides 4 and 6 gives
                // 400 in landscape and 900 in portrait, truncated by integer division.
                h = (width * asset.getShortSide()) / asset.getLongSide();
            } else {
                h = (width * asset.getLongSide()) / asset.getShortSide();
            }
            // 自适应
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY);
            height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, height));
        super.onMeasure(widthMeasureSpec, height);
    }

    public PrintPreview(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public PrintPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
