/*
 * Geometry and decoding helpers that map an image element's display box, rotation, scale and
 * translation onto its source bitmap. computeBaseScale gives the ratio of the display width to the
 * aspect-fitted crop from PaperModel.calcuCropRectF, using the crop's height instead at 90 and 270
 * degrees. computeCropTransform uses that ratio to clamp a requested scale and to measure how far
 * the scaled image overflows the box. computeCropRect uses it to turn the element's current scale
 * and translation into a rectangle in bitmap pixels. decodeCroppedBitmap feeds that rectangle to
 * decodeRegion, which decodes only that region with a sample size driven by MAX_PIXEL_EDGE.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pririto.custom.define.AppLog;
import com.pririto.custom.util.BitmapUtils;

public class CompBitmaps {


    private static final String TAG = "c";

    /**
     * Result of computeCropTransform: the clamped scale and the overflow on each side in canvas
     * units. Left and top offsets are zero or negative, and right and bottom offsets are zero or
     * positive.
     */
    public static class CropTransform {
        public final float scale;
        public final float leftOffset;
        public final float rightOffset;
        public final float topOffset;
        public final float bottomOffset;

        public CropTransform(float scale, float leftOffset, float rightOffset,
                float topOffset, float bottomOffset) {
            this.scale = scale;
            this.leftOffset = leftOffset;
            this.rightOffset = rightOffset;
            this.topOffset = topOffset;
            this.bottomOffset = bottomOffset;
        }
    }

    /**
     * Returned for invalid input: scale 1 and no overflow.
     */
    private static final CropTransform IDENTITY = new CropTransform(1.0f, 0, 0, 0, 0);

    /**
     * 计算裁剪参数
     */
    public static CropTransform computeCropTransform(PaperModel.ImageComp imgcomp, float canvasScale) {
        // 参数检查
        if (null == imgcomp ||
                imgcomp.bitmapWidth <= 0 || imgcomp.bitmapHeight <= 0 ||
                canvasScale <= 0) {
            return IDENTITY;
        }

        // 全图尺寸对应画布的比例
        float baseScale = computeBaseScale(imgcomp);
        // 全图尺寸对应画布后的自身缩放因子范围
        float minScale = imgcomp.getMinScale();
        // The userScale below clamps canvasScale into the range [minScale, maxScale]. For example,
        // a range of 1 to 3 with canvasScale 5 yields 3.
        float maxScale = imgcomp.getMaxScale();
        // 用户缩放因子
        float userScale = Math.min(maxScale, Math.max(minScale, canvasScale));

        // 缩放后的图片在canvas上的宽高
        float scaleWidth =  imgcomp.bitmapWidth * baseScale * userScale;
        float scaleHeight = imgcomp.bitmapHeight * baseScale * userScale;

        // 裁剪区域
        float leftOffset = 0;
        float topOffset = 0;
        float rightOffset = 0;
        float bottomOffset = 0;

        // 裁剪偏移量
        int standardAngle = PaperModel.getStandAngle(imgcomp.degree);

        // 显示区域
        Rect showBounds = imgcomp.getBounds();

        // 图片的原始宽高适配显示区域
        if (standardAngle == 90 || standardAngle == 270) {
            // At 90 or 270 degrees the image's width lies along the box's height, so the axes are
            // compared crosswise.
            if (scaleWidth > showBounds.height()) {
                topOffset = (showBounds.height() - scaleWidth) / 2.0f; // 负值
                bottomOffset = (scaleWidth - showBounds.height()) / 2.0f; // 正值
            }
            if (scaleHeight > showBounds.width()) {
                leftOffset = (showBounds.width() - scaleHeight) / 2.0f; // 负值
                rightOffset = (scaleHeight - showBounds.width()) / 2.0f; // 正值
            }
        } else {
            // Overflow is split evenly. A scaled width of 300 in a 200-wide box gives leftOffset
            // -50 and rightOffset 50, and an image that fits leaves both offsets at 0.
            if (scaleWidth > showBounds.width()) {
                leftOffset = (showBounds.width() - scaleWidth) / 2.0f; // 负值
                rightOffset = (scaleWidth - showBounds.width()) / 2.0f; // 正值
            }
            if (scaleHeight > showBounds.height()) {
                topOffset = (showBounds.height() - scaleHeight) / 2.0f; // 负值
                bottomOffset = (scaleHeight - showBounds.height()) / 2.0f; // 正值
            }
        }


        return new CropTransform(userScale, leftOffset, rightOffset, topOffset, bottomOffset);
    }

    /**
     * 计算完整的裁剪矩形
     */
    public static RectF computeCropRect(PaperModel.ImageComp imgcomp) {
        // 参数检查
        if (null == imgcomp ||
                imgcomp.bitmapWidth <= 0 || imgcomp.bitmapHeight <= 0 ||
                imgcomp.scale <= 0) {
            // Null means no usable crop, and decodeCroppedBitmap then returns null.
            return null;
        }

        RectF cropRect = new RectF();

        // 显示区域
        RectF showBounds = imgcomp.getScaleBoundsF(1.0f);

        float baseScale = computeBaseScale(imgcomp);
        // 用户缩放因子
        float userScale = imgcomp.scale * baseScale;

        // 全图在canvas上的宽高
        float mapWidth =  imgcomp.bitmapWidth * userScale;
        float mapHeight = imgcomp.bitmapHeight * userScale;

        // 1.标准化旋转角 与边界完全匹配的完整大图
        int stdAngle = PaperModel.getStandAngle(imgcomp.degree);
        // For a quarter turn the box is swapped to height by width so that it lines up with the
        // unrotated bitmap.
        if (stdAngle == 90 || stdAngle == 270) {
            showBounds.set(0,0,showBounds.height(),showBounds.width());
        }
        // 2.放置于完整大图中央
        showBounds.offsetTo((mapWidth-showBounds.width())/2f,
                (mapHeight-showBounds.height())/2f);
        // 3.根据旋转角再次矫正完整大图
        float offsetX = 0;
        float offsetY = 0;
        // The translation is in display axes, and each standard angle maps it onto the unrotated
        // image's axes with matching signs. At 90 degrees x shifts by -tranY and y by +tranX. The
        // default case covers 0 and any other angle.
        switch (stdAngle) {
            default:
                offsetX = 0 - imgcomp.tranX;
                offsetY = 0 - imgcomp.tranY;
                break;
            case 180:
                offsetX = 0 + imgcomp.tranX;
                offsetY = 0 + imgcomp.tranY;
                break;
            case 90:
                offsetX = 0 - imgcomp.tranY;
                offsetY = 0 + imgcomp.tranX;

                break;
            case 270:
                offsetX = 0 + imgcomp.tranY;
                offsetY = 0 - imgcomp.tranX;
                break;
        }

        // Dividing by userScale converts canvas units back to bitmap pixels. Example with no
        // translation: with userScale 0.2, the map is 200×100 and a 100×100 box sits at
        // (50,0,150,100), so the crop becomes (250,0,750,500).
        showBounds.offset(offsetX, offsetY);

        // 还原成原始大小
        cropRect.set(showBounds.left/userScale, showBounds.top / userScale,
                showBounds.right / userScale, showBounds.bottom/userScale);

        return cropRect;
    }

    /**
     * The cap that decodeCroppedBitmap passes as maxPix.
     */
    private static final int MAX_PIXEL_EDGE = 4096; // 图片边缘像素上限

    /**
     * 裁剪算法
     * @param filepath 文件路径
     * @param rect 需要裁剪的区域
     * @param maxPix 单边像素上限
     */
    public static Bitmap decodeRegion(final String filepath, Rect rect, final int maxPix) {
        // An empty path, a null rect or an empty rect yields null without opening the file.
        if (TextUtils.isEmpty(filepath) || null == rect || rect.isEmpty()) {
            return null;
        }

        // 裁剪后的图片
        Bitmap croppedBitmap = null;

        BitmapRegionDecoder region = null;

        try {
            region = BitmapRegionDecoder.newInstance(filepath, false);
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 计算inSampleSize
            options.inSampleSize = 1;

            // 裁剪区域尺寸
            int regionSize = Math.max(rect.width(), rect.height());

            // Each pass raises the sample size by one and divides the running size by it. For
            // 10000 with maxPix 4096, the first pass gives 2 and 5000 and the second gives 3 and
            // 1666, so the loop stops at 3 before the power-of-two rounding below.
            if (regionSize > maxPix) {
                while (regionSize > maxPix) {
                    options.inSampleSize++;
                    regionSize /= options.inSampleSize;
                }
            }

            // 调整为2的N次幂
            options.inSampleSize = BitmapUtils.ceilPowerOfTwo(options.inSampleSize);

            // 确保解码区域没有越界
            if (rect.right > region.getWidth()) {
                // The caller's Rect is modified in place here.
                rect.right = region.getWidth();
            }

            if (rect.bottom > region.getHeight()) {
                rect.bottom = region.getHeight();
            }

            // Clamping can leave the rect empty, in which case nothing is decoded and null is
            // returned.
            if (!rect.isEmpty()) {
                croppedBitmap = region.decodeRegion(rect,options);
            }
        } catch (Exception ex) {
            // Any decode failure is logged and null is returned. The finally block recycles the
            // decoder whether or not decoding succeeded.
            AppLog.errorWithThrowable(TAG, "BitmapRegionDecoder", ex);
        } finally {
            if (null != region) {
                region.recycle();
            }
        }

        return croppedBitmap;
    }


    /**
     * 计算裁剪矩形与原图裁剪矩形之间的比例
     * @param imgcomp
     * 填图的方向角影响比较方式
     * @param clipWidth; 原图宽度
     * @param clipHeight; 原图高度
     * @param cropRect; 原图裁剪矩形
     */
    public static float computeWidthRatio(final PaperModel.ImageComp imgcomp,
                                          int clipWidth, int clipHeight, final RectF cropRect) {
        // imgcomp must be non-null. The crop width is compared with the fitted crop's width, or
        // with its height at 90 and 270 degrees, because the crop's axes are turned.
        int angle = PaperModel.getStandAngle(imgcomp.degree);
        // 根据clipWidth和comp的大小可以计算出原始cropRect
        RectF origCropRect = PaperModel.calcuCropRectF(clipWidth, clipHeight, imgcomp.width, imgcomp.height, angle);

        float ratio;
        if (angle == 90 || angle == 270) {
            // 竖着 <- 横向
            ratio = cropRect.width() / origCropRect.height();
        } else {
            // 横着 -> 横向
            ratio = cropRect.width() / origCropRect.width();
        }

        return ratio;
    }

    public static Bitmap decodeCroppedBitmap(final PaperModel.ImageComp imgcomp) {
        RectF cropRect = computeCropRect(imgcomp);
        if (null == cropRect || cropRect.isEmpty()) {
            return null;
        }

        Rect rect = new Rect();
        // roundOut widens the rect to whole pixels that cover the float rect, so
        // (10.2,5.7,20.1,30.0) becomes (10,5,21,30).
        cropRect.roundOut(rect);
        return decodeRegion(imgcomp.file, rect, MAX_PIXEL_EDGE);
    }

    /**
     * 原始图片宽高与目标图片宽高之间比例
     */
    public static float computeBaseScale(PaperModel.ImageComp imgcomp) {
        // 显示区域的尺寸
        RectF showBounds = imgcomp.getScaleBoundsF(1.0f);
        float baseScale;
        // 1.标准化旋转角
        int stdAngle = PaperModel.getStandAngle(imgcomp.degree);
        // 2.调整适配后的裁剪边界
        RectF cropRect = PaperModel.calcuCropRectF(imgcomp.bitmapWidth, imgcomp.bitmapHeight,
                imgcomp.width, imgcomp.height, stdAngle);

        // A 200-wide box over a fitted crop 1000 wide gives 0.2. At a quarter turn the crop's
        // height stands in for its width.
        if (stdAngle == 90 || stdAngle == 270) {
            baseScale = showBounds.width() / cropRect.height();
        } else {
            baseScale = showBounds.width() / cropRect.width();
        }

        return baseScale;
    }

    /**
     * 图片宽高与显示区域之间比例：按组件比例裁出的区域铺满显示区域
     */
    public static float computeBaseScale(PaperModel.ImageComp imgcomp, int bitmapWidth, int bitmapHeight, RectF showBounds) {
        // Same rule as the one-argument overload, but the bitmap size and display box come from
        // the caller instead of from imgcomp.
        int stdAngle = PaperModel.getStandAngle(imgcomp.degree);
        RectF cropRect = PaperModel.calcuCropRectF(bitmapWidth, bitmapHeight,
                imgcomp.width, imgcomp.height, stdAngle);
        if (stdAngle == 90 || stdAngle == 270) {
            return showBounds.width() / cropRect.height();
        }
        return showBounds.width() / cropRect.width();
    }
}
