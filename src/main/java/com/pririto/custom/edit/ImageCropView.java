/*
 * Shows one photo inside a print-shaped frame and lets the user pan and pinch-zoom it, or tap a
 * date stamp area. The frame is laid out from the view size, the padding attributes and the model
 * size of a PaperModel.ImageComp built from an Asset; viewScale converts model units to pixels.
 * Touch events flow from onTouchEvent into onTouchDown, onTouchMove and onTouchUp, which keep
 * gesture state in fields and write clamped translation and scale back into the comp. onDraw then
 * renders the image, or a fitted whole image in blank mode, followed by the date, a dark mask
 * outside the frame, the border, the popup buttons and a fading grid. setImage must run before
 * anything is drawn or handled, and the frame is recomputed whenever the size changes.
 */
package com.pririto.custom.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.pririto.custom.bean.MessageReceiver;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.edit.model.BitmapCache;
import com.pririto.custom.edit.model.Comp;
import com.pririto.custom.edit.model.CompBitmaps;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.upload.ImageExporter;
import com.pririto.liuying.R;

import java.util.Hashtable;

import util.DatePattern;

/**
 * 图片裁剪控件
 */
public class ImageCropView extends View implements MessageReceiver
{
	private static final String TAG = "ImageCropView";

	/**
	 * 点中后弹出更换图片,旋转图标等边框修改图像按钮
	 */
	public static final int FLAG_NONE = 0;
	/**
	 * Bit flags combined in imageFlag; drawButtons and onTouchUp test each one with a bitwise and.
	 */
	public static final int FLAG_ROTATE = 1;
	public static final int FLAG_CHANGE = 1 << 1;

	private static final int DEFAULT_IMAGE_FLAG = FLAG_ROTATE;

	private static final int GRID_ALPHA_MAX = 153;
	/**
	 * Length of the grid animation in frames; drawGrid counts it down towards 0.
	 */
	private static final int GRID_FADE_FRAMES = 60;
	/**
	 * Target frame interval, used by drawGrid both for the delay before the next redraw and for
	 * how many frames to consume.
	 */
	private static final int FRAME_MS = 16;
	/**
	 * Peak alpha of the grid ramps; GRID_ALPHA_BASE is the floor the middle phases blend towards.
	 */
	private static final int GRID_ALPHA_SCALE = 188;
	private static final int GRID_ALPHA_BASE = 50;
	private static final String AREA_LABEL = "冲印区域";
	/**
	 * fitTextSize grows the label until it is at least this fraction of the frame width.
	 */
	private static final float TEXT_WIDTH_RATIO = 0.4f;
	/**
	 * Three columns and three rows give two interior lines in each direction.
	 */
	private static final int GRID_COLUMNS = 3;
	private static final int GRID_ROWS = 3;

	/**
	 * 长按时间
	 */
	private int longPressTimeout = 500;

	private Paint borderPaint;

	private Paint strokePaint;

	/**
	 * Uniform padding added on every side on top of the per-side paddings. It only gets the
	 * space_20 default when attrs are supplied, and stays 0 when the view is built without attrs.
	 */
	private float framePadding;

	private Paint textPaint;

	/**
	 * 当前图片
	 */
	private PaperModel.ImageComp comp;

	/**
	 * 在图像上外圈留的宽度
	 */
	private float framePaddingLeft;
	private float framePaddingTop;
	private float framePaddingRight;
	private float framePaddingBottom;

	private Bitmap bitmap;

	private Asset asset;

	/**
	 * 保存上一次历史触摸点坐标
	 */
	private final PointF downPoint = new PointF();

	/**
	 * 长按消息处理
	 */
	private final WeakHandler handler = new WeakHandler(this);

	/**
	 * 是否为中断长按
	 */
	private boolean longPressPending;

	/**
	 * Reused to hold the rounded dirty region, so a drag can redraw only the image bounds.
	 */
	private final Rect visibleRect = new Rect();

	/**
	 * Gesture state for the current touch sequence. It is reset to NONE on down and again when the
	 * gesture ends.
	 */
	private TouchModel touchModel = TouchModel.TOUCH_MODEL_NONE;

	/**
	 * Wall-clock time of the down, compared with longPressTimeout on release to detect a tap.
	 */
	private long downTime;

	/**
	 * Set once a pinch has actually zoomed, so later moves keep zooming without rechecking the
	 * slop. It is cleared when the last finger lifts.
	 */
	private boolean moved;

	/**
	 * Highest pointer count seen in the gesture. onTouchMove does nothing while it is 0.
	 */
	private int maxPointers;
	private float spaceSmall;
	/**
	 * Finger distance when the pinch started. The current distance divided by this, times
	 * startScale, gives the new scale.
	 */
	private float pinchStartDistance;
	/**
	 * True while a pinch is scaling; one-finger moves do not pan while it is set.
	 */
	private boolean zoomActive;
	/**
	 * Ratio that fits bitmap pixels to the frame. drawImage computes it lazily while it is 0 or
	 * below, so every change of size, comp or rotation resets it to 0.
	 */
	private float baseScale;

	private boolean dirty;

	/**
	 * Working pan value computed during a gesture; it is clamped before being copied into comp.
	 */
	private final PointF translation = new PointF(0, 0);

	/**
	 * Comp translation at the start of the gesture or pinch; the pan adds the finger delta to it.
	 */
	private final PointF startTranslation = new PointF(0, 0);

	/**
	 * Gesture anchor in view pixels: the down point for a pan, the two-finger midpoint for a
	 * pinch.
	 */
	private final PointF touchCenter = new PointF(0, 0);

	/**
	 * Scratch holder reused by clampTranslation so move events allocate nothing.
	 */
	private final ScaleOffset scaleOffset = new ScaleOffset(0, new PointF(0, 0));

	/**
	 * On-screen print frame in view pixels. It is empty when there is no comp or the view is too
	 * small.
	 */
	private final RectF frameRect = new RectF();
	/**
	 * Date stamp area relative to the top-left of frameRect; hitRect is the same area in view
	 * coordinates.
	 */
	private final RectF dateRect = new RectF();
	private OnEditListener listener;
	/**
	 * True when the down landed in hitRect. The rest of that gesture only waits for an up inside
	 * hitRect to report onDateClick.
	 */
	private boolean pressedInFrame;

	/**
	 * 图片显示比例
	 */
	private float viewScale = 1.0f;
	private final RectF hitRect = new RectF();
	private final RectF contentRect = new RectF();

	/**
	 * Returned by getChooseRect and overwritten on each call, so every caller shares this one
	 * instance.
	 */
	private final Rect chooseRect = new Rect();

	/**
	 * Filtering smooths the scaled and rotated bitmaps; it is shared by all instances.
	 */
	private static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * 手势操作
	 */
	private enum TouchModel
	{
		/**
		 * 无模式
		 */
		TOUCH_MODEL_NONE,
		/**
		 * 拖伸模式
		 */
		TOUCH_MODEL_MOVE,
		/**
		 * 缩放模式
		 */
		TOUCH_MODEL_ZOOM,
		/**
		 * 点击
		 */
		TOUCH_MODEL_CLICK,
		/**
		 * 长按点击
		 */
		TOUCH_MODEL_LONG_CLICK,
		/**
		 * 切换图
		 */
		TOUCH_MODEL_SWITCH,
		/**
		 * 更换区域图标或图片
		 */
		TOUCH_MODEL_CHANGE,
		/**
		 * 旋转区域图标
		 */
		TOUCH_MODEL_ROTATE;
	}

