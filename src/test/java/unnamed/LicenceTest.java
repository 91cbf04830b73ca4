package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.Host;
import stubs.LicenceServer;

/** The licence request: the licence server's answer reaches the listeners. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
    @Test
    public void refusalOfTheLicenceServerIsReported()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AppLicenseRequester.ACTION).setPackage("com.android.vending");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", LicenceServer.class.getName()),
                Robolectric.buildService(LicenceServer.class).create().get().onBind(intent));
        List<Integer> codes = new ArrayList<>();
        List<String> messages = new ArrayList<>();

        new AppLicenseRequester(app, app.getPackageName()).request(codes::add, message -> {
            messages.add(message);
            return 0;
        });

        Host.await(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(1), codes);
        assertEquals(Collections.singletonList("Not licensed"), messages);
    }
}
