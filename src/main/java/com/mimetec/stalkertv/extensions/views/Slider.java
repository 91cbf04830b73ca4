/*
 * Draws a horizontal seek bar: a track in the main color up to the thumb and in the secondary
 * color after it, with a round thumb centered at thumbPosition. Touch maps the finger's x straight
 * to a value through moveThumbTo. Enter or D-pad center toggles an expanded mode in which D-pad
 * left and right step the value by one through setValue. Both paths share value, thumbPosition,
 * the single SliderPositionListener and one ValueAnimator, which grows the thumb radius toward
 * thumbFocusedRadius on press and shrinks it back to thumbNormalRadius on release. thumbPosition
 * depends on the view width, so onSizeChanged recomputes it from value.
 */
package com.mimetec.stalkertv.extensions.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import unnamed.R;

/**
 * The thumb travels between thumbFocusedRadius plus padding from each side, so the thumb at its
 * focused size stays inside the content area at either end.
 */
public class Slider extends View {

    /**
     * Fed from both touch and key handling; only one listener is held at a time.
     */
    public interface SliderPositionListener {
        /**
         * Fires only when the integer value actually changes, whether through setValue or a drag.
         */
        void onPositionChanged(Slider slider, int newPosition);
        /**
         * Fires on touch-down and on the Enter or D-pad center press that expands the slider.
         */
        void onSliderPressed(Slider slider);
        /**
         * Fires on touch up or cancel, and on the key press or Back that collapses the slider.
         */
        void onSliderReleased(Slider slider);
    }

    /**
     * Drawable states merged in while the slider is expanded
     */
    private int[] expandedStates = {2130969004, -2130969004};

    /**
     * The slider paint.
     */
    private Paint paint = new Paint();
    /**
     * The animator.
     */
    private ValueAnimator animator;
    /**
     * The state of view, true if it`s expanded
     */
    private boolean expanded;
    /**
     * The slider position listener
     */
    private SliderPositionListener positionListener;
    /**
     * The thumb position
     */
    private float thumbPosition = -1f;

