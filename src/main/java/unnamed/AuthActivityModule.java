package unnamed;

import com.mimetec.stalkertv.AuthActivity;

/**
 * Holds the injection subcomponent for AuthActivity and its builder.
 */
public abstract class AuthActivityModule {

    public interface AuthActivitySubcomponent extends avl<AuthActivity> {

        abstract class Builder extends avl.a<AuthActivity> {
        }

    }

}
