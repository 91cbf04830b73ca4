/*
 * Lets the user pick one of three aspect ratios for the VideoPlayerView that the "playerId"
 * argument names in the activity, and keeps a radio group in step with that player. A user pick
 * goes through onAspectChecked() to setAspectRatio(). The player's own aspect stream comes back
 * through updateAspect() and checks the matching button. The ignoreChange flag stops these two
 * paths from feeding each other, and onDestroyView() ends the stream subscription.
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
import com.mimetec.stalkertv.users.User;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AspectRatioFragment extends ActivityAwareFragment implements FocusListener {

    private Subscription subscription;
    private RadioGroupFocused radioGroup;
    /**
     * True only while updateAspect() is checking a button, so the checked-change callback that
     * results is not sent back to the player.
     */
    private boolean ignoreChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, a playerId or a matching player view, no view is built and no
        // subscription is made.
        if (arguments == null) return null;

        int playerId = arguments.getInt("playerId", -1);
        if (playerId == -1) return null;

        BaseActivity activity = getBaseActivity();
        VideoPlayerView playerView = (VideoPlayerView) activity.findViewById(playerId);
        if (playerView == null) return null;

        User user = activity.getCurrentUser();
        ThemeConfig config;
        // With no current user, a ThemeConfig is built from the context instead, so the button
        // text colours can still be set.
        if (user == null) {
            config = new ThemeConfig(getContext(), null);
        } else {
            config = user.getTheme();
        }


        View view = inflater.inflate(R.layout.fragment_control_aspect_ratio, container, false);
        radioGroup = (RadioGroupFocused) view.findViewById(R.id.menu_aspect_ratio);
        MenuRadioButton ratio16x9 = (MenuRadioButton) radioGroup.findViewById(R.id.menu_aspect_ratio_16x9);
        MenuRadioButton ratio4x3 = (MenuRadioButton) radioGroup.findViewById(R.id.menu_aspect_ratio_4x3);
        MenuRadioButton ratio235x1 = (MenuRadioButton) radioGroup.findViewById(R.id.menu_aspect_ratio_2dot35x1);

        ratio16x9.setTextColor(config.getNormalTextColor());
        ratio4x3.setTextColor(config.getNormalTextColor());
        ratio235x1.setTextColor(config.getNormalTextColor());

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onAspectChecked(playerView, group, checkedId));

        // distinctUntilChanged() drops repeated values, so the group is re-checked only when the
        // ratio actually changes; stream errors go to ignoreError() and are discarded.
        subscription = playerView.getAspectRatio()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateAspect, AspectRatioFragment::ignoreError);

        radioGroup.setFocusLostListener(playerView::onFocusLost);

        return view;
    }

    /**
     * Buttons map to values as 16x9 to 0, 4x3 to 1 and 2.35x1 to 2; updateAspect() uses the same
     * mapping in reverse.
     */
    private void onAspectChecked(VideoPlayerView playerView, RadioGroup group, int checkedId) {
        if (ignoreChange) {
            // Consumes the flag that updateAspect() set, so this one change is not echoed back to
            // the player.
            ignoreChange = false;
        } else {
            switch (checkedId) {
                case R.id.menu_aspect_ratio_16x9:
                    playerView.setAspectRatio(0);
                    break;
                case R.id.menu_aspect_ratio_4x3:
                    playerView.setAspectRatio(1);
                    break;
                case R.id.menu_aspect_ratio_2dot35x1:
                    playerView.setAspectRatio(2);
                    break;
            }
        }
    }

    private void updateAspect(Integer aspect) {
        // Values other than 0, 1 and 2 leave the current selection unchanged.
        switch (aspect) {
            case 0:
                ignoreChange = true;
                radioGroup.check(R.id.menu_aspect_ratio_16x9);
                // Cleared here as well, so the flag cannot stay true when check() did not reach
                // the listener, which would swallow the user's next pick.
                ignoreChange = false;
                break;
            case 1:
                ignoreChange = true;
                radioGroup.check(R.id.menu_aspect_ratio_4x3);
                ignoreChange = false;
                break;
            case 2:
                ignoreChange = true;
                radioGroup.check(R.id.menu_aspect_ratio_2dot35x1);
                ignoreChange = false;
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribed before the base teardown, so no further aspect values reach the radio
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
