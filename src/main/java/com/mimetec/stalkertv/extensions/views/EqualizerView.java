/*
 * Custom View that draws a row of vertical bars whose heights animate to random values.
 * readAttributes builds the paint, one PropertyValuesHolder per bar and a ValueAnimator, then
 * starts a background HandlerThread and posts animationRunnable to it; each run picks new random
 * targets and starts the animator, whose end callback posts the runnable again, forming a loop.
 * Animator updates are copied into barHeights on the UI thread, and draw paints the bars from that
 * array. Attaching, detaching and setVisibility stop or restart the thread and the loop.
 */
package com.mimetec.stalkertv.extensions.views;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

import unnamed.R;

public class EqualizerView extends View {

    //region Variables
    // ====================================================================================

    private int barCount = 4;
    /**
     * The 6dp gap and 9dp bar width are converted to pixels for the current display and can be
     * overridden by attributes.
     */
    private float barGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    private float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
    /**
     * ARGB value: white at partial opacity.
     */
    private int barColor = 0x70FFFFFF;
    /**
     * Lowest random target as a share of the inner height; with 0.4 every new target lies between
     * 40% and 100% of that height.
     */
    private float heightFraction = 0.4f;
    private int animationDuration = 200;

    /**
     * Current drawn height of each bar in pixels, measured up from the bottom padding edge;
     * written on the UI thread by updateBarHeights and zeroed when the view is hidden.
     */
    private float[] barHeights;

    private Paint paint;
    private ValueAnimator animator;
    private PropertyValuesHolder[] holders;

    private Runnable animationRunnable;
    private Handler handler;
    /**
     * True once onDetachedFromWindow has quit the looper; tells onAttachedToWindow to create a new
     * thread.
     */
    private boolean handlerQuit;
    private Random random = new Random();

    // ====================================================================================
    //endregion

    //region Initialization
    // ====================================================================================

