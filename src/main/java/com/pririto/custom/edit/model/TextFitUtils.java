/*
 * Chooses a font size that makes label text fit a box, and measures how text lays out at a given
 * size, using Android's StaticLayout and TextPaint. Two search styles are used: bisection between
 * a minimum and maximum size (fitTextSize, fitTextSizeByWidth), and 0.1 steps up then down from
 * the paint's current size (computeFontSize, computeFontSizeVertical, fitHorizontalSize). Every
 * search writes trial sizes into the paint it is given, so that paint keeps whatever size was
 * tried last. resolveTextSize picks between the single-line and row-based searches and stores the
 * result in the TextInfo. TextWrapper splits horizontal text into lines for measureLayout, and
 * measureVerticalText counts vertical columns.
 */
package com.pririto.custom.edit.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.pririto.custom.define.FontManager;

import java.util.ArrayList;

public class TextFitUtils {

    public static final boolean DEBUG = false;

    /**
     * Sample line whose laid-out height computeFontSize compares with the target line height; it
     * mixes a descender letter, ascender letters and a CJK character.
     */
    private static final String SAMPLE_TEXT = "j印lf";
    private static final String SAMPLE_TEXT_WITH_BREAK = "\nj印lf";
    // 用于测量单个字宽的字符
    private static final String WIDTH_SAMPLE_CHAR = "图";
    /**
     * Box sides below this are treated as not yet sized; resolveTextSize tests with <= while the
     * other methods test with <.
     */
    public static final int MIN_BOX_SIZE = 4;// 盒子最小宽高
    public static final int MIN_TEXT_SIZE = 4;//文字边框的最小宽高
    /**
     * Multiplier applied to font metrics and spacing; at 1.0 it leaves every value unchanged.
     */
    private static final float UNIT = 1.0f;
    // 本地字体数据采用不同的倍率计算行高
    static final float LATIN_SPACING_SCALE = 0.7f;
    static final float DEFAULT_SCALE = 1.0f;

    private static final String LOG_TAG = "q";

    /**
     * Descent is the positive distance below the baseline; measureVerticalText subtracts it when
     * it starts a column.
     */
    static float getDescent(TextPaint paint) {
        return UNIT * paint.getFontMetrics().descent;
    }

