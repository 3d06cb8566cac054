/*
 * An image view whose measured size comes from a ViewSizeCalculator built from its XML attributes.
 * onMeasure passes the incoming specs to the delegate and hands the specs it returns to the image
 * view's own measuring.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 具有比例大小的ImageView
 *
 */
public class RatioImageView extends AppCompatImageView implements RatioView {
    /**
     * Null when built with the one-argument constructor; setRatio is then ignored, the datum
     * getters return 0, and measuring is unchanged.
     */
    private ViewSizeCalculator ratioDelegate;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioDelegate = ViewSizeCalculator.attach(this, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioDelegate = ViewSizeCalculator.attach(this, attrs, defStyleAttr);
    }

    @Override
    public void setRatio(RatioDatumMode mode, float ratio, float maxLen) {
        if (ratioDelegate != null) {
            ratioDelegate.setRatio(mode, ratio, maxLen);
        }
    }

    /**
     * Lets the delegate set the measured size directly.
     */
    @Override
    public void measureTarget(int width, int height){
        setMeasuredDimension(width,height);
    }

    /**
     * Returns 0 when there is no delegate.
     */
    public float getDatumHeight() {
        if (ratioDelegate == null) {
            return 0;
        }
        return ratioDelegate.getRatioHeight();
    }

    public float getDatumWidth() {
        if (ratioDelegate == null) {
            return 0;
        }
        return ratioDelegate.getRatioWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;

        if (ratioDelegate != null) {
            // The delegate must measure first so the specs read next reflect this pass.
            ratioDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
            widthSpec = ratioDelegate.getWidthSpec();
            heightSpec = ratioDelegate.getHeightSpec();
        }
        super.onMeasure(widthSpec, heightSpec);

    }
}
