/*
 * A FrameLayout that wraps each child added to it in an AutofitTextHelper and keeps the helper so
 * it can be found later by child index or by TextView. The layout reads its own sizeToFit,
 * minTextSize and precision attributes once, in the constructor, and addView hands the same
 * settings to every child. Because every addView overload in ViewGroup ends in the three-argument
 * one overridden here, children inflated from XML are wrapped too.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pririto.liuying.R;

import java.util.WeakHashMap;

public class AutofitTextFrameLayout extends FrameLayout {

    /**
     * Weak keys let a removed child and its helper be collected without any explicit cleanup.
     */
    private WeakHashMap<View,AutofitTextHelper> helperMap = new WeakHashMap<>();

	private boolean sizeToFit;
	private float minTextSize;
	private float precision;

    public AutofitTextFrameLayout(Context context) {
        super(context);

        readAttributes(context,null,0);
    }

    public AutofitTextFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context,attrs,0);
    }

    public AutofitTextFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context,attrs,defStyleAttr);
    }

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		boolean autofit=true;
		// A value of -1 means unset: addView applies min size and precision only when they are
		// positive, so the helper's own defaults stay in place.
		int textSize=-1;
		float pre = -1;

		if (attrs != null) {
			final TypedArray ta =
					context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyleAttr, 0);
			autofit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			textSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize,-1);
			pre = ta.getFloat(R.styleable.AutofitTextView_precision, -1);

			ta.recycle();
		}

		this.sizeToFit = autofit;
		this.minTextSize = textSize;
		this.precision = pre;
	}

	public AutofitTextHelper getHelperAt(int index)
    {
        View child = getChildAt(index);
        return helperMap.get(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Every child must be a TextView. Any other view throws ClassCastException here, after
        // super has already attached it.
        TextView tv = (TextView)child;

        AutofitTextHelper helper = AutofitTextHelper.create(tv).setEnabled(sizeToFit);
        if(precision>0)
            helper.setPrecision(precision);
        if(minTextSize>0)
            helper.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX,minTextSize);

        helperMap.put(tv,helper);
    }

    public AutofitTextHelper getHelper(TextView tv)
    {
        return helperMap.get(tv);
    }
}
