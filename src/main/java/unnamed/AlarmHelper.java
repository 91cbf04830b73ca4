/*
 * Schedules a one-shot alarm, using the strongest scheduling call each Android level offers: plain
 * set before KitKat, setExact up to Marshmallow, and setExactAndAllowWhileIdle from then on.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class AlarmHelper
{
    public static void setAlarm(AlarmManager manager, int type, long triggerAtMillis, PendingIntent pendingIntent)
    {
        // A null manager or intent makes the call a silent no-op, with nothing scheduled and no
        // error raised.
        if (pendingIntent == null || manager == null) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            manager.set(type, triggerAtMillis, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            manager.setExact(type, triggerAtMillis, pendingIntent);
        }
        else
        {
            manager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
        }
    }
}
