/*
 * Robolectric tests of account handling. Each test signs in or saves accounts through the Host
 * rule and its portal, builds MainActivity, then polls with Host.await until the screen or
 * UserManager.getInstance() reaches the expected state. Assertions come after those awaits, not
 * straight after the clicks. Helpers at the end build a User for a given server, open the account
 * screen from the launcher's Settings button, and confirm a dialog after checking its title.
 * settingsButton finds that button by walking the view tree depth first.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimetec.stalkertv.users.User;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;
import unnamed.AccountAuthenticator;
import unnamed.AccountFormFragment;
import unnamed.LauncherButton;
import unnamed.LauncherPagerFragment;
import unnamed.SplashFragment;
import unnamed.UserListFragment;
import unnamed.UserManager;

/** Saved accounts, the account list and switching, and the account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest
{
    @Rule
    public final Host host = new Host();

    /**
     * Robolectric's application, passed to shadowOf to read and clear the activities the app
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accountSavedByUserIsListedWhenUsersAreLoaded()
    {
        User user = account("http://portal.example");
        // Blocking on addAccountAsync ensures the account is stored before the manager is looked
        // up, and its first emission must be true.
        assertTrue(user.addAccountAsync().toBlocking().first());

        // The manager is first made here (Host drops the one of an earlier test), so it reads the accounts anew.
        Host.await(() -> UserManager.getInstance().containsUser(user));
    }

    @Test
    public void signedInAccountIsCurrentAgainInANewProcess() throws Exception
    {
        // The user returned by Host.login is the one expected to be current again after the
        // restart.
        User user = Host.login("demo", "demo123");
        Host.freshProcess();

        // The app goes to the background while the portal is silent; back in front, the splash checks again.
        host.portal.stopAnsweringPings();
        // The controller goes through setup, pause and stop while pings are unanswered. Pings are
        // answered again before start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        host.portal.answerPings();
        MainActivity main = controller.start().resume().get();
        // Right after resume the content frame holds the splash again. The current user is checked
        // only once the launcher's Settings button has appeared.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof SplashFragment);
        Host.await(() -> settingsButton(main.getWindow().getDecorView()) != null);
        assertEquals(user, UserManager.getInstance().getCurrentUser());
    }

    @Test
    public void addingAnAccountFromTheSystemWhileTheAppRunsOpensTheAccountForm()
    {
        Host.login("demo", "demo123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> settingsButton(main.get().getWindow().getDecorView()) != null);
        // The authenticator's addAccount bundle carries an intent under KEY_INTENT. Passing it to
        // newIntent delivers it to the activity that is already running, which must then show the
        // account form.
        main.newIntent(new AccountAuthenticator(app).addAccount(null, "br.com.sattvacabo.sattv", null, null, null).getParcelable(AccountManager.KEY_INTENT));
        Host.await(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof AccountFormFragment);
    }

    @Test
    public void choosingTheOtherAccountInTheListSignsItIn()
    {
        Host.login("demo", "demo123");
        // The stand-in has one account: the second is the same login under another server string.
        account("http://iptv-portal.example").addAccountAsync().toBlocking().first();
        // Waiting for two users ensures the manager has read the second account before pings stop
        // and the activity starts.
        Host.await(() -> UserManager.getInstance().getUsers().getValue().size() == 2);
        host.portal.stopAnsweringPings();

        // The splash's ping times out (three tries of 10 s, 10 s apart), so the list opens and marks the account that failed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The longer wait given here covers the splash's ping retries before the list appears.
        Host.await(() -> main.findViewById(R.id.list) != null, 4500);
        RecyclerView list = main.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 2);
        // Position 0, the signed-in account whose ping failed, shows the highlight text; position
        // 1 does not.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_highlight_text).isShown());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_highlight_text).isShown());
        // Clicking the container at position 1 starts signing in, shown as a progress dialog with
        // the loading message.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listitem_container).performClick();
        assertEquals("Loading…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        Host.await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LauncherPagerFragment));
        User current = UserManager.getInstance().getCurrentUser();
        // The current user must be the same object as index 1 of the user list, not just an equal
        // one. It must also be logged in, with the progress dialog closed.
        assertSame(UserManager.getInstance().getUsers().getValue().get(1), current);
        assertTrue(current.isLoggedIn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutKeepsTheAccountInTheList()
    {
        // Confirming logout clears the current user and starts an activity. The next lines build
        // MainActivity from that started intent.
        confirm(openAccountScreen(), R.id.logout, "Log out");

        assertNull(UserManager.getInstance().getCurrentUser());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Host.await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserListFragment));
        RecyclerView list = main.findViewById(R.id.list);
        Host.await(() -> list.getChildCount() == 1);
        // The one remaining row shows the login, so the account survives logout.
        assertEquals("demo", ((TextView) list.getChildAt(0).findViewById(R.id.listitem_user_name)).getText().toString());

        // The account's sheet: Edit opens the form with the account, its fields unmarked.
        list.getChildAt(0).findViewById(R.id.listitem_user_options_btn).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.accept_btn) != null);
        Button edit = ShadowDialog.getLatestDialog().findViewById(R.id.accept_btn);
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        Host.await(() -> main.findViewById(R.id.edit_text_pass) != null);
        // The form's password field is filled with the saved password and carries no error.
        assertEquals("demo123", ((EditText) main.findViewById(R.id.edit_text_pass)).getText().toString());
        assertNull(((EditText) main.findViewById(R.id.edit_text_pass)).getError());
    }

    @Test
    public void removeDeletesTheAccount()
    {
        confirm(openAccountScreen(), R.id.remove, "Remove account");

        // Removal empties both the manager's list and the system AccountManager. The activity the
        // app starts next is built, and it in turn must start AuthActivity.
        Host.await(() -> UserManager.getInstance().getUsers().getValue().isEmpty());
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOpensAMailToSupport()
    {
        // Fills in the feedback dialog's mail and message fields and confirms. The started intent
        // must be ACTION_SENDTO with a mailto data string, and both entered texts must appear in
        // EXTRA_TEXT.
        openAccountScreen().findViewById(R.id.sendFeedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedbackMail)).setText("viewer@mail.example");
        ((EditText) dialog.findViewById(R.id.feedbackMessage)).setText("Channel 3 stutters");
        dialog.findViewById(R.id.custom_dialog_positive).performClick();

        // peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
        // then takes it.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Channel 3 stutters"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("viewer@mail.example"));
    }

    private static User account(String server)
    {
        // Every account built here has the same login and password, so accounts differ only by
        // their server string.
        User user = new User(null);
        user.setLogin("demo");
        user.setPassword("demo123");
        user.setServer(server);
        return user;
    }

    /** Signs in, starts the app and opens Settings from the launcher, whose first pane is the account screen. */
    private MainActivity openAccountScreen()
    {
        // clearNextStartedActivities runs after the startup awaits. It drops the intents started
        // while the app started, so callers see only the intents from their own logout, removal or
        // feedback action.
        Host.login("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> settingsButton(main.getWindow().getDecorView()) != null);
        shadowOf(app).clearNextStartedActivities();
        settingsButton(main.getWindow().getDecorView()).performClick();
        Host.await(() -> main.findViewById(R.id.logout) != null);
        return main;
    }

    private static void confirm(MainActivity main, int button, String title)
    {
        // Clicks the button and checks the newest dialog's title, so a wrong dialog fails here
        // rather than being confirmed. Then it presses the dialog's positive button.
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
    }

    private static View settingsButton(View view)
    {
        // A match must be a LauncherButton that is currently shown and whose icon label reads
        // Settings, so hidden buttons with the same label are skipped.
        if (view instanceof LauncherButton && view.isShown()
                && ((TextView) view.findViewById(R.id.layout_launcher_button_icon_label)).getText().toString().equals("Settings"))
        {
            return view;
        }
        // The loop checks instanceof ViewGroup on every pass. A leaf view therefore runs no
        // iterations and returns null, and children are searched in order with the first match
        // winning.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = settingsButton(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
