/*
 * Base for the app's screens. While resumed, it pings the API for the logged-in user every two
 * minutes and listens for three in-app broadcasts: one raises a connection dialog, one a server
 * message dialog and one a native error dialog. Each dialog field holds at most one dialog, and
 * showing a new one first dismisses the one it replaces. It publishes every activity result on a
 * subject, injects itself before super.onCreate and hands the fragment injector to fragments. A
 * handler callback runs a signature and license check, and confirming its failure dialogs ends the
 * process.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.mimetec.guard.NativeGuard;
import com.mimetec.stalkertv.users.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import rx.subjects.PublishSubject;

/**
 * Base activity showing connection, message and license dialogs
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseActivity
    extends AppCompatActivity
        implements FragmentInjectorProvider
{
    /** Media center lost connection with server */
    public static final String CONNECTION_PROBLEM_ACTION
        = BaseActivity.class.getName() + ".CONNECTION_PROBLEM";
    /** Media center received new message with id */
    public static final String MESSAGE_RECEIVED_ACTION
        = BaseActivity.class.getName() + ".MESSAGE_RECEIVED";
    /** Signature permission the sender of the three actions must hold: only the app's own broadcasts arrive */
    private static final String RECEIVER_PERMISSION
        = "com.mimetec.stalkertv.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /** BroadcastReceiver to accept messages with problems */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver()
    {
        // Runs on the main thread, because no scheduler handler is passed at registration, so
        // dialogs are built and shown here directly. The action picks the branch, and any other
        // action is ignored.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (CONNECTION_PROBLEM_ACTION.equals(intent.getAction()))
            {
                onConnectionProblem(context);
            }
            else
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
            {
                // An intent without an id extra yields -1, which later tells
                // dismissWithNotification there is no notification to cancel.
                final int id
                    = intent.getIntExtra("id", -1);
                // The message dialog shares connectionDialog with the connection dialog, so a new
                // message replaces a showing connection dialog and the other way round.
                if (connectionDialog != null)
                {
                    connectionDialog.dismiss();
                }
                connectionDialog = new CustomDialog(BaseActivity.this);
                connectionDialog.setTitle(getString(R.string.message));
                connectionDialog.setMessage(intent.getStringExtra("message"));
                connectionDialog.setPositiveButton
                    (
                        R.string.ok,
                        dialog -> this.dismissWithNotification(id, dialog)
                    );
                // Not cancelable, so only the OK button closes it and cancels the notification.
                connectionDialog.setCancelable(false);
                if (!isFinishing())
                {
                    // With no current user the default theme gives the colors.
                    User user = getCurrentUser();
                    ThemeConfig portal =
                        user != null ? user.getTheme() : new ThemeConfig(BaseActivity.this, null);
                    connectionDialog.setColors
                        (
                            portal.getComponentBgColor(),
                            portal.getDisabledTextColor()
                        );
                    connectionDialog.show();
                }
            }
            else
            if ("BaseActivity.OTHER_PROBLEMS".equalsIgnoreCase(intent.getAction()))
            {
                // runOnUiThread runs the call at once here, because the receiver already runs on
                // the main thread.
                runOnUiThread(this::showNativeErrorDialog);
            }
        }

        /**
         * Dismisses passed dialog and manually close notification
         * @param id Notification id
         * @param dialog Dialog to close
         */
        private void dismissWithNotification(int id, CustomDialog dialog)
        {
            // Example: a message with id 7 closes the dialog and cancels notification 7, while id
            // -1 only closes the dialog.
            dialog.dismiss();
            if (id != -1)
            {
                NotificationManager notificationManager =
                    (NotificationManager) BaseActivity.this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                {
                    notificationManager.cancel(id);
                }
            }
        }

        private void showNativeErrorDialog()
        {
            NativeGuard.showErrorDialog(BaseActivity.this);
        }

        public void onConnectionProblem(Context context)
        {
            showConnectionDialog();
        }

        // Same replace-then-show pattern as the message branch, with fixed title and message
        // resources and an OK button that only dismisses.
        public void showConnectionDialog()
        {
            if (connectionDialog != null)
            {
                connectionDialog.dismiss();
            }
            connectionDialog = new CustomDialog(BaseActivity.this);
            connectionDialog.setTitle(R.string.connection_dialog_title);
            connectionDialog.setMessage(R.string.connection_dialog_message);
            connectionDialog.setPositiveButton(R.string.ok, CustomDialog::dismiss);
            connectionDialog.setCancelable(false);
            if (!isFinishing())
            {
                connectionDialog.show();
            }
        }
    };

    // Holds either the connection dialog or the server message dialog, whichever came last.
    private CustomDialog connectionDialog;
    // Holds the current signature or license failure dialog.
    private CustomDialog problemDialog;

    // timer to periodically ping the API
    // for the current user
    private Timer userTimer;

    // helper-subject for activity's results
    private PublishSubject<Credentials> activityResults;

    /** inner fragment-injector */
    DispatchingInjector<Fragment> fragmentSource;

    // handler whose callback runs the license check
    private Handler messageHandler;

    public BaseActivity()
    {
        // Handler(Callback) binds to the looper of the thread that constructs the activity, the
        // main thread for an Android activity, so handleMessage runs there.
        messageHandler = new Handler(this::handleMessage);
    }


    /**
     * @return Returns target with any Activity's results
     */
    public PublishSubject<Credentials> getActivityResults()
    {
        return activityResults;
    }

    // Reads UserManager on each call, so the timer thread and the receiver see the latest user.
    // The result may be null, and every caller here checks for that.
    public User getCurrentUser()
    {
        return UserManager.getInstance().getCurrentUser();
    }

    /**
     * @return Returns the action bar, or null when the activity has none
     */
    public ActionBar getTitleBar()
    {
        return getSupportActionBar();
    }

    public void setToolbar(Toolbar toolbar)
    {
        setSupportActionBar(toolbar);
    }

    public FragmentManager getFragmentHost()
    {
        return getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Created before the injector and super.onCreate, so fragments restored during
        // super.onCreate never get a null subject from getActivityResults.
        activityResults = PublishSubject.create();
        // The activity's component sets its members, fragmentSource first, before fragments restored
        // by super.onCreate ask for their injection.
        ((ActivityInjectorProvider) getApplication()).activityInjector().inject(this);
        super.onCreate(savedInstanceState);

        // reset strict mode to empty (default) policies

        StrictMode.ThreadPolicy.Builder threadPolicyBuilder
            = new StrictMode.ThreadPolicy.Builder();
        // Builders with no detect calls give policies that detect nothing. setThreadPolicy affects
        // only the calling main thread, while setVmPolicy affects the whole process.
        StrictMode.ThreadPolicy threadPolicy
            = threadPolicyBuilder.build();
        StrictMode.setThreadPolicy(threadPolicy);

        StrictMode.VmPolicy.Builder vmPolicyBuilder
            = new StrictMode.VmPolicy.Builder();
        StrictMode.VmPolicy vmPolicy
            = vmPolicyBuilder.build();
        StrictMode.setVmPolicy(vmPolicy);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // One call removes all three filters registered in onResume, because they share this
        // receiver object.
        unregisterReceiver(systemReceiver);
        // onResume always runs before onPause, so the timer exists here. Nulling it drops the
        // cancelled timer, which cannot take new tasks.
        userTimer.cancel();
        userTimer = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AppConfig.getInstance().reset();

        // A fresh Timer on each resume, because the one cancelled in onPause rejects new tasks.
        userTimer = new Timer();
        // A delay of 0 runs the first tick at once on resume, and a period of 120_000 ms gives one
        // tick every two minutes. Fixed-rate scheduling means late ticks are run in quick
        // succession to catch up.
        userTimer
            .scheduleAtFixedRate
                (
                    new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the timer's background thread, so the network calls block
                            // only that thread, and the notification is posted through
                            // runOnUiThread.
                            User user = getCurrentUser();
                            if (user != null && user.isLoggedIn())
                            {
                                if (AppHelper.isNetworkAvailable(BaseActivity.this))
                                {
                                    ApiClient.getInstance(BaseActivity.this).ping(user);
                                    // Fetched after the ping on each tick. Only a SEND_MSG command
                                    // leads to a notification, and a null command or any other
                                    // type is ignored.
                                    ServerCommand command = ApiClient.getInstance(BaseActivity.this).getMessage(user);
                                    if (command != null && command.getCommandType() == ServerCommand.CommandType.SEND_MSG)
                                        runOnUiThread(() -> AppHelper.showMessageNotification(BaseActivity.this, command.getMessage()));
                                }
                            }
                        }
                    },
                    0L,
                    120_000L
                );

        // Each filter requires senders to hold RECEIVER_PERMISSION, and the null scheduler
        // delivers onReceive on the main thread.
        registerReceiver
            (
                systemReceiver,
                new IntentFilter(CONNECTION_PROBLEM_ACTION),
                RECEIVER_PERMISSION,
                null
            );
        registerReceiver
            (
                systemReceiver,
                new IntentFilter(MESSAGE_RECEIVED_ACTION),
                RECEIVER_PERMISSION,
                null
            );
        registerReceiver
            (
                systemReceiver,
                new IntentFilter("BaseActivity.OTHER_PROBLEMS"),
                RECEIVER_PERMISSION,
                null
            );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both dialogs are dismissed after super.onDestroy and then cleared, so none outlives the
        // activity or keeps a reference to it.
        if (connectionDialog != null)
        {
            connectionDialog.dismiss();
        }
        if (problemDialog != null)
        {
            problemDialog.dismiss();
        }
        connectionDialog = null;
        problemDialog = null;
    }

    @Override
    public void onWindowFocusChanged(boolean nowFocused)
    {
        super.onWindowFocusChanged(nowFocused);

        // getFragments lists only fragments added to this manager, not their child fragments, and
        // the null check guards support library versions that return null.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) return;

        for (Fragment fragment: fragments)
        {
            // Only fragments that pass isVisible() and are ActivityAwareFragment get the focus change.
            if
            (
                fragment != null &&
                fragment.isVisible() &&
                fragment instanceof ActivityAwareFragment
            )
            {
                ActivityAwareFragment awareFragment
                    = (ActivityAwareFragment)fragment;
                awareFragment.onFocusChanged(nowFocused);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is pushed, including ones fragments also handle. A PublishSubject gives
        // subscribers only the results emitted after they subscribe.
        activityResults.onNext(new Credentials(requestCode, resultCode, data));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Views get every key first; D-pad keys they leave go on to the window's focus navigation.
        return super.dispatchKeyEvent(event);
    }

    // String callback for the license requester, which ignores its argument and returns 0.
    private static int showMessage(String s)
    {
        return 0;
    }

    private boolean handleMessage(Message message)
    {
        // The signature check runs only when the network is unavailable, since && skips it when
        // the first test is false.
        final SignatureChecker checker =
            new SignatureChecker
                (
                    this,
                    "com.example.tvapp"
                );

        // Example: offline with a failed signature check shows the non-cancelable problem dialog,
        // whose OK ends the process. Offline with a passing check, or any online case, goes on to
        // the license request.
        if
        (
            !AppHelper.isNetworkAvailable(this) &&
            !checker.check()
        )
        {
            if (problemDialog != null)
            {
                problemDialog.dismiss();
            }
            problemDialog = new CustomDialog(this);
            problemDialog.setCancelable(false);
            problemDialog.setTitle(2131689696);
            problemDialog.setMessage(2131689694);
            problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitApp);
            if (!isFinishing())
            {
                problemDialog.show();
            }

            // Both paths return true, marking the message handled.
            return true;
        }

        final AppLicenseRequester licenseRequester =
            new AppLicenseRequester
                (
                    this,
                    "com.example.tvapp"
                );
        // The requester gets showProblem for integer result codes and showMessage for string
        // results.
        licenseRequester
            .request
                (
                    this::showProblem,
                    BaseActivity::showMessage
                );

        return true;
    }

    private static void exitApp(CustomDialog dialog)
    {
        // Ends the whole process with status 0, whatever dialog is passed.
        System.exit(0);
    }

    // Maps a license result code to a dialog. Code 0 shows nothing, and codes 1, 3, 4, 5, 6, 9, 12
    // and 257 share one title id but each has its own message id. Each shown dialog replaces
    // problemDialog and cannot be closed with back, and its OK button ends the process.
    private void showProblem(int code)
    {
        switch (code)
        {
            case 0:
                // nothing to show for code 0
                break;
            case 1:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689693);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode1);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 6:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689691);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode6);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 3:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689697);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode3);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 4:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689699);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode4);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 5:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689698);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode5);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 9:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689689);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode9);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 12:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689701);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode12);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            case 257:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689690);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForCode257);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
            // Example: code 2 or 7 has no case of its own and lands here with the default message.
            default:
                if (problemDialog != null)
                {
                    problemDialog.dismiss();
                }
                problemDialog = new CustomDialog(this);
                problemDialog.setCancelable(false);
                problemDialog.setTitle(2131689695);
                problemDialog.setMessage(2131689692);
                problemDialog.setPositiveButton(R.string.ok, BaseActivity::exitForUnknownError);
                if (!isFinishing())
                {
                    problemDialog.show();
                }
                break;
        }
    }

    // Each exitFor method ends the process with status 0, as exitApp does, so the codes differ
    // only in the message shown.
    private static void exitForCode1(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode6(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode3(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode4(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode5(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode9(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode12(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForCode257(CustomDialog dialog)
    {
        System.exit(0);
    }

    private static void exitForUnknownError(CustomDialog dialog)
    {
        System.exit(0);
    }

    // Returns the injector set during onCreate's inject call, and null before that.
    @Override
    public Injector<Fragment> fragmentInjector()
    {
        return fragmentSource;
    }
}