    /**
     * Ascent is negative, so descent minus ascent is the full glyph band; for example ascent -38
     * and descent 10 give 48, which measureLayout uses as the per-character advance in vertical
     * text.
     */
    static float getFontHeight(TextPaint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return UNIT * (fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * Width of one sample glyph at the paint's current size, rounded up (23.2 becomes 24); the
     * vertical routines use it as a column width, so the stepping loops call it again after each
     * size change.
     */
    static int getCharWidth(TextPaint paint) {
        float[] widths = new float[1];
        paint.getTextWidths(WIDTH_SAMPLE_CHAR, widths);
        return (int) Math.ceil((double) widths[0]);
    }

    /**
     * Bisection: sets the paint to the midpoint of [minSize, maxSize], lays the text out at
     * lineWidth, then recurses into the lower half if there are too many lines or the text is too
     * tall, and into the upper half if there are too few lines or there is room left. Apart from
     * an exact height match, recursion stops only once the interval is narrower than precision,
     * and then minSize is returned. For example, 10..30 tries 20; if that gives 4 lines against
     * maxLine 3, the next call tries 15 in 10..20. The paint is left at the last midpoint, not at
     * the returned size.
     */
    public static float fitTextSize(CharSequence text, TextPaint textPaint, float lineWidth, float contentHeight, int maxLine, float minSize, float maxSize, float precision) {
        float textSize = (minSize + maxSize) / 2;
        textPaint.setTextSize(textSize);
        // Spacing multiplier UNIT, no extra spacing and includepad false, so line bottoms reflect
        // the font metrics alone.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) lineWidth, Layout.Alignment.ALIGN_NORMAL, UNIT, 0.0F, false);
        int lineCount = staticLayout.getLineCount();
        float bottom = 0.0F;
        if (lineCount > maxLine) {
            //when the result of getLineCount is greater than the maxLine, reduce the textSize
            if (maxSize - minSize < precision) {
                return minSize;
            } else {
                return fitTextSize(text, textPaint, lineWidth, contentHeight, maxLine, minSize, textSize, precision);
            }
        } else if (lineCount < maxLine) {
            //when the result of getLineCount is smaller than the maxLine, enlarge the textSize
            if (maxSize - minSize < precision) {
                return minSize;
            }
            return fitTextSize(text, textPaint, lineWidth, contentHeight, maxLine, textSize, maxSize, precision);
        } else {
            //when the result of getLineCount is equals to the maxLine, make sure that the text will not overflows the canvas
            for (int i = 0; i < lineCount; ++i) {
                if (staticLayout.getLineBottom(i) > bottom) {
                    bottom = (float) staticLayout.getLineBottom(i);
                }
            }
            if (maxSize - minSize < precision) {
                return minSize;
            } else if (bottom > contentHeight) {
                //if the biggest text height is greater than the contentHeight, reduce the textSize
                return fitTextSize(text, textPaint, lineWidth, contentHeight, maxLine, minSize, textSize, precision);

            } else if (bottom < contentHeight) {
                //if the biggest text height is smaller than the contentHeight, enlarge the textSize
                return fitTextSize(text, textPaint, lineWidth, contentHeight, maxLine, textSize, maxSize, precision);

            } else {
                // The layout bottom lands exactly on contentHeight, so this midpoint is accepted
                // as it is.
                return textSize;
            }
        }
    }

    /**
     * Same bisection as fitTextSize, but at the target line count it compares the widest line with
     * boxWidth instead of comparing heights. COMPLEX_UNIT_PX makes applyDimension return the size
     * unchanged, so displayMetrics does not scale it.
     */
    public static float fitTextSizeByWidth(CharSequence text, TextPaint textPaint, float boxWidth,
                                           int maxLine, float minSize, float maxSize, float precision, DisplayMetrics displayMetrics) {
        float textSize = (minSize + maxSize) / 2;
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));
        StaticLayout staticLayout = null;
        int count = 1;
        // With maxLine 1 no layout is built and count stays 1, so the equal-count branch runs and
        // the maxLine == 1 test there avoids using the null staticLayout.
        if (maxLine != 1) {
            staticLayout = new StaticLayout(text, textPaint, (int) boxWidth, Layout.Alignment.ALIGN_NORMAL, UNIT, 0.0F, false);
            count = staticLayout.getLineCount();
        }
        if (count > maxLine) {
            //when the result of getLineCount is greater than the maxLine, reduce the textSize
            if (maxSize - minSize < precision) {
                return minSize;
            } else {
                return fitTextSizeByWidth(text, textPaint, boxWidth, maxLine, minSize, textSize, precision, displayMetrics);
            }
        } else if (count < maxLine) {
            //when the result of getLineCount is smaller than the maxLine, enlarge the textSize
            if (maxSize - minSize < precision) {
                return minSize;
            }
            return fitTextSizeByWidth(text, textPaint, boxWidth, maxLine, textSize, maxSize, precision, displayMetrics);

        } else {
            //when the result of getLineCount is equals to the maxLine, make sure that the text will not overflows the canvas
            float wideWidth = 0.0F;

            if (maxLine == 1) {
                // Single-line mode measures the whole text unwrapped, so a text too long for the
                // box pushes the search toward smaller sizes instead of wrapping.
                wideWidth = textPaint.measureText(text, 0, text.length());

            } else {
                // Widest wrapped line; in a wrapped layout this shows how close the text comes to
                // filling the box width.
                for (int i = 0; i < count; i++) {
                    if (staticLayout.getLineWidth(i) > wideWidth) {
                        wideWidth = staticLayout.getLineWidth(i);
                    }
                }
            }
            if (maxSize - minSize < precision) {
                return minSize;
            } else if (wideWidth > boxWidth) {
                //if the biggest text width is greater than the boxWidth, reduce the textSize
                return fitTextSizeByWidth(text, textPaint, boxWidth, maxLine, minSize, textSize, precision, displayMetrics);

            } else if (wideWidth < boxWidth) {
                //if the biggest text width is smaller than the boxWidth, enlarge the textSize
                return fitTextSizeByWidth(text, textPaint, boxWidth, maxLine, textSize, maxSize, precision, displayMetrics);

            } else {

                return textSize;
            }
        }
    }

