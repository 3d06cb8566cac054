/*
 * Pauses and resumes a Glide RequestManager according to RecyclerView scrolling.
 * onScrollStateChanged records whether the user is dragging, and resumes paused requests once the
 * state becomes dragging or idle. onScrolled acts only while the list is not being dragged: it
 * pauses when the vertical distance of one callback exceeds 120 and resumes when it is below 80.
 */
package com.pririto.custom.picker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/**
 * 处理滑动过程中的glide加载
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final RequestManager requestManager;
    private boolean isDragging = false;
    private static final int SLOW_SCROLL_LIMIT = 80;
    private static final int FAST_SCROLL_LIMIT = 120;
    public RecyclerScrollListener(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        isDragging = (newState == RecyclerView.SCROLL_STATE_DRAGGING);
        if (requestManager.isPaused()) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                requestManager.resumeRequests();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (!isDragging) {
            dy = Math.abs(dy);
            boolean pause = requestManager.isPaused();
            // Between 80 and 120 neither branch fires, so the current state holds; for example, a
            // dy of -100 becomes 100 and leaves a paused manager paused.
            if (pause && dy < SLOW_SCROLL_LIMIT) {
                requestManager.resumeRequests();
            } else if (!pause && dy > FAST_SCROLL_LIMIT) {
                requestManager.pauseRequests();
            }
        }
    }
}
