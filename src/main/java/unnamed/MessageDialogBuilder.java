/*
 * Builds and shows an AlertDialog whose body is a custom inflated layout: a message line, a
 * scrolling text area framed by top and bottom shadow views, and a button bar. Callers set the
 * texts and buttons and then call show. After layout, updateScrollHints raises the shadows on any
 * side where content lies beyond view, and edge callbacks from the scroll view fade them
 * afterwards. Button clicks come back through onClick to ButtonListener callbacks, which receive
 * this object so they can call dismiss.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimetec.stalkertv.widget.ScrollView;

public class MessageDialogBuilder implements View.OnClickListener, ScrollView.OnEdgeScrollListener {

    public interface ButtonListener {
        void onClick(final MessageDialogBuilder dialog);
    }

    private AlertDialog.Builder builder;
    /**
     * Set only between show and dismiss; it is null before show and after dismiss.
     */
    private DialogInterface   dialog;

    // Current context
    private Context context;

    // Layout
    private View       contentView;
    private TextView   messageView;

    // Scroll view + children
    private ScrollView scrollView;
    /**
     * Text inside the scroll view; setTitle writes here, not into an AlertDialog title.
     */
    private TextView   scrollText;

    // Buttons
    private Button     positiveButton;
    private Button     negativeButton;

    //Shadows from scroll view
    private View topShadow;
    /**
     * Both shadows are driven only through alpha: 1 means more content lies on that side, and 0
     * means that edge has been reached.
     */
    private View bottomShadow;

    // Group button layout
    private View buttonBar;
    private View divider;

    // Anim
    private int animDuration;

    // Listeners
    private ButtonListener    positiveListener;
    private ButtonListener    negativeListener;
    /**
     * Receives each edge position after the shadows have been updated.
     */
    private ScrollView.OnEdgeScrollListener scrollListener;

    /**
     * All views are looked up once here, and the builder gets the view before any text is set; the
     * setters later change those views directly.
     */
    public MessageDialogBuilder(final Context context) {
        // Memorize context
        this.context = context;

        // Create builder
        this.builder = new AlertDialog.Builder(context, R.style.BM_Edit_Dialog);

        // Generate dialog view
        this.contentView = View.inflate(context, R.layout.dialog_content, null);

        // Save layout from layout xml, find views in inflate
        this.messageView       = ((TextView) this.contentView.findViewById(R.id.dialog_message));
        this.scrollView        = ((ScrollView) this.contentView.findViewById(R.id.scroll_view));
        this.scrollText        = ((TextView) this.scrollView.findViewById(R.id.scroll_text));
        this.positiveButton    = ((Button) this.contentView.findViewById(R.id.positive_button));
        this.negativeButton    = ((Button) this.contentView.findViewById(R.id.negative_button));
        this.topShadow         = this.contentView.findViewById(R.id.top_shadow);
        this.bottomShadow      = this.contentView.findViewById(R.id.bottom_shadow);
        this.buttonBar         = this.contentView.findViewById(R.id.button_bar);
        this.divider           = this.contentView.findViewById(R.id.divider);

        // Set listeners
        this.positiveButton.setOnClickListener(this);
        this.negativeButton.setOnClickListener(this);
        this.scrollView.setOnEdgeScrollListener(this);

        // Init anim amount params
        this.animDuration = this.context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Prepare dialog layout
        this.builder.setView(this.contentView);
    }

    /**
     * getText keeps any styling spans in the string resource, unlike getString.
     */
    public void setMessageRes(final int messageId) {
        this.setMessage(this.context.getText(messageId));
    }

    public void setMessage(final CharSequence message) {
        this.messageView.setText(message);
    }

    public void setTitle(final CharSequence title) {
        this.scrollText.setText(title);
    }

    public void setPositiveButtonRes(final int titleId, final ButtonListener listener) {
        this.setPositiveButton(this.context.getText(titleId), listener);
    }

    /**
     * Showing the positive button also shows the bar that holds both buttons; the divider appears
     * only if the negative button is already visible when this runs.
     */
    public void setPositiveButton(final CharSequence title, final ButtonListener listener) {
        this.positiveButton.setText(title);
        this.positiveListener = listener;

        this.positiveButton.setVisibility(View.VISIBLE);
        this.buttonBar.setVisibility(View.VISIBLE);

        // If has both buttons, show a divider
        if (this.negativeButton.getVisibility() == View.VISIBLE)
            this.divider.setVisibility(View.VISIBLE);
    }

    /**
     * Posting defers the shadow check until the dialog's views have been laid out, because heights
     * and scroll offset read right after show are not yet final.
     */
    public void show() {
        this.dialog = this.builder.show();

        // Run hint update next frame
        this.scrollView.post(this::updateScrollHints);
    }

    /**
     * Only raises shadows and never lowers them. Example: a child bottom of 800, a scroll view
     * height of 500 and scrollY 0 give diff 300, so the bottom shadow appears and the top one does
     * not. With a child bottom of 400, diff is -100 and neither shadow rises; if both are still at
     * 0, the scroll view is then left out of focus navigation.
     */
    private void updateScrollHints() {
        // Calculate hint case
        if(scrollView.getChildCount() > 0) {
            View child = scrollView.getChildAt(0);

            // Check we have more content above
            if(scrollView.getScrollY() > 0)
                topShadow.setAlpha(1.0f);

            // Check we have more content below
            int diff = (child.getBottom() - scrollView.getHeight()) - scrollView.getScrollY();
            if(diff > 0)
                bottomShadow.setAlpha(1.0f);

            // Nothing to scroll, don't take focus
            if(topShadow.getAlpha() == 0 && bottomShadow.getAlpha() == 0)
                scrollView.setFocusable(false);
        }
    }

    /**
     * Clearing dialog makes a second call, or a call before show, do nothing.
     */
    public void dismiss() {
        if (this.dialog != null)
            this.dialog.dismiss();

        this.dialog = null;
    }

    @Override
    public void onClick(final View v) {
        // Dispatch is by view id; a button without a listener does nothing when clicked.
        switch (v.getId()) {
            // Positive click
            case R.id.positive_button:
                if (this.positiveListener != null)
                    this.positiveListener.onClick(this);

                break;

            // Negative click
            case R.id.negative_button:
                if (this.negativeListener != null)
                    this.negativeListener.onClick(this);

                break;
        }
    }

    @Override
    public void onEdgeScroll(final int position) {
        // Position 0 is the top edge, 1 the bottom edge and 2 anywhere between. The shadow on a
        // reached edge fades out and the opposite one fades in, over animDuration milliseconds.
        // Any other value leaves the shadows as they are but is still forwarded.
        switch (position) {
            // Top scroll
            case 0:
                this.topShadow.animate().alpha(0.0F).setDuration(this.animDuration).start();
                this.bottomShadow.animate().alpha(1.0F).setDuration(this.animDuration).start();
                break;

            // Bottom scroll
            case 1:
                this.topShadow.animate().alpha(1.0F).setDuration(this.animDuration).start();
                this.bottomShadow.animate().alpha(0.0F).setDuration(this.animDuration).start();
                break;

            // Middle scrolling
            case 2:
                this.topShadow.animate().alpha(1.0F).setDuration(this.animDuration).start();
                this.bottomShadow.animate().alpha(1.0F).setDuration(this.animDuration).start();
                break;
        }

        if (this.scrollListener != null)
            this.scrollListener.onEdgeScroll(position);
    }
}
