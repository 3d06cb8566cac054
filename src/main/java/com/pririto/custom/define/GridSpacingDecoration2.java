/*
 * Sets item offsets for a RecyclerView grid: each item gets the full spacing above it, half the
 * spacing on each side and none below, so rows are separated only by top offsets. Optional extra
 * top and bottom padding, set through chainable setters, is added to the first and last rows when
 * the grid scrolls vertically.
 */
package com.pririto.custom.define;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration2 extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spacingTop;
    private int spacingBottom;

    public GridSpacingDecoration2(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Finds the first position of the last row, assuming every item takes one span: with 7 items
     * and span 3 the remainder is 1, so the row starts at 6; with 6 items it is 0, so it starts at
     * 3.
     */
    private boolean isLastRow(int pos, int span, int count) {
        int remain = count % span;
        int lastRow = remain == 0 ? count - span : count - remain;
        return pos >= lastRow;
    }

    public int getSpacingBottom() {
        return spacingBottom;
    }

    public int getSpacingTop() {
        return spacingTop;
    }

    public GridSpacingDecoration2 setSpacingBottom(int spacingBottom) {
        this.spacingBottom = spacingBottom;
        return this;
    }

    public GridSpacingDecoration2 setSpacingTop(int spacingTop) {
        this.spacingTop = spacingTop;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if(parent.getLayoutManager() instanceof GridLayoutManager) {
            outRect.top = spacing;
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            // Bottom stays zero so two rows don't both add a gap; the next row's top offset
            // supplies it.
            outRect.bottom = 0;

            // The span and position lookups are needed only when extra edge padding is set.
            if(spacingBottom>0 || spacingTop>0){
                GridLayoutManager manager = (GridLayoutManager)parent.getLayoutManager();
                int span = manager.getSpanCount();
                final GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int iSpan = lp.getSpanIndex();

                int pos = parent.getChildLayoutPosition(view);
                // Positions below the span count are treated as the first row, which holds only if
                // items each take one span.
                boolean isFirstRow = (pos < span);
                boolean isLastRow = isLastRow(pos, span, manager.getItemCount());
                if (spacingTop > 0 && GridLayoutManager.VERTICAL == manager.getOrientation() && isFirstRow) {
                    outRect.top += spacingTop;
                }
                if (spacingBottom > 0 && GridLayoutManager.VERTICAL == manager.getOrientation() && isLastRow) {
                    outRect.bottom += spacingBottom;
                }
            }
        }
    }
}
