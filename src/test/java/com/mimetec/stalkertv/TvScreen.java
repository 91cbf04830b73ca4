package com.mimetec.stalkertv;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimetec.stalkertv.extensions.videoplayer.VideoPlayerView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSurfaceView;
import stubs.Host;
import unnamed.PlaybackSession;
import unnamed.UserManager;

/** Test support for the TV tests: the TV screen of the signed-in user, opened by an intent, with its player's surface made. */
final class TvScreen
{
    /**
     * Compared with the value of VideoPlayerView's private field playbackState, which
     * playerState() reads.
     */
    static final int PLAYING = 3;

    final TvActivity activity;
    final ListView channels;
    final ListView guide;
    final VideoPlayerView player;

    /** Opens the screen as the launcher's TV button does. */
    static TvScreen open()
    {
        return open(new Intent(RuntimeEnvironment.getApplication(), TvActivity.class));
    }

    static TvScreen open(Intent intent)
    {
        return new TvScreen(Robolectric.buildActivity(TvActivity.class, intent).setup().get());
    }

    private TvScreen(TvActivity activity)
    {
        this.activity = activity;
        channels = activity.findViewById(R.id.list);
        guide = activity.findViewById(R.id.reminderList);
        player = activity.findViewById(R.id.video_player);
        // The system makes the player's surface once the window shows.
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) player.findViewById(R.id.av_player)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
        {
            callback.surfaceCreated(holder);
        }
        // open() returns only once the channel list holds rows, so tests can click or select by
        // position at once.
        Host.await(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
    }

    /** Clicks a row as the user does. */
    static void click(ListView list, int position)
    {
        // getView with no view to reuse builds a fresh row, so a row that is not drawn can still
        // be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The session the player was handed last. */
    static PlaybackSession session()
    {
        return UserManager.getInstance().getCurrentUser().getFavoritesStore().observeSessions().getValue();
    }

    /** The player's step button drawn with the given icon. */
    View stepButton(int icon)
    {
        ViewGroup centre = player.findViewById(R.id.ll_center);
        // This has no upper bound. Every child of the centre must be an ImageView and one of them
        // must carry the icon, or this throws instead of returning.
        for (int i = 0; ; i++)
        {
            ImageView button = (ImageView) centre.getChildAt(i);
            if (Shadows.shadowOf(button.getDrawable()).getCreatedFromResId() == icon)
            {
                return button;
            }
        }
    }

    /** The title the player shows. */
    String title()
    {
        return ((TextView) player.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The player's state, which its play/pause control shows. */
    int playerState()
    {
        try
        {
            // The field is read by name, so renaming it in VideoPlayerView makes every caller fail
            // with an AssertionError.
            Field state = VideoPlayerView.class.getDeclaredField("playbackState");
            state.setAccessible(true);
            return state.getInt(player);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
