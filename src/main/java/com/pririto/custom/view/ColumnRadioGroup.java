/*
 * Lays out radio buttons in rows that wrap, widening each visible child to a multiple of the cell
 * width, which is the container width divided by the column count. onMeasure and onLayout walk the
 * children the same way: they keep a running right edge, add the horizontal gap between
 * neighbours, and start a new row when that edge passes the width. Row positions come from each
 * child's own height, so rows line up only when the children share a height.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.pririto.liuying.R;

/**
 * 带有 Column的占位符Group.<br>
 * 在 Layout 时，对 childView 进行占位分割.<br>
 * 定义了宽度及高度的 DivideSpace,定义了 宽度列数 column.
 */
public class ColumnRadioGroup extends RadioGroup {

    /**
     * Gaps in pixels: heightDivideSpace goes between rows, and widthDivideSpace goes before each
     * child that is not first in its row.
     */
    private int heightDivideSpace = 0;
    private int widthDivideSpace = 0;

    /**
     * A value of zero or less turns grid snapping off, so children keep their measured widths.
     */
    private int column = 0;

    public ColumnRadioGroup(Context context) {
        super(context);

        initDefaultSpacing();
    }

    public ColumnRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDefaultSpacing();
    }

    /**
     * 尝试尺寸对其位置
     * @param value 原始宽度
     * @param itemColumnWidth 每个单元格的宽度
     * @param column 共有多少列
     * @return 对齐后的宽度，最大为 itemColumnWidth * column
     */
    private int alignToGrid(int value,int itemColumnWidth,int column) {
        // Rounds value up to the next multiple of itemColumnWidth, capped at column cells: value
        // 130, cell 100, column 3 gives 200, and 350 gives 300; if any argument is not positive,
        // value comes back unchanged.
        int result = value;

        if(value > 0 && itemColumnWidth > 0 && column > 0) {
            for (int i = 0; i < column; i++) {
                int alignnedValue = itemColumnWidth * (i + 1);
                result = alignnedValue;
                if (value <= alignnedValue) {
                    break;
                }
            }
        }

        return result;
    }

    private void initDefaultSpacing() {
        if(getContext() != null) {
            // Both gaps start from the same resource dimension.
            heightDivideSpace = widthDivideSpace = getContext().getResources().getDimensionPixelOffset(R.dimen.space_10);
        } else {
            heightDivideSpace = 10;
            widthDivideSpace = 10;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutChildCount = this.getChildCount();

        // line is the current row index; left is the right edge of the last child placed in that
        // row.
        int line = 0, left = 0;

        int width = (r - l);

        // 单个元素的容器宽度
        int gridWidth = 0;

        if(this.column > 0 && width > 0) {
            // Integer division drops the remainder: a width of 305 with 3 columns gives 101-pixel
            // cells.
            gridWidth = (width/this.column);
        }

        for(int i=0;i<layoutChildCount;i++){
            View child = this.getChildAt(i);
            if(child.getVisibility() != GONE){
                int grids = child.getMeasuredWidth();

                grids = alignToGrid(grids,gridWidth,this.column);

                int cHeight = child.getMeasuredHeight();

                int cWidth = grids;

                if(left != 0) {
                    left += widthDivideSpace;
                }

                left += cWidth;

                // top is the bottom edge of the row: with a height of 40 and a gap of 10, row 2
                // ends at 140.
                int top = (cHeight + heightDivideSpace)*line+cHeight;

                // On overflow the child starts the next row at x 0 with no leading gap; a child
                // wider than the whole row is still placed there.
                if(left > width){
                    line ++;
                    left = cWidth;
                    top = (cHeight + heightDivideSpace)*line+cHeight;
                }

                // (left - cWidth, top - cHeight) is the child's top-left corner.
                child.layout(left - cWidth, top - cHeight, left, top);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        int layoutChildCount = this.getChildCount();

        int line = 0, left = 0, top = 0;

        // 单个元素的容器宽度
        int gridWidth = 0;

        if(this.column > 0 && width > 0) {
            gridWidth = (width/this.column);
        }

        for (int i = 0; i < layoutChildCount; i++) {

            View child = this.getChildAt(i);
            if(child.getVisibility() != GONE){
                // Zero specs are UNSPECIFIED, so each child reports its natural size.
                child.measure(0, 0);
                int cHeight = child.getMeasuredHeight();

                // 根据设置的 column 进行宽度对齐
                int cWidth = alignToGrid(child.getMeasuredWidth(),gridWidth,this.column);

                if(left != 0) {
                    left += widthDivideSpace;
                }

                left += cWidth;
                top = (cHeight + heightDivideSpace)*line+cHeight;

                if(left > width){
                    line ++;
                    top = (cHeight + heightDivideSpace)*line+cHeight;
                    left = cWidth;
                }
            }
        }

        // The height is the bottom of the last visible child's row, or 0 when no child is visible;
        // the width is the spec size whatever its mode.
        this.setMeasuredDimension(width,top);
    }

    public void setColumn(int column) {
        this.column = column;
        // This clears the horizontal gap, so call setWidthDivideSpace after setColumn to keep a
        // gap.
        this.widthDivideSpace = 0;
    }

    public void setHeightDivideSpace(int heightDivideSpace) {
        this.heightDivideSpace = heightDivideSpace;
    }

    public void setWidthDivideSpace(int widthDivideSpace) {
        this.widthDivideSpace = widthDivideSpace;
    }
}
