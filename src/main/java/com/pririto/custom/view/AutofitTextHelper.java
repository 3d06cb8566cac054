package com.pririto.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pririto.liuying.R;

import java.util.ArrayList;

/**
 * Shrinks a TextView's text size so the text fits the view's content width within maxLines. While
 * enabled, it refits on every text change and layout change. All sizes are held in pixels.
 */
public class AutofitTextHelper
{
	private static final String TAG = "d";

	private static final boolean DEBUG = false;

	/**
	 * Given in sp. The constructor multiplies it by scaledDensity, so with a scaledDensity of 2.0
	 * this gives 16 px.
	 */
	private static final int DEFAULT_MIN_TEXT_SIZE = 8; // sp
	/**
	 * The size search stops once the gap between its bounds is below this many pixels.
	 */
	private static final float DEFAULT_PRECISION = 0.5f;

	/**
	 * Interface for resize notifications.
	 */
	public interface OnTextSizeChangeListener
	{
		/**
		 * Called when the TextView's text size changes.
		 *
		 * @param newSize The new size the TextView has.
		 * @param oldSize The old size the TextView had.
		 */
		void onTextSizeChange(float newSize, float oldSize);
	}

	// Bounds for auto size text
	private float minTextSize;
	/**
	 * Starts as the view's text size at construction and is the upper bound of the size search.
	 */
	private float maxTextSize;
	// Stop threshold for the size search
	private float precision;

	private TextPaint textPaint;

	private ArrayList<OnTextSizeChangeListener> listeners;

	// Flag for whether or not we should auto size the text
	private boolean enabled;

	/**
	 * The size put back on the view when autofit is disabled. Sizes set by autofit never change
	 * it.
	 */
	private float originalTextSize;

	private TextView textView;

	private int maxLines;
	/**
	 * True only while applyAutofit runs, so that setTextSizeWithUnit ignores calls made during a
	 * refit.
	 */
	private boolean updating = false;

	// Text change listener to resize text to fit within the view
	private TextWatcher textWatcher = new TextChangeWatcher();

	// Re-fits the text when the view's layout changes, since that can affect its width
	private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