    // region Attributes
    /**
     * The main color of slider
     */
    private int mainColor = Color.WHITE;
    /**
     * The thumb radius
     */
    private int thumbNormalRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
    /**
     * The thumb focused radius, can not be less than thumbNormalRadius
     */
    private int thumbFocusedRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());
    /**
     * The max value of slider
     */
    private int maxValue = 100;
    /**
     * The current thumb radius, animated between thumbNormalRadius and thumbFocusedRadius
     */
    private int thumbRadius;
    /**
     * The current position of slider
     */
    private int value;
    /**
     * The slider width
     */
    private int sliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
    /**
     * The secondary color of slider
     */
    private int secondaryColor = 0x4CFFFFFF;
    /**
     * The animation duration
     */
    private int animationDuration = 150;

    // endregion

    public Slider(Context context) {
        super(context);

        // With null attrs the styled lookup is skipped and the field defaults stay, but
        // anti-aliasing and the starting thumb radius are still set.
        readAttributes(null);
    }

    public Slider(Context context, AttributeSet attrs) {
        // View reads its own attributes with this fixed default style; readAttributes looks up the
        // Slider attributes from attrs alone.
        super(context, attrs, 2130968984);

        readAttributes(attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        readAttributes(attrs);
    }

    /**
     * Read attributes from view`s style
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Each getter falls back to the current field value, so an attribute missing from XML
            // keeps the initializer default.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Slider);
            mainColor = typedArray.getColor(R.styleable.Slider_mainColor, mainColor);
            // Radii and track width are read as pixel sizes, converted from whatever unit the XML
            // gives.
            thumbNormalRadius = typedArray.getDimensionPixelSize(R.styleable.Slider_thumbNormalRadius, thumbNormalRadius);
            thumbFocusedRadius = typedArray.getDimensionPixelSize(R.styleable.Slider_thumbFocusedRadius, thumbFocusedRadius);
            maxValue = typedArray.getInteger(R.styleable.Slider_maxValue, maxValue);
            // Assigned directly rather than through setValue, so it is not clamped to 0..maxValue
            // here and no listener is called.
            value = typedArray.getInteger(R.styleable.Slider_value, value);
            sliderWidth = typedArray.getDimensionPixelSize(R.styleable.Slider_sliderWidth, sliderWidth);
            secondaryColor = typedArray.getColor(R.styleable.Slider_secondaryColor, secondaryColor);
            animationDuration = typedArray.getInteger(R.styleable.Slider_animationDuration, animationDuration);
            // Recycled once every attribute has been read; the TypedArray must not be used after
            // this.
            typedArray.recycle();
        }

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The thumb starts collapsed; the animators later move thumbRadius between this and
        // thumbFocusedRadius.
        thumbRadius = thumbNormalRadius;
    }

    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        // Only a redraw is needed because color does not affect size or thumb position.
        invalidate();
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public void setThumbRadius(int thumbRadius) {
        // Sets the drawn radius directly; a running animator overwrites it again on its next
        // frame.
        this.thumbRadius = thumbRadius;
        invalidate();
    }

    public int getThumbFocusedRadius() {
        return thumbFocusedRadius;
    }

    public void setThumbFocusedRadius(int thumbFocusedRadius) {
        // Keeps thumbFocusedRadius - thumbNormalRadius non-negative, which draw uses to place the
        // track ends relative to the thumb travel range.
        if (thumbFocusedRadius < this.thumbNormalRadius) {
            throw new IllegalArgumentException("thumbFocusedRadius can not be less than thumbNormalRadius");
        }

        this.thumbFocusedRadius = thumbFocusedRadius;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Re-running setValue with the current value clamps it into the new range; for example
        // value 80 with a new max of 50 becomes 50 and the listener is told.
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Clamps before comparing: with maxValue 100, setValue(-5) yields 0 and setValue(130)
        // yields 100.
        value = Math.min(Math.max(value, 0), maxValue);
        
        // An unchanged value does nothing, so repeated D-pad presses at either end fire no
        // callback and request no redraw.
        if (value != this.value) {
            this.value = value;
            
            if (positionListener != null) {
                // The listener is told before the thumb position is recomputed and before the
                // redraw is requested.
                positionListener.onPositionChanged(this, this.value);
            }
            
            // Recomputes the pixel position from the new value so draw places the thumb there.
            updateThumbPosition();
            invalidate();
        }
    }

    public int getSliderWidth() {
        return sliderWidth;
    }

    public void setSliderWidth(int sliderWidth) {
        this.sliderWidth = sliderWidth;
        invalidate();
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        invalidate();
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        // Only read when a new animator is built, so it affects the next press or release, not an
        // animation already running.
        this.animationDuration = animationDuration;
    }

    /**
     * Call to add SliderPositionListener to this slider
     *
     * @param positionListener listener
     */
    public void setOnPositionChangeListener(SliderPositionListener positionListener) {
        // Replaces any earlier listener; passing null turns callbacks off.
        this.positionListener = positionListener;
    }

    /**
     * Updates the value of slider position
     */
    private void updateThumbPosition() {
        // Maps value linearly onto the usable track, inset by thumbFocusedRadius plus padding on
        // each side. Example: width 240, no padding, focused radius 12, max 100 and value 25 give
        // 12 + 0.25 * (240 - 24) = 66. It reads getWidth(), so a result computed before layout, at
        // width 0, is replaced when onSizeChanged runs.
        thumbPosition = thumbFocusedRadius + getPaddingLeft() +
                (value * 1f / maxValue) *
                        (getWidth() - thumbFocusedRadius * 2 - getPaddingLeft() - getPaddingRight());
    }

    /**
     * Move thumb to concrete position
     *
     * @param thumbPosition the new position
     */
    private void moveThumbTo(float thumbPosition) {
        // These two clamps keep the touch x inside the same range updateThumbPosition produces, so
        // dragging past either end pins the thumb to that end.
        this.thumbPosition = Math.max(thumbPosition, thumbFocusedRadius + getPaddingLeft());
        this.thumbPosition = Math.min(this.thumbPosition, getWidth() - thumbFocusedRadius - getPaddingRight());
        
        // Kept to detect whether the drag changed the integer value.
        int savedValue = value;
        // Inverse of updateThumbPosition, rounded to the nearest step: with width 240, radius 12
        // and max 100, a touch at x 120 gives (120 - 12) / 216 * 100 = 50. Unlike setValue, the
        // thumb keeps the unrounded finger position instead of snapping to the value.
        value = Math.round(((this.thumbPosition * 1f - thumbFocusedRadius - getPaddingLeft()) /
                (getWidth() - thumbFocusedRadius * 2 - getPaddingLeft() - getPaddingRight())) * maxValue
        );
        
        if (savedValue != value && positionListener != null) {
            positionListener.onPositionChanged(this, value);
        }
        // Redraws even when the value is unchanged, since the thumb may have moved within one
        // step.
        invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are requested so both entries of expandedStates fit before they are
        // merged in.
        if (expanded) {
            int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
            mergeDrawableStates(drawableState, expandedStates);
            return drawableState;
        } else {
            // Collapsed sliders report only the standard View states.
            return super.onCreateDrawableState(extraSpace);
        }
    }

    /**
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link View.MeasureSpec}.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link View.MeasureSpec}.
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see MeasureSpec#getMode(int)
     * @see MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Height wants room for the larger of the focused thumb diameter and the track thickness,
        // plus vertical padding.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // AT_MOST height is the larger of the focused diameter and the track thickness plus
                // vertical padding, capped by the parent limit.
                int specHeight = Math.max(
                        thumbFocusedRadius * 2 + getPaddingBottom() + getPaddingTop(),
                        sliderWidth + getPaddingBottom() + getPaddingTop());

                heightSize = Math.min(specHeight, heightSize);
                break;
            // default sits above UNSPECIFIED so any unexpected mode falls through to the same
            // computed height.
            default:
            case MeasureSpec.UNSPECIFIED:
                heightSize = Math.max(
                        thumbFocusedRadius * 2 + getPaddingBottom() + getPaddingTop(),
                        sliderWidth + getPaddingBottom() + getPaddingTop());
                break;
            case MeasureSpec.EXACTLY:
                // EXACTLY keeps the parent's size as it is.
                break;
        }

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // Wants three focused radii plus horizontal padding; with radius 12 and no padding
                // that is 36 px, leaving 36 - 24 = 12 px of thumb travel.
                int specWidth = thumbFocusedRadius * 3 + getPaddingLeft() + getPaddingRight();
                widthSize = Math.min(specWidth, widthSize);
                break;
            // As for height, an unexpected mode falls through to the UNSPECIFIED width.
            default:
            case MeasureSpec.UNSPECIFIED:
                widthSize = 3 * thumbFocusedRadius + getPaddingLeft() + getPaddingRight();
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * This is called during layout when the size of this view has changed.
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumb pixel position depends on the width, so it is recomputed from value on every size
        // change, including the first layout.
        updateThumbPosition();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter and D-pad center toggle expanded mode and are consumed in both directions.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (!expanded) {
                // Any running radius animation is cancelled first so two animators never write
                // thumbRadius at once; the new one starts from the current, possibly
                // mid-animation, radius.
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofInt(thumbRadius, thumbFocusedRadius);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(animation -> updateRadiusOnExpand(animation));
                animator.start();

                expanded = true;
                // Rebuilds the drawable state so onCreateDrawableState adds expandedStates.
                refreshDrawableState();

                if (positionListener != null) {
                    positionListener.onSliderPressed(this);
                }
            } else {
                if (animator != null) {
                    animator.cancel();
                }
                // Shrinks from the current radius back to the normal size.
                animator = ValueAnimator.ofInt(thumbRadius, thumbNormalRadius);
                animator.setDuration(animationDuration);
                animator.addUpdateListener(animation -> updateRadiusOnCollapse(animation));
                animator.start();

                expanded = false;
                // Rebuilds the drawable state so expandedStates are dropped.
                refreshDrawableState();

                if (positionListener != null) {
                    positionListener.onSliderReleased(this);
                }
            }

            return true;
        }

        // Left and right step the value only while expanded; when collapsed they fall to return
        // false and the key is not consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && expanded) {
            // setValue clamps, so stepping past 0 or maxValue changes nothing.
            setValue(value - 1);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && expanded) {
            setValue(value + 1);
            return true;
        }

        // Back collapses an expanded slider in the same way as the Enter toggle; when the slider
        // is collapsed Back is not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && expanded) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(thumbRadius, thumbNormalRadius);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(animation -> updateRadiusOnBack(animation));
            animator.start();

            expanded = false;
            refreshDrawableState();

            if (positionListener != null) {
                positionListener.onSliderReleased(this);
            }

            return true;
        }

        // Any other key is left unconsumed.
        return false;
    }

    /**
     * Called when Enter or DPadCenter key pressed and view expands
     *
     * @param animation animator
     */
    private void updateRadiusOnExpand(ValueAnimator animation) {
        // Copies the animator's current radius into the drawn radius; the cast holds because the
        // animator was built with ofInt.
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Called when Enter or DPadCenter key pressed and view collapses
     *
     * @param animation animator
     */
    private void updateRadiusOnCollapse(ValueAnimator animation) {
        // Same frame update as updateRadiusOnExpand, used when the Enter toggle collapses the
        // slider.
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Called when Back key pressed and view collapses
     *
     * @param animation animator
     */
    private void updateRadiusOnBack(ValueAnimator animation) {
        // Same frame update, used when Back collapses the slider.
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the x coordinate is used; vertical movement within the gesture has no effect.
        float x = event.getX();
        
        // Touch-down grows the thumb, reports a press and then jumps the thumb straight to the
        // finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(thumbRadius, thumbFocusedRadius);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(animation -> updateRadiusOnTouchDown(animation));
            animator.start();

            // Keeps parent views from intercepting the gesture while the thumb is dragged;
            // released again on up or cancel.
            getParent().requestDisallowInterceptTouchEvent(true);

            if (positionListener != null) {
                positionListener.onSliderPressed(this);
            }

            // Called after onSliderPressed, so the press callback comes before the first position
            // change from this touch.
            moveThumbTo(x);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveThumbTo(x);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP ||
                event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel are handled alike: the thumb shrinks and the last x is applied before
            // onSliderReleased, so the listener sees the final value first.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(thumbRadius, thumbNormalRadius);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(animation -> updateRadiusOnTouchUp(animation));
            animator.start();

            getParent().requestDisallowInterceptTouchEvent(false);

            moveThumbTo(x);

            if (positionListener != null) {
                positionListener.onSliderReleased(this);
            }
        }

        // Every touch event is consumed, including ones not handled above, so this view keeps
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * Called when view touched and start moving
     *
     * @param animation animator
     */
    private void updateRadiusOnTouchDown(ValueAnimator animation) {
        // Same frame update, used while the thumb grows on touch-down.
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Called when touch released
     *
     * @param animation animator
     */
    private void updateRadiusOnTouchUp(ValueAnimator animation) {
        // Same frame update, used while the thumb shrinks after touch up or cancel.
        thumbRadius = (int) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // View's own drawing happens first; the track and thumb are painted on top.
        super.draw(canvas);
        
        // The thumb center is rounded to whole pixels, while both track parts use the unrounded
        // thumbPosition as their shared edge.
        int thumbX = Math.round(thumbPosition);
        // Vertical center of the content: half the padding difference off the view's center.
        int thumbY = Math.round((1f * getHeight() / 2) + (getPaddingTop() - getPaddingBottom()) / 2f);
        
        // The track is centered on the thumb's vertical center; an odd sliderWidth rounds each
        // half up, so 3 gives 2 px above and 2 below, 4 px in all.
        int sliderTop = thumbY - Math.round(1f * sliderWidth / 2);
        int sliderBottom = thumbY + Math.round(1f * sliderWidth / 2);
        // Track ends lie thumbNormalRadius outside the thumb travel range, so a collapsed thumb at
        // 0 or maxValue has its outer edge level with the track end.
        int sliderStart = getPaddingLeft() + thumbFocusedRadius - thumbNormalRadius;
        int sliderEnd = getWidth() - getPaddingRight() - thumbFocusedRadius + thumbNormalRadius;

        paint.setColor(mainColor);
        // Filled part from the track start to the thumb center.
        canvas.drawRect(sliderStart, sliderTop, thumbPosition, sliderBottom, paint);

        paint.setColor(secondaryColor);
        // Remaining part from the thumb center to the track end.
        canvas.drawRect(thumbPosition, sliderTop, sliderEnd, sliderBottom, paint);

        paint.setColor(mainColor);
        // The thumb is drawn last so it covers the join between the two track parts.
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);
    }

    /**
     * Saves state.
     *
     * @return saved state
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superSavedState = super.onSaveInstanceState();
        // Wraps View's own saved state so onRestoreInstanceState can hand it back through
        // getSuperState.
        SliderSavedState savedState = new SliderSavedState(superSavedState);

        // Styling and value are saved; expanded mode, the current thumb radius and thumbPosition
        // are not.
        savedState.mainColor = mainColor;
        savedState.thumbNormalRadius = thumbNormalRadius;
        savedState.thumbFocusedRadius = thumbFocusedRadius;
        savedState.maxValue = maxValue;
        savedState.value = value;
        savedState.sliderWidth = sliderWidth;
        savedState.secondaryColor = secondaryColor;
        savedState.animationDuration = animationDuration;

        return savedState;
    }

    /**
     * Restores state
     *
     * @param state previous saved state
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this class's state is unpacked; any other Parcelable goes straight to View.
        if (state instanceof SliderSavedState) {
            SliderSavedState savedState = (SliderSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            mainColor = savedState.mainColor;
            thumbNormalRadius = savedState.thumbNormalRadius;
            thumbFocusedRadius = savedState.thumbFocusedRadius;
            maxValue = savedState.maxValue;
            // Assigned directly, so no listener callback fires and value is not re-clamped here.
            value = savedState.value;
            sliderWidth = savedState.sliderWidth;
            secondaryColor = savedState.secondaryColor;
            animationDuration = savedState.animationDuration;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Utility class to save view`s state
     */
    static class SliderSavedState extends BaseSavedState {
        private int mainColor;
        private int thumbNormalRadius;
        private int thumbFocusedRadius;
        private int maxValue;
        private int value;
        private int sliderWidth;
        private int secondaryColor;
        private int animationDuration;

        /**
         * Reads fields in exactly the order writeToParcel writes them; the two must stay in step
         * or values land in the wrong fields.
         */
        public SliderSavedState(Parcel source) {
            super(source);

            mainColor = source.readInt();
            thumbNormalRadius = source.readInt();
            thumbFocusedRadius = source.readInt();
            maxValue = source.readInt();
            value = source.readInt();
            sliderWidth = source.readInt();
            secondaryColor = source.readInt();
            animationDuration = source.readInt();
        }

        public SliderSavedState(Parcelable superState) {
            // Used when saving; onSaveInstanceState fills in the fields afterwards.
            super(superState);
        }

        /**
         * The platform rebuilds this state from a Parcel through this public static CREATOR field.
         */
        public static final Creator<SliderSavedState> CREATOR = new Creator() {
            @Override
            public SliderSavedState createFromParcel(Parcel source) {
                return new SliderSavedState(source);
            }

            @Override
            public SliderSavedState[] newArray(int size) {
                return new SliderSavedState[size];
            }
        };

        /**
         * Write state to the parcel.
         *
         * @param out   output parcel object.
         * @param flags some custom flags.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // View's state is written first, matching the Parcel constructor, which lets the base
            // class read it before these ints.
            super.writeToParcel(out, flags);

            out.writeInt(mainColor);
            out.writeInt(thumbNormalRadius);
            out.writeInt(thumbFocusedRadius);
            out.writeInt(maxValue);
            out.writeInt(value);
            out.writeInt(sliderWidth);
            out.writeInt(secondaryColor);
            out.writeInt(animationDuration);
        }
    }
}
