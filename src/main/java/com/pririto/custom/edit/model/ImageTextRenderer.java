/*
 * Draws one image-and-text component onto a Canvas. It first picks a bitmap: the component's file
 * from the file cache, or else a placeholder, either from the placeholder cache or decoded through
 * TemplateManager. It scales the bitmap to fit the maximum width and height and fits the main text
 * into the width left over. The alignment bits then place the image and text as one group, and
 * optional sub text is drawn to the right of or below the main text. The image is drawn last,
 * after the text has fixed its position, with rounded corners drawn through a saved layer.
 * Computed sizes and on-screen bounds are written back into the component, which this code mutates
 * while drawing.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.util.BitmapUtils;

/**
 * 图片文字图层渲染器。
 * <br/>不负责拦截用户输入，不处理编辑中的悬浮框、拖拽和长按事件。
 */
public class ImageTextRenderer {
    /**
     * Shared by every renderer. Its xfermode is switched to SRC_IN only while a rounded image is
     * drawn and is reset right after, so later draws use normal blending.
     */
    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final PaperModel.ImageTextComp imageTextComp;
    private final BitmapCache placeholderBitmapCache;
    private final String ownerTag;
    private final BitmapCache fileBitmapCache;
    /**
     * Bit value 1 enables hint text, and bit value 8 forces the placeholder image when the
     * component has no file.
     */
    private final int drawFlags;


    public ImageTextRenderer(@NonNull PaperModel.ImageTextComp comp, BitmapCache placeholderBitmapCache, String ownerTag, BitmapCache fileBitmapCache, int flags) {
        this.imageTextComp = comp;
        this.placeholderBitmapCache = placeholderBitmapCache;
        this.ownerTag = ownerTag;
        this.fileBitmapCache = fileBitmapCache;
        this.drawFlags = flags;
    }

