/*
 * Edit text that shows an error only as an icon at the end of the field, without calling the base
 * error handling: a non-empty message puts the given drawable, or ic_error by default, in the
 * right compound slot, and an empty or null message clears every compound drawable.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.mimetec.stalkertv.R;

public class ErrorIconTextInputEditText extends ExtendedEditText {

    public ErrorIconTextInputEditText(Context context) {
        super(context);
    }

    public ErrorIconTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorIconTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(CharSequence error) {
        setError(error, null);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        if (!TextUtils.isEmpty(error)) {
            if (icon == null) {
                icon = getResources().getDrawable(R.drawable.ic_error);
            }

            // setCompoundDrawables draws with the bounds already on the drawable, so the intrinsic
            // size is set first.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            setCompoundDrawables(null, null, icon, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }
}
