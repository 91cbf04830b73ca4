/*
 * Builds LoginPresenter instances from three providers: get() and getPresenter() call each
 * provider's get() once per build, and newPresenter builds directly from ready instances.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class LoginPresenterFactory implements Factory {
    private Provider<Context> contextProvider;
    private Provider<ActivityResultManager> resultManagerProvider;
    private Provider<EventReporter> notifierProvider;

    /**
     * Returns Object for the Factory interface; getPresenter() gives the typed result.
     */
    @Override
    public Object get() {
        return getPresenter();
    }

    public LoginPresenter getPresenter() {
        return providePresenter(contextProvider, resultManagerProvider, notifierProvider);
    }

    public static LoginPresenter providePresenter(Provider<Context> contextProvider, Provider<ActivityResultManager> resultManagerProvider, Provider<EventReporter> notifierProvider) {
        return newPresenter(contextProvider.get(), resultManagerProvider.get(), notifierProvider.get());
    }

    public static LoginPresenter newPresenter(Context context, ActivityResultManager resultManager, EventReporter notifier) {
        return new LoginPresenter(context, resultManager, notifier);
    }
}
