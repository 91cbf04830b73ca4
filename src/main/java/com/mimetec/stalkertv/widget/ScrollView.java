/*
 * Sorts each scroll offset into one of three edge states and tells the single optional listener,
 * using edgePosition to drop repeats; the first scroll always reports, because -1 matches no
 * state.
 */
package com.mimetec.stalkertv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScrollView that tells its listener when scrolling reaches the top (0) or the bottom (1) or
 * leaves both edges (2). Each position is reported once, when scrolling moves into it.
 */
public class ScrollView extends android.widget.ScrollView {

    public interface OnEdgeScrollListener {
        void onEdgeScroll(int position);
    }

    private OnEdgeScrollListener onEdgeScrollListener;
    private int edgePosition = -1;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEdgeScrollListener(OnEdgeScrollListener listener) {
        this.onEdgeScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a child there is no content height to measure, so nothing is reported and
        // edgePosition keeps its value.
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int position;
        // The top is checked first, so an offset of 0 reports 0 even when the content also ends at
        // the bottom.
        if (t <= 0) {
            position = 0;
        } else if (child.getBottom() - getHeight() - t <= 0) {
            position = 1;
        } else {
            position = 2;
        }
        if (position != edgePosition) {
            edgePosition = position;
            if (onEdgeScrollListener != null) {
                onEdgeScrollListener.onEdgeScroll(position);
            }
        }
    }
}
