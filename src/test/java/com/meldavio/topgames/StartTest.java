/*
 * Follows the real start-up path. It resolves this package's launcher activity, runs it as a
 * SplashActivity, then runs the MainActivity it starts and lets the main looper settle. It checks
 * the first url and the Home tab's selected colour, then draws the window into a bitmap using
 * native graphics and writes it to target/start-screen.png.
 */
package com.meldavio.topgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

import com.meldavio.topgames.support.SupportedClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start: the launcher's intent, SplashActivity, MainActivity past its first load. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWhichLoadsHome() throws Exception {
        // setPackage limits resolution to this app, so the manifest's launcher entry is the one
        // found.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<?> launcherClass = Class.forName(launcher.activityInfo.name);
        // asSubclass throws if the launcher activity is not a SplashActivity.
        SplashActivity splash = Robolectric.buildActivity(launcherClass.asSubclass(SplashActivity.class),
                launch).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One second of looper time lets posted start-up work, such as the first load, run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        WebView webView = main.findViewById(R.id.web_view);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("WebView asked to load: " + loaded);
        // On a plain launch the first url is the base host with a backslash appended.
        assertEquals(SupportedClass.BASE_HOST_URL + "\\", loaded);
        assertEquals(ContextCompat.getColor(main, R.color.color_bottom_bar_selected),
                ((ColorDrawable) main.tabHome.getBackground()).getColor());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