    /**
     * Coordinates are in component units and are multiplied by ratio on the canvas. The method
     * changes comp in place: lines, textInfo, text sizes, and the text, sub-text and image show
     * bounds.
     */
    private static void drawImageAndText(Canvas canvas, float ratio, @NonNull PaperModel.ImageTextComp comp, BitmapCache placeholderBitmapCache,
                                         String ownerTag, @NonNull BitmapCache fileBitmapCache, int drawFlags) {

        if (canvas == null) {
            return;
        }

        // A zero or negative ratio would collapse or mirror the drawing, so nothing is drawn.
        if (0 >= ratio) {
            return;
        }

        // drawFlags 第 1 位：绘制提示文字
        boolean hasHint = 0 != (drawFlags & 1) && (comp.hasMainHint() || comp.hasSubHint());
        // Hint text counts as content, so an otherwise empty component is still drawn when hints
        // are enabled and defined.
        boolean canEmptyKeep = hasHint;
        if (comp.isEmpty() && !canEmptyKeep) {
            // 没有图也没有字，就不用绘制
            return;
        }

        // The default text object is stored on the model, so later draws reuse it.
        if (comp.textInfo == null) {
            // 创建空文本对象
            comp.textInfo = TextInfo.cloneDefault();
        }

        if (comp.textInfo.isVertical()){
            // 暂不支持垂直文字
            return;
        }

        // drawFlags 第 4 位：没有文件时强制绘制占位图
        boolean forceDrawHolder = 0 != (drawFlags & 8);

        // The placeholder is used either when flag bit 8 is set or when the component asks for it
        // to be shown at all times.
        boolean drawNoFileHolder = forceDrawHolder || comp.isImageHolderShowAllTime();
        // Unlike hasHint, this depends only on the flag, and the sub-hint check later uses it this
        // way.
        boolean drawMainHint = 0 != (drawFlags & 1);

        // 1. 画图
        float imageShowLeft = comp.imageLeft;
        float imageShowTop = comp.imageTop;
        Bitmap bitmap = null;
        boolean toRecycleBitmap = false;

        // Clamped to at least one line and written back, so the truncation loops never aim for
        // zero lines.
        comp.lines = Math.max(1, comp.lines);
        // With no positive maximum in either direction, no bitmap is loaded, and the component is
        // laid out as text only.
        if (comp.imageMaxHeight > 0 || comp.imageMaxWidth > 0) {
            if (!TextUtils.isEmpty(comp.file())) {
                bitmap = fileBitmapCache.get(comp.file(), comp.imageMaxWidth, comp.imageMaxHeight, Bitmap.Config.ARGB_8888);
                // Whether the loaded bitmap is recycled after drawing depends on the file cache's
                // own setting.
                toRecycleBitmap = fileBitmapCache.isRecyclable();
            } else if (drawNoFileHolder && !TextUtils.isEmpty(comp.placeholder)) {
                if (placeholderBitmapCache != null) {
                    bitmap = placeholderBitmapCache.get(comp.placeholder, comp.imageMaxWidth, comp.imageMaxHeight, Bitmap.Config.ARGB_8888);
                    // Bitmaps from the placeholder cache are left alone after drawing.
                    toRecycleBitmap = false;
                } else {
                    bitmap = TemplateManager.getInstance().decodeBitmapById(ownerTag, comp.placeholder, comp.imageMaxWidth, comp.imageMaxHeight, Bitmap.Config.ARGB_8888);
                    // A bitmap decoded directly is owned by this call and is recycled after
                    // drawing.
                    toRecycleBitmap = true;
                }
            }
        }

        float originW = 0;
        float originH = 0;
        // Example with a 200x100 bitmap. If the maximum is 100x100, the scale is min(0.5, 1) =
        // 0.5, giving 100x50. If only a width of 100 is set, the result is also 100x50. If only a
        // height of 80 is set, the scale is 0.8, giving 160x80. Sizes are truncated to whole
        // units.
        if (null != bitmap && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && comp.imageMaxWidth > 0) {
            if (comp.imageMaxHeight > 0) {
                // 等比缩放，长宽都不能超过
                float imageScale = Math.min(comp.imageMaxWidth / (float) bitmap.getWidth(), comp.imageMaxHeight / (float) bitmap.getHeight());
                originW = (int) (bitmap.getWidth() * imageScale);
                originH = (int) (bitmap.getHeight() * imageScale);
            } else {
                // 只考虑宽度，不能超过
                float imageScale = comp.imageMaxWidth / (float) bitmap.getWidth();
                originW = comp.imageMaxWidth;
                originH = (int) (bitmap.getHeight() * imageScale);
            }
        } else if(null != bitmap && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && comp.imageMaxHeight > 0) {
            // 只考虑高度，不能超过
            float imageScale = comp.imageMaxHeight / (float) bitmap.getHeight();
            originW = (int) (bitmap.getWidth() * imageScale);
            originH = comp.imageMaxHeight;
        }

        // The component's own image scale is applied on top of the fitted size.
        float imageFullW = originW * comp.imageScale;
        float imageFullH = originH * comp.imageScale;

        // 编辑文字框总宽度
        float textFullW = comp.width - (imageFullW > 0 ? imageFullW + comp.margin : 0);


        // Alignment and sizes are computed on a copy, and only the final size is written back to
        // the model.
        TextInfo textInfo = comp.textInfo.cloneNew();
        Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;

        // Bit value 1 means centre and bit value 2 means opposite. If both are set, centre wins.
        if (0 != (textInfo.getAlign() & 1)) {
            // 水平居中
            textAlign = Layout.Alignment.ALIGN_CENTER;
        } else if (0 != (textInfo.getAlign() & 2)) {
            textAlign = Layout.Alignment.ALIGN_OPPOSITE;
        }

        // 编辑文字框文字区域宽度
        int textAreaW = (int) Math.max(textFullW, 0);

        float showCenterX = imageShowLeft + comp.width / 2f;
        float textCenterY = comp.top + comp.height / 2f;
        // The group is centred on the image's vertical centre when a height limit exists, while
        // the text itself is always centred on the component's vertical centre.
        float showCenterY = textCenterY;
        if (comp.imageMaxHeight > 0) {
            // 以照片为中心
            showCenterY = imageShowTop + comp.imageMaxHeight / 2f;
        }

        if (textAreaW > 0) {
            // 文字区域有宽度时才绘制文字
            // new StaticLayout(源文字，TextPaint,宽度,文字对齐方式(ALIGN_NORMAL,ALIGN_OPPOSITE,ALIGN_CENTER)，行距倍数,行距附加值，是否Padding);

            String text = null;
            /// 1. 首先画文字
            TextPaint textPaint;
            // The main hint replaces the text only when the text is empty, hints are enabled and
            // the component is taller than 4 units.
            boolean showHint = hasHint && drawMainHint && TextUtils.isEmpty(textInfo.getText()) && comp.hasMainHint();
            showHint = showHint && comp.height > 4;

            if (showHint) {
                text = comp.getMainHint();
            } else if (textInfo.getText() == null) {
                // 无文字时使用空串
                text = "";
            } else {
                text = textInfo.getText();
            }

            textPaint = TextFitUtils.createPaint(textInfo);

            if (showHint) {
                textPaint.setColor(comp.getMainHintColor());
            }

            if (textInfo.getSizeMin() > 0 && (comp.imageMaxWidth > 0 || comp.imageMaxHeight > 0)) {
                // 有图模式下，重新计算自动调整大小的文字尺寸
                textInfo.setMeasureSize(0);
            }
            // The size is resolved from the available width, the component height and the allowed
            // line count.
            float textFontSize = TextFitUtils.resolveTextSize(textPaint, textInfo, text, textAreaW, comp.height, comp.lines);

            // 强制设定渲染时的文字大小
            comp.textInfo.setMeasureSize(textFontSize);
            comp.textInfo.setSize(textFontSize);
            textInfo.setSize(textFontSize);
            textPaint.setTextSize(textFontSize);

            boolean textIsTallFont = TextFitUtils.isTallFont(textPaint);
            // Tall fonts get a 0.7 multiplier. For example, a line spacing of 0.2 gives a spacing
            // multiplier of 1.2 normally and 0.84 for a tall font.
            float textLineMultiplier = textIsTallFont ? 0.7f : 1.0f;
            float fontHeight = (textInfo.getLineSpacing() + 1f) * textLineMultiplier;

            // The layout is always built left-aligned. Horizontal alignment is applied by moving
            // the draw origin.
            StaticLayout textLayout = new StaticLayout(text,
                    textPaint, textAreaW, Layout.Alignment.ALIGN_NORMAL,
                    fontHeight, 0, false);

            // 超出行数时逐字截断文字
            while (textLayout.getLineCount() > 1 && textLayout.getLineCount() > comp.lines && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                // reset layout
                textLayout = new StaticLayout(text,
                        textPaint, textAreaW, Layout.Alignment.ALIGN_NORMAL,
                        fontHeight, 0, false);
            }

            // 调整当前显示的X,Y
            float textShowLeft;
            // In the left-aligned default, the image stays at imageLeft and the text starts at
            // image width plus margin to its right, or at imageLeft when there is no image.
            switch (textAlign) {
                default:
                    imageShowTop = showCenterY - imageFullH / 2;
                    textShowLeft = imageShowLeft;
                    if (imageFullW > 0) {
                        textShowLeft = imageShowLeft + imageFullW + comp.margin;
                    }
                    break;
                case ALIGN_OPPOSITE: {
                    float w = TextFitUtils.maxLineWidth(textLayout);
                    if (w > 0) {
                        imageShowLeft = imageShowLeft + comp.width - w - comp.margin - imageFullW;
                    } else {
                        imageShowLeft = imageShowLeft + comp.width - imageFullW;
                    }

                    imageShowTop = showCenterY - imageFullH / 2;
                    textShowLeft = imageShowLeft;
                    if (imageFullW > 0) {
                        textShowLeft = imageShowLeft + imageFullW + comp.margin;
                    }
                }
                break;
                case ALIGN_CENTER: {
                    float w = TextFitUtils.maxLineWidth(textLayout);
                    if (w > 0) {
                        imageShowLeft = showCenterX - (imageFullW + w + comp.margin) / 2;
                    } else {
                        imageShowLeft = showCenterX - imageFullW / 2;
                    }
                    imageShowTop = showCenterY - imageFullH / 2;
                    textShowLeft = imageShowLeft;
                    if (imageFullW > 0) {
                        textShowLeft = imageShowLeft + imageFullW + comp.margin;
                    }

                }
                break;
            }

            // 计算文字显示的纵向偏移
            float showOffsetY = textCenterY - textLayout.getHeight() / 2f;
            int draw = canvas.save();
            canvas.scale(ratio, ratio);
            canvas.translate(textShowLeft, showOffsetY);
            comp.textShowLeft = textShowLeft;
            // The reported text width is never less than the component height.
            comp.textShowWidth = Math.max(comp.height, TextFitUtils.maxLineWidth(textLayout));
            textLayout.draw(canvas);
            canvas.restoreToCount(draw);

            // draw subText
            PaperModel.TextComp subComp = comp.subText;
            if (subComp != null) {
                boolean isSubTextEmpty = subComp.textInfo == null || TextUtils.isEmpty(subComp.textInfo.getText());
                String subHint = null;
                int subHintColor = 0;

                // The sub hint shows only when hints are enabled, the sub text is empty, the sub
                // text is taller than 4 units and a sub hint exists.
                boolean showSubHint = drawMainHint;
                showSubHint = showSubHint && isSubTextEmpty;
                showSubHint = showSubHint && comp.subText.height > 4;
                showSubHint = showSubHint && comp.hasSubHint();

                if (showSubHint) {
                    // 子文本为空时，使用子提示文字
                    subHint = comp.getSubHint();
                    subHintColor = comp.getSubHintColor();
                }

                // 首先自动调整子文本的大小
                if (comp.subText != null && comp.subText.textInfo != null && comp.subText.textInfo.getSizeMin() > 0 && (comp.imageMaxWidth > 0 || comp.imageMaxHeight > 0)) {
                    // 有图模式下，重新计算自动调整大小的文字尺寸
                    comp.subText.textInfo.setMeasureSize(0);
                }

                if (comp.isSubTextLayoutRight()) {
                    // 主文本右侧，追加绘制
                    // 主、子文本都为空且未显示提示时，子文本占文字区域的右半部分
                    float hh = Math.max(TextFitUtils.maxLineWidth(textLayout), 0) + comp.margin;
                    if (!showHint && TextUtils.isEmpty(comp.getText()) && TextUtils.isEmpty(comp.subText.getText())) {
                        // With nothing shown in either text, the sub text takes the right half of
                        // the area, for example 95 plus the margin for an area of 190.
                        hh = textAreaW / 2f + comp.margin;
                    }
                    comp.subTextShowLeft = textShowLeft + hh;
                    comp.subTextShowWidth = textAreaW - hh;
                    drawSubText(canvas, ratio, comp.subText, textShowLeft + hh, (int) (textAreaW - hh), subHint, subHintColor);
                } else {
                    // 主文本下方，追加绘制
                    comp.subTextShowLeft = textShowLeft;
                    comp.subTextShowWidth = textAreaW;
                    // Sub text placed below keeps the main text's left edge and width, and its
                    // vertical position comes from the sub text's own top and height.
                    drawSubText(canvas, ratio, comp.subText, textShowLeft, textAreaW, subHint, subHintColor);
                }
            }
        } else {
            // 没有文字区域宽度时，只定位图片
            switch (textAlign) {
                case ALIGN_NORMAL:
                    imageShowTop = showCenterY - imageFullH / 2;
                    break;
                case ALIGN_CENTER: {
                    imageShowLeft = showCenterX - imageFullW / 2;
                    imageShowTop = showCenterY - imageFullH / 2;
                }
                break;
                case ALIGN_OPPOSITE:
                    imageShowLeft = imageShowLeft + comp.width - comp.margin - imageFullW;
                    imageShowTop = showCenterY - imageFullH / 2;
                    break;
            }
        }

        // The final image bounds are stored on the component in component units, and are
        // zero-sized when no bitmap was loaded.
        comp.imageShowBoundLeft = imageShowLeft;
        comp.imageShowBoundTop = imageShowTop;
        comp.imageShowBoundWidth = imageFullW;
        comp.imageShowBoundHeight = imageFullH;

        if (null != bitmap && !bitmap.isRecycled()) {
            int save = canvas.save();

            int cw = canvas.getWidth();
            int ch = canvas.getWidth();

            canvas.scale(ratio, ratio);
            canvas.translate(imageShowLeft, imageShowTop);

            int saveLayerId = -1;
            // Rounded corners are drawn only for a positive radius.
            boolean processCorners = comp.imageRadius > 0;

            if (processCorners) {
                // 创建一个PorterDuffXfermode实例，并设置其模式为PorterDuff.Mode.SRC_IN
                // DST_IN 取相交的目标图像，背景图像 alpha
                // DST_ATOP 取非相交的目标图像 前面的 alpha
                // SRC_IN 取相交的源图像，前面 alpha
                // SRC_ATOP 取非相交的源图像
                saveLayerId = canvas.saveLayer(0, 0, cw / ratio, ch / ratio, null, Canvas.ALL_SAVE_FLAG);
                int borderSize = 0;
                RectF rect = new RectF(borderSize, borderSize,
                        imageFullW - borderSize,
                        imageFullH - borderSize);
                // The rounded rectangle is drawn before the mode switch. SRC_IN then keeps bitmap
                // pixels only where this rectangle has alpha.
                canvas.drawRoundRect(rect,
                        comp.imageRadius,
                        comp.imageRadius, bitmapPaint);
                bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }

            // The whole source bitmap is stretched into the fitted and scaled size.
            Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dstF = new RectF(0, 0, imageFullW, imageFullH);
            canvas.drawBitmap(bitmap, dst, dstF, bitmapPaint);

            if (processCorners) {
                // Restoring the layer composites the clipped image onto the canvas. The shared
                // paint's mode must then be cleared.
                canvas.restoreToCount(saveLayerId);
                bitmapPaint.setXfermode(null);
            }

            canvas.restoreToCount(save);

            // The cache entry is removed first, so the cache does not keep handing out the bitmap
            // after it is recycled.
            if (toRecycleBitmap) {
                // 根据图片来源，清除bitmap缓存
                if (!TextUtils.isEmpty(comp.file())) {
                    fileBitmapCache.remove(comp.file());
                } else if (placeholderBitmapCache != null && !TextUtils.isEmpty(comp.placeholder)) {
                    placeholderBitmapCache.remove(comp.placeholder);
                }
                // 回收临时加载的图片
                if (!bitmap.isRecycled()) {
                    BitmapUtils.recycleBitmap(bitmap);
                }
            }
        }
    }

