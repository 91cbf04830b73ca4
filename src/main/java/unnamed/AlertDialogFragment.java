package unnamed;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Dialog fragment whose dialog is built from l() and c().
 */
public class AlertDialogFragment extends ja {

    @Override
    public Dialog a(Bundle savedInstanceState) {
        return new at(l(), c());
    }
}