	private class TextChangeWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable editable)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			autofit();
		}
	}

	private class LayoutChangeListener implements View.OnLayoutChangeListener
	{

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			autofit();
		}
	}

	/**
	 * maxLines is read from the view once here. Later changes to the view's maxLines take effect
	 * only through setMaxLines.
	 */
	private AutofitTextHelper(TextView view)
	{
		final float density = view.getContext().getResources().getDisplayMetrics().scaledDensity;
		textView = view;
		textPaint = new TextPaint();

		// original size
		setOriginalTextSize(view.getTextSize());

		maxLines = resolveMaxLines(view);
		minTextSize = AutofitTextHelper.DEFAULT_MIN_TEXT_SIZE * density;
		maxTextSize = originalTextSize;

		precision = DEFAULT_PRECISION;
	}

	/**
	 * Method for creating and initializing an AutofitHelper object.
	 *
	 * @param view view to auto fit
	 * @return instance of AutofitHelper
	 */
	public static AutofitTextHelper create(TextView view)
	{
		return createWithStyle(view, null, 0);
	}

	/**
	 * Creates an instance of {@link AutofitTextHelper} by reading the TextView's attributes.
	 *
	 * @param view          the {@link AutofitTextHelper} will operate on
	 * @param set           {@link AttributeSet}
	 */
	public static AutofitTextHelper createFromAttributes(TextView view, AttributeSet set)
	{
		return createWithStyle(view, set, 0);
	}

	/**
	 * Attribute values, when present, override the constructor defaults. Enabling is done last,
	 * after the minimum size and precision are applied.
	 */
	public static AutofitTextHelper createWithStyle(TextView view, AttributeSet set, int defStyleAttr)
	{
		AutofitTextHelper helper = new AutofitTextHelper(view);
		boolean autofit = true;
		if (set != null)
		{
			Context context = view.getContext();
			// The cast truncates, so 16.8 px becomes 16. It is used only as the fallback when the
			// attribute is absent.
			int minTextSizeFromConstructor = (int) helper.getMinTextSize();
			float precisionFromConstructor = helper.getPrecision();
			final TypedArray ta =
				context.obtainStyledAttributes(set, R.styleable.AutofitTextView, defStyleAttr, 0);
			autofit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			int minTextSize =
				ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSizeFromConstructor);
			float precision = ta.getFloat(R.styleable.AutofitTextView_precision, precisionFromConstructor);

			ta.recycle();

			helper.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize)
				.setPrecision(precision);
		}
		helper.setEnabled(autofit);
		return helper;
	}

	/**
	 * Re-sizes the textView to make sure that it fits within the bounds of the view.
	 */
	private void autofit()
	{
		// Sizes before and after are compared, so listeners hear only of a real change.
		final float contextTextSize = textView.getTextSize();

		updating = true;
		applyAutofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
		updating = false;

		final float newTextSize = textView.getTextSize();

		if (newTextSize != contextTextSize)
		{
			notifyTextSizeChanged(newTextSize, contextTextSize);
		}
	}

	/**
	 * Re-sizes the textView to make sure that it fits within the bounds of the view.
	 *
	 * @param textView  text view to auto fit
	 * @param textPaint text paint to use
	 */
	private static void applyAutofit(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision)
	{
		// Do not resize if there is no usable line limit
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE)
		{
			return;
		}

		// This is the content width without padding. It is 0 before the first layout, in which
		// case nothing is resized until the layout listener fires.
		final int width = textView.getWidth() - textView.getPaddingLeft() - textView
			.getPaddingRight();

		if (width <= 0)
		{
			return;
		}

		CharSequence text = textView.getText();

		// Measures the text as displayed, for example after a single-line transformation.
		TransformationMethod method = textView.getTransformationMethod();
		if (method != null)
		{
			text = method.getTransformation(text, textView);
		}

		final Context context = textView.getContext();
		Resources r = Resources.getSystem();
		DisplayMetrics displayMetrics;
		if (context != null)
		{
			r = context.getResources();
		}
		displayMetrics = r.getDisplayMetrics();
		// Copies the view's paint so typeface and style match, without touching the view's own
		// paint.
		textPaint.set(textView.getPaint());
		textPaint.setTextSize(maxTextSize);

		// One line is checked by measured width; more lines by the laid-out line count. If the
		// text fits, the maximum size is applied, which also grows text back after a shorter
		// string.
		if (((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > width)
			|| countLines(text, textPaint, maxTextSize, width, displayMetrics) > maxLines))
		{
			// Searches between 0 and the maximum size.
			maxTextSize = findBestSize(text, textPaint, width, maxLines, 0,
				maxTextSize, precision, displayMetrics);
		}

		// Clamped to the minimum, at which the text may still overflow.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize < minTextSize ?
			minTextSize : maxTextSize);
	}

	/**
	 * Recursive binary search to find the best size for the text.
	 */
	private static float findBestSize(CharSequence text, TextPaint textPaint, float availableSpace, int maxLines, float lowerBound, float upperBound, float precision, DisplayMetrics displayMetrics)
	{
		float mid = (lowerBound + upperBound) / 2;

		// A COMPLEX_UNIT_PX conversion returns mid unchanged, so the search works in pixels.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
			displayMetrics));

		int lines = 1;
		StaticLayout layout = null;

		// For a single line the count is taken as 1, and the width is checked below instead.
		if (maxLines != 1)
		{
			layout = new StaticLayout(text,
				textPaint,
				(int) availableSpace,
				Layout.Alignment.ALIGN_NORMAL,
				1,
				0,
				true);

			lines = layout.getLineCount();
		}

		// Too many lines, so the search shrinks. Once the bound gap is below precision it returns
		// the lower bound.
		if (lines > maxLines)
		{
			if (upperBound - lowerBound < precision)
			{
				return lowerBound;
			}
			return findBestSize(text, textPaint, availableSpace, maxLines, lowerBound, mid,
				precision, displayMetrics);
		}
		else if (lines < maxLines)
		{
			// Fewer lines than allowed, so the search grows.
			return findBestSize(text, textPaint, availableSpace, maxLines, mid, upperBound,
				precision, displayMetrics);
		}

		// With exactly maxLines lines, the widest line decides the direction.
		float maxLineWidth = 0;
		if (maxLines == 1)
		{
			maxLineWidth = textPaint.measureText(text, 0, text.length());
		}
		else
		{
			for (int i = 0; i < lines; i++)
			{
				if (layout.getLineWidth(i) > maxLineWidth)
				{
					maxLineWidth = layout.getLineWidth(i);
				}
			}
		}

		if (upperBound - lowerBound < precision)
		{
			return lowerBound;
		}
		else if (maxLineWidth > availableSpace)
		{
			return findBestSize(text, textPaint, availableSpace, maxLines, lowerBound, mid,
				precision, displayMetrics);
		}
		else if (maxLineWidth < availableSpace)
		{
			return findBestSize(text, textPaint, availableSpace, maxLines, mid, upperBound,
				precision, displayMetrics);
		}

		// Exact width match.
		return mid;
	}

	/**
	 * Uses the same StaticLayout settings as findBestSize (spacing 1, extra 0, include padding),
	 * so both count lines alike.
	 */
	private static int countLines(CharSequence text, TextPaint paint, float size,
		float width, DisplayMetrics displayMetrics)
	{
		// Sets variables to be used for text measurement
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
			displayMetrics));

		// Draws layout with texts to be measured
		StaticLayout layout = new StaticLayout(text,
			paint,
			(int) width,
			Layout.Alignment.ALIGN_NORMAL,
			1,
			0,
			true);

		return layout.getLineCount();
	}

	/**
	 * A single-line transformation means 1 line. Any result of 0 or less, or Integer.MAX_VALUE,
	 * makes applyAutofit skip resizing.
	 */
	private static int resolveMaxLines(TextView view)
	{
		TransformationMethod method = view.getTransformationMethod();
		if (method != null && method instanceof SingleLineTransformationMethod)
		{
			return 1;
		}
		return view.getMaxLines();
	}

	private void notifyTextSizeChanged(float newSize, float oldSize)
	{
		if (listeners == null)
		{
			return;
		}
		for (OnTextSizeChangeListener listener : listeners)
		{
			listener.onTextSizeChange(newSize, oldSize);
		}
	}

	/**
	 * Refits only when the value changes.
	 */
	private void setMinTextSize(float minTextSize)
	{
		if (minTextSize != this.minTextSize)
		{
			this.minTextSize = minTextSize;
			autofit();
		}
	}
	/**
	 * Does not refit. The value is used only when autofit is disabled.
	 */
	private void setOriginalTextSize(float originalTextSize)
	{
		if (this.originalTextSize != originalTextSize)
		{
			this.originalTextSize = originalTextSize;
		}
	}
	private void setMaxTextSize(float maxTextSize)
	{
		if (maxTextSize != this.maxTextSize)
		{
			this.maxTextSize = maxTextSize;
			autofit();
		}
	}
	/**
	 * Sets the original text size, in SP.
	 *
	 * @param size The scaled pixel size.
	 */
	public void setTextSizeSp(float size)
	{
		setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
	}
	/**
	 * Records the size as the original size only; the view's current size is left unchanged.
	 */
	public void setTextSizeWithUnit(int unit,float size)
	{
		if (updating)
		{
			return;
		}

		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null)
		{
			r = context.getResources();
		}

		setOriginalTextSize(android.util.TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
	}
	/**
	 * The list is created on first use. Adding the same listener twice makes it notified twice.
	 */
	public AutofitTextHelper addListener(OnTextSizeChangeListener listener)
	{
		if (listeners == null)
		{
			listeners = new ArrayList<>();
		}
		listeners.add(listener);

		return this;
	}

	/**
	 * Returns the maxLines value that indicates the maximum number of lines that the TextView
	 * will be restricted to.
	 *
	 * @return The maximum number of lines allowed for the associated TextView.
	 */
	public int getMaxLines()
	{
		return maxLines;
	}

	/**
	 * Returns the current maximum text size allowed for the associated TextView.
	 *
	 * @return the current maximum text size allowed.
	 */
	public float getMaxTextSize()
	{
		return maxTextSize;
	}

	/**
	 * Returns the current minimum text size allowed for the associated TextView.
	 *
	 * @return the current minimum text size allowed.
	 */
	public float getMinTextSize()
	{
		return minTextSize;
	}

	/**
	 * Returns the current precision.
	 *
	 * @return value of precision.
	 */
	public float getPrecision()
	{
		return precision;
	}

	/**
	 * Returns the original text size.
	 *
	 * @return value of the original text size.
	 */
	public float getOriginalTextSize()
	{
		return originalTextSize;
	}

	/**
	 * Returns whether auto size is enabled.
	 *
	 * @return true if auto size, false otherwise.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Removes one occurrence.
	 */
	public AutofitTextHelper removeListener(OnTextSizeChangeListener listener)
	{
		if (listeners != null)
		{
			listeners.remove(listener);
		}

		return this;
	}

	/**
	 * If true, resizes text to fit within bounds of view.
	 */
	public AutofitTextHelper setEnabled(boolean enabled)
	{
		// Acts only on a change, so the watchers are never registered twice.
		if (this.enabled != enabled)
		{
			this.enabled = enabled;

			if (enabled)
			{
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutChangeListener);
				autofit();
			}
			else
			{
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutChangeListener);
				// Disabling puts back the original size.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}

		return this;
	}

	/**
	 * Sets the max line when auto fit text. The value should be greater than zero.
	 *
	 * @param lines max line when auto fit text
	 */
	public AutofitTextHelper setMaxLines(int lines)
	{
		// A value of 0 or less makes applyAutofit skip resizing.
		if (maxLines != lines)
		{
			maxLines = lines;
			autofit();
		}

		return this;
	}

	/**
	 * Sets the maximum text size, in SP.
	 *
	 * @param size The scaled pixel size.
	 */
	public AutofitTextHelper setMaxTextSizeSp(float size)
	{
		return setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Sets the maximum text size to the given value, interpreted in the given unit.
	 *
	 * @param unit See {@link TypedValue}, such as {@link TypedValue#COMPLEX_UNIT_PX},
	 * {@link TypedValue#COMPLEX_UNIT_SP}.
	 * @param size The size in the given unit.
	 */
	public AutofitTextHelper setMaxTextSizeWithUnit(int unit, float size)
	{
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null)
		{
			r = context.getResources();
		}

		setMaxTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

		return this;
	}

	/**
	 * Sets the minimum text size, in SP.
	 *
	 * @param size The scaled pixel size.
	 */
	public AutofitTextHelper setMinTextSizeSp(float size)
	{
		return setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Sets the minimum text size to the given value, interpreted in the given unit.
	 *
	 * @param unit See {@link TypedValue}, such as {@link TypedValue#COMPLEX_UNIT_PX},
	 * {@link TypedValue#COMPLEX_UNIT_SP}.
	 * @param size The size in the given unit.
	 */
	public AutofitTextHelper setMinTextSizeWithUnit(int unit, float size)
	{
		Context context = textView.getContext();
		Resources r = Resources.getSystem();

		if (context != null)
		{
			r = context.getResources();
		}
		setMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));

		return this;
	}

	/**
	 * Set the precision to use when calculating text size.
	 */
	public AutofitTextHelper setPrecision(float precision)
	{
		if (this.precision != precision)
		{
			this.precision = precision;
			autofit();
		}

		return this;
	}

}
