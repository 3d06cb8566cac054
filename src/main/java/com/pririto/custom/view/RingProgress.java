/*
 * A spinner: a translucent white ring with a 100-degree white arc whose start angle turns through
 * 360 degrees every second, without end. startProgress stops any running animator before starting
 * a new one. Visibility changes start and stop it while autoAnim is true, and detaching stops it.
 */
package com.pririto.custom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

/**
 * 带有进度的圆圈
 *
 */
public class RingProgress extends View {

	private Paint paint;
	private RectF arcBounds=new RectF();
	/**
	 * Start angle of the arc in degrees, written by the animator's updates.
	 */
	private float progressAngle = 0.0f;
	private ValueAnimator animator;
	private boolean autoAnim=true;
	
	public RingProgress(Context context) {
		this(context, null);
	}

	public RingProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	
	static void setProgress(RingProgress rp,float p){
		rp.progressAngle=p;
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);//抗锯齿
		paint.setStyle(Paint.Style.STROKE);    //设置空心
		paint.setColor(Color.WHITE);
		// Stroke width in raw pixels.
		paint.setStrokeWidth(8);
	}

	// 圆环动画
	private ValueAnimator startAnimator(float min, float max,
			long duration) {
		// Runs linearly from min to max over the duration and restarts forever; at 250 ms of a
		// 0-to-1 run the arc starts at 90 degrees.
		animator = ValueAnimator.ofFloat(min, max);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float value = (Float) animator.getAnimatedValue();
				RingProgress.setProgress(RingProgress.this, value * 360.0f);
				invalidate();
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		// A freshly built animator is not running, so it is started here.
		if (!animator.isRunning()) {
			animator.start();
		}
		return animator;
	}

	public boolean isAutoAnim() {
		return autoAnim;
	}

	public void setAutoAnim(boolean autoAnim) {
		this.autoAnim = autoAnim;
	}
	
	public void startProgress() {
		stopProgress();
		// 圆环动画
		startAnimator(0f, 1f, 1000);
	}

	public void stopProgress() {
		if (animator != null) {
			clearAnimation();
			// Dropping the repeat count before cancel and end stops the infinite animator from
			// restarting; the arc keeps its last angle.
			animator.setRepeatCount(0);
			animator.cancel();
			animator.end();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopProgress();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		float contentWidth = getWidth() - paddingLeft - paddingRight;
		float contentHeight = getHeight() - paddingTop - paddingBottom;
		if(contentWidth<=0 || contentHeight<=0){
			return;
		}
		// The ring uses the smaller padded side, e.g. 120x80 gives radius 40, and is centred on
		// the view's centre.
		float cs=Math.min(contentWidth,contentHeight);
		paint.setColor(Color.argb(100, 255, 255, 255));
		// 正圆
		float cx=getWidth() / 2.0f;
		float cy=getHeight() / 2.0f;
		float cr=cs / 2.0f;
		canvas.drawCircle(cx,cy,cr, paint);

		// 空心扇形
		paint.setColor(Color.WHITE);

		float pl=getWidth() / 2.0f - cr;
		float pt=getHeight() / 2.0f - cr;
		arcBounds.set(pl, pt, pl + cs, pt + cs);
		// Drawn clockwise from progressAngle, sweeping 100 degrees over a square of the ring's
		// size.
		canvas.drawArc(arcBounds, progressAngle, 100, false, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// With autoAnim false, visibility changes leave the animation alone.
		if(autoAnim) {
			if (visibility == View.VISIBLE) {
				startProgress();
			} else {
				stopProgress();
			}
		}
	}
}
