package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import android.support.v7.widget.AppCompatSpinner;

/**
 * TV friendly spinner that reports only item selections made by the user
 */
public class FixedSpinner extends AppCompatSpinner {
    public FixedSpinner(Context context) {
        super(context);
    }

    public FixedSpinner(Context context, int mode) {
        super(context, mode);
    }

    public FixedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedSpinner(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixedSpinner(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, popupTheme);
    }

    private FixedSpinner.ItemClickListener clickListener;
    private int positionBeforePopup;

    /**
     * One object handles both touch and selection so it can tie a selection to the touch before
     * it.
     */
    public void setOnItemClickedListener(FixedSpinner.ItemClickListener clickListener) {
        this.clickListener = clickListener;

        super.setOnTouchListener(this.clickListener);
        super.setOnItemSelectedListener(this.clickListener);
    }

    /**
     * Гарантирует, что при нажатии на кнопку OK/DPAD-Center
     * на телевизионных приставках следующий выбор элемента
     * будет считаться пользовательским
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ENTER and DPAD_CENTER on ACTION_DOWN mark the next selection as made by the user, the
        // same way a touch does.
        if (clickListener != null &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                (
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                )) {
            clickListener.touched = true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The popup takes the window's focus while it is open. Closed with the selection where it was
     * (cancelled, or the same item picked again), it brings no selection that would clear the
     * mark of the touch or key press that opened it, so the mark is cleared here; a later
     * selection made in code is then not reported as the user's.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (!hasWindowFocus) {
            positionBeforePopup = getSelectedItemPosition();
        } else if (clickListener != null && getSelectedItemPosition() == positionBeforePopup) {
            clickListener.touched = false;
        }
    }

    /**
     * Left empty and final so outside code cannot replace the listener installed by
     * setOnItemClickedListener.
     */
    @Override
    public final void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
    }

    @Override
    public final void setOnTouchListener(OnTouchListener l) {
    }

    public abstract static class ItemClickListener implements
            View.OnTouchListener,
            AdapterView.OnItemSelectedListener
    {
        private boolean touched;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only touch-down sets the flag. Returning false lets the spinner handle the touch as
            // usual.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touched = true;
            }

            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selections made in code are ignored. The flag clears after one reported selection,
            // so each touch or key press reports at most one.
            if (touched) {
                onUserItemSelected(parent, view, position, id);

                touched = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        public abstract void onUserItemSelected(AdapterView<?> parent, View view, int position, long id);
    }
}