    public EqualizerView(Context context) {
        super(context);

        readAttributes(context, null, 0, 0);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0, 0);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EqualizerView, defStyleAttr, defStyleRes);

        // Установка значений
        barCount = typedArray.getInt(R.styleable.EqualizerView_barCount, barCount);
        barGap = typedArray.getDimension(R.styleable.EqualizerView_barGap, barGap);
        barWidth = typedArray.getDimension(R.styleable.EqualizerView_barWidth, barWidth);
        barColor = typedArray.getColor(R.styleable.EqualizerView_barColor, barColor);
        // Base and parent base of 1 turn a "40%" attribute value into 0.4.
        heightFraction = typedArray.getFraction(R.styleable.EqualizerView_heightFraction, 1, 1, heightFraction);
        animationDuration = typedArray.getInt(R.styleable.EqualizerView_animationDuration, animationDuration);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(barColor);

        // Sized after barCount is read, so the attribute decides how many bars exist; every
        // per-bar array must keep this length.
        barHeights = new float[barCount];
        holders = new PropertyValuesHolder[barCount];

        for (int i = 0; i < barCount; ++i) {
            // Holders are named holder0, holder1 and so on so updateBarHeights can fetch each
            // value by name; the 0f start is replaced on every run by setFloatValues.
            holders[i] = PropertyValuesHolder.ofFloat("holder" + i, 0f);
        }

        animator = ValueAnimator.ofPropertyValuesHolder(holders);
        animator.addUpdateListener(this::onAnimatorUpdate);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each finished animation schedules the next run, so the animation loops for as
                // long as the view is visible and in a window.
                if (handler != null) {
                    handler.post(animationRunnable);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // The duration covers one step from the current heights to the next random targets.
        animator.setDuration(animationDuration);

        animationRunnable = () -> {
            // When hidden, the bars are zeroed and the animator is not started, so no end callback
            // posts again and the loop stops until setVisibility restarts it.
            if (getVisibility() != VISIBLE) {
                for (int i = 0; i < barCount; ++i) {
                    barHeights[i] = 0;
                }
                return;
            }

            int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            // Before the first layout the measured height is 0, so the runnable reposts itself and
            // retries until the view has a size.
            if (availableHeight <= 0) {
                handler.post(animationRunnable);
                return;
            }

            // Example: availableHeight 100 and heightFraction 0.4 give minBound 40 and boundRange
            // 61, so nextInt picks 0..60 and targets fall in 40..100; Math.max keeps the range at
            // least 1 when minBound exceeds availableHeight.
            int minBound = Math.round(heightFraction * availableHeight);
            int maxBound = availableHeight;
            int boundRange = Math.max(1, maxBound - minBound + 1);

            for (int i = 0; i < barCount; ++i) {
                int nextInt = random.nextInt(boundRange) + minBound;
                // Each bar animates from its current height, so consecutive runs join without
                // jumps.
                holders[i].setFloatValues(barHeights[i], nextInt);
            }
            // ValueAnimator.start needs a thread with a Looper; this runnable runs on the
            // HandlerThread, which has one, and the animator's callbacks then arrive on that
            // thread.
            animator.start();
        };

        HandlerThread handlerThread = new HandlerThread("AnimationThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        if (getVisibility() == VISIBLE) {
            handler.post(animationRunnable);
        }

    }

    private void onAnimatorUpdate(ValueAnimator valueAnimator) {
        // Update callbacks come on the animation thread, so the copy into barHeights and the
        // invalidate are moved to the UI thread with post.
        post(() -> updateBarHeights(valueAnimator));
    }

    private void updateBarHeights(ValueAnimator valueAnimator) {
        for (int i = 0; i < barCount; i++) {
            // Reads the value of the holder with the same name given when it was created.
            barHeights[i] = (float) valueAnimator.getAnimatedValue("holder" + i);
        }
        invalidate();
    }

    /**
     * A view attached again after onDetachedFromWindow gets a new animation thread, and the loop
     * starts again if the view is visible.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // False on the first attach, because the constructor path has already started a thread.
        if (handlerQuit) {
            handlerQuit = false;
            HandlerThread handlerThread = new HandlerThread("AnimationThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            if (getVisibility() == VISIBLE) {
                handler.post(animationRunnable);
            }
        }
    }

    /**
     * The animation thread ends when the view leaves its window, so a discarded view keeps no
     * thread or loop alive.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Quitting the looper ends the thread; the handler object stays, but messages posted to it
        // afterwards are not run.
        handler.getLooper().quit();
        handlerQuit = true;
    }

    // ====================================================================================
    //endregion

    //region Public methods
    // ====================================================================================

    @Override
    public void setVisibility(int visibility) {
        // An unchanged visibility returns early, so a repeated call neither zeroes the bars nor
        // queues another run.
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);
        for (int i = 0; i < barCount; ++i) {
            barHeights[i] = 0;
        }

        // A queued run is removed first, so becoming visible again does not leave two copies
        // waiting.
        handler.removeCallbacks(animationRunnable);
        if (getVisibility() == VISIBLE) {
            handler.post(animationRunnable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // Preferred width: bars plus the gaps between them plus horizontal padding; e.g. 4
                // bars of 9 px with 6 px gaps and no padding give 36 + 18 = 54 px.
                width = Math.min(Math.round(barCount * barWidth + (barCount - 1) * barGap + getPaddingLeft() + getPaddingRight()), width);
                break;

            case MeasureSpec.UNSPECIFIED:
                width = Math.round(barCount * barWidth + (barCount - 1) * barGap + getPaddingLeft() + getPaddingRight());
                break;

            case MeasureSpec.EXACTLY:
            default:
                break;
        }

        int mw = width - getPaddingLeft() - getPaddingRight();
        // Preferred height equals the inner width plus vertical padding, so the bar area is
        // square, e.g. 54 px inner width gives a 54 px bar area.
        int mh = mw + getPaddingTop() + getPaddingBottom();

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(height, mh);
                break;

            case MeasureSpec.UNSPECIFIED:
                height = mh;
                break;

            case MeasureSpec.EXACTLY:
            default:
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Bars grow upward from the top of the bottom padding.
        int bottom = getMeasuredHeight() - getPaddingBottom();

        for (int i = 0; i < barCount; i++) {
            // Left edge of bar i is left padding plus i times bar width plus gap; with 9 px bars
            // and 6 px gaps, bar 2 starts 30 px past the padding.
            float v = barWidth * i + i * (barGap) + getPaddingLeft();
            canvas.drawRect(v, bottom - barHeights[i], v + barWidth, bottom, paint);
        }
    }

    /**
     * Only the paint changes; no invalidate happens here, so the new color appears on the next
     * redraw, which the animation loop triggers while it runs.
     */
    public void setEqualizerColor(int color) {
        paint.setColor(color);
    }

    // ====================================================================================
    //endregion
}
