/*
 * Answers the account manager's calls for this app's account type. Only addAccount does any work:
 * it creates no account but returns an intent, with the response object in its extras, for the
 * account manager to start. Every other operation throws except confirmCredentials, which returns
 * null.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mimetec.stalkertv.MainActivity;

/**
 * The system's entry for accounts of this app: adding one from the system settings opens
 * MainActivity on its ADD_ACCOUNT action, which shows the account form. The other operations are
 * not offered.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator
{
    /**
     * Used only to address the intent to MainActivity; the superclass is given the same context.
     */
    private final Context context;

    public AccountAuthenticator(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options)
    {
        Intent intent = new Intent(context, MainActivity.class);
        // The action is the account type with .ADD_ACCOUNT appended, so type T gives
        // T.ADD_ACCOUNT, and MainActivity can tell this launch apart from a normal start.
        intent.setAction(accountType + ".ADD_ACCOUNT");
        intent.putExtra("isNeedSkipGuideFragment", true);
        // The response goes with the intent, so whoever handles it can report the outcome to the
        // account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT tells the account manager to launch that intent rather than
        // treat the call as finished.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
    {
        // Unlike the other operations, this one throws nothing and gives an empty answer.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
    {
        throw new UnsupportedOperationException();
    }
}
