/*
 * Draws a fixed row of five star images: full stars for the first progress positions and empty
 * stars for the rest, separated by a gap read from a dimension resource. The view sizes itself to
 * exactly five full-star widths plus four gaps. The drawing loop places each star at that same
 * pitch from the left padding. setProgress triggers a redraw only when the value actually changes.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.pririto.liuying.R;

public class CustomStarSlideView extends View {
    private final static String TAG = "CustomStarSlideView";
    private final int starCount = 5;
    /**
     * Starts with every star full.
     */
    private int progress = starCount;

    private Drawable fullStar;
    private Drawable emptyStar;
    private int fullStarHeight;
    private int emptyStarHeight;
    private int fullStarWidth;
    private int emptyStarWidth;
    private int spacing=0;

    public CustomStarSlideView(Context context) {
        this(context,null);
    }

    public CustomStarSlideView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomStarSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStars();
    }

    private void loadStars() {
        // mutate() gives this view drawable state of its own, so setting bounds and drawing here
        // does not share state with other users of the same images.
        fullStar = getResources().getDrawable(R.drawable.star_full).mutate();
        emptyStar = getResources().getDrawable(R.drawable.star_empty).mutate();
        fullStarHeight = fullStar.getIntrinsicHeight();
        emptyStarHeight = emptyStar.getIntrinsicHeight();
        fullStarWidth = fullStar.getIntrinsicWidth();
        emptyStarWidth = emptyStar.getIntrinsicWidth();
        // Gap between neighbouring stars in pixels, used by both onMeasure and onDraw.
        spacing = getResources().getDimensionPixelSize(R.dimen.space_1);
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
        int viewAvailableWidth = getWidth() - paddingLeft - paddingRight;
        int viewAvailableHeight = getHeight() - paddingTop - paddingBottom;
        if (viewAvailableWidth <= 0 || viewAvailableHeight <= 0) {
            return;
        }
        Drawable empty = emptyStar;
        Drawable full = fullStar;
        // Progress of 5 or more fills all five stars, and 0 or less leaves them all empty.
        int count = progress;
        for(int i=0;i<starCount;i++){
            if(i<count){
                // Holds star i's left edge, which is i widths plus i gaps from the left padding:
                // width 20 and spacing 4 put star 2 at paddingLeft + 48.
                int drawRight = 0 + paddingLeft + fullStarWidth * i + spacing*i;
                // Stars sit against the top padding rather than being centered in the available
                // height.
                full.setBounds(drawRight, paddingTop, drawRight+fullStarWidth, paddingTop + fullStarHeight);
                full.draw(canvas);
            }else {
                empty.setBounds(0 + paddingLeft + emptyStarWidth * i + spacing*i,
                        paddingTop, paddingLeft + emptyStarWidth * i +spacing*i +emptyStarWidth , paddingTop + emptyStarHeight);
                empty.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Measures to five star widths and four gaps plus padding, ignoring the parent's specs:
        // width 20 and spacing 4 give 116 plus horizontal padding.
        setMeasuredDimension( paddingLeft + fullStar.getIntrinsicWidth()*5+spacing*4 + paddingRight, paddingTop + fullStar.getIntrinsicHeight() + paddingBottom);
        // Passing the computed size to super as EXACTLY specs stops super.onMeasure from replacing
        // it with a default size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),  MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(getMeasuredHeight(),  MeasureSpec.EXACTLY));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setProgress(int progress) {
        // Setting the current value again skips the redraw.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        postInvalidate();
    }
}
