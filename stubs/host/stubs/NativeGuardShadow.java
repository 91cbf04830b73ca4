/*
 * Stand-in for the native half of com.mimetec.guard.NativeGuard, whose library cannot be had here:
 * a Robolectric shadow of its two native methods, registered for every run in the host through
 * robolectric.properties. d writes nothing; c flags no address, so each check runs and lets the call through.
 */
package stubs;

import com.mimetec.guard.NativeGuard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGuard.class)
public class NativeGuardShadow
{
    @Implementation
    protected static boolean c(String name)
    {
        return false;
    }

    @Implementation
    protected static void d(String url, String caCertFileName, String backupFile, String certArchiveFile)
    {
    }
}