    /**
     * The sub text is laid out inside the given left edge and width, and is centred vertically on
     * its own top and height. The width is fixed as a whole number by the caller.
     */
    private static void drawSubText(@NonNull Canvas canvas, float ratio, @NonNull PaperModel.TextComp comp, float textLeft, final int textAreaW, String subHint, int subHintColor) {
        if (0 >= ratio) {
            return;
        }

        if (0 >= textAreaW) {
            return;
        }

        // A hint is shown only when it is non-empty and its colour is non-zero, so colour 0 turns
        // the hint off.
        boolean isTmpShow = !TextUtils.isEmpty(subHint) && subHintColor != 0;

        // Returns early when there is neither real text nor a hint to show, so below this point
        // textInfo is non-null whenever no hint is shown.
        if ((comp.textInfo == null || TextUtils.isEmpty(comp.textInfo.getText())) && !isTmpShow) {
            return;
        }

        comp.lines = Math.max(1, comp.lines);

        TextInfo textInfo = comp.textInfo;
        String text;
        // The hint is written into a copy, so the model's empty text is not replaced by hint text.
        if (isTmpShow) {
            if (textInfo == null) {
                textInfo = TextInfo.cloneDefault();
            } else {
                textInfo = textInfo.cloneNew();
            }
            textInfo.setColor(subHintColor);
            text = subHint;
            textInfo.setText(text);
        }

        int textAreaH = comp.height;

        isTmpShow = !TextUtils.isEmpty(subHint) && subHintColor != 0;
        // When no hint is shown, textInfo is the model's own object, so the size set below also
        // changes the model.
        text = isTmpShow ? subHint : textInfo.getText();

        TextPaint textPaint = TextFitUtils.createPaint(textInfo);

        if (isTmpShow) {
            textPaint.setColor(subHintColor);
        }

        float textFontSize = TextFitUtils.resolveTextSize(textPaint, textInfo, text, textAreaW, textAreaH, comp.lines);

        // Only the measure size is written back here, and only when the model has a text object.
        if (comp.textInfo != null) {
            comp.textInfo.setMeasureSize(textFontSize);
        }
        textInfo.setSize(textFontSize);
        textPaint.setTextSize(textFontSize);

        boolean textIsTallFont = TextFitUtils.isTallFont(textPaint);
        float textLineMultiplier = textIsTallFont ? 0.7f : 1.0f;
        float fontHeight = (textInfo.getLineSpacing() + 1f) * textLineMultiplier;

        StaticLayout textLayout = new StaticLayout(text,
                textPaint, textAreaW, Layout.Alignment.ALIGN_NORMAL,
                fontHeight, 0, false);

        // 超出行数时逐字截断文字
        while (textLayout.getLineCount() > 1 && textLayout.getLineCount() > comp.lines && text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            // reset layout
            textLayout = new StaticLayout(text,
                    textPaint, textAreaW, Layout.Alignment.ALIGN_NORMAL,
                    fontHeight, 0, false);
        }

        Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
        // Uses the same bit values as the main text: 1 for centre and 2 for opposite.
        if (0 != (textInfo.getAlign() & 1)) {
            textAlign = Layout.Alignment.ALIGN_CENTER;
        } else if (0 != (textInfo.getAlign() & 2)) {
            textAlign = Layout.Alignment.ALIGN_OPPOSITE;
        }

        float textShowLeft = textLeft;
        float textShowCenterY = comp.top + comp.height / 2f;

        // 调整当前显示的X,Y
        switch (textAlign) {
            case ALIGN_NORMAL:
                textShowLeft = textLeft;
                break;
            case ALIGN_OPPOSITE:
                // Example: an area of 100 with a widest line of 60 starts the text at left plus 40
                // for opposite alignment, and at left plus 20 for centre.
                textShowLeft = textLeft + textAreaW - TextFitUtils.maxLineWidth(textLayout);
                break;
            case ALIGN_CENTER:
                textShowLeft = textLeft + (textAreaW - TextFitUtils.maxLineWidth(textLayout)) / 2f;
                break;
        }

        // 计算文字显示的纵向偏移
        float showOffsetY = textShowCenterY - textLayout.getHeight() / 2f;
        int draw = canvas.save();
        canvas.scale(ratio, ratio);
        canvas.translate(textShowLeft, showOffsetY);
        textLayout.draw(canvas);
        canvas.restoreToCount(draw);
    }

    /**
     * Public entry point that draws with the settings given to the constructor, at the given scale
     * ratio.
     */
    public void draw(Canvas canvas,float ratio) {
        drawImageAndText(canvas, ratio, imageTextComp, placeholderBitmapCache, ownerTag, fileBitmapCache, drawFlags);
    }
}
