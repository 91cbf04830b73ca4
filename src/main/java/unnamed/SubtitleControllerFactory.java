/*
 * Builds SubtitleControllers from a context provider. The provider is asked for a context each
 * time get() or newInstance() runs, so every call returns a new controller.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class SubtitleControllerFactory implements Factory<SubtitleController> {
  private final Provider<? extends Context> contextProvider;

  public SubtitleControllerFactory(Provider<? extends Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public SubtitleController get() {
    return newInstance(contextProvider);
  }

  public static SubtitleController newInstance(Provider<? extends Context> contextProvider) {
    return new SubtitleController(contextProvider.get());
  }

  public static SubtitleControllerFactory createFactory(Provider<? extends Context> contextProvider) {
    return new SubtitleControllerFactory(contextProvider);
  }
}
