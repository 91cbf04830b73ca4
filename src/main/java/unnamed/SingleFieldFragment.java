/*
 * Asks for a server address in a single text field and passes the entered text to the shared
 * ActivationContract presenter on submit. The submit button is enabled only while the field is
 * non-empty: this is set once at creation, then on each text change. Editing the field or
 * refreshing the title clears any shown error.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SingleFieldFragment extends TitledFragment {
    ActivationContract presenter;
    private TextInputEditText inputView;
    private TextInputLayout inputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_field, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputView = (TextInputEditText) view.findViewById(R.id.urlInput);
        inputLayout = (TextInputLayout) view.findViewById(R.id.urlInputLayout);
        Button button = (Button) view.findViewById(R.id.btn_submit_url);
        // Sets the starting state from whatever the field holds before any text change arrives.
        button.setEnabled(!TextUtils.isEmpty(inputView.getText()));
        // Each text change also clears the error, so a rejected address stays marked only until
        // the user edits it.
        RxViews.textChanges(inputView).subscribe(s -> updateButton(button, s));
        // Click errors are logged through ErrorLogger instead of going unhandled.
        RxViews.clicks(button).subscribe(this::onSubmit, ErrorLogger::log);
    }

    private void updateButton(Button button, String s) {
        button.setEnabled(!TextUtils.isEmpty(s));
        showError("");
    }

    private void onSubmit(Void aVoid) {
        // The text is sent as typed, with no trimming. For example, a single space passes the
        // non-empty check and is submitted as it is.
        presenter.setServerAddress(inputView.getText().toString());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.server_address_url_title);
    }

    public void showError(String error){
        inputLayout.setError(error);
        // An empty message becomes null, which removes the error indicator instead of setting an
        // empty error text.
        inputView.setError(TextUtils.isEmpty(error) ? null : error);
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        showError("");
    }
}
