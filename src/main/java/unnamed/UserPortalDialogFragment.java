/*
 * Bottom sheet dialog with accept and decline buttons that forward to an optional Listener.
 * newInstance stores a portal key in the fragment arguments, and the dialog expands its sheet
 * fully as soon as it is shown. The listener is held only until the view is destroyed.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimetec.stalkertv.R;

public class UserPortalDialogFragment extends BottomSheetDialogFragment {

    private Listener listener;


    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public static UserPortalDialogFragment newInstance(String portalKey) {
        Bundle args = new Bundle();
        // The key is kept in the arguments Bundle, which the framework restores when it recreates
        // the fragment.
        args.putString("USER_PORTAL_KEY", portalKey);
        UserPortalDialogFragment instance = new UserPortalDialogFragment();
        instance.setArguments(args);
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_portal_url, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.decline_btn).setOnClickListener(this::onDeclineClick);
        view.findViewById(R.id.accept_btn).setOnClickListener(this::onAcceptClick);
    }


    private void onAcceptClick(View v) {
        // Clicks do nothing while no listener is attached.
        if (listener != null) {
            listener.onAccept();
        }
    }


    private void onDeclineClick(View v) {
        if (listener != null) {
            listener.onDecline();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is dropped with the view, so it has to be set again before clicks on a
        // recreated view reach anyone.
        listener = null;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Expands the sheet when the dialog appears, so its whole content is visible without
        // dragging.
        dialog.setOnShowListener(UserPortalDialogFragment::expandBottomSheet);

        return dialog;
    }


    private static void expandBottomSheet(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;

        // Looks up the support library's bottom sheet container; if it is missing, the sheet keeps
        // its default state.
        View bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    interface Listener {

        void onAccept();

        void onDecline();
    }


}
