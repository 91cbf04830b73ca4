/*
 * A RadioGroup with helpers that move focus either to its first child or to its checked radio
 * button.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import unnamed.FocusListener;

public class RadioGroupFocused extends RadioGroup {

    public RadioGroupFocused(Context context) {
        super(context);

    }

    public RadioGroupFocused(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void focusFirstChild() {
        if (getChildCount() > 0) {
            // The first child gets focus whatever its type; an empty group is left as is.
            getChildAt(0).requestFocus();
        }
    }

    public void focusCheckedChild() {
        // Children that are not RadioButtons are skipped, and the search stops at the first
        // checked button; if none is checked, focus does not move.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton) {
                RadioButton rb = (RadioButton) getChildAt(i);
                if (rb.isChecked()) {
                    rb.requestFocus();
                    return;
                }
            }
        }
    }

    public void setFocusLostListener(FocusListener listener) {

    }

}
