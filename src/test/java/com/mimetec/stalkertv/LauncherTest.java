package com.mimetec.stalkertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.Host;
import unnamed.LauncherButton;
import unnamed.SettingsFragment;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Rule
    public final Host host = new Host();

    @Test
    public void launcherShowsTheAllowedModulesAndOpensThem()
    {
        Host.login("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> buttons(main.getWindow().getDecorView(), new ArrayList<>()).size() > 1);

        // The portal allows tv, vclub and radio, but User drops vclub and radio from the module
        // list (first commit), so only TV and Settings appear.
        List<LauncherButton> buttons = buttons(main.getWindow().getDecorView(), new ArrayList<>());
        List<String> titles = new ArrayList<>();
        for (LauncherButton button : buttons)
        {
            titles.add(((TextView) button.findViewById(R.id.layout_launcher_button_icon_label)).getText().toString());
        }
        assertEquals(List.of(main.getString(R.string.tv), main.getString(R.string.settings)), titles);

        buttons.get(0).performClick();
        Intent tv = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), tv.getComponent().getClassName());

        buttons.get(1).performClick();
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.default_content_holder) instanceof SettingsFragment);
    }

    @Test
    public void noModuleAllowedLogsTheUserOut()
    {
        host.portal.data().add("modules", new JsonArray());
        Host.login("demo", "demo123");
        Robolectric.buildActivity(MainActivity.class).setup();

        Host.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("isNeedSkipGuideFragment", false));
    }

    private static List<LauncherButton> buttons(View view, List<LauncherButton> found)
    {
        if (view instanceof LauncherButton)
        {
            found.add((LauncherButton) view);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
