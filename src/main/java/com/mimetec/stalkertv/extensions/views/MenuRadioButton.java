/*
 * A menu radio button whose background is built in code from the current user's theme. The checked
 * state uses the theme's focus item background color, and the focused, hovered and pressed states
 * share one color from resources.
 */
package com.mimetec.stalkertv.extensions.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import unnamed.BaseActivity;
import unnamed.ThemeConfig;
import android.support.v7.widget.AppCompatRadioButton;
import com.mimetec.stalkertv.users.User;

public class MenuRadioButton extends AppCompatRadioButton {
    public MenuRadioButton(Context context)
    {
        this(context, null);
    }

    public MenuRadioButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 2130968914);
    }

    public MenuRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The context is cast to BaseActivity, so creating this view from any other context throws
        // ClassCastException.
        User user = ((BaseActivity) context).getCurrentUser();
        ThemeConfig ui = user.getTheme();
        // A StateListDrawable uses the first state that matches, in the order added, so a checked
        // button that also has focus shows the checked color.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(ui.getFocusItemBackground()));
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(getResources().getColor(2131099829)));
        stateDrawable.addState(new int[]{android.R.attr.state_hovered}, new ColorDrawable(getResources().getColor(2131099829)));
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(2131099829)));
        setBackground(stateDrawable);
    }
}
