/*
 * Declares injection into App and a builder that takes the Application before build.
 */
package unnamed;

import android.app.Application;

import com.mimetec.stalkertv.app.App;

public interface AppComponent {

    void inject(App app);

    interface Builder {

        Builder setApplication(Application application);

        AppComponent build();

    }

}
