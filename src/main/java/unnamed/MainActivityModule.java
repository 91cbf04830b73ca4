package unnamed;

import com.mimetec.stalkertv.MainActivity;

/**
 * Holds the injection subcomponent for MainActivity and its builder.
 */
public abstract class MainActivityModule {

    public interface MainActivitySubcomponent extends avl<MainActivity> {

        abstract class Builder extends avl.a<MainActivity> {
        }

    }

}
