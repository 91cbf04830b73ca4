package unnamed;

import com.mimetec.stalkertv.AuthActivity;

/**
 * Holds the injection subcomponent for AuthActivity and its builder.
 */
public abstract class AuthActivityModule {

    public interface Builder extends Injector<AuthActivity> {

        abstract class ActivityBuilder extends Injector.Builder<AuthActivity> {
        }

    }

}
