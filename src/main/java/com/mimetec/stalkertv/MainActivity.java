/*
 * Routes the app at launch. On first creation it shows any push or logout notice, shows the terms
 * dialog while it is enabled, picks a start screen and starts RecentService. showStartScreen
 * chooses the screen from the current user's login state, the saved user list, the intent action
 * and a skip flag. The choices are a confirm page, an account form, a splash page, a user list or
 * AuthActivity. Each new intent replaces the held one and runs that choice again.
 */
package com.mimetec.stalkertv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mimetec.stalkertv.services.RecentService;
import com.mimetec.stalkertv.users.User;

import unnamed.AccountFormFragment;
import unnamed.AppHelper;
import unnamed.BaseActivity;
import rx.subscriptions.CompositeSubscription;
import unnamed.ConfirmFragment;
import unnamed.CustomDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import unnamed.MessageDialogBuilder;
import unnamed.SettingsPreferences;
import unnamed.SplashFragment;
import unnamed.ThemeUtils;
import unnamed.Toaster;
import unnamed.UserListFragment;
import unnamed.UserManager;

/**
 * Главная активити, загружает требуемый UI или открывает активити аутентификации.
 */

public class MainActivity extends BaseActivity {

    private CompositeSubscription subscription;
    private FragmentManager fragments;
    private CustomDialog infoDialog;
    private MessageDialogBuilder messageDialog;

    public void refresh() {
        showStartScreen(false);
    }

    public void showStartScreen(boolean isNeedSkipGuideFragment) {
        // While the licence message is pending, no start screen is chosen at all.
        if (SettingsPreferences.isShowLicenceMessage(this)) {
            return;
        }

        final UserManager userManager = UserManager.getInstance();
        User user = getCurrentUser();
        // A null or empty list counts as no saved user.
        boolean existedUser = userManager.getUsers().getValue() != null &&
                userManager.getUsers().getValue().size() > 0;

        // Branch order matters: when isNeedSkipGuideFragment is false, any user who is not logged
        // in stops here, so the user-list and AuthActivity branches run only when the flag is
        // true. Example: flag false with a logged-in user falls through to the action check and
        // then to the splash page.
        if (!isNeedSkipGuideFragment && !isLoggedIn(user)) {
            AppHelper.replaceFragmentWithBackStack(fragments, R.id.contentFrame, new ConfirmFragment(), false);
        } else if ("br.com.sattvacabo.sattv.ADD_ACCOUNT".equals(getIntent().getAction())) {
            Fragment fragment = createFragment(3, 3);
            AppHelper.replaceFragmentWithBackStack(fragments, R.id.contentFrame, fragment, isNeedSkipGuideFragment);
        } else if (isLoggedIn(user)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNeedSkipGuideFragment", isNeedSkipGuideFragment);
            SplashFragment starterFragment = new SplashFragment();
            starterFragment.setArguments(bundle);
            AppHelper.replaceFragment(fragments, R.id.contentFrame, starterFragment);
        } else if (existedUser) {
            // ConfirmFragment is committed directly first, then UserListFragment replaces it in
            // the same frame through AppHelper.
            fragments.beginTransaction().replace(R.id.contentFrame, new ConfirmFragment()).commit();
            AppHelper.replaceFragmentWithBackStack(fragments, R.id.contentFrame, new UserListFragment(), isNeedSkipGuideFragment);
        } else {
            // With no logged-in user and no saved users, sign-in moves to AuthActivity, started on
            // top of this activity.
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
        }
    }

    private boolean isLoggedIn(User user) {
        return user != null && user.isLoggedIn();
    }

    /**
     * Builds an AccountFormFragment whose arguments hold mode under the key "mode".
     */
    private Fragment createFragment(int mode, int category) {
        AccountFormFragment fragment = new AccountFormFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showTermsDialog() {
        // An earlier terms dialog is dismissed first, so only one is on screen.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }

        infoDialog = new CustomDialog(this);
        infoDialog.setTitle(R.string.sa_term_use);
        infoDialog.setCustomLayout(R.layout.t_dialog_terms);
        TextView tv = (TextView) infoDialog.findViewById(R.id.label_privacy_policy);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancelable, so the dialog closes only through the exit button handler.
        infoDialog.setCancelable(false);
        infoDialog.setPositiveButton(R.string.exit, dialog -> closeTermsDialog(dialog));
        infoDialog.show();
    }

    private void closeTermsDialog(CustomDialog dialog) {
        CheckBox doNotShow = (CheckBox) dialog.findViewById(R.id.show_dialog);
        // Checking the box turns the terms dialog off for later launches, since onCreate shows it
        // only while isShowAbout is true.
        if (doNotShow.isChecked()) {
            SettingsPreferences.setShowAbout(this, false);
        }
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // In portrait with portrait_only set, SplashActivity is started and this activity asks for
        // sensor landscape.
        if (getResources().getBoolean(R.bool.portrait_only) &&
                getResources()
                        .getConfiguration()
                        .orientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent intentSplash = new Intent(this, SplashActivity.class);
            startActivity(intentSplash);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // A launcher MAIN intent that arrives when this activity is not the task root means the
        // app's task already exists. Finishing here brings the user back to it instead of stacking
        // a second copy.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        subscription = new CompositeSubscription();
        fragments = getSupportFragmentManager();
        setContentView(R.layout.m_activity_main);

        // On recreation the fragment manager restores the fragments, so the notices, the start
        // screen choice and the service start are all skipped.
        if (savedInstanceState != null) return;

        Intent intent = getIntent();
        String push = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(push)) {
            AppHelper.showMessageNotification(this, push);
        }
        boolean notify = intent.getBooleanExtra("notifyLogout", false);
        boolean isNeedSkipGuideFragment = intent.getBooleanExtra("isNeedSkipGuideFragment", false);
        // Resets the extra on the held intent, so later reads of getIntent see false.
        intent.putExtra("notifyLogout", false);
        if (notify) {
            Toaster.show(this, R.string.user_unlogged, Toast.LENGTH_LONG);
        }

        if (SettingsPreferences.isShowAbout(this))
            showTermsDialog();
        showStartScreen(isNeedSkipGuideFragment);

        // From Android O the service is started with startForegroundService; earlier versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(this, RecentService.class));
        else
            startService(new Intent(this, RecentService.class));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so showStartScreen checks its action;
        // refresh then runs with the skip flag false.
        setIntent(intent);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // subscription is still null when onCreate finished early for a duplicate launch.
        if (subscription != null)
            subscription.clear();
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (messageDialog != null) messageDialog.dismiss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
