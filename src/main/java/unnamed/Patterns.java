package unnamed;

import java.util.regex.Pattern;

/**
 * Address patterns of the account forms. A server URL needs an http or https scheme, a host,
 * and may carry a port and a path; a bare host does not match.
 */
public final class Patterns {

    /**
     * (?i) makes the match case-insensitive. The port allows one to five digits, so 99999 passes.
     */
    public static final Pattern SERVER_URL =
            Pattern.compile("^(?i)https?://[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*(:\\d{1,5})?(/\\S*)?$");

    private Patterns() {
    }
}
