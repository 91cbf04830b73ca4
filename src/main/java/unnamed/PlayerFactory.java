/*
 * Provider-style factory that builds a media player through PlayerModule, taking a fresh Context
 * from the injected provider on each get call. The static helpers let the same construction run
 * without a factory instance, and every path ends in providePlayerInstance, which rejects a null
 * player.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlayerFactory implements Factory<MediaPlayerApi> {
  private final PlayerModule module;

  private final Provider<Context> contextProvider;

  public PlayerFactory(PlayerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public MediaPlayerApi get() {
    return providePlayer(module, contextProvider);
  }

  public static MediaPlayerApi providePlayer(PlayerModule instance,
      Provider<Context> contextProvider) {
    return providePlayerInstance(instance, contextProvider.get());
  }

  public static PlayerFactory create(PlayerModule module, Provider<Context> contextProvider) {
    return new PlayerFactory(module, contextProvider);
  }

  public static MediaPlayerApi providePlayerInstance(PlayerModule instance,
      Context context) {
    // A null from the module raises a NullPointerException carrying this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        instance.providePlayer(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
