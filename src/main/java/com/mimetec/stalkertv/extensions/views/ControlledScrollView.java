/*
 * ScrollView whose measured height is clamped between optional minHeight and maxHeight attributes
 * taken from XML or styles. Every constructor hands its arguments to readAttributes, and onMeasure
 * lets ScrollView measure first, then changes only the height and leaves the width as measured.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

import unnamed.R;

public class ControlledScrollView extends ScrollView {

    /**
     * -1 means no bound; it is also the default given to the TypedArray, so an attribute that is
     * not set leaves that bound off.
     */
    private int minHeight = -1;
    private int maxHeight = -1;

    //region Initialization
    // ====================================================================================

    public ControlledScrollView(Context context) {
        super(context);

        readAttributes(context, null, 0, 0);
    }

    public ControlledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0, 0);
    }

    public ControlledScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public ControlledScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ControlledScrollView, defStyleAttr, defStyleRes);

        // Read values
        minHeight = typedArray.getDimensionPixelSize(R.styleable.ControlledScrollView_minHeight, minHeight);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.ControlledScrollView_maxHeight, maxHeight);

        // The values are already copied into the fields, so the TypedArray can be recycled here.
        typedArray.recycle();
    }

    /**
     * Only delegates to ScrollView, so key-driven scrolling behaves as in the base class.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent keyEvent) {
        return super.executeKeyEvent(keyEvent);
    }

    // ====================================================================================
    //endregion

    //region Public methods
    // ====================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = getMeasuredHeight();
        int measuredWidth  = getMeasuredWidth();

        // Example: with minHeight 200 and maxHeight 400, a measured height of 150 becomes 200 and
        // 600 becomes 400; if minHeight is larger than maxHeight, the max check runs last and
        // wins.
        if (minHeight != -1 && measuredHeight < minHeight) {
            measuredHeight = minHeight;
        }

        if (maxHeight != -1 && measuredHeight > maxHeight) {
            measuredHeight = maxHeight;
        }

        // Called after super.onMeasure, so the clamped height replaces the one ScrollView stored
        // while keeping its width.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    // ====================================================================================
    //endregion
}
