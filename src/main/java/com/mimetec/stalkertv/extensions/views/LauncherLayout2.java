/*
 * Arranges its children in a grid of square cells, filled row by row in child order. onMeasure
 * derives one cell side from the available width divided by columnCount, capped by the available
 * height divided by rowCount. It sizes the view from that cell, measures each child to fit inside
 * a cell minus its margins, and stores the side in cellSize. onLayout then reuses cellSize to
 * place each child in its cell by index and gravity. Column and row counts come only from XML
 * attributes, while fullWidthMode can also be set at runtime and survives state save and restore.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.R;
import android.support.v4.view.GravityCompat;

public class LauncherLayout2 extends ViewGroup {

    /**
     * Both counts default to 1 and are used as divisors in measuring and as the row and column
     * step in layout, so readAttributes rejects anything below 1.
     */
    private int columnCount = 1;
    private int rowCount = 1;
    /**
     * When true, a width that is not EXACTLY always spans all columns; when false, it spans only
     * as many columns as there are children, up to columnCount.
     */
    private boolean fullWidthMode = false;
    /**
     * Side of one square cell in pixels, written by onMeasure and read by onLayout, so layout
     * depends on a measure pass having run first; it keeps its value between passes.
     */
    private int cellSize;

    //<editor-fold desc="Constructors">
    public LauncherLayout2(Context context) {
        this(context, null);
    }

    public LauncherLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public LauncherLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }
    //</editor-fold>

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Values not set in XML or in the style keep the field defaults, so the attributes are
        // optional.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LauncherLayout2, defStyleAttr, defStyleRes);
        columnCount = a.getInt(R.styleable.LauncherLayout2_columnCount, columnCount);
        rowCount = a.getInt(R.styleable.LauncherLayout2_rowCount, rowCount);
        fullWidthMode = a.getBoolean(R.styleable.LauncherLayout2_fullWidthMode, fullWidthMode);
        a.recycle();

        // Checked after recycling the TypedArray, so the array is released even when construction
        // fails.
        if (columnCount < 1 || rowCount < 1)
            throw new IllegalArgumentException("columnCount and rowCount can not be less 1");

    }

    public void setFullWidthMode(boolean fullWidthMode) {
        this.fullWidthMode = fullWidthMode;
        // A new measure is needed because this flag changes the measured width.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int wPadding;
        int hPadding = getPaddingTop() + getPaddingBottom();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            wPadding = getPaddingStart() + getPaddingEnd();
        else
            wPadding = getPaddingLeft() + getPaddingRight();


        // Example: EXACTLY 1000 wide with 20 padding on each side and 4 columns gives (1000 - 40)
        // / 4 = 240.
        if (wMode == MeasureSpec.AT_MOST || wMode == MeasureSpec.EXACTLY) {
            cellSize = (wSize - wPadding) / columnCount;
        }

        // This covers every measure mode, so the height limit is always applied.
        if (hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.EXACTLY) {
            // A zero height, which an UNSPECIFIED spec often carries, falls back to the screen
            // height so the division below stays meaningful.
            if (hSize == 0)
                hSize = getResources().getDisplayMetrics().heightPixels;

            // With width UNSPECIFIED, cellSize still holds the previous pass's value, or 0 on the
            // first pass, where the cell then takes the whole padded height. Example: cell 240,
            // height 600 with no padding and 3 rows gives min(240, 200) = 200.
            if (cellSize > 0)
                cellSize = Math.min(cellSize, (hSize - hPadding) / rowCount);
            else
                cellSize = hSize - hPadding;
        }

        if (wMode != MeasureSpec.EXACTLY) {
            // Example: 2 children, 4 columns, cell 200, horizontal padding 40 gives 200 * 2 + 40 =
            // 440; full width mode gives 200 * 4 + 40 = 840.
            if (!fullWidthMode) {
                int countSize = getChildCount();

                if (countSize >= columnCount)
                    countSize = columnCount;

                wSize = cellSize * countSize + wPadding;
            } else
                wSize = cellSize * columnCount + wPadding;

        }

        if (hMode != MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            int rows;
            // Rows are rounded up, so 5 children in 4 columns need 2 rows; with no children only
            // the padding remains as height.
            if (childCount > 0)
                rows = (int) Math.ceil(childCount * 1.0f / (float) columnCount);
            else
                rows = 0;

            hSize = cellSize * rows + hPadding;
        }

        setMeasuredDimension(wSize, hSize);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // The cast holds because checkLayoutParams forces children to carry this class's
            // LayoutParams.
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            int childWidthSpec;
            int childHeightSpec;

            // WRAP_CONTENT and MATCH_PARENT are both bounded by the cell minus margins, differing
            // only in whether the child may be smaller.
            if (params.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(cellSize - params.leftMargin - params.rightMargin, MeasureSpec.AT_MOST);
            } else if (params.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(cellSize - params.leftMargin - params.rightMargin, MeasureSpec.EXACTLY);
            } else {
                // A fixed size is passed as given and is not clamped to the cell, so a large child
                // can spill into neighbouring cells.
                childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            }

            if (params.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(cellSize - params.topMargin - params.bottomMargin, MeasureSpec.AT_MOST);
            } else if (params.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(cellSize - params.topMargin - params.bottomMargin, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            }

            child.measure(childWidthSpec, childHeightSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int paddingTop = getPaddingTop();
        final int paddingStart = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getPaddingStart() : getPaddingLeft();

        for (int i = 0; i < getChildCount(); i++) {

            // Index maps row-major: with 4 columns, child 5 lands in row 1, column 1, so its cell
            // starts one cellSize right and one cellSize down from the padding.
            int row = i / columnCount;
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            int childLeft;
            int childTop;
            final int childRight;
            final int childBottom;

            childLeft = paddingStart + (i % columnCount) * cellSize;
            childTop = paddingTop + row * cellSize;

            // right and bottom edges are taken from the cell, not from the margin-shifted start
            childRight = childLeft + cellSize - params.rightMargin;
            childBottom = childTop + cellSize - params.bottomMargin;

            childLeft += params.leftMargin;
            childTop += params.topMargin;

            final int gravity;
            // Resolving against the layout direction turns START and END into LEFT or RIGHT;
            // before API 17, 0 is passed, which treats the layout as left-to-right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                gravity = GravityCompat.getAbsoluteGravity(params.gravity, getLayoutDirection());
            } else {
                gravity = GravityCompat.getAbsoluteGravity(params.gravity, 0);
            }

            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                // Centers within the cell minus margins. Example: cell 200, top and bottom margins
                // 10, child height 100: the span 10..190 leaves 80, so the top goes to 10 + 40 =
                // 50.
                case Gravity.CENTER_VERTICAL:
                    childTop += ((childBottom - childTop - child.getMeasuredHeight()) / 2);
                    break;
                case Gravity.TOP:
                    break;
                case Gravity.BOTTOM:
                    childTop = childBottom - child.getMeasuredHeight();
                    break;
            }

            // A gravity matching none of these cases leaves the child at its margin-adjusted left
            // or top edge.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft += ((childRight - childLeft - child.getMeasuredWidth()) / 2);
                    break;
                case Gravity.LEFT:
                    break;
                case Gravity.RIGHT:
                    childLeft = childRight - child.getMeasuredWidth();
                    break;
            }

            // The child keeps its measured size from its gravity-adjusted start.
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other LayoutParams makes the framework convert them through
        // generateLayoutParams(ViewGroup.LayoutParams) before the child is added.
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The three generators delegate to create and convert methods, so a subclass can supply
        // its own LayoutParams in one place.
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return convertLayoutParams(p);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams();
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        private static final int[] GRAVITY_ATTRS = new int[]{
                android.R.attr.layout_gravity
        };

        /**
         * Default gravity centers a child that is smaller than its cell.
         */
        public int gravity = Gravity.CENTER;

        /**
         * Default children fill their cell.
         */
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, GRAVITY_ATTRS);
            // Index 0 is android:layout_gravity, the only entry in GRAVITY_ATTRS.
            gravity = a.getInt(0, gravity);
            a.recycle();
        }

        /**
         * Converted params keep their width and height, but gravity resets to CENTER.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

    }


    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Only fullWidthMode is saved; the grid counts are read again from XML when the view is
        // recreated.
        final SavedState ss = new SavedState(superState);
        ss.fullWidthMode = fullWidthMode;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Foreign state is passed straight to the superclass, leaving fullWidthMode unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        fullWidthMode = ss.fullWidthMode;
    }

    static class SavedState extends BaseSavedState {
        private boolean fullWidthMode;



        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Must read in the same order writeToParcel writes: superclass state first, then the
            // flag stored as 1 or 0.
            fullWidthMode = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(fullWidthMode ? 1 : 0);
        }


        /**
         * Parcelable requires this static creator to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
