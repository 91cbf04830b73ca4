package unnamed;

import android.content.Context;

/**
 * Provider that builds a player from the module and a context provider.
 */
public final class PlayerFactory implements avv {
  private final PlayerModule module;

  private final azz<Context> contextProvider;

  @Override
  public Object b() {
    return get();
  }

  public PlayerFactory(PlayerModule module, azz<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public MediaPlayerApi get() {
    return providePlayer(module, contextProvider);
  }

  public static MediaPlayerApi providePlayer(PlayerModule instance,
      azz<Context> contextProvider) {
    return providePlayerInstance(instance, contextProvider.b());
  }

  public static PlayerFactory create(PlayerModule module, azz<Context> contextProvider) {
    return new PlayerFactory(module, contextProvider);
  }

  /**
   * Fails fast if the module returns null instead of passing a null player on.
   */
  public static MediaPlayerApi providePlayerInstance(PlayerModule instance,
      Context context) {
    return avz.a(
        instance.providePlayer(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
