package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * Dialog fragment whose dialog is built from getContext() and getTheme().
 */
public class BottomSheetDialogFragment extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Since the theme comes from getTheme, a style set with setStyle applies to the dialog.
        return new BottomSheetDialog(getContext(), getTheme());
    }
}
