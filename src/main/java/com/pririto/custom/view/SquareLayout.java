/*
 * Forces its size to a square. An exact width wins, then an exact height; otherwise the default
 * width is used for both sides. The RelativeLayout then measures its children with the same exact
 * spec on both axes.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
	private static final String TAG = "SquareLayout";

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		//宽确定
		if (MeasureSpec.EXACTLY == widthMode) {
			setMeasuredDimension(width, width);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			widthMeasureSpec=heightMeasureSpec;
		} else if (MeasureSpec.EXACTLY == heightMode) {//高确定
			setMeasuredDimension(height, height);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
			heightMeasureSpec=widthMeasureSpec;
		} else {
			// getDefaultSize returns the spec's size for AT_MOST, e.g. 500, so the square is
			// 500x500 from the width alone.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
			int width_item = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			widthMeasureSpec=width_item;
			heightMeasureSpec=width_item;
		}
		// Measures the children against the square specs and sets the measured size again from
		// them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
