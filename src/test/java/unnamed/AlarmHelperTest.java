package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest
{
    @Test
    public void reminderAlarmIsScheduledExactlyAtItsTime()
    {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, 7, new Intent("reminder"), PendingIntent.FLAG_IMMUTABLE);

        AlarmHelper.setAlarm(manager, AlarmManager.RTC_WAKEUP, 1234567L, intent);

        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(manager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(1234567L, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    }
}
