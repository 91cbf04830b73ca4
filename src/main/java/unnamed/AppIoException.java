/*
 * IOException subtype that carries only a detail message, with no cause.
 */
package unnamed;

import java.io.IOException;

/**
 * Class-wrapper for IOException
 */
public final class AppIoException extends IOException
{
    public AppIoException(String detailMessage) {
        super(detailMessage);
    }
}
