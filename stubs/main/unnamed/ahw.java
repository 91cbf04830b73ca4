// A stand-in for ExoPlayer 2.x's track selection array under its obfuscated name ahw (ExoPlayer is not served here).
// Only a parameter type of the tracks-changed event.
package unnamed;

public class ahw {

    public ahw() {
    }
}
