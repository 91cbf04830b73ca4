/*
 * Asks for a masked MAC address and sends the field's raw text to the shared ActivationContract
 * presenter. Either the submit button or the keyboard's done action triggers the send. The submit
 * button's enabled state follows the input's length-change stream, and cancel sends the hosting
 * activity to presenter.activate. Errors are shown on both the layout and the field, and each
 * title refresh clears them.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.views.MaskEditText;

public class MaskedInputFragment extends TitledFragment {
    ActivationContract presenter;
    private TextInputLayout inputLayout;
    private MaskEditText maskedInput;

    @Override
    protected String getTitle() {
        return getString(R.string.activation_server_address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_masked_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputLayout = (TextInputLayout) view.findViewById(R.id.maskEditLayout);
        maskedInput = (MaskEditText) view.findViewById(R.id.maskedInput);
        // The listener is attached to the layout's edit text, while onEditorAction reads
        // maskedInput. The two are expected to be the same field.
        inputLayout.getEditText().setOnEditorActionListener(this::onEditorAction);
        Button button = (Button) view.findViewById(R.id.btn_submit);
        TextView label = (TextView) view.findViewById(R.id.maskedLabel);
        label.setGravity(getResources().getBoolean(R.bool.isTablet) ? Gravity.CENTER : Gravity.START);
        RxViews.clicks(button).subscribe(this::onSubmitClicked);
        // Each emitted value goes straight to setEnabled, so the rule for when the button turns on
        // lives in RxViews.lengthChanges, not here.
        RxViews.lengthChanges(maskedInput).subscribe(button::setEnabled);
        RxViews.clicks((TextView) view.findViewById(R.id.btn_cancel)).subscribe(this::onCancelClicked);
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The done key submits only when the shown text is exactly mask_length characters long.
        // Otherwise the method returns false, which leaves the key to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && textView.getText().length() == getResources().getInteger(R.integer.mask_length)){
            // Sends getRawText, the same value the submit button sends, so both paths give the
            // presenter the same input.
            presenter.setMacAddress(maskedInput.getRawText());
            return true;
        }
        return false;
    }

    private void onSubmitClicked(Void aVoid) {
        presenter.setMacAddress(maskedInput.getRawText());
    }

    private void onCancelClicked(Void aVoid) {
        // Cancel goes back through presenter.activate with the hosting activity.
        presenter.activate(getActivity());
    }

    public void showError(String error){
        inputLayout.setError(error);
        // An empty message becomes null, which clears the field's error mark the same way the
        // other input screens do.
        maskedInput.setError(TextUtils.isEmpty(error) ? null : error);
    }

    public void setInputText(String address){
        // Needs onViewCreated to have run first, because maskedInput is assigned there.
        maskedInput.setText(address);
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        // Clears any error each time the title is refreshed.
        showError("");
    }
}
