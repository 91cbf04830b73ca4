/*
 * Shows the seasons of the selected video as expandable groups of episodes and starts playback
 * when an episode is clicked. onCreate injects the subtitle controller and loads labels and icons.
 * onCreateView builds the adapter and loads the seasons through loadSeasons into populateGroups. A
 * click scans subtitles, records the episode and filters its files down to video files. Several
 * video files open a chooser whose pick goes through applyVariant; otherwise play(true, 0) runs.
 * onDestroyView cancels the load and closes the chooser.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimetec.stalkertv.MoviesActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.ExtendedExpandableListView;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Iterator;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SeasonListFragment extends ActivityAwareFragment {
    private Subscription loadSubscription;
    private CustomDialog popup;
    private String labelOne;
    private String labelTwo;
    private String labelThree;
    private String labelFour;
    private Drawable placeholderIcon;
    private Drawable emptyIcon;

    SubtitleController subtitleController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so subtitleController is set before any lifecycle code
        // can use it.
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);

        // Labels and icons are loaded only while still null, so a second onCreate on the same
        // instance keeps them.
        if (labelOne == null) {
            labelOne = getString(R.string.season_list_label_1);
        }
        if (labelTwo == null) {
            labelTwo = getString(R.string.season_list_label_2);
        }
        if (labelThree == null) {
            labelThree = getString(R.string.season_list_label_3);
        }
        if (labelFour == null) {
            labelFour = getString(R.string.season_list_label_4);
        }
        if (placeholderIcon == null) {
            placeholderIcon = AppHelper.loadDrawable(getActivity(), R.drawable.ic_season_placeholder);
        }
        if (emptyIcon == null) {
            emptyIcon = AppHelper.loadDrawable(getActivity(), R.drawable.ic_season_empty);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = getBaseActivity().getCurrentUser();
        if (user == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View view = inflater.inflate(R.layout.fragment_season_list, container, false);
        ExtendedExpandableListView listView = (ExtendedExpandableListView) view.findViewById(R.id.list_view);

        GroupedExpandableAdapter listAdapter = new GroupedExpandableAdapter(getActivity(), user);
        listView.setAdapter(listAdapter);
        listView.expandGroup(0);

        Video selected = user.getVideoListModel().getSelectedItem().getValue();
        // With no selected video the list stops loading and gets neither a click listener nor a
        // season load.
        if (selected == null) {
            listView.setLoading(false);
        } else {
            // selected is the video chosen when the view was built; later selection changes do not
            // reach this listener.
            listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
                Episode episode = (Episode) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

                if (episode != null) {
                    // Subtitles are scanned from the full file list; the loop below removes
                    // non-video entries from a copy of it.
                    subtitleController.scanSubtitleFiles(episode.getFiles());
                    // The episode is recorded on the selected video before either branch below
                    // starts playback.
                    selected.setCurrentEpisode(episode);

                    // A null file list stays null and ends in play(true, 0).
                    ArrayList<MediaFile> availableVariants = episode.getFiles() == null ? null : new ArrayList<>(episode.getFiles());

                    // Keep only video tracks.
                    if (availableVariants != null) {
                        // Removes through the iterator; episode.getFiles() keeps its subtitle files.
                        for (Iterator<MediaFile> iterator = availableVariants.iterator(); iterator.hasNext(); ) {
                            MediaFile variant = iterator.next();

                            if (!"video".equals(variant.getType())) {
                                iterator.remove();
                            }
                        }
                    }

                    // More than one video file opens a chooser: video, video and subtitle gives
                    // two entries. A single video file, or none, plays directly with id 0.
                    if (availableVariants != null && availableVariants.size() > 1) {
                        if (popup != null) {
                            popup.dismiss();
                        }

                        popup = new CustomDialog(getActivity());

                        // Each pick from the list goes to applyVariant, together with the video
                        // captured above.
                        View fileListView = AppHelper.createFileListView(
                                getActivity(), groupPosition, availableVariants,
                                (variant) -> applyVariant(selected, variant));

                        popup.setTitle(episode.getName());
                        popup.setCheckBoxVisible(true);
                        popup.setCustomView(fileListView);

                        // Shown only when isVisible() holds.
                        if (isVisible()) {
                            popup.show();
                        }
                    } else {
                        ((MoviesActivity) getActivity()).play(true, 0);
                    }
                }

                // Consumes every child click, even when the child is not an episode.
                return true;
            });

            // Season groups reach populateGroups on the main thread, and errors go to
            // ErrorLogger.log.
            loadSubscription = selected.loadSeasons(getActivity(), user)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(groups -> populateGroups(listAdapter, listView, groups), ErrorLogger::log);
        }

        return view;
    }

    /**
     * A null choice is ignored. Quality and languages are copied to the video only when present,
     * so otherwise the earlier choices stay; then playback starts with the file's id and the
     * chooser closes.
     */
    private void applyVariant(Video selected, MediaFile variant) {
        if (variant == null) {
            return;
        }

        if (variant.getQuality() != null) {
            selected.setSelectedQualityId(variant.getQuality().getItemId());
        }

        if (variant.getLanguages() != null) {
            selected.setSelectedLanguages(variant.getLanguages());
        }

        ((MoviesActivity) getActivity()).play(true, variant.getId());

        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Clearing first makes each emission replace the groups instead of appending to them. Being
     * static, the method touches only the adapter and list passed in.
     */
    private static void populateGroups(GroupedExpandableAdapter listAdapter, ExtendedExpandableListView listView,
                                       ArrayList<SeasonGroup> groups) {
        listAdapter.clear();
        listAdapter.addGroups(groups);
        listAdapter.notifyDataSetChanged();
        listView.setLoading(false);

        // Reads each group's episode count; the result is not used.
        for (SeasonGroup group : groups) {
            group.getEpisodes().size();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a season load that is still running, so populateGroups never fills a list whose
        // view is gone. The chooser is closed along with the view.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

}
