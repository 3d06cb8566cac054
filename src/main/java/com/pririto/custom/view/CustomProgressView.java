/*
 * Draws a horizontal progress bar from two nine-patch images: a background track stretched across
 * the content width and an accent bar whose width follows progress divided by max. Both images are
 * loaded once in the constructor. Their intrinsic sizes drive both measuring and vertical
 * centering in onDraw. setProgress stores the value and schedules a redraw, while setMax only
 * stores it, so a new max shows at the next redraw.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.pririto.liuying.R;

public class CustomProgressView extends View {
    private final static String TAG = "CustomProgressView";
    private int max = 100;
    /**
     * Not clamped when set; onDraw limits the drawn width instead.
     */
    private int progress = 0;
    private NinePatchDrawable accentDrawable;
    private NinePatchDrawable backgroundDrawable ;
    private int accentWidth;
    private int accentHeight ;
    private int backgroundWidth;
    private int backgroundHeight ;

    public CustomProgressView(Context context) {
        this(context,null);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables();
    }

    private void loadDrawables (){
        // The cast requires both resources to be nine-patch images; mutate() gives this view
        // drawable state of its own instead of sharing it with other users of the resource.
        accentDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.custom_progress_accent).mutate();
        backgroundDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.custom_progress_bg).mutate();
        accentHeight = accentDrawable.getIntrinsicHeight();
        backgroundHeight = backgroundDrawable.getIntrinsicHeight();
        accentWidth = accentDrawable.getIntrinsicWidth();
        backgroundWidth = backgroundDrawable.getIntrinsicWidth();
    }


    public int getMax() {
        return max;
    }

    public int getProgress(){
        return  progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Content box inside the padding; nothing is drawn while the view has no room in either
        // direction.
        int viewAvailableWidth = getWidth() - paddingLeft - paddingRight;
        int viewAvailableHeight = getHeight() - paddingTop - paddingBottom;
        if (viewAvailableWidth <= 0 || viewAvailableHeight <= 0) {
            return;
        }
        if(backgroundDrawable != null) {
            // The track fills the content width but is never narrower than the accent's intrinsic
            // width, so in a very narrow view it can extend past the right padding.
            int drawBackgroundWidth = Math.max(accentWidth, viewAvailableWidth);
            int drawLeft = 0 + paddingLeft;
            int drawRight = drawBackgroundWidth + paddingLeft;
            // Centers the track vertically: content height 40 and image height 10 give a top of 15
            // plus paddingTop.
            int drawTop = (viewAvailableHeight - backgroundHeight) / 2 + paddingTop;
            int drawBottom = backgroundHeight + drawTop;

            backgroundDrawable.setBounds(drawLeft,drawTop,drawRight,drawBottom);
            backgroundDrawable.draw(canvas);
        }
        // The accent is skipped when progress is zero or negative or max is not positive, which
        // also keeps the division below away from zero.
        if(accentDrawable != null && max>0 && progress>0) {
            // The accent's width scales with progress, is capped at the content width and is
            // floored at the image's intrinsic width so the nine-patch is not squeezed. With width
            // 300 and max 100, progress 25 gives 75. Progress 1 gives 3, which is raised to an
            // intrinsic width of 20.
            int drawAccentWidth = Math.max(accentWidth, Math.min(progress *viewAvailableWidth/max,viewAvailableWidth));
            int drawLeft = 0 + paddingLeft;
            int drawRight = drawAccentWidth + paddingLeft;
            int drawTop = paddingTop + (viewAvailableHeight - accentHeight) / 2;
            int drawBottom = accentHeight + drawTop;
            accentDrawable.setBounds(drawLeft,drawTop,drawRight,drawBottom);
            accentDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // With an exact width and a flexible height, the height becomes the taller of the two
        // images plus vertical padding.
        if (MeasureSpec.EXACTLY == widthSpecMode) {
            if (MeasureSpec.EXACTLY == heightSpecMode) {
                setMeasuredDimension(widthSpecSize, heightSpecSize);
            } else {
                setMeasuredDimension(widthSpecSize, paddingTop + Math.max(accentHeight, backgroundHeight) + paddingBottom);
                // The final size is set by super.onMeasure from the specs passed to it; rewriting
                // the height spec as EXACTLY is what carries the computed height through that
                // call.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        } else if (MeasureSpec.AT_MOST == widthSpecMode) {
            // With an AT_MOST width the view takes the full offered width and height and adds
            // padding on each side.
            setMeasuredDimension(paddingLeft + widthSpecSize + paddingRight, paddingTop + heightSpecSize + paddingBottom);
        } else if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
                // With no constraint on either axis the view wraps the accent image's intrinsic
                // size plus padding.
                setMeasuredDimension(paddingLeft + accentDrawable.getIntrinsicWidth() + paddingRight, paddingTop + accentDrawable.getIntrinsicHeight() + paddingBottom);
            } else {
                setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    public void setMax(int max) {
        this.max = max;
    }


    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate schedules onDraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

}
