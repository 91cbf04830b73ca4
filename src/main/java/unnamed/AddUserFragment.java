/*
 * Account edit form: it looks up the user whose hash arrives in the fragment arguments, fills the
 * login and password fields from that user, and sends the trimmed values to the injected
 * AccountFormPresenter from the save menu item or the keyboard Done action. Text watchers on both
 * fields clear any shown error and recompute formValid, then invalidate the options menu so
 * onCreateOptionsMenu enables or dims the save item. The presenter calls back through the
 * AddUserView methods to show progress or field errors, or to pop the back stack. The presenter
 * must be injected before onCreate attaches it, and the views must be bound in onViewCreated
 * before any error or text callback runs.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;

public class AddUserFragment extends ActivityAwareFragment implements AddUserView {
    /**
     * Package-private so AddUserFragmentInjector can assign it; onCreate calls attachView on it,
     * so it must be set by then.
     */
    AccountFormPresenter presenter;
    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    /**
     * Maps field codes to layouts: key 1 is the login layout and key 2 the password layout, filled
     * by registerErrorLayouts; no other key has an entry.
     */
    private SparseArray<TextInputLayout> errorLayouts = new SparseArray<>();
    private View progressView;
    /**
     * Account being edited, resolved in bindViews; while it is null, neither the Done key nor the
     * save item submits.
     */
    private User user;
    /**
     * True only when both fields hold text, and read by onCreateOptionsMenu to enable the save
     * item; it starts true, so the first menu build shows the item enabled.
     */
    private boolean formValid = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs first so that presenter is non-null when attachView is called below.
        InjectionHelper.inject(this);

        super.onCreate(savedInstanceState);

        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.add_user_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: bindViews assigns the layouts that registerErrorLayouts and
        // watchTextChanges read, and it resolves user before initFields fills the fields from it.
        bindViews(view);
        registerErrorLayouts();
        watchTextChanges(loginLayout);
        watchTextChanges(passwordLayout);
        initFields(view);
        // Tapping empty space in the form hides the soft keyboard.
        view.setOnClickListener(this::onClearFocus);
    }

    private void onClearFocus(View v) {
        // Hides the keyboard only when some view in the activity has focus.
        if (getActivity().getCurrentFocus() != null) {
            AppHelper.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    private void initFields(View view) {
        EditText editTextLogin = view.findViewById(R.id.edit_text_login);
        EditText editTextPass = view.findViewById(R.id.edit_text_pass);

        setupToolbar(view);

        // When no user was found, both fields stay empty.
        if (user != null) {
            editTextLogin.setText(user.getLogin());
            editTextPass.setText(user.getPassword());
        }
    }

    @Override
    public void onBackPressed() {

    }

    private void bindViews(View view) {
        // A missing argument defaults to hash 0; the user looked up here, or null, decides whether
        // the form can be submitted.
        int userHash = getArguments().getInt("userHash", 0);
        user = UserManager.getInstance().findUserByHash(userHash);

        loginLayout = view.findViewById(R.id.layout_text_login);
        passwordLayout = view.findViewById(R.id.layout_text_pass);
        progressView = view.findViewById(R.id.progress_view);

        AppHelper.adjustPasswordToggleMargin(passwordLayout);
        // The Done key on the password field submits through onEditorAction.
        if (passwordLayout.getEditText() != null) {
            passwordLayout.getEditText().setOnEditorActionListener(this::onEditorAction);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the event only for Done with non-empty password text and a known user;
        // otherwise it returns false so the default editor handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE &&
                v.getText().length() > 0 && user != null) {
            submitForm();
            return true;
        }

        return false;
    }

    private void registerErrorLayouts() {
        // These are the codes getErrorLayout looks up: 1 for login, 2 for password.
        errorLayouts.put(1, loginLayout);
        errorLayouts.put(2, passwordLayout);
    }

    private void watchTextChanges(TextInputLayout layout) {
        EditText editText = layout.getEditText();
        if (editText != null) {
            // Each text emission goes to onTextChanged along with this field's edit text and
            // layout.
            RxViews.textChanges(editText)
                    .subscribe(text -> onTextChanged(editText, layout, text));
        }

    }

    private void onTextChanged(EditText editText, TextInputLayout layout, String text) {
        // Typing clears the error only on the field being edited, both on its edit text and on its
        // layout.
        editText.setError(null);
        layout.setError("");

        // Example: login "a" with an empty password gives false, which disables and dims the save
        // item.
        formValid = loginLayout.getEditText().length() > 0 && passwordLayout.getEditText().length() > 0;

        // Rebuilds the options menu so onCreateOptionsMenu applies the new formValid.
        getActivity().invalidateOptionsMenu();
    }

    private void setupToolbar(View v) {
        // Makes this layout's toolbar the activity's action bar and shows an up arrow with the
        // add-account title.
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((BaseActivity) getActivity()).getTitleBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.navigation_add_account);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void showFieldErrors(int messageId, int field) {
        // Resolves the string resource before delegating to showFieldError.
        showFieldError(field, getString(messageId));
    }

    // The error is always shown on the password field, the login field only gets marked
    private void showFieldError(int field, String errorText) {
        TextInputLayout loginErrorLayout = getErrorLayout(1);
        // A single space marks the login layout and its edit text as erroneous without showing any
        // readable message.
        loginErrorLayout.setError(" ");
        if (loginErrorLayout.getEditText() != null) {
            loginErrorLayout.getEditText().setError(" ");
        }

        TextInputLayout layout = getErrorLayout(2);
        EditText editText = layout.getEditText();

        // The layout and its edit text both get the full message.
        layout.setError(errorText);
        if (editText != null) {
            editText.setError(errorText);
        }
    }

    private TextInputLayout getErrorLayout(int field) {
        // Returns null for codes other than 1 and 2.
        return errorLayouts.get(field);
    }

    @Override
    public void showFieldError(CharSequence errorText, int field) {
        showFieldError(field, errorText.toString());
    }

    @Override
    public void markFieldError(int field) {

    }

    @Override
    public void clearErrors() {
        // Resets every registered layout to an empty layout error and a null edit-text error, the
        // same reset onTextChanged does for one field.
        for (int i = 0; i < errorLayouts.size(); i++) {
            errorLayouts.valueAt(i).setError("");
            errorLayouts.valueAt(i).getEditText().setError(null);
        }
    }

    @Override
    public void closeDialog() {
        // Closing the form returns to the previous fragment on the activity's host back stack.
        getBaseActivity().getFragmentHost().popBackStack();
    }

    @Override
    public void reloadUsers() {
        // Does the same as closeDialog: pops back to the previous fragment.
        getBaseActivity().getFragmentHost().popBackStack();
    }

    @Override
    public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
        // Shows the inline progress view rather than a dialog.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onFieldFocus(int field) {
        // Only field code 0 triggers the required-field message; the code 4 passed on selects no
        // layout, since showFieldError always writes to login and password.
        if (field == 0) {
            showFieldError(4, getString(R.string.this_field_is_required));
        }
    }

    @Override
    public void showError(CharSequence error) {
        // General errors also land on the password field through showFieldError.
        showFieldError(3, error.toString());
    }

    @Override
    public void showFieldErrorById(int resource) {
        showFieldError(3, getString(resource));
    }

    @Override
    public void showSpinner() {
        // Same visibility toggle as showProgress.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the keyboard when the form's view is destroyed, so it does not remain over the
        // screen shown next.
        if (getActivity().getCurrentFocus() != null) {
            AppHelper.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);

        MenuItem item = menu.findItem(R.id.save_and_go);
        // Tints the save icon white before the enabled state is applied.
        item.getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The disabled state dims the icon to alpha 60 of 255 and blocks taps; the enabled state
        // restores full opacity.
        if (formValid) {
            item.setEnabled(true);
            item.getIcon().setAlpha(255);
        } else {
            item.setEnabled(false);
            item.getIcon().setAlpha(60);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submits only when a user was found; the item is still passed to super either way.
        if (item.getItemId() == R.id.save_and_go && user != null) {
            submitForm();
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitForm() {
        // Both values are trimmed, so surrounding spaces never reach the presenter.
        String login = loginLayout.getEditText().getText().toString().trim();
        String pass = passwordLayout.getEditText().getText().toString().trim();

        // Keeps the user's existing server and passes the remaining arguments as fixed values.
        presenter.submitAccountExtended(user,
                login,
                pass,
                "",
                user.getServer(),
                "",
                "",
                false,
                1,
                false);
    }
}