	private float strokeWidth = 12;

	/**
	 * The grid is drawn while gridVisible is set and frames remain.
	 */
	private boolean gridVisible;
	private int gridFadeFrames = GRID_FADE_FRAMES;
	private Paint gridPaint;

	/**
	 * 最大缩放
	 */
	private float maxScale = 1;
	/**
	 * 最小缩放
	 */
	private float minScale = 1;

	/**
	 * Ensures the software layer is applied once on the first draw, in addition to initView.
	 */
	private boolean layerTypeSet = false;
	/**
	 * 当前比例值
	 */
	private float currentScale = 1f;
	/**
	 * 图像原比例值
	 */
	private float startScale = 1f;
	/**
	 * 是否允许随手势平移
	 */
	private boolean allowOverDrag = true;

	private boolean zoomEnabled = true;

	/**
	 * ViewConfiguration.getTouchSlop()
	 */
	private int touchSlop = 5;

	/**
	 * mutate gives this instance its own drawable state before its bounds are set.
	 */
	private NinePatchDrawable popupBackground;

	/**
	 * Gap around the popup icons and also the extra hit margin used by isInsideRect.
	 */
	private int buttonPadding;

	private Drawable changeDrawable;

	private Drawable rotateDrawable;

	/**
	 * Popup rectangle. Its size is fixed in initView, and layoutButtons only moves it.
	 */
	private Rect buttonBounds;

	private Rect changeRect;

	private Rect rotateRect;

	private boolean showingButtons;

	/**
	 * Starts as FLAG_NONE, so a tap shows no popup until setImageFlag sets a bit.
	 */
	private int imageFlag;

	private float defaultFramePadding = 0;
	private Paint whitePaint = null;
	private boolean unusedFlag2 = false;
	private Matrix tempMatrix = new Matrix();

	/**
	 * Chains with null attrs, which leaves framePadding and the per-side paddings at 0.
	 */
	public ImageCropView(final Context context)
    {
        this(context, null);
    }

	/**
	 * Divides view pixels by viewScale to get model units before asking the comp. At viewScale
	 * 0.5, a touch at (100,40) tests (200,80).
	 */
	private boolean containsPoint(Comp comp, float x, float y) {
		if (comp == null) {
			return false;
		}
		float viewScale = getViewScale();
		return comp.contains(x / viewScale, y / viewScale);
	}

	/**
	 * Rejects an empty or inverted rect, otherwise grows it by buttonPadding on every side; left
	 * and top are inclusive, right and bottom exclusive. With a rect spanning 100..148 and padding
	 * 20, x is accepted from 80 to 167.
	 */
	private boolean isInsideRect(Rect area, int x, int y) {

		if (area.left >= area.right || area.top >= area.bottom) {
			return false;
		}

		// 使区域更容易点上
		int diff = buttonPadding;

		return (x >= (area.left - diff) && x < (area.right + diff))
				&& (y >= (area.top - diff) && y < (area.bottom + diff));
	}

	/**
	 * Adds 90 degrees and resets to 0 once 360 is reached, so 270 becomes 0. baseScale is reset
	 * because the fit ratio depends on the rotation, and clampComp re-fits the scale and
	 * translation.
	 */
	private void rotateNinety() {
		PaperModel.ImageComp compMat = comp;

		if(compMat != null) {
			compMat.degree += 90;
			if(compMat.degree >= 360) {
				// return to 0
				compMat.degree = 0;
			}

			// degree change and also compScale change, so translation need limit adjust
			baseScale = 0;
			clampComp(compMat);
		}
	}

