/*
 * Lets the user choose how video fits for the VideoPlayerView that the "playerId" argument names,
 * using a two-button radio group kept in step with the player's fit stream. The frame button maps
 * to 1 and the screen button to 0, in both directions. The ignoreChange flag stops a button
 * checked from the stream being sent back to the player.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.extensions.views.MenuRadioButton;
import com.mimetec.stalkertv.extensions.views.RadioGroupFocused;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class VideoFitFragment extends ActivityAwareFragment implements FocusListener {

    private Subscription subscription;
    private RadioGroupFocused radioGroup;
    private boolean ignoreChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing arguments, a missing playerId or no such player view mean no view is built and
        // no subscription is made.
        if (arguments == null) return null;

        int playerId = arguments.getInt("playerId", -1);
        if (playerId == -1) return null;

        BaseActivity activity = getBaseActivity();
        VideoPlayerView playerView = (VideoPlayerView) activity.findViewById(playerId);
        if (playerView == null) return null;

        ThemeConfig config = activity.getCurrentUser().getTheme();

        View view = inflater.inflate(R.layout.fragment_control_video_fit, container, false);
        radioGroup = (RadioGroupFocused) view.findViewById(R.id.menu_video_fit);
        MenuRadioButton fitFrame = (MenuRadioButton) radioGroup.findViewById(R.id.menu_video_fit_frame);
        MenuRadioButton fitScreen = (MenuRadioButton) radioGroup.findViewById(R.id.menu_video_fit_screen);

        fitFrame.setTextColor(config.getNormalTextColor());
        fitScreen.setTextColor(config.getNormalTextColor());

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onFitChecked(playerView, group, checkedId));

        // Repeated fit values are dropped before they reach updateFit(); stream errors go to
        // ignoreError() and are discarded.
        subscription = playerView.getVideoFit()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateFit, VideoFitFragment::ignoreError);

        radioGroup.setFocusLostListener(playerView::onFocusLost);

        return view;
    }

    private void onFitChecked(VideoPlayerView playerView, RadioGroup group, int checkedId) {
        // A change caused by updateFit() is swallowed once and the flag is reset.
        if (ignoreChange) {
            ignoreChange = false;
        } else {
            switch (checkedId) {
                case R.id.menu_video_fit_frame:
                    playerView.setVideoFit(1);
                    break;
                case R.id.menu_video_fit_screen:
                    playerView.setVideoFit(0);
                    break;
            }
        }
    }

    private void updateFit(Integer fit) {
        // Any value other than 0 or 1 leaves the group unchanged.
        if (fit == 1) {
            ignoreChange = true;
            radioGroup.check(R.id.menu_video_fit_frame);
            // Reset after check() as well, so the flag never outlives this call, even when check()
            // did not reach the listener.
            ignoreChange = false;
        } else if (fit == 0) {
            ignoreChange = true;
            radioGroup.check(R.id.menu_video_fit_screen);
            ignoreChange = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the fit stream before the base teardown, so no further values reach the radio
        // group.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void focusLost() {
        radioGroup.focusFirstChild();
    }

    private static void ignoreError(Throwable error) {
        // NOP
    }

}
