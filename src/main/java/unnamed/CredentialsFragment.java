/*
 * Collects a login and a password and passes them to the shared ActivationContract presenter when
 * the user submits. The submit button is enabled only while both fields are non-empty: this is set
 * once at view creation, then recomputed on each text change through combineLatest. A message set
 * before the view exists is kept in initialMessage and applied once the view is built. Each edit
 * and each title refresh clears the password error.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import rx.Observable;

public class CredentialsFragment extends TitledFragment {
    ActivationContract presenter;
    private TextInputLayout inputLayout;
    private EditText passwordInput;
    private TextView messageView;
    /**
     * Holds a message waiting for messageView to exist. It keeps its value after being shown, so a
     * recreated view shows it again.
     */
    private String initialMessage;

    @Override
    protected String getTitle() {
        return getString(R.string.login_screen_login);
    }

    /**
     * Works before the view exists: the text is stored and applied later in onViewCreated. Once
     * the view exists, the text is shown at once and also stored.
     */
    public void setMessage(String message){
        if (messageView != null){
            messageView.setText(message);
        }
        initialMessage = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credentials, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputLayout = (TextInputLayout) view.findViewById(R.id.passwordLayout);

        AppHelper.adjustPasswordToggleMargin(inputLayout);

        EditText loginInput = (EditText) view.findViewById(R.id.loginInput);
        passwordInput = (EditText) view.findViewById(R.id.passwordInput);
        Button button = (Button) view.findViewById(R.id.btn_submit);
        // Sets the starting state with the same rule as isFormValid: both fields must be
        // non-empty.
        button.setEnabled(!TextUtils.isEmpty(loginInput.getText().toString()) && !TextUtils.isEmpty(passwordInput.getText().toString()));
        messageView = (TextView) view.findViewById(R.id.message);
        messageView.setGravity(getResources().getBoolean(R.bool.isTablet) ? Gravity.CENTER : Gravity.START);
        // An empty stored message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(initialMessage)){
            messageView.setText(initialMessage);
        }
        // Recomputes validity from the latest login and password whenever either one changes. For
        // example, login "a" with an empty password gives false, which disables the button.
        Observable.combineLatest(RxViews.textChanges(loginInput), RxViews.textChanges(passwordInput), CredentialsFragment::isFormValid).subscribe(valid -> updateButton(button, valid));
        // The login field is passed in because it is a local variable here, while the password
        // field is kept as a member.
        RxViews.clicks(button).subscribe((aVoid) -> onSubmit(loginInput, aVoid));
    }

    private static Boolean isFormValid(String login, String password) {
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }

    private void updateButton(Button button, Boolean valid) {
        button.setEnabled(valid);
        // Every change to either field clears a shown error, so an error stays only until the user
        // edits.
        showError("");
    }

    private void onSubmit(EditText loginInput, Void aVoid) {
        presenter.setCredentials(loginInput.getText().toString(), passwordInput.getText().toString());
    }

    public void showError(String error){
        inputLayout.setError(error);
        // An empty message becomes null, which removes the field's error indicator instead of
        // setting an empty error text.
        passwordInput.setError(TextUtils.isEmpty(error) ? null : error);
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        // Each title refresh also asks the presenter to show the activation key, and it clears the
        // password error.
        presenter.showActivationKey();
        showError("");
    }
}
