/*
 * Drives MoviesActivity from a side menu bound to the user's selected video. On each distinct
 * selected item, the menu re-checks the info button, shows or hides the tracks button and rewires
 * focus to match. Checking a radio button switches the activity's pane and points right-hand focus
 * at that pane's view. The play button scans the item's files for subtitles, then either starts
 * playback or offers a file-choice dialog whose result starts playback.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.mimetec.stalkertv.MoviesActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.extensions.views.MenuRadioButton;
import com.mimetec.stalkertv.users.User;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Side menu for the current movie: info, tracks (only for series) and a play button. subtitleController
 * is set by MenuBinder.
 */
public class MoviesMenuFragment extends ActivityAwareFragment
{
    SubtitleController subtitleController;

    private Subscription subscription;
    private User user;
    private MenuRadioButton defaultRadioButton;
    private boolean focusRequested;

    private CustomDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        InjectionHelper.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        user = getBaseActivity().getCurrentUser();

        if (user == null)
        {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
        RadioGroup group = v.findViewById(R.id.main_menu_radio_group);
        defaultRadioButton = v.findViewById(R.id.main_menu_info_button);
        MenuRadioButton tracksBtn = v.findViewById(R.id.main_menu_video_tracks_button);
        Button button = v.findViewById(R.id.main_menu_button);

        int normalColor = user.getTheme().getNormalTextColor();
        defaultRadioButton.setTextColor(normalColor);
        tracksBtn.setTextColor(normalColor);

        button.setTextColor(normalColor);

        // The listeners capture tracksBtn and button as locals because only defaultRadioButton is
        // kept in a field.
        group.setOnCheckedChangeListener((radioGroup, id) -> onMenuChecked(tracksBtn, button, radioGroup, id));

        button.setOnClickListener(this::onButtonClick);

        // Unlike the info fragment's stream, null is not filtered out here; updateButtons treats
        // null as not a series.
        subscription = user.getVideoListModel().getSelectedItem()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> updateButtons(group, tracksBtn, button, item), ErrorLogger::log);

        return v;
    }

    private void onMenuChecked(MenuRadioButton tracksBtn, Button button, RadioGroup radioGroup, int checkedId)
    {
        switch (checkedId)
        {
            // All three menu controls send right focus to the pane just shown: the info WebView or
            // the tracks grid.
            case R.id.main_menu_info_button:
                ((MoviesActivity) getActivity()).showInfo();
                this.defaultRadioButton.setNextFocusRightId(R.id.movies_info_webview);
                tracksBtn.setNextFocusRightId(R.id.movies_info_webview);
                button.setNextFocusRightId(R.id.movies_info_webview);
                break;
            case R.id.main_menu_video_tracks_button:
                ((MoviesActivity) getActivity()).showTracks();
                this.defaultRadioButton.setNextFocusRightId(R.id.movies_list_grid);
                tracksBtn.setNextFocusRightId(R.id.movies_list_grid);
                button.setNextFocusRightId(R.id.movies_list_grid);
                break;
        }
    }

    private void onButtonClick(View view)
    {
        playMovie();
    }

    private void updateButtons(RadioGroup group, MenuRadioButton tracksBtn, Button button, Video entity)
    {
        // RadioGroup.check calls the listener only when a different button was checked, so a new
        // item switches back to the info pane once.
        group.check(R.id.main_menu_info_button);

        // With tracks visible, the down chain is info, tracks, play. Otherwise the tracks button
        // is GONE and info and play link directly.
        if (entity != null && entity.isTvSeries())
        {
            tracksBtn.setVisibility(View.VISIBLE);
            defaultRadioButton.setNextFocusDownId(R.id.main_menu_video_tracks_button);
            button.setNextFocusUpId(R.id.main_menu_video_tracks_button);
        }
        else
        {
            tracksBtn.setVisibility(View.GONE);
            defaultRadioButton.setNextFocusDownId(R.id.main_menu_button);
            button.setNextFocusUpId(R.id.main_menu_info_button);
        }
    }

    private void playMovie()
    {
        // The item is read at click time, so a click does nothing while no item is selected.
        Video v = user.getVideoListModel().getSelectedItem().getValue();

        if (v == null)
        {
            return;
        }

        // The subtitle scan runs before either branch, so both direct playback and the dialog come
        // after it.
        subtitleController.scanSubtitleFiles(v.getFiles());

        if (AppHelper.hasMultipleVideoTracks(v))
        {
            showFileDialog(v);
        }
        else
        {
            MoviesActivity activity = (MoviesActivity) getActivity();
            // Plays with file id 0, whereas the dialog path passes the chosen file's id.
            activity.playMovie(true, 0);
        }
    }

    private void showFileDialog(Video v)
    {
        dialog = new CustomDialog(getActivity());
        dialog.setTitle(v.getTitle());
        dialog.setCheckBoxVisible(true);
        // Each file choice in the list view is reported to onDialogResult.
        View rootView = AppHelper.createFileListView(getActivity(), 0, v.getFiles(), this::onDialogResult);
        dialog.setCustomView(rootView);

        // The dialog is only shown when isVisible() is true; otherwise it is built and kept but never
        // displayed.
        if (isVisible())
        {
            dialog.show();
        }
    }

    private void onDialogResult(MediaFile mf)
    {
        // A null choice returns early and leaves the dialog open.
        if (mf == null)
        {
            return;
        }

        // dialog is always set here, because only the list built in showFileDialog calls this
        // method.
        MoviesActivity activity = (MoviesActivity) getActivity();
        activity.playMovie(true, mf.getId());

        dialog.dismiss();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }

        if (dialog != null)
        {
            // Dismissed here so a dialog built for this view does not stay open after the view is
            // gone.
            dialog.dismiss();
            dialog = null;
        }

        // Reset so the next view created gets its initial focus request in onResume().
        focusRequested = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Focus the info button on the first resume, and on every resume on API 26+; a view built
        // with no user has none.
        if (defaultRadioButton != null && (!focusRequested || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
        {
            focusRequested = true;
            defaultRadioButton.requestFocus();
        }
    }
}
