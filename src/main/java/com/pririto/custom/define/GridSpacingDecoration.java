/*
 * Sets per-item spacing for a RecyclerView grid by filling each child's offset rectangle. The
 * column comes from the optional span lookup, or else from position modulo spanCount. The left and
 * right offsets are split so that every gap between columns equals spacing. Items in the last row,
 * counted from the adapter's item count, get bottomSpacing added to their bottom offset.
 */
package com.pririto.custom.define;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private int bottomSpacing;
    private boolean includeEdge;
    /**
     * Optional; when set, both the column index and the span sizes come from it instead of
     * assuming one span per item.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount,spacing,includeEdge,0);
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int bottomSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.bottomSpacing=bottomSpacing;
    }

    private int getItemCount(@NonNull RecyclerView parent) {
        return null==parent.getAdapter()?0:parent.getAdapter().getItemCount();
    }

    /**
     * Assumes every item takes one span. Example with spanCount 3: 7 items leave 1 in the last
     * row, so only position 6 qualifies; 6 items fill it, so positions 3 to 5 do.
     */
    private boolean isLastRow(int pos, int spanCount, int childCount) {
        int lastRowItemCount = childCount % spanCount;
        if (lastRowItemCount == 0) {
            return pos >= (childCount - spanCount);
        } else {
            return pos >= (childCount - lastRowItemCount);
        }
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // 获取 item 的位置
        int position = parent.getChildAdapterPosition(view);
        // The column is the span index from the lookup if set, else the position modulo spanCount.
        int column = spanSizeLookup != null ? spanSizeLookup.getSpanIndex(position, spanCount) : position % spanCount;

        // spanSizeFirst is the first item's span size. When it exceeds 1, the first spanCount
        // positions do not get the top edge set below.
        int spanSize=1;
        int spanSizeFirst=1;
        if (spanSizeLookup != null) {
            spanSize = spanSizeLookup.getSpanSize(position);
            spanSizeFirst = spanSizeLookup.getSpanSize(0);
        }

        if(includeEdge){

            // An item spanning several columns gets full spacing on both sides instead of a column
            // share, and only position 0 among them gets a top edge.
            if(spanSize>1){
                outRect.left = spacing;
                outRect.right = spacing;
                if (position==0){
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }else{
                // item 的左右边距
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // item 的顶部边距
                if (position < spanCount && spanSizeFirst<=1) {
                    outRect.top = spacing;
                }
                // item 的底部边距
                outRect.bottom = spacing;
            }
        }else{
            // item 的左右边距
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // item 的顶部边距
            if (position >= spanCount) {
                // Top spacing goes on every row after the first, which separates rows since this
                // branch never sets a bottom offset.
                outRect.top = spacing;
            }
        }

        if(bottomSpacing>0 && isLastRow(position,spanCount,getItemCount(parent))){
            outRect.bottom += bottomSpacing;
        }

    }

}
