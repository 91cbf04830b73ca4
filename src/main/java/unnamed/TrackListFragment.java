package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;
import com.mimetec.stalkertv.extensions.views.MenuRadioButton;
import com.mimetec.stalkertv.extensions.views.RadioGroupFocused;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio (trackType 0) or subtitle (trackType 1) tracks of the player view whose id is
 * passed as the "playerId" argument, the subtitles followed by the SRT files of the player's
 * ContentFragment; checking a track selects it in the player, or an SRT file in the fragment's
 * SubtitleController.
 */
public class TrackListFragment extends ActivityAwareFragment implements FocusListener {

    private RadioGroupFocused radioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, or with no playerId (-1), the fragment gets no view.
        if (arguments == null) return null;

        int playerId = arguments.getInt("playerId", -1);
        if (playerId == -1) return null;

        BaseActivity activity = getBaseActivity();
        VideoPlayerView playerView = (VideoPlayerView) activity.findViewById(playerId);
        // The player is looked up in the activity, so it must already be laid out there.
        if (playerView == null) return null;

        // Any trackType other than 1 lists audio tracks.
        boolean subtitles = arguments.getInt("trackType", 0) == 1;
        ArrayList<MediaTrack> tracks = subtitles ? playerView.getSubtitleTracks() : playerView.getAudioTracks();
        MediaTrack current = subtitles ? playerView.getCurrentSubtitleTrack() : playerView.getCurrentAudioTrack();

        // The subtitle list also offers the SRT files the player's host fragment has downloaded.
        SubtitleController controller = null;
        List<MediaTrack> fileTracks = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // findViewById returns the first view with the id, so the identity check keeps out
            // another fragment's player with the same id. The last matching fragment wins.
            if (subtitles && fragment instanceof ContentFragment && fragment.getView() != null
                    && fragment.getView().findViewById(playerId) == playerView) {
                controller = ((ContentFragment) fragment).getSubtitleController();
                fileTracks = controller.getTrackList();
            }
        }
        if (!fileTracks.isEmpty()) {
            // The SRT entries go into a copy, never into the list the player returned.
            tracks = tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
            tracks.addAll(fileTracks);
        }

        User user = activity.getCurrentUser();
        // With no signed-in user, the colours come from a ThemeConfig built without a portal.
        ThemeConfig config = user == null ? new ThemeConfig(getContext(), null) : user.getTheme();

        radioGroup = new RadioGroupFocused(activity);
        if (tracks != null) {
            for (MediaTrack track : tracks) {
                MenuRadioButton button = new MenuRadioButton(activity);
                // Each button needs its own id; the RadioGroup tracks the checked one by it and
                // passes it as checkedId.
                button.setId(View.generateViewId());
                button.setTag(track);
                button.setText(track.getDisplayName(activity));
                button.setTextColor(config.getNormalTextColor());
                radioGroup.addView(button);
                // The current track is checked before the listener is set below, so marking it
                // does not select it again.
                if (current != null && current.getTrackId() == track.getTrackId()) {
                    button.setChecked(true);
                }
            }
        }

        // Effectively final copies for the lambda, since controller and fileTracks are reassigned
        // in the loop.
        SubtitleController fileController = controller;
        List<MediaTrack> files = fileTracks;
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onTrackChecked(playerView, subtitles, fileController, files, group, checkedId));

        return radioGroup;
    }

    /**
     * An SRT track is shown by the controller; a track of the stream is selected in the player and
     * takes the place of SRT cues.
     */
    private void onTrackChecked(VideoPlayerView playerView, boolean subtitles, SubtitleController controller,
                                List<MediaTrack> fileTracks, RadioGroup group, int checkedId) {
        // checkedId is -1 when the group is cleared, and then no button is found.
        View button = group.findViewById(checkedId);
        if (button == null) {
            return;
        }
        MediaTrack track = (MediaTrack) button.getTag();
        int trackId = track.getTrackId();
        // SRT entries are told apart by membership in fileTracks, not by id. fileTracks is only
        // non-empty when controller was set, so controller is not null here.
        if (fileTracks.contains(track)) {
            controller.selectTrack(track);
        } else if (subtitles) {
            // controller is null when no ContentFragment hosts this player.
            if (controller != null) {
                controller.clearSubtitles();
            }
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
