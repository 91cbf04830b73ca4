/*
 * Draws an optional foreground drawable over a LinearLayoutCompat and its children, placed by a
 * gravity either across the whole view or inside its padding. The constructor reads the drawable,
 * the gravity and the padding flag from XML attributes. setForeground wires the drawable's
 * callback and state so it can animate and react to presses. Layout, size, gravity and drawable
 * changes set boundsChanged, and draw() recomputes the drawable's bounds from the current size
 * only when that flag is set, then paints it after the children.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

public class ForegroundLinearLayout extends LinearLayoutCompat {
    private Drawable foreground;
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    private int foregroundGravity = Gravity.FILL;
    protected boolean foregroundInPadding = true;
    /**
     * Set by layout and size changes and by a new foreground or gravity so that draw() recomputes
     * the foreground bounds only when needed.
     */
    boolean boundsChanged = false;

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values come from the style attributes and fall back to the field defaults: FILL gravity,
        // no foreground, and a foreground that also covers the padding.
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.ForegroundLinearLayout, defStyle, 0);
        foregroundGravity = arr.getInt(
                R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        Drawable d = arr.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }

        foregroundInPadding = arr.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        // The TypedArray must be recycled after the last read.
        arr.recycle();
    }

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // Missing axes are filled in before storing: CENTER_HORIZONTAL alone becomes
            // CENTER_HORIZONTAL | TOP, and CENTER_VERTICAL alone becomes CENTER_VERTICAL | START.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            boundsChanged = true;
            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground here lets its invalidations and scheduled animation frames
        // reach this view.
        return super.verifyDrawable(who) || (who == foreground);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (foreground != drawable) {
            // The old drawable is detached and its pending animation callbacks are cancelled, so
            // it no longer redraws this view.
            if (foreground != null) {
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // Turns drawing on so draw() runs even though a layout normally skips it; a null
                // foreground turns it off again.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // A stateful drawable takes the view's current drawable state at once instead
                    // of waiting for the next state change.
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    final Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            boundsChanged = true;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // OR keeps a pending recompute from being cleared by a layout pass that did not change
        // bounds.
        boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsChanged = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn by super first, so the foreground lands on top of them.
        super.draw(canvas);

        final Drawable foreground = this.foreground;
        if (foreground != null) {
            if (boundsChanged) {
                boundsChanged = false;
                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;

                // Sizes come from the layout position, so the bounds are in the view's own
                // coordinates with the origin at its top left.
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                // With padding included the area is the whole view; otherwise it is inset, so a
                // 100x50 view with padding 10 on every side gives 10,10,90,40.
                if (foregroundInPadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(),
                            w - getPaddingRight(), h - getPaddingBottom());
                }

                // Gravity places the drawable's intrinsic size within that area; FILL stretches it
                // over the whole area whatever that size is.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            // Forwarding the touch point lets a ripple foreground start where the user pressed.
            foreground.setHotspot(x, y);
        }
    }
}
