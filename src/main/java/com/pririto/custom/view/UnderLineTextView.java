/*
 * A text view that draws a filled bar of underlineHeight on its bottom edge, spanning the width
 * between the paddings. The colour comes from an XML colour state list and is refreshed on
 * drawable-state changes when that list is stateful. setUnderLine sets the colour and height from
 * code.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.pririto.liuying.R;

public class UnderLineTextView extends AppCompatTextView {
    /**
     * Null when the attribute is absent; the colour then does not follow state.
     */
    private ColorStateList underlineColors;

    /**
     * 0 means no underline is drawn.
     */
    @ColorInt
    private int underlineColor = 0;
    private int underlineHeight;

    private Paint underlinePaint;

    public UnderLineTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public UnderLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = null;
        // Starts from zero, so without attributes nothing is drawn until setUnderLine is called.
        underlineHeight = 0;
        underlineColor = 0;
        // Any exception is printed and the values read so far are kept; finally recycles the
        // TypedArray.
        try {
            underlinePaint = new Paint();
            underlinePaint.setStyle(Paint.Style.FILL);

            if (null != attrs) {
                array = context.obtainStyledAttributes(attrs, R.styleable.UnderLineTextView, defStyle, 0);
                underlineHeight = array.getDimensionPixelSize(R.styleable.UnderLineTextView_underLineHeight, underlineHeight);
                underlineColors = array.getColorStateList(R.styleable.UnderLineTextView_underLineColor);
                if (null != underlineColors) {
                    underlineColor = underlineColors.getDefaultColor();
                }
            }
            underlinePaint.setColor(underlineColor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != array) {
                array.recycle();
            }
        }
    }

    /**
     * A state with no match in the list yields 0, which hides the bar; it redraws only when the
     * colour changes.
     */
    private void updateColorForState() {
        int colorForState = underlineColors.getColorForState(getDrawableState(), 0);
        if (colorForState != underlineColor) {
            underlineColor = colorForState;
            invalidate();
        }

    }

    /**
     * Keeps the state list, so a later state change can replace this colour.
     */
    public void setUnderLine(@ColorInt int uiColor, int height) {
        underlineColor = uiColor;
        underlineHeight = height;
        postInvalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (null != underlineColors && underlineColors.isStateful()) {
            updateColorForState();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制下划线
        if (underlineHeight <= 0 || underlineColor == 0) {
            return;
        }

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (contentWidth > 0 && contentHeight > 0) {
            underlinePaint.setColor(underlineColor);
            int l = getPaddingLeft();
            // The bar covers the bottom rows, inside any bottom padding, e.g. height 40 and
            // thickness 3 fill y 37 to 40.
            int t = getHeight() - underlineHeight;
            canvas.drawRect(l, t, l + contentWidth, t + underlineHeight, underlinePaint);
        }
    }
}
