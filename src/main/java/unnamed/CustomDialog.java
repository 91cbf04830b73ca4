/*
 * Wraps an AlertDialog whose whole body is one inflated layout, so the title, message, two
 * buttons, check box row and custom view are shown or hidden by toggling views in that layout
 * rather than through the builder. The constructor inflates the layout and caches its children,
 * and the setters change those views and store listeners. show() then builds a dialog from the
 * builder, attaches keyboard-hiding cancel and dismiss wrappers, and moves focus to the default
 * button. Because show() creates a new dialog on each call, dismiss() and cancel() act only on the
 * dialog from the latest show(). Button clicks only call the stored listener, so closing the
 * dialog is left to that listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomDialog {
    /**
     * Receives this wrapper rather than the framework dialog, so a handler can call dismiss() or
     * cancel() on it.
     */
    public interface OnButtonClickListener {
        void onClick(CustomDialog dialog);
    }

    private AlertDialog.Builder builder;
    /**
     * Null until show() runs, and replaced on every show().
     */
    private AlertDialog dialog;

    private Context context;
    private ViewGroup contentView;

    private CheckBox checkBox;
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;
    private TextView titleView;
    private ViewGroup customContainer;
    private View buttonSeparator;
    private ImageView iconView;
    private View titleDivider;
    private View titleContainer;
    private View buttonAreaTopDivider;
    private View buttonAreaBottomDivider;
    /**
     * Clicking anywhere in this row cancels the dialog, and while it is visible the title area is
     * kept shown.
     */
    private View checkBoxRow;

    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Id looked up in the content view when show() picks which view gets focus; it defaults to the
     * positive button.
     */
    private int defaultButtonId = R.id.custom_dialog_positive;
    private DialogInterface.OnCancelListener cancelListener;

    public CustomDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        contentView = (ViewGroup) View.inflate(context, R.layout.custom_dialog, null);
        checkBox = (CheckBox) contentView.findViewById(R.id.custom_dialog_checkbox);
        positiveButton = (Button) contentView.findViewById(R.id.custom_dialog_positive);
        negativeButton = (Button) contentView.findViewById(R.id.custom_dialog_negative);
        messageView = (TextView) contentView.findViewById(R.id.custom_dialog_message);
        titleView = (TextView) contentView.findViewById(R.id.custom_dialog_title);
        customContainer = (ViewGroup) contentView.findViewById(R.id.custom_dialog_custom_container);
        buttonSeparator = contentView.findViewById(R.id.custom_dialog_button_separator);
        iconView = (ImageView) contentView.findViewById(R.id.custom_dialog_icon);
        titleDivider = contentView.findViewById(R.id.custom_dialog_check_title_divider);
        titleContainer = contentView.findViewById(R.id.custom_dialog_title_container);
        buttonAreaTopDivider = contentView.findViewById(R.id.custom_dialog_btn_divider_top);
        buttonAreaBottomDivider = contentView.findViewById(R.id.custom_dialog_btn_divider_bottom);
        checkBoxRow = contentView.findViewById(R.id.custom_dialog_checkbox_row);
        // The builder keeps this same view, so setters called after show() change the dialog
        // already on screen.
        builder.setView(contentView);

        // A click on the check box row cancels the dialog, which reaches the cancel listener only
        // if one was stored before show().
        checkBoxRow.setOnClickListener((v) -> onCheckBoxRowClick(v));
    }

    private void onCheckBoxRowClick(View v){
        cancel();
    }

    /**
     * Passed straight to the builder, so it only affects dialogs created by a later show().
     */
    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    /**
     * A resource id of zero or less becomes a null title instead of a lookup, and the button is
     * still shown.
     */
    public void setPositiveButton(int titleRes, OnButtonClickListener listener) {
        setPositiveButton(titleRes > 0 ? context.getString(titleRes) : null, listener);
    }

    /**
     * Both button-area dividers always appear, but the separator between the buttons appears only
     * once both buttons are visible. Calling setNegativeButton and then setPositiveButton shows it
     * in the second call, because the negative button is already visible by then; the other order
     * works through the same check in setNegativeButton.
     */
    public void setPositiveButton(String title, OnButtonClickListener listener) {
        buttonAreaTopDivider.setVisibility(View.VISIBLE);
        buttonAreaBottomDivider.setVisibility(View.VISIBLE);
        if(negativeButton.getVisibility() == View.VISIBLE) {
            buttonSeparator.setVisibility(View.VISIBLE);
        }
        this.positiveListener = listener;
        positiveButton.setText(title);
        positiveButton.setOnClickListener((v) -> onPositiveClick(v));
        positiveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the listener is null, and the dialog stays open either way.
     */
    private void onPositiveClick(View v) {
        if(positiveListener != null) {
            positiveListener.onClick(this);
        }
    }

    public void setNegativeButton(int titleRes, OnButtonClickListener listener) {
        setNegativeButton(titleRes > 0 ? context.getString(titleRes) : null, listener);
    }

    /**
     * Mirrors setPositiveButton: the separator shows only if the positive button is already
     * visible.
     */
    public void setNegativeButton(String title, OnButtonClickListener listener) {
        buttonAreaTopDivider.setVisibility(View.VISIBLE);
        buttonAreaBottomDivider.setVisibility(View.VISIBLE);
        if(positiveButton.getVisibility() == View.VISIBLE) {
            buttonSeparator.setVisibility(View.VISIBLE);
        }

        this.negativeListener = listener;
        negativeButton.setText(title);
        negativeButton.setOnClickListener((v) -> onNegativeClick(v));
        negativeButton.setVisibility(View.VISIBLE);
    }

    private void onNegativeClick(View v) {
        if(negativeListener != null) {
            negativeListener.onClick(this);
        }
    }

    /**
     * Ids of zero or less map to null, which hides the title area unless the check box row is
     * visible.
     */
    public void setTitle(int titleRes) {
        setTitle(titleRes > 0 ? context.getString(titleRes) : null);
    }

    /**
     * The title area is hidden only when the text is empty and the check box row is not visible;
     * in that case the old text is left in the title view. Otherwise the text is set and the area
     * is shown, so an empty title still leaves the area up while the row is visible.
     */
    public void setTitle(String title) {
        if(TextUtils.isEmpty(title) && checkBoxRow.getVisibility() != View.VISIBLE) {
            titleContainer.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        }else {
            titleView.setText(title);
            titleContainer.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int messageRes) {
        setMessage(messageRes > 0 ? context.getString(messageRes) : null);
    }

    /**
     * Empty or null text hides the message view and leaves its old text. Non-empty text gets
     * LinkMovementMethod so that links in it respond to taps.
     */
    public void setMessage(String content) {
        if(!TextUtils.isEmpty(content)) {
            messageView.setText(content);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setVisibility(View.VISIBLE);
        }else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Any view id in the content view may be given; show() focuses that view only if it exists, is
     * focusable and is visible.
     */
    public void setDefaultButtonId(int buttonId) {
        defaultButtonId = buttonId;
    }

    public void show() {
        dialog = builder.create();
        // Wrappers are attached only for listeners stored before this call, so a cancel listener
        // set later is not seen by this dialog.
        if(dismissListener != null) {
            dialog.setOnDismissListener((dismissed) -> onDialogDismiss(dismissed));
        }
        if(cancelListener != null) {
            dialog.setOnCancelListener((cancelled) -> onDialogCancel(cancelled));
        }
        // Any exception from showing or focusing is swallowed, so a failed show reports nothing to
        // the caller.
        try {
            dialog.show();

            // Looked up after dialog.show(), so the view is already in the shown dialog window
            // when it requests focus.
            View buttonToFocus = contentView.findViewById(defaultButtonId);
            // request focus only when focusable buttons is in the dialog
            if (buttonToFocus != null
                    && buttonToFocus.isFocusable()
                    && buttonToFocus.getVisibility() == View.VISIBLE) {
                buttonToFocus.requestFocus();
            }
        }catch (Exception e) {}
    }

    /**
     * Hides the soft keyboard using the content view's window token before forwarding, so a
     * keyboard opened inside the dialog does not stay up after the dialog closes.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

        if(dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Same keyboard hiding as onDialogDismiss, then forwards to the cancel listener.
     */
    private void onDialogCancel(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * The layout is inflated against the container to get layout params but is not attached by the
     * inflater; ids of zero or less clear the container.
     */
    public void setCustomLayout(int layoutId) {
        setCustomView(layoutId > 0 ? LayoutInflater.from(context).inflate(layoutId, customContainer, false) : null);
    }

    /**
     * Always empties the container first, so a null view just removes the current custom content.
     */
    public void setCustomView(View customView) {
        customContainer.removeAllViews();
        if(customView != null) {
            customContainer.addView(customView);
        }
    }

    /**
     * Showing the row forces the title area visible. Hiding the row keeps the area only if the
     * title view still holds text.
     */
    public void setCheckBoxVisible(boolean visible) {
        checkBoxRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!(TextUtils.isEmpty(this.titleView.getText())) || visible) {
            titleContainer.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        }else {
            titleContainer.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The base color fills the background and tints both buttons. The highlight color paints the
     * separator, the top button divider and the title divider, and leaves the bottom button
     * divider unchanged.
     */
    public void setColors(int baseColor, int highLightColor){
        contentView.setBackgroundColor(baseColor);
        AppHelper.setBackgroundTint(positiveButton, baseColor);
        AppHelper.setBackgroundTint(negativeButton, baseColor);
        buttonSeparator.setBackgroundColor(highLightColor);
        buttonAreaTopDivider.setBackgroundColor(highLightColor);
        titleDivider.setBackgroundColor(highLightColor);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Before show() the dialog reference is null, and the resulting exception is caught, so the
     * call does nothing.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        }catch (Throwable e) {
        }
    }

    /**
     * Unlike dismiss(), this goes through the cancel wrapper attached in show(). Before show() it
     * does nothing.
     */
    public void cancel() {
        try {
            dialog.cancel();
        }catch (Throwable e) {
        }
    }

    /**
     * Searches the whole inflated content, including any view added by setCustomView or
     * setCustomLayout.
     */
    public View findViewById(int viewId) {
        return contentView.findViewById(viewId);
    }
}
