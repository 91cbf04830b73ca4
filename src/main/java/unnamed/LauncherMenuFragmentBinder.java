package unnamed;

/**
 * Sets the injected field directly; it works only because reporter is package-visible.
 */
public final class LauncherMenuFragmentBinder {

    public static void setReporter(LauncherMenuFragment fragment, EventReporter reporter) {
        fragment.reporter = reporter;
    }
}
