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

import java.util.ArrayList;

/**
 * Lists the audio (trackType 0) or subtitle (trackType 1) tracks of the player view whose id is
 * passed as the "playerId" argument; checking a track selects it in the player.
 */
public class TrackListFragment extends ActivityAwareFragment implements FocusListener {

    private RadioGroupFocused radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) return null;

        int playerId = arguments.getInt("playerId", -1);
        if (playerId == -1) return null;

        BaseActivity activity = getBaseActivity();
        VideoPlayerView playerView = (VideoPlayerView) activity.findViewById(playerId);
        if (playerView == null) return null;

        boolean subtitles = arguments.getInt("trackType", 0) == 1;
        ArrayList<SubtitleTrack> tracks = subtitles ? playerView.getSubtitleTracks() : playerView.getAudioTracks();
        SubtitleTrack current = subtitles ? playerView.getCurrentSubtitleTrack() : playerView.getCurrentAudioTrack();

        User user = activity.getCurrentUser();
        ThemeConfig config = user == null ? new ThemeConfig(getContext(), null) : user.getPortal();

        radioGroup = new RadioGroupFocused(activity);
        if (tracks != null) {
            for (SubtitleTrack track : tracks) {
                MenuRadioButton button = new MenuRadioButton(activity);
                button.setId(View.generateViewId());
                button.setTag(track.getTrackId());
                button.setText(track.getDisplayName(activity));
                button.setTextColor(config.getNormalTextColor());
                radioGroup.addView(button);
                if (current != null && current.getTrackId() == track.getTrackId()) {
                    button.setChecked(true);
                }
            }
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTrackChecked(playerView, subtitles, group, checkedId));

        return radioGroup;
    }

    private void onTrackChecked(VideoPlayerView playerView, boolean subtitles, RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        if (button == null) {
            return;
        }
        int trackId = (Integer) button.getTag();
        if (subtitles) {
            playerView.setSubtitleTrack(trackId);
        } else {
            playerView.setAudioTrack(trackId);
        }
    }

    @Override
    public void focusLost() {
        radioGroup.focusFirstChild();
    }
}
