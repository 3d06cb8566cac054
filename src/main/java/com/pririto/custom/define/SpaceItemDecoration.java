/*
 * Computes per-item offsets for a RecyclerView and can fill them with a colour. getItemOffsets
 * uses one of two spacing modes chosen by the constructor: per-side flags (sides), or gaps between
 * items along the scroll axis with optional edges. It then adds topSpace, bottomOffset and
 * bottomSpace on top. onDraw paints the strips between each child's decorated bounds and its own
 * bounds. Setters return this so they can be chained after construction.
 */
package com.pririto.custom.define;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for lists. By default each item but the last gets itemSpace after it, in the scroll
 * direction; includeEdge adds edgeSpace before the first and after the last item. The five-flag
 * form instead gives every item the space on the flagged sides. A colour paints the spaces
 * (dividers). top/bottom are added above/below every item, bottomSpace after the last one.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * In side mode this one amount is used for every flagged side.
     */
    private int itemSpace;
    private int edgeSpace;
    private boolean includeEdge;
    /**
     * True only for the five-argument constructor; it switches getItemOffsets from between-item
     * spacing to fixed per-side spacing.
     */
    private boolean sides;
    private boolean left, top, right, bottom;
    private int topSpace;
    private int bottomOffset;
    private int bottomSpace;
    private Paint paint;

    public SpaceItemDecoration(int space) {
        this(space, false);
    }

    public SpaceItemDecoration(int space, int color) {
        this(space, false);
        setColor(color);
    }

    public SpaceItemDecoration(int space, boolean includeEdge) {
        this.itemSpace = space;
        this.edgeSpace = space;
        this.includeEdge = includeEdge;
    }

    public SpaceItemDecoration(int space, boolean left, boolean top, boolean right, boolean bottom) {
        this.itemSpace = space;
        this.sides = true;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public SpaceItemDecoration setColor(int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return this;
    }

    public SpaceItemDecoration setSpace(int space) {
        this.itemSpace = space;
        return this;
    }

    public SpaceItemDecoration setItemSpace(int space) {
        this.itemSpace = space;
        return this;
    }

    public SpaceItemDecoration setEdgeSpace(int space) {
        this.edgeSpace = space;
        // A positive value turns edges on, and 0 turns them off again.
        this.includeEdge = space > 0;
        return this;
    }

    public SpaceItemDecoration setTop(int space) {
        this.topSpace = space;
        return this;
    }

    public SpaceItemDecoration setBottom(int space) {
        this.bottomOffset = space;
        return this;
    }

    /** Extra space after the last item, e.g. room for a floating button. */
    public SpaceItemDecoration setBottomSpace(int space) {
        this.bottomSpace = space;
        return this;
    }

    public SpaceItemDecoration setGridSpace(int space) {
        return setBottomSpace(space);
    }

    /**
     * Any layout manager that is not a LinearLayoutManager, such as StaggeredGridLayoutManager,
     * counts as vertical.
     */
    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views being removed have no adapter position, so outRect is left as passed in.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        // The last item is judged against the state's current item count.
        int count = state.getItemCount();
        boolean vertical = isVertical(parent);
        boolean last = position == count - 1;
        if (sides) {
            outRect.set(left ? itemSpace : 0, top ? itemSpace : 0, right ? itemSpace : 0, bottom ? itemSpace : 0);
        } else {
            // Example: itemSpace 8, edgeSpace 16 and includeEdge in a three-item vertical list
            // give item 0 top 16 and bottom 8, item 1 bottom 8, and item 2 bottom 16. Without
            // includeEdge, item 2 gets bottom 0.
            int before = includeEdge && position == 0 ? edgeSpace : 0;
            int after = last ? (includeEdge ? edgeSpace : 0) : itemSpace;
            if (vertical) {
                outRect.set(0, before, 0, after);
            } else {
                outRect.set(before, 0, after, 0);
            }
        }
        // topSpace and bottomOffset are always vertical, even in horizontal lists, and apply in
        // both modes.
        outRect.top += topSpace;
        outRect.bottom += bottomOffset;
        // In a horizontal list the space after the last item goes to its right side.
        if (last && bottomSpace > 0) {
            if (vertical) {
                outRect.bottom += bottomSpace;
            } else {
                outRect.right += bottomSpace;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only setColor, or the constructor that takes a colour, creates the paint, so without a
        // colour nothing is drawn.
        if (paint == null) return;
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The four rectangles cover the strips above, below, left and right of the child
            // inside its decorated bounds, including margins.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            c.drawRect(bounds.left, bounds.top, bounds.right, t, paint);
            c.drawRect(bounds.left, b, bounds.right, bounds.bottom, paint);
            c.drawRect(bounds.left, t, l, b, paint);
            c.drawRect(r, t, bounds.right, b, paint);
        }
    }
}
