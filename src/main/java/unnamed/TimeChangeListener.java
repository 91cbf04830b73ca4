/*
 * Single-method callback interface that receives one long value.
 */
package unnamed;

public interface TimeChangeListener {
    void onTimeChange(long seconds);
}
