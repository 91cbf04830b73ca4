/*
 * Menu page of launcher tiles whose sections come from boolean arguments. Each enabled one of tv,
 * vclub, radio and settings becomes a LauncherButton with its own title, colour, icon and click
 * handler, added to a LauncherLayout2 in that order. A click reports the matching event through
 * the injected reporter. It then starts the section's activity or, for settings, opens
 * SettingsFragment inside the host activity. The focused view is recorded on pause and requested
 * again on resume.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimetec.stalkertv.MoviesActivity;
import com.mimetec.stalkertv.R;
import com.mimetec.stalkertv.RadioActivity;
import com.mimetec.stalkertv.TvActivity;
import com.mimetec.stalkertv.extensions.views.LauncherLayout2;

import javax.inject.Inject;

public class LauncherMenuFragment extends ActivityAwareFragment implements View.OnFocusChangeListener {

    @Inject
    EventReporter reporter;

    private ViewGroup rootView;
    private View lastFocusedView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the reporter is set before any lifecycle code
        // might use it.
        InjectionHelper.inject(this);

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every section stays hidden when the fragment has no arguments or when its key is absent.
        boolean tv = false;
        boolean vclub = false;
        boolean radio = false;
        boolean settings = false;
        boolean fullWidthMode = false;

        Bundle args = getArguments();
        if (args != null) {
            tv =  args.getBoolean("tv", false);
            vclub =  args.getBoolean("vclub", false);
            radio =  args.getBoolean("radio", false);
            settings =  args.getBoolean("settings", false);
            fullWidthMode = args.getBoolean("full_width_mode", false);
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu, container, false);
        LauncherLayout2 launcherMenuContainer = (LauncherLayout2) rootView.findViewById(R.id.fragment_menu_layout);

        // One variable is reused, but each enabled section gets a new tile, and the tiles are
        // added in the fixed order tv, vclub, radio, settings.
        LauncherButton button;
        if (tv) {
            button = new LauncherButton(getActivity());
            button.setTitleText(R.string.tv);
            button.setButtonColor(ContextCompat.getColor(getActivity(), R.color.launcher_item_action_color_orange));
            button.setIconResource(R.drawable.app_ic_tv);
            button.setOnClickListener(this::openTv);
            launcherMenuContainer.addView(button);
        }

        if (vclub) {
            button = new LauncherButton(getActivity());
            button.setTitleText(R.string.vclub);
            button.setButtonColor(ContextCompat.getColor(getActivity(), R.color.launcher_item_action_color_violet));
            button.setIconResource(R.drawable.app_ic_video);
            button.setOnClickListener(this::openMovies);
            launcherMenuContainer.addView(button);
        }

        if (radio) {
            button = new LauncherButton(getActivity());
            button.setTitleText(R.string.radio);
            button.setButtonColor(ContextCompat.getColor(getActivity(), R.color.launcher_item_action_color_green));
            button.setIconResource(R.drawable.app_ic_radio);
            button.setOnClickListener(this::openRadio);
            launcherMenuContainer.addView(button);
        }

        if (settings) {
            button = new LauncherButton(getActivity());
            button.setTitleText(R.string.settings);
            button.setButtonColor(ContextCompat.getColor(getActivity(), R.color.launcher_item_action_color_cyan));
            button.setIconResource(R.drawable.app_ic_settings);
            button.setOnClickListener(this::openSettings);
            launcherMenuContainer.addView(button);
        }

        // Set only after all tiles have been added to the container.
        launcherMenuContainer.setFullWidthMode(fullWidthMode);

        return rootView;
    }


    /**
     * Each handler reports its event first, so the report is made before navigation is attempted.
     */
    private void openTv(View view) {
        reporter.tvOpened();
        startActivity(new Intent(getActivity(), TvActivity.class));
    }


    private void openMovies(View view) {
        reporter.moviesOpened();
        startActivity(new Intent(getActivity(), MoviesActivity.class));
    }


    private void openRadio(View view) {
        reporter.radioOpened();
        startActivity(new Intent(getActivity(), RadioActivity.class));
    }


    private void openSettings(View view) {
        reporter.settingsOpened();
        // Settings does not start an activity: SettingsFragment is placed in the host activity's
        // default_content_holder through the back-stack helper.
        AppHelper.replaceFragmentWithBackStack(getActivity().getSupportFragmentManager(), R.id.default_content_holder, new SettingsFragment(), true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Focus recorded in onPause is requested again. If there was none, or the root still lacks
        // focus afterwards, the root view takes focus so key navigation has a starting point.
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus();
        }

        if (!rootView.hasFocus()) {
            rootView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Captures the activity-wide focused view, which may be null or outside this fragment's
        // views.
        lastFocusedView = getActivity().getCurrentFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
