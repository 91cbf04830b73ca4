/*
 * Draws a text view's content turned a quarter turn, reading top to bottom when writeType is TOP
 * and bottom to top when it is BOTTOM. onMeasure swaps the text bounds, using their height as
 * width and their width as height. onDraw paints the background and then the text on a rotated,
 * translated canvas without calling the superclass onDraw. Both methods apply the same
 * upper-casing when textAllCaps is set, so they work on the same string. writeType and textAllCaps
 * survive state save and restore through VerticalTextViewSavedState.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import android.support.v7.widget.AppCompatTextView;
import unnamed.R;

public class VerticalTextView extends AppCompatTextView {

    /**
     * The two writeType values; setWriteType ignores any other number.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = 1;

    private int writeType = TOP;
    /**
     * Read by onMeasure and onDraw, which upper-case the text themselves when it is set.
     */
    private boolean textAllCaps;
    /**
     * Scratch rectangle refilled by getTextBounds in every measure and draw pass; its contents are
     * only valid right after such a call.
     */
    private final Rect textBounds = new Rect();
    /**
     * A fixed 4 dp pixel offset used in onDraw's across-the-line translations.
     */
    private final int textGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    public VerticalTextView(Context context) {
        // Both shorter constructors chain here with null attrs or defStyle 0.
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Read Attributes from view`s style
     */
    private void readAttributes(AttributeSet attrs) {
        // A single-entry array, so index 0 in the second TypedArray is textAllCaps.
        int[] attributes = {android.R.attr.textAllCaps};

        // Without attrs both fields keep their defaults: TOP and not all-caps.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalTextView);
            writeType = typedArray.getInt(R.styleable.VerticalTextView_writeType, writeType);
            typedArray.recycle();

            // A second lookup copies the framework textAllCaps attribute into this class's own
            // flag.
            typedArray = getContext().obtainStyledAttributes(attrs, attributes);
            textAllCaps = typedArray.getBoolean(0, textAllCaps);
            typedArray.recycle();
        }
    }

    public int getWriteType() {
        return writeType;
    }

    public void setWriteType(int writeType) {
        if (writeType != TOP && writeType != BOTTOM) {
            // Unknown values are silently ignored; a valid one triggers a new layout.
            return;
        }

        this.writeType = writeType;
        requestLayout();
    }

    public void setTextAllCaps(boolean textAllCaps) {
        // The superclass setter is not called; the flag is applied by onMeasure and onDraw, so
        // requestLayout and invalidate bring size and drawing up to date.
        this.textAllCaps = textAllCaps;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the text as onDraw draws it, in upper case with textAllCaps.
        String text = getText().toString();
        if (textAllCaps) {
            text = text.toUpperCase();
        }
        TextPaint paint = getPaint();
        // Fills textBounds with the ink bounds of the text at the paint's current settings.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Width and height are swapped because the text is drawn turned: bounds 120 x 16 px with 4
        // px padding on every side measure 24 wide and 128 tall.
        int measuredWidth = textBounds.height() + getPaddingLeft() + getPaddingRight();
        int measuredHeight = textBounds.width() + getPaddingTop() + getPaddingBottom();

        // resolveSizeAndState applies the parent's constraints while never asking for less than
        // the suggested minimum.
        setMeasuredDimension(
                resolveSizeAndState(Math.max(getSuggestedMinimumWidth(), measuredWidth), widthMeasureSpec, 0),
                resolveSizeAndState(Math.max(getSuggestedMinimumHeight(), measuredHeight), heightMeasureSpec, 0));

    }

    @Override
    public void onDraw(Canvas canvas) {
        // The superclass onDraw is not called, so the background and the text below are all this
        // method paints.
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        }

        String text = getText().toString();
        if (textAllCaps) {
            text = text.toUpperCase();
        }

        TextPaint paint = getPaint();
        // Paint is synced with the current color, size, state and typeface before getTextBounds,
        // whose result depends on size and typeface.
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.drawableState = getDrawableState();
        paint.setTypeface(getTypeface());

        paint.getTextBounds(text, 0, text.length(), textBounds);

        int gravity = getGravity();

        // Relative start and end gravity become LEFT or RIGHT for the layout direction, so the
        // switches below only test absolute values; older platforms skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        }

        if (writeType == TOP) {
            // Rotating 90° clockwise points the x axis down the screen and the y axis leftward, so
            // text reads top to bottom; horizontal gravity is then applied along y and vertical
            // gravity along x.
            canvas.rotate(90);
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // The baseline lands at screen x equal to minus this offset: width 40, text
                    // height 16, no padding gives (-40 + 16 - 4) / 2 = -14, so the baseline sits
                    // 14 px from the left edge with glyphs extending rightward.
                    canvas.translate(0, ((-getWidth() + textBounds.height() - textGap) / 2) -
                            getPaddingLeft() + getPaddingRight());
                    break;
                case Gravity.RIGHT:
                    // Right: the glyphs end textGap plus padding right short of the right edge.
                    canvas.translate(0, -getWidth() + textBounds.height() - textGap + getPaddingRight());
                    break;
                case Gravity.LEFT:
                default:
                    // Left and default: baseline at padding left + textGap from the left edge,
                    // glyphs extending rightward.
                    canvas.translate(0, -getPaddingLeft() - textGap);
                    break;
            }

            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    // Along the rotated x axis positive moves down the screen; centering starts
                    // the text at (height - text width) / 2, shifted by the padding difference.
                    canvas.translate(((getHeight() - textBounds.width()) / 2) +
                            getPaddingTop() - getPaddingBottom(), 0);
                    break;
                case Gravity.BOTTOM:
                    canvas.translate(getHeight() - textBounds.width() - getPaddingBottom(), 0);
                    break;
                case Gravity.TOP:
                default:
                    // Top and default: the text starts padding top below the top edge.
                    canvas.translate(getPaddingTop(), 0);
                    break;
            }
        } else {
            // Rotating 90° counterclockwise points x up the screen and y rightward, so text reads
            // bottom to top; each horizontal branch also shifts by minus the text width, which
            // moves the start point down by that width so the text, drawn upward, ends where the
            // vertical gravity places it.
            canvas.rotate(-90);
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    canvas.translate(-textBounds.width(), ((getWidth() + textBounds.height() - textGap) / 2) -
                            getPaddingRight() + getPaddingLeft());
                    break;
                case Gravity.RIGHT:
                    canvas.translate(-textBounds.width(), getWidth() - textGap - getPaddingRight());
                    break;
                case Gravity.LEFT:
                default:
                    // Left and default: baseline at text height - textGap + padding left from the
                    // left edge, glyphs extending leftward from it.
                    canvas.translate(-textBounds.width(), textBounds.height() - textGap + getPaddingLeft());
                    break;
            }

            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    canvas.translate(((textBounds.width() - getHeight()) / 2) +
                            getPaddingBottom() - getPaddingTop(), 0);
                    break;
                case Gravity.BOTTOM:
                    // Combined with the earlier minus text width shift, the text starts padding
                    // bottom above the bottom edge and runs upward.
                    canvas.translate(textBounds.width() - getHeight() + getPaddingBottom(), 0);
                    break;
                case Gravity.TOP:
                default:
                    // Top and default: the upward-running text ends padding top below the top
                    // edge.
                    canvas.translate(-getPaddingTop(), 0);
                    break;
            }
        }

        // Drawn at the translated origin, so all positioning comes from the transformations above.
        canvas.drawText(text, 0, 0, paint);
    }

    /**
     * Restores view`s state from {@link Parcelable}
     *
     * @param state Previously saved state
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only this class's own state type is unpacked; anything else is handed to the superclass.
        if (state instanceof VerticalTextViewSavedState) {
            VerticalTextViewSavedState savedState = (VerticalTextViewSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            writeType = savedState.writeType;
            textAllCaps = savedState.textAllCaps;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Save view`s state
     *
     * @return state of view
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superSavedState = super.onSaveInstanceState();
        // Wraps the superclass state so onRestoreInstanceState can hand it back through
        // getSuperState.
        VerticalTextViewSavedState savedState = new VerticalTextViewSavedState(superSavedState);

        savedState.writeType = writeType;
        savedState.textAllCaps = textAllCaps;

        return savedState;
    }

    /**
     * Utility class to save view`s state
     */
    static class VerticalTextViewSavedState extends BaseSavedState {
        private int writeType;
        private boolean textAllCaps;

        /**
         * Reads writeType and then the flag, in the order writeToParcel writes them; the flag
         * travels as int 1 or 0.
         */
        public VerticalTextViewSavedState(Parcel source) {
            super(source);

            writeType = source.readInt();
            textAllCaps = source.readInt() == 1;
        }

        public VerticalTextViewSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The platform rebuilds this state from a Parcel through this public static CREATOR field.
         */
        public static final Creator<VerticalTextViewSavedState> CREATOR = new Creator() {
            @Override
            public VerticalTextViewSavedState createFromParcel(Parcel source) {
                return new VerticalTextViewSavedState(source);
            }

            @Override
            public VerticalTextViewSavedState[] newArray(int size) {
                return new VerticalTextViewSavedState[size];
            }
        };

        /**
         * Write our state to {@link Parcel}
         *
         * @param dest destination parcel
         * @param flags flags
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Superclass state goes first, matching the Parcel constructor, which lets the base
            // class read it before these two ints.
            super.writeToParcel(dest, flags);

            dest.writeInt(writeType);
            dest.writeInt(textAllCaps ? 1 : 0);
        }
    }
}
