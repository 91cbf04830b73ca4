/*
 * Checks how watching Quiet River is reported to the portal. After part of the film is played and
 * back is pressed, the portal's movie record holds watched_time, watched_status and
 * last_watched_file_id, and the next play resumes from the saved time. After the film is played to
 * its end, the status is watched. The portal writes these fields into its data when the app sends
 * a PUT to movies/{id}/files/{file id}.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.StreamCatalog;
import stubs.Host;
import unnamed.UserManager;

/** Playing a movie reports to the portal how far it was watched, and the next play goes on from there. */
@RunWith(RobolectricTestRunner.class)
public class WatchedTest
{
    @Rule
    public final Host host = new Host();

    private MoviesScreen screen;

    @Before
    public void playQuietRiver()
    {
        // 100_000 ms gives the 00:01:40 waited for below.
        StreamCatalog.put("http://stream.example/vod/2011.mp4", 100_000, 1280, 720, new String[]{"en"}, new String[0]);
        screen = new MoviesScreen();
        screen.select("Quiet River");
        screen.play();
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:01:40"));
    }

    @Test
    public void stoppingSavesThePositionAndPlayingAgainGoesOnFromThere()
    {
        // 45 s of playback; the saved time must fall between 45 and 59 seconds.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        screen.back();
        Host.await(() -> movie().has("watched_time"));
        // The film was stopped before its end, so the status must be not_ended.
        assertEquals("not_ended", movie().get("watched_status").getAsString());
        int watched = movie().get("watched_time").getAsInt();
        assertTrue(watched >= 45 && watched < 60);
        // The portal takes the file id from the request path: file 2011, whose stream was
        // registered above.
        assertEquals(2011, movie().get("last_watched_file_id").getAsInt());

        // The movie's record is read again after the save, so the next play starts where this one stopped.
        Host.await(() -> UserManager.getInstance().getCurrentUser().getVideoListModel().getSelectedItem().getValue().getWatchedTime() == watched);
        screen.play();
        // A position at or past the saved time shows that playback resumed where it stopped.
        Host.await(() -> screen.text(R.id.tv_total_time).equals("00:01:40") && screen.position() >= watched);
    }

    @Test
    public void playingToTheEndMarksTheMovieWatched()
    {
        // 100 s is the full length, so watched_time must equal the duration and the status must be
        // watched.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        screen.back();
        Host.await(() -> movie().has("watched_time"));
        assertEquals("watched", movie().get("watched_status").getAsString());
        assertEquals(100, movie().get("watched_time").getAsInt());
    }

    /** Quiet River as the portal keeps it. */
    private JsonObject movie()
    {
        // dispatch holds this same lock while it edits the data, so locking here and copying the
        // record gives a whole record rather than one half-written.
        synchronized (host.portal)
        {
            // Quiet River is the first entry of the portal's movies array.
            return host.portal.data().getAsJsonArray("movies").get(0).getAsJsonObject().deepCopy();
        }
    }
}
