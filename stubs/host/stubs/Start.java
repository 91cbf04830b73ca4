/*
 * The host's start: Robolectric boots App with the stand-ins of stubs/, the portal stand-in is
 * started, and MainActivity is launched as the launcher intent would launch it. The texts the screen
 * shows are printed and a PNG of it is saved to target/start/main.png.
 * Run it with: mvn -B -q test -Dtest=Start
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimetec.stalkertv.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "xlarge-land")
public class Start
{
    @Test
    public void start() throws IOException
    {
        PortalServer portal = new PortalServer().start();
        try
        {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            ShadowLooper.idleMainLooper();
            show(activity, new File("target/start/main.png"));
        }
        finally
        {
            portal.stop();
        }
    }

    /** Prints the texts of the activity's screen and saves a picture of it. */
    static List<String> show(Activity activity, File png) throws IOException
    {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : texts)
        {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