	/**
	 * compMat的位置或大小有修改;
	 * @param comp
	 * @param ev {@link OnEditListener#EVENT_TAP}、{@link OnEditListener#EVENT_LONG_PRESS}、{@link OnEditListener#EVENT_SWAP}、{@link OnEditListener#EVENT_SWITCH}、{@link OnEditListener#EVENT_DELETE}
	 */
	private void notifyCompEdited(final PaperModel.ImageComp comp, final int ev, final int x, final int y)
	{
		if(comp == null || listener == null) {
			return;
		}

		switch(ev) {
			case OnEditListener.EVENT_ROTATE:
				break;
			case OnEditListener.EVENT_SWITCH:
				post(new Runnable() {
					@Override
					public void run() {
						if(listener != null) {
							listener.onEdit(comp, x, y);
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * 逐步增大文字大小,直到提示文字宽度达到裁剪框宽度的40%
	 */
	private void fitTextSize()
	{
		if(frameRect != null && !frameRect.isEmpty()) {
			float freeSize = frameRect.width() * TEXT_WIDTH_RATIO;
			float textSize = textPaint.getTextSize();
			// One slot per character of the four-character label, filled by getTextWidths.
			float[] width = new float[4];
			do {
				textPaint.setTextSize(textSize);
				textSize++;
				float charWidth = measureTextWidth(width);
				if(charWidth >= freeSize) {
					break;
				}
			}while(true);
		}
	}

	/**
	 * 建立点击区域
	 * @param x
	 * @param y
	 */
	private void layoutButtons(int x, int y)
	{
		if(comp != null) {
			float scaled = frameRect.width() / comp.width;

			x = (int)(frameRect.left + (comp.left + comp.width/2) * scaled);
			y = (int)(frameRect.top + (comp.top + comp.height/2) * scaled);

			// Subtracting half the popup size centres the popup on that point.
			x = x - buttonBounds.width()/2;
			y = y - buttonBounds.height()/2;
		}

		buttonBounds.set(x, y, x + buttonBounds.width(), y + buttonBounds.height());

		x = buttonBounds.left + buttonPadding;
		y = buttonBounds.top + buttonPadding/2;
		changeRect.set(x, y, x + changeDrawable.getIntrinsicWidth(), y + changeDrawable.getIntrinsicHeight());

		x = changeRect.right + buttonPadding;
		y = changeRect.top;
		rotateRect.set(x, y, x + rotateDrawable.getIntrinsicWidth(), y + rotateDrawable.getIntrinsicHeight());
	}

	public ImageCropView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

	public ImageCropView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

	/**
	 * Reads the touch settings, dimensions, paints and popup drawables first, and the styled
	 * attributes last.
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle)
	{
		// 设置View绘制方式为软件绘制
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// For example, a system timeout of 500 ms gives 400 ms.
		longPressTimeout = ViewConfiguration.getLongPressTimeout() * 4/5;
		spaceSmall = (getResources().getDimensionPixelOffset(
				R.dimen.space_2));

		// 填充背景色
		{
			whitePaint = new Paint();
			whitePaint.setColor(Color.WHITE);
		}

		// 图片框线
		{
			float strokeWidth = getResources().getDimension(R.dimen.space_1);

			borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(strokeWidth);
			borderPaint.setColor(Color.WHITE);

			gridPaint = new Paint();
			gridPaint.setColor(Color.WHITE);
			gridPaint.setStyle(Paint.Style.STROKE);
			gridPaint.setStrokeWidth(strokeWidth);
		}

		{
			textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		{
			strokePaint = new Paint();
			strokePaint.setColor(Color.GREEN);
			strokePaint.setStyle(Paint.Style.STROKE);
		}

		{
			defaultFramePadding = getResources().getDimension(R.dimen.space_20);
			buttonPadding = getResources().getDimensionPixelSize(R.dimen.space_10);

			// The cast requires edit_popup_bg to resolve to a nine-patch.
			popupBackground = (NinePatchDrawable)getResources().getDrawable(R.drawable.edit_popup_bg).mutate();
			changeDrawable = getResources().getDrawable(R.drawable.change_photo);
			rotateDrawable = getResources().getDrawable(R.drawable.rotate_photo);
			changeRect = new Rect(0, 0, changeDrawable.getIntrinsicWidth(), changeDrawable.getIntrinsicHeight());
			rotateRect = new Rect(0, 0, rotateDrawable.getIntrinsicWidth(), rotateDrawable.getIntrinsicHeight());

			// Popup size is padding + change + padding + rotate + padding wide and padding + icon
			// + padding high. Two 48 px icons with 20 px padding give 156 × 88.
			buttonBounds = new Rect(0, 0,
					buttonPadding + changeRect.width() + buttonPadding + rotateRect.width() + buttonPadding,
					buttonPadding + changeRect.height() + buttonPadding);

			imageFlag = FLAG_NONE;
		}

		TypedArray a = null;
		try
        {
			// Without attrs, every frame padding stays 0.
			if(attrs != null) {
				a = context.obtainStyledAttributes(attrs, R.styleable.ImageCropView, defStyle, 0);
				framePadding = a.getDimension(R.styleable.ImageCropView_framePadding, defaultFramePadding);

				framePaddingLeft = a.getDimension(R.styleable.ImageCropView_framePaddingLeft, 0f);
				framePaddingTop = a.getDimension(R.styleable.ImageCropView_framePaddingTop, 0f);
				framePaddingRight = a.getDimension(R.styleable.ImageCropView_framePaddingRight, 0f);
				framePaddingBottom = a.getDimension(R.styleable.ImageCropView_framePaddingBottom, 0f);
			}
        }
        catch (Exception e)
        {
            // On failure the trace is printed and the fields already read keep their values.
            e.printStackTrace();
        }finally {
			if(a != null) {
				// Recycling in finally returns the TypedArray even when reading throws.
				a.recycle();
			}
		}
	}

	/**
	 * Sums the per-character widths of the label at the paint's current text size.
	 */
	private float measureTextWidth(@NonNull float[] widths)
	{
		String text = AREA_LABEL;
		textPaint.getTextWidths(text, widths);
		float total = 0.0f;
		for(float width : widths)
		{
			total += width;
		}

		return total;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	//图像的缩放比例
	private static class ScaleOffset
	{
		private float scale;
		private PointF offset;

		private ScaleOffset(float scaleZoom, PointF offset)
		{
			this.scale = scaleZoom;
			this.offset = offset;
		}
	}

	/**
	 * 两点间的距离
	 */
	private float distance(final float x1, final float x2, final float y1, final float y2)
	{
		final float x = x1 - x2;
		final float y = y1 - y2;
		return (float)Math.sqrt(x * x + y * y);
	}

	// 刷新图片所在区域
	private void invalidateComp()
	{
		if(comp != null) {
			if(TouchModel.TOUCH_MODEL_SWITCH == touchModel) {
				postInvalidate();
			} else if(comp.canvasAngle != 0){
				//拖动时,不修改增加区域;直接全屏重绘
				postInvalidate();
			}else {
				//拖动时,减小重绘范围
				float viewScale = getViewScale();
				comp.getScaleBoundsF(viewScale).round(visibleRect);
				invalidate(visibleRect);
			}
		}else {
			invalidate();
		}
	}

	private float getViewScale()
	{
		return viewScale;
	}

	//touch down时,准备拖动
	private boolean onTouchDown(final MotionEvent event)
	{
		if(showingButtons) {
			if(isInsideRect(changeRect, (int)event.getX(), (int)event.getY())) {
				touchModel = TouchModel.TOUCH_MODEL_CHANGE;
				return true;
			}else if(isInsideRect(rotateRect, (int)event.getX(), (int)event.getY())) {
				touchModel = TouchModel.TOUCH_MODEL_ROTATE;
				return true;
			} else {
				showingButtons = false;
				postInvalidate();
				return true;
			}
		}

		int pointerCount = event.getPointerCount();

		touchModel = TouchModel.TOUCH_MODEL_NONE;

		if(hitRect.contains(event.getX(), event.getY())) {
			pressedInFrame = true;
			return true;
		}
		pressedInFrame = false;

		//获取手指按下坐标
		downPoint.set(event.getX(), event.getY());
		if(comp == null)
		{
			//已经打开界面,但是编辑区域是空时,仍处于可编辑状态;
			return true;
		}

		// Resetting both scales from the comp lets a pan that never zooms write the unchanged
		// scale back.
		startScale = currentScale = comp.scale;
		dirty = true;
		downTime = System.currentTimeMillis();

		// Stops a scrolling parent from stealing the drag once it starts on the image.
		getParent().requestDisallowInterceptTouchEvent(true);

		maxPointers = Math.max(maxPointers, pointerCount);
		if(pointerCount >= 2)
		{
			if(this.comp == null) {
				return true;
			}

			if(zoomEnabled) {
				touchModel = TouchModel.TOUCH_MODEL_ZOOM;
				pinchStartDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));

				startTranslation.set(comp.tranX, comp.tranY);

				touchCenter.set((event.getX(0) + event.getX(1))/2, (event.getY(0) + event.getY(1))/2);

				updateScaleLimits();
			} else {
				//维持move模式
				maxPointers = 0;
			}

			//取消长按
			handler.removeMessages(1);

		}else if(!longPressPending){
			if(this.comp == null ) {
				return true;
			}
			startTranslation.set(comp.tranX, comp.tranY);
			touchCenter.set(event.getX(), event.getY());

			//将此任务加入消息队列，同时设置了它的延迟时间;
			handler.sendEmptyMessageDelayed(1, longPressTimeout);
		}

		//执行绘图 移动模式
		invalidateComp();
		return true;
	}

	private void updateScaleLimits()
	{
		final PaperModel.ImageComp curMat = comp;

		if(curMat == null) {
			minScale = 1;
			maxScale = 1;
		}else {
			minScale = curMat.getMinScale();
			maxScale = curMat.getMaxScale();
		}
	}

	// 拖动和缩放
	private boolean onTouchMove(final MotionEvent event)
	{
		if(this.comp == null) {
			return true;
		}

		if(touchModel == TouchModel.TOUCH_MODEL_CHANGE ||
				touchModel == TouchModel.TOUCH_MODEL_ROTATE) {
			return true;
		}

		if(pressedInFrame) {
			return true;
		}
		int pointerCount = event.getPointerCount();
		if(maxPointers > 0) {
			if(pointerCount >= 2)
			{
				// A second finger arrives as ACTION_POINTER_DOWN, which onTouchEvent does not
				// route, so the pinch is set up here on the first two-finger move.
				if(touchModel != TouchModel.TOUCH_MODEL_ZOOM) {
					pinchStartDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
					startTranslation.set(comp.tranX, comp.tranY);
					touchCenter.set((event.getX(0) + event.getX(1))/2, (event.getY(0) + event.getY(1))/2);

					updateScaleLimits();

					touchModel = TouchModel.TOUCH_MODEL_ZOOM;
				}
				float scaledDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
				float scaledX = (event.getX(0) + event.getX(1))/2;
				float scaledY = (event.getY(0) + event.getY(1))/2;

				//如果以两指中心点为中心放大,那么中心点是不动的,所以只知道放大倍数还不行,还得算出位移

				boolean cancel = true;
				if(zoomEnabled)
				{
					// Zooming starts only after the midpoint moves, or the finger distance
					// changes, by more than the slop, or after an earlier zoom. With a slop of 16,
					// fingers going from 300 to 310 px apart do not start it yet.
					cancel = !(distance(touchCenter.x, scaledX, touchCenter.y, scaledY) > touchSlop
							|| Math.abs(scaledDistance - pinchStartDistance) > touchSlop
							|| moved);
				}
				if(!cancel) {
					//表示进入了缩放状态
					zoomActive = true;
					moved = true;

					// Going from 300 to 450 px apart with startScale 1.2 gives 1.8, then the
					// result is capped at maxScale.
					currentScale = scaledDistance / pinchStartDistance * startScale;
					currentScale = Math.min(maxScale, currentScale);

					// At or below the minimum, the pinch is rebased on the current fingers with
					// minScale as the start. Spreading again then grows from the minimum, and the
					// translation stays where the comp is.
					if(currentScale <= minScale) {
						//缩小到极致; reviser pinchStartDistance touchCenter startTranslation
						pinchStartDistance = scaledDistance;
						startScale = minScale;

						touchCenter.set(scaledX, scaledY);
						translation.set(comp.tranX, comp.tranY);
						startTranslation.set(translation);
					}
					else if(allowOverDrag)
					{
						//这部操作是按照两指中心点放大缩小,已经自带了平移;
						//当然,这里可以选择不平移

						float scaleTranslateX = touchCenter.x - startTranslation.x;
						float scaleTranslateY = touchCenter.y - startTranslation.y;

						//缩放后位移
						translation.x = scaledX - scaleTranslateX * (currentScale / startScale);
						translation.y = scaledY - scaleTranslateY * (currentScale / startScale);

					}
					else{
						translation.x = 0;
						translation.y = 0;
					}

					// Clamping may change both currentScale and translation before they are copied
					// into the comp.
					clampTranslation(comp, false);

					comp.tranX = translation.x;
					comp.tranY = translation.y;
					comp.scale = currentScale;

					invalidateComp();

					return true;
				}
			} else if(zoomActive || (touchModel == TouchModel.TOUCH_MODEL_SWITCH)) {
				//使用两指只允许缩放，不允许拖动
			} else {
				//表示进入了拖动状态

				float scale = getViewScale();

				// Dividing by viewScale puts the offsets in model units: a 10 px move at viewScale
				// 0.5 is 20 units.
				float offsetX = Math.abs(event.getX() - touchCenter.x) / scale;
				float offsetY = Math.abs(event.getY() - touchCenter.y) / scale;

				if(TouchModel.TOUCH_MODEL_MOVE == touchModel
						|| offsetX > touchSlop
						|| offsetY > touchSlop
						|| moved) {

					touchModel = TouchModel.TOUCH_MODEL_MOVE;

					// With a start of 30, a 40 px finger move and viewScale 0.5, translation.x
					// becomes 110.
					translation.x = startTranslation.x + (event.getX() - touchCenter.x) / scale;
					translation.y = startTranslation.y + (event.getY() -  touchCenter.y) / scale;

					clampTranslation(comp, false);

					if(!allowOverDrag) {
						translation.x = startTranslation.x;
						translation.y = startTranslation.y;
						getParent().requestDisallowInterceptTouchEvent(false);
					}

					comp.tranX = translation.x;
					comp.tranY = translation.y;
					comp.scale = currentScale;
					invalidateComp();

					return true;
				}
			}
		}

		// Falls back to the default View handling when no pan or zoom applied.
		return super.onTouchEvent(event);
	}

	// 处理拖动事件,指针离开屏幕事件以及缩放事件
	private boolean onTouchUp(final MotionEvent event)
	{
		if(pressedInFrame) {
			pressedInFrame = false;

			if(hitRect.contains(event.getX(), event.getY()))
			{
				if(listener != null) {
					listener.onDateClick(asset);
				}
			}

			return true;
		}

		int pointerCount = event.getPointerCount();

		// Cancels any pending long press.
		handler.removeMessages(1);

		if(touchModel == TouchModel.TOUCH_MODEL_CHANGE) {
			touchModel = TouchModel.TOUCH_MODEL_NONE;
			// The change action fires only if the finger lifts still inside the icon, with
			// padding.
			if(isInsideRect(changeRect, (int)event.getX(), (int)event.getY())) {
				showingButtons = false;
				notifyCompEdited(comp, OnEditListener.EVENT_SWITCH, (int)event.getX(), (int)event.getY());
			}
			postInvalidate();
			return true;
		} else if(touchModel == TouchModel.TOUCH_MODEL_ROTATE) {
			touchModel = TouchModel.TOUCH_MODEL_NONE;
			if(isInsideRect(rotateRect, (int)event.getX(), (int)event.getY())) {
				notifyCompEdited(comp, OnEditListener.EVENT_ROTATE, (int)event.getX(), (int)event.getY());
				// EVENT_ROTATE is passed on, but notifyCompEdited does not forward it, so the
				// rotation itself happens here.
				rotateNinety();
			}
			postInvalidate();
			return true;
		}

		if(this.comp == null)
		{
			//已经打开界面,但是编辑区域是空时,仍处于可编辑状态
			touchModel = TouchModel.TOUCH_MODEL_NONE;
			return true;
		}

		if(touchModel == TouchModel.TOUCH_MODEL_SWITCH) {
			touchModel = TouchModel.TOUCH_MODEL_NONE;

			return true;
		}

		//单击
		if(TouchModel.TOUCH_MODEL_NONE == touchModel) {
			int x=(int)event.getX();
			int y=(int)event.getY();

			if( ((System.currentTimeMillis() - downTime) < longPressTimeout)
					&& (comp != null)){
				//弹出更换和旋转按钮
				if(((imageFlag & FLAG_CHANGE) != 0)
						||((imageFlag & FLAG_ROTATE) != 0)) {
					layoutButtons(x, y);
					showingButtons = true;
				}
			}

			touchModel = TouchModel.TOUCH_MODEL_NONE;

			postInvalidate();

			return true;
		}

		if(longPressPending){
			longPressPending = false;
		}

		// getPointerCount on ACTION_POINTER_UP still counts the lifting finger, so 2 means one
		// finger will remain. The pan is then rebased on that finger: if index 1 lifted, finger 0
		// stays.
		if(maxPointers > 0 && (zoomActive || moved)) {
			if(zoomActive && (pointerCount == 2)) {
				moved = true;
				startTranslation.set(translation.x, translation.y);
				if(event.getActionIndex() == 1) {
					touchCenter.set(event.getX(0), event.getY(0));
				} else {
					touchCenter.set(event.getX(1), event.getY(1));
				}
			}
			if(pointerCount < 3) {
				zoomActive = false;
			}

			// When the last finger lifts, the whole gesture state is cleared.
			if(pointerCount < 2)
			{
				moved = false;

				maxPointers = 0;
			}

			touchModel = TouchModel.TOUCH_MODEL_NONE;

			postInvalidate();

			return true;
		}

		if(pointerCount == 1) {
			zoomActive = false;
			moved = false;

			maxPointers = 0;
		}

		touchModel = TouchModel.TOUCH_MODEL_NONE;

		postInvalidate();

		return true;
	}

	/**
	 * Used only for print layout 1. It fills the frame white, fits the whole bitmap centred inside
	 * it, and rotates it about the frame centre. For 90 or 270 degrees it fits into the swapped
	 * box, so an 800×600 frame uses 600×800 before rotating.
	 */
	private void drawBlankImage(Canvas canvas, Bitmap bm, Asset asset, RectF dr)
	{
		if(canvas != null && asset != null && bm != null && dr != null && !dr.isEmpty())
		{
			if(1 == asset.getPrintLayout()){

				int restoreCount = canvas.getSaveCount();

				//填充背景色,恢复图片留出白边;
				canvas.drawRect(dr, whitePaint);

				{
					Matrix matrix = new Matrix();
					RectF dst = new RectF(0, 0, dr.width(), dr.height());
					if(90 == asset.getOrientation() || 270 == asset.getOrientation()) {
						dst.set(0, 0, dr.height(), dr.width());
					}
					matrix.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), dst, Matrix.ScaleToFit.CENTER);
					matrix.postTranslate(dr.centerX() - dst.centerX(), dr.centerY() - dst.centerY());
					matrix.postRotate(asset.getOrientation(), dr.centerX(), dr.centerY());
					canvas.drawBitmap(bm, matrix, BITMAP_PAINT);
				}

				canvas.restoreToCount(restoreCount);
			}
		}
	}

	/**
	 * startNanos is taken by onDraw just before this call, so the elapsed time covers only the
	 * grid drawing. The frame count drops by the whole 16 ms intervals elapsed, at least one, and
	 * the next redraw waits for the rest of the interval. A 5 ms draw consumes 1 frame and waits
	 * 11 ms; a 40 ms draw consumes 2 and waits 0.
	 */
	private void drawGrid(Canvas canvas, long startNanos) {
		if(!gridVisible || frameRect == null || frameRect.isEmpty()) {
			gridVisible = false;
			gridFadeFrames = 0;
			return ;
		}

		if(gridFadeFrames <= 0) {
			gridVisible = false;
			gridFadeFrames = 0;
			return ;
		}

		final int alpha = computeGridAlpha(gridFadeFrames);

		gridPaint.setAlpha(alpha);
		canvas.drawRect(frameRect, gridPaint);
		float cellWidth = frameRect.width() / GRID_COLUMNS;
		float cellHeight = frameRect.height() / GRID_ROWS;
		for(int i=1; i<GRID_COLUMNS; i++) {
			float x = frameRect.left + i * cellWidth;
			canvas.drawLine(x, frameRect.top, x, frameRect.bottom, gridPaint);
		}
		for(int i=1; i<GRID_ROWS; i++) {
			float y = frameRect.top + i * cellHeight;
			canvas.drawLine(frameRect.left, y, frameRect.right, y, gridPaint);
		}

		float labelX = frameRect.left + frameRect.width()/2;
		// Adding a quarter of the text size lowers the baseline so the label sits roughly at the
		// vertical centre.
		float labelY = frameRect.top + frameRect.height()/2
				+ textPaint.getTextSize()/4;
		textPaint.setAlpha(alpha);
		canvas.drawText(AREA_LABEL, labelX, labelY, textPaint);

		final long frameNanos = System.nanoTime() - startNanos;
		final long elapsedMs = frameNanos / 1000000;
		final long delayMs = Math.max(0, FRAME_MS - elapsedMs);
		final long steps = Math.max(1, elapsedMs / FRAME_MS);
		gridFadeFrames -= (int)steps;
		if(gridFadeFrames < 0) {
			gridFadeFrames = 0;
		}
		postInvalidateDelayed(delayMs);
	}

	// 根据剩余帧数计算九宫格透明度:淡入、回落、再升起、淡出
	private static int computeGridAlpha(int framesRemaining) {
		int alpha;
		if(framesRemaining < 15) {
			alpha = framesRemaining * GRID_ALPHA_SCALE / 15;
		} else if(framesRemaining < 30) {
			float fade = (30 - framesRemaining) * GRID_ALPHA_SCALE / 15;
			alpha = (int)(fade + (1f - fade/GRID_ALPHA_SCALE) * GRID_ALPHA_BASE);
		} else if(framesRemaining >= 45) {
			alpha = (GRID_FADE_FRAMES - framesRemaining) * GRID_ALPHA_SCALE / 15;
		} else {
			float fade = (framesRemaining - 30) * GRID_ALPHA_SCALE / 15;
			alpha = (int)(fade + (1f - fade/GRID_ALPHA_SCALE) * GRID_ALPHA_BASE);
		}
		return Math.max(0, Math.min(alpha, 255));
	}

	/**
	 * dateRect is relative to the frame, so the canvas is shifted to the frame's top-left while
	 * the date is drawn.
	 */
	private void drawDate(Canvas canvas, final float viewScale)
	{
		if(asset != null && asset.isDrawDate() && !dateRect.isEmpty()) {
			int restoreCount = canvas.save();
			canvas.translate(frameRect.left, frameRect.top);
			ImageExporter.drawText(canvas, dateRect, asset.getDateStr());
			canvas.restoreToCount(restoreCount);
		}
	}

	/**
	 * The bitmap is rotated and scaled about its own centre. The translation then moves that
	 * centre to the centre of scaleBounds plus the pan in pixels. For a 900 px wide scaleBounds at
	 * 0 and a 3000 px bitmap, the shift is −1050, moving x 1500 to 450.
	 */
	private void drawImage(final PaperModel.ImageComp comp, Canvas canvas, final float viewScale, Bitmap bm) {
		//实际数据的影射矩阵
		Matrix bitmapRect = new Matrix();

		RectF scaleBounds = comp.getScaleBoundsF(viewScale);

		if(bm != null && !bm.isRecycled() && bm.getWidth() > 0)
		{
			// Cached across draws; computeWidthRatio runs again only after something resets it to
			// 0.
			if (baseScale <= 0) {
				baseScale = CompBitmaps.computeWidthRatio(comp, bm.getWidth(), bm.getHeight(), scaleBounds);
			}
			comp.baseScale = baseScale;

			int restoreCount = canvas.save();

			// A canvas angle rotates the whole drawing around the comp's centre, in addition to
			// the bitmap rotation.
			if(comp.canvasAngle != 0){

				PointF center = comp.getScaleCenterPoint(viewScale);

				canvas.rotate(comp.canvasAngle , center.x, center.y);
			}

			// 注意：matrix的顺序。先缩放后旋转，和先旋转后缩放的结果是不一样的;坐标之间是存在影射关系;
			//原图到控件坐标定位;和坐标系的左右上下的影射的变化有关系;
			//而不是简单的自己去移动自己;
			bitmapRect.reset();
			bitmapRect.postRotate(comp.degree, bm.getWidth()/2f, bm.getHeight()/2f);
			bitmapRect.postScale(comp.baseScale * comp.scale, comp.baseScale * comp.scale,
					bm.getWidth()/2f, bm.getHeight() /2f);
			{
				bitmapRect.postTranslate(scaleBounds.left + (scaleBounds.width() - bm.getWidth())/2 + comp.tranX * viewScale
						, scaleBounds.top + (scaleBounds.height() - bm.getHeight())/2 + comp.tranY * viewScale);
			}

			if(!bm.isRecycled()) {
				canvas.drawBitmap(bm, bitmapRect, BITMAP_PAINT);
			}

			canvas.restoreToCount(restoreCount);
		}
	}

	/**
	 * The popup background is drawn whenever the popup shows; each icon is drawn only when its
	 * flag bit is set.
	 */
	private void drawButtons(Canvas canvas)
	{
		if(!showingButtons) {
			return ;
		}

		popupBackground.setBounds(buttonBounds);
		popupBackground.draw(canvas);

		if((imageFlag & FLAG_CHANGE) != 0) {
			changeDrawable.setBounds(changeRect);
			changeDrawable.draw(canvas);
		}

		if((imageFlag & FLAG_ROTATE) != 0) {
			rotateDrawable.setBounds(rotateRect);
			rotateDrawable.draw(canvas);
		}
	}

	/**
	 * Layers are drawn in this order: image, date, dark mask outside the frame, and then border,
	 * popup and grid on top, the last three only outside blank mode.
	 */
	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		if(!layerTypeSet)
		{
			layerTypeSet = true;

			// 设置View绘制方式为软件绘制
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		// Without content, the whole view is covered by the mask colour.
		if(comp == null
				|| getWidth() <= 0
				|| asset == null) {
			canvas.drawColor(maskColor);
			return;
		}

		final PaperModel.ImageComp curComp = comp;

		final float viewScale = getViewScale();

		final boolean blankMode = usesBlankMode();

		int restoreCount = canvas.save();

		if(!frameRect.isEmpty()){

			int restoreCount1 = canvas.save();

			if (blankMode) {
				drawBlankImage(canvas, bitmap, asset, frameRect);
			}else {
				canvas.translate(frameRect.left, frameRect.top);
				drawImage(curComp, canvas, viewScale, bitmap);
			}

			canvas.restoreToCount(restoreCount1);

		}

		{
			drawDate(canvas, viewScale);
		}

		//绘制外部阴影
		{
			int restoreCount1 = canvas.save();

			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());

			// The DIFFERENCE clip excludes the frame, so the mask darkens only the surroundings.
			canvas.clipRect(frameRect, Region.Op.DIFFERENCE);

			canvas.drawColor(maskColor);

			canvas.restoreToCount(restoreCount1);

			if(!blankMode) {
				canvas.drawRect(frameRect, borderPaint);
				// 绘制按钮
				drawButtons(canvas);
				drawGrid(canvas, System.nanoTime());
			}
		}

		canvas.restoreToCount(restoreCount);
	}

	/**
	 * Lays out the frame again for the new size and recomputes viewScale and the date rectangles.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(comp != null) {
			layoutFrame(w, h, comp.width, comp.height);
			// If layoutFrame left the frame empty, viewScale becomes 0.
			final float viewScale = frameRect.width()/comp.width;
			this.viewScale = viewScale;
			updateImageRect(viewScale);
		}
	}

	/**
	 * In blank mode only taps on the date area are handled. A down outside it falls through to the
	 * move case, where pressedInFrame is now false, so it breaks.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if(this.comp == null) {
			return super.onTouchEvent(event);
		}

		if(usesBlankMode()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(hitRect.contains(event.getX(), event.getY())) {
						pressedInFrame = true;
						return true;
					}
					pressedInFrame = false;
				case MotionEvent.ACTION_MOVE:
					if(pressedInFrame) {
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if(pressedInFrame) {
						pressedInFrame = false;

						if(hitRect.contains(event.getX(), event.getY()))
						{
							if(listener != null) {
								listener.onDateClick(asset);
							}
						}

						return true;
					}
					break;
			}
			return super.onTouchEvent(event);
		}

		// Masking routes ACTION_POINTER_UP for any pointer index to onTouchUp.
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				return onTouchDown(event);

			case MotionEvent.ACTION_MOVE:
				return onTouchMove(event);

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				return onTouchUp(event);
			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 定义一个编辑监听
	 */
	public interface OnEditListener
	{
        //点中
        int EVENT_TAP = 1;

        //长按
        int EVENT_LONG_PRESS = 2;

        //双击
        int EVENT_SWAP = 3;

        //删除
        int EVENT_DELETE = 4;
        
        //切换
        int EVENT_SWITCH = 5;
        
        //旋转
        int EVENT_ROTATE = 6;

		/**
		 * 图片被编辑时回调
		 * @param comp
		 * @param x
		 * @param y
		 */
		void onEdit(PaperModel.ImageComp comp, int x, int y);

		/**
		 * 点击日期区域时回调
		 * @param asset
		 */
		void onDateClick(Asset asset);
    }

	/**
	 * 把缩放和位移限制在有效范围内
	 * @param compMat
	 */
	public static void clampComp(final PaperModel.ImageComp compMat){
		//1.计算缩放比例; 此处是模板比例有效缩放区域
		final CompBitmaps.CropTransform crop = CompBitmaps.computeCropTransform(compMat, compMat.scale);

		compMat.scale = crop.scale;

		//2.Translation位移调整
		compMat.tranX = Math.max(compMat.tranX, crop.leftOffset);
		compMat.tranX = Math.min(compMat.tranX, crop.rightOffset);
		compMat.tranY = Math.max(compMat.tranY, crop.topOffset);
		compMat.tranY = Math.min(compMat.tranY, crop.bottomOffset);
	}

	/**
	 * Copy of the comp's translation, scale and degree, taken when constructed; a null comp gives
	 * the identity values.
	 */
	public static class CompMatrix
	{
		public float translateX=0,translateY=0;

		public float scale=1;

		/**
		 * 旋转角度
		 */
		public float degree=0;

		public CompMatrix(PaperModel.ImageComp comp) {

			if (comp == null) {
				translateX = 0;
				translateY = 0;
				scale = 1;
				degree = 0;
			}else {
				translateX = comp.tranX;
				translateY = comp.tranY;
				scale = comp.scale;
				degree = comp.degree;
			}
		}
	}

	/**
	 * 把当前缩放和位移限制在有效范围内
	 * @param compMat
	 */
	private void clampTranslation(final PaperModel.ImageComp compMat, boolean center)
	{
		scaleOffset.scale = currentScale;
		scaleOffset.offset.set(translation);
		final CompBitmaps.CropTransform crop = CompBitmaps.computeCropTransform(compMat, scaleOffset.scale);

		scaleOffset.scale = crop.scale;

		scaleOffset.offset.x = Math.max(scaleOffset.offset.x, crop.leftOffset);
		scaleOffset.offset.x = Math.min(scaleOffset.offset.x, crop.rightOffset);
		scaleOffset.offset.y = Math.max(scaleOffset.offset.y, crop.topOffset);
		scaleOffset.offset.y = Math.min(scaleOffset.offset.y, crop.bottomOffset);

		currentScale = scaleOffset.scale;
		translation.set(scaleOffset.offset);
	}

	/**
	 * 图像区域;
	 * @param asset
	 * @return
	 */
	public static PaperModel.ImageComp createComp(@NonNull Asset asset)
	{
		//设置有效片区范围;
		PaperModel.ImageComp curMat = new PaperModel.ImageComp();

		int destWidth = 0;
        int destHeight = 0;

		if(asset.getSrcWidth() > asset.getSrcHeight()) {
			destWidth = asset.getLongSide();
		} else {
			destWidth = asset.getShortSide();
		}

		if(asset.getSrcWidth() > asset.getSrcHeight()) {
			destHeight = asset.getShortSide();
		} else {
			destHeight = asset.getLongSide();
		}

		if(90 == asset.getOrientation() || 270 == asset.getOrientation()) {
			int tempDest = destWidth;
			destWidth = destHeight;
			destHeight = tempDest;

		}

		curMat.setRect(0, 0, destWidth, destHeight);

		curMat.file = asset.file();
		curMat.bitmapWidth = asset.getSrcWidth();
		curMat.bitmapHeight = asset.getSrcHeight();
		curMat.tranX = asset.tranX;
		curMat.tranY = asset.tranY;
		curMat.scale = asset.scale;
		curMat.degree = asset.rotate;

		return curMat;
	}

	/**
	 * When called before layout, the width is 0, so the frame stays empty until onSizeChanged lays
	 * it out again.
	 */
	private void setImageComp(PaperModel.ImageComp compMat)
	{
		this.comp = compMat;
		baseScale = 0;

		requestLayout();
		if(this.comp != null) {
			layoutFrame(getWidth(), getHeight(), comp.width, comp.height);
			final float viewScale = frameRect.width()/comp.width;
			this.viewScale = viewScale;
			updateImageRect(viewScale);
		} else {
			frameRect.setEmpty();
			this.viewScale = 1f;
			dateRect.setEmpty();
			hitRect.setEmpty();
		}

		postInvalidate();
	}

	/**
	 * Drops the image and asset and empties all rects, so onDraw shows only the mask.
	 */
	public void clearImage()
	{
		comp = null;
		asset = null;
		bitmap = null;
		frameRect.setEmpty();
		viewScale = 1.0f;
		dateRect.setEmpty();
		hitRect.setEmpty();
		baseScale = 0;
		postInvalidate();
	}

	/**
	 * Clears the pan and zoom on both the comp and the asset, sets the rotation back to the
	 * asset's orientation, and resets baseScale so the next draw re-fits.
	 */
	public void resetTransform()
	{
		if(comp != null) {
			comp.tranX = 0f;
			comp.tranY = 0f;
			comp.scale = 1f;
			baseScale = 0;
			if(asset != null) {
				comp.degree = asset.getOrientation();
			} else {
				comp.degree = 0f;
			}
		}

		if(asset != null) {
			asset.tranX = 0f;
			asset.tranY = 0f;
			asset.scale = 1f;
			asset.rotate = asset.getOrientation();
		}
		postInvalidate();
	}

	/**
	 * 设置图片
	 * @param bitmap
	 * @param asset
	 */
	public void setImage(Bitmap bitmap, Asset asset) {
		// The asset is stored before the comp is built because updateImageRect and usesBlankMode
		// read it.
		this.asset = asset;
		this.bitmap = bitmap;
		if(asset == null) {
			setImageComp(null);
		} else {
			setImageComp(createComp(asset));
		}
	}

	/**
	 * 显示九宫格并逐渐淡化
	 */
	public void startGridFade() {
		if(comp == null || getContext() == null) {
			gridVisible = false;
			gridFadeFrames = 0;
			return ;
		}
		gridVisible = true;
		gridFadeFrames = GRID_FADE_FRAMES;
	}

	/**
	 * 停止九宫格动画并隐藏
	 */
	public void stopGridFade() {
		gridVisible = false;
		gridFadeFrames = 0;
	}

	/**
	 * 标记为已修改
	 */
	public void invalidateFrame()
	{
		dirty = true;
	}

	@Override
	public void onMessage(Message msg) {
	}

	/**
	 * Recomputes viewScale and the date rectangles from the current frameRect without laying out
	 * the frame again.
	 */
	public void refreshLayout() {
		if(comp != null) {
			final float viewScale = frameRect.width()/comp.width;
			this.viewScale = viewScale;
			updateImageRect(viewScale);
		}

		postInvalidate();
	}

	public void refreshFrame()
	{
		dirty = true;
	}

	/**
	 * Returns the crop rectangle rounded to integers, or null when there is no comp or no crop
	 * rect.
	 */
	public Rect getChooseRect() {
		final PaperModel.ImageComp curComp = comp;

		if(curComp == null) {
			return null;
		}

		RectF rect = CompBitmaps.computeCropRect(curComp);
		if(rect == null)
			return null;

		rect.round(chooseRect);

		return chooseRect;
	}

	/**
	 * 得到图像变换参数
	 * @return
	 */
	public CompMatrix getCompMatrix(){
		if(comp == null)
			return null;

		return new CompMatrix(comp);
	}

	/**
	 * First fits the comp's aspect to the available width. If that leaves less height than the
	 * vertical padding, it fits the height instead and centres horizontally. A 1080×1920 view with
	 * framePadding 40 gives a width of 1000; a 1200×1800 comp then needs 1500, leaving 420, so the
	 * frame's top is 210.
	 */
	private void layoutFrame(int width, int height, float compWidth, float compHeight) {

		frameRect.setEmpty();

		if(width <= 0 || height <= 0 || compWidth <= 0 || compHeight <= 0) {
			return ;
		}

		// A view no larger than its padding leaves the frame empty.
		if(width <= framePaddingLeft + framePaddingRight + framePadding*2
			|| height <= framePaddingTop + framePaddingBottom + framePadding*2) {
			return ;
		}

		float spaceWidth = framePaddingLeft + framePaddingRight + framePadding*2;
		float contentWidth = width - spaceWidth;
		float contentHeight = contentWidth * compHeight / compWidth;
		float spaceHeight = height - contentHeight;

		// 等比缩放后，高度超过预留空间，改为按高度适配并水平居中
		if(spaceHeight < framePaddingTop + framePaddingBottom + framePadding*2) {
			spaceHeight = framePaddingTop + framePaddingBottom + framePadding*2;
			contentHeight = height - spaceHeight;
			contentWidth = contentHeight * compWidth / compHeight;
			spaceWidth = width - contentWidth;

			float paddingLeft = framePaddingLeft + (spaceWidth - framePaddingLeft - framePaddingRight)/2;
			float paddingTop = framePaddingTop + framePadding;
			float paddingRight = width - contentWidth - paddingLeft;
			float paddingBottom = height - contentHeight - paddingTop;

			AppConstants2.logError(TAG, "paddingL:" + paddingLeft + "paddingT:" + paddingTop + "paddingR:" + paddingRight + "paddingB:" + paddingBottom);

			frameRect.set(paddingLeft, paddingTop, contentWidth + paddingLeft, contentHeight + paddingTop);
		}else {
			float paddingLeft = framePaddingLeft + framePadding;
			float paddingTop = framePaddingTop + (spaceHeight - framePaddingTop - framePaddingBottom)/2;
			float paddingRight = width - contentWidth - paddingLeft;
			float paddingBottom = height - contentHeight - paddingTop;

			AppConstants2.logError(TAG, "paddingL:" + paddingLeft + "paddingT:" + paddingTop + "paddingR:" + paddingRight + "paddingB:" + paddingBottom);

			frameRect.set(paddingLeft, paddingTop, contentWidth + paddingLeft, contentHeight + paddingTop);
		}

		contentRect.set(0, 0, frameRect.width(), frameRect.height());

		// The label size depends on the frame width, so it is fitted again after every layout.
		fitTextSize();
	}

	/**
	 * DatePattern gives the date rect in model units, and it is scaled to pixels. In blank mode
	 * the rect is shifted by the gap between the fitted image's bottom-right and the frame's, so a
	 * letterboxed image 50 px short of the right edge moves the date 50 px left.
	 */
	private void updateImageRect(float scale) {
		dateRect.setEmpty();
		hitRect.setEmpty();

		final PaperModel.ImageComp curComp = comp;
		if(curComp == null) {
			return ;
		}

		int minSide = curComp.width > curComp.height ? curComp.height : curComp.width;
		int maxSide = curComp.width > curComp.height ? curComp.width : curComp.height;
		boolean isLandscape = (curComp.width > curComp.height);

		final Rect rect = DatePattern.getDateRect(minSide, maxSide, isLandscape);
		final float scaled = scale;
		final float left = rect.left * scaled;
		final float top = rect.top * scaled;
		final float right = rect.right * scaled;
		final float bottom = rect.bottom * scaled;

		if(usesBlankMode()) {
			RectF dst = new RectF(0, 0, frameRect.width(), frameRect.height());
			// usesBlankMode has just confirmed that the asset is not null.
			if(90 == asset.getOrientation() || 270 == asset.getOrientation()) {
				dst.set(0, 0, frameRect.height(), frameRect.width());
			}
			RectF src = new RectF(0, 0, asset.getSrcWidth(), asset.getSrcHeight());
			RectF bound = new RectF();
			Matrix matrix = new Matrix();
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			matrix.postTranslate(frameRect.centerX() - dst.centerX(), frameRect.centerY() - dst.centerY());
			matrix.postRotate(asset.getOrientation(), frameRect.centerX(), frameRect.centerY());
			matrix.mapRect(bound, src);
			dateRect.set(left, top, right, bottom);
			dateRect.offset(bound.right - frameRect.right, bound.bottom - frameRect.bottom);
			hitRect.set(dateRect);
			hitRect.offset(frameRect.left, frameRect.top);
		}else {
			dateRect.set(left, top, right, bottom);
			hitRect.set(dateRect);
			hitRect.offset(frameRect.left, frameRect.top);
		}
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * 获取按钮显示标记
	 * @return
	 */
	public int getImageFlag() {
		return imageFlag;
	}

	/**
	 * 设置按钮显示标记
	 * @param flag
	 */
	public void setImageFlag(int flag) {
		imageFlag = flag;
	}

	public void setOnEditListener(OnEditListener listener) {
		this.listener = listener;
	}

	public void hideButtons() {
		if(!showingButtons) {
			return ;
		}
		showingButtons = false;
		postInvalidate();
	}

	public void markChanged() {
		dirty = true;
	}

	/**
	 * 是否使用空白打印模式
	 * @return
	 */
	private boolean usesBlankMode() {
		return asset != null && asset.isBlankMode();
	}

	/**
	 * Draws a bitmap scaled to the drawable bounds.
	 */
	public static class ScalableBitmapDrawable extends Drawable
	{
		private int intrinsicWidth;
		private int intrinsicHeight;

		private Bitmap bitmap;
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		/**
		 * Tracked separately because Drawable.getAlpha cannot read it back from the paint.
		 */
		private int alpha = 255;

		public ScalableBitmapDrawable(final Bitmap bitmap)
		{
			setBitmap(bitmap);
		}

		public Bitmap getBitmap()
		{
			return bitmap;
		}

		public void setBitmap(final Bitmap bm)
		{
			this.bitmap = bm;

			if (bitmap != null)
			{
				intrinsicWidth = bitmap.getWidth();
				intrinsicHeight = bitmap.getHeight();
			}
			else
			{
				intrinsicWidth = intrinsicHeight = 0;
			}
		}

		@Override
		public void draw(@NonNull final Canvas canvas)
		{
			if (bitmap != null && !bitmap.isRecycled())
			{
				canvas.drawBitmap(bitmap, null, getBounds(), paint);
			}
		}

		@Override
		public int getAlpha()
		{
			return alpha;
		}

		@Override
		public int getIntrinsicHeight()
		{
			return intrinsicHeight;
		}

		@Override
		public int getIntrinsicWidth()
		{
			return intrinsicWidth;
		}

		@Override
		public int getMinimumHeight()
		{
			return intrinsicHeight;
		}

		@Override
		public int getMinimumWidth()
		{
			return intrinsicWidth;
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(final int alpha)
		{
			this.alpha = alpha;
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(final ColorFilter cf)
		{
			paint.setColorFilter(cf);
		}

		@Override
		public void setFilterBitmap(final boolean filterBitmap)
		{
			paint.setFilterBitmap(filterBitmap);
		}
	}

	private int shadowColor=Color.argb(128, 0, 0, 0);
	/**
	 * Semi-transparent black drawn outside the frame and over an empty view.
	 */
	private int maskColor=Color.argb(150, 0, 0, 0);

	/**
	 * Bitmaps are keyed by url only, and get ignores the requested width, height and config.
	 * Hashtable rejects null keys, which is why get and put check for null first.
	 */
	private static class HashImageCache implements BitmapCache
	{
		private final Hashtable<String, Bitmap> cache = new Hashtable<String, Bitmap>();

		@Override
		public boolean isRecyclable()
		{
			return false;
		}

		@Override
		public Bitmap get(final String url, final int width, final int height, Bitmap.Config config)
		{
			if (url == null)
			{
				return null;
			}
			
			final Bitmap result;

			result = cache.get(url);

			return result;
		}
		
		public Hashtable<String, Bitmap> getCache()
		{
			return cache;
		}

		public Bitmap put(final String url, final Bitmap bm)
		{
			if (url == null || bm == null)
			{
				return null;
			}

			// Returns the bitmap previously stored under the same url, if any.
			return cache.put(url, bm);
		}

		@Override
		public Bitmap remove(final String url)
		{
			return cache.remove(url);
		}
	}
	
}
