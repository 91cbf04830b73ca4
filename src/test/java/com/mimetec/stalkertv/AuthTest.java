/*
 * Robolectric tests of signing in. They drive AuthActivity's login form and code page,
 * MainActivity's account form and setup screen, and the authenticator service the system binds to.
 * To force failures, the tests edit the data of the Host rule's portal. Each test types into
 * fields and clicks submit, then polls with Host.await for a dialog, error, started activity or
 * fragment before asserting.
 */
package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mimetec.stalkertv.services.AuthenticationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import stubs.Host;
import unnamed.AccountFormFragment;
import unnamed.LauncherPagerFragment;

/** Signing in on the login screen (its error and form rules) and adding an account from the system settings. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest
{
    /**
     * Account type passed to the authenticator and used to count saved accounts; appending
     * ".ADD_ACCOUNT" gives the action of the setup intent.
     */
    private static final String ACCOUNT_TYPE = "br.com.sattvacabo.sattv";

    @Rule
    public final Host host = new Host();

    @Test
    public void buyingAnActivationKeyReportsThatBillingIsUnavailable()
    {
        // The intent carries the add-account action and the isNeedSkipGuideFragment extra set to
        // true. The activity must then show the account picker button, and clicking it must lead
        // to the billing-unavailable dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(ACCOUNT_TYPE + ".ADD_ACCOUNT").putExtra("isNeedSkipGuideFragment", true)).setup().get();
        main.findViewById(R.id.mt_setup_account_picker_button).performClick();

        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.billing_unavailable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void retryAfterAFailedSignInShowsTheCodePageThatSignsIn()
    {
        // Removing the portal's modules entry makes the first sign-in fail. The removed element is
        // kept so it can be added back before the code page submits.
        JsonElement modules = host.portal.data().remove("modules");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.loginInput)).setText("demo");
        ((EditText) auth.findViewById(R.id.passwordInput)).setText("demo123");
        auth.findViewById(R.id.btn_submit).performClick();
        // The progress view turning GONE marks the end of the failed attempt, and only then is
        // submit clicked again.
        Host.await(() -> auth.findViewById(R.id.progress).getVisibility() == View.GONE);
        auth.findViewById(R.id.btn_submit).performClick();

        ViewPager pager = auth.findViewById(R.id.viewPager);
        // After the second click the pager is on item 1, the code page, whose masked input must
        // hold the prefilled code with no error.
        View codePage = pager.getChildAt(1);
        EditText code = codePage.findViewById(R.id.maskedInput);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("AB:CD:12:34:EF:56", code.getText().toString());
        assertNull(code.getError());

        // The test waits for the pager to return to item 0 before it restores the modules and
        // edits the code.
        Host.await(() -> pager.getCurrentItem() == 0);
        host.portal.data().add("modules", modules);
        code.setText("");
        "AB:CD:12:34:EF:56".chars().forEach(c -> code.append(String.valueOf((char) c)));
        assertTrue(codePage.findViewById(R.id.btn_submit).isEnabled());
        codePage.findViewById(R.id.btn_submit).performClick();
        // A started activity marks the success. It is built as MainActivity and must reach the
        // launcher pager.
        Host.await(() -> Shadows.shadowOf(auth).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(auth).getNextStartedActivity()).setup().get();
        Host.await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LauncherPagerFragment));
    }

    @Test
    public void wrongPasswordShowsThePortalsErrorAndStaysSignedOut()
    {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.loginInput)).setText("demo");
        ((EditText) auth.findViewById(R.id.passwordInput)).setText("wrong");
        auth.findViewById(R.id.btn_submit).performClick();

        TextInputLayout passwordLayout = auth.findViewById(R.id.passwordLayout);
        // The error is awaited until it is non-empty, because it arrives after the portal replies.
        // It must then equal the bad-credentials string, with no activity started and no account
        // saved.
        Host.await(() -> passwordLayout.getError() != null && passwordLayout.getError().length() > 0);
        assertEquals(auth.getString(R.string.api_error_message_bad_credentials), passwordLayout.getError().toString());
        assertNull(Shadows.shadowOf(auth).getNextStartedActivity());
        assertEquals(0, AccountManager.get(auth).getAccountsByType(ACCOUNT_TYPE).length);
    }

    @Test
    public void submitIsEnabledOnlyWhileLoginAndPasswordAreFilled()
    {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        EditText password = auth.findViewById(R.id.passwordInput);
        ((EditText) auth.findViewById(R.id.loginInput)).setText("demo");
        // With only the login filled, submit stays disabled. Filling the password enables it
        // without an error, and clearing the password disables it again.
        assertFalse(auth.findViewById(R.id.btn_submit).isEnabled());
        password.setText("demo123");
        assertTrue(auth.findViewById(R.id.btn_submit).isEnabled());
        assertNull(password.getError());
        password.setText("");
        assertFalse(auth.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void addingAnAccountFromTheSystemSettingsSavesIt() throws Exception
    {
        // The ACCOUNT_MANAGER permission is granted before the authenticator service is bound and
        // called.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The IBinder from onBind is wrapped with IAccountAuthenticator.Stub.asInterface, so
        // addAccount goes through the same interface AccountManager calls.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService.class).create().get()
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // A one-element array lets the anonymous response store the Bundle it receives; only
        // onResult writes to it.
        Bundle[] reply = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub()
        {
            @Override
            public void onResult(Bundle result)
            {
                reply[0] = result;
            }

            @Override
            public void onRequestContinued()
            {
            }

            @Override
            public void onError(int code, String message)
            {
            }
        }, ACCOUNT_TYPE, null, null, new Bundle());

        // The KEY_INTENT from the reply opens MainActivity on the account form. Submitting the
        // login and password must finish the activity and leave exactly one account of the type.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                (Intent) reply[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof AccountFormFragment);
        ((TextInputLayout) main.findViewById(R.id.mt_add_user_form_login_layout)).getEditText().setText("demo");
        ((TextInputLayout) main.findViewById(R.id.mt_add_user_form_password_layout)).getEditText().setText("demo123");
        main.findViewById(R.id.mt_add_user_form_submit_button).performClick();

        Host.await(main::isFinishing);
        assertEquals(1, AccountManager.get(main).getAccountsByType(ACCOUNT_TYPE).length);
    }
}
