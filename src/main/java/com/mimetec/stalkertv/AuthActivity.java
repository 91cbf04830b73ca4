/*
 * Runs account activation as a two-page pager: the credentials page first, then the activation
 * code page. A presenter is assigned from outside through the public field. It drives the screen
 * through the ActivationView callbacks, which switch pages, show progress, put warnings on the
 * credentials page or restart the task at MainActivity. Login results from getActivityResults go
 * to the presenter to be saved. Back and the up arrow step one page back before leaving.
 */
package com.mimetec.stalkertv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.mimetec.stalkertv.widget.LockableViewPager;

import java.util.Arrays;
import java.util.List;

import unnamed.ActivationContract;
import unnamed.ActivationView;
import unnamed.AppHelper;
import unnamed.BaseActivity;
import unnamed.CredentialsFragment;
import unnamed.Credentials;
import unnamed.ErrorLogger;
import android.support.v4.app.Fragment;
import unnamed.FragmentListPagerAdapter;
import android.support.v7.app.AlertDialog;
import unnamed.MaskedInputFragment;
import unnamed.SingleFieldFragment;
import android.support.v7.app.ActionBar;
import unnamed.TitledFragment;
import unnamed.ThemeUtils;

/**
 * Контроллер активации через активити.
 */

public class AuthActivity extends BaseActivity implements ActivationView {
    /**
     * Not assigned in this class; it must be set before a login result arrives or onDestroy runs,
     * because both call it.
     */
    public ActivationContract presenter;

    private List<? extends TitledFragment> fragmentList;
    private MaskedInputFragment activationCodeFragment;
    private CredentialsFragment credentialsFragment;
    private SingleFieldFragment serverAddressFragment;
    private LockableViewPager viewPager;
    private View progressView;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the portrait_only resource is true, the screen is locked to landscape in either
        // direction by the sensor.
        if(getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.au_activity_auth);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setToolbar(toolbar);

        // Tapping the root layout outside an input hides the soft keyboard.
        findViewById(R.id.root).setOnClickListener(view -> onHideKeyboardClick(view));

        // After recreation the fragment manager already holds the restored fragments. Reusing them
        // by simple class name keeps the pager from holding a second, unattached copy.
        Fragment activationCodeFragment = findFragmentByClassName(MaskedInputFragment.class.getSimpleName());

        Fragment credentialsFragment = findFragmentByClassName(CredentialsFragment.class.getSimpleName());
        Fragment serverAddressFragment = findFragmentByClassName(SingleFieldFragment.class.getSimpleName());

        this.activationCodeFragment = activationCodeFragment == null
                ? new MaskedInputFragment()
                : (MaskedInputFragment) activationCodeFragment;

        this.credentialsFragment = credentialsFragment == null
                ? new CredentialsFragment()
                : (CredentialsFragment) credentialsFragment;

        this.serverAddressFragment = serverAddressFragment == null
                ? new SingleFieldFragment()
                : (SingleFieldFragment) serverAddressFragment;

        // The credentials fragment is the first page and activationCodeFragment the second.
        // serverAddressFragment is not in fragmentList, so indexOf returns -1 for it.
        this.fragmentList = Arrays.asList(this.credentialsFragment, this.activationCodeFragment);
        viewPager = (LockableViewPager) findViewById(R.id.viewPager);
        progressView = findViewById(R.id.progress);

        ActionBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setDisplayHomeAsUpEnabled(true);
            titleBar.setDisplayShowTitleEnabled(true);
            titleBar.setTitle(R.string.au_authorization);
        }

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);

        // Each Credentials result is passed to presenter.saveCredentials; an error on the stream
        // goes to ErrorLogger.log.
        getActivityResults()
                .subscribe(this::onLoginResult, ErrorLogger::log);
    }

    private void onHideKeyboardClick(View btn) {
        hideKeyboard();
    }

    private void onLoginResult(Credentials credentials) {
        presenter.saveCredentials(credentials);
    }

    /**
     * Returns the first managed fragment whose simple class name equals className, or null when
     * none matches.
     */
    private Fragment findFragmentByClassName(String className) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.getClass().getSimpleName().equals(className)) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        getTitleBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        getTitleBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void showWaiting() {
        // This is always page 0, because the credentials fragment is the first entry in fragmentList.
        int pagePosition = fragmentList.indexOf(credentialsFragment);
        viewPager.setCurrentItem(pagePosition, true);
    }

    @Override
    public void showUnavailable() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, leaving
        // MainActivity as the only entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        showWarning(message);
    }

    @Override
    public void showError(String message) {
        showWarning(message);
    }

    @Override
    public void showWarning(String message) {
        // Warnings, errors and messages are all shown on the credentials page.
        showFragment(credentialsFragment);
        credentialsFragment.showError(message);
    }

    @Override
    public void showActivationKey(String pattern) {
        credentialsFragment.setMessage(getString(R.string.au_input_stalker));
    }

    @Override
    public void setActivationKey(String key, boolean isShowHint) {
        // activationCodeFragment is the page after the credentials page.
        showFragment(activationCodeFragment);
        activationCodeFragment.setInputText(key);

        if (isShowHint) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.au_dialog_using_keys, null);
            // The custom layout supplies its own OK view, so the dialog has no builder buttons;
            // tapping that view dismisses it through dismissDialog.
            customView.findViewById(R.id.dialog_ok).setOnClickListener(this::dismissDialog);

            dialog = new AlertDialog.Builder(this)
                    .setView(customView)
                    .create();
            dialog.show();
        }
    }

    private void dismissDialog(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With two pages, back on page 1 slides to page 0, and back on page 0 leaves the activity
        // the normal way.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    private void showFragment(Fragment fragment) {
        int pagePosition = fragmentList.indexOf(fragment);
        // Moves only when the target differs, so a page already on screen is not animated again.
        if (pagePosition != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(pagePosition, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed when the activity stops, so the dialog does not outlive its window; it is not
        // shown again on restart.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after super.onDestroy, then hides the keyboard through whichever
        // view still has focus.
        presenter.dispose();
        hideKeyboard();
    }

    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            AppHelper.hideKeyboard(getCurrentFocus());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow reuses the back handling, so it also moves one page back before
        // closing.
        onBackPressed();
        return true;
    }
}
