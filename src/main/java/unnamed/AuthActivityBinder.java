/*
 * Writes the given presenter straight into the AuthActivity's presenter field, replacing any
 * earlier value.
 */
package unnamed;

import com.mimetec.stalkertv.AuthActivity;

/**
 * Injects members of the AuthActivity
 */
public final class AuthActivityBinder
{
    public static void injectPresenter(AuthActivity activity, ActivationContract presenter)
    {
        activity.presenter = presenter;
    }
}
