/*
 * Page that shows a scrollable info text with a confirm button and a back button, placed inside a
 * video player's settings panel. Confirming records that the licence message need not appear
 * again, hides that panel and then tells the injected presenter. Going back finishes the whole
 * host activity, not just this page.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

public class InfoFragment extends ActivityAwareFragment {

    InfoConfirmListener presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so presenter is already set before any later
        // lifecycle step can reach onConfirmClick.
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.info_text)).setMovementMethod(new ScrollingMovementMethod());

        // Method references keep both handlers private; each gets the clicked view and ignores it.
        view.findViewById(R.id.button_confirm).setOnClickListener(this::onConfirmClick);
        view.findViewById(R.id.button_back).setOnClickListener(this::onBackClick);
    }

    /**
     * The preference is written first, so the flag stays stored even if hiding the panel or the
     * presenter call throws.
     */
    private void onConfirmClick(final View view) {
        SettingsPreferences.setShowLicenceMessage(getContext(), false);
        getPanelDialog().dismiss();
        presenter.onConfirm();
    }

    /**
     * The message is shown in the settings panel of the player named by the "playerId" argument;
     * that panel is its dialog, and dismissing it hides the panel.
     */
    private DialogInterface getPanelDialog() {
        final VideoPlayerView playerView = (VideoPlayerView) getActivity().findViewById(getArguments().getInt("playerId", -1));
        // cancel delegates to dismiss, so either path only makes the player's settings panel
        // invisible and tears nothing else down.
        return new DialogInterface() {
            @Override
            public void cancel() {
                dismiss();
            }

            @Override
            public void dismiss() {
                playerView.setSettingsVisible(false);
            }
        };
    }

    private void onBackClick(final View view) {
        getActivity().finish();
    }
}
