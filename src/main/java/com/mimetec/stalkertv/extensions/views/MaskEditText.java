package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Field for masked input such as a MAC address or a phone number: the shown text keeps the
 * mask's separators, getRawText gives only its letters and digits.
 */
public class MaskEditText extends ExtendedEditText {

    public MaskEditText(Context context) {
        super(context);
    }

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Separators are dropped: "AA:BB-12" gives "AABB12". Null or empty text gives "".
     */
    public String getRawText() {
        CharSequence text = getText();
        StringBuilder raw = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                raw.append(c);
            }
        }
        return raw.toString();
    }
}
