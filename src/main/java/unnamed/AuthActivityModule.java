/*
 * Declares an Injector subinterface for AuthActivity with an abstract builder class and no
 * members.
 */
package unnamed;

import com.mimetec.stalkertv.AuthActivity;

public abstract class AuthActivityModule {

    public interface Subcomponent extends Injector<AuthActivity> {

        abstract class Builder extends Injector.Builder<AuthActivity> {
        }

    }

}
