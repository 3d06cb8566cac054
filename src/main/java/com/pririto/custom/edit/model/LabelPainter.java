/*
 * Draws a label component at a given scale: an optional label, either an icon bitmap or one line
 * of label text, followed by the body text, or by the hint when the body is empty and the hint
 * flag is set. draw decides where the label goes and how much width is left for the body.
 * drawLabel fills a reserved box, trying the icon first and falling back to the text. drawIcon
 * gets the bitmap from the shared cache or decodes it for the template. All sizes kept here are
 * unscaled and are multiplied by c only when drawing.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.edit.TemplateManager;

/**
 * 标签文字绘制器：当前标签（图标或标签文字）加上正文。
 * <br/>标签与正文的占位与 MeasureTextEditFragment 的测量一致：左右对齐时标签不占正文宽度；
 * 预留了标签宽度时正文从标签区域右侧开始；否则图标占宽度，标签文字作为正文前缀。
 */
public class LabelPainter {
    /**
     * Shared by all painters; anti-aliasing and bitmap filtering smooth icons scaled into their
     * destination box.
     */
    private static final Paint ICON_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final PaperModel.LabelComp comp;
    private final int width;
    private final int height;
    private final int maxLines;
    /**
     * Optional: when it is null, drawIcon decodes each icon through TemplateManager for templateID
     * and recycles the bitmap after drawing.
     */
    private final BitmapCache placeholderCache;
    private final String templateID;
    private final int drawFlags;

    public LabelPainter(@NonNull PaperModel.LabelComp comp, int width, int height, int maxLines,
                        BitmapCache placeholderCache, String templateID, int drawFlags) {
        this.comp = comp;
        this.width = width;
        this.height = height;
        // The body is always given at least one line, even for a zero or negative maxLines.
        this.maxLines = Math.max(1, maxLines);
        this.placeholderCache = placeholderCache;
        this.templateID = templateID;
        this.drawFlags = drawFlags;
    }

    /**
     * 绘制标签及文字，x、y 为缩放后的左上角，c 为缩放比例
     */
    public void draw(Canvas canvas, float c, float x, float y) {
        if (canvas == null) {
            return;
        }
        TextInfo info = comp.textInfo;
        boolean hasText = info != null && !TextUtils.isEmpty(info.getText());
        // 绘制标志第 1 位：没有文字时显示提示
        boolean showHint = !hasText && (drawFlags & 0x1) != 0 && !TextUtils.isEmpty(comp.hint);
        if (!hasText && !showHint) {
            return;
        }
        // textInfo is the instance that receives the hint and the label prefix; the default
        // TextInfo is used when the component has none.
        TextInfo textInfo = info == null ? TextInfo.cloneDefault() : info.cloneNew();
        if (showHint) {
            // A hintColor of 0 counts as unset, so the hint takes the body colour, or gray when
            // there is no TextInfo.
            textInfo.setColor(comp.hintColor == 0 ? (info == null ? Color.GRAY : info.getColor()) : comp.hintColor);
            textInfo.setText(comp.hint);
        }

        float textLeft = 0;
        int textWidth = width;
        TemplateModel.Label label = comp.getCurrentLabel();
        if (label != null) {
            if (comp.isBesideAlign() || comp.labelWidth > 0) {
                // 标签画在预留区域，没有预留尺寸时用图标尺寸
                int lw = comp.labelWidth > 0 ? comp.labelWidth : label.iconWidth;
                int lh = comp.labelHeight > 0 ? comp.labelHeight : label.iconHeight;
                drawLabel(canvas, c, x, y, label, textInfo, comp.labelLeft, comp.labelTop, lw, lh);
                // With beside alignment the body keeps the full width; otherwise it starts right
                // of the reserved width, e.g. width 300 and labelWidth 80 give textLeft 80 and
                // textWidth 220.
                if (!comp.isBesideAlign()) {
                    textLeft = comp.labelWidth;
                    textWidth = width - comp.labelWidth;
                }
            } else {
                // 图标在左上角，标签文字作为正文前缀
                if (label.iconWidth > 0 && label.iconHeight > 0) {
                    drawIcon(canvas, c, x, y, label.icon, 0, 0, label.iconWidth, label.iconHeight);
                    textLeft = label.iconWidth;
                    textWidth = width - label.iconWidth;
                }
                if (!TextUtils.isEmpty(label.text)) {
                    textInfo.setText(label.text + textInfo.getText());
                }
            }
        }
        // A label as wide as the component or wider leaves no room, so the body is skipped.
        if (textWidth <= 0) {
            return;
        }
        // textLeft is unscaled, so it is multiplied by c before it is added to the already scaled
        // x.
        new TextPainter(textInfo, textWidth, height, maxLines).draw2(canvas, c, x + textLeft * c, y);
    }

    private void drawLabel(Canvas canvas, float c, float x, float y, TemplateModel.Label label, TextInfo style,
                           int left, int top, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The label text is drawn only when there is no icon or its bitmap could not be obtained.
        if (!TextUtils.isEmpty(label.icon) && drawIcon(canvas, c, x, y, label.icon, left, top, w, h)) {
            return;
        }
        if (!TextUtils.isEmpty(label.text)) {
            TextInfo labelInfo = style.cloneNew();
            labelInfo.setText(label.text);
            new TextPainter(labelInfo, w, h, 1).draw2(canvas, c, x + left * c, y + top * c);
        }
    }

    private boolean drawIcon(Canvas canvas, float c, float x, float y, String icon, int left, int top, int w, int h) {
        if (TextUtils.isEmpty(icon)) {
            return false;
        }
        // The bitmap is requested at the scaled pixel size, at least 1 by 1; e.g. w 40 at c 1.5
        // asks for 60 pixels.
        int pw = Math.max(1, (int) (w * c));
        int ph = Math.max(1, (int) (h * c));
        Bitmap bitmap;
        boolean recycle;
        // Cached bitmaps belong to the cache and are kept; decoded ones are owned here and
        // recycled once drawn.
        if (placeholderCache != null) {
            bitmap = placeholderCache.get(icon, pw, ph, Bitmap.Config.ARGB_8888);
            recycle = false;
        } else {
            bitmap = TemplateManager.getInstance().decodeBitmapById(templateID, icon, pw, ph, Bitmap.Config.ARGB_8888);
            recycle = true;
        }
        // Returning false lets drawLabel fall back to the label text.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        RectF dst = new RectF(x + left * c, y + top * c, x + (left + w) * c, y + (top + h) * c);
        canvas.drawBitmap(bitmap, null, dst, ICON_PAINT);
        if (recycle) {
            bitmap.recycle();
        }
        return true;
    }
}
