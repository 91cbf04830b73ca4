package stubs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import com.mimetec.stalkertv.users.User;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Test support: the portal stand-in as a rule, waiting on the app's threads, and a signed-in user. */
public class Host extends ExternalResource
{
    public PortalServer portal;

    /** The singletons dropped so far, kept reachable: LocalDataStore's finalizer would clear the next test's instance. */
    private static final List<Object> RETIRED = new ArrayList<>();

    private static final List<String> STATES = Arrays.asList("Created", "Started", "Resumed", "Paused", "Stopped", "Destroyed");

    /** The test's activities not yet destroyed, with the last step of their lifecycle. */
    private final Map<Activity, String> activities = new HashMap<>();

    @Override
    protected void before() throws Throwable
    {
        freshProcess();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) ->
                {
                    String state = method.getName().replace("onActivity", "");
                    if (state.equals("Destroyed")) activities.remove(args[0]);
                    else if (STATES.contains(state)) activities.put((Activity) args[0], state);
                    return null;
                }));
        portal = new PortalServer().start();
    }

    /**
     * Robolectric keeps static fields from one test to the next while it builds a new App for each:
     * the app's singletons are dropped here, so that each test starts as a new process would.
     */
    public static void freshProcess() throws Exception
    {
        String[][] fields = {{"unnamed.UserManager", "instance"}, {"unnamed.ApiClient", "instance"},
                {"unnamed.PreferenceStore", "instance"}, {"unnamed.LocalDataStore", "instance"},
                {"unnamed.SettingsPreferences", "preferences"}, {"com.mimetec.guard.NativeGuard", "dialog"}};
        for (String[] f : fields)
        {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            RETIRED.add(field.get(null));
            field.set(null, null);
        }
    }

    @Override
    protected void after()
    {
        // The test's activities are closed as a device would close them, so that no keep-alive of theirs
        // runs into the next test, with its tokens refused there and the sign-out that follows.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        for (Map.Entry<Activity, String> activity : new HashMap<>(activities).entrySet())
        {
            try
            {
                if (activity.getValue().equals("Resumed")) instrumentation.callActivityOnPause(activity.getKey());
                if (!activity.getValue().equals("Created") && !activity.getValue().equals("Stopped")) instrumentation.callActivityOnStop(activity.getKey());
                instrumentation.callActivityOnDestroy(activity.getKey());
            }
            catch (RuntimeException ignored)
            {
            }
        }
        try
        {
            portal.stop();
        }
        catch (Exception ignored)
        {
        }
    }

    /** Runs the main looper and lets the app's worker threads go on until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition)
    {
        await(condition, 200);
    }

    /** The same, for at most the given number of rounds (each sleeps 20 ms): for waits on the app's network timeouts. */
    public static void await(BooleanSupplier condition, int rounds)
    {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++)
        {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Presses a key of the remote in the view's window as the device delivers it: views get it first, then arrows move the focus. */
    public static void press(View view, int keyCode)
    {
        ViewRootImpl window = view.getViewRootImpl();
        if (!view.hasWindowFocus())
        {
            ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        }
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper and lets the app's threads go on for a second: past the half-second debounce of the player's broadcasts. */
    public static void settle()
    {
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Signs the stand-in's account in as the login screen's presenter does, and saves it as an account. */
    public static User login(String login, String password)
    {
        User user = new User(null);
        user.setLogin(login);
        user.setPassword(password);
        user.setServer("http://portal.example");
        user.setActivationCode("");
        if (!user.loginDefaultAsync().toBlocking().first().isError())
        {
            user.addAccountAsync().toBlocking().first();
        }
        return user;
    }
}
