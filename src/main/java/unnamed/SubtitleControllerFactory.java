package unnamed;

import android.content.Context;

public final class SubtitleControllerFactory implements avv {
  private final azz<Context> contextProvider;

  @Override
  public Object b() {
    return get();
  }

  public SubtitleControllerFactory(azz<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public SubtitleController get() {
    return newInstance(contextProvider);
  }

  /**
   * Reads the context from the provider each call, so every get() returns a new controller.
   */
  public static SubtitleController newInstance(azz<Context> contextProvider) {
    return new SubtitleController(contextProvider.b());
  }

  public static SubtitleControllerFactory createFactory(azz<Context> contextProvider) {
    return new SubtitleControllerFactory(contextProvider);
  }
}
