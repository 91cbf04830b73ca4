/*
 * Caps the measured height of a scroll view at a maximum read from XML, so the view grows with its
 * content up to that maximum and scrolls past it.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import unnamed.R;

public class HeightBoundedScrollView extends ScrollView {
    private int maxHeight;

    public HeightBoundedScrollView(Context context) {
        super(context);

        // No constructor delegates to another, so each one reads the attributes itself.
        readAttributes(context, null, 0, 0);
    }

    public HeightBoundedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0, 0);
    }

    public HeightBoundedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle, 0);
    }

    public HeightBoundedScrollView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.HeightBoundedScrollView, defStyleAttr, defStyleRes
        );

        // A missing value leaves 0, which turns the bound off.
        maxHeight = customAttrs.getDimensionPixelSize(R.styleable.HeightBoundedScrollView_maxHeight, maxHeight);

        customAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, and the cap can only shorten that result, never lengthen
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (maxHeight <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: a measured height of 900 with a maximum of 600 becomes 600; a measured 400 is
        // kept and the dimension is not set again.
        if (height > maxHeight) {
            height = maxHeight;

            setMeasuredDimension(width, height);
        }
    }
}
