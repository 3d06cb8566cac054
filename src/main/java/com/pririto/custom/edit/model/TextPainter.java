/*
 * Draws the text held in a TextInfo onto an Android Canvas, inside a box of the configured width
 * and height. draw2 is the public entry point and calls drawWrapped; both drawWrapped and
 * drawFitted hand off to drawVertical when the info is vertical. Each path works on a clone of the
 * info, resolves a text size through TextFitUtils, and reports that size back to the caller's info
 * with setMeasureSize. It then translates to (x, y), scales by c, draws, and restores the canvas.
 * setInfo replaces the info used by later draw2 calls.
 */
package com.pririto.custom.edit.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 文字绘制器
 */
public class TextPainter {
    private static final String TAG = "p";

    private final int width;
    private final int height;
    private final int maxLines;
    private TextInfo info;

    public TextPainter(TextInfo info, int width, int height, int maxLines) {
        this.width = width;
        this.height = height;
        // maxLines is clamped to at least one, so a value of 0 or less becomes 1.
        this.maxLines = Math.max(1, maxLines);
        this.info = info;
    }

    /**
     * 绘制换行文字
     */
    private static void drawWrapped(Canvas canvas, float c, float x, float y,
                                     int width, int height, int maxLines, TextInfo info) {
        if (canvas == null || info == null || TextUtils.isEmpty(info.getText()))
            return;
        final TextInfo texti = info.cloneNew();
        if (texti.isVertical()) {
            drawVertical(canvas, c, x, y, info, width, height, maxLines);
            return;
        }

        // The align value is read as bit flags: bit 1 selects centre, else bit 2 selects opposite,
        // else normal alignment. Bit 8 enables the bottom-offset branch below.
        final Layout.Alignment layoutAlignment = (texti.getAlign() & 1) != 0 ? Layout.Alignment.ALIGN_CENTER :
                ((texti.getAlign() & 2) != 0 ? Layout.Alignment.ALIGN_OPPOSITE :
                        Layout.Alignment.ALIGN_NORMAL);
        final boolean align_justify = (texti.getAlign() & 8) != 0;

        TextPaint paint = TextFitUtils.createPaint(texti);
        // The fitted size is resolved against the whole box and maxLines before any canvas
        // transform, so it is in unscaled box units.
        float textSizePx = TextFitUtils.resolveTextSize(paint, texti, texti.getText(), width, height, maxLines);
        info.setMeasureSize(textSizePx);
        texti.setSize(textSizePx);
        paint.setTextSize(textSizePx);

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(c, c);

        // When TextFitUtils reports a tall font, the line spacing multiplier is reduced to 0.7 of
        // its value.
        final float fontHeight = TextFitUtils.isTallFont(paint) ? 0.7f : 1;
        float lineSpacing = (texti.getLineSpacing() + 1f) * fontHeight;

        // 使用 TextWrapper 获取行信息
        TextFitUtils.TextWrapper wrapper = new TextFitUtils.TextWrapper(
                width, height, maxLines, texti.getText(), lineSpacing, layoutAlignment, paint, false).layoutLines();

        // 获取行高与行距
        float lineHeight = wrapper.getLineHeight();
        float lineSpacingExtra = wrapper.getLineSpacingExtra();
        int fixedLineCount = wrapper.getLineCount();
        ArrayList<String> lines = wrapper.getLines();

        if (lines.isEmpty()) {
            canvas.restore();
            return;
        }

        // 按对齐方式调整垂直偏移
        if (align_justify && fixedLineCount > 0 && fixedLineCount < maxLines) {
            // 底部对齐
            int actualHeight = (int) (fixedLineCount * lineHeight + (fixedLineCount - 1) * lineSpacingExtra);
            if (height - actualHeight > 0) {
                float translateY = height - actualHeight;
                canvas.translate(0, translateY);
            }
        } else if (texti.getSizeMin() > 0 && maxLines == 1) {
            String text = lines.get(0);
            StaticLayout l = new StaticLayout(text, paint, width, layoutAlignment, 1.0f, 0.0f, false);
            int contentHeight = l.getHeight();
            if (height - contentHeight > 0) {
                canvas.translate(0, (height - contentHeight) / 2f);
            }
        }

        // 逐行绘制，手动应用行间距
        for (int i = 0; i < lines.size(); i++) {
            // Each line gets its own save and restoreToCount, so its yOffset does not add to the
            // next line's. Only the block offset from above stays in effect.
            int MoveTmp = canvas.save();

            // 计算该行的偏移位置（包括行间距）
            float yOffset = 0;
            yOffset = (float) i * (lineHeight + lineSpacingExtra);

            canvas.translate(0, yOffset);

            // 创建单行布局进行绘制
            String lineText = lines.get(i);
            // Each wrapped line is laid out alone, with spacing multiplier 1 and no extra, so
            // spacing comes only from yOffset.
            StaticLayout tmp = new StaticLayout(lineText, paint, width, layoutAlignment, 1.0f, 0.0f, false);
            tmp.draw(canvas);

            canvas.restoreToCount(MoveTmp);
        }

        canvas.restore();
    }

