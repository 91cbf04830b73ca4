package unnamed;

import java.text.Collator;

/**
 * Display text for names from the server (shown as they come), and their comparison in the order
 * of the device's locale.
 */
public final class Localizer {
    /**
     * Created once, when the class loads.
     */
    private static final Localizer instance = new Localizer();

    private Localizer() {
    }

    public static Localizer getInstance() {
        return instance;
    }

    /**
     * Returns the input unchanged, null included.
     */
    public String translate(String text) {
        return text;
    }

    /**
     * Same as translate: the text comes back as is.
     */
    public String localize(String text) {
        return text;
    }

    /**
     * Compares two texts as the current locale orders them.
     */
    public static int compare(String first, String second) {
        return Collator.getInstance().compare(first, second);
    }
}