    /**
     * 根据容器大小，行数，字体等计算字体大小
     *
     * @param paint          画笔
     * @param width          容器宽度
     * @param height         容器高度
     * @param row            行数
     * @param mLetterSpacing 行间距系数
     * @param isVertical     是否竖排
     * @return 计算值
     */
    public static float computeFontSize(TextPaint paint, int width, int height, int row, float mLetterSpacing, boolean isVertical) {
        if (isVertical) //竖排标签
        {
            return computeFontSizeVertical(paint, width, row, mLetterSpacing);
        } else //从左到右排列的标签
        {
            // A non-positive row count is treated as one row.
            if (row <= 0) row = 1;
            float textSize = paint.getTextSize();
            // Rounds the start size to one decimal: 12.345 becomes 123.45, rounds to 123, giving
            // 12.3.
            textSize = Math.round(textSize * 10) / 10.0f;

            // A box too short to measure keeps the current size, never below MIN_TEXT_SIZE.
            if (height < MIN_BOX_SIZE) {
                return textSize > MIN_TEXT_SIZE ? textSize : MIN_TEXT_SIZE;
            }

            // mChildSpacing 1 turns the coefficient into a multiplier, and subtracting 1 leaves
            // the gap as a fraction of one line; coefficient 0.2 gives 0.2, or 1.2*0.7-1 = -0.16
            // for a tall font. With a negative value the lines overlap.
            float mChildSpacing = 1;
            //多行间隔系数
            float lineSpacing = (mLetterSpacing + mChildSpacing)
                    * (isTallFont(paint) ? LATIN_SPACING_SCALE : DEFAULT_SCALE) - 1;
            //文字每一行所占高度
            float lineHeight = height / (row + (row - 1) * lineSpacing);

            // Each row gets height/(rows + gaps): a height of 100 with 3 rows and spacing 0.2
            // gives 100/3.4, about 29.4. The sample is laid out 16 text sizes wide, far wider than
            // its four characters, and its height is compared with that row height.
            StaticLayout staticLayout = new StaticLayout(SAMPLE_TEXT, paint, (int) (16 * textSize),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            int allHeight = staticLayout.getHeight();

            //先放大到超过行高，再逐步缩小到不超过行高
            while (lineHeight > allHeight) {
                textSize += 0.1f;
                paint.setTextSize(textSize);
                staticLayout = new StaticLayout(SAMPLE_TEXT, paint, (int) (16 * textSize),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                allHeight = staticLayout.getHeight();
            }
            while (allHeight > lineHeight) {
                textSize -= 0.1f;
                paint.setTextSize(textSize);
                staticLayout = new StaticLayout(SAMPLE_TEXT, paint, (int) (16 * textSize),
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                allHeight = staticLayout.getHeight();
            }
            //最小为4
            if (textSize < MIN_TEXT_SIZE)
                textSize = MIN_TEXT_SIZE;
            //保留一位小数，向下取整
            return (float) Math.floor(textSize * 10) / 10.0f;
        }
    }

    /*******************************************************************************************/
    /************************************* 水平自适应边框 ****************************************/
    /*******************************************************************************************/

    /**
     * 边框尺寸变化后，文字内容自适应。
     *
     * @param tmpPaint 计算时用的临时画笔
     * @param textInfo 文字信息
     * @param text     文字内容
     * @param width    文字容器宽度
     * @param height   文字容器高度
     * @param rows     行数
     * @return 计算出的文字大小
     */
    public static float resolveTextSize(@NonNull TextPaint tmpPaint, @NonNull TextInfo textInfo, String text, int width, int height, int rows) {

        // A stored measured size takes priority, so later calls do not keep re-fitting and
        // shrinking the text; after that, an unsized box keeps the paint's size, and only
        // otherwise is a size computed.
        if (textInfo.isMeasureSizeValid()) {
            //如果曾经测量过，当前大小，
            //无论什么时候都不能动，否则就会一直缩小，最后很小
            return textInfo.getMeasureSize();
        } else if (width <= MIN_BOX_SIZE || height <= MIN_BOX_SIZE) {
            //标签尺寸还没有确定，无法设定字体
            return tmpPaint.getTextSize();
        } else {
            // Non-positive rows become one row, which also makes the single-line branch below
            // possible.
            if (rows <= 0) rows = 1;
            final boolean mIsVertical = textInfo.isVertical();
            float textSize;
            // Only horizontal single-row labels with a positive minimum size use
            // fitHorizontalSize, which honours that minimum; all other labels go through the
            // row-based computeFontSize. Null text is passed on as an empty string.
            if (textInfo.getSizeMin() > 0 && rows <= 1 && !mIsVertical) {
                textSize = fitHorizontalSize(tmpPaint, width, height, text == null ? "" : text, textInfo.getSizeMin());
            } else {
                textSize = computeFontSize(tmpPaint, width, height, rows, textInfo.getLineSpacing(), mIsVertical);
            }
            //把计算好的字体大小也保存到model里
            textInfo.setSize(textSize);

            return textSize;
        }
    }

    /**
     * Without a TextInfo the result is a default of 12. Otherwise a fresh paint starts at
     * max(size, sizeMin) and always uses computeFontSize; unlike resolveTextSize, it ignores any
     * stored measured size and stores nothing.
     */
    public static float getTextSizeForInfo(TextInfo textInfo, int width, int height, int rows) {
        if (textInfo == null) {
            return 12;
        } else {
            TextPaint tmpPaint = createPaint(textInfo);
            //竖排标签
            final boolean mIsVertical1 = textInfo.isVertical();
            float textSize = computeFontSize(tmpPaint, width, height, rows, textInfo.getLineSpacing(), mIsVertical1);
            return textSize;
        }
    }

    /**
     * 计算垂直排列文字的字体大小
     *
     * @param paint          文字画笔
     * @param width          容器宽度
     * @param row            行数
     * @param mLetterSpacing 行间距系数
     * @return 文字大小
     */
    public static float computeFontSizeVertical(@NonNull TextPaint paint, int width, int row, float mLetterSpacing) {
        // Vertical columns stand side by side across the width: total = charWidth*rows +
        // gap*(rows-1), and the gap comes to charWidth times the coefficient. A char width of 20,
        // 3 columns and coefficient 0.5 give 60 + 10*2 = 80.
        if (row <= 0) row = 1;
        float textSize = paint.getTextSize();
        textSize = Math.round(textSize * 10) / 10.0f;

        if (width < MIN_BOX_SIZE) {
            return textSize > MIN_TEXT_SIZE ? textSize : MIN_TEXT_SIZE;
        }
        float mChildSpacing = 1;
        //多行间隔系数
        float lineSpacing = (mLetterSpacing + mChildSpacing) * UNIT;
        int tmpFontHeight = getCharWidth(paint);
        float tmpAllHeight = tmpFontHeight * row + getSpacingOffset(tmpFontHeight, lineSpacing, 0) * (row - 1);

        //先放大到超过宽度，再逐步缩小到不超过宽度
        while (width > tmpAllHeight) {
            textSize = (float) (textSize + 0.1);
            paint.setTextSize(textSize);
            tmpFontHeight = getCharWidth(paint);
            tmpAllHeight = tmpFontHeight * row + getSpacingOffset(tmpFontHeight, lineSpacing, 0) * (row - 1);
        }
        while (width < tmpAllHeight) {
            textSize = (float) (textSize - 0.1);
            paint.setTextSize(textSize);
            tmpFontHeight = getCharWidth(paint);
            tmpAllHeight = tmpFontHeight * row + getSpacingOffset(tmpFontHeight, lineSpacing, 0) * (row - 1);
        }

        //保留一位小数，向下取整
        textSize = textSize <= MIN_TEXT_SIZE ? MIN_TEXT_SIZE : textSize;
        return (float) Math.floor(textSize * 10) / 10.0f;
    }

    /**
     * 单行标签水平最优缩放
     * 在更改尺寸（内容变多等）时根据minSize判断，保证文字最小字体为多少
     *
     * @param tmpPaint 计算时用的临时画笔
     * @param width    边框宽
     * @param height   边框高
     * @param text     文字内容，可以带回车，只取第一行
     * @param minSize  要求最小不能低于多少，保证文字不太小
     * @return 计算出的文字大小
     */
    public static float fitHorizontalSize(TextPaint tmpPaint, int width, int height, String text, float minSize) {

        // A box too small to measure returns max(MIN_TEXT_SIZE, minSize) without any layout.
        float textSize = MIN_TEXT_SIZE;
        if (width < MIN_BOX_SIZE || height < MIN_BOX_SIZE) {
            textSize = textSize < minSize ? minSize : textSize;
            return textSize;
        }

        // Empty text fits a one-row sample height with no spacing, then is raised to minSize.
        if (TextUtils.isEmpty(text)) {
            textSize = computeFontSize(tmpPaint, width, height, 1, 0f, false);
            textSize = textSize < minSize ? minSize : textSize;
            return textSize;
        } else {
            //只取第一行，不管其它行
            int index = text.indexOf('\r');
            int indexN = text.indexOf('\n');
            if (index > 0 && indexN > 0) {
                index = Math.min(index, indexN);
            } else if (index <= 0) {
                index = indexN;
            }
            String text1 = index > 0 ? text.substring(0, index) : text;

            // The search starts from the paint's current size, rounded to one decimal.
            float textSizeOriginal = tmpPaint.getTextSize();
            textSize = Math.round(textSizeOriginal * 10) / 10.0f;
            boolean needShrink = false;
            boolean needGrow = false;
            StaticLayout staticLayout = new StaticLayout(text1, tmpPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // Shrinks in 0.1 steps while the line wraps or is taller than the box, stopping at
            // minSize; a paint already at or below minSize goes straight to minSize.
            while (staticLayout.getLineCount() > 1 || staticLayout.getHeight() > height) {
                if (textSize <= minSize) {
                    needShrink = true;
                    textSize = minSize;
                    break;
                }
                needShrink = true;
                textSize -= 0.1f;
                tmpPaint.setTextSize(textSize);
                staticLayout = new StaticLayout(text1, tmpPaint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            if (needShrink) {
                // After shrinking, the result is returned without further growth, clamped up to
                // max(MIN_TEXT_SIZE, minSize) and not floored.
                return textSize < Math.max(MIN_TEXT_SIZE, minSize) ? Math.max(MIN_TEXT_SIZE, minSize) : textSize;
            }
            // Growing checks only height: it stops at the first size whose layout reaches the box
            // height, and the step back below gives the last size that stayed under it. The paint
            // keeps the larger size.
            while (staticLayout.getHeight() < height) {
                needGrow = true;
                textSize += 0.1f;
                tmpPaint.setTextSize(textSize);
                staticLayout = new StaticLayout(text1, tmpPaint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            if (needGrow) {
                //最后大了一点
                textSize -= 0.1f;
            }
            if (textSize < Math.max(MIN_TEXT_SIZE, minSize)) {
                textSize = Math.max(MIN_TEXT_SIZE, minSize);
            }
            // Floors to one decimal after clamping to the larger of MIN_TEXT_SIZE and minSize.
            return (float) Math.floor(textSize * 10) / 10.0f;
        }
    }

    /**
     * 这里计算一个标签的适应性字号
     */
    public static float fitInfoHorizontal(TextInfo text, int width, int height, String newText, float minSize) {
        // Builds its own paint from the TextInfo, starting at max(size, sizeMin), so no caller
        // paint is changed by the search.
        TextPaint tmpPaint = createPaint(text);
        return fitHorizontalSize(tmpPaint, width, height, newText, minSize);
    }

    /**
     * Widest line width in the layout, starting from 0.
     */
    public static float maxLineWidth(@NonNull StaticLayout staticLayout) {
        float max = 0;
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            max = Math.max(max, staticLayout.getLineWidth(i));
        }
        return max;
    }

    /**
     * 计算最大行长度
     *
     * @param tmpPaint     计算用画笔
     * @param width        容器宽度
     * @param newText      文字内容
     * @param mTextSizeMin 最小字号
     * @return 最大行长度
     */
    public static float measureMaxLineWidth(TextPaint tmpPaint, int width, String newText, float mTextSizeMin) {
        // TextWrapper first cuts the text, character by character, into pieces that each fit the
        // width; each piece is laid out again and the widest line width is kept.
        float max = 0;
        TextWrapper wrapper = new TextWrapper(width, newText, Layout.Alignment.ALIGN_NORMAL, tmpPaint);
        ArrayList<String> list = wrapper.layoutLines().getLines();
        for (String item : list) {
            StaticLayout staticLayout = new StaticLayout(item, tmpPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            max = Math.max(max, maxLineWidth(staticLayout));
        }
        return max;
    }

    /**
     * The size is clamped to at least MIN_TEXT_SIZE. A shadow is set when any of radius, dx or dy
     * is non-zero and cleared otherwise, and letter spacing is set only when non-zero. The
     * typeface comes from FontManager by font name and style.
     */
    public static TextPaint createTextPaint(float textSize, String mFont,
                                            int mStyle, float mShadowRadius, float mShadowDx, float mShadowDy,
                                            int mShdowColor, float mLetterSpacing) {
        TextPaint paint = new TextPaint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(Math.max(textSize, MIN_TEXT_SIZE));
        paint.setAntiAlias(true);
        if (0 != mShadowRadius || 0 != mShadowDx || 0 != mShadowDy) {
            paint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShdowColor);
        } else {
            paint.clearShadowLayer();
        }

        Typeface typeface = FontManager.getInstance().resolveTypeface(mFont, mStyle);
        paint.setTypeface(typeface);

        if (0 != mLetterSpacing) {
            paint.setLetterSpacing(mLetterSpacing);
        }
        return paint;
    }

    /**
     * 逐个字符填充，不处理英文单词边界。逐个添加字符，查看是否超出边界，用于计算行数。
     */
    static class TextWrapper {

        /**
         * When true, layoutLines ignores maxLines and splits the whole text.
         */
        private final boolean unlimited;

        /**
         * No height budget (maxWidthLines 0), so layoutLines takes lineHeight from the first
         * layout it measures; the line count is unlimited.
         */
        public TextWrapper(int width, @NonNull String str, Layout.Alignment alignment, TextPaint paint) {
            this.width = width;
            this.maxWidthLines = 0;
            this.maxLines = 1;
            this.text = str;
            this.spacingMultiplier = 1.0f;
            this.alignment = alignment;
            this.paint = paint;
            unlimited = true;
        }

        /**
         * maxLines is clamped to at least 1; a positive maxWidthLines makes layoutLines derive
         * lineHeight and lineSpacingExtra from that total height.
         */
        public TextWrapper(int width, int maxWidthLines, int maxLines, @NonNull String text, float spacingMultiplier, Layout.Alignment alignment, TextPaint paint, boolean unlimited) {
            this.width = width;
            this.maxWidthLines = maxWidthLines;
            this.maxLines = Math.max(1, maxLines);
            this.text = text;
            this.spacingMultiplier = spacingMultiplier;
            this.alignment = alignment;
            this.paint = paint;
            this.unlimited = unlimited;
        }

        //输出用
        private final ArrayList<String> lines = new ArrayList<>();

        /**
         * Returns the live list, which each layoutLines call clears and refills.
         */
        public ArrayList<String> getLines() {
            return lines;
        }

        private int width;
        private int maxWidthLines;
        private int maxLines;
        private String text;
        private float spacingMultiplier;
        private Layout.Alignment alignment;

        /**
         * Either derived from maxWidthLines or taken from the first measured layout; once positive
         * it is kept on later layoutLines calls.
         */
        private float lineHeight;
        private float lineSpacingExtra;
        private TextPaint paint;
        //输出用
        private int lineCount;

        public int getLineCount() {
            return lineCount;
        }

        public float getLineHeight() {
            return lineHeight;
        }

        public float getLineSpacingExtra() {
            return lineSpacingExtra;
        }

        /**
         * Splits the text into lines by adding one character at a time and re-laying out the
         * current line until StaticLayout wraps it. This builds one layout per character and does
         * not respect word boundaries.
         */
        public TextWrapper layoutLines() {

            int maxWidthLines = this.maxWidthLines;
            // A total height H split into n lines with multiplier m gives lineHeight = H/(n +
            // (n-1)(m-1)); for H 100, n 3 and m 1.5 that is 25. The remaining 100 - 75 is shared
            // by the 2 gaps as 12.5 each, and with one line the gap is 0.
            if (maxWidthLines > 0) {
                final int maxLines = this.maxLines;
                // 行高
                float mSpacingAdd = lineHeight = maxWidthLines / (float) (maxLines + (maxLines - 1) * (spacingMultiplier - 1));
                // 行间隔, 只有1行时为0
                mSpacingAdd = 1 == maxLines ? 0 :
                        (maxWidthLines - (float) mSpacingAdd * maxLines) / (maxLines - 1);
                lineSpacingExtra = mSpacingAdd;
            }
            lineCount = 0;
            String text = this.text;
            // \r\n and lone \r both become \n, so only \n ends a line below.
            text = text == null ? "" : text.replace("\r\n", "\n").replace("\r", "\n");
            lines.clear();
            //一行一行循环到结束
            while (!TextUtils.isEmpty(text) && text != null) {
                boolean isAddLine = false;
                String p = "";
                //逐个字符填充一行：填满一行或遇到回车为止
                for (int j = 0; j < text.length(); ++j) {
                    char nowChar = text.charAt(j);
                    if ('\n' == nowChar) {
                        isAddLine = true;
                    } else {
                        isAddLine = false;
                    }
                    if (!isAddLine) {
                        p = p + nowChar;
                    }
                    StaticLayout staticLayout = new StaticLayout(p, paint, width,
                            alignment, 1.0f, 0.0f, false);
                    if (lineHeight <= 0) {
                        lineHeight = staticLayout.getHeight();
                    }
                    if (isAddLine) {
                        break;
                    }
                    if (staticLayout.getLineCount() > 1 && p.length() > 0) {
                        //超出边界后退回一个字符
                        p = p.substring(0, p.length() - 1);
                        break;
                    }
                }
                //回车也计入已处理的长度
                int consumed = p.length() + (isAddLine ? 1 : 0);
                // Consuming everything sets text to null, which ends the outer loop.
                if (text.length() > consumed) {
                    text = text.substring(consumed);
                } else {
                    text = null;
                }
                lines.add(p);
                ++lineCount;
                // In limited mode, output stops as soon as maxLines lines exist, even in the
                // middle of the text.
                if (!unlimited && lineCount >= maxLines) {
                    return this;
                }
                //以回车结尾时再加一个空行
                if (text == null && isAddLine) {
                    lines.add("");
                    lineCount++;
                }
                if (!unlimited && lineCount >= maxLines) {
                    return this;
                }
            }
            return this;
        }
    }

    /**
     * Starts at max(size, sizeMin); letter spacing is zeroed for vertical text, because
     * measureLayout applies letterSpace to vertical columns separately. bgColor is set only when
     * non-zero.
     */
    public static TextPaint createPaint(TextInfo textInfo) {
        TextPaint tmpPaint = createTextPaint(Math.max(textInfo.getSize(), textInfo.getSizeMin()), textInfo.getFont(),
                textInfo.getStyle(), textInfo.getRadius(), textInfo.getDx(), textInfo.getDy(),
                textInfo.getShadowColor(), textInfo.isVertical() ? 0 : textInfo.getLetterSpace());
        tmpPaint.setColor(textInfo.getColor());
        if (textInfo.getBgcolor() != 0) {
            tmpPaint.bgColor = textInfo.getBgcolor();
        }
        return tmpPaint;
    }

    /**
     * 测量文字幅面
     * 竖排时返回列数和宽度，横排时返回行数和高度
     *
     * @param paint       文字画笔
     * @param width       容器宽度
     * @param height      容器高度
     * @param text        文字内容
     * @param lineSpacing 行间距系数
     * @param letterSpace 字间距系数
     * @param vertical    是否竖排
     * @return 行数和尺寸
     */
    public static Point measureLayout(TextPaint paint, int width, int height, String text, float lineSpacing, float letterSpace, boolean vertical) {
        // Returns x = line or column count and y = the size across them: height for horizontal
        // text, width for vertical text.
        if (vertical) {
            //竖排模式， 跟容器宽无关，按容器高换列
            float charWidth = getCharWidth(paint);
            // (lineSpacing + 1) - 1 leaves the coefficient, so the column gap is charWidth times
            // lineSpacing.
            float spacingOffset = getSpacingOffset(charWidth, (lineSpacing + 1) * UNIT, 0);
            float charAdvance = getFontHeight(paint);
            // Letter spacing is a fraction of the per-character advance, added between characters
            // in a column.
            float allLetterSpacing = charAdvance * letterSpace;
            float descent = getDescent(paint);
            Point result = measureVerticalText(height, charWidth, spacingOffset,
                    charAdvance, allLetterSpacing, text, descent);
            return result;
        } else {
            //横排模式
            TextWrapper wrapper = new TextWrapper(width, text, Layout.Alignment.ALIGN_NORMAL, paint);
            // The short constructor leaves lineHeight to be taken from the first measured layout;
            // 3 lines at 20.6 each give a height of 61 after truncation, and empty text gives 0.
            wrapper.layoutLines();

            //按行高计算画布高度
            int textHeight = (int) (wrapper.getLineCount() * wrapper.getLineHeight());
            return new Point(wrapper.getLineCount(), textHeight);
        }
    }

    /**
     * Builds a paint from the TextInfo and measures its own text, spacing and orientation inside
     * the given box.
     */
    public static Point measureText(TextInfo item, int width, int height) {
        TextPaint textPaint = createPaint(item);
        return measureLayout(textPaint, width, height, item.getText(), item.getLineSpacing(), item.getLetterSpace(), item.isVertical());
    }

    /**
     * baseSize is the column width, lineHeight the gap between columns and charHeight the
     * per-character advance. A column holds n characters in n*charHeight + (n-1)*letterSpacing -
     * descent.
     */
    static Point measureVerticalText(float height, float baseSize, float lineHeight, float charHeight,
                          float allLetterSpacing, String text, float descent) {
        //文字列数
        int row = 1;
        //竖排文字从上到下放，放不下或遇到回车就换列
        float sumHeight = 0;
        // Starting at -descent - allLetterSpacing makes the first character add no letter spacing.
        // With height 100, advance 30 and descent 8 the running sums are 22, 52 and 82, and a
        // fourth character (112) starts a new column.
        float fixedSumHeight = -descent - allLetterSpacing;//加上最后一个字的底部，字母间需要减去
        boolean columnEmpty = true;
        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);
            boolean anyReturn = c == '\n';
            if (anyReturn) {
                sumHeight = sumHeight + baseSize + lineHeight;
            } else {
                fixedSumHeight += charHeight + allLetterSpacing;
                // The first character of a column is always accepted, even if it alone exceeds the
                // height; this keeps i-- from retrying the same character forever.
                if (fixedSumHeight > height && !columnEmpty) {
                    sumHeight = sumHeight + baseSize + lineHeight;
                    // Steps back so that the character that overflowed is placed again as the
                    // first one in the new column.
                    i--;
                } else {
                    columnEmpty = false;
                    continue;
                }

            }
            // Reached on a newline or an overflow: a new column is counted and its running height
            // is reset. A trailing newline therefore counts an empty extra column.
            row++;
            fixedSumHeight = -descent - allLetterSpacing;
            columnEmpty = true;
        }
        // The width is each column break's baseSize + gap plus the last column's baseSize: 3
        // columns of 20 with a gap of 10 give 60 + 20 = 80. Empty text gives (1, baseSize).
        return (new Point(row, (int) (sumHeight + baseSize)));
    }

    /**
     * Callers pass the coefficient plus 1, so the result is baseSize times the coefficient plus
     * otherSpacing; 24*(1.5-1) gives 12.
     */
    static float getSpacingOffset(float baseSize, float lineSpacing, float otherSpacing) {
        //lineSpacing外部乘以了1
        return baseSize * UNIT * (lineSpacing - 1) + otherSpacing;
    }


    /**
     * True when the ascent-to-descent band exceeds the top-to-bottom band by more than 16% of the
     * ascent-to-descent band. Ascent -50 and descent 20 (70) against top -40 and bottom 15 (55)
     * give 15 > 11.2, so true; computeFontSize then scales line spacing by 0.7.
     */
    public static boolean isTallFont(TextPaint tmpPaint) {
        Paint.FontMetrics fm = new Paint.FontMetrics();
        tmpPaint.getFontMetrics(fm);

        float trueHeight = (fm.bottom - fm.top);

        float lineHeight = (fm.descent - fm.ascent);
        float factor = lineHeight - trueHeight;
        return (factor > lineHeight * 0.16);
    }


    /**
     * 字体度量测试
     *
     * @param typeface 要测试的字体
     * @return 画有各度量线的位图
     */
    public static Bitmap createMetricsBitmap(Typeface typeface) {
        // Draws a sample string at 48px on a white bitmap with the baseline 96px down, logs the
        // metrics, and marks the baseline in red, top in gray, ascent in green, descent in yellow
        // and bottom in magenta. The bitmap is 48*0.7*9, which truncates to 302, by 96+72 = 168
        // pixels.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float charTextSize = 48;
        paint.setTextSize(charTextSize);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = 96;

        float top = 0;
        float baseLineY = top + textHeight;
        float topY = baseLineY + fm.top;
        float ascentY = baseLineY + fm.ascent;
        float descentY = baseLineY + fm.descent;
        float bottomY = baseLineY + fm.bottom;
        Log.d("fontMetrics", "topY     is:" + fm.top);
        Log.d("fontMetrics", "ascentY  is:" + fm.ascent);
        Log.d("fontMetrics", "descentY is:" + fm.descent);
        Log.d("fontMetrics", "bottomY  is:" + fm.bottom);
        Log.d("fontMetrics", "leading  is:" + fm.leading);

        int width = (int) (charTextSize * 0.7 * 9);
        Bitmap extractedBitmap = Bitmap.createBitmap(width, (int) (baseLineY + 72.0), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(extractedBitmap);

        canvas.drawColor(Color.WHITE);

        canvas.drawText("冲印dfgjl12", 0, baseLineY, paint);


        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xffff0000);
        canvas.drawLine(0, baseLineY, canvas.getWidth(), baseLineY, linePaint);

        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, topY, canvas.getWidth(), topY, linePaint);

        linePaint.setColor(Color.GREEN);
        canvas.drawLine(0, ascentY, canvas.getWidth(), ascentY, linePaint);

        linePaint.setColor(Color.YELLOW);
        canvas.drawLine(0, descentY, canvas.getWidth(), descentY, linePaint);

        linePaint.setColor(Color.MAGENTA);
        canvas.drawLine(0, bottomY, canvas.getWidth(), bottomY, linePaint);
        return extractedBitmap;
    }


    /**
     * Each constant from FLAG_1 to FLAG_128 sets one distinct bit of the low byte, so any
     * combination fits in eight bits and a single flag is tested with (flags & FLAG_n) != 0.
     */
    public static class TextFlags {
        public static final int FLAG_NONE = 0x00;
        //按位组合的标志
        public static final int FLAG_1 = 0x01;
        public static final int FLAG_2 = 0x02;
        public static final int FLAG_4 = 0x04;
        public static final int FLAG_8 = 0x08;
        public static final int FLAG_16 = 0x10;
        public static final int FLAG_32 = 0x20;
        public static final int FLAG_64 = 0x40;
        public static final int FLAG_128 = 0x80;
    }
}
