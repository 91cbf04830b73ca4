/*
 * A Provider subtype that adds no methods; it only marks factory types.
 */
package unnamed;

import javax.inject.Provider;

public interface Factory<T> extends Provider<T> {}
