/*
 * Draws one dot per page of a ViewPager in a single horizontally centered row, with the current
 * page's dot fully opaque and the rest at inactiveAlpha. setViewPager connects it: it detaches
 * from any earlier pager and adapter, then registers this view as the new pager's page-change
 * listener and a DataSetObserver on that pager's adapter. onPageSelected moves the highlight, and
 * the observer re-reads the page count and current page when the adapter reports a change. Nothing
 * is drawn for fewer than two pages.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import android.support.v4.view.PagerAdapter;
import unnamed.R;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * The paint to draw circles.
     */
    private Paint paint;

    /**
     * ViewPager to follow
     */
    private ViewPager viewPager;

    /**
     * Current page in observed view pager
     */
    private int currentPage;

    /**
     * Count of pages in observed view pager
     */
    private int pageCount;

    /**
     * Adapter of observed view pager
     */
    private PagerAdapter adapter;

    // region Attributes
    /**
     * Radius of circles
     */
    private int circleRadius;

    /**
     * Spacing between two neighbor circles
     */
    private int circleSpacing;

    /**
     * Color of circles
     */
    private int activeColor = 0xFFFFFFFF;

    /**
     * Alpha for inactive circles.
     */
    private int inactiveAlpha = 77;

    // endregion

    /**
     * Observer, to refresh component state on it`s changes.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Re-reads count and current item; the observer is only registered while a pager with
            // an adapter is connected, and requestLayout lets the width follow the new count.
            pageCount = adapter.getCount();
            currentPage = viewPager.getCurrentItem();
            requestLayout();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor which prepares this component.
     */
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
    }

    /**
     * Read attributes from view`s style
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Pixel defaults of 5 dp radius and 6 dp spacing, rounded; the styled attributes below
        // override them.
        circleRadius = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()));
        circleSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics()));

        // Passes defStyle so a style attribute from the theme can supply these values as well as
        // XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, defStyle, 0);
        circleRadius = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_circleRadius, circleRadius);
        activeColor = typedArray.getColor(R.styleable.ViewPagerIndicator_activeColor, activeColor);
        // The spacing comes from the circleMargin attribute.
        circleSpacing = typedArray.getDimensionPixelSize(R.styleable.ViewPagerIndicator_circleMargin, circleSpacing);

        // Read as a fraction of 1, with -1 meaning absent; a value of 0.5 becomes round(255 * 0.5)
        // = 128.
        float inactiveAlphaButtonFraction = typedArray.getFraction(R.styleable.ViewPagerIndicator_inactiveAlpha, 1, 1, -1);
        if (inactiveAlphaButtonFraction != -1) {
            inactiveAlpha = Math.round(255 * inactiveAlphaButtonFraction);
        }

        typedArray.recycle();

        // The color is set once here; draw only changes the alpha from dot to dot.
        paint = new Paint();
        paint.setColor(activeColor);
        paint.setAntiAlias(true);
    }

    /**
     * Call this method to connect our ViewPagerIndicator with your ViewPager and make indicator work as expected.
     *
     * @param viewPager viewPager to follow
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the earlier pager and adapter first so their events no longer reach this
        // indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager = null;
        }

        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            adapter = null;
        }

        // Reset so that passing null leaves an empty indicator.
        pageCount = 0;
        currentPage = 0;

        if (viewPager != null) {
            this.viewPager = viewPager;
            currentPage = this.viewPager.getCurrentItem();
            adapter = this.viewPager.getAdapter();

            // A pager with no adapter leaves pageCount at 0 and registers no observer.
            if (adapter != null) {
                pageCount = adapter.getCount();
                adapter.registerDataSetObserver(dataSetObserver);
            }

            viewPager.addOnPageChangeListener(this);
        }

        // A new layout is requested because the measured width depends on pageCount.
        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Zero or one page draws no dots, even though onMeasure may still have reserved width for
        // them.
        if (pageCount < 2) {
            return;
        }

        int width = getMeasuredWidth();
        int height= getMeasuredHeight();

        // Row width is every dot's diameter plus a gap between neighbours: radius 5, spacing 6 and
        // 4 pages need 40 + 18 = 58 px, and a view 100 px wide gets (100 - 58) / 2 = 21 px before
        // the first dot.
        int requiredWidth = 2 * circleRadius * pageCount + (pageCount == 0? 0 : (pageCount - 1) * circleSpacing);
        int padding = (width > requiredWidth) ? (width - requiredWidth) / 2 : 0;
        for (int i = 0; i < pageCount; i++) {
            // Only the dot at currentPage is fully opaque; if currentPage is outside
            // 0..pageCount-1 every dot is dim.
            if (i == currentPage) {
                paint.setAlpha(0xff);
            } else {
                paint.setAlpha(inactiveAlpha);
            }

            // Center of dot i is the start offset, then i diameters and i gaps, then one radius;
            // with the numbers above dot 2 sits at 21 + 20 + 12 + 5 = 58.
            int xCoordinate = i * 2 * circleRadius + circleRadius + padding + i * circleSpacing;
            // Dots are placed one radius below the top of the view rather than centered in its
            // height.
            canvas.drawCircle(xCoordinate, circleRadius + 0, circleRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                // Preferred width is the same row width draw uses, capped by the parent's limit.
                int specWidth = circleRadius * 2 * pageCount + (pageCount == 0 ? 0 : (pageCount - 1) * circleSpacing);
                widthSpecSize = Math.min(specWidth, widthSpecSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                widthSpecSize = circleRadius * 2 * pageCount + (pageCount == 0 ? 0 : (pageCount - 1) * circleSpacing);
                break;
            case MeasureSpec.EXACTLY:
            default:
                break;
        }

        switch (heightSpecMode) {
            case MeasureSpec.AT_MOST:
                // Height wants one dot diameter.
                heightSpecSize = Math.min(circleRadius * 2, heightSpecSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                // Falls through into the EXACTLY case's break after setting the height, which ends
                // the switch just as its own break would.
                heightSpecSize = circleRadius * 2;
            case MeasureSpec.EXACTLY:
            default:
                break;
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a redraw is needed because the page count, and so the size, stays the same.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
