package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/**
 * Compares the signatures of the package the caller names with those of the installed app. A
 * package that is not installed, or that is signed otherwise, fails the check.
 */
public class SignatureChecker
{
    private final Context context;
    private final String packageName;

    public SignatureChecker(Context context, String packageName)
    {
        this.context = context;
        this.packageName = packageName;
    }

    public boolean check()
    {
        PackageManager manager = context.getPackageManager();
        try
        {
            // The app's own package is looked up first; if either lookup fails, the result is
            // false.
            Signature[] installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature[] expected = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals needs the same signatures in the same order; an app with no signatures
            // always fails, even if the named package also has none.
            return installed != null && installed.length > 0 && Arrays.equals(installed, expected);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