    /**
     * 绘制适配尺寸的文本
     */
    private void drawFitted(Canvas canvas, float c, float x, float y) {
        if (canvas == null)
            return;
        if (info == null || TextUtils.isEmpty(info.getText()))
            return;

        TextInfo texti = info.cloneNew();
        if (texti.isVertical()) {
            drawVertical(canvas, c, x, y, info, width, height, maxLines);
            return;
        }

        final int width = this.width;
        final int height = this.height;

        final Layout.Alignment layoutAlignment = (texti.getAlign() & 1) != 0 ? Layout.Alignment.ALIGN_CENTER :
                ((texti.getAlign() & 2) != 0 ? Layout.Alignment.ALIGN_OPPOSITE :
                        Layout.Alignment.ALIGN_NORMAL);
        final boolean align_justify = (texti.getAlign() & 8) != 0;

        TextPaint paint = TextFitUtils.createPaint(texti);
        float textSizePx = TextFitUtils.resolveTextSize(paint, texti, texti.getText(), width, height, maxLines);
        info.setMeasureSize(textSizePx);
        texti.setSize(textSizePx);
        paint.setTextSize(textSizePx);

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(c, c);

        final float fontHeight = TextFitUtils.isTallFont(paint) ? 0.7f : 1;

        StaticLayout layout = new StaticLayout(texti.getText(), paint, width, layoutAlignment,
                (texti.getLineSpacing() + 1.0f) * fontHeight, 0.0f, false);
        String s = texti.getText();
        // Trims one trailing character at a time and rebuilds the layout until it has at most
        // maxLines lines, or one line, or the string is empty. Text wrapping to 3 lines with
        // maxLines 2 loses characters until it wraps to 2.
        while (layout.getLineCount() > 1 &&
                layout.getLineCount() > maxLines &&
                s.length() > 0) {
            s = s.substring(0, s.length() - 1);
            layout = new StaticLayout(s, paint, width, layoutAlignment,
                    (texti.getLineSpacing() + 1.0f) * fontHeight, 0.0f, false);
        }

        // Same bottom and centre offsets as drawWrapped, but measured from the full layout height.
        if (align_justify && layout.getLineCount() > 0 && layout.getLineCount() < maxLines) {
            if (height - layout.getHeight() > 0) {
                canvas.translate(0, height - layout.getHeight());
            }
        } else if (texti.getSizeMin() > 0 && maxLines == 1) {
            if (height - layout.getHeight() > 0) {
                canvas.translate(0, (height - layout.getHeight()) / 2f);
            }
        }

        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制竖文字
     */
    private static void drawVertical(Canvas canvas, float c, float x, float y, TextInfo info, int width, int height, int maxLines) {

        if (canvas == null || info == null)
            return;
        if (TextUtils.isEmpty(info.getText()))
            return;

        TextInfo texti = info.cloneNew();

        // Vertical text is drawn only when flag 0x10 or 0x20 is set; otherwise this method draws
        // nothing.
        if ((texti.getAlign() & 0x10) != 0 || (texti.getAlign() & 0x20) != 0) {
            TextPaint paint = TextFitUtils.createPaint(texti);
            // The vertical font size comes from the box width, the column limit and the line
            // spacing; height is not passed in.
            float textsize = TextFitUtils.computeFontSizeVertical(paint, width, maxLines, texti.getLineSpacing());
            info.setMeasureSize(textsize);
            texti.setSize(textsize);
            paint.setTextSize(textsize);

            canvas.save();
            canvas.translate(x, y);
            canvas.scale(c, c);

            String text = texti.getText();
            float cw = 1;
            float lineSpacing = (texti.getLineSpacing() + 1) * cw;
            float charWidth = TextFitUtils.getCharWidth(paint);
            // xWidth is the gap between columns and is passed as drawVerticalChars' lineSpacing
            // parameter.
            float xWidth = TextFitUtils.getSpacingOffset(charWidth, lineSpacing, 0);

            float fontHeight = TextFitUtils.getFontHeight(paint);

            float spacing = texti.getLetterSpace() * fontHeight;

            drawVerticalChars(canvas, paint, width, height, charWidth, xWidth, fontHeight, spacing, maxLines, text,
                    TextFitUtils.getDescent(paint), texti.getAlign());
            canvas.restore();
        }
    }

    /**
     * 绘制竖文字字符
     */
    private static void drawVerticalChars(Canvas canvas, TextPaint paint,
                                           float width, float height,
                                           float charWidth, float lineSpacing, float fontHeight,
                                           float spacing, int lineLimit,
                                           String text, float dy, int textflag) {
        boolean leftToRight = (textflag & 0x10) != 0;
        boolean bottomToTop = (textflag & 0x40) != 0;
        boolean topToBottom = (textflag & 0x80) != 0;
        // measureVerticalText is called only for flags 0x40 or 0x80, whose column offset below
        // depends on its result.
        Point p = bottomToTop || topToBottom
                ? TextFitUtils.measureVerticalText(height, charWidth, lineSpacing, fontHeight, spacing, text, dy)
                : null;

        Paint.Align align = paint.getTextAlign();
        if (leftToRight) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        // Starting at -dy - spacing means the first character's baseline lands at fontHeight - dy.
        // With fontHeight 40 and dy 8, the first baseline is at 32 and the next at 76.
        float charY = -dy - spacing;
        float charX = leftToRight ? 0 : width;
        // When p.x is below lineLimit, the start column moves by the shortfall times one column
        // step. Example: charWidth 30, gap 10, lineLimit 3, p.x 1 shifts 80.
        if (bottomToTop && p != null && !leftToRight && p.x < lineLimit) {
            charX -= (charWidth + lineSpacing) * (lineLimit - p.x);
        } else if (topToBottom && p != null && leftToRight && p.x < lineLimit) {
            charX += (charWidth + lineSpacing) * (lineLimit - p.x);
        }

        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (leftToRight) {
                // A column counts as outside the box once 90% of a character width would cross the
                // edge.
                if (charX + charWidth * 0.9 > width) {
                    break;
                }
            } else {
                if ((charX - charWidth * 0.9) < 0) {
                    break;
                }
            }
            char ch = text.charAt(i);
            if (ch == '\n') {
                if (leftToRight) {
                    charX += charWidth + lineSpacing;
                } else {
                    charX -= charWidth + lineSpacing;
                }
                charY = -dy - spacing;
                continue;
            }

            charY += fontHeight + spacing;
            //当前文字的底部超出绘制框了，需要另起一列
            if (charY > height) {
                if (leftToRight) {
                    charX += charWidth + lineSpacing;
                } else {
                    charX -= charWidth + lineSpacing;
                }
                charY = -dy - spacing;
                // Decrementing i re-runs the same character, so it is drawn at the top of the new
                // column rather than skipped.
                i--;
                continue;
            }

            canvas.drawText(String.valueOf(ch), charX, charY, paint);
        }

        paint.setTextAlign(align);
    }


    /**
     * 绘制文字
     */
    public void draw2(Canvas canvas, float c, float x, float y) {
        drawWrapped(canvas, c, x, y, width, height, maxLines, info);
    }


    /**
     * The new info is used on the next draw2 call; width, height and maxLines stay fixed from
     * construction.
     */
    public void setInfo(TextInfo info) {
        this.info = info;
    }
}
