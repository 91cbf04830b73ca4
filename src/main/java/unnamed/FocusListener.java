/*
 * Single-method callback interface with no arguments and no return value.
 */
package unnamed;

public interface FocusListener {
    void focusLost();
}
