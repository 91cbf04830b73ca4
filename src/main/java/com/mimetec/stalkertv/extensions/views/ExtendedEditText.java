/*
 * TextInputEditText that carries a boolean error state: it adds an errorState drawable state so
 * selectors can restyle the field, recolors the label of an enclosing TextInputLayout, and keeps
 * the flag across instance state saving. The flag starts from the errorState attribute, changes
 * through setError(boolean), and is written to and read back from ErrorSavedState; construction
 * and restore both end in setError so the drawable state and the label color follow the flag.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.mimetec.stalkertv.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;

public class ExtendedEditText extends TextInputEditText {

    // ========================================================================
    //region Variables

    private static final int[] errorStateAttrs = new int[] {R.attr.errorState};
    /**
     * Read by onCreateDrawableState, so each change must be followed by refreshDrawableState,
     * which setError does.
     */
    private boolean hasError = false;

    // ========================================================================
    //endregion

    // ========================================================================
    //region Initialization

    public ExtendedEditText(Context context) {
        this(context, null);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        // Uses the platform editTextStyle as the default style, so a field with no style of its
        // own is styled like a normal EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Получаем доступные аттрибуты
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The same one-entry array serves as the attribute list, so index 0 below is errorState.
        final TypedArray a = context.obtainStyledAttributes(attrs, errorStateAttrs, defStyleAttr, defStyleRes);
        hasError = a.getBoolean(0, hasError);
        a.recycle();

        applyErrorState();
    }

    // ========================================================================
    //endregion

    // ========================================================================
    //region Public methods

    private void applyErrorState() {
        setError(hasError);
    }

    public void setError(boolean error) {
        hasError = error;
        // Rebuilds the drawable state, making onCreateDrawableState add or drop errorState for the
        // new flag.
        refreshDrawableState();

        // Update TextInputLayout
        ViewParent parentForAccessibility = getParentForAccessibility();
        // Only a TextInputLayout found as the accessibility parent gets its label recolored; with
        // any other parent only the drawable state changes.
        if (parentForAccessibility != null && parentForAccessibility instanceof TextInputLayout) {
            TextInputLayout inputLayout = (TextInputLayout) parentForAccessibility;
            // The error flag picks between two color resources for the focused label color.
            applyErrorColor(inputLayout, ContextCompat.getColor(getContext(), error ? R.color.c_f6_70_6c : R.color.c_ff_ff_ff));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A disabled field also stops taking focus, so key navigation and touch both skip it.
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
    }

    // ========================================================================
    //endregion

    // ========================================================================
    //region Overrides

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add errorState.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // Update drawables
        if (hasError) {
            mergeDrawableStates(drawableState, errorStateAttrs);
        }

        return drawableState;
    }

    private void applyErrorColor(TextInputLayout inputLayout, int color) {
        try {
            // Writes a private TextInputLayout field by reflection; if the field or
            // updateLabelState is not found, the exception is caught and printed and only the
            // color change is lost.
            Field field = inputLayout.getClass().getDeclaredField("mFocusedTextColor");
            field.setAccessible(true);

            // A single empty state set matches every state, so the ColorStateList returns the
            // given color whatever state the label is in.
            int[][] states = new int[1][];
            states[0] = new int[0];
            int   colors[] = new int[1];
            colors[0] = color;

            ColorStateList colorStateList = new ColorStateList(states, colors);
            field.set(inputLayout, colorStateList);

            Method method = inputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            // Calls updateLabelState(true) so the layout refreshes its label and the new color
            // shows.
            method.invoke(inputLayout, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // Создаем SavedState
        ErrorSavedState savedState = new ErrorSavedState(superState);
        // Stored next to the base state so onRestoreInstanceState can recover both.
        savedState.error = hasError;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // A state not made by this class goes straight to the base class, and the error flag keeps
        // its current value.
        if (!(state instanceof ErrorSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ErrorSavedState savedState = (ErrorSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        hasError = savedState.error;
        // Reapplies the restored flag so the drawable state and label color match it.
        applyErrorState();
    }

    // ========================================================================
    //endregion

    //region ErrorSavedState
    // ========================================================================

    /**
     * Сохранение состояния ошибки
     */
    static class ErrorSavedState extends BaseSavedState {

        /**
         * Written as an int by writeToParcel and read back in the Parcel constructor.
         */
        private boolean error;

        /* Конструктор вызывается из onSaveInstanceState */
        ErrorSavedState(Parcelable superState) {
            super(superState);
        }

        /* Конструктор вызывается из CREATOR */
        ErrorSavedState(Parcel in) {
            super(in);

            // 1 - true
            error = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // true - 1, false - 0
            out.writeInt(error ? 1 : 0);
        }

        /**
         * Android finds this CREATOR by name when unparceling; it rebuilds the state through the
         * Parcel constructor, which must read in the same order writeToParcel writes.
         */
        public static Creator<ErrorSavedState> CREATOR = new Creator<ErrorSavedState>() {

            @Override
            public ErrorSavedState createFromParcel(Parcel in) {
                return new ErrorSavedState(in);
            }

            @Override
            public ErrorSavedState[] newArray(int size) {
                return new ErrorSavedState[size];
            }
        };
    }

    // ========================================================================
    //endregion
}
