/*
 * Checks that parental control gates both a censored channel and a censored genre on the TV screen
 * behind the parent password dialog. The channel test enters a wrong password and then the right
 * one into the same prompt. The wrong one must leave only a mismatch toast and no playback
 * session, and the right one must play channel 105. The genre test picks the fourth genre, answers
 * its prompt, and expects the channel list to narrow to the single censored channel.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.Host;
import unnamed.TvChannel;

@RunWith(RobolectricTestRunner.class)
public class ParentalTest
{
    /**
     * A new rule instance is built for each test, so each test starts from its own host.
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void censoredChannelPlaysOnlyWithTheParentPassword()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();

        // Row index 4 is the fifth row, the censored channel whose id is checked as 105 below.
        TvScreen.click(tv.channels, 4);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.input)).setText("1234");
        prompt.findViewById(R.id.custom_dialog_positive).performClick();

        // The expected text is read from the app's resources, so the check follows whatever string
        // the app shows.
        String mismatch = RuntimeEnvironment.getApplication().getString(R.string.message_password_mismatch);
        Host.await(() -> mismatch.equals(ShadowToast.getTextOfLatestToast()));
        // A null session shows that the rejected password started no playback.
        assertNull(TvScreen.session());

        ((EditText) prompt.findViewById(R.id.input)).setText("0000");
        // The prompt stays open after a mismatch, so the same dialog takes the second attempt.
        prompt.findViewById(R.id.custom_dialog_positive).performClick();

        Host.await(() -> tv.playerState() == TvScreen.PLAYING);
        assertEquals(105, ((TvChannel) TvScreen.session().getSource()).getId());
    }

    @Test
    public void censoredGenreIsShownOnlyWithTheParentPassword()
    {
        Host.login("demo", "demo123");
        TvScreen tv = TvScreen.open();
        Spinner genres = tv.activity.findViewById(R.id.spinner_profile_genre);
        // Genres arrive after the screen opens, so selecting waits until all four are in the
        // adapter and index 3, the last, exists.
        Host.await(() -> genres.getAdapter() != null && genres.getAdapter().getCount() == 4);

        genres.setSelection(3);

        // The prompt follows the selection rather than appearing within setSelection, so the test
        // waits for it.
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.input)).setText("0000");
        prompt.findViewById(R.id.custom_dialog_positive).performClick();
        // Only the censored genre's channel is listed once the password is accepted.
        Host.await(() -> TvTest.names(tv.channels).equals(List.of("Late Night")));
    }
}
