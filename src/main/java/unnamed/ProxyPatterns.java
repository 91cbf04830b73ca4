package unnamed;

import java.util.regex.Pattern;

/**
 * Address pattern of the UDP proxy setting: a host name or IPv4 address, a colon and a port,
 * e.g. "192.168.1.1:4022".
 */
public final class ProxyPatterns {

    /**
     * Labels cannot start or end with a hyphen; any 1-5 digit port matches, up to 99999.
     */
    public static final Pattern UDP_PROXY_ADDRESS =
            Pattern.compile("^(?i)[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*:\\d{1,5}$");

    private ProxyPatterns() {
    }
}
