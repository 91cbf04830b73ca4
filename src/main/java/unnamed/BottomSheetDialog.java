/*
 * Dialog that places its content in a bottom sheet inside a coordinator layout. It keeps the
 * sheet's hideable state, outside-tap dismissal and accessibility dismiss in step with the
 * cancelable flag. Every setContentView overload wraps the content through createContent, which
 * also creates a new behavior. onStart then collapses the sheet, and swiping the sheet to hidden
 * cancels the dialog through behaviorCallback. Whether an outside tap cancels is read lazily from
 * the theme unless set explicitly.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BottomSheetDialog extends AppCompatDialog
{
    /**
     * Package-private so the inner listeners can read it; setCancelable keeps it in step with the
     * superclass.
     */
    boolean cancelable = true;
    private BottomSheetBehavior<FrameLayout> behavior;

    private boolean canceledOnTouchOutside = true;
    /**
     * Stays false until set explicitly, or until shouldCancelOnTouchOutside first resolves the
     * value from the theme.
     */
    private boolean canceledOnTouchOutsideSet;

    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(View bottomSheet, int newState)
        {
            // Swiping the sheet fully away counts as a cancel, so cancel listeners run as they
            // would for a back press.
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
            {
                cancel();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset)
        {
        }
    };

    public BottomSheetDialog(Context context, int theme)
    {
        // A theme of 0 is resolved from the bottomSheetDialogTheme attribute, or else from the
        // fallback style.
        super(context, resolveTheme(context, theme));
        // The window feature must be requested before any content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResId)
    {
        super.setContentView(createContent(layoutResId, null, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null)
        {
            // On Lollipop and later, the status bar stops being translucent and the window draws
            // its own system bar backgrounds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // A full-screen window lets the coordinator cover the whole screen, so the
            // touch_outside view receives taps outside the sheet.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(createContent(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(createContent(0, view, params));
    }

    @Override
    public void setCancelable(boolean cancelable)
    {
        super.setCancelable(cancelable);
        // Acts only on a change. If no content is set yet, behavior is null and createContent
        // applies the flag later.
        if (this.cancelable != cancelable)
        {
            this.cancelable = cancelable;
            if (behavior != null)
            {
                behavior.setHideable(cancelable);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // behavior is null until content has been set.
        if (behavior != null)
        {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling outside-tap cancel also turns on this class's cancelable flag; disabling it
        // leaves cancelable as it was.
        if (cancel && !cancelable)
        {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
        canceledOnTouchOutsideSet = true;
    }

    /**
     * Pass either a nonzero layoutResId with a null view, or a view. The layout is inflated
     * against the coordinator without attaching, so its layout params suit that parent. Each call
     * inflates a fresh root and replaces behavior.
     */
    private View createContent(int layoutResId, View view, ViewGroup.LayoutParams params)
    {
        FrameLayout rootView = (FrameLayout) View.inflate(getContext(), R.layout.design_bottom_sheet_dialog, null);
        CoordinatorLayout coordinator = rootView.findViewById(R.id.coordinator);

        if (layoutResId != 0 && view == null)
        {
            view = getLayoutInflater().inflate(layoutResId, coordinator, false);
        }

        FrameLayout bottomSheet = coordinator.findViewById(R.id.design_bottom_sheet);
        // The behavior comes from the sheet's layout params and takes its hideable state from the
        // current cancelable flag.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(behaviorCallback);
        behavior.setHideable(cancelable);

        if (params == null)
        {
            bottomSheet.addView(view);
        }
        else
        {
            bottomSheet.addView(view, params);
        }

        coordinator.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An outside tap cancels only when the dialog is cancelable, showing, and set to
                // cancel on outside touch.
                if (cancelable && isShowing() && shouldCancelOnTouchOutside())
                {
                    cancel();
                }
            }
        });

        ViewCompat.setAccessibilityDelegate(bottomSheet, new AccessibilityDelegateCompat()
        {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
            {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (cancelable)
                {
                    // 1048576 is the accessibility dismiss action
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                }
                else
                {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args)
            {
                // Every other action falls through to default handling.
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable)
                {
                    cancel();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });

        // Consume touches on the sheet so they don't reach the outside area
        bottomSheet.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        return rootView;
    }

    boolean shouldCancelOnTouchOutside()
    {
        // Before Honeycomb the value is true; otherwise it is the theme's
        // windowCloseOnTouchOutside, defaulting to true. The result is cached by setting the flag.
        if (!canceledOnTouchOutsideSet)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                canceledOnTouchOutside = true;
            }
            else
            {
                TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                canceledOnTouchOutside = a.getBoolean(0, true);
                a.recycle();
            }
            canceledOnTouchOutsideSet = true;
        }
        return canceledOnTouchOutside;
    }

    private static int resolveTheme(Context context, int theme)
    {
        // A nonzero theme is returned unchanged.
        if (theme == 0)
        {
            TypedValue outValue = new TypedValue();

            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true))
            {
                theme = outValue.resourceId;
            }
            else
            {
                theme = R.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return theme;
    }
}
