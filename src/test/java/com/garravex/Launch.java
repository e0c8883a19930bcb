/*
 * Opens StartActivity or IjkStartActivity, one test per screen, on a landscape Robolectric device
 * and taps the start control. It then draws the whole window with native graphics and writes it as
 * a PNG under target.
 */
package com.garravex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garravex.activity.IjkStartActivity;
import com.garravex.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts a screen as Android would (the manifest's application, then the activity, then the first tap) and saves a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void startActivity() throws Exception {
        show(StartActivity.class);
    }

    @Test
    public void ijkStartActivity() throws Exception {
        show(IjkStartActivity.class);
    }

    private void show(Class<? extends Activity> screen) throws Exception {
        // Added before the activity is built, so it starts in landscape; the plus sign keeps the
        // size and density given by @Config.
        RuntimeEnvironment.setQualifiers("+land"); // the screens are landscape
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(R.id.activity_start).performClick();
        // Runs the work the tap posted to the main looper, so the drawn window shows its result.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and decor.draw renders every view in
        // the window into it.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target", screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        activity.finish();
    }
}
