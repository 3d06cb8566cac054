/*
 * A RelativeLayout whose measured size comes from a ViewSizeCalculator built from its XML
 * attributes. onMeasure lets the delegate turn the incoming specs into new ones, then lays out
 * children with those.
 */
package com.pririto.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 具有比例大小的RelativeLayout
 *
 */
public class RatioRelativeLayout extends RelativeLayout implements RatioView {
    /**
     * Null when built from code with the one-argument constructor; ratio calls then do nothing and
     * the layout measures normally.
     */
    private ViewSizeCalculator ratioDelegate;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioDelegate = ViewSizeCalculator.attach(this, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioDelegate = ViewSizeCalculator.attach(this, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This constructor builds the delegate with create and the style resource, not with
        // attach.
        ratioDelegate = ViewSizeCalculator.create(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setRatio(RatioDatumMode mode, float ratio, float maxLen) {
        if (ratioDelegate != null) {
            ratioDelegate.setRatio(mode, ratio, maxLen);
        }
    }

    @Override
    public void measureTarget(int width, int height){
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;

        if (ratioDelegate != null) {
            // The delegate measures first; the children are then measured against the specs it
            // produced.
            ratioDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
            widthSpec = ratioDelegate.getWidthSpec();
            heightSpec = ratioDelegate.getHeightSpec();
        }
        super.onMeasure(widthSpec, heightSpec);

    }
}
