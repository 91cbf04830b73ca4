/*
 * Turns an unhandled DPAD up or down press at the top or bottom edge of the content into a focus
 * jump to the view named by the focused child's next-focus id. Whether the bottom is reached is
 * kept in atBottom, which is updated on every scroll change and every measure pass and exposed
 * through isAtBottom.
 */
package com.mimetec.stalkertv.extensions.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

public class FocusableScrollView extends ScrollView {
    private boolean atBottom;

    public FocusableScrollView(Context context) {
        super(context);
    }

    public FocusableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FocusableScrollView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // The superclass handles the key first, and only a key it leaves unhandled can be
        // redirected here.
        boolean superResult = super.executeKeyEvent(event);

        int keyCode = event.getKeyCode();

        if (!superResult && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean resultHandled = false;

            // At a scroll offset of 0 the key is reported handled even when no target id is set or
            // no view with that id exists.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && getScrollY() == 0) {
                resultHandled = true;

                View focusedView = findFocus();

                int upActionId = focusedView.getNextFocusUpId();

                if (upActionId > 0) {
                    // The target is searched in the whole activity, not only inside this view.
                    Activity activity = (Activity)getContext();
                    View newFocusView = null;

                    if (activity != null) {
                        newFocusView = activity.findViewById(upActionId);
                    }

                    if (newFocusView != null) {
                        newFocusView.requestFocus();
                    }
                }

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isAtBottom()) {
                // Same rule at the bottom, using the flag kept by onScrollChanged and onMeasure.
                resultHandled = true;

                View focusedView = findFocus();

                int downActionId = focusedView.getNextFocusDownId();

                if (downActionId > 0) {
                    Activity activity = (Activity)getContext();
                    View newFocusView = null;

                    if (activity != null) {
                        newFocusView = activity.findViewById(downActionId);
                    }

                    if (newFocusView != null) {
                        newFocusView.requestFocus();
                    }
                }
            }

            // Only DPAD up at the top or DPAD down at the bottom returns true; any other unhandled
            // key-down returns false.
            return resultHandled;
        }

        return superResult;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Проверка, достигнут ли конец содержимого при прокрутке
        View child = getChildCount() > 0 ? getChildAt(0) : null;

        // Without a child the flag keeps its last value.
        if (child == null) {
            return;
        }

        // Example: a child bottom of 1200, a height of 800 and a scroll offset of 400 give 1200 -
        // 1200 = 0, so the bottom counts as reached.
        int availableHeight = child.getBottom() - (getHeight() + getScrollY());

        atBottom = availableHeight <= 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Та же проверка, но при измерении разметки
        View child = getChildCount() > 0 ? getChildAt(0) : null;

        if (child == null) {
            return;
        }

        // Content no taller than the view cannot scroll, so it counts as at the bottom: a child
        // measured at 500 in a view of 800 sets the flag.
        atBottom = child.getMeasuredHeight() <= getMeasuredHeight();
    }
}
