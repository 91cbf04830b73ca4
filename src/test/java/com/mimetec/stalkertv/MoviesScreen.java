package com.mimetec.stalkertv;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import stubs.Host;
import unnamed.Video;

/** Test support: the movies screen opened as the launcher opens it, for the signed-in demo account. */
final class MoviesScreen
{
    final ActivityController<MoviesActivity> controller;
    final MoviesActivity activity;

    MoviesScreen()
    {
        Host.login("demo", "demo123");
        // Started with the intent the launcher's vclub button sends.
        controller = Robolectric.buildActivity(MoviesActivity.class, LauncherTest.open(R.string.vclub)).setup();
        activity = controller.get();
        // The demo portal lists three videos; waiting for all three means the first page has
        // loaded.
        Host.await(() -> titles().size() == 3);
    }

    ListView list()
    {
        return activity.findViewById(R.id.list);
    }

    List<String> titles()
    {
        List<String> titles = new ArrayList<>();
        // The adapter is null before the first load, which reads as an empty list.
        for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++)
        {
            titles.add(((Video) list().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The row of the movie, as the list shows it. */
    View row(String title)
    {
        int position = titles().indexOf(title);
        // getChildAt counts from the first visible row, so a row scrolled out of view, or an
        // unknown title, gives null.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    void select(String title)
    {
        int position = titles().indexOf(title);
        list().performItemClick(row(title), position, list().getAdapter().getItemId(position));
    }

    /** The series' seasons and episodes, opened from its menu as a user does. */
    ExpandableListView seasons(String title)
    {
        select(title);
        activity.findViewById(R.id.poster).performClick();
        activity.findViewById(R.id.main_menu_video_tracks_button).performClick();
        Host.await(() -> activity.findViewById(R.id.list_view) != null);
        ExpandableListView seasons = activity.findViewById(R.id.list_view);
        Host.await(() -> seasons.getExpandableListAdapter().getGroupCount() > 0);
        return seasons;
    }

    String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The details' play button. */
    void play()
    {
        act(() -> activity.findViewById(R.id.action_button).performClick());
    }

    /** The details' play button, then the given row of the quality dialog it opens. */
    void play(int file)
    {
        play();
        choose(file);
    }

    /** The given row of the file dialog that shows. */
    void choose(int file)
    {
        ViewGroup files = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_custom_container);
        // The rows sit in the container's first child; file counts from 0.
        act(() -> ((ViewGroup) files.getChildAt(0)).getChildAt(file).performClick());
    }

    void back()
    {
        act(activity::onBackPressed);
    }

    /** A user's action; the system makes or drops the player's surface as the player shows or hides. */
    void act(Runnable action)
    {
        View frame = activity.findViewById(R.id.movies_player_frame);
        boolean shown = frame.isShown();
        action.run();
        SurfaceView surface = activity.findViewById(R.id.av_player);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
        // A copy is iterated, so a callback that adds or removes holder callbacks does not break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
        {
            // Only a change in the frame's visibility fires a callback; an action that leaves it
            // as it was fires none.
            if (frame.isShown() && !shown)
            {
                callback.surfaceCreated(holder);
            }
            else if (shown && !frame.isShown())
            {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** The player's position as its seek bar shows it, in seconds. */
    int position()
    {
        String[] hms = text(R.id.tv_watched_time).split(":");
        // "01:02:03" gives 3723; text with fewer than three parts, such as "02:03", gives 0.
        return hms.length < 3 ? 0 : Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }
}
