/*
 * Image view that keeps a checked flag and exposes it as the checked drawable state, so a
 * state-list image can follow it. A click toggles the flag and then reports the new value to the
 * listener; setChecked, toggle and state restore change the flag without calling the listener. The
 * initial value comes from the framework checked attribute, and the flag is kept in the saved
 * instance state.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

public class ImageCheckBox extends AppCompatImageView
        implements Checkable {

    /**
     * Called only from performClick, after the flag has changed.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageCheckBox checkBox, boolean newValue);
    }

    private static final int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };

    private boolean checked;
    private OnCheckedChangeListener listener;

    public ImageCheckBox(Context context) {
        super(context);

        // With no attributes nothing is read and the box starts unchecked.
        initFromAttributes(null);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 2130968998);
    }

    public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray customAttrs = getContext().obtainStyledAttributes(attrs,
                    new int[] { android.R.attr.checked });

            // Only the framework checked attribute is read. The image view's constructor has built
            // the drawable state already, so it is refreshed with the value read.
            checked = customAttrs.getBoolean(0, checked);
            refreshDrawableState();

            customAttrs.recycle();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early, so repeated calls trigger no drawable refresh.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;

        // Makes the view rebuild its drawable state through onCreateDrawableState, which adds or
        // drops the checked state.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because the checked set holds one entry that
        // mergeDrawableStates may write into the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // Adds the checked state while the box is checked
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The flag changes before the listener runs, so the listener sees the new value, and
        // before the superclass click handling runs.
        setChecked(!isChecked());

        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }

        return super.performClick();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        CheckedSavedState state = new CheckedSavedState(parcelable);

        state.checked = checked;

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not written by this class goes to the superclass and leaves the flag as it was.
        if (!(state instanceof CheckedSavedState)) {
            super.onRestoreInstanceState(state);

            return;
        }

        CheckedSavedState savedState = (CheckedSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Restoring through setChecked refreshes the drawable state but does not notify the
        // listener.
        setChecked(savedState.checked);
    }

    static class CheckedSavedState extends BaseSavedState {
        private boolean checked;

        CheckedSavedState(Parcel source) {
            super(source);

            // Stored as an int, with 1 read as checked and any other value as unchecked.
            checked = source.readInt() == 1;
        }

        CheckedSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(checked ? 1 : 0);
        }

        public static final Creator<CheckedSavedState> CREATOR = new Creator<CheckedSavedState>() {
            @Override
            public CheckedSavedState createFromParcel(Parcel source) {
                return new CheckedSavedState(source);
            }

            @Override
            public CheckedSavedState[] newArray(int size) {
                return new CheckedSavedState[size];
            }
        };
    }
}
