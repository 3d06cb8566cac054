/*
 * Makes a view keep a fixed width-to-height ratio during measurement. The ratio, and which side is
 * the datum, come from the ViewSizeCalculate XML attributes or from setRatio. The owning view
 * calls onMeasure from its own onMeasure and then passes getWidthSpec and getHeightSpec to
 * super.onMeasure. In between, the calculator asks the target to measure itself through
 * measureTarget, keeps the datum side, and derives the other side from the ratio.
 */
package com.pririto.custom.view;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.pririto.liuying.R;

public final class ViewSizeCalculator<TARGET extends View & RatioView> {

	private final TARGET target;
	private RatioDatumMode datumMode;
	private float ratioWidth = 0;
	private float ratioHeight = 0;
	private int widthSpec;
	private int heightSpec;

	public static <TARGET extends View & RatioView> ViewSizeCalculator attach(TARGET view, AttributeSet attrs) {
		// No default style attribute is used.
		return attach(view, attrs, 0);
	}

	/**
	 * 创建ViewSizeCalculator并绑定到TARGET
	 * 
	 * <pre>
	 *            onMeasure的代码参考如下：
	 *            <code>
	 *            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	 *             this.mSizeCalculator.onMeasure(widthMeasureSpec, heightMeasureSpec);
	 *             super.onMeasure(this.mSizeCalculator.getWidthSpec(), this.mSizeCalculator.getHeightSpec());
	 *             }
	 *             </code>
	 */
	public static <TARGET extends View & RatioView> ViewSizeCalculator attach(TARGET view, AttributeSet attrs,
			int defStyle) {
		// No default style resource is used.
		return create(view, attrs, defStyle, 0);
	}

	/**
	 * 创建ViewSizeCalculator并绑定到TARGET
	 * 
	 * <pre>
	 *            onMeasure的代码参考如下：
	 *            <code>
	 *            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	 *             this.mSizeCalculator.onMeasure(widthMeasureSpec, heightMeasureSpec);
	 *             super.onMeasure(this.mSizeCalculator.getWidthSpec(), this.mSizeCalculator.getHeightSpec());
	 *             }
	 *             </code>
	 */
	public static <TARGET extends View & RatioView> ViewSizeCalculator create(TARGET view, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		ViewSizeCalculator calculator = new ViewSizeCalculator(view, attrs, defStyleAttr, defStyleRes);
		return calculator;
	}

	private ViewSizeCalculator(TARGET view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		this.target = view;
		TypedArray ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.ViewSizeCalculate, defStyleAttr,
				defStyleRes);
		if (ta != null) {
			// A value of 1 selects width and 2 selects height. Any other value, including the
			// default 0, leaves datumMode null, which makes onMeasure pass the specs through
			// unchanged.
			int datum = ta.getInt(R.styleable.ViewSizeCalculate_datumRatio, 0);
			if (datum == 1) {
				this.datumMode = RatioDatumMode.DATUM_WIDTH;
			} else if (datum == 2) {
				this.datumMode = RatioDatumMode.DATUM_HEIGHT;
			}
			this.ratioWidth = ta.getFloat(R.styleable.ViewSizeCalculate_widthRatio, this.ratioWidth);
			this.ratioHeight = ta.getFloat(R.styleable.ViewSizeCalculate_heightRatio, this.ratioHeight);

			ta.recycle();
		}
	}
	
	public float getRatioHeight() {
		return ratioHeight;
	}

	public float getRatioWidth() {
		return ratioWidth;
	}

	public int getHeightSpec() {
		return heightSpec;
	}

	public int getWidthSpec() {
		return widthSpec;
	}
	
	/**
	 * 在{@link View#onMeasure(int, int)}中测量
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.widthSpec = widthMeasureSpec;
		this.heightSpec = heightMeasureSpec;
		// Without a datum, or with a zero ratio side, the incoming specs are used unchanged, so
		// the ratio needs both sides non-zero.
		if (this.datumMode == null || this.ratioWidth == 0 || this.ratioHeight == 0)
			return;

		// getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED; these
		// become the limits given to measureTarget.
		int contentWidth = View.getDefaultSize(0, widthMeasureSpec);
		int contentHeight = View.getDefaultSize(0, heightMeasureSpec);

		((RatioView) target).measureTarget(contentWidth, contentHeight);

		// This relies on measureTarget having set the target's measured size.
		int measuredWidth = target.getMeasuredWidth();
		int measuredHeight = target.getMeasuredHeight();

		if (this.datumMode == RatioDatumMode.DATUM_WIDTH) {
			// With a width datum and a 16:9 ratio, a measured width of 320 gives a height of (320
			// / 16) * 9 = 180; the cast truncates any fraction.
			measuredHeight = (int) ((measuredWidth / this.ratioWidth) * this.ratioHeight);
		} else {
			measuredWidth = (int) ((measuredHeight / this.ratioHeight) * this.ratioWidth);
		}

		// Both specs are EXACTLY, so super.onMeasure takes these sizes as given.
		this.widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
		this.heightSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
	}

	/**
	 * 设置宽高比，并重新布局
	 */
	public void setRatio(RatioDatumMode mode, float width, float height) {
		if (mode == null)
			throw new IllegalArgumentException("RatioDatumMode == null");
		// Identical values return early, which avoids a needless requestLayout.
		if (this.datumMode == mode && this.ratioWidth == width && this.ratioHeight == height)
			return;
		this.datumMode = mode;
		this.ratioWidth = width;
		this.ratioHeight = height;
		this.target.requestLayout();
	}
}
