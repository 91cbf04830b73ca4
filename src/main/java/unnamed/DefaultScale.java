package unnamed;

/**
 * Default scale type for video
 */
public final class DefaultScale {
  /**
   * Video uses center-fit scaling unless something else is chosen.
   */
  public static final VideoAlignment DEFAULT_SCALE_TYPE = VideoAlignment.CENTER_FIT;
}
